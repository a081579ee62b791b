/*
 * Request body for a microphone setting command: type "set", a MIC section and an EQ section
 * serialized under the key "eq.mic". The ids start empty and every Object field starts null, so
 * only values a caller assigns are non-null.
 */
package com.bratevo.tcandroid.module.hda.common.network.dto.request;

import com.google.gson.annotations.SerializedName;

public class HDACMDReqMICDTO {

    public String type;
    public MIC mic = new MIC();

    /**
     * Gson writes and reads this field under the name "eq.mic". A dot is not allowed in a Java
     * identifier, so the annotation supplies the key.
     */
    @SerializedName("eq.mic")
    public EQ eqMic = new EQ();

    public HDACMDReqMICDTO(){
        this.type = "set";
    }

    public class MIC {
        public String id;
        /**
         * These fields are declared as Object, so any value kind can be assigned, such as text or
         * a number.
         */
        public Object mute;
        public Object input;
        public Object phantom;
        public Object supress;

        public MIC(){
            this.id = "";
        }

        /**
         * Prints only id and mute out of the five MIC fields.
         */
        @Override
        public String toString() {
            return "MIC{" +
                    "id='" + id + '\'' +
                    ", mute='" + mute + '\'' +
                    '}';
        }
    }

    public class EQ {
        public String id;
        public Object limiter;
        public Object gain;
        public Object frequency;
        public Object qfactor;

        public EQ(){
            this.id = "";
        }

        @Override
        public String toString() {
            return "EQ{" +
                    "id='" + id + '\'' +
                    ", limiter=" + limiter +
                    ", gain=" + gain +
                    ", frequency=" + frequency +
                    ", qfactor=" + qfactor +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HDACMDReqMICDTO{" +
                "type='" + type + '\'' +
                ", mic=" + mic +
                ", eqMic=" + eqMic +
                '}';
    }
}
