/*
 * Describes one browser entry by a name, an int value and a play flag. itemValue starts at -1 and
 * itemName at null, so an untouched entry can be told apart from one set to value 0.
 */
package com.bratevo.tcandroid.module.ipod.data;

public class ClassBrowserItemInfo {

    private int itemValue = -1;
    private boolean isPlay = false;
    private String itemName = null;

    public int getItemValue() {
        return itemValue;
    }

    public void setItemValue(int itemValue) {
        this.itemValue = itemValue;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }


}
