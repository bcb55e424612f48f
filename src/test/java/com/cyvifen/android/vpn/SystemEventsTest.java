package com.cyvifen.android.vpn;

import static com.cyvifen.android.vpn.InstallWizardTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.ShutDownReceiver;
import com.cyvifen.android.apps.TimeSync;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    BackendStandIn server;

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    @Test
    public void applicationStartSetsStateAndStartsItsParts() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, CyviFenApplication.instance);
        assertEquals("localhost:8765", CyviFenApplication.serverHost);
        assertTrue(CyviFenApplication.filesPath.endsWith("/"));
        assertTrue(CyviFenApplication.isUserApp);
        assertNotNull(CyviFenApplication.settingsStore);
        assertNotNull(CyviFenApplication.deviceHelper);
        Set<String> started = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(NsVpnCenter.class.getName())
                && started.contains(AppsDetector.class.getName()) && started.contains(NsVpnService.class.getName()));
    }

    @Test
    public void timeCommandZoneChangeAndShutdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server's clock, an hour ahead, becomes the app's time.
        long serverSeconds = System.currentTimeMillis() / 1000 + 3600;
        server = TestBackend.start("time=timestamp=" + serverSeconds, "confirm=data=1");
        CyviFenApplication.deviceHelper.handleCommand("time", "5", 1);
        waitFor(TimeSync::isSynced);
        assertEquals(serverSeconds * 1000, TimeSync.getNow(), 5000);

        // A time zone change schedules a reliable time zone check an hour on, and keeps it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(TimeSync.getNow() + 3600000L, NsVpnCenter.lastBillingCheck, 5000);
        assertEquals(NsVpnCenter.lastBillingCheck, CyviFenApplication.prefs.getLong("NextCheckReliableTz", 0));

        // The shutdown broadcast marks the device as shutting down.
        assertFalse(ShutDownReceiver.shuttingDown);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(ShutDownReceiver.shuttingDown);
    }

    @Test
    public void bootIsReportedAndScreenOnRestartsTheServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        boolean bootReported = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            bootReported |= String.valueOf(i.getStringExtra(LogSender.extraKey)).contains("-BOOT");
        assertTrue(bootReported);

        // The watchdog: with the services' threads not running, screen on starts them again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Set<String> started = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(NsVpnCenter.class.getName())
                && started.contains(AppsDetector.class.getName()) && started.contains(NsVpnService.class.getName()));
        assertTrue(CyviFenApplication.prefs.getLong("CurrentTimeAlive", 0) > 0);
    }

    @Test
    public void centerHandsTheLocationToUpdateLocations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location location = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        location.setLatitude(32.5);
        location.setLongitude(34.75);
        location.setAccuracy(20);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(app).clearStartedServices();
        org.robolectric.Robolectric.buildService(NsVpnCenter.class).create().startCommand(0, 1);
        Intent[] update = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null && UpdateLocations.class.getName().equals(i.getComponent().getClassName()))
                update[0] = i;
            return update[0] != null;
        });
        org.robolectric.Robolectric.buildService(UpdateLocations.class, update[0]).create().get().onHandleIntent(update[0]);
        assertEquals("32.5,34.75", LocationTracker.locationText);
        assertEquals("32.5,34.75", CyviFenApplication.prefs.getString("StringCurrentLocation", ""));
    }
}
