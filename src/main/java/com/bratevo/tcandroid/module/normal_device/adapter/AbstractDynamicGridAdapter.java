package com.bratevo.tcandroid.module.normal_device.adapter;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Base of the grid adapters: each item gets a stable id when it is added, so a row keeps its id
 * while the items are reordered. Items are told apart by equals().
 */
public abstract class AbstractDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    public static final int INVALID_ID = -1;

    private int nextStableId = 0;

    private HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    protected void addStableId(Object item) {
        mIdMap.put(item, nextStableId++);
    }

    protected void addAllStableId(List<?> items) {
        for (Object item : items) {
            addStableId(item);
        }
    }

    @Override
    public final long getItemId(int position) {
        if (position < 0 || position >= getCount()) {
            return INVALID_ID;
        }
        Object item = getItem(position);
        Integer id = mIdMap.get(item);
        return (id == null) ? INVALID_ID : id;
    }

    protected void clearStableIdMap() {
        mIdMap.clear();
    }

    protected void removeStableID(Object item) {
        mIdMap.remove(item);
    }
}
