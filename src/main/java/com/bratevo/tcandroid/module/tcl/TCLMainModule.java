package com.bratevo.tcandroid.module.tcl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.custom.CustomSeekBar;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.tcl.data.ButtonData;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.ImageData;
import com.bratevo.tcandroid.module.tcl.data.LabelData;
import com.bratevo.tcandroid.module.tcl.data.LabelFont;
import com.bratevo.tcandroid.module.tcl.data.ListControl;
import com.bratevo.tcandroid.module.tcl.data.ListData;
import com.bratevo.tcandroid.module.tcl.data.MultiButtonData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.Rui.RUI_CMD;
import com.bratevo.tcandroid.module.tcl.data.Rui.RUI_SET_PROPERTIES;
import com.bratevo.tcandroid.module.tcl.data.Rui.RUI_WIDGET_EVENTS;
import com.bratevo.tcandroid.module.tcl.data.TCLCommMap;
import com.bratevo.tcandroid.module.tcl.data.TCLCommMap.CmdMessage;
import com.bratevo.tcandroid.module.tcl.data.TCLCommMap.CmdSetContent;
import com.bratevo.tcandroid.module.tcl.data.TCLCommMap.CmdSetHKey;
import com.bratevo.tcandroid.module.tcl.data.TCLCommMap.CmdSetValue;
import com.bratevo.tcandroid.module.tcl.data.TCLCommMap.TCLComm;
import com.bratevo.tcandroid.module.tcl.data.TCLDBParser;
import com.bratevo.tcandroid.module.tcl.data.TCLManager;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.module.tcl.data.TCLMap.DeviceData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap.PageData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap.WidgetComData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap.WidgetInfo;
import com.bratevo.tcandroid.module.tcl.data.TCLSocket;
import com.bratevo.tcandroid.module.tcl.data.UpdateData;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Adpater_List;
import com.bratevo.tcandroid.module.tcl.widget.TCL_BitmapControl;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Button;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Gesture;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_HybridProgress;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Image;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Label;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_List_Horizontal;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_List_Vertical;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_MultiButton;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Progress_Horizontal;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Progress_Vertical;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Slider_Horizontal;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Slider_Vertical;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class TCLMainModule extends EventFragment {

	public static final int CMD_TCL_ASYNC_LOAD = 200;

	private static final int MSG_TCL_INDEX_START = 1300;
	public static final int MSG_TCL_SHOW_VIEWPAGER = MSG_TCL_INDEX_START;
	public static final int MSG_TCL_CONFIG_CHANGED = MSG_TCL_INDEX_START + 1;

	private static final int HANDLE_MESSAGE_SHOW_UNABLE_TO_DISPLAY_KIOSK_MODE = 0;
	private static final int HANDLE_MESSAGE_HIDE_UNABLE_TO_DISPLAY_KIOSK_MODE = 1;

	public static String datPath = "/mnt/sdcard/tcmobile/data/TwoWay/";

	public static Double m_dTCLWidthRate = 0.0;
	public static Double m_dTCLHeightRate = 0.0;
	public static Double m_dTCLFontRate = 0.0;

	public static float fElevation = 0;
	public static float new_fElevation = -1;
	public static boolean m_bElevation = true;

	private AbsoluteLayout TCL_Client;
	public TCLDBParser m_pTCLDB;
	public boolean bIsOffSite;

	public final short CMD_UI_LCD_ON = 43;
	public final short CMD_UI_LCD_OFF = 44;

	public String tway_data_file;
	public String tway_device_ip;
	public String tway_device_port;
	public String tway_server_ip;
	public String tway_zone_num;
	public String tway_device_name;
	public String tway_param_len;
	public String tway_param;
	public String tway_device;
	public String tway_module_tcl;
	public String tway_room_name;
	// Interface type: 2 = UDP, 3 = multicast, 4 = broadcast, 5 = serial port
	public int tway_IfType = 1;
	public String strOffSiteIP = "203.0.113.10";
	public int nOffSitePort = 60006;

	private View mRoot;

	private final String NOTI_TITLE_ERROR = "Error";
	private final String NOTI_TITLE_NOTIFICATION = "Notification";
	private final String NOTI_TITLE_KIOSK_MODE = "Kiosk Mode";
	private final String NOTI_CONTENT_PLEASE_WAIT = "Please Wait....";
	private final String NOTI_CONTENT_FAILED_TO_LAUNCH_SYSTEM_ERROR = "Failed to Launch: System Error";
	private final String NOTI_CONTENT_FAILED_TO_LAUNCH_UI_ERROR = "Failed to Launch: UI Error";
	private final String NOTI_CONTENT_EXCEEDED_THE_MAX_CLIENTS = "Exceeded the Max clients.";
	private final String NOTI_CONTENT_UNABLE_TO_CONNECT = "Unable to connect to two-way device.";
	private final String NOTI_CONTENT_UNABLE_TO_CONNECT_KIOSK = "Unable to connect.";
	private final String NOTI_CONTENT_UNABLE_TO_DISPLAY_KIOSK_MODE = "Unable to display kiosk mode";

	private final int NOTI_FLAG_ERROR = 29092;

    public boolean isAbleBitmap = true;

    private boolean bSucceedEvent = true;

    private double defaultWidth = 0f;
    private double defaultHeight = 0f;

    private int m_nPage = -1;
    private int m_nType = -1;

    private int m_iTclClientHeight = 0;

    private boolean m_bOrientalPortFixed = false;
    private boolean m_bHoldingOriental = false;

	// 화면이 success되기전에 updateData호출되는 문제점 보완
	private boolean bIsViewLoading = false;
	private int MAX_DELAY_COUNT = 400;	// max 4초 대기
	private boolean bIsClearListItem = false;

    public boolean bIsStartUp = true;
	public boolean bIsGesture = false;
	public boolean bIsSlider = false;

    public TCLComm comm = null;
    private ArrayList<WidgetInfo> arrWidgetInfo = new ArrayList<WidgetInfo>();
    public TCL_BitmapControl tcl_bmap = null;

    public int m_bHBtnSimul = 0;		// 0:false, 1:true

	private int mHorzListItemCnt = 0;

    private boolean bEvents = false;
    private int nProgress = -1;

	private int sliderEvent = 0;

	//--------------------
	// Gesture
	//--------------------
	private ArrayList<TCL_Widget_Gesture> arrGesture = new ArrayList<TCL_Widget_Gesture>();

	private Thread				m_Thread = null;
	private boolean				m_bIsThreadStop = false;

	private boolean bSetnoti = false;
	private boolean bUnableToDisplayKioskMode = false;

    private int nModuleStep = -1;

	// SCREEN_ON, OFF Broadcast
	private BroadcastReceiver mBroadcastReceiver = null;

	private boolean mIsScreenOn = true;

	public boolean isConfigurationChanged = false;

	private TCKeyboard keyboard = null;

	private ArrayList<LabelFont> mLabelFonts = new ArrayList<>();
	private LabelMarqueeManager mLabelMarqueeManager = new LabelMarqueeManager(getContext());

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	private long mLastErrorTime = 0;

	private ArrayList<NotificationType1> mNotifications = new ArrayList<NotificationType1>();
	private MyHandler mHandler = new MyHandler(this);

	public boolean bHasOneOriental = false;
	public boolean bHasCurrentModeData = false;
	public boolean bIsStartShowPage = false;

	private float m_fMoveX = 0;
	private float m_fMoveY = 0;

	int nAction = -1;
	int iTouchX = 0;
	int iTouchY = 0;
	boolean bAbleMoveSlider = false;
	int iStartProgress = -1;
	int iEndProgress = -1;
	int iStatusSlider = 1;
	final int SLIDER_START = 0;
	final int SLIDER_CHANGE = 1;
	final int SLIDER_END = 2;

	int nPrvPos = -1;

	public TCLMainModule() {
		super(true);
	}

	@Override
	public void updateView() {
		log.d("updateView()");
		initView();
		setNoti();
		initmodule();
	}

	@Override
	public void handleUIMessage(Message msg) {
		switch(msg.what) {
			case MSG_TCL_SHOW_VIEWPAGER:
				HideWaiting();
				TCApp.getStatusBar().setPageInfo(null);

				TimeCheck.print("TCL Show");
				MainModule.IS_INITIALIZING_MAIN = false;
				break;

			case MSG_TCL_CONFIG_CHANGED:
				if (showData(m_nPage, true)) {
					onConfigurationChanged(m_pTCLDB.arrDevice.get(m_nType).arrPage.get(m_nPage));
				}
				isConfigurationChanged = false;
				break;

			default:
				break;
		}

	}

	@Override
	public void handleWorkThread(int msg, Object obj) {
		switch(msg) {
			case CMD_TCL_ASYNC_LOAD:
				if(getState() == ITCData.FragmentState.QUIT || getState() == ITCData.FragmentState.DESTROYED || getState() == ITCData.FragmentState.DESTROYEDVIEW) {
					log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD fragment finished 1. state : " + getState());
					return;
				}

				mData.getInt("nDeviceID", 0);

				log.d("tway_IfType : " + tway_IfType);

				switch (tway_IfType) {
					case 2:
						tway_device_ip = String.format("%s/udp", tway_device_ip);
						break;
					case 3:
						tway_device_ip = String.format("%s/mcast", tway_device_ip);
						break;
					case 4:
						tway_device_ip = String.format("%s/bcast", tway_device_ip);
						break;
					case 5:
						if (tway_device_ip.equals("0.0.0.0"))
							tway_device_ip = String.format("/dev/ttyS%d", Long.parseLong(tway_device_port));
						else
							tway_device_ip = String.format("%s/dev/ttyS%d", tway_device_ip, Long
									.parseLong(tway_device_port));
						break;
					default:
						break;
				}

				log.d("-------------------------------------------------------------");
				log.d(String.format("BS_IP           : [%s]", tway_server_ip));
				log.d(String.format("*.dat file Name : [%s]", tway_data_file));
				log.d(String.format("TWAY IP, port   : [%s],[%s]", tway_device_ip, tway_device_port));
				log.d(String.format("Zone Num        : [%s]", tway_zone_num));
				log.d(String.format("Device Name     : [%s]", tway_device_name));
				log.d(String.format("User ParamLen   : [%s]", tway_param_len));
				log.d(String.format("User Param      : [%s]", tway_param));
				log.d(String.format("Tcl Name        : [%s]", tway_module_tcl));
				log.d(String.format("reserved        : [%s]", tway_device));
				log.d(String.format("Room name       : [%s]", tway_room_name));
				log.d("-------------------------------------------------------------");

				comm = new TCLComm(this);

				if (bIsOffSite) {
					strOffSiteIP = mCore.m_szOffSiteIP;
					nOffSitePort = mCore.m_nOffSitePort;

					log.d(String.format("Off-Site IP        : [%s]", strOffSiteIP));
					log.d(String.format("Off-Site PORT      : [%d]", nOffSitePort));
				}

				try {

					m_pTCLDB = null;
					if (TCCore.MODEL.bIsURCModel) {
						m_pTCLDB = TCLDBParser.FindTclDB(tway_data_file, mApp);
					}

					if(m_pTCLDB != null) {
						Util.Log2("*** m_pTCLDB = not null");
					}

					if (m_pTCLDB == null) {
						String tclPath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + ".data/TwoWay/" + tway_data_file;

						m_pTCLDB = new TCLDBParser();
						m_pTCLDB.Init(tclPath, mApp);
					}

					String mLibPathLegacy = mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(), 0).dataDir + "/lib/librandompool_tcandroid.so";
					log.d(mLibPathLegacy);

					int moduleId = mApp.getModuleManager().getTopRunning();
					if(moduleId != 13) {
						log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD fragment finished. moduleId : " + moduleId);
						return;
					}

					if(getState() == ITCData.FragmentState.QUIT || getState() == ITCData.FragmentState.DESTROYED || getState() == ITCData.FragmentState.DESTROYEDVIEW) {
						log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD fragment finished 2. state : " + getState());
						return;
					}

					TCLManager.getInstance().setSocketListener(new TCLSocket.TCLSocketListener() {
						@Override
						public void onStart() {
							log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onStart()");

							log.d("send handshake");
							TCLManager.getInstance().send(TCLManager.getInstance().generateHandShakePacket());
						}

						@Override
						public void onStop() {
							log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onStop()");
						}

						@Override
						public void onConnect(String ip, int port) {
							log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onConnect() ip : " + ip + ", port : " + port);

							if (TCLManager.getInstance().isOffSite()) {
								strOffSiteIP = ip;
								nOffSitePort = port;
							} else {
								tway_server_ip = ip;
							}

							mLastErrorTime = 0;
						}

						@Override
						public void onError() {
							long curTime = SystemClock.uptimeMillis();

							if (mLastErrorTime == 0) {
								mLastErrorTime = curTime;
								return;
							}

							log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onError() errorTime : " + (curTime - mLastErrorTime));
							if (curTime - mLastErrorTime >= 60 * 1000) {
								showUnableToConnect();
							}
						}

						@Override
						public void onReceive(RUI_CMD cmd, byte[] bData) {
							log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onReceive() cmd : " + cmd);

							if (resetBackOff(cmd, bData)) {
								hideUnableToDisplayKioskMode();
							}
						}

						@Override
						public void onSend(int cmd) {
							log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onSend() cmd : " + cmd);

							if (cmd == CMD_UI_LCD_OFF) {
								if (mWakeLock.isHeld()) {
									mWakeLock.release();
									log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD SocketListener.onSend() wakelock release");
								}
							} else if (cmd == RUI_CMD.CMD_Launch.ordinal()) {
								quitNotification();
							}
						}
					});

					log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD isOffSite : " + TCLManager.getInstance().isOffSite());
					TCLManager.getInstance().connect();
				} catch (Exception e) {
					log.d("handleWorkThread() CMD_TCL_ASYNC_LOAD Exception e : " + e);
					e.printStackTrace();

					showUnableToConnect();
				}

				SetUiTimer(MSG_TCL_SHOW_VIEWPAGER, 0, null);

				break;
		}
	}

//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		log.setModule("TCLMainModule");

		mPowerManager = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"TCAndroid:TCLMainModule");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.tcl_module_main, container, false);

        TCL_Client = (AbsoluteLayout) mRoot.findViewById(R.id.URC_Client);

        initView();
		setNoti();

    	TCLManager.getInstance().setTclMainModule(this);

        initmodule();

		PowerManager pm = (PowerManager)TCApp.getInstance().getSystemService(Context.POWER_SERVICE);
		if(pm != null) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH)
				mIsScreenOn = pm.isInteractive();
			else
				mIsScreenOn = pm.isScreenOn();
		}

		String path = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + ".data/Room/";
		String fileName = mDBParser.getRoomData(mCore.m_nRunRoomID).info.obj.background.replace("R:", "");

		String imagePath = path + fileName;

		boolean isBlur = isBackgroundBlur;

		if(KioskHelper.getInstance().isKiosk()) {
			mApp.getIntercomManager().initIntercomClient();

			if (TCApp.getMenuBar() != null) {
				TCApp.getMenuBar().hideIntercomMenuBtn();
			}

			isBlur = false;
		}

		getBackgroundManager().setIsBlur(isBlur);
		getBackgroundManager().loadBackground(imagePath, isBlur, true, false, 0, false);

        return mRoot;
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

    	isConfigurationChanged = true;

		initView();

		if(bSetnoti) {
			setNoti();
		} else if(bUnableToDisplayKioskMode) {
			showUnableToDisplayKioskMode();
		}

		SetUiTimer(MSG_TCL_CONFIG_CHANGED, 0, null);
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

		for(int i=0; i<arrGesture.size(); i++) {
			arrGesture.get(i).onTouchEvent(ev);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		log.d("onHiddenChanged hidden : " + hidden);

		if(hidden)
			quitNotification();

		if(hidden) {
			getBackgroundManager().clear();
		} else {
			String path = TCLManager.getInstance().getBackgroundImagePath();
			if(path != null)
				getBackgroundManager().loadBackground(path, true, false, true, 6000, false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		log.d("onDestroyView()");

		KillThreadTimer(CMD_TCL_ASYNC_LOAD);

		TCLManager.getInstance().clear();

		initView();

		nModuleStep = 0;

		if (m_pTCLDB != null) {
			m_pTCLDB.device = null;
			m_pTCLDB = null;
		}

		arrWidgetInfo.clear();

		mCore.kill2UI(110);

		quitNotification();

		if (keyboard != null) {
			keyboard.quit();
			keyboard = null;
		}

		if(TCCore.MODEL.bIsURCModel)
			TCLDBParser.LoadTclDB(tway_data_file, mApp);

		if(TCCore.MODEL.mID == 49672 || TCCore.MODEL.mID == 50432) {
			log.d("UnregistBroadcastReceiver");
			UnregistBroadcastReceiver();
		}

		finalizeMarqueeLabel();
	}

	public void initmodule() {
		log.d("initmodule()");

		mCore.m_nCurrModule = 13;

		if(tcl_bmap == null)
			tcl_bmap = new TCL_BitmapControl(this);

    	bIsOffSite = mCore.m_bOffSite;

		if (comm != null) {
			log.d("initmodule: try to stop old tcl comm object");
			comm.finalize2();

			log.d("initmodule: stopped old tcl comm object");
		}

    	TCLManager.getInstance().clear();

    	bIsStartUp = true;

		Bundle bundle = mData;

		log.d("mData : " + bundle);

		tway_server_ip = bundle.getString("dwBS_IP");
		tway_module_tcl = bundle.getString("szTclName");
		tway_device_ip = bundle.getString("dwTWAY_IP");
		tway_device_port = bundle.getString("dwTWAY_PORT");
		tway_zone_num = bundle.getString("dwZone_Num");
		tway_data_file = bundle.getString("szDatName");
		tway_device_name = bundle.getString("szDeviceName");
		tway_param_len = bundle.getString("byParamLen");
		tway_param = bundle.getString("byParam");
		tway_device = bundle.getString("tway_device");
		tway_IfType = bundle.getInt("byType");
		tway_room_name = bundle.getString("szRoomName");

		if (tway_server_ip.equals("0.0.0.0") && tway_IfType != 5) {
			tway_server_ip = DBParser.getIPAddress(CConnProv.swap((int) mCore.m_dwBS_IP));
		}

		try {
            String [] Str = this.tway_data_file.split("\\/");
            tcl_bmap.init(Str[0]);
		} catch (Exception e) {
			e.printStackTrace();
			quit();
		}

		htHKey.clear();

        setThreadEvent(CMD_TCL_ASYNC_LOAD);

		if(TCCore.MODEL.mID == 49672 || TCCore.MODEL.mID == 50432) {
			log.d("RegistBroadcastReceiver");
			RegistBroadcastReceiver();
		}
	}

	private void setNoti() {
		log.d("setNoti()");

		if(mRoot.findViewById(R.id.noti_view) != null) {
			Typeface tf = ClassCommon.getFont(mApp);
			TextView title = (TextView)mRoot.findViewById(R.id.tv_title);
			title.setTypeface(tf);
			title.setTextColor(getResources().getColor(R.color.white));
			title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title_1))));
			title.setText(NOTI_TITLE_NOTIFICATION);

			TextView contents = (TextView)mRoot.findViewById(R.id.tv_contents);
			contents.setTypeface(tf);
			contents.setTextColor(getResources().getColor(R.color.light_gray));
			contents.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));
			contents.setText(NOTI_CONTENT_PLEASE_WAIT);

			ProgressBar bar = (ProgressBar)mRoot.findViewById(R.id.progress_bar);
			bar.setVisibility(View.VISIBLE);
		}

		bSetnoti = true;
	}

	private void showUnableToDisplayKioskMode() {
		bUnableToDisplayKioskMode = true;

		if(Looper.myLooper() == Looper.getMainLooper()) {
			View view = mRoot.findViewById(R.id.noti_view);

			if(view != null) {
				Typeface tf = ClassCommon.getFont(mApp);
				TextView title = (TextView) mRoot.findViewById(R.id.tv_title);
				title.setTypeface(tf);
				title.setTextColor(getResources().getColor(R.color.white));
				title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title_1))));
				title.setText(NOTI_TITLE_KIOSK_MODE);

				TextView contents = (TextView) mRoot.findViewById(R.id.tv_contents);
				contents.setTypeface(tf);
				contents.setTextColor(getResources().getColor(R.color.light_gray));
				contents.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));
				contents.setText(NOTI_CONTENT_UNABLE_TO_DISPLAY_KIOSK_MODE);

				ProgressBar bar = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
				bar.setVisibility(View.INVISIBLE);

				view.setVisibility(View.VISIBLE);

				log.d("showUnableToDisplayKioskMode()");
			}
		} else {
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_UNABLE_TO_DISPLAY_KIOSK_MODE);
		}
	}

	private void hideUnableToDisplayKioskMode() {
		if(Looper.myLooper() == Looper.getMainLooper()) {
			View view = mRoot.findViewById(R.id.noti_view);

			if(view != null) {
				view.setVisibility(View.GONE);
			}

			bUnableToDisplayKioskMode = false;

			log.d("hideUnableToDisplayKioskMode()");
		} else {
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_HIDE_UNABLE_TO_DISPLAY_KIOSK_MODE);
		}
	}

//---------------------------------------------------------------------------------------------
//view control
//---------------------------------------------------------------------------------------------
	private void initView() {
		log.d("function [TCLMainActiviy:initView] start");

		mHorzListItemCnt = 0;
		sliderEvent = 0;
		nProgress = -1;

		arrWidgetInfo.clear();
		arrGesture.clear();

		TCL_Client.removeAllViews();

		nModuleStep = 1;
	}

	public void playBeep() {
		mCore.PlayHapticBeep();
	}

	public void onConfigurationChanged(PageData page) {
		log.d("onConfigurationChanged()");
		log.d("The name of the page displayed after rotating the screen : " + page.strPageName);
		log.d("page.nDeviceType : " + page.nDeviceType);


		try {
			CmdMessage msg = new CmdMessage();
			msg.strId = page.strPageName;
			msg.strHandler = "orientation_handler";
			msg.nParam = page.nDeviceType - 1;
			msg.nParam2 = -2;
			msg.nEventType = RUI_WIDGET_EVENTS.WIDGET_CLICK.ordinal();

			log.d("send orientation");
			TCLManager.getInstance().send(msg.getBytes());
		} catch (Exception e) {
			log.d("onConfigurationChanged() error : " + e);
		}
	}

	private void updateListView() {
		if (arrWidgetInfo.size() < 0)
			return;

		for(int k = 0; k < arrWidgetInfo.size(); k++) {
			boolean bHorz = arrWidgetInfo.get(k).widgetHorz;

			// list
			if(arrWidgetInfo.get(k).widgetType == 6) {
				if (bHorz) {
					TCL_Widget_List_Horizontal list = (TCL_Widget_List_Horizontal)arrWidgetInfo.get(k).widget;
					updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PLISTDATAPRINT, "", list.getPosition());
				} else {
					TCL_Widget_List_Vertical list = (TCL_Widget_List_Vertical) arrWidgetInfo.get(k).widget;
					updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PLISTDATAPRINT, "", list.getPosition());
				}
			}

			//slide
			switch(arrWidgetInfo.get(k).widgetType) {

				case 7:
				case 8:
					if (bHorz) {
						TCL_Widget_Slider_Horizontal slide = (TCL_Widget_Slider_Horizontal) arrWidgetInfo.get(k).widget;
						updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PPROGRESS, "", slide.getProgress());
					} else {
						TCL_Widget_Slider_Vertical slide = (TCL_Widget_Slider_Vertical) arrWidgetInfo.get(k).widget;
						updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PPROGRESS, "", slide.getProgress());
					}
					break;

				case 9:
					if(bHorz) {
						TCL_Widget_Progress_Horizontal pv = (TCL_Widget_Progress_Horizontal)arrWidgetInfo.get(k).widget;
						updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PPROGRESS, "", pv.getProgress());
					} else {
						TCL_Widget_Progress_Vertical pv = (TCL_Widget_Progress_Vertical)arrWidgetInfo.get(k).widget;
						updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PPROGRESS, "", pv.getProgress());
					}
					break;

				case 11:
					TCL_Widget_HybridProgress pv = (TCL_Widget_HybridProgress)arrWidgetInfo.get(k).widget;
					updateData(arrWidgetInfo.get(k).widgetID, -1, -1, RUI_SET_PROPERTIES.PPROGRESS, "", pv.getProgressIndicator1());
					break;

				default:
					break;

			}
		}
	}

	public void showData(int nPage) {
		showData(nPage, false);

		if(bIsStartUp) {
			bIsStartUp = false;

			int nType = m_nType;

			// 초기 Setting
			if (bHasCurrentModeData == false) {
				if (nType == 0) {
					nType = 1;
				} else {
					nType = 0;
				}
			}

			onConfigurationChanged(m_pTCLDB.arrDevice.get(nType).arrPage.get(m_nPage));
		}
	}

	public boolean showData(int a_nNextPage, boolean a_bRotate) {
		log.d("===============================================================================");
		log.d("998 [TCLMainActivity:showData][Page][" + a_nNextPage + "]");

		try {
			bIsViewLoading = true;

			updateListView();

			boolean isPageChanged = false;

			if (a_nNextPage != m_nPage) {
				// Page Change!!!
				isPageChanged = true;
			}

			int nDeviceSize = m_pTCLDB.arrDevice.size();
			m_nPage = a_nNextPage;

			if (bHasOneOriental && bIsStartShowPage) {
				if (bHasCurrentModeData == false) {
					if (TCApp.isOrientationLandscape()) {
						m_bOrientalPortFixed = true;
						setRotation(true);
					} else {
						m_bOrientalPortFixed = false;
						setRotation(false);
					}
				} else {
					if (TCApp.isOrientationLandscape()) {
						m_bOrientalPortFixed = false;
						setRotation(false);
					} else {
						m_bOrientalPortFixed = true;
						setRotation(true);
					}
				}
				bIsStartShowPage = false;
				m_bHoldingOriental = true;
			} else if (a_bRotate) {
				if (bHasOneOriental == false) {
					TCLMap.DeviceData dPage = m_pTCLDB.arrDevice.get(0);
					// target
					if (dPage.arrPage.size() <= m_nPage || m_nPage == -1) {
						return false;
					}

					PageData page = dPage.arrPage.get(m_nPage);

					if (page.nLinkPage == -1) {
						return false;
					}
					m_nPage = page.nLinkPage;
					log.d("998 showdata a_bRotate  = m_nPage(link)" + m_nPage + ", before type = 0");
				}
				m_bHoldingOriental = false;
			} else {
				if (m_bHoldingOriental) {
					setRotation();
				}
				m_bHoldingOriental = false;
			}

			log.d("3312 nDeviceSize = " + nDeviceSize);

			int nType = (m_pTCLDB.arrDevice.get(0).nDeviceType == 1 ? 0 : 1);
			if (!TCApp.isOrientationLandscape())
				nType = (nType == 0 ? 1 : 0);
			log.d("998 showdata nType = " + nType + ", m_nPage = " + m_nPage);

			DeviceData dPage = m_pTCLDB.arrDevice.get(nType);
			m_nType = nType;

			// target
			if (dPage.arrPage.size() <= m_nPage) {
				log.d("showdata 잘못된 데이터 입니다.");
				return false;
			}

			PageData page = dPage.arrPage.get(m_nPage);

			log.d("998 showdata device page size = " + dPage.arrPage.size());

			if (TCApp.isOrientationLandscape()) {
				defaultWidth = m_pTCLDB.arFileHeader.dwWidth[0];
				defaultHeight = m_pTCLDB.arFileHeader.dwHeight[0];
			} else {
				defaultWidth = m_pTCLDB.arFileHeader.dwWidth[1];
				defaultHeight = m_pTCLDB.arFileHeader.dwHeight[1];
			}

			log.d("998 showdata page.nLinkPage = " + page.nLinkPage);

			m_iTclClientHeight = TCApp.getMainBarHeight();

			log.d("1 m_iTclClientHeight = " + m_iTclClientHeight);

			m_dTCLHeightRate = (defaultHeight * TCApp.getWidth()) / defaultWidth;
			log.d("2 m_dTCLHeightRate = " + m_dTCLHeightRate);
			log.d("2 defaultHeight = " + defaultHeight);
			log.d("2 TCApp.getWidth() = " + TCApp.getWidth());
			log.d("2 defaultWidth = " + defaultWidth);

			m_dTCLWidthRate = TCApp.getWidth() * 1D;
			log.d("3 m_dTCLWidthRate = " + m_dTCLWidthRate);
			log.d("3 TCApp.getWidth() = " + TCApp.getWidth());

			if (m_dTCLHeightRate > m_iTclClientHeight) {
				m_dTCLHeightRate = m_iTclClientHeight * 1d;
				log.d("4 m_dTCLHeightRate = " + m_dTCLHeightRate);
				log.d("4 m_iTclClientHeight = " + m_iTclClientHeight);

				m_dTCLWidthRate = (defaultWidth * m_iTclClientHeight) / defaultHeight;
				log.d("5 m_dTCLWidthRate = " + m_dTCLWidthRate);
				log.d("5 defaultWidth = " + defaultWidth);
				log.d("5 m_iTclClientHeight = " + m_iTclClientHeight);
				log.d("5 defaultHeight = " + defaultHeight);
			}

			TCL_Client.getLayoutParams().width = (int) (m_dTCLWidthRate.intValue());
			log.d("15 TCL_Client.getLayoutParams().width = " + TCL_Client.getLayoutParams().width);
			log.d("15 m_dTCLWidthRate = " + m_dTCLWidthRate);

			TCL_Client.getLayoutParams().height = (int) (m_dTCLHeightRate.intValue());
			log.d("16 TCL_Client.getLayoutParams().height = " + TCL_Client.getLayoutParams().height);
			log.d("16 m_dTCLHeightRate = " + m_dTCLHeightRate);

			m_dTCLHeightRate = m_dTCLHeightRate / defaultHeight;
			log.d("17 m_dTCLHeightRate = " + m_dTCLHeightRate);
			log.d("17 defaultHeight = " + defaultHeight);

			m_dTCLWidthRate = m_dTCLWidthRate / defaultWidth;
			log.d("18 m_dTCLWidthRate = " + m_dTCLWidthRate);
			log.d("18 defaultWidth = " + defaultWidth);

			float scale = getResources().getDisplayMetrics().density;

			log.d("20140526 m_dTCLHeightRate = " + m_dTCLHeightRate + ", m_dTCLWidthRate = " + m_dTCLWidthRate + ", scale = " + scale);

			fElevation = 2 * scale;

			if (new_fElevation == -1 && (RMS.RMS_MODEL_ID == 57861 || RMS.RMS_MODEL_ID == 57862)) {
				new_fElevation = 0;
				log.d("20170816 Build.MODEL = ["+Build.MODEL+"]");
				if (Build.MODEL.startsWith("LG") && scale >= 4) {
					if (Build.MODEL.contains("F460"))
						new_fElevation = 4;
					else if (Build.MODEL.contains("D85") || Build.MODEL.contains("S98") || Build.MODEL.contains("S99"))
						new_fElevation = 4;
				}
			}

			if (new_fElevation > 0) {
				fElevation = new_fElevation;
			}

			log.d("20170816 elevation = " + fElevation);

			m_dTCLFontRate = m_dTCLWidthRate;

			int nLayerCount = page.arrLayer.size();

			finalizeMarqueeLabel();
			initView();

			if(!a_bRotate) {
				if(isPageChanged)
					tcl_bmap.clearLoadImage();
			}

			int nWidgetCount;

			for (int i = 0; i < nLayerCount; i++) {
				nWidgetCount = page.arrLayer.get(i).arrWidget.size();
				sortWidget(page.arrLayer.get(i).arrWidget);

				log.d("-------------------------------------------------------------------------------");
				log.d("[showData][Layer][" + i + "] layer, widgetCnt : "
						+ nWidgetCount);

				for (int j = 0; j < nWidgetCount; j++) {
					WidgetComData wcd = page.arrLayer.get(i).arrWidget.get(j);
					log.d("[showData][Widget]-S page : " + wcd.strPageId + ", num : " + j + ", Id : " + wcd.strId + ", Type : " + getWidgetType(wcd.nType));

					if (wcd.nType == 0) // 일반버튼
					{
						ButtonData button = (ButtonData) wcd;
						ViewNormal4State(button);
					} else if (wcd.nType == 1) // 이미지
					{
						ImageData image = (ImageData) wcd;
						ViewImage(image);
					} else if (wcd.nType == 2) // label
					{
						LabelData label = (LabelData) wcd;
						ViewLabel(label);
					} else if (wcd.nType == 4) // 멀티버튼
					{
						MultiButtonData multibutton = (MultiButtonData) wcd;
						ViewMultiState(multibutton);

					} else if (wcd.nType == 6) // 리스트
					{
						ListData list = (ListData) wcd;
						ViewList(list);
					} else if (wcd.nType == 7) // 스크롤바
					{
						EtcData etc = (EtcData) wcd;
						ViewScrollBar(etc);
					} else if (wcd.nType == 8) // 슬라이더
					{
						EtcData etc = (EtcData) wcd;
						ViewSlider(etc, true);
					} else if (wcd.nType == 9) // 프로그래스바
					{
						EtcData etc = (EtcData) wcd;
						ViewProgress(etc);
					} else if (wcd.nType == 10) // 제스쳐
					{
						EtcData etc = (EtcData) wcd;
						ViewGesture(etc);
					} else if (wcd.nType == 11) // Slider + Progress (Hybrid)
					{
						EtcData etc = (EtcData) wcd;
						ViewSliderProgressHybrid(etc);
					}

					log.d("[showData][Widget]-E page : " + wcd.strPageId + ", num : " + j + ", Id : " + wcd.strId + ", Type : " + getWidgetType(wcd.nType));
				}
			}

			mLabelMarqueeManager.initMarquee();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			LinearLayout v6_noti = (LinearLayout) mRoot.findViewById(R.id.noti_view);
			if ((v6_noti != null) && (v6_noti.getVisibility() == View.VISIBLE)) {
				v6_noti.setVisibility(View.GONE);
				bSetnoti = false;
				bUnableToDisplayKioskMode = false;
			}

			mCore.StopNoti0();

			bIsViewLoading = false;

			log.d("===============================================================================");
		}

		return true;
	}

	// *******************************************************************************
	// Notification 표시
	// *******************************************************************************
	public void ShowNoti1Page(String szMessage) {
		ShowNoti1Page(szMessage, NOTI_TITLE_NOTIFICATION, "OK", false);
	}

	public synchronized void ShowNoti1Page(String szMessage, String strTitle, String strBtnName, boolean isAlert) {
		log.d("ShowNoti1Page()");
		log.d("===");
		log.d("strTitle : " + strTitle);
		log.d("strBtnName : " + strBtnName);
		log.d("szMessage : " + szMessage);
		log.d(String.format("[%s]", szMessage.replace("\n", "@")));
		log.d("===");

		if(bUnableToDisplayKioskMode) {
			if(NOTI_TITLE_ERROR.equals(strTitle)) {
				log.d("Ignore notification");
				return;
			}
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", strTitle);
		bundle.putBoolean("is_alert", isAlert);
		bundle.putString("content", szMessage);
		bundle.putInt("timeout", -1);
		bundle.putInt("nModuleUsing", 13);
		bundle.putString("btn", strBtnName);

		quitNotification();

		NotificationType1 noti = new NotificationType1();
		noti.setBundle(bundle);
		noti.setOnBtnListener(new NotificationFragment.OnBtnListener() {

			@Override
			public void onBtnClicked(NotificationFragment noti, int btn_id, int btn_value) {
				noti.quit();

				if(KioskHelper.getInstance().isKiosk())
					return;

				String title = noti.mData.getString("title");
				String content = noti.mData.getString("content");

				if (NOTI_TITLE_ERROR.equals(title)) {
					if (NOTI_CONTENT_UNABLE_TO_CONNECT.equals(content)) {
						TCLMainModule.this.quit();
					}
				}
			}

			@Override
			public void onTimeOut(NotificationFragment noti) {
				noti.quit();
			}

			@Override
			public void onDestroy(NotificationFragment noti) {
			}
		});

		mNotifications.add(noti);

		log.d("ShowNoti1Page() notification : " + noti);

		mCore.send2UI(110, noti, bundle);

		log.d("ShowNoti1Page() - end");
	}

	public void ShowKeyboardPage(String selected, String szMessage, int style) {
		Bundle bundle = new Bundle();
		bundle.putString("selected", selected);
		bundle.putString("InputText", szMessage);
		bundle.putInt("type", style);

		keyboard = new TCKeyboard();
		keyboard.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {

			@Override
			public void onGoKeyClick(String strHandler) {
				try {
					CmdMessage msg = new CmdMessage();
					msg.head.Cmd = (short) RUI_CMD.CMD_ReturnKeyboard.ordinal();
					msg.strId = "keyboard";
					msg.strHandler = strHandler;
					msg.nParam = -2;
					msg.nParam2 = -2;
					msg.nEventType = RUI_WIDGET_EVENTS.WIDGET_PRESS.ordinal();

					if ("R.id.ibtn_exit".equals(strHandler))
						msg.strHandler = new String(new byte[]{3});

					log.d("send return keyboard");
					TCLManager.getInstance().send(msg.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					keyboard.quit();
				}
			}

			@Override
			public void onDestroy() {
			}
		});

		mCore.send2UI(110, keyboard, bundle);
	}

	public void HideNoti() {
		mCore.StopNoti0();
		mCore.StopNoti1();

		quitNotification();
	}

	private boolean getRotation() {
		boolean bIsLandscape = false;

		int orientation =
				((WindowManager)mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		switch(orientation) {
			case Surface.ROTATION_90:
				bIsLandscape = true;
				break;

			default:
				break;
		}

		return bIsLandscape;
	}

	private void setRotation(boolean b)
	{
		if(b)
			getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else
			getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public void setRotation()
	{
		// in case of mobile, don't process.
		if(TCCore.MODEL.bIsURCModel == false) {
			log.d("setRotation() is ignored on Mobile device.");
			return;
		}

		// Set to sensor mode
		getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void ShowPage(String szTitle)
	{
		setRotation();
		bIsStartShowPage = true;
		bHasOneOriental = false;
		bHasCurrentModeData = false;

		// 현재 방향의 Page Index를 구함
		int nCurrType = (m_pTCLDB.arrDevice.get(0).nDeviceType == 1 ? 0 : 1);
		if (!TCApp.isOrientationLandscape())
			nCurrType = (nCurrType == 0 ? 1 : 0);

		int nCurrPageIndex = -1;
		PageData currPage;
		int nCurrPageNum = m_pTCLDB.arrDevice.get(nCurrType).arrPage.size();
		for (int i = 0; i < nCurrPageNum; i++)
		{
			currPage = m_pTCLDB.arrDevice.get(nCurrType).arrPage.get(i);
			if(currPage.strPageName.equals(szTitle))
			{
				bHasCurrentModeData = true;
				nCurrPageIndex = i;
				break;
			}
		}

		if (nCurrPageIndex == -1)
		{
			bHasOneOriental = true;
		}

		// 반대방향의 Page Index를 구함
		int nAntiType = (nCurrType == 0 ? 1 : 0);
		int nAntiPageIndex = -1;
		PageData anitPage;
		int nLinkPageNum = m_pTCLDB.arrDevice.get(nAntiType).arrPage.size();
		for (int i = 0; i < nLinkPageNum; i++)
		{
			anitPage = m_pTCLDB.arrDevice.get(nAntiType).arrPage.get(i);
			if(anitPage.strPageName.equals(szTitle))
			{
				nAntiPageIndex = i;
				break;
			}
		}

		if (nAntiPageIndex == -1)
		{
			bHasOneOriental = true;
		}

		if (nCurrPageIndex == -1)
		{
			log.d("해당 페이지가 존재하지 않음");
			if (nAntiPageIndex == -1)
			{
				log.d("해당 페이지가 반대방향에도 존재하지 않음");
				HideNoti();
				return;
			}
			nCurrPageIndex = nAntiPageIndex;
		}
		else
		{
			int nLinkPageIndex = m_pTCLDB.arrDevice.get(nCurrType).arrPage.get(nCurrPageIndex).nLinkPage;
			log.d("해당 페이지의 링크페이지 = " + nLinkPageIndex);
			if (nLinkPageIndex == -1)
			{
				log.d("해당 페이지의 링크페이지가 존재하지 않음");
				bHasOneOriental = true;
			}
		}
		log.d("nCurrPageIndex = " + nCurrPageIndex);

		bIsGesture = false;

		final int nCurrPageIndex2 = nCurrPageIndex;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showData(nCurrPageIndex2);
			}
		});
	}

	//---------------------------------------------------------------------------------------------
	//view control ( normal button )
	//---------------------------------------------------------------------------------------------
	@SuppressLint("ClickableViewAccessibility")
	private void ViewNormal4State(Object wiget) {
		try {

			ButtonData btn = (ButtonData)wiget;
			final String strWidgetID = btn.strId;

			final TCL_Widget_Button widget = new TCL_Widget_Button(mApp, btn, TCL_Client, tcl_bmap, 0, defaultWidth, defaultHeight);

			if(m_bElevation)
				ViewCompat.setElevation(widget, fElevation);

			setWidgetInfo(widget ,strWidgetID, 0, false);

			widget.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if(isConfigurationChanged) {
							return true;
						}
						//----------------
						// Touch event
						//----------------
						switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								bIsGesture = false;

								m_fMoveX = event.getX();
								m_fMoveY = event.getY();

								bSucceedEvent = true;

								widget.setState(1);
								TCLMainModule.this.onTouch(v, event, strWidgetID);
								break;
							case MotionEvent.ACTION_UP:
								boolean bCancel = false;

								float tmpFlingX = event.getX();
								float tmpFlingY = event.getY();

								if ((ClassCommon.dpChangeToPx(Math.abs(m_fMoveX - tmpFlingX)) > ClassCommon.dpChangeToPx(50)) || (ClassCommon.dpChangeToPx(Math.abs(m_fMoveY - tmpFlingY)) > ClassCommon.dpChangeToPx(50)))
									bCancel = true;

								widget.setState(0);

								if(bSucceedEvent && !bCancel)
									TCLMainModule.this.onTouch(v, event, strWidgetID);

								// returns false so that the up event also reaches dispatchTouchEvent (gesture)
								break;

							case MotionEvent.ACTION_CANCEL:
								bSucceedEvent = false;
								widget.setState(0);
								return true;

							default:
								break;
						}
					} catch(Exception e) {}

					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//---------------------------------------------------------------------------------------------
	//view control ( 이미지 )
	//---------------------------------------------------------------------------------------------
    private void ViewImage(Object wiget) {
    	try {
    		ImageData img = (ImageData)wiget;
			String strWidgetID = img.strId;
			TCL_Widget_Image widget = new TCL_Widget_Image(mApp, img, TCL_Client, tcl_bmap, 0, defaultWidth, defaultHeight);

			if(m_bElevation)
				ViewCompat.setElevation(widget, fElevation);

			setWidgetInfo(widget,  strWidgetID, 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	//---------------------------------------------------------------------------------------------
	//view control ( label )
	//---------------------------------------------------------------------------------------------
	private void ViewLabel(Object wiget) {
    	try {

			LabelData label = (LabelData)wiget;
			String strWidgetID = label.strId;

			TCL_Widget_Label widget = new TCL_Widget_Label(mApp, label, 0, defaultWidth, defaultHeight);

			if(m_bElevation)
				ViewCompat.setElevation(widget, fElevation);

			if(label.byIsScrollable)
				addMarqueeLabel(widget);
			else
				removeMarqueeLabel(widget);

			setWidgetInfo(widget, strWidgetID, 2, false);
			TCL_Client.addView(widget);

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	//---------------------------------------------------------------------------------------------
	//view control ( multi button )
	//---------------------------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
	private void ViewMultiState(Object wiget) {
    	try {
    		MultiButtonData btn = (MultiButtonData)wiget;
    		final String strWidgetID = btn.strId;

			final TCL_Widget_MultiButton widget = new TCL_Widget_MultiButton(mApp, btn, TCL_Client, tcl_bmap, 0, defaultWidth, defaultHeight);

			if(m_bElevation)
				ViewCompat.setElevation(widget, fElevation);

			setWidgetInfo(widget,  strWidgetID, 4, false);
			TCL_Client.addView(widget);

			widget.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						if(isConfigurationChanged) {
							return true;
						}

						switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								bIsGesture = false;

								m_fMoveX = event.getX();
								m_fMoveY = event.getY();

								bSucceedEvent = true;

								widget.setBackground(1);
								onMultiTouch(v, event, strWidgetID);
								break;

							case MotionEvent.ACTION_UP:
								boolean bCancel = false;

								float tmpFlingX = event.getX();
								float tmpFlingY = event.getY();

								if ((ClassCommon.dpChangeToPx(Math.abs(m_fMoveX - tmpFlingX)) > ClassCommon.dpChangeToPx(50)) || (ClassCommon.dpChangeToPx(Math.abs(m_fMoveY - tmpFlingY)) > ClassCommon.dpChangeToPx(50)))
									bCancel = true;

								widget.setBackground(0);

								if(bSucceedEvent && !bCancel)
									onMultiTouch(v, event, strWidgetID);

								break;

							case MotionEvent.ACTION_CANCEL:
								bSucceedEvent = false;
								widget.setBackground(0);
								return false;

							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return true;
				}
			});

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }



	//---------------------------------------------------------------------------------------------
	//view control ( 리스트 )
	//---------------------------------------------------------------------------------------------
	@SuppressLint("ClickableViewAccessibility")
	private void ViewList(Object wiget) {
    	try {

			ListData list = (ListData)wiget;
			final String strWidgetID = list.strId;
			final boolean bIsHorz = list.bIsHorz;

			int nRows = list.nDisplayRowNum;

			ListControl lc = new ListControl(list);
			lc.copyData(true);

			final TCL_Adpater_List mAdapter = new TCL_Adpater_List(mApp, 0, list.arrBtn, list.arrTempBtn, nRows, strWidgetID, bIsHorz, this, list, 0, defaultWidth, defaultHeight);

			if(bIsHorz) {
				ListData listData = list;
				final TCL_Widget_List_Horizontal widget = new TCL_Widget_List_Horizontal(mApp, listData, mAdapter, 0, defaultWidth, defaultHeight);

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

				widget.setAdapter(mAdapter);
				widget.setMax();

				widget.setFadingEdgeLength(0);
				widget.setVerticalScrollBarEnabled(false);
				widget.setSelection(listData.nTopIndex);

				setWidgetInfo(widget, strWidgetID, 6, true);
				TCL_Client.addView(widget);

				widget.setOnScrollListener(new TCL_Widget_List_Horizontal.OnScrollListener() {
					@Override
					public void onScrollStateChanged(TCL_Widget_List_Horizontal tcl_listView_Horizontal, int i) {
					}

					@Override
					public void onScroll(TCL_Widget_List_Horizontal tcl_listView_Horizontal, int first_position, int visible_cnt, int total_cnt) {
						try {
							if (mAdapter != null) {
								mAdapter.setTopIndex(first_position);
							}

							if (bEvents == false) {
								if ((widget.getPosition() != first_position) || (mHorzListItemCnt != total_cnt)) {
									bEvents = true;

									int pos = (first_position * 100) / (total_cnt - visible_cnt);
									widget.getScrollbar().setProgress(pos);
									widget.getScrollbar().setPosValue(pos);
									widget.setPosition(first_position);
								}
							}

						} catch (Exception e) {
						} finally {
							bEvents = false;
						}
					}
				});
			} else {
				final TCL_Widget_List_Vertical widget = new TCL_Widget_List_Vertical(mApp, list, mAdapter, 0, defaultWidth, defaultHeight);
				widget.setAdapter(mAdapter);

				widget.setFadingEdgeLength(0);
				widget.setVerticalScrollBarEnabled(false);

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

				widget.setSelection(list.nTopIndex);

				setWidgetInfo(widget, strWidgetID, 6, false);
				TCL_Client.addView(widget);

				widget.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == 0) {
							if (mAdapter != null) {
								onListViewUpdated(null, widget.data.strId, mAdapter.getTopIndex(), -1);
								mAdapter.setHighligthRemove(false);
							}
						} else {
							mAdapter.setHighligthRemove(true);
						}
					}

					@Override
					public void onScroll(AbsListView view, int first_position, int visible_cnt, int total_cnt) {
						try
						{
							if (mAdapter != null) {
								mAdapter.setTopIndex(first_position);
							}

							if (bEvents == false) {
								bEvents = true;

								int pos = 100 - ((first_position * 100) / (total_cnt - visible_cnt));
								widget.getScrollbar().setProgress(pos);
								widget.setPosition(first_position);
							}

						} catch (Exception e) {
						} finally {
							bEvents = false;
						}
					}
				});
			}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	//---------------------------------------------------------------------------------------------
	//view control ( list-scrollbar )
	//---------------------------------------------------------------------------------------------
    private boolean ViewScrollBar(Object wiget) {
    	boolean bRet = true;

    	try {

    		EtcData sbdata = (EtcData) wiget;
			final String strWidgetID = sbdata.strId;

			// 1 = horizontal, 0 = vertical
			int tType = -1;
			if (sbdata.btType == 1)
				tType = 1;
			else if (sbdata.btType == 0)
				tType = 0;

			int nTmpCnt = 0;
			boolean bListFind = false;

			for (nTmpCnt = 0; nTmpCnt < arrWidgetInfo.size(); nTmpCnt++) {

				if (arrWidgetInfo.get(nTmpCnt).widgetID.equals(sbdata.strListId)) {
					if (arrWidgetInfo.get(nTmpCnt).widgetType == 6) {
						bListFind = true;
						break;
					}
				}
			}

			if (bListFind == false) {
				ViewSlider(wiget, false);
				log.d("TCLMainActivity::ViewScrollBar NotFound ListViewID = " + sbdata.strListId);
				return false;
			}

			if (tType == 1) {
				TCL_Widget_Slider_Horizontal widget = new TCL_Widget_Slider_Horizontal(mApp, sbdata, tcl_bmap, 0, defaultWidth, defaultHeight);
				widget.sethList((TCL_Widget_List_Horizontal) arrWidgetInfo.get(nTmpCnt).widget);

				widget.setProgress(sbdata.nPosValue);
				widget.setPosValue(sbdata.nPosValue);

				setWidgetInfo(widget, strWidgetID, 7, true);

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

				TCL_Client.addView(widget);

				widget.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if(isConfigurationChanged) {
								return true;
							}

							int mEvent = event.getAction();

							log.d("136 [TCLMainActivity::viewScrollBar onTouch] " + DBParser.EventName(mEvent));

							switch (mEvent) {
								case MotionEvent.ACTION_UP: {
									if (sliderEvent == MotionEvent.ACTION_DOWN) {
										onProgressChanged(strWidgetID, 2, widget.getPosValue());
									}

									onListViewUpdated(null, widget.data.strListId, widget.getAdapter().getTopIndex(), -1);
								}
								break;

								case MotionEvent.ACTION_MOVE: {
									onProgressChanged(strWidgetID, 1, widget.getPosValue());
									nProgress = widget.getPosValue();
								}
								break;
							}

							sliderEvent = mEvent;

						} catch (Exception e) {
						}

						return false;
					}
				});

				widget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						bIsSlider = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						bIsSlider = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							if (bEvents == false) {
								bEvents = true;

								int cnt = widget.gethList().getVisibleCnt();
								int nTot = (widget.getAdapter().getCount() - cnt);
								int pos = (nTot * progress) / 100;

								if (widget.getPosValue() != progress) {
									widget.gethList().setSelection(pos);
									widget.setPosValue(progress);
									widget.gethList().setPosition(pos);
									widget.getAdapter().checkSelected();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							bEvents = false;
						}
					}
				});

				widget.gethList().setScrollbar(widget);
			} else if (tType == 0) {
				TCL_Widget_Slider_Vertical widget = new TCL_Widget_Slider_Vertical(mApp, sbdata, true, tcl_bmap, 0, defaultWidth, defaultHeight);
				widget.setvList((TCL_Widget_List_Vertical) arrWidgetInfo.get(nTmpCnt).widget);
				widget.setProgress(100 - sbdata.nPosValue);

				setWidgetInfo(widget, strWidgetID, 7, false);

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

				TCL_Client.addView(widget);

				widget.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if(isConfigurationChanged) {
								return true;
							}

							int mEvent = event.getAction();

							log.d("136 [TCLMainActivity::viewScrollBar onTouch] " + DBParser.EventName(mEvent));

							switch (mEvent) {
								case MotionEvent.ACTION_UP:
								{
									if (sliderEvent == MotionEvent.ACTION_DOWN) {
										onProgressChanged(strWidgetID, 2, widget.getPosValue());
									}

									onListViewUpdated(null, widget.data.strListId, widget.getAdapter().getTopIndex(), -1);
								}
								break;

								case MotionEvent.ACTION_MOVE:
								{
									onProgressChanged(strWidgetID, 1, widget.getPosValue());
									nProgress = widget.getPosValue();
								}
								break;
							}

							sliderEvent = mEvent;
						} catch (Exception e) {
						}

						return false;
					}
				});

				widget.setOnSeekBarChangeListener(new TCL_Widget_Slider_Vertical.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(TCL_Widget_Slider_Vertical seekBar, int progress, boolean fromUser) {

						getActivity().setProgress(widget.getPosValue());

						log.d("136 [TCLMainActivity::viewScrollBar onProgressChanged] " + progress + ", " + widget.getPosValue());

						try {
							if (bEvents == false) {
								bEvents = true;

								int nFirstPos = widget.getvList().getFirstVisiblePosition();
								int nLastPos = widget.getvList().getLastVisiblePosition();
								int cnt = nLastPos - nFirstPos;

								progress = 100 - progress;

								int nTot = (widget.getAdapter().getCount() - cnt);
								int pos = (nTot * progress) / 100;

								if (widget.getPosValue() != progress) {
									widget.getvList().setSelection(pos);
									widget.setPosValue(progress);
									widget.getvList().setPosition(pos);
									widget.getAdapter().checkSelected();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							bEvents = false;
						}
					}

					@Override
					public void onStartTrackingTouch(TCL_Widget_Slider_Vertical seekBar) {
						bIsSlider = true;
					}

					@Override
					public void onStopTrackingTouch(TCL_Widget_Slider_Vertical seekBar) {
						bIsSlider = false;
					}
				});

				widget.getvList().setScrollbar(widget);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
    }

	//---------------------------------------------------------------------------------------------
	//view control ( slider )
	//---------------------------------------------------------------------------------------------

    private void ViewSlider(Object wiget, boolean usedByScrollBar) {
    	try {
    		EtcData sldata = (EtcData) wiget;
			final String strWidgetID = sldata.strId;

			// 1 = horizontal, 0 = vertical
			int tType = -1;
        	if ( sldata.btType == 1)
        		tType = 1;
        	else if ( sldata.btType == 0)
        		tType = 0;

    		if (tType == 1) {
    			final TCL_Widget_Slider_Horizontal widget = new TCL_Widget_Slider_Horizontal(mApp, sldata, tcl_bmap, 0, defaultWidth, defaultHeight);

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

    			widget.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if(isConfigurationChanged) {
								return true;
							}

							int mEvent = event.getAction();

							switch (mEvent) {
								case MotionEvent.ACTION_DOWN: {
									bIsGesture = false;

									iTouchX = (int) event.getX();
									int thumbXStart = (int) (widget.getThumbX() - ClassCommon.dpChangeToPx(20));
									int thumbXEnd = (int) (widget.getThumbX() + widget.getThumbWidth() + ClassCommon.dpChangeToPx(20));

									log.d("20140617 widget.setOnTouchListener startThumbX = " + thumbXStart + ", endThumbX = " + thumbXEnd + ", iTouchX = " + iTouchX);

									if (iTouchX >= thumbXStart && iTouchX <= thumbXEnd)
										bAbleMoveSlider = true;

								}
								break;

								case MotionEvent.ACTION_UP:

									iStatusSlider = SLIDER_END;

									if (bAbleMoveSlider) {
										bAbleMoveSlider = false;

										log.d("20140617 widget.onStopTrackingTouch 1");
										if (iEndProgress != -1)
											widget.setProgressRate(iEndProgress);

										onProgressChanged(strWidgetID, 2, widget.getPosValue());
									} else {
										if (iStartProgress == iEndProgress && bIsGesture == false) {
											if (iStartProgress != -1) {
												log.d("20140617 widget.onStopTrackingTouch 2");
												widget.setProgressRate(iStartProgress);
												onProgressChanged(strWidgetID, 2, widget.getPosValue());
											}
										}
									}

									bIsSlider = false;

									break;
							}

							nAction = event.getAction();
							sliderEvent = mEvent;
						} catch (Exception e) {}

						return false;
					}
				});

				widget.setDelegate(new CustomSeekBar.OnSeekBarExChangeListener() {
					@Override
					public void onStopTrackingTouch(CustomSeekBar seekBar) {
						bIsSlider = false;
						onProgressChanged(strWidgetID, 2, widget.getPosValue());
					}

					@Override
					public void onStartTrackingTouch(CustomSeekBar seekBar) {
						iStatusSlider = SLIDER_START;
						iStartProgress = -1;
						iEndProgress = -1;

						if (bAbleMoveSlider)
							bIsSlider = true;
					}

					@Override
					public void onSeekChanged(CustomSeekBar seekBar, float progress, boolean fromUser) {
						if (fromUser) {
							log.d("20140617 widget.onSeekChanged bAbleMoveSlider = " + bAbleMoveSlider);

							if (iStatusSlider == SLIDER_START)
								iStartProgress = seekBar.getProgress();

							iStatusSlider = SLIDER_CHANGE;
							iEndProgress = seekBar.getProgress();

							log.d("20140617 widget.onSeekChanged iStartProgress = " + iStartProgress + ", iEndProgress = " + iEndProgress);

							if (bAbleMoveSlider == false) {
								seekBar.setProgress(widget.getPosValue());
								return;
							}

							widget.setPosValue((int) progress);

							onProgressChanged(strWidgetID, 1, widget.getPosValue());
						}
					}
				});

    			setWidgetInfo(widget, strWidgetID, 8, true);
				TCL_Client.addView(widget);
    		} else {

    			final TCL_Widget_Slider_Vertical widget = new TCL_Widget_Slider_Vertical(mApp, sldata, false, tcl_bmap, 0, defaultWidth, defaultHeight);

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

    			widget.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if(isConfigurationChanged) {
								return true;
							}

							int mEvent = event.getAction();

							switch (mEvent) {
								case MotionEvent.ACTION_DOWN: {
									iTouchY = (int) event.getY();
									int thumbYStart = (int) (widget.getThumbY() - ClassCommon.dpChangeToPx(20));
									int thumbYEnd = (int) (widget.getThumbY() + widget.getThumbHeight() + ClassCommon.dpChangeToPx(20));

									if (iTouchY >= thumbYStart && iTouchY <= thumbYEnd)
										bAbleMoveSlider = true;
								}
								break;

								case MotionEvent.ACTION_UP:
									iStatusSlider = SLIDER_END;

									if (bAbleMoveSlider) {
										bAbleMoveSlider = false;

										log.d("20140617 widget.onStopTrackingTouch 1");

										if (iEndProgress != -1)
											widget.setProgressRate(iEndProgress);

										onProgressChanged(strWidgetID, 2, widget.getPosValue());
									} else {
										if (iStartProgress == iEndProgress) {
											if (iStartProgress != -1) {
												log.d("20140617 widget.onStopTrackingTouch 2");
												widget.setProgressRate(iStartProgress);

												onProgressChanged(strWidgetID, 2, widget.getPosValue());
											}
										}
									}

									bIsSlider = false;
									break;
							}

							sliderEvent = mEvent;
						} catch (Exception e) {}

						return false;
					}
				});

    			widget.setOnSeekBarChangeListener(new TCL_Widget_Slider_Vertical.OnSeekBarChangeListener() {
    				@Override
    				public void onProgressChanged(TCL_Widget_Slider_Vertical seekBar, int progress, boolean fromUser) {
    					if(fromUser) {
	    					log.d("20140617 widget.onSeekChanged bAbleMoveSlider = " + bAbleMoveSlider);

	    					if(iStatusSlider == SLIDER_START)
	    						iStartProgress = seekBar.getProgress();

	    					iStatusSlider = SLIDER_CHANGE;
	    					iEndProgress = seekBar.getProgress();

	    					log.d("20140617 widget.onSeekChanged iStartProgress = " + iStartProgress + ", iEndProgress = " + iEndProgress);
							if (bAbleMoveSlider == false) {
								seekBar.setProgress(widget.getPosValue());
								return;
							}

	    					widget.setPosValue(progress);

	    					TCLMainModule.this.onProgressChanged(strWidgetID, 1, widget.getPosValue());
    					}
					}

					@Override
					public void onStartTrackingTouch(TCL_Widget_Slider_Vertical seekBar) {
						iStatusSlider = SLIDER_START;
						iStartProgress = -1;
						iEndProgress = -1;

						if(bAbleMoveSlider)
							bIsSlider = true;
					}

					@Override
					public void onStopTrackingTouch(TCL_Widget_Slider_Vertical seekBar) {
					}
        		});

    			if (usedByScrollBar) {
    				setWidgetInfo(widget, strWidgetID, 8, false);
    			} else {
    				setWidgetInfo(widget, strWidgetID, 7, false);
    			}

				TCL_Client.addView(widget);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	//---------------------------------------------------------------------------------------------
	//view control ( progress )
	//---------------------------------------------------------------------------------------------
    private void ViewProgress(Object wiget) {
    	try {
			EtcData pgdata = (EtcData) wiget;
			String strWidgetID = pgdata.strId;

			// 1 = horizontal, 3 = reversed horizontal, 0 = vertical, 2 = reversed vertical
			int tType = -1;
        	if ( (pgdata.btType == 1) || (pgdata.btType == 3) )
        		tType = 1;
        	else if ( (pgdata.btType == 0) || (pgdata.btType == 2) )
        		tType = 0;

    		if (tType == 1) {
				TCL_Widget_Progress_Horizontal widget = new TCL_Widget_Progress_Horizontal(
					mApp, null, android.R.attr.progressBarStyleHorizontal, pgdata, tcl_bmap, defaultWidth, defaultHeight);

				if (pgdata.btType == 3) {
					widget.setScaleX(-1);
					widget.setScaleY(1);
				}

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

				setWidgetInfo(widget, strWidgetID, 9, true);
				TCL_Client.addView(widget);
    		} else {
				TCL_Widget_Progress_Vertical widget = new TCL_Widget_Progress_Vertical(
						mApp, null, android.R.attr.progressBarStyleHorizontal, pgdata, tcl_bmap, defaultWidth, defaultHeight);

				if (pgdata.btType == 2) {
					widget.setScaleX(1);
					widget.setScaleY(-1);
				}

				if(m_bElevation)
					ViewCompat.setElevation(widget, fElevation);

				setWidgetInfo(widget, strWidgetID, 9, false);
				TCL_Client.addView(widget);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	//---------------------------------------------------------------------------------------------
	//view control ( gesture )
	//---------------------------------------------------------------------------------------------
	private void ViewGesture(Object wiget) {

		log.d("ViewGesture()");

		EtcData gesture = (EtcData)wiget;
		String strWidgetID = gesture.strId;

		TCL_Widget_Gesture widget = new TCL_Widget_Gesture(mApp, strWidgetID, this, gesture);

		setWidgetInfo(widget, strWidgetID, 10, false);

		arrGesture.add(widget);
		TCL_Client.addView(widget, 0);
	}

	//---------------------------------------------------------------------------------------------
	//view control ( Slider + Progress (Hybrid))
	//---------------------------------------------------------------------------------------------
	private void ViewSliderProgressHybrid(Object wiget) {
    	try {
			EtcData progress = (EtcData) wiget;
			final String strWidgetID = progress.strId;

			TCL_Widget_HybridProgress widget = new TCL_Widget_HybridProgress(mApp, progress, tcl_bmap,
					new TCL_Widget_HybridProgress.onProgressChanged() {
						@Override
						public void progress(TCL_Widget_HybridProgress v, int type, int progress, int secondary) {
							switch(type) {
								case 1:
									v.setPosValue(progress);

									onProgressChanged(strWidgetID, 2, progress);
									break;

								case 2:
									onProgressChanged(strWidgetID, 1, progress);
									break;
							}
						}
					});

			setWidgetInfo(widget, strWidgetID, 11, true);

			if(m_bElevation)
				ViewCompat.setElevation(widget, fElevation);

			TCL_Client.addView(widget);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//---------------------------------------------------------------------------------------------
	//view control ( SET CMD )
	//---------------------------------------------------------------------------------------------
    public void SetWidgetValue(final CmdSetValue setval) {

		if(setval.strWidgetId.length() == 0 && Rui.RUI_SET_PROPERTIES.convert1(setval.nProperty) == Rui.RUI_SET_PROPERTIES.PLAY_BEEP) {
			if(setval.nIndex1 == 1) {
				playBeep();
				return;
			}
		}

		log.d(String.format("1234 id = [%s], index = %d, index2 = %d, property = %s, value = %s",
				setval.strWidgetId, setval.nIndex1, setval.nIndex2, Rui.RUI_SET_PROPERTIES.convert1(setval.nProperty), setval.strValue, setval.nValue));
    	updateWidget(setval.strWidgetId, setval.nIndex1, setval.nIndex2, Rui.RUI_SET_PROPERTIES.convert1(setval.nProperty), setval.strValue, setval.nValue);
    }

    class _UpdateWidget {
    	int type;
    	int position;
    	String widgetID;
    	int index;
    	int index2;
    	Rui.RUI_SET_PROPERTIES property;
    	String string;
    	int num_param;
    	boolean bHorz;
    }

    public void updateWidget(String strWidgetID , int nIndex1, int nIndex2, Rui.RUI_SET_PROPERTIES pty, String szVal, int dwVal) {
    	try {
			log.d("function [updateWidget] " + strWidgetID);

			if (this.isConfigurationChanged)
				return;

			int nCount = 0;
			while (bIsViewLoading) {
				if (nCount++ >= MAX_DELAY_COUNT)
					break;

				Thread.sleep(10);
			}

			int count = arrWidgetInfo.size();
			boolean bFlag = false;
			int nType = -1;
			int position = -1;
			boolean bHorz = false;

			for (int k = 0; k < count; k++) {
				if (arrWidgetInfo.get(k).widgetID.equals(strWidgetID)) {
					if (arrWidgetInfo.get(k).widgetType == 6) {
						nType = arrWidgetInfo.get(k).widgetType;
						bHorz = arrWidgetInfo.get(k).widgetHorz;
						position = k;

						if (pty == Rui.RUI_SET_PROPERTIES.PLISTCLEAR)
							bIsClearListItem = true;
					} else {
						nType = arrWidgetInfo.get(k).widgetType;
						bHorz = arrWidgetInfo.get(k).widgetHorz;
						position = k;
					}
					bFlag = true;
					break;
				}
			}

			if (bFlag == false) {
				log.d("NotFound [updateWidget] Widget to be updated on the current page does not exist.");

				updateData(strWidgetID, nIndex1, nIndex2, pty, szVal, dwVal);

				if (pty == Rui.RUI_SET_PROPERTIES.PLISTCLEAR) {
					bIsClearListItem = false;
				}
				return;
			}

			updateData(strWidgetID, nIndex1, nIndex2, pty, szVal, dwVal, false);
			log.d("type = " + getWidgetType(nType));

			_UpdateWidget uw = new _UpdateWidget();
			uw.type = nType;
			uw.position = position;
			uw.bHorz = bHorz;
			uw.widgetID = strWidgetID;
			uw.index = nIndex1;
			uw.index2 = nIndex2;
			uw.property = pty;
			uw.string = szVal;
			uw.num_param = dwVal;

			final int mType = nType;
			final int mPosition = position;
			final boolean mbHorz = bHorz;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mType == 0) {
							TCL_Widget_Button btn = (TCL_Widget_Button) arrWidgetInfo.get(mPosition).widget;
							btn.setValue(nIndex2, pty, szVal, dwVal);
						} else if (mType == 1) {
							TCL_Widget_Image img = (TCL_Widget_Image) arrWidgetInfo.get(mPosition).widget;
							img.setValue(nIndex2, pty, szVal, dwVal);
						} else if (mType == 2) {
							TCL_Widget_Label label = (TCL_Widget_Label) arrWidgetInfo.get(mPosition).widget;
							label.setValue(nIndex1, pty, szVal, dwVal);
						} else if (mType == 4) {
							TCL_Widget_MultiButton multi = (TCL_Widget_MultiButton) arrWidgetInfo.get(mPosition).widget;
							multi.setValue(nIndex1, nIndex2, pty, szVal, dwVal);
						} else if (mType == 6) {
							if (mbHorz) {
								boolean bBtn = arrWidgetInfo.get(mPosition).widget instanceof TCL_Widget_Button;
								TCL_Widget_List_Horizontal list = (TCL_Widget_List_Horizontal) arrWidgetInfo.get(mPosition).widget;
								list.setValue(nIndex1, nIndex2, pty, szVal, dwVal);
							} else {
								TCL_Widget_List_Vertical list = (TCL_Widget_List_Vertical) arrWidgetInfo.get(mPosition).widget;
								list.setValue(nIndex1, nIndex2, pty, szVal, dwVal);
							}

							if (pty == Rui.RUI_SET_PROPERTIES.PLISTCLEAR) {
								bIsClearListItem = false;
							}
						} else if (mType == 7) {
							if (mbHorz) {
								TCL_Widget_Slider_Horizontal slider = (TCL_Widget_Slider_Horizontal) arrWidgetInfo.get(mPosition).widget;
								slider.setValue(pty, szVal, dwVal);
							} else {
								TCL_Widget_Slider_Vertical slider = (TCL_Widget_Slider_Vertical) arrWidgetInfo.get(mPosition).widget;
								slider.setValue(pty, szVal, dwVal);
							}
						} else if (mType == 8) {
							if (mbHorz) {
								TCL_Widget_Slider_Horizontal slider = (TCL_Widget_Slider_Horizontal) arrWidgetInfo.get(mPosition).widget;
								slider.setValue(pty, szVal, dwVal);
							} else {
								TCL_Widget_Slider_Vertical slider = (TCL_Widget_Slider_Vertical) arrWidgetInfo.get(mPosition).widget;
								slider.setValue(pty, szVal, dwVal);
							}
						} else if (mType == 9) {
							if (mbHorz) {
								TCL_Widget_Progress_Horizontal prog = (TCL_Widget_Progress_Horizontal) arrWidgetInfo.get(mPosition).widget;
								prog.setValue(pty, szVal, dwVal);
							} else {
								TCL_Widget_Progress_Vertical prog = (TCL_Widget_Progress_Vertical) arrWidgetInfo.get(mPosition).widget;
								prog.setValue(pty, szVal, dwVal);
							}
						} else if (mType == 10) {
							// gesture widgets take no values
						} else if (mType == 11) {
							TCL_Widget_HybridProgress widget = (TCL_Widget_HybridProgress) arrWidgetInfo.get(mPosition).widget;
							widget.setValue(pty, szVal, dwVal);
						} else {
							log.d("NotFound [TCLMainActivity:updateWidget] mType does not exist");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				});
		} catch (Exception e) {
			e.printStackTrace();
			log.d("function [updateWidget] error : " + e);
		}
    }
	//---------------------------------------------------------------------------------------------
	//data control
	//---------------------------------------------------------------------------------------------
	public void updateData(String strWidgetID, int nIndex1, int nIndex2, RUI_SET_PROPERTIES pty, String szVal, int dwVal, boolean bSameDevice) {
		log.d("function [updateData]2");

		try {
			int nDeviceSize = m_pTCLDB.arrDevice.size();

			boolean bChangeRect = false;

			for (int i = 0; i < nDeviceSize; i++) {
				DeviceData dPage = m_pTCLDB.arrDevice.get(i);

				if (i != m_nType) {
					if ((pty == RUI_SET_PROPERTIES.PPOSITION) || (pty == RUI_SET_PROPERTIES.PRECTSIZE)) {
						if (pty == RUI_SET_PROPERTIES.PRECTSIZE)
							bChangeRect = true;
						else
							return;
					}
				}

				if (bSameDevice == false) {
					if ((pty == RUI_SET_PROPERTIES.PPOSITION) || (pty == RUI_SET_PROPERTIES.PRECTSIZE)) {
						if (pty == RUI_SET_PROPERTIES.PRECTSIZE)
							bChangeRect = true;
						else
							return;
					}

					dPage = m_pTCLDB.arrDevice.get((m_nType == 0 ? 1 : 0));
					i = 1;
				}

				int nLayerCount = 0;

				// the layer count of the first page is used for every page of the device
				if(dPage.arrPage.size() > 0)
				{
					PageData page = dPage.arrPage.get(0);
					nLayerCount = page.arrLayer.size();
				}

				boolean bFlag = false;

				WidgetComData wcdFound = null;

				for (int j = 0; j < dPage.arrPage.size(); j++) {

					if (bFlag)
						break;

					for (int k = 0; k < nLayerCount; k++) {
						int nWidgetCount = dPage.arrPage.get(j).arrLayer.get(k).arrWidget.size();

						for (int l = 0; l < nWidgetCount; l++) {

							WidgetComData wcd = dPage.arrPage.get(j).arrLayer.get(k).arrWidget.get(l);

							if (wcd.strId.equals(strWidgetID)) {
								wcdFound = wcd;
								bFlag = true;
								break;
							}
						}

						if (bFlag)
							break;
					}
				}

				if (bFlag) {
					if ((bChangeRect) && (wcdFound.nType == 2)) {
						String szValArr[] = szVal.split(":");
						int width = Integer.parseInt(szValArr[0]);
						int height = Integer.parseInt(szValArr[1]);

						wcdFound.pos.right = wcdFound.pos.left + width;
						wcdFound.pos.bottom = wcdFound.pos.top + height;

						log.d("function [updateData]2 text rectsize changed wcd R,B=" + wcdFound.pos.right + "," + wcdFound.pos.bottom);
						return;
					}

					final UpdateData uD = new UpdateData(strWidgetID, nIndex1, nIndex2, pty, szVal, dwVal);

					if (!uD.setWidgetComData(wcdFound)) {
						return;
					}

					if (wcdFound.nType == 6) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uD.update();
							}
						});
					} else {
						uD.update();
					}
					log.d("Found [updateData] Update Succeed " + strWidgetID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}

	public void updateData(String strWidgetID, int nIndex1, int nIndex2, RUI_SET_PROPERTIES pty, String szVal, int dwVal) {
		log.d("function [updateData]1");

		updateData(strWidgetID, nIndex1, nIndex2, pty, szVal, dwVal, true);
	}

	private void addListData(String strWidgetID, int pos, ArrayList<ArrayList<String>> arr2Str, boolean bSameDevice) {
		try {
			log.d("function [addListData]");

			int nDeviceSize = m_pTCLDB.arrDevice.size();

			for (int i = 0; i < nDeviceSize; i++) {
				DeviceData dPage = m_pTCLDB.arrDevice.get(i);

				if (bSameDevice == false) {
					dPage = m_pTCLDB.arrDevice.get((m_nType == 0 ? 1 : 0));
					i = 1;
				}

				int nLayerCount = 0;

				if(dPage.arrPage.size() > 0)
				{
					nLayerCount = dPage.arrPage.get(0).arrLayer.size();
				}

				boolean bFlag = false;

				WidgetComData wcdFound = null;

				for (int j = 0; j < dPage.arrPage.size(); j++) {

					if (bFlag)
						break;

					for (int k = 0; k < nLayerCount; k++) {
						int nWidgetCount = dPage.arrPage.get(j).arrLayer.get(k).arrWidget.size();

						for (int l = 0; l < nWidgetCount; l++) {
							WidgetComData wcd = dPage.arrPage.get(j).arrLayer.get(k).arrWidget.get(l);

							if (wcd.strId.equals(strWidgetID) && (wcd.nType == 6)) {
								wcdFound = wcd;
								bFlag = true;
								break;
							}
						}

						if (bFlag)
							break;
					}
				}

				if (bFlag) {
					ListControl lc = new ListControl(strWidgetID, pos, arr2Str);

					if (!lc.setWidgetComData(wcdFound)) {
						return;
					}

					lc.update();
					log.d("Found [TCLMainActivity:addListData] Update Succeed " + strWidgetID);

					if(TCCore.MODEL.bIsURCModel)
						break;
				}
			}
		} catch (Exception e) {
			log.d("function [addListData] exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void addListData(String strWidgetID, int pos, ArrayList<ArrayList<String>> arr2Str) {
		addListData(strWidgetID, pos, arr2Str, true);
	}

	public void addList(final String strWidgetID, final int pos, final ArrayList<ArrayList<String>> arr2Str) {
		try {
			int nCount = 0;
			while(bIsViewLoading) {
				if(nCount++ >= MAX_DELAY_COUNT)
					break;

				Thread.sleep(10);
			}

			nCount = 0;
			while(bIsClearListItem) {
				if(nCount++ >= MAX_DELAY_COUNT)
					break;

				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				log.d("function [TCLMainActiviy:addList] " + strWidgetID);

				boolean bFind = false;
				boolean bHorz = false;
				int nType = -1;
				int idx = -1;

				for (int i = 0; i < arrWidgetInfo.size(); i++) {

					if (arrWidgetInfo.get(i).widgetID.equals(strWidgetID)) {
						nType = arrWidgetInfo.get(i).widgetType;
						bHorz = arrWidgetInfo.get(i).widgetHorz;

						bFind = true;
						idx = i;
						break;
					}
				}

				log.d("Found [TCLMainActivity:addList] bFind = " + bFind + ", type = " + nType);

				if ((bFind == true) && (nType == 6)) {
					ListControl lc = new ListControl(strWidgetID, pos, arr2Str);
					if (bHorz)
						lc.setListData(((TCL_Widget_List_Horizontal) arrWidgetInfo.get(idx).widget).data);
					else
						lc.setListData(((TCL_Widget_List_Vertical) arrWidgetInfo.get(idx).widget).data);

					lc.update();

					if (bHorz) {
						TCL_Adpater_List adapter = (TCL_Adpater_List) ((TCL_Widget_List_Horizontal) arrWidgetInfo.get(idx).widget).getAdapter();
						adapter.setItems(lc.getListData());
						adapter.notifyDataSetChanged();

						log.d("Found [TCLMainActivity:addList] Update Succeed "
								+ strWidgetID + ", item size is " + adapter.getCount());
					} else {
						TCL_Adpater_List adapter = (TCL_Adpater_List) ((TCL_Widget_List_Vertical) arrWidgetInfo.get(idx).widget).getAdapter();
						adapter.setItems(lc.getListData());
						adapter.notifyDataSetChanged();

						log.d("Found [TCLMainActivity:addList] Update Succeed " + strWidgetID + ", item size is " + adapter.getCount());
					}

					if(TCCore.MODEL.bIsURCModel)
						return;

					addListData(strWidgetID, pos, arr2Str, false);
				} else {
					log.d("NotFound [TCLMainActivity:addList] Widget to be updated on the current page does not exist.");
					addListData(strWidgetID, pos, arr2Str);
				}
			}
		});
	}

	public void AddListData(CmdSetContent _cmd) {

		// 리스트 추가: rows are separated by \u0002, columns by \u0001
		final ArrayList<ArrayList<String>> arrList = new ArrayList<ArrayList<String>>();

		String arrStr[] = _cmd.strPayload.split("\u0002");
		ArrayList<String> arrLink = null;

		for (int j = 0; j < arrStr.length; j++) {
			arrLink = new ArrayList<String>();
			String tmp[] = arrStr[j].split("\u0001");

			for (int k = 0; k < tmp.length; k++)
				arrLink.add(tmp[k]);

			arrList.add(arrLink);
		}

		addList(_cmd.strWidgetId, _cmd.nMode, arrList);
	}

	public void onListViewUpdated(MotionEvent event, String strID, int nTopIndex, int nutton_position) {

		log.d("onListViewUpdated()");
		log.d(String.format("WidgetId : [%s], Top Pos : %d, Button Pos : %d", strID, nTopIndex, nutton_position));

		try {
			CmdMessage msg = new CmdMessage();
			msg.strId = strID;
			msg.strHandler = "list_handler";
			msg.nParam = nTopIndex;
			msg.nParam2 = nutton_position;
			msg.nEventType = RUI_WIDGET_EVENTS.WIDGET_UPDATE.ordinal();

			if(event != null) {
				int nEvent = event.getAction();

				if (nEvent == MotionEvent.ACTION_DOWN) {
					msg.nEventType = 2;
					mCore.PlayHaptic();

					log.d("send list press");
					TCLManager.getInstance().send(msg.getBytes());
				} else if (nEvent == MotionEvent.ACTION_UP) {
					if (bIsGesture) {
						bIsGesture = false;
						return;
					}
					msg.nEventType = 1;
					mCore.PlayBeep();

					log.d("send list click");
					TCLManager.getInstance().send(msg.getBytes());

					if (nPrvPos != nutton_position) {
						msg.nEventType = 4;
						nPrvPos = nutton_position;

						log.d("send list position change");
						TCLManager.getInstance().send(msg.getBytes());
					}

					msg.nEventType = 3;

					log.d("send list release");
					TCLManager.getInstance().send(msg.getBytes());
				}
			} else {
				log.d("send list position chage (event null)");
				TCLManager.getInstance().send(msg.getBytes());
			}
		} catch (Exception e) {
			log.d("onTouch() error : " + e);
		}
	}

	// core button ids: 0 vol, 1 vol-, 2 mute, 3 vol+, 4 main, 5 shortcuts, 6 rooms, 7 power, 8 now playing
	public synchronized void onTouchHardKey (int nKeyValue, int nKeyEvent) {

		log.d("onTouchHardKey()");

        int btn_id = 0;
        final long when = SystemClock.uptimeMillis();
        final long when2 = SystemClock.uptimeMillis();

        MotionEvent m;
        int nEvent;

		if(nKeyEvent == KeyEvent.ACTION_UP) {
			m = MotionEvent.obtain(when, when2, KeyEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
			nEvent = KeyEvent.ACTION_DOWN;
		} else if(nKeyEvent == KeyEvent.ACTION_DOWN) {
			m = MotionEvent.obtain(when, when2, KeyEvent.ACTION_UP, 0.0f, 0.0f, 0);
			nEvent = KeyEvent.ACTION_UP;
		} else {
			log.d("nKeyEvent is bad!!");
			return;
		}

		switch (nKeyValue) {
		case 275: {
            log.d("onTouchHardKey() : Vol+ : " + DBParser.EventName(m.getAction()));
            btn_id = 3;
			break;
		}

		case 276: {
			log.d("onTouchHardKey() : Vol- : " + DBParser.EventName(m.getAction()));
            btn_id = 1;
        	break;
		}

		case 4641: {
			log.d("onTouchHardKey() : Vol- : " + DBParser.EventName(m.getAction()));
            btn_id = 0;
        	break;
		}

		case 277: {
			log.d("onTouchHardKey() : Mute : " + DBParser.EventName(m.getAction()));
            btn_id = 2;
			break;
		}

		case 4625: {
			log.d("onTouchHardKey() : Main : " + DBParser.EventName(m.getAction()));
            btn_id = 4;
			break;
		}

		case 1: {
			log.d("onTouchHardKey() : Shortcuts : " + DBParser.EventName(m.getAction()));
            btn_id = 5;
			break;
		}

		case 2304: {
			log.d("onTouchHardKey() : Rooms : " + DBParser.EventName(m.getAction()));
            btn_id = 6;
        	break;
		}

		case 4624: {
			log.d("onTouchHardKey() : Power : " + DBParser.EventName(m.getAction()));
            btn_id = 7;
			break;
		}

		case 62721: {
			log.d("onTouchHardKey() : NowPlaying : " + DBParser.EventName(m.getAction()));
            btn_id = 8;
			break;
		}

		default:
			log.d("onTouchHardKey() : Unknown :nKeyValue =  " + nKeyValue);
			return;
		}

		final MotionEvent event = m;
		final int finalBtn_id = btn_id;
		final int finalAction = nEvent;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
	            log.d("*--- do Action! " + DBParser.EventName(event.getAction()));
				TCApp.getCoreBtnBar().onTouch(finalBtn_id, finalAction);
			}
		});
	}

	public void onProgressChanged(String strWidgetID, int nType, int nPosValue) {

		log.d("onProgressChanged()");
		log.d(String.format("WidgetId : [%s], Action : %d, Pos = %d", strWidgetID, nType, nPosValue));

		try {

			if(nType == 2)
				playBeep();

			CmdMessage msg = new CmdMessage();
			msg.strId = strWidgetID;
			msg.strHandler = "slide_handler";
			msg.nParam = nPosValue;
			msg.nParam2 = -2;
			msg.nEventType = nType;

			log.d("send progress change");
			TCLManager.getInstance().send(msg.getBytes());

		} catch (Exception e) {
			log.d("onProgressChanged() error : " + e);
		}
	}

	public void onFling(int direction, String strWidgetID) {

		log.d("onFling() WidgetID: " + strWidgetID + ", direction: " + direction);

		if(bIsSlider) {
			log.d("onFling() bIsSlider true. return!!");
			return;
		}

		try {
			bIsGesture = true;

			playBeep();

			CmdMessage msg = new CmdMessage();
			msg.strId = strWidgetID;
			msg.strHandler = "gesture_handler";
			msg.nParam = direction;
			msg.nParam2 = -2;
			msg.nEventType = RUI_WIDGET_EVENTS.WIDGET_CLICK.ordinal();

			log.d("send fling");
			TCLManager.getInstance().send(msg.getBytes());

		} catch (Exception e) {
			log.d("onFling() error : " + e);
		}
	}

    Hashtable<Integer, CmdSetHKey> htHKey = new Hashtable<Integer, CmdSetHKey>();
    public void SetHardKey(CmdSetHKey cmdData) {
		if (htHKey.containsKey(cmdData.nKeyValue)) {
            log.d(String.format("HKey 0x%X is exists!! then remove", cmdData.nKeyValue));
			htHKey.remove(cmdData.nKeyValue);
		}

		htHKey.put(cmdData.nKeyValue, cmdData);
        log.d(String.format("HKey added cnt = %d", htHKey.size()));
	}

	private void setWidgetInfo(Object widgetObj, String strWidgetId, int nWidgetType, boolean bHorz) {
	    WidgetInfo mWidgetInfo = new WidgetInfo();
	    mWidgetInfo.widget = widgetObj;
	    mWidgetInfo.widgetID = strWidgetId;
	    mWidgetInfo.widgetType = nWidgetType;
	    mWidgetInfo.widgetHorz = bHorz;

	    arrWidgetInfo.add(mWidgetInfo);
	}

	private void sortWidget(ArrayList<WidgetComData> layers) {
      int widgetCnt = layers.size();

      // 리스트 앞에 스크롤바가 있을 경우 리스트와 스크롤바 순서를 바꿔주어야 한다.
      for (int i = 0; i < widgetCnt; i++) {
          WidgetComData wcdList = layers.get(i);

          if(wcdList.nType != 6)
              continue;

          for (int j = 0; j < widgetCnt; j++) {
              WidgetComData wcdScroll = layers.get(j);

              if(wcdScroll.nType != 7)
                  continue;

              String szListViewID = ((EtcData)wcdScroll).strListId;

              if(layers.get(i).strId.equals(szListViewID)) {
                  if(i > j) {
                  	WidgetComData mScroll = new WidgetComData();
                      WidgetComData mList = new WidgetComData();

                      mScroll = layers.get(j);
                      mList = layers.get(i);

                      layers.set(i, mScroll);
                      layers.set(j, mList);

                      log.d("998 [TCLMainActivity:sortWidget] widget position change " + layers.get(i) + ", and " + layers.get(j));
                  }
              }
          }
      }
	}
//---------------------------------------------------------------------------------------------

	public void showMemoryLack()
	{
		comm.finalize2();
		String szMessage = "A capacity of a memory is exceeded.\nPlease restart the remote control.";
		ShowNoti1Page(szMessage);
	}

	public void onTouch(int _id, int mEvent) {
		log.d("311 [onTouch 1st], " + DBParser.EventName(mEvent));

		int nKeyValue = -1;

		switch (_id) {
		case 0:
			nKeyValue = 4641;
			log.d("311 [onTouch ibtn_core_vol " + DBParser.EventName(mEvent));
			break;

		case 1:
			nKeyValue = 276;
			log.d("311 [onTouch ibtn_core_vol_minus " + DBParser.EventName(mEvent));
			break;

		case 2:
			nKeyValue = 277;
			log.d("311 [onTouch ibtn_core_mute " + DBParser.EventName(mEvent));
			break;

		case 3:
			nKeyValue = 275;
			log.d("311 [onTouch ibtn_core_vol_plus " + DBParser.EventName(mEvent));
			break;

		case 4:
			nKeyValue = 4625;
			log.d("311 [onTouch ibtn_core_main " + DBParser.EventName(mEvent));
			break;

		case 5:
			nKeyValue = 1;
			log.d("311 [onTouch ibtn_core_shortcuts " + DBParser.EventName(mEvent));
			break;

		case 6:
			nKeyValue = 2304;
			log.d("311 [onTouch ibtn_core_rooms " + DBParser.EventName(mEvent));
			break;

		case 7:
			nKeyValue = 4624;
			log.d("311 [onTouch ibtn_core_power " + DBParser.EventName(mEvent));
			break;

		case 8:
			nKeyValue = 62721;
			log.d("311 [onTouch id_title_now_playing " + DBParser.EventName(mEvent));
			break;
		}

		if (htHKey.containsKey(nKeyValue) == false) {
			log.d("원래 명령 실행 - ubActivity.coreBtnBar.onTouch(v, event);");

            // kiosk mode: rooms, now playing, main and shortcuts are disabled
            if(KioskHelper.getInstance().isKiosk()
					&& (_id == 6
					|| _id == 8
					|| _id == 4
					|| _id == 5)) {
                return;
            }

			TCApp.getCoreBtnBar().onTouch(_id, mEvent);
		} else {
			CmdSetHKey cmdSet = htHKey.get(nKeyValue);

			if (mEvent == MotionEvent.ACTION_DOWN && cmdSet.nHasPress == 1) {
				onTouchToSvr(nKeyValue, mEvent);
			} else if (mEvent == MotionEvent.ACTION_UP && cmdSet.nHasRelease == 1) {
				onTouchToSvr(nKeyValue, mEvent);
			} else {
				log.d("nKeyEvent is bad, then 원래 명령 실행 - ubActivity.coreBtnBar.onTouch(v, event);");

	            if(KioskHelper.getInstance().isKiosk() && (_id == 6 || _id == 8 || _id == 4 || _id == 5)) {
	                return;
	            }

				TCApp.getCoreBtnBar().onTouch(_id, mEvent);
			}
		}
	}

    public void onTouchToSvr(int _id, int nEvent) {

		try {

			playBeep();

			CmdMessage msg = new CmdMessage();
			msg.strId = "0";
			msg.nParam2 = -2;

			if (nEvent == MotionEvent.ACTION_DOWN) {
				msg.strHandler = "hkey_press_handler";
				msg.nEventType = 2;

				log.d("send touch svr press");
			} else if (nEvent == MotionEvent.ACTION_UP) {
				msg.strHandler = "hkey_release_handler";
				msg.nEventType = 3;

				log.d("send touch svr release");
			} else {
				log.d("send touch svr no event");
			}

			msg.nParam = _id;

			TCLManager.getInstance().send(msg.getBytes());

		} catch (Exception e) {
			log.d(":onTouchToSvr() error : " + e);
		}
	}

	public void onTouch(View v, MotionEvent event, String strWidgetID) {

		try {
			int nEvent = event.getAction();

			log.d("onTouch() - button WidgetID: " + strWidgetID + ", " + DBParser.EventName(nEvent));

			CmdMessage msg = new CmdMessage();
			msg.strId = strWidgetID;
			msg.strHandler = "btn_handler";
			msg.nParam = -2;
			msg.nParam2 = -2;

			if (nEvent == MotionEvent.ACTION_DOWN) {
				msg.nEventType = 2;
				mCore.PlayHaptic();

				log.d("send touch press");
				TCLManager.getInstance().send(msg.getBytes());
			} else if (nEvent == MotionEvent.ACTION_UP) {

				if (bIsGesture) {
					bIsGesture = false;
					return;
				}

				msg.nEventType = 1;
				mCore.PlayBeep();

				log.d("send touch click");
				TCLManager.getInstance().send(msg.getBytes());

				msg.nEventType = 3;

				log.d("send touch release");
				TCLManager.getInstance().send(msg.getBytes());
			}
		} catch (Exception e) {
			log.d("onTouch() error : " + e);
		}
	}

	public void onMultiTouch(View v, MotionEvent event, String strWidgetID) {
		try {
			int nEvent = event.getAction();

			log.d("onMultiTouch() - button WidgetID: " + strWidgetID + ", " + DBParser.EventName(nEvent));

			CmdMessage msg = new CmdMessage();
			msg.strId = strWidgetID;
			msg.strHandler = "multibtn_handler";
			msg.nParam = -2;
			msg.nParam2 = -2;

			if (nEvent == MotionEvent.ACTION_DOWN) {
				msg.nEventType = 2;
				mCore.PlayHaptic();

				log.d("send multi touch press");
				TCLManager.getInstance().send(msg.getBytes());
			}
			else if (nEvent == MotionEvent.ACTION_UP) {
				if (bIsGesture) {
					bIsGesture = false;
					return;
				}

				msg.nEventType = 1;
				mCore.PlayBeep();

				log.d("send multi touch click");
				TCLManager.getInstance().send(msg.getBytes());

				msg.nEventType = 3;

				log.d("send multi touch release");
				TCLManager.getInstance().send(msg.getBytes());
			}
		} catch (Exception e) {
			log.d("onTouch() error : " + e);
		}
	}

	public void onScreen(short nEvent) {

		log.d("onScreen: nEvent=" + nEvent);

		try {
			CmdMessage msg = new CmdMessage();

			msg.head.Cmd = nEvent;

			if (nEvent == CMD_UI_LCD_ON) {
				log.d("send screen on");
			} else {
				log.d("send screen off");
			}

			TCLManager.getInstance().send(msg.getBytes());
		} catch (Exception e) {
			log.d("onScreen error : " + e);
		}
	}

    public void RegistBroadcastReceiver() {
		if(mBroadcastReceiver != null) {
			log.d("RegistBroadcastReceiver already registerd!");
			return;
		}

    	mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                log.d("RegistBroadcastReceiver::onReceive action : " + action);

				if (TCCore.MODEL.mID == 49672 || TCCore.MODEL.mID == 50432) {
					try {
						if (action.equals(Intent.ACTION_SCREEN_ON)) {
							if(mCore.mSystemSettings.powerType == 1) {
								onScreen(CMD_UI_LCD_ON);
								log.d("BroadcastReceiver send event to TCL framework : ACTION_SCREEN_ON, onBattery");
							}

							mIsScreenOn = true;
						} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
							mIsScreenOn = false;

							if(mCore.mSystemSettings.powerType == 1) {
								mWakeLock.acquire();
								log.d("BroadcastReceiver wakelock acquire");

								onScreen(CMD_UI_LCD_OFF);
								log.d("BroadcastReceiver send event to TCL framework : ACTION_SCREEN_OFF, onBattery");
							} else {
								log.d("BroadcastReceiver : ACTION_SCREEN_OFF, onCharge");
							}
						} else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
							if(!mIsScreenOn) {
								onScreen(CMD_UI_LCD_ON);
								log.d("BroadcastReceiver send event to TCL framework : ACTION_POWER_CONNECTED, screen off -> power connect");
							}
						}

					} catch (Exception e) {
						log.e("RegistBroadcastReceiver::onReceive join / leave error: " + e);
					}
				}
            }
        };

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);

		TCApp.getInstance().registerReceiver(mBroadcastReceiver, filter);
		log.d("RegistBroadcastReceiver SCREEN_ON / OFF registered...");
    }

    public void UnregistBroadcastReceiver() {
    	if(mBroadcastReceiver != null) {
			TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);

			mBroadcastReceiver = null;
			log.d("UnregistBroadcastReceiver SCREEN_ON / OFF Unregistered...");
		}
    }

	private static class MyHandler extends Handler {
		private final WeakReference<TCLMainModule> mRef;

		MyHandler(TCLMainModule ref) {
			mRef = new WeakReference<TCLMainModule>(ref);
		}

		@Override
		public void handleMessage(Message msg) {
			final TCLMainModule ref = mRef.get();

			if(ref != null)
				ref.handleMessage(msg);
		}
	}

	private void handleMessage(Message msg) {
		if(msg.what == HANDLE_MESSAGE_SHOW_UNABLE_TO_DISPLAY_KIOSK_MODE) {
			showUnableToDisplayKioskMode();
		} else if(msg.what == HANDLE_MESSAGE_HIDE_UNABLE_TO_DISPLAY_KIOSK_MODE) {
			hideUnableToDisplayKioskMode();
		}
	}

	public Typeface getTypeface(String fontName) {
		Util.Log("getTypeface() fontName : " + fontName + " | mLabelFonts.size() : " + mLabelFonts.size());

		if(fontName == null) {
			log.d("getTypeface() fontName is null");
			return null;
		}

		if(mLabelFonts == null) {
			log.d("getTypeface() mLabelFonts is null");
			return null;
		}

		if(mLabelFonts.size() == 0) {
			log.d("getTypeface() mLabelFonts.size() is 0");
			return null;
		}

		for(LabelFont font : mLabelFonts) {
			if(font.getFontName().equals(fontName)) {
				return font.getTypeface();
			}
		}

		log.d("getTypeface() " + fontName + " is not saved.");
		return null;
	}

	public void setTypeface(Typeface tf, String fontName, String path, boolean bIsAsset) {
		LabelFont font = new LabelFont();

		font.setTypeface(tf);
		font.setFontName(fontName);
		font.setPath(path);
		font.setIsAsset(bIsAsset);

		mLabelFonts.add(font);
	}

	public void addMarqueeLabel(TCL_Widget_Label label) {
		mLabelMarqueeManager.addLabel(label);
	}

	public void removeMarqueeLabel(TCL_Widget_Label label) {
		mLabelMarqueeManager.removeLabel(label);
	}

	public void clearMarqueeLabel() {
		mLabelMarqueeManager.clearLabel();
	}

	public void finalizeMarqueeLabel() {
		mLabelMarqueeManager.finalizeLabel();
	}

	public LabelMarqueeManager getLabelMarqueeManager() {
		return mLabelMarqueeManager;
	}

	private void showUnableToConnect() {
		if(KioskHelper.getInstance().isKiosk()) {
			showUnableToDisplayKioskMode();
		} else {
			ShowNoti1Page(NOTI_CONTENT_UNABLE_TO_CONNECT, NOTI_TITLE_ERROR, "Ok", false);
		}
	}

	private synchronized void quitNotification() {
		Iterator<NotificationType1> iter = mNotifications.iterator();
		while(iter.hasNext()) {
			iter.next().forceQuit();
			iter.remove();
		}
	}

	private boolean resetBackOff(RUI_CMD cmd, byte[] bData) {
		if(cmd == RUI_CMD.CMD_Handshake) {
			return false;
		}

		if(cmd == RUI_CMD.CMD_Notification) {
			TCLCommMap.CmdNotification noti = new TCLCommMap.CmdNotification(bData);
			if(noti.nFlag == NOTI_FLAG_ERROR) {
				if(KioskHelper.getInstance().isKiosk()) {
					showUnableToDisplayKioskMode();
				}

				return false;
			}
		}

		TCLManager.getInstance().resetBackOff();

		return true;
	}

	private String getWidgetType(int nType) {
		String type = "";
		switch (nType) {
			case 0:
				type = "0x00 Normal-4State (Touch)";
				break;
			case 1:
				type = "0x01 Image";
				break;
			case 2:
				type = "0x02 Text";
				break;
			case 4:
				type = "0x04 Multi state Button (Touch)";
				break;
			case 6:
				type = "0x06 List";
				break;
			case 7:
				type = "0x07 Scrollbar";
				break;
			case 8:
				type = "0x08 Slider";
				break;
			case 9:
				type = "0x09 Progress";
				break;
			case 10:
				type = "0x0a Gesture";
				break;
			case 11:
				type = "0x0b Slider Progress Hybrid";
				break;
		}

		return type;
	}
}
