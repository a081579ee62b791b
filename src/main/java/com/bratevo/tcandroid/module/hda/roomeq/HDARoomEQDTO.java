/*
 * Holds one row of an EQ screen: a label, its kind, a numeric or text setting, and the device and
 * zone it belongs to. It also turns zone rows into a one-key JSON control string. The constructor
 * that is called decides whether eqValue or eqStrValue is set, and the other keeps its default.
 * toCtrlValue reads slot 3 of HDARoomEQModule's shared TONE_OPTION array, so its output depends on
 * what that screen last stored there.
 */
package com.bratevo.tcandroid.module.hda.roomeq;

public class HDARoomEQDTO {

    /**
     * Bass through LipSync are zone rows; Band through Gain are parametric rows, where Frequency
     * and QFactor hold option indexes rather than raw values.
     */
    public enum EQType {
        Bass,
        Treble,
        ToneShaping,
        Balance,
        LipSync,

        Band,
        Frequency,
        QFactor,
        Gain,
    }

    public String eqName = "";
    public HDARoomEQDTO.EQType eqType = EQType.Bass;
    public int eqValue = 0;
    public String eqStrValue = "off";
    public String hdaDevId = "";
    public String zoneId = "";

    public HDARoomEQDTO() {

    }

    public HDARoomEQDTO(String eqName, HDARoomEQDTO.EQType eqType, int eqValue, String hdaDevId, String zoneId) {
        this.eqName = eqName;
        this.eqType = eqType;
        this.eqValue = eqValue;
        this.hdaDevId = hdaDevId;
        this.zoneId = zoneId;
    }

    public HDARoomEQDTO(String eqName, HDARoomEQDTO.EQType eqType, String eqStrValue, String hdaDevId, String zoneId) {
        this.eqName = eqName;
        this.eqType = eqType;
        this.eqStrValue = eqStrValue;
        this.hdaDevId = hdaDevId;
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "HDARoomEQDTO{" +
                "eqName='" + eqName + '\'' +
                ", eqType=" + eqType +
                ", eqValue=" + eqValue +
                ", eqStrValue='" + eqStrValue + '\'' +
                '}';
    }

    /**
     * Builds one pair such as {"bass":"-2"} for an eqValue of -2, and always quotes the value.
     * Parametric kinds match no branch and give {"":""}. A tone value equal to TONE_OPTION[3],
     * which may hold a custom name from zone status, is sent as "Custom".
     */
    public String toCtrlValue() {
        String ctrlKey = "";
        String ctrlValue = "";
        if (eqType == EQType.Bass) {
            ctrlKey = "bass";
            ctrlValue = String.valueOf(eqValue);
        } else if(eqType == EQType.Treble) {
            ctrlKey = "treble";
            ctrlValue = String.valueOf(eqValue);
        } else if(eqType == EQType.Balance) {
            ctrlKey = "balance";
            ctrlValue = String.valueOf(eqValue);
        } else if(eqType == EQType.LipSync) {
            ctrlKey = "lipsync.level";
            ctrlValue = String.valueOf(eqValue);
        } else if(eqType == EQType.ToneShaping) {
            ctrlKey = "comp.eq";
            ctrlValue = HDARoomEQModule.TONE_OPTION[3].equals(eqStrValue) ? "Custom" : eqStrValue;
        }

        return "{\"" + ctrlKey + "\":\"" + ctrlValue + "\"}";
    }
}
