/*
 * Shows a settings menu for a TSP device and opens a sub-page per row (audio modes, speakers,
 * equalizer, video, on-screen menu) through the owning module. onCreateView builds the layout,
 * then a background thread asks the base station for the device's network record, resolves its IP
 * into TSPComn and reads the TSP state. If any of these steps fails, it shows a notice and quits;
 * if they succeed, it starts a one-second idle timer and a polling thread. onDestroyView stops
 * both, using m_bDestroy under the fragment's lock so the startup thread cannot start them late.
 * Taps act only on release, and each sub-page opens only after a fresh state read reports power
 * on.
 */
package com.bratevo.tcandroid.module.tsp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.tsp.data.ITSPData;
import com.bratevo.tcandroid.module.tsp.data.TSPComn;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TSPMain extends EventFragment implements OnTouchListener
{
	/**
	 * Root of the inflated layout, replaced on every orientation change; every findViewById lookup
	 * in this class goes through it.
	 */
	private View mRoot;
	public CustomEventWithScrollView scroller;
	/**
	 * Scheduler made by setCloseTimer and shut down by onDestroyView; both touch it while holding
	 * the fragment's lock.
	 */
	public ScheduledExecutorService timer;
	public ScheduledExecutorService timer2;
	public boolean m_bRotation = false;

	/**
	 * Open sub-pages: each is set when its page is shown and is used by the idle timer, the
	 * polling thread and onDestroyView to quit it.
	 */
	public TSPOnScreenMenu mTSPOnScreenMenu = null;
	public TSPAudioModes mTSPAudioModes = null;
	public TSPSpeakers mTSPSpeakers = null;
	public TSPEqualizer mTSPEqualizer = null;
	public TSPVideo mTSPVideo = null;
	
	/**
	 * At most one notice is kept; ShowNotiPage does nothing while this is non-null, and it is
	 * cleared by closeNotif, HiddenChanged or onDestroyView.
	 */
	public NotificationType1 notificationType1 = null;
	/**
	 * Set by HiddenChanged; while true, ShowNotiPage shows nothing.
	 */
	private boolean mhidden = false;
	int count = 0;
	
	public boolean bIsResumed = false;
	/**
	 * Seconds of idle time left before open sub-pages are closed; the timer takes one per tick and
	 * touches or opening a page reset it to 30.
	 */
	public int nChildActivityCloseCnt = 30; 
	/**
	 * Seconds left before a stopped notice is dropped by closeNotif; reset to 3 by touches and
	 * when the notice is destroyed.
	 */
	public int nNotifCloseCnt = 3;
	/**
	 * Room id read from the fragment arguments, sent as a 4-byte payload when the device record is
	 * requested without the CCC route.
	 */
	private int nRoomID = 0;
	
	public String strTitle = null;
	
	/**
	 * Reply buffer that every sendToBS call fills; getDeviceNetInfo parses it right after its
	 * request succeeds.
	 */
	ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
	ITSPData.DEVICE_NET_INFO m_DeviceNetInfo = new ITSPData.DEVICE_NET_INFO();
	
	private String m_strIp = null;
	
	public TSPComn m_Comn = null;
	/**
	 * TSP state filled by each getTSPInfo call from the startup thread, the polling thread and the
	 * tap handler, all sharing this one object.
	 */
	ITSPData.TSP_INFO struTspInfo = new ITSPData.TSP_INFO();
	private Thread m_Thread = null;
	/**
	 * Stop flag for the polling thread: cleared when it starts, set in onDestroyView; the loop and
	 * bIsThreadStop both read it.
	 */
	private boolean m_bIsThreadStop = true;  
	
	public boolean bIsChildResumed = false;
	/**
	 * Set under the fragment's lock in onDestroyView; the startup thread checks it under the same
	 * lock before it starts the timer and poller.
	 */
	boolean m_bDestroy = false;
	
	/**
	 * Off-site endpoint; onCreateView replaces these defaults with the core's values when the core
	 * is in off-site mode.
	 */
	public boolean bIsOffSite = false;
	public String strOffSiteIP = "203.0.113.74";
	public int nOffSitePort = 60006;
	
	/**
	 * Thread stopped by ThreadStop, which sets bIsTCPCmdThreadStop and joins it.
	 */
	public Thread thTCPCmd = null;
	public boolean bIsTCPCmdThreadStop = false;
	
	private TSPModule mTSPModule;

	public TSPMain(TSPModule mTSPModule)
	{
		this.mTSPModule = mTSPModule;
	}

	/**
	 * Clears the container and inflates the main layout into it, then runs init so the new views
	 * get sizes, text and listeners; used both at creation and after a configuration change.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.tsp_module_main, viewGroup);

		init();
	}
	
	@Override
	public void updateView() {
		
	}
	
	@Override
	public void handleWorkThread(int msgID, Object msgObj) {
	}	

	@Override
	public void handleUIMessage(Message msg) {
	}
	
	public void getData(){

	}
	
	public void showData(){

	}
	
	public ArrayList<?> setArrayData(){
		return null;
	}
	
	public Object setData(){
		return null;
	}
	
	/**
	 * Setup runs in order: copy off-site settings, show the waiting screen, create TSPComn, read
	 * arguments, build the layout, then start the network thread; the frame is returned at once
	 * while the network work goes on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		m_bDestroy = false;
		
		mhidden = false; 
		
		bIsOffSite = mCore.m_bOffSite;
		if ( bIsOffSite )
		{
			strOffSiteIP  = mCore.m_szOffSiteIP;
			nOffSitePort = mCore.m_nOffSitePort;
			log.print( String.format( "Off-Site IP        : [%s]", strOffSiteIP ) );
			log.print( String.format( "Off-Site PORT      : [%d]", nOffSitePort ) );
		}
		
		// Stops the core's notices while this page is open.
		mCore.StopNoti();
		
		// The waiting screen is hidden only on the success path; on failure the fragment quits
		// instead.
		ShowWaiting();
		
		m_Comn = new TSPComn(this);

		nRoomID = mData.getInt("nRoomID", 0);
		// The sub-title is the device name from the arguments with " Settings" added, e.g.
		// "Projector" gives "Projector Settings".
		strTitle = mData.getString("DeviceName") + " Settings"; 		

		// The frame consumes every touch, so touches on empty areas do not reach whatever lies
		// behind this fragment.
		FrameLayout frm = new FrameLayout(getActivity());
		frm.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume the event
                return true;
            }
		  });
		
		populateViewForOrientation(inflater, (ViewGroup) frm);

		// Network work runs off the UI thread, since each sendToBS call may wait up to 3000 ms for
		// an ack and getDeviceNetInfo may try three times.
		new Thread()
		{
			public void run()
			{
				
				if (!getDeviceNetInfo())
				{
					ShowNotiPage("There is no TSP connection!");
					
					// Pauses one second so the notice is shown before the fragment quits.
					try { Thread.sleep(1000);} catch (InterruptedException ignore){}
					
					log.e("getDeviceNetInfo()  quit() ");
					quit();
					return;
				}
				
				if (!m_Comn.getTSPInfo(struTspInfo))
				{
					ShowNotiPage("There is no TSP connection!");
					
					try { Thread.sleep(1000);} catch (InterruptedException ignore){}
					
					log.e("getTSPInfo()  quit() ");
					quit();
					return;
				}

				HideWaiting();
				
				// If onDestroyView ran while the queries were in progress, m_bDestroy is true and
				// neither the timer nor the poller is started, so nothing is left running.
				synchronized (TSPMain.this)
				{
					if (m_bDestroy) return;
					setCloseTimer();
				
					startGetTSPInfoThread();
				}
			}			
		}.start();
		
        return frm;
	}

	/**
	 * Rebuilds the layout inside the view returned by onCreateView (the frame), so the new
	 * orientation gets its own row sizes and listeners.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}

	/**
	 * Any touch restarts both countdowns, so sub-pages close only after 30 seconds without a
	 * touch.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) 
	{
		nChildActivityCloseCnt = 30; 
		nNotifCloseCnt = 3;
	}

	@Override
	public void onResume() {
		super.onResume();

		TCApp.getStatusBar().setPageInfo(null);
	}

	/**
	 * Stops the timer under the same lock the startup thread uses, then stops the poller, then
	 * quits and forgets every sub-page and the notice.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 쓰레드들 중지 및 정보 제거..
		synchronized (this)
		{
			m_bDestroy = true;
			if (timer != null) timer.shutdownNow();
			timer = null;
		}
		m_bIsThreadStop = true;
		// Interrupting cuts short the 500 ms sleeps in bIsThreadStop, so the loop sees the stop
		// flag sooner.
		if (m_Thread != null)
		m_Thread.interrupt();		
		m_Thread = null;
		
		if (mTSPOnScreenMenu != null) mTSPOnScreenMenu.quit();
		mTSPOnScreenMenu = null;
		
		if (mTSPAudioModes != null) mTSPAudioModes.quit();
		mTSPAudioModes = null;
		
		if (mTSPSpeakers != null) mTSPSpeakers.quit();
		mTSPSpeakers = null;
		
		if (mTSPEqualizer != null) mTSPEqualizer.quit();
		mTSPEqualizer = null;
		
		if (mTSPVideo != null) mTSPVideo.quit();
		mTSPVideo = null;
		
		if (notificationType1 != null) notificationType1.quit();
		notificationType1 = null;
	}

	/**
	 * Sizes every row of the list to an equal share of a part of the main bar height: 420 units of
	 * REFERENCE_HEIGHT in landscape and 630 in portrait, divided by the list count, minus the
	 * arrow padding converted from dp to pixels. For example, a bar height equal to
	 * REFERENCE_HEIGHT and a list count of 6 give 70 px per row in landscape, less that padding.
	 */
	public void init()
    {
		LinearLayout mainContainer = ((LinearLayout)mRoot.findViewById(R.id.main_container));
		CustomEventWithScrollView scroller = ((CustomEventWithScrollView)mRoot.findViewById(R.id.scroller));
		int fullHeight = TCApp.getMainBarHeight();

		int calcfullHeight = (int)(fullHeight * (420D / TCApp.REFERENCE_HEIGHT));
		int calcHeight = (calcfullHeight / getResources().getInteger(R.integer.layout_popup_list_count));
		float imgWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding), getResources().getDisplayMetrics());

		if( TCApp.isOrientationLandscape() ){
			log.print("mainContainer childCount : " + mainContainer.getChildCount());
			for(int i = 0 ; i < mainContainer.getChildCount(); i++){
				View item = mainContainer.getChildAt(i);
				item.getLayoutParams().height = (int)(calcHeight - imgWidth);

			}
		} else{
			fullHeight = TCApp.getMainBarHeight();

			calcfullHeight = (int)(fullHeight * (630D / TCApp.REFERENCE_HEIGHT));
			calcHeight = (calcfullHeight / getResources().getInteger(R.integer.layout_popup_list_count));

			log.print("mainContainer childCount : " + mainContainer.getChildCount());
			for(int i = 0 ; i < mainContainer.getChildCount(); i++){
				View item = mainContainer.getChildAt(i);
				item.getLayoutParams().height = (int)(calcHeight - imgWidth);

			}
		}

		setText();
    		
		registerEvent();
		showData();
		setScreenInfoTitle(strTitle);
		setPageTitle("Settings");
		m_bRotation = false;
    }
	
	/**
	 * Gives the four row labels their text, the bold font, a light gray color and the scaled list
	 * text size.
	 */
	private void setText() {
		TextView item_audio_modes = (TextView) mRoot.findViewById(R.id.item_audio_modes);
		TextView item_speakers = (TextView) mRoot.findViewById(R.id.item_speakers);
		TextView item_equalizer = (TextView) mRoot.findViewById(R.id.item_equalizer);
		TextView item_video = (TextView) mRoot.findViewById(R.id.item_video);
		
		item_audio_modes.setTypeface(mFontBold);
		item_audio_modes.setText("Audio Modes");
		item_audio_modes.setTextColor(getResources().getColor(R.color.light_gray));
		item_audio_modes.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));

		item_speakers.setTypeface(mFontBold);
		item_speakers.setText("Speakers");
		item_speakers.setTextColor(getResources().getColor(R.color.light_gray));
		item_speakers.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));

		item_equalizer.setTypeface(mFontBold);
		item_equalizer.setText("Equalizer");
		item_equalizer.setTextColor(getResources().getColor(R.color.light_gray));
		item_equalizer.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));

		item_video.setTypeface(mFontBold);
		item_video.setText("Video");
		item_video.setTextColor(getResources().getColor(R.color.light_gray));
		item_video.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
	}

	/**
	 * Routes touches from the exit and menu buttons and from the four rows to onTouch.
	 */
	public void registerEvent() {
		ImageButton ibtnExit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
		ImageButton ibtnMenu = (ImageButton)mRoot.findViewById(R.id.ibtn_menu);
		
		TextView item_audio_modes = (TextView) mRoot.findViewById(R.id.item_audio_modes);
		TextView item_speakers = (TextView) mRoot.findViewById(R.id.item_speakers);
		TextView item_equalizer = (TextView) mRoot.findViewById(R.id.item_equalizer);
		TextView item_video = (TextView) mRoot.findViewById(R.id.item_video);
		
		ibtnExit.setOnTouchListener(this);
		ibtnMenu.setOnTouchListener(this);
		
		item_audio_modes.setOnTouchListener(this);
		item_speakers.setOnTouchListener(this);
		item_equalizer.setOnTouchListener(this);
		item_video.setOnTouchListener(this);
	}

	public void setScreenInfoTitle(String text){
		TextView tv_screen_info_title = (TextView)mRoot.findViewById(R.id.tv_screen_info_title);
		tv_screen_info_title.setTypeface(mFontNormal);
		tv_screen_info_title.setText(text);
		tv_screen_info_title.setTextColor(getResources().getColor(R.color.light_gray));
		tv_screen_info_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
	}
	public void setPageTitle(String text){
		TextView tv_page_title = (TextView)mRoot.findViewById(R.id.tv_page_title);
		tv_page_title.setTypeface(mFontNormal);
		tv_page_title.setText(text);
		tv_page_title.setTextColor(getResources().getColor(R.color.light_gray));
		tv_page_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));

	}

	/**
	 * Shows pressed feedback: the pressed image or background on DOWN, restored on UP or CANCEL;
	 * the menu button uses different images by orientation. Every event is then passed to osTouch,
	 * and returning true keeps this view receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		ImageButton button_ibtn_exit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);;
		ImageButton button_ibtn_menu = (ImageButton)mRoot.findViewById(R.id.ibtn_menu);;
		
		switch (v.getId()){
			case R.id.ibtn_exit:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button_ibtn_exit.setImageResource(R.drawable.button_exit_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					button_ibtn_exit.setImageResource(R.drawable.button_exit_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					button_ibtn_exit.setImageResource(R.drawable.button_exit_normal);
				}
				break;
			case R.id.ibtn_menu:
				if( TCApp.isOrientationLandscape())
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						button_ibtn_menu.setImageResource(R.drawable.sysui_button_menu2_press_r_p);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						button_ibtn_menu.setImageResource(R.drawable.sysui_button_menu2_normal_r_p);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						button_ibtn_menu.setImageResource(R.drawable.sysui_button_menu2_normal_r_p);
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						button_ibtn_menu.setImageResource(R.drawable.sysui_control_menu_press_r_p);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						button_ibtn_menu.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						button_ibtn_menu.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
					}
				}
				break;
			case R.id.item_audio_modes:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.list_item_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.list_item);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.list_item);
				}
				
				break;
			case R.id.item_equalizer: 
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.list_item_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.list_item);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.list_item);
				} 
				break;
			case R.id.item_speakers:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.list_item_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.list_item);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.list_item);
				} 
				break;
			case R.id.item_video:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.list_item_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.list_item);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.list_item);
				} 
				break;
			default:
				break;
		}
		osTouch(v,event);
		return true; 
	}
	
	/**
	 * Acts only on UP; the action and view are copied into finals because the queued task runs
	 * later than this call.
	 */
	public void osTouch(final View v, final MotionEvent event){
		log.print("osTouch(), event : " + event.getAction());
		final int action = event.getAction();

		if(event.getAction() == MotionEvent.ACTION_UP){
			setThreadRunnable(new Runnable() {
				public void run() {
					log.print("osTouch().Runnable, event : " + action);
					if(action == MotionEvent.ACTION_UP){
						if(v.getId() == R.id.ibtn_exit){
							playBeep();
							quit();
						} else {
							switch (v.getId()) {
								case R.id.ibtn_menu:
									playBeep();
									// The on-screen menu opens whatever the device's power state
									// is.
									mTSPOnScreenMenu = new TSPOnScreenMenu(TSPMain.this);
									mTSPModule.updatePopupFragment(mTSPOnScreenMenu);
									break;
								case R.id.item_audio_modes:
									// The state is read again before opening a page; if the read
									// fails or PowerOnOff is 0, the tap does nothing and no beep
									// plays.
									if ( m_Comn.getTSPInfo(struTspInfo) )
									{
										if (struTspInfo.PowerOnOff != 0)
										{
											playBeep();
											ShowAudioModesPage();
										}
									}
										break;
								case R.id.item_speakers:
									if ( m_Comn.getTSPInfo(struTspInfo) )
									{
										if (struTspInfo.PowerOnOff != 0)
										{
										playBeep();
										ShowSpeakersPage();
										}
									}
									break;
								case R.id.item_equalizer:
									if ( m_Comn.getTSPInfo(struTspInfo) )
									{
										if (struTspInfo.PowerOnOff != 0)
										{
											playBeep();
											ShowEqualizerPage();
										}
									}
									break;
								case R.id.item_video:
									if ( m_Comn.getTSPInfo(struTspInfo) )
									{
										if (struTspInfo.PowerOnOff != 0)
										{
											playBeep();
											ShowVideoPage();
										}
									}
									break;
								default:
									break;
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Polls the device about every 3 seconds while the fragment is active and bIsResumed is false;
	 * each good read posts a refresh to the audio modes page if it is open. A failed read throws,
	 * skipping the wait, so failures are retried one after another; the fourth failure in a row
	 * closes the sub-pages, shows a notice and resets the count.
	 */
	private void startGetTSPInfoThread()
	{
		m_bIsThreadStop = false;	
		m_Thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				int nErrorCount = 0;
				
				while(!m_bIsThreadStop) // Thread 종료 chk..
				{
					try
					{
						// While the fragment is stopped or bIsResumed is set, no query is sent;
						// the loop only waits for the stop flag.
						if (getIsThisModule() && !bIsResumed)
						{
							if (!m_Comn.getTSPInfo(struTspInfo))
								throw new Exception("getTSPInfo()-error!!");
							
							SetUiRunnable(new Runnable() 
							{ 
								public void run()
								{
									if (mTSPAudioModes != null)
										mTSPAudioModes.refreshPage();
									else if (mTSPSpeakers != null)
									{
										
									}
									else if (mTSPEqualizer != null)
									{
										
									}
									else if (mTSPVideo != null)
									{
										
									}
								}
							});

							// Waits up to 3 seconds and leaves the loop at once if a stop is
							// requested meanwhile.
							if (bIsThreadStop()) // Thread 종료 chk..
								break;
						}
						else
						{
							if (bIsThreadStop()) // Thread 종료 chk..
								break;
						}

						// A completed cycle clears the error count
						nErrorCount = 0;
					}
					catch(Exception e)
					{
						// Trace: failures 1, 2 and 3 are only logged; at 4 the count passes 3, the
						// recovery runs and the count goes back to 0.
						nErrorCount++;	
						log.print("onResume() - error["+nErrorCount+"]" + e);
						if( nErrorCount > 3 ) 
						{
							closeChildActivity(); 
							ShowNotiPage("There is no TSP connection!");
							nErrorCount = 0;
						}					
					}
				}		
			}
		});
		m_Thread.start();
		m_Thread.setName("OTSPSetting-GetTSPInfoThread");
	}
	
	/**
	 * Checks the stop flag up to 6 times with 500 ms sleeps between checks, so it returns true
	 * soon after a stop and false after about 3 seconds; an interrupt only ends the current sleep,
	 * and the next check sees the flag.
	 */
	boolean bIsThreadStop()
	{
		boolean bFlag = false;
		
		for ( int i = 0 ; i < 6 ; i++ )
		{
			if ( m_bIsThreadStop )
			{
				bFlag = true;
				break;
			}
			
			try {
				Thread.sleep(500);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}			
		
		return bFlag;
	}
	
	/**
	 * Quits every open sub-page and the on-screen menu; unlike onDestroyView, the references stay
	 * set.
	 */
	private void closeChildActivity()
	{
		if (mTSPAudioModes != null) mTSPAudioModes.quit();
		
		if (mTSPSpeakers != null) mTSPSpeakers.quit();
		
		if (mTSPEqualizer != null) mTSPEqualizer.quit();
		
		if (mTSPVideo != null) mTSPVideo.quit();

		if (mTSPOnScreenMenu != null) mTSPOnScreenMenu.quit();
	}
	
	/**
	 * Drops the notice only once its fragment has stopped, so ShowNotiPage can show a new one.
	 */
	private void closeNotif()
	{
		if (notificationType1 != null && notificationType1.isStopFragment()) notificationType1 = null;
	}	
	
	/**
	 * Ticks every second from now on; each tick counts both countdowns down while the fragment is
	 * active and bIsResumed is false. Because the checks use == 0, each action fires once: e.g. 30
	 * ticks after the last touch, sub-pages close; the count then goes negative and nothing fires
	 * again until a touch resets it.
	 */
	private void setCloseTimer()
	{
		timer = Executors.newScheduledThreadPool(1);
		timer.scheduleAtFixedRate(new Runnable()
		{
			public void run() 
			{
				if (!getIsThisModule()) // Not This Module..
					return;

				if (bIsResumed) // Resume 상태인 경우는 Timer를 중지..
					return;
				
				log.print("nChildActivityCloseCnt = " + nChildActivityCloseCnt);
				nChildActivityCloseCnt--;
				if (nChildActivityCloseCnt == 0)
				{
					closeChildActivity();
				}
				
				log.print("nNotifCloseCnt = " + nNotifCloseCnt);
				nNotifCloseCnt--;
				if (nNotifCloseCnt == 0)
				{
					closeNotif();
				}				
			}
		}, 0, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Records the hidden state; hiding also quits and forgets any notice.
	 */
	public void HiddenChanged(boolean hidden)
	{
		mhidden = hidden; 
		if (mhidden)
		{
			if (notificationType1 != null) notificationType1.quit();
			notificationType1 = null;
		}
	}	

	void ShowNotiPage(String strText)
	{
		ShowNotiPage(strText, false);
	}

	/**
	 * Shows one notice unless one is already held, the fragment is hidden or it has stopped. A
	 * plain notice gets the "Notification" title and an OK button, an alert gets "Alert" and no
	 * button; timeout is -1. Click or timeout quits it, and its destroy resets nNotifCloseCnt so
	 * closeNotif drops the reference about 3 seconds later.
	 */
	void ShowNotiPage(String strText, boolean bIsAlert)
	{
		log.print("ShowNotiPage()"); 	

		if (notificationType1 != null || mhidden) return;

		if (isStopFragment()) return;
		
		Bundle bundle = new Bundle();
		bundle.putString("title", !bIsAlert ? "Notification" : "Alert");
		bundle.putBoolean("is_alert", bIsAlert);
		bundle.putString("content", strText);
		bundle.putString("btn", !bIsAlert ? "OK" : "");
		bundle.putInt("timeout", -1);
		notificationType1 = new NotificationType1();
		notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() 
		{
			@Override
			public void onBtnClicked(NotificationFragment dialog, int btnID, int action) {
				if (notificationType1 != null) notificationType1.quit();
			}

			@Override
			public void onTimeOut(NotificationFragment dialog) {
				if (notificationType1 != null) notificationType1.quit();
			}

			@Override
			public void onDestroy(NotificationFragment dialog) {
				nNotifCloseCnt = 3;
			}
		});
		mCore.send2UI(110, notificationType1, bundle);
		log.print("ShowNotiPage() - end"); 	
	}
	
	/**
	 * Each Show*Page method resets the idle countdown so the new page gets its full 30 seconds,
	 * keeps the page so it can be quit later, and hands it to the module to show.
	 */
	void ShowAudioModesPage()
	{
		log.print("ShowAudioModesPage()"); 	
		nChildActivityCloseCnt = 30; 
		mTSPAudioModes = new TSPAudioModes(this);
		mTSPModule.updatePopupFragment(mTSPAudioModes);
		log.print("ShowAudioModesPage() - end"); 	
	}
	
	void ShowSpeakersPage()
	{
		log.print("ShowSpeakersPage()"); 	
		nChildActivityCloseCnt = 30; 
		mTSPSpeakers = new TSPSpeakers(this);
		mTSPModule.updatePopupFragment(mTSPSpeakers);
		log.print("ShowSpeakersPage() - end"); 	
	}	
	
	void ShowEqualizerPage()
	{
		log.print("ShowEqualizerPage()"); 	
		nChildActivityCloseCnt = 30; 
		mTSPEqualizer = new TSPEqualizer(this);
		mTSPModule.updatePopupFragment(mTSPEqualizer);
		log.print("ShowEqualizerPage() - end"); 	
	}		
	
	void ShowVideoPage()
	{
		log.print("ShowVideoPage()"); 	
		nChildActivityCloseCnt = 30; 
		mTSPVideo = new TSPVideo(this);
		mTSPModule.updatePopupFragment(mTSPVideo);
		log.print("ShowVideoPage() - end"); 	
	}			
	
	/**
	 * True while this fragment has not stopped; the timer and poller use it to pause.
	 */
	private boolean getIsThisModule()
	{
		return !isStopFragment()? true : false;
	}
	
	/**
	 * Sends with ack wait on and a 3000 ms limit.
	 */
	boolean sendToBS(int nCmd, byte[] byData, int nDataLen)
	{
		return sendToBS(nCmd, byData, nDataLen, true, 3000);
	}

	/**
	 * Builds a request with module flag 15 and port 0, copies the first nDataLen bytes of the
	 * payload, and lets the core put the reply into m_pRecvBSData; a negative result from the core
	 * means failure.
	 */
	boolean sendToBS(int nCmd, byte[] byData, int nDataLen, boolean bWaitAck, int nWaitTime)
	{
		ITCData.Send_Bs_Data pSendData = new ITCData.Send_Bs_Data();
		pSendData.nModuleFlag = 15;
		pSendData.nCmd = nCmd;	
		if( byData != null ) System.arraycopy(byData, 0, pSendData.byData, 0, nDataLen); 
		pSendData.nDataLen = nDataLen;
		pSendData.nPort = 0;
		pSendData.bWaitAck = bWaitAck;
		pSendData.nWaitTime = nWaitTime;
		
		if ( mCore.SendToBSByModule(pSendData, m_pRecvBSData) < 0 )
			return false;
		else
			return true;	
	}
	
	/**
	 * Requests the device's network record and parses it. With the CCC route and a valid room and
	 * port, the payload is 5 bytes, the 4-byte room id and then one port byte; otherwise it is the
	 * 4-byte room id. There are up to three tries: counts 0 and 1 log and retry, and a failure at
	 * count 2 returns false.
	 */
	boolean getDeviceNetInfo()
	{
		boolean bFlag = false;
		log.print("getDeviceNetInfo()"); 	

		int nRetryCount = 0;
		while (true)
		{
			if (mCore.isCCC() && mDBParser.m_nCCCRoomID >= 0 && mDBParser.m_nCCCPort >= 1)
			{
				byte[] byData = new byte[5];
				System.arraycopy(DBParser.IntToByte(mDBParser.m_nCCCRoomID), 0, byData, 0, 4);
				byData[4] = (byte) mDBParser.m_nCCCPort;
				bFlag = sendToBS(157, byData, byData.length);
			}
			else
			{
				bFlag = sendToBS(4058, DBParser.IntToByte(nRoomID), 4);
			}
			
			if (bFlag) break;
			
			if (nRetryCount >= 2)
			{
				log.print("GetDeviceNetInfo fail(2)"); 	
				return false;
			}
			else
			{
				log.print("GetDeviceNetInfo nRetryCount : " + nRetryCount); 	
			}
			
			nRetryCount++;
		}
		
		// The reply is: type length (1), type, name length (1), name, address type (1), MAC (6),
		// IP (4), port (4). Each length is checked against the reply buffer and the target array
		// before copying; for example, a type length of 6 at offset 0 fills bytes 1 to 6 and moves
		// i to 7.
		if (m_pRecvBSData.nDataLen == 0)
		{
			log.print("GetDeviceNetInfo fail(data length error)"); 	
			return false;
		}
		
		int i = 0;
		byte[] byBuf = new byte[4];
		
		m_DeviceNetInfo = new ITSPData.DEVICE_NET_INFO();
		
		if (!isInRecvData(i, 1, 1))
		{
			log.print("GetDeviceNetInfo fail(data length error)"); 	
			return false;
		}
		// The length is a signed byte, so values above 127 read as negative and isInRecvData
		// rejects them.
		m_DeviceNetInfo.byDevTypeLength = m_pRecvBSData.byData[i]; 
		i += 1;							
		
		if (!isInRecvData(i, m_DeviceNetInfo.byDevTypeLength, m_DeviceNetInfo.byDevType.length))
		{
			log.print("GetDeviceNetInfo fail(data length error)"); 	
			return false;
		}
		System.arraycopy(m_pRecvBSData.byData ,i, m_DeviceNetInfo.byDevType, 0
				, m_DeviceNetInfo.byDevTypeLength);						
		i += m_DeviceNetInfo.byDevTypeLength;
		
		// Device Name
		if (!isInRecvData(i, 1, 1))
		{
			log.print("GetDeviceNetInfo fail(data length error)"); 	
			return false;
		}
		m_DeviceNetInfo.byDevNameLength = m_pRecvBSData.byData[i]; 	// Device Name Length
		i += 1;								
		if (!isInRecvData(i, m_DeviceNetInfo.byDevNameLength, m_DeviceNetInfo.byDevName.length))
		{
			log.print("GetDeviceNetInfo fail(data length error)"); 	
			return false;
		}
		System.arraycopy(m_pRecvBSData.byData ,i, m_DeviceNetInfo.byDevName, 0
				, m_DeviceNetInfo.byDevNameLength);								
		i += m_DeviceNetInfo.byDevNameLength;
		
		// Address Type(1) + MAC(6) + IP(4) + Port(4)
		if (!isInRecvData(i, 15, 15) || m_DeviceNetInfo.byMAC.length < 6)
		{
			log.print("GetDeviceNetInfo fail(data length error)"); 	
			return false;
		}
		m_DeviceNetInfo.byAddrType = m_pRecvBSData.byData[i]; 	// Address Type										
		i += 1;								
		
		// MAC Address
		System.arraycopy(m_pRecvBSData.byData ,i, m_DeviceNetInfo.byMAC, 0
				, 6);
		i += 6;
		
		// IP Address
		DBParser.memset(byBuf,4);
		System.arraycopy(m_pRecvBSData.byData ,i, byBuf, 0, 4);
		m_DeviceNetInfo.dwIP = DBParser.ByteToInt(byBuf);		
		
		i += 4;
		
		// port number
		DBParser.memset(byBuf,4);
		System.arraycopy(m_pRecvBSData.byData ,i, byBuf, 0, 4);
		m_DeviceNetInfo.dwPort = DBParser.ByteToInt(byBuf);		
		
		log.print(String.format("DevType : %s", DBParser.ByteToString(m_DeviceNetInfo.byDevType))); 	
		log.print(String.format("DevName : %s", DBParser.ByteToString(m_DeviceNetInfo.byDevName))); 	
		log.print(String.format("AddrType : %d", m_DeviceNetInfo.byAddrType)); 	
		log.print(String.format("Mac. : %s", DBParser.getMACID(m_DeviceNetInfo.byMAC))); 	
		log.print(String.format("IP : %s", DBParser.getIPAddress(m_DeviceNetInfo.dwIP))); 	
		log.print(String.format("Port : %d", m_DeviceNetInfo.dwPort)); 	
		
		// Only a device whose type reads "DMS-AV" is accepted; any other type returns false and
		// leads to the no-connection notice.
		if (!DBParser.ByteToString(m_DeviceNetInfo.byDevType).equals("DMS-AV"))
			return false;
		
		// The IP is looked up by MAC through the core, or through the off-site helper in off-site
		// mode.
		if (!bIsOffSite)
		{
			m_strIp = mCore.getIPAddressByMAC(m_DeviceNetInfo.byMAC, 45824);
		}
		else
		{
			m_strIp = COffSite.GetIPAddrByMAC(m_DeviceNetInfo.byMAC, 45824);
		}
		
		log.print(String.format("IP by Mac : %s", m_strIp)); 	

		// An empty lookup result falls back to the IP carried in the reply.
		if (m_strIp.length() > 0)			
			m_Comn.m_strIp = m_strIp;
		else
			m_Comn.m_strIp = DBParser.getIPAddress(m_DeviceNetInfo.dwIP);			
		
		log.print("this.m_Comn.m_strIp : " + m_Comn.m_strIp); 	
		
		return true;
	}
	
	/**
	 * True when nLength bytes fit both the target array and the reply buffer starting at nOffset.
	 * The end is checked as a subtraction, so a large offset cannot overflow; e.g. with a 100-byte
	 * buffer, offset 95 and length 6 fail because 95 is more than 94.
	 */
	private boolean isInRecvData(int nOffset, int nLength, int nDestLength)
	{
		return nOffset >= 0 && nLength >= 0 && nLength <= nDestLength
				&& nOffset <= m_pRecvBSData.byData.length - nLength;
	}
	
	public void playBeep()
	{
		mCore.PlayHapticBeep();
	}	

	/**
	 * Sets the stop flag, waits until the thread ends, then clears the flag for the next thread;
	 * any error, including an interrupt during the join, is only logged.
	 */
	public void ThreadStop()
	{
		try
		{
			if ( thTCPCmd != null && thTCPCmd.isAlive() )
			{
				log.print( "thTCPCmd.join()" );				
				bIsTCPCmdThreadStop = true;
				thTCPCmd.join();
				bIsTCPCmdThreadStop = false;				
				log.print( "thTCPCmd.join() - end" );				
			}
		}
		catch ( Exception e )
		{
			log.print( "ThreadStop() Error :" + e );		
		}		
	}
	
	/**
	 * False when no such thread has been set.
	 */
	public boolean isThreadAlive()
	{	
		if ( thTCPCmd == null ) return false;
		return thTCPCmd.isAlive();
	}	

}
