/*
 * Bridges the SeekBar's own change listener to OnSeekBarExChangeListener. The bar installs one
 * internal listener at construction, and that listener forwards each callback to the delegate with
 * this bar as the source.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that reports its changes to an OnSeekBarExChangeListener (setDelegate) with the
 * bar itself and the progress as a float (TCL sliders).
 */
public class CustomSeekBar extends SeekBar {

	public interface OnSeekBarExChangeListener {
		void onSeekChanged(CustomSeekBar seekBar, float progress, boolean fromUser);

		void onStartTrackingTouch(CustomSeekBar seekBar);

		void onStopTrackingTouch(CustomSeekBar seekBar);
	}

	private OnSeekBarExChangeListener mDelegate;

	public CustomSeekBar(Context context) {
		this(context, null);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setOnSeekBarChangeListener isn't overridden, so calling it later replaces this bridge
		// and the delegate hears nothing more.
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The int progress is only widened to float, not scaled. Calls before setDelegate
				// are dropped.
				if (mDelegate != null)
					mDelegate.onSeekChanged(CustomSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (mDelegate != null)
					mDelegate.onStartTrackingTouch(CustomSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mDelegate != null)
					mDelegate.onStopTrackingTouch(CustomSeekBar.this);
			}
		});
	}

	public void setDelegate(OnSeekBarExChangeListener delegate) {
		mDelegate = delegate;
	}
}
