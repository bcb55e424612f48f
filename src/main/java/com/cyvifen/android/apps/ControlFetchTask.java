package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetRequest;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.PrimaryServerClient;

import java.util.Objects;

//Used from background thread to fetch control list
public class ControlFetchTask implements Runnable {
    public NetRequest r;
    
    private AppsDetector d;
    public ControlFetchTask(AppsDetector who){
        d = who;
    }
    /**
     * Any failure, including a null settings store, is swallowed. The flag table then keeps its
     * previous contents and lastUpdate is left unchanged.
     */
    public void run() {
        try {
            r = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore),"tt");
            PrimaryServerClient.sendRequestWithRetries(r);
            if (r.ready){
                String control = PrimaryServerClient.findParam("tt_control", r.publicFields);
                // An empty control value leaves the flag table and its lastUpdate untouched.
                if (control.length()>0){
                    d.controlFlagged.setFromString(control, true);
                    d.controlFlagged.lastUpdate = NetUtils.timeMillis();
                }
                String users = PrimaryServerClient.findParam("tt_users", r.publicFields);
                if (users.length()>0)
                    d.controlUsers.setFromString(users, true);
            }
        } catch (Exception e) {
        }
    }
}
