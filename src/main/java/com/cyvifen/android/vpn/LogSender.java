package com.cyvifen.android.vpn;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Sends each log line it is given (extra extraKey) as one UDP datagram, "hardware_id: line", to
 * the logger socket on the primary address (port 8077). At most limit lines go out per minute;
 * lines started as important ("Important" extra) always go. Nothing is sent while no logger socket
 * is open.
 */
public class LogSender extends IntentService {
    public static final String extraKey = "LogMessage";
    public static final int maxPerMinute = 20;
    // testers on the VPN flow may send more
    public static final int maxPerMinuteVpn = 200;
    public static int limit = maxPerMinute;

    private static long minuteStart = 0;
    private static int sentInMinute = 0;

    public LogSender() {
        super("LogSender");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String msg = intent.getStringExtra(extraKey);
            if (msg == null)
                return;
            long now = SystemClock.elapsedRealtime();
            if (now - minuteStart >= 60000) {
                minuteStart = now;
                sentInMinute = 0;
            }
            if (!intent.getBooleanExtra("Important", false) && sentInMinute >= limit)
                return;
            DatagramSocket socket = PrimaryServerClient.loggerSocket;
            InetSocketAddress address = PrimaryServerClient.primarySocketAddress;
            if (socket == null || address == null)
                return;
            byte[] data = (DeviceInfo.deviceId + ": " + msg).getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, address));
            sentInMinute++;
        } catch (Throwable t) {
        }
    }
}
