package com.bratevo.tcandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.PowerManager;
import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnDM;
import com.bratevo.tcandroid.common.CConnDownload;
import com.bratevo.tcandroid.common.CConnMCS;
import com.bratevo.tcandroid.common.CConnReceiver;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.CConnReceiverESD;
import com.bratevo.tcandroid.common.FTPServerManager;
import com.bratevo.tcandroid.common.ITCSocket;
import com.bratevo.tcandroid.common.MuticastGroupManager;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.AlarmEvent;
import com.bratevo.tcandroid.data.BaseStationInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.module.datentime.NightModeDateNTime;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutJson;
import com.bratevo.tcandroid.module.thz.CThermostatManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.network.OnAccessChangeListener;
import com.bratevo.tcandroid.notification.DownloadSplash;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.notification.NotificationType4;
import com.bratevo.tcandroid.notification.NotificationWait0;
import com.bratevo.tcandroid.notification.NotificationWait1;
import com.bratevo.tcandroid.notification.UnableDownloadSplash;
import com.bratevo.tcandroid.utils.BitmapLoader;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.viewtype.DialogContentView;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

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
  public static boolean mbAppStoped = false;
  public static boolean m_bShowLog = true;
  public static boolean m_bWriteLog = false;
  public static int m_nCoreEvent = -1;
  public static int m_nMainEvent = -1;
  public static int m_nHeadEvent = -1;

  // ===========================================================
  // Global
  // ===========================================================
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
  public static final HashMap<Long, DialogContentView> sDlgMap = new HashMap<Long, DialogContentView>();

  private static boolean rebootTest = false;
  private static boolean factoryResetTest = false;

  // Multicast Group
  public static MuticastGroupManager mMulticastGroupManager = new MuticastGroupManager();

  // Shortcut Related data
  public ShortcutJson mShortcutJson;

  public static boolean m_bDBDownloaded = false;

  private int mOptRoomID;
  private int mOptDeviceID;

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
  private int m_nSNPServiceID = -9;
  private boolean m_bRunShortcuts = false;
  public long m_lSysTimeDiff = 0;
  /////////////////////////////////////////////////////////////////
  // Provisioning, DM, BS Registration Context Value
  private int m_byRegDevContext = 0;
  private int m_nSendDelayCount = 0;
  private long m_dwRecvServerIP = 0;

  ///////////////////////////////////////////////////////////////
  ///MRC Popup
  public boolean m_bVacationPopUp = false;
  public boolean m_bAlarmPopUp = false;
  public boolean m_bEventPopUp = false;
  private int m_byTypePopUp = 0;
  public boolean m_bVolPopupProcess = false;
  public boolean m_bDMSVolume = true;

  private int m_nSendErrCnt = 0;
  private boolean m_bCheckVacation = false;

  public boolean m_bTextMacroStat = false;
  public boolean m_bLightScenes = false;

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
  boolean m_bRemoteLog = false;

  public boolean m_bSocketLock = false;
  public boolean m_bSocketConn = false;
  public int m_nLocalNetErrCnt = 0;
  public int m_nClientID = -1;
  public boolean m_bCheckAuth = false;
  public boolean m_bCheckRemoteAuth = false;
  public boolean m_bDownloadMode = false;
  private int m_nAuthRetryCount = 0;
  /**
   * This is a blank final with no initializer, so every constructor must assign it exactly once or
   * the class does not compile. The same holds for the two MACRO_FLAG_MCS_SEND fields and
   * mLockMacro below.
   */
  private final int AUTH_RETRY_MAX_COUNT;
  public boolean m_bCCCPowerMacro;

  int m_nSocketErrCnt;
  public long m_dwBS_IP;
  public long m_dwLastDB_IP;
  public String m_szBSIP;
  public boolean m_bCheckRMS;
  public BaseStationInfo mBaseStationInfo;
  public boolean m_bSearchBS;
  public int m_nGetSyncCnt;
  public boolean m_bLocalSuccess;
  public boolean m_bLoadUserData;
  public boolean m_bFactoryMode;
  int m_nStartupRetry;
  public int m_nRecvStep;
  public int m_wCmd;
  public int m_nPFileCnt;
  public boolean m_bProcessingPowerOFF;
  public boolean m_bIsBusyMacro;
  boolean m_bLoginProcess;
  public boolean m_bLoginLock;
  public int m_nLoginLockCnt;
  public boolean m_bNoNeedBtnUp;
  public int m_nCommErrCnt;
  public String m_szTempRemotePwd;

  public boolean m_bRMSEnable;
  boolean m_bFileProcess;
  boolean m_bNetworkConnect;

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
  public byte[] m_byButtonState = new byte[1];

  public int m_nTriggerCode;
  public int m_nRunRoomID;
  public int m_nRunDeviceID;
  public int m_nRealPrevDeviceID;
  public int m_nCurrPage;
  public int m_nCurrModule;

  public ArrayList<ITCData.TcAndroid_MultiCFG> m_pArrMultiCFG;
  public String m_szMultiProfileName;
  public String m_szMyProfileName;

  // DB validity timer
  public Timer m_DBValid;
  /**
   * A TimerTask can be scheduled only once, and a cancelled Timer accepts no more tasks, so
   * restarting the check needs new instances of both.
   */
  public TimerTask m_DBValidTask;
  public int m_nDBValidTimerCnt;
  public boolean m_bProvFirst;

  public int m_nAuthID;
  public String m_szPassword;
  public String m_szRemotePwd;

  private byte[] m_pRtnKeyCode;
  private int m_nRtnKeyCodeLen;
  public int m_nCheckSumKeyCode;
  public boolean m_bEnableSecu;
  public int m_nDisconnectCnt;

  public String m_szSunrise;
  public String m_szSunset;
  public boolean m_bSyncTimeOK;

  boolean m_bIsSynced;
  boolean m_bIsDMSSrc;
  boolean m_bIsLinked;

  public int m_nTHZDevice;
  public boolean m_bDiscovery;
  public boolean m_bDrawEnd;
  public int m_bDrawSuccess;
  public boolean m_bFactoryStart;

  public boolean m_bShowPwdKeyboard;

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

  //shortcuts
  public ArrayList<CShortcutsInfo> pArrShortcuts;

  BroadcastReceiver mBroadcastReceiver;
  private boolean m_bReqScreenOptRestore;
  private int m_nProtectCount;
  private boolean m_bProtectEvent;
  private boolean m_isAlloc;
  private float fUsedDiskSizeBak;

  private boolean m_bJumpSpecialNowPlaying;
  public boolean fDeviceManagerRegistraionFinish;
  private Handler cameraViewHandler;
  private HashMap<Integer, Bitmap> blurBackgroundMap;
  public int backOffDSUpdate;
  public int intervalDSUpdate;
  private int refreshBSCnt;
  public Handler m_SetWakeupLCD;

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
  private int hardDownRepeat;


  /**
   * Iteration sees a snapshot, so a listener may add or remove listeners while being notified
   * without a ConcurrentModificationException. Every add or remove copies the whole array.
   */
  private CopyOnWriteArrayList<OnAccessChangeListener> mOnAccessChangeListeners;
  TCKeyboard mKeyboardSystemAccessCode;

  private TCApp mApp;

  //macro
  private final int MACRO_FLAG_MCS_SEND_DELAY;
  private final int MACRO_FLAG_MCS_SEND_INTERVAL;
  /**
   * Each of these three lines holds one value per macro state, always in the same order: Busy,
   * BusyRemote, SendBtnState, SceneAction, IsRequest. Adding a state means adding a field to all
   * three lines.
   */
  private StackTraceElement[] mLastMacroTraceBusy, mLastMacroTraceBusyRemote, mLastMacroTraceSendBtnState, mLastMacroTraceSceneAction, mLastMacroTraceIsRequest;
  /**
   * Because the lock is reentrant, the thread holding it may lock again. Each lock() needs its own
   * unlock(), normally in a finally block, or other threads stay blocked.
   */
  private final ReentrantLock mLockMacro;
  private long mLastMacroEnableUptimeBusy, mLastMacroEnableUptimeBusyRemote, mLastMacroEnableUptimeSendBtnState, mLastMacroEnableUptimeSceneAction, mLastMacroEnableUptimeIsRequest;
  private long mLastSendToMcsUptimeBusy, mLastSendToMcsUptimeBusyRemote, mLastSendToMcsUptimeSendBtnState, mLastSendToMcsUptimeSceneAction, mLastSendToMcsUptimeIsRequest;

  int m_nWaitTime;
  private int mLcdCmd;
  private BroadcastReceiver mLcdOffReceiver;
}
