package com.cyvifen.android.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cyvifen.android.apps.AppsReport;
import com.cyvifen.android.apps.BlockerPopupService;

public class VpnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (CyviFenApplication.foreignPackageFound) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			BlockerPopupService.stopService();
			AppsReport.sendEvent("ACTION_INSERT_NEW_EVENT", "-BOOT");
			// adding log just in case this is device boot (less than 3 (minutes)
			// from boot)
			if (SystemClock.elapsedRealtime() < 3 * 60 * 1000) {
				VpnLoop.logMessage(true, "just booted");
			}
		}
		catch (Exception e) {}
	}
}
