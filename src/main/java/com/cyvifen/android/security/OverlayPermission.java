package com.cyvifen.android.security;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cyvifen.android.vpn.CyviFenApplication;

public abstract class OverlayPermission {

	public static void startOverlayPermissionForResult(Activity activity, int requestCode) {
		try {
			activity.startActivityForResult(buildOverlayIntent(), requestCode);
		} catch (Throwable e) {
		}
	}

	public static boolean canDrawOverlays() {
		// Stays false if the check throws.
		boolean result = false;
		try {
			result = android.provider.Settings.canDrawOverlays(CyviFenApplication.instance);
		} catch (Exception e) {
		}
		return result;
	}

	public static void openOverlaySettings() {
		try {
			// Goes to the home screen first, then opens the overlay settings page.
			CyviFenApplication.instance.startHomeScreen();
			
			CyviFenApplication.instance.startActivity(buildOverlayIntent());
		} catch (Throwable e) {
		}
	}
	
	public static Intent buildOverlayIntent() {
		final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + CyviFenApplication.packageName));

		// NEW_TASK is required because callers start it from the application context, not from an
		// activity.
		return new Intent(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
