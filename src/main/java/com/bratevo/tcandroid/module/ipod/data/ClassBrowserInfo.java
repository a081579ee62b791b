/*
 * Holds a browse screen's title and its list of item records. Both start null, and the setter
 * stores the caller's list itself, so later changes to that list show through the getter.
 */
package com.bratevo.tcandroid.module.ipod.data;

import java.util.ArrayList;

public class ClassBrowserInfo {

    private String browseTitle = null;
    private ArrayList<ClassBrowserItemInfo> arrBrowseItem = null;

    public String getBrowseTitle() {
        return browseTitle;
    }

    public void setBrowseTitle(String browseTitle) {
        this.browseTitle = browseTitle;
    }

    public ArrayList<ClassBrowserItemInfo> getArrBrowseItem() {
        return arrBrowseItem;
    }

    public void setArrBrowseItem(ArrayList<ClassBrowserItemInfo> arrBrowseItem) {
        this.arrBrowseItem = arrBrowseItem;
    }


}
