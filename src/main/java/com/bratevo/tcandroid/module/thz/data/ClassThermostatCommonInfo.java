package com.bratevo.tcandroid.module.thz.data;

/**
 * One name/value row of the thermostat option and information lists. nID is the row's index,
 * or -1 for a row that is not added.
 */
public class ClassThermostatCommonInfo {
	public int nID = -1;
	private String strName = null;
	private String strValue = null;

	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrValue() {
		return strValue;
	}
	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
}
