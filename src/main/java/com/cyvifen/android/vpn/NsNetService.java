package com.cyvifen.android.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the VPN loop on releases before Ice Cream Sandwich, which have no VpnService: only the
 * control channel to the filter server runs there.
 */
public class NsNetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            VpnLoop.service = this;
            VpnCore.service = this;
            VpnLoop.logDebug("net service started");
            VpnLoop.startLoop();
        } catch (Exception ex) {
            VpnLoop.logException("starting net service", ex);
        }
        return START_STICKY;
    }
}
