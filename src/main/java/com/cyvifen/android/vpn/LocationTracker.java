package com.cyvifen.android.vpn;

import android.location.Location;

/**
 * The device's last known location, as "latitude,longitude" and its accuracy in metres. The VPN
 * tunnel sends both to the filter server and TimeSync looks up the time zone with it. Stored in
 * the preferences "StringCurrentLocation" and "StringCurrentAccuracy" (ProfileSettings loads them).
 */
public class LocationTracker {
    // "0.0,0.0" is the unknown location that TimeSync.syncTime checks for.
    public static String locationText = "0.0,0.0";
    public static String accuracyText = "0";

    public static void storeLocation(Location location) {
        locationText = location.getLatitude() + "," + location.getLongitude();
        accuracyText = String.valueOf(location.getAccuracy());
        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("StringCurrentLocation", locationText)
                .putString("StringCurrentAccuracy", accuracyText));
        VpnLoop.logDebug("location: " + locationText + " accuracy: " + accuracyText);
    }
}
