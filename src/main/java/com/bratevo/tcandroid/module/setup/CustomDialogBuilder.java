/*
 * Builds the whole dialog body in the constructor: a vertical LinearLayout holding the title, a
 * divider, the message and a row with two buttons, handed to setView. setTitle and setMessage are
 * overridden without calling super, so they write into these views and the stock AlertDialog title
 * and message stay unset. The buttons get no click listeners here; callers find them by id in
 * getRootView().
 */
package com.bratevo.tcandroid.module.setup;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

/**
 * An AlertDialog builder whose title, divider, message and two buttons (R.id.button1 confirm,
 * R.id.button2 cancel) live in its own view, so the caller can colour them and hook the buttons
 * through getRootView().
 */
public class CustomDialogBuilder extends AlertDialog.Builder {

	private final LinearLayout mRootView;
	private final TextView mTitle;
	private final View mDivider;
	private final TextView mMessage;

	public CustomDialogBuilder(Context context) {
		super(context);

		mRootView = new LinearLayout(context);
		mRootView.setOrientation(LinearLayout.VERTICAL);

		mTitle = new TextView(context);
		mTitle.setTextSize(20);
		mRootView.addView(mTitle);

		mDivider = new View(context);
		// The divider is 2 raw pixels tall, not dp, so it looks thinner on dense screens.
		mRootView.addView(mDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));

		mMessage = new TextView(context);
		mRootView.addView(mMessage);

		LinearLayout buttons = new LinearLayout(context);
		Button confirm = new Button(context);
		// These ids come from the app's own R, not android.R.
		confirm.setId(R.id.button1);
		confirm.setText(android.R.string.ok);
		buttons.addView(confirm);
		Button cancel = new Button(context);
		cancel.setId(R.id.button2);
		cancel.setText(android.R.string.cancel);
		buttons.addView(cancel);
		mRootView.addView(buttons);

		setView(mRootView);
	}

	@Override
	public CustomDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	@Override
	public CustomDialogBuilder setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	/**
	 * Colours the message as well as the title.
	 */
	public CustomDialogBuilder setTitleColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
		// example "#GG0000".
		mTitle.setTextColor(Color.parseColor(color));
		mMessage.setTextColor(Color.parseColor(color));
		return this;
	}

	public CustomDialogBuilder setDividerColor(String color) {
		mDivider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public CustomDialogBuilder setBackgroundColor(String color) {
		mRootView.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public View getRootView() {
		return mRootView;
	}
}
