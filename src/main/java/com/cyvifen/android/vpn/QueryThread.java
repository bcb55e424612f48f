package com.cyvifen.android.vpn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends the cached request with the given id: GET, or POST with its postParams as form fields.
 * On a reply it stores the body as response and then marks the request done; on failure it stays
 * not done, so the next attempt of sendRequestWithRetries queues it again.
 */
class QueryThread extends Thread {
    final PrimaryServerClient owner;
    final int id;

    QueryThread(PrimaryServerClient owner, int id) {
        super("primary query " + id);
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            CachedRequest request = PrimaryServerClient.cachedRequests.get(id);
            if (request == null)
                return;
            connection = (HttpURLConnection) request.url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (request.postParams != null) {
                String body = "";
                for (Map.Entry<String, String> field : request.postParams.entrySet())
                    body += (body.length() > 0 ? "&" : "") + NetUtils.urlEncode(field.getKey()) + "=" + NetUtils.urlEncode(field.getValue());
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                reply.write(buffer, 0, n);
            in.close();
            request.response = reply.toString("UTF-8");
            request.done = true;
        } catch (Exception ex) {
            VpnLoop.logDebug("primary query " + id + " failed: " + ex);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
