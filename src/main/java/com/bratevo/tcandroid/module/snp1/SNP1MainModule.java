/*
 * Runs the screens for one networked player: it reads the device's address, MAC and chosen service
 * from the fragment's data bundle, then drives connection and service entry through MainTimer step
 * callbacks (onTimer_Start, onTimer_GotoService and the other onTimer_ methods). Status
 * notifications reach onRecv_Noti, which compares them with the g_statInfo, g_playInfo and
 * g_trackInfo mirrors, copies them in, and picks a child page (BrowserMenu, NowPlaying or
 * Keyboard) or a popup from the page code nPageDetail. View changes are wrapped in SetUiRunnable,
 * while device commands run on thTCPCmd, thConnCheck or setThreadRunnable workers, so the mirrors
 * and page fields are written from several threads. init must run before any timer or notification
 * callback because it creates m_msComm and timer. exit finalizes both, joins the worker threads
 * and quits every child fragment and popup.
 */
package com.bratevo.tcandroid.module.snp1;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.snp1.data.MainTimer;
import com.bratevo.tcandroid.module.snp1.data.SNP1WiDockComm;
import com.bratevo.tcandroid.module.snp1.data.T;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.net.ConnectException;

/**
 * Child containers id_snp1_main and id_snp1_keyboard hold the current main page and the keyboard;
 * the two state listeners below keep mCurrentMainView and mKeyboardView in step with what is
 * attached.
 */
public class SNP1MainModule extends EventFragment {
	/**
	 * Menu codes stored under "menu" in bundles and passed to ShowMenuBrowserPage; MENU_SETTING
	 * (5) serves as the top page, which ShowMenuBrowserPage turns into browser_type 0.
	 */
	public static final int MENU_MY_MUSIC 	= 4;
	public static final int MENU_SIRIUS_XM = 2;
	public static final int MENU_PANDORA = 0;
	public static final int MENU_V_TUNER = 3;
	public static final int MENU_RHAPSODY = 1;
	public static final int MENU_SETTING = 5;

	/**
	 * The drawable is handed to EventFragment as this module's background.
	 */
	public SNP1MainModule() {
		super(R.drawable.background_panel);
	}
	
	/**
	 * Set and cleared only through mMainFragmentStateListener; getPageHnd and the notification
	 * logic read it to learn which page is shown.
	 */
	public DefaultFragment		mCurrentMainView;			// 현재 main 화면
	public DefaultFragment 		mKeyboardView = null;		// Browser Keyboard
	/**
	 * Each popup reference is cleared by its own onDestroy callback, so a non-null value means
	 * that popup is still alive; getPageHnd and onTimer_OhMyGot depend on this.
	 */
	public NotificationType0 	mNotificationType0 = null;
	public NotificationType1 	mNotificationType1 = null;
	public NotificationType2 	mNotificationType2 = null;
	
	private final String FILE_VERSION_STR = "1.0.2012.05151";

	/**
	 * Mirrors of the last applied notification; onRecv_Noti compares incoming values with them
	 * before copyNotiValue overwrites them, so every comparison must come before the copy.
	 */
	T.SNP_STATUS_INFO g_statInfo;
	T.SNP_PLAY_INFO g_playInfo;
	T.SNP_TRACK_CONTROL_INFO g_trackInfo;

	/**
	 * Placeholder address values; init replaces them from the bundle, and onTimer_Start step 2 may
	 * replace the IP again with one resolved from the MAC.
	 */
	private String strTargetIP = "192.168.168.100";
	private String strTargetMac = "00:80:92:40:0C:3D";
	public String strRoomName = "Home Theater";	 // Room Name
	/**
	 * 0 to 5 select a service in setServiceNameFromIndex; -2, -3 and -4 pick the special entry
	 * paths in goIn, and any other value falls back to the device name.
	 */
	public int nServiceIndex;		// ServiceID
	public String strSNP1Name = "";
	public String strServiceName = "";	// snp-1에 등록된 Service Name
	public String strPlayCategoryName = "";	// 재생중인 Service Name
	/**
	 * Filled in onTimer_Start step 2 and compared with notiInfo.strClientIP to tell this client's
	 * notifications from another client's.
	 */
	public String strMyIp = "";
	public SNP1WiDockComm m_msComm = null;
	public MainTimer	timer = null;

	/**
	 * Page code of the current screen: ShowMenuBrowserPage stores its argument, ShowNowPlayingPage
	 * stores 18, ShowKeyboardPage 19 and ShowConfirmPage 1 to 4; onRecv_Noti, goBack and the
	 * timers switch on it.
	 */
	public boolean bIsChildResumed = false;
	public int nPageDetail = 0;	
	/**
	 * Set true once a notification has been acted on; while true, IsGotoFromNoti pages only mirror
	 * notifications instead of navigating. goIn, cmdNowPlayingPage and the worker threads clear it
	 * to let the next notification navigate again.
	 */
	public int nBeforePage = 0;	
	public boolean bIsNotiPass = false;	
	
	/* thread 제어 변수 */
	Thread thTCPCmd, thConnCheck;
	/**
	 * Stop flags read by the worker loops; ThreadStop and ConnCheckThreadStop set a flag, join the
	 * thread, then clear it so the next worker starts with false.
	 */
	private boolean bIsTCPCmdThreadStop = false;	// thTCPCmd 쓰레드 중단을 위한 변수
	private boolean bIsConnCheckThreadStop 	= false;	// thConnCheck 쓰레드 중단을 위한 변수
	
	/**
	 * Nonzero while a keyboard search is running; ShowMenuBrowserPage then leaves popups up, and
	 * the keyboard timeout resets it to 0.
	 */
	public int nSearchType = 0;
	public String strSearchText = "";
	/**
	 * Passed whole, all 256 bytes, to PandoraDeleteListMulti when deleting stations.
	 */
	public byte[] btPandoraDelStationList = new byte[256];	// 선택한 delete station list array
	public String strBrowserListTitle = "";
	public String strAlbumNameToAddtoPlaylist = "";
	/**
	 * Set when another client's notification forced the top page; while true, an inactivity notice
	 * does not open a second confirm popup.
	 */
	public boolean bIsShowNoti = false;
	/**
	 * Countdown read once per onTimer_HideNoti call; -1 means idle, and a start value of 3 hides
	 * the popups on the third tick.
	 */
	public int nNotiCloseCnt = -1;	// 0까지 줄어들면 HideNoti() 수행
	public int nNotiCloseCnt2 = -1;
	/**
	 * dispatchTouchEvent resets it to 30 on every touch; onTimer_GoBackFromTimeOut counts it down
	 * and acts on the page when it reaches 0.
	 */
	public int nGoBackCnt = -1;	// 0까지 줄어들면 페이지 이동
	/**
	 * True from onTimer_Start step 3 until a reconnect; onTimer_OhMyGot does nothing while it is
	 * false.
	 */
	public boolean bIsConnected = false;
	public byte[] ByteMac = new byte[6];
	
	public boolean m_bCommFail = false;	// CommFail
	/**
	 * Makes the next category-24 browse notification open page 7 instead of page 6, after which
	 * onRecv_Noti clears it.
	 */
	public boolean bIsGobackForDeleteStations = false;
	
	/**
	 * QUIT removes the fragment from the child manager, DETACHED hides the main container and
	 * drops the reference, and any other state makes the fragment current and shows the container.
	 */
	private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if (state == ITCData.FragmentState.QUIT) {
							FragmentManager fm = getChildFragmentManager();
							FragmentTransaction tran = fm.beginTransaction();
							tran.remove(fragment);
							tran.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							id_snp1_main.setVisibility(View.GONE);
							mCurrentMainView = null;
						} else {
							mCurrentMainView = fragment;
							id_snp1_main.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.print("mMainFragmentStateListener " + " fragment : " + fragment + " state : " + state);
				}
			});
		}
	};

	/**
	 * Same state handling as the main listener, applied to the keyboard container and
	 * mKeyboardView.
	 */
	private DefaultFragment.OnFragmentStateListener mKeyboardFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if (state == ITCData.FragmentState.QUIT) {
							FragmentManager fm = getChildFragmentManager();
							FragmentTransaction tran = fm.beginTransaction();
							tran.remove(fragment);
							tran.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							id_snp1_keyboard.setVisibility(View.GONE);
							mKeyboardView = null;
						} else {
							mKeyboardView = fragment;
							id_snp1_keyboard.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					log.print("mPopupFragmentStateListener " + " fragment : " + fragment + " state : " + state);
				}
			});
		}
	};
	private View mRoot;
	private View id_snp1_main;
	private View id_snp1_keyboard;

	/**
	 * Re-reads "menu" only when a bundle is present, refreshes the page indicator and reruns init,
	 * which rebuilds the mirrors, comm object and timer from mData.
	 */
	@Override
	public void updateView() {
		if (mData != null) {
			menu = mData.getInt("menu", 0);
		}
		TCApp.getStatusBar().setPageInfo(makePageIndicator(null, false));
		init();
	}
	/**
	 * Stays -1 until onCreateView or updateView reads "menu" from the bundle, defaulting to 0 when
	 * the key is absent.
	 */
	private int menu = -1;
	/**
	 * The layout must be inflated into the container before init runs, because init looks up both
	 * child containers through mRoot.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.snp1_module_main, viewGroup);
		init();
	}

	/**
	 * Shows a waiting indicator that updateMainView hides once the first page is attached, and
	 * resets the page state before any notification arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ShowWaiting();
		menu = mData.getInt("menu", 0);
		bIsNotiPass = false;
		nPageDetail = 0;
		nBeforePage = 0;
		bIsChildResumed = false;
		
		TCApp.getStatusBar().setPageInfo(makePageIndicator(null, false));
		
		// The touch listener returns true, so touches on the empty root are consumed there rather
		// than passed on.
		FrameLayout root = new FrameLayout(getActivity());
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		populateViewForOrientation(inflater, root);

		return root;
	}

	/**
	 * Every touch restarts the 30-tick back countdown; the event itself is not passed on from
	 * here.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		nGoBackCnt = 30;
	}

	/**
	 * Re-applies the last fetched artwork bytes, which may be null before any fetch, and clears
	 * the status-bar page indicator.
	 */
	public void onResume() {
		super.onResume();
		setArtwork(imgData);
		TCApp.getStatusBar().setPageInfo(null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Tearing down the view also tears down the connection, timers and threads through exit.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		exit();
	}

	/**
	 * mRoot must already be inflated; init reads the connection data from mData, builds fresh
	 * mirrors, creates SNP1WiDockComm and MainTimer, then starts the connect sequence.
	 */
	public void init() {
		mCore.m_nCurrModule = 4;
		
		// findViewById on mRoot, so a call before populateViewForOrientation would find no root.
		id_snp1_main = mRoot.findViewById(R.id.id_snp1_main);
		id_snp1_keyboard = mRoot.findViewById(R.id.id_snp1_keyboard);
		// Fresh mirrors mean the first notification after init is compared with default values and
		// is likely to count as a change.
		g_statInfo = new T.SNP_STATUS_INFO();
		g_playInfo = new T.SNP_PLAY_INFO();
		g_trackInfo = new T.SNP_TRACK_CONTROL_INFO();
	
		// SNP-1 IP address
		strTargetIP = mData.getString("ip");
		// Bundle keys read here: ip, mac, name, ServiceId (default 0), snpname and ByteMac;
		// ByteMac is later passed to the MAC lookup in getSNP1IPAddress.
		strTargetMac = mData.getString("mac");
		strRoomName = mData.getString("name");
		nServiceIndex = mData.getInt("ServiceId", 0);
		strSNP1Name = mData.getString("snpname");
		ByteMac = mData.getByteArray("ByteMac");
		
		log.print("-------------------------------------------------------------");
		log.print(String.format("Room Name  : [%s]", strRoomName));
		log.print(String.format("Service ID : [%d]", nServiceIndex));
		log.print(String.format("SNP-1 IP   : [%s]", strTargetIP));
		log.print(String.format("SNP-1 Mac. : [%s]", strTargetMac));
		log.print(String.format("SNP-1 Name : [%s]", strSNP1Name));
		log.print("-------------------------------------------------------------");
		log.print("[getStateInfo] strTargetIP:" + strTargetIP);
		mCore.StopNoti();
		
		// Both objects receive this fragment and call back into it, so they have to exist before
		// any onTimer_ or onRecv_Noti call.
		m_msComm 		= new SNP1WiDockComm(this);
		timer 	  		= new MainTimer(this);
		// Initial target for commands; onTimer_Start step 2 overwrites it with the result of
		// getSNP1IPAddress.
		m_msComm.m_strSNP1Ip = strTargetIP;

		// In the three-argument calls of this class the arguments read as delay, timer id and next
		// step, the id matching the getStep argument of the handler; timer 0 is the one
		// onTimer_Start reads.
		timer.setTimer(10, 0);	// Start of the timer
	}
	
	/**
	 * Returns without change when the activity is finishing or the fragment is null; otherwise it
	 * hides the waiting indicator, attaches the main listener and replaces whatever is in
	 * id_snp1_main.
	 */
	private void updateMainView(DefaultFragment fragment) {
		if (getActivity().isFinishing()) return;
		if (fragment == null) return;
		HideWaiting();

		FragmentManager fm = getChildFragmentManager();
		if (fragment != null) {
			// The listener must be set before the transaction so the new fragment's state reports
			// update mCurrentMainView.
			fragment.setOnFragmentStateListener(mMainFragmentStateListener);
			FragmentTransaction tran = fm.beginTransaction();
			tran.replace(R.id.id_snp1_main, fragment);
			// commitAllowingStateLoss lets the replacement go through even after the activity
			// state has been saved.
			tran.commitAllowingStateLoss();
		}
	}	
	
	/**
	 * Same replacement as updateMainView, into the keyboard container, and it leaves the waiting
	 * indicator as it is.
	 */
	private void updateKeyboardView(DefaultFragment fragment) {
		if (getActivity().isFinishing()) return;
		if (fragment == null) return;

		FragmentManager fm = getChildFragmentManager();
		if (fragment != null) {
			fragment.setOnFragmentStateListener(mKeyboardFragmentStateListener);
			FragmentTransaction tran = fm.beginTransaction();
			tran.replace(R.id.id_snp1_keyboard, fragment);
			tran.commitAllowingStateLoss();
		}
	}
	
	public int getMenu() {
		return menu;
	}
	
	/**
	 * Stops sources of new work first (comm, then timer), then joins the worker threads, then
	 * quits the child pages and popups; -1 clears the title bar's now-playing module.
	 */
	public void exit() {
		log.print("exit() =============================================================== start");
		log.print("EXIT snp-1 MODULE ");
		
		if (m_msComm != null) {
			m_msComm.finalize2(); m_msComm = null;
		}
		if (timer != null) {
			timer.finalize2(); timer = null;
		}
		
		// Each join blocks the calling thread until the worker returns.
		ThreadStop();
		ConnCheckThreadStop();
		
		// quit lets each fragment report QUIT or DETACHED to its listener; the reference is
		// cleared here as well so later calls see null at once.
		if (mCurrentMainView != null) mCurrentMainView.quit();
		mCurrentMainView = null;
		
		if (mKeyboardView != null) mKeyboardView.quit();
		mKeyboardView = null;
		
		if (mNotificationType0 != null) mNotificationType0.quit();
		mNotificationType0 = null;

		if (mNotificationType1 != null) mNotificationType1.quit();
		mNotificationType1 = null;
		
		if (mNotificationType2 != null) mNotificationType2.quit();
		mNotificationType2 = null;
		
		TCApp.getTitleBar().setNowPlayingModule(-1, null);
		
		log.print("exit() =============================================================== end");
	}
	
	/**
	 * Only the artwork loop checks bIsTCPCmdThreadStop between attempts; the other thTCPCmd
	 * workers are simply waited for until they finish their command.
	 */
	private void ThreadStop() {
		try {
			if (thTCPCmd != null)	{
				if(thTCPCmd.isAlive() == true)	{
					bIsTCPCmdThreadStop = true;
					log.print("thTCPCmd.join()");
					// Join errors are caught and logged, leaving the stop flag true until the next
					// successful stop clears it.
					thTCPCmd.join();
					log.print("thTCPCmd.join() - end");	
					bIsTCPCmdThreadStop = false;
				}
			}		
		}
		catch(Exception e)	{
			log.e("ThreadStop() Error :" + e.getMessage());
		}
	}

	/**
	 * The connection-check loop tests bIsConnCheckThreadStop at the top of each pass, so the join
	 * returns after at most one command and its sleep.
	 */
	private void ConnCheckThreadStop() {
		try {
			if (thConnCheck != null) {
				if(thConnCheck.isAlive() == true)	{
					bIsConnCheckThreadStop = true;
					log.print("thConnCheck.join()");
					thConnCheck.join();
					log.print("thConnCheck.join() - end");	
					bIsConnCheckThreadStop = false;
				}
			}
		}
		catch(Exception e)	{
			log.e("ConnCheckThreadStop() Error :" + e.getMessage());
		}
	}

	/**
	 * Computed by onRecv_Noti before the mirrors are updated and passed to
	 * NowPlaying.SetPlayInfoFM.
	 */
	boolean bIsTrackChanged = false;	// 트랙에 대한 변화?
	boolean bIsPlayStateChanged = false;// 플레이상태 변화?

	/**
	 * Last text shown in popup type 0; onRecv_Noti tests it for the "Starting" prefix.
	 */
	public String strMsgContent = "";
	/**
	 * Set when goIn jumps straight to a category page; while set, goIn's tail does not reset
	 * nCurrView and nDepth.
	 */
	public boolean bIsBaroEDong = false;
	/**
	 * Failed state-info attempts in a row, cleared after a success in onTimer_Start step 2.
	 */
	int nConnectErrCnt = 0;
	int nGetstatusCnt = 0;
	String strMsg = "";
	/**
	 * Category recorded just before gotoService; onTimer_GotoService step 7 compares it with the
	 * current category.
	 */
	int nCurrCategoryBakup = -1;
	/**
	 * Set when the top page was forced by a timeout; onTimer_OhMyGot reopens the top page and
	 * clears it.
	 */
	boolean bIsGoTopLevel = false;
	private boolean mTopExec = false;

	/**
	 * Noti received callback.
	 */
	public void onRecv_Noti(T.SNP_NOTI_INFO notiInfo)
	{		
		// Notifications that arrive while the fragment is stopped are dropped without updating the
		// mirrors.
		if (!getIsThisModule()) return;

		log.print("[onRecv_Noti] ");

		// View code 7 is dropped before anything is compared or copied.
		if(notiInfo.statInfo.nCurrView == 7){
			log.print("[onRecv_Noti] notiInfo.statInfo.nCurrView == T.TV.TRANS_STATUS");
			return;
		}

		// 트랙관련값 체인지여부 판단
		bIsTrackChanged = false;
		// Any difference in track, album, artist or title marks a track change, for example a new
		// track name with the same album.
		if(!notiInfo.playInfo.strTrackName.equals(g_playInfo.strTrackName)){
			bIsTrackChanged = true;
		}
		if(!notiInfo.playInfo.strAlbumName.equals(g_playInfo.strAlbumName)){
			bIsTrackChanged = true;
		}
		if(!notiInfo.playInfo.strArtistName.equals(g_playInfo.strArtistName)){
			bIsTrackChanged = true;
		}
		if(!notiInfo.playInfo.strTitle.equals(g_playInfo.strTitle)){
			bIsTrackChanged = true;
		}

		// A move from play status 3 to 5 is not counted as a track change, so no artwork fetch
		// starts for it.
		if(g_statInfo.nPlayStatus == 3 && notiInfo.statInfo.nPlayStatus == 5){
			bIsTrackChanged = false;	// 에러처리 
		}

		// 트랙이 체인지됬으면 albumart를 가져온다.
		if(bIsTrackChanged && notiInfo.statInfo.nPlayStatus > 0){
			// Artwork is fetched on a worker thread, and timer 6 (handled by onTimer_SetTitle,
			// which stops it once nothing plays) starts with a 5000 delay.
			StartThread_GetArtWorkImg();
			timer.setTimer(5000L, 0L, 6, 0, 0, false);
		}

		// 플레이상태 체인지 여부 판단
		bIsPlayStateChanged = false;
		// Compared before the copy, so the flag reflects the old and new status of this one
		// notification.
		if(notiInfo.statInfo.nPlayStatus != g_statInfo.nPlayStatus){
			bIsPlayStateChanged = true;
		}

		//inactive 체크...
		if(notiInfo.statInfo.InactivityStatus != 0 && nPageDetail != 1) {
			// Inactivity outside confirm page 1 opens the confirm popup and returns without
			// copying, so the stale mirrors stay in place for the next comparison.
			log.print("[onRecv_Noti] notiInfo.statInfo.InactivityStatus != 0");
			if(!bIsShowNoti){	// 중복처리 에러...
				ShowConfirmPage(1);
			}else{
				log.print("[onRecv_Noti] 아직 goto top 한후에 SNP-1 is used by others...메시지가 안뜬상태...");
			}
			return;
		}
		
		log.print(String.format("[onRecv_Noti] notiInfo.statInfo.nCurrView = %d", notiInfo.statInfo.nCurrView));
		// View 8 while on the confirm page (1) or now playing (18) copies the values and returns
		// to the top page.
		if(notiInfo.statInfo.nCurrView == 8){
			log.print("[onRecv_Noti] notiInfo.statInfo.nCurrView == 8------------------------#########");

			if(nPageDetail == 1 || nPageDetail == 18){
				copyNotiValue(notiInfo);
				ShowMenuBrowserPage(MENU_SETTING);
				return;
			}
		}

		// Off the top page, a notification from another client whose IP is not mCore.m_szBSIP
		// sends this screen to the top unless a page 14 to 17 is open.
		if(nPageDetail != 5){	// snp-1 top이아닌경우
			if(strMyIp.compareTo(notiInfo.strClientIP) != 0){	// 내 ip가 아닌것일때...
				log.print(String.format("[onRecv_Noti] ########### MRX-10 IP : [%s]", mCore.m_szBSIP));	// mrx-10 아이피 출력...!!
				if(notiInfo.strClientIP.compareTo(mCore.m_szBSIP) == 0){
					log.print("[onRecv_Noti] MRX-10 ip !!");
				}else{
					boolean bIsGoBack = false;
					switch(nPageDetail){
					case 14:
					case 15:
					case 16:
					case 17:
						log.print("[onRecv_Noti] Do not GoTo SNP-1 Top ... settings 메뉴이므로..");
						break;
					default:	// 다른 페이즈일경우 Top로 가동
						bIsGoBack = true;
						break;
					}
					
					if(bIsGoBack){
						log.print("[onRecv_Noti] GoTo SNP-1 Top ...");
						copyNotiValue(notiInfo);
						bIsShowNoti = true;
						ShowMenuBrowserPage(MENU_SETTING);
						return;
					}
				}
			}
		}

		// Once bIsNotiPass is set, pages that IsGotoFromNoti lists only mirror values; on the top
		// page with no main view attached it reloads the top instead.
		if(!IsGotoFromNoti() && bIsNotiPass){
			log.print("[onRecv_Noti]IsGotoFromNoti() !!" + IsGotoFromNoti());
			log.print("[onRecv_Noti]bIsNotiPass !!" + bIsNotiPass);
			if(nPageDetail == 5 && getPageHnd() == 0){
				log.print("[onRecv_Noti] snp-1 top !!! then !!");
				ShowMenuBrowserPage(MENU_SETTING);
				return;
			}

			copyNotiValue(notiInfo);
			log.print("[onRecv_Noti] Noti.!!");
			return;
		}

		// Marks this notification as acted on, so later ones on IsGotoFromNoti pages stop
		// navigating until bIsNotiPass is cleared.
		bIsNotiPass = true;
		
		// On view 3, a nonzero NapError with a play status other than 5 shows an OK alert whose
		// text comes from GetNapaErrMsg.
		if(notiInfo.statInfo.nCurrView == 3){
			log.print("[onRecv_Noti] notiInfo.statInfo.nCurrView == 3");
			log.print("[onRecv_Noti] notiInfo.statInfo.NapError = " + notiInfo.statInfo.NapError);
			log.print("[onRecv_Noti] notiInfo.statInfo.nPlayStatus = " + notiInfo.statInfo.nPlayStatus);
			if(notiInfo.statInfo.NapError != 0 && notiInfo.statInfo.nPlayStatus != 5){
				copyNotiValue(notiInfo);
				ShowNoti1Page(GetNapaErrMsg(notiInfo.statInfo), "Alert", true);	// 에러값전달...
				return;
			}		
		}

		// Browse views 25, 30 and 11 rebuild the category page unless nothing moved.
		if(notiInfo.statInfo.nCurrView == 25 || notiInfo.statInfo.nCurrView == 30 || notiInfo.statInfo.nCurrView == 11){
			log.print(String.format("[onRecv_Noti] before Depth = %d, now depth = %d", g_statInfo.nDepth, notiInfo.statInfo.nDepth));
			log.print(String.format("[onRecv_Noti] before nCurrView = %d, now nCurrView = %d", g_statInfo.nCurrView, notiInfo.statInfo.nCurrView));
			log.print(String.format("[onRecv_Noti] before nCurrentCategory = %d, now nCurrentCategory = %d", g_statInfo.nCurrentCategory, notiInfo.statInfo.nCurrentCategory));
			log.print(String.format("[onRecv_Noti] this.getPageHnd() = %d", getPageHnd()));
			// 카테고리값, currView, 깊이가 같으면 재호출 금지!!
			if(g_statInfo.nDepth == notiInfo.statInfo.nDepth && g_statInfo.nCurrView == notiInfo.statInfo.nCurrView && g_statInfo.nCurrentCategory == notiInfo.statInfo.nCurrentCategory && strSearchText.length()==0){
				// Equal depth, view and category with no pending search text means the page would
				// be rebuilt unchanged, so only the values are copied; a nonempty search text
				// forces a reload.
				log.print("카테고리, currView, 깊이가 같으므로 재 호출 금지!!");
				copyNotiValue(notiInfo);
				return;
			}

			copyNotiValue(notiInfo);	// 값 복사...

			// With the keyboard shown, getPageHnd returns 6 only when the main view is neither
			// NowPlaying nor BrowserMenu; then the values are copied but no page is changed.
			if(getPageHnd() == 6){	// 키보드 페이즈일경우...
				log.print("[onRecv_Noti] 아직 noti창이 안떳으므로 pass!!");
				return;
			}

			// depth가 혹시라도 변한게 없더라도 카테고리가 변했다면 변한값에 의거해서 위치를 잡는다.
			switch(notiInfo.statInfo.nCurrentCategory){
			// Category to page map: 14 to 8, 24 to 6 (or 7 once after deleting stations), 3 to 11,
			// 4 to 13, 18 to 10; 27 keeps the current page and any other goes to the top.
			case 14:	/* rhapsody 경우 */
				ShowMenuBrowserPage(8);
				break;
			case 24:	/* 펜도라 경우 */
				if(!bIsGobackForDeleteStations)
				{
					ShowMenuBrowserPage(6);
				}
				else
				{
					ShowMenuBrowserPage(7);	// Delete Station page로 이동...
					bIsGobackForDeleteStations = false;
				}
				break;
			case 27:
				break;
			case 3:		/* vTuner 경우 */
				ShowMenuBrowserPage(11);
				break;
			case 4:		/* My Music 경우 */
				ShowMenuBrowserPage(13);
				break;
			case 18:		/* Sirius XM 경우 */
				ShowMenuBrowserPage(10);
				break;
			default:
				log.print("[onRecv_Noti] 비정상적인 카테고리인경우 top으로 가자!!");
				ShowMenuBrowserPage(MENU_SETTING);
				break;
			}
			// The search text is used once, so the next identical browse notification is treated
			// as a repeat.
			strSearchText = "";

			return;
		}

		// Now-playing views 2 and 10 are acted on only when they come from this client's own IP.
		if(notiInfo.statInfo.nCurrView == 2 || notiInfo.statInfo.nCurrView == 10){	// NowPlaying or NowPlaying w/ Lyrics Page ... 
			if(strMyIp.compareTo(notiInfo.strClientIP) != 0){	// 내 ip가 아닌것일때...
				log.print("[onRecv_Noti] That's not my noti!!!");
				return;
			}
			
			// Already on now playing: the repeat, shuffle and thumb values are refreshed first,
			// then the play info is pushed with both change flags.
			if(nPageDetail == 18){	// nowplaying page 일경우...
				// 혹시라도반복, 셔플 등 상태가 틀릴지 모를수 있으니 갱신한다.
				if(notiInfo.trackInfo.btRepeat != g_trackInfo.btRepeat || notiInfo.trackInfo.btShuffle != g_trackInfo.btShuffle || notiInfo.trackInfo.btThumbstatus != g_trackInfo.btThumbstatus){
					// The cast is guarded by the page handle, which is 4 only when
					// mCurrentMainView is a NowPlaying.
					if(getPageHnd() == 4){
						copyNotiValue(notiInfo);
						((NowPlaying) mCurrentMainView).SetStateInfoFM();
					}
				}
				if(getPageHnd() == 4){
					copyNotiValue(notiInfo);	// 값 복사...					
					((NowPlaying) mCurrentMainView).SetPlayInfoFM(bIsTrackChanged, bIsPlayStateChanged);
				}
				
				// Popup type 0 showing a "Starting" message while status is 3 means playback
				// began, so the now-playing page replaces the popup.
				if(  getPageHnd() == 1 && notiInfo.statInfo.nPlayStatus == 3 && strMsgContent.startsWith("Starting") ){	// starting 이므로...
					log.print("[onRecv_Noti] Noti 창으로 머물고 있는 경우 - go nowplaying page~");
					copyNotiValue(notiInfo);	// 값 복사...					
					ShowNowPlayingPage();
					return;
				}
			}else{	// 플레이 로딩 상태중인상태...
				// Away from now playing, statuses 0 and 1 only copy values; any other status, for
				// example 2, opens the now-playing page.
				if(notiInfo.statInfo.nPlayStatus != 0 && notiInfo.statInfo.nPlayStatus != 1){
					log.print("[onRecv_Noti] OK~ Go nowplaying page~");
					copyNotiValue(notiInfo);	// 값 복사...
					ShowNowPlayingPage();
					return;
				}else{
					log.print("[onRecv_Noti] 로딩 이전이라 NowPlaying Page로 가지말것!!");
					copyNotiValue(notiInfo);	// 값 복사...
					return;
				}
			}
		}

		// Every path that does not return earlier still copies, so the mirrors follow the device.
		copyNotiValue(notiInfo);	// 값 복사...
		log.print("[onRecv_Noti] End");
	}
	
	/**
	 * Page codes listed below return false, meaning notifications there are mirrored rather than
	 * navigated once bIsNotiPass is set; codes 0, 1, 6 and 18, among others, return true.
	 */
	boolean IsGotoFromNoti(){
		boolean 	   bIsGoto = true;	// default
		log.print(String.format("*--- IsGotoFromNoti() : %d", nPageDetail));
		switch(nPageDetail){
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			bIsGoto = false;
			break;
		default:
			break;
		}
		return bIsGoto;
	}
	
	/**
	 * Delegates with bIsFull set to true.
	 */
	void copyNotiValue(T.SNP_NOTI_INFO notiInfo){
		copyNotiValue(notiInfo, true);
	}

	/**
	 * Status fields are copied unconditionally; play and track fields are copied only when
	 * playInfo is non-null, and both under that one check.
	 */
	void copyNotiValue(T.SNP_NOTI_INFO notiInfo, boolean bIsFull){
		// statInfo
		g_statInfo.dwCurrentItem = notiInfo.statInfo.dwCurrentItem;
		// Copies field by field into the existing mirrors, so objects holding references to them
		// see the new values.
		g_statInfo.dwTotalItem = notiInfo.statInfo.dwTotalItem;
		g_statInfo.GraphicStatus = notiInfo.statInfo.GraphicStatus;
		g_statInfo.InactivityStatus = notiInfo.statInfo.InactivityStatus;
		g_statInfo.NapError = notiInfo.statInfo.NapError;
		g_statInfo.nCurrentCategory = notiInfo.statInfo.nCurrentCategory;
		g_statInfo.nCurrView = notiInfo.statInfo.nCurrView;
		g_statInfo.nDepth = notiInfo.statInfo.nDepth;
		g_statInfo.nPlayCategory = notiInfo.statInfo.nPlayCategory;
		g_statInfo.nPlayStatus = notiInfo.statInfo.nPlayStatus;
		g_statInfo.nPrevView = notiInfo.statInfo.nPrevView;
		g_statInfo.bIsRaphsodyChannelsPlayed = notiInfo.statInfo.bIsRaphsodyChannelsPlayed;
		g_statInfo.bIsTVDisplayOn = notiInfo.statInfo.bIsTVDisplayOn;

		// A null playInfo leaves the earlier play and track mirrors unchanged.
		if(notiInfo.playInfo == null) return;
		// playInfo
		g_playInfo.strTitle = notiInfo.playInfo.strTitle;
		g_playInfo.strArtistName = notiInfo.playInfo.strArtistName;
		g_playInfo.strAlbumName = notiInfo.playInfo.strAlbumName;
		g_playInfo.strTrackName = notiInfo.playInfo.strTrackName;
		g_playInfo.dwPlayTime = notiInfo.playInfo.dwPlayTime;
		g_playInfo.dwTotalTime = notiInfo.playInfo.dwTotalTime;
		g_playInfo.nBufferLevel = notiInfo.playInfo.nBufferLevel;
		g_playInfo.nIndexofItem = notiInfo.playInfo.nIndexofItem;
		g_playInfo.nTotalItem = notiInfo.playInfo.nTotalItem;

		// trackinfo
		g_trackInfo.btShuffle = notiInfo.trackInfo.btShuffle;
		// Repeat, shuffle and thumb status copied here are what onRecv_Noti compares on the next
		// now-playing notification.
		g_trackInfo.btRepeat = notiInfo.trackInfo.btRepeat;
		g_trackInfo.btThumbstatus = notiInfo.trackInfo.btThumbstatus;
		g_trackInfo.strTrackType = notiInfo.trackInfo.strTrackType;
		g_trackInfo.strNumOfChannel = notiInfo.trackInfo.strNumOfChannel;
		g_trackInfo.strBitRate = notiInfo.trackInfo.strBitRate;
	}

	/**
	 * Returns 0 with no main view, 4 for NowPlaying, 5 for BrowserMenu, and otherwise 6 for a
	 * keyboard, then 1, 2 or 3 for popup types 0, 1 and 2.
	 */
	int getPageHnd(){
		int nPage = 0;
		// Without a main view the result is 0 even when a keyboard or popup is shown.
		if(mCurrentMainView == null) return nPage;
		try{
			// The main-view checks come first, so NowPlaying with the keyboard open still returns
			// 4, not 6.
			if(mCurrentMainView instanceof SNP1MainModule){
				nPage = 0;
			} else if(mCurrentMainView instanceof NowPlaying){ // nowplaying 창..
				nPage = 4;
			} else if(mCurrentMainView instanceof BrowserMenu){ // 브라우저 메뉴중...
				nPage = 5;
			} else if (mKeyboardView != null){
				nPage = 6;
			} else if (mNotificationType0 != null){
				nPage = 1;
			} else if (mNotificationType1 != null){
				nPage = 2;
			} else if (mNotificationType2 != null){
				nPage = 3;
			}
		}catch(Exception e){
			nPage = 0;
			log.e(String.format("getPageHnd() error : [%s]", e.getMessage()));
		}
		return nPage;
	}

	/**
	 * True while the fragment is not stopped; every notification and timer entry point checks it
	 * first.
	 */
	public boolean getIsThisModule(){
		boolean bFlag = true;
		bFlag = !isStopFragment();
		return bFlag;
	}
	
	/**
	 * Plain notification with a spinner and no alert styling.
	 */
	void ShowNoti0Page(final String szMessage){
		ShowNoti0Page(szMessage, false, true);
	}

	/**
	 * bflag true gives an "Alert" title without a spinner; false gives "Notification" with a
	 * spinner.
	 */
	public void ShowNoti0Page(final String szMessage, final boolean bflag){
		ShowNoti0Page(szMessage, bflag, true);
	}
	
	/**
	 * An existing type-0 popup is updated in place; otherwise a new one is built and handed to
	 * mCore.send2UI. A null message would fail in the log line's replace call.
	 */
	void ShowNoti0Page(final String szMessage, final boolean bflag, final boolean flag0){
		if (!getIsThisModule()) return;

		SetUiRunnable(new Runnable() {
			public void run() {
				log.print("ShowNoti0Page()"); 
				log.print("===");
				log.print(String.format("[%s]", szMessage.replace("\n", "@")));
				log.print("===");
				// Recorded before display so onRecv_Noti can test the message text later.
				strMsgContent = szMessage;
				
				// The instanceof check is false for null, so it doubles as the test for whether
				// the popup is still alive.
				if (mNotificationType0 instanceof NotificationType0) {
					Bundle data = new Bundle();
					data.putString("title", !bflag ? "Notification" : "Alert");
					data.putBoolean("is_alert", bflag);
					data.putString("content", szMessage);
					data.putInt("timeout", -1);
					data.putBoolean("isSpinner", !bflag);
					data.putInt("nModuleUsing", -1);

					mNotificationType0.setBundle(data);
					mNotificationType0.updateView();
				}
				else {
					Bundle data = new Bundle();
					data.putString("title", !bflag ? "Notification" : "Alert");
					data.putBoolean("is_alert", bflag);
					data.putString("content", szMessage);
					data.putInt("timeout", -1);
					data.putBoolean("isSpinner", !bflag);
					data.putInt("nModuleUsing", -1);

					// A fresh popup starts with the bundle filled above and is shown through
					// mCore.send2UI.
					mNotificationType0 = new NotificationType0(ViewType.POPUP_D_ADD);

					mNotificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
						@Override
						public void onBtnClicked(NotificationFragment fragment, int groupId, int index) {
							mNotificationType0.quit();
						}

						@Override
						public void onTimeOut(NotificationFragment fragment) {

						}

						@Override
						public void onDestroy(NotificationFragment fragment) {
							// Clearing the reference here is what lets the next call create a new
							// popup.
							mNotificationType0 = null;
						}
					});

					mCore.send2UI(110, 100, mNotificationType0, data);
				}
			}
		});
	}
	
	/**
	 * OK popup titled "Notification" without alert styling.
	 */
	void ShowNoti1Page(final String szMessage){
		ShowNoti1Page(szMessage, "Notification", false);
	}

	/**
	 * Same reuse-or-create pattern as ShowNoti0Page, with an OK button and a caller-chosen title.
	 */
	void ShowNoti1Page(final String szMessage, final String strTitle, final boolean bflag){
		if (!getIsThisModule()) return;
		
		SetUiRunnable(new Runnable() {
			public void run() {
				log.print("ShowNoti1Page()"); 
				log.print("===");
				log.print(String.format("[%s]", szMessage.replace("\n", "@")));
				log.print("===");

				if (mNotificationType1 instanceof NotificationType1) {
					Bundle data = new Bundle();
					data.putString("title", strTitle);
					data.putBoolean("is_alert", bflag);
					data.putString("content", szMessage);
					data.putString("btn", "OK");
					data.putInt("timeout", -1);
					data.putInt("nModuleUsing", -1);

					mNotificationType1.setBundle(data);
					mNotificationType1.updateView();
				}
				else {
					Bundle data = new Bundle();
					data.putString("title", strTitle);
					data.putBoolean("is_alert", bflag);
					data.putString("content", szMessage);
					data.putString("btn", "OK");
					data.putInt("timeout", -1);
					data.putInt("nModuleUsing", -1);

					mNotificationType1 = new NotificationType1(ViewType.POPUP_D_ADD);

					mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
						@Override
						public void onBtnClicked(NotificationFragment fragment, int groupId, int index) {
							mNotificationType1.quit();
							// Closing the popup also moves the page code: 16 or 17 go back to 14
							// with a fresh 30-tick countdown, 22 goes to 18.
							switch(nPageDetail){
							case 16:
							case 17:
								nPageDetail = 14;
								nGoBackCnt = 30;
								break;
							case 22:
								nPageDetail = 18;
								break;
							default:
								break;
							}
						}

						@Override
						public void onTimeOut(NotificationFragment fragment) {

						}

						@Override
						public void onDestroy(NotificationFragment fragment) {
							mNotificationType1 = null;
						}
					});
					mCore.send2UI(110, 100, mNotificationType1, data);
					log.print("ShowNoti1Page() - end");
				}
			}
		});
	}

	/**
	 * Only asks each popup to quit; the references become null later through each popup's
	 * onDestroy callback.
	 */
	public void HideNoti(){
		if(mNotificationType0 != null){
			mNotificationType0.quit();
		}
		if(mNotificationType1 != null){
			mNotificationType1.quit();
		}
		if(mNotificationType2 != null){
			mNotificationType2.quit();
		}       
	}
	
	/**
	 * Creates a new yes/no popup each time; nPageDetail, set on the UI thread, decides the texts
	 * here and the action taken by ConfirmActionYes and ConfirmActionNo.
	 */
	void ShowConfirmPage(final int nPage){
		if (!getIsThisModule()) return;

		SetUiRunnable(new Runnable() {
			public void run() {
				nPageDetail = nPage;
				log.print("ShowConfirmPage()");

				// Any other popup is closed first, so the confirm popup is the only one on screen.
				HideNoti();
				
				Bundle data = new Bundle();
				switch(nPageDetail){
				case 1:	/* inactive */
					data.putString("title", "Notification");
					data.putString("btn_yes", "Yes -");
					data.putString("btn_no", "No -");

					data.putString("btn_yes_commnet", "Continue listening.");
					data.putString("btn_no_commnet", "Stop listening.");

					data.putString("content", "Are you still listening?");
					break;
				case 2:	/* artist or track */
					data.putString("title", "Notification");
					data.putString("btn_yes", "Artist");
					data.putString("btn_no", "Track");
					data.putString("content", "Which did you mean?\nWe found both tracks and artists that\nmatch your criteria.");
					break;
				case 3:	/* delete stations */
					data.putString("title", "Confirmation");

					data.putString("btn_yes", "Yes -");
					data.putString("btn_no", "No -");

					data.putString("btn_yes_commnet", "Delete stations");
					data.putString("btn_no_commnet", "Do not delete stations");

					data.putString("content", "Are you sure that you want to\ndelete the stations?");
					break;
				case 4:	/* erase all favorites */
					data.putString("title", "Notification");
					data.putString("btn_yes", "Yes -");
					data.putString("btn_no", "No -");

					data.putString("btn_yes_commnet", "Erase all favorites");
					data.putString("btn_no_commnet", "Do not erase favorites");
					
					data.putString("content", "Are you sure you want to erase all\nfavorites radio stations and podcasts?");
					break;
				}

				// Keys shared by every case; a page code outside 1 to 4 yields a popup carrying
				// only these keys.
				data.putBoolean("isShowCore", true);
				data.putInt("timeout", -1);
				data.putInt("nModuleUsing", -1);

				mNotificationType2 = new NotificationType2(ViewType.POPUP_D_ADD);

				mNotificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
					@Override
					public void onBtnClicked(NotificationFragment fragment, int groupId, int index) {
						try {
							playBeep();
							// Buttons are told apart by their layout group id; a click anywhere
							// else takes neither action.
							if (groupId == R.id.ll_noti_no_bg) {	/* no */
								ConfirmActionNo();
							} else if (groupId == R.id.ll_noti_yes_bg) {	/* yes */
								ConfirmActionYes();
							}
						}
						catch(Exception e) {
							log.print("onTouch() error : " + e);
						}
						finally {
							// The popup closes whether the action succeeded, failed or was not
							// matched.
							mNotificationType2.quit();
						}
					}

					@Override
					public void onTimeOut(NotificationFragment fragment) {

					}

					@Override
					public void onDestroy(NotificationFragment fragment) {
						mNotificationType2 = null;
					}
				});
				mCore.send2UI(110, 100, mNotificationType2, data);
				log.print("ShowConfirmPage() - end");
			}
		});
	}
	
	/**
	 * Sets page 18 at once, before the UI work runs, so notifications arriving in between already
	 * see the now-playing page code.
	 */
	void ShowNowPlayingPage(){
		log.print("ShowNowPlayingPage()");
		nPageDetail = 18;
		
		SetUiRunnable(new Runnable() {
			public void run() {
				// A NowPlaying already shown is quit before a new one is built.
				if (mCurrentMainView instanceof NowPlaying) {
						mCurrentMainView.quit();
				}
				
				Bundle data = new Bundle();

				// Play category to menu code: 24 to 0, 3 to 3, 4 to 4, 18 to 2, 14 to 1; any other
				// category leaves "menu" out of the bundle.
				switch(g_statInfo.nPlayCategory) {
				case 24:	/* 펜도라 경우 */
					data.putInt("menu", MENU_PANDORA);
					break;
				case 3:		/* vTuner 경우 */
					data.putInt("menu", MENU_V_TUNER);
					break;
				case 4:		/* My Music 경우 */
					data.putInt("menu", MENU_MY_MUSIC);
					break;
				case 18:		/* Sirius XM 경우 */
					data.putInt("menu", MENU_SIRIUS_XM);
					break;
				case 14:		/* rhapsody 경우 */
					data.putInt("menu", MENU_RHAPSODY);
					// Passes the negation of bIsRaphsodyChannelsPlayed.
					data.putBoolean("rhapsody_is_station", !g_statInfo.bIsRaphsodyChannelsPlayed);
					break;
				}

				NowPlaying fragment = new NowPlaying(SNP1MainModule.this);
				fragment.setBundle(data);
				updateMainView(fragment);
				
				// Popups and the keyboard are closed once the now-playing page is attached.
				HideNoti();
				if (mKeyboardView != null) mKeyboardView.quit();

				log.print("ShowNowPlayingPage() - end");
			}
		});
	}

	/**
	 * Sends command -76 on a worker and then clears bIsNotiPass, so the next notification may
	 * navigate again.
	 */
	public void cmdNowPlayingPage() {
		setThreadRunnable(new Runnable() {
			@Override
			public void run() {				
				try {
					m_msComm.snpCommandControl((byte) -76);
					bIsNotiPass = false;
					// Setting the view to 0 makes the mirror differ from views 25, 30 and 11, so
					// the next browse notification is not discarded as a repeat.
					g_statInfo.nCurrView = 0;
				}
				catch(Exception e) {
				
				}
			}
		});
	}

	
	/**
	 * Skipped while the fragment is stopped; otherwise the stored page code decides browser_type
	 * for a new BrowserMenu, and any BrowserMenu already shown is quit first.
	 */
	void ShowMenuBrowserPage(final int nPage){
		log.print(String.format("ShowMenuBrowserPage(%d)", nPage));
		if (isStopFragment()) {
			log.print("ShowMenuBrowserPage() this.m_pMain.m_bFinishSNP == true");
			return;
		}

		SetUiRunnable(new Runnable() {
			public void run() 
			{
				nPageDetail = nPage;
				
				if (mCurrentMainView instanceof BrowserMenu) {
							mCurrentMainView.quit();
				}
				
				Bundle data = new Bundle();

				/* 해당 메뉴에 대한 브라우저 사항 구분데이터 값 설정 */
				switch(nPageDetail){
				// browser_type map: page 5 gives 0, page 6 gives 4 on view 11 and 1 otherwise,
				// page 7 gives 3, page 15 gives 2, and any other page gives 1; for example
				// ShowMenuBrowserPage(MENU_SETTING) gives 0.
				case 5:	// snp-1 top에 대한 경우이므로..
					data.putInt("browser_type", 0);
					break;
				case 6:
					if(g_statInfo.nCurrView == 11)
						data.putInt("browser_type", 4);
					else
						data.putInt("browser_type", 1);
					break;
				case 7:
					data.putInt("browser_type", 3);
					break;
				case 15:
					data.putInt("browser_type", 2);					
					break;
				default:
					data.putInt("browser_type", 1);
					break;
				}

				BrowserMenu fragment = new BrowserMenu(SNP1MainModule.this);
				fragment.setBundle(data);
				updateMainView(fragment);

				// During a search the popups stay up, so a search popup remains while the result
				// page loads.
				if(nSearchType == 0){
					HideNoti();
				}

				log.print("ShowMenuBrowserPage() - end");
			}
		});
	}
	
	/**
	 * Any open keyboard is quit first; nothing more happens while stopped or when the keyboard
	 * page (19) is already current.
	 */
	void ShowKeyboardPage(final int nType){	/* nType = searchtype */
		if(mKeyboardView != null) mKeyboardView.quit();
		
		if (isStopFragment()) {
			log.print("ShowKeyboardPage() this.bIsDestroying == true");
			return;
		}

		if(nPageDetail == 19){
			log.print("ShowKeyboardPage() 이미 떠있음... then pass!!");
			return;
		}
		
		SetUiRunnable(new Runnable() {
			public void run() 
			{
				nPageDetail = 19;	// 키보드 페이지
				nSearchType = nType;
				
				String str = null;
				// Search type to label; types outside 1 to 9 put a null "selected" into the
				// bundle.
				switch (nSearchType){
				case 1:	str = "enter favorite track or artist";	break;
				case 2:	str = "artist";	break;
				case 3:	str = "album"; break;
				case 4:	str = "track"; break;
				case 5:	str = "keyword";	break;
				case 6:	str = "create playlist"; break;
				case 7:	str = "rename playlist"; break;
				case 8:	str = "Stations";	break;	// Pandora... Station Seach
				case 9:	str = "Podcasts";	break;	// Pandora... Podcast Seach
				}								
				
				Bundle data = new Bundle();
				data.putString("selected", str);

				Keyboard fragment = new Keyboard(SNP1MainModule.this);
				fragment.setBundle(data);
				updateKeyboardView(fragment);
			}
		});
	}

	/**
	 * Brings the device to the chosen service after connecting. Each path reopens UDP after the
	 * closeUDP below, except the checkAccount paths, which leave that to onTimer_GotoService; any
	 * failure schedules a reconnect through timer 0 step 1.
	 */
	public void goIn() {
		log.print(String.format("###### goIn() 1 nServiceIndex = %d ######", nServiceIndex));
		try {
			// Runs on a worker through setThreadRunnable, so goIn does not wait for the TV
			// command.
			SetTVOnOff();

			m_msComm.closeUDP();
			
			// An inactive device on view 28 only gets UDP reopened; the inactivity notification
			// then drives the confirm popup.
			if (g_statInfo.InactivityStatus != 0 && g_statInfo.nCurrView == 28) {
				log.print("[goIn()]Inactive 상태!!");
				log.print("----- UDP open!");
				if(!m_msComm.openUDP()) throw new Exception("open udp error!!");
				return;
			}
			
			switch(nServiceIndex)
			{
			// Values -2 and -3 derive the service from the device's current view through
			// resetServiceIndex.
			case -2:
			case -3:
				resetServiceIndex();
				if (IsServiceShow()) {
					log.print(String.format("[goIn()] ----- IsPlayingNow %b",IsPlayingNow()));				
					// Command -76 is sent only while IsPlayingNow holds.
					if(IsPlayingNow())	// 플레이중인 상태     -->>> play 페이즈로 이동...
						m_msComm.snpCommandControl((byte) -76);
					
					bIsNotiPass = false;
					// View 0 and depth 99 make the next browse notification differ from the
					// mirrors, so onRecv_Noti rebuilds the page instead of treating it as a
					// repeat.
					g_statInfo.nCurrView = 0;
					log.print("[goIn()] ----- 2UDP open!");
					if(!m_msComm.openUDP()) throw new Exception("open udp error!!");
					g_statInfo.nDepth = 99;
				} else {
					ShowMenuBrowserPage(MENU_SETTING);
					log.print("[goIn()] ----- 1UDP open!");
					if(!m_msComm.openUDP()) throw new Exception("open udp error!!");
				}
				break;
			// Opens the top page and sets bIsNotiPass, so later notifications on listed pages only
			// mirror values.
			case -4:	//  top 페이즈로 배치
				resetServiceIndex();
				log.print("[goIn()] Syc.... mode , --> go top snp-1");
				ShowMenuBrowserPage(MENU_SETTING);

				bIsNotiPass = true;
				log.print("[goIn()] ----- 0 UDP open!");
				if(!m_msComm.openUDP()) throw new Exception("open udp error!!");
				break;
			default:
				setServiceNameFromIndex(nServiceIndex);
				// Category and service index must agree: 24 with 0, 14 with 4, 18 with 5, 3 with
				// 2, 4 with 1. For example category 24 with index 1 goes to checkAccount, which
				// switches service through the timer.
				if (IsServiceShow()) {	/* service 활성화 여부 확인 */
					// 기존 select해놓은 서비스 정보와 비교하여 틀린경우체크..
					if(g_statInfo.nCurrentCategory == 24 && nServiceIndex != 0){
						checkAccount();
						break;
					}else if(g_statInfo.nCurrentCategory == 14 && nServiceIndex != 4){
						checkAccount();
						break;
					}else if(g_statInfo.nCurrentCategory == 18 && nServiceIndex != 5){
						checkAccount();
						break;
					}else if(g_statInfo.nCurrentCategory == 3 && nServiceIndex != 2){
						checkAccount();
						break;
					}else if(g_statInfo.nCurrentCategory == 4 && nServiceIndex != 1){
						checkAccount();
						break;
					}else{
						log.print("[goIn()] 동일한 service를 선택한경우!");
						
						// 자신의 카테고리로 전환을 요청할경우
						if(IsPlayingNow()){
							// Same service and it is the one playing: command -76 is sent, then
							// the common tail runs.
							if(g_statInfo.nCurrentCategory == g_statInfo.nPlayCategory){
								m_msComm.snpCommandControl((byte) -76);
							}else if(g_statInfo.nCurrView != 25){
								checkAccount();
								break;
							}
						}else{
							// Not playing and not on browse view 25: the service is entered
							// through checkAccount; on view 25 the category page opens directly.
							if(g_statInfo.nCurrView != 25){
								checkAccount();
								break;
							}else{
								log.print("[goIn()] 바로 이동!!");
								bIsBaroEDong = true;
								// 현재 카테고리를 체크해서 해당 menu 로 바로 이동한다...
								switch(g_statInfo.nCurrentCategory)
								{
								case 3:
									ShowMenuBrowserPage(11);
									break;
								case 4:
									ShowMenuBrowserPage(13);
									break;
								case 14:
									ShowMenuBrowserPage(8);
									break;
								case 24:
									ShowMenuBrowserPage(6);
									break;
								case 18:
									ShowMenuBrowserPage(10);
									break;
								default:
									log.print("[goIn()] 비정상적인 카테고리인경우 top으로 가자!!");
									ShowMenuBrowserPage(MENU_SETTING);
									break;
								}
								HideNoti();
							}
						}
					}
				} else {
					// A hidden service sends the user to the top page instead.
					ShowMenuBrowserPage(MENU_SETTING);
					log.print("[goIn()] ----- 3UDP open!");
					if(!m_msComm.openUDP()) throw new Exception("open udp error!!");
					break;
				}
				// Common tail for the same-service cases: navigation re-enabled, mirrors reset
				// unless a direct jump already placed the page, then UDP reopened.
				bIsNotiPass = false;
				if(!bIsBaroEDong) g_statInfo.nCurrView = 0;
				
				log.print("[goIn()] ----- 4 UDP open!");
				if(!m_msComm.openUDP()) throw new Exception("open udp error!!");

				if (!bIsBaroEDong) g_statInfo.nDepth = 99;
				break;
			}
		} catch(Exception e) {
			// Errors from openUDP or the device commands land here and retry the connection after
			// 1000.
			log.print("goIn() error " + e);
			timer.setTimer(1000, 0, 1);
		}
		finally {
			log.print(String.format("###### goIn() nServiceIndex = %d ###### - end", nServiceIndex));
		}
	}

	/**
	 * Reads the device's show/hide settings; a failed read is ignored and the model keeps whatever
	 * values it was built with. Indices outside 0, 1, 2, 4 and 5 count as shown.
	 */
	private boolean IsServiceShow(){
		boolean bFlag = true;
		T.SNP_HIDESHOW model = new T.SNP_HIDESHOW();
		try {
			m_msComm.GetServiceConf(model);
		} catch(Exception e) {}
		
		switch(nServiceIndex)
		{
		case 0:// Pandora
			bFlag = model.pandora;
			break;
		case 1:
			bFlag = model.mymusic;
			break;
		case 5:	// sirius
			bFlag = model.sirius;
			break;
		case 4:	// rhapsody
			bFlag = model.rhapsody;
			break;
		case 2:// vTuner
			bFlag = model.iradio;
			break;
		}
		return bFlag;
	}

	/**
	 * Statuses 2, 3 and 4 count as playing; 0, 1, 5 and above, and negatives do not.
	 */
	public boolean IsPlayingNow(byte nPlayStatus){
		boolean bFlag = false;	// 정지된 상태 멈춤...
		if(nPlayStatus >= 2 && nPlayStatus < 5){
			bFlag = true;	// 플레이중...
		}
		return bFlag;
	}
	
	public boolean IsPlayingNow(){
		return IsPlayingNow(g_statInfo.nPlayStatus);
	}

	/**
	 * Hands service entry to onTimer_GotoService by scheduling timer 2 after 100.
	 */
	private void checkAccount(){
		log.print(String.format("checkAccount()"));
		timer.setTimer(100, 2);
	}
	
	/**
	 * Views 2 and 10 take the service from the play category, views 25 and 30 from the browse
	 * category, and any other view sets index -1 with the device name as service name.
	 */
	void resetServiceIndex(){
		switch(g_statInfo.nCurrView){
		case 2:	// 현재 nowplaying 에 머물러 있는경우...
		case 10:
			resetServiceIndexFromCategory(g_statInfo.nPlayCategory);
			break;
		case 25:
		case 30:
			resetServiceIndexFromCategory(g_statInfo.nCurrentCategory);
			break;
		default:
			setServiceNameFromIndex(-1);			
			break;
		}
	}
	
	/**
	 * Inverse of the category check in goIn; an unknown category leaves the index and names
	 * unchanged.
	 */
	void resetServiceIndexFromCategory(byte nCategory)
	{
		switch(nCategory)
		{
		case 24:	/* 펜도라 경우 */
			setServiceNameFromIndex(0);
			break;
		case 3:		/* vTuner 경우 */
			setServiceNameFromIndex(2);
			break;
		case 4:		/* My Music 경우 */
			setServiceNameFromIndex(1);
			break;
		case 14:
			setServiceNameFromIndex(4);
			break;
		case 18:
			setServiceNameFromIndex(5);
			break;
		default:
			break;
		}
	}

	/**
	 * The parameter shadows the field, so the field is written through this.
	 */
	private void setServiceNameFromIndex(int nServiceIndex){
		this.nServiceIndex = nServiceIndex;
		switch(this.nServiceIndex){
		case 0:	// Pandora
			strServiceName = "Pandora";
			break;
		case 1:	// My Music
			strServiceName = "My Music";
			break;
		case 2:	// vTuner
			strServiceName = "vTuner";
			break;
		case 3:	// Settings Service
			strServiceName = "Settings";
			break;
		case 4:	// Rhapsody
			strServiceName = "Rhapsody";
			break;
		case 5: 
			strServiceName = "SiriusXM";
			break;
		default:	// etc
			strServiceName = strSNP1Name;
			break;
		}
		log.print(String.format("ServiceName : %s, index = %d", strServiceName, this.nServiceIndex));

		// The playing category's name is derived here too, falling back to the service name for
		// categories not listed.
		byte nCategory = g_statInfo.nPlayCategory;	// default;
		switch(nCategory)
		{
		case 24:
			strPlayCategoryName = "Pandora";
			break;
		case 4:
			strPlayCategoryName = "My Music";
			break;
		case 3:
			strPlayCategoryName = "vTuner";
			break;
		case 14:
			strPlayCategoryName = "Rhapsody";
			break;
		case 18:
			strPlayCategoryName = "SiriusXM";
			break;
		default:
			strPlayCategoryName = strServiceName;
			break;
		}
		log.print(String.format("strPlayCategoryName : %s", strPlayCategoryName));
	}
	
	/**
	 * Same map as in setServiceNameFromIndex; it also updates strPlayCategoryName as a side
	 * effect.
	 */
	public String getPlayCategoryName(){
		byte nCategory = g_statInfo.nPlayCategory;	// default;
		switch(nCategory)
		{
		case 24:
			strPlayCategoryName = "Pandora";
			break;
		case 4:
			strPlayCategoryName = "My Music";
			break;
		case 3:
			strPlayCategoryName = "vTuner";
			break;
		case 14:
			strPlayCategoryName = "Rhapsody";
			break;
		case 18:
			strPlayCategoryName = "SiriusXM";
			break;
		default:
			strPlayCategoryName = strServiceName;
			break;
		}
		return strPlayCategoryName;
	}
	
	public void playBeep(){
		mCore.PlayHapticBeep();
	}

	/**
	 * Top page does nothing, page 14 returns to the top, pages 15 to 17 return to 14, and every
	 * other page asks the device to step back.
	 */
	public void goBack(){
		log.print("########### OSNP1MainActivity::goBack() ##########");
		log.print("this.nPageDetail = " + nPageDetail);

		switch(nPageDetail)
		{
		case 5:	// snp-1 top
			break;
		case 14:
			ShowMenuBrowserPage(MENU_SETTING);
			break;
		case 15:
		case 16:
		case 17:
			ShowMenuBrowserPage(14);
			break;
		default:
			PreviousPage();
			break;
		}		
	}
	
	/**
	 * Runs device commands and a 300 ms sleep on the calling thread; errors are dropped silently.
	 */
	public void PreviousPage()	{
		try {
			byte nCurrView = g_statInfo.nCurrView;

			// Now-playing views send command 91; view 10 first sends -76 and waits 300 ms before
			// it.
			if(nCurrView == 10) {
				m_msComm.snpCommandControl((byte) -76);
				Thread.sleep(300);
				m_msComm.snpCommandControl((byte) 91);
				return;
			} else if(nCurrView == 2) {
				m_msComm.snpCommandControl((byte) 91);
				return;
			}

			// Categories 24, 14, 18 and 3 step back only above depth 1, category 4 above depth 0;
			// at or below that the top page opens, and other categories do nothing.
			byte nCurrCategory = g_statInfo.nCurrentCategory;	/* catefory mode */
			switch(nCurrCategory){
			case 24: /* 펜도라 경우 */
			case 14: /* rhapsody 경우 */
			case 18: /* SiriusXM 경우 */
			case 3: 	/* vTuner 경우 */
				if(g_statInfo.nDepth > 1) {
					m_msComm.snpCommandControl((byte) 91);
				} else {
					ShowMenuBrowserPage(MENU_SETTING);
				}
				break;
			case 4:	/* My Music 경우 */
				if(g_statInfo.nDepth > 0) {
					m_msComm.snpCommandControl((byte) 91);
				}
				else {
					ShowMenuBrowserPage(MENU_SETTING);
				}	
				break;
			}
		} catch(Exception e) {
		
		}
	}
	
	/**
	 * Tries the MAC lookup up to five times with the arguments 45056 and 2000, and falls back to
	 * strTargetIP when every try returns 0.
	 */
	public String getSNP1IPAddress(){
		String strSNP1IP = strTargetIP;

		long dwIP = 0;
		int nCnt = 5;	// 10초 정도...
		// nCnt starts at 5 and is decremented after each zero result, so the fifth zero result
		// ends the loop.
		do {
			dwIP = mCore.m_pConnBS.GetIPAddressByMAC(ByteMac, 45056, 2000);
		} while( 0 == dwIP && --nCnt != 0);
		
		if(dwIP != 0){
			// The address is byte-swapped before DBParser formats it.
			strSNP1IP = DBParser.getIPAddress(CConnProv.swap((int)dwIP));	/* swap 필요 */
			log.print(String.format("SNP-1 IP = [%s] - new", strSNP1IP));
		}else{
			log.print(String.format("SNP-1 IP = [%s]", strSNP1IP));
		}
		return strSNP1IP;
	}

	/**
	 * Connect sequence on timer 0: step 0 logs and moves to 2, step 1 tears down and reconnects,
	 * step 2 resolves addresses and reads state, step 3 enters the service.
	 */
	public void onTimer_Start(){
		if (!getIsThisModule()) return;

		try{
			switch(timer.getStep(0)){
			case 0:	/* check versions */
				log.print("-----------------------------------------------------------------------");
				log.print("SNP-1 Module Version : 0.1.2014.07251");
				log.print("-----------------------------------------------------------------------");
				timer.setTimer(10, 0, 2);
				break;
			// Reconnect path: closes UDP and joins both workers before showing "Connecting...", so
			// no old thread keeps using the link.
			case 1: /* reconnect*/
				bIsConnected = false;
			
				m_msComm.closeUDP();
				ThreadStop();
				ConnCheckThreadStop();
				
				ShowNoti0Page("Connecting...", false, false);
				
				timer.setTimer(10, 0, 2);
				break;
			case 2:
				strMyIp = getLocalIpAddress();
				log.print(String.format("내 IP : [%s]", strMyIp));
				
				m_msComm.m_strSNP1Ip = strTargetIP;
				// The bundle IP is set first and then replaced by the MAC lookup result, which
				// falls back to that same IP.
				m_msComm.m_strSNP1Ip = getSNP1IPAddress();
				try {
					log.print(String.format("GetStateInfo - try cont = %d", nConnectErrCnt));
					m_msComm.getStateInfo(g_statInfo);
					// Timer 11 is started only after a successful state read.
					timer.setTimer(1000, 11);
				}catch(Exception e){
					// The counter is checked before it is incremented, so failures one to four
					// retry silently every 3000 and the fifth shows the alert.
					if(nConnectErrCnt > 3)
						ShowNoti0Page("Not Connected to SNP-1 Firmware", true);
					timer.setTimer(3000, 0, 2);
					nConnectErrCnt ++;
					return;
				}
				
				// A success clears the failure count and moves to step 3 after 10.
				nConnectErrCnt = 0;
				timer.setTimer(10, 0, 3);
				break;
			case 3:
				HideWaiting();
				// Timer 0 is killed before goIn, so the connect sequence does not run again unless
				// a reconnect restarts it.
				timer.killTimer(0, true);
				bIsConnected = true;
				goIn();	
				
				// After entering the service, timers 8, 9 and 10 are started at 1000, 1000 and
				// 5000.
				timer.setTimer(1000, 8);
				timer.setTimer(1000, 9);
				timer.setTimer(5000, 10);
				break;
			default:
				break;
			}
		}catch(Exception e){
			log.print("OSNP1MainActivity::onTimer_Start() Error :" + e);
		}

	}
	
	/**
	 * True while the timer-2 service-entry sequence runs; cleared at step 5 or 6.
	 */
	public boolean 	bIsGotoServiceing = false;
	/**
	 * Service entry on timer 2: step 0 shows progress, 1 checks credentials, 2 switches service, 3
	 * and 4 handle category 14's account, 5 finishes, 6 fails on purpose and 7 follows up after a
	 * timeout.
	 */
	public void onTimer_GotoService(){
		try {
			switch(timer.getStep(2)){
			// Indices 0, 4 and 5 check credentials first (step 1); the others go straight to step
			// 2.
			case 0:						
				bIsGotoServiceing = true;
				
				switch (nServiceIndex) {
				case 0:	// Pandora
					ShowNoti0Page("Connecting to Pandora\n\nChecking User credentials...");
					timer.setTimer(100, 2, 1);	// for check user account
					break;
				case 4:	// Rhapsody
					ShowNoti0Page("Connecting to Rhapsody\n\nChecking User credentials...");
					timer.setTimer(100, 2, 1);	// for check user account
					break;
				case 5:	// SiriusXM
					ShowNoti0Page("Connecting to SiriusXM Radio...\n\nChecking User credentials...");
					timer.setTimer(100, 2, 1);	// for check user account
					break;
				case 1: // My Music
					ShowNoti0Page("Connecting to My Music");
					timer.setTimer(100, 2, 2);	// goto service
					break;				
				case 2:	// vTuner
					ShowNoti0Page("Connecting to vTuner");
					timer.setTimer(100, 2, 2);	// goto service
					break;
				default:
					ShowNoti0Page("Connecting....");
					timer.setTimer(100, 2, 2);	// goto service					
					break;
				}
				break;
			case 1:	/* for check user account */
				T.SNP_VALIDATION_INFO validationInfo = new T.SNP_VALIDATION_INFO();
				// A zero validation flag for the chosen service shows an OK popup and moves to
				// step 6 after 3000, which ends the sequence through the catch block.
				m_msComm.getServiceActivateInfo(validationInfo);
				
				switch(nServiceIndex){
				case 0:	// pandora 
					if(validationInfo.pandora == 0){
						strMsg = "Pandora\nhas not be activated.\nYou will need to enter in your username and password.";
						ShowNoti1Page(strMsg);
						timer.setTimer(3000, 2, 6);/* Exception */
					}else{
						timer.setTimer(100, 2, 2); /* goto service */
					}
					break;
				case 4://rhapsody
					if(validationInfo.rhapsody == 0){
						strMsg = "Rhapsody\nhas not be activated.\nYou will need to enter in your username and password.";
						ShowNoti1Page(strMsg);
						timer.setTimer(3000, 2, 6);/* Exception */
					}else{
						timer.setTimer(100, 2, 2); /* goto service */
					}
					break;
				case 5: //siriusxm
					if(validationInfo.sirius == 0){
						strMsg = "SiriusXM\nhas not be activated.\nYou will need to enter\nin your username and password.";
						ShowNoti1Page(strMsg);
						timer.setTimer(3000, 2, 6);/* Exception */
					}else{
						timer.setTimer(100, 2, 2); /* goto service */
					}
					break;
				default:
					timer.setTimer(100, 2, 2); /* goto service */
					break;
				}
				break;
			case 2:	// goto service
				try {
					// The category is recorded first so step 7 can tell whether the switch took
					// effect despite a timeout.
					nCurrCategoryBakup = g_statInfo.nCurrentCategory;
					m_msComm.gotoService(nServiceIndex);
				}
				catch (java.net.SocketTimeoutException e) {
					// On a socket timeout UDP is reopened and step 7 checks the mirrors after
					// 1000; if UDP cannot be opened, timer 0 step 1 reconnects.
					log.print("----- UDP open!");
					if(!m_msComm.openUDP()) {
						timer.setTimer(3000, 0, 1);
						break;
					}
					timer.setTimer(1000, 2, 7);
					break;
				}
				catch(Exception e) {
					// Any other failure shows its message and ends the sequence through step 6.
					ShowNoti1Page(e.getMessage());
					timer.setTimer(3000, 2, 6);/* Exception */
					break;
				}
				//rhapsody 카테고리 설정 했을 경우
				if (nServiceIndex == 4)
				{
					// Index 4 goes through the category-14 account steps before finishing; every
					// other index finishes at step 5.
					timer.setTimer(100, 2, 3);/* Rhapsody */
				}
				else {
					timer.setTimer(100, 2, 5);
				}
				break;
			// Re-reads device state every 1000 until the current category becomes 14, then reads
			// the account.
			case 3:	// Rhapsody user account...
				log.print("GetStateInfo");
				m_msComm.getStateInfo(g_statInfo);
				if(g_statInfo.nCurrentCategory == 14){
					timer.setTimer(100, 2, 4);/* rhapsody user information */
				}else{
					timer.setTimer(1000, 2, 3);
				}
				break;
			case 4:	// Rhapsody user information
				T.SNP_RHAPSODY_ACCOUNT rhapsodyAccount = new T.SNP_RHAPSODY_ACCOUNT();
				m_msComm.getRhapsodyAccountInfo(rhapsodyAccount);
				
				// Account types 1 and 2 show trial or free-play information, for example freedays
				// 0, freeplay 0 and maxplay 25 gives the expired message with 25.
				switch(rhapsodyAccount.type){
				case 0:
					timer.setTimer(100, 2, 5);
					break;
				case 1:
				case 2:
					if(rhapsodyAccount.freedays != 0){
						strMsg = String.format("You have %d days left in\nyour free trial.", rhapsodyAccount.freedays);
						ShowNoti1Page(strMsg);
						timer.setTimer(3000, 2, 5);
					}else{
						if(rhapsodyAccount.freeplay > 0){
							strMsg = String.format("Free play %d left in your %d play.", rhapsodyAccount.freeplay, rhapsodyAccount.maxplay);
							ShowNoti1Page(strMsg);
							timer.setTimer(3000, 2, 5);
						}else if(rhapsodyAccount.freeplay == 0){
							strMsg = String.format("The %d free play has expired.\nYou can create an account at:\nwww.rhapsody.com", rhapsodyAccount.maxplay);
							ShowNoti1Page(strMsg);
							timer.setTimer(3000, 2, 5);
						}
					}
					break;
				default:
					break;
				}
				timer.setTimer(100, 2, 5);
				break;
			// Success: timer 2 is killed, navigation re-enabled and the view mirror reset so the
			// next browse notification rebuilds the page.
			case 5: // 서비스 스텝완료.
				log.print("Goto Service 성공!!");
				timer.killTimer(2, true);// 타이머종료!
				bIsGotoServiceing = false;
				bIsNotiPass = false;
				g_statInfo.nCurrView = 0;

				log.print("----- UDP open!");
				// If UDP cannot be opened, the whole connection restarts through timer 0 step 1.
				if(!m_msComm.openUDP()) {
					timer.setTimer( 3000, 0, 1 );
				}
				break;
			// Throwing routes the end of the sequence through the catch block, which kills timer
			// 2, opens the top page and reopens UDP instead of running goIn.
			case 6:	/* goIn 실행시키지 않기 위한방안... */
				log.print("###" + strMsg);
				bIsGotoServiceing = false;	// for timer exception
				throw new Exception(strMsg);
			// Continues after a timeout when the category changed from nCurrCategoryBakup or the
			// view is 25 or 30; otherwise this step schedules nothing.
			case 7:
				log.print("###########################");
				log.print(String.format("nCurrCategoryBakup = %d, g_statInfo.nCurrentCategory = %d", nCurrCategoryBakup, g_statInfo.nCurrentCategory));
				if(nCurrCategoryBakup != g_statInfo.nCurrentCategory){
					m_msComm.closeUDP();
					if(g_statInfo.nCurrentCategory == 14){
						timer.setTimer(100, 2, 3);
					}else{
						timer.setTimer(100, 2, 5);
					}
				}else{
					if(g_statInfo.nCurrView == 25 || g_statInfo.nCurrView == 30){
						m_msComm.closeUDP();

						if(g_statInfo.nCurrentCategory == 14){
							timer.setTimer(100, 2, 3);
						}else{
							timer.setTimer(100, 2, 5);
						}
					}
				}
				break;
			}
		} catch(Exception e) {
			// Shared failure path: timer 2 is killed, the top page opened and bIsNotiPass set so
			// later notifications on listed pages only mirror values.
			log.print("OSNP1MainActivity::onTimer_GotoService() Error :" + e);
			timer.killTimer(2, true);	// timer destroy
			ShowMenuBrowserPage(MENU_SETTING);
			bIsNotiPass = true;
			log.print("----- UDP open!");
			if(!m_msComm.openUDP()) {
				timer.setTimer( 3000, 0, 1 );
			}
		}
	}
	
	/**
	 * Kills timer 4 and opens the top page; bIsGoTopLevel lets onTimer_OhMyGot reopen the top if
	 * no page ends up attached.
	 */
	public void onTimer_GoTopLevel(){
		if (!getIsThisModule()) return;

		log.print("OSNP1MainActivity::OnTimer_GoTopLevel()");
		timer.killTimer(4, true);	// top으로 이동!!
		playBeep();

		ShowMenuBrowserPage(MENU_SETTING);
		bIsGoTopLevel = true;
	}

	/**
	 * Timer 6 runs only while something plays; it is killed the first time IsPlayingNow is false.
	 */
	public void onTimer_SetTitle(){
		if (!getIsThisModule()) return;

		try {
			if(IsPlayingNow() == false){
				log.print("killtimer() - TIMER_SET_TITLE");
				timer.killTimer(6, true);
			}

			switch(getPageHnd()){
			case 4:	// nowplaying page
				break;	
			}
		}		
		catch(Exception e){
			log.print("onTimer_SetTitle() error : " + e);
		}
	}
	
	/**
	 * From 3 the count goes 2, 1, 0 and hides on the third tick; from -1 it drops to -2 and is set
	 * back to -1, so it never reaches 0 while idle.
	 */
	public void onTimer_HideNoti(){	
		if(--nNotiCloseCnt == 0){
			HideNoti();
		}

		if(nNotiCloseCnt < 0){
			nNotiCloseCnt = -1;
		}else{
			log.print(" *--- nNotiCloseCnt =" + nNotiCloseCnt);
		}
	}

	/**
	 * Back countdown driven by nGoBackCnt, acting on the page when it reaches 0.
	 */
	public void onTimer_GoBackFromTimeOut(){	
		// While button state 0 equals 1, the count still falls but bounces from 1 back to 2, so it
		// cannot reach 0; after release it goes 2, 1, 0 and fires.
		if(mCore.m_byButtonState[0] == 1)
		{
			if(--nGoBackCnt == 1)
				nGoBackCnt++;
			return;
		}		
		log.print("******--- nGoBackCnt =" + nGoBackCnt);
		
		// The stop check comes after the button hold handling, so a held button keeps the count
		// from expiring even while stopped.
		if (!getIsThisModule()) return;
		
		// At 0: pages 14 and 15 go to the top, page 4 opens page 11, and the keyboard page closes
		// the keyboard and shows now playing or the top depending on IsPlayingNow.
		if(--nGoBackCnt == 0){
			log.print(" *--- this.nPageDetail =" + nPageDetail);
			switch(nPageDetail){
			case 14:
			case 15:
				bIsGoTopLevel = true;
				ShowMenuBrowserPage(MENU_SETTING);
				break;
			case 4:
				ShowMenuBrowserPage(11);
				break;	
			case 19:	/* 키보드 페이지 */
				nSearchType = 0;//reset search type
				if(IsPlayingNow()){// 정지상태가 아닌경우 플레이 페이즈로, 아닌경우는 top로 이동한다!
					ShowNowPlayingPage();
				}else{
					ShowMenuBrowserPage(MENU_SETTING);
				}
				if (mKeyboardView != null) mKeyboardView.quit();			
				break;
			}
		}

		// Values below zero collapse to -1 so the countdown stays idle until a touch or popup sets
		// it again.
		if(nGoBackCnt < 0){
			nGoBackCnt = -1;
		}else{
			log.print(" *--- nGoBackCnt =" + nGoBackCnt);
		}
	}

	/**
	 * Recovery when nothing is on screen: with no NowPlaying or BrowserMenu page, no popup and a
	 * live connection, it reopens the top or the current category's page.
	 */
	public void onTimer_OhMyGot(){
		try {
			if(mCurrentMainView instanceof NowPlaying){
				return;
			}else if(mCurrentMainView instanceof BrowserMenu){
				return;
			}else if(mNotificationType0 != null){
				return;
			}else if(mNotificationType1 != null){
				return;
			}else if(mNotificationType2 != null){
				return;
			}

			if(bIsConnected == false){
				return;
			}
			
			log.print(String.format("@@@@@@@@@@@@@@@@ OH!! NO~~~~~ @@@@@@@@@@@@@@@"));

			// A forced top-level move takes priority and is consumed here.
			if(bIsGoTopLevel){
				ShowMenuBrowserPage(MENU_SETTING);
				bIsGoTopLevel = false;
				return;
			}
			
			// Same category to page map as onRecv_Noti uses for browse notifications.
			switch(g_statInfo.nCurrentCategory) {
			case 3: 	/* vTuner 경우 */
				ShowMenuBrowserPage(11);
				break;
			case 4:	/* My Music 경우 */
				ShowMenuBrowserPage(13);					
				break;	
			case 24: /* 펜도라 경우 */
				ShowMenuBrowserPage(6);
				break;
			case 14: /* rhapsody 경우 */
				ShowMenuBrowserPage(8);
				break;
			case 18: /* SiriusXM 경우 */
				ShowMenuBrowserPage(10);
				break;
			default:
				log.print("비정상적인 카테고리인경우 top으로 가자!!");
				ShowMenuBrowserPage(MENU_SETTING);
				break;
			}			
		} catch(Exception e) {
			log.print(String.format("OSNP1MainActivity::onTimer_OhMyGot() error : [%s]", e.getMessage()));
		}
	}

	public void onTimer_SetStatusBar(){
	}
	
	/**
	 * The previous thTCPCmd worker is joined before the reference is replaced, so the artwork
	 * fetch does not overlap it.
	 */
	public void StartThread_GetArtWorkImg(){
		log.print("StartThread_GetArtWorkImg()");
		ThreadStop();
		
		thTCPCmd = new Thread(new Runnable() {
	  		public void run() {			                	
	  			SNP1MainModule.this.GetArtWorkImg();
			}
		});
		thTCPCmd.setName("OSNP1Main-StartThread_GetArtWorkImg");
		thTCPCmd.start();
	}
	
	// 네트워크 커넥션 체크용
	public void StartThread_ConnCheck(){
		// Sends command -6 roughly every 3000 ms until stopped; a refused connection restarts the
		// connect sequence at step 2 at once, timeouts loop again, and other errors are retried.
		log.print("StartThread_ConnCheck()");
		ConnCheckThreadStop();

		thConnCheck = new Thread(new Runnable() {
	  		public void run() {		
	  			// Counts other errors over the thread's life and is not reset on success, so the
	  			// fourth such error restarts the connection.
	  			int nCnt = 0;
	  			while(bIsConnCheckThreadStop == false){
		  			// While the fragment is stopped the loop skips the command and goes round
		  			// again.
		  			if (!getIsThisModule()) continue;
	
		  			log.print("Connect check!! ---------*");
		  			try{
		  				m_msComm.snpCommandControl((byte) -6);
		  				Thread.sleep(3000);
		  			}catch(ConnectException e){
		  				// Refused connection: the loop ends and timer 0 step 2 runs after 100.
		  				log.print("Connect check!! connect error : " + e);
		  				timer.setTimer(100, 0, 2);
		  				break;
		  			}catch(java.net.SocketTimeoutException e) {
		  				// Timeouts skip the sleep and send the next check at once.
		  				log.print("Connect check!! timeout error : " + e);
		  				continue;	
		  			} catch(Exception e) {
		  				log.print("Connect check!! error : " + e);
		  				// Errors one to three sleep 3000 and retry; the fourth schedules reconnect
		  				// step 2 and leaves the loop.
		  				if(++nCnt > 3){
			  				timer.setTimer(100, 0, 2);
		  				}else{
		  					try{
		  						Thread.sleep(3000);
		  					}catch(Exception ex){}
		  					continue;
		  				}				  					
		  				break;
		  			}
		  			
	  			}
  				// Reached when the stop flag is set or after a break.
  				log.print("StartThread_ConnCheck() - end");
			}
		});
		thConnCheck.setName("OSNP1MainActivity-StartThread_ConnCheck");
		thConnCheck.start();
	}
		
	/**
	 * Last fetched artwork bytes; null while a fetch runs or after all attempts failed. onResume
	 * re-applies them.
	 */
	public byte[] imgData = null;

	/**
	 * Tries up to 10 times with 300 ms between failures, stopping early when ThreadStop sets the
	 * flag, then hands the bytes to whichever page is shown.
	 */
	void GetArtWorkImg() {
		log.print("+++++++ GetArtWorkImg() +++++++");
		// Cleared first, so a failed or stopped fetch hands null to the page instead of the
		// previous track's image.
		imgData = null;
		
		int i = 0;
		while(i < 10) {				
			if(bIsTCPCmdThreadStop == true) break;	
				
			try{
				// Category 4 uses getUPnPAlbumArt; every other category uses getAlbumArt.
				if(g_statInfo.nPlayCategory == 4) {	//My Music
					T.SNP_ALBUM_ART_INFO albumInfo = new T.SNP_ALBUM_ART_INFO();
					m_msComm.getUPnPAlbumArt(albumInfo);
					imgData = albumInfo.RecvData;
					log.print("albumInfo.RecvData.length = " + albumInfo.RecvData.length);
				}
				else {
					T.SNP_ALBUM_ART_INFO albumInfo = new T.SNP_ALBUM_ART_INFO();
					m_msComm.getAlbumArt(albumInfo);
					
					log.print(String.format("URL = [%s]", albumInfo.strURL));
					imgData = albumInfo.RecvData;
					log.print("albumInfo.RecvData.length = " + albumInfo.RecvData.length);
				}
				// The first successful read ends the loop without using further attempts.
				break;
			}catch(Exception e){
				log.print("GetArtWorkImg() Error : " + e.getMessage());
				try{
					Thread.sleep(300);
				}catch(Exception ex){}
				i++;
			}
		}

		// Delivered by page handle: 0 to this fragment, 4 to NowPlaying, 5 to BrowserMenu; other
		// handles only log.
		SetUiRunnable(new Runnable() {
		  	public void run() {
		  		switch(getPageHnd()){
		  		case 0:
		  			setArtwork(imgData);
		  			break;
		  		case 4:// nowplaying page
		  			if(mCurrentMainView instanceof NowPlaying)
		  				((NowPlaying) mCurrentMainView).setArtwork(imgData);
		  			break;	
				case 5:// browser menu page
					if(mCurrentMainView instanceof BrowserMenu)
						((BrowserMenu) mCurrentMainView).setArtwork(imgData);
					break;
				default:
					log.print("####### getPageHnd()" + getPageHnd());
					break;
		  		}
			}
		});
		
		log.print("+++++++ GetArtWorkImg() +++++++ end ");
	}
	
	public void setArtwork(byte[] artwork) {
		log.print("OSNP1MainActivity::setArtwork()");
		if(artwork == null) {
			byte nCategory = g_statInfo.nPlayCategory;
			switch(nCategory) {
			case 3:	/* vTuner */
			case 4:	/* My Music */
			case 14:	/* rhapsody */
			case 18:	/* SiriusXM */
			case 24:	/* pandora */
				break;
			default:
				switch(nServiceIndex)
				{
				case 0:	/* pandora */
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * Acts on the confirm page stored in nPageDetail: page 1 sends -120 with 0x01 and re-enables
	 * navigation, 2 creates an "Artist" station, 3 deletes stations and 4 erases favorites.
	 */
	public void ConfirmActionYes(){
		try{
			switch(nPageDetail){
			case 1:
				m_msComm.snpCommandControl((byte) -120, (byte) 0x01);
				nPageDetail = 0;
				bIsNotiPass = false;
				break;
			case 2:
				StartThread_createNewStation("Artist");	// create new station			
				break;
			case 3:
				StartThread_deleteStation();	// delete stations			
				break;
			case 4:
				StartThread_deleteFavorites();	// delete all favorites
				break;
			}
		}
		catch(Exception e){
			log.print("ConfirmActionYes() error :" + e);
		}
	}

	/**
	 * Page 1 sends -120 with 0x02 and re-enables navigation; page 2 creates a "Track" station.
	 * Pages 3 and 4 only close the popup.
	 */
	public void ConfirmActionNo(){
		try{
			switch(nPageDetail){
			case 1:
				m_msComm.snpCommandControl((byte) -120, (byte) 0x02);
				bIsNotiPass = false;
				break;
			case 2:
				StartThread_createNewStation("Track");	// create new station
				break;
			}
		}catch(Exception e){
			log.e("ConfirmActionNo() error :" + e);
		}
	}
	
	/**
	 * @param strType
	 */
	private void StartThread_createNewStation(final String strType){
		// Uses strSearchText as the query and clears bIsNotiPass in finally, so the next
		// notification can navigate to the result whether or not creation succeeded.
		log.print("StartThread_createNewStation()");
		ShowNoti0Page("Searching\nPlease Wait...");
		ThreadStop();
		
		thTCPCmd = new Thread(new Runnable() {
	  		public void run() {
	  			try{
	  		  		// Runs on a new thTCPCmd after the previous one was joined.
	  		  		m_msComm.createNewStation(strType, strSearchText);
	  			}catch(Exception e){
	  				log.e("StartThread_createNewStation() error : " + e);	
	  			}finally{
	  				bIsNotiPass = false;
	  			}
			}
		});
		thTCPCmd.setName("OSNP1MainActivity-createNewStation");
		thTCPCmd.start();
	}
	
	/**
	 * 선택된 stationlist 를 삭제하라..
	 */
	private void StartThread_deleteStation(){
		// Deletes the stations in btPandoraDelStationList with a 10-second command timeout, then
		// puts the page back to 6 at depth 0 whatever the outcome.
		log.print("StartThread_deleteStation()");
		ShowNoti0Page("Deleting Seleted stations.\n\nPlease Wait...");			
				
		ThreadStop();
		
		thTCPCmd = new Thread(new Runnable() {
	  		public void run() {
	  			try{
	  				m_msComm.nTimeout = 10 * 1000;
	  				m_msComm.PandoraDeleteListMulti(btPandoraDelStationList);
	  				
	  				// On success the popup stays for 3000 ms of worker sleep, which also holds the
	  				// thread and delays the finally block.
	  				ShowNoti1Page("The selected stations are now deleted.");
	  				Thread.sleep(3000);					

	  			} catch (java.net.SocketTimeoutException e) {
	  				log.e("StartThread_deleteStation() timeout error : " + e);	
	  			} catch(Exception e){
	  				log.e("StartThread_deleteStation() error : " + e);	
	  				ShowNoti1Page("Delete Stations failed.", "Alert",true);
	  				// On failure the alert closes itself after three onTimer_HideNoti ticks, and
	  				// -76 is sent to the device.
	  				nNotiCloseCnt = 3;
	  				
	  				try{
	  					m_msComm.snpCommandControl((byte) -76);
	  				}catch(Exception ex){}
	  			}finally{
	  				// Page 6 and depth 0 are set even after a timeout, which only logs.
	  				nPageDetail = 6;
	  				g_statInfo.nDepth = 0;	// 현재 depth 갱신...
	  			}
			}
		});
		thTCPCmd.setName("OSNP1MainActivity-StartThread_deleteStation");
		thTCPCmd.start();
	}
		
	/**
	 * 펜도라 모든 스테이션 지운다...
	 */	
	private void StartThread_deleteFavorites(){
		// Sends command 114 and, on success, sets page 0 and depth 0; on failure shows an alert
		// for 3000 ms and then hides all popups.
		log.print("StartThread_deleteFavorites()");
		ShowNoti0Page("All favorites are now erase.");			
				
		ThreadStop();
		
		thTCPCmd = new Thread(new Runnable() {
	  		public void run() {
	  			try{
	  				m_msComm.snpCommandControl((byte) 114);
	  				nPageDetail = 0;	// top 페이즈로~
	  				g_statInfo.nDepth = 0;	// 현재 depth 갱신...
	  			} catch (java.net.SocketTimeoutException e) {
	  				log.e("StartThread_deleteFavorites() timeout error : " + e);
	  			} catch(Exception e){
	  				log.e("StartThread_deleteFavorites() error : " + e);
	  				ShowNoti1Page("Erase all favorites failed.", "Alert",true);
	  				try{
	  					Thread.sleep(3000);					
	  				}catch(Exception ex){}
	  				HideNoti();
	  			}
			}
		});
		thTCPCmd.setName("OSNP1MainActivity-StartThread_deleteFavorites");
		thTCPCmd.start();
		
	}
	
	/**
	 * 현재 사용사항에 대한 에러값 추가... 스트링으로 표시
	 */
	String GetNapaErrMsg(T.SNP_STATUS_INFO statInfo){
		// Play category 3 uses the first table, whose unknown codes give "The requested station is
		// not available"; other categories use the second, where unknown codes keep the default
		// "Station Unavailable".
		String    strMsg = "Station Unavailable";

		if(statInfo.nPlayCategory == 3){	/* vTuner */
			switch(statInfo.NapError){
			case 0:	
				strMsg = "life is good"; break;
			case 3:	
				strMsg = "Rhapsody access 'stolen' by another device"; break;
			case 5:	
				strMsg = "Unspecified error.\n\nPlease try it again..."; break;
			case 11:	
				strMsg = "Rhapsody subscription expired"; break;
			case 12:	
				strMsg = "Wrong license error"; break;
			case 13: 	
				strMsg = "Last.fm subscription error"; break;
			case 14:	
				strMsg = "Pandora subscription error"; break;
			case 15:	
				strMsg = "Sorry, this account is no longer active.\nPlease contact Pandora listener support at Pandora-support@pandora.com"; break;
			case 16:	
				strMsg = "Rhapsody Free Plays Reached"; break;
			case 17:	
				strMsg = "Rhapsody Non Free Station"; break;
			case 21:
				strMsg = "Sirius unauthorized stream"; break;	// sirius
			default:
				strMsg = "The requested station\nis not available."; break;
			}
		}
		else {
			switch(statInfo.NapError){
			case 0:	
				strMsg = "life is good"; break;
			case 1:	
				strMsg = "Server Error"; break;
			case 2:	
				strMsg = "Invalid Response"; break;
			case 3:	
				strMsg = "Rhapsody access 'stolen' by another device"; break;
			case 5:	
				strMsg = "Unspecified error.\n\nPlease try it again..."; break;
			case 6:	
				strMsg = "Server unexpectedly closed connection\n\nPlease try again..."; break;
			case 7:	
				strMsg = "Track file format error"; break;
			case 8:	
				strMsg = "Shoutcast server refuses to stream"; break;
			case 9:	
				strMsg = "Service unavailable at the Shoutcast server"; break;
			case 10:	
				strMsg = "Not enough processing power for this track"; break;
			case 11:	
				strMsg = "Rhapsody subscription expired"; break;
			case 12:	
				strMsg = "Wrong license error"; break;
			case 13: 	
				strMsg = "Last.fm subscription error"; break;
			case 14:	
				strMsg = "Pandora subscription error"; break;
			case 15:	
				strMsg = "Sorry, this account is no longer active.\nPlease contact Pandora listener support at Pandora-support@pandora.com"; break;
			case 16:	
				strMsg = "Rhapsody Free Plays Reached"; break;
			case 17:	
				strMsg = "Rhapsody Non Free Station"; break;
			case 18:
				strMsg = "File Size Zero Error"; break;
			case 19:
				// Codes 19 and 20 show the bare number as their text.
				strMsg = "19"; break;
			case 20:
				strMsg = "20"; break;
			case 21:
				strMsg = "Sirius unauthorized stream"; break;	// sirius
			}
		}
		return strMsg;
	}

	/**
	 * On a worker, compares the device's bIsTVDisplayOn with the local setting and sends command
	 * 20 only when they differ: argument 1 when the local value is false, 0 when it is true.
	 */
	public void SetTVOnOff(){
		setThreadRunnable(new Runnable() {
			public void run() {
				log.print("SetTVOnOff() --------------***");									
				try {
					boolean bTVStateFlag = g_statInfo.bIsTVDisplayOn;
					log.print("로컬 설정 : " + m_msComm.settingData.bIsTVDisplayOn);
					log.print("TV   설정 : "+ bTVStateFlag);

					if(bTVStateFlag == m_msComm.settingData.bIsTVDisplayOn) return;	// 같을땐 체인지를 안해준다...			
									
					if(m_msComm.settingData.bIsTVDisplayOn == false){	// 로컬변수가 turn off 일때..
						m_msComm.snpCommandControl((byte) 20, (byte) 1);
					}else{
						m_msComm.snpCommandControl((byte) 20, (byte) 0);
					}
				}catch(Exception e) {}				
				log.print("SetTVOnOff() --------------*** end");									
			}					
		});
	}
	
	public String getLocalIpAddress() {
		return NetworkUtils.getIPAddress(true);
	}
	
	/**
	 * When the title bar exists and the fragment runs, isTop selects module 4 with a label built
	 * from the play category, or clears the module with -1.
	 */
	@Override
	public void DoSyncDevice(final boolean isTop){
		super.DoSyncDevice(isTop);
		
		TitleBar pTitleBar = TCApp.getTitleBar();
		
		if (pTitleBar == null || isStopFragment())
			return;
		
		mTopExec = isTop;
		
		log.print("DoSyncDevice() --------------*** isTop : " + mTopExec);
	
		if(mTopExec) {
			String strCategory = null;
			// Play categories 24, 4, 14 and 18 get a label; any other category, 3 included, passes
			// null.
			switch(g_statInfo.nPlayCategory) {
			case 24: /* 펜도라 경우 */
				strCategory = " SNP-1 • Pandora";
				break;
			case 4:	/* My Music 경우 */
				strCategory = " SNP-1 • My Music";
				break;
			case 14: /* rhapsody 경우 */
				strCategory = " SNP-1 • Rhapsody";
				break;				
			case 18: /* SiriusXM 경우 */
				strCategory = " SNP-1 • SiriusXM";
				break;
			}			
			pTitleBar.setNowPlayingModule(4, strCategory);
		} else {
			pTitleBar.setNowPlayingModule(-1, null);
		}
	}
	
	@Override
	public void ShowNowPlaying(){
		super.ShowNowPlaying();
		
		TitleBar pTitleBar = TCApp.getTitleBar();
		
		if (pTitleBar == null || isStopFragment())
			return;
		
		// Only while something plays: command -76 is sent on a new thread stored in thTCPCmd, so a
		// later ThreadStop waits for it.
		if(IsPlayingNow()) {
			// Same steps as cmdNowPlayingPage: after the command, navigation is re-enabled and the
			// view mirror is reset so the next notification is not treated as a repeat.
			thTCPCmd = new Thread(new Runnable() {
				public void run() {					
					try {
						m_msComm.snpCommandControl((byte) -76);
						bIsNotiPass = false;
						g_statInfo.nCurrView = 0;
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			thTCPCmd.start();
		}			
	}

	public void onTouch(View v, MotionEvent event) {
		
	}

	@Override
	public void handleUIMessage(Message msg) {
		
	}

	@Override
	public void handleWorkThread(int msg, Object obj) {
		
	}

	public void setTitle(int nId) {
		
	}

	public String onTimer_GetArtwork() {
		return null;
	}
}
