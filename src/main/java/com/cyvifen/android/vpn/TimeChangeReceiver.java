package com.cyvifen.android.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.cyvifen.android.apps.TimeSync;

public class TimeChangeReceiver extends BroadcastReceiver {
	static long lastWallClockTime = 0;
	long lastOffset = 0;
	static long lastElapsedTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		try {

			if (!CyviFenApplication.isSystemUser)
				return;
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_CHANGED)) {
				long now = SystemClock.elapsedRealtime();
				long nowTime = System.currentTimeMillis();

				if (TimeSync.synced)
					TimeSync.setDiffTime(TimeSync.getBaseTime(), nowTime);
				else {
					long diffBases = now - lastElapsedTime;
					long diffReports = nowTime - lastWallClockTime;
					long offset = diffBases - diffReports;
					if (Math.abs(offset) > 900)
						TimeSync.adjustDiffTime(offset);
				}

				lastElapsedTime = now;
				lastWallClockTime = nowTime;

				if (CyviFenApplication.prefsEditor == null)
					new TimeChangeDelayThread(this).start();
				else
					saveTimeState();
			} else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

				NsVpnCenter.nextTimeZoneCheck = TimeSync.getNow() + 3600000L;
				CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("NextCheckReliableTz",
						NsVpnCenter.nextTimeZoneCheck));
			}

		} catch (Exception e) {
		}
	}

	public static void saveTimeState() {
		try {
			CyviFenApplication.prefsEditor.putLong("lastChangeTimeSystemClock", lastElapsedTime).putLong(
					"lastChangeTimeSystem", lastWallClockTime);
			CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
		} catch (Exception e) {
		}
	}
}
