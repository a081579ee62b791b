package com.bratevo.tcandroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.bratevo.tcandroid.common.CConnDownload;
import com.bratevo.tcandroid.common.CConnMCS;
import com.bratevo.tcandroid.common.CConnReceiver;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.CConnReceiverESD;
import com.bratevo.tcandroid.common.ITCSocket;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.common.protocol.CommonProtocol;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.LoggerHelper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Core state of the app, with flags, connections and managers, read and changed by the timer
 * worker thread.
 */
public class TCCore {
    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    //----------------------------------------------------
    public static final ITCData.TCModel MODEL = new ITCData.TCModel();

    public enum FlagMacro{BUSY_MACRO, BUSY_MACRO_REMOTE, SEND_BTN_STATE, SCENE_ACTION, IS_REQUEST;}
    //----------------------------------------------------
    public static boolean mbAppStoped;
    public boolean m_bDownload;
    public boolean m_bLoadingRoomlist = false;
    public int mStartState = -1;

    public static boolean m_bDBDownloaded;

    //----------------------------------------------------
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public VolumeManager m_pVolumeManager = null;
    public RoomManager m_pRoomManager = null;
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
    public StatusBarData m_pStatusBarData = null;
    public CConnDownload m_pConnDownload = null;
    public ITCSocket.CProvisioningSock m_pProvisioningSock = null;
    public CConnReceiver m_pCConnReceiver = null;
    public CConnReceiverBSS m_pCConnReceiverBSS = null;
    public ITCSocket.CVariableSock m_pVariableSock = null;
    public CConnMCS m_pConnMCS = null;
    public CConnReceiverESD m_pConnReceiverESD = null;
    public RMS m_pRMS = null;
    public WorkMacroThread tWorkMacro = null;

    /**
     * Failure counts for each socket's create retries, capped at 20 retries each by the timer
     * handler.
     */
    private int m_nDwnSocketErr = 0;
    private int m_nProvSocketErr = 0;
    private int m_nMCSSocketErr = 0;
    private int m_nVarSocketErr = 0;
    private int m_nRecvSocketErr = 0;
    private int m_nBSSSocketErr = 0;
    private int m_nESDSocketErr = 0;

    public boolean m_bMRX10Able = true;
    public boolean m_bSearchBSFlag = true;
    public boolean m_bVacationPopUp = false;
    private int m_byTypePopUp = 0;
    public boolean m_bUseBSSPort = true;
    public boolean m_bOffSite = false;
    public boolean m_bSetupMode = false;
    public boolean m_bDownloadMode = false;

    public boolean m_bCCCPowerMacro;
    public long m_dwBS_IP;
    public long m_dwLastDB_IP;
    public boolean m_bSearchBS;
    public boolean m_bLocalSuccess;
    public int m_nRunRoomID;
    public String m_szPassword;
    public boolean m_bSyncTimeOK;
    public boolean m_bFactoryStart;
    public ArrayList<CShortcutsInfo> pArrShortcuts;
    /**
     * Last used-disk reading, compared to see whether the size is still changing.
     */
    private float fUsedDiskSizeBak;
    private TCApp mApp;

    //----------------------------------------------------
    //Timer Handler Worker Thread
    private class TimerHandlerWorkThread extends Thread {
        private boolean mThreadStop = false;
        private int DFCheckCounter = 0;
        private LinkedList<ITCData.EventInfo> mRequest;
        private TimerHandlerWorkThread() {
            mRequest = new LinkedList<>();
        }

        public void run() {
            while (false == mThreadStop) {
                try{
                    // Factory start ends the thread permanently; nothing here restarts it.
                    if(m_bFactoryStart) {
                        break;
                    }
                    synchronized (mRequest) {
                        if (mRequest.isEmpty()) {
                            // Waits until another thread notifies mRequest. The continue re-checks
                            // the stop flags and emptiness after every wakeup, so a spurious
                            // wakeup is harmless.
                            mRequest.wait();
                            continue;
                        }
                    }
                    ITCData.EventInfo info = null;
                    synchronized (mRequest) {
                        info = mRequest.poll();
                    }
                    // An event already polled is dropped once the app is stopped, and the thread
                    // ends without handling the rest of the queue.
                    if(mbAppStoped) break;
                    if ((info != null) && (false == mThreadStop)) {
                        int nTimerID = info.cmd;
                        log.print("TimerHandlerWorkThread :  " + ITCData.TimerType.toString(nTimerID));

                        switch (nTimerID) {
                            case 13:

                                break;

                            case 12: {
                                // m_bCCCPowerMacro is set before either path runs. A room with a
                                // power macro runs it as a non-hold action through
                                // ModuleCommandProc; otherwise the power-off request is sent
                                // directly.
                                m_bCCCPowerMacro = true;
                                List arrAction = mDBParser.getPowerMacro(m_nRunRoomID);
                                log.print("[TIMER_CURROOMPOWEROFF]macros.size:" + arrAction.size());
                                if(arrAction.size() > 0) {
                                    TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
                                    if(pRoomData == null) {
                                        return;
                                    }
                                    String szMsg = "Turning off " + pRoomData.info.obj.name + ".";
                                    ShowPleaseWait1(szMsg, 1);
                                    ITCData.Module_WParam WParam = new ITCData.Module_WParam();
                                    WParam.macro = arrAction;
                                    ITCData.Module_LParam LParam = new ITCData.Module_LParam();
                                    LParam.bPressHold = false;
                                    ModuleCommandProc(5, WParam, LParam);
                                } else {
                                    log.print("[TIMER_CURROOMPOWEROFF] RequestCurRoomPowerOff()");
                                    RequestCurRoomPowerOff();
                                }
                            }
                            break;

                            case 14: {
                                // Download mode drops this request without rescheduling.
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                // Retries every second until SetLocalTime succeeds.
                                if (false == SetLocalTime()) {
                                    {
                                        SetTimer(nTimerID, 1000);
                                        break;
                                    }
                                }
                            }
                            break;

                            case 17: {
                                if (IsWorkMacro()) {
                                    break;
                                }
                                mSystemSettings.notifyTouchEvent();
                                SetSyncDeviceCounter();
                            }
                            break;

                            case 18: {
                                mSystemSettings.ResetTriggerCountForCoverView();
                                mSystemSettings.ResetTriggerCountForLCDSleep();
                            }
                            break;

                            case 19: {
                                // The loading flag is cleared only with no macro running and no
                                // pending remote actions. A null tWorkMacro leaves it set.
                                if (true != m_bDownloadMode && m_bLoadingRoomlist) {
                                    if (IsWorkMacro()) {
                                        log.print("[onTimer] TIMER_LOADROOMFALSE return");
                                    } else if (tWorkMacro != null && tWorkMacro.GetRemoteActSize() == 0) {
                                        m_bLoadingRoomlist = false;
                                    }
                                }
                            }
                            break;

                            case 30: {
                                // Order matters: download is cleared and the provisioning socket
                                // and work thread are recreated before the reboot.
                                m_bDownload = false;
                                m_pProvisioningSock.Create(0L);
                                CreateWorkThread();
                                log.print("7799 Reboot()");
                                Reboot();
                            }
                            break;

                            case 26: {
                                m_pVolumeManager.m_bTSPReset = true;
                            }
                            break;

                            case 24: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                log.print("[onTimer] TIMER_RELOADLINKDATA");
                                // Retries every 1 s while there is no base-station IP, a macro
                                // runs, a search is underway, or an event is protected. Download
                                // mode drops the request without a retry.
                                if ((0 != m_dwBS_IP) && (false == IsWorkMacro()) ) {
                                    if (m_bSearchBS) {
                                        SetTimer(nTimerID, 1000);
                                        log.print("[TIMER_RELOADLINKDATA] m_bSearchBS == true");
                                    } else if(isProtectEvent()){
                                        SetTimer(nTimerID, 1000);
                                        log.print("[TIMER_RELOADLINKDATA] isProtectEvent() == true");
                                    } else {
                                        // Once the app is stopped, the timer is killed rather than
                                        // retried.
                                        if(true == mbAppStoped) {
                                            KillTimer(24);
                                            break;
                                        }
                                        try{
                                            log.print("TIMER_RELOADLINKDATA CloseBS()");
                                            CloseBS();
                                            m_bLoadingRoomlist = true;
                                            if (mSystemSettings.getNetIPAddress().equals("")) {
                                                mSystemSettings.InitNetworkInfo();
                                            }
                                            m_pStatusBarData.SetStatusData();
                                        }catch (Exception ex){
                                            // A failed reload retries in 1 s; the loading flag is
                                            // still cleared by the finally.
                                            ex.printStackTrace();
                                            SetTimer(nTimerID, 1000);
                                        }finally {
                                            m_bLoadingRoomlist = false;
                                        }
                                    }
                                } else {
                                    SetTimer(nTimerID, 1000);
                                }
                            }
                            break;

                            case 25: {
                                if (false == m_bOffSite) {
                                    // The search flag is cleared only when the refresh succeeds,
                                    // so a failed refresh allows the next search.
                                    if (true == RefreshBaseStation(1, false)) {
                                        m_bSearchBSFlag = false;
                                    }
                                }
                            }
                            break;

                            case 60: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                if ((0 != m_dwBS_IP) && (false == IsWorkMacro()) ) {
                                    // Same wait-and-retry rule as link-data reload, with 3 s
                                    // spacing.
                                    if (isProtectEvent()) {
                                        SetTimer(nTimerID, 3000);
                                        log.print("[TIMER_LOADROOM] isProtectEvent() == true");
                                    } else {
                                        m_pRoomManager.LoadRoomData();
                                    }
                                } else {
                                    SetTimer(nTimerID, 3000);
                                    log.print("[TIMER_LOADROOM] IsWorkMacro() == true");
                                }
                            }
                            break;

                            case 45: {
                                if (true == m_bDownloadMode || MODEL.mID != 49672) {
                                    break;
                                }
                                try {
                                    mSystemSettings.RefreshWifiRssi();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }finally {
                                    SetTimer(nTimerID, 10000);
                                }
                            }
                            break;

                            case 95: {
                                try {
                                    CheckSyncDevice();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    log.e("[CheckSyncDevice] " + ex.getMessage());
                                }finally {
                                    // Always rescheduled every 10 s, even after CheckSyncDevice
                                    // throws.
                                    SetTimer(nTimerID, 10000);
                                }
                            }
                            break;

                            case 84: {
                                // With m_bUseBSSPort false, nothing is created and nothing is
                                // rescheduled.
                                if (m_bUseBSSPort && (false == m_pCConnReceiver.Create())) {
                                    log.print("Receiver Socket Create Fail!");
                                    m_nRecvSocketErr++;
                                    // Counters are never reset in this class, so retries are
                                    // capped over the object's lifetime. The check follows the
                                    // increment, so failures 1 through 20 each schedule a retry
                                    // and the 21st does not: up to 21 attempts, about 10 s at 500
                                    // ms spacing.
                                    if (m_nRecvSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case 85: {
                                log.print("[TIMER_BSSSOCKET] m_bUseBSSPort : " + m_bUseBSSPort);
                                if(m_bUseBSSPort && (false == m_pCConnReceiverBSS.Create())){
                                    log.print("[TIMER_BSSSOCKET] ReceiverBSS Socket Create Fail!");
                                    m_nBSSSocketErr++;
                                    if (m_nBSSSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case 86:{
                                if(!m_pConnReceiverESD.Create()){
                                    log.print("ReceiverESD Socket Create Fail!");
                                    m_nESDSocketErr++;
                                    if (m_nESDSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case 83: {
                                if (false == m_pVariableSock.Create(0L)) {
                                    log.print("Variable Receiver Socket Create Fail!");
                                    m_nVarSocketErr++;
                                    if (m_nVarSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case 81: {
                                if (false == m_pConnDownload.Create(0L)) {
                                    log.print("Download Server Socket Create Fail!");
                                    m_nDwnSocketErr++;
                                    if (m_nDwnSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case 82:{
                                if (!m_pProvisioningSock.Create(0L))
                                {
                                    log.print("Provisioning Socket Create Fail!");
                                    m_nProvSocketErr++;
                                    if (m_nProvSocketErr <= 20)
                                    {
                                        // This socket and the MCS socket retry every 50 ms, so the
                                        // 20-retry cap is reached in about 1 s.
                                        SetTimer(nTimerID, 50);
                                    }
                                }
                            }
                            break;

                            case 87:
                                m_pConnMCS.doBlink();

                                break;

                            case 88:
                                m_pConnMCS.doLoadAction();
                                break;

                            case 89: {
                                if (!m_pConnMCS.Create())
                                {
                                    log.print("MCS Server Socket Create Fail!");
                                    m_nMCSSocketErr++;
                                    if (m_nMCSSocketErr <= 20)
                                    {
                                        SetTimer(nTimerID, 50);
                                    }
                                }
                            }
                            break;

                            case 90: {

                            }
                            break;

                            case 92: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try {
                                    GetWeahterInfo();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            break;
                            case 93 : {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try{
                                    GetSunriseSunset();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            break;
                            case 91 : {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try{
                                    GetSyncTime();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                finally {
                                    // Resyncs every 60 s after a successful sync, and every 1 s
                                    // until then. Download mode breaks before the try, so the
                                    // chain ends there.
                                    if(m_bSyncTimeOK){
                                        SetTimer(nTimerID, 1000*60);
                                    } else {
                                        SetTimer(nTimerID, 1000);
                                    }
                                }
                            }
                            break;

                            case 94 : {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try{
                                    SendEventNoti();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }finally {
                                    // Runs every 5 s whatever SendEventNoti throws. Download mode
                                    // ends the chain because its break comes before the try.
                                    SetTimer(nTimerID,1000*5);
                                }
                            }
                            break;

                            case 20: {
                                // A break inside this try still runs the finally below, so the 20
                                // s search timer is rescheduled even when a macro is running, an
                                // event is protected, or download mode is on. It stops only while
                                // off-site.
                                try {
                                    if (true == m_bDownloadMode) {
                                        break;
                                    }
                                    // When m_bMRX10Able is false, the search flag is forced on, so
                                    // a search is tried every cycle.
                                    if (true == m_bMRX10Able) {
                                        if (IsWorkMacro()) {
                                            log.print("[TIMER_SEARCHBS] IsWorkMacro is true");
                                            break;
                                        } else if (isProtectEvent()) {
                                            log.print("[TIMER_SEARCHBS] isProtectEvent() == true");
                                            break;
                                        }
                                    } else {
                                        m_bSearchBSFlag = true;
                                    }
                                    if ((false == m_bOffSite)
                                            && (m_bSearchBSFlag == true)
                                            && (true == RefreshBaseStation(2, false))) {
                                        m_bSearchBSFlag = false;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                finally {
                                    if(m_bOffSite == false) {
                                        SetTimer(20, 20000);
                                    }
                                }
                            }
                            break;

                            case 103: {
                                log.print("TIMER_CHECK_BS_VERSION");
                                CommonProtocol.requestBaseStationVersion();
                            }
                            break;

                            case 100: {
                                log.print("TIMER_CHECK_CRASHLOG");
                                LoggerHelper.getInstance().sendCrashLogToMCS();
                                LoggerHelper.getInstance().sendANRLogToMCS();
                                LoggerHelper.getInstance().sendCrashLogMustSendToMCS();
                                LoggerHelper.getInstance().sendCrashLogMustWithMode();
                                LoggerHelper.getInstance().sendCrashLogToMCSbyOtherApps();
                                // 1000*60*30 = 1,800,000 ms, so crash and ANR logs are resent
                                // every 30 minutes.
                                SetTimer(100, 1000*60*30);
                            }
                            break;

                            case 101: {
                                log.print("TIMER_CHECK_DS_UPDATE");
                                startDSUpdateService(false);
                            }
                            break;

                            case 102: {
                                log.print("TIMER_MCS_REBOOT");
                                if (mSystemSettings != null) {
                                    // info.obj must be a String; any other type throws
                                    // ClassCastException, which ends this thread.
                                    mSystemSettings.Reboot((String) info.obj);
                                }
                            }
                            break;

                            case 43: {
                                log.debug("TIMER_REQUESTMETADATA TIMER_REQUESTMETADATA ++");
                                if (true == m_bDownloadMode) {
                                    break;
                                }

                                try {
                                    if (true == m_bSetupMode) {
                                        log.print("TIMER_REQUESTMETADATA m_bSetupMode, m_bDownloadMode");
                                    } else if (true == m_bSearchBS) {
                                        log.print("[TIMER_REQUESTMETADATA] m_bSearchBS == true");
                                    } else {
                                        // With no base-station IP, the current room's metadata is
                                        // replaced by a reset instance before the title bar reads
                                        // it.
                                        if (0 == m_dwBS_IP) {
                                            ITCData.Meta_Data info1 = new ITCData.Meta_Data();
                                            m_pRoomManager.resetMetaData(info1);
                                            m_pRoomManager.SetMetaData(m_nRunRoomID, info1);
                                        }
                                        TitleBar titlebar = TCApp.getTitleBar();
                                        if (null != titlebar) {
                                            titlebar.SetUiTimer(107, 0, m_pRoomManager.GetMetaData(m_nRunRoomID));
                                        }
                                        log.debug("TIMER_REQUESTMETADATA TIMER_REQUESTMETADATA --");
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                finally {
                                    // Polls every 3 s with the current room ID. Download mode
                                    // breaks before the try and ends the chain, while setup mode
                                    // and base-station search only skip this round.
                                    SetTimer(43, 3000 ,
                                            m_nRunRoomID, null);
                                }
                            }
                            break;
                            case 35: {
                                {
                                    try {
                                        mSystemSettings.hideConnectingThroughRemoteAccess();
                                        mSystemSettings.hideLocalConnectionAvailable();

                                        // 1 is the value case 38 treats, together with remote
                                        // access, as the off-site path.
                                        if (0L == m_dwBS_IP || 1L == m_dwBS_IP) {
                                            m_dwBS_IP = 1L;
                                            if(m_dwBS_IP != 0L) {
                                                m_dwLastDB_IP = m_dwBS_IP;
                                            }
                                            if (true == mSystemSettings.getUseRemoteAccess()) {
                                                log.print("m_bLocalSuccess = false");
                                                m_bLocalSuccess = false;
                                                log.print("m_bOffSite = true");
                                                m_bOffSite = true;
                                                m_bUseBSSPort = false;

                                                int nRet = CheckRemoteAuth();
                                                if (9 == nRet) {
                                                    log.print("[onTimer] Communication Fail!");
                                                    log.print("ShowRemoteErr()");
                                                    ShowRemoteErr();
                                                }
                                            }
                                        } else {
                                            log.print("m_bOffSite = false");
                                            m_bOffSite = false;
                                            m_bUseBSSPort = true;
                                            log.print("m_bLocalSuccess = true");
                                            m_bLocalSuccess = true;
                                            // Local access: the BSS port is enabled before
                                            // StartReceiver, and the busy-macro flag is cleared
                                            // only on this path.
                                            StartReceiver();
                                            log.print("[onTimer] m_bIsBusyMacro = false");
                                            setFlagMacro(FlagMacro.BUSY_MACRO, false);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            break;

                            case 38: {
                                log.print("[offsite] " + "TIMER_CHANGEACCESS ");
                                if(m_dwBS_IP == 1L && mSystemSettings.getUseRemoteAccess()) {
                                    m_bOffSite = true;
                                    log.print("[offsite] m_bOffSite = true");
                                    changeAccess();
                                }
                                else {
                                    log.print("[offsite] m_bOffSite = false");
                                    m_bOffSite = false;
                                    if(!getMACProfileInfo()) {
                                        log.print("[offsite] " + "TIMER_CHANGEACCESS getMACProfileInfo false");
                                        // A missing MAC profile with remote access on and
                                        // ACCESS_NETWORK (default 1) not equal to 2 sets the IP to
                                        // 1 and retries in 1 s. That retry then takes the off-site
                                        // branch above.
                                        if(mSystemSettings.getUseRemoteAccess() && (2 != SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1))) {
                                            log.print("[offsite] " + "TIMER_CHANGEACCESS ACCESS_LOCAL !=" );
                                            m_dwBS_IP = 1L;
                                            SetTimer(38, 1000);
                                        } else {
                                            if(mStartState < 6) {
                                                m_bOffSite = false;
                                                setLaunch(0, -1);
                                            } else {
                                                log.print("[offsite] mStartState ===> " + mStartState);
                                                setLaunch(0, -1);
                                            }
                                        }
                                    }else {
                                        changeAccess();
                                    }
                                }
                            }
                            break;

                            case 39: {
                                CheckAuth();
                            }
                            break;

                            case 5: {
                                m_pRMS.m_dwBSIP = m_dwBS_IP;
                                if(m_struAdaptInfo.Address!=null){
                                    // Address must hold at least 6 bytes, the length copied into
                                    // the RMS MAC. The RMS socket is closed only when SendToRMS
                                    // succeeds.
                                    System.arraycopy(m_struAdaptInfo.Address,0,m_pRMS.m_byMyMAC,0,6);
                                }
                                if (false == m_pRMS.SendToRMS(0x2080, null, 0, true, 2000)) {
                                    log.print("[onTimer] Get GetOffsiteOptionStates Fail");
                                } else {
                                    m_pRMS.CloseRMSSocket();
                                }
                            }
                            break;

                            case 34: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                GetDeviceOption(-1, -1);
                            }
                            break;

                            case 32: {
                                CheckEncPwd();
                                // The password is cleared right after CheckEncPwd so it is not
                                // kept in memory.
                                m_szPassword = null;
                            }
                            break;

                            case 33 : {
                                m_bSearchBSFlag = true;
                            }
                            break;

                            case 41 : {
                                loadBackground(m_nRunRoomID);
                            }
                            break;

                            case 42: {
                                try {
                                    ITCData.TcAndroid_Net_Addr_Obj pNetAddrObj = mDBParser.getReceiverNetAddr();
                                    long iTargetVerCode = 0;

                                    if (m_struAdaptInfo.CurrentIpAddress != null)
                                        iTargetVerCode = (int) DBParser.ipToInt(m_struAdaptInfo.CurrentIpAddress);

                                    // When the update check succeeds, the pending notification and
                                    // progress dialog are dismissed first, then the prompt is
                                    // queued through timer 2 after 10 ms.
                                    if (true == m_pRMS.RMS_UpdateCheck(m_dwBS_IP, pNetAddrObj.byMAC, iTargetVerCode, m_struAdaptInfo.Address, false)) {
                                        StopNoti2();
                                        ((LauncherMainModule) mApp.getModuleManager().getModule(0)).dismissProgressDialog();
                                        ITCData.Noti2_Info info1 = new ITCData.Noti2_Info();
                                        info1.strTitle = "Notification";
                                        info1.strText = "Your control system has been updated.\nWolud you like to update this device now?";
                                        info1.bAlert = false;
                                        info1.nTimeout = -1;
                                        info1.btn1 = "Yes";
                                        info1.btn2 = "No";
                                        info1.bShowCore = false;
                                        info1.nModuleUsing = 201;
                                        SetTimer(2, 10, info1);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            break;

                            case 98: {
                                if (true == m_bDownloadMode) {

                                    break;
                                }

                                // Polls every 500 ms while the vacation popup flag stays set; once
                                // it clears, the popup is closed and its type reset to 0.
                                if (m_bVacationPopUp) {
                                    SetTimer(98, 500);
                                    SetSyncDeviceCounter();
                                } else {
                                    log.print("[CheckVacationOff]check vacation off and close VacationPopUp!!!");
                                    StopVacationPopUp();
                                    m_byTypePopUp = 0;
                                }
                            }
                            break;

                            case 97: {
                                // Room data and volume load only on-site with a known base-station
                                // IP.
                                if (0L != m_dwBS_IP && !m_bOffSite) {
                                    log.e("[Startup] ************* LoadRoomData ++ *********************");
                                    m_pRoomManager.LoadRoomData();
                                    log.e("[Startup] ************* LoadRoomData -- *********************");
                                    m_pVolumeManager.loadRoomVolume();
                                }
                                // pArrShortcuts must be non-null here; a NullPointerException
                                // would reach the outer catch and stop the thread.
                                if (pArrShortcuts.size() == 0) {
                                    pArrShortcuts = loadShortcuts();
                                }
                                // Runs 2 s later on the main thread, so it checks mbAppStoped
                                // again, since the app may have stopped in between.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mbAppStoped) {
                                            return;
                                        }
                                        RingToneTest();
                                        mSystemSettings.SendGetBatteryLevel();
                                    }
                                }, 2000L);
                                // Only URC models start the disk check of case 99, with no delay.
                                if (MODEL.bIsURCModel) {
                                    SetTimer(99, 0);
                                }
                            }
                            break;

                            case 99: {
                                Bundle bundle = new Bundle();
                                // Once the DB has been downloaded, success is reported without
                                // measuring disk usage.
                                if (!m_bDBDownloaded) {
                                    float fUsedDiskSize = GetUsedDiskSize();
                                    log.print("TIMER_CHECK_DF : " + DFCheckCounter + "sec, Used : " + fUsedDiskSize);
                                    // keep polling while the used disk size still changes, up to 180 seconds
                                    if (fUsedDiskSize != fUsedDiskSizeBak && DFCheckCounter < 180) {
                                        fUsedDiskSizeBak = fUsedDiskSize;
                                        SetTimer(99, 10000);
                                        DFCheckCounter += 10;
                                        break;
                                    }
                                    bundle.putBoolean("bInstallOK", mSystemSettings.checkSettingsDB());
                                    mSystemSettings.sendToRCSetup(137, bundle);
                                    break;
                                }
                                bundle.putBoolean("bInstallOK", true);
                                mSystemSettings.sendToRCSetup(137, bundle);
                            }
                            break;

                        }
                        // Short pause after each handled event so back-to-back requests do not
                        // spin the thread.
                        Thread.sleep(10);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    log.e("~~~ exit !!!");
                    try {
                        StackTraceElement[] msgs = e.getStackTrace();
                        for (StackTraceElement msg : msgs) {
                            log.sendToMCSMust("[TDC7100 Fail][TimerHandlerWorkThread] exception > " + msg.toString());
                        }
                    }catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    mThreadStop = true;
                    // reschedule the pending requests before the thread stops
                    try{
                        if(mRequest != null && mRequest.size() > 0){
                            Iterator<ITCData.EventInfo> iterator = mRequest.iterator();
                            while (iterator.hasNext()){
                                ITCData.EventInfo ei = iterator.next();
                                SetTimer(ei.cmd, 100);
                            }
                        }
                    }catch (Exception ex){

                    }
                    mRequest.clear();
                    break;
                }
            }
        }
    }

}
