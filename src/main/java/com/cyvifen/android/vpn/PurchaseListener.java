package com.cyvifen.android.vpn;

import com.store.iab.billing.util.BillingResult;
import com.store.iab.billing.util.Purchase;
import com.store.iab.billing.util.PurchaseFinishedListener;

class PurchaseListener implements PurchaseFinishedListener {
	final InstallationFlow flow;
	
	PurchaseListener(InstallationFlow flow) {
		this.flow = flow;
	}
	
    @Override
  public void onPurchaseFinished(BillingResult result, Purchase purchase) {
      // Ends the helper's async operation first, on every path.
      flow.billingHelper.endAsyncOperation();
      // Cleared up front so every early return leaves purchased false.
      InstallationFlow.state.purchased = false;
      if (result.isFailure() || purchase == null) {
    	  PrimaryServerClient.sendLog("billing: Purchase failed-"+result.getMessage()); 
    	  flow.reportInstall("zebra");
    	  return;
      }

      if (result.isSuccess()) {
          PrimaryServerClient.sendLog("billing: Purchase success-"+purchase.getSku());
          // Accepts only a purchase that matches the requested sku and payload and has state 0.
          // Otherwise it returns without saving or reporting.
          if (purchase == null || !purchase.getSku().equals(InstallationFlow.state.sku) || !purchase.getDeveloperPayload().equals(InstallationFlow.state.payload) || purchase.getPurchaseState() != 0)
              return;
          InstallationFlow.state.token = purchase.getToken();
          InstallationFlow.state.purchaseTime = purchase.getPurchaseTime();
          InstallationFlow.state.orderId = purchase.getOrderId();
          InstallationFlow.state.purchased = true;
          InstallationFlow.state.purchasedAt = System.currentTimeMillis();
          InstallationFlow.state.hasPurchase = true;
          InstallationFlow.state.serverApproved = false;
          // Saved with serverApproved false before reportSubs, so the purchase stays recorded even
          // if reporting does not go through.
          InstallationFlow.state.save();
          flow.reportSubs();
      }
      else {
          PrimaryServerClient.sendLog("billing: Purchase failed on unknown reason"); 
      }
  }
}
