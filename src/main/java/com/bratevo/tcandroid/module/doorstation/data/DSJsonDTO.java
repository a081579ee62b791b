/*
 * Holds a door-station message as an MQTTBaseDTO whose payload sits in a nested Body of public
 * fields, and renders both as text through nested toString calls.
 */
package com.bratevo.tcandroid.module.doorstation.data;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class DSJsonDTO extends MQTTBaseDTO {
    public Body body = new Body();

    /**
     * Body is an inner, non-static class, so each instance is tied to an enclosing DSJsonDTO; the
     * field initializer above creates one per DTO.
     */
    public class Body {
        /**
         * Numeric fields start at -1 and strings start empty, so a number the message never set
         * can be told apart from zero.
         */
        public int cmd = -1;
        public String doorstation_name = "";
        public String clientip ="";
        public String ip = "";
        public String package_url ="";
        public String password = "";
        public int port = -1;
        public String product_name = "";
        public int ringindex = -1;
        public String user_id = "";

        @Override
        public String toString() {
            return "Body{" +
                    "cmd=" + cmd +
                    ", doorstation_name='" + doorstation_name + '\'' +
                    ", ip='" + ip + '\'' +
                    ", package_url='" + package_url + '\'' +
                    ", password='" + password + '\'' +
                    ", port=" + port +
                    ", product_name='" + product_name + '\'' +
                    ", ringindex=" + ringindex +
                    ", user_id='" + user_id + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "DSJsonDTO{" +
                "body=" + body +
                '}';
    }
}
