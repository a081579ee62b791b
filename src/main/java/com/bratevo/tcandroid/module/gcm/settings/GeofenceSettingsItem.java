/*
 * Holds one geofence slot: its id, title, an empty flag, the arrive or leave type, address,
 * coordinates, radius, an enable flag, and the client MAC, BS MAC and profile folder it belongs
 * to. Items are Parcelable so they can travel in an Intent bundle between screens. writeToParcel
 * and readFromParcel must handle the fields in the same order. getPositionStr builds the summary
 * text for a slot.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class GeofenceSettingsItem implements Parcelable {
	protected int mGeofenceId;
	protected boolean mEmpty = true;	// empty : no data
	protected String mTitle;
	protected int mGeofenceType;		// 1: arrives, 2: leaves
	protected String mAddress;
	protected double mLatitude;
	protected double mLongitude;
	protected float mRadius;
	protected boolean mEnable;
	protected String mMac;
	protected String mBsMac;
	protected String mProfileFolder;
	
	/**
	 * This constructor and the five-argument one leave mEmpty at its default true, so the objects
	 * they build start as empty slots.
	 */
	public GeofenceSettingsItem(int geofenceID, String title) {
		mGeofenceId = geofenceID;
		mTitle = title;
	}
	
	public GeofenceSettingsItem(String profileFolder, int geofenceID, String title, String mac, String bsMac) {
		mProfileFolder = profileFolder;
		mGeofenceId = geofenceID;
		mTitle = title;
		mMac = mac;
		mBsMac = bsMac;
	}
	
	public GeofenceSettingsItem(int geofenceID, String title, boolean empty, int type, 
			String address, double latitude, double longitude, float radius, boolean enable) {
		mEmpty = empty;
		mGeofenceId = geofenceID;
		mTitle = title;
		mGeofenceType = type;
		mAddress = address;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mEnable = enable;
	}
	
	public GeofenceSettingsItem(String profileFolder, int geofenceID, String title, boolean empty, int type, 
			String address, double latitude, double longitude, float radius, boolean enable, String mac, String bsMac) {
		mEmpty = empty;
		mGeofenceId = geofenceID;
		mTitle = title;
		mGeofenceType = type;
		mAddress = address;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mEnable = enable;
		mMac = mac;
		mBsMac = bsMac;
		mProfileFolder = profileFolder;
	}
	
	public int getGeofenceId() {
		return mGeofenceId;
	}
	
	public boolean getEmpty() {
		return mEmpty;
	}
	
	public void setToEmpty() {
		mEmpty = true;
	}
	
	/**
	 * Marks the slot as filled. A negative type keeps the current one; for example, setItem(-1,
	 * ...) keeps the type 2 set by addGeofence.
	 */
	public void setItem(int type, String address, double latitude,
			double longitude, float radius, boolean enable) {
		mEmpty = false;
		if(type >= 0)
			mGeofenceType = type;
		mAddress = address;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mEnable = enable;
	}
	
	public void setMac(String mac, String bsMac, String profile) {
		mMac = mac;
		mBsMac = bsMac;
		mProfileFolder = profile;
	}
	
	public void setMac(String mac) {
		mMac = mac;
	}
	
	public void setBsMac(String bsMac) {
		mBsMac = bsMac;
	}
	
	public void setProfile(String profile) {
		mProfileFolder = profile;
	}

	public boolean getEnable() {
		return mEnable;
	}
	
	public void setEnable(boolean enable) {
		mEnable = enable;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public int getGeofenceType() {
		return mGeofenceType;
	}
	
	public void setGeofenceType(int type) {
		mGeofenceType = type;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public float getRadius() {
		return mRadius;
	}
	
	/**
	 * An empty slot returns a fixed text. Otherwise the result is the action prefix plus either
	 * the address or the coordinates, followed by the rounded radius in parentheses.
	 */
	public String getPositionStr() {
		String ret = "";
		String actionStr;

		if(mEmpty) {
			return "No Location set";
		}
		
		if(mGeofenceType == 1) {
			actionStr = "Arrives:";
		}
		else {
			actionStr = "Leaves:";
		}
		
		// Adding 0.5 before truncating rounds a non-negative radius to the nearest metre: 12.5
		// becomes 13 and 12.4 becomes 12.
		int radiusInt = (int) ((double) mRadius + 0.5);
		// The text "no address found" is treated like a null address. Both fall back to
		// coordinates with four decimals, for example "Leaves:37.5665°N,126.9780°E(50m)".
		if(mAddress != null && !mAddress.equals("no address found")) {
			ret = actionStr + mAddress + "(" + radiusInt + "m)";
		}
		else {
			ret = String.format("%s%.4f°N,%.4f°E(%dm)", actionStr, mLatitude, mLongitude, radiusInt);
		}
		return ret;
	}
	
	public String getMac() {
		return mMac;
	}
	
	public String getBsMac() {
		return mBsMac;
	}
	
	public String getProfileFolder() {
		return mProfileFolder;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public GeofenceSettingsItem(Parcel in){
		readFromParcel(in);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mGeofenceId);
		// Booleans are written as 1 or 0 and read back as true only when the value equals 1.
		dest.writeInt(mEmpty ? 1 : 0);
		dest.writeString(mTitle);
		dest.writeInt(mGeofenceType);
		dest.writeString(mAddress);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeFloat(mRadius);
		dest.writeInt(mEnable ? 1 : 0);
		dest.writeString(mMac);
		dest.writeString(mBsMac);
		dest.writeString(mProfileFolder);
	}
	
	public static final Creator CREATOR =   
		    new Creator() {  
		        @Override   
		        public GeofenceSettingsItem createFromParcel(Parcel source) {   
		            return new GeofenceSettingsItem(source);   
		        }   
		  
		        @Override   
		        public GeofenceSettingsItem[] newArray(int size) {   
		            return new GeofenceSettingsItem[size];   
		        }   
		    };  
	
	/**
	 * Reads must follow the exact order of writeToParcel; reordering either method shifts every
	 * later field.
	 */
	private void readFromParcel(Parcel in) {
		mGeofenceId = in.readInt();
		mEmpty = in.readInt() == 1;
		mTitle = in.readString();
		mGeofenceType = in.readInt();
		mAddress = in.readString();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
		mRadius = in.readFloat();
		mEnable = in.readInt() == 1;
		mMac = in.readString();
		mBsMac = in.readString();
		mProfileFolder = in.readString();
	}
}
