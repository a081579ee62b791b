/*
 * Represents one light read from a JSON device record, holding on/off, dimmer level, color and a
 * type code. isSwitch, isDimmer and isRGBDimmer read that code as 1, 2 and 3. newInfo parses the
 * record, and updateInfo applies single-property pushes after the base class has tried them;
 * copyNewInfo rebuilds the light with a new entry list. For scene editing, setSceneEdit loads
 * values from a SceneEditItem and callers may then change the public fields.
 * hasSceneEditDataChanged compares the fields back against that item, and getChangedSceneEditItem
 * writes them into it, so it requires setSceneEdit to have been called first. Identity in isSame
 * and equals rests only on the unified id.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

import android.util.Log;

import com.bratevo.tcandroid.module.unified.lightingscenes.data.SceneEditItem;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.VisibleSortOrder;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;

public class LightingInfo extends LightingCommonInfo {

    public boolean mIsLightOn;
    public int mDimmerLevel;
    public String mLightingItemName;
    public int mType;
    /**
     * Color parsed from a hex string, or -1 when the record had none.
     */
    public int mColor;
    private boolean mIsSelected;

    /**
     * Scene values this light was loaded from; null until setSceneEdit, and the same object is
     * handed back by getChangedSceneEditItem.
     */
    private SceneEditItem mSceneEditItem;
    private boolean mIsSceneEdit;

    /**
     * Sets every base field to null, -1 or false, and leaves the light fields at Java defaults.
     */
    public LightingInfo() {
        super(null, null, null, -1, null, -1, null, null, -1, null,
                null, -1, null, null, null, null, null, false);
    }

    public LightingInfo(int conStatus, String conError, int discFlag, ArrayList<DiscItem> discList, int errorFlag, String errorMessage,
                        String errorTitle, String deviceId, int type, String ccsId, String unifiedId, String subDeviceId,
                        String roomId, String roomName, int authType, String authData1, String authData2,
                        ArrayList<VisibleSortOrder> visibleSortOrder, int color, String lightingItemName, int dimmerLevel,
                        boolean isLightOn, boolean isSupportLogout) {
        super(roomId, roomName, visibleSortOrder, conStatus, conError, errorFlag, errorMessage, errorTitle, authType, authData1, authData2,
                discFlag, discList, ccsId, unifiedId, deviceId, subDeviceId, isSupportLogout);
        mType = type;
        mLightingItemName = lightingItemName;
        mDimmerLevel = dimmerLevel;
        mIsLightOn = isLightOn;
        mColor = color;
    }

    /**
     * Reads each field from the record and fills missing ids from fallback keys. Returns null when
     * the record has neither a unified id nor a nonzero connection status, so callers must check
     * for null.
     */
    public static LightingInfo newInfo(JSONWrapper jsonWrapper) {
        int authType = jsonWrapper.getInt("authtype");
        String authData1 = jsonWrapper.getString("authdata1");
        String authData2 = jsonWrapper.getString("authdata2");
        String ccsId = jsonWrapper.getString("ccsid");

        // The color arrives as hex: "FF8000" parses to 16744448, while null or blank gives -1. A
        // non-hex value throws NumberFormatException out of newInfo.
        String hemispherePickerSelectedColor = jsonWrapper.getString("color");
        int colorValue;
        if (hemispherePickerSelectedColor != null && hemispherePickerSelectedColor.trim().length() > 0) {
            colorValue = Integer.parseInt(hemispherePickerSelectedColor, 16);
        } else {
            colorValue = -1;
        }

        int conStatus = jsonWrapper.getInt("constatus");
        String conError = jsonWrapper.getString("conerror");
        jsonWrapper.getInt("devchnagename");

        // fall back to the sub device id, then the plain id
        String deviceId = jsonWrapper.getString("deviceid");
        if (deviceId == null) {
            deviceId = jsonWrapper.getString("subdeviceid");
            if (deviceId == null) {
                deviceId = jsonWrapper.getString("id");
            }
        }

        String deviceName = jsonWrapper.getString("devname");
        int discFlag = jsonWrapper.getInt("discflag");
        ArrayList<DiscItem> discList = jsonWrapper.getDiscList();
        int errorFlag = jsonWrapper.getInt("errorflag");
        String errorMessage = jsonWrapper.getString("errormessage");
        String errorTitle = jsonWrapper.getString("errortitle");

        int dimmerLevel = jsonWrapper.getInt("level");
        int lightingOnOffState = jsonWrapper.getInt("onoff");
        String roomId = jsonWrapper.getString("roomid");
        String subDeviceId = jsonWrapper.getString("subdeviceid");

        // The sub device id falls back in its own order, first the plain id and then the ccsid, so
        // deviceId and subDeviceId may come from different keys.
        if (subDeviceId == null) {
            subDeviceId = jsonWrapper.getString("id");
            if (subDeviceId == null) {
                subDeviceId = jsonWrapper.getString("ccsid");
            }
        }

        String roomName = jsonWrapper.getString("roomname");
        // A missing name becomes empty rather than null, so hasValidRoomInfo accepts it.
        if (roomName == null) {
            roomName = "";
        }

        int type = jsonWrapper.getInt("type");
        String unifiedId = jsonWrapper.getString("unified_id");
        // Flags count as true only when the value is 1; any other value reads as false.
        boolean isSupportLogout = jsonWrapper.getInt("supportlogout") == 1;
        boolean isLightOn = (1 == lightingOnOffState);

        ArrayList<VisibleSortOrder> visibleSortOrder =
                VisibleSortOrder.getVisibleSortOrder(jsonWrapper, roomId);

        // Appends the light's own room as a visible entry, which is what lets isVisible find it.
        if (roomId != null) {
            VisibleSortOrder visibleSortOrderItem = new VisibleSortOrder();
            visibleSortOrderItem.mTCRoomId = roomId;
            visibleSortOrderItem.mIsVisible = true;
            visibleSortOrder.add(visibleSortOrderItem);
        }

        LightingInfo lightingInfo = null;
        if (unifiedId != null || conStatus != 0) {
            lightingInfo = new LightingInfo(conStatus, conError, discFlag, discList, errorFlag, errorMessage, errorTitle, deviceId,
                    type, ccsId, unifiedId, subDeviceId, roomId, roomName, authType, authData1, authData2, visibleSortOrder,
                    colorValue, deviceName, dimmerLevel, isLightOn, isSupportLogout);
        }
        return lightingInfo;
    }

    /**
     * Rebuilds the light through the full constructor with a new entry list. The disc list and
     * strings are passed as the same references, and the scene-edit and selection state are not
     * carried over.
     */
    public LightingInfo copyNewInfo() {
        ArrayList<VisibleSortOrder> newSortOrder = copyVisibleSortOrder();

        return new LightingInfo(mConStatus, mConError, mDiscFlag, mDiscList, mErrorFlag, mErrorMessage, mErrorTitle, mDeviceId,
                mType, mCCSId, mUnifiedId, mSubdeviceId, mRoomId, mRoomName, mAuthType, mAuthData1, mAuthData2, newSortOrder,
                mColor, mLightingItemName, mDimmerLevel, mIsLightOn, mIsSupportLogout);
    }

    /**
     * Matches on unified id only, so a light without one never matches anything, not even itself.
     */
    public boolean isSame(LightingInfo item) {
        return item != null && mUnifiedId != null && mUnifiedId.equals(item.mUnifiedId);
    }

    public boolean isSwitch() {
        return mType == 1;
    }

    public boolean isDimmer() {
        return mType == 2;
    }

    public boolean isRGBDimmer() {
        return mType == 3;
    }

    @Override
    public String getDeviceName() {
        return mLightingItemName;
    }

    /**
     * The base class handles the change first; only when it reports no update are the name, onoff
     * and level controls tried here. Any other control leaves the base result unchanged.
     */
    @Override
    public boolean updateInfo(UnifiedPropertyDevice device) {
        boolean isUpdated = super.updateInfo(device);
        if (!isUpdated) {
            String control = device.getControl();
            Log.d(TAG, "updateInfo: control : " + control);
            if ("name".equals(control)) {
                mLightingItemName = device.getStringValue();
                isUpdated = true;
            } else if ("onoff".equals(control)) {
                mIsLightOn = (1 == device.getIntValue());
                isUpdated = true;
            } else if ("level".equals(control)) {
                mDimmerLevel = device.getIntValue();
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    /**
     * sceneEditItem must be non-null. On/off is copied for every type and the level for every
     * non-switch; the color is copied for any type other than 1 and 2. The flag is set last to
     * mark this light as being scene-edited.
     */
    public void setSceneEdit(SceneEditItem sceneEditItem) {
        mSceneEditItem = sceneEditItem;
        if (isSwitch()) {
            mIsLightOn = (mSceneEditItem.OnOff == 1);
        } else if (isDimmer()) {
            mIsLightOn = (mSceneEditItem.OnOff == 1);
            mDimmerLevel = mSceneEditItem.getLevel();
        } else {
            mIsLightOn = (mSceneEditItem.OnOff == 1);
            mDimmerLevel = mSceneEditItem.getLevel();
            mColor = mSceneEditItem.getColorInt();
        }
        mIsSceneEdit = true;
    }

    public boolean isSceneEdit() {
        return mIsSceneEdit;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Compares in the order setSceneEdit loaded the values and stops at the first difference:
     * on/off, then the level for non-switches, then the color only for type 3. Example: a dimmer
     * loaded at level 40 and moved to 60 reports true. Returns false when no scene item was set.
     */
    public boolean hasSceneEditDataChanged() {

        boolean isChanged = false;
        if (mSceneEditItem != null) {
            isChanged = mIsLightOn != (mSceneEditItem.OnOff == 1);
            if (!isChanged && !isSwitch()) {
                isChanged = mDimmerLevel != mSceneEditItem.getLevel();
                if (!isChanged) {
                    if (isRGBDimmer()) {
                        isChanged = mColor != mSceneEditItem.getColorInt();
                    }
                }
            }
        } else {
            isChanged = false;
            Log.d(TAG, "hasSceneEditDataChanged: mSceneEditItem is null.");
        }

        Log.d(TAG, "hasSceneEditDataChanged: " + isChanged + ", light : " + this + ", mSceneEditItem : " + mSceneEditItem);
        return isChanged;
    }

    /**
     * Writes the current state into the item from setSceneEdit and returns that same object. A
     * non-switch light that is off stores 0, so a dimmer at 60 that is switched off is saved with
     * value 0. The color is written only for type 3.
     */
    public SceneEditItem getChangedSceneEditItem() {
        mSceneEditItem.OnOff = mIsLightOn ? 1 : 0;

        if (!isSwitch()) {
            if (mIsLightOn) {
                mSceneEditItem.setValue(mDimmerLevel);
            } else {
                mSceneEditItem.setValue(0);
            }
            if (isRGBDimmer()) {
                mSceneEditItem.setColor(mColor);
            }
        }
        return mSceneEditItem;
    }

    /**
     * True only when both lights carry the same non-null unified id, which is the rule that
     * ArrayList contains and remove will use.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqualed = mUnifiedId != null && o != null && mUnifiedId.equals(((LightingInfo) o).getUnifiedId());
        Log.d(TAG, "REST_API, DELAY, lighting equals: " + isEqualed);
        return isEqualed;
    }

    @Override
    public String toString() {
        // Logging text that leaves out the on/off, level, color and type fields.
        return "LightingInfo{" +
                "mConStatus=" + mConStatus +
                ", mConError='" + mConError + '\'' +
                ", mErrorFlag=" + mErrorFlag +
                ", mErrorTitle=" + mErrorTitle +
                ", mErrorMessage='" + mErrorMessage + '\'' +
                ", mSubdeviceId='" + mSubdeviceId + '\'' +
                ", mRoomId='" + mRoomId + '\'' +
                ", mRoomName='" + mRoomName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mLightingItemName='" + mLightingItemName + '\'' +
                ", mVisibleSortOrder=" + mVisibleSortOrder +
                '}';
    }
}
