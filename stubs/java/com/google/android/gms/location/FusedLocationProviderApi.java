// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Play services location: fixes need
// Google Play services); the GoogleApiClient form of the fused provider, answered by LocationServices.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {
    /** The last location handed to LocationServices.deliverLocation, or null. */
    Location getLastLocation(GoogleApiClient client);

    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
