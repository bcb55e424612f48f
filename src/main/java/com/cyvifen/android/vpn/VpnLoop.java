package com.cyvifen.android.vpn;

import android.app.Service;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * The VPN loop: one thread that keeps a VpnTunnel to the filter server, sends it the control
 * messages, and relays packets between the VPN interface and the tunnel. Without an interface
 * (no permission yet, protection off, or releases before Ice Cream Sandwich) only the control
 * channel runs. An interrupt wakes it from its idle sleep and makes it connect the tunnel again.
 */
public class VpnLoop implements Runnable {

    public static Thread loopThread = null;
    /** NsVpnService, or NsNetService before Ice Cream Sandwich. */
    public static Service service = null;

    /**
     * Set on Android 4.4.2 when the interface cannot be established although permission was given,
     * which only a reboot mends; AppStatus then blocks apps with reason "force_reboot".
     */
    public static boolean rebootMode = false;
    /** Wall-clock seconds when reboot mode was first entered since start. */
    public static long firstRebootTime = 0;
    public static int rebootCount = 0;
    /** Uptime seconds when reboot mode was last entered. */
    public static int rebootStartSec = 0;

    /** Set when the app rules changed; the loop connects the tunnel again and clears it. */
    public static volatile boolean restartNeeded = false;
    public static boolean useRegularRequest = false;

    /** Set by NsVpnService.refreshAppRules; the loop sends a recognition and clears it. */
    static volatile boolean recognitionNeeded = false;

    private static final String tag = "vpn";

    /** Seconds between pings. */
    private static final long pingInterval = 60;
    /** Seconds without any reply from the server before tests are sent. */
    private static final long silentLimit = 600;
    /** Seconds between tests while no reply comes. */
    private static final long testInterval = 10;
    /** Writes without any read before a test is sent. */
    private static final long unansweredWrites = 100;

    /**
     * Important messages also go to the server's logger as important, which LogSender sends past
     * its per-minute limit; exceptions and stacks go there within the limit.
     */
    public static void logMessage(boolean important, String message) {
        try {
            Log.i(tag, message);
            if (important)
                PrimaryServerClient.startLogSender(message, true);
        } catch (Throwable t) {
        }
    }

    public static void logDebug(String message) {
        try {
            Log.d(tag, message);
        } catch (Throwable t) {
        }
    }

    public static void logException(String message, Exception ex) {
        try {
            Log.w(tag, message, ex);
            PrimaryServerClient.sendLog(message + ": " + ex);
        } catch (Throwable t) {
        }
    }

    public static void logWithStack(String message) {
        try {
            String stack = Log.getStackTraceString(new Throwable(message));
            Log.w(tag, stack);
            PrimaryServerClient.sendLog(stack);
        } catch (Throwable t) {
        }
    }

    /** Starts the loop thread unless it is running. */
    static synchronized void startLoop() {
        if (loopThread == null || !loopThread.isAlive()) {
            loopThread = new Thread(new VpnLoop(), "vpn loop");
            loopThread.start();
            logDebug("vpn loop thread started");
        }
    }

    /** Called when the interface cannot be established on Android 4.4.2. */
    static void enterRebootMode() {
        if (!rebootMode) {
            rebootMode = true;
            rebootCount++;
            rebootStartSec = (int) (SystemClock.elapsedRealtime() / 1000);
            if (firstRebootTime == 0)
                firstRebootTime = System.currentTimeMillis() / 1000;
            logMessage(true, "442: cannot establish the vpn interface, reboot needed");
        }
    }

    /** The active network as "type-subtype-extra" without spaces, or "-" when there is none. */
    private static String networkId() {
        try {
            return NetUtils.describeNetwork(NetUtils.activeNetworkInfo()).replace(' ', '_');
        } catch (Exception ex) {
            return "-";
        }
    }

    @Override
    public void run() {
        logMessage(true, "vpn loop started");
        VpnTunnel.resetUsage();
        ByteBuffer packet = ByteBuffer.allocate(32767);
        ParcelFileDescriptor currentInterface = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        String lastNetwork = null;
        long lastReconnect = 0;

        while (true) {
            try {
                VpnCore.nowSeconds = SystemClock.elapsedRealtime() / 1000;
                long now = VpnCore.nowSeconds;

                if (VpnCore.tunnel == null) {
                    VpnCore.tunnel = VpnCore.openTunnel();
                    lastReconnect = now;
                    VpnCore.tunnel.sendConn();
                }
                VpnTunnel tunnel = VpnCore.tunnel;

                // A new interface: its streams are opened, and the tunnel's socket is kept out of it.
                ParcelFileDescriptor vpnInterface = CyviFenApplication.isIceCreamSandwich ? NsVpnService.vpnInterface : null;
                if (vpnInterface != currentInterface) {
                    currentInterface = vpnInterface;
                    in = (vpnInterface == null) ? null : new FileInputStream(vpnInterface.getFileDescriptor());
                    out = (vpnInterface == null) ? null : new FileOutputStream(vpnInterface.getFileDescriptor());
                    if (vpnInterface != null) {
                        try {
                            ((NsVpnService) VpnCore.service).protect(tunnel.getSocket());
                        } catch (Throwable t) {
                        }
                    }
                    logDebug("vpn interface " + (vpnInterface == null ? "closed" : "open"));
                }

                boolean idle = true;

                // From the filter server: control replies start with byte 1, the rest are packets.
                packet.clear();
                int length = tunnel.readPacket(packet);
                if (length > 0) {
                    idle = false;
                    if (packet.get(0) == 1)
                        VpnCore.handleControl(tunnel, new String(packet.array(), 1, length - 1).trim());
                    else if (out != null)
                        out.write(packet.array(), 0, length);
                }

                // From the device: passed on while the server has not stopped the tunnel.
                if (in != null) {
                    packet.clear();
                    length = in.read(packet.array());
                    if (length > 0) {
                        idle = false;
                        if (tunnel.getStatus() > 0) {
                            packet.limit(length);
                            tunnel.writePacket(packet);
                        }
                    }
                }

                boolean reconnect = false;
                if (restartNeeded) {
                    restartNeeded = false;
                    logMessage(true, "restarting vpn connection for new app rules");
                    reconnect = true;
                }
                // isStopped is true once the stop period after a 'stop' has passed.
                if (tunnel.getStatus() == 0 && tunnel.isStopped()) {
                    tunnel.resetStatus();
                    reconnect = true;
                }
                if (!tunnel.isConnected() && now - lastReconnect >= 5)
                    reconnect = true;
                // Silent beyond the tests' time: the connection is made again.
                if (now - tunnel.lastActivity >= silentLimit + 6 * testInterval && tunnel.getSuccessPercent() == 0) {
                    logMessage(true, "no reply from VPN " + tunnel.host + ", connecting again");
                    reconnect = true;
                }
                if (reconnect) {
                    lastReconnect = now;
                    tunnel.reconnect();
                    tunnel.lastActivity = now - silentLimit + 120;
                    tunnel.sendConn();
                } else if (recognitionNeeded) {
                    recognitionNeeded = false;
                    tunnel.sendRecognition();
                }

                String network = networkId();
                if (lastNetwork != null && !network.equals(lastNetwork))
                    VpnCore.switched = true;
                lastNetwork = network;
                if (now - tunnel.getPingTime() >= pingInterval)
                    tunnel.sendPing(network);

                if ((now - tunnel.lastActivity >= silentLimit || tunnel.writeCount >= unansweredWrites)
                        && now - tunnel.getTestTime() >= testInterval)
                    tunnel.sendTest(false);

                if (idle)
                    Thread.sleep(100);
            } catch (InterruptedException e) {
                // Woken by a network or primary address change, or by a granted permission: the
                // next turn opens a new tunnel, which looks the filter server up again.
                logDebug("vpn loop interrupted");
                try {
                    if (VpnCore.tunnel != null) {
                        VpnCore.tunnel.closeChannel();
                        VpnCore.tunnel = null;
                    }
                    if (CyviFenApplication.isIceCreamSandwich && NsVpnService.vpnInterface == null && ProfileSettings.activeProtection)
                        NsVpnService.refreshVpn();
                } catch (Exception ex) {
                    logException("vpn loop after interrupt", ex);
                }
            } catch (Exception e) {
                logException("vpn loop", e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
