// Stand-in for the AppsFlyer analytics library (com.appsflyer.AppsFlyerLib): WebSite reports an
// in-app event through its obfuscated static a(Context, String, String). This stand-in only writes
// the event to the log; it sends nothing.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    /** Records the event named eventName with eventValue in the log. */
    public static void a(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyerLib", "event: " + eventName + " value: " + eventValue);
    }
}
