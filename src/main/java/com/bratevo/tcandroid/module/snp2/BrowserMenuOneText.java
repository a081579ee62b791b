/*
 * Shows a one-column list of browse items for several media services, with the page chosen by the
 * numeric code nPageDetail. showList starts a worker thread, kept in pMain.thTCPCmd, that calls
 * the matching setList method. Each setList method fills pMain.pList.rows through a service comm
 * object on pMain, checks pMain.m_Ret for an error, copies the rows into arr as
 * ClassSNP2BrowserInfo entries and hands the view refresh to pMain.SetUiRunnable. List taps,
 * option-bar buttons, notice buttons, notice timeouts and keyboard Go also do their service work
 * on a new worker thread, and they are dropped while isThreadAlive reports one. The handlers share
 * state through pMain: pList holds the navigation state for the next page, SelectedInfo holds the
 * pressed row, and nNotiPage holds the open notice, whose code decides what a button or a timeout
 * does.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Hashtable;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import java.util.Arrays;
import com.bratevo.tcandroid.module.snp2.data.MyMusicImageData;


/**
 * Registers itself as the scroll listener of mListView in registerEvent, so onScroll and
 * onScrollStateChanged below receive the list's scroll events.
 */
public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener {
	int nOffset = 0;
	int nItemIndex = 0;


	/**
	 * Set to pMain.pList.nDepth at the start of setListWindowsMedia and setListMyMusic. In this
	 * class it is only read by the log line that prints the old depth next to the new one.
	 */
	private int mCurDepth = 0;
	
	
	/**
	 * Pause in milliseconds between artwork download attempts in both retry loops, so a failing
	 * download is retried about three times a second until it succeeds or the loop is told to
	 * stop.
	 */
	long sleepTime = 300;

	/**
	 * The owning module goes to the base constructor first, so setting mType to 1 afterwards
	 * overrides any value the base constructor assigned.
	 */
	public BrowserMenuOneText(SNP2MainModule pmain) {
		super(pmain);
		mType = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init and showList run only after the base has built and returned the view, because
		// registerEvent calls setOnScrollListener on mListView.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		init();
		showList();

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag is raised before anything else. Until it is cleared, onTouch and onScroll
		// ignore events, and every setList method skips its fetch and redraws from the arr it
		// already holds. Each setList UI runnable clears the flag as its last step.
		isConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
		
		init();
		showList();
		
		// The notice and keyboard listeners of this instance are assigned to pMain again, so
		// notice buttons, notice timeouts and keyboard Go keep reaching this page after the
		// rebuild.
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler;
	}
	
	//########################################################################
	// SNP2MainModule Message handler
	//########################################################################	
	@Override
	public int SetMsg(int nPageDetail) {
		// Switches this page to a new page code. It returns -2 without touching arr or nPageDetail
		// when the adapter does not exist yet. Otherwise it returns 1 at once, and the actual
		// reload happens later in the runnable handed to pMain.SetUiRunnable.
		super.SetMsg(nPageDetail);

		if(adapter == null) {
			log.print("setMsg() adapter is null");
			return -2;
		}
		
		arr = new ArrayList<>();
		
		// Stored before the runnable is queued, because showList and every setList method read
		// this field when they run.
		this.nPageDetail = nPageDetail;
		
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				// The adapter is emptied and the previous page's artwork thread is asked to stop
				// before showList starts, so the old rows are gone and only the new page's loader
				// works on the header artwork.
				try {
					adapter.clear();
					stopImageDownloadThread();
					showList();
				} catch(Exception e) {
					log.print("BrowserMenuImgOneTextActivity::setMsg() err " + e);
					e.printStackTrace();
				}
			}
		});
		
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler;
		
		return 1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// bIsChildResumed is true between onResume and onPause. The two listeners are assigned to
		// pMain again here because another page may have replaced them while this one was hidden.
		pMain.bIsChildResumed = true;
		
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler; 
	}

	@Override
	public void onPause() {
		super.onPause();
		
		pMain.bIsChildResumed = false;
	}
	
	//########################################################################
	// --- initialize
	//########################################################################	
	@Override
	public void init() {
		// registerEvent runs after the base init, so the scroll listener is set on whatever list
		// view the base init leaves in mListView.
		super.init();
		
		registerEvent();
	}
	
	//########################################################################
	// --- register event
	//########################################################################
	@Override
	public void registerEvent() {
		// Scroll events from the list come back to this class's onScroll, which forwards them to
		// the base and then to osScroll.
		mListView.setOnScrollListener(this);
		
		super.registerEvent();
	}
	
	//########################################################################
	// --- get applicate data
	//########################################################################
	@Override
	public void getData() {
		// Called from every setList UI runnable just before ShowBrowserlist; here it only defers
		// to the base.
		super.getData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// While a configuration change is being rebuilt, touches are consumed without any
			// action.
			if(isConfigurationChanged)
				return true;
			
			super.onTouch(v, event);
			
			// Only action 1 does work in osTouch. The empty catch means an error in either handler
			// still returns true, so the event counts as consumed in every case.
			osTouch(v.getId(), event.getAction());
		} catch(Exception e) {			
		}
		
		return true;
	}
		
	
	//########################################################################
	// --- Notification popup handler
	//########################################################################	
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {

		// Runs when a button on the open notice is pressed. The service call runs on a new worker
		// thread stored in pMain.thTCPCmd, and the method picks the handler from pMain.nNotiPage,
		// not from the notice object.
		@Override
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("onNotiClicked(%d)", nButtonNo));			
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);

			// If a worker thread is still running, the press is dropped without a beep, so this
			// notice does not start a second worker alongside it.
			if(isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}
			
			pMain.playBeep();
			ShowWaiting();
			pMain.thTCPCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Notice codes are grouped by the handler that owns them. For example,
						// nNotiPage 305 with button 1 goes to menuRhapsodyOther, which calls
						// addToLibraryRhapsody. Codes 111 and 503 pass the button number to
						// SetInactivityTimeout, and any code not listed just closes the notice.
						switch(pMain.nNotiPage) {
						case 201:
						case 203:
						case 204:
							menuMyMusicOther(nButtonNo);
							break;
						case 302:
						case 303:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 317:
							menuRhapsodyOther(nButtonNo);
							break;
						case 401:
							menuVTunerOther(nButtonNo);
							break;
						case 500:
						case 502:
						case 508:
							menuSiriusXMOther(nButtonNo);
							break;
						case 905:
							menuDeezerOther(nButtonNo);
							break;							
						case 111:
						case 503:
							pMain.SetInactivityTimeout(nButtonNo);
							break;
						default:
							pMain.closeNotif(1000);
							break;
						}						
					} catch(Exception e) {
						log.print("onNotiClicked() error : " + e);
						// A handler error becomes a notice showing the exception text. HideWaiting
						// in finally runs after success, error or an early return alike.
						pMain.ShowNotiPage(e.getMessage(), true);
					} finally {
						log.print(String.format("onNotiClicked(%d) - end", nButtonNo));
						HideWaiting();
					}
				}
			});
			pMain.thTCPCmd.start();
		}

		// Runs when a notice closes by its timeout. Like onNotiClicked, it picks the follow-up
		// step from pMain.nNotiPage on a worker thread and skips when another worker is alive.
		// Codes with no case do nothing.
		@Override
		public void onNotiCloseTimeOut() {
			log.print("onNotiCloseTimeOut()");
			
			if(isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}
			
			ShowWaiting();
			pMain.thTCPCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
						
						switch(pMain.nNotiPage) {
						// Notices 315 and 316 lead back to the previous page. The previous top
						// list item is restored from the history along with the page code, and
						// nSelectType 1 marks the move as a step back.
						case 315:
						case 316:
						{
							// Several cases reset nNotiPage to 0 first, so a later timeout with no
							// new notice code falls to the default case instead of repeating the
							// step.
							pMain.nNotiPage = 0;
							
							pMain.pList.nSelectType = 1;
							pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());													
							break;
						}
						case 318:
						{
							pMain.nNotiPage = 0;
							
							// nGoBackPage 4 marks a list that was entered from the now-playing
							// page. pList is switched back to pMain.m_list before that page is
							// shown again.
							if(pMain.pList.nGoBackPage == 4) {
								pMain.pList = pMain.m_list;
								pMain.ShowNowPlayingPage(false);
							} else {
								pMain.pList.nSelectType = 1;
								pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
								pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
							}
							
							break;							
						}
						case 319:
						{
							pMain.nNotiPage = 0;
							
							// Notice 319 is set by menuRhapsodyGoClicked for search type 35. When
							// it times out, the item is added with mode 1, and notice 318 is
							// shown; when 318 then times out, the case above returns to the
							// previous page.
							pMain.m_msRhapsodyComm.AddToPlaylist(pMain.pList, (byte) 1);
							if(pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
								// This return is inside the try, so the finally still logs the end
								// and calls HideWaiting.
								return;
							}
							pMain.ShowRhapsodyNotiPage(318, "Added to Playlist.");							
							break;
						}
						case 324:
						{
							// RemoveFromAlbumLibraryRhapsody sets 324 after removing an album. The
							// timeout returns to the previous page without resetting nNotiPage.
							pMain.pList.nSelectType = 1;
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());							
							break;
						}
						case 325:
						{
							// menuRhapsodyGoClicked sets 325 after a playlist is created. The
							// current page is dropped from the history and reloaded in place with
							// nSelectType 0, so the new playlist is fetched into the list.
							pMain.pList.CurrentPageRemoveHistory();
							pMain.pList.nSelectType = 0;
							setListRhapsody();
							break;
						}
						case 401:
							pMain.closeNotif(1000);
							break;
						case 504:
						{
							// When notice 504 times out, it is followed by the notice with code
							// 505 from ShowSiriusXMNotiPage.
							pMain.ShowSiriusXMNotiPage(505);
							break;
						}
						case 800:
						{
							// showList and menuWindowsMedia set 800 after they show an
							// empty-storage notice, so its timeout leaves the empty page through
							// GoBack.
							GoBack();
							pMain.nNotiPage = 0;
							break;
						}
						default:
							break;
						}
					} catch(Exception e) {
						log.print("onNotiCloseTimeOut() error : " + e);
						pMain.ShowNotiPage(e.getMessage(), true);
					} finally {
						log.print("onNotiCloseTimeOut()-end");
						HideWaiting();
					}
				}
			});
			pMain.thTCPCmd.start();
		}
	};
	
	// Opens the option popup that belongs to the clicked list item of the current page
	public Handler m_Handler = new Handler() {
		// Receives only what 0, which onTouchLIstItem posts 1800 ms after a row is pressed, so it
		// acts as a long press. Every branch that opens a popup first sets bIsOptionPopupOpen, and
		// the following ACTION_UP then skips the normal click. Branches that open nothing leave
		// the flag false, so the release still counts as a click.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				switch(nPageDetail) {
				case 204:
					log.print("Clicked item no = " + pMain.SelectedInfo.nNo);
					// On page 204 only rows -1, 1 and 2 have a popup. Row -1 offers the radio of
					// strLeftTitle, and rows 1 and 2 offer a track list. A long press on row 0 or
					// 3 opens nothing, and the release then acts as a normal click.
					switch(pMain.SelectedInfo.nNo)
					{
					case -1:							
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(302,
									String.format("%s Radio?", pMain.pList.strLeftTitle));							
							break;
					case 1:
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(303,
									"Top Tracks");
							break;
					case 2:
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(303,
									"Artist Sampler");
							break;
					default:
							break;
					}
					break;
				case 206:
				case 207:
				case 208:
					bIsOptionPopupOpen = true;
					pMain.playBeep();				
					// nCharNo -1 means the row has no chart number. For a chart row,
					// setListRhapsody stores the bare name in strEtc1; for chart number 3 and name
					// "Song", strValue is "3. Song" and the popup shows "Song".
					if(pMain.SelectedInfo.nCharNo == -1)
						pMain.ShowRhapsodyNotiPage(305, pMain.SelectedInfo.strValue);
					else
						pMain.ShowRhapsodyNotiPage(305, pMain.SelectedInfo.strEtc1);
						
					break;
				case 504:					
					// Only rows with btType 1 open this popup. setListSiriusXM copies btType from
					// each row's btDevideType, and rows of any other type keep the normal click on
					// release.
					if(pMain.SelectedInfo.btType == 1) {					
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						pMain.ShowSiriusXMNotiPage(500, msg.obj);
					}
					break;
				case 210:
					// On page 210 the popup depends on the list type: type 0 gets notice 311,
					// types 1 and 3 get 312, and any other type opens nothing.
					switch(pMain.pList.btListType)
					{
						case 0:
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(311, pMain.SelectedInfo.strValue);
							break;
						case 1:
						case 3:
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(312, pMain.SelectedInfo.strValue);
							break;
					}
					break;
				case 211:
					// On page 211, type 0 lists get notice 313 and type 1 lists get 314; other
					// types open nothing, so the release still acts as a click.
					switch(pMain.pList.btListType)
					{
						case 0:
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(313, pMain.SelectedInfo.strValue);
							break;
						case 1:
							bIsOptionPopupOpen = true;
							pMain.playBeep();
							pMain.ShowRhapsodyNotiPage(314, pMain.SelectedInfo.strValue);
							break;
					}
					break;
				case 214:
				case 216:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					// msg.obj carries the pressed row's strValue, which onTouchLIstItem put into
					// the message.
					pMain.ShowRhapsodyNotiPage(317, msg.obj);
					break;
				case 406:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowVTunerNotiPage(401, msg.obj);
					break;
				case 908:					
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(905,
											pMain.SelectedInfo.strValue);
					break;
				case 309:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(204, msg.obj);					
					break;
				case 301:
				case 304:
				case 305:
				case 307:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(203, msg.obj);					
					break;
				default:
					break;
				}
			}
		}
	};
	
	public Keyboard.OnKeyboardListener m_KeyboardHandler = new Keyboard.OnKeyboardListener() {
		
		// Runs when Go is pressed on the on-screen keyboard, with the typed text. The work runs on
		// a worker thread and is skipped while another worker is alive.
		@Override
		public void onGoKeyClick(final String strInputText) {
			log.print(String.format("onGoKeyClick(%s)", strInputText));
			
			if(isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");				
				return;
			}
			
			ShowWaiting();
			pMain.thTCPCmd = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Only search types 33, 34 and 35 do any work; any other type is only
						// logged. In every case the finally hides the waiting view, closes the
						// notice and closes the keyboard.
						switch(pMain.nSearchType) {
						case 33:
						case 34:
						case 35:
							menuRhapsodyGoClicked(strInputText);
							break;							
						default:
							log.print("*---pMain.nSearchType = " + pMain.nSearchType);
							break;
						}					
					} catch(Exception e) {
						log.print("onTouch() Error : " + e);
					} finally {
						HideWaiting();
						pMain.closeNotif(1000);
						pMain.closeKeyboard();
					}
				}
			});
			pMain.thTCPCmd.start();						
		}
	};

	/**
	 * Handles taps on the page's buttons and option-bar buttons, keyed by view id. The base
	 * handler runs first, and each action here runs on a new worker thread in pMain.thTCPCmd.
	 */
	@Override
	public void osTouch(final int id, int action) 
	{
		super.osTouch(id, action);
		log.print("OBrowserMenuOneTextActivity::onTouch() : " + DBParser.EventName(action) );	
		
		// Only action 1 (ACTION_UP) triggers a button; presses and moves return after the base
		// handler has seen them.
		if (action != 1)
		{
			return;
		}
		
		// While the base reports a hold, the release is ignored.
		if (bIsHold == true)
		{
			log.print("super.bIsHold == true then pass~~");
			return;
		}
		
		// If a worker is still busy, the press is dropped, and setEventMenuBtn is called with the
		// id before returning.
		if (isThreadAlive() == true)
		{
			log.print("this.isThreadAlive() == true then return!!");
			setEventMenuBtn(id);
			return;
		}
		
		pMain.playBeep();
		// The waiting view is shown with 500L here, while the list and notice handlers call
		// ShowWaiting with no argument.
		ShowWaiting(500L);
	
		pMain.thTCPCmd = new Thread(new Runnable(){
			public void run() { 
	        	try 
	        	{
	        		// The ids mix R.id values for fixed buttons with R.integer values for
	        		// option-bar buttons. An id with no case does nothing, apart from the beep and
	        		// the waiting view that were already shown.
	        		switch(id)
	        		{
	        		case R.id.ibtn_menu:
					case R.id.ibtn_go_back:
						GoBack();
						break;		
						
					case R.id.ibtn_search:
					case R.id.ibtn_search_p:
						pMain.ShowKeyboardPage(34, String.format("Search %s:", pMain.pList.strLeftTitle));
						break;
					
					case R.integer.img_btn_ctrl_remove_albums_to_lib:
						log.print("remove from library");
						SetLibraryDeezer(false);
						
						break;
						
					// The list position is carried over as the first visible row plus one; with
					// row 4 at the top, nCurrentItemIndex becomes 5. The album id and title become
					// the item to fetch for page 999.
					case R.integer.img_btn_ctrl_add_to_playlist_7:
						pMain.pList.nSelectType = 0;
						pMain.pList.nCurrentItemIndex = GetFirstViewItem() + 1;
						pMain.pList.btListType = 1;
						pMain.pList.strGetItemId = pMain.pList.strAlbumId;
						pMain.pList.strGetItemName = pMain.pList.strLeftTitle;
						
						pMain.pList.nPageDetail = 999;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;
					case R.integer.img_btn_ctrl_create_new_playlist:
						pMain.ShowKeyboardPage(33, "Create name for new playlist:");
						break;
				      
					case R.integer.img_btn_ctrl_more_artist:
					case R.integer.img_btn_ctrl_more_artist_1:
					case R.integer.img_btn_ctrl_more_artist_2:
					case R.integer.img_btn_ctrl_more_artist_3:
					case R.integer.img_btn_ctrl_more_artist_4:								
						// All five more-artist buttons reset the list to the top item 0 artist
						// view. strLeftTitle takes strArtistName, so page 204 opens titled with
						// the artist whose more-button was pressed.
						pMain.pList.nTopListItemNo = 0;
						pMain.pList.btListType = 0;
						pMain.pList.nSelectType = 0;
						pMain.pList.strGetItemId = "";
						pMain.pList.strLeftTitle = pMain.pList.strArtistName;
						pMain.pList.nCurrentItemIndex = 0;
						
						pMain.pList.nPageDetail = 204;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;								
					
					case R.integer.img_btn_ctrl_remove_album:
						RemoveFromAlbumLibraryRhapsody();
						break;
					
					case R.integer.img_btn_ctrl_add_albums_to_lib:
						log.print("add album to library");
						SetLibraryDeezer(true);								
						
						break;
						
					case R.integer.img_btn_ctrl_add_to_lib:
					case R.integer.img_btn_ctrl_add_to_lib_1:
					case R.integer.img_btn_ctrl_add_to_lib_2:
						// add to library
						SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
						// A new SNP2_ITEM_LIST carries only the album id and list type 1, so
						// pMain.pList is left unchanged by this request.
						item.strGetItemId = pMain.pList.strAlbumId;
						item.btListType = 1;
						pMain.m_msRhapsodyComm.AddToLibrary(item);
						
						if (pMain.m_Ret.bIsError == true)
						{
							pMain.ShowNotiTCPRevError();
						}
						else
						{
							
							Hashtable<String, Object> data = new Hashtable<String, Object>();
							data.put("nTimeOut", 3000);
							data.put("notiType", 11);
							data.put("title", "Confirmation");
							data.put("content", "This Album has been added to your library.");
							pMain.ShowNotiPage(data);
						}
						break;
					case R.integer.img_btn_ctrl_add_to_playlist:
					case R.integer.img_btn_ctrl_add_to_playlist_1:
					case R.integer.img_btn_ctrl_add_to_playlist_2:
					case R.integer.img_btn_ctrl_add_to_playlist_3:
					case R.integer.img_btn_ctrl_add_to_playlist_4:
					case R.integer.img_btn_ctrl_add_to_playlist_5:
						// nTopListItemNo 3 together with page 212 makes setListRhapsody call
						// GetAddToPlaylistListInfo and put a "Create a New Playlist" row first, so
						// the user picks a target playlist for the album.
						pMain.pList.nTopListItemNo = 3;
						pMain.pList.nSelectType = 0;
						pMain.pList.nCurrentItemIndex = 0;
						pMain.pList.strGetItemId = pMain.pList.strAlbumId;
						pMain.pList.btListType = 1;
						
						pMain.pList.nPageDetail = 212;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;
						
					case R.integer.img_btn_ctrl_remove_playlist:
						// Remove Playlist
						pMain.m_msRhapsodyComm.MyPlaylistRemovePlaylist(pMain.pList.strPlaylistId);
						if (pMain.m_Ret.bIsError == true)
						{
							pMain.ShowNotiTCPRevError();
						}
						else
						{
							// Notice 316 is shown after removal; its timeout in onNotiCloseTimeOut
							// goes back to the previous page.
							pMain.ShowRhapsodyNotiPage(316);
						}
						break;
					case R.integer.img_btn_ctrl_filter:
						pMain.ShowFavoritesBrowserPage(503);
						break;							
					}
	        		
				} 
				catch(Exception e) 
				{
					log.print("onTouch() Error : " + e );
					// On failure the button is passed to setEventMenuBtn, as in the busy case
					// above, before the error text is shown.
					setEventMenuBtn(id);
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
	 * Ignored while a configuration change is being rebuilt. Otherwise the base handler runs
	 * before osScroll.
	 */
	@Override
	public void onScroll(AbsListView view, int firstView, int visibleItemCount,
			int totalItemCount) 
	{
		log.print("onScroll() firstView = " + firstView + ", visibleItemCount" + visibleItemCount);
		
		if (isConfigurationChanged == true)
		{
			log.print("isConfigurationChanged == true");
			return;
		}
		super.onScroll(view, firstView, visibleItemCount, totalItemCount);
		osScroll(view, firstView, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		super.onScrollStateChanged(view, scrollState);
	}
		
	/**
	 * Forwards the character reported by the alphabet index bar to TouchUpAlphaIndex.
	 */
	@Override
	public void getCurrentFoucsChar(char fouc)
	{
		TouchUpAlphaIndex(fouc);
		
	}

	/**
	 * Called from worker threads after a server-side removal succeeds. The adapter change is
	 * handed to pMain.SetUiRunnable instead of being done on the calling thread.
	 */
	public void DeleteItem(final ClassSNP2BrowserInfo item)
	{
		pMain.SetUiRunnable(new Runnable() {			
			public void run() {
				adapter.remove(item);
			}
		});
	}
	
	/**
	 * Called by the list rows with the row's entry. ACTION_DOWN arms a long press through
	 * m_Handler, ACTION_CANCEL disarms it, and ACTION_UP disarms it and, unless a popup opened,
	 * runs the click on a worker thread.
	 */
	public void onTouchLIstItem(View v, int action, final ClassSNP2BrowserInfo item) 
	{		
		log.print("onTouchLIstItem() " + action);		
		if (action == MotionEvent.ACTION_DOWN)
		{
			// The "Play All Now" row that setListMyMusic inserts (nNo -1) has no long press.
			// Pressing it also leaves pMain.SelectedInfo unchanged.
			if (item.nNo == -1 && item.strValue.startsWith("Play All Now"))
			{
				return;
			}
			
			// Cleared before the timer is armed, so a popup from an earlier press does not swallow
			// this release.
			bIsOptionPopupOpen = false;
						
			Message msg = new Message();
            msg.what = 0;
            msg.obj = item.strValue;
            // After 1800 ms without release or cancel, m_Handler opens the option popup for this
            // row.
            m_Handler.sendMessageDelayed(msg, 1800);
			
			// Set on press, so the popup and notice-button handlers act on the row that was
			// pressed, not on the last row clicked.
			pMain.SelectedInfo = item;
		}
		else if(action == MotionEvent.ACTION_CANCEL)
		{			
			m_Handler.removeMessages(0);
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			// Removing message 0 on release keeps the long press from firing after a short tap.
			m_Handler.removeMessages(0);
			
			// A long press that already opened a popup uses up the release, so the row is not also
			// clicked.
			if (bIsOptionPopupOpen == true)
			{
				return;
			}
			
			if (isThreadAlive() == true)
			{
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}
							
			pMain.playBeep();
			ShowWaiting();
			
			pMain.thTCPCmd = new Thread(new Runnable(){
				public void run() { 
		        	try 
		        	{
		        		log.print("onTouchLIstItem setThreadRunnable RUN");
		        		
		        		// The page code picks the service handler; each handler receives the
		        		// pressed row directly. Page codes with no case do nothing beyond the beep
		        		// and the waiting view.
		        		switch(nPageDetail)
		        		{
		        		case 102: // pandora new station list
		        			// set my new station's parameter
							pMain.pList.nSelectType = 0;
							// The pressed row's number and id become the selection for page 103,
							// with the id passed as strSearchKeyword.
							pMain.pList.nCurrentItemIndex = item.nNo;
							pMain.pList.strSearchKeyword = item.strItemId;
									
							pMain.pList.nPageDetail = 103;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							
		        			break;
		        			
		        		case 201:
		        		case 203:
		        		case 204:
		        		case 206:
		        		case 207:
		        		case 208:
		        		case 209:
		        		case 210:
		        		case 211:
		        		case 212:
		        		case 214:
		        		case 216:
		        			menuRhapsodyClicked(item);
		        			break;			
		        		case 301:
		        		case 304:
		        		case 305:
		        		case 307:
		        		case 313:
		        		case 316:
		        		case 309:
		        			menuMyMusicClicked(item);
		        			break;
		        		case 403:
		        		case 404:
		        		case 406:
		        		case 407:
		        		case 408:
		        			menuvTunerClicked(item);
		        			break;
		        		case 501:
		        		case 503:
		        		case 504:
		        		case 505:
		        		case 506:
		        			menuSiriusXMClicked(item);
		        			break;
		        		
		        		case 600:
		        			pMain.pList.nSelectType = 0;
		        			menuWindowsMedia(item);
		        			break;
		        					        			
		        		/** Deezer */
		        		case 908:
		        		case 911:
		        		case 913:
		        		case 915:
		        		case 916:
		        		case 918:
		        		case 921:
		        		case 923:
		        		case 926:		        			
		        			menuDeezerClicked(item);
		        			break;
		        		}
						
					} 
					catch(Exception e) 
					{
						log.print("onTouchLIstItem() Error : " + e );
					} 
					finally 
					{
						HideWaiting();
					}
		        } 
		      });
			pMain.thTCPCmd.start();
		}
	}
	
	/**
	 * 전 페이지에 대한 정보를 받아 그 페이지로 이동
	 * - Browser 관련 페이지에서 메뉴 버튼과 뒤로 가기 버튼에 대한 실행시 사용
	 * @throws Exception
	 */
	void GoBack() throws Exception
	{
		// Called on a worker thread by osTouch for the menu and back buttons, by the 800 notice
		// timeout, and by showList after a failed load. Most service groups follow one pattern:
		// nGoBackPage 4 returns to the now-playing page, depth 1 clears pList and opens the
		// service's root page (200, 300, 400 or 900), and deeper levels reopen the page from
		// GetBeforePageDetail with nSelectType 1. Page codes not listed do nothing.
		log.print("GoBack() nPageDetail : " + nPageDetail);
		
		switch(nPageDetail)
        {
        case 102:
        	
        	// The list saved by the browser is restored before the move to page 100, and
        	// nSelectType 3 is set instead of the 1 used by the other back steps.
        	pMain.SetListFromBrowserlist();	// restore
        	pMain.pList.nSelectType = 3;
			pMain.pList.nPageDetail = 100;
        	pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	
        	break;
       
        /** Rhapsody */
        case 201:
        case 203:
        case 204:
        case 206:
        case 207:
        case 208:
        case 209:
        case 210:
        case 211:
        case 212:
        case 214:
        case 216:
        	if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		// After the return to now-playing, nGoBackPage becomes 5, so the next back press
        		// on a list takes the depth-based path instead.
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
        	
        	if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 200;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{	        	
        		pMain.pList.nSelectType = 1;        	
	        	// Restoring nTopListItemNo matters here, because setListRhapsody chooses its fetch
	        	// call from nTopListItemNo. Without it, the previous page would be fetched with
	        	// the current page's top item.
	        	pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo(); // From Stored variable
	        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());		            		        			        	
        	}
    		
        	break;				            
       
        /** My Music */
        case 301:
        case 304:
        case 305:
        case 307:	        		
        // These pages go straight back to the previous page, with no now-playing or depth check.
        case 316: // 이전 페이지로 무조건 이동
        	pMain.pList.nSelectType = 1;        	
        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
        	
        	break;
        	
        case 309:
        	if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
        	
        	if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 300;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{ 
        		pMain.pList.nSelectType = 1;        	
              	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
        	}        	
        	break;			              	 	 
        	
        case 312:
        case 313:
        	// The browser list is restored and then cleared, so page 300 opens from an empty list
        	// at its root.
        	pMain.SetListFromBrowserlist();
        	pMain.pList.clear();
    		pMain.pList.nPageDetail = 300;
    		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);        		
        	
    		break;              		 		        	
        	/** vTuner */
        case 403:
        case 404:
    	case 406:
    	case 407:
    	case 408:
    		
    		if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
    		
    		if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{        		
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 400;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{
	        	pMain.pList.nSelectType = 1;        	
	        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
        	}
    		
        	break;
        	
        case 501:
        case 503:
        case 504:
        case 505:
        case 506:
	        pMain.pList.nSelectType = 1;        	
	        pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());	        	
        	break;
        	
        /** Browsing 관련 페이지 */
        case 600:
        	// At depth 1 the back step leaves for page 50. Deeper down it stays on page 600 and
        	// reloads the list with nSelectType 1 instead of switching page.
        	if (pMain.pList.nDepth == 1)
        	{
        		pMain.ShowMenuBrowserPage(50);
        	}
        	else
        	{
        		pMain.pList.nSelectType = 1;        		
        		setListWindowsMedia();
        	}
        	
        	break;
        	
        /** Deezer */
		case 908:
		case 911:
		case 913:
		case 915:
		case 916:
		case 918:
		case 921:
		case 923:
		case 926:		
			if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
			
			if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 900;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{            	
        		pMain.pList.nSelectType = 1;        	
	        	// As for the other group, the stored top list item goes back into pList before the
	        	// previous page is reopened.
	        	pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo(); // From Stored variable
	        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());  
        	}     	
			
			break;
        }
		
	}
	
	public void showList()
	{
		// The waiting view is shown on the calling thread before the worker starts. The finally
		// block hides it however the load ends.
		ShowWaiting();
		
		pMain.thTCPCmd = new Thread(new Runnable()
		{
			public void run() 
			{ 
				try 
				{
					switch(nPageDetail)
					{
					case 102: // pandora new station list
						
						setListPandoraCreateNewStation();
						SetOptionBar(102, false);	
						
						break;
					/** Rhapsody */
			        case 201:
			        case 203:
			        case 204:
			        case 206:
			        case 207:
			        case 208:
			        case 209:
			        case 210:
			        case 211:
			        case 212:
			        case 214:
			        case 216:
			        	setListRhapsody();
			        	// An empty result on page 211 for top item 3 and list type 0 opens notice
			        	// 315, whose buttons in menuRhapsodyOther offer creating a playlist or
			        	// going back.
			        	if (pMain.pList.nListTotalCount   == 0 &&
						   pMain.pList.nPageDetail      == 211 &&
						   pMain.pList.nTopListItemNo   == 3 &&
						   pMain.pList.btListType       == 0)
			        	{
			        		pMain.ShowRhapsodyNotiPage(315);
			        	}
			        	break;

			        /** My Music */		        	
	        		case 301:
	        		case 304:
	        		case 305:
	        		case 307:	        		
	        		case 313:
	        			setListMyMusic();
	        			break;
	        			
	        		// Pages 309 and 316 also start the artwork thread, which sets the list title
	        		// itself; for these pages setListMyMusic does not set it.
	        		case 309:
					case 316:				
						setListMyMusic();
						startImageDownloadThread();				
						break;		
					/** vTuner */
		        	case 403:
		        	case 404:
		        	case 406:
					case 407:
					case 408:
						setListvTuner();
			        	break;   
			        /** SiriusXM */
		        	case 501:
			        case 503:
			        case 504:
			        case 505:
			        case 506:	
			        	
			        	setListSiriusXM();
			        	break;
			        /** Browsing 관련 페이지 */
			        case 600:
			        	setListWindowsMedia();
			        	
			        	// An empty storage list shows a notice and sets nNotiPage to 800, so the
			        	// notice timeout leaves the page through GoBack.
			        	if (pMain.pList.rows.size() == 0)
			        	{
			        		pMain.ShowNotiPage("Storages information is not available.", true);
			        		pMain.nNotiPage = 800;
			        	}
			        	
			        	break;
			        	
			        /** Deezer */ 
	        		case 908:
	        		case 911:
					case 913:
					case 915:
					case 916:
					case 918:
					case 921:
					case 923:
					case 926:					
						setListDeezer();
						break;
		        	}
				} 
				catch (Exception e) 
				{
					log.print("showList() Error : " + e);
					
					try 
		        	{
						// The setList methods throw "0001" right after ShowNotiTCPRevError has
						// already shown the error, so this check avoids a second notice. Any other
						// exception text is shown for 3000 ms, with the exception's string used
						// when it has no message.
						if ("0001".equals(e.getMessage()) == false) // 데이터가 없는 경우
			        	{
							Hashtable<String, Object> data = new Hashtable<String, Object>();
							data.put("nTimeOut", 3000);
							data.put("notiType", 11);		
							data.put("title", "Error");
							data.put("content", e.getMessage() != null ? e.getMessage() : e.toString());
							pMain.ShowNotiPage(data);
			        	}
						
						// The worker waits the same 3000 ms as the notice timeout and then calls
						// GoBack, so the previous page appears once the notice is gone. This
						// happens whether or not a notice was shown here.
						Thread.sleep(3000);
						GoBack();
					} 
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}					
				}
				finally
				{
					// The top title is refreshed through pMain.SetUiRunnable after both success
					// and failure.
					pMain.SetUiRunnable(new Runnable() 
					{			
						public void run() 
						{
							SetTopTitle();
						}
					});
					HideWaiting();
				}
			} 
		});		
		pMain.thTCPCmd.start();
	}

    private void setListWindowsMedia() throws Exception {
        // Fetches the storage or folder list for page 600 through m_msWindowsMeidaComm, unless a
        // configuration change is being rebuilt. On a service error it shows the notice and
        // returns normally instead of throwing, so showList does not go back, and no list refresh
        // is queued.
        log.print("setListWindowsMedia()");
        try {
            log.print("setListWindowsMedia Changed() mCurDepth : " + mCurDepth + ", this.pMain.pList.nDepth : "
                    + this.pMain.pList.nDepth);

            mCurDepth = this.pMain.pList.nDepth;

            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();

                // rows is emptied before the fetch, so after an error or an empty reply the later
                // rows.size() checks in showList and menuWindowsMedia see 0.
                this.pMain.pList.rows.clear();
                SetSelectCondition(this.pMain.pList);

                this.pMain.m_msWindowsMeidaComm.GetListInfo(this.pMain.pList);
                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    log.e("setListWindowsMedia() error");
                    return;
                }

                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM item = this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = item.nNo;
                    ai1.strItemId = item.strItemId;
                    ai1.strValue = item.strItemName;
                    ai1.btType = item.btItemType;
                    // Item type 2 marks a track. menuWindowsMedia plays such rows and opens types
                    // 0 and 1 as folders.
                    if (ai1.btType == 2)
                        ai1.isTrack = true;
                    this.arr.add(ai1);
                }
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    getData();
                    setBrowserListTitle(pMain.pList.strLeftTitle);
                    ShowBrowserlist(pMain.pList);
                    // Clearing the flag as the last UI step means the next load after a rotation
                    // fetches from the service again.
                    isConfigurationChanged = false;
                }
            });

        } catch (Exception e) {
            log.print("Error : " + e);
            throw e;
        } finally {
            // The option bar is set in finally so it changes even when the fetch fails: depth 1
            // calls SetOptionBar(101, true), deeper levels SetOptionBar(101, false).
            if (this.pMain.pList.nDepth == 1) {
                SetOptionBar(101, true);
            } else {
                SetOptionBar(101, false);
            }
            log.print("setListWindowsMedia() - end");
        }

    }

    protected void setListPandoraCreateNewStation() throws Exception {
        // Loads the new-station list for page 102. A service error shows the notice and throws
        // "0001", so showList skips its own notice but still returns to the previous page after 3
        // s.
        log.print("setListPandoraCreateNewStation()");

        try {
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();
                this.pMain.pList.rows.clear();

                // The list type 3 is set before SetSelectCondition, so it is in pList when the
                // condition and the request are built.
                this.pMain.pList.btCreateNewStationListType = 3;
                SetSelectCondition(this.pMain.pList);

                this.pMain.m_msPandoraComm.GetCreateNewStationListInfo(this.pMain.pList);

                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    throw new Exception("0001");
                }
                int startIdx = 0;

                for (int di = startIdx; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM item = this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = item.nNo;
                    ai1.strItemId = item.strItemId;
                    ai1.strValue = item.strItemName;
                    // btType takes the row's btDevideType here, not the list type used by most
                    // other setList methods.
                    ai1.btType = item.btDevideType;
                    this.arr.add(ai1);

                    log.print(String.format("%d, [%s], [%s]", ai1.nNo, ai1.strItemId, ai1.strValue));
                }
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    getData();
                    setDevName(BrowserMenuOneText.this.pMain.pList.strTopTitle);
                    setBrowserListTitle(pMain.pList.strLeftTitle);
                    ShowBrowserlist(pMain.pList);
                    // While something is playing, m_Currlist.strTopTitle is rebuilt from a fixed
                    // label and g_statInfo.strLocName, and it replaces the device name that was
                    // just set from pList.
                    if (pMain.bIsPlaying()) {
                        BrowserMenuOneText.this.pMain.m_Currlist.strTopTitle = String.format("%s ??%s", "Pandora",
                                BrowserMenuOneText.this.pMain.g_statInfo.strLocName);
                        setDevName(pMain.m_Currlist.strTopTitle);
                    }
                    isConfigurationChanged = false;
                }
            });
        } catch (Exception e) {
            log.print("setListPandoraCreateNewStation() Error : " + e);
            throw e;
        } finally {
            // Option bar 102 is set whatever the depth or outcome.
            SetOptionBar(102, false);
            log.print("setListPandoraCreateNewStation() - end");
        }

    }

    private void setListvTuner() throws Exception {
        // Loads the station lists for the 400 pages. A fetch happens only when nSelectType is 1,
        // which is what GoBack sets. Otherwise the rows that menuvTunerClicked already fetched
        // before navigating are copied as they are.
        log.print("setListvTuner() " + this.nPageDetail);

        try {
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();

                if (this.pMain.pList.nSelectType == 1) {
                    this.pMain.pList.rows.clear();
                    SetSelectCondition(this.pMain.pList);

                    // On a fetch, page 403 uses list type 17 and page 404 type 18; other pages
                    // keep the type already in pList.
                    switch (this.nPageDetail) {
                        case 403:
                            this.pMain.pList.btListType = 17;
                            break;
                        case 404:
                            this.pMain.pList.btListType = 18;
                            break;
                    }

                    this.pMain.m_msVTunerComm.GetListInfo(this.pMain.pList);

                    if (this.pMain.m_Ret.bIsError) {
                        this.pMain.ShowNotiTCPRevError();
                        return;
                    }
                }

                // strEtc1 and strEtc2 receive the parent item's id and name. When a row on page
                // 407 or 408 is clicked, menuvTunerClicked copies them into strSelectedItemUrl and
                // strSelectedItemBackupUrl.
                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM item = this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = item.nNo;
                    ai1.strItemId = item.strStationId;
                    ai1.strValue = item.strStationName;
                    ai1.strStationId = item.strStationId;
                    ai1.strStationName = item.strStationName;
                    ai1.strShowEpisodeId = item.strShowEpisodeId;
                    ai1.strShowEpisodeName = item.strShowEpisodeName;
                    ai1.strStreamStation = item.strStreamStation;
                    ai1.strStreamLogo = item.strStreamLogo;
                    ai1.strStreamURL = item.strStreamURL;
                    ai1.strStreamMime = item.strStreamMime;
                    ai1.strStreamQuality = item.strStreamQuality;
                    ai1.strEtc1 = item.strParentItemId;
                    ai1.strEtc2 = item.strParentItemName;
                    ai1.btType = this.pMain.pList.btListType;

                    // Rows on page 406 are marked isTrack; the other pages leave it unset.
                    if (this.nPageDetail == 406) {
                        ai1.isTrack = true;
                    }
                    this.arr.add(ai1);
                }
            }

            // The prefix check keeps the title from growing on reloads: "Jazz FM" becomes
            // "Episodes\nAvailable for:\nJazz FM" once and stays that way after a rotation. Page
            // 406 also starts the artwork thread, which sets the title, so the UI runnable skips
            // it for this page.
            if (this.nPageDetail == 406) {

                if (this.pMain.pList.strLeftTitle.contains("Episodes\nAvailable for:\n") == false)
                    this.pMain.pList.strLeftTitle = "Episodes\nAvailable for:\n" + this.pMain.pList.strLeftTitle;
                startImageDownloadThread();
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    getData();
                    if (nPageDetail != 406) {
                        setBrowserListTitle(pMain.pList.strLeftTitle);
                    }
                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }
            });

        } catch (Exception e) {
            log.print(" setListvTuner Error : " + e);
            e.printStackTrace();
            throw e;
        } finally {
            log.print("this.pMain.pList.nDepth = " + this.pMain.pList.nDepth);

            // Depth 1 gives SetOptionBar(101, true) and deeper levels SetOptionBar(101, false);
            // the page 309 test cannot match for the 400 pages that reach this method.
            if (this.pMain.pList.nDepth == 1) {
                if (this.nPageDetail != 309) {
                    SetOptionBar(101, true);
                } else {
                    SetOptionBar(101, false);
                }
            } else {
                SetOptionBar(101, false);
            }

            log.print("setListvTuner() - end");
        }
    }

    private void setListMyMusic() throws Exception {
        // Loads the local library pages. Page 313 uses the search call and the other pages the
        // plain list call. An error shows the notice and throws "0001".
        log.print("setListMyMusic()");

        try {
            log.print("setListMyMusic Changed() mCurDepth : " + mCurDepth + ", this.pMain.pList.nDepth : "
                    + this.pMain.pList.nDepth);

            mCurDepth = this.pMain.pList.nDepth;

            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();
                this.pMain.pList.rows.clear();
                SetSelectCondition(this.pMain.pList);

                if (this.nPageDetail != 313) {
                    this.pMain.m_msMyMusicComm.GetListInfo(this.pMain.pList);
                } else {
                    this.pMain.m_msMyMusicComm.GetSearchListInfo(this.pMain.pList);
                }

                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    throw new Exception("0001");
                }

                // A "Play All Now" row with nNo -1 goes first only when the reply starts at row 0;
                // for rows numbered 0, 1, 2 on page 307 the list shows that row and then the three
                // rows. On 307 menuMyMusicClicked plays all for nNo -1, and on 309 and 316 every
                // click plays.
                if (this.pMain.pList.rows.size() > 0 && this.pMain.pList.rows.get(0).nNo == 0) {
                    if (this.nPageDetail == 307
                            || this.nPageDetail == 309
                            || this.nPageDetail == 316) {
                        ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                        ai1.nNo = -1;
                        ai1.strItemId = String.valueOf(ai1.nNo);
                        ai1.strValue = "Play All Now";
                        ai1.nLocalPath = R.drawable.play_all_now;
                        this.arr.add(ai1);
                    }
                }

                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM item = this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = item.nNo;
                    ai1.strItemId = item.strItemId;
                    ai1.strValue = item.strItemName;
                    ai1.btType = this.pMain.pList.btListType;
                    this.arr.add(ai1);
                }
            }
            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    // The alphabet index bar shows only when pList has btAlphaIndexFlag 1, and it
                    // then uses the per-letter counts from arrAlphaIndexCharsCnt.
                    if (BrowserMenuOneText.this.pMain.pList.btAlphaIndexFlag == 1) {
                        mbIsShowIndexBar = true;
                        arrAlphaInt = BrowserMenuOneText.this.pMain.pList.arrAlphaIndexCharsCnt;
                    } else {
                        mbIsShowIndexBar = false;
                    }

                    getData();
                    // Pages 309 and 316 get their title from the artwork thread, so the runnable
                    // leaves it alone.
                    if (nPageDetail != 309
                            && nPageDetail != 316) {
                        setBrowserListTitle(pMain.pList.strLeftTitle);
                    }
                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }
            });

        } catch (Exception e) {
            log.print(" Error : " + e);
            throw e;
        } finally {
            log.print("this.pMain.pList.nDepth = " + this.pMain.pList.nDepth);

            // At depth 1, page 309 gets SetOptionBar(101, false), page 313 SetOptionBar(102,
            // false) and other pages SetOptionBar(101, true); every deeper level gets
            // SetOptionBar(101, false).
            if (this.pMain.pList.nDepth == 1) {
                if (this.nPageDetail != 309) {
                    if (this.nPageDetail != 313) {
                        SetOptionBar(101, true);
                    } else {
                        SetOptionBar(102, false);
                    }
                } else {
                    SetOptionBar(101, false);
                }
            } else {
                SetOptionBar(101, false);
            }

            log.print("setListMyMusic() - end");
        }
    }

    private void setListRhapsody() throws Exception {
        // Loads the list for the 200 pages. The fetch call is picked first by nTopListItemNo, the
        // top menu entry in use, then by page code or list type. A generic error shows the notice
        // and throws "0001".
        log.print("setListRhapsody()");

        try {
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();

                log.print("*--- pMain.pList.nTopListItemNo = " + this.pMain.pList.nTopListItemNo);
                log.print("*--- ubActivity.nPageDetail = " + this.nPageDetail);
                switch (this.pMain.pList.nTopListItemNo) {
                    case 0:
                        switch (this.nPageDetail) {
                            case 201:
                            case 203:
                                // On pages 201 and 203 with top item 0, nSelectType 0 only sets
                                // the device name and fetches nothing; the rows already in pList
                                // are copied. Any other select type runs a search fetch.
                                if (this.pMain.pList.nSelectType == 0) {
                                    setDevName("Rhapsody");
                                } else {
                                    this.pMain.pList.rows.clear();
                                    SetSelectCondition(this.pMain.pList);

                                    this.pMain.m_msRhapsodyComm.GetSearchListInfo(this.pMain.pList);
                                }
                                break;
                            case 204:
                            case 206:
                            case 207:
                            case 208:
                            case 209:
                                this.pMain.pList.rows.clear();
                                SetSelectCondition(this.pMain.pList);
                                this.pMain.m_msRhapsodyComm.GetLibraryListInfo(this.pMain.pList);
                                break;

                        }
                        break;
                    case 1:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);
                        this.pMain.m_msRhapsodyComm.GetMusicGuideListInfo(this.pMain.pList);
                        break;
                    case 2:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);
                        this.pMain.m_msRhapsodyComm.GetRadioListInfo(this.pMain.pList);
                        break;
                    case 3:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);

                        // Page 212 asks for the list of target playlists; the other top item 3
                        // pages ask for the user's playlists.
                        if (this.nPageDetail != 212) {
                            this.pMain.m_msRhapsodyComm.GetMyPlaylistsListInfo(this.pMain.pList);

                            // A no-data reply for the playlists opens notice 315 and returns
                            // without an exception. No list refresh is queued, and showList does
                            // not go back.
                            if (this.pMain.m_Ret.bIsError) {
                                if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_NO_DATA,
                                        this.pMain.m_Ret.Code)) {
                                    this.pMain.ShowRhapsodyNotiPage(315);
                                    return;
                                }
                            }
                        } else {
                            this.pMain.m_msRhapsodyComm.GetAddToPlaylistListInfo(this.pMain.pList);
                        }
                        break;
                    case 4:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);
                        // An empty keyword lists the library; a keyword searches inside it.
                        if (this.pMain.pList.strSearchKeyword.length() == 0)
                            this.pMain.m_msRhapsodyComm.GetMyLibraryListInfo(this.pMain.pList);
                        else
                            this.pMain.m_msRhapsodyComm.GetSearchMyLibraryListInfo(this.pMain.pList);
                        break;
                }

                // setBrowserListTitle is called before the throw, so the page keeps its title
                // while showList later goes back.
                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    setBrowserListTitle(this.pMain.pList.strLeftTitle);
                    throw new Exception("0001");
                }

                // The extra row with nNo -2 goes first on page 212; menuRhapsodyClicked opens
                // keyboard 35 for it to name a new playlist.
                if (this.nPageDetail == 212) {
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = -2;
                    ai1.strItemId = String.valueOf(ai1.nNo);
                    ai1.strValue = "Create a New Playlist";
                    ai1.nLocalPath = R.drawable.list_addcreate;
                    this.arr.add(ai1);
                }

                log.print("*-------------List Cnt = " + this.pMain.pList.rows.size());

                // btDeviderType starts at -1, so the first row is always checked. It changes only
                // when a divider is actually added: rows of types 0, 0, 1 on page 209 give
                // "Contemporaries", row, row, "Influences", row.
                byte btDeviderType = -1;
                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM item = this.pMain.pList.rows.get(di);

                    if (btDeviderType != item.btDevideType) {
                        if (this.addRhapsodySimilarArtistsDivider(item) == 1) {
                            btDeviderType = item.btDevideType;
                        }
                    }

                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = item.nNo;
                    ai1.strItemId = item.strItemId;
                    ai1.strValue = item.strItemName;
                    ai1.strSubItemId = item.strParentItemId;
                    ai1.strSubValue = item.strParentItemName;

                    ai1.btType = this.pMain.pList.btListType;
                    ai1.nSubItemCnt = item.nSubItemCnt;

                    // Chart rows get a numbered label and keep the bare name in strEtc1: chart
                    // number 3 and name "Song" give strValue "3. Song", nCharNo 3 and strEtc1
                    // "Song".
                    if (item.nChartNo > -1) {
                        ai1.nCharNo = item.nChartNo;
                        ai1.strValue = String.format("%d. %s", item.nChartNo, item.strItemName);
                        ai1.strEtc1 = item.strItemName;
                    }
                    this.arr.add(ai1);
                }
            } // if (this.isConfigurationChanged == false)

            // Page 204 gives its first row a fixed local icon and then shares the artwork thread
            // start with pages 206 and 216.
            switch (nPageDetail) {
                case 204:
                    arr.get(0).nLocalPath = R.drawable.list_playstation;
                    // falls through
                case 206:
                case 216:
                    startImageDownloadThread();
                    break;
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {

                    if (BrowserMenuOneText.this.pMain.pList.btAlphaIndexFlag == 1) {
                        mbIsShowIndexBar = true;
                        arrAlphaInt = BrowserMenuOneText.this.pMain.pList.arrAlphaIndexCharsCnt;
                    } else {
                        mbIsShowIndexBar = false;
                    }

                    getData();
                    // Pages 204, 206 and 216 get their title from the artwork thread, so the
                    // runnable leaves it alone.
                    if (nPageDetail != 204
                            && nPageDetail != 206
                            && nPageDetail != 216) {
                        setBrowserListTitle(pMain.pList.strLeftTitle);
                    }

                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }

            });

        } catch (Exception e) {
            log.print("setListRhapsody() Error : " + e);
            throw e;
        } finally {
            log.print("this.pMain.pList.nDepth = " + this.pMain.pList.nDepth);

            // At depth 1, page 212 gets SetOptionBar(102, false), pages 201 to 204
            // SetOptionBar(101, false) and any other page SetOptionBar(101, true).
            if (this.pMain.pList.nDepth == 1) {
                if (this.nPageDetail != 212) {
                    switch (nPageDetail) {
                        case 201:
                        case 202:
                        case 203:
                        case 204:
                            SetOptionBar(101, false);
                            break;
                        default:
                            SetOptionBar(101, true);
                            break;
                    }
                } else {
                    SetOptionBar(102, false);
                }
            } else {
                // Deeper down, page 206 gets 114, page 214 gets 101 without a keyword and 102 with
                // one, page 216 gets 116, page 211 gets 112 or 113 for list type 0 or 1, page 212
                // gets 102 and the rest 101.
                if (this.nPageDetail != 206) {
                    if (this.nPageDetail != 214) {
                        if (this.nPageDetail != 216) {
                            switch (nPageDetail) {
                                case 211:
                                    switch (this.pMain.pList.btListType) {
                                        case 0:
                                            SetOptionBar(112, false);
                                            break;
                                        case 1:
                                            SetOptionBar(113, false);
                                            break;
                                    }
                                    break;
                                case 212:
                                    SetOptionBar(102, false);
                                    break;
                                default:
                                    SetOptionBar(101, false);
                                    break;
                            }
                        } else {
                            if (this.pMain.pList.strSearchKeyword.length() == 0) {
                                SetOptionBar(116, false);
                            } else {
                                SetOptionBar(116, false);
                            }
                        }
                    } else {
                        if (this.pMain.pList.strSearchKeyword.length() == 0) {
                            SetOptionBar(101, false);
                        } else {
                            SetOptionBar(102, false);
                        }
                    }
                } else {
                    SetOptionBar(114, false);
                }
            }

            // The search button shows only on pages 214 and 216, and only while no keyword is set.
            if (this.nPageDetail == 214
                    || this.nPageDetail == 216) {
                if (this.pMain.pList.strSearchKeyword.length() == 0)
                    setSearchBtnVisible(true);
                else
                    setSearchBtnVisible(false);
            } else {
                setSearchBtnVisible(false);
            }

            log.print("setListRhapsody() - end");
        }
    }

    private int addRhapsodySimilarArtistsDivider(SNP2_ITEM item) {
        // Adds a section divider; only used on the similar-artists page (209)
        int isValid = 0;
        String titleString = "";

        // On any other page the method adds nothing and returns 0. Types above 3 also return 0, so
        // the caller does not record them and tests the next row again.
        if (nPageDetail != 209)
            return 0;

        switch (item.btDevideType) {
            case 0:
                isValid = 1;
                titleString = "Contemporaries";
                break;
            case 1:
                isValid = 1;
                titleString = "Influences";
                break;
            case 2:
                isValid = 1;
                titleString = "Followers";
                break;
            case 3:
                isValid = 1;
                titleString = "Related Projects";
        }

        if (isValid == 1) {
            ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
            // The divider's nNo is its position in arr, and its id is the type in hex: type 2
            // gives "0x02".
            ai1.nNo = arr.size();
            ai1.strItemId = String.format("0x%02X", item.btDevideType);
            ai1.strValue = titleString;
            ai1.isDevider = true;
            this.arr.add(ai1);
            log.print(String.format("%d, [%s], [%s]", ai1.nNo, ai1.strItemId, ai1.strValue));
        }
        return isValid;
    }

	private void setListSiriusXM() throws Exception
	{
		// Loads the 500 pages. When no configuration change is pending it always fetches, whatever
		// nSelectType says. An error shows the notice and throws "0001".
		log.print("setListSiriusXM()");
		
		try 
		{
			if (!isConfigurationChanged) 
			{
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				
				pMain.pList.rows.clear();
				
				SetSelectCondition(pMain.pList);
				
				pMain.m_msSiriusXMComm.GetListInfo(pMain.pList);

				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					
					throw new Exception("0001");
				}
				
				// bDiv starts at -1 and changes only when addSiriusXMFeaturedShowsDivider adds a
				// header, so headers appear only on page 504, where each new group type starts.
				byte bDiv = -1;
				
				for(int nIndex = 0; nIndex < pMain.pList.rows.size(); nIndex++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(nIndex);
					
					if (bDiv != item.btDevideType)
					{						
						if(addSiriusXMFeaturedShowsDivider(item) == 1)
							bDiv = item.btDevideType;
					}
												
					ClassSNP2BrowserInfo pItem = new ClassSNP2BrowserInfo();
					
					pItem.nNo = item.nNo;
					pItem.strItemId = item.strItemId;
					pItem.strValue = item.strItemName;					
					pItem.strSubValue = item.strParentItemName;
					pItem.strSubItemId = item.strParentItemId;					
					// btType takes the row's group type. menuSiriusXMClicked uses it on page 504
					// to play a channel (0) or a show (1) or to open favorites (2), and the
					// long-press popup opens only for type 1.
					pItem.btType = item.btDevideType;
					pItem.btArtworkType = item.btArtworkType;					
					// For a show, playSiriusXM sends strEtc1 as the channel id and strEtc2 as the
					// access control key.
					pItem.strEtc1 = item.strEtc1;
					pItem.strEtc2 = item.strEtc2;
					arr.add(pItem);
				}

			}	
			pMain.SetUiRunnable(new Runnable() {           
				@Override
				public void run() 
				{					
					if (pMain.pList.btAlphaIndexFlag == 1) 
					{
						mbIsShowIndexBar = true;
						arrAlphaInt = pMain.pList.arrAlphaIndexCharsCnt;
					}
					else
						mbIsShowIndexBar  = false;
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					getData();
					
			    	ShowBrowserlist(pMain.pList);		    
			    	
			    	isConfigurationChanged = false;
				}
			});
			
		} 
		catch (Exception ex) 
		{
			log.print("setListSiriusXM() Error : " + ex);

			throw ex;
		}
		finally
		{
			log.print("setListSiriusXM() - end");
		

			// Depth 1 gives SetOptionBar(101, true). Deeper levels give 117 on page 503 and 101
			// elsewhere.
			if (pMain.pList.nDepth != 1) 
			{
				if (nPageDetail != 503) 
					SetOptionBar(101,  false);
				else
					SetOptionBar(117,  false);
			}
			else
				SetOptionBar(101,  true);
	    	}	

	}
	
	// Adds a section header row for the featured shows list; returns 1 when a header was added.
	private int addSiriusXMFeaturedShowsDivider(SNP2_ITEM item)
	{
		// On a page other than 504 nothing is added and 0 is returned. Group types outside 0 to 2
		// also return 0.
		int nResult = 0;
		if (nPageDetail == 504) 
		{
			String strDivValue = "";
			switch (item.btDevideType) {
			case 0x00:
				nResult = 1;
				strDivValue = "Now Playing";
				break;
			case 0x01:
				nResult = 1;
				strDivValue = "On Demand";
				break;
			case 0x02:
				nResult = 1;
				strDivValue = "Upcoming";
				break;
			}
			
			if (nResult == 1) 
			{		
				ClassSNP2BrowserInfo item1 = new ClassSNP2BrowserInfo();
				// The header's nNo is its index in arr, and its id is the group type in hex, such
				// as "0x01" for the second group.
				item1.nNo = arr.size();
				item1.strItemId = String.format("0x%02X", item.btDevideType);
				item1.strValue = strDivValue;
				item1.isDevider = true;
				arr.add(item1);
				
				log.print(String.format("%d, [%s], [%s]", item1.nNo, item1.strItemId, item1.strValue));
			}			
		}
		else 
		{
			log.print("ubActivity.nPageDetail = " + nPageDetail);
		}
		
		return nResult;
	}	
	
	protected void menuWindowsMedia(ClassSNP2BrowserInfo pInfo)
	{
		// Runs on the list worker thread. Errors are shown as a notice and not rethrown.
		log.print("menuWindowsMedia() " + pInfo.btType);
	    
		try 
		{
			switch (pInfo.btType) 
			{
				case 0: 
				case 1:
				{
					// Folder rows (type 0 or 1) are opened in place: the id and title are set and
					// setListWindowsMedia fetches the level without changing page. An empty result
					// shows a notice and sets nNotiPage to 800, so the timeout goes back.
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					
					setListWindowsMedia();
					if(pMain.pList.rows.size() == 0)
					{
						pMain.ShowNotiPage(pInfo.strValue + " information is not available.", true);
						pMain.nNotiPage = 800;
					}
				}
				break;
					    
				case 2:
				{
					pMain.ShowNotiPage(2, String.format("Starting %s.", pInfo.strValue));
					
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					// A track row (type 2) is played by storage id, parent id and the row's nNo.
					// On success the notice closes and the now-playing page opens.
					pMain.m_msWindowsMeidaComm.PlayTrack(pMain.pList.strStorageDeviceId, pMain.pList.strParentItemId, pInfo.nNo, pMain.g_trackInfo);
					
					if(pMain.m_Ret.bIsError == true)
					{
						pMain.ShowNotiTCPRevError();
						
						return;
					}
					
					pMain.closeNotif(1000);
					
					pMain.ShowNowPlayingPage(true);
				}
				break;
					    
	                
				default:
					log.print(String.format("info.btType = 0x%02X", pInfo.btType));
			}
		} 
		catch (Exception e) 
		{
			log.print("menuWindowsMedia() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
	    }
	}	

	// Deezer

	private void setListDeezer() throws Exception
	{
		// Loads the 900 pages; the page code picks the comm call. An error sets the title, shows
		// the notice and throws "0001", so showList goes back after 3 s. Page codes with no case
		// copy whatever rows pList already holds.
		log.print("setListDeezer()");
		
		try 
		{			
			if (!isConfigurationChanged) 
			{
				arr = new ArrayList<ClassSNP2BrowserInfo>();
			
				log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);
				log.print("*--- ubActivity.nPageDetail = " + nPageDetail);
			
				switch (nPageDetail) {
				case 908:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetListInfo(pMain.pList);
					break;

				case 915:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartMainListInfo(pMain.pList);
					break;
							
				case 916:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartGenresListInfo(pMain.pList);
					break;
							
				case 923:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartByGenreListInfo(pMain.pList);
					break;
					
				case 918:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartTopListInfo(pMain.pList);
					break;
							
				case 911:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetExploreTopListInfo(pMain.pList);
					break;
				case 913:
							
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetExploreGenresListInfo(pMain.pList);
					break;
							
				case 921:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartGenresTopListInfo(pMain.pList);
					break;
				case 926:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetRadioStationGenresListInfo(pMain.pList);
					break;
				}
			
				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					throw new Exception("0001");
				}
			
				for(int i = 0; i < pMain.pList.rows.size(); i++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(i);
					if(nPageDetail == 908 )
					{
						// On page 908 a divider is added each time strCDName changes from the last
						// value kept in strCategoryName, but only for lists whose btAlbumtype is
						// not 0.
						if (pMain.pList.btAlbumtype != 0 &&
							!strCategoryName.equals(item.strCDName)) 
						{
							addDeezerTrackDivider(arr, item);
							strCategoryName = item.strCDName;
						}
					}
						
					ClassSNP2BrowserInfo pItem = new ClassSNP2BrowserInfo();
					pItem.nNo = item.nNo;
					pItem.strItemId = item.strItemId;
					pItem.strValue = item.strItemName;
					pItem.strSubItemId = item.strParentItemId;
					pItem.strSubValue = item.strParentItemName;
					pItem.btType = pMain.pList.btListType;
					pItem.btIsReadable = item.btIsReadable;
					// Chart rows get the same "N. name" label as in setListRhapsody, with the bare
					// name kept in strEtc1.
					if (item.nChartNo > -1) 
					{
						pItem.nCharNo = item.nChartNo;
						pItem.strValue = String.format("%d. %s", item.nChartNo, item.strItemName);
						pItem.strEtc1 = item.strItemName;
					}
						
					arr.add(pItem);
				}
			
			}
			
			if (nPageDetail ==  908) 
			{
				startImageDownloadThread();
			}

			pMain.SetUiRunnable(new Runnable() 
			{           
				@Override
				public void run() 
				{					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					
					getData();
					
			    	ShowBrowserlist(pMain.pList);		    
			    	
			    	isConfigurationChanged = false;
				}
			});
			
		} catch(Exception ex) {
			log.print("setListDeezer() Error : " + ex);
			
			throw ex;
			
		} finally {
			log.print("this.pMain.pList.nDepth = " + pMain.pList.nDepth);
			// At depth 1, pages 902, 903 and 906 get SetOptionBar(101, false) and the others
			// SetOptionBar(101, true).
			if (pMain.pList.nDepth == 1)
			{
				switch (nPageDetail) {
				case 902:
				case 903:
				case 906:
					SetOptionBar(101, false);
					break;

				default:
					SetOptionBar(101, true);
					break;
				}
			}
			else
			{
				// Page 908 gets bar 132 when the album is not in the library and 133 when it is;
				// SetLibraryDeezer switches between the same two codes after an add or a removal.
				if (nPageDetail == 908)
				{
					if (pMain.pList.btIsExistInMyLibrary == 0)
						SetOptionBar(132, false);
					else
						SetOptionBar(133, false);
				}
				else
					SetOptionBar(101, false);
			}
			
			log.print("setListDeezer() - end");
		}
	      
	}

	//end Deezer

	private void menuvTunerClicked(ClassSNP2BrowserInfo pInfo)
	{
		// Fills pList for the next page, fetches its rows here and only then navigates with
		// nSelectType 0, so setListvTuner on the new page just copies those rows. Page 406 plays
		// instead, and errors become a notice.
		log.print("menuvTunerClicked() " + nPageDetail);

		try 
		{
			pMain.pList.nSelectType = 0;
			pMain.pList.strGetItemId = pInfo.strItemId;
			pMain.pList.nCurrentItemIndex = pInfo.nNo;

			switch (nPageDetail)
			{
				case 403:
				{
					// Each menu row sets a list type, title and page: row 0 gives type 4 on page
					// 402, row 1 type 5 on 407, row 2 type 6 on 407 and row 3 type 7 on 402. The
					// nSubListType switch after the fetch can still change the page.
					switch (pInfo.nNo) 
					{
						case 0:
							pMain.pList.btListType = 4; 
							pMain.pList.strLeftTitle = "Popular Stations OverAll";
							pMain.pList.nPageDetail = 402;
							break;
						case 1:
							pMain.pList.btListType = 5; 
							pMain.pList.strLeftTitle = "Countries Popular Stations";
							pMain.pList.nPageDetail = 407;
							break;
						case 2:
							pMain.pList.btListType = 6; 
							pMain.pList.strLeftTitle = "Genres Popular Stations";
							pMain.pList.nPageDetail = 407;
							break;
						case 3:
							pMain.pList.btListType = 7; 
							pMain.pList.strLeftTitle = "Local Popular Stations";
							pMain.pList.nPageDetail = 402;
							break;
					}
				}
				break;
					
				case 404:
					switch (pInfo.nNo) 
					{
						case 0:
							pMain.pList.btListType = 8; 
							pMain.pList.strLeftTitle = "Location - Best of On Now";
							pMain.pList.nPageDetail = 407;
							break;
						case 1:
							pMain.pList.btListType = 9; 
							pMain.pList.strLeftTitle = "Genres - Best of On Now";
							pMain.pList.nPageDetail = 407;
							break;
					}
					break;
				// A click on page 406 plays the pressed row through menuVTunerOther(1) and returns
				// before any fetch.
				case 406:
	    				menuVTunerOther(1);
	    				return;
				case 407:
				case 408: 
				{
					pMain.pList.strSelectedItemUrl = pInfo.strEtc1;
					pMain.pList.strSelectedItemBackupUrl = pInfo.strEtc2;
					// nSubListType 0 gives list type 15 and page 405 on page 408, and type 14 on
					// page 407; nSubListType 2 gives type 15.
					switch (pMain.pList.nSubListType) 
					{
						case 0:
							if (nPageDetail == 408) 
							{
								pMain.pList.btListType = 15; 
								pMain.pList.nPageDetail = 405;
							}
							else
								pMain.pList.btListType = 14;
							break;
						case 2:
							pMain.pList.btListType = 15; 
							break;
					}
					pMain.pList.strLeftTitle = pInfo.strValue;
					// The last history entry adjusts the title: types 8 and 9 append a suffix, and
					// type 11 turns "Jazz" into "Browse Jazz". arrHistory must hold at least one
					// entry here, because get(size()-1) is called without a check.
					switch (pMain.pList.arrHistory.get(pMain.pList.arrHistory.size()-1).btListType) 
					{
						case 8:
						case 9:
							pMain.pList.strLeftTitle += " - Best on On Now";
							break;
						case 11:
							pMain.pList.strLeftTitle = "Browse " + pMain.pList.strLeftTitle; 
							break;
					}
				}
				break;
			}
			pMain.pList.rows.clear();
						
			SetSelectCondition(pMain.pList);
			
			pMain.m_msVTunerComm.GetListInfo(pMain.pList);

			if(pMain.m_Ret.bIsError == true)
			{
				pMain.ShowNotiTCPRevError();
				
				return;
			}
			
			// After a successful fetch nSubListType picks the next page: 0 gives 407 unless 408 is
			// already set, 1 gives 402, 2 gives 405 and 3 gives 406. Any other value keeps the
			// page set above.
			switch (pMain.pList.nSubListType) 
			{
				case 0:
					if (pMain.pList.nPageDetail != 408) 
						pMain.pList.nPageDetail = 407; 
					break;
				case 1:
					pMain.pList.nPageDetail = 402;
					break;
				case 2:
					pMain.pList.nPageDetail = 405;
					break;
				case 3:
					pMain.pList.nPageDetail = 406;
					break;
			}
			pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		} 
		catch (Exception e) 
		{
			log.print("menuvTunerClicked() error : " + e);		
			e.printStackTrace();

			pMain.ShowNotiPage(e.getMessage(), true);
	    }
	}

	private void menuMyMusicClicked(ClassSNP2BrowserInfo pInfo)
	{
		// Opens the next level or plays, by page code. strItemId is parsed with Integer.parseInt,
		// and a non-numeric id becomes a NumberFormatException, which the catch shows as a notice.
		log.print("menuMyMusicClicked()");

		try 
		{
			log.print("ubActivity.nPageDetail = " + nPageDetail);
			switch (nPageDetail)
			{
				// Pages 301 and 307 open albums on page 308, 313 opens page 315, 304 opens page
				// 307, and 305 opens page 303, each with the id in the matching artist, genre or
				// composer field.
				case 301:
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nArtistId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 308;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 307:
					// On page 307 the "Play All Now" row (nNo -1) plays the current genre instead
					// of opening a page.
					if (pInfo.nNo == -1) 
					{
						playMyMusic(pInfo);
						return;
					}
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nArtistId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 308;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 309:
				case 316:
					playMyMusic(pInfo);
					break;
				case 313:
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nArtistId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 315;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 304:
					pMain.pList.btListType = 0;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nGenreId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 307;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break; 
				case 305:
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nComposerId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 303;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break; 

			}

		} 
		catch (Exception e) 
		{
			log.print("menuMyMusicTopClicked() error : " + e);		

			pMain.ShowNotiPage(e.getMessage(), true);
	    }
	}

	/**
	 * Every branch passes "0" as the item id, so the selection rests only on the id fields set on
	 * pSelList. Integer.parseInt throws on a non-numeric strItemId; the caller then shows its
	 * message as a notice.
	 */
	private void playMyMusic(ClassSNP2BrowserInfo pInfo) throws Exception{
		String strItemId;
		// The starting notice is shown before the request, and pList's item index is updated even
		// if the play then fails.
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", pInfo.strValue));
		pMain.pList.nCurrentItemIndex = pInfo.nNo;
		strItemId = "0";
		
		SNP2_ITEM_LIST pSelList = new SNP2_ITEM_LIST();
		// Set Genre, Artist or Composer for the current page
		switch(nPageDetail){
		case 301:
			pSelList.nArtistId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 304:
			pSelList.nGenreId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 307:
			pSelList.nGenreId = pMain.pList.nGenreId;
			pSelList.nArtistId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 313:
			pSelList.nArtistId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 305:
			pSelList.nComposerId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		default:
			// Pages without a case, such as 309 and 316, send pMain.pList itself with its own id
			// fields instead of a new selection.
			pMain.m_msMyMusicComm.PlayTrack(pMain.pList, strItemId, pMain.g_trackInfo);
			break;
		}
		
		
		// A failure shows the service error, and the starting notice is not closed here; a success
		// closes it and opens the now-playing page.
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	/**
	 * Handles button presses on the notice pages 201, 203 and 204. A button index with no case
	 * does nothing on pages 203 and 204. Any exception is logged and shown as a notice.
	 */
	private void menuMyMusicOther(int nBtnIndex){
		log.print(String.format("menuMyMusicOther(%d)", nBtnIndex));
		
		try{
			switch(pMain.nNotiPage){
			// Both add buttons open page 317 for the row in pMain.SelectedInfo. btAddPlaylistType
			// 0 adds to the current playlist and 1 to a new one, and any other button closes the
			// notice.
			case 201: // add to
				switch(nBtnIndex){
				case 1: // Add to Current Playlist
					pMain.closeNotif(1000);
					pMain.pList.nSelectType = 0; 
					pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
					pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
					pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
					pMain.pList.btListType = 5;
					pMain.pList.btAddPlaylistType = 0;
					pMain.pList.nPageDetail = 317;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 2: // Add to New Playlist
					pMain.closeNotif(1000);
					pMain.pList.nSelectType = 0; 
					pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
					pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
					pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
					pMain.pList.btListType = 5;
					pMain.pList.btAddPlaylistType = 1;
					pMain.pList.nPageDetail = 317;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);					
					break;
				default:
					pMain.closeNotif(1000);
					break;
				}
				break;
			case 204:
				// On notice 204, button 2 opens notice 201, so its Add buttons are handled by the
				// case above on the next press.
				switch (nBtnIndex){
				case 1: // Play
					playMyMusic(pMain.SelectedInfo);
					break;
				case 2: // Add to
					pMain.ShowNotiPage(201);
					break;
				case 3: // cancel
					pMain.closeNotif(1000);
					break;
				}
				break;
			case 203:
				switch (nBtnIndex){
				case 1: // Play
					playMyMusic(pMain.SelectedInfo);
					break;
				case 2: // cancel
					pMain.closeNotif(1000);
					break;
				default:
					break;
				}
			}
				
		}catch(Exception e){
			log.print("menuMyMusicOther() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}finally{
			log.print(String.format("menuMyMusicOther(%d) - end", nBtnIndex));
		}
	}
	
	private void menuRhapsodyClicked(ClassSNP2BrowserInfo pInfo) {
		// Runs on the list worker thread for the 200 pages. Most branches fill pList with the next
		// page's list type, id, title and index and call ShowMenuBrowserPage; track rows go to
		// playRhapsody. Errors are shown as a notice.
		log.print("menuRhapsodyClicked() : " + nPageDetail);
		
		try{
			switch(nPageDetail){
			
			case 201:
				// Page 201 serves several lists: top item 0 opens the artist page 204, and top
				// item 1 chooses by list type.
				switch(pMain.pList.nTopListItemNo){
				case 0:
					pMain.pList.btListType = 0;
					pMain.pList.nSelectType = 0;
					pMain.pList.strArtistId = pInfo.strItemId;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 204;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 1:
				log.print("*--- pMain.pList.btListType : " + pMain.pList.btListType);
				
					// Types 98 and 99 are menu lists. Menu 99 rows 0 to 4 lead to page 202 (type 0
					// or 1), notice 306, the type 98 list or the type 11 list. Menu 98 rows 0 to 4
					// give types 5 to 9, and a click in those lists opens the playlist on page 207
					// as type 10.
					switch(pMain.pList.btListType){
					case 2:
					case 13:
						pMain.pList.nTopListItemNo = 0;
						pMain.pList.btListType = 0;
						pMain.pList.nSelectType = 0;
						pMain.pList.strArtistId = pInfo.strItemId;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 204;
						
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						pMain.pList.btListType = 10;
						pMain.pList.nSelectType = 0;
						pMain.pList.strPlaylistId = pInfo.strItemId;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 207; // next page
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 11:
						pMain.pList.btListType = 12;
						pMain.pList.nSelectType = 0;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 201; // next page
						
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 12:
						// Go deeper only while the item has sub items
						if(pInfo.nSubItemCnt > 0){
							pMain.pList.btListType = 12;
							pMain.pList.nSelectType = 0;
							pMain.pList.strGetItemId = pInfo.strItemId;
							pMain.pList.strLeftTitle = pInfo.strValue;
							pMain.pList.nCurrentItemIndex = pInfo.nNo;
							pMain.pList.nPageDetail = 201; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						}
						// An entry with no sub items opens notice 307, whose buttons browse it by
						// artists, albums or genres.
						pMain.ShowRhapsodyNotiPage(307);
						break;
						
					case 98:
						switch(pInfo.nNo){
						case 0:
							pMain.pList.btListType = 5;
							break;
						case 1:
							pMain.pList.btListType = 6;
							break;
						case 2:
							pMain.pList.btListType = 7;
							break;
						case 3:
							pMain.pList.btListType = 8;
							break;
						case 4:
							pMain.pList.btListType = 9;
							break;
						}
						pMain.pList.nSelectType = 0;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 201; // next page
						
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 99:
						switch(pInfo.nNo){
						case 0:
							pMain.pList.btListType = 0;
							pMain.pList.nSelectType = 0;
							pMain.pList.strLeftTitle = pInfo.strValue;
							pMain.pList.nCurrentItemIndex = pInfo.nNo;
							pMain.pList.nPageDetail = 202; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						case 1:
							pMain.pList.btListType = 1;
							pMain.pList.nSelectType = 0;
							pMain.pList.strLeftTitle = pInfo.strValue;
							pMain.pList.nCurrentItemIndex = pInfo.nNo;
							pMain.pList.nPageDetail = 202; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						case 2:
							pMain.ShowRhapsodyNotiPage(306);
							break;
						case 3:
							pMain.pList.btListType = 98;
							pMain.pList.nSelectType = 0;
							pMain.pList.nPageDetail = 201; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						case 4:
							pMain.pList.btListType = 11;
							pMain.pList.nSelectType = 0;
							pMain.pList.nPageDetail = 201; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						}
						
						break;
					} // End of switch(pMain.pList.btListType){
					break;
				}
				break;
					
			case 203:
				playRhapsody(pInfo);
				break;
				
				
			case 204:
				log.print("Clicked item no = " + pInfo.nNo);
				// Row -1 on the artist page plays its radio, and rows 0 to 3 open pages 205, 207,
				// 208 and 209 with list types 1, 3, 4 and 5.
				switch(pInfo.nNo){
				case -1:
					playRhapsody(pInfo);
					break;
				case 0:
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 205;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 1:
					pMain.pList.btListType = 3;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 207;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 2:
					pMain.pList.btListType = 4;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 208;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 3:
					pMain.pList.btListType = 5;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 209;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				}
				break;
			case 206:
				playRhapsody(pInfo);
				break;
			case 207:
			case 208:
				playRhapsody(pInfo);
				
				break;
				
			case 209:
				pMain.pList.btListType = 0;
				pMain.pList.nSelectType = 0;
				pMain.pList.strArtistId = pInfo.strItemId;
				pMain.pList.strGetItemId = pInfo.strItemId;
				pMain.pList.strLeftTitle = pInfo.strValue;
				pMain.pList.nCurrentItemIndex = pInfo.nNo;
				pMain.pList.nPageDetail = 204;
				
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
			case 210:
				// Menu type 99 maps rows 0 to 2 to types 0 to 2 and reopens page 210. Types 0, 1
				// and 3 are playable, and type 2 opens its entries as type 3.
				switch(pMain.pList.btListType){
				case 99:
					switch(pInfo.nNo){
					case 0:
						pMain.pList.btListType = 0;
						break;
					case 1:
						pMain.pList.btListType = 1;
						break;
					case 2:
						pMain.pList.btListType = 2;
						break;
					default:{
						break;
					}
					}
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 210; // next page
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 0:
				case 1:
				case 3:
					playRhapsody(pInfo);
					break;
				case 2:
					pMain.pList.btListType = 3;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 210; // next page
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				default:
					break;
				}
				break;
			case 211:
				switch(pMain.pList.btListType){

				case 0:
					{
						// Open the playlist only if it has tracks
						SNP2_ITEM_LIST pSelList = new SNP2_ITEM_LIST();
						pSelList.btListType = 1;
						pSelList.nSelectType = 0;
						pSelList.strPlaylistId = pInfo.strItemId;
						pSelList.strGetItemId = pInfo.strItemId;
						pSelList.strLeftTitle = pInfo.strValue;
						pSelList.nCurrentItemIndex = pInfo.nNo;
						pSelList.rows.clear();
						// The probe uses the separate pSelList, so pMain.pList changes only when
						// the playlist has tracks; otherwise a 3000 ms "Playlist Empty" notice is
						// shown and the page stays.
						pMain.m_msRhapsodyComm.GetMyPlaylistsListInfo(pSelList);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							break;
						}
						if(pSelList.nListTotalCount == 0){
							Hashtable<String, Object> hashtable = new Hashtable<>();
							hashtable.put("nTimeOut", 3000);
							hashtable.put("notiType", 11);
							hashtable.put("title", "Playlist Empty");
							hashtable.put("content", "There are no tracks saved to this playlist.\nPlease add tracks.");
							pMain.ShowNotiPage(hashtable);
							break;
						}
						pMain.pList.btListType = 1;
						pMain.pList.nSelectType = 0;
						pMain.pList.strPlaylistId = pInfo.strItemId;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 211; // same page
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;
					}

				case 1:
					playRhapsody(pInfo);
					break;
				}
				break;
			case 212: // Add to playlist
				// Row -2 is the "Create a New Playlist" row added by setListRhapsody. Any other
				// row adds the item to that playlist with mode 1, and notice 318 follows, whose
				// timeout returns to the previous page.
				if(pInfo.nNo == -2){
					// Create Playlist
					pMain.ShowKeyboardPage(35, "Create name for new playlist:");
				}else{
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.m_msRhapsodyComm.AddToPlaylist(pMain.pList, (byte)1);

					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
					}else
						pMain.ShowRhapsodyNotiPage(318, "Added to Playlist.");
				}
				break;
			case 214:
				pMain.pList.nSelectType = 0;
				pMain.pList.strGetItemId = pInfo.strItemId;
				pMain.pList.strLeftTitle = pInfo.strValue;
				pMain.pList.nCurrentItemIndex = pInfo.nNo;
				pMain.pList.btListType = 1;
				pMain.pList.nPageDetail = 215; // next page
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
			case 216:
				playRhapsody(pInfo);
				break;
			default:
				break;
			}
		}catch(Exception e){
			log.print("menuRhapsodyClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}


    // Rhapsody Detail Event Methods
    private void menuRhapsodyOther(int btnIndex) {
        // Acts on a button of a detail notice; the notice code comes from pMain.nNotiPage and the
        // row from pMain.SelectedInfo. Button numbers mean different things on each notice, as the
        // case comments show, and errors are shown as a notice.
        log.print(String.format("menuRhapsodyOther(%d)", btnIndex));

        try {
            switch (pMain.nNotiPage) {
                case 302: // Detail Menu ( Play / Add to Library )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2:
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3:
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 303: // Detail Menu ( Play / Create Playlist )
                    switch (btnIndex) {
                        case 1: // Play
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Create Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 3: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 304: // Detail Menu ( Play / Add to library / Create Playlist )
                    switch (btnIndex) {
                        case 1: // Play
                            playRhapsody(pMain.SelectedInfo);
                            break;
                        case 2: // Add to Library
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Create Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 4: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 305: // Detail Menu ( Add to Library / Create Playlist )
                    switch (btnIndex) {
                        case 1: // Add to Library
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 2: // Create Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 3: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 306: // Browse by ( Artists / Radio / All music )
                    switch (btnIndex) {
                        case 1:
                            pMain.pList.btListType = 2;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nPageDetail = 201;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 2:
                            pMain.pList.btListType = 3;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nPageDetail = 202;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 3:
                            pMain.pList.btListType = 4;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nPageDetail = 207;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 4:
                            pMain.closeNotif(1000);
                            break;
                    }
                    // After notice 306, and likewise 307, the notice is closed again after any
                    // button, including numbers with no case.
                    pMain.closeNotif(1000);
                    break;
                case 307: // Browse by All music ( Artists / Albums / Genres )
                    switch (btnIndex) {
                        case 1:
                            pMain.pList.btListType = 13;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 201;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 2:
                            pMain.pList.btListType = 14;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 202;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 3:
                            pMain.pList.btListType = 15;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strGenreId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 207;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 4:
                            pMain.closeNotif(1000);
                            break;
                    }
                    pMain.closeNotif(1000);
                    break;
                case 308: // Invalid playback session ( Play again / Cancel )
                    switch (btnIndex) {
                        case 1:
                            // Notice 308 comes from playRhapsody after an invalid playback
                            // session; "Play again" repeats the play with keep-play type 1.
                            playRhapsody(pMain.SelectedInfo, (byte) 1);
                            break;
                        case 2:
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;

                case 309: // Play / Cancel Dialog
                    switch (btnIndex) {
                        case 1:
                            // Notice 309 is the same retry for playRhapsodyHold, also with
                            // keep-play type 1.
                            playRhapsodyHold(pMain.SelectedInfo, (byte) 1);
                            break;
                        case 2:
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;

                case 310:
                    switch (btnIndex) {  // 1 : Keep Play / 2 : Stop Playing
                        case 1:
                            pMain.m_msRhapsodyComm.KeepPlay();
                            // A failure shows the service error and returns with the notice still
                            // open; only a success closes it.
                            if (pMain.m_Ret.bIsError) {
                                pMain.ShowNotiTCPRevError();
                                return;
                            }
                            pMain.closeNotif(1000);
                            pMain.ShowNowPlayingPage(true);
                            break;
                        case 2:
                            pMain.m_msRhapsodyComm.NowPlayingSetControl((byte) 8);
                            if (pMain.m_Ret.bIsError) {
                                pMain.ShowNotiTCPRevError();
                                return;
                            }
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;

                case 311: // Detail Menu ( Play / Remove from Library / Add to Favorites )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Remove from Library
                            RemoveFromLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Add to Favorites
                            AddToFavoritesRhapsody(pMain.SelectedInfo);
                            break;
                        case 4: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 312: // Detail Menu (LibraryRight) ( Play / Add to Library / Add to Favorites )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Add to Library
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Add to Favorites
                            AddToFavoritesRhapsody(pMain.SelectedInfo);
                            break;
                        case 4: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 313: // Detail Menu (LibraryRight) ( Play / Remove from Library )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Remove from Library
                            RemoveFromLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 314: // Detail Menu ( Remove from Playlist )
                    switch (btnIndex) {
                        case 1: // Remove from Playlist
                            RemoveFromPlaylistRhapsody(pMain.SelectedInfo);
                            break;
                        case 2: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 315: // Detail Menu ( Create name for new playlist / Cancel )
                    switch (btnIndex) {
                        case 1: // OK
                            // OK opens keyboard 33, so the typed name arrives in
                            // menuRhapsodyGoClicked as a new-playlist request.
                            pMain.ShowKeyboardPage(33, "Create name for new playlist:");
                            pMain.closeNotif(1000);
                            break;
                        case 2: // Cancel
                            pMain.pList.nSelectType = 1;
                            pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
                            pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
                            break;
                    }
                    break;
                case 317: // Add Songs by Playlist Menu ( More From Artist... )
                    switch (btnIndex) {
                        case 1: // Play
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Remove from Library
                            RemoveFromLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Add To Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 4: // More From Artist...
                            MoreFromArtist(pMain.SelectedInfo);
                            break;
                        case 5: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            log.print("menuRhapsodyOther() error : " + ex);
            pMain.ShowNotiPage(ex.getMessage(), true);
        } finally {
            log.print(String.format("menuRhapsodyOther(%d) - end", btnIndex));
        }
    }

    // Other Event Methods
    private void menuRhapsodyGoClicked(String strSearchKeyword) {
        // Acts on text typed for search type 33, 34 or 35. An empty text, or the "R.id.ibtn_exit"
        // marker that the exit button passes in, ends the action; for type 35 the marker first
        // returns to the previous page.
        log.print(String.format("menuRhapsodyGoClicked(%s)", strSearchKeyword));

        try {
            String strMessage = "";

            log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
            log.print("*--- pMain.nSearchType = " + pMain.nSearchType);
            switch (pMain.nSearchType) {
                case 33: // Create Rhapsody Playlist
                    if (strSearchKeyword.length() == 0) {
                        return;
                    }
                    // The exit button is passed in as this keyword
                    if (strSearchKeyword.equals("R.id.ibtn_exit")) {
                        return;
                    }

                    // create rhapsody playlist
                    pMain.m_msRhapsodyComm.MyPlaylistCreatePlaylist(strSearchKeyword);
                    if (pMain.m_Ret.bIsError) {
                        pMain.ShowNotiTCPRevError();
                        return;
                    }

                    Hashtable<String, Object> itemsHashTemp = new Hashtable<String, Object>();
                    itemsHashTemp.put("nTimeOut", 3000);
                    itemsHashTemp.put("notiType", 11);
                    itemsHashTemp.put("title", "Confirmation");
                    itemsHashTemp.put("content", String.format("%s playlist has been created.", strSearchKeyword));

                    // Notice code 325 makes the confirmation's timeout reload the playlist page,
                    // so the new playlist appears.
                    pMain.nNotiPage = 325;
                    pMain.ShowNotiPage(itemsHashTemp);

                    break;
                case 34: // Rhapsody Search
                    if (strSearchKeyword.length() == 0) {
                        return;
                    }

                    // The exit button is passed in as this keyword
                    if (strSearchKeyword.equals("R.id.ibtn_exit")) {
                        return;
                    }

                    // The search runs only for list types 0 and 2. It reopens the same page with
                    // the keyword, which setListRhapsody then uses for a search call.
                    switch (pMain.pList.btListType) {
                        case 0:
                        case 2:
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strSearchKeyword = strSearchKeyword;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);

                            break;
                    }
                    break;
                case 35: // Create Rhapsody Playlist
                    if (strSearchKeyword.length() == 0) {
                        return;
                    }

                    // The exit button is passed in as this keyword
                    if (strSearchKeyword.equals("R.id.ibtn_exit")) {
                        pMain.pList.nSelectType = 1;
                        pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
                        pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
                        return;
                    }

                    // For type 35 the typed name goes in strGetItemId. AddToPlaylist with mode 0
                    // is followed by notice 319, whose timeout calls AddToPlaylist again with mode
                    // 1 and then shows notice 318.
                    pMain.pList.strGetItemId = strSearchKeyword;

                    // add to rhapsody playlist
                    pMain.m_msRhapsodyComm.AddToPlaylist(pMain.pList, (byte) 0);
                    if (pMain.m_Ret.bIsError) {
                        pMain.ShowNotiTCPRevError();
                        return;
                    }

                    strMessage = String.format("%s\nplaylist has been created.", strSearchKeyword);
                    pMain.ShowRhapsodyNotiPage(319, strMessage);

                    break;
            }
        } catch (Exception ex) {
            log.print("menuRhapsodyGoClicked() error : " + ex);
            pMain.ShowNotiPage(ex.getMessage(), true);
        } finally {
            log.print(String.format("menuRhapsodyGoClicked(%s) - end", strSearchKeyword));
        }
    }

    private void playRhapsody(ClassSNP2BrowserInfo btnObject) throws Exception {
        // Plain plays use keep-play type 0; type 1 is passed only by the retry on notice 308.
        playRhapsody(btnObject, (byte) 0);
    }

    private void playRhapsody(ClassSNP2BrowserInfo btnObject, byte bRhapsodykeepPlayType) throws Exception {
        // A new SNP2_ITEM_LIST carries the request, so pMain.pList changes only in
        // nCurrentItemIndex.
        String strTemp = "";
        SNP2_ITEM_LIST m_PlaylistItem = new SNP2_ITEM_LIST();

        m_PlaylistItem.nCurrentItemIndex = btnObject.nNo;
        m_PlaylistItem.btkeepPlayType = bRhapsodykeepPlayType;
        pMain.pList.nCurrentItemIndex = btnObject.nNo;

        // Top item 0 picks the call by page: 203 plays a search result by the row id, 204 plays
        // the artist radio by name, 206 plays from the album id and 207/208 play from the artist
        // id.
        switch (pMain.pList.nTopListItemNo) {
            case 0:
                switch (nPageDetail) {
                    case 203: // Search Play
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.btListType = pMain.pList.btListType;
                        m_PlaylistItem.strGetItemId = btnObject.strItemId;
                        pMain.m_msRhapsodyComm.PlaySearchTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                    case 204: // Radio Play
                        strTemp = String.format("%s Radio", pMain.pList.strLeftTitle);
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", strTemp));
                        m_PlaylistItem.btListType = 0;
                        m_PlaylistItem.strGetItemId = btnObject.strItemId;
                        m_PlaylistItem.strArtistName = pMain.pList.strLeftTitle;
                        pMain.m_msRhapsodyComm.PlayTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                    case 206:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.btListType = pMain.pList.btListType;
                        m_PlaylistItem.strGetItemId = pMain.pList.strAlbumId;
                        pMain.m_msRhapsodyComm.PlayTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                    case 207:
                    case 208:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.btListType = pMain.pList.btListType;
                        m_PlaylistItem.strGetItemId = pMain.pList.strArtistId;
                        pMain.m_msRhapsodyComm.PlayTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                }
                break;
            // Under top item 1 the starting notice for list types 4 and 15 uses strEtc1, the chart
            // name without its "N. " prefix. Type 10 plays from the playlist id set on page 207.
            case 1:
                m_PlaylistItem.btListType = pMain.pList.btListType;

                switch (pMain.pList.btListType) {
                    case 4: // Play
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strEtc1));
                        pMain.m_msRhapsodyComm.PlayMusicGuideTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                    case 15:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strEtc1));
                        m_PlaylistItem.strGetItemId = pMain.pList.strGenreId;
                        pMain.m_msRhapsodyComm.PlayMusicGuideTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                    case 10:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.strGetItemId = pMain.pList.strPlaylistId;
                        m_PlaylistItem.strLeftTitle = pMain.pList.strLeftTitle;
                        pMain.m_msRhapsodyComm.PlayMusicGuideTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                }
                break;
            case 2:
                m_PlaylistItem.btListType = pMain.pList.btListType;
                m_PlaylistItem.strGetItemId = btnObject.strItemId;
                m_PlaylistItem.strLeftTitle = btnObject.strValue;
                pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                pMain.m_msRhapsodyComm.PlayRadioTrack(m_PlaylistItem, pMain.g_trackInfo);
                break;
            case 3: // Play
                m_PlaylistItem.btListType = pMain.pList.btListType;
                m_PlaylistItem.strGetItemId = pMain.pList.strPlaylistId;
                m_PlaylistItem.strLeftTitle = pMain.pList.strLeftTitle;
                pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                pMain.m_msRhapsodyComm.PlayMyPlaylistsTrack(m_PlaylistItem, pMain.g_trackInfo);
                break;
            case 4:
                m_PlaylistItem.btListType = pMain.pList.btListType;
                switch (pMain.pList.btListType) {
                    case 2:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.strGetItemId = pMain.pList.strAlbumId;
                        pMain.m_msRhapsodyComm.PlayMyLibraryTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                }
                break;
        }

        // An invalid playback session opens notice 308, which offers to play again. Other errors
        // show the service error; a success closes the notice and opens the now-playing page.
        if (pMain.m_Ret.bIsError) {
            if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code)) {
                pMain.ShowRhapsodyNotiPage(308);
                return;
            }
            pMain.ShowNotiTCPRevError();
        } else {
            pMain.closeNotif(1000);
            pMain.ShowNowPlayingPage(true);
        }
    }

    private void playRhapsodyHold(ClassSNP2BrowserInfo btnObject) throws Exception {
        // Default keep-play type 0; notice 309 calls the overload with 1.
        playRhapsodyHold(btnObject, (byte) 0);
    }


	private void playRhapsodyHold(ClassSNP2BrowserInfo selectedInfo,
			byte playType) throws Exception
	{

		// Used from the long-press popups. The request goes in a new SNP2_ITEM_LIST, and only
		// pList's item index is updated.
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();
		SnpItem.btkeepPlayType = playType;
		pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
		int index = 0;
		String noti = ""; //$NON-NLS-1$
		switch (pMain.pList.nTopListItemNo)
		{
		case 0:
			// Under top item 0, row -1 starts the artist radio with index 0, while rows 1 and 2
			// send index 1 or 2 for the two track lists offered by the popup on page 204.
			if (selectedInfo.nNo == -1)
			{
				noti = String.format("%s Radio", pMain.pList.strLeftTitle); //$NON-NLS-1$
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", noti)); //$NON-NLS-1$
				SnpItem.btListType = pMain.pList.btListType;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				SnpItem.strLeftTitle = pMain.pList.strLeftTitle;
			}
			else if (selectedInfo.nNo == 1)
			{
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
				SnpItem.btListType = pMain.pList.btListType;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				index = 1;
			}
			else if (selectedInfo.nNo == 2)
			{
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
				SnpItem.btListType = pMain.pList.btListType;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				index = 2;
			}
			// index follows the selected item number (1 or 2), otherwise 0
			pMain.m_msRhapsodyComm.PlayTrackHold(SnpItem, (byte) index, pMain.g_trackInfo);
			break;
		// StationList
		case 2:
			noti = String.format("%s Radio", selectedInfo.strValue); //$NON-NLS-1$
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", noti)); //$NON-NLS-1$
			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.PlayRadioTrackHold(SnpItem, pMain.g_trackInfo);
			break;
		// MyPlaylist Track	
		case 3:
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strPlaylistId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.MyPlaylistsListHold(SnpItem, (byte) 0, pMain.g_trackInfo);
			break;
		// Library
		case 4:
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
			SnpItem.btListType = pMain.pList.btListType;
			// List type 2 entries are played from the album id in pList; other types use the row's
			// own id.
			if (pMain.pList.btListType != 2)
			{
				SnpItem.strGetItemId = selectedInfo.strItemId;
			}
			else
			{
				SnpItem.strGetItemId = pMain.pList.strAlbumId;
			}
			SnpItem.strLeftTitle = selectedInfo.strValue;
			SnpItem.nCurrentItemIndex = selectedInfo.nNo;
			pMain.m_msRhapsodyComm.MyLibraryListHold(SnpItem, (byte) 0, pMain.g_trackInfo);
			break;
		}

		// An invalid playback session opens notice 309, which offers the retry.
		if (pMain.m_Ret.bIsError)
		{
			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code))
			{
				pMain.ShowRhapsodyNotiPage(309);
			}
			else
			{
				pMain.ShowNotiTCPRevError();
			}
		}
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}

	private void addToLibraryRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		// Adds the popup row to the library. The call and the confirmation text depend on
		// nTopListItemNo, and the confirmation shows for 3000 ms.
		log.print("addToLibraryRhapsody()");

		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);

		String noti = ""; //$NON-NLS-1$
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch (pMain.pList.nTopListItemNo)
		{
		case 0:
			// Under top item 0, row -1 is the artist radio on page 204, so the message names a
			// radio station; other rows are tracks.
			if (selectedInfo.nNo == -1)
			{
				noti = "This radio station has been added\nto your library."; //$NON-NLS-1$
			}
			else
			{
				noti = "This Track has been added to\nyour library."; //$NON-NLS-1$
			}

			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			pMain.m_msRhapsodyComm.AddToLibrary(SnpItem);
			break;
		case 1:
			noti = "This Track has been added to your library."; //$NON-NLS-1$
			// Under top item 1 only list types 4, 10 and 15 hold tracks. Any other type throws,
			// and the caller shows "This item is no Track." as a notice.
			switch (pMain.pList.btListType)
			{
			case 4:
			case 10:
			case 15:
				SnpItem.btListType = 4;
				SnpItem.strGetItemId = selectedInfo.strItemId;
				pMain.m_msRhapsodyComm.AddToLibrary(SnpItem);
				break;
			default:
				throw new Exception("This item is no Track.");
			}
			break;
		case 2:
			noti = "Station has been added to your library."; //$NON-NLS-1$

			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			// Stations are added through RadioListHold with mode 2; RemoveFromLibraryRhapsody uses
			// mode 1 and AddToFavoritesRhapsody mode 3.
			pMain.m_msRhapsodyComm.RadioListHold(SnpItem, (byte) 2);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		else
		{
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000); //$NON-NLS-1$
			mNoti.put("notiType", 11); //$NON-NLS-1$
			mNoti.put("title", "Confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			mNoti.put("content", noti); //$NON-NLS-1$

			pMain.ShowNotiPage(mNoti);
		}
		
		log.print("addToLibraryRhapsody() - end");
	}

	private void RemoveFromLibraryRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		// Removes the popup row from the library and, on success, drops it from the visible list
		// through DeleteItem. Top items 0 and 1 return at once without a request.
		log.print("RemoveFromLibraryRhapsody()"); //$NON-NLS-1$
		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo); //$NON-NLS-1$

		String noti = ""; //$NON-NLS-1$
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch (pMain.pList.nTopListItemNo)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			noti = "Station has been removed from your library.";
			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.RadioListHold(SnpItem, (byte) 1);
			break;
		case 3:
			noti = "Playlist has been removed from your library.";
			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strPlaylistId = selectedInfo.strItemId;
			pMain.m_msRhapsodyComm.MyPlaylistsListHold(SnpItem, (byte) 1, null);
			break;
		case 4:
			SnpItem.strGetItemId = selectedInfo.strItemId;
			// In the library, artists (type 0) are removed by their own id, while type 2 entries
			// are removed by the album id in pList.
			switch (pMain.pList.btListType)
			{
			case 0:
				noti = "Artist has been removed from your library.";
				break;
			case 2:
				noti = "Track has been removed from your library.";
				SnpItem.strGetItemId = pMain.pList.strAlbumId;
				break;
			}

			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			SnpItem.nCurrentItemIndex = selectedInfo.nNo;
			pMain.m_msRhapsodyComm.MyLibraryListHold(SnpItem, (byte) 1, pMain.g_trackInfo);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		else
		{
			// The row is taken out of the adapter only after the server call succeeds, so a failed
			// removal leaves the list as it was.
			DeleteItem(selectedInfo);
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000); //$NON-NLS-1$
			mNoti.put("notiType", 11); //$NON-NLS-1$
			mNoti.put("title", "Confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			mNoti.put("content", noti); //$NON-NLS-1$
			pMain.ShowNotiPage(mNoti);
		}
		
		log.print("RemoveFromLibraryRhapsody() - end");
	}

	private void RemoveFromAlbumLibraryRhapsody() throws Exception
	{
		// Removes the album now shown, using pList's album id and title instead of a selected row.
		log.print("RemoveFromAlbumLibraryRhapsody()");
		
		
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();
		SnpItem.btListType = 1;
		SnpItem.strGetItemId = pMain.pList.strAlbumId;
		SnpItem.strLeftTitle = pMain.pList.strLeftTitle;

		pMain.m_msRhapsodyComm.MyLibraryListHold(SnpItem, (byte) 1, null);
		if (pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		else
		{
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000);
			mNoti.put("notiType", 11);
			mNoti.put("title", "Confirmation");
			mNoti.put("content", "Album has been removed from your library.");
			pMain.ShowNotiPage(mNoti);
			// 324 is set after the confirmation is shown, so its timeout returns to the previous
			// page.
			pMain.nNotiPage = 324;
		}
		
		log.print("RemoveFromAlbumLibraryRhapsody() - end");
	}

	
	private void AddToFavoritesRhapsody(ClassSNP2BrowserInfo selectedInfo)	throws Exception
	{		
		// Adds a station to favorites. Only top item 2 sends a request (RadioListHold mode 3); top
		// items 0 and 1 return at once.
		log.print("AddToFavoritesRhapsody()"); //$NON-NLS-1$
		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo); //$NON-NLS-1$
		
		String noti = ""; 
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch(pMain.pList.nTopListItemNo)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			SnpItem.strLeftTitle = selectedInfo.strValue;
			pMain.m_msRhapsodyComm.RadioListHold(SnpItem,(byte)3);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{
			// An already-in-favorites reply shows the name of pMain.SelectedInfo, the same row
			// passed in by menuRhapsodyOther, and other errors show the generic notice.
			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code))
			{
				noti = pMain.SelectedInfo.strValue + "\nis already in your Favorites List.";
				pMain.ShowNotiPage(noti, false);
			}
			else 
			{
				pMain.ShowNotiTCPRevError();
			}

		}
		else 
		{
			Hashtable<String, Object> mNoti = new Hashtable<String, Object>();
			mNoti.put("nTimeOut", 3000); //$NON-NLS-1$
			mNoti.put("notiType", 11); //$NON-NLS-1$
			mNoti.put("title", "Confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
			noti = "Station has been added\nto Favorites.";
			mNoti.put("content", noti); //$NON-NLS-1$
			
			pMain.ShowNotiPage(mNoti);
		}
		
		log.print("AddToFavoritesRhapsody() - end"); //$NON-NLS-1$
	}
	
	private void AddToPlaylistRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		log.print("AddToPlaylistRhapsody()"); //$NON-NLS-1$
		log.print("AddToPlaylistRhapsody() - end"); //$NON-NLS-1$
	}

	private void RemoveFromPlaylistRhapsody(ClassSNP2BrowserInfo selectedInfo) throws Exception
	{
		// Removes a track from the playlist shown. Only top item 3 sends a request, using mode 2
		// with the playlist id from pList and the row id.
		log.print("RemoveFromPlaylistRhapsody()"); //$NON-NLS-1$
		log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo); //$NON-NLS-1$
		
		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();

		switch(pMain.pList.nTopListItemNo)
		{
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;

		case 3:
			SnpItem.btListType = pMain.pList.btListType;
			SnpItem.strPlaylistId = pMain.pList.strPlaylistId;
			SnpItem.strGetItemId = selectedInfo.strItemId;
			pMain.m_msRhapsodyComm.MyPlaylistsListHold(SnpItem, (byte)2, null);
			break;
		}

		if (pMain.m_Ret.bIsError)
		{			
			pMain.ShowNotiTCPRevError();
			return;
		}
		else 
		{
			// On success the row leaves the list and the popup closes, without a confirmation.
			DeleteItem(selectedInfo);
			pMain.closeNotif(1000);
			
		}
		
		log.print("RemoveFromPlaylistRhapsody() - end"); //$NON-NLS-1$
	}

	
	
	/**
	 * Function : VTuner Play
	 */

	private void menuVTunerOther(int type)
	{
		// type is the button number of notice 401, and menuvTunerClicked also passes 1 to play a
		// row of page 406: 1 plays, 2 adds to favorites and 3 closes. Errors are shown as a
		// notice.
		log.print(String.format("menuVTunerOther(%d)", type)); //$NON-NLS-1$

		try
		{	
			pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
			// The on-demand id and name are copied from pList into the selected row before any
			// request, so playVTunerHold receives them with the row.
			pMain.SelectedInfo.strShowOnDemandId 	= pMain.pList.strShowOnDemandId;
			pMain.SelectedInfo.strShowOnDemandName 	= pMain.pList.strShowOnDemandName;
			
			switch (type)
			{
			case 1:
				// A row whose isPlayer is set sends no play request, and the m_Ret check below
				// then uses the result of the previous request.
				if (!pMain.SelectedInfo.isPlayer)
				{
					pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", pMain.SelectedInfo.strValue)); //$NON-NLS-1$
					pMain.m_msVTunerComm.playVTunerHold(null, pMain.SelectedInfo, 0, 1);
					pMain.closeNotif(1000);
				}
				if (pMain.m_Ret.bIsError)
				{
					// A player service error is reworded as "Station Unavailable" with the station
					// name before the generic error notice shows it.
					if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code))
					{
						pMain.m_Ret.strTitle = "Station Unavailable"; //$NON-NLS-1$
						pMain.m_Ret.strMsg = String.format("%s\nis currently unavailable.", pMain.SelectedInfo.strValue); //$NON-NLS-1$
					}
					pMain.ShowNotiTCPRevError();
				}
				else
				{
					pMain.closeNotif(1000);
					pMain.ShowNowPlayingPage(true);
				}
				break;
			case 2:
				// Favorites use playVTunerHold with 1 as its third argument. A success opens
				// notice 402, an existing favorite notice 403, and any other error the generic
				// notice.
				pMain.m_msVTunerComm.playVTunerHold(null, pMain.SelectedInfo,
						1, 1);
				if (!pMain.m_Ret.bIsError)
				{
					pMain.ShowVTunerNotiPage(402, 
											 String.format("%s\nhas been added to your Favorites List.",
											 pMain.SelectedInfo.strValue));
				}
				else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code))
				{
					pMain.ShowVTunerNotiPage(403, pMain.SelectedInfo.strValue);
				}
				else
				{
					pMain.ShowNotiTCPRevError();
				}
				break;
			case 3:
				pMain.closeNotif(1000);
				break;
			}
		}
		/* ********************** */
		/* ERROR CATCH		  */
		/* ********************** */
		catch (Exception e)
		{
			log.print("menuVTunerOther() error : " + e); //$NON-NLS-1$
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		finally
		{
			log.print(String.format("menuVTunerOther(%d) - end", type)); //$NON-NLS-1$
		}
	}
	
	
	/**
	 * Function : SiriusXM Play
	 */
	private void menuSiriusXMClicked(ClassSNP2BrowserInfo selectedInfo)
	{
		// bNewChannel stays false here; the new-channel play comes only from menuSiriusXMOther
		// after notice 502. Errors are shown as a notice.
		boolean bNewChannel = false;
		log.print("menuSiriusXMClicked()");
		
		try
		{			
			log.print("ubActivity.nPageDetail = " + nPageDetail);
			
			switch(nPageDetail)
			{
			case 501:
				{
					pMain.pList.btListType = 3;
					// The channel list is requested from index 0 with a count of 1000 for page
					// 502.
					pMain.pList.nStartIndex = 0;
					pMain.pList.nListGetCount = 1000;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = selectedInfo.strItemId;
					pMain.pList.strGetItemName = selectedInfo.strValue;
					pMain.pList.strLeftTitle = selectedInfo.strValue;
					pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
					pMain.pList.nPageDetail = 502;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				}
				break;
			case 503:
				// Row 0 opens all channels on page 504, rows 1 and 2 list shows by channel or
				// category on page 505, and row 3 lists shows by name on page 506 with
				// btShowListType 0. Any other row reopens the current pList page.
				switch (selectedInfo.nNo)
				{
				case 0:		// View All Channels
					pMain.pList.btListType = 4;
					pMain.pList.nPageDetail = 504;
					break;
				case 1:		// View All Shows By Channel
					pMain.pList.strLeftTitle = "Shows By Channel";
					pMain.pList.btListType = 5;
					pMain.pList.nPageDetail = 505;
					break;
				case 2:		// View All Shows By Category
					pMain.pList.strLeftTitle = "Shows By Category";
					pMain.pList.btListType = 6;
					pMain.pList.nPageDetail = 505;
					break;
				case 3:		// View All Shows By Show Name
					pMain.pList.strLeftTitle = "All Shows by Show Name";
					pMain.pList.btListType = 7;
					pMain.pList.btShowListType = 0; 	// Acts to indicate Show by name
					pMain.pList.nPageDetail = 506;
					break;
				}
				
				pMain.pList.nSelectType = 0;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
				
			case 504:
				switch(selectedInfo.btType)
				{
				// Channels
				case 0:
					playSiriusXM(selectedInfo, bNewChannel);
					break;
				// Shows
				case 1:
					playSiriusXM(selectedInfo, bNewChannel);
					break;
					
				case 2:
					pMain.ShowFavoritesBrowserPage(504);
					break;	
				}
				break;
			case 505:
				// On page 505 the current list type decides btShowListType: 5 gives 1 (by channel)
				// and 6 gives 2 (by category). The next page is always 506 with list type 8.
				switch(pMain.pList.btListType)
				{
				case 5:
					pMain.pList.btShowListType =  1;
					break;
				case 6:
					pMain.pList.btShowListType =  2;
					break;
				}
				pMain.pList.btListType 		= 8;
				pMain.pList.nSelectType 	= 0;
				pMain.pList.strGetItemId 	= selectedInfo.strItemId;
				pMain.pList.strGetItemName  = selectedInfo.strValue;
				pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
				pMain.pList.nPageDetail 	= 506;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
				
			case 506:
				pMain.pList.btListType 		= 9;
				pMain.pList.nSelectType 	= 0;
				pMain.pList.strGetItemId 	= selectedInfo.strItemId;
				pMain.pList.strGetItemName  = selectedInfo.strValue;
				pMain.pList.nCurrentItemIndex = selectedInfo.nNo;
				pMain.pList.nPageDetail 	= 504;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
			}			
		}
		/* ********************** */
		/* ERROR CATCH		  */
		/* ********************** */
		catch (Exception e)
		{
			log.print("menuSiriusXMClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}
	
	private void playSiriusXM(ClassSNP2BrowserInfo selectedInfo, boolean bNewChannel) throws Exception
	{
		// The connecting notice and the item index are set before the page check, and only page
		// 504 sends a request.
		pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", selectedInfo.strValue)); //$NON-NLS-1$
		pMain.pList.nCurrentItemIndex = selectedInfo.nNo;

		SNP2_ITEM_LIST SnpItem = new SNP2_ITEM_LIST();
		// Channels are played by channel id. Shows also need the channel id and access key that
		// setListSiriusXM stored in strEtc1 and strEtc2.
		if (nPageDetail == 504)
		{
			switch (selectedInfo.btType)
			{
			case 0: // Channel
				SnpItem.strChannelId =  selectedInfo.strItemId;
				break;
			case 1:	// Show
				SnpItem.strShowId = selectedInfo.strItemId;
				SnpItem.strChannelId = selectedInfo.strEtc1;
				SnpItem.strAccessControlKey = selectedInfo.strEtc2;
				break;
			}

			if(bNewChannel == false)
			{
				pMain.m_msSiriusXMComm.PlayTrack(selectedInfo.btType, SnpItem,null);		
			}
			else
			{
				pMain.m_msSiriusXMComm.PlayToNewChannel(selectedInfo.btType, SnpItem,null);
			}
		}


		if (pMain.m_Ret.bIsError)
		{
			// After a failure the method waits 700 ms, then picks the notice by error code: logged
			// in elsewhere, notice 502 for a paused new-channel state, notice 504 for an
			// undecryptable token, or the generic error.
			Thread.sleep(700);
			if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS, pMain.m_Ret.Code))
			pMain.ShowNotiPage ("You are logged in elsewhere.", true);
			else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE, pMain.m_Ret.Code))
				pMain.ShowSiriusXMNotiPage(502);
			else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA, pMain.m_Ret.Code))
				pMain.ShowSiriusXMNotiPage(504);
			else
				pMain.ShowNotiTCPRevError();	

		}
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}

	}
	//SiriusXM
	//*******************************************************************************
    //menuSiriusXMOther
    //******************************************************************************* 
	private void menuSiriusXMOther( int buttonID)
	{
		// Notice 502 retries the play on a new channel or returns to now-playing, notice 500
		// plays, opens favorites or closes, and notice 508 goes to service top 4 on any button and
		// clears nNotiPage.
		log.print(String.format("menuSiriusXMOther(%d)", buttonID));
		try
		{
			switch(pMain.nNotiPage)
			{
				case 502:
					switch(buttonID)
					{
						case 1: 
							playSiriusXM(pMain.SelectedInfo, true);
							break;
						case 2:	pMain.ShowNowPlayingPage(false);break;
					}
					break;
					
				case 500:
					switch(buttonID)
					{
						case 1:	
							playSiriusXM(pMain.SelectedInfo, false);
							break;
						case 2: 
							pMain.ShowFavoritesBrowserPage(504);
							break;
						case 3: pMain.closeNotif(1000);break;
					}
					
					break;
					
				case 508:
					pMain.GotoServiceTop(4);
					pMain.nNotiPage = 0;
					break;
				
			}
		}
		catch(Exception e)
		{
			log.print("menuSiriusXMOther() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		finally
		{
			log.print(String.format("menuSiriusXMOther(%d) - end", buttonID));
		}
	}
	
  //DEEZER MODULE
  //*******************************************************************************
    //menuDeezerClicked
    //******************************************************************************* 
    private void menuDeezerClicked(ClassSNP2BrowserInfo info)
    {
    	// Runs on the list worker thread for the 900 pages. Page 908 plays the track, and the
    	// other pages set up pList and open the next page. Errors are shown as a notice.
    	log.print("menuDeezerClicked(): " +nPageDetail);
    	try
    	{
		    switch(nPageDetail)
		    {
				case 908:
					playDeezer(info);
					break;
					
				case 911:
					// Row 0 opens page 912 and row 1 page 913; any other row reopens the page
					// already in pList.
					switch(info.nNo)
					{					
						case 0: pMain.pList.nPageDetail = 912; break;
						case 1: pMain.pList.nPageDetail = 913; break;
					}
					pMain.pList.nSelectType = 0;
					pMain.pList.strLeftTitle = info.strValue;   
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 913:
					
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nPageDetail = 914;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 918:
				case 923:
					
					pMain.pList.btListType = 0;
					pMain.pList.nSelectType = 0;
					pMain.pList.strArtistId = info.strItemId;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nPageDetail = 906;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;	
					
				case 926:
					pMain.pList.nPageDetail = 927;
					pMain.pList.strGenreId = info.strItemId;
					pMain.pList.nSelectType = 0;
					pMain.pList.strLeftTitle = info.strValue + "\nRadio Stations";   
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 915:
					
					// Row 0 opens the genre list, and rows 1 to 4 open pages 917 to 920 with list
					// types 0 to 3 and a title such as "Albums Charts".
					switch(info.nNo)
					{
						case 0: 
							pMain.pList.nPageDetail = 916;
							pMain.pList.strLeftTitle = "Genres";
							break;
						case 1: 
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 917;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
						case 2: 
							pMain.pList.btListType = 1;
							pMain.pList.nPageDetail = 918;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
						case 3: 
							pMain.pList.btListType = 2;
							pMain.pList.nPageDetail = 919;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
						case 4: 
							pMain.pList.btListType = 3;
							pMain.pList.nPageDetail = 920;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
					}
					pMain.pList.nSelectType = 0;
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 916:
					pMain.pList.nPageDetail = 921;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGenreId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue + " Charts";
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 921:
					switch(info.nNo)
					{
						case 0: 
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 922; 
							break;
						case 1: 
							pMain.pList.btListType = 1;
							pMain.pList.nPageDetail = 923; 
							break;
						case 2: 
							pMain.pList.btListType = 2;
							pMain.pList.nPageDetail = 924; 
							break;
						case 3: 
							pMain.pList.btListType = 3;
							pMain.pList.nPageDetail = 925; 
							break;
					}
					pMain.pList.nSelectType = 0;
					// The chart type is worked into the genre title: "Pop Charts" with row
					// "Albums" becomes "Pop\nAlbums Charts".
					pMain.pList.strLeftTitle = pMain.pList.strLeftTitle.replace(" Charts", "\n" + info.strValue + " Charts");
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
			}
    	}
    	catch(Exception e)
    	{
			log.print("menuDeezerClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
    	}
    }
  //*******************************************************************************
	//menuDeezerOther
   	//******************************************************************************* 
    private void menuDeezerOther(int buttonID) throws Exception
    {
    	// Only notice 905 is handled. Unlike the other notice handlers, errors are rethrown, and
    	// onNotiClicked's catch then shows them.
    	log.print(String.format("menuDeezerOther(%d)", buttonID));
    	try
    	{
    		switch(pMain.nNotiPage)
    		{
    			case 905:
    				
    				switch(buttonID)
    				{
    					case 1: addToLibraryDeezer(pMain.SelectedInfo);break;
    					case 2: ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);break;
    					case 3: pMain.closeNotif(1000);break;
    				}
    				break;
    		}
    	}
    	catch(Exception e)
    	{
    		log.print("menuDeezerOther() error : " + e);
    		throw e;
    	}
    	finally
    	{
    		log.print(String.format("menuDeezerOther(%d) - end", buttonID));
    	}
    }
    //*******************************************************************************
    //playDeezer
    //******************************************************************************* 
    private void playDeezer(ClassSNP2BrowserInfo info) throws Exception
    {
    	// Only page 908 sends a play request, with the album id and title from pList and the
    	// pressed track's id and name.
    	SNP2_ITEM_LIST infoBuff = new SNP2_ITEM_LIST();
    	infoBuff.nCurrentItemIndex = info.nNo;
    	pMain.pList.nCurrentItemIndex = info.nNo;
		
		if(nPageDetail == 908)
		{
			
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
			infoBuff.btListType = pMain.pList.btListType;
			infoBuff.strAlbumId = pMain.pList.strAlbumId;
			infoBuff.strLeftTitle = pMain.pList.strLeftTitle;
			infoBuff.strGetItemId = info.strItemId;
			infoBuff.strGetItemName = info.strValue;
						
			pMain.m_msDeezerComm.PlayTrack(infoBuff, pMain.g_trackInfo);

			
		}	
    	if(pMain.m_Ret.bIsError)
    	{
    		pMain.ShowNotiTCPRevError();
    	}
    	else
    	{
    		pMain.closeNotif(1000);
    		pMain.ShowNowPlayingPage(true);
    	}
    
    }
    //*******************************************************************************
    //addToLibraryDeezer
    //******************************************************************************* 
    private void addToLibraryDeezer( ClassSNP2BrowserInfo info) throws Exception
    {
    	// The list type and message depend on the page. Page 903 always adds a track as type 2,
    	// while 906, 907 and 908 keep pList's list type.
    	String strMsg = "";
    	SNP2_ITEM_LIST infoBuff = new SNP2_ITEM_LIST();

    	infoBuff.strGetItemId = info.strItemId;
    	infoBuff.strGetItemName = info.strValue;
    	
    	switch(nPageDetail)
    	{
    		case 903:
    			strMsg = "This Track has been Added to your Deezer library.";
    			infoBuff.btListType = 2;
    			break;
    		case 906:    		
    		case 908:
    			strMsg = "This Track has been Added to your Deezer library.";
    			infoBuff.btListType = pMain.pList.btListType;
    			break;
    		case 907:
    			strMsg = "This Album has been Added to your Deezer library.";
    			infoBuff.btListType = pMain.pList.btListType;
    			break;
    		
    	}
    	pMain.m_msDeezerComm.AddToLibrary(infoBuff);	
    	
    	if(pMain.m_Ret.bIsError)
    	{
    		pMain.ShowNotiTCPRevError();
    	}
    	else
    	{
    		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		    ht.put("nTimeOut", 3000);
		    ht.put("notiType", 11);
		    ht.put("title", "Confirmation");
		    ht.put("content", strMsg);
		    pMain.ShowNotiPage(ht); 
    	}

    }
  //*********************************************************************************
    //SetLibraryDeezer
    //******************************************************************************* 
    @Override
    public void SetLibraryDeezer(boolean bIsAdd) throws Exception
    {
    	// Adds or removes the artist (906) or album (908) now shown; any other page throws. The
    	// list types are 1 or 3 for an artist and 2 or 4 for an album.
    	String strMsg = "";
    	
    	SNP2_ITEM_LIST infoBuff = new SNP2_ITEM_LIST();

    	switch(nPageDetail)
    	{
    		case 906:
			{
				if(bIsAdd)
				{
					strMsg = "This Artist has been Added to your Deezer library.";
					infoBuff.btListType = 1;
				}
				else
				{
					strMsg = "This Artist has been Removed from your Deezer library.";
					infoBuff.btListType = 3;
				}
				infoBuff.strGetItemId = pMain.pList.strArtistId;
				infoBuff.strGetItemName = pMain.pList.strArtistName;
			}
				break;
			case 908:
			{
				if(bIsAdd)
				{
					strMsg = "This Album has been Added to your Deezer library.";
					infoBuff.btListType = 2;
				}
				else
				{
					strMsg = "This Album has been Removed from your Deezer library.";
					infoBuff.btListType = 4;
				}
				infoBuff.strGetItemId = pMain.pList.strAlbumId;
				infoBuff.strGetItemName = pMain.pList.strLeftTitle;
			}
				break;
    		default:    			
    			throw new Exception("This page should not use.");    			
    	}
    	
    	pMain.m_msDeezerComm.SetLibrary(infoBuff);
    	if(pMain.m_Ret.bIsError)
    	{
    		pMain.ShowNotiTCPRevError();
    	}
    	else
    	{
    		// On success btIsExistInMyLibrary and the option bar are switched, so the bar offers
    		// the opposite action next: on page 908 an add gives bar 133 and a removal bar 132,
    		// matching setListDeezer.
    		switch(nPageDetail)
	    	{
	    	case 906:
	    		if(bIsAdd)
				{
	    			pMain.pList.btIsExistInMyLibrary = 1;
	    			SetOptionBar(131, false);
				}
	    		else
	    		{
	    			pMain.pList.btIsExistInMyLibrary = 0;
					SetOptionBar(130, false);
	    		}
	    		break;
	    	case 908:
	    		if(bIsAdd)
				{
	    			pMain.pList.btIsExistInMyLibrary = 1;
					SetOptionBar(133, false);
				}
	    		else
	    		{
	    			pMain.pList.btIsExistInMyLibrary = 0;
					SetOptionBar(132, false);
	    		}
	    		break;
	    	}
    		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		    ht.put("nTimeOut", 3000);
		    ht.put("notiType", 11);
		    ht.put("title", "Confirmation");
		    ht.put("content", strMsg);
		    pMain.ShowNotiPage(ht); 
    	}
    	
    }

  //*******************************************************************************
  // downLoadImage Thread
  //******************************************************************************* 
    void startImageDownloadThread()
    {
    	// Starts the header artwork loader for the current page on a new thread in
    	// thImageDownLoad. SetMsg calls stopImageDownloadThread before the next page loads.
    	log.print("startImageDownloadThread()");
    	// The stop flag is cleared first; if it stayed set, the retry loop of the new loader would
    	// end before its first attempt.
    	bIsImageDownLoadThreadStop = false;
    	thImageDownLoad = new Thread(new Runnable() {
    	    @Override
    	    public void run() { 	    	
    	    	// Pages 309 and 316 fetch album art from the local library. Pages 204, 206, 216,
    	    	// 908 and 406 download strArtworkURL and fall back to the page's own default
    	    	// image, and any other page does nothing.
    	    	switch(nPageDetail)
    	        {
    	        	case 309:
    	        	case 316:
	    	        	Thread_downLoadMyMusicThumnail();
	    	        	break;
    	        	case 204:
    	        	case 206:
    	        	case 216:
    	        		Thread_downLoadThumnail(R.drawable.snp2_art_napster_lg);
	    	        	break;
    	        	
    	        	case 908:
    	        		Thread_downLoadThumnail(R.drawable.snp2_art_deezer_lg);
	    	        	break;
	    	        case 406:
	    	        	Thread_downLoadThumnail(R.drawable.snp2_art_vtuner_lg);
	    	        	break;
	    	     
    	        }
    	    	//End Thread
    	    }    	    

    	  });

    	thImageDownLoad.start();	
    }    
    //==================================================================
    //Thread_downLoadMyMusicThumnail
    //==================================================================
    void Thread_downLoadMyMusicThumnail()
    {
    	// Shows the album art of the current library album in the list header and sets the title.
    	String strLocalPath = null;
    	
    	log.print("Thread_downLoadMyMusicThumnail()");
    	
    	// The cache key joins the album id and the title: album 12 titled "Blue" gives "12Blue".
    	pMain.pList.strArtworkURL = pMain.pList.nAlbumId +pMain.pList.strLeftTitle;
    	log.print(String.format("URL : [%s]", pMain.pList.strArtworkURL));
    	// A cached path is shown at once with no request, and the method returns without touching
    	// the cache.
    	if( pMain.im.cachemanger.containsKey(pMain.pList.strArtworkURL))
        {
        	strLocalPath = pMain.im.cachemanger.get(pMain.pList.strArtworkURL);
        	log.print("strLocalPath = " + strLocalPath);
        	setSubTitleArtwork(strLocalPath);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    		return;
        }
    	else
    	{
    		setSubTitleArtwork(R.drawable.snp2_art_mymusic_lg);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    	}
    	
    	// retry until the artwork is obtained or the thread is stopped
    	while(!bIsImageDownLoadThreadStop)
    	{
    		try
    		{
    			// The album id is read again on each attempt, so a retry uses the value pList
    			// holds at that moment.
    			int nAlbumId = pMain.pList.nAlbumId;
    	        MyMusicImageData infoBuff = new MyMusicImageData();
    	        pMain.m_msMyMusicComm.GetAlumartImage((byte) 1, nAlbumId, infoBuff);
    	        
    			if(pMain.m_Ret.bIsError)
    			{
    				throw new Exception(pMain.m_Ret.strMsg);
    			}
    			
    	        // Type 1 replies give a URL that is downloaded when the internet is reachable, and
    	        // type 2 replies carry the image bytes, which are saved locally. Any other type
    	        // leaves the path null.
    	        switch(infoBuff.btAlbumArtworkType)
    	        {
    	        	case 1:
    	        		
    	        		log.print(String.format("URL : [%s]", infoBuff.strURL));
    	        		if ( pMain.im.isInternetReachable())
    	        		{
	    	        		pMain.im.deleteFile();
	    					strLocalPath = pMain.im.downloadBitmap(infoBuff.strURL);
	    					
	    					if(strLocalPath == null)
	    					{
	    						throw new Exception("!!!!!!");
	    					}
    	        		}
    					else
    					{
    						throw new Exception("!!!!!!");
    					}
	    	        	break;
	    	        	
    	        	case 2:
    	        		log.print("AlbumArtwork DataLength = " + infoBuff.nAlbumArtworkDataLength);
    					strLocalPath = pMain.im.SaveBitmap(infoBuff.imageBuffer);
    	        		break;
    	        }
    	        // Any reply without an exception ends the loop, even one that gave no image.
    	        break;
    		}
        	catch(Exception e)
        	{
        		// After a failure the default image is shown again, and the loop waits sleepTime
        		// before the next try.
        		setSubTitleArtwork(R.drawable.snp2_art_mymusic_lg);
        		log.print("Thread_downLoadMyMusicThumnail() Error : " + e);
				try 
				{
					Thread.sleep(sleepTime);
				} 
				catch (InterruptedException e1) {;}
        	}
    	}
        // Stores the path only when one was obtained, so a later visit tries again otherwise.
        if (strLocalPath != null)
            pMain.im.cachemanger.put(pMain.pList.strArtworkURL, strLocalPath);
    	log.print("strLocalPath = " + strLocalPath);
    	setSubTitleArtwork(strLocalPath);
		log.print("Thread_downLoadMyMusicThumnail()- end");
    }
    //==================================================================
    //Thread_downLoadThumnail
    //==================================================================
    void Thread_downLoadThumnail(int nDefaultImageResource)
    {
    	// Downloads the header artwork from pList.strArtworkURL, showing nDefaultImageResource
    	// until it arrives.
    	String strLocalPath = null;
    	log.print("Thread_downLoadThumnail()");
    	log.print(String.format("URL : [%s]", pMain.pList.strArtworkURL));
    	// With an empty URL the default image and the title are shown and no download is tried.
    	if( pMain.pList.strArtworkURL.length() == 0)
        {
    		setSubTitleArtwork(nDefaultImageResource);
    		setBrowserListTitle(pMain.pList.strLeftTitle);
    		return;
        }
    	// The URL itself is the cache key, so a page whose artwork was downloaded before shows the
    	// cached file with no new request.
    	if( pMain.im.cachemanger.containsKey(pMain.pList.strArtworkURL))
        {
        	strLocalPath = pMain.im.cachemanger.get(pMain.pList.strArtworkURL);
        	log.print("strLocalPath = " + strLocalPath);
        	setSubTitleArtwork(strLocalPath);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    		return;
        }
    	else
    	{
    		setSubTitleArtwork(nDefaultImageResource);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    	}
    	
    	// retry until the artwork is downloaded or the thread is stopped
    	while(!bIsImageDownLoadThreadStop)
    	{
    		try
    		{
    			// An unreachable network or a null path from downloadBitmap counts as a failure,
    			// and the loop waits sleepTime and tries again.
    			if ( pMain.im.isInternetReachable())
        		{
        			pMain.im.deleteFile();
					strLocalPath = pMain.im.downloadBitmap(pMain.pList.strArtworkURL);
					
					if(strLocalPath == null)
					{
						throw new Exception("~~~~~");
					}
        		}
				else
				{
					throw new Exception("~~~~~~~~~~");
				}
				// Leaves the loop after the first download that returns a path.
				break;
    		}
    		catch(Exception e)
    		{
    			log.print("Thread_downLoadThumnail() Error : " + e);
    			try 
				{
					Thread.sleep(sleepTime);
				} 
				catch (InterruptedException e1) {;}
    		}
    	}
    	if (strLocalPath != null)
    		pMain.im.cachemanger.put(pMain.pList.strArtworkURL, strLocalPath);
    	log.print("strLocalPath = " + strLocalPath);
    	setSubTitleArtwork(strLocalPath);
		log.print("Thread_downLoadThumnail()- end");
    }  
}
