/*
 * Stand-in for the store's in-app billing helper (com.store.iab.billing.util), the app-side part
 * that talks to the store's billing service. There is no store on this machine, so this answers
 * unpaid: setup succeeds, the inventory holds only what a purchase flow here has bought, and a
 * purchase flow ends as if the user cancelled it. Only a test's own call to addPurchaseForTest
 * makes the next purchase flow for that item end with that purchase.
 */
package com.store.iab.billing.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

	// What the store's purchase screen would hand back for an item; only tests add to it.
	static final List<Purchase> testPurchases = new ArrayList<Purchase>();
	// What this user owns: each purchase that a purchase flow completed.
	static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

	boolean asyncInProgress = false;
	int purchaseRequestCode = -1;
	PurchaseFinishedListener purchaseListener = null;
	Purchase storeAnswer = null;

	/**
	 * Only a test calls this: the next purchase flow for the purchase's sku ends with it.
	 */
	public static void addPurchaseForTest(Purchase purchase) {
		synchronized (testPurchases) {
			testPurchases.add(purchase);
		}
	}

	public void startSetup(IabSetupListener listener) {
		listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventory(InventoryQueryListener listener) {
		Inventory inv = new Inventory();
		synchronized (ownedPurchases) {
			for (Purchase purchase : ownedPurchases)
				inv.addPurchase(purchase);
		}
		listener.onQueryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	/**
	 * Starts a purchase; the listener's call is its end, and endAsyncOperation must be called
	 * before another purchase can start. The store's answer comes through handleActivityResult with
	 * requestCode, as the store's purchase screen would return it: cancelled, unless a test added a
	 * purchase for this sku.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
			String extraData) {
		if (asyncInProgress) {
			listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_DEVELOPER_ERROR,
					"Can't start purchase flow because another async operation is in progress."), null);
			return;
		}
		asyncInProgress = true;
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		storeAnswer = null;
		synchronized (testPurchases) {
			for (Purchase purchase : testPurchases) {
				if (purchase.getSku().equals(sku)) {
					storeAnswer = purchase;
					testPurchases.remove(purchase);
					break;
				}
			}
		}
		handleActivityResult(requestCode, storeAnswer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/**
	 * Returns false when no purchase flow waits for requestCode, so the activity handles it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null)
			return false;
		PurchaseFinishedListener listener = purchaseListener;
		Purchase purchase = resultCode == Activity.RESULT_OK ? storeAnswer : null;
		purchaseListener = null;
		storeAnswer = null;
		if (purchase == null) {
			listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else {
			synchronized (ownedPurchases) {
				ownedPurchases.add(purchase);
			}
			listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
		}
		return true;
	}

	public void endAsyncOperation() {
		asyncInProgress = false;
	}
}
