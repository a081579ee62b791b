/*
 * Immutable record of three strings (a title, body text and button caption), fixed by the
 * constructor and exposed through getters; the fields are protected, so subclasses can read them
 * directly.
 */
package com.bratevo.tcandroid.module.setup.data;

public class GeneralSettingsItem {

    protected final String mTitle;
    protected final String mBodyStr;
    protected final String mButtonTitle;

    public GeneralSettingsItem(String title, String bodyStr, String buttonTitle) {
        this.mTitle = title;
        this.mBodyStr = bodyStr;
        this.mButtonTitle = buttonTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBodyStr() {
        return mBodyStr;
    }

    public String getButtonTitle() {
        return mButtonTitle;
    }
}
