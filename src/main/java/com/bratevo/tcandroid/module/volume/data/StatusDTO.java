/*
 * Volume state of one zone as Gson reads it from JSON; field names match the payload keys, and
 * power, mute and fixed arrive as ints, not booleans.
 */
package com.bratevo.tcandroid.module.volume.data;

public class StatusDTO {
    public int zone_power;
    public int cur_vol;
    public int min_vol;
    public int max_vol;
    public int mute;
    public int fixed;

    @Override
    public String toString() {
        return "body{" +
                "zone_power=" + zone_power +
                ", cur_vol=" + cur_vol +
                ", min_vol=" + min_vol +
                ", max_vol=" + max_vol +
                ", mute=" + mute +
                ", fixed=" + fixed +
                '}';
    }
}
