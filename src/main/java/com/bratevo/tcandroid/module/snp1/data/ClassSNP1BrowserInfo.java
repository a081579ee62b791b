package com.bratevo.tcandroid.module.snp1.data;

/**
 * One browser list row: the row id, its text, the row type the screens set, and the check mark.
 * btType is the item type byte the player sends with the row (T item list rows), read directly.
 */
public class ClassSNP1BrowserInfo {
	public byte btType = 0;
	private int id = -1;
	private String strValue = null;
	private int type = -1;
	private boolean checked = false;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStrValue() {
		return strValue;
	}
	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
