package com.cyvifen.android.vpn;

import com.tom.vpn.R;

class ServerCheckTask implements Runnable {
	final ServerCheckThread thread;

	ServerCheckTask(ServerCheckThread thread) {
		this.thread = thread;
	}

	// ran in the UI thread after the connection test succeeded / failed
	@Override
	public void run() {
		try {
			// Dismiss may throw if the dialog is already gone; the result is handled either way.
			thread.flow.progressDialog.dismiss();
		} catch (Exception ex) { // NOPMD
		}
		// ready is false when no reply arrived. Both scn and idp must be non-empty to go on.
		if (thread.flow.bsRequest.ready) {
			InstallationFlow.state.sku = PrimaryServerClient.findParam("scn",
					thread.flow.bsRequest.publicFields);
			InstallationFlow.state.payload = PrimaryServerClient.findParam("idp",
					thread.flow.bsRequest.publicFields);
			if (InstallationFlow.state.sku.length() == 0 || InstallationFlow.state.payload.length() == 0) {
				thread.flow.showMessage(R.string.alert_server_data_error);
			} else {
				// we got payload and id -- lets ask for subscription
				try {
					// This sku finishes installation without billing; any other sku goes to the
					// inventory query.
					if (InstallationFlow.state.sku.equals("freefreefree")) {
						thread.flow.finishInstall();
					} else
						thread.flow.billingHelper
								.queryInventory(thread.flow.billingListener);
				} catch (Exception ex) { // NOPMD
				}
			}
		} else
			// server didnt respond
			thread.flow.showMessage(R.string.alert_no_connection);
	}
}
