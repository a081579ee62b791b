/*
 * Full-screen splash shown as a notification fragment: it swallows all touches, picks a background
 * from the model id, holds the DB-download wake lock from view creation until the view is
 * destroyed, and calls notifyTouchEvent every ten seconds.
 */
package com.bratevo.tcandroid.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class DownloadSplash extends NotificationFragment implements View.OnTouchListener {

	private View download_splash_bg;
	
	public DownloadSplash() {
		super(ViewType.NOTIF_F_ADD);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRoot = inflater.inflate(R.layout.download_splash, container, false);
		// Returning true consumes every touch on the root, so nothing behind the splash receives
		// it.
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		download_splash_bg = mRoot.findViewById(R.id.download_splash_bg);
		// Any model id other than these four keeps the layout's own background.
		if (TCCore.MODEL.mID == 0x9008) {
			download_splash_bg.setBackgroundResource(R.drawable.download_splash_5500);
		} else if (TCCore.MODEL.mID == 0x900B) {
			download_splash_bg.setBackgroundResource(R.drawable.download_splash_5600);
		} else if (TCCore.MODEL.mID == 0xC208) {
			download_splash_bg.setBackgroundResource(R.drawable.download_splash_7100);
		} else if (TCCore.MODEL.mID == 0x9009) {
			download_splash_bg.setBackgroundResource(R.drawable.download_splash_7600);
		}
		
		init();

		return mRoot;
	}
	
	private void init() {
		mHandler.postDelayed(mNotifyTouchEvent, 10 * 1000);
		mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_DB_DOWNLOAD);
	}
	
	/**
	 * Posted first by init(), then reposts itself every 10,000 ms for as long as mHandler is
	 * non-null.
	 */
	private Runnable mNotifyTouchEvent = new Runnable() {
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
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the same wake-lock module that init() acquired, so the two calls stay paired.
		mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DB_DOWNLOAD);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return false;
	}
}
