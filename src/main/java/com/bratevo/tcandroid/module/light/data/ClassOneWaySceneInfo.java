package com.bratevo.tcandroid.module.light.data;

/**
 * One fixed light scene (All Off, Scene 1-8, All On): its id and name.
 */
public class ClassOneWaySceneInfo {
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
