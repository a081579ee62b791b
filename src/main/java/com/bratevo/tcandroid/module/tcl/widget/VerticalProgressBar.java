/*
 * mProgress and mMax are read and written under the object's lock. setMax and setProgress clamp
 * their input and then call refreshProgress. That method turns progress into a drawable level and
 * calls the onProgressRefresh hook. The drawable's bounds track the view size minus View's padding
 * fields, and onMeasure takes its size from the drawable.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar whose progress grows from the bottom (0) to the top (max), the base of
 * AbsVerticalSeekBar. The progress drawable, when set, is drawn inside the padding with its level
 * following the progress (0..10000, as a vertical ClipDrawable expects). Each change of progress
 * calls onProgressRefresh with the new fraction and whether the user made it.
 */
public class VerticalProgressBar extends View implements Drawable.Callback {
    /**
     * This is the top of the level range Android Drawables use.
     */
    private static final int MAX_LEVEL = 10000;

    /**
     * These bounds clamp the drawable's intrinsic width and height in onMeasure.
     */
    int mMinWidth = 24;
    int mMaxWidth = 48;
    int mMinHeight = 24;
    int mMaxHeight = 48;

    private int mProgress = 0;
    private int mMax = 100;

    private Drawable mProgressDrawable;
    private Drawable mCurrentDrawable;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Drawable getProgressDrawable() {
        return mProgressDrawable;
    }

    public void setProgressDrawable(Drawable d) {
        // Detaches the old drawable so its invalidations no longer reach this view.
        if (mProgressDrawable != null && mProgressDrawable != d) {
            mProgressDrawable.setCallback(null);
        }
        if (d != null) {
            d.setCallback(this);
            // Before the first layout, the width and height are 0, so these bounds stay wrong
            // until onSizeChanged sets them.
            d.setBounds(0, 0, getWidth() - mPaddingRight - mPaddingLeft,
                    getHeight() - mPaddingBottom - mPaddingTop);
            int drawableHeight = d.getMinimumHeight();
            // Raises the height limit so onMeasure does not crop the drawable below its minimum
            // height.
            if (mMaxHeight < drawableHeight) {
                mMaxHeight = drawableHeight;
                requestLayout();
            }
        }
        mProgressDrawable = d;
        // Drawing and measuring use mCurrentDrawable.
        mCurrentDrawable = d;
        // Gives the new drawable the level for the current progress.
        refreshProgress(false);
        postInvalidate();
    }

    Drawable getCurrentDrawable() {
        return mCurrentDrawable;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidation requests from the progress drawable redraw this view.
        return who == mProgressDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
            mProgressDrawable.setState(getDrawableState());
        }
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (max != mMax) {
            mMax = max;
            postInvalidate();
            // Example: max going from 100 to 50 with progress 80 sets progress to 50, and
            // refreshProgress then reports scale 1.0.
            if (mProgress > max) {
                mProgress = max;
            }
            refreshProgress(false);
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * The public setter always reports the change as not from the user.
     */
    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Clamps progress to 0..max; only a change refreshes the drawable and calls
     * onProgressRefresh.
     */
    synchronized void setProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        // Setting the same value again skips refreshProgress, so onProgressRefresh is not called.
        if (progress != mProgress) {
            mProgress = progress;
            refreshProgress(fromUser);
        }
    }

    private void refreshProgress(boolean fromUser) {
        // A max of 0 gives scale 0 instead of dividing by zero. Example: progress 25 of 100 gives
        // scale 0.25 and level 2500.
        float scale = mMax > 0 ? (float) mProgress / (float) mMax : 0;
        if (mCurrentDrawable != null) {
            mCurrentDrawable.setLevel((int) (scale * MAX_LEVEL));
        } else {
            // Without a drawable there is no level to set, so the view only redraws.
            invalidate();
        }
        onProgressRefresh(scale, fromUser);
    }

    /**
     * Called after every change of progress; subclasses move their thumb or tell listeners.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The drawable's bounds start at 0,0, so right and bottom are the inner size inside the
        // padding.
        int right = w - mPaddingRight - mPaddingLeft;
        int bottom = h - mPaddingBottom - mPaddingTop;
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(0, 0, right, bottom);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = mCurrentDrawable;
        if (d != null) {
            canvas.save();
            // Moves the origin into the padding, because the drawable's bounds start at 0,0.
            canvas.translate(mPaddingLeft, mPaddingTop);
            d.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = mCurrentDrawable;
        int dw = 0;
        int dh = 0;
        if (d != null) {
            // Example: intrinsic width 60 clamps to 48. A drawable with no intrinsic size reports
            // -1 and gets mMinWidth, 24.
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
        }
        dw += mPaddingLeft + mPaddingRight;
        dh += mPaddingTop + mPaddingBottom;
        // resolveSize lets an exact or tighter spec from the parent win over the wanted size.
        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }
}
