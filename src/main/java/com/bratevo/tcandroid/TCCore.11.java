package com.bratevo.tcandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Toast;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.module.datentime.DateNTimeMainModule;
import com.bratevo.tcandroid.module.datentime.NightModeDateNTime;
import com.bratevo.tcandroid.notification.DownloadSplash;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.KeyEventHelper;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Core state for the app: LCD control commands, download mode, multi-profile config, log switches,
 * room status requests and device manager registration.
 */
public class TCCore {

    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    /**
     * Static so it applies to every instance; CheckLog sets it.
     */
    public static boolean m_bShowLog = false;
    /**
     * Static and set by CheckLog: true only while SystemLog.log exists in the internal data
     * directory.
     */
    public static boolean m_bWriteLog = false;

    public static final ITCData.TCModel MODEL = new ITCData.TCModel();

    public enum FlagMacro {
        BUSY_MACRO, BUSY_MACRO_REMOTE, SEND_BTN_STATE, SCENE_ACTION, IS_REQUEST
    }

    public boolean m_bDownload = false;
    public boolean m_bDownloadMode = false;
    private DownloadSplash mDownloadSplash;
    public ArrayList<ITCData.TcAndroid_MultiCFG> m_pArrMultiCFG;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public NightModeDateNTime mNightModeDateNTime = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public CUtil m_pUtil = null;
    public StatusBarData m_pStatusBarData = null;
    public CConnBS m_pConnBS = null;

    public RMS m_pRMS = null;
    public WorkDMRegisterThread tWorkDMR = null;

    public String m_szMultiPath = "";
    public String m_szMultiFile = "";
    public String m_szMultiProfileName;
    public byte[] byBSMAC;
    /**
     * Stays 0 until the first DeviceManagerRegistraion call, which sets it to 1 and records the
     * server IP only then.
     */
    private int m_byRegDevContext = 0;

    private long m_dwRecvServerIP = 0L;

    /**
     * Makes CheckLog restart adbd at most once per instance, even if log.mod is still there on
     * later checks.
     */
    boolean m_bRemoteLog = false;

    /**
     * Holds the last control byte from command 2106, even for values no case handles.
     */
    private int mLcdCmd;
    private BroadcastReceiver mLcdOffReceiver;
    private TCApp mApp;

    /**
     * Handles a UDP command. The payload is copied into a zeroed 20-byte buffer, so short payloads
     * read as zeros past their end. Always returns 1.
     */
    public int SocketCommandProc_UDP(int nCmd, byte[] rcmd, int nLen) {

        byte[] cmd = new byte[20];
        if (rcmd != null) {
            // Copies the smallest of nLen, the payload size and 20. A negative nLen copies
            // nothing. Example: nLen 30 with a 25-byte payload copies 20 bytes.
            int nCopyLen = Math.max(0, Math.min(nLen, Math.min(rcmd.length, cmd.length)));
            System.arraycopy(rcmd, 0, cmd, 0, nCopyLen);
        }
        log.print("[SocketCommandProc_UDP] start! nCmd:" + nCmd);

        switch (nCmd) {

            case 2106:
                // Model ID is stored little-endian in bytes 0 to 3; byte 4 is the control code.
                int nModelID = cmd[3] << 24 | cmd[2] << 16 | cmd[1] << 8 | cmd[0];
                int byControl = cmd[4];

                log.print("[SocketCommandProc_UDP] nModelID:" + nModelID + " byControl:" + byControl);

                // Control codes: 0 LCD off, 1 default, 2 always on, 3 night mode; other values
                // change nothing else.
                mLcdCmd = byControl;

                switch (byControl) {

                    case 0:

                        log.print("[SocketCommandProc_UDP] byControl:CTRL_LCD_OFF");
                        // The log calls these two model IDs wireless; LCD off is ignored for them.
                        if (MODEL.mID == 49672 || MODEL.mID == 50432) {
                            log.print("[SocketCommandProc_UDP] ignore. because wireless model.");
                            break;
                        }

                        if (MODEL.mID == 36872 || MODEL.mID == 36875 || MODEL.mID == 36873) {

                            log.print("[SocketCommandProc_UDP] off m_nScreenStatus : " + mSystemSettings.m_nScreenStatus);

                            // The default and night-mode branches store status 1 and 3, matching
                            // their control codes; off is skipped when the status is 2.
                            if (mSystemSettings.getScreenStatus() != 2) {

                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                                intentFilter.addAction("android.intent.action.LCD_OFF");
                                // The receiver is registered on every off command; the night-mode
                                // case unregisters it.
                                mApp.registerReceiver(mLcdOffReceiver, intentFilter);
                                mSystemSettings.setScreenOff();
                            }
                        } else {
                            PowerManager pm;
                            boolean isScreenOn = false;

                            pm = (PowerManager) TCApp.getInstance().getSystemService(Context.POWER_SERVICE);

                            // isInteractive exists only from API 20; older releases need
                            // isScreenOn.
                            if (Build.VERSION.SDK_INT < 20) {
                                isScreenOn = pm.isScreenOn();
                            } else {
                                isScreenOn = pm.isInteractive();
                            }
                            log.print("[SocketCommandProc_UDP] off isScreenOn : " + isScreenOn);
                            // The power key toggles the screen, so it is sent only while the
                            // screen is on; otherwise it would turn the screen on.
                            if (isScreenOn) {
                                IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                                mApp.registerReceiver(mLcdOffReceiver, mIntentFilter);
                                log.print("[SocketCommandProc_UDP] off key event power");
                                KeyEventHelper.doKeyEvent(KeyEvent.KEYCODE_POWER);
                            }


                        }
                        break;
                    case 1:

                        log.print("[SocketCommandProc_UDP] byControl:CTRL_LCD_DEFAULT");

                        // 49672 is in this list but not in the off and always-on lists, so it
                        // takes the settings path here.
                        if (MODEL.mID == 36872 || MODEL.mID == 36875 || MODEL.mID == 36873 || MODEL.mID == 49672) {

                            mSystemSettings.setScreenDefault();
                            mSystemSettings.setScreenStatus(1);

                            if (MODEL.mID == 49672) {
                                // Only 49672 gets an extra unknown key event on this path.
                                KeyEventHelper.doKeyEvent(KeyEvent.KEYCODE_UNKNOWN);
                            }

                            mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_LCD_ALWAYS_ON);

                            if (mNightModeDateNTime != null && !mNightModeDateNTime.isQuit) {
                                log.print("[SocketCommandProc_UDP] night mode quit");
                                mNightModeDateNTime.restoreScreenTimeout();
                                mNightModeDateNTime.forceQuit();
                                mSystemSettings.setBrightCurValue(mSystemSettings.getBrightCurValue()); //최종값 셋팅
                            }
                        } else {
                            PowerManager pm;
                            boolean isScreenOn = false;

                            pm = (PowerManager) TCApp.getInstance().getSystemService(Context.POWER_SERVICE);

                            if (Build.VERSION.SDK_INT < 20) {
                                isScreenOn = pm.isScreenOn();
                            } else {
                                isScreenOn = pm.isInteractive();
                            }
                            // isScreenOn is read once, before night mode quits. When the screen is
                            // on, only an unknown key is sent; power is kept for the off case
                            // below.
                            if (isScreenOn) {
                                log.print("[SocketCommandProc_UDP] key event unknown");
                                KeyEventHelper.doKeyEvent(KeyEvent.KEYCODE_UNKNOWN);
                            }
                            mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_LCD_ALWAYS_ON);


                            if (mNightModeDateNTime != null && !mNightModeDateNTime.isQuit) {
                                log.print("[SocketCommandProc_UDP] night mode quit");
                                mNightModeDateNTime.restoreScreenTimeout();
                                mNightModeDateNTime.forceQuit();
                            }

                            // Power toggles, so it is sent only when the screen was off, to turn
                            // it on.
                            if (!isScreenOn) {
                                log.print("[SocketCommandProc_UDP] key event power");
                                KeyEventHelper.doKeyEvent(KeyEvent.KEYCODE_POWER);
                            }
                        }
                        break;

                    case 2:

                        log.print("[SocketCommandProc_UDP] byControl:CTRL_LCD_ALWAYS_ON");
                        if (MODEL.mID == 49672 || MODEL.mID == 50432) {
                            log.print("[SocketCommandProc_UDP] ignore. because wireless model.");
                            break;
                        }
                        // The wake lock is taken before night mode quits, and on every model not
                        // excluded above.
                        mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_LCD_ALWAYS_ON);

                        if (mNightModeDateNTime != null && !mNightModeDateNTime.isQuit) {
                            log.print("[SocketCommandProc_UDP] night mode quit");
                            mNightModeDateNTime.restoreScreenTimeout();
                            mNightModeDateNTime.forceQuit();
                            mSystemSettings.setBrightCurValue(mSystemSettings.getBrightCurValue()); //최종값 셋팅
                        }

                        if (MODEL.mID == 36872 || MODEL.mID == 36875 || MODEL.mID == 36873) {

                            mSystemSettings.setScreenAlwaysOn();
                        }

                        break;

                    case 3:

                        log.print("[SocketCommandProc_UDP] byControl:CTRL_LCD_NIGHT_MODE");

                        // unregisterReceiver throws IllegalArgumentException if the receiver is
                        // not registered, for example when no off command came first.
                        try {
                            mApp.unregisterReceiver(mLcdOffReceiver);
                        } catch (Exception e) {
                            log.print("[SocketCommandProc_UDP] exception : " + e);
                            e.printStackTrace();
                        }

                        // If a night mode object is active, its state is set up here. Otherwise
                        // the date/time module enters night mode itself.
                        if (mNightModeDateNTime != null && !mNightModeDateNTime.isQuit) {

                            if (MODEL.mID == 36872 || MODEL.mID == 36875 || MODEL.mID == 36873 || MODEL.mID == 49672) {

                                mSystemSettings.setScreenNightMode();
                            } else {

                                PowerManager pm;
                                boolean isScreenOn = false;

                                pm = (PowerManager) TCApp.getInstance().getSystemService(Context.POWER_SERVICE);

                                if (Build.VERSION.SDK_INT < 20) {
                                    isScreenOn = pm.isScreenOn();
                                } else {
                                    isScreenOn = pm.isInteractive();
                                }

                                // Power is sent only when the screen is off, since pressing it
                                // while on would turn the screen off.
                                if (!isScreenOn) {
                                    log.print("[SocketCommandProc_UDP] night mode key event power");
                                    KeyEventHelper.doKeyEvent(KeyEvent.KEYCODE_POWER);
                                }
                            }

                            mNightModeDateNTime.isSleepNightMode = false;
                            mSystemSettings.m_bNightMode = true;

                            if (MODEL.mID == 49672 || MODEL.mID == 50432) {
                                Bundle bData = new Bundle();
                                bData.putString("nightmode", "1");
                                // Only the two wireless model IDs also get setup command 139 with
                                // nightmode set to "1".
                                mSystemSettings.sendToRCSetup(139, bData);
                            }

                            mSystemSettings.setScreenStatus(3);
                            mSystemSettings.setSetupProximityEnable(1);

                            mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_SETTING_NIGHT_MODE);
                        } else {
                            log.print("[SocketCommandProc_UDP] mNightModeDateNTime : " + mNightModeDateNTime);

                            if (MODEL.mID == 36872 || MODEL.mID == 36875 || MODEL.mID == 36873 || MODEL.mID == 49672)
                                mSystemSettings.setScreenNightMode();

                            ((DateNTimeMainModule) mApp.getModuleManager().getModule(21)).EnterNightMode();
                        }

                        // Reached from both night-mode branches, so entering night mode always
                        // releases the always-on lock.
                        mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_LCD_ALWAYS_ON);
                        break;
                }

                break;

        }
        return 1;
    }

    /**
     * Firmware type 1; false while no parser is set. RequestGetDMZStatus uses the same check to
     * pick the CCC commands.
     */
    public boolean isCCC() {
        if (mDBParser == null) {
            return false;
        } else {
            return (mDBParser.getFirmwareType() == 1);
        }
    }

    /**
     * Reads multibase.cfg as repeated records of three length-prefixed fields: file name, folder
     * and a current flag. Each field is a 4-byte length followed by that many bytes. Example: name
     * "a", folder "b" and flag "Y" take 4+1+4+1+4+1 = 15 bytes.
     */
    private void GetMultiCfg() {
        try {
            RandomAccessFileEX fr;
            long nFileSize = 0;
            long nTmpPos;
            int nNextFileNameLen = 0; //다음 FileName 길이

            byte[] buf = new byte[126];
            byte[] int_buf = new byte[4];

            log.print("[GetMultiCfg] Start");

            // With no file, or on a URC model, path and file are emptied but the list keeps its
            // previous entries.
            if (new File(StorageHelper.getInternalDataDir(), "multibase.cfg").exists() == false) {
                m_szMultiPath = "";
                m_szMultiFile = "";
                return;
            }

            if (MODEL.bIsURCModel) {
                m_szMultiPath = "";
                m_szMultiFile = "";
                return;
            }

            fr = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/" + "multibase.cfg", "r");
            nFileSize = fr.length();

            m_pArrMultiCFG.clear();

            nTmpPos = 0;
            try {
                while (true) {
                    ITCData.TcAndroid_MultiCFG pCFG = new ITCData.TcAndroid_MultiCFG();

                    // The position is checked after every read. A record cut short by end of file
                    // is dropped, because it is added only after all three fields are read.
                    if (nTmpPos >= nFileSize) {
                        break;
                    }

                    fr.read(int_buf, 0, 4);
                    nTmpPos += 4;

                    nNextFileNameLen = DBParser.ByteToInt(int_buf);

                    if (nTmpPos >= nFileSize) {
                        break;
                    }

                    fr.read(buf, 0, nNextFileNameLen);
                    nTmpPos += nNextFileNameLen;

                    pCFG.szFileName = DBParser.ByteToString(buf);
                    // The 126-byte buffer is zeroed after each field so a shorter next field does
                    // not pick up the tail of a longer one.
                    DBParser.memset(buf, 126);
                    log.print("[GetMultiCfg] pCFG.szFileName:" + pCFG.szFileName);

                    if (nTmpPos >= nFileSize) {
                        break;
                    }

                    fr.read(int_buf, 0, 4);
                    nTmpPos += 4;

                    nNextFileNameLen = DBParser.ByteToInt(int_buf);

                    if (nTmpPos >= nFileSize) {
                        break;
                    }

                    fr.read(buf, 0, nNextFileNameLen);
                    nTmpPos += nNextFileNameLen;

                    pCFG.szFolder = DBParser.ByteToString(buf);
                    DBParser.memset(buf, 126);

                    log.print("[GetMultiCfg] pCFG.szFolder:" + pCFG.szFolder);

                    if (nTmpPos >= nFileSize) {
                        break;
                    }

                    fr.read(int_buf, 0, 4);
                    nTmpPos += 4;

                    nNextFileNameLen = DBParser.ByteToInt(int_buf);

                    if (nTmpPos >= nFileSize) {
                        break;
                    }

                    fr.read(buf, 0, nNextFileNameLen);
                    nTmpPos += nNextFileNameLen;

                    String szUseGB = DBParser.ByteToString(buf);
                    DBParser.memset(buf, 126);

                    log.print("[GetMultiCfg] szUseGB:" + szUseGB);

                    // trim removes surrounding whitespace and control characters, so only the
                    // exact flag Y marks the record as current.
                    if (szUseGB.trim().equals("Y")) {
                        pCFG.bIsCurr = true;
                        m_szMultiProfileName = pCFG.szFileName;
                    } else {
                        pCFG.bIsCurr = false;
                    }

                    m_pArrMultiCFG.add(pCFG);
                }
            } catch (IOException e) {
            }

            fr.close();

            log.print("[GetMultiCfg] m_pArrMultiCFG Count:" + m_pArrMultiCFG.size());

            if (m_pArrMultiCFG.size() == 0) {
                m_szMultiPath = "";
                m_szMultiFile = "";
                return;
            }

            boolean bIsFinded = false;

            for (int i = 0; i < m_pArrMultiCFG.size(); i++) {
                if (m_pArrMultiCFG.get(i).bIsCurr) {
                    m_szMultiPath = m_pArrMultiCFG.get(i).szFolder;
                    m_szMultiFile = m_pArrMultiCFG.get(i).szFileName;
                    bIsFinded = true;
                    log.print("[GetMultiCfg] Find Curr MultiCFG m_szMultiFile:" + m_szMultiFile);
                    break;
                }
            }

            // When no record is flagged current, the first record is used.
            if (bIsFinded == false) {
                m_szMultiPath = m_pArrMultiCFG.get(0).szFolder;
                m_szMultiFile = m_pArrMultiCFG.get(0).szFileName;
            }

            log.print("[GetMultiCfg] m_szMultiPath:" + m_szMultiPath);

        } catch (Exception e) {
            e.printStackTrace();
        }

        log.print("[GetMultiCfg] End");
    }

    private void CheckLog() {

        try {
            log.print("[CheckLog] Start");
            // log.mod turns on adb over TCP port 5310. The property is set first, then adbd is
            // restarted so it takes effect. exec does not wait for the commands to finish.
            if (new File(StorageHelper.getInternalPrgDir(), "log.mod").exists() && (m_bRemoteLog == false)) {
                Runtime.getRuntime().exec("setprop service.adb.tcp.port 5310");
                Runtime.getRuntime().exec("stop adbd");
                Runtime.getRuntime().exec("start adbd");
                m_bRemoteLog = true;
            }

            if (MODEL.bIsURCModel) {
                m_bShowLog = true;
            } else {
                if (new File(StorageHelper.getInternalPrgDir(), "debug.mod").exists()) {
                    m_bShowLog = true;
                } else {
                    m_bShowLog = true;
                }
            }

            if (new File(StorageHelper.getInternalDataDir(), "SystemLog.log").exists()) {
                m_bWriteLog = true;
                log.print("[CheckLog] m_bWriteLog = true");

            } else {
                m_bWriteLog = false;
            }
            log.print("[CheckLog] End");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only in download mode: it clears both flags, closes the splash, tells the user the
     * download failed, and restarts the worker that DownloadReady destroyed.
     */
    public void initDownloadStatus() {
        log.print("[Accelerator][TCCore] initDownloadStatus");
        if (m_bDownloadMode) {
            m_bDownloadMode = false;
            m_bDownload = false;
            if (mDownloadSplash != null) {
                log.print("[Accelerator][TCCore] mDownloadSplash is not null, mDownloadSplash.isStopFragment() : " + mDownloadSplash.isStopFragment());
                mDownloadSplash.quit();
                try {
                    if (TCApp.getMainActivity() != null) {
                        // Toast must be shown from the UI thread, so it is posted to the main
                        // activity.
                        TCApp.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        TCApp.getMainActivity(),
                                        "Download Fail. Connect error.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
            initWorkThread();
        }
    }

    /**
     * Sets download mode first, then stops macros and the worker, and closes the base station
     * socket when IsConnected() is above 1. initDownloadStatus undoes this on failure.
     */
    public void DownloadReady() {
        log.print("[DownloadReady] - Start!");

        try {
            m_bDownloadMode = true;

            setFlagMacro(FlagMacro.BUSY_MACRO, false);
            EndMacro_Remote();
            DestroyWorkThread();

            if (m_pConnBS != null && m_pConnBS.IsConnected() > 1) {
                log.print("[DownloadReady]CloseSocket()");
                m_pConnBS.CloseSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log.print("[DownloadReady] - End!");
    }

    /**
     * Deletes the .info files that RMS recognizes as model or individual info, then creates
     * download_ok.txt in the internal and temp directories as the completion flag.
     */
    public void DownloadFinish() {
        log.print("[DownloadFinish] - Start!");

        try {

            File mainDir = StorageHelper.getInternalDataDir();

            //Setup Info 파일 삭제
            if (mainDir.listFiles() != null && mainDir.listFiles().length > 0) {
                for (File file : mainDir.listFiles()) {
                    log.print("[DownloadFinish] find file name : " + file.getName());

                    if (file.getName().endsWith(".info")) {
                        if (m_pRMS.IsModelInfoFileByRMSFileName(file.getName()) || m_pRMS.IsIndividualInfoFileByRMSFileName(file.getName())) {
                            log.print("[DownloadFinish] delete file : " + file.getPath());
                            m_pUtil.remove(file.getPath());
                        }
                    }
                }
            }

            //RMS 다운로드 완료 Flag 파일 생성
            new File(StorageHelper.getInternalDir(), "download_ok.txt").createNewFile();
            new File(StorageHelper.getInternalTempDir(), "download_ok.txt").createNewFile();

        } catch (Exception e) {
            e.printStackTrace();
        }

        log.print("[DownloadFinish] - End!");
    }

    /**
     * Needs mDBParser to be set. Returns a default status if the send fails twice.
     */
    public ITCData.DMZ_Status RequestGetDMZStatus(int nRoomId) {

        log.print("[RequestGetDMZStatus]");

        ITCData.DMZ_Status zone_status = new ITCData.DMZ_Status();

        byte[] byRooms = new byte[2];
        byRooms[0] = (byte) nRoomId;

        byte[] byTemp = DBParser.IntToByte(nRoomId);

        ITCData.Send_Bs_Data BSCmd = new ITCData.Send_Bs_Data();

        int nCopySize = 4;
        BSCmd.nModuleFlag = 1;

        // Firmware type 1 with room >= 0 and CCC port >= 1 sends command 150 with a 5-byte
        // payload. Other type-1 cases send 124, and all other firmware sends 4, both with the
        // 4-byte room ID.
        if (mDBParser.getFirmwareType() == 1) {
            if (nRoomId >= 0 && mDBParser.m_nCCCPort >= 1) {
                // room id followed by the CCC port byte
                byTemp = new byte[5];
                System.arraycopy(DBParser.IntToByte(nRoomId), 0, byTemp, 0, nCopySize);
                byTemp[nCopySize] = (byte) mDBParser.m_nCCCPort;
                BSCmd.nCmd = 150;
                nCopySize = 5;
            } else {
                BSCmd.nCmd = 124;
            }
        } else {
            BSCmd.nCmd = 4;
        }

        if (byTemp != null) {
            System.arraycopy(byTemp, 0, BSCmd.byData, 0, nCopySize);
        }
        BSCmd.nDataLen = 1;
        BSCmd.nPort = 0;
        BSCmd.bWaitAck = true;
        BSCmd.nWaitTime = 5000;

        int nResult = 0;
        nResult = SendToBSByModule(BSCmd, m_pRecvBSData);

        if (nResult == -1) {

            //retry
            nResult = SendToBSByModule(BSCmd, m_pRecvBSData);
            if (nResult == -1) {
                return zone_status;
            }
        }

        log.print("[RequestGetDMZStatus] nRoomId: " + nRoomId);

        // Reply layout: byte 0 on, byte 2 volume, byte 3 mute.
        zone_status.On = m_pRecvBSData.byData[0];

        if (m_pStatusBarData.GetRoomDeviceType(nRoomId) == 2) {
            int vol = m_pRecvBSData.byData[2];
            log.print("[RequestGetDMZStatus] DMS_AV vol:" + vol);
            // For device type 2 the volume byte is unsigned and halved. Example: byte 0xC8 reads
            // as -56, becomes 200 and gives volume 100.
            if (vol < 0) vol = vol + 256;
            zone_status.Volume = (byte) (vol / 2);
        } else {
            zone_status.Volume = (byte) m_pRecvBSData.byData[2];
        }

        zone_status.Mute = (byte) m_pRecvBSData.byData[3];

        log.print("[RequestGetDMZStatus] On:" + zone_status.On);
        log.print("[RequestGetDMZStatus] vol:" + zone_status.Volume);
        log.print("[RequestGetDMZStatus] bMute:" + zone_status.Mute);

        return zone_status;
    }

    public void DeviceManagerRegistraion(byte[] bySvrMac, int dwSvrExt) {

        log.print("[DeviceManagerRegistraion] Start m_byRegDevContext:" + m_byRegDevContext);

        // Copies the first 6 bytes of the server MAC; both arrays must hold at least 6.
        System.arraycopy(bySvrMac, 0, byBSMAC, 0, 6);

        // A new worker is started only when none exists, it was never started, or it has ended, so
        // at most one runs.
        if (tWorkDMR == null || tWorkDMR.getState() == Thread.State.NEW || tWorkDMR.getState() == Thread.State.TERMINATED) {
            tWorkDMR = new WorkDMRegisterThread();
            tWorkDMR.setName("TCCore" + "-" + "DMRReg");
            tWorkDMR.setPriority(Thread.NORM_PRIORITY);
            tWorkDMR.start();
        }

        if (m_byRegDevContext == 0) {
            m_byRegDevContext = 1;
            // A zero server address is not stored.
            if (dwSvrExt != 0) {
                m_dwRecvServerIP = dwSvrExt;
            }
        }

        log.print("[DeviceManagerRegistraion] End!");
    }

    public byte[] GetVersionEx(ITCData.OSVERSIONINFO pOSVer) {
        byte[] byVer = new byte[20 + 128];
        return byVer;
    }

    public byte[] GetFileVersionInfo(String lpFileName, int dwHandle, int dwLen, ITCData.OSVERSIONINFO pOSVer) {
        byte[] bLangCodePage = new byte[148];
        return bLangCodePage;
    }

}
