package com.cyvifen.android.vpn;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Switches the device's network back on, so that a locked device can still reach the primary
 * server (for example to learn that its lock was released).
 */
public class NetworkToggles {

    /**
     * When the device has no connection and Wi-Fi is switched off, switches Wi-Fi on.
     */
    public static void restoreConnectivity() {
        try {
            if (NetUtils.isConnected())
                return;
            WifiManager wifiManager = (WifiManager) CyviFenApplication.instance.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                VpnLoop.logMessage(true, "no connection, turning wifi on");
                wifiManager.setWifiEnabled(true);
            }
        } catch (Exception ex) {
            VpnLoop.logException("on restoring connectivity", ex);
        }
    }
}
