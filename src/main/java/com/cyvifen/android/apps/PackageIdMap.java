/*
 * Gives each package name a number, kept in a JSON object and saved to preferences under
 * "PackagesToIdsFile". getId registers an unknown name first, loading the saved map when the one
 * in memory is empty, then returns that name's number, or -1 on failure.
 */
package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.CyviFenApplication;

import org.json.JSONException;
import org.json.JSONObject;

// Map between package name and unique number
// NUMBERS NEVER CAN be reused - otherwise associations get broken
public class PackageIdMap {
    public static JSONObject packageIds = new JSONObject();

    public final static synchronized int getId(String packageName) {
        int id = -1;
        try {
            register(packageName, true);
            id = packageIds.getInt(packageName);

        } catch (Exception ex) {
        }
        return id;
    }

    public final static void clear() {
        try {
            parse("");
            save();
        } catch (Exception ex) {
        }
    }

    public final static void register(String aPackage, boolean saveToo) {
        try {
            if (packageIds.length() < 1)
                parse(load());
            if (!packageIds.has(aPackage)) {
                add(aPackage);
                if (saveToo)
                    save();
            }

        } catch (Exception ex) {
        }
    }

    final private static void save() {
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("PackagesToIdsFile", packageIds.toString()));
    }

    public static void add(String aPackage) {
        try {
            // Each new id equals the current map size, so ids run 0, 1, 2 in insertion order;
            // after clear, numbering starts again at 0.
            packageIds.put(aPackage, packageIds.length());
        } catch (JSONException ex) {
        }
    }

    final private static String load() {
        return CyviFenApplication.prefs.getString("PackagesToIdsFile", "");
    }

    final private static void parse(String content) {
        try {
            // Null or empty content gives an empty map; a parse error leaves the previous map in
            // place.
            if ((content != null) && (content.length() >= 1))
                packageIds = new JSONObject(content);
            else packageIds = new JSONObject();
        } catch (Exception ex) {
        }
    }
}
