package com.cyvifen.android.security;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.cyvifen.android.apps.BlockerPopup;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NsVpnClient;
import com.cyvifen.android.vpn.ProfileSettings;
import com.cyvifen.android.vpn.SetAdmin;

public class DeveloperModeMonitor {
	private static DeveloperModeMonitor instance = new DeveloperModeMonitor();
	/**
	 * Stays null until evaluateState has run once.
	 */
	private static DeveloperState currentState = null;
	private Boolean developerSettingsEnabled = null;
	private Boolean adbEnabled = null;
	/**
	 * Set once developer settings are seen switched off. blockAdb consumes it, so the lock fires
	 * at most once per off-then-ADB sequence.
	 */
	public static boolean everDisabled = false;
	
	public static boolean dangerFlagged = false;
	
	private DeveloperModeMonitor() {
	}

	public static DeveloperModeMonitor getInstance() {
		return instance;
	}
	
	private static void setState(DeveloperState state) {
		currentState = state;
	}
	
	private static void blockAdb(String cause) {
		// Acts only after developer settings were seen off at some point, and only at admin level
		// 2 or higher. The flag is persisted before the lock so a restart does not repeat it.
		if (everDisabled) {
			if (SetAdmin.MyAdmin.isLevelAtLeast(2)) {
				everDisabled = false;
				CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("DeveloperEverDisabled", everDisabled));
				SetAdmin.MyAdmin.lockWithPassword(ProfileSettings.password, cause);
				CyviFenApplication.instance.startActivity(new Intent(CyviFenApplication.instance, BlockerPopup.class).putExtra("Cause", "adb").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}

	@SuppressLint("NewApi")
	public static boolean isDeveloperOptionEnabled(boolean checkAdbOnly) {
		try {
			try {
				// Before API 17 these keys live in Settings.Secure; from API 17 on they are read
				// from Settings.Global.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					String name = Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED;
					if (checkAdbOnly) {
						name = Settings.Secure.ADB_ENABLED;	
					}
					try {
						if (Settings.Secure.getInt(CyviFenApplication.instance.getContentResolver(), name) == 1) {
							return true;
						}
					} catch (Exception e) {
					}
				} else {
					String name = Settings.Global.DEVELOPMENT_SETTINGS_ENABLED;
					if (checkAdbOnly) {
						name = Settings.Global.ADB_ENABLED;	
					}
					if (Settings.Global.getInt(CyviFenApplication.instance.getContentResolver(), name) == 1) {
						return true;
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static DeveloperState getState() {
		return currentState;
	}
	
	public void evaluateState() {
		try {
			// While the certificate flow runs, the device counts as not developer, whatever the
			// settings say.
			if (NsVpnClient.certificateFlowStarted) {
				setState(DeveloperState.NOT_DEVELOPER);
				dangerFlagged = false;
			} else if (adbEnabled) {
				setState(DeveloperState.IMMEDIATE_DANGER);
				dangerFlagged = true;
				blockAdb("CauseAdbEnabled");
			} else if (developerSettingsEnabled) {
				setState(DeveloperState.IS_DEVELOPER);
				dangerFlagged = true;
			} else {
				setState(DeveloperState.NOT_DEVELOPER);
				dangerFlagged = false;
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void checkDeveloper() {
		try {
			// Both flags are read before evaluateState, which unboxes them.
			adbEnabled = isDeveloperOptionEnabled(true);
			developerSettingsEnabled = isDeveloperOptionEnabled(false);
			
			if (!everDisabled) {
				if (developerSettingsEnabled != null && !developerSettingsEnabled) {
					everDisabled = true;
					CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("DeveloperEverDisabled", everDisabled));
				}
			}
	
			evaluateState();
		} catch (Exception e) {
		}
	}
}
