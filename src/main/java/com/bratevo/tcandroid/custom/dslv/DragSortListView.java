package com.bratevo.tcandroid.custom.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bratevo.tcandroid.utils.Logger;

/**
 * ListView whose rows are reordered by dragging. A {@link DragSortController} set with
 * setOnTouchListener sees every touch before the rows do and starts a drag on a row's handle;
 * the row then follows the finger as a float view, and on release the DropListener gets the
 * row's old and new position (the adapter moves the item).
 */
public class DragSortListView extends ListView {
	private static final Logger log = new Logger("DragSortListView", Logger.Levels.INFO);

	/** Told the old and new position of a dragged row when it is released. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Told the position of the row whose grabber (drag handle or remove button) is pressed. */
	public interface KeyDownGrabberListener {
		void keyDownGrabber(int position);
	}

	/** Makes the view that follows the finger while a row is dragged. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);
		void onDestroyFloatView(View floatView);
	}

	private boolean mDragEnabled = true;
	private DropListener mDropListener = null;
	private KeyDownGrabberListener mKeyDownGrabberListener = null;
	private FloatViewManager mFloatViewManager = null;
	private OnTouchListener mTouchListener = null;

	/** Float view of the dragged row, null when no drag runs. */
	private View mFloatView = null;
	private FloatViewManager mFloatManagerInUse = null;
	private int mSrcPos = -1;
	private int mFloatPos = -1;
	private int mFloatTop = 0;
	private int mTouchOffsetY = 0;

	public DragSortListView(Context context) {
		super(context);
		init();
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Rows are shown as a snapshot while dragged unless the caller sets its own manager.
		mFloatViewManager = new DragSortController(this);
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
		if (!enabled) {
			stopDrag(false);
		}
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setKeyDownGrabberListener(KeyDownGrabberListener l) {
		mKeyDownGrabberListener = l;
	}

	/** null: no row can be dragged. */
	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	/**
	 * The listener (normally a DragSortController) gets each touch before the rows; when it
	 * answers true the list keeps the touch.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		mTouchListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchListener != null) {
			boolean bWasDragging = isDragging();
			if (mTouchListener.onTouch(this, ev)) {
				if (!bWasDragging && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
					// The rows had this gesture so far: take it back from them.
					long now = SystemClock.uptimeMillis();
					MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean isDragging() {
		return mFloatView != null;
	}

	void onKeyDownGrabber(int position) {
		if (mKeyDownGrabberListener != null) {
			mKeyDownGrabberListener.keyDownGrabber(position);
		}
	}

	/**
	 * Starts dragging the row at position (adapter position); y is the touch's y in list coordinates.
	 * @return false if dragging is off, no float view manager is set or the row isn't shown.
	 */
	public boolean startDrag(int position, int y) {
		if (!mDragEnabled || mFloatView != null || mFloatViewManager == null) {
			return false;
		}
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View floatView = mFloatViewManager.onCreateFloatView(position);
		if (floatView == null) {
			return false;
		}
		floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		floatView.layout(0, 0, row.getWidth(), row.getHeight());

		mFloatView = floatView;
		mFloatManagerInUse = mFloatViewManager;
		mSrcPos = position;
		mFloatPos = position;
		mFloatTop = row.getTop();
		mTouchOffsetY = y - row.getTop();
		log.d("startDrag " + position);
		invalidate();
		return true;
	}

	/** Moves the float view to the touch's y and finds the row under it; scrolls near the edges. */
	public void dragTo(int y) {
		if (mFloatView == null) {
			return;
		}
		int nFloatHeight = mFloatView.getHeight();
		int nMaxTop = Math.max(0, getHeight() - nFloatHeight);
		mFloatTop = Math.min(Math.max(y - mTouchOffsetY, 0), nMaxTop);

		int nEdge = getHeight() / 6;
		if (y < nEdge && getFirstVisiblePosition() > 0) {
			scrollListBy(-Math.max(1, nFloatHeight / 4));
		} else if (y > getHeight() - nEdge && getLastVisiblePosition() < getCount() - 1) {
			scrollListBy(Math.max(1, nFloatHeight / 4));
		}

		int pos = pointToPosition(getWidth() / 2, mFloatTop + nFloatHeight / 2);
		if (pos != INVALID_POSITION) {
			mFloatPos = pos - getHeaderViewsCount();
		}
		if (mFloatPos >= getCount()) {
			mFloatPos = getCount() - 1;
		}
		if (mFloatPos < 0) {
			mFloatPos = 0;
		}
		invalidate();
	}

	/**
	 * Ends the drag. With bDrop the DropListener gets (from, to), also when the row is put back
	 * where it was.
	 * @return false if no drag ran.
	 */
	public boolean stopDrag(boolean bDrop) {
		if (mFloatView == null) {
			return false;
		}
		int from = mSrcPos;
		int to = mFloatPos;
		if (mFloatManagerInUse != null) {
			mFloatManagerInUse.onDestroyFloatView(mFloatView);
		}
		mFloatView = null;
		mFloatManagerInUse = null;
		mSrcPos = -1;
		mFloatPos = -1;
		invalidate();
		log.d("stopDrag " + from + " -> " + to + " drop " + bDrop);
		if (bDrop && mDropListener != null) {
			mDropListener.drop(from, to);
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The dragged row is drawn as the float view only.
		if (mFloatView != null && getFirstVisiblePosition() + indexOfChild(child) == mSrcPos + getHeaderViewsCount()) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(0, mFloatTop);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
