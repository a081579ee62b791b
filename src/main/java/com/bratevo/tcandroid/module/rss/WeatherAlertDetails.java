/*
 * Shows weather alerts for the user's alert cities as pages in a view flipper, with one page for
 * each city code in the launcher's alert city list. init wires the buttons and resets the page
 * cache m_arr, then RefreshPage resolves the current city, fills the cache through setArrayData
 * and hands it to a new adapter. Later page loads go through updateData(int), which stops early
 * for cached, unflagged pages and otherwise posts the page number to m_hUpdateHandler, which
 * rebuilds that page and pushes it into the adapter. While the fragment is resumed, a one-thread
 * timer marks every cached page stale each minute.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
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
import com.bratevo.tcandroid.module.rss.adapter.AdapterWeatherAlert;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherAlertInfo;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherAlertNotiInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.module.rss.weather.CQueryWeatherData;
import com.bratevo.tcandroid.module.rss.weather.CUserCityInfo;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeatherAlertDetails extends DefaultFragment implements View.OnTouchListener
{
	public FrameLayout mMainView = null;
	public View mRoot = null;
	private RssMainModule pMain = null;
	private Typeface boldFace = null;

	/**
	 * totalPage and currentIndex are written only by setPage and read only by showData, which
	 * passes them to the flipper.
	 */
	private int totalPage = 0;

	private int currentIndex = 0;
	/**
	 * Both loaders return m_arr, so after getData this refers to the same list object as m_arr.
	 */
	private ArrayList<ClassWeatherAlertInfo> arr = null;
	private AdapterWeatherAlert adapter = null;

	private CustomViewFlipper mViewFlipper = null;

	private CustomPageIndicator pageIndicator = null;

	public ProgressBar progressbar = null;

	/**
	 * Equals the size of the launcher's alert city list. After the first load, m_arr holds exactly
	 * this many entries, with null for pages not yet built.
	 */
	int m_nTotalPage = 0;
	/**
	 * Indexes both the alert city list and m_arr. RefreshPage and the loaders read it, so it must
	 * be set before RefreshPage is called.
	 */
	int m_nCurPageIndex = 0;
	boolean m_bDestroy = false;
	
	String m_strCurCityCode;
	String m_strCurCityName;
	TimerTask m_task;
	
	CQueryWeatherData query = null;
    /**
     * Alert lines for the page being built. After setArr that page keeps a reference to this list
     * until RefreshPage swaps in a new one.
     */
    ArrayList<ClassWeatherAlertNotiInfo> m_arr_sub = new ArrayList<ClassWeatherAlertNotiInfo>();
    /**
     * Page cache, one slot per alert city, indexed by page number.
     */
    ArrayList<ClassWeatherAlertInfo> m_arr = new ArrayList<ClassWeatherAlertInfo>();
    /**
     * The page most recently built or fetched by a loader; the handler reads it right after
     * RefreshPage.
     */
    ClassWeatherAlertInfo m_cur_info;

    ScheduledExecutorService m_timer = null;
    /**
     * Seconds counted by the timer task; it is only touched on the timer thread.
     */
    int m_nPastSec = 0;

	public WeatherAlertDetails(RssMainModule pMain)
	{
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		this.pMain = pMain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		mMainView = new FrameLayout(getActivity());

		// Returning true consumes touches on the container, so they never reach the views beneath
		// this popup.
		mMainView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				return true;
			}
		});
		mRoot = inflater.inflate(R.layout.rss_module_topic_list, null);
		mMainView.addView(mRoot);

		// Created before init because the loaders that init triggers call query.
		query = new CQueryWeatherData();
		init();
		return mMainView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The old views are dropped and the layout is inflated again through the module's UI
		// runnable. init then clears the cache, so a configuration change reloads from page 0.
		mMainView.removeAllViews();
		pMain.SetUiRunnable(new Runnable()
		{
			public void run()
			{
				mRoot = View.inflate(getActivity(), R.layout.rss_module_topic_list,
						null);
				mMainView.addView(mRoot);
				init();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The null check keeps a second timer from starting when onResume runs again without an
		// onPause in between.
		if( m_timer == null )
		{
			m_timer = Executors.newScheduledThreadPool(1);

			Runnable task = new Runnable() 
			{  
			    public void run() 
			    {  
			    	m_nPastSec++;
			    	
			    	// Ticks every 1000 ms, so this branch runs about once a minute. It flags every
			    	// cached page so the next visit reloads it. The flagging is posted to the
			    	// handler's thread, where the list is also built.
			    	if( m_nPastSec >= 60 )
			    	{
			    		m_hUpdateHandler.post(new Runnable()
			    		{
			    			public void run()
			    			{
			    				for(int nIdx=0; nIdx < m_arr.size(); nIdx++)
			    				{
			    					ClassWeatherAlertInfo info = m_arr.get(nIdx);
			    					if( info != null )
			    						info.m_bNeedUpdateData = true;
			    				}
			    			}
			    		});
			    		m_nPastSec = 0;
			    	}

			    }
			};
			// Initial delay 0, so the first tick runs at once. m_nPastSec is not reset when the
			// timer restarts, so seconds counted before a pause carry over into the next minute.
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if( m_timer != null )
		{
			// shutdownNow stops further ticks, but a flagging runnable already posted to the
			// handler still runs. Nulling the field lets onResume create a new timer.
			m_timer.shutdownNow();
			m_timer = null;
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (this.mMainView != null)
			this.mMainView.removeAllViews();
		this.mMainView = null;
	}

	public void init()
	{
		mViewFlipper = (CustomViewFlipper) mRoot.findViewById(R.id.vf_weather_default);
		pageIndicator = (CustomPageIndicator) mRoot.findViewById(R.id.ll_page_indicator);
		progressbar = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
		boldFace = ClassCommon.getBoldFont(mApp);

		initBtn();
		registerEvent();
		setPageTitle("Weather");

	    // The launcher's alert index is copied into its m_nCurPageIndex. The lines below then
	    // reset the local index to 0, so this view always starts on page 0.
	    m_nTotalPage = pMain.m_pRssLauncher.m_alertCityList.size();
		m_nCurPageIndex = pMain.m_pRssLauncher.m_nAlertIndex;
    	pMain.m_pRssLauncher.m_nCurPageIndex = m_nCurPageIndex;
		
		// An empty cache makes setArrayData take the initial-load path.
		m_arr.clear();
	    m_nTotalPage = pMain.m_pRssLauncher.m_alertCityList.size();
	    m_nCurPageIndex = 0;
		RefreshPage();
	}

	// set button image
	public void initBtn()
	{
		// The "current" button gets its pressed image, marking this view as the active tab.
		ImageButton ibtn_multi_day = (ImageButton) mRoot.findViewById(R.id.ibtn_multi_day);

		ImageButton ibtn_setting = (ImageButton) mRoot.findViewById(R.id.ibtn_setting);
		ImageButton ibtn_current = (ImageButton) mRoot.findViewById(R.id.ibtn_current);

		ibtn_setting.setBackgroundResource(R.drawable.control_bar_settings_normal);
		ibtn_current.setBackgroundResource(R.drawable.control_bar_current_press);
		ibtn_multi_day.setBackgroundResource(R.drawable.control_bar_multi_day_normal);
	}

	public void registerEvent()
	{
		ImageButton ibtn_exit = (ImageButton) this.mRoot.findViewById(R.id.ibtn_exit);
		ImageButton ibtn_setting = (ImageButton) this.mRoot.findViewById(R.id.ibtn_setting);
		ImageButton ibtn_multi_day = (ImageButton) this.mRoot.findViewById(R.id.ibtn_multi_day);
		ImageButton ibtn_current = (ImageButton) this.mRoot.findViewById(R.id.ibtn_current);

		ibtn_exit.setOnTouchListener(this);
		ibtn_setting.setOnTouchListener(this);
		ibtn_multi_day.setOnTouchListener(this);
		ibtn_current.setOnTouchListener(this);
	}

	public void getData()
	{
		/* set array data */
		arr = (ArrayList<ClassWeatherAlertInfo>) setArrayData();

		/* adapter setting */
		showData();
	}

	public void showData()
	{
		/* set adapter data */
		adapter = new AdapterWeatherAlert(mApp,
				R.layout.rss_module_weather_alert_list, arr);

		/* set activity */
		mViewFlipper.setActivity(this, 2);
		/* set view adapter */
		mViewFlipper.setAdapter(adapter, pageIndicator, currentIndex, totalPage);
	}

	public void setPageTitle(String strPageTitle)
	{
		TextView tv_page_title = (TextView) mRoot
				.findViewById(R.id.tv_page_title);
		tv_page_title.setText(strPageTitle);
		tv_page_title.setTypeface(boldFace);
		tv_page_title.setTextColor(getResources().getColor(R.color.light_gray));
		// The base size is a string resource parsed as a float, then scaled by ClassCommon.
		tv_page_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float
				.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the exit button shows its pressed image while held. The three tab buttons switch to
		// the pressed image on release and keep it as the selected state.
		switch (v.getId())
		{
		case R.id.ibtn_exit:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.control_exit_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.setBackgroundResource(R.drawable.control_exit_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.control_exit_normal);
			}
			break;
		case R.id.ibtn_multi_day:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.control_bar_multi_day_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.setBackgroundResource(R.drawable.control_bar_multi_day_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.control_bar_multi_day_press);
			}
			break;
		case R.id.ibtn_setting:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.control_bar_settings_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.setBackgroundResource(R.drawable.control_bar_settings_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.control_bar_settings_press);
				ImageButton ibtn_current = (ImageButton) mRoot
						.findViewById(R.id.ibtn_current);
				// Selecting settings clears the selected look of the "current" tab.
				ibtn_current
						.setBackgroundResource(R.drawable.control_bar_current_normal);
			}
			break;
		case R.id.ibtn_current:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				v.setBackgroundResource(R.drawable.control_bar_current_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				v.setBackgroundResource(R.drawable.control_bar_current_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				v.setBackgroundResource(R.drawable.control_bar_current_press);
			}
			break;
		}

		// onTouch returns true, so each event is consumed here and the actions live in osTouch
		// rather than in click listeners.
		osTouch(v, event);

		return true;
	}

	public void osClick(View v)
	{
	}

	public void osTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A haptic beep plays on ACTION_DOWN for any of the four buttons, before the
			// per-button switch.
			mCore.PlayHapticBeep();
		}

		switch (v.getId())
		{
		case R.id.ibtn_exit:
			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				quit();
			}
			break;

		case R.id.ibtn_multi_day:
			break;
		case R.id.ibtn_setting:
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Hands a new WeatherSetting view to the core through send2UI.
				pMain.mCore.send2UI(110, new WeatherSetting(pMain));
			}
			break;
		case R.id.ibtn_current:
			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Replaces the module's main view with WeatherDefault.
				pMain.updateMainView(new WeatherDefault(pMain));
			}
			
			break;
		}
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event)
	{
	}

	public Object setData()
	{
		return null;
	}

	public void setPage(int pTotalPage, int pCurPage)
	{
		this.totalPage = pTotalPage;
		this.currentIndex = pCurPage;
	}

	/**
	 * Replaces the item for pPage in the adapter, redraws it, and hides the progress bar that
	 * updateData(int) showed.
	 */
	public void updateData(int pPage, ClassWeatherAlertInfo pData) 
	{
		/* set adapter data */
		adapter.setItems(pPage, pData);
		adapter.notifyDataSetChanged();
		
		progressbar.setVisibility(View.GONE);
		
	}

	@Override
	public void updateView()
	{
	}

    public String GetAlertCityCode()
    {
    	log.print("[K20] OWeatherAlertDetailsActivity::GetAlertCityCode");
    	// m_nCurPageIndex must be within the alert city list, or get throws.
    	return pMain.m_pRssLauncher.m_alertCityList.get(m_nCurPageIndex);
    }

    private void RefreshPage()
    {
    	log.print("[K20] OWeatherAlertDetailsActivity::RefreshPage");

    	setPage(m_nTotalPage, m_nCurPageIndex);
    	// m_arr_sub only grows in the loaders, so a fresh list is made here. Without this, alerts
    	// from the previous page would carry over, and cached pages would share one list.
    	if(m_arr_sub != null)
    		m_arr_sub = new ArrayList<ClassWeatherAlertNotiInfo>();

    	m_strCurCityCode = GetAlertCityCode();
    	// The city is looked up by code in the user's USA city map; the code assumes an entry
    	// exists.
    	CUserCityInfo info = pMain.m_pRssLauncher.m_userWeatherManager.m_userUSACityMap.get(m_strCurCityCode);

    	// The name is the text before the last comma. For example, "Springfield, IL" has its comma
    	// at index 11, so substring(0, 11) gives "Springfield".
    	int _index = info.strCity.lastIndexOf(',');
    	m_strCurCityName = info.strCity.substring(0, _index);

    	getData();
    }  
	public ArrayList<?> setArrayData()
	{
		log.print("[K20] OWeatherAlertDetailsActivity::setArrayData");
		
		/* set arraydata */
		ArrayList<?> set = null;

		// m_arr is empty only after init clears it. The first load fills all m_nTotalPage slots,
		// so every later call takes the cache path.
		if( m_arr.size() == 0 )
			set = getInitArrayListAlert();
		else
			set = getCacheArrayListAlert();
		return set;
	}
	
    public ArrayList<ClassWeatherAlertInfo> getInitArrayListAlert()
    {
    	log.print("[K20] OWeatherAlertDetailsActivity::getInitArrayListAlert m_nCurPageIndex:" + m_nCurPageIndex + " m_strCurCityName:" + m_strCurCityName);

    	ClassWeatherAlertNotiInfo sub_info;
    	IRSSData.CRSSAlertInfo rssAlertInfo;

		// Only slot 0 is built here. The other slots are null placeholders so that the cache path
		// can fill them with m_arr.set.
		for(int nIdx=0; nIdx < m_nTotalPage; nIdx++)
		{
			if( nIdx == 0 )
			{
				m_cur_info = new ClassWeatherAlertInfo();
				m_cur_info.setId(0);
		    	m_cur_info.setStrCityAffected(m_strCurCityName);
				
		    	// The alert feed is filtered by the current city code and the user's alert list.
		    	ArrayList<IRSSData.CRSSAlertInfo> alertList = query.GetAlertDataByFilter(m_strCurCityCode, pMain.m_pRssLauncher.m_userWeatherManager.m_userAlertList);
		    	for(int nSize=0; nSize < alertList.size(); nSize++)
		    	{
					rssAlertInfo = alertList.get(nSize);
					
					sub_info = new ClassWeatherAlertNotiInfo();
					
					// For example, the type "Flood Warning" becomes the heading "Flood Warning in
					// Effect", and the body is the title, a blank line, then the summary.
					sub_info.setAlertNotiName(rssAlertInfo.strAlertType + " in Effect");
					sub_info.setAlertInfo(rssAlertInfo.strTitle + "\n\n" + rssAlertInfo.strSummary);
					m_arr_sub.add(sub_info);			
		    	}
		    	m_cur_info.setArr(m_arr_sub);
		    	
		    	m_arr.add(m_cur_info);	
			}
			else
				m_arr.add(null);
		}
    	
    	return m_arr;
    }

    public ArrayList<ClassWeatherAlertInfo> getCacheArrayListAlert()
    {
    	log.print("[K20] OWeatherAlertDetailsActivity::getCacheArrayListAlert m_nCurPageIndex:" + m_nCurPageIndex + " m_strCurCityName:" + m_strCurCityName);

    	ClassWeatherAlertNotiInfo sub_info;
    	IRSSData.CRSSAlertInfo rssAlertInfo;

		m_cur_info = m_arr.get(m_nCurPageIndex);
		// A page is rebuilt when it has never been loaded or when the timer has flagged it stale.
		if( m_cur_info == null || m_cur_info.m_bNeedUpdateData )
		{
			log.print("[K20] -------------> UPDATE m_nCurPageIndex:" + m_nCurPageIndex);
			
			m_cur_info = new ClassWeatherAlertInfo();
			m_cur_info.setId(m_nCurPageIndex);
	    	m_cur_info.setStrCityAffected(m_strCurCityName);
			
	    	ArrayList<IRSSData.CRSSAlertInfo> alertList = query.GetAlertDataByFilter(m_strCurCityCode, pMain.m_pRssLauncher.m_userWeatherManager.m_userAlertList);
	    	for(int nSize=0; nSize < alertList.size(); nSize++)
	    	{
	    		rssAlertInfo = alertList.get(nSize);
				
				sub_info = new ClassWeatherAlertNotiInfo();
				
				sub_info.setAlertNotiName(rssAlertInfo.strAlertType + " in Effect");
				sub_info.setAlertInfo(rssAlertInfo.strTitle + "\n\n" + rssAlertInfo.strSummary);
				m_arr_sub.add(sub_info);	
	    	}
	    	m_cur_info.setArr(m_arr_sub);
	    	// Clearing the flag lets later visits use this page from the cache until the timer
	    	// flags it again.
	    	m_cur_info.m_bNeedUpdateData = false;
	    	
	    	m_arr.set(m_nCurPageIndex, m_cur_info);
		}
    	return m_arr;
    }

    
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * msg.what carries the page index to load.
	 */
	Handler m_hUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			m_nCurPageIndex = msg.what;
			
			// RefreshPage sets m_cur_info to the page's data and rebuilds the adapter; updateData
			// then pushes that page into the adapter.
			RefreshPage();
			
			log.print("[K20] m_hUpdateHandler current city:" + m_cur_info.getStrCityAffected());
			updateData(msg.what, m_cur_info);
		}
	};
	/**
	 * Hides the progress bar and beeps. It then stops early if the page is cached and not stale,
	 * or if there is no connection; otherwise it shows the progress bar and queues the load.
	 */
	public void updateData(int pPage) 
	{
		log.print("[K20] updateData index:" + pPage + " m_nTotalPage:" + m_nTotalPage);
		progressbar.setVisibility(View.GONE);
		
		mCore.PlayHapticBeep();
		
		if( m_arr.size() > 0 )
		{
			// A cached page that is not flagged stale is kept as is, so no reload and no progress
			// bar.
			if( m_arr.get(pPage) != null && m_arr.get(pPage).m_bNeedUpdateData == false )
			{
				log.print("[K20] updateData return cache Data:" + m_arr.get(pPage).getStrCityAffected());
				return;
			}
		}

		// Without a connection the page stays as it is and the progress bar stays hidden.
		if( pMain.m_pRssLauncher.CheckConnection() == false )
		{
			log.print("[K20] updateData return!!");
			return;
		}
		
		progressbar.setVisibility(View.VISIBLE);
		
		// The load runs later on the handler's thread, not inside this call; handleMessage hides
		// the progress bar again when it finishes.
		m_hUpdateHandler.sendEmptyMessage(pPage);
	}
}
