/*
 * Copies single settings from a server JSON object into the local database and lazily creates the
 * one shared SettingsDatabase. startSettingsUpdate starts a new fetch thread on every call.
 */
package com.cyvifen.android.prefs;

import com.cyvifen.android.vpn.CyviFenApplication;

import org.json.JSONObject;

public class SettingsLoader {

    private static SettingsDatabase database = null;

    /**
     * Returns "" when the key is missing or reading fails. Only non-empty values are saved, so an
     * absent or empty server value keeps any earlier stored value.
     */
    public static String loadSetting(JSONObject results, Setting setting) {

        String value = "";

        try {
            value = results.getString(setting.key);
            if (value.length() > 0) {
                getDatabase().saveSetting(setting.key, value);
            }
        } catch (Exception ex) {}

        return value;
    }

    public static void startSettingsUpdate() {
        new SettingsUpdateThread().start();
    }

    /**
     * Created on first use from CyviFenApplication.instance, which must be set before the first
     * call.
     */
    public static SettingsDatabase getDatabase()
    {
        if (database == null)
        {
            database = new SettingsDatabase(CyviFenApplication.instance);
        }

        return database;
    }
}
