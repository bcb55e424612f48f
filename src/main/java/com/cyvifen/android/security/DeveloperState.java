package com.cyvifen.android.security;

public enum DeveloperState {
	/**
	 * IMMEDIATE_DANGER means ADB is on. IS_DEVELOPER means only developer settings are on.
	 */
	NOT_DEVELOPER, IS_DEVELOPER, IMMEDIATE_DANGER
}
