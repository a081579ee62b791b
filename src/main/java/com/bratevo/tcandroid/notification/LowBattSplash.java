/*
 * Full-screen low-battery splash: reuses the download splash layout with the low_battery
 * background, consumes every touch on its root and calls notifyTouchEvent every ten seconds.
 * Unlike DownloadSplash it takes no wake lock.
 */
package com.bratevo.tcandroid.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class LowBattSplash extends NotificationFragment implements View.OnTouchListener {

	public LowBattSplash() {
		super(ViewType.NOTIF_F_ADD);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The download_splash layout is shared; only its background is replaced below.
		mRoot = inflater.inflate(R.layout.download_splash, container, false);
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		View download_splash_bg = mRoot.findViewById(R.id.download_splash_bg);
		download_splash_bg.setBackgroundResource(R.drawable.low_battery);
		
		init();

		return mRoot;
	}
	
	private void init() {
		mHandler.postDelayed(mNotifyTouchEvent, 10 * 1000);
	}
	
	/**
	 * Posted by init(), then reposts itself every 10,000 ms while mHandler is non-null.
	 */
	Runnable mNotifyTouchEvent = new Runnable() {
		
		@Override
		public void run() {
			mCore.mSystemSettings.notifyTouchEvent();
			
			if (mHandler != null) {
				mHandler.postDelayed(mNotifyTouchEvent, 10 * 1000);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return false;
	}
}
