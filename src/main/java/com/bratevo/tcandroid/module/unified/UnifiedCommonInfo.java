/*
 * Holds the connection, error, authentication, discovery and identity state of a unified device.
 * The full constructor fills it, and updateInfo then patches it one property at a time. The
 * predicate methods turn the raw integer codes mConStatus and mErrorFlag into yes/no answers for
 * callers. An auth type of 0 makes isAuthenticated and isConstatusOK true whatever the status is.
 */
package com.bratevo.tcandroid.module.unified;

import android.util.Log;

import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;

public class UnifiedCommonInfo {

    /**
     * Static, so it is shared by all instances; each run of the full constructor overwrites it
     * with the runtime class's simple name. The no-argument constructor does not set it.
     */
    protected static String TAG;

    //status
    public int mAuthType;
    public String mAuthData1;
    public String mAuthData2;
    protected int mConStatus;
    protected String mConError;

    protected String mErrorMessage;
    protected String mErrorTitle;
    protected int mErrorFlag;

    public String mDeviceId;
    public String mCCSId;
    public String mUnifiedId;
    public String mSubdeviceId;

    public boolean mIsSupportLogout = false;


    protected int mDiscFlag;
    protected ArrayList<DiscItem> mDiscList;

    public UnifiedCommonInfo() {
        // 0 is the value that isNoAuthenticationType treats as no authentication.
        mAuthType=0x00;
    }

    public UnifiedCommonInfo(int constatus, String conerror, int errorFlag, String errorMessage, String errorTitle,
                             int authtype, String authdata1, String authdata2,
                             int discFlag, ArrayList<DiscItem> discList,
                             String ccsid, String unified, String deviceId, String subdeviceId, boolean isSupportLogout) {
        TAG = getClass().getSimpleName();
        mConStatus = constatus;
        mConError = conerror;
        mErrorFlag = errorFlag;
        mErrorMessage = errorMessage;
        mErrorTitle = errorTitle;
        mAuthType = authtype;
        mAuthData1 = authdata1;
        mAuthData2 = authdata2;
        mDiscFlag = discFlag;
        mDiscList = discList;
        mCCSId = ccsid;
        mUnifiedId = unified;
        mDeviceId = deviceId;
        mSubdeviceId = subdeviceId;
        mIsSupportLogout = isSupportLogout;
    }

    /**
     * False only when authentication is used and the status is 2; for example, auth type 1 with
     * status 3 still counts as authenticated.
     */
    public boolean isAuthenticated() {
        return 0x00 == mAuthType || mConStatus != 2;
    }

    public boolean isConstatusOK() {
        // Stricter than isAuthenticated: with authentication in use, any status other than 0
        // fails, so auth type 1 with status 3 gives false.
        return 0x00 == mAuthType || mConStatus == 0;
    }

    public boolean needDiscover( ) {
        // Discovery is needed only when both the connection status and the discovery flag are
        // exactly 1.
        boolean need = 1 == mConStatus && 1 == mDiscFlag;
        Log.d(TAG, "needDiscover: " + need);
        return need;
    }

    public String getUnifiedId() {
        return mUnifiedId;
    }

    public String getSubdeviceId() {
        return mSubdeviceId;
    }

    public void setDiscFlag( int discFlag ) {
        this.mDiscFlag = discFlag;
    }

    public void setAuthType( int authType ) {
        this.mAuthType = authType;
    }

    public void setAuthData1( String authData1 ) {
        this.mAuthData1 = authData1;
    }

    public void setAuthData2( String authData2 ) {
        this.mAuthData2 = authData2;
    }

    public int getConStatus() {
        return mConStatus;
    }

    public String getConError() {
        return mConError;
    }

    public boolean isSupportLogout() {
        return mIsSupportLogout;
    }

    public boolean hasConnectionErrorFlag() {
        // Flags 0 and -1 and the warning flag 2 are excluded, so 1, 3 and any other value count as
        // connection errors.
        return 0 != mErrorFlag && -1 != mErrorFlag
                //ignore warning type;
                && 2 != mErrorFlag;
    }

    public boolean hasLockFailureErrorFlag() {
        // True only for flag 3.
        return 3 == mErrorFlag && -1 != mErrorFlag;
    }

    public int getErrorFlag() {
        return mErrorFlag;
    }

    public boolean isLightingError() {
        // Unlike hasConnectionErrorFlag, -1 counts as an error here; only 0 and the warning flag 2
        // are excluded.
        return 0 != mErrorFlag && 2 != mErrorFlag;
    }

    public boolean isThermostatError() {
        return 0 != mErrorFlag && 2 != mErrorFlag;
    }

    public boolean isThermostatErrorWithNonCritical() {
        // Any positive flag, including the warning 2, counts; 0 and negative flags such as -1 do
        // not.
        return 0 < mErrorFlag;
    }

    public boolean isWarningError() {
        return 2 == mErrorFlag;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorTitle() {
        return mErrorTitle;
    }

    public boolean needErrorIndicator() {
        // For example, with auth type 0 and flag 2 this is false, while flag 1 or 3 always turns
        // it on.
        return !isConstatusOK() || 1 == mErrorFlag || 3 == mErrorFlag;
    }

    public String getCCSId() {
        return mCCSId;
    }

    public boolean hasConStatusConnectionError( ) {
        return 3 == mConStatus;
    }

    public boolean hasProblem() {
        // Any nonzero status counts as a problem, whatever the auth type, unlike isConstatusOK.
        boolean hasProblem = 0 != mConStatus;
        Log.d(TAG, "hasProblem: " + hasProblem + ", mConStatus : " + mConStatus);
        return hasProblem;
    }

    /**
     * Dispatches on the control name of one property update. Every recognised name except disclist
     * returns true, and an unknown or null name changes nothing and returns false. Calling equals
     * on the literal keeps a null control name from throwing.
     */
    protected boolean updateInfo(final UnifiedPropertyDevice device) {
        boolean isUpdated = false;
        String cmd = device.getControl();
        if( "constatus".equals( cmd ) ) {
            mConStatus = device.getIntValue();
            isUpdated = true;
        } else if ( "conerror".equals( cmd ) ) {
            mConError = device.getStringValue();
            isUpdated = true;
        } else if ( "discflag".equals( cmd ) ) {
            setDiscFlag( device.getIntValue() );
            isUpdated = true;
        } else if ( "disclist".equals( cmd ) ) {
            // the list is stored but not reported as an update
            mDiscList = device.getDiscList();
        } else if ( "errorflag".equals( cmd ) ) {
            mErrorFlag = device.getIntValue();
            isUpdated = true;
        } else if ( "errormessage".equals( cmd ) ) {
            mErrorMessage = device.getStringValue();
            isUpdated = true;
        } else if ( "errortitle".equals( cmd ) ) {
            mErrorTitle = device.getStringValue();
            isUpdated = true;
        } else if ( "authtype".equals( cmd ) ) {
            setAuthType( device.getIntValue() );
            isUpdated = true;
        } else if ( "authdata1".equals( cmd ) ) {
            setAuthData1( device.getStringValue() );
            isUpdated = true;
        } else if ( "authdata2".equals( cmd ) ) {
            setAuthData2( device.getStringValue() );
            isUpdated = true;
        }
        return isUpdated;
    }

    public int getDiscFlag() {
        return mDiscFlag;
    }

    public ArrayList<DiscItem> getDiscList() {
        return mDiscList;
    }

    public boolean isNoAuthenticationType() {
        return 0x00 == mAuthType;
    }
}
