/*
 * Immutable pair of a title string and an icon image resource identifier, set once in the
 * constructor and only read back.
 */
package com.bratevo.tcandroid.module.setup.data;

public class GcmSettingsItem {

    protected final String mTitle;
    protected final int mIconImageId;

    public GcmSettingsItem(String title, int iconImageId) {
        this.mTitle = title;
        this.mIconImageId = iconImageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconImageId() {
        return mIconImageId;
    }
}
