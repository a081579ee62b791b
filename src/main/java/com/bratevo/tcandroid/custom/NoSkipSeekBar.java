package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * A seek bar that doesn't jump: a touch that doesn't start on the thumb is ignored, so the value
 * only changes by dragging the thumb. The end of every gesture is reported to onSeekBarEvent with
 * the MotionEvent action (1 = ACTION_UP, 3 = ACTION_CANCEL).
 */
public class NoSkipSeekBar extends SeekBar implements IMinValueSupporter {

	public interface onSeekBarEvent {
		void SeekBarEventDetected(View v, int eventType);
	}

	/** Extra room around the thumb that still counts as touching it, in dp. */
	private static final int THUMB_SLOP_DP = 16;

	private onSeekBarEvent mEventListener;
	private boolean mIsDragging = false;
	private int mMinValue = 0;
	private final int mThumbSlop;

	public NoSkipSeekBar(Context context) {
		super(context);
		mThumbSlop = (int) (THUMB_SLOP_DP * context.getResources().getDisplayMetrics().density);
	}

	public NoSkipSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThumbSlop = (int) (THUMB_SLOP_DP * context.getResources().getDisplayMetrics().density);
	}

	public NoSkipSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mThumbSlop = (int) (THUMB_SLOP_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setOnEventListener(onSeekBarEvent listener) {
		mEventListener = listener;
	}

	@Override
	public int getMIN_VALUE() {
		return mMinValue;
	}

	@Override
	public void setMIN_VALUE(int minValue) {
		mMinValue = minValue;
	}

	/**
	 * The scale runs from MIN_VALUE to max: the bar's own range is max - MIN_VALUE (progress 0 is
	 * MIN_VALUE), so set MIN_VALUE before the maximum.
	 */
	@Override
	public synchronized void setMax(int max) {
		super.setMax(Math.max(0, max - mMinValue));
	}

	/** Lays the (new) thumb out again at the current progress. */
	public void updateThumb() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	private boolean isOnThumb(MotionEvent event) {
		Drawable thumb = getThumb();
		if (thumb == null)
			return true;
		Rect bounds = new Rect(thumb.getBounds());
		bounds.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
		bounds.inset(-mThumbSlop, -mThumbSlop);
		return bounds.contains((int) event.getX(), (int) event.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!isOnThumb(event)) {
					mIsDragging = false;
					return false;
				}
				mIsDragging = true;
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_MOVE:
				return mIsDragging && super.onTouchEvent(event);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				boolean bResult = false;
				if (mIsDragging)
					bResult = super.onTouchEvent(event);
				mIsDragging = false;
				if (mEventListener != null)
					mEventListener.SeekBarEventDetected(this, event.getActionMasked());
				return bResult;
			}
		}
		return mIsDragging && super.onTouchEvent(event);
	}
}
