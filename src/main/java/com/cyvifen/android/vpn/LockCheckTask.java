package com.cyvifen.android.vpn;

import java.util.Objects;

/**
 * Runs ("check release") when a wrong password is typed while the device is locked by the app: asks
 * the primary server whether the parent released the lock (command check_lock_release). When the
 * reply holds release=1 the password goes back to the default one (SetAdmin.resetPassword). The
 * check time is stamped either way.
 */
final class LockCheckTask implements Runnable {

    @Override
    public synchronized void run() {
        try {
            // requireNonNull throws if settingsStore is null, and that failure is logged below.
            NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "check_lock_release");
            PrimaryServerClient.addParam("cause", SetAdmin.MyAdmin.passwordStore.cause, request.requestFields);
            PrimaryServerClient.sendRequestWithRetries(request);
            ProfileSettings.markRemoteLockChecked();
            if (request.ready) {
                if (PrimaryServerClient.findParam("release", request.publicFields).equals("1")) {
                    VpnLoop.logMessage(true, "pass: lock released by primary");
                    SetAdmin.resetPassword();
                } else
                    VpnLoop.logMessage(true, "pass: lock not released by primary");
            } else
                VpnLoop.logMessage(true, "pass: could not check lock release with primary");
        } catch (Exception ex) {
            VpnLoop.logException("pass: checking lock release", ex);
        }
    }
}
