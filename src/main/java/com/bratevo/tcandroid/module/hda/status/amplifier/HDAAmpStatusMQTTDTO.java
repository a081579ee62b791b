/*
 * Carries an amplifier status MQTT message whose body holds every field as a string, including
 * hdaid and zoneid, which are ints in HDAAmpInfo. It has no zone names, and its toString prints
 * only the body, not the inherited header.
 */
package com.bratevo.tcandroid.module.hda.status.amplifier;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class HDAAmpStatusMQTTDTO extends MQTTBaseDTO
{
    public body body = new body();

    /**
     * Every field defaults to "", so a body that was never filled still prints without null.
     */
    public class body
    {
        public String hdaid = "";
        public String zoneid = "";
        public String leftpeak = "";
        public String leftthermal = "";
        public String rightpeak = "";
        public String rightthermal = "";

        @Override
        public String toString() {
            return "body{" +
                    "hdaid='" + hdaid + '\'' +
                    ", zoneid='" + zoneid + '\'' +
                    ", leftpeak='" + leftpeak + '\'' +
                    ", leftthermal='" + leftthermal + '\'' +
                    ", rightpeak='" + rightpeak + '\'' +
                    ", rightthermal='" + rightthermal + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HDAAmpStatusMQTTDTO{" +
                "body=" + body +
                '}';
    }
}
