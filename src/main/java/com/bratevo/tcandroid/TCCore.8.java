package com.bratevo.tcandroid;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;

/**
 * Holds the connection, login and macro state, and turns base-station packets into UI and macro
 * actions.
 */
public class TCCore {

    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    /**
     * Static, so one value is shared by all instances. It selects how command 2024 is handled.
     */
    public static int BASESTATION_PACKET_VERSION;

    private TCApp mApp;
    public boolean m_bLoadingRoomlist = false;
    private boolean m_bReqScreenOptRestore;

    public int mStartState = -1;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public RoomManager m_pRoomManager = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;

    boolean m_bWaitDelay = false;


    public WorkMacroThread tWorkMacro = null;

    public int m_wCmd;
    private int m_nAccessCodeErrCnt = 0;

    private boolean m_bChangeWifi = false;
    private int m_nSNPServiceID = -9;

    public boolean m_bVolPopupProcess = false;

    public boolean m_bDMSVolume = true;
    private int m_nSendErrCnt = 0;

    public boolean m_bUseBSSPort = true;

    public boolean Auth_OK = false;

    public boolean m_bNewBtnStatSend = false;

    private int m_nAuthRetryCount = 0;

    public enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    };

    public boolean m_bCCCPowerMacro = false;

    public boolean m_bRecvNack;
    public boolean m_bWaitEndAction;
    public boolean m_bLocalSuccess;
    public int m_nRecvStep;
    public boolean m_bProcessingPowerOFF;
    boolean m_bLoginProcess;

    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public int m_nRealPrevDeviceID;
    public int m_nAuthID;
    public boolean m_bLoginLock;
    public boolean m_bFactoryStart;

    // Returns 1 when nothing further happens, 2 while waiting for an end action, 3 when the remote macro was ended
    public int SocketCommandProc(int nCmd, byte []byData, int nDataLen, String sessionId){
        int nRetCode = 1;
        boolean bCallEndMacro = false;
        try {
            log.print("[SocketCommandProc]\t\t\t\t\t\t\t"+"nCmd : "+nCmd + ", sessionId : " + sessionId);
            // m_nRecvStep is 1 while the packet is dispatched and 2 once the switch has finished.
            // A value of 1 seen elsewhere means dispatch did not complete.
            m_bRecvNack = false;
            m_nRecvStep = 1;

            // The buffer is reused across packets and only grows, so it can be longer than the
            // current packet. Readers must go by nDataLen, not byData.length.
            if(m_pRecvBSData.byData.length < nDataLen){
                m_pRecvBSData.byData = null;
                m_pRecvBSData.byData = new byte[nDataLen];
            }

            m_pRecvBSData.nCmd = nCmd;
            m_pRecvBSData.nDataLen = nDataLen;
            // With a null byData nothing is copied, so the buffer keeps its earlier bytes while
            // nCmd and nDataLen are set for this packet.
            if(byData!=null)
                System.arraycopy(byData, 0, m_pRecvBSData.byData, 0, nDataLen);

            ModuleManager moduleManager = mApp.getModuleManager();

            // The main module and NetworkManager see every packet, including NACKs and unknown
            // commands, before the switch runs.
            MainModule mainmodule = (MainModule) moduleManager.getModule(1);
            mainmodule.onRecvBSData(m_pRecvBSData);

            NetworkManager.getInstance().receive(sessionId, m_pRecvBSData);

            switch (nCmd) {
                case 3:
                    log.print("[SocketCommandProc] ROOMS_CMD_ACK");
                    break;
                case 15:
                {
                    log.print("[SocketCommandProc] ROOMS_CMD_END_OFF dismissProgressDialog");
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    m_bWaitEndAction = false;
                    // The wake lock is released only if case 2011 took it, so it is released
                    // exactly once per taken lock.
                    if (m_bReqScreenOptRestore) {
                        mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                        m_bReqScreenOptRestore = false;
                    }
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    mSystemSettings.RemoveCoverViewForMacro();
                    if (KioskHelper.getInstance().isKiosk()) {
                        moduleManager.finishAllModule(13);
                    } else {
                        moduleManager.finishAllModule(2);
                        mainmodule.clearSubMenu();
                    }
                    // The device ID is cleared before the title bar gets timer 107, so the title
                    // bar shows no running device.
                    ITCData.Meta_Data metaData = m_pRoomManager.GetMetaData(m_nRunRoomID);
                    metaData.nDeviceID = -1;
                    TitleBar titleBar = TCApp.getTitleBar();
                    if (titleBar != null) {
                        titleBar.SetUiTimer(107, 0, metaData);
                    }
                    // After a power-off macro, the running device goes back to the room's startup
                    // device. The UI returns to main (or closes all modules in kiosk mode) unless
                    // module 2 is already on top. This runs on the UI thread because it is started
                    // from the socket path.
                    if (m_bProcessingPowerOFF) {
                        log.print("[SocketCommandProc]========================================");
                        log.print("[SocketCommandProc] END POWER OFF");
                        log.print("[SocketCommandProc]========================================");
                        m_nRunDeviceID = mDBParser.getRoomData(m_nRunRoomID).info.obj.startup_dev;
                        if (moduleManager == null || moduleManager.getTopRunning() != 2) {
                            TCApp.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (KioskHelper.getInstance().isKiosk()) {
                                        TCApp.getInstance().getModuleManager().finishAllModule(13);
                                    } else {
                                        TCApp.getInstance().getModuleManager().gotoMain();
                                    }
                                }
                            });
                        }
                        m_bProcessingPowerOFF = false;
                        StopNotiWait1();
                        SetTimer(40, 0);
                    }
                    bCallEndMacro = true;
                    break;
                }
                case 20:
                    log.print("[SocketCommandProc] PWR_CMD_ACK");
                    break;
                case 41:
                    log.print("[SocketCommandProc] IPCAM_CMD_ACK");
                    ParseIPCamInfo(byData, nDataLen);
                    break;
                case 2011:
                {
                    log.i("[SocketCommandProc] CMD_START_ACTION");

                    // Keep the screen on until the end action arrives
                    final int m_ScreenOpt = mSystemSettings.m_RCSetupData.m_ScreenOpt;

                    if(m_ScreenOpt != 1)
                    {
                        mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                        m_bReqScreenOptRestore = true;
                    }

                    m_bWaitEndAction = true;
                    m_bVolPopupProcess = false;
                    log.print("[SocketCommandProc]m_bUseBSSPort:" + m_bUseBSSPort);
                    // With the BSS port the button state goes out by the new path. Otherwise the
                    // SEND_BTN_STATE macro flag is raised and the new path is switched off.
                    if (m_bUseBSSPort == true) {
                        m_bNewBtnStatSend = true;
                    } else {
                        setFlagMacro(FlagMacro.SEND_BTN_STATE, true);
                        m_bNewBtnStatSend = false;
                    }
                    break;
                }
                // There is no break here, so a scene end goes through the same cleanup as
                // CMD_END_ACTION.
                case 8404:
                    log.i("[SocketCommandProc] ROOM_SCENE_ACTION_END");
                case 2012:
                {
                    log.D("[SocketCommandProc] CMD_END_ACTION");
                    setFlagMacro(FlagMacro.SCENE_ACTION, false);
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    m_bCCCPowerMacro = false;
                    m_bWaitEndAction = false;
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    tWorkMacro.PlayAction_Remote();
                    bCallEndMacro = true;
                    break;
                }
                case 2013:
                {
                    log.D("[SocketCommandProc] CMD_INDI_STATE");
                    m_nSendErrCnt = 0;
                    m_bWaitDelay = true;
                    StatusBar statusBar = TCApp.getStatusBar();
                    if(statusBar != null)
                        statusBar.setTransmit();
                    break;
                }
                case 2015:
                    log.print("[SocketCommandProc] CMD_ACTION_JUMP");
                    TimeCheck.print("[SpeedTest] Recv Action Jump");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    break;
                case 2016:
                    log.print("[SocketCommandProc] CMD_ACTION_TEXT");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2017:
                    TimeCheck.print("[SpeedTest] Recv ACTION_VOLUME_INDI");
                    log.print("[SocketCommandProc] CMD_ACTION_VOLUME_INDI");
                    CreateWorkThread();
                    m_bVolPopupProcess = true;
                    m_bDMSVolume = true;
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    break;
                case 2018:
                    log.print("[SocketCommandProc] CMD_ACTION_VOLUME_MUTE");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    break;
                case 2019:
                    log.print("[SocketCommandProc] CMD_ACTION_MUTE_RESULT");
                    break;
                case 2021:
                    log.print("[SocketCommandProc] CMD_ACTION_AVR_VOLUME_INDI");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2024:
                    log.print("[SocketCommandProc] CMD_ACTION_VOL_INDI_LIST");
                    // 2024 is treated as a volume list only when BASESTATION_PACKET_VERSION is 1.
                    // For any other version it just ends the remote macro.
                    if(BASESTATION_PACKET_VERSION == 1){
                        m_bVolPopupProcess = true;
                        m_bDMSVolume = true;
                        CreateWorkThread();
                        tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                        break;
                    }
                    bCallEndMacro = true;
                    break;
                case 2030:
                    log.print("[SocketCommandProc] ACTION_AVR_DRAG_VOLUME_INDI");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2033:
                    log.print("[SocketCommandProc] CMD_ACTION_VOL_INDI_EX_LIST");
                    m_bVolPopupProcess = true;
                    m_bDMSVolume = true;
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2035:
                {
                    log.print("[SocketCommandProc] CMD_ACTION_FAVORITE_DB");
                    FavoriteFragment fragment = TCApp.getMainActivity().getFavoriteFragmentModulePopup();
                    if(fragment != null) {
                        fragment.m_pMainFav.m_ComTMS.parseFavoritesData(byData);
                        boolean bwait = fragment.isWaitingData();
                        log.print("[SocketCommandProc] CMD_ACTION_FAVORITE_DB isWaitingData : " + bwait);
                        if (bwait == true) // the favorite popup is waiting for its data
                            fragment.loadData();
                    }
                    break;
                }
                case 2106:
                    log.print("[SocketCommandProc] KP_LCD_CTRL");
                    SocketCommandProc_UDP(nCmd, byData, nDataLen);
                    break;
                case 4365:
                    log.print("[SocketCommandProc] EVENT_NOTI_CMD_ACK nDataLen:" + nDataLen);
                    // An event notification ACK with no payload is only logged.
                    if(nDataLen > 0) {
                        UpdateEventNoti(byData);
                    }
                    break;
                case 4366:
                {
                    log.print("[SocketCommandProc] EVENT_NOTI_CMD_END_ACT");
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    m_bWaitEndAction = false;
                    if (m_bReqScreenOptRestore) {
                        mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                        m_bReqScreenOptRestore = false;
                    }
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    bCallEndMacro = true;
                    break;
                }
                case 5004:
                    // The auth ID is read from the start of the payload, and the access-code error
                    // count is reset on success.
                    m_nAuthID = DBParser.ByteToInt(byData);
                    Auth_OK = true;
                    m_nAccessCodeErrCnt = 0;
                    m_bLoginProcess = false;
                    log.e("[SocketCommandProc]~~~~~~~~~~~DataMap.VALID_AUTH_ID~~~~~~~~~~~~");
                    // An already-running session (state 6) without a Wi-Fi change, or a factory
                    // start, only records the auth ID and does not touch the launch state.
                    if ((mStartState == 6 && !m_bChangeWifi) || m_bFactoryStart) {
                        break;
                    }
                    log.print("[SocketCommandProc] VALID_AUTH_ID m_nAuthID:" + m_nAuthID);
                    log.print("[Startup] 444 next => " + ITCData.StartType.toString(5));
                    // The launch state never moves backwards. setLaunch(5) runs only while the
                    // start state is 5 or below.
                    if (mStartState <= 5) {
                        setLaunch(5);
                    }
                    m_bLocalSuccess = true;

                    break;

                case 5005:
                    Auth_OK = false;
                    log.print("[SocketCommandProc] INVALID_AUTH_ID m_wCmd:" + m_wCmd);
                    // When the last command was 9999, an invalid auth clears Auth_OK and does
                    // nothing else.
                    if(m_wCmd == 9999){

                        break;
                    }

                    // In state 6 no dialog is shown. Five retries are armed and the auth check is
                    // left to timer 39.
                    if (mStartState == 6) {
                        m_nAuthRetryCount = 5;
                        log.print("[SocketCommandProc] SetTimer(TimerType.TIMER_CHECKAUTH, 1000)");
                        SetTimer(39, 10);
                        break;
                    }
                    // Before state 6 the login is locked and a one-button dialog with no timeout
                    // is posted through timer 1.
                    if (mStartState < 6) {
                        ITCData.Noti1_Info nidata = new ITCData.Noti1_Info();
                        nidata.strTitle = "Wrong Access Code:";
                        nidata.strText = "The access code you entered is incorrect.\n";
                        nidata.strText += "Please try again.";
                        nidata.btn = "Try Again";
                        nidata.bAlert = false;
                        nidata.nTimeout = -1;
                        nidata.bShowCore = false;
                        nidata.nModuleUsing = 202;

                        m_bLoginLock = true;

                        log.print("[SocketCommandProc] m_bLoginLock = true");

                        SetTimer(1,10, nidata, null);
                    }
                    break;

                case 5098:
                    log.print("[SocketCommandProc] AUTH_ACK nDataLen:"+nDataLen +" m_wCmd:" + m_wCmd);
                    m_bLoadingRoomlist = false;
                    if(m_bFactoryStart){
                        break;
                    }
                    ProcessAuthAck(m_wCmd, nDataLen, byData);
                    break;
                case 5099:
                    log.print("[SocketCommandProc] AUTH_NACK");
                    if(m_bFactoryStart){
                        break;
                    }
                    ProcessAuthNack(m_wCmd, nDataLen, byData);

                    break;
                case 8400:
                    log.print("[SocketCommandProc] ROOM_SCENE_ACK");
                    break;
                case 8401:
                    log.print("[SocketCommandProc] ROOM_SCENE_NACK");
                    setFlagMacro(FlagMacro.SCENE_ACTION, false);
                    break;
                case 65533:
                    SetCloseSocketCounter();
                    break;
                case 65534:
                    log.print("[SocketCommandProc] CMD_NACK");
                    m_bWaitEndAction = false;
                    m_bRecvNack = true;
                    break;
                default:
                    break;
            }
            m_nRecvStep = 2;

            // A pending end action takes priority. The close-socket counter is reset on every
            // packet and 2 is returned, so EndMacro_Remote is not called even if bCallEndMacro was
            // set.
            if (m_bWaitEndAction) {
                SetCloseSocketCounter();
                nRetCode = 2;
            } else {
                log.debug("[SocketCommandProc] bCallEndMacro:" + bCallEndMacro);
                // The macro is ended only when NetworkManager has no request outstanding.
                // Otherwise the method returns 1 and the end is left for later.
                if(bCallEndMacro && !NetworkManager.getInstance().isRequest()){
                    EndMacro_Remote();
                    nRetCode = 3;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return nRetCode;
    }

    /**
     * Sends the run request for a meta device in the current room, then opens the module for that
     * device.
     */
    public void RunMetaDevice(ITCData.RunMetaData pRunMeta)
    {
        // A null request or device ID -1 sends nothing and changes no state.
        if (pRunMeta==null) return;
        if (pRunMeta.nDeviceID==-1) return;
        log.print("[RunMetaDevice] Start DeviceID:" + pRunMeta.nDeviceID);
        try {
            // The payload is 8 bytes: the room ID in bytes 0–3 and the device ID in bytes 4–7,
            // each from DBParser.IntToByte.
            byte[] byChunk = new byte[8];
            byte[] byTemp = null;
            byTemp = DBParser.IntToByte(m_nRunRoomID);
            System.arraycopy(byTemp, 0, byChunk, 0, 4);
            byTemp = DBParser.IntToByte(pRunMeta.nDeviceID);
            System.arraycopy(byTemp, 0, byChunk, 4, 4);

            // Up to three attempts
            if ((1 != SendToBS(4067, byChunk, 8, true, 3000))
                    && (1 != SendToBS(4067, byChunk, 8, true, 3000))
                    && (1 != SendToBS(4067, byChunk, 8, true, 3000))){
                log.print("[RunMetaDevice]-Send Fail");
            }

            log.print("[RunMetaDevice] LoadDevice");
            // If the device is missing from the database, the run IDs and the SNP service ID keep
            // their previous values.
            TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, pRunMeta.nDeviceID);
            if(device != null){
                m_nRunDeviceID = device.id;
                // The previous-device ID is set to the same value as the current one here, so both
                // name the newly run device.
                m_nRealPrevDeviceID = m_nRunDeviceID;
                log.print("[RunMetaDevice] m_nRunDeviceID :" + m_nRunDeviceID);

                int nAppID = getModuleFlag(device);
                log.print("[RunMetaDevice] GetModuleFlag : " + nAppID);

                // App IDs 4 and 17 set the SNP service ID to -2. Every other ID resets it to -9,
                // its initial value.
                if(nAppID == 4 || nAppID == 17)
                    m_nSNPServiceID = -2;
                else
                    m_nSNPServiceID = -9;

                // An app ID of zero or below opens no module.
                if(nAppID > 0)
                    RunModule(nAppID, 0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        log.print("[RunMetaDevice] End");
    }
}
