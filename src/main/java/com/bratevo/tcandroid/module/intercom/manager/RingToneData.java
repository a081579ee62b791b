package com.bratevo.tcandroid.module.intercom.manager;

/**
 * One ring tone of the device: its media id, file path and title.
 */
public class RingToneData {
	private String id = null;
	private String path = null;
	private String title = null;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
