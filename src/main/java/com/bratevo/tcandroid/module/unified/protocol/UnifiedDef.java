/*
 * Holds the fixed vocabulary of a device-control message format: text keys that name message
 * fields, control names grouped by device category (authentication, hvac, light, access control,
 * scene), and small integer codes for statuses, modes and types. There are no methods and no
 * mutable state. Every member is a public static final primitive or string literal, so each is a
 * compile-time constant that javac copies into any class reading it, and a changed value reaches
 * that class only after it is recompiled. Several names share one text and several code sets reuse
 * the same numbers, so a value is meaningful only together with the key it travels under.
 */
package com.bratevo.tcandroid.module.unified.protocol;

/**
 * Only the implicit public constructor exists, so the class can be instantiated, but nothing needs
 * an instance because every member is static.
 */
public class UnifiedDef {

	/**
	 * Because this is the constant true, an if on it in a reading class is resolved at compile
	 * time, and its false branch never runs until both files are recompiled with a new value.
	 */
	public static final boolean USE_TEST_NET_INFO = true;

	/**
	 * These are top-level message keys. Matching incoming text with String.equals is
	 * case-sensitive, so the case written here must match the sender exactly.
	 */
	public static final String UNIFIED_UDP_CONTROL = "control";
	public static final String UNIFIED_UDP_SEQ = "seq";
	public static final String UNIFIED_UDP_NAME = "name";
	public static final String UNIFIED_UDP_VALUE = "value";
	public static final String UNIFIED_UDP_TYPE = "type";
	public static final String UNIFIED_UDP_DEVICE = "device";
	public static final String UNIFIED_UDP_DEVICE_CATEGORY = "device_category";
	/**
	 * This name and the next both hold "unified_id", so either one can read or write that field.
	 * The FOR_RESPONSE_ROOM variant differs only in case and is not equal under String.equals,
	 * although equalsIgnoreCase treats all three alike.
	 */
	public static final String UNIFIED_UDP_UNIFIED_ID = "unified_id";
	public static final String UNIFIED_PARAM_NAME_UNIFIED_ID = "unified_id";
	public static final String UNIFIED_PARAM_NAME_UNIFIED_ID_FOR_RESPONSE_ROOM = "Unified_ID";

	public static final String UNIFIED_UDP_UPDATE_PROPERTY = "update_property";

	/**
	 * These are the texts for the device category field, and they differ from their constant
	 * names: thermostats use "hvac" and door locks use "accesscontrol".
	 */
	public static final String UNIFIED_UDP_DEVICE_CATEGORY_AUTHENTICATE = "authenticate";
	public static final String UNIFIED_UDP_DEVICE_CATEGORY_THERMOSTAT = "hvac";
	public static final String UNIFIED_UDP_DEVICE_CATEGORY_LIGHT = "light";
	public static final String UNIFIED_UDP_DEVICE_CATEGORY_DOORLOCK = "accesscontrol";
	public static final String UNIFIED_UDP_DEVICE_CATEGORY_SCENE = "scene";

	// AUTHENTICATE
	public static final String UNIFIED_CONTROL_NAME_AUTHENTICATION_CONSTTUS = "constatus";
	/**
	 * These control names, together with the "constatus" name above, belong to the authenticate
	 * group. "constatus" has the same text in every category group, so the name alone does not
	 * identify a category.
	 */
	public static final String UNIFIED_CONTROL_NAME_AUTHENTICATION_LOGOUT = "logout";
	public static final String UNIFIED_CONTROL_NAME_AUTHENTICATION_DISCOVER = "discover";
	public static final String UNIFIED_CONTROL_NAME_AUTHENTICATION_SELECTEDICOVEREDITEM = "selectdiscovereditem";
	public static final String UNIFIED_CONTROL_NAME_SUPPORTLOGOUT = "supportlogout";

	// THERMOSTAT
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_CON_STATUS = "constatus";
	/**
	 * "name", "status" and "devnamechange" also occur with identical text in the door lock, light
	 * and scene groups, so String.equals treats those constants as interchangeable.
	 */
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_NAME = "name";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_STATUS = "status";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_FRIEMDLYMODES = "friendlyhvacmodes";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_SET_FRIENDLY_MODE = "setfriendlyhvacmode";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_DEVICE_NAME_CHANGE = "devnamechange";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_TCLDEFAULT_ROOM_NAME = "tcldefaultroomname";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_CHANGE_DEVICE_NAME = "changedevicename";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_COOL_SET_POINT = "coolsetpoint";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_HEAT_SET_POINT = "heatsetpoint";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_OVERRIDE_SET_POINT = "overridesetpoint";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_TEMPERATURE = "temp";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_SINGLE_SET_POINT_AUTO = "singlesetpointauto";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_FANMODE = "fanmode";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_FANMODES = "fanmodes";
	public static final String UNIFIED_CONTROL_NAME_THERMOSTAT_SET_FANMODE = "setfanmode";

	/**
	 * HVAC status codes run from 0 to 3, with 0 meaning unknown. This numbering differs from
	 * UNIFIED_CONTROL_VALUE_HEATING, _COOLING and _IDLE further down: heating is 2 here and 1
	 * there, and idle is 1 here and 3 there, so a number from one set must not be read with the
	 * other.
	 */
	public static final int THERMOSTAT_HVACSTATUS_UNKNOWN = 0;
	public static final int THERMOSTAT_HVACSTATUS_IDLE = 1;
	public static final int THERMOSTAT_HVACSTATUS_HEATING = 2;
	public static final int THERMOSTAT_HVACSTATUS_COOLING = 3;

	/**
	 * Mode codes start at 1, and no mode is defined for 0, so a zero matches none of these.
	 */
	public static final int THERMOSTAT_HVACMODE_OFF = 1;
	public static final int THERMOSTAT_HVACMODE_HEAT = 2;
	public static final int THERMOSTAT_HVACMODE_COOL = 3;
	public static final int THERMOSTAT_HVACMODE_AUTO = 4;

	/**
	 * These are upper-case texts, kept separate from the integer OVERRIDE_ codes at the end of the
	 * class, which run from 0 to 5.
	 */
	public static final String THERMOSTAT_OVERRIDE_AUTO = "AUTO";
	public static final String THERMOSTAT_OVERRIDE_HEAT = "HEAT";
	public static final String THERMOSTAT_OVERRIDE_COOL = "COOL";

	// DOORLOCK
	public static final String UNIFIED_CONTROL_NAME_DOORLOCK_CON_STATUS = "constatus";
	public static final String UNIFIED_CONTROL_NAME_DOORLOCK_NAME = "name";
	public static final String UNIFIED_CONTROL_NAME_DOORLOCK_STATUS = "status";
	public static final String UNIFIED_CONTROL_NAME_DOORLOCK_BATTERY = "battery";
	public static final String UNIFIED_CONTROL_NAME_DOORLOCK_STATE = "state";
	public static final String UNIFIED_CONTROL_NAME_DOORLOCK_DEVICE_NAME_CHANGE = "devnamechange";
	public static final String UNIFIED_CONTROL_NAME_LOCKACTION = "lockaction";

	/**
	 * Action and status codes run in opposite directions. Close is action 0, but a locked or
	 * closed status is 1; open is action 1, but an unlocked or open status is 0. A status
	 * therefore cannot be sent back as the matching action without converting it.
	 */
	public static final int DOORLOCK_ACTION_CLOSE = 0;
	public static final int DOORLOCK_ACTION_OPEN = 1;

	public static final int DOORLOCK_STATUS_UNLOCKED_OPEN = 0;
	public static final int DOORLOCK_STATUS_LOCKED_CLOSE = 1;

	/**
	 * Access-control kinds run from 0 to 2, so one door lock constant group serves garage doors
	 * and gates as well.
	 */
	public static final int DOORLOCK_TYPE_DOOR_LOCK = 0;
	public static final int DOORLOCK_TYPE_GARAGE_DOOR = 1;
	public static final int DOORLOCK_TYPE_GATE = 2;

	// LIGHTING
	public static final String UNIFIED_CONTROL_NAME_LIGHT_CON_STATUS = "constatus";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_DEVICE_NAME_CHANGE = "devnamechange";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_NAME = "name";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_AREAID = "areadid";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_AREANAME = "areaname";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_ROOMID = "roomid";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_ROOMNAME = "roomname";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_ONOFF = "onoff";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_LEVEL = "level";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_LIGHTTYPE = "lighttype";
	public static final String UNIFIED_CONTROL_NAME_LIGHT_TCLDEFAULT_ROOM_NAME = "tcldefaultroomname";
	public static final String UNIFIED_CONTROL_NAME_SETLIGHTLEVEL = "setlightlevel";
	public static final String UNIFIED_CONTROL_NAME_SETLIGHTCOLOR = "setlightcolor";

	/**
	 * On is 1 and off is 0, the same numbers as DOORLOCK_ACTION_OPEN and DOORLOCK_ACTION_CLOSE, so
	 * only the accompanying control name tells which meaning applies.
	 */
	public static final int UNIFIED_CONTROL_VALUE_ON = 1;
	public static final int UNIFIED_CONTROL_VALUE_OFF = 0;

	/**
	 * Light types run from 0 to 3, with 0 as unknown; any value above 3 matches none of them.
	 */
	public static final int LIGHTING_LIGHTTYPE_UNKNOWN = 0;
	public static final int LIGHTING_LIGHTTYPE_SWITCH = 1;
	public static final int LIGHTING_LIGHTTYPE_DIMMER = 2;
	public static final int LIGHTING_LIGHTTYPE_RGB_DIMMER = 3;

	// LIHGT SCENE
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_CON_STATUS = "constatus";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_NAME = "name";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_DEVICE_NAME_CHANGE = "devnamechange";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_AREAID = "areadid";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_AREANAME = "areaname";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_ROOMID = "roomid";
	/**
	 * Unlike the light group, which uses "roomname", the scene room-name key holds "tclroomname",
	 * the same text as UNIFIED_PARAM_NAME_TCLROOMNAME.
	 */
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_ROOMNAME = "tclroomname";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_TCLDEFAULT_ROOM_NAME = "tcldefaultroomname";
	public static final String UNIFIED_CONTROL_NAME_LIGHTSCENE_EDITABLE = "editable";
	public static final String UNIFIED_CONTROL_NAME_REQUEST_SCENELEVELS = "requestscenelevels";
	public static final String UNIFIED_CONTROL_NAME_SETSCENELEVELS = "setscenelevels";
	public static final String UNIFIED_CONTROL_NAME_EXECUTESCENE = "executescene";
	public static final String UNIFIED_CONTROL_NAME_TOGGLELIGHT = "togglelight";

	/**
	 * Connection status codes run from 0 to 5, and 0 is the only no-error value. Discovering (5)
	 * is numbered after the failure codes, so a test such as value > 0 also treats discovery in
	 * progress as not connected.
	 */
	public static final int CONSTATUS_NO_ERROR = 0;
	public static final int CONSTATUS_NOT_DISCOVERTED = 1;
	public static final int CONSTATUS_NOT_AUTHENTICATTED = 2;
	public static final int CONSTATUS_CONNECTION_FAILURE = 3;
	public static final int CONSTATUS_NO_AUTOMATION_DEVICES_FOUND = 4;
	public static final int CONSTATUS_DISCOVERING = 5;

	/**
	 * Error flags run from 0 to 3. Their 0 equals CONSTATUS_NO_ERROR, but the sets are separate: 1
	 * is "not discovered" under constatus and "unspecified" here, and 2 is "not authenticated"
	 * there and "non-critical" here.
	 */
	public static final int ERRORFLAG_NO_ERROR = 0;
	public static final int ERRORFLAG_UNSPECIFIED_ERROR = 1;
	public static final int ERRORFLAG_NON_CRITICAL_ERROR = 2;
	public static final int ERRORFLAG_CONNECTION_ERROR = 3;

	/**
	 * OK is 1 and not-OK is 2, so 0 is neither, and a test like value != 1 counts 0 as a failure
	 * too.
	 */
	public static final int UNIFIED_CONTROL_VALUE_NO_OK = 2;
	public static final int UNIFIED_CONTROL_VALUE_OK = 1;

	/**
	 * IDLE and NEED_AUTHENTICATION both equal 3, so they cannot both be case labels in one switch,
	 * which is a compile error in Java. The number alone cannot tell them apart without its
	 * control name.
	 */
	public static final int UNIFIED_CONTROL_VALUE_IDLE = 3;
	public static final int UNIFIED_CONTROL_VALUE_COOLING = 2;
	public static final int UNIFIED_CONTROL_VALUE_HEATING = 1;
	public static final int UNIFIED_CONTROL_VALUE_NEED_AUTHENTICATION = 3;

	public static final String UNIFIED_PARAM_NAME_USERNAME = "username";
	public static final String UNIFIED_PARAM_NAME_PASSWORD = "password";
	public static final String UNIFIED_PARAM_NAME_PIN = "pin";

	public static final String UNIFIED_PARAM_NAME_ID = "id";
	public static final String UNIFIED_PARAM_NAME_DEVICE = "device";
	public static final String UNIFIED_PARAM_NAME_NAME = "name";
	public static final String UNIFIED_PARAM_NAME_VALUE = "value";
	public static final String UNIFIED_PARAM_NAME_MODULE = "module";
	public static final String UNIFIED_PARAM_NAME_DISCFLAG = "discflag";
	public static final String UNIFIED_PARAM_NAME_DISCLIST = "disclist";
	/**
	 * "listData" is the only mixed-case key in this block, so String.equals does not match it
	 * against "listdata".
	 */
	public static final String UNIFIED_PARAM_NAME_LISTDATA = "listData";
	public static final String UNIFIED_PARAM_NAME_TYPE = "type";
	public static final String UNIFIED_PARAM_NAME_CONTROL = "control";
	public static final String UNIFIED_PARAM_NAME_CONSTATUS = "constatus";
	public static final String UNIFIED_PARAM_NAME_ERRORFLAG = "errorflag";
	public static final String UNIFIED_PARAM_NAME_ERRORTITLE = "errortitle";
	public static final String UNIFIED_PARAM_NAME_ERRORMESSAGE = "errormessage";
	public static final String UNIFIED_PARAM_NAME_FEEDBACKSTATUS = "feedbackstatus";
	/**
	 * coolsetpoint, heatsetpoint, temp, fanmode and singlesetpointauto repeat thermostat
	 * control-name texts exactly, so the param and control constants compare equal.
	 */
	public static final String UNIFIED_PARAM_NAME_COOLSETPOINT = "coolsetpoint";
	public static final String UNIFIED_PARAM_NAME_HEATSETPOINT = "heatsetpoint";
	public static final String UNIFIED_PARAM_NAME_HVACSTATUS = "hvacstatus";
	public static final String UNIFIED_PARAM_NAME_HVACMODE = "hvacmode";
	public static final String UNIFIED_PARAM_NAME_TEMP = "temp";
	public static final String UNIFIED_PARAM_NAME_OVERRIDE = "override";
	public static final String UNIFIED_PARAM_NAME_TEMPSCALE = "tempscale";
	public static final String UNIFIED_PARAM_NAME_DEADBAND = "deadband";
	public static final String UNIFIED_PARAM_NAME_ECOMODE = "ecomode";
	public static final String UNIFIED_PARAM_NAME_DEVICEID = "deviceid";
	public static final String UNIFIED_PARAM_NAME_SETPOINTLOCKED = "setpointlocked";
	public static final String UNIFIED_PARAM_NAME_FRIEMDLYDETAILS = "friendlydetails";
	public static final String UNIFIED_PARAM_NAME_FRIENDLYMODE = "friendlyhvacmode";
	public static final String UNIFIED_PARAM_NAME_EMAIL = "email";
	public static final String UNIFIED_PARAM_NAME_ONOFF = "onoff";
	public static final String UNIFIED_PARAM_NAME_LEVEL = "level";
	public static final String UNIFIED_PARAM_NAME_COLOR = "color";

	public static final String UNIFIED_PARAM_NAME_VALUE2 = "value2";
	public static final String UNIFIED_PARAM_NAME_VALUE3 = "value3";

	public static final String UNIFIED_PARAM_NAME_TCROOMID = "tcroomid";
	public static final String UNIFIED_PARAM_NAME_TCLROOMNAME = "tclroomname";
	public static final String UNIFIED_PARAM_NAME_ROOMID = "roomid";
	public static final String UNIFIED_PARAM_NAME_ROOMNAME = "roomname";
	public static final String UNIFIED_PARAM_NAME_AREAID = "areaid";
	public static final String UNIFIED_PARAM_NAME_AREANAME = "areaname";
	public static final String UNIFIED_PARAM_NAME_CCSID = "ccsid";
	public static final String UNIFIED_PARAM_NAME_ITEMID = "itemid";

	/**
	 * "FriendlyHVACMode" is mixed case, so String.equals treats it as different from
	 * "friendlyhvacmode" in UNIFIED_PARAM_NAME_FRIENDLYMODE; only equalsIgnoreCase treats them as
	 * one.
	 */
	public static final String UNIFIED_PARAM_NAME_MODE = "FriendlyHVACMode";
	public static final String UNIFIED_PARAM_NAME_TCLNAME = "tclname";
	public static final String UNIFIED_PARAM_NAME_SUBDEVICEID = "subdeviceid";

	public static final String UNIFIED_PARAM_NAME_DEVNAME = "devname";
	public static final String UNIFIED_PARAM_NAME_DEVCHNAGENAME = "devchnagename";
	public static final String UNIFIED_PARAM_NAME_FANMODE = "fanmode";

	/**
	 * The three keys after this one repeat texts used elsewhere: tcroomid equals
	 * UNIFIED_PARAM_NAME_TCROOMID, and visible and sortorder equal UNIFIED_CONTROL_NAME_VISIBLE
	 * and UNIFIED_CONTROL_NAME_SORTORDER.
	 */
	public static final String UNIFIED_PARAM_NAME_VISIBLE_SORTORDER = "visible_sortorder";
	public static final String UNIFIED_PARAM_NAME_VISIBLE_SORTORDER_TCROOMID = "tcroomid";
	public static final String UNIFIED_PARAM_NAME_VISIBLE_SORTORDER_VISIBLE = "visible";
	public static final String UNIFIED_PARAM_NAME_VISIBLE_SORTORDER_SORTORDER = "sortorder";

	// Authenticate
	public static final String UNIFIED_PARAM_NAME_CONERROR = "conerror";
	public static final String UNIFIED_PARAM_NAME_AUTHDATA1 = "authdata1";
	public static final String UNIFIED_PARAM_NAME_AUTHDATA2 = "authdata2";
	public static final String UNIFIED_PARAM_NAME_AUTH_ERROR = "autherror";
	public static final String UNIFIED_PARAM_NAME_AUTHTYPE = "authtype";
	public static final String UNIFIED_PARAM_NAME_SINGLESETPOINTAUTO = "singlesetpointauto";
	public static final String UNIFIED_PARAM_NAME_DEVICE_ERROR = "deviceerror";
	public static final String UNIFIED_CONTROL_NAME_VISIBLELIST = "visibleinfolist";
	public static final String UNIFIED_CONTROL_NAME_SORTORDER = "sortorder";
	public static final String UNIFIED_CONTROL_NAME_VISIBLE = "visible";

	public static final String UNIFIED_CONTROL_NAME_CHANGEDEVICENAME = "changedevicename";
	public static final String UNIFIED_CONTROL_NAME_DEVICELIST = "devicelist";
	public static final String UNIFIED_CONTROL_NAME_ROOMLIST = "roomlist";
	public static final String UNIFIED_CONTROL_NAME_ROOMDEVICELIST = "roomdevicelist";

	/**
	 * Authentication types run from 0 to 4. 0 means none is required, and the two OAuth 2 codes
	 * differ only by the PIN variant, 2.
	 */
	public static final int UNIFIED_AUTH_TYPE_NO_AUTHENTICATION = 0;
	public static final int UNIFIED_AUTH_TYPE_OAUTH_2 = 1;
	public static final int UNIFIED_AUTH_TYPE_OAUTH_2_PIN = 2;
	public static final int UNIFIED_AUTH_TYPE_USERNAME_PASSWORD = 3;
	public static final int UNIFIED_AUTH_TYPE_METHOD = 4;
	/**
	 * Both delays are long, so they can be passed where a long is expected without a cast. The
	 * short one, 500, is a quarter of 2000.
	 */
	public static final long DELAY_REQUEST = 2000;
	public static final long DELAY_REQUEST_SHORT = 500;

	/**
	 * Temperature scale is 0 for Fahrenheit and 1 for Celsius; any other number matches neither.
	 */
	public static final int TEMPSCALE_FAHRENHEIT = 0;
	public static final int TEMPSCALE_CELSIUS = 1;
	/**
	 * The discovery flag has only two defined values: 0 when discovery is not available and 1 to
	 * display the list.
	 */
	public static final int DISCFLAG_DISCOVERY_NOT_AVAILABLE = 0;
	public static final int DISCFLAG_DISCOVERY_DISPLAYLIST = 1;
	/**
	 * Set-point style uses 0 for dual and 1 for single, the reverse of the order of the names in
	 * the THERMOSTAT_ set-point control texts.
	 */
	public static final int SINGLESETPOINT_DUAL = 0;
	public static final int SINGLESETPOINT_SINGLE = 1;

	/**
	 * Override codes run from 0 to 5. By their names, 0 and 1 are both no-text cases, and 0 also
	 * excludes set point adjustment. 2 to 5 cover schedule, permanent hold, temporary hold and no
	 * hold.
	 */
	public static final int OVERRIDE_NO_TEXT_NO_SETPOINT_ADJUST = 0;
	public static final int OVERRIDE_NO_TEXT = 1;
	public static final int OVERRIDE_SCHEDULE = 2;
	public static final int OVERRIDE_PERMANENT_HOLD = 3;
	public static final int OVERRIDE_TEMPORARY_HOLD = 4;
	public static final int OVERRIDE_NO_HOLD = 5;

}
