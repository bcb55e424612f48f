package com.cyvifen.android.vpn;

import android.os.SystemClock;

/**
 * Safe mode protection, turned on and off by the server ("smp" in the apps reply). While it is on,
 * the device keeps a password that the app knows: the password is noted whenever the app sets it
 * (setUserPassword), it is put back at shutdown, so that a restart, also into the system's safe mode
 * where the filter does not run, meets that lock, and a change the app did not make is undone. The
 * lock screen cannot be turned off from the web site screen meanwhile.
 */
public class SafeMode {

    // The password-changed callback of a change the app made arrives within this time.
    private static final long ownChangeWindow = 10000;

    public static boolean isSafeMode() {
        return CyviFenApplication.prefs.getBoolean("SafeMode.IsActive", false);
    }

    public static void setSafeMode(boolean active) {
        try {
            if (active != isSafeMode())
                VpnLoop.logMessage(true, "safe mode " + (active ? "on" : "off"));
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("SafeMode.IsActive", active));
        } catch (Exception e) {
            VpnLoop.logException("setting safe mode", e);
        }
    }

    /** Notes the device password that the app has just set. */
    public static void setUserPassword(String password) {
        try {
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("SafeMode.UserPassword", password));
        } catch (Exception e) {
            VpnLoop.logException("noting device password", e);
        }
    }

    /** The device password changed: in safe mode a change the app did not make is undone. */
    public static void checkSafeMode() {
        try {
            if (!isSafeMode())
                return;
            if (SystemClock.elapsedRealtime() - SetAdmin.MyAdmin.lastPasswordChangeTime < ownChangeWindow)
                return;
            VpnLoop.logMessage(true, "safe mode: device password changed outside the app");
            restorePassword(false);
        } catch (Exception e) {
            VpnLoop.logException("checking safe mode", e);
        }
    }

    /**
     * In safe mode, sets the noted password on the device again; force also does so while the app
     * keeps the device locked (SetAdmin.MyAdmin.changePasswordForced).
     */
    public static void restorePassword(boolean force) {
        try {
            if (!isSafeMode())
                return;
            String password = CyviFenApplication.prefs.getString("SafeMode.UserPassword", null);
            if (password == null)
                return;
            if (SetAdmin.MyAdmin.changePasswordForced(password, false, force))
                VpnLoop.logMessage(true, "safe mode: device password restored");
            else
                VpnLoop.logMessage(true, "safe mode: device password not restored");
        } catch (Exception e) {
            VpnLoop.logException("restoring device password", e);
        }
    }
}
