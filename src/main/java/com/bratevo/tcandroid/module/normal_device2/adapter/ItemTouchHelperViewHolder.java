package com.bratevo.tcandroid.module.normal_device2.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An interface that a view holder can implement to be notified of item touch state changes.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when a holder is picked up, and when it is released.
     */
    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemChoose(RecyclerView.ViewHolder viewHolder);
}
