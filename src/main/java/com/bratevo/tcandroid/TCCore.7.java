package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnMCS;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.corebar.CoreBtnBar;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.doorstation.DSManager;
import com.bratevo.tcandroid.module.ipcam.IPCamMQTTHelper;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.volume.VolumeMainModule;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class TCCore {
    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
    public static final ITCData.TCModel MODEL = new ITCData.TCModel();

    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public VolumeManager m_pVolumeManager = null;
    public RoomManager m_pRoomManager = null;
    public ITCData.Recv_Bs_Data m_pRecvDMData = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
    public CConnBS m_pConnBS = null;
    public CConnReceiverBSS m_pCConnReceiverBSS = null;
    public CConnMCS m_pConnMCS = null;
    public WorkMacroThread tWorkMacro = null;
    public boolean m_bSuccessUDP = false;
    public boolean m_bOffSite = false;
    public int m_szBSSRecvPort = -1;
    public int m_szBSSTempPort = -1;
    public SocketAddress m_addrSenderSock = null;
    public SocketAddress m_addrTempSock = null;
    public boolean m_bSetupMode = false;
    public boolean m_bIsBusyMacro_Remote;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public ArrayList<CShortcutsInfo> pArrShortcuts;

    private TCApp mApp;

    /* Macro state flags */
    public enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    }

    /**
     * Commands 5 (macro), 18 (room macros) and 7 (run module) are handled here. Other commands
     * fall through and return 0.
     */
    public int ModuleCommandProc(int cmd, ITCData.Module_WParam wParam,
            ITCData.Module_LParam lParam) {
        byte[] v_data = null;
        int nModule = 0;
        int nRoomID = 0;
        boolean bIsRoomChanged = false;
        boolean bIsModuleChangedForRoom = false;

        // In setup mode every module command is refused with -1 before anything else runs.
        if(true == m_bSetupMode)
        {
            log.print("[ModuleCommandProc]-Is Setup Mode\r\n");
            return -1;
        }

        switch(cmd)
        {
            case 5:      // Macro

                boolean bPressHold = lParam.bPressHold;
                TimeCheck.print("[SpeedTest] MacroStart");

                // The macro result is returned as is, bypassing the end-of-method log.
                return DoAction(wParam.macro, bPressHold);

            case 18:
                List<TC_CoreModel.Macro> listmacro = mDBParser.getRoomMacro(m_nRunRoomID);
                // A room with no macros, or a null macro list, falls back to SendRoomCommand.
                // Otherwise the room's macros are re-dispatched as a press-and-hold macro command.
                if(listmacro == null)
                {
                    SendRoomCommand();
                }
                else if(listmacro.size()<=0)
                {
                    SendRoomCommand();
                }else {

                    ITCData.Module_WParam param = new ITCData.Module_WParam();
                    param.macro = listmacro;
                    ITCData.Module_LParam param2 = new ITCData.Module_LParam();
                    param2.bPressHold = true;

                    ModuleCommandProc(5, param, param2);
                }
                break;

            case 7:
                try {
                    nModule = wParam.nData;
                    ITCData.Run_Data_Default pRunData = new ITCData.Run_Data_Default();
                    log.print("[ModuleCommandProc]-MC_RUN_MODULE-Module=" + nModule);

                    // Check Room Change
                    bIsModuleChangedForRoom = false;
                    if(nModule == 1) {

                        // Check RoomID Changed
                        if(-1 == lParam.nData)
                            nRoomID = mDBParser.getDefaultRoomID();
                        else {
                            pRunData = lParam.pRunData;
                            nRoomID = pRunData.nRoomID;
                        }
                        log.print("[ModuleCommandProc]-MC_RUN_MODULE-RoomID=" + nRoomID);
                        log.print("[ModuleCommandProc]-MC_RUN_MODULE-DeviceID=" + pRunData.nDeviceID);
                        log.print("[ModuleCommandProc]-MC_RUN_MODULE-m_nRunRoomID=" + m_nRunRoomID);

                        // The title-bar timer gets the metadata of the room being left, because
                        // m_nRunRoomID is only updated further down, once the new room data has
                        // loaded.
                        if(m_nRunRoomID != nRoomID) {
                            bIsRoomChanged = true;
                            bIsModuleChangedForRoom = true;

                            TitleBar pTopBar = TCApp.getTitleBar();
                            if(pTopBar != null)
                            {
                                pTopBar.SetUiTimer(107, 0, m_pRoomManager.GetMetaData(m_nRunRoomID));
                            }

                        }
                        else
                            bIsRoomChanged = false;

                        // Load New RoomData
                        TC_CoreModel.Room pRoomData = mDBParser.getRoomData(nRoomID);
                        // An unknown room ID returns here and leaves m_nRunRoomID as it was, even
                        // though the title-bar timer may already have been set above.
                        if(pRoomData == null) {
                            return 0;
                        }
                        log.print("[ModuleCommandProc]-MC_RUN_MODULE-pRoomData.id=" + pRoomData.id);
                        m_nRunRoomID = pRoomData.id;

                        if(bIsRoomChanged) {
                            // Shortcuts are reloaded only when the room actually changes.
                            pArrShortcuts = loadShortcuts();
                        }

                        // MQTT failures are caught here so that a broken connection doesn't stop
                        // the room background, hard keys and volume from loading.
                        try {
                            if(!m_bOffSite){
                                MODEL.bIsSupportMQTTVolume = true;
                            }else { // m_bOffSite is true;
                                MODEL.bIsSupportMQTTVolume = false;
                            }

                            log.d("[MQTTService] m_bOffSite : " + m_bOffSite + ", MODEL.bIsSupportMQTTVolume : " + MODEL.bIsSupportMQTTVolume);

                            // This runs every time module 1 starts on site, not only when the room
                            // changes.
                            if(MODEL.bIsSupportMQTTVolume) {
                                reqMQTTConnect();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Update Room Background
                        if(bIsRoomChanged)
                        {
                            loadBackground(m_nRunRoomID);  // Load Background
                            SetTimer(43, 100, m_nRunRoomID, null);
                            mDBParser.loadHardButtons(m_nRunRoomID);    //Hardkey Refresh
                            m_pVolumeManager.loadRoomVolume(m_nRunRoomID);
                            CoreBtnBar btnBar = TCApp.getCoreBtnBar();
                            if(btnBar != null) {
                                btnBar.updateView();
                            }
                        }

                        // A device ID of 0 or more opens that device directly and returns 1,
                        // skipping the module command and the finishAllModule call below.
                        // Otherwise the room's startup device is recorded and the module starts
                        // normally.
                        if(pRunData.nDeviceID >= 0)
                        {
                            log.print("[ModuleCommandProc]-MC_RUN_MODULE-LoadDevice-DeviceID=" + pRunData.nDeviceID);
                            mApp.getModuleManager().quitModule(2);
                            StopNotiWait1(10000);
                            ITCData.RunMetaData data = new ITCData.RunMetaData();
                            data.nDeviceID = pRunData.nDeviceID;
                            RunMetaDevice(data);
                            return 1;
                        }
                        else
                        {
                            log.print("[ModuleCommandProc]-MC_RUN_MODULE-LoadDevice-StartupDeviceID=" + pRoomData.info.obj.startup_dev);
                            m_nRunDeviceID = pRoomData.info.obj.startup_dev;
                        }
                    }

                    // nModule is packed little-endian into the first 4 bytes. Only those 4 bytes
                    // are passed on, although the buffer holds 10.
                    v_data = new byte[10];
                    v_data[0]=(byte)(nModule&0xff);
                    v_data[1]=(byte)((nModule&0x0000ff00)>>8);
                    v_data[2]=(byte)((nModule&0x00ff0000)>>16);
                    // The arithmetic shift keeps the sign bits for a negative nModule, but the
                    // byte cast keeps only the low 8 bits, so all four bytes are correct. For
                    // example, nModule 0x0102 gives 02 01 00 00.
                    v_data[3]=(byte)((nModule&0xff000000)>>24);
                    CreateWorkThread();
                    tWorkMacro.SetGtkCommand(1, v_data, 4);
                    // When the room has changed, module 2 is passed to finishAllModule; otherwise
                    // all modules are finished.
                    if(bIsModuleChangedForRoom)
                        mApp.getModuleManager().finishAllModule(2);
                    else
                        mApp.getModuleManager().finishAllModule();
                }catch(java.lang.Exception err) {
                    err.printStackTrace();
                }
                break;
        }	// End switch()

        log.print("[ModuleCommandProc]-End-Cmd=" + cmd);
        return 0;
    }

    private void reqMQTTConnect(){
        MQTTClientManager.getInstance().connect();

        ArrayList<String> list = new ArrayList<String>();

        ModuleManager moduleMgr = mApp.getModuleManager();
        VolumeMainModule moduleVol = null;

        if(moduleMgr != null){
            moduleVol = (VolumeMainModule) moduleMgr.getModule(24);
        }

        // The zone-status subscription is dropped before the topic list is built and renewed
        // afterwards, so every connect refreshes it.
        if(moduleVol != null) moduleVol.unSubScribeZoneStatus();

        if(MODEL.bIsURCModel) {

            if( !KioskHelper.getInstance().isKiosk()  ) {
                // The result is discarded; the call only makes sure the helper instance exists
                // before its topic is subscribed.
                IPCamMQTTHelper.getInstance();
                list.add("tcsystem/global/camera_popup");
            }

            // Door-station events are skipped for model ID 36872 and in kiosk mode.
            if(MODEL.mID != 36872) {
                if( !KioskHelper.getInstance().isKiosk()  ) {
                    DSManager.getInstance(TCApp.getInstance());
                    list.add("tcsystem/enc/global/door_station_event");
                }
            }
        }

        if(moduleVol != null) moduleVol.subScribeZoneStatus();

        // The list may be empty when the model is not a URC model or the device is in kiosk mode.
        MQTTClientManager.getInstance().subscribe(list);
    }

    public void reqMQTTDisconnect(){
        MQTTClientManager.getInstance().disconnect();
    }


    void SetVariableValue(int nVarID, int nValue) {
        MainModule mainMod = (MainModule) mApp.getModuleManager().getModule(1);
        // Updates that arrive while the main module's fragment is stopped are dropped, not queued.
        if(!mainMod.isStopFragment())
            mainMod.SetVariableValue(nVarID, nValue);
    }

    public ArrayList<ITCData.Variable_Obj> RefreshVariableButton(ArrayList<Integer> pArrVarID)
    {

        ArrayList<ITCData.Variable_Obj> pArrVarButtonData = new ArrayList<ITCData.Variable_Obj>();
        // An empty ID list returns an empty result without contacting the BS.
        if(pArrVarID.size() <= 0) {
            return pArrVarButtonData;
        }

        int dwBufferLen = 0;
        byte[] temp = null;
        // The request is a 4-byte count followed by 4 bytes per ID. For example, 3 IDs need 4 +
        // 3*4 = 16 bytes.
        byte[] pBuf = new byte[4 + pArrVarID.size() * 4];
        int num = 0;
        int nVarID = -1;

        // nNumOfVarID
        num = pArrVarID.size();
        temp = DBParser.IntToByte(num);
        System.arraycopy(temp, 0, pBuf, dwBufferLen, 4);
        dwBufferLen += 4;

        for(int n=0;n<num;n++) {
            nVarID = pArrVarID.get(n);
            log.print("[RefreshVariableButton] nVarID:" + nVarID);
            temp =DBParser.IntToByte(nVarID);
            System.arraycopy(temp, 0, pBuf, dwBufferLen, 4);
            dwBufferLen += 4;
        }
        log.print("[RefreshVariableButton] dwBufferLen:" + dwBufferLen);

        // Send Data
        int nResult = 0;
        WaitSendToBS(1000);
        nResult = SendToBS(2203, pBuf, dwBufferLen, true, 3000);
        if(1 == nResult) {
            log.print("[RefreshVariableButton] Recv Len:" + m_pRecvBSData.nDataLen);
            int dwCurLen = 0;
            // The reply starts with a 4-byte count. A reply of 4 bytes or fewer yields an empty
            // list.
            if(m_pRecvBSData.nDataLen - dwCurLen > 4)
            {
                System.arraycopy(m_pRecvBSData.byData, dwCurLen, temp, 0, 4);
                int nNumOfVarID = DBParser.ByteToInt(temp);
                log.print("[RefreshVariableButton] nNumOfVarID:" + nNumOfVarID);
                dwCurLen += 4;

                byte nVarValue2 = -1;
                // Each entry is 5 bytes: a 4-byte ID and a 1-byte value. The loop stops at
                // whichever is smaller, the announced count or the number of whole entries
                // actually received.
                for(int n=0;n<nNumOfVarID && m_pRecvBSData.nDataLen-dwCurLen>=5;n++) {
                    System.arraycopy(m_pRecvBSData.byData, dwCurLen, temp, 0, 4);
                    nVarID = DBParser.ByteToInt(temp);
                    dwCurLen += 4;
                    // The value is a single signed byte, so it falls in -128..127.
                    nVarValue2 = m_pRecvBSData.byData[dwCurLen];
                    dwCurLen += 1;

                    ITCData.Variable_Obj pVarButtonData = new ITCData.Variable_Obj();
                    pVarButtonData.nVarID = nVarID;
                    pVarButtonData.nValue = nVarValue2;
                    log.print("[RefreshVariableButton] RecvVarID:" + pVarButtonData.nVarID + " RecvValue:" + pVarButtonData.nValue);
                    pArrVarButtonData.add(pVarButtonData);
                }
                log.print("[RefreshVariableButton] End");
            }
        }
        else
        {
            log.print("[RefreshVariableButton] SendToBS Fail");

            // Only a positive result other than 1 closes the BS connection. A zero or negative
            // result is just logged.
            if(nResult > 0) {
                log.print("[RefreshVariableButton] CloseBS()");
                CloseBS();
            }
        }

        return pArrVarButtonData;
    }

    public int OnSocketCommand_Var(int nCmd, byte[] bs, int nDataLen) {

        log.print("[SocketCommandProc_Var] nCmd:" + nCmd);
        switch(nCmd)
        {
            case 2205:
                log.print("[SocketCommandProc_Var] VARIABLE_CMD_UPDATE_NOTI");

                int nVarID = -1;
                int nValue = -1;

                byte[] temp = new byte[4];
                if(bs != null)
                {
                    // The payload must exceed 4 bytes: a 4-byte variable ID, then one value byte
                    // at offset 4. Shorter or null payloads are ignored.
                    if(nDataLen - 0 > 4)
                    {
                        System.arraycopy(bs, 0, temp, 0, 4);
                        nVarID = DBParser.ByteToInt(temp);
                        nValue = bs[4];

                        SetVariableValue(nVarID, nValue);
                    }
                }
                break;

            case 65533:
                SocketCommandProc(nCmd, bs, nDataLen);
                break;
        }

        return 1;
    }

    //-------------------------------------------------------------//

    public int OnSocketCommand_DM(int nCmd, byte[] bs, int nDataLen) {
        log.debug("[onSocketCommand_DM] nCmd:" + nCmd);
        if(m_pRecvDMData == null) {
            m_pRecvDMData = new ITCData.Recv_Bs_Data();
        }
        m_pRecvDMData.nCmd = nCmd;
        // The copy length is clamped to 0..byData.length and then to bs.length, so a wrong
        // nDataLen can never overrun either array.
        int nCopyLen = Math.max(0, Math.min(nDataLen, m_pRecvDMData.byData.length));
        if(bs != null) {
            nCopyLen = Math.min(nCopyLen, bs.length);
            System.arraycopy(bs, 0, m_pRecvDMData.byData, 0, nCopyLen);
        }
        m_pRecvDMData.nDataLen = nCopyLen;

        switch(nCmd)
        {
            case 301:
                log.print("[onSocketCommand_DM] nCmd:CMD_REG_REQUEST_ACK");
                break;

            case 302:
                log.print("[onSocketCommand_DM] nCmd:CMD_REG_REQUEST_NACK");
                break;

            case 305:
                log.print("[onSocketCommand_DM] nCmd:CMD_SET_DEV_NETWORK_STATUS_ACK");
                break;

            case 306:
                log.print("[onSocketCommand_DM] nCmd:CMD_SET_DEV_NETWORK_STATUS_NACK");
                break;
        }

        return 1;
    }

    public int OnSocketCommand_ESD(int nCmd, byte[] bs, int nDataLen) {

        log.print("[OnSocketCommand_ESD] Cmd=" + nCmd);
        switch(nCmd)
        {
            case 1001:
            case 1100:
            case 1102:
            case 1130:
            case 1132:
            case 1140:
            case 1142:
            case 1144:
                // These commands are handed to the MCS connection with 0 as its first argument.
                m_pConnMCS.SocketCommandProc(0, nCmd, bs, nDataLen);
                break;

            case 3100:
                ShowLowBattSplashWindow();

                break;
        }

        return 1;
    }

    public int OnSocketCommand_BSS(int nCmd, byte[] bs, int nDataLen, String sessionId) {

        return SocketCommandProc_BSS(nCmd, bs, nDataLen, sessionId);
    }

    public int SocketCommandProc_BSS(int nCmd, byte[] bs, int nDataLen, String sessionId) {

        log.print("[SocketCommandProc_BSS] nCmd:" + nCmd +", sessionId : " + sessionId);
        switch(nCmd) {
            case 65533:
                SocketCommandProc(nCmd, bs, nDataLen, sessionId);
                break;

            case 65535:
                log.print("[SocketCommandProc_BSS] m_bIsBusyMacro_Remote:" + m_bIsBusyMacro_Remote);
                // 65535 is acted on only while a remote macro is busy. The temporary port and
                // address taken from the sender are adopted, and the BS connection is marked as
                // not connected.
                if (m_bIsBusyMacro_Remote) {
                    m_szBSSRecvPort = m_szBSSTempPort;
                    m_addrSenderSock = m_addrTempSock;
                    m_pConnBS.m_bConnected = 0;
                    m_bSuccessUDP = true;

                    if( 		(m_pRecvBSData.nCmd == 2012)
                            ||  (m_pRecvBSData.nCmd == 8404)
                            ||  (m_pRecvBSData.nCmd == 15)
                            ||  (m_pRecvBSData.nCmd == 4366) )
                    {

                    }
                    else
                    {
                        // Create socket
                        log.print("[SocketCommandProc_BSS] m_struAdaptInfo.CurrentIpAddress:" + m_struAdaptInfo.CurrentIpAddress);
                        boolean bRet = m_pCConnReceiverBSS.m_pUDP.CreateSocket(m_struAdaptInfo.CurrentIpAddress, m_szBSSRecvPort);
                        if(!bRet) {
                            // IP Address Wrong
                            log.print("[SocketCommandProc_BSS] IP Address Wrong:" + m_struAdaptInfo.CurrentIpAddress);
                            // If the receive socket cannot be bound to the current adapter
                            // address, the network info is re-read instead.
                            mSystemSettings.InitNetworkInfo();
                        }
                        else
                        {
                            if(		(m_pRecvBSData.nCmd == 2012)
                                    ||  (m_pRecvBSData.nCmd == 8404)
                                    ||  (m_pRecvBSData.nCmd == 15)
                                    ||  (m_pRecvBSData.nCmd == 4366) )
                            {
                                m_pCConnReceiverBSS.m_pUDP.DestroySocket();
                            }
                            else
                            {
                                log.print("[SocketCommandProc_BSS] m_bSendBtnStat = true");

                                // Create socket OK
                                setFlagMacro(FlagMacro.SEND_BTN_STATE, true);
                            }
                        }
                    }
                }
                break;

            default:
                SocketCommandProc(nCmd, bs, nDataLen, sessionId);
                break;
        }

        return 1;
    }

    public int OnSocketCommand(int nCmd, byte[] bs, int nDataLen) {
        // Commands without a session are handled with a null session ID.
        return OnSocketCommand(nCmd, bs, nDataLen, null);
    }

    public int OnSocketCommand(int nCmd, byte[] bs, int nDataLen, String sessionID) {
        return SocketCommandProc(nCmd, bs, nDataLen, sessionID);
    }

    public int SocketCommandProc(int nCmd, byte[] bs, int nDataLen )
    {
        return SocketCommandProc(nCmd, bs, nDataLen, null);
    }



}	// End class
