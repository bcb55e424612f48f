package com.cyvifen.android.vpn;

import android.os.Build;

import com.cyvifen.android.security.DeveloperModeMonitor;

/**
 * Install-state flags read from shared preferences; every field keeps its default until
 * loadSettings runs.
 */
public class SettingsLoader {

    public static long lastUpdateTime = 0;
    public static int lastApplicationVersion = 0;
    public static boolean adminInstalled, vpnInstalled;
    public static boolean preventRemoval;
    public static String referrer;
    public static boolean installationFinished;

    public static void loadSettings() {
        try {
            installationFinished = CyviFenApplication.prefs.getBoolean("InstallationFinished", false);
            // Until installation is marked finished, the VPN state is applied again on every load.
            if (!installationFinished) {
                InstallationFlow.applyVpnState(true, true);
            }
            CertificateInstallerActivity.setCertInstalled(CyviFenApplication.prefs.getBoolean("CertificteInstalledUntil2031", false));
            adminInstalled = CyviFenApplication.prefs.getBoolean("InstalledAdmin", false);
            vpnInstalled = CyviFenApplication.prefs.getBoolean("InstalledVpn", false);
            preventRemoval = CyviFenApplication.prefs.getBoolean("PreventRemoval", false);
            referrer = CyviFenApplication.prefs.getString("Referrer", "");
            PasswordProtection.protectionLevel = CyviFenApplication.prefs.getInt("AntiRemovalScreenMode", 1);
            // The previous version is read before the current version code overwrites it, so
            // lastApplicationVersion holds the last run's value; a first run reads 0.
            lastApplicationVersion = CyviFenApplication.prefs.getInt("LastApplicationVersion", 0);
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putInt("LastApplicationVersion", DeviceInfo.versionCode));
            VpnLoop.useRegularRequest = CyviFenApplication.prefs.getBoolean("ViaRegularRequest", false);
            CyviFenApplication.suspectedRom = Build.VERSION.RELEASE.toLowerCase().contains("jdoe");
            DeveloperModeMonitor.everDisabled = CyviFenApplication.prefs.getBoolean("DeveloperEverDisabled", false);
            InstallationFlow.userAcceptedLicense = CyviFenApplication.prefs.getBoolean("UserAcceptedLicense", false);
            CyviFenApplication.checkGooglePlayDownload();
        } catch(Exception ex) {
            // Any exception skips the remaining loads, leaving those fields at their defaults.
            ex.printStackTrace();
        }
    }
}
