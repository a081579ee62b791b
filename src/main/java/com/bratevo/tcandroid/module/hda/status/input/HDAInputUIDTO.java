/*
 * One display row for the input status list. uiType chooses among five row kinds, and text1 to
 * text4 hold the strings the adapter places in its text views.
 */
package com.bratevo.tcandroid.module.hda.status.input;

public class HDAInputUIDTO {

    public static final int UI_TYPE_TITLE = 1;
    public static final int UI_TYPE_CONNECT = 2;
    public static final int UI_TYPE_INPUT_TYPE = 3;
    public static final int UI_TYPE_INPUT_AUDIO = 4;
    public static final int UI_TYPE_AUDIO_SENSING = 5;

    public int uiType = UI_TYPE_TITLE;
    /**
     * HDAInputStatusListAdapter reads neither hdaid nor zoneindex. They travel with the row for
     * other callers.
     */
    public String hdaid = "";
    public String zoneindex = "";
    public String text1 = "";
    public String text2 = "";
    public String text3 = "";
    public String text4 = "";

    public HDAInputUIDTO(int uiType) {
        this.uiType = uiType;
    }

}
