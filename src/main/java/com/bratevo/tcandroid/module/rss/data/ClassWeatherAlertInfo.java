/*
 * Holds the weather alerts for one affected city: an id (-1 until set), the city name, a list of
 * notification entries, and a public m_bNeedUpdateData flag that starts true.
 */
package com.bratevo.tcandroid.module.rss.data;

import java.util.ArrayList;

public class ClassWeatherAlertInfo {

	private int id = -1;

	private String strCityAffected = null;

	private ArrayList<ClassWeatherAlertNotiInfo> arr = null;

	public boolean m_bNeedUpdateData = true;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStrCityAffected() {
		return strCityAffected;
	}

	public void setStrCityAffected(String strCityAffected) {
		this.strCityAffected = strCityAffected;
	}

	public ArrayList<ClassWeatherAlertNotiInfo> getArr() {
		return arr;
	}

	/**
	 * The list reference is stored as given, so later changes the caller makes to the list show
	 * through this object.
	 */
	public void setArr(ArrayList<ClassWeatherAlertNotiInfo> arr) {
		this.arr = arr;
	}
}
