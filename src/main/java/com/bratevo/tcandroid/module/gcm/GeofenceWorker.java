/*
 * Rebuilds geofence monitoring as a WorkManager task. It clears location updates and all
 * geofences, then either re-adds geofences when location is available or requests location updates
 * to wait for it. The blocking GeofenceManager calls suit doWork, which WorkManager runs off the
 * main thread.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class GeofenceWorker extends Worker {
    private final String TAG = GeofenceWorker.class.getSimpleName();

    private Context mContext;
    private WorkerParameters mWorkerParams;

    public GeofenceWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        mContext = context;
        mWorkerParams = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "doWork()");

        GeofenceManager.getInstance().removeLocationUpdatesBlocking(mContext);
        GeofenceManager.getInstance().removeAllGeofencesBlocking(mContext);
        if (GeofenceManager.getInstance().isLocationAvailableBlocking(mContext)) {
            if (!GeofenceManager.getInstance().addGeofencesBlocking(mContext)) {
                Log.i(TAG, "doWork() addGeofencesBlocking fail. retry");

                // Returning retry makes WorkManager run doWork again later, repeating the whole
                // clear-then-add sequence from the start.
                return Result.retry();
            }
        } else {
            if (!GeofenceManager.getInstance().requestLocationUpdatesBlocking(mContext)) {
                Log.i(TAG, "doWork() requestLocationUpdatesBlocking fail. retry");

                return Result.retry();
            }
        }

        return Result.success();
    }
}
