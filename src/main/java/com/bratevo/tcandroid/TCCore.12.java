package com.bratevo.tcandroid;
import android.graphics.Color;
import android.os.Bundle;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.normal_device.NormalDeviceMainModule;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.notification.NotificationWait0;
import com.bratevo.tcandroid.notification.NotificationWait1;
import com.bratevo.tcandroid.notification.Spiner;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Core controller for macros, base-station authentication replies and notification dialogs.
 * Notification fields are cleared by each dialog's own onDestroy callback, not by the Stop
 * methods.
 */
public class TCCore {

    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);

    public DBParser mDBParser = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public StatusBarData m_pStatusBarData = null;
    public boolean m_bWaitEndAction;
    public boolean m_bDownload;
    public boolean m_bLoadingRoomlist = false;
    public int mStartState = -1;
    public WorkMacroThread tWorkMacro = null;
    private int m_nAccessCodeErrCnt = 0;
    private boolean m_bChangeWifi = false;
    public boolean Auth_OK = false;
    public boolean m_bLocalSuccess;
    public int m_wCmd;
    boolean m_bLoginProcess;
    public boolean m_bLoginLock;
    public int m_nRunRoomID;
    public int m_nAuthID;
    public String m_szPassword;
    public boolean m_bShowPwdKeyboard;
    public boolean m_bCheckFromRemote;
    private TCApp mApp;
    private RandomAccessFileEX is;

    public NotificationType0 mNotificationType0;
    public NotificationType1 mNotificationType1;
    public NotificationType2 mNotificationType2;
    public NotificationType3 mNotificationType3;
    public NotificationWait0 mNotificationWait0;
    public NotificationWait1 mNotificationWait1;

    public enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    }

    public boolean m_bTextMacroStat = false;

    /**
     * Returns -1 when a macro is already running or macros is null, and 1 otherwise. An empty list
     * still reaches SetMacro as an empty action list.
     */
    public int DoAction(List<TC_CoreModel.Macro> macros, boolean bImportant) {
        // The worker must exist before ClearAction_Remote. Remote actions are cleared even when
        // this call is then rejected as busy.
        CreateWorkThread();
        tWorkMacro.ClearAction_Remote();
        if (true == IsWorkMacro() || macros == null) {
            log.D("[DoAction] IsWorkMacro() is true");
            return -1;
        }
        List<ITCData.CActionData> pArrAction = new ArrayList<>();
        if (0 < macros.size()) {
            for (TC_CoreModel.Macro macro : macros) {
                ITCData.CActionData actionData = new ITCData.CActionData();
                actionData.m_addrAction = 0;
                actionData.m_byType = macro.type;
                // m_nDataLen stays 0 for every type. Types 80, 81 and unknown types get no m_pData
                // here.
                actionData.m_nDataLen = 0;

                log.D("[DoAction] macro.type : " + macro.type);

                switch (actionData.m_byType) {
                    case 33:
                        log.print("[dijeon] [DoAction] UDB_ACTION_TRIGGER");
                        actionData.m_pData = DBParser.IntToByte(macro.code);
                        break;

                    case 54:
                        log.print("[DoAction] UDB_ACTION_ROOM_OFF");
                        actionData.m_pData = DBParser.IntToByte(macro.room);
                        break;

                    case 240:
                        log.print("[DoAction] UDB_ACTION_TOGGLE");
                        actionData.m_pData = DBParser.IntToByte(macro.target);
                        break;

                    case 4: // JUMP MACRO
                        log.print("[DoAction] UDB_ACTION_JUMP");
                        // Jump layout: byte 0 is the type (4), byte 1 is j_type, bytes 2..5 are
                        // the IntToByte form of target. Bytes 6..9 stay zero.
                        actionData.m_pData = new byte[10];
                        actionData.m_pData[0] = (byte) macro.type;
                        actionData.m_pData[1] = (byte) macro.j_type;

                        System.arraycopy(DBParser.IntToByte(macro.target), 0, actionData.m_pData, 2, 4);
                        break;

                    case 81:
                        log.print("[DoAction] UDB_ACTION_POWER_CMD");
                        break;
                    case 80:
                        log.print("[DoAction] UDB_ACTION_ROOMS_CMD");
                        break;
                    default:
                        break;
                }
                log.print("[DoAction] macro.code : " + macro.code);
                pArrAction.add(actionData);
            }

            log.print("[DoAction] Start pArrAction:" + pArrAction.size());
        }
        tWorkMacro.SetMacro(pArrAction, bImportant);
        return 1;
    }

    /**
     * Reads eight 2-byte fields from m_pRecvBSData.byData, in the order year, month, day of week,
     * day, hour, minute, second, milliseconds. Returns start_pos + 16, e.g. 10 gives 26.
     */
    public int ReadByteToURCTimeInfo(byte[] pBuffer, int start_pos, ITCData.URC_TIME_INFO nPtrToBuffer) {
        // Only bytes 0..1 are ever written, so bytes 2..3 stay zero for every ByteToInt call.
        byte[] mBuffer = new byte[4];
        int pos = start_pos;

        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wYear = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wMonth = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wDayOfWeek = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wDay = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wHour = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wMinute = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wSecond = DBParser.ByteToInt(mBuffer);
        System.arraycopy(m_pRecvBSData.byData, pos, mBuffer, 0, 2);
        pos = pos + 2;
        nPtrToBuffer.wMilliseconds = DBParser.ByteToInt(mBuffer);

        return pos;
    }

    /**
     * Exact, case-sensitive match. The result is the array position 0..3; null or an unknown name
     * gives -1.
     */
    public int GetRSSServiceIdxByString(String pszService) {
        log.print("[GetRSSServiceIdxByString] pszService" + pszService);

        int i = 0;
        String pszArrService[] = new String[4];

        pszArrService[0] = "News";
        pszArrService[1] = "Sports";
        pszArrService[2] = "Stocks";
        pszArrService[3] = "Weather";

        if (pszService == null)
            return -1;

        for (i = 0; i < 4; i++) {
            if (pszService.equals(pszArrService[i]))
                return i;
        }

        return -1;
    }

    /**
     * Several names share one index, so the names and pIdx must keep the same length and order.
     * For example, "SiriusXM" gives 5 and "vTuner" gives 2. Indices 3 and 6 are never returned. A
     * null name throws inside the try and ends as -1.
     */
    public int GetSNPServiceIdxByString(String pszService) {
        log.print("[GetSNPServiceIdxByString] pszService:" + pszService);

        int i = 0;
        String pszArrService[] = new String[14];
        pszArrService[0] = "Pandora";
        pszArrService[1] = "MyMusic";
        pszArrService[2] = "DLNA";
        pszArrService[3] = "Vtuner";
        pszArrService[4] = "Podcasts";
        pszArrService[5] = "Internet Radio";
        pszArrService[6] = "Napster";
        pszArrService[7] = "XM/Sirius";
        pszArrService[8] = "SiriusXM";
        pszArrService[9] = "Sirius/XM";
        pszArrService[10] = "vTuner";
        pszArrService[11] = "Media";
        pszArrService[12] = "Favorites";
        pszArrService[13] = "Deezer";

        // Service index for each name above
        int pIdx[]={0, 1, 1, 2, 2, 2, 4, 5, 5, 5, 2, 7, 8, 9};
        try
        {
            for (i = 0; i < pszArrService.length; i++)
            {
                if (pszService.equals(pszArrService[i]))
                {
                    log.print("[GetSNPServiceIdxByString] pszService:" + pszService + " pszArrService["+i+"]:" + pszArrService[i]);
                    return pIdx[i];
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean IsTextMacroStat() {
        return m_bTextMacroStat;
    }

    /**
     * Payload layout: byte 0 red, 1 green, 2 blue, byte 3 unread, byte 4 text length, then the
     * text, then a 4-byte little-endian button ID. With a text length of 3, the ID is in bytes
     * 8..11.
     */
    public void ActionAText_Remote(byte[] pData, int nDataLen) {
        // Only byte 0 of mStrBuf is overwritten each time, so bytes 1..3 stay zero.
        byte mStrBuf[] = new byte[4];
        int nRed = 0;
        String pszText = null;
        int pos = 0;
        int ButtonID = 0;
        int nTextLen = 0;
        int nColor = 0;

        try {
            log.print("[ActionAText_Remote] Start");

            if (pData != null)
                System.arraycopy(pData, 0, mStrBuf, 0, 1);
            nRed = DBParser.ByteToInt(mStrBuf);
            if (nRed < 0)
                nRed = nRed + 0x100;
            if (pData != null)
                System.arraycopy(pData, 1, mStrBuf, 0, 1);
            int nGreen = DBParser.ByteToInt(mStrBuf);
            if (nGreen < 0)
                nGreen = nGreen + 0x100;
            if (pData != null)
                System.arraycopy(pData, 2, mStrBuf, 0, 1);
            int nBlue = DBParser.ByteToInt(mStrBuf);
            if (nBlue < 0)
                nBlue = nBlue + 0x100;

            // Set before the text is parsed. An exception later in this method leaves the flag
            // true.
            m_bTextMacroStat = true;
            log.print("[ActionAText_Remote] Red:" + nRed + " Green:" + nGreen + " Blue:" + nBlue);
            nColor = Color.argb(0xFF, nRed, nGreen, nBlue);

            // Text length and text
            System.arraycopy(pData, 4, mStrBuf, 0, 1);
            nTextLen = DBParser.ByteToInt(mStrBuf);
            byte byArrText[] = new byte[nTextLen];
            for (int i = 0; i < nTextLen; i++) {
                byArrText[i] = pData[5 + i];
            }
            pos = 5 + nTextLen;

            // Button ID
            int m0 = pData[pos];
            if (m0 < 0) m0 = m0 + 0x100;
            int m1 = pData[pos + 1];
            if (m1 < 0) m1 = m1 + 0x100;
            int m2 = pData[pos + 2];
            if (m2 < 0) m2 = m2 + 0x100;
            int m3 = pData[pos + 3];
            if (m3 < 0) m3 = m3 + 0x100;
            // Each byte is made non-negative first so the OR does not sign-extend into the higher
            // bytes.
            ButtonID = m0 | (m1 << 8) | (m2 << 16) | (m3 << 24);

            log.print("[ActionAText_Remote] Start! Text:" + DBParser.ByteToString(byArrText) + " ButtonID:" + ButtonID);
            pszText = DBParser.ByteToString(byArrText);

            ModuleManager moduleManager = mApp.getModuleManager();
            int moduleId = moduleManager.getTopRunning();

            // The text is delivered only when module 1 or 25 is on top. Module 25 may be either
            // device module class; any other top module drops the text.
            if (moduleId == 1) {
                ((MainModule) moduleManager.getModule(1)).ActionText(ButtonID, pszText, nColor);
            } else if (moduleId == 25) {
                if (moduleManager.getModule(25) instanceof NormalDeviceMainModule) {
                    ((NormalDeviceMainModule) moduleManager.getModule(25)).ActionText(ButtonID, pszText, nColor);
                } else if (moduleManager.getModule(25) instanceof NormalDeviceMainModule2) {
                    ((NormalDeviceMainModule2) moduleManager.getModule(25)).ActionText(ButtonID, pszText, nColor);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false if the room is unknown or the send fails. A room with id -1 returns true with
     * nothing done.
     */
    public boolean ActionRoomOff(ITCData.CActionData pActionData, boolean bImportant) {
        byte mBuffer[];
        ITCData.TcAndroid_Act_Room_Off TcAndroid_Act_Room_Off = new ITCData.TcAndroid_Act_Room_Off();
        mBuffer = new byte[4];

        TcAndroid_Act_Room_Off.byType = pActionData.m_byType;
        TcAndroid_Act_Room_Off.nRoomID = pActionData.m_pData[0] | (pActionData.m_pData[1] << 8) |
                (pActionData.m_pData[2] << 16) | (pActionData.m_pData[3] << 24);
        // The raw four bytes are forwarded unchanged as the payload of command 13.
        mBuffer[0] = pActionData.m_pData[0];
        mBuffer[1] = pActionData.m_pData[1];
        mBuffer[2] = pActionData.m_pData[2];
        mBuffer[3] = pActionData.m_pData[3];
        log.print("[ActionRoomOff] m_nRunRoomID = " + m_nRunRoomID);
        log.print("[ActionRoomOff] nRoomID = " + TcAndroid_Act_Room_Off.nRoomID);
        TC_CoreModel.Room pRoomData = mDBParser.getRoomData(TcAndroid_Act_Room_Off.nRoomID);
        if (pRoomData == null) return false;
        log.print("[ActionRoomOff] pRoomData = " + pRoomData);
        if (-1 != pRoomData.id) {
            // An important action only shows the power page and sends nothing.
            if (true == bImportant) {
                ShowPowerPage(TcAndroid_Act_Room_Off.nRoomID, pRoomData.info.obj.name);
            } else {
                // This wait runs before either send path.
                WaitSendToBS(1000);
                if (1 == mDBParser.getFirmwareType()) {
                    // Firmware type 1 uses the power command, and its result is returned directly.
                    return SendPowerCommand();
                } else {
                    log.print("[ActionRoomOff] m_bIsBusyMacro_Remote = true");
                    // The busy flag is raised before the send and lowered here only on failure. On
                    // success it stays set.
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
                    // A negative return means failure. The timeout argument is 20 * 1000 = 20000.
                    if (0 > SendToBS(13, mBuffer, 4, true, 20 * 1000)) {
                        log.print("[ActionRoomOff] m_bIsBusyMacro_Remote = false");
                        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                        log.print("[ActionRoomOff] ROOMS_CMD_THIS_ROOM_OFF FAIL!!! ");
                        m_bLoadingRoomlist = false;
                        return false;
                    } else {
                        m_pStatusBarData.SetRoomPowerOff(TcAndroid_Act_Room_Off.nRoomID);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Cases 5001 and 5002 branch on payload size: 4 bytes starts the password or access-code step,
     * and 2 bytes carries the granted auth ID. Any other size is ignored.
     */
    private void ProcessAuthAck(int wCmd, int nDataLen, byte[] pData) {
        log.print("[ProcessAuthAck] m_wCnt:" + wCmd);
        switch (wCmd) {
            case 5001:
            case 5002:
                if (4 == nDataLen) {
                    log.print("[ProcessAuthAck] m_szPassword:" + m_szPassword);
                    // With a stored password, timer 32 is set only if getEncPswd succeeds.
                    if (null != m_szPassword && !m_szPassword.equals("")) {
                        m_bWaitEndAction = true;
                        if (getEncPswd(pData, nDataLen))
                            SetTimer(32, 0);
                    } else {
                        log.print("[ProcessAuthAck] m_bCheckFromRemote  = " + m_bCheckFromRemote);
                        if (m_bCheckFromRemote) {
                            ITCData.Noti1_Info noti1Info = new ITCData.Noti1_Info();
                            noti1Info.strTitle = "Notification";
                            noti1Info.strText = "The setup code is not authorized to operate with this MRX.";
                            noti1Info.btn = "OK";
                            noti1Info.bAlert = false;
                            // nTimeout -1 is used for a notice that waits for its button rather
                            // than timing out.
                            noti1Info.nTimeout = -1;
                            noti1Info.bShowCore = false;
                            noti1Info.nModuleUsing = 301;
                            log.print("[ProcessAuthAck] Show App will Stop.");
                            SetTimer(1, 10, noti1Info);
                        } else {
                            log.print("[ProcessAuthAck] ShowNumKeyboard()");
                            ShowKeyboardSystemAccessCode();
                        }
                        // Cleared on both branches so the next empty-password reply goes to the
                        // keyboard unless the flag is set again.
                        m_bCheckFromRemote = false;
                    }
                } else if (2 == nDataLen) {
                    m_nAuthID = DBParser.ByteToInt(pData);
                    Auth_OK = true;
                    m_bLoginProcess = false;
                    // This is the only place shown that resets the access-code failure count.
                    m_nAccessCodeErrCnt = 0;
                    log.print("[ProcessAuthAck] AUTH_LOGIN OK m_nAuthID:" + m_nAuthID);

                    // Launch stage 5 runs only outside a Wi-Fi change and before start state 6.
                    // Otherwise only m_bLocalSuccess is set.
                    if (!m_bChangeWifi && mStartState < 6) {
                        log.print("[ProcessAuthAck] Start startup()");
                        setLaunch(5);
                    } else {
                        log.print("m_bLocalSuccess = true");
                        m_bLocalSuccess = true;
                    }
                    // Cleared after every 2-byte reply, on either branch.
                    m_bChangeWifi = false;
                }
                break;
            case 5007:
                m_bLoginProcess = false;
                SaveRemoteInfo();
                log.print("[ProcessAuthAck] m_bIsBusyMacro = false");
                // The 5007 acknowledgement releases the macro busy flag in both branches.
                setFlagMacro(FlagMacro.BUSY_MACRO, false);
                if (!m_bChangeWifi) {
                    if (mStartState < 6) {
                        log.print("[ProcessAuthAck] Start startup()");
                        if (mStartState <= 5)
                            setLaunch(5);
                    }
                } else {
                    log.print("[ProcessAuthAck] m_bLocalSuccess = false");
                    m_bLocalSuccess = false;
                }
                m_bChangeWifi = false;
                break;
            default:
                break;
        }
    }

    /**
     * Branches on the stored m_wCmd, not on the wCmd argument.
     */
    private void ProcessAuthNack(int wCmd, int nDataLen, byte[] pData) {

        switch (m_wCmd) {
            case 5001:
                log.print("[ProcessAuthNack] REQ_AUTH Fail!");
                ShowAuthNackMsg(nDataLen, pData);
                log.print("[ProcessAuthNack] CloseBS()");
                // A failed 5001 request always closes the base-station connection.
                CloseBS();
                break;
            case 5002:
                // Clears all notifications so the new one is not stacked on an old one.
                StopNoti();
                m_nAccessCodeErrCnt++;
                log.print("[ProcessAuthNack] REQ_AUTH Fail! m_nAccessCodeErrCnt:" + m_nAccessCodeErrCnt);
                // The first three failures show "Try Again", lock login and close the connection.
                // From the fourth failure on, the not-authorized notice (module 301, 10-second
                // timeout) is shown and the connection is not closed here.
                if (3 < m_nAccessCodeErrCnt) {
                    ITCData.Noti1_Info noti1Info = new ITCData.Noti1_Info();
                    noti1Info.strTitle = "Notification";
                    noti1Info.strText = "The setup code is not authorized to operate with this MRX.";
                    noti1Info.btn = "OK";
                    noti1Info.bAlert = false;
                    noti1Info.nTimeout = 10;
                    noti1Info.bShowCore = false;
                    noti1Info.nModuleUsing = 301;
                    SetTimer(1, 10, noti1Info);
                } else {
                    ITCData.Noti1_Info noti1Info = new ITCData.Noti1_Info();
                    noti1Info.strTitle = "Wrong Access Code:";
                    noti1Info.strText = "The access code you entered is incorrect.\n";
                    noti1Info.strText = noti1Info.strText + "Please try again.";
                    noti1Info.btn = "Try Again";
                    noti1Info.bAlert = false;
                    noti1Info.nTimeout = -1;
                    noti1Info.bShowCore = false;
                    noti1Info.nModuleUsing = 101;
                    m_bLoginLock = true;
                    SetTimer(1, 10, noti1Info);
                    CloseBS();
                }

                break;
            case 5007:
                // An incorrect-password notice is shown only if the password keyboard was already
                // shown. Otherwise the keyboard is opened.
                if (m_bShowPwdKeyboard) {
                    StopNoti1();
                    ITCData.Noti1_Info noti1Info = new ITCData.Noti1_Info();
                    noti1Info.strTitle = "Incorrect Password:";
                    noti1Info.strText = "The password you entered is incorrect.\n";
                    noti1Info.strText = noti1Info.strText + "Please try again.";
                    noti1Info.btn = "Try Again";
                    noti1Info.bAlert = false;
                    noti1Info.nTimeout = -1;
                    noti1Info.bShowCore = false;
                    noti1Info.nModuleUsing = 201;
                    m_bLoginLock = true;
                    SetTimer(1, 3, noti1Info);
                } else
                    ShowKeyboardRemoteAccessPassword();
                break;
            default:
                break;
        }
    }

    public void StopNoti() {
        log.print("[StopNoti] StopNoti();");
        StopNoti0();
        StopNoti1();
        StopNoti2();
        StopNoti3();
        StopNotiWait0();
        StopNotiWait1();
    }

    /**
     * -1 acts as a wildcard. Otherwise the dialog quits only when its own nModuleUsing tag
     * matches, so one module cannot close another module's wait dialog.
     */
    public void StopNotiWait1(int nModuleUsing) {
        try {
            if (mNotificationWait1 != null && mNotificationWait1.mData != null) {
                int nModuleUsing_Self = mNotificationWait1.mData.getInt("nModuleUsing", -1);
                if (nModuleUsing_Self == nModuleUsing || nModuleUsing == -1) {
                    log.print("[StopNotiWait1] nModuleUsing :  " + nModuleUsing_Self);
                    mNotificationWait1.quit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void StopNoti0() {
        if (mNotificationType0 != null) {
            mNotificationType0.quit();
        }
    }

    public void StopNoti1() {
        if (mNotificationType1 != null) {
            mNotificationType1.quit();
        }
    }

    public void StopNoti2() {
        if (mNotificationType2 != null) {
            mNotificationType2.quit();
        }
    }

    public void StopNoti3() {
        if (mNotificationType3 != null) {
            mNotificationType3.quit();
        }
    }

    public void StopNotiWait0() {
        if (mNotificationWait0 != null) {
            mNotificationWait0.quit();
        }
    }

    public void StopNotiWait1() {
        log.print("StopNotiWait1");
        if (mNotificationWait1 != null) {
            mNotificationWait1.quit();
        }
    }

    public void ShowPleaseWait0() {
        ITCData.Noti0_Info noti0Info = new ITCData.Noti0_Info();
        noti0Info.strTitle = "Notification";
        noti0Info.strText = "Please Wait....";
        noti0Info.bAlert = false;
        noti0Info.bSpinner = true;
        noti0Info.nTimeout = 30;
        SetTimer(0, 10, noti0Info);
    }

    /**
     * Suppressed entirely while m_bDownload is set.
     */
    public void ShowPleaseWait0(String strText) {
        StopNotiWait0();
        if (m_bDownload) {
            return;
        }
        Bundle mDataBundle = new Bundle();
        mDataBundle.putString("title", "Please Wait....");
        mDataBundle.putString("content", strText);
        mDataBundle.putInt("timeout", 30);
        // mNotificationWait0 becomes null only in onDestroy. If the dialog quit above has not been
        // destroyed yet, no new dialog is shown.
        if (mNotificationWait0 != null) {
            return;
        }
        mNotificationWait0 = new NotificationWait0();
        mNotificationWait0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
            @Override
            public void onTimeOut(NotificationFragment dialog) {
                StopNotiWait0();
            }

            @Override
            public void onDestroy(NotificationFragment dialog) {
                mNotificationWait0 = null;
            }

            @Override
            public void onBtnClicked(NotificationFragment dialog, int btnIdx, int nTimeout) {
            }
        });

        send2UI(110, mNotificationWait0, mDataBundle);

    }

    public void ShowPleaseWait1(String strText, int nModuleUsing) {
        if (m_bDownload) {
            return;
        }
        Bundle mDataBundle = new Bundle();
        mDataBundle.putString("title", "Please Wait....");
        mDataBundle.putString("content", strText);
        mDataBundle.putInt("timeout", 30);
        mDataBundle.putInt("nModuleUsing", nModuleUsing);
        // An existing wait dialog is kept as is, with its original text and owner tag.
        if (mNotificationWait1 != null) {
            return;
        }

        mNotificationWait1 = new NotificationWait1();
        mNotificationWait1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
            @Override
            public void onTimeOut(NotificationFragment dialog) {
                if (mNotificationWait1 != null) {
                    try {
                        // The dialog closes itself under its own tag. If the tag cannot be read,
                        // the -1 wildcard is used instead.
                        int nModuleUsing = mNotificationWait1.mData.getInt("nModuleUsing", -1);
                        StopNotiWait1(nModuleUsing);
                    } catch (Exception e) {
                        StopNotiWait1(-1);
                    }
                }
            }

            @Override
            public void onDestroy(NotificationFragment dialog) {
                mNotificationWait1 = null;
            }

            @Override
            public void onBtnClicked(NotificationFragment dialog, int btnIdx, int nTimeout) {
            }
        });
        send2UI(110, mNotificationWait1, mDataBundle);

    }

    public void ShowSpinner(int nTimeout) {
        try {
            Bundle mDataBundle = new Bundle();
            mDataBundle.putInt("timeout",nTimeout);
            // The spinner is not stored in a field, so none of the Stop methods can close it. Only
            // its timeout ends it.
            send2UI(110, new Spiner(), mDataBundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void ShowNoti0(ITCData.Noti0_Info mInfo) {
        // A null info is ignored.
        if (mInfo == null) {
            return;
        }
        Bundle mDataBundle = new Bundle();
        mDataBundle.putString("title", mInfo.strTitle);
        mDataBundle.putBoolean("is_alert", mInfo.bAlert);
        mDataBundle.putString("content", mInfo.strText);
        mDataBundle.putInt("timeout", mInfo.nTimeout);
        mDataBundle.putBoolean("isSpinner", mInfo.bSpinner);
        mDataBundle.putInt("nModuleUsing", mInfo.nModuleUsing);

        // The field is replaced without quitting any dialog it still refers to.
        mNotificationType0 = new NotificationType0();
        mNotificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
            @Override
            public void onTimeOut(NotificationFragment dialog) {
                StopNoti0();
            }

            @Override
            public void onDestroy(NotificationFragment dialog) {
                mNotificationType0 = null;
            }

            @Override
            public void onBtnClicked(NotificationFragment dialog, int btnIdx, int nTimeout) {
            }
        });

        send2UI(110, mNotificationType0, mDataBundle);

    }

}
