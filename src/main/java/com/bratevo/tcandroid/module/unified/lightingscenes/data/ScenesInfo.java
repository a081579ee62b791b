/*
 * Models a lighting scene built from a JSON device record, on top of the shared fields in
 * LightingCommonInfo. newInfo reads the record through JSONWrapper, picks an id from several
 * fallback keys, builds the room visibility list and then calls the constructor. updateInfo later
 * applies single property updates, and the base class gets the first chance to handle each one.
 * copyNewInfo rebuilds a scene from the current fields. equals matches scenes by unified id when
 * this scene has one, and by device id otherwise.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes.data;

import android.util.Log;

import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingCommonInfo;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;

public class ScenesInfo extends LightingCommonInfo {

    private static final String TAG = "ScenesInfo";

    /**
     * The constructor does not set this flag, so every new or copied scene starts unselected.
     */
    private boolean mIsSelected;
    private final boolean mEditable;
    public String mScenesName;
    public int mFeedbackStatus;
    private ArrayList<VisibleSortOrder> mVisibleSortOrder;



    @Override
    public boolean updateInfo(UnifiedPropertyDevice ld) {
        // Only when the base class reports the control as unhandled are "name" and
        // "feedbackstatus" checked here. The returned flag tells the caller whether either class
        // consumed the update.
        boolean handled = super.updateInfo(ld);
        if(!handled) {
            String name = ld.getControl();
            if("name".equals(name)) {
                mScenesName = ld.getStringValue();
                handled = true;
            } else if("feedbackstatus".equals(name)) {
                mFeedbackStatus = ld.getIntValue();
                handled = true;
            } else {
                handled = false;
            }

        }
        return handled;
    }

    public ScenesInfo(int conStatus, String conError, int mDiscFlag,
                      ArrayList<DiscItem> mDiscList, int errorFlag, String errorMessage, String errorTitle,int feedbackStatus,
                      String scenesName, String deviceId, String ccsId, String unifiedId, String subdeviceId,
                      String roomId, String roomName,
                      final int authType, final String authData1, final String authData2, ArrayList<VisibleSortOrder> visibleSortOrderList,
                      boolean isSupportLogout, boolean editable) {
        // The common fields are passed in the base constructor's own order, which differs from
        // this constructor's parameter order. Keep the two lists aligned when either one changes.
        super(roomId, roomName, visibleSortOrderList,conStatus, conError,
                             errorFlag, errorMessage, errorTitle, authType, authData1, authData2, mDiscFlag, mDiscList, ccsId,
                             unifiedId, deviceId, subdeviceId, isSupportLogout);
        mScenesName = scenesName;
        mEditable = editable;
        mFeedbackStatus = feedbackStatus;
    }

    public ScenesInfo copyNewInfo() {
        // The copy carries any name or feedback status already applied by updateInfo, but not the
        // selected flag.
        ArrayList<VisibleSortOrder> list = super.copyVisibleSortOrder();

        return new ScenesInfo(mConStatus, mConError, mDiscFlag, mDiscList, mErrorFlag, mErrorMessage, mErrorTitle, mFeedbackStatus, mScenesName, mDeviceId,
                mCCSId, mUnifiedId, mSubdeviceId, mRoomId, mRoomName,
                mAuthType, mAuthData1, mAuthData2, list, mIsSupportLogout, mEditable);
    }

    @Override
    public String getDeviceName() {
        return mScenesName;
    }

    public boolean isSame(ScenesInfo newData) {
        // Unlike equals, this compares device ids only. The other scene must have a non-null
        // device id, because that id is dereferenced directly.
        return newData != null && newData.mDeviceId.equals(mDeviceId);
    }

    @Override
    public boolean hasValidRoomInfo() {
        // The literal text "null" counts as a missing room name, just like a real null.
        return mRoomName != null && !"null".equals(mRoomName);
    }

    public static ScenesInfo newInfo(JSONWrapper jw) {
        int authType = jw.getInt("authtype");
        String authData1 = jw.getString("authdata1");
        String authData2 = jw.getString("authdata2");
        String ccsId = jw.getString("ccsid");
        int conStatus = jw.getInt("constatus");
        String conError = jw.getString("conerror");
        int errorFlag = jw.getInt("errorflag");
        String errorMessageString = jw.getString("errormessage");
        String errorTitle = jw.getString("errortitle");
        // The value stays -1 if reading feedbackstatus throws. getInt already returns -1 for a key
        // that is missing or cannot be parsed.
        int feedbackStatus = -1;

        int devChangeName = jw.getInt("devchnagename");

        String scenesName = jw.getString("devname");
        // The id is taken from deviceid, then subdeviceid, then id. getString turns a "null"
        // string into null, so such a value also falls through to the next key.
        String deviceId = jw.getString("deviceid");
        if(deviceId == null) {
            deviceId = jw.getString("subdeviceid");
            if(deviceId == null) {
                deviceId = jw.getString("id");
            }
        }

        try{
            feedbackStatus = jw.getInt("feedbackstatus");
        }catch(Exception exception) {
            exception.printStackTrace();
        }

        int discFlag = jw.getInt("discflag");
        ArrayList<DiscItem> discList = jw.getDiscList();
        int editInt = jw.getInt("editable");
        // Only an editable value of 1, given as a number or a numeric string, means true. A
        // missing key gives -1 and therefore false. The same rule applies to supportlogout below.
        boolean editable = editInt == 1;


        String roomId = jw.getString("roomid");
        String roomName = jw.getString("roomname");
        String subdeviceId = jw.getString("subdeviceid");
        String unifiedId = jw.getString("unified_id");
        int supportLogoutInt = jw.getInt("supportlogout");
        boolean isSupportLogout = supportLogoutInt == 1;


        // Entries that carry no tcroomid of their own take roomId. Then, when roomId is present, a
        // visible entry for that room with sort order -1 is appended. So the list always holds a
        // visible entry for the scene's own room.
        ArrayList<VisibleSortOrder> visibleSortOrderList = VisibleSortOrder.getVisibleSortOrder(jw, roomId);
        if(roomId != null) {
            VisibleSortOrder visibleRoomSortOrder = new VisibleSortOrder();
            visibleRoomSortOrder.mTCRoomId = roomId;
            visibleRoomSortOrder.mIsVisible = true;
            visibleSortOrderList.add(visibleRoomSortOrder);
        }

        return new ScenesInfo( conStatus, conError, discFlag, discList, errorFlag, errorMessageString, errorTitle,feedbackStatus,
                scenesName, deviceId, ccsId, unifiedId, subdeviceId, roomId, roomName,
                authType, authData1, authData2, visibleSortOrderList,isSupportLogout, editable);
    }

    public boolean isEditable() {
        return mEditable;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if(obj != null) {
            // The argument must be a ScenesInfo, because it is cast without a type check.
            ScenesInfo scenesInfo = (ScenesInfo) obj;
            // Unified id takes priority, even if the other scene only has a device id. Device ids
            // are compared only when this scene has no unified id; with both ids null the result
            // stays false.
            if(mUnifiedId != null) {
                flag = mUnifiedId.equals(scenesInfo.getUnifiedId());
            } else if(mDeviceId != null){
                flag = mDeviceId.equals(scenesInfo.getDeviceId());
            }
        }
        Log.d(TAG, "REST_API, DELAY, equals: "+flag+", device Id : "+mDeviceId+", unifiedid : "+mUnifiedId+", target : "+obj);
        return flag;
    }

    /**
     * Private accessor that equals uses to read the other scene's device id.
     */
    private String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String toString() {
        return "ScenesInfo{" +
                ", mRoomId=" + mRoomId +
                ", mRoomName='" + mRoomName +
                ", feedbackStatus= " + mFeedbackStatus +
                ", mDeviceId=" + mDeviceId +
                ", mUnifiedId=" + mUnifiedId +
                ", mScenesName='" + mScenesName +
                ", mVisibleSortOrder" + mVisibleSortOrder +
                '}';
    }

}
