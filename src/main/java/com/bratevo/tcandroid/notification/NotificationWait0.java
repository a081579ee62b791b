/*
 * Shows a wait notification with a title, contents and a progress bar that can appear after a
 * delay. onCreateView wraps the notification_wait0 layout in a frame that consumes touches, and
 * the layout is inflated again on each configuration change. Each inflation runs init, which
 * applies styles in setText and then reads title and content from mData in getData. Visibility
 * changes go through mProgressHandler, so the Timer thread never touches the view.
 * isProgressHidden keeps the last request, so a re-inflated layout shows the same state.
 */
package com.bratevo.tcandroid.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.Timer;
import java.util.TimerTask;

// Notification that shows a title, contents and a progress bar
public class NotificationWait0 extends NotificationFragment implements View.OnTouchListener {
	private TextView tvTitle = null;
	private TextView tvContents = null;
	
	public Timer mTimer = null;
	public Timer mProgressTimer = null;
	
	private ProgressBar progress = null;
	private boolean isProgressHidden = false;
	public boolean isConfigurationChanged = false;

	/**
	 * The no-argument Handler uses the looper of the thread that builds the fragment. A what of 0
	 * shows the bar and any other value hides it.
	 */
	Handler mProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			
			if(msg.what == 0)
				progress.setVisibility(View.VISIBLE);		
			else 
				progress.setVisibility(View.GONE);			
		}	
	};	
	
	public NotificationWait0() {
		super();
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
				
		viewGroup.removeAllViewsInLayout();

		mRoot = inflater.inflate(R.layout.notification_wait0, viewGroup);		

		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Create Frame Layout
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				// Do not allow to pass events.
				return true;
			}
		});
		
		// Create Specific Layout
		populateViewForOrientation(inflater, frameLayout);		
		
		return frameLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ViewGroup viewGroup = (ViewGroup) getView();
		populateViewForOrientation(LayoutInflater.from(getActivity()), viewGroup);
		
	}
	
	/**
	 * progress and the text views must be looked up before getData, because getData calls showText
	 * and setProgressBar, which use them.
	 */
	public void init() {
		try	{
			progress = (ProgressBar)mRoot.findViewById(R.id.progress_bar);			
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
		tvTitle = (TextView)mRoot.findViewById(R.id.tv_title);
		tvTitle.setTypeface(mFontNormal);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		// The size comes from a string resource parsed as a float and then scaled.
		tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title))));
		
		tvContents = (TextView)mRoot.findViewById(R.id.tv_contents);
		tvContents.setTypeface(mFontNormal);
		tvContents.setTextColor(getResources().getColor(R.color.light_gray));
		tvContents.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));		
	}
		
	/**
	 * A null title or null contents is shown as a single space.
	 */
	public void showText(String title, String contents){		
		tvTitle.setText((title == null) ? " " : title);
		tvContents.setText((contents == null) ? " " : contents);		
	}
	
	
	/**
	 * Any pending delayed show is cancelled first, so the latest call wins. For example,
	 * setProgressBar(true, 500) followed within 500 ms by setProgressBar(false, 0) leaves the bar
	 * hidden. If the timer had already fired, its show message is queued ahead of the hide.
	 */
	public void setProgressBar(boolean isShow, long delay){
		
		exitProgressTimer();
		isProgressHidden = !isShow;
		
		if(isShow){		
			mProgressTimer =new Timer();
			TimerTask t = new TimerTask()
			{
				public void run()
				{
					mProgressHandler.sendEmptyMessage(0);
				}
			};
			mProgressTimer.schedule(t, delay);
		}
		else{
			mProgressHandler.sendEmptyMessage(1);
		}
	}
	
	
	/**
	 * Nulling the field after cancel and purge lets the next call skip this step; errors are
	 * printed and swallowed.
	 */
	public void exitProgressTimer(){
		try {
			if(mProgressTimer != null) {
				mProgressTimer.cancel();
				mProgressTimer.purge();
				mProgressTimer = null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Consumes every touch, and does so whether or not isConfigurationChanged is set.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(isConfigurationChanged) {
			return true;
		}
		
		
		return true;
	}
	
	public void getData() {
		try	 {
			String title = (String) (mData.getString("title"));
			String content = (String) (mData.getString("content"));
			
			log.print("title : " + title);
			log.print("content : " + content);
			
			this.showText(title, content);
			// Reapplies the last requested visibility with no delay. On the first fill
			// isProgressHidden is false, so the bar is shown.
			this.setProgressBar(!isProgressHidden, 0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}				
		
	}

	public void registerEvent() {
		
	}	
}
