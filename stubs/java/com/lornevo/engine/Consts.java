/*
 * Stand-in for the older Android Market billing's constants that InAppBillingHelper names.
 */
package com.lornevo.engine;

public class Consts {
	public enum PurchaseState {
		PURCHASED,
	}

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
	}
}
