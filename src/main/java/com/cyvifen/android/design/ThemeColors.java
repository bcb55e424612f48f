package com.cyvifen.android.design;

import com.cyvifen.android.vpn.CyviFenApplication;

public class ThemeColors {

    /**
     * The colour depends on package name, then on the native variant; white otherwise.
     */
    public static String getTextColor() {
        return "com.rimon.vpn".equals(CyviFenApplication.packageName) ? "#585858" : "com.tom.vpn"
                .equals(CyviFenApplication.packageName) ? "#7d7d7d" : 
                    CyviFenApplication.isNativeVariant ? "#cc0033" : "#ffffff";
    }

}
