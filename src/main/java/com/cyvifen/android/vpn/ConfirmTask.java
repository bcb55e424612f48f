package com.cyvifen.android.vpn;

import java.util.Objects;

public class ConfirmTask implements Runnable {
    final CommandHandler owner;
    NetRequest request;
    int count;

    public ConfirmTask(CommandHandler owner, int count) {
        this.owner = owner;
        this.count = count;
        // Built at construction, so settingsStore must already be set; a null one throws here, not
        // in run.
        request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "confirm");
    }

    @Override
    public void run() {
        try {
            PrimaryServerClient.sendRequestWithRetries(request);
        } catch (Exception ignored) {
        }
    }

}
