package com.cyvifen.android.apps;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.cyvifen.android.design.FloatIcon;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.UserNotification;
import com.cyvifen.android.vpn.VpnLoop;
import com.tom.vpn.R;

import java.util.ArrayList;

/**
 * The app blocker. A Service (Survive keeps it running) whose detectorThread watches the foreground
 * app, counts its time toward the current target's limits, decides with AppStatus and puts the block
 * overlay (BlockerPopupService) over a blocked app. BlockerPopup, which tells the cause, follows when
 * the overlay is closed without the password (pendingIntent).
 */
public class AppsDetector extends Service implements Runnable {

	public static AppsDetector instance;
	/** the target whose rules apply now: selfChecker, or externalChecker while the ControlUsers timetable says so */
	public static AppKeys currentChecker;
	public static AppKeys selfChecker;
	public static AppKeys externalChecker;
	public static State currentState = new State();
	public static KeyguardManager keyguardCache;
	public static volatile boolean popupShown = false;
	public static Thread detectorThread;
	/** elapsed time of the last overlay start; 0 lets the next one start at once */
	public static volatile long lastPopupTime = 0;
	/** the BlockerPopup screen of the last block */
	public static Intent pendingIntent;
	/** elapsed time of the detector's current pass */
	public static volatile long now = 0;
	public static String packageName = "";
	public static volatile boolean screenOn = true;
	/** 1: the foreground app comes from the process list only; else from the usage events where the system has them */
	public static int useProcessesOnly = -1;
	/** the detector's own preferences (day and week, limits and counters of the targets) */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

	/** Overlay starts for an app that stays blocked are this far apart. */
	static final long popupInterval = 3000;
	/** An app opened with the password on the overlay stays open this long. */
	static final long unlockPeriod = 15 * 60 * 1000;
	/** A failed fetch of the control table is repeated after this time. */
	static final long controlFetchInterval = 10 * 60 * 1000;

	public ControlUsersFlagged controlFlagged;
	ControlUsersList controlUsers;
	UsageCounters usageCounters;
	RetryLimiter retryLimiter;
	SystemWhitelist whitelist;
	final AppStatus status = new AppStatus();
	private ScreenReceiver screenReceiver;
	/** wall-clock time of the last foreground event read */
	private volatile long lastEventTime = 0;
	private long lastMinuteTime = 0;
	private long lastControlFetch = 0;
	private volatile boolean stopped = false;

	/** The foreground app as the detector last saw it. */
	public static class State extends ForegroundApp {
		/** True while the flagged control table (tt_control) has flag in the current slot. */
		public boolean isActive(int flag) {
			return AppKeys.currentValue == flag;
		}
	}

	/** Screen on and off, registered by AppsDetector: the keyguard state is read again shortly after. */
	public static class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
				new ScreenDelayThread(this, "screen delay").start();
				if (detectorThread != null)
					detectorThread.interrupt();
			} catch (Exception e) {
				VpnLoop.logException("screen receiver", e);
			}
		}
	}

	public static KeyguardManager getKeyguardManager() {
		if (keyguardCache == null)
			keyguardCache = (KeyguardManager) CyviFenApplication.instance.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardCache;
	}

	/** Looks the keyguard up again and shows or hides the floating icon, whose setting depends on it. */
	public static void updateKeyguardState() {
		try {
			keyguardCache = null;
			getKeyguardManager();
			FloatIcon.refreshIcon();
			if (detectorThread != null)
				detectorThread.interrupt();
		} catch (Exception e) {
			VpnLoop.logException("updating keyguard state", e);
		}
	}

	public long getLastEventTime() {
		return lastEventTime;
	}

	public void setLastEventTime(long time) {
		lastEventTime = time;
	}

	/** Sleeps ms; false when woken early by an interrupt. */
	public boolean sleepSafely(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/** The external target applies while the ControlUsers timetable has users in the current slot. */
	public void updateChecker() {
		try {
			AppKeys next = controlUsers != null && controlUsers.getCount() > 0 ? externalChecker : selfChecker;
			if (next == null || next == currentChecker)
				return;
			if (currentChecker != null)
				currentChecker.timing.active = false;
			next.timing.active = true;
			next.timing.lastSwitchTime = SystemClock.elapsedRealtime();
			currentChecker = next;
			next.updateState(false);
			VpnLoop.logMessage(true, "apps rules of " + next.target + " apply");
			next.restart(false, "");
		} catch (Exception e) {
			VpnLoop.logException("updating apps checker", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			instance = this;
			packageName = getPackageName();
			prefs = getSharedPreferences("AppsDetector", MODE_PRIVATE);
			prefsEditor = prefs.edit();
			screenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
			AppKeys.homePackage = findHomePackage();
			whitelist = new SystemWhitelist(this);
			selfChecker = new AppKeys("self");
			externalChecker = new AppKeys("external");
			currentChecker = selfChecker;
			selfChecker.timing.active = true;
			controlUsers = new ControlUsersList();
			controlFlagged = new ControlUsersFlagged("ControlFlagged");
			controlFlagged.load();
			usageCounters = new UsageCounters(this);
			retryLimiter = new RetryLimiter(this);
			updateChecker();
			// The first pass looks for the foreground app up to a day back.
			lastEventTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;

			screenReceiver = new ScreenReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			VpnLoop.logException("starting apps detector", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (detectorThread == null || !detectorThread.isAlive()) {
				stopped = false;
				detectorThread = new Thread(this, "apps detector");
				detectorThread.start();
			}
		} catch (Exception e) {
			VpnLoop.logException("starting apps detector thread", e);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			stopped = true;
			if (detectorThread != null)
				detectorThread.interrupt();
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/** The detector loop: one pass, then a pause whose length RetryLimiter sets. */
	@Override
	public void run() {
		if (currentChecker == null) {
			VpnLoop.logMessage(true, "apps detector not started: no apps state");
			return;
		}
		VpnLoop.logMessage(true, "apps detector started");
		now = SystemClock.elapsedRealtime();
		try {
			selfChecker.timing.lastSwitchTime = now;
			externalChecker.timing.lastSwitchTime = now;
			selfChecker.checkApps();
			externalChecker.checkApps();
		} catch (Exception e) {
			VpnLoop.logException("apps detector checking apps", e);
		}
		while (!stopped) {
			try {
				now = SystemClock.elapsedRealtime();
				check();
			} catch (Exception e) {
				VpnLoop.logException("apps detector", e);
			}
			if (!stopped)
				retryLimiter.pause();
		}
		VpnLoop.logMessage(true, "apps detector stopped");
	}

	/**
	 * One pass: the time since the last pass goes to the app that was in the foreground (not on the
	 * lock screen), then the foreground app is read and checked.
	 */
	private void check() {
		if (lastMinuteTime == 0 || now - lastMinuteTime >= 60000) {
			lastMinuteTime = now;
			onMinute();
		}

		AppKeys checker = currentChecker;
		long passed = now - checker.timing.lastSwitchTime;
		checker.timing.lastSwitchTime = now;
		if (!screenOn)
			return;

		AppInfo previous = checker.apps.get(currentState.packageName);
		if (previous != null && !getKeyguardManager().inKeyguardRestrictedInputMode())
			previous.addUsage(passed);

		readForeground();

		String pkg = currentState.packageName;
		if (pkg.length() == 0)
			return;
		AppInfo app = checker.apps.get(pkg);
		if (app == null)
			app = addPackage(checker, pkg);

		// Usage limits apply to the apps that count toward them.
		boolean limited = checker.counters.monitored && !app.exempt;
		status.reset(pkg);
		status.update(app, app.getFlags(),
				limited && checker.counters.day >= checker.limits.dayLimitMs,
				limited && checker.counters.week >= checker.limits.weekLimitMs,
				checker.getTimeTableValue());

		if (status.blocked && !isUnlocked(pkg) && (lastPopupTime == 0 || now - lastPopupTime > popupInterval))
			block(checker, app);
	}

	/**
	 * Once a minute: a new day or week resets the counters, the time slots move on (which may switch
	 * the target or the floating icon), the counters are stored, and a stale control table is fetched.
	 */
	private void onMinute() {
		usageCounters.refresh();
		controlUsers.reload();
		int flag = AppKeys.currentValue;
		controlFlagged.updateSlot();
		if (flag != AppKeys.currentValue)
			FloatIcon.refreshIcon();
		currentChecker.updateState(true);
		if (!controlFlagged.isFresh() && (lastControlFetch == 0 || now - lastControlFetch > controlFetchInterval)) {
			lastControlFetch = now;
			new Thread(new ControlFetchTask(this), "control fetch").start();
		}
	}

	/**
	 * Reads the foreground app from the usage events, or from the running processes when asked to
	 * (useProcessesOnly), before Lollipop, or when the events are not readable.
	 */
	private void readForeground() {
		if (useProcessesOnly == 1 || !CyviFenApplication.isLollipop) {
			readProcesses();
			return;
		}
		try {
			UsageStatsManager usm = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
			UsageEvents events = usm.queryEvents(lastEventTime + 1, Long.MAX_VALUE);
			UsageEvents.Event event = new UsageEvents.Event();
			String pkg = null;
			String cls = null;
			long time = lastEventTime;
			while (events.hasNextEvent()) {
				events.getNextEvent(event);
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
					pkg = event.getPackageName();
					cls = event.getClassName();
					time = event.getTimeStamp();
				}
			}
			// lastEventTime is the time of the last foreground event read; one less reads it again.
			lastEventTime = time;
			if (pkg != null) {
				setForeground(pkg, cls == null ? "" : cls);
				retryLimiter.setLevel(8);
			}
		} catch (SecurityException e) {
			readProcesses();
		}
	}

	private void readProcesses() {
		String pkg = ForegroundAppTracker.getInstance().getForegroundApp((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		if (pkg.length() > 0 && !currentState.matchesPackage(pkg)) {
			setForeground(pkg, "");
			retryLimiter.setLevel(8);
		}
	}

	private void setForeground(String pkg, String cls) {
		if (pkg.equals("com.android.vending") && !currentState.matchesPackage(pkg))
			AppKeys.playStoreSourceApp = currentState.packageName;
		currentState.onActivityChanged(pkg, cls);
	}

	/** A package first seen in the foreground joins the target's apps and is sent to the server for its flags. */
	private AppInfo addPackage(AppKeys checker, String pkg) {
		AppInfo app = AppInfo.fromPackage(pkg, true);
		checker.apps.put(pkg, app);
		whitelist.markWhitelisted(checker.apps);
		checker.controller.appList.update(checker.apps);
		ArrayList<String> names = new ArrayList<String>();
		names.add(pkg);
		checker.sync(names);
		return app;
	}

	/** True while the password given on the overlay for pkg (BlockerPopupService.unlock) holds. */
	private boolean isUnlocked(String pkg) {
		Long time = BlockerPopupService.blockTimes.get(pkg);
		return time != null && SystemClock.elapsedRealtime() - time < unlockPeriod;
	}

	/**
	 * Starts the overlay with the verdict and keeps the BlockerPopup screen for when it closes: the
	 * replacement offer when the app has one, else the cause. A block of the app itself (content,
	 * untrusted, limits, timetable) is also listed in the block notifications.
	 */
	private void block(AppKeys checker, AppInfo app) {
		String pkg = app.packageName;
		String cause = status.reason;
		lastPopupTime = now;

		Intent popup = new Intent(this, BlockerPopup.class)
				.putExtra("BlockedPackage", pkg)
				.putExtra("Cause", cause)
				.putExtra("Url", currentState.className)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppInfo2 replacement = app.rank >= 0 ? checker.replacements.get(app.rank) : null;
		if (replacement != null)
			popup.putExtra("IsReplacement", true).putExtra("Pkg", replacement.className);
		pendingIntent = popup;

		startService(new Intent(this, BlockerPopupService.class)
				.putExtra("BlockedPackage", pkg)
				.putExtra("BlockType", status.blockLevel)
				.putExtra("BlockCause", cause));
		VpnLoop.logMessage(true, "app blocked: " + pkg + " (" + cause + ")");

		if (status.blockLevel <= 1)
			notifyBlocked(app, cause, new Intent(popup));
	}

	private void notifyBlocked(AppInfo app, String cause, Intent popup) {
		try {
			String title = app.packageName;
			try {
				PackageManager pm = getPackageManager();
				title = pm.getApplicationLabel(pm.getApplicationInfo(app.packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
			}
			int id;
			if (cause.equals("day_limit") || cause.equals("week_limit"))
				id = R.string.block_cause_time;
			else if (cause.startsWith("time_table"))
				id = R.string.block_cause_timetable;
			else if (cause.equals("untrusted"))
				id = R.string.block_cause_untrusted;
			else
				id = R.string.block_cause_content;
			UserNotification.getInstance().addBlockedEntry(this, app, title, app.packageName, getString(id), cause,
					UserNotification.createPendingIntent(this, popup, 10100 + PackageIdMap.getId(app.packageName)), popup);
		} catch (Exception e) {
			VpnLoop.logException("block notification", e);
		}
	}

	private String findHomePackage() {
		try {
			ResolveInfo info = getPackageManager().resolveActivity(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null && info.activityInfo != null)
				return info.activityInfo.packageName;
		} catch (Exception e) {
		}
		return "";
	}
}
