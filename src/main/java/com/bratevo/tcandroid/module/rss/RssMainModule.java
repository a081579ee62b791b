/*
 * Hosts the RSS module. When its view is created it shows a short connecting or loading
 * notification, and it creates a CRSSLauncher and starts RSS only when that notification is
 * destroyed. The work-thread command CMD_RSS_ASYNC_LOAD posts MSG_SRSS_SHOW_VIEWP back to the UI,
 * which clears the page info and hides the waiting state. Child screens such as QuoteSettingsList
 * are placed in id_rss_main by updateMainView, and a state listener records the current one in
 * mMainView and removes those that quit. CheckRssNetwork re-posts itself every second until the
 * launcher reports a connection.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType0Connect;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

public class RssMainModule extends EventFragment {
	/**
	 * The command id goes to the work thread; the UI message ids start at 500, so
	 * MSG_SRSS_SHOW_VIEWP is 500 and MSG_CHECK_NETWORK_AND_ENTER_RSS is 501.
	 */
	public static final int CMD_RSS_ASYNC_LOAD = 200;
	public static final int MSG_RSS_INDEX_START = 500;
	public static final int MSG_SRSS_SHOW_VIEWP = MSG_RSS_INDEX_START;
	public static final int MSG_CHECK_NETWORK_AND_ENTER_RSS = MSG_RSS_INDEX_START + 1;
	private View mRoot, id_rss_main;
	/**
	 * Set by the state listener to the child fragment now shown; cleared on DETACHED and in
	 * onDestroyView.
	 */
	public DefaultFragment mMainView;
	/**
	 * Stays null until the loading notification's onDestroy runs, and is cleared again in
	 * onDestroyView, so code using it must expect null.
	 */
	public CRSSLauncher m_pRssLauncher = null;
	
	@Override
	public void handleUIMessage(Message msg) {

		switch (msg.what) {
		case MSG_SRSS_SHOW_VIEWP:
			TCApp.getStatusBar().setPageInfo(null);
			HideWaiting();
			break;
		case MSG_CHECK_NETWORK_AND_ENTER_RSS:
			CheckRssNetwork ();
			break;
		}
	}

	@Override
	public void handleWorkThread(int cmd, Object obj) {
		switch (cmd) {
		case CMD_RSS_ASYNC_LOAD: {
			// The literal 00 is octal zero, so the message is posted with no delay.
			SetUiTimer(MSG_SRSS_SHOW_VIEWP, 00, null);

			break;
		}
		}
	}

	public void updateView() {

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.rss_module_main, container, false);
		id_rss_main = mRoot.findViewById(R.id.id_rss_main);
		init();
		return mRoot;
	}

	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMainView != null) {
			// The child is asked to quit before the references are dropped, so its own teardown
			// can still run.
			mMainView.quit();
		}
		mMainView = null;

		m_pRssLauncher = null;
	}

	public void init() 
	{
		mCore.m_nCurrModule = 5;
		final int nService = mData.getInt("nService");
		final String room_name = mData.getString("name");
		
		// nService 2 uses the connect notification, which has no title or text. Any other value
		// shows a titled notification whose text comes from GetTextInLoadingPopup(nService). Both
		// use timeout 1, quit themselves on timeout and start the launcher in onDestroy.
		if(nService == 2)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("timeout", 1);
			
			final NotificationType0Connect notificationType0Connect = new NotificationType0Connect();
			notificationType0Connect.setBundle(bundle);
			notificationType0Connect.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment fragment) {
					
					if(notificationType0Connect != null){
						notificationType0Connect.quit();
					}
				}
				
				@Override
				public void onDestroy(NotificationFragment fragment) {
					//enter rss..
					m_pRssLauncher = new CRSSLauncher(RssMainModule.this);
					m_pRssLauncher.m_strRoomName = room_name;
					m_pRssLauncher.StartRSS(nService);
				}
				
				@Override
				public void onBtnClicked(NotificationFragment fragment, int btn,
						int rtn) {
					
				}
			});
			
			mCore.send2UI(110, notificationType0Connect);
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("title", "Notification");
			bundle.putInt("timeout", 1);
			bundle.putString("content", CRSSLauncher.GetTextInLoadingPopup(nService));
			
			final NotificationType0 notificationType0 = new NotificationType0();
			notificationType0.setBundle(bundle);
			notificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment fragment) {
					
					if(notificationType0 != null){
						notificationType0.quit();
					}
				}
				
				@Override
				public void onDestroy(NotificationFragment fragment) {
					//enter rss..
					m_pRssLauncher = new CRSSLauncher(RssMainModule.this);
					m_pRssLauncher.m_strRoomName = room_name;
					m_pRssLauncher.StartRSS(nService);
				}
				
				@Override
				public void onBtnClicked(NotificationFragment fragment, int btn,
						int rtn) {
					
				}
			});
			mCore.send2UI(110, notificationType0);
		}
		// The load command is queued as soon as the notification is sent, without waiting for the
		// launcher to exist.
		setThreadEvent(CMD_RSS_ASYNC_LOAD);
	}	

	public void updateMainView(final Fragment fragment) {
    	// Does nothing while the activity is finishing or when fragment is null. The fragment must
    	// be a DefaultFragment, or the cast throws ClassCastException. commitAllowingStateLoss
    	// lets the swap go through even after the state has been saved.
    	if(getActivity().isFinishing() || fragment == null)
    		return;
    	final FragmentManager fm = getChildFragmentManager();
    	if (fragment != null){
    		((DefaultFragment) fragment).setOnFragmentStateListener(mMainFragmentStateListener);
    		FragmentTransaction ft = fm.beginTransaction();
    		ft.replace(R.id.id_rss_main, fragment);
    		ft.commitAllowingStateLoss();
    	}
	}

	private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() 
	{
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) 
		{
			// State changes are applied on the UI through SetUiRunnable. QUIT removes the
			// fragment, DETACHED hides the container and clears mMainView, and every other state
			// makes the fragment current and shows the container.
			SetUiRunnable(new Runnable() {
				
				@Override
				public void run() {
					try 
					{
						if(state == ITCData.FragmentState.QUIT)
						{
							FragmentManager fm = getChildFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.remove(fragment);
							ft.commitAllowingStateLoss();
						}
						else
						{
							if(state == ITCData.FragmentState.DETACHED){
								id_rss_main.setVisibility(View.GONE);
								mMainView = null;
							}
							else
							{
								mMainView = fragment;
								id_rss_main.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.print("mMainFragmentStateListener "+" fragment : "+fragment+" state : "+state);

				}
			});
		}
	};
	
	// Polls every second until the connection is up, then launches RSS
	private void CheckRssNetwork ()
	{
		try {
			// Polling stops once the launcher's notificationType0 is null. It also stops after any
			// exception, including a launcher that is still null, because no retry is scheduled in
			// the catch.
			if (m_pRssLauncher.notificationType0 != null)
			{
				log.print("279 [CheckRssNetwork][K20] in NotificationType0Activity");
				if (m_pRssLauncher.CheckConnection() == true)
				{
					m_pRssLauncher.LaunchRss();
				}
				else
				{
					SetUiTimer(MSG_CHECK_NETWORK_AND_ENTER_RSS, 1000, null);
				}
			}
			else
			{
				log.print("422 [CheckRssNetwork][K20] CheckRssNetwork STOP!!");
			}
		} catch (Exception e) {
			log.print("427 [CheckRssNetwork][K20] CheckRssNetwork Exception");
			e.printStackTrace();
		}	
	}
}
