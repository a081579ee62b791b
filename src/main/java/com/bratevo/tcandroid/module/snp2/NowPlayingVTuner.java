/*
 * Runs the vTuner now-playing screen: touches go to the base class, and each release maps to a
 * transport command, add-to-favorites, station info, the vTuner favorites list or similar
 * stations. Network actions run on a worker thread in pMain.thTCPCmd. A new action is dropped
 * while isThreadAlive() is true, and the waiting indicator is cleared in finally. The favorites
 * item is built from pMain.g_trackInfo. The notification listener is installed in pMain on resume
 * and after a configuration change.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;

import java.util.Arrays;

public class NowPlayingVTuner extends NowPlayingBase implements View.OnTouchListener{

	public NowPlayingVTuner(SNP2MainModule pMain, int TypeNowPlaying) {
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
    		
    		v.getId();
    		event.getAction();
    		
    		// The base handler and osTouch share one try, so an exception from either is swallowed
    		// with no log. Every event returns true, so the later events of the gesture keep
    		// coming.
    		super.onTouch(v, event);    		
    		osTouch(v, event);
	    }catch(Exception e){
	    }

		return true;
		
	}	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}	
	
	public void osTouch(View v, MotionEvent event) {
		int nId = v.getId();
		int nAction = event.getAction();
		
		super.osTouch(nId, nAction);
		
		log.print("ONowPlayingVTunerActivity::onTouch()");
		
		// Every action reaches the base osTouch, but commands fire only on release.
		if(nAction != MotionEvent.ACTION_UP)
			return;
		
		switch(nId){
		case R.id.img_status_paused:
		case R.id.img_status_stop:
		case R.id.ibtn_play:
			// Command bytes: play is 6, rewind 10, forward 11, stop 8 (used by both stop buttons)
			// and pause 7.
			SetPlayControl((byte) 6);
			return;
		case R.id.ibtn_rewind:
			SetPlayControl((byte) 10);
			return;
		case R.id.ibtn_forward:
			SetPlayControl((byte) 11);
			return;
		case R.id.ibtn_stop:
		case R.id.ibtn_stop_1:
			SetPlayControl((byte) 8);
			return;
		case R.id.ibtn_pause:
			SetPlayControl((byte) 7);
			return;
		// Station info opens on the calling thread. It has no worker and no isThreadAlive() check.
		case R.integer.img_btn_ctrl_station_info:
			StationInfo();
			return;
		case R.integer.img_btn_ctrl_add_to_fav:
		case R.integer.img_btn_ctrl_add_to_fav_1:
		case R.integer.img_btn_ctrl_add_to_fav_2:
		case R.integer.img_btn_ctrl_add_to_fav_3:
		case R.integer.img_btn_ctrl_add_to_fav_4:
		case R.integer.img_btn_ctrl_add_to_fav_5:
			AddToFavorites();
			return;
		case R.integer.img_btn_ctrl_vtuner_fav:
		case R.integer.img_btn_ctrl_vtuner_fav_1:
			pMain.playBeep();
			pMain.ShowFavoritesBrowserPage(400);
			return;
		// Similar stations uses the popup browser instead of the favorites browser, and it sets
		// nBeforePage to 10 first.
		case R.integer.img_btn_ctrl_similar_stations:
			pMain.playBeep();
			pMain.nBeforePage = 10;
			pMain.ShowPopupBrowserPage(409);
			return;
		}
	}
	
	
	/**
	 * All commands use the default waiting call here, with no extended timeout and no transport
	 * progress.
	 */
	private void SetPlayControl(byte btCmdId) {
		log.print("ONowPlayingVTunerActivity::SetPlayControl() : " + btCmdId);
		if(this.isThreadAlive()){
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		pMain.playBeep();		
		ShowWaiting();
		
			pMain.thTCPCmd = new Thread(new Runnable(){
				public void run(){
					try{
						// The record type is mTypeNowPlaying minus 7, so a value of 9 sends record
						// type 2 with the command byte.
						int mRecType = mTypeNowPlaying - 7;
						pMain.m_msVTunerComm.NowPlayingSetControl(mRecType, btCmdId);
						if(pMain.m_Ret.bIsError){
							// error 처리
							pMain.ShowNotiTCPRevError();
						}					
					}catch(Exception e){
						log.print("SetPlayControl() Error : " + e);
						pMain.ShowNotiPage(e.getMessage(), true);
					}finally{
						HideWaiting();
					}
				}				
			});
			pMain.thTCPCmd.start();
		
	}	
	
	private void AddToFavorites() {
		log.print("ONowPlayingVTunerActivity::AddToFavorites()");
		if(this.isThreadAlive()){
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}

		pMain.playBeep();		
		ShowWaiting();

		pMain.thTCPCmd = new Thread(new Runnable(){
			public void run(){
				// This cast happens before the try. A null info only fails at the first field
				// access inside the try, where it is caught and shown.
				SNP2_STATUS_INFO_VTU info = (SNP2_STATUS_INFO_VTU)pMain.g_trackInfo.statInfo.authDatas;
				String name;
				
				try{
					SNP2_ITEM_LIST selItem = new SNP2_ITEM_LIST();
					
					// Mode 0x00 copies the live-station fields and names the item after the
					// station, and strStreamStation also gets the station name. Any other mode
					// copies the on-demand show and episode fields and names the item after the
					// episode.
					if(info.NowPlayingModeType == 0x00){
						selItem.strStationId = info.strStationId;
						selItem.strStreamURL = info.strStreamURL;
						selItem.strStationName = info.strStationName;
						selItem.strStreamStation = info.strStationName;
						selItem.strTitleLocation = info.strTitleLocation;
						selItem.strShowName = info.strShowName;
						
						name = info.strStationName;
					} else{
						selItem.strShowOnDemandId = info.strShowOnDemandId;
						selItem.strShowOnDemandName = info.strShowOnDemandName;
						selItem.strShowEpisodeId = info.strShowEpisodeId;
						selItem.strShowEpisodeName = info.strShowEpisodeName;
						selItem.strStreamURL = info.strStreamURL;
						
						name = info.strShowEpisodeName;
					}
					
					// Logo, MIME type and quality come from the current track info in both modes.
					selItem.strStreamLogo = pMain.g_trackInfo.strAlbumArtworkURL;
					selItem.strStreamMime = pMain.g_trackInfo.strFileFormatType;
					selItem.strStreamQuality = pMain.g_trackInfo.strAudioQuality;
					
					pMain.m_msVTunerComm.playVTunerHold(selItem, null, 1, info.NowPlayingModeType);
					if(pMain.m_Ret.bIsError){
						
						// An existing favorite opens vTuner notice 403 with just the name. Success
						// opens 402 with a full sentence built around the name.
						if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code)){
							pMain.ShowVTunerNotiPage(403, name);							
						}else
							pMain.ShowNotiTCPRevError();
					
					}else{
						String strMsg = String.format("%s\nhas been added to your Favorites List.", name);
						pMain.ShowVTunerNotiPage(402, strMsg);
					}
				}catch(Exception e){
					log.print("AddToFavorites() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				}finally{
					HideWaiting();
				}
			}
		});
		pMain.thTCPCmd.start();		
	}
	
	/**
	 * Runs synchronously. Any exception is printed and then shown through ShowNotiPage.
	 */
	private void StationInfo() {
		log.print("ONowPlayingVTunerActivity::StationInfo()");
		try{
			pMain.playBeep();
			pMain.nBeforePage = 10;
			pMain.ShowFavoritesBrowserPage(402);
		}catch(Exception e){
			e.printStackTrace();
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		
	}	
	
	
	
	/**
	 * Each click starts a new thread in pMain.thTCPCmd without the isThreadAlive() check.
	 * nNotiPage 111 and 503 pass the button number to SetInactivityTimeout, and any other value
	 * beeps and calls closeNotif(1000).
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		@Override
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("onNotiClicked(%d)", nButtonNo));
			
			pMain.thTCPCmd = new Thread(new Runnable(){
				public void run(){
					try {
						switch(pMain.nNotiPage){
						case 111:
						case 503:
							pMain.SetInactivityTimeout(nButtonNo);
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
