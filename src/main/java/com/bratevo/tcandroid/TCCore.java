package com.bratevo.tcandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnDM;
import com.bratevo.tcandroid.common.CConnDownload;
import com.bratevo.tcandroid.common.CConnMCS;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.CConnReceiver;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.CConnReceiverESD;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.FTPServerManager;
import com.bratevo.tcandroid.common.ITCSocket;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.common.MuticastGroupManager;
import com.bratevo.tcandroid.common.NetworkChangeReceiver;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.common.SystemSettings.ModuleNum;
import com.bratevo.tcandroid.common.TimeTickReceiver;
import com.bratevo.tcandroid.common.protocol.CommonProtocol;
import com.bratevo.tcandroid.custom.CustomAlertDialog;
import com.bratevo.tcandroid.custom.corebar.CoreBtnBar;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.AlarmEvent;
import com.bratevo.tcandroid.data.BaseStationInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.DateTime;
import com.bratevo.tcandroid.data.ForcastInfo;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.ITCData.Event_Table;
import com.bratevo.tcandroid.data.ITCData.Noti1_Info;
import com.bratevo.tcandroid.data.ITCData.Noti2_Info;
import com.bratevo.tcandroid.data.ITCData.TCModel;
import com.bratevo.tcandroid.data.ITCData.TcAndroid_Net_Addr_Obj;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol;
import com.bratevo.tcandroid.module.datentime.DateNTimeMainModule;
import com.bratevo.tcandroid.module.datentime.NightModeDateNTime;
import com.bratevo.tcandroid.module.doorstation.BackButtonService;
import com.bratevo.tcandroid.module.doorstation.DSManager;
import com.bratevo.tcandroid.module.doorstation.DSUpdateService;
import com.bratevo.tcandroid.module.event.EventMainModule;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.intercom.IntercomBroadCastModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallTypeModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallingModule;
import com.bratevo.tcandroid.module.intercom.IntercomMainModule;
import com.bratevo.tcandroid.module.intercom.IntercomReceiveCallModule;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.ipcam.IPCamMQTTHelper;
import com.bratevo.tcandroid.module.ipcam.IPCamMainModule;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.module.launcher.data.ControlDTO;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.normal_device.NormalDeviceMainModule;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.rss.RssMainModule;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutDevice;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutJson;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutRoom;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.thz.CThermostatManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.module.volume.VolumeMainModule;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.network.OnAccessChangeListener;
import com.bratevo.tcandroid.notification.DownloadSplash;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.notification.NotificationType4;
import com.bratevo.tcandroid.notification.NotificationWait0;
import com.bratevo.tcandroid.notification.NotificationWait1;
import com.bratevo.tcandroid.notification.Spiner;
import com.bratevo.tcandroid.notification.UnableDownloadSplash;
import com.bratevo.tcandroid.utils.BitmapLoader;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.KeyEventHelper;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.LoggerHelper;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.utils.OSUpgradeHelper;
import com.bratevo.tcandroid.utils.SetupPreferencesManager;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.utils.glide.GlideManager;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.DialogContentView;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment.OnBtnListener;
import com.bratevo.tcandroid.viewtype.ViewType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.gson.GsonBuilder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * TCL core
 * defines global variables, thread and common methods
 */
public class TCCore {
  // ===========================================================
  // Constants
  // ===========================================================

  // Button Status
  public static final int BTN_NORMAL = 0;
  public static final int BTN_PRESS = 1;
  public static final int BUTSTATE_SEND_TICK = 100;

  // About Socket
  public static final int BUF_SIZE = 8192;
  public static final int SOCKET_CHECK_TICK = 100;
  public static final int SOCKET_ALIVE_TIME = 3000;
  public static final int MANAGER_CHECK_TICK = 100;
  public static final int ONTIMER_THREAD_TICK = 10;
  private static final int CHECK_DF_POLL = 10;
  /**
   * 15 * 60 * 1000 = 900,000, which is fifteen minutes when read as milliseconds.
   */
  public static final int DELAY_TIMEOUT_DOWNLOAD = 15 * 60 * 1000;

  // Download result codes
  private static final int DOWNLOAD_OK = 200;
  /**
   * Compare result codes by exact value: 201 is a failure even though it sits next to
   * DOWNLOAD_OK's 200.
   */
  private static final int ERROR_SOCKETTIMEOUT = 201;
  private static final int ERROR_FILENOTFOUND = 301;
  private static final int ERROR_IOEXCEPTION = 401;
  private static final int ERROR_EXCEPTION = 501;
  private static final int ERROR_EMPTY_URL = 601;

  public static final int DBVALID_COUNT = 300;

  public static final int PATH_TYPE_CURRENT = 100;
  public static final int PATH_TYPE_QUEUE = 101;
  public static final int PATH_TYPE_DEFAULT = 102;

  //===============================================================//
  //access type
  public static final int ACCESS_AUTO_SWITCHING = 1;
  /**
   * Access types run 1 to 3 with nothing at 0, so a zero access value matches no type.
   */
  public static final int ACCESS_LOCAL = 2;
  public static final int ACCESS_REMOTE_ACCESS = 3;


  public static final String TAG_ACCESS_NETWORK = "ACCESS_NETWORK";
  public static final String TAG_IS_ACCESS_LOCAL = "ACCESS_LOCAL";

  /**
   * This is a compile-time constant, so other classes embed its value when they are built, and
   * changing it requires recompiling every user. OS_BUILD below behaves the same way.
   */
  public static final boolean bIsWorkRecvNew = true;

  private static final String tag = "TCCore";
  private static final Logger log = new Logger(tag, Logger.Levels.DEBUG);

  public interface TCLBackgroundCallback {
    void run(final Bitmap img);
  }

  public interface RestoreMainbackgroundCallback {
    void run();
  }

  public interface BackgroundCallback {
    void run(final Bitmap img, final Bitmap blurimg);
  }

  /**
   * Only the reference is final, and the model object is shared by every user of TCCore.
   */
  /**
   * Defines the current model of this device
   */
  /**
   * Static, so all instances share one model.
   */
  /**프로그람이 실행되는 장치에 대한 정보들을 정의한다.*/
  public static final ITCData.TCModel MODEL = new ITCData.TCModel();
  /**
   * These static initializers call TCApp.getInstance() when TCCore is first loaded, so the class
   * must not be touched before the application object can supply its version name.
   */
  public static final String FILE_VERSION_STR = TCApp.getInstance().getVersionName();
  public static final String FILE_VERSION_RCSETUP = TCApp.getInstance().getVersionName();
  public static final String FILE_VERSION_RMS = "0.1.2014.08081";
  public static final String FILE_VERSION_RSS = "0.1.2014.07251";
  public static final String FILE_VERSION_SNP = "0.1.2014.07251";
  public static final String FILE_VERSION_SNP2 = "0.1.2017.06291";
  public static final String FILE_VERSION_IPCAM = "0.1.2015.12041";
  public static final String FILE_VERSION_IPOD = "0.1.2014.11081";

  /**
   * Built once at class load from FILE_VERSION_STR, which has to stay declared above it. The text
   * is a tab, "FILE_VERSION", a tab, "= " and the version name.
   */
  public static final String FILE_VERSION_INFO =
      "\tFILE_VERSION\t= " + FILE_VERSION_STR;

  public static final boolean OS_BUILD = false;
  /**
   * These are mutable statics, shared by every TCCore instance, unlike the final constants above.
   */
  /**
   * Static, so one value is shared by all instances. It selects how command 2024 is handled.
   */
  public static int BASESTATION_PACKET_VERSION = 1;
  public static int BASESTATION_DB_ID = 0;

  //===============================================================//
  //Hard Key///
  public static final int HARD_BTN_VOL_CTRL = 0;
  /**
   * Hard-key ids run 0 to 8 without gaps, and a new key needs a value not already used here.
   */
  public static final int HARD_BTN_VOL_MINUS = 1;
  public static final int HARD_BTN_VOL_MUTE = 2;
  public static final int HARD_BTN_VOL_PLUS = 3;
  public static final int HARD_BTN_MAIN = 4;
  public static final int HARD_BTN_SHORTCUTS = 5;
  public static final int HARD_BTN_ROOMS = 6;
  public static final int HARD_BTN_POWER = 7;
  public static final int HARD_BTN_NOW_PLAYING = 8;

  // ===========================================================
  // Fields
  // ===========================================================
  public CUtil m_pUtil; // Utilities

  /**
   * These are static, so one value serves the whole process and all instances. The three event ids
   * start at -1.
   */
  /**
   * This flag is static so that threads can see the stop state without a core reference; alloc()
   * resets it to false.
   */
  public static boolean mbAppStoped = false;
  /**
   * Static so it applies to every instance; CheckLog sets it.
   */
  public static boolean m_bShowLog = true;
  /**
   * Static and set by CheckLog: true only while SystemLog.log exists in the internal data
   * directory.
   */
  public static boolean m_bWriteLog = false;
  /**
   * Set on every touch by dispatchCheck: m_nMainEvent to the action, and the other two to 1.
   */
  public static int m_nCoreEvent = -1;
  public static int m_nMainEvent = -1;
  public static int m_nHeadEvent = -1;

  // ===========================================================
  // Global
  // ===========================================================
  /**
   * Starts at -1. Every popup handler compares it with 6: below 6 a cancel quits the app or
   * relaunches, and at 6 or above the login and auth paths run instead.
   */
  /**
   * -1 means not started; the handler drops all timers while it holds.
   */
  public int mStartState = -1;

  /**
   * ArrayList does no locking, so adding or removing activities from several threads needs outside
   * coordination.
   */
  public ArrayList<Activity> mActivitys = new ArrayList<Activity>();



  // ===========================================================
  // Related to Data
  // ===========================================================
  // System Settings(App Setup)
  public SystemSettings mSystemSettings = null;
  public boolean m_bLoadingRoomlist = false;
  public boolean isSceneAction = false;

  /**
   * Keys are Long, so get, remove and containsKey with an int argument box it to Integer and never
   * match; widen it to long first. The map is static, so one map is shared by every TCCore
   * instance and every thread, and HashMap does no locking of its own.
   */
  /**
   * This map is static, so it is shared by every instance and survives dealloc() until it is
   * cleared there.
   */
  public static final HashMap<Long, DialogContentView> sDlgMap = new HashMap<Long, DialogContentView>();

  private static boolean rebootTest = false;
  private static boolean factoryResetTest = false;

  // Multicast Group
  public static MuticastGroupManager mMulticastGroupManager = new MuticastGroupManager();

  // Shortcut Related data
  public ShortcutJson mShortcutJson;

  public static boolean m_bDBDownloaded = false;

  // ===========================================================
  // Handler
  // ===========================================================
  private TimerHandler mHandler;

  /**
   * Static, so at most one wake lock is held through this field across all TCCore instances.
   */
  private static PowerManager.WakeLock mWakeLock = null;

  private TCKeyboard mKeyboardRemoteAccessPassword;

  public RestoreMainbackgroundCallback RestoreMainbackgroundCallback;
  public TCLBackgroundCallback TCLbackgroundCallback;
  public BackgroundCallback backgroundCallback;
  private BitmapDrawable mBackgroundHolder;
  private String mTclCurrentMainBackgroundPath;
  private String mTclDefaultMainBackgroundPath;
  private UnifiedProtocolControl mUnifiedProtocolControl;

  public ITCData.CTRFZWObj mTRFZWObj;

  // Global Msg Alert Dialog
  private DownloadSplash mDownloadSplash;
  private UnableDownloadSplash mUnableDownloadSplash;

  public SetupMainModule mSetupMainModule;

  public DBParser mDBParser;
  public NightModeDateNTime mNightModeDateNTime;
  public DateNTimeNWeatherInfo mDateNTimeNWeatherInfo;
  public VolumeManager m_pVolumeManager;
  public RoomManager m_pRoomManager;
  public CThermostatManager m_pTHZMng;
  public ITCData.Recv_Bs_Data m_pRecvDMData;
  public ITCData.Recv_Bs_Data m_pRecvBSData;
  public ITCData.Event_Table m_struAlarmInfo;
  public ITCData.Event_Table m_struVacationInfo;
  public ITCData.Event_Table m_struEventInfo;
  public ITCData.Ip_Adapter_Info m_struAdaptInfo;
  public ArrayList<ITCData.CToggle> m_pArrToggle;
  public ArrayList<ITCData.Resv_Act_Data> m_pArrResvAct;
  public ITCData.URC_TIME_INFO m_pTimeInfo;
  public ITCData.Weather_Info m_WeatherInfo;
  public ITCData.StatusBarItem m_pStatus;
  public ITCData.Module_Data_Alarm m_struAlarmModuleData;
  public ITCData.Module_Data_Vacation m_struVacationModuleData;
  public ITCData.Module_Data_Sleep m_struSleepModuleData;
  public ITCData.Module_Data_Event m_struEventModuleData;
  public StatusBarData m_pStatusBarData;
  public ArrayList<AlarmEvent> m_pArrAlarmEvent;
  public ArrayList<ITCData.TcAndroid_BS> m_pArrBS;
  public ArrayList<ITCData.TcAndroid_ProFile> m_pArrPF;
  public ITCData.TcAndroid_BS m_pProfileBS;
  public ITCData.TcAndroid_ProFile m_pProfileDB;
  public CConnBS m_pConnBS;
  public CConnDM m_pConnDM;
  public CConnDownload m_pConnDownload;
  public ITCSocket.CProvisioningSock m_pProvisioningSock;
  public CConnReceiver m_pCConnReceiver;
  public CConnReceiverBSS m_pCConnReceiverBSS;
  public ITCSocket.CVariableSock m_pVariableSock;
  public CConnMCS m_pConnMCS;
  public CConnReceiverESD m_pConnReceiverESD;
  public RMS m_pRMS;
  public FTPServerManager m_pFTPServerManager;
  public CryptoUtil m_netEncrypter;
  public int m_iSocketWaitCount = 0;
  public int m_nSpecialCamID = -1;
  boolean m_bWaitDelay = false;
  private CamService m_CamService;

  //RUN MODE
  /**
   * Set by RunTCLModule according to which two-way source it used.
   */
  private boolean m_bRunTRFZW = false;

  private EventWait mSendToBSWait = null;
  private Handler cbLauncherHandler = null;

  // Used for thread
  public WorkStartupThread tWorkStartup = null;
  public WorkMacroThread tWorkMacro = null;
  public WorkSendThread tWorkSend = null;
  public WorkDMRegisterThread tWorkDMR = null;
  private TimerHandlerWorkThread timerHandlerWorkThread = null;
  private ExecutorService mExecutorService = null;

  public BitmapLoader mBitmapLoader = null;

  /**
   * Failure counts for each socket's create retries, capped at 20 retries each by the timer
   * handler.
   */
  private int m_nDwnSocketErr = 0;
  private int m_nProvSocketErr = 0;
  private int m_nMCSSocketErr = 0;
  private int m_nVarSocketErr = 0;
  private int m_nRecvSocketErr = 0;
  private int m_nBSSSocketErr = 0;
  private int m_nESDSocketErr = 0;
  private int m_nGetMetaErr = 0;
  private int m_nAccessCodeErrCnt = 0;
  public boolean m_bMRX10Able = true;
  // change wifi
  private boolean m_bChangeWifi = false;
  private boolean m_bLockSyncDevice = false;
  private int m_nRMSContinue = 0;
  private int m_nSNPService = 0;
  private boolean m_bSyncComplete = true;
  public boolean m_bSearchBSFlag = true;
  /**
   * -9 means no forced service ID. Any other value overrides the service for the next SNP-1 or
   * SNP-2 start.
   */
  /**
   * -9 is the default SNP service ID. DoSyncDevice sets -4 for module flags 4 and 17.
   */
  private int m_nSNPServiceID = -9;
  private boolean m_bRunShortcuts = false;
  public long m_lSysTimeDiff = 0;
  /////////////////////////////////////////////////////////////////
  // Provisioning, DM, BS Registration Context Value
  /**
   * Stays 0 until the first DeviceManagerRegistraion call, which sets it to 1 and records the
   * server IP only then.
   */
  private int m_byRegDevContext = 0;
  private int m_nSendDelayCount = 0;
  private long m_dwRecvServerIP = 0;

  ///////////////////////////////////////////////////////////////
  ///MRC Popup
  public boolean m_bVacationPopUp = false;
  public boolean m_bAlarmPopUp = false;
  public boolean m_bEventPopUp = false;
  /**
   * The value 11 marks the vacation popup as shown. While it stays 11, the vacation popup is not
   * reopened and alarm popups are held back.
   */
  private int m_byTypePopUp = 0;
  public boolean m_bVolPopupProcess = false;
  public boolean m_bDMSVolume = true;

  private int m_nSendErrCnt = 0;
  /**
   * This flag alternates on non-URC models. When false, GetEventNoti is sent and the flag flips
   * to true. When true, the vacation state is read and the flag flips back. Events are therefore
   * fetched every other call. On URC models it stays false, so events are fetched on every call.
   */
  private boolean m_bCheckVacation = false;

  public boolean m_bTextMacroStat = false;
  public boolean m_bLightScenes = false;

  /**
   * Countdown of sends before a press reverts to normal; -1 disables it.
   */
  public int m_nSendPressBtnState = -1;
  public boolean m_bSendFavoriteDown = false;
  public boolean m_bSuccessUDP = false;
  public byte[] m_bMyAddress = new byte[6];
  public boolean m_bUseBSSPort = true;
  public String m_szMultiPath = "";
  public String m_szMultiFile = "";

  public long lCCS_Time = 0;
  public String m_szButtonName = "";
  public int m_nStatus1Item = -1;
  public int m_nStatus2Item = -1;
  public int m_nStatus3Item = -1;
  public int m_nStatus4Item = -1;
  public String m_szOffSiteIP = "";
  public int m_nOffSitePort = -1;
  public boolean Auth_OK = false;
  public boolean m_bOffSite = false;
  public int m_nBSConnFailCnt = 0;
  public boolean m_bNewBtnStatSend = false;

  /**
   * Despite the sz prefix these hold int values, and -1 is their starting value.
   */
  public int m_szBSSRecvPort = -1;
  public int m_szBSSTempPort = -1;
  public SocketAddress m_addrSenderSock = null;
  public SocketAddress m_addrTempSock = null;

  public int m_nWidgetRoomID = -1;
  public int m_nWidgetDeviceID = -1;
  public int m_nWidgetButtonID = -1;
  public boolean m_bSetupMode = false;
  public boolean m_bSelectRooms = false;
  /**
   * Makes CheckLog restart adbd at most once per instance, even if log.mod is still there on
   * later checks.
   */
  boolean m_bRemoteLog = false;

  public boolean m_bSocketLock = false;
  public boolean m_bSocketConn = false;
  public int m_nLocalNetErrCnt = 0;
  public int m_nClientID = -1;
  public boolean m_bCheckAuth = false;
  public boolean m_bCheckRemoteAuth = false;
  public boolean m_bDownloadMode = false;
  /**
   * Set to 5 when the user presses Retry on an auth error after start state 6, just before the
   * auth-check timer starts.
   */
  private int m_nAuthRetryCount = 0;
  public boolean m_bCCCPowerMacro;

  int m_nSocketErrCnt;
  /**
   * A value of 0 means no base station address is known, and SendToBSByModule refuses to send.
   */
  /**
   * The Retry path treats zero as having no base station address and relaunches from step 1
   * instead of step 5.
   */
  public long m_dwBS_IP;
  public long m_dwLastDB_IP;
  public boolean m_bCheckRMS;
  public boolean m_bSearchBS;
  public int m_nGetSyncCnt;
  public boolean m_bLocalSuccess;
  public boolean m_bLoadUserData;
  public boolean m_bFactoryMode;
  int m_nStartupRetry;
  public int m_nPFileCnt;
  public boolean m_bProcessingPowerOFF;
  boolean m_bLoginProcess;
  public boolean m_bLoginLock;
  public int m_nLoginLockCnt;
  public boolean m_bNoNeedBtnUp;
  public int m_nCommErrCnt;

  public boolean m_bRMSEnable;
  boolean m_bFileProcess;

  public boolean m_bSendPacket;
  public boolean m_bSendBtnStat;
  public boolean m_bIsBusyMacro_Remote;
  public int m_nBtnDwnSndCnt;
  public int m_nBtnUpSndCnt;
  public boolean m_bRsrvUPSnd;
  public boolean m_bDBProcess;
  public boolean m_bTCLVolume;

  // Button state
  public boolean m_bBtnDownStateOK;
  public boolean m_bCheckFromRemote;
  public boolean m_bDownload;
  public boolean m_bRecvNack;
  public boolean m_bWaitEndAction;
  public int m_nAlarmState;
  public int m_nPrevModule;
  public int m_nProgressStop;
  /**
   * This is a single-element array, so index 0 is its only slot.
   */
  /**
   * Single-byte payload sent with CMD_BUT_STATE; 1 means pressed and 0 means normal.
   */
  /**
   * Index 0 equal to 1 means device info is being received. Status and weather requests are
   * skipped then.
   */
  public byte[] m_byButtonState = new byte[1];
  public int m_nCurrModule;

  // DB validity timer
  public Timer m_DBValid;
  /**
   * A TimerTask can be scheduled only once, and a cancelled Timer accepts no more tasks, so
   * restarting the check needs new instances of both.
   */
  public TimerTask m_DBValidTask;

  private byte[] m_pRtnKeyCode;
  public int m_nCheckSumKeyCode;
  public int m_nDisconnectCnt;
  public boolean m_bSyncTimeOK;
  public boolean m_bDrawEnd;
  public boolean m_bFactoryStart;

  private NotificationType1 mVacationPopUp;
  public NotificationType0 mNotificationType0;
  public NotificationType1 mNotificationType1;
  public NotificationType2 mNotificationType2;
  public NotificationType3 mNotificationType3;
  public NotificationWait0 mNotificationWait0;
  public NotificationWait1 mNotificationWait1;
  public boolean m_bConnToRemoteShow;
  public boolean m_bNotConnNotiShow;
  public boolean m_bConnToLocalShow;
  public boolean m_bWeakNotiShow;
  public boolean m_bWifiMsg;
  public boolean m_bWifiDisconnect;

  BroadcastReceiver mBroadcastReceiver;
  private boolean m_bReqScreenOptRestore;
  private int m_nProtectCount;
  private boolean m_bProtectEvent;
  private boolean m_isAlloc;
  /**
   * Last used-disk reading, compared to see whether the size is still changing.
   */
  private float fUsedDiskSizeBak;

  private boolean m_bJumpSpecialNowPlaying;
  public boolean fDeviceManagerRegistraionFinish;
  private Handler cameraViewHandler;
  private int refreshBSCnt;

  public byte[] byBSMAC;

  public NotificationType1 mShowRemoteAuthorizedError;
  public NotificationType2 mShowCommunicationError;

  private String defalutImgPath;
  private String currentImgPath;
  public String displayImgPath;
  private String queueImgPath;

  private Bitmap currentImg;
  private Bitmap queueImg;
  private Bitmap defaultImg;

  private String selectMenuColor;

  public NotificationType4 mSelectAccess;
  public Handler m_hSetBlackCover;
  public Activity mActivity;
  private ServiceConnection mConnection;
  private TCTimeUtil.IUpdateTimeListener updateStatusBarListener;

  private RandomAccessFileEX is;
  /**
   * Counts DOWN events forwarded since the last non-DOWN key action.
   */
  private int hardDownRepeat;
  TCKeyboard mKeyboardSystemAccessCode;

  private TCApp mApp;
  private final int MACRO_FLAG_MCS_SEND_INTERVAL;
  /**
   * Each of these three lines holds one value per macro state, always in the same order: Busy,
   * BusyRemote, SendBtnState, SceneAction, IsRequest. Adding a state means adding a field to all
   * three lines.
   */
  /**
   * Stack of the caller that set each flag, kept so a flag held for a long time can be traced.
   */
  private StackTraceElement[] mLastMacroTraceBusy, mLastMacroTraceBusyRemote, mLastMacroTraceSendBtnState, mLastMacroTraceSceneAction, mLastMacroTraceIsRequest;
  /**
   * Uptime in ms at which each flag was last set. 0 means not set, and the one-minute checks are
   * skipped.
   */
  private long mLastMacroEnableUptimeBusy, mLastMacroEnableUptimeBusyRemote, mLastMacroEnableUptimeSendBtnState, mLastMacroEnableUptimeSceneAction, mLastMacroEnableUptimeIsRequest;
  /**
   * Uptime in ms of the last MCS trace report for each flag, used for the ten-minute throttle.
   */
  private long mLastSendToMcsUptimeBusy, mLastSendToMcsUptimeBusyRemote, mLastSendToMcsUptimeSendBtnState, mLastSendToMcsUptimeSceneAction, mLastSendToMcsUptimeIsRequest;

  int m_nWaitTime;
  /**
   * Holds the last control byte from command 2106, even for values no case handles.
   */
  private int mLcdCmd;
  private BroadcastReceiver mLcdOffReceiver;

	private final int AUTH_RETRY_MAX_COUNT = 5;
	public String m_szBSIP = "";
	public BaseStationInfo mBaseStationInfo = new BaseStationInfo();
	public int m_nRecvStep = -1;
	public int m_wCmd = -1;
	public boolean m_bIsBusyMacro = true;
	public String m_szTempRemotePwd = "";
	boolean m_bNetworkConnect = true;

	public int m_nTriggerCode = -1;
	public int m_nRunRoomID = -1;
	public int m_nRunDeviceID = -1;
	public int m_nRealPrevDeviceID = -1;
	public int m_nCurrPage = -1;

	/**
	 * When there is no main activity the message is dropped, not queued. A delay of 0 means the
	 * timer fires at once.
	 */
	public void send2UI(int nMSG, Object obj) {
		MainActivity mainActivity = TCApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.SetUiTimer(nMSG, 0, obj, obj instanceof DefaultFragment ? ((DefaultFragment) obj).getBundle() : null);
		}
	}
	
	/**
	 * Does nothing when there is no main activity.
	 */
	public void kill2UI(int nMSG) {
		MainActivity mainActivity = TCApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.KillUiTimer(nMSG);
		}
	}

	public void send2UI(int nMSG, Object obj, Bundle bundle) {
		MainActivity mainActivity = TCApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.SetUiTimer(nMSG, 0, obj, bundle);
		}
	}

	public ArrayList<ITCData.TcAndroid_MultiCFG> m_pArrMultiCFG = new ArrayList<ITCData.TcAndroid_MultiCFG>();

	public String m_szMultiProfileName = "";

	public String m_szMyProfileName = "";

	public int m_nDBValidTimerCnt = 300;

	public boolean m_bProvFirst = true;

	public int m_nAuthID = -1;

	public String m_szPassword = "";
	public String m_szRemotePwd = "";
	private int m_nRtnKeyCodeLen = -1;
	public boolean m_bEnableSecu = true;
	public String m_szSunrise = "";
	public String m_szSunset = "";
	boolean m_bIsSynced = true;
	boolean m_bIsDMSSrc = true;
	boolean m_bIsLinked = true;
	public int m_nTHZDevice = -1;
	public boolean m_bDiscovery = true;
	public int m_bDrawSuccess = -1;
	public boolean m_bShowPwdKeyboard = true;

	public static BitmapFactory.Options GetTCLMainBitmapOption() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 8 decodes at one eighth of each dimension. For example, 800x480 becomes
		// 100x60, which is 1/64 of the pixels.
		opt.inSampleSize = 8;
		opt.inPreferQualityOverSpeed = true;
		opt.inDither = true;
		return opt;
	}

	public static BitmapFactory.Options GetBitmapOption() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution.
		opt.inSampleSize = 1;
		opt.inPreferQualityOverSpeed = true;
		opt.inDither = true;
		return opt;
	}
	public ArrayList<CShortcutsInfo> pArrShortcuts = new ArrayList<CShortcutsInfo>();

	private HashMap<Integer, Bitmap> blurBackgroundMap = new HashMap<Integer, Bitmap>();

	public int backOffDSUpdate   = 60;
	/**
	 * 24*60*60 is 86400, one day if counted in seconds.
	 */
	public int intervalDSUpdate  = 24*60*60;

    /**
     * Any message wakes the screen and msg.what is not read. mSystemSettings must be set before a
     * message arrives.
     */
    public Handler m_SetWakeupLCD = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
			mSystemSettings.WakeupScreen();
			mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_PACKET_CAMERA);
			mSystemSettings.m_nTriggerCountForLCDSleep = -1;
	    }
    };

	private int mOptRoomID = -1;
	private int mOptDeviceID = -1;

    /**
     * A copy-on-write list lets listeners be added or removed while it is being iterated, without
     * a ConcurrentModificationException.
     */
    /**
     * Iteration sees a snapshot, so a listener may add or remove listeners while being notified
     * without a ConcurrentModificationException. Every add or remove copies the whole array.
     */
    private CopyOnWriteArrayList<OnAccessChangeListener> mOnAccessChangeListeners = new CopyOnWriteArrayList<OnAccessChangeListener>();

    private final int MACRO_FLAG_MCS_SEND_DELAY = 60000;
    /**
     * Because the lock is reentrant, the thread holding it may lock again. Each lock() needs its own
     * unlock(), normally in a finally block, or other threads stay blocked.
     */
    private final ReentrantLock mLockMacro = new ReentrantLock();
	 
	public TCCore(TCApp app) {
		MACRO_FLAG_MCS_SEND_INTERVAL = 600000;

		mLastMacroEnableUptimeBusy = 0L;
		mLastMacroEnableUptimeBusyRemote = 0L;
		mLastMacroEnableUptimeSendBtnState = 0L;
		mLastMacroEnableUptimeSceneAction = 0L;
		mLastMacroEnableUptimeIsRequest = 0L;

		m_nWaitTime = 1000;

		mLcdCmd = 1;

		mLcdOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				log.print("[SocketCommandProc_UDP] onReceive action : " + action);

				if(Intent.ACTION_SCREEN_OFF.equals(action) || "android.intent.action.LCD_OFF".equals(action)) {
					mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_LCD_ALWAYS_ON);
					// Night mode is forced to quit on screen off, except when mLcdCmd is 3.
					if(mNightModeDateNTime != null && !mNightModeDateNTime.isQuit && mLcdCmd != 3) {
						log.print("[SocketCommandProc_UDP] off night mode quit");
						mNightModeDateNTime.restoreScreenTimeout();
						mNightModeDateNTime.forceQuit();
					}
					// The receiver unregisters itself after the first screen-off or LCD_OFF
					// action, so it must be registered again before each use. Other actions leave
					// it registered.
					mApp.unregisterReceiver(this);
				}
			}
		};

		byBSMAC = new byte[6];
		mShowRemoteAuthorizedError = null;
		mShowCommunicationError = null;
		defalutImgPath = null;
		currentImgPath = null;
		displayImgPath = null;
		queueImgPath = null;
		currentImg = null;
		queueImg = null;
		defaultImg = null;
		selectMenuColor = null;
		mSelectAccess = null;

		// Steps through messages 0 -> 1 -> 2 a second apart; step 2 may then start a reboot or factory reset test
		m_hSetBlackCover = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every step is ignored unless MODEL.bIsURCModel is true, so the whole sequence
				// never runs on other models.
				if( !MODEL.bIsURCModel ) {
					return;
				}

				if( msg.what == 0 ){
					m_hSetBlackCover.sendEmptyMessageDelayed(1, 1000);
				}else if( msg.what == 1 ){
					m_hSetBlackCover.sendEmptyMessageDelayed(2, 1000);
				}else if( msg.what == 2 ){

					mSystemSettings.notifyTouchEvent();

					// With both flags set, the reboot test wins. Either test fires 5 seconds after
					// step 2.
					if( rebootTest )
						m_hSetBlackCover.sendEmptyMessageDelayed(100, 5000);
					else if( factoryResetTest )
						m_hSetBlackCover.sendEmptyMessageDelayed(101, 5000);

				}else if( msg.what == 100 ){
					log.print("[m_hSetBlackCover] reboot test!!!");
					Reboot();
				}else if( msg.what == 101 ){
					log.print("[m_hSetBlackCover] factoryReset test!!!");
					mSystemSettings.SetFactoryReset();
				}
			}
		};

		mActivity = null;

		mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				log.print("bindCamServer onServiceConnected");

				// The cast only holds for a binder returned by CamService in the same process. The
				// service is published to mApp before SetCameraServer runs.
				m_CamService = ((CamService.LocalBinder)service).getService();

				mApp.m_CamService = m_CamService;

				SetCameraServer();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				m_CamService = null;
			}
		};

		updateStatusBarListener = new TCTimeUtil.IUpdateTimeListener() {
			@Override
			public void onUpdateStatus() {
				try {
					int mStartState = TCCore.this.mStartState;
					// Date and time info is only initialised once struTime exists and its month
					// field is above 0. The status bar refresh still runs either way.
					if (TCTimeUtil.getInstance().struTime != null && TCTimeUtil.getInstance().struTime.tm_mon > 0) {
						mSystemSettings.InitDateTimeInfo();
					}
					StatusBar statusBar = TCApp.getStatusBar();
					if (statusBar != null) {
						statusBar.SetUiTimer(108, 0, null);
					}
					log.print("TCTime [onUpdateStatus] updateStatusBarListener fin");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// mApp is set after the callbacks above are created. This works only because those
		// callbacks read mApp when they run, not when they are built.
		mApp = app;
		mSendToBSWait = new EventWait();

		TimeCheck.print("App Start");

		// mMulticastGroupManager is static and is dereferenced here, so it must be assigned before
		// any TCCore is constructed.
		mMulticastGroupManager.initMulicatcastGroup();

		RegistBroadcastReceiver();
	}

	/**
	 * Guarantees that mShortcutJson exists and holds a room for m_nRunRoomID before
	 * getArrShortcutInfo reads it. This also covers a null left by a missing or unreadable
	 * Shortcuts.dat.
	 */
	private void initShortcut(){
		int roomId = this.m_nRunRoomID;
		if ( mShortcutJson == null) {
			mShortcutJson = new ShortcutJson();
			mShortcutJson.rooms = new ArrayList<>();
		}

		boolean isFindRoom = false;

		for (ShortcutRoom room: mShortcutJson.rooms) {
			// A room only counts as present when its device list holds exactly six entries. A room
			// with any other count gets a fresh six-slot room with the same id appended after it.
			if ( room.id == roomId && room.devices != null && room.devices.size()==6) {
				isFindRoom = true;
				break;
			}

		}
		if (! isFindRoom) {
			log.print("initShortcut  new @@@");
			ShortcutRoom room = new ShortcutRoom();
			room.id = roomId;
			room.devices = new ArrayList<>();

			// Six empty slots at positions 0 to 5. An id of -1 marks a slot with no shortcut.
			for (int i = 0; i < 6; i++) {
				ShortcutDevice device = new ShortcutDevice();
				device.position = i;
				device.id = -1;
				room.devices.add(device);
			}
			 
			mShortcutJson.rooms.add(room);
		}
	}

	/**
	 * Reads Shortcuts.dat under the current multi-profile path when it exists. A read or parse
	 * failure is only logged and keeps the previous mShortcutJson. A list of six entries is
	 * returned in every case.
	 */
	public ArrayList<CShortcutsInfo> loadShortcuts(){
		log.print("[loadShortcuts]  +++ ");
		try{
			File shortcut_jsonFile = new File(StorageHelper.getInternalDataDir()+"/"+m_szMultiPath+"Shortcuts.dat");
			log.print("[loadShortcuts] shortcut_jsonFile:"+shortcut_jsonFile);
			if(shortcut_jsonFile.exists()){
				String content = "";
				content = mDBParser.loadJSONStr(shortcut_jsonFile.getPath());
				log.print("load " + content);
				mShortcutJson = (new GsonBuilder()).create().fromJson(content, ShortcutJson.class);
			}
		}catch(Exception e){
			log.e("  " + e.getMessage());
		}
		log.print("[loadShortcuts]  --- ");

		return getArrShortcutInfo();
	}

	 public ArrayList<CShortcutsInfo> getArrShortcutInfo() {
	 	log.print("[getArrShortcutInfo]  +++ ");
	 	initShortcut();

	 	ArrayList<CShortcutsInfo> pShortcutInfo = new ArrayList<CShortcutsInfo>();
	 	// The result always has six entries. A slot whose id is -1 or matches no menu button stays
	 	// a default, unselected CShortcutsInfo.
	 	for(int i=0;i<6;i++){
			CShortcutsInfo shortcutInfo = new CShortcutsInfo();
			pShortcutInfo.add(shortcutInfo);
		}

		int currentRoomID = this.m_nRunRoomID;
 		log.print("mShortcutJson.rooms : " + mShortcutJson.rooms.size());
 		String roomDir = StorageHelper.getInternalDataDir()+"/"+m_szMultiPath+".data/Custom/";

 		for (ShortcutRoom room: mShortcutJson.rooms) {

	 		// Only the first room whose id matches the running room and that holds six devices,
	 		// as initShortcut requires, is read, because the loop breaks after it. Slots in the
	 		// result keep their order by index, not by the stored position.
	 		if (room.id != currentRoomID || room.devices == null || room.devices.size() != 6) continue;
	 			for (int i = 0; i < 6; i++) {
	 				ShortcutDevice shortcutDevice = room.devices.get(i);
	 				log.e("shortcutDevice.position : " + shortcutDevice.position);
	 				 
	 				// The stored position is overwritten with the loop index, so slot i always
	 				// shows device i. Whatever position was saved in the file is ignored and
	 				// corrected here.
	 				shortcutDevice.position = i;
  	 				CShortcutsInfo shortcutInfo = pShortcutInfo.get(shortcutDevice.position);
	 				// Fixed ids map to built-in items with bundled icons and no macro. Any other
	 				// id other than -1 is looked up among the room's menu buttons.
	 				if (shortcutDevice.id == 50000) {
	 					shortcutInfo.setItemId(50000);
						 shortcutInfo.setItemName("Intercom");
						 shortcutInfo.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.intercom_1e1128)));
						 shortcutInfo.setArrMacro(null);
						 shortcutInfo.setSelected(true);

	 				} else if (shortcutDevice.id == 88888) {
						shortcutInfo.setItemId(88888);
						shortcutInfo.setItemName("Power Menu");
						shortcutInfo.setImgItemIcon(new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.power_menu_0b6028)));
						shortcutInfo.setArrMacro(null);
						shortcutInfo.setSelected(true);

					} else if (shortcutDevice.id == 99999) {
						shortcutInfo.setItemId(99999);
						shortcutInfo.setItemName("Sleep Timer");
						shortcutInfo.setImgItemIcon((new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.sleep_timer_284e6c))));
						shortcutInfo.setArrMacro(null);
						shortcutInfo.setSelected(true);

					} else if (shortcutDevice.id == 50100) {
						shortcutInfo.setItemId(50100);
						shortcutInfo.setItemName("Event Timer");
						shortcutInfo.setImgItemIcon((new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.event_timer_561901))));
						shortcutInfo.setArrMacro(null);
						shortcutInfo.setSelected(true);

					} else if (shortcutDevice.id == 50200) {
						shortcutInfo.setItemId(50200);
						shortcutInfo.setItemName("Alarm Clock Timer");
						shortcutInfo.setImgItemIcon((new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.alarm_clock_630e12))));
						shortcutInfo.setArrMacro(null);
						shortcutInfo.setSelected(true);

					} else if (shortcutDevice.id == 77777) {
						shortcutInfo.setItemId(77777);
						shortcutInfo.setItemName("Room Scenes");
						shortcutInfo.setImgItemIcon((new BitmapDrawable(BitmapUtil.getDecodeFromRes(R.drawable.scenes_2a6202))));
						shortcutInfo.setArrMacro(null);
						shortcutInfo.setSelected(true);
           			} else if (shortcutDevice.id != -1) {
						// Every menu button of the running room is scanned. If two buttons share
						// the id, the last match fills the slot.
						for(TC_CoreModel.MenuButton menuButton: mDBParser.getMenuButtons(m_nRunRoomID)) {

							if (menuButton.id == shortcutDevice.id) {

								String image_path = menuButton.image;
								log.e("image_path : " + image_path);
								// The menu button image path is relative to the room's
								// .data/Custom/ directory.
								Drawable drawable = new BitmapDrawable(BitmapUtil.getDecodeFromFile(roomDir + image_path));
								shortcutInfo.setImgItemIcon(drawable);
								shortcutInfo.setItemId(menuButton.id);
								shortcutInfo.setItemName(menuButton.name);
								shortcutInfo.setArrMacro(menuButton.macro);
								shortcutInfo.setSelected(true);
							}

	 					}
	 				}
	 			}
	 		break;
	 	}

		log.print("[getArrShortcutInfo] --- ");

	 	return pShortcutInfo;
	 }

	/**
	 * Does nothing when no MainActivity is available, so the UI timer request is dropped rather
	 * than queued.
	 */
	public void send2UI(int state, int delayMillis, Object obj, Bundle bundle) {
		MainActivity mainActivity = TCApp.getMainActivity();
		
		if (mainActivity != null) {			
			mainActivity.SetUiTimer(state, delayMillis, obj, bundle);
		}
	}
	
	/**
	 * Does nothing until registerLauncherCallback has supplied a handler.
	 */
	public void send2Launcher(int what, Object obj) {
		if (cbLauncherHandler != null) {
			Message m = Message.obtain();
			m.what = what;
			m.obj = obj;
			m.setTarget(cbLauncherHandler);
			m.sendToTarget();
		}
	}
	
	public UnifiedProtocolControl getUnifiedProtocolControl() {
		return mUnifiedProtocolControl;
	}
	
	public int getStartState() {
		return mStartState;
	}
	
	public void registerLauncherCallback(Handler callback) {
		this.cbLauncherHandler = callback;
	}
	
	public void registerActivity(Activity activity) {
		if (activity == null) 
		{
			return;
		}
		try
		{
			// Each activity is kept at most once, so one unregister call removes it fully.
			if (mActivitys.contains(activity) == false)
			{
				log.e("registerActivity " + activity);
				this.mActivitys.add(activity);
			}
		}
		catch(Exception e)
		{
				
		}
	}
	
	public void unregisterActivity(Activity activity) {
		if (activity == null) 
		{
			return;
		}
		
		try
		{
			log.e("unregisterActivity " + activity);
			this.mActivitys.remove(activity);
		}
		catch(Exception e)
		{
				
		}
	}
	
	/**
	 * Returns the pid of the first process whose name matches case-insensitively, or -1 when none
	 * matches.
	 */
	private int findPIDbyPackageName(String packageNmame) {
		int result = -1;
		ActivityManager activityManager = (ActivityManager) mApp.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo info : procInfo) 
		{
			if (info.processName.equalsIgnoreCase(packageNmame)) 
			{
				result = info.pid;
			}
			
			if (result != -1) {
				break;
			}
		}

		return result;
	}
	
	/**
	 * Finishes the activities without removing them from mActivitys; removal relies on
	 * unregisterActivity.
	 */
	public void finishApp(boolean bSkipMainActivity) 
	{
		try
		{
			if (mActivitys != null && mActivitys.size() > 0) 
			{
				for (Activity activity : mActivitys) 
				{
					String strActivityName =  activity.getComponentName().toString();

					if (bSkipMainActivity) 
					{
						if (activity instanceof MainActivity) {
							continue;
						}
					}

					log.print("[finishApp] finish : " + strActivityName);

					activity.finish();
				}
			}
		}
		catch(Exception e)
		{
				
		}
	}
	
	/**
	 * Modules and activities are shut down before the process is killed. When the launcher
	 * restarts the app, no activity is started here.
	 */
	public void restartApp() {
		Intent intent = null;

		mApp.getModuleManager().finishAllModule();
                
        finishApp(false);
        
        if ("mobile".equals("mobile"))
        {
            intent = new Intent(mApp, PermissionCheckActivity.class);
        }
        else 
        {
            intent = new Intent(mApp, MainActivity.class);
        }       
        
        if (MODEL.isRestartByLauncher() == false) {
        	TCApp.getMainActivity().startActivity(intent);
        }
        
        int pid = findPIDbyPackageName(mApp.getPackageName());
        android.os.Process.killProcess(pid);
	}
	
	public void killApp() {
        mApp.getModuleManager().finishAllModule();
        finishApp(false);
        
        int pid = findPIDbyPackageName(mApp.getPackageName());
        android.os.Process.killProcess(pid);
	}
	
	/**
	 * Returns -1 when no rule matches, including any type other than 0 or 1.
	 */
	public int getModuleFlag(TC_CoreModel.DeviceInfo pDeviceData)
	 {
		 int nModuleFlag = -1;
		 log.print("[GetModuleFlag] pDeviceData.type : " + pDeviceData.type + " Len:"+pDeviceData.device_type.length());
		 
		 if (pDeviceData.type == 1)
		 {
	        // These two arrays are read by index in parallel, so entries must stay the same length
	        // and in the same order. The match is exact and case-sensitive on the trimmed
	        // device_type.
	        String arr_hvac_type[] = new String [] {"PSX-2", "SNP-1", "SNP-2", "THZ-100", "Lamp Dimmer", "In Wall Dimmer", "In Wall Switch"};
	        int arr_hvac_flag[] = new int [] {3, 4, 17, 14, 6, 6, 6};

		    for(int i = 0; i < arr_hvac_type.length; i++)
			{
		       if (pDeviceData.device_type.trim().compareTo(arr_hvac_type[i]) == 0)
		       {
		    	    nModuleFlag = arr_hvac_flag[i];
		            break;
		        }
		     }

		    // Only reached when the name table gave no flag; only the first two-way object is
		    // consulted.
		    if ((pDeviceData.two_way_obj != null) && (nModuleFlag == -1) && (pDeviceData.two_way_obj.size() > 0))
		     {
		    	 TC_CoreModel.Two_way_obj two_way_obj = pDeviceData.two_way_obj.get(0);

		    	 /*
		    	 이 값이 Apple TV에 대한 원본데이터
		            module : APPLE TV
		            param : APPLE TV
		            script : APPLE TV
		            vfd : APPLE TV
		    	 */
		    	 
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY vfd : " +two_way_obj.vfd);
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY module : " +two_way_obj.module);
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY param : " +two_way_obj.param);
		    	 log.print("[GetModuleFlag] DEV_TYPE_2WAY script : " +two_way_obj.script);
		    	 
		         // A script containing ".tcl" yields 13 whatever the other fields hold.
		         if (two_way_obj.script.indexOf(".tcl") == -1) 
		         {
			         // All four fields must equal "APPLE TV", ignoring case.
			         if(two_way_obj.vfd.equalsIgnoreCase("APPLE TV") &&
			    	     two_way_obj.module.equalsIgnoreCase("APPLE TV") &&
			    	     two_way_obj.param.equalsIgnoreCase("APPLE TV") &&
			    	     two_way_obj.script.equalsIgnoreCase("APPLE TV"))
			    	 {
			    	     nModuleFlag = 35/*MF_APPLE_TV*/;
			    	 }
			    	 else if (pDeviceData.device_type.toLowerCase().indexOf("hda") == 0 && 
			    			  two_way_obj.param.toLowerCase().indexOf("mic") == 0) 
			    	 {
			    		 nModuleFlag = 42/*MF_HDA_MIC*/;
			    	 }
		         }
		         else
		         {
		             // .tcl script
		             nModuleFlag = 13;
		         }
		     }
		 }
		 else if (pDeviceData.type == 0/*DEV_TYPE_NORMAL*/)
		 {
		     // Type 0 falls back to 25 whenever there is no two-way object. A "comcast" substring
		     // in any of the four fields selects 54.
		     if ((pDeviceData.two_way_obj != null) && (pDeviceData.two_way_obj.size() > 0))
		     {
		    	 TC_CoreModel.Two_way_obj two_way_obj = pDeviceData.two_way_obj.get(0);
		    	 
		    	 log.print("[GetModuleFlag] DEV_TYPE_NORMAL script : " +two_way_obj.script);

		         if (two_way_obj.script.indexOf(".tcl") == -1) 
		         {
			      // DLNA / etc..
			         if (((two_way_obj.vfd != null && two_way_obj.vfd.toLowerCase().contains("comcast")) || 
					      (two_way_obj.module != null && two_way_obj.module.toLowerCase().contains("comcast")) ||
					      (two_way_obj.param != null && two_way_obj.param.toLowerCase().contains("comcast")) ||
					      (two_way_obj.script != null && two_way_obj.script.toLowerCase().contains("comcast")))) 
				      {
				          nModuleFlag = 54/*MF_VOD*/;
				      }
				      else
				      {
				          nModuleFlag = 25/*MF_DLNA*/;
				      }
		         }
		         else
		         {
		             // .tcl script
		             nModuleFlag = 13;
		         }
		      }
		      else
		      {
		          nModuleFlag = 25/*MF_DLNA*/;
		      }
		  }

		  log.print("[GetModuleFlag] nModuleFlag : " +nModuleFlag);
		  return nModuleFlag;
	  }
	
	/**
	 * While a macro, room list load, link or base-station search is busy, this retries via timer
	 * 34 after 3000 ms and returns false.
	 */
	private boolean GetDeviceOption(int nRoomID, int nDeviceID)
    {
		if (IsWorkMacro() || m_bLoadingRoomlist) 
		{
			if (!isContainsTimer(ITCData.TimerType.TIMER_GETSYNCINFO))
			{
				SetTimer(ITCData.TimerType.TIMER_GETSYNCINFO, 3000);
			}
			log.print("[GetDeviceOption] IsWorkMacro()  == true, m_bLoadingRoomlist =  true");
			return false;
		}

		if (m_pRoomManager.isLinkProc()) 
		{
			if (!isContainsTimer(ITCData.TimerType.TIMER_GETSYNCINFO))
			{
				SetTimer(ITCData.TimerType.TIMER_GETSYNCINFO, 3000);
			}
			log.print("[GetDeviceOption] m_pRoomManager.isLinkProc() == true");
			return false;
		}

		if (m_bSearchBS) 
		{
			if (!isContainsTimer(ITCData.TimerType.TIMER_GETSYNCINFO))
			{
				SetTimer(ITCData.TimerType.TIMER_GETSYNCINFO, 3000);
			}
			log.print("[GetDeviceOption] m_bSearchBS == true");
			return false;
		}

		byte bSend[] = new byte[8];
        int nValue;

        // -1 selects the currently running room or device.
        if (nRoomID == -1)
        	nRoomID = m_nRunRoomID;
        
        if (nDeviceID == -1)
        	nDeviceID = m_nRunDeviceID;

        // A request for the same room/device pair as the previous call is skipped. The pair is
        // stored before sending, so it counts even if the send fails.
        if (mOptRoomID == nRoomID &&
        	nDeviceID == mOptDeviceID) 
        {
        	log.print("[GetDeviceOption] mOptRoomID == nTargetRoomID :" + nRoomID + " mOptDeviceID == nTargetDeviceID :" + nDeviceID);
        	return false;
        }

        mOptRoomID = nRoomID;
    	mOptDeviceID = nDeviceID;
    	
        log.print("[GetDeviceOption] Start nRoomID:" + nRoomID + " nDeviceID:" + nDeviceID);

        // Payload is 8 bytes: room id in bytes 0-3, device id in bytes 4-7, each in
        // DBParser.IntToByte order.
        System.arraycopy(DBParser.IntToByte(nRoomID), 0, bSend, 0, 4);
        System.arraycopy(DBParser.IntToByte(nDeviceID), 0, bSend, 4, 4);

        // CMD_GET_DEV_OPT_INFO
        nValue = SendToBS(4061, bSend,
                 8, true, 3000);
        
        log.print("[GetDeviceOption] nValue:" + nValue + " DataLen:" + m_pRecvBSData.nDataLen);
        
        if (nValue != 1)
        {
            log.print("[GetDeviceOption] CMD_GET_DEV_OPT_INFO false -> m_bIsSynced = false, m_bIsDMSSrc = false, m_bIsLinked = false");
            
            m_bIsSynced = false;
            m_bIsDMSSrc = false;
            m_bIsLinked = false;
            
            // After a failed send, a retry is scheduled only while fewer than 3 failures have been
            // counted; the count is not reset here.
            m_nGetSyncCnt++;
            if (m_nGetSyncCnt < 3)
            {
                SetTimer(ITCData.TimerType.TIMER_GETSYNCINFO, 3000);
            }
            return false;
        }

        // Reply bytes 0, 1 and 2 carry the synced, DMS-source and linked flags; any positive value
        // means true.
        if (m_pRecvBSData.byData[0] > 0) 
        {
            m_bIsSynced = true;
        }
        else 
        {
            m_bIsSynced = false;
        }
        log.print("[GetDeviceOption] m_bIsSynced:" + m_bIsSynced);

        if (m_pRecvBSData.byData[1] > 0) 
        {
            m_bIsDMSSrc = true;
        }
        else 
        {
            m_bIsDMSSrc = false;
        }
        log.print("[GetDeviceOption] m_bIsDMSSrc:" + m_bIsDMSSrc);
        
        if (m_pRecvBSData.byData[2] > 0) 
        {
            m_bIsLinked = true;
        }
        else 
        {
            m_bIsLinked = false;
        }
        
        log.print("[GetDeviceOption] m_bIsLinked:" + m_bIsLinked);
        return true;
    }
	
	public boolean GetNetworkInfo()
	{
		mSystemSettings.InitNetworkInfo();
		
		String MacAddress = mSystemSettings.getNetMacAddress();
		
		log.print("[GetNetworkInfo] Start! MAC ID : " + MacAddress);

		// ':' 제거
		StringBuilder sbMAC = new StringBuilder();
		// Drops every third character, expecting one separator after each pair of hex digits, e.g.
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		int nSript = 0;

		for (int i1 = 0; i1 < MacAddress.length(); i1++) 
		{	
			nSript++;
			
			if (nSript == 3)
			{
				nSript = 0;
			}
			else
			{
				sbMAC.append(MacAddress.substring(i1, i1+1)); 
			}	
		}
		
		String temp;

		temp = sbMAC.toString();

		nSript = 0;
		int nIdx = 0;
		int nTemp;
		
		// Parses at even offsets, two hex digits at a time, so twelve digits fill Address[0..5],
		// e.g. "AA" gives (byte)0xAA.
		for (int i2 = 0; i2 < temp.length(); i2++) 
		{	
			nSript++;
			if (nSript == 2)
			{
				nSript = 0;
			}
			else
			{
				nTemp = Integer.parseInt(temp.substring(i2, i2+2), 16);
				m_struAdaptInfo.Address[nIdx] = (byte)nTemp;
				nIdx++;
				
				DBParser.getMACID(m_struAdaptInfo.Address);
			}	
		}

		boolean bReturn = updateNetworkInfo();
		
		return bReturn;
	}
	
    /**
     * Always returns true. It copies the first 6 address bytes into m_bMyAddress only when Address
     * is non-null.
     */
    public boolean updateNetworkInfo()
	{
		if (mSystemSettings.getNetConnectStatus()) {
	    	m_struAdaptInfo.Status = 1L;
		}
		else {
	    	m_struAdaptInfo.Status = 0L;
		}
		
		if (mSystemSettings.getNetAddressType().equals("DHCP")) {
	    	m_struAdaptInfo.DhcpEnabled = 1;
		}
		else {
	    	m_struAdaptInfo.DhcpEnabled = 0;
		}
		
		m_struAdaptInfo.NetMask = mSystemSettings.getNetSubnetMask(); 
		m_struAdaptInfo.GateWay = mSystemSettings.getNetGateway();
		m_struAdaptInfo.DNSAddress = mSystemSettings.getNetDns1();
		m_struAdaptInfo.CurrentIpAddress = mSystemSettings.getNetIPAddress();

		if (m_struAdaptInfo.Address != null) 
		{
			System.arraycopy(m_struAdaptInfo.Address, 0, m_bMyAddress, 0, 6);   			
		}

		log.print("[updateNetworkInfo] getNetAddressType : " + mSystemSettings.getNetAddressType());
		log.print("[updateNetworkInfo] m_struAdaptInfo.DhcpEnabled : " + m_struAdaptInfo.DhcpEnabled);
		log.print("[updateNetworkInfo] My IP Address  : " + m_struAdaptInfo.CurrentIpAddress);
		log.print("[updateNetworkInfo] My Network MAC : " + DBParser.getMACID(m_struAdaptInfo.Address));

		return true;
	}
	
	public Bitmap getBitmapFromAsset(Context context, final String strName)
    {
        final AssetManager assetManager = context.getAssets();
 
        InputStream istr = null;
        try 
        {
        	istr = assetManager.open(strName);
        } 
        catch (IOException e)
        {
        	e.printStackTrace();
        }
        final Bitmap bitmap = BitmapFactory.decodeStream(istr);
                
        return bitmap;
    }

	public boolean IsNetworkBusy() {
		
		// Busy means module 24 is currently running.
		if (mApp.getModuleManager().isRunning(24)) {
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public void PlayHaptic()
	{	
		// Skipped for URC models or when haptic vibration is disabled. PlayBeep does not depend on
		// either condition.
		if (MODEL.bIsURCModel == true)
		{
			return;
		}
		
		if (!ClassCommon.isEnabledHapticVibration(mApp))
		{
			return;
		}
		mSystemSettings.PlayHaptic();
	}
	
	public void PlayBeep()
	{	
		mSystemSettings.PlayBeep();
	}
	
	public void PlayHapticBeep()
	{	
		PlayHaptic();
		PlayBeep();
	}

    public void alloc() {
        log.setModule(ITCData.ModuleID.toString(1));

        // alloc() runs once per dealloc(); a repeated call only logs and returns, so existing
        // connections and buffers are kept.
        if (m_isAlloc) {
            log.e("m_isAlloc == true");
            return;
        }
        m_isAlloc = true;

        // Any earlier handler's looper is quit before a new HandlerThread is started, so only one
        // core timer thread is live.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mHandler = null;
        m_bProvFirst = true;
        m_bUseBSSPort = true;
        m_bFactoryStart = false;

        m_bDownload = false;
        mbAppStoped = false;
        m_bCheckAuth = false;
        m_bCheckRemoteAuth = false;
        Auth_OK = false;
        m_bOffSite = false;
        m_nClientID = -1;
        m_bEnableSecu = true;
        m_bSocketLock = false;
        m_bSocketConn = false;
        m_nLocalNetErrCnt = 0;
        m_nCommErrCnt = 0;
        m_nAuthRetryCount = 0;
        m_nStartupRetry = 0;
        m_bFileProcess = false;
        m_bSyncTimeOK = false;
        m_bSearchBS = false;
        m_bLoadUserData = false;
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
        setFlagMacro(FlagMacro.BUSY_MACRO, false);
        mSetupMainModule = null;
        m_bShowPwdKeyboard = true;
        mVacationPopUp = null;
        mNotificationType0 = null;
        mNotificationType1 = null;
        mNotificationType2 = null;
        mNotificationType3 = null;
        mNotificationWait0 = null;
        mNotificationWait1 = null;
        mShowRemoteAuthorizedError = null;
        mShowCommunicationError = null;
        mSelectAccess = null;
        m_bConnToRemoteShow = false;
        m_bNotConnNotiShow = false;
        m_bConnToLocalShow = false;
        m_bWeakNotiShow = false;
        m_bWifiMsg = false;
        m_bWifiDisconnect = false;

        // Timer messages are handled on this dedicated thread at maximum priority, not on the UI
        // thread.
        HandlerThread ht = new HandlerThread("TC-Android Core", Thread.MAX_PRIORITY);
        ht.start();
        mHandler = new TimerHandler(ht.getLooper());
        m_dwBS_IP = 0;
        m_bMRX10Able = false;
        mStartState = -1;

        // The old settings object is de-initialised before it is replaced, so its resources are
        // released first.
        if (mSystemSettings != null) {
            mSystemSettings.deInit();
        }
        mSystemSettings = null;
        mSystemSettings = new SystemSettings();

        //allocate
        m_pRecvBSData = new ITCData.Recv_Bs_Data();
        m_pRecvDMData = new ITCData.Recv_Bs_Data();
        m_struAlarmInfo = new ITCData.Event_Table();
        m_struVacationInfo = new ITCData.Event_Table();
        m_struEventInfo = new ITCData.Event_Table();
        m_struAdaptInfo = new ITCData.Ip_Adapter_Info();
        m_pArrToggle = new ArrayList<ITCData.CToggle>();
        m_pArrResvAct = new ArrayList<ITCData.Resv_Act_Data>();
        m_pUtil = new CUtil();
        m_pTimeInfo = new ITCData.URC_TIME_INFO();
        m_WeatherInfo = new ITCData.Weather_Info();
        m_pStatus = new ITCData.StatusBarItem();

        m_struAlarmModuleData = new ITCData.Module_Data_Alarm();
        m_struVacationModuleData = new ITCData.Module_Data_Vacation();
        m_struSleepModuleData = new ITCData.Module_Data_Sleep();
        m_struEventModuleData = new ITCData.Module_Data_Event();

        m_pStatusBarData = new StatusBarData();

        m_pArrAlarmEvent = new ArrayList<AlarmEvent>();
        m_pArrBS = new ArrayList<ITCData.TcAndroid_BS>();
        m_pArrPF = new ArrayList<ITCData.TcAndroid_ProFile>();
        m_pProfileBS = new ITCData.TcAndroid_BS();
        m_pProfileDB = new ITCData.TcAndroid_ProFile();

        m_pConnBS = new CConnBS();
        m_pConnDownload = new CConnDownload();
        m_pProvisioningSock = new ITCSocket.CProvisioningSock();
        m_pCConnReceiver = new CConnReceiver();
        m_pCConnReceiverBSS = new CConnReceiverBSS();
        m_pVariableSock = new ITCSocket.CVariableSock();
        m_pConnMCS = new CConnMCS();
        m_pConnReceiverESD = new CConnReceiverESD();

        // Background work shares a fixed pool of ten threads, which dealloc() tears down with
        // shutdownNow().
        mExecutorService = Executors.newFixedThreadPool(10);
        mBitmapLoader = new BitmapLoader(mApp);
    }

    public void dealloc() {
        // The flag is cleared first so that a later alloc() can rebuild everything, even if a
        // close() below throws.
        m_isAlloc = false;
        notifyBS();
        sDlgMap.clear();

        // The handler is stopped before the connections close, so no pending timer message runs
        // against a closed connection.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mHandler = null;


        StopDBValidTimer();
        if (timerHandlerWorkThread != null)
            timerHandlerWorkThread.stopThread();

        timerHandlerWorkThread = null;
        mStartState = -1;
        if (m_pConnBS != null) {
            m_pConnBS.close();
        }
        if (m_pConnDM != null) {
            m_pConnDM.close();
        }
        if (m_pConnDownload != null) {
            m_pConnDownload.close();
        }
        if (m_pProvisioningSock != null) {
            m_pProvisioningSock.close();
        }
        if (m_pCConnReceiver != null) {
            m_pCConnReceiver.close();
        }

        if (m_pCConnReceiverBSS != null) {
            m_pCConnReceiverBSS.close();
        }
        if (m_pVariableSock != null) {
            m_pVariableSock.close();
        }
        if (m_pConnMCS != null) {
            m_pConnMCS.close();
        }
        if (m_pConnReceiverESD != null) {
            m_pConnReceiverESD.close();
        }
        if (m_pRMS != null) {
            m_pRMS.close();
        }
        if (m_pFTPServerManager != null) {
            m_pFTPServerManager.close();
        }
        if (m_pVolumeManager != null) {
            m_pVolumeManager.close();
        }
        if (m_pRoomManager != null) {
            m_pRoomManager.close();
        }
        if (mUnifiedProtocolControl != null) {
            mUnifiedProtocolControl.stopProtocol();
        }
        if (mDBParser != null) {
            mDBParser.close();
        }

        // The lists are cleared before their references are dropped, so any other holder of the
        // same list sees it empty.
        if (m_pArrToggle != null)
            m_pArrToggle.clear();
        if (m_pArrResvAct != null)
            m_pArrResvAct.clear();
        if (m_WeatherInfo != null && m_WeatherInfo.struWeatherAlert != null)
            m_WeatherInfo.struWeatherAlert.m_pArrWeatherAlert.clear();
        if (m_pArrAlarmEvent != null)
            m_pArrAlarmEvent.clear();
        if (m_pArrBS != null)
            m_pArrBS.clear();
        if (m_pArrPF != null)
            m_pArrPF.clear();

        StopReceiver();
        if (mSystemSettings != null) {
            mSystemSettings.deInit();
        }
        if (mExecutorService != null) {
            // shutdownNow() interrupts running tasks and drops queued ones rather than waiting for
            // them.
            mExecutorService.shutdownNow();
        }
        mExecutorService = null;
        if (mBitmapLoader != null) {
            mBitmapLoader.clear();
        }
        mBitmapLoader = null;
        mSystemSettings = null;
        m_pRMS = null;
        m_pConnDM = null;
        m_pRecvBSData = null;
        m_struAlarmInfo = null;
        m_struVacationInfo = null;
        m_struEventInfo = null;
        m_struAdaptInfo = null;
        m_pArrToggle = null;
        m_pArrResvAct = null;
        m_pUtil = null;
        m_pTimeInfo = null;
        m_WeatherInfo = null;
        m_pStatus = null;
        m_pTHZMng = null;
        m_pVolumeManager = null;
        m_pFTPServerManager = null;

        m_struAlarmModuleData = null;
        m_struVacationModuleData = null;
        m_struSleepModuleData = null;
        m_struEventModuleData = null;

        m_pConnDownload = null;
        m_pProvisioningSock = null;
        m_pCConnReceiver = null;
        m_pCConnReceiverBSS = null;
        m_pVariableSock = null;
        m_pConnReceiverESD = null;
        m_pConnMCS = null;
        m_pConnBS = null;
        m_pStatusBarData = null;
        m_pArrAlarmEvent = null;
        m_pArrBS = null;
        m_pArrPF = null;
        m_pProfileBS = null;
        m_pProfileDB = null;

        m_bLoadUserData = false;

        setFlagMacro(FlagMacro.BUSY_MACRO, false);
        NetworkManager.getInstance().stopNetworkThread();
    }

    public void registerDialog(long tid, DialogContentView dlg) {
        sDlgMap.put(tid, dlg);
    }

    public void unregisterDialog(long tid) {
        // containsKey is checked so that an entry mapped to null is still removed.
        if (sDlgMap.containsKey(tid)) {
            DialogContentView dlg = sDlgMap.get(tid);
            if (dlg != null) {
                dlg.quit();
            }
            sDlgMap.remove(tid);
        }
    }

    public void closeAllPopup() {
        try {
            // Dialogs are only told to quit and their entries stay in the map. An exception in the
            // loop ends the remaining quits and is swallowed.
            Set<Long> tset = sDlgMap.keySet();
            Iterator<Long> iter = tset.iterator();
            while (iter.hasNext()) {
                long tid = iter.next();
                DialogContentView dlg = sDlgMap.get(tid);
                if (dlg != null) {
                    dlg.quit();
                }
            }
        } catch (Exception e) {

        }
    }

    public CustomAlertDialog showPopup(Activity a, Hashtable<String, Object> data) {
        log.print("showPopup()");
        // This returns null when there is no activity or the builder fails. If show() itself
        // throws, the unshown dialog is still returned.
        if (a == null) {
            return null;
        }
        CustomAlertDialog dialog = null;
        try {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(a);
            builder.setData(data);
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public void startLaunch() {
        // A new startup thread is made only when none exists, one was never started, or the last
        // one has finished. A running thread is left as it is.
        if (tWorkStartup == null
                || tWorkStartup.getState() == Thread.State.NEW
                || tWorkStartup.getState() == Thread.State.TERMINATED) {
            // The start state is reset to -1 so the new thread begins from the first step.
            mStartState = -1;
            tWorkStartup = new WorkStartupThread();
            tWorkStartup.setName("TCCore-Startup");
            tWorkStartup.setPriority(Thread.NORM_PRIORITY);
            tWorkStartup.start();
        }
    }

    /**
     * The single-argument form keeps the thread's current selection position.
     */
    public void setLaunch(int nState) {
        if (tWorkStartup != null)
            tWorkStartup.setData(nState, tWorkStartup.m_nSelectPos);
    }

    public void setLaunch(int nState, int nSelectIndex) {
        if (tWorkStartup != null)
            tWorkStartup.setData(nState, nSelectIndex);
    }

    public void stopLaunch() {
        if (tWorkStartup != null) {
            // stopThread() asks the loop to end, and interrupt() wakes the thread if it is blocked
            // in a sleep or wait.
            tWorkStartup.stopThread();
            tWorkStartup.interrupt();
        }
        tWorkStartup = null;
    }

    public void onDestroy() {
        log.e("[onDestroy]@@@@@@@@@@@ AppStoped +++@@@@@@@@@@@ ");
        // The static stop flag is set before teardown so that worker threads checking it stop
        // instead of using resources that are being released.
        mbAppStoped = true;
        dealloc();
        stopLaunch();
        DestroyWorkThread();
        // Only the URC model restarts the app after teardown.
        if (MODEL.bIsURCModel == true) {
            restartApp();
        }
        log.e("[onDestroy]@@@@@@@@@@@ AppStoped ---@@@@@@@@@@@ ");
    }

    private boolean FileOpen(String szFileName, boolean bRead) {
        try {
            log.print("[FileOpen] file : " + szFileName);
            // Read mode opens an existing file only; the opened file is stored in the shared field
            // that GetFileChecksum reads.
            if (bRead) {
                is = new RandomAccessFileEX(szFileName, "r");
            } else {
                is = new RandomAccessFileEX(szFileName, "rw");
            }
        } catch (Exception e) {
            log.e("[FileOpen] Exception Message : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public long GetFileChecksum(String szFileName) {
        long dwChecksum = 0;
        byte tmp[] = new byte[1];
        int nFileLen = 0;
        int nChk = 0;

        log.print("[GetFileChecksum] Start");
        try {
            if (FileOpen(szFileName, true) == false) {
                log.print("[GetFileChecksum] FileOpen Error!");
                return 0;
            }

            // The length is cast to int and the file is read one byte per call. An open failure
            // returns 0, and an exception midway returns the sum so far.
            nFileLen = (int) is.length();
            log.print("[GetFileChecksum] FileSize:" + nFileLen);

            for (nChk = 0; nFileLen > nChk; nChk++) {
                is.read(tmp, 0, 1);
                // Each byte is sign-extended to int before shifting, so bytes 0x80 and up add a
                // negative amount. For example, 0x41 at offset 1 adds (65 << 1) | (65 >> 7) = 130,
                // while 0xFF at any offset adds -1, because -1 >> n stays -1. The right shift is
                // applied to the whole int, not rotated within 8 bits.
                dwChecksum += tmp[0] << (nChk % 8) | tmp[0] >> (8 - (nChk % 8));
            }

            is.close();
        } catch (Exception e) {
            log.e("[GetFileChecksum] Exception Message : " + e.getMessage());
            e.printStackTrace();
        }

        log.print("[GetFileChecksum] dwChecksum:" + dwChecksum);
        return dwChecksum;
    }

    public int InitUserData() {
        // Once data is loaded, this returns 1 rather than the parser's earlier result, and the
        // factory-mode check is skipped.
        if (m_bLoadUserData)
            return 1;

        int nRet = mDBParser.Init(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "model.json", StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model.json");

        // A negative parser result leaves user data unloaded. That result is still returned to the
        // caller unchanged after the factory-mode check.
        if (nRet < 0) {
            m_bLoadUserData = false;
        } else {
            m_bLoadUserData = true;
        }

        ///checksum
        try {
            if (true == MODEL.bIsURCModel && true == m_bLoadUserData) {
                File DBFile = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model.json");
                File OEMDBFile = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model_oem.json");
                log.print("[InitUserData] downloadDBFile = " + DBFile + ", OEMDBFile = " + OEMDBFile);
                log.print("[InitUserData] downloadDBFile.exists() = " + DBFile.exists() + ", OEMDBFile.exists() = " + OEMDBFile.exists());

                if (DBFile.exists() &&
                        OEMDBFile.exists()) {
                    log.print("[InitUserData] downloadDBFile.length() = " + DBFile.length() + ", OEMDBFile.length() = " + OEMDBFile.length());
                    // The sizes are compared first so that both files are read for a checksum only
                    // when their lengths already match.
                    if (DBFile.length() == OEMDBFile.length()) {
                        log.print("[InitUserData] m_pRMS = " + m_pRMS);
                        long dwChecksum = GetFileChecksum(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model.json");
                        long dwChecksum_OEM = GetFileChecksum(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "core_model_oem.json");
                        log.print("[InitUserData] dwChecksum = " + dwChecksum + ", dwChecksum_OEM = " + dwChecksum_OEM);

                        // Matching checksums mean the downloaded database equals the OEM copy, so
                        // the app stays in factory mode and treats the database as not downloaded.
                        if (dwChecksum == dwChecksum_OEM) {
                            mSystemSettings.SetFactoryMode(true);
                            m_bDBDownloaded = false;
                        } else {
                            mSystemSettings.SetFactoryMode(false);
                            m_bDBDownloaded = true;
                        }
                    } else {
                        mSystemSettings.SetFactoryMode(false);
                        m_bDBDownloaded = true;
                    }
                } else {
                    mSystemSettings.SetFactoryMode(false);
                    m_bDBDownloaded = true;
                }
            } else {
                mSystemSettings.SetFactoryMode(true);
                m_bDBDownloaded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRet;
    }

    /**
     * This expects sData to hold at least iLength bytes, since the copies index it without their
     * own bounds check.
     */
    boolean ProcessAuthErr(byte[] sData, int iLength) {
        byte[] sBufferTemp = new byte[4];
        int nDataLen = 0;
        int nData = -1;

        try {
            if (sData != null) {
                // The payload is a 4-byte length followed by the value. With 4 bytes or fewer,
                // nData stays -1 and the generic text is shown.
                if (iLength > 4) {
                    System.arraycopy(sData, 0, sBufferTemp, 0, 4);
                    nDataLen = DBParser.ByteToInt(sBufferTemp);
                    DBParser.memset(sBufferTemp, 4);

                    // The second field is nDataLen bytes long. A value shorter than 4 bytes leaves
                    // the cleared tail of the buffer as zeros, and a value longer than 4 throws,
                    // which the outer catch absorbs.
                    System.arraycopy(sData, 4, sBufferTemp, 0, nDataLen);
                    nData = DBParser.ByteToInt(sBufferTemp);
                }

                log.print("[ProcessAuthErr] nDataLen:" + iLength + " nData:" + nData);
                ITCData.Noti1_Info pPopupInfo = new ITCData.Noti1_Info();
                pPopupInfo.strTitle = "Authentication Error";
                // Only codes 0 to 2 have their own text; any other code, including -1, falls back
                // to "Communication Error."
                if (nData >= 0 && nData < 3) {
                    switch (nData) {
                        case 0:
                            pPopupInfo.strText = "Check License Key.";
                            break;
                        case 1:
                            pPopupInfo.strText = "Check Android Device MAC Address.";
                            break;
                        case 2:
                            pPopupInfo.strText = "Communication Error.";
                            break;
                    }
                } else {
                    pPopupInfo.strText = "Communication Error.";
                }

                pPopupInfo.bAlert = false;
                pPopupInfo.nTimeout = 5;
                pPopupInfo.nModuleUsing = 1;

                // The popup goes through timer id 1 with no delay. The method returns false on
                // every path, whether or not a popup was queued.
                SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1, 0, pPopupInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * These are keys for setFlagMacro; alloc() and dealloc() both clear BUSY_MACRO.
     */
    public enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    
    }

    boolean getEncPswd( byte[] pData, int nDataLen )
    {
        boolean bRtnError = false;

        m_pRtnKeyCode = new byte[m_szPassword.length()+1]; // for 0

        log.print("[getEncPswd] m_szPassword length:"+m_szPassword.length());

        if( pData == null )
            return false;

        try
        {
            for(int i=0; i<nDataLen; i++)
            {
                log.print("[getEncPswd] pData["+i+"]:"+pData[i]);
            }

            int nSumKeyCode = 0;
            int nDDMask = 0;

            // sum of the first four bytes, taken as unsigned
            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            log.print("[getEncPswd] nSumKeyCode:"+nSumKeyCode);
            m_nCheckSumKeyCode = nSumKeyCode;
            m_nCheckSumKeyCode &= 0x000000FF;

            log.print("[getEncPswd] m_nCheckSumKeyCode:"+m_nCheckSumKeyCode);

            int i=0;
            for(i = 0; i < m_szPassword.length(); i++)
            {
                m_pRtnKeyCode[i] = (byte) m_szPassword.charAt(i);
                m_pRtnKeyCode[i] ^= m_nCheckSumKeyCode;

            }

            m_pRtnKeyCode[i] = 0;
            m_pRtnKeyCode[i] ^= m_nCheckSumKeyCode;

            i++;
            m_nRtnKeyCodeLen = i;

            bRtnError = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bRtnError;
    }

    boolean CheckEncPwd()
    {
        boolean bRtnError = false;

        if( m_nRtnKeyCodeLen < 0 )
            return false;

        try
        {
            byte[] bPacket = new byte[m_nRtnKeyCodeLen + 4];

            log.print("[CheckEncPwd] m_nRtnKeyCodeLen:"+m_nRtnKeyCodeLen);
            System.arraycopy( DBParser.IntToByte(m_nRtnKeyCodeLen), 0, bPacket, 0, 4);
            System.arraycopy( m_pRtnKeyCode, 0, bPacket, 4, m_nRtnKeyCodeLen );

            m_wCmd = 5002;
            if (true == m_pConnBS.SendPacket(m_wCmd, bPacket, m_nRtnKeyCodeLen + 4, true, 3000)) {
                bRtnError = true;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bRtnError;
    }

    public boolean CheckAuth()
    {
        boolean bRetn = true;

        try
        {
            log.print("[CheckAuth] m_bIsBusyMacro = true");
            setFlagMacro(FlagMacro.BUSY_MACRO, true);

            log.print("[CheckAuth] CheckAuth ClientID:"+m_nClientID );
            log.print("[CheckAuth] CheckAuth m_pArrPF:"+m_pArrPF.size() );

            if( m_nClientID == -1 )
            {
                m_pProfileDB = m_pArrPF.get(tWorkStartup.getPosition());
                m_szMyProfileName = m_pProfileDB.szFileName;

                String szFileName = m_szMyProfileName;

                log.print("[CheckAuth] szFileName:"+szFileName);

                // get client id from profile file
                int nStartIndex = szFileName.indexOf("_O") + 2;
                String szTmp = szFileName.substring(nStartIndex);
                int nEndIndex = szTmp.indexOf("_");
                szTmp = szTmp.substring(0, nEndIndex );
                m_nClientID = Integer.parseInt(szTmp, 16);

            }

            m_bCheckAuth = true;

            m_bLoginProcess = true;

            log.print("[CheckAuth] CheckAuth ClientID:"+m_nClientID );

            log.print("[CheckAuth] REQ_AUTH MAC:"+DBParser.getMACID(m_struAdaptInfo.Address) );

            // REQ_AUTH: client id followed by the MAC address
            byte[] bPacket = new byte[6+4];
            System.arraycopy( DBParser.IntToByte(m_nClientID), 0, bPacket, 0, 4);
            System.arraycopy( m_struAdaptInfo.Address, 0, bPacket, 4, 6);

            if( SendToBS(5001, bPacket, 6+4, true, 1000*10) != 1 ) {

                if( m_nAuthRetryCount-- > 0 )
                {
                    log.print("Auth Fail ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    log.print("[CheckAuth] SetTimer(TimerType.TIMER_CHECKAUTH, 1000)");
                    SetTimer(ITCData.TimerType.TIMER_CHECKAUTH, 1000);
                }
                else
                {
                    StopNoti2();
                    ((LauncherMainModule)mApp.getModuleManager().getModule(0)).dismissProgressDialog();

                    ITCData.Noti2_Info n2Data = new ITCData.Noti2_Info();
                    n2Data.strTitle = "Communication Error";
                    n2Data.strText = "Unexpected response from the basestation.";
                    n2Data.bAlert = false;
                    n2Data.nTimeout = -1;
                    n2Data.btn1 = "Retry";
                    n2Data.btn2 = "Cancel";
                    n2Data.bShowCore = false;
                    n2Data.nModuleUsing = 1;

                    ShowCommunicationError( n2Data );

                    log.print("[CheckAuth] REQ_AUTH Fail!");
                    log.print("[CheckAuth] CloseBS()");
                    CloseBS();
                    m_bCheckAuth = false;
                }

                bRetn = false;
            }

            log.print("[CheckAuth] m_pRecvBSData.nCmd:"+m_pRecvBSData.nCmd);
            if (m_pRecvBSData.nCmd != 5099 && m_pRecvBSData.nCmd != -1) {
                log.print("[CheckAuth] finish Noti2");
            }
            else
            {
                bRetn = false;
            }

            log.print("[CheckAuth] m_bIsBusyMacro = false");

        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.e("[CheckAuth] m_bIsBusyMacro = false");

            bRetn = false;
        }
        finally
        {
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
        }

        log.print("[CheckAuth] CheckAuth End : " + bRetn);

        return bRetn;
    }

    public boolean LogoutAuth()
    {
        boolean bReturn = false;

        if( m_pConnBS == null ) {
            log.print("[FactoryDefault] LogoutAuth error return: m_pConnBS==null");
            return bReturn;
        }

        try
        {
            if( m_nClientID < 0 )
                return true;

            log.print("[LogoutAuth] LogoutAuth ClientID:" + m_nClientID);

            log.print("[LogoutAuth] AUTH_LOGOUT MAC:" + DBParser.getMACID(m_struAdaptInfo.Address));

            // AUTH_LOGOUT
            byte[] bPacket = new byte[6 + 4];
            System.arraycopy(DBParser.IntToByte(m_nClientID), 0, bPacket, 0, 4);
            System.arraycopy(m_struAdaptInfo.Address, 0, bPacket, 4, 6);

            if (SendToBS(5006, bPacket, 6 + 4, true, 1000 * 5) != 1) {
                log.print("[LogoutAuth] AUTH_LOGOUT Fail!");
                log.print("[LogoutAuth] CloseBS()");
                CloseBS();
            }
            else
            {
                bReturn = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        log.print("[LogoutAuth] CheckAuth End");

        return bReturn;
    }

    public String CreateMultiFolder(String szFileName) {
        String szPath = "";

        // unique folder name: MYYYYMMDDHHMMSS
        try {
            log.print("[CreateMultiFolder] Start");
            if(szFileName == null || szFileName.equals("")) {
                szFileName = "My Home";
            }

            Calendar cal = Calendar.getInstance();
            szPath = "M"+String.format("%04d%02d%02d%02d%02d%02d",
                    cal.get(Calendar.YEAR)
                    ,cal.get(Calendar.MONTH)+1
                    ,cal.get(Calendar.DAY_OF_MONTH)
                    ,cal.get(Calendar.HOUR_OF_DAY)
                    ,cal.get(Calendar.MINUTE)
                    ,cal.get(Calendar.SECOND)
            );

            // create multibase folder
            m_pUtil.mkdir(StorageHelper.getInternalDataDir()+"/"+szPath);
            log.print("[CreateMultiFolder] Create New File");

            // create multibase.cfg
            File file = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");

            boolean bIsCurr = false;

            ITCData.TcAndroid_MultiCFG data = new ITCData.TcAndroid_MultiCFG();
            data.szFileName = szFileName;
            data.szFolder = szPath+"/";

            if( file.exists() == false )
            {
                m_pArrMultiCFG.clear();
                bIsCurr = true;

                data.bIsCurr = bIsCurr;
                m_szMultiPath = data.szFolder;
                m_szMultiFile = szFileName;
            }
            else
            {
                data.bIsCurr = false;
            }

            m_pArrMultiCFG.add( data );

            WriteMultiCFG();

        } catch(Exception e) {
            e.printStackTrace();
        }

        log.print("[CreateMultiFolder] szPath:"+szPath+"/"+" szFile:"+szFileName);

        return szPath+"/";
    }

    public boolean DeleteMultiFolder( String szFolder )
    {
        boolean bFindFile = false;
        boolean bRetn = false;

        try {
            boolean bIsCurr = false;

            log.print("[DeleteMultiFolder] szFolder:" + szFolder);

            for (int i = 0; i < m_pArrMultiCFG.size(); i++) {
                String szTmp = m_pArrMultiCFG.get(i).szFolder;
                if (szFolder.equals(szTmp)) {
                    log.print("[DeleteMultiFolder] Find szFolder:" + szFolder);
                    m_pArrMultiCFG.remove(i);
                    bFindFile = true;
                    break;
                }
            }

            // make sure curr path exists
            bIsCurr = false;
            for (int i = 0; i < m_pArrMultiCFG.size(); i++) {
                boolean bTmp = m_pArrMultiCFG.get(i).bIsCurr;

                if (bTmp == true) {
                    bIsCurr = true;
                    break;
                }
            }

            if( bIsCurr == false )
            {
                m_pArrMultiCFG.get(0).bIsCurr = true;
            }

            // update multibase.cfg
            if( bFindFile )
            {
                WriteMultiCFG();
            }

            bRetn = m_pUtil.DeleteDir(StorageHelper.getInternalDataDir()+"/"+szFolder);

        }
        catch(Exception e)
        {
            e.printStackTrace();

            bRetn = bFindFile;
        }

        log.print("[DeleteMultiFolder] End");

        return bRetn;
    }

    public boolean ModifyMultiFile( String szFolder, String szFileName )
    {
        boolean bFindFile = false;
        boolean bRetn = false;

        try {
            log.print("[ModifyMultiFile] szFName:" + szFileName);

            for (int i=0; i<m_pArrMultiCFG.size(); i++) {
                String szTmp = m_pArrMultiCFG.get(i).szFolder;

                if(szFolder.equals( szTmp ) ) {
                    log.print("[ModifyMultiFile] Find szFolder:" + szFolder);
                    m_pArrMultiCFG.get(i).szFileName = szFileName;

                    bFindFile = true;
                    break;
                }
            }

            // update multibase.cfg
            if( bFindFile )
            {
                WriteMultiCFG();
            }

            bRetn = bFindFile;
        }
        catch(Exception e)
        {
            e.printStackTrace();

            bRetn = false;
        }

        log.print("[ModifyMultiFile] end");

        return bRetn;
    }

    public boolean LoadMultiFile(String szFolder) {

        boolean bRetn = false;

        try {
            log.print("[LoadMultiFile] szFolder:" + szFolder);

            if (m_szMultiPath.equals(szFolder)) {
                m_byTypePopUp = 0;
                ITCData.Run_Data_Default pRunData = new ITCData.Run_Data_Default();
                pRunData.nRoomID = mDBParser.getDefaultRoomID();
                pRunData.nDeviceID = -1;
                pRunData.nPageID = -1;

                ITCData.Module_WParam wParam = new ITCData.Module_WParam();
                wParam.nData = 1;

                ITCData.Module_LParam lParam = new ITCData.Module_LParam();
                lParam.pRunData = pRunData;

                try {
                    log.print("[LoadMultiFile] MC_RUN_MODULE : DefaultActivity");
                    ModuleCommandProc(7, wParam, lParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else
            {
                boolean bFindFile = false;
                bRetn = false;

                for (int i = 0; i < m_pArrMultiCFG.size(); i++) {

                    log.print("[ModifyMultiFile] m_pArrMultiCFG szFolder:" + m_pArrMultiCFG.get(i).szFolder);

                    String szTmp = m_pArrMultiCFG.get(i).szFolder;
                    if (szFolder.equals(szTmp)) {
                        log.print("[ModifyMultiFile] Find szFolder:" + szFolder);
                        m_pArrMultiCFG.get(i).bIsCurr = true;

                        bFindFile = true;
                        bRetn = true;
                    } else {
                        m_pArrMultiCFG.get(i).bIsCurr = false;
                    }
                }

                // update multibase.cfg
                if (bFindFile) {
                    WriteMultiCFG();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        log.print("[LoadMultiFile] end");

        return bRetn;
    }

    private boolean CheckMultiCFG() {

        log.print("[CheckMultiCFG] Start");

        boolean bRetn = false;

        File file1 = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");
        File file2 = new File(StorageHelper.getInternalDataDir(), "model.json");
        File file3 = new File(StorageHelper.getInternalDataDir(), "core_model.json");

        if( file1.exists() == false && file2.exists() == false && file3.exists() == false )
            bRetn = false;
        else
            bRetn = true;

        log.print("[CheckMultiCFG] bRetn:"+bRetn);

        return bRetn;
    }

    public boolean WriteMultiCFG()
    {

        try
        {
            log.print("[WriteMultiCFG] Start");

            File file = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");
            if( file.exists() == true )
            {
                file.delete();
            }

            byte[] bDataBuf;
            RandomAccessFileEX pDB = new RandomAccessFileEX(StorageHelper.getInternalDataDir()+"/multibase.cfg", "rw");

            for( int i=0; i<m_pArrMultiCFG.size(); i++ )
            {
                log.print("[WriteMultiCFG] Write Multibase CFG File i:"+i+" szFileName:"+m_pArrMultiCFG.get(i).szFileName);

                // write filename
                bDataBuf = DBParser.IntToByte(m_pArrMultiCFG.get(i).szFileName.getBytes().length); pDB.write(bDataBuf);
                bDataBuf = m_pArrMultiCFG.get(i).szFileName.getBytes(); pDB.write(bDataBuf);

                // write folder name
                bDataBuf = DBParser.IntToByte(m_pArrMultiCFG.get(i).szFolder.getBytes().length); pDB.write(bDataBuf);
                bDataBuf = m_pArrMultiCFG.get(i).szFolder.getBytes(); pDB.write(bDataBuf);

                // write current file
                if( m_pArrMultiCFG.get(i).bIsCurr == true )
                {
                    String szTmp = "Y";
                    bDataBuf = DBParser.IntToByte(szTmp.length()); pDB.write(bDataBuf);
                    bDataBuf = szTmp.getBytes(); pDB.write(bDataBuf);
                }
                else
                {
                    String szTmp = "N";
                    bDataBuf = DBParser.IntToByte(szTmp.length()); pDB.write(bDataBuf);
                    bDataBuf = szTmp.getBytes(); pDB.write(bDataBuf);
                }
            }

            pDB.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        log.print("[WriteMultiCFG] End");

        return false;
    }

    public String GetCFGPath(int i) {
        return m_pArrMultiCFG.get(i).szFolder;
    }

    public String GetCFGFile(int i) {
        return m_pArrMultiCFG.get(i).szFileName;
    }

    public boolean GetCFGCurr(int i) {
        return m_pArrMultiCFG.get(i).bIsCurr;
    }

    public boolean CompareDBFile() {

        boolean bResult = false;

        try {

            log.print("[CompareDBFile] DB Serial My:" + m_pRMS.m_dwMySerial);

            boolean bModelCount = false;
            long	dwDBChecksum = 0;
            String szTemp = "";

            for (int i = 0; i < m_pRMS.m_pRMSVersion.FileNum; i++) {
                szTemp = m_pRMS.m_pRMSVersion.FileInfo[i].FileName;

                if (szTemp.indexOf("_O") > 0) {
                    if (m_pRMS.m_pRMSVersion.FileInfo[i].FileName.indexOf("_model.json") != -1) {
                        dwDBChecksum = m_pRMS.GetChecksumByFileName(m_pRMS.m_pRMSVersion.FileInfo[i].FileName, "_C");
                        if (m_pRMS.m_dwMySerial == dwDBChecksum) {
                            log.print("[CompareDBFile] Same model.json.");
                            bModelCount = true;
                        } else {
                            break;
                        }
                    }
                }
            }

            if (bModelCount)
                bResult = true;
            else
                log.print("[CompareDBFile] DBFile Version Different[" + dwDBChecksum + "].");

        } catch(Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public boolean StartReceiver()
    {
        boolean bRet = true;

        try
        {
            log.print("[StartReceiver] Start");

            StopReceiver();

            if( m_pCConnReceiver == null )
                m_pCConnReceiver = new CConnReceiver();

            if( m_pCConnReceiverBSS == null )
                m_pCConnReceiverBSS = new CConnReceiverBSS();

            if( m_pConnReceiverESD == null )
                m_pConnReceiverESD = new CConnReceiverESD();

            if( m_pCConnReceiver != null && m_pCConnReceiverBSS != null && m_bUseBSSPort ) {
                bRet = true;

                if( m_pCConnReceiver.Create() == false ) {

                    log.print("[StartReceiver] Receiver Socket Create Fail!");

                    SetTimer(ITCData.TimerType.TIMER_RECEIVERSOCKET, 500);

                    bRet = false;
                }

                if( m_pCConnReceiverBSS.Create() == false ) {

                    log.print("[StartReceiver] ReceiverBSS Socket Create Fail!");

                    SetTimer(ITCData.TimerType.TIMER_BSSSOCKET, 500);

                    bRet = false;
                }
            }

            if (m_bUseBSSPort == true && m_pConnReceiverESD.Create() == false) {
                log.print("[StartReceiver] ReceiverESD Socket Create Fail!");

                SetTimer(ITCData.TimerType.TIMER_ESDSOCKET, 500);

                bRet = false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bRet;
    }

    public boolean StopReceiver()
    {
        try
        {
            if( m_pCConnReceiver != null ) {
                m_pCConnReceiver.Destroy();
                m_pCConnReceiver = null;
            }

            if( m_pCConnReceiverBSS != null ) {
                m_pCConnReceiverBSS.Destroy();
                m_pCConnReceiverBSS = null;
            }

            if( m_pConnReceiverESD != null ) {
                m_pConnReceiverESD.Destroy();
                m_pConnReceiverESD = null;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    boolean getMACProfileInfo()
    {
        try
        {
            RandomAccessFileEX pDB = new RandomAccessFileEX(StorageHelper.getInternalDataDir()+"/"+m_szMultiPath+"dbprofile.cfg", "r");

            pDB.read( m_pProfileBS.mac, 0, 6 );

            byte[] szTmp = new byte[4];
            pDB.read( szTmp, 0, 4 );

            int nTmp = DBParser.ByteToInt(szTmp);

            szTmp = new byte[nTmp];
            pDB.read( szTmp, 0, szTmp.length );

            m_szMyProfileName = DBParser.ByteToString(szTmp);

            String szFileName = m_szMyProfileName;
            log.print("[GetMACProfileInfo] szFileName:"+szFileName);

            // get client id from profile file
            int nStartIndex = szFileName.indexOf("_O") + 2;
            String szTmp2 = szFileName.substring(nStartIndex);
            int nEndIndex = szTmp2.indexOf("_");
            szTmp2 = szTmp2.substring(0, nEndIndex );
            m_nClientID = Integer.parseInt(szTmp2, 16);

            log.print("[GetMACProfileInfo] m_nClientID:"+m_nClientID);

            // number of basestation lookups by MAC
            int nRetry = 2;

            if( mStartState < 6 )
            {
                if(m_bOffSite) {
                    pDB.close();
                    return true;
                }

                log.print("[GetMACProfileInfo] m_nStartupRetry : "+ m_nStartupRetry);
                if( m_nStartupRetry > 0 ) {
                    pDB.close();
                    return false;
                }

                nRetry = 3;
            }

            m_bSearchBS = true;

            log.print("[GetMACProfileInfo] m_bLoadingRoomlist : "+ m_bLoadingRoomlist);

            if( mSystemSettings.getUseRemoteAccess() == false || ( mSystemSettings.getUseRemoteAccess() == true && 3 != SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1)) )
            {
                while( true )
                {
                    m_dwBS_IP = m_pConnBS.GetIPAddressByMAC( m_pProfileBS.mac, true ) ;

                    if( 0 != m_dwBS_IP ) {
                        break;
                    }

                    if( (--nRetry) == 0 )
                        break;
                }
            }

            m_bSearchBS = false;

            if(m_dwBS_IP != 0) {
                m_dwLastDB_IP = m_dwBS_IP;

                StartReceiver();
            }

            log.print("[GetMACProfileInfo] m_dwBS_IP:"+m_dwBS_IP);

            pDB.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();

            log.e("[GetMACProfileInfo] "+e.getMessage());
        }

        m_bSearchBS = false;

        return (m_dwBS_IP != 0);
    }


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
                SetButtonState(BTN_PRESS);
                if (mSystemSettings != null) mSystemSettings.notifyTouchEvent();
                break;
            case MotionEvent.ACTION_MOVE: //2
                if (mSystemSettings != null) mSystemSettings.notifyTouchEvent();
                break;
            // ACTION_UP falls through on purpose, so UP and CANCEL both release the button and
            // wake the send thread.
            case MotionEvent.ACTION_UP: //1
                
            case MotionEvent.ACTION_CANCEL: //3
                SetButtonState(BTN_NORMAL);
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
                                SetButtonState(BTN_PRESS);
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
                            SetButtonState(BTN_NORMAL);
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (action == KeyEvent.ACTION_DOWN) {
                            if (hardDownRepeat > 1) {
                                return true;
                            } else {
                                SetButtonState(BTN_PRESS);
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
                            SetButtonState(BTN_NORMAL);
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
                        SetTimer(ITCData.TimerType.TIMER_RECONNECT, 0);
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
                            SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 100, m_nRunRoomID, null);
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

    // Returns 1 when nothing further happens, 2 while waiting for an end action, 3 when the remote macro was ended
    public int SocketCommandProc(int nCmd, byte []byData, int nDataLen, String sessionId){
        int nRetCode = 1;
        boolean bCallEndMacro = false;
        try {
            log.print("[SocketCommandProc]\t\t\t\t\t\t\t"+"nCmd : "+nCmd + ", sessionId : " + sessionId);
            // m_nRecvStep is 1 while the packet is dispatched and 2 once the switch has finished.
            // A value of 1 seen elsewhere means dispatch did not complete.
            m_bRecvNack = false;
            m_nRecvStep = 1;

            // The buffer is reused across packets and only grows, so it can be longer than the
            // current packet. Readers must go by nDataLen, not byData.length.
            if(m_pRecvBSData.byData.length < nDataLen){
                m_pRecvBSData.byData = null;
                m_pRecvBSData.byData = new byte[nDataLen];
            }

            m_pRecvBSData.nCmd = nCmd;
            m_pRecvBSData.nDataLen = nDataLen;
            // With a null byData nothing is copied, so the buffer keeps its earlier bytes while
            // nCmd and nDataLen are set for this packet.
            if(byData!=null)
                System.arraycopy(byData, 0, m_pRecvBSData.byData, 0, nDataLen);

            ModuleManager moduleManager = mApp.getModuleManager();

            // The main module and NetworkManager see every packet, including NACKs and unknown
            // commands, before the switch runs.
            MainModule mainmodule = (MainModule) moduleManager.getModule(1);
            mainmodule.onRecvBSData(m_pRecvBSData);

            NetworkManager.getInstance().receive(sessionId, m_pRecvBSData);

            switch (nCmd) {
                case 3:
                    log.print("[SocketCommandProc] ROOMS_CMD_ACK");
                    break;
                case 15:
                {
                    log.print("[SocketCommandProc] ROOMS_CMD_END_OFF dismissProgressDialog");
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    m_bWaitEndAction = false;
                    // The wake lock is released only if case 2011 took it, so it is released
                    // exactly once per taken lock.
                    if (m_bReqScreenOptRestore) {
                        mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                        m_bReqScreenOptRestore = false;
                    }
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    mSystemSettings.RemoveCoverViewForMacro();
                    if (KioskHelper.getInstance().isKiosk()) {
                        moduleManager.finishAllModule(13);
                    } else {
                        moduleManager.finishAllModule(2);
                        mainmodule.clearSubMenu();
                    }
                    // The device ID is cleared before the title bar gets timer 107, so the title
                    // bar shows no running device.
                    ITCData.Meta_Data metaData = m_pRoomManager.GetMetaData(m_nRunRoomID);
                    metaData.nDeviceID = -1;
                    TitleBar titleBar = TCApp.getTitleBar();
                    if (titleBar != null) {
                        titleBar.SetUiTimer(107, 0, metaData);
                    }
                    // After a power-off macro, the running device goes back to the room's startup
                    // device. The UI returns to main (or closes all modules in kiosk mode) unless
                    // module 2 is already on top. This runs on the UI thread because it is started
                    // from the socket path.
                    if (m_bProcessingPowerOFF) {
                        log.print("[SocketCommandProc]========================================");
                        log.print("[SocketCommandProc] END POWER OFF");
                        log.print("[SocketCommandProc]========================================");
                        m_nRunDeviceID = mDBParser.getRoomData(m_nRunRoomID).info.obj.startup_dev;
                        if (moduleManager == null || moduleManager.getTopRunning() != 2) {
                            TCApp.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (KioskHelper.getInstance().isKiosk()) {
                                        TCApp.getInstance().getModuleManager().finishAllModule(13);
                                    } else {
                                        TCApp.getInstance().getModuleManager().gotoMain();
                                    }
                                }
                            });
                        }
                        m_bProcessingPowerOFF = false;
                        StopNotiWait1();
                        SetTimer(ITCData.TimerType.TIMER_STOPNOTI, 0);
                    }
                    bCallEndMacro = true;
                    break;
                }
                case 20:
                    log.print("[SocketCommandProc] PWR_CMD_ACK");
                    break;
                case 41:
                    log.print("[SocketCommandProc] IPCAM_CMD_ACK");
                    ParseIPCamInfo(byData, nDataLen);
                    break;
                case 2011:
                {
                    log.i("[SocketCommandProc] CMD_START_ACTION");

                    // Keep the screen on until the end action arrives
                    final int m_ScreenOpt = mSystemSettings.m_RCSetupData.m_ScreenOpt;

                    if(m_ScreenOpt != 1)
                    {
                        mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                        m_bReqScreenOptRestore = true;
                    }

                    m_bWaitEndAction = true;
                    m_bVolPopupProcess = false;
                    log.print("[SocketCommandProc]m_bUseBSSPort:" + m_bUseBSSPort);
                    // With the BSS port the button state goes out by the new path. Otherwise the
                    // SEND_BTN_STATE macro flag is raised and the new path is switched off.
                    if (m_bUseBSSPort == true) {
                        m_bNewBtnStatSend = true;
                    } else {
                        setFlagMacro(FlagMacro.SEND_BTN_STATE, true);
                        m_bNewBtnStatSend = false;
                    }
                    break;
                }
                // There is no break here, so a scene end goes through the same cleanup as
                // CMD_END_ACTION.
                case 8404:
                    log.i("[SocketCommandProc] ROOM_SCENE_ACTION_END");
                case 2012:
                {
                    log.D("[SocketCommandProc] CMD_END_ACTION");
                    setFlagMacro(FlagMacro.SCENE_ACTION, false);
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    m_bCCCPowerMacro = false;
                    m_bWaitEndAction = false;
                    setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    tWorkMacro.PlayAction_Remote();
                    bCallEndMacro = true;
                    break;
                }
                case 2013:
                {
                    log.D("[SocketCommandProc] CMD_INDI_STATE");
                    m_nSendErrCnt = 0;
                    m_bWaitDelay = true;
                    StatusBar statusBar = TCApp.getStatusBar();
                    if(statusBar != null)
                        statusBar.setTransmit();
                    break;
                }
                case 2015:
                    log.print("[SocketCommandProc] CMD_ACTION_JUMP");
                    TimeCheck.print("[SpeedTest] Recv Action Jump");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    break;
                case 2016:
                    log.print("[SocketCommandProc] CMD_ACTION_TEXT");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2017:
                    TimeCheck.print("[SpeedTest] Recv ACTION_VOLUME_INDI");
                    log.print("[SocketCommandProc] CMD_ACTION_VOLUME_INDI");
                    CreateWorkThread();
                    m_bVolPopupProcess = true;
                    m_bDMSVolume = true;
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    break;
                case 2018:
                    log.print("[SocketCommandProc] CMD_ACTION_VOLUME_MUTE");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    tWorkMacro.PlayAction_Remote();
                    break;
                case 2019:
                    log.print("[SocketCommandProc] CMD_ACTION_MUTE_RESULT");
                    break;
                case 2021:
                    log.print("[SocketCommandProc] CMD_ACTION_AVR_VOLUME_INDI");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2024:
                    log.print("[SocketCommandProc] CMD_ACTION_VOL_INDI_LIST");
                    // 2024 is treated as a volume list only when BASESTATION_PACKET_VERSION is 1.
                    // For any other version it just ends the remote macro.
                    if(BASESTATION_PACKET_VERSION == 1){
                        m_bVolPopupProcess = true;
                        m_bDMSVolume = true;
                        CreateWorkThread();
                        tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                        break;
                    }
                    bCallEndMacro = true;
                    break;
                case 2030:
                    log.print("[SocketCommandProc] ACTION_AVR_DRAG_VOLUME_INDI");
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2033:
                    log.print("[SocketCommandProc] CMD_ACTION_VOL_INDI_EX_LIST");
                    m_bVolPopupProcess = true;
                    m_bDMSVolume = true;
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    break;
                case 2035:
                {
                    log.print("[SocketCommandProc] CMD_ACTION_FAVORITE_DB");
                    FavoriteFragment fragment = TCApp.getMainActivity().getFavoriteFragmentModulePopup();
                    if(fragment != null) {
                        fragment.m_pMainFav.m_ComTMS.parseFavoritesData(byData);
                        boolean bwait = fragment.isWaitingData();
                        log.print("[SocketCommandProc] CMD_ACTION_FAVORITE_DB isWaitingData : " + bwait);
                        if (bwait == true) // the favorite popup is waiting for its data
                            fragment.loadData();
                    }
                    break;
                }
                case 2106:
                    log.print("[SocketCommandProc] KP_LCD_CTRL");
                    SocketCommandProc_UDP(nCmd, byData, nDataLen);
                    break;
                case 4365:
                    log.print("[SocketCommandProc] EVENT_NOTI_CMD_ACK nDataLen:" + nDataLen);
                    // An event notification ACK with no payload is only logged.
                    if(nDataLen > 0) {
                        UpdateEventNoti(byData);
                    }
                    break;
                case 4366:
                {
                    log.print("[SocketCommandProc] EVENT_NOTI_CMD_END_ACT");
                    setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
                    m_bWaitEndAction = false;
                    if (m_bReqScreenOptRestore) {
                        mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
                        m_bReqScreenOptRestore = false;
                    }
                    CreateWorkThread();
                    tWorkMacro.SetAction_Remote(nCmd, byData, nDataLen);
                    bCallEndMacro = true;
                    break;
                }
                case 5004:
                    // The auth ID is read from the start of the payload, and the access-code error
                    // count is reset on success.
                    m_nAuthID = DBParser.ByteToInt(byData);
                    Auth_OK = true;
                    m_nAccessCodeErrCnt = 0;
                    m_bLoginProcess = false;
                    log.e("[SocketCommandProc]~~~~~~~~~~~DataMap.VALID_AUTH_ID~~~~~~~~~~~~");
                    // An already-running session (state 6) without a Wi-Fi change, or a factory
                    // start, only records the auth ID and does not touch the launch state.
                    if ((mStartState == 6 && !m_bChangeWifi) || m_bFactoryStart) {
                        break;
                    }
                    log.print("[SocketCommandProc] VALID_AUTH_ID m_nAuthID:" + m_nAuthID);
                    log.print("[Startup] 444 next => " + ITCData.StartType.toString(5));
                    // The launch state never moves backwards. setLaunch(5) runs only while the
                    // start state is 5 or below.
                    if (mStartState <= 5) {
                        setLaunch(5);
                    }
                    m_bLocalSuccess = true;

                    break;

                case 5005:
                    Auth_OK = false;
                    log.print("[SocketCommandProc] INVALID_AUTH_ID m_wCmd:" + m_wCmd);
                    // When the last command was 9999, an invalid auth clears Auth_OK and does
                    // nothing else.
                    if(m_wCmd == 9999){

                        break;
                    }

                    // In state 6 no dialog is shown. Five retries are armed and the auth check is
                    // left to timer 39.
                    if (mStartState == 6) {
                        m_nAuthRetryCount = 5;
                        log.print("[SocketCommandProc] SetTimer(TimerType.TIMER_CHECKAUTH, 1000)");
                        SetTimer(ITCData.TimerType.TIMER_CHECKAUTH, 10);
                        break;
                    }
                    // Before state 6 the login is locked and a one-button dialog with no timeout
                    // is posted through timer 1.
                    if (mStartState < 6) {
                        ITCData.Noti1_Info nidata = new ITCData.Noti1_Info();
                        nidata.strTitle = "Wrong Access Code:";
                        nidata.strText = "The access code you entered is incorrect.\n";
                        nidata.strText += "Please try again.";
                        nidata.btn = "Try Again";
                        nidata.bAlert = false;
                        nidata.nTimeout = -1;
                        nidata.bShowCore = false;
                        nidata.nModuleUsing = 202;

                        m_bLoginLock = true;

                        log.print("[SocketCommandProc] m_bLoginLock = true");

                        SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1,10, nidata, null);
                    }
                    break;

                case 5098:
                    log.print("[SocketCommandProc] AUTH_ACK nDataLen:"+nDataLen +" m_wCmd:" + m_wCmd);
                    m_bLoadingRoomlist = false;
                    if(m_bFactoryStart){
                        break;
                    }
                    ProcessAuthAck(m_wCmd, nDataLen, byData);
                    break;
                case 5099:
                    log.print("[SocketCommandProc] AUTH_NACK");
                    if(m_bFactoryStart){
                        break;
                    }
                    ProcessAuthNack(m_wCmd, nDataLen, byData);

                    break;
                case 8400:
                    log.print("[SocketCommandProc] ROOM_SCENE_ACK");
                    break;
                case 8401:
                    log.print("[SocketCommandProc] ROOM_SCENE_NACK");
                    setFlagMacro(FlagMacro.SCENE_ACTION, false);
                    break;
                case 65533:
                    SetCloseSocketCounter();
                    break;
                case 65534:
                    log.print("[SocketCommandProc] CMD_NACK");
                    m_bWaitEndAction = false;
                    m_bRecvNack = true;
                    break;
                default:
                    break;
            }
            m_nRecvStep = 2;

            // A pending end action takes priority. The close-socket counter is reset on every
            // packet and 2 is returned, so EndMacro_Remote is not called even if bCallEndMacro was
            // set.
            if (m_bWaitEndAction) {
                SetCloseSocketCounter();
                nRetCode = 2;
            } else {
                log.debug("[SocketCommandProc] bCallEndMacro:" + bCallEndMacro);
                // The macro is ended only when NetworkManager has no request outstanding.
                // Otherwise the method returns 1 and the end is left for later.
                if(bCallEndMacro && !NetworkManager.getInstance().isRequest()){
                    EndMacro_Remote();
                    nRetCode = 3;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return nRetCode;
    }

    /**
     * Sends the run request for a meta device in the current room, then opens the module for that
     * device.
     */
    public void RunMetaDevice(ITCData.RunMetaData pRunMeta)
    {
        // A null request or device ID -1 sends nothing and changes no state.
        if (pRunMeta==null) return;
        if (pRunMeta.nDeviceID==-1) return;
        log.print("[RunMetaDevice] Start DeviceID:" + pRunMeta.nDeviceID);
        try {
            // The payload is 8 bytes: the room ID in bytes 0–3 and the device ID in bytes 4–7,
            // each from DBParser.IntToByte.
            byte[] byChunk = new byte[8];
            byte[] byTemp = null;
            byTemp = DBParser.IntToByte(m_nRunRoomID);
            System.arraycopy(byTemp, 0, byChunk, 0, 4);
            byTemp = DBParser.IntToByte(pRunMeta.nDeviceID);
            System.arraycopy(byTemp, 0, byChunk, 4, 4);

            // Up to three attempts
            if ((1 != SendToBS(4067, byChunk, 8, true, 3000))
                    && (1 != SendToBS(4067, byChunk, 8, true, 3000))
                    && (1 != SendToBS(4067, byChunk, 8, true, 3000))){
                log.print("[RunMetaDevice]-Send Fail");
            }

            log.print("[RunMetaDevice] LoadDevice");
            // If the device is missing from the database, the run IDs and the SNP service ID keep
            // their previous values.
            TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, pRunMeta.nDeviceID);
            if(device != null){
                m_nRunDeviceID = device.id;
                // The previous-device ID is set to the same value as the current one here, so both
                // name the newly run device.
                m_nRealPrevDeviceID = m_nRunDeviceID;
                log.print("[RunMetaDevice] m_nRunDeviceID :" + m_nRunDeviceID);

                int nAppID = getModuleFlag(device);
                log.print("[RunMetaDevice] GetModuleFlag : " + nAppID);

                // App IDs 4 and 17 set the SNP service ID to -2. Every other ID resets it to -9,
                // its initial value.
                if(nAppID == 4 || nAppID == 17)
                    m_nSNPServiceID = -2;
                else
                    m_nSNPServiceID = -9;

                // An app ID of zero or below opens no module.
                if(nAppID > 0)
                    RunModule(nAppID, 0);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        log.print("[RunMetaDevice] End");
    }

    /**
     * Changes one busy flag under mLockMacro. Only a false-to-true change records the uptime and
     * the caller's stack, so enabling a flag that is already set keeps the first timestamp. Only a
     * true-to-false change reports and clears the tracking state.
     */
    public void setFlagMacro(FlagMacro flag, boolean enable) {
        mLockMacro.lock();
        try {
            long uptime = 0;
            if (flag == FlagMacro.BUSY_MACRO) {
                if (enable && !m_bIsBusyMacro) {
                    mLastMacroEnableUptimeBusy = SystemClock.uptimeMillis();
                    mLastMacroTraceBusy = Thread.currentThread().getStackTrace();
                } else if (!enable && m_bIsBusyMacro) {
                    if (mLastMacroEnableUptimeBusy > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusy;

                        // A flag that stayed set for at least 60 * 1000 ms (one minute) is
                        // reported to MCS when it is finally cleared.
                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable busy. diffUptime: " + uptime);
                        }
                    }

                    // Clearing the send time as well means that, if the flag is set again later,
                    // IsWorkMacro can report it again without waiting out the ten-minute throttle.
                    mLastMacroEnableUptimeBusy = 0;
                    mLastMacroTraceBusy = null;
                    mLastSendToMcsUptimeBusy = 0;
                }

                m_bIsBusyMacro = enable;
            } else if (flag == FlagMacro.BUSY_MACRO_REMOTE) {
                if (enable && !m_bIsBusyMacro_Remote) {
                    mLastMacroEnableUptimeBusyRemote = SystemClock.uptimeMillis();
                    mLastMacroTraceBusyRemote = Thread.currentThread().getStackTrace();
                } else if (!enable && m_bIsBusyMacro_Remote) {
                    if (mLastMacroEnableUptimeBusyRemote > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusyRemote;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable busyRemote. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeBusyRemote = 0;
                    mLastMacroTraceBusyRemote = null;
                    mLastSendToMcsUptimeBusyRemote = 0;
                }

                m_bIsBusyMacro_Remote = enable;
            } else if (flag == FlagMacro.SEND_BTN_STATE) {
                if (enable && !m_bSendBtnStat) {
                    mLastMacroEnableUptimeSendBtnState = SystemClock.uptimeMillis();
                    mLastMacroTraceSendBtnState = Thread.currentThread().getStackTrace();
                } else if (!enable && m_bSendBtnStat) {
                    if (mLastMacroEnableUptimeSendBtnState > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSendBtnState;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable sendBtnState. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeSendBtnState = 0;
                    mLastMacroTraceSendBtnState = null;
                    mLastSendToMcsUptimeSendBtnState = 0;
                }

                m_bSendBtnStat = enable;
            } else if (flag == FlagMacro.SCENE_ACTION) {
                if (enable && !isSceneAction) {
                    mLastMacroEnableUptimeSceneAction = SystemClock.uptimeMillis();
                    mLastMacroTraceSceneAction = Thread.currentThread().getStackTrace();
                } else if (!enable && isSceneAction) {
                    if (mLastMacroEnableUptimeSceneAction > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSceneAction;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable sceneAction. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeSceneAction = 0;
                    mLastMacroTraceSceneAction = null;
                    mLastSendToMcsUptimeSceneAction = 0;
                }

                isSceneAction = enable;
            } else if (flag == FlagMacro.IS_REQUEST) {
                // The IS_REQUEST state lives in NetworkManager rather than in this class, so both
                // the transition check and the final write go through NetworkManager.
                if (enable && !NetworkManager.getInstance().isRequest()) {
                    mLastMacroEnableUptimeIsRequest = SystemClock.uptimeMillis();
                    mLastMacroTraceIsRequest = Thread.currentThread().getStackTrace();
                } else if (!enable && NetworkManager.getInstance().isRequest()) {
                    if (mLastMacroEnableUptimeIsRequest > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeIsRequest;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable isRequest. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeIsRequest = 0;
                    mLastMacroTraceIsRequest = null;
                    mLastSendToMcsUptimeIsRequest = 0;
                }

                NetworkManager.getInstance().setIsRequest(enable);
            }
        } finally {
            mLockMacro.unlock();
        }
    }

    /**
     * Returns true if any macro flag is set or MainModule.IS_INITIALIZING_MAIN is true. Callers
     * use this to hold back or refuse sends. Each flag that has been set for at least one minute
     * is logged at debug level on every call.
     */
    public boolean IsWorkMacro() {
        boolean isBusy = false;
        mLockMacro.lock();
        try {
            if (m_bIsBusyMacro
                    || m_bIsBusyMacro_Remote
                    || m_bSendBtnStat
                    || isSceneAction
                    || NetworkManager.getInstance().isRequest()
                    || MainModule.IS_INITIALIZING_MAIN
            ) {
                isBusy = true;
            }

            if (isBusy) {
                log.v("[IsWorkMacro] m_bIsBusyMacro: " + m_bIsBusyMacro
                        + ", m_bIsBusyMacro_Remote: " + m_bIsBusyMacro_Remote
                        + ", m_bSendBtnStat:" + m_bSendBtnStat
                        + ", isSceneAction: " + isSceneAction
                        + ", isRequest: " + NetworkManager.getInstance().isRequest()
                        + ", isInitMain: " + MainModule.IS_INITIALIZING_MAIN);

                if (m_bIsBusyMacro
                        && mLastMacroEnableUptimeBusy > 0
                        && mLastMacroTraceBusy != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusy;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] busy diff: " + uptime);

                        // Sending the recorded stack trace to MCS is throttled to once per 600 *
                        // 1000 ms (ten minutes) for each flag. mLastSendToMcsUptimeBusy stays 0
                        // until the first report.
                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeBusy >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceBusy) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            // Removes the trailing newline left by the last appended element.
                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] busy diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeBusy = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (m_bIsBusyMacro_Remote
                        && mLastMacroEnableUptimeBusyRemote > 0
                        && mLastMacroTraceBusyRemote != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusyRemote;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] busyRemote diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeBusyRemote >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceBusyRemote) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] busyRemote diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeBusyRemote = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (m_bSendBtnStat
                        && mLastMacroEnableUptimeSendBtnState > 0
                        && mLastMacroTraceSendBtnState != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSendBtnState;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] sendBtnState diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeSendBtnState >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceSendBtnState) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] sendBtnState diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeSendBtnState = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (isSceneAction
                        && mLastMacroEnableUptimeSceneAction > 0
                        && mLastMacroTraceSceneAction != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSceneAction;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] isSceneAction diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeSceneAction >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceSceneAction) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] isSceneAction diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeSceneAction = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (NetworkManager.getInstance().isRequest()
                        && mLastMacroEnableUptimeIsRequest > 0
                        && mLastMacroTraceIsRequest != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeIsRequest;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] isRequest diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeIsRequest >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceIsRequest) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] isRequest diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeIsRequest = SystemClock.uptimeMillis();
                        }
                    }
                }
            }
        } finally {
            mLockMacro.unlock();
        }

        return isBusy;
    }

    /**
     * Reads isSceneAction without taking mLockMacro. m_bSendBtnStat is only logged and does not
     * affect the result.
     */
    public boolean IsWorkScene() {
        log.debug("[IsWorkScene] isSceneAction : " + isSceneAction);
        log.debug("[IsWorkScene] m_bSendBtnStat : " + m_bSendBtnStat);

        return isSceneAction;
    }

    /**
     * Sends the model ID as a 4-byte payload with command 2223 and waits up to 20000 for an
     * acknowledgement. Returns true only when SendToBS returns 1.
     */
    boolean SendPowerCommand() {
        log.print("[SendPowerCommand]-Start");

        int nModelID = mDBParser.getModelID();
        log.print("[SendPowerCommand]-ModelID=" + nModelID);

        int nRetSend = -1;
        boolean APIResult = true;

        byte[] sendBuf = DBParser.IntToByte(nModelID);

        nRetSend = SendToBS(2223, sendBuf, 4, true, 20000);

        if (1 != nRetSend) {
            log.print("[SendPowerCommand]-Send Fail");
            APIResult = false;
        }

        log.print("[SendPowerCommand]-End");
        return APIResult;
    }

    /**
     * Same payload and wait as SendPowerCommand, but with command 2222.
     */
    boolean SendRoomCommand() {
        log.print("[SendRoomCommand]-Start");

        int nModelID = mDBParser.getModelID();
        log.print("[SendRoomCommand]-ModelID=" + nModelID);

        int nRetSend = -1;
        boolean APIResult = true;

        byte[] sendBuf = DBParser.IntToByte(nModelID);

        nRetSend = SendToBS(2222, sendBuf, 4, true, 20000);

        if (1 != nRetSend) {
            log.print("[SendRoomCommand]-Send Fail");
            APIResult = false;
        }

        log.print("[SendRoomCommand]-End");
        return APIResult;
    }

    /**
     * Payload is 8 bytes: popup ID at offset 0 and function index at offset 4. A failed send is
     * retried once, and false is returned only if both attempts fail.
     */
    public boolean SendCameraPopupAction(int nPopupID, int nFncIndex) {
        log.print("[IPCam CameraPopupAction]-Start");

        int nLength = 8; // The size of popup essential data : 32bit * 2

        byte[] sendBuf = new byte[nLength];

        log.print("[IPCam CameraPopupAction]-popupID=" + nPopupID);
        log.print("[IPCam CameraPopupAction]-fncIndex=" + nFncIndex);

        System.arraycopy(DBParser.IntToByte(nPopupID), 0, sendBuf, 0, 4);
        System.arraycopy(DBParser.IntToByte(nFncIndex), 0, sendBuf, 4, 4);

        int nRetSend = -1;
        boolean APIResult = true;

        nRetSend = SendToBS(4502, sendBuf, sendBuf.length, true, 3000);

        if (1 != nRetSend) {
            log.print("[IPCam CameraPopupAction]-Send Fail");

            nRetSend = SendToBS(4502, sendBuf, sendBuf.length, true, 3000);

            log.print("[IPCam CameraPopupAction]-retry Send done");

            if (1 != nRetSend) {
                log.print("[IPCam CameraPopupAction]-Send Fail too.");
                APIResult = false;
            }
        }

        log.print("[IPCam CameraPopupAction]-End");

        return APIResult;
    }

    /**
     * Sends the camera ID as a 4-byte payload with command 4503. Like SendCameraPopupAction, it
     * retries once before returning false.
     */
    public boolean sendCameraPopupSetClose(int cameraId) {
        log.print("[IPCam CameraPopupClose]-Start");

        int nLength = 4;

        byte[] sendBuf = new byte[nLength];

        log.print("[IPCam CameraPopupClose]-cameraId=" + cameraId);

        System.arraycopy(DBParser.IntToByte(cameraId), 0, sendBuf, 0, 4);

        int nRetSend = -1;
        boolean APIResult = true;

        nRetSend = SendToBS(4503, sendBuf, sendBuf.length, true, 3000);

        if (1 != nRetSend) {
            log.print("[IPCam CameraPopupClose]-Send Fail");

            nRetSend = SendToBS(4503, sendBuf, sendBuf.length, true, 3000);

            log.print("[IPCam CameraPopupClose]-retry Send done");

            if (1 != nRetSend) {
                log.print("[IPCam CameraPopupClose]-Send Fail too.");
                APIResult = false;
            }
        }

        log.print("[IPCam CameraPopupClose]-End");

        return APIResult;
    }

    // to send data to Base Station with sending parameters
    public int SendToBSByModule(ITCData.Send_Bs_Data pSnd, ITCData.Recv_Bs_Data pRcv) {
        int nRet = -1;
        log.print("[SendToBSByModule] called");

        if (0 == m_dwBS_IP)
            return -1;

        // Resets m_nRecvStep before sending, so the wait loop below only ends once it reaches 2
        // again after this send.
        m_nRecvStep = 0;
        int nRetSend = -1;

        if (true == IsWorkMacro()) {
            // Command 102 is refused at once while a macro is busy, instead of waiting like the
            // other commands.
            if (pSnd.nCmd == 102)
                return -1;

            log.print("[SendToBSByModule]-Already Working Macro");

            int nWaitCnt = 0;

            // Polls every 90 ms and gives up when nWaitCnt exceeds 10. That is 11 sleeps, about
            // 990 ms, before the recheck below.
            do {
                if (true == IsWorkMacro()) {
                    try {
                        Thread.sleep(90);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    nWaitCnt++;
                    if (10 < nWaitCnt)
                        break;
                } else
                    break;
            } while (true);
        }

        // The macro may still be busy after the wait, or it may have become busy again. In either
        // case the send is refused with -1.
        if (true == IsWorkMacro()) {
            return -1;
        }

        log.print("[SendToBSByModule] SendToBS nCmd : " + pSnd.nCmd + " WaitTime:" + pSnd.nWaitTime);

        nRetSend = SendToBS(pSnd.nCmd, pSnd.byData, pSnd.nDataLen, pSnd.bWaitAck, pSnd.nWaitTime);
        // SendToBS returns 1 on success. Any other positive result closes the connection. A result
        // of zero or below returns without closing.
        if (1 != nRetSend) {
            if (nRetSend > 0) {
                log.print("[SendToBSByModule] CloseBS()");
                CloseBS();
            }

            log.print("[SendToBSByModule] SendToBS FAIL");
            return -1;
        }

        nRet = 1;

        log.print("[SendToBSByModule] SendToBS Wait for return. m_nRecvStep = " + m_nRecvStep);

        int nWaitCount = 0;

        // Sleeps 10 ms per pass. After nWaitCount passes 100 (about 1010 ms) the call returns -2
        // and closes the connection.
        while (2 != m_nRecvStep) {

            if (100 < nWaitCount) {
                nRet = -2;

                if (nRetSend <= 0) {
                    return nRet;
                }

                try {
                    log.print("[SendToBSByModule] CloseBS() nRetSend:" + nRetSend);
                    CloseBS();
                    return nRet;
                } catch (Exception e) {
                    log.e("[SendToBSByModule] Exception Message : " + e.getMessage());
                    e.printStackTrace();
                }

                continue;
            }

            try {
                Thread.sleep(10);
                nWaitCount++;
            } catch (Exception e) {
                log.e("[SendToBSByModule] Exception Message : " + e.getMessage());
                e.printStackTrace();
            }
        }

        // return data information
        pRcv.nCmd = m_pRecvBSData.nCmd;
        pRcv.nDataLen = m_pRecvBSData.nDataLen;
        if (m_pRecvBSData.byData != null) {
            // The buffer is only replaced when it is shorter than the received one. If
            // m_pRecvBSData.byData is null, nCmd and nDataLen are still copied but pRcv.byData is
            // left unchanged.
            if (pRcv.byData.length < m_pRecvBSData.byData.length) {
                pRcv.byData = new byte[m_pRecvBSData.nDataLen];
            }

            pRcv.nDataLen = m_pRecvBSData.nDataLen;
            System.arraycopy(m_pRecvBSData.byData, 0, pRcv.byData, 0, pRcv.nDataLen);
        }

        return nRet;
    }

    // to send data to Base Station with sending parameters
    public int SendToBSByModule_Action(ITCData.Send_Bs_Data pSnd) {
        // Fire-and-forget send: nothing here waits for m_nRecvStep or copies a response back.
        log.print("[SendToBSByModule_Action]" + "IsWorkMacro();");
        int nRet = -1;
        boolean IsWork = IsWorkMacro();

        if (true == IsWork) {
            log.print("[SendToBSByModule_Action]-Already Working Macro");
            return -1;
        }

        // The remote busy flag is set before sending so that other callers see IsWorkMacro as
        // true. After a successful send this method leaves the flag set.
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
        log.print("[SendToBSByModule_Action]" + "m_bIsBusyMacro_Remote = true");

        nRet = SendToBS(pSnd.nCmd, pSnd.byData, pSnd.nDataLen, pSnd.bWaitAck, pSnd.nWaitTime);
        // On failure this clears the scene flag, the remote busy flag and m_bLoadingRoomlist, so
        // later sends are not blocked.
        if (1 != nRet) {
            log.print("[SendToBSByModule_Action]-Send To BS Fail");
            setFlagMacro(FlagMacro.SCENE_ACTION, false);
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
            m_bLoadingRoomlist = false;

            if (nRet > 0) {
                log.print("[SendToBSByModule_Action]" + " CloseBS()");
                CloseBS();
            }

            nRet = -1;
        }

        log.print(String.format("[SendToBSByModule_Action]-End. ret=%d", nRet));

        return nRet;
    }

    /**
     * Returns true once no socket waits are pending and m_pConnBS reports it is not connected.
     * Otherwise it keeps closing the connection and retries. It runs for at most nWaitMax / 100
     * passes of 90 ms each. For example, nWaitMax 3000 gives 30 passes, about 2.7 s. Any nWaitMax
     * below 100 gives a single pass.
     */
    public boolean WaitSendToBS(int nWaitMax) {
        int nWaitCount = 0;

        log.print("[WaitSendToBS]" + " m_iSocketWaitCount : " + m_iSocketWaitCount);

        while (true) {
            if (0 >= m_iSocketWaitCount && 0 >= m_pConnBS.m_bConnected.intValue()) {
                return true;
            }

            // CloseBS runs on the first pass and then on every tenth pass, not on every pass.
            if ((1 == ++nWaitCount) || (0 == nWaitCount % 10)) {
                CloseBS();
            }

            DBParser.ThreadSleep(90);

            if (nWaitCount >= nWaitMax / 100) {
                break;
            }
        }

        return false;
    }

    /**
     * Passes null as the extra last argument of the full overload.
     */
    public int SendToBS(int nCmd, byte[] _pBuf, int nDataSize, boolean bWaitAck, int nWaitTime) {
        return SendToBS(nCmd, _pBuf, nDataSize, bWaitAck, nWaitTime, null);
    }

	
	/**
	 * Returns 1 on success, -1 when refused, when no address is known or on an exception, -2 when
	 * an old socket had to be closed, 2 when the connect fails and 3 when the send fails.
	 */
	public int SendToBS(int nCmd, byte[] pData, int nLen, boolean nBackground, int nTimeout, String szTime)
	{
		try
		{
            int mID = MODEL.mID;
            log.e("[SendToBS] ~~~~~~~~~~~~~~~~~ START ~~~~~~~~~~~~~~~~~~~~~~~ nCmd :" + nCmd + " ~~~~~ m_bOffSite : " + m_bOffSite);
            log.sendBSCommInfo(nCmd, "Start");
			int nRet = 1;
			switch (nCmd) {
			// power off commands
			case 13:
			case 14:
			case 16:
			case 19:
				log.e("[SendToBS]========================================");
				log.e("[SendToBS] START POWER OFF");
				log.e("[SendToBS]========================================");
				m_bProcessingPowerOFF = true;
				break;
			default:
				break;
			}


			if (m_bLoginProcess) {
				log.e("[SendToBS] m_bLoginProcess is true");
				switch (nCmd) {
				case 5001:
				case 5002:
				case 5006:
				case 5007:
				case 9999:
					break;

				default:
					log.e("[SendToBS] m_bLoginLock:" + m_bLoginLock + ", mStartState : " + mStartState);
					if ((m_bLoginLock == false) && mStartState >= 6) //그냥 명령은 접속 성공했으면 보내도 됨 
					{
						log.e("[SendToBS] m_nLoginLockCnt:" + m_nLoginLockCnt);
						m_nLoginLockCnt++;

						// After 16 blocked calls the counter drops to -15, so the next refresh
						// needs 31 more blocked calls.
						if (m_nLoginLockCnt > 15) {
							m_nLoginLockCnt = -15;
							log.e("[SendToBS] RefreshBaseStation(1, false)");
							RefreshBaseStation(1, false);
							if (m_dwBS_IP == 0) {
								m_dwBS_IP = 1;
							}

							SetTimer(ITCData.TimerType.TIMER_CHANGEACCESS, 5);
						}

						// While login runs, every command other than the login set is refused with
						// -1, whatever happens to the counter.
						return -1;
					}

					m_nLoginLockCnt = 0;

					if (isContainsTimer(ITCData.TimerType.TIMER_CHECKAUTH)) {
						log.print("[SendToBS] SetTimer(TimerType.TIMER_CHECKAUTH, 5)");
						SetTimer(ITCData.TimerType.TIMER_CHECKAUTH, 5);					}

					return -1;
				}
			}
			m_nLoginLockCnt = 0;

			if (m_iSocketWaitCount > 0) {
				try {
					log.print("2996 [SendToBS] m_iSocketWaitCount > 0 then sleep(100);");
					Thread.sleep(100);
				} catch (Exception e) { }
			}

			log.e("[SendToBS] m_bSocketLock:" + m_bSocketLock);
			log.e("[SendToBS] m_pConnBS.m_bConnected:" + m_pConnBS.m_bConnected);

			if (m_bSocketLock || 0 < m_pConnBS.m_bConnected) {
				try {
					// At most three callers wait for the socket. Otherwise the count is reset and
					// the waiter is released, so a stuck wait cannot block senders forever.
					if (m_bSocketConn && m_iSocketWaitCount < 3) {

						// Login commands wake a waiting sender before queueing, so they are not
						// held behind ordinary commands.
						switch (nCmd) {
						case 5001:
						case 5002:
						case 5006:
						case 5007:
						case 9999:
							mSendToBSWait.signal();
							log.print("[SendToBSWait] Nofity()");
							break;
						}

						m_iSocketWaitCount++;
						log.e("[SendToBSWait] Enter Wait........Enter............. Curr Wait:" + m_iSocketWaitCount + " Cmd:" + nCmd + " m_nWaitTime:" + m_nWaitTime);

						// The wait time is left by the previous send: its timeout plus 100 ms, or
						// 200 ms after a failed send.
						mSendToBSWait.await(m_nWaitTime);

						log.print("[SendToBSWait] ~~~~~~~~~~await ----- ~~~~~~~~~~~~~~" + m_iSocketWaitCount);

						m_iSocketWaitCount--;

						// Commands woken while the room list is loading are dropped with -1
						// instead of being sent.
						if (m_bLoadingRoomlist) {
							if( nCmd == 22 ||
								nCmd == 4057 ||
								nCmd == 4061 ||
								nCmd == 4064 ||
								nCmd == 4361) 
							return -1;

							switch (nCmd) {
							case 4054:
							case 4055:
								return -1;
							}
						}

					} else {
						m_iSocketWaitCount = 0;
						m_nSocketErrCnt++;
						log.print("[SendToBSWait] Nofity()");
						mSendToBSWait.signal();
					}

				} catch (InterruptedException e) {
					log.e("[SendToBS] wait Exception!!");
				}

			}



			// The socket is claimed before connecting. The claim is released at once when there is
			// no address.
			m_bSocketConn = true;
			m_bSocketLock = true;
			m_bWaitDelay = false;
			m_pRecvBSData.nDataLen = 0;
			m_pRecvBSData.nCmd = -1;
			
			// Off-site use skips this check and goes on to connect even with a zero address.
			if (0 == m_dwBS_IP  &&	m_bOffSite == false) {
				m_bSocketLock = false;
				log.e("[SendToBS] 0 == m_dwBS_IP");
			
		        if(MODEL.bIsURCModel)
		            SetTimer(ITCData.TimerType.TIMER_STOPNOTI, 2500);

				if (isContainsTimer(ITCData.TimerType.TIMER_CHECKBS) == false) {
					SetTimer(ITCData.TimerType.TIMER_CHECKBS, 100);
				}

				m_nLocalNetErrCnt++;
				// More than 40 calls in a row without an address switch to timer 35, but only if
				// remote access is enabled and a local connection once succeeded.
				if (m_nLocalNetErrCnt > 40) {

					if (mSystemSettings.getUseRemoteAccess() && m_bLocalSuccess) {
			            SetTimer(ITCData.TimerType.TIMER_RECONNECT, 0);					
					}
				}

				NetworkManager.getInstance().error(szTime);
				NetworkManager.getInstance().closeSession(szTime);

				return -1;
			}
			
			m_nLocalNetErrCnt = 0;
			KillTimer(ITCData.TimerType.TIMER_CHECKBS);

			// A socket still open from an earlier command is closed, except in download mode. The
			// call fails with -2 either way and the caller must retry.
			if(1 <= m_pConnBS.IsConnected())
			{
                log.e("[SendToBS] IsConnected is true and CloseBS");

               if(!m_bDownloadMode) {
                   CloseBS();
				   m_pConnBS.m_bConnected = 0;
                    NetworkManager.getInstance().error(szTime);
                    NetworkManager.getInstance().closeSession(szTime);
               }

				return -2; // fail
			}
			
			// Example: a timeout of 500 is raised to 1000, giving a wait time of 1100 ms.
			if(nTimeout < 1000)
				nTimeout = 1000;

            log.print("[SendToBS] m_dwBS_IP :" + DBParser.getIPAddress( CConnProv.swap((int)m_dwBS_IP)));
						
			if(m_pConnBS.Connect(m_dwBS_IP, nTimeout, szTime)==false) {
                log.e("[SendToBS]Connect BaseStation Fail and CloseBS");
                log.sendBSCommInfo(nCmd, "Connect BaseStation Fail > " + DBParser.getIPAddress(CConnProv.swap((int) m_dwBS_IP)));
			
				m_bSocketConn = false;
				m_nBSConnFailCnt++;

				setFlagMacro(FlagMacro.SCENE_ACTION, false);

				NetworkManager.getInstance().error(szTime);
				CloseBS(szTime);

				if(isContainsTimer(ITCData.TimerType.TIMER_CHECKBS) == false){
					SetTimer(ITCData.TimerType.TIMER_CHECKBS, 100);
				}

				SetTimer(ITCData.TimerType.TIMER_CHECK_BS_VERSION, 1000);
				return 2; //fail
			}

            KillTimer(ITCData.TimerType.TIMER_CHECKBS);

			m_nBSConnFailCnt=0;
			
			m_nRecvStep = 0; 			
			m_wCmd = nCmd;
			m_bSendPacket = true;		
			m_nWaitTime = nTimeout + 100;
            if(nCmd == 8403)
            {
                setFlagMacro(FlagMacro.SCENE_ACTION, true);
            }

			if (m_pConnBS.SendPacket(nCmd, pData, nLen, nBackground, nTimeout, szTime) == false){
				m_nWaitTime = 200;
				log.e("[SendToBS] m_pConnBS.SendPacket Fail");
				log.sendBSCommInfo(nCmd, "m_pConnBS.SendPacket Fail");
				if( nCmd == 2010 ||
					nCmd == 8403	||
                	nCmd == AppleTvProtocol.Command.APPLE_REMOTE_SET_CONTROL.getValue()) {
					EndMacro_Remote();
				}
				nRet = 3;
			}

			m_bSendPacket = false;

			if (nRet > 0) {
				SetCloseSocketCounter();
			}

			m_nSocketErrCnt = 0;

			// A nonzero address makes the next call skip the no-address branch.
			if(m_dwBS_IP == 0)
			{
				log.e("[SendToBS] m_dwBS_IP is 0. but m_dwBS_IP = 1;");
				m_dwBS_IP = 1;
			}

			log.i("[SendToBS] nCmd : " + nCmd + ", nRet : " + nRet);
            log.sendBSCommInfo(nCmd, "END, nRest : " + nRet);

			return nRet;
		} catch (Exception e) {
			log.e("[SendToBS] IsConnected Exception!!");
			return -1; // fail
		}

		finally {
            int mID = MODEL.mID;
            log.e("[SendToBS] ~~~~~~~~~~~~~~~~~ END ~~~~~~~~~~~~~~~~~~~~~~~ nCmd :" + nCmd + " ~~~~~ m_bOffSite : " + m_bOffSite);
		}
	}

	synchronized public void CloseBS() {
		CloseBS(null);
	}

	/**
	 * Nothing is closed while IsWorkScene() reports true. After a power-off this also resets
	 * modules, the running device, the cover view and the wake lock request.
	 */
	synchronized public void CloseBS(final String szTime) {
		try {
			log.debug("~~~~~~~~ CloseBS ~~~~~~~~~~~~~");

			if (IsWorkScene() == true)
				return;
			
			KillTimer(ITCData.TimerType.TIMER_CHECK_BS_SOCKET);
			
			if(m_pConnBS != null)
				m_pConnBS.CloseSocket(szTime);

			if (m_bProcessingPowerOFF) {
				log.print("[CloseBS]========================================");
				log.print("[CloseBS]END POWER OFF");
				log.print("[CloseBS]========================================");
				StopNotiWait1();
				m_bProcessingPowerOFF = false;

				SetTimer(ITCData.TimerType.TIMER_STOPNOTI, 0);
			
				ITCData.Meta_Data metaData = m_pRoomManager.GetMetaData(m_nRunRoomID);
				metaData.nDeviceID = -1;
				TitleBar titleBar = TCApp.getTitleBar();
				if (titleBar != null) {
					titleBar.SetUiTimer(107, 0, metaData);		
				}
     
				ModuleManager mgr = mApp.getModuleManager();
				if (mgr != null) {
					if(KioskHelper.getInstance().isKiosk())
						mgr.finishAllModule(13);
					else
					{
						mgr.finishAllModule(2);
						MainModule mainModule = (MainModule)mgr.getModule(1);
						mainModule.clearSubMenu();
					}
				}

				// Reset the running device to the room's startup device.
				m_nRunDeviceID = mDBParser.getRoomData(m_nRunRoomID).info.obj.startup_dev;

				// close cover view
				mSystemSettings.RemoveCoverViewForMacro();
				
				// release wake lock
				if (m_bReqScreenOptRestore) {
		            mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
		            m_bReqScreenOptRestore = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the receive-server address when no base station address is known. It uses the
	 * same return codes as SendToBS and always fails with -1 while a send delay is pending or
	 * download mode is on.
	 */
	public int SendToDM(int nCmd, byte[] pData, int nLen, boolean nBackground, int nTimeout) {
		long dwRemote_IP = 0;
		dwRemote_IP = m_dwBS_IP;

		log.print("[SendToDM]-nCmd=" + nCmd);

		if(m_nSendDelayCount > 0)
		{
			log.print("[SendToDM]-m_nSendDelayCount=" + m_nSendDelayCount);
			return -1; // fail
		}

		if (true == m_bDownloadMode)
			return -1; // fail

		if (0 == dwRemote_IP) {
			log.print("[SendToDM]-Base Station IP is NULL");
			if(m_dwRecvServerIP == 0)
			{
				log.print("[SendToDM]-Receive Server IP is NULL");
				return -1; // fail
			}
			else
			{
				log.print("[SendToDM]-Use Receive Server IP");
				dwRemote_IP = m_dwRecvServerIP;
			}
		}

		log.debug("[SendToDM]-Connect - nCmd=" + nCmd);
		// The connection object is created on first use and reused afterwards.
		if (null == m_pConnDM) {
			m_pConnDM = new CConnDM();
		}

		if (false == m_pConnDM.Connect(dwRemote_IP, nTimeout))
			return 2; // fail
		log.debug("[SendToDM]-Connect - OK");

		if (false == m_pConnDM.SendPacket(nCmd, pData, nLen, m_struAdaptInfo.Address, nBackground, nTimeout))
			return 3; // fail
		log.print("[SendToDM]-End. nCmd=" + nCmd);

		return 1;
	}

	public void CloseDM() {
		log.debug("[CloseDM]-Start");
		if (0 < m_pConnDM.m_bConnected)
			m_pConnDM.CloseSocket();
		log.debug("[CloseDM]-End");
	}

	public void UpdateEventNoti(byte[] pData) {
		int nIndex = 0;
		int nSize = 0;

		byte[] uTemp = new byte[4];

		// One instance is refilled for every entry, so the m_str* fields stored below all refer to
		// it and see the values of later entries.
		ITCData.Event_Table struEventInfo = new ITCData.Event_Table();
		nSize = 4;

		if (!hasBytes(pData, nIndex, nSize)) {
			log.e("[UpdateEventNoti] packet too short");
			return;
		}

		System.arraycopy(pData, nIndex, uTemp, 0, nSize);
		int dwTotalNum = DBParser.ByteToInt(uTemp);
		log.debug("[UpdateEventNoti] dwTotalNum:" + dwTotalNum);
		nIndex += nSize;

		for (int i = 0; i < dwTotalNum; i++) {
			// room id, event id, event type, name length
			if (!hasBytes(pData, nIndex, 13)) {
				log.e("[UpdateEventNoti] packet too short");
				return;
			}

			nSize = 4;
			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.nRoomID = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			log.print("[UpdateEventNoti] Event Buffer:" + uTemp[0] + " " + uTemp[1] + " " + uTemp[2] + " " + uTemp[3]);
			struEventInfo.nEventID = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			struEventInfo.byEventType = pData[nIndex];
			nIndex++;

			struEventInfo.nNameLen = pData[nIndex];
			nIndex += 4;

			// The name length comes from one signed byte of a 4-byte field, so the index still
			// advances by 4. A negative length or one running past the buffer stops parsing, and
			// entries already handled stay applied.
			if (struEventInfo.nNameLen < 0 || !hasBytes(pData, nIndex, struEventInfo.nNameLen)) {
				log.e("[UpdateEventNoti] invalid event name length");
				return;
			}

			// Event name, limited to 255 bytes
			byte[] uTemp3 = new byte[1024];	
			if(struEventInfo.nNameLen < 256)
			{  
				for (int j = 0; j < struEventInfo.nNameLen; j++) {
					uTemp3[j] += pData[nIndex + j];
				}
				struEventInfo.szEventName = new String(uTemp3, 0, struEventInfo.nNameLen);
				nIndex += struEventInfo.nNameLen;
			}
			else
			{
				for (int j = 0; j < 255; j++) {
					uTemp3[j] += pData[nIndex + j];
				}
				struEventInfo.szEventName = new String(uTemp3, 0, 255);
				
				nIndex += struEventInfo.nNameLen;
				struEventInfo.nNameLen = 255;
			}

			// active flag, start/end time, vacation flag, notification option
			if (!hasBytes(pData, nIndex, 11)) {
				log.e("[UpdateEventNoti] packet too short");
				return;
			}

			struEventInfo.bIsAct = pData[nIndex];
			nIndex++;

			nSize = 2;
			System.arraycopy(pData, nIndex, uTemp, 0, nSize);

			
			struEventInfo.wStartHour = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.wStartMin = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.wEndHour = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.wEndMin = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			struEventInfo.bIsVacation = pData[nIndex];
			nIndex++;

			struEventInfo.byNotiOption = pData[nIndex];
			nIndex++;

			log.print("[UpdateEventNoti] nRoomID:" + struEventInfo.nRoomID + " nEventID:" + struEventInfo.nEventID + "  Time:" + struEventInfo.wStartHour + ":" + struEventInfo.wStartMin + " Type:" + struEventInfo.byEventType + " \n struEventInfo.byNotiOption: " + struEventInfo.byNotiOption);

			// vacation
			if (3 == struEventInfo.byEventType) {

				m_struVacationInfo = struEventInfo;

				if (m_struVacationInfo.bIsVacation > 0) {

					log.print("[UpdateEventNoti] -------------------> byEventType TYPE_VACATION:ON");

					m_bVacationPopUp = true;
				} else {
					log.print("[UpdateEventNoti] -------------------> byEventType TYPE_VACATION:OFF");

					m_bVacationPopUp = false;
				}

				if (m_bVacationPopUp) {
					m_struAlarmInfo = null;
					m_bAlarmPopUp = false;
					m_struEventInfo = null;
					m_bEventPopUp = false;
				}

			} else if (1 == struEventInfo.byEventType) {
				log.print("[UpdateEventNoti] -------------------> byEventType TYPE_ALARM");

				if (false == m_bVacationPopUp) {

					log.print("[UpdateEventNoti][K01-] -------------------> m_bAlarmPopUp OPEN!!");

					m_struAlarmInfo = struEventInfo;
					m_bAlarmPopUp = true;
					
				} else {
					log.print("[UpdateEventNoti][K01-] -------------------> m_bAlarmPopUp CLOSE!!");

					m_struAlarmInfo = null;
					m_bAlarmPopUp = false;
				}
			} else if (0 == struEventInfo.byEventType) {
				log.print("[UpdateEventNoti] -------------------> byEventType TYPE_EVENT");

				if (false == m_bVacationPopUp) {
					m_struEventInfo = struEventInfo;

					// An event without a notification option leaves the current popup flag
					// unchanged.
					if (struEventInfo.byNotiOption > 0) 
					{
						log.print("[UpdateEventNoti] -------------------> m_bEventPopUp OPEN!!");
						m_bEventPopUp = true;
					}
				} else {
					log.print("[UpdateEventNoti] -------------------> m_bEventPopUp CLOSE!!");

					m_struAlarmInfo = null;
					m_bEventPopUp = false;
				}
			} else if ( 2 ==  struEventInfo.byEventType)
			{
				log.print("[UpdateEventNoti] SLEEP TIMER OFF!!!!!!!!!!");
			} else {
				log.print("[UpdateEventNoti] -------------------> no define evnt type!!");
			}

		}

	}

	/**
	 * This is written as index <= length - count so that index + count cannot overflow. Example:
	 * length 10, index 6 gives true for count 4 and false for count 5. A null array or a negative
	 * index or count gives false.
	 */
	private static boolean hasBytes(byte[] data, int index, int count) {
		return data != null && index >= 0 && count >= 0 && index <= data.length - count;
	}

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

                    if (nNextFileNameLen > buf.length) buf = new byte[nNextFileNameLen];
                    fr.read(buf, 0, nNextFileNameLen);
                    nTmpPos += nNextFileNameLen;

                    pCFG.szFileName = DBParser.ByteToString(buf);
                    // The buffer (126 bytes, grown for a longer field) is zeroed after each field
                    // so a shorter next field does not pick up the tail of a longer one.
                    DBParser.memset(buf, buf.length);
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

                    if (nNextFileNameLen > buf.length) buf = new byte[nNextFileNameLen];
                    fr.read(buf, 0, nNextFileNameLen);
                    nTmpPos += nNextFileNameLen;

                    pCFG.szFolder = DBParser.ByteToString(buf);
                    DBParser.memset(buf, buf.length);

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

                    if (nNextFileNameLen > buf.length) buf = new byte[nNextFileNameLen];
                    fr.read(buf, 0, nNextFileNameLen);
                    nTmpPos += nNextFileNameLen;

                    String szUseGB = DBParser.ByteToString(buf);
                    DBParser.memset(buf, buf.length);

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
            zone_status.Volume = m_pRecvBSData.byData[2];
        }

        zone_status.Mute = m_pRecvBSData.byData[3];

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
        ArrayList<ITCData.CActionData> pArrAction = new ArrayList<>();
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
                            SetTimer(ITCData.TimerType.TIMER_SENDENCPWD, 0);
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
                            SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1, 10, noti1Info);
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
                    SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1, 10, noti1Info);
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
                    SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1, 10, noti1Info);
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
                    SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1, 3, noti1Info);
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
        SetTimer(ITCData.TimerType.TIMER_SHOWNOTI0, 10, noti0Info);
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
	
	/**********************************************************/
	/**********************************************************/
	/***** Show Notification by mode OR Notification Class ****/
	
	public void ShowNoti1(String strcontent)
	{
		ITCData.Noti1_Info info		= new ITCData.Noti1_Info();
		info.strTitle		= "Notification";
		info.strText		= strcontent;
		info.bAlert			= false;
		info.nTimeout		= -1;
		
		SetTimer(ITCData.TimerType.TIMER_SHOWNOTI1, 0, info);
	}
	
	/**
	 * Only the first byte of pData selects the message. Null data or a zero length gives the
	 * generic "unexpected response" text instead. Codes 2 and 3 show the same text, and any
	 * unlisted code is shown with its raw value.
	 */
	void ShowAuthNackMsg (int nDataLen, byte[] pData)
	{
		log.print("[ShowAuthNackMsg] nDataLen:" + nDataLen);
	    try {
	    	// The old two-button popup and the launcher progress dialog are cleared first so the
	    	// error does not stack on top of them.
	    	StopNoti2();
        	LauncherMainModule mLancherModule = (LauncherMainModule) mApp.getModuleManager().getModule(0);
        	mLancherModule.dismissProgressDialog();
    		
        	ITCData.Noti2_Info info 	= new ITCData.Noti2_Info();
        	info.strTitle		= "Communication Error";
        	info.bAlert			= false;
        	info.nTimeout		= -1;
        	info.btn1			= "Retry";
        	info.btn2			= "Cancel";
        	info.bShowCore		= false;
        	// Module 1 sends Retry and Cancel to the auth branch of the ShowNoti2 listener.
        	info.nModuleUsing	= 1;
        	// The login lock is set before the message is chosen, so it is set even when the data
        	// is empty.
        	m_bLoginLock    	= true;
        	if (pData != null && nDataLen > 0) {
        		switch(pData[0]) {
        		case 0:info.strText = "The setup code is not valid.\nPlease contact the person that installed your control system for assistance.";break;
        		case 1:info.strText = "Your control system has not been programmed to operate with this device.\nPlease contact the person that installed your control system for assistance.";break;
        		case 2:info.strText = "The MRX has not been activated.\nPlease contact the person that installed your control system for assistance.";break;
        		case 3:info.strText = "The MRX has not been activated.\nPlease contact the person that installed your control system for assistance.";break;
        		case 4:info.strText = "Verification failed due to an incorrect response received from the server.";break;
        		case 99:info.strText = "Verification failed due to failed client contact.";break;
        		case 8:info.strText = "The setup code is not authorized to operate with this MRX.\nPlease contact the person that installed your control system for assistance.";break;
        		case 9:info.strText = "The setup code in use has not been activated.\nPlease contact the person that installed your control system for assistance.";break;
        		case 10:info.strText = "The base station is not connected to the internet.\nCheck the internet connection and try again.";break;
        		case 11:info.strText = "Verification failed because there is no information in the SPEC.";break;
        		default:info.strText = "Verification failed because there is no information in the SPEC.\nNack Value[" + pData[0] + "]";break;
        		}
        	} else {
        		log.print("[ShowAuthNackMsg] Unexpected response from the basestation.");
        		info.strText = "Unexpected response from the basestation.";
        		
        	}
        	ShowCommunicationError(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ShowNoti1(ITCData.Noti1_Info info)
	{
		log.print("[ShowNoti0] StopProgressNoti() and StopNoti()");
		try {
        	// Only one type-1 popup exists at a time: the old one is stopped before the field is
        	// replaced.
        	StopNoti1();		
		
			Bundle b = new Bundle();
			b.putString("title", info.strTitle);
			b.putBoolean("is_alert", info.bAlert);
			b.putString("content", info.strText);
			b.putInt("timeout", info.nTimeout);
			b.putBoolean("isShowCore", info.bShowCore);
			b.putInt("nModuleUsing", info.nModuleUsing);
			// A null or empty button label falls back to "OK".
			if (info.btn != null && !info.btn.equals("")) {
				b.putString("btn", info.btn);
			} else {
				b.putString("btn", "OK");
			}
			mNotificationType1 = new NotificationType1();
			mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
					mApp.getModuleManager().updateView(7);
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					// The field is cleared on destroy, so a click that arrives afterwards is
					// ignored by the null check below.
					mNotificationType1 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int btnType, int nModuleUsing) {
					if (mNotificationType1 != null) {
						ModuleManager moduleManager = (mApp).getModuleManager();
						log.print("[NotificationType1] nModuleUsing : " + nModuleUsing);
						switch (nModuleUsing)
						{
						// Modules 1 and 301 close the popup and then finish the app.
						case 1:
							mNotificationType1.quit();
							finishApp(false);
							break;
						case 2:
							mNotificationType1.quit();
							break;
						case 6:
							moduleManager.quitModule(6);
							mNotificationType1.quit();
							break;
						case 7:
							mNotificationType1.quit();
							moduleManager.updateView(7);
							break;
						case 10:
							mNotificationType1.quit();
							break;
						case 11:
							mNotificationType1.quit();
							break;
						case 13:
							moduleManager.quitModule(13);
							mNotificationType1.quit();
							break;
						case 14:
							// The thermostat filter reset is sent before the popup closes.
							m_pTHZMng.SetFilterReset();
							mNotificationType1.quit();
							break;
						case 19:
							mNotificationType1.quit();
							break;
						case 27:
							mNotificationType1.quit();
							break;
						case 32:
						    mApp.getIntercomManager().endCall();
						    mNotificationType1.quit();
							break;
						case 100:
							mNotificationType1.quit();
							m_bWifiDisconnect = false;
							break;
						case 101:
							mNotificationType1.quit();
							ShowKeyboardSystemAccessCode();
							break;
						case 114:
							mNotificationType1.quit();
							break;
						case 201:
							mNotificationType1.quit();
							ShowKeyboardRemoteAccessPassword();
							break;
						case 301:
							mNotificationType1.quit();
							finishApp(false);
							break;
						case 523:
							mNotificationType1.quit();
							break;
						default:
							mNotificationType1.quit();
							break;
						}
					}
				}
				
			});
			send2UI(110, mNotificationType1, b);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	public void ShowNoti2(ITCData.Noti2_Info info)
	{
		try {
			Bundle b = new Bundle();
			b.putString("title", info.strTitle);
			b.putBoolean("is_alert", info.bAlert);
			b.putString("content", info.strText);
			b.putInt("timeout", info.nTimeout);
			b.putString("btn_yes", info.btn1);
			b.putString("btn_yes_commnet", info.btn1Comment);
			b.putString("btn_no" , info.btn2);
			b.putString("btn_no_commnet" , info.btn2Comment);
			b.putInt("nModuleUsing", info.nModuleUsing);
			b.putBoolean("isShowCore", info.bShowCore);
        	mNotificationType2 = new NotificationType2();
        	mNotificationType2.setBundle(b);
        	mNotificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					mNotificationType2 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int leftORRight, int nModuleUsing) {
					// The popup is stopped before any action, so a later early return still leaves
					// it closed.
					StopNoti2();
					
					ModuleManager moduleManager = mApp.getModuleManager();
					switch (nModuleUsing)
					{
					case 1:
						if(leftORRight == R.id.ll_noti_no_bg)
						{
							// On Cancel the base station is closed and the password cleared.
							// Before start state 6 the app finishes and returns, which skips the
							// m_bCheckAuth reset below.
							CloseBS();
							m_szPassword = null;
							if (mStartState < 6) {
								finishApp(false);
								return;
							} else {
								// The stored remote password file under the multi path is removed
								// only when "remember password" is off. The in-memory remote
								// password is cleared in the same case.
								if(mSystemSettings.getRememberPwd() == false) {
									File pwdfile = new File(StorageHelper.getInternalDataDir()+"/"+m_szMultiPath+"rmtpwd.cfg");
									if(pwdfile.exists() == true) {
										log.print("[onNoti2BtnClick] File exists! will delete");
										pwdfile.delete();
									}

									mSystemSettings.setRemotePassword("");
								}
								m_bOffSite = false;
								m_bLoginProcess = false;
								setLaunch(1);
							}
						} 
						else if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print("[onNoti2BtnClick] Retry Button Click!");
							if (mStartState < 6) {
								if ((m_dwBS_IP == 0)) {
									setLaunch(1);
								} else {
									setLaunch(5);
								}
							} else {
								// Check Authentication code
								m_nAuthRetryCount  = 5;
								log.print("[ShowNoti2] SetTimer(TimerType.TIMER_CHECKAUTH, 10)");
								SetTimer(ITCData.TimerType.TIMER_CHECKAUTH, 10);
							}
						}
						// Reached by every module-1 path except the early return above.
						m_bCheckAuth = false;
						break;
					case 101:
						if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print("[onNoti2BtnClick] Retry Button Click!");
							if (mStartState < 6) {
								m_bOffSite = false;
								setLaunch(0,-1);
							} else {
								m_bCheckAuth = false;
								// After start state 6, Retry sets the base station address to 1
								// and starts timer 38.
								m_dwBS_IP = 1;
								SetTimer(ITCData.TimerType.TIMER_CHANGEACCESS, 10);
							}
						} else if (leftORRight == R.id.ll_noti_no_bg) {
							if (mStartState < 6) {
								finishApp(false);
								m_bCheckAuth = false;
							} else {
								m_bOffSite = false;
								m_bLoginProcess = false;
								setLaunch(1,-1);
							}
						} 
						break;
					case 211:
						if (leftORRight == R.id.ll_noti_no_bg) {
							log.print("[onNoti2BtnClick] Cancel this event one time ");
							setSkipEvent();
						}
						break;
					case 2:
						if (leftORRight == R.id.ll_noti_no_bg) {
							log.print(" Keep the rooms On");
							RequestCurRoomPowerOff();
						} else if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print(" Turn Off the rooms ");
							RequestLinkedPowerOff();
						}
						break;
					case 11:
						if (leftORRight == R.id.ll_noti_yes_bg) {
							log.print("[onNoti2BtnClick]Cancel all events ");
							EventMainModule eventModule = (EventMainModule)moduleManager.getModule(11);
							if (eventModule != null) {
								eventModule.setCancelAll();
							}
						}
						break;
					case 14:
						if (leftORRight == R.id.ll_noti_yes_bg) {
							m_pTHZMng.SetEmergencyHeat();
						}
						break;
					case 201:
						if (leftORRight == R.id.ll_noti_yes_bg)
							restartApp();
						break;
					case 19:
						if(leftORRight == R.id.ll_noti_yes_bg)
						{
							File debugFile= new File(StorageHelper.getExternalDir(), "debug.mod");
							// When debug.mod exists, Yes only deletes that file and returns. The
							// factory reset runs only when the file is absent.
							if(debugFile.exists())
							{
								log.print("[onNoti2BtnClick] Delete Debug file.");
								debugFile.delete();
								return;
							}
							
							log.print("[onNoti2BtnClick] SetFactoryReset");
							mSystemSettings.SetFactoryReset();
						}
						break;
					case 5:
						// Unlike module 11, module 5 is cast and used with no null check.
						RssMainModule rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.AddUserSymbol();
						} else if (leftORRight == R.id.ll_noti_no_bg){
							rssMainModule.m_pRssLauncher.CancleUserSymbol();
						}
						break;
					case 105:
						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.DeleteUserSymbol();
						}
						break;
					case 106:

						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_no_bg) {
							rssMainModule.m_pRssLauncher.UncheckSymbol();
						}

						break;
					case 107:
						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.AddCity();
						}
						break;
					case 108:

						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.DeleteCity();
						}
						break;
					case 109:

						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.SetDefaultCity();
						}
						break;
					case 110:
						rssMainModule = (RssMainModule)moduleManager.getModule(5);
						if(leftORRight == R.id.ll_noti_yes_bg) { // User clicked yes button
							rssMainModule.m_pRssLauncher.SetCityStation();
						}
						break;
					case 301:
						if(leftORRight == R.id.ll_noti_yes_bg) {
							RequestLinkedPowerOff();
						} else if(leftORRight == R.id.ll_noti_no_bg) {
							RequestCurRoomPowerOff();
						}
						break;
					default:
						break;
					}
				}
			});
        	send2UI(110, mNotificationType2, b);
        } catch (Exception  e) {
        	e.printStackTrace();
        }
	}

	public void ShowNoti3(ITCData.Noti3_Info info)
	{
		try {
			
			Bundle b = new Bundle();
			b.putString("title", info.strTitle);
			b.putBoolean("is_alert", info.bAlert);
			b.putString("content", info.strText);
			b.putInt("timeout", info.nTimeout);
			b.putString("btn_1", info.btn1);
			b.putString("btn_1_commnet", info.btn1Comment);
			b.putString("btn_2" , info.btn2);
			b.putString("btn_2_commnet" , info.btn2Comment);
			b.putString("btn_3" , info.btn3);
			b.putString("btn_3_commnet" , info.btn3Comment);
			b.putInt("nModuleUsing", info.nModuleUsing);
			// The core flag is always false for three-button popups, whatever the info holds.
			b.putBoolean("isShowCore", false);
			mNotificationType3 = new NotificationType3();
			mNotificationType3.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
					StopNoti3();					
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					mNotificationType3 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int leftORRight, int nModuleUsing) {
					StopNoti3();
					
					boolean isEventDone = true;
					
					// Alarm buttons always act on the newest event, the last one in the list. An
					// empty list does nothing.
					if (nModuleUsing == 7) {
						if (m_pArrAlarmEvent.size() > 0) {
							final int curAplarmEvent = m_pArrAlarmEvent.size()-1;
							final AlarmEvent eventHandler = m_pArrAlarmEvent.get(curAplarmEvent);
							NotificationType3 alarmPopup = eventHandler.getAlarmPopUp();
								if (alarmPopup != null) {
									alarmPopup.quit();
									}
							switch (leftORRight) {
							case R.id.ll_noti_btn_1_bg://snooze
								log.print("[onNoti3BtnClick] Alarm Snooze Event ");
								// Snooze, turn-off and continue run on the executor so this
								// callback does not wait for them.
								mExecutorService.submit(new Runnable() {

									@Override
									public void run() {
										eventHandler.setSnooze();
									}
								});
								break;
								case R.id.ll_noti_btn_2_bg:
									log.print("[onNoti3BtnClick] Alarm Turn off ");
									mExecutorService.submit(new Runnable() {

										@Override
										public void run() {
											eventHandler.setTurnOff();
										}
									});
									break;
								case R.id.ll_noti_btn_3_bg:
									log.print("[onNoti3BtnClick] Alarm Continue Playing ");
									mExecutorService.submit(new Runnable() {

										@Override
										public void run() {
											eventHandler.setContinuePlay();
										}
									});
									break;
								default:
									isEventDone = false;
									break;
							}
							// The event is removed only when one of the three buttons matched, so
							// it can still be handled again.
							if (isEventDone)
							{
								m_pArrAlarmEvent.remove(curAplarmEvent);
						}
					}
			}
                
    				// This switch runs after the alarm block as well; module 7 matches none of its
    				// cases.
    				switch (nModuleUsing) {
                    case 19: {
						switch (leftORRight) {
						case R.id.ll_noti_btn_1_bg:
							if (m_bOffSite == true ) {
								// Button 1 changes the address only when off site, and button 2
								// only when on site. Timer 38 is started only when the address
								// changes.
								m_dwBS_IP = 100;
								SetTimer(ITCData.TimerType.TIMER_CHANGEACCESS, 0);
							}
							break;
						case R.id.ll_noti_btn_2_bg:
							if (m_bOffSite == false) {
								m_dwBS_IP = 1;
								SetTimer(ITCData.TimerType.TIMER_CHANGEACCESS, 0);
							}
							break;
						default:
							break;
						}
						// Timer 40 starts for any button press on module 19.
						SetTimer(ITCData.TimerType.TIMER_STOPNOTI,0);
					}
                		break;
					case 27: {
						switch (leftORRight) {
						case R.id.ll_noti_btn_1_bg:
							m_pRMS.EnableOffsite();
							break;
						case R.id.ll_noti_btn_2_bg:
							m_pRMS.DisableOffsite();
							break;
						default:
							break;
						}
					}
						break;
                	}
				}
				
			});
			
			send2UI(110, mNotificationType3, b);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	/***** Show Notification by mode OR Notification Class <END> ****/
	/****************************************************************/
	
	public void ShowNotuseModuleMsg()
	{
		// Uses timer type 0 with Noti0_Info and closes after a timeout of 3, unlike ShowNoti1,
		// which uses -1.
		ITCData.Noti0_Info info		= new ITCData.Noti0_Info();
		info.strTitle		= "Notification";
		info.strText		= "Unavailable on this device.";
		info.bAlert			= false;
		info.nTimeout		= 3;
		
		SetTimer(ITCData.TimerType.TIMER_SHOWNOTI0, 0, info);
	}

    public void ShowUnableDownloadSplashWindow() {
        log.print("[ShowUnableDownloadSplashWindow]");
        Bundle bundle = new Bundle();
        bundle.putInt("timeout", 5);
        mUnableDownloadSplash = new UnableDownloadSplash();
        mUnableDownloadSplash.setOnBtnListener(new OnBtnListener() {
            @Override
            public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {}

            @Override
            public void onTimeOut(NotificationFragment nf) {
                mUnableDownloadSplash.quit();
            }

            @Override
            public void onDestroy(NotificationFragment nf) {
                log.print("[ShowUnableDownloadSplashWindow] onDestroy");
                // The low-battery wake lock is released whenever this splash goes away, whether by
                // its 5 s timeout or otherwise.
                mSystemSettings.sendToReleaseWakeLock(ModuleNum.WAKELOCK_LOW_BATTERY);
                mUnableDownloadSplash = null;
            }
        });
        send2UI(110, mUnableDownloadSplash, bundle);
    }

    public void ShowDownloadSplashWindow() {
        if (m_bDownload) return;
        log.print("[ShowDownloadSplashWindow] TCCore.MODEL.mID : " + MODEL.mID);
        mSystemSettings.WakeupScreen();
        // The flag is set before the timer reset at the end, because resetDownloadFailTimer only
        // arms the timer while m_bDownload is true. It also makes a second call a no-op while a
        // splash is up.
        m_bDownload = true;
        mDownloadSplash = new DownloadSplash();
        mDownloadSplash.setOnBtnListener(new OnBtnListener() {

            @Override
            public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {
            }

            @Override
            public void onTimeOut(NotificationFragment nf) {
            }

            @Override
            public void onDestroy(NotificationFragment nf) {
                mDownloadSplash = null;
            }
        });
        send2UI(110, mDownloadSplash);
        resetDownloadFailTimer();
    }

    public void HideDownloadSplashWindow() {
        log.print("[HideDownloadSplashWindow]");
        // The flag is cleared before quitting the splash, so later resetDownloadFailTimer calls
        // stop re-arming the fail timer even if quit throws.
        m_bDownload = false;
        try {
            if (mDownloadSplash != null) {
                mDownloadSplash.quit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSkipEvent() {
        try {
            log.print("[setSkipEvent] EventID: " + m_struEventInfo.nEventID);
            // The event ID goes out as 4 bytes with a 3000 ms wait. Any result other than 1 drops
            // the base-station connection. Exceptions, such as a null m_struEventInfo, are only
            // logged.
            if (SendToBS(4367, DBParser.IntToByte(m_struEventInfo.nEventID), 4, true, 3000) != 1) {
                log.print("[setSkipEvent] EVENT_NOTI_CMD_EVENT_SKIP Fail!");
                log.print("[setSkipEvent] CloseBS()");
                CloseBS();
            }
        } catch (Exception e) {
            log.print("[setSkipEvent] Exception");
            e.printStackTrace();
        }
    }

    public void resetDownloadFailTimer() {

        // This is a no-op when no download splash is shown. It arms timer 30 for 15 * 60 * 1000 =
        // 900000 ms, i.e. 15 minutes.
        if (true == m_bDownload) {

            log.print("Reset TIMER_DOWNLOADFAIL Timer");
            SetTimer(ITCData.TimerType.TIMER_DOWNLOADFAIL, 15 * 60 * 1000);
        }
    }

    /**
     * Refresh base station
     *
     * @param retryCount number of discovery attempts
     * @param bForce     passed on to the MAC lookup
     * @return false if the base station could not be found, true otherwise
     */
    public boolean RefreshBaseStation(int retryCount, boolean bForce) {
        boolean ret = false;
        // Off-site mode or a search already running counts as success. This early return skips the
        // finally block, so neither the status bar nor checkRequireRemote runs.
        if (m_bOffSite || m_bSearchBS) {
            log.e("[RefreshBaseStation] m_bOffSite : " + m_bOffSite + " m_bSearchBS : " + m_bSearchBS);
            return true;
        }

        try {
            // Set only after the guard above and cleared in finally, so every later return, and
            // any exception, releases it. A second call made meanwhile gets true without
            // searching.
            m_bSearchBS = true;
            // Without a known address the receiver is marked unable, so the screen-off shortcuts
            // below cannot return true on a stale state.
            if (m_dwBS_IP == 0) {
                m_bMRX10Able = false;
            }

            // Skip discovery while the screen is off and the receiver is still reachable
            if (MODEL.mID == 49672) {
                if (!SystemSettings.wasScreenOn) {
                    log.e("[RefreshBaseStation] ~~~SCREEN_OFF~~~ : " + m_dwBS_IP + " m_bMRX10Able : " + m_bMRX10Able);
                    if (m_bMRX10Able) {
                        ret = true;
                        return ret;
                    }
                }
            }

            // With no network the address and availability are cleared. The finally block still
            // updates the status bar.
            if (!NetworkUtils.isConnected()) {
                log.e("[RefreshBaseStation] ~~~NetworkUtils.isConnected() == false ~~~ ");
                m_bMRX10Able = false;
                m_dwBS_IP = 0;
                ret = false;
                return ret;
            }

            GetNetworkInfo();
            TcAndroid_Net_Addr_Obj pObjNetAddr = mDBParser.GetCurrReceiverNetAddr();
            log.print("[RefreshBaseStation] MRX-10 Network MAC : " + DBParser.getMACID(pObjNetAddr.byMAC));
            log.print("[RefreshBaseStation] GetIPAddressByMAC nRetry:" + retryCount);

            do {
                // An unset MAC ends the search without any lookup, leaving m_dwBS_IP as it was
                // before this call.
                if (
                        ((pObjNetAddr.byMAC[0] == 0) &&
                                (pObjNetAddr.byMAC[1] == 0) &&
                                (pObjNetAddr.byMAC[2] == 0) &&
                                (pObjNetAddr.byMAC[3] == 0) &&
                                (pObjNetAddr.byMAC[4] == 0) &&
                                (pObjNetAddr.byMAC[5] == 0)
                        )
                                ||
                                (
                                        (pObjNetAddr.byMAC[0] == 0xff) &&
                                                (pObjNetAddr.byMAC[1] == 0xff) &&
                                                (pObjNetAddr.byMAC[2] == 0xff) &&
                                                (pObjNetAddr.byMAC[3] == 0xff) &&
                                                (pObjNetAddr.byMAC[4] == 0xff) &&
                                                (pObjNetAddr.byMAC[5] == 0xff)
                                )
                        ) {
                    log.print("[RefreshBaseStation] pObjNetAddr.byMAC is null or 0xff");
                    break;
                }

                long dwBS_IP = m_pConnBS.GetIPAddressByMAC(pObjNetAddr.byMAC, bForce);
                // The loop ends on a found address, on mbAppStoped, or when retries run out. The
                // decrement only happens when the lookup returned 0 and the app is not stopped, so
                // retryCount 3 allows at most three lookups. A retryCount of 0 or less never
                // reaches 0 here, so the loop runs until an address is found or mbAppStoped is
                // set.
                if (dwBS_IP != 0
                        || mbAppStoped
                        || --retryCount == 0) {
                    // With the screen off and the receiver still marked able, this returns true
                    // and keeps the previous m_dwBS_IP, discarding the address just looked up
                    // (even 0).
                    if (!SystemSettings.wasScreenOn) {
                        log.e("[RefreshBaseStation] ~~~SCREEN_OFF~~~ : " + m_dwBS_IP + " m_bMRX10Able : " + m_bMRX10Able);
                        if (m_bMRX10Able) {
                            ret = true;
                            return ret;
                        }
                    }

                    log.print("[RefreshBaseStation] dwBS_IP:" + dwBS_IP);
                    // When retries ran out, dwBS_IP is 0 here, so the stored address is cleared
                    // and the failure branch below runs.
                    m_dwBS_IP = dwBS_IP;
                    break;
                }
            } while (true);

            log.print("[RefreshBaseStation] m_dwBS_IP:" + m_dwBS_IP);
            if (m_dwBS_IP == 0) {
                // refreshBSCnt counts attempts in a row. A failure is reported only for the first
                // failure of a run. A success reports the count including itself, then resets it.
                // For example, two failures and then a success report "refresh count : 3".
                refreshBSCnt++;
                if (refreshBSCnt == 1) {
                    log.sendToMCSMust("[RefreshBaseStation] discover fail.");
                }
                m_bMRX10Able = false;
                m_bNetworkConnect = false;
            } else {
                refreshBSCnt++;
                log.sendToMCSMust("[RefreshBaseStation] discover success. refresh count : " + refreshBSCnt);
                refreshBSCnt = 0;
                ret = true;
                m_bMRX10Able = true;
                m_bNetworkConnect = true;
                m_dwLastDB_IP = m_dwBS_IP;
                StartReceiver();
                log.print("[RefreshBaseStation] m_bNetworkConnect = true");
                SetTimer(ITCData.TimerType.TIMER_CHECK_BS_VERSION, 1 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.e("[RefreshBaseStation] m_bMRX10Able:" + m_bMRX10Able);
            log.print("[jdoe] 7100 RefreshBaseStation - " + mSystemSettings.m_nWifiRssi + " | " + mSystemSettings.m_nWifiState);
            StatusBar status = TCApp.getStatusBar();
            if (status != null)
                status.setWiFiState(mSystemSettings.m_nWifiRssi, mSystemSettings.m_nWifiState);
            m_bSearchBS = false;

            // This runs on every exit after the search flag was set, including the early
            // screen-off and no-network returns.
            if (!MODEL.bIsURCModel && NetworkUtils.getConnectedType() != 0) {
                log.e("[RefreshBaseStation] [OffSite] finally ");
                checkRequireRemote();
            }
        }

        return ret;
    }

    public void ShowLowBattSplashWindow() {
        log.print("[ShowLowBattSplashWindow]");
        if (mSystemSettings != null) {
            // The touch notification is sent even when the splash is suppressed below.
            mSystemSettings.notifyTouchEvent();
        }
        if (IsWorkMacro() || m_bLoadingRoomlist || m_bDownloadMode) {
            return;
        }

        // Posting to the main looper lets this method be called from any thread, since the Toast
        // and the inflated view must be built on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    log.print("[ShowLowBattSplashWindow] - run");
                    MainActivity mMainActivity = TCApp.getMainActivity();
                    LayoutInflater inflater = mMainActivity.getLayoutInflater();
                    View layout = inflater.inflate(R.layout.download_splash, (ViewGroup) mMainActivity.findViewById(R.id.download_splash));
                    View mParent = layout.findViewById(R.id.download_splash_bg);
                    mParent.setBackgroundResource(R.drawable.low_battery);

                    Toast toast = new Toast(mMainActivity.getApplicationContext());

                    toast.setGravity(Gravity.FILL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                } catch (Exception e) {
                    log.print("[ShowLowBattSplashWindow] Exception");
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    public void ShowRemoteAuthorizedError(Noti1_Info notiInfo) {
        log.print("[ShowRemoteNotAuthorized] ");
        try {
            // Only one such notification is shown at a time. Further calls are dropped while one
            // is up.
            if (mShowRemoteAuthorizedError != null) {
                return;
            }

            Bundle b = new Bundle();
            b.putString("title", notiInfo.strTitle);
            b.putBoolean("is_alert", notiInfo.bAlert);
            b.putString("content", notiInfo.strText);
            b.putInt("timeout", notiInfo.nTimeout);
            b.putBoolean("isShowCore", notiInfo.bShowCore);
            b.putInt("nModuleUsing", notiInfo.nModuleUsing);
            // A null or empty button label falls back to "OK".
            if ((notiInfo.btn != null) && (!notiInfo.btn.equals(""))) {
                b.putString("btn", notiInfo.btn);
            } else {
                b.putString("btn", "OK");
            }

            mShowRemoteAuthorizedError = new NotificationType1();

            mShowRemoteAuthorizedError.setOnBtnListener(new OnBtnListener() {
                @Override
                public void onTimeOut(NotificationFragment nf) {
                }

                @Override
                public void onDestroy(NotificationFragment nf) {
                    // The null check lets onDestroy skip finishApp when the button handler already
                    // cleared the field.
                    if (mShowRemoteAuthorizedError != null) {
                        mShowRemoteAuthorizedError = null;
                        finishApp(false);
                    }
                }

                @Override
                public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {
                    mShowRemoteAuthorizedError.quit();
                    mShowRemoteAuthorizedError = null;
                    finishApp(false);
                }
            });
            send2UI(110, mShowRemoteAuthorizedError, b);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowCommunicationError(Noti2_Info notiInfo) {
        try {
            log.print("[ShowCommunicationError] ++");
            // While an error is on screen, later calls are ignored, along with their Noti2_Info.
            if (mShowCommunicationError != null) {
                return;
            }

            Bundle b = new Bundle();
            b.putString("title", notiInfo.strTitle);
            b.putBoolean("is_alert", notiInfo.bAlert);
            b.putString("content", notiInfo.strText);
            b.putInt("timeout", notiInfo.nTimeout);
            b.putString("btn_yes", notiInfo.btn1);
            b.putString("btn_yes_commnet", notiInfo.btn1Comment);
            b.putString("btn_no", notiInfo.btn2);
            b.putString("btn_no_commnet", notiInfo.btn2Comment);
            b.putInt("nModuleUsing", notiInfo.nModuleUsing);
            b.putBoolean("isShowCore", notiInfo.bShowCore);

            mShowCommunicationError = new NotificationType2();
            mShowCommunicationError.setBundle(b);
            mShowCommunicationError.setOnBtnListener(new OnBtnListener() {
                @Override
                public void onTimeOut(NotificationFragment nf) {
                }

                @Override
                public void onDestroy(NotificationFragment nf) {
                    if (mShowCommunicationError != null) {
                        // The module code is read back from the fragment's bundle. A missing
                        // bundle or key gives -1, which matches no case, so the dialog is only
                        // cleared.
                        Bundle bundle = mShowCommunicationError.getBundle();
                        int nUsing = -1;
                        if (bundle != null)
                            nUsing = bundle.getInt("nModuleUsing", -1);

                        switch (nUsing) {
                            case 101: {
                                // Below start state 6 the app is finished. From state 6 on,
                                // off-site and login state are reset and the app relaunches
                                // instead.
                                if (mStartState < 6) {
                                    finishApp(false);
                                    m_bCheckAuth = false;
                                } else {
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    setLaunch(1, -1);
                                }
                                break;
                            }
                            case 1: {
                                CloseBS();
                                m_szPassword = null;
                                if (mStartState < 6) {
                                    finishApp(false);
                                } else {
                                    // Unless the password is remembered, the stored remote
                                    // password file under m_szMultiPath and the saved remote
                                    // password are both cleared, so the next launch asks again.
                                    if (!mSystemSettings.getRememberPwd()) {
                                        File file = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
                                        if (file.exists()) {
                                            log.print("[ShowCommunicationError] File exists! will delete");
                                            file.delete();
                                        }
                                        mSystemSettings.setRemotePassword("");
                                    }
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    setLaunch(1);
                                }
                                m_bCheckAuth = false;
                                break;
                            }
                        }
                    }
                    mShowCommunicationError = null;
                }

                @Override
                public void onBtnClicked(NotificationFragment nf, int nButton, int nUsing) {

                    // The field is cleared right after quit, so an onDestroy arriving afterwards
                    // sees null and does not repeat the teardown in its switch.
                    mShowCommunicationError.quit();
                    mShowCommunicationError = null;

                    switch (nUsing) {
                        case 1: {
                            if (nButton == R.id.ll_noti_no_bg) {
                                CloseBS();
                                m_szPassword = null;
                                if (mStartState < 6) {
                                    finishApp(false);
                                    return;
                                } else {
                                    if (!mSystemSettings.getRememberPwd()) {
                                        File file = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "rmtpwd.cfg");
                                        if (file.exists()) {
                                            log.print("[ShowCommunicationError] File exists! will delete");
                                            file.delete();
                                        }
                                        mSystemSettings.setRemotePassword("");
                                    }
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    setLaunch(1);
                                }
                            } else if (nButton == R.id.ll_noti_yes_bg) {
                                log.print("[ShowCommunicationError] Retry Button Click!");
                                if (mStartState < 6) {
                                    // Before start state 6, retry relaunches at step 1 when no
                                    // base-station address is known, otherwise at step 5.
                                    if (m_dwBS_IP == 0) {
                                        setLaunch(1);
                                    } else {
                                        setLaunch(5);
                                    }
                                } else {
                                    // From start state 6 on, retry goes through the auth-check
                                    // timer with the retry count reset to 5, instead of
                                    // relaunching.
                                    m_nAuthRetryCount = 5;
                                    log.print("[ShowCommunicationError] SetTimer(TimerType.TIMER_CHECKAUTH, 10)");
                                    SetTimer(ITCData.TimerType.TIMER_CHECKAUTH, 10);
                                }
                            }
                            m_bCheckAuth = false;
                            break;
                        }
                        case 101: {
                            if (nButton == R.id.ll_noti_no_bg) {
                                if (mStartState < 6) {
                                    finishApp(false);
                                    m_bCheckAuth = false;
                                } else {
                                    m_bOffSite = false;
                                    m_bLoginProcess = false;
                                    SetTimer(ITCData.TimerType.TIMER_SEARCHBS, 10);
                                }
                            } else if (nButton == R.id.ll_noti_yes_bg) {
                                log.print("[ShowCommunicationError] Retry Button Click!");
                                if (mStartState < 6) {
                                    m_bOffSite = false;
                                    setLaunch(0, -1);
                                } else {
                                    m_bCheckAuth = false;
                                    // m_dwBS_IP is made nonzero before timer 38, so
                                    // RefreshBaseStation will not mark the receiver unable just
                                    // for lacking an address.
                                    m_dwBS_IP = 1;
                                    SetTimer(ITCData.TimerType.TIMER_CHANGEACCESS, 10);
                                }
                            }
                            break;
                        }
                    }
                }
            });
            send2UI(110, mShowCommunicationError, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to remote access only when m_bMRX10Able is false and auto switching is valid. Any
     * exception is logged and swallowed.
     */
    public void checkRequireRemote() {
        log.e("[OffSite] checkRequireRemote, m_bMRX10Able : " + m_bMRX10Able);
        try {
            if(!m_bMRX10Able && NetworkChangeReceiver.isValidAutoSwitching()) {
                log.e("[OffSite] isValidAutoSwitching true");
                // Defaults to 1 when nothing is saved, so an unset preference counts as auto
                // switching.
                int savedAccessIndex = SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1);
                log.print("[OffSite] savedAccessIndex : "+savedAccessIndex);
                // While the network timer is still running, nothing is switched; the remote switch
                // is tried only once it is absent, shut down or terminated.
                if (NetworkChangeReceiver.m_timer != null && !NetworkChangeReceiver.m_timer.isShutdown() && !NetworkChangeReceiver.m_timer.isTerminated()) {
                    log.print("[OffSite] jdoe NetworkChangeReceiver.m_timer.isShutdown() : " + NetworkChangeReceiver.m_timer.isShutdown() + ", NetworkChangeReceiver.m_timer.isTerminated()) : " + NetworkChangeReceiver.m_timer.isTerminated());
                } else if(!m_bOffSite && TCApp.getInstance().getTCCore().mSystemSettings.getUseRemoteAccess() && savedAccessIndex == 1) {
                    log.print("[OffSite] ACCESS_AUTO_SWITCHING !!");
                    TCApp.getInstance().getTCCore().m_bOffSite = false;
                    TCApp.getInstance().getTCCore().changeAccessRemote();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * m_pArrBS must be non-null; an empty list yields an empty result.
     */
    public ArrayList<ControlDTO> getArrBS() {
        ArrayList<ControlDTO> title = new ArrayList<>();
        log.print("[getArrBS] BS Count:"+m_pArrBS.size());
        for (int i = 0; i < m_pArrBS.size(); i++) {
            log.print("[getArrBS] BS Model:"+ String.format("%X", m_pArrBS.get(i).nModelID));
            String ls_titl = DBParser.ByteToString(m_pArrBS.get(i).name);
            // An unnamed unit falls back to a model label; an unknown nModelID leaves the title
            // empty.
            if (ls_titl.equals("")) {
                switch (m_pArrBS.get(i).nModelID) {
                    case 0x8001:
                        ls_titl = "MRX-20";
                        break;
                    case 0x8003:
                        ls_titl = "GEN2 CP-1";
                        break;
                    case 0x8005:
                        ls_titl = "GEN2 CP-2";
                        break;
                    case 0x8006:
                        ls_titl = "MRX-8";
                        break;
                    case 0x8100:
                        ls_titl = "MRX-10";
                        break;
                    case 0x8300:
                        ls_titl = "MRX-10N";
                        break;
                    case 0x8009:
                        ls_titl = "MRX-5";
                        break;
                    default:
                        break;
                }
            }

            // A description is appended in parentheses, so "MRX-8" with "Lobby" becomes
            // "MRX-8(Lobby)".
            String ls_desc = DBParser.ByteToString(m_pArrBS.get(i).desc);
            if (!ls_desc.equals(""))
                ls_titl += "(" + ls_desc + ")";

            // The stored address has its byte order swapped before formatting.
            String ls_addr = DBParser.getIPAddress(CConnProv.swap((int) m_pArrBS.get(i).ip));
            log.print("[getArrBS] ls_titl : "+ls_titl +" ls_addr : "+ls_addr);
            title.add(new ControlDTO(ls_titl, ls_addr));
        }
        return title;
    }

    /**
     * m_pArrPF must be non-null; each entry maps its description to its PF name.
     */
    public ArrayList<ControlDTO> getArrPF() {
        ArrayList<ControlDTO> title = new ArrayList<>();
        log.print("[getArrPF] PF Count:"+m_pArrPF.size());
        for (int i = 0; i < m_pArrPF.size(); i++) {
            log.print("[getArrPF] PF File:"+m_pArrPF.get(i).szFileName);
            String ls_titl = m_pArrPF.get(i).szDesc;
            String ls_path = m_pArrPF.get(i).szPFName;
            title.add(new ControlDTO(ls_titl, ls_path));
        }
        return title;
    }


    /**
     * Any mode other than 1 resets the state to normal.
     */
    public void SetButtonState(int iMode) {
        // 1 = BTN_PRESS, 0 = BTN_NORMAL
        if (iMode == BTN_PRESS) {
            log.print("[SetButtonState] m_byButtonState[0] = BTN_PRESS");
            m_byButtonState[0] = BTN_PRESS;
        } else {
            log.print("[SetButtonState] m_byButtonState[0] = BTN_NORMAL");
            m_byButtonState[0] = BTN_NORMAL;
        }
    }

    public boolean SendButtonState(boolean bDelay) {
        // Returns before any counter or countdown changes when the link status is above 1.
        if (1 < m_pConnBS.IsConnected()) {
            log.print("[SendButtonState] 1 < m_pConnBS.IsConnected()");
            return false;
        }
        log.print("[SendButtonState] m_nSendPressBtnState : "+m_nSendPressBtnState+"  m_bUseBSSPort : "+m_bUseBSSPort +"  m_bSendBtnStat : "+ m_bSendBtnStat);
        // With a countdown of 2, the first send keeps the press and the second sends normal and
        // sets -1.
        if (0 < m_nSendPressBtnState) {
            m_nSendPressBtnState--;
            if (m_nSendPressBtnState <= 0) {
                log.print("[SendButtonState] m_byButtonState[0] = BTN_NORMAL");
                m_byButtonState[0] = BTN_NORMAL;
                m_nSendPressBtnState = -1;
            }
            log.print("[SendButtonState] m_byButtonState:"+m_byButtonState[0]);

        }

        // 2014 = CMD_BUT_STATE
        int nWaitTime = 300;
        // Sends directly over UDP only when neither the BSS port nor off-site mode is in use.
        if (!m_bUseBSSPort && !m_bOffSite) {
            log.print("[SendButtonState] m_bVolPopupProcess:"+m_bVolPopupProcess +" nWaitTime:"+nWaitTime);
            log.print("[SendButtonState] 33 CMD_BUT_STATE:"+m_byButtonState[0]);
            if( !m_pConnBS.SendPacketUDP(2014, m_byButtonState, 1, bDelay, nWaitTime)) {
                m_bSuccessUDP = false;
                return false;
            }
        } else if( !m_bSendBtnStat && !IsWorkMacro()) {
            return false;
        } else {
            if (m_bOffSite) {
                log.D("[SendButtonState] 11 CMD_BUT_STATE:"+m_byButtonState[0]);
                if (!m_pConnBS.SendPacket(2014, m_byButtonState, 1, bDelay, nWaitTime)) {
                    return false;
                }
            } else {
                // These flags are set before the send, so they stay set even if the send then
                // fails.
                if (m_byButtonState[0] == BTN_PRESS) {
                    m_bBtnDownStateOK = true;
                    m_bSendFavoriteDown = true;
                }
                log.d("[SendButtonState] 22 CMD_BUT_STATE:"+m_byButtonState[0]);
                if (m_pCConnReceiverBSS == null)
                    return false;
                if( !m_pCConnReceiverBSS.SendPacketUDP(2014, m_byButtonState, 1, bDelay, nWaitTime)) {
                    log.D("[SendButtonState] fail");
                    m_bSuccessUDP = false;
                    return false;
                } else {
                    log.d("[SendButtonState] success");
                    m_bSuccessUDP = true;
                }
            }
        }

        // m_nBtnUpSndCnt counts consecutive normal-state sends and restarts at 0 on any press.
        if (m_byButtonState[0] == BTN_NORMAL) {
            m_nBtnUpSndCnt++;
            log.D("[SendButtonState] End m_nBtnUpSndCnt:"+m_nBtnUpSndCnt);
        } else
            m_nBtnUpSndCnt = 0;
        // m_nBtnDwnSndCnt counts every successful send, pressed or not; the volume module timeout
        // is reset only after a successful send.
        m_nBtnDwnSndCnt++;
        log.D("[SendButtonState] End m_nBtnDwnSndCnt:"+m_nBtnDwnSndCnt);

        // 24 = volume main module
        ((VolumeMainModule)mApp.getModuleManager().getModule(24)).resetTimeout();
        return true;
    }

    public synchronized void notifyBS() {
        log.print("[SendToBSWait] notifyBS()");
        // The signal runs 100 ms later on the main thread, after this method has returned and
        // released the lock.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                log.print("[SendToBSWait] notifyBS() delaied --------");
                mSendToBSWait.signal();
            }
        }, 100);
    }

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
                    SetTimer(ITCData.TimerType.TIMER_SHOWNOTI0, 200, showNotification);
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

	/**
	 * 创建SNP-2的Module，并把是否跳转到NowPlaying传给UI
	 * */
	public boolean RunSNP2Module() {
		// This returns false only when the room lookup gives null. Every other failure is printed
		// and reported as true.
		log.print( "[RunSNP2Module] Start!");

		ITCData.Module_Data_SNP struModuleData = new ITCData.Module_Data_SNP();

		try {
			//1.通过RoomID查询数据库，得到房间信息
			TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
			if (struRoomData == null)
				return false;
			
			TC_CoreModel.DeviceInfo struSnpDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			//2.通过SNP的ID查询数据库，得到SNP的ServiceID
			TC_CoreModel.Two_way_obj struTwoWayObj = struSnpDeviceData.two_way_obj.get(0);
			// Only the first two-way object of the device is used. An empty list or a missing
			// device throws here, the catch prints it, nothing is sent to the UI, and the method
			// still returns true.
			ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = mDBParser.getNet_Addr_Info(struTwoWayObj.net);
			struModuleData.dwIP = struNetAddrObj.dwIP;
			if (struNetAddrObj.byMAC != null) {
				// Exactly 6 bytes are copied. A null MAC leaves the module's MAC array untouched.
				System.arraycopy(struNetAddrObj.byMAC, 0, struModuleData.byMAC, 0, 6);
			}
			struModuleData.szRoomName = struRoomData.info.obj.name;
			TCCore.log.print("[RunSNP2Module] Service Name :"	+ struTwoWayObj.param);
			if (m_nSNPService != 0) {
				struModuleData.nService = m_nSNPService;
			} else {
				struModuleData.nService = GetSNPServiceIdxByString(struTwoWayObj.param);
			}
			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;
			struModuleData.szSNPName = struSnpDeviceData.model_name;
			TCCore.log.print("[RunSNP2Module] ServiceID:"	+ struModuleData.nService);
			TCCore.log.print("[RunSNP2Module] Find IP by MAC:"	+ DBParser.ByteToString(struModuleData.byMAC));
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 MAC : " + DBParser.getMACID(struModuleData.byMAC));
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 IP : "	+ DBParser.getIPAddress(CConnProv.swap((int)(struModuleData.dwIP))));
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 ServiceID : "	+ struModuleData.nService);
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 Name : "	+ struSnpDeviceData.name);
			TCCore.log.print("[RunSNP2Module] Base Station IP:" + m_szBSIP);
			TCCore.log.print("[RunSNP2Module] m_nSNPService:" + m_nSNPService);
			// -9表示没有指定的ServiceID
			if(m_nSNPServiceID != -9){
				struModuleData.nService = m_nSNPServiceID;
			}
			// The override is cleared before anything is sent, even when it was not used. If a
			// later step throws, the override is already spent, so it applies to at most one
			// launch.
			m_nSNPServiceID = -9;
			//3.创建SNP-2的Module
			Bundle bundle2 = new Bundle();
			bundle2.putInt("nDeviceID", this.m_nRunDeviceID);
			bundle2.putString("ip", DBParser.getIPAddress((int)(struModuleData.dwIP)));
			bundle2.putString("mac", DBParser.getMACID(struModuleData.byMAC));
			bundle2.putString("name", struRoomData.info.obj.name);
			bundle2.putInt("ServiceId", struModuleData.nService);
			bundle2.putString("snpname", struModuleData.szSNPName);
			bundle2.putByteArray("ByteMac", struModuleData.byMAC);

			bundle2.putBoolean("isJumpSpecialNowPlaying", m_bJumpSpecialNowPlaying);
			// The second argument names the module for the UI: 17 for SNP-2, 4 for SNP-1, 3 for
			// iPod, 8 for IPCam, 6 for light, 7 for alarm, 10 for sleep, 11 for event and 12 for
			// vacation.
			send2UI(109, Integer.valueOf(17), bundle2);
			// Timer 43 is scheduled with the room ID only by the SNP-1, SNP-2 and iPod starts.
			this.SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 100, Integer.valueOf(this.m_nRunRoomID), null);
			// m_nSNPService is cleared only after the UI message and timer succeed. If an earlier
			// step throws, the preset stays and applies to the next call. RunSNP1Module never
			// clears it.
			m_nSNPService = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	public boolean RunSNP1Module() {
		log.print( "[RunSNP1Module] Start!");
		
		// While offsite, a notice is queued through timer 0 and true is returned, so callers treat
		// the request as handled even though no module starts.
		if (m_bOffSite) {
			// 提示在USR-1 offsite时 SNP-1不可用
			ITCData.Noti0_Info struNotiInfo = new ITCData.Noti0_Info();
			struNotiInfo.strTitle = "Notification";
			struNotiInfo.strText = "The activity SNP-1 can't be controlled while connected remotely.";
			struNotiInfo.bAlert = false;
			struNotiInfo.nTimeout = 3;
			this.SetTimer(ITCData.TimerType.TIMER_SHOWNOTI0, 10, struNotiInfo);
			return true;
		}
		
		ITCData.Module_Data_SNP struModuleData = new ITCData.Module_Data_SNP();
		// Message 112 goes out before any lookup, so the UI receives it even when the method later
		// returns false or throws.
		send2UI(112, Integer.valueOf(1000));
		
		try
		{		
			//1.通过RoomID查询数据库，得到房间信息
			TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
			if (struRoomData == null)
				return false;
			
			TC_CoreModel.DeviceInfo struSnpDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			//2.通过SNP的ID查询数据库，得到SNP的ServiceID
			TC_CoreModel.Two_way_obj struTwoWayObj = struSnpDeviceData.two_way_obj.get(0);
			ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = mDBParser.getNet_Addr_Info(struTwoWayObj.net);
			struModuleData.dwIP = struNetAddrObj.dwIP;
			if (struNetAddrObj.byMAC != null) {
				System.arraycopy(struNetAddrObj.byMAC, 0, struModuleData.byMAC, 0, 6);
			}
			struModuleData.szRoomName = struRoomData.info.obj.name;
			TCCore.log.print("[CreateSNPModule] Service Name :"	+ struTwoWayObj.param);
			if (m_nSNPService != 0) {
				struModuleData.nService = m_nSNPService;
			} else {
				struModuleData.nService = GetSNPServiceIdxByString(struTwoWayObj.param);
			}

			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;
			
			struModuleData.szSNPName = struSnpDeviceData.model_name;
			
			TCCore.log.print("[CreateSNPModule] ServiceID:"	+ struModuleData.nService);
			TCCore.log.print("[CreateSNPModule] Find IP by MAC:"	+ DBParser.ByteToString(struModuleData.byMAC));		
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 MAC : " + DBParser.getMACID(struModuleData.byMAC));
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 IP : "	+ DBParser.getIPAddress(CConnProv.swap((int)(struModuleData.dwIP))));
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 ServiceID : "	+ struModuleData.nService);
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 Name : "	+ struSnpDeviceData.name);
			TCCore.log.print("[CreateSNPModule] Base Station IP:" + m_szBSIP);
			
			// -9表示没有指定的ServiceID
			if(m_nSNPServiceID != -9){
				struModuleData.nService = m_nSNPServiceID;
			}
			m_nSNPServiceID = -9;
			//3.设置UI显示SNP-1的Module
			Bundle bundle1 = new Bundle();
			bundle1.putInt("nDeviceID", this.m_nRunDeviceID);
			bundle1.putString("ip", DBParser.getIPAddress((int)(struModuleData.dwIP)));
			bundle1.putString("mac", DBParser.getMACID(struModuleData.byMAC));
			bundle1.putString("name", struRoomData.info.obj.name);
			bundle1.putInt("ServiceId", struModuleData.nService);
			bundle1.putString("snpname", struModuleData.szSNPName);
			bundle1.putByteArray("ByteMac", struModuleData.byMAC);

			send2UI(109, Integer.valueOf(4), bundle1);
			this.SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 100, Integer.valueOf(this.m_nRunRoomID), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	public boolean RunRSSModule()
	{
		// Non-URC models get a "not usable" message and return true without reading the database.
		if (!MODEL.bIsURCModel) {
			ShowNotuseModuleMsg();
			return true;
		}
		
		log.print( "[RunRSSModule] Start!");
		try 
		{
			//1.创建RSS的Module
			ITCData.Module_Data_RSS struModuleData = new ITCData.Module_Data_RSS();
			//2.编辑参数
			TC_CoreModel.DeviceInfo	struDevice = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			TC_CoreModel.Two_way_obj struTwoWayObj = struDevice.two_way_obj.get(0);
			TCCore.log.print( "[CreateRSSModule] strParam:"	+	struTwoWayObj.param);
			struModuleData.nService = GetRSSServiceIdxByString(struTwoWayObj.param);

			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;

			// A service index of -1 is the only false return. An exception is logged and still
			// returns true.
			if (struModuleData.nService == -1)
				return false;
			Bundle bRSSdata = new Bundle();
			bRSSdata.putInt("nService", struModuleData.nService);
			bRSSdata.putString("name", mDBParser.getRoomData(m_nRunRoomID).info.obj.name);
			this.send2UI(109, Integer.valueOf(5), bRSSdata);
		}
		catch(Exception ex)
		{
			TCCore.log.print( "[CreateRSSModule] Exception"		+	ex.getMessage());
			ex.printStackTrace();
		}
		return true;
	}
	public boolean RunIPODModule()
	{
		log.print( "[RunIPODModule] Start!");
		// This lookup is outside the try, so an exception here reaches the caller, unlike the rest
		// of the method.
		TC_CoreModel.DeviceInfo struIPODDevice = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
		ITCData.Module_Data_IPOD struModuleData = new  ITCData.Module_Data_IPOD();
		try
		{			
			TC_CoreModel.Two_way_obj twoWayObj = struIPODDevice.two_way_obj.get(0);
			ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = mDBParser.getNet_Addr_Info(twoWayObj.net);
			struModuleData.dwIP = struNetAddrObj.dwIP;
			if (struNetAddrObj.byMAC != null) {
				System.arraycopy(struNetAddrObj.byMAC, 0, struModuleData.byMAC, 0, 6);
			}
			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;

			//3.设置UI显示IPOD的Module
			TCCore.log.print( "[RunIPODModule] IPAddress : "	+	DBParser.getIPAddress((int)struModuleData.dwIP));
			TCCore.log.print( "[RunIPODModule] MAC ID : " + DBParser.getMACID(struModuleData.byMAC));
			Bundle bIPODdata = new Bundle();
			bIPODdata.putInt("nDeviceID", m_nRunDeviceID);		
			bIPODdata.putString("ip", DBParser.getIPAddress((int)struModuleData.dwIP));
			bIPODdata.putString("mac", DBParser.getMACID(struModuleData.byMAC));
			// The room is read only after the IP and MAC are formatted. A null room throws on the
			// next line, the catch prints it, and nothing is sent.
			TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
			bIPODdata.putString("name", struRoomData.info.obj.name);
			bIPODdata.putByteArray("ByteMac", struModuleData.byMAC);
			this.send2UI(109, Integer.valueOf(3), bIPODdata);
			this.SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 100, Integer.valueOf(this.m_nRunRoomID), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * 创建IPCam对应的Module，用于显示IPCam Popup界面
	 */
	public boolean RunIPCamModule(Bundle bundle) {
		log.print("[RunIPCamModule] Start!");

		try {
			//如果电量少于5%,不显示popup界面
			SystemSettings mSystemSettings= TCApp.getInstance().getTCCore().mSystemSettings;
			// At a battery level of 5 or below, the method shows the battery popup and returns
			// false before any wake-up or UI message.
			if(mSystemSettings.getBatteryLevel() <= 5){
				showBatteryPopup();
				return false;
			}
			log.print("[CreateIPCamModule] nDeviceID :" + m_nRunDeviceID);
			
			Bundle bIPCamdata = new Bundle();
			//传递一个无效的DeviceID
			bIPCamdata.putInt("nDeviceID", -1);
			if (bundle != null) {
				bIPCamdata.putAll(bundle);
				IPCamMainModule ipcamModule  = (IPCamMainModule) mApp.getModuleManager().getModule(8);
				// A popup_status of 0 is a close request. The popup is quit only when its
				// ipCamPopupID matches the one in the bundle, and nothing is sent to the UI in
				// either case.
				if(bundle.getInt("popup_status",-1) == 0){
					log.print("[CreateIPCamModule] popup_status is 0, ipCamModule.ipCamPopupID : " + ipcamModule.ipCamPopupID);
					if(ipcamModule.ipCamPopupID == bundle.getInt("ipCamPopupID",-999))
						ipcamModule.quit();
					return true;
				}
				//结束掉可能存在的IPCAM
				if(ipcamModule !=null && !ipcamModule.isQuit)
					ipcamModule.quit();
				// The screen is woken and held on before the app is brought forward, so the popup
				// appears on a lit screen.
				mApp.sendBroadcast(new Intent("android.intent.action.LCD_ON"));
				this.mSystemSettings.WakeupScreen();
				this.mSystemSettings.setScreenOn4IPCamPopup();

				//to make ipcam showed on the front 
				moveForegroundTCApp();
				
				//模拟发送一个按键事件
				if(MODEL.mID == 0xC208){
					try {
						// The key event is injected from a separate thread because
						// Instrumentation.sendKeyDownUpSync blocks until the event is handled and
						// cannot be called from the main thread. This happens only for model
						// 0xC208.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								log.print("[CreateIPCamModule] (KeyEvent.KEYCODE_UNKNOWN)");
								Instrumentation mInst = new Instrumentation ();
								mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
				}
			}
			
			send2UI(109, Integer.valueOf(8), bIPCamdata);
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}
	
	
	public boolean RunLightModule()
	{
		log.print("[RunLightModule] Start! m_szRibonBtnName:" + m_szButtonName);
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		Bundle bLightData = new Bundle();
		bLightData.putInt("nDeviceID", m_nRunDeviceID);
		// With firmware type 1, the room ID is m_nCCCRoomID unless that is -1, in which case the
		// room's own id is used. Other firmware sends m_nRunRoomID.
		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				bLightData.putInt("nRoomID", struRoomData.id);
			else
				bLightData.putInt("nRoomID", mDBParser.m_nCCCRoomID);
		} else {
			bLightData.putInt("nRoomID", m_nRunRoomID);
		}
		bLightData.putString("szRoomName", struRoomData.info.obj.name);
		log.print("[RunLightModule] 2 DeviceName:" + m_szButtonName);
		
		bLightData.putString("DeviceName", m_szButtonName);
		
		send2UI(109, Integer.valueOf(6), bLightData);
		return true;
	}


	public boolean RunAlarmModule()
	{
		log.print("[RunAlarmModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		// m_struAdaptInfo and the per-module data objects start as null and are not created by
		// these methods. They must be assigned before RunAlarmModule, RunSleepModule,
		// RunEventModule or RunVacationModule runs.
		m_struAlarmModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struAlarmModuleData.dwBS_IP = m_dwBS_IP;
		m_struAlarmModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struAlarmModuleData.nRoomID = struRoomData.id;
			else
				m_struAlarmModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struAlarmModuleData.nRoomID = struRoomData.id;
		}
		m_struAlarmModuleData.szRoomName = struRoomData.info.obj.name;
		m_struAlarmModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struAlarmModuleData.pArrHardKey = arrBtn;

		// Among these methods, only the alarm start records itself in m_nCurrModule.
		m_nCurrModule = 7;
		Bundle bundle = new Bundle(); 		
		// -1 means no specific device for this module.
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(7), bundle);

		return true;
	}

	public boolean RunSleepModule()
	{
		log.print("[RunSleepModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		m_struSleepModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struSleepModuleData.dwBS_IP = m_dwBS_IP;
		m_struSleepModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struSleepModuleData.nRoomID = struRoomData.id;
			else
				m_struSleepModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struSleepModuleData.nRoomID = struRoomData.id;
		}
		m_struSleepModuleData.szRoomName = struRoomData.info.obj.name;
		// String.length() counts UTF-16 units, not encoded bytes.
		m_struSleepModuleData.nNameLen = m_struSleepModuleData.szRoomName.length();
		
		m_struSleepModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struSleepModuleData.pArrHardKey = arrBtn;
		
		Bundle bundle = new Bundle(); 		
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(10), bundle);
		return true;
	}


	public boolean RunEventModule()
	{
		log.print("[RunEventModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		m_struEventModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struEventModuleData.dwBS_IP = m_dwBS_IP;
		m_struEventModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struEventModuleData.nRoomID = struRoomData.id;
			else
				m_struEventModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struEventModuleData.nRoomID = struRoomData.id;
		}
		m_struEventModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struEventModuleData.pArrHardKey = arrBtn;

		Bundle bundle = new Bundle(); 		
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(11), bundle);
		return true;
	}

	public boolean RunVacationModule()
	{
		log.print("[RunVacationModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		m_struVacationModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struVacationModuleData.dwBS_IP = m_dwBS_IP;
		m_struVacationModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struSleepModuleData.nRoomID = struRoomData.id;
			else
				m_struSleepModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struSleepModuleData.nRoomID = struRoomData.id;
		}
		m_struVacationModuleData.szRoomName = struRoomData.info.obj.name;
		m_struVacationModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struVacationModuleData.pArrHardKey = arrBtn;

		Bundle bundle = new Bundle(); 		
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(12), bundle);
		return true;
	}
	
	public boolean RunTCLModule() {
		try {
			ITCData.Module_Data_TCL struModuleData = new ITCData.Module_Data_TCL();
		
			TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
			// The only false return is a missing room. Exceptions after this point are caught, and
			// the method still returns true.
			if(pRoomData == null)
				return false;
	
			log.print("[CreateTCLModule] m_nRunRoomID:" + m_nRunRoomID);		
			log.print("[CreateTCLModule] m_nRunDeviceID:" + m_nRunDeviceID);		
	
			TC_CoreModel.DeviceInfo pDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			
			log.print("[CreateTCLModule] pDeviceData :" + pDeviceData);
	
			boolean isKiosk = KioskHelper.getInstance().isKiosk();
			log.print("[CreateTCLModule] isKiosk :" + isKiosk);
	
			ITCData.CTwoWayData pTwoWayData = null;
			// Source order is the pending TRFZW object first, then the kiosk's object, then the
			// first two-way object of the running device. Only the first source sets m_bRunTRFZW
			// to true.
			if( mTRFZWObj != null )
			{
				pTwoWayData = mTRFZWObj.m_pTwoWayData;
				m_bRunTRFZW = true;
	
				log.print("[CreateTCLModule] pTwoWayData.m_strScriptFileName:" + pTwoWayData.m_strScriptFileName);		
			}
			else if( isKiosk == true )
			{
				TC_Model.Kiosk pKioskData = KioskHelper.getInstance().getKiosk();
				pTwoWayData = mDBParser.getTwo_way_obj(pKioskData);
	
				m_bRunTRFZW = false;
			}
			else
			{
				// Only the device's first two-way object is used.
				TC_CoreModel.Two_way_obj pTKData = pDeviceData.two_way_obj.get(0);
	
				pTwoWayData = mDBParser.getTwo_way_obj(pTKData);
	
				m_bRunTRFZW = false;
	
				log.print("[CreateTCLModule] pTwoWayData.m_strScriptFileName:" + pTwoWayData.m_strScriptFileName);		
			}
	
			// A serial two-way object (type 2) puts its base-station id in the IP slot and its
			// serial port number in the port slot. Every other type uses the network address and
			// port.
			if( pTwoWayData.m_byType == 2 )		// Serial
			{
				struModuleData.dwTWay_IP = pTwoWayData.m_nBStationID;
				struModuleData.dwTWay_Port = pTwoWayData.m_bySerialPort;
			}
			else
			{
				struModuleData.dwTWay_IP = pTwoWayData.m_struNetAddr.dwIP;
				struModuleData.dwTWay_Port = pTwoWayData.m_struNetAddr.dwPort;
			}
	
			// dwBS_IP always comes from the network address, even for a serial object.
			struModuleData.dwBS_IP = pTwoWayData.m_struNetAddr.dwIP;
			struModuleData.dwZone_Num = pTwoWayData.m_byZoneNumber;
	
			if( mTRFZWObj != null )
			{
				log.d("mTRFZWObj.m_pszModuleName " + mTRFZWObj.m_pszModuleName);
				struModuleData.byDeviceNameLen = mTRFZWObj.m_pszModuleName.length();
				struModuleData.szDeviceName = mTRFZWObj.m_pszModuleName;
			}
			else {
				log.d("mTRFZWObj is null");
				// With no device data or no device name, an empty name with length 0 is sent.
				if (pDeviceData == null || pDeviceData.name == null) {
					struModuleData.byDeviceNameLen = 0;
					struModuleData.szDeviceName = "";
				} else {
					struModuleData.byDeviceNameLen = pDeviceData.name.length();
					struModuleData.szDeviceName = pDeviceData.name;
				}
	
			}
			struModuleData.byTclNameLen = pTwoWayData.m_strScriptFileName.length();
			struModuleData.szTclName = pTwoWayData.m_strScriptFileName;
			// The dat name joins folder and file with a slash, e.g. "a" and "b.dat" give "a/b.dat"
			// with length 7.
			String szDatName = pTwoWayData.m_strFolderName + "/" + pTwoWayData.m_strFileName;
			struModuleData.byDatNameLen = szDatName.length();
			struModuleData.szDatName = szDatName;
	
			struModuleData.byParamLen = pTwoWayData.m_strParam.length();
			struModuleData.byParam = pTwoWayData.m_strParam;
	
			// default button type of the room
			struModuleData.ByRoomBtnType = mDBParser.get_main_btn_type();
	
			// hard button id array
			List<TC_CoreModel.HardButton> list = mDBParser.getCurRoomHardButtons();
	
			ArrayList<Integer> arr = new ArrayList<Integer>();
	
			// Hard-key ids keep the order returned by getCurRoomHardButtons.
			for( TC_CoreModel.HardButton pHdBtn : list )
			{
				arr.add(pHdBtn.hbtn_id);
			}
	
			struModuleData.pArrHardKey = arr;
	
			Bundle extras = new Bundle();
			extras.putInt("nDeviceID", m_nRunDeviceID);
	
			log.print("[CreateTCLModule] struModuleData.dwBS_IP:" + DBParser.getIPAddress(CConnProv.swap((int) m_dwBS_IP)));
			log.print("[CreateTCLModule] struModuleData.szTclName:" + struModuleData.szTclName);
			log.print("[CreateTCLModule] struModuleData.dwTWay_IP:" + DBParser.getIPAddress(struModuleData.dwTWay_IP));
			log.print("[CreateTCLModule] struModuleData.dwTWay_Port:" + struModuleData.dwTWay_Port);
			log.print("[CreateTCLModule] struModuleData.dwZone_Num:" + struModuleData.dwZone_Num);
			log.print("[CreateTCLModule] struModuleData.szDatName:" + struModuleData.szDatName);
			log.print("[CreateTCLModule] struModuleData.szDeviceName:" + struModuleData.szDeviceName);
			log.print("[CreateTCLModule] struModuleData.byParamLen:" + struModuleData.byParamLen);
			log.print("[CreateTCLModule] struModuleData.byParam:" + struModuleData.byParam);
			// The bundle's base-station address comes from m_dwBS_IP passed through
			// CConnProv.swap, not from struModuleData.dwBS_IP. The two-way address below is
			// formatted without that swap.
			extras.putString("dwBS_IP", DBParser.getIPAddress(CConnProv.swap((int) m_dwBS_IP)));
			extras.putString("szTclName", struModuleData.szTclName);
			extras.putString("dwTWAY_IP", DBParser.getIPAddress(struModuleData.dwTWay_IP));
			extras.putString("dwTWAY_PORT", String.valueOf(struModuleData.dwTWay_Port));
			extras.putString("dwZone_Num", String.valueOf(struModuleData.dwZone_Num));
			extras.putString("szDatName", struModuleData.szDatName);
			extras.putString("szDeviceName", struModuleData.szDeviceName);
			extras.putString("byParamLen", String.valueOf(struModuleData.byParamLen));
			extras.putString("byParam", struModuleData.byParam);
			// MODEL.mID is checked first. RMS.RMS_MODEL_ID is consulted only when no listed model
			// id matches, and any unlisted id falls back to ANDROID_TABLET.
			if (MODEL.mID == 36873) {
				extras.putString("tway_device", "TKP-7600");
			} else if (MODEL.mID == 49672) {
				extras.putString("tway_device", "TDC-7100");
			} else if (MODEL.mID == 36872) {
				extras.putString("tway_device", "TKP-5500");
			} else if (MODEL.mID == 36875) {
				extras.putString("tway_device", "TKP-5600");
			} else if ( RMS.RMS_MODEL_ID == 57861 ) {
				extras.putString("tway_device", "ANDROID_PHONE" );
			} else if ( RMS.RMS_MODEL_ID == 57862 ) {
				extras.putString("tway_device", "ANDROID_TABLET" );
			} else {
				extras.putString("tway_device", "ANDROID_TABLET" );
			}
			// Type 2 is sent as 5 and every other type as 1.
			extras.putInt("byType", (pTwoWayData.m_byType == 2)?5:1);
	
			extras.putString("szRoomName", pRoomData.info.obj.name);
	
			log.print("[CreateTCLModule] ClassCommon.startNewActivity TCL Name:" + struModuleData.szTclName);
			send2UI(109, Integer.valueOf(13), extras);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean RunTHZModule() {
		try {

			TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
			if(pRoomData == null)
				return false;

			ArrayList<Integer> pArrTHZDevice = new ArrayList<Integer>();

			for( TC_CoreModel.Device pDevice : pRoomData.devices )
			{
				log.print("[RunTHZModule] device.obj.device_type : " + pDevice.obj.device_type + " id : " + pDevice.obj.id);

				// This is a substring match, so any device type containing "THZ-100" is collected.
				if( pDevice.obj.device_type.indexOf("THZ-100") != -1 )
					pArrTHZDevice.add(pDevice.obj.id);
			}

			log.print("[RunTHZModule] pArrTHZDevice.size() : " + pArrTHZDevice.size());

			// A room with no matching thermostat sends nothing and still returns true.
			if( pArrTHZDevice.size() > 0 )
			{
				// The manager is created once and reused. Init runs on every call with the current
				// room and device list.
				if( m_pTHZMng == null )					
					m_pTHZMng = new CThermostatManager();

				m_pTHZMng.Init(m_nRunRoomID, m_nTHZDevice, pArrTHZDevice, pRoomData.info.obj.name);

				Bundle extras = new Bundle();
				extras.putInt("nDeviceID", m_nRunDeviceID);
				send2UI(109, 100, Integer.valueOf(14), extras);
			}
		} catch (Exception e) {
			log.print("[RunTHZModule] Exception" + e.getMessage());
			e.printStackTrace();
		}

		return true;
	}

	// Removes the line breaks from a ribbon name
	private String getOrgRibonName(String _szName){
		String szRetn = _szName;
		// Each line break is removed one at a time until none remain, e.g. "Living\nRoom" becomes
		// "LivingRoom". Other characters, including "\r", are kept.
		while(szRetn.indexOf("\n")!=-1){
			log.print("[getOrgRibonName] szName.indexOf :" + szRetn.indexOf("\n"));
			szRetn = szRetn.substring(0, szRetn.indexOf("\n"))
							+szRetn.substring(szRetn.indexOf("\n")+1);
			log.print("[getOrgRibonName] szRetn :" + szRetn);
		}		
		return szRetn;
	}

	public boolean RunTSPModule() {
		log.print("[RunTSPModule] Start!");
		TC_CoreModel.Room pRoomObj = mDBParser.getRoomData(m_nRunRoomID);
		if( pRoomObj == null )
			return false;

		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);
		int nFirmwareType = mDBParser.getFirmwareType();

		// With firmware type 1, the CCC room id replaces the running room id unless it is -1. The
		// lighting and unified modules apply the same rule.
		if (nFirmwareType == 1) {
			if(mDBParser.m_nCCCRoomID == -1) {
				extras.putInt("nRoomID", pRoomObj.id);
			} else {
				extras.putInt("nRoomID", mDBParser.m_nCCCRoomID);
			}
		} else {
			extras.putInt("nRoomID", pRoomObj.id);
		}

		extras.putString("szRoomName", pRoomObj.info.obj.name);

		// device name without the ribbon name's line breaks
		extras.putString("DeviceName", getOrgRibonName(m_szButtonName));

		send2UI(109, Integer.valueOf(15), extras);

		return true;
	}

	public boolean RunPhotoModule(boolean b_no_dialog ) {
		ITCData.Noti1_Info noti_info = new ITCData.Noti1_Info();
		noti_info.strTitle   = "Notification";
		noti_info.strText    = "This feature is not supported.";
		noti_info.bAlert     = false;
		noti_info.nTimeout   = 30;
		noti_info.bShowCore  = false;

		SetTimer( ITCData.TimerType.TIMER_SHOWNOTI1 , 10, noti_info );

		return true;
	}

	public boolean RunPowerModule(int _roomID) {
		log.print("[RunPowerModule] Start!");
		int nFirmwareType = mDBParser.getFirmwareType();
		int roomId;

		// -1 selects the running room.
		if (_roomID == -1) {
			if (nFirmwareType == 1) {
				roomId = mDBParser.m_nCCCRoomID;
			}
			roomId = m_nRunRoomID;
		} else {
			roomId = _roomID;
		}
		// Any full camera view is closed before the power module is requested.
		closeFullCameraView();
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", -1);
		extras.putInt("m_dwRoomID", roomId);

		send2UI(109, Integer.valueOf(26), extras);

		return true;
	}

	public void closeFullCameraView(){
		// With no handler registered, nothing is sent.
		if ( cameraViewHandler != null ) {
			cameraViewHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Only the download connection and intercom manager existing at this moment receive the
	 * handler.
	 */
	public void setCameraViewHandler (Handler _handler){
		cameraViewHandler = _handler;
		if ( m_pConnDownload != null ) {
			m_pConnDownload.setCameraViewHandler(_handler);
		}
		if ( TCApp.getInstance().getIntercomManager() != null ) {
			TCApp.getInstance().getIntercomManager().setCameraViewHandler(cameraViewHandler);
		}
	}

	public boolean RunLGLightMdoule(){
		log.print("[RunLGLightMdoule] Start!");

		TC_CoreModel.Room pRoomObj = mDBParser.getRoomData(m_nRunRoomID);
		if( pRoomObj == null ) 
			return false;

		Bundle extras = new Bundle();

		// control type
		if(m_bLightScenes == false){
			extras.putInt("nControlType", 1);

			extras.putString("strControlTypeName", "Lighting Control");
		} else {
			extras.putInt("nControlType", 2);

			extras.putString("strControlTypeName", "Scene Control");
		}

		int nFirmwareType = mDBParser.getFirmwareType();

		if (nFirmwareType == 1) {
			if(mDBParser.m_nCCCRoomID == -1) {
				extras.putInt("nRoomID", pRoomObj.id);					
			} else {
				extras.putInt("nRoomID", mDBParser.m_nCCCRoomID);
			}
		} else {
			extras.putInt("nRoomID", pRoomObj.id);
		}

		extras.putString("szRoomName", pRoomObj.info.obj.name);
		send2UI(109, Integer.valueOf(22), extras);		

		return true;
	}

	public boolean RunUnifiedModule(int _controlType){
		// The control is built once, using the encrypter and DDNS info present on the first call.
		// Later calls only refresh the base address.
		if( mUnifiedProtocolControl == null )
			mUnifiedProtocolControl = new UnifiedProtocolControl(m_netEncrypter,mDBParser.getDDNSInfo());

		mUnifiedProtocolControl.setUnifiedBaseInfo(m_szBSIP);

		TC_CoreModel.Room pRoomObj = mDBParser.getRoomData(m_nRunRoomID);
		if( pRoomObj == null ) 
			return false;

		String strControlTypeName = null;
		int controlType = -1;

		Bundle extras = new Bundle();
		// Argument values 1 to 4 map to control types 2, 3, 1 and 4. Any other value sends -1 and
		// a null name.
		switch(_controlType){
		case 1:
			controlType = 2;
			strControlTypeName = "Lighting";
			break;
		case 2:
			controlType = 3;
			strControlTypeName = "LightingScene";
			break;
		case 3:
			controlType = 1;
			strControlTypeName = "Thermostat";
			break;
		case 4:
			controlType = 4;
			strControlTypeName = "DoorLocks";
			break;
		}
		extras.putInt("nControlType", controlType);
		extras.putString("strControlTypeName", strControlTypeName);

		int nFirmwareType = mDBParser.getFirmwareType();

		if (nFirmwareType == 1) {
			if(mDBParser.m_nCCCRoomID == -1) {
				extras.putInt("nRoomID", pRoomObj.id);					
			} else {
				extras.putInt("nRoomID", mDBParser.m_nCCCRoomID);
			}
		} else {
			extras.putInt("nRoomID", pRoomObj.id);
		}

		extras.putString("szRoomName", pRoomObj.info.obj.name);
		send2UI(109, Integer.valueOf(28), extras);		

		return true;
	}

	public synchronized boolean RunNormalModule() {
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(25), extras);

		// Timer 43 fires after 100 with the room id captured now. The Apple TV, HDA mic and
		// Comcast paths schedule the same timer.
		SetTimer( ITCData.TimerType.TIMER_REQUESTMETADATA , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public boolean RunMainModule(int _roomId) {
		log.print("[RunMainModule] Module -> Main Menu");
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", -1);
		// The argument is sent under the key nModuleType.
		extras.putInt("nModuleType", _roomId);

		// All modules are finished before the current module is set to 1 and the main menu is
		// requested.
		mApp.getModuleManager().finishAllModule(2);

		m_nCurrModule = 1;
		send2UI(109, Integer.valueOf(1), extras);

		SetTimer( ITCData.TimerType.TIMER_REQUESTMETADATA , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public boolean RunSampleModule() {
		log.print("[RunMainModule] Module -> RunSampleModule");

		m_nCurrModule = 100;
		send2UI(109, Integer.valueOf(100), null);

		return true;
	}

	public boolean RunIntercomModule(){
		log.print("[RunIntercomModule] Start!");
		try{
			// A failed lookup or a module of another type is caught and reported as false.
			IntercomMainModule intercomModule = (IntercomMainModule) mApp.getModuleManager().getModule(23);
			intercomModule.viewType = ViewType.POPUP_D_ADD;
			// Message 110 passes the module object itself, whereas message 109 passes a module id.
			send2UI(110, intercomModule, null);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomCallTypeModule(Bundle _data){
		log.print("[RunIntercomCallTypeModule] Start!");
		try{
			IntercomCallTypeModule intercomCallTypeModule = (IntercomCallTypeModule) mApp.getModuleManager().getModule(29);
			intercomCallTypeModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, intercomCallTypeModule, _data);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomCallingModule(Bundle _data){
		log.print("[RunIntercomCallingModule] Start!");
		try{
			IntercomCallingModule callModule = (IntercomCallingModule) mApp.getModuleManager().getModule(30);
			callModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, callModule, _data);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomCallModule(Bundle _data){
		log.print("[RunIntercomCallModule] Start!");

		try{
			IntercomCallModule callModule = (IntercomCallModule) mApp.getModuleManager().getModule(31);
			// If the call module is already added, nothing is sent and false is returned, so a
			// second instance is never requested.
			if (callModule.isAdded()) {
				log.d("[Intercom][TCCore] RunIntercomCallModule already added .... ");
				return false;
			}
			send2UI(109, Integer.valueOf(31), _data);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean RunIntercomAudioBroadcastModule(){
		log.print("[RunIntercomAudioBroadcastModule] Start!");

		try {
			IntercomBroadCastModule intercomBroadCastModule = (IntercomBroadCastModule) mApp.getModuleManager().getModule(33);
			intercomBroadCastModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, intercomBroadCastModule, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomReceiveCallModule(Bundle _data){
		log.print("[RunIntercomReceiveCallModule] Start!");

		try {
			IntercomReceiveCallModule intercomReceiveCallModule = (IntercomReceiveCallModule) mApp.getModuleManager().getModule(34);
			intercomReceiveCallModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, intercomReceiveCallModule, _data);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public synchronized boolean RunAppleTvModule(){
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(35), extras);

		SetTimer( ITCData.TimerType.TIMER_REQUESTMETADATA , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public synchronized boolean RunHDAMicModule(){
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(42), extras);

		SetTimer( ITCData.TimerType.TIMER_REQUESTMETADATA , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public synchronized boolean RunComcastModule(){
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(54), extras);

		SetTimer( ITCData.TimerType.TIMER_REQUESTMETADATA , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	} 

    /**
     * Starts the module with the given id and returns false when it was refused; opt is handed to
     * modules that take it.
     */
    public boolean RunModule(int module, int opt){
    	
		// In download mode every module is refused: the splash is shown, all open modules are
		// finished, and m_nCurrModule is left unchanged.
		if(m_bDownloadMode)
		{
			ShowDownloadSplashWindow();
			ModuleManager moduleManager = mApp.getModuleManager();
			if(moduleManager != null){
				moduleManager.finishAllModule();
			}
			return false;
		}
    	
    	// When the parser option is -1, only module 1 may start; any other id is refused before
    	// any state is touched.
    	if(-1 == mDBParser.getOption())
    	{
    		if(1 != module)
    			return false;
    	}
    	
		// A failure to restore the main module is logged and ignored, so the requested module
		// still starts.
		try {
			MainModule mainModule = (MainModule)mApp.getModuleManager().getModule(1);
			mainModule.restoreMainModule();
		} catch (Exception e) {
			e.printStackTrace();
		}

    	TimeCheck.print("Run Module");
    	log.e("RunModule -> " + ITCData.ModuleID.toString(module));
    	log.print("RunModule m_nRunDeviceID : " + m_nRunDeviceID );
        m_nGetSyncCnt = 0;
        // The sync counter is reset and the timer restarted on every accepted switch, even when
        // the same module is started again.
        SetTimer(ITCData.TimerType.TIMER_GETSYNCINFO, 1000);
        switch(module)
        {
            //Rooms List
            case 2:
                RunRoomsModule();
                break;

            //Main List & Panels
            case 1:
            	RunMainModule(opt);
                break;
            case 3:
            	RunIPODModule();
            	break;
            case 28:
            	RunUnifiedModule(opt);
            	break;
            case 4:
            	RunSNP1Module();
            	break;

            //iPhoto
            case 20:
            	RunPhotoModule(false);
                break;

            //IP Camera
            case 8:
                RunIPCamModule(null);
                break;

            //Light
            case 6:
                RunLightModule();
                break;

            //Alarm
            case 7:
                RunAlarmModule();
                break;

            case 22:
                RunLGLightMdoule();
                break;

            //RSS Reader
            case 5:
                RunRSSModule();
                break;

            case 17:
                RunSNP2Module();
                break;

            case 12:
                RunVacationModule();
                break;

            case 10:
                RunSleepModule();
                break;
            case 11:
                RunEventModule();
                break;
            case 13:
            	RunTCLModule();
            	break;
            case 14:
            	// The current device is copied before RunTHZModule, so that module keeps its
            	// device even if m_nRunDeviceID changes later.
            	m_nTHZDevice = m_nRunDeviceID;
            	RunTHZModule();
            	break;

            case 15:
            	RunTSPModule();
            	break;

            case 16:
            	RunTLZModule();
            	break;

            case 25:
            	RunNormalModule();
            	break;
            
            case 26:
            	RunPowerModule(-1);
            	break;
            case 9:
            	ShowTonePage();
            	break;
            case 54:
            	RunComcastModule();
            	break;
            case 35:
            	RunAppleTvModule();
            	break;
            case 42:
            	RunHDAMicModule();
            	break;
            // An unknown id starts nothing, but still becomes m_nCurrModule, and the call returns
            // true.
            default:
            	break;
        }
        
        m_bJumpSpecialNowPlaying = false;
        
        // Updated only after the module has started, so during RunXxxModule m_nCurrModule still
        // holds the previous module.
        if(m_nCurrModule != module){
        	m_nCurrModule = module;
        	log.print("m_nCurrModule:" + m_nCurrModule );
        }

        return true;
    }

    @SuppressWarnings("unused")
	private void initWorkThread(){
        CreateWorkThread();
    }
    
    /**
     * Stops each worker and drops its reference; safe to call when some or all workers were never
     * created. Always returns 0.
     */
    public int DestroyWorkThread() {
        log.print("[DestroyWorkThreads] - Start");
        if(null != tWorkMacro) {
            tWorkMacro.stopThread();
            // The interrupt after stopThread wakes a worker blocked in sleep or wait instead of
            // leaving it until its timeout.
            tWorkMacro.interrupt();
        }
        tWorkMacro = null;
        if(tWorkSend != null ) {
            tWorkSend.stopThread();
            tWorkSend.interrupt();
        }
        tWorkSend = null;
        if(tWorkDMR != null ) {
        	tWorkDMR.stopThread();
        	tWorkDMR.interrupt();
        }
        tWorkDMR = null;
        
        log.print("[DestroyWorkThreads] - End");
        
        return 0;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // Reserve Action
    public void EndMacro_Remote(){
    	log.print("[EndMacro_Remote]");
    	
    	setFlagMacro(FlagMacro.SCENE_ACTION, false);
        log.print("[EndMacro_Remote]isSceneAction = false");
        setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
        log.print("[EndMacro_Remote]m_bSendBtnStat = false");

        m_bWaitEndAction = false;
        log.print("[EndMacro_Remote]m_bIsBusyMacro_Remote = false");
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);

        DoReserveAction();
    }

    public void ClearReserveAction(){
        m_pArrResvAct.clear();
    }

    /**
     * Plays the queued reserve actions in queue order and empties the queue. Entries with no data
     * are dropped without playing. An exception in one entry is logged and does not stop the rest.
     */
    public boolean DoReserveAction(){
    	
        ITCData.Resv_Act_Data resvData = new ITCData.Resv_Act_Data();
        log.print("[DoReserveAction] Count:" + m_pArrResvAct.size());

        for(int i = 0 ; i < m_pArrResvAct.size() ; i++)
        {
            resvData = m_pArrResvAct.get(i);
            
            if(0 != resvData.nDataLen){
                try {
                	PlayAction_Reserve(resvData.nActionType,  resvData.pData, resvData.nDataLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	resvData.pData = null;
            }
        	// Removing at i and stepping back means index 0 is processed every time, so the queue
        	// is emptied from the front.
        	m_pArrResvAct.remove(i);
        	i--;
        }
    	
    	return true;
    }

    /**
     * Only command 2015, a jump, has an effect. The result is always 1.
     */
    public int PlayAction_Reserve(int nCmdID,  byte[] pData,int nDataLen){

        log.print("[PlayAction_Reserve] nCmdID:" + nCmdID);

        switch (nCmdID){

            case 2015:
                ActionJump_Reserve(pData, nDataLen);
                break;

        }

        return 1;
    }

    // Action Functions

    public void ActionJump_Reserve(byte[] pData, int nDataLen){

        ITCData.TcAndroid_Act_Jump actJump = new ITCData.TcAndroid_Act_Jump();

        int nPrevDeviceID = m_nRunDeviceID;

        byte[] pBuff = new byte[4];

        actJump.byJumpType = pData[0];
        actJump.byDefJumpOpt = pData[1];
        System.arraycopy(pData, 2, pBuff, 0, 4);
        actJump.nDeviceID = (int) DBParser.ByteToLong(pBuff);
        System.arraycopy(pData, 6, pBuff, 0, 4);
        actJump.nPageID = (int) DBParser.ByteToLong(pBuff);
        
        // The device and page ids are stored for every jump type, before the type is examined.
        mDBParser.m_nCCCRoomID = actJump.nDeviceID;
        mDBParser.m_nCCCPort = actJump.nPageID;
        
        log.print("[ActionJump_Reserve] actJump.byJumpType:"+actJump.byJumpType+" actJump.byDefJumpOpt:"+ actJump.byDefJumpOpt);

        pBuff = new byte[1];
        pBuff[0] = (byte)0x00;

        if( ITCData.DataMap.JUMP_TYPE_DEFAULT == actJump.byJumpType ) {
            if (ITCData.DataMap.JUMP_DEF_ROOMS == actJump.byDefJumpOpt) {
                RunModule(2, 0);
            }
        }
        else if( ITCData.DataMap.JUMP_TYPE_DEVICE == actJump.byJumpType ){
            // A device jump to the device already running does nothing. The target must also exist
            // in the current room and have type 1.
            if(nPrevDeviceID != actJump.nDeviceID) {
            	TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, actJump.nDeviceID);
            	if(null != device){
	            	if(1 == device.type){
	            		// The running device is set before RunModule, so the started module reads
	            		// the new device.
	            		m_nRunDeviceID = device.id;
	                	m_nRealPrevDeviceID = m_nRunDeviceID;
	                	
	                	int nModuleFlag = getModuleFlag(device);
	                	
	                	// A non-positive module flag means there is no module for this device, and
	                	// nothing starts.
	                	if( 0 < nModuleFlag ) {
	                		RunModule(nModuleFlag, 0);
	                	}	
	            	}
            	}
            }
        }
        else if( ITCData.DataMap.JUMP_TYPE_SPECIAL == actJump.byJumpType ){
            switch(actJump.byDefJumpOpt) {
                case ITCData.DataMap.JUMP_SPECIAL_OFFSITE:
                    if (null != m_pRMS) {
                        m_pRMS.RunOffSiteModule();
                    }
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_NOWPLAYING:
                    // jumps to the given device like a device jump
                    if(nPrevDeviceID != actJump.nDeviceID) {
                    	TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(m_nRunRoomID, actJump.nDeviceID);
                    	if(null != device){
        	            	if(1 == device.type){
        	            		m_nRunDeviceID = device.id;
        	                	m_nRealPrevDeviceID = m_nRunDeviceID;
        	                	
        	                	int nModuleFlag = getModuleFlag(device);
        	                	
        	                	if( 0 < nModuleFlag ) {
        	                		RunModule(nModuleFlag, 0);
        	                	}	
        	            	}
                    	}
                    }
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_LIGHT:
                    RunModule(6, 0);
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_ALARM:
                    RunModule(7, 0);
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_CAMERA:
                    RunModule(8, 0);
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_EVENT:
                    RunModule(11, 0);
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_VACATION:
                    RunModule(12, 0);
                    break;
                case ITCData.DataMap.JUMP_SPECIAL_SLEEPTIMER:
                    RunModule(10, 0);
                    break;
                    
                // Shows the tone page directly, whereas ActionJump starts module 9 for this
                // option.
                case ITCData.DataMap.JUMP_SPECIAL_BASS_TREBLE:
                	ShowTonePage();
                	break;
                case 12:
                	RunModule(16, 0);
                	break;
                case 48:
                	RunModule(15, 0);
                	break;
                case ITCData.DataMap.JUMP_SPECIAL_ROOMSCENES : 
                	RunModule(1, 1);
                	break;
                case 49:
                	RunModule(20, 0);
                	break;
                case 65:
                	RunModule(22, 0);
                	break;
                case 66:
                	RunModule(22, 1);
                	break;
                case ITCData.DataMap.JUMP_SPECIAL_UNIFIED_MODULE :
                	// For this option the device-id field carries the module option, which is
                	// passed on as opt.
                	RunModule(28, actJump.nDeviceID);
                	break;
                case 21:
                	RunModule(26, 0);
                	break;
                default:
                	break;
            }
            
        }

    }

    /**
     * Runs one action. Returns 0 only when a trigger or room-off action reports failure. Jumps,
     * toggles and unknown types always return 1, and so does an action that throws, because the
     * exception is logged and bSuccess stays true.
     */
    public int PlayAction(ITCData.CActionData pActionData, boolean bWait){
        boolean bSuccess = true;

        int nCmdID = pActionData.m_byType;
        log.d("[MC_MACRO_START] PlayAction() byActionType : " + nCmdID);
        log.d("[PlayAction] Start Action Type = " + nCmdID );

        try {
            switch (nCmdID){

                case ITCData.DataMap.UDB_ACTION_JUMP:
                    log.D("[PlayAction] UDB_ACTION_JUMP");
                    ActionJump(pActionData);
                    break;

                case ITCData.DataMap.UDB_ACTION_TRIGGER:
                    log.D("[PlayAction] UDB_ACTION_TRIGGER");
                    bSuccess = ActionTrigger(pActionData);
                    break;
                    
                case ITCData.DataMap.UDB_ACTION_TOGGLE:
                	log.D("[PlayAction] UDB_ACTION_TOGGLE");
                	ActionToggle(pActionData);
                	break;
                    
                case ITCData.DataMap.UDB_ACTION_ROOM_OFF:
                	log.D("[PlayAction] UDB_ACTION_ROOM_OFF");
                	bSuccess = ActionRoomOff(pActionData, bWait);
                	break;
                	
                case 81:
                	SendPowerCommand();
                    break;
                    
                case 80:
                	SendRoomCommand();
                	break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!bSuccess){
        	return 0;
        }

        return 1;
    }

    /**
     * Jump from a live action, using the same 10-byte layout as ActionJump_Reserve. Unlike the
     * reserve path, it does not store the ids in the parser.
     */
    public void ActionJump(ITCData.CActionData pActionData){
        ITCData.TcAndroid_Act_Jump actJump = new ITCData.TcAndroid_Act_Jump();

        byte[] pBuff = new byte[4];

        actJump.byJumpType = pActionData.m_pData[0];
        actJump.byDefJumpOpt = pActionData.m_pData[1];
        System.arraycopy(pActionData.m_pData, 2, pBuff, 0, 4);
        actJump.nDeviceID = (int)DBParser.ByteToLong(pBuff);
        System.arraycopy(pActionData.m_pData, 6, pBuff, 0, 4);
        actJump.nPageID = (int)DBParser.ByteToLong(pBuff);

        pBuff = new byte[1];
        pBuff[0] = (byte)0x00;
        
        log.print("[MC_MACRO_START] ActionJump() actJump.byJumpType : " + actJump.byJumpType);
        
        // The whole dispatch runs while holding this object's monitor, including any RunModule it
        // starts.
        synchronized(this) {

            if (actJump.byJumpType == ITCData.DataMap.JUMP_TYPE_DEFAULT) {
                log.print("[ActionJump] JUMP_TYPE_DEFAULT");
                
                switch (actJump.byDefJumpOpt) {
                    case ITCData.DataMap.JUMP_DEF_MYPAGE:
                        log.print("[ActionJump] JUMP_DEF_MYPAGE");
                        
                        StopNoti();
                        
                        StartCurrDevice();
                        break;

                    case ITCData.DataMap.JUMP_DEF_PAGEPREV:
                        log.print("[ActionJump] JUMP_DEF_PAGEPREV");
                        break;

                    case ITCData.DataMap.JUMP_DEF_PAGENEXT:
                        log.print("[ActionJump] JUMP_DEF_PAGENEXT");
                        break;

                    case ITCData.DataMap.JUMP_DEF_NAVPREV:
                        log.print("[ActionJump] JUMP_DEF_NAVPREV");
                        break;

                    case ITCData.DataMap.JUMP_DEF_NAVNEXT:
                        log.print("[ActionJump] JUMP_DEF_NAVNEXT");
                        break;

                    case ITCData.DataMap.JUMP_DEF_DEVPREV:
                        log.print("[ActionJump] JUMP_DEF_DEVPREV");
                        StopNoti();
                        StartDevice(false);
                        break;

                    case ITCData.DataMap.JUMP_DEF_DEVNEXT:
                        log.print("[ActionJump] JUMP_DEF_DEVNEXT");
                        StopNoti();
                        StartDevice(true);
                        break;

                    case ITCData.DataMap.JUMP_DEF_MAIN:
                        log.print("[ActionJump] JUMP_DEF_MAIN");
                        
                        StopNoti();
                        RunModule(1, 0);
                        break;

                    case ITCData.DataMap.JUMP_DEF_ROOMS:
                        log.print("[ActionJump] JUMP_DEF_ROOMS");
                        
                        StopNoti();
                        StartRoomsModule();
                        break;


                    default:
                        break;
                }
            }else if( ITCData.DataMap.JUMP_TYPE_PAGE == actJump.byJumpType ) {
                log.print("[ActionJump] JUMP_TYPE_PAGE");
            }
            else if( ITCData.DataMap.JUMP_TYPE_DEVICE == actJump.byJumpType ){
                log.print("[ActionJump] JUMP_TYPE_DEVICE");
            }
            else if( ITCData.DataMap.JUMP_TYPE_SPECIAL == actJump.byJumpType ){
                log.print("[ActionJump] JUMP_TYPE_SPECIAL");
                
                switch(actJump.byDefJumpOpt) {
                    case ITCData.DataMap.JUMP_SPECIAL_NOWPLAYING:
                    	log.print("[ActionJump] JUMP_SPECIAL_NOWPLAYING");
                        break;
                    case ITCData.DataMap.JUMP_SPECIAL_OFFSITE:
                        log.print("[ActionJump] JUMP_SPECIAL_OFFSITE");
                        if(null != m_pRMS){
                            m_pRMS.RunOffSiteModule();
                        }
                        break;
                    case ITCData.DataMap.JUMP_SPECIAL_LIGHT:
                    	log.print("[ActionJump] JUMP_SPECIAL_LIGHT");
                    	RunModule(6, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_ALARM:
                    	log.print("[ActionJump] JUMP_SPECIAL_ALARM");
                    	RunModule(7, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_CAMERA:
                    	log.print("[ActionJump] JUMP_SPECIAL_CAMERA");
                    	RunModule(8, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_EVENT:
                    	log.print("[ActionJump] JUMP_SPECIAL_EVENT");
                    	RunModule(11, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_VACATION:
                    	log.print("[ActionJump] JUMP_SPECIAL_VACATION");
                    	RunModule(12, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_SLEEPTIMER:
                    	log.print("[ActionJump] JUMP_SPECIAL_SLEEPTIMER");
                    	RunModule(10, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_BASS_TREBLE:
                    	log.print("[ActionJump] JUMP_SPECIAL_BASS_TREBLE");
                    	RunModule(9, 0);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_ROOMSCENES : 
                    	log.print("[ActionJump] JUMP_SPECIAL_ROOMSCENES");
                    	RunModule(1, 1);
                    	break;
                    case ITCData.DataMap.JUMP_SPECIAL_UNIFIED_MODULE :
                    	log.print("[ActionJump] JUMP_SPECIAL_UNIFIED_MODULE nModuleType : " + actJump.nDeviceID);
                    	// The device-id field is passed as the module option, the same as in the
                    	// reserve path.
                    	RunModule(28, actJump.nDeviceID);
                    	break;

                    case ITCData.DataMap.JUMP_SPECIAL_PAGE_TRANSPORT:
                    	log.print("[ActionJump] JUMP_SPECIAL_PAGE_TRANSPORT");
                    	break;
                    
                    case ITCData.DataMap.JUMP_SPECIAL_PAGE_NAV:
                    	log.print("[ActionJump] JUMP_SPECIAL_PAGE_NAV");
                    	break;
                   
                    case ITCData.DataMap.JUMP_SPECIAL_PAGE_NUMPAD:
                    	log.print("[ActionJump] JUMP_SPECIAL_PAGE_NUMPAD");
                    	break;

                    default:
                    	break;
                }
            }
        }

    }

    /**
     * Cycles through a toggle's actions one step per call. With 3 actions, successive calls play
     * steps 0, 1, 2, 0 and so on.
     */
    public void ActionToggle(ITCData.CActionData pActionData){
    	ITCData.CToggle pToggle = new ITCData.CToggle();
    	ITCData.CToggle pFoundToggle = null;
    	boolean boFind = false;
    	int i = 0;
    	
    	log.print("[MC_MACRO_START] ActionToggle() ");
    	
    	for(i = 0 ; i < m_pArrToggle.size() ; i++){
    		pToggle = m_pArrToggle.get(i);
    		// Only toggles that have at least one action can match the action address.
    		if(0 < pToggle.m_pArrAction.size()){
				if(pActionData.m_addrAction == (int)pToggle.m_addrAction){
					boFind = true;
					break;
				}
    		}
    	}
    	
    	if(boFind == true){
    		PlayAction(pToggle.m_pArrAction.get(pToggle.m_byStep), false);
			pToggle.m_byStep++;
			
			// m_byStep wraps to 0 once it reaches the action count, so it stays a valid index.
			if(pToggle.m_pArrAction.size() <= pToggle.m_byStep ){
				pToggle.m_byStep = 0;
			}
    	}else{
    		pFoundToggle.m_addrAction = pActionData.m_addrAction;
    		
    		if(1 < pFoundToggle.m_pArrAction.size()){
    			m_pArrToggle.add(pFoundToggle);
    			
            	PlayAction(pFoundToggle.m_pArrAction.get(pFoundToggle.m_byStep), false);
            	
    			pFoundToggle.m_byStep++;
            	
    			if(pFoundToggle.m_pArrAction.size() <= pFoundToggle.m_byStep ){
    				pFoundToggle.m_byStep = 0;
    			}
    		}else if(i == pFoundToggle.m_pArrAction.size()){
    			PlayAction(pFoundToggle.m_pArrAction.get(0), false);
    		}
    	}
    }
    
    /**
     * Sends a macro trigger to the base station. Returns false only when the wait for the send
     * path times out. A failed send still returns true, after clearing the busy state.
     */
    public boolean ActionTrigger(ITCData.CActionData pActionData){
    	log.v("[ActionTrigger] Start");
    	log.D("[MC_MACRO_START] ActionTrigger() ");
    	
        ITCData.TcAndroid_Act_Trigger actTigger = new ITCData.TcAndroid_Act_Trigger();

        // trigger code: first four data bytes, little endian
        actTigger.dwCode |= (pActionData.m_pData[0]&0xff);
        // Each byte is masked after shifting because Java bytes are signed. Without the mask, byte
        // 0x80 shifted by 8 would give 0xFFFF8000. Example: bytes 01 02 03 04 give code
        // 0x04030201.
        actTigger.dwCode |= ((pActionData.m_pData[1] << 8)&0xff00);
        actTigger.dwCode |= ((pActionData.m_pData[2] << 16)&0xff0000);
        actTigger.dwCode |= ((pActionData.m_pData[3] << 24)&0xff000000);

        // When the wait fails, no flags or counters have been changed yet.
        if(!WaitSendToBS(1000)) {
            return false;
        }

        log.v("[ActionTrigger] m_bIsBusyMacro_Remote = true");
        // Marked busy before sending, so the end-of-macro path has a state to clear.
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
        m_nBtnDwnSndCnt = 0;
        m_bRsrvUPSnd = false;
        log.v("[ActionTrigger] m_nBtnDwnSndCnt = 0");

        // The code is recorded before the send and is kept even if the send fails.
        m_nTriggerCode = actTigger.dwCode;

        int nCmdID = ITCData.DataMap.CMD_MACRO_ACTION;
        log.D("[ActionTrigger] SendToBS : " + "CMD_MACRO_ACTION" + ", actTigger.dwCode :" +actTigger.dwCode);
        log.v("[ActionTrigger] SendToBS "+"CMD_MACRO_ACTION");
        TimeCheck.print("SEND  MACRO ACTION");

        // The raw first four data bytes are sent, not dwCode.
        if(SendToBS(nCmdID, pActionData.m_pData, 4, true, 3000) != 1) {
            m_nBtnDwnSndCnt = 0;
            log.v("[ActionTrigger] m_nBtnDwnSndCnt = 0");
        	log.D("[ActionTrigger] SendToBS "+"CMD_MACRO_ACTION" + " FAIL");
            // On failure both busy flags and the room-list loading flag are cleared and waiters
            // are notified, so nothing stays blocked on this macro.
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
            
            log.v("[ActionTrigger]m_bIsBusyMacro_Remote = false");
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
            m_bLoadingRoomlist = false;
            notifyBS();
        }
        else {
        	log.D("[ActionTrigger] SendToBS "+"CMD_MACRO_ACTION" + " OK");
        }
        m_bTCLVolume = false;
        log.D("[MC_MACRO_START][ActionTrigger] End");
        return true;
    }

    /**
     * Copies the first len bytes of data, so the caller may reuse its buffer afterwards; len must
     * not exceed data.length.
     */
    public void AddReserveAction(int nActionType, byte[] data, int len) {
        ITCData.Resv_Act_Data pData = new ITCData.Resv_Act_Data();
        pData.nActionType = nActionType;
        pData.pData = new byte[len];
        System.arraycopy(data, 0, pData.pData, 0, len);
        pData.nDataLen = len;
        m_pArrResvAct.add(pData);
    }

    public void setBackgroundCallback(BackgroundCallback backgroundCallback) {
        this.backgroundCallback = backgroundCallback;
    }

    /**
     * Builds the path as internal dir + "/" + m_szMultiPath + ".data/Room/" + the room background
     * with "R:" removed. For example "R:bg.png" with an empty multi path gives
     * "<internal>/.data/Room/bg.png".
     */
    private void loadBackground(int roomId) {
        try {
            StringBuilder tempPath = new StringBuilder(StorageHelper.getInternalDataDir()+"/");
            tempPath.append(m_szMultiPath).append(".data/Room/");
            tempPath.append(mDBParser.getRoomData(roomId).info.obj.background.replace("R:", ""));

            String path = tempPath.toString();
            log.e("loadBackground path : "+path);

            // The full image is decoded from file on every call; only the blurred copy is cached.
            Bitmap bitmap = LoadingBackground(path);
            if (blurBackgroundMap == null)
                blurBackgroundMap = new HashMap<>();
            // Blur is computed once per roomId. A failed decode stores null, and a null entry is
            // recomputed on the next call.
            Bitmap blur = blurBackgroundMap.get(roomId);
            if (blur == null) {
                // Room backgrounds go through the legacy blur (isTrans true); TCL backgrounds use
                // the other one.
                blur = LoadingBlurBackground(bitmap, true);
                blurBackgroundMap.put(roomId,blur);
            }
            if (backgroundCallback != null)
                backgroundCallback.run(bitmap, blur);
        } catch (Exception e) {
            e.printStackTrace();
            log.e("loadBackground error : "+e.getMessage());
        }
    }

    public void setTCLBackgroundCallback(TCLBackgroundCallback backgroundCallback) {
        TCLbackgroundCallback = backgroundCallback;
    }

    public void restoreMainBackgroundCallback(RestoreMainbackgroundCallback callback) {
        RestoreMainbackgroundCallback = callback;
    }

    public void restoreMainBackground() {
        if (RestoreMainbackgroundCallback != null) {
            log.e("[AnimationEnd] backgroundCallback : "+ RestoreMainbackgroundCallback);
            RestoreMainbackgroundCallback.run();
        }
    }

    public void recycleTclBackground() {
        log.i("recycleTclBackground()");
        mTclCurrentMainBackgroundPath = null;
        mTclDefaultMainBackgroundPath = null;
        mBackgroundHolder = null;
        Glide.with(TCApp.getInstance()).clear(TCApp.getMainActivity().getBackgroundView());
        GlideManager.getInstance().removeRequest(TCApp.getMainActivity().getBackgroundView(), mTclCurrentMainBackgroundPath);
    }

    public synchronized void setTclDefaultMainBackground(String path) {
        log.i("setTclDefaultMainBackground() path : "+path);
        mTclDefaultMainBackgroundPath = path;
        preloadTclMainBackground(path);
    }

    /**
     * A null path is ignored. A path equal to the current one reloads only when update is true.
     */
    public synchronized void setTclCurrentMainBackground(String path, boolean update) {
        log.i("setTclCurrentMainBackground() path : "+path);
        if (path == null) {
            return;
        }

        String before = mTclCurrentMainBackgroundPath;
        if (update || !path.equals(before)) {
            // The path is recorded before the module checks, so if the TCL module is missing or
            // hidden, a later call with the same path is skipped unless update is true.
            mTclCurrentMainBackgroundPath = path;
            ModuleManager mManager = mApp.getModuleManager();
            Object currentModule = mManager.getModule(mManager.getTopRunning());
            if (!(currentModule instanceof TCLMainModule)) {
                log.i("setTclCurrentMainBackground() No TCL Module.");
                return;
            } else if (((TCLMainModule) currentModule).isHidden()) {
                log.i("setTclCurrentMainBackground() TCL Module is hidden.");
                return;
            }
            log.i("setTclCurrentMainBackground() mBackgroundHolder : "+ mBackgroundHolder);
            // Drops the request registered under the previous path so the old load cannot land on
            // the view after the new one.
            GlideManager.getInstance().removeRequest(TCApp.getMainActivity().getBackgroundView(), before);
            // 6000 ms cross-fade from the placeholder, which is the last shown background, to the
            // new image.
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder(6000).setCrossFadeEnabled(true).build();
            RequestBuilder<Drawable> request = Glide.with(TCApp.getInstance()).load(path).transition(DrawableTransitionOptions.withCrossFade(factory)).placeholder(mBackgroundHolder).apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            log.i("setTclCurrentMainBackground().onLoadFailed() e : "+e+", model : "+model+", target : "+target+", isFirstResource : "+isFirstResource);
                            GlideManager.getInstance().removeRequest(target, (String) model);

                            // Fall back to the default background
                            if (mTclDefaultMainBackgroundPath != null) {
                                DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder(6000).setCrossFadeEnabled(true).build();
                                RequestBuilder<Drawable> request = Glide.with(TCApp.getInstance()).load(mTclDefaultMainBackgroundPath).transition(DrawableTransitionOptions.withCrossFade(factory)).placeholder(mBackgroundHolder).apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).addListener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        GlideManager.getInstance().removeRequest(target, (String) model);
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        return false;
                                                    }
                                                });
                                GlideManager.getInstance().addRequest(mTclDefaultMainBackgroundPath, request, TCApp.getMainActivity().getBackgroundView());
                            }
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            log.i("setTclCurrentMainBackground().onResourceReady() resource : "+resource+", model : "+model+", target : "+target+", dataSource : "+ dataSource+", isFirstResource : "+isFirstResource);
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                // Keeps a mutable copy rather than Glide's bitmap, because Glide
                                // may recycle its own bitmap once the request is cleared. The copy
                                // serves as the next cross-fade placeholder.
                                mBackgroundHolder = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
                                log.i("setTclCurrentMainBackground().onResourceReady() mBackgroundHolder : "+ mBackgroundHolder);
                            }
                            return false;
                        }
                    });

            GlideManager.getInstance().addRequest(path, request, TCApp.getMainActivity().getBackgroundView());
        } else {
            log.i("setTclCurrentMainBackground() current path equals before path");
        }
    }

    public synchronized void setTclQueueMainBackground(String path) {
        log.i("setTclQueueMainBackground() path : "+path);
        preloadTclMainBackground(path);
    }

    /**
     * Warms the load without a target view; null is ignored.
     */
    private synchronized void preloadTclMainBackground(String path) {
        log.i("preloadTclMainBackground() path : "+path);
        if (path == null)
            return;
        RequestBuilder<Drawable> preload = Glide.with(TCApp.getInstance()).load(path).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                log.i("preloadTclMainBackground().onLoadFailed() e : "+e+", model : "+model+", target : "+target+", isFirstResource : "+isFirstResource);
                GlideManager.getInstance().removeRequest(target, (String) model);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                log.i("preloadTclMainBackground().onResourceReady() resource : "+resource+", model : "+model+", target : "+target+", dataSource : "+ dataSource+", isFirstResource : "+isFirstResource);
                return false;
            }
        });

        GlideManager.getInstance().addRequest(path, preload);
    }

    public void SetTCLMainBackground(String pName) {

        currentImgPath = pName;
        log.e("[SetTCLMainBackground] displayImgPath : " + displayImgPath);
        log.e("[SetTCLMainBackground] currentImgPath : " + currentImgPath);
        log.e("[SetTCLMainBackground] queueImgPath : " + queueImgPath);

        // 현재 적용된 백그라운드와 같은지 비교
        if (displayImgPath != null && displayImgPath.equals(currentImgPath)) {
            // already displayed, nothing to do
        } else if (queueImgPath != null && queueImgPath.equals(currentImgPath)) {
            log.e("[SetTCLMainBackground] queueImgPath same currentImgPath");
            if (TCLbackgroundCallback != null) {
                // If the queued decode failed, the default image is shown and displayImgPath
                // points at the default path.
                if (queueImg != null) {
                    TCLbackgroundCallback.run(queueImg);
                    displayImgPath = queueImgPath;
                } else {
                    // 디폴트 패스로 움직임
                    TCLbackgroundCallback.run(defaultImg);
                    displayImgPath = defalutImgPath;
                }
            }
        } else {
            log.e("[SetTCLMainBackground] queueImgPath different currentImgPath");
            // Paths starting with "http" are handed to DownloadImageTask, with code 100 for the
            // current image here, 101 for the queue and 102 for the default. displayImgPath is not
            // updated on this branch.
            if (currentImgPath.startsWith("http")) {
                log.e("[SetTCLMainBackground] currentImgPath is download path");

                new DownloadImageTask(currentImgPath, 100).execute();
            } else {
                log.e("[SetTCLMainBackground] currentImgPath is file path");
                // decodeFile returns null on failure, and the blur passes null through, so the
                // default branch below handles unreadable files.
                currentImg = BitmapFactory.decodeFile(currentImgPath, GetTCLMainBitmapOption());
                currentImg = LoadingBlurBackground(currentImg);

                if (TCLbackgroundCallback != null) {
                    log.e("[SetTCLMainBackground] backgroundImg : "+ currentImg);
                    if (currentImg != null) {
                        TCLbackgroundCallback.run(currentImg);
                        displayImgPath = currentImgPath;
                    } else {
                        // 디폴트 패스로 움직임
                        TCLbackgroundCallback.run(defaultImg);
                        displayImgPath = defalutImgPath;
                    }
                }
            }
        }
    }

    public void SetDefaultTCLMainBackground(String pName) {
        defalutImgPath = pName;
        if (defalutImgPath.startsWith("http")) {
            log.e("[SetDefaultTCLMainBackground] defaultPath is download path");
            new DownloadImageTask(defalutImgPath, 102).execute();
        } else {
            log.e("[SetDefaultTCLMainBackground] defaultPath is file path");
            defaultImg = BitmapFactory.decodeFile(defalutImgPath, GetTCLMainBitmapOption());
            defaultImg = LoadingBlurBackground(defaultImg);
            log.e("[SetDefaultTCLMainBackground] defaultImg : "+ defaultImg);
        }
    }

    public void queueTCLMainBackground(String pName) {
        // A null name re-queues the current path.
        if (pName == null)
            pName = currentImgPath;
        // 현재 적용된 백그라운드와 같은지 비교
        if (displayImgPath != null && displayImgPath.equals(pName)) {
            log.e("[queueTCLMainBackground] displayImgPath same queuePath");
        } else {
            log.e("[queueTCLMainBackground] displayImgPath different queuePath");
            // For http paths queueImg is not changed here, yet queueImgPath is still set below.
            if (pName.startsWith("http")) {
                log.e("[queueTCLMainBackground] queuePath is download path");

                new DownloadImageTask(pName, 101).execute();
            } else {
                log.e("[queueTCLMainBackground] queuePath is file path");
                queueImg = BitmapFactory.decodeFile(pName, GetTCLMainBitmapOption());
                queueImg = LoadingBlurBackground(queueImg);
            }
            queueImgPath = pName;
        }
    }

    public void setSelectMenuColor(String path) {
        selectMenuColor = path;
    }

    public String getSelectMenuColor() {
        return selectMenuColor;
    }

    private Bitmap LoadingBackground(String pName) {
        Bitmap backgroundImg = null;
        try {
            backgroundImg = BitmapUtil.getDecodeFromFileOrg(pName);
        } catch (Exception e) {
            log.e("[LoadingBackground] " + e.getMessage());
            e.printStackTrace();
        }
        return backgroundImg;
    }

    /**
     * Returns null for null input or when blurring throws; never throws itself.
     */
    private Bitmap LoadingBlurBackground(Bitmap backgroundImg, boolean isTrans) {
        Bitmap blurBackgroundImg = null;
        try {
            if (backgroundImg != null) {
                if (isTrans) {
                    blurBackgroundImg = BitmapUtil.blurBitmapLegacy(backgroundImg);
                } else {
                    blurBackgroundImg = BitmapUtil.blurBitmap(backgroundImg);
                }
            }
        } catch (Exception e) {
            log.e("[LoadingBlurBackground] " + e.getMessage());
            e.printStackTrace();
        }
        return blurBackgroundImg;
    }

    private Bitmap LoadingBlurBackground(Bitmap backgroundImg) {
        return LoadingBlurBackground(backgroundImg, false);
    }

    public void StartRoomsModule() {
        log.print("[StartRoomsModule] Start");
        m_bSelectRooms = true;
        // In the isCCC case, command 18 is sent (logged as MC_ACTION_ROOM_BTN); otherwise the UI
        // is notified.
        if (isCCC()) {
            log.print("[StartRoomsModule] MC_ACTION_ROOM_BTN");
            ModuleCommandProc(18, null, null);
        } else {
            send2UI(109, 2);
        }
    }

    //
    // Moves to the next or previous device of the current room
    //
    private void StartDevice(boolean bNext) {
        // Cycles with wrap-around. With devices [A, B, C]: next from C gives A, and previous from
        // A gives C.
        List devices = mDBParser.getDevices(m_nRunRoomID);
        log.print("[StartDevice] Device Count:" + devices.size());
        // With zero or one device there is nothing to switch to.
        if (devices.size() <= 1)
            return;

        boolean bGoDev = false;
        int nDevID = -1;
        for (int i = 0; i < devices.size(); i++) {
            TC_CoreModel.Device pDeviceData = (TC_CoreModel.Device) devices.get(i);
            log.print("[StartDevice] pDeviceData.m_nDeviceID:" + pDeviceData.obj.id + " m_nRunDeviceID:" + m_nRealPrevDeviceID);
            // The position is found by m_nRealPrevDeviceID, not m_nRunDeviceID. If that id is not
            // in the list, nothing changes.
            if (m_nRealPrevDeviceID == pDeviceData.obj.id) {
                if (i == 0) {
                    if (bNext) {
                        if (i + 1 < devices.size()) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i + 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    } else {
                        TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(devices.size() - 1);
                        nDevID = nextDeviceData.obj.id;
                    }
                    bGoDev = true;
                } else if (i == devices.size() - 1) {
                    if (bNext) {
                        TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(0);
                        nDevID = nextDeviceData.obj.id;
                    } else {
                        if (i - 1 >= 0) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i - 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    }
                    bGoDev = true;
                } else {
                    if (bNext) {
                        if (i + 1 < devices.size()) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i + 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    } else {
                        if (i - 1 >= 0) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i - 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    }
                    bGoDev = true;
                }
            }
        }

        // A device id missing from the parser aborts without touching state.
        if (bGoDev && nDevID != -1) {
            TC_CoreModel.DeviceInfo deviceData = mDBParser.getDeviceData(m_nRunRoomID, nDevID);
            if (deviceData == null)
                return;
            m_nRunDeviceID = deviceData.id;
            // Both ids are set together so the next call starts from this device.
            m_nRealPrevDeviceID = m_nRunDeviceID;
            log.print("[StartDevice] LoadDevice DeviceID:" + nDevID);

            int nModuleID = getModuleFlag(deviceData);
            // The module is restarted only if the device maps to a valid module different from the
            // one running.
            if (nModuleID > 0 && nModuleID != m_nCurrModule) {
                RunModule(nModuleID, 0);
            }
        }
    }

    /**
     * Process update time(screen)
     */
    public boolean SetLocalTime() {
        TCTimeUtil.getInstance().onTimeTick();

        // Fallback delay used if reading the seconds throws.
        int nTimeUpdate = 30000;
        try {
            // Schedules the next tick at the top of the minute. For example, tm_sec 45 gives
            // (60-45)*1000 = 15000 ms, and tm_sec 0 gives 60000 ms.
            nTimeUpdate = (60 - TCTimeUtil.getInstance().struTime.tm_sec) * 1000;// msec
            log.print("[dijeon] time struTime.tm_sec : " + TCTimeUtil.getInstance().struTime.tm_sec);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Any value outside 1..60000 ms, such as tm_sec 60 giving 0, falls back to 30000.
            if (nTimeUpdate > 60000 || nTimeUpdate <= 0)
                nTimeUpdate = 30000;
            // Timer 14 is killed before being set, so only one update is ever pending.
            KillTimer(ITCData.TimerType.TIMER_SETCLOCKINFO);
            SetTimer(ITCData.TimerType.TIMER_SETCLOCKINFO, nTimeUpdate);
        }
        log.print("[dijeon] time msecLocalTimeUpdate : " + nTimeUpdate);
        return true;
    }

    //
    // Closes the BS socket on timeout unless a macro is still running
    //
    private void CheckBSSocket() {
        // While off-site with a button-state send pending and button state 1, the close counter is
        // restarted instead of closing.
        if (m_bOffSite && m_bSendBtnStat && m_byButtonState[0] == BTN_PRESS) {
            log.print("[CheckBSSocket] Continue wait.");
            SetCloseSocketCounter();
        } else if (IsWorkMacro() || m_bProcessingPowerOFF) {
            log.print("[CheckBSSocket] IsWorkMacro is true");
        } else {
            log.print("[CheckBSSocket] TCP Timeout and CloseBS()");

            // Busy, button-state and scene flags are cleared before closing, so no macro state
            // outlives the socket.
            m_bWaitEndAction = false;
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
            setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
            setFlagMacro(FlagMacro.SCENE_ACTION, false);

            CloseBS();
        }
    }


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
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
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

            SetTimer(ITCData.TimerType.TIMER_GETSYNCINFO, 1000);

            if (m_pVolumeManager != null) {
                m_pVolumeManager.reLoadTriggerVolume();
            }
        }
    }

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
            struSyncInfo.dwDeviceID = pRoomData.info.obj.startup_dev.intValue();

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
            case 26:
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
                            SetTimer(ITCData.TimerType.TIMER_SHOWSPINNER, 10, 3);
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

                    SetTimer(ITCData.TimerType.TIMER_SHOWSPINNER, 10, 3);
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
            bundle.putString("content",  "Turn off Vacation Mode.");
            bundle.putInt("timeout", -1);
            bundle.putBoolean("isShowCore", false);
            bundle.putInt("nModuleUsing",  12);
            bundle.putString("btn","I\'m home.");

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

            SetTimer(ITCData.TimerType.TIMER_SHOWNOTI2, 10, struNotiInfo);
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
                SetTimer(ITCData.TimerType.TIMER_CHECK_VACATION_OFF, 0);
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

	private void SendEventNoti()
	{
		final String szTag = "[SendEventNoti] ";
		
		try
		{
			log.debug(szTag + "Start m_bCheckVacation : " + m_bCheckVacation);
			
			// Nothing is sent until the start state reaches 6.
			if ( mStartState < 6 )
			{
				log.print(szTag + "mStartState " + mStartState );
				return;
			}

			// BS와 패킷송,수신중이면 실행하지 않는다.
			if( IsNetworkBusy() )
			{
				log.print(szTag + "IsNetworkBusy");
				return;
			}
			
			if( IsWorkMacro() )
			{
				log.print(szTag + "IsWorkMacro");
				return;
			}
			
			if( m_bSearchBS )
			{
				log.print(szTag + "m_bSearchBS == true");
				return;
			}
			
			// SetupData, MacroData, Add/Delete 중에는 이벤트 패킷을 전송하지 않는다.
			if( isProtectEvent() )
			{
				log.print(szTag + "isProtectEvent() == true");
				return;
			}
			
			// Vacation 유무가 치환되지 않았다면 Event를 전송한다.
			// GetEventNoti를 전송하면 모든 이벤트가 수신되므로, Vacation유무는 두번에 한번식 체크한다.
			if( !m_bCheckVacation )
			{
				// BS로부터 이벤트를 받아온다.
				GetEventNoti();
			}

			if( !MODEL.bIsURCModel )
			{
				if( m_bCheckVacation )
				{
					if ( m_pStatusBarData.GetVacationInfo() == 1 )
						m_bVacationPopUp = true;
					else
						m_bVacationPopUp = false;
				
					if( true == m_bVacationPopUp && 11 != m_byTypePopUp)
					{
						m_byTypePopUp = 11;
						ShowVacationPopUpPage();
						SetTimer(ITCData.TimerType.TIMER_CHECK_VACATION_OFF, 0);
					}
				
					log.print(szTag + "m_bCheckVacation = false");				
					m_bCheckVacation = false;
				}
				else
				{
					m_bCheckVacation = true;
				}
			}
			
			// BS와의 연결이 끊겼다고 판단되면 연결 상태를 해제한다.
			if( m_nSocketErrCnt > 10 )
			{
				m_pConnBS.m_bConnected = 0;					
			}
			
			// 휴가모드 감지시 나타나는 창은 가장 먼저 처리한다.
			// Vacation UI를 보여준다.
			if( true == m_bVacationPopUp && 11 != m_byTypePopUp)
			{
				m_byTypePopUp = 11;
				ShowVacationPopUpPage();
				SetTimer(ITCData.TimerType.TIMER_CHECK_VACATION_OFF, 0);
			}
			
			// New Event & New Alarm
			if( true == m_bAlarmPopUp && 11 != m_byTypePopUp )
			{
				m_bAlarmPopUp = false;
				ShowAlarmPopUpPage();
			}
			
			// Event popups are not held back by the vacation popup type.
			if( true == m_bEventPopUp )
			{
				m_bEventPopUp = false;
				ShowEventsPopUpPage();
			}
			
			// 현재 장비정보 수신중이 아니면 실행
			if( m_byButtonState[0] != BTN_PRESS )
			{
				// status 정보 요청
				GetStatusInfo(false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			log.debug(szTag+"End!");	
		}
	}	
	
	/**
	 * Every path rearms timer 93. It retries after 5000 ms while searching, protected,
	 * disconnected, busy or failed, and after a success it waits 3600000 ms (one hour).
	 */
	private void GetSunriseSunset()
	{
		final String szTag = "[GetSunriseSunset] ";
		
		if ( m_bSearchBS )
		{
			log.print(szTag + "m_bSearchBS == true");
			SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET, 5000);
			return;
		}
		
		// SetupData, MacroData, Add/Delete 중에는 이벤트 패킷을 전송하지 않는다.
		if( isProtectEvent() )
		{
			log.print(szTag + "isProtectEvent() == true");
			SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET, 5000);
			return;
		}
		
		if( m_bNetworkConnect && !IsWorkMacro() && !IsNetworkBusy() )
		{
			log.print("4153 " + szTag + "Start SetSunRiseSunset()");
			if( !SetSunRiseSunset() )
			{
				SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET, 5000);
			}
			else
			{			
				log.print("6248 System.gc()");
				System.gc();
				SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET, 3600000);
			}
		}
		else
		{
			SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET, 5000);
		}
	}
	
	/**
	 * Requests 4057 with an empty payload. The reply's first six bytes are sunrise h, m, s and
	 * then sunset h, m, s. Returns true only when both strings are built.
	 */
	public boolean SetSunRiseSunset()
	{
		final String szTag = "[SetSunRiseSunSet] ";	
		ITCData.URC_TIME_INFO ts_URC_Time = new ITCData.URC_TIME_INFO();
		byte 	byData[] = new byte[4];
		int 	nResult = 0;
		
		try
		{	
			if ( 0 == m_dwBS_IP )
				return false;
			
			log.print(szTag + "Thread Start");
	
			// A result of 1 means the reply arrived in m_pRecvBSData within 3000 ms. Any other
			// positive result closes the BS link. Zero or negative returns without closing.
			nResult = SendToBS(4057, new byte[0], 0, true, 3000);
			
			// Receive Fail
			if ( 1 !=  nResult)
			{
				log.print("4106 "+szTag+"- Send Fail");
			
				if ( nResult > 0)
				{
					log.print("CloseBS()");
					CloseBS();					
				}

				return false;
			}
			
			// recv info.
			log.print(szTag+"nDataLen : "+m_pRecvBSData.nDataLen + " Cmd:" + m_pRecvBSData.nCmd);
			
			// 일출 시, 분, 초, 일몰 시, 분, 초 
			// 시(Hour)
			System.arraycopy(m_pRecvBSData.byData, 0, byData, 0, 1);
			// Only byte 0 of the 4-byte buffer is ever written. Bytes 1..3 keep their zeros from
			// allocation.
			ts_URC_Time.wHour = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunrise Hour : " + ts_URC_Time.wHour);
			
			// 분(Min)
			System.arraycopy(m_pRecvBSData.byData, 1, byData, 0, 1);
			ts_URC_Time.wMinute = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunrise Min : " + ts_URC_Time.wMinute);
			
			// 초(Sec)
			System.arraycopy(m_pRecvBSData.byData, 2, byData, 0, 1);
			ts_URC_Time.wSecond = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunrise Sec : " + ts_URC_Time.wSecond);
			
			if ( 0 == ts_URC_Time.wHour && 0 == ts_URC_Time.wMinute && 0 == ts_URC_Time.wSecond)
			{
				m_szSunrise = "";
				m_szSunset = "";
				
				// nResult is always 1 at this point, so an all-zero sunrise closes the BS link and
				// returns false. Both strings are cleared, and GetSunriseSunset retries in 5 s.
				if ( nResult > 0)
					CloseBS();					
				
				return false;
			}
			
			log.print(szTag+"mSystemSettings.m_RCSetupData : "+mSystemSettings.m_RCSetupData);
			// 시스템 설정에서 24시간 표기 설정인지 12시간 표기 설정인지 구분한다.
			if (mSystemSettings.m_RCSetupData.m_bSet12Hour )
			{
				// Only hours 13..23 become pm, so 18:05 shows as "6:05 pm". Hour 12 stays "12:30
				// am" and hour 0 shows as "0:15 am". Minutes under 10 get a leading 0, while hours
				// are never padded and seconds are never shown.
				if ( 12< ts_URC_Time.wHour)
				{
					// 현재 시간 표기를 위해 12시의 시간을 빼주는 법.
					ts_URC_Time.wHour -= 12;
					
					if( ts_URC_Time.wMinute > 9 )
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" pm";
					else
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" pm";
				}
				else
				{
					if( ts_URC_Time.wMinute > 9 )
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" am";
					else
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" am";
				}
			}
			else
			{
				if( ts_URC_Time.wMinute > 9 )
					m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute);
				else
					m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute);
			}
			
			// 일몰 hour
			System.arraycopy(m_pRecvBSData.byData, 3, byData, 0, 1);
			ts_URC_Time.wHour = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunset Hour : " + ts_URC_Time.wHour);
						
			// 일몰 분
			System.arraycopy(m_pRecvBSData.byData, 4, byData, 0, 1);
			ts_URC_Time.wMinute = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunset Min : " + ts_URC_Time.wMinute);
			
			// 일몰 Sec
			System.arraycopy(m_pRecvBSData.byData, 5, byData, 0, 1);
			ts_URC_Time.wSecond = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunset Sec : " + ts_URC_Time.wSecond);

			// 시스템 설정에서 24시간 표기 설정인지 12시간 표기 설졍인지 구분한다.
			if (mSystemSettings.m_RCSetupData.m_bSet12Hour )
			{
				if( 12 < ts_URC_Time.wHour )
				{
					// 현재 시간 표기를 위해 12시의 시간을 빼주는 법.
					ts_URC_Time.wHour -= 12;
										
					if( ts_URC_Time.wMinute > 9 )
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" pm";
					else
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" pm";
				}
				else
				{
					if( ts_URC_Time.wMinute > 9 )
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" am";
					else
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" am";
						
				}
			}
			else
			{
				if( ts_URC_Time.wMinute > 9 )
					m_szSunset = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute);
				else
					m_szSunset = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute);
			}

			// Only the first slot set to item 4 gets the sunrise, and only the first slot set to 5
			// gets the sunset.
			if ( m_nStatus1Item == 4 )
			{
				m_pStatusBarData.GetSunrise(0);
			}
			else if ( m_nStatus2Item == 4 )
			{ 
				m_pStatusBarData.GetSunrise(1);
			}
			else if ( m_nStatus3Item == 4 )
			{ 
				m_pStatusBarData.GetSunrise(2);
			}
			else if ( m_nStatus4Item == 4 )
			{ 
				m_pStatusBarData.GetSunrise(3);
			}
			
			if ( m_nStatus1Item == 5 )
			{
				m_pStatusBarData.GetSunset(0);
			}
				
			else if ( m_nStatus2Item == 5 )
			{ 
				m_pStatusBarData.GetSunset(1);
			}
			else if ( m_nStatus3Item == 5 )
			{ 
				m_pStatusBarData.GetSunset(2);
			}
			else if ( m_nStatus4Item == 5 )
			{ 
				m_pStatusBarData.GetSunset(3);
			}
			
			return true;
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		if ( nResult >0 )
			CloseBS();
		
		return false;
		
	}
	
	/**
	 * Runs only for URC models and rearms timer 92 at 5000 ms on any hold-up or failure, or 10000
	 * ms after a success. For other models nothing is done and timer 92 is not rearmed.
	 */
	private void GetWeahterInfo()
	{
		final String szTag = "[GetWeahterInfo] ";
		
		
		if( MODEL.bIsURCModel )
		{
			log.debug(szTag + "m_bNetworkConnect : " + m_bNetworkConnect);
			
			if ( m_bSearchBS )
			{
				log.debug(szTag + "m_bSearchBS == true");
				SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO, 5000);
				return;
			}
			
			// SetupData, MacroData, Add/Delete 중에는 이벤트 패킷을 전송하지 않는다.
			if( isProtectEvent() )
			{
				log.debug(szTag + "isProtectEvent() == true");
				SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO, 5000);
				return;
			}
			
			// Unlike the sunrise request, this path does not check IsNetworkBusy.
			if( m_bNetworkConnect && !IsWorkMacro())
			{
				log.debug("[GetWeatherInfo] Start SetWeatherInfo()");
				if ( !SetWeatherInfo() )
				{
					SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO, 5000);
				}
				else
				{	
					SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO, 10000);
				}
			}
			else
			{
				SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO, 5000);
			}
		}
	}
	
	/**
	 * Requests 4064 and parses length-prefixed fields in the order listed below. Returns true only
	 * after every field and alert has been read.
	 */
	private boolean SetWeatherInfo()
	{
		int nOffset = 0;
		
		final String szTag = "[SetWeatherInfo] ";	
		
		byte 	byData[] = new byte[4];
		byte 	sendData[] = new byte[0];
		int 	nResult = 0;
		// This scratch buffer is reused for every string field and cleared after each one, so
		// bytes from a longer earlier field do not linger behind the next.
		byte[] 	szDst = new byte[1024*4];
		
		try
		{
			if ( 0 == m_dwBS_IP )
				return false;
			
			if ( m_byButtonState[0] == BTN_PRESS )
				return false;
			
			log.debug("==========================================================");
			log.I(szTag + "Thread Start");
			log.debug("==========================================================");
	
			nResult = SendToBS(4064, sendData, 0, true, 3000);
			
			// Receive Fail
			if ( 1 !=  nResult)
			{
				log.I(szTag+"- Send Fail");
			
				if ( nResult > 0)
				{
					log.print(szTag+"CloseBS()");
					CloseBS();					
				}
				return false;
			}
			
/*			
			1. Icon File Name Length 
			2. Icon File Name 		---> variable
			3. condition Length
			4. condition Message 	---> variable
			
			5.temperature Length
			6.temperature ---> variable
				
			7.City name Length
			8.City name --- > variable
			9.State name Length
			10.State name ---> variable
			11.Country name Length
			12.Country name ---> variable
			
			13. unit type - (Fahrenheit : 0x00 or Celsius : 0x01)
			
			14. Alert Count
			15. Alert 1 Message Length
			16. Alert 1 Message
			.
			.   
			.
			Last : Alert n Message Length, Alert n Message --- 가장 끝에 표기됨

*/						
			// Load Info.
			m_WeatherInfo.byIconLen = 0;
			m_WeatherInfo.szIcon = "";
			m_WeatherInfo.byConditionLen = 0;
			m_WeatherInfo.szCondition = "";
			m_WeatherInfo.byTemperLen = 0;
			m_WeatherInfo.szTemper = "";
			log.debug("[SetWeatherInfo] TitleBar : szTemper = ''");
			
            m_WeatherInfo.byCityNameLen = 0;
            m_WeatherInfo.szCityName = "";
            m_WeatherInfo.byStateNameLen = 0;
            m_WeatherInfo.szSateName = "";
            m_WeatherInfo.byCountryNameLen = 0;
            m_WeatherInfo.szCountryName = "";
            m_WeatherInfo.byUnitType = -1;
			
			log.I(szTag+"nDataLen : "+m_pRecvBSData.nDataLen + " Cmd:" + m_pRecvBSData.nCmd);
			
			// Each length byte and each string is checked against nDataLen before the copy. A
			// short reply returns false here without closing the link, because these returns skip
			// the CloseBS at the end.
			if ( m_pRecvBSData.nDataLen < 1 )
				return false;
			
			
			// 현재 날씨 Icon 
			// 1. byte Length
			System.arraycopy(m_pRecvBSData.byData, 0, byData, 0, 1);
			m_WeatherInfo.byIconLen = 	DBParser.ByteToInt(byData);
			log.debug(szTag+"Icon Length : " + m_WeatherInfo.byIconLen);
			
			if ( m_pRecvBSData.nDataLen < 1+ m_WeatherInfo.byIconLen)
				return false;
			
			// 2. string
			System.arraycopy(m_pRecvBSData.byData, nOffset+1, szDst, 0, m_WeatherInfo.byIconLen);
			nOffset += 1+m_WeatherInfo.byIconLen;
			m_WeatherInfo.szIcon = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"Icon : " + m_WeatherInfo.szIcon);		
			
			
			// 현재 날씨 상태
			// 3. byte Length
			if ( m_pRecvBSData.nDataLen < nOffset+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
			nOffset +=1;
			m_WeatherInfo.byConditionLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"Condition Length : " + m_WeatherInfo.byConditionLen);
			
			if ( m_pRecvBSData.nDataLen < nOffset+ m_WeatherInfo.byConditionLen)
				return false;
			
			// 4. string
			System.arraycopy(m_pRecvBSData.byData, nOffset, szDst, 0, m_WeatherInfo.byConditionLen);
			nOffset += m_WeatherInfo.byConditionLen;
			m_WeatherInfo.szCondition = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			
			log.debug(szTag+"Condition : " + m_WeatherInfo.szCondition);
				
			// 현재 기온 정보
			// 5. byte Length
			if ( m_pRecvBSData.nDataLen < nOffset+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
			nOffset += 1;
			m_WeatherInfo.byTemperLen = DBParser.ByteToInt(byData);

			log.debug(szTag+"Temperature Length : " + m_WeatherInfo.byTemperLen);
			if ( m_pRecvBSData.nDataLen < nOffset+m_WeatherInfo.byTemperLen)
				return false;
			
			// 6. String
			System.arraycopy(m_pRecvBSData.byData, nOffset, szDst, 0, m_WeatherInfo.byTemperLen);
			nOffset += m_WeatherInfo.byTemperLen;
			m_WeatherInfo.szTemper = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"Temperature : " + m_WeatherInfo.szTemper);
						
			// 현재 도시 정보
			// 7. byte Length			
			if ( m_pRecvBSData.nDataLen < nOffset+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
			nOffset += 1;
			m_WeatherInfo.byCityNameLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"CityName Length : " + m_WeatherInfo.byCityNameLen);

			if ( m_pRecvBSData.nDataLen < nOffset+m_WeatherInfo.byCityNameLen)
				return false;
			
			//8. string
			System.arraycopy(m_pRecvBSData.byData, nOffset, szDst, 0, m_WeatherInfo.byCityNameLen);
			nOffset += m_WeatherInfo.byCityNameLen;
			m_WeatherInfo.szCityName = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"CityName : " + m_WeatherInfo.szCityName);
						
			
			// 현재 주(State) 정보
			// 9. byte Length
			if ( m_pRecvBSData.nDataLen < nOffset+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
			nOffset += 1;
			m_WeatherInfo.byStateNameLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"StateName Length : " + m_WeatherInfo.byStateNameLen);

			if ( m_pRecvBSData.nDataLen < nOffset+m_WeatherInfo.byStateNameLen)
				return false;
			
			//10. string
			System.arraycopy(m_pRecvBSData.byData, nOffset, szDst, 0, m_WeatherInfo.byStateNameLen);
			nOffset += m_WeatherInfo.byStateNameLen;
			m_WeatherInfo.szSateName = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"StateName : " + m_WeatherInfo.szSateName);
			
			// 현재 국가 정보
			// 11. byte Length
			if ( m_pRecvBSData.nDataLen < nOffset+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
			nOffset += 1;
			m_WeatherInfo.byCountryNameLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"CountryNameLen Length : " + m_WeatherInfo.byCountryNameLen);

			if ( m_pRecvBSData.nDataLen < nOffset+m_WeatherInfo.byCountryNameLen)
				return false;
			
			// 12. String
			System.arraycopy(m_pRecvBSData.byData, nOffset, szDst, 0, m_WeatherInfo.byCountryNameLen);
			nOffset += m_WeatherInfo.byCountryNameLen;
			m_WeatherInfo.szCountryName = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"CountryName : " + m_WeatherInfo.szCountryName);
			
			// Unit Type
			if ( m_pRecvBSData.nDataLen < nOffset + 1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
			nOffset += 1;
			m_WeatherInfo.byUnitType = DBParser.ByteToInt(byData);
			log.debug(szTag+"UnitType : " + m_WeatherInfo.byUnitType);					

			// DateNTimeNWeatherInfo에 설정
			mDateNTimeNWeatherInfo.setCityName(m_WeatherInfo.szCityName);
			// The state name is preferred. The country name is used only when the state name is
			// empty.
			if(m_WeatherInfo.szSateName.equals("")){
			    mDateNTimeNWeatherInfo.setCountryName(m_WeatherInfo.szCountryName);
			}else{
			    mDateNTimeNWeatherInfo.setCountryName(m_WeatherInfo.szSateName);
			}
			mDateNTimeNWeatherInfo.setIconFileName(m_WeatherInfo.szIcon);
			// Temperature info
			if(m_WeatherInfo.byUnitType == 0)
			{
				log.debug(szTag+"SetFahrenheit:true");
				mDateNTimeNWeatherInfo.setFahrenheit(true);
			}
			else
			{
				log.debug(szTag+"SetFahrenheit:false");
				mDateNTimeNWeatherInfo.setFahrenheit(false);
			}
			// parseInt throws on text that is not a plain integer, such as "72.5" or an empty
			// temperature. The catch below then runs with nResult already 1, so any exception
			// after a good reply also closes the BS link.
			int nTemperature = Integer.parseInt(m_WeatherInfo.szTemper);
			log.debug(szTag+"MRX-10 szTemper:" + nTemperature);
			log.debug(szTag+"Settings Temp Unit:" + mSystemSettings.IsFahrenheit());
			mDateNTimeNWeatherInfo.setTemperature(nTemperature);

			mDateNTimeNWeatherInfo.setCurrentConditions(m_WeatherInfo.szCondition);

			// 긴급 메세지: Alert 개수 뒤에 각 Alert의 Length와 Message가 이어진다.
			{

				// Weather Alert
				// Count
				if ( m_pRecvBSData.nDataLen < nOffset + 1)
					return false;
				
				System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
				nOffset += 1;
				m_WeatherInfo.struWeatherAlert.byAlertCnt = DBParser.ByteToInt(byData);
				log.debug(szTag+"AlertCnt : " + m_WeatherInfo.struWeatherAlert.byAlertCnt);
				
				
				// "Weather Alert" goes only to the first status slot whose item is 16.
				if ( m_WeatherInfo.struWeatherAlert.byAlertCnt > 0 )
				{
					// 상태표시줄 긴급메세지 출력
					if ( m_nStatus1Item == 16 )
					{
						m_pStatusBarData.setStatusText(0, "Weather Alert");
					}
						
					else if ( m_nStatus2Item == 16 )
					{ 
						m_pStatusBarData.setStatusText(1, "Weather Alert");
					}
					else if ( m_nStatus3Item == 16 )
					{ 
						m_pStatusBarData.setStatusText(2, "Weather Alert");
					}
					else if ( m_nStatus4Item == 16 )
					{ 
						m_pStatusBarData.setStatusText(3, "Weather Alert");
					}
		    
				}
				
				m_WeatherInfo.struWeatherAlert.m_pArrWeatherAlert.clear();
				for ( int i=0; i < m_WeatherInfo.struWeatherAlert.byAlertCnt; i++ )
				{
					ITCData.Weather_Alert tsAlert = new ITCData.Weather_Alert();
		    
					// Alert Message Length
					if ( m_pRecvBSData.nDataLen < nOffset + 1)
						return false;
					
					System.arraycopy(m_pRecvBSData.byData, nOffset, byData, 0, 1);
					nOffset += 1;
					tsAlert.byAlertLen = DBParser.ByteToInt(byData);
					log.debug(szTag+"Alert Length : " + tsAlert.byAlertLen);
		    
					// Alert Message
					if ( m_pRecvBSData.nDataLen < nOffset + tsAlert.byAlertLen)
						return false;
					
					System.arraycopy(m_pRecvBSData.byData, nOffset, szDst, 0, tsAlert.byAlertLen);
					nOffset += tsAlert.byAlertLen;
					tsAlert.szAlertMsg = DBParser.ByteToString(szDst);
					DBParser.memset(szDst, 1024*4);
					log.debug(szTag+"AlertMsg : " + tsAlert.szAlertMsg);
					
					m_WeatherInfo.struWeatherAlert.m_pArrWeatherAlert.add(tsAlert);
				}
				
				// Forecast info is requested only after the whole reply, alerts included, has
				// parsed.
				Set3DaysForecastInfo();
				return true;
			}	
		}

		catch(Exception e )
		{
			e.printStackTrace();
		}
		
		// This is reached only through the catch, since every other path has already returned.
		if ( nResult >0 )
			CloseBS();
		
		return false;
		
		
	}

	/**
	 * Requests the forecast and rebuilds day3 from the reply. Returns true only when every
	 * announced day is parsed.
	 */
	private boolean Set3DaysForecastInfo() {
		int nResult = 0;
		try {
			log.debug( "==========================================================");
			log.I("[Set3DaysForecastInfo] Thread Start");
			log.debug( "==========================================================");
			nResult = this.SendToBS(4081, new byte[0], 0, true, 3000);
			if (1 == nResult) {
				log.I("nDataLen : " + m_pRecvBSData.nDataLen + " Cmd:" + m_pRecvBSData.nCmd);
				// Byte 0 is not read; byte 1 holds the day count and the day records start at byte
				// 2.
				if (m_pRecvBSData.nDataLen < 2 || m_pRecvBSData.byData.length < 2) {
					return false;
				}
				// Cleared before parsing, so a failure partway through leaves only the days parsed
				// so far.
				this.mDateNTimeNWeatherInfo.day3.clear();
				// A signed byte: a negative count skips the loop and yields an empty list with a
				// true result.
				int day_cnt = this.m_pRecvBSData.byData[1];
				log.I("forecast dayNum : " + day_cnt);
				int iTemp = 2;
				for (int i = 0; i < day_cnt; i++) {
					ForcastInfo day = new ForcastInfo();
					int i2 = iTemp + 1;
					// This also proves that iTemp, the day-number byte just before it, is in
					// range.
					if (!hasRecvField(i2)) {
						log.e("[Set3DaysForecastInfo] invalid week day field");
						return false;
					}
					day.byNthDay = this.m_pRecvBSData.byData[iTemp];
					log.debug( "날짜순번 : " + ((int) day.byNthDay));
					int i3 = i2 + 1;
					byte[] strWeekDay = new byte[this.m_pRecvBSData.byData[i2]];
					System.arraycopy(this.m_pRecvBSData.byData, i3, strWeekDay, 0, strWeekDay.length);
					int iTemp2 = strWeekDay.length + i3;
					day.setWeekDay(DBParser.ByteToString(strWeekDay));
					log.I("day.strWeekDay : " + day.strWeekDay);
					int i4 = iTemp2 + 1;
					if (!hasRecvField(iTemp2)) {
						log.e("[Set3DaysForecastInfo] invalid icon field");
						return false;
					}
					byte[] strFileName = new byte[this.m_pRecvBSData.byData[iTemp2]];
					System.arraycopy(this.m_pRecvBSData.byData, i4, strFileName, 0, strFileName.length);
					int iTemp3 = strFileName.length + i4;
					day.setIconFileName(DBParser.ByteToString(strFileName));
					log.debug( "ICON Name : " + day.strIconFileName);
					int i5 = iTemp3 + 1;
					if (!hasRecvField(iTemp3)) {
						log.e("[Set3DaysForecastInfo] invalid info field");
						return false;
					}
					byte[] strInfo = new byte[this.m_pRecvBSData.byData[iTemp3]];
					System.arraycopy(this.m_pRecvBSData.byData, i5, strInfo, 0, strInfo.length);
					int iTemp4 = strInfo.length + i5;
					log.debug( "기상정보 : " + DBParser.ByteToString(strInfo));
					// optional fields: an empty length leaves the value as ""
					String strHigh = "";
					int i6 = iTemp4 + 1;
					if (!hasRecvField(iTemp4)) {
						log.e("[Set3DaysForecastInfo] invalid high temperature field");
						return false;
					}
					byte[] strTempHigh = new byte[this.m_pRecvBSData.byData[iTemp4]];
					if (strTempHigh.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i6, strTempHigh, 0, strTempHigh.length);
						i6 += strTempHigh.length;
						strHigh = DBParser.ByteToString(strTempHigh);
					}
					log.debug( " 최고온도(화씨) : " + strHigh);
					String strLow = "";
					int i7 = i6 + 1;
					if (!hasRecvField(i6)) {
						log.e("[Set3DaysForecastInfo] invalid low temperature field");
						return false;
					}
					byte[] strTempLow = new byte[this.m_pRecvBSData.byData[i6]];
					if (strTempLow.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i7, strTempLow, 0, strTempLow.length);
						i7 += strTempLow.length;
						strLow = DBParser.ByteToString(strTempLow);
					}
					log.debug( "최저온도(화씨) : " + strLow);
					String strHighC = "";
					int i8 = i7 + 1;
					if (!hasRecvField(i7)) {
						log.e("[Set3DaysForecastInfo] invalid high temperature(C) field");
						return false;
					}
					byte[] strTempCH = new byte[this.m_pRecvBSData.byData[i7]];
					if (strTempCH.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i8, strTempCH, 0, strTempCH.length);
						i8 += strTempCH.length;
						strHighC = DBParser.ByteToString(strTempCH);
					}
					log.debug( "최고온도(섭씨) : " + strHighC);
					String strLowC = "";
					int i9 = i8 + 1;
					if (!hasRecvField(i8)) {
						log.e("[Set3DaysForecastInfo] invalid low temperature(C) field");
						return false;
					}
					byte[] strTempCL = new byte[this.m_pRecvBSData.byData[i8]];
					if (strTempCL.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i9, strTempCL, 0, strTempCL.length);
						i9 += strTempCL.length;
						strLowC = DBParser.ByteToString(strTempCL);
					}
					log.debug( "최저온도(섭씨) : " + strLowC);
					day.setTem(strLow, strHigh, true);
					day.setTem(strLowC, strHighC, false);
					log.debug( String.format("온도(F) : %s - %s", day.strLTemp, day.strHTemp));
					log.debug( String.format(" 온도(C) : %s - %s", day.strLTempC, day.strHTempC));
					int i10 = i9 + 1;
					if (!hasRecvField(i9)) {
						log.e("[Set3DaysForecastInfo] invalid html field");
						return false;
					}
					byte[] strHtmlFileName = new byte[this.m_pRecvBSData.byData[i9]];
					System.arraycopy(this.m_pRecvBSData.byData, i10, strHtmlFileName, 0, strHtmlFileName.length);
					iTemp = i10 + strHtmlFileName.length;
					log.debug( "-------------");
					// The day number is used as the list insertion index. It must not exceed the
					// number of days already added, or the exception path returns false.
					this.mDateNTimeNWeatherInfo.day3.add(day.byNthDay, day);
				}
				return true;
			}
			log.I("[Set3DaysForecastInfo] - Send Fail");
			// Only results other than 0 and 1 close the connection here. Field validation failures
			// above return without closing it.
			if (nResult > 0) {
				log.print( "[Set3DaysForecastInfo] CloseBS()");
				this.CloseBS();
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			// Reached on any thrown exception, including one after a successful send, so the
			// connection is closed then as well.
			if (nResult > 0) {
				this.CloseBS();
			}
			return false;
		}
	}

	/**
	 * Checks one length-prefixed field: the byte at nLenPos is the length, and that many bytes
	 * must follow it within the received data.
	 */
	private boolean hasRecvField(int nLenPos) {
		// Bounded by both the declared length and the array size, so a short array or an
		// overstated nDataLen cannot push a read past the real data.
		long nDataLen = Math.min(this.m_pRecvBSData.nDataLen, this.m_pRecvBSData.byData.length);
		if (nLenPos < 0 || nLenPos >= nDataLen) {
			return false;
		}
		int nLen = this.m_pRecvBSData.byData[nLenPos];
		// The length byte is signed, so values 0x80 and above come out negative and are rejected.
		// Example: nLenPos 10 with 15 usable bytes allows a length of at most 4 (bytes 11 to 14).
		return nLen >= 0 && nLen <= nDataLen - nLenPos - 1;
	}

	/**
	 * Syncs time and time zone only while connected and idle. Searching for the base station or a
	 * protect event skips the whole sync.
	 */
	private void GetSyncTime() {
		try {
			log.print( "[GetSyncTime] Start GetSyncTime()");
			if (this.m_bSearchBS) {
				log.print( "[GetSyncTime] m_bSearchBS == true");
				return;
			}

			if(isProtectEvent()){
				log.print("[GetSyncTime] isProtectEvent() == true");
				return;
			}

			boolean bWorkMacro = IsWorkMacro();
			boolean bNetworkBusy = IsNetworkBusy();
			if (m_bNetworkConnect && !bWorkMacro && !bNetworkBusy) {
				this.m_nDisconnectCnt = 0;
				// Reset so the alarm state is re-read below, unless the button state is 1.
				this.m_nAlarmState = -1;
				setSyncTimeZone();
				SetSyncTime();
				if (this.m_byButtonState[0] != BTN_PRESS) {
					if (this.m_nAlarmState == -1) {
						this.m_nAlarmState = this.m_pStatusBarData.GetDataAlarmState();
						return;
					}
					return;
				}
				return;
			}
			log.print("[GetSyncTime] m_bNetworkConnect: "+m_bNetworkConnect+", isWorkMacro: "+bWorkMacro+", isNetworkBusy: "+bNetworkBusy);
			// Only a lost connection counts toward the disconnect limit. Busy or macro states
			// leave the count unchanged.
			if (!m_bNetworkConnect) this.m_nDisconnectCnt++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void GetStatusInfo(boolean isAlarmRefresh) {
		int i = 0;
		try {
			log.debug("[GetStatusInfo] Start bAlarm:" + isAlarmRefresh);
			// Once the count passes 4, the four status texts and values are blanked.
			if (this.m_nDisconnectCnt > 4) {
				log.print("[GetStatusInfo] Disconnect Network while over 2 minutes");
				m_pStatusBarData.m_strText1 = "";
				m_pStatusBarData.m_strValue1 = "";
				m_pStatusBarData.m_strText2 = "";
				m_pStatusBarData.m_strValue2 = "";
				m_pStatusBarData.m_strText3 = "";
				m_pStatusBarData.m_strValue3 = "";
				m_pStatusBarData.m_strText4 = "";
				m_pStatusBarData.m_strValue4 = "";
			} else if (0 == this.m_dwBS_IP) {
			} else {
				// Reached only with a nonzero base station address. With address 0 the status is
				// left unchanged.
				this.m_pStatus.bRoomLink = false;
				this.m_pStatus.bAlarm = false;
				this.m_pStatus.bVacation = false;
				this.m_pStatus.bSunrise = false;
				this.m_pStatus.bSunset = false;
				this.m_pStatus.bWeather = false;
				this.m_pStatus.bTSP2000 = false;
				this.m_pStatus.bThermostat = false;
				this.m_pStatus.bDoorlock = false;
				// -1 marks a slot with no item. Only the first four list positions have a slot,
				// and later items still get their state requested.
				this.m_nStatus1Item = -1;
				this.m_nStatus2Item = -1;
				this.m_nStatus3Item = -1;
				this.m_nStatus4Item = -1;

				TC_CoreModel.Room room = this.mDBParser.getRoomData(this.m_nRunRoomID);
				// Returning here leaves all flags false and every slot at -1.
				if (room == null) {
					log.e("[GetStatusInfo] roomData null");
					return;
				}
				List<TC_CoreModel.StatusBar> listItems = room.info.obj.status_bar;
				if (listItems != null) {
					log.debug("[GetStatusInfo] Start Status item count:" + listItems.size() + " CurRoomID:" + this.m_nRunRoomID);
					for (int j = 0; j < listItems.size(); j++) {
						TC_CoreModel.StatusBar pItem = listItems.get(j);
						log.debug("[GetStatusInfo] Position:" + j + " objItem.type : " + pItem.type);
						switch (j) {
							case 0:
								this.m_nStatus1Item = pItem.type;
								break;
							case 1:
								this.m_nStatus2Item = pItem.type;
								break;
							case 2:
								this.m_nStatus3Item = pItem.type;
								break;
							case 3:
								this.m_nStatus4Item = pItem.type;
								break;
						}
						// The first pass handles only room links, and it skips them on an alarm
						// refresh.
						if (pItem.type == 1 && !isAlarmRefresh) {
							this.m_pStatus.bRoomLink = true;
							log.debug("[GetStatusInfo] Position:" + j + " Item type:RoomLink Show");
							this.m_pStatusBarData.GetRoomLinkState(j);
						}
					}
					// The second pass handles the other types. On an alarm refresh, only the alarm
					// item is requested.
					while (i < listItems.size()) {
						TC_CoreModel.StatusBar pItem2 = listItems.get(i);
						switch (i) {
							case 0:
								this.m_nStatus1Item = pItem2.type;
								break;
							case 1:
								this.m_nStatus2Item = pItem2.type;
								break;
							case 2:
								this.m_nStatus3Item = pItem2.type;
								break;
							case 3:
								this.m_nStatus4Item = pItem2.type;
								break;
						}

						switch (pItem2.type){
							case 2:
								if(isProtectEvent()) break;
								this.m_pStatus.bAlarm = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Alarm Show");
								this.m_pStatusBarData.GetAlarmState(i);
								// Pauses after each request sent for an item before the next one.
								DBParser.ThreadSleep(300);
								break;
							case 3:
								if (isProtectEvent()||isAlarmRefresh) break;
								this.m_pStatus.bVacation = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Vacation Show");
								this.m_pStatusBarData.GetVacationState(i);
								DBParser.ThreadSleep(300);
								break;
							case 4:
								if (isAlarmRefresh) break;
								this.m_pStatus.bSunrise = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Senrise Show");
								this.m_pStatusBarData.GetSunrise(i);
								break;
							case 5:
								if (isAlarmRefresh) break;
								this.m_pStatus.bSunset = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Sunset Show");
								this.m_pStatusBarData.GetSunset(i);
								break;
							// The weather alert only sets its flag; nothing is requested or shown.
							case 16:
								if (!isAlarmRefresh) {
									this.m_pStatus.bWeather = true;
									log.debug("[GetStatusInfo] Position:" + i + " Item type:Weather Alert but do not Show");
									break;
								} else {
									break;
								}
							case 32:
								if (isAlarmRefresh||isProtectEvent()) break;
								this.m_pStatus.bTSP2000 = true;
								log.debug("[GetStatusInfo] Position:" + i + " TSP-2000 Show");
								this.m_pStatusBarData.GetTSPSurroundMode(i);
								DBParser.ThreadSleep(300);
								break;
							case 128:
								if (isAlarmRefresh || isProtectEvent()) break;
								this.m_pStatus.bThermostat = true;
								log.debug("[GetStatusInfo] Position:" + i + " Thremostat Show nModelID:" + pItem2.model_id);
								this.m_pStatusBarData.GetTHZInfo(pItem2.model_id, i);
								DBParser.ThreadSleep(300);
								break;
							case 129:
								if (isAlarmRefresh) {
									break;
								} else {
									this.m_pStatus.bDoorlock = true;
									log.debug("[GetStatusInfo] Position:" + i + " Doorlock Show");
									this.m_pStatusBarData.setStatusText(i, pItem2.model_id + ":");
									break;
								}
						}
						i++;
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set system timezone
	 *
	 * requires android.permission.SET_TIME_ZONE
	 */
	private void setSyncTimeZone() {
		if(!MODEL.bIsURCModel){
			log.i("SyncTimeZone Skip timezone sync. No URC model.");
			return;
		}
		int nResult = SendToBS(4090, new byte[0], 0, true, 3000);
		if (1 != nResult) {
			log.e("SyncTimeZone GET_IANA_TIMEZONE_INFO fail.");
			return;
		}
		// The remote-busy flag is cleared only after a successful reply. A failed send returns
		// with it unchanged.
		setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);

		// The reply is a 2-byte length followed by the time zone ID.
		if (this.m_pRecvBSData.nDataLen < 2) {
			log.e("SyncTimeZone m_pRecvBSData.nDataLen < 2");
			return;
		}

		byte[] byStrLen = new byte[2];
		System.arraycopy(this.m_pRecvBSData.byData, 0, byStrLen, 0, byStrLen.length);
		int nMaxLen = DBParser.ByteToShort(byStrLen);
		// The length must fit both the declared data length and the array, each minus the 2-byte
		// prefix.
		if (nMaxLen < 0 || nMaxLen > this.m_pRecvBSData.nDataLen - byStrLen.length
				|| nMaxLen > this.m_pRecvBSData.byData.length - byStrLen.length) {
			log.e("SyncTimeZone invalid length: " + nMaxLen);
			return;
		}

		byte[] strSrc = new byte[nMaxLen];
		System.arraycopy(this.m_pRecvBSData.byData, byStrLen.length, strSrc, 0, strSrc.length);
		String newTimezone = DBParser.ByteToString(strSrc);
		String curTimezone = TimeZone.getDefault().getID();
		log.d("SyncTimeZone curTimeZone: "+curTimezone+", newTimeZone: "+newTimezone);

		boolean isAvailableId = false;
		// An ID the platform does not know leaves the time zone unchanged.
		for(String id : TimeZone.getAvailableIDs()){
			if(id.equals(newTimezone)){
				isAvailableId = true;
				log.d("SyncTimeZone available id: "+id);
				break;
			}
		}
		if(!isAvailableId){
			log.e("SyncTimeZone not available id: "+newTimezone);
			return;
		}

		// Automatic time zone is turned off first, even when the zone already matches, so the
		// network zone does not replace the one set here. Writing this global setting needs
		// WRITE_SECURE_SETTINGS.
		Settings.Global.putInt(TCApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);

		// The system zone is changed only when it differs from the current one.
		if(!curTimezone.equals(newTimezone)){
			AlarmManager am = (AlarmManager)TCApp.getInstance().getSystemService(Context.ALARM_SERVICE);
			am.setTimeZone(newTimezone);
			log.d("SyncTimeZone setTimeZone timezone: "+newTimezone);
		}
	}
    
    private boolean SetSyncTime() {
        ITCData.URC_TIME_INFO       struTimeInfo = new ITCData.URC_TIME_INFO();
        byte[]                      lTmp = new byte[4];
        int                         i = 0;
        byte[] parameter = new byte[0];
        try {
            log.print("TimerHandlerWorkThread [SetSyncTime] Start");

            // The request has an empty payload and a 3000 ms timeout. On failure, timer 91 retries
            // after 1 s.
            if(1 != SendToBS(4054, parameter, parameter.length, true, 3000)) {
                log.print("TimerHandlerWorkThread [SetSyncTime] - Send Fail");
                SetTimer(ITCData.TimerType.TIMER_GETSYNCTIME, 1000);
                return false;
            }
            
            // The busy flag is cleared as soon as the send succeeds, before the reply is
            // validated.
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);

            // Replies shorter than 16 bytes are rejected before any field is read.
            if(16 > m_pRecvBSData.nDataLen) {
                log.print("TimerHandlerWorkThread [SetSyncTime] - m_pRecvBSData.nDataLen < 16");
                return false;
            }

            // Reply layout, read in this order: time record, 4-byte bias, standard date, 4-byte
            // standard bias, daylight date, 4-byte daylight bias, 1-byte daylight flag. i advances
            // past each field, so reordering these reads shifts every later field.
            i = ReadByteToURCTimeInfo(m_pRecvBSData.byData, i, struTimeInfo);
            log.v("[SetSyncTime] wYear:" + struTimeInfo.wYear + " wMonth:" + struTimeInfo.wMonth + " wDay:" + struTimeInfo.wDay);
            log.v("[SetSyncTime] Hour:" + struTimeInfo.wHour + " Minute:" + struTimeInfo.wMinute + " Second:" + struTimeInfo.wSecond);

            
            ITCData.URC_TIME_ZONE_INFO struTimeZoneInfo = new ITCData.URC_TIME_ZONE_INFO();

            System.arraycopy(m_pRecvBSData.byData, i, lTmp, 0, 4);    //long
            struTimeZoneInfo.lBias = DBParser.ByteToLong(lTmp);
            i += 4;

            i = ReadByteToURCTimeInfo(m_pRecvBSData.byData, i, struTimeZoneInfo.struStandardDate);

            System.arraycopy(m_pRecvBSData.byData, i, lTmp, 0, 4);    //long
            struTimeZoneInfo.lStandardBias = DBParser.ByteToLong(lTmp);
            i += 4;

            i = ReadByteToURCTimeInfo(m_pRecvBSData.byData, i, struTimeZoneInfo.struDaylightDate);

            System.arraycopy(m_pRecvBSData.byData, i, lTmp, 0, 4);    //long
            struTimeZoneInfo.lDaylightBias = DBParser.ByteToLong(lTmp);
            i += 4;


            byte dst[] = new byte[1];
            System.arraycopy(m_pRecvBSData.byData, i, dst, 0, 1);    //byte
            // Java bytes are signed, so a flag value above 127 becomes negative here.
            int dayLightSaving = (int) dst[0];

            log.v("[SetSyncTime] lBias:" + struTimeZoneInfo.lBias);
            log.v("[SetSyncTime] StandardDate - wYear:" + struTimeZoneInfo.struStandardDate.wYear + " wMonth:" + struTimeZoneInfo.struStandardDate.wMonth + " wDay:" + struTimeZoneInfo.struStandardDate.wDay);
            log.v("[SetSyncTime] StandardDate - Hour:" + struTimeZoneInfo.struStandardDate.wHour + " Minute:" + struTimeZoneInfo.struStandardDate.wMinute + " Second:" + struTimeZoneInfo.struStandardDate.wSecond);
            log.v("[SetSyncTime] lBias:" + struTimeZoneInfo.lStandardBias);
            log.v("[SetSyncTime] DaylightDate - wYear:" + struTimeZoneInfo.struDaylightDate.wYear + " wMonth:" + struTimeZoneInfo.struDaylightDate.wMonth + " wDay:" + struTimeZoneInfo.struDaylightDate.wDay);
            log.v("[SetSyncTime] DaylightDate - Hour:" + struTimeZoneInfo.struDaylightDate.wHour + " Minute:" + struTimeZoneInfo.struDaylightDate.wMinute + " Second:" + struTimeZoneInfo.struDaylightDate.wSecond);
            log.v("[SetSyncTime] lBias:" + struTimeZoneInfo.lDaylightBias);
            log.v("[SetSyncTime] dayLightSaving:" + dayLightSaving);

            DateTime.setTimeZoneInfo(struTimeZoneInfo);
            
            log.v("[SetSyncTime] wYear:" + struTimeInfo.wYear + " wMonth:" + struTimeInfo.wMonth + " wDay:" + struTimeInfo.wDay);
            log.v("[SetSyncTime] Hour:" + struTimeInfo.wHour + " Minute:" + struTimeInfo.wMinute + " Second:" + struTimeInfo.wSecond);

            // A time of exactly 00:00:00 is rejected as empty, even when it is real midnight; the
            // caller gets false and the clock is left alone.
            if(struTimeInfo.wHour == 0 && struTimeInfo.wMinute == 0 && struTimeInfo.wSecond == 0) {
                log.E("[SetSyncTime] - struTimeInfo is all '0'");
                log.E("[SetSyncTime] wYear:" + struTimeInfo.wYear + " wMonth:" + struTimeInfo.wMonth + " wDay:" + struTimeInfo.wDay);
                return false;
            } else {
                // Years below 1000 are treated as an unset clock and rejected.
                if(struTimeInfo.wYear < 1000) {
                    log.E("[SetSyncTime] - struTimeInfo.wYear < 1000. struTimeInfo.wYear : " + struTimeInfo.wYear);
                    return false;
                } else {
                	String curTimeZone = TimeZone.getDefault().getID();
                	// the bias is subtracted from local time, so a negative bias means east of GMT
                	int signCh = '-';
                	long minute = struTimeZoneInfo.lBias;
                	if(minute < 0) {
                		signCh = '+';
                		minute = -minute;
                	}
                	// Worked examples: lBias -540 gives "GMT+09:00", lBias 300 gives "GMT-05:00",
                	// and lBias -330 gives "GMT+05:30".
                	String strGMTTimeZone = String.format("GMT%c%02d:%02d", signCh, minute / 60, minute % 60);
                	log.print("TimerHandlerWorkThread [SetSyncTime] curTimeZone : " + curTimeZone + ", gmtTimeZone : " + strGMTTimeZone);
                	
                	String timeOffset = SetupPreferencesManager.getInstance().getPreferencesString("timeOffset");
                	log.print("TimerHandlerWorkThread [SetSyncTime] timeOffset : " + timeOffset);
                	
                	// The old "timeOffset" key is dropped on every sync; the current offset lives
                	// under "timeOffsetTCAndroid".
                	if(timeOffset != null) {
                		SetupPreferencesManager.getInstance().removePreferences("timeOffset");					
                		log.d("TimerHandlerWorkThread [SetSyncTime] Remove TimeOffset");
                	}
                	
                	// Only URC models change system settings. Automatic time and zone are turned
                	// off first so the values set below are not overwritten by network time.
                	if (MODEL.bIsURCModel) {
                        Settings.Global.putInt(TCApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                        Settings.Global.putInt(TCApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
                        
                        Calendar mrcal = Calendar.getInstance();
                      	// The base station offset is applied only when the device already uses a
                      	// GMT-offset id. A named zone is kept so its own daylight saving rules
                      	// stay in effect.
                      	if(curTimeZone.startsWith("GMT")) {
                    		mrcal.setTimeZone(TimeZone.getTimeZone(strGMTTimeZone));
                    	}
                    	// wMonth is 1-based and Calendar months are 0-based. Calendar.set does not
                    	// clear MILLISECOND, so the result keeps the current millisecond fraction.
                    	mrcal.set(struTimeInfo.wYear, struTimeInfo.wMonth-1, struTimeInfo.wDay, struTimeInfo.wHour, struTimeInfo.wMinute, struTimeInfo.wSecond);
                        AlarmManager am = (AlarmManager) TCApp.getInstance().getSystemService(Context.ALARM_SERVICE);
                        long baInfoTime = mrcal.getTimeInMillis();
                        long sysTime = System.currentTimeMillis();
                        long diffTime = sysTime - baInfoTime;
                        
                        log.d("TimerHandlerWorkThread [SetSyncTime] baseStationTimeMillis: " + baInfoTime + ", systemTimeMillis: " + sysTime + ", diffTimeMillis: " + diffTime);
                        // A GMT-offset zone that already matches gets a new time only when the
                        // drift exceeds 10 minutes (600000 ms). A GMT-offset zone that differs
                        // gets both zone and time unconditionally. A named zone is never replaced
                        // and gets a new time only past the 10-minute drift.
                        if(curTimeZone.startsWith("GMT")) {
                        	if(curTimeZone.equals(strGMTTimeZone)) {		// if timeZone is equal
                        		if(Math.abs(diffTime) > 10*60*1000) {
                        			am.setTime(baInfoTime);
                        			log.d("TimerHandlerWorkThread [SetSyncTime] case 1 setTime: " + baInfoTime);
                        		}                                	
                        	} else {		// if timeZone is not equal
                        		am.setTimeZone(strGMTTimeZone);
                                am.setTime(baInfoTime);
                                log.d("TimerHandlerWorkThread [SetSyncTime] case 2 setTime: " + baInfoTime + "setTimeZone: " + strGMTTimeZone);
                        	}
                        } else {
                        	if(Math.abs(diffTime) > 10*60*1000) {
                        		am.setTime(baInfoTime);
                        		log.d("TimerHandlerWorkThread [SetSyncTime] case 3 setTime: " + baInfoTime);
                        	}

                        }
                        
                	}
                	
                    // For non-URC models this calendar always uses the device default zone.
                    Calendar cal = Calendar.getInstance();
                    if(MODEL.bIsURCModel) {
                    	if(curTimeZone.startsWith("GMT")) {
                    		cal.setTimeZone(TimeZone.getTimeZone(strGMTTimeZone));
                    	}
                    }
                	cal.set(struTimeInfo.wYear, struTimeInfo.wMonth-1, struTimeInfo.wDay, struTimeInfo.wHour, struTimeInfo.wMinute, struTimeInfo.wSecond);
                    log.v("[SetSyncTime] mrx-10 Millis:" + cal.getTimeInMillis() + " " + 
                    		cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " +
                    		cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND) + " " +
                    		cal.getTimeZone().getID());

                    long baTime = cal.getTimeInMillis();
                    lCCS_Time = baTime;

                	// The offset is stored only while the base station time in seconds fits a
                	// signed 32-bit int; past that, nothing is persisted, but m_bSyncTimeOK is
                	// still set to true.
                	if(baTime/1000 < Integer.MAX_VALUE) {
	                    log.v("[SetSyncTime] SystemClock setCurrentTimeMillis:" + baTime);
	                    // offset of the system clock from the base station time
	                    m_lSysTimeDiff = System.currentTimeMillis() - baTime;
	                    
	                    SetupPreferencesManager.getInstance().setPreferencesString("timeOffsetTCAndroid", String.valueOf(m_lSysTimeDiff));
                	}
                    m_bSyncTimeOK = true;
                    
                    // time sync noti발생
                    com.bratevo.tcandroid.utils.TCTimeUtil.getInstance().onTimeTick();

                    return true;
                }
            }
        } catch (Exception e) {
            log.E("[SetSyncTime] Exception " + e.toString());
            e.printStackTrace();
            return true;
        } finally {
            log.print("TimerHandlerWorkThread [SetSyncTime] finally TIMER_SETCLOCKINFO");
            // This runs on every exit path, including the early returns and the send failure that
            // already queued timer 91, so timer 14 is always rescheduled immediately.
            SetTimer(ITCData.TimerType.TIMER_SETCLOCKINFO, 0);
        }
    }

    
    public void SetTimer(int eventID, int delayTime) {
        // Event 33 is dropped, not deferred, while m_bSearchBSFlag is set.
        if (ITCData.TimerType.TIMER_SEARCHBSRESET == eventID) {
            if (m_bSearchBSFlag) {
                return;
            }
        }
        // Removing first means calling SetTimer again for the same id restarts its delay instead
        // of queuing a second message.
        KillTimer(eventID);
        Message mMessage = Message.obtain();
        mMessage.what = eventID;
        // With no handler the event is silently dropped.
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetTimer(int eventID, int delayTime, Bundle bundle) {
        KillTimer(eventID);
        Message mMessage = Message.obtain();
        mMessage.what = eventID;
        if(bundle != null) mMessage.setData(bundle);
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetTimer(int eventID, int delayTime, Object obj) {
        KillTimer(eventID);
        Message mMessage = Message.obtain();
        mMessage.what = eventID;
        mMessage.obj = obj;
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetTimer(int eventID, int delayTime, Object obj, Bundle bundle) {
    KillTimer(eventID);
    Message mMessage = Message.obtain();
    mMessage.what = eventID;
    mMessage.obj = obj;
        if(bundle != null) mMessage.setData(bundle);
        if (mHandler != null) mHandler.sendMessageDelayed(mMessage, delayTime);
    }

    public void SetRunnable (Runnable r) {
        if (mHandler != null) {
            // Removing first keeps at most one pending post of this same Runnable instance.
            mHandler.removeCallbacks(r);
            mHandler.post(r);
        }
    }

    public void SetRunnable (Runnable r,int delay) {
        if (mHandler != null) {
            mHandler.removeCallbacks(r);
            mHandler.postDelayed(r, delay);
        }
    }

    public void KillTimer(int eventID) {
        if (mHandler != null) mHandler.removeMessages(eventID);
    }

    public boolean isContainsTimer(int eventID) {
        if (mHandler != null) {
            return mHandler.hasMessages(eventID);
        }
        return false;
    }

    private void setWorkThreadEvent(int cmd, Object obj) {
        // (re)start the worker thread when it is not running
        if (timerHandlerWorkThread == null || timerHandlerWorkThread.getState() == Thread.State.NEW
                || timerHandlerWorkThread.getState() == Thread.State.TERMINATED) {
            timerHandlerWorkThread = new TimerHandlerWorkThread();
            timerHandlerWorkThread.setName(getClass().getSimpleName() + "TimerThread");
            // Priority 7 is above Thread.NORM_PRIORITY (5).
            timerHandlerWorkThread.setPriority(7);
            timerHandlerWorkThread.start();
        }
        ITCData.EventInfo eventInfo = new ITCData.EventInfo();
        eventInfo.cmd = cmd;
        eventInfo.obj = obj;
        timerHandlerWorkThread.setEvent(eventInfo);
    }
    
    public void startDSUpdateService(int delayMinutes) {
        try {
            if (MODEL.bIsURCModel) {
                if (delayMinutes <= 0) {
                    SetTimer(ITCData.TimerType.TIMER_CHECK_DS_UPDATE, 0);
                } else {
                    // The argument is in minutes: 5 gives 300000 ms. Zero or negative fires
                    // immediately.
                    SetTimer(ITCData.TimerType.TIMER_CHECK_DS_UPDATE, delayMinutes * 60 * 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDSUpdateService(boolean firstTime) {
        try {
            if (MODEL.bIsURCModel) {
                if(firstTime) {
                    // The delay doubles and adds 0 to 9 random seconds until it reaches
                    // intervalDSUpdate. The check runs before doubling, so one round can
                    // overshoot: with interval 60 and backoff 40 the next wait is 80 to 89 s, and
                    // the round after is clamped to 60.
                    if(backOffDSUpdate >= intervalDSUpdate) backOffDSUpdate = intervalDSUpdate;
                    else backOffDSUpdate = backOffDSUpdate * 2 + (int)(Math.random() * 10);

                    log.print("[startDSUpdateService] the next 'DS Update' will run after >>  " + backOffDSUpdate + " seconds.");
                    SetTimer(ITCData.TimerType.TIMER_CHECK_DS_UPDATE, backOffDSUpdate*1000);
                    return;
                } else {
                    ArrayList<String> aPackageName = new ArrayList<String>();
                    ArrayList<String> aBrandName = new ArrayList<String>();
                    List<TC_CoreModel.DoorStationInfo> drs = mDBParser.getDoorStation();
                    // For model id 36872 the door station list is skipped, and only the demo entry
                    // is sent.
                    if(drs != null && MODEL.mID != 36872)
                    {
                        log.print("[startDSUpdateService] DoorStation size : " + drs.size());
                        for(TC_CoreModel.DoorStationInfo dr : drs) {
                            // Duplicate package names are skipped. aBrandName stays parallel to
                            // aPackageName by index, and a brand may be null.
                            if(aPackageName.indexOf(dr.package_name) == -1) {
                                log.print("[startDSUpdateService] DoorStation PackageName : " + dr.package_name);
                                log.print("[startDSUpdateService] DoorStation brandName : " + dr.brand);
                                log.print("[startDSUpdateService] DoorStation model : " + dr.model);
                                aPackageName.add(dr.package_name);
                                String szBrandName = null;
                                if (dr.brand != null) {
                                    szBrandName = dr.brand.toLowerCase();
                                }
                                aBrandName.add(szBrandName);
                            }
                        }
                    }

                    // The demo entry is always appended last, so the lists are never empty.
                    aPackageName.add("com.bratevo.tcandroid.demo");
                    aBrandName.add("tcandroiddemo2");

                    Intent svc = new Intent(mApp, DSUpdateService.class);
                    svc.putStringArrayListExtra("packageName", aPackageName);
                    svc.putStringArrayListExtra("brandName", aBrandName);
                    
                    mApp.startService(svc);
                    // Reschedules itself at the full interval; the catch path below does the same,
                    // so the cycle continues after a failure.
                    SetTimer(ITCData.TimerType.TIMER_CHECK_DS_UPDATE, intervalDSUpdate*1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SetTimer(ITCData.TimerType.TIMER_CHECK_DS_UPDATE, intervalDSUpdate*1000);
        }
    }

    private void subMicomDownload() {
        Intent intent = new Intent("com.bratevo.tcandroid.appication_cmd");
        intent.putExtra("COMMAND", 10005);
        mApp.sendBroadcast(intent);
    }

    public void resetProtectEvent() {
        m_nProtectCount = 0;
    }

    public boolean isProtectEvent() {
        return m_bProtectEvent;
    }

    public void Reboot(String val) {
        Reboot(0, val);
    }
    public void Reboot() {
        Reboot(0, null);
    }
    public void Reboot(int delay, String val) {
        // A later call replaces a pending reboot and restarts its delay; val travels as the
        // message object.
        SetTimer(ITCData.TimerType.TIMER_MCS_REBOOT, delay,val);
    }

    public void SetCloseSocketCounter() {
        int sec = 30;
        if(m_bWaitDelay) sec = 90;
        // The delay is sec*100 ms: 3000 ms normally and 9000 ms when m_bWaitDelay is set.
        SetTimer(ITCData.TimerType.TIMER_CHECK_BS_SOCKET, sec*100);
    }

    public void SetSyncDeviceCounter() {
        // Scheduled only when mStartState is 6; otherwise nothing happens.
        if(mStartState == 6) SetTimer(ITCData.TimerType.TIMER_CHECK_SYNC_DEVICE, 1000*10);
    }

    public void bindCamServer(Activity activity) {
        if(mDBParser == null) return;
        log.print("bindCamServer mDBParser.m_pCameraService.byUseService : " + mDBParser.m_pCameraService.byUseService);
        // Binding happens only when the camera service is enabled; the activity is remembered only
        // in that case.
        if(mDBParser.m_pCameraService.byUseService != 0) {
            mActivity = activity;
            activity.bindService(new Intent(activity, CamService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    void RingToneTest() {
        log.print("Ringtone Test - m_bDBDownloaded: " + m_bDBDownloaded);
        if(MODEL.bIsURCModel) {
        }
    }

    public boolean SendDeviceStatus(int Ep, int Cmd, int IntercomStatus, int Value1, int ModuleId) {
        // In kiosk mode nothing is sent and success is reported.
        if (KioskHelper.getInstance().isKiosk()) return true;
        boolean ret = true;
        EventWait event = new EventWait();
        int ndataLen=0, nSize=19;
        byte[] pData = new byte[nSize];
        int sendsocket;

        if(m_pRecvDMData == null) {
            log.print("[Intercom] m_pRecvDMData == null");
            m_pRecvDMData = new ITCData.Recv_Bs_Data();
        }

        try {
            log.print("[Intercom] - Start CurrentIpAddress:" + m_struAdaptInfo.CurrentIpAddress + ", intercomStatus:" +IntercomStatus + ", cmd: " + Ep);
            // The reply fields are reset to -1 so that a stale reply from an earlier call cannot
            // be read as this one's result.
            m_pRecvDMData.nCmd = -1;
            DBParser.memset(m_pRecvDMData.byData, 4096);
            m_pRecvDMData.nDataLen = -1;
            DBParser.memset(pData,nSize);
            // Packet layout: "COMDEV" in bytes 0-5, bytes 6-7 zero, IPv4 address in bytes 8-11,
            // then the command fields. Ep 325 sends all 19 bytes, and any other Ep sends 17.
            System.arraycopy("COMDEV".getBytes(), 0, pData, 0, 6);
            System.arraycopy(DBParser.IntToByte2((int) DBParser.ipToInt2(m_struAdaptInfo.CurrentIpAddress)), 0, pData, 8, 4);
            
            if(Ep == 325){
                pData[12] = (byte)5;
                pData[13] = 0;
                pData[14] = 0;
                pData[15] = 0;
                pData[16] = (byte)IntercomStatus; //operation status
                pData[17] = (byte)Value1;   //control type
                pData[18] = (byte)ModuleId;  //module id
                ndataLen = nSize;
            }
           else {
                pData[12] = (byte)3;
                pData[13] = 0;
                pData[14] = (byte)Cmd;
                pData[15] = 0;
                
                switch(Cmd){
                    case 1:
                        pData[16] = (byte)Value1;
                        break;
                    case 2:
                        pData[16] = (byte)ModuleId; 
                        break;
                    default:
                        pData[16] = (byte)IntercomStatus; //operation status
                        break;
                } 
                ndataLen = 17;
            }           
            sendsocket = SendToDM(Ep, pData, ndataLen, true, 3000);
            if(1 == sendsocket) {
                // The reply is given 100 ms through await before it is checked.
                event.await(100);
                if(m_pRecvDMData == null) {
                    log.print("[Intercom][SendDeviceStatus] m_pRecvDMData is null.");
                    ret = false;
                }
                else {
                    log.print("[Intercom][SendNetworkStatus] m_pRecvDMData.nCmd:" + m_pRecvDMData.nCmd);
                    // 321 means acknowledged and 322 means rejected; anything else, including -1
                    // when no reply arrived, counts as failure.
                    if(322 == m_pRecvDMData.nCmd) {
                        log.print("[Intercom][SendDeviceStatus] - NACK");
                        ret = false;
                    }
                    else if(321 == m_pRecvDMData.nCmd) {
                        ret = true;
                    }
                    else {
                        log.print("[Intercom][SendDeviceStatus] - Unknown Command. Cmd=" + m_pRecvDMData.nCmd);
                        ret = false;
                    }
                }
            }
            else {
                log.print("[Intercom][SendDeviceStatus] - Send Fail");
                ret = false;
            }
        } catch (Exception e) {
            // a failure before the reply is checked is not reported as an error
            e.printStackTrace();
            log.print("[Intercom][SendDeviceStatus] - End");
            return true;
        }

        try {
            // The connection is closed only when the send returned a positive value. A close
            // failure still returns the reply result.
            if(sendsocket > 0) CloseDM();
        } catch (Exception e) {
            e.printStackTrace();
            log.print("[Intercom][SendDeviceStatus] - End");
            return ret;
        }
        if(ret) {
            log.print("[Intercom][SendDeviceStatus] - End");
        }

        return ret;
    }

    public static List<ApplicationInfo> checkForLaunchIntent() {
        log.print("[checkForLaunchIntent]  +++ ");
        PackageManager mPackageManager = TCApp.getInstance().getPackageManager();
        List<ApplicationInfo> listOfApp = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> newListOfApp = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : listOfApp) {
            try {
                // When the app is stopping, the scan ends early and returns the apps collected so
                // far.
                if (TCCore.mbAppStoped) {
                    return newListOfApp;
                }

                // Only packages with a launch intent are kept.
                if(mPackageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    newListOfApp.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log.print("[checkForLaunchIntent]  --- " + newListOfApp.size());
        return newListOfApp;
    }


    public void ApplyPreferredAPList() {
        log.print("[ApplyPreferredAPList] Start");
        String fullpath = StorageHelper.getInternalDataDir() + "/aplist.dat";

        // The file is deleted only after a successful parse, so a failed parse leaves it for the
        // next attempt. A failed delete is only logged.
        if(1 == mDBParser.ParseAPListFile(fullpath)) {
            ArrayList<ITCData.PREFERRED_AP_OBJ> aps = mDBParser.getPreferredAPList();
            mSystemSettings.SetAddPreferredAP(aps);
            if(false == m_pUtil.DeleteFile(fullpath)) {
                log.print("delete file fail. path="+fullpath);
            }
        } else {
            log.print("Parse AP List Fail");
        }
    }
	public void StartCamServer() {
		
		if (m_CamService == null) {
			log.print("camserver-Service not connected");
		} else {
			// Starting while already running returns early, so settings are not reapplied to a
			// running service.
			if (m_CamService.isRunning()) {
				log.print("camserver-Service is alreay stated!");
				return;
			}
			
			String strID = mDBParser.m_pCameraService.szUserName;
			String strPW = mDBParser.m_pCameraService.szPassword;
			String strIP = mSystemSettings.getNetIPAddress();
			int nPort = mDBParser.m_pCameraService.nServicePort;
		
			log.print("camserver-strID : " + strID);
			log.print("camserver-strPW : " + strPW);
			log.print("camserver-nPort : " + nPort);
			log.print("camserver-strIP : " + strIP);
			m_CamService.StartService("", strID, strPW, strIP, nPort, R.id.camera_preview, mActivity);
		}
	}
	public void StopCamServer() {
		if (m_CamService == null) {
			Log.i("camserver", "camserver-Service not connected");
		} else {
			if (m_CamService.isRunning() == false) {
				Log.i("camserver",
						"camserver-Service is not stated!");
				return;
			}
			m_CamService.StopServevice();
		}
	}
	public void SetCameraServer()
    {
		log.i("camserver-SetCameraServer()");
		StartCamServer();
    }
	
	public void CopyOEMDB() {}

	
	public boolean ParseIPCamInfo(byte[] buf, int offset) { return true; }
	private void wakeLock(Context context){
		// The wake lock is static, so a second call is a no-op until releaseWakeLock clears it.
		if (mWakeLock != null) {
			log.print("TCCore::[wakeLock] wakLocked before!");
			return;
		}
		log.print("TCCore::[wakeLock]");
		PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TCCore");
		mWakeLock.acquire();
	}
	
	private void releaseWakeLock() { 
		if (mWakeLock != null) {
			log.print("TCCore::[releaseWakeLock]");
			mWakeLock.release();
			mWakeLock = null;
		}
		else {
			log.print("TCCore::[wakeLock] not wakLocked before!");
			return;
		}
	}
	public void RegistBroadcastReceiver() {
		// A second registration attempt is ignored while a receiver is held.
		if (mBroadcastReceiver != null) {
			log.print("TCCore::[RegistBroadcastReceiver] already registerd!");
			return;
		}
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,Intent intent) {
				final String action = intent.getAction(); 
				log.print("TCCore::[onReceive] action : " + action);
				// Only model ID 49672 reaches the screen on/off branch; other models just log the
				// action.
				if(MODEL.mID == 49672){
					try {
						// Screen on / off are recognized but not acted upon
						if ( action.equals(Intent.ACTION_SCREEN_ON))
						{
						}  
						else if (action.equals(Intent.ACTION_SCREEN_OFF)) 
						{
						}

					}
					catch(Exception e) {
						log.e("join / leave error: " + e);
					}
				}
			}
		};
		
		// Screen on/off broadcasts are delivered only to receivers registered at runtime, which is
		// why this is not declared in the manifest.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		TCApp.getInstance().registerReceiver(mBroadcastReceiver, intentFilter);
		
		log.print("TCCore::SCREEN_ON / OFF registered...");
	}
	
	private void showBatteryPopup(){
		ITCData.Noti1_Info noti = new ITCData.Noti1_Info();
		noti.strTitle = "Battery Level Low";
		noti.strText = "The battery level is too low to open the IP camera module. The device needs to be charged.";
		noti.btn = "OK";
		noti.bAlert = false;
		noti.nTimeout = 5;
		noti.bShowCore = false;
		
		ShowNoti1(noti);
	}
	
	private class DownloadImageTask extends AsyncTask<String, Boolean, Integer> {
		
		private String path = null;
		private int pathType = 100;
		public DownloadImageTask(String _path, int _pathType) {
        	path = _path;
        	pathType = _pathType;
        }
    
       @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    
        @Override
        protected Integer doInBackground(String...p) {
           int result = downloadImageFile(path, pathType);
           log.print("DownloadImageTask doInBackground result " + result);
           return result;
        }
    
        @Override
        protected void onPostExecute(Integer result) {
            log.print("DownloadImageTask onPostExecute pathType : " + pathType);
            // Only a 200 for pathType 100 is delivered to the callback here; a successful 101 or
            // default download just leaves its bitmap in the field.
            if (result == 200) {
            	if (pathType == 100) {
            		log.print("DownloadImageTask onPostExecute DOWNLOAD_OK TCLbackgroundCallback : " + TCLbackgroundCallback);
            		if (TCLbackgroundCallback != null) {
            			log.print("DownloadImageTask onPostExecute DOWNLOAD_OK queueImg : " + currentImg);
            			TCLbackgroundCallback.run(currentImg);
            			displayImgPath = currentImgPath;
            		}
            	}
            } else {
            	// A failed current image falls back to defaultImg, which may itself be null if it
            	// was never downloaded.
            	if (pathType == 100) {
            		currentImg = null; 
            		if (TCLbackgroundCallback != null) {
            			log.print("DownloadImageTask onPostExecute DOWNLOAD_FAIL defaultImg : " + defaultImg);
            			TCLbackgroundCallback.run(defaultImg);
            			displayImgPath = defalutImgPath;
            		}
            	} else if (pathType == 101) {
            		queueImg = null; 
            	}
            }
            
            // In module 1 the displayed path is always cleared, whatever the download result.
            if (m_nCurrModule == 1) {
            	displayImgPath = null;
            }
            super.onPostExecute(result);
        }
    }
	
    // Result codes: 200 ok, 201 timeout, 301 not found / not decodable, 401 I/O error, 501 other error, 601 no URL
    private int downloadImageFile(String appURL, int pathType) {
    	// 301 remains the result when the stream decodes to a null bitmap and when
    	// FileNotFoundException is caught.
    	int resultCode = 301;    
    	try {
    		log.print("DownloadImageTask downloadImageFile downloadURL " + appURL);
    		
    		if ( appURL != null) {
                URL url = new URL(appURL);
                URLConnection lConnection = url.openConnection();
                // 5 * 1000 = 5000 ms, and it bounds only the connect phase.
                lConnection.setConnectTimeout(5 * 1000);
                lConnection.connect();
                InputStream lInputStream = lConnection.getInputStream();
            	// The decoded bitmap is stored in a field chosen by pathType (100 current, 101
            	// queue, anything else default), not returned.
            	if (pathType == 100) {
            		currentImg = BitmapFactory.decodeStream(lInputStream, null,null);
            		log.print("DownloadImageTask downloadImageFile currentImg " + currentImg);
            		if (currentImg != null) {
            			currentImg = LoadingBlurBackground(currentImg) ;
            			resultCode = 200;
            		}
            	} else if (pathType == 101) {
            		queueImg = BitmapFactory.decodeStream(lInputStream, null,null);
            		log.print("DownloadImageTask downloadImageFile queueImg " + queueImg);
            		if (queueImg != null) {
            			queueImg = LoadingBlurBackground(queueImg) ;
            			resultCode = 200;
            		}
            	} else {
            		defaultImg = BitmapFactory.decodeStream(lInputStream, null,null);
            		log.print("DownloadImageTask downloadImageFile defaultImg " + defaultImg);
            		if (defaultImg != null) {
            			defaultImg = LoadingBlurBackground(defaultImg) ;
            			resultCode = 200;
            		}
            	}
            	lInputStream.close();
    		} else  {
    			resultCode = 601;
            }
	    }
	    catch (SocketTimeoutException e)
	    {
	    	resultCode = 201;
	    	e.printStackTrace();
	    }
	    catch (FileNotFoundException e)
	    {
	    	e.printStackTrace();
	    }
	    catch (IOException e)
	    {
	    	resultCode = 401;
	    	e.printStackTrace();
	    }
	    catch (Exception e) {
	    	resultCode = 501;
	    	e.printStackTrace();
	    }
    	return resultCode;
    }
	
    private class WorkStartupThread extends Thread {
		public int m_nSelectPos = -1;
		private EventWait mWait = new EventWait();
		private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<ITCData.EventInfo>();
		private boolean mThreadStop = false;

		public WorkStartupThread() {
			// Building the thread replaces the shared TCCore managers with fresh instances.
			m_netEncrypter = new CryptoUtil();
			mDBParser = new DBParser();
			mDateNTimeNWeatherInfo = new DateNTimeNWeatherInfo();
			m_pRoomManager = new RoomManager();
			m_pVolumeManager = new VolumeManager();

		}
			
		@Override
		public void run()
		{
			// On the URC model, stored OS version info is deleted when the upgrade did not
			// succeed. Storage migration runs for both models.
			if(TCCore.MODEL.bIsURCModel) {
				if (!OSUpgradeHelper.isOsUpgradeSuccess())	{
					OSUpgradeHelper.deleteOSVersionInfo();
				}
			}
			StorageHelper.migrationApiLevel30(TCCore.MODEL.bIsURCModel);
			
			// Stopping the app before init leaves the thread without entering the loop.
			if(TCCore.mbAppStoped) return;
			init();

			// The loop ends once the app is stopped, the thread is stopped or factory start is
			// set. The leading true has no effect.
			while(true && false == mbAppStoped && false == mThreadStop && false == TCCore.this.m_bFactoryStart)
			{
				ITCData.EventInfo pEvent = null;
				try
				{
					// Requests are handled one per pass. With none queued the thread waits up to
					// 100 ms and checks the stop flags again.
					if (!mRequest.isEmpty()) {
						pEvent = mRequest.removeFirst();
					}
					if(mThreadStop)							return;
					if(TCCore.mbAppStoped)					return;
					if(pEvent == null)	
					{
						log.e("[Startup]~~~~~wait~~~~~~~");
						mWait.await(100);
						continue;
					}
					if(TCCore.mbAppStoped)					return;
					if(mThreadStop)							return;
					// The state being handled is recorded before dispatch, so mStartState always
					// holds the current step.
					mStartState = pEvent.cmd;
					log.e("[Startup] " + ITCData.StartType.toString(mStartState) + " =>  m_dwBS_IP:" + m_dwBS_IP + " m_bOffSite : " + m_bOffSite);
					switch(mStartState)
					{
					case 0:
						// Each restart from state 0 clears the client ID.
						m_nClientID = -1;
						if(TCCore.MODEL.bIsURCModel == false && CheckMultiCFG() == false)
							CreateMultiFolder("");
						log.I("START_TCAndroid...");
						log.print("[Startup] next => " + ITCData.StartType.toString(1) );
						setLaunch(1);
						break;
					case 1:
						if(TCCore.MODEL.bIsURCModel == false)
						{
							// A network failure is fatal only on the first attempt.
							if(GetNetworkInfo() == false && m_nStartupRetry == 0)
							{
								log.print("839 StartType.START_ERROR");
								setLaunch(9);
								break;
							}
							if(TCCore.mbAppStoped)					return;
							log.print("[Startup] m_bLocalSuccess = false");
							m_bLocalSuccess = false;
							// Without dbprofile.cfg under the multi path, a base station must be
							// found and chosen first (state 2).
							File xmlFile = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "dbprofile.cfg");
							if(!xmlFile.exists())
							{
								if(getBaseStation() == false)
								{
									log.print("[Startup] Search BS Fail! Retry Message Show!");
									send2Launcher(103, 0);
									break;
								}
								if(TCCore.mbAppStoped)					return;
								// Clearing the address makes state 3 resolve it from the user's
								// base-station choice.
								m_dwBS_IP = 0;
								log.print("[Startup] 111 next => " + ITCData.StartType.toString(2) );
								setLaunch(2);
								break;
							}
							else if(getMACProfileInfo() == false)
							{
								 // Remote access is tried only when it is enabled and
								 // ACCESS_NETWORK is not 2. ACCESS_NETWORK defaults to 1.
								 if(!mSystemSettings.getUseRemoteAccess() || 2 == SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1))
								 {
									 send2Launcher(103, 0);
									 break;
								 }
								 else
								 {
									 // User data is loaded only on the first attempt, and -3 is
									 // treated as an error.
									 if(m_nStartupRetry == 0 && InitUserData() == -3)
									 {
										 log.print("840 StartType.START_ERROR");
										 setLaunch(9);
										 break;
									 }
									 log.print("[Startup] m_bLocalSuccess = false");
									 m_bLocalSuccess = false;
									 log.print("[Startup] m_bOffSite = true");
									 m_bOffSite = true;
									 
									// A result of 0 means a password was requested. Raising
									// m_nStartupRetry skips the network check and user-data load
									// on the next pass. Results other than 0 and 9 fall through to
									// state 5, since m_bLocalSuccess is false.
									int nResult = CheckRemoteAuth();

									 if(nResult == 0)
									 {
										 log.print("[Startup] Request Password for Remote");
										 m_nStartupRetry++;
										 break;
									 }
									 else if(nResult == 9)
									 {
										 log.print("[Startup] Communication Fail!");
										 log.print("[Startup] ShowRemoteErr()");
										 if(m_nStartupRetry == 0)
										 {
											 if(mStartState < 6)
											 {
												 if(m_dwBS_IP == 0)
													 setLaunch(1);
												 else
													 setLaunch(5);
											 }
											 else
											 {
				 								m_nAuthRetryCount = 5;
				 								log.print("[ShowCommunicationError] SetTimer(TimerType.TIMER_CHECKAUTH, 10)");
				 								SetTimer(ITCData.TimerType.TIMER_CHECKAUTH, 10);
											 }
										 }
										 else
										 {
											 // Later attempts show the remote error and count
											 // another retry.
											 ShowRemoteErr();
											 m_nStartupRetry++;
										 }
										 break;
	 								 }
								}
							}
							else
							{
								log.print("[Startup] m_bLocalSuccess = true");
								m_bLocalSuccess = true;
							}
						}
						if(TCCore.mbAppStoped)					return;
						// A local profile continues to DB selection (state 3), and the remote path
						// goes straight to download (state 5).
						if(!m_bLocalSuccess)
						{
							log.print("[Startup] 222 next => " + ITCData.StartType.toString(5));
							setLaunch(5);
							break;
						}
						log.print("[Startup] next => " + ITCData.StartType.toString(3));
						setLaunch(3);
						break;
					case 2:
						log.print("[Startup] START_SELECT_BS ");
						if(TCCore.mbAppStoped)					return;
						send2Launcher(104, 0);
						break;
					case 3:
						log.print("[Startup] START_SELECT_DB position = " + pEvent.obj);
						if(TCCore.MODEL.bIsURCModel == false){
							if(m_dwBS_IP == 0)
							{
								// The request object must be an Integer. -1 means no base station
								// was chosen.
								if(((Integer)pEvent.obj).intValue() == -1)
								{
									log.print("841 StartType.START_ERROR");
									setLaunch(9);
									break;
								}
								// Only a resolved non-zero address is kept as the last DB address.
								m_dwBS_IP = getBSIP((Integer)pEvent.obj);
								if(m_dwBS_IP != 0)
									m_dwLastDB_IP = m_dwBS_IP;
							}
							
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							
							// The stored address is byte-swapped before it is formatted as text.
							m_szBSIP = com.bratevo.tcandroid.data.DBParser.getIPAddress(CConnProv.swap((int)m_dwBS_IP));
							
							log.print("[Startup] m_dwBS_IP:" + m_dwBS_IP  + " m_szBSIP:" + m_szBSIP);
							log.print("[Startup] CheckRMS() +++");
							TimeCheck.print("CheckRMS ++");		
							log.e("[Startup] ************* CheckRMS ++ *********************");
							if(CheckRMS() == false)
							{
								m_bCheckRMS = false;
								if(TCCore.mbAppStoped) return;
								if(mThreadStop) return;
								log.print("[Startup] Not find BS. Show message!");	
								send2Launcher(103, 0);
								break;
							}
							else
							{
								m_bCheckRMS = true;
								
							}
							log.e("[Startup] ************* CheckRMS -- *********************");
							TimeCheck.print("CheckRMS --");
							log.print("[Startup] CheckRMS() --- m_bCheckRMS: " + m_bCheckRMS);
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;

							// Pick the profile to load, or ask the user when it is ambiguous
							log.print("[Startup]m_nPFileCnt : " + m_nPFileCnt);
							// With no widget room and no client ID, several profiles make the user
							// choose (state 4). Zero profiles falls through to state 5 with
							// m_nSelectPos unchanged.
							if(m_nPFileCnt != 1 && m_nWidgetRoomID == -1 && m_nClientID == -1)
							{
								if(m_nPFileCnt > 1)
								{
									log.e("[Startup] 2next => " + ITCData.StartType.toString(4));
									setLaunch(4);
									break;
								}
							}
							else if(m_nPFileCnt > 1)
							{
								boolean bFound = false;
								for(int i = 0; i < m_pArrPF.size(); i++)
								{
									m_pProfileDB = m_pArrPF.get(i);
									if(m_szMyProfileName.equals(m_pProfileDB.szFileName))
									{
										log.print("[Startup] find same profile name :" + m_szMyProfileName);
										m_nSelectPos = i;
										bFound = true;
										break;
									}
								}
								if(!bFound)
								{
									log.e("[Startup] 1next => " + ITCData.StartType.toString(4));
									setLaunch(4);
									break;
								}
							}
							else
							{
								// Reached with one profile, or with a widget room or client ID and
								// at most one profile. m_pArrPF must then hold at least one entry.
								m_pProfileDB = m_pArrPF.get(0);
								m_nSelectPos = 0;
							}
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							log.e("[Startup] 333 next => " + ITCData.StartType.toString(5));
							setLaunch(5);
						}
						break;
					case 4:
						send2Launcher(106, 0);
						break;
					case 5:
						
						
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB");
						ModuleManager moduleManager = mApp.getModuleManager();
						if(moduleManager != null) {
							LauncherMainModule module = (LauncherMainModule) moduleManager.getModule(0);
							module.showProgressDialog();
						}
						
						if(m_pRMS == null)
							m_pRMS = new RMS();
						if(TCCore.mbAppStoped) return;
						// A value above -1 replaces the selection made in state 3, while -1 keeps
						// it. The request object must be an Integer in either case.
						if(((Integer)pEvent.obj).intValue() > -1)
						{
							m_nSelectPos = ((Integer)pEvent.obj).intValue();
						}
						log.print("[Startup] START_DOWNLOAD_DB m_nSelectPos = " + m_nSelectPos);
						if(TCCore.MODEL.bIsURCModel == false){
							// Off-site access does not use the BSS port and keeps the current
							// base-station address as the last DB address.
							if(m_bOffSite == true) 
								m_bUseBSSPort = false;
							else
								m_bUseBSSPort = true;
							if(m_bOffSite == true) 
								m_dwLastDB_IP = m_dwBS_IP;
									log.print("[Startup] m_bCheckAuth = " + m_bCheckAuth);
									// Until m_bCheckAuth is true this pass only starts CheckAuth
									// with five retries and stops. The steps below run only on a
									// later state-5 request.
									if(m_bCheckAuth == false)
									{
										TimeCheck.print("StartUp CheckAuth ++");
										m_nAuthRetryCount = 5;
										CheckAuth();
										break;
									}
									TimeCheck.print("StartUp CheckAuth --");
									
									// The loading progress is shown only for an on-site choice
									// among several profiles without a widget room or client ID.
									if(m_nPFileCnt > 1 && m_nWidgetRoomID == -1  && m_bOffSite == false && m_nClientID == -1)
									{
										log.print("[Startup] MSG_LOADING_PROGRESS");
										send2Launcher(102, 0);
									}
									if(m_bOffSite == true)
										;
									else
									{
										// On-site loading needs Auth_OK and a readable profile.
										// Otherwise the pass ends here with no next state queued.
										if(Auth_OK == false)
											break;
										else
										{
											log.e("[Startup] m_nSelectPos : " + m_nSelectPos);
											if(getProfileInfo(m_nSelectPos) == false)
												break;
											saveProfileInfo();
											TCCore.MODEL.checkMobileType();
										}
									}
						}
						
						TimeCheck.print("StartUp DB 로딩 ++");
						log.print("[Startup] StartDBValidTimer() +++ m_bLoadUserData : " + m_bLoadUserData);
						// The timer started here is stopped only at StopDBValidTimer below. Each
						// slow step in between is followed by ResetDBValidCounter.
						StartDBValidTimer();
						// nRet stays 0 when user data was already loaded, so factory mode below is
						// set only from a fresh InitUserData result of -1 or -2.
						int nRet = 0;
						if(m_bLoadUserData == false)
						{
							log.print("[Startup] InitUserData() ++ ");
							nRet = InitUserData();
							
							log.print("[Startup] InitUserData() -- nRet : " + nRet);
							if(nRet == -3)
							{
								log.print("842 StartType.START_ERROR");
								setLaunch(9);
								break;
							}
						}
						
						log.print("[Startup] StartDBValidTimer() ---: ");

						if(TCCore.MODEL.bIsURCModel == false && !m_bOffSite)
						{
							LoadRemotePwd();
							SaveRemoteInfo();
						}
						
						log.print("[Startup] ResetDBValidCounter() ");
						ResetDBValidCounter();
						
						// The flag is set just before the test, so the extraction block always
						// runs.
						m_bFileProcess = true;
						log.e("[Startup] ************* m_bFileProcess : " + m_bFileProcess);
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar start...");
						if(m_bFileProcess || TCCore.MODEL.bIsURCModel)
						{
							log.e("[Startup] ************* uncompressTar S*********************");
							m_pUtil.InitLibFiles();
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							
							ResetDBValidCounter();
							m_pUtil.InitFontsFiles();
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							ResetDBValidCounter();
							m_pUtil.InitTCLFiles();
							log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar(1/3) InitTCLFiles complete...");
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							ResetDBValidCounter();
							m_pUtil.InitThemeFiles();
							log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar(2/3) InitThemeFiles complete...");
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;

							ResetDBValidCounter();
							m_pUtil.initTarFiles();
							log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar(3/3) initTarFiles complete...");
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;

							log.e("[Startup] ************* uncompressTar E*********************");
						}
						if(TCCore.MODEL.bIsURCModel)
						{
							log.print("[Startup] ChangeFilePermit() ");
							m_pUtil.ChangeFilePermit();
						}

						TimeCheck.print("StartUp DB 로딩 --");
						
						
						log.print("[Startup] ResetDBValidCounter() ");
						ResetDBValidCounter();
						
						log.print("[Startup] CheckShortcustsErase() ");
						CheckShortcustsErase();
						
						

						if(nRet == -1 || nRet == -2)
						{
							m_bFactoryMode = true;
						}

						ResetDBValidCounter();

						if(TCCore.MODEL.bIsURCModel)
						{
							log.print("[Startup] RefreshBaseStation(2, false)");
							RefreshBaseStation(2, true);
							// An empty address is shown as 0.0.0.0.
							if(TextUtils.isEmpty(m_szBSIP) == true)
								m_szBSIP = "0.0.0.0";
							log.print("[Startup] Base Station IP:" + m_szBSIP);
							if(0L == m_dwBS_IP)
							{
								log.print("[Startup] GetIPAddressByMAC Fail!");
								m_bNetworkConnect = false;
							}
						}
						else
						{
							if(!GetNetworkInfo())
							{
								log.print("843 StartType.START_ERROR");
								setLaunch(9);
								break;
							}
						}
						ResetDBValidCounter();
						
						log.print("[Startup] m_pConnDownload.Create ++");
						// A socket that fails to open does not abort startup. A 500 ms timer is
						// armed for it and the sequence continues.
						if(m_pConnDownload.Create(0) == false)
						{
							log.print("[Startup] Download Server Socket Create Fail!");
							SetTimer(ITCData.TimerType.TIMER_DOWNLOADSOCKET, 500);
						}
						log.print("[Startup] m_pConnDownload.Create --");
						ResetDBValidCounter();
						
						if(m_pProvisioningSock.Create(0) == false)
						{
							log.print("[Startup] Provisioning Socket Create Fail!");
							SetTimer(ITCData.TimerType.TIMER_PROVISIONSOCKET, 500);
						}
						

						log.print("[Startup] m_pConnMCS.Create ++");
						if(m_pConnMCS.Create() == false)
						{
							log.print("[Startup]MCS Server Socket Create Fail!");
							SetTimer(ITCData.TimerType.TIMER_MCS_SOCKET, 500);
						}
						log.print("[Startup] m_pConnMCS.Create --");
						
						if(TCCore.mbAppStoped) return;
						if(mThreadStop) return;
						log.print("[Startup] m_pVariableSock.Create ++");
						if(m_pVariableSock.Create(0) == false)
						{
							log.print("[Startup] Variable Receiver Socket Create Fail!");
							SetTimer(ITCData.TimerType.TIMER_VARIABLESOCKET, 500);
						}
						log.print("[Startup] m_pVariableSock.Create --");
						ResetDBValidCounter();
						
						StartReceiver();
						
						StopDBValidTimer();
						
						if(TCCore.MODEL.bIsURCModel)
						{
							log.print("[Startup] CheckRMS() ++");
							CheckRMS();
							log.print("[Startup] CheckRMS() --");
						}
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB CheckRMS complete...");
							CreateWorkThread();
						
						
						log.print("[Startup] m_dwBS_IP:" + m_dwBS_IP);
						log.print("[Startup] GetNetworkInfo() ++");
						GetNetworkInfo();
						log.print("[Startup] GetNetworkInfo() --");
						// The room shown first is the DB's default room.
						m_nRunRoomID = mDBParser.getDefaultRoomID();


						if(TCCore.MODEL.bIsURCModel == false)
						{
							// Off-site runs and the URC model skip this. A non-URC on-site run
							// refreshes the base station only when no address was resolved.
							if(0L == m_dwBS_IP && !m_bOffSite)
							{
								log.print("[Startup]RefreshBaseStation(1, false)");
								RefreshBaseStation(1, false);
							}
						}
						log.print("[Startup] InitNetworkInfo() --");

						if(TCCore.mbAppStoped) return;
						if(mThreadStop) return;
						
						
						if(TCCore.MODEL.bIsURCModel)
						{
							// The FTP server runs only on the URC model and starts once all
							// sockets are created.
							m_pFTPServerManager = new FTPServerManager(mApp);
							m_pFTPServerManager.startServer();
						}
						
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB fin. START_COMPLETE will start.");
						if(TCCore.mbAppStoped) return;
						if(mThreadStop) return;
						log.print("[Startup]m_dwBS_IP:" + m_dwBS_IP);
						log.print("[Startup]m_bOffSite:" + m_bOffSite);
						log.print("[Startup] mMODEL.bIsURCModel:" + MODEL.bIsURCModel);
						
						log.print("[Startup] next => " + ITCData.StartType.toString(6));
						setLaunch(6, -1);
						break;
					case 6:
						log.e("[Startup] ************* START_COMPLETE S *********************");
						completed();
						
						log.I("START_COMPLETE");
						log.e("[Startup] ************* START_COMPLETE E*********************");
						break;
					case 9:
						log.e("[Startup] ************* START_ERROR *********************");
						send2Launcher(103, 0);
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					try
					{
						mRequest.remove();
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}
		}

		public void setData( int command, int nParam )
		{
			if ( !mThreadStop )
			{
				// Only the newest command is kept: an earlier request not yet taken is dropped.
				// Once stopped, nothing is queued, but the wait is still signalled.
				mRequest.clear();
				
				ITCData.EventInfo event = new ITCData.EventInfo();
				event.cmd = command;
				event.obj = nParam;
				mRequest.add( event );
			}
			mWait.signal();
		}
		
		public void stopThread()
		{
			try
			{
				// The flag is set before the signal so the woken thread sees the stop.
				mThreadStop = true;
				mWait.signal();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			log.e( "~~~Startup thread stopThread()~~~" );
		}

		// Copies the intercom mixer configuration from the assets to /etc.
		private void setIntercomMixer()
		{
			AssetManager assets = mApp.getAssets();
			File saveFile = new File( "/etc/mixer_paths.xml" );
			try
			{
				InputStream is = assets.open( "intercom/mixer_paths.xml" );
				BufferedInputStream bis = new BufferedInputStream( is );
				FileOutputStream fos = new FileOutputStream( saveFile );
				BufferedOutputStream bos = new BufferedOutputStream( fos );
				
				int read = -1;
				byte[] buffer = new byte[1024];
				// The read count is passed on so the last partial chunk is written without
				// padding.
				while ( ( read = bis.read( buffer, 0, 1024 ) ) != -1 )
				{
					bos.write( buffer, 0, read );
				}
				bos.flush();
				fos.close();
				bos.close();

				is.close();
				bis.close();
			}
			catch ( Exception e )
			{
				// A failed copy, for example when /etc cannot be written, is only printed and
				// startup goes on.
				e.printStackTrace();
			}
		}
		
		private void init()
		{
			// The mbAppStoped checks between steps let startup end early once the app has stopped.
			if ( mbAppStoped )
				return;
			
			GetMultiCfg();
				
			mSystemSettings.InitAllSystemInfo();
			
			GetNetworkInfo();
			if ( MODEL.bIsURCModel )
				m_hSetBlackCover.sendEmptyMessage( 0 );

			log.e( "[init] m_nWidgetRoomID:" + m_nWidgetRoomID + " m_nWidgetDeviceID:" + m_nWidgetDeviceID );

			// Creates the profile folder so later reads and writes under it have a place.
			if ( ( new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath ) ).exists() == false )
			{
				log.e( "[init] GetMultiCfg success. but folder is not exists. will make folder" );
				m_pUtil.mkdir( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath );
			}
			if ( MODEL.bIsURCModel == false )
			{
				MODEL.checkMobileType();
				File DBFile = new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "model.json" );
				log.e( "DB file:" + DBFile.getAbsolutePath() );
				File fileSerial;
				// Json file
				if ( DBFile.exists() && DBFile.length() > 0 )
				{
					InitUserData();
				}
				else
				{
					// Without a non-empty model.json, serial.dat is removed together with the DB
					// file so neither outlives the other.
					try
					{
						log.e( "DB file is not exists or file size is 0. delete serial.dat file and DB file." );
						fileSerial = new File( StorageHelper.getInternalDir(), "serial.dat" );
						if ( fileSerial.exists() )
						{
							fileSerial.delete();
							log.e( "delete serial.dat file" );
						}
						DBFile.delete();
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
			
			if ( mbAppStoped )
				return;

			log.print( "*-----------------------------------------------------*" );
			log.print( "FILE_VERSION_STR = " + FILE_VERSION_STR );
			log.print( "*-----------------------------------------------------*" );
			
			if ( MODEL.bIsURCModel == false )
			{
				File chkUpdateEula = new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "eulaconfirm.cfg" );

				// Without the confirmation file only the EULA is shown; setLaunch is not called
				// here.
				if ( chkUpdateEula.exists() == false )
				{
					log.print( "[init] Show EULA Noti Path:" + chkUpdateEula );
					ShowEULA();
				}
				else
				{
					try
					{
						// Without a firmware version there is nothing to compare, so the app
						// launches directly.
						if ( mSystemSettings.getSystemFWVersion() == null )
						{
							log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
							setLaunch( 0 );
						}
						else
						{
							String szVersion = "";
							RandomAccessFileEX raf = new RandomAccessFileEX( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "eulaconfirm.cfg", "r" );
							if ( raf.length() > 0 )
								szVersion = raf.readLine().trim();
							log.print( "[TCCore:onCreate] szVersion:" + szVersion + " SystemFWVersion:" + mSystemSettings.getSystemFWVersion() );
							// the EULA has to be confirmed again for a new firmware version
							if ( szVersion.indexOf( mSystemSettings.getSystemFWVersion() ) == -1 )
							{
								log.print( "529 [TCCore:onCreate] Show EULA Noti" );
								ShowEULA();
							}
							else
							{

								log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
								setLaunch( 0 );
							}
							raf.close();
						}
						if ( mbAppStoped )
							return;
					}
					catch ( Exception e )
					{
						e.printStackTrace();
						log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
						setLaunch( 0 );
					}
				}
			}
			else
			{
				if ( mbAppStoped )
					return;
				
				// URC models skip the EULA: they copy the mixer config, clear the temp data and
				// launch.
				setIntercomMixer();
				
				log.print( "delete " + StorageHelper.getInternalTempDataDir() );
				m_pUtil.DeleteFile( StorageHelper.getInternalTempDataDir().getPath() );
				
				log.print( "[Startup] next => " + ITCData.StartType.toString( 0 ) );
				setLaunch( 0 );
			}
		}

		// Moves the downloaded RMS files of the selected profile into the data folder.
		private boolean SettingDBFile()
		{
			if ( mbAppStoped )
				return false;
			
			try
			{
				for ( int i = 0; i < m_pArrPF.size(); i++ )
				{
					log.print( "[SettingDBFile] m_pArrPF.get(" + i + ").szFileName:" + m_pArrPF.get( i ).szFileName );
				}
				log.print( "[SettingDBFile] m_szMyProfileName:" + m_szMyProfileName );
				log.print( "[SettingDBFile] m_nSelectPos:" + m_nSelectPos );
				log.print( "[SettingDBFile] m_pProfileDB.szFileName:" + m_pProfileDB.szFileName );
				// An out-of-range m_nSelectPos throws here and ends in the catch, returning false.
				log.print( "[SettingDBFile] m_pArrPF.get(m_nSelectPos).szFileName:" + m_pArrPF.get( m_nSelectPos ).szFileName );
				
				boolean bResult = true;
				int nSelectObjectID = m_pRMS.GetObjectIDByFileName( m_pArrPF.get( m_nSelectPos ).szFileName );
				// default model id, replaced by the group id when the profile belongs to a model group
				int nSelectGroupID = 57861;
				if ( 2 == m_pRMS.GetGroupTypeByFileName( m_pArrPF.get( m_nSelectPos ).szFileName ) )
				{
					nSelectGroupID = m_pRMS.GetGroupIDByFileName( m_pArrPF.get( m_nSelectPos ).szFileName );
				}
				RMS.RMS_MODEL_ID = nSelectGroupID;
				int ntclType;
				// ntclType is 3 only when the group id equals 57862, otherwise 2. Type-5 files
				// below are kept only when their positive group id equals this value.
				if ( 57862 == nSelectGroupID )
					ntclType = 3;
				else
					ntclType = 2;
				
				log.print( "[SettingDBFile] selected model id = " + nSelectGroupID );
				log.print( "[SettingDBFile] selected model TCL Type = " + ntclType );
				log.print( "[SettingDBFile] selected object id = " + nSelectObjectID );
				File fileSource = StorageHelper.getInternalTempRMSTempDataDir();
				log.print( "[SettingDBFile] copy download file - strFindPath :" + fileSource );
				if ( fileSource.listFiles() != null && fileSource.listFiles().length > 0 )
				{
					File[] files = fileSource.listFiles();
					for ( File file : files )
					{
						String strSDFileName = file.getName();
						log.print( "[SettingDBFile] find file name : " + strSDFileName );
						// Info files are skipped here and handled by the second pass below.
						if ( strSDFileName.endsWith( ".info" ) )
						{
							continue;
						}
						
						int nObjectID = m_pRMS.GetObjectIDByFileName( strSDFileName );
						// Files whose object id is negative belong to no single object and are
						// always copied. Others must match the selected object.
						if ( nObjectID >= 0 && nSelectObjectID != nObjectID )
							continue; // not the selected object
						
						if ( 5 == m_pRMS.GetGroupTypeByFileName( strSDFileName ) )
						{
							int nGroupModelID = m_pRMS.GetGroupIDByFileName( strSDFileName );
							if ( nGroupModelID > 0 )
							{
								if ( ntclType != nGroupModelID )
									continue; // not the selected group
							}
						}
						
						String strStoreFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + m_pRMS.GetFileNameByRMSFileName( strSDFileName );
						
						log.print( "[SettingDBFile] DeleteFile :" + strStoreFile );
						m_pUtil.DeleteFile( strStoreFile );
						
						File fileTempRMS = StorageHelper.getInternalTempRMSTempDataDir();
						String strSrcFile = fileTempRMS + "/" + strSDFileName;
						String strDestFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + m_pRMS.GetFileNameByRMSFileName( strSDFileName );
						log.print( "[SettingDBFile] CopyFile : src = " + strSrcFile + ", dst = " + strDestFile );
						
						// Marks that at least one .tar, .gz or .json file was copied.
						if ( strSrcFile.endsWith( ".tar" ) ||
							 strSrcFile.endsWith( ".gz" ) ||
							 strSrcFile.endsWith( ".json" ) )
						{
							log.print( "[SettingDBFile] 11 m_bFileProcess = true" );
							m_bFileProcess = true;
						}
						
						// bResult holds the result of the latest copy in this loop. The info-file
						// copies further down do not change it.
						bResult = m_pUtil.CopyFile( strSrcFile, strDestFile, 1, 1 );
						
					}// for end
				}
				
				// replace the model and individual info files
				{
					String strStoreFolder = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath;
					log.print( "[SettingDBFile] delete info file - strFindPath :" + strStoreFolder );
					File fileStore = new File( strStoreFolder );
					if ( fileStore.listFiles() != null && fileStore.listFiles().length > 0 )
					{
						File[] files = fileStore.listFiles();
						for ( File file : files )
						{
							log.print( "[SettingDBFile] STORE_DATA find file name : " + file.getName() );
							
							// Old model and individual info files are removed from the store
							// before the matching ones are copied in, so earlier info files do not
							// remain.
							if ( ( file.getName() ).endsWith( ".info" ) )
							{
								if ( m_pRMS.IsModelInfoFileByRMSFileName( file.getName() ) ||
								     m_pRMS.IsIndividualInfoFileByRMSFileName( file.getName() ) )
								{
									log.print( "[SettingDBFile] delete file : " + file.getPath() );
									m_pUtil.remove( file.getPath() );
								}
							}
						}
					}
					
					File filLocalTempRMSTempDir = StorageHelper.getInternalTempRMSTempDataDir();
					String strSrcLocalTempRMS = filLocalTempRMSTempDir.getPath();
					log.print( "[SettingDBFile] copy info file - strFindPath :" + strSrcLocalTempRMS );
					fileStore = new File( strSrcLocalTempRMS );
					if ( fileStore.listFiles() != null && fileStore.listFiles().length > 0 )
					{
						File[] files = fileStore.listFiles();
						for ( File file : files )
						{
							log.print( "[SettingDBFile] RMSTEMP find file name : " + file.getName() );
							
							if ( ( file.getName() ).endsWith( ".info" ) == false )
							{
								continue;
							}
							
							if ( ( m_pRMS.IsModelInfoFileByRMSFileName( file.getName() ) ||
								   m_pRMS.IsIndividualInfoFileByRMSFileName( file.getName() ) ) == false )
							{
								continue;
							}
							
							// Model info of group type 2 is copied only for the selected group. A
							// negative group id is not filtered.
							if ( 2 == m_pRMS.GetGroupTypeByFileName( file.getName() ) )
							{
								int nGroupModelID = m_pRMS.GetGroupIDByFileName( file.getName() );
								if ( nGroupModelID >= 0 )
								{
									if ( nSelectGroupID != nGroupModelID )
									{
										log.print( "[SettingDBFile] Skip - src=" + file.getName() );
										continue; // not the selected group
									}
								}
							}
							
							// Individual info files must match the selected object unless their
							// object id is negative.
							if ( m_pRMS.IsIndividualInfoFileByRMSFileName( file.getName() ) )
							{
								int nObjectID = m_pRMS.GetObjectIDByFileName( file.getName() );
								if ( nObjectID >= 0 )
								{
									if ( nSelectObjectID != nObjectID )
									{
										log.print( "[SettingDBFile] Skip - src=" + file.getName() );
										continue; // not the selected individual
									}
								}
							}
							
							String strSrcLocalTempRMSfile = file.getPath();
							String strDstStoreFile = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + m_pRMS.GetFileNameByRMSFileName( file.getName() );
							
							log.print( "[SettingDBFile] CopyFile : src = " + strSrcLocalTempRMSfile + ", dst = " + strDstStoreFile );
							
							m_pUtil.CopyFile( strSrcLocalTempRMSfile, strDstStoreFile, 1, 1 );
						}
					}
				}

				if ( bResult )
				{
					log.print( "[SettingDBFile] SettingDBFile OK" );
					// Cleared only when the last copy succeeded.
					m_bLoadUserData = false;
				}

				String strFont;
				String strPictures;
				String strRoom;
				String strCustom;
				String strTwoWay;
				strPictures = StorageHelper.getInternalDataDir() + "/" + m_szMultiPath;
				strFont = strPictures + "Fonts/";
				strRoom = strPictures + ".data/Room/";
				strCustom = strPictures + ".data/Custom/";
				strTwoWay = strPictures + ".data/TwoWay/";
				strPictures += ".TCLImages/";

				boolean bIsPictures = new File( strPictures ).exists();
				boolean bIsFont = new File( strFont ).exists();
				boolean bIsRoom = new File( strRoom ).exists();
				boolean bIsCustom = new File( strCustom ).exists();
				boolean bTwoWay = new File( strTwoWay ).exists();
				// Any missing subfolder also sets m_bFileProcess.
				if ( 	bIsPictures == false || bIsFont == false || bIsRoom == false || bIsCustom == false ||
						bTwoWay == false )
				{
					log.print( "[SettingDBFile] 33 TCLIMAGES : " + bIsPictures );
					log.print( "[SettingDBFile] 33 FONT : " + bIsFont );
					log.print( "[SettingDBFile] 33 ROOM : " + bIsRoom );
					log.print( "[SettingDBFile] 33 CUSTOM : " + bIsCustom );
					log.print( "[SettingDBFile] 33 TWOWAY : " + bTwoWay );
					
					m_bFileProcess = true;
				}
				
				// The temp RMS folder is removed whether or not the copies succeeded.
				m_pUtil.DeleteDir( StorageHelper.getInternalTempRMSTempDir().getPath() );
				
				return bResult;
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}

		// Selects the profile to use and sets up its DB files.
		private boolean getProfileInfo( int nSelect )

		{
			log.e( "[GetProfileInfo] m_pProfileDB.szFileName:" + m_pProfileDB.szFileName + " selectPos:" + nSelect );
			if ( nSelect < 0 )
			{
				mStartState = 9;
					
				log.e( "START_ERROR @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" );
				return false;
			}
			
			boolean bSetFile = false;
			// With no stored file name the entry at nSelect is taken. Otherwise the entry is found
			// by name and nSelect only needs to be non-negative.
			if ( m_pProfileDB.szFileName == null || m_pProfileDB.szFileName.equals( "" ) )
			{
				log.e( "[Startup] getProfileInfo 22  m_nSelectPos : " + nSelect );
				m_pProfileDB = m_pArrPF.get( nSelect );
				bSetFile = true;
			}
			else
			{
				for ( int i = 0; i < m_pArrPF.size(); i++ )
				{
					if ( m_pArrPF.get( i ).szFileName.equals( m_pProfileDB.szFileName ) == false )
						continue;
					m_pProfileDB = m_pArrPF.get( i );
					bSetFile = true;
					log.e( "[Startup] getProfileInfo 11  m_nSelectPos : " + i );
					break;
				}
			}
			
			// No profile with the stored name: startup state 9, no files are set.
			if ( bSetFile == false )
			{
				mStartState = 9;
				
				return false;
			}
			
			boolean result = SettingDBFile();
			
			if ( result == false )
			{
				mStartState = 9;
				log.print( "START_ERROR @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@" );
			}
			else
			{
				result = true;
			}
			
			return result;
		}

		// Keeps only the base stations that answer the RMS status request.
		private boolean getBaseStation()
		{
			ITCData.TcAndroid_Net_Addr_Obj struAddr = new ITCData.TcAndroid_Net_Addr_Obj();
			
			struAddr = mDBParser.GetCurrReceiverNetAddr();
			log.print( "[GetBaseStation] MRX-10 Network MAC : " + DBParser.getMACID( struAddr.byMAC ) );
			
			m_pConnBS.GetBSIPAddress( struAddr.byMAC );
			
			log.print( "[GetBaseStation] Check Master BS. BS Cnt:" + m_pArrBS.size() );
			if ( m_pRMS == null )
				m_pRMS = new RMS();
			
			// Only the first 6 bytes of the adapter address are copied. With a null address
			// m_byMyMAC keeps its previous bytes.
			if ( m_struAdaptInfo.Address != null )
				System.arraycopy( m_struAdaptInfo.Address, 0, m_pRMS.m_byMyMAC, 0, 6 );
			
			for ( int i = 0; i < m_pArrBS.size(); ++i )
			{
				// Reset per station before each status request.
				m_pRMS.m_nPacketSize = 0;
				// IP - 4byte
				m_pRMS.m_dwBSIP = m_pArrBS.get( i ).ip;
				log.print( "[GetBaseStation] RMS_GET_STATUS Start IP:" + DBParser.getIPAddress( m_pRMS.m_dwBSIP ) );
				if ( m_pRMS.SendToRMS( 0x2080, null, 0, true, 3000 ) == false )
				{
					log.print( "[GetBaseStation] RMS_GET_STATUS Fail. will remove BS Info" );
					m_pArrBS.remove( i );
					// Removing index i shifts later entries down, so i is stepped back to re-check
					// the same index. For example, with 3 stations and index 1 failing, i becomes
					// 0 and the loop moves to 1, which now holds the former third station.
					--i;
				}
				else
				{
					log.print( "[GetBaseStation] RMS_GET_STATUS OK" );
				}
				m_pRMS.CloseRMSSocket();
			}
			log.print( "[GetBaseStation] m_pArrBS.size() : " + m_pArrBS.size() );
			// m_pRMS is released here; the next call creates a new one.
			m_pRMS.DeleteSocket();
			m_pRMS = null;
			
			// False when no base station answered.
			if ( m_pArrBS.size() == 0 )
				return false;
			
			log.print( "[GetBaseStation] return true" );
			return true;
		}

		private long getBSIP( int num )
		{
			// Returns 0 for an empty list or num at or past the end. m_pProfileBS is only set for
			// a valid index.
			if ( m_pArrBS.size() == 0 || m_pArrBS.size() <= num )
				return 0;
			log.print( "[getBSIP] BS IP:" + m_pArrBS.get( num ).ip );
			m_pProfileBS = m_pArrBS.get( num );
			return m_pArrBS.get( num ).ip;
		}

		// Writes the selected base station and profile to dbprofile.cfg.
		private void saveProfileInfo()
		{
			try
			{
				File chk = new File( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "dbprofile.cfg" );
				// Deleting first means the record goes into a fresh file rather than over an
				// older, possibly longer one.
				if ( chk.exists() )
				{
					chk.delete();
					log.print( "[SaveProfileInfo] Delete Profile." );
				}
				log.print( "m_pProfileBS.mac : " + new String( m_pProfileBS.mac ) );
				// Record layout is the MAC bytes, then the IntToByte length, then the name bytes.
				// Readers must take the fields in this order.
				RandomAccessFileEX raf = new RandomAccessFileEX( StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "dbprofile.cfg", "rw" );
				raf.write( m_pProfileBS.mac );
				raf.write( DBParser.IntToByte( m_pProfileDB.szFileName.length() ) );
				raf.write( m_pProfileDB.szFileName.getBytes() );
				raf.close();
				log.print( "[SaveProfileInfo] szFileName:" + m_pProfileDB.szFileName );
				// the client id is the hex number after "_O" in the file name
				String szResult = m_pProfileDB.szFileName.substring( m_pProfileDB.szFileName.indexOf( "_O" ) + 2 );
				szResult = szResult.substring( 0, szResult.indexOf( "_" ) );
				
				m_nClientID = Integer.parseInt( szResult, 16 );
				log.e( "[SaveProfileInfo] m_nClientID:" + m_nClientID );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}

		private void ShowEULA() {
			Intent intent = new Intent(mApp, SetupPrivacyActivity.class);
			ClassCommon.startNewActivity(mApp, intent);
		}

		private void completed() {
			try {
				if (!mbAppStoped) {
					log.e("[Startup] ************* initVolume ++ *********************");
					mDBParser.loadHardButtons(m_nRunRoomID);
					m_pVolumeManager.initVolume();

					log.e("[Startup] ************* initVolume -- *********************");
					
					if (MODEL.bIsURCModel) {
						mSystemSettings.notifyTouchEvent();
					}
					
					if(MODEL.mID == 49672){
						ApplyPreferredAPList();
						SetTimer(ITCData.TimerType.TIMER_WIFICHECK, 10000);
					}

					if(mUnifiedProtocolControl == null) {
						mUnifiedProtocolControl = new UnifiedProtocolControl (
							m_netEncrypter,
							mDBParser.getDDNSInfo()
						);
					}
					mUnifiedProtocolControl.setUnifiedBaseInfo(m_szBSIP);
					mUnifiedProtocolControl.startProtocol();

					m_nRunRoomID = mDBParser.getDefaultRoomID();

					loadBackground(m_nRunRoomID);
					
					if (!MODEL.bIsURCModel) {
						GcmCommon.notiInstall(); 		
					}
					else {
						log.sendToMCSMust("TCAndroid completed all. version code : "+TCApp.getVersionCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// These run from finally, so the timers, the time-tick receiver and the status
				// listener are set up even if startup threw or the app was stopped.
				SetTimer(ITCData.TimerType.TIMER_CHECK_BS_VERSION, 1000);

				IntentFilter timeChangeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
				TCApp.getInstance().registerReceiver(new TimeTickReceiver(), timeChangeFilter);

				TCTimeUtil.getInstance().addUpdateStatusListener(updateStatusBarListener);

				SetTimer(ITCData.TimerType.TIMER_GETSYNCTIME ,1000);

				SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET ,1200);
				SetTimer(ITCData.TimerType.TIMER_SEND_EVENT_NOTY ,1300);
				SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA ,1400, m_nRunRoomID, null);
				SetTimer(ITCData.TimerType.TIMER_RELOADLINKDATA ,1500);
				SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO ,1600);
				SetTimer(ITCData.TimerType.TIMER_CHECK_SYNC_DEVICE ,10000);

				// Timer 20 is scheduled only when not off-site.
				if (!m_bOffSite)
					SetTimer(ITCData.TimerType.TIMER_SEARCHBS ,2000);

				if( MODEL.bIsURCModel ) {
					SetTimer(ITCData.TimerType.TIMER_CHECK_CRASHLOG, 300000);
					SetTimer(ITCData.TimerType.TIMER_CHECK_DS_UPDATE, 60000);
				}

				SetTimer(ITCData.TimerType.TIMER_STARTUP_COMPLETED, 0);
			} 
		}

		private boolean CheckRMS() {
			m_bCheckRMS = true;
			if (null == m_pRMS)
				m_pRMS = new RMS();
			m_pRMS.m_dwBSIP = m_dwBS_IP;
			log.print("CheckRMS ____________________ RMS Updata Check <Start> _______________");
			int nResult;
			boolean bUpdate = false;
		    int iAddress = 0;   
		    
		    ITCData.TcAndroid_Net_Addr_Obj struAddr = mDBParser.getReceiverNetAddr();
			
		    if(null == m_struAdaptInfo.CurrentIpAddress)
		    	GetNetworkInfo();
		    
	        iAddress = (int) (DBParser.ipToInt(m_struAdaptInfo.CurrentIpAddress));
	        log.print("CheckRMS CurrentIpAddress : "+m_struAdaptInfo.CurrentIpAddress); 
		    
		    nResult = (m_pRMS.RMS_UpdateCheck(m_dwBS_IP, struAddr.byMAC, iAddress, m_struAdaptInfo.Address, true)?1:0);
			// URC models install at once and reboot. Other models only report true so the caller
			// can act on it.
			if (1 == nResult) {	
				if (MODEL.bIsURCModel) {
					DownloadReady();
					DownloadFinish();
					Reboot();
				} else {
					bUpdate = true;
				}
			} else {
				if (MODEL.bIsURCModel) {
					HideDownloadSplashWindow();
				}
			}
			
			log.print("CheckRMS ____________________ RMS Updata Check 1<End> _______________");

			// URC models keep the RMS socket; others close it after the check.
			if (!MODEL.bIsURCModel && null != m_pRMS) {
				m_pRMS.DestroySocket();
			}
			
			log.print("CheckRMS ____________________ RMS Updata Check 2<End> _______________");
			
			return bUpdate;
		}

		public int getPosition() {
			return m_nSelectPos;
		}
	}

	public boolean RunTLZModule() { return true; }

    // Injects a touch-up event at (0, 0) into the main activity
    private void performClick() {
    	long uptimeMillis = SystemClock.uptimeMillis();
    	// The event time is 100 ms after the down time, and no ACTION_DOWN is dispatched before
    	// this ACTION_UP.
    	MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis + 100, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
    	TCApp.getMainActivity().dispatchTouchEvent(event);
    }
	
	public void moveForegroundTCApp() {
		log.d("moveForegroundTCApp");
		// The RC setup message and the move-background broadcast go out before other tasks are
		// stopped.
		TCApp.getInstance().getTCCore().mSystemSettings.sendToRCSetup(133, null);
		Intent intentr = new Intent("com.bratevo.tcandroid.demo.movebackground");
		TCApp.getInstance().sendBroadcast(intentr);     
		
		Intent backServiceIntent = new Intent(TCApp.getInstance(), BackButtonService.class);
		TCApp.getInstance().stopService(backServiceIntent);

		ActivityManager manager; 
		manager = (ActivityManager) TCApp.getInstance().getSystemService(
				Context.ACTIVITY_SERVICE);
		// Every running task is walked, so each non-excluded package with a task is force-stopped,
		// not just the one on top.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(Integer.MAX_VALUE);
		if(runningTaskInfos != null){
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
				ComponentName topActivity = runningTaskInfo.topActivity;
				String packageName = topActivity.getPackageName();
				int taskInfoTaskId;
				int taskInfoNumActivities;
				// RunningTaskInfo exposes taskId and numActivities as public fields only from API
				// 29, so older releases read id and numRunning instead.
				if(Build.VERSION.SDK_INT < 29){
					taskInfoTaskId = runningTaskInfo.id;
					taskInfoNumActivities = runningTaskInfo.numRunning;
				}
				else{
					taskInfoTaskId = runningTaskInfo.taskId;
					taskInfoNumActivities = runningTaskInfo.numActivities;
				}
				log.d("[moveForegroundTCApp] RunningTaskInfo taskId: " + taskInfoTaskId 
						+ ", numActivities: " + taskInfoNumActivities 
						+ " packageName: " + packageName + ", topActivity: " + topActivity);
				// Only packages outside this list are stopped; the app's own package, the launcher
				// and the listed companion packages are always left running.
				if (!packageName.equals(TCApp.getInstance().getPackageName())
						&& !packageName.equals("com.android.launcher")
						&& !packageName.equals("com.bratevo.RCInit")
						&& !packageName.equals("com.bratevo.tcandroid.rcsetup")
						&& !packageName.equals("com.bratevo.tcandroid.demo")
						&& !packageName.equals("com.bratevo.tclauncher")) {
					try {
						// On Eindhoven models the hidden ActivityManager call is used; other
						// models start an "am force-stop" shell command instead.
						if(MODEL.isEindhoven) {
							forceStopPackage(packageName);
						} else {
							// exec only starts the command and does not wait for it, so the log
							// line below can appear before the package has actually stopped.
							Runtime.getRuntime().exec("am force-stop " + packageName);
						}
						log.d("[moveForegroundTCApp] force stop "  + packageName);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	} 
	
	public void changeAccess() {
		m_bLoadingRoomlist = true;
		if (m_bOffSite) {	//remote
			log.print("[changeAccess] change to Remote Access");
			m_bLoginProcess = true;
			m_bUseBSSPort = false;
			m_dwBS_IP = DBParser.ipToInt2(m_szOffSiteIP);
			// A zero result from ipToInt2 leaves m_dwLastDB_IP at its previous address instead of
			// overwriting it with 0.
			if (m_dwBS_IP != 0) m_dwLastDB_IP = m_dwBS_IP;
			int em = CheckRemoteAuth();
			// A result of 9 only shows the error popup; the MQTT switch and listener callbacks
			// below still run.
			if (em == 9) {
				log.print("[changeAccess] Communication Fail!");
				ShowRemoteErr();
			}
			manageMQTTService(true);
			// Listeners are told about the new mode only after the MQTT service has been switched
			// for it.
			callbackAccessChangeListener(true);
			
		} else {	//local
			log.print("[changeAccess] change to Local Access");
			// The retry budget is reset to 5 before every local authentication attempt.
			m_nAuthRetryCount = 5;
			CheckAuth();
			m_bUseBSSPort = true;
			StartReceiver();
			manageMQTTService(false);
			callbackAccessChangeListener(false);
		}
		// The flag stays true for the whole access switch and is cleared before the timer is
		// armed.
		m_bLoadingRoomlist = false;
		SetTimer(ITCData.TimerType.TIMER_CHECK_BS_VERSION, 1000);
	}
	
	// ActivityManager.forceStopPackage is hidden, so it is called through reflection
	private void forceStopPackage(String packageName) {
        ActivityManager am = (ActivityManager) TCApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Any failure to look up or invoke the method is caught and printed here, so the
            // caller carries on and the package simply stays running.
            Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(am, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void addOnAccessChangeListener(OnAccessChangeListener listener) {
		// Duplicates are allowed; a listener added twice is called twice per change.
		mOnAccessChangeListeners.add(listener);
	}

	public void removeOnAccessChangeListener(OnAccessChangeListener listener) {
		mOnAccessChangeListeners.remove(listener);
	}

	public void clearOnAccessChangeListener() {
		mOnAccessChangeListeners.clear();
	}

	private void callbackAccessChangeListener(boolean isRemote) {
		// CopyOnWriteArrayList iterates over a snapshot, so a listener can add or remove listeners
		// inside onAccessChanged without a ConcurrentModificationException.
		for (OnAccessChangeListener listener : mOnAccessChangeListeners) {
			listener.onAccessChanged(isRemote);
		}
	}
	
	/**
	 * Polls every 100 ms and acts on m_byRegDevContext. A value of 1 means register, 3 means count
	 * down and then confirm. Any other value, including the 2 set while RegisterDevice runs, is
	 * ignored.
	 */
	private class WorkDMRegisterThread extends Thread
	{
	    private EventWait mWait = null;
	    private boolean mThreadStop = false;
	    /**
	     * Counted in passes of the 100 ms loop, not in seconds.
	     */
	    private int nConfirmCounter = 0;
	    private int nRetryRegCount = 0;
	    
	    public WorkDMRegisterThread()
	    {
	        mWait = new EventWait();
	        mThreadStop = false;
	    }

		public void run()
		{
		    while (!mThreadStop)
			{
			    try
				{
					// No registration or confirmation is attempted while the room list is loading.
					if (m_bLoadingRoomlist == false)
					{
						switch (m_byRegDevContext)
						{
						case 1: // Device Registration
							if (0 != m_dwBS_IP)
							{
								log.print("[WorkDMRegister] DataMap.RDC_REG_DEV");

								nRetryRegCount++;
								if (1 == RegisterDevice()) // RegisterDevice
								{
									// 55000 + random*4999 lies in 55000..59998, and /1000
									// truncates to 55..59 loop ticks of about 100 ms each. The
									// first confirmation therefore comes about 5.5–5.9 s after
									// registration.
									nConfirmCounter = (int) (Math.floor(Math.random() * (59999 - 55000) + 55000) / 1000);
									log.print("[WorkDMRegister]-nConfirmCounter = " + nConfirmCounter + " m_byRegDevContext="+ m_byRegDevContext);
									log.print("[WorkDMRegister] reqMQTTConnect!!");
									log.sendToMCSMust("[WorkDMRegister] RDC_REG_DEV success. try count : " + nRetryRegCount);
									nRetryRegCount = 0;
									if (MODEL.bIsSupportMQTTVolume) {
									    reqMQTTConnect();
									}
								}
								else
								{
									if(nRetryRegCount == 1){
										log.sendToMCSMust("[WorkDMRegister] RDC_REG_DEV fail.");
									}
									// The context drops to 0, so this thread makes no further
									// attempt until something sets it back to 1. The counter is
									// reset only on success, so the failure is reported just once
									// per run of failures.
									m_byRegDevContext = 0;
								}
							}
							break;
						case 3:      // Confirm Registration
							if (0 != m_dwBS_IP)
							{
								if (nConfirmCounter > 0)
								{
									if (--nConfirmCounter == 0)
									{
										log.print("[WorkDMRegister] ConFirmRegister()");
										// ConFirmRegister returns -1 only after three failed
										// sends. That resets the context and ends this thread for
										// good.
										if (1 > ConFirmRegister())
										{
											m_byRegDevContext = 0;
											nConfirmCounter = 0;
											mThreadStop = true;
										}
										else
										{
											// Here the divisor is 100 instead of 1000, giving
											// 550..599 ticks. Later confirmations repeat roughly
											// every 55–60 s for as long as they keep succeeding.
											nConfirmCounter = (int) (Math.floor(Math.random() * (59999 - 55000) + 55000) / 100);
											log.print("[WorkDMRegister]-nConfirmCounter = " + nConfirmCounter + " m_byRegDevContext="+ m_byRegDevContext);
										}
									}
								}
							}
							break;
						}
					}  
					mWait.await(100);
            	}
				catch (Exception e){
					e.printStackTrace();
				  }
			}
		}
		
		private boolean SendRequestRegister()
		{
			byte[] nBuffer = new byte[9];
			// Clears any earlier reply so that only one arriving for this request is checked
			// against 301/302.
			m_pRecvDMData = null;
			
			boolean bRet = true;
			
			try
			{
				log.print("[SendRequestRegister] - Start "+DBParser.getMACID(m_struAdaptInfo.Address));

				if (null == m_struAdaptInfo.Address)
				{
					return false;
				}

				// Layout: byte 0 = 2, bytes 1–6 = the six address bytes, bytes 7–8 = 0.
				nBuffer[0] = 2;
				
				System.arraycopy(m_struAdaptInfo.Address, 0, nBuffer, 1, 6);
				
				nBuffer[7] = 0;
				nBuffer[8] = 0;
   
				int nRet = SendToDM(300, nBuffer, 9,true, 3000);
				if (1 == nRet)
				{
					mWait.await(100);
					
					if (m_pRecvDMData != null)
					{
						log.print("[SendRequestRegister] m_pRecvDMData.nCmd:"+m_pRecvDMData.nCmd);
						
						// 301 is the accepted reply and 302 a NACK; any other command counts as
						// failure.
						if (302 == m_pRecvDMData.nCmd)
						{
							log.print("[SendRequestRegister] - NACK");
							bRet = false;
						}
						else if (301 != m_pRecvDMData.nCmd)
						{
							log.print("[SendRequestRegister] - Unknown Command. Cmd="+m_pRecvDMData.nCmd);
							bRet = false;
						}
					}
					else //m_pRecvDMData is null.
					{
						log.print("[SendRequestRegister] m_pRecvDMData is null.");
						bRet = false;
						if (0 < nRet)
						{
							CloseDM();
						}
						return bRet;
					}
					
					if (0 < nRet)
					{
						CloseDM();
					}
				}
				else {
					log.print("[SendRequestRegister] - Send Fail");
					bRet = false;
					if (0 < nRet)
					{
						CloseDM();
					}
					return bRet;
				}

				log.print("[SendRequestRegister] - End");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			log.print("[SendRequestRegister] - End bRet : "+bRet);

			return bRet;
		}

		private int RegisterDevice()
		{
			log.print("[RegisterDevice] Start!");
			int nTryCnt = 0;
			int nWaitCounter = 0;
			
			try
			{
				if (!SendRequestRegister())
				{
					log.print("[RegisterDevice] error!");
					return -1;
				}
				
				// Context 2 keeps the run loop from re-entering registration while this method is
				// still working.
				m_byRegDevContext = 2;
				
				log.print("[RegisterDevice] SendNetworkStatus()");
				while(m_bLoadingRoomlist == true) {
					log.print("11709 [RMS:RegisterDevice] m_bLoadingRoomlist is true. wait 0.1 second.");
					Thread.sleep(100);
				}
					
				nTryCnt = 3; // 3회 Try하도록..
				while (!SendNetworkStatus())
				{
					nTryCnt--;
					if (0 == nTryCnt)
					{
						return -1;
					}
	                // The value falls in 5..9. The pre-decrement loop then waits 4..8 times 100
	                // ms, about 0.4–0.8 s between tries.
	                nWaitCounter = (int)(Math.floor(Math.random() * (9999 - 5000) + 5000) / 1000);
					while( --nWaitCounter > 0 ){
						log.print("[RegisterDevice] - nWaitCounter=" + nWaitCounter);
						mWait.await(100);
					}
				}
				 
				log.print("[RegisterDevice] m_byRegDevContext = DataMap.RDC_CONFIRM");

				nTryCnt = 10; // 10회 Try하도록..
				
				while (!SendDeviceStatus(325, 0, 0x02, 0x01, 0x01))
				{
				 nTryCnt--;
				  if (0 == nTryCnt)
				  {
					log.print("[RegisterDevice] - nTryCnt=0");
					return -1;
				  }

				  nWaitCounter = (int)(Math.floor(Math.random() * (9999 - 5000) + 5000) / 1000);
				  while (--nWaitCounter > 0)
				  {
					log.print("[RegisterDevice] - nWaitCounter=" + nWaitCounter);
					mWait.await(100);
				  }
				}
                // Set once status 325 is accepted, before the intercom status has been sent.
                fDeviceManagerRegistraionFinish = true;
                log.d("[Intercom] end SendDeviceStatus");
				log.print("[RegisterDevice] m_byRegDevContext = DataMap.RDC_CONFIRM");
				m_byRegDevContext = 3;

				/* 인터콤 서버 접속 */
				int byIntercomRunMode = 2;
				log.d("[RegisterDevice][Mqtt] reconnect Mqtt ");
				mApp.getIntercomManager().reconnectMqtt();

				// Sleeps of 0, 200, …, 1800 ms, about 9 s at most. If the manager is absent or
				// keeps reporting 2, the value 2 is sent.
				for(int i=0 ;i<10; i++){
					if(IntercomManager.getInstance() != null) {
						byIntercomRunMode = IntercomManager.getInstance().getBsIntercomStatus();
						if(byIntercomRunMode != 2) break;
					}
					DBParser.ThreadSleep((i*200));
				}
				nTryCnt = 10; // try count

				while (!SendDeviceStatus(320, 0, byIntercomRunMode, 0x01, 0x01))
				{
					nTryCnt--;
					if (0 == nTryCnt)
					{
						log.print("[RegisterDevice][Flex] - nTryCnt=0");
						return -1;
					}

					nWaitCounter =(int) (Math.floor(Math.random() * (9999 - 5000) + 5000) / 1000);
					while (--nWaitCounter > 0)
					{
						log.print("[RegisterDevice][Flex] - nWaitCounter=" + nWaitCounter);
						mWait.await(100);
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}

			log.print("[RegisterDevice] - End");

			return 1;
		}

		private int ConFirmRegister()
		{
			log.print("[ConfirmRegister] - Start");
			int nTryCnt = 3;
			int nWaitCounter = 0;
			
			try
			{
				while (!SendConfirmRegister())
				{
					nTryCnt--;
					if (0 == nTryCnt)
					{
						return -1;
					}
					
					// The value falls in 50..99, giving 49..98 waits of 100 ms, about 4.9–9.8 s
					// between confirmation tries.
					nWaitCounter =(int) (Math.floor(Math.random() * (9999 - 5000) + 5000) / 100);
								
					while (--nWaitCounter > 0)
					{
						log.debug("[ConfirmRegister] - nWaitCounter=" + nWaitCounter);
						mWait.await(100);
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
		    }
			log.print("[ConfirmRegister] - End");

			return 1;
		}

		private boolean SendNetworkStatus()
		{
			byte[] nBuffer = new byte[8];
			boolean bRet = true;
			int nRet = 0;

			try
			{
				log.print("[SendNetworkStatus] - Start CurrentIpAddress:"+m_struAdaptInfo.CurrentIpAddress+" RMS_MODEL_ID:"+RMS.RMS_MODEL_ID);
				
				// Resets the shared reply in place so that a stale 305 from an earlier exchange
				// cannot pass as this one's answer.
				m_pRecvDMData.nCmd = -1;
				DBParser.memset(m_pRecvDMData.byData, 4096);
				m_pRecvDMData.nDataLen = -1;
				// Layout: bytes 0–3 = current IP, bytes 4–7 = model ID.
				System.arraycopy(DBParser.IntToByte2((int) DBParser.ipToInt2(m_struAdaptInfo.CurrentIpAddress)), 0, nBuffer, 0, 4);
				System.arraycopy(DBParser.IntToByte(RMS.RMS_MODEL_ID), 0, nBuffer, 4, 4);
				
				nRet = SendToDM(304, nBuffer, 8, true,3000);
				if (1 == nRet)
				{
					mWait.await(100);
					
					if (m_pRecvDMData == null)
					{
						log.print("[SendNetworkStatus] m_pRecvDMData is null.");
						bRet = false;
					}
					else
					{
						log.print("[SendNetworkStatus] m_pRecvDMData.nCmd:"+m_pRecvDMData.nCmd);
						
						// 305 is the accepted reply and 306 a NACK.
						if (306 == m_pRecvDMData.nCmd)
						{
							log.print("[SendNetworkStatus] - NACK");
							bRet = false;
						}
						else if (305 != m_pRecvDMData.nCmd)
						{
							log.print("[SendNetworkStatus] - Unknown Command. Cmd="+m_pRecvDMData.nCmd);
							bRet = false;
						}
					}
					if (nRet > 0)
					{
						CloseDM();
					}
					// failures return without the end log
					if (!bRet)
					{
						return bRet;
					}
				}
				else
				{
					log.print("[SendNetworkStatus] - Send Fail");
					bRet = false;
					if (nRet > 0)
					{
						CloseDM();
					}
					return bRet;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			log.print("[SendNetworkStatus] - End");

			return bRet;
		}

		private boolean SendConfirmRegister()
		{
			int nRet;

			try
			{
				log.print("[SendConfirmRegister] - Start");
				// The reply field is cleared before sending, so a reply left over from an earlier
				// exchange is not read as the answer to this one.
				m_pRecvDMData = null;

				byte[] bs = new byte[9];
				bs[0] = 2;
				System.arraycopy(m_struAdaptInfo.Address, 0, bs, 1, 6);
				bs[7] = 0;
				bs[8] = 0;

				// The 9-byte payload is byte 0 set to 2, the six adapter address bytes at 1..6,
				// and two zero bytes at 7..8. Only a return value of 1 counts as a successful
				// send.
				nRet = SendToDM(303, bs, 9, true, 3000);
				if( 1 != nRet )
				{
					log.print("[SendConfirmRegister] - Send Fail");
				}
				else
				{
					mWait.await(100L);

					if( m_pRecvDMData == null )
					{
						log.print("[SendConfirmRegister] m_pRecvDMData is null.");
					}
					else
					{
						log.print("[SendConfirmRegister] m_pRecvDMData.nCmd:" + m_pRecvDMData.nCmd);

						// Only reply command 301 confirms the registration. A 302 NACK, any other
						// command or no reply at all falls through and returns false.
						if( 302 == m_pRecvDMData.nCmd )
						{
							log.print("[SendConfirmRegister] - NACK");
						}
						else if( 301 == m_pRecvDMData.nCmd )
						{
							if( nRet > 0 )
								CloseDM();
							log.print("[SendConfirmRegister] - End bRet: " + true);
							return true;
						}
						else
						{
							log.print("[SendConfirmRegister] - Unknown Command. Cmd=" + m_pRecvDMData.nCmd);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return true;
			}

			try
			{
				if( nRet > 0 )
					CloseDM();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		public void stopThread()
		{
			try {
				mThreadStop = true;
				mWait.signal();
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

   	private class WorkSendThread extends Thread
	{
   	private EventWait mWait  = null;
		private boolean mThreadStop = false;
		
		public WorkSendThread()
		{
			mWait        = new EventWait();
			mThreadStop = false;
		}

		@Override
		public void run()
		{
			int nInc, nDiffTime;
			int nMaxSndDelay;
			int nSendOkCnt = 0;
			long nSndDelay;
		
			// nMaxSndDelay is used as the number of consecutive failed sends before the remote
			// macro is ended. It is 50 for the two listed IDs and for non-URC models, and 30
			// otherwise.
			if( MODEL.bIsURCModel == true )
			{
				if(( MODEL.mID == 49672)||( MODEL.mID == 50432 ))
			   	{
		   			nMaxSndDelay = 50;
		   	}
				else
		   		 nMaxSndDelay = 30;
			}
			else nMaxSndDelay = 50;
			
			log.print("[WorkSend] nMaxSendErrCnt : " + nMaxSndDelay);
			m_nSendErrCnt = 0;
			
			while (!mThreadStop) 
			{
				try
				{
					if (!m_bFactoryStart)
					{
						//---------------------------------
						//	Button State Send
						//---------------------------------
	
						if( m_bSendBtnStat == true )
						{
							if( m_nBtnDwnSndCnt > 0 )
							{
								if( m_bRsrvUPSnd == true )
									{	
										log.print(" SetButtonState:BTN_NORMAL");
										SetButtonState( BTN_NORMAL );
									}
							}
	
							if( m_bOffSite == true )  nDiffTime = 400;
							else			   nDiffTime = 90;
							
							// Taking the reference time before the send makes the send's own
							// duration count toward the pacing interval summed below.
							m_pUtil.GetDiffTime();
							if( SendButtonState( true ) == false )
							{
								m_nSendErrCnt++;
								
								log.print("[WorkSend] m_nSendErrCnt : " + m_nSendErrCnt);
								if( nMaxSndDelay <= m_nSendErrCnt )
								{
									log.print("[WorkSend] EndMacro_Remote");
									EndMacro_Remote();
									m_nSendErrCnt = 0;
								}
							}
							else
							{
								m_nSendErrCnt = 0;
								nSendOkCnt++;
							}
							
							nSndDelay = 0;
							nInc = 0;
	
							//-----//첫 송신 성공 후에는 1ms 단위로, 그 다음부터는 10ms 단위로 대기//-----//
							if( nSendOkCnt == 1 ) 
							{
								while( true )
								{
									mWait.await(1);
									nSndDelay += m_pUtil.GetDiffTime();
									if( nInc >= nDiffTime )
										break;
									if( nSndDelay >= nDiffTime )
									{
										log.print("1825 [WorkSend] nDiffTime:" + nSndDelay);
										break;
									}
									nInc++;
								}
							}
							else 
							{
								while( true )
								{
									nSndDelay += m_pUtil.GetDiffTime();
									mWait.await(10);
									// With nDiffTime 90 this allows at most 10 waits of 10, or
									// fewer once the summed elapsed time reaches 90.
									if( nInc >= nDiffTime/10 || nSndDelay >= nDiffTime )
										break;
									nInc++;
								}
							}
						}
						else
						{
							// Resetting nSendOkCnt means the next burst starts again with the fine
							// 1-unit waits.
							m_nSendErrCnt = 0;
							nSendOkCnt = 0;
							mWait.await(10);
						}
					}
					else
					{
						break;
					}
				}
				catch(InterruptedException e) 
				{ 
					e.printStackTrace(); 
				}
			}
			log.print("[WorkSend] Thread End!");
	   	}
		
		public void btnNofity()
		{
			mWait.signal();
		}
		
		public void stopThread()
		{
			try {
				mThreadStop  = true; 
				mWait.signal();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}


	}

	/**
   	 * @brief BS에 설정된 MACRO를 실행한다.
   	 */
   	public class WorkMacroThread extends Thread
	{
		public int	m_nLoadRoomRockCnt = -1;
		
		private boolean mThreadStop = false;
		private boolean	m_bMacroRun = false;
		public boolean	m_bRemoteRun = false;
		private ITCData.Macro_Data        m_pMacroData = null;
		private ArrayList<ITCData.Remote_Action_Data> m_pArrRemoteAct = null;
		private ITCData.Gtk_Cmd_Data      m_pGtkCmdData = null;

		public WorkMacroThread()
		{
			mThreadStop        = false;
			m_pMacroData      = new ITCData.Macro_Data();
			m_pArrRemoteAct = new ArrayList<ITCData.Remote_Action_Data>();
			m_pGtkCmdData     = new ITCData.Gtk_Cmd_Data();
			
			ClearMacro();
		}

		@Override
		public void run()
		{
			while( !mThreadStop && !m_bFactoryStart)
			{
				try
				{
					if( m_bLoadingRoomlist == true )
					{						
						// At one tick per 10 ms sleep, the loading flag is forced off after 3000
						// ticks, about 30 s. The -1 reset makes the first loading tick count as 0.
						if(( ++m_nLoadRoomRockCnt ) > ( 10*300 )) 
						{
							m_bLoadingRoomlist = false;
						}
					}
					else
					{
						m_nLoadRoomRockCnt = -1;
					}

					// m_bProtectEvent stays true for the first 300 ticks, about 3 s, and is never
					// set back to true afterwards here.
					if(m_nProtectCount<10*30)
					{						
						m_nProtectCount++;
						m_bProtectEvent=true;
					}
					else
					{
						m_bProtectEvent=false;
					}
					
					PlayMacro();
					PlayAction_Remote();
					DoGtkCommand();					
					
					Thread.sleep(10);
				}
				catch (Exception e) 
				{
					log.e("[WorkMacroThread] Exception Message : " + e.getMessage());
					e.printStackTrace();
					// Clearing both macro kinds keeps a failing step from being retried on every
					// tick.
					ClearMacro();
					EndMacro_Remote();
					//ERROR 처리
				}
			}
		}
	
		/**
		 * @brief BS에 설정된 MACRO를 실행한다.
		 */
		private int PlayMacro()
		{
		   try
		   {
		      // m_bMacroRun blocks re-entry while a step runs, and the finally block always
		      // releases it. Each call plays at most one step.
		      if(( m_pMacroData.bWork == true )&&( m_bMacroRun == false ))
		      {
				log.e("[PlayMacro] m_NetConnectStatus :  " + SystemSettings.m_NetConnectStatus);
			    // Without a network connection the whole macro is dropped rather than held.
			    if (!SystemSettings.m_NetConnectStatus) 
				{
					log.e("[PlayMacro] NetworkUtils.getConnectedType() == 0 ");
		        	ClearMacro();
		        	return 1;
				}

		         m_bMacroRun = true;

		         ITCData.CActionData pData = new ITCData.CActionData();
				
		        if( m_pMacroData.pArrAction.size() <= m_pMacroData.byStep )
		        {
		        	ClearMacro();
		        }
				else
				{
					pData = m_pMacroData.pArrAction.get(m_pMacroData.byStep);
					
					TCCore.this.setFlagMacro( TCCore.FlagMacro.BUSY_MACRO, true );
								
		        	TimeCheck.print("[SpeedTest] PlayMacro");
		        	
					// A 0 result decrements byStep so the increment below leaves it unchanged and
					// the same step runs again on the next tick. At step 0 it briefly becomes -1,
					// which clears both busy flags and resets the BS connection; the step then
					// returns to 0.
					if( 0 == PlayAction( pData, m_pMacroData.bPressHold ) )
					{
				         m_pMacroData.byStep--;
				         log.e("[PlayMacro] m_pMacroData.byStep : " + m_pMacroData.byStep);
				         if( m_pMacroData.byStep < 0 )
				         {
							TCCore.this.setFlagMacro( TCCore.FlagMacro.BUSY_MACRO, false );

							TCCore.this.setFlagMacro( TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
							
							//-----//BS 연결상태를 초기화하고 대기중인 송신을 깨운다//-----//
							m_pConnBS.m_bConnected = 0;
							notifyBS();			
				         }
					}
					
					m_pMacroData.byStep++;
					
			        if( m_pMacroData.pArrAction.size() <= m_pMacroData.byStep )  
					{
		        		ClearMacro();
					}
				}   			
		   	}
		   }
		   catch(Exception ex)
		   {
			   ex.printStackTrace();
			   ClearMacro();
		   }   
		   finally
		   {
		   	  m_bMacroRun = false;
		   }
		  
		   return 1;
		}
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
            // Returns 0 without handling anything when the queue is empty or m_bRemoteRun is
            // already set. This is outside the try, so the finally below runs only for the caller
            // that set m_bRemoteRun and leaves the other thread's entry and flag alone.
            synchronized (this) {
                if (m_pArrRemoteAct.size() == 0 || m_bRemoteRun) return 0;
                m_bRemoteRun = true;
            }
            try {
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
                        SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 100, Integer.valueOf(m_nRunRoomID), null);
                        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
                        log.print("[PlayAction_Remote]m_bIsBusyMacro_Remote = false");
                        log.print("[PlayAction_Remote] 1 CloseBS() " + pCmdAction.nCmdID);
                        CloseBS();
                        WaitSendToBS(1000);
                        m_pRoomManager.ReloadRoomData();
                        SetTimer(ITCData.TimerType.TIMER_STOPNOTI, 1000);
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
                    SetTimer(ITCData.TimerType.TIMER_STOPNOTI, 0);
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
                // Runs on every exit from the try, including the null-entry return, so the run flag
                // is cleared and the head entry dropped even when a handler throws. Only when the
                // queue is empty and timer 19 is not already pending is timer 19 set for 2000 ms.
                synchronized (this) {
                    if (m_pArrRemoteAct.size() > 0) {
                        m_pArrRemoteAct.remove(0);
                    }
                    m_bRemoteRun = false;
                    if (m_pArrRemoteAct.size() == 0 && !isContainsTimer(ITCData.TimerType.TIMER_LOADROOMFALSE)) {
                        SetTimer(ITCData.TimerType.TIMER_LOADROOMFALSE, 2000);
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
            SetTimer(ITCData.TimerType.TIMER_STOPNOTI, 3000);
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

    private class TimerHandler extends Handler {

        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Any exception, including a wrong msg.obj type, is logged and never reaches the
            // looper.
            try {
                int timer_id = msg.what;

                log.d("TimerHandler : " + ITCData.TimerType.toString(timer_id));

                // Until startup has set mStartState, or once the app is stopped, every timer
                // message ends the work thread and is dropped without dispatch.
                if (mStartState == -1 || mbAppStoped) {
                    log.e("~~~~~ TC-Android finish ~~~~~");
                    if (timerHandlerWorkThread != null) {
                        timerHandlerWorkThread.stopThread();
                    }
                    timerHandlerWorkThread = null;
                    return;
                }

                // The timer is killed before dispatch, so the repeating cases below must re-arm
                // themselves with SetTimer.
                KillTimer(timer_id);

                switch (timer_id) {
                // Cases that return are finished here; cases that break are also queued to the
                // work thread.
                case ITCData.TimerType.TIMER_SHOWNOTI0:
                    ShowNoti0((ITCData.Noti0_Info) msg.obj);
                    return;
                case ITCData.TimerType.TIMER_SHOWNOTI1:
                    ShowNoti1((ITCData.Noti1_Info) msg.obj);
                    return;
                case ITCData.TimerType.TIMER_SHOWNOTI2:
                    ShowNoti2((ITCData.Noti2_Info) msg.obj);
                    return;
                case ITCData.TimerType.TIMER_SHOWNOTI3:
                    ShowNoti3((ITCData.Noti3_Info) msg.obj);
                    return;
                case ITCData.TimerType.TIMER_STOPNOTI:
                    TimeCheck.print(" StopNoti() ");
                    // StopNoti is skipped while a remote macro is busy, and the timer is not
                    // re-armed.
                    if (m_bIsBusyMacro_Remote == false) {
                        StopNoti();
                    }

                    return;
                case ITCData.TimerType.TIMER_SHOWSPINNER:
                    // Unboxing a null or non-Integer obj throws, and the outer catch only logs it.
                    ShowSpinner((int) msg.obj);
                    return;
                case ITCData.TimerType.TIMER_SHOWWAIT:
                    ShowPleaseWait0((String) msg.obj);
                    return;
                case ITCData.TimerType.TIMER_STARTUP_COMPLETED:
                    ITCData.Run_Data_Default rdd = new ITCData.Run_Data_Default();
                    rdd.nRoomID = mDBParser.getDefaultRoomID();
                    rdd.nDeviceID = -1;
                    rdd.nPageID = -1;

                    ITCData.Module_WParam w = new ITCData.Module_WParam();

                    boolean isKiosk = KioskHelper.getInstance().isKiosk();
                    log.print("handleMessage() TIMER_STARTUP_COMPLETED isKiosk : " + isKiosk);

                    if(isKiosk) {
                        w.nData = 13;
                    } else {
                        w.nData = 1;
                    }

                    ITCData.Module_LParam param = new ITCData.Module_LParam();
                    param.pRunData = rdd;

                    // The startup command runs before launch stops and before UI and launcher get
                    // 111.
                    ModuleCommandProc(7, w, param);
                    stopLaunch();
                    send2UI(111, null);
                    send2Launcher(111, 0);
                    m_pRoomManager.notifyMetaDataWork();

                    break;
                case ITCData.TimerType.TIMER_SETCLOCKINFO:
                    // Polls every 1 s until time sync succeeds, then every 30 s.
                    if (m_bSyncTimeOK) {
                        SetTimer(ITCData.TimerType.TIMER_SETCLOCKINFO, 30000);
                    } else {
                        SetTimer(ITCData.TimerType.TIMER_SETCLOCKINFO, 1000);
                    }
                    break;
                case ITCData.TimerType.TIMER_GETSYNCTIME:
                    // Polls every 1 s until time sync succeeds, then every 60 s.
                    if (m_bSyncTimeOK) {
                        SetTimer(ITCData.TimerType.TIMER_GETSYNCTIME, 60000);
                    } else {
                        SetTimer(ITCData.TimerType.TIMER_GETSYNCTIME, 1000);
                    }
                    break;
                case ITCData.TimerType.TIMER_REQUESTMETADATA:
                    SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 3000, m_nRunRoomID, null);
                    break;
                case ITCData.TimerType.TIMER_GETWEAHTERINFO:
                    SetTimer(ITCData.TimerType.TIMER_GETWEAHTERINFO, 10000);
                    break;
                case ITCData.TimerType.TIMER_GETSUNRISESUNSET:
                    SetTimer(ITCData.TimerType.TIMER_GETSUNRISESUNSET, 5000);
                    break;
                case ITCData.TimerType.TIMER_SEND_EVENT_NOTY:
                    SetTimer(ITCData.TimerType.TIMER_SEND_EVENT_NOTY, 5000);
                    break;
                case ITCData.TimerType.TIMER_CHECK_SYNC_DEVICE:
                    SetTimer(ITCData.TimerType.TIMER_CHECK_SYNC_DEVICE, 10000);
                    break;
                case ITCData.TimerType.TIMER_CHECK_BS_SOCKET:
                    // Caught here so a socket check failure is logged with its own tag.
                    try {
                        CheckBSSocket();
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.e("[CheckBSSocket] " + e.getMessage());
                    }
                    return;
                case ITCData.TimerType.TIMER_RCSETUPSYNC:
                    mSystemSettings.checkRcSetupServer();
                    return;
                default:
                    break;
                }

                // Timers not fully handled above are passed on to the work thread.
                setWorkThreadEvent(timer_id, msg.obj);
            } catch (Exception e) {
                log.e(" " + e);
            }
        }
    }

    private class TimerHandlerWorkThread extends Thread {

        private EventWait mWait = null;

        private boolean mThreadStop = false;

        private int DFCheckCounter = 0;

        public TimerHandlerWorkThread() {
            mThreadStop = false;
            mRequest = new LinkedList<ITCData.EventInfo>();
        }

        public void run() {
            while (false == mThreadStop) {
                try{
                    // Factory start ends the thread permanently; nothing here restarts it.
                    if(m_bFactoryStart) {
                        break;
                    }
                    synchronized (mRequest) {
                        if (mRequest.isEmpty()) {
                            // Waits until another thread notifies mRequest. The continue re-checks
                            // the stop flags and emptiness after every wakeup, so a spurious
                            // wakeup is harmless.
                            mRequest.wait();
                            continue;
                        }
                    }
                    ITCData.EventInfo info = null;
                    synchronized (mRequest) {
                        info = mRequest.poll();
                    }
                    // An event already polled is dropped once the app is stopped, and the thread
                    // ends without handling the rest of the queue.
                    if(mbAppStoped) break;
                    if ((info != null) && (false == mThreadStop)) {
                        int nTimerID = info.cmd;
                        log.print("TimerHandlerWorkThread :  " + ITCData.TimerType.toString(nTimerID));

                        switch (nTimerID) {
                            case ITCData.TimerType.TIMER_SAVEROOMLINK:

                                break;

                            case ITCData.TimerType.TIMER_CURROOMPOWEROFF: {
                                // m_bCCCPowerMacro is set before either path runs. A room with a
                                // power macro runs it as a non-hold action through
                                // ModuleCommandProc; otherwise the power-off request is sent
                                // directly.
                                m_bCCCPowerMacro = true;
                                List arrAction = mDBParser.getPowerMacro(m_nRunRoomID);
                                log.print("[TIMER_CURROOMPOWEROFF]macros.size:" + arrAction.size());
                                if(arrAction.size() > 0) {
                                    TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
                                    if(pRoomData == null) {
                                        return;
                                    }
                                    String szMsg = "Turning off " + pRoomData.info.obj.name + ".";
                                    ShowPleaseWait1(szMsg, 1);
                                    ITCData.Module_WParam WParam = new ITCData.Module_WParam();
                                    WParam.macro = arrAction;
                                    ITCData.Module_LParam LParam = new ITCData.Module_LParam();
                                    LParam.bPressHold = false;
                                    ModuleCommandProc(5, WParam, LParam);
                                } else {
                                    log.print("[TIMER_CURROOMPOWEROFF] RequestCurRoomPowerOff()");
                                    RequestCurRoomPowerOff();
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_SETCLOCKINFO: {
                                // Download mode drops this request without rescheduling.
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                // Retries every second until SetLocalTime succeeds.
                                if (false == SetLocalTime()) {
                                    {
                                        SetTimer(nTimerID, 1000);
                                        break;
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_RESETCOUNT: {
                                if (IsWorkMacro()) {
                                    break;
                                }
                                mSystemSettings.notifyTouchEvent();
                                SetSyncDeviceCounter();
                            }
                            break;

                            case ITCData.TimerType.TIMER_RESETSLEEPCNT: {
                                mSystemSettings.ResetTriggerCountForCoverView();
                                mSystemSettings.ResetTriggerCountForLCDSleep();
                            }
                            break;

                            case ITCData.TimerType.TIMER_LOADROOMFALSE: {
                                // The loading flag is cleared only with no macro running and no
                                // pending remote actions. A null tWorkMacro leaves it set.
                                if (true != m_bDownloadMode && m_bLoadingRoomlist) {
                                    if (IsWorkMacro()) {
                                        log.print("[onTimer] TIMER_LOADROOMFALSE return");
                                    } else if (tWorkMacro != null && tWorkMacro.GetRemoteActSize() == 0) {
                                        m_bLoadingRoomlist = false;
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_DOWNLOADFAIL: {
                                // Order matters: download is cleared and the provisioning socket
                                // and work thread are recreated before the reboot.
                                m_bDownload = false;
                                m_pProvisioningSock.Create(0L);
                                CreateWorkThread();
                                log.print("7799 Reboot()");
                                Reboot();
                            }
                            break;

                            case ITCData.TimerType.TIMER_TSPINFORESET: {
                                m_pVolumeManager.m_bTSPReset = true;
                            }
                            break;

                            case ITCData.TimerType.TIMER_RELOADLINKDATA: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                log.print("[onTimer] TIMER_RELOADLINKDATA");
                                // Retries every 1 s while there is no base-station IP, a macro
                                // runs, a search is underway, or an event is protected. Download
                                // mode drops the request without a retry.
                                if ((0 != m_dwBS_IP) && (false == IsWorkMacro()) ) {
                                    if (m_bSearchBS) {
                                        SetTimer(nTimerID, 1000);
                                        log.print("[TIMER_RELOADLINKDATA] m_bSearchBS == true");
                                    } else if(isProtectEvent()){
                                        SetTimer(nTimerID, 1000);
                                        log.print("[TIMER_RELOADLINKDATA] isProtectEvent() == true");
                                    } else {
                                        // Once the app is stopped, the timer is killed rather than
                                        // retried.
                                        if(true == mbAppStoped) {
                                            KillTimer(ITCData.TimerType.TIMER_RELOADLINKDATA);
                                            break;
                                        }
                                        try{
                                            log.print("TIMER_RELOADLINKDATA CloseBS()");
                                            CloseBS();
                                            m_bLoadingRoomlist = true;
                                            if (mSystemSettings.getNetIPAddress().equals("")) {
                                                mSystemSettings.InitNetworkInfo();
                                            }
                                            m_pStatusBarData.SetStatusData();
                                        }catch (Exception ex){
                                            // A failed reload retries in 1 s; the loading flag is
                                            // still cleared by the finally.
                                            ex.printStackTrace();
                                            SetTimer(nTimerID, 1000);
                                        }finally {
                                            m_bLoadingRoomlist = false;
                                        }
                                    }
                                } else {
                                    SetTimer(nTimerID, 1000);
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECKBS: {
                                if (false == m_bOffSite) {
                                    // The search flag is cleared only when the refresh succeeds,
                                    // so a failed refresh allows the next search.
                                    if (true == RefreshBaseStation(1, false)) {
                                        m_bSearchBSFlag = false;
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_LOADROOM: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                if ((0 != m_dwBS_IP) && (false == IsWorkMacro()) ) {
                                    // Same wait-and-retry rule as link-data reload, with 3 s
                                    // spacing.
                                    if (isProtectEvent()) {
                                        SetTimer(nTimerID, 3000);
                                        log.print("[TIMER_LOADROOM] isProtectEvent() == true");
                                    } else {
                                        m_pRoomManager.LoadRoomData();
                                    }
                                } else {
                                    SetTimer(nTimerID, 3000);
                                    log.print("[TIMER_LOADROOM] IsWorkMacro() == true");
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_WIFICHECK: {
                                if (true == m_bDownloadMode || MODEL.mID != 49672) {
                                    break;
                                }
                                try {
                                    mSystemSettings.RefreshWifiRssi();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }finally {
                                    SetTimer(nTimerID, 10000);
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECK_SYNC_DEVICE: {
                                try {
                                    CheckSyncDevice();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    log.e("[CheckSyncDevice] " + ex.getMessage());
                                }finally {
                                    // Always rescheduled every 10 s, even after CheckSyncDevice
                                    // throws.
                                    SetTimer(nTimerID, 10000);
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_RECEIVERSOCKET: {
                                // With m_bUseBSSPort false, nothing is created and nothing is
                                // rescheduled.
                                if (m_bUseBSSPort && (false == m_pCConnReceiver.Create())) {
                                    log.print("Receiver Socket Create Fail!");
                                    m_nRecvSocketErr++;
                                    // Counters are never reset in this class, so retries are
                                    // capped over the object's lifetime. The check follows the
                                    // increment, so failures 1 through 20 each schedule a retry
                                    // and the 21st does not: up to 21 attempts, about 10 s at 500
                                    // ms spacing.
                                    if (m_nRecvSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_BSSSOCKET: {
                                log.print("[TIMER_BSSSOCKET] m_bUseBSSPort : " + m_bUseBSSPort);
                                if(m_bUseBSSPort && (false == m_pCConnReceiverBSS.Create())){
                                    log.print("[TIMER_BSSSOCKET] ReceiverBSS Socket Create Fail!");
                                    m_nBSSSocketErr++;
                                    if (m_nBSSSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_ESDSOCKET:{
                                if(!m_pConnReceiverESD.Create()){
                                    log.print("ReceiverESD Socket Create Fail!");
                                    m_nESDSocketErr++;
                                    if (m_nESDSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_VARIABLESOCKET: {
                                if (false == m_pVariableSock.Create(0L)) {
                                    log.print("Variable Receiver Socket Create Fail!");
                                    m_nVarSocketErr++;
                                    if (m_nVarSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_DOWNLOADSOCKET: {
                                if (false == m_pConnDownload.Create(0L)) {
                                    log.print("Download Server Socket Create Fail!");
                                    m_nDwnSocketErr++;
                                    if (m_nDwnSocketErr <= 20) {
                                        SetTimer(nTimerID, 500);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_PROVISIONSOCKET:{
                                if (!m_pProvisioningSock.Create(0L))
                                {
                                    log.print("Provisioning Socket Create Fail!");
                                    m_nProvSocketErr++;
                                    if (m_nProvSocketErr <= 20)
                                    {
                                        // This socket and the MCS socket retry every 50 ms, so the
                                        // 20-retry cap is reached in about 1 s.
                                        SetTimer(nTimerID, 50);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_MCS_BLINK:
                                m_pConnMCS.doBlink();

                                break;

                            case ITCData.TimerType.TIMER_MCS_LOAD_ACTION:
                                m_pConnMCS.doLoadAction();
                                break;

                            case ITCData.TimerType.TIMER_MCS_SOCKET: {
                                if (!m_pConnMCS.Create())
                                {
                                    log.print("MCS Server Socket Create Fail!");
                                    m_nMCSSocketErr++;
                                    if (m_nMCSSocketErr <= 20)
                                    {
                                        SetTimer(nTimerID, 50);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_HIDE_LOW_BATT: {

                            }
                            break;

                            case ITCData.TimerType.TIMER_GETWEAHTERINFO: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try {
                                    GetWeahterInfo();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            break;
                            case ITCData.TimerType.TIMER_GETSUNRISESUNSET : {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try{
                                    GetSunriseSunset();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            break;
                            case ITCData.TimerType.TIMER_GETSYNCTIME : {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try{
                                    GetSyncTime();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                finally {
                                    // Resyncs every 60 s after a successful sync, and every 1 s
                                    // until then. Download mode breaks before the try, so the
                                    // chain ends there.
                                    if(m_bSyncTimeOK){
                                        SetTimer(nTimerID, 1000*60);
                                    } else {
                                        SetTimer(nTimerID, 1000);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_SEND_EVENT_NOTY : {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                try{
                                    SendEventNoti();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }finally {
                                    // Runs every 5 s whatever SendEventNoti throws. Download mode
                                    // ends the chain because its break comes before the try.
                                    SetTimer(nTimerID,1000*5);
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_SEARCHBS: {
                                // A break inside this try still runs the finally below, so the 20
                                // s search timer is rescheduled even when a macro is running, an
                                // event is protected, or download mode is on. It stops only while
                                // off-site.
                                try {
                                    if (true == m_bDownloadMode) {
                                        break;
                                    }
                                    // When m_bMRX10Able is false, the search flag is forced on, so
                                    // a search is tried every cycle.
                                    if (true == m_bMRX10Able) {
                                        if (IsWorkMacro()) {
                                            log.print("[TIMER_SEARCHBS] IsWorkMacro is true");
                                            break;
                                        } else if (isProtectEvent()) {
                                            log.print("[TIMER_SEARCHBS] isProtectEvent() == true");
                                            break;
                                        }
                                    } else {
                                        m_bSearchBSFlag = true;
                                    }
                                    if ((false == m_bOffSite)
                                            && (m_bSearchBSFlag == true)
                                            && (true == RefreshBaseStation(2, false))) {
                                        m_bSearchBSFlag = false;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                finally {
                                    if(m_bOffSite == false) {
                                        SetTimer(ITCData.TimerType.TIMER_SEARCHBS, 20000);
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECK_BS_VERSION: {
                                log.print("TIMER_CHECK_BS_VERSION");
                                CommonProtocol.requestBaseStationVersion();
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECK_CRASHLOG: {
                                log.print("TIMER_CHECK_CRASHLOG");
                                LoggerHelper.getInstance().sendCrashLogToMCS();
                                LoggerHelper.getInstance().sendANRLogToMCS();
                                LoggerHelper.getInstance().sendCrashLogMustSendToMCS();
                                LoggerHelper.getInstance().sendCrashLogMustWithMode();
                                LoggerHelper.getInstance().sendCrashLogToMCSbyOtherApps();
                                // 1000*60*30 = 1,800,000 ms, so crash and ANR logs are resent
                                // every 30 minutes.
                                SetTimer(ITCData.TimerType.TIMER_CHECK_CRASHLOG, 1000*60*30);
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECK_DS_UPDATE: {
                                log.print("TIMER_CHECK_DS_UPDATE");
                                startDSUpdateService(false);
                            }
                            break;

                            case ITCData.TimerType.TIMER_MCS_REBOOT: {
                                log.print("TIMER_MCS_REBOOT");
                                if (mSystemSettings != null) {
                                    // info.obj must be a String; any other type throws
                                    // ClassCastException, which ends this thread.
                                    mSystemSettings.Reboot((String) info.obj);
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_REQUESTMETADATA: {
                                log.debug("TIMER_REQUESTMETADATA TIMER_REQUESTMETADATA ++");
                                if (true == m_bDownloadMode) {
                                    break;
                                }

                                try {
                                    if (true == m_bSetupMode) {
                                        log.print("TIMER_REQUESTMETADATA m_bSetupMode, m_bDownloadMode");
                                    } else if (true == m_bSearchBS) {
                                        log.print("[TIMER_REQUESTMETADATA] m_bSearchBS == true");
                                    } else {
                                        // With no base-station IP, the current room's metadata is
                                        // replaced by a reset instance before the title bar reads
                                        // it.
                                        if (0 == m_dwBS_IP) {
                                            ITCData.Meta_Data info1 = new ITCData.Meta_Data();
                                            m_pRoomManager.resetMetaData(info1);
                                            m_pRoomManager.SetMetaData(m_nRunRoomID, info1);
                                        }
                                        TitleBar titlebar = TCApp.getTitleBar();
                                        if (null != titlebar) {
                                            titlebar.SetUiTimer(107, 0, m_pRoomManager.GetMetaData(m_nRunRoomID));
                                        }
                                        log.debug("TIMER_REQUESTMETADATA TIMER_REQUESTMETADATA --");
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                finally {
                                    // Polls every 3 s with the current room ID. Download mode
                                    // breaks before the try and ends the chain, while setup mode
                                    // and base-station search only skip this round.
                                    SetTimer(ITCData.TimerType.TIMER_REQUESTMETADATA, 3000 ,
                                            m_nRunRoomID, null);
                                }
                            }
                            break;
                            case ITCData.TimerType.TIMER_RECONNECT: {
                                {
                                    try {
                                        mSystemSettings.hideConnectingThroughRemoteAccess();
                                        mSystemSettings.hideLocalConnectionAvailable();

                                        // 1 is the value case 38 treats, together with remote
                                        // access, as the off-site path.
                                        if (0L == m_dwBS_IP || 1L == m_dwBS_IP) {
                                            m_dwBS_IP = 1L;
                                            if(m_dwBS_IP != 0L) {
                                                m_dwLastDB_IP = m_dwBS_IP;
                                            }
                                            if (true == mSystemSettings.getUseRemoteAccess()) {
                                                log.print("m_bLocalSuccess = false");
                                                m_bLocalSuccess = false;
                                                log.print("m_bOffSite = true");
                                                m_bOffSite = true;
                                                m_bUseBSSPort = false;

                                                int nRet = CheckRemoteAuth();
                                                if (9 == nRet) {
                                                    log.print("[onTimer] Communication Fail!");
                                                    log.print("ShowRemoteErr()");
                                                    ShowRemoteErr();
                                                }
                                            }
                                        } else {
                                            log.print("m_bOffSite = false");
                                            m_bOffSite = false;
                                            m_bUseBSSPort = true;
                                            log.print("m_bLocalSuccess = true");
                                            m_bLocalSuccess = true;
                                            // Local access: the BSS port is enabled before
                                            // StartReceiver, and the busy-macro flag is cleared
                                            // only on this path.
                                            StartReceiver();
                                            log.print("[onTimer] m_bIsBusyMacro = false");
                                            setFlagMacro(FlagMacro.BUSY_MACRO, false);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHANGEACCESS: {
                                log.print("[offsite] " + "TIMER_CHANGEACCESS ");
                                if(m_dwBS_IP == 1L && mSystemSettings.getUseRemoteAccess()) {
                                    m_bOffSite = true;
                                    log.print("[offsite] m_bOffSite = true");
                                    changeAccess();
                                }
                                else {
                                    log.print("[offsite] m_bOffSite = false");
                                    m_bOffSite = false;
                                    if(!getMACProfileInfo()) {
                                        log.print("[offsite] " + "TIMER_CHANGEACCESS getMACProfileInfo false");
                                        // A missing MAC profile with remote access on and
                                        // ACCESS_NETWORK (default 1) not equal to 2 sets the IP to
                                        // 1 and retries in 1 s. That retry then takes the off-site
                                        // branch above.
                                        if(mSystemSettings.getUseRemoteAccess() && (2 != SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1))) {
                                            log.print("[offsite] " + "TIMER_CHANGEACCESS ACCESS_LOCAL !=" );
                                            m_dwBS_IP = 1L;
                                            SetTimer(ITCData.TimerType.TIMER_CHANGEACCESS, 1000);
                                        } else {
                                            if(mStartState < 6) {
                                                m_bOffSite = false;
                                                setLaunch(0, -1);
                                            } else {
                                                log.print("[offsite] mStartState ===> " + mStartState);
                                                setLaunch(0, -1);
                                            }
                                        }
                                    }else {
                                        changeAccess();
                                    }
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECKAUTH: {
                                CheckAuth();
                            }
                            break;

                            case ITCData.TimerType.TIMER_GETRMSINFO: {
                                m_pRMS.m_dwBSIP = m_dwBS_IP;
                                if(m_struAdaptInfo.Address!=null){
                                    // Address must hold at least 6 bytes, the length copied into
                                    // the RMS MAC. The RMS socket is closed only when SendToRMS
                                    // succeeds.
                                    System.arraycopy(m_struAdaptInfo.Address,0,m_pRMS.m_byMyMAC,0,6);
                                }
                                if (false == m_pRMS.SendToRMS(0x2080, null, 0, true, 2000)) {
                                    log.print("[onTimer] Get GetOffsiteOptionStates Fail");
                                } else {
                                    m_pRMS.CloseRMSSocket();
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_GETSYNCINFO: {
                                if (true == m_bDownloadMode) {
                                    break;
                                }
                                GetDeviceOption(-1, -1);
                            }
                            break;

                            case ITCData.TimerType.TIMER_SENDENCPWD: {
                                CheckEncPwd();
                                // The password is cleared right after CheckEncPwd so it is not
                                // kept in memory.
                                m_szPassword = null;
                            }
                            break;

                            case ITCData.TimerType.TIMER_SEARCHBSRESET : {
                                m_bSearchBSFlag = true;
                            }
                            break;

                            case ITCData.TimerType.TIMER_BGDECODER : {
                                loadBackground(m_nRunRoomID);
                            }
                            break;

                            case ITCData.TimerType.TIMER_RMSCHECK: {
                                try {
                                    ITCData.TcAndroid_Net_Addr_Obj pNetAddrObj = mDBParser.getReceiverNetAddr();
                                    long iTargetVerCode = 0;

                                    if (m_struAdaptInfo.CurrentIpAddress != null)
                                        iTargetVerCode = (int) DBParser.ipToInt(m_struAdaptInfo.CurrentIpAddress);

                                    // When the update check succeeds, the pending notification and
                                    // progress dialog are dismissed first, then the prompt is
                                    // queued through timer 2 after 10 ms.
                                    if (true == m_pRMS.RMS_UpdateCheck(m_dwBS_IP, pNetAddrObj.byMAC, iTargetVerCode, m_struAdaptInfo.Address, false)) {
                                        StopNoti2();
                                        ((LauncherMainModule) mApp.getModuleManager().getModule(0)).dismissProgressDialog();
                                        ITCData.Noti2_Info info1 = new ITCData.Noti2_Info();
                                        info1.strTitle = "Notification";
                                        info1.strText = "Your control system has been updated.\nWolud you like to update this device now?";
                                        info1.bAlert = false;
                                        info1.nTimeout = -1;
                                        info1.btn1 = "Yes";
                                        info1.btn2 = "No";
                                        info1.bShowCore = false;
                                        info1.nModuleUsing = 201;
                                        SetTimer(ITCData.TimerType.TIMER_SHOWNOTI2, 10, info1);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECK_VACATION_OFF: {
                                if (true == m_bDownloadMode) {

                                    break;
                                }

                                // Polls every 500 ms while the vacation popup flag stays set; once
                                // it clears, the popup is closed and its type reset to 0.
                                if (m_bVacationPopUp) {
                                    SetTimer(ITCData.TimerType.TIMER_CHECK_VACATION_OFF, 500);
                                    SetSyncDeviceCounter();
                                } else {
                                    log.print("[CheckVacationOff]check vacation off and close VacationPopUp!!!");
                                    StopVacationPopUp();
                                    m_byTypePopUp = 0;
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_STARTUP_COMPLETED: {
                                // Room data and volume load only on-site with a known base-station
                                // IP.
                                if (0L != m_dwBS_IP && !m_bOffSite) {
                                    log.e("[Startup] ************* LoadRoomData ++ *********************");
                                    m_pRoomManager.LoadRoomData();
                                    log.e("[Startup] ************* LoadRoomData -- *********************");
                                    m_pVolumeManager.loadRoomVolume();
                                }
                                // pArrShortcuts must be non-null here; a NullPointerException
                                // would reach the outer catch and stop the thread.
                                if (pArrShortcuts.size() == 0) {
                                    pArrShortcuts = loadShortcuts();
                                }
                                // Runs 2 s later on the main thread, so it checks mbAppStoped
                                // again, since the app may have stopped in between.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mbAppStoped) {
                                            return;
                                        }
                                        RingToneTest();
                                        mSystemSettings.SendGetBatteryLevel();
                                    }
                                }, 2000L);
                                // Only URC models start the disk check of case 99, with no delay.
                                if (MODEL.bIsURCModel) {
                                    SetTimer(ITCData.TimerType.TIMER_CHECK_DF, 0);
                                }
                            }
                            break;

                            case ITCData.TimerType.TIMER_CHECK_DF: {
                                Bundle bundle = new Bundle();
                                // Once the DB has been downloaded, success is reported without
                                // measuring disk usage.
                                if (!m_bDBDownloaded) {
                                    float fUsedDiskSize = GetUsedDiskSize();
                                    log.print("TIMER_CHECK_DF : " + DFCheckCounter + "sec, Used : " + fUsedDiskSize);
                                    // keep polling while the used disk size still changes, up to 180 seconds
                                    if (fUsedDiskSize != fUsedDiskSizeBak && DFCheckCounter < 180) {
                                        fUsedDiskSizeBak = fUsedDiskSize;
                                        SetTimer(ITCData.TimerType.TIMER_CHECK_DF, 10000);
                                        DFCheckCounter += 10;
                                        break;
                                    }
                                    bundle.putBoolean("bInstallOK", mSystemSettings.checkSettingsDB());
                                    mSystemSettings.sendToRCSetup(137, bundle);
                                    break;
                                }
                                bundle.putBoolean("bInstallOK", true);
                                mSystemSettings.sendToRCSetup(137, bundle);
                            }
                            break;

                        }
                        // Short pause after each handled event so back-to-back requests do not
                        // spin the thread.
                        Thread.sleep(10);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    log.e("~~~ exit !!!");
                    try {
                        StackTraceElement[] msgs = e.getStackTrace();
                        for (StackTraceElement msg : msgs) {
                            log.sendToMCSMust("[TDC7100 Fail][TimerHandlerWorkThread] exception > " + msg.toString());
                        }
                    }catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    mThreadStop = true;
                    // reschedule the pending requests before the thread stops
                    try{
                        if(mRequest != null && mRequest.size() > 0){
                            Iterator<ITCData.EventInfo> iterator = mRequest.iterator();
                            while (iterator.hasNext()){
                                ITCData.EventInfo ei = iterator.next();
                                SetTimer(ei.cmd, 100);
                            }
                        }
                    }catch (Exception ex){

                    }
                    mRequest.clear();
                    break;
                }
            }
        }
		private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<ITCData.EventInfo>();
				
		
		// Reads "df /data" and returns the used size of the /data volume.
		float GetUsedDiskSize() {
			
			String DiskSize = "", DiskUsed = "", DiskFree = "", BlockSize = "";
	         Runtime rt = Runtime.getRuntime();
	 
	         try {
					Process proc = rt.exec("df /data");
					InputStream in = proc.getInputStream();
					InputStreamReader isr = new InputStreamReader(in);
					BufferedReader br = new BufferedReader(isr);
					
					for (;;) {
						String vol = br.readLine();
						if (vol == null)
							break;
						String[] vec = vol.split("\\s+");
						
						log.print(String.format("%s", vol));
						log.print(String.format("segs[0]=%s", vec[0]));
						// Only the row whose first column is "/data" is used; columns one to four
						// are read as size, used, free and block size.
						if (vec[0].equalsIgnoreCase(("/data"))) {
							DiskSize = vec[1];
							DiskUsed = vec[2];
							DiskFree = vec[3];
							BlockSize = vec[4];
							break;
						}
					}
				
				} catch (Exception e) {
					e.fillInStackTrace();
				}
				

				log.print(String.format("Size=%s, Used=%s, Free=%s, Blksize=%s", DiskSize, DiskUsed, DiskFree, BlockSize));
				String _pUsed = DiskUsed.replaceAll("M", "");
				_pUsed = _pUsed.trim();				
				// Only "M" and "G" suffixes are stripped, so "1.5G" yields 1.5 and "512M" yields
				// 512; the number stays in whatever unit df printed.
				float szUsed = Float.parseFloat(_pUsed.replaceAll("G", "").trim());
				return szUsed;
				
		}

		public void setEvent(ITCData.EventInfo evtInfo) {
			
			// the thread will end, return directly.
			if (mThreadStop) {
				return;
			}
			
			synchronized (mRequest) {
				// search request in the queue
				boolean isFound = false;
				if (mRequest != null && mRequest.size() > 0) {
					Iterator<ITCData.EventInfo> iter = mRequest.iterator();
					while (iter.hasNext()) {
						// Events match on cmd alone, so at most one request per cmd waits in the
						// queue and later ones with that cmd are dropped.
						if (iter.next().cmd == evtInfo.cmd) {
							isFound = true;
							break;
						}
					}
				}
				if (!isFound) {
					mRequest.addLast(evtInfo);
					mRequest.notifyAll();
				}
			}
		}


		public void stopThread() {
			try {
				// The flag is set before clearing so setEvent stops queuing during shutdown.
				mThreadStop = true;
				
				synchronized (mRequest) {
					mRequest.clear();
					// Queued events are discarded unprocessed; waking waiters lets them see the
					// stop flag.
					mRequest.notifyAll();
				}
				
				this.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
