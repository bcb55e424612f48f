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
    public boolean isPost;
    public long timestamp;
    HashMap<String, String> postParams;

    CachedRequest(PrimaryServerClient owner, int id, URL url, boolean isPost, HashMap postParams) {
        this.owner = owner;

        this.id = id;
        this.url = url;
        done = false;
        response = "";
        timestamp = System.currentTimeMillis();
        this.isPost = isPost;
        // Without POST fields this stays null, so only a lookup with null fields matches it.
        if (postParams != null)
            this.postParams = postParams;
    }
}
