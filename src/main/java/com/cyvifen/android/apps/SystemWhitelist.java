/*
 * Keeps a fixed list of critical packages, including this app and the home package.
 * markWhitelisted marks each listed package that is installed as exempt, with flags 3. Names
 * missing from the installed map are skipped, and an error on one entry does not stop the rest.
 */
package com.cyvifen.android.apps;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemWhitelist {
    final AppsDetector detector;
    public ArrayList<String> packages;

    SystemWhitelist(AppsDetector who) {
        detector = who;

        //Initialize critical system packages
        packages = new ArrayList<String>();
        // The home package is read once, when the list is built.
        packages.add(AppsDetector.packageName);
        packages.add(AppKeys.homePackage);
        packages.add("com.android.vpndialogs");
        packages.add("com.android.packageinstaller");
        packages.add("com.android.certinstaller");
        packages.add("android");
        packages.add("system");
        packages.add("com.android.settings");
        packages.add("com.google.android.dialer");
        packages.add("com.android.phone");
        packages.add("com.android.contacts");
        packages.add("com.android.mms");
    }

    void markWhitelisted(HashMap<String, AppInfo> installedApps){
        try {
            for (String p : packages) {
                try {
                    AppInfo app = installedApps.get(p);
                    if (app != null) {
                        // This overwrites whatever flags and exempt value the record held, and
                        // exempt records get no usage added.
                        app.update(3,"1");
                    }

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
