/*
 * Shows a popup for choosing how an event's restart time is set: a specific time, sunrise or
 * sunset. onCreateView builds a FrameLayout that absorbs touches and inflates the layout into it,
 * and onConfigurationChanged inflates it again; each inflation runs init, which binds the views,
 * sizes the rows and registers the handlers. A menu touch goes through onTouch, which swaps the
 * pressed and normal backgrounds, then through osTouch, which beeps on press and, on release,
 * hands a follow-up fragment for eventId to pMain and quits this one. While resumed, a one-thread
 * scheduler counts seconds; dispatchTouchEvent resets the count, and the 60th tick exits through
 * pMain. onPause and onDestroyView release the scheduler.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventStartTimeOpt extends DefaultFragment implements View.OnTouchListener
{
	/***********************************************************************
	 * Constant
	 ***********************************************************************/
	public static final int START_TIME = 1;
	public static final int STOP_TIME = 2;

	/***********************************************************************
	 * Variable
	 ***********************************************************************/
	private EventMainModule pMain = null;
	
	// View
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView menuSetSpecificTime = null;
	public TextView menuSetToSunrise = null;
	public TextView menuSetToSunset = null;

	public View mRoot;
	/**
	 * Only forwarded to the follow-up fragment chosen in osTouch; -1 when built with the
	 * no-argument constructor.
	 */
	public int eventId = -1;
	/**
	 * While true, onTouch consumes every menu touch without changing backgrounds or reaching
	 * osTouch.
	 */
	public boolean isConfigurationChanged = false;
	
	// Timer
	TimerTask m_task;
	/**
	 * Non-null exactly between onResume creating it and releaseTimer shutting it down; onResume
	 * uses the null check to avoid starting a second countdown.
	 */
	ScheduledExecutorService m_timer = null;
	/**
	 * Written from the scheduler thread and from dispatchTouchEvent; both writes lock on this
	 * fragment instance.
	 */
	volatile int m_iCloseCount = 0;
	boolean m_bDestroy = false;
	/**
	 * A tick returns without counting while this equals ACTION_DOWN, which pauses the countdown.
	 */
	int m_bTouchEvent = -1;

	/***********************************************************************
	 * Constructor
	 ***********************************************************************/
	public EventStartTimeOpt() {
		
	}
	
	public EventStartTimeOpt(EventMainModule pMain, int eventId)
	{
		this.pMain = pMain;
		this.eventId = eventId;
	}

	/**
	 * removeAllViewsInLayout clears the previous inflation so a rotation does not stack two
	 * copies. Because the container is passed as root, inflate attaches the layout to it and
	 * returns the container, so mRoot is the container and its findViewById calls in init search
	 * the new content.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View) inflater.inflate(R.layout.event_module_start_time_opt, viewGroup);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout rootView = new FrameLayout(getActivity());
		
		// Returning true consumes touches that land on empty parts of the popup so they do not
		// pass to views underneath.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		this.populateViewForOrientation(inflater, (ViewGroup) rootView);
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned by onCreateView, so the layout is rebuilt in the
		// same container and init binds the fresh views.
		this.populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		// Restarts the idle countdown from zero on any touch passed to this method; the lock
		// matches the increment in the timer task.
		synchronized (this) { m_iCloseCount = 0; }
	}
	
	/***********************************************************************
	 * Override Function
	 ***********************************************************************/	
	@Override
	public void onResume() {
	
		super.onResume();
		// Only one executor exists at a time. onPause and onDestroyView shut it down and null it,
		// so the next onResume starts a fresh one with the close count reset.
		if ( null == m_timer)
		{
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			
			// Closes the popup after 60 seconds without touch
			Runnable r = new Runnable() {
				public void run() {
					
					// The check happens before the increment, so a held press freezes the count
					// instead of resetting it.
					if( m_bTouchEvent == MotionEvent.ACTION_DOWN)	return;
				      
					synchronized (EventStartTimeOpt.this) { m_iCloseCount++; }
					
					log.print("[K01-16] OEventStartTimeOptActivity Timer Count : " + m_iCloseCount);
					
					// The first tick runs at once (delay 0) and later ones every 1000 ms, so the
					// 60th tick after a reset comes about 59 to 60 seconds later, depending on
					// when the reset fell between ticks.
					if( m_iCloseCount >= 60)
					{
						pMain.ExitRescheduleActivity();
						quit();
					}
				}
			};
			
			m_timer.scheduleAtFixedRate(r, 0, 1000, TimeUnit.MILLISECONDS); 
		}
	}
	
	@Override
	public void onPause() {
	
	    super.onPause();
	    // Stopping the countdown here keeps the popup from exiting while it is not in the
	    // foreground; the next onResume starts again from zero.
	    releaseTimer();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}
	
	/***********************************************************************
	 * Implement Function
	 ***********************************************************************/
	public void init()
	{
		/*************************************************
		 * Title
		 *************************************************/
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);

		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		
		/*************************************************
		 * Menu
		 *************************************************/
		menuSetSpecificTime = (TextView)mRoot.findViewById(R.id.tv_set_specific);
		menuSetSpecificTime.setTypeface(mFontBold);
		menuSetSpecificTime.setTextColor(getResources().getColor(R.color.yellow));

		menuSetToSunrise = (TextView)mRoot.findViewById(R.id.tv_set_sunrise);
		
		// 위치 정보를 설정하지 않으면 Sunrise, Sunset 가려지게
		if (mCore.m_szSunrise.equals("") && mCore.m_szSunset.equals(""))
			menuSetToSunrise.setVisibility(View.GONE);
		
		menuSetToSunrise.setTypeface(mFontBold);
		menuSetToSunrise.setTextColor(getResources().getColor(R.color.yellow));

		menuSetToSunset = (TextView)mRoot.findViewById(R.id.tv_set_sunset);

		// 위치 정보를 설정하지 않으면 Sunrise, Sunset 가려지게
		if (mCore.m_szSunrise.equals("") && mCore.m_szSunset.equals(""))
			menuSetToSunset.setVisibility(View.GONE);
		
		menuSetToSunset.setTypeface(mFontBold);
		menuSetToSunset.setTextColor(getResources().getColor(R.color.yellow));

		/*************************************************
		 * Set Tips Contents
		 *************************************************/
		ImageView overlayIcon = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		overlayIcon.setImageResource(R.drawable.icon_event_timer);

		/*************************************************
		 * Event
		 *************************************************/
		registerEvent();

		/*************************************************
		 * Set Text size 
		 *************************************************/
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));
		menuSetSpecificTime.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1)).floatValue()));
		menuSetToSunrise.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1)).floatValue()));
		menuSetToSunset.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1)).floatValue()));

		/*************************************************
		 * Set Layout Height 
		 *************************************************/
		LinearLayout layoutContents = (LinearLayout)mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView layoutScroller = (CustomEventWithScrollView)mRoot.findViewById(R.id.scroller);

		double dblMainHeight = (double) TCApp.getMainBarHeight();
		// The list height is the main bar height scaled by 420/REFERENCE_HEIGHT in landscape and
		// by 630/REFERENCE_HEIGHT otherwise. For example, a main bar half the reference height
		// gives 210 px in landscape and 315 px in portrait.
		dblMainHeight = dblMainHeight * (420.0 / (double) TCApp.REFERENCE_HEIGHT);
		int nListHeight = (int) dblMainHeight;	// 420

		if( TCApp.isOrientationLandscape() == false)
		{
			dblMainHeight = (double) TCApp.getMainBarHeight(); 
			dblMainHeight = dblMainHeight * (630.0 / (double) TCApp.REFERENCE_HEIGHT);
			nListHeight = (int) dblMainHeight;	// 630
		}
		
		for (int i = 0; i < layoutContents.getChildCount(); i++)
		{
			View v = layoutContents.getChildAt(i);
			// Each child gets an equal share of the list height, so, for example, 420 px with a
			// list count of 6 gives 70 px rows, minus the padding.
			int nRowHeight = nListHeight / getResources().getInteger(R.integer.layout_popup_list_count);
			// The padding resource is an integer in dp, converted to pixels for this screen's
			// density before it is subtracted from each row height.
			float fPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_padding), getResources().getDisplayMetrics());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(nRowHeight - fPadding));
			v.setLayoutParams(lp);
		}
		
		overlayTitle.setText("Events");
		overlaySubTitle.setText("Restart Time Options ");
		menuSetSpecificTime.setText("Set Specific Time");
		menuSetToSunrise.setText("Set to Sunrise");
		menuSetToSunset.setText("Set to Sunset");
	}

	/**
	 * The back button uses a click listener, which beeps and quits. The three menu rows use this
	 * fragment's onTouch, so their press, move, cancel and release are each handled.
	 */
	public void registerEvent()
	{
		ImageButton ibtnGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				quit();
			}
		});

		menuSetSpecificTime.setOnTouchListener(this);
		menuSetToSunrise.setOnTouchListener(this);
		menuSetToSunset.setOnTouchListener(this);
	}
	
	/**
	 * Returning true on every path consumes the gesture, which keeps MOVE and UP events coming to
	 * this listener after the DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Ignore touches while the configuration is changing
		if( isConfigurationChanged) return true;		
		
		int i = v.getId();

		// Shows the pressed image on DOWN and restores the normal one on CANCEL or MOVE. The image
		// is restored and the popup quits only on UP.
		if ( i == R.id.ibtn_go_back )
		{
			ImageButton ibtnGoBack = (ImageButton)v;

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				ibtnGoBack.setImageResource(R.drawable.button_go_back_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE)
			{
				ibtnGoBack.setImageResource(R.drawable.button_go_back_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				ibtnGoBack.setImageResource(R.drawable.button_go_back_normal);
				quit();
			}
		}
		else if ( i == R.id.tv_set_specific )
		{

			// MOVE counts like CANCEL here, so any movement drops the pressed background, but
			// osTouch still acts on the later UP.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.list_button_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE)
			{
				v.setBackgroundResource(R.drawable.list_button);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.list_button);
			}
		}
		else if ( i == R.id.tv_set_sunrise )
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.list_button_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE)
			{
				v.setBackgroundResource(R.drawable.list_button);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.list_button);
			}
		}
		else if ( i == R.id.tv_set_sunset )
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.list_button_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE)
			{
				v.setBackgroundResource(R.drawable.list_button);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.list_button);
			}
		}
		// Runs after the visual update for every id, including ids matched by no branch above, so
		// the beep and navigation in osTouch follow the background change.
		osTouch(v, event);
		return true;
	}
	

	/**
	 * shutdown lets a tick already running finish but schedules no more. Nulling the field is what
	 * lets the next onResume create a fresh scheduler.
	 */
	private void releaseTimer()
	{
	    try
	    { 
	   		if (m_timer != null)
	   		{
	    		m_timer.shutdown();
	    		m_timer = null;
	    	}
	   	
	   	}catch(Exception e){
	   		e.printStackTrace();
	    } 
	}
	
	/**
	 * On DOWN, each handled id beeps. On UP, each menu row asks pMain to add its follow-up
	 * fragment for eventId and then quits this popup; sunrise passes true and sunset passes false
	 * to EventStartSetting, while the specific-time row uses EventStartSettingSpecific.
	 */
	public void osTouch(View view, MotionEvent event)
	{
		int key = view.getId();
		
		switch(key)
		{
			case R.id.ibtn_go_back:
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}

				break;
			}
			case R.id.tv_set_specific:
			{	
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.updatePopupAddFragment(new EventStartSettingSpecific(pMain, eventId));
					quit();
				}					

				break;
			}
			case R.id.tv_set_sunrise:
			{	
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.updatePopupAddFragment(new EventStartSetting(pMain, eventId, true));
					quit();
				}					

				break;
			}
			case R.id.tv_set_sunset:
			{	
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.updatePopupAddFragment(new EventStartSetting(pMain, eventId, false));
					quit();
				}					

				break;
			}
		
			default:
				break;
		}
	}

	public ArrayList<?> setArrayData() {
		return null;
	}

	@Override
	public void updateView() {
		
	}

	public Object setData() {
		return null;
	}
}
