/*
 * Adds a device's room identity and a per-room list of visibility and sort-order entries to the
 * shared device info it extends. Each entry is keyed by the room id it carries, and
 * findVisibleSortOrder is the single lookup that the getters and setters go through. setVisible
 * and setSortOrder create the list and the entry on demand. setMergingRoomId and
 * updateVisibleSortOrder act only on a list that already exists. Subclasses supply the device name
 * and can build a new entry list through copyVisibleSortOrder.
 */
package com.bratevo.tcandroid.module.unified.lighting.data;

import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.module.unified.UnifiedCommonInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.VisibleSortOrder;

import java.util.ArrayList;

public abstract class LightingCommonInfo extends UnifiedCommonInfo {
    protected String mRoomId;
    protected String mRoomName;

    /**
     * May stay null. Readers treat it as holding no entries, except that isVisible then reports
     * the device's own room as visible.
     */
    protected ArrayList<VisibleSortOrder> mVisibleSortOrder;

    public LightingCommonInfo(String roomId, String roomName, ArrayList<VisibleSortOrder> visibleSortOrder, int conStatus, String conError,
                              int errorFlag, String errorMessage, String eroorTitle, int authType, String authData1,
                              String authData2, int discFlag, ArrayList<DiscItem> discList, String ccsId, String unifiedId,
                              String deviceId, String subDeviceId, boolean isSupportLogout) {
        super(conStatus, conError, errorFlag, errorMessage, eroorTitle, authType, authData1, authData2, discFlag, discList,
                ccsId, unifiedId, deviceId, subDeviceId, isSupportLogout);
        mRoomId = roomId;
        mRoomName = roomName;
        mVisibleSortOrder = visibleSortOrder;
    }

    /**
     * Rejects a null name and the literal string "null"; an empty name still counts as valid.
     */
    public boolean hasValidRoomInfo() {
        return mRoomName != null && !"null".equals(mRoomName);
    }

    /**
     * Reuses the entry for roomId or appends a new one, then sets its visibility; a new entry
     * keeps whatever other values VisibleSortOrder gives it. A null roomId is only logged, since
     * findVisibleSortOrder skips entries without an id and could never find it again.
     */
    public void setVisible(String roomId, boolean isVisible) {
        if (roomId != null) {
            if (mVisibleSortOrder == null) {
                mVisibleSortOrder = new ArrayList<VisibleSortOrder>();
            }

            VisibleSortOrder visibleSortOrder = findVisibleSortOrder(roomId);
            if (visibleSortOrder == null) {
                visibleSortOrder = new VisibleSortOrder();
                mVisibleSortOrder.add(visibleSortOrder);
            }
            // Re-assigning the id changes nothing for an existing entry but gives a freshly
            // created one its key.
            visibleSortOrder.mTCRoomId = roomId;
            visibleSortOrder.mIsVisible = isVisible;
        } else {
            Log.d(TAG, "setVisible: roomId is null.");
        }
    }

    /**
     * Same find-or-append as setVisible, but for the sort order; a null roomId is ignored without
     * logging.
     */
    public void setSortOrder(String roomId, int sortorder) {
        if (roomId != null) {
            if (mVisibleSortOrder == null) {
                mVisibleSortOrder = new ArrayList<VisibleSortOrder>();
            }
            VisibleSortOrder visibleSortOrder = findVisibleSortOrder(roomId);
            if (visibleSortOrder == null) {
                visibleSortOrder = new VisibleSortOrder();
                mVisibleSortOrder.add(visibleSortOrder);
            }
            visibleSortOrder.mTCRoomId = roomId;
            visibleSortOrder.mSortorder = sortorder;
        }
    }

    /**
     * Wraps the single id in a list so it goes through the same any-visible check used for merged
     * rooms.
     */
    public boolean isVisible(String roomId) {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(roomId);
        return isVisibleUsingMergingRoomIds(arrayList);
    }

    /**
     * Returns true as soon as any id in the list is visible, otherwise false, including for a null
     * or empty list. Example: with no entry list, ["r1"] where r1 is mRoomId gives true. With an
     * existing list, an id that has no entry gives false.
     */
    private boolean isVisibleUsingMergingRoomIds(ArrayList<String> roomIdList) {
        boolean isVisible = false;

        if (roomIdList != null) {
            for (String roomId : roomIdList) {
                VisibleSortOrder visibleSortOrder = findVisibleSortOrder(roomId);
                // Without any entries, only the device's own room counts as visible.
                if (mVisibleSortOrder == null && roomId != null && roomId.equals(mRoomId)) {
                    isVisible = true;
                } else if (visibleSortOrder == null) {
                    isVisible = false;
                } else {
                    isVisible = visibleSortOrder.mIsVisible;
                }

                if (isVisible) {
                    break;
                }
            }
        }
        return isVisible;
    }

    /**
     * Returns -1 when the room has no entry, otherwise whatever order the entry holds.
     */
    public int getSortOrder(String roomId) {
        int sortOrder = -1;
        VisibleSortOrder visibleSortOrder = findVisibleSortOrder(roomId);
        if (visibleSortOrder != null) {
            sortOrder = visibleSortOrder.mSortorder;
        }
        return sortOrder;
    }

    /**
     * Linear scan that returns the first entry whose id equals roomId. Entries with a null id are
     * skipped, and a null roomId never matches.
     */
    protected VisibleSortOrder findVisibleSortOrder(String roomId) {
        if (mVisibleSortOrder != null) {
            for (VisibleSortOrder visibleSortOrder : mVisibleSortOrder) {
                if (visibleSortOrder.mTCRoomId != null && visibleSortOrder.mTCRoomId.equals(roomId)) {
                    return visibleSortOrder;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list from each entry's copyNewInfo result; a null list yields null, not an
     * empty list.
     */
    protected ArrayList<VisibleSortOrder> copyVisibleSortOrder() {
        ArrayList<VisibleSortOrder> newSortOrder = null;
        if (mVisibleSortOrder != null) {
            newSortOrder = new ArrayList<VisibleSortOrder>();
            for (VisibleSortOrder visibleSortOrder : mVisibleSortOrder) {
                newSortOrder.add(visibleSortOrder.copyNewInfo());
            }
        }

        return newSortOrder;
    }

    public String getRoomName() {
        return mRoomName;
    }

    public String getRoomId() {
        return mRoomId;
    }

    /**
     * Uses the found entry's id when it is non-empty, otherwise this device's mRoomId. Because a
     * found entry's id equals tcRoomId, a known id returns itself. Example: "r2" with an entry for
     * r2 gives "r2", while "r9" with no entry gives mRoomId.
     */
    public String getRoomId(String tcRoomId) {
        String roomId;
        if (tcRoomId != null) {
            VisibleSortOrder visibleSortOrder = findVisibleSortOrder(tcRoomId);

            if (visibleSortOrder == null) {
                roomId = mRoomId;
            } else {
                roomId = TextUtils.isEmpty(visibleSortOrder.mTCRoomId) ? mRoomId : visibleSortOrder.mTCRoomId;
            }
        } else {
            roomId = mRoomId;
        }

        return roomId;
    }

    /**
     * True whenever an entry exists for roomId, whatever its visibility or order.
     */
    public boolean isSetVisibleSortorder(String roomId) {
        VisibleSortOrder visibleSortOrder = findVisibleSortOrder(roomId);
        return visibleSortOrder != null;
    }

    /**
     * Hands out the field itself, so changes made by callers alter this object's entries; may be
     * null.
     */
    public ArrayList<VisibleSortOrder> getVisibleSortOrder() {
        return mVisibleSortOrder;
    }

    /**
     * Adds roomId as a visible entry with sort order -1 unless an entry for it already exists.
     * Unlike setVisible, it adds nothing while the list is null.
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
     * Copies visibility and sort order from matching entries of the given list onto existing
     * entries. Ids found only in the given list are not added, and nothing happens while this
     * object has no list. If the given list holds one id twice, the later entry's values win.
     */
    public void updateVisibleSortOrder(ArrayList<VisibleSortOrder> visibleSortOrder) {
        if (mVisibleSortOrder != null) {
            for (VisibleSortOrder originalSortOrder : mVisibleSortOrder) {
                for (VisibleSortOrder newSortOrder : visibleSortOrder) {
                    if (originalSortOrder.mTCRoomId.equals(newSortOrder.mTCRoomId)) {
                        originalSortOrder.mIsVisible = newSortOrder.mIsVisible;
                        originalSortOrder.mSortorder = newSortOrder.mSortorder;
                    }
                }
            }
        }
    }

    /**
     * Subclasses decide which of their fields serves as the device name.
     */
    public abstract String getDeviceName();
}
