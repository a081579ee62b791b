package com.bratevo.tcandroid.custom.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Touch handler of a DragSortListView (set with setOnTouchListener). A touch that goes down on a
 * row's drag handle (setDragHandleId) starts dragging the row when sorting is on: at once with
 * ON_DOWN, else once the finger moves. A touch that goes down on the row's remove view (the
 * clickRemoveId of the six-argument form) while removing is on is reported to the list's
 * KeyDownGrabberListener and left to the row. The float view is a snapshot of the row.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
	/** Drag init mode: the drag starts when the touch goes down on the handle. */
	public static final int ON_DOWN = 0;

	private DragSortListView mDslv;
	private int mDragHandleId = 0;
	private int mDragInitMode = ON_DOWN;
	private int mClickRemoveId = 0;
	private boolean mSortEnabled = true;
	private boolean mRemoveEnabled = false;

	private final int mTouchSlop;
	private int mHitPos = -1;
	private int mDownY = 0;
	private boolean mDownOnHandle = false;
	private Bitmap mFloatBitmap = null;

	public DragSortController(DragSortListView dslv) {
		this(dslv, 0, ON_DOWN, 0, 0, 0);
	}

	/**
	 * @param removeMode    only removal by the remove view is known; kept for the call's form
	 * @param flingHandleId no fling removal; kept for the call's form
	 */
	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode, int clickRemoveId, int flingHandleId) {
		mDslv = dslv;
		mDragHandleId = dragHandleId;
		mDragInitMode = dragInitMode;
		mClickRemoveId = clickRemoveId;
		mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!mDslv.isDragEnabled()) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				mDownOnHandle = false;
				mDownY = y;
				int listPos = mDslv.pointToPosition(x, y);
				mHitPos = listPos == AdapterView.INVALID_POSITION ? -1 : listPos - mDslv.getHeaderViewsCount();
				if (mHitPos < 0) {
					return false;
				}
				View row = mDslv.getChildAt(listPos - mDslv.getFirstVisiblePosition());
				if (mSortEnabled && isOnView(row, mDragHandleId, x, y)) {
					mDownOnHandle = true;
					mDslv.onKeyDownGrabber(mHitPos);
					if (mDragInitMode == ON_DOWN) {
						return mDslv.startDrag(mHitPos, y);
					}
					return false;
				}
				if (mRemoveEnabled && isOnView(row, mClickRemoveId, x, y)) {
					mDslv.onKeyDownGrabber(mHitPos);
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE:
				if (mDslv.isDragging()) {
					mDslv.dragTo(y);
					return true;
				}
				if (mDownOnHandle && Math.abs(y - mDownY) > mTouchSlop && mDslv.startDrag(mHitPos, mDownY)) {
					mDslv.dragTo(y);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				mDownOnHandle = false;
				if (mDslv.isDragging()) {
					mDslv.dragTo(y);
					return mDslv.stopDrag(true);
				}
				return false;
			case MotionEvent.ACTION_CANCEL:
				mDownOnHandle = false;
				return mDslv.stopDrag(false);
			default:
				return mDslv.isDragging();
		}
	}

	/** True when (x, y), in list coordinates, falls on the shown view id inside row. */
	private boolean isOnView(View row, int id, int x, int y) {
		if (row == null || id == 0) {
			return false;
		}
		View target = row.findViewById(id);
		if (target == null || target.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		target.getDrawingRect(rect);
		mDslv.offsetDescendantRectToMyCoords(target, rect);
		return rect.contains(x, y);
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
		if (row == null) {
			return null;
		}
		row.setPressed(false);
		mFloatBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mFloatBitmap));

		ImageView iv = new ImageView(mDslv.getContext());
		iv.setImageBitmap(mFloatBitmap);
		return iv;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView) {
			((ImageView) floatView).setImageDrawable(null);
		}
		if (mFloatBitmap != null) {
			mFloatBitmap.recycle();
			mFloatBitmap = null;
		}
	}
}
