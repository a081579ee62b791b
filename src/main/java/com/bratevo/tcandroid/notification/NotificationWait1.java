/*
 * Shows a wait notification whose box, progress bar and text sizes are computed from the screen
 * size rather than taken from resources. onCreateView inflates notification_wait1 once without
 * attaching it, makes its root consume all touches, and runs init. init derives width, height and
 * mTextSize, resizes the views, and then styles and fills the text from mData.
 */
package com.bratevo.tcandroid.notification;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.Timer;

// Notification that shows a progress bar sized relative to the screen
public class NotificationWait1 extends NotificationFragment {
	private TextView tvTitle = null;
	private TextView tvContents = null;
	
	public Timer mTimer = null;
	
	private ProgressBar progress = null;
	private int width;
	private int height;
	private int mTextSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Create Specific Layout
		mRoot = inflater.inflate(R.layout.notification_wait1, container, false);
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				// Do not allow to pass events.
				return true;
			}
		});
		init();

		return mRoot;
	}

	public void init() {
		try {
			
			// Calculate size
			if(TCApp.isOrientationLandscape()) {
				// In landscape mode use min value to fit screen
				int h = TCApp.getHeight();
				// Scales 90% of 514 reference units to the screen. For example, when the height
				// equals REFERENCE_HEIGHT, width is 462, height is 259 (462 * 0.5625), mTextSize
				// is 28, the progress bar is 64 and the contents text is 22.96 px.
				width = (int)((h * 514.0 * 0.9) / TCApp.REFERENCE_HEIGHT);
			} else {
				int w = TCApp.getWidth();
				width = (int)((w * 514.0 * 0.9) / TCApp.REFERENCE_WIDTH);
			}
			
			height = (int)(width * 0.5625);
			mTextSize = (int)(height * 0.11);
			
			// Resize root view
			View rootView = mRoot.findViewById(R.id.root_view);
			// Existing layout params are changed in place. init runs before the view is returned
			// from onCreateView, so the new sizes apply at its first layout.
			if (rootView != null) {
				ViewGroup.LayoutParams params = rootView.getLayoutParams();
				if (params == null)
					rootView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
				else {
					params.width = width;
					params.height = height;
				}
			}

			// Resize progress bar
			progress = (ProgressBar)mRoot.findViewById(R.id.progress_bar);
			if (progress != null) {
				ViewGroup.LayoutParams params = progress.getLayoutParams();
				int progressSize = (int)(height * 0.25);
				if (params == null)
					progress.setLayoutParams(new ViewGroup.LayoutParams(progressSize, progressSize));
				else {
					params.width = progressSize;
					params.height = progressSize;
				}
			}
			this.setText();
			registerEvent();
			getData();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setText()
	{
		tvTitle = (TextView)mRoot.findViewById(R.id.id_title);
		tvTitle.setTypeface(mFontNormal);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		// Pixel units make the text follow the computed box size instead of the user's font scale.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

		tvContents = (TextView)mRoot.findViewById(R.id.id_message);
		tvContents.setTypeface(mFontNormal);
		tvContents.setTextColor(getResources().getColor(R.color.light_gray));
		tvContents.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(mTextSize * 0.82));
	}


	/**
	 * A null title or null contents is shown as a single space.
	 */
	public void showText(String title, String contents){
		tvTitle.setText((title == null) ? " " : title);
		tvContents.setText((contents == null) ? " " : contents);
	}

	/**
	 * Exceptions from reading mData or setting text are printed and swallowed.
	 */
	public void getData() {
		try	 {
			String title = (String) (mData.getString("title"));
			String content = (String) (mData.getString("content"));
			this.showText(title, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void registerEvent() {

	}
}
