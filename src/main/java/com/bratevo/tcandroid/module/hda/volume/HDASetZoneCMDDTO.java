/*
 * Carries the fields of a zone-setting command, with -1 defaults and a list of zone entries, each
 * pairing a device id with a zone id.
 */
package com.bratevo.tcandroid.module.hda.volume;

import java.util.ArrayList;

public class HDASetZoneCMDDTO {
    public int numOfObj = -1;
    public int inputPort = -1;
    public int hdaConDevId = -1;
    public ArrayList<ZoneInfo> zoneInfosList = new ArrayList<>();

    public class ZoneInfo {
        public int hdaCondDevId = -1;
        public String zoneId = "";
    }
}
