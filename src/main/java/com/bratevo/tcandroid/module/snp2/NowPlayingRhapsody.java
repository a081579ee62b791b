/*
 * Drives the Rhapsody now-playing screen by turning control touches and notification button
 * presses into commands sent through pMain.m_msRhapsodyComm, then reporting each outcome as a
 * notification page. Commands that wait on the network run on one background thread kept in
 * pMain.thTCPCmd. A new command is dropped while isThreadAlive reports that thread busy, and
 * ShowWaiting and HideWaiting bracket each run. Results are read from the shared pMain.m_Ret after
 * each call, track details come from pMain.g_trackInfo, and pMain.pList is filled in before a menu
 * browser page opens.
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
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_RHA;

import java.util.Arrays;
import java.util.Hashtable;

public class NowPlayingRhapsody extends NowPlayingBase implements View.OnTouchListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// init and registerEvent run after the base class has built the view, and the same pair
		// reruns in onConfigurationChanged.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		init();
		registerEvent();
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		init();
		registerEvent();
		// Reinstalls this screen's handler so notification button presses keep reaching
		// m_NotiHandler after the rebuild.
		pMain.NotiHandler = m_NotiHandler;
	}
	public NowPlayingRhapsody(SNP2MainModule pMain,int mTypeNowPlaying) 
	{
		super(pMain,mTypeNowPlaying);
	}
	@Override
	public void onResume() {
		super.onResume();
		// pMain.bIsChildResumed is true only between this onResume and the matching onPause.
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
	public void registerEvent() 
	{
		super.registerEvent();
	}

	/**
	 * Handles button presses on whichever notification page pMain.nNotiPage names. The page number
	 * is read inside the worker thread, so it is the value when the thread runs, not when the
	 * button was pressed.
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		
		@Override
		public void onNotiClicked(final int nButtonNo) {
			
			log.print(String.format("onNotiClicked(%d)", nButtonNo));
			
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
			
			// Only one command thread may run at a time; a press that arrives while pMain.thTCPCmd
			// is alive is logged and ignored, with no beep and no waiting indicator.
			if (isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}
						
			pMain.playBeep();
			
			ShowWaiting();
			
			pMain.thTCPCmd = new Thread(new Runnable() {
				public void run() {
					try {
						// Pages 111 and 503 pass the button number straight to
						// SetInactivityTimeout. Page 310 sends KeepPlay on button 1, and on button
						// 2 sends control code 8, the same code the stop buttons send. Any page
						// not listed just closes the notification.
						switch (pMain.nNotiPage) 
						{
						case 111:
						case 503:
							
							pMain.SetInactivityTimeout(nButtonNo);
							break;
										
						case 310:
							
							switch (nButtonNo) {
							case 1:
								
								pMain.m_msRhapsodyComm.KeepPlay();
								
								
								// Each call reports through the shared pMain.m_Ret, so bIsError is
								// checked right after the call it belongs to.
								if (pMain.m_Ret.bIsError) 
								{										
									pMain.ShowNotiTCPRevError();
								}
								else
								{
									pMain.closeNotif(1000);
								}
								break; 
									
							case 2:
									 
								pMain.m_msRhapsodyComm.NowPlayingSetControl((byte) 8);
								
								
								if (pMain.m_Ret.bIsError) 
								{										
									pMain.ShowNotiTCPRevError();
								}
								else
								{
									pMain.closeNotif(1000);
								}																											
								break;
		
							default:
								break;
							}
									
							break;
							
						// Page 320 chooses what to add to a playlist: button 1 passes type 0 (the
						// track id), button 2 passes type 1 (the album id), and button 3 only
						// closes the notification.
						case 320:
							
							switch (nButtonNo)
							{
							case 1:
								AddToPlaylist((byte) 0);
								break;
								
							case 2:
								AddToPlaylist((byte) 1);
								break;
								
							case 3:
								pMain.closeNotif(1000);
								break;
									
							default:
								break;
							}
							
							break;
							
							
						// Pages 321 and 322 map buttons onto AddToLibrary types: button 1 gives
						// type 2 (track) and button 2 gives type 1 (album). Only page 322 offers
						// type 0 (station) on button 3, which moves its close button to 4. osTouch
						// opens 321 for mTypeNowPlaying 2 and 322 for type 3.
						case 321:
							
							switch (nButtonNo)
							{
							case 1:
								AddToLibrary((byte) 2);
								break;
									
							case 2:
								AddToLibrary((byte) 1);
								break;
																
							case 3:
								pMain.closeNotif(1000);
								break;
									
							default:
								break;
							}							
							break;
							
							
						case 322:
							
							switch (nButtonNo)
							{
							case 1:
								AddToLibrary((byte) 2);
								break;
									
							case 2:
								AddToLibrary((byte) 1);
								break;
								
							case 3:
								AddToLibrary((byte) 0);
								break;
										
							case 4:
								pMain.closeNotif(1000);
								break;
									
							default:
								break;
							}							
							break;
							
													
						default:
							
							pMain.closeNotif(1000);
							break;
						}						
					} 
					catch (Exception e) {
						log.print("onNotiClicked() error : " + e);
						pMain.ShowNotiPage(e.getMessage(), true);
					}
					finally
					{
						log.print(String.format("onNotiClicked(%d) - end", nButtonNo));
						
						HideWaiting();
					}					
				}
			});
			pMain.thTCPCmd.start();
		}

		@Override
		public void onNotiCloseTimeOut() {
			log.print("onNotiCloseTimeOut()");
		}
		
	};
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try
		{
			// While a configuration change is in progress, touches are consumed without any
			// action.
			if (isConfigurationChanged)		
				return true;
			int id = v.getId();
			event.getAction();
			super.onTouch(v, event);
			
			// In now-playing type 3, skip-back returns false after the base handling, so osTouch
			// never sends control code 5 and the event stays unconsumed.
			if (id == R.id.ibtn_skip_back && mTypeNowPlaying == 3) 
				return false;
			
			osTouch(v, event);
		}
		catch (Exception e) 
		{
			log.print("onTouch() Error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		// Any exception is logged and reported, and the touch still counts as consumed.
		return true;
	}// end OnTouch method
	/**
	 * Commands are sent only on ACTION_UP, once when the finger lifts; down and move events reach
	 * only the base osTouch.
	 */
	public void osTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		int action = event.getAction();
		
		super.osTouch(id, action);
		
		log.print("ONowPlayingRhapsodyActivity::onTouch()");
		if ( action == MotionEvent.ACTION_UP)
		{
			switch (id) {
			case R.id.ibtn_pause:
				SetPlayControl((byte) 7);
				break;
				
			case R.id.ibtn_stop:
			case R.id.ibtn_stop_1:
				SetPlayControl((byte) 8);
				break;
	
			case R.id.ibtn_play:
			case R.id.img_status_paused:
			case R.id.img_status_stop:
				SetPlayControl((byte) 6);
				break;
				
			// The repeat button picks its code from the current nRepeat: 0 sends 3, 1 sends 4, and
			// any other value sends 2. For example, with nRepeat equal to 1 the command byte is 4.
			case R.id.ibtn_status1:
				if (pMain.g_statInfo.nRepeat == 0)
					SetPlayControl((byte) 3);
				else if (pMain.g_statInfo.nRepeat == 1)
					SetPlayControl((byte) 4);
				else
					SetPlayControl((byte) 2);
				break;
				
			// Shuffle sends 0 when nSuffle is 0 and 1 for any other value.
			case R.id.ibtn_status2:
				if (pMain.g_statInfo.nSuffle == 0)
					SetPlayControl((byte) 0);
				else
					SetPlayControl((byte) 1);
				break;
				
			case R.id.ibtn_skip_back:
				SetPlayControl((byte) 5);
				break;
				
			case R.id.ibtn_skip_ahead:
				SetPlayControl((byte) 9);
				break;
	
			// These cases compare the view id against R.integer constants, so they match only
			// views whose id was set to one of those values.
			case R.integer.img_btn_ctrl_more_artist:
			case R.integer.img_btn_ctrl_more_artist_1:
			case R.integer.img_btn_ctrl_more_artist_2:
			case R.integer.img_btn_ctrl_more_artist_3:
			case R.integer.img_btn_ctrl_more_artist_4:
	
				pMain.playBeep();
				
				MoreFromArtist();
				break;
	
			case R.integer.img_btn_ctrl_add_to_playlist:
			case R.integer.img_btn_ctrl_add_to_playlist_1:
			case R.integer.img_btn_ctrl_add_to_playlist_2:
			case R.integer.img_btn_ctrl_add_to_playlist_3:
			case R.integer.img_btn_ctrl_add_to_playlist_4:
			case R.integer.img_btn_ctrl_add_to_playlist_5:
	
				pMain.playBeep();
	
				// Opening page 320 only shows the choice; the playlist work happens in
				// m_NotiHandler when a button on that page is pressed.
				pMain.ShowRhapsodyNotiPage(320);
	
				break;
	
			case R.integer.img_btn_ctrl_add_to_lib:
			case R.integer.img_btn_ctrl_add_to_lib_1:
			case R.integer.img_btn_ctrl_add_to_lib_2:

				pMain.playBeep();
				
				// For any mTypeNowPlaying other than 2 or 3, this button beeps but opens no page.
				if(mTypeNowPlaying == 2)
					pMain.ShowRhapsodyNotiPage(321);
				else if(mTypeNowPlaying == 3)
					pMain.ShowRhapsodyNotiPage(322);
				break;
				
			case R.integer.img_btn_ctrl_add_to_fav:					
			case R.integer.img_btn_ctrl_add_to_fav_1:					
			case R.integer.img_btn_ctrl_add_to_fav_2:					
			case R.integer.img_btn_ctrl_add_to_fav_3:					
			case R.integer.img_btn_ctrl_add_to_fav_4:					
			case R.integer.img_btn_ctrl_add_to_fav_5:	
					
					// There is no beep here because AddToFavorites beeps by itself, and only after
					// finding that no command thread is running.
					AddToFavorites();					
				break;
			}
	
		}//end action up
	}
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);			
	}
	
	
	/**
	 * Sends one control byte on the shared command thread. NowPlayingSetControl returns a minute
	 * count, and any positive value shows a skip-limit notice with a 3000 timeout. For example, a
	 * result of 12 produces the message "will return after 12 minutes".
	 */
	private void SetPlayControl(final byte btCmdId)
	{
		log.print("SetPlayControl() : " + btCmdId);
		
		if (isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		pMain.playBeep();
		
		ShowWaiting();
		
		pMain.thTCPCmd = new Thread(new Runnable() {
			public void run() {
				try {
					
					int nTimeRemainMin = pMain.m_msRhapsodyComm.NowPlayingSetControl(btCmdId);
					
					if (pMain.m_Ret.bIsError) 
					{										
						pMain.ShowNotiTCPRevError();
					}
					else
					{
						// A result of zero or less shows nothing, so a successful command ends
						// quietly.
						if (nTimeRemainMin > 0) 
						{															
							String strMessage = String.format("The skip limit has been reached and will return\nafter %d minutes.", nTimeRemainMin);
							
							Hashtable<String, Object> mData = new Hashtable<String, Object>();
							
							mData.put("nTimeOut", 3000);
							mData.put("notiType", 11);
							mData.put("title", "Skip Limit Reached");
							mData.put("content", strMessage);
							
							pMain.ShowNotiPage(mData);
						}
					}																									
				} 
				catch (Exception e) 
				{
					log.print("SetPlayControl() Error : " + e);
					
					pMain.ShowNotiPage(e.getMessage(), true);
				}
				finally
				{
					HideWaiting();
				}					
			}
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * Adds the current station to favorites by calling RadioListHold with hold type 3. It uses the
	 * station id from the track's auth data and the location name as the title.
	 */
	private void AddToFavorites()
	{
		log.print("AddToFavorites()");
		if (isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		pMain.playBeep();
		ShowWaiting();
		pMain.thTCPCmd = new Thread(new Runnable() {
			public void run() {
				try {						

					// The cast expects Rhapsody status info. A ClassCastException, or a null
					// authDatas, ends in the catch block as an error notification.
					SNP2_STATUS_INFO_RHA authDatas = (SNP2_STATUS_INFO_RHA) pMain.g_trackInfo.statInfo.authDatas;
					
					SNP2_ITEM_LIST info = new SNP2_ITEM_LIST();
					
					info.btListType = 1;
					
					info.strGetItemId = authDatas.strStationId;
					
					info.strLeftTitle = pMain.g_trackInfo.statInfo.strLocName;
					
						
					pMain.m_msRhapsodyComm.RadioListHold(info, (byte)3);//radio list hold to favorites
						
					if (pMain.m_Ret.bIsError)
					{
						
						// The already-in-favorites error code is compared byte for byte with
						// Arrays.equals. It gets its own message naming the station, instead of
						// the generic TCP error.
						if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code)) 
						{
							String strMessage = pMain.g_trackInfo.statInfo.strLocName + "\nis already in your Favorites List.";
							
							pMain.ShowNotiPage(strMessage, false);	
						}
						else
							pMain.ShowNotiTCPRevError();
					}
					else
					{
						String strMessage = "This station has been added\nto your favorites.";
							
						Hashtable<String, Object> mData = new Hashtable<String, Object>();
						
						mData.put("nTimeOut", 3000);
						mData.put("notiType", 11);
						mData.put("title", "Confirmation");
						mData.put("content", strMessage);
						
						pMain.ShowNotiPage(mData);
					}							
				} 
				catch (Exception e) 
				{
					log.print("AddToFavorites() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				}
				finally
				{
					HideWaiting();	
					log.print("AddToFavorites()-end");
				}						
			}
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * Opens browser page 204 for the current artist. The fields set here overwrite values that an
	 * earlier browse may have left in the shared pMain.pList.
	 */
	public void MoreFromArtist() {
		pMain.pList.nTopListItemNo = 0;
		pMain.pList.btListType = 0;
		pMain.pList.nSelectType = 0;
		
		SNP2_STATUS_INFO_RHA authDatas = (SNP2_STATUS_INFO_RHA) pMain.g_trackInfo.statInfo.authDatas;
		
		pMain.pList.strArtistId = authDatas.strArtistId;
		pMain.pList.strLeftTitle = "??";
		pMain.pList.strGetItemId = "";
		pMain.pList.nCurrentItemIndex = 0;	
		pMain.pList.nPageDetail = 204;
		
		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
	}
	
	
	/**
	 * Fills the shared pMain.pList for page 212 and opens it. Type 0 takes the track id and type 1
	 * the album id; any other value keeps whatever strGetItemId pList already held. When called
	 * from m_NotiHandler, this runs on the worker thread and closes the notification after the
	 * page opens.
	 */
	public void AddToPlaylist(byte btListType) {
		pMain.pList.btListType = btListType;
		
		SNP2_STATUS_INFO_RHA authDatas = (SNP2_STATUS_INFO_RHA) pMain.g_trackInfo.statInfo.authDatas;
		
		switch (pMain.pList.btListType) {
		case 0:
			
			pMain.pList.strGetItemId = authDatas.strTrackId;
			
			break;
			
		case 1:
			
			pMain.pList.strGetItemId = authDatas.strAlbumId;
			
			break;
			
		default:
			break;
		}
		
		pMain.pList.nTopListItemNo = 3;
		pMain.pList.nSelectType = 0;
		pMain.pList.nCurrentItemIndex = 0;
		pMain.pList.nPageDetail = 212;// add to playlist page
		pMain.pList.nGoBackPage = 4;
		
		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		
		pMain.closeNotif(1000);
	}


	/**
	 * Runs on the caller's thread with no thread guard or waiting indicator of its own. From
	 * m_NotiHandler it runs on the notification worker thread, whose finally hides the waiting
	 * indicator. Type 0 sends the station id, type 1 the album id and type 2 the track id, each
	 * with a matching confirmation message.
	 */
	public void AddToLibrary(byte btListType) {
		log.print(String.format("AddToLibrary(%d)", btListType));
		
		try 
		{
			SNP2_STATUS_INFO_RHA authDatas = (SNP2_STATUS_INFO_RHA) pMain.g_trackInfo.statInfo.authDatas;
			
			SNP2_ITEM_LIST info = new SNP2_ITEM_LIST();
			
			info.btListType = btListType;
			
			String strMessage = "";
			
			switch (info.btListType) {
			case 0:
				
				info.strGetItemId = authDatas.strStationId;
				
				strMessage = "Station has been added\nto your library.";
				
				break;
			
			case 1:
				
				info.strGetItemId = authDatas.strAlbumId;
				
				strMessage = "Album has been added\nto your library.";
				
				break;
			case 2:
				
				info.strGetItemId = authDatas.strTrackId;
				
				strMessage = "Track has been added\nto your library.";
				
				break;
				
			default:
				break;
			}					
				
			pMain.m_msRhapsodyComm.AddToLibrary(info);
				
			// On success, a confirmation with a 3000 timeout shows the message chosen in the
			// switch above.
			if (pMain.m_Ret.bIsError) 
			{										
				pMain.ShowNotiTCPRevError();
			}
			else
			{
				Hashtable<String, Object> mData = new Hashtable<String, Object>();
				
				mData.put("nTimeOut", 3000);
				mData.put("notiType", 11);
				mData.put("title", "Confirmation");
				mData.put("content", strMessage);
				
				pMain.ShowNotiPage(mData);
			}
																
		} 
		catch (Exception e) 
		{
			log.print("SetPlayControl() Error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
		}	
		finally
		{
			log.print(String.format("AddToLibrary(%d)- end", btListType));
		}			
	}

}
