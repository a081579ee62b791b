/*
 * Shows the list of repeat options for an event as an overlay and passes the chosen option back to
 * the shared EventMainModule. The layout is inflated into a FrameLayout that swallows stray
 * touches. init and registerEvent then wire the titles, the exit button and the scroll arrows, and
 * getData pulls the rows from pMain and binds a fresh adapter. A one-thread scheduled executor
 * started in onResume counts seconds and closes the screen after 60 ticks unless
 * dispatchTouchEvent resets it; onPause and onDestroyView stop it. selectedItem either writes the
 * repeat type into pMain's temporary event and quits, or opens a detail fragment for that option.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.event.adapter.AdapterEventProperties;
import com.bratevo.tcandroid.module.event.data.ClassEventPropertiesInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventProperties extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	public View mRoot;
	/**
	 * Holds the event being edited (m_tempInfo, m_tempScheObj); only the two-argument constructor
	 * sets it, so the no-argument constructor leaves it null.
	 */
	private EventMainModule pMain;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	private ArrayList<ClassEventPropertiesInfo> arrInfo = null;
	private AdapterEventProperties adapter = null;
	private int itemPos = -1; // 현재 선택된 위치
	private int itemMaxCnt = -1; // 한번에 보여지는 최대 Item수
	/**
	 * Passed unchanged to each detail fragment that selectedItem opens.
	 */
	public int list_index = -1; // 리스트에서 현재 선택된 row번호
	public boolean isConfigurationChanged = false;	// overlay 회전 Flag
	public boolean isConfigurationChangedScroll = false;	
	public int listPosition = 0;

	/**
	 * Non-null only while a countdown is running, which lets onResume avoid starting a second
	 * executor.
	 */
	ScheduledExecutorService m_timer = null;
	/**
	 * Seconds counted since the last touch; both the timer thread and dispatchTouchEvent change
	 * it, so each access holds the fragment's monitor.
	 */
	int m_iCloseCount = 0;
	/**
	 * While this equals 0, timer ticks return early and the countdown pauses; it starts at -1.
	 */
	int m_bTouchEvent = -1;
	TimerTask m_task;

	public EventProperties() {
	};

	public EventProperties(EventMainModule m, int list_index) {
		pMain = m;
		this.list_index = list_index;
	}

	/**
	 * Clears whatever the group holds before inflating, so a second call on rotation replaces the
	 * old views instead of stacking a copy; init must follow because the cached view fields still
	 * point into the old tree.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View) inflater.inflate(R.layout.event_module_properties, viewGroup);

		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout frameLayout = new FrameLayout(getActivity());
		// Returning true consumes every touch that reaches the container, so none falls through to
		// views behind the overlay.
		frameLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		populateViewForOrientation(inflater, (ViewGroup) frameLayout);

		return frameLayout;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned by onCreateView, so the layout for the new
		// orientation goes into the same container.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		// The titles and list are refilled in a runnable handed to pMain, after the views above
		// have been rebuilt.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				overlayTitle.setText("Events");
				overlaySubTitle.setText("Event Properties Options ");
				getData();
			}
		});
	}

	@Override
	public void dispatchTouchEvent(MotionEvent motion) {
		// Any touch restarts the 60-second idle countdown.
		synchronized (this) { m_iCloseCount = 0; }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(m_timer == null)
		{
			synchronized (this) { m_iCloseCount = 0; }
			m_timer = Executors.newScheduledThreadPool(1);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(m_bTouchEvent == 0)
						return;

					int count;
					// The increment and the read share one synchronized block, so the value tested
					// below is the one this tick produced even if a touch resets the counter at
					// the same moment.
					synchronized (EventProperties.this) { count = ++m_iCloseCount; }

					log.print("[K01-16] Timer Count : " + count);

					// The first tick runs at delay 0 and later ones every 1000 ms, so without a
					// touch the count reaches 60 about 59 seconds after resume.
					if(count >= 60)
					{
						pMain.ExitRescheduleActivity();
						quit();
					}
				}
			};
			m_timer.scheduleAtFixedRate(runnable, 0, 1000, TimeUnit.MILLISECONDS);
		}

		overlayTitle.setText("Events");
		overlaySubTitle.setText("Event Properties Options ");
		getData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Because the timer stops on pause, the countdown starts again from zero on the next
		// onResume.
		releaseTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After onPause this second call does nothing, since releaseTimer checks for null.
		releaseTimer();
	}

	public void init() {
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		((ImageView) mRoot.findViewById(R.id.overlay_icon)).setImageResource(R.drawable.icon_event_timer);

		// The string resource must parse as an integer, or Integer.valueOf throws
		// NumberFormatException.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		
		registerEvent();

		// Without a unit argument, TextView uses its default unit of scaled pixels, the same unit
		// the subtitle names explicitly.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
	}

	public void registerEvent() {
		ImageButton btnExit = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
		btnExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				quit();
			}
		});

		ImageButton btnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
		btnSave.setImageResource(R.drawable.control_blank_normal_l_p);
		// The save slot is hidden in landscape and shows a blank image in portrait; no click
		// listener is set on it here.
		if(TCApp.isOrientationLandscape())
			btnSave.setVisibility(View.INVISIBLE);
		else
			btnSave.setVisibility(View.VISIBLE);

		((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
		((ListView) mRoot.findViewById(R.id.list)).setOnScrollListener(this);
		
		// The adapter is null on first inflation. After a rotation, the adapter from the previous
		// showData still exists and is re-enabled for touch until showData replaces it.
		if(adapter!=null){
			adapter.setAbleTouch(true);
		}
	}

	public void getData() {
		arrInfo = (ArrayList<ClassEventPropertiesInfo>) setArrayData();
		showData();
	}

	public void showData() {
		// A new adapter is built on every call, so a setAbleTouch call made on the previous one
		// does not carry over.
		adapter = new AdapterEventProperties(mApp, 0, arrInfo,this);
		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		listView.setAdapter(adapter);

		if (isConfigurationChanged) {
			isConfigurationChanged = false;
		}

		listPosition = 0;
		isConfigurationChangedScroll = false;
		
		int itemCnt = 0;
		if (arrInfo != null)
			itemCnt = arrInfo.size();

		// With a null list, the arrows are set up for zero items.
		ClassCommon.setScrollArrowInit(mRoot, itemCnt, itemMaxCnt);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public Object setData() {
		return null;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// 화면 회전 중엔 어떠한 Touch 이벤트도 받지 않음
		if (isConfigurationChanged)
			return true;

		// On ACTION_UP the save button restores its normal image before saveData runs, and
		// saveData only logs. Other actions, such as MOVE, leave the pressed image in place.
		int nId = view.getId();
		switch (nId) {
			case R.id.ibtn_save: {
				ImageButton btnSave = (ImageButton) view;
				if (TCApp.isOrientationLandscape()) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btnSave.setImageResource(R.drawable.button_save_press);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						btnSave.setImageResource(R.drawable.button_save_normal);
						unRegisterEvent();
						saveData();
					}
				} else {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btnSave.setImageResource(R.drawable.button_save_press_l_p);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						btnSave.setImageResource(R.drawable.button_save_normal_l_p);
						unRegisterEvent();
						saveData();
					}
				}
			}
				break;

			default:
				// do nothing..
				break;
		}

		// Every touch, whether on save or not, also goes through osTouch, which beeps on
		// ACTION_DOWN for the exit and save buttons.
		osTouch(view,event);
		return true;
	}

	@Override
	public void onClick(View view) {
		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		switch (view.getId()) {
			case R.id.ibtn_up: {
				// itemPos follows the first visible row that onScroll reports, so each press moves
				// the list by exactly one row.
				if (itemPos != 0) {
					listView.setSelectionFromTop(--itemPos, 0);
				}
			}
				break;
			case R.id.ibtn_down: {
				// Down stops once the last page is in view; with 8 rows and 5 visible, for
				// example, itemPos can rise to 3 and no further.
				if (itemPos < listView.getCount() - itemMaxCnt) {
					listView.setSelectionFromTop(++itemPos, 0);
				}
			}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}
	
	private void releaseTimer()
	{
		try
		{
			if(m_timer != null)
			{
				// Under the default policy, shutdown cancels the periodic task, though a tick
				// already running may still finish. Nulling the field lets the next onResume
				// create a fresh executor.
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void unRegisterEvent(){};
	@Override
	public void updateView(){};
	
	
	public ArrayList<?> setArrayData() {
		// Returns pMain's list unchanged; getData casts it to ArrayList<ClassEventPropertiesInfo>.
		return pMain.getArrEventProperties();
	}

	public void saveData() {
		log.print("[K01-16] OEventPropertiesActivity::saveData");
	}

	public void selectedItem(MotionEvent event, int position)
	{
		log.print("[K01-16] OEventPropertiesActivity::selectedItem " + "propertiesId:" + position);
		unRegisterEvent();
		
		// Only the release acts; for any other action, the method just calls unRegisterEvent
		// above, which is empty.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			mCore.PlayHapticBeep();
			// Positions 0 to 2 need no further input: propertiesId and byRepeatType both get the
			// position's value and the screen closes. Positions 3 to 7 open a detail fragment
			// without quitting; EventPropertiesDaysOfTheWeek, for instance, sets type 3 itself
			// when saved. Any other position does nothing.
			switch(position)
			{
				case 0://Once
					pMain.m_tempInfo.setPropertiesId(0);
					pMain.m_tempScheObj.byRepeatType = 0x00;
					quit();
				break;
				case 1://Daily
					pMain.m_tempInfo.setPropertiesId(1);
					pMain.m_tempScheObj.byRepeatType = 0x01;
					quit();
				break;
				case 2://Weekly
					pMain.m_tempInfo.setPropertiesId(2);
					pMain.m_tempScheObj.byRepeatType = 0x02;
					quit();
				break;
				case 3://DaysOfWeek
					pMain.updatePopupAddFragment(new EventPropertiesDaysOfTheWeek(pMain,list_index));
				break;
				case 4://EveryNDays
					pMain.updatePopupAddFragment(new EventPropertiesEveryDays(pMain,list_index));
				break;
				case 5://Monthly
					pMain.updatePopupAddFragment(new EventPropertiesMonthly(pMain,list_index));
				break;
				case 6://Yearly
					pMain.updatePopupAddFragment(new EventPropertiesYearly(pMain,list_index));
				break;
				case 7://NeverRepeat
					pMain.updatePopupAddFragment(new EventPropertiesNeverRepeat(pMain,list_index));
				break;
			}
		}
	}

	public boolean osTouch(View v, MotionEvent motion)
	{
		int id = v.getId();

		switch(id)
		{
			case R.id.ibtn_exit:
				if(motion.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
			break;
			case R.id.ibtn_save:
				if(motion.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
			break;
		}

		return true;
	}
}
