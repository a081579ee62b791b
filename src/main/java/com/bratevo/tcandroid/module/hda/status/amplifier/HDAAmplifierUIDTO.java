/*
 * One display row for the amplifier list. uiType picks a title or a left/right channel layout,
 * text1 and text2 fill the two labels, and isNormal1 and isNormal2 colour the thermal and peak
 * lamps.
 */
package com.bratevo.tcandroid.module.hda.status.amplifier;

public class HDAAmplifierUIDTO {
    public static final int UI_TYPE_TITLE = 1;
    public static final int UI_TYPE_THERMAL_PEAK_L = 2;
    public static final int UI_TYPE_THERMAL_PEAK_R = 3;

    /**
     * The constructor always overwrites this default.
     */
    public int uiType = UI_TYPE_TITLE;
    public String text1 = "";
    public boolean isNormal1 = false;
    public String text2 = "";
    public boolean isNormal2 = false;
    public int hdaid;
    public int zoneid;

    public HDAAmplifierUIDTO(int uiType) {
        this.uiType = uiType;
    }
}
