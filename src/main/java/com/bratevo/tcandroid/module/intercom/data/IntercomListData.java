/*
 * Observable model of one intercom device entry: name, IP, id text and number, two icons, status,
 * mode and a package name. Every setter stores the value, marks the object changed and calls
 * notifyObservers with the new value, so registered observers hear about each write, even one that
 * repeats the current value. The argument alone does not say which field changed, because several
 * fields share a type; observers receive this object as the first update argument and can read it
 * through the getters.
 */
package com.bratevo.tcandroid.module.intercom.data;

import android.graphics.drawable.Drawable;

import java.util.Observable;

public class IntercomListData extends Observable {

	private String deviceName;
	private String deviceIp;
	private String deviceIdStr;
	
	private Drawable normalIcon;
	private Drawable pressIcon;
	private int     intercomStatus;
	private int     intercomMode;
	private int		deviceID;
	private String packageName                 = null;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		// notifyObservers does nothing unless setChanged was called first, and it clears the flag
		// afterwards, so this pair must stay together and in this order in every setter.
		setChanged();
		notifyObservers(deviceName);
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
		setChanged();
		notifyObservers(deviceIp);
	}

	public String getDeviceIdStr() {
        return deviceIdStr;
    }

    public void setDeviceIdStr(String deviceIdStr) {
        this.deviceIdStr = deviceIdStr;
        setChanged();
        notifyObservers(deviceIdStr);
    }

    public Drawable getNormalIcon() {
		return normalIcon;
	}

	public void setNormalIcon(Drawable normalIcon) {
		this.normalIcon = normalIcon;
		setChanged();
		notifyObservers(normalIcon);
	}

	public Drawable getPressIcon() {
		return pressIcon;
	}

	public void setPressIcon(Drawable pressIcon) {
		this.pressIcon = pressIcon;
		setChanged();
		notifyObservers(pressIcon);
	}

	public int getIntercomStatus() {
		return intercomStatus;
	}

	/**
	 * The int is boxed to an Integer for the notification, the same as for mode and device ID.
	 */
	public void setIntercomStatus(int intercomStatus) {
		this.intercomStatus = intercomStatus;
		setChanged();
		notifyObservers(intercomStatus);
	}

	public int getIntercomMode() {
		return intercomMode;
	}

	public void setIntercomMode(int intercomMode) {
		this.intercomMode = intercomMode;
		setChanged();
		notifyObservers(intercomMode);
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
		setChanged();
		notifyObservers(deviceID);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
		setChanged();
		notifyObservers(packageName);
	}

	@Override
	public String toString() {
		return "IntercomListData{" +
				"deviceName='" + deviceName + '\'' +
				", deviceIp='" + deviceIp + '\'' +
				", deviceIdStr'" + deviceIdStr + '\'' +
				", normalIcon=" + normalIcon +
				", pressIcon=" + pressIcon +
				", intercomStatus=" + intercomStatus +
				", intercomMode=" + intercomMode +
				", deviceID=" + deviceID +
				", packageName='" + packageName + '\'' +
				'}';
	}
}
