package com.cyvifen.android.vpn;

import android.os.SystemClock;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Runs the blocking register call off the calling thread.
 */
class GcmRegisterThread extends Thread {
	final GcmRegistrar owner;
	
	GcmRegisterThread(GcmRegistrar owner, String name) {
		super(name);
		this.owner = owner;
	}
	
		@Override
		public void run() {
			try {
				if (owner.gcmInstance == null)
					owner.gcmInstance = GoogleCloudMessaging
							.getInstance(CyviFenApplication.instance);
				// If register throws, the previous registrationId stays in place and nothing is
				// sent.
				GcmRegistrar.registrationId = owner.gcmInstance
						.register("YOUR_GCM_SENDER_ID");
				if (GcmRegistrar.registrationId.length() > 0) {
					// Waits 5 seconds before reporting the new id to the server.
					SystemClock.sleep(5L * 1000);
					GcmRegistrar.sendRegistrationToServer();
				} else {
					VpnLoop.logDebug("gcm:cannot get regid after register state");
				}
				
			} catch (Exception ex) {
			}
		}
}
