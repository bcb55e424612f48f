package com.cyvifen.android.vpn;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.cyvifen.android.apps.TimeSync;

/**
 * The center service: its thread sleeps until nextWakeTime, then reports the device parameters
 * (the time zone) to the primary server again; each turn it hands the last known location on and,
 * once nextTimeZoneCheck (stored as "NextCheckReliableTz") has passed, looks
 * the time zone up (TimeSync.syncTime). interruptCenter wakes it early.
 */
public class NsVpnCenter extends Service {

    public static Thread centerThread = null;
    /** elapsedRealtime of the next device parameters report; Long.MAX_VALUE when none is due. */
    public static volatile long nextWakeTime = Long.MAX_VALUE;
    public static long nextTimeZoneCheck = 0;
    public static long lastReliableTimeCheck = 0;
    public static long lastKeyguardCheck = 0;
    public static long lastAdminNotice = 0;
    public static boolean firstRun = true;

    /**
     * The longest sleep, in milliseconds: DeviceParamsThread sets nextWakeTime without waking the
     * thread.
     */
    private static final long maxSleep = 60000;

    public static void interruptCenter() {
        try {
            centerThread.interrupt();
        } catch (Exception ex) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            synchronized (NsVpnCenter.class) {
                if (centerThread == null || !centerThread.isAlive()) {
                    centerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runCenter();
                        }
                    }, "center");
                    centerThread.start();
                }
            }
            VpnLoop.logDebug("center service started");
        } catch (Exception ex) {
            VpnLoop.logException("starting center service", ex);
        }
        return START_STICKY;
    }

    /** Hands the last known location to UpdateLocations, which stores it (LocationTracker). */
    private static void updateLocation() {
        try {
            Location location = ((LocationManager) CyviFenApplication.instance.getSystemService(LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
                CyviFenApplication.instance.startService(new Intent(CyviFenApplication.instance, UpdateLocations.class)
                        .putExtra("com.google.android.location.LOCATION", location));
        } catch (Exception e) {
            VpnLoop.logException("center: location", e);
        }
    }

    /** When the time zone check is due: a day after a success, an hour after a failure. */
    private static void checkTimeZone() {
        long now = TimeSync.getNow();
        if (now < nextTimeZoneCheck)
            return;
        boolean synced = TimeSync.syncTime();
        VpnLoop.logDebug("center: time zone " + TimeSync.timeZoneId + (synced ? " from location" : ""));
        nextTimeZoneCheck = now + (synced ? 24 * 3600000L : 3600000L);
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putLong("NextCheckReliableTz", nextTimeZoneCheck));
    }

    private static void runCenter() {
        while (true) {
            try {
                long now = SystemClock.elapsedRealtime();
                if (now >= nextWakeTime) {
                    VpnLoop.logDebug("center: reporting device params");
                    PrimaryServerClient.scheduleDeviceParamsUpdate(TimeSync.timeZoneId);
                    now = SystemClock.elapsedRealtime();
                }
                updateLocation();
                checkTimeZone();
                Thread.sleep(Math.max(0, Math.min(nextWakeTime - now, maxSleep)));
            } catch (InterruptedException e) {
                VpnLoop.logDebug("center interrupted");
            } catch (Exception e) {
                VpnLoop.logException("center", e);
                try {
                    Thread.sleep(maxSleep);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
