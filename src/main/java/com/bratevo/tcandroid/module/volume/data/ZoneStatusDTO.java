/*
 * Gson target for zone_status messages: the MQTTBaseDTO header and one StatusDTO body, which
 * starts as an empty StatusDTO so an absent body is not null.
 */
package com.bratevo.tcandroid.module.volume.data;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class ZoneStatusDTO extends MQTTBaseDTO {
    public com.bratevo.tcandroid.module.volume.data.StatusDTO body;

    public ZoneStatusDTO() {
        this.body = new StatusDTO();
    }

    @Override
    public String toString() {
        return "ZoneStatusDTO{" +
                "body=" + body +
                ", header=" + header +
                '}';
    }
}
