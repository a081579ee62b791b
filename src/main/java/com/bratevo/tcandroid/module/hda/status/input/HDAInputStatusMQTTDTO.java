/*
 * Carries an input status MQTT message: the inherited header and a body with the device id, input
 * port and audio-sense value, all strings defaulting to "". toString prints only the body.
 */
package com.bratevo.tcandroid.module.hda.status.input;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class HDAInputStatusMQTTDTO extends MQTTBaseDTO
{
    public body body = new body();

    public class body
    {
        public String hdaid = "";
        public String inputport = "";
        public String audiosense = "";

        @Override
        public String toString() {
            return "body{" +
                    "hdaid='" + hdaid + '\'' +
                    ", inputport='" + inputport + '\'' +
                    ", audiosense='" + audiosense + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HDAInputStatusMQTTDTO{" +
                "body=" + body +
                '}';
    }
}
