package com.cyvifen.android.vpn;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Rebuilds the UDP logger socket aimed at the primary address on port 8077; does nothing while no
 * address is known.
 */
final class LoggerSocketThread extends Thread {
    LoggerSocketThread(String name) {
        super(name);
    }

    @Override
    public synchronized void run() {
        try
        {
            if (PrimaryServerClient.primaryAddress.length() != 0) {
                PrimaryServerClient.primarySocketAddress = new InetSocketAddress(PrimaryServerClient.primaryAddress, 8077);
                PrimaryServerClient.closeLoggerSocket();
                PrimaryServerClient.loggerSocket = new DatagramSocket();
                // VpnService.protect keeps this socket's traffic outside the VPN tunnel.
                if (CyviFenApplication.isIceCreamSandwich && VpnLoop.service != null)
                    ((NsVpnService)VpnLoop.service).protect(PrimaryServerClient.loggerSocket);
            }
        }
        catch(Throwable t)
        {

            // Any failure leaves no logger socket open.
            PrimaryServerClient.closeLoggerSocket();
        }

    }
}
