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

/**
 * Fragment hosting the SNP-2 screens in four stacked layers (main, notification, keyboard, popup).
 * It owns one comm object per service, plus the timer and image manager. It also holds the shared
 * state those objects read and write.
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

    public SNP2Base mCurrentMainView;
    public SNP2Base mCurrentPopupView;
    public SNP2Base mCurrentNotifView;
    public SNP2Base mKeyboardView;

    public SNP2UDPComm m_msComm = null;
    public SNP2TCPComm m_msTCPComm = null;
    public PandoraComm m_msPandoraComm = null;
    public WindowsMediaComm m_msWindowsMeidaComm = null;
    public MyMusicComm m_msMyMusicComm = null;
    public RhapsodyComm m_msRhapsodyComm = null;
    public FavoritesComm m_msFavoriteComm = null;
    public SettingsMenuComm m_msSettingMenuComm = null;
    public VTunerComm m_msVTunerComm = null;
    public SiriusXMComm m_msSiriusXMComm = null;
    public DeezerComm m_msDeezerComm = null;

    public TimerManager timer = null;
    public ImageManager im = null;

    public String strTargetIP = "192.168.123.187";
    private String strTargetMac = "0A:D0:0D:00:0B:AD";
    public String strRoomName = "Home Theater";
    public String strSNP2Name = "";
    public byte[] ByteMac = new byte[6];

    private boolean isJumpSpecialNowPlaying = false;

    public int nServiceIndex;
    public int nPageDetail = 0;
    public int nBeforePage = 0;
    public int nNotiPage = 0;
    public int nSearchType = 0;
    public boolean bIsChildResumed = false;

    public boolean bIsConnected = false;

    public SNP2_STATUS_INFO g_statInfo = null;
    public SNP2_TIME_INFO g_playInfo = null;
    public SNP2_TRACK_INFO g_trackInfo = null;
    public SNP2_ITEM_LIST m_list = null;
    public SNP2_TCP_RETURN_INFO m_Ret = new SNP2_TCP_RETURN_INFO();
    public SNP2_ITEM_LIST m_Currlist = null;
    public SNP2_ITEM_LIST pList = null;
    public SNP2_ITEM_LIST m_Searchlist = null;

    public byte[] imgData = null;

    public ClassSNP2BrowserInfo PlayingInfo = new ClassSNP2BrowserInfo();
    public ClassSNP2BrowserInfo SelectedInfo = new ClassSNP2BrowserInfo();

    public static final String[] MusicServiceName = {"Favorites", "Napster", "Pandora", "My Music", "vTuner", "SiriusXM", "Windows Media", "Deezer"};
    public static int m_MusicService[];

    public static final int SNP2_MAX_MUSIC_SERVICE = 9;

    public NotificationList.OnNotiListener NotiHandler = null;
    public Keyboard.OnKeyboardListener KeyboardHandler = null;
    public int nGoBackCnt = -1;
    public int nSelectedServiceIndex;
    public boolean bIsTCPCommuicating = false;

    public static final int COLOSE_NOTIF_TIMEOUT = 1000;
    private DownloadArtwork mDownloadArtwork;
    public Thread thTCPCmd = null;
    public boolean bIsTCPCmdThreadStop = false;

    public boolean bIsOffSite = false;
    public String strOffSiteIP = "203.0.113.74";
    public int nOffSitePort = 60006;

    public boolean bIsRefreshList = false;

    public boolean bIsAddedDeezer = false;

    public boolean m_bIsTCPProcessing = false;
    public boolean m_bIsTCPProcessing2 = false;

    public int nPlayControlCnt = 0;

    boolean bIsPlayAction = false;
    boolean bIsEqualCategory = true;
    int nCurrentCategory = 0;
    int nSearchCategory = 0;
    public boolean bIsLoginFailed = false;
    int nConnectErrCnt = 0;
    int nTCPErrCnt = 0;
    private boolean mTopExec = false;
    private int nMusicServiceType = -1;

    public SNP2MainModule() {
        super(R.drawable.background_panel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before init(), which needs mRoot. g_preNowPlayingInfo is created
        // last and starts empty on each new view.
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.snp2_module_main, container, false);
        init();
        RegistBroadcastReceiver();
        g_preNowPlayingInfo = new SNP2_PRE_NOWPLAYING_INFO();
        return mRoot;
    }

    BroadcastReceiver mBroadcastReceiver = null;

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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown order: the receiver is unregistered and TCP commands are stopped first. Only
        // then are the comm objects finalized and nulled, so later traffic is not routed into
        // objects that are being released.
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
        // References are cleared only after quit() has been called on each layer. The listeners'
        // DETACHED branches null them too, so either path leaves no stale layer behind.
        mCurrentMainView = null;
        mCurrentPopupView = null;
        mCurrentNotifView = null;
        mKeyboardView = null;
        ThreadStop(false);

        if (mDownloadArtwork != null)
            mDownloadArtwork.stopDownload(false);

        // Passing -1 with null clears this module from the title bar's now-playing slot.
        TCApp.getTitleBar().setNowPlayingModule(-1, null);
    }

    /**
     * Each comm object is finalized and then nulled, so the next init() builds a fresh one.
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
     * Artist, album and track text kept alongside a ValidValue flag.
     */
    public class SNP2_PRE_NOWPLAYING_INFO {
        public int ValidValue;
        public String strArtistName;
        public String strAlbumName;
        public String strTrackName;
    }

    public SNP2_PRE_NOWPLAYING_INFO g_preNowPlayingInfo = null;

    /**
     * Runs on first creation and again from updateView(). Comm objects, timer and image manager
     * are created only when null, so a rerun keeps the existing ones. Status, time, track and the
     * three item lists are always replaced, which drops any earlier state.
     */
    public void init() {
        mCore.m_nCurrModule = 17;
        // Only the overlay layers are closed here. The main view is left in place.
        if (mCurrentPopupView != null) {
            mCurrentPopupView.quit();
        }
        if (mCurrentNotifView != null) {
            mCurrentNotifView.quit();
        }
        if (mKeyboardView != null) {
            mKeyboardView.quit();
        }
        // mRoot must already be inflated, because the four layer containers are looked up inside
        // it.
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

        // m_Ret, pList, PlayingInfo and SelectedInfo are not reset here. They keep their values
        // across reruns.
        g_statInfo = new SNP2_STATUS_INFO();
        g_playInfo = new SNP2_TIME_INFO();
        g_trackInfo = new SNP2_TRACK_INFO();

        m_list = new SNP2_ITEM_LIST();
        m_Currlist = new SNP2_ITEM_LIST();
        m_Searchlist = new SNP2_ITEM_LIST();

        // Each list carries its own number (0 browse, 1 current, 2 search), so handlers can tell
        // which list they are filling.
        m_list.nListNo = 0;
        m_Currlist.nListNo = 1;
        m_Searchlist.nListNo = 2;

        // Bundle values replace the field defaults on every call. ServiceId falls back to 0 and
        // isJumpSpecialNowPlaying to false when absent.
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

        timer.setTimer(10, 0);

        ////////////////////////////OFFSITE///////////////////////////////////////
        bIsOffSite = mCore.m_bOffSite;

        // The off-site address and port are taken from mCore only in off-site mode. Otherwise the
        // field values stay as they were.
        if (bIsOffSite) {
            strOffSiteIP = mCore.m_szOffSiteIP;
            nOffSitePort = mCore.m_nOffSitePort;
            log.print(String.format("Off-Site IP        : [%s]", strOffSiteIP));
            log.print(String.format("Off-Site PORT      : [%d]", nOffSitePort));
        }

        // This must follow the read of strTargetIP, or the UDP comm would keep the previous
        // address.
        m_msComm.m_strSNP2Ip = strTargetIP;

        HideWaiting();


        // -1 marks that no music service type has been chosen yet for this session.
        nMusicServiceType = -1;
    }

    /**
     * Returns without change while the activity is finishing or when given null. The listener is
     * attached before the commit so this fragment's state changes reach the main-layer handler.
     * replace() swaps out whatever occupied the container. commitAllowingStateLoss() does not
     * throw if state was already saved.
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
     * Same pattern as updateMainView, routed to the popup container and its listener.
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
     * Same pattern, routed to the notification container and its listener.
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
     * Same pattern, routed to the keyboard container and its listener.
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
     * Shared layer protocol, run through SetUiRunnable. QUIT removes the fragment. DETACHED hides
     * the container and clears the layer reference. Any other state makes the fragment the current
     * layer and shows its container. Exceptions are caught and logged so a bad callback does not
     * escape the runnable.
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
                            // Closing the popup restores the page number saved before it opened.
                            // The main view's onResume() is called directly, because the popup
                            // only covered it in a sibling container and the fragment did not
                            // itself resume.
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
                            // Closing the notification resumes whatever lies under it: the main
                            // view and, if still open, the popup.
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
}
