/*
 * Shows current weather for the user's saved cities, one page per city, in a flipper whose adapter
 * reads the shared list m_arr. init counts the cities and calls RefreshPage(true), which queries
 * weather for the current page index, rebuilds m_arr with only index 0 filled from that result,
 * and hands the list to the adapter. When the shown page changes, updateData(int) starts an
 * UpdateViewTask, which fetches and builds that page off the UI thread and then writes it into the
 * adapter. A one-second timer marks every cached page stale once a minute, so the next visit to a
 * page fetches it again. Exit, settings, multi-day and alert controls are handled through the
 * touch and click callbacks.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomPageIndicator;
import com.bratevo.tcandroid.custom.CustomViewFlipper;
import com.bratevo.tcandroid.module.rss.adapter.AdapterWeatherDefault;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherDefaultInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.module.rss.weather.CQueryWeatherData;
import com.bratevo.tcandroid.module.rss.weather.CUserCityInfo;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is registered as a touch listener on the control-bar buttons and passed to the
 * adapter, so touches and clicks from those views come back to onTouch and onClick.
 */
public class WeatherDefault extends DefaultFragment implements View.OnTouchListener, View.OnClickListener {
    public FrameLayout mMainView;
    public View mRoot;

    private Typeface face = null;
    /**
     * totalPage and currentIndex are copied from m_nTotalPage and m_nCurPageIndex by setPage, and
     * only showData reads them.
     */
    private int totalPage = 0;
    private int currentIndex = 0;
    private ArrayList<ClassWeatherDefaultInfo> arr = null;
    private AdapterWeatherDefault adapter = null;
    private CustomViewFlipper mViewFlipper = null;
    private CustomPageIndicator pageIndicator = null;
    public ProgressBar progressbar = null;

    /**
     * Page count, taken from the size of the user's city list in init; getInitWeatherInfo sizes
     * m_arr to this value.
     */
    int m_nTotalPage = 0;
    /**
     * Index of the page being shown; updateData(int) sets it, and RefreshPage, getCacheWeatherInfo
     * and osClick all read it.
     */
    int m_nCurPageIndex = 0;
    CQueryWeatherData query = null;
    /**
     * Result of the latest query. getCacheWeatherInfo and getInitWeatherInfo build a page from it,
     * so it must be fetched before getData runs.
     */
    IRSSData.CRSSCurrentWeather weather = null;
    /**
     * Entry being built by the builders and the conversion methods; onPostExecute passes it to the
     * adapter.
     */
    ClassWeatherDefaultInfo m_cur_info = null;
    String m_strCityName = "";
    int m_nGlobalUnitType = 0;
    /**
     * Set by IsAlertExist to the matching position in the launcher's alert city list.
     */
    int m_nAlertIndex = -1;
    /**
     * Maps a page index to its alert index. It is written from the AsyncTask's background thread
     * and read in osClick on the UI thread.
     */
    private ConcurrentHashMap<Integer, Integer> m_alertIndexByPage = new ConcurrentHashMap<>();
    final int MAX_DIPLAY_CITY_COUNT = 16;
    ScheduledExecutorService m_timer = null;
    /**
     * Counts timer ticks. It is not reset in onPause, so a partly counted minute carries over to
     * the next resume.
     */
    int m_nPastSec = 0;

    /**
     * One entry per page. A null entry means the page has never been loaded; a flagged entry means
     * its data is stale and must be refetched.
     */
    ArrayList<ClassWeatherDefaultInfo> m_arr = new ArrayList<>();
    TimerTask m_task;
    boolean bIsUpdate = true;
    private RssMainModule pMain;

    public WeatherDefault(RssMainModule _pMain) {
        super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
        pMain = _pMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Wrapping the layout in a FrameLayout that returns true from onTouch means touches the
        // inner views leave unhandled stop here instead of passing to views underneath.
        mMainView = new FrameLayout(getActivity());
        mMainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mRoot = inflater.inflate(R.layout.rss_module_weather_default, null);
        mMainView.addView(mRoot);
        init();
        return mMainView;
    }

    /**
     * The inflated views are thrown away and rebuilt for the new configuration. init also runs
     * RefreshPage(true), which clears m_arr and queries again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mMainView.removeAllViews();

        // The rebuild is handed to pMain as a Runnable rather than run inline, so it happens
        // later.
        pMain.SetUiRunnable(new Runnable() {

            @Override
            public void run() {
                // The view may be destroyed before the runnable runs; onDestroyView sets mMainView
                // to null, and this check stops the rebuild then.
                if( mMainView == null ) return;
                mRoot = View.inflate(getActivity(), R.layout.rss_module_weather_default, null);
                mMainView.addView(mRoot);
                init();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check keeps a second executor from being created. onPause nulls the field after
        // shutdown, so the next resume creates a fresh one.
        if (m_timer == null) {
            m_timer = Executors.newScheduledThreadPool(1);

            // Every 60 seconds mark all cached pages as stale
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    m_nPastSec++;

                    // Because the first run has no delay, the 60th tick and the first stale
                    // marking come about 59 seconds after the timer starts. The loop runs on the
                    // executor's thread, not the UI thread.
                    if (m_nPastSec == 60) {
                        try {
                            int nSize = m_arr.size();
                            for (int i = 0; i < nSize; i++) {
                                ClassWeatherDefaultInfo info = m_arr.get(i);
                                if (info != null)
                                    info.m_bNeedUpdateData = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        m_nPastSec = 0;
                    }
                }
            };
            // Runs the task at once and then every 1000 ms on a single pool thread.
            m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Shutdown stops further ticks. Nulling the field lets onResume start a new timer.
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing and nulling the container also makes any pending configuration rebuild return
        // early.
        if (mMainView != null)
            mMainView.removeAllViews();
        mMainView = null;
    }

    /**
     * Must run after mRoot is inflated, because every lookup here and in RefreshPage reads views
     * from mRoot.
     */
    public void init() {
        mViewFlipper = (CustomViewFlipper) mRoot.findViewById(R.id.vf_weather_default);
        pageIndicator = (CustomPageIndicator) mRoot.findViewById(R.id.ll_page_indicator);
        progressbar = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
        face = ClassCommon.getFont(mApp);
        registerEvent();

        // A fresh query object is made on every init, including after a configuration change.
        query = new CQueryWeatherData();

        setPageTitle("Weather");

        // One page a kept city; the first is loaded now, the others when shown (as the alert pages do)
        m_nTotalPage = pMain.m_pRssLauncher.m_userWeatherManager.m_userCityList.size();
        RefreshPage(true);
    }

    /**
     * Shows the "current" button as selected and the other two as normal.
     */
    public void initBtn() {
        ImageButton m_btn_multiday, m_btn_setting, m_btn_current;
        m_btn_multiday = (ImageButton) mRoot.findViewById(R.id.ibtn_multi_day);
        m_btn_setting = (ImageButton) mRoot.findViewById(R.id.ibtn_setting);
        m_btn_current = (ImageButton) mRoot.findViewById(R.id.ibtn_current);

        m_btn_setting.setBackgroundResource(R.drawable.controlbar_settings_normal);
        m_btn_current.setBackgroundResource(R.drawable.controlbar_current_press);
        m_btn_multiday.setBackgroundResource(R.drawable.controlbar_multiday_normal);
    }

    /**
     * Only touch listeners are set here; the pressed looks and actions for these buttons all come
     * from onTouch.
     */
    public void registerEvent() {
        ImageButton m_btn_exit, m_btn_multiday, m_btn_setting;
        m_btn_exit = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
        m_btn_setting = (ImageButton) mRoot.findViewById(R.id.ibtn_setting);
        m_btn_multiday = (ImageButton) mRoot.findViewById(R.id.ibtn_multi_day);

        m_btn_exit.setOnTouchListener(this);
        m_btn_setting.setOnTouchListener(this);
        m_btn_multiday.setOnTouchListener(this);
    }

    /**
     * The cast holds because both builders behind setArrayData return m_arr, an ArrayList of
     * ClassWeatherDefaultInfo.
     */
    public void getData() {
        log.print("218 [getData]");

        arr = (ArrayList<ClassWeatherDefaultInfo>) setArrayData();
    }

    /**
     * A new adapter is created over arr, and the flipper is given the page count and start index
     * that setPage stored.
     */
    public void showData() {
        log.print("231 [showData] Start");

        adapter = new AdapterWeatherDefault(mApp, R.layout.rss_module_weather_default_item, arr, this);
        mViewFlipper.setActivity(this, 0);
        mViewFlipper.setAdapter(adapter, pageIndicator, currentIndex, totalPage);
    }

    public Object setData() {
        return null;
    }

    public void setPageTitle(String PageTitle) {
        TextView m_tv_page_title = (TextView) mRoot.findViewById(R.id.tv_page_title);
        m_tv_page_title.setText(PageTitle);
        m_tv_page_title.setTypeface(face);
        m_tv_page_title.setTextColor(getResources().getColor(R.color.light_gray));
        m_tv_page_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
    }

    /**
     * Copies the counters into the fields that showData passes to the flipper.
     */
    public void setPage(int nTotalPage, int nCurPage) {
        log.print("267 [setPage] totalPage:" + nTotalPage + " currentIndex:" + nCurPage);

        this.totalPage = nTotalPage;
        this.currentIndex = nCurPage;
    }

    @Override
    public void updateView() {
    }

    /**
     * Swaps each button's drawable by touch phase, then passes every event to osTouch. Returning
     * true consumes the event, so these buttons never receive click events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ibtn_exit:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_control_exit_press);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.sysui_control_exit_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_control_exit_normal);
                }
                break;

            // For multi-day and settings, the pressed drawable is applied on release and left in
            // place, so it marks the chosen button rather than the finger-down state.
            case R.id.ibtn_multi_day:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.controlbar_multiday_normal);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.controlbar_multiday_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.controlbar_multiday_press);
                }

                break;
            case R.id.ibtn_setting:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.controlbar_settings_normal);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.controlbar_settings_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.controlbar_settings_press);
                    // Picking settings also puts the "current" button back to its normal look.
                    ImageButton m_btn_current = (ImageButton) mRoot.findViewById(R.id.ibtn_current);
                    m_btn_current.setBackgroundResource(R.drawable.control_bar_current_normal);
                }
                break;
        }
        osTouch(v, event);
        return true;
    }

    /**
     * Clicks from views that use this fragment as a click listener are routed to osClick.
     */
    @Override
    public void onClick(View v) {
        osClick(v);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    /**
     * Loads a single page. The fetch and build run off the UI thread, while the progress bar and
     * adapter are changed only in the UI-thread callbacks.
     */
    private class UpdateViewTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... nIndex) {
            int index = nIndex[0];

            // RefreshPage(false) fetches the page stored in m_nCurPageIndex, which updateData(int)
            // set before starting the task. The index argument is only handed back to
            // onPostExecute.
            RefreshPage(false);

            return index;
        }

        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer index) {
            // Reads m_cur_info, which getCacheWeatherInfo left pointing at the entry it built for
            // this page.
            updateData(index.intValue(), m_cur_info);

            super.onPostExecute(index);
        }
    }

    /**
     * Puts the built entry into the adapter at index, redraws, hides the progress bar and allows
     * the flipper to scroll again.
     */
    public void updateData(int index, ClassWeatherDefaultInfo info) {
        adapter.setItems(index, info);
        adapter.notifyDataSetChanged();
        progressbar.setVisibility(View.GONE);
        mViewFlipper.bAbleScroll = true;
    }

    /**
     * With bAllUpdate true, the cache is cleared and the adapter is rebuilt from scratch. With
     * false, only the current page is refreshed and the adapter is left alone.
     */
    private void RefreshPage(boolean bAllUpdate) {
        if (bAllUpdate) {
            m_arr.clear();
        }

        final int nListSize = pMain.m_pRssLauncher.m_userWeatherManager.m_userCityList.size();
        log.print("[K20]");
        log.print("172 [RefreshPage][K20] OWeatherDefaultActivity::RefreshPage m_nCurPageIndex:" + m_nCurPageIndex + " listSize:" + nListSize);
        // With no cities, or a page index past the end of the list, it returns before m_arr is
        // built or showData runs.
        if (nListSize == 0)
            return;

        if (m_nCurPageIndex >= pMain.m_pRssLauncher.m_userWeatherManager.m_userCityList.size())
            return;

        setPage(m_nTotalPage, m_nCurPageIndex);


        // The query runs only when the list is empty or the current entry is missing or stale. For
        // a fresh entry, weather keeps the previous result and the builder below leaves the entry
        // unchanged.
        if (m_arr.size() == 0 ||
                m_arr.get(m_nCurPageIndex) == null ||
                m_arr.get(m_nCurPageIndex).m_bNeedUpdateData) {
            CUserCityInfo info = pMain.m_pRssLauncher.m_userWeatherManager.m_userCityList.get(m_nCurPageIndex);
            m_nGlobalUnitType = pMain.m_pRssLauncher.m_userWeatherManager.m_nUnit;

            // For unit type 0 the name is cut at the last comma, so "Springfield, IL" becomes
            // "Springfield". Other types keep the full text.
            if (info.nUnitType == 0) {
                int nCommaIndex = info.strCity.lastIndexOf(',');
                m_strCityName = info.strCity.substring(0, nCommaIndex);
            } else {
                m_strCityName = info.strCity;
            }

            log.print("196 [RefreshPage][K20] OWeatherDefaultActivity::RefreshPage Query:" + m_strCityName + " .................");
            // When the city has no station ID (an empty string), the query uses the city code
            // alone. Otherwise it also passes the station ID.
            if (info.strStationID.equals("")) {
                weather = query.GetCurrentWeatherData(info.nUnitType, info.strCode);
            } else {
                weather = query.GetCurrentWeatherDataByStationID(info.nUnitType, info.strCode, info.strStationID);
            }
        }

        getData();

        // Only a full refresh creates the adapter; single-page updates go through updateData(int,
        // info).
        if (bAllUpdate) {
            showData();
        }
    }

    /**
     * An empty m_arr means nothing has been built since the last clear, so the whole list is
     * created. Otherwise only the current slot is filled in.
     */
    public ArrayList<?> setArrayData() {
        log.print("[K20] OWeatherDefaultActivity::setArrayData  arr size:" + m_arr.size());

        if (m_arr.size() == 0) {
            return getInitWeatherInfo();
        } else {
            return getCacheWeatherInfo();
        }
    }

    /**
     * Precondition: m_arr already holds m_nTotalPage slots, so get(m_nCurPageIndex) is in range
     * once RefreshPage's bounds check has passed.
     */
    public ArrayList<ClassWeatherDefaultInfo> getCacheWeatherInfo() {
        log.print("[K20] OWeatherDefaultActivity::getCacheWeatherInfo m_nCurPageIndex:" + m_nCurPageIndex + " m_nTotalPage:" + m_nTotalPage);

        m_cur_info = m_arr.get(m_nCurPageIndex);

        if (m_cur_info == null || m_cur_info.m_bNeedUpdateData) {
            try {
                log.print("[K20] -------------> UPDATE m_nCurPageIndex:" + m_nCurPageIndex);
                m_cur_info = new ClassWeatherDefaultInfo();
                m_cur_info.setId(m_nCurPageIndex);

                // Alerts are looked up only for city type 0; a match also records this page's
                // alert index for osClick.
                if (weather.nCityType == 0) {
                    if (IsAlertExist(weather.strCode)) {
                        m_cur_info.setShowAlert(true);
                        m_alertIndexByPage.put(m_nCurPageIndex, m_nAlertIndex);
                    } else {
                        m_cur_info.setShowAlert(false);
                    }
                } else {
                    m_cur_info.setShowAlert(false);
                }

                m_cur_info.setWeatherImgName(weather.strIcon);
                m_cur_info.setStrWeatherState(weather.strCondition);

                m_cur_info.setNameOfCity(m_strCityName);
                // Humidity and dew point must be whole-number strings. A parse failure throws, and
                // the catch below then leaves the old slot in m_arr while m_cur_info still points
                // at the partly filled object.
                m_cur_info.setHumidity(Integer.parseInt(weather.strHumidity));
                m_cur_info.setDewPoint(Integer.parseInt(weather.strDewPoint));
                m_cur_info.setMonitoringStation(weather.strStation);

                // Minutes are zero-padded, so hour 9 and minute 7 print as "9:07". The am or pm
                // suffix comes from bAM, not from the hour.
                String strDate = "Last update: " + String.format("%s %d, %d %d:%02d", ClassCommon.getMonthName(weather.date.nMonth), weather.date.nDay, weather.date.nYear, weather.date.nHour, weather.date.nMin);
                if (weather.date.bAM)
                    strDate += " am";
                else
                    strDate += " pm";

                m_cur_info.setUpdateDate(strDate);

                // The global unit setting picks the target units, and the conversion methods
                // compare it with the unit type of the weather data.
                if (m_nGlobalUnitType == 0) { // english
                    m_cur_info.setEnglish(true);
                    DisplayCurWeatherByEnglish();
                } else {
                    m_cur_info.setEnglish(false);
                    DisplayCurWeatherByMetric();
                }

                // The entry is marked fresh and stored only after every field has been set, so
                // updateData(int) can skip it until the timer flags it again.
                m_cur_info.m_bNeedUpdateData = false;
                m_arr.set(m_nCurPageIndex, m_cur_info);
            } catch (Exception e) {
                log.print("[K20] 198 getCacheWeatherInfo Exception");
                e.printStackTrace();
            }
        }

        return m_arr;
    }

    /**
     * Builds m_arr with exactly m_nTotalPage slots: slot 0 is built from the weather just fetched,
     * and every other slot is null until that page is shown.
     */
    public ArrayList<ClassWeatherDefaultInfo> getInitWeatherInfo() {
        log.print("[K20] OWeatherDefaultActivity::getInitWeatherInfo m_nTotalPage:" + m_nTotalPage + " m_strCityName:" + m_strCityName);
        try {
            m_arr.clear();
            for (int i = 0; i < m_nTotalPage; i += 1) {
                if (i == 0) {// weather info
                    m_cur_info = new ClassWeatherDefaultInfo();
                    m_cur_info.setId(0);

                    if (weather.nCityType == 0) {
                        if (IsAlertExist(weather.strCode)) {
                            m_cur_info.setShowAlert(true);
                            m_alertIndexByPage.put(0, m_nAlertIndex);
                        } else {
                            m_cur_info.setShowAlert(false);
                        }
                    } else {
                        m_cur_info.setShowAlert(false);
                    }

                    m_cur_info.setWeatherImgName(weather.strIcon);
                    m_cur_info.setStrWeatherState(weather.strCondition);

                    m_cur_info.setNameOfCity(m_strCityName);
                    m_cur_info.setHumidity(Integer.parseInt(weather.strHumidity));
                    m_cur_info.setDewPoint(Integer.parseInt(weather.strDewPoint));
                    m_cur_info.setMonitoringStation(weather.strStation);

                    String strDate = "Last update: " + String.format("%s %d, %d %d:%02d", ClassCommon.getMonthName(weather.date.nMonth), weather.date.nDay, weather.date.nYear, weather.date.nHour, weather.date.nMin);
                    if (weather.date.bAM)
                        strDate += " am";
                    else
                        strDate += " pm";

                    m_cur_info.setUpdateDate(strDate);

                    if (m_nGlobalUnitType == 0) {
                        m_cur_info.setEnglish(true);
                        DisplayCurWeatherByEnglish();
                    } else {
                        m_cur_info.setEnglish(false);
                        DisplayCurWeatherByMetric();
                    }

                    m_cur_info.m_bNeedUpdateData = false;
                    m_arr.add(m_cur_info);
                    // After page 0 is stored, m_cur_info is cleared, so it no longer refers to an
                    // entry in the list.
                    m_cur_info = null;

                } else {// other pages are loaded on demand
                    m_arr.add(null);
                }
            }
        } catch (Exception e) {
            log.print("[K20] 198 getWeatherInfo Exception");
            e.printStackTrace();
            // If building page 0 throws, the list is padded with nulls. That keeps the size at
            // m_nTotalPage, so later get(index) calls stay in range and those pages load when
            // shown.
            while (m_arr.size() < m_nTotalPage)
                m_arr.add(null);
        }

        log.print("[K20] OWeatherDefaultActivity::getInitWeatherInfo m_arr size:" + m_arr.size());
        return m_arr;
    }

    /**
     * When the data is already in English units it is copied as is, and the dew point set earlier
     * is kept. Otherwise each value is converted, then rounded by roundx, and the temperature and
     * dew point are truncated to int.
     */
    private void DisplayCurWeatherByEnglish() {
        double temp;
        if (weather.nCityType == 0) {   // english units
            m_cur_info.setTemperature((int) Double.parseDouble(weather.strTemp));
            m_cur_info.setBarometricPressure((float) Double.parseDouble(weather.strPressure));
            m_cur_info.setRain((float) Double.parseDouble(weather.strRain));
            m_cur_info.setWind(weather.strGustDirection + weather.strWindSpeed);
        } else {// metric units
            // Celsius to Fahrenheit: 21.5 gives 70.7 after rounding, and the int cast stores 70.
            temp = roundx((Double.parseDouble(weather.strTemp) * 1.8 + 32), 1);
            m_cur_info.setTemperature((int) temp);

            // Pressure is scaled by 0.02953, so 1013 gives 29.91389, rounded to 29.91. The metric
            // method uses 33.8639, which is roughly its inverse.
            temp = roundx((Double.parseDouble(weather.strPressure) * 0.02953), 2);
            m_cur_info.setBarometricPressure((float) temp);

            temp = roundx((Double.parseDouble(weather.strRain) / 25.4), 2);
            m_cur_info.setRain((float) temp);

            // Wind speed 20 times 0.6213 is 12.426, rounded to 12.43. It is appended to the gust
            // direction text, so the field reads as the direction followed by "12.43".
            temp = roundx((Double.parseDouble(weather.strWindSpeed) * 0.6213), 2);
            m_cur_info.setWind(weather.strGustDirection + temp);

            temp = roundx((Double.parseDouble(weather.strDewPoint) * 1.8 + 32), 1);
            m_cur_info.setDewPoint((int) temp);
        }
    }

    /**
     * Mirror of DisplayCurWeatherByEnglish. Type 1 data is copied, and English data is converted
     * with the inverse factors.
     */
    private void DisplayCurWeatherByMetric() {
        double temp;
        if (weather.nCityType == 1) {// metric units
            m_cur_info.setTemperature((int) Double.parseDouble(weather.strTemp));
            m_cur_info.setBarometricPressure((float) Double.parseDouble(weather.strPressure));
            m_cur_info.setRain((float) Double.parseDouble(weather.strRain));
            m_cur_info.setWind(weather.strGustDirection + weather.strWindSpeed);
        } else {// english units
            // Fahrenheit to Celsius: 70 gives 21.111, rounded to 21.1 and stored as 21.
            temp = roundx(((Double.parseDouble(weather.strTemp) - 32) / 1.8), 1);
            m_cur_info.setTemperature((int) temp);

            temp = roundx((Double.parseDouble(weather.strPressure) * 33.8639), 2);
            m_cur_info.setBarometricPressure((float) temp);

            temp = roundx((Double.parseDouble(weather.strRain) * 25.4), 2);
            m_cur_info.setRain((float) temp);

            temp = roundx((Double.parseDouble(weather.strWindSpeed) / 0.6213), 2);
            m_cur_info.setWind(weather.strGustDirection + temp);

            temp = roundx(((Double.parseDouble(weather.strDewPoint) - 32) / 1.8), 1);
            m_cur_info.setDewPoint((int) temp);
        }
    }

    /**
     * Rounds to decimalPlaces by scaling, applying Math.round, then scaling back: roundx(12.426,
     * 2) is round(1242.6) = 1243, then 1243 / 100 = 12.43. A zero input returns 0 directly.
     */
    public double roundx(double value, int decimalPlaces) {
        if (value == 0) {
            return 0;
        } else {
            return Math.round(value * Math.pow(10, (double) decimalPlaces)) / Math.pow(10, (double) decimalPlaces);
        }
    }

    /**
     * Linear search of the launcher's alert city list for an exact string match with the weather
     * code.
     */
    private boolean IsAlertExist(String strCity) {
        for (int i = 0; i < pMain.m_pRssLauncher.m_alertCityList.size(); i++) {
            String str = pMain.m_pRssLauncher.m_alertCityList.get(i);

            if (str.equals(strCity)) {
                // Only the first match is recorded. When nothing matches, m_nAlertIndex keeps its
                // earlier value, and osClick falls back to it when the shown page has no
                // recorded index.
                m_nAlertIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the button actions; onTouch has already changed the drawables. A haptic beep plays on
     * every finger-down on these buttons.
     */
    public void osTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mCore.PlayHapticBeep();
        }

        switch (v.getId()) {
            case R.id.ibtn_exit:
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Exit quits both this fragment and the main module.
                    quit();
                    pMain.quit();
                }
                break;
            case R.id.ibtn_setting:
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // With no connection, the settings screen is not opened.
                    if (!pMain.m_pRssLauncher.CheckConnection()) {
                        log.print("[K20] ibtn_setting return!!");
                        return;
                    }

                    pMain.mCore.send2UI(110, new WeatherSetting(pMain));
                    bIsUpdate = true;
                }
                break;

            case R.id.ibtn_multi_day:
                // For multi-day, the connection is checked on every touch phase, before the action
                // check. Without a connection, only the beep and drawable change take place.
                if (!pMain.m_pRssLauncher.CheckConnection()) {
                    log.print("[K20] ibtn_multi_day return!!");
                    return;
                }

                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    bIsUpdate = true;
                }
                break;

        }
    }

    /**
     * Only the alert button is handled; any other view id does nothing.
     */
    public void osClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_alert:
                Integer nPageAlertIndex = m_alertIndexByPage.get(m_nCurPageIndex);
                // Prefers the alert index recorded for the shown page and falls back to the last
                // index IsAlertExist set. The result is published on the launcher before the
                // details view is opened.
                pMain.m_pRssLauncher.m_nAlertIndex = (nPageAlertIndex != null) ? nPageAlertIndex : m_nAlertIndex;
                pMain.updateMainView(new WeatherAlertDetails(pMain));
                break;
        }
    }

    /**
     * Runs when the page index changes. It records the index here and on the launcher, then loads
     * the page only if its slot is null or stale.
     */
    public void updateData(int nIndex) {
        log.print("[K20] ----------------> updateData index:" + nIndex + " m_nCurPageIndex:" + m_nCurPageIndex + " m_arr size:" + m_arr.size());
        progressbar.setVisibility(View.GONE);
        m_nCurPageIndex = nIndex;
        pMain.m_pRssLauncher.m_nCurPageIndex = m_nCurPageIndex;

        final int nListSize = m_arr.size();
        // A fresh cached slot needs no query, because the adapter already holds it.
        if (nListSize > 0) {
            ClassWeatherDefaultInfo cur_info = m_arr.get(nIndex);

            if (cur_info != null && !cur_info.m_bNeedUpdateData) {
                return;
            }
        }

        // Without a connection, a missing or stale page stays as it is and no task starts.
        if (!pMain.m_pRssLauncher.CheckConnection())
            return;

        // A new task is needed for each load, since an AsyncTask instance can run only once.
        new UpdateViewTask().execute(nIndex);
    }

    /**
     * Any message sent to this handler quits the fragment; the message contents are ignored.
     */
    Handler m_hExit = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            log.print("589 [OWeatherDefaultActivity:m_hExit] exit()");
            quit();
        }
    };

}
