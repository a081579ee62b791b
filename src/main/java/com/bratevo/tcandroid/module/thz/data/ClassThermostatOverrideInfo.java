package com.bratevo.tcandroid.module.thz.data;

/**
 * The thermostat being overridden: id, name, scale, and the current and desired temperature as
 * shown. dbDesiredTemp is the desired set point the up/down buttons change.
 */
public class ClassThermostatOverrideInfo {
	public double dbDesiredTemp = 0;
	private int id = -1;
	private String strThermostatName = null;
	private boolean celsius = false;
	private String currentTemp = null;
	private String desiredTemp = null;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStrThermostatName() {
		return strThermostatName;
	}
	public void setStrThermostatName(String strThermostatName) {
		this.strThermostatName = strThermostatName;
	}
	public boolean isCelsius() {
		return celsius;
	}
	public void setCelsius(boolean celsius) {
		this.celsius = celsius;
	}
	public String getCurrentTemp() {
		return currentTemp;
	}
	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}
	public String getDesiredTemp() {
		return desiredTemp;
	}
	public void setDesiredTemp(String desiredTemp) {
		this.desiredTemp = desiredTemp;
	}
}
