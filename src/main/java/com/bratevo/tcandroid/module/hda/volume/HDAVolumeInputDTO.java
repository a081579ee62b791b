/*
 * Describes one selectable input, with a device id, name, port and selection and removal flags,
 * ordered for sorting by its boxed index.
 */
package com.bratevo.tcandroid.module.hda.volume;

public class HDAVolumeInputDTO implements Comparable<HDAVolumeInputDTO> {
    public Integer index = -1;
    public int hdaId = -1;
    public String inputName = "";
    public int inputPort = -1;
    public boolean isSelected = false;
    public boolean isRemoved = false;


    public HDAVolumeInputDTO() {

    }

    public HDAVolumeInputDTO(int hdaId, String name, int inputPort, boolean selected) {
        this.hdaId = hdaId;
        this.inputName = name;
        this.inputPort = inputPort;
        this.isSelected = selected;
    }

    @Override
    public int compareTo(HDAVolumeInputDTO otherInputDTO) {
        // Unboxes both indexes, so a null index on either side throws NullPointerException; inputs
        // left at the default -1 compare equal.
        return index.compareTo(otherInputDTO.index);
    }

    @Override
    public String toString() {
        // Leaves out index and isRemoved, and prints inputPort under the label inputID.
        return "HDAVolumeInputDTO{" +
                "hdaId=" + hdaId +
                ", inputName='" + inputName + '\'' +
                ", inputID=" + inputPort +
                ", isSelected=" + isSelected +
                '}';
    }
}
