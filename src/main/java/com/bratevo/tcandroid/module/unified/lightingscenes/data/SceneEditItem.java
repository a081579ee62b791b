/*
 * Holds one device's settings inside a scene being edited: a device id, a brightness level and an
 * optional color. It can be matched to a lighting entry by device id. OnOff starts at 1 and Level
 * at -1, but the constructor overwrites Level with whatever it is given.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes.data;

import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;

public class SceneEditItem {

    public String DevID;
    public String DevName;
    public int Type;
    public int OnOff = 1;
    public Integer Level = -1;
    public Integer Color = null;

    public SceneEditItem(String deviceId, Integer level, Integer colorInt) {
        DevID = deviceId;
        Level = level;
        Color = colorInt;
    }

    public boolean isItemOf(LightingInfo lightingInfo) {
        // An item with a null id matches nothing; lightingInfo itself must be non-null because its
        // id is read directly.
        return DevID != null && DevID.equals(lightingInfo.mDeviceId);
    }

    public Integer getLevel() {
        return Level;
    }

    public void setValue(int value) {
        Level = value;
    }

    public Integer getColor() {
        return Color;
    }

    public void setColor(int colorValue) {
        Color = colorValue;
    }


    public String getDeviceId() {
        return DevID;
    }

    public int getColorInt() {
        if(Color == null) {
            // A missing color is reported as the sentinel -99999 so callers always get a plain int
            // and must treat that value as "no color".
            return -99999;
        }
        return Color.intValue();
    }

    @Override
    public String toString() {
        return "SceneEditItem{" +
                "mDeviceId='" + DevID +
                ", DevName=" + DevName +
                ", mLevel=" + Level +
                ", mColor=" + Color +
                '}';
    }
}
