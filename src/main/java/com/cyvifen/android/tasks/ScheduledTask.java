package com.cyvifen.android.tasks;

import android.os.SystemClock;

import com.cyvifen.android.apps.RemovedApps;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.design.FloatIcon;
import com.cyvifen.android.design.WallpaperUpdater;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.prefs.SettingsLoader;
import com.cyvifen.android.prefs.VersionCheck;

/**
 * An interval schedule keyed by name. The name also serves as the Worker intent action.
 */
public class ScheduledTask {

    long intervalMillis;
    long lastRunTime;
    public String name;

    ScheduledTask(String name, long intervalMinutes) {
        this.name = name;
        // Converts minutes to milliseconds, so 1440 becomes 86,400,000.
        intervalMillis = intervalMinutes * 60 * 1000;
        reset();
    }

    /**
     * A last run time of 0 makes the task due on the next check.
     */
    void reset() {
        lastRunTime = 0;
    }

    void setLastRunTime(long now) {
        lastRunTime = now;
    }

    /**
     * Nothing is scheduled before installation finishes. Any exception, or a name not listed here,
     * counts as not running.
     */
    boolean shouldRun() {
        try {
            if (!com.cyvifen.android.vpn.SettingsLoader.installationFinished) {
                return false;
            }
            if (name.equals(TaskDefinitions.appUpdatePopTask.name)) {
                // The update prompt also waits until six hours (21,600,000 ms) of elapsed realtime
                // have passed since application start.
                return VersionCheck.isVersionOutdated(SettingsLoader.getDatabase().getSetting(Settings.applicationMinVersion)) && CyviFenApplication.startElapsedTime + 1000 * 60 * 60 * 6  < SystemClock.elapsedRealtime();
            } else if (name.equals(TaskDefinitions.wallpaperTask.name)) {
                return WallpaperUpdater.isWallpaperEnabled();
            } else if (name.equals(TaskDefinitions.floatingIconTask.name)) {
                return FloatIcon.getNextIconUpdateTime() < TimeSync.getNow() && SettingsLoader.getDatabase().getSetting(Settings.isIconImageForDownload).equals("1");
            } else if (name.equals(TaskDefinitions.wallpaperImageTask.name)) {
                return WallpaperUpdater.getNextWallpaperUpdateTime() < TimeSync.getNow() && SettingsLoader.getDatabase().getSetting(Settings.isWallpaperImageForDownload).equals("1");
            } else if (name.equals(TaskDefinitions.uninstallPromptTask.name)) {
                return RemovedApps.hasRemoved();
            }
        } catch (Exception e) {

        }
        return false;
    }

    boolean isDue(long now) {
        // The comparison is strictly greater. With a 15-minute interval and a last run at t, the
        // task is due from t + 900,001 ms.
        return lastRunTime + intervalMillis < now;
    }

}
