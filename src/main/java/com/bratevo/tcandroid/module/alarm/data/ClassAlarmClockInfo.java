/*
 * Plain data holder for one alarm clock: an id, a name, a status text, an on/off flag, an hour and
 * minute with a separate PM flag, and a list of day entries, each read and written through its own
 * getter and setter.
 */
package com.bratevo.tcandroid.module.alarm.data;

import java.util.ArrayList;

public class ClassAlarmClockInfo {
	private int alarmClockId;
	private String alarmClockName;
	private String alarmClockStatus;
	private boolean isAlarmClockOn;
	private boolean isPm;
	private int hour;
	private int min;
	private ArrayList<ClassDayInfo> arrDay;
	
	/**
	 * Every field starts at an unset marker: -1 for id, hour and minute, null for the texts and
	 * the day list, and false for both flags, so a -1 hour or minute means no time has been set
	 * yet.
	 */
	public ClassAlarmClockInfo() {
		super();
		alarmClockId = -1;
		alarmClockName = null;
		alarmClockStatus = null;
		isAlarmClockOn = false;
		isPm = false;
		hour = -1;
		min = -1;
		arrDay = null;
	}

	public int getiAlarmClockId() {
		return alarmClockId;
	}

	public void setiAlarmClockId(int iAlarmClockId) {
		this.alarmClockId = iAlarmClockId;
	}

	public String getAlarmClockName() {
		return alarmClockName;
	}

	public void setAlarmClockName(String alarmClockName) {
		this.alarmClockName = alarmClockName;
	}

	public String getAlarmClockStatus() {
		return alarmClockStatus;
	}

	public void setAlarmClockStatus(String alarmClockStatus) {
		this.alarmClockStatus = alarmClockStatus;
	}

	public boolean isAlarmClockOn() {
		return isAlarmClockOn;
	}

	public void setAlarmClockOn(boolean isAlarmClockOn) {
		this.isAlarmClockOn = isAlarmClockOn;
	}

	public boolean isPm() {
		return isPm;
	}

	public void setPm(boolean isPm) {
		this.isPm = isPm;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public ArrayList<ClassDayInfo> getArrDay() {
		return arrDay;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show through
	 * getArrDay.
	 */
	public void setArrDay(ArrayList<ClassDayInfo> arrDay) {
		this.arrDay = arrDay;
	}

}
