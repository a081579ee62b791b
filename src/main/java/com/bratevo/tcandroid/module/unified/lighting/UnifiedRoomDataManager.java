/*
 * Keeps a list of lighting rooms and tracks a default room and a selected room, matching room
 * names loosely so that entries from different sources collapse into one room. makeRoomList
 * creates or empties the synchronized list and then calls the subclass hook makeRoomListFromItems,
 * which fills it through the addRoom overloads. addRoom either creates a room with addNewRoom or,
 * when a name matches an existing room, gives the incoming item that room's id through
 * setMergingRoomId. updateRoomStatus resets the connected and fail flags on each room and
 * recomputes them from device infos. setSelectedRoomInfo triggers makeSelectedRoomsItemList, and
 * clear drops the list and the selections.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.module.unified.lighting.data.LightingCommonInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class UnifiedRoomDataManager {

	private final static String TAG = UnifiedRoomDataManager.class.getSimpleName();
	
	/**
	 * Written by both setSelectedDefaultRoomInfo overload forms and by setSelectedRoomInfo, and
	 * reset to null by clear.
	 */
	protected LightingRoomInfo mSelectedRoomInfo;
	private LightingRoomInfo mDefaultRoomInfo;
	/**
	 * Changed only through its own setter and by clear, and kept apart from mDefaultRoomInfo.
	 */
	private LightingRoomInfo mSelectedDefaultRoomInfo;



	/**
	 * Stays null until makeRoomList runs and becomes null again after clear, which is why every
	 * accessor checks for null before it takes the lock.
	 */
	private List<LightingRoomInfo> mRoomItems;

	protected abstract void makeRoomListFromItems();
	protected abstract void makeSelectedRoomsItemList();
	
	/**
	 * Reads only the first value list from the map and only that list's first wrapper, so with
	 * several keys the HashMap iteration order picks the one used. It returns true only when a
	 * usable name was applied. A name that is not in the list still becomes the default as a
	 * name-only LightingRoomInfo.
	 */
	protected boolean setSelectedDefaultRoomInfo(HashMap<String, ArrayList<JSONWrapper>> data) {
		if (data != null && data.size() > 0) {
			ArrayList<JSONWrapper> dataList = null;
			Collection<ArrayList<JSONWrapper>> values = data.values();
			if (values != null && !values.isEmpty()) {
				dataList = values.iterator().next();
			}
			JSONWrapper wrapper = null;
			
			if (dataList != null && !dataList.isEmpty()) {
				wrapper = dataList.get(0);
			}

			if (wrapper != null) {
				String roomName = wrapper.getString("value");
				Log.d(TAG, "setSelectedDefaultRoomInfo: roomName : " + roomName);
				
				// An empty name or the literal "NULL" means no default, so both the default and
				// the selection are cleared.
				if (!TextUtils.isEmpty(roomName) && !"NULL".equals(roomName)) {
					LightingRoomInfo defaultRoom = findRoom(roomName);
					if (defaultRoom == null) {
						mDefaultRoomInfo = new LightingRoomInfo(roomName);
					} else {
						mDefaultRoomInfo = defaultRoom;
					}
					mSelectedRoomInfo = mDefaultRoomInfo;
					
					Log.d(TAG, "setSelectedDefaultRoomInfo: mDefaultRoomInfo : " + mDefaultRoomInfo + ", mSelectedRoomInfo : " + mSelectedRoomInfo);
					
					return true;
				} else {
					mDefaultRoomInfo = null;
					mSelectedRoomInfo = null;
				}
			} else {
				// When no wrapper is found, the default and the selection are left untouched.
				Log.e(TAG, "setSelectedDefaultRoomInfo, wrong data received. data : "
						+ ((dataList != null) ? Arrays.toString(dataList.toArray()) : null));
			}
		}

		return false;
	}
	
	/**
	 * Returns the first room that isMergingRoom accepts, so "Kitchens" finds an existing
	 * "kitchen".
	 */
	protected LightingRoomInfo findRoom(String roomName) {
		LightingRoomInfo roomInfo = null;
		if (mRoomItems != null) {
			synchronized (mRoomItems) {
				for (LightingRoomInfo room : mRoomItems) {
					if (isMergingRoom(roomName, room)) {
						roomInfo = room;
						break;
					}
				}
			}
		}
		Log.d(TAG, "findRoom: roomName : " + roomName + ", roomInfo : " + roomInfo);
		return roomInfo;
	}
	
	public LightingRoomInfo getRoomItem(int position) {
		LightingRoomInfo roomItem = null;
		if (mRoomItems != null) {
			synchronized (mRoomItems) {
				// A position past the end yields null instead of an exception.
				if (mRoomItems != null && position < mRoomItems.size()) {
					roomItem = mRoomItems.get(position);
				}
			}
		}
		return roomItem;
	}
	
	public ArrayList<LightingRoomInfo> getRoomItems() {
		// The copy lets callers iterate without holding the list's lock.
		return (mRoomItems == null) ? new ArrayList<LightingRoomInfo>() : new ArrayList<LightingRoomInfo>(mRoomItems);
	}

	public void setDefaultRoomInfo(LightingRoomInfo info) {
		mDefaultRoomInfo = info;
	}

	public void setSelectedDefaultRoomInfo(LightingRoomInfo info) {
		mSelectedDefaultRoomInfo = info;
	}

	public LightingRoomInfo getSelectedDefaultRoomInfo() {
		return mSelectedDefaultRoomInfo;
	}

	public void setSelectedRoomInfo(LightingRoomInfo info) {
		// The field is assigned before the hook runs because the hook builds its list from the new
		// selection.
		mSelectedRoomInfo = info;
		
		makeSelectedRoomsItemList();
	}
	
	/**
	 * Each commonInfos element is cast to LightingCommonInfo. Each item visible in the room's id
	 * is passed to room.setHasFailDevice(item), and the loop stops at the first visible
	 * unauthenticated item after forcing the fail flag to true.
	 */
	protected void updateStautsFromItems(LightingRoomInfo room, List commonInfos) {
		if (commonInfos != null) {
			for (LightingCommonInfo item : (List<LightingCommonInfo>)commonInfos) {
				if (item.isVisible(room.getRoomId())) {
					room.setHasFailDevice(item);
					if (!item.isAuthenticated()) {
						Log.d(TAG, "[[[jdoe]]] setHasFailDevice 111 " + item.toString()); 
						room.setHasFailDevice(true);
						return;
					}
				}
			}
		}
		Log.d(TAG, "updateStautsFromItems: room : " + room);
	}
	
	/**
	 * The rooms are a shallow copy, so the flags set here land on the same objects held in
	 * mRoomItems. Each room starts as not connected and failing, and updateStautsFromItems then
	 * recomputes the state from the items.
	 */
	protected void updateRoomStatus(List commonInfos) {
		synchronized (commonInfos) {
			ArrayList<LightingRoomInfo> rooms = getRoomItems();
			if (rooms != null && commonInfos != null) {
				for (LightingRoomInfo info : rooms) {
					info.setHasConnectedDevice(false);
					Log.d(TAG, "[[[jdoe]]] setHasFailDevice 222 " + info.toString()); 
					info.setHasFailDevice(true);
					updateStautsFromItems(info, commonInfos);
				}
			}
		}
	}

	public boolean hasDefaultRoom() {
		boolean hasDefaultRoom = (mDefaultRoomInfo != null);
		Log.d(TAG, "hasDefaultRoom: " + hasDefaultRoom);
		return hasDefaultRoom;
	}

	public boolean hasSelectedRoom() {
		boolean hasSelectedRoom = (mSelectedRoomInfo != null);
		Log.d(TAG, "hasSelectedRoom: " + hasSelectedRoom);
		return hasSelectedRoom;
	}

	public int getRoomItemCount() {
		return (mRoomItems == null) ? 0 : mRoomItems.size();
	}
	
	protected LightingRoomInfo getRoomByNameMerging(String roomName) {
		LightingRoomInfo roomInfo = null;
		if (mRoomItems != null) {
			synchronized (mRoomItems) {
				for (LightingRoomInfo room : mRoomItems) {
					if (isMergingRoom(roomName, room)) {
						roomInfo = room;
						break;
					}
				}
			}
		}
		return roomInfo;
	}
	
	/**
	 * Matches on a case-insensitive name or on the normalized forms of both names.
	 */
	protected boolean isMergingRoom(String roomName, LightingRoomInfo room) {
		if (roomName != null && room != null && room.getRoomName() != null) {
			if (roomName.equalsIgnoreCase(room.getRoomName())
					|| normalize(roomName).equalsIgnoreCase(normalize(room.getRoomName()))) {
				return true;
			}
		}
		
		return false;
	}
	
    /**
     * For example, "The Kitchens" loses its trailing s to become "The Kitchen", then loses the
     * space to become "TheKitchen", and finally loses the leading "The" to become "Kitchen".
     */
    private String normalize(String s) {
        //remove s|S if at end of string
        return s.replaceAll("[sS]$", "")
        //remove all non-alphanumeric characters
                .replaceAll("\\W+", "")
                        //remove 'the','an','a' if at beginning of string
                .replaceAll("^([Tt][Hh][Ee]|[Aa][Nn]|[Aa])", "");
    }
	
	/**
	 * Every room is scanned, so if two rooms share an id the later one's name wins. Returns null
	 * when nothing matches.
	 */
	protected String getRoomNameByRoomId(String roomId) {
		String roomName = null;
		if (mRoomItems != null && roomId != null) {
			synchronized (mRoomItems) {
				for (LightingRoomInfo room : mRoomItems) {
					if (roomId.equals(room.getRoomId())) {
						roomName = room.getRoomName();
					}
				}
			}
		}
		return roomName;
	}

	/**
	 * The new room is returned even when mRoomItems is null, but in that case it is not stored.
	 */
	protected LightingRoomInfo addNewRoom(String roomId, String unifiedId, String roomName) {
		LightingRoomInfo room = new LightingRoomInfo(roomId, unifiedId, roomName);
		if (mRoomItems != null) {
			synchronized (mRoomItems) {
				mRoomItems.add(room);
			}
		}
		return room;
	}

	/**
	 * Must run before the addRoom calls, since addNewRoom stores nothing while the list is null.
	 */
	protected void makeRoomList() {
		if (mRoomItems == null) {
			mRoomItems = Collections.synchronizedList(new ArrayList<LightingRoomInfo>());
		} else {
			synchronized (mRoomItems) {
				mRoomItems.clear();
			}
		}

		makeRoomListFromItems();
	}
	
	protected void clear() {
		if (mRoomItems != null) {
			synchronized (mRoomItems) {
				mRoomItems.clear();
			}
			mRoomItems = null;
		}
		
		mSelectedRoomInfo = null;
		mSelectedDefaultRoomInfo = null;
	}

	public String getSelectedRoomName() {
		return (mSelectedRoomInfo == null) ? "" : mSelectedRoomInfo.getRoomName();
	}

	/**
	 * A default room created from a name alone may have no id, so the id is taken from the listed
	 * room whose name matches.
	 */
	public String getSelectedRoomId() {
		String roomId = null;
		if (mSelectedRoomInfo != null) {
			roomId = mSelectedRoomInfo.getRoomId();
			
			if (roomId == null) {	// Room id of default room is null.
				LightingRoomInfo room = findRoom(getSelectedRoomName());
				roomId = (room != null) ? room.getRoomId() : null;
			}
		}
		return roomId;
	}
	
	public LightingRoomInfo getDefaultRoomInfo() {
		return mDefaultRoomInfo;
	}

	public LightingRoomInfo getSelectedRoomInfo() {
		return mSelectedRoomInfo;
	}

	/**
	 * Builds a room from a device entry. An empty room name falls back to the device name, or ""
	 * when that is null. Returns null when the name matches no room and the entry has no valid
	 * room info.
	 */
	protected LightingRoomInfo addRoom(LightingCommonInfo common) {
		LightingRoomInfo roomInfo = getRoomByNameMerging(common.getRoomName());
		if (roomInfo == null) {
			if (common.hasValidRoomInfo()) {
				String roomName = common.getRoomName();
				if (TextUtils.isEmpty(roomName)) {
					String deviceName = common.getDeviceName();
					if (deviceName == null) {
						deviceName = "";
					}
					
					roomInfo = addNewRoom(common.getRoomId(), common.mUnifiedId, deviceName);
				} else {
					roomInfo = addNewRoom(common.getRoomId(), common.mUnifiedId, roomName);
				}

				if (!common.isAuthenticated()) {
					Log.d(TAG, "[jdoe] setRequireAuthentication!! " + common.getDeviceName() + ", " + common.getRoomId());
					roomInfo.setRequireAuthentication(true);
				}
			} else {
				Log.d(TAG, "addRoom: invalide room name.");
			}
		} else {
			// A name match with a different id points the entry at the room it merges into.
			if (!roomInfo.getRoomId().equals(common.getRoomId())) {
				common.setMergingRoomId(roomInfo.getRoomId());
			}
		}
		
		return roomInfo;
	}
	
	/**
	 * Unlike the device form, this form also sets the fail flag for an unauthenticated entry, or
	 * for a device error other than the value -1.
	 */
	protected LightingRoomInfo addRoom(LightingRoomInfo common) {	// from room list
		LightingRoomInfo roomInfo = getRoomByNameMerging(common.getRoomName());
		if (roomInfo == null) {
			if (common.hasValidRoomInfo()) {
				String roomName = common.getRoomName();
				if (TextUtils.isEmpty(roomName)) {
					roomName = "";
				}
					
				roomInfo = addNewRoom(common.getRoomId(), common.mUnifiedId, roomName);

				if (!common.isAuthenticated()) {
					Log.d(TAG, "[jdoe] setRequireAuthentication!! " + common.getRoomName() + ", " + common.getRoomId());
					roomInfo.setRequireAuthentication(true);
					Log.d(TAG, "[[[jdoe]]] setHasFailDevice 333 " + roomInfo.toString()); 
					roomInfo.setHasFailDevice(true);
				}
				
				if (!common.isDeviceNoError() && common.nDeviceError != -1) {
					Log.d(TAG, "[jdoe] 11 device " + common.getRoomName() + ", " + common.getRoomId());
					Log.d(TAG, "[[[jdoe]]] setHasFailDevice 444 " + roomInfo.toString()); 
					roomInfo.setHasFailDevice(true);
				} else {
					Log.d(TAG, "[jdoe] 22 device " + common.getRoomName() + ", " + common.getRoomId());
				}
			} else {
				Log.d(TAG, "addRoom: invalide room name.");
			}
		} else {
			if (!roomInfo.getRoomId().equals(common.getRoomId())) {
				Log.d(TAG, "[jdoe] 33 device " + common.getRoomName() + ", " + common.getRoomId());
				common.setMergingRoomId(roomInfo.getRoomId());
				
				if (!common.isAuthenticated()) {
					roomInfo.setRequireAuthentication(true);
					roomInfo.setHasFailDevice(true);
				}
				
				// Clears the fail flag of the merged room when this entry reports no device error
				// and the room does not require authentication.
				if (common.isDeviceNoError() && !roomInfo.isRequireAuthentication()) {	// MORE THAN ONE DEVICE EXIST
					roomInfo.setHasFailDevice(false);
				}
			}
		}
		
		return roomInfo;
	}
}
