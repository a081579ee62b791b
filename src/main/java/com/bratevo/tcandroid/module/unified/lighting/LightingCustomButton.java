/*
 * Image button whose size can be set from outside: once setCustomWidth gives it a width, it
 * measures at that width with the height scaled by 58/62; otherwise it measures normally.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class LightingCustomButton extends ImageButton{

	@SuppressWarnings("unused")
	private static final String TAG = "LightingCustomButton";
	/**
	 * -1 means no custom width, which keeps normal measuring.
	 */
	private int mWidth = -1;
	
	public LightingCustomButton(Context context) {
		super(context);
	}

	public LightingCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LightingCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LightingCustomButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (-1 != mWidth){
            // Resize to the new width, keeping a 62:58 width-to-height ratio
            int height = (int) (mWidth * 58.0f / 62.0f);
            setMeasuredDimension(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

	/**
	 * Only the first call, from the unset state, requests a layout; later calls just store the
	 * width, which takes effect on the next measure pass.
	 */
	public void setCustomWidth(int width) {
		boolean changed = false;
		if (-1 == mWidth) {
			changed = true;
		}
		mWidth = width;
		if (changed) {
			requestLayout();
		}
	}

	public int getCustomWidth() {
		return mWidth;
	}
	
}
