/*
 * Holds the clock, date, location and current-weather values shown on one screen, plus a public
 * forecast list. The constructor builds a table from two-letter US state codes to full names.
 * setCountryName uses it to expand a code before storing. The month exists both as a string and as
 * a number under separate accessors. Icon names are stored with a "con_" prefix.
 */
package com.bratevo.tcandroid.data;

import java.util.ArrayList;
import java.util.Hashtable;

public class DateNTimeNWeatherInfo {
	private int hour = 0;
	private int min = 0;
	private boolean isAm = false;
	private String dayOfWeek = null;
	private String month = null;
	private int day = 0;
	private String cityName = null;
	private String countryName = null;
	private int temperature = 0;
	private boolean isFahrenheit = false;
	private int weatherIconIndex = -1;
	/**
	 * Returned until setIconFileName receives a non-empty name.
	 */
	private String strIconFileName = "con_clear";
	private String currentConditions = null;
	private boolean b12hrs = false;
	/**
	 * Filled per instance by the constructor with 51 entries, the 50 states plus DC. Keys are
	 * upper case and lookups are case-sensitive.
	 */
	private Hashtable<String, String> htLongName = null;	
	/**
	 * Public and starts empty; callers add and read forecast entries directly.
	 */
	public ArrayList<ForcastInfo> day3 = new ArrayList<ForcastInfo>();
	private int nYear = 0;
	private int nMonth = 0;
	
	/**
	 * Each instance builds its own table, so the map is rebuilt for every object.
	 */
	public DateNTimeNWeatherInfo(){
		htLongName = new Hashtable<String, String>();
		htLongName.put("DC", "District of Columbia");
		htLongName.put("AL", "Alabama");
		htLongName.put("AK", "Alaska");
		htLongName.put("AZ", "Arizona");
		htLongName.put("AR", "Arkansas");
		htLongName.put("CA", "California");
		htLongName.put("CO", "Colorado");
		htLongName.put("CT", "Connecticut");
		htLongName.put("DE", "Delaware");
		htLongName.put("FL", "Florida");
		htLongName.put("GA", "Georgia");
		htLongName.put("HI", "Hawaii");
		htLongName.put("ID", "Idaho");
		htLongName.put("IL", "Illinois");
		htLongName.put("IN", "Indiana");
		htLongName.put("IA", "Iowa");
		htLongName.put("KS", "Kansas");
		htLongName.put("KY", "Kentucky");
		htLongName.put("LA", "Louisiana");
		htLongName.put("ME", "Maine");
		htLongName.put("MD", "Maryland");
		htLongName.put("MA", "Massachusetts");
		htLongName.put("MI", "Michigan");
		htLongName.put("MN", "Minnesota");
		htLongName.put("MS", "Mississippi");
		htLongName.put("MO", "Missouri");
		htLongName.put("MT", "Montana");
		htLongName.put("NE", "Nebraska");
		htLongName.put("NV", "Nevada");
		htLongName.put("NH", "New Hampshire");
		htLongName.put("NJ", "New Jersey");
		htLongName.put("NM", "New Mexico");
		htLongName.put("NY", "New York");
		htLongName.put("NC", "North Carolina");
		htLongName.put("ND", "North Dakota");
		htLongName.put("OH", "Ohio");
		htLongName.put("OK", "Oklahoma");
		htLongName.put("OR", "Oregon");
		htLongName.put("PA", "Pennsylvania");
		htLongName.put("RI", "Rhode Island");
		htLongName.put("SC", "South Carolina");
		htLongName.put("SD", "South Dakota");
		htLongName.put("TN", "Tennessee");
		htLongName.put("TX", "Texas");
		htLongName.put("UT", "Utah");
		htLongName.put("VT", "Vermont");
		htLongName.put("VA", "Virginia");
		htLongName.put("WA", "Washington");
		htLongName.put("WV", "West Virginia");
		htLongName.put("WI", "Wisconsin");
		htLongName.put("WY", "Wyoming");
	}
	
	public int getYear(){return nYear;}
	public boolean get12hrs(){return b12hrs;}
	public void setYear(int nYear){this.nYear=nYear;}
	public void set12hrs(boolean b12hrs){this.b12hrs=b12hrs;}
	
	/**
	 * Returns the numeric month from setMonth(int). getMonth returns the separate string from
	 * setMonth(String); Java picks the setter by argument type.
	 */
	public int getMonth2(){return nMonth;}
	public void setMonth(int nMonth){this.nMonth=nMonth;}
	
	public int getHour(){return hour;}
	public void setHour(int hour){this.hour = hour;}

	public int getMin(){return min;}
	public void setMin(int min){this.min = min;}	
	
	public boolean isAm(){return isAm;}
	public void setAm(boolean isAm){this.isAm = isAm;}	
	
	public String getDayOfWeek(){return dayOfWeek;}
	public void setDayOfWeek(String dayOfWeek){this.dayOfWeek = dayOfWeek;}
	
	public String getMonth(){return month;}
	public void setMonth(String month){this.month = month;}
	
	public int getDay(){return day;}
	public void setDay(int day){this.day = day;}
	
	public String getCityName(){return cityName;}
	public void setCityName(String cityName){this.cityName = cityName;}
	
	public String getCountryName(){return countryName;}
	/**
	 * The input is trimmed before lookup and storage. Example: " CA " becomes "California", while
	 * "Canada" is not a key and is stored as "Canada". A null argument throws on trim.
	 */
	public void setCountryName(String countryName){
		if(htLongName.containsKey(countryName.trim())){
			this.countryName = htLongName.get(countryName.trim());}
		else{this.countryName = countryName.trim();}	
	}
	
	public int getTemperature(){return temperature;}
	public void setTemperature(int temperature){this.temperature = temperature;}
	
	public boolean isFahrenheit(){return isFahrenheit;}
	public void setFahrenheit(boolean isFahrenheit){this.isFahrenheit = isFahrenheit;}	
	
	public int getWeatherIconIndex(){return weatherIconIndex;}
	public void setWeatherIconIndex(int weatherIconIndex){this.weatherIconIndex = weatherIconIndex;}

	public void setIconFileName(String IconFileName) {
		// An empty name leaves the previous value in place; "rain" is stored as "con_rain". A null
		// argument throws on length.
		if(IconFileName.length() > 0){
			strIconFileName = String.format("con_%s", IconFileName);
		}
	}

	
	public String getIconFileName() {
		
		return strIconFileName;
	}
	
	public String getCurrentConditions(){return currentConditions;}
	public void setCurrentConditions(String currentConditions){this.currentConditions = currentConditions;}

	@Override
	public String toString() {
		// Includes the whole state table and the forecast list, so the output is long.
		return "DateNTimeNWeatherInfo{" +
				"hour=" + hour +
				", min=" + min +
				", isAm=" + isAm +
				", dayOfWeek='" + dayOfWeek + '\'' +
				", month='" + month + '\'' +
				", day=" + day +
				", cityName='" + cityName + '\'' +
				", countryName='" + countryName + '\'' +
				", temperature=" + temperature +
				", isFahrenheit=" + isFahrenheit +
				", weatherIconIndex=" + weatherIconIndex +
				", strIconFileName='" + strIconFileName + '\'' +
				", currentConditions='" + currentConditions + '\'' +
				", b12hrs=" + b12hrs +
				", htLongName=" + htLongName +
				", day3=" + day3 +
				", nYear=" + nYear +
				", nMonth=" + nMonth +
				'}';
	}
}
