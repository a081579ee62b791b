/*
 * Holds one phantom power option's display title and whether it is currently selected.
 */
package com.bratevo.tcandroid.module.hda.commercial;

public class HDAPhantomOptionDTO {

    public String title = "";
    public boolean isSelected = false;

    public HDAPhantomOptionDTO(String title, boolean isSelected) {
        this.title = title;
        this.isSelected= isSelected;
    }
}
