/*
 * A page fragment that shows the time, date, an alarm label, current weather and a forecast row,
 * all read from the shared info object that setData takes from mCore. onCreateView wraps an
 * inflated layout in a FrameLayout, and populateViewForOrientation inflates the layout again on
 * every configuration change; each inflate calls init, which styles the text, wires the two
 * buttons and registers a time listener with TCTimeUtil. onResume, onConfigurationChanged and that
 * listener all refresh through getData, which hands the info to TCTimeUtil and then calls showData
 * to fill the date, weather and forecast areas. Touches on the exit and night-mode buttons change
 * the button images in onTouch, and osTouch then acts through pMain.
 */
package com.bratevo.tcandroid.module.datentime;

import android.content.res.Configuration;
import android.os.Bundle;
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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ForcastInfo;
import com.bratevo.tcandroid.module.datentime.views.DateNTimeWeatherView;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

/**
 * Acts as its own touch listener for the exit and night-mode buttons; registerEvent attaches it to
 * both.
 */
public class NormalModeDateNTime extends DefaultFragment implements View.OnTouchListener {

    /**
     * Layout inflated by populateViewForOrientation; every findViewById here goes through it, so
     * it must be replaced each time the layout is inflated again.
     */
    private View mRoot;

    /**
     * Parent of the forecast views; updateForacst looks it up again if init has not set it.
     */
    private LinearLayout weather3DaysContainer;
    /**
     * Info last read by getData and used by showData; null until getData has run once.
     */
    private DateNTimeNWeatherInfo info = null;
    /**
     * Parent module used to post UI work, quit and enter night mode; set by the one-argument
     * constructor or, failing that, in onCreateView from the parent fragment.
     */
    private DateNTimeMainModule pMain;

    /**
     * TCTimeUtil calls this on its updates; the refresh is passed to pMain.SetUiRunnable instead
     * of being run inside the callback.
     */
    private TCTimeUtil.IUpdateTimeListener updateWeatherTimeListener = new TCTimeUtil.IUpdateTimeListener() {
        @Override
        public void onUpdateStatus() {
            pMain.SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    getData();
                }
            });
        }
    };

    /**
     * The system re-creates the page through this one; onCreateView then takes pMain from the
     * parent fragment, since the time listener and the button actions call through it.
     */
    public NormalModeDateNTime() {
        super();
    }

    /**
     * Stores the parent module directly, so onCreateView skips the lookup through
     * getParentFragment.
     */
    public NormalModeDateNTime(DateNTimeMainModule main) {
        super();
        pMain = main;
    }

    /**
     * Clears the wrapper and inflates into it, so the layout variant for the current orientation
     * replaces the old views; init must follow because the styling, button listeners and view
     * references all belong to the new views.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.date_n_time_module_sub, viewGroup);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (pMain == null)
            pMain = (DateNTimeMainModule) getParentFragment();

        // The wrapper stays the fragment's view for its whole life, which lets
        // onConfigurationChanged swap only its children through getView.
        ViewGroup root = new FrameLayout(getActivity());
        // Consume all touches so they do not reach views beneath this fragment
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        populateViewForOrientation(inflater, root);
        // Hidden until data arrives; updateWeather makes the logo visible when current conditions
        // exist and removes it when they do not.
        setVisibleWeatherLogo(false);

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView returns the FrameLayout built in onCreateView, so this cast holds.
        ViewGroup viewGroup = (ViewGroup) getView();
        populateViewForOrientation(inflater, viewGroup);
        // A fresh inflate resets every view, so the alarm label and data are applied again; an
        // alarm state of 1 shows the label and any other value hides it.
        setAlarm(mCore.m_nAlarmState == 1 ? true : false);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        setAlarm(mCore.m_nAlarmState == 1 ? true : false);
        getData();
        // Passes a page indicator built by makePageIndicator to the status bar each time the page
        // resumes.
        TCApp.getStatusBar().setPageInfo(makePageIndicator(null, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops TCTimeUtil from posting getData after these views are gone.
        TCTimeUtil.getInstance().removeUpdateStatusListener(updateWeatherTimeListener);
    }

    /**
     * INVISIBLE rather than GONE keeps the logo's space in the layout while it is hidden.
     */
    private void setVisibleWeatherLogo(Boolean visible) {
        if (visible) {
            mRoot.findViewById(R.id.date_n_time_logo).setVisibility(View.VISIBLE);
        } else {
            mRoot.findViewById(R.id.date_n_time_logo).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after each inflate and adds the time listener each time; onDestroyView removes it.
     */
    public void init() {
        mCore.m_nCurrModule = 21;
        weather3DaysContainer = (LinearLayout) mRoot.findViewById(R.id.date_n_time_bottom_container);

        setFont();
        registerEvent();

        TCTimeUtil.getInstance().addUpdateStatusListener(updateWeatherTimeListener);
    }

    /**
     * Each size comes from a string resource parsed with Float.valueOf and then scaled by
     * ClassCommon.getScaleTextSize, so a value that is not a number throws NumberFormatException;
     * the temperature shares the time size and the weather line shares the date size.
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
     * Both buttons route their touches to onTouch on this fragment.
     */
    public void registerEvent() {
        ImageButton ibtn_exit = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
        ibtn_exit.setOnTouchListener(this);
        ImageButton ibtn_night_mode = (ImageButton) mRoot.findViewById(R.id.ibtn_night_mode);
        ibtn_night_mode.setOnTouchListener(this);
    }

    /**
     * Any failure is caught and logged, and the views keep their last content; a null info, for
     * example, throws at toString, so showData is skipped.
     */
    public void getData() {
        try {
            info = (DateNTimeNWeatherInfo) setData();
            TCTimeUtil.getInstance().setTime4weatherModule(info);
            log.print("NormalModeDateNTime getData " + info.toString());
            showData();
        } catch (Exception e) {
            e.printStackTrace();
            log.print(" " + e.getMessage());
        }
    }

    /**
     * Reads the info field, so getData must have stored it first.
     */
    public void showData() {
        updateDate(info);
        updateWeather(info);
        updateForacst(info);
    }

    public void updateDate(DateNTimeNWeatherInfo info) {
        TextView tv_time = (TextView) mRoot.findViewById(R.id.tv_time);
        TextView tv_date = (TextView) mRoot.findViewById(R.id.tv_date);
        TextView tv_am_pm = (TextView) mRoot.findViewById(R.id.tv_am_pm);

        // In 12-hour mode, a PM hour above 12 loses 12 (15:05 shows "3:05"), hour 0 shows "12:05",
        // and other hours show unchanged (12 PM shows "12:05"). In 24-hour mode 15:05 shows
        // "15:05"; minutes are always padded to two digits.
        String show_time = info.get12hrs() ? (!info.isAm() && info.getHour() > 12 ? info.getHour() - 12 + ":" + String.format("%02d", info.getMin()) : info.getHour() == 0 ? "12:" + String.format("%02d", info.getMin()) : info.getHour() + ":" + String.format("%02d", info.getMin()))
                : info.getHour() + ":" + String.format("%02d", info.getMin());
        tv_time.setText(show_time);

        tv_date.setText(info.getDayOfWeek() + ", " + info.getMonth() + " " + ClassCommon.getDay(info.getDay()));

        // The AM/PM label is cleared in 24-hour mode, so a value left from an earlier 12-hour
        // display does not remain.
        if (info.get12hrs()) {
            String am_pm = (info.isAm()) ? "AM" : "PM";
            tv_am_pm.setText(am_pm);
        } else {
            String am_pm = "";
            tv_am_pm.setText(am_pm);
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
        View tv_date_right_container = mRoot.findViewById(R.id.tv_date_right_container);

        // Non-blank current conditions show the weather block, the top part of the forecast area
        // and the logo; empty or null conditions remove them and put a fixed message in the
        // location line.
        if (info.getCurrentConditions() != null && info.getCurrentConditions().trim().length() > 0) {

            rl_weather_container.setVisibility(View.VISIBLE);
            rl_weather_bg.setVisibility(View.VISIBLE);

            date_n_time_sperator2.setVisibility(View.GONE);
            date_n_time_bottom_top_container.setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.date_n_time_sperator).setVisibility(View.VISIBLE);

            // The null check covers a layout variant that does not contain this container; it is
            // hidden in both branches.
            if (tv_date_right_container != null) {
                tv_date_right_container.setVisibility(View.GONE);
            }

            date_n_time_logo.setVisibility(View.VISIBLE);

            // City "Paris" and country "France" give "Paris, France"; a city alone gives "Paris, "
            // with its comma; with neither the line is empty.
            String city = (info.getCityName() != null && info.getCityName().length() > 0) ? info.getCityName() + ", " : "";
            String country = (info.getCountryName() != null && info.getCountryName().length() > 0) ? info.getCountryName() : "";

            tv_location_name.setText(city + country);

            if (mCore.mSystemSettings.IsFahrenheit() == true) {
                if (info.isFahrenheit() == true) {
                    tv_temp.setText(String.valueOf(info.getTemperature()) + "\u00B0");
                } else {
                    tv_temp.setText(String.valueOf(mCore.mSystemSettings.CalcTemp(info.getTemperature(), 0)) + "\u00B0");
                }
            } else {
                if (info.isFahrenheit() == true) {
                    tv_temp.setText(String.valueOf(mCore.mSystemSettings.CalcTemp(info.getTemperature(), 1)) + "\u00B0");
                } else {
                    tv_temp.setText(String.valueOf(info.getTemperature()) + "\u00B0");
                }
            }

            tv_weather.setText(info.getCurrentConditions());

            // Portrait only: text over 10 characters, such as "Partly Cloudy" with 13, is
            // left-aligned and its spacer removed, while shorter text such as "Sunny" stays
            // centred with the spacer invisible but still taking space.
            if (!TCApp.isOrientationLandscape()) {
                View tv_weather_empty_view = mRoot.findViewById(R.id.tv_weather_empty_view);
                if (tv_weather.getText().toString().length() > 10) {
                    tv_weather_empty_view.setVisibility(View.GONE);
                    tv_weather.setGravity(Gravity.LEFT);
                } else {
                    tv_weather_empty_view.setVisibility(View.INVISIBLE);
                    tv_weather.setGravity(Gravity.CENTER);
                }
            }

            // The icon is looked up by file name among this package's drawables; getIdentifier
            // returns 0 when no drawable matches.
            img_weather.setImageResource(this.getResources().getIdentifier(info.getIconFileName(), "drawable", mApp.getPackageName()));
        } else {
            rl_weather_bg.setVisibility(View.GONE);
            rl_weather_container.setVisibility(View.GONE);

            tv_location_name.setText("Weather Conditions Not Available");

            date_n_time_sperator2.setVisibility(View.GONE);
            date_n_time_bottom_top_container.setVisibility(View.GONE);
            date_n_time_logo.setVisibility(View.GONE);
            mRoot.findViewById(R.id.date_n_time_sperator).setVisibility(View.GONE);
            if (tv_date_right_container != null) {
                tv_date_right_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the row on every call, one view per entry in info.day3, each with weight 1 so they
     * share the width equally; an empty list leaves the row empty. Highs and lows come in the
     * user's unit through getTempL and getTempH.
     */
    private void updateForacst(DateNTimeNWeatherInfo info) {
        if (weather3DaysContainer == null) {
            weather3DaysContainer = (LinearLayout) mRoot.findViewById(R.id.date_n_time_bottom_container);
        }
        weather3DaysContainer.removeAllViews();

        boolean isUsingFahrenheit = mCore.mSystemSettings.IsFahrenheit();

        for (int i = 0; i < info.day3.size(); i++) {
            ForcastInfo forecastInfo = info.day3.get(i);
            DateNTimeWeatherView weatherView = new DateNTimeWeatherView(getActivity());
            weatherView.setWeekDay(forecastInfo.strWeekDay);
            weatherView.setTemp(forecastInfo.getTempL(isUsingFahrenheit), forecastInfo.getTempH(isUsingFahrenheit));
            weatherView.setWeatherIcon(forecastInfo.strIconFileName);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            weather3DaysContainer.addView(weatherView, params);
        }
    }

    /**
     * Fills the row with three fixed sample entries instead of reading info.day3.
     */
    private void TestupdateForacst() {
        if (weather3DaysContainer == null) {
            weather3DaysContainer = (LinearLayout) mRoot.findViewById(R.id.date_n_time_bottom_container);
        }
        weather3DaysContainer.removeAllViews();

        boolean isUsingFahrenheit = mCore.mSystemSettings.IsFahrenheit();

        for (int i = 0; i < 3; i++) {
            DateNTimeWeatherView weatherView = new DateNTimeWeatherView(mApp);
            weatherView.setWeekDay("Monday");
            weatherView.setTemp("30", "45");
            weatherView.setWeatherIcon("con_clear");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            weather3DaysContainer.addView(weatherView, params);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int id = view.getId();
        switch (id) {
            case R.id.ibtn_exit:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton) view).setImageResource(R.drawable.button_exit_press);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton) view).setImageResource(R.drawable.button_exit_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton) view).setImageResource(R.drawable.button_exit_normal);
                }
                break;
            case R.id.ibtn_night_mode:
                log.print("[onTouch] event:" + event.getAction());
                if (TCApp.isOrientationLandscape()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) view).setImageResource(R.drawable.control_night_press);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) view).setImageResource(R.drawable.control_night_normal);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) view).setImageResource(R.drawable.control_night_normal);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) view).setImageResource(R.drawable.sysui_control_night_press_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) view).setImageResource(R.drawable.sysui_control_night_normal_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) view).setImageResource(R.drawable.sysui_control_night_normal_r_p);
                    }
                }
                break;
        }

        osTouch(view, event);
        return true;
    }

    /**
     * INVISIBLE keeps the label's space, so hiding the alarm does not shift the other text.
     */
    public void setAlarm(boolean isAlarm) {
        TextView tv_alarm = (TextView) mRoot.findViewById(R.id.tv_alarm);
        if (isAlarm == true) {
            tv_alarm.setVisibility(View.VISIBLE);
        } else {
            tv_alarm.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Returns the shared object held by mCore, which getData casts to DateNTimeNWeatherInfo.
     */
    public Object setData() {
        return mCore.mDateNTimeNWeatherInfo;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void updateView() {

    }

    /**
     * Exit beeps and quits on ACTION_UP. Night mode beeps on ACTION_DOWN; on ACTION_UP it sets the
     * proximity setting to 1 and only then calls pMain.EnterNightMode. A cancelled gesture
     * triggers neither action.
     */
    public void osTouch(View view, MotionEvent event) {
        int id = view.getId();
        switch (id) {

            case R.id.ibtn_exit:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    playBeep();
                    pMain.quit();
                }
                break;
            case R.id.ibtn_night_mode:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    playBeep();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mCore.mSystemSettings.setSetupProximityEnable(1);
                    pMain.EnterNightMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Haptic feedback is delegated to mCore.PlayHapticBeep.
     */
    public void playBeep() {
        mCore.PlayHapticBeep();
    }

    /**
     * This page supplies no list data and returns null.
     */
    public ArrayList<?> setArrayData() {
        return null;
    }

}
