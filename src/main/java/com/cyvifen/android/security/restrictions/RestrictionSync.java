package com.cyvifen.android.security.restrictions;

import android.os.UserManager;

import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.prefs.SettingsLoader;

public class RestrictionSync {
	/**
	 * Character i drives the restriction whose RestrictionType ordinal is i; "1" clears it and "2"
	 * applies it. For example, "2" at position 0 adds DISALLOW_ADD_USER. A shorter string leaves
	 * later restrictions untouched. The method always returns false.
	 */
	public static boolean applyRestrictionString() {
		String restrictions = SettingsLoader.getDatabase().getSetting(Settings.deviceOwnerFlags);
		for (int i = 0; i < restrictions.length(); i++) {
			String state = String.valueOf(restrictions.charAt(i));
			if (i == RestrictionType.DISALLOW_ADD_USER.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_ADD_USER).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_REMOVE_USER.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_REMOVE_USER).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_CROSS_PROFILE_COPY_PASTE.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_CROSS_PROFILE_COPY_PASTE).applyValue(state);
			} else if (i == RestrictionType.SET_AUTO_TIME_REQUIERED.ordinal()) {
				new TypedRestriction(RestrictionType.SET_AUTO_TIME_REQUIERED).applyValue(state);
			} else if (i == RestrictionType.SET_AUTO_TIME_ZONE.ordinal()) {
				new TypedRestriction(RestrictionType.SET_AUTO_TIME_ZONE).applyValue(state);
			} else if (i == RestrictionType.SET_LOCK_TASK_PACKAGES.ordinal()) {
				new TypedRestriction(RestrictionType.SET_LOCK_TASK_PACKAGES).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_CONFIG_CREDENTIALS.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_CONFIG_CREDENTIALS).applyValue(state);
			} else if (i == RestrictionType.INSTALL_CA_CERT.ordinal()) {
				new TypedRestriction(RestrictionType.INSTALL_CA_CERT).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_INSTALL_UNKNOWN_SOURCES.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_USB_FILE_TRANSFER.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER).applyValue(state);
			} else if (i == RestrictionType.ENSURE_VERIFY_APPS.ordinal()) {
				new UserRestriction(UserManager.ENSURE_VERIFY_APPS).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_DEBUGGING_FEATURES.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES).applyValue(state);
			} else if (i == RestrictionType.DISALLOW_FACTORY_RESET.ordinal()) {
				new UserRestriction(UserManager.DISALLOW_FACTORY_RESET).applyValue(state);
			} else if (i == RestrictionType.ENABLE_SYSTEM_APPS.ordinal()) {
				new TypedRestriction(RestrictionType.ENABLE_SYSTEM_APPS).applyValue(state);
			}
		}
		return false;
	}

}
