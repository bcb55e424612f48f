package com.cyvifen.android.vpn;

import com.store.iab.billing.util.BillingResult;
import com.store.iab.billing.util.IabSetupListener;

/**
 * The setup result is only logged; a failure does not stop the installation flow.
 */
class BillingSetupListener implements IabSetupListener {
	final InstallationFlow flow;
	
	BillingSetupListener(InstallationFlow flow) {
		this.flow = flow;
	}
	
	// only a failed setup is reported
     @Override
     public void onIabSetupFinished(BillingResult result) {
         if (!result.isSuccess()) {
        	 PrimaryServerClient.sendLog("billing: Problem setting up In-app Billing: " + result); 
         }
     }
}
