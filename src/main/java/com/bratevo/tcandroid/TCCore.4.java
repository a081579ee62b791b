package com.bratevo.tcandroid;

import android.app.Activity;
import android.os.HandlerThread;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnDM;
import com.bratevo.tcandroid.common.CConnDownload;
import com.bratevo.tcandroid.common.CConnMCS;
import com.bratevo.tcandroid.common.CConnReceiver;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.CConnReceiverESD;
import com.bratevo.tcandroid.common.FTPServerManager;
import com.bratevo.tcandroid.common.ITCSocket;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.CustomAlertDialog;
import com.bratevo.tcandroid.data.AlarmEvent;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.module.thz.CThermostatManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.notification.NotificationType4;
import com.bratevo.tcandroid.notification.NotificationWait0;
import com.bratevo.tcandroid.notification.NotificationWait1;
import com.bratevo.tcandroid.utils.BitmapLoader;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.DialogContentView;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCCore {
    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    /**
     * This map is static, so it is shared by every instance and survives dealloc() until it is
     * cleared there.
     */
    public static final HashMap<Long, DialogContentView> sDlgMap;

    /**
     * This flag is static so that threads can see the stop state without a core reference; alloc()
     * resets it to false.
     */
    public static boolean mbAppStoped = false;

    public int mStartState = -1;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public VolumeManager m_pVolumeManager = null;
    public RoomManager m_pRoomManager = null;
    public CThermostatManager m_pTHZMng = null;
    public ITCData.Recv_Bs_Data m_pRecvDMData = null; // receive data from DM
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public ITCData.Event_Table m_struAlarmInfo = null;    // Alarm
    public ITCData.Event_Table m_struVacationInfo = null; // Vacation
    public ITCData.Event_Table m_struEventInfo = null;    // Event
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;    // IP info
    public ArrayList<ITCData.CToggle> m_pArrToggle = null;
    public ArrayList<ITCData.Resv_Act_Data> m_pArrResvAct = null;
    public CUtil m_pUtil = null;
    public ITCData.URC_TIME_INFO m_pTimeInfo = null;
    public ITCData.Weather_Info m_WeatherInfo = null;
    public ITCData.StatusBarItem m_pStatus = null;
    public ITCData.Module_Data_Alarm m_struAlarmModuleData = null;
    public ITCData.Module_Data_Vacation m_struVacationModuleData = null;
    public ITCData.Module_Data_Sleep m_struSleepModuleData = null;
    public ITCData.Module_Data_Event m_struEventModuleData = null;
    public StatusBarData m_pStatusBarData = null;
    public ArrayList<AlarmEvent> m_pArrAlarmEvent = null;
    public ArrayList<ITCData.TcAndroid_BS> m_pArrBS = null;
    public ArrayList<ITCData.TcAndroid_ProFile> m_pArrPF = null;
    public ITCData.TcAndroid_BS m_pProfileBS = null;
    public ITCData.TcAndroid_ProFile m_pProfileDB = null;
    public CConnBS m_pConnBS = null;
    public CConnDM m_pConnDM = null;
    public CConnDownload m_pConnDownload = null;
    public ITCSocket.CProvisioningSock m_pProvisioningSock = null;
    public CConnReceiver m_pCConnReceiver = null;
    public CConnReceiverBSS m_pCConnReceiverBSS = null;
    public ITCSocket.CVariableSock m_pVariableSock = null;
    public CConnMCS m_pConnMCS = null;
    public CConnReceiverESD m_pConnReceiverESD = null;
    public RMS m_pRMS = null;
    public FTPServerManager m_pFTPServerManager = null;
    private TimerHandlerWorkThread timerHandlerWorkThread = null;

    private ExecutorService mExecutorService = null;
    public BitmapLoader mBitmapLoader = null;

    // system
    public boolean m_bMRX10Able = true;
    public boolean m_bUseBSSPort = true;
    public boolean Auth_OK = false;
    public boolean m_bOffSite = false;
    public boolean m_bSocketLock = false;
    public boolean m_bSocketConn = false;
    public int m_nLocalNetErrCnt = 0;
    public int m_nClientID = -1;
    public boolean m_bCheckAuth = false;
    public boolean m_bCheckRemoteAuth = false;
    private int m_nAuthRetryCount = 0;
    public long m_dwBS_IP = 0;
    public boolean m_bSearchBS = false;
    public boolean m_bDownload = false;
    public boolean m_bLoadUserData = false;
    int m_nStartupRetry = 0;
    public int m_nCommErrCnt = 0;
    boolean m_bFileProcess = false;
    public boolean m_bProvFirst;
    public boolean m_bEnableSecu;
    public boolean m_bSyncTimeOK;
    public boolean m_bFactoryStart;
    public SetupMainModule mSetupMainModule;
    public boolean m_bShowPwdKeyboard;

    // DIALOG REF
    private NotificationType1 mVacationPopUp = null;
    public NotificationType0 mNotificationType0 = null;
    public NotificationType1 mNotificationType1 = null;
    public NotificationType2 mNotificationType2 = null;
    public NotificationType3 mNotificationType3 = null;
    public NotificationWait0 mNotificationWait0 = null;
    public NotificationWait1 mNotificationWait1 = null;


    public boolean m_bConnToRemoteShow = false;
    public boolean m_bNotConnNotiShow = false;
    public boolean m_bConnToLocalShow = false;
    public boolean m_bWeakNotiShow = false;
    public boolean m_bWifiMsg = false;
    public boolean m_bWifiDisconnect = false;
    public NotificationType1 mShowRemoteAuthorizedError = null;
    public NotificationType2 mShowCommunicationError = null;
    public NotificationType4 mSelectAccess = null;

    private TCApp mApp;

    private TimerHandler mHandler;

    private UnifiedProtocolControl mUnifiedProtocolControl;


    private boolean m_isAlloc = false;

    public void alloc() {
        log.setModule(ITCData.ModuleID.toString(1));

        // alloc() runs once per dealloc(); a repeated call only logs and returns, so existing
        // connections and buffers are kept.
        if (m_isAlloc) {
            log.e("m_isAlloc == true");
            return;
        }
        m_isAlloc = true;

        // Any earlier handler's looper is quit before a new HandlerThread is started, so only one
        // core timer thread is live.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mHandler = null;
        m_bProvFirst = true;
        m_bUseBSSPort = true;
        m_bFactoryStart = false;

        m_bDownload = false;
        mbAppStoped = false;
        m_bCheckAuth = false;
        m_bCheckRemoteAuth = false;
        Auth_OK = false;
        m_bOffSite = false;
        m_nClientID = -1;
        m_bEnableSecu = true;
        m_bSocketLock = false;
        m_bSocketConn = false;
        m_nLocalNetErrCnt = 0;
        m_nCommErrCnt = 0;
        m_nAuthRetryCount = 0;
        m_nStartupRetry = 0;
        m_bFileProcess = false;
        m_bSyncTimeOK = false;
        m_bSearchBS = false;
        m_bLoadUserData = false;
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
        setFlagMacro(FlagMacro.BUSY_MACRO, false);
        mSetupMainModule = null;
        m_bShowPwdKeyboard = true;
        mVacationPopUp = null;
        mNotificationType0 = null;
        mNotificationType1 = null;
        mNotificationType2 = null;
        mNotificationType3 = null;
        mNotificationWait0 = null;
        mNotificationWait1 = null;
        mShowRemoteAuthorizedError = null;
        mShowCommunicationError = null;
        mSelectAccess = null;
        m_bConnToRemoteShow = false;
        m_bNotConnNotiShow = false;
        m_bConnToLocalShow = false;
        m_bWeakNotiShow = false;
        m_bWifiMsg = false;
        m_bWifiDisconnect = false;

        // Timer messages are handled on this dedicated thread at maximum priority, not on the UI
        // thread.
        HandlerThread ht = new HandlerThread("TC-Android Core", Thread.MAX_PRIORITY);
        ht.start();
        mHandler = new TimerHandler(ht.getLooper());
        m_dwBS_IP = 0;
        m_bMRX10Able = false;
        mStartState = -1;

        // The old settings object is de-initialised before it is replaced, so its resources are
        // released first.
        if (mSystemSettings != null) {
            mSystemSettings.deInit();
        }
        mSystemSettings = null;
        mSystemSettings = new SystemSettings();

        //allocate
        m_pRecvBSData = new ITCData.Recv_Bs_Data();
        m_pRecvDMData = new ITCData.Recv_Bs_Data();
        m_struAlarmInfo = new ITCData.Event_Table();
        m_struVacationInfo = new ITCData.Event_Table();
        m_struEventInfo = new ITCData.Event_Table();
        m_struAdaptInfo = new ITCData.Ip_Adapter_Info();
        m_pArrToggle = new ArrayList<ITCData.CToggle>();
        m_pArrResvAct = new ArrayList<ITCData.Resv_Act_Data>();
        m_pUtil = new CUtil();
        m_pTimeInfo = new ITCData.URC_TIME_INFO();
        m_WeatherInfo = new ITCData.Weather_Info();
        m_pStatus = new ITCData.StatusBarItem();

        m_struAlarmModuleData = new ITCData.Module_Data_Alarm();
        m_struVacationModuleData = new ITCData.Module_Data_Vacation();
        m_struSleepModuleData = new ITCData.Module_Data_Sleep();
        m_struEventModuleData = new ITCData.Module_Data_Event();

        m_pStatusBarData = new StatusBarData();

        m_pArrAlarmEvent = new ArrayList<AlarmEvent>();
        m_pArrBS = new ArrayList<ITCData.TcAndroid_BS>();
        m_pArrPF = new ArrayList<ITCData.TcAndroid_ProFile>();
        m_pProfileBS = new ITCData.TcAndroid_BS();
        m_pProfileDB = new ITCData.TcAndroid_ProFile();

        m_pConnBS = new CConnBS();
        m_pConnDownload = new CConnDownload();
        m_pProvisioningSock = new ITCSocket.CProvisioningSock();
        m_pCConnReceiver = new CConnReceiver();
        m_pCConnReceiverBSS = new CConnReceiverBSS();
        m_pVariableSock = new ITCSocket.CVariableSock();
        m_pConnMCS = new CConnMCS();
        m_pConnReceiverESD = new CConnReceiverESD();

        // Background work shares a fixed pool of ten threads, which dealloc() tears down with
        // shutdownNow().
        mExecutorService = Executors.newFixedThreadPool(10);
        mBitmapLoader = new BitmapLoader(mApp);
    }

    public void dealloc() {
        // The flag is cleared first so that a later alloc() can rebuild everything, even if a
        // close() below throws.
        m_isAlloc = false;
        notifyBS();
        sDlgMap.clear();

        // The handler is stopped before the connections close, so no pending timer message runs
        // against a closed connection.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mHandler = null;


        StopDBValidTimer();
        if (timerHandlerWorkThread != null)
            timerHandlerWorkThread.stopThread();

        timerHandlerWorkThread = null;
        mStartState = -1;
        if (m_pConnBS != null) {
            m_pConnBS.close();
        }
        if (m_pConnDM != null) {
            m_pConnDM.close();
        }
        if (m_pConnDownload != null) {
            m_pConnDownload.close();
        }
        if (m_pProvisioningSock != null) {
            m_pProvisioningSock.close();
        }
        if (m_pCConnReceiver != null) {
            m_pCConnReceiver.close();
        }

        if (m_pCConnReceiverBSS != null) {
            m_pCConnReceiverBSS.close();
        }
        if (m_pVariableSock != null) {
            m_pVariableSock.close();
        }
        if (m_pConnMCS != null) {
            m_pConnMCS.close();
        }
        if (m_pConnReceiverESD != null) {
            m_pConnReceiverESD.close();
        }
        if (m_pRMS != null) {
            m_pRMS.close();
        }
        if (m_pFTPServerManager != null) {
            m_pFTPServerManager.close();
        }
        if (m_pVolumeManager != null) {
            m_pVolumeManager.close();
        }
        if (m_pRoomManager != null) {
            m_pRoomManager.close();
        }
        if (mUnifiedProtocolControl != null) {
            mUnifiedProtocolControl.stopProtocol();
        }
        if (mDBParser != null) {
            mDBParser.close();
        }

        // The lists are cleared before their references are dropped, so any other holder of the
        // same list sees it empty.
        if (m_pArrToggle != null)
            m_pArrToggle.clear();
        if (m_pArrResvAct != null)
            m_pArrResvAct.clear();
        if (m_WeatherInfo != null && m_WeatherInfo.struWeatherAlert != null)
            m_WeatherInfo.struWeatherAlert.m_pArrWeatherAlert.clear();
        if (m_pArrAlarmEvent != null)
            m_pArrAlarmEvent.clear();
        if (m_pArrBS != null)
            m_pArrBS.clear();
        if (m_pArrPF != null)
            m_pArrPF.clear();

        StopReceiver();
        if (mSystemSettings != null) {
            mSystemSettings.deInit();
        }
        if (mExecutorService != null) {
            // shutdownNow() interrupts running tasks and drops queued ones rather than waiting for
            // them.
            mExecutorService.shutdownNow();
        }
        mExecutorService = null;
        if (mBitmapLoader != null) {
            mBitmapLoader.clear();
        }
        mBitmapLoader = null;
        mSystemSettings = null;
        m_pRMS = null;
        m_pConnDM = null;
        m_pRecvBSData = null;
        m_struAlarmInfo = null;
        m_struVacationInfo = null;
        m_struEventInfo = null;
        m_struAdaptInfo = null;
        m_pArrToggle = null;
        m_pArrResvAct = null;
        m_pUtil = null;
        m_pTimeInfo = null;
        m_WeatherInfo = null;
        m_pStatus = null;
        m_pTHZMng = null;
        m_pVolumeManager = null;
        m_pFTPServerManager = null;

        m_struAlarmModuleData = null;
        m_struVacationModuleData = null;
        m_struSleepModuleData = null;
        m_struEventModuleData = null;

        m_pConnDownload = null;
        m_pProvisioningSock = null;
        m_pCConnReceiver = null;
        m_pCConnReceiverBSS = null;
        m_pVariableSock = null;
        m_pConnReceiverESD = null;
        m_pConnMCS = null;
        m_pConnBS = null;
        m_pStatusBarData = null;
        m_pArrAlarmEvent = null;
        m_pArrBS = null;
        m_pArrPF = null;
        m_pProfileBS = null;
        m_pProfileDB = null;

        m_bLoadUserData = false;

        setFlagMacro(FlagMacro.BUSY_MACRO, false);
        NetworkManager.getInstance().stopNetworkThread();
    }

    public void registerDialog(long tid, DialogContentView dlg) {
        sDlgMap.put(tid, dlg);
    }

    public void unregisterDialog(long tid) {
        // containsKey is checked so that an entry mapped to null is still removed.
        if (sDlgMap.containsKey(tid)) {
            DialogContentView dlg = sDlgMap.get(tid);
            if (dlg != null) {
                dlg.quit();
            }
            sDlgMap.remove(tid);
        }
    }

    public void closeAllPopup() {
        try {
            // Dialogs are only told to quit and their entries stay in the map. An exception in the
            // loop ends the remaining quits and is swallowed.
            Set<Long> tset = sDlgMap.keySet();
            Iterator<Long> iter = tset.iterator();
            while (iter.hasNext()) {
                long tid = iter.next();
                DialogContentView dlg = sDlgMap.get(tid);
                if (dlg != null) {
                    dlg.quit();
                }
            }
        } catch (Exception e) {

        }
    }

    public CustomAlertDialog showPopup(Activity a, Hashtable<String, Object> data) {
        log.print("showPopup()");
        // This returns null when there is no activity or the builder fails. If show() itself
        // throws, the unshown dialog is still returned.
        if (a == null) {
            return null;
        }
        CustomAlertDialog dialog = null;
        try {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(a);
            builder.setData(data);
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public void startLaunch() {
        // A new startup thread is made only when none exists, one was never started, or the last
        // one has finished. A running thread is left as it is.
        if (tWorkStartup == null
                || tWorkStartup.getState() == Thread.State.NEW
                || tWorkStartup.getState() == Thread.State.TERMINATED) {
            // The start state is reset to -1 so the new thread begins from the first step.
            mStartState = -1;
            tWorkStartup = new WorkStartupThread();
            tWorkStartup.setName("TCCore-Startup");
            tWorkStartup.setPriority(Thread.NORM_PRIORITY);
            tWorkStartup.start();
        }
    }

    /**
     * The single-argument form keeps the thread's current selection position.
     */
    public void setLaunch(int nState) {
        if (tWorkStartup != null)
            tWorkStartup.setData(nState, tWorkStartup.m_nSelectPos);
    }

    public void setLaunch(int nState, int nSelectIndex) {
        if (tWorkStartup != null)
            tWorkStartup.setData(nState, nSelectIndex);
    }

    public void stopLaunch() {
        if (tWorkStartup != null) {
            // stopThread() asks the loop to end, and interrupt() wakes the thread if it is blocked
            // in a sleep or wait.
            tWorkStartup.stopThread();
            tWorkStartup.interrupt();
        }
        tWorkStartup = null;
    }

    public void onDestroy() {
        log.e("[onDestroy]@@@@@@@@@@@ AppStoped +++@@@@@@@@@@@ ");
        // The static stop flag is set before teardown so that worker threads checking it stop
        // instead of using resources that are being released.
        mbAppStoped = true;
        dealloc();
        stopLaunch();
        DestroyWorkThread();
        // Only the URC model restarts the app after teardown.
        if (MODEL.bIsURCModel == true) {
            restartApp();
        }
        log.e("[onDestroy]@@@@@@@@@@@ AppStoped ---@@@@@@@@@@@ ");
    }

    private boolean FileOpen(String szFileName, boolean bRead) {
        try {
            log.print("[FileOpen] file : " + szFileName);
            // Read mode opens an existing file only; the opened file is stored in the shared field
            // that GetFileChecksum reads.
            if (bRead) {
                is = new RandomAccessFileEX(szFileName, "r");
            } else {
                is = new RandomAccessFileEX(szFileName, "rw");
            }
        } catch (Exception e) {
            log.e("[FileOpen] Exception Message : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public long GetFileChecksum(String szFileName) {
        long dwChecksum = 0;
        byte tmp[] = new byte[1];
        int nFileLen = 0;
        int nChk = 0;

        log.print("[GetFileChecksum] Start");
        try {
            if (FileOpen(szFileName, true) == false) {
                log.print("[GetFileChecksum] FileOpen Error!");
                return 0;
            }

            // The length is cast to int and the file is read one byte per call. An open failure
            // returns 0, and an exception midway returns the sum so far.
            nFileLen = (int) is.length();
            log.print("[GetFileChecksum] FileSize:" + nFileLen);

            for (nChk = 0; nFileLen > nChk; nChk++) {
                is.read(tmp, 0, 1);
                // Each byte is sign-extended to int before shifting, so bytes 0x80 and up add a
                // negative amount. For example, 0x41 at offset 1 adds (65 << 1) | (65 >> 7) = 130,
                // while 0xFF at any offset adds -1, because -1 >> n stays -1. The right shift is
                // applied to the whole int, not rotated within 8 bits.
                dwChecksum += tmp[0] << (nChk % 8) | tmp[0] >> (8 - (nChk % 8));
            }

            is.close();
        } catch (Exception e) {
            log.e("[GetFileChecksum] Exception Message : " + e.getMessage());
            e.printStackTrace();
        }

        log.print("[GetFileChecksum] dwChecksum:" + dwChecksum);
        return dwChecksum;
    }

    public int InitUserData() {
        // Once data is loaded, this returns 1 rather than the parser's earlier result, and the
        // factory-mode check is skipped.
        if (m_bLoadUserData)
            return 1;

        int nRet = mDBParser.Init(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "model.json", StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model.json");

        // A negative parser result leaves user data unloaded. That result is still returned to the
        // caller unchanged after the factory-mode check.
        if (nRet < 0) {
            m_bLoadUserData = false;
        } else {
            m_bLoadUserData = true;
        }

        ///checksum
        try {
            if (true == MODEL.bIsURCModel && true == m_bLoadUserData) {
                File DBFile = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model.json");
                File OEMDBFile = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model_oem.json");
                log.print("[InitUserData] downloadDBFile = " + DBFile + ", OEMDBFile = " + OEMDBFile);
                log.print("[InitUserData] downloadDBFile.exists() = " + DBFile.exists() + ", OEMDBFile.exists() = " + OEMDBFile.exists());

                if (DBFile.exists() &&
                        OEMDBFile.exists()) {
                    log.print("[InitUserData] downloadDBFile.length() = " + DBFile.length() + ", OEMDBFile.length() = " + OEMDBFile.length());
                    // The sizes are compared first so that both files are read for a checksum only
                    // when their lengths already match.
                    if (DBFile.length() == OEMDBFile.length()) {
                        log.print("[InitUserData] m_pRMS = " + m_pRMS);
                        long dwChecksum = GetFileChecksum(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model.json");
                        long dwChecksum_OEM = GetFileChecksum(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model_oem.json");
                        log.print("[InitUserData] dwChecksum = " + dwChecksum + ", dwChecksum_OEM = " + dwChecksum_OEM);

                        // Matching checksums mean the downloaded database equals the OEM copy, so
                        // the app stays in factory mode and treats the database as not downloaded.
                        if (dwChecksum == dwChecksum_OEM) {
                            mSystemSettings.SetFactoryMode(true);
                            m_bDBDownloaded = false;
                        } else {
                            mSystemSettings.SetFactoryMode(false);
                            m_bDBDownloaded = true;
                        }
                    } else {
                        mSystemSettings.SetFactoryMode(false);
                        m_bDBDownloaded = true;
                    }
                } else {
                    mSystemSettings.SetFactoryMode(false);
                    m_bDBDownloaded = true;
                }
            } else {
                mSystemSettings.SetFactoryMode(true);
                m_bDBDownloaded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * This expects sData to hold at least iLength bytes, since the copies index it without their
     * own bounds check.
     */
    boolean ProcessAuthErr(byte[] sData, int iLength) {
        byte[] sBufferTemp = new byte[4];
        int nDataLen = 0;
        int nData = -1;

        try {
            if (sData != null) {
                // The payload is a 4-byte length followed by the value. With 4 bytes or fewer,
                // nData stays -1 and the generic text is shown.
                if (iLength > 4) {
                    System.arraycopy(sData, 0, sBufferTemp, 0, 4);
                    nDataLen = DBParser.ByteToInt(sBufferTemp);
                    DBParser.memset(sBufferTemp, 4);

                    // The second field is nDataLen bytes long. A value shorter than 4 bytes leaves
                    // the cleared tail of the buffer as zeros, and a value longer than 4 throws,
                    // which the outer catch absorbs.
                    System.arraycopy(sData, 4, sBufferTemp, 0, nDataLen);
                    nData = DBParser.ByteToInt(sBufferTemp);
                }

                log.print("[ProcessAuthErr] nDataLen:" + iLength + " nData:" + nData);
                ITCData.Noti1_Info pPopupInfo = new ITCData.Noti1_Info();
                pPopupInfo.strTitle = "Authentication Error";
                // Only codes 0 to 2 have their own text; any other code, including -1, falls back
                // to "Communication Error."
                if (nData >= 0 && nData < 3) {
                    switch (nData) {
                        case 0:
                            pPopupInfo.strText = "Check License Key.";
                            break;
                        case 1:
                            pPopupInfo.strText = "Check Android Device MAC Address.";
                            break;
                        case 2:
                            pPopupInfo.strText = "Communication Error.";
                            break;
                    }
                } else {
                    pPopupInfo.strText = "Communication Error.";
                }

                pPopupInfo.bAlert = false;
                pPopupInfo.nTimeout = 5;
                pPopupInfo.nModuleUsing = 1;

                // The popup goes through timer id 1 with no delay. The method returns false on
                // every path, whether or not a popup was queued.
                SetTimer(1, 0, pPopupInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * These are keys for setFlagMacro; alloc() and dealloc() both clear BUSY_MACRO.
     */
    public enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    }
}
