/*
 * Describes one room: its id and name, auth and device error codes read from JSON, whether a
 * connected or failed device was seen, and a visibility and sort-order list shaped like the
 * devices' list. newInfo builds it from a JSON record and appends the room's own id to that list
 * when it is missing. setHasConnectedDevice(UnifiedCommonInfo) can only raise the connected flag,
 * so applying it to many devices leaves it true if any one qualifies. The boolean setters
 * overwrite the flags directly. isSameRoom compares rooms by name.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

import android.util.Log;

import com.bratevo.tcandroid.module.unified.UnifiedCommonInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.VisibleSortOrder;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;

import java.util.ArrayList;

public class LightingRoomInfo {

    private static final String TAG = "LightingRoomInfo";

    private String mRoomName;
    /**
     * Raw error codes where 0 means no error, as read by isAuthenticated and isDeviceNoError.
     */
    public int nAutherror;
    public int nDeviceError;
    private boolean mRequireAuthentication;

    public String mUnifiedId;

    private String mRoomId;
    private boolean mHasConnectedDevice = false;
    private boolean mHasFailDevice = false;

    /**
     * Null for rooms built by the two shorter constructors, in which case setMergingRoomId adds
     * nothing.
     */
    protected ArrayList<VisibleSortOrder> mVisibleSortOrder;

    /**
     * Only the name is set; the id, unified id and entry list stay null.
     */
    public LightingRoomInfo(String roomName) {
        mRoomName = roomName;
    }

    public LightingRoomInfo(String roomId, String unifiedId, String roomName) {
        mRoomId = roomId;
        mUnifiedId = unifiedId;
        mRoomName = roomName;
    }

    public LightingRoomInfo(String roomId, String unifiedId, String roomName, int authError, int deviceError,
                            ArrayList<VisibleSortOrder> visibleSortOrders) {
        mRoomId = roomId;
        mUnifiedId = unifiedId;
        mRoomName = roomName;
        nAutherror = authError;
        nDeviceError = deviceError;
        mVisibleSortOrder = visibleSortOrders;
    }

    /**
     * Rooms match when their names are equal, even if their ids differ; a null name never matches.
     */
    public boolean isSameRoom(LightingRoomInfo item) {
        return mRoomName != null && item != null && mRoomName.equals(item.mRoomName);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getRoomName() {
        return mRoomName;
    }

    /**
     * A device counts only when it has neither a connection error flag nor a connection-status
     * error and is authenticated. A device that fails this check leaves the flag as it was.
     */
    public void setHasConnectedDevice(UnifiedCommonInfo deviceInfo) {
        boolean hasConnected = !deviceInfo.hasConnectionErrorFlag() && !deviceInfo.hasConStatusConnectionError();
        if (hasConnected && deviceInfo.isAuthenticated()) {
            mHasConnectedDevice = hasConnected;
        }
    }

    public void setHasFailDevice(UnifiedCommonInfo deviceInfo) {
        boolean hasFailDevice = deviceInfo.getErrorFlag() == 0
                || deviceInfo.getErrorFlag() == 2;
        if (hasFailDevice) {
            mHasFailDevice = hasFailDevice ? false : true;
        }
    }

    public void setFailDevice(boolean hasFailDevice) {
        mHasFailDevice = hasFailDevice;
    }

    public boolean hasFailDevice() {
        return mHasFailDevice;
    }

    public boolean hasConnectedDevice() {
        return mHasConnectedDevice;
    }

    /**
     * Keeps the id, unified id, name and connected flag; the error codes, entry list and other
     * flags start at their defaults.
     */
    public LightingRoomInfo copy() {
        LightingRoomInfo info = new LightingRoomInfo(mRoomId, mUnifiedId, mRoomName);
        info.mHasConnectedDevice = mHasConnectedDevice;
        return info;
    }

    public void setHasConnectedDevice(boolean hasConnectedDevice) {
        mHasConnectedDevice = hasConnectedDevice;
    }

    public void setHasFailDevice(boolean hasFailDevice) {
        mHasFailDevice = hasFailDevice;
    }

    @Override
    public String toString() {
        return "LightingRoomInfo{" +
                "mRoomId=" + mRoomId +
                ", mUnifiedId='" + mUnifiedId + '\'' +
                ", mRoomName='" + mRoomName + '\'' +
                ", mHasConnectedDevice=" + mHasConnectedDevice +
                ", mRequireAuthentication=" + mRequireAuthentication +
                ", mHasFailDevice=" + mHasFailDevice +
                '}';
    }

    public void setRequireAuthentication(boolean requireAuthentication) {
        mRequireAuthentication = requireAuthentication;
    }

    public boolean isRequireAuthentication() {
        return mRequireAuthentication;
    }

    /**
     * Rejects null and the literal "null" but accepts an empty name.
     */
    public boolean hasValidRoomInfo() {
        return mRoomName != null && !"null".equals(mRoomName);
    }

    public boolean isAuthenticated() {
        return nAutherror == 0;
    }
    public boolean isDeviceNoError() {
        return nDeviceError == 0;
    }

    /**
     * Adds roomId as visible with sort order -1 only if the list exists and has no entry for it
     * yet.
     */
    public void setMergingRoomId(String roomId) {
        if (mVisibleSortOrder != null) {
            boolean hasSameRoom = false;
            for (VisibleSortOrder visibleSortOrder : mVisibleSortOrder) {
                if (visibleSortOrder.mTCRoomId.equals(roomId)) {
                    hasSameRoom = true;
                    break;
                }
            }

            if (!hasSameRoom) {
                VisibleSortOrder visibleSortOrder = new VisibleSortOrder();
                visibleSortOrder.mTCRoomId = roomId;
                visibleSortOrder.mIsVisible = true;
                visibleSortOrder.mSortorder = -1;
                mVisibleSortOrder.add(visibleSortOrder);
            }
        }
        Log.d(TAG, "setMergingRoomId: roomId : " + roomId + ", this : " + this);
    }

    /**
     * Reads the id, name and both error codes, then appends the room's own id as a visible entry
     * only when the list lacks it, so the id is never added twice. The room id is also passed as
     * the unified id.
     */
    public static LightingRoomInfo newInfo(JSONWrapper jsonWrapper) {
        String roomId = jsonWrapper.getString("roomid");

        String roomName = jsonWrapper.getString("roomname");

        int nAuthError = jsonWrapper.getInt("autherror");
        int nDeviceError = jsonWrapper.getInt("deviceerror");

        ArrayList<VisibleSortOrder> visibleSortOrder =
                VisibleSortOrder.getVisibleSortOrder(jsonWrapper, roomId);

        if (roomId != null) {

            boolean isExist = false;
            for (VisibleSortOrder visibleSortOrderItem : visibleSortOrder) {
                if (roomId != null && roomId.equals(visibleSortOrderItem.mTCRoomId)) {
                    isExist = true;
                    break;
                }
            }

            if(!isExist) {
                VisibleSortOrder visibleSortOrderItem = new VisibleSortOrder();
                visibleSortOrderItem.mTCRoomId = roomId;
                visibleSortOrderItem.mIsVisible = true;
                visibleSortOrder.add(visibleSortOrderItem);
            }
        }

        return new LightingRoomInfo(roomId, roomId, roomName, nAuthError, nDeviceError, visibleSortOrder);
    }
}
