package com.bratevo.tcandroid.module.vacation.data;

/**
 * One event of the vacation list: its id, name, and whether it runs during vacation.
 */
public class ClassVacationEventInfo {
	private int eventId = -1;
	private String eventName = null;
	private boolean enabled = false;

	public int getEventId() {
		return eventId;
	}
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
