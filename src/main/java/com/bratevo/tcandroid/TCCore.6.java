package com.bratevo.tcandroid;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*******************************************************************************
 * TC Core Class
 */
public class TCCore {
    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);

    public final static ITCData.TCModel MODEL = new ITCData.TCModel();

    /**
     * Set on every touch by dispatchCheck: m_nMainEvent to the action, and the other two to 1.
     */
    public static int m_nCoreEvent = 0;
    public static int m_nMainEvent = 0;
    public static int m_nHeadEvent = 0;


    public int mStartState = -1;

    private TCApp mApp = null;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public VolumeManager m_pVolumeManager = null;
    public CUtil m_pUtil = null;
    public CConnBS m_pConnBS = null;

    TCKeyboard mKeyboardSystemAccessCode;
    private TCKeyboard mKeyboardRemoteAccessPassword;

    public  String m_szMultiPath = "";
    public  boolean m_bOffSite = false;
    public  boolean m_bCheckAuth = false;
    public Timer m_DBValid;
    public TimerTask m_DBValidTask;

    public long m_dwBS_IP;
    public boolean m_bSearchBS;
    boolean m_bLoginProcess;
    public boolean m_bLoginLock;
    public int m_nCommErrCnt;

    public String m_szTempRemotePwd;

    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public int m_nRealPrevDeviceID;
    public int m_nCurrPage;
    public int m_nCurrModule;
    public int m_nDBValidTimerCnt;
    public String m_szPassword;

    /**
     * Counts DOWN events forwarded since the last non-DOWN key action.
     */
    private int hardDownRepeat;

    public WorkMacroThread tWorkMacro = null;
    public WorkSendThread tWorkSend = null;


    /**
     * Runs CheckAuth off the UI thread. The returned value is always null and is not used.
     */
    private class checkAuthAsync extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected void onPostExecute(String returnval) {
            super.onPostExecute(returnval);
        }

        @Override
        protected String doInBackground(String... params) {
            CheckAuth();
            return null;
        }
    }


    /**
     * Defaults to 5 attempts.
     */
    public String getIPAddressByMAC(byte[] mac, int len) {
        return getIPAddressByMAC(mac, len, 5);
    }


    /**
     * Sets m_bSearchBS for the whole search and stops at the first positive address. It starts the
     * receiver only then. With retry 0 or no positive result it returns "".
     */
    public String getIPAddressByMAC(byte[] mac, int len, int retry) {
        m_bSearchBS = true;

        long address = 0;
        for (int i = 0; i < retry; i++) {
            address = m_pConnBS.GetIPAddressByMAC(mac, len, 2000);
            if (address > 0) {
                StartReceiver();
                break;
            }
        }

        m_bSearchBS = false;
        // The address is passed through CConnProv.swap before DBParser formats it.
        if (address > 0)
            return DBParser.getIPAddress(CConnProv.swap((int) address));
        else
            return "";
    }

    /**
     * Ticks every 1000 ms starting at once and counts m_nDBValidTimerCnt down, so a counter of 300
     * from ResetDBValidCounter runs out after about five minutes unless it is reset again.
     */
    public void StartDBValidTimer() {
        m_DBValid = new Timer();
        m_DBValidTask = new TimerTask() {
            @Override
            public void run() {
                // The catch keeps every exception inside the task, so java.util.Timer does not
                // stop its thread and drop the schedule.
                try {
                    m_nDBValidTimerCnt--;
                    log.print("[StartDBValidTimer] m_nDBValidTimerCnt:" + m_nDBValidTimerCnt);
                    // time's up, goto DB Check Fail
                    if (m_nDBValidTimerCnt <= 0) {
                        if (MODEL.bIsURCModel) {
                            // valid_fail.txt marks a timeout that is already being handled. While
                            // it exists, later ticks return here and the OEM copy and reboot run
                            // only once. StopDBValidTimer deletes it.
                            File file = new File(StorageHelper.getInternalDir() + "/valid_fail.txt");
                            if (file.exists()) {
                                return;
                            }
                            // The marker is written before CopyOEMDB and Reboot, so it is already
                            // on disk when the reboot happens.
                            file.createNewFile();

                            CopyOEMDB();

                            log.print("[StartDBValidTimer] Reboot()");

                            Reboot();
                        }
                        else
                        {
                            // kill app
                            android.os.Process.killProcess(findPIDbyPackageName(mApp.getPackageName()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // No delay and a 1000 ms period, so the first decrement happens at once.
        m_DBValid.schedule(m_DBValidTask, 0, 1000);
    }

    /**
     * Cancels and drops the timer, then removes the valid_fail.txt marker so that a later timeout
     * can copy and reboot again.
     */
    private void StopDBValidTimer() {
        log.print("[StopDBValidTimer] Stop Valid Timer!");
        try {
            if (m_DBValid != null) {
                m_DBValid.cancel();
                m_DBValid.purge();
                m_DBValid = null;
            }

            File file = new File(StorageHelper.getInternalDir() + "/valid_fail.txt");
            if (file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At the timer's 1000 ms period, 300 ticks is about five minutes.
     */
    public void ResetDBValidCounter() {
        m_nDBValidTimerCnt = 300;
    }

    /**
     * Copies strReset2File over strResetFile, both in the internal dir. If the source is missing
     * it returns first, and the destination is left as it was.
     */
    private void ResetFile(String strResetFile, String strReset2File) {
        log.print("[ResetFile] strResetFile :" + strResetFile + " Fatory File:" + strReset2File);
        try {
            File OEMDBFile = new File(StorageHelper.getInternalDir() + "/" + strReset2File);
            if (!OEMDBFile.exists()) {
                log.print("[ResetFile] NO OEM File!! file:" + strReset2File);
                return;
            }

            String destPath;

            destPath = StorageHelper.getInternalDir() + "/" + strResetFile;

            //Delete Old File
            File DelFile = new File(destPath);
            DelFile.delete();

            destPath = StorageHelper.getInternalDir() + "/" + strReset2File;
            FileInputStream newfis = new FileInputStream(destPath);

            destPath = StorageHelper.getInternalDir() + "/" + strResetFile;
            FileOutputStream fos = new FileOutputStream(destPath);

            BufferedInputStream fis = new BufferedInputStream(newfis);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            byte[] buf = new byte[1024];
            int i = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((i = fis.read(buf, 0, 1024)) != -1) {
                bos.write(buf, 0, i);
            }
            // Closing the buffered stream flushes its last chunk before the file stream under it
            // is closed.
            bos.close();
            fis.close();
            newfis.close();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads rmtpwd.cfg as a 4-byte length, decoded by DBParser.ByteToInt, followed by that many
     * password bytes. This layout must match SaveRemoteInfo. A missing file, a short file or any
     * exception returns "".
     */
    private String LoadRemotePwd() {
        byte[] b = new byte[4];
        try {
            File file = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
            if (!file.exists()) {
                log.print("[LoadRemoteInfo] File not exists!");
                return "";
            }

            RandomAccessFileEX ReadFile = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg", "rw");
            // A valid file is 4 length bytes plus the password, so under 10 bytes means under 6
            // password bytes. Such a file is deleted as abnormal.
            if (ReadFile.length() < 10) {
                ReadFile.close();
                file.delete();
                log.print("[LoadRemoteInfo] File is abnormal!");
                return "";
            }
            // 4-byte length followed by the password bytes
            ReadFile.read(b, 0, 4);
            int iLen = DBParser.ByteToInt(b);
            b = new byte[iLen];
            ReadFile.read(b, 0, iLen);
            m_szTempRemotePwd = DBParser.ByteToString(b);
            log.print("[LoadRemoteInfo] m_szTempRemotePwd loaded");

            // On success the loaded password is also pushed into the settings, not only returned.
            mSystemSettings.setRemotePassword(m_szTempRemotePwd);
            log.print("[LoadRemoteInfo] Remote Password is set");
            ReadFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return m_szTempRemotePwd;
    }

    /**
     * Writes the layout LoadRemotePwd reads: the IntToByte length of the password, then its bytes.
     * With no temp password it falls back to the one in the settings.
     */
    private void SaveRemoteInfo() {
        try {
            if (m_szTempRemotePwd == null || m_szTempRemotePwd.equals(""))
                m_szTempRemotePwd = mSystemSettings.getRemotePassword();

            File file = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
            // Opening in "rw" mode does not truncate, so without this delete a shorter password
            // would leave old bytes after it.
            if (file.exists()) {
                file.delete();
                log.print("[SaveRemoteInfo] File Delete!");
            }

            RandomAccessFileEX WriteFile = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg", "rw");
            WriteFile.write(DBParser.IntToByte(m_szTempRemotePwd.length()));
            WriteFile.write(m_szTempRemotePwd.getBytes());
            WriteFile.close();
            log.print("[SaveRemoteInfo] m_szTempRemotePwd saved");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SCDelete.dat works as a one-time flag. Shortcuts.dat is deleted only the first time the
     * erase option is seen. While the flag file exists, later calls keep the shortcuts.
     */
    private void CheckShortcustsErase() {
        log.print("[CheckShortcustsErase] Shortcuts List Erase Check:" + mDBParser.isEraseShortcut());
        if (mDBParser.isEraseShortcut()) {
            try {
                String strFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "SCDelete.dat";
                File file = new File(strFile);

                if (!file.exists()) {
                    //Create the Delete Flag
                    byte[] b = new byte[1];
                    RandomAccessFileEX WriteFile = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "SCDelete.dat", "rw");
                    WriteFile.write(b);
                    WriteFile.close();
                    //Delete Shortcuts.dat
                    m_pUtil.DeleteFile(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "Shortcuts.dat");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Always returns true, so the touch is consumed. The event counters and the sync counter are
     * refreshed before the initializing check, so touches during init still count as activity.
     */
    public boolean dispatchCheck(MotionEvent ev) {
        resetProtectEvent();
        m_nMainEvent = ev.getAction();
        m_nCoreEvent = 1;
        m_nHeadEvent = 1;
        SetSyncDeviceCounter();
        if (MainModule.IS_INITIALIZING_MAIN) {
            log.d("[dispatchTouchEvent] isInitializing.");
            return true;
        }

        log.d("[dispatchTouchEvent] " + DBParser.EventName(ev.getAction()) + ", x : " + ev.getX() + " y :" + ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: //0
                SetButtonState(1);
                if (mSystemSettings != null) mSystemSettings.notifyTouchEvent();
                break;
            case MotionEvent.ACTION_MOVE: //2
                if (mSystemSettings != null) mSystemSettings.notifyTouchEvent();
                break;
            // ACTION_UP falls through on purpose, so UP and CANCEL both release the button and
            // wake the send thread.
            case MotionEvent.ACTION_UP: //1
                
            case MotionEvent.ACTION_CANCEL: //3
                SetButtonState(0);
                if (tWorkSend != null) tWorkSend.btnNofity();
                if (mSystemSettings != null) mSystemSettings.notifyTouchEvent();
                break;
        }

        return true;
    }


    /**
     * Handles only the volume keys and only in start state 6. In any other case it returns false
     * so the system can handle the key. Exceptions are also treated as unhandled.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent ev) {

            int action = ev.getAction();
            int repeat = ev.getRepeatCount();
            try {
                if (mStartState != 6) {
                    return false;
                }

                // Any non-DOWN action ends a press and clears the DOWN count.
                if (action != KeyEvent.ACTION_DOWN) {
                    hardDownRepeat = 0;
                }
                // Volume keys go to the TCL module (13) as hard-button touches, otherwise to the volume manager
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (action == KeyEvent.ACTION_DOWN) {
                            // Only two DOWN events are forwarded per press (counts 0 and 1). Later
                            // auto-repeats are consumed without effect until the key is released.
                            if (hardDownRepeat > 1) {
                                return true;
                            } else {
                                SetButtonState(1);
                                if (m_nCurrModule == 13) {
                                    // The TCL module gets only the first event of a press (repeat
                                    // 0). It receives code 3 for up and 1 for down, with 0 on
                                    // press and 1 on release.
                                    if (repeat == 0) {
                                        ((TCLMainModule) mApp.getModuleManager().getModule(13)).onTouch(3, 0);
                                    }
                                } else {
                                    // Outside module 13, volume up maps to action 275 and volume
                                    // down to 276, with 0 on press and 1 on release.
                                    m_pVolumeManager.DoVolumeAction(275L, 0);
                                }
                                hardDownRepeat++;
                            }
                        } else {
                            if (m_nCurrModule == 13) {
                                if (repeat == 0) {
                                    ((TCLMainModule) mApp.getModuleManager().getModule(13)).onTouch(3, 1);
                                }
                            } else {
                                m_pVolumeManager.DoVolumeAction(275L, 1);
                            }
                            SetButtonState(0);
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (action == KeyEvent.ACTION_DOWN) {
                            if (hardDownRepeat > 1) {
                                return true;
                            } else {
                                SetButtonState(1);
                                if (m_nCurrModule == 13) {
                                    if (repeat == 0) {
                                        ((TCLMainModule) mApp.getModuleManager().getModule(13)).onTouch(1, 0);
                                    }
                                } else {
                                    m_pVolumeManager.DoVolumeAction(276L, 0);
                                }
                                hardDownRepeat++;
                            }
                        } else {
                            if (m_nCurrModule == 13) {
                                if (repeat == 0) {
                                    ((TCLMainModule) mApp.getModuleManager().getModule(13)).onTouch(1, 1);
                                }
                            } else {
                                m_pVolumeManager.DoVolumeAction(276L, 1);
                            }
                            SetButtonState(0);
                        }
                        return true;
                }
            } catch (Exception e) {
            }
        return false;
    }

    /**
     * Shows at most one access-code keyboard at a time. The field is cleared again in onDestroy.
     */
    public void ShowKeyboardSystemAccessCode() {
        if (mKeyboardSystemAccessCode!=null) return;
        ModuleManager moduleMgr = mApp.getModuleManager();
        if( moduleMgr!=null ) ((LauncherMainModule)moduleMgr.getModule(0)).dismissProgressDialog();
        m_bLoginProcess = true;
        Bundle bundle = new Bundle();
        bundle.putString("selected", "Please enter your System AccessCode:");
        bundle.putInt("type", 2);
        bundle.putInt("timeout", -1);

        mKeyboardSystemAccessCode = new TCKeyboard();
        mKeyboardSystemAccessCode.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {

            @Override
            public void onGoKeyClick(String pass) {
                try {
                    m_szPassword = pass;
                    log.print("m_szPassword entered");
                    m_bCheckAuth = false;

                    // Before start state 6 the entered code restarts the launch at step 5. After
                    // that it is checked on a background task.
                    if (mStartState < 6) {
                        setLaunch(5, -1);
                    } else {
                        new checkAuthAsync().execute(new String[0]);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // quit runs in finally, so the keyboard closes even when handling the code
                    // throws.
                    mKeyboardSystemAccessCode.quit();
                }
            }

            @Override
            public void onDestroy() {
                mKeyboardSystemAccessCode = null;
            }
        });

        log.print("Show Keyboard => Please enter your System AccessCode ");
        send2UI(110, mKeyboardSystemAccessCode, bundle);
    }


    /**
     * Shows at most one remote-password keyboard at a time. The field is cleared in onDestroy.
     */
    public void ShowKeyboardRemoteAccessPassword() {
        if (mKeyboardRemoteAccessPassword!=null) return;
        Bundle bundle = new Bundle();
        bundle.putString("selected", "Enter in your Remote Access Password:");
        bundle.putInt("type", 0);
        bundle.putInt("timeout", -1);

        mKeyboardRemoteAccessPassword = new TCKeyboard();
        mKeyboardRemoteAccessPassword.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {
            @Override
            public void onGoKeyClick(String pass) {
                try {
                    mSystemSettings.setRemotePassword(pass);
                    m_dwBS_IP = 0x00000001;
                    // Before start state 6 the launch restarts at step 0 with off-site cleared.
                    // Later the password is applied through timer 35.
                    if(mStartState<6) {
                        log.print("m_bOffSite = false");
                        m_bOffSite = false;
                        setLaunch(0, -1);
                    }
                    else
                    {
                        SetTimer(35, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    mKeyboardRemoteAccessPassword.quit();
                }
            }

            @Override
            public void onDestroy() {
                mKeyboardRemoteAccessPassword = null;
            }
        });
        send2UI(110, mKeyboardRemoteAccessPassword, bundle);
    }

    /**
     * Returns -1 only when the current room is not in the database. An exception while filling the
     * data still returns 0.
     */
    public int CreateRoomsModule() {

        ITCData.TcAndroid_Net_Addr_Obj addr_obj = new ITCData.TcAndroid_Net_Addr_Obj();

        TC_CoreModel.Room room = mDBParser.getRoomData(m_nRunRoomID);
        if (room == null)
            return -1;

        ITCData.Module_Data_Rooms obj = new ITCData.Module_Data_Rooms();
        try {
            obj.dwBS_IP = m_dwBS_IP;
            obj.byBS_MAC = addr_obj.byMAC;

            int nOption = mDBParser.getOption();
            obj.bOffOnly = false;
            obj.bStartup = true;
            // Any positive option value sets off-only and clears startup together.
            if (nOption > 0)
                obj.bOffOnly = true;
            if (nOption > 0)
                obj.bStartup = false;

            obj.nDefaultRoomID = mDBParser.getDefaultRoomID();
            obj.nCurrRoomID = room.id;
            obj.szCurrRoomName = room.info.obj.name;
            obj.byRoomBtnType = mDBParser.get_main_btn_type();

            List<TC_CoreModel.HardButton> hbtn = mDBParser.getCurRoomHardButtons();
            ArrayList<Integer> arrHardKey = new ArrayList<Integer>();
            for (TC_CoreModel.HardButton hb : hbtn) {
                arrHardKey.add(hb.hbtn_id);
            }
            obj.pArrHardKey = arrHardKey;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The service comes from the first two-way object of the running device. An unknown service
     * returns -1. An empty list throws into the catch and returns 0.
     */
    public int CreateRSSModule() {
        log.print("[CreateRSSModule]");
        try {
            ITCData.Module_Data_RSS obj = new ITCData.Module_Data_RSS();
            obj.nService = GetRSSServiceIdxByString(mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID).two_way_obj.get(0).param);
            obj.byRoomBtnType = mDBParser.get_main_btn_type();

            List<TC_CoreModel.HardButton> hbtn = mDBParser.getCurRoomHardButtons();
            ArrayList<Integer> arrHardKey = new ArrayList<Integer>();
            for (TC_CoreModel.HardButton hb : hbtn) {
                arrHardKey.add(hb.hbtn_id);
            }
            obj.pArrHardKey = arrHardKey;

            if (obj.nService == -1)
                return -1;
        } catch (Exception e) {
            log.print("[CreateRSSModule] Exception" + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Switches back to the previous device. Its module runs only when getModuleFlag returns a
     * positive value.
     */
    void StartCurrDevice()
    {
        m_nRunDeviceID = m_nRealPrevDeviceID;
        TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
        log.print("[StartCurrDevice] LoadDevice DeviceID:" + m_nRunDeviceID);

        int ret = getModuleFlag(device);
        log.print("[StartCurrDevice] GetModuleFlag : " + ret);
        if (ret > 0) {
            RunModule(ret, 0);
        }
    }


    public void ShowPowerPage(int val, String time) {
        m_nCurrPage = 1;
    }

    public void ShowTonePage() {

        log.print("[ShowTonePage][K01-18] DMSSettingActivity START");
        m_nCurrModule = 9;

        Bundle bundle = new Bundle();
        bundle.putInt("nDeviceID", m_nRunDeviceID);

        send2UI(109, 9, bundle);

    }

    /**
     * Each call raises m_nCommErrCnt. Calls one to three show a Retry/Cancel error and lock login.
     * From the fourth call on, the not-authorized notice is shown. The counter is not reset here.
     */
    private void ShowRemoteErr() {
        m_nCommErrCnt = m_nCommErrCnt + 1;
        if (m_nCommErrCnt > 3){
            ITCData.Noti1_Info obj = new ITCData.Noti1_Info();
            obj.strTitle = "Notification";
            obj.strText = "Remote access is not authorized to operate with this MRX.";
            obj.btn = "OK";
            obj.bAlert = false;
            obj.nTimeout = -1;
            obj.bShowCore = false;
            obj.nModuleUsing = 301;

            log.print("[ShowRemoteErr] Show App will Stop.");
            ShowRemoteAuthorizedError(obj);
        }
        else {
            StopNoti2();
            ((LauncherMainModule)mApp.getModuleManager().getModule(0)).dismissProgressDialog();

            ITCData.Noti2_Info obj = new ITCData.Noti2_Info();
            obj.strTitle = "Communication Error";
            obj.strText = "Unexpected response from the basestation.";
            obj.bAlert = false;
            obj.nTimeout = -1;
            obj.btn1 = "Retry";
            obj.btn2 = "Cancel";
            obj.bShowCore = false;
            obj.nModuleUsing = 101;

            m_bLoginLock = true;
            log.print("[ShowRemoteErr] m_bLoginLock = true");
            log.print("[ShowRemoteErr] TIMER_SHOWNOTI2, 0 m_nModuleUsingNoti:" + obj.nModuleUsing);
            ShowCommunicationError(obj);
        }
    }

    /**
     * Replaces a worker only when it is missing, never started or finished, so running threads are
     * kept. Both are daemons and do not keep the process alive.
     */
    public void CreateWorkThread(){

        log.e("CreateWorkThread() ----------");
        if(tWorkMacro==null || tWorkMacro.getState() == Thread.State.NEW || tWorkMacro.getState() == Thread.State.TERMINATED) {

            tWorkMacro = new WorkMacroThread();
            tWorkMacro.setName("TCCore-Macro");
            tWorkMacro.setDaemon(true);
            tWorkMacro.setPriority(Thread.NORM_PRIORITY);
            tWorkMacro.start();
        }

        if(tWorkSend==null || tWorkSend.getState() == Thread.State.NEW || tWorkSend.getState() == Thread.State.TERMINATED) {

            tWorkSend = new WorkSendThread();
            tWorkSend.setName("TCCore-Send");
            tWorkSend.setDaemon(true);
            // NORM_PRIORITY+2 is 7, above the macro thread's 5.
            tWorkSend.setPriority(Thread.NORM_PRIORITY+2);
            tWorkSend.start();
        }

        log.e("CreateWorkThread() --------");
    }

}
