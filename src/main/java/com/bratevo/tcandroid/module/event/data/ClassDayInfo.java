package com.bratevo.tcandroid.module.event.data;

/**
 * One weekday row of an event's days-of-the-week list: the day number (as
 * ClassCommon.getDayName reads it) and whether the event runs on it.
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
