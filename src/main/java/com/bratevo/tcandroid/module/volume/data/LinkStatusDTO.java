/*
 * Gson target for link_status messages: the header from MQTTBaseDTO plus a list of per-room
 * entries, each a StatusDTO extended with its room_id.
 */
package com.bratevo.tcandroid.module.volume.data;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

import java.util.ArrayList;

public class LinkStatusDTO extends MQTTBaseDTO {
    public class LinkStatusBody extends StatusDTO {
        public int room_id;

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

    public ArrayList<LinkStatusBody> body;

    /**
     * Gson uses this no-arg constructor, so a message without a body field leaves an empty list
     * rather than null.
     */
    public LinkStatusDTO() {
        this.body = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "LinkStatusDTO{" +
                "body=" + body +
                ", header=" + header +
                '}';
    }
}
