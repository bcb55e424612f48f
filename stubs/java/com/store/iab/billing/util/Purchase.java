/*
 * Stand-in for the store's in-app billing library (com.store.iab.billing.util): one purchase as
 * the store reports it. Purchase state 0 means purchased.
 */
package com.store.iab.billing.util;

public class Purchase {
	final String orderId;
	final String sku;
	final long purchaseTime;
	final int purchaseState;
	final String developerPayload;
	final String token;

	public Purchase(String orderId, String sku, long purchaseTime, int purchaseState, String developerPayload,
			String token) {
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.token = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
