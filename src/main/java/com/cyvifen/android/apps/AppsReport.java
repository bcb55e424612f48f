package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.VpnLoop;

/**
 * Reports to the primary server. A device event (boot "-BOOT", shutdown "-SHTD") goes out at once
 * through the logger, with the corrected time it happened at, so it is sent even while the device
 * shuts down. The two report times are loaded from the preferences "LastTimeReportedAppsToPrimary"
 * and "LastTimeReportedAppsToPrimarySuccessfully" by ProfileSettings.
 */
public class AppsReport {
	public static long lastReportTime = 0;
	public static long lastSuccessfulReportTime = 0;

	public static void sendEvent(String action, String event) {
		try {
			VpnLoop.logMessage(true, action + ":" + TimeSync.getNow() + event);
		} catch (Exception e) {
			VpnLoop.logException("sending event " + event, e);
		}
	}
}
