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

public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener {
	int nOffset = 0;
	int nItemIndex = 0;
	private int mCurDepth = 0;
	long sleepTime = 300;

	public BrowserMenuOneText(SNP2MainModule pmain) {
		super(pmain);
		mType = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		init();
		showList();

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag is raised before super runs so touches arriving during the rebuild are ignored
		// by onTouch.
		isConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
		
		init();
		showList();
		
		// pMain keeps one notification and one keyboard listener, so each entry point (rebuild,
		// SetMsg, onResume) points them back at this page's handlers.
		pMain.NotiHandler = m_NotiHandler;
		pMain.KeyboardHandler = m_KeyboardHandler;
	}
	
	//########################################################################
	// SNP2MainModule Message handler
	//########################################################################	
	@Override
	public int SetMsg(int nPageDetail) {
		super.SetMsg(nPageDetail);

		// With no adapter the page is left untouched and -2 is returned; arr and nPageDetail keep
		// their earlier values.
		if(adapter == null) {
			log.print("setMsg() adapter is null");
			return -2;
		}
		
		arr = new ArrayList<>();
		
		this.nPageDetail = nPageDetail;
		
		// Clearing the adapter and redrawing go through pMain's UI runnable, so SetMsg only
		// records the new page detail and returns 1 before the list changes.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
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
		super.init();
		
		registerEvent();
	}
	
	//########################################################################
	// --- register event
	//########################################################################
	@Override
	public void registerEvent() {
		// The scroll listener is attached before super.registerEvent runs.
		mListView.setOnScrollListener(this);
		
		super.registerEvent();
	}
	
	//########################################################################
	// --- get applicate data
	//########################################################################
	@Override
	public void getData() {
		super.getData();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// While the flag from onConfigurationChanged is set, touches are consumed without
			// reaching the base class or osTouch; the method always returns true and drops any
			// exception, so the event never passes to other listeners.
			if(isConfigurationChanged)
				return true;
			
			super.onTouch(v, event);
			
			osTouch(v.getId(), event.getAction());
		} catch(Exception e) {			
		}
		
		return true;
	}
		
	
	//########################################################################
	// --- Notification popup handler
	//########################################################################	
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {

		@Override
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("onNotiClicked(%d)", nButtonNo));			
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);

			// pMain.thTCPCmd allows one command thread at a time; a click while it runs is
			// dropped, with no beep or waiting indicator.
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
							// Pages without a menu action only close the notification.
							pMain.closeNotif(1000);
							break;
						}						
					} catch(Exception e) {
						log.print("onNotiClicked() error : " + e);
					} finally {
						log.print(String.format("onNotiClicked(%d) - end", nButtonNo));
						// HideWaiting is in finally so the indicator shown before start() is
						// cleared on every path, including exceptions.
						HideWaiting();
					}
				}
			});
			pMain.thTCPCmd.start();
		}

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
						
						// Cases that navigate away reset nNotiPage to 0 first, so a later timeout
						// does not repeat the navigation.
						switch(pMain.nNotiPage) {
						case 315:
						case 316:
						{
							pMain.nNotiPage = 0;
							
							pMain.pList.nSelectType = 1;
							pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());													
							break;
						}
						case 318:
						{
							pMain.nNotiPage = 0;
							
							// A go-back page of 4 returns to now-playing using m_list instead of
							// the browser history.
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
							
							// When the add succeeds, page 318 is shown, and its own timeout (case
							// 318 above) then leads back.
							pMain.m_msRhapsodyComm.AddToPlaylist(pMain.pList, (byte) 1);
							if(pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
								// Returning here still runs the finally block, so the waiting
								// indicator is hidden.
								return;
							}
							pMain.ShowRhapsodyNotiPage(318, "Added to Playlist.");							
							break;
						}
						case 324:
						{
							pMain.pList.nSelectType = 1;
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());							
							break;
						}
						case 325:
						{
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
							pMain.ShowSiriusXMNotiPage(505);
							break;
						}
						case 800:
						{
							GoBack();
							pMain.nNotiPage = 0;
							break;
						}
						default:
							break;
						}
					} catch(Exception e) {
						log.print("onNotiCloseTimeOut() error : " + e);
						// The exception message is shown to the user as a notification page.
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
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; the popup chosen depends on the current nPageDetail, and
			// for 204 also on the clicked item number.
			if(msg.what == 0) {
				switch(nPageDetail) {
				case 204:
					log.print("Clicked item no = " + pMain.SelectedInfo.nNo);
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
					// bIsOptionPopupOpen is set before the popup opens on every branch that opens
					// one.
					bIsOptionPopupOpen = true;
					pMain.playBeep();				
					if(pMain.SelectedInfo.nCharNo == -1)
						pMain.ShowRhapsodyNotiPage(305, pMain.SelectedInfo.strValue);
					else
						pMain.ShowRhapsodyNotiPage(305, pMain.SelectedInfo.strEtc1);
						
					break;
				case 504:					
					if(pMain.SelectedInfo.btType == 1) {					
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						pMain.ShowSiriusXMNotiPage(500, msg.obj);
					}
					break;
				case 210:
					// List types other than 0, 1 and 3 open no popup and play no beep.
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
						// Only search types 33 to 35 send a command; any other type is logged and
						// nothing is sent.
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
						// The notification and keyboard are closed on every outcome, including an
						// unknown search type or an exception.
						pMain.closeNotif(1000);
						pMain.closeKeyboard();
					}
				}
			});
			pMain.thTCPCmd.start();						
		}
	};
}
