// Stand-in for Google Play services: com.google.android.gms.common.GooglePlayServicesUtil. The
// services that the app calls are the stand-ins next to this file, which are always present, so
// the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
