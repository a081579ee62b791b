/*
 * Immutable holder for the three texts of one settings row: the list title, the dialog body and
 * the confirm button label; its package-private constructor means only classes in this package
 * build items.
 */
package com.bratevo.tcandroid.module.gcm.settings;

/**
 * @description : 일반설정 리스트뷰 Item Class
 */

public class GeneralSettingsItem {

    protected final String mTitle;
    protected final String mBodyStr;
    protected final String mButtonTitle;

    GeneralSettingsItem(String title, String bodyStr, String buttonTitle ) {
        this.mTitle = title;
        this.mBodyStr = bodyStr;
        this.mButtonTitle = buttonTitle;
    }

    public String getTitle(){

        return mTitle;
    }

    public String getBodyStr() {

        return mBodyStr;
    }

    public String getButtonTitle() {

        return mButtonTitle;
    }
}
