package com.cyvifen.android.vpn;

import java.util.Objects;

/**
 * Started by SetAdmin.MyAdmin.notifyPassword: makes the removal password (a random one when the
 * current one was already used, else the one derived from the device id), tells it to the primary
 * server (command notify_password) and, once the server has it, makes it the profile password.
 */
final class PasswordResetThread extends Thread {
    PasswordResetThread(String name) {
        super(name);
    }

    @Override
    public synchronized void run() {
        try {
            String password = SetAdmin.MyAdmin.generateDevicePassword(ProfileSettings.removalPasswordWasUsed);
            // requireNonNull throws if settingsStore is null, and that failure is logged below.
            NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "notify_password");
            PrimaryServerClient.addParam("password", password, request.requestFields);
            PrimaryServerClient.addParam("random", ProfileSettings.removalPasswordIsRandom ? "1" : "0", request.requestFields);
            PrimaryServerClient.sendRequestWithRetries(request);
            // The password is kept only after the server has it, so the parent can always tell it.
            if (request.ready && PrimaryServerClient.findParam("data", request.publicFields).equals("1")) {
                ProfileSettings.setPassword(password);
                VpnLoop.logMessage(true, "pass: notified primary of new password");
            } else
                VpnLoop.logMessage(true, "pass: could not notify primary of new password");
        } catch (Exception ex) {
            VpnLoop.logException("pass: notifying password", ex);
        }
    }
}
