/*
 * Holds one function entry: a display name and an integer function id, selectable by default.
 * compareTo only reports equality, giving 0 for equal names and -1 otherwise, and throws
 * IllegalArgumentException when this item's name is null.
 */
package com.bratevo.tcandroid.module.ipcam.data;

public class FunctionListItem {

    private boolean mSelectable = true;

    private int functionId = 0;

    private String name;


    public FunctionListItem(String name, int value) {
        this.name = name;
        this.functionId = value;
    }


    public int getFunctionId() {
        return functionId;
    }


    public boolean isSelectable() {
        return mSelectable;
    }


    public void setSelectable(boolean selectable) {
        this.mSelectable = selectable;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public int compareTo(FunctionListItem listItem) {
        if(this.name != null)
            return this.name.equals(listItem.getName()) ? 0 : -1;
        else
            throw new IllegalArgumentException();
    }

}
