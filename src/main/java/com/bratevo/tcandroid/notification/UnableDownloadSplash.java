/*
 * Shows a full-screen splash built from the download_splash layout with the unable_download image
 * as its background. The root view consumes every touch. While the view exists the fragment holds
 * the WAKELOCK_LOW_BATTERY wake lock, which init() takes during onCreateView and onDestroyView
 * releases. init() also starts a runnable that reports a touch event to SystemSettings every 10
 * seconds.
 */
package com.bratevo.tcandroid.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class UnableDownloadSplash extends NotificationFragment
	implements View.OnTouchListener
{
	private View download_splash_bg;

	public UnableDownloadSplash() {
		super(ViewType.NOTIF_F_ADD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		mRoot = inflater.inflate(R.layout.download_splash, container, false);

		// Returning true consumes each touch here, so views behind the splash never get them.
		mRoot.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		download_splash_bg = mRoot.findViewById(R.id.download_splash_bg);
		download_splash_bg.setBackgroundResource(R.drawable.unable_download);

		init();

		return mRoot;
	}

	Runnable mNotifyTouchEvent = new Runnable()
	{
		public void run() {
			mCore.mSystemSettings.notifyTouchEvent();
			if(mHandler != null) {
				// Reposting itself keeps the 10 s cycle going for as long as mHandler is non-null.
				mHandler.postDelayed(mNotifyTouchEvent, 10000L);
			}
		}
	};

	private void init() {
		mHandler.postDelayed(mNotifyTouchEvent, 10000L);
		mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_LOW_BATTERY);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_LOW_BATTERY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
