package com.cyvifen.android.security;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.VpnLoop;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityServiceCache {
	/**
	 * Created eagerly when the class loads, so CyviFenApplication.instance must already be set.
	 * Otherwise the list stays empty.
	 */
	private static AccessibilityServiceCache instance = new AccessibilityServiceCache();
	List<String> packageNames = new ArrayList<>();
	
	private AccessibilityServiceCache() {
		try {
			refreshServices();
		} catch (Exception e) {
		}
	}

	public static AccessibilityServiceCache getInstance() {
		return instance;
	}
	
	public synchronized void refreshServices() {
		try {
			// The list is cleared first, so a failure partway through leaves a partial list.
			packageNames.clear();
			List<ResolveInfo> installedServices = CyviFenApplication.instance.
					getPackageManager().queryIntentServices(
							new Intent(AccessibilityService.SERVICE_INTERFACE), 0);
			
			for (ResolveInfo service: installedServices) {
				String packageName = service.serviceInfo.packageName;
				// This one package is never recorded.
				if (packageName.equals("com.google.android.marvin.talkback")) {
					continue;
				}
				packageNames.add(packageName);
				VpnLoop.logDebug("accessibility service: " + packageName);
			}
		} catch (Exception e) {
		}
		
	}
}
