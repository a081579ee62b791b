/*
 * Holds one device's authentication and connection state, built either from one of four
 * device-info types or from a JSON record, and then read through status checks. The integer
 * connection status drives most checks: 0 is the only value hasProblem accepts, 1 is what
 * isNotDiscovered tests, 2 isNotAuthenticated, 3 hasConnectionFailure and 5 isDiscovering. The
 * auth type decides which auth data string holds the status message and whether a nonzero status
 * blocks authentication. After construction only the connection status, the first auth data
 * string, the discovery flag and the discovery list can change.
 */
package com.bratevo.tcandroid.module.unified.authentication;

import com.bratevo.tcandroid.module.unified.doorlock.data.DoorLockInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class AuthenticationModule {



    private String mModuleName;
    private String mModuleId;

    private int mAuthType;
    private String mAuthData1;
    private String mAuthData2;

    private String mCCSId;

    private int mConStatus;
    private String mConError;

    private boolean mIsSupportLogout;

    private int mDiscFlag;
    private ArrayList<DiscItem> mDiscList;

    /**
     * Stores each argument as given; the discovery list reference is kept, not copied, so later
     * changes made through another holder of that list show up here.
     */
    public AuthenticationModule(String moduleId, String ccsId, String moduleName ,int authType, String authData1, String authData2,
                                int conStatus, String conError, boolean isSupportLogout, int discFlag, ArrayList<DiscItem> discList){

        this.mAuthType = authType;
        this.mAuthData1 = authData1;
        this.mAuthData2 = authData2;

        this.mModuleId = moduleId;
        this.mCCSId = ccsId;
        this.mModuleName = moduleName;
        this.mConStatus = conStatus;
        this.mConError = conError;

        this.mDiscFlag = discFlag;
        this.mDiscList = discList;

        this.mIsSupportLogout = isSupportLogout;
    }

    /**
     * The four newModule overloads differ only in which name field becomes the module name; every
     * other value is taken from the same-named fields and getters of the info object.
     */
    public static AuthenticationModule newModule(LightingInfo info) {
        return new AuthenticationModule(info.mDeviceId, info.mCCSId, info.mLightingItemName,
                info.mAuthType, info.mAuthData1, info.mAuthData2, info.getConStatus(), info.getConError(),
                info.mIsSupportLogout, info.getDiscFlag(), info.getDiscList());
    }

    public static AuthenticationModule newModule(ScenesInfo info) {
        return new AuthenticationModule(info.mDeviceId, info.mCCSId, info.mScenesName,
                info.mAuthType, info.mAuthData1, info.mAuthData2, info.getConStatus(),  info.getConError(),
                info.mIsSupportLogout, info.getDiscFlag(), info.getDiscList());
    }

    public static AuthenticationModule newModule(ThermostatInfo info) {
        return new AuthenticationModule(info.mDeviceId, info.mCCSId, info.mThermostatName,
                info.mAuthType, info.mAuthData1, info.mAuthData2, info.getConStatus(), info.getConError(),
                info.mIsSupportLogout, info.getDiscFlag(), info.getDiscList());
    }

    public static AuthenticationModule newModule(DoorLockInfo info){
        return new AuthenticationModule(info.mDeviceId, info.mCCSId, info.mDoorName,
                info.mAuthType, info.mAuthData1, info.mAuthData2, info.getConStatus(), info.getConError(),
                info.mIsSupportLogout, info.getDiscFlag(), info.getDiscList());
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getModuleName() {
        return mModuleName;
    }


    public int getAuthType() {
        return mAuthType;
    }

    public String getCCSId() {
        return mCCSId;
    }

    public void setConStatus(int conStatus) {
        this.mConStatus = conStatus;
    }

    public String getWebUrl() {
        if(mAuthData1 != null && mAuthData1.trim().length() >= 1){
            return mAuthData1;
        }

        return "http://";
    }

    /**
     * Types 1 to 4 count as authenticated only while the status is 0, type 0 counts as
     * authenticated whatever the status, and any other type, for example 7, is never
     * authenticated.
     */
    public boolean isAuthenticated() {

        switch(mAuthType){
            case 1:
                return mConStatus == 0;
            case 2:
                return mConStatus == 0;
            case 3:
                return mConStatus == 0;
            case 4:
                return mConStatus == 0;
            case 0:
                return true;
        }

        return false;
    }

    /**
     * Every status other than 0 returns true, including values with no case such as 5, so a module
     * that is still discovering also reports a problem.
     */
    public boolean hasProblem(){
        switch(mConStatus){

            case 0:
                return false;

            case 1:
                return true;

            case 2:
                return true;

            case 3:
                return true;

            case 4:
                return true;

            default:
                return true;
        }
    }

    /**
     * Only status 3 counts as a connection failure; 1, 2 and 5 are problems but not failures.
     */
    public boolean hasConnectionFailure() {
        switch(mConStatus){
            case 3:
                return true;
        }
        return false;
    }

    public static AuthenticationModule newInfo(JSONWrapper json) {
        String moduleId = json.getString("id");
        String moduleName = json.getString("name");
        int mAuthType = json.getInt("authtype");
        String mAuthData1 = json.getString("authdata1");
        String mAuthData2 = json.getString("authdata2");
        String ccsId = json.getString("ccsid");
        int mConStatus = json.getInt("constatus");
        String mConError = json.getString("conerror");
        // Logout support is true only for exactly 1, so 0, 2 or any other value gives false.
        boolean isSupportLogout = json.getInt("supportlogout") == 1;
        int mDiscFlag = json.getInt("discflag");
        ArrayList<DiscItem> mDiscList = json.getDiscList();
        return new AuthenticationModule(moduleId, ccsId, moduleName, mAuthType, mAuthData1, mAuthData2, mConStatus, mConError, isSupportLogout, mDiscFlag, mDiscList);

    }

    @Override
    public String toString() {
        // The discovery list is printed element by element, or as null when no list is held.
        return "AuthenticationModule{" +
                ", mModuleName='" + mModuleName + '\'' +
                ", mConStatus=" + mConStatus +
                ", mDiscList=" + (mDiscList == null ? null : Arrays.toString(mDiscList.toArray())) +
                '}';
    }

    public boolean isEmailType() {
        return false;
    }

    public boolean isPINType() {
        return 2 == mAuthType;
    }

    public boolean isMethodType() {
        return 4 == mAuthType;
    }

    public boolean isSupportSSHWebView() {
        return false;
    }

    /**
     * For type 4 the message is kept in auth data 1, the same field getWebUrl reads; every other
     * type keeps it in auth data 2.
     */
    public String getStatusMessage(){

        if(4 == mAuthType){
            return mAuthData1;
        }

        return mAuthData2;
    }

    public boolean isSupportLogout() {
        return mIsSupportLogout;
    }


    public boolean isNotDiscovered() {
        return 1 == mConStatus;
    }

    public boolean isNotAuthenticated(){

        return 2 == mConStatus;
    }

    public int getConStatus() {
        return mConStatus;
    }

    public String getConError() {
        return mConError;
    }


    /**
     * Compares only the connection status, not identity; the argument must not be null.
     */
    public boolean isSameStatus(AuthenticationModule module) {

        return mConStatus == module.mConStatus;
    }

    /**
     * Identity rests on the module id alone: false when the argument or this module's id is null,
     * and false when only the argument's id is null because equals rejects null.
     */
    public boolean isSame(AuthenticationModule module){

        return module != null && mModuleId != null && mModuleId.equals(module.getModuleId());
    }

    public String getAuthData1() {
        return mAuthData1;
    }

    /**
     * Changing auth data 1 changes the web URL and, for type 4, the status message too.
     */
    public void setAuthData1(String authData1) {
        this.mAuthData1 = authData1;
    }

    public String getAuthData2() {
        return mAuthData2;
    }

    public boolean isDiscovering(){
        return 5 == mConStatus;
    }


    public int getDiscFlag() {
        return mDiscFlag;
    }

    public void setDiscFlag(int discFlag) {
        this.mDiscFlag = discFlag;
    }

    public ArrayList<DiscItem> getDiscList() {
        return mDiscList;
    }

    /**
     * Replaces the list reference without copying, so the caller and this module share the same
     * list afterwards.
     */
    public void setDiscList(ArrayList<DiscItem> discList) {
        this.mDiscList = discList;
    }



}
