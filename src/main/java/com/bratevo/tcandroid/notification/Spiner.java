/*
 * Inflates the spiner layout without attaching it and returns it as the fragment's view. init,
 * onClick, registerEvent and showData do nothing. onTouch returns false, so touches are not
 * consumed here and go on to other handlers.
 */
package com.bratevo.tcandroid.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

// Custom Notification for Spin Mode
public class Spiner extends NotificationFragment implements View.OnTouchListener, View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Create Specific Layout
		mRoot = inflater.inflate(R.layout.spiner, container, false);	
		this.init();
		return mRoot;
	}
	
	public void init() {

	}
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	public void registerEvent() {
		
	}

	public void showData() {
		
	}
}
