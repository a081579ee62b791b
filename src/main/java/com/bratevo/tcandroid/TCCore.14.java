package com.bratevo.tcandroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.common.SystemSettings.ModuleNum;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData.Event_Table;
import com.bratevo.tcandroid.data.ITCData.Noti1_Info;
import com.bratevo.tcandroid.data.ITCData.Noti2_Info;
import com.bratevo.tcandroid.data.ITCData.TCModel;
import com.bratevo.tcandroid.data.ITCData.TcAndroid_Net_Addr_Obj;
import com.bratevo.tcandroid.notification.DownloadSplash;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.UnableDownloadSplash;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment.OnBtnListener;
import java.io.File;

public class TCCore {

    public void ShowUnableDownloadSplashWindow() {
        log.print("[ShowUnableDownloadSplashWindow]");
        Bundle bundle = new Bundle();
        bundle.putInt("timeout", 5);
        mUnableDownloadSplash = new UnableDownloadSplash();
        mUnableDownloadSplash.setOnBtnListener(new OnBtnListener() {
            @Override
            public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {}

            @Override
            public void onTimeOut(NotificationFragment nf) {
                mUnableDownloadSplash.quit();
            }

            @Override
            public void onDestroy(NotificationFragment nf) {
                log.print("[ShowUnableDownloadSplashWindow] onDestroy");
                // The low-battery wake lock is released whenever this splash goes away, whether by
                // its 5 s timeout or otherwise.
                mSystemSettings.sendToReleaseWakeLock(ModuleNum.WAKELOCK_LOW_BATTERY);
                mUnableDownloadSplash = null;
            }
        });
        send2UI(110, mUnableDownloadSplash, bundle);
    }


    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    public static final TCModel MODEL = new TCModel();

    public static boolean mbAppStoped = false;

    public boolean m_bDownload;
    public boolean m_bLoadingRoomlist = false;
    public int mStartState = -1;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public Event_Table m_struEventInfo = null;
    public CConnBS m_pConnBS = null;
    public boolean m_bMRX10Able = true;
    public String m_szMultiPath = "";
    public boolean m_bOffSite = false;
    public boolean m_bCheckAuth = false;
    public boolean m_bDownloadMode = false;
    private int m_nAuthRetryCount = 0;

    public long m_dwBS_IP;
    public long m_dwLastDB_IP;
    public boolean m_bSearchBS;

    boolean m_bLoginProcess;
    boolean m_bNetworkConnect;

    private DownloadSplash mDownloadSplash;

    public String m_szPassword;
    private UnableDownloadSplash mUnableDownloadSplash;

    public NotificationType1 mShowRemoteAuthorizedError = null;
    public NotificationType2 mShowCommunicationError = null;

    public void ShowDownloadSplashWindow() {
        if (m_bDownload) return;
        log.print("[ShowDownloadSplashWindow] TCCore.MODEL.mID : " + MODEL.mID);
        mSystemSettings.WakeupScreen();
        // The flag is set before the timer reset at the end, because resetDownloadFailTimer only
        // arms the timer while m_bDownload is true. It also makes a second call a no-op while a
        // splash is up.
        m_bDownload = true;
        mDownloadSplash = new DownloadSplash();
        mDownloadSplash.setOnBtnListener(new OnBtnListener() {

            @Override
            public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {
            }

            @Override
            public void onTimeOut(NotificationFragment nf) {
            }

            @Override
            public void onDestroy(NotificationFragment nf) {
                mDownloadSplash = null;
            }
        });
        send2UI(110, mDownloadSplash);
        resetDownloadFailTimer();
    }

    public void HideDownloadSplashWindow() {
        log.print("[HideDownloadSplashWindow]");
        // The flag is cleared before quitting the splash, so later resetDownloadFailTimer calls
        // stop re-arming the fail timer even if quit throws.
        m_bDownload = false;
        try {
            if (mDownloadSplash != null) {
                mDownloadSplash.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSkipEvent() {
        try {
            log.print("[setSkipEvent] EventID: " + m_struEventInfo.nEventID);
            // The event ID goes out as 4 bytes with a 3000 ms wait. Any result other than 1 drops
            // the base-station connection. Exceptions, such as a null m_struEventInfo, are only
            // logged.
            if (SendToBS(4367, DBParser.IntToByte(m_struEventInfo.nEventID), 4, true, 3000) != 1) {
                log.print("[setSkipEvent] EVENT_NOTI_CMD_EVENT_SKIP Fail!");
                log.print("[setSkipEvent] CloseBS()");
                CloseBS();
            }
        } catch (Exception e) {
            log.print("[setSkipEvent] Exception");
            e.printStackTrace();
        }
    }

    public void resetDownloadFailTimer() {

        // This is a no-op when no download splash is shown. It arms timer 30 for 15 * 60 * 1000 =
        // 900000 ms, i.e. 15 minutes.
        if (true == m_bDownload) {

            log.print("Reset TIMER_DOWNLOADFAIL Timer");
            SetTimer(30, 15 * 60 * 1000);
        }
    }

    private int refreshBSCnt;

    /**
     * Refresh base station
     *
     * @param retryCount number of discovery attempts
     * @param bForce     passed on to the MAC lookup
     * @return false if the base station could not be found, true otherwise
     */
    public boolean RefreshBaseStation(int retryCount, boolean bForce) {
        boolean ret = false;
        // Off-site mode or a search already running counts as success. This early return skips the
        // finally block, so neither the status bar nor checkRequireRemote runs.
        if (m_bOffSite || m_bSearchBS) {
            log.e("[RefreshBaseStation] m_bOffSite : " + m_bOffSite + " m_bSearchBS : " + m_bSearchBS);
            return true;
        }

        try {
            // Set only after the guard above and cleared in finally, so every later return, and
            // any exception, releases it. A second call made meanwhile gets true without
            // searching.
            m_bSearchBS = true;
            // Without a known address the receiver is marked unable, so the screen-off shortcuts
            // below cannot return true on a stale state.
            if (m_dwBS_IP == 0) {
                m_bMRX10Able = false;
            }

            // Skip discovery while the screen is off and the receiver is still reachable
            if (MODEL.mID == 49672) {
                if (!SystemSettings.wasScreenOn) {
                    log.e("[RefreshBaseStation] ~~~SCREEN_OFF~~~ : " + m_dwBS_IP + " m_bMRX10Able : " + m_bMRX10Able);
                    if (m_bMRX10Able) {
                        ret = true;
                        return ret;
                    }
                }
            }

            // With no network the address and availability are cleared. The finally block still
            // updates the status bar.
            if (!NetworkUtils.isConnected()) {
                log.e("[RefreshBaseStation] ~~~NetworkUtils.isConnected() == false ~~~ ");
                m_bMRX10Able = false;
                m_dwBS_IP = 0;
                ret = false;
                return ret;
            }

            GetNetworkInfo();
            TcAndroid_Net_Addr_Obj pObjNetAddr = mDBParser.GetCurrReceiverNetAddr();
            log.print("[RefreshBaseStation] MRX-10 Network MAC : " + DBParser.getMACID(pObjNetAddr.byMAC));
            log.print("[RefreshBaseStation] GetIPAddressByMAC nRetry:" + retryCount);

            do {
                // An unset MAC ends the search without any lookup, leaving m_dwBS_IP as it was
                // before this call.
                if (
                        ((pObjNetAddr.byMAC[0] == 0) &&
                                (pObjNetAddr.byMAC[1] == 0) &&
                                (pObjNetAddr.byMAC[2] == 0) &&
                                (pObjNetAddr.byMAC[3] == 0) &&
                                (pObjNetAddr.byMAC[4] == 0) &&
                                (pObjNetAddr.byMAC[5] == 0)
                        )
                                ||
                                (
                                        (pObjNetAddr.byMAC[0] == 0xff) &&
                                                (pObjNetAddr.byMAC[1] == 0xff) &&
                                                (pObjNetAddr.byMAC[2] == 0xff) &&
                                                (pObjNetAddr.byMAC[3] == 0xff) &&
                                                (pObjNetAddr.byMAC[4] == 0xff) &&
                                                (pObjNetAddr.byMAC[5] == 0xff)
                                )
                        ) {
                    log.print("[RefreshBaseStation] pObjNetAddr.byMAC is null or 0xff");
                    break;
                }

                long dwBS_IP = m_pConnBS.GetIPAddressByMAC(pObjNetAddr.byMAC, bForce);
                // The loop ends on a found address, on mbAppStoped, or when retries run out. The
                // decrement only happens when the lookup returned 0 and the app is not stopped, so
                // retryCount 3 allows at most three lookups. A retryCount of 0 or less never
                // reaches 0 here, so the loop runs until an address is found or mbAppStoped is
                // set.
                if (dwBS_IP != 0
                        || mbAppStoped
                        || --retryCount == 0) {
                    // With the screen off and the receiver still marked able, this returns true
                    // and keeps the previous m_dwBS_IP, discarding the address just looked up
                    // (even 0).
                    if (!SystemSettings.wasScreenOn) {
                        log.e("[RefreshBaseStation] ~~~SCREEN_OFF~~~ : " + m_dwBS_IP + " m_bMRX10Able : " + m_bMRX10Able);
                        if (m_bMRX10Able) {
                            ret = true;
                            return ret;
                        }
                    }

                    log.print("[RefreshBaseStation] dwBS_IP:" + dwBS_IP);
                    // When retries ran out, dwBS_IP is 0 here, so the stored address is cleared
                    // and the failure branch below runs.
                    m_dwBS_IP = dwBS_IP;
                    break;
                }
            } while (true);

            log.print("[RefreshBaseStation] m_dwBS_IP:" + m_dwBS_IP);
            if (m_dwBS_IP == 0) {
                // refreshBSCnt counts attempts in a row. A failure is reported only for the first
                // failure of a run. A success reports the count including itself, then resets it.
                // For example, two failures and then a success report "refresh count : 3".
                refreshBSCnt++;
                if (refreshBSCnt == 1) {
                    log.sendToMCSMust("[RefreshBaseStation] discover fail.");
                }
                m_bMRX10Able = false;
                m_bNetworkConnect = false;
            } else {
                refreshBSCnt++;
                log.sendToMCSMust("[RefreshBaseStation] discover success. refresh count : " + refreshBSCnt);
                refreshBSCnt = 0;
                ret = true;
                m_bMRX10Able = true;
                m_bNetworkConnect = true;
                m_dwLastDB_IP = m_dwBS_IP;
                StartReceiver();
                log.print("[RefreshBaseStation] m_bNetworkConnect = true");
                SetTimer(103, 1 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.e("[RefreshBaseStation] m_bMRX10Able:" + m_bMRX10Able);
            log.print("[jdoe] 7100 RefreshBaseStation - " + mSystemSettings.m_nWifiRssi + " | " + mSystemSettings.m_nWifiState);
            StatusBar status = TCApp.getStatusBar();
            if (status != null)
                status.setWiFiState(mSystemSettings.m_nWifiRssi, mSystemSettings.m_nWifiState);
            m_bSearchBS = false;

            // This runs on every exit after the search flag was set, including the early
            // screen-off and no-network returns.
            if (!MODEL.bIsURCModel && NetworkUtils.getConnectedType() != 0) {
                log.e("[RefreshBaseStation] [OffSite] finally ");
                checkRequireRemote();
            }
        }

        return ret;
    }

    public void ShowLowBattSplashWindow() {
        log.print("[ShowLowBattSplashWindow]");
        if (mSystemSettings != null) {
            // The touch notification is sent even when the splash is suppressed below.
            mSystemSettings.notifyTouchEvent();
        }
        if (IsWorkMacro() || m_bLoadingRoomlist || m_bDownloadMode) {
            return;
        }

        // Posting to the main looper lets this method be called from any thread, since the Toast
        // and the inflated view must be built on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    log.print("[ShowLowBattSplashWindow] - run");
                    MainActivity mMainActivity = TCApp.getMainActivity();
                    LayoutInflater inflater = mMainActivity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.download_splash, (ViewGroup) mMainActivity.findViewById(R.id.download_splash));
                    View mParent = layout.findViewById(R.id.download_splash_bg);
                    mParent.setBackgroundResource(R.drawable.low_battery);

                    Toast toast = new Toast(mMainActivity.getApplicationContext());

                    toast.setGravity(Gravity.FILL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {
                    log.print("[ShowLowBattSplashWindow] Exception");
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    public void ShowRemoteAuthorizedError(Noti1_Info notiInfo) {
        log.print("[ShowRemoteNotAuthorized] ");
        try {
            // Only one such notification is shown at a time. Further calls are dropped while one
            // is up.
            if (mShowRemoteAuthorizedError != null) {
                return;
            }

            Bundle b = new Bundle();
            b.putString("title", notiInfo.strTitle);
            b.putBoolean("is_alert", notiInfo.bAlert);
            b.putString("content", notiInfo.strText);
            b.putInt("timeout", notiInfo.nTimeout);
            b.putBoolean("isShowCore", notiInfo.bShowCore);
            b.putInt("nModuleUsing", notiInfo.nModuleUsing);
            // A null or empty button label falls back to "OK".
            if ((notiInfo.btn != null) && (!notiInfo.btn.equals(""))) {
                b.putString("btn", notiInfo.btn);
            } else {
                b.putString("btn", "OK");
            }

            mShowRemoteAuthorizedError = new NotificationType1();

            mShowRemoteAuthorizedError.setOnBtnListener(new OnBtnListener() {
                @Override
                public void onTimeOut(NotificationFragment nf) {
                }

                @Override
                public void onDestroy(NotificationFragment nf) {
                    // The null check lets onDestroy skip finishApp when the button handler already
                    // cleared the field.
                    if (mShowRemoteAuthorizedError != null) {
                        mShowRemoteAuthorizedError = null;
                        finishApp(false);
                    }
                }

                @Override
                public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {
                    mShowRemoteAuthorizedError.quit();
                    mShowRemoteAuthorizedError = null;
                    finishApp(false);
                }
            });
            send2UI(110, mShowRemoteAuthorizedError, b);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowCommunicationError(Noti2_Info notiInfo) {
        try {
            log.print("[ShowCommunicationError] ++");
            // While an error is on screen, later calls are ignored, along with their Noti2_Info.
            if (mShowCommunicationError != null) {
                return;
            }

            Bundle b = new Bundle();
            b.putString("title", notiInfo.strTitle);
            b.putBoolean("is_alert", notiInfo.bAlert);
            b.putString("content", notiInfo.strText);
            b.putInt("timeout", notiInfo.nTimeout);
            b.putString("btn_yes", notiInfo.btn1);
            b.putString("btn_yes_commnet", notiInfo.btn1Comment);
            b.putString("btn_no", notiInfo.btn2);
            b.putString("btn_no_commnet", notiInfo.btn2Comment);
            b.putInt("nModuleUsing", notiInfo.nModuleUsing);
            b.putBoolean("isShowCore", notiInfo.bShowCore);

            mShowCommunicationError = new NotificationType2();
            mShowCommunicationError.setBundle(b);
            mShowCommunicationError.setOnBtnListener(new OnBtnListener() {
                @Override
                public void onTimeOut(NotificationFragment nf) {
                }

                @Override
                public void onDestroy(NotificationFragment nf) {
                    if (mShowCommunicationError != null) {
                        // The module code is read back from the fragment's bundle. A missing
                        // bundle or key gives -1, which matches no case, so the dialog is only
                        // cleared.
                        Bundle bundle = mShowCommunicationError.getBundle();
                        int nUsing = -1;
                        if (bundle != null)
                            nUsing = bundle.getInt("nModuleUsing", -1);

                        switch (nUsing) {
                            case 101: {
                                // Below start state 6 the app is finished. From state 6 on,
                                // off-site and login state are reset and the app relaunches
                                // instead.
                                if (mStartState < 6) {
                                    finishApp(false);
                                    m_bCheckAuth = false;
                                } else {
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    setLaunch(1, -1);
                                }
                                break;
                            }
                            case 1: {
                                CloseBS();
                                m_szPassword = null;
                                if (mStartState < 6) {
                                    finishApp(false);
                                } else {
                                    // Unless the password is remembered, the stored remote
                                    // password file under m_szMultiPath and the saved remote
                                    // password are both cleared, so the next launch asks again.
                                    if (!mSystemSettings.getRememberPwd()) {
                                        File file = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
                                        if (file.exists()) {
                                            log.print("[ShowCommunicationError] File exists! will delete");
                                            file.delete();
                                        }
                                        mSystemSettings.setRemotePassword("");
                                    }
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    setLaunch(1);
                                }
                                m_bCheckAuth = false;
                                break;
                            }
                        }
                    }
                    mShowCommunicationError = null;
                }

                @Override
                public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {

                    // The field is cleared right after quit, so an onDestroy arriving afterwards
                    // sees null and does not repeat the teardown in its switch.
                    mShowCommunicationError.quit();
                    mShowCommunicationError = null;

                    switch (nUsing) {
                        case 1: {
                            if (nButton == R.id.ll_noti_no_bg) {
                                CloseBS();
                                m_szPassword = null;
                                if (mStartState < 6) {
                                    finishApp(false);
                                    return;
                                } else {
                                    if (!mSystemSettings.getRememberPwd()) {
                                        File file = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
                                        if (file.exists()) {
                                            log.print("[ShowCommunicationError] File exists! will delete");
                                            file.delete();
                                        }
                                        mSystemSettings.setRemotePassword("");
                                    }
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    setLaunch(1);
                                }
                            } else if (nButton == R.id.ll_noti_yes_bg) {
                                log.print("[ShowCommunicationError] Retry Button Click!");
                                if (mStartState < 6) {
                                    // Before start state 6, retry relaunches at step 1 when no
                                    // base-station address is known, otherwise at step 5.
                                    if (m_dwBS_IP == 0) {
                                        setLaunch(1);
                                    } else {
                                        setLaunch(5);
                                    }
                                } else {
                                    // From start state 6 on, retry goes through the auth-check
                                    // timer with the retry count reset to 5, instead of
                                    // relaunching.
                                    m_nAuthRetryCount = 5;
                                    log.print("[ShowCommunicationError] SetTimer(TimerType.TIMER_CHECKAUTH, 10)");
                                    SetTimer(39, 10);
                                }
                            }
                            m_bCheckAuth = false;
                            break;
                        }
                        case 101: {
                            if (nButton == R.id.ll_noti_no_bg) {
                                if (mStartState < 6) {
                                    finishApp(false);
                                    m_bCheckAuth = false;
                                } else {
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    SetTimer(20, 10);
                                }
                            } else if (nButton == R.id.ll_noti_yes_bg) {
                                log.print("[ShowCommunicationError] Retry Button Click!");
                                if (mStartState < 6) {
                                    m_bOffSite = false;
                                    setLaunch(0, -1);
                                } else {
                                    m_bCheckAuth = false;
                                    // m_dwBS_IP is made nonzero before timer 38, so
                                    // RefreshBaseStation will not mark the receiver unable just
                                    // for lacking an address.
                                    m_dwBS_IP = 1;
                                    SetTimer(38, 10);
                                }
                            }
                            break;
                        }
                    }
                }
            });
            send2UI(110, mShowCommunicationError, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
