/*
 * Carries one announcement event on top of MQTTBaseDTO, with all event data kept in the inner body
 * object and only sortIndex on the outer object. The event type codes are shared with the list
 * adapter, which uses EVENT_TYPE as a label table indexed by the type code and handles
 * EVENT_TYPE_END_ALL_DUCKING separately. The constructors only fill body fields, and any field
 * they skip keeps its default.
 */
package com.bratevo.tcandroid.module.hda.announce;

import com.bratevo.tcandroid.data.log.MQTTBaseDTO;

import java.util.ArrayList;

public class HDAAnnounceDTO extends MQTTBaseDTO {
    public body body = new body();
    public int sortIndex = -1;
    /**
     * Indexed by the event type code: 1 gives "Ducking Event", 3 "Microphone" and 4 "Sound File",
     * while 0 and 2 give empty labels.
     */
    public static final String[] EVENT_TYPE = {"", "Ducking Event", "", "Microphone", "Sound File"};

    public static final int EVENT_TYPE_NONE = 0;
    public static final int EVENT_TYPE_DUCKING = 1;
    public static final int EVENT_TYPE_PAGING = 2;
    public static final int EVENT_TYPE_MICROPHONE = 3;
    public static final int EVENT_TYPE_SOUNDFILE = 4;
    /**
     * Lies past the end of EVENT_TYPE, so setItemData labels it in its own branch.
     */
    public static final int EVENT_TYPE_END_ALL_DUCKING = 99999;

    /**
     * This is a non-static inner class, so each body instance is tied to the HDAAnnounceDTO that
     * created it.
     */
    public class body {
        /**
         * Stays -1 when the no-argument constructor is used and nothing else fills it.
         */
        public int announceid = -1;
        public int eventtype = EVENT_TYPE_NONE;
        /**
         * The list adapter compares this against EVENT_TYPE_DUCKING and EVENT_TYPE_PAGING to pick
         * the value it passes to selectDuckingMic.
         */
        public int duckingtype;
        public String eventname = "";
        /**
         * The list adapter treats 1 as running: it shows the speaker icon and offers "Go To Event"
         * instead of starting the event.
         */
        public int actionstatus;
        public int duckingid;
        public int michdaid;
        /**
         * No constructor sets this or mic2port, so both stay -1 unless assigned directly.
         */
        public int mic2hdaid = -1;
        public int soundid;
        public int duration;        // 0: sticky indefinite
        public int volumereduction;
        public int micport;
        public int mic2port = -1;
        public String inputname = "";
        public String inputname2 = "";
        /**
         * The list adapter prints each entry with its power status. An empty list gives an
         * "Affected Zones:" line with no entries.
         */
        public ArrayList<HDAAffectedZoneDTO> affectedzone = new ArrayList<>();

        @Override
        public String toString() {
            return "body{" +
                    "announceid=" + announceid +
                    ", eventtype=" + eventtype +
                    ", duckingtype=" + duckingtype +
                    ", actionstatus=" + actionstatus +
                    ", eventname='" + eventname + '\'' +
                    ", duckingid=" + duckingid +
                    ", michdaid=" + michdaid +
                    ", micport=" + micport +
                    ", mic2hdaid=" + mic2hdaid +
                    ", mic2port=" + mic2port +
                    ", soundid=" + soundid +
                    ", duration=" + duration +
                    ", volumereduction=" + volumereduction +
                    ", inputname='" + inputname + '\'' +
                    ", inputname2='" + inputname2 + '\'' +
                    ", affectedzone=" + affectedzone +
                    '}';
        }
    }

    public HDAAnnounceDTO() {

    }

    public HDAAnnounceDTO(int _announceid, int _eventtype, String _eventname) {
        body.announceid = _announceid;
        body.eventtype = _eventtype;
        body.eventname = _eventname;
    }

    /**
     * Fills every body field except mic2hdaid, mic2port, inputname2 and affectedzone, which keep
     * their defaults.
     */
    public HDAAnnounceDTO(int _announceid, int _eventtype, int _duckingtype, int _actionstatus, String _eventname, int _duckingid, int _michdaid, int _micport, int _soundid, int _duration, int _volumereduction, String _inputname) {
        body.announceid = _announceid;
        body.eventtype = _eventtype;
        body.duckingtype = _duckingtype;
        body.actionstatus = _actionstatus;
        body.eventname = _eventname;
        body.duckingid = _duckingid;
        body.michdaid = _michdaid;
        body.micport = _micport;
        body.soundid = _soundid;
        body.duration = _duration;
        body.micport = _micport;
        body.volumereduction = _volumereduction;
        body.inputname = _inputname;
    }

    @Override
    public String toString() {
        return "HDAAnnounceDTO{" +
                "body=" + body +
                '}';
    }
}
