/*
 * A LinearLayout that forces its size to the width:height ratio given in XML attributes. In
 * onMeasure it fits that ratio to the parent's size and stores half the width difference in mHgap.
 * onLayout then shifts every child right by mHgap.
 */
package com.bratevo.tcandroid.module.unified;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;

/**
 * The one-argument constructor skips init, so the ratio fields keep their defaults.
 */
public class RatioLinearLayout extends LinearLayout {

    private static final String TAG = "RatioLinearLayout";

    private float mSpecRatio;
    private int mHgap;
    private boolean mIsOnlyRatio;

    public RatioLinearLayout(Context context) {
        super(context);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /* value register init */
    private void init(Context context, AttributeSet attrs){
        // Attributes are read by index: 2 is the width, 1 the height, and 0 the only-ratio flag.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        float arg_width = ta.getFloat(2, 0);
        float arg_height = ta.getFloat(1, 0);
        mIsOnlyRatio = ta.getBoolean(0, false);
        ta.recycle();

        if(0 == arg_height){
            throw new IllegalArgumentException("spec height should not be zero");
        }

        // For example, width 16 and height 9 give a ratio of about 1.778.
        mSpecRatio = ( arg_width / arg_height );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float parent_width = MeasureSpec.getSize(widthMeasureSpec);
        float parent_height = MeasureSpec.getSize(heightMeasureSpec);

        // A zero size, such as from an unspecified spec, falls back to the plain measure and
        // leaves mHgap at its last value.
        if( 0 < parent_width && 0 < parent_height ){

            float final_width;
            float final_height;

            // Only-ratio mode fills the parent's shorter side: a 600x1000 parent with ratio 16/9
            // gives 600x337.5. Otherwise the device orientation decides which side is kept.
            if(mIsOnlyRatio){
                if(parent_width < parent_height) {
                    final_width = parent_width;
                    final_height = final_width / mSpecRatio;
                }else {
                    final_height = parent_height;
                    final_width = final_height * mSpecRatio;
                }
            }else {
                if (TCApp.isOrientationLandscape()) {
                    final_height = parent_height;
                    final_width = final_height * mSpecRatio;
                } else {
                    final_width = parent_width;
                    final_height = final_width / mSpecRatio;
                }
            }

            // The cast applies before the division, so a 1000x800 parent with ratio 16/9 gives
            // width 1422.2, |422.2| becomes 422, and mHgap is 211.
            mHgap = (int) Math.abs(final_width - parent_width) / 2;

            Log.d(TAG, "onLayout, mIsOnlyRatio : " + mIsOnlyRatio
                    + ", final : " + final_width + "x" + final_height + ", original : " + parent_width + "x" + parent_height
                    + ", mHgap : " + mHgap
                    + ", this : " + this);

            // Both specs are EXACTLY, so children measure against the ratio size, truncated to
            // whole pixels.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int)final_width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)final_height, MeasureSpec.EXACTLY));
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout, changed : " + changed
                + ", l : " + l + ", t : " + t + ", r : " + b
                + ", mHgap : " + mHgap
                + ", this : " + this);
        // Children are shifted right by mHgap on every layout, as super.onLayout repositions them.
        if(0 != mHgap) {
            int cnt = getChildCount();
            for (int i = 0; i < cnt; i++) {
                View v = getChildAt(i);
                v.setLeft(v.getLeft() + mHgap);
                v.setRight(v.getRight() + mHgap);
            }
        }
    }

}
