package com.bratevo.tcandroid;

import android.os.Bundle;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.data.AlarmEvent;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

public class TCCore {
    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    private NotificationType1 mVacationPopUp;
    private TCApp mApp;
    public boolean m_bVacationPopUp = false;
    public boolean m_bAlarmPopUp = false;
    public boolean m_bEventPopUp = false;

    // current which system popup type
    private int m_byTypePopUp = 0;
    public long m_dwBS_IP;          // IP Address
    public boolean m_bLoadingRoomlist = false;
    private boolean m_bChangeWifi = false;
    private int m_nSNPService = 0;
    public boolean m_bOffSite = false;

    public boolean m_bSetupMode = false;
    public boolean m_bDownloadMode = false;

    public DBParser mDBParser = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public ITCData.Event_Table m_struAlarmInfo = null;
    public ITCData.Event_Table m_struEventInfo = null;
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
    public ITCData.URC_TIME_INFO m_pTimeInfo = null;
    public ArrayList<AlarmEvent> m_pArrAlarmEvent = null;
    public CConnBS m_pConnBS = null;
    private boolean m_bRunTRFZW = false;
    private boolean m_bSyncComplete = true;
    int m_nSocketErrCnt;
    public boolean m_bSearchBS;
    boolean m_bNetworkConnect;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public int m_nRealPrevDeviceID;
    public int m_nCurrPage;
    boolean m_bIsSynced;

    private void CheckSyncDevice()
    {
        if (m_bSearchBS)
        {
            log.print("[CheckSyncDevice] m_bSearchBS == true");
            return;
        }
        log.debug("[CheckSyncDevice] m_bSetupMode : " + m_bSetupMode);
        log.debug("[CheckSyncDevice] m_bDownloadMode : " + m_bDownloadMode);
        log.debug("[CheckSyncDevice] m_bChangeWifi : " + m_bChangeWifi);
        log.debug("[CheckSyncDevice] IsWorkMacro() : " + IsWorkMacro());
        log.debug("[CheckSyncDevice] m_bLockSyncDevice : " + m_bLockSyncDevice);
        log.debug("[CheckSyncDevice] m_bNetworkConnect : " + m_bNetworkConnect);

        // A sync runs only when no setup, download, Wi-Fi change, macro or sync lock is active and
        // the network is connected.
        if (m_bSetupMode == false
                && m_bDownloadMode == false
                && m_bChangeWifi == false
                && IsWorkMacro() == false
                && m_bLockSyncDevice == false
                && m_bNetworkConnect)
        {
            DoSyncDevice(-1,false);
        }
    }
    /**
     * -9 is the default SNP service ID. DoSyncDevice sets -4 for module flags 4 and 17.
     */
    private int m_nSNPServiceID = -9;
    /**
     * nTargetRoomID -1 means the current room. bIgnoreSyncOption skips the unsynced-device check
     * and forces the switch condition below.
     */
    private void DoSyncDevice(final int nTargetRoomID, boolean bIgnoreSyncOption)
    {
        byte[] bySendBuf = new byte[4096];
        byte[] byTemp = new byte[4];
        ITCData.Sync_Info struSyncInfo = new ITCData.Sync_Info();
        boolean bNoneDeviceModule = false;

        if (bIgnoreSyncOption == false)
        {
            final TC_CoreModel.DeviceInfo pDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
            log.debug("[DoSyncDevice] pDeviceData : " + pDeviceData);
            if (pDeviceData != null)
            {
                log.print("[DoSyncDevice] m_bIsSynced : " + m_bIsSynced);
                log.print("[DoSyncDevice] pDeviceData.type : " + pDeviceData.type);
                // An unsynced current device stops the sync before anything is sent, unless its
                // type is 2 or the caller passed bIgnoreSyncOption.
                if (m_bIsSynced == false && 2 != pDeviceData.type)
                {
                    log.print("[DoSyncDevice] This DeviceID:" + m_nRunDeviceID + " is not Synced!");
                    return;
                }
            }
        }

        // m_nRMSContinue is reset before each sync request.
        m_nRMSContinue = 0;

        DBParser.memset(bySendBuf, bySendBuf.length);
        byte[] ptr = null;
        if (-1 == nTargetRoomID)
        {
            ptr = DBParser.IntToByte(m_nRunRoomID);
        }
        else
        {
            ptr = DBParser.IntToByte(nTargetRoomID);
        }
        DBParser.memset(m_pRecvBSData.byData, 4096);

        // Command 4055 sends the 4-byte room ID and is tried twice. After the second failure, a
        // positive result other than 1 closes the connection, while zero or a negative result
        // returns with the connection left as it is.
        int nRet = SendToBS(4055, ptr, 4, true, 3000);
        if (nRet != 1)
        {
            nRet = SendToBS(4055, ptr, 4, true, 3000);
            if (nRet != 1)
            {
                log.print("[DoSyncDevice] SendToBS Fail!");
                if (nRet > 0)
                {
                    log.print("[DoSyncDevice] CloseBS()");
                    CloseBS();
                }
                return;
            }
        }

        ptr = null;

        // Time
        System.arraycopy(m_pRecvBSData.byData, 0, byTemp, 0, 2);
        struSyncInfo.struTime.wYear = DBParser.ByteToInt(byTemp);    // year

        System.arraycopy(m_pRecvBSData.byData, 2, byTemp, 0, 2);
        struSyncInfo.struTime.wMonth = DBParser.ByteToInt(byTemp);    // Month

        System.arraycopy(m_pRecvBSData.byData, 4, byTemp, 0, 2);
        struSyncInfo.struTime.wDayOfWeek = DBParser.ByteToInt(byTemp); // today of the week

        System.arraycopy(m_pRecvBSData.byData, 6, byTemp, 0, 2);
        struSyncInfo.struTime.wDay = DBParser.ByteToInt(byTemp);   // day

        System.arraycopy(m_pRecvBSData.byData, 8, byTemp, 0, 2);
        struSyncInfo.struTime.wHour = DBParser.ByteToInt(byTemp);  // hour

        System.arraycopy(m_pRecvBSData.byData, 10, byTemp, 0, 2);
        struSyncInfo.struTime.wMinute = DBParser.ByteToInt(byTemp);    // minute

        System.arraycopy(m_pRecvBSData.byData, 12, byTemp, 0, 2);
        struSyncInfo.struTime.wSecond = DBParser.ByteToInt(byTemp);    // second

        System.arraycopy(m_pRecvBSData.byData, 14, byTemp, 0, 2);
        struSyncInfo.struTime.wMilliseconds = DBParser.ByteToInt(byTemp);  // millisecond


        log.debug("[DoSyncDevice] Hour:" + struSyncInfo.struTime.wHour
                + " Minute:" + struSyncInfo.struTime.wMinute
                + " Second:" + struSyncInfo.struTime.wSecond);

        // A reply of exactly 00:00:00 is treated as carrying no time. It ends the sync before
        // m_pTimeInfo is stored or any device is switched, and a real midnight reply is skipped
        // the same way.
        if (0 == struSyncInfo.struTime.wHour
                && 0 == struSyncInfo.struTime.wMinute
                && 0 == struSyncInfo.struTime.wSecond)
            return;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, struSyncInfo.struTime.wYear);
        cal.set(Calendar.MONTH, struSyncInfo.struTime.wMonth - 1);
        cal.set(Calendar.DAY_OF_MONTH, struSyncInfo.struTime.wDay);
        cal.set(Calendar.HOUR_OF_DAY, struSyncInfo.struTime.wHour);
        cal.set(Calendar.MINUTE, struSyncInfo.struTime.wMinute);
        cal.set(Calendar.SECOND, struSyncInfo.struTime.wSecond);
        m_pTimeInfo = struSyncInfo.struTime;

        // Device ID
        System.arraycopy(m_pRecvBSData.byData, 16, byTemp, 0, 4);
        struSyncInfo.dwDeviceID = DBParser.ByteToInt(byTemp);
        // Is Synced
        System.arraycopy(m_pRecvBSData.byData, 20, byTemp, 0, 1);
        struSyncInfo.byIsSynced = DBParser.ByteToInt(byTemp);

        log.debug("[DoSyncDevice] struSyncInfo.byIsSynced : " + struSyncInfo.byIsSynced);

        // Firmware type 1 still gets the time stored above but never switches devices.
        if (mDBParser.getFirmwareType() == 1)
        {
            log.print("[DoSyncDevice] mDBParser.getFirmwareType() = 1");
            return;
        }
        TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
        if (pRoomData == null)
        {
            log.print("[DoSyncDevice] roomData == null");
            return;
        }

        log.debug("[DoSyncDevice] Sync DeviceID : " + struSyncInfo.dwDeviceID);
        log.debug("[DoSyncDevice] Current Module : " + m_nCurrModule);
        log.debug("[DoSyncDevice] m_nRunDeviceID : " + m_nRunDeviceID);
        // A device ID of -1 means none was reported, so the room's startup device is used instead.
        // If no device is running, nothing is switched.
        if (-1 == struSyncInfo.dwDeviceID)
        {
            struSyncInfo.dwDeviceID = (int) pRoomData.info.obj.startup_dev.intValue();

            if (m_nRunDeviceID == -1)
                return;

        }

        // Modules that are not bound to a device are not switched by the sync
        switch (m_nCurrModule)
        {
            // The main module counts as device-free only while it shows the scene page.
            case 1:
            {
                final MainModule pMainModule = (MainModule)mApp.getModuleManager().getModule(1);
                if ( pMainModule.isScenePage())
                {
                    bNoneDeviceModule = true;
                }
            }
            break;
            // Module 13 counts as device-free only while m_bRunTRFZW is set or kiosk mode is on.
            case 13:
                if (m_bRunTRFZW)
                {
                    log.print("[DoSyncDevice]-Current is TCL Module but None Device Module. m_bRunTRFZW is true");
                    bNoneDeviceModule = true;
                }
                else if (KioskHelper.getInstance().isKiosk() == true)
                {
                    log.print("[DoSyncDevice]-Current is TCL Module but None Device Module. Kiosk Mode");
                    bNoneDeviceModule = true;
                }
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 28:
            case 30:
            case 31:
            case 34:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 55:
            case 9055:
                bNoneDeviceModule = true;
                log.print("[DoSyncDevice]-None Device Module." + m_nCurrModule);
                break;
            default:
                break;
        }

        // Check start up device ID
        m_bSyncComplete = false;

        log.print("[DoSyncDevice] bIgnoreSyncOption:" + bIgnoreSyncOption
                + " byIsSynced:" + struSyncInfo.byIsSynced
                + " bNoneDeviceModule:" + bNoneDeviceModule);

        // The switch runs only if at least one of these holds: the option check is ignored, the BS
        // reports the device as synced, or the reported device is the room's startup device. The
        // reported device must also differ from the running one, and the current module must be
        // bound to a device.
        if ((true == bIgnoreSyncOption || 1 == struSyncInfo.byIsSynced ||  pRoomData.info.obj.startup_dev.intValue() == struSyncInfo.dwDeviceID)
                && m_nRunDeviceID != struSyncInfo.dwDeviceID && false == bNoneDeviceModule)
        {
            int nFlag = 0;

            log.print("[DoSyncDevice] Start Sync nTargetRoomID:" + nTargetRoomID);

            // force move Room
            if (-1 != nTargetRoomID)
            {
                // The room is switched before the device lookup below, so the device is looked up
                // in the target room.
                if (nTargetRoomID != m_nRunRoomID)
                    m_nRunRoomID = mDBParser.getRoomData(nTargetRoomID).id;
            }


            final TC_CoreModel.DeviceInfo pDeviceData = mDBParser.getDeviceData(m_nRunRoomID, struSyncInfo.dwDeviceID);

            if (null != pDeviceData)
            {
                log.print("[DoSyncDevice] deviceData.type : " + pDeviceData.type);
                // For type 1 the module is restarted only when its flag differs from the current
                // module; otherwise only the notification is stopped. Flags 4 and 17 set the SNP
                // service ID to -4 and all others set -9. Flag 4 is not run while off-site.
                if (pDeviceData.type == 1)
                {
                    m_nRunDeviceID = pDeviceData.id;
                    m_nRealPrevDeviceID = m_nRunDeviceID;
                    nFlag = getModuleFlag(pDeviceData);

                    log.print("[DoSyncDevice] nFlag : " + nFlag);

                    if (nFlag != m_nCurrModule)
                    {
                        m_nSNPService = -2;
                        if (nFlag == 4 || nFlag == 17)
                            m_nSNPServiceID = -4;
                        else
                            m_nSNPServiceID = -9;

                        if (m_bOffSite == false || nFlag != 4)
                        {
                            SetTimer(9, 10, 3);
                            log.print("[DoSyncDevice] RunModule : " + nFlag);
                            RunModule(nFlag, 0);
                        }
                    }
                    else
                    {
                        StopNoti();
                    }
                }
                else if (pDeviceData.type == 0)
                {
                    m_nRunDeviceID = pDeviceData.id;
                    m_nRealPrevDeviceID = m_nRunDeviceID;

                    nFlag = getModuleFlag(pDeviceData);

                    log.print("[DoSyncDevice] nFlag : " + nFlag);

                    SetTimer(9, 10, 3);
                    log.print("[DoSyncDevice] RunModule : " + nFlag);
                    RunModule(nFlag, 0);
                }
            }
            else
            {
                // If the device is not in the room, submenus and all modules are closed and the
                // running device falls back to the room's startup device.
                MainModule pMainModule = null;
                final ModuleManager moduleManager = mApp.getModuleManager();

                pMainModule = (MainModule)moduleManager.getModule(1);
                // remove All Submenu
                pMainModule.clearSubMenu();
                moduleManager.finishAllModule();

                m_nRunDeviceID = mDBParser.getRoomData(m_nRunRoomID).info.obj.startup_dev.intValue();
            }
        }

        m_bSyncComplete = true;
    }
    /**
     * Does nothing when no vacation popup is showing. Otherwise it quits the popup and clears both
     * its flag and its reference.
     */
    private void StopVacationPopUp()
    {
        if (mVacationPopUp != null)
        {
            mVacationPopUp.quit();

            m_bVacationPopUp = false;
            mVacationPopUp = null;
        }
    }
    private void ShowVacationPopUpPage()
    {
        log.print("[ShowVacationPopUpPage]");
        try
        {
            final Bundle bundle = new Bundle();
            bundle.putString("title","Notification");
            bundle.putBoolean("is_alert", false);
            bundle.putString("content",  (String)"Turn off Vacation Mode.");
            bundle.putInt("timeout", -1);
            bundle.putBoolean("isShowCore", false);
            bundle.putInt("nModuleUsing",  12);
            bundle.putString("btn",(String) "I\'m home.");

            mVacationPopUp = new NotificationType1();
            mVacationPopUp.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment pop, int id, int which) {
                    if(null != mVacationPopUp)
                    {
                        // Command 4368 is sent on the executor so the button callback does not
                        // wait on it. The popup flags are cleared whether or not the send
                        // succeeds.
                        mExecutorService.submit(new Runnable() {
                            public void run () {
                                if (1 == SendToBS(4368, null, 0, true, 3000))
                                    log.print("[NotificationType1] EVENT_NOTI_CMD_SET_VACATIUON_OFF SendToBS OK");
                                else
                                    log.print("[NotificationType1] EVENT_NOTI_CMD_SET_VACATIUON_OFF SendToBS FAIL");
                            }
                        });

                        m_bVacationPopUp = false;
                        m_byTypePopUp = 0;
                        mVacationPopUp.quit();
                    }
                }

                @Override
                public void onTimeOut(NotificationFragment pop) {
                }

                @Override
                public void onDestroy(NotificationFragment pop) {

                    // Clearing the reference on destroy lets StopVacationPopUp become a no-op once
                    // the popup has gone.
                    mVacationPopUp = null;
                }
            });
            send2UI(110, mVacationPopUp, bundle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void ShowAlarmPopUpPage()
    {
        log.print("[ShowAlarmPopUpPage] ++ ");
        if (m_struAlarmInfo == null)
        {
            return;
        }
        // The current module becomes 7 before the room lookup, so it changes even when the room is
        // missing.
        m_nCurrModule = 7;
        TC_CoreModel.Room roomData = mDBParser.getRoomData(m_nRunRoomID);

        if (roomData == null) return;

        if (roomData.id !=-1)
            m_nCurrPage = 9;

        try {
            final Bundle bundle = new Bundle();
            bundle.putString("title","Notification");
            bundle.putBoolean("is_alert", false);
            bundle.putString("content", "Alarm Clock Choices");
            // The alarm popup stays open for 43200, while the vacation popup uses -1.
            bundle.putInt("timeout", 43200);

            bundle.putString("btn_1", "Snooze");
            bundle.putString("btn_1_commnet", "10 Minutes");

            bundle.putString("btn_2", "Turn Alarm Off");
            bundle.putString("btn_2_commnet", "Turn OFF alarm/media");

            bundle.putString("btn_3", "Continue Playing");
            bundle.putString("btn_3_commnet", "Alarm OFF Only");

            bundle.putInt("nModuleUsing", 7);
            bundle.putBoolean("isShowCore", false);

            final NotificationType3 mAlarmPopUp = new NotificationType3();
            mAlarmPopUp.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment pop, int resId, int which) {

                    log.print("[ShowAlarmPopUpPage] m_pArrAlarmEvent.size() : " + m_pArrAlarmEvent.size());
                    // The button always acts on the most recently added alarm event, not on the
                    // popup that was pressed. The event is removed only when one of the three
                    // known buttons matched.
                    if (m_pArrAlarmEvent.size() > 0)
                    {
                        int nIndex = 0;
                        boolean bFind = false;
                        int nSize = m_pArrAlarmEvent.size() ;

                        nIndex = nSize - 1;

                        final AlarmEvent eventHandler = m_pArrAlarmEvent.get(nIndex);

                        final NotificationType3 alarmPopUp = eventHandler.getAlarmPopUp();

                        if (alarmPopUp != null)
                            alarmPopUp.quit();

                        switch (resId)
                        {
                            case R.id.ll_noti_btn_1_bg:
                            {
                                bFind = true;

                                log.print("[ShowAlarmPopUpPage] Alarm Snooze Event ");

                                // eventHandler is captured as final, so the task still holds the
                                // event after it is removed from the list below.
                                mExecutorService.submit(new Runnable() {
                                    public void run () {
                                        eventHandler.setSnooze();
                                    }
                                });
                                break;
                            }
                            case R.id.ll_noti_btn_2_bg:
                            {
                                bFind = true;

                                log.print("[ShowAlarmPopUpPage] Alarm Turn off ");
                                mExecutorService.submit(new Runnable() {
                                    public void run () {
                                        eventHandler.setTurnOff();

                                    }
                                });
                                break;
                            }
                            case R.id.ll_noti_btn_3_bg:
                            {
                                bFind = true;

                                log.print("[ShowAlarmPopUpPage] Alarm Continue Playing ");
                                mExecutorService.submit(new Runnable() {
                                    public void run () {
                                        eventHandler.setContinuePlay();

                                    }
                                });
                                break;
                            }
                            default:
                                break;
                        }

                        if (bFind) m_pArrAlarmEvent.remove(nIndex);
                    }
                }

                @Override
                public void onTimeOut(NotificationFragment pop) {
                }

                @Override
                public void onDestroy(NotificationFragment pop) {
                }
            });

            // Every alarm popup adds one event to m_pArrAlarmEvent, and a button press removes the
            // newest one.
            final AlarmEvent pEvent = new AlarmEvent(mApp, mAlarmPopUp, m_struAlarmInfo);
            m_pArrAlarmEvent.add(pEvent);

            send2UI(110, mAlarmPopUp, bundle);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        log.print("[ShowAlarmPopUpPage] -- ");
    }
    private void ShowEventsPopUpPage()
    {
        log.print("[ShowEventsPopUpPage]");
        TC_CoreModel.Room roomData = mDBParser.getRoomData(m_nRunRoomID);

        if (roomData == null)return;

        if (roomData.id !=-1)
            m_nCurrPage = 10;

        // Only notification options 1, 2 and 3 produce a popup. Any other option leaves only
        // m_nCurrPage set.
        if( m_struEventInfo.byNotiOption == 1
                || m_struEventInfo.byNotiOption == 2
                || m_struEventInfo.byNotiOption == 3)
        {
            String szMSG;
            // The duration line is added when the end hour is 1 to 24 or the end minute is 1 to
            // 60. For example, start 7:05 with end 1:30 gives "Name\nwill occur at 7:05\nand will
            // last for 1:30". End 0:00 leaves only the first line.
            if( (m_struEventInfo.wEndHour > 0 && m_struEventInfo.wEndHour <= 24)
                    ||  (m_struEventInfo.wEndMin <= 60 && m_struEventInfo.wEndMin > 0))
            {
                szMSG = String.format("%s\nwill occur at %d:%02d", m_struEventInfo.szEventName,m_struEventInfo.wStartHour, m_struEventInfo.wStartMin);
                szMSG +=  String.format("\nand will last for %d:%02d", m_struEventInfo.wEndHour,m_struEventInfo.wEndMin);
            }
            else
            {
                szMSG = String.format("%s\nwill occur at %d:%02d", m_struEventInfo.szEventName,m_struEventInfo.wStartHour, m_struEventInfo.wStartMin);
            }

            ITCData.Noti2_Info struNotiInfo = new ITCData.Noti2_Info();

            struNotiInfo.nTimeout = 3;
            struNotiInfo.bButton = false;
            struNotiInfo.bAlert  = false;
            struNotiInfo.strTitle = "Event Notification";
            struNotiInfo.strText = szMSG;
            struNotiInfo.btn1 = "OK";
            struNotiInfo.btn1Comment = "Close";
            struNotiInfo.btn2 = "Cancel";
            struNotiInfo.btn2Comment = "Cancel this event one time";
            struNotiInfo.nModuleUsing = 211;
            struNotiInfo.bShowCore = true;

            SetTimer(2, 10, struNotiInfo);
        }
    }

    public void GetEventNoti()
    {
        byte[] bySendBuf = new byte[6];

        // Nothing is sent while no BS address is known or the room list is loading.
        if (m_dwBS_IP == 0) return;

        log.debug("[GetEventNoti] m_bLoadingRoomlist : " + m_bLoadingRoomlist);

        if (m_bLoadingRoomlist) return;

        // The request carries the first six bytes of m_struAdaptInfo.Address.
        for(int i=0;i<6;i++)
            bySendBuf[i] = m_struAdaptInfo.Address[i];

        try
        {
            log.debug("[GetEventNoti] Thread Start EVENT_NOTI_CMD_GET_EVENT");

            // A failed send returns before any pending popup is shown, so the popup flags stay set
            // for the next call.
            if (1 != SendToBS(4361, bySendBuf, 6, true, 3000))
                return;

            // More than 10 socket errors marks the connection as disconnected after a successful
            // send.
            if(m_nSocketErrCnt > 10 )
            {
                m_pConnBS.m_bConnected = 0;
            }

            log.debug("[GetEventNoti] m_byTypePopUp : " + m_byTypePopUp);

            // Popup type 11 marks the vacation popup as shown. It keeps the popup from being shown
            // twice, since m_bVacationPopUp stays set until the button is pressed.
            if (true == m_bVacationPopUp
                    && 11 != m_byTypePopUp)
            {
                m_byTypePopUp = 11;
                ShowVacationPopUpPage();
                SetTimer(98, 0);
            }

            // An alarm waits while the vacation popup is up. Its flag is cleared only when it is
            // shown, so it appears on a later call after the vacation button resets the type to 0.
            if (true == m_bAlarmPopUp
                    && 11 != m_byTypePopUp)
            {
                m_bAlarmPopUp = false;
                ShowAlarmPopUpPage();
            }

            // Event popups ignore the current popup type.
            if (true == m_bEventPopUp)
            {
                m_bEventPopUp = false;
                ShowEventsPopUpPage();
            }
        }
        catch (Exception e)
        {
            log.e("[GetEventNoti] 8650 Exception Message : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private int m_nRMSContinue = 0;
    private boolean m_bLockSyncDevice = false;

    private ExecutorService mExecutorService = null;

    public int m_nCurrModule;
}
