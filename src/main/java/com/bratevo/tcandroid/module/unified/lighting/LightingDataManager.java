/*
 * Keeps the lighting model for a room-based lighting screen: full device list, room list, the
 * selected room's ordered lights, a visible-info list and an optional scene being edited. List and
 * data callbacks from UnifiedModuleDataManager fill these lists. Once both the device list and the
 * default-room answer have arrived, the room list is built and the selected room's lights are
 * rebuilt. Live device updates change matching lights and schedule a debounced UI notification on
 * a private HandlerThread. The listener gets notifications from whichever thread delivers the
 * callback or from that handler thread. Echoes of the user's own dimmer or on/off commands are
 * filtered out through a pending-request list and a target map.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.TargetLightingInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.SceneEditItem;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedModuleDataManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds on UnifiedRoomDataManager's room selection (getSelectedRoomId, hasSelectedRoom,
 * makeRoomList and others) and registers as a data observer, turning protocol list, data and
 * update callbacks into the lists the lighting UI reads.
 */
public class LightingDataManager extends UnifiedRoomDataManager implements UnifiedModuleDataManager.UnifiedModuleDataObserver {

    private static final String TAG = LightingDataManager.class.getSimpleName();
    /**
     * Sole message code for the handler. Only one such message is pending at a time because each
     * new one first removes the previous one.
     */
    private static final int MESSAGE_NOTIFY_NEW_UPDATE_DATA = 1;

    /**
     * Shared by the devicelist branch of onListLoaded and the default-room-name branch of
     * onDataLoaded, so only one of them at a time checks isLoadingDone and builds rooms, whichever
     * arrives second.
     */
    private Object defaultRoomSettingLock = new Object();
    /**
     * Dimmer levels the app itself requested, as (unifiedId, level) pairs. A matching level echo
     * in onDataUpdated consumes one pair. Duplicate requests stay as separate pairs, and each
     * needs its own echo.
     */
    private ArrayList<Pair<String, Integer>> mRequestedSetDimmer;
    private ScenesEditInfo mScenesEditInfo;
    /**
     * Becomes true when the default-room-name request succeeds or fails, so a failed request does
     * not block isLoadingDone forever. Reset only by clear.
     */
    private boolean mDefaultReceived;
    private List<LightingInfo> mAllLightingInfoList;
    /**
     * Selected room's lights in display order. In scene edit mode it holds the scene's list
     * instead, and makeSelectedRoomsItemList leaves it alone.
     */
    private List<LightingInfo> mSelectedRoomLightingInfoList;
    private List<LightingRoomInfo> mLightingRoomList;
    /**
     * Filled only by the visibleinfolist response. It is the list that syncAddRemoveData matches
     * against and that the hide-display copies are made from.
     */
    private ArrayList<LightingInfo> mVisibleInfoList;
    private OnLightingInfoUpdateListener mListener = null;
    /**
     * Static, so it is shared by every instance. It is set once by the first devicelist load that
     * finds loading done, and no code in this class sets it back to false, so later device list
     * loads skip makeRoomList.
     */
    public static boolean IS_MAKE_ROOM_LIST;

    /**
     * Orders lights by ascending sort order for the selected room. The room id is read again on
     * every comparison, so a sort in progress follows any change of selection.
     */
    private Comparator<LightingInfo> mComparator = new Comparator<LightingInfo>() {
        @Override
        public int compare(LightingInfo lhs, LightingInfo rhs) {
            String selectedRoomId = getSelectedRoomId();
            return (lhs.getSortOrder(selectedRoomId) == rhs.getSortOrder(selectedRoomId))
                    ? 0 : ((lhs.getSortOrder(selectedRoomId) < rhs.getSortOrder(selectedRoomId)) ? -1 : 1);
        }
    };
    private Handler mHandler = null;
    /**
     * Pending user commands keyed by unified id, so a later command for the same light replaces
     * the earlier one. Entries leave through a matching echo in isIgnoreUpdateTarget or through
     * checkExpireInfo.
     */
    private HashMap<String, TargetLightingInfo> targetLightingMap = new HashMap<>();


    /**
     * Callbacks are invoked on the thread that triggered them: the data manager's callback thread,
     * or the handler thread for debounced updates.
     */
    public interface OnLightingInfoUpdateListener {
        void onLightingInfoUpdate(boolean isCheckLoadingData);
        void onDataLoadFailed(UnifiedPropertyCommand command);
        void refreshRoomList();
        void refreshRoomDeviceList();
        void notifySelectedRoomLightingChanged();
        void onConstatusUpdate();
    }

    /**
     * The HandlerThread is started here and never quit in this class, so each instance keeps its
     * own looper thread alive.
     */
    public LightingDataManager(){
        super();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_NOTIFY_NEW_UPDATE_DATA) {
                    // 영향을 받은 lightingInfo를 복사하여 만드는 작업.
                    makeSelectedRoomsItemList();

                    // 시간 내로 들어온 요청은 무시함.
                    TargetLightingInfo targetLightingInfo = null;
                    if (msg.obj instanceof TargetLightingInfo) {
                        targetLightingInfo = (TargetLightingInfo) msg.obj;
                    }
                    // A message without a target, from a control other than onoff or level, always
                    // notifies.
                    if(targetLightingInfo == null || !isIgnoreUpdateTarget(targetLightingInfo)) {
                        // 실제로 변경된 것임.
                        notifyInfoUpdateListener(false);
                    }
                }
                super.handleMessage(msg);
            }
        };



    }

    public boolean hasSelectedRoomItemList() {
        return mSelectedRoomLightingInfoList != null && !mSelectedRoomLightingInfoList.isEmpty();
    }

    /**
     * Setting the list to null makes isLoadingDone false until the next devicelist response
     * arrives.
     */
    public void initLightingInfos() {
        mAllLightingInfoList = null;
    }

    public List<LightingInfo> getmAllLightingInfoList() {
        return mAllLightingInfoList;
    }

    /**
     * Matches each incoming entry against mVisibleInfoList by isSame. An entry counts as changed
     * when it has no visible sort order for the selected room or its visibility differs. The
     * entry's position in the incoming list becomes its sort order if it had none. Example:
     * incoming [X, Y], Y unset → Y gets order 1. Returns null if either list is null, and an empty
     * list if nothing changed.
     */
    public ArrayList<LightingInfo> syncAddRemoveData(ArrayList<LightingInfo> addremoveDataList){
        List<LightingInfo> mAllLightingInfoList = this.mVisibleInfoList;
        ArrayList<LightingInfo> changedList = null;

        if(mAllLightingInfoList != null && addremoveDataList != null){
            int index = 0;
            changedList = new ArrayList<LightingInfo>();
            String selectedRoomId = getSelectedRoomId();
            for (LightingInfo nearInfo : addremoveDataList) {
                // Only the first original that isSame matches is updated; the break stops the
                // search there.
                for (LightingInfo originalInfo : mAllLightingInfoList) {
                    if (originalInfo.isSame(nearInfo)) {
                        if(!nearInfo.isSetVisibleSortorder(selectedRoomId)
                                || (nearInfo.isVisible(selectedRoomId) != originalInfo.isVisible(selectedRoomId) )) {
                            changedList.add(nearInfo);
                            if(!nearInfo.isSetVisibleSortorder(selectedRoomId)) {
                                nearInfo.setSortOrder(nearInfo.getRoomId(selectedRoomId), index);
                            }

                            originalInfo.setVisible(selectedRoomId, nearInfo.isVisible(selectedRoomId));
                            originalInfo.setSortOrder(selectedRoomId, nearInfo.getSortOrder(selectedRoomId));
                        }
                        break;
                    }
                }
                index++;
            }
        }

        if (changedList == null || changedList.isEmpty()) {
            Log.d(TAG, "syncAddRemoveData: nothing changed");
        }
        return changedList;

    }

    /**
     * Copies changed sort orders from the reordered list onto the matching selected-room lights,
     * then rebuilds the list so the order indexes are renumbered from 0 again. Returns the
     * incoming entries whose order differed, or null when either list is null.
     */
    public ArrayList<LightingInfo> syncReorderedData(ArrayList<LightingInfo> nearInfoList) {
        String selectedRoomId = getSelectedRoomId();
        List<LightingInfo> mSelectedRoomLightingInfoList = this.mSelectedRoomLightingInfoList;
        ArrayList<LightingInfo> changedList = null;

        if (mSelectedRoomLightingInfoList != null && nearInfoList != null) {
            changedList = new ArrayList<>();

            for (LightingInfo nearInfo : nearInfoList) {
                for (LightingInfo originalInfo : mSelectedRoomLightingInfoList) {
                    if (originalInfo.isSame(nearInfo)) {
                        if(nearInfo.getSortOrder(selectedRoomId) != originalInfo.getSortOrder(selectedRoomId) ) {
                            changedList.add(nearInfo);
                            originalInfo.setSortOrder(selectedRoomId, nearInfo.getSortOrder(selectedRoomId));
                        }
                        break;
                    }
                }
            }
            makeSelectedRoomsItemList();
        }

        if (changedList == null || changedList.isEmpty()) {
            Log.d(TAG, "syncReorderedData: nothing changed");
        }

        return changedList;
    }

    /**
     * Returns a new list holding the same module objects as UnifiedMainModule.authModuleList, so
     * callers can change the list but not the static one. The result is empty when that list is
     * null.
     */
    public ArrayList<AuthenticationModule> getAuthenticationModuleList() {
        ArrayList<AuthenticationModule> authenticationModuleList = new ArrayList<AuthenticationModule>();

        if (UnifiedMainModule.authModuleList != null) {
            for (AuthenticationModule authentication : UnifiedMainModule.authModuleList) {
                authenticationModuleList.add(authentication);
            }
        }
        return authenticationModuleList;
    }

    /**
     * Collects a changed scene item for each light in a snapshot of the selected list whose
     * scene-edit data changed, keeping list order.
     */
    public ArrayList<SceneEditItem> getSceneEditChangedList() {
        ArrayList<SceneEditItem> sceneEditList = new ArrayList<SceneEditItem>();
        for (LightingInfo lightingInfo : getSceneEditLightingList()) {
            if (lightingInfo.hasSceneEditDataChanged()) {
                sceneEditList.add(lightingInfo.getChangedSceneEditItem());
            }
        }

        return sceneEditList;
    }

    public ArrayList<LightingInfo> getSceneEditLightingList() {
        return (mSelectedRoomLightingInfoList == null)?null:new ArrayList<LightingInfo>(mSelectedRoomLightingInfoList);
    }

    /**
     * From here on, isSceneEditMode is true and the selected list is the scene's own list object,
     * so room rebuilds no longer replace it. clear is the only method here that leaves this mode.
     */
    public void setScenesEditInfo(ScenesEditInfo scenesEditInfo) {
        mScenesEditInfo = scenesEditInfo;
        mSelectedRoomLightingInfoList = mScenesEditInfo.getLightingList();
    }

    public String getEditSceneName() {
        return (mScenesEditInfo == null)?"":mScenesEditInfo.getSceneName();
    }

    public boolean hasLightingList() {
        return (mScenesEditInfo == null)?false:mScenesEditInfo.hasLightingList();
    }

    public ScenesEditInfo getScenesEditInfo() {
        return mScenesEditInfo;
    }

    /**
     * Linear search that compares the argument against mDeviceId, not the unified id, while
     * holding the list's lock. Returns null before the first device list or when nothing matches.
     */
    public LightingInfo getLightingInfo(String unifiedId) {
        LightingInfo returnValue = null;
        if(mAllLightingInfoList != null) {
            synchronized (mAllLightingInfoList) {
                for(LightingInfo lightingInfo : mAllLightingInfoList) {
                    if( lightingInfo.mDeviceId.equals(unifiedId) ) {
                        returnValue = lightingInfo;
                        break;
                    }
                }
            }
        }


        return returnValue;
    }

    /**
     * Same search as getLightingInfo, but over the selected room's list.
     */
    public LightingInfo getSelectedRoomLightingInfo(String unifiedId) {
        LightingInfo returnValue = null;
        if(mSelectedRoomLightingInfoList != null) {
            synchronized (mSelectedRoomLightingInfoList) {
                for(LightingInfo lightingInfo : mSelectedRoomLightingInfoList) {
                    if( lightingInfo.mDeviceId.equals(unifiedId) ) {
                        returnValue = lightingInfo;
                        break;
                    }
                }
            }
        }

        return returnValue;
    }

    public boolean isSceneEditMode() {
        return mScenesEditInfo != null;
    }

    /**
     * Call before sending a dimmer command, so that the device's level echo is consumed in
     * onDataUpdated instead of being applied.
     */
    public void addRequestLightingSetDimmer(String unifiedId, int level) {
        if(mRequestedSetDimmer ==  null) {
            mRequestedSetDimmer = new ArrayList<Pair<String, Integer>>();
        }

        mRequestedSetDimmer.add( new Pair(unifiedId, new Integer(level)) );
    }

    private void notifyInfoUpdateListener(boolean isCheckLoadingData) {
        if (null != mListener){
            mListener.onLightingInfoUpdate(isCheckLoadingData);
        }
    }

    /**
     * The default-room flag is set only while a listener is registered, so a failure with no
     * listener leaves loading incomplete.
     */
    @Override
    public void onDataLoadFailed(UnifiedPropertyCommand command) {
        if(mListener != null) {
            if (command.hasControl("tcldefaultroomname")) {
                mDefaultReceived = true;
            }

            mListener.onDataLoadFailed(command);
        }
    }


    /**
     * True only after a devicelist response (even an empty one) and an answer, success or failure,
     * to the default-room-name request.
     */
    public boolean isLoadingDone() {
        return ( mAllLightingInfoList != null && mDefaultReceived);
    }

    /**
     * Hands each loaded room to the base class's addRoom. Nothing is added before a roomlist
     * response.
     */
    @Override
    protected void makeRoomListFromItems() {
        if (mLightingRoomList != null) {
            for(LightingRoomInfo roomData:mLightingRoomList) {
                addRoom(roomData);
            }
        }
    }

    /**
     * Rebuilds the selected room's list. Lights with sort order -1 go first as copies. Each sorted
     * light is then inserted at its own order if that index exists, or appended otherwise. Finally
     * every light is renumbered to its index. Example: A(-1), B(0), C(5) → [A'] → B inserted at 0
     * → [B, A'] → C appended → [B, A', C] → orders 0, 1, 2. C logs an index mismatch.
     */
    @Override
    protected void makeSelectedRoomsItemList() {

        if (isSceneEditMode()) return; // do not change list in scene edit mode

        // Without a selected room the list is emptied but kept, and the listener is still told it
        // changed.
        if (hasSelectedRoom()) {
            if (mSelectedRoomLightingInfoList == null) {
                // Created once and kept, because other methods synchronize on this list object;
                // replacing it would leave them locking a stale instance.
                mSelectedRoomLightingInfoList = Collections.synchronizedList(new ArrayList<LightingInfo>()); // 생성시 한번만 생성해야 한다.
            }

            ArrayList<LightingInfo> addedItemList = new ArrayList<>();
            ArrayList<LightingInfo> sortedItemList = new ArrayList<>();
            String selectedRoomId = getSelectedRoomId();

            Log.d(TAG, "makeSelectedRoomsItemList BEGIN : selectedRoomId : " + selectedRoomId);

            if (mSelectedRoomLightingInfoList != null) {
                synchronized (mSelectedRoomLightingInfoList) {
                    for(LightingInfo itemInfo : mSelectedRoomLightingInfoList) {
                        if(itemInfo.mUnifiedId != null) {
                            getRoomNameByRoomId(itemInfo.getRoomId(selectedRoomId));

                            if(-1 == itemInfo.getSortOrder(selectedRoomId)) {
                                // Unordered lights are kept as copies, so after the rebuild the
                                // list holds new objects for them instead of the originals.
                                addedItemList.add(itemInfo.copyNewInfo());
                            } else {
                                sortedItemList.add(itemInfo);
                            }
                        }
                    }
                }
            }

            Collections.sort(sortedItemList, mComparator);

            for(LightingInfo itemInfo : sortedItemList) {
                if(itemInfo.mUnifiedId != null) {
                    if(itemInfo.getSortOrder(selectedRoomId) < addedItemList.size()){
                        addedItemList.add(itemInfo.getSortOrder(selectedRoomId), itemInfo);
                    } else {
                        // 이경우 index range를 벗어난 경우.
                        addedItemList.add(itemInfo);
                    }
                }
            }

            int sortIndex = addedItemList.size();
            for(int index = 0; index < sortIndex; ++index) {
                LightingInfo lightingInfo = addedItemList.get(index);
                // Only a logging check: the renumbering below runs anyway and overwrites the
                // stored order.
                if(-1 != lightingInfo.getSortOrder(selectedRoomId) && index != lightingInfo.getSortOrder(selectedRoomId)) {
                    Log.d(TAG, "makeSelectedRoomsItemList: wrong index sorting!! [" + index + "] : " + lightingInfo);
                }

                lightingInfo.setSortOrder(selectedRoomId, index);
            }

            // The clear and addAll happen under the lock, so readers never see a half-filled list.
            // The listener is called while the lock is still held.
            synchronized (mSelectedRoomLightingInfoList) {
                mSelectedRoomLightingInfoList.clear();
                mSelectedRoomLightingInfoList.addAll(addedItemList);

                if(null != mListener) {
                    mListener.notifySelectedRoomLightingChanged();
                }
            }

            addedItemList.clear();

            Log.d(TAG, "makeSelectedRoomsItemList END : " + selectedRoomId);
        } else {
            if(mSelectedRoomLightingInfoList != null) {
                synchronized (mSelectedRoomLightingInfoList) {
                    mSelectedRoomLightingInfoList.clear();
                    if(null != mListener) {
                        mListener.notifySelectedRoomLightingChanged();
                    }
                }
            }
        }
    }

    /**
     * For each changed entry, copies its visible sort order onto every light in the full list that
     * isSame matches. It does not stop at the first match and does not rebuild the selected list.
     */
    public void updateChangedVisibleSortOrder(ArrayList<LightingInfo> changedVisibleSortOrder) {
        if (null != changedVisibleSortOrder) {
            for (LightingInfo lightingInfoNew : changedVisibleSortOrder) {
                if (mAllLightingInfoList != null) {
                    for (LightingInfo lightingInfoOld : mAllLightingInfoList) {
                        if (lightingInfoNew.isSame(lightingInfoOld)) {
                            lightingInfoOld.updateVisibleSortOrder(lightingInfoNew.getVisibleSortOrder());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onListLoaded(UnifiedPropertyCommand command, ArrayList<JSONWrapper> dataArray) {
        // A null payload counts as zero items, so each branch below still empties its list.
        int count = (dataArray == null) ? 0:dataArray.size();
        Log.d(TAG, "onListLoaded, list data size : " + count);

        if( command.hasControl("devicelist")) {

            synchronized (defaultRoomSettingLock) {
                // The full list object is created once and then cleared in place, because
                // getLightingInfo and clear synchronize on it.
                if( mAllLightingInfoList == null ) {
                    mAllLightingInfoList = Collections.synchronizedList(new ArrayList<LightingInfo>());
                } else {
                    mAllLightingInfoList.clear();
                }

                for(int i = 0; i < count; ++i) {
                    final LightingInfo lightingInfo = LightingInfo.newInfo(dataArray.get(i));
                    if(lightingInfo != null) {
                        mAllLightingInfoList.add(lightingInfo);
                    }
                }

                // The room list is built only by the first instance that gets here, but the
                // selected list, room status and listener update run on every devicelist load
                // after loading is done.
                if( isLoadingDone() ) {
                    if ( !IS_MAKE_ROOM_LIST ){ // 한번만 한다.
                        IS_MAKE_ROOM_LIST = true;
                        makeRoomList();
                    }
                    makeSelectedRoomsItemList();
                    updateRoomStatus(mAllLightingInfoList);
                    notifyInfoUpdateListener(true);
                }
            }
        } else if( command.hasControl("roomlist") ) {
            Log.d(TAG, "[[devuser]] onListLoaded, CONTROL_NAME_ROOMLIST");
            // A roomlist response empties the full device list but keeps it non-null, so
            // isLoadingDone can stay true with no devices until the next devicelist response.
            if( mAllLightingInfoList == null ) {
                mAllLightingInfoList = Collections.synchronizedList(new ArrayList<LightingInfo>());
            } else {
                mAllLightingInfoList.clear();
            }

            if( mLightingRoomList == null ) {
                mLightingRoomList = Collections.synchronizedList(new ArrayList<LightingRoomInfo>());
            } else {
                mLightingRoomList.clear();
            }

            synchronized (mLightingRoomList) {
                for(int i = 0; i < count; ++i) {
                    final LightingRoomInfo lightingRoomInfo = LightingRoomInfo.newInfo(dataArray.get(i));
                    Log.d(TAG, "[[devuser]] onListLoaded:[" + i + "] info : " + lightingRoomInfo);
                    if(lightingRoomInfo != null) {
                        mLightingRoomList.add(lightingRoomInfo);
                    }
                }
            }

            if (isLoadingDone()){
                makeRoomList();

                // When the selected room was set by name only (null id), it is replaced with the
                // loaded room of that name if findRoom finds one.
                if(hasDefaultRoom()) {
                    if(mSelectedRoomInfo != null && mSelectedRoomInfo.getRoomId() == null) {
                        LightingRoomInfo defaultRoomInfo = findRoom(mSelectedRoomInfo.getRoomName());
                        if(defaultRoomInfo != null) {
                            mSelectedRoomInfo = defaultRoomInfo;
                        }
                    }
                    if (null != mListener) mListener.refreshRoomDeviceList();
                } else {
                    notifyInfoUpdateListener(true);
                }
            }
        } else if( command.hasControl("roomdevicelist")) {
            Log.d(TAG, "[devuser] onListLoaded CONTROL_NAME_ROOMDEVICELIST");

            // The selected list is replaced straight from the payload. In scene edit mode the
            // rebuild below returns early, so the payload lands unsorted in the scene's list.
            if( mSelectedRoomLightingInfoList == null ) {
                mSelectedRoomLightingInfoList = Collections.synchronizedList(new ArrayList<LightingInfo>());
            } else {
                mSelectedRoomLightingInfoList.clear();
            }

            for(int i = 0; i < count; ++i) {
                final LightingInfo lightingInfo = LightingInfo.newInfo(dataArray.get(i));
                if(lightingInfo != null) {
                    mSelectedRoomLightingInfoList.add(lightingInfo);
                }
            }


            makeSelectedRoomsItemList();
            notifyInfoUpdateListener(true);

        } else if( command.hasControl("visibleinfolist") ) {
            Log.d(TAG, "[devuser] onListLoaded CONTROL_NAME_VISIBLELIST");

            // A plain ArrayList, not a synchronized wrapper, rebuilt in place on each response.
            if(mVisibleInfoList == null) {
                mVisibleInfoList = new ArrayList<>();
            } else {
                mVisibleInfoList.clear();
            }

            for(int i = 0; i < count; ++i) {
                final LightingInfo lightingInfo = LightingInfo.newInfo(dataArray.get(i));
                if(lightingInfo != null) {
                    mVisibleInfoList.add(lightingInfo);
                    Log.d(TAG, "[devuser] onListLoaded mVisibleInfoList >> " + lightingInfo.getDeviceName() + lightingInfo.toString());
                }
            }

            notifyInfoUpdateListener(true);
        } else if( command.hasControl("visible")) {
            Log.d(TAG, "[devuser] onListLoaded CONTROL_NAME_VISIBLE");

            if(mListener != null) {
                mListener.refreshRoomDeviceList();
                mListener.refreshRoomList();
            }
        }
    }

    @Override
    public void onDataLoaded(UnifiedPropertyCommand command, HashMap<String, ArrayList<JSONWrapper>> dataMap) {
        if (dataMap == null) {
            Log.d(TAG, "onDataLoaded. data is null.");
            return;
        }

        // The default-room answer may come before or after the device list. If the device list is
        // not loaded yet, only the selection is stored, and the devicelist branch builds the rooms
        // later under the same lock.
        if(command.hasControl("tcldefaultroomname")) {

            synchronized (defaultRoomSettingLock) {
                mDefaultReceived = true;
                if( isLoadingDone() ) {
                    makeRoomList(); // reLayoutRoomList
                    // If the default room cannot be selected, the listener gets a plain,
                    // non-loading update so the UI can reset.
                    if (setSelectedDefaultRoomInfo(dataMap)) {
                        if(null != mListener) {
                            mListener.refreshRoomDeviceList();
                        }
                    } else {
                        notifyInfoUpdateListener(false); // Reset UI
                    }
                } else {
                    setSelectedDefaultRoomInfo(dataMap);
                }
            }

        } else if( "authentication".equals(command.getType()) ) {
            ArrayList<UnifiedPropertyDevice> devices = command.getDevice();

            if(devices != null) {
                for(UnifiedPropertyDevice device : devices) {
                    // Connection status, auth data and disc-list updates go to the authentication
                    // module whose CCS id matches the device's subdevice id. Other controls are
                    // ignored.
                    if("constatus".equals(device.getControl())) {
                        updateConstatusAuthModule(device);
                    } else if("authdata1".equals(device.getControl())
                            || "disclist".equals(device.getControl())) {
                        updateAuthModule(device);
                    }
                }
            }
        }
    }

    /**
     * Matches by device name against mLightingItemName or by unified id. Returns true on a match
     * even when updateInfo reports no change. Only a real change schedules a notification.
     */
    private boolean updateLightingInfo(LightingInfo lightingInfo, UnifiedPropertyDevice     device) {
        boolean returnValue = false;
        String deviceName = device.getDeviceName();
        String unifiedId = device.getUnifiedId();
        if (  (deviceName != null && deviceName.equals(lightingInfo.mLightingItemName)) || (unifiedId != null && unifiedId.equals(lightingInfo.getUnifiedId())) ) {
            Log.d(TAG, "REST_API, FOUND updateLightingInfo, device : " + device + ", lightingInfo : " + lightingInfo);
            returnValue  = true;
            if(lightingInfo.updateInfo(device)) {
                // Debounce: each change cancels the pending message and schedules a new one 100 ms
                // later. A burst of updates then yields one rebuild and at most one notification,
                // carrying only the last change's target.
                mHandler.removeMessages(MESSAGE_NOTIFY_NEW_UPDATE_DATA);
                Message msg = mHandler.obtainMessage(MESSAGE_NOTIFY_NEW_UPDATE_DATA);
                TargetLightingInfo targetLightingInfo = new TargetLightingInfo();
                // Type 2 marks an on/off change and type 1 a level change. These are the values
                // isIgnoreUpdateTarget compares against stored targets.
                if(device.getControl().equals("onoff")) {
                    targetLightingInfo.mType = 2;
                    targetLightingInfo.mIsLightOn = device.getIntValue() == 1;
                    targetLightingInfo.mUnifiedId = lightingInfo.mUnifiedId;
                    msg.obj = targetLightingInfo;

                } else if(device.getControl().equals("level")) {
                    targetLightingInfo.mType = 1;
                    targetLightingInfo.mDimmerLevel = device.getIntValue();
                    targetLightingInfo.mUnifiedId = lightingInfo.mUnifiedId;
                    msg.obj = targetLightingInfo;

                }
                mHandler.sendMessageDelayed(msg, 100);
            }
        }

        return returnValue;
    }

    /**
     * Every device in the batch is applied to the lights it matches. The method returns at the
     * first consumed dimmer echo.
     */
    @Override
    public void onDataUpdated(ArrayList<UnifiedPropertyDevice> devices) {
        // The list reference is read once into a local, so a clear on another thread cannot swap
        // it between the null check and the lock.
        List<LightingInfo> selectedList = mSelectedRoomLightingInfoList;
        if (selectedList == null || devices == null) {
            Log.d(TAG, "onDataUpdated: null check, mAllLightingInfoList : " + mAllLightingInfoList
                + ", devices : " + devices);
            return;
        }

        synchronized (selectedList) {
            // Every device is tried against each light in turn. A consumed dimmer echo returns
            // from the whole method, so the remaining devices and lights of that batch are left
            // unapplied.
            for (LightingInfo lightingInfo : selectedList) {
                for (UnifiedPropertyDevice device : devices) {
                    if(isRequestedSetDimmer(device)) {
                        return;
                    }

                    updateLightingInfo(lightingInfo, device);
                }
            }
        }
    }

    /**
     * Finds the first pending request with the same unified id and level whose echo arrives as a
     * level control, and removes only that one pair. Example: pending (L1, 40) twice; one echo of
     * L1 level 40 removes one pair, so one more such echo is needed to empty the list.
     */
    private boolean isRequestedSetDimmer(UnifiedPropertyDevice device) {
        Pair<String, Integer> foundItem = null;
        if(mRequestedSetDimmer !=  null) {
            for(Pair<String, Integer> item : mRequestedSetDimmer) {
                String requestedId = item.first;
                int requestedLevel = item.second.intValue();
                String unifiedId = device.getUnifiedId();
                if(unifiedId != null && unifiedId.equals(requestedId)
                        && "level".equals(device.getControl())
                        && requestedLevel == device.getIntValue()) {
                    foundItem = item;
                    break;
                }
            }

            if(foundItem != null) {
                mRequestedSetDimmer.remove(foundItem);
            }
        }

        return foundItem != null;
    }

    /**
     * Returns a new list over the same light objects, so changes made through it reach the stored
     * lights. Returns null when no selected list exists.
     */
    public ArrayList<LightingInfo> getSelectedRoomLightingInfos() {
        return (mSelectedRoomLightingInfoList == null)?null:new ArrayList<LightingInfo>(mSelectedRoomLightingInfoList);
    }

    // showDisplay를 위해 복사본을 만들어서 업데이트중에 수정된 값이 UI Update를 하는중에 변경되지 않도록 한다.
    public ArrayList<LightingInfo> copySelectedRoomVisibleLightingInfos() {
        // Every item is copied with copyNewInfo; no visibility filter is applied despite the
        // method name.
        ArrayList<LightingInfo> copyInfoList = new ArrayList<>();

        if(mSelectedRoomLightingInfoList != null) {
            synchronized (mSelectedRoomLightingInfoList) {
                for(LightingInfo info : mSelectedRoomLightingInfoList) {
                    copyInfoList.add(info.copyNewInfo());
                }
            }
        }

        return copyInfoList;
    }

    /**
     * The copy's visibility for the given room is set from the original, so the hide-display
     * screen can toggle visibility without touching stored lights.
     */
    public ArrayList<LightingInfo> copyAllLightingInfosForHideDisPlay(LightingRoomInfo lightingRoomInfo) {
        ArrayList<LightingInfo> copyInfoList = new ArrayList<>();

        if(mAllLightingInfoList != null) {
            synchronized (mAllLightingInfoList) {
                for(LightingInfo info : mAllLightingInfoList) {
                    LightingInfo newInfo = info.copyNewInfo();
                    newInfo.setVisible(lightingRoomInfo.getRoomId(), info.isVisible(lightingRoomInfo.getRoomId()));
                    copyInfoList.add(newInfo);
                }
            }
        }

        return copyInfoList;
    }

    /**
     * Same copy as copyAllLightingInfosForHideDisPlay but over the visible-info list. Entries are
     * skipped when the copy or the room is null.
     */
    public ArrayList<LightingInfo> copyVisibleInfosForHideDisPlay(LightingRoomInfo lightingRoomInfo) {
        ArrayList<LightingInfo> copyInfoList = new ArrayList<>();

        if(mVisibleInfoList != null) {
            synchronized (mVisibleInfoList) {


                for(LightingInfo info : mVisibleInfoList) {
                    LightingInfo newInfo = info.copyNewInfo();
                    if(newInfo != null && lightingRoomInfo != null) {
                        newInfo.setVisible(lightingRoomInfo.getRoomId(), info.isVisible(lightingRoomInfo.getRoomId()));
                        copyInfoList.add(newInfo);
                    }
                }
            }
        }

        return copyInfoList;
    }

    public void setListener(OnLightingInfoUpdateListener listener) {
        mListener = listener;
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear: ");
        super.clear();

        mScenesEditInfo = null;
        mDefaultReceived = false;

        if(mAllLightingInfoList != null) {
            synchronized (mAllLightingInfoList) {
                mAllLightingInfoList.clear();
            }
            mAllLightingInfoList = null;
        }

        if(mSelectedRoomLightingInfoList != null) {
            synchronized (mSelectedRoomLightingInfoList) {
                mSelectedRoomLightingInfoList.clear();
            }
            mSelectedRoomLightingInfoList = null;
        }

        mListener = null;
    }

    private void updateConstatusAuthModule(UnifiedPropertyDevice device) {
        // Only the first module whose CCS id equals the subdevice id is updated. The listener is
        // told only when such a module is found.
        if(UnifiedMainModule.authModuleList != null) {
            for(AuthenticationModule authModule : UnifiedMainModule.authModuleList) {
                Log.d(TAG, "[devuser] updateConstatusAuthModule " + authModule.getCCSId());
                if(authModule.getCCSId().equals(device.getSubdeviceId())) {
                    Log.d(TAG, "[devuser] updateConstatusAuthModule find >> " + device.getSubdeviceId() + " : " + device.getIntValue());
                    authModule.setConStatus(device.getIntValue());

                    if(mListener != null) {
                        mListener.onConstatusUpdate();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Same matching as updateConstatusAuthModule, but the listener is not notified.
     */
    private void updateAuthModule(UnifiedPropertyDevice device) {
        if(UnifiedMainModule.authModuleList != null) {
            for(AuthenticationModule authModule : UnifiedMainModule.authModuleList) {
                if(authModule.getCCSId().equals(device.getSubdeviceId())) {
                    if("authdata1".equals(device.getControl())) {
                        authModule.setAuthData1(device.getStringValue());
                        Log.d(TAG, "[devuser] updateAuthModule setData UNIFIED_PARAM_NAME_AUTHDATA1 >> " + authModule.getAuthData1());
                    } else if("disclist".equals(device.getControl())) {
                        authModule.setDiscList(device.getDiscList());
                        Log.d(TAG, "[devuser] updateAuthModule setData UNIFIED_PARAM_NAME_DISCLIST >> " + authModule.getDiscList());
                    }

                    break;
                }
            }
        }
    }

    // 업데이트 요청을 보낸놈과 업데이트 요청을 받은 놈들을 비교해서 업데이트 요청을 무시하도록 한다.
    public synchronized void addTargetLightingInfo(TargetLightingInfo info) {
        targetLightingMap.put(info.mUnifiedId, info);
    }

    /**
     * Must be called from outside this class to drop targets whose expireTime has passed.
     * Otherwise a target whose echo never matches keeps suppressing updates for that light. Any
     * exception stops the sweep and is only printed.
     */
    public synchronized void checkExpireInfo() {
        try {
            Iterator<String> keyIterator = targetLightingMap.keySet().iterator();
            while(keyIterator.hasNext()) {
                if(System.currentTimeMillis() > targetLightingMap.get(keyIterator.next()).expireTime) {
                    keyIterator.remove();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suppresses only an update of the same type whose value differs from the pending target, such
     * as target on with an off echo. A matching echo removes the target and lets the notification
     * through. Example: target level 70; echo 40 → ignored; echo 70 → entry removed and the UI
     * notified. Different types are never ignored.
     */
    private synchronized boolean isIgnoreUpdateTarget(TargetLightingInfo info) {
        boolean isIgnore = false;
        try {
            TargetLightingInfo find = targetLightingMap.get(info.mUnifiedId);
            if(find != null) {
                if(find.mType == info.mType) {
                    if(find.mType == 2) {
                        if(find.mIsLightOn != info.mIsLightOn) {
                            return true;
                        } else {
                            // remove it
                            targetLightingMap.remove(info.mUnifiedId);
                        }
                    } else if(find.mType == 1) {
                        if(find.mDimmerLevel != info.mDimmerLevel) {
                            return true;
                        } else {
                            targetLightingMap.remove(info.mUnifiedId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isIgnore;
    }
}
