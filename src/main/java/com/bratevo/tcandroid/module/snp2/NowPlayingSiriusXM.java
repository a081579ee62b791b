/*
 * Runs the SiriusXM now-playing screen: every touch goes to the base class, pressed and released
 * images are swapped on two status buttons, and each release is mapped to a transport command, a
 * favorites action, go-to-live or a browser page. Network actions run on a worker thread kept in
 * pMain.thTCPCmd. A new action is dropped while isThreadAlive() is true. The worker shows a
 * waiting indicator and clears it in finally. After each comm call, the outcome is read from
 * pMain.m_Ret. The notification listener is installed in pMain on resume and after a configuration
 * change.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_SIR;

import java.util.Arrays;
import java.util.Hashtable;

public class NowPlayingSiriusXM extends NowPlayingBase implements View.OnTouchListener{

	public NowPlayingSiriusXM(SNP2MainModule pMain, int TypeNowPlaying) {
		super(pMain, TypeNowPlaying);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View mView = super.onCreateView(inflater, container, savedInstanceState);
		init();
		registerEvent();
		
		return mView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    init();
	    registerEvent();
		// The layout is rebuilt by init(), so the notification callbacks are pointed back at this
		// screen's listener.
		pMain.NotiHandler = m_NotiHandler;	    
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// This flag stays true from onResume until onPause clears it.
		pMain.bIsChildResumed = true;
		pMain.NotiHandler = m_NotiHandler;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		pMain.bIsChildResumed = false;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		pMain.HideWaiting();
	}

	@Override
	public void registerEvent(){
		super.registerEvent();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    try{
    		// While a configuration change is pending, touches are consumed and nothing happens.
    		if(isConfigurationChanged)
    			return true;
    		
    		int nId = v.getId();
    		int nAction = event.getAction();
    		
    		super.onTouch(v, event);
    		ImageButton ibtn = null;
    		if(v instanceof ImageButton){
    			ibtn = (ImageButton)v;  		
    		}
    	    switch(nId){
	    	// The pressed image is set on DOWN, and the off image comes back on UP or CANCEL, so
	    	// an aborted press still restores it.
	    	case R.id.ibtn_status1:
	    		if(nAction == MotionEvent.ACTION_DOWN){
	    			ibtn.setImageResource(R.drawable.indicator_categorieson);	    			
	    		}else if(nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP){
	    			ibtn.setImageResource(R.drawable.indicator_categoriesoff);	    			
	    		}
	    		break;	    		
	    	case R.id.ibtn_status2:
	    		// The go-to-live pressed image is shown only when nLiveOff is 1, which is the same
	    		// state in which osTouch sends goToLive.
	    		if(pMain.g_playInfo.statInfo.nLiveOff == 1){
	    			
		    		if(nAction == MotionEvent.ACTION_DOWN){
		    			ibtn.setImageResource(R.drawable.indicator_gotolive_press);	    			
		    		}else if(nAction == MotionEvent.ACTION_CANCEL || nAction == MotionEvent.ACTION_UP){
		    			ibtn.setImageResource(R.drawable.indicator_gotolive);	    			
		    		}
	    		}
	    		break;
	    		
	        }

	    }catch(Exception e){
	    	e.printStackTrace();
	    }
			
		// This runs after the try block, so commands still fire if the image swap threw. Returning
		// true consumes every event, so this view keeps getting the later events of the gesture.
		osTouch(v, event);
		
		return true;
	}	
	
	public void osTouch(View v, MotionEvent event) {
		int nId = v.getId();
		int nAction = event.getAction();
		
		super.osTouch(nId, nAction);
		
		log.print("ONowPlayingSiriusXMActivity::onTouch()");
		
		// Every action reaches the base osTouch, but this screen acts only on release, so each tap
		// fires once.
		if(nAction != MotionEvent.ACTION_UP)
			return;
		
		switch(nId){
		case R.id.img_status_paused:
		case R.id.img_status_stop:
		case R.id.ibtn_play:
			// Command bytes go straight to NowPlayingSetControl: play is 6, pause 7, stop 8, skip
			// back 5 and skip ahead 9.
			SetPlayControl((byte) 6);
			return;
		case R.id.ibtn_status1:
			pMain.playBeep();
			pMain.ShowFavoritesBrowserPage(10);
			return;
		case R.id.ibtn_status2:
			if(pMain.g_playInfo.statInfo.nLiveOff == 1)
				goToLive();
			return;
		// Before opening page 502, nBeforePage is set to 10. Show info does the same with page
		// 504.
		case R.integer.img_btn_ctrl_channel_info:
			pMain.playBeep();
			pMain.nBeforePage = 10;
			pMain.ShowFavoritesBrowserPage(502);
			return;
		case R.integer.img_btn_ctrl_show_info:
			pMain.playBeep();
			pMain.nBeforePage = 10;
			pMain.ShowFavoritesBrowserPage(504);
			return;
		case R.id.ibtn_stop:
			SetPlayControl((byte) 8);
			return;
		case R.id.ibtn_skip_back:
			SetPlayControl((byte) 5);
			return;
		case R.id.ibtn_skip_ahead:
			SetPlayControl((byte) 9);
			return;
		case R.id.ibtn_pause:
			SetPlayControl((byte) 7);
			return;
		case R.integer.img_btn_ctrl_add_to_fav:
		case R.integer.img_btn_ctrl_add_to_fav_1:
		case R.integer.img_btn_ctrl_add_to_fav_2:
		case R.integer.img_btn_ctrl_add_to_fav_3:
		case R.integer.img_btn_ctrl_add_to_fav_4:
		case R.integer.img_btn_ctrl_add_to_fav_5:
			// All six add-to-favorites button variants share one handler.
			AddToFavorites();
			return;
		case R.integer.img_btn_ctrl_siriusxm_fav:
		case R.integer.img_btn_ctrl_siriusxm_fav_1:
			pMain.playBeep();
			pMain.ShowFavoritesBrowserPage(500);
			return;
		}
	}
	
	/**
	 * Skip back (5) and skip ahead (9) get a 30000L waiting timeout plus transport progress, and
	 * other commands use the default waiting call. Errors are read from pMain.m_Ret once
	 * NowPlayingSetControl returns.
	 */
	private void SetPlayControl(byte btCmdId) {
		log.print("ONowPlayingSiriusXMActivity::SetPlayControl() : " + btCmdId);
		// A command sent while an earlier thread is alive is dropped before the beep, so there is
		// no feedback.
		if(this.isThreadAlive()){
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		pMain.playBeep();
		if( btCmdId == 5
			|| btCmdId == 9
			)
		{
			ShowWaiting(30000L);
			showTransportProgress(true);
		}else{
			ShowWaiting();
		}

		// Every action in this screen, and the notification listener, writes to this same pMain
		// field.
		pMain.thTCPCmd = new Thread(new Runnable(){
			public void run(){
				try{
					pMain.m_msSiriusXMComm.NowPlayingSetControl(btCmdId);
					if(pMain.m_Ret.bIsError){
						
						// Code is an array, so Arrays.equals compares its contents. The skip-limit
						// error gets its own notice, and any other error gets the generic one.
						if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SKIP_EXCEEDED, pMain.m_Ret.Code)){
							// ShowNotiPage reads these keys: the timeout is 3000, notiType is 1,
							// and a single OK button is given as btn1.
							Hashtable<String, Object> oInfo = new Hashtable<String, Object>();
							oInfo.put("nTimeOut", 3000);
							oInfo.put("notiType", 1);
							oInfo.put("title", "Rewind/Fast Forward Limit Exceeded");
							oInfo.put("content", "Sorry you've reached the Rewind/Fast Forward limit for this channel.");
							oInfo.put("btn1", "OK");
							pMain.ShowNotiPage( oInfo );										
						}else{
							// error 처리
							pMain.ShowNotiTCPRevError();
						}
					}					
				}catch(Exception e){
					log.print("SetPlayControl() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				}finally{
					// The indicator and transport progress are cleared on success, on error and on
					// exception. Progress is cleared even for commands that never turned it on.
					HideWaiting();
					showTransportProgress(false);
				}
			}				
		});
		pMain.thTCPCmd.start();		
	}	
	
	/**
	 * The channel id comes from statInfo.authDatas cast to SNP2_STATUS_INFO_SIR. A null value or a
	 * failed cast throws inside the try, and its message is shown through ShowNotiPage.
	 */
	private void goToLive() {
		log.print("goToLive()");
		if(this.isThreadAlive()){
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		pMain.playBeep();
		ShowWaiting(30000L);
		showTransportProgress(true);

		pMain.thTCPCmd = new Thread(new Runnable(){
			public void run(){
				try{
					SNP2_STATUS_INFO_SIR info = (SNP2_STATUS_INFO_SIR)pMain.g_playInfo.statInfo.authDatas;
					if(info == null)
						throw new Exception("info == null");
					
					pMain.m_msSiriusXMComm.GoToLive(info.strChannelId);
					if(pMain.m_Ret.bIsError){
						// error 처리
						pMain.ShowNotiTCPRevError();
					}					
				}catch(Exception e){
					log.print("SetPlayControl() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				}finally{
					HideWaiting();
					showTransportProgress(false);
				}
			}				
		});
		pMain.thTCPCmd.start();		
	}
	

	/**
	 * The channel id and strLocName are sent. An existing favorite gives a plain message, and
	 * success gives a notice with notiType 11 and timeout 3000 but no btn1 key. No transport
	 * progress is shown here.
	 */
	private void AddToFavorites() {
		log.print("ONowPlayingSiriusXMActivity::AddToFavorites()");
		if(this.isThreadAlive()){
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}

		pMain.playBeep();		
		ShowWaiting();

		pMain.thTCPCmd = new Thread(new Runnable(){
			public void run(){
				try{
					SNP2_STATUS_INFO_SIR info = (SNP2_STATUS_INFO_SIR)pMain.g_playInfo.statInfo.authDatas;
					if(info == null)
						throw new Exception("info == null");
					
					pMain.m_msSiriusXMComm.AddToFavorites(info.strChannelId, pMain.g_playInfo.statInfo.strLocName);
					if(pMain.m_Ret.bIsError){
						if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code)){
							String msg = pMain.g_playInfo.statInfo.strLocName + "\nis already in your Favorites List.";
							pMain.ShowNotiPage(msg, false);							
						}else
							pMain.ShowNotiTCPRevError();
					}else{
						Hashtable oInfo = new Hashtable();
						oInfo.put("nTimeOut", 3000);
						oInfo.put("notiType", 11);
						oInfo.put("title", "Confirmation");
						String msg = pMain.g_playInfo.statInfo.strLocName + "\nhas been added to your Favorites List.";
						oInfo.put("content", msg);
						pMain.ShowNotiPage( oInfo );						
					}
					
				}catch(Exception e){
					log.print("AddToFavorites() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				}finally{
					HideWaiting();
					log.print("AddToFavorites() - end");
				}
			}
		});
		pMain.thTCPCmd.start();		
	}	
	

	/**
	 * Each click starts a new thread in pMain.thTCPCmd without the isThreadAlive() check the
	 * commands use. The action depends on pMain.nNotiPage: 111 and 503 pass the button number to
	 * SetInactivityTimeout, 508 calls GotoServiceTop(4), and any other value beeps and calls
	 * closeNotif(1000).
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		@Override
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("ONowPlayingSiriusXMActivity::onNotiClicked(%d)", nButtonNo));
			
			pMain.thTCPCmd = new Thread(new Runnable(){
				public void run(){
					try {
						switch(pMain.nNotiPage){
						case 111:
						case 503:
							pMain.SetInactivityTimeout(nButtonNo);
							break;
						case 508:
							pMain.GotoServiceTop(4);
							// nNotiPage is reset to 0 so a later click is not sent to
							// GotoServiceTop again.
							pMain.nNotiPage=0;
							break;
						default:
							pMain.playBeep();
							pMain.closeNotif(1000);
							break;
						}												
					} catch(Exception e) {
			    		log.print("onNotiClicked() error : " + e);
					} finally {
						log.print(String.format("onNotiClicked(%d) - end", nButtonNo));
					}
				}
			 });
			pMain.thTCPCmd.start(); 
		}

		@Override
		public void onNotiCloseTimeOut() {
			// When a notification times out, it is only logged.
			log.print("onNotiCloseTimeOut()");
		}
	};	
}
