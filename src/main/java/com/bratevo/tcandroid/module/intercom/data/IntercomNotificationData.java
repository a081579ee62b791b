/*
 * Parcelable description of an intercom notification: title, body, two button labels with their
 * text colors, a timeout, whether to show the core button bar, a client name and a call-source
 * flag. It can be built empty and filled through setters, built in one step with the full
 * constructor, or rebuilt from a Parcel through CREATOR, which calls the Parcel constructor and so
 * readFromParcel. writeToParcel and readFromParcel share one fixed field order that must be kept
 * in step. Constructors, parceling and the call-source accessors log under the tag TitleTest.
 */
package com.bratevo.tcandroid.module.intercom.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class IntercomNotificationData implements Parcelable {

    /**
     * Required by the Parcelable contract; createFromParcel goes through the Parcel constructor,
     * and newArray only allocates an array of nulls.
     */
    public static final Creator<IntercomNotificationData> CREATOR = new Creator<IntercomNotificationData>() {
        @Override
        public IntercomNotificationData createFromParcel(Parcel in) {
            return new IntercomNotificationData(in);
        }

        @Override
        public IntercomNotificationData[] newArray(int size) {
            return new IntercomNotificationData[size];
        }
    };

    /**
     * Defaults used by the no-argument constructor: null strings, zero ints and false flags until
     * a setter or the full constructor fills them.
     */
    private String strNotificationTitle = null;
    private String strNotificationBodyText = null;
    private String strNotificationBtn1Text = null;
    private String strNotificationBtn2Text = null;
    private int iNotificationBtn1TextColor = 0;
    private int iNotificationBtn2TextColor = 0;
    private int iTimeOut = 0;
    private boolean isShowCoreBtnBar = false;
    private String strClientName = null;

    private boolean bIsCallSource = false;

    /**
     * Assigns every field directly, so null strings are kept as given, unlike setClientName, which
     * ignores null.
     */
    public IntercomNotificationData(String strNotificationTitle, String strNotificationBodyText,
                                    String strNotificationBtn1Text, String strNotificationBtn2Text,
                                    int iNotificationBtn1TextColor, int iNotificationBtn2TextColor,
                                    int iTimeOut, boolean isShowCoreBtnBar,
                                    String strClientName, boolean bIsCallSource) {
        this.strNotificationTitle = strNotificationTitle;
        this.strNotificationBodyText = strNotificationBodyText;
        this.strNotificationBtn1Text = strNotificationBtn1Text;
        this.strNotificationBtn2Text = strNotificationBtn2Text;
        this.iNotificationBtn1TextColor = iNotificationBtn1TextColor;
        this.iNotificationBtn2TextColor = iNotificationBtn2TextColor;
        this.iTimeOut = iTimeOut;
        this.isShowCoreBtnBar = isShowCoreBtnBar;
        this.strClientName = strClientName;
        this.bIsCallSource = bIsCallSource;
        Log.i("TitleTest", "ClassIntercomNotificationInfo recover called");
    }

    public IntercomNotificationData() {
        Log.i("TitleTest", "ClassIntercomNotificationInfo() called");
    }

    public IntercomNotificationData(Parcel src) {
        readFromParcel(src);
        Log.i("TitleTest", "ClassIntercomNotificationInfo(Parcel in) called");
    }

    public String getStrNotificationTitle() {
        return strNotificationTitle;
    }

    public void setStrNotificationTitle(String str) {
        strNotificationTitle = str;
    }

    public String getStrNotificationBodyText() {
        return strNotificationBodyText;
    }

    public void setStrNotificationBodyText(String str) {
        strNotificationBodyText = str;
    }

    public String getStrNotificationBtn1Text() {
        return strNotificationBtn1Text;
    }

    public void setStrNotificationBtn1Text(String str) {
        strNotificationBtn1Text = str;
    }

    public String getStrNotificationBtn2Text() {
        return strNotificationBtn2Text;
    }

    public void setStrNotificationBtn2Text(String str) {
        strNotificationBtn2Text = str;
    }

    public int getNotificationBtn1TextColor() {
        return iNotificationBtn1TextColor;
    }

    public void setNotificationBtn1TextColor(int iColor) {
        iNotificationBtn1TextColor = iColor;
    }

    public int getNotificationBtn2TextColor() {
        return iNotificationBtn2TextColor;
    }

    public void setNotificationBtn2TextColor(int iColor) {
        iNotificationBtn2TextColor = iColor;
    }

    public int getTimeOut() {
        return iTimeOut;
    }

    public void setTimeOut(int iTime) {
        iTimeOut = iTime;
    }

    public boolean isShowCoreBtnBar() {
        return isShowCoreBtnBar;
    }

    public void setShowCoreBtnBar(boolean isShowCoreBtnBar) {
        this.isShowCoreBtnBar = isShowCoreBtnBar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.i("TitleTest", "writeToParcel called");
        // The write order must match readFromParcel exactly: four strings, three ints, the bar
        // flag, the client name, then the source flag; a new field has to go at the same position
        // in both methods.
        dest.writeString(strNotificationTitle);
        dest.writeString(strNotificationBodyText);
        dest.writeString(strNotificationBtn1Text);
        dest.writeString(strNotificationBtn2Text);
        dest.writeInt(iNotificationBtn1TextColor);
        dest.writeInt(iNotificationBtn2TextColor);
        dest.writeInt(iTimeOut);
        // Booleans travel as ints, 1 for true and 0 for false; readFromParcel treats only 1 as
        // true, so any other value reads back as false.
        dest.writeInt(isShowCoreBtnBar?1:0);
        dest.writeString(strClientName);
        dest.writeInt(bIsCallSource?1:0);
    }

    private void readFromParcel(Parcel src) {
        Log.i("TitleTest", "readFromParcel called");
        strNotificationTitle = src.readString();
        strNotificationBodyText = src.readString();
        strNotificationBtn1Text = src.readString();
        strNotificationBtn2Text = src.readString();
        iNotificationBtn1TextColor = src.readInt();
        iNotificationBtn2TextColor = src.readInt();
        iTimeOut = src.readInt();
        isShowCoreBtnBar = src.readInt() == 1;
        strClientName = src.readString();
        bIsCallSource = src.readInt() == 1;
    }

    public void setClientName(String name){
        // A null name is ignored, so once a name is set this setter cannot clear it; a non-null
        // name is copied into a new String object.
        if(null == name){
            return;
        }
        strClientName = new String(name);
    }

    public String getClientName(){
        return strClientName;
    }

    public boolean isCallSource(){
        // Logs on every read, so frequent polling also fills the log.
        Log.i("TitleTest", "isCallSource, bIsCallSource=" + bIsCallSource);
        return bIsCallSource;
    }

    public void setCallSource(boolean isCallSource){
        bIsCallSource = isCallSource;
        Log.i("TitleTest", "setCallSource, bIsCallSource=" + bIsCallSource);
    }
}
