package com.bratevo.tcandroid.module.normal_device2.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An interface to notify an adapter that an item was moved or dismissed
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called after an item has been moved. The x and y give the drop point.
     */
    void onItemMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y);

    void onItemDismiss(int position);

    /**
     * Called for each drag step between two holders.
     */
    boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
}
