/*
 * Shows a popup list of weather stations for the city held in the launcher's cityinfo and lets the
 * user pick one. Creating the view inflates the layout and runs init, which wires the buttons,
 * styles the titles, queries the stations through CQueryWeatherData and hands them to
 * AdapterWeatherStation, which calls back onSelectedItem. Picking a station stores it on the
 * launcher and opens a Yes/No notification whose Yes runs either SetDefaultCity or SetCityStation,
 * chosen by the constructor's flag. A one-thread scheduler started in onResume and stopped in
 * onPause or onDestroyView closes the popup after about thirty one-second ticks with no touch, and
 * the up and down arrows share itemPos with the scroll listener.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.adapter.AdapterWeatherStation;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherStationInfo;
import com.bratevo.tcandroid.module.rss.weather.CQueryWeatherData;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeatherSelectStation extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	public FrameLayout mMainView;
	public View mRoot;

	TimerTask m_task = null;

	private Typeface face = null;

	private ArrayList<ClassWeatherStationInfo> arr = null;

	private AdapterWeatherStation adapter = null;
	private ListView list = null;
	/**
	 * Index of the first fully visible row; the arrow buttons move it by one and onScroll
	 * overwrites it, so both stay in step.
	 */
	private int itemPos = 0;
	/**
	 * Rows that fit on one page, parsed from a string resource in init; the down arrow stops once
	 * this many rows remain from itemPos.
	 */
	private int itemMaxCnt = 0;

	ScheduledExecutorService m_timer = null;
	/**
	 * Idle ticks since the last touch; the timer thread increments it and dispatchTouchEvent
	 * clears it, both under the fragment's lock.
	 */
	int m_iCloseCount = 0;

	/**
	 * True when the popup sets the default station, false when it adds a city; init sets it from
	 * mDefaultStation and the Yes button reads it.
	 */
	boolean m_bDefaultStation = true;
	private RssMainModule pMain;
	private int mDefaultStation;
	/**
	 * isDefaultStation equal to 1 selects default-station mode; any other value selects add-a-city
	 * mode.
	 */
	public WeatherSelectStation(RssMainModule pMain,int isDefaultStation)	{
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		this.pMain = pMain;
		mDefaultStation = isDefaultStation;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMainView = new FrameLayout(getActivity());
		// Returning true stops touches that no child handles at this container, so they never
		// reach what lies beneath the popup.
		mMainView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mRoot = inflater.inflate(R.layout.rss_module_weather_list, null);
		mMainView.addView(mRoot);
		init();
		return mMainView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The old views go at once and the layout is inflated again on a later UI pass; the null
		// check there skips the rebuild if onDestroyView has already cleared mMainView, and the
		// rebuild runs init, so stations are queried again.
		mMainView.removeAllViews();
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if( mMainView == null ) return;
				mRoot = View.inflate(getActivity(), R.layout.rss_module_weather_list, null);
				mMainView.addView(mRoot);
				init();
			}
		});
	}

	@Override
	public void dispatchTouchEvent(MotionEvent touchEvent) {
		// Each touch passed here restarts the idle countdown from zero.
		synchronized (WeatherSelectStation.this) { m_iCloseCount = 0; }
	}

	public void onResume() {
		super.onResume();
		// The null check keeps a single executor. releaseTimer nulls it on pause, so each resume
		// starts a fresh one with the count cleared.
		if (m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			// Closes the popup after 30 seconds without a touch
			Runnable r = new Runnable() {
				@Override
				public void run() {
					synchronized (WeatherSelectStation.this) { m_iCloseCount++; }
					log.print("108 [K20] OWeatherSelectStationActivity Timer Count : " + m_iCloseCount);
					// The first tick runs with no delay, so with no touches the count reaches 30
					// on the thirtieth tick, about 29 seconds after the scheduler starts.
					if (m_iCloseCount == 30) {
						quit();
					}
				}
			};

			m_timer.scheduleAtFixedRate(r, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}// End onResume()

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the scheduler here keeps the countdown from closing a paused popup; onResume
		// starts a new one with the count at zero.
		releaseTimer();
	}// End onPause()

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
		if (mMainView != null) {
			mMainView.removeAllViews();
		}
		mMainView = null;
	}

	/**
	 * The steps run in this order because registerEvent needs list, the title needs face, and
	 * getData fills list through showData last.
	 */
	public void init() {
		face = ClassCommon.getFont(mApp);

		ImageView imTemp = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		imTemp.setBackgroundResource(R.drawable.sysui_icon_city);

		list = (ListView) mRoot.findViewById(R.id.list);

		list.setDivider(null);

		itemPos = 0;
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

		registerEvent();

		setBackground(2, true);

		// Only the value 1 selects default-station mode; the flag decides which launcher method
		// the dialog's Yes button calls.
		if (mDefaultStation == 1) {
			m_bDefaultStation = true;
			log.print("80 [K20] OWeatherSelectStationActivity - set default city");
		} else {
			m_bDefaultStation = false;
			log.print("85 [K20] OWeatherSelectStationActivity - add a city");
		}

		setListTitle(String.format("Select a Weather Station for %s",
				pMain.m_pRssLauncher.cityinfo.getStrNameOfCity()));

		getData();
	}// End init()

	public void registerEvent() {
		ImageButton ibtnBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ImageButton ibtnOK = (ImageButton) mRoot.findViewById(R.id.ibtn_ok);

		ImageButton up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		ImageButton down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);

		ibtnOK.setVisibility(View.GONE);

		ibtnBack.setOnTouchListener(this);
		up.setOnClickListener(this);
		down.setOnClickListener(this);

		list.setOnScrollListener(this);
	}// End registerEvent()

	public void getData() {
		// The query result is cast to a station list; showData accepts null and then reports zero
		// rows.
		arr = (ArrayList<ClassWeatherStationInfo>) setArrayData();

		showData();
	}// End getData()

	public void showData() {
		adapter = new AdapterWeatherStation(mApp,
													R.layout.rss_module_weather_list_row_two_line, arr, this);

		list.setAdapter(adapter);

		int allCnt = 0;
		if (arr != null) {
			allCnt = arr.size();
		}
		ClassCommon.setScrollArrowInit(mRoot, allCnt, itemMaxCnt);
	}// End showData()

	// Layout의 목록 Title
	public void setListTitle(String sTitle) {
		TextView tvTemp = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		tvTemp.setTypeface(face);
		tvTemp.setText(sTitle);
		tvTemp.setTextColor(getResources().getColor(R.color.light_gray));
		tvTemp.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.rss_weathe_basic))));
	}

	public void setPageTitle(String sTitle) {
		TextView tvTemp = (TextView) mRoot.findViewById(R.id.tv_page_title);
		tvTemp.setText(sTitle);
		tvTemp.setTypeface(face);
		tvTemp.setTextColor(getResources().getColor(R.color.light_gray));
		tvTemp.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
	}

	// LinearLayou의 ListView의 전체 Background
	public void setBackground(int nMode, boolean bThumbnailOnly) {
		LinearLayout llTemp = (LinearLayout) mRoot.findViewById(R.id.theme_bg);
		LinearLayout llSub = (LinearLayout) mRoot.findViewById(R.id.ll_content);

		if (bThumbnailOnly == true) {
			llTemp.setVisibility(View.VISIBLE);
		} else {
			llTemp.setVisibility(View.GONE);
		}

		switch (nMode) {
		case 1:
			llSub.setBackgroundColor(getResources().getColor(R.color.transparency));
			break;
		case 2:
			llSub.setBackgroundColor(getResources().getColor(R.color.grayed_bg_1));
			break;
		}
	}

	public void onClick(View v) {

		// Item List Up & Down 처리
		switch (v.getId()) {
		// The outer switch has only a default branch, so every click reaches the inner switch;
		// views other than the arrows just pass on to osClick.
		default:
			int maxRow = itemMaxCnt;
			int nPos = itemPos;
			switch (v.getId()) {
			case R.id.ibtn_up:
				if (nPos != 0) {
					list.setSelectionFromTop(--nPos, 0);
					itemPos = nPos;
				}
				break;
			case R.id.ibtn_down:
				// With 12 rows and itemMaxCnt 5, down moves while nPos is below 7, so the last
				// step shows rows 7 to 11; up stops at row 0.
				if (nPos < (list.getCount() - maxRow)) {
					list.setSelectionFromTop(++nPos, 0);
					itemPos = nPos;
				}
				break;
			}
			break;
		}
		osClick(v);

	}// End onClick(View)

	// Touch Event
	public boolean onTouch(View v, MotionEvent event) {

		// The back button's image switches to pressed on down and back to normal on cancel or up.
		if (v.getId() == R.id.ibtn_go_back) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.sysui_button_goback_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.sysui_button_goback_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.sysui_button_goback_normal);
			}
		}

		osTouch(v, event);

		// Returning true consumes the gesture, so the button keeps receiving the later move and up
		// events of the same touch.
		return true;
	}

	public void osTouch(View v, MotionEvent event) {

		// The haptic beep plays on press, but quit waits for the finger to lift, so a cancelled
		// touch leaves the popup open.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCore.PlayHapticBeep();
		}
		switch (v.getId()) {
		case R.id.ibtn_go_back:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				quit();
			}
			break;
		}
	}// End osTouch(View, MotionEvent)

	public void onScroll(AbsListView view, int first, int visibleCnt, int totalCnt) {
		// Manual scrolling resets itemPos to the first fully visible row, so the next arrow click
		// starts from what is on screen.
		itemPos = ClassCommon.getFirstWholeItem(view, first);

		ClassCommon.setScrollArrowStatus(mRoot, itemPos, totalCnt, itemMaxCnt);
	}// End onScroll(AbsListView, int, int, int)

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * shutdown stops the periodic tick from repeating; clearing the field lets onResume build a
	 * new scheduler and makes the second call, from onDestroyView after onPause, do nothing.
	 */
	private void releaseTimer() {
		try {
			if (m_timer != null) {
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<?> setArrayData() {
		return getArrayWeatherStation();
	}

	public ArrayList<ClassWeatherStationInfo> getArrayWeatherStation() {
		log.print("[K20] OWeatherSelectStationActivity::getArrayWeatherStation");
		// Stations come from the launcher's current city, by its city type and code, so cityinfo
		// must be set before this popup opens.
		return CQueryWeatherData.GetStationDatas(pMain.m_pRssLauncher.cityinfo.nCityType,
				pMain.m_pRssLauncher.cityinfo.strCode, pMain);
	}

	// List 항목 선택 시 처리
	public void onSelectedItem(int position, ClassWeatherStationInfo defaultCity) {

		log.print("229 [K20] OWeatherSelectStationActivity::onSelectedItem position:"
				+ position);

		mCore.PlayHapticBeep();

		String str = "";

		// The choice is written to the launcher before the dialog opens, so defaultCity and
		// strCityStation hold it whether the user answers Yes or No.
		pMain.m_pRssLauncher.defaultCity = defaultCity;

		// City type 0 adds the state to the question; other types show only the station name and
		// location.
		if (defaultCity.getCityType() == 0) {
			str = String.format("Are you sure you want to Select the city\n%s, %s, %s?",
					defaultCity.getStrNameOfWeatherStation(),
					defaultCity.getStrLocationOfWeatherStation(), defaultCity.getState());
		} else {
			str = String.format("Are you sure you want to Select the station\n%s, %s?",
					defaultCity.getStrNameOfWeatherStation(),
					defaultCity.getStrLocationOfWeatherStation());
		}

		pMain.m_pRssLauncher.cityinfo.strCityStation = defaultCity.getStationID();

		Bundle bundle = new Bundle();
		bundle.putString("title", "Select Weather Station?");
		bundle.putString("btn_yes", "Yes");
		bundle.putString("btn_no", "No");
		bundle.putString("btn_yes_commnet", "Select this weather station");
		bundle.putString("btn_no_commnet", "Do not select this weather station");
		bundle.putString("content", str);
		// The notification gets a timeout of 20, and onTimeOut closes it.
		bundle.putInt("timeout", 20);
		final NotificationType2 notificationType2 = new NotificationType2();
		notificationType2.setBundle(bundle);
		notificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {

			@Override
			public void onTimeOut(NotificationFragment baseFragment) {
				notificationType2.quit();
			}

			@Override
			public void onDestroy(NotificationFragment baseNotification) {

			}

			@Override
			public void onBtnClicked(NotificationFragment baseNotification, int buttonId, int needStop) {
				// Yes stores either the default city or the station of the city being added; No
				// only closes the dialog, with no launcher call.
				if (m_bDefaultStation) {
					switch (buttonId) {
					case R.id.ll_noti_no_bg:
						notificationType2.quit();
						break;
					case R.id.ll_noti_yes_bg:
						pMain.m_pRssLauncher.SetDefaultCity();
						// After Yes the dialog is not closed at once; its close is queued through
						// SetUiRunnable with the value 20000.
						pMain.SetUiRunnable(new Runnable() {
							
							@Override
							public void run() {
								notificationType2.quit();								
							}
						}, 20000);
						break;
					}
				} else {
					switch (buttonId) {
					case R.id.ll_noti_no_bg:
						notificationType2.quit();
						break;
					case R.id.ll_noti_yes_bg:
						pMain.m_pRssLauncher.SetCityStation();
						pMain.SetUiRunnable(new Runnable() {
							
							@Override
							public void run() {
								notificationType2.quit();								
							}
						}, 20000);
						
						break;
					}
				}
			}
		});
		mCore.send2UI(110, notificationType2);
	}// End onSelectedItem(int, ClassWeatherStationInfo)

	public void osClick(View v) {

	}// End osClick()

	public void updateView() {
		
	}

	public Object setData() {
		return null;
	}
	
}
