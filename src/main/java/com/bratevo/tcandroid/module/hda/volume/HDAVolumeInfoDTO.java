/*
 * Holds one zone's volume state, with its identifiers and status kept as strings and its level,
 * range, mute and duration as numbers. toCtrlValue reduces this state to the two control values,
 * mute and volume.
 */
package com.bratevo.tcandroid.module.hda.volume;

import java.util.LinkedHashMap;
import java.util.Map;

public class HDAVolumeInfoDTO {

    public String type = "";
    public String hdaid = "";
    public String zoneid = "";
    public String zoneName = "";
    public String zoneindex = "";
    public String inputName = "";
    public String roomindex = "";

    public String power = "";
    public String peak = "";
    public String phantom = "";
    public int volumeLevel = 0;
    /**
     * The range defaults to 0 through 100; nothing here clamps volumeLevel to it.
     */
    public int volumeMax = 100;
    public int volumeMin = 0;
    public boolean isMute = false;
    public int duration = 0;

    public HDAVolumeInfoDTO() {

    }

    /**
     * Only name, input, level and mute are set; every other field keeps its default, such as the
     * empty strings and the 0 to 100 range.
     */
    public HDAVolumeInfoDTO(String name, String inputName, int volumeLevel, boolean isMute) {
        this.zoneName = name;
        this.inputName = inputName;
        this.volumeLevel = volumeLevel;
        this.isMute = isMute;
    }

    /**
     * The LinkedHashMap keeps insertion order, so mute always comes before volume; for example,
     * muted at level 35 gives {mute=on, volume=35}.
     */
    public Map<String, String> toCtrlValue() {
        Map<String, String> values = new LinkedHashMap<>();

        values.put("mute", isMute ? "on":"off");
        values.put("volume", String.valueOf(volumeLevel));

        return values;
    }

    @Override
    public String toString() {
        return "HDAVolumeInfoDTO{" +
                "type='" + type + '\'' +
                ", hdaid='" + hdaid + '\'' +
                ", zoneid='" + zoneid + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", zoneindex='" + zoneindex + '\'' +
                ", inputName='" + inputName + '\'' +
                ", roomindex='" + roomindex + '\'' +
                ", power='" + power + '\'' +
                ", peak='" + peak + '\'' +
                ", phantom='" + phantom + '\'' +
                ", volumeLevel=" + volumeLevel +
                ", volumeMax=" + volumeMax +
                ", volumeMin=" + volumeMin +
                ", isMute=" + isMute +
                ", duration=" + duration +
                '}';
    }
}
