package com.cyvifen.android.design;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvifen.android.apps.AppKeys;
import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.prefs.SettingsLoader;
import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.vpn.BrandConfig;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.ProfileSettings;
import com.cyvifen.android.vpn.Survive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a small floating overlay icon with the current time above all apps.
 */
public class FloatIcon extends Service {

    /**
     * Shared so onDestroy can remove the same view that createIconView added.
     */
    public static TextView iconView = null;

    // cached icon, cleared when a new icon image is saved
    public static Drawable iconDrawable = null;

    /**
     * Epoch time in ms when a new icon image is due; 0 when never saved.
     */
    public static long getNextIconUpdateTime() {
        return CyviFenApplication.prefs.getLong("NextIconUpdateTime", 0L);
    }

    public static void setNextIconUpdateTime(long next) {
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("NextIconUpdateTime",
                next));
    }

    /**
     * Starts the overlay service only when the module is on, the icon should show now, and all
     * services are alive; any other case stops it. Exceptions from start or stop are swallowed.
     */
    public static synchronized void updateService(boolean isShowEnabledModule) {
        try {
            if (isShowEnabledModule && shouldShowIcon() && canSurvive()) {
                CyviFenApplication.instance.startService(new Intent(CyviFenApplication.instance,
                        FloatIcon.class));
            }
            else {
                CyviFenApplication.instance.stopService(new Intent(CyviFenApplication.instance,
                        FloatIcon.class));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The cache is dropped only if the write succeeded, so a failed write keeps showing the
     * previous image.
     */
    public static void saveIconFile(byte[] data) {
        if (NetUtils.writePrivateFile(Context.MODE_PRIVATE, "FloatIconFileName", data)) {
            iconDrawable = null;
        }
        // 1209600000 ms is 14 days, so the next download is due two weeks from now, even if the
        // write failed.
        setNextIconUpdateTime(TimeSync.getNow() + 1209600000L);
    }

    public static void refreshIcon() {
        try {
            updateService(AppsDetector.currentState.isActive(AppKeys.floatIcon));
        }
        catch (Exception e) {
        }
    }

    private static WindowManager windowManager = null;
    
    private static WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) CyviFenApplication.instance
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    private static Drawable loadIconDrawable() {
        try {
            return BitmapLoader.toDrawable(NetUtils.readPrivateFile("FloatIconFileName"));
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Turning the download setting off clears the cache, so turning it back on reads the file
     * again.
     */
    private static Drawable getIconDrawable() {
        if (SettingsLoader.getDatabase().getSetting(Settings.isIconImageForDownload).equals("1")) {
            if (iconDrawable == null) {
                iconDrawable = loadIconDrawable();
            }
        }
        else {
            iconDrawable = null;
        }
        return iconDrawable;
    }

    private static void createIconView() {
        try {
            iconView = new TextView(CyviFenApplication.instance);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Drawable icon = getIconDrawable();
                // toDrawable can return a drawable holding no bitmap when the bytes don't decode;
                // its minimum height is then 0, so this falls back to the brand icon.
                if (icon != null && icon.getMinimumHeight() > 0) {
                    iconView.setBackground(icon);
                }
                else {
                    iconView.setBackgroundResource(BrandConfig.smallIconDrawable);
                }
            }
            else {
                iconView.setBackgroundResource(BrandConfig.smallIconDrawable);
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
            // The clock text is written when the view is created.
            iconView.setText(simpleDateFormat.format(new Date(System.currentTimeMillis())));
            iconView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            iconView.setTextColor(Color.BLACK);

            // Used only below HONEYCOMB_MR2, where getSize isn't called.
            Point size = new Point(480, 640);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                getWindowManager().getDefaultDisplay().getSize(size);
            }

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSPARENT);
            layoutParams.alpha = 0.4f;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.height = 300;
            layoutParams.width = 300;
            // The icon sits a tenth of the way in: on a 1080x1920 screen x=108 and y=192; with the
            // 480x640 default, 48 and 64.
            layoutParams.x = size.x / 10;
            layoutParams.y = size.y / 10;
            getWindowManager().addView(iconView, layoutParams);
        }
        catch (Exception e) {
        }
    }

    private static boolean canSurvive() {
        return Survive.allServicesAlive();
    }

    /**
     * Shown only with the screen on and protection active at profile 2 or higher; the desktop and
     * lock screen each have their own setting.
     */
    private static boolean shouldShowIcon() {
        if (!AppsDetector.screenOn) {
            return false;
        }

        if (ProfileSettings.profile < 2 || !ProfileSettings.activeProtection) {
            return false;
        }

        boolean isKeyguardOn = AppsDetector.getKeyguardManager().inKeyguardRestrictedInputMode();
        if (!isKeyguardOn) {
            return SettingsLoader.getDatabase().getSetting(Settings.setTransparentIconOnDesktop).equals("1");
        }

        if (isKeyguardOn) {
            return SettingsLoader.getDatabase().getSetting(Settings.setTransparentIconOnKeyguard)
                    .equals("1");
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /* Ask the system to restart the service and redeliver the intent if it is killed. */
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createIconView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getWindowManager() != null) {
            try {
                // Throws if the view was never added, for example when createIconView failed; that
                // is ignored.
                getWindowManager().removeView(iconView);
            }
            catch (Exception e) {
            }
        }
    }

}
