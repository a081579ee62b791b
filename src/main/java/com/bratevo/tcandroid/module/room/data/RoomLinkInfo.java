package com.bratevo.tcandroid.module.room.data;

/**
 * One room of the link list: room id, name, whether it can be linked and whether it is checked.
 */
public class RoomLinkInfo {
	private int id = -1;
	private String name = null;
	private boolean enable = false;
	private boolean checked = false;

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
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
