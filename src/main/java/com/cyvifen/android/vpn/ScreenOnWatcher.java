package com.cyvifen.android.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.cyvifen.android.apps.UserNotPermitted;

/**
 * Started by Survive when the app runs under a user other than the device's main one: waits up to
 * five seconds for the screen to be on, then shows UserNotPermitted, which asks to go back to the
 * main user. With the screen still off nothing is shown; the next screen event starts a new one.
 */
class ScreenOnWatcher extends Thread {
	final Survive owner;

	ScreenOnWatcher(Survive owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			PowerManager powerManager = (PowerManager) CyviFenApplication.instance.getSystemService(Context.POWER_SERVICE);
			for (int i = 0; i < 5 && !powerManager.isInteractive(); i++)
				SystemClock.sleep(1000);

			if (powerManager.isInteractive())
				CyviFenApplication.instance.startActivity(new Intent(CyviFenApplication.instance, UserNotPermitted.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			VpnLoop.logException("not main user", e);
		}
	}
}
