package com.cyvifen.android.vpn;

import java.util.Objects;

/**
 * Started by SetAdmin.MyAdmin.lockWithPassword after the device was locked: reports the lock, with
 * the cause and password kept in SetAdmin.MyAdmin.passwordStore, to the primary server
 * (command device_locked), so the parent learns why the device was locked and how to open it.
 */
final class DeviceLockThread extends Thread {
    DeviceLockThread() {
        super("device lock");
    }

    @Override
    public synchronized void run() {
        try {
            // requireNonNull throws if settingsStore is null, and that failure is logged below.
            NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "device_locked");
            PrimaryServerClient.addParam("cause", SetAdmin.MyAdmin.passwordStore.cause, request.requestFields);
            PrimaryServerClient.addParam("password", SetAdmin.MyAdmin.passwordStore.password, request.requestFields);
            PrimaryServerClient.sendRequestWithRetries(request);
            if (request.ready)
                VpnLoop.logMessage(true, "pass: reported device lock to primary");
            else
                VpnLoop.logMessage(true, "pass: could not report device lock to primary");
        } catch (Exception ex) {
            VpnLoop.logException("pass: reporting device lock", ex);
        }
    }
}
