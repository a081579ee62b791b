/*
 * Lists the title and view modes of the door-lock screens and tells which of them belong to the
 * authentication flow.
 */
package com.bratevo.tcandroid.module.unified.doorlock.data;

public enum TITLE_VIEW_TYPE {
	TITLE_VIEW_TYPE_MAIN_NONE,                     //Default value
    TITLE_VIEW_TYPE_MOUDLE_SELECTION,         //Choice Authentication Type 
    TITLE_VIEW_TYPE_AUTHENTICATION_MAIN,     //Main Authentication View Ui
    TITLE_VIEW_TYPE_WEB_VIEW,
    TITLE_VIEW_TYPE_EMAIL_INPUT,                     //Email 
    TITLE_VIEW_TYPE_PIN_INPUT,                         //Input Pin
    TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT,  //set name ,userid, userpwd.
    TITLE_VIEW_TYPE_METHOD_AUTHENTICATION;	     //Method authentication view
    
    
    /**
     * True for every constant except TITLE_VIEW_TYPE_MAIN_NONE; a new constant goes to the default
     * branch and returns false unless it is added to the cases.
     */
    public boolean isAuthenticattionType(){
    	boolean isTrueType = false;

    	switch (this) {
    	case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
    	case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
    	case TITLE_VIEW_TYPE_WEB_VIEW:
    	case TITLE_VIEW_TYPE_EMAIL_INPUT:
    	case TITLE_VIEW_TYPE_PIN_INPUT:
    	case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
    	case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
    		isTrueType = true;
    		break;

    	default:
    		break;
    	}

    	return isTrueType;
    }

}
