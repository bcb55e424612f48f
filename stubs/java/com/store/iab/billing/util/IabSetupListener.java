/*
 * Stand-in for the store's in-app billing library (com.store.iab.billing.util): told when the
 * helper's setup is done.
 */
package com.store.iab.billing.util;

public interface IabSetupListener {
	void onIabSetupFinished(BillingResult result);
}
