/*
 * A full-screen overlay lets the user pick the year, month and day of a one-time event with left
 * and right rocker buttons. getData starts from the module's shared temporary event info, and
 * saving writes the choice back to that info and to the module's temporary schedule object, then
 * quits. init binds the views and listeners after each inflate, getData clamps the loaded values,
 * and showData redraws the values and the button states. While the screen is resumed, a one-second
 * scheduled task counts idle seconds and quits after 60 of them. Any touch resets that count, and
 * the task is shut down on pause or when the view is destroyed.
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
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventPropertiesNeverRepeat extends DefaultFragment {
	/**
	 * Date.getYear() counts years from 1900, so getYear() + START_YEAR gives the full current
	 * calendar year used as the lower bound for year.
	 */
	private static final int START_YEAR = 1900;

	/**
	 * Supplies m_tempInfo, m_tempScheObj and SetUiRunnable, and stays null after the no-argument
	 * constructor, so most of the screen needs the two-argument constructor.
	 */
	private EventMainModule		pMain = null;	
	public View mRoot;
	public TextView				overlayTitle = null;
	public TextView				overlaySubTitle = null;
	public TextView				overlayComment = null;
	public TextView				tvMonth = null;
	public TextView				tvDay = null;
	public TextView				tvYear = null;
	private ClassEventInfo		info = null;
	public int					eventId = -1;
	/**
	 * The fields hold -1 until getData runs. After that, month stays in 1..12 and day in
	 * 1..maxDay, and getMaxDayOfMonth recomputes maxDay whenever year or month changes.
	 */
	private int					month = -1;
	private int					day = -1;
	private int					year = -1;
	private int					maxDay = -1;
	/**
	 * When true, getData keeps the current year, month and day and only clears the flag, so the
	 * selection survives a relayout.
	 */
	public boolean				isConfigurationChanged = false;
 	TimerTask 					m_task;
	ScheduledExecutorService 	m_timer = null;
	/**
	 * Counts idle seconds and is written from both the timer thread and the UI thread, so both
	 * increment and reset lock on this fragment instance.
	 */
	int 						m_iCloseCount = 0;
	int 						m_bTouchEvent = -1;	
	
	
	public EventPropertiesNeverRepeat() {

	}
	
	public EventPropertiesNeverRepeat(EventMainModule _module, int _eventId) {
		pMain = _module;
		eventId = _eventId;
	}
	
	
	/** Clears the container and inflates the layout into it again */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		// Inflating with a root attaches the layout and returns that root, so mRoot is the
		// container itself and the later findViewById calls search it.
		mRoot = (View) inflater.inflate(R.layout.event_module_properties_never_repeat, viewGroup);
		init();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		FrameLayout mContainer = new FrameLayout(getActivity());		

		// Consumes every touch on the container so that taps do not fall through this overlay to
		// the views beneath it.
		mContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});		
		
		populateViewForOrientation(inflater, mContainer);
		return mContainer;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		ViewGroup viewGroup = (ViewGroup) getView();

		// getView() is the FrameLayout built in onCreateView; it is emptied and refilled with the
		// layout for the new orientation.
		populateViewForOrientation(LayoutInflater.from(getActivity()), viewGroup);
		
		// The views were just recreated by init, so their texts are set again and getData redraws
		// the values into them through the module's UI runnable.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {			
				overlayTitle.setText("Events");
				overlaySubTitle.setText("One-Time Event");
				overlayComment.setText("When would you like this event to occur?");
				tvMonth.setText("Month");
				tvDay.setText("Day");
				tvYear.setText("Year");
				getData();
			}
		});
	}
	
	
	
	
	@Override 
	public void dispatchTouchEvent(MotionEvent event){
		// Any touch on this screen restarts the idle countdown.
		synchronized (EventPropertiesNeverRepeat.this) { m_iCloseCount = 0; }			
	}	
	
	@Override
	public void onResume() {
		super.onResume();		
		// A scheduler is only created when none exists, and releaseTimer nulls it, so each resume
		// after a pause starts a fresh one-thread scheduler and a fresh count.
		if(m_timer == null){
            m_timer = Executors.newScheduledThreadPool(1);
            m_iCloseCount = 0;
            Runnable m_task = new Runnable() {
            	@Override
            	public void run() {
            		// While m_bTouchEvent is 0 the task returns early and the idle count does not
            		// grow.
            		if (m_bTouchEvent == 0)
            			return;
            			
                	synchronized (EventPropertiesNeverRepeat.this) { m_iCloseCount++; }
                	log.print("[K01-16] OEventPropertiesNeverRepeatActivity Timer Count : " + m_iCloseCount);
                	
                	// With a 1000 ms period and a first run at delay 0, the count reaches 60 about
                	// 59 seconds after the last reset, and the screen then quits.
                	if (m_iCloseCount >= (1*60)){
                		quit();
                	}
            	}
            };

            m_timer.scheduleAtFixedRate(m_task, 0, 1000, TimeUnit.MILLISECONDS);
        }
        
		overlayTitle.setText("Events");
		overlaySubTitle.setText("One-Time Event");
		overlayComment.setText("When would you like this event to occur?");
		tvMonth.setText("Month");
		tvDay.setText("Day");
		tvYear.setText("Year");
		getData();
	}

	public void init() {

		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		overlayComment = (TextView) mRoot.findViewById(R.id.tv_event_comment);
		overlayComment.setTypeface(mFontBold);
		overlayComment.setTextColor(getResources().getColor(R.color.white));
		tvMonth = (TextView) mRoot.findViewById(R.id.tv_month_title);
		tvMonth.setTypeface(mFontBold);
		tvMonth.setTextColor(getResources().getColor(R.color.yellow));
		tvDay = (TextView) mRoot.findViewById(R.id.tv_day_title);
		tvDay.setTypeface(mFontBold);
		tvDay.setTextColor(getResources().getColor(R.color.yellow));
		tvYear = (TextView) mRoot.findViewById(R.id.tv_year_title);
		tvYear.setTypeface(mFontBold);
		tvYear.setTextColor(getResources().getColor(R.color.yellow));

		ImageView icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);

		icon.setImageResource(R.drawable.icon_event_timer);
		registerEvent();
		
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		overlayComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1))));
		tvMonth.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		tvDay.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		tvYear.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));

		LinearLayout mContainer = (LinearLayout) mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView mScrollView = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
		// The available height is scaled from the main bar height, using 420/REFERENCE_HEIGHT in
		// landscape and 630/REFERENCE_HEIGHT otherwise; if the bar height equals REFERENCE_HEIGHT,
		// iTotalH is 420 or 630.
		int iTotalH = (int) (TCApp.getMainBarHeight() * (420.0 / TCApp.REFERENCE_HEIGHT));
		if (!TCApp.isOrientationLandscape()) {
			iTotalH = (int) (TCApp.getMainBarHeight() * (630.0 / TCApp.REFERENCE_HEIGHT));
		}
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View mView = mContainer.getChildAt(i);
			// Each row gets an equal share of iTotalH minus the arrow padding converted from dp to
			// pixels; for example, 630 with a list count of 3 gives 210 pixels before the padding
			// is taken off.
			int scrollHeight = iTotalH / getResources().getInteger(R.integer.layout_popup_list_count);
			float paddingHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding), getResources().getDisplayMetrics());
			((LinearLayout.LayoutParams) mView.getLayoutParams()).height = (int) (scrollHeight - paddingHeight);
		}
		mScrollView.setContainer(mRoot);
		}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the idle countdown while the screen is hidden, so it cannot quit in the
		// background.
		releaseTimer();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}

	public void registerEvent() {
		((ImageButton) mRoot.findViewById(R.id.ibtn_go_back)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				quit();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_save)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				saveData();
			}
		});
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_year_left)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				year --;

				// A year change can change February's length, so maxDay is recomputed and the day
				// capped; for example, 29 February becomes 28 when moving into a non-leap year.
				getMaxDayOfMonth();

				showData();
			}
		});
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_year_right)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				year ++;

				getMaxDayOfMonth();

				showData();
			}
		});
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_month_left)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// Months wrap between December and January without changing the year; the year
				// only changes through its own buttons.
				if (month == 1)
					month = 12;
				else
					month --;
				getMaxDayOfMonth();
				showData();
			}
		});
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_month_right)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (month == 12)
					month = 1;
				else
					month ++;
				getMaxDayOfMonth();
				showData();
			}
		});
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_day_left)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// Days wrap between 1 and maxDay, so maxDay must already be set, which getData
				// does through getMaxDayOfMonth before any click is handled.
				if (day == 1)
					day = maxDay;
				else
					day --;
					
				showData();
			}
		});
		
		((ImageButton) mRoot.findViewById(R.id.ibtn_day_right)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (day == maxDay)
					day = 1;
				else 
					day++;
				showData();
			}
		});
	}
	
	@Override
	public void updateView() {
	}
	
	public void getData() {
		if (isConfigurationChanged) {
			isConfigurationChanged = false;
		} else {
			// The module's m_tempInfo is read as a ClassEventInfo.
			info = (ClassEventInfo) setData();
			Date today = new Date();
			// Stored years before the current year are raised to it, and months or days below 1
			// become 1; getMaxDayOfMonth then caps the day, so a stored day of 31 in month 4
			// becomes 30.
			year = info.getPropertiesYear() < today.getYear() + START_YEAR ?
					today.getYear() + START_YEAR : info.getPropertiesYear();
			month = info.getPropertiesMonth() < 1 ? 1 : info.getPropertiesMonth();
			day = info.getPropertiesDay() < 1 ? 1 : info.getPropertiesDay();
			getMaxDayOfMonth();
		}
		showData();
	}

	
	public Object setData() {
		log.print("[K01-16] OEventPropertiesNeverRepeatActivity::setData");
		return pMain.m_tempInfo;
	}
	
	public ArrayList<?> setArrayData() {
	    return null;
	}

	public void saveData(int wYear, int wMonth, int wDay) {
		log.print("[K01-16] OEventPropertiesNeverRepeatActivity::saveData");
		// The same value 7 goes to the info's properties id and to the schedule's repeat type, so
		// the two objects agree on the event type.
		pMain.m_tempInfo.setPropertiesId(7);

		// save data
		pMain.m_tempScheObj.byRepeatType = 7;

		// day
		pMain.m_tempInfo.setPropertiesDay(wDay);
		// The info and the schedule object receive identical day, month and year, keeping both
		// copies of the selection in step.
		pMain.m_tempInfo.setPropertiesMonth(wMonth);
		pMain.m_tempInfo.setPropertiesYear(wYear);

		pMain.m_tempScheObj.wDay = (wDay);
		pMain.m_tempScheObj.wMonth = (wMonth);
		pMain.m_tempScheObj.wYear = (wYear);

		log.print("[K01-16] One-Time saveData:"+wYear+" "+
				wMonth+" "+
				wDay);
				
		DBParser.memset(pMain.m_tempScheObj.arrWeekInfo, 7);

		// Leaving happens only after both objects are written; the back button quits without
		// writing anything.
		quit();
	}
	
	public void showData() {
		setBtn();
		
		TextView mYear = (TextView) mRoot.findViewById(R.id.tv_year_value);
		mYear.setText("" + year);
		mYear.setTypeface(mFontNormal);
		TextView mMonth = (TextView) mRoot.findViewById(R.id.tv_month_value);
		mMonth.setText("" + ClassCommon.getMonthName(month));
		mMonth.setTypeface(mFontNormal);
		TextView mDay = (TextView) mRoot.findViewById(R.id.tv_day_value);
		// ClassCommon.getDay receives day - 1, so day 1 is passed as 0.
		mDay.setText(""+ ClassCommon.getDay( day - 1 ) );
		mDay.setTypeface(mFontNormal);
		
		mYear.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
		mMonth.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
		mDay.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));

	}

	private void setBtn() {
		// All six buttons are first reset to enabled with normal backgrounds; then the per-field
		// setters may disable some, and since the month and day setters are empty, only the
		// year-left button can end up disabled.
		initBtn();
		setYearBtn();
		setMonthBtn();
		setDayBtn();
	}
	
	private void initBtn(){
		ImageButton btnLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_year_left);
		btnLeft.setBackgroundResource(R.drawable.selector_rocker_left);
		btnLeft.setEnabled(true);
		
		ImageButton btnRight = (ImageButton) mRoot.findViewById(R.id.ibtn_year_right);
		btnRight.setBackgroundResource(R.drawable.selector_rocker_right);
		btnRight.setEnabled(true);
		
		btnLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_month_left);
		btnLeft.setBackgroundResource(R.drawable.selector_rocker_left);
		btnLeft.setEnabled(true);
		
		btnRight = (ImageButton) mRoot.findViewById(R.id.ibtn_month_right);
		btnRight.setBackgroundResource(R.drawable.selector_rocker_right);
		btnRight.setEnabled(true);
		
		btnLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_day_left);
		btnLeft.setBackgroundResource(R.drawable.selector_rocker_left);
		btnLeft.setEnabled(true);
		
		btnRight = (ImageButton) mRoot.findViewById(R.id.ibtn_day_right);
		btnRight.setBackgroundResource(R.drawable.selector_rocker_right);
		btnRight.setEnabled(true);
	}
	
	private void setYearBtn() {
		ImageButton btnLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_year_left);
		Date today = new Date();
		// Disables going back once year is at or before the current year, so the left button
		// cannot take the selection into a past year.
		if (year <= today.getYear() + START_YEAR) {
			btnLeft.setEnabled(false);
			btnLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);
		}
	}
	
	private void setMonthBtn() {
		
	}
	
	private void setDayBtn() {
		
	}
	
	private void getMaxDayOfMonth() {
		// GregorianCalendar months are zero-based, hence month - 1; getActualMaximum accounts for
		// leap years, so month 2 gives 29 in a leap year and 28 otherwise.
		maxDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		if (maxDay < day) {
			day = maxDay;
		}
	}
	
	private void saveData() {
		saveData(year, month, day);
	}

	/**
	 * shutdown stops further runs of the task, and nulling the field lets onResume build a new
	 * scheduler; because of the null check, the second call from onPause and onDestroyView does
	 * nothing.
	 */
	private void releaseTimer() {
		try {
			if(m_timer != null){
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
