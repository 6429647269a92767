/*
 * Stand-in for Google Play in-app billing's inventory: the purchases that the user owns.
 */
package com.lornevo.engine.util;

import java.util.List;

public class Inventory {
	private final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
