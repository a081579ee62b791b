/*
 * Holds one friendly mode's name in a public field set at construction.
 */
package com.bratevo.tcandroid.module.unified.thermostat.data;

public class ThermostatFriendlyMode
{
    public String mModeName;
    public ThermostatFriendlyMode(String name)
    {
        mModeName = name;
    }
}
