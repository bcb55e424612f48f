package com.cyvifen.android.vpn;

import android.os.SystemClock;

/**
 * Started by TimeChangeReceiver when the clock was set before the application had its preferences:
 * waits until CyviFenApplication.prefsEditor is there, then saves the time state.
 */
class TimeChangeDelayThread extends Thread {
	final TimeChangeReceiver owner;

	TimeChangeDelayThread(TimeChangeReceiver owner) {
		super("time change delay");
		this.owner = owner;
	}

	@Override
	public void run() {
		while (CyviFenApplication.prefsEditor == null)
			SystemClock.sleep(500);
		TimeChangeReceiver.saveTimeState();
	}
}
