/*
 * Shows an incoming intercom call prompt with accept and refuse buttons, filled from the
 * notification and call-type data in the module bundle. onCreateView marks the current module as
 * 34 and may leave night-screen mode. It also takes a wake lock, inflates the layout, registers
 * the handler with the intercom manager and calls init, which fills the title, body and buttons.
 * The call can end on its own in two ways: when the signal socket drops (notification type 5
 * only), or when a per-second countdown reaches the notification timeout. Both paths, and both
 * buttons, go through exit(), which restores the current module from the top running one and calls
 * quit().
 */
package com.bratevo.tcandroid.module.intercom;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IntercomReceiveCallModule extends EventFragment implements
		View.OnTouchListener {

	private View				mRoot;

	private Typeface			face 			= null;
	
	private ScrollView 			scroll 			= null;
	private TextView 			content 		= null;
	private static final int 	PADDING 		= 5;
	/**
	 * totalLine is the body's newline-separated line count set in getData; init compares it with
	 * maxLine, and curLine is only ever reset to 0.
	 */
	private int 				maxLine 		= 0;
	private int 				totalLine 		= 0;
	private int 				curLine 		= 0;
	
	private IntercomCallTypeListData callInfo = null;
	private IntercomNotificationData notiInfo = null;
	private TextView btnNo = null;
	private TextView btnYes = null;

    /**
     * Single-thread scheduler for the timeout countdown; it is created only while null, so a
     * repeated getData does not start a second countdown.
     */
    private ScheduledExecutorService m_timer;

    /**
     * Overwritten in getData from the "isShowCore" bundle flag, defaulting to false.
     */
    public boolean isShowAlwaysOnTopService = true;
    /**
     * While true, onTouch swallows every touch; getData resets it to false.
     */
    public boolean isConfigurationChanged = false;

    /**
     * True from onCreateView until onPause; the socket-poll timer cancels itself within about a
     * second after seeing false.
     */
    private boolean isActive = false;

    /**
     * Timeout in countdown ticks of one second each; -1 means no countdown is started.
     */
    private int m_nTimeout = 0;
    private int m_iCloseCount = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			log.print("[IntercomRecieveCallModule] handler mCore.m_nCurrModule : " + mCore.m_nCurrModule);
			if(mCore.m_nCurrModule == 34)
			{
				log.print("[IntercomRecieveCallModule] handlerMessage - msg: " + msg.what);
				if(msg.what == 9000) 
				{
					mApp.getIntercomManager().endCall();
					exit();
				}
			}
			else
			{
				// Another module is current, so the handler detaches itself and the intercom
				// manager stops delivering messages here.
				mApp.getIntercomManager().setHandler(null);
			}
		}
	};

	private static final int MSG_INTERCOM_RECIEVE_CALL_INDEX_START = 3400;
	public static final int CMD_INTERCOM_RECIEVE_ASYNC_LOAD = 200;
	/**
	 * Equals 3400; handleWorkThread posts it and handleUIMessage reacts to it.
	 */
	public static final int MSG_INTERCOM_RECIEVE_SHOW_PAGE = MSG_INTERCOM_RECIEVE_CALL_INDEX_START;

	public IntercomReceiveCallModule() {
		super(true);
	}

	public IntercomReceiveCallModule(ViewType viewType) {
		super(viewType);
	}

	public void showData() {

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	public Object setData() {
		return null;
	}

	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
			case MSG_INTERCOM_RECIEVE_SHOW_PAGE: {
				HideWaiting();
				break;
			}
		}
	}

	@Override
	public void handleWorkThread(int type, Object data) {
		switch (type) {
			// Posts SHOW_PAGE with zero delay, so the waiting indicator is hidden on the UI side.
			case CMD_INTERCOM_RECIEVE_ASYNC_LOAD:
				SetUiTimer(MSG_INTERCOM_RECIEVE_SHOW_PAGE,0,null);
				break;
		}
	}

	@Override
	public void updateView() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Set first because the handler acts only while this value is 34; exit and onDestroyView
		// later replace it with the top running module.
		mCore.m_nCurrModule = 34;

        // Runs when night mode is set, or when a night-mode object exists with screen status 3 and
        // screen option 4; it restores the screen timeout, stops that object and sets screen
        // status 1.
        if((mCore.mNightModeDateNTime != null && mCore.mSystemSettings.m_nScreenStatus == 3 && mCore.mSystemSettings.m_RCSetupData.m_ScreenOpt == 4)
                || mCore.mSystemSettings.m_bNightMode)
        {
            if (mCore.mNightModeDateNTime != null)
            {
                mCore.mNightModeDateNTime.restoreScreenTimeout();
                mCore.mNightModeDateNTime.quit();
            }
            mCore.mSystemSettings.setScreenStatus(1);
        }

        // Paired with the release in onDestroyView.
        mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_RECEIVE);
		isQuit = false;
		mRoot = inflater.inflate(R.layout.intercom_module_recieve_call, null);
		// Consumes every touch on the root so touches do not reach views beneath the prompt.
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// -1 when the extra is absent.
		int notiType = mData.getInt(getString(R.string.EXTRA_DATA_NOTIFICATION_TYPE), -1);
		log.print("[IntercomRecieveCallModule] onCreate() type = " + notiType);
		isActive = true;

		// Polls the signal socket and ends the call once it is disconnected
        if(notiType == 5)
        {
            if(mApp.getIntercomManager().isSignalSocketConnected == false)
            {
                log.print("[IntercomRecieveCallModule] onCreate() isSignalSocketConnected == false ... have to finish");
                exit();
            }

            // java.util.Timer runs the task on its own thread, first after 100 ms and then every
            // 1000 ms. It posts message 9000 to the handler rather than calling exit itself.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    log.print("[IntercomRecieveCallModule] onCreate() Timer -- connected " + mApp.getIntercomManager().isSignalSocketConnected);
                    if (mApp.getIntercomManager().isSignalSocketConnected == false) {
                        Message msg = new Message();
                        msg.what = 9000;
                        msg.obj = "";

                        if (handler != null) {
                            log.d("[Intercom][IntercomRecieveCallModule] onCreateView() endCall handler.sendMessage()");
                            handler.sendMessage(msg);
                        }
                        // Cancelling right after posting means the 9000 message is sent at most
                        // once.
                        timer.cancel();
                    }
                    if (!isActive) {
                        log.print("[IntercomRecieveCallModule] onCreateView() Timer will cancel ... ");
                        timer.cancel();
                    }
                }
            };
            timer.schedule(timerTask, 100, 1000);
        }

		mApp.getIntercomManager().sendMulticastMessage(2);
		mApp.getIntercomManager().setHandler(handler);
		init();
		return mRoot;
	}

	@Override
	public void onPause() {
		log.print("[IntercomRecieveCallModule] onPause()");
		isActive = false;
		super.onPause();
	}
	
	@Override
	public void onDestroyView() 
    {
        mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_RECEIVE);
		log.print("[IntercomRecieveCallModule] onDestroyView()");
		
		mCore.m_nCurrModule = mModuleManager.getTopRunning();
		log.print("[IntercomRecieveCallModule] onDestroyView mCore.m_nCurrModule : " + mCore.m_nCurrModule);
		
		mApp.getIntercomManager().sendMulticastMessage(1);
		// Stops only the countdown executor; the poll Timer ends itself through isActive, which
		// onPause clears.
		stopTimer();
		super.onDestroyView();
	}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/* ui 변수 세팅 */
	private void init() {
		log.print("[IntercomRecieveCallModule] init()");
		face = ClassCommon.getFont(getContext());
		content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
		// Parsed from a string resource, so it must hold an integer.
		maxLine = Integer.valueOf(getContext().getString(R.string.noti_2_max_cnt));
		curLine = 0;
		registerEvent();

		getData();

		// getData must run first because it sets totalLine. For example, if maxLine is 2, a
		// two-line body fills and centers in its parent, while a three-line body keeps the
		// layout's own parameters.
		if(totalLine <= maxLine)
		{
			content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
	}

	/* register view action method */
	public void registerEvent() {
		LinearLayout ll_btn_yes = (LinearLayout) mRoot.findViewById(R.id.ll_noti_yes_bg);
		ll_btn_yes.setOnTouchListener(this);
		LinearLayout ll_btn_no = (LinearLayout) mRoot.findViewById(R.id.ll_noti_no_bg);
		ll_btn_no.setOnTouchListener(this);
	}

	/* update ui with data */
	public void getData() 
	{
		// Any exception is printed and swallowed, leaving whatever views were already filled.
		try {
			if(isConfigurationChanged)
			{
				isConfigurationChanged = false;
			}

			btnNo = (TextView)mRoot.findViewById(R.id.tv_noti_no);
			btnYes = (TextView)mRoot.findViewById(R.id.tv_noti_yes);

            isShowAlwaysOnTopService = mData.getBoolean("isShowCore", false);
			callInfo = (IntercomCallTypeListData)mData.getParcelable(getString(R.string.EXTRA_DATA_CALL_TYPE_INFO));
			notiInfo = (IntercomNotificationData)mData.getParcelable(getString(R.string.EXTRA_DATA_NOTIFICATION_INFO));

			if(notiInfo != null)
			{
				m_nTimeout = (mData != null) ? notiInfo.getTimeOut() : -1;
				log.print("[IntercomRecieveCallModule]TimerTask m_nTimeout : " + m_nTimeout);

				// The first run is at 0 ms with count 0. For timeout 3, runs at 0, 1 and 2 s raise
				// the count to 3, and the run at 3 s ends the call; timeout 0 ends it on the first
				// run.
				if(m_timer == null && m_nTimeout != -1)
				{
					m_iCloseCount = 0;

					m_timer = Executors.newScheduledThreadPool(1);
					final Runnable closeRunnable = new Runnable() {
						@Override
						public void run() {
							log.print("[IntercomRecieveCallModule]TimerTask m_iCloseCount : " + m_iCloseCount);
							if( m_nTimeout <= m_iCloseCount )
							{
								try
								{
									log.print("[IntercomRecieveCallModule]TimerTask");
									mApp.getIntercomManager().endCall();
									exit();
									// Returning skips the increment once the limit is reached.
									return;
								}		
								catch ( Exception e )
								{
									// If endCall or exit throws, the count still increments and
									// the next tick tries again, since the condition stays true.
									e.printStackTrace();
								}	
							}

							m_iCloseCount++;
						}

					};

					m_timer.scheduleAtFixedRate( closeRunnable, 0, 1000, TimeUnit.MILLISECONDS );
				}
			}

			String str = notiInfo.getStrNotificationTitle();

			if(str != null) {
				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_title);
				tv.setText(str);
				tv.setTypeface(face);
				tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_title))));
			}

			str = notiInfo.getStrNotificationBodyText();

			if(str != null) {
				// split drops trailing empty strings, so "a\nb\n" counts as 2 lines.
				String[] values = str.split("\n");
				totalLine = values.length;

				content.setText(str);
				content.setTypeface(face);
				content.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents))));
			}

			// Button 1 text goes on the yes button and button 2 text on the no button.
			str = notiInfo.getStrNotificationBtn1Text();
			if(str != null)
			{
				btnYes.setText(str);
				btnYes.setTypeface(face);
				btnYes.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents))));
			}

			str = notiInfo.getStrNotificationBtn2Text();
			if(str != null)
			{
				btnNo.setText(str);
				btnNo.setTypeface(face);
				btnNo.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents))));
			}

			btnYes.setGravity(Gravity.CENTER);
			btnNo.setGravity(Gravity.CENTER);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public ArrayList<?> setArrayData() {
		return null;
	}

	/**
	 * Called from the handler, from the countdown on the executor thread, and from both buttons.
	 * It releases the pre-opened camera with true before quit().
	 */
	private void exit() {
		log.print("[IntercomRecieveCallModule] exit called");
		mCore.m_nCurrModule = mModuleManager.getTopRunning();
		log.print("[IntercomRecieveCallModule] exit mCore.m_nCurrModule : " + mCore.m_nCurrModule);
		mApp.getIntercomManager().releasePreOpenedCamera(true);
		quit();
	}

	/**
	 * Resets the count and shuts the executor down so no new countdown runs start; the null lets a
	 * later getData create a fresh one.
	 */
	public void stopTimer() {
		m_iCloseCount = 0;
		try {
			if (m_timer != null) {
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 1 sets the yes button and type 2 the no button; other values are ignored.
	 */
	public void setBtnStr(int type, String value) {
		switch(type) {
			case 1 :
				btnYes.setText(value);
				break;
			case 2 :
				btnNo.setText(value);
				break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(isConfigurationChanged)
		{
			return true;
		}
		
		switch (v.getId()) {
			// Down shows the pressed background and plays the haptic beep, up or cancel restores
			// the normal background, and only up acts.
			case R.id.ll_noti_no_bg: 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					mCore.PlayHapticBeep();
					v.setBackgroundResource(R.drawable.button_red_p);
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					v.setBackgroundResource(R.drawable.button_red_n);
					
					log.print("[IntercomRecieveCallModule] onTouch intercomRefuse : " );
					// The handler is detached after exit so a later socket-loss message can no
					// longer reach this module, and then the call is refused.
					exit();
					mApp.getIntercomManager().setHandler(null);
					mApp.getIntercomManager().intercomRefuse();
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundResource(R.drawable.button_red_n);
				}
				break;
			}
			
			case R.id.ll_noti_yes_bg:
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					mCore.PlayHapticBeep();
					v.setBackgroundResource(R.drawable.button_green_p);
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					v.setBackgroundResource(R.drawable.button_green_n);
					
					// Accepting exits, closes the intercom module, detaches the handler and starts
					// the call. The bundle reuses the same call and notification info for the call
					// module.
					exit();
					mApp.getModuleManager().closeIntercomModule();
					mApp.getIntercomManager().setHandler(null);
					mApp.getIntercomManager().intercomCall();
					
					final Bundle bundle = new Bundle();
					bundle.putParcelable(getString(R.string.EXTRA_DATA_CALL_TYPE_INFO), callInfo);
					bundle.putParcelable(getString(R.string.EXTRA_DATA_NOTIFICATION_INFO), notiInfo);

					// new Handler() uses the looper of the thread delivering touches, so the call
					// module starts on that thread 300 ms later.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mCore.RunIntercomCallModule(bundle);
						}
					}, 300);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundResource(R.drawable.button_green_n);
				}
				
				break;
			}
			default:
				break;
		}		
		
		// Returning true on every action keeps the up and cancel events coming to this view after
		// the down.
		return true;
	}
	
	/**
	 * Only plays the haptic beep.
	 */
	public void osClick(View v) {
		mCore.PlayHapticBeep();
	}
}
