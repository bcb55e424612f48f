package com.cyvifen.android.vpn;

/**
 * The install wizard's subscription: the item and payload that the server names (scn, idp), the
 * store's purchase of it, and whether the server approved that purchase. Read from the preferences
 * when created; save writes it back.
 */
public class SubscriptionState {
	public String sku = "";
	public String payload = "";
	public String token = "";
	public String orderId = "";
	public long purchaseTime = 0;
	public long purchasedAt = 0;
	public boolean purchased = false;
	public boolean hasPurchase = false;
	public boolean serverApproved = false;

	SubscriptionState() {
		try {
			sku = CyviFenApplication.prefs.getString("SubscriptionSku", "");
			payload = CyviFenApplication.prefs.getString("SubscriptionPayload", "");
			token = CyviFenApplication.prefs.getString("SubscriptionToken", "");
			orderId = CyviFenApplication.prefs.getString("SubscriptionOrderId", "");
			purchaseTime = CyviFenApplication.prefs.getLong("SubscriptionPurchaseTime", 0);
			purchasedAt = CyviFenApplication.prefs.getLong("SubscriptionPurchasedAt", 0);
			purchased = CyviFenApplication.prefs.getBoolean("SubscriptionPurchased", false);
			hasPurchase = CyviFenApplication.prefs.getBoolean("SubscriptionHasPurchase", false);
			serverApproved = CyviFenApplication.prefs.getBoolean("SubscriptionServerApproved", false);
		} catch (Exception e) {
			VpnLoop.logException("billing: reading subscription state", e);
		}
	}

	public void save() {
		try {
			CyviFenApplication.prefsEditor.putString("SubscriptionSku", sku);
			CyviFenApplication.prefsEditor.putString("SubscriptionPayload", payload);
			CyviFenApplication.prefsEditor.putString("SubscriptionToken", token);
			CyviFenApplication.prefsEditor.putString("SubscriptionOrderId", orderId);
			CyviFenApplication.prefsEditor.putLong("SubscriptionPurchaseTime", purchaseTime);
			CyviFenApplication.prefsEditor.putLong("SubscriptionPurchasedAt", purchasedAt);
			CyviFenApplication.prefsEditor.putBoolean("SubscriptionPurchased", purchased);
			CyviFenApplication.prefsEditor.putBoolean("SubscriptionHasPurchase", hasPurchase);
			CyviFenApplication.prefsEditor.putBoolean("SubscriptionServerApproved", serverApproved);
			CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
		} catch (Exception e) {
			VpnLoop.logException("billing: saving subscription state", e);
		}
	}
}
