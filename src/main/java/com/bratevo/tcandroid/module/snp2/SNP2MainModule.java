/*
 * Hosts the control screen for one networked music player, stacking four layers of child fragments
 * (main page, popup, notification, keyboard) and routing touches, page changes and device state
 * among them. A timer walks a start sequence: it finds the device's current IP address, reads its
 * play status over TCP, opens the first page for the requested service through goIn, and then arms
 * the periodic timers. After that, UDP notifications arrive in OnRecv_Noti, which updates the
 * shared status, time and track objects and switches between browser, now-playing and notification
 * pages. Three item lists (browse, current and search) hold the list data, and pList points at
 * whichever one is in use. A background thread fetches album artwork and hands it to the
 * now-playing page, and the result of each TCP call is read from m_Ret.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.DeezerComm;
import com.bratevo.tcandroid.module.snp2.logic.FavoritesComm;
import com.bratevo.tcandroid.module.snp2.logic.ImageManager;
import com.bratevo.tcandroid.module.snp2.logic.MyMusicComm;
import com.bratevo.tcandroid.module.snp2.logic.PandoraComm;
import com.bratevo.tcandroid.module.snp2.logic.RhapsodyComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2TCPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2UDPComm;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TCP_RETURN_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TIME_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TRACK_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SettingsMenuComm;
import com.bratevo.tcandroid.module.snp2.logic.SiriusXMComm;
import com.bratevo.tcandroid.module.snp2.logic.TimerManager;
import com.bratevo.tcandroid.module.snp2.logic.VTunerComm;
import com.bratevo.tcandroid.module.snp2.logic.WindowsMediaComm;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import java.util.Hashtable;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.data.DBParser;
import java.util.Arrays;
import android.util.Log;
import com.bratevo.tcandroid.module.snp2.logic.CommandDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_NOTI_INFO;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Message;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_PAN;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * Each page object receives this instance and reads or writes its public fields, so these fields
 * act as state shared across the whole module.
 */
public class SNP2MainModule extends EventFragment {

    private final String TAG = SNP2MainModule.class.getSimpleName();
    /**
     * View of root
     */
    private View mRoot;
    /**
     * View of main
     */
    private View id_snp2_main;
    /**
     * View of popup
     */
    private View id_snp2_popup;
    /**
     * View of Notif
     */
    private View id_snp2_notif;
    /**
     * View of Keyboard
     */
    private View id_snp2_keyboard;

    /**
     * The three view references below are never set directly when a page is opened: the matching
     * fragment-state listener sets each one once the fragment reports a live state, and clears it
     * on DETACHED.
     */
    public SNP2Base mCurrentMainView;
    public SNP2Base mCurrentPopupView;
	public SNP2Base mCurrentNotifView = null;

	
	//////////////////////////////////////// viewtype related
    public SNP2Base mKeyboardView;

	
	
	//////////////////////////////////////// comm class
    public SNP2UDPComm m_msComm = null;

    // protocol main comm objects
    public SNP2TCPComm m_msTCPComm = null;
    /**
     * Each comm object is created once by init and reused on later init calls, is flagged by
     * StopTCPCmd, gets the resolved device IP from getSNP2IPAddress, and is released and nulled by
     * commfinalize.
     */
    public PandoraComm m_msPandoraComm = null;
    public WindowsMediaComm m_msWindowsMeidaComm = null;
    public MyMusicComm m_msMyMusicComm = null;
    public RhapsodyComm m_msRhapsodyComm = null;
    public FavoritesComm m_msFavoriteComm = null;
    public SettingsMenuComm m_msSettingMenuComm = null;
    public VTunerComm m_msVTunerComm = null;
    public SiriusXMComm m_msSiriusXMComm = null;
    public DeezerComm m_msDeezerComm = null;

    /**
     * The timer drives the onTimer_* callbacks; timer 0 carries a step number that onTimer_Start
     * switches on to advance the start sequence.
     */
    public TimerManager timer = null;
    public ImageManager im = null;

	
	//////////////////////////////////////// comm vars
    public String strTargetIP = "192.168.123.187";
    /**
     * Overwritten from the fragment arguments in init and only written to the log.
     */
    private String strTargetMac = "0A:D0:0D:00:0B:AD";
    /**
     * Overwritten from the "name" argument in init; used for logging.
     */
    public String strRoomName = "Home Theater";
    public String strSNP2Name = "";
    /**
     * Replaced by the "ByteMac" argument in init; getSNP2IPAddress looks up the device's current
     * IP address by this value.
     */
    public byte[] ByteMac = new byte[6];

    /**
     * When true, every reset of nGoBackCnt uses 2 instead of 30, so the go-back countdown returns
     * to the now-playing page after far fewer ticks.
     */
    private boolean isJumpSpecialNowPlaying = false;

	
	//////////////////////////////////////// key value
    public int nServiceIndex;
	
	//////////////////////////////////////// detail page value
    public int nPageDetail = 0;
    /**
     * Set by ShowMoreOptionPage before it moves to page 11; copied back into nPageDetail when the
     * popup detaches.
     */
    public int nBeforePage = 0;


	// Last requested notification page

    public int nNotiPage = 0;
    /**
     * Set by ShowKeyboardPage only when a new keyboard is actually opened.
     */
    public int nSearchType = 0;
    public boolean bIsChildResumed = false;

    /**
     * Cleared when the start sequence resets at step 1 and set once it reaches step 4.
     */
    public boolean bIsConnected = false;

	
	//////////////////////////////////////// data
    public SNP2_STATUS_INFO g_statInfo = null;
    /**
     * Holds the latest time notification; its statInfo also receives the track's status after each
     * GetTrackInfo.
     */
    public SNP2_TIME_INFO g_playInfo = null;

    /**
     * Overwritten from each track-info notification; StartThread_GetArtWorkImg reads its artwork
     * URL and the fling notices read its names.
     */
    public SNP2_TRACK_INFO g_trackInfo = null;
    /**
     * Browse list, nListNo 0; the list-pointer methods clear it or switch pList to it depending on
     * the category being played.
     */
    public SNP2_ITEM_LIST m_list = null;
    /**
     * TCP calls report their outcome here; callers check bIsError right after a call, and
     * ShowNotiTCPRevError builds its notice from the title, message, type and timeout stored here.
     */
    public SNP2_TCP_RETURN_INFO m_Ret = new SNP2_TCP_RETURN_INFO();
	/**
	 * NowPlaying의 액션 즉, 현재 리스트의 선택된 곳을 플레이 해야 할 때는 {@link SNP2MainModule#m_Currlist}을
	 * 브라우징에서 TCP-IO의 결과로써 받아오는 리스트를 담아서 액션할 필요가 있는 경우 {@link SNP2MainModule#m_list}를 사용함.
	 */
    public SNP2_ITEM_LIST m_Currlist = null;
	/**
	 * 현재 사용 중인 리스트 ({@link SNP2MainModule#m_list}, {@link SNP2MainModule#m_Currlist}, {@link SNP2MainModule#m_Searchlist} 중 하나)를 가리킨다.
	 */
    public SNP2_ITEM_LIST pList = null;
    /**
     * Search list, nListNo 2; SetSearchListPointer records the previous list number in its
     * nBeforeListNo so SetList and SetListFromBrowserlist can send pList back.
     */
    public SNP2_ITEM_LIST m_Searchlist = null;

    /**
     * Passed as the starting buffer of every new DownloadArtwork worker.
     */
    public byte[] imgData = null;

    /**
     * GotoServiceTop sets this to null when it leaves now-playing for a service's top menu.
     */
    public ClassSNP2BrowserInfo PlayingInfo = new ClassSNP2BrowserInfo();
    public ClassSNP2BrowserInfo SelectedInfo = new ClassSNP2BrowserInfo();

    public static final String[] MusicServiceName = {"Favorites", "Napster", "Pandora", "My Music", "vTuner", "SiriusXM", "Windows Media", "Deezer"};
    /**
     * IsMusicServiceShowed reads the first nine entries, so the array must hold at least nine
     * before goIn runs.
     */
    public static int m_MusicService[];

    /**
     * Equals the loop bound of nine that IsMusicServiceShowed uses.
     */
    public static final int SNP2_MAX_MUSIC_SERVICE = 9;

    public NotificationList.OnNotiListener NotiHandler = null;
    public Keyboard.OnKeyboardListener KeyboardHandler = null;
	
    /**
     * Countdown for the automatic return to now-playing; -1 means idle, and track notifications
     * and step 4 reset it to 30 or 2.
     */
    public int nGoBackCnt = -1;
    public int nSelectedServiceIndex;
    /**
     * While true, onTimer_GoBackFromTimeOut returns without counting down.
     */
    public boolean bIsTCPCommuicating = false;

    public static final int COLOSE_NOTIF_TIMEOUT = 1000;
    /**
     * At most one artwork worker is referenced; StartThread_GetArtWorkImg either redirects a
     * running worker or replaces a finished one.
     */
    private DownloadArtwork mDownloadArtwork;
    public Thread thTCPCmd = null;
    /**
     * ThreadStop sets this while stopping thTCPCmd; it is cleared again only after a joining stop.
     */
    public boolean bIsTCPCmdThreadStop = false;

    public boolean bIsOffSite = false;
    public String strOffSiteIP = "203.0.113.74";
    /**
     * Replaced by the core's off-site port in init when off-site mode is on.
     */
    public int nOffSitePort = 60006;

    public boolean bIsRefreshList = false;

    /**
     * Set at step 4 of the start sequence when the account setup list has exactly four rows.
     */
    public boolean bIsAddedDeezer = false;

	/** TCPProcess 재진입 방지 Flag **/
    public boolean m_bIsTCPProcessing = false;
    /**
     * TCPProcessAync waits while either of these two flags is true before it calls TCPProcess.
     */
    public boolean m_bIsTCPProcessing2 = false;


	/**
	 * Cool-down counter for play control; play control becomes available
	 * again when it counts down to zero.
	 **/
    public int nPlayControlCnt = 0;

    /**
     * Records the flag SetList was last called with.
     */
    boolean bIsPlayAction = false;
    /**
     * GetListPointer clears this when the category being browsed differs from the one playing;
     * SetList reacts to the change and sets it back to true.
     */
    boolean bIsEqualCategory = true;
	/**
	 * 현재 카테고리.
	 * {@link #GetListPointer(int)}에서 카테고리를 설정한다.
	 */
    int nCurrentCategory = 0;
    int nSearchCategory = 0;
    /**
     * Set when a login in goIn fails, and also for service index 8.
     */
    public boolean bIsLoginFailed = false;
    /**
     * Consecutive failures of start step 2; reset to 0 on success.
     */
    int nConnectErrCnt = 0;
    /**
     * Consecutive failures of start step 3 (goIn); reset to 0 on success.
     */
    int nTCPErrCnt = 0;

	/**
	 * for SyncDevice
	 */
    private boolean mTopExec = false;
    /**
     * Service type last pushed to the title bar by DoSyncDevice; init resets it to -1, which no
     * real type equals, so the next sync always updates the bar.
     */
    private int nMusicServiceType = -1;

    public SNP2MainModule() {
        super(R.drawable.background_panel);
    }

    /**
     * init must run after the inflate because it looks up the four container views inside mRoot.
     * g_preNowPlayingInfo is created here rather than in init, so updateView keeps the last
     * backed-up valid value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.snp2_module_main, container, false);
        init();
        RegistBroadcastReceiver();
        g_preNowPlayingInfo = new SNP2_PRE_NOWPLAYING_INFO();
        return mRoot;
    }

    /**
     * A non-null value means the receiver is registered; RegistBroadcastReceiver checks it to
     * avoid registering twice.
     */
    BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Every non-null layer gets the event, in the order main, notification, keyboard, popup, not
     * just the topmost one.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        if (mCurrentMainView != null)
            mCurrentMainView.dispatchTouchEvent(ev);
        if (mCurrentNotifView != null)
            mCurrentNotifView.dispatchTouchEvent(ev);
        if (mKeyboardView != null)
            mKeyboardView.dispatchTouchEvent(ev);
        if (mCurrentPopupView != null)
            mCurrentPopupView.dispatchTouchEvent(ev);
    }

    /**
     * Re-running init keeps the existing comm objects and timer, but it recreates the status,
     * track and list objects and rereads the fragment arguments.
     */
    @Override
    public void updateView() {
        init();
        TCApp.getStatusBar().setPageInfo(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCApp.getStatusBar().setPageInfo(null);
    }

    /**
     * The receiver is removed first so a screen-on broadcast cannot start TCPProcess during
     * teardown. Next, StopTCPCmd flags every comm object, and only then does commfinalize release
     * them. The layers are quit and their references nulled, and the command thread is asked to
     * stop without a join. The artwork download is stopped without restart, and the title bar's
     * now-playing entry is cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegistBroadcastReceiver();
        StopTCPCmd();
        commfinalize();

        if (im != null) {
            im.finalize2();
            im = null;
        }

        if (timer != null) {
            timer.finalize2();
            timer = null;
        }
        if (mCurrentMainView != null) {
            mCurrentMainView.quit();
        }
        if (mCurrentPopupView != null) {
            mCurrentPopupView.quit();
        }
        if (mCurrentNotifView != null) {
            mCurrentNotifView.quit();
        }
        if (mKeyboardView != null) {
            mKeyboardView.quit();
        }
        mCurrentMainView = null;
        mCurrentPopupView = null;
        mCurrentNotifView = null;
        mKeyboardView = null;
        ThreadStop(false);

        if (mDownloadArtwork != null)
            mDownloadArtwork.stopDownload(false);

        TCApp.getTitleBar().setNowPlayingModule(-1, null);
    }

    /**
     * Releases each comm object and the timer, then nulls them. After this, bIsStopedTCPCmd and
     * getSNP2IPAddress dereference these fields without null checks, so init has to run again
     * before either of them is called.
     */
    private void commfinalize() {
        if (timer != null) {
            timer.finalize2();
            timer = null;
        }
        if (m_msComm != null) {
            m_msComm.finalize2();
            m_msComm = null;
        }
        if (m_msTCPComm != null) {
            m_msTCPComm.finalize2();
            m_msTCPComm = null;
        }
        if (m_msPandoraComm != null) {
            m_msPandoraComm.finalize2();
            m_msPandoraComm = null;
        }
        if (m_msWindowsMeidaComm != null) {
            m_msWindowsMeidaComm.finalize2();
            m_msWindowsMeidaComm = null;
        }
        if (m_msMyMusicComm != null) {
            m_msMyMusicComm.finalize2();
            m_msMyMusicComm = null;
        }
        if (m_msRhapsodyComm != null) {
            m_msRhapsodyComm.finalize2();
            m_msRhapsodyComm = null;
        }
        if (m_msFavoriteComm != null) {
            m_msFavoriteComm.finalize2();
            m_msFavoriteComm = null;
        }
        if (m_msSettingMenuComm != null) {
            m_msSettingMenuComm.finalize2();
            m_msSettingMenuComm = null;
        }
        if (m_msVTunerComm != null) {
            m_msVTunerComm.finalize2();
            m_msVTunerComm = null;
        }
        if (m_msSiriusXMComm != null) {
            m_msSiriusXMComm.finalize2();
            m_msSiriusXMComm = null;
        }
        if (m_msDeezerComm != null) {
            m_msDeezerComm.finalize2();
            m_msDeezerComm = null;
        }
    }

    /**
     * Only ValidValue is read or written here, by bIsDuplicateNowPlaingInfo and
     * backupPreNowPlayingInfo.
     */
    public class SNP2_PRE_NOWPLAYING_INFO {
        public int ValidValue;
        public String strArtistName;
        public String strAlbumName;
        public String strTrackName;
    }

    public SNP2_PRE_NOWPLAYING_INFO g_preNowPlayingInfo = null;

    /**
     * Runs on create and on every updateView. Module id 17 is written to the core, and the popup,
     * notification and keyboard layers are quit while the main layer is left as it is. Comm
     * objects are created only when missing. Status, track and list objects are recreated on every
     * call, and the fragment arguments replace the default device fields.
     */
    public void init() {
        mCore.m_nCurrModule = 17;
        if (mCurrentPopupView != null) {
            mCurrentPopupView.quit();
        }
        if (mCurrentNotifView != null) {
            mCurrentNotifView.quit();
        }
        if (mKeyboardView != null) {
            mKeyboardView.quit();
        }
        id_snp2_main = mRoot.findViewById(R.id.id_snp2_main);
        id_snp2_popup = mRoot.findViewById(R.id.id_snp2_popup);
        id_snp2_notif = mRoot.findViewById(R.id.id_snp2_notif);
        id_snp2_keyboard = mRoot.findViewById(R.id.id_snp2_keyboard);

        if (m_msComm == null)
            m_msComm = new SNP2UDPComm(this);
        if (m_msTCPComm == null)
            m_msTCPComm = new SNP2TCPComm(this);
        if (m_msPandoraComm == null)
            m_msPandoraComm = new PandoraComm(this);
        if (m_msWindowsMeidaComm == null)
            m_msWindowsMeidaComm = new WindowsMediaComm(this);
        if (m_msMyMusicComm == null)
            m_msMyMusicComm = new MyMusicComm(this);
        if (m_msRhapsodyComm == null)
            m_msRhapsodyComm = new RhapsodyComm(this);
        if (m_msFavoriteComm == null)
            m_msFavoriteComm = new FavoritesComm(this);
        if (m_msSettingMenuComm == null)
            m_msSettingMenuComm = new SettingsMenuComm(this);
        if (m_msVTunerComm == null)
            m_msVTunerComm = new VTunerComm(this);
        if (m_msSiriusXMComm == null)
            m_msSiriusXMComm = new SiriusXMComm(this);
        if (m_msDeezerComm == null)
            m_msDeezerComm = new DeezerComm(this);

        if (timer == null)
            timer = new TimerManager(this);
        if (im == null)
            im = new ImageManager();

        g_statInfo = new SNP2_STATUS_INFO();
        g_playInfo = new SNP2_TIME_INFO();
        g_trackInfo = new SNP2_TRACK_INFO();

        m_list = new SNP2_ITEM_LIST();
        m_Currlist = new SNP2_ITEM_LIST();
        m_Searchlist = new SNP2_ITEM_LIST();

        // These fixed numbers are how SetList, SetListFromBrowserlist and SetSearchListPointer
        // tell the three lists apart, so they must stay 0, 1 and 2.
        m_list.nListNo = 0;
        m_Currlist.nListNo = 1;
        m_Searchlist.nListNo = 2;

        // The getString calls return null when a key is missing, and the logging below tolerates
        // that, but ByteMac becomes null, which the address lookup in getSNP2IPAddress then
        // receives.
        strTargetIP = mData.getString("ip");
        strTargetMac = mData.getString("mac");
        strRoomName = mData.getString("name");
        nServiceIndex = mData.getInt("ServiceId", 0);
        strSNP2Name = mData.getString("snpname");
        ByteMac = mData.getByteArray("ByteMac");

        isJumpSpecialNowPlaying = mData.getBoolean("isJumpSpecialNowPlaying", false);

        log.print("-------------------------------------------------------------");
        log.print(String.format("Room Name  : [%s]", strRoomName));
        log.print(String.format("Service ID : [%d]", nServiceIndex));
        log.print(String.format("SNP-2 IP   : [%s]", strTargetIP));
        log.print(String.format("SNP-2 Mac. : [%s]", strTargetMac));
        log.print(String.format("SNP-2 Name : [%s]", strSNP2Name));
        log.print(String.format("SNP-2 isJumpSpecialNowPlaying : [%s]", isJumpSpecialNowPlaying));
        log.print("-------------------------------------------------------------");

        // Arms timer 0 with delay 10; onTimer_Start then switches on its step number, and each
        // branch re-arms timer 0 with the next step.
        timer.setTimer(10, 0);

        ////////////////////////////OFFSITE///////////////////////////////////////
        bIsOffSite = mCore.m_bOffSite;

        if (bIsOffSite) {
            strOffSiteIP = mCore.m_szOffSiteIP;
            nOffSitePort = mCore.m_nOffSitePort;
            log.print(String.format("Off-Site IP        : [%s]", strOffSiteIP));
            log.print(String.format("Off-Site PORT      : [%d]", nOffSitePort));
        }

        m_msComm.m_strSNP2Ip = strTargetIP;

        // Removes any waiting indicator that is still showing.
        HideWaiting();


        // Forces the next DoSyncDevice call to rewrite the title bar.
        nMusicServiceType = -1;
    }

    /**
     * The listener is attached before the replace so that the new fragment's state callbacks set
     * mCurrentMainView; this method itself never assigns it. commitAllowingStateLoss lets the
     * change go through even after the activity has saved its state.
     */
    private void updateMainView(SNP2Base snpBase) {
        if (getActivity().isFinishing())
            return;

        if (snpBase == null)
            return;
        FragmentManager manager = this.getChildFragmentManager();

        if (snpBase != null) {
            snpBase.setOnFragmentStateListener(mMainFragmentStateListener);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.id_snp2_main, snpBase);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern as updateMainView for the popup container; mCurrentPopupView is set later by
     * mPopupFragmentStateListener.
     */
    private void updatePopupView(SNP2Base snp2Base) {
        if (getActivity().isFinishing())
            return;
        if (snp2Base == null)
            return;
        if (snp2Base != null) {
            log.print("updatePopupView ++");
            FragmentManager manager = this.getChildFragmentManager();
            snp2Base.setOnFragmentStateListener(mPopupFragmentStateListener);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.id_snp2_popup, snp2Base);
            transaction.commitAllowingStateLoss();
            log.print("updatePopupView --");
        }
    }

    /**
     * Same pattern for the notification container; mCurrentNotifView is set later by
     * mNotifFragmentStateListener.
     */
    private void updateNotifView(SNP2Base snp2Base) {
        if (getActivity().isFinishing())
            return;
        if (snp2Base == null)
            return;

        FragmentManager manager = this.getChildFragmentManager();

        if (snp2Base != null) {
            snp2Base.setOnFragmentStateListener(mNotifFragmentStateListener);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.id_snp2_notif, snp2Base);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern for the keyboard container; mKeyboardView is set later by
     * mKeyboardFragmentStateListener.
     */
    private void updateKeyboardView(SNP2Base snp2Base) {
        if (getActivity().isFinishing())
            return;
        if (snp2Base == null)
            return;
        FragmentManager manager = this.getChildFragmentManager();

        if (snp2Base != null) {
            snp2Base.setOnFragmentStateListener(mKeyboardFragmentStateListener);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.id_snp2_keyboard, snp2Base);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Every state change is handled on the UI thread. QUIT removes the fragment, which later
     * yields DETACHED. DETACHED hides the container and forgets the view, and any other state
     * records the fragment as the current main page and shows it. Exceptions are only printed.
     */
    private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            FragmentManager manager = getChildFragmentManager();
                            FragmentTransaction mTransaction = manager.beginTransaction();
                            mTransaction.remove(fragment);
                            mTransaction.commitAllowingStateLoss();
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            id_snp2_main.setVisibility(View.GONE);
                            mCurrentMainView = null;
                        } else {
                            mCurrentMainView = (SNP2Base) fragment;
                            id_snp2_main.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log.print("mMainFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });

        }
    };

    /**
     * On DETACHED, nPageDetail is also restored from nBeforePage and the main page gets onResume
     * so it can refresh after the popup closes. With nBeforePage 300 and nPageDetail 11, closing
     * the popup leaves nPageDetail at 300.
     */
    private DefaultFragment.OnFragmentStateListener mPopupFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            FragmentManager manager = getChildFragmentManager();
                            FragmentTransaction mTransaction = manager.beginTransaction();
                            mTransaction.remove(fragment);
                            mTransaction.commitAllowingStateLoss();
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            id_snp2_popup.setVisibility(View.GONE);
                            mCurrentPopupView = null;
                            nPageDetail = nBeforePage;
                            if (mCurrentMainView != null) {
                                mCurrentMainView.onResume();
                                log.e("PopupFragmentStateListener mCurrentMainView.onResume bIsChildResumed : " + bIsChildResumed);
                            }
                        } else {
                            mCurrentPopupView = (SNP2Base) fragment;
                            id_snp2_popup.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.e("PopupFragmentStateListener error : " + e.getMessage());
                    }

                    log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });

        }
    };

    /**
     * On DETACHED, both the main page and any popup receive onResume, because either may have been
     * covered by the notification.
     */
    private DefaultFragment.OnFragmentStateListener mNotifFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {

        @Override
        public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            FragmentManager manager = getChildFragmentManager();
                            FragmentTransaction mTransaction = manager.beginTransaction();
                            mTransaction.remove(fragment);
                            mTransaction.commitAllowingStateLoss();
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            id_snp2_notif.setVisibility(View.GONE);
                            mCurrentNotifView = null;
                            if (mCurrentMainView != null)
                                mCurrentMainView.onResume();

                            if (mCurrentPopupView != null)
                                mCurrentPopupView.onResume();
                        } else {
                            mCurrentNotifView = (SNP2Base) fragment;
                            id_snp2_notif.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    log.print("mNotifFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });

        }
    };

    /**
     * The keyboard layer's listener clears nothing besides mKeyboardView; ShowKeyboardPage relies
     * on that reference being null to allow a new keyboard.
     */
    private DefaultFragment.OnFragmentStateListener mKeyboardFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            FragmentManager manager = getChildFragmentManager();
                            FragmentTransaction mTransaction = manager.beginTransaction();
                            mTransaction.remove(fragment);
                            mTransaction.commitAllowingStateLoss();
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            id_snp2_keyboard.setVisibility(View.GONE);
                            mKeyboardView = null;
                        } else {
                            mKeyboardView = (SNP2Base) fragment;
                            id_snp2_keyboard.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    log.print("mKeyboardFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });

        }
    };

    public void playBeep() {
        mCore.PlayHapticBeep();
    }

    /**
     * Returns true as soon as any one comm object has its stop flag set. Unlike StopTCPCmd it does
     * no null checks, so it is only valid between init and commfinalize.
     */
    public boolean bIsStopedTCPCmd() {
		if (this.m_msTCPComm.bIsStop){
			log.print("this.m_msTCPComm.bIsStop == true");
			return true;			
		}
		if (this.m_msWindowsMeidaComm.bIsStop){
			log.print("this.m_msWindowsMeidaComm.bIsStop == true");
			return true;			
		}
		if (this.m_msPandoraComm.bIsStop){
			log.print("this.m_msPandoraComm.bIsStop == true");
			return true;			
		}
		if (this.m_msMyMusicComm.bIsStop){
			log.print("this.m_msMyMusicComm.bIsStop == true");
			return true;			
		}
		if (this.m_msRhapsodyComm.bIsStop){
			log.print("this.m_msRhapsodyComm.bIsStop == true");
			return true;			
		}
		if (this.m_msFavoriteComm.bIsStop){
			log.print("this.m_msFavoriteComm.bIsStop == true");
			return true;			
		}
		if (this.m_msSettingMenuComm.bIsStop){
			log.print("this.m_msSettingMenuComm.bIsStop == true");
			return true;			
		}
		if (this.m_msVTunerComm.bIsStop){
			log.print("this.m_msVTunerComm.bIsStop == true");
			return true;			
		}

		if (this.m_msSiriusXMComm.bIsStop){
			log.print("this.m_msSiriusXMComm.bIsStop == true");
			return true;			
		}

		if (this.m_msDeezerComm.bIsStop){
			log.print("this.m_msDeezerComm.bIsStop == true");
			return true;			
		}
		return false;
	}
	
	/**
	 * Only ever sets the flags to true and skips objects that are already null; nothing in this
	 * class sets them back to false.
	 */
	public void StopTCPCmd(){
		if (this.m_msTCPComm!=null && !this.m_msTCPComm.bIsStop) {
			this.m_msTCPComm.bIsStop = true;
			log.print("this.m_msTCPComm.bIsStop = " + this.m_msTCPComm.bIsStop);
		}
		if (this.m_msWindowsMeidaComm!=null && !this.m_msWindowsMeidaComm.bIsStop){
			this.m_msWindowsMeidaComm.bIsStop = true;
			log.print("this.m_msWindowsMeidaComm.bIsStop = " + this.m_msWindowsMeidaComm.bIsStop);
		}
		if (this.m_msPandoraComm!=null && !this.m_msPandoraComm.bIsStop){
			this.m_msPandoraComm.bIsStop = true;
			log.print("this.m_msPandoraComm.bIsStop = " + this.m_msPandoraComm.bIsStop);
		}
		if (this.m_msMyMusicComm!=null && !this.m_msMyMusicComm.bIsStop){
			this.m_msMyMusicComm.bIsStop = true;
			log.print("this.m_msMyMusicComm.bIsStop = " + this.m_msMyMusicComm.bIsStop);
		}
		if (this.m_msRhapsodyComm!=null && !this.m_msRhapsodyComm.bIsStop){
			this.m_msRhapsodyComm.bIsStop = true;
			log.print("this.m_msRhapsodyComm.bIsStop = " + this.m_msRhapsodyComm.bIsStop);
		}
		if (this.m_msFavoriteComm!=null && !this.m_msFavoriteComm.bIsStop){
			this.m_msFavoriteComm.bIsStop = true;
			log.print("this.m_msFavoriteComm.bIsStop = " + this.m_msFavoriteComm.bIsStop);
		}
		if (this.m_msSettingMenuComm!=null && !this.m_msSettingMenuComm.bIsStop){
			this.m_msSettingMenuComm.bIsStop = true;
			log.print("this.m_msSettingMenuComm.bIsStop = " + this.m_msSettingMenuComm.bIsStop);
		}
		if (this.m_msVTunerComm!=null && !this.m_msVTunerComm.bIsStop){
			this.m_msVTunerComm.bIsStop = true;
			log.print("this.m_msVTunerComm.bIsStop = " + this.m_msVTunerComm.bIsStop);
		}
		if (this.m_msSiriusXMComm!=null && !this.m_msSiriusXMComm.bIsStop){
			this.m_msSiriusXMComm.bIsStop = true;
			log.print("this.m_msSiriusXMComm.bIsStop = " + this.m_msSiriusXMComm.bIsStop);
		}
		if (this.m_msDeezerComm!=null && !this.m_msDeezerComm.bIsStop) {
			this.m_msDeezerComm.bIsStop = true;
			log.print("this.m_msDeezerComm.bIsStop = " + this.m_msDeezerComm.bIsStop);
		}

	}
	
	/**
	 * The page number chosen here decides both the layout and what the list page shows: numbers
	 * routed to startNewFragment(11) get the image-plus-text list, and those routed to 1 get the
	 * text-only list. For example, 202 opens the image list and 203 the text list, while an
	 * unlisted number is logged and also gets the image list. Page 50 additionally resets
	 * nCurrentCategory to 0.
	 */
	public void ShowMenuBrowserPage(int n) {
		log.print(String.format("ShowMenuBrowserPage(%d)",n));
		if (isStopFragment()) {
			log.print("ShowMenuBrowserPage() this.bIsDestroying == true");
			return;
		}

    	// 0 is treated as the top menu page, 50. nPageDetail is set before the UI runnable is
    	// posted because the reused page reads it later in SetMsg.
    	this.nPageDetail = (n == 0) ? 50 : n;
		switch (this.nPageDetail) {
        case 100:
        case 101:
        case 103:
            startNewFragment(11);
            break;
        case 102:
            startNewFragment(1);
            break;

        case 200:
        case 202:
        case 205:
        case 213:
        case 215:
        case 217:
        case 218:
            startNewFragment(11);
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
            startNewFragment(1);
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
            this.startNewFragment(11);
            break;
        case 301:
        case 304:
        case 305:
        case 307:
        case 309:
        case 313:
        case 316:
            this.startNewFragment(1);
            break;

        case 400:
        case 401:
        case 402:
        case 405:
            this.startNewFragment(11);
            break;
        case 403:
        case 404:
        case 406:
        case 407:
        case 408:
            this.startNewFragment(1);
            break;

        case 500:
        case 502:
            this.startNewFragment(11);
            break;
        case 501:
        case 503:
        case 504:
        case 505:
        case 506:
             this.startNewFragment(1);
            break;

        case 900:
        case 901:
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
            this.startNewFragment(11);
            break;

        case 908:
        case 911:
        case 913:
        case 915:
        case 916:
        case 918:
        case 921:
        case 923:
        case 926:
            this.startNewFragment(1);
            break;

        case 50:
            this.nCurrentCategory = 0;
            this.startNewFragment(11);
            break;
        case 600:
            this.startNewFragment(1);
            break;

		default:
			this.log.print("Oh!! this.nPageDetail = " + this.nPageDetail);
            this.startNewFragment(11);
			break;
		}

		this.log.print("ShowMenuBrowserPage() - end");
	}

    // 11 opens the image + text list page, any other type the text-only list page
    private void startNewFragment(final int nBrowserType) {
        // Runs on the UI thread. If the wanted layout is already the main page, it is asked to
        // reload nPageDetail through SetMsg and kept when SetMsg returns 1; otherwise a new page
        // of that layout replaces it. The nested branches differ only in what they log.
        SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                boolean bToChange = false;

                if (nBrowserType == 11) {
                    if (!(mCurrentMainView instanceof BrowserMenuImgOneText)) {
                        if (mCurrentMainView instanceof BrowserMenuOneText) {
                            log.print("ImgOneText 창 새로생성");
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                        } else if (IsNowplayingPageTop()) {
                            log.print("ImgOneText 창 새로생성2");
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                        } else {
                            log.print("그 외 창인경우도 ImgOneText 창 새로생성 ");
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                        }
                        bToChange = true;
                    } else {
                        log.print("ImgOneText 창이 열려있어 데이터만 다시 세팅!!");
                        // nPageDetail is read when this runnable runs, not when startNewFragment
                        // was called, so a later page request that lands first wins.
                        int n = ((BrowserMenuImgOneText) mCurrentMainView).SetMsg(nPageDetail);
                        if (n == 1) { // 새로고침이 필요 없는 페이지 타입인 경우 바로 기존페이지 유지.
                        } else {
                            updateMainView(new BrowserMenuImgOneText(SNP2MainModule.this));
                            bToChange = true;
                        }
                    }

                } else {
                    if (!(mCurrentMainView instanceof BrowserMenuOneText)) {
                        if (mCurrentMainView instanceof BrowserMenuImgOneText) {
                            log.print("OneText 창 새로생성");
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                        } else if (IsNowplayingPageTop()) {
                            log.print("OneText 창 새로생성2");
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                        } else {
                            log.print("그 외 창인 경우도 OneText 창 새로생성");
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                        }
                        bToChange = true;
                    } else {
                        log.print("OneText 창이 열려있어 데이터만 다시 세팅!!");
                        int n = ((BrowserMenuOneText) mCurrentMainView).SetMsg(nPageDetail);
                        if (n == 1) { // 새로고침이 필요 없는 페이지 타입인 경우 바로 기존페이지 유지.
                        } else {
                            updateMainView(new BrowserMenuOneText(SNP2MainModule.this));
                            bToChange = true;
                        }
                    }
                }

                // Whenever a new main page replaces the old one, any popup is quit and the
                // notification is closed so that no overlay stays above the new list.
                if (bToChange) {
                    if (mCurrentPopupView != null) {
                        mCurrentPopupView.quit();
                    }
                    closeNotif(0);
                }
            }
        });
    }

	/**
	 * Sets nPageDetail at once but does not save nBeforePage, so when this popup detaches,
	 * nPageDetail goes back to whatever nBeforePage held before. An open SNP2WindowList is reused
	 * through setMsg; otherwise a new one is created.
	 */
	public void ShowPopupBrowserPage(int n) {
		log.print(String.format("ShowPopupBrowserPage(%d)",n));
		if (isStopFragment()){
			log.print("ShowPopupBrowserPage() this.bIsDestroying == true");
			return;
		}
		this.nPageDetail = n;
        SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPopupView instanceof SNP2WindowList) {
                    log.print("WindowsList 창이 열려있어 데이터만 다시 세팅!!");
                    ((SNP2WindowList) mCurrentPopupView).setMsg(nPageDetail);
                } else {
                    updatePopupView(new SNP2WindowList(SNP2MainModule.this));
                }
            }
        });

		log.print("ShowPopupBrowserPage() - end");

	}

	/**
	 * The work runs through setThreadRunnable because a play action makes a TCP GetTrackInfo call
	 * before the page is built. nPageDetail becomes 10 first, which the go-back timer treats as
	 * already on now-playing.
	 */
	public void ShowNowPlayingPage(final boolean bIsPlayAction) {
		setThreadRunnable(new Runnable() {
			public void run() {
				try {
					log.print("ShowNowPlayingPage()");
					if (isStopFragment()){
						log.print("ShowNowPlayingPage() this.bIsDestroying == true");
						return;
					}
					
					nPageDetail = 10;

					if (bIsPlayAction){
						// The fetched track's status is copied into both g_playInfo.statInfo and
						// g_statInfo, so the switch below sees the new service and mode.
						m_msTCPComm.GetTrackInfo(g_trackInfo);
						
						g_trackInfo.statInfo.Copy(g_playInfo.statInfo);
						g_trackInfo.statInfo.Copy(g_statInfo);					
					}

					DoSyncDevice(mTopExec);
											
					SetUiRunnable(new Runnable() {
						public void run() {
							NowPlayingBase npb = null;																			
							// The page class comes from the service type, and for services 3, 4, 5
							// and 7 also from NowPlayingModeType. For example, type 3 with mode 1
							// builds NowPlayingRhapsody with variant 3, and type 7 with any mode
							// other than 1 builds NowPlayingDeezer with variant 9. An unknown type
							// or mode leaves npb null.
							int nMusicServiceType = g_statInfo.nMusicServiceType;
							log.print("*--- nMusicServiceType = " + nMusicServiceType);				
							switch (nMusicServiceType) {		
							case 1: // My Music
								npb = new NowPlayingMyMusic(SNP2MainModule.this,0);
								break;
							case 2: // Pandora
								npb = new NowPlayingPandora(SNP2MainModule.this, 4);
								break;
							case 6: // Windows Media
								npb = new NowPlayingWM(SNP2MainModule.this,1);
								break;
							case 3: // Rhapsody
								int nSubType = g_statInfo.NowPlayingModeType;
								log.print("*--- NowPlayingModeType = " + nSubType);													
								switch (nSubType) {
								case 0:
								case 2:
									npb = new NowPlayingRhapsody(SNP2MainModule.this,2);
									break;
								case 1:
									npb = new NowPlayingRhapsody(SNP2MainModule.this, 3);
									break;
								default:
									break;
								}
								break;
							case 4: // SiriusXM
								int nSiriusXMSubType = g_statInfo.NowPlayingModeType;
								log.print("*--- NowPlayingModeType = " + nSiriusXMSubType);													
								switch (nSiriusXMSubType) {
								case 0:
									npb = new NowPlayingSiriusXM(SNP2MainModule.this,5);
									break;
								case 1:
									npb = new NowPlayingSiriusXM(SNP2MainModule.this,6);
									break;
								default:
									break;
								}
								break;
								
							case 5: // vTuner
								int nVTunerSubType = g_statInfo.NowPlayingModeType;
								log.print("*--- NowPlayingModeType = " + nVTunerSubType);													
								switch (nVTunerSubType) {
								case 0:	
									npb = new NowPlayingVTuner(SNP2MainModule.this, 7);
									break;
								case 1: 
									log.print("*--- NowPlayingModeType = " + "NOW_PLAYING_V_TUNER_PODCASTS");
									npb = new NowPlayingVTuner(SNP2MainModule.this, 8);
									break;
								default:
									break;
								}
								break;
                                case 7: // Deezer
                                    int nDeezerSubType = g_statInfo.NowPlayingModeType;
                                    log.print("*--- NowPlayingModeType = " + nDeezerSubType);
                                    switch (nDeezerSubType) {
                                        case 1:
                                            npb = new NowPlayingDeezer(SNP2MainModule.this, 10);
                                            break;
                                        default:
                                            npb = new NowPlayingDeezer(SNP2MainModule.this, 9);
                                            break;
                                    }
                                    break;
							default:
								break;
							}
							
							// With a null npb the current main page stays, but the overlays are
							// still closed and SetList still runs.
							if (npb != null){
								log.print("ShowNowPlayingPage() - " + npb);
								updateMainView(npb);
							}
							
							
							finshOtherPage();
							
							// The list pointer is settled only after the page switch has been
							// posted, with the play-action flag passed on to SetList.
							SetList(bIsPlayAction);															
						}
					});
					
				} catch (Exception e) {
					log.print("ShowNowPlayingPage() error : " + e);
				} finally {
					log.print("ShowNowPlayingPage() - end");
				}
			}
		});
	}
	
	

	// true when a now-playing page is the current main view
	boolean IsNowplayingPageTop() {
		
		// Checks the seven concrete now-playing classes one by one instead of testing for
		// NowPlayingBase.
		if (this.mCurrentMainView instanceof NowPlayingMyMusic) return true;
		if (this.mCurrentMainView instanceof NowPlayingPandora) return true;
		if (this.mCurrentMainView instanceof NowPlayingRhapsody) return true;
		if (this.mCurrentMainView instanceof NowPlayingSiriusXM) return true;
		if (this.mCurrentMainView instanceof NowPlayingVTuner) return true;
		if (this.mCurrentMainView instanceof NowPlayingWM) return true;
		if (this.mCurrentMainView instanceof NowPlayingDeezer) return true;

		return false;

	}
	/* -----------------------------------------------------------------------------*
	 * SetList - 리스트 셋팅 함수.
	 * 
	 * 브라우징용 m_list와 재생용 m_Currlist 중 pList가 가리킬 리스트를 정하고,
	 * 쓰지 않는 쪽 리스트를 clear 한다.
	 */
	void SetList(boolean bIsPlay)
	{
		
		try
		{
			// Four cases, checked in order. First, if pList is the search list, it goes back to
			// m_list when nBeforeListNo is 0 and to m_Currlist otherwise, and nothing is cleared.
			// Second, a play action after a category change keeps pList and clears the other list.
			// Third, a list result after a category change clears the list pList points at and
			// switches pList to the other one. Otherwise the other list is cleared. In the second
			// and third cases bIsEqualCategory is set back to true. A null pList throws, which the
			// catch only prints.
			log.print("@@@--- SetList()");
			bIsPlayAction = bIsPlay;
			
			log.print("play Action : " + bIsPlayAction);
			log.print("Category Equal : " + bIsEqualCategory);
			// * ListNo 가 2(BACK) 일 때는 앞의 리스트를 보고 구해야 한다.
			if (pList.nListNo == 2)
			{
				if(pList.nBeforeListNo == 0)			// ** Back 일때 ListNo 뒷단[1/값 0(m_list)]을 보고 m_list로!!
				{
					pList = m_list;
				}
				else									// ** 그 외에는 Currlist 로!!
				{
					pList = m_Currlist;
				}
			}
			else if(bIsPlay && bIsEqualCategory==false)			// PlayAction이고 카테고리가 바뀌었을 때
			{
				if(pList.nListNo==0)				// m_list를 사용하는 상태일 때
				{
					m_Currlist.clear();		// m_list <-> m_Currlist 바뀌는 것을 대비해 둘 다 clear!!
				}else{
					m_list.clear();
				}
				// Setting the flag back to true means the next SetList call takes the plain branch
				// unless GetListPointer reports another category change.
				bIsEqualCategory = true;
			}
			else if(bIsPlay == false && bIsEqualCategory==false)	// List Page! 카테고리가 바뀐 뒤 List에서 받은 리스트임
			{
				if(pList.nListNo==0)				// m_list를 사용하는 상태일 때 - Currlist 사용해야함.
				{
					m_list.clear();		// 서로가 반대로 돌려서 하는 것임.
					pList = m_Currlist;
				}
				else
				{
					m_Currlist.clear();
					pList = m_list;
				}
				bIsEqualCategory = true;	// 원상태를 복구!!
			}
			else												// 위의 상황이 아닐 때는 m_list를 사용하면 m_Currlist를 Clear 하고, m_Currlist를 사용하면 m_list를 클리어
			{
				if(pList.nListNo==0)
				{
					m_Currlist.clear();		// 같은 모듈에서 카테고리가 같은 변화가 있을 때!!
				}else{
					m_list.clear();
				}
			}
		    
	        log.print("@@@--- SetList() - end");
		}
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	// ListNo 가 2(BACK) 일 때 앞의 리스트로 포인터를 되돌린다.
	void SetListFromBrowserlist()
	{
		// Does only the search-list return from SetList: it clears no list and leaves
		// bIsEqualCategory as it is.
		log.print("@@@--- SetListFromBrowserlist()");
		log.print(String.format("this.pList.nListNo = %d,this.pList.nBeforeListNo = %d ", pList.nListNo,pList.nBeforeListNo));
		// * ListNo 가 2(BACK) 일 때는 앞의 리스트를 보고 구해야 한다.
		if (pList.nListNo == 2)
		{
			if(pList.nBeforeListNo == 0)			// ** Back 일때 ListNo 뒷단[1/값 0(m_list)]을 보고 m_list로!!
			{
				pList = m_list;
			}
			else									// ** 그 외에는 Currlist 로!!
			{
				pList = m_Currlist;
			}
		}
		log.print("@@@--- SetListFromBrowserlist() - end");
	}
	
	/**
	 * GetListPointer - this.pList에 List의 포인터를 가져온다.
	 * 	
	 * @param nCurrentCategory 브라우징중인/브라우징 할 Category.
	 * 
	 * 리스트의 포인터를 가져오는 함수. 
	 * m_list | m_Currlist |
	 * 현재 플레이되고 있는 경우, 현재 플레이중인 카테고리와 자신의 카테고리가 일치하는 경우와
	 * 일치하지 않는 경우를 구분한다.
	 */
	void GetListPointer(int nCurrentCategory) {
		// Categories use the same numbers as g_statInfo.nMusicServiceType, which is why the two
		// can be compared. When nothing plays, pList is m_list. When the same category plays,
		// pList goes to m_Currlist if that list has history (clearing m_list), and otherwise to
		// m_list (clearing m_Currlist). For another category, pList is m_list when m_list has no
		// history and m_Currlist otherwise, and bIsEqualCategory becomes false. Example: type 2
		// playing, browsing 3, and m_list holding two history entries gives m_Currlist and false.
		log.print("@@@--- GetListPointer()");

		try {
			// The parameter hides the field of the same name, so this.nCurrentCategory is the
			// stored copy.
			this.nCurrentCategory = nCurrentCategory;
			bIsEqualCategory = true;

			// ----- 복잡한 이유는 listNo가 0번 부터 시작하기 때문에, 
			// ----- m_list[3]을 가리키는 것인지 m_Currlist[3]을 가리키는 것인지 구분을 하기 해서.
			if (bIsPlaying()) {
				log.print("@@@--- PlayCategory = " + g_statInfo.nMusicServiceType);
				log.print("@@@--- CurrCategory = " + nCurrentCategory);
				if (g_statInfo.nMusicServiceType != nCurrentCategory) {
					// ** 다른 것을 누른 경우!!(현재 다른 카테고리 플레이 중인데.. 다른걸 누른 것)
					
					if (m_list.arrHistory.size() == 0) {
						pList = m_list;		// m_list 이동!!
					}
					else {
						pList = m_Currlist;	// m_Currlist 이동!!
					}
					bIsEqualCategory = false;
				}
				else {
					if (m_Currlist.arrHistory.size() == 0) {
						pList = m_list;		// m_list 이동!!
						m_Currlist.clear();
					}
					else {
						pList = m_Currlist;	// m_Currlist 이동!!
						m_list.clear();
					}
				}
			}
			else {
				pList = m_list;		// m_list 이동!!
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		log.print("@@@--- GetListPointer() : bIsEqualCategory = " + bIsEqualCategory);
		log.print("@@@--- GetListPointer() - end");
	}
	
	
	// pList 를 m_Searchlist 로 이동하고, 이전 리스트 번호를 기억한다.
	public void SetSearchListPointer()
	{
		// The search list is cleared before each search, and the number of the list being left is
		// recorded after that clear, so the clear cannot wipe it. SetList uses that number to
		// return pList afterwards.
		log.print("SetSearchListPointer() : " + pList.nListNo);
		int nListNo = 0;
		nListNo = pList.nListNo;
		
		pList = m_Searchlist;
		pList.clear();		// * 서치 하기 전에 clear!!
		
		// 현재 리스트를 가지고 있어야한다.
		pList.nBeforeListNo = nListNo;
	
	}
	
	public void ShowMoreOptionPage(boolean bShowQueue)
	{
		// Does nothing when the options page is already shown. Otherwise it records the current
		// page in nBeforePage and moves nPageDetail to 11 before choosing the popup. For service
		// types other than 1 and 2 it returns with those two values already changed and no popup
		// opened.
		log.print("ShowMoreOptionPage()");
		
		if (isStopFragment()) {
			log.print("ShowMoreOptionPage() this.bIsDestroying == true");
			return;
		}

		if (nPageDetail == 11) {
			log.print("this.nPageDetail == T.PageDetail.PAGE_NOW_PLAYING_MORE_OPTION, then returns!!");
			return;
		}

		nBeforePage = nPageDetail;
		nPageDetail = 11;

        int nMusicServiceType = g_statInfo.nMusicServiceType;
		log.print("*--- nMusicServiceType = " + nMusicServiceType);
		
		final SNP2Base finalSnp2Base;
		// Type 1 opens MoreOption variant 0, or variant 101 when the queue is requested, and type
		// 2 opens variant 4.
		switch (nMusicServiceType) {
        case 1:
			if(bShowQueue == false)
				finalSnp2Base = new MoreOption(this,0);
			else
				finalSnp2Base = new MoreOption(this,101);
			
            break;

        case 2:
        	finalSnp2Base = new MoreOption(this,4);
           break;
        default:
        	log.print("ShowMoreOptionPage() - end2");
        	return;
		}
        log.print("ShowMoreOptionPage() - end");

        SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (finalSnp2Base != null)
					updatePopupView(finalSnp2Base);
			}
		});
    }

	/**
	 * ShowFavoritesBrowserPage
	 * @param nPage			활성될 페이지 번호
	 */	
	public void ShowFavoritesBrowserPage(final int nPage)
	{
		// nPageDetail is updated on the UI thread. 10 maps to FavoritePopUP variant 1; 400, 500
		// and 700 to variant 0; 402, 502 and 504 to variant 3; and 503 to variant 2. Any other
		// page changes nPageDetail but opens nothing.
		log.print(String.format("ShowFavoritesBrowserPage(%d)", nPage));

		if (isStopFragment()) {
			log.print("ShowFavoritesBrowserPage() this.bIsDestroying == true");
			return;
		}

		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				nPageDetail = nPage;
		        
				FavoritePopUP PopUI = null;
		
				switch (nPageDetail) {
				case 10:
					PopUI = new FavoritePopUP(SNP2MainModule.this,1);
					break;
				
				case 400:
				case 500:
				case 700:
					PopUI = new FavoritePopUP(SNP2MainModule.this,0);
					break;
					
				case 402:
				case 502:
				case 504:
		        	PopUI = new FavoritePopUP(SNP2MainModule.this,3);
		        	break;
		        	
		        case 503:
		        	PopUI = new FavoritePopUP(SNP2MainModule.this,2);
		        	break;
			}
			
			if (PopUI != null)
				updatePopupView(PopUI);

			log.print("ShowFavoritesBrowserPage() - end");
			}
		});
	}
	
	/**
	 * 입력받은 데이터로 Noti 창을 띄운다.
	 */
	public void ShowNotiPage(final Hashtable<String, Object> INPUT) {

		// Runs on the UI thread and moves nPageDetail to 13, which makes the go-back timer wait.
		// INPUT must hold "content" and "notiType", because both are read through toString and
		// notiType is parsed as an integer. A notification of the same type already on screen is
		// refilled in place through SetMsg; one of a different type gets a posted quit, and the
		// new notification is created straight away.
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				log.print("ShowNotiPage()");
				if (isStopFragment()) {
					log.print("ShowNotiPage() this.bIsDestroying == true");
					return;
				}

				nPageDetail = 13;

				log.print("===");
				log.print(String.format("[%s]", INPUT.get("content").toString()));
				log.print("===");

				int notiType = Integer.parseInt(INPUT.get("notiType").toString());

				// * 현재 떠있는 창이 노티 창이면서 타입이 같으면, 
				// * 데이터만 새로 셋팅한다.
				if (mCurrentNotifView instanceof NotificationList && notiType == ((NotificationList) mCurrentNotifView).m_iListType) {
					log.print("Noti 창이 열려있어 데이터만 다시 세팅!!");
					((NotificationList) mCurrentNotifView).SetMsg(INPUT);
				}
				else {
					log.print("=== 2");
					// * Noti 창이 열려있는데 다른 타입인 경우 먼저 닫고 다시 열어준다.
					if (mCurrentNotifView instanceof NotificationList) {
						log.print("=== 2 1");
						closeNotif(0);
					}

					log.print("=== 2 2");
					NotificationList newNoti = new NotificationList(SNP2MainModule.this);
					newNoti.SetMsg(INPUT);
					updateNotifView(newNoti);
					log.print("=== 2 4");
				}

				log.print("=== 2 5");
				log.print("ShowNotiPage() - end");
			}
		});
	}

	/**
	 * Builds the notice from the last TCP error in m_Ret and resets nNotiPage to 0, so no
	 * page-specific duplicate check matches it. Only notice type 1 gets an OK button.
	 */
	public void ShowNotiTCPRevError() {
		nNotiPage = 0;
		Hashtable<String, Object> INPUT = new Hashtable<String,Object>();
		INPUT.put("nTimeOut", m_Ret.nTimeOut);
		INPUT.put("notiType", m_Ret.nNotiType);
		INPUT.put("is_alert", m_Ret.bIsAlert);
		INPUT.put("title", m_Ret.strTitle);
		INPUT.put("content", m_Ret.strMsg);

		if (m_Ret.nNotiType == 1)
			INPUT.put("btn1", "OK");
		
		ShowNotiPage(INPUT);
	}

	/**
	 * Passes a null object, so only page numbers whose content does not read objValue may be used
	 * through this overload.
	 */
	public void ShowNotiPage(int notiType) {
		ShowNotiPage(notiType, null);
	}

	/*
	 * Builds the notification page content for the given page number and
	 * passes it on to ShowNotiPage(Hashtable). Unknown page numbers show an
	 * empty page.
	 */
	public void ShowNotiPage(int nPage, Object objValue) {
		log.print(String.format("ShowNotiPage(%d)", nPage));
		// nNotiPage is recorded before the page is built; OnRecv_Noti, SetUDPMessage and
		// SetInactivityTimeout compare it to avoid stacking the same notice or to pick the right
		// action. In every page built in this class, a notiType from 1 to 5 matches the number of
		// button entries supplied (btnN or btnN_comment), while types 0, 10 and 11 come with none.
		nNotiPage = nPage;
		Hashtable<String, Object> INPUT = new Hashtable<String, Object>();
		switch (nPage) {

		// A message with an OK button (connection and login check errors)
		case 1:
			INPUT.put("notiType", 1);
			INPUT.put("title", "Notification");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "OK");
			break;

		// A wait notice with a progress spinner ("Connecting...", "Starting <item>.")
		case 2:
			INPUT.put("notiType", 10);
			INPUT.put("content", objValue.toString());
			break;

		// Pandora Radio
		case 100:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Pandora Radio");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "Continue");
			INPUT.put("btn2", "Cancel");
			break;

		// Station Option
		case 101:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Station Options");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Add to Favorites");
			// Compared without regard to case, so "Shuffle" also gets the two-button form without
			// the delete option.
			if (objValue.toString().toLowerCase().equals("shuffle")) {
				INPUT.put("notiType", 2);
				INPUT.put("btn2", "Cancel");
			} else {
				INPUT.put("btn2_comment", "Delete from Station List");
				INPUT.put("btn3", "Cancel");
			}
			break;

		// Station Create
		case 102:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Create a Station");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Create a new station based on this artist.");
			INPUT.put("btn2_comment", "Create a new station based on this track.");
			INPUT.put("btn3", "Cancel");
			break;

		// Bookmark options
		case 103:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Bookmark");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Bookmark this artist.");
			INPUT.put("btn2_comment", "Bookmark this track.");
			INPUT.put("btn3", "Cancel");
			break;

		// New station
		case 107:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "New Station");
			INPUT.put("content", "Create a new station to add to your Station List.");
			INPUT.put("btn1_comment", "Enter an artist or track name to create a new station.");
			INPUT.put("btn2_comment", "Select a genre to create a new station.");
			INPUT.put("btn3", "Cancel");
			break;

		case 108:
			INPUT.put("notiType", 10);
			INPUT.put("title", "Creating Station:");
			INPUT.put("content", objValue.toString());
			break;

		case 109:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 11);
			INPUT.put("title", "Station already exist");
			INPUT.put("content", "Station already exist");
			break;

		// Delete station
		case 110:
			INPUT.put("nTimeOut", -1);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Delete Confirmation");
			INPUT.put("content", "Are you sure you want to delete this station?");
			INPUT.put("btn1_comment", "Yes, delete station");
			INPUT.put("btn2_comment", "No, Keep this station");
			break;

		// Inactivity Notification
		case 111:
			INPUT.put("nTimeOut", -1);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Inactivity Notification");
			INPUT.put("content", "Are you still there?");
			INPUT.put("btn1_comment", "Yes, continue listening");
			INPUT.put("btn2_comment", "Stop listening to Pandora.");
			break;

		// Search options
		case 200:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "Search");
			INPUT.put("content", "What would you like to search for?");
			INPUT.put("btn1_comment", "Track");
			INPUT.put("btn2_comment", "Artist");
			INPUT.put("btn3_comment", "Album");
			INPUT.put("btn4", "Cancel");
			break;

		case 201:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Add to Playlist:");
			INPUT.put("content",
					"Select if you would like to add the current playing track or the entire album to a playlist.");
			INPUT.put("btn1_comment", "Add track to a playlist.");
			INPUT.put("btn2_comment", "Add album to a playlist.");
			INPUT.put("btn3", "Cancel");
			break;

		case 202:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 1);
			INPUT.put("title", "Notification");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "OK");
			break;

		case 203:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Options:");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Play Now");
			INPUT.put("btn2", "Cancel");
			break;

		case 204:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Options");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Play Now");
			INPUT.put("btn2_comment", "Add To Playlist");
			INPUT.put("btn3", "Cancel");
			break;

		case 205:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Confirmation");
			INPUT.put("content", String.format("Are you sure you want to delete\n%s\nplaylist?", objValue.toString()));
			INPUT.put("btn1_comment", "Yes - Delete Playlist");
			INPUT.put("btn2_comment", "No - Do Not Delete Playlist");
			break;

		case 206:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Fling to Pandora");
			INPUT.put("content", "You can Fling the following to this music service.");
			INPUT.put("btn1_small", "track");
			INPUT.put("btn1_comment", g_trackInfo.strTrackName);
			INPUT.put("btn2_small", "Artist");
			INPUT.put("btn2_comment", g_trackInfo.strArtistName);
			INPUT.put("btn3", "Cancel");
			break;

		case 207:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "Fling to Rhapsody");
			INPUT.put("content", "You can Fling the following to this music service.");
			INPUT.put("btn1_small", "track");
			INPUT.put("btn1_comment", g_trackInfo.strTrackName);
			INPUT.put("btn2_small", "Artist");
			INPUT.put("btn2_comment", g_trackInfo.strArtistName);
			INPUT.put("btn3_small", "Album");
			INPUT.put("btn3_comment", g_trackInfo.strAlbumName);
			INPUT.put("btn4", "Cancel");
			break;

		case 208:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "Fling to Deezer");
			INPUT.put("content", "You can Fling the following to this music service.");
			INPUT.put("btn1_small", "Track");
			INPUT.put("btn1_comment", g_trackInfo.strTrackName);
			INPUT.put("btn2_small", "Artist");
			INPUT.put("btn2_comment", g_trackInfo.strArtistName);
			INPUT.put("btn3_small", "Album");
			INPUT.put("btn3_comment", g_trackInfo.strAlbumName);
			INPUT.put("btn4", "Cancel");
			break;

		// Favorites Options
		case 600:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Favorite Options");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Play Now");
			INPUT.put("btn2_comment", "Delete From Favorites List");
			INPUT.put("btn3", "Cancel");
			break;

		// Empty favorite location
		case 601:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 11);
			INPUT.put("title", "Notification");
			INPUT.put("content", "No favorite is stored to this location.");
			break;

		// Favorites Delete Options
		case 602:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Favorite Delete Options");
			INPUT.put("content", "Are you sure you want to delete this favorites?");
			INPUT.put("btn1_comment", "Yes, Delete Favorite");
			INPUT.put("btn2_comment", "No, Keep Favorite");
			INPUT.put("btn3", "Cancel");
			break;

		// Favorite deleted
		case 603:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 11);
			INPUT.put("title", "Confirmation");
			INPUT.put("content", "The favorite has been deleted.");
			break;

		// Favorites Move Options
		case 604: // objValue holds two locations joined by "&split"
		{
			// With fewer than two parts, the format below throws an index exception; "A&splitB"
			// gives "Swap A and B".
			String[] strItem = ((String)objValue).split("&split");
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "New Location Options");
			INPUT.put("content", "What do you want the Favorites List to do?");
			INPUT.put("btn1_comment", String.format("Swap %s and %s", strItem[0], strItem[1]));
			INPUT.put("btn2_comment", String.format("Replace %s and %s", strItem[0], strItem[1]));
			INPUT.put("btn3_comment", "Insert and shift remaining Favorites down");
			INPUT.put("btn4", "Cancel");
			break;
		}
		// Still listening check
		case 503:
			INPUT.put("nTimeOut", -1);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", "Are you still listening?");
			INPUT.put("btn1", "Yes - Continue listening");
			INPUT.put("btn2", "No - Stop listening");
			break;

		// Create User Account Options
		case 50:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Pandora Radio");
			INPUT.put("content", "No account information has been assigned.");
			INPUT.put("btn1", "I have a Pandora account.");
			INPUT.put("btn2", "I\'m new to Pandora.");
			INPUT.put("btn3", "Cancel");
			break;

		// Create User Account Options for Rhapsody
		case 51:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Account Not Activated");
			INPUT.put("content", "Napster has not been setup yet.\nEnter in your Napster account or go to:\nwww.napster.com\nto create a new account");
			INPUT.put("btn1", "Enter in account information.");
			INPUT.put("btn2", "Cancel");
			break;

		// Create User Account Options for SiriusXM
		case 52:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "SiriusXM");
			INPUT.put("content", "No account information has been assigned.");
			INPUT.put("btn1", "I have a SiriusXM account.");
			INPUT.put("btn2", "Cancel");
			break;

		// Create User Account Options for Deezer
		case 53:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Deezer");
			INPUT.put("content", "No account information has been assigned.");
			INPUT.put("btn1", "I have a Deezer account.");
			INPUT.put("btn2", "Cancel");
			break;

		// Delete account
		case 700:
			INPUT.put("notiType", 2);
			INPUT.put("title", "Sign Out Confirmation");
			INPUT.put("content", "Are you sure you want to sign out?");
			INPUT.put("btn1_comment", "Yes, sign out");
			INPUT.put("btn2_comment", "No, keep using this account");
			break;

		case 701:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Sign Out");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Signing out of Pandora Radio.\nEnter username and password to sign on to\nPandora Radio.");
			break;

		case 702:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Rhapsody account information has been\nremoved from the SNP-2.");
			break;

		case 703:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Sign Out");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Signing out of SiriusXM.\nEnter username and password to sign\non to SiriusXM.");
			break;

		case 704:
			INPUT.put("notiType", 0);
			INPUT.put("title", objValue.toString());
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Checking User Credentials.\nPlease Wait...");
			break;

		case 705:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation check... ok.\nEnjoy Pandora Radio on the SNP-2.");
			break;

		case 706:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Done/Validation");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation unsuccessful.\nPlease check username and password.");
			break;

		case 707:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "validation check... ok.\nEnjoy Rhapsody service on your SNP-2.");
			break;

		case 708:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Logon to Rhapsody is unsucceessful.\nPlease check username and password.");
			break;

		case 709:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "validation check... ok.\nEnjoy SiriusXM on the SNP-2.");
			break;

		case 710:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Account Validation & Check");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation unsuccessful.\nPlease check username and password.");
			break;

		case 711:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Tune Start has been set On");
			break;

		case 712:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Tune Start has been set Off");
			break;

		case 713:
			INPUT.put("nTimeOut", 15000);
			INPUT.put("notiType", 1);
			INPUT.put("title", "Notification:");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "OK");
			break;

		// Network settings
		case 717:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content",
					"You are setting the SNP-2 to DHCP.\nThe SNP-2 shall reboot after confirmation\nof this setting.");
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "SNP-2 will reboot.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Return to Previous Screen.");
			break;

		case 718:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's IP address\nto %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the IP address.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the IP address");
			break;

		case 719:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's Subnet Mask\naddress to %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the Subnet Mask address.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the Subnet Mask address.");
			break;

		case 720:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's Default Gateway\naddress to %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the Default Gateway address.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the Default Gateway address.");
			break;

		case 721:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's DNS Server\naddress to %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the DNS Server address");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the DNS Server address");
			break;

		case 722:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 1);
			INPUT.put("title", "SNP-2 Network Properties");
			{
				// Needs five parts: "On&splitA&splitB&splitC&splitD" gives "Use DHCP: Yes"
				// followed by A to D on the next four lines, and any first part without "On" gives
				// "No".
				String[] strItem = objValue.toString().split("&split");
				INPUT.put("content", String.format("Use DHCP: %s\nIP Address: %s\nSubnet Mask: %s\nDefault Gateway: %s\nDNS Server: %s", strItem[0].contains("On") ? "Yes" : "No", strItem[1], strItem[2], strItem[3], strItem[4]));
			}
			INPUT.put("btn1", "OK");
			break;

		// Screen saver
		case 723:
			INPUT.put("nTimeOut", 5000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Screen saver is set to never appear.");
			break;

		// Screen saver
		case 724:
			// Needs two parts, the inactivity time first and the cycle second, both placed into
			// the message as given.
			String[] nTimeValue = objValue.toString().split("&split"); // Inactivity time, Time cycle
			INPUT.put("nTimeOut", 5000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", String.format("Screen saver is set to appear after\n%s of inactivity, and cycle every\n%s.", nTimeValue[0], nTimeValue[1]));
			break;

		// Deezer sign out
		case 750:
			INPUT.put("notiType", 2);
			INPUT.put("title", "Sign Out Confirmation");
			INPUT.put("content", "Are you sure you want to sign out?");
			INPUT.put("btn1_comment", "Yes, sign out");
			INPUT.put("btn2_comment", "No, keep using this account");
			break;

		case 751:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Deezer account information has been\nremoved from the SNP-2.");
			break;

		case 752:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Logon to Deezer is unsuccessful.\nPlease check the username and password.");
			break;

		case 753:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation check... ok.\nEnjoy Deezer on your SNP-2.");
			break;
		default:
			break;
		}
		ShowNotiPage(INPUT);
		log.print(String.format("ShowNotiPage(%d) - end", nPage));
	}

    /**
     * Passes a null object, which is valid only for pages such as 300, 326, 306, 308 to 310, 315,
     * 316, 320, 321 and 322 whose content does not read it.
     */
    public void ShowRhapsodyNotiPage(int nNotiPage)
    {
        ShowRhapsodyNotiPage(nNotiPage, null);
    }

    /**
     * Records nNotiPage, so message code 7 in SetUDPMessage can show page 310 through here. Page
     * 307 takes its title from pList.strLeftTitle, so pList must be set. An unlisted page hands an
     * empty table to ShowNotiPage, which needs content and notiType.
     */
    public void ShowRhapsodyNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowRhapsodyNotiPage(%d)", nNotiPage));

        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();

        switch(nNotiPage)
        {
            case 300:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Search");
                INPUT.put("content", "What would you like to search for?");
                INPUT.put("btn1_comment", "Artist");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3_comment", "Track");
                INPUT.put("btn4", "Cancel");
                break;

            case 326:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "A match cannot be found\nbased on what has been entered.");
                INPUT.put("btn1", "OK");
                break;

            case 303:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Playlist");
                INPUT.put("btn3", "Cancel");
                break;

            case 313:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Remove from library");
                INPUT.put("btn3", "Cancel");
                break;
            case 302:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Library");
                INPUT.put("btn3", "Cancel");
                break;

            case 304:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Library");
                INPUT.put("btn3_comment", "Add To Playlist");
                INPUT.put("btn4", "Cancel");
                break;

            case 305:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Add To Library");
                INPUT.put("btn2_comment", "Add To Playlist");
                INPUT.put("btn3", "Cancel");
                break;

            case 321:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Add To Library Options");
                INPUT.put("content", "Add the track or album to your library?");
                INPUT.put("btn1_comment", "Track");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3", "Cancel");
                break;

            case 322:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Add To Library Options");
                INPUT.put("content", "Add track, album or station to your library?");
                INPUT.put("btn1_comment", "Track");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3_comment", "Station");
                INPUT.put("btn4", "Cancel");
                break;

            case 320:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Add To Playlist Options");
                INPUT.put("content", "Add the track or album to a playlist?");
                INPUT.put("btn1_comment", "Track");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3", "Cancel");
                break;

            case 307:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", pList.strLeftTitle);
                INPUT.put("content", "What would you like to explore?");
                INPUT.put("btn1_comment", "Artists");
                INPUT.put("btn2_comment", "Albums");
                INPUT.put("btn3_comment", "Tracks");
                INPUT.put("btn4", "Cancel");
                break;

            case 306:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Charts");
                INPUT.put("content", "Which charts would you like to look at?");
                INPUT.put("btn1_comment", "Top Artists");
                INPUT.put("btn2_comment", "Top Albums");
                INPUT.put("btn3_comment", "Top Tracks");
                INPUT.put("btn4", "Cancel");
                break;

            // The three page numbers share one notice; SetUDPMessage closes page 310 again when
            // message code 0 arrives.
            case 308:
            case 309:
            case 310:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Notification");
                INPUT.put("content", "This Rhapsody account is being used on another device.\nSelect \"continue\" to resume playback from this device.");
                INPUT.put("btn1_comment", "Continue");
                INPUT.put("btn2", "Cancel");
                break;

            case 316:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", "Playlist has been removed from your library.");
                break;

            case 315:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 2);
                INPUT.put("title", "No Playlists");
                INPUT.put("content", "There are no playlists saved to \"My Playlists\".");
                INPUT.put("btn1_comment", "Create a new playlist?");
                INPUT.put("btn2", "Cancel");
                break;

            case 311:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Remove From Library");
                INPUT.put("btn3_comment", "Add To Favorites");
                INPUT.put("btn4", "Cancel");
                break;

            case 312:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Library");
                INPUT.put("btn3_comment", "Add To Favorites");
                INPUT.put("btn4", "Cancel");
                break;

            case 317:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 5);
                INPUT.put("title", obj.toString());
                INPUT.put("content", "");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Remove From Library");
                INPUT.put("btn3_comment", "Add To Playlist");
                INPUT.put("btn4_comment", "More from this Artist");
                INPUT.put("btn5", "Cancel");
                break;

            case 314:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Remove from playlist");
                INPUT.put("btn2", "Cancel");
                break;

            case 318:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", obj.toString());
                break;

            case 319:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", obj.toString());
                break;

        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowRhapsodyNotiPage(%d) - end",nNotiPage));
    }

    /**
     * Passes a null object, which is valid for none of the four vTuner pages, since all of them
     * read it.
     */
    public void ShowVTunerNotiPage(int nNotiPage)
    {
        ShowVTunerNotiPage(nNotiPage, null);
    }

    /**
     * Every page here except none reads obj, so callers pass the item name for 400, 401 and 403
     * and the confirmation text for 402.
     */
    public void ShowVTunerNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowVTunerNotiPage(%d)", nNotiPage));
        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();

        switch (nNotiPage)
        {
            case 402:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", obj.toString());
                break;

            case 401:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add to Favorites");
                INPUT.put("btn3", "Cancel");
                break;
            case 400:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add to Favorites");
                INPUT.put("btn3_comment", "Station Information");
                INPUT.put("btn4", "Cancel");
                break;
            case 403:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", String.format("%s\nis already in your Favorites List.", obj.toString()));
                INPUT.put("btn1", "OK");
                break;

        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowVTunerNotiPage(%d) - end",nNotiPage));
    }

    /**
     * Passes a null object; all SiriusXM pages except 500 and 501 build their text without it.
     */
    public void ShowSiriusXMNotiPage(int nNotiPage)
    {
        ShowSiriusXMNotiPage(nNotiPage, null);
    }


    /**
     * SetUDPMessage opens pages 506 to 510 through here and checks nNotiPage first to avoid
     * reopening one already shown; 502 and 505 come from other callers.
     */
    public void ShowSiriusXMNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowSiriusXMNotiPage(%d)", nNotiPage));
        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();


        switch(nNotiPage)
        {
            case 500:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Show Information");
                INPUT.put("btn3", "Cancel");
                break;

            case 501:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add to Favorites");
                INPUT.put("btn3_comment", "Channel Information");
                INPUT.put("btn4", "Cancel");
                break;

            case 502: //need yes or no
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Notification");
                INPUT.put("content", "The paused content will be lost if you tune to a different channel.\n\nDo you want to tune to a new channel?");
                INPUT.put("btn1_comment", "Yes, tune to new channel");
                INPUT.put("btn2_comment", "No, stay on current channel");
                break;

            case 505:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Please tune to station.");
                INPUT.put("btn1", "OK");
                break;

            case 508:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Service is currently unavailable.\nPlease try again later.");
                INPUT.put("btn1", "OK");
                break;

            case 507:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Running low on buffer.");
                INPUT.put("btn1", "OK");
                break;

            case 506:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "You have reached the end of the buffer.\nPress Play to go to live.");
                INPUT.put("btn1", "OK");
                break;

            case 509:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 0);
                INPUT.put("title", "Please Wait...");
                INPUT.put("content", "Continuing playback.");
                break;

            case 511:
                INPUT.put("notiType", 10);
                INPUT.put("title", "Initial Loading of SiriusXM Data:");
                INPUT.put("content", "It can take up to 5 minutes\n" +
                        "to load all Data.\n" +
                        "This process will only occur once.");
                break;

            case 510:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Notification");
                INPUT.put("content", "You are logged in elsewhere.");
                break;

            case 504:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Personalized playback is currently unavailable.");
                break;
        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowSiriusXMNotiPage(%d) - end",nNotiPage));

    }


    /**
     * Passes a null object, but page 733 reads obj, so that page needs the two-argument form.
     */
    public void ShowSettingsNotiPage(int nNotiPage)
    {
        ShowSettingsNotiPage(nNotiPage, null);
    }

    /**
     * Only page 733 is built; it shows the given text with a Yes and a Cancel button.
     */
    public void ShowSettingsNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowSettingsNotiPage(%d)", nNotiPage));
        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();

        switch (nNotiPage)
        {
            case 733:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Notification");
                INPUT.put("content", obj.toString());
                INPUT.put("btn1", "Yes");
                INPUT.put("btn1_comment", "Share this folder.");
                INPUT.put("btn2", "Cancel");
                INPUT.put("btn2_comment", "Do not share this folder.");
                break;
        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowSettingsNotiPage(%d) - end", nNotiPage));
    }

    /**
     * Passes a null object, which is valid only for the pages that build fixed text, such as 900,
     * 914 to 919, 999 and 91.
     */
    public void ShowDeezerNotiPage(int nNotePage)
    {
        ShowDeezerNotiPage(nNotePage, null);
    }
	
	/**
	 * Records nNotiPage like the other builders; 91 is the one Deezer notice numbered outside the
	 * 900 range.
	 */
	public void ShowDeezerNotiPage(int nNotiPage, Object objArgs) {
		log.print(String.format("ShowDeezerNotiPage(%d)", nNotiPage));
		this.nNotiPage = nNotiPage;
		
		Hashtable<String, Object> objInputArgs = new Hashtable<String, Object>();
		
		switch(nNotiPage) {
		case 900:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 5);
			objInputArgs.put("title", "Search");
			objInputArgs.put("content", "");
			objInputArgs.put("btn1_comment", "Artist");
			objInputArgs.put("btn2_comment", "Album");
			objInputArgs.put("btn3_comment", "Track");
			objInputArgs.put("btn4_comment", "Playlist");
			objInputArgs.put("btn5", "Cancel");
			break;
		case 902:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Library");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 903:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Playlist");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 904:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 4);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Library");
			objInputArgs.put("btn3_comment", "Add to Playlist");
			objInputArgs.put("btn4", "Cancel");
			break;
		case 905:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Add to Library");
			objInputArgs.put("btn2_comment", "Add to Playlist");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 906:
		case 907:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 4);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Play Now");
			objInputArgs.put("btn2_comment", "Add to Library");
			objInputArgs.put("btn3_comment", "Add to Favorites");
			objInputArgs.put("btn4", "Cancel");
			break;
		case 908: // Confirmation
			// This only has confirmation, no buttons.
			objInputArgs.put("nTimeOut", 3000);
			objInputArgs.put("notiType", 11);
			objInputArgs.put("title", "Confirmation");
			objInputArgs.put("content", objArgs.toString());
			break;
		case 909: // Confirmation
			// This only has confirmation, no buttons.
			objInputArgs.put("nTimeOut", 3000);
			objInputArgs.put("notiType", 11);
			objInputArgs.put("title", "Confirmation");
			objInputArgs.put("content", objArgs.toString());
			break;
		case 910:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Remove From Library");
			objInputArgs.put("btn2_comment", "Add to Playlist");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 911:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Remove From Library");
			objInputArgs.put("btn2_comment", "Add to Favorites");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 912:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Add to Playlist");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 913:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "Options");
			objInputArgs.put("content", objArgs.toString()+"?");
			objInputArgs.put("btn1_comment", "Add to Favorites");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 914: // a notification when there are no playlists
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "No Playlists");
			objInputArgs.put("content", "There are no playlists saved.");
			objInputArgs.put("btn1_comment", "Create a new playlist?");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 915:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 3);
			objInputArgs.put("title","Add To Playlist Options");
			objInputArgs.put("content", "Do you want to add the current playing track or album to a playlist?");
			objInputArgs.put("btn1_comment", "Track");
			objInputArgs.put("btn2_comment", "Album");
			objInputArgs.put("btn3", "Cancel");
			break;
		case 916:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title","Add To Playlist Options");
			objInputArgs.put("content", "Do you want to add the current playing track to a playlist?");
			objInputArgs.put("btn1_comment", "Track");
			objInputArgs.put("btn2", "Cancel");
			break;
		case 917:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 5);
			objInputArgs.put("title","Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Playlist");
			objInputArgs.put("btn2_comment", "Artist");
			objInputArgs.put("btn3_comment", "Album");
			objInputArgs.put("btn4_comment", "Track");
			objInputArgs.put("btn5", "Cancel");
			break;
		case 918:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 5);
			objInputArgs.put("title","Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Station");
			objInputArgs.put("btn2_comment", "Artist");
			objInputArgs.put("btn3_comment", "Album");
			objInputArgs.put("btn4_comment", "Track");
			objInputArgs.put("btn5", "Cancel");
			break;
		case 919:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 4);
			objInputArgs.put("title","Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Artist");
			objInputArgs.put("btn2_comment", "Album");
			objInputArgs.put("btn3_comment", "Track");
			objInputArgs.put("btn4", "Cancel");
			break;
		case 999:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 1);
			objInputArgs.put("title", "Notification");
			objInputArgs.put("content", "A match cannot be found\nbased on what has been entered.");
			objInputArgs.put("btn1", "OK");
			break;
		case 91:
			objInputArgs.put("nTimeOut", 30000);
			objInputArgs.put("notiType", 2);
			objInputArgs.put("title", "Add to Library?");
			objInputArgs.put("content", " ");
			objInputArgs.put("btn1_comment", "Track");
			objInputArgs.put("btn2", "Cancel");
			break;
		}
		
		ShowNotiPage(objInputArgs);
		log.print(String.format("ShowDeezerNotiPage(%d) - end", nNotiPage));
	}
	
	/**
	 * Gives a bare notice of type 11 when bTwoBtn is true and an OK notice of type 1 otherwise. A
	 * null message becomes empty content so that the toString in ShowNotiPage does not fail, and
	 * nNotiPage is reset to 0.
	 */
	public void ShowNotiPage(String msg, boolean bTwoBtn) {
		nNotiPage = 0;
		
		Hashtable<String, Object> objInputArgs = new Hashtable<String, Object>();
		objInputArgs.put("nTimeOut", 3000);
		objInputArgs.put("title", "Notification");

		if(bTwoBtn) {
			objInputArgs.put("notiType", 11);
		}
		else {
			objInputArgs.put("notiType", 1);		
			objInputArgs.put("btn1", "OK");
		}
		
		msg = msg == null ? "" : msg;  // msg may be null
		objInputArgs.put("content", msg);
		ShowNotiPage(objInputArgs);
	}		
	
	/**
	 * Opens the keyboard with empty starting text.
	 */
	void ShowKeyboardPage(int nSearchType, String strTitle) {
		ShowKeyboardPage(nSearchType, strTitle, "");
	}
	
	/**
	 * Ignored while a keyboard is already shown, in which case nSearchType and nPageDetail stay
	 * unchanged. Otherwise nPageDetail becomes 12, which lets the go-back timer close the keyboard
	 * when its countdown runs out.
	 */
	void ShowKeyboardPage(final int nSearchType, final String strTitle, final String strInputText) {
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				log.print("ShowKeyboardPage()");
				if(isStopFragment()) {
					log.print("ShowKeyboardPage() this.bIsDestroying == true");
					return;
				}
				// the keyboard is already shown
				if(mKeyboardView != null) {
					log.print("ShowKeyboardPage() 이미 떠있음... then pass!!");
					return;
				}
				nPageDetail = 12;
				SNP2MainModule.this.nSearchType = nSearchType;
				
				Hashtable<String, Object> objInputArgs = new Hashtable<String, Object>();
				objInputArgs.put("selected", strTitle);
				objInputArgs.put("InputText", strInputText);
				objInputArgs.put("nPageDetail", nPageDetail);
				
				Keyboard keyboard = new Keyboard(SNP2MainModule.this);
				keyboard.SetMsg(objInputArgs);
				updateKeyboardView(keyboard);
			}
		});
	}
		
	/**
	 * Linear search of the first nine entries that stops at the first match. For example, with
	 * entries {0, 2, ...}, service id 2 stops at index 1 and gives true, while an absent id runs
	 * the index up to 9 and gives false.
	 */
	boolean IsMusicServiceShowed(int serviceType){
		int i;
		for(i=0; i < 9; i++){
			if(serviceType == m_MusicService[i])
				break;
		}
		if(i< 9)
			return true;
		else 
			return false;
	}
	
	/**
	 * Runs from start step 3. The shown-service table is refreshed first, then nServiceIndex picks
	 * the service. The ids passed to IsMusicServiceShowed use a different numbering from the
	 * categories: index 4 checks id 1 but browses category 3. A hidden service, a failed login or
	 * an unknown index falls back to the top menu, page 50. Any exception is rethrown so step 3
	 * retries after 3000.
	 */
	private void goIn() throws Exception {
		log.print(String.format("###### goIn() nServiceIndex = %d ######", nServiceIndex));
		
		m_msTCPComm.GetMusicServiceShowInfo();
		
		try {
			bIsLoginFailed = false;
			// pList starts from the browse list so that GetListPointer and the fallbacks begin
			// from a known list.
			pList = m_list;
			switch(nServiceIndex) {
				case -4 :
				case -3 :
				case -2 :
					if(bIsPlaying())
						ShowNowPlayingPage(false);
					else
						ShowMenuBrowserPage(50);
					break;
				case 0 :
					if(IsMusicServiceShowed(2)){
						GetListPointer(2);
						 m_msTCPComm.GetLogIn((byte)0);  // Login On Pandora
						// GetLogIn reports its outcome through m_Ret; on error, bIsLoginFailed is
						// set and the top menu opens instead of the service page.
						if(!m_Ret.bIsError){
							log.print(" Pandora is Login");
							pList.clear();
							ShowMenuBrowserPage(100);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("Pandora Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 1 :
					if(IsMusicServiceShowed(3)){
						GetListPointer(1);
						pList.clear();
						pList.nPageDetail = 300;
						ShowMenuBrowserPage(pList.nPageDetail);
					}else{
						log.print("My Music Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 2 :
					if(IsMusicServiceShowed(4)){
						GetListPointer(5);
						pList.clear();
						ShowMenuBrowserPage(400);
					}else{
						log.print("vTuner Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 4 :
					if(IsMusicServiceShowed(1)){
						GetListPointer(3);
						 m_msTCPComm.GetLogIn((byte)1);  // Login On Rhapsody Service
						if(!m_Ret.bIsError){
							log.print(" Rhapsody is Login");
							pList.clear();
							pList.nPageDetail = 200;
							ShowMenuBrowserPage(pList.nPageDetail);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("Rhapsody Hided!");
						ShowMenuBrowserPage(50);
					} 
					break;
				case 5 :
					if(IsMusicServiceShowed(5)){
						GetListPointer(4);
						 m_msTCPComm.GetLogIn((byte)2);  // Login On SiriusXM Service
						if(!m_Ret.bIsError){
							log.print(" SiriusXM is Login");
							pList.clear();
							pList.nPageDetail = 500;
							// The same start state as GotoServiceTop for service type 4: page 500
							// with list type 99.
							pList.btListType = 99;
							ShowMenuBrowserPage(pList.nPageDetail);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("SiriusXM Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 7 :
					if(IsMusicServiceShowed(6)){
						GetListPointer(6);
						ShowMenuBrowserPage(600);
					}else{
						log.print("WindowsMedia Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 8 :
					if(IsMusicServiceShowed(0)){
						// Index 8 always marks the login as failed and opens the top menu, whether
						// or not the service is shown.
						bIsLoginFailed = true;
						ShowMenuBrowserPage(50);
					}else{
						log.print("Favorites Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				case 9 :
					if(IsMusicServiceShowed(7)){
						GetListPointer(7);
						 m_msTCPComm.GetLogIn((byte)3);  // Login On Deezer
						if(!m_Ret.bIsError){
							log.print(" Deezer is Login");
							pList.clear();
							pList.nPageDetail = 900;
							ShowMenuBrowserPage(pList.nPageDetail);
						}else{
							bIsLoginFailed = true;
							ShowMenuBrowserPage(50);
						}
					}else{
						log.print("Deezer Hided!");
						ShowMenuBrowserPage(50);
					}
					break;
				default :
					ShowMenuBrowserPage(50);
					break;
			}
			// UDP is opened only after the first page request, so notifications start flowing once
			// a page has been chosen.
			m_msComm.openUDP();
		} catch(Exception exc) {
			log.print("goIn() error " + exc);
			throw exc;
		} finally {
			log.print(String.format("###### goIn() nServiceIndex = %d ###### - end", nServiceIndex));
		}
	}
	
	/**
	 * Finds the device address and pushes it into every comm object. On the local network it tries
	 * the MAC lookup up to five times: the do-while counts 5 down to 0, stopping early on a
	 * nonzero result. If every try gives 0, the stored address is kept. In off-site mode the
	 * off-site lookup is used instead, falling back to the stored address when it returns null or
	 * empty text. The field strTargetIP itself is never updated here.
	 */
	public String getSNP2IPAddress() {
		String strTargetIP = this.strTargetIP;
		if(!bIsOffSite) {
			long lIp;
			int nRetryCount = 5;
			do {
				lIp = mCore.m_pConnBS.GetIPAddressByMAC(ByteMac, 0xb001, 2000);
				if(0 != lIp) break;
				// When the fragment is stopping, the stored address is returned straight away and
				// none of the comm objects are updated.
				if(isStopFragment()) {
					log.print("ShowMenuBrowserPage() this.bIsDestroying == true");
					return strTargetIP;
				}
			} while(--nRetryCount!=0);
			if(lIp==0) {
				log.print(String.format("SNP-2 IP = [%s]", strTargetIP=this.strTargetIP));			
			} else {
				// The raw lookup result goes through CConnProv.swap before DBParser.getIPAddress
				// turns it into text.
				strTargetIP = DBParser.getIPAddress(CConnProv.swap((int)lIp));
				log.print(String.format("SNP-2 IP = [%s] - new", strTargetIP));		
			}
		} else {
			strTargetIP = COffSite.GetIPAddrByMAC(ByteMac, 45057);
			strTargetIP = (strTargetIP == null || strTargetIP.isEmpty())?this.strTargetIP:strTargetIP;
		}
		// The UDP comm object keeps its own TCP comm object, which also needs the new address.
		m_msComm.m_msTCPComm.m_strSNP2Ip = strTargetIP;
		m_msTCPComm.m_strSNP2Ip = strTargetIP;
		m_msPandoraComm.m_strSNP2Ip = strTargetIP;
		m_msWindowsMeidaComm.m_strSNP2Ip = strTargetIP;
		m_msMyMusicComm.m_strSNP2Ip = strTargetIP;
		m_msRhapsodyComm.m_strSNP2Ip = strTargetIP;
		m_msFavoriteComm.m_strSNP2Ip = strTargetIP;
		m_msSettingMenuComm.m_strSNP2Ip = strTargetIP;
		m_msVTunerComm.m_strSNP2Ip = strTargetIP;
		m_msSiriusXMComm.m_strSNP2Ip = strTargetIP;
		m_msDeezerComm.m_strSNP2Ip = strTargetIP;
		return strTargetIP;
	}
	
	/**
	 * Service type 0 means nothing is active; any other type counts as playing.
	 */
	public boolean bIsPlaying() {
		log.print(String.format("bIsPlaying(%d)", g_statInfo.nMusicServiceType));
		return g_statInfo.nMusicServiceType != 0;
	}

	/**
	 * An incoming type 0 is a duplicate only if the stored type is also 0, so a stop following
	 * playback is always processed. For any other type, the valid value, the status type bytes and
	 * the message code must all match. The log line reads four status type bytes, so the array
	 * needs at least four when not off-site.
	 */
	boolean bIsDuplicateNoti(SNP2_STATUS_INFO statInfo) {
		if(statInfo.nMusicServiceType == 0) {
			if(statInfo.nMusicServiceType==g_statInfo.nMusicServiceType ) {
				if(!bIsOffSite)
					log.print("동일 status info 임으로 무시!!, statInfo.nMusicServiceType = " + statInfo.nMusicServiceType);
				return true;
			}
		} else if(statInfo.nNowPlayingValidValue==g_statInfo.nNowPlayingValidValue &&	
				Arrays.equals(statInfo.baStatusType, g_statInfo.baStatusType) &&
				statInfo.nMessageCode==g_statInfo.nMessageCode) {
			if(!bIsOffSite)
				log.print(String.format("동일 status info 임으로 무시2!!, StatusType : 0x%02x%02x%02x%02x", 
					statInfo.baStatusType[0],statInfo.baStatusType[1],
					statInfo.baStatusType[2],	statInfo.baStatusType[3]));
			return true;
		}
		return false;
	}	
	
	/*
	 * SNP2 UDP 정보 수신후 처리
	 */
	public void OnRecv_Noti(SNP2_NOTI_INFO orNotiInfo) {
		// Dispatches on the notification type bytes. For every path that reaches the final line,
		// orNotiInfo.playInfo must be non-null because it is read there whatever the type.
		if (orNotiInfo == null || orNotiInfo.nNotiType == null) return;

		if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO, orNotiInfo.nNotiType)) {
			log.print("OnRecv_Noti::SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO ==========");

			// While the fragment is stopping, the track is stored and nothing on screen changes.
			if(isStopFragment()) {
				orNotiInfo.trackInfo.Copy(g_trackInfo);
				return;
			}
			
			// An incoming type 0 means playback ended. If a now-playing page was showing,
			// GotoServiceTop runs with g_statInfo's type, which still holds the service that was
			// playing because g_statInfo is not updated on this path.
			if (orNotiInfo.trackInfo.statInfo.nMusicServiceType == 0) {
				if (g_trackInfo.statInfo.nMusicServiceType != 0) {
					if (mCurrentMainView instanceof NowPlayingBase) {
						GotoServiceTop(g_statInfo.nMusicServiceType);
                        log.print("[DoSyncDevice] 11 false");
                        DoSyncDevice(mTopExec);
					}
				}
				orNotiInfo.trackInfo.Copy(g_trackInfo);
				return;
			} else {
				if (mCurrentMainView instanceof NowPlayingBase) {
					log.print("toposActivity = ONowPlayingBaseActivity");
					log.print(String.format(
							"service type before : %d, now : %d",
							g_trackInfo.statInfo.nMusicServiceType,
							orNotiInfo.trackInfo.statInfo.nMusicServiceType));
					log.print(String.format(
							"playing mode before : %d, now : %d",
							g_trackInfo.statInfo.NowPlayingModeType,
							orNotiInfo.trackInfo.statInfo.NowPlayingModeType));
					// A change of service or mode needs a different page class, so the page is
					// rebuilt; otherwise the open page is refreshed in place. The track is copied
					// first in both cases so that the page reads the new data.
					if (orNotiInfo.trackInfo.statInfo.nMusicServiceType != g_trackInfo.statInfo.nMusicServiceType ||
						orNotiInfo.trackInfo.statInfo.NowPlayingModeType != g_trackInfo.statInfo.NowPlayingModeType) {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
						ShowNowPlayingPage(false);
					} else {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
						((NowPlayingBase) mCurrentMainView).SetTrackInfoFromThread();
						((NowPlayingBase) mCurrentMainView).SetTopTitle();
					}
					backupPreNowPlayingInfo(orNotiInfo.trackInfo.statInfo.nNowPlayingValidValue);
				} else if (mCurrentMainView instanceof BrowserMenuBase) {
					log.print("topActivity = OBrowserMenuBaseActivity");
					if (orNotiInfo.trackInfo.statInfo.nMusicServiceType != g_trackInfo.statInfo.nMusicServiceType) {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
					} else {
						orNotiInfo.trackInfo.Copy(g_trackInfo);
						((BrowserMenuBase) mCurrentMainView).SetTopTitle();
					}
				} else {
					orNotiInfo.trackInfo.Copy(g_trackInfo);
				}  
				// The status is copied after the page handling, so the checks above compare
				// against the previous track's status.
				orNotiInfo.trackInfo.statInfo.Copy(g_statInfo);
				StartThread_GetArtWorkImg();
				// Every new track restarts the go-back countdown at its full length.
				if (isJumpSpecialNowPlaying) 
					nGoBackCnt = 2;
				else 
					nGoBackCnt = 30;
			}
		} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO, orNotiInfo.nNotiType)) {
			// A new status on a now-playing page goes straight into g_statInfo and returns, which
			// skips the inactivity handling, the g_playInfo update and the final DoSyncDevice.
			if (!bIsDuplicateNoti(orNotiInfo.playInfo.statInfo)) {
				if (mCurrentMainView instanceof NowPlayingBase) {
					orNotiInfo.playInfo.statInfo.Copy(g_statInfo);
					((NowPlayingBase) mCurrentMainView).SetStatusInfoFromThread();
					return;
				}
				orNotiInfo.playInfo.Copy(g_playInfo);
			} else {
				orNotiInfo.playInfo.Copy(g_playInfo);
			}
			
			if (isStopFragment()) return; 

			log.print("Inactivity g_playInfo.statInfo.nInactivityTimeOut!!! - " + g_playInfo.statInfo.nInactivityTimeOut);
			// Inactivity flag 1 opens page 111 for service type 2 or page 503 for type 4, unless
			// that page is already open, and then returns before the page-closing step below.
			if (g_playInfo.statInfo.nInactivityTimeOut == 1) {
				log.print("Inactivity g_playInfo.statInfo.nMusicServiceType!!! - " + g_playInfo.statInfo.nMusicServiceType);
				switch (g_playInfo.statInfo.nMusicServiceType) {
				case 2:
					log.print("Inactivity this.nNotiPage PANDORA!!! - " + this.nNotiPage);
					if (this.nNotiPage != 111) {
						ShowNotiPage(111);
					} else {
						log.print("Inactivity Timeout noti가 떠있음!!! - " + this.nNotiPage);
					}
					break;
				case 4:
					log.print("Inactivity this.nNotiPage SIRIUSXM!!! - " + this.nNotiPage);
					if (this.nNotiPage != 503) {
						ShowNotiPage(503);
					} else {
						log.print("Inactivity Timeout noti가 떠있음!!! - " + this.nNotiPage);
					}
					break;
				}
				return;
			}
			
			// Once the flag has cleared, a still-open inactivity notice is closed and nNotiPage is
			// reset so that the next inactivity can reopen it.
			if ((this.nNotiPage == 111) || (this.nNotiPage == 503)) {
				log.print("Inactivity Timeout noti를 닫자!! - " + this.nNotiPage);
				closeNotif(0);
				this.nNotiPage = 0;
			}						
			
			if (mCurrentMainView instanceof NowPlayingBase) {
				((NowPlayingBase) mCurrentMainView).SetTimeInfoFromThread();
			} else if (mCurrentMainView instanceof BrowserMenuBase) {

			}
		} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO, orNotiInfo.nNotiType)) {
			if (!bIsOffSite) log.print("OnRecv_Noti::SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO ==========");
			
			// Duplicate, stopping and UDP-message cases all store the status and return before any
			// page change.
			if (bIsDuplicateNoti(orNotiInfo.statInfo)) {
				orNotiInfo.statInfo.Copy(g_statInfo);						
				return;
			}
			
			if (isStopFragment()) {
				orNotiInfo.statInfo.Copy(g_statInfo);						
				return;
			}
			
			if (SetUDPMessage(orNotiInfo.statInfo.nMessageCode, orNotiInfo.statInfo.nMusicServiceType)) {
				orNotiInfo.statInfo.Copy(g_statInfo);						
				return;
			}
			
			log.print("*--- OnRecv_Noti(): mCurrentMainView = " + mCurrentMainView);
			log.print("*--- OnRecv_Noti(): nNotiPage = " + this.nNotiPage);
			// Page changes happen only while a now-playing page, the options popup or an
			// inactivity notice is showing; browser pages merely log.
			if ( (mCurrentMainView instanceof NowPlayingBase) || 
				 (mCurrentPopupView instanceof MoreOption) ||
				 (this.nNotiPage == 111) || 
				 (this.nNotiPage == 503)) {
				if (orNotiInfo.statInfo.nMusicServiceType == 0) {
					// Page 3 is the error notice shown with a 3000 timeout; pausing the calling
					// thread for 3500 lets it run out before the page changes.
					if (this.nNotiPage == 3) {
						try {
							Thread.sleep(3500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						this.nNotiPage = 0;
					}
					// g_statInfo still holds the previous service here, so the top menu of the
					// service that was playing opens.
					GotoServiceTop(g_statInfo.nMusicServiceType);
				} else {
					if (mCurrentMainView instanceof NowPlayingBase) {
						orNotiInfo.statInfo.Copy(g_statInfo);
						((NowPlayingBase) mCurrentMainView).SetStatusInfoFromThread();
					}
				}	
			} else {
				if (mCurrentMainView instanceof BrowserMenuBase) {
					log.print("*--- : 1. mCurrentMainView = " + mCurrentMainView);
				} else {
					log.print("*--- : 2. mCurrentMainView = " + mCurrentMainView);					
				}
			}
			orNotiInfo.statInfo.Copy(g_statInfo);											
		} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO, orNotiInfo.nNotiType)) {
			log.print("OnRecv_Noti::SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO ==========");
			
			// The error notice is shown once; further errors are ignored until nNotiPage changes.
			if (this.nNotiPage != 3) {
				this.nNotiPage = 3;
				Hashtable<String, Object> INPUT = new Hashtable<String, Object>();
				INPUT.put("nTimeOut", 			3000);
				INPUT.put("notiType", 			11);
				INPUT.put("title", 				orNotiInfo.errorInfo.strErrorTitleMsg);
				INPUT.put("content", 			orNotiInfo.errorInfo.strErrorBodyMsg);
				ShowNotiPage(INPUT);					
			}
		}
		log.print("OnRecv_Noti::notiInfo.playInfo.statInfo.nMusicServiceType ==========" + orNotiInfo.playInfo.statInfo.nMusicServiceType);		
		DoSyncDevice(mTopExec);
	}

	/**
	 * Returns true when the message code was handled with a notice, which makes OnRecv_Noti stop
	 * after storing the status. Code 0 closes any of pages 310 and 506 to 509 that is open and
	 * returns false; codes 1, 2, 5 and 6 open pages 506, 507, 509 and 508 unless that page is
	 * already open. Code 7 opens 310 for service type 3 and 510 otherwise. Example: code 2 with
	 * nNotiPage 0 opens page 507 and returns true.
	 */
	private boolean SetUDPMessage(int message, int nMusicServiceType) {
        switch (message) {
            case 0:
                if (this.nNotiPage == 310 ||
                        this.nNotiPage == 506 ||
                        this.nNotiPage == 507 ||
                        this.nNotiPage == 508 ||
                        this.nNotiPage == 509) {
                    log.print("noti를 닫자!! - " + this.nNotiPage);
                    closeNotif(0);
                    this.nNotiPage = 0;
                }
                break;
            case 1:
                if (this.nNotiPage != 506) {
                    ShowSiriusXMNotiPage(506);
                } else {
                    log.print("NOTI_SIRI_BUFFER_EMPTY noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 2:
                if (this.nNotiPage != 507) {
                    ShowSiriusXMNotiPage(507);
                } else {
                    log.print("NOTI_SIRI_BUFFER_ALMOST_RUNNING_OUT noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 5:
                if (this.nNotiPage != 509) {
                    ShowSiriusXMNotiPage(509);
                } else {
                    log.print("NOTI_SIRI_NEED_REAUTH noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 6:
                if (this.nNotiPage != 508) {
                    ShowSiriusXMNotiPage(508);
                } else {
                    log.print("NOTI_SIRI_FAIL_TO_OBTAIN_32K_CHUNK noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
            case 7:
                if (this.nNotiPage != 510) {
                    if (nMusicServiceType == 3)
                        ShowRhapsodyNotiPage(310);
                    else
                        ShowSiriusXMNotiPage(510);
                } else {
                    log.print("NOTI_SIRI_USED_BY_OTHERS noti가 떠있음!!! - " + this.nNotiPage);
                }
                return true;
        }
		
		return false;
	}


	/*
	 * 전에 플레이 하던 서비스 상위 메뉴로 이동
	 */
	public void GotoServiceTop(int nServiceType) {
		// Clears PlayingInfo and restarts from an empty browse list, then opens the service's top
		// page with the same mapping goIn uses: 1 gives 300, 2 gives 100, 3 gives 200, 4 gives 500
		// with list type 99, 5 gives 400, 6 gives 600 and 7 gives 900. Any other type opens the
		// top menu.
		log.print("GotoServiceTop() nMusicServiceType : " + nServiceType);
		PlayingInfo = null;
		pList = m_list;
		pList.clear();
		
    	switch (nServiceType) {
    	case 1 : 
			pList.clear();
			pList.nPageDetail 	= 300;
			ShowMenuBrowserPage(pList.nPageDetail);			
			break;
    	case 2 : 
    		m_list.clear();
			ShowMenuBrowserPage(100);
			break;
    	case 3 : 
			pList.clear();
			pList.nPageDetail 	= 200;
			ShowMenuBrowserPage(pList.nPageDetail);			
			break;
    	case 4 :
			pList.clear();
			pList.nPageDetail 	= 500;
			pList.btListType	= 99;
			ShowMenuBrowserPage(pList.nPageDetail);			
    		break;
    	case 5 :
			pList.clear();
			pList.nPageDetail 	= 400;			
			ShowMenuBrowserPage(pList.nPageDetail);			
			break;
    	case 6 :
			ShowMenuBrowserPage(600);
    		break;
    	case 7 :        		
			pList.clear();
			pList.nPageDetail 	= 900;				
			ShowMenuBrowserPage(pList.nPageDetail);			
    		break;
    	default : 
    		ShowMenuBrowserPage(50);
    		break;								
    	}
    }
	
	/*
	 * 앨범 이미지 얻어오는 동안 앨범 이미지가 바뀔경우 교차적으로 사용하면서도 동기화 가능하도록,
	 * 그리고 수신된 다음 이미지가 있으며 앨범아트 동기화 플로우가 넘어가도록
	 */
	public synchronized void StartThread_GetArtWorkImg() {
		// Synchronized so that notification handling and the start sequence cannot both create or
		// redirect a worker at the same time. The first call creates a worker for the current
		// track's artwork URL.
		if (mDownloadArtwork == null) {
			String newUrl = g_trackInfo.strAlbumArtworkURL;
    		Log.i(TAG, "StartThread_GetArtWorkImg() newUrl : " + newUrl);

			mDownloadArtwork = new DownloadArtwork(imgData);
			mDownloadArtwork.setNextUrl(newUrl);
			mDownloadArtwork.start();
		} else {
			String curUrl = mDownloadArtwork.getCurUrl();
			String nextUrl = mDownloadArtwork.getNextUrl();
			
			String newUrl = g_trackInfo.strAlbumArtworkURL;
			
    		Log.i(TAG, "StartThread_GetArtWorkImg() curUrl : " + curUrl + ", nextUrl : " + nextUrl + ", newUrl : " + newUrl + ", isAlive : " + mDownloadArtwork.isAlive());

			// A running worker whose queued URL differs gets the new URL and a restart stop: the
			// current transfer is broken off, the queue is kept, and its run loop then fetches the
			// new URL.
			if (mDownloadArtwork.isAlive()) {
				if (nextUrl == null || !nextUrl.equals(newUrl)) {
					mDownloadArtwork.setNextUrl(newUrl);
					mDownloadArtwork.stopDownload(true);
				}
			} else {
				// A Java thread can be started only once, so a finished worker is replaced by a
				// new one when the URL changed.
				if (curUrl == null || !curUrl.equals(newUrl)) {
					mDownloadArtwork.stopDownload(false);
					mDownloadArtwork = new DownloadArtwork(imgData);
					mDownloadArtwork.setNextUrl(newUrl);
					mDownloadArtwork.start();
				} else {
					// Same URL as the finished download: the stored bytes are handed to the page
					// again without another fetch.
					if (curUrl.equals(newUrl)) {
						mDownloadArtwork.setArtwork(mDownloadArtwork.getBuffer());
					}
				}
			}
		}
	}
	
	/*
	 * timer event
	 */
	public void onTimer_Start() {
		// Each case re-arms timer 0 with the next step, or with the same step after a failure, so
		// the sequence advances one step per tick.
		if(isStopFragment()) {
			return;
		}

		try {	      
			switch (timer.getStep(0)) {
			/**
			 * 시작 - step
			 */
			case 0:
				{
					log.print("-----------------------------------------------------------------------");
					log.print("SNP-2 Module Version : 0.1.2017.06291");
					log.print("-----------------------------------------------------------------------");
					// Step 0 jumps straight to step 2; step 1 is the reset path used when the
					// sequence restarts from there.
					timer.setTimer(10, 0, 2);
				}
				break;
			/**
			 * 초기화 - step fail: close
			 */
			case 1:
				{
					bIsConnected = false;
					m_msComm.closeUDP();
					// The join waits for the command thread to finish before the connecting notice
					// is shown.
					ThreadStop(true);
					ShowNotiPage(2, "Connecting...");
					timer.setTimer(10, 0, 2);
				}
				break;
			/**
			 * 초기화 - step fail: close
			 */
			case 2:
				{
					// The address is resolved again on every attempt, so a device that has moved
					// is found on the next retry.
					m_msComm.m_strSNP2Ip = getSNP2IPAddress();

					try {
						log.print(String.format("GetStateInfo - try cont = %d", nConnectErrCnt));
						m_msTCPComm.GetStatusInfo(g_statInfo);
						{
							log.print(String.format("Music Service Type :[%s]", g_statInfo.nMusicServiceType));
							log.print(String.format("play status: %d, suffle: %d, repeat: %d, thumbs: %d",g_statInfo.nPlayStatus, g_statInfo.nSuffle, g_statInfo.nRepeat, g_statInfo.nThumbs));
						}
						if (bIsPlaying()) {
							log.print(String.format("GetTrackInfo - try cont = %d", nConnectErrCnt));
							m_msTCPComm.GetTrackInfo(g_trackInfo);
							g_trackInfo.statInfo.Copy(g_playInfo.statInfo);
							g_trackInfo.statInfo.Copy(g_statInfo);
	                        DoSyncDevice(mTopExec);
	        				m_msComm.nNowPlayingValidValue = g_statInfo.nNowPlayingValidValue;									
						}							
					} catch (Exception e) {

						log.print("Error : " + e);
						e.printStackTrace();
						log.print("SNP2UDPComm::OnRecvTCP() nConnectErrCnt : " + nConnectErrCnt);
						// The count is checked before it is increased, so failures 1 to 4 retry
						// silently and every failure from the 5th on also shows the error.
						if (nConnectErrCnt > 3) {
							ShowNotiPage(1, "Unable to connect to the SNP-2.");
						}
						timer.setTimer(3000, 0, 2);
						nConnectErrCnt ++;
						break;
	        		}
	        		
	        		nConnectErrCnt = 0;	
					timer.setTimer(10, 0, 3);
				}
				break;
			/**
			 * 초기화 - step fail: 
			 */
			case 3:
				{
					// Timer 0 is stopped before goIn makes its TCP calls, so no further tick can
					// run step 3 at the same time; a failure re-arms it.
					timer.killTimer(0, true);
					
					try {
						log.print(String.format("goIn - try cont = %d", nTCPErrCnt));
						goIn();
					} catch (Exception e) {
						
						log.print("Error : " + e);
						e.printStackTrace();
						if (nTCPErrCnt > 3) {
							ShowNotiPage(1, "Login Check timeout error.\n\nPlease Check SNP-2 firmware.");
						}
						timer.setTimer(3000, 0, 3);
						nTCPErrCnt ++;
						break;
					}
					
					nTCPErrCnt = 0;						
					timer.setTimer(10, 0, 4);
				}
				break;
			/**
			 * 실행 - step: success
			 */
			case 4:
				{
					// From here on, timer 0 stops and timers 1 and 2 are armed with 1000 and 100,
					// along with a fresh go-back count and play-control count.
					timer.killTimer(0, true);
					bIsConnected = true;
					closeNotif(0);
					if (bIsPlaying()) StartThread_GetArtWorkImg();
					timer.setTimer(1000, 1);
					
					if (isJumpSpecialNowPlaying) 
						nGoBackCnt = 2;
					else 
						nGoBackCnt = 30;
					
					timer.setTimer(100, 2);
					nPlayControlCnt = 0;
					
					SNP2_ITEM_LIST pAccountSetupList = new SNP2_ITEM_LIST();
					
					m_msSettingMenuComm.getSettingAccountSetupList(pAccountSetupList);
					if (!m_Ret.bIsError) {
						// Only an error-free reply with exactly four rows sets the flag; any other
						// size leaves it unchanged.
						if (pAccountSetupList.rows.size() == 4) {
							bIsAddedDeezer = true;
						} else {
							// do nothing
						}
					}
					
					break;
				}
			}
		} catch (Exception e) {
			log.print("onTimer_Start() Error :" + e);
		}
	}		

	public void onTimer_GoBackFromTimeOut() {

		// While button state 0 equals 1, the count keeps falling but never reaches 0: a value of 1
		// is raised back to 2, so 3 becomes 2, and 2 becomes 1 and then 2 again.
		if (mCore.m_byButtonState[0] == 1) {
			nGoBackCnt = nGoBackCnt - 1;
			if (nGoBackCnt == 1) {
				nGoBackCnt++;
			}
			log.print("******--- nGoBackCnt =" + nGoBackCnt);
			return;
		}

		if (bIsTCPCommuicating) {
			return;
		}

		if (isStopFragment())
			return;

		// Pages 10 (now-playing) and 13 (notification) freeze the countdown.
		if (nPageDetail == 10) {
			return;
		}

		if (nPageDetail == 13) {
			return;
		}

		// While a window-list popup is open, only pages 104, 701 and 702 let the countdown run.
		if (mCurrentPopupView instanceof SNP2WindowList) {
			switch (nPageDetail) {
			case 104:
			case 701:
			case 702:
				break;
			default:
				return;
			}
		}

		nGoBackCnt = nGoBackCnt - 1;
		if (nGoBackCnt == 0) {
			log.print(" *--- this.nPageDetail =" + nPageDetail);
			log.print(" *--- this.pMain.pList.nPageDetail ="
			        + pList.nPageDetail);
			// At zero, keyboard page 12 closes the keyboard, popup pages 104 and 701 close the
			// popup, and those cases restart the count at 30. Page 101 either returns to
			// now-playing once, marking nGoBackPage 5, or reloads page 100. Any other page returns
			// to now-playing if something is playing.
			switch (nPageDetail) {
			case 12:
				closeKeyboard();
				nGoBackCnt = 30;
				break;
			case 101:
				if (pList.nGoBackPage == 4) {
					ShowNowPlayingPage(false);
					pList.nGoBackPage = 5;
				} else {
					pList.clear();
					ShowMenuBrowserPage(100);
					nGoBackCnt = 30;
				}
				break;
			// 팝업창에 대해서 재생화면으로 자동이동(해제) 되는 부분을 막음		
			case 104:
				closePopupView();
				nGoBackCnt = 30;
				break;
			case 701:	
				closePopupView();
				nGoBackCnt = 30;
				break;
			default:
				if (bIsPlaying()) {
					ShowNowPlayingPage(false);
				}
				break;
			}
		}
		// The value is clamped so that idle stays at -1: from -1 a tick gives -2, which is set
		// back to -1.
		if (nGoBackCnt < 0) {
			nGoBackCnt = -1;
		} else {
			log.print(" *--- nGoBackCnt =" + nGoBackCnt);
		}
	}

	/**
	 * Counts down once per call and stops at 0, which marks play control as available again.
	 */
	public void onTimer_PlayControl() {

		if (nPlayControlCnt > 0) {
			nPlayControlCnt--;

			if (nPlayControlCnt == 0)
				log.print("Play control is now available!");
		}
	}

	/**
	 * Worker thread that downloads album art for the URL in mNextUrl and, once done, records it as
	 * mCurUrl. Callers on other threads change mNextUrl while it runs, and the run loop keeps
	 * downloading until the queued URL is null or equals the one just finished.
	 */
	private class DownloadArtwork extends Thread {
		private HttpURLConnection urlConnection;
		private byte[] mBuffer;
		private String mCurUrl;
		private String mNextUrl;

		DownloadArtwork(byte[] buffer) {
			this.mBuffer = buffer;
		}

		@Override
		public void run() {
			// Example: with next A and current null, A is fetched and next is cleared, so the loop
			// ends. If next was changed to B during that fetch, B differs from A and is fetched as
			// well.
			while (mNextUrl != null && !mNextUrl.equals(mCurUrl)) {
				startDownload(mNextUrl);
			}
		}

		private void setNextUrl(String url) {
			mNextUrl = url;
		}

		private String getNextUrl() {
			return mNextUrl;
		}

		private String getCurUrl() {
			return mCurUrl;
		}

		private byte[] getBuffer() {
			return mBuffer;
		}

		/**
		 * A stop without restart clears the queued URL so that the run loop ends. Disconnecting
		 * breaks a blocking read, and the interrupt breaks the retry sleep.
		 */
		private void stopDownload(boolean isRestart) {
			Log.i(TAG, "stopDownload() isRestart : " + isRestart);

			if (!isRestart) {
				freeInfo(mNextUrl);
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
				urlConnection = null;
			}
			interrupt();
		}

		/**
		 * A null URL returns with no change. Empty text clears the stored state and the artwork.
		 * Up to three attempts are made, with a connect timeout of 3000 and a 1000 pause between
		 * them. A non-OK HTTP status still counts as done but leaves the buffer null.
		 */
		private void startDownload(String strUrl) {
			Log.i(TAG, "startDownload() strUrl : " + strUrl);

			if (strUrl == null) {
				Log.i(TAG, "Artwork url is null.");
				return;
			}

			if (strUrl.isEmpty()) {
				Log.i(TAG, "Artwork url is empty.");
				freeInfo(strUrl);
				setArtwork(null);
				return;
			}
			BufferedInputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			int maxRetryNum = 3;
			int retryCount = 0;
			boolean isCompleted = false;

			while (isCompleted == false && retryCount < maxRetryNum) {
				Log.d(TAG, "startDownload() isCompleted : " + isCompleted
				        + ", tryCount : " + retryCount);
				try {
					ImageManager.trustAllHosts();
					URL url = new URL(strUrl);

					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(3000);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);

					int responseCode = urlConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						inputStream = new BufferedInputStream(
						        urlConnection.getInputStream(),
						        8192);
						outputStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int readSize = 0;
						int downloadSize = 0;
						while ((readSize = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, readSize);
							downloadSize += readSize;
							Log.d(TAG, "readSize : " + readSize
							        + " | downloadSize : " + downloadSize);
						}
						outputStream.flush();
						// The whole image is collected in memory before it replaces the previous
						// buffer.
						mBuffer = outputStream.toByteArray();
						Log.i(TAG, "mBuffer.length : " + mBuffer.length);
					} else {
						mBuffer = null;
					}
					mCurUrl = strUrl;

					// The queue is cleared only if it still holds this URL, so a newer URL set
					// during the download survives and the run loop fetches it.
					if (mNextUrl != null && mNextUrl.equals(strUrl)) {
						mNextUrl = null;
					}
					isCompleted = true;
					setArtwork(mBuffer);

				} catch (InterruptedIOException ioe) {
					Log.e(TAG, ioe.toString());
					ioe.printStackTrace();
					return;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
					retryCount++;
					// After the last failed attempt, the state is cleared and the page shows no
					// artwork, so the run loop ends.
					if (retryCount >= maxRetryNum) {
						freeInfo(strUrl);
						setArtwork(null);
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e2) {
							Log.e(TAG, e2.toString());
							e2.printStackTrace();
							return;
						}
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (Exception e4) {
							e4.printStackTrace();
						}
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
						urlConnection = null;
					}
				}
			}
		}

		/**
		 * Posted to the UI thread and applied only if a now-playing page is on top; otherwise the
		 * bytes stay in the worker's buffer, and the same-URL path of StartThread_GetArtWorkImg
		 * can apply them later.
		 */
		private void setArtwork(final byte[] buffer) {
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					if (mCurrentMainView instanceof NowPlayingBase) {
						NowPlayingBase nowPlayingBase = (NowPlayingBase) mCurrentMainView;

						nowPlayingBase.SetArtwork(buffer);
					}
				}
			});
		}

		/**
		 * Clears the stored image and current URL, and the queued URL only if it matches the given
		 * one.
		 */
		private void freeInfo(String url) {
			mBuffer = null;
			mCurUrl = null;
			if (mNextUrl != null && mNextUrl.equals(url)) {
				mNextUrl = null;
			}
		}

	}

	/**
	 * Acts on whichever inactivity notice nNotiPage names; nIndex 1 and 2 each send a different
	 * control request. For page 111, g_statInfo.authDatas must be a SNP2_STATUS_INFO_PAN, since it
	 * is cast without a check. A failed request shows the TCP error, and a successful one closes
	 * the notice.
	 */
	public void SetInactivityTimeout(int nIndex) throws Exception {
		log.print(String.format("SetInactivityTimeout(%d)", nIndex));
		playBeep();

		switch (nNotiPage) {
		case 111:
			SNP2_STATUS_INFO_PAN authDatas = (SNP2_STATUS_INFO_PAN) g_statInfo.authDatas;
			switch (nIndex) {
			case 1:
				m_msPandoraComm.NowPlayingSetControl((byte) 6,
				        authDatas.strStationToken, authDatas.strTrackToken);
				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;

			case 2:
				m_msPandoraComm.NowPlayingSetControl((byte) 8,
				        authDatas.strStationToken, authDatas.strTrackToken);
				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;
			default:
				break;
			}
			break;
		case 503:
			switch (nIndex) {
			case 1:
				m_msSiriusXMComm.ContinueListening(g_playInfo.statInfo);

				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;

			case 2:
				m_msSiriusXMComm
				        .NowPlayingSetControl((byte) 8);
				if (m_Ret.bIsError) {
					ShowNotiTCPRevError();
				} else {
					closeNotif(0);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The quit is posted with the given delay; the fragment then reports QUIT and DETACHED to its
	 * listener, which clears mCurrentNotifView.
	 */
	public void closeNotif(int delayMs) {
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (mCurrentNotifView != null)
					mCurrentNotifView.quit();
			}
		}, delayMs);
	}

	/**
	 * Calls quit directly rather than posting it; the keyboard listener clears mKeyboardView once
	 * it detaches.
	 */
	public void closeKeyboard() {
		if (mKeyboardView != null)
			mKeyboardView.quit();
	}

	/**
	 * Close the notification, keyboard and popup views.
	 **/
	public void finshOtherPage() {
		closeNotif(0);
		closeKeyboard();
		if (mCurrentPopupView != null)
			mCurrentPopupView.quit();
	}

	public void closePopupView() {
		if (mCurrentPopupView != null) {
			mCurrentPopupView.quit();
		}
	}

	public void closeOption() {
		if (mCurrentMainView != null)
			mCurrentMainView.closeOption();
	}

	/**
	 * Sets the stop flag when the command thread is alive and joins it only when asked. The flag
	 * is cleared only after a joining call, so after onDestroyView's non-joining call it stays
	 * set.
	 */
	public void ThreadStop(boolean isJoin) {
		try {
			if (thTCPCmd != null && thTCPCmd.isAlive()) {
				log.print("thTCPCmd.join()");
				bIsTCPCmdThreadStop = true;
				if (isJoin)
					thTCPCmd.join();
				log.print("thTCPCmd.join() - end");
			}
		} catch (Exception e) {
			log.print("ThreadStop() Error :" + e);
		} finally {
			if (isJoin)
				bIsTCPCmdThreadStop = false;
		}
	}

	public boolean isThreadAlive() {
		if (thTCPCmd == null)
			return false;
		return thTCPCmd.isAlive();
	}
	/**
	 * Rewrites the title bar only when the service type or isTop has changed since the last call.
	 * Every call in this class passes mTopExec back in, so for those calls only a new service type
	 * triggers an update.
	 */
	@Override
	public void DoSyncDevice(boolean isTop) {
		super.DoSyncDevice(isTop);

		TitleBar tb = TCApp.getTitleBar();

		if (tb == null)
			return;

		if (isStopFragment()) {
			mTopExec = false;
			tb.setNowPlayingModule(-1, null);
			return;
		}

		// Example: after init the stored type is -1, so with type 2 and isTop true the label for
		// type 2 is set; a repeat call with the same values changes nothing. Type 0, an unknown
		// type or isTop false clears the entry.
		if (nMusicServiceType != g_statInfo.nMusicServiceType || mTopExec != isTop) {
			nMusicServiceType = g_statInfo.nMusicServiceType; 
			log.print("[DoSyncDevice] nMusicServiceType = " + nMusicServiceType );

			mTopExec = isTop;
			
			log.print("[DoSyncDevice] isTop : " + isTop);
			if (mTopExec) {
				switch (nMusicServiceType) {
				case 1:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 My Music");
					break;
				case 2:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Pandora");
					break;
				case 3:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Napster");
					break;
				case 4:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 SiriusXM");
					break;
				case 5:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 vTuner");
					break;
				case 6:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Windows Media");
					break;
				case 7:
					tb.setNowPlayingModule(17, " SNP-2 \u2022 Deezer");
					break;
				default:
					tb.setNowPlayingModule(-1, null);
					break;
				}
			} else {
				tb.setNowPlayingModule(-1, null);
			}
		}
		
	}

	/**
	 * Return to NowPlaying.
	 **/
	@Override
	public void ShowNowPlaying() {
		// Opens now-playing only when it is not already the page and something is playing.
		super.ShowNowPlaying();

		TitleBar tb = TCApp.getTitleBar();

		if (tb == null || isStopFragment())
			return;

		log.print("*--- ShowNowPlaying()");

		if (nPageDetail != 10) {
			if (bIsPlaying()) {
				ShowNowPlayingPage(false);
			}
		}

	}

	/**
	 * Registered on the application context, so it stays active after this view is gone unless
	 * unRegistBroadcastReceiver runs, as onDestroyView does. Only the two listed model ids react:
	 * screen-on while a now-playing page is on top starts TCPProcessAync, and screen-off does
	 * nothing.
	 */
	public void RegistBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			log.print("[RegistBroadcastReceiver] already registerd!");
			return;
		}

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context cont, Intent intent) {

				String action = intent.getAction();
				log.print("[RegistBroadcastReceiver] action : " + action);

				if (TCCore.MODEL.mID == 49672
				        || TCCore.MODEL.mID == 50432) {
					try {
						if (action.equals(Intent.ACTION_SCREEN_ON)) {
							log.print("[RegistBroadcastReceiver]WAKE_UP");
							if (mCurrentMainView instanceof NowPlayingBase) {
								new TCPProcessAync().execute();
							}
						} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
							/* screen off */
						}
					} catch (Exception e) {
						log.e("[RegistBroadcastReceiver] join / leave error: "
						        + e);
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
		TCApp.getInstance().registerReceiver(mBroadcastReceiver, mFilter);
		log.print("[RegistBroadcastReceiver] SCREEN_ON / OFF registered...");
	}

	public void unRegistBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

	}

	/**
	 * Compares against the last value stored by backupPreNowPlayingInfo; since the stored value
	 * starts at 0, a first value of 0 also counts as a duplicate.
	 */
	public boolean bIsDuplicateNowPlaingInfo(int nNowPlayingValidValue) {

		if (g_preNowPlayingInfo.ValidValue == nNowPlayingValidValue) {
			return true;
		}

		if (!bIsOffSite) {
			log.print("bIsDuplicateNowPlaingInfo::New validvalue received!");
			log.print("nNowPlayingValidValue: " + nNowPlayingValidValue);
		}

		return false;

	}

	/**
	 * Called from OnRecv_Noti after a track update reaches a now-playing page.
	 */
	public void backupPreNowPlayingInfo(int nNowPlayingValidValue) {
		g_preNowPlayingInfo.ValidValue = nNowPlayingValidValue;
	}

	/**
	 * No work-thread codes are handled here.
	 */
	@Override
	public void handleWorkThread(int code, Object obj) {
	}

	/**
	 * No UI messages are handled here.
	 */
	@Override
	public void handleUIMessage(Message msg) {
	}

	/**
	 * Phone이 깨어난 후 TCP Process() 부터 실행시키기 위해  
	 * SCREEN_ON 이 되었다는 broadcast때 이 클래스를 call한다.
	 * 만약 TCPProcess가 실행 중이면 끝날 때까지 대기한다. 최대 10초
	 */
	public class TCPProcessAync extends AsyncTask<Integer, Boolean, String> {

		@Override
		protected String doInBackground(Integer... params) {
			log.print("[TCPProcessAync]Starting TCPProcess from Wake-up");
			// The loop exits early as soon as both processing flags are clear. Only a count of 100
			// means the wait ran out, so that count alone decides whether TCPProcess is skipped.
			int nTryCnt = 0;

			// Max 10초 동안 체크함
			while (nTryCnt < 100) {
				if (m_bIsTCPProcessing || m_bIsTCPProcessing2)	{
					DBParser.ThreadSleep(100);
					nTryCnt++;
				}
				else
					break;
			}
			
			if (nTryCnt < 100) {
				// TCPProcess 실행
				m_msComm.TCPProcess();
			}
			else
				log.print("[TCPProcessAync]TCPProcess is busy!!!");
			
			return null;
		}
	}
}
