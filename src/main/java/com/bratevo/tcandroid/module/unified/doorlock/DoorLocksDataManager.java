/*
 * Keeps the in-memory list of door locks built from unified-protocol data and reports changes to a
 * single listener. A full list arriving through onListLoaded replaces the list and notifies at
 * once with isInitHint true. Per-device updates through onDataUpdated are matched to entries by
 * name or unified id, and their changes are batched on a worker HandlerThread into one delayed
 * notification. Authentication commands reaching onDataLoaded update the shared
 * UnifiedMainModule.authModuleList instead. A null list means nothing has loaded yet or it was
 * cleared, so getCount reports 0 and isLoadingDone false.
 */
package com.bratevo.tcandroid.module.unified.doorlock;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.doorlock.data.DoorLockInfo;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedModuleDataManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;

import java.util.ArrayList;
import java.util.HashMap;

public class DoorLocksDataManager implements UnifiedModuleDataManager.UnifiedModuleDataObserver {

    private static final String TAG = DoorLocksDataManager.class.getSimpleName();

    /**
     * Message code for the batched change notification; pending copies are removed before each
     * post, so this class keeps at most one queued.
     */
    private static final int MESSAGE_NOTIFY_NEW_UPDATE_DATA = 1;

    /**
     * Callbacks arrive on the thread that delivered the data, except the batched change
     * notification, which runs on this manager's worker thread.
     */
    public interface OnDoorLocksInfoUpdateListener {
        /**
         * isInitHint is true only right after a full list load through onListLoaded.
         */
        void onDoorLocksInfoUpdate(boolean isInitHint);

        void onDataLoadFailed(UnifiedPropertyCommand command);

		/**
		 * Fired after an authentication module's connection status is set from a constatus update.
		 */
		void onConstatusUpdate();
	}

    /**
     * Null until onListLoaded runs and again after clear or clearInfos; getDoorLocksInfos returns
     * this same list, not a copy.
     */
    private ArrayList<DoorLockInfo> mDoorLockInfos = null;

    private OnDoorLocksInfoUpdateListener mListener = null;

    private Handler mHandler = null;

    public DoorLocksDataManager() {
        HandlerThread workerThread = new HandlerThread("DoorLocksDataManager");
        workerThread.start();
        mHandler = new Handler(workerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_NOTIFY_NEW_UPDATE_DATA) {
                    notifyInfoUpdateListener(false);
                }
                super.handleMessage(msg);
            }
        };
    }

    public void setListener(OnDoorLocksInfoUpdateListener l) {
        mListener = l;
    }

    /**
     * Get doorlock information from device id.
     */
    public DoorLockInfo getDoorLockInfo(String deviceId) {
        // Returns the first entry whose mDeviceId equals deviceId; TextUtils.equals also matches
        // null to null. Returns null when nothing matches or no list is loaded.
        if (mDoorLockInfos != null) {
            for (DoorLockInfo info : mDoorLockInfos) {
                if (TextUtils.equals(info.mDeviceId, deviceId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Check whether the authentication module exist.
     */
	public boolean hasAuthenticationModule() {
		boolean has = false;
		
		// True as soon as one non-null entry reports isNoAuthenticationType() false; an unloaded
		// or empty list gives false.
		if (mDoorLockInfos != null) {
			for (DoorLockInfo mdoorlockInfo : mDoorLockInfos) {
				if (mdoorlockInfo != null && mdoorlockInfo.isNoAuthenticationType() == false) {
					has = true;
					break;
				}
			}
		}
		
		Log.d(TAG, "hasAuthenticationModule: ##" + has);
		
		return has;
	}

	private void notifyInfoUpdateListener(boolean isInitHint) {
        if (mListener != null) {
            mListener.onDoorLocksInfoUpdate(isInitHint);
        }
    }

    @Override
    public void onDataLoadFailed(UnifiedPropertyCommand command) {
        if (mListener != null) {
            mListener.onDataLoadFailed(command);
        }
    }

	/**
	 * Copies the shared static module list into a new ArrayList, so callers can add or remove
	 * without changing UnifiedMainModule.authModuleList, though the module objects are shared. A
	 * null shared list yields an empty list.
	 */
	public ArrayList<AuthenticationModule> getAuthenticationModuleList() {
		ArrayList<AuthenticationModule> modulelist = new ArrayList<AuthenticationModule>();

		if (UnifiedMainModule.authModuleList != null) {
			for (AuthenticationModule mAuthenticationModule : UnifiedMainModule.authModuleList) {
				modulelist.add(mAuthenticationModule);
			}
		}

		return modulelist;
	}

    @Override
    public void onListLoaded(UnifiedPropertyCommand command, ArrayList<JSONWrapper> listData) {
        // Replaces the previous list rather than merging. Records for which newInfo returns null
        // are dropped, so getCount can be lower than the data size. A null listData still counts
        // as loaded, with an empty list.
        mDoorLockInfos = new ArrayList<DoorLockInfo>();
        int size = listData == null ? 0 : listData.size();
        Log.d(TAG, "onListLoaded, list data size : " + size);
        for (int i = 0; i < size; ++i) {
            DoorLockInfo doorInfo = DoorLockInfo.newInfo(listData.get(i));
            if (doorInfo != null) {
                mDoorLockInfos.add(doorInfo);
            }
        }
        notifyInfoUpdateListener(true);
    }

    @Override
    public void onDataLoaded(UnifiedPropertyCommand command,
            HashMap<String, ArrayList<JSONWrapper>> originalData) {
        // A null map returns before the authentication branch, so no auth module is updated in
        // that case.
        if (null == originalData) {
            Log.d(TAG, "onDataLoaded, data is null.");
            return;
        }
		// Authentication results update the shared modules by control name and return without a
		// door-lock change notification; only constatus reaches the listener, through
		// onConstatusUpdate.
		if ("authentication".equals(command.getType())) {
            ArrayList<UnifiedPropertyDevice> deviceList = command.getDevice();
			if(deviceList != null){
                for(UnifiedPropertyDevice oneDevice : deviceList){
                    if("constatus".equals(oneDevice.getControl())){
                        updateConstatusAuthModule(oneDevice);
                    } else if("authdata1".equals(oneDevice.getControl())
                        || "disclist".equals(oneDevice.getControl())){
                        updateAuthModule(oneDevice);
                    }
                }
            }
			return;
		}
        // Any other command notifies with isInitHint false when the map has at least one key, even
        // if its lists are empty.
        int size = originalData.size();
		if (size > 0) {
			notifyInfoUpdateListener(false);
		}
    }

    private boolean updateDoorLockInfo(DoorLockInfo info, UnifiedPropertyDevice device) {
        String deviceName = device.getDeviceName();
        String unifiedId = device.getUnifiedId();
        boolean result = false;
        // An entry matches when either the device name equals mDoorName or the unified ids are
        // equal. The result reports the match, not whether anything changed.
        if ((deviceName != null && deviceName.equals(info.mDoorName)) ||
                (unifiedId != null && unifiedId.equals(info.getUnifiedId()))) {
            boolean infoUpdated = info.updateInfo(device);
            if (infoUpdated) {
                // Removing the pending message before posting restarts the 100 ms delay. For
                // example, five status changes 20 ms apart give one notification about 100 ms
                // after the last.
                mHandler.removeMessages(MESSAGE_NOTIFY_NEW_UPDATE_DATA);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_NOTIFY_NEW_UPDATE_DATA),
                        100);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onDataUpdated(ArrayList<UnifiedPropertyDevice> dataList) {
        if (mDoorLockInfos == null || dataList == null) {
            return;
        }

        // Every device is offered to every entry, so one device record can update several entries
        // that share a name or unified id.
        for (DoorLockInfo info : mDoorLockInfos) {
            for (UnifiedPropertyDevice device : dataList) {
                updateDoorLockInfo(info, device);
            }
        }
    }

    /**
     * Drops only the reference, so isLoadingDone turns false while the listener stays set and a
     * list already handed out keeps its entries.
     */
    public void clearInfos() {
        mDoorLockInfos = null;
    }

    public boolean isLoadingDone() {
        return (mDoorLockInfos != null);
    }

    public ArrayList<DoorLockInfo> getDoorLocksInfos() {
        return mDoorLockInfos;
    }

    /**
     * Unlike clearInfos, this empties the list in place, which also empties any list previously
     * returned by getDoorLocksInfos, and it detaches the listener.
     */
    public void clear() {
        if (mDoorLockInfos != null) {
            mDoorLockInfos.clear();
            mDoorLockInfos = null;
        }
        mListener = null;
    }

    public int getCount() {
        return mDoorLockInfos == null ? 0 : mDoorLockInfos.size();
    }
	
	private void updateConstatusAuthModule(UnifiedPropertyDevice device){
		if (UnifiedMainModule.authModuleList != null) {
			for (AuthenticationModule mAuthenticationModule : UnifiedMainModule.authModuleList) {
                Log.d(TAG, "[dijeon] updateConstatusAuthModule " + mAuthenticationModule.getCCSId());
				// Stops at the first module whose CCS id equals the device's subdevice id; the
				// listener is told once, and only when a match was found.
				if (mAuthenticationModule.getCCSId().equals(device.getSubdeviceId())) {
                    Log.d(TAG, "[dijeon] updateConstatusAuthModule find >> " + device.getSubdeviceId() + " : " + device.getIntValue());
                    int constatus = device.getIntValue();
					mAuthenticationModule.setConStatus(constatus);
					if(mListener != null){
						mListener.onConstatusUpdate();
					}
                    break;
				}
			}
		}
	}

    /**
     * Uses the same first-match rule as updateConstatusAuthModule, but sets authdata1 or the disc
     * list and notifies no listener.
     */
    private void updateAuthModule(UnifiedPropertyDevice device){
        if (UnifiedMainModule.authModuleList != null) {
			for (AuthenticationModule mAuthenticationModule : UnifiedMainModule.authModuleList) {
				if (mAuthenticationModule.getCCSId().equals(device.getSubdeviceId())) {
                    if("authdata1".equals(device.getControl())){
                        String data = device.getStringValue();
						mAuthenticationModule.setAuthData1(data);
                        Log.d(TAG, "[dijeon] updateAuthModule setData UNIFIED_PARAM_NAME_AUTHDATA1 >> " + mAuthenticationModule.getAuthData1());
                    } else if("disclist".equals(device.getControl())){
                        mAuthenticationModule.setDiscList(device.getDiscList());
						Log.d(TAG, "[dijeon] updateAuthModule setData UNIFIED_PARAM_NAME_DISCLIST >> " + mAuthenticationModule.getDiscList());
                    }

                    return;
                }
            }
        }
    }
}
