/*
 * Callbacks a view fires when expanding or shrinking starts and finishes, and for touches during
 * expansion.
 */
package com.bratevo.tcandroid.custom;

import android.view.MotionEvent;

public interface ExpandableListener {
	public void onExpandingStarted();
	public void onShrinkStarted();
	public void onExpandingFinished();
	public void onShrinkFinished();
	public void onExpandingTouchEvent(MotionEvent event);
	
}
