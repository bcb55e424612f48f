package com.cyvifen.android.design;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperChangedReceiver extends BroadcastReceiver {

    /**
     * The wallpaper is set only if enabled, and no more than once per 30 seconds.
     */
    public static synchronized void refreshWallpaper() {
        WallpaperUpdater.updateWallpaperIfEnabled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshWallpaper();
    }

}
