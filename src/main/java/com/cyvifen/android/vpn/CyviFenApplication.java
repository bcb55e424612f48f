package com.cyvifen.android.vpn;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.os.UserManager;
import android.preference.PreferenceManager;

import com.cyvifen.android.tasks.Manager;
import com.cyvifen.android.security.AccessibilityServiceCache;
import com.tom.vpn.R;

/**
 * The manifest's application class. onCreate fills the shared statics that the rest of the code
 * reads, loads the stored state and starts the long-running parts.
 */
public class CyviFenApplication extends Application {

    public static CyviFenApplication instance;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static String packageName = "";
    // Ends with "/", so a file name can be appended directly.
    public static String filesPath = "";

    public static boolean isIceCreamSandwich, isKitKat442, isLollipop, isMarshmallow;
    public static boolean isLgD855, isLgH815;
    // True only when running as the device's main user (user 0, the owner).
    public static boolean isSystemUser;
    public static boolean isNativeVariant;
    public static boolean foreignPackageFound;
    public static boolean downloadedFromGooglePlay;
    public static boolean buySubsNeeded;
    public static boolean pendingFlag;
    public static int protectionRequestStatus;
    public static boolean suspectedRom;
    public static long startElapsedTime;

    // The primary server's scheme and authority (host, optionally with port).
    public static String serverScheme;
    public static String serverHost;

    public static PrimaryServerClient settingsStore;
    public static GcmRegistrar gcmRegistrar;
    public static CommandHandler commandHandler;

    // tasks.Manager runs every minute, the shortest task interval in TaskDefinitions.
    private static final long managerIntervalMillis = 60 * 1000;

    public static void applyEdits(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void checkGooglePlayDownload() {
        try {
            downloadedFromGooglePlay = "com.android.vending".equals(
                    instance.getPackageManager().getInstallerPackageName(packageName));
        } catch (Exception ex) {
            VpnLoop.logException("checking installer package", ex);
        }
    }

    public void startHomeScreen() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startElapsedTime = SystemClock.elapsedRealtime();
        try {
            packageName = getPackageName();
            filesPath = getFilesDir() + "/";
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefsEditor = prefs.edit();
        } catch (Exception ex) {
            VpnLoop.logException("application state", ex);
        }

        isIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        isKitKat442 = "4.4.2".equals(Build.VERSION.RELEASE);
        isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        isLgD855 = "LG-D855".equals(Build.MODEL);
        isLgH815 = "LG-H815".equals(Build.MODEL);
        isNativeVariant = "com.nativ.vpn".equals(packageName);

        try {
            isSystemUser = ((UserManager) getSystemService(USER_SERVICE)).isSystemUser();
        } catch (Exception ex) {
            VpnLoop.logException("checking device user", ex);
        }

        try {
            serverScheme = prefs.getString("ServerScheme", getString(R.string.server_scheme));
            serverHost = prefs.getString("ServerHost", getString(R.string.server_host));
        } catch (Exception ex) {
            VpnLoop.logException("reading server address", ex);
        }

        try {
            // Before the settings load, which stores DeviceInfo.versionCode as the last version.
            new DeviceInfo();
        } catch (Exception ex) {
            VpnLoop.logException("device info", ex);
        }

        try {
            settingsStore = new PrimaryServerClient();
        } catch (Exception ex) {
            VpnLoop.logException("primary server client", ex);
        }

        SettingsLoader.loadSettings();
        ProfileSettings.loadSettings();
        AccessibilityServiceCache.getInstance();

        try {
            commandHandler = new CommandHandler();
        } catch (Exception ex) {
            VpnLoop.logException("command handler", ex);
        }

        try {
            gcmRegistrar = GcmRegistrar.getInstance();
        } catch (Throwable th) {
            VpnLoop.logDebug("gcm registrar: " + th);
        }

        // The same services Survive keeps alive, and like Survive only for the main user.
        if (isSystemUser) {
            for (int i = 0; i <= 2; i++)
                Survive.startServiceById(i);
        }

        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent managerIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, Manager.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + managerIntervalMillis,
                    managerIntervalMillis, managerIntent);
        } catch (Exception ex) {
            VpnLoop.logException("setting task alarm", ex);
        }
    }
}
