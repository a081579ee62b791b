/*
 * Plain mutable holder for one topic's fields; each getter returns what the matching setter last
 * stored, with no checks.
 */
package com.bratevo.tcandroid.module.rss.data;

/**
 * One news or sports topic: its title, description, feed link, icon resource id, and whether it
 * is chosen.
 */
public class ClassTopicInfo {
	/**
	 * Stays -1 until setId is called.
	 */
	private int id = -1;
	private String topic = null;
	private String description = null;
	private String RSSLink = null;
	/**
	 * Stays 0 until setIconId is called; in Android, 0 is never a valid resource id.
	 */
	private int iconId = 0;
	/**
	 * Stays false until setChecked(true) is called.
	 */
	private boolean checked = false;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRSSLink() {
		return RSSLink;
	}
	public void setRSSLink(String RSSLink) {
		this.RSSLink = RSSLink;
	}
	public int getIconId() {
		return iconId;
	}
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
