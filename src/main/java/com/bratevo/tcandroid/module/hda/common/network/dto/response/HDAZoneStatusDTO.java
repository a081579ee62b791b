/*
 * Response model for a zone's status, extending MQTTBaseDTO with a body. The body carries the
 * zone's audio settings and room placement, almost all as strings, plus nested ducking and volume
 * groups. Its constructor sets each string to empty or to a default and builds both groups, so a
 * new body holds no null field. The ducking, volume and body classes are inner classes, created
 * through the outer HDAZoneStatusDTO instance.
 */
package com.bratevo.tcandroid.module.hda.common.network.dto.response;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class HDAZoneStatusDTO extends MQTTBaseDTO {

    public body body;

    public HDAZoneStatusDTO(){
        // Creating the body here also builds its ducking and volume groups.
        this.body = new body();
    }

    public class body {
        public String type;
        public String balance;
        public String bass;
        public ducking ducking;
        public String eq;
        public String eqcustomname;
        public String hdaid;
        public String inputdevname;
        public String lipsync;
        public String mute;
        public String power;
        public String roomid;
        public String roomindex;
        public String roomname;
        public String stereo;
        public String treble;
        public volume volume;
        public String zoneid;
        public String zoneindex;
        /**
         * duration is the only int field in body and defaults to 0; every other scalar field is a
         * string.
         */
        public int duration;
        public String peak;
        public String phantom;

        public body(){
            this.type = "";
            this.balance = "";
            this.bass = "";
            // The nested groups are created eagerly, so body.ducking and body.volume fields can be
            // read without null checks on a fresh instance.
            this.ducking = new ducking();
            this.eq = "";
            this.eqcustomname = "";
            this.hdaid = "";
            this.inputdevname = "";
            this.lipsync = "";
            this.mute = "";
            this.power = "";
            this.roomid = "";
            // roomindex starts at "-1", whereas zoneindex starts empty.
            this.roomindex = "-1";
            this.roomname = "";
            this.stereo = "";
            this.treble = "";
            this.volume = new volume();
            this.zoneid = "";
            this.zoneindex = "";
            this.duration = 0;
            this.peak = "";
            this.phantom = "";
        }

        /**
         * The nested ducking and volume groups print through their own toString methods.
         */
        @Override
        public String toString() {
            return "body{" +
                    "type='" + type + '\'' +
                    ", balance='" + balance + '\'' +
                    ", bass='" + bass + '\'' +
                    ", ducking=" + ducking +
                    ", eq='" + eq + '\'' +
                    ", eqcustomname='" + eqcustomname + '\'' +
                    ", hdaid='" + hdaid + '\'' +
                    ", inputdevname='" + inputdevname + '\'' +
                    ", lipsync='" + lipsync + '\'' +
                    ", mute='" + mute + '\'' +
                    ", power='" + power + '\'' +
                    ", roomid='" + roomid + '\'' +
                    ", roomindex='" + roomindex + '\'' +
                    ", roomname='" + roomname + '\'' +
                    ", stereo='" + stereo + '\'' +
                    ", treble='" + treble + '\'' +
                    ", volume=" + volume +
                    ", zoneid='" + zoneid + '\'' +
                    ", peak='" + peak + '\'' +
                    ", phantom='" + phantom + '\'' +
                    '}';
        }
    }

    public class ducking {
        public String status;
        public String mute;
        public String inputid;
        public String inputport;
        public String eventid;
        public String inputname;

        /**
         * All six ducking strings start empty.
         */
        public ducking(){
            this.status = "";
            this.mute = "";
            this.inputid = "";
            this.inputport = "";
            this.eventid = "";
            this.inputname = "";
        }

        @Override
        public String toString() {
            return "ducking{" +
                    "status='" + status + '\'' +
                    ", mute='" + mute + '\'' +
                    ", inputid='" + inputid + '\'' +
                    ", inputport='" + inputport + '\'' +
                    ", eventid='" + eventid + '\'' +
                    ", inputname='" + inputname + '\'' +
                    '}';
        }
    }

    public class volume {
        public String level;
        public String max;
        public String min;
        public String type;

        public volume(){
            this.level = "";
            // The range defaults to min "0" and max "100" while level starts empty. All three are
            // strings, so they must be parsed before any numeric comparison.
            this.max = "100";
            this.min = "0";
            this.type = "";
        }

        @Override
        public String toString() {
            return "volume{" +
                    "level='" + level + '\'' +
                    ", max='" + max + '\'' +
                    ", min='" + min + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * Only the body is printed here, so the header inherited from MQTTBaseDTO does not appear,
     * unlike in HDAMICStatusDTO.
     */
    @Override
    public String toString() {
        return "HDAZoneStatusDTO{" +
                "body=" + body +
                '}';
    }
}
