/*
 * Lists the screen kinds a fragment can be built as, each with a readable label. The label is what
 * toString returns, so logs and string concatenation show the label rather than the constant name.
 */
package com.bratevo.tcandroid.viewtype;

public enum ViewType {
    LAUNCH("Launch Screen"),
    MAIN("Main Screen"),
    DEFAULT("Default Screen"),
    POPUP("Popup Screen"),
    SETUP("Setup Screen"),
    FULL("Full Screen"),
    VOLUME("Volume Screen"),
    POPUP_D_ADD("Popup Screen add"),
    POPUP_F_ADD("Popup Screen add - Full Screen"),
    NOTIF_D_ADD("Notification Screen add"),
    NOTIF_F_ADD("Notification Screen add - Full Screen"),
    MODULE_POPUP("Module Popup Screen");

    private final String mName;

    ViewType(String value) {
        mName = value;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return getName();
    }
}
