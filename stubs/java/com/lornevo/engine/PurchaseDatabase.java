/*
 * Stand-in for the older Android Market billing's purchase database. With billing not supported
 * nothing is ever purchased, so it holds nothing.
 */
package com.lornevo.engine;

import android.content.Context;

public class PurchaseDatabase {
	public PurchaseDatabase(Context context) {
	}

	public void close() {
	}
}
