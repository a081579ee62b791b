/*
 * Handles connectivity broadcasts only when remote access is on and the saved ACCESS_NETWORK value
 * is 1. It records whether Wi-Fi or mobile data is active and starts a 100 ms ticker. Once
 * m_nTimeout ticks have passed, the ticker checks isValidAutoSwitching. If switching is allowed,
 * it moves the core to local access for Wi-Fi or to remote access for mobile, then shuts itself
 * down. The timer, tick count and network type are static, so a broadcast that arrives during the
 * wait resets the count and changes the target, and the pending switch acts on the latest network.
 */
package com.bratevo.tcandroid.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private static final Logger log = new Logger("NetworkChangeReceiver", Logger.Levels.DEBUG);

	/**
	 * At most one executor exists at a time. A non-null value means a countdown is running, and
	 * startTimer then only resets the count.
	 */
	public static ScheduledExecutorService m_timer = null; // timeout timer
	/**
	 * Written from two threads: the broadcast thread resets it and the timer thread increments it.
	 * For this reason both writes lock on the class.
	 */
	private static volatile int m_iCloseCount = 0;
	public int m_nTimeout = -1;
	private final int DEFALUT_WAIT_TIME = 50; // 50 ticks of 100ms = 5 sec
	public static int network_type = ConnectivityManager.TYPE_WIFI; // default wi-fi

	@Override
	public void onReceive(final Context context, final Intent intent) {
		log.print("[NetworkChangeReceiver] [OffSite] onReceive !!");

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Defaults to 1 when nothing has been stored, so auto-switching is enabled until a
		// different value is saved.
		int savedAccessIndex = SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1);
		log.print("[NetworkChangeReceiver] [OffSite] savedAccessIndex : " + savedAccessIndex);
		if(TCApp.getInstance().getTCCore().mSystemSettings.getUseRemoteAccess() && savedAccessIndex==1) {
			NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			if (activeNetwork != null) {
				log.print("[NetworkChangeReceiver] [OffSite] activeNetwork.getTypeName : " + activeNetwork.getTypeName()
						+ ", activeNetwork.isConnected() : " + activeNetwork.isConnected() + ",  activeNetwork.isConnectedOrConnecting() : " + activeNetwork.isConnectedOrConnecting());

				// isConnectedOrConnecting also accepts a network that is still connecting. Any
				// other type or state leaves a running timer untouched.
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnectedOrConnecting()) {
					// connected to wifi
					network_type = activeNetwork.getType();
					startTimer(50); // switch after 50 timer ticks
					
				}
				else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnectedOrConnecting()) {
					// connected to mobile network provider
					network_type = activeNetwork.getType();
					startTimer(50); // switch after 50 timer ticks
				
				}
				else {
					log.print("[NetworkChangeReceiver] [offsite] maybe offline");
				}
			}
			else {
				// not connected to the internet
				log.print("[NetworkChangeReceiver] [offsite] activeNetwork is null");
			}
		}
	}
	
	/**
	 * Returns true only when the model is not URC and the main activity exists and is not paused,
	 * stopped or destroyed. In the background case it sets MainActivity.isConnectivityChanged
	 * instead of allowing the switch.
	 */
	public static boolean isValidAutoSwitching() {
		MainActivity m_MainActivity = TCApp.getMainActivity();

		log.print("[NetworkChangeReceiver] [OffSite] TCCore.MODEL.bIsURCModel : " + TCCore.MODEL.bIsURCModel);
		// URC 용은 Network 변경시 AutoSwitching 하지 않음
		if(TCCore.MODEL.bIsURCModel) {
			return false;
		}
		if(m_MainActivity != null) {
			ITCData.ActivityState state = m_MainActivity.getState();
			log.print("[NetworkChangeReceiver] [OffSite] state : " + state);
			if(state == ITCData.ActivityState.PAUSED ||
					state == ITCData.ActivityState.STOPPED ||
					state == ITCData.ActivityState.DESTROYED) {
				MainActivity.isConnectivityChanged =true;
				log.print("[NetworkChangeReceiver] [offsite] isConnectivityChanged >>> " + MainActivity.isConnectivityChanged);
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	
	// DEFALUT_WAIT_TIME == 5초 후에 변경 됨.
	private void startTimer(int timeout) {
		log.print("[NetworkChangeReceiver] startTimer - timeout : " + timeout + ", (m_timer == null) : "
				+ (m_timer == null));
		// Resetting the count restarts the wait. For example, broadcasts at 0 s and 3 s lead to a
		// switch at about 8 s, not 5 s.
		synchronized (NetworkChangeReceiver.class) {
			m_iCloseCount = 0;
		}
		m_nTimeout = timeout;
		// A timeout of zero or less starts nothing. When an executor already exists, only the
		// count reset above takes effect.
		if (m_timer == null && m_nTimeout > 0) {
			m_timer = Executors.newScheduledThreadPool(1);
			Runnable mTask = new Runnable() {
				@Override
				public void run() {
					log.print("[NetworkChangeReceiver] timer m_iCloaseCount: " + m_iCloseCount + ", m_nTimeout : " + m_nTimeout);
					// With a timeout of 50 and a first run at zero delay, runs 1 to 50 raise the
					// count from 0 to 50. Run 51 performs the switch, about 5 s after the start.
					if (m_nTimeout <= m_iCloseCount) {
						try {
							if(isValidAutoSwitching() == false) {
								stopTimer();
								return;
							}

							if(network_type == ConnectivityManager.TYPE_WIFI) {
								log.print("[NetworkChangeReceiver] [OffSite] [modeChange] wifi 연결중, Locally...");
								makeToast("Connecting Locally...");
								// change Local
								TCApp.getInstance().getTCCore().m_bOffSite = true;		// Reset - Setting new accessMode after network changeed
								TCApp.getInstance().getTCCore().changeAccessLocal();
							}
							else if(network_type == ConnectivityManager.TYPE_MOBILE) {
								log.print("[NetworkChangeReceiver] [OffSite] [modeChange] 모바일 네트워크 연결중, via Internet...");
								makeToast("Connecting via Internet...");
								// change Remote
								TCApp.getInstance().getTCCore().m_bOffSite = false;		// Reset - Setting new accessMode after network changeed
								TCApp.getInstance().getTCCore().changeAccessRemote();
							}
							stopTimer();
							return;
						}
						catch (Exception e) {
							stopTimer();
							e.printStackTrace();
						}
					}

					synchronized (NetworkChangeReceiver.class) {
						m_iCloseCount++;
					}
				}
			};
			// The first run happens immediately, then every 100 ms after that.
			m_timer.scheduleAtFixedRate(mTask, 0, 100, TimeUnit.MILLISECONDS); // 100ms 마다 구동
		}
	}

	/**
	 * The task runs on the executor thread, so the toast is posted to the UI thread. Nothing is
	 * shown if there is no main activity.
	 */
	private void makeToast(final String msg) {		
		if(TCApp.getMainActivity() != null) {
			TCApp.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TCApp.getMainActivity(), msg, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * shutdown lets a run already in progress finish. Setting the field to null lets the next
	 * startTimer create a fresh executor.
	 */
	private void stopTimer() {
		log.print("[NetworkChangeReceiver] stopTimer()");
		try {
			if (m_timer != null) {
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

}
