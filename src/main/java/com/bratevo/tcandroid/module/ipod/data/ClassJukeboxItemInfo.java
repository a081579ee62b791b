package com.bratevo.tcandroid.module.ipod.data;

/**
 * One jukebox (play queue) row: the index the dock gives the track and its name.
 */
public class ClassJukeboxItemInfo {
	private int id = -1;
	private String name = null;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
