/*
 * Keeps a per-room table of volume state (sVolInfos, keyed by room ID) and carries volume changes
 * between the UI and the base station link held by the core. Incoming reports from remote pushes,
 * trigger queries and room queries are parsed and rescaled to a 0–100 UI range. The device's own
 * range is kept as the original min/max; the result is stored in the table and pushed to the
 * volume module, rooms module and core button bar through RefreshVolumeUI. Outgoing requests go
 * the other way: a UI value is mapped back with min + vol * (max - min) / 100 before it is sent.
 * Two worker threads carry the work. CoreButtonWorkThread runs hard-button presses and releases.
 * VolumeWorkThread applies queued steps, mutes and slider moves, and when idle polls the running
 * room's trigger volume about once a second. Every reply lands in the shared m_pRecvBSData buffer,
 * so each caller reads it right after its own send, before the next send overwrites it.
 */
package com.bratevo.tcandroid.module.volume;

import android.os.Bundle;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.corebar.CoreBtnBar;
import com.bratevo.tcandroid.data.BackwardCompatibility;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.room.RoomMainModule;
import com.bratevo.tcandroid.module.volume.data.StatusDTO;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance drives all volume traffic. The constructor clears the static table and starts the
 * polling worker; close() stops both workers, and later calls to DoVolumeAction, DoVolumeEvent or
 * reLoadTriggerVolume create fresh threads as needed.
 */
public class VolumeManager {
    private static final Logger log = new Logger(VolumeManager.class.getSimpleName(), Logger.Levels.DEBUG);

    /**
     * Pseudo room ID that keys the combined linked-rooms entry in sVolInfos. The mute, volume-list
     * and step methods replace it with the running room ID before they read the table or send, so
     * the running room stands behind this key. MakeLinkVolInfo skips it when it collects members.
     */
    public static final int ALL_LINK_VOLUME = 1000;

    /**
     * Event codes carried in EventInfo.cmd. VolumeWorkThread reads them as step down, step up,
     * mute toggle and absolute slider value. CoreButtonWorkThread treats 0 as a button press, and
     * 1 or 3 as a release.
     */
    public static final int CMD_VOL_DOWN = 0;
    public static final int CMD_VOL_UP = 1;
    public static final int CMD_VOL_MUTE = 2;
    public static final int CMD_VOL_PROGRESS = 3;

    //----------

    public static final HashMap<Integer, VolumeInfo> sVolInfos = new HashMap<>();

    /**
     * Volume type values stored through VolumeInfo.setVolumeType. The volume-info replies and the
     * extended link packet supply them raw, so these numbers must match what the base station
     * sends. One-way rooms get step commands with value 0 instead of absolute levels, and their
     * mute is always stored as false.
     */
    public static final int VOLUME_TYPE_ONEWAY = 0;
    public static final int VOLUME_TYPE_SINGLE = 1;
    public static final int VOLUME_TYPE_MULTI = 2;

    /**
     * Created lazily by DoVolumeAction and created again once its run loop has ended; the loop
     * ends on any exception.
     */
    private CoreButtonWorkThread mCoreButtonWorkThread;
    /**
     * Started by the constructor. DoVolumeEvent and reLoadTriggerVolume start a new one if it is
     * missing, not yet started or terminated.
     */
    private VolumeWorkThread mVolumeWorkThread;

    /**
     * While true, the next press of a hard button in an unlinked zone of DMS type 2 calls
     * SetTSPInfo first. SetTSPInfo clears it only on success, so a failed query is repeated on the
     * next press.
     */
    public boolean m_bTSPReset = true;
    /**
     * ID of the hard button whose macro DoAction last started. DoAction resets it to -1 when no
     * macro is running, and returns at once when a macro is still running for the same button.
     */
    public long m_nVolProcess = -1;
    /**
     * Button ID held down at the moment, or -1 after a release. Together with m_bVolumeHolding it
     * stops repeated presses of the same button from starting its macro again.
     */
    public long m_nVolValue = -1;
    public int m_nVolAdjValue = 0;
    /**
     * ActionVolume_Remote sets it to say whether the last report used the four-int layout;
     * DoAction clears it before it runs a button macro.
     */
    public boolean m_bAVRVolume = false;
    public boolean m_bVolFail = false;
    /**
     * True only while VolumeWorkThread handles a slider event. SetRoomVolume then skips reading
     * the room volume back from the base station, so the stored slider value is not replaced by a
     * reply in the middle of a drag.
     */
    private boolean isProgressDrag = false;

    /**
     * Reply buffer shared by both SendToBS overloads; the core fills it through SendToBSByModule.
     * Callers read it right after their own send, because the next send overwrites it.
     */
    public ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
    /**
     * Receives a copy of the reply to command 102 when the reply command is 100. SetTSPInfo reads
     * it after other sends, such as the one in GetInputType, have reused m_pRecvBSData.
     */
    public ITCData.Recv_Bs_Data m_pRecvBSTSPData = new ITCData.Recv_Bs_Data();

    public boolean m_bVolumeHolding = false;
    /**
     * View type last passed to RefreshVolumeUI. Mute and level refreshes pass it back in, so the
     * view shown stays the same kind.
     */
    public int type = 0;
    /**
     * Set while a worker handles a volume event. VolumeWorkThread clears it in finally after every
     * loop pass; CoreButtonWorkThread clears it on release.
     */
    public boolean m_bStartVolume = false;

    /**
     * Rooms addressed by ALL_LINK_VOLUME events in the workers and in setEvent. Nothing in this
     * class fills it; MakeLinkVolInfo returns a list of the same form, with ALL_LINK_VOLUME first.
     */
    public ArrayList<Integer> m_arrLinkRoomIDs = new ArrayList<>();

    /**
     * Room and device whose trigger volume was fetched last. While both match the running room and
     * device, GetTriggerVolumeInfos returns null without sending. reLoadTriggerVolume, a new
     * VolumeWorkThread and a successful idle poll reset them to -1 so the next query goes out.
     */
    private int volRoomID = -1;
    private int volDeviceID = -1;
    private TCApp mApp;
    private TCCore pMain;
    private ModuleManager mModuleManager;

    /**
     * The table is static, so building a manager drops every entry an earlier instance left. The
     * worker check always succeeds here, because the field is still null while the constructor
     * runs.
     */
    public VolumeManager() {
        this.mApp = TCApp.getInstance();
        this.pMain = mApp.getTCCore();
        this.mModuleManager = mApp.getModuleManager();

        sVolInfos.clear();

        if (mVolumeWorkThread == null || mVolumeWorkThread.getState() == Thread.State.NEW || mVolumeWorkThread.getState() == Thread.State.TERMINATED) {
            mVolumeWorkThread = new VolumeWorkThread();
            mVolumeWorkThread.setName("VolumeWorkThread");
            mVolumeWorkThread.setPriority(Thread.NORM_PRIORITY);
            mVolumeWorkThread.start();
        }

    }

    /**
     * The table is emptied and both worker fields are set to null. DoVolumeEventLast does nothing
     * after this, because it never creates a thread; the other entry points create new ones.
     */
    public void close() {
        sVolInfos.clear();

        if (mCoreButtonWorkThread != null) {
            mCoreButtonWorkThread.stopThread();
        }
        mCoreButtonWorkThread = null;

        if (mVolumeWorkThread != null) {
            mVolumeWorkThread.stopThread();
        }
        mVolumeWorkThread = null;
    }

    /**
     * Asks the base station for the volume type of the running device in the running room, then
     * decides whether to show the one-way view. m_bVolPopupProcess is cleared before the request
     * and read after a 700 ms pause. Nothing in this method sets it to true, so the DMS branch is
     * taken only when another thread sets it during that pause.
     */
    public void selectedVolume() {
        pMain.WaitSendToBS(1000);

        log.print("[selectedVolume] m_bLoadingRoomlist = true");
        pMain.m_bLoadingRoomlist = true;

        byte[] data = new byte[10];
        int nDeviceID = -1;
        // Device ID -1 stands for the room's startup device. The running device is sent unless it
        // is unset or is the room's startup_dev.
        if (pMain.m_nRunDeviceID != -1)
            nDeviceID = pMain.m_nRunDeviceID;

        TC_CoreModel.Room m_pRoomData = pMain.mDBParser.getRoomData(pMain.m_nRunRoomID);
        // The trigger code is cached in the core; RequestSetTCLVolume and
        // RequestSetVolumeByTriggerCode later send this cached code whatever room they are given.
        pMain.m_nTriggerCode = getTriggerCode(pMain.m_nRunRoomID, pMain.m_nRunDeviceID);
        if (pMain.m_nRunDeviceID == m_pRoomData.info.obj.startup_dev)
            nDeviceID = -1;

        log.print("[selectedVolume] DeviceID:" + nDeviceID + " RoomID:" + pMain.m_nRunRoomID);

        // volume type check를 위해
        data[0] = 0x14;
        // The payload is 10 bytes: two header bytes, then the device ID at offset 2 and the room
        // ID at offset 6, each as 4 bytes from DBParser.IntToByte.
        data[1] = 1;
        System.arraycopy(DBParser.IntToByte(nDeviceID), 0, data, 2, 4);
        System.arraycopy(DBParser.IntToByte(pMain.m_nRunRoomID), 0, data, 6, 4);

        pMain.WaitSendToBS(1000);

        pMain.m_bVolPopupProcess = false;
        // The request is tried once more after a further wait. If the second try also fails, the
        // method returns before choosing a view.
        if (false == SendToBS(4069, data, data.length, 24)) {
            log.print("[selectedVolume] GET_MACRO_COMMAND_RESORUCE_TYPE fail");

            pMain.WaitSendToBS(1000);
            if (SendToBS(4069, data, data.length, 24)) {
                // 연결성공
            } else {
                log.print("[selectedVolume] GET_MACRO_COMMAND_RESORUCE_TYPE fail");
                return;
            }
        }

        boolean isOneWayDevice = false;
        // A reply command of 65533 marks the device as one-way, whatever the room's stored type
        // says.
        if (m_pRecvBSData.nCmd == 65533) {
            log.print("[selectedVolume] isOneWayDevice!");
            isOneWayDevice = true;
        }

        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // DMS 볼륨팝업이 요청된 경우
        if (pMain.m_bVolPopupProcess == false) {
            log.print("[selectedVolume] IR Volume Popup");
            pMain.m_bDMSVolume = false;
            VolumeInfo info = getVolumeInfo(pMain.m_nRunRoomID);
            // The one-way view is shown if the reply said one-way, if the room has no stored entry
            // yet, or if its stored type is one-way. In every other case nothing is refreshed
            // here, and the view depends on later volume reports.
            if (isOneWayDevice || info == null || info.getVolumeType() == VOLUME_TYPE_ONEWAY)
                RefreshVolumeUI(VOLUME_TYPE_ONEWAY, ITCData.ModuleID.MODULE_VOLUME);
        } else {
            log.print("[selectedVolume] DMS Volume Popup");

            pMain.m_bDMSVolume = true;
        }

        pMain.m_bLoadingRoomlist = false;
    }

    /**
     * Runs the macro bound to hard button nHardBtnID for the running room and device. While
     * another macro runs, it waits in 100 ms steps and gives up after 16 checks, about 1.6 s. It
     * returns at once if the running macro was started by this same button. If no hard button has
     * that ID, a single trigger action of type 33 is built from the device and button IDs and run
     * instead.
     */
    private void DoAction(long nHardBtnID) {
        log.print("[DoAction] Start nHardBtnID:" + nHardBtnID);
        try {
            int nErrCnt = 0;
            // When no macro is running, the last button is forgotten, so the same button can start
            // its macro again.
            if (false == pMain.IsWorkMacro())
                m_nVolProcess = -1;

            while (pMain.IsWorkMacro()) {
                if (m_nVolProcess == nHardBtnID) {
                    return;
                }

                log.print("[DoAction] DoVolumeAction Working Macro and Wait.... nErrCnt:" + nErrCnt);
                Thread.sleep(100);

                nErrCnt++;
                if (nErrCnt > 15) {
                    return;
                }
            }

            log.print("[DoAction] DoVolumeAction m_nRunRoomID:" + pMain.m_nRunRoomID + "  m_nRunDeviceID : " + pMain.m_nRunDeviceID);
            // Buttons are loaded again on every press, and the first one whose hbtn_id matches is
            // used. The cast to int truncates the long ID, which holds for IDs in int range.
            List<TC_CoreModel.HardButton> buttons = pMain.mDBParser.loadHardButtons(pMain.m_nRunRoomID, pMain.m_nRunDeviceID);
            final int cnt = buttons.size();
            boolean bDoHardBtnOnce = false;
            TC_CoreModel.HardButton btnData;
            for (int i = 0; i < cnt; i++) {
                btnData = buttons.get(i);

                if (btnData.hbtn_id == (int) nHardBtnID) {

                    pMain.WaitSendToBS(1000);

                    m_nVolAdjValue = 0;
                    m_bAVRVolume = false;

                    pMain.DoAction(btnData.macro, true);
                    // Recorded only after pMain.DoAction has been called, so the wait loop above
                    // recognises this button's own macro on a repeated press.
                    m_nVolProcess = nHardBtnID;

                    bDoHardBtnOnce = true;

                    m_bVolFail = false;

                    break;
                }
            }

            // 하드 버튼이 없으면 트리거 액션으로 실행한다.
            if (bDoHardBtnOnce == false) {
                List<TC_CoreModel.Macro> actions = new ArrayList<>();
                TC_CoreModel.Macro action = new TC_CoreModel.Macro();
                // Type 33 is the same action type getTriggerCode takes a code from, so the
                // fallback and the trigger lookup share the code built by makeActionTrigger.
                action.type = 33;
                action.code = DBParser.makeActionTrigger(pMain.m_nRunDeviceID, (int) nHardBtnID);
                actions.add(action);
                pMain.DoAction(actions, true);
                m_nVolProcess = nHardBtnID;

                m_bVolFail = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        log.print("[DoAction] DoVolumeAction SendToBS Done!!");
    }

    /**
     * Sends command 102 for the running room and fills that room's entry with the surround mode,
     * the input name and an audio-format icon. SendToBS copies the reply into m_pRecvBSTSPData
     * only when the reply command is 100. From that copy, byte 6 gives the mode and byte 30 the
     * audio code. On failure the connection is closed and false returned. On success m_bTSPReset
     * is cleared and timer 26 is armed for 5 s.
     */
    public boolean SetTSPInfo() {
        try {
            log.print("[SetTSPInfo] RoomID:" + pMain.m_nRunRoomID);
            VolumeInfo info = getVolumeInfo(pMain.m_nRunRoomID);
            if (info == null)
                info = new VolumeInfo();

            // The entry is put into the table before the request. The setters below then change
            // the object that is already stored, even though the method stores nothing again
            // later.
            setVolumeInfo(pMain.m_nRunRoomID, info);

            byte[] data = new byte[512];
            System.arraycopy(DBParser.IntToByte(pMain.m_nRunRoomID), 0, data, 0, 4);
            data[4] = (byte) 1;
            data[5] = (byte) 0x38;
            data[6] = (byte) 0xc7;
            data[7] = (byte) 0x0a;
            data[8] = (byte) 0x00;

            if (!SendToBS(102, data, 9, 15, 2000)) {
                log.print("[SetTSPInfo] URC_AVR_CMD_CTRL fail");
                log.print("[SetTSPInfo] CloseBS()");
                pMain.CloseBS();
                return false;
            }

            byte nModeValue = m_pRecvBSTSPData.byData[6];
            info.setStrSurround("  " + pMain.m_pStatusBarData.GetSurroundMode(nModeValue));

            // GetInputType sends requests of its own, which overwrite m_pRecvBSData but not
            // m_pRecvBSTSPData, so byte 30 below still comes from the command-102 reply.
            String strInput = GetInputType();
            info.setStrInput(strInput);

            byte nAudioMode = m_pRecvBSTSPData.byData[30];
            // Audio codes 0 to 4 select named icons. Any other byte, negative values included,
            // selects the aac icon.
            switch (nAudioMode) {
                case 0:
                    info.setStrIcon("2ch_analog");
                    break;
                case 1:
                    info.setStrIcon("pcm");
                    break;
                case 2:
                    info.setStrIcon("dolby");
                    break;
                case 3:
                    info.setStrIcon("dts");
                    break;
                case 4:
                    info.setStrIcon("dsd");
                    break;
                default:
                    info.setStrIcon("aac");
                    break;
            }

            m_bTSPReset = false;

            pMain.SetTimer(26, 5000);

            log.print("[SetTSPInfo] strIcon:" + info.getStrIcon() + " strInput:" + info.getStrInput() + " Mode:" + info.getStrSurround() + " nAudioMode:" + nAudioMode);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the name of the active source in the running room, or an empty string on any
     * failure. The form of the request depends on the firmware type and on the stored CCC room and
     * port. The reply is read in this order: metadata length and bytes, a URC-device flag,
     * activity length and bytes, a used-device flag and a 4-byte device ID. A name containing PSX
     * becomes iPod; one containing SNP is looked up again through GetSNPInputType.
     */
    private String GetInputType() {
        String strInputData = "";
        try {
            byte[] byData = new byte[5];
            // The one-byte request forms carry only the low byte of the room ID. The CCC form
            // overwrites this byte with a full 4-byte room ID.
            byData[0] = (byte) pMain.m_nRunRoomID;

            boolean bResult = false;
            if (pMain.mDBParser.getFirmwareType() == 1) {
                if (pMain.mDBParser.m_nCCCRoomID >= 0 && pMain.mDBParser.m_nCCCPort >= 1) {
                    // ROOM_ID
                    System.arraycopy(DBParser.IntToByte(pMain.mDBParser.m_nCCCRoomID), 0, byData, 0, 4);
                    // PORT
                    byData[4] = (byte) pMain.mDBParser.m_nCCCPort;
                    // Firmware type 1 with a CCC room of 0 or more and a port of 1 or more sends
                    // the 5-byte room/port form as command 156. Otherwise firmware 1 sends command
                    // 132, and any other firmware sends command 12, both with only the one-byte
                    // room ID.
                    bResult = SendToBS(156, byData, byData.length, 9, 3000);
                } else {
                    bResult = SendToBS(132, byData, 1, 9, 3000);
                }
            } else {
                bResult = SendToBS(12, byData, 1, 9, 3000);
            }

            Thread.sleep(30);
            if (bResult == false) {
                log.print("[GetInputType] ROOMS_CMD_GET_ACTIVITY FAIL");
                return strInputData;
            }
            // Length bytes are signed. A length of 128 or more reads as negative, so arraycopy
            // throws and the catch below leaves the result empty.
            int nPos = 0;
            ITCData.Activity_Data activity = new ITCData.Activity_Data();
            activity.byMetaDataLen = m_pRecvBSData.byData[nPos++];
            System.arraycopy(m_pRecvBSData.byData, nPos, activity.byMetaData, 0, activity.byMetaDataLen);
            nPos += activity.byMetaDataLen;
            activity.byIsURCDevice = m_pRecvBSData.byData[nPos++];
            activity.byActivityDataLen = m_pRecvBSData.byData[nPos++];
            System.arraycopy(m_pRecvBSData.byData, nPos, activity.byActivityData, 0, activity.byActivityDataLen);
            nPos += activity.byActivityDataLen;
            activity.byIsUsedDevice = m_pRecvBSData.byData[nPos++];
            byte[] tmpData = new byte[4];
            System.arraycopy(m_pRecvBSData.byData, nPos, tmpData, 0, 4);
            activity.nDeviceID = DBParser.ByteToInt(tmpData);

            log.print("[GetInputType] GetInputType byIsUsedDevice:" + activity.byIsUsedDevice + " nDeviceID:" + activity.nDeviceID);

            // A name is taken only when the reply marks a used device or carries a non-zero device
            // ID; otherwise the result stays empty.
            if (activity.byIsUsedDevice != 0 || activity.nDeviceID != 0) {
                String strActivity = DBParser.ByteToString(activity.byMetaData);
                log.print("[GetInputType] GetInputType strActivity:" + strActivity);

                if (!strActivity.equals("")) {

                    if (strActivity.indexOf("PSX") != -1) {
                        strActivity = "iPod";
                    } else if (strActivity.indexOf("SNP") != -1) {
                        strActivity = GetSNPInputType();
                    }
                    strInputData = strActivity;
                }
            }
            log.print("[GetInputType] ====> strInputData:" + strInputData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strInputData;
    }

    /**
     * Finds the source name for the SNP case from the room manager's metadata for the running
     * room. Device ID -1 returns the metadata's own device name. Otherwise the device record is
     * looked up, and its name is returned only for a type 1 device whose module flag is 4 or 17.
     * Every other path returns an empty string.
     */
    private String GetSNPInputType() {
        String strInputData = "";

        ITCData.Meta_Data pMetaData = pMain.m_pRoomManager.GetMetaData(pMain.m_nRunRoomID);
        if (pMetaData == null) {
            log.print("[GetSNPInputType] ---> pMetaData is NULL : No InputType!!!");
            return strInputData;
        }

        log.print("[GetSNPInputType] MetaData DeviceID : " + pMetaData.nDeviceID);

        if (pMetaData.nDeviceID == -1) {
            return pMetaData.szDevName;
        }

        TC_CoreModel.DeviceInfo m_pDeviceData = pMain.mDBParser.getDeviceData(pMain.m_nRunRoomID, pMetaData.nDeviceID);
        if (m_pDeviceData == null) {
            log.print("[GetSNPInputType] ---> m_pDeviceData is NULL : No InputType!!!");
            return strInputData;
        }

        if (m_pDeviceData.type == 1) {
            int nModuleType = pMain.getModuleFlag(m_pDeviceData);

            if (nModuleType == 4 || nModuleType == 17) {
                strInputData = m_pDeviceData.name;
            }
        } else {
            log.print("[GetSNPInputType] unknown device type:" + m_pDeviceData.type);
        }

        log.print("[GetSNPInputType] ---> GetSNPInputType:" + strInputData);

        return strInputData;
    }

    /**
     * Copies nDataLen bytes of pBuffer into a new packet that waits for an ack, allows the link up
     * to 2 s to become free, and sends through the core; the reply goes into m_pRecvBSData.
     * Command 102 succeeds only when the reply command is 100, and the reply is then copied into
     * m_pRecvBSTSPData. Any other command succeeds when the core returns a positive count. Both
     * SendToBS overloads lock this manager, so they never use the reply buffer at the same moment.
     */
    private synchronized boolean SendToBS(int nCmd, byte[] pBuffer, int nDataLen, int nModuleFlag, int nWaitTime) {

        try {
            log.print("[SendToBS] nCmd:" + nCmd);
            ITCData.Send_Bs_Data pSendBSData = new ITCData.Send_Bs_Data();
            pSendBSData.nModuleFlag = nModuleFlag;
            pSendBSData.nCmd = nCmd;
            if (pBuffer != null)
                System.arraycopy(pBuffer, 0, pSendBSData.byData, 0, nDataLen);
            pSendBSData.nDataLen = nDataLen;
            pSendBSData.nPort = 0;
            pSendBSData.bWaitAck = true;
            pSendBSData.nWaitTime = nWaitTime;

            log.print("[SendToBS] m_iSocketWaitCount:" + pMain.m_iSocketWaitCount + " m_bConnected:" + pMain.m_pConnBS.m_bConnected);
            pMain.WaitSendToBS(2000);
            int nRet = pMain.SendToBSByModule(pSendBSData, m_pRecvBSData);

            log.print("[SendToBS] Result :" + nRet + " RecvCmd:" + m_pRecvBSData.nCmd + " len:" + m_pRecvBSData.nDataLen);

            if (nCmd == 102) {
                if (m_pRecvBSData.nCmd == 100) {
                    System.arraycopy(m_pRecvBSData.byData, 0, m_pRecvBSTSPData.byData, 0, m_pRecvBSData.nDataLen);
                    return true;
                } else {
                    return false;
                }
            } else {
                if (nRet > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // AVR 또는 DMS 볼륨 정보를 파싱해 현재 방의 볼륨 정보를 0~100 범위로 갱신한다.
    public void ActionVolume_Remote(final byte[] pData, int nDataLen, boolean bAVR) {
        // There are two layouts. The AVR one sends four 4-byte ints (min, max, volume, mute); the
        // other sends four single bytes. In both, a title length byte sits 4 bytes after that
        // block, followed by the title, and the non-AVR form may add a zone-state byte after the
        // title. These checks keep the fixed part in range: at least 21 bytes for AVR and 9
        // otherwise.
        if (pData == null || nDataLen < 1)
            return;
        if (pData.length < (bAVR ? 4 * 4 : 4 * 1) + 5)
            return;

        TimeCheck.print("[SpeedTest] ActionVolume_Remote ");

        int nRoomID = pMain.m_nRunRoomID;
        int nMin = 0;
        int nMax = 0;
        int nVol = 0;
        int nStructSize = 0;
        boolean bMute = false;
        int byLen = 0;
        String strTitle;
        byte byZoneState = 0;

        TC_CoreModel.Room m_pRoomData = pMain.mDBParser.getRoomData(nRoomID);
        VolumeInfo info = getVolumeInfo(nRoomID);
        if (info == null)
            info = new VolumeInfo();

        info.setiRoomId(nRoomID);
        info.setStrRoomName(m_pRoomData.info.obj.name);

        byte[] byData = new byte[4];
        if (bAVR) {
            // URC_AVR_VOLUME_INFO
            m_bAVRVolume = true;

            log.print("ActionVolume_Remote nDataLen:" + nDataLen + " AVR===============");
            info.setTSP2000(false);
            nStructSize = 4 * 4;
            System.arraycopy(pData, 0, byData, 0, 4);
            nMin = DBParser.ByteToInt(byData);
            System.arraycopy(pData, 4, byData, 0, 4);
            nMax = DBParser.ByteToInt(byData);
            System.arraycopy(pData, 8, byData, 0, 4);
            nVol = DBParser.ByteToInt(byData);
            System.arraycopy(pData, 12, byData, 0, 4);
            if (1 == DBParser.ByteToInt(byData))
                bMute = true;
        } else {
            // AV_INFO_VOLUME_INFO
            m_bAVRVolume = false;

            log.print("ActionVolume_Remote nDataLen:" + nDataLen + " DMS===============");
            info.setTSP2000(false);
            nStructSize = 4 * 1;
            // Single bytes are signed, so a device range such as 0..200 arrives here with max -56
            // and a volume of 150 as -106.
            nMin = pData[0];
            nMax = pData[1];
            nVol = pData[2];
            if (1 == pData[3])
                bMute = true;
        }

        log.print("[ActionVolume_Remote] nMin:" + nMin + " nMax:" + nMax + " nVol:" + nVol);

        // Correction for wrapped bytes: when max arrived as a negative byte below min, 256 is
        // added to max and to a negative volume. For example, min 0, max -56 and volume -106
        // become 0, 200 and 150.
        if (nMin > nMax && nMax < 0) {
            nMax += 256;
            if (nVol < 0) {
                nVol += 256;
            }
        }
        // The device range is saved before any shift. The request methods later map UI values back
        // to device values through these original bounds.
        info.setiOrgMaxVolValue(nMax);
        info.setiOrgMinVolValue(nMin);
        info.setiRoomOrgMaxVolValue(nMax);
        info.setiRoomOrgMinVolValue(nMin);

        // A negative min moves the whole range up so it starts at 0. For example, -80..0 with
        // volume -40 becomes 0..80 with volume 40.
        if (nMin < 0) {
            nMax += Math.abs(nMin);
            nVol += Math.abs(nMin);
            nMin = 0;
        }

        log.print("[ActionVolume_Remote] nMin:" + nMin + " nMax:" + nMax + " nVol:" + nVol);

        // The value is rescaled to 0–100 unless the range already is 0–100 or is empty. Continuing
        // 0..200 with volume 150: 150 * 100 / 200 = 75. When max equals min the values stay raw,
        // because the formula would divide by zero.
        if ((nMin != 0 || nMax != 100) && nMax != nMin) {
            nVol = (nVol - nMin) * 100 / (nMax - nMin);
            nMin = 0;
            nMax = 100;
            log.print("[ActionVolume_Remote] nMin:" + nMin + " nMax:" + nMax + " nVol:" + nVol);
        }

        System.arraycopy(pData, nStructSize, byData, 0, 4);
        byLen = pData[nStructSize + 4];
        // The length is capped at the bytes that remain after the fixed block and its 5 extra
        // bytes, so a short packet yields a shorter title rather than an exception. A length of
        // zero or below gives the title "Volume".
        if (byLen > pData.length - (nStructSize + 5))
            byLen = pData.length - (nStructSize + 5);
        log.print("Volume_Remote] Vol Inf byLen : " + byLen);
        if (byLen > 0) {
            byte[] szData = new byte[byLen];
            System.arraycopy(pData, nStructSize + 5, szData, 0, byLen);
            strTitle = DBParser.ByteToString(szData);
        } else {
            strTitle = "Volume";
        }
        info.setVolumeTitle(strTitle);

        // Only the non-AVR form carries a zone state, read from the byte right after the title
        // when the packet is long enough. Otherwise the state stays 0, which means normal.
        if (bAVR == false && nStructSize + 5 + Math.max(byLen, 0) < pData.length) {
            byZoneState = pData[nStructSize + 5 + Math.max(byLen, 0)];
        }

        if (nMin < 0) {
            nMax += Math.abs(nMin);
            nVol += Math.abs(nMin);
            nMin = 0;
        }

        if (nVol > nMax) {
            nVol = nMax;
        }

        // Only an empty range above 100 can still have max over 100 here, since every other range
        // is now 0–100; in that case the volume is halved.
        if (nMax > 100) {
            info.setTSP2000(true);
            nVol = nVol / 2;
        }
        info.setiMaxVolValue(nMax);
        info.setiMinVolValue(nMin);
        info.setiCurrentVolValue(nVol);
        info.setOff(false);
        info.setFixed(false);
        info.setMute(false);

        // Mute is kept only in states 0 and 1. States 2 and 3 leave it cleared, and any other
        // value leaves mute, fixed and off all false.
        if (0 == byZoneState) {
            if (bMute)
                info.setMute(true);
        } else if (1 == byZoneState) {
            // 볼륨고정
            info.setFixed(true);
            if (bMute)
                info.setMute(true);
        } else if (2 == byZoneState) {
            // ZONE_OFF
            info.setOff(true);
        } else if (3 == byZoneState) {
            // ZONE OFF + 볼륨고정
            info.setOff(true);
            info.setFixed(true);
        }

        log.print("[ActionVolume_Remote] Vol Info vol value:" + nVol + " nMax:" + nMax + " nMin:" + nMin + " Mute:" + info.isMute() + " bFixed:" + info.isFixed() + " bZoneOff:" + info.isOff() + ", title : " + info.getVolumeTitle() + ", byZoneState : " + byZoneState);

        if (info.isOff() || info.isFixed()) {
            // 버튼을 up상태로 바꾼다.
            log.print("[ActionVolume_Remote] SetButtonState:BTN_NORMAL");
            pMain.SetButtonState(0);
        }

        // The TSP2000 flag is finally decided by the status bar's DMS zone info (value 2 sets it),
        // replacing every earlier setting of the flag in this method.
        if (pMain.m_pStatusBarData.GetDMSZoneInfo() == 2) {
            info.setTSP2000(true);
        } else
            info.setTSP2000(false);

        // Each report is stored as a single-type entry and the single view is refreshed. The
        // values read back afterwards only feed the log line.
        info.setVolumeType(VOLUME_TYPE_SINGLE);
        setVolumeInfo(nRoomID, info);

        RefreshVolumeUI(VOLUME_TYPE_SINGLE, ITCData.ModuleID.MODULE_VOLUME);

        info = getVolumeInfo(pMain.m_nRunRoomID);
        nMin = info.getiMinVolValue();
        nMax = info.getiMaxVolValue();
        nVol = info.getiCurrentVolValue();

        log.print("[ActionVolume_Remote] Vol Info vol value: " + nVol + " nMax: " + nMax + " nMin: " + nMin + " Mute:" + info.isMute() + " bFixed:" + info.isFixed() + " bZoneOff:" + info.isOff());
    }

    /**
     * Parses a list of linked rooms. It starts with a 4-byte count. Each room then takes 9 bytes:
     * min, max, volume and mute bytes, a 4-byte room ID and a zone-state byte. A link-type byte
     * follows the list. The count check keeps every record and the trailing byte in range: with 4
     * count bytes and 1 trailing byte, at most (length - 5) / 9 records fit. The multi view is
     * refreshed in finally, even after a parse error.
     */
    public void ActionLinkVolume_Remote(byte[] pData, int nDataLen) {
        try {
            byte[] byData = new byte[4];
            System.arraycopy(pData, 0, byData, 0, 4);
            int nListNum = DBParser.ByteToInt(byData);
            log.print("[ActionLinkVolume_Remote] nListNum:" + nListNum);
            if (nListNum < 0 || nListNum > (pData.length - 5) / 9)
                return;
            byte byLinkType = pData[4 + nListNum * 9];
            log.print("[ActionLinkVolume_Remote] byLinkType:" + byLinkType);
            int nPos = 4;
            for (int i = 0; i < nListNum; i++) {
                // byMin, byMax, byVol, byMute, nRoomID
                int pMin = pData[nPos++];
                log.print("[ActionLinkVolume_Remote] byMin:" + pMin);
                int pMax = pData[nPos++];
                log.print("[ActionLinkVolume_Remote] byMax:" + pMax);
                int pVol = pData[nPos++];
                log.print("[ActionLinkVolume_Remote] byVol:" + pVol);
                byte pMute = pData[nPos++];
                log.print("[ActionLinkVolume_Remote] byMute:" + pMute);
                System.arraycopy(pData, nPos, byData, 0, 4);
                int nRoomID = DBParser.ByteToInt(byData);
                nPos += 4;
                log.print("[ActionLinkVolume_Remote] nRoomID:" + nRoomID);

                VolumeInfo info = getVolumeInfo(nRoomID);
                if (info == null)
                    info = new VolumeInfo();

                TC_CoreModel.Room m_pRoomData = pMain.mDBParser.getRoomData(nRoomID);

                info.setStrRoomName(m_pRoomData.info.obj.name);

                byte byZoneState = pData[nPos++];

                // The single bytes are signed, so each negative value is read as unsigned; -56
                // becomes 200, for example.
                if (pMin < 0)
                    pMin += 0x100;
                if (pMax < 0)
                    pMax += 0x100;
                if (pVol < 0)
                    pVol += 0x100;

                info.setiOrgMaxVolValue(pMax);
                info.setiOrgMinVolValue(pMin);

                info.setTSP2000(false);
                // Here the halving runs on the raw range, before the rescale. For max 200 and
                // volume 150, halving gives 75, and the rescale then gives 75 * 100 / 200 = 37.
                if (pMax > 100) {
                    info.setTSP2000(true);
                    pVol = pVol / 2;
                }

                int nMin = 0;
                int nMax = 0;
                // Ranges other than 0–100 are mapped to 0–100 as in ActionVolume_Remote. When max
                // equals min, the raw bounds are kept, which avoids a division by zero.
                if ((pMin != 0 || pMax != 100) && pMax != pMin) {
                    pVol = (pVol - pMin) * 100 / (pMax - pMin);

                    nMin = 0;
                    nMax = 100;

                    log.print("[ActionLinkVolume_Remote] nMin:" + nMin + " nMax:" + nMax + " nVol:" + pVol);
                } else {
                    nMin = pMin;
                    nMax = pMax;
                }
                info.setiMaxVolValue(nMax);

                info.setiRoomId(nRoomID);
                log.print("[ActionLinkVolume_Remote] Current Room:" + nRoomID);

                // The fixed and off states clear mute and keep the stored volume. Only any other
                // state takes the reported volume and mute byte.
                if (1 == byZoneState) {
                    log.print("[ActionLinkVolume_Remote] Current Room Fixed");

                    info.setFixed(true);
                    info.setMute(false);
                    info.setOff(false);
                } else if (2 == byZoneState) {
                    log.print("[ActionLinkVolume_Remote] Current Room Off");

                    info.setOff(true);
                    info.setFixed(false);
                    info.setMute(false);
                } else {
                    info.setFixed(false);
                    info.setOff(false);

                    info.setiCurrentVolValue(pVol);
                    if (pMute == 1)
                        info.setMute(true);
                    else
                        info.setMute(false);

                    log.print("[ActionLinkVolume_Remote] Current Room Vol:" + info.getiCurrentVolValue());
                }

                info.setVolumeType(VOLUME_TYPE_SINGLE);

                setVolumeInfo(nRoomID, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RefreshVolumeUI(VOLUME_TYPE_MULTI, ITCData.ModuleID.MODULE_VOLUME);
        }
    }


    /**
     * 링크 볼륨 정보(LINK_VOLUME_INFO)를 방별로 파싱해 볼륨 정보를 갱신한다.
     *
     * @param pData
     * @param nDataLen
     */
    public void ActionLinkVolumeEx_Remote(byte[] pData, int nDataLen) {
        // The layout is a link-type byte, a name length byte and the name, and a 4-byte count.
        // Each room then takes 14 bytes: a 4-byte room ID, a volume-type byte, four 2-byte fields
        // (min, max, volume, mute) and a zone-state byte.
        try {
            byte[] byData = new byte[4];

            // LinkType
            byte byLinkType = pData[0];
            log.print("[ActionLinkVolumeEx_Remote] byLinkType:" + byLinkType);

            int nPos = 1;
            byte nameLen = pData[nPos++];
            // A negative name length, or one longer than the bytes left, stops parsing. The
            // finally block still refreshes the view.
            if (nameLen < 0 || nameLen > pData.length - nPos)
                return;
            byte[] nameData = new byte[nameLen];
            for (int i = 0; i < nameLen; i++) {
                nameData[i] += pData[nPos + i];
            }
            nPos += nameLen;
            log.print("[ActionLinkVolumeEx_Remote] byLinkNameLen:" + nameLen + ", byLinkName : " + new String(nameData));

            System.arraycopy(pData, nPos, byData, 0, 4);
            int nListNum = DBParser.ByteToInt(byData);
            nPos += 4;
            log.print("[ActionLinkVolumeEx_Remote] nListNum:" + nListNum);
            // Every 14-byte record must fit in the bytes that follow the count; otherwise nothing
            // is parsed and only the finally refresh runs.
            if (nListNum < 0 || nListNum > (pData.length - nPos) / 14)
                return;

            for (int i = 0; i < nListNum; i++) {

                // roomId
                System.arraycopy(pData, nPos, byData, 0, 4);
                int nRoomID = DBParser.ByteToInt(byData);
                nPos += 4;
                log.print("[ActionLinkVolumeEx_Remote] nRoomID:" + nRoomID);

                // volumeType
                byte byVolumeType = pData[nPos++];
                log.print("[ActionLinkVolumeEx_Remote] volumeType:" + byVolumeType);

                // nMin, nMax, nVol, nMute, byZoneState
                System.arraycopy(pData, nPos, byData, 0, 2);
                int pMin = DBParser.ByteToInt(byData);
                nPos += 2;
                log.print("[ActionLinkVolumeEx_Remote] nMin:" + pMin);

                System.arraycopy(pData, nPos, byData, 0, 2);
                int pMax = DBParser.ByteToInt(byData);
                nPos += 2;
                log.print("[ActionLinkVolumeEx_Remote] nMax:" + pMax);

                System.arraycopy(pData, nPos, byData, 0, 2);
                int pVol = DBParser.ByteToInt(byData);
                nPos += 2;
                log.print("[ActionLinkVolumeEx_Remote] nVol:" + pVol);

                System.arraycopy(pData, nPos, byData, 0, 2);
                int pMute = DBParser.ByteToInt(byData);
                nPos += 2;
                log.print("[ActionLinkVolumeEx_Remote] byMute:" + pMute);

                byte byZoneState = pData[nPos++];
                log.print("[ActionLinkVolumeEx_Remote] byIsFixed:" + byZoneState);

                VolumeInfo info = getVolumeInfo(nRoomID);
                if (info == null)
                    info = new VolumeInfo();

                TC_CoreModel.Room m_pRoomData = pMain.mDBParser.getRoomData(nRoomID);

                info.setStrRoomName(m_pRoomData.info.obj.name);

                if (pMin < 0)
                    pMin += 0x100;
                if (pMax < 0)
                    pMax += 0x100;
                if (pVol < 0)
                    pVol += 0x100;

                // Both pairs of original bounds are set. SetRoomVolume maps values back through
                // the room pair, and RequestSetDMZVolume, RequestSetTSPVolume and
                // RequestSetDMZVolumeAll use the other pair, so any path can send this room's
                // level.
                info.setiOrgMaxVolValue(pMax);
                info.setiOrgMinVolValue(pMin);
                info.setiRoomOrgMaxVolValue(pMax);
                info.setiRoomOrgMinVolValue(pMin);

                log.print("[ActionLinkVolumeEx_Remote] 222nMin:" + pMin + " nMax:" + pMax + " nVol:" + pVol);

                info.setTSP2000(false);
                if (pMax > 100) {
                    info.setTSP2000(true);
                    pVol = pVol / 2;
                }

                // With an empty range the raw max is stored and the reported volume is used
                // without scaling.
                int nMax = pMax;
                // The reported volume is rescaled to 0–100, but the previous UI volume is kept
                // when it maps back to the same device value, so an echo of the user's own change
                // does not move the slider by a rounding step. For example, with range 0..80 the
                // previous UI value 33 maps to round(33 * 0.8) = 26; a reported 26 keeps 33, where
                // a fresh rescale would give 26 * 100 / 80 = 32.
                if (pMin != 0 || pMax != 100) {
                    if((pMax - pMin) != 0) {
                        float fMaxValue = (float) (pMax - pMin);
                        int nNewVol = (pVol - pMin) * 100 / (pMax - pMin);

                        // 이전 UI 볼륨을 원래 범위로 환산한 값과 같으면 이전 UI 볼륨을 유지한다.
                        int beforeCurrentVol = info.getiCurrentVolValue();
                        int beforeOriVol = Math.round(pMin + beforeCurrentVol * (fMaxValue / 100.0f));
                        log.print("[setVolume] @@@ id : " + info.getiRoomId() + " @@ beforeCurrentVol : " + beforeCurrentVol + ", beforeOriVol : " + beforeOriVol + ", nVol : " + pVol);
                        if (pVol == beforeOriVol) {
                            pVol = beforeCurrentVol;
                        } else {
                            pVol = nNewVol;
                        }

                        nMax = 100;

                        log.print("[ActionLinkVolumeEx_Remote] nMin:0 nMax:" + nMax + " nVol:" + pVol);
                    }
                }
                info.setiMaxVolValue(nMax);

                info.setiRoomId(nRoomID);
                log.print("[ActionLinkVolumeEx_Remote] Current Room:" + nRoomID);

                // Fixed (1) and off (2) clear both mute flags and keep the old volume. Every other
                // state takes the reported volume and mute.
                if (1 == byZoneState) {
                    log.print("[ActionLinkVolumeEx_Remote] Current Room Fixed");

                    info.setFixed(true);
                    info.setMute(false);
                    info.setRoomMute(false);
                    info.setOff(false);
                } else if (2 == byZoneState) {
                    log.print("[ActionLinkVolumeEx_Remote] Current Room Off");

                    info.setOff(true);
                    info.setFixed(false);
                    info.setMute(false);
                    info.setRoomMute(false);
                } else {
                    info.setFixed(false);
                    info.setOff(false);

                    info.setiCurrentVolValue(pVol);
                    if (pMute == 1) {
                        info.setMute(true);
                        info.setRoomMute(true);
                    } else {
                        info.setMute(false);
                        info.setRoomMute(false);
                    }

                    log.print("[ActionLinkVolume_Remote] Current Room Vol:" + info.getiCurrentVolValue());
                }

                // The volume type comes from the packet here, where ActionLinkVolume_Remote always
                // stores single. That is why MakeLinkVolInfo and RequestSetDMZAllMute can tell
                // multi-type rooms apart after this parser has run.
                info.setVolumeType(byVolumeType);

                setVolumeInfo(nRoomID, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            RefreshVolumeUI(VOLUME_TYPE_MULTI, ITCData.ModuleID.MODULE_VOLUME);
        }
    }

    /**
     * Builds the combined entry under ALL_LINK_VOLUME and returns the room IDs it covers,
     * ALL_LINK_VOLUME first. The running room is covered through that ID and is not listed again.
     * The other members are stored rooms whose status-bar link state is 1 and whose link object
     * has the running room's link ID. The combined volume is the highest current volume among
     * multi-type members. It is muted unless some multi-type member is unmuted, fixed only if
     * every member is fixed, and off only if every member is off or fixed.
     */
    public ArrayList<Integer> MakeLinkVolInfo() {
        ArrayList<Integer> arrRoommIds = new ArrayList<>();
        int nRoomID = pMain.m_nRunRoomID;
        VolumeInfo info = getVolumeInfo(ALL_LINK_VOLUME);
        if (info == null)
            info = new VolumeInfo();

        info.setiRoomId(ALL_LINK_VOLUME);
        info.setStrRoomName(pMain.mDBParser.getLinkedVolumeName());
        info.setiMaxVolValue(100);

        arrRoommIds.add(ALL_LINK_VOLUME);

        int nVol = 0;
        ITCData.RoomInfo pRoomInfoData = pMain.m_pStatusBarData.m_RoomInfoMap.get(new Integer(nRoomID));
        // Without status-bar data for the running room, the list holds only ALL_LINK_VOLUME, timer
        // 24 is armed at once, and no combined entry is stored.
        if (pRoomInfoData == null) {
            log.print("[MakeLinkVolInfo] ActionLinkVolume_Remote CurRoom Data NULL");
            pMain.SetTimer(24, 0);
            return arrRoommIds;
        }

        int nGroup = pRoomInfoData.nLinkID;

        int nMaxVol = 0;

        boolean bNotMute = false;

        VolumeInfo pLinkInfo;

        // 모든 방이 고정/꺼짐일 때만 true로 남는다.
        boolean bFixed = true;
        boolean bZoneOff = true;

        // sVolInfos를 순회하면서 GetDataRoomLinkState() 값이 1이고 LinkID가 같은 방만 포함한다.
        log.print("[MakeLinkVolInfo] sVolInfos.size() : " + sVolInfos.size());
        // HashMap order is unspecified, so the order of member IDs in the returned list can vary
        // between calls.
        for (int intRoomID : sVolInfos.keySet()) {

            if (intRoomID == ALL_LINK_VOLUME)
                continue;

            pLinkInfo = sVolInfos.get(intRoomID);
            // The running room counts as a member only if it has an entry in the table; it is
            // never added to the returned list.
            if( nRoomID == intRoomID ) {
                if( !pLinkInfo.isFixed() )
                    bFixed = false;
                if( !pLinkInfo.isOff() && !pLinkInfo.isFixed() )
                    bZoneOff = false;

                if (pLinkInfo.getVolumeType() == VOLUME_TYPE_MULTI) {
                    if( pLinkInfo.isMute() == false )
                        bNotMute = true;
                    nVol = pLinkInfo.getiCurrentVolValue();
                    if (nVol > nMaxVol) {
                        nMaxVol = nVol;
                    }
                }
                log.print("[MakeLinkVolInfo] Link Vol -> CurRoom vol:" + pLinkInfo.getiCurrentVolValue() + " Mute:" + pLinkInfo.isMute() + " type : " + pLinkInfo.getVolumeType() + " bFixed:" + pLinkInfo.isFixed() + " bZoneOff:" + pLinkInfo.isOff());
                if( pLinkInfo.isOff() || pLinkInfo.isFixed() ) {
                    // 버튼을 up상태로 바꾼다.
                    log.print("[MakeLinkVolInfo] SetButtonState:BTN_NORMAL");
                    pMain.SetButtonState(0);
                }
            } else {
                int linkState = pMain.m_pStatusBarData.GetDataRoomLinkState( intRoomID );
                ITCData.Room_Link_Obj room_link_obj = pMain.m_pRoomManager.GetRoomLinkObjByRoomID( intRoomID );
                if( linkState == 1 && room_link_obj != null && room_link_obj.byLinkID == nGroup ) {
                    log.print("[MakeLinkVolInfo] getStrRoomName:" + pLinkInfo.getStrRoomName() + ", type :" + pLinkInfo.getVolumeType() + ", mute : " + pLinkInfo.isMute());

                    if( !pLinkInfo.isFixed() )
                        bFixed = false;
                    if( !pLinkInfo.isOff() && !pLinkInfo.isFixed() )
                        bZoneOff = false;

                    arrRoommIds.add( intRoomID );

                    if (pLinkInfo.getVolumeType() == VOLUME_TYPE_MULTI) {
                        if( pLinkInfo.isMute() == false )
                            bNotMute = true;
                        nVol = pLinkInfo.getiCurrentVolValue();
                        if (nVol > nMaxVol) {
                            nMaxVol = nVol;
                        }
                    }
                }
            }
            if( nVol > nMaxVol )
                nMaxVol = nVol;
        }

        info.setiCurrentVolValue(nMaxVol);

        // With no multi-type member at all, bNotMute stays false, so the combined entry shows as
        // muted with volume 0.
        if (bNotMute == false) {
            info.setMute(true);
        } else
            info.setMute(false);

        info.setFixed(bFixed);
        info.setVolumeType(VOLUME_TYPE_SINGLE);
        info.setOff(bZoneOff);

        log.print("[MakeLinkVolInfo] Link Vol -> All vol:" + nMaxVol + " Mute:" + (bNotMute == false) + " bFixed:" + bFixed + " bZoneOff:" + bZoneOff);
        log.print("[MakeLinkVolInfo] m_arrLinkRoomIDs.size() : " + arrRoommIds.size());

        setVolumeInfo(ALL_LINK_VOLUME, info);

        return arrRoommIds;
    }

    /**
     * Pushes state to each view that shows it. A running volume module gets a bundle with the view
     * type and redraws. Otherwise, only when the caller passes the volume module type, the core's
     * send2UI is called with code 109, argument 24 and the bundle. The rooms module and the core
     * button bar redraw whenever they are present.
     */
    private void RefreshVolumeUI(int nType, int nModuleType) {

        TimeCheck.print("[SpeedTest] Run Volume");

        type = nType;

        Bundle bundle = new Bundle();
        bundle.putInt("type", nType);

        if (mModuleManager.isRunning(ITCData.ModuleID.MODULE_VOLUME)) {
            VolumeMainModule volumeMainModule = (VolumeMainModule) mModuleManager
                    .getModule(ITCData.ModuleID.MODULE_VOLUME);
            volumeMainModule.setBundle(bundle);
            volumeMainModule.updateView();
        } else {
            if (nModuleType == ITCData.ModuleID.MODULE_VOLUME) {
                pMain.send2UI(109, Integer.valueOf(24), bundle);
            }
        }

        if (mModuleManager.isRunning(ITCData.ModuleID.MODULE_ROOMS)) {
            RoomMainModule mRoomMainModule = (RoomMainModule) mModuleManager.getModule(ITCData.ModuleID.MODULE_ROOMS);
            mRoomMainModule.updateVolume();
        }

        // core button bar update
        CoreBtnBar coreBtnBar = TCApp.getCoreBtnBar();
        if (coreBtnBar != null)
            coreBtnBar.updateView();
    }

    /**
     * Entry point for hard volume buttons: nEvent 0 is a press, and any other value goes on as a
     * release or a slider event. A press is ignored while the vacation popup shows. The button ID
     * goes into obj as a Long, and CoreButtonWorkThread casts it back with (Long), so it must stay
     * a long.
     */
    public void DoVolumeAction(long nHardBtnID, int nEvent) {

        if (nEvent == 0) {
            TimeCheck.print("Volume 버튼 클릭");

            if (pMain.m_bVacationPopUp)
                return;

            pMain.m_bVolPopupProcess = false;
        }

        if (mCoreButtonWorkThread == null || mCoreButtonWorkThread.getState() == Thread.State.NEW || mCoreButtonWorkThread.getState() == Thread.State.TERMINATED) {
            mCoreButtonWorkThread = new CoreButtonWorkThread();
            mCoreButtonWorkThread.setName("CoreButtonWorkThread");
            mCoreButtonWorkThread.setPriority(Thread.NORM_PRIORITY);
            mCoreButtonWorkThread.start();
        }

        ITCData.EventInfo event = new ITCData.EventInfo();
        event.cmd = nEvent;
        event.obj = nHardBtnID;

        mCoreButtonWorkThread.setEvent(event);
    }

    /**
     * Toggles mute for one room. A zone-off room returns true without sending anything. Firmware
     * type 1 sends a 4-byte room ID and a mute byte through the core; any other firmware goes
     * through setMute. The new mute is stored, and the last view type refreshed, only after a
     * successful send.
     */
    public boolean RequestSetDMZMute(int nRoomID, int nModule) {
        if (nRoomID < 0)
            return false;

        log.print("RequestSetDMZMute");

        VolumeInfo info = getVolumeInfo(nRoomID);

        if (info.isOff()) {
            //
            // Zone Off Room 클릭시에는 Click 은 되나 무반응 상태가 되도록.
            //
            log.print("ZONE Off Room and Return");
            return true;
        }

        boolean bMute = !info.isMute();

        log.print("RequestSetDMZMute nRoomID:" + nRoomID + " bMute:" + bMute);

        if (pMain.mDBParser.getFirmwareType() == 1) {
            byte[] byData = new byte[5];
            System.arraycopy(DBParser.IntToByte(nRoomID), 0, byData, 0, 4);

            if (bMute)
                byData[4] = (byte) 1;
            else
                byData[4] = (byte) 0;
            if (1 != pMain.SendToBS(126, byData, byData.length, true, 3000)) {
                log.print("ROOMS_CMD_SET_DMZ_MUTE Fail!");
                return false;
            }
        } else {
            if (!setMute(nRoomID, bMute)) {
                log.print("[RequestSetMute] ROOMS_CMD_SET_VOLUME Fail! nRoomId :" + nRoomID + ", bMute : " + bMute);
                return false;
            } else {
                log.print("[RequestSetMute] ROOMS_CMD_SET_VOLUME success nRoomId : " + nRoomID + ", bMute : " + bMute);
            }
        }

        info.setMute(bMute);
        setVolumeInfo(nRoomID, info);

        RefreshVolumeUI(type, nModule);

        return true;
    }

    /**
     * Sets one mute value on every listed room, where ALL_LINK_VOLUME means the running room. Only
     * multi-type rooms are sent; the others are skipped and left unchanged. On firmware other than
     * 1, each room is tried twice and the connection is closed after each failure. A room whose
     * send fails keeps its old mute. Rooms are 100 ms apart, one refresh follows the loop, and
     * false is returned only for an empty list.
     */
    public boolean RequestSetDMZAllMute(ArrayList<Integer> roomIds, boolean bMute, int nModule) {
        if (roomIds.size() == 0)
            return false;

        int id = 0;

        pMain.WaitSendToBS(1000);

        VolumeInfo info;
        for (int intRoomID : roomIds) {
            id = intRoomID;
            if (intRoomID == ALL_LINK_VOLUME)
                id = pMain.m_nRunRoomID;

            info = sVolInfos.get(id);
            // The ID that is sent is the one stored in the entry, not the list key. For
            // ALL_LINK_VOLUME that is the running room's ID.
            id = info.getiRoomId();

            log.print("RequestSetDMZAllMute nRoomID:" + id + " bMute:" + bMute + ", tyep : " + info.getVolumeType());
            if (info.getVolumeType() != VOLUME_TYPE_MULTI)
                continue;

            if (pMain.mDBParser.getFirmwareType() == 1) {
                byte[] byData = new byte[5];
                System.arraycopy(DBParser.IntToByte(id), 0, byData, 0, 4);

                if (bMute)
                    byData[4] = (byte) 1;
                else
                    byData[4] = (byte) 0;
                if (1 != pMain.SendToBS(126, byData, byData.length, true, 3000)) {
                    log.print("RequestSetDMZAllMute ROOMS_CMD_SET_DMZ_MUTE_EX Fail!");
                    continue;
                }
            } else {
                byte[] byData = new byte[2];
                // This firmware form carries only the low byte of the room ID, so room IDs above
                // 255 wrap.
                byData[0] = (byte) id;
                if (bMute)
                    byData[1] = (byte) 1;
                else
                    byData[1] = (byte) 0;

                // 이전 값 무시
                pMain.KillTimer(96);
                if (1 != pMain.SendToBS(6, byData, byData.length, true, 5000)) {
                    log.print("[RequestSetDMZAllMute] ROOMS_CMD_SET_DMZ_MUTE Fail!");
                    pMain.CloseBS();
                    if (1 != pMain.SendToBS(6, byData, byData.length, true, 5000)) {
                        log.print("[RequestSetDMZAllMute] ROOMS_CMD_SET_DMZ_MUTE Fail! 2");
                        pMain.CloseBS();
                        continue;
                    } else
                        log.print("[RequestSetDMZAllMute] ROOMS_CMD_SET_DMZ_MUTE success 2");
                } else
                    log.print("[RequestSetDMZAllMute] ROOMS_CMD_SET_DMZ_MUTE success");
            }
            info.setMute(bMute);
            setVolumeInfo(id, info);

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        RefreshVolumeUI(type, nModule);
        return true;
    }

    /**
     * Builds the same 7-byte payload as SetRoomVolume with type byte 1: room ID, type, then the
     * first two bytes of IntToByte(1) or IntToByte(0). Nothing is stored; RequestSetDMZMute stores
     * the result itself.
     */
    private boolean setMute(int roomId, boolean bMute) {
        byte[] data = new byte[7];
        System.arraycopy(DBParser.IntToByte(roomId), 0, data, 0, 4);
        data[4] = (byte) 1; // type mute
        int value = bMute ? 1 : 0;
        System.arraycopy(DBParser.IntToByte(value), 0, data, (4 + 1), 2);

        log.e("[SetVolume] jsmith roomiD : " + roomId + ", type : " + type + ", bMute : " + bMute);
        return SendToBS(162, data, 7, 2);
    }

    /**
     * Sends each listed room's stored UI volume in a single packet: a 4-byte count, then for each
     * room a 4-byte room ID and one volume byte. Each UI value is mapped into the room's original
     * range and clamped to 0–100; range 0..80 with UI 50 gives round(50 * 0.8) = 40. The 1024-byte
     * buffer holds at most 204 rooms (4 + 5 * 204 = 1024). The send result only affects the log,
     * so any non-empty list returns true.
     */
    public boolean RequestSetDMZVolumeAll(ArrayList<Integer> roomIDs) {
        if (roomIDs == null || roomIDs.size() == 0)
            return false;

        pMain.m_bLoadingRoomlist = true;
        int id = 0;
        VolumeInfo info = null;
        log.print("[RequestSetDMZVolumeAll] ++");
        int nVolume = 0, nCalcVol, nMin, nMax;
        byte[] pData = new byte[1024];
        System.arraycopy(DBParser.IntToByte(roomIDs.size()), 0, pData, 0, 4);
        int nPos = 4;

        for (int intRoomID : roomIDs) {
            id = intRoomID;
            if (intRoomID == ALL_LINK_VOLUME)
                id = pMain.m_nRunRoomID;

            info = sVolInfos.get(id);
            System.arraycopy(DBParser.IntToByte(info.getiRoomId()), 0, pData, nPos, 4);
            nPos += 4;

            nVolume = info.getiCurrentVolValue();
            nMin = info.getiOrgMinVolValue();
            nMax = info.getiOrgMaxVolValue();

            nCalcVol = Math.round(nMin + nVolume * ((nMax - nMin) / 100.0f));
            if( nCalcVol < 0 )
                nCalcVol = 0;
            if( nCalcVol > 100 )
                nCalcVol = 100;

            log.print("[RequestSetDMZVolumeAll] nRoomID:" + info.getiRoomId() + " nVol:" + nVolume + ", nCalcVol : "+ nCalcVol + ", nMin | nMax : " + nMin + " | " + nMax);
            if (pMain.m_pStatusBarData.GetRoomDeviceType(info.getiRoomId()) == 2) {
                pData[nPos] = (byte) nCalcVol;
            } else
                pData[nPos] = (byte) nCalcVol;
            nPos += 1;
        }

        pMain.m_bNoNeedBtnUp = true;

        if (1 != pMain.SendToBS(17, pData, nPos, true, 5000)) {
            log.print("[RequestSetDMZVolumes] ROOMS_CMD_SET_DMZ_VOLUMES Fail!");
        }

        pMain.m_bNoNeedBtnUp = false;
        log.print("[RequestSetDMZVolumeAll] --");
        return true;
    }

    /**
     * Clamps a UI volume to the stored UI range, maps it into the original range and sends it.
     * Firmware 1 carries a 4-byte room ID, other firmware a 1-byte one; both send the value as one
     * byte. For example, UI 75 on 0..200 gives round(75 * 2.0) = 150, sent as that byte's low 8
     * bits. The stored entry is not changed here.
     */
    public boolean RequestSetDMZVolume(int nRoomID, int nVal, int nModule) {
        if (nRoomID < 0)
            return false;


        log.print("[RequestSetDMZVolume] nRoomID:" + nRoomID + " nVol:" + nVal);

        VolumeInfo info = getVolumeInfo(nRoomID);
        try {
            int nVol = nVal;
            int nMin = info.getiMinVolValue();
            int nMax = info.getiMaxVolValue();

            if (nVol < nMin) {
                nVol = nMin;
            }

            if (nVol > nMax) {
                nVol = nMax;
            }

            nMin = info.getiOrgMinVolValue();
            nMax = info.getiOrgMaxVolValue();

            log.print("[RequestSetDMZVolume] nRoomID:" + nRoomID + " nMin:" + nMin + " nMax:" + nMax);

            nVol = Math.round(nMin + nVol * ((nMax - nMin) / 100.0f));

            log.print("[RequestSetDMZVolume] nRoomID:" + nRoomID + " nCalcVol:" + nVol);

            pMain.m_bNoNeedBtnUp = true;

            if (pMain.mDBParser.getFirmwareType() == 1) {
                byte[] byData = new byte[5];
                System.arraycopy(DBParser.IntToByte(nRoomID), 0, byData, 0, 4);
                byData[4] = (byte) nVol;

                if (1 != pMain.SendToBS(125, byData, byData.length, true, 3000)) {
                    log.print("[RequestSetDMZVolume] ROOMS_CMD_SET_DMZ_VOLUME Fail!");
                    return false;
                }

            } else {
                byte[] pData = new byte[2];
                pData[0] = (byte) nRoomID;
                pData[1] = (byte) nVol;

                if (1 != pMain.SendToBS(5, pData, 2, true, 3000)) {
                    log.print("[RequestSetDMZVolume] ROOMS_CMD_SET_DMZ_VOLUME Fail!");
                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, the failure returns included, so m_bNoNeedBtnUp is never left
            // set by this method.
            pMain.m_bNoNeedBtnUp = false;
        }
        return false;
    }

    /**
     * Sends a drag-volume request under the trigger code that selectedVolume cached. The 17 bytes
     * are the trigger code, UI min, UI max and the clamped UI volume, 4 bytes each, followed by a
     * type byte of 0. Unlike RequestSetVolumeByTriggerCode, the values are not mapped into the
     * original range. On success the volume is stored and the view refreshed.
     */
    public boolean RequestSetTCLVolume(int nRoomID, int nVal, int nModule) {
        try {
            VolumeInfo info = getVolumeInfo(nRoomID);
            int nMin = info.getiMinVolValue();
            int nMax = info.getiMaxVolValue();
            int nVol = nVal;

            if (nVol < nMin) // 최소값보다 낮게 내려가면
                nVol = nMin; // 최소로 설정함

            if (nVol > nMax) // 최대값보다 크면
                nVol = nMax; // 최대로 설정함

            log.print("[RequestSetTCLVolume] m_nTriggerCode:" + pMain.m_nTriggerCode + " nVol:" + nVol + " nMin:" + nMin + " nMax:" + nMax);
            byte[] pData = new byte[17];

            System.arraycopy(DBParser.IntToByte(pMain.m_nTriggerCode), 0, pData, 0, 4);
            System.arraycopy(DBParser.IntToByte(nMin), 0, pData, 4, 4);
            System.arraycopy(DBParser.IntToByte(nMax), 0, pData, 8, 4);

            log.print("[RequestSetTCLVolume] nCurVol:" + nVol);
            System.arraycopy(DBParser.IntToByte(nVol), 0, pData, 12, 4);
            pData[16] = 0; // type

            if (1 != pMain.SendToBS(2029, pData, 17, true, 3000)) {
                log.print("[RequestSetTCLVolume] ACTION_AVR_SET_DRAG_VOLUME Fail!");
                return false;
            }

            info.setiCurrentVolValue(nVol);
            setVolumeInfo(nRoomID, info);
            RefreshVolumeUI(type, nModule);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // roomID랑 볼륨값을 받아서 변환해 실제 값을 RemoteTX에 보내는 함수
    boolean RequestSetTSPVolume(int nRoomID, int nVal, int nModule) {

        // Maps the clamped UI volume into the original range and sends it as the last byte of an
        // 11-byte command-102 packet. For ranges no more than 100 wide, the value is clamped to
        // 0–100 and doubled, so UI 40 on 0..100 goes out as 80. Success means the reply command
        // was 100 (see SendToBS). On success mute is cleared and the UI value stored.
        log.print("[RequestSetTSPVolume] start");

        VolumeInfo info = getVolumeInfo(nRoomID);
        log.print("[RequestSetTSPVolume] nRoomID:" + nRoomID + " nVol:" + nVal);

        int nMin = info.getiMinVolValue();
        int nMax = info.getiMaxVolValue();
        int nVol = nVal;

        if (nVol < nMin) // 최소값보다 낮게 내려가면
            nVol = nMin; // 최소로 설정함

        if (nVol > nMax) // 최대값보다 크면
            nVol = nMax; // 최대로 설정함

        nMin = info.getiOrgMinVolValue();
        nMax = info.getiOrgMaxVolValue();

        int nVolume = Math.round(nMin + nVol * ((nMax - nMin) / 100.0f));
        log.print("[RequestSetTSPVolume] nMin:" + nMin + " nMax:" + nMax + " nCalcVol:" + nVolume);

        byte[] pData = new byte[512];
        System.arraycopy(DBParser.IntToByte(nRoomID), 0, pData, 0, 4);
        pData[4] = (byte) 0x01;
        pData[5] = (byte) 0x39;
        pData[6] = (byte) 0xc7;
        pData[7] = (byte) 0x61;
        pData[8] = (byte) 0xEA;
        pData[9] = (byte) 0x08;

        // Wider ranges send the mapped value unchanged; the cast to byte keeps only its low 8
        // bits.
        if( (nMax - nMin) <= 100 ) {
            if( nVolume < 0 )
                nVolume = 0;
            if( nVolume > 100 )
                nVolume = 100;
            nVolume = nVolume * 2;
        }
        pData[10] = (byte)nVolume;

        log.print("[RequestSetTSPVolume] nRoomID:" + nRoomID + " REAL Vol:" + (nVolume*2));

        if (!SendToBS(102, pData, 11, 15, 5000)) {
            log.print("[RequestSetTSPVolume] URC_AVR_CMD_CTRL fail");

            return false;
        }

        info.setMute(false);

        info.setiCurrentVolValue(nVol);
        setVolumeInfo(nRoomID, info);

        RefreshVolumeUI(type, nModule);

        return true;
    }

    /**
     * Uses the same 17-byte layout as RequestSetTCLVolume, but sends the original range with the
     * volume mapped into it as round(min + vol * (max - min) / 100). For example, volume 30 on
     * -80..0 gives round(-80 + 24) = -56. The cached trigger code is used whatever roomID is
     * passed. Nothing is stored here; for other modules, setEvent has already written the UI
     * value.
     */
    private boolean RequestSetVolumeByTriggerCode(int nRoomID, int nVal, int nModule) {
        VolumeInfo info = getVolumeInfo(nRoomID);

        log.print("[RequestSetVolumeByTriggerCode] nRoomID:" + nRoomID + " nVol:" + nVal);
        int nMin = info.getiMinVolValue();
        int nMax = info.getiMaxVolValue();
        int nVol = nVal;

        if (nVol < nMin) // 최소값보다 낮게 내려가면
            nVol = nMin; // 최소로 설정함

        if (nVol > nMax) // 최대값보다 크면
            nVol = nMax; // 최대로 설정함

        nMin = info.getiOrgMinVolValue();
        nMax = info.getiOrgMaxVolValue();

        try {
            log.print("[RequestSetVolumeByTriggerCode] m_nTriggerCode:" + pMain.m_nTriggerCode + " nVol:" + nVol + " nMin:" + nMin + " nMax:" + nMax);
            byte[] pData = new byte[17];

            System.arraycopy(DBParser.IntToByte(pMain.m_nTriggerCode), 0, pData, 0, 4);
            System.arraycopy(DBParser.IntToByte(nMin), 0, pData, 4, 4);
            System.arraycopy(DBParser.IntToByte(nMax), 0, pData, 8, 4);

            int nCurVol = Math.round(nMin + nVol * (nMax - nMin) / 100.0f);
            log.print("[RequestSetVolumeByTriggerCode] nCurVol:" + nCurVol);
            System.arraycopy(DBParser.IntToByte(nCurVol), 0, pData, 12, 4);
            pData[16] = 0; // type

            if (!SendToBS(27, pData, 17, 24, 3000)) {
                log.print("[RequestSetVolumeByTriggerCode] ROOMS_CMD_SET_DMS_WITH_TRIGGER_CODE Fail!");
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queries one room's zone status with a one-byte room ID and returns a new VolumeInfo that is
     * not put into the table. In the reply, byte 0 is power (1 means on), byte 2 the volume and
     * byte 3 the mute (1 means muted). A failed query returns the entry marked off with no volume
     * set.
     */
    public VolumeInfo RequestGetDMZStatus(int nRoomID) {
        log.print("RequestGetDMZStatus");
        TC_CoreModel.Room m_pRoomData = pMain.mDBParser.getRoomData(nRoomID);
        VolumeInfo info = new VolumeInfo();
        info.setiRoomId(nRoomID);
        info.setiMaxVolValue(100);
        info.setStrRoomName(m_pRoomData.info.obj.name);

        ITCData.DMZ_Status DMZStatus = new ITCData.DMZ_Status();
        byte[] pData = new byte[2];
        pData[0] = (byte) nRoomID;

        log.print("RequestGetDMZStatus nRoomId: " + nRoomID);

        if (!SendToBS(4, pData, 1, 9)) {
            log.print("RequestGetDMZStatus FAIL ");
            info.setOff(true);
            return info;
        }

        DMZStatus.On = m_pRecvBSData.byData[0];
        DMZStatus.Volume = m_pRecvBSData.byData[2];
        DMZStatus.Mute = m_pRecvBSData.byData[3];

        log.print("On:" + DMZStatus.On);
        log.print("vol:" + DMZStatus.Volume);
        log.print("bMute:" + DMZStatus.Mute);

        info.setiCurrentVolValue(DMZStatus.Volume);

        if (DMZStatus.On == 1)
            info.setOff(false);
        else
            info.setOff(true);
        if (DMZStatus.Mute == 1)
            info.setMute(true);
        else
            info.setMute(false);

        log.print("CurrentVol:" + DMZStatus.Volume + " bMute:" + info.isMute() + " bOff:" + info.isOff());

        return info;
    }

    /**
     * Returns the code of the first type-33 action in the macro of hard button 275 for the given
     * room and device. If that button is missing, a trigger is built from the running device, not
     * iDevId, and 0x113, which equals 275. Other action types are only logged and skipped. -1
     * means no trigger action was found.
     */
    private int getTriggerCode(int iRoomId, int iDevId) {
        log.print("[getTriggerCode] room_id:" + iRoomId + " device_id : " + iDevId);

        List<TC_CoreModel.HardButton> buttons = pMain.mDBParser.loadHardButtons(iRoomId, iDevId);

        final int nSize = buttons.size();
        List<TC_CoreModel.Macro> actList = new ArrayList<>();

        TC_CoreModel.HardButton button;
        boolean bFound = false;
        for (int i = 0; i < nSize; i++) {
            button = buttons.get(i);
            if (button.hbtn_id == 275) {
                actList = button.macro;
                bFound = true;
                break;
            }
        }

        // 없을때
        if (!bFound) {
            TC_CoreModel.Macro action = new TC_CoreModel.Macro();
            action.type = 33;
            action.code = DBParser.makeActionTrigger(pMain.m_nRunDeviceID, 0x113);
            actList.add(action);
        }

        if (actList.size() > 0) {
            for (TC_CoreModel.Macro act : actList) {
                switch (act.type) {
                    case 33:
                        log.print("[getTriggerCode] UDB_ACTION_TRIGGER");
                        return act.code;
                    case 4:
                        log.print("[getTriggerCode] UDB_ACTION_JUMP");
                        break;
                    case 240:
                        log.print("[getTriggerCode] UDB_ACTION_TOGGLE");
                        break;
                    case 54:
                        log.print("[getTriggerCode] UDB_ACTION_ROOM_OFF");
                        break;
                    case 81:
                        log.print("[getTriggerCode] UDB_ACTION_POWER_CMD");
                        break;
                    case 80:
                        log.print("[getTriggerCode] UDB_ACTION_ROOMS_CMD");
                        break;
                }
                log.print("[DoAction] macro.code : " + act.code);
            }
        }
        return -1;
    }

    public void updateRoomMoudlueVolume() {
        if (mModuleManager.isRunning(ITCData.ModuleID.MODULE_ROOMS)) {
            RoomMainModule mRoomMainModule = (RoomMainModule) mModuleManager
                    .getModule(ITCData.ModuleID.MODULE_ROOMS);
            mRoomMainModule.updateVolume();
        }
    }

    /**
     * Applies a StatusDTO to info with the same wrap, shift and 0–100 rescale as
     * GetTriggerVolumeInfos, then stores the entry. Scaling runs only when the volume type is
     * non-zero, the range is not 0..0 and max is no more than 256. Otherwise the level fields
     * copied below keep whatever a new VolumeInfomations holds.
     */
    public void convertTriggerVolumeInfos(VolumeInfo info, StatusDTO status) {
        try {
            ITCData.VolumeInfomations volumeInfomations = new ITCData.VolumeInfomations();

            int nMin = status.min_vol;
            int nMax = status.max_vol;
            int nVol = status.cur_vol;

            if (info.getVolumeType() != 0 && (status.min_vol != 0 || status.max_vol != 0) && status.max_vol <= 256) {

                if (nMin > nMax && nMax < 0) {
                    nMax += 256;
                    if (nVol < 0) {
                        nVol += 256;
                    }
                }
                volumeInfomations.wOrgMinVolumeLevel = nMin;
                volumeInfomations.wOrgMaxVolumeLevel = nMax;

                if (nMin < 0) {
                    nMax += Math.abs(nMin);
                    nVol += Math.abs(nMin);
                    nMin = 0;
                }

                // Uses the same rule as ActionLinkVolumeEx_Remote: the previous UI volume is kept
                // when it maps back to the reported value, so the slider does not jump by a
                // rounding step.
                if (nMin != 0 || nMax != 100) {
                    float fMaxValue = (float) (nMax - nMin);
                    int nNewVol = (int) ((float) (nVol - nMin) * 100 / fMaxValue);

                    // 이전 UI 볼륨을 원래 범위로 환산한 값과 같으면 이전 UI 볼륨을 유지한다.
                    int beforeCurrentVol = info.getiCurrentVolValue();
                    int beforeOriVol = Math.round(nMin + beforeCurrentVol * (fMaxValue / 100.0f));
                    log.print("[setVolume] @@@ id : " + info.getiRoomId() + " @@ beforeCurrentVol : " + beforeCurrentVol + ", beforeOriVol : " + beforeOriVol + ", nVol : " + nVol);
                    if (nVol == beforeOriVol) {
                        nVol = beforeCurrentVol;
                    } else {
                        nVol = nNewVol;
                    }

                    nMin = 0;
                    nMax = 100;
                    log.print("[GetTriggerVolumeInfos] nMin:" + nMin + " nMax:" + nMax + " nVol:" + nVol);
                }

                volumeInfomations.wCurrentVolumeLevel = nVol;
                volumeInfomations.wMinVolumeLevel = nMin;
                volumeInfomations.wMaxVolumeLevel = nMax;
            }

            // trigger vol 용
            info.setiMinVolValue(volumeInfomations.wMinVolumeLevel);
            info.setiMaxVolValue(volumeInfomations.wMaxVolumeLevel);
            info.setiRoomOrgMinVolValue(volumeInfomations.wOrgMinVolumeLevel);
            info.setiRoomOrgMaxVolValue(volumeInfomations.wOrgMaxVolumeLevel);

            // The current level is written only while the volume module is open and reports
            // control check 0; otherwise the stored level is kept.
            if (mModuleManager.isRunning(ITCData.ModuleID.MODULE_VOLUME)) {
                VolumeMainModule volumeMainModule = (VolumeMainModule) mModuleManager.getModule(ITCData.ModuleID.MODULE_VOLUME);
                if (volumeMainModule.getVolumeControlCheck() == 0)
                    info.setiCurrentVolValue(volumeInfomations.wCurrentVolumeLevel);
                else
                    log.print("[GetTriggerVolumeInfos] volumeMainModule.getVolumeControlCheck() : " + volumeMainModule.getVolumeControlCheck());
            }

            // 볼륨타입이 없을 때에는 false로 set 하도록 한다.
            if( info.getVolumeType() == 0 ) {
                info.setMute(false);
                info.setRoomMute( false );
            } else {
                info.setMute(status.mute == 0 ? false : true);
                info.setRoomMute( status.mute == 0 ? false : true );
            }

            info.setiDmsZoneState( status.zone_power );

            // Off follows zone power, with 0 meaning off, only for the single and multi types;
            // one-way entries keep their off flag.
            if( info.getVolumeType() == 1 || info.getVolumeType() == 2 ) {
                if (status.zone_power == 0)
                    info.setOff(true);
                else
                    info.setOff(false);
            }

        } catch (Exception ex) {
            // On any error both mute flags are cleared, and the entry is still stored below.
            ex.printStackTrace();
            info.setMute(false);
            info.setRoomMute( false );
        }

        setVolumeInfo(info.getiRoomId(), info);
    }

    /**
     * 방/장치의 트리거 코드로 볼륨 정보를 조회하고 0~100 범위로 환산한다.
     *
     * @param roomId
     * @param deviceId : -1이면 방의 시작 장치를 사용한다.
     * @return 조회 실패 또는 이미 조회한 방/장치이면 null
     */
    private ITCData.VolumeInfomations GetTriggerVolumeInfos(int roomId, int deviceId) {
        boolean bNoneTrigger = false;

        if (deviceId == -1)
            bNoneTrigger = true;
        if (bNoneTrigger) {
            TC_CoreModel.Room m_pRoomData = pMain.mDBParser.getRoomData(roomId);
            deviceId = m_pRoomData.info.obj.startup_dev;
        }

        // The cache check compares the running room and device, not the arguments, with the last
        // fetch. A match returns null without sending.
        if (volDeviceID == pMain.m_nRunDeviceID && volRoomID == pMain.m_nRunRoomID) {
            log.print("[GetTriggerVolumeInfos] volDeviceID == pMain.m_nRunDeviceID, volRoomID == pMain.m_nRunRoomID");
            return null;
        }

        int nTriggerCode = getTriggerCode(roomId, deviceId);
        if (-1 == nTriggerCode) {
            return null;
        }

        byte[] pData = DBParser.IntToByte(nTriggerCode);
        if (null == pData) {
            log.e("[GetTriggerVolumeInfos]getTriggerCode null");
            volRoomID = -1;
            volDeviceID = -1;
            return null;
        }

        // A failed send, or a reply other than command 3, clears the last-fetch record so the next
        // call queries again.
        if (false == SendToBS(167, pData, pData.length, 2)) {
            log.e("[GetTriggerVolumeInfos]ROOMS_CMD_GET_TRIGGER_VOLUME_INFO FAIL");
            volRoomID = -1;
            volDeviceID = -1;
            return null;
        }

        // Reply command 3 carries the volume record: a type byte, then 2-byte current, min, max
        // and mute fields at offsets 1, 3, 5 and 7, the zone state at offset 9 and 15 reserved
        // bytes.
        if (m_pRecvBSData.nCmd == 3) {

            int nCurVol = 0;
            int nMinVol = 0;
            int nMaxVol = 0;
            byte[] byData = new byte[4];

            ITCData.VolumeInfomations volumeInfomations = new ITCData.VolumeInfomations();
            volumeInfomations.byVolumeType = m_pRecvBSData.byData[0];
            log.print("[GetTriggerVolumeInfos] byVolumeType:" + volumeInfomations.byVolumeType);

            // byData is zeroed before each 2-byte copy, so its upper two bytes are 0 rather than
            // left over from the previous field.
            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 1, byData, 0, 2);
            nCurVol = DBParser.ByteToInt(byData);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 3, byData, 0, 2);
            nMinVol = DBParser.ByteToInt(byData);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 5, byData, 0, 2);
            nMaxVol = DBParser.ByteToInt(byData);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 7, byData, 0, 2);
            volumeInfomations.wMuteStatus = DBParser.ByteToInt(byData);

            volumeInfomations.byDmsZoneState = m_pRecvBSData.byData[9];

            System.arraycopy(m_pRecvBSData.byData, 10, volumeInfomations.reserved, 0, 15);

            // One-way records skip the range checks and return with only type, mute and zone state
            // filled.
            if (volumeInfomations.byVolumeType == VOLUME_TYPE_ONEWAY) {
                log.print("[GetTriggerVolumeInfos] wMuteStatus:" + volumeInfomations.wMuteStatus + " byDmsZoneState:" + volumeInfomations.byDmsZoneState);

                volRoomID = pMain.m_nRunRoomID;
                volDeviceID = pMain.m_nRunDeviceID;

                return volumeInfomations;
            } else {
                // An empty 0..0 range or a max above 256 is rejected without updating the
                // last-fetch record.
                if (nMinVol == 0 && nMaxVol == 0)
                    return null;
                if (nMaxVol > 256)
                    return null;

                log.print("[GetTriggerVolumeInfos] nMin:" + nMinVol + " nMax:" + nMaxVol + " nVol:" + nCurVol);

                if( nMinVol > nMaxVol && nMaxVol < 0 ) {
                    nMaxVol += 256;
                    if( nCurVol < 0 ) {
                        nCurVol += 256;
                    }
                }

                volumeInfomations.wOrgMinVolumeLevel = nMinVol;
                volumeInfomations.wOrgMaxVolumeLevel = nMaxVol;

                if (nMinVol < 0) {
                    nMaxVol += Math.abs(nMinVol);
                    nCurVol += Math.abs(nMinVol);
                    nMinVol = 0;
                }

                log.print("[GetTriggerVolumeInfos] nMin:" + nMinVol + " nMax:" + nMaxVol + " nVol:" + nCurVol);

                // For example, min -80, max 0 and current -40 shift to 0..80 and 40, and then 40 *
                // 100 / 80 = 50.
                if (nMinVol != 0 || nMaxVol != 100) {
                    nCurVol = (int) ((float) (nCurVol - nMinVol) * 100 / (nMaxVol - nMinVol));
                    nMinVol = 0;
                    nMaxVol = 100;

                    log.print("[GetTriggerVolumeInfos] nMin:" + nMinVol + " nMax:" + nMaxVol + " nVol:" + nCurVol);
                }

                volumeInfomations.wCurrentVolumeLevel = nCurVol;
                volumeInfomations.wMinVolumeLevel = nMinVol;
                volumeInfomations.wMaxVolumeLevel = nMaxVol;

                log.print("[GetTriggerVolumeInfos] wMuteStatus:" + volumeInfomations.wMuteStatus + " byDmsZoneState:" + volumeInfomations.byDmsZoneState);

                // Records the running room and device as fetched; until they are reset, a call
                // returns null through the check above.
                volRoomID = pMain.m_nRunRoomID;
                volDeviceID = pMain.m_nRunDeviceID;

                return volumeInfomations;
            }
        }

        log.e("[GetTriggerVolumeInfos]ROOMS_CMD_GET_TRIGGER_VOLUME_INFO FAIL");
        volRoomID = -1;
        volDeviceID = -1;

        return null;
    }

    /**
     * 방의 볼륨 정보를 조회하고 0~100 범위로 환산한다.
     *
     * @param roomID
     * @return 조회 실패 시 null
     */
    private ITCData.VolumeInfomations GetRoomVolumeInfos(int roomID) {

        // Uses the same record format and scaling as GetTriggerVolumeInfos, but sends a 4-byte
        // room ID and keeps no last-fetch record, so every call sends a query.
        log.print("[GetVolumeInfos]roomiD : " + roomID);

        byte[] pData = null;
        pData = DBParser.IntToByte(roomID);

        if (false == SendToBS(161, pData, pData.length, 2)) {
            log.e("[GetVolumeInfos]ROOMS_CMD_GET_VOLUME_INFO FAIL");
            return null;
        }

        if (m_pRecvBSData.nCmd == 3) {
            int nCurVol = 0;
            int nMinVol = 0;
            int nMaxVol = 0;
            byte[] byData = new byte[4];

            ITCData.VolumeInfomations volumeInfomations = new ITCData.VolumeInfomations();

            volumeInfomations.byVolumeType = m_pRecvBSData.byData[0];
            log.print("[GetVolumeInfos] byVolumeType:" + volumeInfomations.byVolumeType);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 1, byData, 0, 2);
            nCurVol = DBParser.ByteToInt(byData);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 3, byData, 0, 2);
            nMinVol = DBParser.ByteToInt(byData);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 5, byData, 0, 2);
            nMaxVol = DBParser.ByteToInt(byData);

            DBParser.memset(byData, 4);
            System.arraycopy(m_pRecvBSData.byData, 7, byData, 0, 2);
            volumeInfomations.wMuteStatus = DBParser.ByteToInt(byData);

            volumeInfomations.byDmsZoneState = m_pRecvBSData.byData[9];
            System.arraycopy(m_pRecvBSData.byData, 10, volumeInfomations.reserved, 0, 15);
            // One-way records return with only type, mute and zone state filled; the level fields
            // keep their defaults.
            if (volumeInfomations.byVolumeType == VOLUME_TYPE_ONEWAY) {
                return volumeInfomations;
            } else {

                if (nMinVol == 0 && nMaxVol == 0)
                    return null;
                if (nMaxVol > 256)
                    return null;

                log.print("[GetVolumeInfos] nMin:" + nMinVol + " nMax:" + nMaxVol + " nVol:" + nCurVol);

                if( nMinVol > nMaxVol && nMaxVol < 0 ) {
                    nMaxVol += 256;
                    if( nCurVol < 0 ) {
                        nCurVol += 256;
                    }
                }
                volumeInfomations.wOrgMinVolumeLevel = nMinVol;
                volumeInfomations.wOrgMaxVolumeLevel = nMaxVol;

                if (nMinVol < 0) {
                    nMaxVol += Math.abs(nMinVol);
                    nCurVol += Math.abs(nMinVol);
                    nMinVol = 0;
                }

                log.print("[GetVolumeInfos] nMin:" + nMinVol + " nMax:" + nMaxVol + " nVol:" + nCurVol);

                if (nMinVol != 0 || nMaxVol != 100) {
                    nCurVol = (int) ((float) (nCurVol - nMinVol) * 100 / (nMaxVol - nMinVol));
                    nMinVol = 0;
                    nMaxVol = 100;

                    log.print("[GetVolumeInfos] nMin:" + nMinVol + " nMax:" + nMaxVol + " nVol:" + nCurVol);
                }

                volumeInfomations.wCurrentVolumeLevel = nCurVol;
                volumeInfomations.wMinVolumeLevel = nMinVol;
                volumeInfomations.wMaxVolumeLevel = nMaxVol;
                log.print("[GetVolumeInfos] wMuteStatus:" + volumeInfomations.wMuteStatus + " byDmsZoneState:" + volumeInfomations.byDmsZoneState);
                return volumeInfomations;
            }
        }
        log.e("[GetVolumeInfos]ROOMS_CMD_GET_VOLUME_INFO FAIL");
        return null;
    }


    /**
     * ROOMS_CMD_SET_VOLUME 으로 방 볼륨을 설정한다.
     *
     * @param nRoomID : Room ID
     * @param nType   : Command type ( 1 : mute, 2 : vol up, 3 : vol down, 0 : Vol Set )
     * @param nValue  : Volume value
     */
    public boolean SetRoomVolume(int nRoomID, int nType, int nValue, int nModule) {
        // The payload is 7 bytes: a 4-byte room ID, a type byte, then the first two bytes of
        // IntToByte(value).
        byte[] pData = new byte[2 + 4 + 1];
        log.print("[SetVolume] roomiD:" + nRoomID + " type:" + nType + " value:" + nValue + ", module : " + nModule);
        VolumeInfo info = getVolumeInfo(nRoomID);

        // For types 0, 2 and 3 the UI value is clamped to the UI range, stored, and mapped into
        // the room's original range, so UI 50 on 0..80 sends 40. For one-way rooms, types 2 and 3
        // send value 0, and type 1 always stores mute as false.
        if (nType == 0) {
            // Volume set
            info.setRoomMute( false );

            int nVol = nValue;
            int nMin = info.getiMinVolValue();
            int nMax = info.getiMaxVolValue();
            if (nVol < nMin)
                nVol = nMin;
            if (nVol > nMax)
                nVol = nMax;
            info.setiCurrentVolValue(nVol);

            nMin = info.getiRoomOrgMinVolValue();
            nMax = info.getiRoomOrgMaxVolValue();
            nValue = Math.round(nMin + nVol * ((nMax - nMin) / 100.0f));
            log.print("[SetVolume] nMin:" + nMin + " nMax:" + nMax + " nVol:" + nValue);
        } else if (nType == 1) {
            // Mute
            if (info.getVolumeType() == VOLUME_TYPE_ONEWAY) {
                info.setRoomMute(false);
                info.setMute(false);
            } else if (nValue == 1) {
                info.setRoomMute(true);
                info.setMute(true);
            } else {
                info.setRoomMute(false);
                info.setMute(false);
            }
            log.print("[SetVolume] info.getVolumeType():" + info.getVolumeType() + " value:" + nValue + " info.isRoomMute:" + info.isRoomMute());
        } else if (nType == 2) {
            // Volume up
            info.setRoomMute( false );
            if (info.getVolumeType() != VOLUME_TYPE_ONEWAY) {
                int nVol = nValue;
                int nMin = info.getiMinVolValue();
                int nMax = info.getiMaxVolValue();
                if (nVol < nMin)
                    nVol = nMin;
                if (nVol > nMax)
                    nVol = nMax;
                info.setiCurrentVolValue(nVol);

                nMin = info.getiRoomOrgMinVolValue();
                nValue = Math.round(nMin + nVol * ((info.getiRoomOrgMaxVolValue() - nMin) / 100.0f));
            } else {
                nValue = 0;
            }
        } else if (nType == 3) {
            // Volume down
            info.setRoomMute( false );
            if (info.getVolumeType() != VOLUME_TYPE_ONEWAY) {
                int nVol = nValue;
                int nMin = info.getiMinVolValue();
                int nMax = info.getiMaxVolValue();
                if (nVol < nMin)
                    nVol = nMin;
                if (nVol > nMax)
                    nVol = nMax;
                info.setiCurrentVolValue(nVol);

                nMin = info.getiRoomOrgMinVolValue();
                nValue = Math.round(nMin + nVol * ((info.getiRoomOrgMaxVolValue() - nMin) / 100.0f));
            } else {
                nValue = 0;
            }
        }

        if (info.getVolumeType() != 1)
            setVolumeInfo(nRoomID, info);

        System.arraycopy(DBParser.IntToByte(nRoomID), 0, pData, 0, 4);
        pData[4] = (byte) nType; // type
        System.arraycopy(DBParser.IntToByte(nValue), 0, pData, (4 + 1), 2);

        log.e("[SetVolume] [mqtt] [jsmith] roomiD : " + nRoomID + ", type : " + nType + ", value : " + nValue);


        // On failure part of the optimistic change is undone. Types 2 and 3 move the stored level
        // back by one step for rooms that are not one-way, and type 1 reverses the room-mute flag.
        // Single-type rooms are then read again from the base station unless a slider drag is in
        // progress.
        if (false == SendToBS(162, pData, pData.length, 2)) {
            log.e("[SetVolume]ROOMS_CMD_SET_VOLUME FAIL");

            // ConnectFail
            VolumeInfo infoCurr = getVolumeInfo(nRoomID);
            if( infoCurr.getVolumeType() != VOLUME_TYPE_ONEWAY ) {
                if( nType == 2 )
                    infoCurr.setiCurrentVolValue(infoCurr.getiCurrentVolValue() - 1);
                else if( nType == 3 )
                    infoCurr.setiCurrentVolValue(infoCurr.getiCurrentVolValue() + 1);
            }
            if( nType == 1 ) {
                if( nValue == 1 )
                    infoCurr.setRoomMute( false );
                else
                    infoCurr.setRoomMute( true );
            }
            setVolumeInfo(nRoomID, infoCurr);
            if( infoCurr.getVolumeType() == VOLUME_TYPE_SINGLE && isProgressDrag == false ) {
                loadRoomVolume(nRoomID);
                if (nModule != ITCData.ModuleID.MODULE_ROOMS)
                    RefreshVolumeUI(VOLUME_TYPE_MULTI, ITCData.ModuleID.MODULE_VOLUME);
            }

            return false;
        }

        // After a successful send, single-type rooms are read back unless the MQTT volume model is
        // supported or a drag is in progress. Callers other than the rooms module then get the
        // multi view refresh.
        if( getVolumeInfo(nRoomID).getVolumeType() == VOLUME_TYPE_SINGLE && TCCore.MODEL.bIsSupportMQTTVolume == false && isProgressDrag == false ) {
            loadRoomVolume(nRoomID);
            if (nModule != ITCData.ModuleID.MODULE_ROOMS)
                RefreshVolumeUI(VOLUME_TYPE_MULTI, ITCData.ModuleID.MODULE_VOLUME);
        }

        VolumeInfo infoTemp = getVolumeInfo(nRoomID);
        log.e("[SetVolume] jsmith 3rdParty two-way -> getiCurrentVolValue : " + infoTemp.getiCurrentVolValue() + " & " + infoTemp.isMute() + " | " + infoTemp.isRoomMute());

        // 전송후 그리는 작업
        ((RoomMainModule) mModuleManager.getModule(ITCData.ModuleID.MODULE_ROOMS)).updateVolume();
        // core button bar update
        CoreBtnBar coreBtnBar = TCApp.getCoreBtnBar();
        if (coreBtnBar != null)
            coreBtnBar.updateView();

        // Resets the trigger-volume record and wakes the polling worker, so the running room's
        // trigger volume is fetched again soon after each change.
        reLoadTriggerVolume();

        return true;
    }

    /**
     * Sends with a fixed 3 s ack wait and without first waiting for the link. Success means the
     * core returned a positive count, whatever the reply command was.
     */
    private synchronized boolean SendToBS(int nCmd, byte[] pBuffer, int nDataLen, int nModuleFlag) {

        log.print("SendToBS nCmd:" + nCmd);

        ITCData.Send_Bs_Data pSendBSData = new ITCData.Send_Bs_Data();
        pSendBSData.nModuleFlag = nModuleFlag;
        pSendBSData.nCmd = nCmd;
        if (pBuffer != null)
            System.arraycopy(pBuffer, 0, pSendBSData.byData, 0, nDataLen);
        pSendBSData.nDataLen = nDataLen;
        pSendBSData.nPort = 0;
        pSendBSData.bWaitAck = true;
        pSendBSData.nWaitTime = 3000;

        int nRet = pMain.SendToBSByModule(pSendBSData, m_pRecvBSData);

        log.print("SendToBS Result :" + nRet + " RecvCmd:" + m_pRecvBSData.nCmd + " len:" + m_pRecvBSData.nDataLen);

        if (nRet > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets every configured room to a single-type 0..100 entry at volume 0 and unmuted. Existing
     * objects are reused, so flags not set here, such as off, fixed and room mute, keep their old
     * values.
     */
    public void initVolume() {
        VolumeInfo info = null;
        for (int intRoomID : pMain.mDBParser.getRooms()) {
            info = getVolumeInfo(intRoomID);

            if (info == null)
                info = new VolumeInfo();
            info.setiRoomId(intRoomID);
            info.setVolumeType(1);
            info.setStrRoomName(pMain.mDBParser.getRoomData(intRoomID).info.obj.name);
            info.setiMinVolValue(0);
            info.setiMaxVolValue(100);
            info.setiOrgMinVolValue(0);
            info.setiOrgMaxVolValue(100);
            info.setiCurrentVolValue(0);
            info.setMute(false);

            setVolumeInfo(intRoomID, info);
        }
    }

    /**
     * Queries every configured room in turn, 20 ms apart. A room without an entry starts as type 0
     * with a 0..0 range. When a query fails, the entry keeps its earlier or initial values. From a
     * reply, only the room-mute flag is taken for mute, and the original range goes into the pair
     * RequestSetDMZVolume reads.
     */
    public void loadRoomVolume() {
        VolumeInfo info = null;
        for (int intRoomID : pMain.mDBParser.getRooms()) {
            info = getVolumeInfo(intRoomID);

            if (info == null) {
                info = new VolumeInfo();
                info.setStrRoomName(pMain.mDBParser.getRoomData(intRoomID).info.obj.name);
                info.setVolumeType(0);

                info.setiMinVolValue(0);
                info.setiMaxVolValue(0);
                info.setiOrgMinVolValue(0);
                info.setiOrgMaxVolValue(0);

                info.setiCurrentVolValue(0);
                info.setiDmsZoneState( 0 );
                info.setFixed(false);
                info.setMute(false);
                info.setRoomMute(false);
            }

            ITCData.VolumeInfomations volumeInfomations = GetRoomVolumeInfos(intRoomID);

            info.setiRoomId(intRoomID);

            if (volumeInfomations != null) {
                info.setVolumeType(volumeInfomations.byVolumeType);

                info.setiMinVolValue(volumeInfomations.wMinVolumeLevel);
                info.setiMaxVolValue(volumeInfomations.wMaxVolumeLevel);
                info.setiOrgMinVolValue(volumeInfomations.wOrgMinVolumeLevel);
                info.setiOrgMaxVolValue(volumeInfomations.wOrgMaxVolumeLevel);

                info.setiCurrentVolValue(volumeInfomations.wCurrentVolumeLevel);
                if( volumeInfomations.byVolumeType == 0 ) {
                    info.setRoomMute(false);
                } else {
                    info.setRoomMute( volumeInfomations.wMuteStatus == 0 ? false : true );
                }
            }
            setVolumeInfo(intRoomID, info);

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the last-fetch record and wakes VolumeWorkThread without queuing an event, so its
     * idle branch polls the trigger volume right away instead of after its 1 s wait.
     */
    public void reLoadTriggerVolume() {

        volRoomID = -1;
        volDeviceID = -1;

        if (mVolumeWorkThread == null || mVolumeWorkThread.getState() == Thread.State.NEW || mVolumeWorkThread.getState() == Thread.State.TERMINATED) {
            mVolumeWorkThread = new VolumeWorkThread();
            mVolumeWorkThread.setName("VolumeWorkThread");
            mVolumeWorkThread.setPriority(Thread.NORM_PRIORITY);
            mVolumeWorkThread.start();
        }

        if (mVolumeWorkThread != null) {
            mVolumeWorkThread.setEventEmpty();
        }

    }

    /**
     * Fetches the trigger volume for roomID and deviceID and copies it into the room's entry. It
     * returns true only when data came back. Off follows the zone state only for type 2. A null
     * result, from a failure or from the last-fetch check, clears mute and still stores the entry.
     */
    public boolean loadTriggerVolume(int roomID, int deviceID ) {

        VolumeInfo info = getVolumeInfo(roomID);
        if (info == null)
            info = new VolumeInfo();

        boolean bResult = false;

        ITCData.VolumeInfomations volumeInfomations = GetTriggerVolumeInfos(roomID, deviceID);

        info.setiRoomId(roomID);

        if (volumeInfomations != null) {
            log.print("[loadTriggerVolume] volumeInfomations : " + volumeInfomations);
            info.setVolumeType(volumeInfomations.byVolumeType);
            info.setStrRoomName(pMain.mDBParser.getRoomData(roomID).info.obj.name);

            info.setiMinVolValue(volumeInfomations.wMinVolumeLevel);
            info.setiMaxVolValue(volumeInfomations.wMaxVolumeLevel);
            info.setiRoomOrgMinVolValue(volumeInfomations.wOrgMinVolumeLevel);
            info.setiRoomOrgMaxVolValue(volumeInfomations.wOrgMaxVolumeLevel);

            info.setiCurrentVolValue(volumeInfomations.wCurrentVolumeLevel);
            if( volumeInfomations.byVolumeType == 0 ) {
                info.setMute(false);
            } else {
                info.setMute(volumeInfomations.wMuteStatus == 0 ? false : true);
            }
            info.setiDmsZoneState( volumeInfomations.byDmsZoneState );

            log.print("[loadTriggerVolume] byVolumeType : " + volumeInfomations.byVolumeType);
            if (  volumeInfomations.byVolumeType == 2  ) {
                if (volumeInfomations.byDmsZoneState == 0)
                    info.setOff(true);
                else
                    info.setOff(false);
            }
            bResult = true;
        } else {
            info.setMute( false );
        }
        setVolumeInfo(roomID, info);

        return bResult;
    }

    /**
     * Single-room form of the bulk load. It also sets mute, room name and zone state, and marks a
     * multi-type room off when its zone state is 0. The original range goes into the room pair
     * that SetRoomVolume maps through.
     */
    public void loadRoomVolume(int roomID) {

        VolumeInfo info = getVolumeInfo(roomID);
        if (info == null)
            info = new VolumeInfo();

        ITCData.VolumeInfomations volumeInfomations = GetRoomVolumeInfos(roomID);

        log.print("[loadVolume] volumeInfomations : " + volumeInfomations);

        info.setiRoomId(roomID);

        if (volumeInfomations != null) {
            info.setVolumeType(volumeInfomations.byVolumeType);
            info.setStrRoomName(pMain.mDBParser.getRoomData(roomID).info.obj.name);

            info.setiMinVolValue(volumeInfomations.wMinVolumeLevel);
            info.setiMaxVolValue(volumeInfomations.wMaxVolumeLevel);
            info.setiRoomOrgMinVolValue(volumeInfomations.wOrgMinVolumeLevel);
            info.setiRoomOrgMaxVolValue(volumeInfomations.wOrgMaxVolumeLevel);

            info.setiCurrentVolValue(volumeInfomations.wCurrentVolumeLevel);
            if( volumeInfomations.byVolumeType == 0 ) {
                info.setRoomMute( false );
                info.setMute(false);
            } else {
                info.setRoomMute( volumeInfomations.wMuteStatus == 0 ? false : true );
                info.setMute(volumeInfomations.wMuteStatus == 0 ? false : true);
            }
            info.setiDmsZoneState( volumeInfomations.byDmsZoneState );

            if (  volumeInfomations.byVolumeType == 2  ) {
                if (volumeInfomations.byDmsZoneState == 0)
                    info.setOff(true);
                else
                    info.setOff(false);
            }
        }
        setVolumeInfo(roomID, info);
    }

    private void setVolumeInfo(int roomID, VolumeInfo info) {
        // Replaces any entry for roomID. The table is static, so entries last until a constructor
        // or close() clears it.
        sVolInfos.put(roomID, info);
    }

    /**
     * Returns null for a room never stored; some callers check for this and create a new
     * VolumeInfo.
     */
    public VolumeInfo getVolumeInfo(int roomID) {
        return sVolInfos.get(roomID);
    }

    /**
     * True when there is no polling worker or its queue is empty, which is when
     * VolumeWorkThread.setEvent would accept a new event rather than drop it.
     */
    public boolean isAvailWorkThreadRequest() {
        log.print("[setsVolume] isAvailWorkThreadRequest !!!");

        if (mVolumeWorkThread == null) {
            log.print("[setsVolume] isAvailWorkThreadRequest mVolumeWorkThread null");
            return true;
        }

        if (mVolumeWorkThread.mRequest != null) {
            log.print("[setsVolume] isAvailWorkThreadRequest mRequest not null");

            synchronized (mVolumeWorkThread.mRequest) {
                if (mVolumeWorkThread.mRequest.isEmpty()) {
                    log.print("[setsVolume] isAvailWorkThreadRequest mVolumeWorkThread.mRequest isEmpty");
                    return true;
                }
                log.print("[setsVolume] isAvailWorkThreadRequest mVolumeWorkThread.mRequest not isEmpty!");
            }
        }
        return false;
    }

    /**
     * Queues an event on VolumeWorkThread, starting a new one first if it is missing, not started
     * or terminated. setEvent updates the UI at once, but queues the event only if nothing is
     * pending.
     */
    public void DoVolumeEvent(ITCData.EventInfo event) {

        log.print("[DoVolumeEvent] ++ !!!");

        if (mVolumeWorkThread == null || mVolumeWorkThread.getState() == Thread.State.NEW || mVolumeWorkThread.getState() == Thread.State.TERMINATED) {
            mVolumeWorkThread = new VolumeWorkThread();
            mVolumeWorkThread.setName("VolumeWorkThread");
            mVolumeWorkThread.setPriority(Thread.NORM_PRIORITY);
            mVolumeWorkThread.start();
        }

        if (mVolumeWorkThread != null) {
            mVolumeWorkThread.setEvent(event);
        }
        log.print("[DoVolumeEvent] -- !!!");
    }

    /**
     * Replaces anything still queued with this event, so a final slider position supersedes
     * pending steps. It does nothing when no worker exists, because it never starts one.
     */
    public void DoVolumeEventLast(ITCData.EventInfo event) {

        log.print("[DoVolumeEvent] ++ !!!");

        if (mVolumeWorkThread != null) {
            mVolumeWorkThread.setEventLast(event);
        }
        log.print("[DoVolumeEvent] -- !!!");
    }

    /**
     * Adds nVolume to the stored UI volume of each listed room, where ALL_LINK_VOLUME means the
     * running room, clamps it to that room's UI range, clears mute and refreshes once. Single-type
     * rooms, the running room included, are skipped. For example, a step of -1 on a multi room at
     * 0 stays at 0.
     */
    public void updateAllLinkVolume(ArrayList<Integer> roomIds, int nVolume, int nModule) {
        for (int intRoomID : roomIds) {
            int id = intRoomID;
            if (id == ALL_LINK_VOLUME)
                id = pMain.m_nRunRoomID;

            VolumeInfo info = sVolInfos.get(id);

            if( info.getVolumeType() == 1 && id != ALL_LINK_VOLUME )
                continue;

            int nVol = info.getiCurrentVolValue();
            int nMin = info.getiMinVolValue();
            int nMax = info.getiMaxVolValue();
            nVol += nVolume;

            if (nVol < nMin)
                nVol = nMin;
            if (nVol > nMax)
                nVol = nMax;

            info.setMute(false);
            info.setiCurrentVolValue(nVol);
            setVolumeInfo(id, info);
            log.print("[RequestSetDMZVolumeAll] nRoomID:" + info.getiRoomId() + " nVol:" + nVol);
        }
        RefreshVolumeUI(type, nModule);
    }

    /**
     * The only consumer of volume events. Each pass takes one event; when there is none, it runs
     * the idle poll and then waits up to 1 s on the queue. Any exception ends the thread, and the
     * next DoVolumeEvent or reLoadTriggerVolume starts a new one.
     */
    private class VolumeWorkThread extends Thread {

        private boolean mThreadStop = false;
        public LinkedList<ITCData.EventInfo> mRequest = new LinkedList<>();

        /**
         * A new worker resets the last-fetch record, so a restarted thread queries the trigger
         * volume again.
         */
        public VolumeWorkThread() {
            this.mThreadStop = false;
            volRoomID = -1;
            volDeviceID = -1;
        }

        @Override
        public void run() {

            while (!mThreadStop) {
                try {
                    ITCData.EventInfo event = null;
                    synchronized (mRequest) {
                        event = mRequest.poll();
                    }

                    if (mThreadStop)
                        break;

                    if (event == null) {

                        // The idle poll runs only when the core start state is 6, no macro or
                        // room-link procedure is running, the volume module is closed, download
                        // mode is off and the core is not protecting events.
                        if (pMain.mStartState == 6
                                && pMain.IsWorkMacro() == false
                                && pMain.m_pRoomManager.isLinkProc() == false
                                && mModuleManager.isRunning(ITCData.ModuleID.MODULE_VOLUME) == false
                                && pMain.m_bDownloadMode == false
                                && pMain.isProtectEvent() == false
                                ) {

                            // The trigger volume is polled only without the MQTT volume model.
                            // After a successful load the rooms module redraws, and the last-fetch
                            // record is reset so the next idle pass queries again.
                            if (TCCore.MODEL.bIsSupportMQTTVolume == false
                                    && loadTriggerVolume(pMain.m_nRunRoomID, pMain.m_nRunDeviceID )) {

                                // 볼륨리스트 업데이트 하기
                                if ( mModuleManager.isRunning(ITCData.ModuleID.MODULE_ROOMS))
                                    ((RoomMainModule) mModuleManager.getModule(ITCData.ModuleID.MODULE_ROOMS)).updateVolume();

                                volRoomID = -1;
                                volDeviceID = -1;
                            }

                            // core button bar update
                            CoreBtnBar coreBtnBar = TCApp.getCoreBtnBar();
                            if (coreBtnBar != null)
                                coreBtnBar.updateView();
                        }

                        // The wait on the queue lets setEvent, setEventLast and setEventEmpty wake
                        // the loop before the second is up.
                        synchronized (mRequest) {
                            mRequest.wait(1000);
                        }

                        continue;
                    }

                    // event.arg1 is the room ID, arg2 the slider value, obj a Boolean tracking
                    // flag for slider events, and module the module that sent the event.
                    int module = event.module;
                    int roomID = event.arg1;
                    VolumeInfo info = VolumeManager.this.getVolumeInfo( roomID );

                    log.print("[SetVolume] event.cmd : " + event.cmd);
                    m_bStartVolume = true;

                    // Cleared for every event; only CMD_VOL_PROGRESS sets it, so SetRoomVolume
                    // skips its read-back only while handling slider moves.
                    isProgressDrag = false;
                    // SetRoomVolume 의 nType : 0 = 볼륨 설정, 1 = mute, 2 = vol up, 3 = vol down
                    switch (event.cmd) {
                        case VolumeManager.CMD_VOL_DOWN:
                            log.print("[jsmith] [run] " + "CMD_VOL_DOWN : info.getiCurrentVolValue() : " + info.getiCurrentVolValue());
                            // For the link entry, setEvent has already written the new values into
                            // each room, so the worker only sends all stored volumes.
                            if( roomID == ALL_LINK_VOLUME ) {
                                RequestSetDMZVolumeAll( m_arrLinkRoomIDs );
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }


                            // For the rooms module, setEvent changed nothing, so the step is taken
                            // here from the stored value. One-way rooms get a step command, and
                            // other rooms an absolute level.
                            if( module == ITCData.ModuleID.MODULE_ROOMS ) {
                                if (info.getVolumeType() == VOLUME_TYPE_ONEWAY)
                                    SetRoomVolume(roomID, 3, info.getiCurrentVolValue() - 1, module);
                                else
                                    SetRoomVolume(roomID, 0, info.getiCurrentVolValue() - 1, module);
                            } else {
                                // Link state 0 sends the stored value under the cached trigger
                                // code; a linked room goes through SetRoomVolume with a step taken
                                // from the stored value.
                                int nLinkState = pMain.m_pStatusBarData.GetDataRoomLinkState( roomID );
                                if( nLinkState == 0 ) {
                                    RequestSetVolumeByTriggerCode( roomID, info.getiCurrentVolValue(), module );
                                } else {
                                    if( info.getVolumeType() == VOLUME_TYPE_ONEWAY )
                                        SetRoomVolume(roomID, 3, info.getiCurrentVolValue() - 1, module);
                                    else
                                        SetRoomVolume(roomID, 0, info.getiCurrentVolValue() - 1, module);
                                }
                            }

                            break;
                        case VolumeManager.CMD_VOL_UP:

                            log.print("[jsmith] [run] " + "CMD_VOL_UP : info.getiCurrentVolValue() : " + info.getiCurrentVolValue());
                            if( roomID == ALL_LINK_VOLUME ) {
                                RequestSetDMZVolumeAll( m_arrLinkRoomIDs );
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                            if( module == ITCData.ModuleID.MODULE_ROOMS ) {
                                if (info.getVolumeType() == VOLUME_TYPE_ONEWAY)
                                    SetRoomVolume(roomID, 2, info.getiCurrentVolValue() + 1, module);
                                else
                                    SetRoomVolume(roomID, 0, info.getiCurrentVolValue() + 1, module);
                            } else {
                                int nLinkState = pMain.m_pStatusBarData.GetDataRoomLinkState( roomID );
                                if( nLinkState == 0 ) {
                                    RequestSetVolumeByTriggerCode( roomID, info.getiCurrentVolValue(), module );
                                } else {
                                    if( info.getVolumeType() == VOLUME_TYPE_ONEWAY )
                                        SetRoomVolume(roomID, 2, info.getiCurrentVolValue() + 1, module);
                                    else
                                        SetRoomVolume(roomID, 0, info.getiCurrentVolValue() + 1, module);
                                }
                            }

                            break;
                        case VolumeManager.CMD_VOL_MUTE:
                            // For the link entry, every linked room is set to the opposite of the
                            // combined entry's mute. A single room toggles from its room-mute
                            // flag, with value 1 meaning mute.
                            if( roomID == ALL_LINK_VOLUME ) {
                                log.print("ALL_LINK_VOLUME isMute : " + info.isMute());

                                if( info.isMute() ) {
                                    RequestSetDMZAllMute(m_arrLinkRoomIDs, false, module);
                                } else {
                                    RequestSetDMZAllMute(m_arrLinkRoomIDs, true, module);
                                }

                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            log.print("[SetVolume] info.isRoomMute() : " + info.isRoomMute());

                            if( info.isRoomMute() )
                                SetRoomVolume(roomID, 1, 0, module);
                            else
                                SetRoomVolume(roomID, 1, 1, module);
                            VolumeManager.this.RefreshVolumeUI( type, module );
                            break;

                        // For slider events, the link entry sends all stored values. The rooms
                        // module, and base stations older than version 3.0.2021.03241, set the
                        // level through SetRoomVolume. Newer base stations use the trigger code
                        // when the room is not linked.
                        case VolumeManager.CMD_VOL_PROGRESS:

                            log.print("[jsmith] [run] " + "CMD_VOL_PROGRESS : info.getiCurrentVolValue() : " + info.getiCurrentVolValue());

                            isProgressDrag = true;
                            int nStep = event.arg2;
                            // obj must hold a Boolean for slider events; any other type throws,
                            // which ends the thread.
                            boolean bTracking = (Boolean) event.obj;
                            if( roomID == ALL_LINK_VOLUME ) {
                                RequestSetDMZVolumeAll( m_arrLinkRoomIDs );
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else if( module == ITCData.ModuleID.MODULE_ROOMS ) {
                                SetRoomVolume( roomID, 0, nStep, module );
                            } else if( BackwardCompatibility.isBackward( pMain.mBaseStationInfo.getVersion(), "3.0.2021.03241") ) {
                                // 이전버전 호환성을 위해 SetRoomVolume() 사용
                                SetRoomVolume( roomID, 0, nStep, module );
                            } else {
                                int nLinkState = pMain.m_pStatusBarData.GetDataRoomLinkState( roomID );
                                if( nLinkState == 0 ) {
                                    RequestSetVolumeByTriggerCode( roomID, nStep, module );
                                } else {
                                    SetRoomVolume( roomID, 0, nStep, module );
                                }
                            }
                            info.setTracking(bTracking);
                            break;
                    }


                    // Keeps consecutive events at least 100 ms apart before the next poll.
                    Thread.sleep(100);

                } catch (Exception e) {
                    // Any exception stops the worker. The finally block still clears
                    // m_bStartVolume, and the next DoVolumeEvent starts a new thread.
                    log.e(" " + e.getMessage());
                    e.printStackTrace();
                    mThreadStop = true;
                    break;
                } finally {
                    m_bStartVolume = false;
                }
            }
        }

        /**
         * For the link entry, a step adds ±1 to every linked room. A slider event adds the
         * difference between the target and the combined entry's volume, so target 60 against 45
         * adds 15 to each room. For other modules a single room is stepped or set within its UI
         * range. Presses that arrive while an event is pending change only the stored value, and
         * the worker later sends what is stored.
         */
        public void setEvent(ITCData.EventInfo event) {

            // UI 값을 먼저 갱신한 뒤, 요청 큐가 비어 있을 때만 이벤트를 넣는다.
            int module = event.module;
            int lRoomID = event.arg1;
            if( lRoomID == ALL_LINK_VOLUME ) {
                switch ( event.cmd ) {
                    case VolumeManager.CMD_VOL_DOWN:
                        updateAllLinkVolume( m_arrLinkRoomIDs, -1, event.module );
                        break;
                    case VolumeManager.CMD_VOL_UP:
                        updateAllLinkVolume( m_arrLinkRoomIDs, +1, event.module );
                        break;
                    case VolumeManager.CMD_VOL_PROGRESS:
                        int nVolume = event.arg2 - getVolumeInfo(event.arg1).getiCurrentVolValue();
                        updateAllLinkVolume( m_arrLinkRoomIDs, nVolume, event.module );
                        break;
                }
            } else if( module != ITCData.ModuleID.MODULE_ROOMS ) {
                VolumeInfo info = VolumeManager.this.getVolumeInfo(lRoomID);
                int nMin = info.getiMinVolValue();
                int nMax = info.getiMaxVolValue();
                switch (event.cmd) {
                    case VolumeManager.CMD_VOL_DOWN:
                        int nVolume = info.getiCurrentVolValue() - 1;
                        log.print("[jsmith] [SetVolume] " + "CMD_VOL_DOWN : nVolume : " + nVolume);
                        // A single-type room is left unchanged by a step here; its level moves
                        // only through the worker's send.
                        if ( info.getVolumeType() == 1 )
                            break;
                        if (nVolume < nMin)
                            nVolume = nMin;
                        if (nVolume > nMax)
                            nVolume = nMax;
                        info.setMute(false);
                        info.setiCurrentVolValue(nVolume);
                        VolumeManager.this.setVolumeInfo(lRoomID, info);
                        VolumeManager.this.RefreshVolumeUI(type, module);
                        break;
                    case VolumeManager.CMD_VOL_UP:
                        nVolume = info.getiCurrentVolValue() + 1;
                        log.print("[jsmith] [SetVolume] " + "CMD_VOL_UP : nVolume : " + nVolume);
                        if ( info.getVolumeType() == 1 )
                            break;
                        if (nVolume < nMin)
                            nVolume = nMin;
                        if (nVolume > nMax)
                            nVolume = nMax;
                        info.setMute(false);
                        info.setiCurrentVolValue(nVolume);
                        VolumeManager.this.setVolumeInfo(lRoomID, info);
                        VolumeManager.this.RefreshVolumeUI(type, module);
                        break;
                    case VolumeManager.CMD_VOL_PROGRESS:
                        nVolume = event.arg2;
                        if (nVolume < nMin)
                            nVolume = nMin;
                        if (nVolume > nMax)
                            nVolume = nMax;
                        info.setMute(false);
                        info.setiCurrentVolValue(nVolume);
                        VolumeManager.this.setVolumeInfo(lRoomID, info);
                        VolumeManager.this.RefreshVolumeUI(type, module);
                        break;
                }
            }

            synchronized (mRequest) {
                if (this.mRequest.isEmpty()) {
                    this.mRequest.addLast(event);
                    this.mRequest.notifyAll();
                }
            }
        }

        /**
         * Does the same UI update as setEvent, except that single-type rooms are stepped too,
         * because there is no type check here.
         */
        public void setEventLast(ITCData.EventInfo event) {

            // UI 값을 먼저 갱신한 뒤, 대기 중인 요청을 지우고 마지막 이벤트만 남긴다.
            int module = event.module;
            int lRoomID = event.arg1;
            if( lRoomID == ALL_LINK_VOLUME ) {
                switch ( event.cmd ) {
                    case VolumeManager.CMD_VOL_DOWN:
                        updateAllLinkVolume( m_arrLinkRoomIDs, -1, event.module );
                        break;
                    case VolumeManager.CMD_VOL_UP:
                        updateAllLinkVolume( m_arrLinkRoomIDs, +1, event.module );
                        break;
                    case VolumeManager.CMD_VOL_PROGRESS:
                        int nVolume = event.arg2 - getVolumeInfo(event.arg1).getiCurrentVolValue();
                        updateAllLinkVolume( m_arrLinkRoomIDs, nVolume, event.module );
                        break;
                }
            } else if( module != ITCData.ModuleID.MODULE_ROOMS ) {
                VolumeInfo info = VolumeManager.this.getVolumeInfo(lRoomID);
                int nMin = info.getiMinVolValue();
                int nMax = info.getiMaxVolValue();
                switch (event.cmd) {
                    case VolumeManager.CMD_VOL_DOWN:
                        int nVolume = info.getiCurrentVolValue() - 1;
                        if (nVolume < nMin)
                            nVolume = nMin;
                        if (nVolume > nMax)
                            nVolume = nMax;
                        info.setMute(false);
                        info.setiCurrentVolValue(nVolume);
                        VolumeManager.this.setVolumeInfo(lRoomID, info);
                        VolumeManager.this.RefreshVolumeUI(type, module);
                        break;
                    case VolumeManager.CMD_VOL_UP:
                        nVolume = info.getiCurrentVolValue() + 1;
                        if (nVolume < nMin)
                            nVolume = nMin;
                        if (nVolume > nMax)
                            nVolume = nMax;
                        info.setMute(false);
                        info.setiCurrentVolValue(nVolume);
                        VolumeManager.this.setVolumeInfo(lRoomID, info);
                        VolumeManager.this.RefreshVolumeUI(type, module);
                        break;
                    case VolumeManager.CMD_VOL_PROGRESS:
                        nVolume = event.arg2;
                        if (nVolume < nMin)
                            nVolume = nMin;
                        if (nVolume > nMax)
                            nVolume = nMax;
                        info.setMute(false);
                        info.setiCurrentVolValue(nVolume);
                        VolumeManager.this.setVolumeInfo(lRoomID, info);
                        VolumeManager.this.RefreshVolumeUI(type, module);
                        break;
                }
            }

            synchronized (mRequest) {
                this.mRequest.clear();
                this.mRequest.addLast(event);
                this.mRequest.notifyAll();
            }
        }

        /**
         * Wakes a waiting worker without adding an event, so it runs its idle poll at once.
         */
        public void setEventEmpty() {
            synchronized (mRequest) {
                this.mRequest.notifyAll();
            }
        }

        /**
         * Sets the stop flag, empties the queue, and wakes and interrupts the thread. The loop
         * checks the flag after each poll and exits.
         */
        public void stopThread() {
            try {
                mThreadStop = true;
                synchronized (mRequest) {
                    this.mRequest.clear();
                    this.mRequest.notifyAll();
                }
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs hard-button events one at a time. A press starts a hold for the button, prepares TSP
     * data when needed and runs the button's macro through DoAction. A release with cmd 1 or 3
     * ends the hold. The loop waits on the queue with no timeout, so only setEvent or stopThread
     * wakes it.
     */
    private class CoreButtonWorkThread extends Thread {

        private boolean mThreadStop = false;
        private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<>();

        public CoreButtonWorkThread() {
            this.mThreadStop = false;
        }

        @Override
        public void run() {

            while (!mThreadStop) {
                try {
                    ITCData.EventInfo event = null;
                    synchronized (mRequest) {
                        if (this.mRequest.isEmpty()) {
                            this.mRequest.wait();
                            continue;
                        }
                    }

                    synchronized (mRequest) {
                        event = this.mRequest.poll();
                    }

                    if (event == null || mThreadStop)
                        continue;

                    // obj must hold the button ID as a Long, as DoVolumeAction provides; any other
                    // type throws and ends the thread.
                    long id = (Long) event.obj;
                    switch (event.cmd) {
                        case VolumeManager.CMD_VOL_DOWN:
                            m_bStartVolume = true;
                            log.print("[DoVolumeAction] ACTION_DOWN");

                            // While a button is held, a repeated press of the same ID 275 or 276
                            // is ignored, so its macro is not started again.
                            if (m_bVolumeHolding && (id == 276 || id == 275) && m_nVolValue == id) {
                                log.print("[DoVolumeAction] already volume going down.");
                                break;
                            }

                            m_nVolValue = id;
                            m_bVolumeHolding = true;

                            int nDmsTemp = VolumeManager.this.pMain.m_pStatusBarData.GetDMSZoneInfo();
                            log.print("[DoVolumeAction] nDMSType:" + nDmsTemp);
                            int nLinkUseTemp = VolumeManager.this.pMain.m_pStatusBarData.GetDataRoomLinkState();
                            log.print("[DoVolumeAction] ACTION_DOWN Link:" + nLinkUseTemp);

                            // With no link and DMS zone info 2, and the volume module closed, TSP
                            // data is requested once after each reset; otherwise only timer 26 is
                            // armed again for 5 s.
                            if( nLinkUseTemp == 0 && nDmsTemp == 2 ) {
                                if( mModuleManager.isRunning(ITCData.ModuleID.MODULE_VOLUME) == false ) {
                                    log.print("[DoVolumeAction] SET TSP2000 INFO!!");
                                    if (m_bTSPReset) {
                                        if (SetTSPInfo() == false) {
                                            pMain.SetTimer(26, 5000);
                                        }
                                    } else {
                                        pMain.SetTimer(26, 5000);
                                    }
                                }
                            }

                            DoAction( id );
                            break;
                        case VolumeManager.CMD_VOL_UP:
                            m_bStartVolume = false;
                            m_nVolValue = -1;
                            m_bVolumeHolding = false;
                            break;
                        case VolumeManager.CMD_VOL_PROGRESS:
                            m_bStartVolume = false;
                            m_nVolValue = -1;
                            m_bVolumeHolding = false;
                            break;
                    }
                    Thread.sleep(10);

                } catch (Exception e) {
                    e.printStackTrace();
                    mThreadStop = true;
                    break;
                }
            }
        }

        /**
         * Drops the event when one with the same cmd is already queued, so repeated presses while
         * the worker is busy become one. A release still queues behind a press, because its cmd
         * differs.
         */
        public void setEvent(ITCData.EventInfo event) {
            synchronized (mRequest) {

                boolean bFilter = false;

                // 같은 cmd의 이벤트가 이미 대기 중이면 추가하지 않는다.
                if (mRequest != null && mRequest.size() > 0) {
                    Iterator<ITCData.EventInfo> ite = mRequest.iterator();
                    ITCData.EventInfo tmpEvent = null;

                    while (ite.hasNext()) {
                        tmpEvent = ite.next();
                        if (tmpEvent.cmd == event.cmd) {
                            bFilter = true;
                            break;
                        }
                    }
                }

                if (bFilter == false) {
                    this.mRequest.addLast(event);
                    this.mRequest.notifyAll();
                }
            }
        }

        /**
         * Same shutdown as the polling worker. The interrupt also breaks a sleep inside DoAction,
         * which catches the exception and returns.
         */
        public void stopThread() {
            try {
                mThreadStop = true;
                synchronized (mRequest) {
                    this.mRequest.clear();
                    this.mRequest.notifyAll();
                }
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
