/*
 * Shows the weather settings popup: a fixed list of five actions plus a line naming the current
 * default station, both handed to AdapterWeatherSetting. init wires the back and arrow buttons,
 * sets the titles, builds the default-station text in SetDefaultCity and then fills the list
 * through getData and showData. Only the first row, Add a City, is handled here: it opens a
 * keyboard, looks the typed name up, stores the first match as the launcher's cityinfo and calls
 * AddCity. The back button or about thirty idle seconds close the popup, and the back button also
 * opens WeatherDefault when the user already has cities.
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
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.module.rss.adapter.AdapterWeatherSetting;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherCityInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.module.rss.weather.CQueryWeatherData;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeatherSetting extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	public FrameLayout mMainView;
	public View mRoot;

	TimerTask m_task = null;

	private Typeface face = null;

	/**
	 * Row captions in display order; onSelectedItem acts on index 0 only.
	 */
	private String[] arrayListItem = { "Add a City", "Delete a City", "Reorder the List of Cities", "Preferences",
			"Set Default City and Station" };

	private AdapterWeatherSetting adapter = null;
	private ListView list = null;
	private int itemPos = 0;
	private int itemMaxCnt = 0;
	/**
	 * Default-station text passed to the adapter; getData fills it from setData.
	 */
	private String strDefaultCityNStation = null;

	/**
	 * Built by SetDefaultCity and returned by setData; empty until init runs.
	 */
	String m_strDefaultCityInfo = "";
	ScheduledExecutorService m_timer = null;
	int m_iCloseCount = 0;

	private RssMainModule pMain;

	public WeatherSetting(RssMainModule pMain) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		this.pMain = pMain;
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
		mRoot = inflater.inflate(R.layout.rss_module_topic_list, null);
		mMainView.addView(mRoot);
		init();
		return mMainView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt on a later UI pass unless onDestroyView has cleared mMainView;
		// init then rebuilds the default-station text from the current data.
		mMainView.removeAllViews();
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if( mMainView == null ) return;
				mRoot = View.inflate(getActivity(), R.layout.rss_module_topic_list, null);
				mMainView.addView(mRoot);
				init();
			}
		});
	}

	@Override
	public void dispatchTouchEvent(MotionEvent touchEvent) {
		// Each touch passed here restarts the idle countdown from zero.
		synchronized (WeatherSetting.this) { m_iCloseCount = 0; }
	}

	public void onResume() {
		super.onResume();
		if (m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			// Closes the popup after 30 seconds without a touch
			Runnable r = new Runnable() {
				@Override
				public void run() {
					synchronized (WeatherSetting.this) { m_iCloseCount++; }
					// The first tick runs with no delay, so quit comes on the thirtieth idle tick,
					// about 29 seconds in; the count is cleared first, so a still-running
					// scheduler would need 30 more ticks to call quit again.
					if (m_iCloseCount == 30) {
						m_iCloseCount = 0;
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
		// starts a new one.
		releaseTimer();
	}// End onPause()

	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
		if (mMainView != null) {
			mMainView.removeAllViews();
		}
		mMainView = null;
	}

	/**
	 * registerEvent needs list, the titles need face, and SetDefaultCity must run last because it
	 * calls getData to fill list.
	 */
	public void init() {
		face = ClassCommon.getFont(mApp);

		ImageView imTemp = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		imTemp.setBackgroundResource(R.drawable.sysui_icon_settings);

		list = (ListView) mRoot.findViewById(R.id.list);

		list.setDivider(null);

		itemPos = 0;
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

		registerEvent();

		setBackground(2, true);

		setPageTitle("Weather");
		setListTitle("Settings");

		SetDefaultCity();
	}// End init()

	public void registerEvent() {
		ImageButton ibtnBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ImageButton ibtnOK = (ImageButton) mRoot.findViewById(R.id.ibtn_ok);
		ImageButton ibtnDel = (ImageButton) mRoot.findViewById(R.id.ibtn_done);

		ImageButton up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		ImageButton down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);

		ibtnOK.setVisibility(View.GONE);
		// INVISIBLE hides the done button but keeps its space in the layout, while GONE removes
		// the OK button's space.
		ibtnDel.setVisibility(View.INVISIBLE);

		ibtnBack.setOnTouchListener(this);
		up.setOnClickListener(this);
		down.setOnClickListener(this);

		list.setOnScrollListener(this);
	}// End registerEvent()

	public Object setData() {
		return m_strDefaultCityInfo;
	}

	public void getData() {
		// The default-station line comes through setData, which returns m_strDefaultCityInfo.
		strDefaultCityNStation = (String) setData();

		showData();
	}// End getData()

	public void showData() {
		adapter = new AdapterWeatherSetting(mApp,
														R.layout.rss_module_weather_list_row_two_line,
														arrayListItem, strDefaultCityNStation, this);

		list.setAdapter(adapter);

		int allCnt = 0;
		if (arrayListItem != null) {
			// arrayListItem is set once and never reassigned, so allCnt is 5.
			allCnt = arrayListItem.length;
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
		} else
			llTemp.setVisibility(View.GONE);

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

		switch (v.getId()) {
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
				// With 5 rows and a page of 5 the limit is 0, so down never moves; with a page of
				// 3, the top row can reach index 2.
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

		// The beep plays on press, but the exit waits for the finger to lift, so a cancelled touch
		// leaves the popup open.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCore.PlayHapticBeep();
		}
		if (v.getId() == R.id.ibtn_go_back) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				myExit();
			}
		}
	}// End osTouch(View, MotionEvent)

	/**
	 * updateMainView runs before quit, so the next page is requested while this popup still
	 * exists.
	 */
	public void myExit() {
		// Back to the weather pages once a city is kept (as the quote settings go back to the quotes)
		if (pMain.m_pRssLauncher.m_userWeatherManager.m_userCityList.size() > 0)
			pMain.updateMainView(new WeatherDefault(pMain));
		quit();
	}

	public void onScroll(AbsListView view, int first, int visibleCnt, int totalCnt) {
		// Manual scrolling resets itemPos to the first fully visible row, so the next arrow click
		// starts from what is on screen.
		itemPos = ClassCommon.getFirstWholeItem(view, first);

		ClassCommon.setScrollArrowStatus(mRoot, itemPos, totalCnt, itemMaxCnt);
	}// End onScroll(AbsListView, int, int, int)

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onSelectedItem(int position) {
		// Add a City: its name on the keyboard; the first place the weather service finds by that
		// name becomes the launcher's cityinfo, whose weather stations AddCity then lists
		if (position != 0)
			return;
		final TCKeyboard keyboard = new TCKeyboard();
		Bundle bundle = new Bundle();
		bundle.putString("selected", "City:");
		keyboard.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {
			@Override
			public void onGoKeyClick(String strCity) {
				// An empty entry or the text R.id.ibtn_exit returns without closing the keyboard
				// or changing the launcher.
				if (strCity.length() == 0 || strCity.equals("R.id.ibtn_exit"))
					return;
				// The typed name stays on the launcher even when the lookup finds nothing.
				pMain.m_pRssLauncher.m_strSearchCity = strCity;
				ArrayList<IRSSData.CRSSCityLocation> arrCity = CQueryWeatherData.GetCityDatas(strCity);
				// With no match, cityinfo is unchanged and the keyboard stays open.
				if (arrCity.size() == 0)
					return;
				// Only the first match is used; any later matches are dropped.
				IRSSData.CRSSCityLocation location = arrCity.get(0);
				ClassWeatherCityInfo info = new ClassWeatherCityInfo();
				info.setStrNameOfCity(location.strCityName);
				info.setStrState(location.strStateName);
				info.setStrCountry(location.strCountryName);
				info.nCityType = location.nCityType;
				info.strCode = location.strCode;
				// the pages show a USA city's name up to its last comma: "City, State"
				info.strCityInfo = location.strCityName + ", " + (location.nCityType == 0 ? location.strStateName : location.strCountryName);
				pMain.m_pRssLauncher.cityinfo = info;
				// The keyboard closes before AddCity runs, and by then cityinfo already holds the
				// new city.
				keyboard.quit();
				pMain.m_pRssLauncher.AddCity();
			}

			@Override
			public void onDestroy() {
			}
		});
		pMain.mCore.send2UI(110, keyboard, bundle);
	}

	private void SetDefaultCity() {
		// An empty station name yields the placeholder; otherwise the text is location then
		// station, e.g. location Springfield and station Airport give "Springfield, Airport".
		if (pMain.m_pRssLauncher.m_userWeatherManager.m_CityInfo.getStrNameOfWeatherStation().equals("")) {
			m_strDefaultCityInfo = "No City or Station Selected";
		} else {
			m_strDefaultCityInfo = String.format("%s, %s",
					pMain.m_pRssLauncher.m_userWeatherManager.m_CityInfo.getStrLocationOfWeatherStation(),
					pMain.m_pRssLauncher.m_userWeatherManager.m_CityInfo.getStrNameOfWeatherStation());
		}
		// getData reads this text back through setData, so it must be set first.
		getData();
	}

	/**
	 * shutdown stops the periodic tick; clearing the field lets onResume start a new scheduler and
	 * makes the call from onDestroyView after onPause do nothing.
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

	@Override
	public void updateView() {

	}

	/**
	 * Returns null here; the rows come from arrayListItem instead.
	 */
	public ArrayList<?> setArrayData() {
		return null;
	}

	public void osClick(View v) {

	}// End osClick()

}
