package com.cyvifen.android.vpn;

import com.tom.vpn.R;

class ConnectionCheckTask implements Runnable {
	final ServerQueryThread thread;

	ConnectionCheckTask(final ServerQueryThread thread) {
		this.thread = thread;
	}

	public void run() {
		try {
			thread.flow.progressDialog.dismiss();
		}
		catch (Exception e) {}
		if (!thread.flow.subsRequest.ready) {
			thread.flow.showMessage(R.string.alert_no_connection);
		}
		else {
			if (InstallationFlow.wantsInstall) {
				thread.flow.finishInstall();
			}
			else {
				thread.flow.showRegistration(null);
			}
		}
	}
}
