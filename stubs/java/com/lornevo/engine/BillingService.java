/*
 * Stand-in for the older Android Market billing service that InAppBillingHelper uses. Billing is
 * not supported here: every request is answered false and nothing is sent anywhere.
 */
package com.lornevo.engine;

import android.content.Context;

public class BillingService {

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return false;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return false;
	}

	public boolean restoreTransactions() {
		return false;
	}

	public void unbind() {
	}
}
