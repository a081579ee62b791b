/*
 * City record that mixes private fields behind getters and setters (id starting at -1, name,
 * state, province, country) with four public fields that are read and written directly, with no
 * accessors.
 */
package com.bratevo.tcandroid.module.rss.data;

public class ClassWeatherCityInfo {

	private int id = -1;
	private String strNameOfCity = null;
	private String strState = null;
	private String strProvince = null;
	private String strCountry = null;

	/**
	 * These public fields start at Java defaults, 0 for the type and null for the strings, until
	 * the caller assigns them.
	 */
	public int nCityType;
	public String strCityInfo;
	public String strCityStation;
	public String strCode;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStrNameOfCity() {
		return strNameOfCity;
	}

	public void setStrNameOfCity(String strNameOfCity) {
		this.strNameOfCity = strNameOfCity;
	}

	public String getStrState() {
		return strState;
	}

	public void setStrState(String strState) {
		this.strState = strState;
	}

	public String getStrProvince() {
		return strProvince;
	}

	public void setStrProvince(String strProvince) {
		this.strProvince = strProvince;
	}

	public String getStrCountry() {
		return strCountry;
	}

	public void setStrCountry(String strCountry) {
		this.strCountry = strCountry;
	}
}
