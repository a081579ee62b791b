/*
 * Represents one request to a remote device as a device id, a control name, a single value and a
 * map of extra parameters, along with the string keys and control names used in those JSON
 * messages. Callers fill the object through its setters and then hand it to Gson with one of the
 * three nested serializers. The Get serializer writes the device id (unless the control is the
 * device list), then the parameters (including JsonArray values), then the control. The Set and
 * Authenticate serializers write the parameters first, then the control, an Integer value and the
 * device id. The typed value getters cast the single stored Object, so the caller must know which
 * type was stored.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;

public class UnifiedPropertyDevice {

    /**
     * Log tag for the warnings the serializers emit when a parameter has a type they do not
     * handle.
     */
    private static final String TAG = UnifiedPropertyDevice.class.getSimpleName();

    /**
     * Value of ON for all devices
     */
    public static final int VALUE_ON = 1;

    /**
     * Value of OFF for all devices
     */
    public static final int VALUE_OFF = 0;

    /**
     * Common device command keys
     */
    public static final String COMMAND_KEY_DEVICE = "device";

    /**
     * Key names below are written into or read from the JSON objects; several share a string value
     * with another constant, so a lookup by value cannot tell them apart.
     */
    public static final String COMMAND_KEY_MODULE = "module";

    public static final String COMMAND_KEY_TEMPSCALE = "tempscale";

    public static final String COMMAND_KEY_TEMP = "temp";

    public static final String COMMAND_KEY_USERNAME = "username";

    public static final String COMMAND_KEY_PASSWORD = "password";

    public static final String COMMAND_KEY_ONOFF = "onoff";

    public static final String COMMAND_KEY_LEVEL = "level";

    public static final String COMMAND_KEY_AREAID = "areaid";

    public static final String COMMAND_KEY_ROOMID = "roomid";

    public static final String COMMAND_KEY_TCROOMID = "tcroomid";

    public static final String COMMAND_KEY_AREANAME = "areaname";

    public static final String COMMAND_KEY_ROOMNAME = "roomname";

    public static final String COMMAND_KEY_TCLROOMNAME = "tclroomname";

    public static final String COMMAND_KEY_DEVICEID = "deviceid";

    public static final String COMMAND_KEY_TCLNAME = "tclname";

    public static final String COMMAND_KEY_DEVNAME = "devname";

    public static final String COMMAND_KEY_CCSID = "ccsid";

    public static final String COMMAND_KEY_DISCFLAG = "discflag";

    public static final String COMMAND_KEY_DISCLIST = "disclist";

    public static final String COMMAND_KEY_CONSTATUS = "constatus";

    public static final String COMMAND_KEY_CONERROR = "conerror";

    public static final String COMMAND_KEY_AUTHTYPE = "authtype";

    public static final String COMMAND_KEY_AUTHDATA1 = "authdata1";

    public static final String COMMAND_KEY_AUTHDATA2 = "authdata2";

    public static final String COMMAND_KEY_EMAIL = "email";

    public static final String COMMAND_KEY_TYPE = "type";

    public static final String COMMAND_KEY_HVACSTATUS = "hvacstatus";

    public static final String COMMAND_KEY_HEATSETPOINT = "heatsetpoint";

    public static final String COMMAND_KEY_COOLSETPOINT = "coolsetpoint";

    public static final String COMMAND_KEY_NAME = "name";

    /**
     * Key under which the Set and Authenticate serializers write an Integer value.
     */
    public static final String COMMAND_KEY_VALUE = "value";

    public static final String COMMAND_KEY_DEADBAND = "deadband";

    public static final String COMMAND_KEY_HVACMODE = "hvacmode";

    public static final String COMMAND_KEY_FANMODE = "fanmode";

    public static final String COMMAND_KEY_VALUE2 = "value2";

    public static final String COMMAND_KEY_VALUE3 = "value3";

    public static final String COMMAND_KEY_ECOMODE = "ecomode";

    public static final String COMMAND_KEY_DEVICE_ERROR = "deviceerror";

    public static final String COMMAND_KEY_AUTH_ERROR = "autherror";

    public static final String COMMAND_KEY_ID = "id";

    public static final String COMMAND_KEY_SUBDEVICEID = "subdeviceid";

    public static final String COMMAND_KEY_ITEMID = "itemid";

    public static final String COMMAND_KEY_FEEDBACKSTATUS = "feedbackstatus";

    public static final String COMMAND_KEY_FRIEMDLYDETAILS = "friendlydetails";

    public static final String COMMAND_KEY_FRIENDLYMODE = "friendlyhvacmode";

    public static final String COMMAND_KEY_MODE = "FriendlyHVACMode";

    public static final String COMMAND_KEY_SINGLESETPOINTAUTO = "singlesetpointauto";

    public static final String COMMAND_KEY_SETPOINTLOCKED = "setpointlocked";

    public static final String COMMAND_KEY_ERRORFLAG = "errorflag";

    public static final String COMMAND_KEY_ERRORTITLE = "errortitle";

    public static final String COMMAND_KEY_ERRORMESSAGE = "errormessage";

    public static final String COMMAND_KEY_DEVCHNAGENAME = "devchnagename";

    public static final String COMMAND_KEY_COLOR = "color";

    public static final String COMMAND_KEY_OVERRIDE = "override";

    public static final String COMMAND_KEY_VISIBLE_SORTORDER = "visible_sortorder";

    /**
     * Has the same string as COMMAND_KEY_TCROOMID, so both address the same JSON field.
     */
    public static final String COMMAND_KEY_VISIBLE_SORTORDER_TCROOMID = "tcroomid";

    public static final String COMMAND_KEY_VISIBLE_SORTORDER_VISIBLE = "visible";

    public static final String COMMAND_KEY_VISIBLE_SORTORDER_SORTORDER = "sortorder";

    /**
     * Has the same string as COMMAND_KEY_UNIFIED_ID_FOR_RESPONSE_ROOM.
     */
    public static final String COMMAND_KEY_TC_ROOMNAME_FOR_RESPONSE_ROOM = "Unified_ID";

    public static final String COMMAND_KEY_PIN = "pin";

    public static final String COMMAND_KEY_UNIFIED_ID = "unified_id";

    public static final String COMMAND_KEY_SUPPORTLOGOUT = "supportlogout";

    /**
     * Key every serializer uses for the control name; it is written after the parameters, so it
     * replaces any "control" entry in the map.
     */
    public static final String COMMAND_KEY_CONTROL = "control";

    public static final String COMMAND_KEY_UNIFIED_ID_FOR_RESPONSE_ROOM = "Unified_ID";

    /**
     * Control name for module general properties
     */
    public static final String CONTROL_NAME_SORTORDER = "sortorder";

    /**
     * Control for which GetUnifiedPropertyDeviceJSONSerializer leaves out the device id.
     */
    public static final String CONTROL_NAME_DEVICELIST = "devicelist";

    public static final String CONTROL_NAME_ROOMDEVICELIST = "roomdevicelist";

    public static final String CONTROL_NAME_ROOMLIST = "roomlist";

    public static final String CONTROL_NAME_VISIBLELIST = "visibleinfolist";

    public static final String CONTROL_NAME_VISIBLE = "visible";

    /**
     * Control name for all thermostat properties
     */
    public static final String CONTROL_NAME_THERMOSTAT_CHANGE_DEVICE_NAME = "changedevicename";

    /**
     * Thermostat, light, lightscene and doorlock name-change controls all use the string
     * "devnamechange", so the control alone does not tell the device kind.
     */
    public static final String CONTROL_NAME_THERMOSTAT_DEVICE_NAME_CHANGE = "devnamechange";

    public static final String CONTROL_NAME_THERMOSTAT_CON_STATUS = "constatus";

    public static final String CONTROL_NAME_THERMOSTAT_NAME = "name";

    public static final String CONTROL_NAME_THERMOSTAT_FRIENDLYMODES = "friendlyhvacmodes";

    public static final String CONTROL_NAME_THERMOSTAT_FANMODES = "fanmodes";

    public static final String CONTROL_NAME_THERMOSTAT_TEMPERATURE = "temp";

    public static final String CONTROL_NAME_THERMOSTAT_HEAT_SET_POINT = "heatsetpoint";

    public static final String CONTROL_NAME_THERMOSTAT_COOL_SET_POINT = "coolsetpoint";

    public static final String CONTROL_NAME_THERMOSTAT_STATUS = "status";

    public static final String CONTROL_NAME_THERMOSTAT_FANMODE = "fanmode";

    public static final String CONTROL_NAME_THERMOSTAT_TCLDEFAULT_ROOM_NAME = "tcldefaultroomname";

    public static final String CONTROL_NAME_THERMOSTAT_OVERRIDE_SET_POINT = "overridesetpoint";

    public static final String CONTROL_NAME_THERMOSTAT_SINGLE_SET_POINT_AUTO = "singlesetpointauto";

    public static final String CONTROL_NAME_THERMOSTAT_SET_FRIENDLY_MODE = "setfriendlyhvacmode";

    public static final String CONTROL_NAME_THERMOSTAT_SET_FANMODE = "setfanmode";

    /**
     * Control name for all light properties
     */
    public static final String CONTROL_NAME_LIGHT_TOGGLELIGHT = "togglelight";

    public static final String CONTROL_NAME_LIGHT_DEVICE_NAME_CHANGE = "devnamechange";

    public static final String CONTROL_NAME_LIGHT_CHANGEDEVICENAME = "changedevicename";

    public static final String CONTROL_NAME_LIGHT_ONOFF = "onoff";

    public static final String CONTROL_NAME_LIGHT_LEVEL = "level";

    public static final String CONTROL_NAME_LIGHT_SETLIGHTLEVEL = "setlightlevel";

    public static final String CONTROL_NAME_LIGHT_SETLIGHTCOLOR = "setlightcolor";

    public static final String CONTROL_NAME_LIGHT_ROOMID = "roomid";

    public static final String CONTROL_NAME_LIGHT_ROOMNAME = "roomname";

    public static final String CONTROL_NAME_LIGHT_AREAID = "areadid";

    public static final String CONTROL_NAME_LIGHT_AREANAME = "areaname";

    public static final String CONTROL_NAME_LIGHT_CON_STATUS = "constatus";

    public static final String CONTROL_NAME_LIGHT_TCLDEFAULT_ROOM_NAME = "tcldefaultroomname";

    public static final String CONTROL_NAME_LIGHT_NAME = "name";

    public static final String CONTROL_NAME_LIGHT_LIGHTTYPE = "lighttype";

    /**
     * Control name for lightscene properties
     */
    public static final String CONTROL_NAME_LIGHTSCENE_EXECUTESCENE = "executescene";

    public static final String CONTROL_NAME_LIGHTSCENE_DEVICE_NAME_CHANGE = "devnamechange";

    public static final String CONTROL_NAME_LIGHTSCENE_FEEDBACKSTATUS = "feedbackstatus";

    public static final String CONTROL_NAME_LIGHTSCENE_TCLDEFAULT_ROOM_NAME = "tcldefaultroomname";

    public static final String CONTROL_NAME_LIGHTSCENE_CON_STATUS = "constatus";

    public static final String CONTROL_NAME_LIGHTSCENE_ROOMID = "roomid";

    public static final String CONTROL_NAME_LIGHTSCENE_AREAID = "areadid";

    public static final String CONTROL_NAME_LIGHTSCENE_AREANAME = "areaname";

    public static final String CONTROL_NAME_LIGHTSCENE_ROOMNAME = "tclroomname";

    public static final String CONTROL_NAME_LIGHTSCENE_NAME = "name";

    public static final String CONTROL_NAME_LIGHTSCENE_REQUEST_SCENELEVELS = "requestscenelevels";

    public static final String CONTROL_NAME_LIGHTSCENE_SETSCENELEVELS = "setscenelevels";

    public static final String CONTROL_NAME_LIGHTSCENE_EDITABLE = "editable";

    /**
     * Control name for doorlock properties
     */
    public static final String CONTROL_NAME_DOORLOCK_LOCKACTION = "lockaction";

    public static final String CONTROL_NAME_DOORLOCK_STATUS = "status";

    public static final String CONTROL_NAME_DOORLOCK_NAME = "name";

    public static final String CONTROL_NAME_DOORLOCK_DEVICE_NAME_CHANGE = "devnamechange";

    public static final String CONTROL_NAME_DOORLOCK_CON_STATUS = "constatus";

    public static final String CONTROL_NAME_DOORLOCK_BATTERY = "battery";

    /**
     * Control name for authentication
     */
    public static final String CONTROL_NAME_AUTHENTICATION_DISCOVER = "discover";

    public static final String CONTROL_NAME_AUTHENTICATION_SELECTDISCOVEREDITEM = "selectdiscovereditem";

    public static final String CONTROL_NAME_AUTHENTICATION_LOGOUT = "logout";

    /**
     * Actual parameters to send.
     */
    private HashMap<String, Object> params;

    /**
     * Keeps a reference to the caller's map, not a copy, so later changes to that map show up in
     * serialization and toString. A null map is allowed, and every serializer then writes no
     * parameters.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Device id to indicate which device to communicate with.
     */
    private String deviceid;

    /**
     * Device name.
     */
    private String mDeviceName;

    /**
     * Unified id.
     */
    private String mUnifiedId;

    public void setUnifiedId(String unifiedId) {
        this.mUnifiedId = unifiedId;
    }

    public String getUnifiedId() {
        return this.mUnifiedId;
    }

    /**
     * Subdevice id is only stored, returned and printed by toString; none of the serializers write
     * it.
     */
    private String mSubdeviceId;

    public void setSubdeviceId(String id) {
        this.mSubdeviceId = id;
    }

    public String getSubdeviceId() {
        return this.mSubdeviceId;
    }

    /**
     * Control to tell the remote what control it is.
     */
    private String control;

    /**
     * Current value to send to remote
     */
    private Object mValue = null;

    /**
     * Returns -1 when no value is set; otherwise it casts to Integer, so a stored String, Double
     * or Float throws ClassCastException instead of converting.
     */
    public Integer getIntValue() {
        return mValue == null ? -1 : (Integer) mValue;
    }

    /**
     * Converts numeric values to Float. An Integer 72 gives 72.0f, a Double 21.5 gives 21.5f, and
     * a Float is returned as is. A null value or any other type, such as a String "21.5", gives
     * null rather than throwing.
     */
    public Float getFloatValue() {
        if (mValue == null) {
            return null;
        }

        if (mValue instanceof Integer) {
            return Float.valueOf((Integer) mValue);
        } else if (mValue instanceof Double) {
            return ((Double) mValue).floatValue();
        } else if (mValue instanceof Float) {
            return (Float) mValue;
        } else {
            return null;
        }
    }

    /**
     * Returns "" when no value is set; a non-String value, such as an Integer set through
     * setValue(int), throws ClassCastException.
     */
    public String getStringValue() {
        return mValue == null ? "" : (String) mValue;
    }

    /**
     * Reads the value as JSON text and parses it with JSONWrapper.parseDiscList. The result is
     * null in two cases: when no value is set, and when parsing throws JSONException, which is
     * only printed. A non-String value throws ClassCastException before parsing.
     */
    public ArrayList<DiscItem> getDiscList() {
        if (mValue != null) {
            String json = (String) mValue;
            try {
                return JSONWrapper.parseDiscList(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getDeviceID() {
        return deviceid;
    }

    public void setDeviceID(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Private, but reachable by the nested serializers because they are members of this class.
     */
    private Object getValue() {
        return mValue;
    }

    /**
     * The int is autoboxed to Integer, which is the only value type that getIntValue reads and the
     * Set and Authenticate serializers write.
     */
    public void setValue(int value) {
        this.mValue = value;
    }

    /**
     * Accepts any object, including null to clear the value. Only Integer values reach the JSON
     * produced by the serializers.
     */
    public void setValue(Object value) {
        this.mValue = value;
    }

    /**
     * Builds the request object for a read or list request. The stored value is never written;
     * only the device id, the parameters and the control are used.
     */
    public static class GetUnifiedPropertyDeviceJSONSerializer implements JsonSerializer<UnifiedPropertyDevice> {
        public JsonElement serialize(UnifiedPropertyDevice unifiedProteryDevice, Type type,
                JsonSerializationContext jsonserializationcontext) {
            JsonObject jsonObject = new JsonObject();

            // The device list request is not bound to a single device
            if (!CONTROL_NAME_DEVICELIST.equals(unifiedProteryDevice.getControl())) {
                String deviceId = unifiedProteryDevice.getDeviceID();
                if (deviceId != null) {
                    jsonObject.addProperty(COMMAND_KEY_DEVICEID, deviceId);
                }
            }
            HashMap<String, Object> parmaps = unifiedProteryDevice.getParams();

            // A null map adds nothing, so the output can be as small as the device id and the
            // control.
            if (parmaps != null) {
                // Entries follow HashMap iteration order. Because JsonObject keeps one entry per
                // key, a "deviceid" parameter replaces the device id written above.
                for (Entry<String, Object> entry : parmaps.entrySet()) {
                    Object v = entry.getValue();

                    if (v instanceof Integer) {
                        int tmpv = ((Integer) v).intValue();
                        jsonObject.addProperty(entry.getKey(), tmpv);
                    } else if (v instanceof String) {
                        jsonObject.addProperty(entry.getKey(), (String) v);
                    } else if (v instanceof Boolean) {
                        jsonObject.addProperty(entry.getKey(), (Boolean) v);
                    } else if (v instanceof JsonArray) {
                        jsonObject.add(entry.getKey(), (JsonArray) v);
                    } else {
                        // Other types are skipped with a warning instead of failing. For example,
                        // a Long 5L or a Double 1.5 leaves that key out of the output, and so does
                        // a null entry, which is logged as "null".
                        Log.w(TAG, "serialize, wrong data type, v : " + v);
                    }
                }
            }

            // Written last, so it always wins over a "control" parameter. A null control is added
            // as a JSON null, not omitted.
            jsonObject.addProperty(COMMAND_KEY_CONTROL, unifiedProteryDevice.getControl());
            return jsonObject;
        }

    }

    /**
     * Builds the request object for a set request: parameters first, then control, value and
     * device id. Each of these fields replaces a parameter with the same key.
     */
    public static class SetUnifiedPropertyDeviceJSONSerializer implements JsonSerializer<UnifiedPropertyDevice> {
        public JsonElement serialize(UnifiedPropertyDevice unifiedProteryDevice, Type type,
                JsonSerializationContext jsonserializationcontext) {
            JsonObject jsonObject = new JsonObject();

            HashMap<String, Object> parmaps = unifiedProteryDevice.getParams();

            // Same type handling as the Get serializer, except that JsonArray values fall into the
            // warning branch and are dropped.
            if (parmaps != null) {
                for (Entry<String, Object> entry : parmaps.entrySet()) {
                    Object v = entry.getValue();

                    if (v instanceof Integer) {
                        int tmpv = ((Integer) v).intValue();
                        jsonObject.addProperty(entry.getKey(), tmpv);
                    } else if (v instanceof String) {
                        jsonObject.addProperty(entry.getKey(), (String) v);
                    } else if (v instanceof Boolean) {
                        jsonObject.addProperty(entry.getKey(), (Boolean) v);
                    } else {
                        Log.w(TAG, "serialize, wrong data type, v : " + v);
                    }
                }
            }

            String control = unifiedProteryDevice.getControl();
            Object value = unifiedProteryDevice.getValue();

            // Unlike the Get serializer, a null control is left out entirely.
            if (control != null) {
                jsonObject.addProperty(COMMAND_KEY_CONTROL, control);
            }

            // Only an Integer value is sent under "value". For example, setValue(50) gives
            // "value":50, while setValue(50.0f) or setValue("50") adds no value key at all.
            if (value != null && value instanceof Integer) {
                int tmpv = ((Integer) value).intValue();
                jsonObject.addProperty(COMMAND_KEY_VALUE, tmpv);
            }
            // The device id is written for every control here, including the device list, and it
            // replaces any "deviceid" parameter.
            String deviceId = unifiedProteryDevice.getDeviceID();
            if (deviceId != null) {
                jsonObject.addProperty(COMMAND_KEY_DEVICEID, deviceId);
            }

            return jsonObject;

        }

    }

    /**
     * Builds the same object as SetUnifiedPropertyDeviceJSONSerializer. Parameters come first,
     * then control, the Integer value and the device id, with the same type filtering and the same
     * override order.
     */
    public static class AuthenticateDeviceJSONSerializer implements JsonSerializer<UnifiedPropertyDevice> {
        public JsonElement serialize(UnifiedPropertyDevice unifiedProteryDevice, Type type,
                JsonSerializationContext jsonserializationcontext) {
            JsonObject jsonObject = new JsonObject();

            HashMap<String, Object> parmaps = unifiedProteryDevice.getParams();

            // Credentials and similar fields are expected in the parameter map as String, Integer
            // or Boolean values; any other type is logged and left out.
            if (parmaps != null) {
                for (Entry<String, Object> entry : parmaps.entrySet()) {
                    Object v = entry.getValue();

                    if (v instanceof Integer) {
                        int tmpv = ((Integer) v).intValue();
                        jsonObject.addProperty(entry.getKey(), tmpv);
                    } else if (v instanceof String) {
                        jsonObject.addProperty(entry.getKey(), (String) v);
                    } else if (v instanceof Boolean) {
                        jsonObject.addProperty(entry.getKey(), (Boolean) v);
                    } else {
                        Log.w(TAG, "serialize, wrong data type, v : " + v);
                    }
                }
            }

            String control = unifiedProteryDevice.getControl();
            Object value = unifiedProteryDevice.getValue();

            if (control != null) {
                jsonObject.addProperty(COMMAND_KEY_CONTROL, control);
            }

            // The Integer check alone excludes null, so the null test changes nothing. Non-Integer
            // values are silently left out.
            if (value != null && value instanceof Integer) {
                int tmpv = ((Integer) value).intValue();
                jsonObject.addProperty(COMMAND_KEY_VALUE, tmpv);
            }
            String deviceId = unifiedProteryDevice.getDeviceID();
            if (deviceId != null) {
                jsonObject.addProperty(COMMAND_KEY_DEVICEID, deviceId);
            }

            return jsonObject;

        }

    }

    /**
     * Prints every field, including the subdevice id that the serializers never send. Parameters
     * are shown as key="value" pairs joined by ", ", in HashMap order. For example, {level=50,
     * onoff=1} may print as params=[[level="50", onoff="1"]].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // With a null map the builder stays empty and the output shows params=[[]].
        if (params != null) {
            Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                builder.append(entry.getKey());
                builder.append('=').append('"');
                builder.append(entry.getValue());
                builder.append('"');
                // The separator is only added when another entry follows, so there is no trailing
                // ", " after the last pair.
                if (iterator.hasNext()) {
                    builder.append(',').append(' ');
                }
            }
        }
        // Null fields print as the text "null" through string concatenation instead of throwing.
        return "UnifiedPropertyDevice{" +
                "deviceid=" + deviceid +
                ", deviceName=" + mDeviceName +
                ", unifiedId=" + mUnifiedId +
                ", subdeviceId=" + mSubdeviceId +
                ", control='" + control + '\'' +
                ", value=" + mValue +
                ", params=[[" + builder.toString() + "]]" +
                '}';
    }
}
