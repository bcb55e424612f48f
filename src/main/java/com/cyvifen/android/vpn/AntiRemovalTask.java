package com.cyvifen.android.vpn;

import java.util.Objects;

public class AntiRemovalTask implements Runnable {
    final CommandHandler owner;

    public AntiRemovalTask(CommandHandler owner) {
        this.owner = owner;
    }


    @Override
    public synchronized void run() {
        try {
            // A null settingsStore throws here, and like any failure in this task it is swallowed.
            NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "anti_removal");
            PrimaryServerClient.sendRequestWithRetries(request);
            if (request.ready) {
                final String ar = PrimaryServerClient.findParam("anti_removal", request.publicFields);
                // An empty anti_removal value leaves protection untouched.
                if (ar.length() > 0) {
                    PasswordProtection.handleProtectionRequest(ar);
                }
            }
        } catch (Exception ignored) {

        }
    }
}
