package com.bratevo.tcandroid.module.hda.common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface for ItemTouchHelper Callback
 */
public interface ItemTouchHelperListener {
    /**
     * fromPosition and toPosition are adapter positions. The result tells whether the move was
     * applied.
     */
    boolean onItemMove(int fromPosition, int toPosition);
    /**
     * position is the adapter position of the swiped item.
     */
    void onItemSwipe(int position);

    /**
     * Typically, the user interface is changed when a selected-by-long-press item is moved.
     * A callback should be implemented for calling startDrag() to enable animation for
     * selecting an item.
     *
     * @see RecyclerView.ViewHolder#itemView
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
