/*
 * Stand-in for Amazon's in-app purchasing service. It answers through the registered observer on
 * the main looper: the SDK is available (not in sandbox mode), the user has a fixed id, and every
 * purchase FAILED. Purchase updates are not answered.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {
	static final String USER_ID = "amazon-user";

	private static BasePurchasingObserver sObserver;
	private static int sRequestCounter = 0;

	private PurchasingManager() {
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		sObserver = observer;
		post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(false);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = nextRequestId();
		post(new Runnable() {
			public void run() {
				sObserver.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = nextRequestId();
		post(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID,
						PurchaseResponse.PurchaseRequestStatus.FAILED, null));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		return nextRequestId();
	}

	private static synchronized String nextRequestId() {
		return "request-" + (++sRequestCounter);
	}

	/** With no observer registered there is nobody to answer. */
	private static void post(Runnable answer) {
		if (sObserver != null)
			new Handler(Looper.getMainLooper()).post(answer);
	}
}
