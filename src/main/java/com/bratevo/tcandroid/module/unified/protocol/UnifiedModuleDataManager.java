/*
 * Routes parsed response JSON to observers registered by module name and to a separate
 * authentication listener. setData reads the response's "device" array and picks a path. A missing
 * array goes to the auth listener or the error path. Device-list commands deliver a flat list of
 * device objects, and other commands deliver the devices grouped by "deviceid". notifyError
 * decides between the auth listener and the module's observer, and updateData passes already-built
 * device objects to a module's observer.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.util.Log;

import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedModuleDataManager {
    private static final String TAG = UnifiedModuleDataManager.class.getSimpleName();
    private static final String KEY_DEVICE = "device";
    private static final String KEY_DEVICEID = "deviceid";
    private static final String KEY_NAME = "name";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CONTROL = "control";
	private static final String KEY_TYPE = "type";
	private static final String KEY_VALUE = "value";

    /**
     * One observer per module name; registering the same module again replaces the earlier
     * observer.
     */
    private HashMap<String, UnifiedModuleDataObserver> mObservers = new HashMap<String, UnifiedModuleDataObserver>();

    private UnifiedModuleProtocol.AuthenticationProtocolListener mAuthenticationProtocolListener;

    public interface UnifiedModuleDataObserver {
        void onListLoaded(UnifiedPropertyCommand command, ArrayList<JSONWrapper> listMap);

        void onDataLoaded(UnifiedPropertyCommand command, HashMap<String, ArrayList<JSONWrapper>> map);

        void onDataUpdated(ArrayList<UnifiedPropertyDevice> deviceList);

        void onDataLoadFailed(UnifiedPropertyCommand command);
    }

    public void registerObserver(String module, UnifiedModuleDataObserver observer) {
        mObservers.put(module, observer);
    }

    public void unregisterObserver(String module) {
        mObservers.remove(module);
    }

    /**
     * Does nothing unless the command asks for failure notification. Authentication commands,
     * meaning an auth control or type "authenticate", go to the auth listener; all others go to
     * the observer of the command's module.
     */
    public void notifyError(UnifiedPropertyCommand command) {
        String module = command.getModule();
        if (command.needFailNoti()) {
            if (command.isAuthenticationControl()
                    || "authenticate".equals(command.getType())) {
                if (mAuthenticationProtocolListener != null) {
                    mAuthenticationProtocolListener.onAuthError(command);
                }
            } else {
                UnifiedModuleDataObserver observer = mObservers.get(module);
                if (observer != null) {
                    observer.onDataLoadFailed(command);
                } else {
                    Log.d(TAG, "notifyError, no observer, module : " + module);
                }
            }
        }
    }

    public void setAuthenticationListener(UnifiedModuleProtocol.AuthenticationProtocolListener listener) {
        mAuthenticationProtocolListener = listener;
    }

    /**
     * A null jsonWrapper is handled like a response without a "device" array.
     */
    public void setData(UnifiedPropertyCommand command, JSONWrapper jsonWrapper) throws JSONException {
        JSONArray deviceArray = (jsonWrapper == null) ? null : jsonWrapper.getJSONArray(KEY_DEVICE);
        String module = command.getModule();
        int deviceArrayLen = (deviceArray == null) ? 0 : deviceArray.length();
        Log.d(TAG, "setData, device length : " + deviceArrayLen);
        // Without a "device" array, an "authenticate" command still gets onAuthDataLoaded with
        // null data; any other command takes the error path.
        if (deviceArray == null) {
            Log.d(TAG, "[[mkang]] setData 22");
            if ("authenticate".equals(command.getType())) {
                if (mAuthenticationProtocolListener != null) {
                    mAuthenticationProtocolListener.onAuthDataLoaded(command, null);
                }
            } else {
                notifyError(command);
            }
        } else if (deviceArrayLen > 0) {
            // Entries that are not JSON objects are skipped, e.g. [{..}, 5, {..}] gives a list of
            // two wrappers.
            if (command.isGetDeviceList()) {
                ArrayList<JSONWrapper> listMap = new ArrayList<JSONWrapper>();

                for (int i = 0; i < deviceArrayLen; i++) {
                    JSONObject deviceJSONObject = null;

                    try {
                        Object singleDevice = deviceArray.get(i);
                        if (singleDevice instanceof JSONObject) {
                            deviceJSONObject = (JSONObject) singleDevice;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (deviceJSONObject != null) {
                        JSONWrapper wrapper = new JSONWrapper(deviceJSONObject);
                        listMap.add(wrapper);
                    }
                }

                UnifiedModuleDataObserver observer = mObservers.get(module);

                // when unified subsystme module is called from authentication module
                if ("subsystem".equals(module)
                        && command.hasControl("devicelist")) {
                    // Subsystem device lists requested with the "devicelist" control fill only the
                    // shared authentication module list, and no observer is called.
                    setAuthDeviceList(listMap);
                } else if (observer != null) {
                    observer.onListLoaded(command, listMap);
                    // the light list is also delivered to the scene module
                    if ("light".equals(module)) {
                        // The scene observer receives the same list instance as the light
                        // observer.
                        UnifiedModuleDataObserver observer2 = mObservers.get("scene");
                        if (observer2 != null) {
                            observer2.onListLoaded(command, listMap);
                        }
                    }
                } else {
                    Log.d(TAG, "setData, no observer, module : " + module);
                    Collection<UnifiedModuleDataObserver> observers = mObservers == null ? null : mObservers.values();
                    if (observers != null) {
					Log.d(TAG, "setData: obsrevers : " + Arrays.toString(observers.toArray()));
                    }
                }
            } else {
                // Accepts two shapes: a flat array of objects, or an array whose first element is
                // itself an array of objects, in which case only that inner array is read.
                // Example: [[{deviceid:a},{deviceid:a},{deviceid:b}]] gives itemLen 3 and the map
                // {a:[2 items], b:[1 item]}.
                HashMap<String, ArrayList<JSONWrapper>> data = new HashMap<String, ArrayList<JSONWrapper>>();
                Object firstDevice = deviceArray.opt(0);
                int itemLen = (firstDevice instanceof JSONArray) ? ((JSONArray) firstDevice).length() : deviceArrayLen;

                for (int i = 0; i < itemLen; i++) {
                    JSONObject deviceJSONObject = null;

                    try {
                        Object deviceObject = (firstDevice instanceof JSONArray) ? firstDevice : deviceArray.get(i);
                        if (deviceObject instanceof JSONObject) {
                            deviceJSONObject = (JSONObject) deviceObject;
                        } else if (deviceObject instanceof JSONArray) {
                            JSONArray deviceArray2 = deviceArray.getJSONArray(0);
                            if (deviceArray2 != null && deviceArray2.length() > 0) {
                                deviceJSONObject = (JSONObject) deviceArray2.get(i);
                            }
                        } else {
                            Log.w(TAG, "setData, wrong json data structure!, o : " + deviceObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (deviceJSONObject != null) {
                        JSONWrapper wrapper = new JSONWrapper(deviceJSONObject);
                        // Objects that share a deviceid are collected under one key in array
                        // order.
                        String key = wrapper.getString(KEY_DEVICEID);
                        ArrayList<JSONWrapper> listMap = data.get(key);

                        if (listMap == null) {
                            listMap = new ArrayList<JSONWrapper>();
                            data.put(key, listMap);
                        }

                        listMap.add(wrapper);
                    }
                }

                // For authentication controls, every registered observer receives the grouped
                // data, and then the auth listener receives it too.
                if (command.isAuthenticationControl()) {
                    for (String obModule : mObservers.keySet()) {
                        UnifiedModuleDataObserver observer = mObservers.get(obModule);

                        if (observer != null) {
                            observer.onDataLoaded(command, data);
                        }
                    }
                    if (mAuthenticationProtocolListener != null) {
                        mAuthenticationProtocolListener.onAuthDataLoaded(command, data);
                    }
                } else {
                    UnifiedModuleDataObserver observer = mObservers.get(module);
                    if (observer != null) {
                        observer.onDataLoaded(command, data);
                    } else {
                        Log.d(TAG, "setData, no observer, module : " + module);
                    }
                }
            }
        } else {
            // An empty array produces onListLoaded with a null list, not an empty one, and only
            // for list commands; other commands get no callback.
            Log.w(TAG, "setData, empty device");
            if (command.isGetDeviceList()) {
                UnifiedModuleDataObserver observer = mObservers.get(module);
                if (observer != null) {
                    observer.onListLoaded(command, null);
                } else {
                    Log.d(TAG, "setData, no observer, module : " + module);
                }
            }
        }
    }

    public void updateData(String module, ArrayList<UnifiedPropertyDevice> deviceList) {
		// deviceList must be non-null, because it is converted to an array for the log line.
		Log.d(TAG, "updateData: module : " + module + ", devices : " + Arrays.toString(deviceList.toArray()));

        UnifiedModuleDataObserver observer = mObservers.get(module);
        if (observer != null) {
            observer.onDataUpdated(deviceList);
        } else {
            Log.d(TAG, "setData, no observer, module : " + module);
        }
    }

    /**
     * Creates the shared synchronized list on first use and otherwise clears it before refilling.
     * Entries for which newInfo returns null are dropped. Any exception is only printed, so the
     * list may be left partly filled.
     */
    private void setAuthDeviceList(ArrayList<JSONWrapper> listMap) {
        Log.d(TAG, "[mkang] setAuthDeviceList");
        try {
            if (UnifiedMainModule.authModuleList == null) {
                UnifiedMainModule.authModuleList = Collections.synchronizedList(new ArrayList<AuthenticationModule>());
            } else {
                UnifiedMainModule.authModuleList.clear();
            }

            if (listMap != null) {
                int itemCnt = listMap.size();
                for (int i = 0; i < itemCnt; i++) {
                    AuthenticationModule info = AuthenticationModule.newInfo(listMap.get(i));
                    Log.d(TAG, "[mkang] setAuthDeviceList: [" + i + "] : " + info);
                    if (info != null) {
                        UnifiedMainModule.authModuleList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
