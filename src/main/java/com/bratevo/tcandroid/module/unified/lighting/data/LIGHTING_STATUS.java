/*
 * Four status constants with no fields or behavior beyond enum name and ordinal.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

public enum LIGHTING_STATUS {
    LIGHTING_STATUS_IDLE,
    LIGHTING_STATUS_OFF,
    LIGHTING_STATUS_COOLING,
    LIGHTING_STATUS_HEATING;

}
