package com.cyvifen.android.design;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Used instead of Robolectric's ShadowWallpaperManager, which cannot load under SDK 35 (it names
 * android.app.wallpaper.WallpaperDescription, an SDK 36 class): keeps the wallpaper last set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    public static Bitmap bitmap;
    public static int resource;

    @Implementation
    protected int setResource(int resid, int which) {
        resource = resid;
        bitmap = null;
        return 1;
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        bitmap = fullImage;
        resource = 0;
        return 1;
    }
}
