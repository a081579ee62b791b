/*
 * A RelativeLayout that sizes itself to a fixed width-to-height ratio read from XML attributes,
 * then measures its children against that exact size. init computes the ratio once at inflation.
 * onMeasure keeps one side of the size the parent offers and derives the other from the ratio. It
 * records half the width difference in mHgap, which onLayout only logs.
 */
package com.bratevo.tcandroid.module.unified;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;

public class RatioRelativeLayout extends RelativeLayout {

    private static final String TAG = "RatioRelativeLayout";

    private boolean mIsOnlyRatio;
    /**
     * Width divided by height from the XML attributes; for example, a spec of 16 by 9 gives about
     * 1.78.
     */
    private float mSpecRatio;
    private int mHgap;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // styleable indices: 0 = only-ratio flag, 1 = spec height, 2 = spec width
        float specWidth = ta.getFloat(2, 0F);
        float specHeight = ta.getFloat(1, 0F);
        mIsOnlyRatio = ta.getBoolean(0, false);
        ta.recycle();

        // Rejecting a zero height keeps the division below finite; a zero width is accepted and
        // gives a ratio of 0.
        if(0F == specHeight) {
            throw new IllegalArgumentException("spec height should not be zero");
        }

        mSpecRatio = specWidth / specHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ow = MeasureSpec.getSize(widthMeasureSpec);
        float oh = MeasureSpec.getSize(heightMeasureSpec);
        // When either offered size is 0 (as with an UNSPECIFIED spec), the ratio is not applied
        // and RelativeLayout measures normally.
        if(0 >= ow || 0 >= oh) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        float nw;
        float nh;

        // In only-ratio mode the shorter offered side is kept; for example, 1080x1920 with ratio
        // 16/9 keeps width 1080 and derives height 607.5. This does not check that the derived
        // side fits inside the offered one.
        if(mIsOnlyRatio) {
            if(ow < oh) {
                nw = ow;
                nh = nw / mSpecRatio;
            } else {
                nh = oh;
                nw = nh * mSpecRatio;
            }
        } else {
            // Otherwise the app orientation decides: landscape keeps the offered height, and
            // portrait keeps the offered width.
            if(TCApp.isOrientationLandscape()) {
                nh = oh;
                nw = nh * mSpecRatio;
            } else {
                nw = ow;
                nh = nw / mSpecRatio;
            }
        }


        // The int cast applies to Math.abs before integer division by 2; for example, nw 1706.67
        // and ow 1920 give 213, then 106.
        mHgap = (int) Math.abs(nw - ow) / 2;

        Log.d(TAG, "onLayout, mIsOnlyRatio : " + mIsOnlyRatio
                + ", final : " + nw + "x" + nh
                + ", original : " + ow + "x" + oh
                + ", mHgap : " + mHgap
                + ", this : " + this);

        // With no layout pending and the ratio size unchanged only this view's size is set.
        // Otherwise children are measured against the exact ratio size.
        if (!isLayoutRequested() && getMeasuredWidth() == (int)nw && getMeasuredHeight() == (int)nh) {
            setMeasuredDimension((int)nw, (int)nh);
        } else {
            // Children see EXACTLY specs of the truncated ratio size, so 607.5 becomes 607.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int)nw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)nh, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is left entirely to RelativeLayout; mHgap does not shift any child here.
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout, changed : " + changed + ", l : " + l + ", t : " + t + ", r : " + r + ", b : " + b + ", mHgap : " + mHgap + ", this : " + this);
    }
}
