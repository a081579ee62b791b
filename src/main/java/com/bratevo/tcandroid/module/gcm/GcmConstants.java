/*
 * Shared constants for the push-message module: numeric result codes, intent keys built from
 * PACKAGE_NAME, integer push type codes, a connection timeout, and the Wear data item path and URI
 * used for geofence ids.
 */
package com.bratevo.tcandroid.module.gcm;

import android.net.Uri;

public final class GcmConstants {

    public static final int MAX_DB_NUMBER = 500;

    public static final String PACKAGE_NAME = "kr.co.example.tcgcm";

    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

    /**
     * Each key is PACKAGE_NAME plus a suffix, so RECEIVER equals PACKAGE_NAME followed by
     * ".RECEIVER".
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    /**
     * GcmTcService.setPushType falls back to 4, the value of PUSH_TYPE_GENERAL, when noti_type is
     * missing or not an integer.
     */
    public static final int PUSH_TYPE_GEOFENCE      = 1;
    public static final int PUSH_TYPE_NFC       = 2;
    public static final int PUSH_TYPE_INTERCOM = 3;
    public static final int PUSH_TYPE_GENERAL = 4;
	public static final int PUSH_TYPE_DOOR = 5;
    public static final int PUSH_TYPE_MCS_ON    = 6;
    public static final int PUSH_TYPE_MCS_INST  = 7;
    public static final int PUSH_TYPE_MCS_URC   = 8;

    public static final int API_KEY_TYPE = 1;
    public static final long CONNECTION_TIME_OUT_MS = 100;

    // Wearable
    public static final String GEOFENCE_DATA_ITEM_PATH = "/geofenceid";

    /**
     * Built once at class load as a URI with scheme "wear" and path GEOFENCE_DATA_ITEM_PATH.
     */
    public static final Uri GEOFENCE_DATA_ITEM_URI =
            new Uri.Builder().scheme("wear").path(GEOFENCE_DATA_ITEM_PATH).build();

    public static final String KEY_GEOFENCE_ID = "geofence_id";
}
