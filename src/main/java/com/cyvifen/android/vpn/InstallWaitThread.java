package com.cyvifen.android.vpn;

import android.os.SystemClock;

class InstallWaitThread extends Thread {
	final InstallationFlow flow;

	InstallWaitThread(final InstallationFlow flow, final String name) {
		super(name);
		this.flow = flow;
	}

	public void run() {
		try {
			final long time = SystemClock.elapsedRealtime();
			if (flow.primaryAsked) {
				while (true) {
					if (SettingsLoader.referrer.length() != 0) break;
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException e) {}
					if (SystemClock.elapsedRealtime() > time + 2000) break;
				}
			}
			PrimaryServerClient.sendRequestWithRetries(flow.primaryRequest);
		}
		catch (Exception e) {}
		flow.runOnUiThread(new InstallResultRunnable(this));
	}
}
