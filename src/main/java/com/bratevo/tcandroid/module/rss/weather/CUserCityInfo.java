/*
 * Mutable holder for one saved weather city: name, code, type and station ID.
 */
package com.bratevo.tcandroid.module.rss.weather;

public class CUserCityInfo {

    public String strCity;
    public String strCode;
    public int nUnitType;
    public String strStationID;
}
