package com.cyvifen.android.security.restrictions;

/**
 * Ordinals are positions in the stored deviceOwnerFlags string, so reordering or inserting
 * constants shifts every stored flag.
 */
public enum RestrictionType {
	DISALLOW_ADD_USER, DISALLOW_REMOVE_USER, DISALLOW_CROSS_PROFILE_COPY_PASTE, SET_AUTO_TIME_REQUIERED,
			SET_AUTO_TIME_ZONE, SET_LOCK_TASK_PACKAGES, DISALLOW_CONFIG_CREDENTIALS, INSTALL_CA_CERT,
			DISALLOW_INSTALL_UNKNOWN_SOURCES, DISALLOW_USB_FILE_TRANSFER, ENSURE_VERIFY_APPS,
			DISALLOW_DEBUGGING_FEATURES, DISALLOW_FACTORY_RESET, ENABLE_SYSTEM_APPS;
}
