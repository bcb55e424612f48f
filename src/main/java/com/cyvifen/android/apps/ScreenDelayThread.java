package com.cyvifen.android.apps;

import android.os.SystemClock;

class ScreenDelayThread extends Thread {
    final AppsDetector.ScreenReceiver r;

    ScreenDelayThread(AppsDetector.ScreenReceiver who, String name) {
        super(name);
        r = who;
    }

    /**
     * Waits 300 ms on this thread before refreshing the keyguard state.
     */
    public void run() {
        SystemClock.sleep(300L);
        AppsDetector.updateKeyguardState();
    }
}
