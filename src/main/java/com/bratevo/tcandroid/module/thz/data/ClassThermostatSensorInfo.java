package com.bratevo.tcandroid.module.thz.data;

/**
 * One temperature sensor row: its name and the value text (null shows no value).
 */
public class ClassThermostatSensorInfo {
	private int id = 0;
	private String sensorName = null;
	private String sensorValue = null;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSensorName() {
		return sensorName;
	}
	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}
	public String getSensorValue() {
		return sensorValue;
	}
	public void setSensorValue(String sensorValue) {
		this.sensorValue = sensorValue;
	}
}
