/*
 * Fragment screen where the user picks an hour (1–12), a minute (0–59) and AM/PM for either the
 * start or the stop time of an event; pMain.m_bSetStartTimePage decides which. The values are
 * loaded from pMain.m_tempInfo through setData and getData, and showData redraws them. The rocker
 * buttons step the values with wraparound, and a held rocker repeats its step through delayed
 * Handler messages. Saving converts the time to 24-hour form, writes it into both pMain.m_tempInfo
 * and pMain.m_tempScheObj, then calls quit. While resumed, a one-thread scheduled timer counts
 * ticks and quits once 60 accumulate without a reset from dispatchTouchEvent.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventStartSettingSpecific extends DefaultFragment implements View.OnTouchListener {
	
	/**
	 * Owning module; supplies the start/stop flag, the m_tempInfo object that is read and written,
	 * the m_tempScheObj schedule fields and SetUiRunnable.
	 */
	private EventMainModule pMain;
	
	public EventStartSettingSpecific(){}
	
	/**
	 * Only this constructor sets pMain, which onResume, getData, saveData and
	 * onConfigurationChanged all dereference.
	 */
	public EventStartSettingSpecific(EventMainModule pMain, int index){
		this.pMain = pMain;
		eventId = index;
	}

	public View mRoot;
	public CustomEventWithScrollView scroller;

	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlaySubComment = null;
	public TextView menuHourTitle = null;
	public TextView menuMinTitle = null;
	public TextView menuAMOrPMTitle = null;

	/**
	 * -1 means no value yet; showHour and showMin replace -1 with 12 and 0, so after the first
	 * showData hour stays in 1..12 and min in 0..59.
	 */
	private int hour = -1;
	private int min = -1;
	private boolean isPM = false;

	public int eventId = -1;
	/**
	 * When true, getData keeps the current hour/min/isPM instead of reloading (then clears the
	 * flag), and onTouch swallows every touch.
	 */
	public boolean isConfigurationChanged = false;
	
	private Handler handler = null;
	/**
	 * These codes select the step in handleMessage and are also what startHandler re-posts, so
	 * each code keeps repeating its own action.
	 */
	private static final int MSG_AUTO_DECREASE_HOUR = 1;
	private static final int MSG_AUTO_INCREASE_HOUR = 2;
	private static final int MSG_AUTO_DECREASE_MIN = 3;
	private static final int MSG_AUTO_INCREASE_MIN = 4;
	
	/**
	 * Wait in milliseconds both before the first auto-repeat and between later repeats.
	 */
	private static final long DELAY_AUTO_CHANGE = 500;

	TimerTask m_task;
	ScheduledExecutorService m_timer = null;
	/**
	 * Timer ticks since the last reset; the timer task and dispatchTouchEvent touch it inside
	 * synchronized(this).
	 */
	int m_iCloseCount = 0;
	/**
	 * While this equals 0 the timer task returns early, so the idle count is frozen.
	 */
	int 		m_bTouchEvent = -1;

	/**
	 * Clears the container, inflates the layout into it, then runs init. After a rebuild, every
	 * view field therefore points at the new views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View) inflater.inflate(R.layout.event_module_start_time_setting_specific, viewGroup);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root consumes every touch it receives (returns true), so touches that no child
		// handles do not reach views underneath.
		FrameLayout layout = new FrameLayout(getActivity());
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent me) {
				return true;
			}
		});
		populateViewForOrientation(inflater, layout);
		
		// Created after inflation; stopHandler tolerates a null handler, but startHandler does
		// not, so auto-repeat needs onCreateView to have run.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case MSG_AUTO_DECREASE_HOUR:
					decreaseHour();
					break;
				
				case MSG_AUTO_INCREASE_HOUR:
					increaseHour();
					break;
					
				case MSG_AUTO_DECREASE_MIN:
					decreaseMin();
					break;
					
				case MSG_AUTO_INCREASE_MIN:
					increaseMin();
					break;
				}
				// keep repeating while the button is held
				startHandler(msg.what);
			}
		};
					
		return layout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the layout inside the existing root view. init sets only fonts, colors, sizes
		// and listeners, so the label strings and values are set again in the runnable below.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
			overlayTitle.setText("Events");
			if( pMain.m_bSetStartTimePage == true ) {
				overlaySubTitle.setText("Start Time Settings ");
				overlaySubComment.setText("When would you like this event to start?");
			}
			else {
				overlaySubTitle.setText("Stop Time Settings ");
				overlaySubComment.setText("When would you like this event to stop?");
			}
			menuHourTitle.setText("Hour");
			menuMinTitle.setText("Minute");
			menuAMOrPMTitle.setText("AM/PM");
			
			// If isConfigurationChanged was set beforehand, the in-progress hour/min/AM-PM survive
			// the rebuild; otherwise they are reloaded from m_tempInfo.
			getData();
			}
		});
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev)
	{
		// Any dispatched touch restarts the idle countdown from zero.
		synchronized (EventStartSettingSpecific.this) { m_iCloseCount = 0; }
	}
	public void onResume() {
		super.onResume();
		// Guard so only one timer exists; releaseTimer nulls it on pause, so each resume creates a
		// fresh one and zeroes the count.
		if(m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable task = new Runnable() {

				public void run() {
					if(m_bTouchEvent == 0)
						return;
					synchronized (EventStartSettingSpecific.this) { m_iCloseCount++; }
						
					log.print("[K01-16] OEventStartSettingSpecificActivity Timer Count : " + m_iCloseCount);
					// With a 0 ms initial delay and a 1000 ms period, the first tick counts 1 at
					// once, so 60 is reached about 59 seconds after the last reset. quit is then
					// called on the executor's worker thread.
					if(m_iCloseCount >= 60) {
						quit();
						return;
					}
				}
			};
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}
		
		// Labels depend on m_bSetStartTimePage, so the same screen serves both start and stop
		// times.
		overlayTitle.setText("Events");
		if( pMain.m_bSetStartTimePage == true ) {
			overlaySubTitle.setText("Start Time Settings ");
			overlaySubComment.setText("When would you like this event to start?");
		}
		else {
			overlaySubTitle.setText("Stop Time Settings ");
			overlaySubComment.setText("When would you like this event to stop?");
		}
		
		menuHourTitle.setText("Hour");
		menuMinTitle.setText("Minute");
		menuAMOrPMTitle.setText("AM/PM");
		
		getData();
	}
	
	public void onPause() {
		super.onPause();
		// Shutting the timer down stops the idle countdown while the screen is not visible.
		releaseTimer();
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}
	
	/**
	 * Wraps 59 to 0; 30 becomes 31. A value above 59 is left unchanged. The hour is not carried,
	 * so 59 to 0 does not advance the hour.
	 */
	private void increaseMin() {
		if (59 > min) {
			min = min + 1;
		} else if (59 == min) {
			min = 0;
		}
		showData();
	}

	/**
	 * Wraps 0 to 59; a negative value is left unchanged.
	 */
	private void decreaseMin() {
		if (0 < min) {
			min = min - 1;
		} else if (0 == min) {
			min = 59;
		}
		showData();
	}

	/**
	 * Wraps 12 to 1; 11 becomes 12 without toggling isPM, since AM/PM is set only by its own
	 * buttons.
	 */
	private void increaseHour() {
		if (12 > hour) {
			hour = hour + 1;
		} else if (12 == hour) {
			hour = 1;
		}
		showData();
	}

	/**
	 * Wraps 1 to 12; values below 1 are left unchanged.
	 */
	private void decreaseHour() {
		if (1 < hour) {
			hour = hour - 1;
		} else if (1 == hour) {
			hour = 12;
		}
		showData();
	}


	/**
	 * Binds and styles the views of the freshly inflated layout; populateViewForOrientation runs
	 * it after every inflation.
	 */
	public void init() {
		
		((CustomEventWithScrollView)mRoot.findViewById(R.id.scroller)).setContainer(mRoot);
		LinearLayout temp = (LinearLayout) mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView scroller = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);

		// Total list height is the main bar height scaled by 420/REFERENCE_HEIGHT in landscape or
		// 630/REFERENCE_HEIGHT in portrait. For example, when the bar height equals
		// REFERENCE_HEIGHT, landscape gives 420 px.
		int defaultHeight = (int) ((double) TCApp.getMainBarHeight() * ((double) 420 / (double) TCApp.REFERENCE_HEIGHT));
		if (false == TCApp.isOrientationLandscape()) {
			defaultHeight = (int) ((double) TCApp.getMainBarHeight() * ((double) 630 / (double) TCApp.REFERENCE_HEIGHT));
		}
		for(int i=0; i< temp.getChildCount(); i++) {
			View view = temp.getChildAt(i);
			// Each row gets an equal share (integer division truncates) minus the arrow padding,
			// converted from dp to pixels. For example, 420 over a count of 3 gives 140, minus the
			// padding.
			int tempHeight = (defaultHeight / getResources().getInteger(R.integer.layout_popup_list_count));
			float tempFloat = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding), 
					getResources().getDisplayMetrics());
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams(); 
			lp.height = (int) (tempHeight - tempFloat);
		}

		ImageButton upBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		ImageButton downBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
		// Initial indicator state: up disabled, down active.
		upBtn.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
		downBtn.setBackgroundResource(R.drawable.scroll_indicator_down_activity);

		overlayTitle = (TextView)mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		
		overlaySubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		overlaySubComment = (TextView)mRoot.findViewById(R.id.tv_event_comment);
		overlaySubComment.setTypeface(mFontBold);
		menuHourTitle = (TextView)mRoot.findViewById(R.id.tv_hour_title);
		menuHourTitle.setTypeface(mFontBold);
		menuHourTitle.setTextColor(getResources().getColor(R.color.yellow));
		menuMinTitle = (TextView)mRoot.findViewById(R.id.tv_min_title);
		menuMinTitle.setTypeface(mFontBold);
		menuMinTitle.setTextColor(getResources().getColor(R.color.yellow));
		menuAMOrPMTitle = (TextView)mRoot.findViewById(R.id.tv_am_pm_title);
		menuAMOrPMTitle.setTypeface(mFontBold);
		menuAMOrPMTitle.setTextColor(getResources().getColor(R.color.yellow));

		((ImageView) mRoot.findViewById(R.id.overlay_icon)).setImageResource(R.drawable.icon_event_timer);

		// Listeners must be attached after inflation because each rebuild creates new button
		// instances.
		registerEvent();
		
		// Sizes come from string resources parsed with Float.valueOf, which throws
		// NumberFormatException if a resource is not numeric, then scaled by
		// ClassCommon.getScaleTextSize.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		overlaySubComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1_n))));
		menuHourTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		menuMinTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		menuAMOrPMTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));

	}
	
	/**
	 * Click listeners: each rocker click plays the haptic beep and steps once without repeating;
	 * both AM/PM buttons toggle the same flag, so either one flips AM and PM.
	 */
	public void registerEvent() {
		((ImageButton) mRoot.findViewById(R.id.ibtn_go_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				quit();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				// saveData ends with quit, so the screen closes after saving.
				saveData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_hour_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				decreaseHour();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_hour_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				increaseHour();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_min_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				decreaseMin();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_min_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				increaseMin();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_am_pm_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				if (isPM) {
					isPM = false;
				} else {
					isPM = true;
				}
				showData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_am_pm_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCore.PlayHapticBeep();
				if (isPM) {
					isPM = false;
				} else {
					isPM = true;
				}
				showData();
			}
		});
	}

	/**
	 * Loads the 12-hour fields for the page shown; the 0x3F check reads getStartAtBeforeAfter even
	 * on the stop page, and clears hour and min to -1 so they display as 12:00.
	 */
	public void getData() {
		if (isConfigurationChanged) {
			isConfigurationChanged = false;
		} else {
			// setData returns pMain.m_tempInfo; the cast throws ClassCastException if that object
			// is not a ClassEventInfo.
			ClassEventInfo data = (ClassEventInfo) setData();
			if(pMain.m_bSetStartTimePage){
				hour = data.getStartHour();
				min = data.getStartMin();
				isPM = data.isStartPM();
			} else {
				hour = data.getStopHour();
				min = data.getStopMin();
				isPM = data.isStopPM();
			}
			if(data.getStartAtBeforeAfter() == 0x3F) {
				//Start At Event
				hour = -1;
				min = -1;
			}
		}
		showData();
	}

	/**
	 * initBtn re-enables all six rockers; showHour and showMin also normalize -1 values into the
	 * fields, so a save right after load stores 12 and 0 rather than -1.
	 */
	public void showData() {
		initBtn();
		showHour();
		showMin();
		showAMOrPM();
	}

	private void initBtn() {
		ImageButton lHour = (ImageButton) mRoot.findViewById(R.id.ibtn_hour_left);
		ImageButton rHour = (ImageButton) mRoot.findViewById(R.id.ibtn_hour_right);
		ImageButton lMin = (ImageButton) mRoot.findViewById(R.id.ibtn_min_left);
		ImageButton rMin = (ImageButton) mRoot.findViewById(R.id.ibtn_min_right);
		ImageButton lAMorPM = (ImageButton) mRoot.findViewById(R.id.ibtn_am_pm_left);
		ImageButton rAMorPM = (ImageButton) mRoot.findViewById(R.id.ibtn_am_pm_right);

		lHour.setBackgroundResource(R.drawable.selector_rocker_left);
		lHour.setEnabled(true);
		rHour.setBackgroundResource(R.drawable.selector_rocker_right);
		rHour.setEnabled(true);
		lMin.setBackgroundResource(R.drawable.selector_rocker_left);
		lMin.setEnabled(true);
		rMin.setBackgroundResource(R.drawable.selector_rocker_right);
		rMin.setEnabled(true);
		lAMorPM.setBackgroundResource(R.drawable.selector_rocker_left);
		lAMorPM.setEnabled(true);
		rAMorPM.setBackgroundResource(R.drawable.selector_rocker_right);
		rAMorPM.setEnabled(true);
	}

	private void showHour() {
		TextView txvHour = (TextView) mRoot.findViewById(R.id.tv_hour_value);
		txvHour.setTypeface(mFontNormal);
		// Writes 12 back into hour, so an unset hour saved with AM becomes 24-hour 0 in saveData.
		if (hour < 0) {
			hour = 12;
			txvHour.setText("12");
		} else {
			txvHour.setText("" + hour);
		}
		txvHour.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	}

	private void showMin() {

		// Formatted before the sign check; a -1 would format as "-1", but the branch below shows
		// "00" and stores 0 instead.
		String strMin = String.format("%02d" , min);
		TextView txvMin = (TextView) mRoot.findViewById(R.id.tv_min_value);
		txvMin.setTypeface(mFontNormal);
		
		if (min < 0) {
			min = 0;
			txvMin.setText("00");
		} else {
			txvMin.setText("" + strMin);
		}
		txvMin.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	}

	private void showAMOrPM() {
		TextView txvAMPM = (TextView) mRoot.findViewById(R.id.tv_am_pm_value);
		if (isPM) {
			txvAMPM.setText("PM");
		} else {
			txvAMPM.setText("AM");
		}
		txvAMPM.setTypeface(mFontNormal);
		txvAMPM.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// All touches are swallowed while a configuration change is pending.
		if(isConfigurationChanged) {
			return true;
		}
		
		// Any action other than DOWN (MOVE, UP, CANCEL) cancels pending repeats, so sliding a
		// finger stops the auto-repeat even before release.
		if(event.getAction() != MotionEvent.ACTION_DOWN) {
			stopHandler();
		}
		
		switch (arg0.getId()) {
		case R.id.ibtn_go_back:
			ImageButton goBack = (ImageButton) arg0;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				goBack.setImageResource(R.drawable.button_go_back_press);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				goBack.setImageResource(R.drawable.button_go_back_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				goBack.setImageResource(R.drawable.button_go_back_normal);
				quit();
			}
			break;

		case R.id.ibtn_save:
			ImageButton save = (ImageButton) arg0;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				save.setImageResource(R.drawable.button_save_press);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				save.setImageResource(R.drawable.button_save_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				save.setImageResource(R.drawable.button_save_normal);
				saveData();
			}
			break;

		// DOWN steps once right away, then startHandler repeats the step every 500 ms until
		// another action cancels it.
		case R.id.ibtn_hour_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_press);
				decreaseHour();
				startHandler(MSG_AUTO_DECREASE_HOUR);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_normal);
				stopHandler();
			}
			break;

		case R.id.ibtn_hour_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_press);
				increaseHour();
				startHandler(MSG_AUTO_INCREASE_HOUR);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_normal);
				stopHandler();
			}
			break;

		case R.id.ibtn_min_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_press);
				decreaseMin();
				startHandler(MSG_AUTO_DECREASE_MIN);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_normal);
				stopHandler();
			}
			break;

		case R.id.ibtn_min_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_press);
				increaseMin();
				startHandler(MSG_AUTO_INCREASE_MIN);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_normal);
				stopHandler();
			}
			break;

		// AM/PM toggles only on UP and never auto-repeats, so a hold flips it once.
		case R.id.ibtn_am_pm_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_press);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.list_rocker_left_normal);
				if (isPM) {
					isPM = false;
				} else {
					isPM = true;
				}
				showData();
			}
			break;

		case R.id.ibtn_am_pm_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_press);
			} else if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				arg0.setBackgroundResource(R.drawable.list_rocker_right_normal);
				if (isPM) {
					isPM = false;
				} else {
					isPM = true;
				}
				showData();
			}
			break;
		}

		// Adds the haptic beep on DOWN for the known buttons; its return value is ignored.
		osTouch(arg0, event);

		return true;
	}

	/**
	 * Clears every pending repeat, then posts the given code after 500 ms, so at most one repeat
	 * message is pending. Example: holding hour-right at 11 shows 12 on DOWN, 1 at 500 ms and 2 at
	 * 1000 ms, since handleMessage re-posts the code.
	 */
	private void startHandler(int msg_start_time) {
		stopHandler();
		
		if(!handler.hasMessages(msg_start_time)) {
			handler.sendEmptyMessageDelayed(msg_start_time, DELAY_AUTO_CHANGE);
		}
	}
	
	/**
	 * Removes all four codes, not just one, so pressing a different rocker never leaves another
	 * direction running.
	 */
	private void stopHandler() {
		if(handler == null) {
			return;
		}
		
		handler.removeMessages(MSG_AUTO_DECREASE_HOUR);
		handler.removeMessages(MSG_AUTO_INCREASE_HOUR);
		handler.removeMessages(MSG_AUTO_DECREASE_MIN);
		handler.removeMessages(MSG_AUTO_INCREASE_MIN);
	}
	
	private void saveData() {
		saveData(hour, min, isPM);
	}

	/**
	 * shutdown stops future ticks, and nulling the field lets onResume start a new timer; any
	 * exception is only printed.
	 */
	private void releaseTimer()
	{
		try
		{
			if(m_timer != null)
			{
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateView() { }

	/**
	 * Returns the module's m_tempInfo itself, so getData reads the same object that saveData
	 * writes through pMain.
	 */
	public Object setData() {
		return pMain.m_tempInfo;
	}

	/**
	 * Converts the 12-hour input to 24-hour form for m_tempScheObj, while m_tempInfo keeps the
	 * 12-hour hour plus the PM flag. Examples: 3 PM gives 15, 12 PM gives 12, 3 AM gives 3, 12 AM
	 * gives 0.
	 */
	public void saveData(int strHour, int strMin, boolean isPM) {
		
		// 24-hour value for the schedule object
		int nHour;
		
		if( isPM && strHour < 12 ){
			nHour = strHour + 12;
		}else{
			nHour = strHour;
		}
		// Runs after the PM branch and overrides it for 12 AM, which must map to 0 rather than 12.
		if( !isPM && strHour==12 ){
			nHour = 0;
		}

		if(pMain.m_bSetStartTimePage){
			log.print("[K01-16] Setting Start Time<"+strHour+":"+strMin+" isPM"+isPM);
			// The type fields are set to the fixed values shown before the hour and minute are
			// written, on both the start and stop branches.
			pMain.m_tempInfo.setStartTimeType(60);
			pMain.m_tempScheObj.byOnMacroStartType = 1;
			pMain.m_tempScheObj.wOnMacroHour = nHour;
			pMain.m_tempScheObj.wOnMacroMin = strMin;
			pMain.m_tempInfo.setStartHour(strHour);
			pMain.m_tempInfo.setStartMin(strMin);
			pMain.m_tempInfo.setStartPM(isPM);

		} else {
			log.print("[K01-16] Setting Stop Time<"+strHour+":"+strMin+" isPM"+isPM);
			pMain.m_tempInfo.setStopTimeType(60);
			pMain.m_tempScheObj.byOffMacroStartType = 1;
			pMain.m_tempScheObj.wOffMacroHour = nHour;
			pMain.m_tempScheObj.wOffMacroMin = strMin;
			pMain.m_tempInfo.setStopHour(strHour);
			pMain.m_tempInfo.setStopMin(strMin);
			pMain.m_tempInfo.setStopPM(isPM);
		}
		
		// The values are written before quit, so the owning module already holds the new time when
		// this screen closes.
		quit();
		return;
	}

	/**
	 * Plays the haptic beep on DOWN for each listed button id and ignores every other action and
	 * id; it always returns true.
	 */
	public boolean osTouch(View arg0, MotionEvent event) {
		switch (arg0.getId()) {
		case R.id.ibtn_exit:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_go_back:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_save:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_hour_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_hour_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_min_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_min_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_am_pm_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		case R.id.ibtn_am_pm_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;

		}
		return true;
	}

	/**
	 * Always returns null, so any caller must handle a null list.
	 */
	public ArrayList<?> setArrayData() {
		return null;
	}

}
