/*
 * Holds the data for one entry of a browser list in public fields. The fields cover the shown
 * text, the image, check and divider flags, item ids, artwork and local-path details, and station,
 * stream, show and channel details. Callers mostly read and write the fields directly. The
 * accessor pairs wrap only a few fields, and only getStrValue adds logic, choosing which text
 * field to return.
 */
package com.bratevo.tcandroid.module.snp2.data;

import android.graphics.Bitmap;

public class ClassSNP2BrowserInfo
{
    public byte btType;

    /**
     * These text fields start as null, while the station and stream fields below start as empty
     * strings, so code that reads them must handle both.
     */
    public String strValue = null;
    public String strSubValue = null;
    public Bitmap imgData = null;
    public boolean isChecked = false;
    public boolean isDevider = false;
    public int nNo = 0;
    public boolean isPlayer = false;
    public String strItemId = null;
    public String strSubItemId = null;
    public boolean isTrack = false;
    public byte btArtworkType = 0;
    public String strURL = "";

    public String strLocalPath = null;
    /**
     * -1 marks the path number as unset, the same convention nCharNo uses.
     */
    public int nLocalPath = -1;

    public String strStationId = "";
    public String strTitleLocation = "";
    public String strStationName = "";
    public String strLocation = "";
    public String strStreamStation = "";
    public String strStreamLogo = "";
    public String strStreamURL = "";
    public String strStreamMime = "";
    public String strStreamQuality = "";
    public String strShowOnDemandId = "";
    public String strShowOnDemandName = "";
    public String strShowEpisodeId = "";
    public String strShowEpisodeName = "";
    public String strChannelId = "";
    public String strChannelName = "";
    public int nSubItemCnt = 0;

    public String strEtc1 = null;
    public String strEtc2 = null;
    public String strShowName = null;

    // nCharNo가 설정되면 strValue 대신 strEtc1을 표시한다.
    public int nCharNo = -1;
    public byte btIsReadable = 1;
    
    /**
     * Any nCharNo other than -1, including 0, switches the result to strEtc1, which is returned as
     * it is even while still null.
     */
    public String getStrValue() {
        if(nCharNo != -1)
            return strEtc1;
        else
            return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public Bitmap getImgData() {
        return imgData;
    }

    public void setImgData(Bitmap imgData) {
        this.imgData = imgData;
    }

    public String getStrSubValue() {
        return strSubValue;
    }

    public void setStrSubValue(String strSubValue) {
        this.strSubValue = strSubValue;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isDevider() {
        return isDevider;
    }

    public void setDevider(boolean isDevider) {
        this.isDevider = isDevider;
    }
}
