// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Play services location: fixes need
// Google Play services); answers from the locations a run or test hands LocationServices.deliverLocation.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    FusedLocationProviderClient(Context context) {
    }

    /** Available once a location has been handed in. */
    public Task<LocationAvailability> getLocationAvailability() {
        return Tasks.forResult(new LocationAvailability(LocationServices.getLastLocation() != null));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        LocationServices.addUpdatesIntent(pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        LocationServices.removeUpdatesIntent(pendingIntent);
        return Tasks.forResult(null);
    }
}
