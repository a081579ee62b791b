/*
 * Keeps the lighting-scene state for a room-based screen. It receives list, data and update
 * callbacks from the unified protocol layer, stores scenes, lights, rooms and visibility lists,
 * and reports changes to one registered listener. Full list loads wait on isLoadingDone, which
 * needs both the scene list and the default-room answer before rooms are built and the selected
 * room's scenes are ordered. Live device updates patch matching scenes and then, through a private
 * handler thread, schedule a single delayed rebuild and notification. The sync methods compare
 * edited copies from the UI with stored entries and return only the ones whose visibility or sort
 * order changed.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.lighting.UnifiedRoomDataManager;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.SceneEditItem;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedModuleDataManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Room handling is inherited from UnifiedRoomDataManager; this subclass supplies the room entries
 * and the per-room scene ordering through its two overrides.
 */
public class LightingScenesDataManager extends UnifiedRoomDataManager implements UnifiedModuleDataManager.UnifiedModuleDataObserver {
    private static final String TAG = LightingScenesDataManager.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; the first completed device-list load sets it to
     * true, and later device-list loads then skip makeRoomList.
     */
    public static boolean IS_MAKE_ROOM_LIST = false;
    /**
     * Message code for the delayed rebuild; updateLightingSceneInfo removes any pending one before
     * posting a new one.
     */
    private static final int MESSAGE_NOTIFY_NEW_UPDATE_DATA = 1;

    private ArrayList<LightingInfo> mAllLightingInfoList;
    private List<ScenesInfo> mAllLightingSceneInfoList;
    /**
     * Scenes of the selected room, kept in display order by makeSelectedRoomsItemList; a
     * synchronized list whose iteration is also wrapped in synchronized blocks.
     */
    private List<ScenesInfo> mSelectedRoomLightingSceneInfoList;
    private List<LightingRoomInfo> mSceneRoomList;
    /**
     * Scenes with per-room visibility from the visibleinfolist load; syncAddRemoveData writes
     * visibility and sort order back into it.
     */
    private ArrayList<ScenesInfo> mVisibleInfoList;
    /**
     * Set once the default room name has been answered, whether loaded or failed; together with a
     * non-null scene list it makes isLoadingDone true, and clear resets it.
     */
    private boolean mDefaultReceived;

    private OnLightingScenesInfoUpdateListener mListener = null;
    private Handler mHandler = null;

    public LightingScenesDataManager() {
        // Each instance starts its own looper thread, so the delayed rebuild and its listener call
        // run on that thread, not on the caller's.
        HandlerThread thread = new HandlerThread("LightingScenesDataManager");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_NOTIFY_NEW_UPDATE_DATA) {
                    // Rebuilds the ordered selected-room list before notifying, so the listener
                    // reads the updated order; false marks this as a refresh of known scenes
                    // rather than a fresh load.
                    makeSelectedRoomsItemList();
                    notifyInfoUpdateListener(false);
                }

                super.handleMessage(msg);
            }
        };
    }

    public void initLightingScenesInfos() {
        // Only these two lists are dropped; mDefaultReceived is kept, so isLoadingDone stays false
        // until the scene list is loaded again.
        mAllLightingInfoList = null;
        mAllLightingSceneInfoList = null;
    }

    public boolean hasSelectedRoomItemList() {
        return mSelectedRoomLightingSceneInfoList != null && !mSelectedRoomLightingSceneInfoList.isEmpty();
    }

    public ArrayList<AuthenticationModule> getAuthenticationModuleList() {
        // Returns a new list holding the same module objects as the shared static list, so callers
        // may add or remove entries without touching it, while changes made to a module are seen
        // everywhere; empty when that list is null.
        ArrayList<AuthenticationModule> list = new ArrayList<AuthenticationModule>();
        if (UnifiedMainModule.authModuleList != null) {
            for (AuthenticationModule authModule : UnifiedMainModule.authModuleList) {
                list.add(authModule);
            }
        }
        return list;
    }

    public ScenesEditInfo makeScenesEditInfo(ScenesInfo original, ArrayList<SceneEditItem> editItemList) {
        // Each edit item becomes a fresh LightingInfo carrying its id, name and type plus the item
        // itself; a null item list yields an edit info with an empty light list.
        ScenesEditInfo info = new ScenesEditInfo(original);
        ArrayList<LightingInfo> list = new ArrayList<LightingInfo>();
        if (editItemList != null) {
            LightingInfo temp = null;
            for (SceneEditItem item : editItemList) {
                temp = new LightingInfo();
                temp.mDeviceId = item.DevID;
                temp.mLightingItemName = item.DevName;
                temp.mType = item.Type;
                temp.setSceneEdit(item);
                list.add(temp);
            }
        }
        info.setLightingListForSceneEdit(list);
        return info;
    }

    public ScenesInfo getSceneInfo(String deviceId) {
        ScenesInfo scenesInfo = null;
        // Linear search under the list lock; the first scene whose device id matches wins, and
        // TextUtils.equals lets a null id match a scene whose id is also null. Returns null before
        // the scene list exists or when nothing matches.
        if (mAllLightingSceneInfoList != null) {
            synchronized (mAllLightingSceneInfoList) {
                for (ScenesInfo temp : mAllLightingSceneInfoList) {
                    if (TextUtils.equals(temp.mDeviceId, deviceId)) {
                        scenesInfo = temp;
                        break;
                    }
                }
            }
        }
        return scenesInfo;
    }

    /**
     * True reports a freshly loaded list, false a refresh of already known scenes; nothing happens
     * while no listener is set.
     */
    private void notifyInfoUpdateListener(boolean newInfo) {
        if (mListener != null) {
            mListener.onLightingScenesInfoUpdate(newInfo);
        }
    }

    private void notifyInfoUpdateListener(ArrayList<SceneEditItem> arrayList) {
        if (mListener != null) {
            mListener.onLightingScenesEditInfoUpdate(arrayList);
        }
    }

    @Override
    public void onDataLoadFailed(UnifiedPropertyCommand command) {
        if (mListener != null) {
            // A failed default-room request still counts as answered, so loading can finish
            // without it; the flag is only set here while a listener is registered.
            if (command.hasControl("tcldefaultroomname")) {
                mDefaultReceived = true;
            }

            mListener.onDataLoadFailed(command);
        }
    }

    public boolean isLoadingDone() {
        final boolean loadingDone = mAllLightingSceneInfoList != null && mDefaultReceived;
        Log.d(TAG, "isLoadingDone: " + loadingDone + ", " + "mDefaultReceived : " + mDefaultReceived);
        return loadingDone;
    }

    @Override
    public void onListLoaded(UnifiedPropertyCommand command,
                             ArrayList<JSONWrapper> list) {
        // A null list is treated as empty, so each branch below then just empties its target list.
        int size = (list == null ? 0 : list.size());
        Log.d(TAG, "onListLoaded, list data size : " + size);

        // The control names are checked in this order and at most one branch runs per command; a
        // command with none of these controls is ignored.
        if (command.hasControl("devicelist")) {
            // The module decides which list a device list fills: light devices go to
            // mAllLightingInfoList, anything else is parsed as scenes.
            if ("light".equals(command.getModule())) {
                if (mAllLightingInfoList == null) {
                    mAllLightingInfoList = new ArrayList<LightingInfo>();
                } else {
                    mAllLightingInfoList.clear();
                }

                for (int i = 0; i < size; ++i) {
                    LightingInfo scenesInfo = LightingInfo.newInfo(list.get(i));
                    mAllLightingInfoList.add(scenesInfo);
                }
            } else {
                if (mAllLightingSceneInfoList == null) {
                    // Wrapped as a synchronized list because the readers below iterate it under
                    // its own lock.
                    mAllLightingSceneInfoList = Collections.synchronizedList(new ArrayList<ScenesInfo>());
                } else {
                    mAllLightingSceneInfoList.clear();
                }

                synchronized (mAllLightingSceneInfoList) {
                    for (int i = 0; i < size; ++i) {
                        final JSONWrapper wrapper = list.get(i);
                        ScenesInfo scenesInfo = ScenesInfo.newInfo(wrapper);
                        // Entries that ScenesInfo.newInfo cannot turn into a scene are skipped, so
                        // the list can be shorter than the input.
                        if (scenesInfo != null) {
                            mAllLightingSceneInfoList.add(scenesInfo);
                        }
                    }
                }
            }

            // Nothing is built or announced until both the scene list and the default-room answer
            // are present; whichever arrives last triggers this work, here or in onDataLoaded.
            if (isLoadingDone()) {
                if (!IS_MAKE_ROOM_LIST) {
                    IS_MAKE_ROOM_LIST = true;
                    makeRoomList();
                }

                makeSelectedRoomsItemList();
                updateRoomStatus(mAllLightingSceneInfoList);
                notifyInfoUpdateListener(true);
            }
        } else if (command.hasControl("roomlist")) {
            Log.d(TAG, "[[jdoe]] onListLoaded, CONTROL_NAME_ROOMLIST");
            // A room list also resets the scene list to an empty one, so after this isLoadingDone
            // depends only on whether the default room has been answered.
            if (mAllLightingSceneInfoList == null) {
                mAllLightingSceneInfoList = Collections.synchronizedList(new ArrayList<ScenesInfo>());
            } else {
                mAllLightingSceneInfoList.clear();
            }

            if (mSceneRoomList == null) {
                mSceneRoomList = Collections.synchronizedList(new ArrayList<LightingRoomInfo>());
            } else {
                mSceneRoomList.clear();
            }

            synchronized (mSceneRoomList) {
                for (int i = 0; i < size; ++i) {
                    final JSONWrapper wrapper = list.get(i);
                    LightingRoomInfo lightingRoomInfo = LightingRoomInfo.newInfo(wrapper);
                    Log.d(TAG, "[[jdoe]] onListLoaded:[" + i + "] info : " + lightingRoomInfo);
                    if (lightingRoomInfo != null) {
                        mSceneRoomList.add(lightingRoomInfo);
                    }
                }
            }

            if (isLoadingDone()) {
                makeRoomList();

                if (hasDefaultRoom()) {
                    // A selected room known only by name, with no id yet, is swapped for the
                    // matching entry from the new room list; if no room has that name the old one
                    // is kept.
                    if (mSelectedRoomInfo != null && mSelectedRoomInfo.getRoomId() == null) {
                        LightingRoomInfo selectedRoomInfo = findRoom(mSelectedRoomInfo.getRoomName());
                        if (selectedRoomInfo != null) {
                            mSelectedRoomInfo = selectedRoomInfo;
                        }
                    }

                    // With a default room the listener is asked to reload that room's devices
                    // instead of getting an update notice; without one it is told the data is new.
                    if (mListener != null) {
                        mListener.refreshRoomDeviceList();
                    }
                } else {
                    notifyInfoUpdateListener(true);
                }
            }
        } else if (command.hasControl("roomdevicelist")) {
            Log.d(TAG, "[jdoe] onListLoaded CONTROL_NAME_ROOMDEVICELIST");
            // The list object is reused and emptied rather than replaced, so anyone synchronizing
            // on it keeps the same lock object.
            if (mSelectedRoomLightingSceneInfoList == null) {
                mSelectedRoomLightingSceneInfoList = Collections.synchronizedList(new ArrayList<ScenesInfo>());
            } else {
                mSelectedRoomLightingSceneInfoList.clear();
            }

            for (int i = 0; i < size; ++i) {
                final JSONWrapper wrapper = list.get(i);
                ScenesInfo scenesInfo = ScenesInfo.newInfo(wrapper);
                if (scenesInfo != null) {
                    mSelectedRoomLightingSceneInfoList.add(scenesInfo);
                }
            }

            // The raw order from the server is replaced by the per-room sort order before the
            // listener is told.
            makeSelectedRoomsItemList();

            notifyInfoUpdateListener(true);
        } else if (command.hasControl("visibleinfolist")) {
            Log.d(TAG, "[jdoe] onListLoaded CONTROL_NAME_VISIBLELIST");
            // A plain ArrayList, not a synchronized wrapper; copyVisibleInfosForHideDisPlay still
            // locks on it while iterating.
            if (mVisibleInfoList == null) {
                mVisibleInfoList = new ArrayList<ScenesInfo>();
            } else {
                mVisibleInfoList.clear();
            }

            for (int i = 0; i < size; ++i) {
                final JSONWrapper wrapper = list.get(i);
                ScenesInfo scenesInfo = ScenesInfo.newInfo(wrapper);
                if (scenesInfo != null) {
                    mVisibleInfoList.add(scenesInfo);
                    Log.d(TAG, "[jdoe] onListLoaded mVisibleInfoList >> " + scenesInfo.getDeviceName() + scenesInfo.toString());
                }
            }

            notifyInfoUpdateListener(true);
        } else if (command.hasControl("visible")) {
            Log.d(TAG, "[jdoe] onListLoaded CONTROL_NAME_VISIBLE");

            if (mListener != null) {
                mListener.refreshRoomDeviceList();
                mListener.refreshRoomList();
            }
        }
    }

    @Override
    public void onDataLoaded(UnifiedPropertyCommand command, HashMap<String, ArrayList<JSONWrapper>> data) {
        // A null payload is only logged, so the default-room flag stays unchanged and loading can
        // still be waiting on it.
        if (data != null) {
            if(command.hasControl("tcldefaultroomname")) {
                mDefaultReceived = true;
                // If this answer completes loading, rooms are built first so the default room can
                // be looked up among them.
                if (isLoadingDone()) {
                    makeRoomList();
                    // True means a default room was selected, so the listener reloads that room's
                    // devices; otherwise it only gets a refresh notice.
                    final boolean hasSelectedRoom = setSelectedDefaultRoomInfo(data);
                    if (hasSelectedRoom) {
                        if (mListener != null) {
                            mListener.refreshRoomDeviceList();
                        }
                    } else {
                        notifyInfoUpdateListener(false);
                    }
                } else {
                    // Loading is not done yet, but the default room is still recorded so a later
                    // list load can use it.
                    setSelectedDefaultRoomInfo(data);
                }
            } else if (command.hasControl("requestscenelevels")) {
                setSceneLevels(data);
            } else if ("authentication".equals(command.getType())) {
                ArrayList<UnifiedPropertyDevice> devices = command.getDevice();
                if (devices != null) {
                    for (UnifiedPropertyDevice device : devices) {
                        if ("constatus".equals(device.getControl())) {
                            updateConstatusAuthModule(device);
                        } else if ("authdata1".equals(device.getControl())
                            || "disclist".equals(device.getControl())) {
                            updateAuthModule(device);
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "onDataLoaded. data is null.");
        }
    }

    /**
     * Reads scene levels from the first list in the map; with several keys, which list comes first
     * follows HashMap iteration order, which is not defined.
     */
    private void setSceneLevels(HashMap<String, ArrayList<JSONWrapper>> data) {
        if (data != null && data.size() > 0) {
            Collection<ArrayList<JSONWrapper>> values = data.values();
            ArrayList<JSONWrapper> list = null;
            if (values != null && !values.isEmpty()) {
                Iterator<ArrayList<JSONWrapper>> iterator = values.iterator();
                list = iterator.next();
            }

            JSONWrapper wrapper = null;
            if (list != null && !list.isEmpty()) {
                // Only the first wrapper is read; any further entries are ignored.
                wrapper = list.get(0);
            }

            if (wrapper != null) {
                String base64Encoded = wrapper.getString("value");
                Log.d(TAG, "setSceneLevels: base64Encoded : " + base64Encoded);
                if (!TextUtils.isEmpty(base64Encoded)) {
                    // Decodes with flag 0, which is Base64.DEFAULT, and builds the text with the
                    // platform default charset.
                    String base64Decoded = new String(Base64.decode(base64Encoded.getBytes(), 0));
                    Log.d(TAG, "setSceneLevels: base64Decoded : " + base64Decoded);
                    if (!TextUtils.isEmpty(base64Decoded)) {
                        try {
                            Gson gson = new Gson();
                            JsonElement parse = new JsonParser().parse(base64Decoded);
                            // The decoded text must be a JSON array; anything else throws in
                            // parsing or in this cast, lands in the catch and leaves the listener
                            // without an update.
                            JsonArray jsonArray = (JsonArray) parse;
                            ArrayList<SceneEditItem> arrayList = new ArrayList<SceneEditItem>();
                            for (JsonElement element : jsonArray) {
                                // Each element is mapped field by field onto a SceneEditItem by
                                // Gson.
                                arrayList.add(gson.fromJson(element, SceneEditItem.class));
                            }

                            notifyInfoUpdateListener(arrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d(TAG, "setSceneLevels: decoded is null.");
                    }
                }
            } else {
                // Reached when no first wrapper was found, that is the first list is missing,
                // empty or starts with null.
                Log.e(TAG, "setSceneLevels, wrong data received. data : "
                        + (list != null ? Arrays.toString(list.toArray()) : null));
            }
        }
    }


    /**
     * Matches a scene by name or unified id and returns true on a match even when nothing changed.
     */
    private boolean updateLightingSceneInfo(ScenesInfo lightingInfo, UnifiedPropertyDevice device) {
        boolean found = false;
        final String name = device.getDeviceName();
        final String unifiedId = device.getUnifiedId();

        // A null name or unified id from the device never matches; the name is compared with the
        // scene name field, the id with the scene's unified id.
        if ( (name != null && name.equals(lightingInfo.mScenesName))
                || (unifiedId != null && unifiedId.equals(lightingInfo.getUnifiedId())) ) {
            Log.d(TAG, "REST_API, FOUND updateLightingSceneInfo, device : " + device + ", lightingInfo : " + lightingInfo);
            found = true;
            // updateInfo reports whether anything changed; only a change leads to feedback and a
            // rebuild.
            if (lightingInfo.updateInfo(device)) {
                // The matching selected-room entry gets the same update and is reported at once
                // through feedback; only the first entry with this unified id is touched. When
                // called from onDataUpdated the scene passed in belongs to this same list, so this
                // loop may find that very entry.
                for (ScenesInfo scenesInfo : mSelectedRoomLightingSceneInfoList) {
                    if (unifiedId != null && unifiedId.equals(scenesInfo.getUnifiedId())) {
                        scenesInfo.updateInfo(device);
                        if (mListener != null) {
                            mListener.onLightingScenesFeedback(scenesInfo);
                        }

                        break;
                    }
                }

                // Removing pending messages first collapses a burst of updates into one rebuild
                // 100 ms after the last change; for example ten changes 20 ms apart, at 0 to 180
                // ms, lead to a single rebuild at about 280 ms.
                mHandler.removeMessages(MESSAGE_NOTIFY_NEW_UPDATE_DATA);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_NOTIFY_NEW_UPDATE_DATA), 100);
            }
        }
        return found;
    }

    @Override
    public void onDataUpdated(ArrayList<UnifiedPropertyDevice> updatedDataList) {
        // Each scene takes every matching device of the batch.
        if (mSelectedRoomLightingSceneInfoList != null && updatedDataList != null) {
            // The nested loops hold the list lock throughout, so makeSelectedRoomsItemList, which
            // refills the list under the same lock, cannot swap the entries mid-pass; the cost
            // grows with scenes times devices.
            synchronized (mSelectedRoomLightingSceneInfoList) {
                for (ScenesInfo scenesInfo : mSelectedRoomLightingSceneInfoList) {
                    for (UnifiedPropertyDevice device : updatedDataList) {
                        updateLightingSceneInfo(scenesInfo, device);
                    }
                }
            }
        }
    }

    /**
     * Returns copies, so callers can edit them without touching the stored entries; empty, not
     * null, before the list exists.
     */
    public ArrayList<ScenesInfo> copySelectedRoomVisibleLightingSceneInfos() {
        ArrayList<ScenesInfo> list = new ArrayList<ScenesInfo>();

        if (mSelectedRoomLightingSceneInfoList != null) {
            synchronized (mSelectedRoomLightingSceneInfoList) {
                for (ScenesInfo scenesInfo : mSelectedRoomLightingSceneInfoList) {
                    list.add(scenesInfo.copyNewInfo());
                }
            }
        }

        return list;
    }

    public ArrayList<ScenesInfo> copyAllLightingSceneInfosForHideDisPlay(final LightingRoomInfo thisRoom) {
        ArrayList<ScenesInfo> list = new ArrayList<ScenesInfo>();
        // Locks on the full scene list, which must already exist; it is null before the first
        // scene load and after clear.
        synchronized (mAllLightingSceneInfoList) {
            for (ScenesInfo scenesInfo : mAllLightingSceneInfoList) {
                ScenesInfo tempVisible = scenesInfo.copyNewInfo();
                // The copy gets its visibility for thisRoom set from the original explicitly.
                tempVisible.setVisible(thisRoom.getRoomId(),scenesInfo.isVisible(thisRoom.getRoomId()));
                list.add(tempVisible);
            }
        }

        return list;
    }

    public ArrayList<ScenesInfo> copyVisibleInfosForHideDisPlay(final LightingRoomInfo thisRoom) {
        ArrayList<ScenesInfo> list = new ArrayList<ScenesInfo>();
        if (mVisibleInfoList != null) {
            synchronized (mVisibleInfoList) {
                for (ScenesInfo scenesInfo : mVisibleInfoList) {
                    ScenesInfo tempVisible = scenesInfo.copyNewInfo();
                    // Same per-room visibility copy as above, but over the visible-info list, and
                    // an empty list is returned before that list is loaded.
                    tempVisible.setVisible(thisRoom.getRoomId(),scenesInfo.isVisible(thisRoom.getRoomId()));
                    list.add(tempVisible);
                }
            }
        }

        return list;
    }

    public void setListener(OnLightingScenesInfoUpdateListener listener) {
        // A single listener; setting a new one replaces the old, and clear sets it back to null.
        mListener = listener;
    }

    /**
     * interface for listening update of lighting scene info list.
     */
    public interface OnLightingScenesInfoUpdateListener {
        /**
         * Called at once for a selected-room scene whose state changed in a live update, before
         * the delayed rebuild.
         */
        void onLightingScenesFeedback(ScenesInfo info);

        /**
         * True after a list load, false after the delayed rebuild or after a default-room answer
         * that selected no room.
         */
        void onLightingScenesInfoUpdate(boolean newInfo);

        void onDataLoadFailed(UnifiedPropertyCommand command);

        /**
         * Requested after a room list or default room arrives with a room to show, and after a
         * visibility change.
         */
        void refreshRoomDeviceList();
        void refreshRoomList();

        /**
         * Called from inside the selected-room list lock each time that list is rebuilt or
         * emptied.
         */
        void notifySelectedRoomLightingSceneChanged();

        /**
         * Receives the scene levels decoded in setSceneLevels.
         */
        void onLightingScenesEditInfoUpdate(ArrayList<SceneEditItem> arrayList);

        /**
         * Interface callback for AuthenticationModule.setConStatus.
         */
        void onConstatusUpdate();
    }

    @Override
    protected void makeSelectedRoomsItemList() {
        // With no selected room the list is only emptied and the listener told; otherwise it is
        // rebuilt in the room's order.
        if (hasSelectedRoom()) {
            if (mSelectedRoomLightingSceneInfoList == null) {
                mSelectedRoomLightingSceneInfoList = Collections.synchronizedList(new ArrayList<ScenesInfo>());
            }

            ArrayList<ScenesInfo> list = new ArrayList<ScenesInfo>();
            final String selectedRoomId = getSelectedRoomId();
            Log.d(TAG, "makeSelectedRoomsItemList BEGIN : selectedRoomId : " + selectedRoomId);
            ArrayList<ScenesInfo> sortedList = new ArrayList<ScenesInfo>();
            if (mSelectedRoomLightingSceneInfoList != null) {
                synchronized (mSelectedRoomLightingSceneInfoList) {
                    // Scenes without an order for this room, marked -1, are copied into list in
                    // their current sequence; the ones with an order are collected for sorting, so
                    // unsorted entries end up as copies and sorted ones as the original objects.
                    for (ScenesInfo scenesInfo : mSelectedRoomLightingSceneInfoList) {
                        getRoomNameByRoomId(scenesInfo.getRoomId(selectedRoomId));
                        if (-1 == scenesInfo.getSortOrder(selectedRoomId)) {
                            list.add(scenesInfo.copyNewInfo());
                        } else {
                            sortedList.add(scenesInfo);
                        }
                    }
                }
            }

            // Sorts ascending by the selected room's order; Collections.sort is stable, so equal
            // orders keep their earlier sequence.
            Collections.sort(sortedList, mComparator);

            // Each sorted scene is inserted at its own order when that index is inside the list,
            // else appended. With unsorted A and B and sorted C at 0 and D at 3, list is A, B; C
            // goes to index 0 giving C, A, B; 3 is not below size 3, so D is appended, giving C,
            // A, B, D.
            for (ScenesInfo scenesInfo : sortedList) {
                if (scenesInfo.getSortOrder(selectedRoomId) < list.size()) {
                    list.add(scenesInfo.getSortOrder(selectedRoomId), scenesInfo);
                } else {
                    list.add(scenesInfo);
                }
            }

            final int listSize = list.size();
            // Renumbers every entry to its final position, 0 to size minus one, so orders are
            // dense afterwards; in the example D keeps 3 and A and B get 1 and 2. A mismatch with
            // a stored order is only logged.
            for(int i = 0; i < listSize; ++i) {
                ScenesInfo scenesInfo = list.get(i);
                if (-1 != scenesInfo.getSortOrder(selectedRoomId)) {
                    if (i != scenesInfo.getSortOrder(selectedRoomId)) {
                        Log.d(TAG, "makeSelectedRoomsItemList: wrong index sorting!! ["+ i +"] : " + scenesInfo);
                    }
                }
                scenesInfo.setSortOrder(selectedRoomId, i);
            }

            // The stored list object is refilled in place under its lock, and the listener is
            // called while the lock is still held.
            synchronized (mSelectedRoomLightingSceneInfoList) {
                mSelectedRoomLightingSceneInfoList.clear();
                mSelectedRoomLightingSceneInfoList.addAll(list);
                if (mListener != null) {
                    mListener.notifySelectedRoomLightingSceneChanged();
                }
            }

            // Only empties the local list; the stored list already holds its own references from
            // addAll.
            list.clear();
            Log.d(TAG, "makeSelectedRoomsItemList END : selectedRoomId : " + selectedRoomId);
        } else if (mSelectedRoomLightingSceneInfoList != null) {
            synchronized (mSelectedRoomLightingSceneInfoList) {
                mSelectedRoomLightingSceneInfoList.clear();

                if (mListener != null) {
                    mListener.notifySelectedRoomLightingSceneChanged();
                }
            }
        }

        Log.d(TAG, "makeSelectedRoomsItemList, end list size : "
            + (mSelectedRoomLightingSceneInfoList != null ? mSelectedRoomLightingSceneInfoList.size() : 0));
    }

    /**
     * Copies only the feedback status to each full-list entry with the same unified id; the stored
     * entry's id is dereferenced, so it must not be null.
     */
    public void updateSceneInfo(ScenesInfo scenesInfo) {
        if (mAllLightingSceneInfoList != null) {
            for (ScenesInfo origin : mAllLightingSceneInfoList) {
                if (origin.mUnifiedId.equals(scenesInfo.mUnifiedId)) {
                    origin.mFeedbackStatus = scenesInfo.mFeedbackStatus;
                }
            }
        }
    }

    /**
     * For each changed scene, every entry of the full list that isSame matches takes its visible
     * sort order; entries with no match stay as they are.
     */
    public void updateChangedVisibleSortOrder(ArrayList<ScenesInfo> changedList) {
        if (changedList != null) {
            for (ScenesInfo scenesInfo : changedList) {
                if (mAllLightingSceneInfoList != null) {
                    for (ScenesInfo origin : mAllLightingSceneInfoList) {
                        if (scenesInfo.isSame(origin)) {
                            origin.updateVisibleSortOrder(scenesInfo.getVisibleSortOrder());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void makeRoomListFromItems() {
        // Feeds the rooms from the last room list into the inherited room collection through
        // addRoom; with no room list yet nothing is added.
        if (mSceneRoomList != null) {
        	for (LightingRoomInfo roomInfo : mSceneRoomList) {
        		addRoom(roomInfo);
        	}
        }
    }

    public ArrayList<ScenesInfo> getSelectedRoomLightingSceneInfos() {
        // Returns a shallow snapshot, so the caller may change the list but shares the scene
        // objects; null before any selected-room list exists.
        return mSelectedRoomLightingSceneInfoList == null ? null : new ArrayList<ScenesInfo>(mSelectedRoomLightingSceneInfoList);
    }

    @Override
    public void clear() {
        // Resets the inherited room state first, then the default-room flag and both scene lists,
        // and detaches the listener; the light, room and visible-info lists are left as they are.
        super.clear();
        mDefaultReceived = false;
        if (mAllLightingSceneInfoList != null) {
            synchronized (mAllLightingSceneInfoList) {
                mAllLightingSceneInfoList.clear();
            }
            // Nulling the field, not just emptying it, makes isLoadingDone false until the next
            // scene load.
            mAllLightingSceneInfoList = null;
        }

        if (mSelectedRoomLightingSceneInfoList != null) {
            synchronized (mSelectedRoomLightingSceneInfoList) {
                mSelectedRoomLightingSceneInfoList.clear();
            }
            mSelectedRoomLightingSceneInfoList = null;
        }

        mListener = null;
    }

    /**
     * Returns null when either list is missing, otherwise the entries whose visibility differs or
     * whose visible sort order is unset; the result may be empty.
     */
    public ArrayList<ScenesInfo> syncAddRemoveData(ArrayList<ScenesInfo> setVisibleDatas) {
        ArrayList<ScenesInfo> addedDatas = null;
        List<ScenesInfo> tempListData = mVisibleInfoList;

        if (tempListData == null || setVisibleDatas == null) {
            Log.d(TAG, "syncAddRemoveData: nothing changed");
            return addedDatas;
        }

        // roomIndex is the position in setVisibleDatas and advances for every entry, matched or
        // not, so it serves as the default order.
        int roomIndex = 0;
        String roomId = getSelectedRoomId();
        addedDatas = new ArrayList<ScenesInfo>();
        for (ScenesInfo info : setVisibleDatas) {
            for (ScenesInfo scenesInfo : tempListData) {
                if (scenesInfo.isSame(info)) {
                    // With setVisibleDatas X then Y, where only Y has no visible sort order set
                    // and both keep their visibility, only Y is returned and is given index 1 as
                    // its sort order.
                    if (!info.isSetVisibleSortorder(roomId) || info.isVisible(roomId) != scenesInfo.isVisible(roomId)) {
                        addedDatas.add(info);
                        if (!info.isSetVisibleSortorder(roomId)) {
                            info.setSortOrder(info.getRoomId(roomId), roomIndex);
                        }
                        // The stored visible-info entry takes the new visibility and sort order
                        // for this room.
                        scenesInfo.setVisible(roomId, info.isVisible(roomId));
                        scenesInfo.setSortOrder(roomId, info.getSortOrder(roomId));
                    }

                    // Only the first stored entry that isSame matches is considered.
                    break;
                }
            }
            roomIndex++;
        }

        if (addedDatas.isEmpty()) {
            Log.d(TAG, "syncAddRemoveData: nothing changed");
        }

        return addedDatas;
    }

    /**
     * Returns the entries whose order for the selected room differs from the stored one, after
     * writing each new order into the stored entry; null when either list is missing.
     */
    public ArrayList<ScenesInfo> syncReorderedData(ArrayList<ScenesInfo> originalList) {
        ArrayList<ScenesInfo> changedDatas = null;
        String roomId = getSelectedRoomId();
        List<ScenesInfo> tempListData = mSelectedRoomLightingSceneInfoList;

        if (tempListData != null && originalList != null) {
            changedDatas = new ArrayList<ScenesInfo>();
            for (ScenesInfo changedData : originalList) {
                for (ScenesInfo originalData : tempListData) {
                    if (originalData.isSame(changedData)) {
                        if (changedData.getSortOrder(roomId) != originalData.getSortOrder(roomId)) {
                            changedDatas.add(changedData);
                            originalData.setSortOrder(roomId, changedData.getSortOrder(roomId));
                        }
                        break;
                    }
                }
            }

            // Rebuilding applies the new orders and renumbers them densely, so with duplicate
            // orders, say two scenes both at 0, one of them ends up at 1.
            makeSelectedRoomsItemList();
        }

        if (changedDatas == null || changedDatas.isEmpty()) {
            Log.d(TAG, "syncReorderedData: nothing changed");
        }

        return changedDatas;
    }

    /**
     * Reads the selected room id on every comparison, so it orders by whichever room is selected
     * when the sort runs.
     */
    private Comparator<ScenesInfo> mComparator = new Comparator<ScenesInfo>() {
        @Override
        public int compare(ScenesInfo o1, ScenesInfo o2) {
            String roomId = getSelectedRoomId();
            return o1.getSortOrder(roomId) == o2.getSortOrder(roomId) ?
                        0 : o1.getSortOrder(roomId) < o2.getSortOrder(roomId) ? -1 : 1;
        }
    };

    /**
     * Update ConStatus value to AuthenticationModule.
     * @param p property carrying the connection status for an authentication module.
     */
    private void updateConstatusAuthModule(UnifiedPropertyDevice p) {
        // Finds the first module whose getCCSId equals the property's subdevice id, stores the
        // connection status and tells the listener; no listener call happens when nothing matches.
        if (UnifiedMainModule.authModuleList != null) {
            for (AuthenticationModule module : UnifiedMainModule.authModuleList) {
                Log.d(TAG, "[jdoe] updateConstatusAuthModule " + module.getCCSId());
                if (module.getCCSId().equals(p.getSubdeviceId())) {
                    Log.d(TAG, "[jdoe] updateConstatusAuthModule find >> " + p.getSubdeviceId() + " : " + p.getIntValue());
                    module.setConStatus(p.getIntValue());
                    if (mListener != null) mListener.onConstatusUpdate();
                    break;
                }
            }
        }
    }

    /**
     * Update data to AuthenticationModule.
     * @param p property include storing DiscList data for authentication module.
     */
    private void updateAuthModule(UnifiedPropertyDevice p) {
        // Same lookup by subdevice id; the property's control picks whether auth data or the disc
        // list is stored, and only the first matching module is changed.
        if (UnifiedMainModule.authModuleList != null) {
            for (AuthenticationModule module : UnifiedMainModule.authModuleList) {
                if (module.getCCSId().equals(p.getSubdeviceId())) {
                    if ("authdata1".equals(p.getControl())) {
                        module.setAuthData1(p.getStringValue());
                        Log.d(TAG, "[jdoe] updateAuthModule setData UNIFIED_PARAM_NAME_AUTHDATA1 >> " + module.getAuthData1());
                    } else if ("disclist".equals(p.getControl())) {
                        module.setDiscList(p.getDiscList());
                        Log.d(TAG, "[jdoe] updateAuthModule setData UNIFIED_PARAM_NAME_DISCLIST >> " + module.getDiscList());
                    }
                    break;
                }
            }
        }
    }
}
