/*
 * Holds one zone's display values as strings plus a power flag; the constructor sets only the name
 * and power, and the other values start empty.
 */
package com.bratevo.tcandroid.module.hda.status.zone;

public class HDAZoneStatusDummyDTO {
    public String zoneName = "";
    public boolean zonePower = false;
    public String input = "";
    public String volume = "";
    public String bass = "";
    public String treble = "";
    public String balance = "";
    public String toneShaping = "";
    public String lipSync = "";
    public String duckingInput = "";

    public HDAZoneStatusDummyDTO(String name,boolean isPower){
        this.zoneName = name;
        this.zonePower = isPower;
    }
}
