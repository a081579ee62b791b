/*
 * Shows a day-of-month picker for an event's repeat rule. The day runs from 1 to 31 and wraps at
 * both ends. It reuses the same layout and idle-timeout setup as the every-N-days picker. The
 * starting day comes from pMain.m_tempInfo and is raised to at least 1. Before showing the value,
 * showData re-enables both arrow buttons and formats the day through ClassCommon.getDay. Saving
 * records repeat type 5 with the chosen day in pMain's temporary info and schedule object, then
 * calls quit(). A scheduled task counts seconds without touches and calls quit() at 60.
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
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventPropertiesMonthly extends DefaultFragment {
	private EventMainModule pMain;
	public View mRoot = null;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlayComment = null;
	public TextView itemDayTitle = null;

	/**
	 * Unlike the every-N-days picker, this id is public and can be read or set by other classes.
	 */
	public int eventId = -1;
	/**
	 * Holds the 1-based day of the month being edited. It is -1 until getData runs.
	 */
	private int day = -1;
	/**
	 * When true, the next getData keeps the current day instead of reloading from pMain, then
	 * resets itself to false.
	 */
	public boolean isConfigurationChanged = false;
	
	public EventPropertiesMonthly() {
		super();
	}

	/**
	 * pMain must be non-null for setData, saveData and the rotation handler, all of which reach
	 * into its temporary objects.
	 */
	public EventPropertiesMonthly(EventMainModule pMain, int nId) {
		super();
		this.pMain = pMain;
		eventId = nId;
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Removing the old children before inflating keeps a rotation from leaving two copies of
		// the layout in the container. inflate returns viewGroup because a root is given.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.event_module_properties_days, viewGroup);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout layout = new FrameLayout(getActivity());
		// The container swallows all touches by returning true, so nothing behind this fragment
		// reacts to them.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup) layout);
		return layout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Redraw the layout
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		// init left the fresh text views empty, so the titles, prompt and day are filled in again
		// through pMain.SetUiRunnable.
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				overlayTitle.setText("Events");

				overlaySubTitle.setText("Monthly Setting ");

				overlayComment.setText("What day of the month would you like this event to occur?");

				itemDayTitle.setText("Day");
				getData();
			}
		});
	}

	@Override
	public void updateView() {
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		// this is the fragment itself, so the timer task's EventPropertiesMonthly.this block takes
		// the same lock.
		synchronized (this) { m_iCloseCount = 0; }
	}

	@Override
	public void onResume() {
		super.onResume();
		// A timer is created only when none is running, so repeated resumes keep a single
		// one-thread executor.
		if(m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Counting is skipped while m_bTouchEvent is 0; with its starting value of -1
					// the count advances each second.
					if(m_bTouchEvent == 0) return;
					synchronized (EventPropertiesMonthly.this) { m_iCloseCount++; }
					log.print("[K01-16] OEventPropertiesMonthlyActivity Timer Count : " + m_iCloseCount);
					// Example: with no touches, ticks at 0 s, 1 s, … 59 s raise the count to 60,
					// and quit() is called on that tick.
					if(m_iCloseCount >= 60) {
						quit();
					}
				}
			};
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}

		overlayTitle.setText("Events");

		overlaySubTitle.setText("Monthly Setting ");

		overlayComment.setText("What day of the month would you like this event to occur?");

		itemDayTitle.setText("Day");
		// Reloads the saved day on every resume unless a configuration change asked to keep the
		// current one.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		releaseTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}

	public void init() {
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		overlayComment = (TextView) mRoot.findViewById(R.id.tv_event_comment);
		overlayComment.setTypeface(mFontBold);

		itemDayTitle = (TextView) mRoot.findViewById(R.id.tv_day_title);
		itemDayTitle.setTypeface(mFontBold);
		itemDayTitle.setTextColor(getResources().getColor(R.color.yellow));

		ImageView iv_icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		// Sets the icon as the image content, while the every-N-days picker sets it as the
		// background.
		iv_icon.setImageResource(R.drawable.icon_event_timer);

		registerEvent();

		overlayTitle.setTextSize(com.bratevo.tcandroid.common.ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(com.bratevo.tcandroid.common.ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		overlayComment.setTextSize(com.bratevo.tcandroid.common.ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1))));
		itemDayTitle.setTextSize(com.bratevo.tcandroid.common.ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));

		LinearLayout contain = (LinearLayout) mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView scrollView = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
		// The list area is a fixed share of the main bar height: 420/REFERENCE_HEIGHT in landscape
		// and 630/REFERENCE_HEIGHT in portrait.
		int nListListHeight = (int) (TCApp.getMainBarHeight() * (420.0/TCApp.REFERENCE_HEIGHT));
		if(!TCApp.isOrientationLandscape()) {
			nListListHeight = (int) (TCApp.getMainBarHeight() * (630.0/TCApp.REFERENCE_HEIGHT));
		}

		int nCount = contain.getChildCount();
		for(int i = 0; i < nCount; i++) {
			View v = contain.getChildAt(i);

			// Each row height is the list area divided by the configured row count, minus the
			// arrow padding converted from dp to pixels. Both values are the same for every child.
			int listViewScrollViewHeight = nListListHeight / getResources().getInteger(R.integer.layout_popup_list_count);
			float paddingChild = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding), getResources().getDisplayMetrics());
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
			param.height = (int) (listViewScrollViewHeight - paddingChild);
		}
	}

	public void registerEvent() {
		ImageButton back = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				quit();
			}
		});

		ImageButton save = (ImageButton)mRoot.findViewById(R.id.ibtn_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				saveData();
			}
		});

		ImageButton dayLeft = (ImageButton)mRoot.findViewById(R.id.ibtn_day_left);
		dayLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();

				// The day cycles through 1..31: left from 1 gives 31, and right from 31 gives 1.
				if(day == 1)
				{
					day = 31;
				}
				else
				{
					day--;
				}
				showData();
			}
		});

		ImageButton dayRight = (ImageButton)mRoot.findViewById(R.id.ibtn_day_right);
		dayRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();

				if(day == 31)
				{
					day = 1;
				}
				else
				{
					day++;
				}
				showData();
			}
		});
	}

	public void getData() {
		if(isConfigurationChanged){
			isConfigurationChanged = false;
		} else {
			day = (Integer) setData();
			// A stored value of 0 or below becomes 1, the first day of the month.
			day = day >= 1 ? day : 1;
		}
		showData();
	}

	public Object setData() {
		log.print("[K01-16] OEventPropertiesMonthlyActivity::setData");
		return pMain.m_tempInfo.getPropertiesDay();
	}

	public void showData() {
		// Both arrows are re-enabled on every refresh; setDayBtn is an empty hook.
		initBtn();
		setDayBtn();

		TextView tvDay = (TextView) mRoot.findViewById(R.id.tv_day_value);
		// getDay takes a zero-based index, so day 1 passes 0 and day 31 passes 30.
		tvDay.setText(""+com.bratevo.tcandroid.common.ClassCommon.getDay(day-1));
		tvDay.setTextSize(com.bratevo.tcandroid.common.ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
	}

	public void initBtn() {
		ImageButton btn = null;

		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_day_left);
		btn.setEnabled(true);
		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_day_right);
		btn.setEnabled(true);
	}

	public void setDayBtn() {
	}

	private void saveData() {
		saveData(day);
	}

	public void saveData(int day) {
		log.print("[K01-16] OEventPropertiesMonthlyActivity::saveData day:" + day);

		// Repeat type 5 is written to both the info object and the schedule object along with the
		// day. Year and month are zeroed, and the 7-entry week info goes through DBParser.memset.
		pMain.m_tempInfo.setPropertiesId(5);
		pMain.m_tempScheObj.byRepeatType = 5;
		pMain.m_tempInfo.setPropertiesDay(day);
		pMain.m_tempScheObj.wDay = day;
		log.print("[K01-16] Monthly saveData:" + day);

		pMain.m_tempScheObj.wYear = 0;
		pMain.m_tempScheObj.wMonth = 0;
		DBParser.memset(pMain.m_tempScheObj.arrWeekInfo, 7);

		// The picker closes only after the schedule object has been updated.
		quit();
	}

	public ArrayList<?> setArrayData() {
		return null;
	}

	private void releaseTimer() {
		try{
			if(m_timer != null) {
				// shutdown halts the periodic idle task, and nulling the field lets onResume start
				// a new timer.
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	ScheduledExecutorService m_timer = null;
	TimerTask m_task;
	/**
	 * volatile makes the timer thread's increments visible to other readers; updates still go
	 * through the synchronized blocks.
	 */
	volatile int m_iCloseCount = 0;
	int m_bTouchEvent = -1;
}
