/*
 * Decides whether a base station runs firmware older than a given threshold version, comparing
 * four dot-separated numeric parts. The two constants are thresholds to pass as the second
 * argument. The method returns true for an older version and also whenever either string cannot be
 * parsed into four integers, so callers treat unreadable versions as old.
 */
package com.bratevo.tcandroid.data;

import com.bratevo.tcandroid.utils.Logger;

public class BackwardCompatibility
{
    private static final String TAG = BackwardCompatibility.class.getSimpleName();
    private static final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    public static final String VOLUME_SLIDER_BASE_STATION_VERSION = "3.0.2021.03241";
    public static final String FAVORITE_IR_WITH_CONID_BASE_STATION_VERSION = "3.0.2021.05131";

    /**
     * Example: current "3.0.2021.03241" against FAVORITE_IR_WITH_CONID_BASE_STATION_VERSION
     * "3.0.2021.05131" has equal first three parts, and 3241 < 5131 gives true; equal versions
     * give false. Parts past the fourth are ignored, and a null argument throws at split before
     * any check.
     */
    public static boolean isBackward(String curBaseStationVersion, String issueBaseStationVersion)
    {
        String[] curBaseStationVersionDigits = curBaseStationVersion.split("\\.");
        if (curBaseStationVersionDigits.length < 4)
        {
            log.e("isBackward curBaseStationVersion format is wrong. version : " + curBaseStationVersion);
            return true;
        }

        String[] issueBaseStationVersionDigits = issueBaseStationVersion.split("\\.");
        if (issueBaseStationVersionDigits.length < 4)
        {
            log.e("isBackward issueBaseStationVersion format is wrong. version : " + issueBaseStationVersion);
            return true;
        }

        int clientMajorVersion, clientMinorVersion, clientBuildVersion1, clientBuildVersion2;
        int serverMajorVersion, serverMinorVersion, serverBuildVersion1, serverBuildVersion2;
        // parseInt accepts leading zeros, so "03241" reads as 3241; an empty or non-numeric part
        // throws and is caught below.
        try {
            clientMajorVersion = Integer.parseInt(curBaseStationVersionDigits[0]);
            clientMinorVersion = Integer.parseInt(curBaseStationVersionDigits[1]);
            clientBuildVersion1 = Integer.parseInt(curBaseStationVersionDigits[2]);
            clientBuildVersion2 = Integer.parseInt(curBaseStationVersionDigits[3]);

            serverMajorVersion = Integer.parseInt(issueBaseStationVersionDigits[0]);
            serverMinorVersion = Integer.parseInt(issueBaseStationVersionDigits[1]);
            serverBuildVersion1 = Integer.parseInt(issueBaseStationVersionDigits[2]);
            serverBuildVersion2 = Integer.parseInt(issueBaseStationVersionDigits[3]);
        } catch (Exception e) {
            log.printStackTrace(e);
            return true;
        }

        // A higher part decides the result before lower parts are compared
        if (clientMajorVersion != serverMajorVersion) return clientMajorVersion < serverMajorVersion;
        if (clientMinorVersion != serverMinorVersion) return clientMinorVersion < serverMinorVersion;

        if (clientBuildVersion1 != serverBuildVersion1) return clientBuildVersion1 < serverBuildVersion1;
        // When the last part is equal or greater, the versions are not older and the method falls
        // through to false.
        if (clientBuildVersion2 < serverBuildVersion2) return true;

        return false;
    }
}
