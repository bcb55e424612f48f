package com.cyvifen.android.vpn;

import static org.junit.Assert.*;

import com.cyvifen.android.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.BackendStandIn;

/** Commands go to <scheme>://<host>/api/cmd.php?command=<type> and k=v&k=v replies come back. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private BackendStandIn server;

    @After
    public void stop() {
        server.stop();
    }

    private static NetRequest post(String type, String... args) {
        return new NetRequest(CyviFenApplication.settingsStore, type, args);
    }

    private static String fields(NetRequest r) {
        StringBuilder s = new StringBuilder();
        for (String[] pair : r.publicFields)
            s.append(Arrays.toString(pair));
        return s.toString();
    }

    @Test
    public void getAndPostRepliesFillPublicFields() throws Exception {
        server = TestBackend.start("doc=a=1&b&c=2=3&d=", "update_device_params=ok=1");
        NetRequest get = new NetRequest(CyviFenApplication.settingsStore, "doc");
        PrimaryServerClient.sendRequestWithRetries(get);
        assertTrue(get.ready);
        assertEquals(DeviceInfo.deviceId, TestBackend.lastRequest("doc").get("hardware_id"));
        // a piece without '=' has an empty value; one with two is dropped
        assertEquals("[a, 1][b, ][d, ]", fields(get));

        // arguments go as POST fields, joined by ';', and arrive whole
        NetRequest post = post("update_device_params", "x y", "a&b=c");
        PrimaryServerClient.sendRequestWithRetries(post);
        assertTrue(post.ready);
        Map<String, String> sent = TestBackend.lastRequest("update_device_params");
        assertEquals("x y;a&b=c", sent.get("data"));
        assertEquals(DeviceInfo.deviceId, sent.get("hardware_id"));
        assertEquals("1", PrimaryServerClient.findParam("ok", post.publicFields));
    }

    @Test
    public void replyGoesOnceToTheRequestWithTheSameFields() throws Exception {
        server = TestBackend.start("confirm=ok=1");
        URL url = new URL(CyviFenApplication.serverScheme + "://" + CyviFenApplication.serverHost + "/api/cmd.php?command=confirm");
        HashMap<String, String> sent = new HashMap<>();
        sent.put("hardware_id", DeviceInfo.deviceId);
        sent.put("data", "a");
        PrimaryServerClient.scheduleConnect(url, 1, true, sent);
        for (int i = 0; i < 50 && !PrimaryServerClient.cachedRequests.get(1).done; i++)
            Thread.sleep(100);
        assertEquals("a", TestBackend.lastRequest("confirm").get("data"));

        assertFalse(PrimaryServerClient.sendRequest(post("confirm", "b"), true));
        NetRequest same = post("confirm", "a");
        assertTrue(PrimaryServerClient.sendRequest(same, true));
        assertEquals("1", PrimaryServerClient.findParam("ok", same.publicFields));
        assertFalse(PrimaryServerClient.sendRequest(post("confirm", "a"), true));
    }

    @Test
    public void retriesGiveUpAfterTenSecondsWithoutReply() throws Exception {
        server = TestBackend.start("");
        long start = System.currentTimeMillis();
        NetRequest r = new NetRequest(CyviFenApplication.settingsStore, "device_locked");
        PrimaryServerClient.sendRequestWithRetries(r);
        assertFalse(r.ready);
        assertTrue(r.publicFields.isEmpty());
        assertTrue(System.currentTimeMillis() - start >= 10000);
        int asked = 0;
        synchronized (BackendStandIn.requests) {
            for (Map<String, String> q : BackendStandIn.requests)
                if ("device_locked".equals(q.get("command")))
                    asked++;
        }
        assertTrue("asked again while no reply came: " + asked, asked >= 3);
    }
}
