/*
 * Holds one amplifier's status report as an MQTT message: the header inherited from MQTTBaseDTO
 * plus a nested body with a device id, a zone id, and a name, thermal state and peak state for
 * each of a left and a right channel. One constructor takes every body field as given, and another
 * takes only the left zone name plus two flags, which it turns into status words.
 */
package com.bratevo.tcandroid.module.hda.status.amplifier;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

public class HDAAmpInfo extends MQTTBaseDTO
{
    public body body = new body();

    public HDAAmpInfo() {
    }
    /**
     * Copies each argument straight into the body without checking it, so a null string passed
     * here replaces the "" default.
     */
    public HDAAmpInfo(int inHdaID, int inZoneID, String inLZoneName, String inLThermal, String inLPeak, String inRZoneName, String inRThermal, String inRPeak) {
        body.hdaid = inHdaID;
        body.zoneid = inZoneID;
        body.lZoneName = inLZoneName;
        body.leftthermal = inLThermal;
        body.leftpeak = inLPeak;
        body.rZoneName = inRZoneName;
        body.rightthermal = inRThermal;
        body.rightpeak = inRPeak;
    }

    /**
     * Builds a left-only entry where true maps to "normal", and false maps to "thermal overload"
     * for thermal or "peaking" for peak. For example, (name, true, false) gives leftthermal
     * "normal" and leftpeak "peaking". hdaid and zoneid stay 0, and all right-channel fields stay
     * "".
     */
    public HDAAmpInfo(String inLZoneName, boolean inIsLeftThermalNormal, boolean inIsLeftPeakNormal) {
        body.lZoneName = inLZoneName;
        body.leftthermal = inIsLeftThermalNormal ? "normal" : "thermal overload";
        body.leftpeak = inIsLeftPeakNormal ? "normal" : "peaking";
    }

    /**
     * This is an inner, non-static class, so each body belongs to its enclosing HDAAmpInfo. Its
     * strings start as "" so toString prints empty values rather than null.
     */
    public class body
    {
        public int hdaid;
        public int zoneid;
        public String lZoneName = "";
        public String leftthermal = "";
        public String leftpeak = "";
        public String rZoneName = "";
        public String rightthermal = "";
        public String rightpeak = "";

        @Override
        public String toString() {
            return "body{" +
                    "hdaid=" + hdaid +
                    ", zoneid=" + zoneid +
                    ", lZoneName='" + lZoneName + '\'' +
                    ", leftthermal='" + leftthermal + '\'' +
                    ", leftpeak='" + leftpeak + '\'' +
                    ", rZoneName='" + rZoneName + '\'' +
                    ", rightthermal='" + rightthermal + '\'' +
                    ", rightpeak='" + rightpeak + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "HDAAmpInfo{" +
                "body=" + body +
                ", header=" + header +
                '}';
    }
}
