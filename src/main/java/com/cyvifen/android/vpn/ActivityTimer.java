package com.cyvifen.android.vpn;

import android.os.SystemClock;

/**
 * Tells whether the application started its current run within the last seconds.
 */
public class ActivityTimer {
    public static boolean isActiveWithin(int seconds) {
        return SystemClock.elapsedRealtime() - CyviFenApplication.startElapsedTime <= seconds * 1000L;
    }
}
