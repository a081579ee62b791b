/*
 * Carries a request for one zone's details: the hda id and zone index, set by the two-argument
 * constructor, plus a room id and name that default to zero and an empty string.
 */
package com.bratevo.tcandroid.module.hda.status.zone;

public class HDAReqZoneInfoDTO {
    public int roomId = 0;
    public String roomName  = "";
    public int hdaId = 0;
    public int zoneIndex = 0;

    public HDAReqZoneInfoDTO(){

    }

    public HDAReqZoneInfoDTO(int id,int index){
        this.hdaId = id;
        this.zoneIndex  = index;
    }

    @Override
    public String toString() {
        return "HDAReqZoneInfoDTO{" +
                "roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", hdaId=" + hdaId +
                ", zoneIndex=" + zoneIndex +
                '}';
    }
}
