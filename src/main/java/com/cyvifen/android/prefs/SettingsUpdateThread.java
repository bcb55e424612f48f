/*
 * Requests "update_settings" from the primary server and saves every known setting found in its
 * "data" JSON. It then records the update time, zeroes the wallpaper and icon update times and
 * runs those tasks plus any due ones, and finally reapplies restrictions. Any exception ends the
 * thread silently.
 */
package com.cyvifen.android.prefs;

import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.design.FloatIcon;
import com.cyvifen.android.design.WallpaperUpdater;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetRequest;
import com.cyvifen.android.vpn.PrimaryServerClient;
import com.cyvifen.android.security.restrictions.RestrictionSync;
import com.cyvifen.android.tasks.Manager;
import com.cyvifen.android.tasks.TaskDefinitions;

import java.util.Objects;

import org.json.JSONObject;

final class SettingsUpdateThread extends Thread {
    @Override
    public synchronized void run() {
        try {
            JSONObject results;

            // A null settingsStore throws here and is caught below, so no request is sent.
            NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "update_settings");
            PrimaryServerClient.sendRequestWithRetries(request);

            // If the request did not complete, none of the steps below run.
            if (request.ready) {
                String json = PrimaryServerClient.findParam("data", request.publicFields);
                // Empty data skips the saving and the timestamp, but the wallpaper, icon, task and
                // restriction steps still run because they sit outside this block.
                if (json.length() > 0) {
                    results = new JSONObject(json);

                    SettingsLoader.loadSetting(results, Settings.updateVia);
                    SettingsLoader.loadSetting(results, Settings.updateViaServerPath);
                    SettingsLoader.loadSetting(results, Settings.applicationMinVersion);
                    SettingsLoader.loadSetting(results, Settings.applicationWantedVersion);
                    SettingsLoader.loadSetting(results, Settings.reportsLoggerPath);
                    SettingsLoader.loadSetting(results, Settings.setOurWallpaper);
                    SettingsLoader.loadSetting(results, Settings.setTransparentIconOnKeyguard);
                    SettingsLoader.loadSetting(results, Settings.setTransparentIconOnDesktop);
                    SettingsLoader.loadSetting(results, Settings.isWallpaperImageForDownload);
                    SettingsLoader.loadSetting(results, Settings.isIconImageForDownload);
                    SettingsLoader.loadSetting(results, Settings.deviceOwnerFlags);

                    // The timestamp is written only after all eleven settings have been loaded.
                    CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("LastUpdateAllSettings", TimeSync.getNow()));
                }
                WallpaperUpdater.setNextWallpaperUpdateTime(0L);
                FloatIcon.setNextIconUpdateTime(0L);

                Manager.runTask(TaskDefinitions.wallpaperImageTask);
                Manager.runTask(TaskDefinitions.floatingIconTask);
                Manager.runDueTasks();

                // Runs after the tasks, so restrictions are applied once those tasks have been
                // started.
                RestrictionSync.applyRestrictionString();
            }
        }
        catch (Exception ignore) {}
    }
}
