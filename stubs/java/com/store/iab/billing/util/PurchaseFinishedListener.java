/*
 * Stand-in for the store's in-app billing library (com.store.iab.billing.util): told how a
 * purchase flow ended; purchase is null unless something was bought.
 */
package com.store.iab.billing.util;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
