package com.cyvifen.android.vpn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
            if (CyviFenApplication.isSystemUser) {
                // The same intent is forwarded to GcmIntentService, only in the user app.
                CyviFenApplication.instance.startService(intent.setComponent(new ComponentName(context
                        .getPackageName(), GcmIntentService.class.getName())));
            }
		} catch (Exception e) {
		}
	}

}
