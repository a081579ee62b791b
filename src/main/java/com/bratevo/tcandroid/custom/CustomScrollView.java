package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports when a scroll (drag or fling) has come to rest: after
 * startScrollerTask, the position is checked every 100 ms and OnScrollStoppedListener is called
 * once it no longer changes.
 */
public class CustomScrollView extends ScrollView {
	private static final int CHECK_DELAY_MS = 100;

	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}

	private OnScrollStoppedListener mOnScrollStoppedListener;
	private int mInitialPosition;

	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			int nNewPosition = getScrollY();
			if (mInitialPosition - nNewPosition == 0) {
				if (mOnScrollStoppedListener != null)
					mOnScrollStoppedListener.onScrollStopped();
			} else {
				mInitialPosition = getScrollY();
				postDelayed(mScrollerTask, CHECK_DELAY_MS);
			}
		}
	};

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
		mOnScrollStoppedListener = listener;
	}

	public void startScrollerTask() {
		removeCallbacks(mScrollerTask);
		mInitialPosition = getScrollY();
		postDelayed(mScrollerTask, CHECK_DELAY_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollerTask);
		super.onDetachedFromWindow();
	}
}
