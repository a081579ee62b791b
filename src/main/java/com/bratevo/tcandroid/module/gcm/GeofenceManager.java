/*
 * Registers the stored geofences with the Play services geofencing client and switches the fused
 * location-updates request on and off around them, offering a blocking and a listener-based
 * variant of each operation. The blocking variants wait with Tasks.await and return a boolean, so
 * they must run off the main thread. The listener variants install logging defaults when a caller
 * passes null. Both PendingIntents are built lazily and cached in the single shared instance, so
 * every add, remove and update call for one kind of broadcast uses the same intent. After
 * geofences are added, or when the database holds none, location updates are removed.
 */
package com.bratevo.tcandroid.module.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * One instance per process, reached through getInstance; its two cached PendingIntent fields
 * persist between calls for as long as the process lives.
 */
public class GeofenceManager {

    private final String TAG = GeofenceManager.class.getSimpleName();

    /**
     * Cached target for geofence transitions; the remove calls pass this same intent to the
     * client, and removeGeofences drops the geofences registered with it.
     */
    private PendingIntent mGeofencePendingIntent;
    /**
     * Cached target for fused location updates; requestLocationUpdates and removeLocationUpdates
     * must both receive this instance for removal to match the earlier request.
     */
    private PendingIntent mLocationUpdatesPendingIntent;

    private GeofenceManager() {

    }

    /**
     * The holder class is loaded only on first use, and the JVM initializes it at most once, so
     * the instance is created lazily without explicit locking.
     */
    public static GeofenceManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final GeofenceManager instance = new GeofenceManager();
    }

    /**
     * Schedules GeofenceWorker as one-off background work rather than doing geofence work on the
     * caller's thread.
     */
    public void initialize(Context context) {
        Log.i(TAG, "initialize()");
        OneTimeWorkRequest.Builder workRequestBuilder;
        workRequestBuilder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);

        // For a package named a.b the key becomes a.b.GeofenceWorker; REPLACE cancels any pending
        // run queued under that key before enqueuing the new one, so repeated calls leave at most
        // one queued.
        String uniqueWorkKey = context.getPackageName() + ".GeofenceWorker";
        WorkManager.getInstance(context).enqueueUniqueWork(uniqueWorkKey, ExistingWorkPolicy.REPLACE, workRequestBuilder.build());
    }

    public void checkLocationSettings() {
        //TODO : locationSettings 확인 필요.
    }

    /**
     * Waits for the fused provider's availability report; any failure or interruption is caught
     * and leaves the default false.
     */
    public boolean isLocationAvailableBlocking(Context context) {
        Log.i(TAG, "isLocationAvailableBlocking()");
        boolean isLocationAvailable = false;
        Task<LocationAvailability> task = LocationServices.getFusedLocationProviderClient(context).getLocationAvailability();
        try {
            // Tasks.await throws IllegalStateException on the main thread, so callers must invoke
            // this from a worker thread.
            isLocationAvailable = Tasks.await(task).isLocationAvailable();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "isLocationAvailableBlocking() isLocationAvailable : " + isLocationAvailable);
        return isLocationAvailable;
    }

    /**
     * Returns immediately; the answer arrives through the listeners, which Task runs on the main
     * thread because no executor is given.
     */
    public void isLocationAvailableNonBlocking(Context context, OnSuccessListener<LocationAvailability> onSuccessListener, OnFailureListener onFailureListener) {
        Log.i(TAG, "isLocationAvailableNonBlocking()");
        Task<LocationAvailability> task = LocationServices.getFusedLocationProviderClient(context).getLocationAvailability();
        // A null listener is replaced by one that only logs the availability flag, so the result
        // is never delivered to the caller.
        if (onSuccessListener == null) {
            task.addOnSuccessListener(new OnSuccessListener<LocationAvailability>() {
                @Override
                public void onSuccess(LocationAvailability locationAvailability) {
                    boolean isLocationAvailable = locationAvailability.isLocationAvailable();
                    Log.i(TAG, "isLocationAvailable.onSuccess() isLocationAvailable : " + isLocationAvailable);
                }
            });
        } else {
            task.addOnSuccessListener(onSuccessListener);
        }
        // Without a caller-supplied failure listener the error is only printed and logged.
        if (onFailureListener == null) {
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "isLocationAvailable.onFailure() e : " + e);
                }
            });
        } else {
            task.addOnFailureListener(onFailureListener);
        }
    }

    /**
     * Asks for high-accuracy fixes delivered to the cached location-updates PendingIntent;
     * completion is reported only through the listeners.
     */
    public void requestLocationUpdatesNonBlocking(Context context, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {
        Log.i(TAG, "requestLocationUpdates()");

        // Only the priority is set; interval and other fields keep the defaults of
        // LocationRequest.create().
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task<Void> task = LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, getLocationUpdatesPendingIntent(context));
        if (onSuccessListener == null) {
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "requestLocationUpdates.onSuccess()");
                }
            });
        } else {
            task.addOnSuccessListener(onSuccessListener);
        }
        if (onFailureListener == null) {
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "requestLocationUpdates.onFailure() e : " + e);
                }
            });
        } else {
            task.addOnFailureListener(onFailureListener);
        }
    }

    /**
     * Same request as the non-blocking variant, but waits for registration and returns whether it
     * succeeded; must run off the main thread.
     */
    public boolean requestLocationUpdatesBlocking(Context context) {
        Log.i(TAG, "requestLocationUpdatesBlocking()");
        boolean isSuccessful = false;

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task<Void> task = LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, getLocationUpdatesPendingIntent(context));
        try {
            // A failed task makes await throw ExecutionException, which is caught and leaves
            // isSuccessful false.
            Tasks.await(task);
            isSuccessful = task.isSuccessful();
            if (!isSuccessful) {
                Exception exception = task.getException();
                if (exception != null) {
                    exception.printStackTrace();
                    Log.i(TAG, "requestLocationUpdatesBlocking() e : " + exception);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "requestLocationUpdatesBlocking() isSuccessful : " + isSuccessful);
        return isSuccessful;
    }

    /**
     * Unregisters the location updates tied to the cached PendingIntent and waits; returns false
     * when the removal fails or the wait is interrupted.
     */
    public boolean removeLocationUpdatesBlocking(Context context) {
        Log.i(TAG, "removeLocationUpdatesBlocking()");
        boolean isSuccessful = false;

        Task<Void> task = LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(getLocationUpdatesPendingIntent(context));
        try {
            Tasks.await(task);
            isSuccessful = task.isSuccessful();
            if (!isSuccessful) {
                Exception exception = task.getException();
                if (exception != null) {
                    exception.printStackTrace();
                    Log.i(TAG, "removeLocationUpdatesBlocking() e : " + exception);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "removeLocationUpdatesBlocking() isSuccessful : " + isSuccessful);
        return isSuccessful;
    }

    /**
     * Listener-based removal; addGeofencesNonBlocking calls it with nulls, so the logging defaults
     * then apply.
     */
    public void removeLocationUpdatesNonBlocking(Context context, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {
        Log.i(TAG, "removeLocationUpdates()");

        Task<Void> task = LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(getLocationUpdatesPendingIntent(context));
        if (onSuccessListener == null) {
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "removeLocationUpdates.onSuccess()");
                }
            });
        } else {
            task.addOnSuccessListener(onSuccessListener);
        }
        if (onFailureListener == null) {
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "removeLocationUpdates.onFailure() e : " + e);
                }
            });
        } else {
            task.addOnFailureListener(onFailureListener);
        }
    }

    /**
     * Reads geofences from the database, registers them and waits; on success it also stops
     * location updates, since transitions now arrive through the geofence intent.
     */
    public boolean addGeofencesBlocking(Context context) {
        Log.i(TAG, "addGeofencesBlocking()");
        boolean isSuccessful = false;

        ArrayList<Geofence> geofences = getGeofences(context);
        // Null and empty lists are treated alike: nothing is registered, location updates are
        // stopped and true is returned, because there is nothing to monitor.
        if (geofences == null || geofences.size() == 0) {
            Log.i(TAG, "addGeofencesBlocking() geofences empty.");
            // The result of the removal is not part of this method's return value.
            removeLocationUpdatesBlocking(context);
            return true;
        }
        GeofencingRequest geofencingRequest = getGeofencingRequest(geofences);
        PendingIntent pendingIntent = getGeofencePendingIntent(context);

        // Registration goes to the cached geofence PendingIntent, so removeAllGeofences can later
        // drop these same geofences.
        Task<Void> task = LocationServices.getGeofencingClient(context).addGeofences(geofencingRequest, pendingIntent);
        try {
            Tasks.await(task);
            isSuccessful = task.isSuccessful();
            // Location updates are stopped only after geofences are in place, keeping one of the
            // two mechanisms active throughout.
            if (isSuccessful) {
                removeLocationUpdatesBlocking(context);
            } else {
                Exception exception = task.getException();
                if (exception != null) {
                    exception.printStackTrace();
                    Log.i(TAG, "addGeofencesBlocking() e : " + exception);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "addGeofencesBlocking() isSuccessful : " + isSuccessful);
        return isSuccessful;
    }

    /**
     * Listener-based counterpart of addGeofencesBlocking; it returns before the client answers.
     */
    public void addGeofencesNonBlocking(Context context, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {
        Log.i(TAG, "addGeofencesNonBlocking()");

        ArrayList<Geofence> geofences = getGeofences(context);
        // With nothing to register, neither supplied listener is called; only location updates are
        // removed.
        if (geofences == null || geofences.size() == 0) {
            Log.i(TAG, "addGeofences() geofences empty.");
            removeLocationUpdatesNonBlocking(context, null, null);
            return;
        }
        GeofencingRequest geofencingRequest = getGeofencingRequest(geofences);
        PendingIntent pendingIntent = getGeofencePendingIntent(context);

        Task<Void> task = LocationServices.getGeofencingClient(context).addGeofences(geofencingRequest, pendingIntent);
        if (onSuccessListener == null) {
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "addGeofences.onSuccess()");
                    // The default success path also stops location updates, mirroring the blocking
                    // variant.
                    removeLocationUpdatesNonBlocking(context, null, null);
                }
            });
        } else {
            // A caller-supplied success listener replaces the default one, so location updates
            // stay registered unless that caller removes them.
            task.addOnSuccessListener(onSuccessListener);
        }
        if (onFailureListener == null) {
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "addGeofences.onFailure() e : " + e);
                }
            });
        } else {
            task.addOnFailureListener(onFailureListener);
        }
    }

    /**
     * Removes every geofence registered with the cached intent, either waiting for the result or
     * returning at once with logging listeners.
     */
    public void removeAllGeofences(Context context, boolean isBlocking) {
        Log.i(TAG, "removeAllGeofences() isBlocking : " + isBlocking);
        // getGeofencePendingIntent creates and caches the intent if none exists yet, so removal
        // works even when nothing was added in this process.
        Task<Void> task = LocationServices.getGeofencingClient(context).removeGeofences(getGeofencePendingIntent(context));
        if (isBlocking) {
            try {
                Tasks.await(task);
                if (task.isSuccessful()) {
                    Log.i(TAG, "removeAllGeofences.onSuccess()");
                    // Clearing the cache after a successful blocking removal makes the next call
                    // build a new PendingIntent; the non-blocking branch keeps the cached one.
                    mGeofencePendingIntent = null;
                } else {
                    Exception exception = task.getException();
                    Log.i(TAG, "removeAllGeofences.onFailure() e : " + exception);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            // Default listeners only log; no state changes on this path.
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "removeAllGeofences.onSuccess()");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "removeAllGeofences.onFailure() e : " + e);
                }
            });
        }

    }

    /**
     * Waits for removal of all geofences tied to the cached intent and returns the outcome; the
     * cached intent itself is kept.
     */
    public boolean removeAllGeofencesBlocking(Context context) {
        Log.i(TAG, "removeAllGeofencesBlocking()");
        boolean isSuccessful = false;
        Task<Void> task = LocationServices.getGeofencingClient(context).removeGeofences(getGeofencePendingIntent(context));
        try {
            Tasks.await(task);
            isSuccessful = task.isSuccessful();
            if (!isSuccessful) {
                Exception exception = task.getException();
                Log.i(TAG, "removeAllGeofencesBlocking() e : " + exception);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "removeAllGeofencesBlocking() isSuccessful : " + isSuccessful);
        return isSuccessful;
    }

    /**
     * Listener-based removal; null listeners get logging defaults, as in the other non-blocking
     * methods.
     */
    public void removeAllGeofencesNonBlocking(Context context, OnSuccessListener<Void> onSuccessListener, OnFailureListener onFailureListener) {
        Log.i(TAG, "removeAllGeofencesNonBlocking()");
        Task<Void> task = LocationServices.getGeofencingClient(context).removeGeofences(getGeofencePendingIntent(context));
        if (onSuccessListener == null) {
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "removeAllGeofencesNonBlocking.onSuccess()");
                }
            });
        } else {
            task.addOnSuccessListener(onSuccessListener);
        }
        if (onFailureListener == null) {
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "removeAllGeofencesNonBlocking.onFailure() e : " + e);
                }
            });
        } else {
            task.addOnFailureListener(onFailureListener);
        }
    }

    /**
     * The adapter is a shared singleton opened for this read and closed right after, so each call
     * reads the current database contents.
     */
    private ArrayList<Geofence> getGeofences(Context context) {
        GeofenceDbAdapter geofenceDbAdapter = GeofenceDbAdapter.getInstance();
        geofenceDbAdapter.open(context);
        ArrayList<Geofence> geofences = geofenceDbAdapter.getGeofences();
        geofenceDbAdapter.close();
        return geofences;
    }

    /**
     * Wraps the given list in a request; callers pass only non-empty lists, since both add methods
     * return early on empty ones.
     */
    private GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // No initial trigger when the geofences are added.
        builder.setInitialTrigger(0);
        builder.addGeofences(geofences);
        return builder.build();
    }

    /**
     * Built once and reused; the stable instance lets later removeGeofences calls match the
     * geofences registered with it.
     */
    private PendingIntent getGeofencePendingIntent(Context context) {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionsBroadcastReceiver.class);
        intent.setAction("com.bratevo.tcandroid.module.gcm.GeofenceTransitions.action.ACTION_GEOFENCE_LOCATION_UPDATES");

        // Request code 0 is also used for the location-updates intent, but the two differ in
        // target receiver and action, so Android keeps them as separate PendingIntents;
        // FLAG_UPDATE_CURRENT reuses an existing matching one and replaces its extras.
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    /**
     * Lazily built and cached like the geofence intent, targeting a different receiver so location
     * fixes and geofence transitions arrive through separate broadcasts.
     */
    private PendingIntent getLocationUpdatesPendingIntent(Context context) {
        if (mLocationUpdatesPendingIntent != null) {
            return mLocationUpdatesPendingIntent;
        }
        // The action string is part of the intent's identity, so request and removal must both use
        // this same instance for removal to match.
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("com.bratevo.tcflex2.ACTION_LOCATION_UPDATES");
        mLocationUpdatesPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mLocationUpdatesPendingIntent;
    }


}
