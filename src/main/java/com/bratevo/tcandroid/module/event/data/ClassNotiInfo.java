package com.bratevo.tcandroid.module.event.data;

/**
 * One row of an event's remote or e-mail notification list: its id, its title and whether it is
 * on.
 */
public class ClassNotiInfo {
	private int notificationId = -1;
	private String notificationTitle = null;
	private boolean checked = false;

	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	public String getNotificationTitle() {
		return notificationTitle;
	}
	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
