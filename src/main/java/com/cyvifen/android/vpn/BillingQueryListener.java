package com.cyvifen.android.vpn;

import com.store.iab.billing.util.BillingResult;
import com.store.iab.billing.util.Inventory;
import com.store.iab.billing.util.InventoryQueryListener;
import com.tom.vpn.R;

class BillingQueryListener implements InventoryQueryListener {
	final InstallationFlow flow;
	
	BillingQueryListener(InstallationFlow flow) {
		this.flow = flow;
	}
	
	// we will use the query to see if the user already got an application
	// by same identity. otherwise, we will show the purchase screen
  @Override
  public void onQueryFinished(BillingResult result, Inventory inv) {
      // A failed query is logged but not fatal; if inv is null, the purchase flow is launched
      // anyway.
      if (result.isFailure()) {
          PrimaryServerClient.sendLog("billing: cannot query google play for my owned products"); 
      }
      // Do we already have the subscription?
      if (inv != null && inv.hasPurchase(InstallationFlow.state.sku)) {
          flow.showMessage(R.string.switch_google_user);
      } else {
          // Switch The client to the subscription the user selected
    	  flow.billingHelper.launchPurchaseFlow(flow, InstallationFlow.state.sku, 10001, flow.purchaseListener, InstallationFlow.state.payload);
      }
  }
}
