/*
 * Current-weather snapshot held as plain fields with getters and setters, covering temperature,
 * condition, icon name, rain, wind, humidity, dew point, pressure, station and update text.
 * Numeric readings start at -1 and strings at null until set. A real reading of -1 degrees for
 * temperature or dew point looks the same as an unset value. The public m_bNeedUpdateData flag
 * starts true, and nothing in this class clears it.
 */
package com.bratevo.tcandroid.module.rss.data;

public class ClassWeatherDefaultInfo {

	private int id = -1;

	/**
	 * Unit-system flag, false by default; this class only stores it and does not convert any
	 * stored value.
	 */
	private boolean isEnglish = false;
	private boolean isShowAlert = false;

	private int temperature = -1;
	private String weatherImgName = null;
	private String strWeatherState = null;
	private String nameOfCity = null;
	/**
	 * Rain and pressure are floats, unlike the int readings, and also default to -1.
	 */
	private float rain = -1;
	/**
	 * Wind is kept as free text, not as a number.
	 */
	private String wind = null;
	private int humidity = -1;
	private int dewPoint = -1;
	private float barometricPressure = -1;
	private String monitoringStation = null;
	/**
	 * The update time is stored as text, with no parsing or validation here.
	 */
	private String updateDate = null;
	/**
	 * Generic text slots that this class never reads or interprets.
	 */
	private String temp1 = null;
	private String temp2 = null;
	private String comment = null;

	public boolean m_bNeedUpdateData = true;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isEnglish() {
		return isEnglish;
	}

	public void setEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}
	
	public boolean isShowAlert() {
		return isShowAlert;
	}

	public void setShowAlert(boolean isShowAlert) {
		this.isShowAlert = isShowAlert;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public String getWeatherImgName() {
		return weatherImgName;
	}

	public void setWeatherImgName(String weatherImgName) {
		this.weatherImgName = weatherImgName;
	}

	public String getStrWeatherState() {
		return strWeatherState;
	}

	public void setStrWeatherState(String strWeatherState) {
		this.strWeatherState = strWeatherState;
	}

	public String getNameOfCity() {
		return nameOfCity;
	}

	public void setNameOfCity(String nameOfCity) {
		this.nameOfCity = nameOfCity;
	}

	public float getRain() {
		return rain;
	}

	public void setRain(float rain) {
		this.rain = rain;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public int getDewPoint() {
		return dewPoint;
	}

	public void setDewPoint(int dewPoint) {
		this.dewPoint = dewPoint;
	}

	public float getBarometricPressure() {
		return barometricPressure;
	}

	public void setBarometricPressure(float barometricPressure) {
		this.barometricPressure = barometricPressure;
	}

	public String getMonitoringStation() {
		return monitoringStation;
	}

	public void setMonitoringStation(String monitoringStation) {
		this.monitoringStation = monitoringStation;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
