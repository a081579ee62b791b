package com.bratevo.tcandroid.module.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

/**
 * Re-registers the stored geofences: removes the current ones, then adds those kept in
 * the geofence database.
 */
public class GeofenceService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status> {
    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    protected GoogleApiClient mGoogleApiClient;

    protected ArrayList<Geofence> mGeofenceList;

    private PendingIntent mGeofencePendingIntent;

    private final int REMOVE = 0;
    private final int ADD = 1;
    /**
     * Records which request the next onResult answers: REMOVE after onConnected, ADD once the
     * re-add has been sent.
     */
    private int mAction = REMOVE;

    public GeofenceService() {
        mGoogleApiClient = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        log.d("[GCM][GeofenceService]GeofenceService onCreate~~~~");

        if (mGoogleApiClient == null) {
            log.d("[GCM][GeofenceService]GeofenceService buildGoogleApiClient");
            buildGoogleApiClient();
        }

        // On API 26+ a service started with startForegroundService must call startForeground soon
        // after. Calling it in onCreate runs it once per service instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        log.d("[GCM][GeofenceService]GeofenceService onStartCommand~~~~");
        // Only a start with an intent connects the client, and connecting is what starts the
        // remove-then-add sequence.
        if (paramIntent == null) {
            log.d("[GCM][GeofenceService]GeofenceService intent == null");
        } else {
            mGoogleApiClient.connect();
        }
        // 2 is Service.START_NOT_STICKY: if the process is killed, the service is not restarted
        // until something starts it again.
        return 2;
    }

    @Override
    public void onDestroy() {
        log.d("[GCM][GeofenceService]GeofenceService onDestroy~~~~");
        super.onDestroy();
    }

    @Override
    public void onResult(Status status) {
        log.d("[GCM][GeofenceService]onResult ... " + status.toString());

        // Disconnect and stop the service unless an add request is still pending.
        boolean doneBuildGoogleApi = true;
        if (status.isSuccess()) {
            log.d("[GCM][GeofenceService]GeofenceService Success. action = " + (mAction == REMOVE ? "REMOVE" : "ADD"));

            if (mAction == REMOVE) {
                try {
                    // Add the new geofence
                    mAction = ADD;
                    populateGeofenceList();
                    // With an empty list the old geofences stay removed and nothing new is added.
                    if ((mGeofenceList != null) && (mGeofenceList.size() > 0)) {
                        doneBuildGoogleApi = false;
                        // Build the request: include geofence list.
                        LocationServices.GeofencingApi.addGeofences(
                                mGoogleApiClient,
                                getGeofencingRequest(mGeofenceList),
                                getGeofencePendingIntent()).setResultCallback(this);
                    }
                } catch (SecurityException e) {
                    log.e("[GCM][GeofenceService]Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences" + e);
                }
            }
        } else {
            log.e("[GCM][GeofenceService]GeofenceService error");
        }

        if (doneBuildGoogleApi == true) {
            mGoogleApiClient.disconnect();
            stopSelf();
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log.i("[GCM][GeofenceService]Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        log.i("[GCM][GeofenceService]Connected to GoogleApiClient");
        try {
            // Reset on every connection, so a reconnect starts again from removal.
            mAction = REMOVE;
            LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient,
                    getGeofencePendingIntent()
            ).setResultCallback(this); // Result processed in onResult().
        } catch (SecurityException e) {
            log.e("[GCM][GeofenceService]Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences" + e);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        log.i("[GCM][GeofenceService]Connection suspended");
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void populateGeofenceList() {
        GeofenceDbAdapter geofenceDbAdapter = GeofenceDbAdapter.getInstance();
        geofenceDbAdapter.open(this);
        mGeofenceList = geofenceDbAdapter.getGeofences();
        geofenceDbAdapter.close();
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest(ArrayList<Geofence> geofencelist) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // No initial trigger when the geofences are added.
        builder.setInitialTrigger(0);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(geofencelist);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the broadcast receiver that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        // This uses the same receiver, action and request code 0 as GeofenceManager, so removing
        // here also removes geofences registered there.
        Intent intent = new Intent(this, GeofenceTransitionsBroadcastReceiver.class);
        intent.setAction("com.bratevo.tcandroid.module.gcm.GeofenceTransitions.action.ACTION_GEOFENCE_LOCATION_UPDATES");
        mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        // Creating a channel again with an existing id is harmless, so this can run on every
        // onCreate.
        String NOTIFICATION_CHANNEL_ID = "com.bratevo.tcmobile";
        String channelName = "My Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.gcm_noti_icon)
                .build();
        // The notification id must be non-zero. The empty title and text with the small icon still
        // provide the notification that a foreground service requires.
        startForeground(1, notification);
    }
}
