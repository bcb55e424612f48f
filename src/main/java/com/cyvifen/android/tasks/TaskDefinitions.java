package com.cyvifen.android.tasks;

/**
 * Intervals are in minutes: 1440 is daily, 15 is every quarter hour, and 1 allows a run at most
 * once a minute.
 */
public class TaskDefinitions {

    public static ScheduledTask appUpdatePopTask = new ScheduledTask("PopRequestScreenForAppUpdate", 1440);
    public static ScheduledTask wallpaperTask = new ScheduledTask("SetWallPaper", 15);
    public static ScheduledTask floatingIconTask = new ScheduledTask("DownloadFloatingIconImage", 1440);
    public static ScheduledTask wallpaperImageTask = new ScheduledTask("DownloadWallpaperImage", 1440);
    public static ScheduledTask uninstallPromptTask = new ScheduledTask("AskUserToUninstallApps", 1);

}
