/*
 * Shows a dimmed clock-and-weather screen on a black background and holds the display at
 * brightness 0 while it is resumed. onCreateView wraps the inflated layout in a FrameLayout that
 * catches touches, and init styles the text, registers a TCTimeUtil listener, loads data and hides
 * the controls and forecast strip. Each time update posts getData through SetUiRunnable; getData
 * takes the shared info object from mCore, passes it to TCTimeUtil and redraws date, weather and
 * forecast. A touch releases the night-mode wake lock and quits. onDestroyView unregisters the
 * listener, clears mCore's reference to this fragment, and restores brightness, proximity and
 * auto-lock.
 */
package com.bratevo.tcandroid.module.datentime;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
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
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.common.SystemSettings.ModuleNum;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ForcastInfo;
import com.bratevo.tcandroid.module.datentime.views.DateNTimeWeatherView;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.utils.TCTimeUtil.IUpdateTimeListener;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.concurrent.ScheduledExecutorService;

public class NightModeDateNTime extends EventFragment {
	/**
	 * Codes passed to setSetupProximityEnable: DISABLE in onCreateView and RESTORE in
	 * onDestroyView, both only when isSleepNightMode is false.
	 */
	public static final int PROXIMITY_SETUP_DISABLE = 1;
	public static final int PROXIMITY_SETUP_ENABLE = 2;
	public static final int PROXIMITY_SETUP_RESTORE = 3;
	
	private View mRoot;
	public ScheduledExecutorService timer1;

	/**
	 * Last object loaded by getData; showData and the update methods read it and assume it is not
	 * null.
	 */
	private DateNTimeNWeatherInfo info = null;

	private LinearLayout weather3DaysContainer;
	
	/**
	 * Brightness captured on the first onResume and written back in onDestroyView;
	 * isBrightValueSaved keeps later resumes from overwriting it with the 0 this fragment sets.
	 */
	private int nBrightValue = 0;
	private boolean isBrightValueSaved = false;
	/**
	 * When true, the proximity setting is left unchanged and no night-mode wake lock is requested,
	 * though m_bNightMode is still set.
	 */
	public boolean isSleepNightMode = false;
	
	/**
	 * Same as passing false.
	 */
	public NightModeDateNTime() {
		super(ViewType.POPUP_F_ADD);
		isSleepNightMode = false;
	}

	public NightModeDateNTime(boolean isSleepNightMode) {
		super(ViewType.POPUP_F_ADD);
		this.isSleepNightMode = isSleepNightMode;
	}

	@Override
	public void updateView() {
	}

	@Override
	public void handleWorkThread(int msg, Object obj) {

	}

	/**
	 * Left empty; touches are handled by the listener on the FrameLayout built in onCreateView.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

	@Override
	public void handleUIMessage(Message msg) {

	}

	/**
	 * Inflating with a non-null root attaches the layout and returns that root, so mRoot is the
	 * passed group itself and the black background covers the whole frame. init runs after each
	 * inflation because it looks up views in the new hierarchy.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.date_n_time_module_sub, viewGroup);
		mRoot.setBackgroundColor(Color.BLACK);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Auto-lock is turned on here for non-URC models and turned off again for the same models
		// in onDestroyView.
		if (!(TCCore.MODEL.bIsURCModel)) {
			SystemSettings.setAutoLock(getActivity(), true);
		}
		if(!isSleepNightMode){
			mCore.mSystemSettings.setSetupProximityEnable(PROXIMITY_SETUP_DISABLE);
		}		
		FrameLayout view = new FrameLayout(getActivity());
		// any touch leaves night mode
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Releases the wake lock before quit, so the screen timeout applies again even if
				// onDestroyView runs later.
				restoreScreenTimeout();
				mCore.mSystemSettings.setScreenStatus(1);
				quit();
				mCore.mSystemSettings.setBrightCurValue(mCore.mSystemSettings.getBrightCurValue());
				// Returning true consumes the touch, so it does not reach the views under the
				// frame.
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup) view);
		
		
		
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned by onCreateView, so the layout for the new
		// orientation is inflated into the same container that holds the touch listener.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Status 3 is set while shown, and the touch handler sets 1 on leaving.
		mCore.mSystemSettings.setScreenStatus(3);
		if (!isBrightValueSaved) {
			nBrightValue = mCore.mSystemSettings.getBrightCurValue();
			isBrightValueSaved = true;
		}
		// The brightness is saved on the first resume only, before it is set to 0. onDestroyView
		// writes nBrightValue back, so a later resume must not save the 0 again.
		mCore.mSystemSettings.setBrightCurValue(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TCTimeUtil.getInstance().removeUpdateStatusListener(updateNightModeTimeListener);
		mCore.mNightModeDateNTime = null;		
		log.print("[StartSleepCheckTimer] NightModeDateNTime mCore.mSystemSettings.m_nScreenStatus : "+ mCore.mSystemSettings.m_nScreenStatus);		
		// Brightness is not restored when m_isNightModeToSleep is set, leaving it at the 0 set in
		// onResume.
		if(!mCore.mSystemSettings.m_isNightModeToSleep)
			mCore.mSystemSettings.setBrightCurValue(nBrightValue);
		if(!isSleepNightMode)
			mCore.mSystemSettings.setSetupProximityEnable(PROXIMITY_SETUP_RESTORE);
		if (!(TCCore.MODEL.bIsURCModel)) {
			SystemSettings.setAutoLock(getActivity(), false);
		}
	}

	public void registerEvent() {

	}

	private void setVisibleWeatherLogo(Boolean bStatus) {

		if (bStatus) {
			mRoot.findViewById(R.id.date_n_time_logo).setVisibility(View.VISIBLE);
		} else {
			mRoot.findViewById(R.id.date_n_time_logo).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Order matters: weather3DaysContainer must be looked up before EnterNightMode, because
	 * setNightMode uses it without a null check. EnterNightMode runs after getData, so its hiding
	 * overrides the visibilities that updateWeather has just set.
	 */
	public void init() {
		// Partial transparency over the black background dims the clock body.
		mRoot.findViewById(R.id.date_n_time_body).setAlpha(0.6f);
		weather3DaysContainer = (LinearLayout) mRoot.findViewById(R.id.date_n_time_bottom_container);
		setFont();
		registerEvent();
		TCTimeUtil.getInstance().addUpdateStatusListener(updateNightModeTimeListener);
		getData();
		setVisibleWeatherLogo(false);
		EnterNightMode(); 
	}

	/**
	 * Sizes come from string resources parsed with Float.valueOf and then scaled; a string that is
	 * not a number throws NumberFormatException. The temperature reuses the time size and its unit
	 * mark reuses the AM/PM size.
	 */
	private void setFont() {

		TextView tv_time = (TextView) mRoot.findViewById(R.id.tv_time);
		TextView tv_date = (TextView) mRoot.findViewById(R.id.tv_date);
		TextView tv_alarm = (TextView) mRoot.findViewById(R.id.tv_alarm);
		TextView tv_am_pm = (TextView) mRoot.findViewById(R.id.tv_am_pm);

		TextView tv_current_title = (TextView) mRoot.findViewById(R.id.tv_current_title);
		TextView tv_location_name = (TextView) mRoot.findViewById(R.id.tv_location_name);
		TextView tv_temp = (TextView) mRoot.findViewById(R.id.tv_temp);
		TextView tv_temp_mark1 = (TextView) mRoot.findViewById(R.id.tv_temp_mark1);
		TextView tv_temp_mark2 = (TextView) mRoot.findViewById(R.id.tv_temp_mark2);
		TextView tv_weather = (TextView) mRoot.findViewById(R.id.tv_weather);

		tv_time.setTypeface(mFontNormal);
		tv_time.setTextColor(getResources().getColor(R.color.white));
		tv_time.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_time))));

		tv_date.setTypeface(mFontNormal);
		tv_date.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_date.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_date))));

		tv_alarm.setTypeface(mFontNormal);
		tv_alarm.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_alarm.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_small))));

		tv_am_pm.setTypeface(mFontNormal);
		tv_am_pm.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_am_pm.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_am_pm))));

		tv_temp.setTypeface(mFontNormal);
		tv_temp.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_temp.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_time))));

		tv_temp_mark1.setTypeface(mFontNormal);
		tv_temp_mark1.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_temp_mark1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_temperature))));

		tv_temp_mark2.setTypeface(mFontNormal);
		tv_temp_mark2.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_temp_mark2.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_am_pm))));

		tv_weather.setTypeface(mFontNormal);
		tv_weather.setTextColor(getResources().getColor(R.color.date_n_time_gray));
		tv_weather.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.dnt_date))));
	}

	/**
	 * Returns mCore's shared info object, not a copy, so getData and TCTimeUtil both work on the
	 * instance held by mCore.
	 */
	public Object setData() {
		return mCore.mDateNTimeNWeatherInfo;
	}

	public void playBeep() {
		mCore.PlayHapticBeep();
	}

	/**
	 * Returns early if mCore or its settings are missing. Otherwise it clears the flag and
	 * releases the lock whether or not setScreenTimeoutOff requested it.
	 */
	public void restoreScreenTimeout() {
		log.print("[K01-date-] restoreScreenTimeout ");
		if (mCore == null || (mCore != null && mCore.mSystemSettings == null)) {
			return;
		}
		mCore.mSystemSettings.m_bNightMode = false;
		mCore.mSystemSettings.sendToReleaseWakeLock(ModuleNum.WAKELOCK_SETTING_NIGHT_MODE);
	}

	/**
	 * Run through setThreadRunnable from EnterNightMode rather than inline in init.
	 */
	private void setScreenTimeoutOff() {
		if(!isSleepNightMode)
			mCore.mSystemSettings.sendToWakeLock(ModuleNum.WAKELOCK_SETTING_NIGHT_MODE);
	    mCore.mSystemSettings.m_bNightMode = true;
	}

	private void EnterNightMode() {
		setNightMode();
		log.print("[K01-date-]=================================");
		log.print("[K01-date-] Normal Mode -->  NightMode");
		log.print("[K01-date-]=================================");
		setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				setScreenTimeoutOff();
			}
		});
	}

	/**
	 * Hides the night-mode and exit buttons, the forecast strip, the logo and the second
	 * separator, and makes the main texts white. Buttons are also disabled so the invisible
	 * controls cannot take clicks.
	 */
	public void setNightMode() {
		ImageButton btnNightMode = (ImageButton) mRoot.findViewById(R.id.ibtn_night_mode);
		ImageButton btnEsc = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
		View date_n_time_sperator2 = mRoot.findViewById(R.id.date_n_time_sperator2);
		btnNightMode.setVisibility(View.INVISIBLE);
		btnNightMode.setEnabled(false);
		btnEsc.setVisibility(View.INVISIBLE);
		btnEsc.setEnabled(false);
		weather3DaysContainer.setVisibility(View.INVISIBLE);
		mRoot.findViewById(R.id.date_n_time_logo).setVisibility(View.INVISIBLE);
		date_n_time_sperator2.setVisibility(View.INVISIBLE);
		setNightModeTextColor(R.id.tv_time, R.id.tv_alarm, R.id.tv_am_pm, R.id.tv_date);
	}

	/**
	 * An id that is not found (null) or is not a TextView fails the instanceof test and is
	 * skipped.
	 */
	public void setNightModeTextColor(int... ids) {
		int color = getResources().getColor(R.color.white);
		for (int i = 0; i < ids.length; i++) {
			View v = mRoot.findViewById(ids[i]);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		}
	}

	public void setAlarm(boolean isSet) {
		TextView tv = (TextView) mRoot.findViewById(R.id.tv_alarm);
		if (isSet) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	public void showData() {
		updateDate(info);
		updateWeather(info);
		updateForacst(info);
	}

	public void updateDate(DateNTimeNWeatherInfo info) {
		TextView tv_time = (TextView) mRoot.findViewById(R.id.tv_time);
		TextView tv_date = (TextView) mRoot.findViewById(R.id.tv_date);
		TextView tv_am_pm = (TextView) mRoot.findViewById(R.id.tv_am_pm);

		// In 12-hour mode, PM hours above 12 drop by 12: 15:05 shows "3:05". Hour 0 shows "12:05",
		// and hour 12 shows "12:05" because it is not above 12. In 24-hour mode 9:05 stays "9:05"
		// because the hour is not padded; only minutes get two digits.
		tv_time.setText(info.get12hrs() ? // 12Hrs == true
				(!info.isAm() && info.getHour() > 12 ? // PM
						(info.getHour() - 12) + ":" + String.format("%02d", info.getMin())
						: (info.getHour() == 0 ? // 12:xx
								"12:" + String.format("%02d", info.getMin()) : info.getHour() + ":"
								+ String.format("%02d", info.getMin()))) :

				info.getHour() + ":" + String.format("%02d", info.getMin()));

		tv_date.setText(info.getDayOfWeek() + ", " + info.getMonth() + " " + ClassCommon.getDay(info.getDay()));

		if (info.get12hrs()) {
			// The AM/PM label is cleared in 24-hour mode so a value from 12-hour mode does not
			// stay on screen.
			tv_am_pm.setText(info.isAm() ? "AM" : "PM");
		} else {
			tv_am_pm.setText("");
		}

	}

	public void updateWeather(DateNTimeNWeatherInfo info) {
		TextView tv_location_name = (TextView) mRoot.findViewById(R.id.tv_location_name);
		TextView tv_temp = (TextView) mRoot.findViewById(R.id.tv_temp);
		TextView tv_temp_mark2 = (TextView) mRoot.findViewById(R.id.tv_temp_mark2);
		TextView tv_weather = (TextView) mRoot.findViewById(R.id.tv_weather);
		ImageView img_weather = (ImageView) mRoot.findViewById(R.id.img_weather);
		View rl_weather_bg = mRoot.findViewById(R.id.rl_weather_bg);
		LinearLayout rl_weather_container = (LinearLayout) mRoot.findViewById(R.id.rl_weather_container);
		View date_n_time_sperator2 = mRoot.findViewById(R.id.date_n_time_sperator2);
		View date_n_time_bottom_top_container = mRoot.findViewById(R.id.date_n_time_bottom_top_container);
		ImageView date_n_time_logo = (ImageView) mRoot.findViewById(R.id.date_n_time_logo);

		View mTv_date_right_container = mRoot.findViewById(R.id.tv_date_right_container);

		// Several views are set twice in this branch, and the later call wins. The net result is
		// that the weather container and background are shown, the second separator is invisible,
		// and the first separator, the bottom top container, the logo and the right date container
		// are gone.
		if (info.getCurrentConditions() != null && info.getCurrentConditions().trim().length() > 0) {
			rl_weather_container.setVisibility(View.VISIBLE);
			rl_weather_bg.setVisibility(View.VISIBLE);
			date_n_time_sperator2.setVisibility(View.GONE);
			date_n_time_bottom_top_container.setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.date_n_time_sperator).setVisibility(View.VISIBLE);
			if (mTv_date_right_container != null) {
				mTv_date_right_container.setVisibility(View.GONE);
			}
			mRoot.findViewById(R.id.date_n_time_sperator2).setVisibility(View.INVISIBLE);
			mRoot.findViewById(R.id.date_n_time_sperator).setVisibility(View.GONE);
			date_n_time_bottom_top_container.setVisibility(View.GONE);			
			date_n_time_logo.setVisibility(View.GONE);
		} else {
			// Without a non-blank condition string, weather is hidden, the location field gets the
			// placeholder text, and the method returns before temperature, text and icon are
			// touched.
			rl_weather_bg.setVisibility(View.GONE);
			rl_weather_container.setVisibility(View.GONE);

			tv_location_name.setText("Weather Conditions Not Available");

			date_n_time_sperator2.setVisibility(View.GONE);

			date_n_time_bottom_top_container.setVisibility(View.GONE);

			date_n_time_logo.setVisibility(View.GONE);
			mRoot.findViewById(R.id.date_n_time_sperator).setVisibility(View.GONE);
			if (mTv_date_right_container != null) {
				mTv_date_right_container.setVisibility(View.GONE);
			}

			return;
		}

		// "City, Country" when both are present, "City, " with a trailing separator when only the
		// city is, and "Country" alone otherwise.
		String str_cityname = "";
		if (info.getCityName() != null && info.getCityName().length() > 0) {
			str_cityname = info.getCityName() + ", ";
		}

		String str_countryName = "";
		if (info.getCountryName() != null && info.getCountryName().length() > 0) {
			str_countryName = info.getCountryName();
		}

		tv_location_name.setText(str_cityname + str_countryName);

		// The displayed unit follows the system setting, and CalcTemp is called only when the
		// data's unit differs: mode 0 when showing Fahrenheit from non-Fahrenheit data, mode 1 for
		// the reverse.
		if (mCore.mSystemSettings.IsFahrenheit()) {
			if (info.isFahrenheit()) {
				tv_temp.setText(String.valueOf(info.getTemperature()) + "\u00B0");
			} else {
				tv_temp.setText(String.valueOf(mCore.mSystemSettings.CalcTemp(info.getTemperature(), 0)) + "\u00B0");
			}
			tv_temp_mark2.setText("F");
		} else {
			if (info.isFahrenheit()) {
				tv_temp.setText(String.valueOf(mCore.mSystemSettings.CalcTemp(info.getTemperature(), 1)) + "\u00B0");
			} else {
				tv_temp.setText(String.valueOf(info.getTemperature()) + "\u00B0");
			}
			tv_temp_mark2.setText("C");
		}

		tv_weather.setText(info.getCurrentConditions());

		// Portrait only: a condition longer than 10 characters, such as "Partly Cloudy" (13),
		// removes the spacer and left-aligns the text. A shorter one, such as "Sunny", keeps the
		// spacer's space as INVISIBLE and centers the text.
		if (TCApp.isOrientationLandscape() == false) {
			View v = mRoot.findViewById(R.id.tv_weather_empty_view);
			String str = tv_weather.getText().toString();
			if (str.length() > 10) {
				v.setVisibility(View.GONE);
				tv_weather.setGravity(Gravity.LEFT);
			} else {
				v.setVisibility(View.INVISIBLE);
				tv_weather.setGravity(Gravity.CENTER);
			}
		}

		// The icon is resolved by its file name among this app's drawable resources at run time.
		img_weather
				.setImageResource(getResources().getIdentifier(info.getIconFileName(), "drawable", mApp.getPackageName()));

		return;
	}

	/**
	 * Rebuilds the strip from scratch on every refresh, adding one view per day3 entry with weight
	 * 1 so the entries share the width equally. Temperatures use the unit currently chosen in
	 * settings. In night mode the strip stays INVISIBLE, so the views are built but not shown.
	 */
	private void updateForacst(DateNTimeNWeatherInfo info) {
		if (weather3DaysContainer == null) {
			weather3DaysContainer = (LinearLayout) mRoot.findViewById(R.id.date_n_time_bottom_container);
		}
		weather3DaysContainer.removeAllViews();
		boolean bFahrenheit = mCore.mSystemSettings.IsFahrenheit();

		for (int i = 0; i < info.day3.size(); i++) {

			ForcastInfo forecastInfo = info.day3.get(i);
			DateNTimeWeatherView view = new DateNTimeWeatherView(getActivity());
			view.setWeekDay(forecastInfo.strWeekDay);
			view.setTemp(forecastInfo.getTempL(bFahrenheit), forecastInfo.getTempH(bFahrenheit));
			view.setWeatherIcon(forecastInfo.strIconFileName);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			weather3DaysContainer.addView(view, params);

		}

	}

	private void TestupdateForacst() {
		if (weather3DaysContainer == null) {
			weather3DaysContainer = (LinearLayout) mRoot.findViewById(R.id.date_n_time_bottom_container);
		}
		weather3DaysContainer.removeAllViews();
		mCore.mSystemSettings.IsFahrenheit();

		for (int i = 0; i < 3; i++) {

			DateNTimeWeatherView view = new DateNTimeWeatherView(mApp);
			view.setWeekDay("Monday");
			view.setTemp("30", "45");
			view.setWeatherIcon("con_clear");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			weather3DaysContainer.addView(view, params);

		}

	}

	/**
	 * Registered in init and removed in onDestroyView. The refresh goes through SetUiRunnable
	 * because getData changes views.
	 */
	private IUpdateTimeListener updateNightModeTimeListener = new IUpdateTimeListener() {
		@Override
		public void onUpdateStatus() {
			SetUiRunnable(new Runnable() {

				@Override
				public void run() {
					getData();
				}
			});
		}
	}; 

	/**
	 * Any exception during the refresh, such as a null info, is printed and swallowed, so a failed
	 * update leaves the previous values on screen.
	 */
	public void getData() {
		try {
			info = (DateNTimeNWeatherInfo) setData();

			TCTimeUtil.getInstance().setTime4weatherModule(info);

			showData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
