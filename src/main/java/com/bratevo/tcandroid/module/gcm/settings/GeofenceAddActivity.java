/*
 * Lets the user place a circular geofence on a map and returns it to the caller. onCreate reads a
 * list position and a GeofenceSettingsItem from the starting intent. onStart connects the location
 * client, whose first fix seeds the marker point and starts a reverse-geocoding lookup through
 * FetchAddressIntentService. The map is drawn once both a point and the map exist, a long press
 * moves the point and starts a fresh lookup, and the seek bar sets the radius. The done button and
 * the address result share mCanFinish, and finishAction runs once both have happened, handing the
 * item back as the activity result.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.gcm.FetchAddressIntentService;
import com.bratevo.tcandroid.utils.Logger;

import java.util.Date;

public class GeofenceAddActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    /**
     * Limits used by getMaxRadius: the computed seek-bar maximum is RADIUS_MAX_MIN at ZOOM_MAX
     * before being held between RADIUS_MAX_LIMITE and RADIUS_MAX_MAX.
     */
    final double RADIUS_MAX_MAX  = 10000;  // 10 km
    final double RADIUS_MAX_MIN = 90;  // 90 m
    final double RADIUS_MAX_LIMITE = 200;  // 200 m
    /**
     * Zero point of the seek bar, so progress p means a radius of p + 50 m; it is also the radius
     * that getZoomLevel maps to ZOOM_MAX.
     */
    final double RADIUS_MIN = 50;  // 50 m
    /**
     * A camera zoom outside ZOOM_MIN..ZOOM_MAX is pushed back by the camera listener set in
     * initMap.
     */
    final float ZOOM_MAX = 18;  // zoom level = 18
    final float ZOOM_MIN = 2;  // zoom level = 2
    /**
     * Geofence centre: null until the first location fix, then replaced by each long press;
     * setupCurrentLocation keeps an existing point, so a restart does not move a chosen one.
     */
    protected LatLng mMakerPoint = null;
    protected double mRadius = 100;    // 100 m
    /**
     * Upper end of the radius range, recomputed from the zoom on each camera change; the initial
     * 200 gives a bar of 0..150 with the 100 m default at 50.
     */
    protected double mMaxRadius = 200; // 200 m
    protected Circle mCircle = null;
    protected boolean mCanFinish = false;   // set by the first of done press and address result
    /**
     * Returned unchanged in the result intent under the same key it arrived with.
     */
    protected int mListPosition;
    /**
     * Address of the latest lookup; set to null when a long press starts a new one.
     */
    protected String mAddress = null;
    /**
     * True from onStart until the first location is handled or onStop runs; while true, location
     * updates are accepted and a suspended connection is retried.
     */
    protected boolean haveToConnect = false;
    protected GeofenceSettingsItem mGeofenceSettingsItem;
    protected GoogleMap mGoogleMap;
    protected SeekBar mSeekBar;
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Receiver of the most recent lookup; onReceiveResult compares itself against it.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * Registers this activity for connection callbacks and the location API; the client only
     * connects later, in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.d("geodev", "start");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        Log.d("geodev", "End");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_add);

        Intent intent = getIntent();
        // The caller must supply "bundle" holding "GeofenceSettingsItem"; without them the lines
        // below throw NullPointerException.
        mListPosition = intent.getIntExtra("ListViewPosition", 0);
        log.d("[GCM][GeofenceActivity]mPosition : " + mListPosition);
        Bundle bundle = intent.getBundleExtra("bundle");
        mGeofenceSettingsItem = bundle.getParcelable("GeofenceSettingsItem");
        log.d("[GCM][GeofenceActivity]title :" + mGeofenceSettingsItem.getTitle());
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map and the first location fix arrive in either order; whichever comes second calls
        // initMap, so it runs once.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                if (mMakerPoint != null)
                    initMap();
            }
        });

        mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        buildGoogleApiClient();
        // Progress is offset by RADIUS_MIN: with a maximum of 200 and a radius of 100 the bar runs
        // 0..150 and starts at 50.
        mSeekBar.setMax((int) (mMaxRadius -RADIUS_MIN));
        mSeekBar.setProgress((int) (mRadius -RADIUS_MIN));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change mRadius, and the circle follows at once if it has been
                // drawn; progress 30 gives 80 m.
                if (fromUser) {
                    mRadius = progress + RADIUS_MIN;
                    log.d("[GCM][GeofenceActivity]progress = " + progress + ",radius = " + mRadius);
                    if (mCircle != null)
                        mCircle.setRadius(mRadius);
                    if (mGoogleMap != null) {
                    }
                }
            }
        });

        final Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes if the address is already in; otherwise records the press so the
                // address result finishes instead.
                if (mCanFinish && mAddress != null)
                    finishAction();
                else
                    mCanFinish = true;
            }
        });
    }

    /**
     * Needs mMakerPoint and mAddress set; writes the point, address and radius into the item with
     * -1 first and true last, then returns it under the keys onCreate read.
     */
    protected void finishAction() {
        mGeofenceSettingsItem.setItem(-1, mAddress, mMakerPoint.latitude, mMakerPoint.longitude, (float)mRadius, true);
        Intent intent = new Intent();
        intent.putExtra("ListViewPosition", mListPosition);
        Bundle bundle = new Bundle();
        bundle.putParcelable("GeofenceSettingsItem", mGeofenceSettingsItem);
        intent.putExtra("bundle", bundle);
        setResult(0, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.d("[GCM][GeofenceActivity]GeofenceSetting onStart");
        // Set before connecting so that onConnected, onLocationChanged and setupCurrentLocation
        // re-read the location and look up the kept point again.
        haveToConnect = true;
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.d("[GCM][GeofenceActivity]GeofenceSetting onStop");
        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
        // Cleared so a suspension after stopping does not reconnect.
        haveToConnect = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        log.i("[GCM][GeofenceActivity]Connection failed: ConnectionResult.getErrorCode() = " + arg0.getErrorCode());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        log.i("[GCM][GeofenceActivity]onConnected");
        // Gets the best and most recent location currently available,
        // which may be null in rare cases when a location is not available.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // With no cached fix, updates are requested every second; onLocationChanged passes the
        // first one on and haveToConnect then drops the rest.
        if (currentLocation == null) {
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(1 * 1000);        // 1 second, in milliseconds
            mLocationRequest.setFastestInterval(1 * 1000); // 1 second, in milliseconds
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            setupCurrentLocation(currentLocation);
        }
    }

    /**
     * Clears haveToConnect, sets the marker point only if none exists, and always starts the
     * lookup for mMakerPoint rather than for the new fix.
     */
    private void setupCurrentLocation(Location currentLocation) {
        haveToConnect = false;
        log.i("[GCM][GeofenceActivity]currentLocation : " + currentLocation);
        if (mMakerPoint == null) {
            mMakerPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (mGoogleMap != null)
                initMap();
        }
        Location pointLocation = new Location("Point");
        pointLocation.setLatitude(mMakerPoint.latitude);
        pointLocation.setLongitude(mMakerPoint.longitude);
        pointLocation.setTime(new Date().getTime());
        startIntentService(pointLocation);
    }

    @Override
    public void onLocationChanged(Location location) {
        if ((location != null) && (haveToConnect == true)) {
            log.d("[GCM][GeofenceActivity]set current currentLocation = " + location);
            setupCurrentLocation(location);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (haveToConnect == true) {
            log.i("[GCM][GeofenceActivity]Connection suspended");
            mGoogleApiClient.connect();
        }
    }
    private void initMap() {
        // Camera changes within 500 ms of this time are taken as coming from the moveCamera below
        // and ignored by the camera listener.
        final long delayedTime = System.currentTimeMillis();
        float zoomLevel = getZoomLevel(mRadius);
        log.d("[GCM][GeofenceActivity]initMap zoom = " + zoomLevel);
        // Kept final so the long-press handler can move this same marker.
        final Marker maker = mGoogleMap.addMarker(new MarkerOptions()
                .position(mMakerPoint)
                .title("Geofence"));
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMakerPoint, zoomLevel));
        mCircle = mGoogleMap.addCircle(new CircleOptions()
                .center(mMakerPoint)
                .radius(mRadius)
                .strokeColor(0x4500ADFF)
                .fillColor(0x22ADD8FF));
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng point) {
            }
        });
        mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng point) {
                log.d("[GCM][GeofenceActivity]" + point);
                // A new point discards the old address and any pending done press, so done must be
                // pressed again and finishing waits for the new lookup.
                mCanFinish = false;
                mAddress = null;
                mMakerPoint = point;
                maker.setPosition(point);
                mCircle.setCenter(point);
                Location pointLocation = new Location("Point");
                pointLocation.setLatitude(mMakerPoint.latitude);
                pointLocation.setLongitude(mMakerPoint.longitude);
                pointLocation.setTime(new Date().getTime());
                startIntentService(pointLocation);
            }
        });

        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition p) {
                if ((System.currentTimeMillis() - delayedTime) < 500) {
                    log.i("[GCM][GeofenceActivity]Ignore init data ..");
                    return;
                }
                log.d("[GCM][GeofenceActivity]zoom = " + p.zoom);
                // A zoom past either limit is animated back over 1 ms; the camera change that
                // follows passes through this listener again.
                if (p.zoom > ZOOM_MAX) {
                    mGoogleMap.animateCamera(
                            CameraUpdateFactory.zoomTo(GeofenceAddActivity.this.ZOOM_MAX), 1, null);
                } else if (p.zoom < ZOOM_MIN) {
                    mGoogleMap.animateCamera(
                            CameraUpdateFactory.zoomTo(GeofenceAddActivity.this.ZOOM_MIN), 1, null);
                } else {
                    // Within the limits the seek-bar range follows the zoom: at zoom 15 the
                    // maximum is 720 m, so the bar runs 0..670.
                    mMaxRadius = getMaxRadius(p.zoom);
                    log.d("[GCM][GeofenceActivity]zoom = " + p.zoom + " max r = " + mMaxRadius);
                    mSeekBar.setMax((int) (mMaxRadius - RADIUS_MIN));
                }
            }
        });
    }

    /**
     * ZOOM_MAX minus log2(radius / 50): 50 m gives 18, 100 m gives 17 and 200 m gives 16, one
     * level out per doubling of the radius.
     */
    public float getZoomLevel(double circleRadius) {
        double radius = circleRadius / RADIUS_MIN;
        return (float) (ZOOM_MAX - Math.log(radius) / Math.log(2));
    }

    /**
     * 90 m times 2 to the power of the levels below ZOOM_MAX, held between 200 and 10000 m: zoom
     * 18 gives 90, raised to 200; zoom 15 gives 720; zoom 10 gives 23040, cut to 10000.
     */
    public double getMaxRadius(float zoomLevel) {
        double perZoomLevel = (ZOOM_MAX - zoomLevel) / 1;
        double radius = RADIUS_MAX_MIN * Math.exp(perZoomLevel * Math.log(2));
        radius = Math.max(radius, RADIUS_MAX_LIMITE);
        radius = Math.min(radius, RADIUS_MAX_MAX);
        return radius;
    }

    /**
     * Sends the location and a fresh receiver to FetchAddressIntentService; its answer comes back
     * through AddressResultReceiver.onReceiveResult.
     */
    protected void startIntentService(Location mLocation) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // Each lookup gets its own receiver, so a result of an earlier lookup can be told apart.
        mResultReceiver = new AddressResultReceiver(new Handler());
        intent.putExtra("kr.co.oshung.tcgcm.RECEIVER", mResultReceiver);
        intent.putExtra("kr.co.oshung.tcgcm.LOCATION_DATA_EXTRA", mLocation);
        startService(intent);
    }

    /**
     * Reads the address string from the result bundle; resultCode is not looked at.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            // The Handler is created on the main thread, so results are delivered there
            // alongside the button and map callbacks that share mCanFinish.
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only the latest lookup counts; the result of a point since moved is dropped.
            if (this != mResultReceiver)
                return;
            // A second result for the same point (a restart looks it up again) is no done press.
            boolean bFirstResult = mAddress == null;
            mAddress = resultData.getString("kr.co.oshung.tcgcm.RESULT_DATA_KEY");
            log.d("[GCM][GeofenceActivity]I got it --- " + mAddress);
            if (mCanFinish && bFirstResult)
                finishAction();
            else
                mCanFinish = true;
        }
    }
}
