package com.bratevo.tcandroid.custom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects a swipe in one of four directions on a view whose onTouchEvent (or
 * onInterceptTouchEvent) hands its events to onTouch. A swipe is a move of at least
 * MIN_DISTANCE_DP along one axis, more than along the other; it is reported once, on the
 * ACTION_UP that ends it.
 */
public class SwipeDetector implements View.OnTouchListener {
	private static final int MIN_DISTANCE_DP = 50;

	public enum SwipeTypeEnum {
		RIGHT_TO_LEFT, LEFT_TO_RIGHT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
	}

	public interface onSwipeEvent {
		void SwipeEventDetected(View v, SwipeTypeEnum SwipeType);
	}

	private final View mView;
	private final int mMinDistance;
	private final int mTouchSlop;
	private onSwipeEvent mSwipeEventListener;
	private float mDownX, mDownY;
	private boolean mSwiping = false;

	public SwipeDetector(View v) {
		mView = v;
		mMinDistance = (int) (MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
	}

	public void setOnSwipeListener(onSwipeEvent listener) {
		mSwipeEventListener = listener;
	}

	/**
	 * True once the finger has moved past the touch slop since the last ACTION_DOWN, up to and
	 * including its ACTION_UP (the views under the finger see the swipe's UP after the detector
	 * and must not take it for a tap).
	 */
	public boolean isSwiping() {
		return mSwiping;
	}

	/** @return true when the event ended a swipe (it was reported). */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				mSwiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop)
					mSwiping = true;
				return false;
			case MotionEvent.ACTION_UP: {
				float deltaX = event.getX() - mDownX;
				float deltaY = event.getY() - mDownY;
				SwipeTypeEnum type = null;
				if (Math.abs(deltaX) >= Math.abs(deltaY)) {
					if (Math.abs(deltaX) >= mMinDistance)
						type = (deltaX < 0) ? SwipeTypeEnum.RIGHT_TO_LEFT : SwipeTypeEnum.LEFT_TO_RIGHT;
				} else {
					if (Math.abs(deltaY) >= mMinDistance)
						type = (deltaY > 0) ? SwipeTypeEnum.TOP_TO_BOTTOM : SwipeTypeEnum.BOTTOM_TO_TOP;
				}
				if (type != null && mSwipeEventListener != null) {
					mSwipeEventListener.SwipeEventDetected(mView, type);
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_CANCEL:
				mSwiping = false;
				return false;
		}
		return false;
	}
}
