/*
 * Describes one zone for volume selection, with string ids, a name, selection and removal flags,
 * and a boxed room index used for sorting. It can be filled from an affected-zone record.
 */
package com.bratevo.tcandroid.module.hda.volume;

import com.bratevo.tcandroid.module.hda.announce.HDAAffectedZoneDTO;

public class HDAVolumeZoneDTO implements Comparable<HDAVolumeZoneDTO> {
    public String hdaid = "";
    public String zoneid = "";
    public String zoneName = "";
    public boolean isSelected = false;
    public boolean isRemoved = false;
    public Integer roomindex = -1;


    public HDAVolumeZoneDTO() {

    }

    /**
     * Leaves isSelected and isRemoved false.
     */
    public HDAVolumeZoneDTO(String hdaId, String zoneid, String zoneName, Integer roomindex) {
        this.hdaid = hdaId;
        this.zoneid = zoneid;
        this.zoneName = zoneName;
        this.roomindex = roomindex;
    }

    public HDAVolumeZoneDTO(String hdaId, String zoneid, String zoneName, Integer roomindex, boolean isRemoved) {
        this.hdaid = hdaId;
        this.zoneid = zoneid;
        this.zoneName = zoneName;
        this.roomindex = roomindex;
        this.isRemoved = isRemoved;
    }

    public void copyFromAffectdZone(HDAAffectedZoneDTO dto){
        // String concatenation turns the source's ids into text; for example, a device id of 3
        // becomes "3". isSelected, isRemoved and roomindex stay unchanged.
        this.hdaid = "" + dto.hdadevid;
        this.zoneid = "" + dto.hdazoneindex;
        this.zoneName = dto.roomname;
    }

    @Override
    public int compareTo(HDAVolumeZoneDTO otherInputDTO) {
        // Sorts by room index; a null roomindex on either side throws NullPointerException when it
        // is unboxed.
        return roomindex.compareTo(otherInputDTO.roomindex);
    }

    @Override
    public String toString() {
        return "HDAVolumeZoneDTO{" +
                "hdaid='" + hdaid + '\'' +
                ", zoneid='" + zoneid + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", isSelected=" + isSelected +
                ", roomindex=" + roomindex +
                '}';
    }
}
