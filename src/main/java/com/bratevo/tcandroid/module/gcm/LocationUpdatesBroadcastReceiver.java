/*
 * Receives location update broadcasts and uses them to get geofences registered once location is
 * available. When an update reports availability, geofences are added without blocking; success
 * stops the location updates, and failure requests them again. Both listeners are fields that read
 * mContext, which onReceive sets before adding.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = LocationUpdatesBroadcastReceiver.class.getSimpleName();

    /**
     * Only broadcasts with this action are processed; others are logged and ignored.
     */
    public static final String ACTION_LOCATION_UPDATES = "com.bratevo.tcflex2.ACTION_LOCATION_UPDATES";

    private Context mContext;

    private OnSuccessListener<Void> mAddGeofencesSuccessListener = new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void result) {
            Log.i(TAG, "addGeoFencesNonBlocking.onSuccess()");

            // Once geofences are registered, location updates are stopped, ending this receiver's
            // part of the cycle.
            GeofenceManager.getInstance().removeLocationUpdatesNonBlocking(mContext, null, null);
        }
    };

    private OnFailureListener mAddGeofencesFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            Log.i(TAG, "addGeoFencesNonBlocking.onFailure() e : " + e);

            // Any failure (GEOFENCE_NOT_AVAILABLE included) waits on location updates again, so
            // the add is retried on the next available location report rather than immediately.
            GeofenceManager.getInstance().requestLocationUpdatesNonBlocking(mContext, null, null);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must precede the add call, because both listener fields read mContext when their
        // callbacks run.
        mContext = context;

        String action = intent.getAction();
        Log.i(TAG, "onReceive() action : " + action);
        if (ACTION_LOCATION_UPDATES.equals(action)) {

            LocationResult result = LocationResult.extractResult(intent);
            LocationAvailability locationAvailability = LocationAvailability.extractLocationAvailability(intent);

            // The location result is only logged; the decision below depends solely on the
            // availability report.
            if (result != null) {
                result.getLocations();
                result.getLastLocation();
                Log.i(TAG, "onReceive() result : " + result);
            }

            if (locationAvailability != null) {
                boolean isLocationAvailable = locationAvailability.isLocationAvailable();
                Log.i(TAG, "onReceive() availability : " + locationAvailability);
                // An unavailable report does nothing, so the receiver waits for a later broadcast
                // that says available.
                if (isLocationAvailable) {
                    GeofenceManager.getInstance().addGeofencesNonBlocking(context, mAddGeofencesSuccessListener, mAddGeofencesFailureListener);
                }
            }
        }
    }
}
