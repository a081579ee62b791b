package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * An image view that plays an animated GIF file: setGif loads it (and places the view at x, y
 * when it sits in an AbsoluteLayout), play() starts it, setOnce(true) stops it on its last frame
 * instead of looping. Without a GIF it is a plain ImageView.
 */
@SuppressWarnings("deprecation")
public class GifView extends ImageView {
	private Movie mMovie;
	private boolean mOnce = false;
	private boolean mPlaying = false;
	private boolean mDone = false;
	private long mStartTime = 0;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads the GIF file; false when it can't be decoded. */
	public boolean setGif(String strPath, int x, int y) {
		mMovie = (strPath != null) ? Movie.decodeFile(strPath) : null;
		mPlaying = false;
		mDone = false;
		setLayout(x, y);
		invalidate();
		return mMovie != null;
	}

	/** Places the view at x, y of its AbsoluteLayout (other parents: nothing changes). */
	public void setLayout(int x, int y) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof AbsoluteLayout.LayoutParams) {
			((AbsoluteLayout.LayoutParams) params).x = x;
			((AbsoluteLayout.LayoutParams) params).y = y;
			setLayoutParams(params);
		}
	}

	public void setOnce(boolean bOnce) {
		mOnce = bOnce;
	}

	public void play() {
		if (mMovie == null)
			return;
		mStartTime = SystemClock.uptimeMillis();
		mPlaying = true;
		mDone = false;
		invalidate();
	}

	public void stop() {
		mPlaying = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		int nDuration = mMovie.duration();
		int nTime = (mDone && nDuration > 0) ? nDuration - 1 : 0;
		if (mPlaying && nDuration > 0) {
			long lElapsed = SystemClock.uptimeMillis() - mStartTime;
			if (mOnce && lElapsed >= nDuration) {
				nTime = nDuration - 1;
				mPlaying = false;
				mDone = true;
			} else {
				nTime = (int) (lElapsed % nDuration);
			}
		}
		mMovie.setTime(nTime);
		canvas.save();
		if (mMovie.width() > 0 && mMovie.height() > 0 && getWidth() > 0 && getHeight() > 0)
			canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mPlaying)
			postInvalidateOnAnimation();
	}
}
