package com.cyvifen.android.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.TimeSync;

public class Survive extends BroadcastReceiver {

	public static long lastReportTime = -100000000;
	public static long lastAliveTime = 0;
	public static long lastTimeSet = 0;

	Thread serviceThread;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (CyviFenApplication.foreignPackageFound)
				return;

			if (!CyviFenApplication.isSystemUser)
				new ScreenOnWatcher(this, "not main user").start();
			else {
				for (int i = 0; i <= 2; i++) {
					serviceThread = getServiceThread(i);

					if (serviceThread == null)
						startServiceById(i);
					else if (!serviceThread.isAlive())
						new Thread(new SurviveStarter(i), "services").start();

				}

				long now = TimeSync.getNow();

				if (lastAliveTime < now) {
					lastAliveTime = now + 60000;
					CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("CurrentTimeAlive", now));
				}

				long uptime = SystemClock.elapsedRealtime();

				if (CyviFenApplication.isKitKat442 && uptime > lastReportTime + 3600000) {
					lastReportTime = uptime;
					VpnLoop.logMessage(true,
							"442 report:" + (int) (SystemClock.elapsedRealtime() / 1000) + ":"
									+ (VpnLoop.rebootMode ? "1" : "0") + ":" + VpnLoop.firstRebootTime + ":"
									+ VpnLoop.rebootCount + ":"
									+ ((int) (SystemClock.elapsedRealtime() / 1000) - VpnLoop.rebootStartSec) + ":"
									+ DeviceInfo.versionCode + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":"
									+ Build.PRODUCT + ":" + Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT);
				}
			}
		} catch (Throwable th) {

		}
	}

	public static Thread getServiceThread(int serviceId) {
		try {
			if (serviceId == 0)
				return NsVpnCenter.centerThread;
			if (serviceId == 2)
				return VpnLoop.loopThread;
			if (serviceId == 1)
				return AppsDetector.detectorThread;
		} catch (Exception ex) {
		}
		return null;
	}

	public static void startServiceById(int i) {
		try {
			if (i == 0)
				CyviFenApplication.instance.startService(new Intent(CyviFenApplication.instance, NsVpnCenter.class));
			else if (i == 2) {
				if (CyviFenApplication.isIceCreamSandwich)
					CyviFenApplication.instance
							.startService(new Intent(CyviFenApplication.instance, NsVpnService.class));
				else
					CyviFenApplication.instance
							.startService(new Intent(CyviFenApplication.instance, NsNetService.class));
			} else if (i == 1) {
				CyviFenApplication.instance
						.startService(new Intent(CyviFenApplication.instance, AppsDetector.class));
			}

			VpnLoop.logDebug("starting service " + i);
		} catch (Exception ex) {
			VpnLoop.logException("cannot start service " + String.valueOf(i), ex);
		}
	}

	public static boolean allServicesAlive() {
		try {
			int servicesAlive = -1;
			for (int serviceIndex = 0; serviceIndex <= 2; serviceIndex++) {
				Thread thread = getServiceThread(serviceIndex);
				if (thread != null && thread.isAlive())
					servicesAlive++;
			}
			if (servicesAlive == 2)
				return true;

		} catch (Throwable ex) {

		}

		return false;
	}
}
