/*
 * Holds one fan mode's name in a public field set at construction.
 */
package com.bratevo.tcandroid.module.unified.thermostat.data;

public class ThermostatFanMode
{
    public String mFanModeName;
    public ThermostatFanMode(String name)
    {
        mFanModeName = name;
    }
}
