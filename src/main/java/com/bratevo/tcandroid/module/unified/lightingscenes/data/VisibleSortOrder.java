/*
 * Holds one room visibility and ordering entry and parses such entries from a record's
 * visible_sortorder value, which may be a JSON array or a single object. Each element goes through
 * newVisibleSortOrder, which accepts only objects that carry a sortorder. The defaults are sort
 * order -1, no room, and visible.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes.data;

import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisibleSortOrder {

    private static final String TAG = "VisibleSortOrder";

    public int mSortorder = -1;
    public String mTCRoomId = null;
    public boolean mIsVisible = true;

    @Override
    public String toString() {
        return "VisibleSortOrder{" +
                "mSortorder=" + mSortorder +
                ", mTCRoomId='" + mTCRoomId + '\'' +
                ", mIsVisible=" + mIsVisible +
                '}';
    }

    /**
     * This is a field-by-field copy. The fields are primitives or an immutable String, so the copy
     * shares nothing that can change.
     */
    public VisibleSortOrder copyNewInfo() {
        VisibleSortOrder visibleRoomSortOrder = new VisibleSortOrder();
        visibleRoomSortOrder.mIsVisible = mIsVisible;
        visibleRoomSortOrder.mTCRoomId = mTCRoomId;
        visibleRoomSortOrder.mSortorder = mSortorder;
        return visibleRoomSortOrder;
    }

    public static ArrayList<VisibleSortOrder> getVisibleSortOrder(JSONWrapper jw, String tcroomid) {
        // A list is always returned, possibly empty, so callers such as ScenesInfo.newInfo can
        // append to it without a null check.
        ArrayList<VisibleSortOrder> visibleSortOrders = new ArrayList<VisibleSortOrder>();
        if(jw != null) {
            Object o = jw.getVisibleSortOrder();
            if(o != null){
                if (o instanceof JSONArray) {
                    JSONArray ja = (JSONArray)o;
                    int size = ja.length();
                    for(int index = 0 ; index < size ; index ++) {
                        // A JSON error in one element is printed and that element is skipped, so
                        // the remaining elements still get parsed.
                        try {
                            Object co = ja.get(index);
                            if(co != null && co instanceof JSONObject) {
                                VisibleSortOrder vso = newVisibleSortOrder((JSONObject) co);
                                if(vso == null) {
                                    continue;
                                }
                                // Array entries with no room of their own take tcroomid. The
                                // single-object branch below does not do this, so its entry may
                                // keep a null room.
                                if(vso.mTCRoomId == null) {
                                    vso.mTCRoomId = tcroomid;
                                }
                                visibleSortOrders.add(vso);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if(o instanceof JSONObject) {
                    JSONObject jo = (JSONObject)o;
                    try {
                        VisibleSortOrder vso = newVisibleSortOrder(jo);
                        if(vso != null) {
                            visibleSortOrders.add(vso);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        return visibleSortOrders;
    }

    private static VisibleSortOrder newVisibleSortOrder(JSONObject jo) throws JSONException {
        VisibleSortOrder netVsi = null;
        // An object without sortorder yields null, and the caller drops it. When sortorder is
        // present but visible is missing, getInt throws a JSONException, which the caller catches.
        // For example, {"sortorder":2,"visible":0} gives sort order 2, a null room and a hidden
        // entry.
        if(jo.has("sortorder")){
            int sortorder = jo.getInt("sortorder");
            String tcroomid = null;
            if(jo.has("tcroomid")) {
                tcroomid = jo.getString("tcroomid");
            }
            int visibleInt = jo.getInt("visible");
            boolean visible = visibleInt == 1;

            netVsi = new VisibleSortOrder();
            netVsi.mSortorder = sortorder;
            netVsi.mTCRoomId = tcroomid;
            netVsi.mIsVisible = visible;
        }
        return netVsi;
    }
}
