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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    BackendStandIn server;

    /** The stand-in's port for the https time zone lookups (its site/<path>); 0: none may go out. */
    static volatile int httpsPort;

    @BeforeClass
    public static void redirectHttps() {
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (httpsPort == 0)
                    throw new IOException("no outside host in tests: " + u);
                return new URL("http", "localhost", httpsPort, u.getFile()).openConnection();
            }
        });
    }

    @After
    public void stop() {
        httpsPort = 0;
        if (server != null)
            server.stop();
    }

    @Test
    public void applicationStartSetsStateAndStartsItsParts() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, CyviFenApplication.instance);
        assertEquals("localhost:8765", CyviFenApplication.serverHost);
        assertTrue(CyviFenApplication.filesPath.endsWith("/"));
        assertTrue(CyviFenApplication.isSystemUser);
        assertNotNull(CyviFenApplication.settingsStore);
        assertNotNull(CyviFenApplication.commandHandler);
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
        CyviFenApplication.commandHandler.handleCommand("time", "5", 1);
        waitFor(TimeSync::isSynced);
        assertEquals(serverSeconds * 1000, TimeSync.getNow(), 5000);

        // A time zone change schedules a reliable time zone check an hour on, and keeps it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(TimeSync.getNow() + 3600000L, NsVpnCenter.nextTimeZoneCheck, 5000);
        assertEquals(NsVpnCenter.nextTimeZoneCheck, CyviFenApplication.prefs.getLong("NextCheckReliableTz", 0));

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
        NsVpnCenter.interruptCenter();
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

    @Test
    public void centerLooksUpTheTimeZoneOfTheLocationWhenDue() throws Exception {
        server = TestBackend.start();
        File reply = new File(TestBackend.dataDir, "site/maps/api/timezone/xml");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), "<TimeZoneResponse><status>OK</status><time_zone_id>Asia/Jerusalem</time_zone_id></TimeZoneResponse>".getBytes("UTF-8"));
        httpsPort = server.port();
        LocationTracker.locationText = "32.5,34.75";
        NsVpnCenter.nextTimeZoneCheck = 0;
        org.robolectric.Robolectric.buildService(NsVpnCenter.class).create().startCommand(0, 1);
        NsVpnCenter.interruptCenter();
        waitFor(() -> NsVpnCenter.nextTimeZoneCheck > TimeSync.getNow() + 3600000L);
        assertEquals("Asia/Jerusalem", TimeSync.timeZoneId);
        assertEquals("Asia/Jerusalem", CyviFenApplication.prefs.getString("TimeZoneId", ""));
        assertTrue(CyviFenApplication.prefs.getBoolean("GmtOffsetIsExternal", false));
        assertEquals(NsVpnCenter.nextTimeZoneCheck, CyviFenApplication.prefs.getLong("NextCheckReliableTz", 0));
    }

    @Test
    public void callReceiverCancelsOutgoingCallsOnlyWhenSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        String[] number = new String[1];
        android.content.BroadcastReceiver last = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                number[0] = getResultData();
            }
        };
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, last, null, 0, "5551234", null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("5551234", number[0]);

        com.cyvifen.android.phone.MyCallReceiver.enabled = true;
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, last, null, 0, "5551234", null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(number[0]);
    }
}
