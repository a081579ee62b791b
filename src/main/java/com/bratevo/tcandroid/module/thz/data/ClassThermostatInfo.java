package com.bratevo.tcandroid.module.thz.data;

/**
 * Display data for one thermostat row. Setters store whatever they get with no checks, so a null
 * passed in comes back from the getter.
 */
public class ClassThermostatInfo {

	/**
	 * Values for colorStateOfHVAC and colorComfortRangeSet, matching the 0/1/2 listed at those
	 * fields; both default to 0, white.
	 */
	public static final int COLOR_WHITE = 0;

	public static final int COLOR_YELLOW = 1;

	public static final int COLOR_LIGHT_BLUE = 2;

	/**
	 * Values for bgType, whose default 0 is BACKGROUND_TYPE_IDLE.
	 */
	public static final int BACKGROUND_TYPE_IDLE = 0;

	public static final int BACKGROUND_TYPE_HEATING = 1;

	public static final int BACKGROUND_TYPE_COOLING = 2;

	public static final int BACKGROUND_TYPE_OFF = 3;

	/**
	 * thermostat name
	 */
	private String strThermostatName = "";

	/**
	 * if it is a hold thermostat?
	 */
	private boolean isHold = false;

	/**
	 * the value of temperature
	 */
	private String temperature = "0";

	/**
	 * if the thermostat is celsius? default is fahrenheit
	 */
	private boolean isCelsius = false;

	/**
	 * what kind of background to show
	 */
	private int bgType = 0;

	/**
	 * what kind of program mode
	 */
	private String programMode = "";

	/**
	 * fan state
	 */
	private String strFanState = "";

	/**
	 * hvac state
	 */
	private String strStateOfHVAC = "";

	/**
	 * color of hvac state
	 */
	private int colorStateOfHVAC = 0;// 0 -> white; 1 -> yellow; 2 -> light
										// blue

	/**
	 * data of comfort range setting
	 */
	private String strComfortRangeSet = "";

	/**
	 * color of comfort range setting
	 */
	private int colorComfortRangeSet = 0; // 0 -> white; 1 -> yellow; 2 -> light
											// blue

	/**
	 * the position in the listview
	 */

	public int position = 0;

	public String getStrThermostatName() {
		return strThermostatName;
	}

	public void setStrThermostatName(String strThermostatName) {
		this.strThermostatName = strThermostatName;
	}

	public boolean isHold() {
		return isHold;
	}

	public void setHold(boolean isHold) {
		this.isHold = isHold;
	}

	public String getTemperature() {
		return temperature;
	}

	/**
	 * Held as text, starting as "0"; isCelsius tells which scale it is in.
	 */
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public boolean isCelsius() {
		return isCelsius;
	}

	public void setCelsius(boolean isCelsius) {
		this.isCelsius = isCelsius;
	}

	public int getBgType() {
		return bgType;
	}

	public void setBgType(int bgType) {
		this.bgType = bgType;
	}

	public String getProgramMode() {
		return programMode;
	}

	public void setProgramMode(String programMode) {
		this.programMode = programMode;
	}

	public String getStrFanState() {
		return strFanState;
	}

	public void setStrFanState(String strFanState) {
		this.strFanState = strFanState;
	}

	public String getStrStateOfHVAC() {
		return strStateOfHVAC;
	}

	public void setStrStateOfHVAC(String strStateOfHVAC) {
		this.strStateOfHVAC = strStateOfHVAC;
	}

	public int getColorStateOfHVAC() {
		return colorStateOfHVAC;
	}

	public void setColorStateOfHVAC(int colorStateOfHVAC) {
		this.colorStateOfHVAC = colorStateOfHVAC;
	}

	public String getStrComfortRangeSet() {
		return strComfortRangeSet;
	}

	public void setStrComfortRangeSet(String strComfortRangeSet) {
		this.strComfortRangeSet = strComfortRangeSet;
	}

	public int getColorComfortRangeSet() {
		return colorComfortRangeSet;
	}

	public void setColorComfortRangeSet(int colorComfortRangeSet) {
		this.colorComfortRangeSet = colorComfortRangeSet;
	}
}
