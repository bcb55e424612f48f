package com.cyvifen.android.vpn;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

/**
 * The VPN service. It runs the VPN loop and builds the VPN interface on tunnelThread, which waits
 * for the user's permission first (PopUpFromService asks for it once installation is finished;
 * before that the install wizard does). The interface takes its address from the
 * "MyIpInVpnSubnet" preference that VpnTunnel keeps, and is closed while protection is off.
 */
public class NsVpnService extends VpnService {

    public static volatile ParcelFileDescriptor vpnInterface = null;
    /** From VpnService.prepare: the system's permission screen, or null when permission is given. */
    public static Intent permissionIntent = null;
    public static boolean permissionGranted = false;
    /** The thread that builds the interface; null again once the interface is built or closed. */
    public static Thread tunnelThread = null;

    private static volatile boolean refreshPending = false;
    private static long lastPermissionRequest = 0;

    /** Seconds between checks for the permission. */
    private static final long permissionCheckInterval = 10;
    /** Milliseconds before the user is asked for the permission again. */
    private static final long permissionRequestInterval = 600000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            VpnLoop.service = this;
            VpnCore.service = this;
            VpnLoop.logDebug("vpn service started");
            if (vpnInterface == null)
                refreshVpn();
            VpnLoop.startLoop();
        } catch (Exception ex) {
            VpnLoop.logException("starting vpn service", ex);
        }
        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        try {
            VpnLoop.logMessage(true, "vpn permission revoked");
            permissionGranted = false;
            closeInterface();
        } catch (Exception ex) {
        }
        super.onRevoke();
    }

    /** Builds the interface again, on tunnelThread; a waiting tunnelThread checks again at once. */
    public static synchronized void refreshVpn() {
        refreshPending = true;
        if (tunnelThread == null || !tunnelThread.isAlive()) {
            tunnelThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (NsVpnService.class) {
                            if (!refreshPending) {
                                // ended under the lock, so a later refreshVpn starts a new thread
                                tunnelThread = null;
                                return;
                            }
                            refreshPending = false;
                        }
                        establishInterface();
                    }
                }
            }, "vpn interface");
            tunnelThread.start();
        } else {
            tunnelThread.interrupt();
        }
    }

    /** Protection was turned on or off: the interface is built, or closed. */
    public static void refreshProtection() {
        refreshVpn();
    }

    /** The app rules changed: the loop sends the filter server a recognition so it reloads them. */
    public static void refreshAppRules() {
        VpnLoop.recognitionNeeded = true;
    }

    static void closeInterface() {
        ParcelFileDescriptor old = vpnInterface;
        vpnInterface = null;
        if (old != null) {
            try {
                old.close();
            } catch (Exception ex) {
            }
        }
    }

    /** Runs on tunnelThread. */
    private static void establishInterface() {
        try {
            NsVpnService service = (NsVpnService) VpnCore.service;
            while (true) {
                if (!ProfileSettings.activeProtection) {
                    closeInterface();
                    VpnLoop.logMessage(true, "protection is off, vpn interface closed");
                    return;
                }
                permissionIntent = VpnService.prepare(service);
                permissionGranted = (permissionIntent == null);
                if (permissionGranted)
                    break;
                if (SettingsLoader.installationFinished
                        && (lastPermissionRequest == 0 || SystemClock.elapsedRealtime() > lastPermissionRequest + permissionRequestInterval)) {
                    lastPermissionRequest = SystemClock.elapsedRealtime();
                    VpnLoop.logMessage(true, "asking user for permission to use VPN");
                    service.startActivity(new Intent(service, PopUpFromService.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                try {
                    Thread.sleep(permissionCheckInterval * 1000);
                } catch (InterruptedException e) {
                    // PopUpFromService or a refresh: check again
                }
            }

            String ip = CyviFenApplication.prefs.getString("MyIpInVpnSubnet", "");
            if (ip.length() == 0)
                ip = "10.0.0.6";
            VpnTunnel tunnel = VpnCore.tunnel;
            int mtu = (tunnel == null) ? 1400 : tunnel.getMtu();

            ParcelFileDescriptor newInterface = null;
            try {
                newInterface = service.new Builder()
                        .setSession(BrandConfig.appName(true))
                        .setMtu(mtu)
                        .addAddress(ip, 32)
                        .addRoute("0.0.0.0", 0)
                        .establish();
            } catch (Throwable t) {
                VpnLoop.logMessage(true, "establishing vpn interface: " + t);
            }

            ParcelFileDescriptor old = vpnInterface;
            vpnInterface = newInterface;
            if (old != null) {
                try {
                    old.close();
                } catch (Exception ex) {
                }
            }

            if (newInterface == null) {
                VpnLoop.logMessage(true, "cannot establish vpn interface");
                if (CyviFenApplication.isKitKat442)
                    VpnLoop.enterRebootMode();
            } else {
                VpnLoop.logMessage(true, "vpn interface established with " + ip + ", mtu " + mtu);
            }
        } catch (Exception ex) {
            VpnLoop.logException("vpn interface", ex);
        }
    }
}
