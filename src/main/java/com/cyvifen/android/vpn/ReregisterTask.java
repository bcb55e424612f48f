package com.cyvifen.android.vpn;

import java.util.TimerTask;

/**
 * Timer callback scheduled by sendRegistrationToServer after a failed report. It runs on the
 * timer's own thread.
 */
final class ReregisterTask extends TimerTask {
	@Override
	public void run() {
		CyviFenApplication.gcmRegistrar.register();
	}
}
