/*
 * Message object for a camera popup, adding a body to the header inherited from MQTTBaseDTO. The
 * body carries the camera id and IP, an event start time and a popup status, and both levels print
 * their fields through toString.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class IPCamPopup extends MQTTBaseDTO {
    public body body;

    public IPCamPopup() {
        body = new body();
    }

    @Override
    public String toString() {
        return "IPCamPopup{" +
                "header=" + header +
                ", body=" + body +
                '}';
    }

    public class body {
        public int camera_id;
        public String camera_ip;
        public long event_start_time;
        public int popup_status;

        @Override
        public String toString() {
            return "body{" +
                    "camera_id=" + camera_id +
                    ", camera_ip='" + camera_ip + '\'' +
                    ", event_start_time=" + event_start_time +
                    ", popup_status=" + popup_status +
                    '}';
        }
    }
}
