// Stand-in for Google Play services: com.google.android.gms.c.oy (an obfuscated name), whose static
// a(Runnable) runs the Runnable on the main thread. AlertEmailThread uses it to show its reply.
package com.google.android.gms.c;

import android.os.Handler;
import android.os.Looper;

public class oy {
    public static void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
