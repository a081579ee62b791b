// Stand-in for com.google.android.gms.location.""LocationListener (Play services location: fixes and geofencing need Google Play services);
// called with each location LocationServices is handed.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
