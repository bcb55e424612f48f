/*
 * Works out which app is in front by scanning running processes and learning which process names
 * act like user-facing apps. Each name gets a ProcessEntry that starts unknown. It is promoted to
 * allowed once its importance is seen to vary, or rejected after many foreground changes. Only
 * allowed names are saved to a file and reloaded at construction, and getForegroundApp publishes
 * its answer through static fields read elsewhere.
 */
package com.cyvifen.android.apps;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.SystemClock;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForegroundAppTracker {
	/**
	 * Keyed by process name with any ":suffix" removed, so a package's sub-processes share one
	 * entry.
	 */
	private HashMap<String, ProcessEntry> entries;
	private List<RunningAppProcessInfo> runningProcesses;
	private static ForegroundAppTracker instance = new ForegroundAppTracker();
	private final int minPid = 1001;
	private final int minImportance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	private String lastApp = "";
	private int foregroundPid = 0;
	public static volatile String foregroundApp = "";
	public static volatile String lastForegroundApp = "";
	public static long lastScanTime = 0;
	public static volatile boolean locked;

	final String fileName = "ScreenApps";
	final String separator = ";";

	private ForegroundAppTracker() {
		entries = new HashMap<String, ProcessEntry>();
		load();
	}

	public static ForegroundAppTracker getInstance() { return instance; }

	public static void setLocked(boolean val) { locked = val; }

	/**
	 * Writes allowed names each followed by ";", e.g. "a;b;". Unknown and rejected entries are not
	 * kept, so after a restart they start over as unknown.
	 */
	final void save() {
		try {
			String s = "";
			for (Map.Entry<String, ProcessEntry> entry : entries.entrySet())
				if (entry.getValue().state == 1)
					s += entry.getKey() + separator;
			NetUtils.saveText(CyviFenApplication.instance, fileName, s);
		} catch ( Exception e ) { }
	}

	private void load() {
		try {
			entries.clear();
			final String val = NetUtils.readFileText(CyviFenApplication.filesPath + fileName);
			if (val.length() != 0) {
				String[] lines = val.split(separator, 10000);
				final int len = lines.length;
				for (int i = 0; i < len; i++)
					entries.put(lines[i], new ProcessEntry(this, 1));
			}
		} catch (Exception e) { }
	}

	@SuppressLint("NewApi")
	public synchronized String getForegroundApp(ActivityManager am) {

		long now = SystemClock.elapsedRealtime();
		// Reuses the last answer if the previous scan was under 2.5 s ago, except within 3 minutes
		// of the blocker popup, when every call rescans.
		if ((BlockerPopup.lastShownTime + 3 * 60 * 1000) < now && (lastScanTime + 2500) > now)
			return foregroundApp;
		lastScanTime = now;

		runningProcesses = am.getRunningAppProcesses();

		// now find most important previously foreground app

		String procName;
		int pos;
		foregroundApp = "";
		foregroundPid = 0;

		locked = false;
		if (AppsDetector.popupShown) locked = true;
		lastForegroundApp = "";

		for (RunningAppProcessInfo procInfo : runningProcesses) {
			final int pid = procInfo.pid;
			if (pid <= minPid) continue;
			procName = procInfo.processName;
			final int importance = procInfo.importance; // various important levels foreground level == 100, service == 300
			pos = procName.lastIndexOf(':'); // split process name
			if (pos != -1) procName = procName.substring(0, pos);
			ProcessEntry entry = entries.get(procName); // check black list
			if (entry == null) {
				entries.put(procName, new ProcessEntry(this));
				entry = entries.get(procName);
			}
			if (entry.state == 0) continue; // process not allowed

			// An unknown process is promoted when seen below foreground importance, i.e. a value
			// above 100 such as 300, or when its importance differs from the last scan's.
			if (entry.state == -1 &&
					(importance > minImportance ||
							(entry.importance != 0 && entry.importance != importance))) // detect change in importance
				entry.promote();
			entry.importance = importance;

			// Among allowed foreground processes the highest pid wins; pids 2300 and 4100 give the
			// one with 4100.
			if (entry.state == 1 && importance == minImportance && pid > foregroundPid) {
				if (procName.equals(CyviFenApplication.packageName)) {
					locked = true;
					if (foregroundApp.equals("com.android.settings.DeviceAdminAdd")) continue;
					if (foregroundApp.equals("com.android.vpndialogs")) continue;
				}
				if (CyviFenApplication.isLgH815 && lastForegroundApp.equals(AppKeys.playStoreSourceApp) && procName.equals("com.android.vending")) continue;
				foregroundApp = procName;
				lastForegroundApp = foregroundApp;
				foregroundPid = pid;
				if (CyviFenApplication.isLgD855 && procName.equals("system")) { foregroundApp = ""; foregroundPid = 0; }
			}
		}

		// On each change of foreground app every unknown entry gets a miss, and the 31st miss
		// rejects it.
		if (foregroundApp.length() > 0 && !lastApp.equals(foregroundApp))
			for (ProcessEntry entry : entries.values())
				if (entry.state == -1) {
					entry.missCount ++;
					if (entry.missCount > 30) entry.state = 0;
				}
		lastApp = foregroundApp;
		return foregroundApp;
	}
}
