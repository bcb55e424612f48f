package com.cyvifen.android.vpn;

import com.cyvifen.android.apps.AppKeys;
import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.ControlFetchTask;
import com.cyvifen.android.apps.ServerSyncTask;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.prefs.SettingsLoader;
import com.cyvifen.android.tasks.Manager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Carries out the commands that the primary server pushes (GcmIntentService). Each command starts
 * the task that asks the server for the matching data and applies it, on a thread of its own. A
 * pushed command, known or not (any id but "0", which GcmIntentService uses for its own refresh),
 * is then confirmed to the server. A command may carry an argument after ':', e.g.
 * "update_apps:com.a;com.b", kept in lastArg.
 */
public class CommandHandler {
    /** The argument of the last command; ServerSyncTask clears it once an apps reply is applied. */
    public static String lastArg = "";

    /** Commands confirmed so far, handed to each ConfirmTask. */
    private int confirmCount = 0;

    /**
     * Runs ServerSyncTask for the own ("self") or the external target: with all, for every
     * package the target knows, otherwise for the packages listed in lastArg ("a;b;c").
     */
    public static void updateApps(boolean all, boolean external) {
        try {
            AppKeys owner = external ? AppsDetector.externalChecker : AppsDetector.selfChecker;
            ArrayList<String> packageNames = all ? new ArrayList<String>(owner.apps.keySet())
                    : new ArrayList<String>(Arrays.asList(lastArg.split(";")));
            new Thread(new ServerSyncTask(packageNames, owner), "apps sync " + owner.target).start();
        } catch (Exception e) {
            VpnLoop.logException("updating apps", e);
        }
    }

    public void handleCommand(String command, String commandId, int source) {
        try {
            String arg = "";
            int i = command.indexOf(':');
            if (i >= 0) {
                arg = command.substring(i + 1);
                command = command.substring(0, i);
            }
            lastArg = arg;
            VpnLoop.logMessage(true, "command " + command + " (" + commandId + ") from " + source);

            if (command.equals("update_all_apps"))
                updateApps(true, false);
            else if (command.equals("update_all_apps_ext"))
                updateApps(true, true);
            else if (command.equals("update_apps"))
                updateApps(false, false);
            else if (command.equals("update_apps_ext"))
                updateApps(false, true);
            else if (command.equals("update_tt"))
                new Thread(new ControlFetchTask(AppsDetector.instance), "control fetch").start();
            else if (command.equals("update_settings"))
                SettingsLoader.startSettingsUpdate();
            else if (command.equals("anti_removal"))
                new Thread(new AntiRemovalTask(this), "anti removal").start();
            else if (command.equals("doc"))
                new AdminCheckThread().start();
            else if (command.equals("reset_password"))
                SetAdmin.resetPassword();
            else if (command.equals("disable_admin"))
                SetAdmin.MyAdmin.disableAdmin();
            else if (command.equals("buy_subs")) {
                CyviFenApplication.buySubsNeeded = true;
                CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("BuySubsNeeded", true));
            }
            else if (command.equals("check_lock_release"))
                new Thread(new LockCheckTask(), "check release").start();
            else if (command.equals("time"))
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TimeSync.syncFromPrimary();
                        } catch (Exception e) {
                            VpnLoop.logException("time command", e);
                        }
                    }
                }, "time sync").start();
            else if (command.equals("update_device_params"))
                PrimaryServerClient.scheduleDeviceParamsUpdate(TimeSync.timeZoneId);
            else if (command.equals("update_application"))
                Manager.startWorker("update_application");
            else
                VpnLoop.logMessage(true, "unknown command: " + command);

            if (!commandId.equals("0"))
                new Thread(new ConfirmTask(this, ++confirmCount), "confirm").start();
        } catch (Exception e) {
            VpnLoop.logException("handling command " + command, e);
        }
    }
}
