/*
 * Lists the thermostat thumb kinds, and turns heating, cooling or single into the protocol words
 * HEAT, COOL or AUTO.
 */
package com.bratevo.tcandroid.module.unified.thermostat.data;

public enum THERMOSTAT_THUMB_TYPE
{
    THERMOSTAT_THUMB_TYPE_NONE,
    THERMOSTAT_THUMB_TYPE_HEATING,
    THERMOSTAT_THUMB_TYPE_COOLING,
    THERMOSTAT_THUMB_TYPE_SINGLE;
    public String getProtocolValue()
    {
        String retVal = "";
        switch(this)
        {
            case THERMOSTAT_THUMB_TYPE_HEATING:
                retVal = "HEAT";
                break;
            case THERMOSTAT_THUMB_TYPE_COOLING:
                retVal = "COOL";
                break;
            case THERMOSTAT_THUMB_TYPE_SINGLE:
                // A single thumb is sent as AUTO.
                retVal = "AUTO";
                break;
            default:
                // Only NONE lands here, so callers must rule it out before asking for a protocol
                // value.
                throw new IllegalStateException("Thermostt type is wrong. type : " + this);
        }
        return retVal;
    }
}
