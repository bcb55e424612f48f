package com.cyvifen.android.http;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.DeviceInfo;
import com.cyvifen.android.vpn.VpnLoop;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GETs, so callers run it off the UI thread. Failures are logged and give null
 * (false for isReachable).
 */
public class HttpFetcher {

    /**
     * Sends the command to the primary server's cmd.php with this device's hardware_id and
     * returns the reply body as bytes, the first that arrives within the given tries.
     */
    public byte[] fetch(RequestParams params) {
        for (int i = 0; i < params.tries; i++) {
            try {
                ByteArrayOutputStream reply = download(new URL(CyviFenApplication.serverScheme + "://" + CyviFenApplication.serverHost
                        + "/api/cmd.php?command=" + params.command + "&hardware_id=" + DeviceInfo.deviceId + params.query));
                if (reply != null)
                    return reply.toByteArray();
            } catch (Exception ex) {
                VpnLoop.logException("fetching " + params.command, ex);
            }
        }
        return null;
    }

    /**
     * The reply body as UTF-8 text.
     */
    public String fetch(URL url) {
        try {
            ByteArrayOutputStream reply = download(url);
            return reply == null ? null : reply.toString("UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    public ByteArrayOutputStream download(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out;
        } catch (Exception ex) {
            VpnLoop.logException("downloading " + url, ex);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * True when the address answers with any HTTP status, which for an https address means the
     * TLS handshake succeeded.
     */
    public boolean isReachable(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            return connection.getResponseCode() > 0;
        } catch (Exception ex) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
