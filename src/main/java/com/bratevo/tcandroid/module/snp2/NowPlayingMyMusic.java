/*
 * Turns touch releases on the now-playing controls into commands for the current track and shows
 * the results as notification pages. Each command beeps, shows a waiting indicator and runs on one
 * background thread held in the shared main module, so only one command can run at a time. The
 * lifecycle methods keep the main module's notification handler pointed at this screen. The
 * add-to-playlist notification is opened as page 201, and the listener checks that page number to
 * decide whether a button opens the menu browser for the current track or album or only closes the
 * notification.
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
import com.bratevo.tcandroid.module.snp2.logic.MyMusicArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_MYM;

import java.util.Arrays;
import java.util.Hashtable;

public class NowPlayingMyMusic extends NowPlayingBase implements View.OnTouchListener {
	public NowPlayingMyMusic(SNP2MainModule pMainModuleInput, int nPage) {
		super(pMainModuleInput, nPage);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		this.init();
		this.registerEvent();
		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.init();
		this.registerEvent();

		// After init and registerEvent rebuild the screen, the handler is set again so
		// notification callbacks keep reaching this screen.
		this.pMain.NotiHandler = m_NotiHandler;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Marks this child as resumed in the shared module and makes it the notification receiver;
		// onPause clears only the flag, so the handler stays set until another page replaces it.
		this.pMain.bIsChildResumed = true;
		this.pMain.NotiHandler = m_NotiHandler;
	}
	@Override
	public void onPause() {
		super.onPause();
		this.pMain.bIsChildResumed = false;
	}


	@Override
	public void registerEvent() {
		super.registerEvent();
	}


	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		try {
			// While a configuration change is in progress, the touch is consumed without acting on
			// it.
			if (isConfigurationChanged == true) {
				return true;
			}
			super.onTouch(v, event);
			// Any exception here, including a view that is not an ImageButton, is swallowed, and
			// the touch is reported as unconsumed by returning false.
			this.osTouch((ImageButton) v, event);
			return true;
		} catch (Exception e) { }

		return false;
	}

	public void osTouch(View v,MotionEvent event){

		final int nResId = v.getId();
		final int action = event.getAction();

		super.osTouch(nResId,action);
		log.print("ONowPlayingMyMusicActivity::onTouch()");
		// The base osTouch sees every action, but this page acts only on release, so a
		// press-and-drag does nothing until the finger lifts.
		if( action == MotionEvent.ACTION_UP ){
			switch ( nResId ) {
				case R.integer.img_btn_ctrl_fling:
					this.pMain.playBeep();
					this.pMain.ShowMoreOptionPage(true);
					break;
				case R.integer.img_btn_ctrl_added_to_fav:
					this.addToFavorites();
					break;
				// Each transport button sends its own fixed command byte through SetPlayControl,
				// which adds the current track id; play and the paused and stopped status images
				// share one command.
				case R.id.ibtn_skip_back:
					this.SetPlayControl((byte) 5);
					break;
				case R.id.ibtn_pause:
					this.SetPlayControl((byte) 7);
					break;
				case R.id.ibtn_play:
				case R.id.img_status_paused:
				case R.id.img_status_stop:
					this.SetPlayControl((byte) 6);
					break;
				case R.id.ibtn_stop:
					this.SetPlayControl((byte) 8);
					break;
				case R.id.ibtn_skip_ahead:
					this.SetPlayControl((byte) 9);
					break;
				case R.integer.img_btn_ctrl_more_options:
				case R.integer.img_btn_ctrl_more_options_1:
					this.pMain.playBeep();
					this.pMain.ShowMoreOptionPage(false);
					break;
				case R.id.ibtn_status2:
					// Sends 0 when the current shuffle value is 0 and 1 for any other value.
					if (this.pMain.g_statInfo.nSuffle == 0) {
						this.SetPlayControl((byte) 0);
					} else {
						this.SetPlayControl((byte) 1);
					}
					break;
				case R.id.ibtn_status1:
					// Chooses by current repeat state: 0 sends 3, 1 sends 4, and any other value,
					// for example 2, sends 2.
					if (this.pMain.g_statInfo.nRepeat == 0) {
						this.SetPlayControl((byte) 3);
					} else if (this.pMain.g_statInfo.nRepeat == 1) {
						this.SetPlayControl((byte) 4);
					} else {
						this.SetPlayControl((byte) 2);
					}
					break;

				case R.integer.img_btn_ctrl_add_to_playlist:
				case R.integer.img_btn_ctrl_add_to_playlist_1:
				case R.integer.img_btn_ctrl_add_to_playlist_2:
				case R.integer.img_btn_ctrl_add_to_playlist_3:
				case R.integer.img_btn_ctrl_add_to_playlist_4:
				case R.integer.img_btn_ctrl_add_to_playlist_5:
					this.pMain.playBeep();
					// Page 201 is the value onNotiClicked compares with pMain.nNotiPage before
					// handling a button.
					this.pMain.ShowNotiPage(201);
					break;
			}
		}

	}





	@Override
	public void onClick(View v) {
		super.onClick(v);
	}


	/**
	 * A public field so onResume and onConfigurationChanged can install it as pMain.NotiHandler.
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		@Override
		public void onNotiCloseTimeOut() {
			// Called when the notification is closed by its time out.
			log.print(String.format("ONowPlayingMyMusicActivity::onNotiCloseTimeOut()"));
		};

		@Override
		public void onNotiClicked(int nBtnID) {
			log.print(String.format(
					"ONowPlayingMyMusicActivity::onNotiClicked(%d)", nBtnID));
			try {
				// On any page other than 201, every button only beeps and closes the notification
				// after 1000.
				if(pMain.nNotiPage!= 201){
					pMain.playBeep();
					pMain.closeNotif(1000);
					return ;
				}			
				pMain.playBeep();
				// Both ids are read before the switch; if authDatas is another type the cast
				// throws and the catch below only logs it.
				int nTrackId = ((SNP2_STATUS_INFO_MYM) pMain.g_playInfo.statInfo.authDatas).nTrackId;
				int nAlbumId = ((SNP2_STATUS_INFO_MYM) pMain.g_playInfo.statInfo.authDatas).nAlbumId;
				switch (nBtnID) {
				// Button 1 prepares the list state with the track id and add-playlist type 0, and
				// button 2 does the same with the album id and type 1; all fields are set before
				// ShowMenuBrowserPage opens page 317 with a go-back page of 4.
				case 1: //to track
					pMain.closeNotif(1000);
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = String
							.format("%d", nTrackId);
					pMain.pList.btListType = 5;
					pMain.pList.btAddPlaylistType = 0;
					pMain.pList.nGoBackPage = 4;
					pMain.pList.nPageDetail = 317;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 2:
					pMain.closeNotif(1000);
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = String
							.format("%d", nAlbumId);
					pMain.pList.btListType = 5;
					pMain.pList.btAddPlaylistType = 1;
					pMain.pList.nGoBackPage = 4;
					pMain.pList.nPageDetail = 317;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				default:
					pMain.closeNotif(1000);
					break;
				}
			} catch (final Exception e) {
				log.print("ONowPlayingMyMusicActivity::onNotiClicked() error : "
						+ e);
			} finally {
				log.print(String.format(
						"ONowPlayingMyMusicActivity::onNotiClicked(%d) - end",
						nBtnID));
			}
		};
	};




	private void SetPlayControl(final byte btCmdId) {
		log.print("ONowPlayingMyMusicActivity::SetPlayControl() : " + btCmdId);
		// A press while the previous command thread is still alive is dropped, with no beep and no
		// waiting indicator.
		if (this.isThreadAlive() == true) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.playBeep();
		// HideWaiting sits in the finally block, so the indicator is cleared on success, on the
		// early error return and on an exception.
		this.ShowWaiting();
		this.pMain.thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final SNP2_STATUS_INFO_MYM info = (SNP2_STATUS_INFO_MYM) NowPlayingMyMusic.this.pMain.g_statInfo.authDatas;
					NowPlayingMyMusic.this.pMain.m_msMyMusicComm.NowPlayingSetControl(
							btCmdId, info.nTrackId);
					// The command reports failure through the shared m_Ret flag, not through a
					// return value, so the flag must be read right after the call.
					if (NowPlayingMyMusic.this.pMain.m_Ret.bIsError == true) {
						NowPlayingMyMusic.this.pMain.ShowNotiTCPRevError();
						return;
					}
				} catch (final Exception e) {
					log.print("SetPlayControl() Error : " + e);
					NowPlayingMyMusic.this.pMain.ShowNotiPage(e.getMessage(), true);
				} finally {
					NowPlayingMyMusic.this.HideWaiting();
				}
			}
		});
		this.pMain.thTCPCmd.start();
	}

	private void addToFavorites() {
		log.print("ONowPlayingMyMusicActivity::addToFavorites()");
		if (this.isThreadAlive() == true) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.playBeep();
		this.ShowWaiting();
		this.pMain.thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final SNP2_STATUS_INFO_MYM info = (SNP2_STATUS_INFO_MYM) NowPlayingMyMusic.this.pMain.g_statInfo.authDatas;
					// An inner-class result object bound to m_msMyMusicComm, which AddToFavorites
					// fills with ResultType and the playlist name.
					final MyMusicComm.ReturnDataAddToFavorites result = NowPlayingMyMusic.this.pMain.m_msMyMusicComm.new ReturnDataAddToFavorites();
					NowPlayingMyMusic.this.pMain.m_msMyMusicComm.AddToFavorites(
							(byte) 0,
							info.nTrackId, result);
					if (NowPlayingMyMusic.this.pMain.m_Ret.bIsError == true) {
						NowPlayingMyMusic.this.pMain.ShowNotiTCPRevError();
						return;
					}
					// Resetting nNotiPage to 0 sends any button press on the result notification
					// down the close-only branch of onNotiClicked.
					NowPlayingMyMusic.this.pMain.nNotiPage = 0;
					// ResultType is compared by content with Arrays.equals, and the success check
					// runs first; only the confirmation has no OK button.
					if (Arrays.equals(result.ResultType,
							MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_SUCCESS)) {
						final Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("nTimeOut",
								3000);
						data.put("notiType", 11);
						data.put("title", "Confirmation:");
						data.put(
								"content",
								String.format("%s playlist\nhas been added to your Favorites list.",
										result.strPlaylistName));
						NowPlayingMyMusic.this.pMain.ShowNotiPage(data);
					} else if (Arrays.equals(result.ResultType,
							MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_NOT_PLAYING)) {
						final Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("nTimeOut",
								3000);
						data.put("notiType", 1);
						data.put("title", "Can Not Add To Favorites");
						data.put("content", "Only playlists can be added to favorites.");
						data.put("btn1", "OK");
						NowPlayingMyMusic.this.pMain.ShowNotiPage(data);
					} else if (Arrays.equals(result.ResultType,
							MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_ALREADY_ADDED_FAVORTITES)) {
						final String msg = String.format(
								"%s playlist\nis already in your Favorites List.",
								result.strPlaylistName);
						final Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("nTimeOut",
								3000);
						data.put("notiType", 1);
						data.put("title", "Notification");
						data.put("content", msg);
						data.put("btn1", "OK");
						NowPlayingMyMusic.this.pMain.ShowNotiPage(data);
					} else if (Arrays.equals(result.ResultType,
							MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_ITEM_FULL)) {
						final Hashtable<String, Object> data = new Hashtable<String, Object>();
						data.put("nTimeOut",
								3000);
						data.put("notiType", 1);
						data.put("title", "Notification:");
						data.put("content", "Playlist is Not Add to Favorites ??Item Full");
						data.put("btn1", "OK");
						NowPlayingMyMusic.this.pMain.ShowNotiPage(data);
					} else if (Arrays.equals(result.ResultType,
							MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_ERROR)) {
						NowPlayingMyMusic.this.pMain.ShowNotiPage("Error", false);
					} else {
						// An unrecognised result type is thrown so that the catch shows its
						// message, "Another Error", through ShowNotiPage(message, true).
						throw new Exception("Another Error");
					}
				} catch (final Exception e) {
					log.print("addToFavorites() Error : " + e);
					NowPlayingMyMusic.this.pMain.ShowNotiPage(e.getMessage(), true);
				} finally {
					NowPlayingMyMusic.this.HideWaiting();
				}
			}
		});
		this.pMain.thTCPCmd.start();
	}



}
