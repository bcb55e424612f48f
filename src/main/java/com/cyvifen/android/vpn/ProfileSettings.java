package com.cyvifen.android.vpn;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.AppsReport;
import com.cyvifen.android.apps.RemovedApps;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.apps.UserNotPermitted;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Profile and protection state mirrored from shared preferences; each setter updates the field and
 * persists it in the same call.
 */
public class ProfileSettings {

    public static int profile = 1;
    public static String password = "";

    public static boolean removalPasswordIsRandom = false;
    public static boolean removalPasswordWasUsed = true;
    public static boolean deviceLocked = false;
    public static long lastCheckRemoteLockRelease = 0; // last check for release of remotely locked device

    public static boolean activeProtection = true;

    public static int blockUntrustedApps = 0;
    public static boolean amTester = false;

    public static void loadSettings() {
        try {
            profile = CyviFenApplication.prefs.getInt("Profile", 1);

            PermanentBlock.setPermanentBlock(CyviFenApplication.prefs.getBoolean("PermanentBlock.IsActive", false), false);

            removalPasswordIsRandom = CyviFenApplication.prefs.getBoolean("RemovalPasswordIsRandom", false);
            removalPasswordWasUsed = CyviFenApplication.prefs.getBoolean("RemovalPasswordWasUsed", true);
            deviceLocked = CyviFenApplication.prefs.getBoolean("DeviceLocked", false);
            lastCheckRemoteLockRelease = CyviFenApplication.prefs.getLong("LastCheckRemoteLockRelease", 0);
            activeProtection = CyviFenApplication.prefs.getBoolean("IsActiveProtection", true);
            blockUntrustedApps = CyviFenApplication.prefs.getInt("BlockUntrustedApps", 0);
            TimeSync.setOffset(CyviFenApplication.prefs.getLong("GmtOffset", 0));
            TimeSync.timeZoneId = CyviFenApplication.prefs.getString("TimeZoneId", "");
            // A stored zone id without "/" is replaced with the device zone and its current
            // offset, and both check timers reset to 0. An empty id is left unchanged.
            if (TimeSync.timeZoneId.length() > 0 && !TimeSync.timeZoneId.contains("/")) {
                TimeSync.timeZoneId = Calendar.getInstance().getTimeZone().getID();
                TimeSync.setOffset(Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()));
                NsVpnCenter.lastReliableTimeCheck = 0;
                NsVpnCenter.nextTimeZoneCheck = 0;
            }
            // TimeZone.getTimeZone returns GMT for an empty or unknown id.
            TimeSync.timeZone = TimeZone.getTimeZone(TimeSync.timeZoneId);
            CyviFenApplication.buySubsNeeded = CyviFenApplication.prefs.getBoolean("BuySubsNeeded", false);
            LocationTracker.locationText = CyviFenApplication.prefs.getString("StringCurrentLocation", "");
            LocationTracker.accuracyText = CyviFenApplication.prefs.getString("StringCurrentAccuracy", "");
            UserNotPermitted.showCount = CyviFenApplication.prefs.getInt("ShowsCounter", 0);
            TimeSync.externalOffset = CyviFenApplication.prefs.getBoolean("GmtOffsetIsExternal", false);
            // Read after the time zone block, so a stored value takes precedence over the reset to
            // 0 there.
            NsVpnCenter.nextTimeZoneCheck = CyviFenApplication.prefs.getLong("NextCheckReliableTz", 0);

            SetAdmin.MyAdmin.passwordStore.load();

            AppsDetector.useProcessesOnly = CyviFenApplication.prefs.getInt("UseProcessesOnly", -1);
            amTester = CyviFenApplication.prefs.getBoolean("AmTester", false);

            CyviFenApplication.protectionRequestStatus = CyviFenApplication.prefs.getInt("ProtectionRequestStatus", 0);
            // Long.MAX_VALUE when absent means no report is scheduled.
            NsVpnCenter.nextWakeTime = CyviFenApplication.prefs.getLong("NextReportDeviceParams", Long.MAX_VALUE);

            // Both report times default to now, so a fresh install counts from its first load
            // rather than from 0.
            long now = TimeSync.getNow();
            AppsReport.lastReportTime = CyviFenApplication.prefs.getLong("LastTimeReportedAppsToPrimary", now);
            AppsReport.lastSuccessfulReportTime = CyviFenApplication.prefs.getLong("LastTimeReportedAppsToPrimarySuccessfully", now);
            Survive.lastTimeSet = CyviFenApplication.prefs.getLong("CurrentTimeAlive", 0);

            RemovedApps.load();

            // The installed package list is saved once, as a string like "a.b;c.d;", and kept
            // while the stored value is non-empty. If no packages are returned, nothing is saved
            // and the list is built again on the next load.
            if (CyviFenApplication.isNativeVariant) {
                String priorStr = CyviFenApplication.prefs.getString("PriorApplicationListForNativ", "");
                if (priorStr == null || priorStr.length() <= 0) {
                    List<ApplicationInfo> packages = CyviFenApplication.instance.getPackageManager().getInstalledApplications(0);
                    String s = "";
                    for (ApplicationInfo pkg : packages) {
                        s += pkg.packageName + ";";
                    }

                    if (s.length() > 0) {
                        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("PriorApplicationListForNativ", s));
                    }
                }
            }
        } catch(Exception ex) {
        }

    }

    /**
     * Switching to profile 1 also turns off an active permanent block.
     */
    public static void setProfile(int profile) {
        ProfileSettings.profile = profile;
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putInt("Profile", profile));
        if (profile == 1 && PermanentBlock.isActive())
            PermanentBlock.setPermanentBlock(false, false);
    }

    /**
     * A newly set password is always marked as not yet used.
     */
    public static void setPassword(String password) {
        ProfileSettings.password = password;
        CyviFenApplication.prefsEditor.putString("Password", ProfileSettings.password);
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
        ProfileSettings.setRemovalPasswordWasUsed(false);
    }

    public static void saveLong(String name, long value) {
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong(name, value));
    }

    public static void setRemovalPasswordIsRandom(boolean value) {
        removalPasswordIsRandom = value;
        CyviFenApplication.prefsEditor.putBoolean("RemovalPasswordIsRandom", removalPasswordIsRandom);
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
    }

    /**
     * Uses wall-clock time, not TimeSync.getNow.
     */
    public static void markRemoteLockChecked() {
        lastCheckRemoteLockRelease = System.currentTimeMillis();
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("LastCheckRemoteLockRelease", lastCheckRemoteLockRelease));
    }

    public static void setRemovalPasswordWasUsed(boolean value) {
        removalPasswordWasUsed = value;
        CyviFenApplication.prefsEditor.putBoolean("RemovalPasswordWasUsed", removalPasswordWasUsed);
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
    }

    /**
     * Only when the keyguard is not showing is the password marked used and the lock flag cleared;
     * otherwise nothing changes.
     */
    public static void markUnlocked() {
        KeyguardManager keyguardManager = (KeyguardManager) CyviFenApplication.instance.getSystemService(Context.KEYGUARD_SERVICE);
        boolean deviceIsLocked = keyguardManager.inKeyguardRestrictedInputMode();

        if (!deviceIsLocked) {
            setRemovalPasswordWasUsed(true);
            setDeviceLocked(false);
        }
    }

    /**
     * Also stamps the remote-lock check time. Persist failures are swallowed, and the field may
     * already hold the new value.
     */
    public static void setDeviceLocked(boolean value) {
        try {
            deviceLocked = value;
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("DeviceLocked", deviceLocked));
            ProfileSettings.markRemoteLockChecked();
        } catch ( Exception ex) {

        }
    }
}
