package com.bratevo.tcandroid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import com.google.gson.GsonBuilder;
import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.common.MuticastGroupManager;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.BaseStationInfo;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.datentime.NightModeDateNTime;
import com.bratevo.tcandroid.module.setup.SetupMainModule;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutDevice;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutJson;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutRoom;
import com.bratevo.tcandroid.network.OnAccessChangeListener;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.notification.NotificationWait0;
import com.bratevo.tcandroid.notification.NotificationWait1;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.utils.TimeCheck;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds runtime state flags and UI-forwarding helpers. At construction it wires up the LCD-off
 * receiver, the camera service connection and the status-bar time listener.
 */
public class TCCore{
	private static final Logger log = new Logger(
			TCCore.class.getSimpleName(), Logger.Levels.DEBUG);

	public final static ITCData.TCModel MODEL = new ITCData.TCModel();

	private static boolean rebootTest = false;
	private static boolean factoryResetTest = false;

	public static MuticastGroupManager mMulticastGroupManager;

	private CamService m_CamService;

	public int mStartState = -1;

	public SystemSettings mSystemSettings = null;
	public NightModeDateNTime mNightModeDateNTime = null;

	private EventWait mSendToBSWait = null;

	private final int AUTH_RETRY_MAX_COUNT = 5;

	public boolean m_bCCCPowerMacro = false;
	int m_nSocketErrCnt = 0;
	public long m_dwBS_IP = 0L;
	public long m_dwLastDB_IP = 0L;
	public String m_szBSIP = "";
	public boolean m_bCheckRMS = false;
	public BaseStationInfo mBaseStationInfo = new BaseStationInfo();
	public boolean m_bSearchBS = false;
	public int m_nGetSyncCnt = 0;
	public boolean m_bLocalSuccess = false;
	public boolean m_bLoadUserData = false;
	public boolean m_bFactoryMode = false;
	int m_nStartupRetry = 0;
	public int m_nRecvStep = -1;
	public int m_wCmd = -1;
	public int m_nPFileCnt = 0;
	public boolean m_bProcessingPowerOFF = false;
	public boolean m_bIsBusyMacro = true;
	boolean m_bLoginProcess = false;
	public boolean m_bLoginLock = false;
	public int m_nLoginLockCnt = 0;
	public boolean m_bNoNeedBtnUp = false;
	public int m_nCommErrCnt = 0;
	public String m_szTempRemotePwd = "";
	public boolean m_bRMSEnable = false;
	boolean m_bFileProcess = false;
	boolean m_bNetworkConnect = true;
	public boolean m_bSendPacket = false;
	public boolean m_bSendBtnStat = false;
	public boolean m_bIsBusyMacro_Remote = false;
	public int m_nBtnDwnSndCnt = 0;
	public int m_nBtnUpSndCnt = 0;
	public boolean m_bRsrvUPSnd = false;
	public boolean m_bDBProcess = false;
	public boolean m_bTCLVolume = false;

	public int m_nTriggerCode = -1;
	public int m_nRunRoomID = -1;
	public int m_nRunDeviceID = -1;
	public int m_nRealPrevDeviceID = -1;
	public int m_nCurrPage = -1;
	public int m_nCurrModule = 0;

	/**
	 * When there is no main activity the message is dropped, not queued. A delay of 0 means the
	 * timer fires at once.
	 */
	public void send2UI(int nMSG, Object obj) {
		MainActivity mainActivity = TCApp.getMainActivity();
		if (mainActivity != null) {
			mainActivity.SetUiTimer(nMSG, 0, obj, null);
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
	private byte[] m_pRtnKeyCode = null;
	private int m_nRtnKeyCodeLen = -1;
	public int m_nCheckSumKeyCode = 0;
	public boolean m_bEnableSecu = true;
	public int m_nDisconnectCnt = 0;
	public String m_szSunrise = "";
	public String m_szSunset = "";
	public boolean m_bSyncTimeOK = false;
	boolean m_bIsSynced = true;
	boolean m_bIsDMSSrc = true;
	boolean m_bIsLinked = true;
	public int m_nTHZDevice = -1;
	public boolean m_bDiscovery = true;
	public boolean m_bDrawEnd = false;
	public int m_bDrawSuccess = -1;
	public boolean m_bFactoryStart = false;
	public SetupMainModule mSetupMainModule = null;
	public boolean m_bShowPwdKeyboard = true;

	private NotificationType1 mVacationPopUp = null;
	public NotificationType0 mNotificationType0 = null;
	public NotificationType1 mNotificationType1 = null;
	public NotificationType2 mNotificationType2 = null;
	public NotificationType3 mNotificationType3 = null;
	public NotificationWait0 mNotificationWait0 = null;
	public NotificationWait1 mNotificationWait1 = null;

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
	
	public boolean m_bConnToRemoteShow = false;
	public boolean m_bNotConnNotiShow = false;
	public boolean m_bConnToLocalShow = false;
	public boolean m_bWeakNotiShow = false;

	public boolean m_bWifiMsg = false;
	
	public boolean m_bWifiDisconnect = false;
	public ArrayList<CShortcutsInfo> pArrShortcuts = new ArrayList<CShortcutsInfo>();

	BroadcastReceiver mBroadcastReceiver = null;

	private boolean m_bReqScreenOptRestore = false;

	private int m_nProtectCount = 0;
	private boolean m_bProtectEvent = false;

	private boolean m_isAlloc = false;
	private float fUsedDiskSizeBak = 0.0f;

	private boolean m_bJumpSpecialNowPlaying = false;

	public boolean fDeviceManagerRegistraionFinish = false;

	private Handler cameraViewHandler = null;

	private HashMap<Integer, Bitmap> blurBackgroundMap = new HashMap<Integer, Bitmap>();

	public int backOffDSUpdate   = 60;
	/**
	 * 24*60*60 is 86400, one day if counted in seconds.
	 */
	public int intervalDSUpdate  = 24*60*60;
	private int refreshBSCnt = 0;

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

	private RandomAccessFileEX is = null;

    private int hardDownRepeat  = 0 ;

    /**
     * A copy-on-write list lets listeners be added or removed while it is being iterated, without
     * a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnAccessChangeListener> mOnAccessChangeListeners = new CopyOnWriteArrayList<OnAccessChangeListener>();

    TCKeyboard mKeyboardSystemAccessCode = null;

    private final int MACRO_FLAG_MCS_SEND_DELAY = 60000;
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

	 		// Only the first room whose id matches the running room is read, because the loop
	 		// breaks after it. Slots in the result keep their order by index, not by the stored
	 		// position.
	 		if (room.id != currentRoomID) continue;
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
}
