/*
 * Record for one weather alert notification, holding an id (-1 until set), its name, its detail
 * text, and a selection flag that starts false.
 */
package com.bratevo.tcandroid.module.rss.data;

public class ClassWeatherAlertNotiInfo {

	private int id = -1;

	private String alertNotiName = null;
	private String alertInfo = null;

	/**
	 * Selection state, changed only through setChecked.
	 */
	private boolean isChecked = false;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlertNotiName() {
		return alertNotiName;
	}

	public void setAlertNotiName(String alertNotiName) {
		this.alertNotiName = alertNotiName;
	}

	public String getAlertInfo() {
		return alertInfo;
	}

	public void setAlertInfo(String alertInfo) {
		this.alertInfo = alertInfo;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
