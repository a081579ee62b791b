/*
 * Mutable per-room volume record: the room's id and names, current, limit and original-limit
 * values, mute, power and fixed flags, and display strings. It has no logic beyond getters,
 * setters and toString. handleMessage fetches one from VolumeManager by room id, passes it to
 * convertTriggerVolumeInfos, and logs toString before and after. Nothing here checks ranges or
 * keeps the values consistent with each other, and access is not synchronized.
 */
package com.bratevo.tcandroid.module.volume.data;

public class VolumeInfo {

    /**
     * Stays -1 until a room id is set; getRoomIDFromTopic also returns -1 when a topic cannot be
     * parsed.
     */
    private int iRoomId = -1;
    /**
     * Left at Java's default of 0 until set, unlike the -1 defaults of the volume fields.
     */
    private int byVolumeType;
    /**
     * Name and title start null, while the icon, surround and input strings below start empty, so
     * toString prints null only for these two until they are set.
     */
    private String strRoomName = null;
    private String strVolumeTitle = null;
    /**
     * All volume values start at -1 and the setters accept any int, including negatives, so
     * nothing here enforces min ≤ current ≤ max.
     */
    private int iCurrentVolValue = -1;
    private int iMaxVolValue = -1;
    private int iMinVolValue = -1;
    /**
     * Two more min/max pairs are kept next to the current limits; each has its own setter, so
     * changing one pair leaves the others untouched.
     */
    private int iOrgMaxVolValue = -1;
    private int iOrgMinVolValue = -1;
    private int iRoomOrgMaxVolValue = -1;
    private int iRoomOrgMinVolValue = -1;
    /**
     * Room mute and mute are separate flags with separate setters; setting one does not change the
     * other.
     */
    private boolean isRoomMute = false;
    /**
     * Like the volume type, this int defaults to 0; it is read and written through
     * getiDmsZoneState and setiDmsZoneState.
     */
    private int byDmsZoneState;
    private boolean isMute = false;
    private boolean isOff = false;
    private boolean isFixed = false;
    private boolean bTracking = false;
    private boolean m_bTSP2000 = false;

    private String strIcon = "";
    private String strSurround = "";
    private String strInput = "";

    public int getiRoomId() {
        return iRoomId;
    }

    public void setiRoomId(int iRoomId) {
        this.iRoomId = iRoomId;
    }

    /**
     * Accessor names differ from field names here and for several fields below, so trace uses by
     * the getter name.
     */
    public int getVolumeType() {
        return byVolumeType;
    }

    public void setVolumeType(int byVolumeType) {
        this.byVolumeType = byVolumeType;
    }

    public String getStrRoomName() {
        return strRoomName;
    }

    public void setStrRoomName(String strRoomName) {
        this.strRoomName = strRoomName;
    }

    public String getVolumeTitle() {
        return strVolumeTitle;
    }

    public void setVolumeTitle(String strVolumeTitle) {
        this.strVolumeTitle = strVolumeTitle;
    }

    public int getiCurrentVolValue() {
        return iCurrentVolValue;
    }

    public void setiCurrentVolValue(int iCurrentVolValue) {
        this.iCurrentVolValue = iCurrentVolValue;
    }

    public int getiMaxVolValue() {
        return iMaxVolValue;
    }

    public void setiMaxVolValue(int iMaxVolValue) {
        this.iMaxVolValue = iMaxVolValue;
    }

    public int getiMinVolValue() {
        return iMinVolValue;
    }

    public void setiMinVolValue(int iMinVolValue) {
        this.iMinVolValue = iMinVolValue;
    }

    public int getiOrgMaxVolValue() {
        return iOrgMaxVolValue;
    }

    public void setiOrgMaxVolValue(int iOrgMaxVolValue) {
        this.iOrgMaxVolValue = iOrgMaxVolValue;
    }

    public int getiOrgMinVolValue() {
        return iOrgMinVolValue;
    }

    public void setiOrgMinVolValue(int iOrgMinVolValue) {
        this.iOrgMinVolValue = iOrgMinVolValue;
    }

    public int getiRoomOrgMaxVolValue() {
        return iRoomOrgMaxVolValue;
    }

    public void setiRoomOrgMaxVolValue(int iRoomOrgMaxVolValue) {
        this.iRoomOrgMaxVolValue = iRoomOrgMaxVolValue;
    }

    public int getiRoomOrgMinVolValue() {
        return iRoomOrgMinVolValue;
    }

    public void setiRoomOrgMinVolValue(int iRoomOrgMinVolValue) {
        this.iRoomOrgMinVolValue = iRoomOrgMinVolValue;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isRoomMute() {
        return isRoomMute;
    }

    public void setRoomMute(boolean roomMute) {
        isRoomMute = roomMute;
    }

    public boolean isOff() {
        return isOff;
    }

    public void setOff(boolean off) {
        isOff = off;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }

    public boolean isTSP2000() {
        return m_bTSP2000;
    }

    public void setTSP2000(boolean m_bTSP2000) {
        this.m_bTSP2000 = m_bTSP2000;
    }

    public int getiDmsZoneState() {
        return byDmsZoneState;
    }

    public void setiDmsZoneState(int iDmsZoneState) {
        this.byDmsZoneState = iDmsZoneState;
    }

    public String getStrIcon() {
        return strIcon;
    }

    public void setStrIcon(String strIcon) {
        this.strIcon = strIcon;
    }

    public String getStrSurround() {
        return strSurround;
    }

    public void setStrSurround(String strSurround) {
        this.strSurround = strSurround;
    }

    public String getStrInput() {
        return strInput;
    }

    public void setStrInput(String strInput) {
        this.strInput = strInput;
    }

    public boolean isTracking() {
        return bTracking;
    }

    public void setTracking(boolean bTracking) {
        this.bTracking = bTracking;
    }

    /**
     * Prints every field, with strings in single quotes; handleMessage logs it before and after
     * convertTriggerVolumeInfos to show what changed.
     */
    @Override
    public String toString() {
        return "VolumeInfo{" +
                "iRoomId=" + iRoomId +
                ", byVolumeType=" + byVolumeType +
                ", strRoomName='" + strRoomName + '\'' +
                ", strVolumeTitle='" + strVolumeTitle + '\'' +
                ", iCurrentVolValue=" + iCurrentVolValue +
                ", iMaxVolValue=" + iMaxVolValue +
                ", iMinVolValue=" + iMinVolValue +
                ", iOrgMaxVolValue=" + iOrgMaxVolValue +
                ", iOrgMinVolValue=" + iOrgMinVolValue +
                ", iRoomOrgMaxVolValue=" + iRoomOrgMaxVolValue +
                ", iRoomOrgMinVolValue=" + iRoomOrgMinVolValue +
                ", isRoomMute=" + isRoomMute +
                ", byDmsZoneState=" + byDmsZoneState +
                ", isMute=" + isMute +
                ", isOff=" + isOff +
                ", isFixed=" + isFixed +
                ", bTracking=" + bTracking +
                ", m_bTSP2000=" + m_bTSP2000 +
                ", strIcon='" + strIcon + '\'' +
                ", strSurround='" + strSurround + '\'' +
                ", strInput='" + strInput + '\'' +
                '}';
    }
}
