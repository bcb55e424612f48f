package com.cyvifen.android.vpn;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvifen.android.security.RemoveLockScreen;

class KeyguardDisableListener implements DialogInterface.OnClickListener {
    final WebSite site;

    KeyguardDisableListener(WebSite site) {
        this.site = site;
    }

    /**
     * The button asks the RemoveLockScreen service to disable the keyguard, then logs that the
     * user chose this.
     */
    public void onClick(DialogInterface dialog, int which) {
        site.startService(new Intent(site.getApplicationContext(),
                RemoveLockScreen.class).setAction("ACTION_DISABLE_KEYGUARD"));
        VpnCore.logMessage(true, "user set swipe screen by pressing button");
    }
}
