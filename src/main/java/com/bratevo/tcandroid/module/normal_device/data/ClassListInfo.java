/*
 * Mutable record for one list row: display texts, image URLs and an icon id, identifiers, wireless
 * fields such as SSID, signal and security, and a load state.
 */
package com.bratevo.tcandroid.module.normal_device.data;

public class ClassListInfo
{
	public static final int STATE_NONE = 0;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAIL = 2;
	
    public String strImageUrl = null;
    public String failImageUrl;
    public String strFirstText = null;
    public String strSecondText = null;
    public int nId;
    public String strKey;
    public String strType = null;
    public boolean bIndicator = false;
    public int iconID = -1;
    public int nSurfIndex;
    
    public String strBSURL = null;
    public String strBSMac = "";
    public String strStationName = null;
    public String ssid = "";
    public int wps =0;
    public int signal = 0;
    public int security = 0;
    
    /**
     * Holds one of the STATE_ constants; it starts at STATE_NONE, and this class never changes it.
     */
    public int mLoadState = STATE_NONE;
}
