package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicComm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener, CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener {

	
	int m_nStartPos = 0;
	long sleepTime = 300;
	int nUpdateCnt = 0;
			
	// left image thread
	public Thread thLeftImageDownLoad = null;
	public boolean bIsLeftImageDownLoadThreadStop = false;
	
	
	public BrowserMenuImgOneText(SNP2MainModule pMain1) {
		super(pMain1);
		mType = 11;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		init();
		
		// Show data
		this.showList();		
		
		return v;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag is set before the base handler runs, so touches during the rebuild are ignored.
		isConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
		
		// register event 
		init();
		
		// Show data
		this.showList();
		
		/*  Register OnKeyboard */
        pMain.NotiHandler = this.m_NotiHandler;
		pMain.KeyboardHandler = this.m_KeyboardHandler;
	}
	
	
	
	@Override
	public int SetMsg(int nPageDetail) {
		super.SetMsg(nPageDetail);
		
		// Without an adapter, nothing is cleared and -2 is returned; 1 means the refresh was
		// queued.
		if (this.adapter == null) {
			this.log.print("setMsg() adapter is null");
			return -2;
		}
		
		// Clear data
		this.arr = new ArrayList<ClassSNP2BrowserInfo>();
		this.nPageDetail = nPageDetail;
		
		// Show update UI
		this.pMain.SetUiRunnable(new Runnable() {				
			public void run() {
				try {
					// Clear
					adapter.clear();
					
					// Stop thread
					stopImageDownloadThread();
					
					// Show data
					showList();
				} catch (Exception e) {
					log.e("setMsg() err " + e);
					e.printStackTrace();
				}
			}
		});
		
		/*  Register OnKeyboard */
        pMain.NotiHandler = this.m_NotiHandler;
		pMain.KeyboardHandler = this.m_KeyboardHandler;
		return 1;
	}
	
	@Override
	public void onResume() {		
		super.onResume();	
		pMain.bIsChildResumed = true;
		
		// show list
		if (pMain.bIsRefreshList) {
			showList();
		}
		
		/*  Register OnKeyboard */
        pMain.NotiHandler = this.m_NotiHandler;
		pMain.KeyboardHandler = this.m_KeyboardHandler;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pMain.bIsChildResumed = false;
		// The image threads are stopped on pause only when pMain reports the fragment is stopping.
		if (pMain.isStopFragment()) {
			stopImageDownloadThread();
			stopLeftImageDownloadThread();
		}
	}
	
	
	public void init() {
		/** call parent method for init general controls */
		super.init();
		
		// register event for controls
		registerEvent();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		// pMain no longer holds this page's notification handler once it is destroyed.
		pMain.NotiHandler = null;
		stopImageDownloadThread();
		stopLeftImageDownloadThread();
	}
	
			
	public void registerEvent() {
		super.registerEvent();
		this.mListView.setOnScrollListener(this);
	}
	
	public void getData() {
		super.getData();	
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		try {
			// While the flag set in onConfigurationChanged is true, touches are consumed and
			// nothing else runs, neither the base handler nor the button commands.
			if (isConfigurationChanged) {
				return true;
			}
			
			super.onTouch(v, event);
			osTouch(v.getId() , event.getAction());		
		} catch (Exception e) {
			log.e(" " +e.getMessage());
		}
		// The touch is always reported as consumed, even after an exception.
		return true;
	}	
	

	
	public void osTouch(final int id,final int event) {
		super.osTouch(id, event);
		log.print("osTouch()");
		
		// Only action 1 (MotionEvent.ACTION_UP) goes on; the base osTouch above still receives
		// every action.
		if (event != 1)	{
			return;
		}
		
		if(bIsHold == true){
			log.print("super.bIsHold == true then pass~~");
		}else{
			// While isThreadAlive() reports true, no second command thread is started; only
			// setEventMenuBtn(id) runs for the pressed button.
			if(isThreadAlive() == true){
				log.print("this.isThreadAlive() == true then return!!");
				setEventMenuBtn(id);
			}else{
				// Play beep
				pMain.playBeep();
				// Show waiting
				this.ShowWaiting(500);
				
				// Create new thread
				pMain.thTCPCmd = new Thread(new Runnable() {
					public void run() {
						try {
							switch (id) {
							case R.integer.img_btn_ctrl_rename_playlist:								
								String strTitle = String.format("Rename %s to:", pMain.pList.strLeftTitle);
								pMain.ShowKeyboardPage(24, strTitle, pMain.pList.strLeftTitle);
								break;
							case R.id.ibtn_search:
							case R.id.ibtn_search_p:
								stopImageDownloadThread();
								stopLeftImageDownloadThread();
								
								log.print("*--- pMain.pList.nPageDetail = " + pMain.pList.nPageDetail);
								
								// Save current page first
								int nCurrentItem = GetFirstViewItem();
								// The saved index is one greater than the first visible row, e.g.
								// row 0 is stored as 1.
								pMain.pList.nCurrentItemIndex = nCurrentItem + 1;					
								// Page details 931 to 943 with odd numbers open keyboard page 84;
								// every other page opens 34.
								switch (pMain.pList.nPageDetail){
								case 931:
								case 933:
								case 937:
								case 939:
								case 941:
								case 943:
									pMain.ShowKeyboardPage(84, String.format("Search %s:", pMain.pList.strLeftTitle));
									break;
								default:
									pMain.ShowKeyboardPage(34, String.format("Search %s:", pMain.pList.strLeftTitle));
									break;
								}								
								break;
							case R.integer.img_btn_ctrl_add_to_playlist:
							case R.integer.img_btn_ctrl_add_to_playlist_1:
							case R.integer.img_btn_ctrl_add_to_playlist_2:
							case R.integer.img_btn_ctrl_add_to_playlist_3:
							case R.integer.img_btn_ctrl_add_to_playlist_4:
							case R.integer.img_btn_ctrl_add_to_playlist_5:	
								stopImageDownloadThread();
								stopLeftImageDownloadThread();
								// The album id becomes the item id for page 212, and the first
								// visible row is saved one-based as in the search case.
								pMain.pList.nTopListItemNo = 3;
								pMain.pList.nSelectType = 0;
								pMain.pList.nCurrentItemIndex = GetFirstViewItem() + 1;
								pMain.pList.strGetItemId = pMain.pList.strAlbumId;
								pMain.pList.btListType = 1;// Album
								pMain.pList.nPageDetail = 212;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
								break;
								
							case R.integer.img_btn_ctrl_more_artist:																
							case R.integer.img_btn_ctrl_more_artist_1:																
							case R.integer.img_btn_ctrl_more_artist_2:																
							case R.integer.img_btn_ctrl_more_artist_3:																
							case R.integer.img_btn_ctrl_more_artist_4:
								stopImageDownloadThread();
								stopLeftImageDownloadThread();
								
								// Leaving for the artist page clears the item id and resets the
								// index to 0, so that page opens at its first row.
								pMain.pList.nTopListItemNo = 0;
								pMain.pList.btListType = 0;
								pMain.pList.nSelectType = 0;
								pMain.pList.strGetItemId = "";
								pMain.pList.strLeftTitle = pMain.pList.strArtistName;
								pMain.pList.nCurrentItemIndex = 0;
								pMain.pList.nPageDetail = 204;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
								break;				
							
							case R.integer.img_btn_ctrl_create_new_playlist_1:
								log.print("Create New Playlist");
								String str2 = "Create name for new playlist:";
								pMain.ShowKeyboardPage(85, str2);
								break;								

							case R.integer.img_btn_ctrl_new_station:	
								// Stop thread
								stopImageDownloadThread();
								stopLeftImageDownloadThread();
								pMain.ShowNotiPage(107);
								break;	
								
							case R.integer.img_btn_ctrl_reorder_list:
								pMain.pList.btListType = 2; // Playlist
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 319;													
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
								break;								
								
							case R.integer.img_btn_ctrl_delete_tracks:	
								pMain.pList.btListType = 2; // Playlist
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 318;													
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
								break;		
															
							case R.integer.img_btn_ctrl_remove_playlist_1:
								// Show content
								log.print("Remove Playlist");
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 934;								
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);	
								break;								
							
							case R.integer.img_btn_ctrl_remove_track_1:								
								// Show content
								log.print("Remove Track");
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 936;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);	
								break;
								
							case R.integer.img_btn_ctrl_add_to_fav:
							case R.integer.img_btn_ctrl_add_to_fav_1:
							case R.integer.img_btn_ctrl_add_to_fav_2:
							case R.integer.img_btn_ctrl_add_to_fav_3:
							case R.integer.img_btn_ctrl_add_to_fav_4:
							case R.integer.img_btn_ctrl_add_to_fav_5:
								MyMusicComm.ReturnDataAddToFavorites ret4 = pMain.m_msMyMusicComm.new ReturnDataAddToFavorites();
								pMain.m_msMyMusicComm.AddToFavorites((byte) 1, pMain.pList.nPlaylistId, ret4);
								// When the call reports an error through pMain.m_Ret, the
								// ResultType checks are skipped and only the TCP error notice is
								// shown.
								if (pMain.m_Ret.bIsError) {
									pMain.ShowNotiTCPRevError();
								} else {									
									Hashtable<String, Object> infor2;
									if (Arrays.equals(ret4.ResultType, MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_SUCCESS)) {										
										// show a confirmation message on page
										String strContent = String.format("%s playlist\nhas been added to your Favorites list.", ret4.strPlaylistName);
										
										infor2 = new Hashtable<String, Object>();
										infor2.put("nTimeOut", 3000);
										infor2.put("notiType", 11);
										infor2.put("title", "Confirmation:");
										infor2.put("content", strContent);
										pMain.ShowNotiPage(infor2);
										
									} else if (Arrays.equals(ret4.ResultType, MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_NOT_PLAYING)) {
										// Show notification
										infor2 = new Hashtable<String, Object>();
										infor2.put("nTimeOut", 3000);
										infor2.put("notiType", 1);
										infor2.put("title", "Can Not Add To Favorites");
										infor2.put("content", "Only playlists can be added to favorites.");
										infor2.put("btn1", "OK");
										pMain.ShowNotiPage(infor2);										
									} else if (Arrays.equals(ret4.ResultType, MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_ALREADY_ADDED_FAVORTITES)) {
										// show a message: The playlist name is already in your Favorites List.
										String strContent = ret4.strPlaylistName + " playlist\nis already in your Favorites List.";
										infor2 = new Hashtable<String, Object>();
										infor2.put("nTimeOut", 3000);
										infor2.put("notiType", 1);
										infor2.put("title", "Notification");
										infor2.put("content", strContent);
										infor2.put("btn1", "OK");
										pMain.ShowNotiPage(infor2);	
										
									} else if (Arrays.equals(ret4.ResultType, MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_ITEM_FULL)) {
										// show a message: Playlist is Not Add to Favorites – Item Full.
										infor2 = new Hashtable<String, Object>();
										infor2.put("nTimeOut", 3000);
										infor2.put("notiType", 1);
										infor2.put("title", "Notification:");
										infor2.put("content", "Playlist is Not Add to Favorites – Item Full");
										infor2.put("btn1", "OK");
										pMain.ShowNotiPage(infor2);	
										
									} else if (Arrays.equals(ret4.ResultType, MyMusicArgumentsDefine.SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_ERROR)) {
										pMain.ShowNotiPage("Error", false);

									} else {
										// another error
										throw  new Exception("Another Error");
									}
								}
								break;
								
							// This button is accepted but does nothing.
							case R.integer.img_btn_ctrl_add_to_fav_6:
								break;
								
							case R.integer.img_btn_ctrl_lib_remove_albums:
								// Show content
								log.print("Remove album"); 
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 938;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);	
								break;
								
							case R.integer.img_btn_ctrl_delete_stations:
								// Stop thread
								stopImageDownloadThread();
								stopLeftImageDownloadThread();
								pMain.ShowPopupBrowserPage(104);
								break;
								
							case R.integer.img_btn_ctrl_lib_remove_artist:
								// Show content
								log.print("Remove artist");
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 940;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);	
								break;	
								
							case R.integer.img_btn_ctrl_lib_remove_station:
								// Show content
								log.print("Remove station");
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 942;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);	
								break;	
								
							case R.integer.img_btn_ctrl_sort_by_date:
								// Sort type 0: by date
								pMain.pList.clear();
								pMain.pList.btSortType = 0;
								setListPandoraTop();
								break;

							case R.integer.img_btn_ctrl_sort_a_z:
								// Sort type 1: A-Z
								pMain.pList.clear();
								pMain.pList.btSortType = 1;
								setListPandoraTop();
								break;
								
							case R.id.ibtn_go_back :
							case R.id.ibtn_menu:
								GoBack();
								break;
								
							case R.integer.img_btn_ctrl_add_artist_to_library:
								log.print("add artist to library");								
								SetLibraryDeezer(true);
								break;
								
							case R.integer.img_btn_ctrl_add_to_fav_7:
								log.print("Add to Favorites");								
								AddToFavoritesDeezer(null);
								break;
								
							case R.integer.img_btn_ctrl_remove_artist_to_library:
								log.print("remove from library");
								SetLibraryDeezer(false);
								break;

							case R.integer.img_btn_ctrl_remove_artist:
								RemoveFromArtistLibraryRhapsody();
								break;
								
							case R.integer.img_btn_ctrl_remove_track:
								// Show content
								log.print("Remove track");
								pMain.pList.nSelectType = 0;
								pMain.pList.nPageDetail = 932;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);	
								break;	
							}
						} catch (Exception e) {
							// An unknown favorites result lands here too, so its "Another Error"
							// text appears in the notification and the button state is reset by
							// setEventMenuBtn(id).
							log.e("onTouch() Error : " + e.getMessage());
							e.printStackTrace();
							setEventMenuBtn(id);
							pMain.ShowNotiPage(e.getMessage(), true);
						} finally {
							HideWaiting();
						}
					}
				});
				pMain.thTCPCmd.start();
				
			}
		}
	}	
	
	
	@Override
	public void reLoadActivity(){
		super.reLoadActivity();
	
		log.d("reLoadActivity ");
		
		// Check list type
		if (mType == 24) {
			this.mListView.setDropListener(this);
			this.mListView.setKeyDownGrabberListener(this);
			this.mListView.setGrabberId(R.id.img_delete);
			this.mListView.setType(2);
		} else {
			this.mListView.setDropListener(null);
			this.mListView.setKeyDownGrabberListener(null);
			this.mListView.setGrabberId(-1);
			this.mListView.setType(0);
		}
	}
	
	public void getCurrentFoucsChar(char keyChar) {
		// The start position and update count are reset before jumping to the alpha index.
		m_nStartPos = 0;
		nUpdateCnt = 0;
		super.TouchUpAlphaIndex(keyChar);
	}	
}
