package com.cyvifen.android.vpn;

class ServerCheckThread extends Thread {
	final InstallationFlow flow;
	
	ServerCheckThread(InstallationFlow flow, String name) {
		super(name);
		
		this.flow = flow;
	}
	
    @Override
    public void run() {
        // Makes the blocking request off the UI thread; ServerCheckTask then handles the result on
        // the UI thread.
        PrimaryServerClient.sendRequestWithRetries(flow.bsRequest);
        flow.runOnUiThread(new ServerCheckTask(this));
    }
}
