/*
 * Stand-in for the store's in-app billing library (com.store.iab.billing.util): the items the
 * user owns, as a query of the store returns them.
 */
package com.store.iab.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
