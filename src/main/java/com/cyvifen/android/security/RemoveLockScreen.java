package com.cyvifen.android.security;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.SetAdmin;

public class RemoveLockScreen extends Service {
	
	public static void dismissKeyguard() {
		try {
			// Each step stops the sequence if it fails. The keyguard is touched only when the
			// admin is active and both password changes report success.
			if (!SetAdmin.MyAdmin.isAdminActive()) return;
			if (!SetAdmin.MyAdmin.changePassword("1234", true)) return;
			if (!SetAdmin.MyAdmin.changePassword("", true)) return;
			KeyguardManager keyguardManager = (KeyguardManager)CyviFenApplication.instance.getSystemService(
					Context.KEYGUARD_SERVICE);	
			KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock(RemoveLockScreen.class.toString());
			lock.disableKeyguard();
			lock.reenableKeyguard();
		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dismissKeyguard();
		// If the process is killed, the service is not restarted.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
