package com.cyvifen.android.vpn;

import com.cyvifen.android.apps.AppKeys;

import java.util.ArrayList;

/**
 * One command for the primary server: type names the command, requestFields are the name/value
 * pairs sent with it (always hardware_id, then the arguments joined by ';' as data), and
 * publicFields receive the parsed reply once ready is set by sendRequest.
 */
public class NetRequest {
    final PrimaryServerClient owner;
    public String type;
    // A request with arguments is sent as POST, one without as GET.
    public boolean sendsData;
    public ArrayList<String[]> requestFields = new ArrayList<String[]>();
    public ArrayList<String[]> publicFields = new ArrayList<String[]>();
    public boolean ready = false;

    public NetRequest(PrimaryServerClient owner, String type) {
        this.owner = owner;
        this.type = type;
        sendsData = false;
        PrimaryServerClient.addParam("hardware_id", DeviceInfo.deviceId, requestFields);
    }

    public NetRequest(PrimaryServerClient owner, String type, String arg) {
        this(owner, type, new String[] { arg });
    }

    /**
     * The apps request also sends the package list that ServerSyncTask put in
     * AppKeys.requestedPackages, in the order that packages_data answers.
     */
    public NetRequest(PrimaryServerClient owner, String type, String[] args) {
        this(owner, type);
        sendsData = true;
        String data = "";
        for (String arg : args)
            data += (data.length() > 0 ? ";" : "") + (arg == null ? "" : arg);
        PrimaryServerClient.addParam("data", data, requestFields);
        if (type.equals("apps"))
            PrimaryServerClient.addParam("packages", AppKeys.requestedPackages, requestFields);
    }
}
