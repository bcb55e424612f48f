package com.cyvifen.android.vpn;

/**
 * Started by SetAdmin.MyAdmin.disableAdmin: turns the uninstall protection off and gives up device
 * admin, the same way Remove.removeApplication does before uninstalling, and logs it to the primary
 * server.
 */
final class ProtectionSetThread extends Thread {
    ProtectionSetThread(String name) {
        super(name);
    }

    @Override
    public synchronized void run() {
        try {
            VpnLoop.logMessage(true, "pass: disabling protection and admin");
            PasswordProtection.setProtection(false, true);
            if (SetAdmin.MyAdmin.isAdminActive()) {
                SetAdmin.MyAdmin.devicePolicyManager.removeActiveAdmin(SetAdmin.MyAdmin.adminComponent);
            }
            PrimaryServerClient.sendLog("pass: protection and admin disabled");
        } catch (Exception ex) {
            VpnLoop.logException("pass: disabling admin", ex);
        }
    }
}
