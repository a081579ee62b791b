/*
 * Groups one device's identity (numeric id, display name and MAC) with the HDAAmpInfo entries
 * reported for it. Callers fill ampList after construction.
 */
package com.bratevo.tcandroid.module.hda.status.amplifier;

import java.util.ArrayList;

public class HDAAmplifierStatusDTO {
    // Device

    public int hdaId;
    public String deviceName = "";

    public String macId = "";
    /**
     * Starts empty and is never replaced in this class, so callers add to it directly. toString
     * prints each entry through HDAAmpInfo.toString.
     */
    public ArrayList<HDAAmpInfo> ampList = new ArrayList<>();

    public HDAAmplifierStatusDTO(int inHdaId, String inDeviceName, String inMacId){
        this.hdaId = inHdaId;
        this.deviceName = inDeviceName;
        this.macId = inMacId;
    }
    public HDAAmplifierStatusDTO(String inDeviceName, String inMacId){
        // hdaId stays 0
        this.deviceName = inDeviceName;
        this.macId = inMacId;
    }

    @Override
    public String toString() {
        return "HDAAmplifierStatusDTO{" +
                "hdaId=" + hdaId +
                ", deviceName='" + deviceName + '\'' +
                ", macId='" + macId + '\'' +
                ", ampList=" + ampList +
                '}';
    }
}
