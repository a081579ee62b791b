// Stand-in for com.google.android.gms.location.""LocationAvailability (Play services location: fixes and geofencing need Google Play services);
// whether a fix is at hand.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationAvailability {
    static final String EXTRA_LOCATION_AVAILABILITY = "com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY";

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    public static boolean hasLocationAvailability(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATION_AVAILABILITY);
    }

    public static LocationAvailability extractLocationAvailability(Intent intent) {
        if (!hasLocationAvailability(intent)) {
            return null;
        }
        // This stub reads a plain boolean extra, whereas the real class reads a whole parcelled
        // LocationAvailability from that extra.
        return new LocationAvailability(intent.getBooleanExtra(EXTRA_LOCATION_AVAILABILITY, false));
    }

    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}
