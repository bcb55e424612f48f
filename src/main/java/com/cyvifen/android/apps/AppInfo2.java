/*
 * Holds one app record, built either from a display label and class name or from an array of up to
 * seven strings in a fixed order, and turns it back into a single comma-joined line.
 */
package com.cyvifen.android.apps;

import android.util.Log;

public class AppInfo2 {

    String packageName = "";
    String className = "";
    String category = "";
    String version = "";
    String installer = "";
    String flags = "";
    public String label = "";


    public AppInfo2(String name, String appClassName)
    {
        this.label = name;
        this.className = appClassName;
    }

    /**
     * Fields are filled in the order package, label, class, category, version, installer, flags,
     * and a shorter array stops early, leaving the rest as empty strings. For example, three
     * entries set only package, label and class. Entries past the seventh are ignored.
     */
    public AppInfo2(String[] lines)
    {
        try {

            int limit = lines.length;

            if (limit == 0) return;
            packageName = lines[0];

            if (limit == 1) return;
            label = lines[1];

            if (limit == 2) return;
            className = lines[2];

            if (limit == 3) return;
            category = lines[3];

            if (limit == 4) return;
            version = lines[4];

            if (limit == 5) return;
            installer = lines[5];

            if (limit == 6) return;
            flags = lines[6];


        } catch (Exception e) {
            Log.e("aa", e.toString());
        }
    }


    @Override
    public String toString() {

        // Always emits all seven fields, so empty ones show as adjacent commas.
        return
            packageName + "," + label + "," + className + "," + category + "," + version + "," + installer + "," + flags;
    }
}
