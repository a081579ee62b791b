/*
 * Plain holder with a getter and setter per field and no checks, so values pass through unchanged
 * and the macro list is shared by reference with whoever set it.
 */
package com.bratevo.tcandroid.module.main.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

import com.bratevo.tcandroid.data.TC_CoreModel;

/**
 * One device button of a category's sub page (a menu button of the linked menu device). The
 * widgets treat hidden_text == 1 as "hide the label".
 */
public class DeviceInfo {
	/**
	 * Stays -1 until setDeviceId is called, so -1 marks a button with no device id yet.
	 */
	private int deviceId 		= -1;
	private String deviceName 	= null;
	private Drawable deviceIcon = null;
	private List<TC_CoreModel.Macro> arrMacro 	= null;
	/**
	 * Defaults to opaque white, the colour a button gets when none is set.
	 */
	private int color 	= Color.WHITE;
	/**
	 * Starts at -1 rather than 1, so a button whose value is never set keeps its label shown.
	 */
	private int hidden_text 	= -1;

	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public Drawable getDeviceIcon() {
		return deviceIcon;
	}
	public void setDeviceIcon(Drawable deviceIcon) {
		this.deviceIcon = deviceIcon;
	}
	public List<TC_CoreModel.Macro> getArrMacro() {
		return arrMacro;
	}
	public void setArrMacro(List<TC_CoreModel.Macro> arrMacro) {
		this.arrMacro = arrMacro;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getHiddenText() {
		return hidden_text;
	}
	public void setHiddenText(int hidden_text) {
		this.hidden_text = hidden_text;
	}
}
