/*
 * Drives the iPod dock screen. It connects to a dock over the network, follows its playback, and
 * swaps child fragments in three containers: the main page, a control popup and a notice.
 * onCreateView calls init, which queues CMD_IPOD_ASYNC_LOAD. The work-thread handler builds the
 * MainTimer, the WiDockComm and the info holders, then arms timer 0, whose onTimer_Start steps
 * find the dock, open UDP and pick the first page. Later, timer callbacks poll the link, fetch
 * artwork and cycle titles, while onRecv_Noti folds dock notifications into m_playInfo. getPageHnd
 * turns the current child fragments into a code that routes each update.
 */
package com.bratevo.tcandroid.module.ipod;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData;
import com.bratevo.tcandroid.module.ipod.logic.MainTimer;
import com.bratevo.tcandroid.module.ipod.logic.Util;
import com.bratevo.tcandroid.module.ipod.logic.WiDockComm;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;

/**
 * The child fragment references are assigned by the state listeners, not by the replace methods,
 * so they change only once a child reports its state. Every Show method checks isStopFragment
 * first and resets nGotoNowPlayCnt, which restarts the idle countdown in onTimer_GoNowPlaying20.
 */
public class iPodMainModule extends EventFragment {
	
	/** Work Thread Handler Code **/
	public static final int CMD_IPOD_ASYNC_LOAD = 200;
	/**
	 * Base for the UI message codes handled by handleUIMessage; MSG_IPOD_SHOW_VIEWPAGER is the
	 * code at offset 0.
	 */
	private static final int MSG_IPOD_INDEX_START = 300;
	public static final int MSG_IPOD_SHOW_VIEWPAGER = MSG_IPOD_INDEX_START + 0;
	/*************************************************************************/

	private View mRoot;														/** 최상위부모 **/
	private View id_ipod_view; 												/** 메인프래그먼트 부모 **/
	private View id_ipod_popup; 											/** 팝업프래그먼트 부모 **/
	private View id_ipod_noti; 												/** 노티프래그먼트 부모 **/
	private iPodBase mCurrentMainView;		 								/** 메인프래그먼트 **/
	private iPodBase mCurrentPopupView; 									/** 팝업프래그먼트 **/								
	private DefaultFragment mCurrentNotiView; 								/** 노티프래그먼트 **/
	
	private String strTargetIP = "192.168.168.100";							/** 현재 타겟의 IP **/
	private String strTargetMac = "00:00:5E:00:53:01";  					/** 현재 타겟의 Mac **/
	public String strRoomName  = "Home Theater";							/** 현재 타겟의 RoomName **/
	public MainTimer timer = null;											/** 타이머 **/
	public WiDockComm m_msComm = null;										/** 도크 통신 **/
	public IIPODData.MS_INFO dockInfo = null;								/** 도크 정보 **/
	public IIPODData.MS_PLAY_INFO m_playInfo = null;						/** 도크 재생 정보 **/
	public IIPODData.MS_STATE_INFO m_statInfo = null;						/** 노티 상태 정보 **/
	public IIPODData.MS_TRACK_INFO m_trackInfo = null;						/** 현재 곡 정보 **/
	public boolean bIsConnected = false;									/** 현재 접속상태 **/
	public int nGotoNowPlayCnt = 0;											/** 일정시간이 흐른후 이동하는 개체의 변수**/
	/**
	 * Set by onRecv_Noti from the change in position to 1, 2, 3, 4 or -1. A value of 3 or 4 is
	 * kept across slow notifications while the same jump continues.
	 */
	public int nDetailPlayState;											/** 정밀한 재생 상태 **/	
	public String strBrowserTitle; 											/** TC폰 메뉴의 타이틀**/
	public int nAfterPageHnd;												/** 현재 페이지에서 이동시 페이지 정보 저장용**/		
	/**
	 * Time in milliseconds of the last playing-status notification. A gap of at most 600 ms marks
	 * position jumps as consecutive.
	 */
	long dwRecvTime = 0; 													/** 컨트롤상태에서 클릭시 제어하기 위한 시간**/
	public boolean bIsChildResumed = false;									/** 프레그먼트 상태 정보**/
	public IIPODData.MS_ITEM_LIST m_jukeboxitemList = null;					/** 주크박스 정보**/	
	public boolean bIsOffSite = false;										/** OffSite 여부 **/
	public String strOffSiteIP = "203.0.113.74";							/** OffSite 커넥션 IP **/
	public int nOffSitePort = 60006; 										/** OffSite 커넥션 PORT **/
	public byte[] ByteMac = new byte[6];									/** 세션 MAC **/
	/**
	 * Counts position jumps that arrive within 600 ms of each other. It is reset by a track
	 * change, a slow jump or a moderate forward step.
	 */
	public int nffCnt = 0;													/** 컨트롤 상태에서 클릭시 제어하기 위한시간**/
	boolean bIsTrackChanged = false;										/** Track 변경정보 **/
	boolean bIsPlayStateChanged = false;									/** 플레이 상태 정보**/
	boolean bIsUIApplyed = true;											/** UI 변경정보**/
	/**
	 * Set to true by both eject and insert notifications.
	 */
	public boolean bIsNotiInsert = false;									/** 노티 인서트 정보**/
	
	/**
	 * Index passed to setTitle. onTimer_SetTitle cycles it through 0, 1 and 2, and a track change
	 * sets it to -1 so the next tick starts at 0.
	 */
	public int m_nTitlePlayInfoNo = 0;										/** 메인상태에서 Biling정보 플래그**/
	
	public iPodMainModule() {
		super(R.drawable.background_panel);
	}
	
	/********************************************************************************
	 * 근거리 셋팅후 온라인 상태시 뷰갱신, 페이지 인디게이터 설정
	 * @see com.bratevo.tcandroid.viewtype.DefaultFragment#updateView()
	 ********************************************************************************/
	@Override
	public void updateView() {
		log.print("updateView()");
		// Skipped once the fragment is stopping; otherwise it switches to NowPlaying and clears
		// the status bar's page indicator.
		if(!isStopFragment()){
			ShowNowPlayingPage();
			TCApp.getStatusBar().setPageInfo(null);
		}		
	}

	/********************************************************************************
	 * UI 핸들러
	 * @param msg
	 ********************************************************************************/
	@Override
	public void handleUIMessage(Message msg) {
		// Reached after the async load posts MSG_IPOD_SHOW_VIEWPAGER through SetUiTimer. It builds
		// the page indicator and hides the waiting display.
		switch (msg.what) {
		case iPodMainModule.MSG_IPOD_SHOW_VIEWPAGER:
			TCApp.getStatusBar().setPageInfo(makePageIndicator(null, false));
			HideWaiting();
			break;
		}
	}
	
	/********************************************************************************
	 * 디바이스 정보를 바탕으로 Thread 설정
	 * @param what
	 * @param obj
	 ********************************************************************************/
	@Override
	public void handleWorkThread(int what, Object obj) {
		// Runs the CMD_IPOD_ASYNC_LOAD job queued by init. The timer, the comm object and the info
		// holders are created here, and the timer callbacks and onRecv_Noti dereference them
		// afterwards.
		switch (what) {
		case iPodMainModule.CMD_IPOD_ASYNC_LOAD:
			mData.getInt("nDeviceID", 0);
			timer = new MainTimer(this);
			m_msComm = new WiDockComm(this);		
			dockInfo = new IIPODData.MS_INFO();
			m_playInfo = new IIPODData.MS_PLAY_INFO();
			m_statInfo = new IIPODData.MS_STATE_INFO();
			m_trackInfo = new IIPODData.MS_TRACK_INFO();
					
			// The target address, MAC, room name and session MAC come from the fragment's data
			// bundle and replace the field defaults.
			strTargetIP = mData.getString("ip");
			log.print("154 [getStateInfo] strTargetIP:"+strTargetIP);
			strTargetMac = mData.getString("mac");
			strRoomName = mData.getString("name");
			ByteMac = mData.getByteArray("ByteMac");
			
			log.print("-------------------------------------------------------------");
			log.print(String.format("IP        : [%s]", strTargetIP));
			log.print(String.format("Mac.      : [%s]", strTargetMac));
			log.print(String.format("Room Name : [%s]", strRoomName));	
			log.print("-------------------------------------------------------------");
			
			log.print("159 [finishModule] MODULE_SHORTCUTS");
			
			// Arms timer 0, the timer whose step onTimer_Start reads and which it kills; the
			// connection sequence begins there.
			timer.setTimer(100, 0);
			
			/** OffSite 고려한 로직 **/
			if(bIsOffSite){
				strOffSiteIP = mCore.m_szOffSiteIP;
				nOffSitePort = mCore.m_nOffSitePort;
				log.print(String.format("Off-Site IP        : [%s]", strOffSiteIP));
				log.print(String.format("Off-Site PORT      : [%d]", nOffSitePort));
			}
					
			// Hands MSG_IPOD_SHOW_VIEWPAGER back to handleUIMessage so the page indicator is set
			// up once loading is done.
			SetUiTimer(MSG_IPOD_SHOW_VIEWPAGER, 0, null);
			break;
		}
	}
	
	/********************************************************************************
	 * 뷰 생성
	 * @param inflater 인플레이터
	 * @param container 뷰 그륩
	 * @param savedInstanceState 상태번들
	 ********************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates the layout and keeps the three container views that the state listeners show
		// and hide.
		mRoot = inflater.inflate(R.layout.ipod_module_main, container, false);
		id_ipod_view = mRoot.findViewById(R.id.id_ipod_view);
		id_ipod_popup = mRoot.findViewById(R.id.id_ipod_popup);
		id_ipod_noti = mRoot.findViewById(R.id.id_ipod_noti);
		// init queues the work-thread load; the title bar is then marked with the iPod now-playing
		// module.
		init();
		TCApp.getTitleBar().setNowPlayingModule(3, " iPod");
		return mRoot;
	}
	
	/********************************************************************************
	 * 터치이벤트
	 * @param event
	 ********************************************************************************/
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		// Touches go to the main page first and then to the popup; the notice container gets none.
		if (mCurrentMainView != null)
			mCurrentMainView.dispatchTouchEvent(event);
		if(mCurrentPopupView != null)
			mCurrentPopupView.dispatchTouchEvent(event);
	}

	/********************************************************************************
	 * 프래그먼트 일시 정지 상태 
	 * @see androidx.fragment.app.Fragment#onPause()
	 ********************************************************************************/
	@Override
	public void onPause() {
		super.onPause();	
	}
	

	/********************************************************************************
	 * 프래그먼트 종료
	 * @see androidx.fragment.app.Fragment#onDestroyView()
	 ********************************************************************************/
	@Override
	public void onDestroyView() {
		// Quits each child and the keyboard, then drops the references. It then finalises the comm
		// and timer objects and clears the title bar's now-playing module last.
		super.onDestroyView();
		if(mCurrentMainView != null)
			mCurrentMainView.quit();		
		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();		
		if(mCurrentNotiView != null)
			mCurrentNotiView.quit();
		if(mKeyboard != null)
			mKeyboard.quit();
		mCurrentMainView = null;
		mCurrentPopupView = null;
		mCurrentNotiView = null;
		if(m_msComm != null)
			m_msComm.finalize2();
		if(timer != null)
			timer.finalize2();
		TCApp.getTitleBar().setNowPlayingModule(-1, null);
	}
	
	/********************************************************************************
	 * change mainview
	 * @param f
	 ********************************************************************************/
	private void replaceMainView(iPodBase f) {
		// Does nothing when the activity is finishing or f is null. The listener is attached
		// before the commit, so the child's state changes set mCurrentMainView.
		// commitAllowingStateLoss lets the swap go through even after the activity state has been
		// saved.
		if(getActivity().isFinishing() || f == null)
			return;
		FragmentManager childfragmentmanager = getChildFragmentManager();
		if (f != null) {
			f.setOnFragmentStateListener(mMainFragmentStateListener);
			FragmentTransaction ft = childfragmentmanager.beginTransaction();
			ft.replace(R.id.id_ipod_view, f);
			ft.commitAllowingStateLoss();
		}
	}

	/********************************************************************************
	 * change popupview
	 * @param f
	 ********************************************************************************/
	private void replacePopupView(iPodBase f) {
		// Works like replaceMainView, but for the popup container and mPopupFragmentStateListener.
		if(getActivity().isFinishing() || f == null)
			return;
		FragmentManager childfragmentmanager = getChildFragmentManager();
		if (f != null) {
			f.setOnFragmentStateListener(mPopupFragmentStateListener);
			FragmentTransaction ft = childfragmentmanager.beginTransaction();
			ft.replace(R.id.id_ipod_popup, f);
			ft.commitAllowingStateLoss();
		}
	}

	/********************************************************************************
	 * change notiview
	 * @param f
	 ********************************************************************************/
	private void replaceNotiView(DefaultFragment f) {
		// Works like replaceMainView, but for the notice container and mNotiFragmentStateListener.
		if(getActivity().isFinishing() || f == null)
			return;
		FragmentManager childfragmentmanager = getChildFragmentManager();
		if (f != null) {
			f.setOnFragmentStateListener(mNotiFragmentStateListener);
			FragmentTransaction ft = childfragmentmanager.beginTransaction();
			ft.replace(R.id.id_ipod_noti, f);
			ft.commitAllowingStateLoss();
		}
	}
	/** 메인프래그먼트 리스너 **/
	private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					try {
						// QUIT removes the child in a new transaction. DETACHED hides the
						// container and clears the reference. Any other state makes this child
						// current and shows the container. Exceptions are printed and swallowed.
						if (state == ITCData.FragmentState.QUIT) {
							FragmentTransaction ft = getChildFragmentManager().beginTransaction();
							ft.remove(fragment);
							ft.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							id_ipod_view.setVisibility(View.GONE);
							mCurrentMainView = null;
						} else {
							mCurrentMainView = (iPodBase) fragment;
							id_ipod_view.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.print("mMainFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});
		}
	};
	/** 팝업프래그먼트 리스너 **/
	private DefaultFragment.OnFragmentStateListener mPopupFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					try {
						// Same three-way handling as the main listener, applied to the popup
						// container and mCurrentPopupView.
						if (state == ITCData.FragmentState.QUIT) {
							FragmentTransaction ft = getChildFragmentManager().beginTransaction();
							ft.remove(fragment);
							ft.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							id_ipod_popup.setVisibility(View.GONE);
							mCurrentPopupView = null;
						} else {
							mCurrentPopupView = (iPodBase) fragment;
							id_ipod_popup.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});
		}
	};
	/** 노티프래그먼트 리스너 **/
	private DefaultFragment.OnFragmentStateListener mNotiFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					try {
						// Same three-way handling as the main listener, applied to the notice
						// container and mCurrentNotiView.
						if (state == ITCData.FragmentState.QUIT) {
							FragmentTransaction ft = getChildFragmentManager().beginTransaction();
							ft.remove(fragment);
							ft.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							id_ipod_noti.setVisibility(View.GONE);
							mCurrentNotiView = null;
						} else {
							mCurrentNotiView = (DefaultFragment) fragment;
							id_ipod_noti.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.print("mNotiFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});
		}
	};
	/** 초기화 수 상태변수 **/
	public void init(){
		try{
			// Records module 3 in the core, the same number sent to the title bar. It then copies
			// the off-site flag and queues the async load; any exception is only printed.
			mCore.m_nCurrModule = 3;
			bIsOffSite = mCore.m_bOffSite;	
			setThreadEvent(CMD_IPOD_ASYNC_LOAD);
		}catch(Exception e){
			e.printStackTrace();			
		}
	}
	
	/** Noti 관련 타이머 **/
	public void onTimer_Noti(){
		// Only logs; it has no other effect.
		log.print("onTimer_Noti()");
	}
	
	/** Noti 정보 프린트 **/
	private void PrintPlayInfo(IIPODData.MS_NOTI_INFO infor) {
		
		// Logs every field of the notification's playInfo. It runs before the type switch, so each
		// notification is logged whatever its type.
		log.print("-------------------------------------------------------------");
		log.print(String.format("strPlayList          : [%s]", infor.playInfo.strPlayList));
		log.print(String.format("dwPlayerStatus       : %d", infor.playInfo.dwPlayerStatus));
		log.print(String.format("dwTrackNum           : %d", infor.playInfo.dwTrackNum));
		log.print(String.format("dwTrackIndex         : %d", infor.playInfo.dwTrackIndex));
		log.print(String.format("dwTrackPos           : %d", infor.playInfo.dwTrackPos));
		log.print(String.format("dwTrackLen           : %d", infor.playInfo.dwTrackLen));
		log.print(String.format("strTrackTitle        : [%s]", infor.playInfo.strTrackTitle));
		log.print(String.format("strAlbum             : [%s]", infor.playInfo.strAlbum));
		log.print(String.format("strArtistName        : [%s]", infor.playInfo.strArtistName));
		log.print(String.format("dwArtwork            : [%s]", infor.playInfo.dwArtwork));
		log.print("-------------------------------------------------------------");
	}

	/** Noti 리시빙다시 **/
	public void onRecv_Noti(final IIPODData.MS_NOTI_INFO _notiInfo) {
		// Applies a dock notification according to dwNotiType: 1 and 2 restart the connection
		// sequence, 5 updates the play state and 7 refreshes state widgets. Other types are only
		// logged. Any exception, including a NullPointerException from a null title, is logged and
		// the notification is dropped.
		log.print("onRecv_Noti()=============================================");
		final IIPODData.MS_NOTI_INFO notiInfo = _notiInfo;
	
		try { 
			PrintPlayInfo(notiInfo);
			int dwPageHnd = 0;
	
			switch(notiInfo.dwNotiType) {
			case 1:	// IPOD_NOTI_EJECT
				log.print("*--- T.Noti.IPOD_NOTI_EJECT ---*");
				// Eject shows an alert and re-arms timer 0 with 1, the same value that the retry
				// paths of onTimer_Start pass.
				bIsNotiInsert = true;
				ShowNoti0Page("There is no iPod in the PSX.", true);
				timer.setTimer(100, 0, 1);
				break;
			case 2:	// IPOD_NOTI_INSERT
				log.print("*--- T.Noti.IPOD_NOTI_INSERT ---*");
				timer.setTimer(100, 0, 1);
				bIsNotiInsert = true;
				break;
			case 5:	// IPOD_NOTI_PLAYSTATUS
				// Status 0 means stopped. The popups on pages 5, 6 and 7 get setThisButton(false),
				// NowPlaying on page 2 is replaced by the browser, and the stored play info is
				// overwritten.
				if(notiInfo.playInfo.dwPlayerStatus == 0) {
					log.print("* IPOD_NOTI_PLAYSTATUS ****************************** STOP!!!");
					SetUiRunnable(new Runnable() {
						@Override
						public void run() {
							
							// The page code is read inside the runnable. The casts therefore match
							// the popup type that getPageHnd tested with instanceof.
							switch(getPageHnd()) {
							case 5:
								if(mCurrentPopupView != null) {
									ConShuffle con = (ConShuffle)mCurrentPopupView;
									con.setThisButton(false);
								}
								break;
							
							case 6:
								if(mCurrentPopupView != null) {
									ConPlayMore con = (ConPlayMore)mCurrentPopupView;
									con.setThisButton(false);
								}
								break;
							
							case 7:
								if(mCurrentPopupView != null) {
									ConJukebox con = (ConJukebox)mCurrentPopupView;
									con.setThisButton(false);
								}
								break;
							}
						}
					});
	
					switch(getPageHnd()) {
					case 2:
						ShowMenuBrowserPage();
						break;
					}
					CopyPlayInfo(notiInfo);
				} else {
					// A non-zero status is applied only while a page with code 2 to 10 is shown.
					// When getPageHnd returns 0, the notification changes nothing.
					switch(getPageHnd()){
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						bIsTrackChanged = false;
						
						// Compared before CopyPlayInfo overwrites m_playInfo. A new index or a
						// different title counts as a track change and restarts the jump count.
						if(notiInfo.playInfo.dwTrackIndex != m_playInfo.dwTrackIndex ||
							notiInfo.playInfo.strTrackTitle.equals(m_playInfo.strTrackTitle) == false) {
							bIsTrackChanged = true;
							nffCnt = 0;
						}
						
						/** 재생 위치 변화량으로 세부 재생 상태 판정 **/
						final int nTrackPos = notiInfo.playInfo.dwTrackPos - m_playInfo.dwTrackPos;
						int nPlayState;
						
						// Forward jump of over 1000. Within 600 ms of the last notification, the
						// post-increment test lets nffCnt values 0, 1 and 2 yield 1, so the fourth
						// fast jump yields 3. After a longer gap the count resets: a state of 3 is
						// kept and anything else becomes 1.
						if(nTrackPos > 1000) {
							log.print("1 nffCnt = " + nffCnt);
							long dwNowTime = System.currentTimeMillis();
							log.print(String.format("1 dwNowTime - this.dwRecvTime = %d", dwNowTime - dwRecvTime));
							if(dwNowTime - dwRecvTime <= 600) {
								if(nffCnt++ <= 2) nPlayState = 1;
								else nPlayState = 3;
							} else {
								nffCnt = 0;
								if(nDetailPlayState == 3) nPlayState = 3;
								else nPlayState = 1;
							}
						} else if(nTrackPos < -1000) {
							log.print("2 nffCnt = " + nffCnt);
							long dwNowTime = System.currentTimeMillis();
							log.print(String.format("2 dwNowTime - this.dwRecvTime = %d", dwNowTime - dwRecvTime));
							if(dwNowTime - dwRecvTime <= 600) {
								if(nffCnt++ <= 2) nPlayState = 1;
								else nPlayState = 4;
							} else {
								nffCnt = 0;
								if(nDetailPlayState == 4) nPlayState = 4;
								else nPlayState = 1;
							}
					
							if(notiInfo.playInfo.dwTrackPos == 0) {
								nPlayState = nDetailPlayState;
							}
						} else if(nTrackPos < 300 && nTrackPos > -300) {
							log.print(String.format("before = %d, current = %d, nGap = %d", m_playInfo.dwTrackPos, notiInfo.playInfo.dwTrackPos, nTrackPos));
							nPlayState = 2;
						} else if(nTrackPos <= 1000 && nTrackPos >= 300) {
							nffCnt = 0;
							nPlayState = 1;
						} else nPlayState = -1;
						
						bIsPlayStateChanged = false;
						
						// The change flag is raised by a different player status or a different
						// detailed state. Both comparisons must run before the fields below are
						// updated.
						if(notiInfo.playInfo.dwPlayerStatus != m_playInfo.dwPlayerStatus ||
							nDetailPlayState != nPlayState) {
							bIsPlayStateChanged = true;
						}
	
						// The stored state and receive time feed the comparison made for the next
						// notification.
						nDetailPlayState = nPlayState;
						dwRecvTime = System.currentTimeMillis();
	
						dwPageHnd = getPageHnd();
						CopyPlayInfo(notiInfo);
						// SetPlayInfoFromMain is called after CopyPlayInfo, so m_playInfo already
						// holds the new values when it runs.
						if(dwPageHnd == 2)
							if(mCurrentMainView != null)
								((NowPlaying)mCurrentMainView).SetPlayInfoFromMain(bIsTrackChanged, bIsPlayStateChanged);
							
						// The popups on pages 5, 6 and 7 get setThisButton(true) only when the
						// play state changed.
						SetUiRunnable(new Runnable() {
							@Override
							public void run() {
								switch(getPageHnd()) {
								case 5:
									if(bIsPlayStateChanged && mCurrentPopupView != null)
										mCurrentPopupView.setThisButton(true);
									break;
								case 6:
									if(bIsPlayStateChanged && mCurrentPopupView != null)
										mCurrentPopupView.setThisButton(true);
									break;
								case 7:
									if(bIsPlayStateChanged && mCurrentPopupView != null)
										mCurrentPopupView.setThisButton(true);
									break;
								}
							}
						});
						
						// On a track change the title index is set to -1 and timer 6 is re-armed,
						// so onTimer_SetTitle starts its cycle at 0. Timer 5, which
						// onTimer_GetArtwork kills, is also re-armed to fetch the new artwork.
						if(bIsTrackChanged) {
							m_nTitlePlayInfoNo = -1;
							timer.setTimer(5000L, 0L, 6, 0, 0, false);
						}
						
						if(bIsTrackChanged) timer.setTimer(1000, 5);
						break;
					}				
				}
				
				break;
			case 7:	// IPOD_NOTI_STATEINFO
				log.print("onRecv_Noti() - IPOD_NOTI_STATEINFO *******************");
				
				// State info refreshes NowPlaying on page 2 or the shuffle popup on page 5. The
				// casts hold because the codes come from instanceof tests.
				SetUiRunnable(new Runnable() {
					@Override
					public void run() {
						int ret = getPageHnd();
						
						switch(ret) {
						case 2:
							if(mCurrentMainView != null)
								((NowPlaying)mCurrentMainView).SetStateInfo();
							break;
						case 5:
							if(mCurrentPopupView != null)
								((ConShuffle)mCurrentPopupView).SetStateInfo();							
							break;
						}
					}
				});
				break;
			}
		}catch(Exception e){
			log.e("onRecv_Noti() Error :" + e.getMessage());
		}
	}

	/** 타입 0 페이지 팝업 **/
	void ShowNoti0Page(String szMessage) {
		// Non-alert form of ShowNoti0Page.
		ShowNoti0Page(szMessage, false);
	}
	
	/** 타입 0 페이지 팝업 **/
	void ShowNoti0Page(final String szMessage, final boolean bflag) {
		// Shows a Notification0 without a button, titled Alert when bflag is true and Notification
		// otherwise. Any existing notice is closed first, and the message and flag are kept in
		// szMessageM and bflagM.
		if(isStopFragment())
			return;
		log.print("ShowNoti0Page() - " + ": " + getPageHnd());
				
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}
		
		szMessageM = szMessage;
		bflagM = bflag;
		
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {				
				closeNoti();
				Bundle data = new Bundle();
				data.putString("title", !bflag ?"Notification":"Alert");
				data.putBoolean("is_alert", bflag);
				data.putString("content", szMessage);
				data.putBoolean("isSpinner", false);
				
				Notification0 f = new Notification0();
				f.setBundle(data);
				replaceNotiView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		log.print("ShowNoti0Page() - end");
	}

	String szMessageM = "";
	boolean bflagM = false;
	/** 타입 1 페이지 팝업 **/
	void ShowNotiPage(String szMessage) {
		ShowNotiPage(szMessage, false);
	}
	
	/** 타입 1 페이지 팝업 **/
	void ShowNotiPage(final String szMessage, final boolean bflag) {
		// Shows a Notification1 that carries an OK button and a reference to this module. Unlike
		// ShowNoti0Page, it does not close the current notice first; replaceNotiView swaps it in
		// the same container.
		if(isStopFragment())
			return;
		log.print("ShowNotiPage()");		
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}
		
		szMessageM = szMessage;
		bflagM = bflag;
		
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				data.putString("title", !bflag ?"Notification":"Alert");
				data.putBoolean("is_alert", bflag);
				data.putString("content", szMessage);
				data.putString("btn", "OK");

				Notification1 f = new Notification1(iPodMainModule.this);
				f.setBundle(data);
				replaceNotiView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		log.print("ShowNotiPage() - end");
	}
	
	/** NowPlaying 페이지 팝업 **/
	void ShowNowPlayingPage() {
		// Quits any popup, swaps in a new NowPlaying as the main page and closes the notice.
		// mCurrentMainView changes only when the new child reports its state.
		log.print("ShowNowPlayingPage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}

		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				replaceMainView(new NowPlaying(iPodMainModule.this));
			}
		});
		closeNoti();
		nGotoNowPlayCnt = 0;
		
		log.print("ShowNowPlayingPage() - end");
	}
	
	void ShowMenuBrowserPage() {
		// Opens the browser at the top, with item 0 and category 0.
		ShowMenuBrowserPage(true, 0, 0);
	}
	
	void ShowMenuBrowserPage(boolean bIsGoTop, int nItemIndex) {
		ShowMenuBrowserPage(bIsGoTop, nItemIndex, 0);
	}
	
	/** 메뉴가 설정된 비드모드브라우저 페이지 팝업**/
	void ShowMenuBrowserPage(final boolean bIsGoTop, final int nItemIndex, final int nCategory) {
		// Quits any popup and swaps in a BrowserMenu configured through its bundle with bIsGoTop,
		// nItemIndex and nCategory.
		log.print("ShowMenuBrowserPage()"); 
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}

		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				iPodBase f = new BrowserMenu(iPodMainModule.this);
				
				Bundle isData = new Bundle();
				isData.putBoolean("bIsGoTop", bIsGoTop);
				isData.putInt("nItemIndex", nItemIndex);
				isData.putInt("nCategory", nCategory);				
				f.setBundle(isData);
				replaceMainView(f);
			}
		});
		closeNoti();
		nGotoNowPlayCnt = 0;
		
		log.print("ShowMenuBrowserPage() - end");
	}
	
	
	
	/**
	 * Non-null while the keyboard is open; getPageHnd then reports 8 when no popup is shown.
	 */
	private TCKeyboard mKeyboard;
	void ShowKeyboardPage(Object object){
		// Builds a TCKeyboard labelled with strBrowserTitle and hands it to the core with send2UI;
		// the child containers are not used.
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}
		
		Bundle data = new Bundle();
		data.putString("selected", strBrowserTitle);
		data.putInt("type", 0);
		
		mKeyboard = new TCKeyboard();
		mKeyboard.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {
			
			@Override
			public void onGoKeyClick(String keyword) {
				// The keyword goes to BrowserMenu.onSearched only when the browser is the main
				// page. The finally block quits the keyboard even if the search throws.
				try{
					if(mCurrentMainView instanceof BrowserMenu)
						((BrowserMenu)mCurrentMainView).onSearched(keyword);
				}catch(Exception e){
					e.printStackTrace();
				} finally {
					if(mKeyboard != null)
						mKeyboard.quit();
				}
			}

			@Override
			public void onDestroy() {
				// Clearing mKeyboard here ends page code 8.
				mKeyboard = null;
			}
		});
        mCore.send2UI(110, mKeyboard, data);
        nGotoNowPlayCnt = 0;
	}

	/** Shortcut 페이지 팝업 **/
	void ShowConShortcutsPage() {
		// Quits the current popup and swaps in the shortcuts popup, page code 4.
		log.print("ShowConShortcutsPage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}

		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ConShortcuts f = new ConShortcuts(iPodMainModule.this);
				replacePopupView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		
		log.print("ShowConShortcutsPage() - end");
	}
	
	/** Shuffle 페이지 팝업 **/
	void ShowConShufflePage() {
		// Quits the current popup and swaps in the shuffle popup, page code 5.
		log.print("ShowConShufflePage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}
		
		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ConShuffle f = new ConShuffle(iPodMainModule.this);
				replacePopupView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		
		log.print("ShowConShufflePage() - end");
	}
	
	/** Playmore 페이지 팝업 **/
	void ShowConPlayMorePage() {
		// Quits the current popup and swaps in the play-more popup, page code 6.
		log.print("ShowConPlayMorePage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}

		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ConPlayMore f = new ConPlayMore(iPodMainModule.this);
				replacePopupView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		
		log.print("ShowConPlayMorePage() - end");
	}
	
	/** Jukebox 페이지 팝업 **/
	void ShowConJukeboxPage() {
		// Quits the current popup and swaps in the jukebox popup, page code 7.
		log.print("ShowConJukeboxPage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}
		
		if(mCurrentPopupView != null)
			mCurrentPopupView.quit();
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ConJukebox f = new ConJukebox(iPodMainModule.this);				
				replacePopupView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		
		log.print("ShowConJukeboxPage() - end");
	}
	

	/** ViewJukebox 페이지 팝업 **/
	void ShowViewJukeboxPage(){
		// Swaps in the jukebox view, page code 9, without quitting the current popup first;
		// replacePopupView replaces it in the container.
		log.print("ShowViewJukeboxPage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}

		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				BrowserViewJukebox f = new BrowserViewJukebox(iPodMainModule.this);				
				replacePopupView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		
		log.print("ShowViewJukeboxPage() - end");
	}

	/** EditJukebox 페이지 팝업 **/
	void ShowEditJukeboxPage(){
		// Swaps in the jukebox editor, page code 10, without quitting the current popup first.
		log.print("ShowEditJukeboxPage()");
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true, then return !!");
			return;
		}

		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				BrowserEditJukebox f = new BrowserEditJukebox(iPodMainModule.this);				
				replacePopupView(f);
			}
		});
		nGotoNowPlayCnt = 0;
		
		log.print("ShowEditJukeboxPage() - end");
	}
	
	 /** 현재 표시중인 페이지 정보 확인 **/
	int getPageHnd() {
		 // Returns 0 when there is no main page. A popup takes precedence over the keyboard, and
		 // the keyboard over the main page: NowPlaying with a shuffle popup gives 5, not 2. With
		 // no popup and no keyboard, NowPlaying gives 2 and BrowserMenu gives 3; any other main
		 // page gives 0.
		 if(mCurrentMainView == null) {
			 return 0;
		 }
        try{
	        if(mCurrentPopupView instanceof ConShortcuts) {
	        	return 4;
	        } else if(mCurrentPopupView instanceof ConShuffle) {
	        	return 5;
	        } else if(mCurrentPopupView instanceof ConPlayMore) {
	        	return 6;
	        } else if(mCurrentPopupView instanceof ConJukebox) {
	        	return 7;
	        } else if(mCurrentPopupView instanceof BrowserViewJukebox){
	        	return 9;
	        } else if(mCurrentPopupView instanceof BrowserEditJukebox){
	        	return 10;
	        } else if(mKeyboard != null)
	        	return 8;
	        if(mCurrentMainView instanceof NowPlaying) {
	        	return 2;
	        } else if(mCurrentMainView instanceof BrowserMenu) {
	        	return 3;
	        }
        }catch(Exception e){
        	log.e(String.format("getPageHnd() error : [%s]", e.getMessage()));
        }
		return 0;
	}
	
	/** NowPlaying으로 이동시 노티제거 **/
	public void closeNoti() {
		// When no notice is shown, only the field is cleared.
		if(mCurrentNotiView != null) {
			mCurrentNotiView.quit();
		}
		mCurrentNotiView = null;
	}
	
	public void playBeep() {
		// Delegates to the core's haptic beep.
		mCore.PlayHapticBeep();
	}
	
	public void onTimer_Start() {
		// Connection sequence driven by the step of timer 0. Step 0 logs and moves on to 1. Step 1
		// finds the dock and opens UDP, re-arming timer 0 with 1 after 3000 on any failure. Step 2
		// marks the link as up, shows the first page and arms the periodic timers. Any other step,
		// or an exception, kills timer 0.
		if(isStopFragment())
			return;
		log.print("onTimer_Start() step = " + timer.getStep(0));
		try{
			switch(timer.getStep(0)) {
			case 0:
				log.print("-----------------------------------------------------------------------");
				log.print("iPod Version : " + TCCore.FILE_VERSION_STR);
				log.print("-----------------------------------------------------------------------");
				log.print("Connecting...");
				timer.setTimer(10, 0, 1);
				break;
				
			case 1:
				if(isStopFragment()) {
					timer.killTimer(0, true);
					return;
				}
	
				// Each attempt marks the link as down, closes UDP and calls killTimerAll(0) before
				// checking the network, so a retry starts with the link closed.
				bIsConnected = false;
				m_msComm.closeUDP();
				timer.killTimerAll(0);
	
				log.print("-----------------------------------------------------------------------------");
				log.print("----- 재시도! 통신 가능 상태 체크");
				log.print("-----------------------------------------------------------------------------");
				if(m_msComm.isCommunicationOK() == false) {
					if(isStopFragment()) {
						timer.killTimer(0, true);
						return;
					}
					ShowNoti0Page("The Keypad is not Connected to\nthe Network.", true);
					timer.setTimer(3000, 0, 1);
					return;
				}
	
				// On-site, the dock is looked up by MAC among the docks that findDock returns. An
				// empty list or no match shows an alert and retries after 3000.
				if(bIsOffSite == false) {
					log.print("\r\n----- Get IPOD Dock List");
					IIPODData.MS_INTERFACE_INFO interfaceList = new IIPODData.MS_INTERFACE_INFO();
	
					m_msComm.findDock(interfaceList, strTargetMac);
					if(interfaceList.nNum == 0) {
						log.print("There is no docking station.");
						if(isStopFragment()) {
							timer.killTimer(0, true);
							return;
						}
						ShowNoti0Page("There is no iPod in the PSX.", true);
						timer.setTimer(3000, 0, 1);
						return;
					}
					
					log.print(String.format("IPOD Dock List : %d EA", interfaceList.nNum));
	
					log.print("\r\n----- 사용자가 선택한 Dock가 있는지 체크");
					log.print(String.format("User Mac : [%s]", strTargetMac));
					int nDockIdx = -1;
					
					for(int i=0;i<interfaceList.nNum;i++) {
						log.print(String.format("Dock's IP : %s, Mac : %s, Name : [%s]",
							interfaceList.aIp.get(i), interfaceList.aMac.get(i), interfaceList.aName.get(i)));
						// compareTo returning 0 means an exact, case-sensitive match. The first
						// matching entry wins, and its IP and name are kept.
						if(strTargetMac.compareTo(interfaceList.aMac.get(i)) == 0) {
							nDockIdx = i;
							break;
						}
					}
					
					if(nDockIdx < 0) {
						log.print("There is no docking station as User Selected.");
						if(isStopFragment()) {
							timer.killTimer(0, true);
							return;
						}
						ShowNoti0Page("There is no iPod in the PSX.", true);
						timer.setTimer(3000, 0, 1);
						return;
					}
					
					m_msComm.m_szDockIp = interfaceList.aIp.get(nDockIdx);
					m_msComm.m_strDockName = interfaceList.aName.get(nDockIdx);
				} else {
					// Off-site, the dock address is resolved from the session MAC through
					// COffSite. A null or empty result shows an alert and the step retries.
					m_msComm.m_szDockIp = COffSite.GetIPAddrByMAC(ByteMac, 57344);
					m_msComm.m_strDockName = "";
					
					if(m_msComm.m_szDockIp == null || m_msComm.m_szDockIp.isEmpty()) {
						ShowNoti0Page("Not Connected to PSX.", true);
						timer.setTimer(3000, 0, 1);
						return;
					}
				}
				
				log.print("----- IPOD Dock정보 얻기");
				// On a GetDockInfo failure the message is chosen from the error text: a
				// ConnectException or SocketTimeoutException prefix gives the unable-to-connect
				// message, and anything else gives the no-iPod one.
				if(m_msComm.GetDockInfo(dockInfo) == false) {
					log.print("GetDockInfo(&dockInfo) ERROR!!!");
					if(isStopFragment()) {
						timer.killTimer(0, true);
						return;
					}
					String szMessage = "There is no iPod in the PSX.";					
					
					log.print("this.dockInfo.strErrMsg : " + dockInfo.strErrMsg);
					if(dockInfo.strErrMsg.startsWith("java.net.ConnectException") == true) szMessage = "Unable to connect to the PSX.";
					else if(dockInfo.strErrMsg.startsWith("java.net.SocketTimeoutException") == true) szMessage = "Unable to connect to the PSX.";
					ShowNoti0Page(szMessage, true);
					
					timer.setTimer(3000, 0, 1);
					return;
				}
				log.print(String.format("iPod Name : [%s]", dockInfo.strIPodName));
				log.print(String.format("iPod Model : [%s]", dockInfo.strIPodModel));
	
				log.print("----- UDP open!");
				// A failure to open UDP shows a plain notification rather than an alert, and
				// retries the same way.
				if(m_msComm.openUDP() == false) {
					log.print("open udp error!!");
					if(isStopFragment()) {
						timer.killTimer(0, true);
						return;
					}
					ShowNoti0Page("Connecting to iPod.");
					timer.setTimer(3000, 0, 1);
					return;
				}
				
				if(isStopFragment())
					return;
				// Step 2 follows after 100.
				timer.setTimer(100, 0, 2);
				break;
				
			case 2:
				log.print("Connecting... OK");
				bIsConnected = true;
	
				// A stopped status of 0 leads to the browser unless it is already shown. Otherwise
				// timer 6 starts the title cycle, and NowPlaying is shown unless it is already
				// current.
				m_msComm.GetPlayStatus(m_playInfo);
				log.print(String.format("Play Status = %d, PageHnd = %d", m_playInfo.dwPlayerStatus, getPageHnd()));
	
				if(m_playInfo.dwPlayerStatus == 0) {
					int nPageType = getPageHnd();
					if(nPageType != 3) {
						ShowMenuBrowserPage();
					}
				} else {
					timer.setTimer(5000L, 0L, 6, 0, 0, false);
	
					int nPageType = getPageHnd();
					if(nPageType != 2) {
						ShowNowPlayingPage();
					}
				}
				
				// Timers 3, 7 and 2 are armed with 3000, 5000 and 1000, and isStopFragment is
				// rechecked before each one. Timer 0 is then killed, which ends this sequence
				// until something re-arms it with 1, and the connecting notice is closed.
				if(isStopFragment()) {
					timer.killTimer(0, true);
					return;
				}
				timer.setTimer(3000, 3);
				
				if(isStopFragment()) {
					timer.killTimer(0, true);
					return;
				}
				timer.setTimer(5000, 7);
				
				
				if(isStopFragment()) {
					timer.killTimer(0, true);
					return;
				}
				timer.setTimer(1000, 2);
				timer.killTimer(0, true);
				closeNoti();
				break;
	
			default:
				log.print("에러발생!! 타이머 중지!");
				timer.killTimer(0, true);
				break;
			}
		}catch(Exception e){
			log.e("onTimer_Start() Error :" + e);
			timer.killTimer(0, true);
		}
	}
	
	/**
	 * Consecutive failed status polls, counted by onTimer_ConnCheck.
	 */
	int nErrorCnt = 0;	
	/**
	 * Set once the low-signal notice has been shown; while it is set, a successful poll does not
	 * reset nErrorCnt.
	 */
	boolean bIsOpenMsg = false;
	/**
	 * Polls the play status. If the network check fails and at least two polls have failed, it
	 * shows the low-signal alert and returns, so no reconnect happens while the network is down.
	 * Otherwise, more than three failures reset both counters and re-arm timer 0 with 1 to
	 * reconnect. For example, with the network up, four failed polls in a row trigger the
	 * reconnect on the fourth.
	 */
	public void onTimer_ConnCheck(){
		if(isStopFragment())
			return;
		try{			
			boolean bIsComm = m_msComm.isCommunicationOK();
			IIPODData.MS_PLAY_INFO infor = new IIPODData.MS_PLAY_INFO();
			if(!m_msComm.GetPlayStatus(infor)){
				nErrorCnt++;
			}else{
				if(!bIsOpenMsg)
					nErrorCnt = 0;
			}
			
			if(!bIsComm && nErrorCnt >= 2) {
				bIsOpenMsg = true;
				
				log.print(String.format("The Wi-Fi Signal is Low.[%d, %d]", 0, nErrorCnt));
				ShowNoti0Page("The Wi-Fi Signal is Low.", true);
				return;
			}
			
			/** 오류가 계속되면 재접속 **/
			if(nErrorCnt > 3) {
				log.print(String.format("OnTimer_ConnCheck() nErrCnt = %d *************", nErrorCnt));
				nErrorCnt = 0;
				bIsOpenMsg = false;
				timer.setTimer(100, 0, 1);
			}
			
		}catch(Exception e){
			log.e(String.format("onTimer_ConnCheck() error : [%s]", e.getMessage()));
		}
	}

	public void onTimer_GoNowPlaying20() {
		// Counts ticks; the 20th call after the last reset moves to the default page. Every Show
		// method and ShowKeyboardPage resets the count, and because the test is for equality it
		// fires only once per reset.
		log.print("onTimer_GoNowPlaying20 nGotoNowPlayCnt = " + nGotoNowPlayCnt);
		if(isStopFragment())
			return;

		if(++nGotoNowPlayCnt == 20){
			goToDefaultPage(true);
		}
	}

	public void onTimer_GoTopLevel() {
		// Kills timer 4, beeps and returns to the top of the browser.
		if(isStopFragment())
			return;
		log.print("OnTimer_GoTopLevel()");
		timer.killTimer(4, true);
		playBeep();
		
		ShowMenuBrowserPage();
	}
	
	public byte[] imgData = null;
/**
 * Fetches artwork for the current track index; an exception leaves imgData null. While imgData is
 * null, the byteToInt result is not 1000 and getErrorCnt(5) is below 10, timer 5 is re-armed with
 * nErrorCnt+1 as its last argument. Otherwise timer 5 is killed, a result of 1000 clears imgData,
 * and the main page receives the bytes or null.
 */
public void onTimer_GetArtwork() {
	if(isStopFragment())
		return;
	log.print("onTimer_GetArtwork()");		
	try {
		imgData = m_msComm.GetArtwork(m_playInfo.dwTrackIndex);
	} catch (Exception e) {
		imgData = null;
		e.printStackTrace();
	}
	int ret = Util.byteToInt(imgData);
	log.print(String.format("error code = %d", ret));
	int nErrorCnt = timer.getErrorCnt(5);
	log.print("nErrorCnt = " + nErrorCnt);	
	if(imgData == null && ret != 1000 && nErrorCnt < 10)
		timer.setTimer(1000, 5, 0, nErrorCnt+1);
	else {
		if(imgData != null)
			log.print("image Data Len = " + imgData.length);		
		timer.killTimer(5, true);
		if(ret == 1000)
			imgData = null;			
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				// The runnable reads the field imgData at the time it runs, not a value captured
				// here.
				if(mCurrentMainView != null) {
					mCurrentMainView.setArtwork(imgData);
				}
			}
		});
	}	
 }
	
	/**
	 * Advances m_nTitlePlayInfoNo inside the runnable and wraps 3 to 0, so the main page cycles
	 * through titles 0, 1 and 2; starting from -1, the first tick shows 0. Timer 6 is killed when
	 * the fragment stops, or when the stored status is 0, in which case one more title is posted
	 * first.
	 */
	public void onTimer_SetTitle() {
		if(isStopFragment()) {
			log.print("this.bIsDestroying == true");
			timer.killTimer(6, true);
			return;
		}	
		try{
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					if(mCurrentMainView != null) {
						if(++m_nTitlePlayInfoNo == 3)
							m_nTitlePlayInfoNo = 0;
						mCurrentMainView.setTitle(m_nTitlePlayInfoNo);
					}
				}
			});
			
			if(m_playInfo.dwPlayerStatus == 0) {
				log.print("killtimer() - TIMER_SET_TITLE");
				timer.killTimer(6, true);
			}
		}catch(Exception e){
			log.e(String.format("onTimer_SetTitle() error : [%s]", e.getMessage()));
		}
	}
	
	public void onTimer_SetStatusBar() {
		// Only checks isStopFragment and does no other work.
		if(isStopFragment())
			return;
	}
	
	public void goToDefaultPage(boolean bIsGoTop) {
		// Skipped when the fragment is stopping, the link is not connected or NowPlaying is
		// already shown. It refreshes m_playInfo from the dock, then shows the browser for status
		// 0 (unless it is already there) and NowPlaying otherwise.
		if(isStopFragment())
			return;
		log.print(String.format("goToDefaultPage(%d)", getPageHnd()));
		if(!bIsConnected) return;

		if(getPageHnd() == 2) return;

		m_msComm.GetPlayStatus(m_playInfo);
		if(m_playInfo.dwPlayerStatus == 0) {
			if(getPageHnd() != 3) {
				ShowMenuBrowserPage(bIsGoTop, 0);
			}
		} else {
			ShowNowPlayingPage();
		}
	}

	public void goBackFromControlPage() {
		// Refreshes the status and returns to the top of the browser only when playback has
		// stopped; otherwise the current page stays.
		if(isStopFragment())
			return;
		m_msComm.GetPlayStatus(m_playInfo);
		
		if(m_playInfo.dwPlayerStatus == 0) {
			ShowMenuBrowserPage(true, 0);
			return;
		}
	}
	
	/**
	 * Copies each playInfo field into the existing m_playInfo object instead of replacing it.
	 * onRecv_Noti calls it only after comparing the old and new values.
	 */
	private void CopyPlayInfo(IIPODData.MS_NOTI_INFO notiInfo) {
		m_playInfo.strPlayList = notiInfo.playInfo.strPlayList;
		m_playInfo.dwPlayerStatus = notiInfo.playInfo.dwPlayerStatus;
		m_playInfo.dwTrackNum = notiInfo.playInfo.dwTrackNum;
		m_playInfo.dwTrackIndex = notiInfo.playInfo.dwTrackIndex;
		m_playInfo.dwTrackPos = notiInfo.playInfo.dwTrackPos;
		m_playInfo.dwTrackLen = notiInfo.playInfo.dwTrackLen;
		m_playInfo.strTrackTitle = notiInfo.playInfo.strTrackTitle;
		m_playInfo.strAlbum = notiInfo.playInfo.strAlbum;
		m_playInfo.strArtistName = notiInfo.playInfo.strArtistName;		
		m_playInfo.dwArtwork = notiInfo.playInfo.dwArtwork;
	}

	public void closeOption() {
		// Forwards to the main page, and does nothing when there is none.
		if(mCurrentMainView != null) {
			mCurrentMainView.closeOption();
		}
	}
	@Override
	public void DoSyncDevice(boolean bIsOnline) {
		super.DoSyncDevice(bIsOnline);
		TitleBar tb = TCApp.getTitleBar();
		if(tb == null)
			return;
		if(isStopFragment())
			return;
		if(bIsOnline)
			tb.setNowPlayingModule(3, " iPod");
		else
			tb.setNowPlayingModule(-1, null);			
	}
	
	@Override
	public void ShowNowPlaying() {
		super.ShowNowPlaying();
		if(TCApp.getTitleBar() == null)
			return;
		if(isStopFragment())
			return;
		ShowNowPlayingPage();
	}
}
