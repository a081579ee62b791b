/*
 * Edits one sunrise- or sunset-relative time of an event: one rocker pair cycles the choice
 * between At, Before and After, another steps a minute offset between 1 and 99, and the labels are
 * redrawn after each press. getData pulls the current values from pMain's temporary event info,
 * and showData redraws them. The save button writes the choice into pMain's temporary info and
 * schedule objects and then closes the page. pMain.m_bSetStartTimePage decides, at each read and
 * write, whether the start or the stop time is edited. A one-second timer closes the page after
 * about a minute without touches.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

/**
 * Shown as an overlay fragment; it reads and writes event data only through pMain and owns none
 * itself.
 */
public class EventStartSetting extends DefaultFragment
{
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlaySubComment = null;

	public TextView menuAtBeforeAfter;
	public TextView menuMinTitle;

	public View mRoot;
	/**
	 * Owning module; supplies the start/stop page flag, the shared m_tempInfo and m_tempScheObj
	 * being edited, and SetUiRunnable for UI-thread work.
	 */
	private EventMainModule pMain;

	public int eventId = -1;

	/**
	 * Chooses sunrise or sunset for the labels and for the type codes written by saveData.
	 */
	public boolean isSunrise = false;

	/**
	 * Current selection code, 63, 64 or 65 once getData has run; -1 before that.
	 */
	private int atBeforeAfter = -1;
	/**
	 * Lowest minute offset; the minute rockers wrap from here to 99 and back.
	 */
	private static final int MIN_VALUE = 1;
	/**
	 * Minute offset shown and saved; set to 0 whenever the selection is At, and reset to 15
	 * whenever the selection rocker moves.
	 */
	private int min = -1;

	/**
	 * When true, the next getData keeps the in-memory selection instead of reloading it, then
	 * clears the flag.
	 */
	public boolean isConfigurationChanged = false;

	ScheduledExecutorService m_timer = null;
	TimerTask m_task;
	/**
	 * Seconds since the last touch; the timer task increments it and dispatchTouchEvent resets it,
	 * both while locked on this fragment.
	 */
	int m_iCloseCount = 0;
	/**
	 * While this is 0 the timer tick returns early, so the idle count stops growing; it starts at
	 * -1.
	 */
	int m_bTouchEvent = -1;
	
	/**
	 * Public no-argument constructor as the framework expects for fragments; it leaves pMain null,
	 * eventId -1 and isSunrise false.
	 */
	public EventStartSetting()
	{}
	
	public EventStartSetting(EventMainModule pObj, int nEventId, boolean bIsSunrise)
	{
		pMain = pObj;
		eventId = nEventId;
		isSunrise = bIsSunrise;
	}

	/**
	 * Rebuilds the page inside viewGroup and rebinds every view field through init. Because
	 * inflate is given a root, it attaches the layout and returns that root, so mRoot is the
	 * container itself and later findViewById calls search within it.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup)
	{
		// remove all children before inflating again
		viewGroup.removeAllViewsInLayout();

		// get view from xml layout
		mRoot = (View) inflater.inflate(R.layout.event_module_start_time_setting, viewGroup);
        init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The wrapper stays the fragment's root view, so onConfigurationChanged can re-inflate
		// into it through getView.
		FrameLayout wrapper = new FrameLayout(getActivity());
		// Returning true consumes touches that no child handles, so they stop at this overlay
		// rather than reaching views behind it.
		wrapper.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{				
				return true; // Consume
			}
		});
				
		populateViewForOrientation(inflater, wrapper);

		return wrapper;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// getView returns the wrapper FrameLayout from onCreateView, so the new layout replaces
		// the old one in place.
		ViewGroup viewGroup = (ViewGroup)getView();
		populateViewForOrientation(inflater, viewGroup);

		// The fresh views need their labels and values again; pMain runs this on the UI thread.
		// getData here reloads from m_tempInfo unless isConfigurationChanged was set, which would
		// keep the current rocker choice.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				overlayTitle.setText("Events");
				if (pMain.m_bSetStartTimePage) {
					overlaySubTitle.setText("Start Time Settings :  " + (isSunrise ? "Sunrise " : "Sunset "));
				} else {
					overlaySubTitle.setText("Stop Time Settings :  " + (isSunrise ? "Sunrise " : "Sunset "));
				}

				if (isSunrise) {
					overlaySubComment.setText("Select when the event will occur, based on the sunrise.");
				} else {
					overlaySubComment.setText("Select when the event will occur, based on the sunset.");
				}

				menuAtBeforeAfter.setText("At / Before / After");
				menuMinTitle.setText("Minutes");

				getData();

			}
		});
	}


	@Override
	public void dispatchTouchEvent(MotionEvent event)
	{
		// Any touch restarts the idle countdown.
		synchronized (EventStartSetting.this) { m_iCloseCount = 0; }
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only one timer exists at a time; releaseTimer nulls it on pause, so each resume after a
		// pause starts a fresh count.
		if ( m_timer == null ) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (m_bTouchEvent == 0) {
						return;
					}

					synchronized (EventStartSetting.this) { m_iCloseCount++; }
					log.print("[K01-16] OEventStartSettingActivity Timer Count : "+m_iCloseCount);

					// The first tick runs immediately, so with no touches the count reaches 60 at
					// about 59 seconds and the page closes.
					if ( m_iCloseCount >= 60 ) {
						quit();
					}
				}
			};
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}

		// Labels are set on every resume, and getData then reloads from m_tempInfo, so rocker
		// changes not yet saved are dropped across a pause and resume unless
		// isConfigurationChanged is set.
		overlayTitle.setText("Events");
		if (pMain.m_bSetStartTimePage) {
			overlaySubTitle.setText("Start Time Settings :  " + (isSunrise ? "Sunrise " : "Sunset "));
		} else {
			overlaySubTitle.setText("Stop Time Settings :  " + (isSunrise ? "Sunrise " : "Sunset "));
		}

		if (isSunrise) {
			overlaySubComment.setText("Select when the event will occur, based on the sunrise.");
		} else {
			overlaySubComment.setText("Select when the event will occur, based on the sunset.");
		}

		menuAtBeforeAfter.setText("At / Before / After");
		menuMinTitle.setText("Minutes");

		getData();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the idle timer so it does not keep counting while the page is paused.
		releaseTimer();
	}
	
	@Override
	public void onDestroyView()
	{	
		super.onDestroyView();
		// Also released here for teardown without a prior pause; releaseTimer ignores a null
		// timer.
		releaseTimer();
	}

	/**
	 * Looks up and styles the views of the freshly inflated layout, wires the buttons and sizes
	 * each list row. It needs mRoot set first and is rerun after each re-inflation, since older
	 * view references then point at removed views.
	 */
	public void init() {
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);

		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));


		overlaySubComment = (TextView) mRoot.findViewById(R.id.tv_event_comment);
		overlaySubComment.setTypeface(mFontBold);

		menuAtBeforeAfter = (TextView)mRoot.findViewById(R.id.tv_at_before_after_title);
		menuAtBeforeAfter.setTypeface(mFontBold);
		menuAtBeforeAfter.setTextColor(getResources().getColor(R.color.yellow));

		menuMinTitle = (TextView) mRoot.findViewById(R.id.tv_min_title);
		menuMinTitle.setTypeface(mFontBold);
		menuMinTitle.setTextColor(getResources().getColor(R.color.yellow));

		ImageView overlayImageView = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		overlayImageView.setImageResource(R.drawable.icon_event_timer);

		registerEvent();

		// Text sizes come from string resources parsed as floats and scaled by
		// ClassCommon.getScaleTextSize.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		overlaySubComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1_n))));
		menuAtBeforeAfter.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		menuMinTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));

		LinearLayout linearLayout = (LinearLayout) mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView customScrollView = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);

		// The list height is 420 parts (630 in portrait) of REFERENCE_HEIGHT applied to the main
		// bar height, so rows scale with the bar.
		int height = (int) (TCApp.getMainBarHeight() * ((double)420/TCApp.REFERENCE_HEIGHT));
		if(TCApp.isOrientationLandscape() == false)
			height = (int) (TCApp.getMainBarHeight() * ((double)630/TCApp.REFERENCE_HEIGHT));

		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View view = linearLayout.getChildAt(i);

			// Each row gets an equal share of that height minus a dp padding converted to pixels;
			// e.g. height 600 with a list count of 6 gives 100 px, and 10 dp at density 2 is 20
			// px, leaving 80 px per row.
			int viewHeight = height / getResources().getInteger(R.integer.layout_popup_list_count);

			float _heightPadding = (float) getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float fPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _heightPadding, metrics);
			_heightPadding = (float) (viewHeight - fPadding);

			((LinearLayout.LayoutParams) view.getLayoutParams()).height = (int) _heightPadding;
		}
	}
	
	/**
	 * Wires back, save and the two rocker pairs; each handler beeps first, then closes, saves or
	 * updates state and calls showData.
	 */
	public void registerEvent()
	{
		ImageButton btn = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				// Back closes without writing anything to pMain.
				quit();
			}
		});
		
		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				saveData();
			}
		});
		
		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_at_before_after_left);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();

				// 63 = at, 64 = before, 65 = after
				if(atBeforeAfter == 63) {
					atBeforeAfter = 65;
				} else {
					atBeforeAfter--;
				}

				// Any change of selection resets the offset to 15 minutes; if the new choice is
				// At, setAtBeforeAfter turns it back to 0.
				min = 15;

				showData();
			}
		});
		
		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_at_before_after_right);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();

				// Steps forwards with wrap: 63 to 64 to 65 to 63.
				if(atBeforeAfter == 65) {
					atBeforeAfter = 63;
				} else {
					atBeforeAfter++;
				}

				min = 15;

				showData();
			}
		});
		
		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_min_left);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();

				// Wraps 1 down to 99; a value below 1, such as the 0 set for At, stays unchanged.
				if(MIN_VALUE < min ){
					min--;
				} else if ( MIN_VALUE == min ) {
					min = 99;
				}
				showData();
			}
		});

		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_min_right);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();

				// Wraps 99 up to 1; from 0 it rises to 1.
				if(99 > min){
					min++;
				} else if ( 99 == min ) {
					min = 1;
				}

				showData();
			}
		});
	}
	
	/**
	 * Loads the start or stop selection from m_tempInfo, turning a code below 63 into At and a
	 * minute below 1 into 1, then redraws. E.g. stored 0 and 0 shows At; stored 64 and 20 shows
	 * Before, 20 Minutes.
	 */
	public void getData()
	{
		if(isConfigurationChanged == true)
		{
			isConfigurationChanged = false;
		} else {
			ClassEventInfo data = (ClassEventInfo)setData();

			if (pMain.m_bSetStartTimePage) {
				atBeforeAfter = data.getStartAtBeforeAfter() >= 63 ? data.getStartAtBeforeAfter() : 63;
				min = data.getStartMin() >= MIN_VALUE ? data.getStartMin(): MIN_VALUE;
			} else {
				atBeforeAfter = data.getStopAtBeforeAfter() >= 63 ? data.getStopAtBeforeAfter(): 63;
				min = data.getStopMin() >= MIN_VALUE ? data.getStopMin(): MIN_VALUE;
			}
		}
		showData();
	}

	/**
	 * initBtn must run before setMin: it re-enables all rockers and setMin only disables the
	 * minute pair for At, so the reverse order would leave them disabled after leaving At.
	 */
	public void showData() {
		initBtn();
		setAtBeforeAfter();
		setMin();
	}
	
	private void initBtn()
	{
		ImageButton atBeforeAfterLeftBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_at_before_after_left);
		ImageButton atBeforeAfterRightBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_at_before_after_right);
		ImageButton minLeftBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_min_left);
		ImageButton minRightBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_min_right);

		atBeforeAfterLeftBtn.setBackgroundResource(R.drawable.selector_rocker_left);
		atBeforeAfterLeftBtn.setEnabled(true);
		atBeforeAfterRightBtn.setBackgroundResource(R.drawable.selector_rocker_right);
		atBeforeAfterRightBtn.setEnabled(true);

		minLeftBtn.setBackgroundResource(R.drawable.selector_rocker_left);
		minLeftBtn.setEnabled(true);
		minRightBtn.setBackgroundResource(R.drawable.selector_rocker_right);
		minRightBtn.setEnabled(true);
	}
	
	private void setAtBeforeAfter()
	{
		ImageButton btn = (ImageButton) mRoot.findViewById(R.id.ibtn_at_before_after_left);

		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_at_before_after_right);

		// At has no offset, so the minute value is zeroed here, before setMin formats it.
		if ( this.atBeforeAfter <= 63 ) {
			min = 0;
		}
		TextView tv = (TextView) mRoot.findViewById(R.id.tv_at_before_after_value);
		tv.setTypeface(mFontNormal);
		// A code outside 63 to 65 leaves the previous text in place.
		switch (this.atBeforeAfter)
		{
			case 63:
				tv.setText("At");
				break;
			case 65:
				tv.setText("After");
				break;
			case 64:
				tv.setText("Before");
				break;
		}
		tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	}
	
	private void setMin()
	{
		ImageButton btnMinLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_min_left);
		ImageButton btnMinRight = (ImageButton) mRoot.findViewById(R.id.ibtn_min_right);

		if(this.atBeforeAfter == 63)
		{
			btnMinLeft.setEnabled(false);
			btnMinLeft.setBackgroundResource(R.drawable.list_rocker_left_disabled);

			btnMinRight.setEnabled(false);
			btnMinRight.setBackgroundResource(R.drawable.list_rocker_right_disabled);
		}

		// E.g. 5 becomes 05; for At the value is 0 but the text below shows Not Available instead.
		String strMin = String.format("%02d", min); // minutes, 01 ~ 99

		TextView tv = (TextView) mRoot.findViewById(R.id.tv_min_value);
		tv.setTypeface(mFontNormal);
		if(this.atBeforeAfter == 63)
		{
			tv.setText("Not Available");
		}
		else
		{
			tv.setText(strMin + " Minutes");
		}

		tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	}
	
	/**
	 * Saves the current on-screen choice through the public overload.
	 */
	private void saveData()
	{
		this.saveData(atBeforeAfter, min);
	}

	/**
	 * shutdown stops the periodic tick from running again; nulling the field lets the next
	 * onResume create a new executor.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns pMain's shared temporary event info, the same object saveData writes to.
	 */
	public Object setData() {
		log.print("[K01-16] OEventStartSettingActivity::setData");
		return pMain.m_tempInfo;
	}
	
	/**
	 * This page has no list data; returns null.
	 */
	public ArrayList<?> setArrayData() 
	{
		return null;
	}

	/**
	 * Writes the choice into pMain.m_tempInfo and pMain.m_tempScheObj for the start or stop side,
	 * then closes. Time type is 61 for sunrise and 62 for sunset; the schedule type is 2, 3, 4 for
	 * At, Before, After with sunrise and 5, 6, 7 with sunset, e.g. sunset After gives 7. At always
	 * stores 0 minutes; a code outside 63 to 65 stores nothing but still closes.
	 */
	public void saveData(int atBeforeAfter, int wOnMacroMin) {
		log.print("[K01-16] OEventStartSettingActivity::saveData");
		if (pMain.m_bSetStartTimePage) {
			log.print("[K01-16] Setting Start Time isSunrise"+isSunrise+"/ atBeforeAfter"+atBeforeAfter+"/ min"+wOnMacroMin);
			if (isSunrise) {
				if (atBeforeAfter == 63) {
					pMain.m_tempInfo.setStartTimeType(61);
					pMain.m_tempInfo.setStartAtBeforeAfter(63);

					pMain.m_tempScheObj.byOnMacroStartType = 2;
					pMain.m_tempScheObj.wOnMacroMin = 0;

					pMain.m_tempInfo.setStartMin(0);
				} else if (atBeforeAfter == 64) {
					pMain.m_tempInfo.setStartTimeType(61);
					pMain.m_tempInfo.setStartAtBeforeAfter(64);

					pMain.m_tempScheObj.byOnMacroStartType = 3;
					pMain.m_tempScheObj.wOnMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStartMin(wOnMacroMin);
				} else if (atBeforeAfter == 65) {
					pMain.m_tempInfo.setStartTimeType(61);
					pMain.m_tempInfo.setStartAtBeforeAfter(65);

					pMain.m_tempScheObj.byOnMacroStartType = 4;
					pMain.m_tempScheObj.wOnMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStartMin(wOnMacroMin);
				}
			} else {
				if (atBeforeAfter == 63) {
					pMain.m_tempInfo.setStartTimeType(62);
					pMain.m_tempInfo.setStartAtBeforeAfter(63);

					pMain.m_tempScheObj.byOnMacroStartType = 5;
					pMain.m_tempScheObj.wOnMacroMin = 0;
					pMain.m_tempInfo.setStartMin(0);

				} else if (atBeforeAfter == 64) {
					pMain.m_tempInfo.setStartTimeType(62);
					pMain.m_tempInfo.setStartAtBeforeAfter(64);
					pMain.m_tempScheObj.byOnMacroStartType = 6;
					pMain.m_tempScheObj.wOnMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStartMin(wOnMacroMin);

				} else if (atBeforeAfter == 65) {
					pMain.m_tempInfo.setStartTimeType(62);
					pMain.m_tempInfo.setStartAtBeforeAfter(65);
					pMain.m_tempScheObj.byOnMacroStartType = 7;
					pMain.m_tempScheObj.wOnMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStartMin(wOnMacroMin);
				}
			}
		} else {
			log.print("[K01-16] Setting Stop Time atBeforeAfter"+atBeforeAfter+"/ min"+wOnMacroMin);
			// The stop side mirrors the start side with the stop setters and the Off schedule
			// fields; wOnMacroMin still carries the minutes.
			if (isSunrise) {
				if (atBeforeAfter == 63) {
					pMain.m_tempInfo.setStopTimeType(61);
					pMain.m_tempInfo.setStopAtBeforeAfter(63);

					pMain.m_tempScheObj.byOffMacroStartType = 2;
					pMain.m_tempScheObj.wOffMacroMin = 0;

					pMain.m_tempInfo.setStopMin(0);
				} else if (atBeforeAfter == 64) {
					pMain.m_tempInfo.setStopTimeType(61);
					pMain.m_tempInfo.setStopAtBeforeAfter(64);

					pMain.m_tempScheObj.byOffMacroStartType = 3;
					pMain.m_tempScheObj.wOffMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStopMin(wOnMacroMin);
				} else if (atBeforeAfter == 65) {
					pMain.m_tempInfo.setStopTimeType(61);
					pMain.m_tempInfo.setStopAtBeforeAfter(65);

					pMain.m_tempScheObj.byOffMacroStartType = 4;
					pMain.m_tempScheObj.wOffMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStopMin(wOnMacroMin);
				}
			} else {
				if (atBeforeAfter == 63) {
					pMain.m_tempInfo.setStopTimeType(62);
					pMain.m_tempInfo.setStopAtBeforeAfter(63);

					pMain.m_tempScheObj.byOffMacroStartType = 5;
					pMain.m_tempScheObj.wOffMacroMin = 0;
					pMain.m_tempInfo.setStopMin(0);
				} else if (atBeforeAfter == 64) {
					pMain.m_tempInfo.setStopTimeType(62);
					pMain.m_tempInfo.setStopAtBeforeAfter(64);
					pMain.m_tempScheObj.byOffMacroStartType = 6;
					pMain.m_tempScheObj.wOffMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStopMin(wOnMacroMin);
				} else if (atBeforeAfter == 65) {
					pMain.m_tempInfo.setStopTimeType(62);
					pMain.m_tempInfo.setStopAtBeforeAfter(65);
					pMain.m_tempScheObj.byOffMacroStartType = 7;
					pMain.m_tempScheObj.wOffMacroMin = wOnMacroMin;
					pMain.m_tempInfo.setStopMin(wOnMacroMin);
				}
			}
		}
		this.quit();
	}

	@Override
	public void updateView()
	{
	}
}
