package com.bratevo.tcandroid.viewtype;

/**
 * What a module fragment does when it is told to quit (ModuleManager.quit reads it after
 * quit() returns): DEFAULT keeps the fragment, FINISH removes it, KEYBOARD marks a keyboard
 * screen. toString returns the label, like ViewType.
 */
public enum ActionType {
    DEFAULT("Default Action"),
    FINISH("Finish Action"),
    KEYBOARD("Keyboard Action");

    private final String mName;

    ActionType(String value) {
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
