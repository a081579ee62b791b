// Stand-in for com.google.android.gms.location.""GeofenceStatusCodes (Play services location: fixes and geofencing need Google Play services);
// the status codes.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;

    private GeofenceStatusCodes() {
    }
}
