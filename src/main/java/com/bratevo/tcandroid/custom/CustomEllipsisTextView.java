package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.bratevo.tcandroid.module.ipod.widget.CustomIPodEllipsisTextView;

/**
 * The ellipsis text view of the SNP browsers: the same view as the iPod browser's
 * (CustomIPodEllipsisTextView: cuts the text to its line limit and appends setEllipsisText's
 * suffix), under the name the SNP-2 layouts use.
 */
public class CustomEllipsisTextView extends CustomIPodEllipsisTextView {
	public CustomEllipsisTextView(Context context) {
		super(context);
	}

	public CustomEllipsisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
