/*
 * Carries one intercom's settings so they can travel in a Parcel between Android components: a
 * name, four enable flags and a ringtone id. writeToParcel and readFromParcel must read and write
 * the fields in the same order, since a Parcel stores values without names. CREATOR rebuilds an
 * instance through the Parcel constructor.
 */
package com.bratevo.tcandroid.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassIntercomInfo implements Parcelable {

    private String intercomName;
    private boolean isEnableIntercom = false;
    private boolean isEnableVideo = false;
    private boolean isEnableMonitor = false;
    private boolean isEnableDoorStation = false;
    private String ringTonID;

    public ClassIntercomInfo() {}

    /**
     * Used by CREATOR; it reads the fields in the order writeToParcel wrote them.
     */
    public ClassIntercomInfo(Parcel in) {
        this.readFromParcel(in);
    }

    public String getIntercomName() {
        return intercomName;
    }

    public void setIntercomName(String intercomName) {
        this.intercomName = intercomName;
    }

    public boolean isEnableIntercom() {
        return isEnableIntercom;
    }

    public void setEnableIntercom(boolean enableIntercom) {
        isEnableIntercom = enableIntercom;
    }

    public boolean isEnableVideo() {
        return isEnableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        isEnableVideo = enableVideo;
    }

    public boolean isEnableMonitor() {
        return isEnableMonitor;
    }

    public void setEnableMonitor(boolean enableMonitor) {
        isEnableMonitor = enableMonitor;
    }

    public boolean isEnableDoorStation() {
        return isEnableDoorStation;
    }

    public void setEnableDoorStation(boolean enableDoorStation) {
        isEnableDoorStation = enableDoorStation;
    }

    public String getRingTonID() {
        return ringTonID;
    }

    public void setRingTonID(String ringTonID) {
        this.ringTonID = ringTonID;
    }




    /**
     * Order must match writeToParcel exactly: name, the intercom, video, monitor and door-station
     * flags, then ringtone id. Swapping any two flags silently mixes them up. Flags travel as
     * ints, and any value other than 1 reads back as false.
     */
    private void readFromParcel(Parcel in) {
        intercomName = in.readString();
        isEnableIntercom = in.readInt() == 1;
        isEnableVideo = in.readInt() == 1;
        isEnableMonitor = in.readInt() == 1;
        isEnableDoorStation = in.readInt() == 1;
        ringTonID = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intercomName);
        dest.writeInt(isEnableIntercom ? 1:0);
        dest.writeInt(isEnableVideo ? 1:0);
        dest.writeInt(isEnableMonitor ? 1:0);
        dest.writeInt(isEnableDoorStation ? 1:0);
        dest.writeString(ringTonID);
    }

    /**
     * Android finds this public static field named CREATOR by reflection when unmarshalling, so
     * its name and modifiers cannot change.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ClassIntercomInfo createFromParcel(Parcel in) {
            return new ClassIntercomInfo(in);
        }

        @Override
        public ClassIntercomInfo[] newArray(int size) {
            return new ClassIntercomInfo[size];
        }

    };



    @Override
    public String toString() {
        // Lists every field, including both nullable strings, which print as "null" when unset.
        return "ClassIntercomInfo{" +
                "intercomName='" + intercomName + '\'' +
                ", isEnableIntercom=" + isEnableIntercom +
                ", isEnableVideo=" + isEnableVideo +
                ", isEnableMonitor=" + isEnableMonitor +
                ", isEnableDoorStation=" + isEnableDoorStation +
                ", ringTonID='" + ringTonID + '\'' +
                '}';
    }
}
