/*
 * Base for SNP-2 module pages: it keeps the shared SNP2MainModule, a delayed waiting indicator and
 * a hold timer on the menu button. setProgressBar always cancels the pending Timer first. It then
 * either schedules a task that posts message 0 to mProgressHandler after the delay, which shows
 * progress_area, or posts message 1 at once to hide it. On the menu button, ACTION_DOWN stops the
 * current TCP command and, unless nPageDetail is 50, arms a 3000 ms message. Releasing or
 * cancelling first removes that message; otherwise m_Handler opens browser page 50. init needs
 * mRoot already set, and thread checks and stops are passed to pMain.
 */
package com.bratevo.tcandroid.module.snp2;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.custom.CustomSNP2OptionBar;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SNP2Base extends DefaultFragment implements View.OnTouchListener {
	
	public static final int NOW_PLAYING_MYMUSIC = 0;
	public static final int NOW_PLAYING_WINDOW_MEDIA = 1;
	public static final int NOW_PLAYING_RHAPSODY_NORMAL = 2;
	public static final int NOW_PLAYING_RHAPSODY_RADIO = 3;
	public static final int NOW_PLAYING_PANDORA = 4;
	public static final int NOW_PLAYING_SIRIUS_XM_CHANNEL = 5;
	public static final int NOW_PLAYING_SIRIUS_XM_ON_DEMAND = 6;
	public static final int NOW_PLAYING_V_TUNER_STATION = 7;
	public static final int NOW_PLAYING_V_TUNER_PODCASTS = 8;
	public static final int NOW_PLAYING_DEEZER_NORMAL = 9;
	public static final int NOW_PLAYING_DEEZER_RADIO = 10;
	
	public static final int TYPE_FLING = 101;
	
	public SNP2MainModule pMain;
	public int mTypeNowPlaying = -1;
	private LinearLayout progress = null;
	
	protected boolean isProgress = false;
	
	public View mRoot;
	
	protected Timer mOverlayTimer = null;
	protected Timer mProgressTimer = null;
	protected Timer mTimer = null;
	public int nPageDetail = 0;	

	public boolean m_bOptionBarClick = false;
	
	public boolean isConfigurationChanged = false;
	
	public CustomSNP2OptionBar OptionBar = null;
	
	public SNP2Base() {
		
	}
	
	/**
	 * nPageDetail is copied once here, so later changes to pMain.nPageDetail do not reach this
	 * page.
	 */
	public SNP2Base(SNP2MainModule main) {
		pMain = main;
		nPageDetail = pMain.nPageDetail;
	}
	
	@Override
	public boolean quit() {

		return super.quit();
		
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Every touch-down resets pMain.nGoBackCnt to 30; other actions leave it alone.
			pMain.nGoBackCnt = 30;
		}
	}	

	public void closeOption() {
		if (OptionBar != null)
			OptionBar.closeCtrlBarPopup();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		HideWaiting();
		ThreadStop(false);
	}
	
	public void init() {
		// If progress_area is not in the layout, progress stays null and mProgressHandler ignores
		// show and hide messages.
		progress = (LinearLayout) mRoot.findViewById(R.id.progress_area);

		log.print("!!!!!!!!!!!! progress :" + progress);

		setProgressBarParam();
	}
	
	public void osTouch(int viewId, int eventId)
	{
		log.print("osTouch() - " + DBParser.EventName(eventId) + " - " + getClass().getSimpleName());

		
		if(viewId == R.id.btn_snp2_now_playing_menu || viewId == R.id.ibtn_menu)
		{
			if(eventId == MotionEvent.ACTION_DOWN)
			{
				pMain.StopTCPCmd();
				// On page 50 no hold timer is armed, so holding the menu button there only stops
				// the TCP command.
				if (nPageDetail != 50) {
					bIsHold = false;
					m_Handler.sendEmptyMessageDelayed(0, 3000);
				}
			}
			else if(MotionEvent.ACTION_UP == eventId || eventId == MotionEvent.ACTION_CANCEL)
				m_Handler.removeMessages(0);
		}
	}
	
	public boolean bIsHold = false;
	public Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				bIsHold = true;
				log.print("3초가 지났습니다 - SNP-2 Top list로 이동...");
				pMain.playBeep();
				pMain.ShowMenuBrowserPage(50);
			}
		}
	};
	
	

	/**
	 * Uses its own codes 1 to 7; any other value, including 0, falls back to pMain.strSNP2Name.
	 */
	public String GetServiceName(int nNowPlayingType)
	{
		String strName;
		switch(nNowPlayingType)
		{
			case 1:
				strName = "My Music";
				break;
			case 2:
				strName = "Pandora";
				break;
			case 3:
				strName = "Napster";
				break;
			case 4:
				strName = "SiriusXM";
				break;
			case 5:
				strName = "vTuner";
				break;
			case 6:
				strName = "Windows Media";
				break;
			case 7:
				strName = "Deezer";
				break;
			default:
				strName = pMain.strSNP2Name; // SNP2 Name
				break;
		}
		
		return strName;
	}	


	// ProgressBar 크기 지정
	private void setProgressBarParam() {
		try {
			ProgressBar pb = (ProgressBar) mRoot.findViewById(R.id.pb_spiner );
			if (pb == null) return;
			
			// Both sides come from getViewWidth(70), so the spinner stays square.
			pb.getLayoutParams().width = mApp.getViewWidth(70);
			pb.getLayoutParams().height = mApp.getViewWidth(70);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ThreadStop(boolean bIsExitActivity)
	{
		pMain.ThreadStop(bIsExitActivity);
	}
	
	public boolean isThreadAlive()
	{
		return pMain.isThreadAlive();
	}	
	
	/**
	 * 썸네일 다운로드 쓰레드를 중지한다.
	 */
	
	public Thread thImageDownLoad = null; // 썸네일 전용 쓰레드
	public boolean bIsImageDownLoadThreadStop = false;
	public void stopImageDownloadThread()
	{
		try 
		{
			if(thImageDownLoad != null && thImageDownLoad.isAlive())
			{
				// Only raises the flag; the thread is neither interrupted nor joined here.
				bIsImageDownLoadThreadStop = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowWaiting()
	{
		// With the 2000 ms delay the indicator appears only if the wait lasts that long; the hide
		// path posts at once and does not use its delay.
		setProgressBar(true, 2000);
	}
	
	public void ShowWaiting(long nDelay)
	{
		setProgressBar(true, nDelay);
	}
	
	public void HideWaiting()
	{
		setProgressBar(false, 500);
	}
	
	public void setProgressBar(boolean _show, long _schedule) {

		this.isProgress = _show;
		// Cancelling first lets a quick hide stop a pending show: ShowWaiting followed by
		// HideWaiting 800 ms later cancels the timer, so progress_area is never made visible.
		exitProgressTimer();

		// show Progress
		if (_show) {
			// A new Timer is made each time because a cancelled Timer cannot schedule again.
			mProgressTimer = new Timer();
			TimerTask taskProgress = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the Timer's own thread, so it posts to the handler instead
					// of touching the view.
					mProgressHandler.sendEmptyMessage(0);
				}
			};
			mProgressTimer.schedule(taskProgress, _schedule);

		}
		// hide Progress
		else {
			mProgressHandler.sendEmptyMessage(1);
		}

	}

	Handler mProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (progress != null) {
				if (msg.what == 0) {
					progress.setVisibility(View.VISIBLE);
				} else {
					progress.setVisibility(View.GONE);
				}
			}

		}

	};
	
	public void exitProgressTimer() {
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer = null;
		}
	}
	
	public void setEventMenuBtn(int nMode) {
		if (OptionBar != null) OptionBar.setListener(nMode);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) { return true; }

}
