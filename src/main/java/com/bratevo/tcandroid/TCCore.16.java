package com.bratevo.tcandroid;

import android.os.Bundle;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.utils.Logger;
import java.util.ArrayList;
import java.util.List;

public class TCCore {

    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    public static final ITCData.TCModel MODEL = new ITCData.TCModel();

    public DBParser mDBParser = null;
    public int m_nSpecialCamID = -1;
    public ITCData.CTRFZWObj mTRFZWObj = null;
    private boolean m_bRunTRFZW = false;
    public boolean m_bLightScenes = false;
    public String m_szButtonName = "";
    public boolean m_bCCCPowerMacro;
    public long m_dwBS_IP;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public int m_nRealPrevDeviceID;
    public int m_nCurrPage;
    public int m_nCurrModule;
    private boolean m_bJumpSpecialNowPlaying;
    private TCApp mApp;

    /**
     * Handles a jump action sent from the remote. The layout is byte 0 = jump type, byte 1 =
     * option, bytes 2-5 = device ID, and bytes 6-9 = page ID only when dataLen is at least 10.
     * data must hold at least 6 bytes, or the copy below throws. Unknown types or options fall
     * through and do nothing.
     */
    public void ActionJump_Remote(byte[] data, int dataLen) {

        //action jump type "0:default; 1:page; 2:device; 3:submenu; 4:special"
        ITCData.TcAndroid_Act_Jump actJump = new ITCData.TcAndroid_Act_Jump();
        // These are snapshots taken at entry. Later branches overwrite m_nRunDeviceID, so
        // comparisons such as the now-playing check must use these copies, not the fields.
        int nCurrRoomID = m_nRunRoomID;
        int nCurrDeviceID = m_nRunDeviceID;
        int nCurrPageID = m_nCurrPage;

        byte tmpByte[] = new byte[4];
        actJump.byJumpType = data[0];
        actJump.byDefJumpOpt = data[1];
        System.arraycopy(data, 2, tmpByte, 0, 4);
        actJump.nDeviceID = (int) DBParser.ByteToLong(tmpByte);
        // A short buffer leaves nPageID as the fresh TcAndroid_Act_Jump holds it. Branches that
        // read nPageID, such as the device jump, TRFZW and HDA EQ, then see that value.
        if (10 <= dataLen) {
            System.arraycopy(data, 6, tmpByte, 0, 4);
            actJump.nPageID = (int) DBParser.ByteToLong(tmpByte);
        }

        log.print("[ActionJump_Remote] byJumpType : " + actJump.byJumpType + " byDefJumpOpt : " + actJump.byDefJumpOpt + " nDeviceID : " + actJump.nDeviceID);

        byte jumpStyle[] = new byte[1];
        jumpStyle[0] = 0x00;
        log.print("[ActionJump_Remote] actJump.byJumpStyle : " + actJump.byJumpStyle);
        if (actJump.byJumpType == 0) { // JUMP_TYPE_DEFAULT
            log.print("[ActionJump_Remote] JUMP_TYPE_DEFAULT");
            switch (actJump.byDefJumpOpt)
            {
                case 0:
                    ShowPleaseWait0();
                    StartCurrDevice();
                    break;
                case 1: // JUMP_DEF_PAGEPREV
                    log.print("[ActionJump_Remote] JUMP_DEF_PAGEPREV");
                    break;
                case 2: // JUMP_DEF_PAGENEXT
                    log.print("[ActionJump_Remote] JUMP_DEF_PAGENEXT");
                    break;
                case 3: // JUMP_DEF_NAVPREV
                    log.print("[ActionJump_Remote] JUMP_DEF_NAVPREV");
                    break;
                case 4: // JUMP_DEF_NAVNEXT
                    log.print("[ActionJump_Remote] JUMP_DEF_NAVNEXT");
                    break;
                case 5: // JUMP_DEF_DEVPREV
                    log.print("[ActionJump_Remote] JUMP_DEF_DEVPREV");
                    ShowPleaseWait0();
                    StartDevice(false);
                    break;
                case 6: // JUMP_DEF_DEVNEXT
                    log.print("[ActionJump_Remote] JUMP_DEF_DEVNEXT");
                    ShowPleaseWait0();
                    StartDevice(true);
                    break;
                case 7: // JUMP_DEF_MAIN
                    log.print("[ActionJump_Remote] JUMP_DEF_MAIN");
                    ShowPleaseWait0();
                    RunModule(1, 0);
                    break;
                case 8: // JUMP_DEF_ROOMS
                    log.print("[ActionJump_Remote] JUMP_DEF_ROOMS");
                    ShowPleaseWait0();
                    StartRoomsModule();
                    break;
            }
        }
        else if (1 == actJump.byJumpType) { // JUMP_TYPE_PAGE
            log.print("[ActionJump_Remote] JUMP_TYPE_PAGE" + " nCurrDeviceID:" + nCurrDeviceID + " actJump.nDeviceID:" + actJump.nDeviceID + " actJump.nPageID:" + actJump.nPageID);
            TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(nCurrRoomID, actJump.nDeviceID);
            if (null != device) {
                log.print("[ActionJump_Remote] JUMP_TYPE_PAGE LoadDevice DeviceID=" + actJump.nDeviceID);

                // The run and previous device become the same ID. The new device is recorded even
                // when getModuleFlag returns 0 or less and no module is started.
                m_nRunDeviceID = actJump.nDeviceID;
                m_nRealPrevDeviceID = m_nRunDeviceID;
                log.print("[ActionJump_Remote] JUMP_TYPE_PAGE m_nRunDeviceID :" + m_nRunDeviceID);

                int nModuleType = getModuleFlag(device);
                log.print("[ActionJump_Remote] JUMP_TYPE_PAGE GetModuleFlag : " + nModuleType);
                if (nModuleType > 0) {
                    RunModule(nModuleType, 0);
                }
            }
        }
        else if (2 == actJump.byJumpType) { // JUMP_TYPE_DEVICE
            log.print("[ActionJump_Remote] JUMP_TYPE_DEVICE nCurrDeviceID : " + nCurrDeviceID);
            log.print("[ActionJump_Remote] JUMP_TYPE_DEVICE actJump.byJumpType : " + actJump.byJumpType);
            log.print("[ActionJump_Remote] JUMP_TYPE_DEVICE actJump.byJumpStyle : " + actJump.byJumpStyle);
            log.print("[ActionJump_Remote] JUMP_TYPE_DEVICE actJump.byDefJumpOpt : " + actJump.byDefJumpOpt);
            log.print("[ActionJump_Remote] JUMP_TYPE_DEVICE actJump.nDeviceID : " + actJump.nDeviceID);
            log.print("[ActionJump_Remote] JUMP_TYPE_DEVICE actJump.nPageID : " + actJump.nPageID);

            TC_CoreModel.DeviceInfo deviceInfo = mDBParser.getDeviceData(nCurrRoomID, actJump.nDeviceID);
            if (null != deviceInfo) {

                // Page 2 opens the device through the favorite popup instead of switching modules.
                // If module 25 is not a NormalDeviceMainModule2, nothing happens.
                if (actJump.nPageID == 2) {
                    int nDeviceID = actJump.nDeviceID;

                    Object module = mApp.getModuleManager().getModule(25);
                    if (module instanceof NormalDeviceMainModule2) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("deviceId", nDeviceID);
                        bundle.putBoolean("isJump", true);
                        NormalDeviceMainModule2 module2 = (NormalDeviceMainModule2) module;
                        boolean isLoading = module2.isPageLoading();
                        log.print("[ActionJump_Remote] NormalDeviceMainModule2 isLoading : " + isLoading);
                        // The popup is told directly only when module 25 is idle. While it is
                        // still loading, the bundle is parked as the popup's Waiting entry
                        // instead.
                        if (!isLoading) {
                            // The top-module check is stopped before the popup is driven, and only
                            // on this immediate path.
                            TCApp.getMainActivity().stopTopModuleCheck();

                            FavoriteFragment module3 = TCApp.getMainActivity().getFavoriteFragmentModulePopup();
                            send2UI(110, module3, bundle);
                        } else {
                            FavoriteFragment module3 = TCApp.getMainActivity().getFavoriteFragmentModulePopup();
                            // 正在loadjson,放入等待队列
                            FavoriteFragment.Waiting waiting = new FavoriteFragment.Waiting();
                            waiting.bundle = bundle;
                            module3.setWaiting(waiting);
                        }
                    }
                } else {
                    m_nRunDeviceID = actJump.nDeviceID;
                    m_nRealPrevDeviceID = m_nRunDeviceID;
                    log.print("[ActionJump_Remote] JUMP_TYPE_PAGE m_nRunDeviceID :" + m_nRunDeviceID);
                    int nModuleType = getModuleFlag(deviceInfo);
                    log.print("[ActionJump_Remote] JUMP_TYPE_PAGE GetModuleFlag : " + nModuleType);
                    if (nModuleType > 0) {
                        RunModule(nModuleType, 0);
                    }
                }
            }
        }
        else if (3 == actJump.byJumpType) { // JUMP_TYPE_SUBMENU
            log.print("[ActionJump_Remote] JUMP_TYPE_SUBMENU to :" + actJump.nDeviceID);

            Bundle bundle = new Bundle();
            // For submenu jumps the device-ID field carries the submenu ID.
            bundle.putInt("main_submenu", actJump.nDeviceID);

            // Other modules are finished only when leaving a module other than 1, so an open main
            // module is reused rather than torn down.
            if (m_nCurrModule != 1) {

                log.print("[ActionJump_Remote] m_nCurrModule != ModuleID.MODULE_MAIN");
                mApp.getModuleManager().finishAllModule();
            }

            m_nCurrModule = 1;
            send2UI(109, Integer.valueOf(m_nCurrModule), bundle);
        }
        else if (4 == actJump.byJumpType) { // JUMP_TYPE_SPECIAL 特殊的跳转

            log.print("[ActionJump_Remote] JUMP_TYPE_SPECIAL : " + actJump.byDefJumpOpt);

            switch (actJump.byDefJumpOpt)
            {
                case 0x15: // JUMP_SPECIAL_POWER
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_POWER");
                    // The whole raw buffer, including dataLen, is passed on so the reserved action
                    // can parse it again. The same pattern repeats for the other special options
                    // below.
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x00: // Jump to now playing
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_NOWPLAYING" + " nCurrDeviceID:" + nCurrDeviceID);
                    // Jumping to the device that is already running does nothing, not even a
                    // reload.
                    if (nCurrDeviceID != actJump.nDeviceID) {
                        TC_CoreModel.DeviceInfo deviceInfo = mDBParser.getDeviceData(nCurrRoomID, actJump.nDeviceID);
                        if (null != deviceInfo) {
                            m_nRunDeviceID = actJump.nDeviceID;
                            m_nRealPrevDeviceID = m_nRunDeviceID;
                            int nModuleType = getModuleFlag(deviceInfo);
                            if (nModuleType > 0) {
                                // The now-playing flag is set before RunModule so it is already
                                // true while that call runs. It is set only for module type 17.
                                if (nModuleType == 17) {
                                    m_bJumpSpecialNowPlaying = true;
                                }
                                RunModule(nModuleType, 0);
                            }
                        }
                    }
                    break;
                case 0x05: //JUMP_SPECIAL_BASS_TREBLE
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_BASS_TREBLE");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x06: //JUMP_SPECIAL_LIGHT:
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_LIGHT");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x07: //JUMP_SPECIAL_CAMERA
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_CAMERA");
                    // The camera ID is stored before the reserved action is queued, so the action
                    // can rely on it.
                    m_nSpecialCamID = actJump.nDeviceID;
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x08: //JUMP_SPECIAL_PAGE_NUMPAD
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_PAGE_NUMPAD");
                    break;
                case 0x09: //JUMP_SPECIAL_PAGE_NAV
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_PAGE_NAV");
                    break;
                case 0x0a: //JUMP_SPECIAL_PAGE_TRANSPORT
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_PAGE_TRANSPORT");
                    break;
                case 0x0b: //JUMP_SPECIAL_OFFSITE
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_OFFSITE");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x0c: //JUMP_SPECIAL_2WAYLIGHT
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_2WAYLIGHT");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x10: //JUMP_SPECIAL_EVENT
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_EVENT");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x11: //JUMP_SPECIAL_ALARM
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_ALARM");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x12: //JUMP_SPECIAL_SLEEPTIMER
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_SLEEPTIMER");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x13: //JUMP_SPECIAL_VACATION
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_VACATION");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x30: //JUMP_SPECIAL_TSP2000
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_TSP2000");
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x31: //JUMP_SPECIAL_PHOTOVIEW
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_PHOTOVIEW");
                    // Photo view is answered only with a timed "not supported" notice that has a
                    // 3-second timeout and no alert.
                    ITCData.Noti0_Info showNotification = new ITCData.Noti0_Info();
                    showNotification.strTitle = "Notification";
                    showNotification.strText  = "This feature is not supported.";
                    showNotification.bAlert = false;
                    showNotification.nTimeout = 3;
                    SetTimer(0, 200, showNotification);
                    break;
                case 0x40: //JUMP_SPECIAL_TRFZW
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_TRFZW");
                    // For TRFZW the fields are reinterpreted. nDeviceID is the lookup key, and
                    // nPageID becomes the run device ID.
                    nCurrDeviceID = actJump.nDeviceID;
                    m_nRunDeviceID = actJump.nPageID;
                    m_nRealPrevDeviceID = m_nRunDeviceID;

                    mTRFZWObj = mDBParser.getTRFZWData(nCurrDeviceID, m_nRunDeviceID);
                    if (mTRFZWObj != null) {
                        // mTRFZWObj is non-null only for the duration of RunModule(13) and is
                        // cleared right after. m_bRunTRFZW stays true afterwards. If the lookup
                        // returns null, neither field is changed and no module runs.
                        m_bRunTRFZW = true;
                        log.print("[ActionJump_Remote] RunModule(DataMap.MODULE_TCL)");
                        RunModule(13, 0);
                        mTRFZWObj = null;
                    }
                    break;
                case 0x41: //JUMP_SPECIAL_LGLIGHT
                case 0x42:
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_LGLIGHT" + " actJump.byDefJumpOpt:" + actJump.byDefJumpOpt);
                    // 0x41 and 0x42 share one path. Only 0x42 turns light scenes on before the
                    // reserved action is queued.
                    if (actJump.byDefJumpOpt == 0x41) {
                        m_bLightScenes = false;
                    } else {
                        m_bLightScenes = true;
                    }
                    AddReserveAction(2015, data, dataLen);
                    break;
                case 0x43: //JUMP_SPECIAL_ROOMSCENES
                    log.print("[ActionJump_Remote] JUMP_SPECIAL_ROOMSCENES");
                    {
                        RunMainModule(1);
                    }
                    break;
                case 0x44:
                    {
                        nCurrDeviceID = actJump.nDeviceID;
                        m_nRunDeviceID = nCurrDeviceID;
                        m_nRealPrevDeviceID = m_nRunDeviceID;

                        log.print("[ActionJump_Remote] JUMP_SPECIAL_ROOMSCENES" + " nModuleType : " + m_nRunDeviceID);
                        RunUnifiedModule(m_nRunDeviceID);
                    }
                    break;
                case (byte) 0x50: // JUMP_SPECIAL_FAVORITE
                {
                    log.print("JUMP_SPECIAL_FAVORITE" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    log.print("JUMP_SPECIAL_FAVORITE" + " actJump.nPageID : " + actJump.nPageID);
                    int nDeviceID = actJump.nDeviceID;
                    // This assumes module 25 is a NormalDeviceMainModule2. Any other type throws
                    // ClassCastException, and a null module throws on the next call. The same
                    // holds for 0x51.
                    NormalDeviceMainModule2 module = (NormalDeviceMainModule2) mApp.getModuleManager().getModule(25);
                    module.setThreadEvent(206);
                    break;
                }
                case (byte) 0x51: // JUMP_SPECIAL_KEYBOARD
                {
                    log.print("JUMP_SPECIAL_KEYBOARD" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    log.print("JUMP_SPECIAL_KEYBOARD" + " actJump.nPageID : " + actJump.nPageID);
                    NormalDeviceMainModule2 module = (NormalDeviceMainModule2) mApp.getModuleManager().getModule(25);
                    module.setThreadEvent(204);
                    break;
                }
                case (byte) 0x60: // JUMP_SPECIAL_HDA_EQ
                {
                    log.print("JUMP_SPECIAL_HDA_EQ" + " actJump.nDeviceID : " + actJump.nDeviceID + " | "
                            + "actJump.nPageID : " + actJump.nPageID);

                    Bundle bundle = new Bundle();
                    bundle.putInt("nConnectedDeviceID", actJump.nDeviceID);
                    // Here the page-ID field carries the zone index.
                    bundle.putInt("nZoneIdx", actJump.nPageID);
                    send2UI(109, Integer.valueOf(40), bundle);
                    return;
                }
                case (byte) 0x61: // JUMP_SPECIAL_HDA_VOLUME
                {
                    log.print("JUMP_SPECIAL_HDA_VOLUME" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    Bundle bundle = new Bundle();
                    bundle.putInt("nConnectedDeviceID", actJump.nDeviceID);
                    bundle.putInt("moduleType", 1);
                    send2UI(109, Integer.valueOf(41), bundle);
                    return;
                }
                case (byte) 0x62: // JUMP_SPECIAL_HDA_VOLUME_MIXER
                {
                    log.print("JUMP_SPECIAL_HDA_VOLUME_MIXER" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    Bundle bundle = new Bundle();
                    bundle.putInt("nConnectedDeviceID", actJump.nDeviceID);
                    bundle.putInt("moduleType", 2);
                    send2UI(109, Integer.valueOf(41), bundle);
                    return;
                }
                case (byte) 0x63: // JUMP_SPECIAL_HDA_ANNOUNCE
                {
                    log.print("JUMP_SPECIAL_HDA_ANNOUNCE" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    Bundle bundle = new Bundle();
                    bundle.putInt("nConnectedDeviceID", actJump.nDeviceID);
                    send2UI(109, Integer.valueOf(43), bundle);
                    return;
                }
                case (byte) 0x64: // JUMP_SPECIAL_HDA_INPUT_STATUS
                case (byte) 0x65: // JUMP_SPECIAL_HDA_AMP_STATUS
                case (byte) 0x66: // JUMP_SPECIAL_HDA_ZONE_STATUS
                {

                    if (actJump.byDefJumpOpt == (byte) 0x64)
                        log.print("JUMP_SPECIAL_HDA_INPUT_STATUS" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    else if (actJump.byDefJumpOpt == (byte) 0x65)
                        log.print("JUMP_SPECIAL_HDA_AMP_STATUS" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    else
                        log.print("JUMP_SPECIAL_HDA_ZONE_STATUS" + " actJump.nDeviceID : " + actJump.nDeviceID);

                    Bundle bundle = new Bundle();
                    bundle.putInt("nConnectedDeviceID", actJump.nDeviceID);
                    // 0x64, 0x65 and 0x66 select module type 1, 2 and 3 of UI target 44.
                    if (actJump.byDefJumpOpt == (byte) 0x64)
                        bundle.putInt("moduleType", 1);
                    else if (actJump.byDefJumpOpt == (byte) 0x65)
                        bundle.putInt("moduleType", 2);
                    else
                        bundle.putInt("moduleType", 3);
                    send2UI(109, Integer.valueOf(44), bundle);
                    return;
                }
                case (byte) 0x67: // JUMP_SPECIAL_HDA_ZONE_EQ
                {
                    log.print("JUMP_SPECIAL_HDA_ZONE_EQ" + " actJump.nDeviceID : " + actJump.nDeviceID);
                    Bundle bundle = new Bundle();
                    bundle.putInt("nConnectedDeviceID", actJump.nDeviceID);
                    bundle.putInt("moduleType", 8);
                    send2UI(109, Integer.valueOf(41), bundle);
                    return;
                }
                case 0x01:
                    log.print("[ActionJump_Remote] CCC:" + isCCC() + " m_bCCCPowerMacro:" + m_bCCCPowerMacro);
                    // The room name comes from getRoomData(m_nRunRoomID) without a null check, so
                    // the running room must exist whenever the CCC power macro is active.
                    if(isCCC() && m_bCCCPowerMacro){
                        ShowPleaseWait1("Turning off " + mDBParser.getRoomData(m_nRunRoomID).info.obj.name + ".", 10001);
                    }
                    else{
                        ShowPleaseWait1("Switching to " + m_szButtonName, 10001);
                    }
                    break;
                case 0x46: //Ring Module
                    log.print("JUMP_SPECIAL_RING_MODULE");
                    //Show the not supported notification.
                    if(!MODEL.bIsURCModel){
                        Bundle extendBundle = new Bundle();
                        extendBundle.putString("title", "Not Supported");
                        extendBundle.putString("content", "This device does not support the Ring Module.");
                        extendBundle.putString("btn_ok", "OK");
                        extendBundle.putString("btn_no", null);
                        extendBundle.putInt("nModuleUsing", 41);
                        // The dialog's second button is left null so only OK is offered.
                        NotificationHelper.getInstance().ShowNoti2BtnExtend(extendBundle, 102, null);
                    }
                    break;
            }
        }
    }

    // Creates the rooms module; on a fresh creation the current room's data is collected.
    public boolean RunRoomsModule() {
        log.e("1830 !!!!! RunRoomsModule ~~~~~~~~~~");
        // A negative result means creation failed. 100 means a fresh module whose data is filled
        // in below. Any other non-negative result returns true without touching room data.
        int nResult = CreateRoomsModule();
        if (nResult < 0) {
            return false;
        }
        if (nResult == 100) {
            // netAddr is a new object, so byBS_MAC takes whatever a fresh TcAndroid_Net_Addr_Obj
            // holds.
            ITCData.TcAndroid_Net_Addr_Obj netAddr = new ITCData.TcAndroid_Net_Addr_Obj();
            TC_CoreModel.Room roomData = mDBParser.getRoomData(m_nRunRoomID);
            // A missing current room fails the call even though the module was already created.
            if (roomData == null) {
                return false;
            }
            // The returned device is not kept.
            mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
            ITCData.Module_Data_Rooms rooms = new ITCData.Module_Data_Rooms();
            rooms.dwBS_IP = m_dwBS_IP;
            rooms.byBS_MAC = netAddr.byMAC;
            int option = mDBParser.getOption();
            rooms.bOffOnly = false;
            rooms.bStartup = true;
            // Any positive option gives an off-only, non-startup rooms module. For example, option
            // 1 gives bOffOnly=true and bStartup=false, while 0 gives false and true. The two
            // flags are therefore always opposite.
            if (option > 0) {
                rooms.bOffOnly = true;
            }
            if (option > 0) {
                rooms.bStartup = false;
            }
            rooms.nDefaultRoomID = mDBParser.getDefaultRoomID();
            rooms.nCurrRoomID = roomData.id;
            rooms.szCurrRoomName = roomData.info.obj.name;
            rooms.byRoomBtnType = mDBParser.get_main_btn_type();
            List<TC_CoreModel.HardButton> curRoomHardButtons = mDBParser.getCurRoomHardButtons();
            ArrayList<Integer> hardKeys = new ArrayList<>();
            // Hard-button IDs are copied in list order. An empty list yields an empty key list,
            // never null.
            for (TC_CoreModel.HardButton button : curRoomHardButtons) {
                hardKeys.add(Integer.valueOf(button.hbtn_id));
            }
            rooms.pArrHardKey = hardKeys;
        }
        return true;
    }
}
