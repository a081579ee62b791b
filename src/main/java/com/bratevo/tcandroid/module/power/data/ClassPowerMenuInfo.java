/*
 * Plain holder pairing a power-menu item's numeric id with its display name, both set through
 * setters.
 */
package com.bratevo.tcandroid.module.power.data;

public class ClassPowerMenuInfo {

	/**
	 * -1 until setPowerItemId is called.
	 */
	private int powerItemId = -1;
	private String powerItemName = null;
	
	
	public int getPowerItemId() {
		return powerItemId;
	}

	public void setPowerItemId(int powerItemId) {
		this.powerItemId = powerItemId;
	}

	public String getPowerItemName() {
		return powerItemName;
	}

	public void setPowerItemName(String powerItemName) {
		this.powerItemName = powerItemName;
	}


}
