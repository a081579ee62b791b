package com.bratevo.tcandroid.module.snp2.data;

import android.graphics.Bitmap;

/**
 * One settings row; all fields are public and have no accessors.
 */
public class ClassSNP2SettingsInfo
{
    /**
     * These fields start as null, while the station, stream and user strings below start as "".
     */
    public String strValue = null;
    public String strSubValue = null;
    public String strPassword = null;
    public Bitmap imgData = null;
    public String strTime = null;
    public long lStartTime = 0;
    public boolean isChecked = false;

    /**
     * Starts at -1 here, unlike the 0 used for nNo in ClassSNP2BrowserInfo.
     */
    public int nNo = -1;
    public String strItemId = null;
    public String strData = null;
    
    public boolean bShow = true;

    public int nNowPlayingPlayMode = 0;

    public String strStationId = ""; // <!--Broadcaster ID -->
    public String strStationName = ""; // <!--Broadcaster Display Name -->
    public String strLocation = ""; // <!--Broadcaster Geographic Location -->
    public String strStreamStation = ""; // <!--Broadcaster Station ID -->
    public String strStreamLogo = ""; // <!--Broadcaster Logo URL -->
    public String strStreamURL = ""; // <!--Stream URL -->
    public String strStreamMime = ""; // <!--MIME type of the stream (mp3, mpeg...) -->
    public String strStreamQuality = ""; // <!--Bitrate of the stream -->
    public String strShowName = "";
    public String strTitleLocation = "";
    public String strShowOnDemandId = "";
    public String strShowOnDemandName = "";
    public String strShowEpisodeId = "";
    public String strShowEpisodeName = "";

    // User Name, User Password 설정.
    public String strUserId = "";
    public String strUserPw = "";
}
