/*
 * Declares the fixed settings with their keys and defaults. The key strings, not the field names,
 * are what both the server JSON and the local table are searched by, so a key must keep its exact
 * spelling, such as "SetTranparentIconOnKeyguard". Every default is text, including flags and
 * version numbers, because the database stores only strings.
 */
package com.cyvifen.android.prefs;

public class Settings {

    public static final Setting updateVia = new Setting("UpdateVia", "Google");
    public static final Setting updateViaServerPath = new Setting("UpdateViaOurServerPath", "https://www.company.example/ndo/");
    public static final Setting applicationMinVersion = new Setting("ApplicationMinVersion", "191");
    public static final Setting applicationWantedVersion = new Setting("ApplicationWantedVersion", "200");
    public static final Setting reportsLoggerPath = new Setting("PathToAppReportsLogger", "http://logger.company.example/");
    public static final Setting setOurWallpaper = new Setting("SetOurWallPaper","0");
    public static final Setting setTransparentIconOnKeyguard = new Setting("SetTranparentIconOnKeyguard","0");
    public static final Setting setTransparentIconOnDesktop = new Setting("SetTranparentIconOnDeskTop","0");
    public static final Setting isWallpaperImageForDownload = new Setting("IsWallpaperImageForDownload","0");
    public static final Setting isIconImageForDownload = new Setting("IsIconImageForDownload","0");
    /**
     * Default is a string of twenty zero characters.
     */
    public static final Setting deviceOwnerFlags = new Setting("DeviceOwnerFlags","00000000000000000000");
}
