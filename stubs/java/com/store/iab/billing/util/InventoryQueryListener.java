/*
 * Stand-in for the store's in-app billing library (com.store.iab.billing.util): told the result of
 * an inventory query; inv is null when the query failed.
 */
package com.store.iab.billing.util;

public interface InventoryQueryListener {
	void onQueryFinished(BillingResult result, Inventory inv);
}
