/*
 * Keeps the device's settings and system state (screen sleep mode, sound, vibration, brightness,
 * temperature scale, network, Wi-Fi and battery) and exchanges commands and replies with a
 * separate setup service over Android Messenger IPC. The constructor creates data folders, adjusts
 * file permissions, fills defaults, starts a thread that polls the network about once a second,
 * binds the service when TCCore.MODEL.bIsURCModel is set, and registers a screen on/off receiver;
 * deInit undoes these steps. Outgoing requests all go through sendToRCSetup, which drops them
 * until onServiceConnected has stored the server Messenger. Replies arrive on RecvHandler on the
 * main looper, which writes the same fields and calls into TCCore and the status bar. Settings
 * come from properties files under the internal data directory: the v3 user file for models with
 * bIsURCModel and the mobile file for the rest, chosen by InitAllSystemInfo.
 */
package com.bratevo.tcandroid.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import be.ppareit.swiftp.FTPServerService;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.datentime.NightModeDateNTime;
import com.bratevo.tcandroid.module.ipcam.IPCamSinglePageView;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.rtp.audio.RtpAudioManager;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.FileHelper;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.LoggerHelper;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class SystemSettings {
    private static final String tag = "TC-Android";
    private static final Logger log = new Logger("SystemSettings", Logger.Levels.ERROR);

    /**
     * Main-looper handler used by bindRcSetupServer to bind on the UI thread; deInit sets it to
     * null, so bindRcSetupServer must not run after deInit.
     */
    private Handler mUIHandler;
    /**
     * Registered in the constructor and unregistered in deInit; it rebinds the setup service on
     * its two start actions and reacts to LCD and screen on/off broadcasts.
     */
    private BroadcastReceiver mRcSetupReceiver;

    /**
     * Wake lock reasons; sendToWakeLock and sendToReleaseWakeLock send the constant's name() text
     * to the service, so renaming a constant changes the value the service receives.
     */
    public enum ModuleNum{
        WAKELOCK_SETTING,
        WAKELOCK_SETTING_ALWAYS_ON,
        WAKELOCK_SETTING_NIGHT_MODE,
        WAKELOCK_INTERCOM_RECEIVE,
        WAKELOCK_INTERCOM_CALLING,
        WAKELOCK_INTERCOM_CALL,
        WAKELOCK_INTERCOM_END_CALL,
        WAKELOCK_DOOR_RECEIVE,
        WAKELOCK_DOOR_CALL,
        WAKELOCK_DOOR_DOWNLOAD,
        WAKELOCK_DB_DOWNLOAD,
        WAKELOCK_LOW_BATTERY,
        WAKELOCK_CHECK_DEVICE,
        WAKELOCK_TEST_MODE,
        WAKELOCK_TEST_UART_MODE,
        WAKELOCK_PACKET_CAMERA,
        WAKELOCK_CMD_START,
        WAKELOCK_STOP_RTP,
        WAKELOCK_LCD_OFF_READY,
        WAKELOCK_CMD_LCD_ALWAYS_ON
    }

    /**
     * Power source codes compared with powerType, which MSG_SET_POWERTYPE sets from the service;
     * with POWER_BATT at 1, POWER_AC is 2 and POWER_USB is 3.
     */
    public final static int POWER_BATT      = 1;
    public final static int POWER_AC        = POWER_BATT+1;
    public final static int POWER_USB       = POWER_BATT+2;

    /**
     * Codes carried in Message.what between this class and the setup service; because they cross a
     * process boundary, both sides have to agree on each value.
     */
    public final static int MSG_RCSETUP_LINK                   = 0;
    public final static int MSG_RCSETUP_LINKED                 = MSG_RCSETUP_LINK+1;

    /**
     * Codes from 100 upward; some travel both ways, e.g. MSG_SET_TIME is sent by InitDateTimeInfo
     * and also handled in RecvHandler, and MSG_GET_NETWORKINFO is both the request and its reply.
     */
    public final static int MSG_SET_VERSION                    = 100;
    public final static int MSG_SET_TIME                       = MSG_SET_VERSION+1;
    public final static int MSG_SET_CANRUNSCREENSAVER          = 102;
    public final static int MSG_SET_READCONFIG                 = 103;
    public final static int MSG_SET_RESET_SLEEPTIMER           = 104;
    public final static int MSG_SET_RUN_SLEEP                  = 105;
    public final static int MSG_SET_FACTORY_RESET              = 106;
    public final static int MSG_SET_BRIGHTNESS                 = 107;
    public final static int MSG_SET_BRIGHTCHECKSENSOR          = 108;
    public final static int MSG_SET_SLEEPINFO                  = 109;
    public final static int MSG_SET_RESTORESCREENOPT           = 110;
    public final static int MSG_SET_SCREEN_OFF                 = 111;
    public final static int MSG_SET_SCREEN_DEFAULT             = 112;
    public final static int MSG_SET_SCREEN_ALWAYS_ON           = 113;
    public final static int MSG_SET_SCREEN_NIGHT_MODE          = 114;
    public final static int MSG_SET_RESTARTFTP                 = 115;
    public final static int MSG_SET_STOPSCREENSAVER            = 116;
    public final static int MSG_SET_LCDONOFF                   = 117;
    public final static int MSG_START_DOWNLOAD                 = 118;
    public final static int MSG_SET_LOWBATTERY                 = 119;
    public final static int MSG_SET_BATTERYLEVEL               = 120;
    public final static int MSG_SET_POWERTYPE                  = 121;
    public final static int MSG_SET_WIFISTATE                  = 122;
    public final static int MSG_SET_NETTYPESTATIC              = 123;
    public final static int MSG_SET_NETTYPEDHCP                = 124;
    public final static int MSG_SET_REBOOT                     = 125;
    public final static int MSG_SET_ALWAYSONSCREEN             = 126;
    public final static int MSG_SET_ADDPREFERREDAP             = 127;
    public final static int MSG_GET_NETWORKINFO                = 128;
    public final static int MSG_UNINSTALL_RCSETUP              = 129;
    public final static int MSG_SET_INTERCOMINFO               = 130;
    public final static int MSG_SET_INTERCOM_RESET             = 131;
    public final static int MSG_SET_SCREEN_STATUS              = 132;
    public final static int MSG_SET_MOVEHOME                   = 133;
    public final static int MSG_SET_FACTORY_MODE               = 134;
    public final static int MSG_SET_INTERCOM_STATUS            = 135;
    public final static int MSG_SET_WAKELOCK                   = 136;
    public final static int MSG_SET_BOOT_COMPLETE              = 137;
    public final static int MSG_SET_NET_STATUS                 = 138;
    public final static int MSG_SET_IO_NIGHTMODE               = 139;
    public final static int MSG_GET_BATTERYLEVEL               = 140;
    public final static int MSG_SET_APPMODE                    = 141;
    public final static int MSG_RELEASE_WAKELOCK               = 142;
    public final static int MSG_FULLWAKELOCK_MAP               = 143;
    public final static int MSG_PARTIALWAKELOCK_MAP            = 144;
    public final static int MSG_SCREEN_ON_BRIGHT5              = 145;
    public final static int MSG_MSC_LOG_UPDATE                 = 146;
    public final static int MSG_SET_PROXIMITY_ENABLE           = 147;
    public final static int MSG_SET_ETHERNET_NEGOTIATION_INFORMATION  = 148;
    public final static int MSG_SET_REMOVE_SCREENSAVER         = 149;
    public final static int MSG_RECONNECT_WIFI                 = 150;
    public final static int MSG_START_SCAN_WIFI                = 151;
    public final static int MSG_MCS_DEBUG_LOG_UPDATE           = 152;
    public final static int MSG_RESET_TOUCH_COUNT              = 153;
    public final static int MSG_STOP_SLEEP_TIMER               = 154;
    public final static int MSG_BRIGHTNESS_OBSERVER            = 155;
    public final static int MSG_PROPERTY_CHANGED               = 156;
    public final static int MSG_TDC7100_NOTIFY_TOUCH           = 71001;

    /**
     * Setting identifiers grouped in tens by area: screen in the 10s, clock and units in the 20s,
     * sound 30, brightness in the 40s, vibration 50, network in the 60s and proximity in the 70s.
     */
    public final static int SETUP_SCREEN_OPTION                   = 10;
    public final static int SETUP_SCREEN_OFF_SECONDS              = 11;
    public final static int SETUP_SCREEN_DISPLAY_SAVER_SECONDS    = 12;
    public final static int SETUP_SCREEN_DISPLAY_DURATION_MINUTES = 13;
    public final static int SETUP_ADJUST_DAY_LIGHT                = 20;
    public final static int SETUP_ADJUST_TIME_OPTION              = 21;
    public final static int SETUP_ADJUST_TEMP_SCALE               = 22;
    public final static int SETUP_SOUND                           = 30;
    public final static int SETUP_BRIGHT                          = 40;
    public final static int SETUP_BRIGHT_CHECK_SENSOR             = 41;
    public final static int SETUP_VIBRATION                       = 50;
    public final static int SETUP_NET_ADDRESS_TYPE                = 60;
    public final static int SETUP_NET_IP_ADDRESS                  = 61;
    public final static int SETUP_NET_SUBNETMASK                  = 62;
    public final static int SETUP_NET_GATEWAY                     = 63;
    public final static int SETUP_NET_DNS1                        = 64;
    public final static int SETUP_PROXIMITY_DISTANCE              = 71;
    public final static int SETUP_PROXIMITY_ENABLE                = 72;

    /**
     * Static and public; written by InitNetworkInfo, by CheckNetStatus on every poll and by
     * MSG_SET_NET_STATUS, so whichever ran last decides the value.
     */
    public static boolean m_NetConnectStatus;
    public static String m_NetIPAddress;
    /**
     * BSSID last accepted by CheckWifiRssi; because it starts empty, the first non-null BSSID seen
     * with a real reading counts as an access point change and runs the reconnect logic.
     */
    public static String m_szBSSID = "";
    /**
     * Integer.MAX_VALUE until the first MSG_SET_BATTERYLEVEL arrives; that handler stores -5 when
     * the reply carries no level.
     */
    public static int batteryLevel = Integer.MAX_VALUE;
    /**
     * Updated only by the screen receiver for models with bIsURCModel: false on LCD_OFF or screen
     * off, true on LCD_ON or screen on.
     */
    public static boolean wasScreenOn = true;

    private int m_SoundCurVolume; /** setup_v3.dat AUDIO_SOUND **/
    /**
     * Upper bounds for the volume and vibration steps; initRCSetupData and the debug.mod branch
     * both set them to 10.
     */
    private int m_SoundMaxVolume;
    private int m_FactoryVolume;
    private int m_VibCurValue; /** setup_v3.dat VIBRATION **/
    private int m_VibMaxValue;
    private int m_LCDBrightCurValue; /** setup_v3.dat LCD_BRIGHTNESS **/
    public boolean m_LCDIsAdjustByLightSensor; /** setup_v3.dat LCD_ADJUST_LIGHT_SENSOR **/
    /**
     * Set equal to the brightness read from the user settings file.
     */
    private int m_LCDBrightUserValue;
    private int m_LCDBrightMaxValue;
    /**
     * Static clock fields shared by InitDateTimeInfo, SetNormatTime and MSG_SET_TIME; the month is
     * 1-based, and in 12-hour mode the hour is 0 to 11 with m_TimeIsPM carrying the half of the
     * day.
     */
    static int m_DateYear = 2016;/** 시간 설정시 사용 **/
    static int m_DateMonth = 1;/** 시간 설정시 사용 **/
    static int m_DateDay = 1;/** 시간 설정시 사용 **/
    static int      m_TimeHour = 0;/** 시간 설정시 사용 **/
    static int      m_TimeMinutes = 0;/** 시간 설정시 사용 **/
    static int      m_TimeSeconds = 0;/** 시간 설정시 사용 **/
    static boolean  m_TimeIsPM = false;/** 시간 설정시 사용 **/

    public String m_PropertyDNS1;
    public int m_SystemOSVersionInt;

    public static final int OS_VERSION_4_3_001_048 = 43001048;

    /**
     * Screen states kept in m_nScreenStatus; SCREEN_ON (1) and SCREEN_OFF (2) share values with
     * SLEEPMODE_ALWAYS_ON and SLEEPMODE_TURN_OFF, which is why SetSleepInfo and
     * ReadConfigurationFile can compare m_ScreenOpt with SCREEN_ON.
     */
    public final static int SCREEN_ON = 1;
    public final static int SCREEN_OFF = 2;
    public final static int SCREEN_RUN_SAVER = 3;

    /** 1 : Always On, 2 : Screen Off, 3 : Screen Saver, 4 : Night Mode **/
    public static final int SLEEPMODE_ALWAYS_ON    	= 1;
    public final static int SLEEPMODE_TURN_OFF = 2;
    public static final int SLEEPMODE_SCREEN_SAVER 	= 3;
    public final static int SLEEPMODE_NIGHT_MODE = 4;

    private int m_UserScreenOpt = -1;

    /**
     * Live settings record; initRCSetupData creates and fills it in the constructor, before any
     * file is read, so the getters find it non-null after construction.
     */
    public ITCData.RCSetupData m_RCSetupData = null;

    public String m_NetMacAddress;
    public String m_NetAddressType = "";
    public String m_NetSubnetMask;
    public String m_NetGateway;
    public String m_NetDns1;
    public String m_NetDns2;
    /**
     * Set to true by InitNetworkInfo and read through isNetworkChecked.
     */
    public boolean m_bNetworkCheck = false;

    /**
     * Current screen state; setScreenStatus changes it and reports it to the service, while
     * setRunSleep and MSG_SET_RUN_SLEEP write it directly without reporting.
     */
    public int m_nScreenStatus = SCREEN_ON;

    public boolean m_bNightMode;
    public boolean m_bSlideShowMode;
    public int m_nTriggerCountForLCDSleep = 20;
    public boolean m_bAlwaysOnScreen = false; // 설정에서 켜짐 했을 경우
    /**
     * Set by MSG_START_DOWNLOAD when the service starts a download.
     */
    public boolean m_bDownloadStart;

    public boolean isReceiveIntercom;
    /**
     * Count of consecutive weak readings in CheckWifiRssi; a good reading resets it to 0 and the
     * weak-signal notice is shown only when it reaches exactly 2.
     */
    public int m_nWifiErrCnt = 0;
    public final int OS_VERSION_4_3_001_028 = 43001028;


    /**
     * Properties-format settings files; the user files live under the internal data directory plus
     * mCore.m_szMultiPath, while the _oem factory files sit directly under the internal data
     * directory.
     */
    final String SETTINGS_USER_PATH = "setup_v3.dat";
    final String SETTINGS_FACTORY_PATH = "setup_v3_oem.dat";

    final String SETTINGS_USER_MOBILE_PATH = "setup_mobile.dat";
    final String SETTINGS_FACTORY_MOBILE_PATH = "setup_mobile_oem.dat";


    public final int OS_VERSION_4_3_001_026 = 43001026;
    public final int OS_VERSION_4_3_001_027 = 43001027;
    public final int OS_VERSION_4_3_001_030 = 43001030;
    public final int OS_VERSION_4_3_001_031 = 43001031;

    /**
     * Battery until MSG_SET_POWERTYPE arrives; IsBatteryMode, setSleepCheck and
     * calculateBatteryLevel all read it.
     */
    public int powerType = POWER_BATT;
    public int batteryHealth = -1;

    /**
     * Wi-Fi connected flag and signal level in bars from 0 to 5; Integer.MAX_VALUE means no
     * reading has been taken yet.
     */
    public boolean  m_nWifiState = true;
    public int      m_nWifiRssi = Integer.MAX_VALUE;

    /**
     * Static default of 20 that ReadConfigurationFile replaces when the user file has a
     * BATT_WARN_LEVEL key.
     */
    private static int m_nBattWarnLevel = 20;

    public boolean  isTouchMenubar = false;

    /**
     * Network poll thread; StartNetCheckThread creates it and StopNetCheckThread joins it and sets
     * this back to null.
     */
    private NetCheckThread tCheckThread = null;

    /**
     * Set from MSG_SET_RUN_SLEEP; when true, the turn-off branch of setSleepCheck first closes the
     * night clock view and restores the screen timeout.
     */
    public boolean m_isNightModeToSleep = false;

    /**
     * Fills defaults: hue, saturation and lightness 50, screen on with a 30 s turn-off, night
     * saver after 30 s for 60 min, no summer time, 12-hour clock, Fahrenheit, and volume and
     * vibration at 5 of 10; models without bIsURCModel also get remote access, integration,
     * override and remember password off with an empty host address.
     */
    private void initRCSetupData() {
        m_RCSetupData = new ITCData.RCSetupData();
        m_RCSetupData.m_UIHue = 50;
        m_RCSetupData.m_UISaturation = 50;
        m_RCSetupData.m_UILightness = 50;
        m_RCSetupData.m_ScreenOpt = SCREEN_ON;
        m_RCSetupData.m_ScreenTurnOffSec = 30;
        m_RCSetupData.m_ScreenNightSaveSec = 30;
        m_RCSetupData.m_ScreenNightDurationMin = 60;
        /** day light savings **/
        m_RCSetupData.m_bSetSummerTime = false;
        /** 12/24hours mode **/
        m_RCSetupData.m_bSet12Hour = true;
        /** 화씨/섭씨 F/C Temperature scale **/
        m_RCSetupData.m_bSetFahrenheit = true;

        m_SoundCurVolume = 5;
        m_FactoryVolume = 5;
        m_SoundMaxVolume = 10;
        m_VibCurValue = 5;
        m_VibMaxValue = 10;
        if(!TCCore.MODEL.bIsURCModel) {
            m_RCSetupData.m_bUseIntegration = false;
            m_RCSetupData.m_bUseRemoteAccess = false;
            m_RCSetupData.m_bRememberPassword = false;
            m_RCSetupData.m_szHostAddress = "";
            m_RCSetupData.m_bSetOverride = false;
        }
    }

    /**
     * Guard that keeps a second SetTempUnit worker from starting; set before the thread starts and
     * cleared in the worker's finally block, so a call while one runs is dropped.
     */
    boolean bSetTempUnit = false;
    /**
     * Single-stream sound pool and the id of the loaded tick sound; both are set only by
     * InitSoundInfo, so setSoundCurVolume returns early until then.
     */
    private SoundPool sp = null;
    private int nBeepId = 0;
    private NotificationType0 mShowWifiSignalisWeak;

    /**
     * On the model with ID 49672, a WAKE_UP broadcast is handled as a touch through
     * notifyTouchEvent.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.WAKE_UP") && TCCore.MODEL.mID == 49672) {
                notifyTouchEvent();
            }
        }
    };

    /**
     * Connection state from the previous poll; it starts true, so the first poll never counts as a
     * reconnect and ApplyNetData runs only on a later false-to-true change.
     */
    boolean m_bOldConnected = true;
    /**
     * Each is non-null while its notification is shown; the listener's onDestroy sets it back to
     * null, which is what lets the matching show method create a new one.
     */
    private NotificationType1 mShowConnectingThroughRemoteAccess = null;
    private NotificationType1 mShowLocalConnectionAvailable = null;
    private NotificationType1 mShowUnabletoconnecttoNetwork = null;

    private TCApp mApp = null;
    private TCCore mCore = null;

    /**
     * Bridges the service connection: on connect it stores the server Messenger and sends the link
     * message and the component version strings, and on disconnect it clears the Messenger so
     * sendToRCSetup drops messages until the next bind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log.print("[RcSetup] onServiceConnected");
            // Cancels the TIMER_RCSETUPSYNC timer that bindRcSetupServer armed for 5 s, since the
            // link is now up.
            mCore.KillTimer(ITCData.TimerType.TIMER_RCSETUPSYNC);
            mServerMessenger = new Messenger(service);

            // mServerMessenger has to be assigned first, because sendToRCSetup silently drops
            // messages while it is null.
            sendToRCSetup(MSG_RCSETUP_LINK,null);

            Bundle data = new Bundle();
            data.putString("SystemIPodVersion", "0.1.2014.11081");
            data.putString("SystemRssVersion", "0.1.2014.07251");
            data.putString("SystemSNP1Version", "0.1.2014.07251");
            data.putString("SystemSNP2Version", "0.1.2017.06291");
            data.putString("SystemIPCamVersion", "0.1.2015.12041");
            data.putString("SystemRCVersion", TCCore.FILE_VERSION_STR);
            data.putString("SystemRCSettupVersion", TCCore.FILE_VERSION_RCSETUP);
            data.putString("SystemRCRmsVersion", "0.1.2014.08081");

            sendToRCSetup(MSG_SET_VERSION, data);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.print("[RcSetup] onServiceDisconnected");
            mServerMessenger = null;
        }
    };

    /**
     * Order of steps: folders are created before SetChmode changes permissions on files inside
     * them, and initRCSetupData fills m_RCSetupData before the service is bound and before its
     * replies can write to the record.
     */
    public SystemSettings() {

        log.print("[" + "SystemSettings" + "] " + "START");
        // TCApp and its TCCore must already exist; mCore is dereferenced throughout this class
        // without null checks.
        mApp = TCApp.getInstance();
        mCore = mApp.getTCCore();
        mUIHandler = new Handler(Looper.getMainLooper());

        /** DATA FOLDERS **/
        CreateFolder();
        /** FILE PERMISSIONS **/
        SetChmode();
        /** INITIAL VALUE **/
        initRCSetupData();
        /** MONITORING THREAD **/
        StartNetCheckThread();

        // Only models with bIsURCModel bind the service, and bindRcSetupServer checks the same
        // flag, so on other models mServerMessenger stays null and every sendToRCSetup call does
        // nothing.
        if(TCCore.MODEL.bIsURCModel) bindRcSetupServer();

        // The two rcsetup actions rebind the service; the LCD actions and the standard screen
        // on/off actions drive the cover view, wasScreenOn and RTP audio.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratevo.tcandroid.rcsetup.init");
        intentFilter.addAction("com.bratevo.tcandroid.rcsetup.runmain");

        intentFilter.addAction("android.intent.action.LCD_OFF_READY");
        intentFilter.addAction("android.intent.action.LCD_OFF");
        intentFilter.addAction("android.intent.action.LCD_ON");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Registered with a null handler, so onReceive runs on the application's main thread.
        mApp.registerReceiver(mRcSetupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                log.print("[BroadcastReceiver] action : " + action);
                if (action.equals("com.bratevo.tcandroid.rcsetup.init") || action.equals("com.bratevo.tcandroid.rcsetup.runmain")) {
                    bindRcSetupServer();
                } else if (action.equals("android.intent.action.LCD_OFF") || action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if(TCCore.MODEL.bIsURCModel) {
                        wasScreenOn = false;
                        SetCoverView();
                    }
                    if(TCCore.MODEL.mID == 49672){
                        if(!IsBatteryMode()){
                            int topModule = mApp.getModuleManager().getTopRunning();
                            if(topModule == 35 || topModule == 54) {
                                RtpAudioManager.getInstance().stopRtp();
                            }
                        }
                    }
                } else if (action.equals("android.intent.action.LCD_ON") || action.equals(Intent.ACTION_SCREEN_ON)) {
                    if(TCCore.MODEL.bIsURCModel) {
                        wasScreenOn = true;
                        RemoveSleepCoverView();
                    }

                    // start rtp
                    if(TCCore.MODEL.mID == 49672){
                        int topModule = mApp.getModuleManager().getTopRunning();
                        if(topModule == 35 || topModule == 54) {
                            RtpAudioManager.getInstance().startRtp();
                        }
                    }

                    mCore.SetTimer(ITCData.TimerType.TIMER_SEARCHBS, 0);
                } else if (action.equals("android.intent.action.LCD_OFF_READY")) {
                    if(TCCore.MODEL.mID == 49672){
                        int topModule = mApp.getModuleManager().getTopRunning();
                        if(topModule == 35 || topModule == 54) {
                            RtpAudioManager.getInstance().stopRtp();
                        }
                    }
                }
            }
        }, intentFilter, null, null);
    }

    /**
     * Undoes the constructor: unregisters the receiver, drops pending UI callbacks, stops and
     * joins the poll thread, then unbinds the service if a bind was attempted.
     */
    public void deInit(){
        mApp.unregisterReceiver(mRcSetupReceiver);
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler = null;
        // Blocks until the poll loop exits; the signal cuts its one-second wait short but a
        // CheckNetStatus or RestartFTP call in progress runs to the end first.
        StopNetCheckThread();

        if( TCCore.MODEL.bIsURCModel ) {
            // mClientMessenger is set on every bind attempt, so it marks whether unbindService has
            // to be called.
            if(mClientMessenger != null) {
                log.print("[RcSetup] unbindService");
                mApp.unbindService(mConnection);
                mClientMessenger = null;
                mServerMessenger = null;
            }
        }
        log.print("[" + "SystemSettings" + "] " + "STOP");
    }

    /**
     * Starts a poll thread only if none exists or the old one is NEW or TERMINATED, so repeated
     * calls do not start duplicates; a NEW thread is replaced rather than started.
     */
    public void StartNetCheckThread() {
        log.print("3050 [StartNetCheckThread][K01-11] StartNetCheckThread");

        if (tCheckThread == null || tCheckThread.getState() == Thread.State.NEW || tCheckThread.getState() == Thread.State.TERMINATED) {
            tCheckThread = new NetCheckThread();
            tCheckThread.setName("Settings-NetCheckThread");
            tCheckThread.start();
        }
    }

    /**
     * Sets the stop flag, wakes the wait and joins; an interrupt while joining is printed and the
     * reference is still cleared.
     */
    public void StopNetCheckThread(){
        try{
            if (tCheckThread != null) {
                tCheckThread.stopThread();
                tCheckThread.join();
            }
        }catch(InterruptedException e){
            e.printStackTrace();
        }

        tCheckThread = null;
    }

    /**
     * Poll loop: each pass checks network status and then waits up to 1000 ms; every fifth pass
     * first calls RestartFTP, e.g. passes 5, 10 and 15, so the FTP server is checked about every
     * five seconds.
     */
    private class NetCheckThread extends Thread{

        private EventWait mWait = null;
        private boolean mThreadStop = false;

        public NetCheckThread(){
            mWait = new EventWait();
            mThreadStop = false;
        }

        @Override
        public void run() {
            int nNetCheckIndex = 0;
            try {
                // An exception escaping the loop ends the thread; StartNetCheckThread can then
                // start a new one because it accepts a TERMINATED thread.
                while (mThreadStop == false) {
                    if (++nNetCheckIndex >= 5) {
                        RestartFTP();
                        nNetCheckIndex = 0;
                    }
                    CheckNetStatus();
                    mWait.await(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stopThread(){
            mThreadStop = true;
            mWait.signal();
        }
    }

    /**
     * Loads network info first, then the settings that fit the model (the v3 user file and sound
     * setup with bIsURCModel, the mobile file otherwise), then the OS version number.
     */
    public void InitAllSystemInfo() {
        log.print("[InitAllSystemInfo]==================================================== ");
        log.print("[InitAllSystemInfo] Start ");
        log.print("[InitAllSystemInfo]==================================================== ");
        InitNetworkInfo();
        if(TCCore.MODEL.bIsURCModel) {
            ReadConfigurationFile();
            InitSoundInfo();
        } else {
            ReadConfigurationMobileFile();
        }

        initSystemOSInfo();

        log.print("[InitAllSystemInfo]==================================================== ");
        log.print("[InitAllSystemInfo] Done ");
        log.print("[InitAllSystemInfo]==================================================== ");

    }

    /**
     * Reads the first line of /etc/version and keeps the text before its first space, dots
     * removed, as an int; a line with no space gives index -1, substring throws and the catch logs
     * it, leaving m_SystemOSVersionInt unchanged.
     */
    private void initSystemOSInfo(){
        try {
            String version = "";
            if (new File("/etc/version").exists()) {
                FileReader file_reader = new FileReader("/etc/version");
                BufferedReader buffered_reader = new BufferedReader(file_reader, 1024);
                try {
                version = buffered_reader.readLine();
                int index = version.indexOf(" ");

                if (!version.equals(""))
                    m_SystemOSVersionInt = Integer.parseInt(version.substring(0, index).replace(".", ""));

                version = buffered_reader.readLine();
                index = version.indexOf(" ");
                } finally {
                buffered_reader.close();
                }
            } else {
                log.e("no version file!!");
            }
        } catch (Exception e) {
            log.e("Exception = " + e);
        }
    }

    /**
     * Creates the internal data and program folders; a failure is printed and construction
     * continues.
     */
    private void CreateFolder()
    {
        try
        {
            FileHelper.makeDirs(StorageHelper.getInternalDataDir());
            FileHelper.makeDirs(StorageHelper.getInternalPrgDir());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For models with bIsURCModel, runs chown and chmod shell commands on the user and factory
     * settings files, the photo folders and the two photo xml files; exec starts each process and
     * returns without waiting for it.
     */
    public void SetChmode()
    {
        try {
            if (TCCore.MODEL.bIsURCModel)
            {
                log.print("[SetChmode]:"+ StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_PATH);
                Runtime.getRuntime().exec(" chown media_rw.media_rw " + StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_PATH);
                Runtime.getRuntime().exec(" chmod 777 " + StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_PATH);
                Runtime.getRuntime().exec(" chmod 777 " + StorageHelper.getInternalDataDir() + "/" + SETTINGS_FACTORY_PATH);

                Runtime.getRuntime().exec(" chmod 777 " + StorageHelper.getInternalDataDir() + "/photo/");
                Runtime.getRuntime().exec(" chmod 777 " + StorageHelper.getInternalDataDir() + "/photo/temp/");
                Runtime.getRuntime().exec(" chmod 777 " + StorageHelper.getInternalDataDir() + "/photo/settings.xml");
                Runtime.getRuntime().exec(" chmod 777 " + StorageHelper.getInternalDataDir() + "/photo/settings2.xml");

            }
        }
        catch (Exception e)
        {
            log.e(" [SetChmode] Exception");
            e.printStackTrace();
        }

    }

    /**
     * Sends a date and time through mCore.SendToBS with command 4060; month is 1-based on input
     * and converted for Calendar, and the Calendar is used only to work out the weekday, with
     * Sunday as 0 and Saturday as 6.
     */
    public void SetDateTime(int _year, int month, int day, int hourOfDay, int minute, int second){
        try {
            log.print("2697 [SetDateTime] SetDateTime:" + _year + "/" + month + "/" + day + " " + hourOfDay + ":" + minute + ":" + second);

            // TIMER_SETCLOCKINFO is armed before any check, so it runs even when m_dwBS_IP is 0 or
            // the send fails.
            mCore.SetTimer(ITCData.TimerType.TIMER_SETCLOCKINFO, 0);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, _year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);

            // recompute the calendar fields
            calendar.getTimeInMillis();

            log.print("2714 [SetDateTime][K11] SetDateTime: " + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + " " + "DAY_OF_WEEK:" + (calendar.get(Calendar.DAY_OF_WEEK)-1));

            // With m_dwBS_IP at 0 nothing is sent and TIMER_GETSYNCTIME is not armed.
            if (mCore.m_dwBS_IP == 0) {
                log.print("2520 [SetDateTime][K01] MRX-10 IP is null ");
                return;
            }

            // A 16-byte payload of eight 2-byte fields in order year, month, weekday, day, hour,
            // minute, second and 0; each field copies the first two bytes that DBParser.IntToByte
            // returns, so that method decides the byte order.
            byte[] DataArray = new byte[16];
            System.arraycopy(DBParser.IntToByte(_year), 0, DataArray, 0, 2);
            System.arraycopy(DBParser.IntToByte(month), 0, DataArray, 2, 2);
            int nWeekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            System.arraycopy(DBParser.IntToByte(nWeekDay), 0, DataArray, 4, 2);
            System.arraycopy(DBParser.IntToByte(day), 0, DataArray, 6, 2);
            System.arraycopy(DBParser.IntToByte(hourOfDay), 0, DataArray, 8, 2);
            System.arraycopy(DBParser.IntToByte(minute), 0, DataArray, 10, 2);
            System.arraycopy(DBParser.IntToByte(second), 0, DataArray, 12, 2);
            System.arraycopy(DBParser.IntToByte(0), 0, DataArray, 14, 2);

            // A result other than 1 counts as failure and is retried once; if the retry also fails
            // the method returns, and only a successful send arms TIMER_GETSYNCTIME.
            if (1 != mCore.SendToBS(4060, DataArray, DataArray.length, true, 5000))
            {   // SendBytes Failed
                log.print("2564 [SetDateTime][K11] CMD_SET_TIME FAIL!!! ");
                if (1 != mCore.SendToBS(4060, DataArray, DataArray.length, true, 5000))
                {   // SendBytes Failed
                    log.print("2564 [SetDateTime][K11] retry CMD_SET_TIME FAIL!!! ");
                    return;
                }
            }
            log.print("2568 [SetDateTime][K11] CMD_SET_TIME Success!!! ");
            mCore.SetTimer(ITCData.TimerType.TIMER_GETSYNCTIME, 0);
        }
        catch (Exception e)
        {
            log.e("2570 [SetDateTime][K11] Exception ");
            e.printStackTrace();
        }
    }

    /**
     * Makes sure both the user and factory mobile files exist by writing defaults, then loads the
     * user file; keys are parsed in the order TEMP_SCALE, INTEGRATION, REMOTE_ACCESS, OVERRIDE,
     * REMEMBER_PASSWORD, and a missing one makes Integer.parseInt throw, so every field after it
     * keeps its old value.
     */
    private void ReadConfigurationMobileFile() {
        try{
            String strPath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_MOBILE_PATH;
            log.e("[ReadConfigurationMobileFile] file:" + strPath);
            File filePath = new File(strPath);
            if (!filePath.exists())
            {
                CreateSettingsMobileFile(strPath);
            } else {
                log.print("[ReadConfigurationMobileFile] Find setup_mobile.dat file");
            }

            strPath = StorageHelper.getInternalDataDir() + "/" + SETTINGS_FACTORY_MOBILE_PATH;
            filePath = new File(strPath);
            if ( !filePath.exists() )
            {
                CreateSettingsMobileFile(strPath);
            }

            // The path is built again because strPath now names the factory file.
            filePath = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_MOBILE_PATH);
            if (filePath.exists())
            {
                FileInputStream fis = new FileInputStream(filePath);

                Properties properties = new Properties();
                properties.load(fis);
                fis.close();

                log.print("[ReadConfigurationMobileFile] INTEGRATION:" + properties.getProperty("INTEGRATION"));
                log.print("[ReadConfigurationMobileFile] REMOTE_ACCESS:" + properties.getProperty("REMOTE_ACCESS"));
                log.print("[ReadConfigurationMobileFile] OVERRIDE:" + properties.getProperty("OVERRIDE"));
                log.print("[ReadConfigurationMobileFile] REMEMBER_PASSWORD:" + properties.getProperty("REMEMBER_PASSWORD"));
                log.print("[ReadConfigurationMobileFile] HOST_ADDRESS:" + properties.getProperty("HOST_ADDRESS"));

                log.print("[ReadConfigurationMobileFile] TEMP_SCALE(true: F/false:C):"+ properties.getProperty("TEMP_SCALE"));

                // A value of 1 means true and any other number means false.
                if (Integer.parseInt(properties.getProperty("TEMP_SCALE")) == 1)
                    m_RCSetupData.m_bSetFahrenheit = true;
                else
                    m_RCSetupData.m_bSetFahrenheit = false;

                if (Integer.parseInt(properties.getProperty("INTEGRATION")) == 1)
                    m_RCSetupData.m_bUseIntegration = true;
                else
                    m_RCSetupData.m_bUseIntegration = false;

                if (Integer.parseInt(properties.getProperty("REMOTE_ACCESS")) == 1)
                    m_RCSetupData.m_bUseRemoteAccess = true;
                else
                    m_RCSetupData.m_bUseRemoteAccess = false;

                if (Integer.parseInt(properties.getProperty("OVERRIDE")) == 1)
                    m_RCSetupData.m_bSetOverride = true;
                else
                    m_RCSetupData.m_bSetOverride = false;

                if (Integer.parseInt(properties.getProperty("REMEMBER_PASSWORD")) == 1)
                    m_RCSetupData.m_bRememberPassword = true;
                else
                {
                    // Turning remember-password off in the file also deletes the stored password
                    // file, as setRememberPwd(false) does.
                    m_RCSetupData.m_bRememberPassword = false;

                    // 저장된 원격 비밀번호 파일 삭제
                    File f = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "rmtpwd.cfg");
                    if (f.exists())
                    {
                        log.print( "[ReadConfigurationMobileFile] File exists! will delete");
                        f.delete();
                    }
                }

                // The file written by CreateSettingsMobileFile has no HOST_ADDRESS key, so a fresh
                // file yields an empty host address rather than null.
                if (properties.getProperty("HOST_ADDRESS") != null)
                {
                    m_RCSetupData.m_szHostAddress = properties.getProperty("HOST_ADDRESS");
                }
                else
                {
                    m_RCSetupData.m_szHostAddress = "";
                }
            }
        } catch(Exception e){
            log.e("[ReadConfigurationMobileFile] Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Loads the v3 user file when it exists and otherwise keeps the current values; parsing is
     * strict, so the first missing or non-numeric key throws and every field after it keeps its
     * previous value, and the finally block re-decides the always-on wake lock on every path.
     */
    private void ReadConfigurationFile()
    {
        try
        {
            File filePath = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_PATH);
            log.e("[ReadConfigurationFile][K11] file:" + filePath);

            if (filePath.exists())
            {	// Get the file content and store the content
                FileInputStream fis = new FileInputStream(filePath);

                Properties properties = new Properties();
                properties.load(fis);
                fis.close();

                /* Setup-Screen Option */
                m_RCSetupData.m_ScreenOpt = Integer.parseInt(properties.getProperty("SCREEN_OPTION"));
                // A stored option of 3 (screen saver) is loaded as 4 (night mode), so the night
                // timing keys below are read for it too.
                if (m_RCSetupData.m_ScreenOpt == 3) m_RCSetupData.m_ScreenOpt = 4;
                log.print("[ReadConfigurationFile] SCREEN_OPTION:" + m_RCSetupData.m_ScreenOpt);
                m_RCSetupData.m_ScreenTurnOffSec = Integer.parseInt(properties.getProperty("SCREEN_OFF_SECONDS"));
                log.print("871 [ReadConfigurationFile][K11] SCREEN_OFF_SECONDS:" + m_RCSetupData.m_ScreenTurnOffSec);

                /* Setup-Night Screen Option */
                if (m_RCSetupData.m_ScreenOpt == SLEEPMODE_NIGHT_MODE)
                {
                    m_RCSetupData.m_ScreenNightSaveSec = Integer.parseInt(properties.getProperty("SCREEN_DISPLAY_SAVER_SECONDS"));
                    log.print("1065 [ReadConfigurationFile][K11] SCREEN_DISPLAY_NIGHT_SECONDS:" + m_RCSetupData.m_ScreenNightSaveSec);

                    m_RCSetupData.m_ScreenNightDurationMin = Integer.parseInt(properties.getProperty("SCREEN_DISPLAY_DURATION_MINUTES"));
                    log.print("1068 [ReadConfigurationFile][K11] SCREEN_NIGHT_DURATION_MINUTES:" + m_RCSetupData.m_ScreenNightDurationMin);
                }

                /* Settings Day Light */
                if (Integer.parseInt(properties.getProperty("ADJUST_DAY_LIGHT")) == 1)
                    m_RCSetupData.m_bSetSummerTime = true;
                else
                    m_RCSetupData.m_bSetSummerTime = false;


                log.print("883 [ReadConfigurationFile][K11] ADJUST_DAY_LIGHT:" + m_RCSetupData.m_bSetSummerTime);

                /* Setup-Time Option */
                if (Integer.parseInt(properties.getProperty("TIME_OPTION")) == 1)
                {	// 12-hour
                    m_RCSetupData.m_bSet12Hour = true;
                }
                else
                {
                    m_RCSetupData.m_bSet12Hour = false;
                }

                // Arms TIMER_SETCLOCKINFO 100 ms after the 12/24-hour choice has been applied.
                mCore.SetTimer(ITCData.TimerType.TIMER_SETCLOCKINFO, 100);

                log.print("889 [ReadConfigurationFile][K11] TIME_OPTION :" + m_RCSetupData.m_bSet12Hour);

                // The previous scale is kept so SetTempUnit runs only on a change, e.g. Fahrenheit
                // in memory and TEMP_SCALE = 0 in the file pushes Celsius to the devices; the same
                // value causes no sends.
                boolean bSaveTempUnit = m_RCSetupData.m_bSetFahrenheit;
                /* Setup-Temperature Option */
                if (Integer.parseInt(properties.getProperty("TEMP_SCALE")) == 1)
                {	// true:F  false:C
                    m_RCSetupData.m_bSetFahrenheit = true;
                }
                else
                {
                    m_RCSetupData.m_bSetFahrenheit = false;
                }
                log.print("895 [ReadConfigurationFile][K11] TEMP_SCALE:" + m_RCSetupData.m_bSetFahrenheit);

                if (bSaveTempUnit != m_RCSetupData.m_bSetFahrenheit)
                    SetTempUnit();

                m_SoundCurVolume = Integer.parseInt(properties.getProperty("AUDIO_SOUND"));
                log.print("[ReadConfigurationFile]AUDIO_SOUND:" + m_SoundCurVolume);

                m_LCDBrightCurValue = Integer.parseInt(properties.getProperty("LCD_BRIGHTNESS"));
                log.print("901 [CAndroidSystemSettings:ReadConfigurationFile][K11] LCD_BRIGHTNESS:" + m_LCDBrightCurValue);
                m_LCDBrightUserValue = m_LCDBrightCurValue;

                /* Setup-Brightness Option */
                if (Integer.parseInt(properties.getProperty("LCD_ADJUST_LIGHT_SENSOR")) == 1)
                    m_LCDIsAdjustByLightSensor = true;
                else
                    m_LCDIsAdjustByLightSensor = false;
                log.print("907 [CAndroidSystemSettings:ReadConfigurationFile][K11] LCD_ADJUST_LIGHT_SENSOR:" + m_LCDIsAdjustByLightSensor);


                m_VibCurValue = Integer.parseInt(properties.getProperty("VIBRATION"));
                log.print("911 [ReadConfigurationFile][K11] VIBRATION:" + m_VibCurValue);


                // BATT_WARN_LEVEL is optional; it is the only key here checked for null before
                // parsing.
                if( properties.getProperty("BATT_WARN_LEVEL") != null ) {
                    m_nBattWarnLevel = Integer.parseInt(properties.getProperty("BATT_WARN_LEVEL"));
                }

                // debug.mod 파일이 있으면 디버그용 설정값 적용
                File file = new File(StorageHelper.getExternalDir(), "debug.mod");

                // The override replaces values just loaded with a 5-second turn-off and maximum
                // sound and vibration; it applies only when the user file exists and every key
                // above parsed without error.
                if(file.exists()) {
                    m_RCSetupData.m_ScreenOpt = SLEEPMODE_TURN_OFF;
                    m_RCSetupData.m_ScreenTurnOffSec = 5;

                    m_RCSetupData.m_bSetSummerTime = false;

                    m_RCSetupData.m_bSet12Hour = true;

                    m_RCSetupData.m_bSetFahrenheit = true;

                    m_SoundCurVolume = 10;
                    m_FactoryVolume = 10;
                    m_SoundMaxVolume = 10;
                    m_VibCurValue = 10;
                    m_VibMaxValue = 10;
                }
            }
            else
            {
                // 기본값 사용
                log.print("913 [ReadConfigurationFile][K11] NO tkp7000/data/sys.dat file!!! ");
            }
        }
        catch (Exception e)
        {
            log.e("916 [ReadConfigurationFile][K11] Exception " + e.getMessage());
            e.printStackTrace();
        } finally {
            log.print("280 [InitAllSystemInfo] AlwaysOn Setting:" + m_RCSetupData.m_ScreenOpt);
            log.print("280 [InitAllSystemInfo] IsBatteryMode():" + IsBatteryMode());
            // On the 49672 model on external power with the always-on or night option, the
            // always-on wake lock is requested; in every other case it is released, and
            // MSG_SET_POWERTYPE reruns this method so a power change re-decides it.
            if(TCCore.MODEL.mID == 49672 && !IsBatteryMode() && (m_RCSetupData.m_ScreenOpt == SCREEN_ON || m_RCSetupData.m_ScreenOpt == SLEEPMODE_NIGHT_MODE)){
                sendToWakeLock(ModuleNum.WAKELOCK_SETTING_ALWAYS_ON);
            } else {
                sendToReleaseWakeLock(ModuleNum.WAKELOCK_SETTING_ALWAYS_ON);
            }

            log.print("[InitAllSystemInfo] AlwaysOn Setting end");
        }
    }

    /**
     * Pushes the current temperature scale to every matching device in the running room from a
     * worker thread; returns at once when m_dwBS_IP is 0 or a worker is still running, and such
     * calls are dropped, not queued.
     */
    public void SetTempUnit()
    {
        log.print("[SetTempUnit][K01]");

        if (mCore.m_dwBS_IP == 0)
        {
            log.print("[K01] MRX-10 IP is null ");
            return;
        }
        if (bSetTempUnit )
        {
            log.print("bSetTempUnit == true ");
            return;
        }
        bSetTempUnit = true;
        new Thread(new Runnable() {
            public void run() {
                try{
                    TC_CoreModel.Room room= mCore.mDBParser.getRoomData(mCore.m_nRunRoomID);
                    // A missing room ends the worker; the finally block still clears the guard.
                    if( room == null ) return;

                    ArrayList<Integer> THZDeviceList = new ArrayList<Integer>();
                    for( TC_CoreModel.Device device : room.devices ) {
                        // Devices are picked by a fixed substring in their name, and each one gets
                        // its own send.
                        if( device.obj.name.indexOf("THZ-100") != -1 ) {
                            THZDeviceList.add(device.obj.id);
                        }
                    }

                    int nTHZCount = THZDeviceList.size();

                    log.print("3534 [SetTempUnit][K01] nCurRoom:" + mCore.m_nRunRoomID + " nTHZCount:" + nTHZCount);

                    if (nTHZCount == 0)
                    {	// No Device
                        return;
                    }
                    for (int nIndex = 0; nIndex < THZDeviceList.size(); nIndex++)
                    {
                        byte DataArray[] = new byte[16];
                        int nDeviceID = THZDeviceList.get(nIndex);
                        if (m_RCSetupData.m_bSetFahrenheit)
                            log.print("3545 [SetTempUnit][K01] F [" + nIndex + "] nDeviceID:" + nDeviceID);
                        else
                            log.print("3547 [SetTempUnit][K01] C [" + nIndex + "] nDeviceID:" + nDeviceID);

                        // Payload of 14 bytes: room id at bytes 0 to 3, device id at 4 to 7, fixed
                        // bytes at 8 to 12, and the unit at byte 13, 1 for Fahrenheit and 2 for
                        // Celsius; the array holds 16 bytes but only 14 are sent.
                        System.arraycopy(DBParser.IntToByte(mCore.m_nRunRoomID), 0, DataArray, 0, 4);// nRoomID
                        System.arraycopy(DBParser.IntToByte(nDeviceID), 0, DataArray, 4, 4);// nDeviceID
                        DataArray[8] = 0x04; DataArray[9] = 0x00;

                        DataArray[10] = (byte) 0xF5;
                        DataArray[11] = (byte) 0x23;

                        DataArray[12] = 0x00;
                        if (m_RCSetupData.m_bSetFahrenheit)
                        {	// F
                            DataArray[13] = 0x01;
                            log.e("[SetTempUnit] F ");
                        }
                        else
                        {	// C
                            DataArray[13] = 0x02;
                            log.e("[SetTempUnit] C ");
                        }

                        log.e("[SetTempUnit] SendToBS ");
                        // The send result is not checked, so one device failing does not stop the
                        // loop over the others.
                        mCore.SendToBS(81, DataArray, 14, true, 5000);
                    }
                }catch (Exception e) {
                    log.e("3574 [SetTempUnit][K01] Exception");
                    e.printStackTrace();
                }finally
                {
                    bSetTempUnit = false;
                }
            }
        }).start();
    }

    /**
     * Rewrites the whole user mobile file from m_RCSetupData; nCongif and nValue are only logged,
     * so callers set the fields through the setters first and then call this.
     */
    public void WriteMobileConfigurationFile(final int nCongif, final int nValue) {
        log.print("[WriteMobileConfigurationFile] --------------------------------------------------");
        log.print("[WriteMobileConfigurationFile] nCongif" + nCongif + " Value:" + nValue);
        try
        {
            String strTemp;

            String strTempScale;
            String strIntegration;
            String strRemoteAccess;
            String strHostAddress;
            String strRememberPassword;
            String strOverride;


            if (m_RCSetupData.m_bSetFahrenheit)
                strTempScale = "\nTEMP_SCALE = 1";
            else
                strTempScale = "\nTEMP_SCALE = 0";
            log.print("[WriteMobileConfigurationFile] WriteConfigurationFile TEMP_SCALE(true: F/false:C):"+ m_RCSetupData.m_bSetFahrenheit);

            if (m_RCSetupData.m_bUseIntegration)
                strIntegration = "\nINTEGRATION = 1";
            else
                strIntegration = "\nINTEGRATION = 0";

            if (m_RCSetupData.m_bUseRemoteAccess )
                strRemoteAccess = "\nREMOTE_ACCESS = 1";
            else
                strRemoteAccess = "\nREMOTE_ACCESS = 0";

            strHostAddress = "\nHOST_ADDRESS = " + m_RCSetupData.m_szHostAddress;

            if (m_RCSetupData.m_bRememberPassword)
                strRememberPassword = "\nREMEMBER_PASSWORD = 1";
            else
                strRememberPassword = "\nREMEMBER_PASSWORD = 0";

            if (m_RCSetupData.m_bSetOverride)
                strOverride = "\nOVERRIDE = 1";
            else
                strOverride = "\nOVERRIDE = 0";


            strTemp = "#TCANDROID System Configurations\n";

            strTemp = strTemp + "\n\n# Temperature Scale\n#\t1: Fahrenheit,\t0 : Celsius";
            strTemp = strTemp + strTempScale + "\n\n";
            strTemp = strTemp + "\n#Integration\n#\t1:Use Integration, \t0: Not Use Integration";
            strTemp = strTemp + strIntegration + "\n\n";
            strTemp = strTemp + "#Remote Access\n#\t1:Enable,\t\t0:Disable";
            strTemp = strTemp + strRemoteAccess + "\n\n";
            strTemp = strTemp + "#Override Setup\n#\t1:Override\t\t0:Use DB Settings";
            strTemp = strTemp + strOverride + "\n\n";
            strTemp = strTemp + "#Host Address";
            strTemp = strTemp + strHostAddress + "\n\n";
            strTemp = strTemp + "#Remember Password\n#\t1:Remember\t\t0:Not Remember";
            strTemp = strTemp + strRememberPassword + "\n";

            log.print("" + strTemp);

            String strPath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_MOBILE_PATH;
            File fileCfg = new File(strPath);

            // The old file is deleted first because RandomAccessFile in rw mode does not truncate,
            // and a shorter text would otherwise leave old bytes after the new end.
            if (fileCfg.exists()) fileCfg.delete();
            RandomAccessFile file;
            file = new RandomAccessFile(strPath, "rw");
            // writeBytes keeps only the low byte of each char, so only ASCII text, including the
            // host address, reads back unchanged.
            file.writeBytes(strTemp);
            file.close();
        }
        catch(Exception e)
        {
            log.print( "[WriteMobileConfigurationFile] Exception " + e.getMessage());
        }
        log.print("[WriteMobileConfigurationFile] Done");
    }

    /**
     * Writes defaults: Fahrenheit, integration, remote access and override off, no host address
     * line and remember password on; an exception is logged and ReadConfigurationMobileFile then
     * reads whatever file exists.
     */
    private void CreateSettingsMobileFile(String strPath) {
        try {
            log.print("[CreateSettingsMobileFile] strPath:" + strPath);

            String strInitTempScale = "1"; //0= C 1 =F
            String strRemoteAccess = "0";//default OFF

            String strTemp = "#TCANDROID System Configurations\n";
            strTemp = strTemp + "\n\n# Temperature Scale\n#    1: Fahrenheit,    0 : Celsius";
            strTemp = strTemp + "\nTEMP_SCALE = "+strInitTempScale;
            strTemp = strTemp + "\n#Integration\n#\t1:Use Integration, \t0: Not Use Integration";
            strTemp = strTemp + "\nINTEGRATION = 0\n\n";
            strTemp = strTemp + "#Remote Access\n#\t1:Enable,\t\t0:Disable";
            strTemp = strTemp + "\nREMOTE_ACCESS = "+strRemoteAccess+"\n\n";
            strTemp = strTemp + "#Override Setup\n#\t1:Override\t\t0:Use DB Settings";
            strTemp = strTemp + "\nOVERRIDE = 0\n\n";
            strTemp = strTemp + "#Host Address";
            strTemp = strTemp + "\n\n";
            strTemp = strTemp + "#Remember Password\n#\t1:Remember\t\t0:Not Remember";
            strTemp = strTemp + "\nREMEMBER_PASSWORD = 1\n";

            RandomAccessFile file;
            file = new RandomAccessFile(strPath, "rw");

            file.writeBytes(strTemp);
            file.close();

            log.print("[CreateSettingsMobileFile] DONE");
        } catch (Exception e) {
            log.e("[CreateSettingsMobileFile] Exception");
            e.printStackTrace();
        }
    }

    /**
     * For version 1 only, appends VIBRATION = 2 and VERSION = 1 to both the user and the factory
     * v3 files; other version numbers do nothing, and appending again would add duplicate keys, of
     * which Properties keeps the last.
     */
    private void UpdateSettingsFile(int nVers)
    {
        log.print("[UpdateSettingsFile][K11] nVers:" + nVers);

        File filePath2 = new File(StorageHelper.getInternalDataDir() + "/" + SETTINGS_FACTORY_PATH);
        File filePath = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + SETTINGS_USER_PATH);

        if (nVers == 1)
        {
            try
            {
                String strVar;
                strVar = "";
                BufferedWriter out = new BufferedWriter(new FileWriter(filePath, true));
                //Vibration
                strVar = "\n\n#Vibration";
                out.write(strVar);
                out.write("\n");
                strVar = "#\t0~ 10";
                out.write(strVar);
                out.write("\n");
                strVar = "VIBRATION = 2";
                out.write(strVar);
                out.write("\n");

                //Version
                strVar = "\n\n#Version";
                out.write(strVar);
                out.write("\n");

                strVar = "VERSION = 1";
                out.write(strVar);
                out.write("\n");

                out.close();

                out = new BufferedWriter(new FileWriter(filePath2, true));
                //Vibration
                strVar = "\n\n#Vibration";
                out.write(strVar);
                out.write("\n");
                strVar = "#\t0~ 10";
                out.write(strVar);
                out.write("\n");
                strVar = "VIBRATION = 2";
                out.write(strVar);
                out.write("\n");

                //Version
                strVar = "\n\n#Version";
                out.write(strVar);
                out.write("\n");

                strVar = "VERSION = 1";
                out.write(strVar);
                out.write("\n");

                out.close();
            }catch(Exception e){
                log.e("[UpdateSettingsFile][K11] Exception " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    public boolean isNetworkChecked()
    {
        return m_bNetworkCheck;
    }
    public void setPropertyDNS1(String strPDNS1) {
        m_PropertyDNS1 = strPDNS1;
    }

    public void setNetDns1(String m_NetDns1) {
        this.m_NetDns1 = m_NetDns1;
    }

    /**
     * Asks the service for address type, mask, gateway and DNS, whose reply arrives later in
     * RecvHandler, then reads IP, MAC and connection state directly; m_bNetworkCheck is set even
     * when the request was dropped.
     */
    public void InitNetworkInfo() {
        getNetWorkInfo();
        m_NetIPAddress = NetworkUtils.getIPAddress(true);
        m_NetMacAddress = NetworkUtils.getMacAddress(TCCore.MODEL.mNetType);
        m_NetConnectStatus = NetworkUtils.isConnected();
        m_bNetworkCheck = true;

        log.print("[InitNetworkInfo] m_NetIPAddress : " + m_NetIPAddress);
        log.print("[InitNetworkInfo] m_NetMacAddress : " + m_NetMacAddress);
        log.print("[InitNetworkInfo] m_NetConnectStatus : " + m_NetConnectStatus);
    }

    /**
     * ctx has to be an Activity, or the cast throws ClassCastException; true adds
     * FLAG_KEEP_SCREEN_ON to the window and false clears it.
     */
    public static void setAutoLock(Context ctx, boolean auto) {
        if(auto) {
            log.print("[setAutoLock] addFlags FLAG_KEEP_SCREEN_ON context:" + ctx);
            ((Activity) ctx).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            log.print("[setAutoLock] clearFlags FLAG_KEEP_SCREEN_ON context:" + ctx);
            ((Activity) ctx).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public boolean getUseRemoteAccess(){
        return m_RCSetupData.m_bUseRemoteAccess;
    }

    public void SetNetTypeDHCP(){
        sendToRCSetup(MSG_SET_NETTYPEDHCP, null);
    }

    /**
     * The four addresses are passed as long values exactly as given, with DNS as text, under the
     * keys ip, nm, gw and dns1.
     */
    public void SetNetTypeStatic(long ip, long nm, long gw, String dns1){
        log.print("[SetNetTypeStatic] ip : " + ip);
        log.print("[SetNetTypeStatic] nm : " + nm);
        log.print("[SetNetTypeStatic] gw : " + gw);
        log.print("[SetNetTypeStatic] dns1 : " + dns1);
        Bundle data = new Bundle();
        data.putLong("ip",ip);
        data.putLong("nm",nm);
        data.putLong("gw",gw);
        data.putString("dns1", dns1);
        sendToRCSetup(MSG_SET_NETTYPESTATIC, data);
    }

    /**
     * Packs each non-null access point into a nested bundle keyed AP_OBJ_0, AP_OBJ_1 and so on
     * without gaps, because null entries do not use up an index; e.g. [a, null, b] gives AP_OBJ_0,
     * AP_OBJ_1 and count 2.
     */
    public void SetAddPreferredAP(ArrayList<ITCData.PREFERRED_AP_OBJ> apObjs){
        Bundle data = new Bundle();
        int count=0;
        for (int i=0; i<apObjs.size(); i++) {
            ITCData.PREFERRED_AP_OBJ apObj = apObjs.get(i);
            if (apObj == null) continue;
            Bundle temp = new Bundle();
            temp.putString("strSSID", apObj.strSSID);
            temp.putString("strPW",apObj.strKey);
            temp.putString("strSecure",apObj.strAuth);
            temp.putString("strEnc",apObj.strEnc);
            temp.putInt("nKeyType",apObj.nKeyType);
            temp.putInt("nKeyIndex",apObj.nKeyIndex);
            temp.putInt("nHiddenSSID",apObj.nHiddenSSID);
            data.putBundle("AP_OBJ_" + count++, temp);
        }
        data.putInt("count", count);
        sendToRCSetup(MSG_SET_ADDPREFERREDAP, data);
    }

    /**
     * Has TCCore reload its network information; CheckNetStatus calls it when the connection comes
     * back.
     */
    public void ApplyNetData(){
        mCore.GetNetworkInfo();
    }

    public boolean IsFahrenheit()
    {
        return m_RCSetupData.m_bSetFahrenheit;
    }

    public void SetFahrenheit(boolean _bFahrenheit)
    {
        m_RCSetupData.m_bSetFahrenheit = _bFahrenheit;
    }

    public boolean getUseIntegration(){
        return m_RCSetupData.m_bUseIntegration;
    }

    public String getHostAddress(){
        return m_RCSetupData.m_szHostAddress;
    }

    public boolean getOverride(){
        return m_RCSetupData.m_bSetOverride;
    }
    public String getRemotePassword(){
        return m_RCSetupData.m_szRemotePassword;
    }
    public boolean getRememberPwd(){
        return m_RCSetupData.m_bRememberPassword;
    }
    public void setRemotePassword(String password){
        m_RCSetupData.m_szRemotePassword = password;
    }
    public void setRememberPwd(boolean isRemember){
        // Turning remember off deletes the stored password file and clears the in-memory password;
        // turning it on only sets the flag.
        m_RCSetupData.m_bRememberPassword = isRemember;
        if (!isRemember)
        {
            File f = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "rmtpwd.cfg");
            if (f.exists())
            {
                log.print( "[CheckRemoteAuth] File exists! will delete");
                f.delete();
            }
            setRemotePassword("");
        }
    }

    public void setUseRemoteAccess(boolean isuse)
    {
        m_RCSetupData.m_bUseRemoteAccess = isuse;
    }

    public void setOverride(boolean isUse){
        m_RCSetupData.m_bSetOverride = isUse;
    }

    public void setHostAddress(String ipaddress){
        m_RCSetupData.m_szHostAddress = ipaddress;
    }

    public void setUseIntegration(boolean isUse){
        m_RCSetupData.m_bUseIntegration = isUse;
    }

    /**
     * Removes the cover view and then handles the call as a touch, which also resets the sleep
     * timer.
     */
    public void WakeupScreen(){
        log.print("[WakeupScreen]");
        RemoveSleepCoverView();
        notifyTouchEvent();
    }

    /**
     * Takes the lowest byte as the first octet, e.g. 0x04030201 prints as 1.2.3.4.
     */
    private String IntToIp(int hostAddress) {
        return (hostAddress & 0xff) + "."
                + ((hostAddress >> 8) & 0xff) + "."
                + ((hostAddress >> 16) & 0xff) + "."
                + ((hostAddress >> 24) & 0xff);
    }

    /**
     * A null or empty MAC becomes "" and is stored back, so callers never get null.
     */
    public String getNetMacAddress(){
        if (TextUtils.isEmpty(m_NetMacAddress)) {
            m_NetMacAddress = "";
        }
        return m_NetMacAddress;
    }

    /**
     * Queries the live state instead of m_NetConnectStatus, so it can differ from the last polled
     * value.
     */
    public boolean getNetConnectStatus() {
        return NetworkUtils.isConnected();
    }


    public String getNetAddressType(){
        if (TextUtils.isEmpty(m_NetAddressType)) {
            return "";
        }
        return m_NetAddressType;
    }

    /**
     * Falls back to a 24-bit mask when no mask has been received.
     */
    public String getNetSubnetMask(){
        if (TextUtils.isEmpty(m_NetSubnetMask)) {
            return "255.255.255.0";
        }
        return m_NetSubnetMask;
    }

    public String getNetGateway(){
        if (TextUtils.isEmpty(m_NetGateway)) {
            return "";
        }
        return m_NetGateway;
    }

    public String getNetDns1(){
        if (TextUtils.isEmpty(m_NetDns1)) {
            return "";
        }
        return m_NetDns1;
    }

    public String getNetDns2(){
        if (TextUtils.isEmpty(m_NetDns2)) {
            return "";
        }
        return m_NetDns2;
    }

    public String getNetIPAddress(){
        if (TextUtils.isEmpty(m_NetIPAddress)) {
            m_NetIPAddress = "";
        }
        return m_NetIPAddress;
    }

    public String getSystemOSVersion() {
        return System.getProperty("os.version");
    }

    public void SetFactoryReset(){
        sendToRCSetup(MSG_SET_FACTORY_RESET, null);
    }

    /**
     * Builds the clock fields from TCTimeUtil and sends them to the service; the finally block
     * runs on every path, so MSG_SET_TIME is sent with the current static fields even when false
     * is returned for a missing time or a year below 1000.
     */
    public boolean InitDateTimeInfo(){
        try {
            Calendar calendar = Calendar.getInstance();
            TCTimeUtil tcTime = TCTimeUtil.getInstance();

            if( tcTime.struTime == null || tcTime.struTime.tm_year < 1000 ) {
                return false;
            }

            // Month goes from 1-based to Calendar's 0-based; the hour comes from pStruSysTime and
            // the rest from struTime, and seconds keep the current clock's value because this set
            // overload leaves SECOND alone.
            calendar.set(tcTime.struTime.tm_year, tcTime.struTime.tm_mon - 1, tcTime.struTime.tm_mday, tcTime.pStruSysTime.wHour, tcTime.struTime.tm_min);

            log.print("1299 [InitDateTimeInfo][K11] mrx-10 Date:" + calendar.getTimeInMillis() + " "+ calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH
            ) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));

            if( calendar.get(Calendar.YEAR) < 1000 ) {
                return false;
            }

            m_DateYear = calendar.get(Calendar.YEAR);
            m_DateMonth = calendar.get(Calendar.MONTH) + 1;
            m_DateDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (calendar.get(Calendar.AM_PM) == Calendar.AM)
                m_TimeIsPM = false;
            else
                m_TimeIsPM = true;

            // 12-hour mode stores Calendar.HOUR, 0 to 11 so noon and midnight are both 0 with
            // m_TimeIsPM telling them apart; 24-hour mode stores 0 to 23.
            if (m_RCSetupData.m_bSet12Hour)
                m_TimeHour = calendar.get(Calendar.HOUR);
            else
                m_TimeHour = calendar.get(Calendar.HOUR_OF_DAY);

            m_TimeMinutes = calendar.get(Calendar.MINUTE);
            m_TimeSeconds = calendar.get(Calendar.SECOND);

            log.print("1325 [InitDateTimeInfo][K11] ===============================================");
            log.print("1326 [InitDateTimeInfo][K11] InitDateTimeInfo:" + m_DateYear + "/" + m_DateMonth + "/" + m_DateDay + " " + m_TimeHour + ":" + m_TimeMinutes + ":" + m_TimeSeconds);
            log.print("1327 [InitDateTimeInfo][K11] ===============================================");
        }catch (Exception e) {
            log.e("1242 [InitDateTimeInfo][K11] Exception");
            e.printStackTrace();
            // An exception falls back to the device's own clock, and the method still sends the
            // fields and returns true.
            SetNormatTime();
        }finally {
            Bundle data = new Bundle();
            data.putInt("m_DateYear", m_DateYear);
            data.putInt("m_DateMonth", m_DateMonth);
            data.putInt("m_DateDay", m_DateDay);
            data.putInt("m_TimeHour", m_TimeHour);
            data.putInt("m_TimeMinutes", m_TimeMinutes);
            data.putInt("m_TimeSeconds", m_TimeSeconds);
            data.putBoolean("m_TimeIsPM", m_TimeIsPM);
            sendToRCSetup(MSG_SET_TIME, data);
        }
        return true;
    }


    /**
     * Fills the clock fields from the device's current time with the same 12/24-hour rule as
     * InitDateTimeInfo.
     */
    private void SetNormatTime() {
        Calendar calendar = Calendar.getInstance();

        log.print("[SetNormatTime] Normal Time set..");
        m_DateYear = calendar.get(Calendar.YEAR);
        m_DateMonth = calendar.get(Calendar.MONTH) + 1;
        m_DateDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (calendar.get(Calendar.AM_PM) == Calendar.AM)
            m_TimeIsPM = false;
        else
            m_TimeIsPM = true;

        if (m_RCSetupData.m_bSet12Hour)
            m_TimeHour = calendar.get(Calendar.HOUR);
        else
            m_TimeHour = calendar.get(Calendar.HOUR_OF_DAY);


        m_TimeMinutes = calendar.get(Calendar.MINUTE);
        m_TimeSeconds = calendar.get(Calendar.SECOND);
    }

    /**
     * nMode 0 converts Celsius to Fahrenheit and any other value does the reverse; the result is
     * rounded to one decimal and then cut toward zero by the int cast, e.g. 21 C gives 69.8 then
     * 69, and 70 F gives 21.1 then 21.
     */
    public int CalcTemp(int nCurTemp, int nMode)
    {
        int nTempByRCSetup = nCurTemp;

        if (nMode == 0) // Celsius -> Fahrenheit
        {
            nTempByRCSetup = (int) roundx(1.8 * nCurTemp + 32, 1);
            log.print("3467 [CAndroidSystemSettings:CalcTemp] nCurTemp:"+nCurTemp+" nTempByRCSetup:"+nTempByRCSetup);
        }
        else  // Fahrenheit -> Celsius
        {
            nTempByRCSetup = (int) roundx((nCurTemp-32) / 1.8, 1);
            log.print("3474 [CAndroidSystemSettings:CalcTemp] nCurTemp:"+nCurTemp+" nTempByRCSetup:"+nTempByRCSetup);
        }
        return nTempByRCSetup;
    }

    /**
     * Scales by 10^nScale, rounds with Math.round and scales back, so halves round toward positive
     * infinity, e.g. 2.25 with scale 1 gives 22.5, then 23, then 2.3, while -2.25 gives -2.2.
     */
    public double roundx(double dValue, int nScale) {
        if(dValue == 0.0d) return 0.0d;

        return (Math.round(dValue*Math.pow(10, nScale)))/Math.pow(10, nScale); }

    /**
     * Loads the tick sound from external storage and uses the bundled raw resource when that load
     * returns 0, then sets the music stream to its maximum, so loudness depends on the per-play
     * volume in setSoundCurVolume.
     */
    private void InitSoundInfo() {
        log.print("InitSoundInfo()");

        String strTarget = StorageHelper.getExternalTcDataDir()+"/tick_2.wav";

        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        if( sp != null ) {
            nBeepId = sp.load(strTarget, 1);
            if( nBeepId == 0 ){
                nBeepId = sp.load(mApp, R.raw.tick_2, 1);
            }
        }

        AudioManager mAudioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        int nMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nMaxVolume, 0);
        log.print(String.format("InitSoundInfo() : nBeepId = %d - end", nBeepId));
    }

    /**
     * Stores the step and, when bHaptic is set, vibrates for 10 ms per step, e.g. step 5 vibrates
     * 50 ms.
     */
    public void setVibCurValue(int iVibStep, boolean bHaptic)
    {
        log.print("setVibCurValue iVibStep:" + iVibStep);
        try
        {
            m_VibCurValue = iVibStep;
            Vibrator vibrator	= (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
            if( bHaptic ) vibrator.vibrate(10 * iVibStep);
        }
        catch(Exception e)
        {
            log.e("setSoundCurVolume Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void PlayHaptic(){
        setVibCurValue(m_VibCurValue, true);
    }

    /**
     * Stores the step and plays the tick with both channels at step/10 of full volume, e.g. step 5
     * plays at 0.5; a play result of 0 means SoundPool did not start the sound.
     */
    public void setSoundCurVolume(int iVolumeStep, boolean bBeep)
    {
        log.print("---------------------------------------");
        log.print("setSoundCurVolume iVolumeStep:" + iVolumeStep);
        try
        {
            m_SoundCurVolume = iVolumeStep;

            if( sp == null ) return;

            float fVolume = (float)iVolumeStep/10.0f;
            int nRst = sp.play(nBeepId, fVolume, fVolume, 0, 0, 1.0f);

            log.print("[K11] 1253 setSoundCurVolume fVolume:" + fVolume + " nRst:"+nRst);
        }
        catch(Exception e)
        {
            log.print("[K11] [CAndroidSystemSettings] 1259 setSoundCurVolume Exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void PlayBeep(){
        setSoundCurVolume(m_SoundCurVolume, true);
    }

    /**
     * Package of the frontmost task's top activity; an empty task list makes get(0) throw.
     */
    private String getTCPackageName(){
        ActivityManager am = (ActivityManager)mApp.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return taskInfo.get(0).topActivity.getPackageName();
    }

    /**
     * Handles a touch: on the 49672 model it resets the IP camera close count, then, only while
     * this app is in front, removes the cover view, resets the service's sleep timer and turns the
     * screen on if it was off; the saver state is left unchanged.
     */
    public void notifyTouchEvent() {
        if(TCCore.MODEL.mID == 49672) synchronized (IPCamSinglePageView.class) { IPCamSinglePageView.m_iCloseCount = 0; }

        if(!getTCPackageName().equals(mApp.getPackageName())) {
            log.print("[notifyTouchEvent]getTCPackageName() : "+getTCPackageName());
            return;
        }

        RemoveSleepCoverView();
        sendToRCSetup(MSG_SET_RESET_SLEEPTIMER, null);

        if (m_RCSetupData.m_ScreenOpt == SLEEPMODE_ALWAYS_ON)
        {
            if (m_nScreenStatus == SCREEN_OFF)
                setScreenStatus(SCREEN_ON);
            return;
        }
        if (m_nScreenStatus == SCREEN_OFF)
        {
            setScreenStatus(SCREEN_ON);
        }
    }

    /**
     * Does nothing when the main activity is not available.
     */
    public void SetCoverView() {
        log.print("[SetCoverView][K01-11] SetCoverView");

        final MainActivity mainActivity = TCApp.getMainActivity();
        if (mainActivity != null) {
            mainActivity.setCoverViewEnable(true);
        }
    }
    private void RemoveSleepCoverView(){
        log.print("[RemoveSleepCoverView][K01-11] RemoveSleepCoverView");

        final MainActivity mainActivity = TCApp.getMainActivity();
        if (mainActivity != null) {
            mainActivity.setCoverViewEnable(false);
        }
    }

    public void ResetTriggerCountForCoverView(){
    }

    public void RemoveCoverViewForMacro(){
    }

    public void ResetTriggerCountForLCDSleep(){
    }

    public int GetScreenSaverDuration(){
        return 0;
    }

    /**
     * Moves the screen one step when the sleep timer fires: always-on does nothing; from on, it
     * turns off (battery mode or turn-off option) or enters the night saver (night option); from
     * the night saver it releases the always-on lock, shows the cover and closes the night clock.
     */
    public void setSleepCheck() {
        log.print("[StartSleepCheckTimer] ====================================================");
        log.print("[StartSleepCheckTimer] START>>>>>>>>>>>>>>>> m_ScreenOpt:" + m_RCSetupData.m_ScreenOpt);
        log.print("[StartSleepCheckTimer] ====================================================");
        if ( m_RCSetupData.m_ScreenOpt == SLEEPMODE_ALWAYS_ON )
        {
            log.print("[StartSleepCheckTimer]check LCD STATUS :SLEEPMODE_ALWAYS_ON");
            return;
        }

        log.print("[StartSleepCheckTimer] CheckLCDStatus Enter... m_bAlwaysOnScreen:" + m_bAlwaysOnScreen );
        if (m_nScreenStatus == SCREEN_ON)
        {
            // Battery mode on the 49672 model wins over the chosen option, so the screen turns off
            // even in night mode.
            if(TCCore.MODEL.mID == 49672 && this.powerType == POWER_BATT ){
                log.print("[StartSleepCheckTimer] ====================================================");
                log.print("[StartSleepCheckTimer] SCREEN_ON -> SCREEN_OFF ");
                log.print("[StartSleepCheckTimer] ====================================================");

                setScreenStatus(SCREEN_OFF);
            } else if (m_RCSetupData.m_ScreenOpt == SLEEPMODE_TURN_OFF){
                log.print("[SLEEPMODE_TURN_OFF:StartSleepCheckTimer] ====================================================");
                log.print("[SLEEPMODE_TURN_OFF:StartSleepCheckTimer] SCREEN_ON -> SCREEN_OFF ");
                log.print("[SLEEPMODE_TURN_OFF:StartSleepCheckTimer] ====================================================");

                // When night mode was leading into sleep, the night clock is closed and the screen
                // timeout restored before the screen turns off.
                if (m_isNightModeToSleep ==true && mCore.mNightModeDateNTime!=null ){
                    mCore.mNightModeDateNTime.restoreScreenTimeout();
                    mCore.mNightModeDateNTime.quit();
                }
                setScreenStatus(SCREEN_OFF);
                SetCoverView();
            } else if (m_RCSetupData.m_ScreenOpt == SLEEPMODE_NIGHT_MODE) {
                boolean noSleep = false;
                // A TCCore.m_nCoreEvent of 0 or 2 keeps the screen on in night mode; the state
                // stays SCREEN_ON so a later call tries again.
                if (TCCore.m_nCoreEvent == 0 || TCCore.m_nCoreEvent == 2) noSleep = true;

                if (noSleep) {
                    log.print("[StartSleepCheckTimer] m_nCoreEvent = " + TCCore.m_nCoreEvent);
                } else {
                    log.print("[StartSleepCheckTimer] ====================================================");
                    log.print("[StartSleepCheckTimer] SCREEN_ON -> SCREEN_RUN_NIGHT_MODE ");
                    log.print("[StartSleepCheckTimer] ====================================================");

                    setScreenStatus(SCREEN_RUN_SAVER);
                    // The night clock is created only once the core start state is 6 or higher and
                    // none exists yet, and it is handed to the UI through send2UI with code 110.
                    if (mCore.getStartState() >= 6 /* Idle -> Login done */ && mCore.mNightModeDateNTime == null) {

                        log.print("[StartSleepCheckTimer]TCApp.getInstance().getModuleManager().isRunning(ITCData.ModuleID.MODULE_INTERCOM_CALL) : " + TCApp.getInstance().getModuleManager().isRunning(31));
                        mCore.mNightModeDateNTime = new NightModeDateNTime(true);
                        mCore.send2UI(110, mCore.mNightModeDateNTime);
                    }
                }
            }
        }
        else if (m_nScreenStatus == SCREEN_RUN_SAVER)
        {
            if (m_RCSetupData.m_ScreenOpt == SLEEPMODE_NIGHT_MODE) {
                log.print("[StartSleepCheckTimer] ====================================================");
                log.print("[StartSleepCheckTimer] CheckLCDStatus SLEEPMODE_NIGHT_MODE -> SCREEN_OFF ");
                log.print("[StartSleepCheckTimer] ====================================================");
                log.print("[StartSleepCheckTimer] sendToReleaseWakeLock(ModuleNum.WAKELOCK_SETTING_ALWAYS_ON)");
                sendToReleaseWakeLock(ModuleNum.WAKELOCK_SETTING_ALWAYS_ON);
                SetCoverView();
                if (mCore.mNightModeDateNTime!=null){
                    mCore.mNightModeDateNTime.restoreScreenTimeout();
                    mCore.mNightModeDateNTime.quit();
                }
            }
        }
    }

    public boolean IsBatteryMode() {
        return TCCore.MODEL.mID == 49672 && this.powerType == POWER_BATT;
    }

    /**
     * Restarts the FTP server only when a manager exists and FTPServerService reports it is not
     * running; a running server is left alone.
     */
    public void RestartFTP() {
        if( mCore.m_pFTPServerManager != null )
        {
            boolean bIsRunning = FTPServerService.isRunning();
            log.print("[RestartFTP] FTPServerService.isRunning = " + bIsRunning);
            if( !bIsRunning )
            {
                mCore.m_pFTPServerManager.stopServer();
                mCore.m_pFTPServerManager.startServer();
            }
        }
    }


    /**
     * Skipped in download mode; the 49672 model counts only Wi-Fi as connected while other models
     * accept any network, and a change from disconnected to connected calls ApplyNetData.
     */
    public void CheckNetStatus() {
        try {

            if( mCore.m_bDownloadMode ) return;

            boolean bNewConnected = false;

            if(TCCore.MODEL.mID == 49672) bNewConnected = NetworkUtils.isWiFiConnected();
            else bNewConnected = NetworkUtils.isConnected();
            m_NetConnectStatus = bNewConnected;

            log.print("[CheckNetStatus] m_bOldConnected:" + m_bOldConnected + " bNewConnected:" + bNewConnected);

            if (!m_bOldConnected && bNewConnected) {
                ApplyNetData();
            }
            m_bOldConnected = bNewConnected;
        } catch (Exception e) {
            log.print( "[CheckNetStatus] Exception");
            e.printStackTrace();
        }
    }

    /**
     * Only quits the notice; the field is cleared later by the listener's onDestroy.
     */
    public void hideConnectingThroughRemoteAccess() {
        if (mShowConnectingThroughRemoteAccess != null) mShowConnectingThroughRemoteAccess.quit();
    }

    /**
     * Shows at most one instance and returns when one is already up; Cancel and the 10-second
     * timeout both quit it, and onDestroy clears the field so it can be shown again.
     */
    public synchronized void showConnectingThroughRemoteAccess() {
        log.print("[ShowConnectingThroughRemoteAccess] ");
        try {
            if (mShowConnectingThroughRemoteAccess != null) return;

            ITCData.Noti1_Info info = new ITCData.Noti1_Info();

            info.strTitle = "Connecting Through Remote Access";
            info.strText = "Your mobile device is no longer connected to\n";
            info.strText += "the local network. Attempting to connect\n";
            info.strText += "through remote access.";
            info.btn = "Cancel";
            info.bAlert = false;
            info.nTimeout = 10;
            info.bShowCore = false;
            info.nModuleUsing = 19;

            Bundle data = new Bundle();
            data.putString("title", info.strTitle);
            data.putBoolean("is_alert", info.bAlert);
            data.putString("content", info.strText);
            data.putInt("timeout", info.nTimeout);
            data.putBoolean("isShowCore", info.bShowCore);
            data.putInt("nModuleUsing", info.nModuleUsing);
            data.putString("btn", info.btn);

            mShowConnectingThroughRemoteAccess = new NotificationType1();

            mShowConnectingThroughRemoteAccess.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment notification, int btn, int nIfType) {
                    if(mShowConnectingThroughRemoteAccess != null) {
                        mShowConnectingThroughRemoteAccess.quit();
                    }
                }

                @Override
                public void onDestroy(NotificationFragment notification) {
                    mShowConnectingThroughRemoteAccess = null;
                }

                @Override
                public void onTimeOut(NotificationFragment notification) {
                    if(mShowConnectingThroughRemoteAccess != null) {
                        mShowConnectingThroughRemoteAccess.quit();
                    }
                }
            });

            mCore.send2UI(110, mShowConnectingThroughRemoteAccess, data);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLocalConnectionAvailable() {
        if (mShowLocalConnectionAvailable != null) mShowLocalConnectionAvailable.quit();
    }

    /**
     * Same pattern as the remote-access notice, with bShowCore set; here the bundle is built
     * before the duplicate check, so a call while one is shown builds it and returns.
     */
    public synchronized void showLocalConnectionAvailable() {
        try {
            ITCData.Noti1_Info info = new ITCData.Noti1_Info();

            info.strTitle = "Local Connection Available";
            info.strText = "Your mobile device is now on the local network.\n";
            info.strText += "Attempting to connect through the local network.\n";
            info.btn = "Cancel";
            info.bAlert = false;
            info.nTimeout = 10;
            info.bShowCore = true;
            info.nModuleUsing = 19;
            log.print("[CheckWifiRssi] Show Local Connection Available");

            Bundle data = new Bundle();
            data.putString("title", info.strTitle);
            data.putBoolean("is_alert", info.bAlert);
            data.putString("content", info.strText);
            data.putInt("timeout", info.nTimeout);
            data.putBoolean("isShowCore", info.bShowCore);
            data.putInt("nModuleUsing", info.nModuleUsing);
            data.putString("btn", info.btn);

            if (mShowLocalConnectionAvailable != null) return;

            mShowLocalConnectionAvailable = new NotificationType1();

            mShowLocalConnectionAvailable.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment notification, int btn, int nIfType) {
                    if(mShowLocalConnectionAvailable != null) {
                        mShowLocalConnectionAvailable.quit();
                    }
                }

                @Override
                public void onDestroy(NotificationFragment notification) {
                    mShowLocalConnectionAvailable = null;
                }

                @Override
                public void onTimeOut(NotificationFragment notification) {
                    if(mShowLocalConnectionAvailable != null) {
                        mShowLocalConnectionAvailable.quit();
                    }
                }
            });

            mCore.send2UI(110, mShowLocalConnectionAvailable, data);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void hideUnabletoconnecttoNetwork() {
        if(mShowUnabletoconnecttoNetwork != null) mShowUnabletoconnecttoNetwork.quit();
    }

    /**
     * Sets the three TCCore flags before the duplicate check, so they are set even when a notice
     * already exists; the notice has no timeout (-1), an OK button, and first closes any
     * weak-signal notice.
     */
    public synchronized void showUnabletoconnecttoNetwork() {
        try {
            ITCData.Noti1_Info info = new ITCData.Noti1_Info();

            info.strTitle = "Notification";
            info.strText = "Unable to connect to Network.";
            info.bAlert = true;
            info.nTimeout = -1;
            info.bShowCore = false;
            info.btn = "OK";
            info.nModuleUsing = 100;

            Bundle data = new Bundle();
            data.putString("title", info.strTitle);
            data.putBoolean("is_alert", info.bAlert);
            data.putString("content", info.strText);
            data.putInt("timeout", info.nTimeout);
            data.putBoolean("isShowCore", info.bShowCore);
            data.putInt("nModuleUsing", info.nModuleUsing);
            data.putString("btn", info.btn);

            mCore.m_bWifiMsg = true;
            mCore.m_bWifiDisconnect = true;
            mCore.m_bNotConnNotiShow = true;

            log.print("[CheckWifiRssi] Show Unable to connect to Network");

            if (mShowUnabletoconnecttoNetwork != null) return;

            hideWifiSignalisWeak();

            mShowUnabletoconnecttoNetwork = new NotificationType1();

            mShowUnabletoconnecttoNetwork.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment notification, int btn, int nIfType) {
                    if(mShowUnabletoconnecttoNetwork != null) {
                        mShowUnabletoconnecttoNetwork.quit();
                    }
                }

                @Override
                public void onDestroy(NotificationFragment notification) {
                    mCore.m_bWifiDisconnect = false;
                    mCore.m_bWifiMsg = false;
                    mShowUnabletoconnecttoNetwork = null;
                }

                @Override
                public void onTimeOut(NotificationFragment notification) {
                    if (mShowUnabletoconnecttoNetwork != null) {
                        mShowUnabletoconnecttoNetwork.quit();
                    }
                }
            });

            mCore.send2UI(110, mShowUnabletoconnecttoNetwork, data);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void hideWifiSignalisWeak() {
        if (mShowWifiSignalisWeak != null) mShowWifiSignalisWeak.quit();
    }

    /**
     * Shows for up to an hour; m_bWeakNotiShow is set on show and cleared in onDestroy, and the
     * button handler is empty, so only the timeout or hideWifiSignalisWeak closes it.
     */
    public synchronized void showWifiSignalisWeak() {
        try {
            if(mShowWifiSignalisWeak != null) return;

            ITCData.Noti0_Info info = new ITCData.Noti0_Info();

            info.strTitle = "Notification";
            info.strText = "wifi signal is weak.";
            info.bAlert = false;
            info.nTimeout = 60*60;  // 1hour

            mCore.m_bWeakNotiShow = true;

            Bundle data = new Bundle();
            data.putString("title", info.strTitle);
            data.putBoolean("is_alert", info.bAlert);
            data.putString("content", info.strText);
            data.putInt("timeout", info.nTimeout);
            data.putBoolean("isSpinner", info.bSpinner);
            data.putInt("nModuleUsing", info.nModuleUsing);

            mShowWifiSignalisWeak = new NotificationType0();

            mShowWifiSignalisWeak.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment notification, int btn, int nIfType) {
                }

                @Override
                public void onDestroy(NotificationFragment notification) {
                    mShowWifiSignalisWeak = null;
                    mCore.m_bWeakNotiShow = false;
                }

                @Override
                public void onTimeOut(NotificationFragment notification) {
                    if(mShowWifiSignalisWeak != null) {
                        mShowWifiSignalisWeak.quit();
                    }
                }
            });

            mCore.send2UI(110, mShowWifiSignalisWeak, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On the 49672 model, reads the live Wi-Fi state and RSSI, maps dBm to bars, runs
     * CheckWifiRssi on the raw value and updates the status bar; other models do nothing.
     */
    public void RefreshWifiRssi(){
        if(TCCore.MODEL.mID == 49672){
            WifiManager wifiManager = (WifiManager)mApp.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            ConnectivityManager conMgr  = (ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNwInfo  = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(wifiNwInfo != null) {
                m_nWifiState = (wifiNwInfo.getState() == NetworkInfo.State.CONNECTED) ? true : false;
            } else {
                m_nWifiState = false;
            }

            if(wifiInfo!=null){
                String szBSSID;
                int nRssi;

                nRssi = wifiInfo.getRssi();
                szBSSID = wifiInfo.getBSSID();

                /** nRssi(dBm)에 따른 5단계 값의 변환처리 **/
                if (szBSSID != null && !szBSSID.isEmpty() && nRssi <= -200) nRssi = -1;
                // An RSSI of -200 or lower with a known BSSID is first set to -1; then above -47
                // gives 5 bars, above -57 gives 4, above -67 gives 3, above -71 gives 2, above -81
                // gives 1 and the rest 0, e.g. -60 gives 3.
                if (-47 < nRssi)
                {
                    m_nWifiRssi = 5;
                }
                else if (-57 < nRssi)
                {
                    m_nWifiRssi = 4;
                }
                else if (-67 < nRssi)
                {
                    m_nWifiRssi = 3;
                }
                else if (-71 < nRssi)
                {
                    m_nWifiRssi = 2;
                }
                else if (-81 < nRssi)
                {
                    m_nWifiRssi = 1;
                }
                else
                {
                    m_nWifiRssi = 0;
                }

                CheckWifiRssi(nRssi, szBSSID);
            }

            log.print("[jdoe] 7100 RefreshWifiRssi - " + m_nWifiRssi + " | " + m_nWifiState);
            StatusBar statusBar = TCApp.getStatusBar();
            if (statusBar != null) statusBar.setWiFiState(m_nWifiRssi, m_nWifiState);
        }
    }
    /**
     * Takes raw dBm and a BSSID; the parameters shadow the fields, so m_nWifiRssi here is the dBm
     * value and the static BSSID is reached as SystemSettings.m_szBSSID. Returns the dBm passed
     * in, and the finally block re-arms TIMER_WIFICHECK for 10 s on every path.
     */
    public int CheckWifiRssi(int m_nWifiRssi, String m_szBSSID) {
        try
        {
            log.print("[CheckWifiRssi] BSSID:" + m_szBSSID + " m_szBSSID:" + SystemSettings.m_szBSSID + " Wifi RSSI : " + m_nWifiRssi);
            /* BSSID를 통해서 wifi 변경 여부 판단하고 서버 재접속 시도 */
            if (m_szBSSID != null && m_nWifiRssi!=-200 && !SystemSettings.m_szBSSID.equals(m_szBSSID))
            {
                // A different non-null BSSID with a real reading means a new access point: local
                // and off-site flags are reset, TCCore reloads network info and the new BSSID is
                // stored.
                log.print("[CheckWifiRssi] Wifi Changed!");

                mCore.m_bLoadingRoomlist = true;
                log.print("m_bLoadingRoomlist = true");
                log.print("[CheckWifiRssi] m_bOffSite = false");
                mCore.m_bOffSite = false;
                mCore.m_bLocalSuccess = false;
                log.print("m_bLocalSuccess = false");

                mCore.WaitSendToBS(1000);
                mCore.GetNetworkInfo();
                SystemSettings.m_szBSSID = m_szBSSID;

                // A found address is saved as m_dwLastDB_IP and the receiver restarted, so the
                // equality test in the local branch below holds.
                if (mCore.m_dwBS_IP != 0)
                {
                    mCore.m_bMRX10Able = true;
                    mCore.m_dwLastDB_IP = mCore.m_dwBS_IP;
                    mCore.StartReceiver();
                } else mCore.m_bMRX10Able = false;

                log.print("[CheckWifiRssi] Provisioning Result m_dwBS_IP:" + mCore.m_dwBS_IP + " m_bOffSite:" + mCore.m_bOffSite);
                log.print("[CheckWifiRssi] getUseRemoteAccess:" + getUseRemoteAccess() + " m_pMain.m_bLocalSuccess:" + mCore.m_bLocalSuccess);

                // No local address: with remote access on and the notice not yet shown, show it
                // unless m_bOffSite is set, and arm TIMER_RECONNECT for 3 s.
                if( mCore.m_dwBS_IP == 0 ){
                    if( getUseRemoteAccess() && !mCore.m_bConnToRemoteShow ) {
                        hideConnectingThroughRemoteAccess();
                        if( !mCore.m_bOffSite ) {
                            showConnectingThroughRemoteAccess();
                            mCore.m_bConnToRemoteShow = true;
                            mCore.SetTimer(ITCData.TimerType.TIMER_RECONNECT, 3000);
                        }
                    }
                }
                else {
                    log.print("[CheckWifiRssi] m_pMain.m_dwLastDB_IP:"+mCore.m_dwLastDB_IP);

                    // Local address found without a local connection yet: with remote access on,
                    // show the local notice and retry after 3 s, otherwise retry after 1 s with no
                    // notice; models with bIsURCModel skip this.
                    if (mCore.m_bLocalSuccess == false && mCore.m_dwBS_IP == mCore.m_dwLastDB_IP && !mCore.m_bConnToLocalShow && (TCCore.MODEL.bIsURCModel==false)) {
                        hideLocalConnectionAvailable();
                        mCore.m_bConnToLocalShow = true;
                        if (getUseRemoteAccess()) {
                            showLocalConnectionAvailable();
                            mCore.SetTimer(ITCData.TimerType.TIMER_RECONNECT, 3000);
                        } else {
                            log.print("[CheckWifiRssi] SetTimer(DataMap.TIMER_RECONNECT, 10)");
                            mCore.SetTimer(ITCData.TimerType.TIMER_RECONNECT, 1000);
                        }
                    }
                }
            }

            // -200 means not connected; -80 down to -199 is weak, except -100 with no BSSID, which
            // counts as not connected; anything above -80 is connected, e.g. -85 twice in a row
            // shows the weak notice on the second reading.
            if (m_nWifiRssi<=-80 && m_nWifiRssi > -200) // weak signal
            {
                if (m_nWifiRssi==-100 && m_szBSSID == null)
                {
                    log.print("[CheckWifiRssi] m_bWifiDisconnect : "+mCore.m_bWifiDisconnect);
                    if( !mCore.m_bWifiDisconnect && mCore.getStartState() >= 6 && !mCore.m_bNotConnNotiShow ) {
                        hideWifiSignalisWeak();
                        showUnabletoconnecttoNetwork();
                    }
                }
                else
                {
                    // A good reading resets the count, and with the test for exactly 2 the notice
                    // appears once per run of weak readings rather than on each one.
                    m_nWifiErrCnt++;
                    // 연속 두 번째 약신호에서만 알림 표시
                    if (m_nWifiErrCnt==2 && !mCore.m_bWeakNotiShow ) {
                        hideUnabletoconnecttoNetwork();
                        showWifiSignalisWeak();
                    }
                }
            }else if (m_nWifiRssi==-200) {	// Not connected
                log.print("[CheckWifiRssi] m_bWifiDisconnect : "+mCore.m_bWifiDisconnect);
                if( !mCore.m_bWifiDisconnect && mCore.getStartState() >= 6 && !mCore.m_bNotConnNotiShow ) {
                    hideUnabletoconnecttoNetwork();
                    showUnabletoconnecttoNetwork();
                }
            } else // Connected
            {
                m_nWifiErrCnt = 0;
                log.print("[CheckWifiRssi] m_bWifiMsg:" + mCore.m_bWifiMsg + " m_bWifiDisconnect:" + mCore.m_bWifiDisconnect);

                // The unable-to-connect notice is removed only once a local address exists again.
                if (mCore.m_bWifiMsg || mCore.m_bWifiDisconnect) {
                    log.print("[CheckWifiRssi] m_dwBS_IP:"+ mCore.m_dwBS_IP);
                    if( mCore.m_dwBS_IP != 0 ) {
                        hideUnabletoconnecttoNetwork();
                    }
                }

                if (mCore.m_bWeakNotiShow) {
                    log.print("[CheckWifiRssi] TIMER_STOPNOTI");
                    hideWifiSignalisWeak();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            mCore.SetTimer(ITCData.TimerType.TIMER_WIFICHECK,10000);
        }
        return m_nWifiRssi;
    }

    /**
     * Turns the screen off locally and shows the cover without going through setScreenStatus, then
     * asks the service to run sleep.
     */
    public void setRunSleep() {
        m_nScreenStatus = SCREEN_OFF;
        SetCoverView();
        sendToRCSetup(MSG_SET_RUN_SLEEP, null);
    }

    public void setBrightCurValue(int iBrightStep) {
        Bundle data = new Bundle();
        data.putInt("brightCurValue",iBrightStep);
        sendToRCSetup(MSG_SET_BRIGHTNESS, data);
    }

    public void setBrightCheckSensor(boolean bLightCheck) {
        Bundle data = new Bundle();
        data.putBoolean("brightCheckSensor",bLightCheck);
        sendToRCSetup(MSG_SET_BRIGHTCHECKSENSOR, data);
    }

    /**
     * Returns the brightness loaded from the file; setBrightCurValue only informs the service and
     * does not change this value.
     */
    public int getBrightCurValue(){
        return m_LCDBrightCurValue;
    }

    /**
     * True when either the night mode flag or the slideshow flag is set.
     */
    public boolean IsScreenAlwaysOnMode()
    {
        if (m_bNightMode)
        {
            log.print("sScreenAlwaysOnMode] - m_bNightMode ");
            return true;
        }
        if (m_bSlideShowMode)
        {
            log.print("[IsScreenAlwaysOnMode] - m_bSlideShowMode");
            return true;
        }
        return false;
    }

    /**
     * Stores the option and only the timing values that belong to it (turn-off seconds for option
     * 2, saver start and duration for option 4), then sends all four values to the service; the
     * cases match on SCREEN_ON and SCREEN_OFF, which equal options 1 and 2.
     */
    public void SetSleepInfo(int iScreenOpt, int iTurnOffSec, int iStartSec, int iDurationMin) {
        m_RCSetupData.m_ScreenOpt = iScreenOpt;

        switch (m_RCSetupData.m_ScreenOpt) {
            case SCREEN_ON:
                break;
            case SCREEN_OFF:
                m_RCSetupData.m_ScreenTurnOffSec = iTurnOffSec;
                break;
            case SLEEPMODE_SCREEN_SAVER:
                break;
            case SLEEPMODE_NIGHT_MODE:
                m_RCSetupData.m_ScreenNightSaveSec = iStartSec;
                m_RCSetupData.m_ScreenNightDurationMin = iDurationMin;
                break;
            default:
                break;
        }
        Bundle data = new Bundle();
        data.putInt("iScreenOpt",iScreenOpt);
        data.putInt("iTurnOffSec",iTurnOffSec);
        data.putInt("iStartSec",iStartSec);
        data.putInt("iDurationMin",iDurationMin);
        sendToRCSetup(MSG_SET_SLEEPINFO, data);
    }

    public void setScreenStatus(int iScreenStatus) {
        m_nScreenStatus = iScreenStatus;
        Bundle data = new Bundle();
        data.putInt("iScreenStatus", iScreenStatus);
        sendToRCSetup(MSG_SET_SCREEN_STATUS, data);
    }

    public void setSetupProximityEnable(int SETUP_PROXIMITY_ENABLE) {
        Bundle data = new Bundle();
        data.putInt("SETUP_VALUE", SETUP_PROXIMITY_ENABLE);
        sendToRCSetup(MSG_SET_PROXIMITY_ENABLE, data);
    }

    public void setIntercomStatus(boolean bStatus) {
        // The service is told about both the start and the end of a call; only a start can change
        // the screen here.
        Bundle data = new Bundle();
        data.putBoolean("bStatus", bStatus);
        sendToRCSetup(MSG_SET_INTERCOM_STATUS, data);

        // A call starting in the night saver or night mode quits mNightModeDateNTime when it
        // exists and turns the screen on.
        if (bStatus && ( (m_nScreenStatus==SCREEN_RUN_SAVER && m_RCSetupData.m_ScreenOpt == SLEEPMODE_NIGHT_MODE) || m_bNightMode ) ) {
            if (mCore.mNightModeDateNTime != null) {
                mCore.mNightModeDateNTime.restoreScreenTimeout();
                mCore.mNightModeDateNTime.quit();
            }
            setScreenStatus(SCREEN_ON);
        }

    }


    /**
     * Same night-mode exit as in setIntercomStatus, except the screen is set on in every case, not
     * only when night mode was active.
     */
    public void setScreenOn4IPCamPopup() {
        log.print("[SystemSettings] setScreenOn4NightMode m_nScreenStatus : " + m_nScreenStatus + ", m_RCSetupData.m_ScreenOpt : " + m_RCSetupData.m_ScreenOpt + ", m_bNightMode : " + m_bNightMode);
        if ( (m_nScreenStatus == SCREEN_RUN_SAVER && m_RCSetupData.m_ScreenOpt == SLEEPMODE_NIGHT_MODE) || m_bNightMode){
            if (mCore.mNightModeDateNTime != null) {
                mCore.mNightModeDateNTime.restoreScreenTimeout();
                mCore.mNightModeDateNTime.quit();
            }
        }
        setScreenStatus(SCREEN_ON);
    }

    public void setScreenOff() {
        sendToRCSetup(MSG_SET_SCREEN_OFF, null);

    }

    public void setScreenDefault() {
        sendToRCSetup(MSG_SET_SCREEN_DEFAULT, null);

    }

    public void setScreenAlwaysOn() {
        sendToRCSetup(MSG_SET_SCREEN_ALWAYS_ON, null);

    }

    public void setScreenNightMode() {
        sendToRCSetup(MSG_SET_SCREEN_NIGHT_MODE, null);
    }

    public void SetLCDOnOff(boolean bOn)
    {
        Bundle data = new Bundle();
        data.putBoolean("isOn", bOn);
        sendToRCSetup(MSG_SET_LCDONOFF, data);
    }

    public String getSystemFWVersion(){
        return TCCore.FILE_VERSION_STR;
    }

    public int getScreenOption(){
        return m_RCSetupData.m_ScreenOpt;
    }

    public void notifyStopScreenSaver(){
        sendToRCSetup(MSG_SET_STOPSCREENSAVER, null);
    }

    /**
     * Goes through the service when it is linked; otherwise reboots directly through PowerManager.
     */
    public void Reboot(final String reason) {
        if (mServerMessenger != null) {
            Bundle data = new Bundle();
            data.putString("reason", reason);
            sendToRCSetup(MSG_SET_REBOOT, data);
        } else {
            Reboot2(reason);
        }
    }

    public void Reboot2(String reason) {
        PowerManager pManager = (PowerManager)mApp.getSystemService(Context.POWER_SERVICE);
        pManager.reboot(reason);
    }

    public void SetAlwaysOnScreen(boolean bAlwaysOn){
        Bundle data = new Bundle();
        data.putBoolean("bAlwaysOnScreen", bAlwaysOn);
        sendToRCSetup(MSG_SET_ALWAYSONSCREEN, data);
    }

    private void getNetWorkInfo() {

        sendToRCSetup(MSG_GET_NETWORKINFO, null);
    }

    public void SetFactoryMode(boolean bFactoryMode){
        Bundle data = new Bundle();
        data.putBoolean("bFactoryMode", bFactoryMode);
        sendToRCSetup(MSG_SET_FACTORY_MODE, data);
    }

    /**
     * Plays the default ringtone for one second with the system stream muted and returns false if
     * that throws, e.g. a null Ringtone; the finally block restores the saved volume on both
     * paths, and a missing main activity throws before the try.
     */
    public boolean checkSettingsDB() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        MainActivity activity = TCApp.getMainActivity();
        Ringtone rt = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
        AudioManager am = (AudioManager) activity.getSystemService(MainActivity.AUDIO_SERVICE);
        int soundVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        log.print("[checkSettingsDB] Volume : " + soundVol);
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);

        try {
            rt.play();
            Thread.sleep(1000);
            rt.stop();
            log.print("[checkSettingsDB] Ringtone play success!");
        } catch(Exception e) {
            e.printStackTrace();
            log.print("[checkSettingsDB] Ringtone play failed!");
            return false;
        } finally {
            am.setStreamVolume(AudioManager.STREAM_SYSTEM, soundVol, 0);
        }
        return true;
    }

    public void SendGetBatteryLevel(){
        sendToRCSetup(MSG_GET_BATTERYLEVEL, null);
    }

    public int getScreenStatus(){
        if(m_nScreenStatus == SCREEN_ON)
            log.print("1622 [getScreenStatus] SCREEN_ON ");
        else if(m_nScreenStatus == SCREEN_OFF )
            log.print("1622 [getScreenStatus] SCREEN_OFF ");
        else if(m_nScreenStatus == SCREEN_RUN_SAVER )
            log.print("1622 [getScreenStatus] SCREEN_RUN_SAVER ");
        return m_nScreenStatus;
    }

    public int getUserScreenOption(){
        return m_UserScreenOpt;
    }

    public static int getBatteryLevel(){
        return batteryLevel;
    }

    public static int getBatteryWarningLevel() {
        return m_nBattWarnLevel;
    }

    /**
     * On battery, maps percent to bars with strict thresholds, e.g. 81 gives 4, 80 gives 3 and 20
     * gives 0; on any other power it gives 5, and the Integer.MAX_VALUE start value gives 4 on
     * battery.
     */
    public int calculateBatteryLevel(int level) {
        int retLevel = 0;

        if(POWER_BATT == powerType) {
            if( 80 < level ) retLevel = 4;
            else if( 60 < level ) retLevel = 3;
            else if( 40 < level ) retLevel = 2;
            else if( 20 < level ) retLevel = 1;
        } else {
            retLevel = 5;
        }

        return retLevel;
    }

    /**
     * mClientMessenger goes out as replyTo so the service can reach RecvHandler; mServerMessenger
     * stays null until onServiceConnected.
     */
    private Messenger mClientMessenger;
    private Messenger mServerMessenger;

    /**
     * On the main thread, drops any earlier binding, starts the service and binds with flags 0,
     * then arms TIMER_RCSETUPSYNC for 5 s, which onServiceConnected cancels; startService comes
     * first because a bind with flags 0 does not create the service.
     */
    public void bindRcSetupServer() {
        if (TCCore.MODEL.bIsURCModel) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mClientMessenger != null) {
                        // 기존 연결을 먼저 해제
                        log.print("[RcSetup] unbindService");
                        mApp.unbindService(mConnection);
                        mClientMessenger = null;
                        mServerMessenger = null;
                    }

                    log.print("[RcSetup] bindRcSetupServer");
                    ComponentName cn = new ComponentName("com.bratevo.tcandroid.rcsetup", "com.bratevo.tcandroid.server.ServerService");
                    Intent intent = new Intent();
                    intent.setComponent(cn);
                    mClientMessenger = new Messenger(new RecvHandler(Looper.getMainLooper()));
                    mApp.startService(intent);
                    boolean bind = mApp.bindService(intent, mConnection, 0);
                    if (bind) {
                        log.print("[RcSetup] bindRcSetupServer OK");
                    }

                    mCore.SetTimer(ITCData.TimerType.TIMER_RCSETUPSYNC, 5000);
                }
            });
        }
    }

    /**
     * On the 49672 model, the call, door and download reasons also inject a KEYCODE_UNKNOWN key
     * from a new thread, since sendKeyDownUpSync cannot run on the main thread; every reason is
     * then sent to the service by name.
     */
    public void sendToWakeLock(ModuleNum num){
        if(TCCore.MODEL.mID == 49672){
            switch(num){
                case WAKELOCK_DB_DOWNLOAD:
                case WAKELOCK_DOOR_RECEIVE:
                case WAKELOCK_INTERCOM_CALLING:
                case WAKELOCK_INTERCOM_CALL:
                case WAKELOCK_DOOR_CALL:
                case WAKELOCK_INTERCOM_END_CALL:
                case WAKELOCK_INTERCOM_RECEIVE:{
                    new Thread(new Runnable() {
                        public void run() {
                            log.print("sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN)");
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN);
                        }
                    }).start();
                }
                break;
                default:
                    break;
            }
        }
        Bundle data = new Bundle();
        data.putString("flag",num.name());
        sendToRCSetup(MSG_SET_WAKELOCK, data);
        log.print("[SystemSettings] sendToWakeLock flag : " + num.name());
    }

    public void sendToReleaseWakeLock(ModuleNum num){
        Bundle data = new Bundle();
        data.putString("flag",num.name());
        sendToRCSetup(MSG_RELEASE_WAKELOCK, data);
        log.print("[SystemSettings] sendToReleaseWakeLock flag : " + num.name());
    }


    /**
     * Rebinds only while no server Messenger is set.
     */
    public void checkRcSetupServer() {
        log.print("[RcSetup] checkRcSetupServer");
        if (mServerMessenger == null) {
            log.print("[RcSetup] retry bindRcSetupServer");
            bindRcSetupServer();
        }
    }

    /**
     * Runs on the main looper and applies service replies and commands to this object's fields,
     * TCCore and the status bar; codes it does not handle are ignored.
     */
    private class RecvHandler extends Handler {
        public RecvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RCSETUP_LINKED: {
                    log.print("RecvHandler MSG_RCSETUP_LINKED");
                    // Once the service confirms the link, network info is requested and read
                    // again.
                    InitNetworkInfo();
                    break;
                }

                case MSG_GET_NETWORKINFO: {
                    Bundle data = msg.getData();
                    m_NetAddressType = data.getString("NetAddressType");
                    m_NetSubnetMask = data.getString("NetSubnetMask");
                    m_NetGateway = data.getString("NetGateway");
                    m_NetDns1 = data.getString("NetDns1");
                    m_NetDns2 = data.getString("NetDns2");
                    log.print("RecvHandler MSG_GET_NETWORKINFO m_NetAddressType : " + m_NetAddressType);
                    log.print("RecvHandler MSG_GET_NETWORKINFO m_NetSubnetMask : " + m_NetSubnetMask);
                    log.print("RecvHandler MSG_GET_NETWORKINFO m_NetGateway : " + m_NetGateway);
                    log.print("RecvHandler MSG_GET_NETWORKINFO m_NetDns1 : " + m_NetDns1);
                    log.print("RecvHandler MSG_GET_NETWORKINFO getNetAddressType : " + getNetAddressType());
                    log.print("RecvHandler MSG_GET_NETWORKINFO mCore.mSystemSettings.getNetAddressType : " + mCore.mSystemSettings.getNetAddressType());
                    mCore.updateNetworkInfo();
                    break;
                }

                case MSG_SET_TIME: {
                    log.print("RecvHandler MSG_SET_TIME");
                    Bundle data = msg.getData();
                    // The service sends a 1-based month under these keys; SetDateTime runs on a
                    // new thread so the main looper is not held while SendToBS works and retries.
                    m_DateYear = data.getInt("year");
                    m_DateMonth = data.getInt("month");
                    m_DateDay = data.getInt("day");
                    m_TimeHour = data.getInt("hourOfDay");
                    m_TimeMinutes = data.getInt("minute");
                    m_TimeSeconds = data.getInt("second");

                    new Thread(new Runnable() {
                        public void run() {
                            SetDateTime(m_DateYear, m_DateMonth, m_DateDay, m_TimeHour, m_TimeMinutes, m_TimeSeconds);
                        }
                    }).start();
                    break;
                }

                case MSG_SET_READCONFIG: {
                    log.print("RecvHandler MSG_SET_READCONFIG");
                    ReadConfigurationFile();
                    break;
                }

                case MSG_SET_RUN_SLEEP: {
                    log.print("RecvHandler MSG_SET_RUN_SCREEN");
                    Bundle data = msg.getData();

                    // Takes option, night flag and screen state from the service without echoing
                    // them back, then advances the sleep state with setSleepCheck.
                    m_RCSetupData.m_ScreenOpt = data.getInt("m_ScreenOpt");
                    m_isNightModeToSleep = data.getBoolean("m_isNightModeToSleep",false);
                    m_nScreenStatus = data.getInt("m_nScreenStatus");
                    setSleepCheck();
                    break;
                }

                case MSG_SET_NET_STATUS:
                    log.print("MSG_SET_NET_STATUS");
                    m_NetConnectStatus = msg.getData().getBoolean("mStatus");
                    if (m_NetConnectStatus) {
                        log.print("Connected!");
                    } else {
                        log.print("Not Connected!");
                    }
                    break;

                case MSG_SET_RESTARTFTP: {
                    log.print("RecvHandler MSG_SET_RESTARTFTP");
                    RestartFTP();
                    break;
                }

                case MSG_START_DOWNLOAD: {
                    log.print("RecvHandler MSG_START_DOWNLOAD");
                    // Sets the loading flags, closes the current connection in TCCore, then
                    // prepares the download and shows its splash window.
                    mCore.m_bLoadingRoomlist = true;
                    m_bDownloadStart = true;
                    mCore.CloseBS();
                    mCore.DownloadReady();
                    mCore.ShowDownloadSplashWindow();
                    break;
                }

                case MSG_SET_WIFISTATE: {
                    log.print("RecvHandler MSG_SET_WIFISTATE");
                    try {
                        Bundle data = msg.getData();

                        int nRssi;
                        boolean nIsConnected = data.getBoolean("m_WifiState");
                        nRssi = data.getInt("m_nWifiRssi");
                        String szBSSID = data.getString("szBSSID");

                        /** nRssi(dBm)에 따른 5단계 값의 변환처리 **/
                        if (szBSSID != null && !szBSSID.isEmpty() && nRssi <= -200) nRssi = -1;
                        // Same dBm-to-bar mapping as RefreshWifiRssi, including the -1
                        // substitution for -200 or lower with a known BSSID.
                        if (-47 < nRssi)
                        {
                            m_nWifiRssi = 5;
                        }
                        else if (-57 < nRssi)
                        {
                            m_nWifiRssi = 4;
                        }
                        else if (-67 < nRssi)
                        {
                            m_nWifiRssi = 3;
                        }
                        else if (-71 < nRssi)
                        {
                            m_nWifiRssi = 2;
                        }
                        else if (-81 < nRssi)
                        {
                            m_nWifiRssi = 1;
                        }
                        else
                        {
                            m_nWifiRssi = 0;
                        }

                        log.print("RecvHandler m_nWifiState : " + m_nWifiState);
                        log.print("RecvHandler state : " + nIsConnected);

                        /** Wifi off상태 >> ON 됐을때 FTP 재시작 **/
                        if (nIsConnected && nIsConnected != m_nWifiState)
                            RestartFTP();
                        // Stored after the comparison above; a disconnected state forces 0 bars
                        // whatever the RSSI.
                        m_nWifiState = nIsConnected;

                        if (m_nWifiState == false)
                        {
                            m_nWifiRssi = 0;
                        }

                        log.print("[jdoe] 7100 MSG_SET_WIFISTATE - m_nWifiState : " + m_nWifiState + "  m_nWifiRssi : " + m_nWifiRssi + " szBSSID:" + szBSSID);

                        StatusBar statusBar = TCApp.getStatusBar();
                        if (statusBar != null) statusBar.setWiFiState(m_nWifiRssi, m_nWifiState);

                        // Only the 49672 model with module 1 running runs the BSSID and notice
                        // checks, with the raw dBm rather than the bar value.
                        if(mApp.getModuleManager().isRunning(1) && TCCore.MODEL.mID == 49672){
                            CheckWifiRssi(nRssi, szBSSID);
                        }
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                }

                case MSG_SET_LOWBATTERY: {
                    Bundle data = msg.getData();
                    // 999 stands for no level given, which keeps the shutdown below from running;
                    // at 5 or less, intercom and module 8 close before the low-battery splash.
                    int nBattWarnLevel = 999;

                    if (data != null)
                    {
                        nBattWarnLevel = data.getInt("BattWarnLevel", 999);
                    }
                    /** 배터리 잔량이 매우 낮으면 인터콤 종료 **/
                    if (nBattWarnLevel <= 5)
                    {
                        mApp.getModuleManager().closeIntercomModuleWithoutPopup();
                        if(mApp.getModuleManager().isRunning(8))
                        {
                            mApp.getModuleManager().closeModule(8);
                        }
                    }
                    log.print("RecvHandler MSG_SET_LOWBATTERY : " + nBattWarnLevel);
                    mCore.ShowLowBattSplashWindow();
                    break;
                }

                case MSG_SET_BATTERYLEVEL: {
                    log.print("RecvHandler MSG_SET_BATTERYLEVEL");
                    // Uses -5 when the key is missing, which calculateBatteryLevel maps to 0 bars
                    // on battery.
                    batteryLevel = msg.getData().getInt("level",-5);

                    log.print("batteryLevel : " + batteryLevel);

                    StatusBar statusBar = TCApp.getStatusBar();
                    if (statusBar != null) {
                        statusBar.setBatteryLevel(calculateBatteryLevel(batteryLevel));
                    }

                    // With module 25 on top and at least one panel, a level of 21 or less leaves
                    // full-panel view and after 500 ms resets motion mode, while above 21 the
                    // motion panel flag is cleared.
                    if (mApp.getModuleManager().getTopRunning() == 25 && mCore.mDBParser.get_panel_cnt() != 0) {
                        final NormalDeviceMainModule2 module = (NormalDeviceMainModule2) mApp.getModuleManager().getModule(25);
                        if (batteryLevel <= 21) {
                            if (TCApp.getMainActivity().isShowFullPanel) {
                                TCApp.getMainActivity().isShowFullPanel = false;
                                mCore.ShowLowBattSplashWindow();
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    module.resetMotionFullMode();
                                    module.setMotionPanelStatus(true);
                                }
                            }, 500);

                        } else {
                            module.setMotionPanelStatus(false);
                        }
                    }
                    break;
                }

                case MSG_SET_POWERTYPE: {
                    log.print("RecvHandler MSG_SET_POWERTYPE");
                    Bundle data = msg.getData();
                    // The new power type changes both the bar count and the always-on wake lock
                    // decision, so the bar is redrawn and the settings file reread, whose finally
                    // block re-decides the lock.
                    powerType = data.getInt("nPowerType");
                    log.print("powerType : "+powerType);

                    StatusBar statusBar = TCApp.getStatusBar();
                    if (statusBar != null) statusBar.setBatteryLevel(calculateBatteryLevel(batteryLevel));

                    ReadConfigurationFile();
                    break;
                }

                case MSG_SET_INTERCOMINFO: {
                    // In kiosk mode, intercom settings from the service are ignored; only the keys
                    // present in the bundle are applied.
                    if(KioskHelper.getInstance().isKiosk()){
                        break;
                    }

                    Bundle bundle = msg.getData();
                    if(bundle.containsKey("IntercomIsEnableVideo")) {
                        boolean isEnableVideo = bundle.getBoolean("IntercomIsEnableVideo");
                        mApp.getIntercomManager().setEnabledVideo(isEnableVideo);
                        log.print("[MSG_SET_INTERCOMINFO] isEnableVideo: " + isEnableVideo);
                    }

                    if(bundle.containsKey("IntercomIsEnableMonitor")) {
                        boolean isEnableMonitor = bundle.getBoolean("IntercomIsEnableMonitor");
                        mApp.getIntercomManager().setEnabledMonitor(isEnableMonitor);
                        log.print("[MSG_SET_INTERCOMINFO] isEnableMonitor: " + isEnableMonitor);
                    }

                    break;
                }

                case MSG_SET_INTERCOM_RESET: {
                    log.print("MSG_SET_INTERCOM_RESET");

                    // In kiosk mode the intercom factory reset is skipped.
                    if(KioskHelper.getInstance().isKiosk()){
                        break;
                    }

                    mApp.getIntercomManager().FactoryProcess();
                    break;
                }

                case MSG_FULLWAKELOCK_MAP: {
                    log.print("MSG_FULLWAKELOCK_MAP");
                    if (msg.obj != null) {
                        // The map arrives in msg.obj and replaces the stored one only when
                        // non-null.
                        fullWakeLockMap = (HashMap<Integer, PowerManager.WakeLock>) msg.obj;
                    }
                    break;
                }
                case MSG_PARTIALWAKELOCK_MAP: {
                    log.print("MSG_PARTIALWAKELOCK_MAP");
                    if (msg.obj != null) {
                        partialWakeLockMap = (HashMap<Integer, PowerManager.WakeLock>) msg.obj;
                    }
                    break;
                }

                case MSG_SCREEN_ON_BRIGHT5: {
                    log.print("RecvHandler MSG_SCREEN_ON_BRIGHT5");
                    notifyTouchEvent();
                    break;
                }

                case MSG_MSC_LOG_UPDATE:{
                    log.print("RecvHandler [MCS] MSG_MSC_LOG_UPDATE");
                    LoggerHelper.getInstance().sendCrashLogToMCSbyOtherApps();
                    break;
                }

                case MSG_MCS_DEBUG_LOG_UPDATE: {
                    log.print("RecvHandler [MCS][CheckTimer] MSG_MCS_DEBUG_LOG_UPDATE");
                    try{
                        String sendMsg = msg.getData().getString("sendMSG");
                        if(sendMsg != null) log.I(sendMsg);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case MSG_PROPERTY_CHANGED: {
                    Bundle data = msg.getData();
                    String key = data.getString("key");
                    String value = data.getString("value");
                    // A change without a key is logged and not passed on to SystemProperty.
                    if(key != null){
                        SystemProperty.getInstance().notifyChanged(key, value);
                    } else {
                        log.d("MSG_PROPERTY_CHANGED key is null.");
                    }
                    break;
                }

                case MSG_UNINSTALL_RCSETUP: {
                    log.print("MSG_UNINSTALL_RCSETUP");
                    try {
                        // Starts the uninstall of the setup package and reboots without waiting
                        // for that process to finish.
                        Runtime.getRuntime().exec("pm uninstall com.bratevo.tcandroid.rcsetup");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Reboot2(null);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Drops the message without error when not linked; otherwise sets replyTo to this side's
     * Messenger so replies reach RecvHandler, and a RemoteException, e.g. from a dead service, is
     * printed and the message lost.
     */
    public void sendToRCSetup(int which, Bundle data) {
        if (mServerMessenger != null) {
            Message msg = Message.obtain();
            msg.what = which;
            if(data != null) msg.setData(data);
            msg.replyTo = mClientMessenger;
            try {
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wake lock maps handed over by the service; null until the matching message arrives, so
     * callers of the getters must handle null.
     */
    private HashMap<Integer, PowerManager.WakeLock> fullWakeLockMap;
    private HashMap<Integer, PowerManager.WakeLock> partialWakeLockMap;

    public HashMap<Integer, PowerManager.WakeLock> getFullWakeLockMap() {
        return fullWakeLockMap;
    }

    public HashMap<Integer, PowerManager.WakeLock> getPartialWakeLockMap() {
        return partialWakeLockMap;
    }

    public boolean isDSDownloading = false;
    public boolean isDSDownloading() {
        return isDSDownloading;
    }
    public void setDSDownloading(boolean isDownload){
        isDSDownloading = isDownload;
    }
}
