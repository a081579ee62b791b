/*
 * Turns app actions for lights, lighting scenes, thermostats, door locks and authentication into
 * property commands, and passes replies and multicast updates back to observers for each module.
 * Public request methods fill a params map with keys such as ccsid, unified_id and value. They
 * then go through a few requestGetProperties or requestSetProperties overloads, which build one
 * UnifiedPropertyCommand per call and hand it to mProtocol.requestPropertyCommandAPI. Replies come
 * back through the listener callbacks and go to a UnifiedModuleDataManager keyed by module string,
 * where the lazily created data managers are registered as observers. A background polling thread
 * can keep asking for one module's device list while the protocol's request queue is empty. The
 * base station IP is held in a UnifiedProtocolBaseInfo object that is shared with the protocol
 * instance.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.doorlock.DoorLocksDataManager;
import com.bratevo.tcandroid.module.unified.lighting.LightingDataManager;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.LightingScenesDataManager;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.SceneEditItem;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;
import com.bratevo.tcandroid.module.unified.thermostat.ThermostatDataManager;
import com.bratevo.tcandroid.utils.CryptoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the sender of requests through mProtocol and as the listener for their results,
 * because the constructor registers this object with the protocol.
 */
public class UnifiedProtocolControl implements UnifiedModuleProtocol.UnifiedModuleProtocolListener {
    private final static String TAG = UnifiedProtocolControl.class.getSimpleName();

    /**
     * Has the same string value as COMMAND_MODULE_AUTHENTICATION.
     */
    public static final String COMMAND_CATEGORY_AUTHENTICATION = "authentication";

    /**
     * Each module string below serves three purposes: it is the module name in outgoing commands,
     * a key of mDataManagers, and the key under which observers are registered. subsystem is also
     * the multicast device_category that onMulticastDataReceived sends down the authentication
     * path.
     */
    public static final String COMMAND_MODULE_SUBSYSTEM = "subsystem";
    public static final String COMMAND_MODULE_AUTHENTICATION = "authentication";
    public static final String COMMAND_MODULE_THERMOSTAT = "hvac";
    public static final String COMMAND_MODULE_LIGHT = "light";
    public static final String COMMAND_MODULE_LIGHTSCENES = "scene";
    public static final String COMMAND_MODULE_DOORLOCK = "accesscontrol";


    /**
     * Connection context built once in the outer constructor and passed to the protocol; after
     * that, only the base station IP can change, through setBaseStationIP.
     */
    public static class UnifiedProtocolBaseInfo {
        private final ITCData.TcAndroid_DDNS mDDNSInfo;
        private final CryptoUtil mCryptoUtil;
        /**
         * Stays null until setUnifiedBaseInfo is called on the outer class.
         */
        private String mBaseStationIP;

        public UnifiedProtocolBaseInfo(CryptoUtil cryptoUtil, ITCData.TcAndroid_DDNS privateDDNS) {
            mCryptoUtil = cryptoUtil;
            mDDNSInfo = privateDDNS;
        }

        public void setBaseStationIP(String baseStationIP) {
            mBaseStationIP = baseStationIP;
        }

        public String getBaseStationIP() {
            return mBaseStationIP;
        }

        public CryptoUtil getCryptoUtil() {
            return mCryptoUtil;
        }

        @Override
        public String toString() {
            // startProtocol logs this string, and it contains all three fields.
            final StringBuilder sb = new StringBuilder("UnifiedProtocolBaseInfo{");
            sb.append("mDDNSInfo=").append(mDDNSInfo);
            sb.append(", mCryptoUtil=").append(mCryptoUtil);
            sb.append(", mBaseStationIP='").append(mBaseStationIP).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Volatile because start and stopPollingThread write it on the caller's thread while the
     * polling thread reads it in its loop; clearing it ends the loop at the loop's next check.
     */
    private volatile boolean mIsPollingThreadRunning = false;
    /**
     * Package-visible; every outgoing command goes through it, and it calls this object's listener
     * methods when results arrive.
     */
    UnifiedModuleProtocol mProtocol;
    private UnifiedProtocolBaseInfo mUnifiedProtocolBaseInfo;

    private final UnifiedModuleDataManager mUnifiedModuleDataManager;

    /**
     * Cache of data managers keyed by module string, created on the first getDataManager call.
     */
    private HashMap<String, Object> mDataManagers;
    /**
     * The seq of the last multicast message that was handled, used to skip a repeat of that same
     * message.
     */
    private String mLastUDPSeq;

    /**
     * Returns the cached manager for a module string and creates and caches one on first use, so
     * repeated calls return the same instance. For a string newDataManager doesn't know, null is
     * stored and returned, and each later call tries again and gets null again.
     */
    public Object getDataManager(String command) {
        if (mDataManagers == null) {
            mDataManagers = new HashMap<>();
        }
        Object dataManager = mDataManagers.get(command);
        if (dataManager == null) {
            dataManager = newDataManager(command);
            mDataManagers.put(command, dataManager);
        }

        return dataManager;
    }

    /**
     * Maps each of the four device module strings to a new manager of its type; subsystem,
     * authentication or any other string gives null.
     */
    private Object newDataManager(String command) {
        Object dataManager = null;
        if (COMMAND_MODULE_LIGHT.equals(command)) {
            dataManager = new LightingDataManager();
        } else if (COMMAND_MODULE_THERMOSTAT.equals(command)) {
            dataManager = new ThermostatDataManager();
        } else if (COMMAND_MODULE_DOORLOCK.equals(command)) {
            dataManager = new DoorLocksDataManager();
        } else if (COMMAND_MODULE_LIGHTSCENES.equals(command)) {
            dataManager = new LightingScenesDataManager();
        }

        return dataManager;
    }

    /**
     * The order matters: the base info must exist before the protocol is built, since the protocol
     * receives it together with this object as its listener.
     */
    public UnifiedProtocolControl(CryptoUtil cryptoUtil, ITCData.TcAndroid_DDNS myDDNS) {
        mUnifiedProtocolBaseInfo = new UnifiedProtocolBaseInfo(cryptoUtil, myDDNS);
        mProtocol = new UnifiedModuleProtocol(this, mUnifiedProtocolBaseInfo);
        mUnifiedModuleDataManager = new UnifiedModuleDataManager();
    }

    /**
     * Observers are keyed by module string; whether a second registration under the same module
     * replaces the first is decided by UnifiedModuleDataManager.
     */
    public void registerObserver(String module, UnifiedModuleDataManager.UnifiedModuleDataObserver observer) {
        Log.d(TAG, "registerObserver: category : " + module);
        mUnifiedModuleDataManager.registerObserver(module, observer);
    }

    public void unregisterObserver(String module) {
        Log.d(TAG, "unregisterObserver: category : " + module);
        mUnifiedModuleDataManager.unregisterObserver(module);
    }

    public void setAuthenticationListener(UnifiedModuleProtocol.AuthenticationProtocolListener l) {
        mUnifiedModuleDataManager.setAuthenticationListener(l);
    }
    
    /**
     * For subsystem, the shared authModuleList is replaced with a new empty synchronized list
     * before the request goes out, so entries collected from earlier replies are dropped.
     */
    public void requestDeviceList(String module) {
        if (COMMAND_MODULE_SUBSYSTEM.equals(module)) {
            UnifiedMainModule.authModuleList = Collections.synchronizedList(new ArrayList<>());
        }
        // devicelist requests carry no device ID, because requestGetProperties leaves it off for
        // that control.
        this.requestGetProperties(module, null, null, null, "devicelist", null);
    }

    public void requestDefaultLighting(String tcRoomID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tcroomid", tcRoomID);

        // tcldefaultroomname is sent here as a get with tcroomid, and as a set in
        // requestLightingSetDefaultRoom; only the command kind and params differ.
        this.requestGetProperties(COMMAND_MODULE_LIGHT , null, null, null, "tcldefaultroomname", params);
    }

    public void requestLightingList() {
        this.requestGetProperties(COMMAND_MODULE_LIGHT , null, null, null, "devicelist", null);
    }

    public void requestLightingRoomList() {
        this.requestGetProperties(COMMAND_MODULE_LIGHT , null, null, null, "roomlist", null);
    }


    /**
     * Accepts any module string, like requestRoomDeviceList, and sends no IDs.
     */
    public void requestVisibleInfoList(String command) {
        this.requestGetProperties(command, null, null, null, "visibleinfolist", null);
    }

    /**
     * A null roomNamePaths still sends roomname, as an empty JSON array; otherwise each path
     * becomes one string element, in array order.
     */
    public void requestRoomDeviceList(String command, String[] roomNamePaths) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        JsonArray jsonArray = new JsonArray();
        if(roomNamePaths != null) {
            for(String roomNamePath:roomNamePaths) {
                jsonArray.add(new JsonPrimitive(roomNamePath));
            }
        }
        params.put("roomname", jsonArray);

        this.requestGetProperties(command, null, null, null, "roomdevicelist", params);
    }

    public void requestLightType(String deviceID, String CCS_ID, String unified_id) {
        // deviceID goes on the device entry, while CCS_ID and unified_id are added to params as
        // ccsid and unified_id by requestGetProperties.
        this.requestGetProperties(COMMAND_MODULE_LIGHT , deviceID, CCS_ID, unified_id, "lighttype", null);
    }

    // 전등의 CCS_ID를 이용해 실제 전등 연결 상태를 가져온다.
    public void requestLightingConStatus(String deviceID, String CCS_ID, String unified_id) {
        this.requestGetProperties(COMMAND_MODULE_LIGHT , deviceID, CCS_ID, unified_id, "constatus", null);
    }

    public void requestLightingSetDimmer(LightingInfo lighting, int value) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", String.valueOf(value));

        // The cast holds because newDataManager creates a LightingDataManager for the light
        // module.
        LightingDataManager dataManager = (LightingDataManager) getDataManager(COMMAND_MODULE_LIGHT);
        if(dataManager != null) {
            // The requested level is recorded under the light's unified ID before the command is
            // sent. It is sent as a decimal string, so 40 becomes "40".
            dataManager.addRequestLightingSetDimmer(lighting.mUnifiedId, value);
        }
        this.requestSetProperties("light", lighting.mDeviceId, lighting.mCCSId, lighting.mUnifiedId, "setlightlevel", params);
    }

    public void requestLightingSetLightOnOff(LightingInfo lighting) {
        String deviceID = lighting.mDeviceId;
        String CCS_ID = lighting.mCCSId;
        String unified_id = lighting.mUnifiedId;
        // Sends the flag as the LightingInfo holds it at the time of the call, true as "1" and
        // false as "0".
        int intValue = lighting.mIsLightOn ? 1 : 0;
        Log.d(TAG, "REST_API requestLightingSetLightOnOff: isOn : " + (intValue != 0));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", String.valueOf(intValue));

        this.requestSetProperties("light", deviceID, CCS_ID, unified_id, "togglelight", params);
    }

    /**
     * Builds one visible entry per light and sends them all in one set command. For each light,
     * value is the room ID, value2 its sort order in that room and value3 is 1 or 0 for its
     * visibility there. A null or empty list sends nothing.
     */
    public void requestLightingSetVisible(String selectedRoomId, ArrayList<LightingInfo> selectedLightingList) {
        if(selectedLightingList != null && !selectedLightingList.isEmpty()) {
            UnifiedPropertyDevice[] deviceList = new UnifiedPropertyDevice[selectedLightingList.size()];

            int size = selectedLightingList.size();
            for(int i = 0; i < size; ++i) {
                LightingInfo lightingInfo = selectedLightingList.get(i);

                UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
                unifiedPropertyDevice.setControl("visible");
                unifiedPropertyDevice.setDeviceID(lightingInfo.mDeviceId);

                HashMap<String, Object> params = new HashMap<>();
                params.put("ccsid", lightingInfo.mCCSId);
                params.put("value", selectedRoomId);
                params.put("value2", String.valueOf(lightingInfo.getSortOrder(selectedRoomId)));
                params.put("value3", String.valueOf(lightingInfo.isVisible(selectedRoomId)? 1: 0));
                params.put("unified_id", lightingInfo.mUnifiedId);

                unifiedPropertyDevice.setParams(params);
                deviceList[i] = unifiedPropertyDevice;
            }

            requestSetProperties("light", deviceList);
        }
    }

    /**
     * Sends the same per-light visible payload as requestLightingSetVisible, but only a null list
     * is skipped here, so an empty list still sends a command with no entries.
     */
    public void requestLightingSetOrder(String selectedRoomId, ArrayList<LightingInfo> selectedLightingList) {
        if(selectedLightingList != null) {
            UnifiedPropertyDevice[] deviceList = new UnifiedPropertyDevice[selectedLightingList.size()];

            int size = selectedLightingList.size();
            for(int i = 0; i < size; ++i) {
                LightingInfo lightingInfo = selectedLightingList.get(i);

                UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
                unifiedPropertyDevice.setControl("visible");
                unifiedPropertyDevice.setDeviceID(lightingInfo.mDeviceId);

                HashMap<String, Object> params = new HashMap<>();
                params.put("ccsid", lightingInfo.mCCSId);
                params.put("value", selectedRoomId);
                params.put("value2", String.valueOf(lightingInfo.getSortOrder(selectedRoomId)));
                params.put("value3", String.valueOf(lightingInfo.isVisible(selectedRoomId)? 1: 0));
                params.put("unified_id", lightingInfo.mUnifiedId);

                unifiedPropertyDevice.setParams(params);
                deviceList[i] = unifiedPropertyDevice;
            }

            requestSetProperties("light", deviceList);
        }
    }
    public void requestLightingSetColor(String deviceID, String CCS_ID, String unified_id, int color) {
        String colorValue = toColorString(color);
        Log.d(TAG, "requestLightingSetColor: " + color + " >> " + colorValue);
        // The color string is a String, not a HashMap, so this call takes the Object overload of
        // requestSetProperties and the string ends up as params value.
        this.requestSetProperties(COMMAND_MODULE_LIGHT, deviceID, CCS_ID, unified_id, "setlightcolor", colorValue);
    }

    /**
     * Keeps only the low 24 bits and writes them as six lowercase hex digits with zero padding:
     * 0xFF00A0FF gives "00a0ff", and -1 gives "ffffff".
     */
    private String toColorString(int color) {
        return String.format("%06x", (0xFFFFFF & color));
    }

    /**
     * Sends both strings unchanged as value and value2 with no device ID, ccsid or unified_id; the
     * thermostat and scene versions below follow the same pattern.
     */
    public void requestLightingSetDefaultRoom(String value, String value2) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", value);
        params.put("value2", value2);

        this.requestSetProperties(COMMAND_MODULE_LIGHT , null, null, null, "tcldefaultroomname", params);
    }

    //------ Thermostat ---------

    public void requestDefaultThermostat(String tcRoomID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tcroomid", tcRoomID);

        this.requestGetProperties(COMMAND_MODULE_THERMOSTAT, null, null, null, "tcldefaultroomname", params);
    }

    public void requestThermostatList() {
        this.requestGetProperties(COMMAND_MODULE_THERMOSTAT, null, null, null, "devicelist", null);
    }


    public void requestThermostatSetFanMode(String deviceID, String CCS_ID, String unified_id, int value){
        // new Integer boxes the int, so the call takes the Object overload and the number is sent
        // as params value.
        this.requestSetProperties(COMMAND_MODULE_THERMOSTAT, deviceID, CCS_ID, unified_id, "setfanmode", new Integer(value));
    }

    public void requestThermostatSetFriendlyMode(String deviceID, String CCS_ID, String unified_id, int value){
        this.requestSetProperties(COMMAND_MODULE_THERMOSTAT, deviceID, CCS_ID, unified_id, "setfriendlyhvacmode", new Integer(value));
    }

    public void requestThermostatSetHeatToTemperature(String deviceID, String CCS_ID, String unified_id, float value) {
        // String.valueOf keeps the float's fraction, so 72.5f is sent as "72.5".
        this.requestThermostatSetTemperature(deviceID, CCS_ID, unified_id, "HEAT", String.valueOf(value), null);
    }

    public void requestThermostatSetCoolToTemperature(String deviceID, String CCS_ID, String unified_id, float value) {
        this.requestThermostatSetTemperature(deviceID, CCS_ID, unified_id, "COOL", String.valueOf(value), null);
    }

    public void requestThermostatSetDesiredAutoTemperature(String deviceID, String CCS_ID, String unified_id, float value) {
        // Both setpoints are truncated toward zero and made equal, so 72.9f sends "72" as both the
        // heat and the cool value.
        String HeatTemperature = String.valueOf((int)value);
        String CoolTemperature = String.valueOf((int)value);

        this.requestThermostatSetTemperature(deviceID, CCS_ID, unified_id, "AUTO", HeatTemperature, CoolTemperature);
    }

    public void requestThermostatSetAutoTemperature(String deviceID, String CCS_ID, String unified_id, float value_high, float value_low) {
        // value_high is sent as value2 and value_low as value3.
        this.requestThermostatSetTemperature(deviceID, CCS_ID, unified_id, "AUTO", String.valueOf(value_high), String.valueOf(value_low));
    }


    /**
     * Puts the mode in value and the setpoints in value2 and value3, leaving out any setpoint that
     * is null; the single-mode callers pass null as the second one.
     */
    private void requestThermostatSetTemperature(String deviceID, String CCS_ID, String unified_id, String currentMode, String value, String value2){

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", currentMode);

        if(value != null) {
            params.put("value2", value);
        }
        if(value2 != null) {
            params.put("value3", value2);
        }

        this.requestSetProperties(COMMAND_MODULE_THERMOSTAT, deviceID, CCS_ID, unified_id, "overridesetpoint", params);
    }

    public void requestThermostatSetDefault(String value, String value2) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", value);
        params.put("value2", value2);

        this.requestSetProperties(COMMAND_MODULE_THERMOSTAT, null, null, null, "tcldefaultroomname", params);
    }

    //------------ Lighting Scenes ---------------

    public void requestDefaultLightingScenes(String tcRoomID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tcroomid", tcRoomID);

        this.requestGetProperties(COMMAND_MODULE_LIGHTSCENES, null, null, null, "tcldefaultroomname", params);
    }

    public void requestLightingSceneSetDefaultRoom(String value, String value2) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("value", value);
        params.put("value2", value2);

        this.requestSetProperties(COMMAND_MODULE_LIGHTSCENES, null, null, null, "tcldefaultroomname", params);
    }

    public void requestLightingScenesList() {
        this.requestGetProperties(COMMAND_MODULE_LIGHTSCENES, null, null, null, "devicelist", null);
    }

    public void requestLightingScenesRoomList() {
        this.requestGetProperties(COMMAND_MODULE_LIGHTSCENES, null, null, null, "roomlist", null);
    }

    /**
     * scenesInfo must not be null, because its three IDs address the scene whose levels are
     * requested.
     */
    public void requestLightingSceneLevels(ScenesInfo scenesInfo) {
        this.requestGetProperties(COMMAND_MODULE_LIGHTSCENES, scenesInfo.mDeviceId, scenesInfo.mCCSId, scenesInfo.mUnifiedId, "requestscenelevels", null);
    }

    public void requestLightingSceneExecute(String deviceID, String CCS_ID, String unified_id) {
        // The null literal selects the HashMap overload of requestSetProperties, since HashMap is
        // the more specific type. That overload replaces null with an empty map, so only ccsid and
        // unified_id are sent.
        this.requestSetProperties(COMMAND_MODULE_LIGHTSCENES, deviceID, CCS_ID, unified_id, "executescene", null);
    }

    /**
     * Writes the edit items as a JSON array by hand, Base64-encodes it without line breaks, and
     * sends it as the setscenelevels value for the scene taken from scenesEditInfo. A null or
     * empty item list sends nothing.
     */
    public void requestLightingSceneSetSceneLevels(ScenesEditInfo scenesEditInfo, ArrayList<SceneEditItem> editItems) {
        if(editItems != null && !editItems.isEmpty()) {
            ScenesInfo scenesInfo = scenesEditInfo.getSceneInfo();
            StringBuilder sb = new StringBuilder();
            sb.append("[");

            int size = editItems.size();
            for(int i = 0; i < size; ++i) {
                SceneEditItem editItem = editItems.get(i);

                // The scene-level JSON is built by hand in this key order: DevID, DevName, Level,
                // OnOff, Type, and Color when present. DevID and DevName are written as quoted
                // JSON strings with special characters escaped.
                sb.append("{\"DevID\":");
                sb.append(JSONObject.quote(String.valueOf(editItem.DevID)) + ",");

                sb.append("\"DevName\":");
                sb.append(JSONObject.quote(String.valueOf(editItem.DevName)) + ",");

                // Items of type 1 get no Level key. A type 0 item with DevID 5, DevName Hall,
                // level 40 and OnOff 1 is written as
                // {"DevID":"5","DevName":"Hall","Level":40,"OnOff":1,"Type":0}.
                if(editItem.Type != 1) {
                    sb.append("\"Level\":");
                    sb.append(editItem.getLevel() + ",");
                }

                sb.append("\"OnOff\":");
                sb.append(editItem.OnOff + ",");

                sb.append("\"Type\":");
                sb.append(editItem.Type);
                Integer color = editItem.getColor();
                if(color != null) {
                    // -99999 marks an unset color
                    if(-99999 != color) {
                        // The comma is written only together with Color, because Type is otherwise
                        // the last key and JSON allows no trailing comma.
                        sb.append(",");
                        sb.append("\"Color\"");
                        sb.append(":");
                        sb.append("\"" + toColorString(color) + "\"");
                    }
                }

                sb.append("}");

                // Separator between objects, left off after the last one so the array stays valid
                // JSON.
                if(i < (size - 1)) {
                    sb.append(",");
                }
            }
            sb.append("]");

            String valueString = sb.toString();
            Log.d(TAG, "requestLightingSceneSetSceneLevels: value : " + valueString);
            // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 text on one
            // line.
            String base64 = new String(Base64.encode(valueString.getBytes(), Base64.NO_WRAP));
            // The payload is a String, so this call takes the Object overload and the encoded text
            // becomes params value.
            this.requestSetProperties("scene", scenesInfo.mDeviceId, scenesInfo.mCCSId, scenesInfo.mUnifiedId, "setscenelevels", base64);
        }
    }

    /**
     * Scene version of requestLightingSetVisible, sent under the scene module; a null or empty
     * list sends nothing.
     */
    public void requestLightingSceneSetVisible(String selectedRoomId, ArrayList<ScenesInfo> selectedLightingList) {
        Log.d(TAG, "requestLightingSceneSetVisible: selectedRoomId : " + selectedRoomId);

        if(selectedLightingList != null && !selectedLightingList.isEmpty()) {
            UnifiedPropertyDevice[] deviceList = new UnifiedPropertyDevice[selectedLightingList.size()];

            int size = selectedLightingList.size();
            for(int i = 0; i < size; ++i) {
                ScenesInfo scenesInfo = selectedLightingList.get(i);

                UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
                unifiedPropertyDevice.setControl("visible");
                unifiedPropertyDevice.setDeviceID(scenesInfo.mDeviceId);

                HashMap<String, Object> params = new HashMap<>();
                params.put("ccsid", scenesInfo.mCCSId);
                params.put("value", selectedRoomId);
                params.put("value2", String.valueOf(scenesInfo.getSortOrder(selectedRoomId)));
                params.put("value3", String.valueOf(scenesInfo.isVisible(selectedRoomId)? 1: 0));
                params.put("unified_id", scenesInfo.mUnifiedId);

                unifiedPropertyDevice.setParams(params);
                deviceList[i] = unifiedPropertyDevice;
            }

            requestSetProperties("scene", deviceList);
        }
    }

    /**
     * Same payload as requestLightingSceneSetVisible, but only a null list is skipped, so an empty
     * list still sends a command with no entries.
     */
    public void requestLightingSceneSetOrder(String selectedRoomId, ArrayList<ScenesInfo> selectedLightingList) {
        if(selectedLightingList != null) {
            UnifiedPropertyDevice[] deviceList = new UnifiedPropertyDevice[selectedLightingList.size()];

            int size = selectedLightingList.size();
            for(int i = 0; i < size; ++i) {
                ScenesInfo scenesInfo = selectedLightingList.get(i);

                UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
                unifiedPropertyDevice.setControl("visible");
                unifiedPropertyDevice.setDeviceID(scenesInfo.mDeviceId);

                HashMap<String, Object> params = new HashMap<>();
                params.put("ccsid", scenesInfo.mCCSId);
                params.put("value", selectedRoomId);
                params.put("value2", String.valueOf(scenesInfo.getSortOrder(selectedRoomId)));
                params.put("value3", String.valueOf(scenesInfo.isVisible(selectedRoomId)? 1: 0));
                params.put("unified_id", scenesInfo.mUnifiedId);

                unifiedPropertyDevice.setParams(params);
                deviceList[i] = unifiedPropertyDevice;
            }

            requestSetProperties("scene", deviceList);
        }
    }

    //------------ Door Locks ---------------
    public void requestDoorLocksList() {
        this.requestGetProperties(COMMAND_MODULE_DOORLOCK, null, null, null, "devicelist", null);
    }

    public void requestDoorLockAction(String deviceID, String CCS_ID, String unified_id, int value) {
        Log.d(TAG, "requestDoorLockAction, deviceId : " + deviceID
                + ", ccsId : " + CCS_ID + ", unifiedId : " + unified_id + ", value : " + value);
        // The int action is boxed, so it takes the Object overload and is sent as params value.
        this.requestSetProperties(COMMAND_MODULE_DOORLOCK, deviceID, CCS_ID, unified_id, "lockaction", new Integer(value));
    }

    //------------ Authentication ---------------

    public void requestAuthenticate(int  authType, String CCS_ID, HashMap<String, Object> params){
        // Adds authtype as an Integer and ccsid to the caller's map, or to a new map if none is
        // given, overwriting any earlier values under those keys. The whole map then becomes the
        // params of the authenticate command.
        if(params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("authtype", authType);
        params.put("ccsid", CCS_ID);

        Log.d(TAG, "[trace] requestAuthenticate authType : " + authType + ", ccsId : " + CCS_ID);
        this.requestAuthenticate(params);
    }

    public void requestAuthenticationEmail(String email, AuthenticationModule module) {
        // A null or empty email sends nothing; otherwise the auth type and CCS ID come from the
        // module.
        if(!TextUtils.isEmpty(email)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("email", email);

            this.requestAuthenticate(module.getAuthType(), module.getCCSId(), params);
        }
    }

    public void requestAuthenticationPin(String pin, AuthenticationModule module) {
        // Works like requestAuthenticationEmail, with the PIN under the pin key.
        if(!TextUtils.isEmpty(pin)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("pin", pin);

            this.requestAuthenticate(module.getAuthType(), module.getCCSId(), params);
        }
    }

    public void requestAuthenticationLogout(String moduleName, String CCS_ID){
        Log.d(TAG, "requestAuthenticationLogout: moduleType, " + moduleName + ", ccsId : " + CCS_ID);
        // Sent as a set command whose control is logout, not as an authenticate command.
        this.requestAuthenticationSetProperty(moduleName, CCS_ID, "logout");
    }


    /**
     * Builds a set command for the given module with a single entry that holds only the control
     * and, when CCS_ID is not null, ccsid; the device ID is always null.
     */
    private void requestAuthenticationSetProperty(String moduleType, String CCS_ID, String propertyName) {

        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newSetCommand(moduleType);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(CCS_ID != null) {
            params.put("ccsid", CCS_ID);
        }

        UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
        unifiedPropertyDevice.setControl(propertyName);
        unifiedPropertyDevice.setParams(params);
        unifiedPropertyDevice.setDeviceID(null);

        unifiedPropertyCommand.addDevice(unifiedPropertyDevice);
        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    /**
     * Like requestAuthenticationSetProperty with the control selectdiscovereditem, plus itemid
     * when itemID is not null.
     */
    public void requestAuthenticationSelectDiscoveredItem(String itemID, String CCS_ID, String moduleType) {
        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newSetCommand(moduleType);
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(CCS_ID != null) {
            params.put("ccsid", CCS_ID);
        }

        if(itemID != null) {
            params.put("itemid", itemID);
        }

        UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
        unifiedPropertyDevice.setControl("selectdiscovereditem");
        unifiedPropertyDevice.setParams(params);
        unifiedPropertyDevice.setDeviceID(null);

        unifiedPropertyCommand.addDevice(unifiedPropertyDevice);
        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    public void requestAuthenticationUserName(String userName, String password, AuthenticationModule module) {
        // A request goes out only when both user name and password are non-empty; if either one is
        // missing, nothing is sent.
        if(!TextUtils.isEmpty(userName)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("username", userName);

            if(!TextUtils.isEmpty(password)) {
                params.put("password", password);
                this.requestAuthenticate(module.getAuthType(), module.getCCSId(), params);
            }
        }
    }

    public void requestAuthenticationDiscover(String moduleType, String CCS_ID) {
        // Sends discovery as a set command whose control is discover.
        this.requestAuthenticationSetProperty(moduleType, CCS_ID, "discover");
    }

    //--------------- Protocol ---------------------
    public void startPollingThread(final int selectView){
        Log.d(TAG, "UnifiedProtocolControl: start PollingThread type="+ selectView);

        // Every call starts a new thread, and all of them read this one flag, so a single
        // stopPollingThread call ends all of them.
        mIsPollingThreadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The first poll waits 5 seconds. If stopPollingThread runs during that wait,
                    // the loop never starts and nothing is sent.
                    Thread.sleep(5000);

                    String command = "";

                    // Values 1 to 4 select hvac, light, scene and accesscontrol; any other value
                    // polls authentication, which requestDeviceList sends without resetting
                    // authModuleList, since that reset happens only for subsystem.
                    if( 1 == selectView ) {
                        command = "hvac";
                    } else if( 2 == selectView ) {
                        command = "light";
                    } else if( 3 == selectView ) {
                        command = "scene";
                    } else if( 4 == selectView ) {
                        command = "accesscontrol";
                    } else { //authentication is default command
                        command = COMMAND_MODULE_AUTHENTICATION;
                    }

                    Log.d(TAG, "UnifiedProtocolControl: PollingThread... run ="+ command);
                    while(mIsPollingThreadRunning) {
                        // Skips this round while the protocol still holds queued requests, so
                        // device list polls don't stack up behind pending ones.
                        if( mProtocol.getReqQueNum() <= 0) {
                            Log.d(TAG, "UnifiedProtocolControl: PollingThread... requestDeviceList");
                            requestDeviceList(command);
                        }

                        // A stop request takes effect at the next loop check, up to 2 seconds
                        // later.
                        Thread.sleep(2000);
                    }
                } catch (Exception e){
                    // Any exception, including an interrupt during either sleep, ends the thread,
                    // and polling does not start again on its own.
                    Log.d(TAG, "UnifiedProtocolControl: PollingThread... Error :"+e);
                } finally {
                    Log.d(TAG, "UnifiedProtocolControl: PollingThread... End");
                }
            }
        }).start();
    }

    public void stopPollingThread(){
        Log.d(TAG, "UnifiedProtocolControl: stopPollingThread...");
        // Only clears the flag; the thread is not interrupted or joined, and it stops after its
        // current sleep.
        mIsPollingThreadRunning = false;
    }

    public void startProtocol() {
        Log.d(TAG, "startProtocol: mUnifiedProtocolBaseInfo : " + mUnifiedProtocolBaseInfo);
        this.mProtocol.startProtocol();
    }

    public void stopProtocol() {
        Log.d(TAG, "stopProtocol: ");
        this.mProtocol.stopProtocol();
    }

    public void requestRegisterCommand(String command, int registerID){
        this.mProtocol.requestRegisterCommand(command, registerID);
    }

    public void requestUnregisterCommand(String command, int registerID){
        this.mProtocol.requestUnregisterCommand(command, registerID);
    }

    /**
     * Registers each of the four device data managers as the observer of its own module, creating
     * any that don't exist yet. Each cast holds because newDataManager creates that exact type for
     * that module string.
     */
    public void loadModuleInfo(String category) {
        // Lighting Module
        this.registerObserver(COMMAND_MODULE_LIGHT, (LightingDataManager) getDataManager(COMMAND_MODULE_LIGHT));

        // Lighting Scenes Module
        this.registerObserver(COMMAND_MODULE_LIGHTSCENES, (LightingScenesDataManager) getDataManager(COMMAND_MODULE_LIGHTSCENES));

        // Thermostat Module
        this.registerObserver(COMMAND_MODULE_THERMOSTAT, (ThermostatDataManager) getDataManager(COMMAND_MODULE_THERMOSTAT));

        // Door Lock Module
        this.registerObserver(COMMAND_MODULE_DOORLOCK, (DoorLocksDataManager) getDataManager(COMMAND_MODULE_DOORLOCK));
    }

    /**
     * Registers only the matching data manager; any other category, including subsystem and
     * authentication, registers nothing.
     */
    public void registerObserver(String category) {
        if(COMMAND_MODULE_LIGHT.equals(category)) {
            this.registerObserver(COMMAND_MODULE_LIGHT, (LightingDataManager) getDataManager(COMMAND_MODULE_LIGHT));

        } else if(COMMAND_MODULE_LIGHTSCENES.equals(category)) {
            this.registerObserver(COMMAND_MODULE_LIGHTSCENES, (LightingScenesDataManager) getDataManager(COMMAND_MODULE_LIGHTSCENES));

        } else if(COMMAND_MODULE_THERMOSTAT.equals(category)){
            this.registerObserver(COMMAND_MODULE_THERMOSTAT, (ThermostatDataManager) getDataManager(COMMAND_MODULE_THERMOSTAT));

        } else if(COMMAND_MODULE_DOORLOCK.equals(category)) {
            this.registerObserver(COMMAND_MODULE_DOORLOCK, (DoorLocksDataManager) getDataManager(COMMAND_MODULE_DOORLOCK));

        }
    }

    //---------- SetProperties -------------
    public void requestSetProperties(String command, String deviceID, String ccsId, String unifiedId, String control, Object value) {
        // A null value leaves the map empty, so no value key is sent.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(value != null) {
            params.put("value", value);
        }

        requestSetProperties(command, deviceID, ccsId, unifiedId, control, params);
    }

    /**
     * Adds ccsid and unified_id when they are not null, writing into the caller's map if one is
     * given, and then sends one entry for the single control.
     */
    public void requestSetProperties(String command, String deviceID, String ccsId, String unifiedId, String controlName, HashMap<String, Object> params){
        if(params == null) {
            params = new HashMap<String, Object>();
        }
        if(ccsId != null) {
            params.put("ccsid", ccsId);
        }

        if(unifiedId != null) {
            params.put("unified_id", unifiedId);
        }

        this.requestSetProperties(command, deviceID, new String[]{controlName}, params);
    }

    /**
     * Unlike the overload above, this one adds no IDs, so params are sent exactly as given.
     */
    public void requestSetProperties(String command, String deviceID, String controlName, HashMap<String, Object> params){
        this.requestSetProperties(command, deviceID, new String[]{controlName}, params);
    }


    /**
     * Puts all entries into one set command. deviceList must not be null, and an empty array sends
     * a command with no entries.
     */
    public void requestSetProperties(String module, UnifiedPropertyDevice[] deviceList){
        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newSetCommand(module);
        for(UnifiedPropertyDevice deviceItem : deviceList) {
            unifiedPropertyCommand.addDevice(deviceItem);
        }

        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    /**
     * Each control name becomes its own entry, and all entries share the same device ID and the
     * same params map.
     */
    public void requestSetProperties(String moduleName, String deviceID, String[] control_names, HashMap<String, Object> params){
        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newSetCommand(moduleName);

        for(String controlName : control_names) {
            UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
            unifiedPropertyDevice.setControl(controlName);
            unifiedPropertyDevice.setDeviceID(deviceID);
            unifiedPropertyDevice.setParams(params);

            unifiedPropertyCommand.addDevice(unifiedPropertyDevice);
        }

        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    //---------- GetProperties -------------
    public void requestGetProperties(String command, String deviceID, String ccsId, String unifiedId, String control, HashMap<String, Object> params){
        // Handles IDs the same way as the set overload: ccsid and unified_id are added when not
        // null, writing into the caller's map if one is given.
        if(params == null) {
            params = new HashMap<String, Object>();
        }
        if(ccsId != null) {
            params.put("ccsid", ccsId);
        }

        if(unifiedId != null) {
            params.put("unified_id", unifiedId);
        }

        this.requestGetProperties(command, deviceID, new String[]{control}, params);
    }

    public void requestGetProperties(String moduleName, String deviceID, String[] control_names, HashMap<String, Object> params){
        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newGetCommand(moduleName);

        for(String controlName : control_names) {
            UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
            // devicelist entries never carry a device ID, even when one is passed in.
            if(!"devicelist".equals(controlName)) {
                unifiedPropertyDevice.setDeviceID(deviceID);
            }
            unifiedPropertyDevice.setControl(controlName);
            unifiedPropertyDevice.setParams(params);

            unifiedPropertyCommand.addDevice(unifiedPropertyDevice);
        }

        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    /**
     * Authentication requests carry their params on the command itself instead of on a device
     * entry.
     */
    private void requestAuthenticate(HashMap<String, Object> params) {
        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newAuthenticateCommand();
        unifiedPropertyCommand.setParams(params);

        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    /**
     * Builds an authenticate command tagged with the module. It adds a device entry only when
     * control_name is not null, and that entry carries ccsid only when CCS_ID is not null.
     */
    private void requestAuthenticate(String moduleName, String CCS_ID, String control_name) {
        UnifiedPropertyCommand unifiedPropertyCommand = UnifiedPropertyCmdBuildHelper.newAuthenticateCommand();
        unifiedPropertyCommand.setModule(moduleName);

        if(control_name != null) {
            UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();
            unifiedPropertyDevice.setControl(control_name);
            unifiedPropertyDevice.setDeviceID(null);
            if(CCS_ID != null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("ccsid", CCS_ID);

                unifiedPropertyDevice.setParams(params);
            }

            unifiedPropertyCommand.addDevice(unifiedPropertyDevice);
        }

        this.mProtocol.requestPropertyCommandAPI(unifiedPropertyCommand);
    }

    @Override
    public void onError(UnifiedHttpRequestManager.UnifiedHttpRequest type) {
        Log.d(TAG, "onError, type : " + type);
        // Tells the observers of the failed request's command about the error.
        mUnifiedModuleDataManager.notifyError(type.getCommand());
    }

    @Override
    public void onDataReceived(UnifiedHttpRequestManager.UnifiedHttpRequest type, JSONWrapper data) {
        // Null data is logged and dropped without notifying observers, whereas a parse failure
        // does notify them.
        if(data == null) {
            Log.d(TAG, "onDataReceived, data is nil");
            return;
        }

        // Only requests whose type is 3 are passed on; replies of any other type are dropped here.
        if(type.getType() == 3) {
            try {
                // A JSON parse failure is printed and reported to the observers as an error.
                mUnifiedModuleDataManager.setData(type.getCommand(), data);

            } catch (JSONException e) {
                e.printStackTrace();
                mUnifiedModuleDataManager.notifyError(type.getCommand());
            }
        }
    }

    @Override
    public void onMulticastDataReceived(JSONWrapper data) {
        if(data == null) {
            Log.d(TAG, "onMulticastDataReceived, data is nil");
            Log.d(TAG, "onMulticastDataReceived: data : " + data);
            return;
        }

        // A message is handled only when its seq is not null and differs from the last handled
        // seq. Only the latest seq is kept, so messages with seq A, B, A are all handled, while A,
        // A handles the second one not at all.
        String seq = data.getString("seq");
        if(seq != null && !seq.equals(mLastUDPSeq)) {
            mLastUDPSeq = seq;

            String type = data.getString("type");
            // The message-level name is applied to every parsed entry instead of a name taken from
            // each device.
            String name = data.getString("name");
            String device_category = data.getString("device_category");
            JSONArray deviceListJson = data.getJSONArray("device");
            if(deviceListJson != null) {
                int length = deviceListJson.length();
                ArrayList<UnifiedPropertyDevice> deviceList = new ArrayList<>();
                for(int i = 0; i < length; ++i) {
                    UnifiedPropertyDevice unifiedPropertyDevice = new UnifiedPropertyDevice();

                    try {
                        // If one entry fails to parse, the error is printed and the entry is still
                        // added with whatever fields were set before the failure, so the list
                        // keeps the same length as the array.
                        JSONObject deviceJson = deviceListJson.getJSONObject(i);
                        if(deviceJson != null) {
                            unifiedPropertyDevice.setDeviceName(name);

                            if(deviceJson.has("unified_id")) {
                                unifiedPropertyDevice.setUnifiedId(deviceJson.getString("unified_id"));
                            }
                            if(deviceJson.has("subdeviceid")) {
                                unifiedPropertyDevice.setSubdeviceId(deviceJson.getString("subdeviceid"));
                            }

                            unifiedPropertyDevice.setControl(deviceJson.getString("control"));
                            // value keeps its JSON type, such as a number, a string or a nested
                            // object.
                            Object value = deviceJson.get("value");

                            Log.d(TAG, "onMulticastDataReceived: value : " + value);

                            unifiedPropertyDevice.setValue(value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    deviceList.add(unifiedPropertyDevice);
                }

                // subsystem messages are wrapped in a command labeled with the authentication
                // module and passed to setData with the whole message; every other category goes
                // to updateData with the parsed entries.
                if(COMMAND_MODULE_SUBSYSTEM.equals(device_category)) {
                    Log.d(TAG, "[trace] COMMAND_MODULE_AUTHENTICATION updateData -> setData");
                    UnifiedPropertyCommand unifiedPropertyCommand = new UnifiedPropertyCommand(COMMAND_MODULE_AUTHENTICATION , device_category);
                    unifiedPropertyCommand.addDevice(deviceList);
                    try {
                        mUnifiedModuleDataManager.setData(unifiedPropertyCommand, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unknown category maps to null, and that null is passed to updateData as
                    // the module.
                    String module = categoryToModule(device_category);
                    mUnifiedModuleDataManager.updateData(module, deviceList);
                }
            } else {
                Log.d(TAG, "onMulticastDataReceived: device is null.");
            }
        }

        // Logged whether or not the message was handled.
        Log.d(TAG, "onMulticastDataReceived: data : " + data);
    }

    /**
     * Maps each of the four device modules to itself; anything else, including null, gives null.
     */
    private String categoryToModule(String category) {
        String module = null;
        if(COMMAND_MODULE_LIGHT.equals(category)) {
            module = COMMAND_MODULE_LIGHT;
        } else if(COMMAND_MODULE_LIGHTSCENES.equals(category)) {
            module = COMMAND_MODULE_LIGHTSCENES;
        } else if(COMMAND_MODULE_THERMOSTAT.equals(category)) {
            module = COMMAND_MODULE_THERMOSTAT;
        } else if(COMMAND_MODULE_DOORLOCK.equals(category)) {
            module = COMMAND_MODULE_DOORLOCK;
        } else {
            Log.d(TAG, "categoryToModule: wrong category. : " + category);
        }

        return module;
    }

    public void setUnifiedBaseInfo(String baseStationIP) {
        Log.d(TAG, "setUnifiedBaseInfo, ip : " + baseStationIP);

        // Stores the IP in the base info object the protocol received in the constructor; nothing
        // here restarts or reconnects the protocol.
        this.mUnifiedProtocolBaseInfo.setBaseStationIP(baseStationIP);
    }
}
