/*
 * Stand-in for Google Play in-app billing, as GooglePlayBilling reaches it through its helper.
 * Its service is reachable and owns nothing; every purchase is answered unpaid (user cancelled)
 * unless a test's own call says otherwise. Answers arrive on the main looper, as the service's
 * would, and no purchase flow waits on an activity.
 */
package com.lornevo.engine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Purchase> mOwned = new ArrayList<Purchase>();
	private int mNextPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);

		void onIabServiceDisconnected();
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** The stand-in has nothing of its own to log. */
	public void enableDebugLogging(boolean enable) {
	}

	/** For a test's own call: the service owns a purchase of sku. */
	public void addOwnedPurchase(String sku) {
		mOwned.add(new Purchase(sku, ""));
	}

	/** For a test's own call: how the next purchase is answered (0 paid, 7 already owned). */
	public void setNextPurchaseResponse(int response) {
		mNextPurchaseResponse = response;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new ArrayList<Purchase>(mOwned));
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String payload) {
		final int response = mNextPurchaseResponse;
		mNextPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;
		final Purchase purchase = response == BILLING_RESPONSE_RESULT_OK ? new Purchase(sku, payload) : null;
		if (purchase != null)
			mOwned.add(purchase);
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(response, null), purchase);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final int response = mOwned.remove(purchase) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		answer(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(response, null));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void answer(Runnable runnable) {
		mHandler.post(runnable);
	}
}
