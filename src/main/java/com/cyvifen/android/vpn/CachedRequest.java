package com.cyvifen.android.vpn;

import java.net.URL;
import java.util.HashMap;

/**
 * One primary server request; done starts false and response empty, and timestamp drives the 20
 * second expiry in scheduleConnect.
 */
public class CachedRequest {
    final PrimaryServerClient owner;
    public URL url;
    public int id;
    public String response;
    public boolean done;
    public boolean cacheable;
    public long timestamp;
    HashMap<String, String> headers;

    CachedRequest(PrimaryServerClient owner, int id, URL url, boolean cacheable, HashMap headers) {
        this.owner = owner;
        this.headers = null;

        this.id = id;
        this.url = url;
        done = false;
        response = "";
        timestamp = System.currentTimeMillis();
        this.cacheable = cacheable;
        // Without headers this stays null, so only a lookup with null headers matches it.
        if (headers != null)
            this.headers = headers;
    }
}
