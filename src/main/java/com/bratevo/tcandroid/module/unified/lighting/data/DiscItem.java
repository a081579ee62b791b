/*
 * Pairs a display name with a key. Both fields are public and mutable, and the no-arg constructor
 * leaves both null.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

public class DiscItem {

    public String mDisplayName;
    public String mKey;

    public DiscItem() {

    }

    public DiscItem(String displayName, String key) {
        mDisplayName = displayName;
        mKey = key;
    }

    /**
     * Quotes both fields, so a null prints as 'null' inside the quotes.
     */
    public String toString() {
        return "DiscItem{" +
                "mDisplayName='" + mDisplayName + '\'' +
                ", mKey='" + mKey + '\'' +
                '}';
    }
}
