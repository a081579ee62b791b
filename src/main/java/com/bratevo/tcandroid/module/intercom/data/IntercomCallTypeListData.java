/*
 * Parcelable row model for a call-type list, holding a type code, two lines of text and a shared
 * table of call-type display names. Only the type and the top line travel through a Parcel:
 * writeToParcel and readFromParcel handle those two in the same order, and CREATOR rebuilds
 * instances through the Parcel constructor, so strBottomLineText comes back null after
 * unparceling.
 */
package com.bratevo.tcandroid.module.intercom.data;

import android.os.Parcel;
import android.os.Parcelable;

public class IntercomCallTypeListData implements Parcelable {

    public static final int CALL_TYPE_AUDIO_CALL = 0;
    public static final int CALL_TYPE_AUDIO_N_VIDEO_CALL = 1;
    public static final int CALL_TYPE_MONITOR = 2;
    public static final int CALL_TYPE_BROADCAST_CALL = 3;
    /**
     * Display names are listed in the same order as the CALL_TYPE_ constants, so a type value of 0
     * to 3 lines up with its name. The array is public, static and reassignable, and every
     * constructor replaces it with a fresh copy of the same four names, so any change made to it
     * is undone when the next instance is created.
     */
    public static String[] arrCallTypeName = {"Audio Call", "Audio & Video Call", "Monitor Call", "Audio Broadcast Call"};

    private int iType;
    private String strTopLineText;
    private String strBottomLineText;

    public IntercomCallTypeListData() {
        iType = 0;
        strTopLineText = null;
        strBottomLineText = null;

        arrCallTypeName = new String[]{"Audio Call",
                "Audio & Video Call",
                "Monitor Call",
                "Audio Broadcast Call"
        };
    }

    public IntercomCallTypeListData(Parcel in) {
        iType = 0;
        strTopLineText = null;
        strBottomLineText = null;

        arrCallTypeName = new String[]{"Audio Call",
                "Audio & Video Call",
                "Monitor Call",
                "Audio Broadcast Call"
        };

        // Defaults are set first so the bottom line stays null, since the Parcel never carries it.
        readFromParcel(in);
    }

    public int getiType() {
        return iType;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }

    public String getStrTopLineText() {
        return strTopLineText;
    }

    public void setStrTopLineText(String strTopLineText) {
        this.strTopLineText = strTopLineText;
    }

    public String getStrBottomLineText() {
        return strBottomLineText;
    }

    public void setStrBottomLineText(String strBottomLineText) {
        this.strBottomLineText = strBottomLineText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iType);
        dest.writeString(strTopLineText);
    }

    private void readFromParcel(Parcel src) {
        iType = src.readInt();
        strTopLineText = src.readString();
    }

    public static final Parcelable.Creator<IntercomCallTypeListData> CREATOR =
            new Parcelable.Creator<IntercomCallTypeListData>() {

                @Override
                public IntercomCallTypeListData createFromParcel(Parcel source) {
                    return new IntercomCallTypeListData(source);
                }

                @Override
                public IntercomCallTypeListData[] newArray(int size) {
                    return new IntercomCallTypeListData[size];
                }
            };

    @Override
    public String toString() {
        return "IntercomCallTypeListData{" +
                "iType=" + iType +
                ", strTopLineText='" + strTopLineText + '\'' +
                ", strBottomLineText='" + strBottomLineText + '\'' +
                '}';
    }
}
