package com.cyvifen.android.vpn;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Client for the primary server: resolves its address, builds command requests and matches them
 * against completed responses in cachedRequests, keyed by request id.
 */
public class PrimaryServerClient {

    public static String primaryAddress = "";
    public static HashMap<Integer, CachedRequest> cachedRequests = new HashMap<Integer, CachedRequest>();

    public static DatagramSocket loggerSocket = null;
    public static InetSocketAddress primarySocketAddress;
    public static long lastPrimaryResolveTime = 0;
    public static long primaryResolveAttempts = 0;
    PrimaryServerClient()
    {
        resolvePrimaryAddress(null);
    }

    static public void scheduleDeviceParamsUpdate( String timeZoneId) {
        NsVpnCenter.nextWakeTime = Long.MAX_VALUE;
        ProfileSettings.saveLong("NextReportDeviceParams", Long.MAX_VALUE);
        new DeviceParamsThread(timeZoneId).start();
    }

    /**
     * Returns the first completed request with the same URL and, when POST fields are given, equal
     * fields; null fields match any entry. The match is removed, so each response is handed out
     * once. Returns null when nothing matches or on error.
     */
    static public CachedRequest findCachedRequest(URL url, HashMap<String, String> postParams) {
        CachedRequest cachedRequest = null;
        try {
            for (CachedRequest element : cachedRequests.values()) {
                if (element.done && element.url.equals(url)) {
                    if (postParams == null || postParams.equals(element.postParams)) {
                        cachedRequest = element;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            return null;
        }
        if (cachedRequest != null) {
            try {
                cachedRequests.remove(cachedRequest.id);
            } catch (Exception ex1) {

            }
        }
        return cachedRequest;
    }

    static synchronized public void startLogSender(String msg, boolean isImportant) {
        try {
            CyviFenApplication.instance.startService(new Intent(CyviFenApplication.instance, LogSender.class).putExtra(LogSender.extraKey, msg).putExtra("Important", isImportant));
        } catch (Throwable t) {
            Log.e("log sender failed", t.toString());
        }
    }

    /**
     * Empty when the referrer has no such parameter or cannot be parsed.
     */
    static public String getReferrerParam(String name) {
        ArrayList<String[]> pairs = new ArrayList<String[]>();
        return parseQuery(SettingsLoader.referrer, pairs) ? findParam(name, pairs) : "";
    }

    /**
     * Clears arrayList, then splits "a=1&b&c=2=3" into [a,1] and [b,""]; pieces with more than one
     * '=' are dropped. Returns false when nothing was added or line is null.
     */
    static synchronized public boolean parseQuery(String line, ArrayList<String[]> arrayList) {
        try {
            arrayList.clear();
            String[] pairs = line.split("&");
            for (String pair : pairs) {
                String[] parts = pair.split("=");
                if (parts.length != 2) {
                    if (parts.length != 1)
                        continue;

                    parts = new String[] { parts[0], "" };
                }
                arrayList.add(parts);
            }

            return arrayList.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    static synchronized public void closeLoggerSocket() {
        try {
            if (loggerSocket != null) {
                // Disconnect failures are ignored so close still runs.
                try {
                    if (loggerSocket.isConnected())
                        loggerSocket.disconnect();
                } catch (Throwable ex) {
                }
                loggerSocket.close();
                loggerSocket = null;
            }
        } catch (Throwable ex) {
        }
    }

    static synchronized public void startLoggerSocketThread() {
        new LoggerSocketThread("setting logger socket").start();
    }

    /**
     * Drops entries older than 20 s, registers id unless already present, and starts a query
     * thread for it.
     */
    public static void scheduleConnect(URL url, int id, boolean isPost, HashMap<String, String> postParams) {
        try {
            long cutoff = System.currentTimeMillis() - 20000;
            // drop requests older than 20 seconds
            Iterator<Map.Entry<Integer, CachedRequest>> entries = cachedRequests.entrySet().iterator();
            while (entries.hasNext()) {
                if (entries.next().getValue().timestamp < cutoff)
                    entries.remove();
            }
            if (cachedRequests.containsKey(id) == false)
                cachedRequests.put(id, new CachedRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), id, url, isPost, postParams));

            new QueryThread(Objects.requireNonNull(CyviFenApplication.settingsStore),id).start();
        } catch (Exception ex) {
            Log.i("connect", ex.toString());
        }
    }

    /**
     * With wantPreliminaryRequest false, a new request is queued under a random id below
     * 1,000,000. In both cases it returns true only when a completed response for the same URL
     * parses into request.publicFields. POST fields go into a map; GET fields are URL-encoded into
     * the query string.
     */
    public static boolean sendRequest(NetRequest request, boolean wantPreliminaryRequest) {
        try {
            if (primaryAddress.length() == 0)
                resolvePrimaryAddress(null);
            String address = CyviFenApplication.serverScheme + "://" + CyviFenApplication.serverHost + "/api/cmd.php?command=" + request.type;
            String urlSuffix = "";
            boolean isPost = request.sendsData;
            HashMap<String, String> postParams = isPost ? new HashMap<String, String>() : null;
            for (String[] pair : request.requestFields) {
                if (isPost)
                    postParams.put(pair[0], pair[1]);
                else
                    urlSuffix += "&" + NetUtils.urlEncode(pair[0]) + "=" + NetUtils.urlEncode(pair[1]);
            }

            address += urlSuffix;
            URL url = new URL(address);
            if (!wantPreliminaryRequest) {
                scheduleConnect(url, new Random().nextInt(1000000), isPost, postParams);
            }

            CachedRequest cachedRequest = findCachedRequest(url, postParams);
            // An empty response counts as not ready.
            if (cachedRequest != null && cachedRequest.response.length() != 0 && parseQuery(cachedRequest.response, request.publicFields)) {
                request.ready = true;
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Polls about every 100 ms for up to 10 s. Attempts 0, 20, 40... queue a new request, roughly
     * every 2 s; the others only check the cache. If still not ready, the address is resolved
     * again.
     */
    public static void sendRequestWithRetries(NetRequest request) {
        request.ready = false;
        long startTime = System.currentTimeMillis();
        int count = 0;
        do {
            try {
                sendRequest(request, count % 20 != 0);
                count++;
                Thread.sleep(100);
            } catch (Throwable t) {
            }
        } while (!request.ready && System.currentTimeMillis() <= startTime + 10000);
        if (!request.ready)
            resolvePrimaryAddress(null);
    }

    /**
     * Falls back to the last stored address when none is known. Starts a resolver thread unless
     * offline or the last success was under 1 s ago; the logger socket thread starts either way.
     */
    static synchronized public void resolvePrimaryAddress(Thread callerThread) {
        try {
            boolean addressReset = false;
            if (primaryAddress.length() == 0) {
                addressReset = true;
                primaryAddress = CyviFenApplication.prefs.getString("LastPrimaryAddress", "");
            }
            startLoggerSocketThread();
            VpnLoop.logDebug("getting primary address");
            if (!NetUtils.isConnected() || (lastPrimaryResolveTime + 1000) > System.currentTimeMillis()) {
                VpnLoop.logDebug("not trying tp get primary address");
                return;
            }
            new PrimaryAddressResolver("getting primary address", callerThread).start();
            // The counter wraps to 0 after passing 21, so the value 14 comes up once every 22
            // calls.
            if (primaryResolveAttempts++ > 20)
                primaryResolveAttempts = 0;
            if (addressReset || ActivityTimer.isActiveWithin(30) || primaryResolveAttempts == 14) {
                VpnLoop.logDebug("waiting 1 second for thread to start when getting primary address");
                // The sleep holds the class lock, so other synchronized calls here wait as well.
                SystemClock.sleep(1000);
            }
        } catch (Exception ex) {
        }
    }

    static synchronized public void sendLog(String logMessage) {
        startLogSender(logMessage, false);
    }

    /**
     * First match wins; returns null when absent, where findParam returns "".
     */
    synchronized static public String findParamOrNull(String searchFor, ArrayList<String[]> arrayList) {
        String[] queryElem;
        Iterator<String[]> itr = arrayList.iterator();

        while (itr.hasNext()) {
            queryElem = itr.next();
            if (searchFor.equals(queryElem[0]))
                return queryElem[1];

        }

        return null;
    }

    static synchronized public String findParam(String searchFor, ArrayList<String[]> arrayList) {
        String[] queryElem;
        Iterator<String[]> itr = arrayList.iterator();

        while (itr.hasNext()) {
            queryElem = itr.next();
            if (searchFor.equals(queryElem[0]))
                return queryElem[1];
        }

        return "";
    }

    /**
     * A null value is stored as "".
     */
    static synchronized public void addParam(String name, String value, ArrayList<String[]> arrayList) {
        if (value == null)
            value = "";
        arrayList.add(new String[]{name, value});
    }

}
