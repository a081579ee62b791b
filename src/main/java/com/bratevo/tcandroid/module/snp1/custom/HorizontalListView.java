/*
 * Nothing builds children right away. Setters and adapter changes only clear mFilled and request a
 * layout. onLayout then rebuilds the children from mFirstPos if the bounds changed or the row is
 * unfilled. It also splits the width evenly into mMaxCnt slots.
 */
package com.bratevo.tcandroid.module.snp1.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The options bar's row: shows mMaxCnt adapter items side by side from the selected position on,
 * and reports the first shown position to its scroll listener whenever it moves. The items are
 * made when the row is laid out (the adapter sizes its keys from the row's size).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	public interface onOptionsBarItemScrollListener {
		void onScroll(int pos);
	}

	ListAdapter mAdapter = null;
	private int mMaxCnt = 1;
	private int mFirstPos = 0;
	private boolean mFilled = false;
	private onOptionsBarItemScrollListener mScrollListener = null;

	/**
	 * Both callbacks only schedule a rebuild on the next layout; no child is touched here.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxCnt(int nMaxCnt) {
		// Values below 1 become 1, so onLayout never divides the width by zero.
		mMaxCnt = Math.max(1, nMaxCnt);
		fillItems();
	}

	public void setOnOptionsBarItemScrollListener(onOptionsBarItemScrollListener listener) {
		mScrollListener = listener;
	}

	public int getChildTotalCnt() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// A new adapter always starts showing from position 0.
		mFirstPos = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		fillItems();
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void setSelection(int position) {
		// Negative positions become 0. There is no upper clamp, so a position at or past the count
		// leaves the row empty. The listener is called even when the position did not change.
		mFirstPos = Math.max(0, position);
		fillItems();
		if (mScrollListener != null) {
			mScrollListener.onScroll(mFirstPos);
		}
	}

	private void fillItems() {
		mFilled = false;
		requestLayout();
		invalidate();
	}

	private void makeItems() {
		mFilled = true;
		removeAllViewsInLayout();
		if (mAdapter != null) {
			// Example: mFirstPos 2, mMaxCnt 3, count 4 adds items 2 and 3.
			for (int i = mFirstPos; i < mAdapter.getCount() && i < mFirstPos + mMaxCnt; i++) {
				// No view is passed back for reuse, so the adapter makes a fresh view for each
				// item on every rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// The true flag stops addViewInLayout from requesting another layout while this
				// one runs.
				addViewInLayout(child, -1, params, true);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || !mFilled)
			makeItems();
		// The width is divided by mMaxCnt, not by the child count. Example: 300 px with mMaxCnt 3
		// gives 100 px slots, and two items leave the last slot empty.
		int nWidth = (right - left) / mMaxCnt;
		int nHeight = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY));
			child.layout(i * nWidth, 0, (i + 1) * nWidth, nHeight);
		}
	}
}
