/*
 * Stamps the elapsed-realtime clock into lastShownTime on create and on resume, then finishes
 * itself at once, logging each visit only when the VPN flow has started; launchTime is not written
 * here.
 */
package com.cyvifen.android.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.cyvifen.android.vpn.NsVpnClient;
import com.cyvifen.android.vpn.VpnLoop;

public class TransparentScreen extends Activity {
	/**
	 * Volatile, so a write here is seen by other threads that read these stamps.
	 */
	public static volatile long launchTime = 0, lastShownTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		try {
            // save the time
            lastShownTime = SystemClock.elapsedRealtime();
			
	    	// call parent
	    	super.onCreate(savedInstanceState);
			
			// finish here without staying
			finish();
			
			// finish() only asks for the activity to close, so this log line still runs.
			if (NsVpnClient.vpnFlowStarted) VpnLoop.logDebug("on create transparent screen: "+lastShownTime);
        } catch (Exception ignored) { }
    } 
	
	@Override protected void onResume() {
		try {
	    	// save the time
	    	TransparentScreen.lastShownTime = SystemClock.elapsedRealtime();
			
	    	// relay back
	    	super.onResume();
			
	    	// finish here
			finish();
			
			if (NsVpnClient.vpnFlowStarted) VpnLoop.logDebug("on resume transparent screen: "+lastShownTime);
		} catch (Exception ignored) { }
    }
}
