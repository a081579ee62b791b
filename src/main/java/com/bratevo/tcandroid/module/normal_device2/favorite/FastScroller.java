package com.bratevo.tcandroid.module.normal_device2.favorite;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical fast scroll bar drawn over a RecyclerView: a track along the right edge and a thumb
 * that follows the scroll position and can be dragged. The content length is set by the owner
 * (setVerticalContentLength), because the favourites grid knows its full height from its row
 * count. The bar is shown only while the content is longer than the list.
 *
 * The thumb height is the list height scaled by list / content, never below minThumbHeight. A
 * touch within interceptWidth of the right edge, on the thumb, starts a drag; moving the thumb
 * scrolls the list in proportion.
 */
public class FastScroller extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE_SET = new int[]{};

    private final RecyclerView mRecyclerView;
    private final StateListDrawable mVerticalThumbDrawable;
    private final Drawable mVerticalTrackDrawable;
    private final int mVerticalWidth;
    private final int mScrollbarMinimumRange;
    private final int mMargin;
    private final int mInterceptWidth;
    private final int mMinThumbHeight;

    private int mVerticalContentLength = 0;
    private boolean mNeedVerticalScrollbar = false;
    private int mThumbCenterY = 0;
    private int mThumbHeight = 0;
    private boolean mDragging = false;
    private float mLastY = 0;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            updateScrollPosition();
        }
    };

    /**
     * The horizontal drawables are accepted for the caller's sake; only the vertical bar is
     * drawn.
     */
    public FastScroller(RecyclerView recyclerView, StateListDrawable verticalThumbDrawable, Drawable verticalTrackDrawable,
                        StateListDrawable horizontalThumbDrawable, Drawable horizontalTrackDrawable, int defaultWidth,
                        int scrollbarMinimumRange, int margin, int interceptWidth, int minThumbHeight) {
        mRecyclerView = recyclerView;
        mVerticalThumbDrawable = verticalThumbDrawable;
        mVerticalTrackDrawable = verticalTrackDrawable;
        mVerticalWidth = defaultWidth;
        mScrollbarMinimumRange = scrollbarMinimumRange;
        mMargin = margin;
        mInterceptWidth = Math.max(interceptWidth, defaultWidth);
        mMinThumbHeight = minThumbHeight;

        mRecyclerView.addItemDecoration(this);
        mRecyclerView.addOnItemTouchListener(this);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    public void setVerticalContentLength(int contentLength) {
        mVerticalContentLength = contentLength;
        updateScrollPosition();
    }

    /**
     * Ends any drag and puts the thumb back where the list now is (after the owner scrolled it
     * to the top).
     */
    public void reset() {
        mDragging = false;
        if (mVerticalThumbDrawable != null) {
            mVerticalThumbDrawable.setState(EMPTY_STATE_SET);
        }
        updateScrollPosition();
    }

    private void updateScrollPosition() {
        int height = mRecyclerView.getHeight();
        int length = mVerticalContentLength;
        mNeedVerticalScrollbar = length - height > 0 && height >= mScrollbarMinimumRange;
        if (mNeedVerticalScrollbar) {
            int offset = mRecyclerView.computeVerticalScrollOffset();
            float middle = offset + height / 2.0f;
            mThumbCenterY = (int) ((height * middle) / length);
            mThumbHeight = Math.max(mMinThumbHeight, Math.min(height, (height * height) / length));
        }
        mRecyclerView.invalidate();
    }

    private int getThumbTop() {
        int height = mRecyclerView.getHeight();
        int top = mThumbCenterY - mThumbHeight / 2;
        return Math.max(0, Math.min(top, height - mThumbHeight));
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!mNeedVerticalScrollbar) {
            return;
        }
        int left = parent.getWidth() - mVerticalWidth - mMargin;
        int height = parent.getHeight();
        if (mVerticalTrackDrawable != null) {
            mVerticalTrackDrawable.setBounds(0, 0, mVerticalWidth, height);
        }
        if (mVerticalThumbDrawable != null) {
            mVerticalThumbDrawable.setBounds(0, 0, mVerticalWidth, mThumbHeight);
        }
        canvas.save();
        canvas.translate(left, 0);
        if (mVerticalTrackDrawable != null) {
            mVerticalTrackDrawable.draw(canvas);
        }
        canvas.translate(0, getThumbTop());
        if (mVerticalThumbDrawable != null) {
            mVerticalThumbDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private boolean isOnThumb(float x, float y) {
        int top = getThumbTop();
        return x >= mRecyclerView.getWidth() - mInterceptWidth && y >= top && y <= top + mThumbHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN && mNeedVerticalScrollbar && isOnThumb(e.getX(), e.getY())) {
            mDragging = true;
            mLastY = e.getY();
            if (mVerticalThumbDrawable != null) {
                mVerticalThumbDrawable.setState(PRESSED_STATE_SET);
            }
            rv.invalidate();
        }
        return mDragging;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    int height = rv.getHeight();
                    int thumbRange = height - mThumbHeight;
                    if (thumbRange > 0) {
                        float dy = e.getY() - mLastY;
                        int scroll = (int) (dy * (mVerticalContentLength - height) / thumbRange);
                        if (scroll != 0) {
                            rv.scrollBy(0, scroll);
                            mLastY = e.getY();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
