// Stand-in for com.google.android.gms.location.LocationServices (Play services location: fixes and geofencing
// need Google Play services). Knows only the locations a run or test hands deliverLocation(); passes each on to
// the registered update PendingIntents and listeners, and checks it against the added geofences, sending
// enter/exit transitions to their PendingIntent as GeofencingEvent reads them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationServices {
    private static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<>();

    /** For GoogleApiClient.Builder.addApi: its client connects at once, without Google Play services. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocalClient(looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // The client argument is ignored, so the answer is the same whether or not it is
            // connected, unlike Play services, which answers through the connected client.
            return LocationServices.getLastLocation();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            synchronized (LocationServices.class) {
                // The request is ignored. Each listener gets every location handed to
                // deliverLocation, whatever its priority or intervals, while Play services paces
                // updates by the request.
                if (listener != null && !sListeners.contains(listener)) {
                    sListeners.add(listener);
                }
            }
            return PendingResults.immediatePendingResult(new Status(0));
        }
    };

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                PendingIntent pendingIntent) {
            LocationServices.addGeofences(request, pendingIntent);
            // This always reports success (status 0). Play services can fail here, for example
            // with GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE.
            return PendingResults.immediatePendingResult(new Status(0));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            LocationServices.removeGeofences(pendingIntent);
            return PendingResults.immediatePendingResult(new Status(0));
        }
    };

    private static Location sLastLocation;
    private static final List<PendingIntent> sUpdateIntents = new ArrayList<>();
    private static final List<LocationListener> sListeners = new ArrayList<>();
    /** Added geofences by PendingIntent: request id -> region, and whether the last location was inside. */
    private static final Map<PendingIntent, Map<String, Geofence.Region>> sGeofences = new HashMap<>();
    private static final Map<PendingIntent, Map<String, Boolean>> sInside = new HashMap<>();
    private static final Map<PendingIntent, Integer> sInitialTrigger = new HashMap<>();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    // ---- hooks for a run or test ----

    /**
     * Hands in a location fix: it becomes the last location, goes to every update PendingIntent (as a
     * LocationResult with availability) and listener, and fires enter/exit for the geofences it crosses.
     */
    public static void deliverLocation(Context context, Location location) {
        List<PendingIntent> intents;
        List<LocationListener> listeners;
        synchronized (LocationServices.class) {
            sLastLocation = location;
            intents = new ArrayList<>(sUpdateIntents);
            listeners = new ArrayList<>(sListeners);
        }
        for (PendingIntent pendingIntent : intents) {
            Intent fillIn = new Intent();
            ArrayList<Location> locations = new ArrayList<>();
            locations.add(location);
            fillIn.putParcelableArrayListExtra(LocationResult.EXTRA_LOCATION_RESULT, locations);
            fillIn.putExtra(LocationAvailability.EXTRA_LOCATION_AVAILABILITY, true);
            send(context, pendingIntent, fillIn);
        }
        for (LocationListener listener : listeners) {
            // Listeners run on the thread that called deliverLocation, not, as in Play services,
            // on the looper of the thread that registered them.
            listener.onLocationChanged(location);
        }
        checkGeofences(context, location);
    }

    /** Forgets every location, registration and geofence. */
    public static synchronized void reset() {
        sLastLocation = null;
        sUpdateIntents.clear();
        sListeners.clear();
        sGeofences.clear();
        sInside.clear();
        sInitialTrigger.clear();
    }

    // ---- state the clients share ----

    static synchronized Location getLastLocation() {
        return sLastLocation;
    }

    static synchronized void addUpdatesIntent(PendingIntent pendingIntent) {
        if (pendingIntent != null && !sUpdateIntents.contains(pendingIntent)) {
            sUpdateIntents.add(pendingIntent);
        }
    }

    static synchronized void removeUpdatesIntent(PendingIntent pendingIntent) {
        sUpdateIntents.remove(pendingIntent);
    }

    static synchronized void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Map<String, Geofence.Region> regions = sGeofences.get(pendingIntent);
        if (regions == null) {
            regions = new HashMap<>();
            sGeofences.put(pendingIntent, regions);
            sInside.put(pendingIntent, new HashMap<String, Boolean>());
        }
        for (Geofence geofence : request.getGeofences()) {
            if (geofence instanceof Geofence.Region) {
                regions.put(geofence.getRequestId(), (Geofence.Region) geofence);
                sInside.get(pendingIntent).remove(geofence.getRequestId());
            }
        }
        sInitialTrigger.put(pendingIntent, request.getInitialTrigger());
    }

    static synchronized void removeGeofences(PendingIntent pendingIntent) {
        sGeofences.remove(pendingIntent);
        sInside.remove(pendingIntent);
        sInitialTrigger.remove(pendingIntent);
    }

    private static void checkGeofences(Context context, Location location) {
        Map<PendingIntent, Map<Integer, List<String>>> events = new HashMap<>();
        synchronized (LocationServices.class) {
            long now = System.currentTimeMillis();
            for (Map.Entry<PendingIntent, Map<String, Geofence.Region>> entry : sGeofences.entrySet()) {
                PendingIntent pendingIntent = entry.getKey();
                Map<String, Boolean> insideById = sInside.get(pendingIntent);
                int initialTrigger = sInitialTrigger.get(pendingIntent);
                Iterator<Geofence.Region> it = entry.getValue().values().iterator();
                while (it.hasNext()) {
                    Geofence.Region region = it.next();
                    // Expired regions are dropped only when a location is handed in, while Play
                    // services stops tracking a geofence once its duration has passed.
                    if (region.expiresAt < now) {
                        it.remove();
                        continue;
                    }
                    float[] distance = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            region.latitude, region.longitude, distance);
                    boolean inside = distance[0] <= region.radius;
                    Boolean before = insideById.put(region.requestId, inside);
                    int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    // A region's first check fires only if the request's initial trigger has that
                    // transition's bit. With the default trigger 5 (ENTER|DWELL), a first location
                    // outside gives EXIT=2, and 5&2=0, so nothing fires. Play services applies the
                    // initial trigger when the geofence is added, but here it waits for the next
                    // handed-in location. Dwell is never computed, only enter and exit.
                    boolean fire = before == null
                            ? (initialTrigger & transition) != 0
                            : before != inside;
                    if (fire && (region.transitionTypes & transition) != 0) {
                        Map<Integer, List<String>> byTransition = events.get(pendingIntent);
                        if (byTransition == null) {
                            byTransition = new HashMap<>();
                            events.put(pendingIntent, byTransition);
                        }
                        List<String> ids = byTransition.get(transition);
                        if (ids == null) {
                            ids = new ArrayList<>();
                            byTransition.put(transition, ids);
                        }
                        ids.add(region.requestId);
                    }
                }
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<String>>> entry : events.entrySet()) {
            for (Map.Entry<Integer, List<String>> event : entry.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, event.getKey().intValue());
                fillIn.putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, event.getValue().toArray(new String[0]));
                fillIn.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
                send(context, entry.getKey(), fillIn);
            }
        }
    }

    private static void send(Context context, PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (LocationServices.class) {
                sUpdateIntents.remove(pendingIntent);
                sGeofences.remove(pendingIntent);
                sInside.remove(pendingIntent);
                sInitialTrigger.remove(pendingIntent);
            }
        }
    }

    /** The GoogleApiClient side of API: a local connection that is there at once. */
    static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        /**
         * The "binding" succeeds at once and the "service" is connected right after; both are reported on the
         * GoogleApiClient's looper, as it wants.
         */
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                    connected = true;
                    if (connectionCallbacks != null) {
                        connectionCallbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
