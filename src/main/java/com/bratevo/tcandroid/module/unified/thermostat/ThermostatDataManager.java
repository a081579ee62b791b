/*
 * Keeps the thermostat list, the default-room thermostat and the current selection, fed by
 * data-manager callbacks, and reports changes to one listener. onListLoaded rebuilds the list,
 * onDataLoaded records the default room or updates authentication modules, and onDataUpdated
 * pushes device changes into matching entries. Device updates are coalesced on a private handler
 * thread, which re-points the default and selections at the list instance before notifying.
 * Loading counts as done once the list exists and the default-room answer has arrived or failed.
 * Most list access is synchronized on this object, and the handler takes the same monitor.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedModuleDataManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class ThermostatDataManager implements UnifiedModuleDataManager.UnifiedModuleDataObserver {

	private static final String TAG = "ThermostatDataManager";

	public static final int MESSAGE_NOTIFY_NEW_UPDATE_DATA = 1;

	/**
	 * Null means not loaded or cleared; an empty list means loaded with no thermostats.
	 */
	private ArrayList<ThermostatInfo> mThermostatInfos = null;

	private ThermostatInfo mDefaultRoomThermostatInfo;
	private ThermostatInfo mSelectedDefaultRoomThermostatInfo;
	private ThermostatInfo mSelectedThermostatInfo;
	/**
	 * Set when the default-room answer arrives, or fails while a listener is attached; reset by
	 * clear or setDefaultReceived.
	 */
	private boolean mDefaultReceived;

	private OnThermostatInfoUpdateListener mListener = null;
	private Handler mHandler = null;

	public interface OnThermostatInfoUpdateListener {
		void onDataLoadFailed(UnifiedPropertyCommand command);

		void onConstatusUpdate();

		void onThermostatInfoUpdate(boolean isFinished);

	}

	public ThermostatDataManager() {
		// The thread starts here and its looper backs mHandler, so delayed update notifications
		// run off the caller's thread.
		HandlerThread thread = new HandlerThread("ThermostatDataManager");
		thread.start();
		mHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_NOTIFY_NEW_UPDATE_DATA:
					ThermostatInfo info = (ThermostatInfo) msg.obj;
					synchronized (ThermostatDataManager.this) {
						// When the updated entry is the default room, the default and both
						// selections are looked up again by unified id so they point at the list's
						// current instance; they become null if the id is no longer listed.
						if (hasDefaultRoomsThermosatatInfo() && info.isSame(mDefaultRoomThermostatInfo)) {
							mDefaultRoomThermostatInfo = getThermostatInfoByUnifiedId(mDefaultRoomThermostatInfo
									.getUnifiedId());
							mSelectedDefaultRoomThermostatInfo = mDefaultRoomThermostatInfo;
							mSelectedThermostatInfo = mDefaultRoomThermostatInfo;
						}
					}
					// Runs on the handler thread, outside the lock, with isFinished false.
					notifyInfoUpdateListener(false);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Linear search by mDeviceId; TextUtils.equals lets a null deviceId match an entry whose id is
	 * null.
	 */
	public synchronized ThermostatInfo getThermostatInfo(String deviceId) {
		if (mThermostatInfos != null) {
			for (ThermostatInfo info : mThermostatInfos) {
				if (TextUtils.equals(info.mDeviceId, deviceId)) {
					return info;
				}
			}
		}
		return null;
	}

	private void notifyInfoUpdateListener(boolean isFinished) {
		if (mListener != null) {
			mListener.onThermostatInfoUpdate(isFinished);
		}
	}

	@Override
	public void onDataLoadFailed(UnifiedPropertyCommand command) {
		if (mListener != null) {
			// Counts a failed default-room request as answered, so isLoadingDone can still turn
			// true.
			if (command.hasControl("tcldefaultroomname")) {
				mDefaultReceived = true;
			}
			mListener.onDataLoadFailed(command);
		}
	}

	public boolean isLoadingDone() {
		boolean isLoadingDone = mThermostatInfos != null && mDefaultReceived;
		Log.d(TAG, "isLoadingDone: " + isLoadingDone);
		return isLoadingDone;
	}

	public synchronized void initThermostatInfos() {
		mThermostatInfos = new ArrayList<ThermostatInfo>();
	}

	public synchronized void setNullThermostatInfos() {
		mThermostatInfos = null;
	}

	public boolean isNoThermostatInfo() {
		// True both before loading and after a load that produced no entries.
		return mThermostatInfos == null || mThermostatInfos.size() <= 0;
	}

	/**
	 * Returns a new list, empty when the shared static list is null.
	 */
	public ArrayList<AuthenticationModule> getAuthenticationModuleList() {
		ArrayList<AuthenticationModule> list = new ArrayList<AuthenticationModule>();
		if(UnifiedMainModule.authModuleList != null){
			for (AuthenticationModule module : UnifiedMainModule.authModuleList) {
				list.add(module);
			}
		}
		return list;
	}

	@Override
	public synchronized void onListLoaded(UnifiedPropertyCommand command, ArrayList<JSONWrapper> dataList) {
		// refresh Data
		mThermostatInfos = new ArrayList<ThermostatInfo>();
		int listSize = dataList == null ? 0 : dataList.size();
		Log.d(TAG, "onListLoaded, list data size : " + listSize);
		for (int i = 0; i < listSize; i++) {
			JSONWrapper jsonWrapper = dataList.get(i);
			ThermostatInfo info = ThermostatInfo.newInfo(jsonWrapper);
			// Entries for which newInfo returns null are skipped.
			if (info != null) {
				mThermostatInfos.add(info);
			}
		}
		// Swaps a placeholder default, created when the default arrived before the list, for the
		// list instance with the same unified id; if the id is not listed, the default becomes
		// null.
		if (hasDefaultRoomsThermosatatInfo()) {
			mDefaultRoomThermostatInfo = getThermostatInfoByUnifiedId(mDefaultRoomThermostatInfo.getUnifiedId());
			mSelectedDefaultRoomThermostatInfo = mDefaultRoomThermostatInfo;
		}

		// Notifies with isFinished true only when the default-room answer is already in; otherwise
		// only a later onDataLoaded notifies, with false.
		if (isLoadingDone()) {
			notifyInfoUpdateListener(true);
		}
	}

	@Override
	public synchronized void onDataLoaded(UnifiedPropertyCommand command, HashMap<String, ArrayList<JSONWrapper>> dataList) {
		int size = dataList == null ? 0 : dataList.size();

		if (command.hasControl("tcldefaultroomname")) {
			if (size > 0) {
				// Takes the first list among the map's values; its first element's "value" string
				// is the default room's unified id.
				Collection<ArrayList<JSONWrapper>> values = dataList.values();
				ArrayList<JSONWrapper> valueList = values == null || values.isEmpty() ? null : values.iterator().next();
				JSONWrapper temp = null;
				if (valueList != null && !valueList.isEmpty()) {
					temp = valueList.get(0);
				}
				if (temp != null) {
					final String unifiedId = temp.getString("value");
					Log.d(TAG, "onDataLoaded: unifiedId : " + unifiedId);
					// An empty id or the literal "NULL" means no default room and clears the
					// default and both selections.
					if (!TextUtils.isEmpty(unifiedId) && !"NULL".equals(unifiedId)) {
						ThermostatInfo info = getThermostatInfoByUnifiedId(unifiedId);
						// If the list is not loaded yet or lacks the id, a placeholder holding
						// only the id is used until onListLoaded resolves it.
						mDefaultRoomThermostatInfo = info == null ? new ThermostatInfo(unifiedId) : info;
						mSelectedDefaultRoomThermostatInfo = mDefaultRoomThermostatInfo;
						mSelectedThermostatInfo = mDefaultRoomThermostatInfo;
						Log.d(TAG, "onDataLoaded: " + info + ", mDefaultRoomThermostatInfo : "
								+ mDefaultRoomThermostatInfo);
					} else {
						mDefaultRoomThermostatInfo = null;
						mSelectedDefaultRoomThermostatInfo = null;
						mSelectedThermostatInfo = null;
					}
				} else {
					Log.e(TAG, "onDataChanged, wrong data received. data : "
							+ (valueList != null ? Arrays.toString(valueList.toArray()) : null));
				}
				// Set even when the payload was malformed, but only when the map was not empty.
				mDefaultReceived = true;
				notifyInfoUpdateListener(false);
			}
		} else if ("authentication".equals(command.getType())) {
			// Each device is routed by its control: "constatus" goes to setConStatus, while
			// "authdata1" and "disclist" set data on the authentication module with the same id.
			ArrayList<UnifiedPropertyDevice> devices = command.getDevice();
			if (devices != null) {
				for (UnifiedPropertyDevice device : devices) {
					if ("constatus".equals(device.getControl())) {
						updateConstatusAuthModule(device);
					} else if ("authdata1".equals(device.getControl()) || 
								"disclist".equals(device.getControl())) {
						updateAuthModule(device);
					}
				}
			}
			return;
		} else {
			Log.d(TAG, "onDataChanged, data is empty.");
		}
	}

	/**
	 * Leaves mSelectedDefaultRoomThermostatInfo and mDefaultReceived unchanged.
	 */
	public void initDefaultInfo() {
		mDefaultRoomThermostatInfo = null;
		mSelectedThermostatInfo = null;
	}

	private ThermostatInfo getThermostatInfoByUnifiedId(String unifiedId) {
		if (mThermostatInfos == null || unifiedId == null) {
			return null;
		}
		for (ThermostatInfo thermostatInfo : mThermostatInfos) {
			if (unifiedId.equals(thermostatInfo.getUnifiedId())) {
				return thermostatInfo;
			}
		}
		return null;
	}

	/**
	 * Matches by device name or unified id and returns true on any match, even when the update is
	 * ignored or changes nothing.
	 */
	public boolean updateThermostatInfo(ThermostatInfo info, UnifiedPropertyDevice device) {
		String deviceName = device.getDeviceName();
		String unifiedId = device.getUnifiedId();
		if ((deviceName != null && deviceName.equals(info.mThermostatName))
				|| (unifiedId != null && unifiedId.equals(info.getUnifiedId()))) {
			Log.d(TAG, "REST_API, FOUND updateThermostatInfo, device : " + device + ", lightingInfo : " + info);
			
			// Status and error controls clear the shared user-event flag, so they are always
			// applied.
			if ("hvacstatus".equals(device.getControl())  
				|| isContainErrorControl(device)) {
				Log.d(TAG, "REST_API, FOUND control UNIFIED_PARAM_NAME_HVACSTATUS");
				FragmentThermostat.m_userEvent = false;
			}
			//if the button is pressed, ignore the incoming device. If not pressed update the status.
			if (!FragmentThermostat.m_userEvent) {
				if (info.updateInfo(device)) {
					 // Removing pending messages first coalesces a burst: updates within 100 ms
					 // give one notification, carrying the last changed info.
					 mHandler.removeMessages(MESSAGE_NOTIFY_NEW_UPDATE_DATA);
					 mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_NOTIFY_NEW_UPDATE_DATA, -1, -1, info),
					 100);
				}
			}

			return true;
		}
		return false;
	}
	
	private boolean isContainErrorControl(UnifiedPropertyDevice device) {
		try {
			return "conerror".equals(device.getControl())	
					|| "errorflag".equals(device.getControl())
					|| "errormessage".equals(device.getControl())
					|| "errortitle".equals(device.getControl());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public synchronized void onDataUpdated(ArrayList<UnifiedPropertyDevice> devices) {
		Log.d(TAG, "onDataUpdated: devices : " + devices);
		if (mThermostatInfos != null && devices != null) {
			// Every device is offered to every entry, so one device updates each entry whose name
			// or id matches it.
			for (ThermostatInfo info : mThermostatInfos) {
				for (UnifiedPropertyDevice device : devices) {
					updateThermostatInfo(info, device);
				}
			}
		} else {
			Log.d(TAG, "onDataUpdated: null check, mThermostatInfos : " + mThermostatInfos + ", devices : " + devices);
		}
	}

	/**
	 * Returns a fresh list so callers can iterate without the lock; the ThermostatInfo objects
	 * themselves are shared.
	 */
	public synchronized ArrayList<ThermostatInfo> getThermostatInfos() {
		ArrayList<ThermostatInfo> temp = new ArrayList<ThermostatInfo>();
		if (mThermostatInfos != null) {
			for (ThermostatInfo info : mThermostatInfos) {
				temp.add(info);
			}
		}
		return temp;
	}

	public void setListener(OnThermostatInfoUpdateListener listener) {
		mListener = listener;
	}

	public void setDefaultReceived(boolean defaultReceived) {
		this.mDefaultReceived = defaultReceived;
	}

	public void setSelectedDefaultRoomThermostatInfo(ThermostatInfo selected) {
		mSelectedDefaultRoomThermostatInfo = selected;
	}

	public void setSelectedThermostatInfo(ThermostatInfo selected) {
		mSelectedThermostatInfo = selected;
	}

	public boolean hasDefaultRoomsThermosatatInfo() {
		boolean hasDefaultRoomThermostatInfo = mDefaultRoomThermostatInfo != null;
		Log.d(TAG, "hasDefaultRoomsThermosatatInfo: " + hasDefaultRoomThermostatInfo + ", this : " + this);
		return hasDefaultRoomThermostatInfo;
	}

	public boolean hasSelectedThermostatInfo() {
		boolean hasSelectedThermostat = mSelectedThermostatInfo != null;
		Log.d(TAG, "hasSelectedThermostatInfo: " + hasSelectedThermostat + ", this : " + this);
		return hasSelectedThermostat;
	}

	public ThermostatInfo getDefaultThermostatInfo() {
		return mDefaultRoomThermostatInfo;
	}

	public ThermostatInfo getSelectedDefaultThermostatInfo() {
		return mSelectedDefaultRoomThermostatInfo;
	}

	// refreshes the selection with the matching instance from the current list
	public synchronized ThermostatInfo getSelectedThermostatInfo() {
		// If no list entry isSame the selection, the stored instance is returned unchanged.
		if (mSelectedThermostatInfo != null) {
			if (mThermostatInfos != null) {
				for (ThermostatInfo info : mThermostatInfos) {
					if (mSelectedThermostatInfo.isSame(info)) {
						mSelectedThermostatInfo = info;
						break;
					}
				}
			}
		}
		return mSelectedThermostatInfo;
	}

	/**
	 * Returns to the pre-load state and also drops the listener, so isLoadingDone stays false
	 * until both list and default arrive again.
	 */
	public synchronized void clear() {
		if (mThermostatInfos != null) {
			mThermostatInfos.clear();
			mThermostatInfos = null;
		}
		mDefaultReceived = false;
		mDefaultRoomThermostatInfo = null;
		mSelectedDefaultRoomThermostatInfo = null;
		mSelectedThermostatInfo = null;
		mListener = null;
	}

	private void updateConstatusAuthModule(UnifiedPropertyDevice d) {
		if(UnifiedMainModule.authModuleList == null)
			return;
		
		for (AuthenticationModule authModule : UnifiedMainModule.authModuleList) {
			Log.d(TAG, "[devuser] updateConstatusAuthModule " + authModule.getCCSId());
			// Only the first module whose getCCSId equals the device's subdevice id is updated,
			// and the listener hears onConstatusUpdate once.
			if (authModule.getCCSId().equals(d.getSubdeviceId())) {
				Log.d(TAG, "[devuser] updateConstatusAuthModule find >> " + d.getSubdeviceId() + " : " + d.getIntValue());
				authModule.setConStatus(d.getIntValue());
				if(mListener != null)
					mListener.onConstatusUpdate();
				break;
			}
		}
	}
	
	private void updateAuthModule(UnifiedPropertyDevice d) {
		if(UnifiedMainModule.authModuleList == null)
			return;

		for (AuthenticationModule authModule : UnifiedMainModule.authModuleList) {
			// The control is checked again here because this method serves both "authdata1" and
			// "disclist".
			if (authModule.getCCSId().equals(d.getSubdeviceId())) {
				if("authdata1".equals(d.getControl())){
					authModule.setAuthData1(d.getStringValue());
					Log.d(TAG, "[devuser] updateAuthModule setData UNIFIED_PARAM_NAME_AUTHDATA1 >> " 
									+ authModule.getAuthData1());
				}else if("disclist".equals(d.getControl())){
					authModule.setDiscList(d.getDiscList());
					Log.d(TAG, "[devuser] updateAuthModule setData UNIFIED_PARAM_NAME_DISCLIST >> " 
									+ authModule.getDiscList());
				}
				break;
			}
		}
	}
}
