/*
 * Pairs a stored-setting key with the value returned when nothing non-empty is stored.
 */
package com.cyvifen.android.prefs;

/**
 * Handles default values for settings
 */
public class Setting {
    public String key;
    public String defaultValue;
    Setting(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
