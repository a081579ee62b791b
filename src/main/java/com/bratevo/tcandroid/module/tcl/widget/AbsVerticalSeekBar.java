/*
 * A vertical seek bar built on VerticalProgressBar. It adds a draggable thumb drawable, touch and
 * D-pad input, and a dimmed progress drawable while the bar is disabled. Progress runs from 0 at
 * the bottom to max at the top. setThumbPos computes the thumb's bounds whenever the size or the
 * progress changes. onDraw then draws the thumb, shifted by the padding and by mThumbOffset.
 * onStartTrackingTouch, onStopTrackingTouch and onKeyChange are empty hooks, called at the start
 * and end of a drag and after each key step.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bratevo.tcandroid.R;

public class AbsVerticalSeekBar extends VerticalProgressBar {
    /**
     * Full opacity on the 0 to 255 drawable alpha scale.
     */
    private static final int NO_ALPHA = 255;

    private float mDisabledAlpha;
    private Drawable mThumb;
    /**
     * Vertical offset applied to the thumb while drawing. setThumb resets it to half the thumb's
     * intrinsic height.
     */
    private int mThumbOffset;
    private int mKeyProgressIncrement = 1;

    boolean mIsUserSeekable = true;

    /**
     * Added to the progress only when a touch lands inside the padded track area.
     */
    float mTouchProgressOffset;

    public AbsVerticalSeekBar(Context context) {
        super(context);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the thumb from index 0 of the SeekBar styleable and the offset from index 1. The
        // offset defaults to what setThumb just set, half the thumb height. Index 0 of Theme
        // supplies the disabled alpha, with 0.5 as the default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar, defStyle, 0);

        Drawable thumb = a.getDrawable(0);
        setThumb(thumb);
        int thumbOffset = a.getDimensionPixelOffset(1, getThumbOffset());
        setThumbOffset(thumbOffset);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.Theme, 0, 0);
        mDisabledAlpha = a.getFloat(0, 0.5f);
        a.recycle();
    }

    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            // The callback lets the thumb request redraws, which verifyDrawable accepts because it
            // matches mThumb.
            thumb.setCallback(this);
            mThumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        mThumb = thumb;
        invalidate();
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    public void setKeyProgressIncrement(int increment) {
        // Stores the absolute value, so -3 becomes 3.
        mKeyProgressIncrement = increment < 0 ? -increment : increment;
    }

    public int getKeyProgressIncrement() {
        return mKeyProgressIncrement;
    }

    @Override
	public synchronized void setMax(int max) {
        super.setMax(max);
        // Keeps a key press at 1/20 of the range or less. With max 100 and increment 1, 100/1 is
        // above 20, so the increment becomes round(5) = 5. With max 30 it becomes round(1.5) = 2.
        // With max 10 it stays 1.
        if (mKeyProgressIncrement == 0 || getMax() / mKeyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mThumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // While disabled, a 0.5 alpha gives (int)(255*0.5) = 127.
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }

        if (mThumb != null && mThumb.isStateful()) {
            int[] state = getDrawableState();
            mThumb.setState(state);
        }
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            // Integer.MIN_VALUE makes setThumbPos keep the thumb's current left and right edges
            // and move it only vertically.
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable currentDrawable = getCurrentDrawable();

        int thumbWidth = (mThumb == null) ? 0 : mThumb.getIntrinsicWidth();
        int contentWidth = w - mPaddingRight - mPaddingLeft;
        int trackWidth = Math.min(mMaxWidth, contentWidth);
        float scale = getMax() > 0 ? (float) getProgress() / (float) getMax() : 0;
        // If the thumb is wider than the track, the track is inset by half the difference and the
        // thumb gets a negative gap. For example, a 40 px thumb on a 20 px track gives a track
        // starting at 10 and a thumb starting at -10.
        int widthDiff = thumbWidth - trackWidth;
        if (widthDiff > 0) {
            int gapForCenteringTrack = widthDiff / 2;

            if (mThumb != null) {
                setThumbPos(h, mThumb, scale, gapForCenteringTrack * -1);
            }

            if (currentDrawable != null) {
                int top = 0;
                int bottom = h - mPaddingBottom - mPaddingTop;
                currentDrawable.setBounds(gapForCenteringTrack, top,
                        w - mPaddingRight - mPaddingLeft - gapForCenteringTrack, bottom);
            }

        } else {
            if (currentDrawable != null) {
                int top = 0;
                int right = w - mPaddingRight - mPaddingLeft;
                int bottom = h - mPaddingBottom - mPaddingTop;
                currentDrawable.setBounds(0, top, right, bottom);
            }
            // Otherwise the thumb is centred over the track; a 30 px track with a 20 px thumb
            // gives a gap of 5.
            int gapForCentering = (trackWidth - thumbWidth) / 2;
            if (mThumb != null) {
                setThumbPos(h, mThumb, scale, gapForCentering);
            }
        }
    }

    private void setThumbPos(int h, Drawable thumb, float scale, int gap) {
        int available = h - mPaddingTop - mPaddingBottom;

        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        float scaleInverse = 1 - scale;

        // Uses the inverted scale so that progress 0 sits at the bottom. When the offset is half
        // the thumb height, thumb tops range from 0 to available, and onDraw's shift by
        // -mThumbOffset lets the thumb's centre reach both track ends. For example, with available
        // 200, height 20, offset 10 and scale 0.25, the top is 0.75*200 = 150.
        int thumbPos = (int) (scaleInverse * (available - thumbHeight + 2 * mThumbOffset));
        int left;
        int right;
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = gap;
            right = left + thumbWidth;
        }
        thumb.setBounds(left, thumbPos, right, thumbPos + thumbHeight);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mThumb != null) {
            canvas.save();
            canvas.translate(mPaddingLeft, mPaddingTop - mThumbOffset);
            mThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawable();

        int thumbWidth = (mThumb == null) ? 0 : mThumb.getIntrinsicWidth();

        int dw = 0;
        int dh = 0;
        if (d != null) {
            // Each intrinsic dimension is clamped to its min and max, and the width is widened to
            // fit the thumb.
            dh = Math.max(mMinHeight, Math.min(mMaxHeight, d.getIntrinsicHeight()));
            dw = Math.max(mMinWidth, Math.min(mMaxWidth, d.getIntrinsicWidth()));
            dw = Math.max(thumbWidth, dw);
        }
        dw += mPaddingLeft + mPaddingRight;
        dh += mPaddingTop  + mPaddingBottom;

        setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsUserSeekable || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                trackTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                // Asks the parent not to intercept later moves, so a scrolling container cannot
                // take over the drag.
                attemptClaimDrag();
                break;

            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                invalidate();
                break;
        }
        return true;
    }

    private void trackTouchEvent(MotionEvent event) {
        final int height = getHeight();
        final int available = height - mPaddingTop - mPaddingBottom;
        // y is measured from the bottom edge. With height 300, padding 10 top and bottom, and a
        // touch at 90, y is 210 and the scale is 200/280, about 0.714. Touches in the bottom
        // padding give progress 0 and in the top padding max, without mTouchProgressOffset.
        final int y = height - (int) event.getY();
        float scale;
        float progress = 0;

        if (y < mPaddingBottom) {
            scale = 0f;
        } else if (y > height - mPaddingTop) {
            scale = 1f;
        } else {
            scale = (float) (y - mPaddingBottom) / (float) available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        setProgress((int) progress, true);
    }

    private void attemptClaimDrag() {
        if (mParent != null) {
            mParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
    }

    void onStopTrackingTouch() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        int progress = getProgress();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // A key press is handled here only while progress can still move in that
                // direction. At either end the key goes to the superclass instead.
                if (progress >= getMax())
                    break;
                setProgress(progress + mKeyProgressIncrement, true);
                onKeyChange();
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (progress <= 0)
                    break;
                setProgress(progress - mKeyProgressIncrement, true);
                onKeyChange();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void onKeyChange() {
    }
}
