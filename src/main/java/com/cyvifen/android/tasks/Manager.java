package com.cyvifen.android.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.vpn.CyviFenApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Alarm-driven scheduler. Each broadcast refreshes the default task set, then starts a Worker for
 * every registered task whose interval has passed.
 */
public class Manager extends BroadcastReceiver {

    public static HashMap<String, ScheduledTask> tasks = new HashMap<String, ScheduledTask>();

    public static void runDueTasks() {
        try {
            registerDefaultTasks();
            long now = TimeSync.getNow();
            // The run time is stamped before the worker starts. A failed start therefore still
            // waits a full interval before the task is tried again.
            for (Map.Entry<String, ScheduledTask> entry : tasks.entrySet()) {
                ScheduledTask task = entry.getValue();
                if (task.isDue(now)) {
                    task.setLastRunTime(now);
                    startWorker(task.name);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A task already registered under the same name keeps its last run time. Only a new entry is
     * reset to 0, which makes it due on the next pass.
     */
    public static void registerTask(ScheduledTask task) {
        try {
            ScheduledTask registered = tasks.get(task.name);
            if (registered == null) {
                task.reset();
                tasks.put(task.name, task);
            }
        } catch (Exception e) {

        }
    }

    public static void unregisterTask(String name) {
        try {
            tasks.remove(name);
        } catch (Exception e) {

        }
    }

    private static void registerDefaultTasks() {
        refreshTask(TaskDefinitions.appUpdatePopTask);
        refreshTask(TaskDefinitions.wallpaperTask);
        refreshTask(TaskDefinitions.floatingIconTask);
        refreshTask(TaskDefinitions.wallpaperImageTask);
        refreshTask(TaskDefinitions.uninstallPromptTask);
    }

    public static void runTask(ScheduledTask task) {
        try {
            tasks.get(task.name).reset();
        } catch (Exception e) {

        }
    }

    public static void startWorker(String action) {
        try {
            CyviFenApplication.instance.startService(new Intent(CyviFenApplication.instance, Worker.class).setAction(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A task whose conditions no longer hold is removed. When it comes back it is registered
     * fresh, so its schedule starts over.
     */
    private static void refreshTask(ScheduledTask task) {
        if (task.shouldRun()) {
            registerTask(task);
        } else {
            unregisterTask(task.name);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        runDueTasks();
    }

}
