/*
 * Request body for a zone control command: type "set" and a zone with an empty id and a ctrl value
 * that stays null until it is assigned.
 */
package com.bratevo.tcandroid.module.hda.common.network.dto.request;

public class HDACMDReqZoneDTO {

    public String type;
    public Zone zone = new Zone();

    public HDACMDReqZoneDTO(){
        this.type = "set";
    }

    public class Zone {
        public String id;
        /**
         * Because ctrl is Object-typed, the caller decides whether it holds text, a number or a
         * nested object.
         */
        public Object ctrl;

        public Zone(){
            this.id = "";
        }

        @Override
        public String toString() {
            return "Zone{" +
                    "id='" + id + '\'' +
                    ", ctrl='" + ctrl + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HDACMDReqDTO{" +
                "type='" + type + '\'' +
                ", zone=" + zone +
                '}';
    }
}
