package com.cyvifen.android.vpn;

class ServerQueryThread extends Thread {
	final InstallationFlow flow;
	
	ServerQueryThread(InstallationFlow flow, String name) {
		super(name);
		this.flow = flow;
	}
	
    @Override
    public void run() {
    	
    	try {
    		PrimaryServerClient.sendRequestWithRetries(flow.subsRequest);
    		if (flow.subsRequest.ready) {
    			// Both flags change only when the server answered, and only the exact value "yes"
    			// counts as true.
    			InstallationFlow.state.serverApproved = (PrimaryServerClient.findParam("ok",flow.subsRequest.publicFields).equals("yes"));            
    			InstallationFlow.wantsInstall = (PrimaryServerClient.findParam("has_admin",flow.subsRequest.publicFields).equals("yes"));
    		}
    	} catch (Exception ex) { //NOPMD
    	}
        // Always hands off to the UI thread, even after a failed request.
        flow.runOnUiThread(new ConnectionCheckTask(this));
    }
}
