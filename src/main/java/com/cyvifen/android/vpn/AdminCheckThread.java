package com.cyvifen.android.vpn;

import java.util.Objects;

final class AdminCheckThread extends Thread {
    @Override
    public synchronized void run() {
        try {
            // requireNonNull throws if settingsStore is null, and that failure is swallowed below.
            NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "doc");
            PrimaryServerClient.sendRequestWithRetries(request);
            if (request.ready) {
                String data = PrimaryServerClient.findParam("data", request.publicFields);
                // Only an exact "1" in data clears device owner.
                if ((data.length()!=0) && data.equals("1")) {
                    SetAdmin.MyAdmin.clearDeviceOwner();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
