/*
 * Each animation frame sets the view's layout height directly and asks for a new layout, so its
 * parent reflows around it.
 */
package com.bratevo.tcandroid.custom;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another (AnimationController's bounce and
 * expand/collapse).
 */
public class HeightAnimation extends Animation {
	private final View mView;
	private final int mFromHeight;
	private final int mToHeight;

	public HeightAnimation(View view, int fromHeight, int toHeight) {
		mView = view;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		// A view without layout params is left alone.
		if (params == null)
			return;
		// The height runs linearly with the interpolated time: from 0 to 200 at 0.25, it is 50.
		params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
