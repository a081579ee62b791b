/*
 * Shows a SeekBar upright, with its minimum at the bottom. It measures and lays out the base bar
 * with width and height swapped, then draws it turned by -90 degrees, so the track runs along the
 * view's height. onTouchEvent maps touches from the vertical position to progress without the base
 * class's horizontal handling, and calls the listener's start and stop tracking itself.
 * setProgress runs the swapped size change again so the thumb moves with the progress. The minimum
 * value is only stored.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: minimum at the bottom, maximum at the top. It is a SeekBar drawn
 * turned by -90 degrees, with touches mapped from the vertical position. While a finger drags it,
 * isSeekbarTracking() is true (its progress changes then come from the user).
 */
public class VerticalSeekBar extends SeekBar implements IMinValueSupporter {
	private boolean mIsTracking = false;
	private int mMinValue = 0;
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	public boolean isSeekbarTracking() {
		return mIsTracking;
	}

	@Override
	public int getMIN_VALUE() {
		return mMinValue;
	}

	@Override
	public void setMIN_VALUE(int minValue) {
		mMinValue = minValue;
	}

	/** Lays the (new) thumb out again at the current progress. */
	public void updateThumb() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Swapping the sizes makes the base bar's track as long as this view is high.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base class measured a bar whose width is this view's height, so swapping back gives
		// the upright size.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// In the turned canvas, x runs from the bottom up; shifting by the height keeps the bar
		// inside the view, with its start at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mIsTracking = true;
				if (mListener != null)
					mListener.onStartTrackingTouch(this);
				setPressed(true);
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsTracking)
					trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only UP takes the final position; CANCEL ends tracking where the last move left
				// it.
				if (mIsTracking && event.getActionMasked() == MotionEvent.ACTION_UP)
					trackTouch(event);
				mIsTracking = false;
				setPressed(false);
				if (mListener != null)
					mListener.onStopTrackingTouch(this);
				break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int nAvailable = getHeight() - getPaddingTop() - getPaddingBottom();
		if (nAvailable <= 0)
			return;
		// The distance is counted up from the bottom padding. Example: height 200, paddings 10,
		// touch y 100 gives 90 of 180, scale 0.5, so progress 50 when max is 100.
		float y = getHeight() - getPaddingBottom() - event.getY();
		float scale = Math.max(0f, Math.min(1f, y / nAvailable));
		setProgress(Math.round(scale * getMax()));
	}
}
