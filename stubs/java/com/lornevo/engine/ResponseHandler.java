/*
 * Stand-in for the older Android Market billing's response handler: it keeps the observer that
 * the service's answers would go to.
 */
package com.lornevo.engine;

public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}
}
