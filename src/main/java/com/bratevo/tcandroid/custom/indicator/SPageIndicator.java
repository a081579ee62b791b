package com.bratevo.tcandroid.custom.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Page indicator inside a screen (the shortcuts apps pages): the dots of LPageIndicator, all
 * pages shown, placed closer together.
 */
public class SPageIndicator extends LPageIndicator {
	private static final int MAX_PAGE = 100;

	public SPageIndicator(Context context) {
		super(context);
		mDotMargin = 2;
	}

	public SPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDotMargin = 2;
	}

	public SPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDotMargin = 2;
	}

	@Override
	protected int getMaxPage() {
		return MAX_PAGE;
	}
}
