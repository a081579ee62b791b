/*
 * Fixed connection notice: a title and two text lines set from constant strings, the second drawn
 * in yellow. The layout is inflated into a FrameLayout that consumes every touch and is rebuilt,
 * with its text reset, on each configuration change.
 */
package com.bratevo.tcandroid.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

public class NotificationType0Connect extends NotificationFragment implements View.OnClickListener,
																			  View.OnTouchListener
																			  {
	/**
	 * Public flag read only by onTouch in this class: while true, touches passed there are
	 * consumed.
	 */
	public boolean isConfigurationChanged = false;
	
	public NotificationType0Connect() {
		super();
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		
		// Inflating with a parent returns that parent, so mRoot is the FrameLayout and the lookups
		// in setNotificationTitle and setNotification search inside it.
		mRoot = inflater.inflate(R.layout.notification0_connect, viewGroup);
		init();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		FrameLayout frmRoot = new FrameLayout(getActivity());
		frmRoot.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, frmRoot);
		
		return frmRoot;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// getView() is the FrameLayout from onCreateView; its old children are removed and init()
		// writes the texts again.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}
	
	public void init() {
		setNotificationTitle("Notification");
		// The \n in each string splits it onto two lines of its TextView.
		setNotification("Connecting to Server.\nPlease wait a moment...", "Note:\nAll quotes shown are delayed.");
	}
	
	/**
	 * Must run after populateViewForOrientation has set mRoot.
	 */
	public void setNotificationTitle(String title) {
		TextView tv_title = (TextView) mRoot.findViewById(R.id.tv_title);
		tv_title.setText(title);
		tv_title.setTypeface(mFontNormal);
		tv_title.setTextColor(getResources().getColor(R.color.white));
		// Size is the notification_title resource parsed as a float, then scaled through
		// ClassCommon.
		tv_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title)).floatValue()));
	}
	
	public void setNotification(String contents1, String contents2) {
		TextView tv_first = (TextView) mRoot.findViewById(R.id.tv_first_line);
		tv_first.setText(contents1);
		tv_first.setTypeface(mFontNormal);
		tv_first.setTextColor(getResources().getColor(R.color.light_gray));
		// Both lines share the notification_contents size; only their colours differ.
		tv_first.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents)).floatValue()));
		
		TextView tv_second = (TextView) mRoot.findViewById(R.id.tv_second_line);
		tv_second.setText(contents2);
		tv_second.setTypeface(mFontNormal);
		tv_second.setTextColor(getResources().getColor(R.color.yellow));
		tv_second.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents)).floatValue()));
	}

	// button event
	@Override
	public void onClick(View v) {
	}

	// consume touch events only while isConfigurationChanged is set
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isConfigurationChanged) {
			return true;
		}

		return false;
	}
}
