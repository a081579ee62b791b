/*
 * Callback an adapter uses to ask for a drag to start on a view holder.
 */
package com.bratevo.tcandroid.module.normal_device2.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
