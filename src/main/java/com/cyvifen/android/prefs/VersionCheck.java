/*
 * True when the installed versionCode is below the given decimal text; text that is not a number
 * throws NumberFormatException.
 */
package com.cyvifen.android.prefs;

import com.cyvifen.android.vpn.DeviceInfo;

public class VersionCheck {
    public static boolean isVersionOutdated(String requiredVersion)
    {
        return (DeviceInfo.versionCode < Integer.valueOf(requiredVersion));
    }
}
