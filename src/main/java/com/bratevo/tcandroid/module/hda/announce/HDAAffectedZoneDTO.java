/*
 * Holds one zone affected by an announcement, identified by room, device and zone index, with a
 * room name and a power status that starts as "off".
 */
package com.bratevo.tcandroid.module.hda.announce;

public class HDAAffectedZoneDTO {
    public int roomid;
    public int hdadevid;
    public int hdazoneindex;
    /**
     * The list adapter treats only the exact string "off" as off; any other value, null included,
     * is shown as ON.
     */
    public String powerStatus = "off";
    public String roomname = "";

    public HDAAffectedZoneDTO(int _roomid, int _hdadevid, int _hdazoneindex, String _roomname) {
        roomid = _roomid;
        hdadevid = _hdadevid;
        hdazoneindex = _hdazoneindex;
        roomname = _roomname;
    }

    @Override
    public String toString() {
        return "HDAAffectedZoneDTO{" +
                "roomid=" + roomid +
                ", hdadevid=" + hdadevid +
                ", hdazoneindex=" + hdazoneindex +
                ", powerStatus='" + powerStatus + '\'' +
                ", roomname='" + roomname + '\'' +
                '}';
    }
}
