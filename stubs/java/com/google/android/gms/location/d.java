// Stand-in for Google Play services: the fused location provider API (com.google.android.gms.location.d,
// an obfuscated name). UpdateLocations only takes a reference to it (h.b); no member is called.
package com.google.android.gms.location;

public interface d {
}
