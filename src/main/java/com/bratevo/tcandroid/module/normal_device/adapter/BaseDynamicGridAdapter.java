/*
 * Holds grid items in an ordered list alongside the stable-id map kept by the parent adapter, plus
 * a column count. Each add, remove, set and clear updates that map and the list together, then
 * calls notifyDataSetChanged so the grid redraws. setColumnCount also notifies, but reorderItems
 * moves items in place without notifying. On adds the id map is updated before the list; on
 * removal it is updated after.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends AbstractDynamicGridAdapter {
    private final String TAG = BaseDynamicGridAdapter.class.getSimpleName();

    private Context mContext;
    private int mColumnCount;
    private ArrayList<Object> mItems = new ArrayList<Object>();

    /**
     * Starts with an empty list; items arrive later through set or add.
     */
    protected BaseDynamicGridAdapter(Context context, int columnCount) {
    	Log.i(TAG, "BaseDynamicGridAdapter()");
        this.mContext = context;
        this.mColumnCount = columnCount;
    }

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
    	Log.i(TAG, "BaseDynamicGridAdapter() context, items, columnCount");
        this.mContext = context;
        this.mColumnCount = columnCount;
        init(items);
    }

    private void init(List<?> items) {
    	Log.i(TAG, "init()");
        addAllStableId(items);
        mItems.addAll(items);
    }

    public void set(List<?> items) {
    	Log.i(TAG, "set()");
        // clear already notifies, so set triggers two change notifications: one for the empty
        // state and one for the new items.
        clear();
        init(items);
        notifyDataSetChanged();
    }

    public void clear() {
    	Log.i(TAG, "clear()");
        clearStableIdMap();
        mItems.clear();
        notifyDataSetChanged();
    }

    public void add(Object item) {
    	Log.i(TAG, "add() item");
        addStableId(item);
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * position follows ArrayList rules: 0 up to getCount() inclusive, where getCount() appends at
     * the end.
     */
    public void add(int position, Object item) {
    	Log.i(TAG, "add() position, item");
        addStableId(item);
        mItems.add(position, item);
        notifyDataSetChanged();
    }

    public void add(List<?> items) {
    	Log.i(TAG, "add() position items");
        addAllStableId(items);
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal item; an item not in the list leaves the list unchanged.
     */
    public void remove(Object item) {
    	Log.i(TAG, "remove()");
        mItems.remove(item);
        removeStableID(item);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	Log.i(TAG, "getCount() : " + mItems.size());
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
    	Log.i(TAG, "getItem()");
        return mItems.get(position);
    }

    @Override
    public int getColumnCount() {
    	Log.i(TAG, "getColumnCount() mColumnCount : " + mColumnCount);
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
    	Log.i(TAG, "setColumnCount()");
        this.mColumnCount = columnCount;
        notifyDataSetChanged();
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
    	Log.i(TAG, "reorderItems()");
        // A target at or past the end is ignored: with 5 items, newPosition 5 does nothing.
        if (newPosition < getCount()) {
            DynamicGridUtils.reorder(mItems, originalPosition, newPosition);
        }
    }

    /**
     * Returns the live backing list, so changes made through it skip the id map and the change
     * notification.
     */
    public List<Object> getItems() {
    	Log.i(TAG, "getItems()");
        return mItems;
    }

    protected Context getContext() {
    	Log.i(TAG, "getContext()");
        return mContext;
    }

}
