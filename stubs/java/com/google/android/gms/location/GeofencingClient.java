// Stand-in for com.google.android.gms.location.GeofencingClient (Play services location: geofencing needs Google
// Play services); keeps the geofences in LocationServices, which checks handed-in locations against them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeofencingClient {
    GeofencingClient(Context context) {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationServices.addGeofences(request, pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        LocationServices.removeGeofences(pendingIntent);
        return Tasks.forResult(null);
    }
}
