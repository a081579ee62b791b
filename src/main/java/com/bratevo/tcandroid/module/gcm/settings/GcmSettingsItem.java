/*
 * Holds the title and drawable resource ID of one settings menu row, both fixed at construction.
 */
package com.bratevo.tcandroid.module.gcm.settings;

public class GcmSettingsItem {

    protected final String mTitle;
    protected final int mIconImageId;

    GcmSettingsItem(String title, int iconImageId) {
        this.mTitle = title;
        this.mIconImageId = iconImageId;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public int getIconImageId() {
        return this.mIconImageId;
    }
}
