package com.bratevo.tcandroid.module.tsp.data;

/**
 * One selectable value of a TSP setting (e.g. a surround mode): its index and its text.
 */
public class ClassTSPInfo {
	private int id = -1;
	private String str = null;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
}
