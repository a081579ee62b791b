/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Moves, drop-target choices
 * and dismissals go to an ItemTouchHelperAdapter, while selection and clearing go to view holders
 * that implement ItemTouchHelperViewHolder. Long-press dragging and automatic swiping are both
 * off, so a drag begins only through an explicit startDrag call on the helper. Moves between
 * different view types are refused. For a FavoriteChannelAdapter, the last position cannot be a
 * target, and that adapter is also told which drop target was chosen.
 */
package com.bratevo.tcandroid.module.normal_device2.adapter;

import android.graphics.Canvas;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final String TAG = SimpleItemTouchHelperCallback.class.getSimpleName();

    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Returning false means the helper never starts a drag on long press.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // 재배치를 위한 홀드 등록을 막는다.
        return false;
    }

    /**
     * Returning false stops the helper from starting swipes on its own, even though the non-grid
     * flags below allow START and END. onSwiped and the swipe fade in onChildDraw run only when a
     * swipe is started explicitly.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        // 슬라이드로 인해 삭제되는 기능을 막는다.
        return false;
    }

    /**
     * Grid layouts may drag in all four directions and never swipe; any other layout manager drags
     * only vertically and permits horizontal swipes.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    /**
     * Returning false leaves the list unchanged for this hover. A true result from onItemMove lets
     * the helper go on to call onMoved.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        Log.i(TAG, "onMove() source.position : " + source.getAdapterPosition() + ", target.position : " + target.getAdapterPosition());

        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The last item of a FavoriteChannelAdapter cannot be a move target
        if (mAdapter instanceof FavoriteChannelAdapter) {
            // Example: with 10 items, a target at position 9 gives 9 + 1 == 10, so the move is
            // refused and nothing can be dropped onto the last slot.
            if (((FavoriteChannelAdapter) mAdapter).getItemCount() == target.getAdapterPosition() + 1) {
                return false;
            }
        }

        return mAdapter.onItemMove(source, target);
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder fromViewHolder, int fromPos, @NonNull RecyclerView.ViewHolder toViewHolder, int toPos, int x, int y) {
        // The adapter is notified first; the base onMoved then scrolls the RecyclerView if needed
        // to keep the moved item in view.
        mAdapter.onItemMoved(recyclerView, fromViewHolder, fromPos, toViewHolder, toPos, x, y);

        super.onMoved(recyclerView, fromViewHolder, fromPos, toViewHolder, toPos, x, y);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Notify the adapter of the dismissal
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // During a swipe the view fades linearly with distance: on a 400 px wide item, dX = -100
        // gives alpha 1 - 100/400 = 0.75. Drags and other states use the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null && viewHolder.itemView != null) {
            Log.i(TAG, "onSelectedChanged actionState : " + actionState + ", tag : " + viewHolder.itemView.getTag());
        } else {
            Log.i(TAG, "onSelectedChanged actionState : " + actionState);
        }

        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Only non-idle states reach the holder. On the return to idle, viewHolder is null,
            // and restoring the look is left to clearView.
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Let the view holder know that this item is being moved or dragged
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected(viewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Alpha is reset because a swipe fade applied in onChildDraw would otherwise stay on the
        // recycled view.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            // Tell the view holder it's time to restore the idle state
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear(viewHolder);
        }
    }

    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        return super.getMoveThreshold(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(@NonNull RecyclerView.ViewHolder selected, @NonNull List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // The base class picks the closest candidate and may return null. The
        // FavoriteChannelAdapter is told of that choice, null included, and the choice is returned
        // unchanged.
        RecyclerView.ViewHolder viewHolder = super.chooseDropTarget(selected, dropTargets, curX, curY);

        if (mAdapter instanceof FavoriteChannelAdapter) {
            ((FavoriteChannelAdapter) mAdapter).chooseDropTarget(viewHolder);
        }

        return viewHolder;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        return super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }
}
