/*
 * Stand-in for Amazon in-app purchasing's receipt of a purchase.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final Item.ItemType mItemType;

	public Receipt(Item.ItemType itemType) {
		mItemType = itemType;
	}

	public Item.ItemType getItemType() {
		return mItemType;
	}
}
