/*
 * Weather station record read by AdapterWeatherStation: the name, location, distance and isEnglish
 * flag build the row text, and the id serves as the list item id. It also carries lookup data
 * (station ID, code, state, country and city type) through plain getters and setters.
 */
package com.bratevo.tcandroid.module.rss.data;

public class ClassWeatherStationInfo {
	
	private int id = -1;

	private String strNameOfWeatherStation = null;
	private String strLocationOfWeatherStation = null;
	/**
	 * Distance starts at 0. It has no unit of its own; the adapter labels it "mi" when isEnglish
	 * is true and "km" otherwise.
	 */
	private float distance = 0;
	
	private boolean isEnglish = false;
	
	/**
	 * City type starts at -1 here, while the public nCityType in ClassWeatherCityInfo starts at 0.
	 */
	private int nCityType = -1;

	/**
	 * These strings start as "", but strCountry starts as null, so getCountry can return null
	 * where the other getters return an empty string.
	 */
	private String strStationID = "";
	private String strCode = "";
	private String strState = "";
	private String strCountry;
	
	public int getCityType() {
		return nCityType;
	}

	public void setCityType(int nCityType) {
		this.nCityType = nCityType;
	}
	
	public String getStationID() {
		return strStationID;
	}

	public void setStationID(String strStationID) {
		this.strStationID = strStationID;
	}

	public String getCode() {
		return strCode;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}
	
	public String getCountry() {
		return strCountry;
	}

	public void setCountry(String strCountry) {
		this.strCountry = strCountry;
	}
	
	public String getState() {
		return strState;
	}

	public void setState(String strState) {
		this.strState = strState;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStrNameOfWeatherStation() {
		return strNameOfWeatherStation;
	}

	public void setStrNameOfWeatherStation(String strNameOfWeatherStation) {
		this.strNameOfWeatherStation = strNameOfWeatherStation;
	}

	public String getStrLocationOfWeatherStation() {
		return strLocationOfWeatherStation;
	}

	public void setStrLocationOfWeatherStation(String strLocationOfWeatherStation) {
		this.strLocationOfWeatherStation = strLocationOfWeatherStation;
	}
	
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public boolean isEnglish() {
		return isEnglish;
	}

	public void setEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}
}
