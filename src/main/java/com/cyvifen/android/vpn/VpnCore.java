package com.cyvifen.android.vpn;

import android.app.Service;

/**
 * State shared by the VPN loop and its tunnel: the loop's clock, the network switch flag that the
 * next ping reports, the running service, and the tunnel to the filter server with the handling of
 * its control replies.
 *
 * The filter server is read from the preferences "FilterServerHost" (default: the host part of
 * CyviFenApplication.serverHost) and "FilterServerPort" (default 8078).
 */
public class VpnCore {

    /** Uptime in seconds, set by the loop on every turn; VpnTunnel's activity times use it. */
    public static volatile long nowSeconds = 0;
    /** The network changed since the last ping; sendPing reports and clears it. */
    public static volatile boolean switched = false;
    /** NsVpnService, or NsNetService before Ice Cream Sandwich. */
    public static Service service = null;

    /** The loop's tunnel; null until the loop opens it, and again after an interrupt. */
    static volatile VpnTunnel tunnel = null;

    private static final int defaultFilterPort = 8078;

    public static void logMessage(boolean important, String message) {
        VpnLoop.logMessage(important, message);
    }

    public static void logDebug(String message) {
        VpnLoop.logDebug(message);
    }

    public static void logException(String message, Exception ex) {
        VpnLoop.logException(message, ex);
    }

    public static void logWithStack(String message) {
        VpnLoop.logWithStack(message);
    }

    /** serverHost without its ":port". */
    static String serverHostName() {
        String host = CyviFenApplication.serverHost;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon)
            host = host.substring(0, colon);
        return host;
    }

    static VpnTunnel openTunnel() {
        String host = CyviFenApplication.prefs.getString("FilterServerHost", serverHostName());
        int port = CyviFenApplication.prefs.getInt("FilterServerPort", defaultFilterPort);
        return new VpnTunnel(host, port);
    }

    /**
     * A control reply from the filter server, without its leading byte 1:
     * "addr <ip> <mtu>" answers conn with the device's address in the VPN subnet, and is followed by
     * a recognition; "stat <n>" sets the tunnel's status; "stop" stops the tunnel for a while; "test"
     * answers a test.
     */
    static void handleControl(VpnTunnel tunnel, String reply) {
        String[] words = reply.split(" ");
        try {
            if (words[0].equals("addr") && words.length >= 3) {
                int mtu = Integer.parseInt(words[2]);
                boolean changed = !words[1].equals(tunnel.getVpnIp()) || mtu != tunnel.getMtu();
                tunnel.setVpnIp(words[1]);
                tunnel.setMtu(mtu);
                tunnel.sendRecognition();
                // The interface carries the address and MTU, so it is built again with the new ones.
                if (changed && CyviFenApplication.isIceCreamSandwich && NsVpnService.vpnInterface != null)
                    NsVpnService.refreshVpn();
            } else if (words[0].equals("stat") && words.length >= 2) {
                tunnel.setStatus(words[1]);
            } else if (words[0].equals("stop")) {
                tunnel.onConnectionLost(false);
            } else if (words[0].equals("test")) {
                tunnel.clearTestPending();
            } else {
                logDebug("unknown reply from VPN " + tunnel.host + ": " + reply);
            }
        } catch (Exception ex) {
            logException("bad reply from VPN " + tunnel.host + ": " + reply, ex);
        }
    }
}
