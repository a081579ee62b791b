/*
 * Holds the state of one door lock or door parsed from unified-protocol JSON, keeps it current
 * through per-control updates and maps it to icon and label resources. newInfo builds an entry
 * from a list record and turns the raw type and status into a LOCK_STATE_* value. updateInfo first
 * lets the base class UnifiedCommonInfo handle a change, then handles name, status and battery
 * itself, returning whether the visible state changed. The UI state field lets the view mark an
 * action in progress, which switches the label to a transitional wording.
 */
package com.bratevo.tcandroid.module.unified.doorlock.data;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.unified.UnifiedCommonInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;

public class DoorLockInfo extends UnifiedCommonInfo {

    /**
     * Devices of type 1 or 2 use OPEN for status 0, CLOSE for status 1 and LOCK for any other
     * status; all other types use UNLOCK for status 0 and LOCK otherwise.
     */
    public static final int LOCK_STATE_LOCK = 0;

    public static final int LOCK_STATE_UNLOCK = 1;

    public static final int LOCK_STATE_CLOSE = 2;

    public static final int LOCK_STATE_OPEN = 3;
    
    /**
     * Only SPINNER_NEED and SPINNER_SHOW count as in progress for isUILoadingState; the MARKDONE
     * states leave the label unchanged.
     */
    public static enum UISTATE{
        IDLE,               //UI normal state
        SPINNER_NEED,       //UI need spinner
        SPINNER_SHOW,       //UI is showing spinner.
        MARKDONE_NEED,
        MARKDONE_SHOW,
        MARKDONE_DONE
        
    }

    public String mDoorName;
    /**
     * Types 1 and 2 are treated as doors when status is mapped, and any other value as a lock.
     */
    public int mDoorLockType;
    /**
     * One of the LOCK_STATE_* constants, or -1 from the no-argument constructor until a status is
     * known.
     */
    public int mLockState;
    public int mBattery;
    public UISTATE mDoorLockUIState = UISTATE.IDLE;
    
    /**
     * Starts with no ids, state -1 and battery 100, so the icon and label fall back to their
     * default branches until data arrives.
     */
    public DoorLockInfo() {
        super();
        mDeviceId = null;
        mCCSId = null;
        mUnifiedId = null;
        mDoorName = null;
        mLockState = -1;
        mBattery = 100;
    }

    public DoorLockInfo(int mConStatus, String mConError, int mDiscFlag,
            ArrayList<DiscItem> mDiscList, int mErrorFlag, String mErrorMessage, String mErrorTitle,
            String mDeviceId, String mCCSId, String mUnifiedId, String mSubdeviceId,
            String mDoorName, int mAuthType, String mAuthData1, String mAuthData2,
            int mDoorLockType, int mLockState, int mBattery, boolean supportLogout) {
        super(mConStatus, mConError, mErrorFlag, mErrorMessage, mErrorTitle, mAuthType, mAuthData1,
                mAuthData2, mDiscFlag, mDiscList, mCCSId, mUnifiedId, mDeviceId, mSubdeviceId,
                supportLogout);
        this.mDoorName = mDoorName;
        this.mDoorLockType = mDoorLockType;
        this.mLockState = mLockState;
        this.mBattery = mBattery;
    }

    public static DoorLockInfo newInfo(JSONWrapper jsonObject) {
        jsonObject.getInt("authtype");
        int battery = jsonObject.getInt("battery");
        int conStatus = jsonObject.getInt("constatus");
        String conError = jsonObject.getString("conerror");
        jsonObject.getInt("devnamechange");
        // The device id falls back to subdeviceid and then to id when earlier lookups return null;
        // it stays null if all three do.
        String deviceId = jsonObject.getString("deviceid");
        if(deviceId == null)
            deviceId = jsonObject.getString("subdeviceid");
        if(deviceId == null)
            deviceId = jsonObject.getString("id");
        String devName = jsonObject.getString("devname");
        int discFlag = jsonObject.getInt("discflag");
        ArrayList<DiscItem> discList = jsonObject.getDiscList();
        int authType = jsonObject.getInt("authtype");
        String authData1 = jsonObject.getString("authdata1");
        String authData2 = jsonObject.getString("authdata2");
        int errorFlag = jsonObject.getInt("errorflag");
        String errorMessage = jsonObject.getString("errormessage");
        String errorTitle = jsonObject.getString("errortitle");
        int status = jsonObject.getInt("status");
        String subDeviceId = jsonObject.getString("subdeviceid");
        String ccsId = jsonObject.getString("ccsid");
        int doorLockType = jsonObject.getInt("type");
        String unifiedIdOfDevice = jsonObject.getString("unified_id");
        int supportLogoutInt = jsonObject.getInt("supportlogout");
        // Only exactly 1 enables logout.
        boolean supportLogout = (supportLogoutInt == 1 ? true : false);

        int lockState = LOCK_STATE_LOCK;
        // Example: type 2 with status 1 gives LOCK_STATE_CLOSE, and with status 5 gives
        // LOCK_STATE_LOCK; type 0 with status 0 gives LOCK_STATE_UNLOCK.
        if (2 == doorLockType || 1 == doorLockType) { // DOOR
            if (status == 0) {
                lockState = LOCK_STATE_OPEN;
            } else {
                if (1 == status) {
                    lockState = LOCK_STATE_CLOSE;
                } else {
                    lockState = LOCK_STATE_LOCK;
                }
            }
        } else {// lock
            if (status == 0) {
                lockState = LOCK_STATE_UNLOCK;
            } else {
                lockState = LOCK_STATE_LOCK;
            }
        }
        // Records with no unified id and a connection status of 0 return null, which
        // DoorLocksDataManager.onListLoaded skips.
        if (unifiedIdOfDevice == null && conStatus == 0) {
            return null;
        }
        return new DoorLockInfo(
                conStatus, conError, discFlag, discList, errorFlag, errorMessage, errorTitle,
                deviceId, ccsId, unifiedIdOfDevice, subDeviceId, devName, authType,
                authData1, authData2, doorLockType, lockState, battery,supportLogout);
    }

    @Override
    public String toString() {
        // The hash code lets log lines tell apart two instances whose fields are equal.
        return "DoorLockInfo(" + hashCode() + "){" +
                "mConStatus=" + mConStatus +
                "mDiscFlag=" + mDiscFlag +
                ", mDeviceId=" + mDeviceId +
                ", mCCSId=" + mCCSId +
                ", mUnifiedId=" + mUnifiedId +
                ", mSubdeviceId=" + mSubdeviceId +
                ", mDoorName='" + mDoorName +
                ", mAuthType=" + mAuthType +
                ", mAuthData1=" + mAuthData1 +
                ", mAuthData2=" + mAuthData2 +
                ", mLockState=" + mLockState +
                ", mBattery=" + mBattery +
                '}';
    }

    public int getLockStateDrawableId() {
        int drawableId = R.drawable.dl_trouble;
        // Error flag 1 or 3, a connection error or a failed isAuthenticated check overrides the
        // lock state with the trouble icon. An unknown state such as -1 falls back to the locked
        // icon.
        if (mErrorFlag == 1 || mErrorFlag == 3 || hasConStatusConnectionError() || !isAuthenticated()) {
            drawableId = R.drawable.dl_trouble;
        } else {
            switch (mLockState) {
                case LOCK_STATE_LOCK:
                    drawableId = R.drawable.dl_lock1;
                    break;
                case LOCK_STATE_UNLOCK:
                    drawableId = R.drawable.dl_lock0;
                    break;
                case LOCK_STATE_OPEN:
                    drawableId = R.drawable.dl_closed0;
                    break;
                case LOCK_STATE_CLOSE:
                    drawableId = R.drawable.dl_closed1;
                    break;
                default:
                    drawableId = R.drawable.dl_lock1;
            }
        }
        return drawableId;
    }

    private boolean isUILoadingState() {
       return (mDoorLockUIState == UISTATE.SPINNER_NEED || mDoorLockUIState == UISTATE.SPINNER_SHOW);
    }

    public int getLockStateStringId() {
        int stringId = R.string.doorlock_lock;
        // Uses the same trouble rule as getLockStateDrawableId. While a spinner is needed or
        // shown, the label names the move toward the opposite state: LOCK with SPINNER_SHOW reads
        // doorlock_unlocking, and OPEN reads doorlock_closing.
        if (mErrorFlag == 1 || mErrorFlag == 3 || hasConStatusConnectionError() || !isAuthenticated()) {
            stringId = R.string.doorlock_trouble;
        } else {
            switch (mLockState) {
                case LOCK_STATE_LOCK:
                    if(isUILoadingState()){
                        stringId = R.string.doorlock_unlocking;
                    }else{
                        stringId = R.string.doorlock_lock;
                    }
                    break;
                case LOCK_STATE_UNLOCK:
                    if(isUILoadingState()){
                        stringId = R.string.doorlock_locking;
                    }else{
                        stringId = R.string.doorlock_unlock;
                    }
                    break;
                case LOCK_STATE_OPEN:
                    if(isUILoadingState()){
                        stringId = R.string.doorlock_closing;
                    }else{
                        stringId = R.string.doorlock_open;
                    }
                    break;
                case LOCK_STATE_CLOSE:
                    if(isUILoadingState()){
                        stringId = R.string.doorlock_opening;
                    }else{
                        stringId = R.string.doorlock_close;
                    }
                    break;
                default:
                    stringId = R.string.doorlock_lock;
            }
        }
        return stringId;
    }

    public int getLockState() {
        return mLockState;
    }

    /**
     * Gives the target state for a toggle, and -1 when the state is unknown, as before any status
     * arrives.
     */
    public int getOppositeLockState() {
        int result = -1;
        if (mLockState == LOCK_STATE_LOCK) {
            result = LOCK_STATE_UNLOCK;
        } else if (LOCK_STATE_CLOSE == mLockState) {
            result = LOCK_STATE_OPEN;
        } else if (LOCK_STATE_UNLOCK == mLockState) {
            result = LOCK_STATE_LOCK;
        } else if (LOCK_STATE_OPEN == mLockState) {
            result = LOCK_STATE_CLOSE;
        }
        return result;
    }

    /**
     * LOCK and CLOSE return true; UNLOCK, OPEN and -1 return false.
     */
    public boolean isLockedOrClosed(){
        return  mLockState == LOCK_STATE_LOCK || LOCK_STATE_CLOSE == mLockState;
    }

    @Override
    public boolean updateInfo(UnifiedPropertyDevice device) {
        boolean isNewState = false;
        // The base class is asked first; when it reports an update, its result is returned and the
        // controls below are not examined.
        boolean infoUpdated = super.updateInfo(device);
        if (!infoUpdated) {
            String control = device.getControl();
            if ("name".equals(control)) {
                // A name change returns false, so DoorLocksDataManager schedules no notification
                // for it.
                mDoorName = device.getStringValue();
            } else if ("status".equals(control)) {
                int newState = device.getIntValue();
                // Uses the same mapping as newInfo, so type 1 with new status 1 becomes
                // LOCK_STATE_CLOSE. A repeated status returns false, which schedules no
                // notification.
                int lockState = LOCK_STATE_UNLOCK;
                if (2 == mDoorLockType || 1 == mDoorLockType) {
                    if (newState == 0) {
                        lockState = LOCK_STATE_OPEN;
                    } else if (1 == newState) {
                        lockState = LOCK_STATE_CLOSE;
                    } else {
                        lockState = LOCK_STATE_LOCK;
                    }
                } else {
                    if (newState == 0) {
                        lockState = LOCK_STATE_UNLOCK;
                    } else {
                        lockState = LOCK_STATE_LOCK;
                    }
                }
                isNewState = lockState != mLockState;
                mLockState = lockState;
            } else if ("battery".equals(control)) {
                int newBattery = device.getIntValue();
                // Reports a change only when the level differs; for example, 80 after 80 returns
                // false.
                isNewState = (newBattery != mBattery);
                mBattery = newBattery;
            }
        } else {
            isNewState = infoUpdated;
        }
        return isNewState;
    }

    public UISTATE getDoorLockUIState(){
        return mDoorLockUIState;        
    }
    
    /**
     * Set by the view to drive the transitional label; newInfo starts every entry at IDLE and
     * updateInfo never changes it.
     */
    public void setUIState(UISTATE mDoorLockUIState){
        this.mDoorLockUIState = mDoorLockUIState;
    }
    
    public boolean isUIState(UISTATE mDoorLockUIState){
        return this.mDoorLockUIState  == mDoorLockUIState; 
    }
}
