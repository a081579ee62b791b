package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.utils.Logger;
import java.util.ArrayList;

public class TCCore {
    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    public static int BASESTATION_PACKET_VERSION = 0;
    public boolean m_bLoadingRoomlist = false;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public VolumeManager m_pVolumeManager = null;
    public RoomManager m_pRoomManager = null;
    private int m_nSendErrCnt = 0;
    public boolean m_bTextMacroStat = false;
    public int m_wCmd;
    public boolean m_bTCLVolume;
    public int m_nTriggerCode;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    private boolean m_bReqScreenOptRestore;
    private TCApp mApp;

    public enum FlagMacro {
        BUSY_MACRO, BUSY_MACRO_REMOTE, SEND_BTN_STATE, SCENE_ACTION, IS_REQUEST
    }

    // [CMD 전송 Thread Class]
    public class WorkMacroThread extends Thread {
        private boolean mThreadStop = false;
        public boolean m_bRemoteRun = false;
        private ITCData.Macro_Data m_pMacroData = null;
        private ArrayList<ITCData.Remote_Action_Data> m_pArrRemoteAct = null;
        private ITCData.Gtk_Cmd_Data m_pGtkCmdData = null;
        public void stopThread() {
            mThreadStop = true;
        }

        // [SetMacro 함수]
        // : pArrAction이 비어있지 않으면 Macro_Data 구조체에 Action 목록과 PressHold 여부를 설정
        public int SetMacro(ArrayList<ITCData.CActionData> pArrAction, boolean bPressHold) {
            // An empty list leaves the current macro data as it is, and 1 is returned either way.
            if (pArrAction.size() > 0) {
                    m_pMacroData.pArrAction = pArrAction;
                    m_pMacroData.bWork = true;
                    m_pMacroData.byStep = 0;
                    m_pMacroData.bPressHold = bPressHold;
                    TCCore.log.print("[MC_MACRO_START] SetMacro() size : " + pArrAction.size());
            }
            return 1;
        }

        // [ClearMacro 함수]
        // : Macro Data 구조체 초기화
        public void ClearMacro() {
            TCCore.log.print("[PlayMacro] ClearMacro() ");
            m_pMacroData.pArrAction = null;
            m_pMacroData.bWork = false;
            m_pMacroData.byStep = 0;
            m_pMacroData.bPressHold = false;
            // The text data's fields are cleared before the reference itself is dropped; clearing
            // also ends BUSY_MACRO.
            if (m_pMacroData.pStruATextData != null) {
                m_pMacroData.pStruATextData.pButtonData = null;
                m_pMacroData.pStruATextData.pFont = null;
                m_pMacroData.pStruATextData.pszText = null;
                m_pMacroData.pStruATextData = null;
            }
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
        }

        // [SetAction_Remote함수]
        // : BaseSation Packet Data를 저장. Remote_Action_Data 구조체에 데이터 저장 후 m_pArrRemoteAct에 추가.
        public int SetAction_Remote(int nCmdID, byte[] byData, int nLen) {
            ITCData.Remote_Action_Data _cmd_action = new ITCData.Remote_Action_Data();
            _cmd_action.nCmdID = nCmdID;
            _cmd_action.nDataLen = nLen;
            try {
                // If the new entry's byData is shorter than nLen, arraycopy throws. The exception
                // is caught, the entry is not queued, and 1 is still returned. nDataLen is set
                // before the copy in any case.
                if (nLen > 0 && byData != null)
                    System.arraycopy(byData, 0, _cmd_action.byData, 0, nLen);
                // The lock is this thread object. It guards add, clear, get and remove on
                // m_pArrRemoteAct; size is also read outside it.
                synchronized (this) {
                    m_pArrRemoteAct.add(_cmd_action);
                    // Every queued remote action sets m_bLoadingRoomlist.
                    m_bLoadingRoomlist = true;
                }
                log.print("[SetAction_Remote] End Action SIZE:" + m_pArrRemoteAct.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }

        // [ClearAction_Remote 함수]
        // : Pending 되어있는 Remote_Action_Data 목록을 비운다.
        public void ClearAction_Remote() {
            if (m_pArrRemoteAct.size() > 0) {
                synchronized (this) {
                    m_pArrRemoteAct.clear();
                }
            }
        }

        // [GetRemoteActSize 함수]
        // : Pending 되어있는 Remote_Action_Data 구조체 SIZE를 반환한다.
        public int GetRemoteActSize() {
            return m_pArrRemoteAct.size();
        }

        // [SetGtkCommand 함수]
        // : GTkData 저장 구조체 에 데이터 저장
        public void SetGtkCommand(int command, byte[] byteArr, int nLen) {
            log.print("[SetGtkCommand] - Start- nFlag : " + command);
            // A zero first byte means no payload, so pData keeps its old value. nCmdID is still
            // set, so the command runs anyway.
            if (byteArr[0] != 0) {
                log.print("[SetGtkCommand] ************************ alloc m_pGtkCmdData->pData - len : " + nLen);
                m_pGtkCmdData.pData = new byte[nLen];
                if (byteArr != null) System.arraycopy(byteArr, 0, m_pGtkCmdData.pData, 0, nLen);
                m_pGtkCmdData.nDataLen = nLen;
            } else {
                log.print("[SetGtkCommand] ******************** pData is NULL - nDataLen : " + nLen);
            }
            m_pGtkCmdData.nCmdID = command;
            log.print("[SetGtkCommand] - End - nFlag : " + command);
        }

        // [PlayAction_Remote 함수]
        // : m_pArrRemoteAct의 첫 번째 Remote Action을 처리한 후 목록에서 제거한다.
        //   처리할 Action이 없거나 이미 처리 중이면 0, 그 외에는 1을 반환한다.
        private int PlayAction_Remote() {
            try {
                // Returns 0 without handling anything when the queue is empty or m_bRemoteRun is
                // already set.
                if (m_pArrRemoteAct.size() == 0 || m_bRemoteRun) return 0;
                m_bRemoteRun = true;
                ITCData.Remote_Action_Data pCmdAction;
                synchronized (this) {
                    // The head entry stays in the list while it is handled and is removed only in
                    // finally, so GetRemoteActSize still counts it during handling.
                    pCmdAction = m_pArrRemoteAct.get(0);    //    recv data
                }
                if (pCmdAction == null)
                    return 0;
                log.print("[PlayAction_Remote] cmd :" + pCmdAction.nCmdID);
                switch (pCmdAction.nCmdID) {
                case 2021:
                    log.print("[PlayAction_Remote] CMD_ACTION_AVR_VOLUME_INDI");
                    // m_bTCLVolume records which indication came last: true for 2021 (AVR volume),
                    // false for 2017.
                    m_bTCLVolume = true;
                    m_pVolumeManager.ActionVolume_Remote(pCmdAction.byData, pCmdAction.nDataLen, true);
                    break;

                case 2013:
                    log.print("[PlayAction_Remote] CMD_INDI_STATE");
                    // A state indication resets the send error count to 0.
                    m_nSendErrCnt = 0;
                    break;

                case 2017:
                    log.print("[PlayAction_Remote] CMD_ACTION_VOLUME_INDI");
                    m_bTCLVolume = false;
                    m_pVolumeManager.ActionVolume_Remote(pCmdAction.byData, pCmdAction.nDataLen, false);
                    break;

                case 2018:
                    log.print("[PlayAction_Remote] CMD_ACTION_VOLUME_MUTE");
                    break;

                case 2019:
                    log.print("[PlayAction_Remote] CMD_ACTION_MUTE_RESULT");
                    break;

                case 2024:
                    // List code 2024 is handled only when BASESTATION_PACKET_VERSION is 1 and is
                    // otherwise dropped; code 2033 has no such check.
                    if (BASESTATION_PACKET_VERSION == 1) {
                        log.print(" [PlayAction_Remote] CMD_ACTION_VOL_INDI_LIST");
                        log.print(" [Volume] CMD_ACTION_VOL_INDI_LIST");
                        m_pVolumeManager.ActionLinkVolume_Remote(pCmdAction.byData, pCmdAction.nDataLen);
                    }
                    break;

                case 2030: {
                    log.print("[PlayAction_Remote] ACTION_AVR_DRAG_VOLUME_INDI");
                    byte[] intByte = new byte[4];
                    try {
                        // The payload is read as four 4-byte ints at offsets 0, 4, 8 and 12, so 16
                        // bytes are needed. Shorter data throws inside the inner try, and
                        // m_nTriggerCode may already be set by then. Only m_nTriggerCode is kept;
                        // nMin, nMax and nCur are just logged.
                        System.arraycopy(pCmdAction.byData, 0, intByte, 0, 4);
                        m_nTriggerCode = DBParser.ByteToInt(intByte);
                        System.arraycopy(pCmdAction.byData, 4, intByte, 0, 4);
                        int nMin = DBParser.ByteToInt(intByte);
                        System.arraycopy(pCmdAction.byData, 8, intByte, 0, 4);
                        int nMax = DBParser.ByteToInt(intByte);
                        System.arraycopy(pCmdAction.byData, 12, intByte, 0, 4);
                        int nCur = DBParser.ByteToInt(intByte);
                        log.print("[PlayAction_Remote] m_nTriggerCode:" + m_nTriggerCode + " nMin:" + nMin + " nMax:" + nMax + " nCur:" +
                                nCur);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 2012:
                case 4366:
                case 8404:
                    log.print("[PlayAction_Remote] \t\t\t\t\t\t\tROOM_SCENE_ACTION_END or CMD_END_ACTION or EVENT_NOTI_CMD_END_ACT");
                    // Only when m_wCmd is 19 or 139 are the title bar reset, timer 43 set with the
                    // room id, the room data reloaded and timer 40 set for 1000 ms. The flag
                    // clearing and EndActionThread below run for all three end codes.
                    if (m_wCmd == 19 ||
                            m_wCmd == 139) {
                        log.print("m_nTitleRoomID = -1");
                        log.print("[PlayAction_Remote] m_bIsBusyMacro_Remote = false and m_nProtectTimer = 3");
                        // Metadata is fetched and its nDeviceID set to -1 before ReloadRoomData
                        // runs.
                        ITCData.Meta_Data metaData = m_pRoomManager.GetMetaData(m_nRunRoomID);
                        metaData.nDeviceID = -1;
                        TitleBar titleBar = TCApp.getTitleBar();
                        if (titleBar != null)
                            titleBar.SetUiTimer(107, 0, metaData);
                        SetTimer(43, 100, Integer.valueOf(m_nRunRoomID), null);
                        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                        log.print("[PlayAction_Remote]m_bIsBusyMacro_Remote = false");
                        log.print("[PlayAction_Remote] 1 CloseBS() " + pCmdAction.nCmdID);
                        CloseBS();
                        WaitSendToBS(1000);
                        m_pRoomManager.ReloadRoomData();
                        SetTimer(40, 1000);
                    }
                    setFlagMacro(FlagMacro.SCENE_ACTION, false);
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                    log.print("[PlayAction_Remote]m_bIsBusyMacro_Remote = false");
                    m_bTextMacroStat = false;
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    setFlagMacro(FlagMacro.BUSY_MACRO, false);
                    log.print("[PlayAction_Remote] 2 CloseBS() " + pCmdAction.nCmdID);
                    CloseBS();
                    EndActionThread();
                    break;

                case 15:
                    log.print("[PlayAction_Remote] \t\t\t\t\t\t\tROOMS_CMD_END_OFF");
                    log.print("m_nTitleRoomID = -1");
                    ModuleManager moduleManager = mApp.getModuleManager();
                    if (moduleManager != null) {
                        // In kiosk mode every module is finished with 13. Otherwise 2 is used and
                        // the submenu of module 1 is cleared; that module must be a MainModule or
                        // the cast throws.
                        if (KioskHelper.getInstance().isKiosk()) {
                            moduleManager.finishAllModule(13);
                        } else {
                            moduleManager.finishAllModule(2);
                            ((MainModule) moduleManager.getModule(1)).clearSubMenu();
                        }
                    }
                    TC_CoreModel.Room room = mDBParser.getRoomData(m_nRunRoomID);
                    // The run device falls back to the room's startup device after the rooms-off
                    // command.
                    m_nRunDeviceID = room.info.obj.startup_dev;
                    log.print("[PlayAction_Remote] m_bIsBusyMacro_Remote = false and m_nProtectTimer = 3");
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                    log.print("[PlayAction_Remote]m_bIsBusyMacro_Remote = false");
                    log.print("[PlayAction_Remote] ROOMS_CMD_END_OFF CloseBS()");
                    CloseBS();
                    WaitSendToBS(1000);
                    // Timer 40 is set with 0 here, unlike the 1000 and 3000 used on the other end
                    // paths. DoReserveAction runs last, after the room data reload.
                    SetTimer(40, 0);
                    ITCData.Meta_Data metaData = m_pRoomManager.GetMetaData(m_nRunRoomID);
                    metaData.nDeviceID = -1;
                    TitleBar titleBar = TCApp.getTitleBar();
                    if (titleBar != null)
                        titleBar.SetUiTimer(107, 0, metaData);

                    m_pRoomManager.ReloadRoomData();
                    DoReserveAction();
                    break;

                case 2015:
                    log.print("[PlayAction_Remote] CMD_ACTION_JUMP");
                    ActionJump_Remote(pCmdAction.byData, pCmdAction.nDataLen);
                    break;

                case 2016:
                    log.print("[PlayAction_Remote] CMD_ACTION_TEXT");
                    ActionAText_Remote(pCmdAction.byData, pCmdAction.nDataLen);
                    break;

                case 2033:
                    log.print(" [PlayAction_Remote] CMD_ACTION_VOL_INDI_EX_LIST");
                    log.print(" [Volume] CMD_ACTION_VOL_INDI_EX_LIST");
                    m_pVolumeManager.ActionLinkVolumeEx_Remote(pCmdAction.byData, pCmdAction.nDataLen);
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit from the try, including the early returns, so the run flag is
                // cleared and the head entry dropped even when a handler throws. Only when the
                // queue is empty and timer 19 is not already pending is timer 19 set for 2000 ms.
                m_bRemoteRun = false;
                synchronized (this) {
                    if (m_pArrRemoteAct.size() > 0) {
                        m_pArrRemoteAct.remove(0);
                    }
                    if (m_pArrRemoteAct.size() == 0 && !isContainsTimer(19)) {
                        SetTimer(19, 2000);
                    }
                }
            }
            return 1;
        }

        // [EndActionThread() 함수]
        private void EndActionThread() { // 매크로 Cover View 제거, BS 연결 종료, 타이머 설정
            mSystemSettings.RemoveCoverViewForMacro();
            log.print("EndActionThread CloseBS()");
            CloseBS();
            log.print("[EndActionThread] SetTimer(DataMap.TIMER_STOPNOTI, 30);");
            SetTimer(40, 3000);
            // The wake lock is released only once per request, because m_bReqScreenOptRestore is
            // cleared right after.
            if (m_bReqScreenOptRestore) {
                mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                m_bReqScreenOptRestore = false;
            }
            log.print("[EndActionThread] Start! ClassCommon.dismissProgressDialog()");
        }


        // [DoGtkCommand() 함수]
        private void DoGtkCommand() {
            // An nCmdID above 0 marks a pending command. Resetting it to 0 and clearing pData
            // afterwards means each command is handled once.
            if (m_pGtkCmdData.nCmdID > 0) {
                log.print("[DoGtkCommand] - nCmdID=" + m_pGtkCmdData.nCmdID);
                switch (m_pGtkCmdData.nCmdID) {
                case 1: {
                    log.print("IsWorkMacro();");
                    // This returns before the reset at the end, so while a macro is working,
                    // command 1 stays pending with its data. The check is skipped while main is
                    // initializing.
                    if (!MainModule.IS_INITIALIZING_MAIN && IsWorkMacro())
                        return;
                    int nModuleFlag = DBParser.ByteToInt(m_pGtkCmdData.pData);
                    log.print("[DoGtkCommand] nModuleFlag : " + nModuleFlag);
                    log.print("[DoGtkCommand] - CMD_RUN_MODULE - DataLen=" + m_pGtkCmdData.nDataLen);
                    log.print("[DoGtkCommand] - CMD_RUN_MODULE - ModuleFlag=" + nModuleFlag);
                    RunModule(nModuleFlag, -1);
                }
                break;
                case 2: {
                    byte[] intByte = new byte[4];
                    ITCData.Noti_Msg_Info notiMsgInfo = new ITCData.Noti_Msg_Info();
                    // Without pData, intByte keeps its initial contents.
                    if (m_pGtkCmdData.pData != null)
                        System.arraycopy(m_pGtkCmdData.pData, 0, intByte, 0, 4);
                    notiMsgInfo.nStartText_Y = DBParser.ByteToInt(intByte);
                }
                break;
                }
                m_pGtkCmdData.nCmdID = 0;
                m_pGtkCmdData.pData = null;
                log.print("[DoGtkCommand] - End");
            }
        }
    }

}
