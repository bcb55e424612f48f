package com.cyvifen.android.apps;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.ProfileSettings;
import com.cyvifen.android.vpn.VpnLoop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The app policy of one target: "self" (the device's own user) or "external" (the controlled user
 * of the ControlUsers timetable). Each target has its own apps with their flags, usage limits and
 * counters, replacements and timetable, all filled by ServerSyncTask (command "apps" with the
 * target) and kept across restarts. AppsDetector holds one per target and checks against the
 * current one.
 */
public class AppKeys {
	/** the flag of the current slot of the flagged control table (ControlUsersFlagged) */
	public static int currentValue = 0;
	/** the slot flag that shows the floating icon (AppsDetector.currentState.isActive) */
	public static final int floatIcon = 1;
	/** the package of the launcher, always allowed (SystemWhitelist) */
	public static String homePackage = "";
	/** the app that was in the foreground when the Play Store came up */
	public static String playStoreSourceApp = "";
	/** the packages of the last apps request, joined with ';' (ServerSyncTask) */
	public static String requestedPackages = "";
	/** the current slot value of the current target's timetable: 0 free, 1 all but white-listed apps blocked, 2 all blocked */
	public static int timeTableType = 0;

	/** Usage limits from the server, in ms. They count only while active. */
	public static class Limits {
		public boolean active = false;
		public long dayLimitMs = 1000000000;
		public long weekLimitMs = 1000000000;
	}

	/**
	 * Usage of the non-exempt apps in ms since the start of the day and of the week (AppInfo.addUsage).
	 * It is counted, and the limits apply, only while monitored.
	 */
	public static class Counters {
		public boolean monitored = false;
		public long day = 0;
		public long week = 0;
	}

	/** The counters as last stored, which the web site reports. */
	public static class Usage {
		public long dayUsage = 0;
		public long weekUsage = 0;
	}

	/** The stored copy of a target's apps: one AppInfo line each in the file "apps_" + target. */
	public static class AppList {
		final String fileName;

		AppList(String target) {
			fileName = "apps_" + target;
		}

		public void update(HashMap<String, AppInfo> apps) {
			try {
				String s = "";
				for (AppInfo app : apps.values())
					s += app.toString() + "\n";
				NetUtils.saveText(CyviFenApplication.instance, fileName, s);
			} catch (Exception e) {
				VpnLoop.logException("saving apps list " + fileName, e);
			}
		}

		HashMap<String, AppInfo> read() {
			HashMap<String, AppInfo> apps = new HashMap<String, AppInfo>();
			try {
				String val = NetUtils.readFileText(CyviFenApplication.filesPath + fileName);
				for (String line : val.split("\n", 100000))
					if (line.length() > 0) {
						// A broken line is skipped, the rest still load.
						try {
							AppInfo app = new AppInfo(line.split(",", 100));
							apps.put(app.packageName, app);
						} catch (Exception e) {
						}
					}
			} catch (Exception e) {
				VpnLoop.logException("reading apps list " + fileName, e);
			}
			return apps;
		}
	}

	/**
	 * Reads and writes the stored state of a target: the apps list, and the limits and counters in
	 * AppsDetector.prefs under "AppKeys." + target + ".".
	 */
	public static class Controller {
		public final AppList appList;
		final String prefix;

		Controller(String target) {
			appList = new AppList(target);
			prefix = "AppKeys." + target + ".";
		}

		void load(AppKeys keys) {
			SharedPreferences p = AppsDetector.prefs;
			keys.limits.active = p.getBoolean(prefix + "Active", false);
			keys.limits.dayLimitMs = p.getLong(prefix + "DayLimit", 1000000000);
			keys.limits.weekLimitMs = p.getLong(prefix + "WeekLimit", 1000000000);
			keys.counters.day = p.getLong(prefix + "DayUsage", 0);
			keys.counters.week = p.getLong(prefix + "WeekUsage", 0);
			keys.usage.dayUsage = keys.counters.day;
			keys.usage.weekUsage = keys.counters.week;
			keys.apps = appList.read();
		}

		void saveLimits(Limits limits) {
			CyviFenApplication.applyEdits(AppsDetector.prefsEditor
					.putBoolean(prefix + "Active", limits.active)
					.putLong(prefix + "DayLimit", limits.dayLimitMs)
					.putLong(prefix + "WeekLimit", limits.weekLimitMs));
		}

		void saveCounters(Counters counters, Usage usage) {
			usage.dayUsage = counters.day;
			usage.weekUsage = counters.week;
			CyviFenApplication.applyEdits(AppsDetector.prefsEditor
					.putLong(prefix + "DayUsage", counters.day)
					.putLong(prefix + "WeekUsage", counters.week));
		}
	}

	public final String target;
	public Limits limits = new Limits();
	public Counters counters = new Counters();
	public Usage usage = new Usage();
	public HashMap<String, AppInfo> apps = new HashMap<String, AppInfo>();
	public Controller controller;
	/** replacement apps offered instead of a blocked app, by the rank that replace_index gives an app */
	public HashMap<Integer, AppInfo2> replacements = new HashMap<Integer, AppInfo2>();
	/** wall-clock time of the last apps reply that set the flags; 0 when none came in this run */
	public long lastSyncTime = 0;
	public Timetable timetable;
	/** active while this is the current target; lastSwitchTime is the last time usage was counted */
	final AppsTimingState timing;

	/**
	 * Needs AppsDetector.prefs. Loads the stored state and the timetable "timetable_" + target.
	 */
	AppKeys(String target_) {
		target = target_;
		timing = new AppsTimingState(this);
		controller = new Controller(target);
		try {
			controller.load(this);
		} catch (Exception e) {
			VpnLoop.logException("loading apps state " + target, e);
		}
		timetable = new Timetable(target);
		timetable.load();
		updateState(false);
	}

	/** the timetable's value for the current slot (updateSlot moves the slot) */
	int getTimeTableValue() {
		try {
			return timetable.slots.get(timetable.currentSlot);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Brings apps in line with the installed packages: adds the packages it does not know yet,
	 * drops those no longer installed, marks the system whitelist and stores the list. The new
	 * packages are then sent to the server for their flags, all at once on the first check.
	 */
	public void checkApps() {
		try {
			PackageManager pm = CyviFenApplication.instance.getPackageManager();
			List<ApplicationInfo> installed = pm.getInstalledApplications(0);
			boolean first = apps.isEmpty();
			HashMap<String, Boolean> present = new HashMap<String, Boolean>();
			ArrayList<String> added = new ArrayList<String>();

			for (ApplicationInfo info : installed) {
				present.put(info.packageName, true);
				if (!apps.containsKey(info.packageName)) {
					apps.put(info.packageName, AppInfo.fromPackage(info.packageName, !first));
					added.add(info.packageName);
				}
			}
			Iterator<String> k = apps.keySet().iterator();
			while (k.hasNext())
				if (!present.containsKey(k.next()))
					k.remove();

			if (AppsDetector.instance != null)
				AppsDetector.instance.whitelist.markWhitelisted(apps);
			controller.appList.update(apps);

			if (added.size() > 0)
				sync(added);
		} catch (Exception e) {
			VpnLoop.logException("checking apps of " + target, e);
		}
	}

	/** Asks the server for the flags of the given packages on a thread of its own. */
	void sync(ArrayList<String> packageNames) {
		new Thread(new ServerSyncTask(packageNames, this), "apps sync " + target).start();
	}

	/**
	 * Recomputes what follows from the limits: whether usage is monitored (active limits under
	 * active protection) and, for the current target, the timetable type of this slot. The limits
	 * are stored, and the counters too when saveCounters.
	 */
	public void updateState(boolean saveCounters) {
		try {
			counters.monitored = limits.active && ProfileSettings.activeProtection;
			timetable.updateSlot();
			if (AppsDetector.currentChecker == this)
				timeTableType = getTimeTableValue();
			controller.saveLimits(limits);
			if (saveCounters)
				controller.saveCounters(counters, usage);
		} catch (Exception e) {
			VpnLoop.logException("updating apps state " + target, e);
		}
	}

	/**
	 * Applies changed rules at once: the system whitelist keeps its flags, the apps list is stored
	 * when save, the detector may show the block again without waiting if packageName (any package
	 * when empty) is in the foreground, and it is woken.
	 */
	public void restart(boolean save, String packageName) {
		try {
			if (AppsDetector.instance != null)
				AppsDetector.instance.whitelist.markWhitelisted(apps);
			if (save)
				controller.appList.update(apps);
			if (packageName.length() == 0 || AppsDetector.currentState.matchesPackage(packageName))
				AppsDetector.lastPopupTime = 0;
			if (AppsDetector.detectorThread != null)
				AppsDetector.detectorThread.interrupt();
		} catch (Exception e) {
			VpnLoop.logException("restarting apps check " + target, e);
		}
	}

	/** A new day: the day counter and the usage of each app start again from 0. */
	public void refresh() {
		try {
			counters.day = 0;
			for (AppInfo app : apps.values())
				app.usage = 0;
			controller.appList.update(apps);
			controller.saveCounters(counters, usage);
			VpnLoop.logMessage(false, "new day for apps of " + target);
		} catch (Exception e) {
			VpnLoop.logException("new day for apps of " + target, e);
		}
	}

	/** A new week: the week counter starts again from 0. */
	public void resetWeek() {
		try {
			counters.week = 0;
			controller.saveCounters(counters, usage);
			VpnLoop.logMessage(false, "new week for apps of " + target);
		} catch (Exception e) {
			VpnLoop.logException("new week for apps of " + target, e);
		}
	}
}
