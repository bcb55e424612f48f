package com.cyvifen.android.design;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.prefs.SettingsLoader;
import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.vpn.BrandConfig;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.ProfileSettings;

/**
 * Sets the device wallpaper to the downloaded image or the brand drawable.
 */
public class WallpaperUpdater {

    /**
     * Shared by all callers; read and written only inside the synchronized updateWallpaper.
     */
    public static long lastUpdateTime = 0L;

    public static void setNextWallpaperUpdateTime(long next) {
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("NextWallpaperUpdateTime",
                next));
    }

    public static void saveWallpaperFile(byte[] data) {
        NetUtils.writePrivateFile(Context.MODE_PRIVATE, "FloatWallpaperFileName", data);
        // 1209600000 ms is 14 days. This is set even if the write failed.
        setNextWallpaperUpdateTime(TimeSync.getNow() + 1209600000L);
    }

    public static boolean isWallpaperEnabled() {
        return AppsDetector.screenOn && ProfileSettings.profile >= 2 && ProfileSettings.activeProtection
                && SettingsLoader.getDatabase().getSetting(Settings.setOurWallpaper).equals("1");
    }

    public static synchronized void updateWallpaperIfEnabled() {
        try {
            if (isWallpaperEnabled()) {
                updateWallpaper();
            }
        }
        catch (Exception e) {
        }
    }

    public static synchronized void updateWallpaper() {
        try {
            long now = TimeSync.getNow();
            // don't update more than once every 30 seconds
            if (lastUpdateTime + 30000L < now) {
                // Stamped before setting, so a failed set still blocks retries for 30 seconds.
                lastUpdateTime = now;
                Bitmap bmp = loadWallpaperBitmap();
                if (bmp == null) {
                    // no downloaded image, fall back to the brand drawable
                    WallpaperManager.getInstance(CyviFenApplication.instance).setResource(
                                    BrandConfig.smallIconDrawable);
                }
                else {
                    WallpaperManager.getInstance(CyviFenApplication.instance).setBitmap(bmp);
                }
            }
        }
        catch (Exception e) {
        }
    }

    public static synchronized void clearWallpaper() {
        try {
            WallpaperManager.getInstance(CyviFenApplication.instance).clear();
        }
        catch (Exception e) {
        }
    }

    public static long getNextWallpaperUpdateTime() {
        return CyviFenApplication.prefs.getLong("NextWallpaperUpdateTime", 0L);
    }

    /**
     * Null when the download setting is off, the file is missing, or the bytes don't decode; the
     * caller then uses the brand drawable.
     */
    private static Bitmap loadWallpaperBitmap() {
        try {
            if (SettingsLoader.getDatabase().getSetting(Settings.isWallpaperImageForDownload).equals("1")) {
                return BitmapLoader.toBitmap(NetUtils.readPrivateFile("FloatWallpaperFileName"));
            }
        }
        catch (Exception e) {
        }
        return null;
    }

}
