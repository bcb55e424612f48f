package com.cyvifen.android.vpn;

import static com.cyvifen.android.vpn.VpnFilterTest.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.FilterStandIn;

/** Its own class (a fresh JVM): the loop's state must not carry over from the other VPN tests. */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectivityTest {
    @Test
    public void connectivityChangeWakesWaitingLoop() throws Exception {
        FilterStandIn first = FilterStandIn.start(0), second = FilterStandIn.start(0);
        try {
            startVpn(first);
            pointTo(second);
            // a waiting loop is woken by the change and connects to the filter server as now set
            for (int i = 0; i < 5 && second.received("conn").isEmpty(); i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                waitFor(() -> !second.received("conn").isEmpty());
            }
            assertFalse(second.received("conn").isEmpty());
        } finally {
            first.stop();
            second.stop();
        }
    }
}
