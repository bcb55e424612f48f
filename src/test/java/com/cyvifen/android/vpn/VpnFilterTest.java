package com.cyvifen.android.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.FilterStandIn;

/** The VPN service started by the application runs the loop against the filter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VpnFilterTest {

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    static void pointTo(FilterStandIn filter) {
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor
                .putString("FilterServerHost", "127.0.0.1").putInt("FilterServerPort", filter.port()));
    }

    /** Starts NsVpnService as the application asked for it and waits until the loop is recognised. */
    static void startVpn(FilterStandIn filter) throws Exception {
        pointTo(filter);
        Intent vpn = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (next.getComponent().getClassName().equals(NsVpnService.class.getName()))
                vpn = next;
        assertNotNull("the application starts the VPN service", vpn);
        boolean running = VpnLoop.loopThread != null && VpnLoop.loopThread.isAlive();
        Robolectric.buildService(NsVpnService.class, vpn).create().startCommand(0, 1);
        if (running) // the loop of an earlier test in this JVM picks up the new setting
            VpnLoop.loopThread.interrupt();
        assertTrue(waitFor(() -> !filter.received("recg").isEmpty()));
    }

    private static void advanceMinute() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
    }

    @Test
    public void loopFollowsFilterServerAndRelaysPackets() throws Exception {
        FilterStandIn filter = FilterStandIn.start(0);
        try {
            filter.setMtu(1280);
            ShadowVpnService.setPrepareResult(null); // permission given earlier
            startVpn(filter);
            String id = DeviceInfo.deviceId;
            assertTrue(filter.received("conn").get(0).startsWith("conn " + id + " " + DeviceInfo.versionName));
            // addr answers conn: the tunnel takes the address and MTU and is recognised with them
            String ip = filter.addressOf(id);
            assertEquals("recg " + ip + " " + id, filter.received("recg").get(0));
            assertEquals(ip, CyviFenApplication.prefs.getString("MyIpInVpnSubnet", ""));
            assertTrue(waitFor(() -> VpnCore.tunnel != null && VpnCore.tunnel.getStatus() == 1));
            assertEquals(1280, VpnCore.tunnel.getMtu());

            // a minute later the ping brings the status the server now has
            filter.setStatus(id, 3);
            advanceMinute();
            assertTrue(waitFor(() -> !filter.received("ping").isEmpty() && VpnCore.tunnel.getStatus() == 3));

            // packets from the interface go through the tunnel and the answers come back into it
            assertTrue(waitFor(() -> NsVpnService.tunnelThread == null));
            File tun = File.createTempFile("tun", null);
            NsVpnService.vpnInterface = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
            byte[] packet = {0x45, 0, 0, 20, 7};
            Files.write(tun.toPath(), packet);
            assertTrue(waitFor(() -> filter.packets().size() == 1 && tun.length() == 2 * packet.length));
            assertArrayEquals(packet, filter.packets().get(0));

            // stop: the tunnel stops passing packets until the stop period is over, then connects again
            filter.stopDevice(id);
            advanceMinute();
            assertTrue(waitFor(() -> VpnCore.tunnel.getStatus() == 0));
            Files.write(tun.toPath(), packet, java.nio.file.StandardOpenOption.APPEND);
            Thread.sleep(500);
            assertEquals(1, filter.packets().size());
            NsVpnService.closeInterface(); // protect(DatagramSocket) of a new tunnel fails under Robolectric
            advanceMinute();
            assertTrue(waitFor(() -> filter.received("conn").size() >= 2 && VpnCore.tunnel.getStatus() == 3));

            // ten minutes without a word from the server: the loop tests the tunnel
            // (a turn that raced the clock may have reconnected first, so the silence is let run again)
            for (int i = 0; i < 3 && filter.received("test").isEmpty(); i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(601));
                waitFor(() -> !filter.received("test").isEmpty());
            }
            assertFalse(filter.received("test").isEmpty());
        } finally {
            NsVpnService.closeInterface();
            filter.stop();
        }
    }

    @Test
    public void permissionFromPopUpWakesLoop() throws Exception {
        SettingsLoader.installationFinished = true;
        FilterStandIn first = FilterStandIn.start(0), second = FilterStandIn.start(0);
        try {
            startVpn(first);
            // no permission yet: the service asks for it through PopUpFromService
            Intent popUp = null;
            for (int i = 0; i < 50 && popUp == null; i++, Thread.sleep(100))
                popUp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PopUpFromService.class.getName(), popUp.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(PopUpFromService.class, popUp).create().get();
            ShadowActivity shadow = shadowOf(activity);
            Intent ask = shadow.getNextStartedActivityForResult().intent;
            assertSame(NsVpnService.permissionIntent, ask);

            shadow.receiveResult(ask, Activity.RESULT_CANCELED, null);
            assertSame("refused: asked again", ask, shadow.getNextStartedActivityForResult().intent);
            assertFalse(activity.isFinishing());

            // granted: the loop is woken and connects to the filter server as now set
            pointTo(second);
            ShadowVpnService.setPrepareResult(null);
            shadow.receiveResult(ask, Activity.RESULT_OK, null);
            assertTrue(activity.isFinishing());
            assertTrue(NsVpnService.permissionGranted);
            assertTrue(waitFor(() -> !second.received("recg").isEmpty()));
        } finally {
            first.stop();
            second.stop();
        }
    }
}
