package com.cyvifen.android.vpn;

import android.net.Uri;
import android.os.SystemClock;

import java.net.InetAddress;

/**
 * Resolves serverHost on a background thread and saves the result as the primary address and in
 * preferences.
 */
final class PrimaryAddressResolver extends Thread {
    final Thread callerThread;

    PrimaryAddressResolver(String name, Thread callerThread) {
        super(name);
        this.callerThread = callerThread;
    }

    @Override
    public void run() {
        try {
            boolean addressChanged = false;
            InetAddress address = null;

            PrimaryServerClient.sendLog("trying to get primary address");

            // Up to 5 lookups, 500 ms apart. getByName throws on failure rather than returning
            // null, so a failed lookup ends the loop through the outer catch.
            for (int i = 0; i < 5; i++) {
                address = InetAddress.getByName(Uri.parse("//" + CyviFenApplication.serverHost).getHost());
                if (address != null) {
                    // A change counts only when an earlier address was known.
                    if (PrimaryServerClient.primaryAddress.length() > 0 && !PrimaryServerClient.primaryAddress.equals(address.getHostAddress()))
                        addressChanged = true;

                    PrimaryServerClient.lastPrimaryResolveTime = System.currentTimeMillis();
                    PrimaryServerClient.primaryAddress = address.getHostAddress();
                    VpnLoop.logDebug("got new prim address " + PrimaryServerClient.primaryAddress);
                    CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("LastPrimaryAddress", PrimaryServerClient.primaryAddress));
                    PrimaryServerClient.startLoggerSocketThread();

                    break;
                }
                SystemClock.sleep(500);
            }

            try {
                // On a changed address requested by the VPN loop thread, that thread is
                // interrupted; this is skipped when already running on it.
                if (addressChanged && callerThread == VpnLoop.loopThread && Thread.currentThread() != VpnLoop.loopThread) {
                    VpnLoop.loopThread.interrupt();
                    VpnLoop.logDebug("interrupting vpnservice thread");
                }
            } catch (Exception ex) {
            }

        } catch (Exception ex) {
            VpnLoop.logException("exception on getting prim address", ex);
        }
    }
}
