/*
 * Shows the notification settings menu and sends each tapped row to its own screen. Positions 0
 * and 1 open the same log activity with ARCHIVE set to false or true, 2 opens push settings, 4
 * opens NFC settings or a no-NFC alert, and 5 opens general settings and waits for a result. A
 * result code of 100 from general settings opens NFC settings. Position 3 requests location
 * permissions through Dexter with two combined listeners: one opens geofence settings once
 * everything is granted, and a snackbar appears on any denial. From API 30 onward, background
 * location is requested in a second round started from the first listener.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GcmSettings extends Activity {
    private final String TAG = GcmSettings.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    /**
     * Ties the general settings launch to its handling in onActivityResult. Both places must use
     * this value.
     */
    protected final int GENERAL_SETTINGS_REQUEST_CODE = 998;
    private com.bratevo.tcandroid.module.setup.adapter.GcmSettingsListViewAdapter mNotificationMenuListViewAdapter;
    private ListView mNotificationMenuListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm_settings);

        mNotificationMenuListView = (ListView) findViewById(R.id.gcmSettingslistView);
        mNotificationMenuListViewAdapter = new com.bratevo.tcandroid.module.setup.adapter.GcmSettingsListViewAdapter(this);
        mNotificationMenuListView.setAdapter(mNotificationMenuListViewAdapter);

        // The position is the row index in the list. Positions outside 0 to 5 fall through the
        // switch and do nothing.
        mNotificationMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i;
                switch (position) {
                    case 0:
                        i = new Intent(getBaseContext(), com.bratevo.tcandroid.module.gcm.settings.NotificationLogActivity.class);
                        // Positions 0 and 1 differ only in the ARCHIVE extra passed to the same
                        // activity.
                        i.putExtra("ARCHIVE", false);
                        startActivity(i);
                        break;
                    case 1:
                        i = new Intent(getBaseContext(), com.bratevo.tcandroid.module.gcm.settings.NotificationLogActivity.class);
                        i.putExtra("ARCHIVE", true);
                        startActivity(i);
                        break;
                    case 2:
                        i = new Intent(getBaseContext(), com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
                        startActivity(i);
                        break;
                    case 3:
                        final ArrayList<String> permissionList =
                                new ArrayList<>();
                        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        // Background location exists only from API 29 (Q). On those versions all
                        // three permissions must be granted before geofence settings open. From
                        // Android 11 (R) it is requested on its own afterwards.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            permissionList.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        }
                        // Both listeners receive the same report: one drives the grant flow and
                        // the other shows the denial snackbar.
                        Dexter.withContext(GcmSettings.this)
                                .withPermissions(permissionList)
                                .withListener(new CompositeMultiplePermissionsListener(getPermissionListener(), getSnackbarListener()))
                                .check();
                        break;
                    case 4:
                        // NFC settings open only on devices that report NFC hardware. Other
                        // devices get an explanatory dialog instead.
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
                            i = new Intent(getBaseContext(), com.bratevo.tcandroid.module.gcm.settings.NfcSettingsActivity.class);
                            startActivity(i);
                        } else {
                            nfcOnAlert();
                        }
                        break;
                    case 5:
                        i = new Intent(getBaseContext(), com.bratevo.tcandroid.module.gcm.settings.GeneralSettingsActivity.class);
                        // Launched for a result so onActivityResult can react to what general
                        // settings returns.
                        startActivityForResult(i, GENERAL_SETTINGS_REQUEST_CODE);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // NFC 인식 처리
        if (requestCode == GENERAL_SETTINGS_REQUEST_CODE) {
            // Only result code 100 triggers the jump to NFC settings. Every other code is ignored.
            if (resultCode == 100) {
                Intent intentNfc = new Intent(getBaseContext(), com.bratevo.tcandroid.module.gcm.settings.NfcSettingsActivity.class);
                startActivity(intentNfc);
            }
        }
    }

    /**
     * Shows an informational dialog. It closes with OK, or with back or an outside tap because it
     * is cancelable.
     */
    protected void nfcOnAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("NFC");
        builder.setMessage("This device does not support NFC.");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Builds the snackbar shown when any requested permission is denied. It stays until dismissed
     * and offers a SETTINGS action. Its callbacks only log.
     */
    private MultiplePermissionsListener getSnackbarListener() {
        return SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                .with(findViewById(R.id.gcm_view_root), "'Geo-Fencing Settings' requires location permission(allow all the time)")
                .withOpenSettingsButton("SETTINGS")
                .withDuration(Snackbar.LENGTH_INDEFINITE)
                .withCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        // Event handler for when the given Snackbar is visible
                        log.d("onShown");
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Event handler for when the given Snackbar has been dismissed
                        log.d("onDismissed event : " + event);
                    }
                })
                .build();
    }

    /**
     * Returns a new listener on each call, so the second background-location round has its own
     * instance.
     */
    private MultiplePermissionsListener getPermissionListener() {
        return new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                    log.d("PermissionGrantedResponse : " + response.getPermissionName());
                }
                for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                    log.d("PermissionDeniedResponse : " + response.getPermissionName());
                }
                // Nothing happens here on denial. The snackbar listener handles that case.
                if (report.areAllPermissionsGranted()) {
                    // On API 30 and later, background location is left out of the first round.
                    // Once coarse and fine are granted, it is checked here and, if missing,
                    // requested alone with a fresh listener pair. When that round grants it, this
                    // method runs again, the check passes and geofence settings open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Dexter.withContext(GcmSettings.this)
                                .withPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                .withListener(new CompositeMultiplePermissionsListener(getPermissionListener(), getSnackbarListener()))
                                .check();
                        // Returning here keeps geofence settings from opening before background
                        // location is granted.
                        return;
                    }
                    Intent intent = new Intent(getBaseContext(), GeofenceSettingsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Skips any custom rationale and lets the system permission dialog appear
                // directly.
                token.continuePermissionRequest();
            }
        };
    }
}
