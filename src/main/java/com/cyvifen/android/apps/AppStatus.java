/*
 * Decides whether the app now in front should be blocked and records why. update stores the
 * caller's filter level and limit flags, then walks a fixed priority chain. With a popup or lock
 * screen up nothing is blocked; otherwise global locks outrank per-app checks for untrusted apps,
 * time limits and content. The first rule that matches sets blocked, blockLevel and reason, and
 * reset readies the instance for another package.
 */
package com.cyvifen.android.apps;

import android.app.KeyguardManager;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.PermanentBlock;
import com.cyvifen.android.vpn.ProfileSettings;
import com.cyvifen.android.vpn.SettingsLoader;
import com.cyvifen.android.vpn.VpnLoop;
import com.cyvifen.android.security.DeveloperModeMonitor;

public class AppStatus {

	public String packageName;
	public String reason;
	public int blockLevel;
	AppInfo2 info;
	int filterLevel;
	boolean dayLimit;
	boolean weekLimit;
	int timeTableLimit;
	boolean untrusted;
	public boolean blocked;
	boolean checked;
		
	public static boolean isNativeBeforeInstall() { return CyviFenApplication.isNativeVariant && !SettingsLoader.installationFinished; }
	/**
	 * True only with active protection, profile 2 or higher, neither of the two listed package
	 * names, and no store-download flag.
	 */
	public static boolean isHighFiltrationExpired() { return ProfileSettings.activeProtection && ProfileSettings.profile >= 2 && !CyviFenApplication.packageName.equals("com.partnerone.vpn") && !CyviFenApplication.packageName.equals("com.partnertwo.vpn") && !CyviFenApplication.downloadedFromGooglePlay; }

	/**
	 * When no rule matches, blocked and blockLevel keep their earlier values, so callers depend on
	 * reset. An exception stops the chain with the fields as set so far.
	 */
	public void update(AppInfo app, int filterLevel, boolean dayLimit, boolean weekLimit, int timeTableLimit) {

		try {

			this.filterLevel = filterLevel;
			this.dayLimit = dayLimit;
			this.weekLimit = weekLimit;
			this.timeTableLimit = timeTableLimit;

			// Every condition must hold, and one package name is always exempt.
			untrusted =
				(app != null) &&
				(ProfileSettings.blockUntrustedApps > 0) &&
				CyviFenApplication.isIceCreamSandwich &&
				!app.trusted && // not trusted
				!app.monitored && // not monitored
				!app.packageName.equals("com.Mata.YTplayer");

			if (AppsDetector.keyguardCache == null)
				AppsDetector.keyguardCache = ((KeyguardManager) CyviFenApplication.instance.getSystemService(CyviFenApplication.KEYGUARD_SERVICE));

			reason = "unknown";
			if (AppsDetector.popupShown || AppsDetector.keyguardCache.inKeyguardRestrictedInputMode())
				blocked = false;
			else
				if (PermanentBlock.isActive()) {
					blockLevel = 2;
					blocked = true;
				} else if (DeveloperModeMonitor.dangerFlagged && this.filterLevel != 3 && ProfileSettings.profile >= 2) {
					blockLevel = 2;
					blocked = true;
					reason = "adb";
				} else if (CyviFenApplication.isKitKat442 && VpnLoop.rebootMode && this.filterLevel != 3 && ProfileSettings.profile >= 2) {
					blockLevel = 2;
					blocked = true;
					reason = "force_reboot";
				} else if (isNativeBeforeInstall() && this.filterLevel < 3) {
					// Before installation finishes, only a package whose name contains "settings"
					// stays open.
					if (AppsDetector.currentState.packageName.contains("settings"))
						blocked = false;
					else {
						blockLevel = 3;
						blocked = true;
						reason = "NativBeforeInstallation";
					}
				} else if (isHighFiltrationExpired() && this.filterLevel < 3 && SettingsLoader.installationFinished && CyviFenApplication.buySubsNeeded) {
					blockLevel = 4;
					blocked = true;
					reason = "HighFiltrationLevelAndExpired";
				} else if (untrusted) {
					blockLevel = 0;
					blocked = true;
					reason = "untrusted";
				} else if (this.filterLevel == 2)
					if (this.dayLimit) {
						blockLevel = 1;
						blocked = true;
						reason = "day_limit";
					} else if (this.weekLimit) {
						blockLevel = 1;
						blocked = true;
						reason = "week_limit";
					} else if (this.timeTableLimit > 1) {
						blockLevel = 1;
						blocked = true;
						reason = "time_table";
					} else {
					}
				else if (this.filterLevel == 1)
					if (this.dayLimit) {
						blockLevel = 1;
						blocked = true;
						reason = "day_limit";
					} else if (this.weekLimit) {
						blockLevel = 1;
						blocked = true;
						reason = "week_limit";
					} else if (this.timeTableLimit > 0) {
						blockLevel = 1;
						blocked = true;
						reason = "time_table_except_white";
					} else if (AppsDetector.currentState.matchesPackageAndClass("com.whatsapp", "com.whatsapp.WebImagePicker")) {
						blockLevel = 0;
						blocked = true;
						reason = "content";
					} else {
					}
				else if (this.filterLevel == 0) { // content
					blockLevel = 0;
					blocked = true;
					reason = "content";
				} else {
				}

		} catch (Exception e) {

		}

	}
	
	public void reset(String packName) {
		packageName = packName;
		reason = "";
		filterLevel = 1;
		dayLimit = false;
		weekLimit = false;
		timeTableLimit = 0;
		untrusted = false;
		blocked = false;
		checked = false;
		info = null;
		blockLevel = 0;
	}
	
}
