/*
 * Named thread that waits 300 ms and then refreshes the detector's keyguard state, so the check
 * runs a moment after the screen event.
 */
package com.cyvifen.android.apps;

import android.os.SystemClock;

class ScreenDelayThread extends Thread {
    final AppsDetector.ScreenReceiver receiver;

    ScreenDelayThread(AppsDetector.ScreenReceiver who, String name) {
        super(name);
        receiver = who;
    }

    public void run() {
        SystemClock.sleep(300L);
        AppsDetector.updateKeyguardState();
    }
}
