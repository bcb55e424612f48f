// Stand-in for Google Play services: com.google.android.gms.common.ConnectionResult, the result
// code that GcmRegistrar compares GooglePlayServicesUtil's answer with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
