/*
 * Tracks the package and activity class of the current foreground app. From profile level 2
 * upward, each activity change pushes a static throttle deadline forward, reading the time from
 * AppsDetector.now. The push is short right after a settings sub page and long otherwise, unless
 * the developer state is one of two flagged values. Both static fields are shared by every
 * instance.
 */
package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.ProfileSettings;

public class ForegroundApp {

    public String packageName;
    public String className;

    public static long lastSettingsTime = 0;
    public static long throttleUntil = 0;

    public ForegroundApp()
    {
        packageName="";
        className="";
    }

    /**
     * A deadline further out than now + amount is cleared first, so a request can shorten a
     * pending throttle. A new deadline is set only once the old one has passed, and each new
     * deadline triggers a developer check. Example: now 5000, throttleUntil 15000, amount 200;
     * 15000 > 5200 resets it to 0, then 0 < 5000 sets 5200.
     */
    void applyThrottle(long amount)
    {
        long now = AppsDetector.now;

        if (ForegroundApp.throttleUntil > now + amount)
            ForegroundApp.throttleUntil = 0; //throttle set further ahead than requested - reset it

        if (ForegroundApp.throttleUntil < now)
        {
            //add requested amount
            ForegroundApp.throttleUntil = now + amount;

            com.cyvifen.android.security.DeveloperModeMonitor.getInstance().checkDeveloper();
        }


    }

    public boolean matchesApp(ForegroundApp other)
    {
        return this.packageName.equals(other.packageName) && this.className.equals(other.className);
    }

    public boolean matchesPackage(String packageName)
    {
        return this.packageName.equals(packageName);
    }

    public boolean matchesPackageAndClass(String packageName, String className)
    {
        return this.packageName.equals(packageName) && this.className.equals(className);
    }

    void setFromApp(ForegroundApp other)
    {
        onActivityChanged(other.packageName, other.className);
    }

    void onActivityChanged(String packageName, String currentActivityName)
    {
        this.packageName = packageName;
        this.className = currentActivityName;

        // Below profile 2 only the package and class are recorded and no throttle is applied.
        if (ProfileSettings.profile >= 2) {

            if (this.className.equals("com.android.settings.SubSettings")) {
                //record when a settings sub page was entered

                ForegroundApp.lastSettingsTime = AppsDetector.now;

                applyThrottle(200);

            } else {

                // True once at least 10000 has passed since the last sub page visit, e.g.
                // lastSettingsTime 1000 and now 11000. Before that, the short 200 throttle
                // applies.
                if (ForegroundApp.lastSettingsTime + 1000 * 10 <= AppsDetector.now) {
                    //settings sub page left long enough ago - throttle longer unless developer state is risky

                    if (com.cyvifen.android.security.DeveloperModeMonitor.getInstance().getState() != com.cyvifen.android.security.DeveloperState.IS_DEVELOPER &&
                        com.cyvifen.android.security.DeveloperModeMonitor.getInstance().getState() != com.cyvifen.android.security.DeveloperState.IMMEDIATE_DANGER)
                    {
                        applyThrottle(10000);
                    }
                    else
                    {
                        applyThrottle(200);
                    }

                } else {
                    applyThrottle(200);
                }
            }
        }
    }
}
