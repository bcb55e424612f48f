package com.cyvifen.android.vpn;

/**
 * The password store of the device admin: loads the profile password, and keeps the cause and the
 * password of the last lock (lockWithPassword) in the preferences.
 */
public class LockData {
    public String cause = "";
    public String password = "";

    /**
     * Called from ProfileSettings.loadSettings. The profile password is read from "Password", the key
     * ProfileSettings.setPassword writes.
     */
    public void load() {
        try {
            ProfileSettings.password = CyviFenApplication.prefs.getString("Password", "");
            cause = CyviFenApplication.prefs.getString("LockCause", "");
            password = CyviFenApplication.prefs.getString("LockPassword", "");
        } catch (Exception ex) {
            VpnLoop.logException("pass: loading password store", ex);
        }
    }

    public synchronized void lock(String cause, String password) {
        try {
            this.cause = cause;
            this.password = password;
            CyviFenApplication.prefsEditor.putString("LockCause", cause);
            CyviFenApplication.prefsEditor.putString("LockPassword", password);
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
            VpnLoop.logMessage(true, "pass: device locked, cause " + cause);
        } catch (Exception ex) {
            VpnLoop.logException("pass: storing lock", ex);
        }
    }
}
