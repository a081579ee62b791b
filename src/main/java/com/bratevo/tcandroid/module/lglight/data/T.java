package com.bratevo.tcandroid.module.lglight.data;

/**
 * LG Constants Data Definition
 */
		
public class T {

    /**
     * These values are stored in the byte field ClassLGLightData.byItemType, so any new control
     * type must stay within the byte range.
     */
    public static final class CtrlType {
        public static final int         VALUE                                  = 0;                           // slider control class
        public static final int         ONOFF                                  = 1;                           // on/off control class
    }

    public static final class Turn {
        public static final int         OFF                                    = 0;
        public static final int         ON                                     = 1;
    }

    /**
     * Notification codes. NOTI_NONE (0) means there is nothing to show, and each request has its
     * own separate success and failure code.
     */
    public static final class Noti {
        public static final int         NOTI_NONE                              = 0;                           // No Notification
        public static final int         CHANGE_LIGHT_LEVEL_OF_THIS_SCENE       = 1;                           // Change the light level of this scene
        public static final int         EDIT_SCENE_INFO_SUCCESS                = 2;                           // Edit scene information success
        public static final int         EDIT_SCENE_INFO_FAILED                 = 3;                           // Edit scene information failed
        public static final int         SET_OFF_ALL_LIGHT_IN_ROOM_SUCCESS      = 4;                           // Request "set off all light in room" Success
        public static final int         SET_OFF_ALL_LIGHT_IN_ROOM_FAILED       = 5;                           // Request "set off all light in room"	failed
        public static final int         FAILURE_TO_REQUEST_DATA                = 6;                           // Failure to request data
    }

    public static final class PageDetail {
        public static final int         PAGE_NONE                              = 0;
        public static final int         PAGE_NOTIFICATION                      = 1;
    }
}
