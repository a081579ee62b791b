/*
 * Holds an integer device id and zone id, both -1 until set, with a zone name.
 */
package com.bratevo.tcandroid.module.hda.volume;

public class HDAZoneDTO {
    public int hdaId = -1;
    public int zoneId = -1;
    public String zoneName = "";
}
