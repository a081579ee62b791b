/*
 * Request body for a chime command: type "set" and a chime holding an id and a nested play type.
 * Both strings start empty, so no field starts null, and toString nests the Chime and Play text.
 */
package com.bratevo.tcandroid.module.hda.common.network.dto.request;

public class HDACMDReqChimeDTO {

    /**
     * Play type values by name; nothing in this class assigns them to Play.type.
     */
    public static final String PLAY_TYPE_ONCE = "once";
    public static final String PLAY_TYPE_LOOP = "loop";
    public static final String PLAY_TYPE_STOP = "stop";

    public String type;
    public Chime chime = new Chime();

    public HDACMDReqChimeDTO(){
        this.type = "set";
    }

    /**
     * Chime is an inner, non-static class, so each Chime needs an enclosing HDACMDReqChimeDTO, and
     * its Play is created through that same outer instance.
     */
    public class Chime {
        public String id;
        public Play play = new Play();
        public Chime(){
            this.id = "";
        }

        @Override
        public String toString() {
            return "Chime{" +
                    "id='" + id + '\'' +
                    ", play=" + play +
                    '}';
        }
    }

    public class Play {
        public String type;
        public Play(){
            this.type = "";
        }

        @Override
        public String toString() {
            return "Play{" +
                    "type='" + type + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HDACMDReqChimeDTO{" +
                "type='" + type + '\'' +
                ", chime=" + chime +
                '}';
    }
}
