/*
 * Lets the user pick the month and day on which an event repeats yearly, starting from the shared
 * event info held by EventMainModule and writing the choice back to it. onCreateView inflates the
 * layout through populateViewForOrientation, which runs init and registerEvent. onResume, and a
 * configuration change, then fill in the texts and call getData, which loads month and day, clamps
 * the day to the month's length and draws them through showData. The arrow buttons change month
 * and day in memory, and only the save button copies them into the module's shared objects. A
 * one-second timer started in onResume quits the screen after 60 ticks without a touch, and
 * onPause or onDestroyView stops it.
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

/****************************************************************************************************************
 * class name      : EventPropertiesYearly
 * description     : 이벤트 반복 설정을 위한 페이지
 ***************************************************************************************************************/
public class EventPropertiesYearly extends DefaultFragment
{
	/**
	 * The overlay and title views are looked up again by init on every inflation, so after a
	 * re-inflation they point at the new views.
	 */
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlayComment = null;
	public TextView tvMonth = null;
	public TextView tvDay = null;

	/**
	 * Cast from setData's result in getData; month and day are read from it unless a configuration
	 * change is being handled.
	 */
	private ClassEventInfo info = null;

	public int eventId = -1;

	/**
	 * Set only by the two-argument constructor; with the no-argument constructor it stays null,
	 * and setData, saveData and onConfigurationChanged dereference it.
	 */
	private EventMainModule pMain;

	/**
	 * Month is 1 to 12 and day is 1-based; both stay -1 until getData has run.
	 */
	private int month = -1;
	private int day = -1;
	/**
	 * Length of the selected month, filled in by getMaxDayOfMonth and used as the wrap point for
	 * the day arrows outside February.
	 */
	private int maxDay = -1;

	/**
	 * When true, the next getData keeps the month and day already in memory and clears the flag.
	 */
	public boolean isConfigurationChanged = false;

    public View mRoot;
	public EventPropertiesYearly(){}
	public EventPropertiesYearly(EventMainModule module, int eventId)
	{
		pMain = module;
		this.eventId = eventId;
	}

	/**
	 * Clears the old views first so the same group can be inflated again. Because inflate is given
	 * a root, it returns that root, so mRoot is the group itself and later findViewById calls
	 * search the fresh content.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup)
	{
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.event_module_properties_month_day, viewGroup);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreateView(inflater,viewGroup,savedInstanceState);
		// A touch listener that returns true consumes every touch that reaches this root and is
		// not handled by a child view.
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater,fl);
		return fl;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// getView returns the FrameLayout built in onCreateView, so the layout is rebuilt inside
		// it and init runs again, resetting fonts, sizes and listeners.
		ViewGroup group = (ViewGroup)this.getView();
		populateViewForOrientation(LayoutInflater.from(getActivity()), group);

		// The new views start without their texts, so these are set again and getData redraws the
		// values, the same way onResume does.
		pMain.SetUiRunnable(new Runnable() {

			@Override
			public void run()
			{
				overlayTitle.setText("Events");
				overlaySubTitle.setText("Yearly Setting");
				overlayComment.setText("What day of the year would you like this event to occur?");
				tvMonth.setText("Month");
				tvDay.setText("Day");
				getData();
			}
		});
	}

	//popup 전환 시키지 않기 타이머 변수
	int m_iCloseCount = 0;
	/**
	 * The timer skips its tick while this is 0.
	 */
	int m_bTouchEvent = -1;
	TimerTask m_task;
	@Override
	public void dispatchTouchEvent(MotionEvent ev)
	{
		// Any touch resets the idle count. The lock matches the increment done on the timer
		// thread.
		synchronized (EventPropertiesYearly.this) { m_iCloseCount = 0; }
	}
	ScheduledExecutorService m_timer = null;
	@Override
	public void onResume()
	{
		super.onResume();

		//타이머 생성...
		if(m_timer == null)
		{
			// Created only when no timer exists; releaseTimer clears the field, so each resume
			// after a pause starts a fresh timer with a zero count.
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable newRun = new Runnable() {
				public void run() {

					if(m_bTouchEvent == 0)
					{
						//터치중에는 체크하지 않음...
						return;
					}

					synchronized (EventPropertiesYearly.this) { m_iCloseCount++; }
					log.print("[K01-16] OEventPropertiesYearlyActivity Timer Count : " + m_iCloseCount);
					//60초동안 화면조작 안하면 처음 화면 제어 창으로 돌아가기...
					if(m_iCloseCount >= 60)
					{
						//팝업창 제거하기
						quit();
					}
				}
			};
			// The first tick runs at once, then one runs every second, so 60 ticks make about a
			// minute without touches.
			m_timer.scheduleAtFixedRate(newRun, 0, 1000, TimeUnit.MILLISECONDS);
		}
		overlayTitle.setText("Events");
		overlaySubTitle.setText("Yearly Setting");
		overlayComment.setText("What day of the year would you like this event to occur?");
		tvMonth.setText("Month");
		tvDay.setText("Day");
		// Unless isConfigurationChanged is set, month and day are reloaded from the shared info
		// here, so picks that were not saved are dropped on every resume.
		getData();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		//타이머 삭제
		releaseTimer();
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		releaseTimer();
	}

	/************************************************************************
	 * function init
	 * description    : set level layout
	 * return value   : void
	 ***********************************************************************/
    public void init()
    {
    	overlayTitle = (TextView)mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
    	overlaySubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		overlayComment = (TextView)mRoot.findViewById(R.id.tv_event_comment);
		overlayComment.setTypeface(mFontBold);
		overlayComment.setTextColor(getResources().getColor(R.color.white));
		tvMonth = (TextView)mRoot.findViewById(R.id.tv_month_title);
		tvMonth.setTypeface(mFontBold);
		tvMonth.setTextColor(getResources().getColor(R.color.yellow));
		tvDay = (TextView)mRoot.findViewById(R.id.tv_day_title);
		tvDay.setTypeface(mFontBold);
		tvDay.setTextColor(getResources().getColor(R.color.yellow));
		ImageView icon = ((ImageView)mRoot.findViewById(R.id.overlay_icon));
		icon.setImageResource(R.drawable.icon_event_timer);
		registerEvent();

		// font size
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		overlayComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1))));
		tvMonth.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		tvDay.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));

		LinearLayout mainContainer = (LinearLayout)mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView scroller = (CustomEventWithScrollView)mRoot.findViewById(R.id.scroller);

		// The block height is the main bar height scaled by 420 over REFERENCE_HEIGHT in
		// landscape, and by 630 in portrait. If the bar height equals REFERENCE_HEIGHT, that gives
		// 420 or 630 pixels.
		int viewHeight = (int) ((TCApp.getMainBarHeight() * ((double) 420 / (double) TCApp.REFERENCE_HEIGHT)));
		if (TCApp.isOrientationLandscape() == false) {
			viewHeight = (int) ((TCApp.getMainBarHeight() * ((double) 630 / (double) TCApp.REFERENCE_HEIGHT)));
		}

		for (int i = 0; i < mainContainer.getChildCount(); i++) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainContainer.getChildAt(i).getLayoutParams();

			// Each child row gets that height divided by the popup list count, minus the arrow
			// padding converted from dp to pixels for this display.
			int itemHeight = viewHeight / getResources().getInteger(R.integer.layout_popup_list_count);
			float dpItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding),
					getResources().getDisplayMetrics());

			params.height = (int) (itemHeight - dpItemHeight);
		}
    }


    /************************************************************************
	 * function registerEvent
	 * description    : register event
	 * return value   : void
	 ***********************************************************************/
    public void registerEvent()
    {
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

		((ImageButton) mRoot.findViewById(R.id.ibtn_month_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// Months wrap in both directions, 1 to 12 on the left arrow and 12 to 1 on the
				// right one. getMaxDayOfMonth then shrinks the day if needed, so moving from March
				// 31 to February gives that February's last day.
				if(month == 1){
					month = 12;
				}else{
					--month;
				}

				getMaxDayOfMonth();

				showData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_month_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if(month == 12){
					month = 1;
				}else{
					++month;
				}
				getMaxDayOfMonth();

				showData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_day_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if(day == 1){
					// Going below day 1 wraps to 29 in February whatever maxDay is, and to the
					// month's own length in other months.
					if(month == 2){
						day = 29;
					}else{
						day = maxDay;
					}
				}else{
					--day;
				}

				showData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_day_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// In February the day wraps after 29 rather than after maxDay, so the 29th can be
				// picked even when maxDay is 28. No clamp follows here, only showData.
				if(month == 2){
					if(day == 29){
						day = 1;
					}else{
						++day;
					}
				}else{
					if(day == maxDay){
						day = 1;
					}else{
						++day;
					}
				}
				showData();
			}
		});
    }

    /**********************************************************
	 * function getData
	 * description    	: get month and day data
	 * return value   	: void
	 * param          	: void
	 **********************************************************/
    public void getData()
    {
    	if(isConfigurationChanged) {
    		isConfigurationChanged = false;
    	} else {
    		info = (ClassEventInfo)setData();

        	// Stored values below 1, such as an unset 0, fall back to January 1st.
        	month = info.getPropertiesMonth() < 1 ?  1 : info.getPropertiesMonth();
        	day = info.getPropertiesDay() < 1 ?  1 : info.getPropertiesDay();
    	}
    	// Runs in both branches, so a day kept from before a configuration change is still clamped
    	// to the month's length.
    	getMaxDayOfMonth();
		showData();
    }

    public void showData() {
    	// Resets all four arrow buttons to their default background and enabled state before the
    	// values are redrawn.
    	setBtn();

    	TextView month_value = (TextView)mRoot.findViewById(R.id.tv_month_value);
    	month_value.setText(""+ClassCommon.getMonthName(month));
		month_value.setTypeface(mFontNormal);

    	log.print("[K01-16] showData day" + day);
    	TextView day_value = (TextView)mRoot.findViewById(R.id.tv_day_value);
    	// getDay is passed a zero-based index, so day 1 is passed as 0.
    	day_value.setText(""+ClassCommon.getDay(day-1));
		day_value.setTypeface(mFontNormal);

		month_value.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
		day_value.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
    }

    // clamps day to the number of days in the selected month
    private void getMaxDayOfMonth() {
    	Date date = new Date();
        // The calendar is set to the first of the selected month, with month shifted to Calendar's
        // zero-based numbering. Its actual maximum gives the month's length for the year taken
        // from Date.getYear.
        Calendar cal = new GregorianCalendar(date.getYear(), month - 1, 1);
		maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Only shortens the day and never lengthens it, so day 31 becomes 30 in April and day 15
		// stays 15.
		if(maxDay < day)
		{
			day = maxDay;
		}

		log.print("[K01-16] getMaxDayOfMonth day" + day);
    }
    /**********************************************************
   	 * function setBtn
   	 * description    : set button background
   	 * return value   : void
   	 **********************************************************/
	private void setBtn()
	{
		initBtn();
		setMonthBtn();
		setDayBtn();
	}

   	/**********************************************************
   	 * function initBtn
   	 * description    : init button background
   	 * return value   : void
   	 **********************************************************/
	private void initBtn()
	{
		ImageButton ibtn_month_left = (ImageButton)mRoot.findViewById(R.id.ibtn_month_left);
		ibtn_month_left.setBackgroundResource(R.drawable.selector_rocker_left);
		ibtn_month_left.setEnabled(true);
		ImageButton ibtn_month_right = (ImageButton)mRoot.findViewById(R.id.ibtn_month_right);
		ibtn_month_right.setBackgroundResource(R.drawable.selector_rocker_right);
		ibtn_month_right.setEnabled(true);
		ImageButton ibtn_day_left = (ImageButton)mRoot.findViewById(R.id.ibtn_day_left);
		ibtn_day_left.setBackgroundResource(R.drawable.selector_rocker_left);
		ibtn_day_left.setEnabled(true);
		ImageButton ibtn_day_right = (ImageButton)mRoot.findViewById(R.id.ibtn_day_right);
		ibtn_day_right.setBackgroundResource(R.drawable.selector_rocker_right);
		ibtn_day_right.setEnabled(true);
	}

	private void setMonthBtn(){
	}

	private void setDayBtn(){
	}

	/**********************************************************
   	 * function saveData
   	 * description    : save the selected month and day
   	 * return value   : void
   	 **********************************************************/
	private void saveData()
	{
		// Commits whatever month and day are on screen. The values are already clamped, except
		// that February may hold 29 through the day arrows.
		saveData(month, day);
	}

	private void releaseTimer(){
		try	{
			if(m_timer != null){
				// shutdown stops further periodic ticks. Nulling the field lets onResume create a
				// new timer and makes a second release, from onDestroyView after onPause, do
				// nothing.
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**********************************************************
	 * function setData
	 * description    : set data callback function
	 * return value   : Object
	 * param          : void
	 **********************************************************/
	public Object setData(){
		log.print("[K01-16] OEventPropertiesYearlyActivity::setData");
		// Returns the module's shared temporary info object itself, and getData casts it to
		// ClassEventInfo.
		return pMain.m_tempInfo;
	}

	/**********************************************************
	 * function setArrayData
	 * description    : set arraylist data callback function
	 * return value   : ArrayList<?>
	 * param          : void
	 **********************************************************/
	public ArrayList<?> setArrayData(){
		return null;
	}

	/**********************************************************
	 * function saveData
	 * description    : save data callback function
	 * return value   : void
	 * param          : wMonth, wDay
	 **********************************************************/
	public void saveData(int wMonth, int wDay) {
		log.print("[K01-16] OEventPropertiesYearlyActivity::saveData");

		//save new data
		pMain.m_tempInfo.setPropertiesId(6);
		// The repeat type is set to 6 in both the info object and the schedule object, so both of
		// the module's shared objects describe the same yearly choice.
		pMain.m_tempScheObj.byRepeatType = 6;
		pMain.m_tempInfo.setPropertiesDay(wDay);
		pMain.m_tempInfo.setPropertiesMonth(wMonth);

		pMain.m_tempScheObj.wDay = wDay;
		pMain.m_tempScheObj.wMonth = wMonth;

		log.print("[K01-16] Yealy saveData:" + wMonth + " " + wDay);

		// The yearly schedule keeps no year. The week info array is passed to DBParser.memset with
		// a length of 7.
		pMain.m_tempScheObj.wYear = 0;
		DBParser.memset(pMain.m_tempScheObj.arrWeekInfo, 7);

		// Leaves the screen right after writing. Nothing here stores the event; the change lives
		// only in the module's shared objects.
		quit();
	}

	@Override
	public void updateView()
	{

	}

}
