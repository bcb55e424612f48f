package com.cyvifen.android.vpn;

/**
 * Runs checkCertificate off the UI thread and drops any exception it throws.
 */
class InstallationThread extends Thread {
	final InstallationFlow flow;
	
	InstallationThread(InstallationFlow flow) {
		this.flow = flow;
	}
	
    @Override
    public void run() {
        try {
            flow.checkCertificate();
        } catch (Exception e) {
        }
    }
}
