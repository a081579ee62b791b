/*
 * Reads three 4-byte integers at offsets 4, 8 and 12 of a base-station response payload,
 * converting each with DBParser.ByteToInt, and stores them as the major, minor and build version
 * of the given BaseStationInfo.
 */
package com.bratevo.tcandroid.common.protocol;

import com.bratevo.tcandroid.data.BaseStationInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

public class CommonParser {
    private static final String TAG = "CommonParser";
    private static final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * data must hold at least 16 bytes, or System.arraycopy throws IndexOutOfBoundsException
     * before anything is stored; bytes 0 to 3 are skipped, and all three values are set only after
     * all three reads succeed, so a short payload leaves baseStationInfo unchanged.
     */
    public static void parseBaseStationVersion(byte[] data, BaseStationInfo baseStationInfo) {
        byte[] majorVersionTemp = new byte[4];
        System.arraycopy(data, 4, majorVersionTemp, 0, majorVersionTemp.length);
        int majorVersion = DBParser.ByteToInt(majorVersionTemp);
        log.d("parseBaseStationVersion() majorVersion : " + majorVersion);

        byte[] minorVersionTemp = new byte[4];
        System.arraycopy(data, 8, minorVersionTemp, 0, minorVersionTemp.length);
        int minorVersion = DBParser.ByteToInt(minorVersionTemp);
        log.d("parseBaseStationVersion() minorVersion : " + minorVersion);

        byte[] buildVersionTemp = new byte[4];
        System.arraycopy(data, 12, buildVersionTemp, 0, buildVersionTemp.length);
        int buildVersion = DBParser.ByteToInt(buildVersionTemp);

        baseStationInfo.setMajorVersion(majorVersion);
        baseStationInfo.setMinorVersion(minorVersion);
        baseStationInfo.setBuildVersion(buildVersion);

        log.d("parseBaseStationVersion() buildVersion1 : " + baseStationInfo.getBuildVersion1());
        log.d("parseBaseStationVersion() buildVersion2 : " + baseStationInfo.getBuildVersion2());
        log.d("parseBaseStationVersion() version : " + baseStationInfo.getVersion());
    }
}
