package com.cyvifen.android.vpn;

import android.view.View;
import android.widget.ImageView;

import com.tom.vpn.R;

/**
 * The brand's name and the layouts, colours and images its screens use.
 */
public class BrandConfig {

    public static int mainLayout = R.layout.main_screen;
    public static int removeLayout = R.layout.remove_screen;
    public static int customWebLayout = R.layout.web_screen;
    public static int blockedAppsLayout = R.layout.blocked_apps_screen;
    public static int blockNotificationLayout = R.layout.block_notification;
    public static int backgroundColor = R.color.background;
    public static int buttonDrawable = R.drawable.button;
    public static int smallIconDrawable = R.drawable.small_icon;

    /**
     * With displayName, the application's label as the user sees it. Otherwise the brand's id as
     * used in server URLs and file names: the middle part of the package name, so "com.tom.vpn"
     * gives "tom".
     */
    public static String appName(boolean displayName) {
        if (displayName)
            return String.valueOf(CyviFenApplication.instance.getApplicationInfo()
                    .loadLabel(CyviFenApplication.instance.getPackageManager()));
        String[] parts = CyviFenApplication.packageName.split("\\.");
        return parts.length > 1 ? parts[1] : CyviFenApplication.packageName;
    }

    /**
     * An ImageView shows the header as its image; any other view gets it as its background.
     */
    public static void applyHeaderImage(View view) {
        if (view instanceof ImageView)
            ((ImageView) view).setImageResource(R.drawable.header);
        else
            view.setBackgroundResource(R.drawable.header);
    }
}
