// Stand-in for Google Play services: the location services entry point (com.google.android.gms.location.h,
// an obfuscated name) whose static b is the fused location provider API (d), read by UpdateLocations.
package com.google.android.gms.location;

public class h {
    public static final d b = new d() {
    };
}
