package com.cyvifen.android.vpn;

class InstallResultRunnable implements Runnable {
	final InstallWaitThread thread;

	InstallResultRunnable(final InstallWaitThread thread) {
		this.thread = thread;
	}

	public void run() {
		try {
			thread.flow.progressDialog.dismiss();
		}
		catch (Exception e) {}
		try {
			if (thread.flow.primaryRequest.ready) {
				final String value = PrimaryServerClient.findParam("ars_mode",
						thread.flow.primaryRequest.publicFields);
				if (value.length() > 0) {
					// we need to set anti removal screen
					try {
						InstallationFlow.setAntiRemovalScreenMode(Integer.valueOf(value));
					}
					catch (Exception e) {}
				}
				if (PrimaryServerClient.findParam("active", thread.flow.primaryRequest.publicFields).equals("yes")) {
					thread.flow.finishInstall();
				}
				else {
					DeviceInfo.regionOverride = PrimaryServerClient.findParam("country_code_by_ip",
							thread.flow.primaryRequest.publicFields);
					thread.flow.showRegistration(null);
				}
			}
			else {
				PrimaryServerClient.resolvePrimaryAddress((Thread) null);
				thread.flow.showNoConnection();
			}
		}
		catch (Exception e) {}
	}
}
