package com.bratevo.tcandroid.module.light.data;

/**
 * One one-way light of the room: its device id, name, and whether its switch shows on.
 */
public class ClassOneWayLightInfo {
	private int id = -1;
	private String name = null;
	private boolean lightSwitch = false;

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
	public boolean isLightSwitch() {
		return lightSwitch;
	}
	public void setLightSwitch(boolean lightSwitch) {
		this.lightSwitch = lightSwitch;
	}
}
