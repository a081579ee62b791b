/*
 * Lists title-view modes; isAuthenticattionType returns true for seven of them and false for every
 * other constant.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

public enum TITLE_VIEW_TYPE {
    TITLE_VIEW_TYPE_MAIN_NONE,
    TITLE_VIEW_TYPE_MAIN_SELECT,
    TITLE_VIEW_TYPE_MAIN_REORDER,
    TITLE_VIEW_TYPE_FANMODE,
    TITLE_VIEW_TYPE_SELECT_ROOMLIST,
    TITLE_VIEW_TYPE_DEFAULT_ROOMLIST,
    TITLE_VIEW_TYPE_COLOR_PICKER,
    TITLE_VIEW_TYPE_MOUDLE_SELECTION,
    TITLE_VIEW_TYPE_AUTHENTICATION_MAIN,
    TITLE_VIEW_TYPE_WEB_VIEW,
    TITLE_VIEW_TYPE_EMAIL_INPUT,
    TITLE_VIEW_TYPE_PIN_INPUT,
    TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT,
    TITLE_VIEW_TYPE_METHOD_AUTHENTICATION,
    TITLE_VIEW_TYPE_SCENES_MAIN_NONE,
    TITLE_VIEW_TYPE_SCENE_EDIT;

    /**
     * The switch has no default case, so a constant added later returns false unless it is added
     * to the case list. For example, TITLE_VIEW_TYPE_PIN_INPUT returns true and
     * TITLE_VIEW_TYPE_COLOR_PICKER returns false.
     */
    public boolean isAuthenticattionType() {
        boolean isAuthType = false;
        switch (this) {
            case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
            case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
            case TITLE_VIEW_TYPE_WEB_VIEW:
            case TITLE_VIEW_TYPE_EMAIL_INPUT:
            case TITLE_VIEW_TYPE_PIN_INPUT:
            case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
            case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
                isAuthType = true;
                break;
        }
        return isAuthType;
    }
}
