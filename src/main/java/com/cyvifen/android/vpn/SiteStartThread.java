package com.cyvifen.android.vpn;

import android.os.SystemClock;

import com.cyvifen.android.prefs.SettingsLoader;

class SiteStartThread extends Thread {
    final WebSite site;

    SiteStartThread(WebSite site) {
        this.site = site;
    }

    @Override
    public synchronized void run() {
        // Spaces the settings update and the two app updates two seconds apart, then holds the
        // thread five more seconds.
        SettingsLoader.startSettingsUpdate();
        SystemClock.sleep(2000);
        CommandHandler.updateApps(true, false);
        SystemClock.sleep(2000);
        CommandHandler.updateApps(true, true);
        SystemClock.sleep(5000);
    }
}
