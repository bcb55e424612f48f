package com.cyvifen.android.vpn;

import android.os.SystemClock;

import java.util.Objects;

/**
 * Unless the server answers data=1, the next report is set 10 minutes ahead and persisted. On
 * success nextWakeTime keeps the Long.MAX_VALUE set when the thread was scheduled.
 */
final class DeviceParamsThread extends Thread {
    final String timeZoneId;

    DeviceParamsThread(String timeZoneId) {
        super();
        this.timeZoneId = timeZoneId;
    }

    @Override
    public synchronized void run() {
        NetRequest req = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "update_device_params", new String[] { timeZoneId });
        PrimaryServerClient.sendRequestWithRetries(req);
        if (!req.ready || !PrimaryServerClient.findParam("data", req.publicFields).equals("1")) {
            NsVpnCenter.nextWakeTime = SystemClock.elapsedRealtime() + 600000; // in 10 minutes
            ProfileSettings.saveLong("NextReportDeviceParams", NsVpnCenter.nextWakeTime);
        }
    }
}
