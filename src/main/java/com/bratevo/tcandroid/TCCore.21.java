package com.bratevo.tcandroid;

import android.os.Bundle;
import android.widget.Toast;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.notification.NotificationType4;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import java.io.File;
import java.util.concurrent.ExecutorService;

public class TCCore {

    public enum FlagMacro {
        BUSY_MACRO, BUSY_MACRO_REMOTE, SEND_BTN_STATE, SCENE_ACTION, IS_REQUEST
    }

    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    public static final ITCData.TCModel MODEL = new ITCData.TCModel();

    private TCKeyboard mKeyboardRemoteAccessPassword;

    public boolean m_bLoadingRoomlist = false;

    public int mStartState = -1;


    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public VolumeManager m_pVolumeManager = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public StatusBarData m_pStatusBarData = null;
    public CConnBS m_pConnBS = null;
    public int m_iSocketWaitCount = 0;
    private ExecutorService mExecutorService = null;

    public String m_szMultiPath = "";
    public String m_szOffSiteIP = "";
    public boolean m_bOffSite = false;
    public boolean m_bCheckRemoteAuth = false;
    public boolean m_bCCCPowerMacro;
    public long m_dwBS_IP;
    public long m_dwLastDB_IP;
    public boolean m_bSearchBS;
    public int m_nGetSyncCnt;
    public boolean m_bLocalSuccess;
    int m_nStartupRetry;
    boolean m_bLoginProcess;
    public int m_nCommErrCnt;
    public String m_szTempRemotePwd;

    public boolean m_bIsBusyMacro_Remote;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public int m_nRealPrevDeviceID;
    public boolean m_bEnableSecu;
    private boolean m_bProtectEvent;
    public NotificationType4 mSelectAccess;
    private TCApp mApp;


    public void ShowSelectAccess() {
        try {
            if (mSelectAccess != null) {
                mSelectAccess.quit();
            }
            Bundle mNoti_T10 = new Bundle();
            mNoti_T10.putString("title", "Access");
            mNoti_T10.putBoolean("is_alert", false);
            mNoti_T10.putString("content",
                    "How would you like to\nconnect to your system?");
            mNoti_T10.putInt("timeout", -1);

            mNoti_T10.putString("radio_1", "Auto Switching");
            mNoti_T10.putString("radio_2", "Local");
            mNoti_T10.putString("radio_3", "Remote Access");
            mNoti_T10.putInt("nModuleUsing", 19);

            mSelectAccess = new NotificationType4();
            int savedAccessIndex = SharedPreference.getIntSharedPreference(
                    mApp, "ACCESS_NETWORK", 1);
            mSelectAccess.setSelectedRadioIndex(savedAccessIndex);
            mSelectAccess
                    .setOnBtnListener(new NotificationFragment.OnBtnListener() {

                        @Override
                        public void onDestroy(NotificationFragment fragment) {
                            mSelectAccess = null;
                        }

                        @Override
                        public void onBtnClicked(
                                NotificationFragment fragment, int btn_id,
                                int multisonos_index) {
                            if (mSelectAccess != null) {

                                if (btn_id == R.id.ll_noti_btn_4_bg) {
                                    log.print("[ACCESS] case : ll_noti_btn_4_bg");

                                    int radioIndex = mSelectAccess
                                            .getSelectedRadioIndex();
                                    if (savedAccessIndex == radioIndex) {
                                        log.print("[ACCESS] savedAccessIndex == radioIndex");
                                    } else {
                                        SharedPreference.putSharedPreference(mApp,
                                                "ACCESS_NETWORK",
                                                radioIndex);
                                        switch (radioIndex) {
                                            case 1: // Auto Switching
                                                log.print("[ACCESS] case : ACCESS_AUTO_SWITCHING");
                                                log.print("[offsite] ACCESS_AUTO_SWITCHING");
                                                m_bOffSite = true;
                                                changeAccessLocal();
                                                break;
                                            case 2: // local
                                                log.print("[ACCESS] case : ACCESS_LOCAL");
                                                changeAccessLocal();
                                                break;
                                            case 3: // remote access
                                                log.print("[ACCESS] case : ACCESS_REMOTE_ACCESS");
                                                changeAccessRemote();
                                                break;
                                        }
                                    }
                                }
                                mSelectAccess.quit();
                            }
                        }

                        @Override
                        public void onTimeOut(NotificationFragment fragment) {
                        }
                    });

            send2UI(110, mSelectAccess,
                    mNoti_T10);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void changeAccessLocal() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (m_bOffSite == true) {
                    log.print("[offsite] changeAccessLocal 1");
                    m_dwBS_IP = 100;

                    m_bSearchBS = false;
                    m_bLocalSuccess = false;
                    m_bOffSite = false;

                    if (!getMACProfileInfo()) {
                        log.print("[offsite] changeAccessLocal 2");
                        if (mStartState < 6) {
                            m_bOffSite = false;
                            if (mKeyboardRemoteAccessPassword != null) {
                                mKeyboardRemoteAccessPassword.quit();
                            }
                            m_nStartupRetry = 0;
                            log.print("[offsite] START_INIT");
                            setLaunch(0, -1);
                        } else {
                            if (mSystemSettings.getUseRemoteAccess() && 1 == SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1)) {
                                log.print("[offsite] changeAccessLocal 3");
                                TCApp.getInstance().getTCCore().m_bOffSite = false;
                                TCApp.getInstance().getTCCore().changeAccessRemote();
                            } else {
                                log.print("[offsite] changeAccessLocal 4");
                                m_dwBS_IP = 0;
                                CloseBS();
                                setLaunch(0, -1);
                            }
                        }
                    } else {
                        log.print("[offsite] changeAccessLocal 3");
                        changeAccess();
                    }
                }
            }
        });
    }

    public void changeAccessRemote() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                if (m_bOffSite == false) {
                    if (mSystemSettings.getUseRemoteAccess()) {
                        m_dwBS_IP = 1;
                        m_bOffSite = true;
                        log.print("m_bOffSite = true");
                        changeAccess();
                    }
                }
            }
        });
    }

    private int CheckRemoteAuth() {
        int ret = 1;

        try {
            log.print("[CheckRemoteAuth] m_bIsBusyMacro = true");
            setFlagMacro(FlagMacro.BUSY_MACRO, true);
            m_bProtectEvent = true;

            byte[] int_buf = new byte[4];
            m_szTempRemotePwd = mSystemSettings.getRemotePassword();
            if (m_szTempRemotePwd.equals("")) {
                log.print("[CheckRemoteAuth] mSystemSettings.getRememberPwd() : "
                        + mSystemSettings.getRememberPwd());
                if (!mSystemSettings.getRememberPwd()) {
                    log.print("[CheckRemoteAuth] m_androidSettings.getRememberPwd() == false");
                    ShowKeyboardRemoteAccessPassword();
                    return 0;
                }

                try {
                    // rmtpwd.cfg holds a 4-byte length followed by the password bytes
                    File fi = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
                    if (!fi.exists()) {
                        log.print("[CheckRemoteAuth] File not exists!");
                        ShowKeyboardRemoteAccessPassword();
                        return 0;
                    } else {
                        RandomAccessFileEX raf = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg", "rw");

                        if (raf.length() <= 4) {
                            raf.close();
                            fi.delete();
                            log.print("[CheckRemoteAuth] File is abnormal!");
                            ShowKeyboardRemoteAccessPassword();
                            return 0;
                        }

                        raf.read(int_buf, 0, 4);
                        int len = DBParser.ByteToInt(int_buf);
                        byte[] bPass = new byte[len];
                        raf.read(bPass, 0, len);
                        m_szTempRemotePwd = DBParser.ByteToString(bPass);
                        log.print("[CheckRemoteAuth] m_androidSettings.setRemotePassword");
                        mSystemSettings.setRemotePassword(m_szTempRemotePwd);
                        raf.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowKeyboardRemoteAccessPassword();
                    return 0;
                }
            }

            try {
                int remoteCondition = SharedPreference.getIntSharedPreference(TCApp.getInstance(),
                        "ACCESS_NETWORK",
                        1);
                if (!MODEL.bIsURCModel && TCApp
                        .getInstance().getTCCore()
                        .mSystemSettings.getUseRemoteAccess()
                        && remoteCondition == 1) {
                    log.print("[CheckRemoteAuth] [modeChange]via Internet...");
                    TCApp.getMainActivity().makeToast(
                            "Connecting via Internet...",
                            Toast.LENGTH_LONG);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_bEnableSecu = true;
            if (m_bOffSite) {
                m_dwBS_IP = DBParser.ipToInt2(m_szOffSiteIP);
                if (m_dwBS_IP != 0) {
                    m_dwLastDB_IP = m_dwBS_IP;
                }

            }

            int nWaitCnt = 0;
            while (m_iSocketWaitCount > 0
                    || m_pConnBS.m_bConnected.intValue() > 0) {
                nWaitCnt++;
                if (nWaitCnt == 1 || (nWaitCnt % 10) == 0) {
                    log.print("CloseBS()");
                    if (m_pConnBS != null) {
                        m_pConnBS.CloseSocket();
                    }
                }
                if (nWaitCnt > 20) {
                    break;
                }
                DBParser.ThreadSleep(100);
            }
            if (m_pConnBS != null) {
                m_pConnBS.CloseSocket();
            }
            m_pConnBS.m_bSetSeedKey = false;
            SendToBS(9999, null, 0, true, 3000);
            nWaitCnt = 0;
            while (m_iSocketWaitCount > 0 || m_pConnBS.m_bConnected.intValue() > 0) {
                nWaitCnt++;
                if (nWaitCnt == 1 || (nWaitCnt % 10) == 0) {
                    log.print("CloseBS()");
                    if (m_pConnBS != null) {
                        m_pConnBS.CloseSocket();
                    }
                }
                if (nWaitCnt > 20) {
                    break;
                }
                DBParser.ThreadSleep(100);
            }
            LogoutAuth();
            log.print("[CheckRemoteAuth] logout !!!");

            log.print("[CheckRemoteAuth] Remote Access Password set");
            m_bLoginProcess = true;
            int iLen = m_szTempRemotePwd.length();
            byte[] sendData = new byte[4 + iLen];
            System.arraycopy(DBParser.IntToByte(iLen), 0, sendData, 0, 4);
            System.arraycopy(m_szTempRemotePwd.getBytes(), 0, sendData, 4, iLen);
            if (SendToBS(5007, sendData, sendData.length, true, 10000) != 1) {
                log.e("[CheckRemoteAuth] REMOTE_AUTH_LOGIN Fail!");
                log.e("[CheckRemoteAuth] CloseBS()");
                if (m_pConnBS != null) {
                    m_pConnBS.CloseSocket();
                }
                ret = 9;
            }
            nWaitCnt = 0;

            while (m_pRecvBSData == null || m_pRecvBSData.nCmd == -1) {
                nWaitCnt++;
                DBParser.ThreadSleep(10);
                if (nWaitCnt > 500) {
                    break;
                }
            }

            log.print("[CheckRemoteAuth] m_bIsBusyMacro = false");
        } catch (Exception e) {
            e.printStackTrace();
            ShowKeyboardRemoteAccessPassword();
            ret = 0;
        } finally {
            m_bProtectEvent = false;
            setFlagMacro(FlagMacro.BUSY_MACRO, true);
            m_bLoadingRoomlist = false;
        }

        log.print("[CheckRemoteAuth] m_pRecvBSData.nCmd:" + m_pRecvBSData.nCmd);
        if (m_pRecvBSData.nCmd == 5099) {
            return 0;
        }
        if (m_pRecvBSData.nCmd == -1) {
            log.e("[CheckRemoteAuth] CloseBS()");
            if (m_pConnBS != null) {
                m_pConnBS.CloseSocket();
            }
            ret = 9;
        } else {
            if (ret != 9) {
                m_nCommErrCnt = 0;
                log.print("[CheckRemoteAuth] m_androidSettings.setRemotePassword('')");
                mSystemSettings.setRemotePassword("");
                log.print("[CheckRemoteAuth] finish Noti2");
            }
        }

        m_bCheckRemoteAuth = true;
        log.print("[CheckRemoteAuth] CheckRemoteAuth End");
        setFlagMacro(FlagMacro.BUSY_MACRO, false);
        return ret;
    }

    private void manageMQTTService(final boolean isRemote) {
        log.print("[mqtt][changeAccess] manageMQTTService isRemote : " + isRemote);
        if(isRemote) {
            reqMQTTDisconnect();
            MODEL.bIsSupportMQTTVolume = false;
        } else {
            MODEL.bIsSupportMQTTVolume = true;
            reqMQTTConnect();
        }
    }

    public void RequestLinkedPowerOff() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    log.print("RequestLinkPowerOff");
                    if (m_bIsBusyMacro_Remote) {
                        return;
                    }
                    TC_CoreModel.Room mRoomInfo = mDBParser
                            .getRoomData(m_nRunRoomID);

                    if (mRoomInfo == null) {
                        return;
                    }

                    int iRoomID = m_pStatusBarData
                            .GetRoomLinkID(m_nRunRoomID);

                    StopNoti();

                    ShowPleaseWait1("Turning off " + mRoomInfo.info.obj.name + ".", 1);

                    byte[] sendData = DBParser
                            .IntToByte(iRoomID);
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
                    if (SendToBS(16, sendData,
                            sendData.length, true, 20000) < 0) {
                        log.print("LINKPOWER_CMD_LINK_OFF FAIL!!! ");
                        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                        return;
                    }

                    log.print("LINKPOWER_CMD_LINK_OFF Success!!! ");

                    m_pStatusBarData
                            .SetLinkedRoomPowerOff(iRoomID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (mDBParser.get_panel_cnt() != 0) {
                        NormalDeviceMainModule2 m = (NormalDeviceMainModule2) mApp
                                .getModuleManager().getModule(25);
                        m.nActivePage = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public void RequestCurRoomPowerOff() {

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                log.print("RequestCurRoomPowerOff m_nRunRoomID : "+ m_nRunRoomID);
                if (m_bIsBusyMacro_Remote) {
                    return;
                }

                TC_CoreModel.Room mRoomInfo = mDBParser
                        .getRoomData(m_nRunRoomID);

                if (mRoomInfo == null) {
                    return;
                }

                if (mDBParser.getFirmwareType() != 1) {
                    StopNoti();
                    ShowPleaseWait1("Turning off " + mRoomInfo.info.obj.name + ".", 1);
                } else {
                    m_bCCCPowerMacro = true;
                }

                WaitSendToBS(2000);

                int iCmd;
                byte[] sendData;

                if (mDBParser.getFirmwareType() == 1) {
                    iCmd = 2223;
                    sendData = DBParser
                            .IntToByte(mDBParser.getModelID());
                } else {
                    iCmd = 13;
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
                    sendData = DBParser
                            .IntToByte(m_nRunRoomID);
                }

                if (SendToBS(iCmd, sendData,
                        sendData.length, true, 20000) < 0) {
                    log.print(" Rooms Cmd Fail!! ");
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                    return;
                }

                if (mDBParser.getFirmwareType() != 1) {
                    log.print("ROOMS_CMD_THIS_ROOM_OFF Success!!! ");
                    m_pStatusBarData
                            .SetRoomPowerOff(m_nRunRoomID);
                }
                try {
                    if (mDBParser.get_panel_cnt() != 0) {
                        NormalDeviceMainModule2 m = (NormalDeviceMainModule2) mApp
                                .getModuleManager().getModule(25);
                        m.nActivePage = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void DoSyncDevice(int type) {
        try {
            // these modules keep their own local state and need no device sync
            if (type == 2
                    || type == 24
                    || type == 18) {
                log.e("[DoSyncDevice] local module return");
                return;
            }

            if (type != 1) {
                Object mObj = mApp.getModuleManager().getModule(type);
                if (mObj instanceof DefaultFragment) {
                    DefaultFragment dfm = (DefaultFragment) mObj;
                    log.e("[DoSyncDevice] fragment : " + dfm);

                    int runDeviceID = dfm.mData.getInt("nDeviceID", -1);
                    log.e("[DoSyncDevice] runDeviceID : " + runDeviceID);

                    m_nRunDeviceID = runDeviceID;
                    if (runDeviceID != -1) {
                        m_nRealPrevDeviceID = runDeviceID;
                    }
                }
            } else {
                m_nRunDeviceID = mDBParser.getRoomData(
                        m_nRunRoomID).info.obj.startup_dev;
            }
        } catch (Exception e) {
            log.e("[DoSyncDevice] " + e.getMessage());
        } finally {
            log.e("[DoSyncDevice] m_nRunDeviceID : " + m_nRunDeviceID);

            m_nGetSyncCnt = 0;

            SetTimer(34, 1000);

            if (m_pVolumeManager != null) {
                m_pVolumeManager.reLoadTriggerVolume();
            }
        }
    }


}
