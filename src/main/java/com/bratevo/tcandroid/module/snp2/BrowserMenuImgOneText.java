/*
 * Drives the image-and-text browser list for the SNP2 top menu and for the Pandora, Rhapsody, My
 * Music, vTuner, SiriusXM and Deezer pages. showList picks a builder by nPageDetail and runs it on
 * a command thread stored in pMain.thTCPCmd; each builder fills arr from the shared pMain.pList
 * and posts a UI runnable that binds the rows and starts artwork loading. Row taps, long presses,
 * option-bar buttons, the keyboard Go key and notice buttons start similar command threads. These
 * dispatch on nPageDetail, pMain.nNotiPage or pMain.nSearchType to a per-service handler, which
 * edits pMain.pList and then opens the next page, Now Playing or a notice. Handlers read
 * pMain.m_Ret right after their device requests, so those reads must come before anything else
 * writes m_Ret. Background loops fill row thumbnails and the header picture through the pMain.im
 * cache, sharing m_nStartPos, nUpdateCnt and m_scrollState with the scroll callbacks.
 */
package com.bratevo.tcandroid.module.snp2;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicComm;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import java.text.DecimalFormat;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_PAN;
import com.bratevo.tcandroid.module.snp2.data.MyMusicImageData;

/**
 * 리스트 형식의 BrowserMenu(그림+글자)
 */
/**
 * Click handler for the SiriusXM and Deezer browser lists. Each tap is routed by the current
 * nPageDetail and by the tapped row's nNo or btType.
 */
// Browser menu of image and single-text rows: Deezer library and playlist actions, and the
// background threads that download and cache row artwork and the left-side image.

public class BrowserMenuImgOneText extends BrowserMenuBase implements
		AbsListView.OnScrollListener, CustomReorderListView.DropListener,
		CustomReorderListView.KeyDownGrabberListener {
	/**
	 * Depth of pMain.pList seen by the previous setListMyMusic call. That method logs this old
	 * value next to the new depth and then overwrites it; nothing else here reads it.
	 */
	private int mCurDepth = 0;


	
	/**
	 * Latest scroll state reported to osScrollStateChanged. Both thumbnail loops sleep while it
	 * differs from SCROLL_STATE_IDLE and spend list refreshes only while it equals it. The initial
	 * 0 is the same value as SCROLL_STATE_IDLE, so a loop started before any scroll event runs at
	 * once.
	 */
	int m_scrollState = 0;

	/**
	 * Delivers the long-press message armed by onTouchLIstItem: a Message with what 0 and the row
	 * text, posted 1800 ms after ACTION_DOWN and removed again by ACTION_UP or ACTION_CANCEL.
	 * handleMessage therefore runs only when the finger stays down that long. The no-argument
	 * Handler binds to the Looper of the thread that constructs this object, and the option popup
	 * is opened from that thread.
	 */
	public Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both artwork loops are asked to stop before the popup appears; they end at their
			// next check of the stop flags, not at once.
			stopImageDownloadThread();
			stopLeftImageDownloadThread();
			// Only what 0 is used. It carries the pressed row's strValue in msg.obj, though
			// several pages build their popup text from pMain.SelectedInfo instead, which
			// onTouchLIstItem set on the same ACTION_DOWN.
			if (msg.what == 0) {
				// open the option popup that belongs to the current page
				switch (nPageDetail) {
				// Each case sets bIsOptionPopupOpen before showing the popup. That makes the
				// ACTION_UP that ends this long press return early in onTouchLIstItem, so the same
				// row's tap action does not also run.
				case 100:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(101, msg.obj);
					break;
				case 202:
				case 205:
					{
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						String strInput;
						strInput = String.format("%s?",
								pMain.SelectedInfo.strValue);
						// setListRhapsody shows chart rows as "N. name", keeps the plain name in
						// strEtc1 and the chart number in nCharNo. For those rows the prompt drops
						// the number, so "3. Song" asks "Song?", while a row with nCharNo -1 uses
						// strValue as is.
						if (pMain.SelectedInfo.nCharNo > -1)
							strInput = String.format("%s?",
									pMain.SelectedInfo.strEtc1);
						pMain.ShowRhapsodyNotiPage(304, strInput);
					}
					break;
				case 215:
				case 217:
				case 218:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowRhapsodyNotiPage(317, msg.obj);
					break;
				case 302:
				case 303:
				case 308:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(204, msg.obj);
					break;
				case 306:
				case 311:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(203, msg.obj);
					break;
				case 401:
				case 402:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowVTunerNotiPage(400, msg.obj);
					break;
				case 502:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowSiriusXMNotiPage(501, msg.obj);
					break;
				case 903:
				case 920:
				case 925:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(905,
							pMain.SelectedInfo.getStrValue());
					break;
				case 906:
					{
						// On the artist page, rows numbered 0 to 2 get no popup. setListDeezer
						// gives the first three rows of this page the fixed artist-list icons, and
						// menuDeezerClicked treats rows 0, 1 and 2 as play, albums and similar
						// artists.
						if (pMain.SelectedInfo.nNo < 3)
							break;
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						String strTemp = String.format("%s", pMain.SelectedInfo.strValue);
						pMain.ShowDeezerNotiPage(905, strTemp);
					}
					break;
				case 907:
				case 914:
					{
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						String strTemp = String.format("%s",
								pMain.SelectedInfo.strValue);
						pMain.ShowDeezerNotiPage(904, strTemp);
					}
					break;
				case 919:
				case 924:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(906,
							pMain.SelectedInfo.getStrValue());
					break;
				case 927:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(907,
							pMain.SelectedInfo.getStrValue());
					break;
				case 931:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					// setListDeezer sets bIsAnotherUser when loading another user's library (946)
					// and clears it for the user's own (930). It picks the popup variant without a
					// remove button, 912 here and 913 on page 933, instead of 910 and 911 for the
					// user's own library.
					if (pMain.pList.bIsAnotherUser) {
						pMain.ShowDeezerNotiPage(912,
								pMain.SelectedInfo.getStrValue());
					} else {
						pMain.ShowDeezerNotiPage(910,
								pMain.SelectedInfo.getStrValue());
					}
					break;
				case 933:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					if (pMain.pList.bIsAnotherUser) {
						pMain.ShowDeezerNotiPage(913,
								pMain.SelectedInfo.getStrValue());
					} else {
						pMain.ShowDeezerNotiPage(911,
								pMain.SelectedInfo.getStrValue());
					}
					break;
				case 937:
				case 943:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(912,
							pMain.SelectedInfo.getStrValue());
					break;
				default:
					break;
				}
			}

		}
	};



	private boolean bIsPlayOK = false;

	/**
	 * Receives button presses and self-closing timeouts from whatever notice pMain is showing, and
	 * dispatches on pMain.nNotiPage, the number of the notice currently open. SetMsg, onResume and
	 * onConfigurationChanged install it as pMain.NotiHandler; onDestroy removes it.
	 */
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("onNotiClicked(%d)", nButtonNo));

			// A press that arrives while the previous command thread is still alive is dropped,
			// not queued, so commands started here do not overlap on pMain.thTCPCmd or on the
			// shared pMain.m_Ret.
			if (isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}

			pMain.playBeep();

			ShowWaiting(500L);

			// The handlers make blocking device requests and call Thread.sleep, so they run on a
			// new thread stored in pMain.thTCPCmd, like the other command threads in this class.
			pMain.thTCPCmd = new Thread(new Runnable() {
				public void run() {
					try {
						// dispatch the button to the handler of the open notification page
						switch (pMain.nNotiPage) {
						// Login notices 50 to 53 and the activation-code notice 100 belong to the
						// top menu and go to menuMainOther.
						case 50:
						case 51:
						case 52:
						case 53:
						case 100:
							menuMainOther(nButtonNo);
							break;
						case 54:
							log.print("BrowserMenuImgOneText NOTI_SIRI_ACCOUNT_NOT__INTERNET_BYPASS_MODE");
							pMain.closeNotif(0);
							break;
						// 101 is the Pandora per-station options popup and 110 the delete
						// confirmation it opens; menuPandoraHold handles both.
						case 101:
						case 110:
							menuPandoraHold(nButtonNo);
							break;
						case 111:
						case 503:
							// The pressed button number is passed straight to SetInactivityTimeout
							// as its argument.
							pMain.SetInactivityTimeout(nButtonNo);
							break;
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
							menuMyMusicOther(nButtonNo);
							break;
						case 300:
						case 304:
						case 308:
						case 309:
						case 310:
						case 317:
						case 326:
							menuRhapsodyOther(nButtonNo);
							break;
						case 501:
						case 502:
						case 508:
							menuSiriusXMOther(nButtonNo);
							break;
						case 900:
						case 904:
						case 905:
						case 906:
						case 907:
						case 910:
						case 911:
						case 912:
						case 913:
						case 914:
						case 999:
							// The Deezer notices listed here go to menuDeezerOther, which switches
							// on the same page number again.
							menuDeezerOther(nButtonNo);
							break;
						case 107:
							menuPandoraOther(nButtonNo);
							break;
						case 400:
							menuVTunerOther(nButtonNo);
							break;
						default:
							// Notices not listed are simply closed.
							pMain.closeNotif(1000);
							break;
						}
					} catch (Exception e) {
						// Errors rethrown by the handlers end here: the waiting indicator is
						// hidden and the exception message is shown as an error notice. finally
						// hides the indicator again, so HideWaiting is called twice on this path.
						log.print("onNotiClicked() error : " + e);
						HideWaiting();
						pMain.ShowNotiPage(e.getMessage(), true);
					} finally {
						log.print(String.format("onNotiClicked(%d) - end",
								nButtonNo));
						HideWaiting();
					}
				}
			});

			pMain.thTCPCmd.start();
		}

		public void onNotiCloseTimeOut() {
			// Runs when a notice closes on its own timer and decides where the browser goes next,
			// based on the notice that was open. Unlike onNotiClicked it starts no worker thread,
			// so for notice 909 on page 999 the blocking AddToPlaylist request runs on the
			// caller's thread.
			log.print("onNotiCloseTimeOut()");
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
			try {
				switch (pMain.nNotiPage) {
				case 202:
					{
						// Notice 202 confirms an addition to a My Music playlist. nGoBackPage 5,
						// which is set when the playlist picker 317 is opened from a list, returns
						// to the page before the picker with nSelectType 1; any other value shows
						// Now Playing.
						if (pMain.pList.nGoBackPage == 5) {
							{
								pMain.pList.nSelectType = 1;
								pMain.ShowMenuBrowserPage(pMain.pList
										.GetBeforePageDetail());
							}
						} else {

							pMain.ShowNowPlayingPage(false);

						}
						pMain.nNotiPage = 0;
						break;
					}
				case 323:
					{
						// 323 is set by RemoveFromArtistLibraryRhapsody after an artist is
						// removed, so when that confirmation closes the previous page reopens.
						pMain.pList.nSelectType = 1;
						pMain.ShowMenuBrowserPage(pMain.pList
								.GetBeforePageDetail());
						break;
					}
				case 326:
					// 326 is the Rhapsody no-results notice. The keyboard reopens with the same
					// search type so the user can try another keyword.
					switch (pMain.nSearchType) {
					case 30:
						pMain.ShowKeyboardPage(30, "Search Track");
						break;
					case 31:
						pMain.ShowKeyboardPage(31, "Search Artist");
						break;
					case 32:
						pMain.ShowKeyboardPage(32, "Search Album");
						break;
					default:
						break;
					}

					pMain.nNotiPage = 0;
					break;

				case 914: {
					// 914 is the empty-library notice raised by showList. Letting it time out
					// returns to the previous page, which is the same as its second button.
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
					break;
				case 908: {
					// 908 is the Deezer "Added to Playlist." notice. nGoBackPage 4 sends the user
					// to Now Playing, with pMain.pList pointed back at pMain.m_list first;
					// otherwise the page before the picker reopens.
					pMain.nNotiPage = 0;
					if (pMain.pList.nGoBackPage == 4) {
						pMain.pList = pMain.m_list;
						pMain.ShowNowPlayingPage(false);
					} else {
						pMain.pList.nSelectType = 1;
						pMain.ShowMenuBrowserPage(pMain.pList
								.GetBeforePageDetail());
					}
				}
					break;
				case 909: {
					// 909 is the Deezer playlist-created notice from menuDeezerGoClicked. On the
					// playlist library (933) the page reloads in place: CurrentPageRemoveHistory
					// drops its history entry and setListDeezer runs again with nSelectType 0. On
					// the picker (999) the pending items are then added to the new playlist with
					// AddToPlaylist mode 1, and success opens notice 908.
					pMain.nNotiPage = 0;
					switch (nPageDetail) {
					case 933:
						pMain.pList.CurrentPageRemoveHistory();
						pMain.pList.nSelectType = 0;
						setListDeezer();
						break;
					case 999:
						pMain.m_msDeezerComm.AddToPlaylist(pMain.pList, (byte) 1);
						if (pMain.m_Ret.bIsError) {
							pMain.ShowNotiTCPRevError();
							break;
						}
						pMain.ShowDeezerNotiPage(908, "Added to Playlist.");
						break;
					default:
						break;
					}
				}
					break;

				case 504: {
					// 504 is the SiriusXM token-decrypt notice raised by playSiriusXM; when it
					// closes, notice 505 follows.
					pMain.ShowSiriusXMNotiPage(505);
					pMain.nNotiPage = 0;
				}
					break;

				case 999:
					// 999 is the Deezer no-results notice. The search keyboard reopens for the
					// same search type, which matches what its button does in menuDeezerOther.
					switch (pMain.nSearchType) {
					case 80:
						pMain.ShowKeyboardPage(80, "Search Artist:");
						break;
					case 81:
						pMain.ShowKeyboardPage(81, "Search Album:");
						break;
					case 82:
						pMain.ShowKeyboardPage(82, "Search Track:");
						break;
					case 83:
						pMain.ShowKeyboardPage(83, "Search Playlist:");
						break;
					default:
						break;
					}
					pMain.nNotiPage = 0;
					break;

				default:
					break;
				}

			} catch (Exception e) {
				// Errors here are only logged; no error notice is shown.
				log.print("onNotiCloseTimeOut() error : " + e);
			} finally {
				log.print("onNotiCloseTimeOut()-end");
			}

		}
	};

	public Keyboard.OnKeyboardListener m_KeyboardHandler = new Keyboard.OnKeyboardListener() {
		// Handles the Go key of the on-screen keyboard. When the keyboard is closed it passes the
		// literal text "R.id.ibtn_exit" instead of user input, so each branch tests for that
		// string before using the text. pMain.nSearchType selects the handler; its values match
		// the first argument of the ShowKeyboardPage calls in this class.
		public void onGoKeyClick(final String strInputText) {
			log.print(String.format("onGoKeyClick(%s)",
					strInputText));

			if (isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}

			ShowWaiting();

			pMain.thTCPCmd = new Thread(new Runnable() {
				public void run() {
					try {
						switch (pMain.nSearchType) {
						// Type 1 is the Pandora create-station search. A throw-away list first
						// asks for a single item (nListGetCount 1), so an empty result is reported
						// without touching pMain.pList. Only a non-empty result switches
						// pMain.pList to the search list and opens page 101, which loads the full
						// list through setListPandoraCreateNewStation.
						case 1:

							if (!strInputText.equals("R.id.ibtn_exit")) {
								String searchInfo = String.format(
										"Searching for\n%s", strInputText);
								pMain.ShowNotiPage(2, searchInfo);
								// The "Searching for" notice stays up for 500 ms before the
								// request blocks this thread.
								Thread.sleep(500L);

								SNP2_ITEM_LIST m_TempList = new SNP2_ITEM_LIST();

								m_TempList.clear();
								m_TempList.btCreateNewStationListType = 0;
								m_TempList.strSearchKeyword = strInputText;
								m_TempList.rows.clear();
								m_TempList.nStartIndex = 0;
								m_TempList.nListGetCount = 1;

								pMain.m_msPandoraComm
										.GetCreateNewStationListInfo(m_TempList);
								if (pMain.m_Ret.bIsError) {
									pMain.ShowNotiTCPRevError();
									return;
								}
								if (m_TempList.nListTotalCount == 0) {
									pMain.ShowNotiPage(
											"A match cannot be found\nbased on what has been entered.",
											false);
									return;
								}

								pMain.SetSearchListPointer();
								pMain.pList.btCreateNewStationListType = 0;
								pMain.pList.strSearchKeyword = strInputText;
								pMain.pList.nPageDetail = 101;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							return;
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
							menuMyMusicGoClicked(strInputText);
							return;
						case 30:
						case 31:
						case 32:
						case 34:
							menuRhapsodyGoClicked(strInputText);
							return;
						case 70:
							menuvTunerGoClicked(strInputText);
							return;
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 85:
							menuDeezerGoClicked(strInputText);
							return;
						// Unknown search types are only logged.
						default: {
							log.print("*---pMain.nSearchType = "
									+ pMain.nSearchType);
						}
							return;
						}
					} catch (Exception e) {
						log.print("onTouch() Error : " + e);
					} finally {
						// finally runs on every path, including the early returns. It hides the
						// waiting indicator, closes the current notice with the 1000 argument used
						// throughout, and closes the keyboard.
						HideWaiting();
						pMain.closeNotif(1000);
						pMain.closeKeyboard();
					}
				}
			});
			pMain.thTCPCmd.start();
		}
	};


	


	
	//-- to ImageDown Thread
	int m_nStartPos = 0;
	/**
	 * sleepTime, in ms, is how long the artwork loops wait in these cases: paused by scrolling or
	 * a configuration change, m_nStartPos past the last row, network unreachable, or a download
	 * failed. m_nStartPos, declared just above, is the index in arr that the thumbnail loop
	 * examines next.
	 */
	long sleepTime = 300;
	/**
	 * Counts the refreshes the thumbnail loops have spent since their start position was last
	 * reset. A loaded image calls updateList only while the count stays at or below 8, so after
	 * eight images the rest are stored without a redraw. getCurrentFoucsChar, osScrollStateChanged
	 * and stopImageDownloadThread set it back to 0.
	 */
	int nUpdateCnt = 0;
			
	// left image thread
	
	/**
	 *	start Left Image Download Thread
	 */
	public Thread thLeftImageDownLoad = null;
	/**
	 * Stop request for Thread_downLoadLeftImage, which polls it between download attempts.
	 * startLeftImageDownloadThread clears it; stopLeftImageDownloadThread sets it only while the
	 * thread is alive.
	 */
	public boolean bIsLeftImageDownLoadThreadStop = false;
	
	
	public BrowserMenuImgOneText(SNP2MainModule pMain1) {
		super(pMain1);
		// mType 11 marks this list's view type. reLoadActivity and onTouchLIstItem test mType for
		// the reorder (24) and delete (23) variants.
		mType = 11;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// init runs after super.onCreateView because it registers the scroll listener on
		// mListView; showList then starts the first load.
		init();
		
		// Show data
		this.showList();		
		
		return v;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag is set first, before any rebuilding. While it is set, touches and scroll events
		// are ignored and the setList methods skip their device requests: they rebind the existing
		// arr and clear the flag in their UI runnable.
		isConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
		
		// register event 
		init();
		
		// Show data
		this.showList();
		
		/*  Register OnKeyboard */
        pMain.NotiHandler = this.m_NotiHandler;
		// pMain holds a single notice handler and a single keyboard handler, so both are pointed
		// at this page again.
		pMain.KeyboardHandler = this.m_KeyboardHandler;
	}
	
	
	
	@Override
	public int SetMsg(int nPageDetail) {
		super.SetMsg(nPageDetail);
		
		if (this.adapter == null) {
			this.log.print("setMsg() adapter is null");
			return -2;
		}
		
		// Clear data
		this.arr = new ArrayList<ClassSNP2BrowserInfo>();
		// Set on the calling thread so that showList, which runs later from the posted runnable,
		// loads the new page.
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
		// bIsChildResumed lets the My Music thumbnail loop work; onPause clears it and the loop
		// then idles.
		pMain.bIsChildResumed = true;
		
		// show list
		if (pMain.bIsRefreshList) {
			// The list is rebuilt on resume only when pMain.bIsRefreshList asks for it; showList
			// clears that flag in its finally.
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
		// When pMain does not report the fragment as stopping, the loop threads are kept and only
		// the My Music loop idles, through bIsChildResumed.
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
		// Clearing NotiHandler keeps later notices from reaching this destroyed page; both artwork
		// loops are then asked to stop.
		pMain.NotiHandler = null;
		stopImageDownloadThread();
		stopLeftImageDownloadThread();
	}
	
			
	public void registerEvent() {
		super.registerEvent();
		// This class listens to scrolling so that osScrollStateChanged can pause and restart the
		// thumbnail loop.
		this.mListView.setOnScrollListener(this);
	}
	
	public void getData() {
		super.getData();	
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		// Returns true in all cases, so the event is consumed. During a configuration change the
		// touch is dropped. Otherwise the base class sees it first, osTouch gets the view id and
		// action, and any exception is logged.
		try {
			if (isConfigurationChanged) {
				return true;
			}
			
			super.onTouch(v, event);
			osTouch(v.getId() , event.getAction());		
		} catch (Exception e) {
			log.e(" " +e.getMessage());
		}
		return true;
	}	
	

	
	public void osTouch(final int id,final int event) {
		super.osTouch(id, event);
		log.print("osTouch()");
		
		// Only action 1, MotionEvent.ACTION_UP, triggers a command.
		if (event != 1)	{
			return;
		}
		
		// While bIsHold is set the press is ignored.
		if(bIsHold == true){
			log.print("super.bIsHold == true then pass~~");
		}else{
			// With a command thread still running, the press does not start a new one.
			// setEventMenuBtn(id) is called instead, the same call made when a command fails.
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
								// Rename opens keyboard 24 with the current title as both prompt
								// and initial text; menuMyMusicGoClicked renames the playlist when
								// Go is pressed.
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
								pMain.pList.nCurrentItemIndex = nCurrentItem + 1;					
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
								// Add to playlist switches to page 212 for the album in
								// pList.strAlbumId, as list type 1 under top-menu branch 3,
								// starting from nSelectType 0.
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
								
								// More from this artist clears the item id and opens page 204 at
								// index 0, titled with pList.strArtistName.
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
								// Keyboard 85 is handled by menuDeezerGoClicked, which creates a
								// playlist with the typed name.
								pMain.ShowKeyboardPage(85, str2);
								break;								

							case R.integer.img_btn_ctrl_new_station:	
								// Stop thread
								stopImageDownloadThread();
								stopLeftImageDownloadThread();
								// Notice 107 offers to search for or create a Pandora station;
								// menuPandoraOther handles its buttons.
								pMain.ShowNotiPage(107);
								break;	
								
							case R.integer.img_btn_ctrl_reorder_list:
								// The reorder page (319) and delete-tracks page (318) reload the
								// current playlist as list type 2; setListMyMusic gives them view
								// types 24 and 23.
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
								// ReturnDataAddToFavorites is an inner class of the My Music comm
								// object, so it is created through pMain.m_msMyMusicComm.
								// AddToFavorites fills it for the playlist in pList.nPlaylistId.
								MyMusicComm.ReturnDataAddToFavorites ret4 = pMain.m_msMyMusicComm.new ReturnDataAddToFavorites();
								pMain.m_msMyMusicComm.AddToFavorites((byte) 1, pMain.pList.nPlaylistId, ret4);
								if (pMain.m_Ret.bIsError) {
									pMain.ShowNotiTCPRevError();
								} else {									
									Hashtable<String, Object> infor2;
									// ResultType is a byte array compared element by element with
									// each known result code. Success shows a 3000 ms confirmation
									// (notiType 11). The not-a-playlist, already-added and
									// list-full refusals each show an OK notice, and the error
									// code shows "Error". Any other code throws, which the catch
									// below turns into an error notice.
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
								
							case R.integer.img_btn_ctrl_add_to_fav_6:
								// This variant of the add-to-favorites button performs no action.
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
								// SetLibraryDeezer adds (true) or removes (false) the current
								// artist or album and swaps the option bar to the opposite button.
								SetLibraryDeezer(true);
								break;
								
							case R.integer.img_btn_ctrl_add_to_fav_7:
								log.print("Add to Favorites");								
								// null is passed because on the playlist page (905)
								// AddToFavoritesDeezer reads the playlist from pList, not from the
								// item.
								AddToFavoritesDeezer(null);
								break;
								
							case R.integer.img_btn_ctrl_remove_artist_to_library:
								log.print("remove from library");
								SetLibraryDeezer(false);
								break;

							case R.integer.img_btn_ctrl_remove_artist:
								// Removes the current artist from the Rhapsody library;
								// RemoveFromArtistLibraryRhapsody also decides where the browser
								// goes afterwards.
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
							// A failed command restores the pressed button with setEventMenuBtn
							// and shows the exception message as an error notice.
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
		// Turns on drag reordering only for mType 24: this page becomes the drop and grabber
		// listener, R.id.img_delete is the grab handle and the list type is 2. Any other mType
		// removes the listeners and sets type 0.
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
		// Before the alphabet index jumps, the thumbnail loop is sent back to row 0 with a fresh
		// refresh budget, so it scans the list again from the top.
		m_nStartPos = 0;
		nUpdateCnt = 0;
		super.TouchUpAlphaIndex(keyChar);
	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// During a configuration change scroll events are ignored. Exceptions from osScroll are
		// printed rather than passed to the list view.
		if (isConfigurationChanged) {
			return;
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		try {
			osScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		osScrollStateChanged(view, scrollState);
	}

	public void osScrollStateChanged(AbsListView view, int scrollState) {

		// Lists that are not shown are ignored, so a list in the background does not restart the
		// loop.
		if (!view.isShown()) return;

		m_scrollState = scrollState;
		log.print("scrollState = " + scrollState);

		// Only reaching idle does work. The visible rows are refreshed, the loop's next row
		// becomes firstVisibleItem with a fresh budget of 8 refreshes, and the loop is started, or
		// resumed if still alive. During scrolling the loops just pause on m_scrollState.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			try {
				updateList();

				m_nStartPos = firstVisibleItem;
				log.print("*--- m_nStartPos = " + m_nStartPos);

				nUpdateCnt = 0;
				startImageDownloadThread();
			} catch (Exception e) {
				log.print("onScrollStateChanged() error : " + e);
			}
			break;
		default:
			break;
		}
	}

	// KeyDownGrabberListener
	@Override
	public void keyDownGrabber(int position) {
		// Pressing the drag handle only plays the beep.
		pMain.playBeep();
	}

	// DropListener
	@Override
	public void drop(final int from, final int to) {
		// Called when a dragged row is dropped; dropping at the same position only redraws.
		// Otherwise the device reorders playlist pList.nPlaylistId first, and the adapter row
		// moves only after that request succeeded. On failure the error notice is shown and the
		// rows keep their old order.
		log.d("drop ");
		if (from == to) {
			log.print("[PSH] adapter.notifyDataSetChanged()3 ~~~~~~~~~~~~~~");
			adapter.notifyDataSetChanged();
			return;
		}
		pMain.playBeep();

		try {
			pMain.m_msMyMusicComm.ReorderPlaylist(pMain.pList.nPlaylistId,
					from, to);

			if (pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
				return;
			}

			reorderInsert(from, to);

		} catch (Exception e) {
			log.e("drop() error : " + e.getMessage());
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}

	public void reorderInsert(final int from, final int to) {
		// Moves a row on the UI thread: it is removed at from and inserted at to, where to counts
		// positions after the removal. For example, moving 1 to 3 in A,B,C,D gives A,C,D,B.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ClassSNP2BrowserInfo item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		});
	}

	public void DeleteItem(final ClassSNP2BrowserInfo item) {
		// Removes the row object from the adapter on the UI thread. Every caller in this class
		// uses it only after the device confirmed the deletion.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				adapter.remove(item);
			}
		});
	}

	public void onTouchReorderListItem(View v, int action,
			ClassSNP2BrowserInfo info, int pos) {

		// On the reorder page a cancelled touch sends -1 to setMyMusicReorder, and a finished tap
		// sends the row position.
		if (action == MotionEvent.ACTION_CANCEL) {
			setMyMusicReorder(-1);
		}
		if (action == MotionEvent.ACTION_UP) {
			setMyMusicReorder(pos);
			pMain.playBeep();
		}
	}

	public void onTouchLIstItem(View v, int action, final ClassSNP2BrowserInfo info) {

		// Turns a row touch into either a long press or a tap. ACTION_DOWN records the row in
		// pMain.SelectedInfo and arms the delayed message for m_Handler, and ACTION_CANCEL disarms
		// it. ACTION_UP disarms it too and, unless that message already opened the popup, runs the
		// current page's tap handler on a command thread.
		log.print("onTouchLIstItem() action : " + DBParser.EventName(action));

		// On the delete view (mType 23) every release redraws the list first.
		if (mType == 23 && action == MotionEvent.ACTION_UP) {
			updateList();
		}

		if (action == MotionEvent.ACTION_DOWN) {

			// The "Play All Now" row (nNo -1) never arms a long press and does not replace
			// pMain.SelectedInfo.
			if (info.nNo == -1 && info.strValue.startsWith("Play All Now")) return;

			// Cleared on each press, so only a popup opened during this press blocks its release.
			bIsOptionPopupOpen = false;

			// long touch: handled unless removed by ACTION_UP or ACTION_CANCEL before the delay ends
			Message message = new Message();
			message.what = 0;
			message.obj = info.strValue;
			m_Handler.sendMessageDelayed(message, 1800L);

			pMain.SelectedInfo = info;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			m_Handler.removeMessages(0);
		} else if (action == MotionEvent.ACTION_UP) {

			m_Handler.removeMessages(0);

			// The long press already opened a popup, so this release must not also act as a tap.
			if (bIsOptionPopupOpen) {
				return;
			}

			// A tap while another command thread runs is dropped.
			if (isThreadAlive()) return;

			pMain.playBeep();
			ShowWaiting();

			pMain.thTCPCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						stopImageDownloadThread();
						stopLeftImageDownloadThread();

						// The page number picks the service handler, and pages not listed ignore
						// the tap. Each handler called here catches its own errors and shows them.
						switch (nPageDetail) {
						case 100:
							menuPandoraTopClicked(info);
							break;
						case 101:
						case 103:
							menuPandoraSearchClicked(info);
							break;
						case 300:
						case 302:
						case 303:
						case 306:
						case 308:
						case 311:
						case 312:
						case 314:
						case 315:
						case 317:
						case 318:
						case 319:
							menuMyMusicClicked(info);
							break;
						case 400:
						case 401:
						case 402:
						case 405:
							menuvTunerClicked(info);
							break;
						case 500:
						case 502:
							menuSiriusXMClicked(info);
							break;
						case 200:
						case 202:
						case 205:
						case 213:
						case 215:
						case 217:
						case 218:
							menuRhapsodyClicked(info);
							break;
						case 50:
							menuMainClicked(info);
							break;
						case 900:
						case 901:
						case 902:
						case 903:
						case 904:
						case 905:
						case 906:
						case 907:
						case 909:
						case 910:
						case 912:
						case 914:
						case 917:
						case 919:
						case 920:
						case 922:
						case 924:
						case 925:
						case 927:
						case 930:
						case 931:
						case 932:
						case 933:
						case 934:
						case 936:
						case 937:
						case 938:
						case 939:
						case 940:
						case 941:
						case 942:
						case 943:
						case 944:
						case 945:
						case 946:
						case 999:
							menuDeezerClicked(info);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						HideWaiting();
					}
				}
			});
			pMain.thTCPCmd.start();
		}
	}

	void GoBack() throws Exception {
		// Leaves the current page, chosen by nPageDetail. Three patterns recur. nGoBackPage 4
		// returns to Now Playing. At depth 1 the service's top page reloads from a cleared list.
		// Deeper pages reopen the previous history entry with nSelectType 1 and
		// GetBeforePageDetail. Called from the back and menu buttons, and by showList after a
		// failed load.
		log.print("nPageDetail : " + nPageDetail);

		switch (nPageDetail) {
		case 101:
			// 101 is the Pandora search list. nGoBackPage 4 returns to Now Playing; otherwise
			// pList switches back from the search list and the station list 100 reopens with
			// nSelectType 3.
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
			} else {
				pMain.SetListFromBrowserlist();
				pMain.pList.nSelectType = 3;
				pMain.pList.nPageDetail = 100;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
			}
			break;
		case 103:
		case 302:
		case 303:
		case 306:
		case 311:
		case 315:
		case 318:
		case 319:
		case 502:
			// These pages reopen the previous history entry: nSelectType 1 together with
			// GetBeforePageDetail, the pattern used across this class.
			pMain.pList.nSelectType = 1;
			pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
			break;
		case 312:
		case 314:
			// 312 and 314 are My Music search results. Leaving them swaps pList back to the
			// browser list, clears it and opens the My Music top page 300.
			pMain.SetListFromBrowserlist();
			pMain.pList.clear();
			pMain.pList.nPageDetail = 300;
			pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
			break;
		case 317:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
			} else {
				pMain.pList.nSelectType = 1;
				pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
			}
			break;
		case 308:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
			} else {
				// At depth 1 there is no earlier page in this service, so the service's top page
				// reloads from a cleared list.
				if (pMain.pList.nDepth == 1) {
					pMain.pList.clear();
					pMain.pList.nPageDetail = 300;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		case 202:
		case 205:
		case 213:
		case 215:
		case 217:
		case 218:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
				pMain.pList.nGoBackPage = 5;
			} else {
				if (pMain.pList.nDepth == 1) {
					pMain.pList.clear();
					pMain.pList.nPageDetail = 200;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					// Rhapsody also restores the previous page's nTopListItemNo, because
					// setListRhapsody chooses its request by that branch number.
					pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		case 401:
		case 402:
		case 405:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
				pMain.pList.nGoBackPage = 5;
			} else {
				if (pMain.pList.nDepth == 1) {
					pMain.pList.clear();
					pMain.pList.nPageDetail = 400;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		case 901:
		case 902:
		case 903:
		case 904:
		case 905:
		case 906:
		case 907:
		case 909:
		case 910:
		case 912:
		case 914:
		case 917:
		case 919:
		case 920:
		case 922:
		case 924:
		case 925:
		case 927:
		case 930:
		case 931:
		case 932:
		case 933:
		case 934:
		case 936:
		case 937:
		case 938:
		case 939:
		case 940:
		case 941:
		case 942:
		case 943:
		case 944:
		case 945:
		case 946:
		case 999:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
				pMain.pList.nGoBackPage = 5;
			} else {
				if (pMain.pList.nDepth == 1) {
					// Deezer search results live in the search list, so pList switches back to the
					// browser list before the top page 900 reloads.
					pMain.SetListFromBrowserlist();
					pMain.pList.clear();
					pMain.pList.nPageDetail = 900;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		default:
			// Unknown pages go to the SNP2 top menu, page 50.
			pMain.ShowMenuBrowserPage(50);
			break;
		}
	}
		
	    public void showList(){
			// Loads the page named by nPageDetail on a new command thread kept in pMain.thTCPCmd,
			// choosing the service's builder; each builder fills arr on this thread and posts the
			// binding to the UI thread. If an exception occurs, an error notice is shown and
			// GoBack runs 3 s later. finally refreshes the top title, hides the waiting indicator
			// and clears bIsRefreshList.
			log.print("showList() nPageDetail : " + nPageDetail);
	    	
	    	ShowWaiting(500);
	    	
			pMain.thTCPCmd = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						// The alphabet index bar starts hidden for every load; the My Music and
						// Rhapsody builders turn it on from pList.btAlphaIndexFlag.
						mbIsShowIndexBar = false;
						switch(nPageDetail)
						{
						case 50: //SNP2  Top menu
							// Top pages (50, 200, 300, 400, 900) first switch pList back from the
							// search list to the browser list.
							pMain.SetListFromBrowserlist();
							setListSNP2Top();
							
							// A login failure flagged elsewhere is reported once when the top menu
							// is reached, and then the flag is cleared.
							if(pMain.bIsLoginFailed == true){
								showMessageLoginFailed();
								pMain.bIsLoginFailed = false;
							}
							
							break;
						case 100: //Pandora Top
							// The option bar is set before loading: bar 110 with true for the
							// station list, 102 for the search results.
							SetOptionBar(110, true);
							setListPandoraTop();
							break;
						case 101://Pandora Create new station
							SetOptionBar(102, false);
							setListPandoraCreateNewStation();
							break;
						case 103:
							SetOptionBar(102, false);
							// Page 103 reuses the create-station loader, with list type 4 instead
							// of the 0 set by the keyboard search.
							pMain.pList.btCreateNewStationListType = 4;
							setListPandoraCreateNewStation();
							break;
						case 200: //Rhapsody Top
							pMain.SetListFromBrowserlist();
							setListRhapsody();
							break;
						case 202:
						case 205:
						case 213:
						case 215:
						case 217:
						case 218:
							setListRhapsody();
							break;
						case 300: //MyMusic list
							pMain.SetListFromBrowserlist();
							setListMyMusic();
							break;
						case 302:
						case 303:
						case 306:
						case 308:
						case 311:
						case 312:
						case 314:
						case 315:
						case 317:
						case 318:
						case 319:
							setListMyMusic();
							break;
						case 400: //vTuner Top
							pMain.SetListFromBrowserlist();
							setListvTuner();
							break;
						case 401:
						case 402:
							setListvTuner();
							break;
						case 405:
							setListvTuner();
							break;
						case 500: //SiriusXM Top
							setListSiriusXM();
							break;
						case 502:
							setListSiriusXM();
							break;
						case 900: //Deezer Top
							pMain.SetListFromBrowserlist();
							setListDeezer();
							break;
						case 901:
						case 902:
						case 903:
						case 904:
						case 905:
						case 906:
						case 907:
						case 909:
						case 910:
						case 912:
						case 914:
						case 917:
						case 919:
						case 920:
						case 922:
						case 924:
						case 925:
						case 927:
						case 930:
						case 931:
						case 932:
						case 933:
						case 934:
						case 936:
						case 937:
						case 938:
						case 939:
						case 940:
						case 941:
						case 942:
						case 943:
						case 944:
						case 945:
						case 946:
						case 999:
							setListDeezer();
							
							// An empty own playlist library (page 933 with bIsAnotherUser false)
							// opens notice 914, whose buttons offer to create a playlist or go
							// back.
							if(!pMain.pList.bIsAnotherUser && pMain.pList.nListTotalCount == 0 && pMain.pList.nPageDetail == 933){
								pMain.ShowDeezerNotiPage(914);
							}
							
							break;
						default:break;
						}

					} catch (Exception e) {
						log.print("showList() Error : " + e);
						try {
							
							// The message "0001" is thrown in this class only after
							// ShowNotiTCPRevError has reported the device error, so no second
							// notice is shown for it. Any other exception shows a 3000 ms error
							// notice with its message.
							if(!e.getMessage().equals("0001")){
								Hashtable<String, Object> notiSets = new Hashtable<String, Object>();
								notiSets.put("nTimeOut", 3000);
								notiSets.put("notiType", 11);
								notiSets.put("title", "Error");
								notiSets.put("content", e.getMessage());
								pMain.ShowNotiPage(notiSets);
							}
							
							// After three seconds the page steps back with GoBack, so a failed
							// load does not leave an empty page open.
							Thread.sleep(3000);
							GoBack();
							
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} finally{
						// The title is refreshed on the UI thread and the busy state cleared
						// whether or not the load succeeded.
						pMain.SetUiRunnable(new Runnable(){
							@Override
							public void run() {
								SetTopTitle();
							}
						});
						HideWaiting();
						pMain.bIsRefreshList = false;
					}
				}
			});
			pMain.thTCPCmd.start();
	    }
	    
	    private void setListSNP2Top() throws Exception
	    {		
	    	// Builds the SNP2 top menu from GetSNP2TopListInfo, binds it on the UI thread and
	    	// restores the previous scroll position. During a configuration change the request is
	    	// skipped and the existing arr is rebound. SetOptionBar(100) runs in finally even
	    	// after an error.
	    	log.print("setListSNP2Top()");
			try 
			{
				if(!isConfigurationChanged){
					arr = new ArrayList<ClassSNP2BrowserInfo>();
					
					SNP2_ITEM_LIST pTopList = new SNP2_ITEM_LIST();
					pMain.m_msTCPComm.GetSNP2TopListInfo(pTopList);
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						// On a device error the error notice is shown and the list is left
						// unbound; the option bar is still set in finally.
						return;
					}
					
					// Rows are added by service number, so the menu order comes from this call
					// sequence: 0 to 5, then 7, then 6, then Settings. The device's row order does
					// not matter, and services the device does not list are left out.
					addRowListSNP2Top(pTopList, 0);
					addRowListSNP2Top(pTopList, 1);
					addRowListSNP2Top(pTopList, 2);
					addRowListSNP2Top(pTopList, 3);
					addRowListSNP2Top(pTopList, 4);
					addRowListSNP2Top(pTopList, 5);
					addRowListSNP2Top(pTopList, 7);
					addRowListSNP2Top(pTopList, 6);
					
					//Settings
					addRowListSNP2Top(pTopList, 9);
				}

				pMain.SetUiRunnable(new Runnable(){
					 public void run(){
							getData();
							
							setDevName(pMain.strSNP2Name);
							setBrowserListTitle("Music Menu");
							
							log.print("*---this.pMain.nSelectedServiceIndex = " + pMain.nSelectedServiceIndex);
							// Scrolls back to the service entered last, which menuMainClicked
							// saved in nSelectedServiceIndex, and only then clears
							// isConfigurationChanged.
							setFirstViewItem(pMain.nSelectedServiceIndex);
							isConfigurationChanged = false;
					 }
				 });
				
					
			}catch(Exception e){
				log.e("setListSNP2Top() Error : " + e.getMessage());
		    	throw e;
		    }finally
			{
		    	SetOptionBar(100, false);
			}
	    }
	    
	    /**
	     * Appends the menu row for one service number with its fixed icon. Number 9 is a local
	     * Settings row that needs no device data. For other numbers each device row with that
	     * number is added, and numbers without an icon case are dropped.
	     */
	    private void addRowListSNP2Top(SNP2_ITEM_LIST pTopList,
	    			int nNo)
	    {
	    	
	    	if(nNo == 9){
	    		ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
				data.nNo = nNo;
				data.strValue = "Settings";
				
				data.nLocalPath = R.drawable.list_icon_settings;
				arr.add(data);
	    		return;
	    	}
	    	
	    	for(int i = 0; i < pTopList.rows.size(); i++)
			{
				SNP2_ITEM info = pTopList.rows.get(i);
				
				if(info.nNo == nNo){
					ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
					data.nNo = info.nNo;
					data.strValue = info.strItemName;
					
					switch(info.nNo)
					{
					case 0://Favorites
						data.nLocalPath = R.drawable.list_icon_favorites;
						arr.add(data);
						break;
					case 1://Napster
						data.nLocalPath = R.drawable.list_icon_napster;
						arr.add(data);
						break;
					case 2://Pandora
						data.nLocalPath = R.drawable.list_icon_pandora;
						arr.add(data);
						break;
					case 3://MyMusic
						data.nLocalPath = R.drawable.list_icon_mymusic_new;
						arr.add(data);
						break;
					case 4://vTuner
						data.nLocalPath = R.drawable.list_icon_vtuner;
						arr.add(data);
						break;
					case 5://SiriusXM
						data.nLocalPath = R.drawable.list_icon_siriusxm;
						arr.add(data);
						break;
					case 6:
						data.nLocalPath = R.drawable.list_icon_windowsmedia;
						arr.add(data);
						break;
					case 7://Deezer
						data.nLocalPath = R.drawable.list_icon_deezer;
						arr.add(data);
						break;
						
					default:break;
					}
				}
			}
	    }
	    
	    
	    private void setListPandoraTop() throws Exception{
			// Fetches the Pandora station list into pMain.pList and copies each row into arr. It
			// then binds the list on the UI thread and starts the thumbnail loop from the position
			// ShowBrowserlist returns.
			log.print("setListPandoraTop()");
			try {

				// The thumbnail loop is asked to stop before the list is rebuilt; the UI runnable
				// starts it again.
				stopImageDownloadThread();
				
				if(!isConfigurationChanged){
					arr = new ArrayList<ClassSNP2BrowserInfo>();
					pMain.pList.rows.clear();
					
					SetSelectCondition(pMain.pList);
					pMain.m_msPandoraComm.GetListInfo(pMain.pList);
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						// This path returns without throwing, so showList neither shows a second
						// notice nor steps back.
						return;
					}
					
					for(int i = 0; i < pMain.pList.rows.size(); i++){
						SNP2_ITEM info = pMain.pList.rows.get(i);
						
						ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
						
						data.nNo = info.nNo;
						data.strItemId = info.strItemId;
						data.strValue = info.strItemName;
						data.strURL = info.strURL;
						
						data.isTrack = true;
						arr.add(data);
					}
				}
			
				pMain.SetUiRunnable(new Runnable(){
					 public void run(){
							getData();
							setBrowserListTitle(pMain.pList.strLeftTitle);
							// ShowBrowserlist returns the row to start from, and that row becomes
							// the thumbnail loop's next row before the loop starts.
							m_nStartPos = ShowBrowserlist(pMain.pList);
							
							startImageDownloadThread();
							isConfigurationChanged = false;
					 }
				 });
				
				// An empty station list offers station creation through notice 107.
				if(arr.size() == 0){
					pMain.ShowNotiPage(107);
				}
				
			}catch(Exception e){
				log.print("Error : " + e);
				throw e;
			}finally{
				log.print("setListPandoraTop() - end");
			}
		}

		
		private void setListPandoraCreateNewStation() throws Exception
	    {		
	    	// Builds the create-station search results and binds them on the UI thread. When the
	    	// device reports result type 1, Artists and Tracks section headers are inserted.
	    	log.print("setListPandoraCreateNewStation()");
			try 
			{
				stopImageDownloadThread();
				
				if(!isConfigurationChanged){
					arr = new ArrayList<ClassSNP2BrowserInfo>();
					pMain.pList.rows.clear();
					
					SetSelectCondition(pMain.pList);
					pMain.m_msPandoraComm.GetCreateNewStationListInfo(pMain.pList);
				
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						// The "0001" message tells showList the error notice is already up.
						throw new Exception("0001");
					}
					
					ClassSNP2BrowserInfo dataTemp = null;
					
					int nDeviderVal = 0;
					for(int i = 0; i < pMain.pList.rows.size(); i++)
					{
						SNP2_ITEM info = pMain.pList.rows.get(i);
						ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
						
						// With result type 1 the results split into an Artists and a Tracks
						// section: one header goes before device row 0, another before the row
						// whose nNo equals nArtistCnt. Each row's nNo is shifted by the headers
						// added so far, so it equals its index in arr. With nArtistCnt 2 and rows
						// 0 to 3 the order is Artists 0, rows 1 and 2, Tracks 3, rows 4 and 5.
						if(pMain.pList.btCreateNewStationListTypeRes == 1
							&& info.nNo == 0){//ArtistList first
							addDevider(nDeviderVal, "Artists", data);
							nDeviderVal++;
						}
						
						if(pMain.pList.btCreateNewStationListTypeRes == 1
							&& pMain.pList.nArtistCnt == info.nNo){
							addDevider(info.nNo + nDeviderVal, "Tracks", data);
							nDeviderVal++;
						}
						
						{
							dataTemp= new ClassSNP2BrowserInfo();
							dataTemp.nNo = info.nNo + nDeviderVal;
							dataTemp.strItemId = info.strItemId;
							dataTemp.strValue = info.strItemName;
							dataTemp.strURL = info.strURL;
							// btDevideType becomes btType, which menuPandoraSearchClicked reads as
							// 1 artist, 2 track or 3 genre.
							dataTemp.btType = info.btDevideType;
							dataTemp.isTrack = true;
							arr.add(dataTemp);
							log.print(String.format("%d, [%s], [%s]", dataTemp.nNo, dataTemp.strItemId, dataTemp.strValue));
						}
						
						//Only artists: close the list with an empty Tracks section
						if(pMain.pList.btCreateNewStationListTypeRes == 1
							&& (pMain.pList.nListTotalCount - pMain.pList.nArtistCnt) == 0
							&& (pMain.m_Currlist.nListTotalCount - 1) == info.nNo){
							addDevider(info.nNo + nDeviderVal, "Tracks", dataTemp);
							nDeviderVal++;
						}
						
					}
					
					// With no results at all both headers are still added, Artists as nNo 0 and
					// Tracks as nNo 1, so the page shows two empty sections.
					if(pMain.pList.nListTotalCount == 0){
						addDevider(nDeviderVal, "Artists", dataTemp);
						nDeviderVal++;
						
						addDevider(nDeviderVal, "Tracks", dataTemp);
					}
					
					
					
				}
				
				pMain.SetUiRunnable(new Runnable(){
					 public void run(){
						 	getData();
						 	
						 	// When nGoBackPage is 4, the device name line shows "Pandora".
						 	if(pMain.pList.nGoBackPage == 4){
						 		setDevName("Pandora");
						 	}
							setBrowserListTitle(pMain.pList.strLeftTitle);
							
							m_nStartPos = ShowBrowserlist(pMain.pList);
							
							startImageDownloadThread();
							isConfigurationChanged = false;
					 }
				 });
					
			}catch(Exception e){
				log.print("setListPandoraCreateNewStation() Error : " + e);
		    	throw e;
		    }finally
			{
		    	log.print("setListPandoraCreateNewStation() - end");
			}
	    }
		
		private void addDevider(int nNo, String strValue, ClassSNP2BrowserInfo dataTemp){
			// Appends a section header to the end of arr with the given nNo and title and with
			// isDevider set.
			ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
			data.nNo = nNo;
			data.strValue = strValue;
			data.isDevider = true;
			arr.add(data);
			
			log.print(String.format("%d, [%s], [%s]", data.nNo, data.strItemId, data.strValue));
		}
	
	//-----------------------------------------------------------------
	private void setListMyMusic() throws Exception{
		// Requests the My Music list (GetSearchListInfo on search pages 312 and 314, GetListInfo
		// otherwise) and builds arr. Fixed action rows come before the device rows: "Play All Now"
		// (nNo -1) on album, song and playlist pages, "Create a New Playlist" (nNo -2) on the
		// picker 317, and "Delete All Tracks" (nNo -2) on page 318. The option bar is chosen in
		// finally.
		log.print("setListMyMusic()");		
		
		try{
			log.print("setListMyMusic Changed() mCurDepth : " + mCurDepth + ", this.pMain.pList.nDepth : " + pMain.pList.nDepth);			
			// mCurDepth only feeds the log line above.
			mCurDepth = this.pMain.pList.nDepth;
			if(!isConfigurationChanged) {	
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				pMain.pList.rows.clear();

				SetSelectCondition(pMain.pList);
				if(nPageDetail == 312 || nPageDetail == 314)
					pMain.m_msMyMusicComm.GetSearchListInfo(pMain.pList);
				else
					pMain.m_msMyMusicComm.GetListInfo(pMain.pList);
				
				if(pMain.m_Ret.bIsError){
					pMain.ShowNotiTCPRevError();
					throw new Exception("0001");
				}
	
				if(pMain.pList.rows.size() > 0){
					// The "Play All Now" row is added only when the first device row is numbered
					// 0; tapping it calls playMyMusic.
					if(pMain.pList.rows.get(0).nNo==0 && (
							nPageDetail==303 || 
							nPageDetail==308 || 
							nPageDetail==315 || 
							nPageDetail==311 || 
							nPageDetail==312)){
						
						ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
						row.nNo = -1;
						row.strItemId = "-1";
						row.strValue = "Play All Now";
						row.nLocalPath = R.drawable.play_all_now;
						arr.add(row);
					}
				}
								
				if(nPageDetail==317){
					// On the picker 317 the "Create a New Playlist" row comes first and the title
					// is replaced; menuMyMusicClicked opens keyboard 23 when that row is tapped.
					ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
					row.nNo = -2;
					row.strItemId = "-2";
					row.strValue = "Create a New Playlist";
					row.nLocalPath = R.drawable.list_addcreate;
					arr.add(row);
					
					pMain.pList.strLeftTitle = "Select a playlists to add items";
				}
				
				//Delete All Playlist 
				if(nPageDetail==318){
					// On the delete page 318 the "Delete All Tracks" row comes first; tapping it
					// asks for confirmation through notice 205.
					ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
					row.nNo = -2;
					row.strItemId = "-2";
					row.strValue = "Delete All Tracks";
					row.strSubValue = "Deletes the entire Playlist";
					row.nLocalPath = R.drawable.snp2_mymusic_toplist_icon6;
					arr.add(row);
				}
				//Delete All Playlist	
				
				ClassSNP2BrowserInfo row = null;
				SNP2_ITEM pItem = null;
				
				for(int i = 0; i < pMain.pList.rows.size(); i++){
					pItem = pMain.pList.rows.get(i);
					
					row = new ClassSNP2BrowserInfo();
					row.nNo = pItem.nNo;
					row.strItemId = pItem.strItemId;
					row.strValue = pItem.strItemName;
					row.strSubValue = pItem.strParentItemName;
					row.strSubItemId = pItem.strParentItemId;
					// btType is the list type of the whole page, copied into every row.
					row.btType = pMain.pList.btListType;
					row.btArtworkType = pItem.btArtworkType;
					
					switch(nPageDetail){
					case 300:
						// On the My Music top page the icon is found by name from the row index,
						// e.g. row 2 uses drawable snp2_mymusic_toplist_icon2. getIdentifier
						// returns 0 when no drawable has that name.
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_mymusic_toplist_icon" + i, "drawable", mApp.getPackageName() );
						break;
						
					case 306:
					case 317:
						// Playlist pages choose the icon by btArtworkType: 0 list_snp_2, 1
						// list_itunes, 2 list_pc. Other types set no icon here.
						switch(row.btArtworkType){
						case 0:
							row.nLocalPath = R.drawable.list_snp_2;
							break;
						case 1:
							row.nLocalPath = R.drawable.list_itunes;
							break;
						case 2:
							row.nLocalPath = R.drawable.list_pc;
							break;
						}
						break;
					}					
							
					arr.add(row);
					
					// The picker keeps only playlists with btArtworkType 0: any other row is added
					// and immediately removed again.
					if (nPageDetail == 317)						
						if (row.btArtworkType != 0)
							arr.remove(row);										
				}
			}
			
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {						
					// Lists flagged for an alphabet index show the index bar, using the per-letter
					// counts from pList; the picker 317 never shows it.
					if(pMain.pList.btAlphaIndexFlag == 1){	//알파벳표시 추가
						mbIsShowIndexBar = true;				
						arrAlphaInt = pMain.pList.arrAlphaIndexCharsCnt;	//알파벳 인덱싱값 할당
					}
					else{
						mbIsShowIndexBar = false;
					}
					if(nPageDetail == 317)
						mbIsShowIndexBar = false;
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					// Page 318 uses view type 23 with the title "Deletes Track", and 319 uses view
					// type 24 with the ffcc00 title colour. Every other page uses view type 12
					// with a white title.
					if(nPageDetail == 318){
						setViewType(23);
						setBrowserListTitle("Deletes Track");
					}						
					else if(nPageDetail == 319){
						setViewType(24);
						setBrowserListTitle("Reorder Playlist");
						setBrowserListTitleColor(mApp.getResources().getColor(R.color.ffcc00));
					}
					else{
						setViewType(12);
						setBrowserListTitleColor(mApp.getResources().getColor(R.color.white));
					}
					
					getData();
					m_nStartPos = ShowBrowserlist(pMain.pList);										
					
					startImageDownloadThread();
					
					isConfigurationChanged = false;							
				}
			});				
		}
		catch(Exception e){
			log.print("Error : " + e);
			throw e;
		}
		finally{
			//optionbar
						
			if(pMain.pList.nDepth == 1){
				switch(nPageDetail){
				default:
					SetOptionBar(101, true);
					break;
					
				case 308:
					SetOptionBar(101, false);
					break;
					
				case 314:
				case 312:
					SetOptionBar(102, false);
					break;
				}				
			}
			else{				
				switch(nPageDetail){
				case 311:
										
					log.print("*--- pMain.pList.btPlaylistType = " + pMain.pList.btPlaylistType);
					
					if(pMain.pList.btPlaylistType == 0)
						SetOptionBar(111, false);
					else
						SetOptionBar(120, false);						
					break;
					
				case 317:
				case 318:
				case 319:
					SetOptionBar(102, false);
					break;									
				
				default:
					SetOptionBar(101, false);
					break;
				}
			}
			
			log.print("setListMyMusic() - end");
		}
	}	

	private void setListRhapsody() throws Exception{
		// Chooses the Rhapsody request by pList.nTopListItemNo, the top-menu branch the user is
		// in, and then by nPageDetail. Branch 0 covers the top list (200), library albums (205)
		// and search results (202), branch 1 the music guide, and branch 4 My Library. Other
		// branch values make no request and render the rows already in pList, adding headers,
		// numbered chart titles and icons.
		log.print("setListRhapsody()");
		ClassSNP2BrowserInfo row = null;
		SNP2_ITEM pItem = null;
		
		try{
			if(!isConfigurationChanged){				
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				
				switch(this.pMain.pList.nTopListItemNo){
				case 0:
					switch(nPageDetail){
					case 200:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetTopListInfo(pMain.pList);
						break;
						
					case 205:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetLibraryListInfo(pMain.pList);
						break;
						
					case 202:
						// On search results (202), nSelectType 0 means menuRhapsodyGoClicked has
						// already fetched the rows into pList, so only the device name is set. Any
						// other value refetches the search.
						if(this.pMain.pList.nSelectType == 0){
							setDevName("Rhapsody");
						}
						else{
							pMain.pList.rows.clear();
							
							SetSelectCondition(pMain.pList);
							
							pMain.m_msRhapsodyComm.GetSearchListInfo(pMain.pList);
						}
						break;
					}
					
					break;
					
				case 1:
					switch(nPageDetail){
					default:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetMusicGuideListInfo(pMain.pList);						
						break;
						
					case 200:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetTopListInfo(pMain.pList);
						break;
					}
					break;
					
				case 4:
					pMain.pList.rows.clear();
					
					SetSelectCondition(pMain.pList);
					// My Library lists fetch the plain library unless a keyword is set, which
					// turns the request into a library search.
					if(pMain.pList.strSearchKeyword.length() == 0){
						pMain.m_msRhapsodyComm.GetMyLibraryListInfo(pMain.pList);
					}
					else{
						pMain.m_msRhapsodyComm.GetSearchMyLibraryListInfo(pMain.pList);						
					}
					break;
				}
				
				if(pMain.m_Ret.bIsError){
					pMain.ShowNotiTCPRevError();
					throw new Exception("0001");
				}
	
	
				// On page 215 a "Play All Now" row (nNo -1) leads when the first device row is
				// numbered 0. When it is tapped, menuRhapsodyClicked plays the list through
				// playRhapsodyHold.
				if(pMain.pList.rows.size() > 0 && pMain.pList.rows.get(0).nNo==0 &&
						nPageDetail==215 ){
					row = new ClassSNP2BrowserInfo();
					row.nNo = -1;
					row.strItemId = "-1";
					row.strValue = "Play All Now";
					row.nLocalPath = R.drawable.play_all_now;
					arr.add(row);
				}
								
				byte btPreviousType = -1;
								
				for(int i = 0; i < pMain.pList.rows.size(); i++){
					pItem = pMain.pList.rows.get(i);
					// A header is inserted whenever btDevideType differs from the last header's
					// type. addRhapsodyAlbumDivider adds one, and returns 1, only on page 205.
					// btPreviousType advances only on a 1, so on other pages nothing is added and
					// the check repeats for each row.
					if( btPreviousType != pItem.btDevideType ){
						if(addRhapsodyAlbumDivider(pItem) == 1){							
							btPreviousType = pItem.btDevideType;
						}
					}
					
					row = new ClassSNP2BrowserInfo();
					// nNo is the row's position in arr, counting the Play All row and headers, so
					// it matches the adapter position rather than the device row number. With Play
					// All and one header in front, the first album gets nNo 2.
					row.nNo = arr.size();
					row.strItemId = pItem.strItemId;
					row.strValue = pItem.strItemName;			
					row.strSubItemId = pItem.strParentItemId;
					row.strSubValue = pItem.strParentItemName;
					row.btType = pMain.pList.btListType;
					row.btArtworkType = pItem.btArtworkType;
					row.strURL = pItem.strURL;
					
					switch(nPageDetail){
					case 200:
						// Top-list and My Library top icons are looked up by name from the row
						// index, as on the My Music top page.
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_rhapsody_toplist_icon" + i, "drawable", mApp.getPackageName() );
						break;
						
					case 213:
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_rhapsody_mylibrary_top_icon" + i, "drawable", mApp.getPackageName() );
						break;
					}
					
					// Chart rows show "N. name", keep the plain name in strEtc1 and the chart
					// number in nCharNo; chart 3 "Song" shows "3. Song". The long-press prompt and
					// playRhapsodyHold use strEtc1 for these rows.
					if(pItem.nChartNo > -1){
						row.nCharNo = pItem.nChartNo;
						row.strValue = String.format("%d. %s", pItem.nChartNo, pItem.strItemName);	
						row.strEtc1 = pItem.strItemName;
					}
					
					log.print( String.format("%d, [%s], [%s]", row.nNo, row.strItemId, row.strValue) );
					
					arr.add(row);
				}
			}
			
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {				
					if(pMain.pList.btAlphaIndexFlag == 1){	//알파벳표시 추가
						mbIsShowIndexBar = true;				
						arrAlphaInt = pMain.pList.arrAlphaIndexCharsCnt;	//알파벳 인덱싱값 할당
					}
					else{
						mbIsShowIndexBar = false;
					}
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					getData();
					m_nStartPos = ShowBrowserlist(pMain.pList);										
					
					startImageDownloadThread();
					
					isConfigurationChanged = false;							
				}				
			});								
		}		
		catch(Exception e){
			log.print("setListRhapsody() Error : " + e);
			throw e;
		}		
		finally{
			//optionbar
			log.print("this.pList.nDepth = " + pMain.pList.nDepth);
			// finally sets the option bar. At depth 1 it is bar 101 with true, except on search
			// results 202. Deeper, 215 uses 115, 217 and 218 use 101 without a keyword and 102
			// with one, and other pages use 101.
			if(pMain.pList.nDepth == 1){
				if(nPageDetail != 202) SetOptionBar(101, true);
				else SetOptionBar(101, false); 											
			}
			else{
				switch(nPageDetail){
				case 215:
					if (pMain.pList.strSearchKeyword.length() == 0)	SetOptionBar(115, false);
					else SetOptionBar(115, false);
					break;
				case 217:
				case 218:						
					if (pMain.pList.strSearchKeyword.length() == 0)	SetOptionBar(101, false);
					else SetOptionBar(102, false);
					break;
				default:
					SetOptionBar(101, false);
					break;
					}
				}		
			// The library search button shows on pages 215, 217 and 218 only when they are not
			// already showing search results.
			switch(nPageDetail){
			case 215:
			case 217:
			case 218:
				if (pMain.pList.strSearchKeyword.length() == 0) setSearchBtnVisible(true);
				else setSearchBtnVisible(false);
				break;
			default:
				setSearchBtnVisible(false);
				break;
			}
					
			log.print("setListRhapsody() - end");
		}
		
	}
	
	private void setListvTuner() throws Exception{		
		ClassSNP2BrowserInfo row = null;
		SNP2_ITEM pItem = null;
		
		// Builds a vTuner list from pMain.pList, fetching first only when needed, and formats each
		// subtitle from the location and stream details.
		log.print("setListvTuner() " + pMain.pList.nSelectType);
		
		try{
			if(!isConfigurationChanged){
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				
				// Rows are refetched only on the top page 400 or when nSelectType is 1 or 3. With
				// nSelectType 0, the rows that menuvTunerClicked or menuvTunerGoClicked fetched
				// before opening the page are rendered as they are.
				if(pMain.pList.nSelectType == 1 || pMain.pList.nSelectType == 3 || nPageDetail == 400){
					pMain.pList.rows.clear();				
					SetSelectCondition(pMain.pList);
					
					if(nPageDetail == 400){
						// The top page sets its own page number and list type 16 before the
						// request.
						pMain.pList.nPageDetail = nPageDetail;
						pMain.pList.btListType = 16;
					}
					
					pMain.m_msVTunerComm.GetListInfo(pMain.pList);
					
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						// Returns without throwing, so showList shows no second notice and does
						// not step back.
						return;
					}
				}
			
				
				byte btPreviousType = -1;
								
				for(int i = 0; i < pMain.pList.rows.size(); i++){
					pItem = pMain.pList.rows.get(i);
					// Only the first row may bring a header, and addVTunerDivider adds one only on
					// the search page 401.
					if( btPreviousType != pItem.btDevideType && i == 0 ){
						if(addVTunerDivider(pItem) == 1){							
							btPreviousType = pItem.btDevideType;
						}
					}
					
					row = new ClassSNP2BrowserInfo();					
					row.nNo = pItem.nNo;
					row.strItemId = pItem.strStationId;
					
					row.strValue = pItem.strStationName;					
					
					// The subtitle joins location, stream type and quality, with "Kbps" shortened
					// to "K": "Paris", "MP3" and "128 Kbps" give "Paris - MP3 128 K". Without a
					// location it starts with the stream type.
					row.strSubValue = (pItem.strLocation.length() > 0) ? pItem.strLocation + " - " : "";
					row.strSubValue += pItem.strStreamMime + " ";
					row.strSubValue += pItem.strStreamQuality.replace("Kbps", "K");
					
					row.strStationId = pItem.strStationId;
					row.strTitleLocation = pItem.strTitleLocation;
					row.strStationName = pItem.strStationName;
					row.strStreamStation = pItem.strStreamStation;
					row.strStreamLogo = pItem.strURL;
					
					row.strStreamURL = pItem.strStreamURL;					
					row.strStreamMime = pItem.strStreamMime;
					row.strStreamQuality = pItem.strStreamQuality;
					
					// strEtc1 and strEtc2 carry the parent id and name; on page 405,
					// menuvTunerClicked uses them as the selected item URL and backup URL.
					row.strEtc1 = pItem.strParentItemId;
					
					row.strEtc2 = pItem.strParentItemName;
					
					row.btType = pMain.pList.btListType;
					row.btArtworkType = pItem.btArtworkType;
					row.strURL = pItem.strURL;			//for Album Art Uri
					row.strShowName = pItem.strEtc1;	//for Show Name or Switch Name
					
					switch(nPageDetail){
					case 400:
						// The top page, page 405 and the search results 401 clear the subtitle;
						// the top page also takes a numbered icon by row index.
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_vtuner_toplist_icon" + i, "drawable", mApp.getPackageName() );
						row.strSubValue = null;		//strSubValue에는 왼쪽에 썸네일이 없으므로 지우도록 한다.
						break;
						
					case 405:
						row.strSubValue = null;		//strSubValue에는 왼쪽에 썸네일이 없으므로 지우도록 한다.
						break;
						
					case 401:
						row.strSubValue = null;		//strSubValue에는 왼쪽에 썸네일이 없으므로 지우도록 한다.
						
						// On search results, a non-empty show or switch name in strEtc1 replaces
						// the station name as the row text.
						if(pItem.strEtc1.length() > 0){
							row.strValue = pItem.strEtc1;				//Display issue
						}
						break;
					case 402:
						// On station lists (402), rows are marked as tracks when the list's
						// nSubListType is 1.
						if(pMain.pList.nSubListType == 1)
							row.isTrack = true;
					}
					
					arr.add(row);								
				}				
			}
				
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {				
					getData();
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					m_nStartPos = ShowBrowserlist(pMain.pList);
					startImageDownloadThread();			
					
					isConfigurationChanged = false;
				}					
			});
		}
		catch(Exception e){
			log.print("setListvTuner() Error : " + e);
			e.printStackTrace();
			
			// The exception is wrapped before rethrowing, so its message becomes the cause's
			// toString().
			throw new Exception(e);
		}
		finally{
			// Depth 1 uses bar 101 with true except on search results 401; deeper pages use 101
			// with false.
			if(pMain.pList.nDepth == 1){
				if(nPageDetail != 401) SetOptionBar(101, true);
				else SetOptionBar(101, false);
			}
			else SetOptionBar(101, false);
		}
	}
		
	
	private int addVTunerDivider(SNP2_ITEM pItem) {
		// Adds the "Stations and Shows" header on the search page 401 for divide types 0 and 1.
		// Its nNo is its index in arr and its strItemId is the type in hex, e.g. "0x01". Returns 0
		// on other pages and 1 on page 401.
		if( nPageDetail != 401 ) return 0;
		
		int nRet = 0;
		String strDivider = "";
		
		switch( pItem.btDevideType ){
		case 0x00:
			nRet = 1;
			strDivider = "Stations and Shows";
			break;
		case 0x01:
			nRet = 1;
			strDivider = "Stations and Shows";
			break;
			default: break;
		}
		
		if(nRet == 1){
			ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
			row.nNo = this.arr.size();
			row.strItemId = String.format("0x%02X", pItem.btDevideType);
			row.strValue = strDivider;			
			row.isDevider = true;
			
			arr.add(row);
			
			log.print( String.format("addVTunerDivider %d, [%s], [%s]", row.nNo, row.strItemId, row.strValue) );
		}
		
		return 1;
	}
		
	
	private int addRhapsodyAlbumDivider(SNP2_ITEM pItem) {
		// On the library page 205, adds a header for divide types 0 to 3 (Main Releases, Singles &
		// EPs, Compilations, Other) with nNo equal to its index in arr, and returns 1. Any other
		// page or type adds nothing and returns 0, so the caller keeps looking for a type change.
		if( nPageDetail != 205 ) return 0;
		
		int nRet = 0;
		String strDivider = "";
		
		switch( pItem.btDevideType ){
		case 0x00:
			nRet = 1;	
			strDivider = "Main Releases";		//Main Releases
			break;
		case 0x01:
			nRet = 1;	
			strDivider = "Singles & EPs";		//Singles & EPs
			break;
		case 0x02:
			nRet = 1;	
			strDivider = "Compilations";		//Compilations
			break;
		case 0x03:
			nRet = 1;	
			strDivider = "Other";				//Other
			break;
			default: return 0;
		}
		
		if(nRet == 1){
			ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
			row.nNo = this.arr.size();
			row.strItemId = String.format("0x%02X", pItem.btDevideType);
			row.strValue = strDivider;			
			row.isDevider = true;
			
			arr.add(row);
			
			log.print( String.format("%d, [%s], [%s]", row.nNo, row.strItemId, row.strValue) );
		}
		
		return nRet;
	}

	private void setListSiriusXM() throws Exception
	{
		// Fetches the SiriusXM list and builds arr, with category headers on the all-channels
		// page, then binds it and can jump to a named category.
		log.print("setListSiriusXM()");

		try
		{
			if(!isConfigurationChanged)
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

				for(int i=0;i<pMain.pList.rows.size();i++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(i);

					// On all-channels (502), AddAllChannelsDivider is called before each row whose
					// category differs from the previous one. strCategoryName keeps the last
					// category seen.
					if(nPageDetail == 502 && strCategoryName.equals(item.strCategoryName) == false)
					{
						AddAllChannelsDivider(arr, item);
						strCategoryName = item.strCategoryName;
					}

					ClassSNP2BrowserInfo ListViewSON_Rpt = new ClassSNP2BrowserInfo();

					ListViewSON_Rpt.nNo					= item.nNo;
					ListViewSON_Rpt.strItemId           = item.strItemId;
					ListViewSON_Rpt.strValue		    = item.strItemName;
					ListViewSON_Rpt.strSubValue		    = item.strParentItemName;
					ListViewSON_Rpt.strSubItemId		= item.strParentItemId;
					ListViewSON_Rpt.btType              = pMain.pList.btListType;
					ListViewSON_Rpt.btArtworkType       = item.btArtworkType;
					ListViewSON_Rpt.strURL              = item.strURL;

					if(nPageDetail == 500)	// Main 접근 시 drawable의 top_list icon을 drwawable id 값으로 넣어준다.
					{
						// The top page takes a numbered icon by row index, e.g.
						// snp2_siriusxm_toplist_icon1 for row 1.
						ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_siriusxm_toplist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
					}

					arr.add(ListViewSON_Rpt);

					log.print(String.format("%d, [%s], [%s]", ListViewSON_Rpt.nNo, ListViewSON_Rpt.strItemId, ListViewSON_Rpt.strValue));
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run()
				{

					setBrowserListTitle(pMain.pList.strLeftTitle);

					getData();
					m_nStartPos = ShowBrowserlist(pMain.pList);

					// On a fresh full load (nSelectType 0 and nListGetCount of at least 1000), the
					// list scrolls to the header whose title equals pList.strGetItemName, and the
					// thumbnail loop starts there.
					if (!isConfigurationChanged && (pMain.pList.nSelectType == 0) && (pMain.pList.nListGetCount >= 1000))
					{
						for(int i=0; i<arr.size(); i++)
						{
							ClassSNP2BrowserInfo info = arr.get(i);

							if(info.isDevider == false)
								continue;

							if(info.strValue.equals(pMain.pList.strGetItemName))
							{
								setFirstViewItem(i);
								m_nStartPos = i;
								break;
							}
						}
					}

					startImageDownloadThread();

					isConfigurationChanged = false;
				}
			});
		}
		catch(Exception e)
		{
			log.print("setListSiriusXM() Error : " + e);
			throw e;
		}
		finally
		{
			// Depth 1 uses bar 101 with true; deeper pages use 101 with false, or 117 on page 503.
			if(pMain.pList.nDepth != 1)
			{
				if(nPageDetail != 503)
				{
					SetOptionBar(101, false);
				}
				else
				{
					SetOptionBar(117, false);
				}
			}
			else
			{
				SetOptionBar(101, true);
			}

			log.print("setListSiriusXM() - end");

		}

	}

	private void setListDeezer() throws Exception
	{
		// Picks the Deezer request by nPageDetail, then maps the rows into arr with headers, icons
		// and chart numbers. It starts the header picture loader for artist and playlist pages and
		// binds the list on the UI thread with a view type and title per page. finally picks the
		// option bar and the library search button.
		log.print("setListDeezer()");

		try
		{
			if(!isConfigurationChanged)
			{

				arr = new ArrayList<ClassSNP2BrowserInfo>();

				switch(nPageDetail)
				{
					case 901:
					case 902:
					case 903:
					case 904:
						// Search results (901 to 904) with nSelectType 0 were fetched by
						// menuDeezerGoClicked before the page opened, so only the device name is
						// set. Other values refetch the search.
						if(pMain.pList.nSelectType == 0)
						{
							setDevName("Deezer");
						}
						else
						{
							pMain.pList.rows.clear();
							SetSelectCondition(pMain.pList);
							pMain.m_msDeezerComm.GetSearchListInfo(pMain.pList);
						}
						break;
					case 906 :
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetArtistsListInfo(pMain.pList);
						break;
					case 922:
					case 924 :
					case 925:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetChartByGenreListInfo(pMain.pList);
						break;
					case 927:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetRadioStationListByGenreInfo(pMain.pList);
						break;
					case 905:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetTracksOfPlaylistListInfo(pMain.pList);
						break;

					case 900:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetTopListInfo(pMain.pList);
						break;
					case 907:
					case 909:
						// Albums (907) and similar artists (909) are fetched by menuDeezerClicked
						// before opening, so only a reload (nSelectType not 0) requests them
						// again.
						if(pMain.pList.nSelectType != 0)
						{
							pMain.pList.rows.clear();
							SetSelectCondition(pMain.pList);
							pMain.m_msDeezerComm.GetListInfo(pMain.pList);
						}
						break;
					case 917:
					case 919:
					case 920:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetChartTopListInfo(pMain.pList);
						break;
					case 931:
					case 932:
					case 933:
					case 934:
					case 937:
					case 938:
					case 939:
					case 940:
					case 941:
					case 942:
					case 943:
					case 944:
					case 945:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
						break;
					case 930:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
						// 930 and 946 use the same library request. bIsAnotherUser tells later
						// popups, option bars and Start Flow whether this is the user's own
						// library (930) or another user's (946).
						pMain.pList.bIsAnotherUser = false;
						break;
					case 946:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
						pMain.pList.bIsAnotherUser = true;
						break;
					case 936:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetTracksOfPlaylistListInfo(pMain.pList);
						break;
					case 910:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetHearThisListInfo(pMain.pList);
						break;
					case 914:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetExploreAlbumsOfGenreListInfo(pMain.pList);
						break;
					case 912:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetExploreDeezerPicksListInfo(pMain.pList);
						break;
					case 999:
						pMain.pList.rows.clear();
						SetSelectCondition(pMain.pList);
						pMain.m_msDeezerComm.GetAddToPlaylistListInfo(pMain.pList);
						break;
					default:
						break;
				}

				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					throw new Exception("0001");
				}

				if(nPageDetail == 999)
				{
					// The add-to-playlist picker gets a "Create a New Playlist" row (nNo -2)
					// first; tapping it opens keyboard 85.
					ClassSNP2BrowserInfo addCreatePlaylistInfo = new ClassSNP2BrowserInfo();

					addCreatePlaylistInfo.nNo = -2;
					addCreatePlaylistInfo.strItemId = "-2";
					addCreatePlaylistInfo.strValue = "Create a New Playlist";
					addCreatePlaylistInfo.nLocalPath = R.drawable.list_addcreate;

					arr.add(addCreatePlaylistInfo);

					pMain.pList.strLeftTitle = "Select a playlists to add items";
				}

				byte devideType = -1;

				for(int i=0;i<pMain.pList.rows.size();i++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(i);

					// A header is checked for whenever btDevideType changes; devideType advances
					// only when addDeezerAlbumDivider returns 1.
					if(devideType != item.btDevideType)
					{
						if(addDeezerAlbumDivider(item) == 1)
						{
							devideType = item.btDevideType;
						}
					}

					ClassSNP2BrowserInfo ListViewSON_Rpt = new ClassSNP2BrowserInfo();

					ListViewSON_Rpt.nNo			= item.nNo;
					ListViewSON_Rpt.strItemId   = item.strItemId;
					ListViewSON_Rpt.strValue	= item.strItemName;
					ListViewSON_Rpt.strSubItemId = item.strParentItemId;
					ListViewSON_Rpt.strSubValue = item.strParentItemName;
					ListViewSON_Rpt.btType      = pMain.pList.btListType;
					ListViewSON_Rpt.btArtworkType = item.btArtworkType;
					ListViewSON_Rpt.strURL      = item.strURL;
					// The header flag is copied from the device row itself.
					ListViewSON_Rpt.isDevider   = item.isDevider;
					ListViewSON_Rpt.btIsReadable = item.btIsReadable;

					switch(nPageDetail)
					{
						case 930:
							// Own library rows take icons numbered from 1, so row 0 uses
							// snp2_deezer_my_library_toplist_icon1. In another user's library, row
							// 0 (Start Flow) takes top-list icon 1 and row i from 1 on takes
							// library icon i. Row 1 there gets the icon row 0 has in the user's
							// own library.
							ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_my_library_toplist_icon" + String.valueOf(i+1), "drawable", mApp.getPackageName());
							break;

						case 946:
							if (i==0)
							{
								ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_toplist_icon" + String.valueOf(1), "drawable", mApp.getPackageName());
							}
							else
							{
								ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_my_library_toplist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
							}

							break;


						case 900:
							ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_toplist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
							break;
						case 910:
							//Hear This list type is different in each attribute
							ListViewSON_Rpt.btType = item.btItemType;
							break;
						case 906:
							//Top 3 icons
							if(i < 3)
							{
								ListViewSON_Rpt.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_artistslist_icon" + String.valueOf(i), "drawable", mApp.getPackageName());
							}
							break;
						default:
							// Rows without an artwork URL fall back to the generic small artwork.
							if(item.strURL.equals("") == true)
							{
								ListViewSON_Rpt.nLocalPath = R.drawable.snp2_art_mymusic_sm;
							}
							break;
					}


					// Chart rows show "N. name" and keep the plain name in strEtc1, as in
					// setListRhapsody.
					if(item.nChartNo > -1)
					{
						ListViewSON_Rpt.nCharNo = item.nChartNo;
						ListViewSON_Rpt.strValue = String.format("%d. %s", item.nChartNo, item.strItemName);
						ListViewSON_Rpt.strEtc1 = item.strItemName;

					}

					log.print(String.format("%d, [%s], [%s]", ListViewSON_Rpt.nNo, ListViewSON_Rpt.strItemId, ListViewSON_Rpt.strValue));

					arr.add(ListViewSON_Rpt);
				}
			}

			switch(nPageDetail)
			{
				case 906:
					// The artist page shows its fan count with thousands grouping, so 1234567
					// becomes "1,234,567 fans". It then starts loading the header picture.
					setArtistFans(String.format("%s fans", new DecimalFormat("##,###").format(pMain.pList.nNumberOfFans)));
					startLeftImageDownloadThread();
					break;

				case 905:
					// The "Created by" line is appended once; the contains check stops reloads of
					// the same page from adding it again. The header picture loads on its own
					// thread, started here from the worker thread.
					if(pMain.pList.strLeftTitle.contains("Created by") == false)
					{
						pMain.pList.strLeftTitle = String.format("%s\nCreated by\n%s", pMain.pList.strLeftTitle, pMain.pList.strCreatorName);
					}
					startLeftImageDownloadThread();
					break;
				case 936:
					startLeftImageDownloadThread();
					break;
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run()
				{

					switch(nPageDetail)
					{
						case 931:
						case 933:
						case 937:
						case 939:
						case 941:
						case 943:
							setViewType(12);
							setBrowserListTitleColor(mApp.getResources().getColor(R.color.white));
							break;
						case 936:
							setViewType(23);
							// The delete-tracks page titles itself "Delete Tracks in" followed by
							// the playlist name, added only once.
							if(pMain.pList.strLeftTitle.contains("Delete Tracks in") == false)
							{
								pMain.pList.strLeftTitle = "Delete Tracks in" + "\n" + pMain.pList.strPlaylistName;
							}
							break;
						case 932:
						case 940:
						case 942:
							setViewType(23);
							break;
						case 934:
						case 938:
							setViewType(23);

							// Delete pages 934 and 938 prefix the title with "Delete" once.
							if(pMain.pList.strLeftTitle.contains("Delete") == false)
							{
								pMain.pList.strLeftTitle = "Delete" + "\n" + pMain.pList.strLeftTitle;
							}
							break;
						default:
							setViewType(12);

							// The picker's title is forced to its fixed text; other pages get a
							// white title.
							if(nPageDetail == 999)
							{
								if(pMain.pList.strLeftTitle.contains("Select a playlist to add items") == false)
								{
									pMain.pList.strLeftTitle = "Select a playlist to add items";
								}
							}
							else
							{
								setBrowserListTitleColor(mApp.getResources().getColor(R.color.white));
							}
							break;
					}

					setBrowserListTitle(pMain.pList.strLeftTitle);

					getData();

					m_nStartPos = ShowBrowserlist(pMain.pList);

					startImageDownloadThread();

					isConfigurationChanged = false;

				}
			});
		}
		catch(Exception e)
		{
			log.print("setListDeezer() Error : " + e);
			throw e;
		}
		finally
		{

			log.print("this.pList.nDepth = " + pMain.pList.nDepth);

			// finally sets the option bar. Library pages choose by bIsAnotherUser (931 uses 134
			// for the own library, 141 for another user's) and use 102 while showing search
			// results. The artist page shows 130 or 131 by btIsExistInMyLibrary, so the add or
			// remove button matches. The playlist page uses 136 for list type 0 and 143 otherwise.
			if(pMain.pList.nDepth != 1)
			{
				switch(nPageDetail)
				{
					case 931:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(141, false);
							}
							else
							{
								SetOptionBar(134, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;
					case 933:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(142, false);
							}
							else
							{
								SetOptionBar(135, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;
					case 937:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(144, false);
							}
							else
							{
								SetOptionBar(138, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 939:

						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(145, false);
							}
							else
							{
								SetOptionBar(139, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 941:
						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							if(pMain.pList.bIsAnotherUser == true)
							{
								SetOptionBar(146, false);
							}
							else
							{
								SetOptionBar(140, false);
							}
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 943:
						if(pMain.pList.strSearchKeyword.length() == 0)
						{
							SetOptionBar(101, false);
						}
						else
						{
							SetOptionBar(102, false);
						}
						break;

					case 906:
						if(pMain.pList.btIsExistInMyLibrary == 0)
						{
							SetOptionBar(130, false);	// in artist list
						}
						else
						{
							SetOptionBar(131, false);	// in artist list
						}
						break;
					case 905:
						if(pMain.pList.btListType == 0)
						{
							SetOptionBar(136, false);
						}
						else
						{
							SetOptionBar(143, false);
						}

						break;

					case 936:
					case 932:
					case 934:
					case 938:
					case 940:
					case 942:
						SetOptionBar(102, false);
						break;

					case 999:
						SetOptionBar(102, false);
						break;

					default:
						SetOptionBar(101, false);
						break;

				}
			}
			else
			{
				// At depth 1, search results 901 to 904 use bar 101 with false; other pages use
				// 101 with true.
				switch(nPageDetail)
				{
					case 901:
					case 902:
					case 903:
					case 904:
						SetOptionBar(101, false);
						break;
					default:
						SetOptionBar(101, true);
						break;
				}
			}


			// The library search button shows on library pages that are not already showing search
			// results.
			switch(nPageDetail)
			{
				case 931:
				case 933:
				case 937:
				case 939:
				case 941:
				case 943:
					if(pMain.pList.strSearchKeyword.length() == 0)
					{
						setSearchBtnVisible(true);
					}
					else
					{
						setSearchBtnVisible(false);
					}
					break;
				default:
					setSearchBtnVisible(false);
			}

			log.print("setListDeezer() - end");

		}

	}


	private void showMessageLoginFailed()
	{
		// Re-runs the top-menu click for the service in pMain.nServiceIndex, so that service's
		// login notice appears again. Indices 4, 0, 5 and 9 are the ones menuMainClicked assigns
		// for rows 1, 2, 5 and 7, and 8 maps to row 0, Favorites. Other indices pass a row with
		// the default nNo.
		ClassSNP2BrowserInfo contextMenuData = new ClassSNP2BrowserInfo();
		
		// main menu entry of the current service
		switch(pMain.nServiceIndex)
		{
		case 8:
			{
				contextMenuData.nNo = 0;
				break;
			}
		case 4:
			{
				contextMenuData.nNo = 1;
				break;
			}
		case 0:
			{
				contextMenuData.nNo = 2;
				break;
			}
		case 5:
			{
				contextMenuData.nNo = 5;
				break;
			}
		case 9:
			{
				contextMenuData.nNo = 7;
				break;
			}
		}
		
		menuMainClicked(contextMenuData);
	}

    /**
     * Opens the service for a top-menu row. Rows 1, 2, 5 and 7 log in first with GetLogIn and open
     * the service's top page only on success. Row 3 opens My Music (300), row 4 vTuner (400), row
     * 6 page 600, row 0 Favorites and row 9 Settings. Errors are shown as an error notice.
     */
    private void menuMainClicked(ClassSNP2BrowserInfo data) {
		log.print("menuMainClicked()");
		log.print("pMain.NotiHandler "+ pMain.NotiHandler);

		try {
			// The first visible row is saved so setListSNP2Top can scroll back to it when the menu
			// reopens.
			pMain.nSelectedServiceIndex = this.GetFirstViewItem();
			log.print("*---this.pMain.nSelectedServiceIndex = "
					+ pMain.nSelectedServiceIndex);

			switch (data.nNo) {
			default:
				break;

			case 0: // Favorites
				pMain.ShowFavoritesBrowserPage(700); // Show Favorites Page
				break;

			case 1: // Rhapsody
				// GetListPointer selects which stored list pMain.pList refers to, so it runs
				// before pList is cleared and configured. nServiceIndex records the service for
				// showMessageLoginFailed.
				pMain.GetListPointer(3);
				pMain.nServiceIndex = 4;
				pMain.m_msTCPComm.GetLogIn((byte) 1);
				if (!pMain.m_Ret.bIsError) {
					log.print(" Rhapsody is Login");
					pMain.pList.clear();
					pMain.pList.nPageDetail = 200;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					// The not-logged-in code opens that service's login notice (51 here, 50 for
					// Pandora, 52 for SiriusXM, 53 for Deezer), whose buttons menuMainOther
					// handles. Any other error shows the generic error notice.
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(51);
					} else {
						pMain.ShowNotiTCPRevError();
					}
				}

				break;

			case 2: // Pandora Radio
				pMain.GetListPointer(2);
				pMain.nServiceIndex = 0;
				pMain.m_msTCPComm.GetLogIn((byte) 0);
				if (!pMain.m_Ret.bIsError) {
					log.print(" Pandora is Login");
					pMain.pList.clear();
					pMain.ShowMenuBrowserPage(100);
				} else {
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(50);
					} else {
						pMain.ShowNotiTCPRevError();
					}
				}
				break;

			case 3:
				pMain.GetListPointer(1);
				pMain.nServiceIndex = 1;
				pMain.pList.clear();
				pMain.pList.nPageDetail = 300;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			case 4:
				pMain.GetListPointer(5);
				pMain.nServiceIndex = 2;

				pMain.pList.clear();
				pMain.pList.nPageDetail = 400;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			case 5: // SiriusXM
				pMain.GetListPointer(4);
				pMain.nServiceIndex = 5;

				pMain.m_msTCPComm.GetLogIn((byte) 2);
				if (!pMain.m_Ret.bIsError) {
					log.print(" SiriusXM is Login");
					pMain.pList.clear();
					pMain.pList.nPageDetail = 500;
					pMain.pList.btListType = 99;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(52);
					} else {
						// While SiriusXM reports its internet service is still initializing,
						// notice 511 is shown and login is retried about every two seconds, with a
						// 1 s sleep before and after each attempt. This continues until login
						// succeeds or the fragment is stopping. The top page then opens and the
						// notice is closed.
						if (Arrays.equals(
								ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_INITIALIZING_CONTENTS,
								pMain.m_Ret.Code)) {

							pMain.ShowSiriusXMNotiPage(511);

							while (true) {
								if (isStopFragment()) {
									log.print("pMain.bIsDestroying == true then break!!");
									break;
								}

								// 1초 동안 멈춘다.
								Thread.sleep(1000);

								pMain.m_msTCPComm
										.GetLogIn((byte) 2);
								if (!pMain.m_Ret.bIsError) {
									break;
								}

								if (isStopFragment()) {
									log.print("pMain.bIsDestroying == true then break!!");
									break;
								}
								// 1초 동안 멈춘다.
								Thread.sleep(1000);
							}

							log.print(" SiriusXM is Login");
							pMain.pList.clear();
							pMain.pList.nPageDetail = 500;
							pMain.pList.btListType = 99;

							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);

							// 다이얼로그를 죽인다.
							pMain.closeNotif(0);
						} else {
							pMain.ShowNotiTCPRevError();
						}
					}
				}
				break;

			case 6:
				pMain.GetListPointer(6);
				pMain.nServiceIndex = 7;
				pMain.pList.clear();
				pMain.ShowMenuBrowserPage(600);
				break;

			case 7: // Deezer
				pMain.GetListPointer(7);
				pMain.nServiceIndex = 9;
				pMain.m_msTCPComm.GetLogIn((byte) 3);
				if (!pMain.m_Ret.bIsError) {
					log.print(" Deezer is Login");
					pMain.pList.clear();
					pMain.pList.nPageDetail = 900;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(53);
					} else {
						pMain.ShowNotiTCPRevError();
					}
				}
				break;

			case 9:
				// Row 9 is the local Settings row added by addRowListSNP2Top; it opens popup page
				// 800.
				pMain.ShowPopupBrowserPage(800);
				break;
			}
		} catch (Exception e) {
			log.print("menuMainClicked() error : " + e.getMessage());
			pMain.ShowNotiPage(e.getMessage(), true);
        }
	}

	private void menuMainOther(int nBtnNo) {
		// Buttons of the top-menu login notices. On notice 50 (Pandora), button 1 opens login
		// popup 802 and button 2 fetches an activation code. Notice 100 validates the activated
		// device. On 51, 52 and 53, button 1 opens login popups 803, 804 and 834. Other buttons
		// close the notice.
		int iSelectPopupPage;

		iSelectPopupPage = pMain.nNotiPage;
		switch (iSelectPopupPage) {
		default:
			break;
		case 50:
			switch (nBtnNo) {
			case 1:
				pMain.closeNotif(1000); // Close Popup
				// nBeforePage records the page to return to when the login popup closes.
				pMain.nBeforePage = this.nPageDetail;
				pMain.ShowPopupBrowserPage(802);
				break;
			case 2:
				try {
					// The activation code is fetched from the device and shown on notice 100,
					// whose first button validates the device below.
					String pandoraActiveCode = pMain.m_msTCPComm
							.GetPandoraActiviateCode();
					if (!pMain.m_Ret.bIsError) {
						pMain.ShowNotiPage(100, pandoraActiveCode);
					} else {
						pMain.ShowNotiTCPRevError();
					}

				} catch (Exception e) {
					pMain.ShowNotiPage(e.getMessage(), true);
				}
				break;
			default:
				pMain.closeNotif(1000); // Close Popup
				break;
			}
			break;

		case 100:
			if (nBtnNo == 1) {
				try {
					// Button 1 validates the device after activation. Success reopens the Pandora
					// station list; the device-not-found code shows a 3000 ms "not activated"
					// notice.
					pMain.m_msTCPComm.PandoraValidationByDeviceId();
					if (!pMain.m_Ret.bIsError) {
						//정상
						pMain.closeNotif(1000); // Close Popup
						pMain.pList.clear();
						pMain.ShowMenuBrowserPage(100);
					} else {
						if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_DEVICE_NOT_FOUND, pMain.m_Ret.Code)) {
							// Account has not been activated
							Hashtable<String, Object> dlgInfo = new Hashtable<String, Object>();
							dlgInfo.put("nTimeOut", 3000);
							dlgInfo.put("notiType", 0);
							dlgInfo.put("title", "Pandora Radio");
							dlgInfo.put("content", "Account has not been activated.");
							pMain.ShowNotiPage(dlgInfo);
						} else {
							pMain.ShowNotiTCPRevError();
						}
					}

				} catch (Exception e) {
					pMain.ShowNotiPage(e.getMessage(), true);
				}

			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;

		case 51:
			if (nBtnNo == 1) {
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = this.nPageDetail;
				pMain.ShowPopupBrowserPage(803);
			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;

		case 52:
			if (nBtnNo == 1) {
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = this.nPageDetail;
				pMain.ShowPopupBrowserPage(804);
			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;

		case 53:
			if (nBtnNo == 1) {
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = pMain.nPageDetail;
				pMain.ShowPopupBrowserPage(834);
			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;
		}
	}

	private void menuPandoraTopClicked(ClassSNP2BrowserInfo data) {
		// Plays the tapped station by its item id while a "Starting" notice is shown. On success
		// the title and device name become "Pandora • <station>" and Now Playing opens.
		log.print("menuPandoraTopClicked()");

		try {
			String strStationName = data.strValue;

			pMain.ShowNotiPage(2, String.format("Starting\n%s.",strStationName));

			pMain.pList.nCurrentItemIndex = data.nNo;
			pMain.m_msPandoraComm.PlayTrack(data.strItemId,
					pMain.g_trackInfo);
			if (pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
			} else {

				// The top title is also shown as the device name.
				pMain.pList.strTopTitle = String.format("%s • %s", "Pandora",
						data.strValue);

				setDevName(pMain.pList.strTopTitle);

				pMain.closeNotif(1000); // Close Popup

				pMain.ShowNowPlayingPage(true);
			}
		} catch (Exception e) {
			log.print("menuPandoraTopClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
        }

	}

	private void menuPandoraSearchClicked(ClassSNP2BrowserInfo p) {
		// Creates a station from a search result and, only if that succeeded, plays it after a 700
		// ms pause.
		log.print("menuPandoraSearchClicked()");

		try {
			final byte STATION_TYPE_ARTIST = 0;
			final byte STATION_TYPE_TRACK = 1;
			final byte STATION_TYPE_GENRE = 3;
			String strSTID = p.strItemId;
			byte btStationType = STATION_TYPE_ARTIST;
			String strStationName = null;

			// The row's btType selects the station type: 1 artist, 2 track, 3 genre. A track
			// station is named after the part before " • ", so "Song • Artist" gives "Song Radio".
			// Any other type keeps the artist type with a null name.
			switch (p.btType) {
			case 1:
				strStationName = String.format("%s Radio", p.strValue);
				btStationType = STATION_TYPE_ARTIST;
				break;
			case 2:
				String tmp = p.strValue.split(" • ")[0];
				strStationName = String.format("%s Radio", tmp);
				btStationType = STATION_TYPE_TRACK;
				break;
			case 3:
				btStationType = STATION_TYPE_GENRE;
				strStationName = String.format("%s Radio", p.strValue);
				break;
			}
			pMain.ShowNotiPage(108, strStationName);
			pMain.m_msPandoraComm.CreateNewStation(btStationType, strSTID,
					pMain.g_trackInfo);

			// The answer is read before the wait: the status poll (SNP2UDPComm.TCPProcess) clears m_Ret.
			if (!pMain.m_Ret.bIsError) {
				Thread.sleep(700);
				pMain.ShowNotiPage(2,
						String.format("Starting\n%s.", strStationName));
				// The station token of the new station is read from the status data in g_trackInfo
				// and played.
				SNP2_STATUS_INFO_PAN statPan = (SNP2_STATUS_INFO_PAN) pMain.g_trackInfo.statInfo.authDatas;
				pMain.m_msPandoraComm.PlayTrack(statPan.strStationToken,
						pMain.g_trackInfo);
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
				} else {
					bIsPlayOK = true;
					pMain.pList.strTopTitle = String.format("%s • %s", "Pandora",
							strStationName);

					setDevName(pMain.pList.strTopTitle);

					pMain.closeNotif(1000); //Close Popup
					pMain.ShowNowPlayingPage(true);
				}
			} else {
				// A station that already exists opens notice 109 instead of the generic error.
				if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_ALREADY_EXIST, pMain.m_Ret.Code)) {
					pMain.ShowNotiPage(109);
				} else {
					pMain.ShowNotiTCPRevError();
				}
				bIsPlayOK = false;
			}
		} catch (Exception e) {
			log.print("menuPandoraSearchClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
			bIsPlayOK = false;
        }
	}

	private void menuPandoraHold(int nBtnNo) throws Exception {
		// Buttons of the station popup 101: 1 adds the station to favorites with StationHold mode
		// 0; 2 asks to delete it through notice 110, unless it is the shuffle station; anything
		// else closes. Notice 110 confirms the delete with mode 1 and reloads the station list.
		log.print(String.format("menuPandoraHold(%d)", nBtnNo));

		try {
			int iSelectPopupPage = pMain.nNotiPage;

			switch (iSelectPopupPage) {
			default:
				break;

			case 101:
				if (nBtnNo == 1) {
					pMain.m_msPandoraComm.StationHold((byte) 0,
							pMain.SelectedInfo.strItemId);
					if (!pMain.m_Ret.bIsError) {
						Hashtable<String, Object> dlgInfo = new Hashtable<String, Object>();
						dlgInfo.put("nTimeOut", 3000);
						dlgInfo.put("notiType", 11);
						dlgInfo.put("title", "Confirmation");
						dlgInfo.put("content",
								pMain.SelectedInfo.strValue
										+ "\nhas been added to your Favorites List.");
						pMain.ShowNotiPage(dlgInfo);
					} else {
						if (Arrays.equals(
								ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE,
								pMain.m_Ret.Code)) {
							String msg = null;
							msg = pMain.SelectedInfo.strValue
									+ "\nis already in your Favorites List.";
							pMain.ShowNotiPage(msg, false);
						} else {
							pMain.ShowNotiTCPRevError();
						}
					}
				} else if (nBtnNo == 2) {
					// The shuffle station cannot be deleted
					if (pMain.SelectedInfo.strValue.toString().toLowerCase().equals("shuffle")) {
						pMain.closeNotif(1000); // Close Popup
					} else {
						pMain.ShowNotiPage(110);
					}
				} else {
					pMain.closeNotif(1000); // Close Popup
				}
				break;

			case 110:
				switch (nBtnNo) {
				default:
					break;

				case 1:
					pMain.closeNotif(1000);
					// After the delete succeeds, the station list reloads from a cleared pList.
					pMain.m_msPandoraComm.StationHold((byte) 1,
							pMain.SelectedInfo.strItemId);
					if (!pMain.m_Ret.bIsError) {
						pMain.pList.clear();
						pMain.ShowMenuBrowserPage(100);
					} else {
						pMain.ShowNotiPage(pMain.m_Ret.strMsg, true);
						pMain.ShowNotiTCPRevError();
					}
					break;

				case 2:
					pMain.closeNotif(1000);
					break;
				}
				break;
			}
		} catch (Exception e) {
			log.print("menuPandoraHold() error : " + e);
			throw e;
		} finally {
			log.print(String.format("menuPandoraHold(%d) - end", nBtnNo));
		}
	}

	private void menuPandoraOther(int nBtnNo) throws Exception {
		// Buttons of notice 107: 1 opens the keyboard for a create-station search (search type 1,
		// handled in onGoKeyClick), 2 opens page 102 from the search list, 3 closes.
		log.print(String.format("menuPandoraOther(%d)", nBtnNo));

		try {
			switch (pMain.nNotiPage) {
			case 107:
				switch (nBtnNo) {
				default:
					break;
				case 1:
					pMain.closeNotif(1000); // Close Popup
					pMain.ShowKeyboardPage(1,
							"Search tracks or artists to create a new station:");
					break;
				case 2:
					// Create Station(Pandora)
					pMain.SetSearchListPointer();
					pMain.pList.nPageDetail = 102;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 3:
					pMain.closeNotif(1000); // Close Popup
					break;
				}
				break;
			}
		} catch (Exception e) {
			log.print("menuPandoraOther() error : " + e);
			throw e;
		} finally {
			log.print(String.format("menuPandoraOther(%d) - end", nBtnNo));
		}
	}

	private void menuMyMusicClicked(ClassSNP2BrowserInfo p) {
		// Handles taps on My Music pages. The top page opens a category, and album pages open an
		// album or play all. Song and playlist track pages play. The picker 317 adds to a playlist
		// or starts creating one, and the delete page 318 deletes one track or asks to delete all.
		log.print("menuMyMusicClicked() : " + nPageDetail);
		try {
			switch (nPageDetail) {
			default:
				break;

			// 0-All Media - Rhapsody
			case 300:
				pMain.pList.nSelectType = 0;
				pMain.pList.strGetItemId = p.strItemId;
				pMain.pList.strLeftTitle = p.strValue;
				pMain.pList.nCurrentItemIndex = p.nNo;
				// Rows on the top page map to list types and pages: rows 1 to 6 give list types 0
				// to 5 and pages 301 to 306. Row 0 opens the search-choice notice 200 instead.
				switch (p.nNo) {
				default:
					break;
				case 0:
					pMain.ShowNotiPage(200); // Rhapsody Guide Popup
					return;
				case 1:
					pMain.pList.btListType = 0;
					pMain.pList.nPageDetail = 301; // MyMusic Artists List
					break;
				case 2:
					pMain.pList.btListType = 1;
					pMain.pList.nPageDetail = 302; // MyMusic Albums List
					break;
				case 3:
					pMain.pList.btListType = 2;
					pMain.pList.nPageDetail = 303; // MyMusic Songs List
					break;
				case 4:
					pMain.pList.btListType = 3;
					pMain.pList.nPageDetail = 304; // MyMusic Favorite Artists
													// List
					break;
				case 5:
					pMain.pList.btListType = 4;
					pMain.pList.nPageDetail = 305; // MyMusic Favorite Albums
													// List
					break;
				case 6:
					pMain.pList.btListType = 5;
					pMain.pList.nPageDetail = 306; // MyMusic Favorite Plylists
													// List
					break;
				}
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			// 0-All Media - Rhapsody > 2 Albums
			case 302:
			case 308:
				// The "Play All Now" row plays the whole list. Any other row opens that album's
				// tracks on page 309 with nGoBackPage 5.
				if (p.nNo == -1)// All items
				{
					playMyMusic(p);
				} else {
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = p.strItemId;
					pMain.pList.strLeftTitle = p.strValue;
					pMain.pList.nCurrentItemIndex = p.nNo;
					// Integer.parseInt throws NumberFormatException for a non-numeric id; the
					// catch below shows that as an error notice.
					pMain.pList.nAlbumId = Integer.parseInt(p.strItemId);
					pMain.pList.nPageDetail = 309;
					pMain.pList.nGoBackPage = 5; // 원하는 페이지로 이동하기 위함.
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				}
				break;

			// 0-All Media - Rhapsody > 3 Songs
			case 303:

			case 311:
			case 312:
				playMyMusic(p);
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists
			case 306:
				pMain.pList.btListType = 2;
				pMain.pList.nSelectType = 0;
				pMain.pList.strGetItemId = p.strItemId;
				pMain.pList.strLeftTitle = p.strValue;
				pMain.pList.nCurrentItemIndex = p.nNo;
				pMain.pList.nPlaylistId = Integer.parseInt(p.strItemId);
				// The playlist's btArtworkType becomes btPlaylistType, which setListMyMusic uses
				// to pick the option bar for page 311.
				pMain.pList.btPlaylistType = p.btArtworkType;
				pMain.pList.nPageDetail = 311;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists > 1,2
			// Playlists(User or Default)
			case 314:
			case 315:
				if (p.nNo == -1)// All items
				{
					playMyMusic(p);
				} else {
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = p.strItemId;
					pMain.pList.strLeftTitle = p.strValue;
					pMain.pList.nCurrentItemIndex = p.nNo;
					pMain.pList.nAlbumId = Integer.parseInt(p.strItemId);
					pMain.pList.nPageDetail = 316;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				}
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists > 2 Add wait page
			case 317:
				if (p.nNo == -2) // 새 플레이 리스트 만들기
				{
					pMain.ShowKeyboardPage(23, "Create a name for the new playlist:");
				} else {
					// AddPlaylist mode 1 adds the items named by btAddPlaylistType and
					// strGetItemId to the tapped playlist. The keyboard 23 path creates a new
					// playlist with mode 0 instead.
					pMain.m_msMyMusicComm.AddPlaylist(
							pMain.pList.btAddPlaylistType,
							(byte) 1,
							Integer.parseInt(pMain.pList.strGetItemId),
							p.strItemId);
					if (pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						pMain.ShowNotiPage(202, "Added to Playlist.");
					}
				}
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists > 3 Delete wait
			// page
			case 318:
				if (p.nNo == -2) // 모든 항목 삭제
				{
					pMain.ShowNotiPage(205, pMain.pList.strLeftTitle);
				} else {
					// EditPlaylist2 mode 0 deletes the track numbered by the row's nNo.
					// menuMyMusicOther passes "-1" after the delete-all confirmation, and
					// menuMyMusicGoClicked renames with mode 1. The row leaves the adapter only
					// after success.
					pMain.m_msMyMusicComm.EditPlaylist2((byte) 0, pMain.pList.nPlaylistId, String.valueOf(p.nNo));

					if (pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						DeleteItem(p);
					}
				}
				break;
			}

		} catch (Exception e) {
			log.print("menuMyMusicClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
        }
	}
	
	private void playMyMusic(ClassSNP2BrowserInfo info) throws Exception {
		
		// Starts playback with a throw-away SNP2_ITEM_LIST naming what to play, built from
		// nPageDetail. It holds the album id on 302 and 314, the playlist id on 306, artist and
		// album on 308 and 315, or the tapped track as start item on 312. Other pages send the
		// whole pList with start item "0".
		log.print("XYZ playMyMusic ");
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.pList.nCurrentItemIndex = info.nNo;
		
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		switch(nPageDetail) {
			case 314 : 
			case 302 :
				item.nAlbumId = Integer.parseInt(info.strItemId);
				pMain.m_msMyMusicComm.PlayTrack(item, "0", pMain.g_trackInfo);
				break;
				
			case 306 :
				item.nPlaylistId = Integer.parseInt(info.strItemId);
				pMain.m_msMyMusicComm.PlayTrack(item, "0", pMain.g_trackInfo);
				break;
				
			case 312:
				// Search results start playback at the tapped track id, and the stored index is
				// reset to 0.
				pMain.pList.nCurrentItemIndex = 0;
				pMain.m_msMyMusicComm.PlayTrack(item, info.strItemId, pMain.g_trackInfo);
				break;
				
			case 315:
			case 308:
				item.nArtistId = pMain.pList.nArtistId;
				item.nAlbumId = Integer.parseInt(info.strItemId);
				pMain.m_msMyMusicComm.PlayTrack(item, "0", pMain.g_trackInfo);
				break;
				
			default:
				pMain.m_msMyMusicComm.PlayTrack(pMain.pList, "0", pMain.g_trackInfo);
				break;
		}
		
		if(pMain.m_Ret.bIsError) {
			pMain.ShowNotiTCPRevError();
		} else {
			bIsPlayOK = true;
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	private void menuMyMusicOther(int btnID) throws Exception {
		
		// Handles buttons of the My Music notices by pMain.nNotiPage: 200 search choice, 201 track
		// or album to a playlist, 202 added notice, 203 and 204 long-press popups, and 205
		// delete-all confirmation.
		log.print(String.format("menuMyMusicOther(%d)", btnID));
		
		try {
			switch(pMain.nNotiPage) {
				case 200:
					// Notice 200 is closed first, then the keyboard opens with search type 20, 21
					// or 22 for track, artist or album.
					pMain.closeNotif(0);
					switch(btnID) {
						case 1:
							pMain.ShowKeyboardPage(20, "Search Track");
							break;
						case 2:
							pMain.ShowKeyboardPage(21, "Search Artist");
							break;
						case 3:
							pMain.ShowKeyboardPage(22, "Search Album");
							break;
					} // switch
					break;
				
				case 201 :
					switch(btnID) {
						case 1:
							pMain.closeNotif(1000);
							pMain.pList.nSelectType = 0;
							// Button 1 adds the selected track (btAddPlaylistType 0, its
							// strItemId) and button 2 its album (type 1, its strSubItemId), both
							// through the playlist picker 317. nGoBackPage 5 makes the added
							// notice return here.
							pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
							pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
							pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
							pMain.pList.btListType = 5;
							pMain.pList.btAddPlaylistType = 0;
							pMain.pList.nGoBackPage = 5;
							pMain.pList.nPageDetail = 317;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							
							pMain.closeNotif(1000);
							
							break;
						case 2:
							pMain.closeNotif(1000);
							pMain.pList.nSelectType = 0;
							pMain.pList.strGetItemId = pMain.SelectedInfo.strSubItemId;
							pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
							pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
							pMain.pList.btListType = 5;
							pMain.pList.btAddPlaylistType = 1;
							pMain.pList.nGoBackPage = 5;
							pMain.pList.nPageDetail = 317;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							
							pMain.closeNotif(1000);
							
							break;
						default:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 202 :
					pMain.closeNotif(1000);
					if(pMain.pList.nGoBackPage == 5) {
						pMain.pList.nSelectType = 1;
						pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
					} else {
						pMain.ShowNowPlayingPage(false);
					}
					break;
					
				case 203 :
					switch(btnID) {
						case 1:
							// Playing stops the thumbnail loop first; pMain.SelectedInfo is the
							// row long-pressed earlier.
							stopImageDownloadThread(); 
							playMyMusic(pMain.SelectedInfo);
							break;
						case 2:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 204 :
					switch(btnID) {
						case 1:
							stopImageDownloadThread(); 
							playMyMusic(pMain.SelectedInfo);
							break;
						case 2:
							// On album pages, button 2 goes straight to the picker for the album;
							// elsewhere it opens notice 201 to choose track or album.
							switch(nPageDetail) {
								case 302 :
								case 308 :
									pMain.closeNotif(1000);
									pMain.pList.nSelectType = 0;
									pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
									pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
									pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
									pMain.pList.btListType = 5;
									pMain.pList.btAddPlaylistType = 1;
									pMain.pList.nGoBackPage = 5;
									pMain.pList.nPageDetail = 317;
									pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
									break;
							
								default :
									pMain.ShowNotiPage(201);
									break;
							} // switch
							break;
						case 3:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 205 :
					switch(btnID) {
					case 1:
						// Confirms deleting every track with EditPlaylist2 and "-1". On success,
						// GoBackPageNoSearch and nSelectType 1 reopen the page before the
						// playlist.
						pMain.m_msMyMusicComm.EditPlaylist2((byte)0, pMain.pList.nPlaylistId, "-1");
						if(pMain.m_Ret.bIsError) {
							pMain.ShowNotiTCPRevError();
						} else {
							pMain.pList.GoBackPageNoSearch();
							pMain.pList.nSelectType = 1;
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
						}
						break;
					case 2:
						pMain.closeNotif(1000);
						break;
					} // switch
					break;
			} // switch
		} catch(Exception e) {
			log.print("menuMyMusicOther() error : "+e);
			throw e;
		} finally {
			log.print(String.format("menuMyMusicOther(%d) - end", btnID));
		}
	}
	
	private void menuMyMusicGoClicked(String strKeyword) {
		
		// Handles the My Music keyboards: 20 to 22 search, 23 names a new playlist, 24 renames the
		// current one. The exit marker does nothing, and for searches an empty keyword also does
		// nothing.
		log.print(String.format("menuMyMusicGoClicked(%s)", strKeyword));
		
		try {
			switch(pMain.nSearchType) {
				case 20 :
				case 21 :
				case 22 :
					if(strKeyword.length() == 0) return;
					else if(strKeyword.equals("R.id.ibtn_exit")) return; // keyboard page closed
					
					// Search types 20, 21 and 22 switch pList to the search list and open pages
					// 312, 313 and 314 with list types 0, 1 and 2. The keyword is stored before
					// the page loads.
					pMain.SetSearchListPointer();
					pMain.pList.clear();
					pMain.pList.strSearchKeyword = strKeyword;

					switch(pMain.nSearchType) {
						case 20 : 
								pMain.pList.btListType = 0;
								pMain.pList.nPageDetail = 312;
								break;
						case 21 : 
								pMain.pList.btListType = 1;
								pMain.pList.nPageDetail = 313;
								break;
						case 22 : 
								pMain.pList.btListType = 2;
								pMain.pList.nPageDetail = 314;
								break;
					} // switch
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 23 :
					if(strKeyword.equals("R.id.ibtn_exit")) return;
					// AddPlaylist mode 0 creates a playlist named by the keyword and returns a
					// name, which is shown instead when the keyword is empty.
					String strDefName = pMain.m_msMyMusicComm.
						AddPlaylist(pMain.pList.btAddPlaylistType, (byte)0, Integer.parseInt(pMain.pList.strGetItemId), strKeyword);
					if(pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						
						String strGo;
						strGo = String.format("%s\nplaylist has been created.", strKeyword);
						if(strKeyword.length() == 0) {
							strGo = String.format("%s\nplaylist has been created.", strDefName);
						}
						pMain.ShowNotiPage(202, strGo);
					}
					break;
					
				case 24 :
					if(strKeyword.equals("R.id.ibtn_exit")) return;
					// Renames playlist pList.nPlaylistId; an empty keyword falls back to the
					// returned name. The new title goes both to the header and to pList through
					// SetLeftTitle.
					String strDefName2 = pMain.m_msMyMusicComm.EditPlaylist2((byte)1, pMain.pList.nPlaylistId, strKeyword);
					if(pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						pMain.pList.strLeftTitle = strKeyword;
						if(strKeyword.length() == 0) {
							pMain.pList.strLeftTitle = strDefName2;
						}
						
						setBrowserListTitle(pMain.pList.strLeftTitle);
						pMain.pList.SetLeftTitle();
					}
					break;
			} // switch
		} catch(Exception e) {
			log.print("menuMyMusicGoClicked() error : "+e);
			pMain.ShowNotiPage(e.getMessage(), true);
		} finally {
			log.print(String.format("menuMyMusicGoClicked(%s) - end", strKeyword));
		}
	}
	
	private void menuRhapsodyClicked(ClassSNP2BrowserInfo info) {

		// Handles taps on Rhapsody pages: the top page and the My Library top choose a branch and
		// page, album lists open their tracks, and My Library tracks play.
		log.print("menuRhapsodyClicked() : "+nPageDetail);
		
		try {
			switch(nPageDetail) {
				case 200 :
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nTopListItemNo = info.nNo;
					// Top rows pick the branch. Row 0 opens the search-choice notice 300; rows 1
					// to 4 set the list type and pages 201, 210, 211 and 213. nTopListItemNo keeps
					// the row number so later loads know the branch.
					switch(info.nNo) {
						case 0:
							pMain.ShowRhapsodyNotiPage(300);
							return;
							
						case 1:
							pMain.pList.btListType = 99;
							pMain.pList.nPageDetail = 201;
							break;
							
						case 2:
							pMain.pList.btListType = 99;
							pMain.pList.nPageDetail = 210;
							break;
							
						case 3:
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 211;
							break;
							
						case 4:
							pMain.pList.btListType = 99;
							pMain.pList.nPageDetail = 213;
							break;
					} // switch
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					
					log.print("*--- pList.nTopListItemNo = "+pMain.pList.nTopListItemNo);
					break;
					
				case 213 :
					log.print("*--- info.nNo = "+info.nNo);
					
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					
					// My Library rows pick both branch and page: rows 0 to 2 stay in branch 4 with
					// pages 214, 217 and 218, row 3 uses branch 3 and page 211, and row 4 branch 2
					// and page 210.
					switch(info.nNo) {
						case 0:
							pMain.pList.nTopListItemNo = 4;
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 214;
							break;
						
						case 1:
							pMain.pList.nTopListItemNo = 4;
							pMain.pList.btListType = 3;
							pMain.pList.nPageDetail = 217;
							break;
							
						case 2:
							pMain.pList.nTopListItemNo = 4;
							pMain.pList.btListType = 4;
							pMain.pList.nPageDetail = 218;
							break;
							
						case 3:
							pMain.pList.nTopListItemNo = 3;
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 211;
							break;
							
						case 4:
							pMain.pList.nTopListItemNo = 2;
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 210;
							break;
					} // switch
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 215 :
					// The "Play All Now" row plays the list; any other row opens the album's
					// tracks on page 216.
					if(info.nNo == -1) {
						playRhapsodyHold(info);
					} else {
						pMain.pList.nSelectType = 0;
						pMain.pList.strAlbumId = info.strItemId;
						pMain.pList.strGetItemId = info.strItemId;
						pMain.pList.strLeftTitle = info.strValue;
						pMain.pList.nCurrentItemIndex = info.nNo;
						
						pMain.pList.btListType = 2;
						pMain.pList.nPageDetail = 216;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					}
					break;
					
				case 202 :
				case 205 :
					// Album search results and library albums open their tracks on page 206 under
					// branch 0.
					pMain.pList.nTopListItemNo = 0;
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					
					pMain.pList.strAlbumId = info.strItemId;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nPageDetail = 206;
						
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 217 :
					pMain.pList.nSelectType = 0;
					pMain.pList.strAlbumId = info.strItemId;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					
					pMain.pList.btListType = 2;
					pMain.pList.nPageDetail = 216;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 218 :
					// Tracks in My Library play directly.
					playRhapsody(info);
					break;
			} // switch
		} catch(Exception e) {
			log.print("menuRhapsodyClicked() error : "+e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}
	
	private void menuRhapsodyOther(int btnID) throws Exception {
		
		// Handles buttons of the Rhapsody notices by pMain.nNotiPage. Exceptions are rethrown to
		// onNotiClicked, which shows them.
		log.print(String.format("menuRhapsodyOther(%d)", btnID));
		
		try {
			switch(pMain.nNotiPage) {
			
				case 309 :
					// Notices 309 and 308 follow an invalid-playback-session error; button 1
					// retries the same play with keep-play type 1.
					switch(btnID) {
						case 1:
							playRhapsodyHold(pMain.SelectedInfo, (byte) 1);
							break;
						case 2:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 308 :
					switch(btnID) {
						case 1:
							playRhapsody(pMain.SelectedInfo, (byte) 1);
							break;
						case 2:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 304 :
					// Notice 304 is the long-press popup for search results: play, add to library,
					// add to a playlist, close.
					switch(btnID) {
						case 1:
							playRhapsodyHold(pMain.SelectedInfo);
							break;
						case 2:
							addToLibraryRhapsody(pMain.SelectedInfo); 
							break;
						case 3:
							ShowCreatePlaylistpage(pMain.SelectedInfo);
							break;
						case 4:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 317 :
					// Notice 317 is the long-press popup for My Library lists: play, remove, add
					// to a playlist, more from the artist, close.
					switch(btnID) {
						case 1: // Play
							playRhapsodyHold(pMain.SelectedInfo);
							break;
						case 2: // Remove From library
							RemoveFromLibraryRhapsody(pMain.SelectedInfo);
							break;
						case 3: // Create a new playlist
							ShowCreatePlaylistpage(pMain.SelectedInfo);
							break;
						case 4:
							MoreFromArtist(pMain.SelectedInfo);
							break;
						case 5:
							pMain.closeNotif(1000);
							break;
					} // switch
				    break;
				    
				case 310 : 
					// Notice 310 asks whether to keep playing: button 1 sends KeepPlay and shows
					// Now Playing, button 2 sends control 8 and closes.
					switch(btnID) {
						case 1: // Keep Playing
						    pMain.m_msRhapsodyComm.KeepPlay();
						    if(pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
							} else {
								pMain.closeNotif(1000);							
								pMain.ShowNowPlayingPage(true);
							}
						    break;

						case 2:
							pMain.m_msRhapsodyComm.NowPlayingSetControl((byte) 8);
							if(pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
							} else {
								pMain.closeNotif(1000);
							}
							break;
					} // switch
					break;
					
				case 300 :
					pMain.closeNotif(0);
					// Notice 300 offers artist, album and track searches in that button order, as
					// search types 31, 32 and 30.
					switch(btnID) {
						case 1:
							pMain.ShowKeyboardPage(31, "Search Artist");
							break;
						case 2:
							pMain.ShowKeyboardPage(32, "Search Album");
							break;
						case 3:
							pMain.ShowKeyboardPage(30, "Search Track");
							break;
						default:
							break;
					} // switch
				    break;
				    
				case 326 :
					pMain.closeNotif(0);
					switch(pMain.nSearchType) {
						case 30 : 
							pMain.ShowKeyboardPage(30, "Search Track");
							break;
							
						case 31 : 
							pMain.ShowKeyboardPage(31, "Search Artist");
							break;
							
						case 32 : 
							pMain.ShowKeyboardPage(32, "Search Album");
							break;
					} // switch
				    break;
			} // switch
		} catch(Exception e) {
			log.print("menuRhapsodyOther() error : "+e);
			throw e;
		} finally {
			log.print(String.format("menuRhapsodyOther(%d) - end", btnID));
		}
	}
	
	/**
	 * Rhapsody에서 고 버튼 눌렀을 때 동작
	 */
	private void menuRhapsodyGoClicked(String strSearchKeyword)
	{
		// Search types 30 to 32 run the search at once on the search list and open page 203, 201
		// or 202 for tracks, artists or albums. Type 34 reloads the current library page with the
		// keyword. On a device error pList returns to the browser list.
		log.print(String.format("menuRhapsodyGoClicked(%s)", strSearchKeyword));
		
		try {// 혹시 모를 예외처리...

			switch(pMain.nSearchType)
			{
				case 30:															// 트랙 검색
				case 31:															// 아티스트 검색
				case 32:															// 앨범 검색
	
					if (strSearchKeyword.length() ==0)								// 검색어가 없다면 종료
						break;	
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))					// 취소	
						break;
					
					pMain.SetSearchListPointer();									// 찾기 리스트 설정
					 
					pMain.pList.rows.clear();										// 리스트 클리어
					pMain.pList.nSelectType = 0;									// 처음부터
					SetSelectCondition(pMain.pList);								// 찾기 위한 Condition 설정					
					pMain.pList.strSearchKeyword = strSearchKeyword;				// 검색어 설정
					

					switch(pMain.nSearchType)										// 검색 타입에 따른 페이지 값 설정
					{
					case 30:
						pMain.pList.btListType = 2;
						pMain.pList.strLeftTitle =  "Tracks";
						pMain.pList.nPageDetail = 203;
						break;
					case 31:
						pMain.pList.btListType = 0;
						pMain.pList.strLeftTitle =  "Artists";
						pMain.pList.nPageDetail = 201;
						break;
					case 32:
						pMain.pList.btListType = 1;
						pMain.pList.strLeftTitle =  "Albums";
						pMain.pList.nPageDetail = 202;
						break;
					}

										
					String s = String.format("Searching for\n%s", strSearchKeyword);
					pMain.ShowNotiPage(2, s);										// 검색 중 메시지 표시

					// The search runs here, before the page opens; on page 202 setListRhapsody
					// then sees nSelectType 0 and reuses these rows.
					pMain.m_msRhapsodyComm.GetSearchListInfo(pMain.pList);			// 검색 리스트 구하기
					
					if(pMain.m_Ret.bIsError)										// 에러 발생
					{
						pMain.ShowNotiTCPRevError();
						pMain.SetListFromBrowserlist();								// 찾기 리스트에서 브라우저 리스트로
						break;
					}
					
					// 성공
					// Nodata 체크
					if (pMain.pList.nListTotalCount == 0)
					{
						// With no results, pList steps back with GoBackPageNoSearch and notice 326
						// appears; when it closes, the keyboard reopens.
						pMain.pList.GoBackPageNoSearch();							// 이전 페이지로
						pMain.ShowRhapsodyNotiPage(326);
					}
					else 
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			// 결과 리스트 보여줌
					
					break;

						
				case 34:															// My Library Search

					if (strSearchKeyword.length() ==0)								// 검색어가 없다면 종료
						break;
	        
					if (strSearchKeyword.equals("R.id.ibtn_exit"))					// 취소	
						break;
					
					// Library search (34) only stores the keyword and reloads the current page for
					// list types 1, 3 and 4; setListRhapsody then sends the library search.
					switch(pMain.pList.btListType)
					{
						case 1:
						case 3:
						case 4:
						{
							pMain.pList.nSelectType = 0;								// 처음부터
							pMain.pList.strSearchKeyword = strSearchKeyword;			// 검색어 설정
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			// 결과 리스트 보여줌
							break;
						}
					}
					break;				
			} // end of switch(pMain.nSearchType)
			
		}catch(Exception e){
			log.print("menuRhapsodyGoClicked() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		finally{
			log.print(String.format("menuRhapsodyGoClicked(%s) - end", strSearchKeyword));
		}
	} // end of menuRhapsodyGoClicked()
	
	
	/**
	 * 리스트에서 Play선택시 Rhapsody와의 PlayList설정함수
	 */
	private void playRhapsody (ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		// Plays with keep-play type 0, the normal first attempt.
		playRhapsody(selectInfo, (byte)0);
	}
	
	/**
	 * 리스트에서 Play선택시 Rhapsody와의 PlayList설정함수
	 */
	private void playRhapsody (ClassSNP2BrowserInfo selectInfo, byte btkeepPlayType) throws Exception
	{
		// Only branch 4 with list type 4 sends a request, PlayMyLibraryTrack starting at the
		// tapped row. The invalid-playback-session code opens notice 308, whose button 1 calls
		// this method again with keep-play type 1. Success closes the notice and shows Now
		// Playing.
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.nCurrentItemIndex = selectInfo.nNo;
		item.btkeepPlayType = btkeepPlayType;
		
		pMain.pList.nCurrentItemIndex = selectInfo.nNo;
	
		// CurrentIndex
		switch(pMain.pList.nTopListItemNo)											// 메뉴 Top의 항목 별로 처리 
		{
		case 4:
		{
			item.btListType = pMain.pList.btListType;
			if(pMain.pList.btListType == 4)
			{
				String s = String.format("Starting\n%s.", selectInfo.strValue);
				pMain.ShowNotiPage(2, s);											// Play 시작 메시지 표시
			
				pMain.m_msRhapsodyComm.PlayMyLibraryTrack(item, pMain.g_trackInfo);	// Play List 만들기 
			}
		}
			break;		
		
		}

		if(pMain.m_Ret.bIsError)
		{
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code))
				pMain.ShowRhapsodyNotiPage(308);
			else
				pMain.ShowNotiTCPRevError();	// Noti Page 표시
			
		}
		else
		{
            pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);	// Now Playing 페이지열기 
		}
	} // end of playRhapsody()
	
	/**
	 * Rhapsody의 곡 플레이 기능
	 */
	private void playRhapsodyHold(ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		// Plays with keep-play type 0; the retry from notice 309 passes 1.
		playRhapsodyHold(selectInfo, (byte)0);
	}
	
	/**
	 * Rhapsody의 곡 플레이 기능
	 */
	private void playRhapsodyHold(ClassSNP2BrowserInfo selectInfo, byte btkeepPlayType) throws Exception
	{		
		// Chart rows (nCharNo not -1) are announced by their plain name from strEtc1 rather than
		// the numbered text.
		if (selectInfo.nCharNo == -1)
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectInfo.strValue));
		else 
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectInfo.strEtc1));
		
		pMain.pList.nCurrentItemIndex = selectInfo.nNo;

		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.strGetItemId = selectInfo.strItemId;
		item.btkeepPlayType = btkeepPlayType;
 
		// The request depends on the branch. Branch 0 plays the item with the page's list type.
		// Branch 1 accepts list types 3, 14, 0 and 1 and sends type 1. Branch 4 uses
		// MyLibraryListHold mode 0. Other branches send nothing.
		switch(pMain.pList.nTopListItemNo)											// 메뉴 Top의 항목 별로 처리 
		{
		case 0:
			item.btListType = pMain.pList.btListType;							// PlayList타입
			pMain.m_msRhapsodyComm.PlayTrackHold(item, (byte)0, pMain.g_trackInfo);											// Play List 만들기
			
			break;
		case 1:
		{
			if(pMain.pList.btListType == 3 ||
				pMain.pList.btListType == 14 ||
				pMain.pList.btListType == 0 ||
				pMain.pList.btListType == 1)
			{
				item.btListType = 1;											// PlayList타입
				pMain.m_msRhapsodyComm.PlayTrackHold(item, (byte)0, pMain.g_trackInfo);											// Play List 만들기
			}
			else
			{
				// Lists that are not track lists throw; the message reaches the user through the
				// caller's catch.
				throw new Exception("This item is no Track.");
			}		
		}
			break;
				
		case 4:
		{
			if(pMain.pList.btListType != 1)
			{
				item.btListType = pMain.pList.btListType;
				item.strLeftTitle = selectInfo.strValue;
				item.nCurrentItemIndex = selectInfo.nNo;
			}
			else
			{// 선택한 아티스트 단위로 재생
				// For list type 1 the request names the current artist (pList.strArtistId and
				// strArtistName) with the tapped row's index as start.
				item.btListType = 0;
				item.strGetItemId = pMain.pList.strArtistId;
				item.strLeftTitle = pMain.pList.strArtistName;
				item.nCurrentItemIndex = selectInfo.nNo;
			}
			pMain.m_msRhapsodyComm.MyLibraryListHold(item, (byte)0, pMain.g_trackInfo);
		}
			break;
		}

		if(pMain.m_Ret.bIsError)
		{
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code))
				pMain.ShowRhapsodyNotiPage(309);
			else
				pMain.ShowNotiTCPRevError();	// Noti Page 표시

		}
		else
		{
            pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);	// Now Playing 페이지열기
		}
	}  // end of playRhapsodyHold()
	
	/**
	 * Rhapsody 라이브러리에 트랙추가
	 */
	private void addToLibraryRhapsody(ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		// Adds the selected item to the Rhapsody library. Branch 0 sends the page's list type;
		// branch 1 accepts list types 3, 14, 0 and 1 as type 1 and throws for others. The
		// confirmation text names an album.
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.strGetItemId = selectInfo.strItemId;		
		
	    switch(pMain.pList.nTopListItemNo)
	    {
			case 0:
			{
				item.btListType = pMain.pList.btListType;
				break;
			}
	    	case 1:
	    	{
	    		byte btListTye = pMain.pList.btListType;
	    		if (btListTye == 3
	    			|| btListTye == 14
	    			|| btListTye == 0
	    			|| btListTye == 1)
	    			{
	    		    	item.btListType = 1;
	    			}
	    		else
	    			throw new Exception("This item is no Track.");
	    		break;
	    	}
	    }
	    
		pMain.m_msRhapsodyComm.AddToLibrary(item);
		if(pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();				// Noti Page 표시	
		else 
		{// 추가 완료 컨펌 통지
			Hashtable<String, Object> map = new Hashtable<String, Object>();
			map.put("nTimeOut", 3000);
			map.put("notiType", 11);
			map.put("title", "Confirmation");
			map.put("content", "This Album has been added to your library.");
			pMain.ShowNotiPage(map);
		}

	} // end of addToLibraryRhapsody()
	
	/**
	 * Rhapsody 라이브러리에서 트랙삭제
	 */
	private void RemoveFromLibraryRhapsody(ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		// Removes an item from My Library with MyLibraryListHold mode 1; in branches 0 and 1 the
		// method returns at once. The confirmation says album for list types 1 and 3 and track for
		// 4, and the row leaves the adapter after success.
		log.print("RemoveFromLibraryRhapsody()");
		
		log.print("*--- pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);

		String RemoveComment = "";
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
	    switch(pMain.pList.nTopListItemNo)
	    {
	    case 0:
	    	return;
	    case 1:
	    	return;
		case 4:
		{
			item.strGetItemId = selectInfo.strItemId;		

			byte btListType = pMain.pList.btListType;
			switch(btListType)
			{
				case 1:
				case 3:
				{
					RemoveComment = "Album has been removed from your library.";
					break;
				}
				case 4:
				{
					RemoveComment = "Track has been removed from your library.";
					break;
				}
			}
			item.btListType = pMain.pList.btListType;
			item.strLeftTitle = selectInfo.strValue;
			item.nCurrentItemIndex = selectInfo.nNo;
			pMain.m_msRhapsodyComm.MyLibraryListHold(item, (byte)1, pMain.g_trackInfo);
			break;
		}
	    } // switch(pMain.pList.nTopListItemNo)
	    
		if(pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		// 삭제 작업 표시를 한다
		DeleteItem(selectInfo);
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		map.put("nTimeOut", 3000);
		map.put("notiType", 11);
		map.put("title", "Confirmation");
		map.put("content", RemoveComment);
		pMain.ShowNotiPage(map);
		log.print("RemoveFromLibraryRhapsody() - end");
	} // end of RemoveFromLibraryRhapsody()
	
	private void RemoveFromArtistLibraryRhapsody() throws Exception
	{
		// Removes the current artist (pList.strArtistId) from the library with mode 1 and no track
		// info. nNotiPage is set to 323 after the confirmation appears, so onNotiCloseTimeOut
		// reopens the previous page when it closes.
		log.print("RemoveFromArtistLibraryRhapsody()");
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.btListType = 0;
		item.strGetItemId = pMain.pList.strArtistId;
		item.strLeftTitle = pMain.pList.strArtistName;

		pMain.m_msRhapsodyComm.MyLibraryListHold(item, (byte)1, null);

		if(pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();	// Noti Page 표시
			return;
		}
		else
		{
			Hashtable<String, Object> map = new Hashtable<String, Object>();
			map.put("nTimeOut", 3000);
			map.put("notiType", 11);
			map.put("title", "Confirmation");
			map.put("content", "Artist has been removed from your library.");

			pMain.ShowNotiPage(map);

			pMain.nNotiPage = 323;			// 최초 화면으로 가기
		}
		log.print("RemoveFromArtistLibraryRhapsody() - end");
	}
	
	private void menuvTunerClicked(ClassSNP2BrowserInfo selectInfo) 
	{
		// Handles taps on vTuner pages: top rows set up a category, station rows play, and page
		// 405 keeps the selected show. The next level is then fetched here, and nSubListType
		// decides which page shows it.
		log.print("menuvTunerClicked() : " + nPageDetail);

		try {
			switch (nPageDetail) {

			case 400:// vTuner Top List
				pMain.pList.rows.clear();
				// Top rows: 0 opens the station search keyboard (type 70) and 1 the favorites
				// page; the others set title, list type and page, then share the fetch below.
				switch (selectInfo.nNo) {
				case 0: // Find Stations - 입력창으로
					pMain.ShowKeyboardPage(70, "Search for stations, shows, or podcasts:");
					return;
				case 1:
					pMain.ShowFavoritesBrowserPage(400);
					return;					
				case 2:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 2;
					pMain.pList.nPageDetail = 402;
					break;				
				case 3:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 3;
					pMain.pList.nPageDetail = 402;
					break;
				case 4:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 17;
					pMain.pList.nPageDetail = 403;
					break;
				case 5:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 18;
					pMain.pList.nPageDetail = 404;
					break;
				case 6:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 10;
					pMain.pList.nPageDetail = 407;
					pMain.pList.strLeftTitle = "Browse Genre";
					break;
				case 7:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 11;
					pMain.pList.nPageDetail = 407;
					pMain.pList.strLeftTitle = "Browse Location";
					break;
					
				case 8:
					pMain.pList.strLeftTitle = "Browse Audio Podcasts";
					pMain.pList.btListType = 12;
					pMain.pList.nPageDetail = 408;
					break;
				}
				break;

			case 401:
			case 402:
				// 스테이션 목록에서 선택하면 바로 플레이
				menuVTunerOther(1);
				return;
				
			case 405:
				// Page 405 keeps the selected item's URLs, show id, show name and artwork URL in
				// pList for the next request.
				pMain.pList.strLeftTitle = selectInfo.strValue;
				pMain.pList.strSelectedItemUrl = selectInfo.strEtc1;
				pMain.pList.strSelectedItemBackupUrl = selectInfo.strEtc2;
				pMain.pList.strShowOnDemandId = selectInfo.strStationId;
				pMain.pList.strShowOnDemandName = selectInfo.strStationName;
				pMain.pList.strArtworkURL = selectInfo.strURL;
				break;
			}

			// The remaining branches fetch the next level here, before its page opens.
			// setListvTuner then renders these rows without refetching, because nSelectType is 0.
			pMain.pList.nSelectType = 0;
			pMain.pList.strGetItemId = selectInfo.strItemId;
			pMain.pList.nCurrentItemIndex = selectInfo.nNo;
			pMain.pList.rows.clear();
			SetSelectCondition(pMain.pList);
				
			pMain.m_msVTunerComm.GetListInfo(pMain.pList);
			
			if(pMain.m_Ret.bIsError)
			{
				pMain.ShowNotiTCPRevError();
				return;
			}
	
			// The device's nSubListType decides which page shows the result: 0 page 407 (page 408
			// keeps itself), 1 page 402, 2 page 405, 3 page 406, 5 page 403, 6 page 404. Other
			// values keep the page set above.
			switch (pMain.pList.nSubListType) {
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
			case 5:
				pMain.pList.nPageDetail = 403;
				break;
			case 6:
				pMain.pList.nPageDetail = 404;
				break;
			}
	
			pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		} catch (Exception e) {
			log.print("menuvTunerClicked() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);

			e.printStackTrace();
		}
	}

	private void menuvTunerGoClicked(String strSearchKeyword) 
	{
		
		// For search type 70, an empty keyword or the exit marker does nothing. Otherwise pList
		// switches to the search list, the search runs at once and page 401 opens, or a no-match
		// notice appears when nothing is found. On error pList switches back to the browser list.
		log.print(String.format("menuvTunerGoClicked(%s)", strSearchKeyword));
		
		try {// 혹시 모를 예외처리...

			switch(pMain.nSearchType)
			{
				case 70:															// vTuner 방송국 검색 
	
	
					if (strSearchKeyword.length() ==0)								// 검색어가 없다면 종료
						break;	
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))					// 취소	
						break;
					
					pMain.SetSearchListPointer();									// 찾기 리스트 설정
					 
					pMain.pList.rows.clear();										// 리스트 클리어
					pMain.pList.nSelectType = 0;									// 처음부터
					SetSelectCondition(pMain.pList);								// 찾기 위한 Condition 설정					
					pMain.pList.strSearchKeyword = strSearchKeyword;				// 검색어 설정
					
					pMain.pList.btListType = 0;
					pMain.pList.strLeftTitle =  "Search Results";
					pMain.pList.nPageDetail = 401;

										
					String s = String.format("Searching for\n%s", strSearchKeyword);
					pMain.ShowNotiPage(2, s);										// 검색 중 메시지 표시

					pMain.m_msVTunerComm.GetListInfo(pMain.pList);					// 검색 리스트 구하기
					
					if(pMain.m_Ret.bIsError)										// 에러 발생
					{
						pMain.ShowNotiTCPRevError();
						pMain.SetListFromBrowserlist();								// 찾기 리스트에서 브라우저 리스트로
						break;
					}
					
					// 성공
					// Nodata 체크
					if (pMain.pList.nListTotalCount == 0)
					{
						pMain.ShowNotiPage("A match cannot be found\nbased on what has been entered.", false);
					}
					else 
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			// 결과 리스트 보여줌
					
					break;
			} // end of switch(pMain.nSearchType)
			
		}catch(Exception e){
			log.print("menuvTunerGoClicked() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
			
			e.printStackTrace();
		}
		finally{
			log.print(String.format("menuvTunerGoClicked(%s) - end", strSearchKeyword));
		}
	}
	
	private void menuVTunerOther(int index) throws Exception
	{
		// Buttons of the station popup (400), also used directly by station taps: 1 plays, 2 adds
		// to favorites, 3 opens the favorites page, 4 closes. playVTunerHold's third argument is 0
		// for play and 1 for add to favorites.
		log.print(String.format("menuVTunerOther(%d)", index));
		
		try{
	
			pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
	
			switch (index) {
			case 1:// 플레이
			{
				// A station already playing just opens Now Playing without a new request.
				if (pMain.SelectedInfo.isPlayer == true) {
					// 이미 플레이 중이면 NowPlaying 페이지로 보냄
					pMain.ShowNowPlayingPage(false);
				} else {
					ClassSNP2BrowserInfo selectInfo = pMain.SelectedInfo;	
					String s = String.format("Connecting to\n%s.", pMain.SelectedInfo.strStationName);
					pMain.ShowNotiPage(2, s);								// 연결 중 메시지 표시	
					pMain.m_msVTunerComm.playVTunerHold(null, selectInfo, 0, 0);
					if(pMain.m_Ret.bIsError)
					{
						if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code))
						{
							// A player-service error gets a station-specific title and message on
							// m_Ret before ShowNotiTCPRevError is called.
							pMain.m_Ret.strTitle = "Station Unavailable";
							pMain.m_Ret.strMsg = String.format("%s\nis currently unavailable.", pMain.SelectedInfo.strStationName);
						}
						pMain.ShowNotiTCPRevError();
						return;
					}
					bIsPlayOK = true;
					pMain.closeNotif(1000);
					pMain.ShowNowPlayingPage(true);
				}
				return;
			}
	
			case 2:// 즐겨찾기에 추가
			{
				ClassSNP2BrowserInfo selectInfo = pMain.SelectedInfo;
				pMain.m_msVTunerComm.playVTunerHold(null, selectInfo, 1, 0);
				// Success shows notice 402 with the station name; the already-a-favorite code
				// shows notice 403.
				if (pMain.m_Ret.bIsError == false) {
					String sNoti = "%s\nhas been added to your Favorites List.";
					pMain.ShowVTunerNotiPage(402,
							String.format(sNoti, pMain.SelectedInfo.strStationName));
				} else {
					// 이미 즐겨찾기에 있는 경우
					if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code)) {
						pMain.ShowVTunerNotiPage(
								403,
								pMain.SelectedInfo.strStationName);
					} else {
						// 이 외의 오류
						pMain.ShowNotiTCPRevError();
					}
				}
				return;
			}

			case 3:// 즐겨찾기 페이지 표시
			{
				pMain.ShowFavoritesBrowserPage(402);
				return;
			}					

			case 4:// 취소
				pMain.closeNotif(1000);
				return;
			}
		}catch (Exception e){
			log.print("menuVTunerOther() error : " + e);
			e.printStackTrace();
			throw e;
		}finally{
			log.print(String.format("menuVTunerOther(%d) - end", index));
		}
	}

    private void menuSiriusXMClicked(ClassSNP2BrowserInfo info)
    {
        // Top rows: 0 opens the SiriusXM favorites page, and 1 to 3 open pages 501, 502 and 503
        // with list types 1, 3 and 98. A channel tapped on the all-channels page 502 plays.
        log.print("menuSiriusXMClicked() : " + this.nPageDetail);

        try {
            switch (this.nPageDetail) {
                case 500:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strGetItemId = info.strItemId;
                    pMain.pList.strLeftTitle = info.strValue;
                    pMain.pList.nCurrentItemIndex = info.nNo;
                    pMain.pList.rows.clear();

                    switch (info.nNo) {
                        case 0: //Favorites
                            pMain.pList.strLeftTitle = "SiriusXM";
                            pMain.ShowFavoritesBrowserPage(500);
                            return;

                        case 1:
                            pMain.pList.btListType = 1;
                            pMain.pList.nPageDetail = 501;
                            break;

                        case 2:
                            pMain.pList.btListType = 3;
                            pMain.pList.nPageDetail = 502;
                            break;

                        case 3:
                            pMain.pList.btListType = 98;
                            pMain.pList.nPageDetail = 503;
                            break;

                        default:
                            break;
                    }

                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 502:
                    playSiriusXM(info, false);
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            log.print("menuSiriusXMClicked() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
            e.printStackTrace();
        }
    }

    private void playSiriusXM(ClassSNP2BrowserInfo info, boolean bNewChannel) throws Exception
    {
        // Plays a channel; bNewChannel picks PlayToNewChannel, which the retry from notice 502
        // uses. The in-use-elsewhere code shows a message. The paused-state code opens notice 502,
        // whose button 1 calls back with bNewChannel true. The token-decrypt code opens notice
        // 504, and other errors show the generic error.
        pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
        pMain.pList.nCurrentItemIndex = info.nNo;

        if (!bNewChannel) {
            pMain.m_msSiriusXMComm.PlayChannel(info.strItemId, pMain.g_trackInfo);
        } else {
            pMain.m_msSiriusXMComm.PlayToNewChannel(info.strItemId, pMain.g_trackInfo);
        }

        if ( pMain.m_Ret.bIsError )
        {
            if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS,
                    pMain.m_Ret.Code)) {
                pMain.ShowNotiPage("You are logged in elsewhere.", true);
            } else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE,
                    pMain.m_Ret.Code)) {
                pMain.ShowSiriusXMNotiPage(502);
            } else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA,
                    pMain.m_Ret.Code)) {
                pMain.ShowSiriusXMNotiPage(504);
            } else {
                pMain.ShowNotiTCPRevError();
            }
        }
        else
        {
            pMain.closeNotif(1000);
            pMain.ShowNowPlayingPage(true);
        }
    }

    private void AddToFavoritesSiriusXM(ClassSNP2BrowserInfo info) throws Exception
    {
        // The request uses info, while the messages use pMain.SelectedInfo's name. The only caller
        // passes pMain.SelectedInfo, so both refer to the same channel.
        log.print("AddToFavoritesSiriusXM()");

        pMain.m_msSiriusXMComm.AddToFavorites(info.strItemId, info.strValue);

        if ( !pMain.m_Ret.bIsError )
        {
            Hashtable hashtable = new Hashtable<>();
            hashtable.put("nTimeOut", 3000);
            hashtable.put("notiType", 11);
            hashtable.put("title", "Confirmation");
            hashtable.put("content", pMain.SelectedInfo.strValue + "\nhas been added to your Favorites List.");
            pMain.ShowNotiPage(hashtable);
        }
        else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE,
                pMain.m_Ret.Code))
        {
            String strMsg = pMain.SelectedInfo.strValue + "\nis already in your Favorites List.";
            pMain.ShowNotiPage(strMsg, false);
        }
        else
        {
            pMain.ShowNotiTCPRevError();
        }

        log.print("AddToFavoritesSiriusXM() - end");
    }

    // Handles the buttons of the SiriusXM notification pages
    private void menuSiriusXMOther(int nSelect) throws Exception
    {
        // 501 is the channel popup: play, add to favorites, favorites page, close. 502 follows the
        // paused-state error: retry as a new channel or go to Now Playing. 508 returns to the
        // service top with GotoServiceTop(4) and clears nNotiPage.
        log.print(String.format("menuSiriusXMOther(%d)", nSelect));

        try {
            switch (pMain.nNotiPage) {
                case 501:
                    switch (nSelect) {
                        case 1:
                            playSiriusXM(pMain.SelectedInfo, false);
                            break;

                        case 2:
                            AddToFavoritesSiriusXM(pMain.SelectedInfo);
                            break;

                        case 3:
                            pMain.ShowFavoritesBrowserPage(502);
                            break;

                        case 4:
                            pMain.closeNotif(1000);
                            break;

                        default:
                            break;
                    }
                    break;

                case 502:
                    switch (nSelect) {
                        case 1:
                            playSiriusXM(pMain.SelectedInfo, true);
                            break;

                        case 2:
                            pMain.ShowNowPlayingPage(false);
                            break;

                        default:
                            break;
                    }
                    break;

                case 508:
                    pMain.GotoServiceTop(4);
                    pMain.nNotiPage = 0;
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            log.print("menuSiriusXMOther() error : " + e);
            throw e;
        } finally {
            log.print(String.format("menuSiriusXMOther(%d) - end", nSelect));
        }
    }

    private void menuDeezerClicked(ClassSNP2BrowserInfo SelectedInfo)
    {
        // Handles taps on Deezer pages by nPageDetail. Top rows open search, Flow, charts and the
        // user's library. Album, artist and playlist rows open their page (908, 906 or 905); track
        // and station rows play through playDeezer. Delete pages remove the row, and the picker
        // 999 adds the pending items to a playlist.
        log.print("menuDeezerClicked() : " + this.nPageDetail);

        try {
            switch (this.nPageDetail) {
                case 900:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;

                    // Top rows: 0 opens the search-choice notice 900, 1 starts Flow, 2 to 5 open
                    // pages 910, 911, 915 and 926, and 6 opens the user's profile library (930)
                    // titled "<name>\nLibrary".
                    switch (SelectedInfo.nNo) {
                        case 0:
                            pMain.ShowDeezerNotiPage(900);
                            return;

                        case 1: //Start Flow
                            playDeezerStartFlow();
                            return;

                        case 2:
                            pMain.pList.nPageDetail = 910;
                            break;

                        case 3:
                            pMain.pList.nPageDetail = 911;
                            break;

                        case 4:
                            pMain.pList.nPageDetail = 915;
                            break;

                        case 5: //Themed Playlist
                            pMain.pList.nPageDetail = 926;
                            pMain.pList.strLeftTitle = "Themed " + SelectedInfo.strValue;
                            break;

                        case 6: //Profile Library
                            pMain.pList.btListType = (byte)99;
                            pMain.pList.nPageDetail = 930;
                            pMain.pList.strCreatorId = "user@example.com";
                            pMain.pList.strCreatorName = pMain.m_msDeezerComm.GetUserName();
                            pMain.pList.strLeftTitle = pMain.pList.strCreatorName + "\nLibrary";
                            break;

                        default:
                            break;
                    }

                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    log.print( "*--- pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);
                    break;

                case 903:
                    playDeezer(SelectedInfo);
                    break;

                case 904:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 905;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 906: //Artist page
                    log.print("Clicked item no = " + SelectedInfo.nNo);
                    switch (SelectedInfo.nNo) {
                        case 0:
                            playDeezer(SelectedInfo);
                            break;

                        case 1: //Albums
                            pMain.pList.btListType = (byte)1;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 907;
                            pMain.pList.rows.clear();
                            SetSelectCondition(pMain.pList);
                            // Albums and similar artists are fetched before their page opens, so
                            // the page renders them without refetching. An empty result reuses the
                            // error notice with its own title and message, and GoBackPageNoSearch
                            // steps the list back.
                            pMain.m_msDeezerComm.GetListInfo(pMain.pList);

                            if ( pMain.m_Ret.bIsError )
                            {
                                pMain.ShowNotiTCPRevError();
                            }
                            else
                            {
                                if (pMain.pList.nListTotalCount == 0) {
                                    pMain.m_Ret.strTitle = "Artist Discography";
                                    pMain.m_Ret.strMsg = "No albums are currently available." ;
                                    pMain.ShowNotiTCPRevError();
                                    pMain.pList.GoBackPageNoSearch();
                                } else {
                                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                                }
                            }
                            break;

                        case 2: //Similar Artists
                            pMain.pList.btListType = (byte)4;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strLeftTitle = "Similar Artists";
                            pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 909;
                            pMain.pList.rows.clear();
                            SetSelectCondition(pMain.pList);
                            pMain.m_msDeezerComm.GetListInfo(pMain.pList);

                            if ( pMain.m_Ret.bIsError )
                            {
                                pMain.ShowNotiTCPRevError();
                            }
                            else
                            {
                                if (pMain.pList.nListTotalCount == 0) {
                                    pMain.m_Ret.strTitle = "Similar Artists";
                                    pMain.m_Ret.strMsg = "No similar artists are available." ;
                                    pMain.ShowNotiTCPRevError();
                                    pMain.pList.GoBackPageNoSearch();
                                } else {
                                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                                }
                            }
                            break;

                        default:
                            playDeezer(SelectedInfo);
                            break;
                    }
                    break;

                // Opens the album's track list
                case 914:
                case 912:
                case 902:
                case 907:
                case 937:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.btListType = 2;
                    pMain.pList.strAlbumId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 908;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 917:
                case 922:
                    // Chart albums and playlists open the same way as above but take the title
                    // from getStrValue() rather than strValue.
                    pMain.pList.nSelectType = 0;
                    pMain.pList.btListType = 2;
                    pMain.pList.strAlbumId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.getStrValue();
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 908;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 905:
                case 941:
                case 943:
                    playDeezer(SelectedInfo);
                    break;

                case 910:
                    switch ( SelectedInfo.btType )
                    {
                        case 0: //Track
                            playDeezer(SelectedInfo);
                            break;

                        case 1: //Album
                            playDeezer( SelectedInfo);
                            break;

                        case 2: //Playlist
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                            pMain.pList.strGetItemId = SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 905;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;

                        case 3: //Artist
                            playDeezer( SelectedInfo);
                            break;
                    }
                    break;

                // Opens the artist page
                case 901:
                case 909:
                case 939:
                    pMain.pList.btListType = (byte)0;
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strArtistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 906;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 927:
                case 920:
                case 925:
                case 931:
                    playDeezer(SelectedInfo);
                    break;

                case 930: //User profile library
                    log.print("Clicked item no = " + SelectedInfo.nNo);
                    // Library rows 0 to 7 open list types 0 to 7 on pages 931, 933, 937, 939, 941,
                    // 943, 944 and 945, titled "<creator>\n<row>".
                    switch (SelectedInfo.nNo) {
                        case 0:
                            pMain.pList.btListType = (byte)0;
                            pMain.pList.nPageDetail = 931;
                            break;

                        case 1:
                            pMain.pList.btListType = (byte)1;
                            pMain.pList.nPageDetail = 933;
                            break;

                        case 2:
                            pMain.pList.btListType = (byte)2;
                            pMain.pList.nPageDetail = 937;
                            break;

                        case 3:
                            pMain.pList.btListType = (byte)3;
                            pMain.pList.nPageDetail = 939;
                            break;

                        case 4:
                            pMain.pList.btListType = (byte)4;
                            pMain.pList.nPageDetail = 941;
                            break;

                        case 5:
                            pMain.pList.btListType = (byte)5;
                            pMain.pList.nPageDetail = 943;
                            break;

                        case 6:
                            pMain.pList.btListType = (byte)6;
                            pMain.pList.nPageDetail = 944;
                            break;

                        case 7:
                            pMain.pList.btListType = (byte)7;
                            pMain.pList.nPageDetail = 945;
                            break;

                        default:
                            break;
                    }

                    pMain.pList.nSelectType = 0;
                    pMain.pList.strLeftTitle = pMain.pList.strCreatorName + "\n" + SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 933:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 905;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 944: case 945: //Opens the selected user's library
                    // Choosing a user on 944 or 945 opens that user's library (946) as list type
                    // 98, with the user as creator.
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strCreatorId = SelectedInfo.strItemId;
                    pMain.pList.strCreatorName = SelectedInfo.strValue;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue + "\nLibrary";
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.btListType = (byte)98;
                    pMain.pList.nPageDetail = 946;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 946: //Other user's library
                    log.print("Clicked item no = " + SelectedInfo.nNo);

                    // Another user's library starts with Start Flow at row 0. Rows 1 to 5 map to
                    // list types 0 to 4, the types that rows 0 to 4 have in the user's own
                    // library.
                    switch (SelectedInfo.nNo) {
                        case 0: //Start Flow
                            playDeezerStartFlow();
                            return;

                        case 1:
                            pMain.pList.btListType = (byte)0;
                            pMain.pList.nPageDetail = 931;
                            break;

                        case 2:
                            pMain.pList.btListType = (byte)1;
                            pMain.pList.nPageDetail = 933;
                            break;

                        case 3:
                            pMain.pList.btListType = (byte)2;
                            pMain.pList.nPageDetail = 937;
                            break;

                        case 4:
                            pMain.pList.btListType = (byte)3;
                            pMain.pList.nPageDetail = 939;
                            break;

                        case 5:
                            pMain.pList.btListType = (byte)4;
                            pMain.pList.nPageDetail = 941;
                            break;

                        default:
                            break;
                    }

                    pMain.pList.nSelectType = 0;
                    pMain.pList.strLeftTitle = pMain.pList.strCreatorName + "\n" + SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                // Opens the playlist's track list
                case 919:
                case 924:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.getStrValue();
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 905;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 936:
                    RemoveTrackFromPlaylistDeezer(SelectedInfo);
                    break;

                case 932:
                case 934:
                case 938:
                case 940:
                case 942:
                    RemoveFromLibraryDeezer(SelectedInfo);
                    break;

                case 999: // Add To Playlist
                    // Row -2 opens the name keyboard (85); a playlist row adds the pending items
                    // to that playlist with AddToPlaylist mode 1.
                    if (SelectedInfo.nNo == -2) //click [Add Playlist] item
                    {
                        pMain.ShowKeyboardPage(85, "Create name for new playlist:");
                    }
                    else
                    {
                        pMain.pList.strGetItemId = SelectedInfo.strItemId;
                        pMain.m_msDeezerComm.AddToPlaylist(pMain.pList, (byte)1);
                        if ( pMain.m_Ret.bIsError )
                        {
                            pMain.ShowNotiTCPRevError();
                        }
                        else
                        {
                            pMain.ShowDeezerNotiPage(908, "Added to Playlist.");
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            log.print("menuDeezerClicked() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
            e.printStackTrace();
        }
    }

	private void menuDeezerGoClicked(String strSearchKeyword)
	{
		// Handles the Deezer keyboards: 80 to 83 search artists, albums, tracks or playlists on
		// pages 901 to 904, 85 creates a playlist named by the keyword, and 84 searches inside the
		// current library page. Empty input and the exit marker do nothing.
		log.print(String.format("menuDeezerGoClicked(%s)", strSearchKeyword));
		try
		{
			switch (pMain.nSearchType)
			{
				default:
					break;
					
				case 80:
				case 81:
				case 82:
				case 83:
					if (strSearchKeyword.length() == 0)
						// 값이 없으면
						break;
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))
						break;
					
					pMain.SetSearchListPointer();
					pMain.pList.rows.clear();
					pMain.pList.nSelectType = 0;
					SetSelectCondition(pMain.pList);
					
					pMain.pList.strSearchKeyword = strSearchKeyword;
					switch (pMain.nSearchType)
					{
						case 80:
							pMain.pList.btListType = 0;
							pMain.pList.strLeftTitle = "Search Result\nArtists";
							pMain.pList.nPageDetail = 901;
							break;
							
						case 81:
							pMain.pList.btListType = 1;
							pMain.pList.strLeftTitle = "Search Result\nAlbums";
							pMain.pList.nPageDetail = 902;
							break;
							
						case 82:
							pMain.pList.btListType = 2;
							pMain.pList.strLeftTitle = "Search Result\nTracks";
							pMain.pList.nPageDetail = 903;
							break;
							
						case 83:
							pMain.pList.btListType = 3;
							pMain.pList.strLeftTitle = "Search Result\nPlaylist";
							pMain.pList.nPageDetail = 904;
							break;
					}
					
					pMain.ShowNotiPage(2, String.format("Searching for\n%s", strSearchKeyword));
					// The search runs before the page opens, so setListDeezer later reuses these
					// rows.
					pMain.m_msDeezerComm.GetSearchListInfo(pMain.pList);
					// The result is acted on only once the current notice view is a
					// NotificationList, polled every 100 ms with no time limit.
					while (true)
					{
						// 껍데기가 Noti 일때까지.
						if (pMain.mCurrentNotifView instanceof NotificationList)
							break;
						
						log.print("please wait Noti\u5a9b\u0080 ?\uacd5\ube23\u6e90\ub6af? ?\u0080\u6e72?!");
						Thread.sleep(100);
					}
					
					// Errors and empty results both switch pList back to the browser list; empty
					// results show notice 999, and when it closes the keyboard reopens.
					if (pMain.m_Ret.bIsError)
					{
						// error 발생시
						pMain.ShowNotiTCPRevError();
						pMain.SetListFromBrowserlist();
					}
					else if (pMain.pList.nListTotalCount == 0)
					{
						// 검색결과가 없을때
						pMain.ShowDeezerNotiPage(999);
						pMain.SetListFromBrowserlist();
					}
					else
					{
						// 목록이 있을때
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					}
					break;
					
				case 85:
					if (strSearchKeyword.length() == 0)
						// 값이 없으면
						break;
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))
						break;
	
					// strGetItemId carries the new playlist's name to AddToPlaylist mode 0;
					// success opens notice 909.
					pMain.pList.strGetItemId = strSearchKeyword;
					pMain.m_msDeezerComm.AddToPlaylist(pMain.pList, (byte) 0);
					if (pMain.m_Ret.bIsError)
						pMain.ShowNotiTCPRevError();
					else
					{
						String strInfo = String.format("%s\nplaylist has been created.", strSearchKeyword);
						pMain.ShowDeezerNotiPage(909, strInfo);
					}
					break;
					
				case 84:
					if (strSearchKeyword.length() == 0)
						// 값이 없으면
						break;
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))
						break;
					
					log.print("*--- pMain.pList.nPageDetail = " + pMain.pList.nPageDetail);
					switch (pMain.pList.nPageDetail)
					{
						case 931:
						case 933:
						case 937:
						case 939:
						case 941:
						case 943:
							pMain.pList.nSelectType = 0;
							pMain.pList.strSearchKeyword = strSearchKeyword;
							// "\nSearch Results" is appended to the title each time a library
							// search starts from this page.
							pMain.pList.strLeftTitle += "\nSearch Results";
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
					}
					break;
			}
		}
		catch (Exception e)
		{
			log.print("menuDeezerGoClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage() , true);
		}
		finally
		{
			log.print(String.format("menuDeezerGoClicked(%s) - end", strSearchKeyword));
		}
	}
	
	private void menuDeezerOther(int nSelect) throws Exception
	{
		// Buttons of the Deezer popups by notice: 907 radio station (play, add to library,
		// favorites, close), 905 track (add to library, add to a playlist, close), 904 album
		// (play, add to library, add to a playlist, close), 906 playlist (play, add to library,
		// favorites, close). 910 to 913 are library item popups, 914 the empty-library notice, and
		// 999 and 900 searches.
		log.print(String.format("menuDeezerOther(%d)", nSelect));
		try
		{
			int nNotiPage = pMain.nNotiPage;
			switch(nNotiPage)
			{
				default:
					break;
					
				case 907:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							playDeezer(pMain.SelectedInfo);
							break;
							
						case 2:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 4:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 905:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 2:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 3:
							pMain.closeNotif(1000);
							break;
					}
					break;

				case 904:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							playDeezerAlbum(pMain.SelectedInfo);
							break;
							
						case 2:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 4:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 906:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							playDeezerPlaylist(pMain.SelectedInfo);
							break;
							
						case 2:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 4:
							pMain.closeNotif(1000);
							break;
					}
					break;

				case 912:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 2:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 913:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 2:
							pMain.closeNotif(1000);
							break;
					}
					break;
	
				case 910:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							RemoveFromLibraryDeezer(pMain.SelectedInfo);
							// Removing from the user's own library also closes the popup.
							pMain.closeNotif(1000);
							break;
							
						case 2:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 3:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 911:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							RemoveFromLibraryDeezer(pMain.SelectedInfo);
							pMain.closeNotif(1000);
							break;
							
						case 2:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 914:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							// Button 1 opens the new-playlist keyboard; button 2 returns to the
							// previous page.
							pMain.ShowKeyboardPage(85, "Create name for new playlist:");
							pMain.closeNotif(1000);
							break;
							
						case 2:
							pMain.pList.nSelectType = 1;
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
							break;
					}
					break;
					
				case 999:
					pMain.closeNotif(0);
					switch (pMain.nSearchType)
					{
						default:
							break;
							
						case 80:
							pMain.ShowKeyboardPage(80, "Search Artist:");
							break;
							
						case 81:
							pMain.ShowKeyboardPage(81, "Search Album:");
							break;
							
						case 82:
							pMain.ShowKeyboardPage(82, "Search Track:");
							break;
							
						case 83:
							pMain.ShowKeyboardPage(83, "Search Playlist:");
							break;
					}
					break;
					
				case 900:
					pMain.closeNotif(0);
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							pMain.ShowKeyboardPage(80, "Search Artist:");
							break;
							
						case 2:
							pMain.ShowKeyboardPage(81, "Search Album:");
							break;
							
						case 3:
							pMain.ShowKeyboardPage(82, "Search Track:");
							break;
							
						case 4:
							pMain.ShowKeyboardPage(83, "Search Playlist:");
							break;
					}
					break;
			}
		}
		catch (Exception e)
		{
			log.print("menuDeezerOther() error : " + e);
			throw e;
		}
		finally
		{
			log.print(String.format("menuDeezerOther(%d) - end", nSelect));
		}
	}
	
	private void playDeezer(ClassSNP2BrowserInfo info) throws Exception
	{
		// Plays the tapped row with the request that matches the page, filling sendData with the
		// ids the device needs; pages not listed send nothing. It then waits for the progress
		// notice view to be current before reading m_Ret, and opens Now Playing on success.
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.nCurrentItemIndex = info.nNo;
		pMain.pList.nCurrentItemIndex = info.nNo;
		switch (nPageDetail)
		{
			default:
				break;
				
			case 903:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
				sendData.btListType = pMain.pList.btListType;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				
				pMain.m_msDeezerComm.PlaySearchTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 943:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.getStrValue()));
				
				sendData.btListType = 5;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayLibraryTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 906:
				// On the artist page, row 0 plays the artist (list type 0); other rows play that
				// track within the artist (list type 3).
				if (info.nNo == 0)
				{
					String strTitle = String.format("%s", pMain.pList.strLeftTitle);
					pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", strTitle));
					
					sendData.btListType = 0;
					sendData.strArtistId = pMain.pList.strArtistId;
					sendData.strArtistName = pMain.pList.strArtistName;
					
					pMain.m_msDeezerComm.PlayTrack(sendData, pMain.g_trackInfo);
				}
				else
				{
					pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
					
					sendData.btListType = 3;
					sendData.strArtistId = pMain.pList.strArtistId;
					sendData.strArtistName = pMain.pList.strArtistName;
					sendData.strGetItemId = info.strItemId;
					sendData.strGetItemName = info.strValue;
					
					pMain.m_msDeezerComm.PlayTrack(sendData, pMain.g_trackInfo);
				}
				break;
				
			case 905:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
				sendData.strPlaylistId = pMain.pList.strPlaylistId;
				sendData.strPlaylistName = pMain.pList.strPlaylistName;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				
				pMain.m_msDeezerComm.PlayTrackOfPlaylist(sendData, pMain.g_trackInfo);
				break;
				
			case 927:
			case 941:
				String strInfo = String.format("Connecting to\n%s.", info.strValue);
				pMain.ShowNotiPage(2, strInfo);
				
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayRadioStation(sendData, pMain.g_trackInfo);
				break;
				
			case 920:
			case 925:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.getStrValue()));
				
				sendData.btListType = 2;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.getStrValue();
				pMain.m_msDeezerComm.PlaySearchTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 908:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
				
				sendData.btListType = pMain.pList.btListType;
				sendData.strAlbumId = pMain.pList.strAlbumId;
				sendData.strLeftTitle = pMain.pList.strLeftTitle;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 910:
				// Hear This rows send their own btType as list type. Artists (type 3) are
				// announced with "Connecting to" instead of "Starting".
				if (info.btType != 3)
				{
					pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
					
				}
				else
				{
					pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
				}
				
				sendData.btListType = info.btType;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayHearThis(sendData, pMain.g_trackInfo);
				break;
				
			case 931:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.getStrValue()));
				
				// Library tracks carry bIsAnotherUser and the creator id, so tracks from another
				// user's library can be played.
				sendData.btListType = 0;
				sendData.bIsAnotherUser = pMain.pList.bIsAnotherUser;
				sendData.strCreatorId = pMain.pList.strCreatorId;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayLibraryTrack(sendData, pMain.g_trackInfo);
				break;
		}
		
		// Polls every 100 ms, with no time limit, until the current notice view is a
		// NotificationList.
		while (!(pMain.mCurrentNotifView instanceof NotificationList))
		{
			log.print("please wait Noti\u5a9b\u0080 ?\uacd5\ube23\u6e90\ub6af? ?\u0080\u6e72?!");
			Thread.sleep(100);
		}
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
			pMain.ShowNowPlayingPage(true);
	}
	
	private void playDeezerAlbum(ClassSNP2BrowserInfo info) throws Exception
	{
		// Plays an album from its popup: on 907 only when the page lists albums (list type 1), on
		// 914 always as type 1. Any other page throws, and the caller's catch reports it.
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.pList.nCurrentItemIndex = info.nNo;
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.strGetItemId = info.strItemId;
		sendData.strGetItemName = info.strValue;
		switch (nPageDetail)
		{
			default:
				throw new Exception("This command should not use in this page.");
				
			case 907:
				if (pMain.pList.btListType != 1)
					throw new Exception("This item is no Track.");
				
				sendData.btListType = pMain.pList.btListType;
				pMain.m_msDeezerComm.PlayAlbum(sendData, pMain.g_trackInfo);
				break;
				
			case 914:
				sendData.btListType = 1;
				pMain.m_msDeezerComm.PlayAlbum(sendData, pMain.g_trackInfo);
				break;
		}
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	private void playDeezerPlaylist(ClassSNP2BrowserInfo info) throws Exception
	{
		// Plays the long-pressed playlist from its popup (906) by item id and name.
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.pList.nCurrentItemIndex = info.nNo;
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.strGetItemId = info.strItemId;
		sendData.strGetItemName = info.getStrValue();
		
		pMain.m_msDeezerComm.PlayPlaylist(sendData, pMain.g_trackInfo);
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	private void playDeezerStartFlow() throws Exception
	{
		// Starts Flow for the library owner shown, passing bIsAnotherUser and the creator id.
		pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", "Start Flow"));
		
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.bIsAnotherUser = pMain.pList.bIsAnotherUser;
		sendData.strCreatorId = pMain.pList.strCreatorId;
		pMain.m_msDeezerComm.PlayStartFlow(sendData, pMain.g_trackInfo);
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}

	//-- add to library on Deezer
	private void addToLibraryDeezer(ClassSNP2BrowserInfo item) throws Exception {
		
		// Picks the request and the confirmation text by page. Tracks (903, 920, 925) use list
		// type 2, artist and album track pages use the page's list type, and albums use 1.
		// Playlists use AddToLibraryForPlaylist and radio stations RadioStationByGenreHold.
		String msg = "";
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		stInfo.strGetItemId = item.strItemId;
		stInfo.strGetItemName = item.getStrValue();

		switch (nPageDetail) {
			case 903:
			case 920:
			case 925:
				msg = "This Track has been Added to your Deezer library.";
				stInfo.btListType = 2;
				pMain.m_msDeezerComm.AddToLibrary(stInfo);
				break;
				
			case 906:
			case 908:
				msg = "This Track has been Added to your Deezer library.";
				stInfo.btListType = pMain.pList.btListType;
				pMain.m_msDeezerComm.AddToLibrary(stInfo);
				break;
	
			case 907:
			case 914:
				msg = "This Album has been added to your Deezer library.";
				stInfo.btListType = 1;
				pMain.m_msDeezerComm.AddToLibrary(stInfo);
				break;

			case 919:
			case 924:
				msg = "This Playlist has been Added to your Deezer library.";
				pMain.m_msDeezerComm.AddToLibraryForPlaylist(stInfo);
				break;
			case 927:
				msg = "This Radio station has been Added to your Deezer library.";
				stInfo.btListType = 1;
				pMain.m_msDeezerComm.RadioStationByGenreHold(stInfo);
				break;
	
			default:
				break;
		}
		
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			//showNotiPopup
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			values.put("nTimeOut", 3000);
			values.put("notiType", 11);
			values.put("title", "Confirmation");
			values.put("content", msg);
			
			pMain.ShowNotiPage(values);
		}
	}
	



	@Override
	public void SetLibraryDeezer(boolean isSetToMyLibrary) throws Exception {

		// Adds or removes the current artist (906, list type 1 to add and 3 to remove) or album
		// (908, types 2 and 4); other pages throw. On success btIsExistInMyLibrary flips and the
		// option bar switches to the opposite action: 130 or 131 for artists, 132 or 133 for
		// albums.
		String msg = "";
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		
		switch(nPageDetail){
			case 906: {
					if(isSetToMyLibrary) {
						stInfo.btListType = 1;
						msg = "This Artist has been Added to your Deezer library.";
					}
					else {
						stInfo.btListType = 3;
						msg = "This Artist has been Removed from your Deezer library.";
					}
					stInfo.strGetItemId = pMain.pList.strArtistId;
					stInfo.strGetItemName = pMain.pList.strArtistName;
				}
				break;
			case 908: {
					if(isSetToMyLibrary) { 
						stInfo.btListType = 2;
						msg = "This Album has been Added to your Deezer library.";
					}
					else { 
						stInfo.btListType = 4;
						msg = "This Album has been Removed from your Deezer library.";
					}
					stInfo.strGetItemId = pMain.pList.strAlbumId;
					stInfo.strGetItemName = pMain.pList.strLeftTitle;
				}
				break;
	
			default:
				throw new Exception("This page should not use.");
		}
		
		pMain.m_msDeezerComm.SetLibrary(stInfo);
		
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
			
		}else{
			switch(nPageDetail){
				case 906: {
					if(isSetToMyLibrary) { 
						pMain.pList.btIsExistInMyLibrary = 1;
						SetOptionBar(131, false);
					}
					else { 
						pMain.pList.btIsExistInMyLibrary = 0;
						SetOptionBar(130, false);
					}}
					break;
				case 908: {
					if(isSetToMyLibrary) { 
						pMain.pList.btIsExistInMyLibrary = 1;
						SetOptionBar(133, false);
					}
					else { 
						pMain.pList.btIsExistInMyLibrary = 0;
						SetOptionBar(132, false);
					}}
					break;
			}
			
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			values.put("nTimeOut", 3000);
			values.put("notiType", 11);
			values.put("title", "Confirmation");
			values.put("content", msg);
			
			pMain.ShowNotiPage(values);
		}							
	}
	
	// remove from My Library
	public void RemoveFromLibraryDeezer(ClassSNP2BrowserInfo item) throws Exception {
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		// The page's list type tells the device which library section the row belongs to; the row
		// leaves the adapter only after success.
		stInfo.btListType = pMain.pList.btListType;
		stInfo.strGetItemId = item.strItemId;
		
		pMain.m_msDeezerComm.RemoveFromLibrary(stInfo);
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			DeleteItem(item);
		}		
	}			
	
	
	// remove Track From Playlist
	public void RemoveTrackFromPlaylistDeezer(ClassSNP2BrowserInfo item) throws Exception {
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		// The playlist comes from pList and the track from the row; the row leaves the adapter
		// only after success.
		stInfo.strPlaylistId = pMain.pList.strPlaylistId;
		stInfo.strPlaylistName = pMain.pList.strPlaylistName;		
		stInfo.strGetItemId = item.strItemId;
		stInfo.strGetItemName = item.getStrValue();
		
		pMain.m_msDeezerComm.RemoveTrackFromPlaylist(stInfo);
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			DeleteItem(item);
		}
	}		
				
	


	// add to favorite 
	private void AddToFavoritesDeezer(ClassSNP2BrowserInfo item) throws Exception {	
		
		log.print("AddToFavoritesDeezer()");
				
		// On the playlist page (905) the playlist comes from pList, which is why osTouch can pass
		// null. 919, 924 and 933 send the row as a playlist (type 1), and 927 as a radio station
		// (type 0).
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		String msg = "";
		
		switch(nPageDetail){
			case 905:
				msg = "This Playlist has been Added to your favorites.";			
				stInfo.btListType = 1;
				stInfo.strGetItemId = pMain.pList.strPlaylistId;
				stInfo.strGetItemName = pMain.pList.strPlaylistName;
				break;
		
		case 919:
		case 924:
		case 933:
				msg = "This Playlist has been Added to your favorites.";			
				stInfo.btListType = 1;
				
				stInfo.strGetItemId = item.strItemId;
				stInfo.strGetItemName = item.getStrValue();
				
				break;			
	
		
		case 927:
				msg = "This radio station has been added to your favorites.";			
				stInfo.btListType = 0;
				stInfo.strGetItemId = item.strItemId;
				stInfo.strGetItemName = item.strValue;
				break;
			default:
			}
			
			pMain.m_msDeezerComm.AddToFavorites(stInfo);
			
			if(pMain.m_Ret.bIsError){
				pMain.ShowNotiTCPRevError();
			}else{
				//showNotiPopup
				Hashtable<String, Object> values = new Hashtable<String, Object>();
				values.put("nTimeOut", 3000);
				values.put("notiType", 11);
				values.put("title", "Confirmation");
				values.put("content", msg);
				
				pMain.ShowNotiPage(values);
			}
		
		log.print("AddToFavoritesDeezer() - end");
	}
	
	/**
	 *	start Image Download Thread
	 */
	void startImageDownloadThread() {
		log.print("startImageDownloadThread()");
		
		// Runs the thumbnail loop only on the My Music pages listed, and only when arr has rows.
		// The stop flag is cleared before the alive check, so a loop still running continues from
		// the current m_nStartPos instead of ending.
		boolean b = false;
		switch (nPageDetail) {
			case 302:
			case 303:
			case 308:
			case 311:
			case 312:
			case 314:
			case 315:
			case 318:
			case 319:
				b = true;
				break;
				
			default:
				break;
		}
		
		if(!b) return;
		
		if (this.arr.size() == 0) return;
				
		bIsImageDownLoadThreadStop = false;
		
		if (thImageDownLoad != null && thImageDownLoad.isAlive()) {
			log.print("DownLoad thread isAlive");
			return;
		}
		
		thImageDownLoad = new Thread(new Runnable() {
			@Override
			public void run() {
				// The page number is read again when the thread starts.
				switch (nPageDetail) {
				case 302:
				case 303:
				case 308:
				case 311:
				case 312:
				case 314:
				case 315:
				case 318:
				case 319:
					Thread_downLoadMyMusicThumnail();
					break;
				
				case 100:
				case 101:
				case 103:
					Thread_downLoadThumnail(R.drawable.snp2_art_pandora_sm);
					break;
					
				case 202:
				case 205:
				case 215:
				case 217:
				case 218:
					Thread_downLoadThumnail(R.drawable.snp2_art_napster_sm);
					break;
					
				case 502:
					Thread_downLoadThumnail(R.drawable.snp2_art_siriusxm_sm);
					break;
					
				case 405:
					Thread_downLoadThumnail(R.drawable.list_nopodcastartwork);
					break;
					
				case 401:
				case 402:
					Thread_downLoadThumnail(R.drawable.list_nostationartwork);
					break;
					
				default:
					break;
				}
			}
		});
		
		thImageDownLoad.start();
		
	}
	
	/**
	 *	stop Image Download Thread
	 */
	@Override
	public void stopImageDownloadThread() {
		log.print("stopImageDownloadThread()");
		// After the base stop, m_nStartPos becomes the selected row and nUpdateCnt 0, so the next
		// start resumes there with a full refresh budget.
		super.stopImageDownloadThread();
		
		m_nStartPos = GetSelectedItemPosition();
		nUpdateCnt = 0;
	}	

	
	/**
	 * Thread_downLoadThumnail
	 * 
	 */
	void Thread_downLoadThumnail(final int nLocalPath) {
		log.print("Thread_downLoadThumnail() : m_nStartPos = " + m_nStartPos);	
		// Walks arr from m_nStartPos, one row per pass. Rows with a negative nNo are skipped, rows
		// without a URL get the fallback drawable, cached URLs reuse the stored file, and other
		// rows are downloaded and cached. The loop keeps running until bIsImageDownLoadThreadStop
		// is set.
		try {
		
			if(arr.size() < 1) {
				return;
			}
			
			
			while (!bIsImageDownLoadThreadStop) {
				
				// Configuration changes and scrolling pause the loop without ending it.
				if (isConfigurationChanged) {
					log.print("isConfigurationChanged == true then pass!!");
					Thread.sleep(sleepTime);
					continue;
				}			
				
				//- pause
				if (m_scrollState != SCROLL_STATE_IDLE) {
					Thread.sleep(sleepTime);
					continue;
				}
				
				// Past the last row the loop idles instead of ending, so moving m_nStartPos back,
				// as a scroll to idle does, makes it resume.
				if(m_nStartPos > arr.size()-1) {
					Thread.sleep(sleepTime);
					continue;
				}
					
				
				if(m_nStartPos <0)
					m_nStartPos = 0;
				
				

				//-- get thumb nail info
				ClassSNP2BrowserInfo info = arr.get(m_nStartPos);
				log.print(String.format("m_nStartPos=%d, nUpdateCnt=%d : [%s]", m_nStartPos, nUpdateCnt, info.strURL));
					
				
				//- check nItemNo
				if(info.nNo < 0) {
					// Rows with a negative nNo, such as "Play All Now", have no artwork and are
					// skipped.
					log.print("Play all Now ");
					
					m_nStartPos++;
					Thread.sleep(10);
					continue;			
				}
				else if(info.strURL.length() == 0) {//- check URL
					// Rows without a URL get the fallback drawable passed in by the caller.
					info.nLocalPath = nLocalPath;
					m_nStartPos++;
					
					//- update		
					if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
						// Because of &&, the counter grows only while idle, and the list redraws
						// for at most the first 8 images after each reset.
						updateList();
					}
					
					Thread.sleep(10);
					continue;
				}
				
				if(pMain.im.cachemanger.containsKey(info.strURL)) {
					// Cached URLs reuse the stored file path without downloading.
					info.strLocalPath = pMain.im.cachemanger.get(info.strURL);
					
					m_nStartPos++;

					//- update		
					if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
						updateList();
					}
					
					Thread.sleep(10);
					continue;	
				}
				else {
					if(!pMain.im.isInternetReachable()){
						// While offline, the same row is retried after sleepTime.
						Thread.sleep(sleepTime);
						continue;	
					}						
					
					pMain.im.deleteFile();
					
					info.strLocalPath = pMain.im.downloadBitmap(info.strURL);
					

					//- this.bIsImageDownLoadThreadStop is true then return;
					if(bIsImageDownLoadThreadStop) {
						// A stop requested during the download ends the loop before the result is
						// cached.
						log.print("this.bIsImageDownLoadThreadStop == true");	
						return;
					}
					
					//- fail to download
					if(info.strLocalPath == null) {
						// A failed download leaves m_nStartPos unchanged, so the same row is tried
						// again after sleepTime.
						Thread.sleep(sleepTime);
						continue;					
					}
					
					//- Add to list
					pMain.im.cachemanger.put(info.strURL, info.strLocalPath);
					
					
					//- update		
					if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
						updateList();
					}
					
					m_nStartPos++;
					
					Thread.sleep(10);
				}
				
			}//- end while loop
					
		} //- end - try
		catch(Exception e) {
			log.print("Thread_downLoadThumnail() Error : " + e);	
			e.printStackTrace();
		}
		
	
		finally {
			log.print("Thread_downLoadThumnail()- end");	
		}
		
		
	}
	
	/**
	 * connect to MyMusic 
	 * request : album artwork image
	 */
	void Thread_downLoadMyMusicThumnail() {
		// Walks arr like Thread_downLoadThumnail, but the artwork comes from the device.
		// btArtworkType 0 uses the default My Music artwork, and type 2 rows are keyed by
		// strItemId plus strValue. Uncached rows ask GetAlumartImage for either a URL (type 1,
		// downloaded) or image bytes (type 2, saved with SaveBitmap). The loop also idles while
		// the fragment is not resumed.
		log.print("Thread_downLoadMyMusicThumnail()");		
		
		try {

			if(arr.size() < 1) {
				return;
			}
				
			MyMusicImageData myMusic;
	
			
			while (!bIsImageDownLoadThreadStop) {
				
				// The loop idles while the fragment is paused (bIsChildResumed false).
				if (!pMain.bIsChildResumed) {
					log.print("this.pMain.bIsChildResumed == false then pass!!");
					Thread.sleep(sleepTime);
					continue;
				}
				
				if (isConfigurationChanged) {
					log.print("isConfigurationChanged == true then pass!!");
					Thread.sleep(sleepTime);
					continue;
				}			
				
				//- pause
				if (m_scrollState != SCROLL_STATE_IDLE) {
					Thread.sleep(sleepTime);
					continue;
				}
				
				if(m_nStartPos > arr.size()-1) {
					Thread.sleep(sleepTime);
					continue;
				}
					
				
				if(m_nStartPos <0)
					m_nStartPos = 0;

				//-- get info
				ClassSNP2BrowserInfo info = arr.get(m_nStartPos);

					
				if(info.nNo < 0) {//- check nItemNo
					m_nStartPos++;
					Thread.sleep(50);
					continue;			
				}		
									
				
				if (info.btArtworkType == 0) {
					// Artwork type 0 uses the default My Music artwork. During scrolling the row
					// still advances but no refresh is spent.
					info.nLocalPath = R.drawable.snp2_art_mymusic_sm;
					m_nStartPos++;

					if(m_scrollState != SCROLL_STATE_IDLE)				
						continue;	
					
					//- update		
					if(++nUpdateCnt <= 8) {
						updateList();
					}
					continue;					
				}
				else if (info.btArtworkType == 2) {
					// Type 2 artwork is cached under item id plus title: id "12" with title "Blue"
					// gives the key "12Blue".
					info.strURL = info.strItemId + info.strValue;
				}
				
				
				
				if(pMain.im.cachemanger.containsKey(info.strURL)) {
					info.strLocalPath = pMain.im.cachemanger.get(info.strURL);
					
					m_nStartPos++;

					if(m_scrollState != SCROLL_STATE_IDLE)				
						continue;	
					
					//- update		
					if(++nUpdateCnt <= 8) {
						updateList();
					}
					
					continue;	
				}
				else {//- check AlbumArt URL
					
					try {

						int nItemNo = 0;
						int nMediaNo = 0;
						
						//- select media type
						switch(nPageDetail) {
						// Track pages ask for media type 0, album pages for 1.
						case 303:
						case 311:
						case 312:
						case 318:
						case 319:
							nMediaNo = 0;
							break;
							
						default:
							nMediaNo = 1;
							break;							
						}
						
						nItemNo = Integer.parseInt(info.strItemId);
						
						myMusic = new MyMusicImageData();
						
						pMain.m_msMyMusicComm.GetAlumartImage((byte)nMediaNo, nItemNo, myMusic);
					
						//-check Error
						if(pMain.m_Ret.bIsError) {
							// A device error shows the error notice and ends the loop for good.
							pMain.ShowNotiTCPRevError();
							return;
						}
						
						
						switch(myMusic.btAlbumArtworkType) {
						// The device answers with either a URL (type 1) or image bytes (type 2);
						// the bytes are keyed the same way as type 2 rows above.
						case 1: info.strURL = myMusic.strURL; //- URL
								log.print("AlbumArtwork URL = " + info.strURL);
								break;
								
						case 2: //- image data
								log.print("AlbumArtwork DataLength = " + myMusic.nAlbumArtworkDataLength);
								info.strURL = "" + info.strItemId + info.strValue;
								break;
						}						
					}catch(Exception e) {
						// A parse or request failure retries the same row after sleepTime.
						log.print("!!- ERROR : " + e);	
						
						Thread.sleep(sleepTime);
						continue;
					}
					
					
					log.print(String.format("URL : [%s]", info.strURL));
					
					// The resolved key is checked against the cache again before anything is
					// downloaded.
					if(pMain.im.cachemanger.containsKey(info.strURL)) {
						info.strLocalPath = pMain.im.cachemanger.get(info.strURL);	
						
						m_nStartPos++;

						if(m_scrollState != SCROLL_STATE_IDLE)				
							continue;	
						
						//- update		
						if(++nUpdateCnt <= 8) {
							updateList();
						}						
						
						continue;	
					}//- end check URL
					else {//- check download image
						
						pMain.im.deleteFile();
						
						// URL artwork is downloaded; image bytes are written to a file with
						// SaveBitmap.
						if(myMusic.btAlbumArtworkType == 1) {
							
							if(!pMain.im.isInternetReachable()){
								Thread.sleep(sleepTime);
								continue;	
							}
							
							info.strLocalPath = pMain.im.downloadBitmap(info.strURL);
						}
						else {//- album art image data
							info.strLocalPath = pMain.im.SaveBitmap(myMusic.imageBuffer);
						}
						
						
						
						if(info.strLocalPath == null) {
							Thread.sleep(sleepTime);
							continue;
						}
						
						pMain.im.cachemanger.put(info.strURL, info.strLocalPath);			
						
						
						
						//- update		
						if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
							updateList();
						}
						
						m_nStartPos++;
					}
					
				}//- end check AlbumArt URL
				
			} //- end while loop
			
		}  //-end try
		catch(Exception e) {
			log.print("Thread_downLoadMyMusicThumnail() Error : " + e);	
			e.printStackTrace();
		}
		finally {
			log.print("Thread_downLoadMyMusicThumnail()- end");	
		}
		

	}	
	

    
	/**
	 *	stop Left Image Download Thread
	 */
	public void stopLeftImageDownloadThread() {
		// Only sets the stop flag, and only while the thread is alive. The loop sees the flag
		// between attempts, so a download in progress finishes first.
		log.print("stopLeftImageDownloadThread() - " + getClass().getSimpleName());
		
		try {

			if (thLeftImageDownLoad != null && thLeftImageDownLoad.isAlive()) {
				bIsLeftImageDownLoadThreadStop = true;
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			log.print("stopLeftImageDownloadThread() end - " + getClass().getSimpleName());
		}
		
	}	
	
	void startLeftImageDownloadThread() {
		// Clears the stop flag and starts a thread that loads the header picture for pages 905,
		// 906 and 936, with the large Deezer placeholder as fallback; on other pages the thread
		// ends at once.
		log.print("startLeftImageDownloadThread()");		

		bIsLeftImageDownLoadThreadStop = false;
		
		thLeftImageDownLoad = new Thread(new Runnable() {
			@Override
			public void run() {
				switch (nPageDetail) {
					case 905:
					case 906:
					case 936:
						Thread_downLoadLeftImage(R.drawable.snp2_art_deezer_lg);
						break;
						
				default:
					break;
				}
			}
		});
		
		thLeftImageDownLoad.start();		
		
	}
	
	void Thread_downLoadLeftImage(final int nLocalPath) {	
		// With no artwork URL in pList the placeholder is shown, and a cached URL shows the cached
		// file. Otherwise the placeholder is shown and the download is retried every sleepTime
		// until it succeeds or a stop is requested. The file is then cached under the URL and
		// shown.
		log.print("Thread_downLoadLeftImage()");
		
		log.print(String.format("URL : [%s]", pMain.pList.strArtworkURL));
		
		//if there is no artwork URL
		if(pMain.pList.strArtworkURL.length() == 0) {
			setSubTitleArtwork(nLocalPath);
			return;
		}
		
		//if it is already exist
		if(pMain.im.cachemanger.containsKey(pMain.pList.strArtworkURL)) {
			
			String strLocalPath = pMain.im.cachemanger.get(pMain.pList.strArtworkURL);
			log.print("strLocalPath = " + strLocalPath);
			
			setSubTitleArtwork(strLocalPath);
			return;
		}
		
		setSubTitleArtwork(nLocalPath);
		
		//download
		String strLocalPath = null;
		
		while (!bIsLeftImageDownLoadThreadStop) {
			try {

				// Offline and failed downloads are thrown so the shared catch below can wait
				// sleepTime and retry.
				if(!pMain.im.isInternetReachable())
					throw new Exception("인터넷 연결 실패");
				
				pMain.im.deleteFile();					
				strLocalPath = pMain.im.downloadBitmap(pMain.pList.strArtworkURL);
				
				if(strLocalPath == null)
					throw new Exception("다운로드 실패");				
			
			} catch (Exception e) {
				log.print("Thread_downLoadLeftImage() Error : " + e);
				
				try {
					Thread.sleep(sleepTime);
				}  catch (InterruptedException e1) {						
				}					
				
				continue;
			}				
			
			break;
		}//- while
		

		// A stop during the retries ends the thread without caching or showing anything new.
		if (bIsLeftImageDownLoadThreadStop) {
			log.print("bIsLeftImageDownLoadThreadStop == true then return!!");			
			return;
		}		
		
		log.print("다운로드완료");
		
		//Add to list
		pMain.im.cachemanger.put(pMain.pList.strArtworkURL, strLocalPath);
		
		log.print("strLocalPath = " + strLocalPath);
		setSubTitleArtwork(strLocalPath);
		
		log.print("hread_downLoadLeftImage()- end");		
	}	
}
