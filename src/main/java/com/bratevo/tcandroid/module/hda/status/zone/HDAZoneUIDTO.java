/*
 * Describes one row of the zone status list: uiType picks the layout, and the list adapter reads
 * text1 to text4 into slots whose meaning depends on that type.
 */
package com.bratevo.tcandroid.module.hda.status.zone;

public class HDAZoneUIDTO {
    public static final int UI_TYPE_TITLE = 1;
    public static final int UI_TYPE_INPUT = 2;
    public static final int UI_TYPE_BASS = 3;

    public int uiType = UI_TYPE_TITLE;
    public String hdaid = "";
    public String zoneindex = "";
    public String text1 = "";
    public String text2 = "";
    public String text3 = "";
    public String text4 = "";


    /**
     * Only the type is set here, and all text fields start empty, so unused slots show nothing.
     */
    public HDAZoneUIDTO(int type){
        this.uiType = type;
    }


    @Override
    public String toString() {
        return "HDAZoneUIDTO{" +
                "uiType=" + uiType +
                ", text1='" + text1 + '\'' +
                ", text2='" + text2 + '\'' +
                ", text3='" + text3 + '\'' +
                ", text4='" + text4 + '\'' +
                '}';
    }
}
