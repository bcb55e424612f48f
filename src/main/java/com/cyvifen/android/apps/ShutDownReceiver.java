/*
 * When its broadcast arrives in the system user, sends a shutdown event report, sets shuttingDown,
 * restores the password through SafeMode and writes usage plus a colon-separated status line to
 * the log.
 */
package com.cyvifen.android.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.cyvifen.android.vpn.DeviceInfo;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.SafeMode;
import com.cyvifen.android.vpn.VpnLoop;
import com.cyvifen.android.vpn.VpnTunnel;

public class ShutDownReceiver extends BroadcastReceiver {
	/**
	 * Public and static so other classes can read it; nothing in this class ever resets it to
	 * false.
	 */
	public static boolean shuttingDown = false;

	/** the device is shutting down: report and save state */
	@Override public void onReceive(Context context, Intent intent) {
		try {
			// Instances in other users return here and do nothing.
			if (!CyviFenApplication.isSystemUser)
				return;

			AppsReport.sendEvent("ACTION_INSERT_NEW_EVENT", "-SHTD");

            // mark that the device is shutting down
			shuttingDown  = true;
			
            SafeMode.restorePassword(true);

            VpnTunnel.logUsage();
            VpnLoop.logMessage(true, "shutting down: ");
            // Fields are uptime seconds, reboot mode 1/0, first reboot time, reboot count, seconds
            // since reboot start, version code, then build details; e.g. uptime 3600 with
            // rebootStartSec 3000 gives 600.
            VpnLoop.logMessage(true, "442 report shutting:"+
					(int)(SystemClock.elapsedRealtime() / 1000)
					+":"+(VpnLoop.rebootMode ? "1" : "0")
					+":"+VpnLoop.firstRebootTime
					+":"+VpnLoop.rebootCount
					+":"+
						((int)(SystemClock.elapsedRealtime() / 1000) - VpnLoop.rebootStartSec)
					+":"+DeviceInfo.versionCode
					+":"+ Build.MANUFACTURER
                    +":"+ Build.MODEL
					+":"+ Build.PRODUCT
					+":"+ Build.VERSION.RELEASE
					+":"+ Build.VERSION.SDK_INT
					);
        } catch (Exception ignored) { }
 	}
}
