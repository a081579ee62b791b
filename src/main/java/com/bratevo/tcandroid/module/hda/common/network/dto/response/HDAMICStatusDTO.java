/*
 * Response model for a microphone's status, extending MQTTBaseDTO with a body. The body holds the
 * mic's identifiers, level, mute and peak as strings, plus nested phantom, equaliser and
 * suppression groups. Each constructor fills its fields with empty strings, "0", "off" or new
 * child objects, so a fresh body tree has no null field and its band list starts empty. All nested
 * types are inner classes, built through the outer HDAMICStatusDTO instance.
 */
package com.bratevo.tcandroid.module.hda.common.network.dto.response;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

import java.util.ArrayList;

public class HDAMICStatusDTO extends MQTTBaseDTO {
    public body body;
    public HDAMICStatusDTO(){
	// Building the body here creates the whole default tree, because body creates Phantom, Eq and
	// Supress, and Eq creates a Limiter.
	this.body = new body();
   }
    public class Supress {
        public String level;
 public String time;
 public Supress(){
			    this.level = "0";
 this.time = "0";
}

@Override
public String toString() {
return "Supress{" +
 "level='" + level + '\'' +
 ", time='" + time + '\'' +
 '}';
}
}
    public class Eq {
        public Limiter limiter;
        public ArrayList<Band> band;
        public Eq(){
			    this.limiter = new Limiter();
 // The band list starts empty, and nothing in this class adds Band entries.
 this.band = new ArrayList<>();
}

@Override
public String toString() {
return "Eq{" +
 "limiter=" + limiter +
 ", band=" + band +
 '}';
}
}
    public class Phantom {
        public String value;
 public String voltage;
 public Phantom(){
			    this.value = "";
 this.voltage = "";
}

@Override
public String toString() {
return "Phantom{" +
 "value='" + value + '\'' +
 ", voltage='" + voltage + '\'' +
 '}';
}
}
    public class body {
        public String audiosense;
 public String customname;
 public String hdaid;
 public String level;
 public String micid;
 public String micport;
 public String mute;
 public String peak;
 public Phantom phantom;
 public Eq eq;
 public Supress supress;
 public body(){
			    this.audiosense = "";
 this.customname = "";
 this.hdaid = "";
 this.level = "0";
 this.micid = "";
 this.micport = "";
 // Mute defaults to "off", level to "0" and the other body strings to empty.
 this.mute = "off";
 this.peak = "";
 this.phantom = new Phantom();
 this.eq = new Eq();
 this.supress = new Supress();
}

@Override
public String toString() {
return "body{" +
 "audiosense='" + audiosense + '\'' +
 ", customname='" + customname + '\'' +
 ", hdaid='" + hdaid + '\'' +
 ", level='" + level + '\'' +
 ", micid='" + micid + '\'' +
 ", micport='" + micport + '\'' +
 ", mute='" + mute + '\'' +
 ", peak='" + peak + '\'' +
 ", phantom=" + phantom +
 ", eq=" + eq +
 ", supress=" + supress +
 '}';
}
}
    public class Limiter {
        public String threshold;
 public String attack;
 public String ratio;
 public String time;
 public String level;

    public Limiter(){
		    // Every limiter value is a string that defaults to "0".
		    this.threshold = "0";
            this.attack = "0";
            this.ratio = "0";
            this.time = "0";
            this.level = "0";
}

@Override
public String toString() {
return "Limiter{" +
 "threshold='" + threshold + '\'' +
 ", attack='" + attack + '\'' +
 ", ratio='" + ratio + '\'' +
 ", time='" + time + '\'' +
 ", level='" + level + '\'' +
 '}';
}
}
    public class Band {
        public String frequency;
        public String gain;
        public String qfactor;

        /**
         * Band strings start empty rather than "0", unlike the Limiter and Supress defaults.
         */
        public Band(){
            this.frequency = "";
            this.gain = "";
            this.qfactor = "";
        }

        @Override
        public String toString() {
            return "Band{" +
                    "frequency='" + frequency + '\'' +
                    ", gain='" + gain + '\'' +
                    ", qfactor='" + qfactor + '\'' +
                    '}';
        }
    }

    /**
     * The header comes from MQTTBaseDTO, and the body text includes every nested group through
     * their own toString methods.
     */
    @Override
    public String toString() {
        return "HDAMICStatusDTO{" +
                "body=" + body +
                ", header=" + header +
                '}';
    }
}
