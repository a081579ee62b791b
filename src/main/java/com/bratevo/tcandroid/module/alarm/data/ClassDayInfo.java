package com.bratevo.tcandroid.module.alarm.data;

/**
 * One weekday row of an alarm's repeat list: the day number (as ClassCommon.getDayName
 * reads it) and whether the alarm repeats on it.
 */
public class ClassDayInfo {
	private int dayId = -1;
	private boolean checked = false;

	public int getDayId() {
		return dayId;
	}
	public void setDayId(int dayId) {
		this.dayId = dayId;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
