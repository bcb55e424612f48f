/*
 * Asks the primary server, with retries, for the control timetables. It loads any non-empty
 * "tt_control" and "tt_users" values into the detector's flagged and users timetables, clearing
 * their old contents. It is meant to run off the UI thread, and any failure, including a missing
 * settings store, is swallowed.
 */
package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetRequest;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.PrimaryServerClient;

import java.util.Objects;

//Used from background thread to fetch control list
public class ControlFetchTask implements Runnable {
    public NetRequest request;
    
    private AppsDetector detector;
    public ControlFetchTask(AppsDetector who){
        detector = who;
    }
    public void run() {
        try {
            request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore),"tt");
            PrimaryServerClient.sendRequestWithRetries(request);
            if (request.ready){
                String control = PrimaryServerClient.findParam("tt_control", request.publicFields);
                if (control.length()>0){
                    detector.controlFlagged.setFromString(control, true);
                    // Only the flagged table records an update time; the users table's
                    // setFromString also makes the detector update its checker.
                    detector.controlFlagged.lastUpdate = NetUtils.timeMillis();
                }
                String users = PrimaryServerClient.findParam("tt_users", request.publicFields);
                if (users.length()>0)
                    detector.controlUsers.setFromString(users, true);
            }
        } catch (Exception e) {
        }
    }
}
