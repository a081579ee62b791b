/*
 * Runs one device's intercom. It builds the peer and group lists from the database, runs
 * signalling and RTSP/RTP media through its manager objects, and reacts to peer messages through
 * the SignalListener callbacks. A call's progress is held in three places: the shared
 * CallActionInfo (which side placed the call, the mode and the peer ip), the SessionManager's
 * per-ip sessions, and the SignalManager state (IDLE, CALL_REQ, CALL_REQ_READY, ACTIVE, END_REQ).
 * Most branches test all three together. Calls start through intercomCall and call, and are
 * answered through intercomCall and sendMessage; they end through stopIntercomCall, releaseCall or
 * the end-call replies, each of which resets the status and multicasts it. onCreate must run
 * before initIntercomClient, which creates the managers that most other methods use, while audio
 * tuning values come from system properties read asynchronously and updated by a broadcast
 * receiver.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.audiofx.NoiseSuppressor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.norlebex.intercom.process.AcousticEchoProcess;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.module.intercom.IntercomNotificationType;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;
import com.bratevo.tcandroid.module.intercom.session.SessionInfo;
import com.bratevo.tcandroid.module.intercom.signal.client.SignalClient;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.module.intercom.signal.protocol.ProtocolType;
import com.bratevo.tcandroid.module.intercom.view.VideoView;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.SetupPreferencesManager;
import com.bratevo.tcandroid.utils.SystemProperty;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The only instance comes from getInstance. Its synchronized methods (accept, recv_signal,
 * releaseCall, intercomCall and the socket callbacks) all lock this object, so signals from
 * different sockets are handled one at a time. recv_signal may call releaseCall on the same thread
 * because Java monitors are reentrant.
 */
public class IntercomManager implements SignalListener {

	private final String TAG = IntercomManager.class.getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	/**
	 * Value handed to the receive-call monitoring handler when initIntercomClient starts it; 3000
	 * ms.
	 */
	private final int MS_DELAY = 3000; /* ms */

	/**
	 * Public flags that callers outside this class read and write. Here they are only cleared, in
	 * stopIntercomCallWithOutSendMessage, so each new call starts with both false.
	 */
	public boolean micMute = false;

	public boolean monitorMicMute = false;

	/**
	 * Set true by endCallWithoutPopup and cleared only through setWithoutPopup, so callers can
	 * tell that the last end was silent.
	 */
	private boolean isWithoutPopup = false;

	private boolean isDoorStationActive = false;

	/**
	 * Reset to 0 each time the monitoring timer is scheduled; the timer task posts its message
	 * when the count reaches 2.
	 */
	private int retryCount = 0; /* 모니터링 메시지 전달 타이머의 실행 횟수 */
	/**
	 * The PT_RES_MONITORING_MODE branch replaces any earlier scheduler with a new single-thread
	 * one and sets the field back to null once the delayed message has been posted.
	 */
	private ScheduledExecutorService m_timer = null; /* 모니터링 메시지 전달 타이머 */

	/**
	 * Set true on every received signal and false in releaseCall; public so that callers outside
	 * this class can read it.
	 */
	public boolean isSignalSocketConnected = false;

	/**
	 * Describes the current call from this device's side. Action is 1 when this device placed the
	 * call (releaseCall's log names it CALLER), 2 when it is answering a request and 0 after
	 * teardown. Mode is the call type: 1000 audio, 1001 video, 1002 monitoring, 1005 broadcast, as
	 * changeActivity's logs name them. Background tasks read it only when they run, so its fields
	 * must be set before a task is started.
	 */
	private final CallActionInfo callActionInfo = new CallActionInfo();
	/**
	 * Stores one SessionInfo per peer ip. recv_signal, rtsp_accept and server_client_rtsp_status
	 * act for an ip only when it has a session, and the session count decides when a broadcast is
	 * fully torn down.
	 */
	private final SessionManager sessionManager = new SessionManager();
	/**
	 * Created in initIntercomClient. The base-station status methods below use it without a null
	 * check, so they need that method to have run.
	 */
	public IntercomBaseStationManager intercomBaseStationManager;
	/**
	 * The status number in this object is 0 while do-not-disturb is on, 1 when idle otherwise, and
	 * 2 during a call, as the code below sets it. The object also holds the intercom, video and
	 * monitor modes, the mute flag, and the peer's orientation, model and network.
	 */
	private final IntercomStatus intercomStatus = new IntercomStatus(); /* 나의 intercom 상태 */
	/**
	 * Created at the end of initIntercomClient. addVideoView and setIntercomVolume check it for
	 * null, but the RTSP start and stop methods need it to exist.
	 */
	public RTSPManager mRtspManager = null;
	private SignalManager signalManager = null;
	private SoundControlManager soundManager = null;
	private IntercomAdminSetting intercomAdminSetting = null;
	private IntercomClientManager mIntercomClientManager = null;
	private VideoView mVideoView = null;
	/**
	 * UI handler that receives call outcomes by message code: the call mode when connected, 1003
	 * on busy, 1004 on refusal or failed request, 1007 on added video, 1008 on peer do-not-disturb
	 * or intercom off, 9000 on release or end, and 0 for a status refresh. Every post checks it
	 * for null first.
	 */
	private Handler handler = null;
	/**
	 * Receives empty message 1 from sendMessageCameraFullView and empty message 0 from
	 * changeActivity before an incoming-call notification is shown.
	 */
	private Handler cameraViewHandler = null;

	/**
	 * Created in initIntercomClient. intercomRefuse, intercomCall and
	 * stopIntercomCallWithOutSendMessage clear its receiving-call flag, so they need that method
	 * to have run first.
	 */
	private ReceiveCallNotificationMonitoringHandler receiveCallNotificationMonitoringHandler = null;

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
	 * initialization makes that happen exactly once.
	 */
	private static class Singleton {
		private static final IntercomManager instance = new IntercomManager();
	}

	public static IntercomManager getInstance() {
		return Singleton.instance;
	}

	private Context m_context = null;
	private boolean isInitialized = false;

	/**
	 * Read once, when the singleton is constructed, so the application object must exist before
	 * the first getInstance call.
	 */
	private TCCore m_pMain = TCApp.getInstance().getTCCore();

	private IntercomManager() {
	}

	/**
	 * Creates one VideoView on the application context the first time it is asked for, then reuses
	 * it across calls and screens. synchronized stops two threads from each creating a view.
	 */
	public synchronized VideoView getVideoView() {
		if (mVideoView == null) {
			mVideoView = new VideoView(TCApp.getInstance());
		}
		return mVideoView;
	}

	/**
	 * Creates a new monitoring handler and starts it with MS_DELAY; initIntercomClient calls this
	 * first.
	 */
	private void startReceiveCallNotificationMonitoringHandler() {
		receiveCallNotificationMonitoringHandler = new ReceiveCallNotificationMonitoringHandler(this);
		receiveCallNotificationMonitoringHandler.start(MS_DELAY); //3sec
	}

	/**
	 * Moves the shared view into a new container. It is detached from its old parent first,
	 * because an Android View can have only one parent and addView would otherwise throw. The RTSP
	 * manager is pointed at the view only if it already exists, so a view added before
	 * initIntercomClient is not yet connected to it.
	 */
	public void addVideoView(LinearLayout view, VideoView.OnOrientationChangedListener orientationChangedListener) {
		VideoView videoView = getVideoView();
		videoView.removeViewFromParent();
		if (orientationChangedListener != null) {
			videoView.setOnOrientationChangedListener(orientationChangedListener);
		}
		log.d("addVideoView videoView width: " + videoView.getWidth() + ", height: " + videoView.getHeight());
		view.addView(videoView);
		if (mRtspManager != null) {
			mRtspManager.setVideoView(videoView);
		}
	}

	public void setHandler(Handler handler) {
		log.print("setHandler() : " + handler);
		this.handler = handler;
	}

	public void setCameraViewHandler(Handler cameraViewHandler) {
		log.print("setCameraViewHandler() : " + cameraViewHandler);
		this.cameraViewHandler = cameraViewHandler;
	}

	/**
	 * Message 1 goes to the camera view handler; it is dropped silently when no handler is
	 * registered.
	 */
	public void sendMessageCameraFullView() {
		if (cameraViewHandler != null) {
			cameraViewHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * The steps run in a fixed order: gains are picked by model, property reads are started, then
	 * the echo processor is configured from the property fields. isInitialized is set last, so it
	 * turns true only if every earlier step returned without throwing.
	 */
	public void onCreate(Context context) {
		m_context = context;
		initGain(); /* 모델별 mic / speaker gain 설정 */

		initProperties();
		// Reads the property fields as they are now. If the non-blocking reads requested on the
		// previous line have not delivered yet, these are still the field initializers.
		initAcousticEchoProcess();
		registerBroadcastReceiver();

		isInitialized = true;
	}

	/**
	 * Must follow onCreate: Android's unregisterReceiver throws IllegalArgumentException for a
	 * receiver that was never registered.
	 */
	public void onDestroy() {
		unregisterBroadcastReceiver();
	}

	/**
	 * Value computed by the last initAudioFrame call, or 80 if it has not run yet.
	 */
	public int getAudioFrameSize() {
		return mAudioFrameSize;
	}

	/**
	 * Does nothing until initIntercomClient has created the base-station manager.
	 */
	public void reconnectMqtt() {
		if (intercomBaseStationManager != null)
			intercomBaseStationManager.reconnectMqtt();
	}

	/**
	 * Searches the database list of intercom info records for the first entry with this id.
	 * Returns null when the list is null or no entry matches.
	 */
	private TC_Model.IntercomInfo getIntercomInfo(int deviceId) {
		List<TC_Model.IntercomInfo> deviceInfos = TCApp.getInstance().getTCCore().mDBParser.getIntercomInfos();
		if (deviceInfos == null) {
			log.d("getIntercomInfo deviceInfos is null. deviceId: " + deviceId);
			return null;
		}
		for (TC_Model.IntercomInfo deviceInfo : deviceInfos) {
			if (deviceInfo.id == deviceId) {
				log.print("getIntercomInfo deviceId : " + deviceId);
				return deviceInfo;
			}
		}
		log.print("getIntercomInfo no deviceInfo. deviceId: " + deviceId);
		return null;
	}

	/**
	 * Builds the peer map, keyed by the device id as a decimal string (id 12 gives key "12"). This
	 * device's own model id is skipped, and so is any device without an info record. Every entry
	 * starts with intercom mode 1, status 3 and monitor 1, and takes its name, video mode and
	 * broadcast-answer flag from the database. A null device list gives an empty map.
	 */
	private Map<String, IntercomInfo> makeIntercomInfoMap() throws Exception {
		Map<String, IntercomInfo> intercomInfoMap = new ConcurrentHashMap<>();

		int myId = TCApp.getInstance().getTCCore().mDBParser.getModelID();
		List<TC_Model.IntercomDevice> deviceIds = TCApp.getInstance().getTCCore().mDBParser.getIntercomDevices();
		if (deviceIds == null) {
			log.d("makeIntercomInfoMap deviceIds: " + deviceIds);
			return intercomInfoMap;
		}
		for (TC_Model.IntercomDevice deviceId : deviceIds) {
			// The own device is left out so that it never appears as a call target.
			if (deviceId.id == myId) continue;
			TC_Model.IntercomInfo deviceInfo = getIntercomInfo(deviceId.id);
			if (deviceInfo == null) continue;

			IntercomInfo intercomInfo = new IntercomInfo();
			intercomInfo.setIntercomMode(1);
			intercomInfo.setName(deviceInfo.name);
			intercomInfo.setVideoMode(deviceInfo.video_call);
			intercomInfo.setIntercomStatus(3);
			intercomInfo.setMonitor(1);
			intercomInfo.setDeviceIdStr(deviceId.id + "");
			// Only the value 1 counts as true; any other number gives false.
			boolean broadcast = ((deviceInfo.broadcast == 1) ? true : false);
			intercomInfo.setAnswerBroadcast(broadcast);

			intercomInfoMap.put(deviceId.id + "", intercomInfo);
			log.d("makeIntercomInfoMap id:" + deviceId.id);
		}

		return intercomInfoMap;
	}

	/**
	 * Maps each group name to its member ids as strings, leaving out this device's own id. A later
	 * group with the same name replaces an earlier one in the map. A null group list gives an
	 * empty map.
	 */
	private Map<String, ArrayList<String>> makeIntercomGroupMap() throws Exception {

		Map<String, ArrayList<String>> intercomGroupMap = new ConcurrentHashMap<>();

		int myId = TCApp.getInstance().getTCCore().mDBParser.getModelID();
		List<TC_Model.IntercomGroup> intercomGroups = TCApp.getInstance().getTCCore().mDBParser.getIntercomGroups();
		if (intercomGroups == null) return intercomGroupMap;
		log.d("makeIntercomGroupMap size: " + intercomGroups.size());
		for (TC_Model.IntercomGroup deviceGroupInfo : intercomGroups) {
			String groupName = deviceGroupInfo.name;
			List<TC_Model.IntercomDevice> groupDeviceIds = deviceGroupInfo.devices;
			log.d("makeIntercomGroupMap name:" + groupName + ", deviceIds.size:" + groupDeviceIds.size());
			ArrayList<String> ids = new ArrayList<String>();
			for (TC_Model.IntercomDevice groupDeviceId : groupDeviceIds) {
				if (groupDeviceId.id == myId) continue;
				ids.add(groupDeviceId.id + "");
			}

			intercomGroupMap.put(groupName, ids);
		}

		return intercomGroupMap;
	}

	/**
	 * The own id is always stored. Name, door-station flag and auto-answer are filled only when
	 * the database has an info record for that id; otherwise they keep their previous values.
	 */
	private void initMyStatus() throws Exception {
		int myId = TCApp.getInstance().getTCCore().mDBParser.getModelID();
		TC_Model.IntercomInfo deviceInfo = getIntercomInfo(myId);

		intercomStatus.setMyId(myId);

		if (deviceInfo != null) {
			intercomStatus.setIntercomName(deviceInfo.name);
			intercomStatus.setDoorStationEnable(deviceInfo.recv_door_call);
			intercomStatus.setAutoAnswer((deviceInfo.auto_answer == 1) ? true : false);
		}
	}

	/**
	 * Creates the collaborators in dependency order. The base-station and client managers are
	 * built inside the try, so a database failure is logged and setup continues. In that case the
	 * signal server and RTSP manager are still created, but the managers built inside the try may
	 * be null. The RTSP manager is created after the signal server has started and shares this
	 * object's session manager.
	 */
	public void initIntercomClient() {

		startReceiveCallNotificationMonitoringHandler();

		soundManager = new SoundControlManager(m_context);
		intercomAdminSetting = new IntercomAdminSetting(TCApp.getInstance());

		try {
			initMyStatus();
			intercomBaseStationManager = new IntercomBaseStationManager(this);
			mIntercomClientManager = new IntercomClientManager(this, makeIntercomInfoMap(), makeIntercomGroupMap()); /* intercom device 상태 관리 */
			// Starts receiving peer status first, then starts sending this device's own status.
			mIntercomClientManager.startIntercomClientListReceiver();
			mIntercomClientManager.startIntercomClientListSender();
		} catch (Exception e) {
			log.printStackTrace(e);
		}

		signalManager = new SignalManager(this, intercomAdminSetting);
		signalManager.getSignalServer().startSignalServer();

		mRtspManager = new RTSPManager(this, intercomAdminSetting);
		mRtspManager.setSessionManager(sessionManager);
	}

	public SessionInfo getSessionInfo(String ip) {
		return sessionManager.getSessionInfo(ip);
	}

	/**
	 * Returns null for a null ip without touching the client manager; for any other ip the client
	 * manager must already exist.
	 */
	public IntercomInfo getIntercomInfo(String ip) {
		if (ip == null) {
			return null;
		}

		return mIntercomClientManager.getIntercomInfo(ip);
	}

	/**
	 * Creates a SoundControlManager if initIntercomClient has not done so yet. Other methods in
	 * this class use the field directly instead of this getter.
	 */
	public SoundControlManager getSoundManager() {
		if (soundManager == null) {
			log.I("soundManager is null");
			soundManager = new SoundControlManager(m_context);
		}
		return soundManager;
	}

	public IntercomAdminSetting getIntercomAdminSetting() {
		return intercomAdminSetting;
	}

	/**
	 * Always returns 0, whatever the manager did.
	 */
	public int startRTSPServer() {
		mRtspManager.startRTSPServer();
		return 0;
	}

	public int stopRTSPServer() {
		mRtspManager.stopRTSPServer();
		return 0;
	}

	public void addCameraPreviewView(LinearLayout view) {
		mRtspManager.setPreviewView(TCApp.getInstance(), view);
	}

	/**
	 * Opens the local media servers for the current call. A broadcast receiver (mode 1005, action
	 * 2) opens none. A monitoring caller (mode 1002, action 1) skips audio but still starts video.
	 * Every other combination recomputes the frame size and starts both. For example, an audio
	 * call answered here (mode 1000, action 2) starts the audio server with the size from
	 * initAudioFrame, then the video server.
	 */
	public void startStreamingServer() {
		log.d("startStreamingServer callActionInfo.getMode() : " + callActionInfo.getMode() + ", callActionInfo.getAction() : " + callActionInfo.getAction());
		if (callActionInfo.getMode() == 1005 && callActionInfo.getAction() == 2) {
			// 브로드캐스트를 받는 단말은 RTP 서버를 열지 않음
			return;
		}
		if (callActionInfo.getMode() != 1002 || callActionInfo.getAction() != 1) {
			initAudioFrame();
			mRtspManager.startRTPAudioServer(TCApp.getInstance(), callActionInfo);
		}
		mRtspManager.startRTPVideoServer();
	}

	/**
	 * Before initIntercomClient, or if the client manager failed to build, a new empty map is
	 * returned instead of the client manager's map.
	 */
	public ConcurrentHashMap<String, IntercomInfo> getAllIntercomInfo() {
		if (mIntercomClientManager != null) {
			log.d("getAllIntercomInfo IntercomInfoMap.size: " + mIntercomClientManager.getIntercomInfoMap().size());
			return mIntercomClientManager.getIntercomInfoMap();
		} else {
			return new ConcurrentHashMap<>();
		}
	}

	public Map<String, ArrayList<String>> getIntercomGroupMap() {
		return mIntercomClientManager.getIntercomGroupMap();
	}

	public CallActionInfo getCallActionInfo() {
		return callActionInfo;
	}

	public void resetIntercomStatus() {
		intercomStatus.reset();
	}

	/**
	 * Stores the status and multicasts it unless m_bDoSendMulticastTask is set; in that case
	 * nothing changes and false is returned.
	 */
	public boolean setIntercomStatus(int intercomStatus) {
		if (!m_bDoSendMulticastTask) {
			this.intercomStatus.setIntercomStatus(intercomStatus);
			sendMulticastMessage(intercomStatus);
			return true;
		} else {
			return false;
		}
	}

	public int getIntercomStatus() {
		return intercomStatus.getIntercomStatus();
	}

	/**
	 * Status reported to the base station. It is 2 in download mode when no call is active or
	 * ending, and 2 when the battery level is 5 or lower; otherwise it is the stored base-station
	 * status. For example, battery 5 reports 2 even when idle, while battery 6 passes the stored
	 * value through.
	 */
	public int getBsIntercomStatus() {
		if (intercomStatus == null) {
			return 2;
		} else if (isDownloadMode() && getSignalState() != SignalManager.SignalState.ACTIVE && getSignalState() != SignalManager.SignalState.END_REQ) {
			return 2;
		} else if (SystemSettings.getBatteryLevel() <= 5) {
			return 2;
		} else {
			return intercomStatus.getBsIntercomStatus();
		}
	}

	/**
	 * Persists the name in preferences. getIntercomName falls back to "Intercom" when nothing, or
	 * an empty string, is stored.
	 */
	public void setIntercomName(String name) {
		SetupPreferencesManager.getInstance().setPreferencesString("intercomName",name);
	}

	public String getIntercomName() {
		String storedName = SetupPreferencesManager.getInstance().getPreferencesString("intercomName");
		return (storedName==null||storedName.isEmpty())?"Intercom":storedName;
	}

	/**
	 * Only mode 1 stores "true"; any other number stores "false", so getIntercomMode returns only
	 * 1 or 0. These preference values are separate from intercomStatus's mode, which is what
	 * accept and recv_signal check.
	 */
	public void setIntercomMode(int mode) {
		boolean enabled = (mode==1);
		SetupPreferencesManager.getInstance().setPreferencesString("intercomEnabled",String.valueOf(enabled));
	}

	public int getIntercomMode() {
		String storedMode = SetupPreferencesManager.getInstance().getPreferencesString("intercomEnabled");
		boolean enabled = (storedMode!=null&&storedMode.equals("true"));
		return enabled?1:0;
	}
	/**
	 * Reads the in-memory mode. An exception from the status object gives 0, which the rest of the
	 * class treats as disabled.
	 */
	public int getStatusIntercomMode() {
		int mode;
		try {
			mode = intercomStatus.getIntercomMode();
		} catch (Exception e) {
			log.printStackTrace(e);
			mode = 0;
		}

		return mode;
	}

	/**
	 * Passes -1 so that the multicast sends the new video mode without changing the status number.
	 */
	public void setStatusVideoMode(int mode) {
		try {
			intercomStatus.setVideoMode(mode);
			sendMulticastMessage(-1);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getStatusAutoAnswer() {
		return intercomStatus.getAutoAnswer();
	}

	public void setStatusAutoAnswer(boolean enable) {
		intercomStatus.setAutoAnswer(enable);
	}

	/**
	 * Ignored until initIntercomClient has created the RTSP manager.
	 */
	public void setIntercomVolume(int volume) {
		if (mRtspManager != null) {
			mRtspManager.setIntercomVolume(volume);
		}
	}

	/* 내 상태를 각 client에 전송. status가 음수이면 상태값은 바꾸지 않음 */
	public void sendMulticastMessage(int status) {
		// A negative status leaves the stored one unchanged, which is why setters pass -1 after
		// changing some other field. Sending is skipped silently until the client manager exists.
		if (status >= 0) {
			intercomStatus.setIntercomStatus(status);
		}

		if (mIntercomClientManager != null) {
			mIntercomClientManager.sendMyStatus();
		}
	}

	/**
	 * Exceptions read as 0, meaning off. PT_REQ_VIDEO_CALL handling checks the live video mode to
	 * decide whether to refuse.
	 */
	public int getIntercomVideoMode() {
		int mode;
		try {
			mode = intercomStatus.getVideoMode();
		} catch (Exception e) {
			log.printStackTrace(e);
			mode = 0;
		}
		return mode;
	}

	/**
	 * Multicasts the new value to peers. setEnabledMonitor, by contrast, reports to the base
	 * station instead.
	 */
	public void setIntercomMonitor(int monitor) {
		try {
			intercomStatus.setIntercomMonitor(monitor);
			sendMulticastMessage(-1);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public int getIntercomMonitor() {
		int monitor;
		try {
			monitor = intercomStatus.getIntercomMonitor();
		} catch (Exception e) {
			log.printStackTrace(e);
			monitor = 0;
		}
		return monitor;
	}

	/**
	 * Prepares a one-to-one outgoing call with action 1; intercomCall then reads these fields.
	 */
	public void setCallInfo(String ip, int mode) {
		callActionInfo.setAction(1);
		callActionInfo.setIp(ip);
		callActionInfo.setMode(mode);
	}

	/**
	 * Prepares a broadcast with action 1. Only ipArray is set; ip keeps whatever value it had
	 * before.
	 */
	public void setCallInfo(String[] ips) {
		callActionInfo.setAction(1);
		callActionInfo.setIpArray(ips);
		callActionInfo.setMode(1005);
	}

	/**
	 * Declines the pending incoming call, branching on the calling thread. Off the main thread,
	 * the reply is sent synchronously and the state is reset at once. On the main thread, the
	 * reply is sent with a listener; the state goes to IDLE and the end-call popup appears only if
	 * the send completes with status 0.
	 */
	public void intercomRefuse() {
		receiveCallNotificationMonitoringHandler.setReceivingCall(false);
		if (Looper.myLooper() != Looper.getMainLooper()
				) {
			// Action 0 makes sendMessage reply PT_REFUSAL whatever type the request was.
			sendMessage(callActionInfo.getIp(), 0);
			signalManager.setSignalState(SignalManager.SignalState.IDLE);
			showEndcallNotification(false);
		} else {
			MyThreadListener myThreadListener = new MyThreadListener() {
				@Override
				public void onCompleted(int status) {
					if (status == 0) {
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
						showEndcallNotification(false);
					}
				}
			};
			sendMessage(callActionInfo.getIp(), 0, myThreadListener);
		}
	}

	/**
	 * Multicasts status 2, then either starts the call in callActionInfo (action 1) or answers it
	 * (action 2); any other action only multicasts. Answering follows the same thread split as
	 * intercomRefuse: it runs synchronously off the main thread, and otherwise through a listener
	 * that runs the same steps once the send completes.
	 */
	public synchronized void intercomCall() {
		log.d("intercomCall");
		sendMulticastMessage(2);

		switch (callActionInfo.getAction()) {
			case 1:
				// The RTSP server is already running when call() sends the request.
				startRTSPServer();
				call();
				break;

			case 2:
				if (callActionInfo.getMode() != 1005) { // broadcast 수신측은 RTSP 서버가 필요 없음.
					startRTSPServer();
				}
				if (Looper.myLooper() != Looper.getMainLooper()
						) {
					// The state becomes ACTIVE only when the reply is sent with result 0, but the
					// RTSP client is started either way.
					if (sendMessage(callActionInfo.getIp(), 1) == 0) {
						signalManager.setSignalState(SignalManager.SignalState.ACTIVE);
					}
					startRTSPClient();
					receiveCallNotificationMonitoringHandler.setReceivingCall(false);
					// m_bMonitorProgress marks an answered monitoring session; endCall and
					// endCallWithoutPopup clear it.
					if (callActionInfo.getMode() == 1002) {
						m_bMonitorProgress = true;
					}
				} else {
					MyThreadListener myThreadListener = new MyThreadListener() {
						@Override
						public void onCompleted(int status) {
							if (status == 0) {
								signalManager.setSignalState(SignalManager.SignalState.ACTIVE);
							}
							startRTSPClient();
							receiveCallNotificationMonitoringHandler.setReceivingCall(false);
							if (callActionInfo.getMode() == 1002) {
								m_bMonitorProgress = true;
							}
						}
					};

					sendMessage(callActionInfo.getIp(), 1, myThreadListener);
				}
				break;
		}
	}

	/**
	 * Used once per peer on the broadcast receiving side. It does nothing unless the mode is 1005,
	 * and then opens only the type-1 stream to that ip.
	 */
	private void startRTSPClient(String ip) {
		if (callActionInfo.getMode() == 1005) {
			initAudioFrame();
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ip, "1", null});
		}
	}

	/**
	 * Opens RTSP clients to callActionInfo's ip. Modes 1000, 1001 and 1002 get both type 1 and
	 * type 2, mode 1005 gets type 1 only, and any other mode, such as 1007, gets none. Types 1 and
	 * 2 follow the numbering that server_client_rtsp_status stores as audio and video info.
	 * initAudioFrame runs first so the frame size reflects the peer model in its session, and each
	 * stream gets its own pooled task so the two retry loops run side by side.
	 */
	private void startRTSPClient() {
		if (callActionInfo.getMode() == 1000) {
			initAudioFrame();
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "1", null});
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "2", null});
		} else if (callActionInfo.getMode() == 1001) {
			initAudioFrame();
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "1", null});
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "2", null});
		} else if (callActionInfo.getMode() == 1005) {
			initAudioFrame();
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "1", null});
		} else if (callActionInfo.getMode() == 1002) {
			initAudioFrame();
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "1", null});
			new StartRTSPClientTask(this, mRtspManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{callActionInfo.getIp(), "2", null});
		}
	}

	/**
	 * Registers a caller session for each target before sending, so that replies arriving through
	 * recv_signal find a session. A broadcast queues one BroadcastCallTask per ip in ipArray; a
	 * null array sends nothing, but the state still becomes CALL_REQ. A one-to-one call goes
	 * through CallTask with the current ip and mode.
	 */
	private void call() {
		// Each new call starts unmuted.
		intercomStatus.setMute(false);

		if (callActionInfo.getMode() == 1005) { /* broadcast는 모든 ip에 각각 호출 */
			String[] ips = callActionInfo.getIpArray();

			if (ips != null) {
				for (int i = 0; i < ips.length; i++) {
					SessionInfo info = new SessionInfo();
					info.setCall_type(callActionInfo.getMode());
					info.setCaller(true);
					sessionManager.putSessionInfo(ips[i], info);
					new BroadcastCallTask(signalManager, callActionInfo, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ips[i], null, null});
				}
			}
		} else {
			SessionInfo info = new SessionInfo();
			info.setCall_type(callActionInfo.getMode());
			info.setCaller(true);
			sessionManager.putSessionInfo(callActionInfo.getIp(), info);
			log.print("call() ip: " + callActionInfo.getIp() + ", mode: " + callActionInfo.getMode());
			new CallTask(signalManager, callActionInfo, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
		}
		signalManager.setSignalState(SignalManager.SignalState.CALL_REQ);
	}

	/**
	 * Switches the current call to mode 1007 and asks the peer to add video. The task picks
	 * requestMessage or the stored socket depending on whether this side placed the call.
	 */
	public void addVideo() {
		callActionInfo.setMode(1007);
		new AddVideoTask(sessionManager, signalManager, callActionInfo, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callActionInfo.getIp(), "2", null);
	}

	/**
	 * Local teardown once the end has been confirmed or requested: drops the signal client and
	 * receiver, resets callActionInfo to 0 and null, and clears every session. It does not stop
	 * the RTP or RTSP servers; stopIntercomCallWithOutSendMessage does that.
	 */
	private void stopIntercomCallEnd() {
		log.print("stopIntercomCallEnd() ");
		signalManager.removeSignalClient();
		signalManager.stopSignalReceiver();
		callActionInfo.setIp(null);
		callActionInfo.setMode(0);
		callActionInfo.setAction(0);
		intercomStatus.setMute(false);
		sessionManager.clearSession();
	}

	/**
	 * Ends the current call from this side. A broadcast caller sends PT_REQ_END_CALL to every ip
	 * in the background, forgets the array and stops media at once, without waiting for replies.
	 * Otherwise the single peer is sent mode 1009 through CallTask, which reads ip and mode only
	 * when it runs, so the mode is set first; media is then stopped locally. With no ip, or a
	 * broadcast with no array, nothing happens at all, not even a media stop.
	 */
	public void stopIntercomCall() {
		if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005) {
			log.print("stopIntercomCall() CALLER and BROADCAST_CALL ");

			String[] ips = callActionInfo.getIpArray();
			if (ips == null) {
				log.print("stopIntercomCall() ips == null so just return");
				return;
			}

			for (String ip : ips) {
				signalManager.setSignalState(SignalManager.SignalState.END_REQ);
				new BroadcastEndTask(signalManager, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ip, null, null});
			}

			callActionInfo.setIpArray(null);
			stopIntercomCallWithOutSendMessage();
			return;
		}

		String ip = callActionInfo.getIp();
		log.print("stopIntercomCall() ip : " + ip + ", acton : " + callActionInfo.getAction());
		if (ip == null) {
			log.print("stopIntercomCall() ip == null");
			return;
		}

		// Setting END_REQ before sending makes recv_signal treat a crossing PT_REQ_END_CALL as
		// already handled, and stops late call responses from switching the state to ACTIVE.
		signalManager.setSignalState(SignalManager.SignalState.END_REQ);

		callActionInfo.setMode(1009);
		new CallTask(signalManager, callActionInfo, log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
		stopIntercomCallWithOutSendMessage();

	}

	/**
	 * Returns the status to 0 if do-not-disturb is set, otherwise to 1, and tells peers. Used
	 * after refusal, busy and unavailable replies, failed requests and local teardown.
	 */
	private void updateIntercomStatusAndMulticast() {
		if (intercomStatus.getDoNotDisturb()) {
			intercomStatus.setIntercomStatus(0);
			sendMulticastMessage(0);
		} else {
			intercomStatus.setIntercomStatus(1);
			sendMulticastMessage(1);
		}
	}

	/**
	 * Stops local media without signalling the peer. It clears the mute flags, resets the status,
	 * stops the audio and video RTP servers and the RTSP server, and detaches the video view.
	 * Everything after the mute flags sits in one try, so an exception skips the remaining steps
	 * and is only logged. Sessions and callActionInfo are left as they are; stopIntercomCallEnd
	 * clears them once the end is confirmed.
	 */
	public void stopIntercomCallWithOutSendMessage() {
		log.print("stopIntercomCallWithOutSendMessage() start...");
		micMute = false;
		monitorMicMute = false;

		try {
			receiveCallNotificationMonitoringHandler.setReceivingCall(false);
			intercomStatus.setMute(false);
			updateIntercomStatusAndMulticast();
			mRtspManager.stopRTPAudioServer();
			mRtspManager.stopRTPVideoServer();
			mRtspManager.stopRTSPServer();

			if (mVideoView != null) {
				mVideoView.removeViewFromParent();
			}
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	/**
	 * Set when a monitoring call is answered here; cleared by endCall and endCallWithoutPopup.
	 */
	private boolean m_bMonitorProgress = false;

	/**
	 * Runs the full endCall path, including the end-call popup, then releases the camera a second
	 * time the same way.
	 */
	public void showEndcallNotification(boolean closePageOnly) {
		endCall();
		releasePreOpenedCamera(true);
	}

	/**
	 * Stops the call with signalling, stops the ringtone and shows notification 6 unless a
	 * notification of that type is already current, so repeated ends do not stack popups. The
	 * camera is released at the end.
	 */
	public void endCall(boolean finish) {
		log.d("endCall");
		stopIntercomCall();
		soundManager.stopRingtone();
		m_bMonitorProgress = false;

		if (IntercomNotificationType.getInstance(TCApp.getInstance()).getCurrentNotiType() != 6) {
			log.d("IntercomManager:: not Endcall popuped");
			IntercomNotificationType.getInstance(TCApp.getInstance()).createNotification(6);
		} else {
			log.d("IntercomManager::already Endcall popuped");
		}

		releasePreOpenedCamera(true);
	}

	public void endCall() {
		endCall(false);
	}

	/**
	 * Same teardown as endCall but without the notification. It marks the end as silent, and
	 * isWithoutPopup reports that until setWithoutPopup(false) is called.
	 */
	public void endCallWithoutPopup() {

		log.d("endCallWithoutPopup");
		isWithoutPopup = true;

		stopIntercomCall();
		soundManager.stopRingtone();
		m_bMonitorProgress = false;

		releasePreOpenedCamera(true);
	}

	public boolean isWithoutPopup() {
		return isWithoutPopup;
	}

	public void setWithoutPopup(boolean withoutPopup) {
		isWithoutPopup = withoutPopup;
	}

	/* 다른 모듈이 카메라를 열고 있지 않으면 미리 열어둔 카메라를 해제 */
	public void releasePreOpenedCamera(boolean endCall) {
		TCApp pApp = TCApp.getInstance();
		// Acts only when no module holds the camera (module id 0). With endCall true the stored
		// Camera is released; with false only the pointer is dropped and the Camera is not
		// released here.
		if ((pApp.GetModuleIdCameraOpend() == 0)) {
			if (endCall == true) {
				Camera camera = pApp.GetCameraPointer();
				if (camera != null) {
					camera.release();
				}
			}
			pApp.SetCameraPointer(null);
		}
	}

	private int sendMessage(String ip, int action) {
		return sendMessage(ip, action, null);
	}

	/* 요청 call type에 맞는 응답 전송. action이 0이면 거절 */
	private int sendMessage(String ip, int action, final MyThreadListener listener) {
		// Maps the request type stored in the peer's session to its response type. It stops the
		// ringtone for every mapped request except add-video, and action 0 overrides any of them
		// with PT_REFUSAL. A caller (action 1) sends through requestMessage and returns its
		// result; a callee writes to the session socket with the listener and returns 0. With a
		// null ip or no session nothing is sent, 0 is returned, and the listener is never called.
		log.d("sendMessage ip: " + ip + ", mode: " + action);
		SessionInfo sessionInfo = null;

		if (ip != null) {

			sessionInfo = sessionManager.getSessionInfo(ip);
		}

		if (sessionInfo != null) {

			int pt = sessionInfo.getCall_type();
			Socket socket = sessionInfo.getSocket();
			switch (pt) {
				case ProtocolType.PT_REQ_AUDIO_CALL:
					soundManager.stopRingtone();
					pt = ProtocolType.PT_RES_AUDIO_CALL;
					break;

				case ProtocolType.PT_REQ_VIDEO_CALL:
					soundManager.stopRingtone();
					pt = ProtocolType.PT_RES_VIDEO_CALL;
					break;

				case ProtocolType.PT_REQ_MONITORING_MODE:
					soundManager.stopRingtone();
					pt = ProtocolType.PT_RES_MONITORING_MODE;
					break;

				case ProtocolType.PT_REQ_BROASTCAST_CALL:
					soundManager.stopRingtone();
					pt = ProtocolType.PT_RES_BROASTCAST_CALL;
					break;
				case ProtocolType.PT_REQ_ADD_VIDEO:
					pt = ProtocolType.PT_RES_ADD_VIDEO;
					break;
			}
			if (action == 0) {
				pt = ProtocolType.PT_REFUSAL;
			}
			if (callActionInfo.getAction() == 1) {
				return signalManager.requestMessage(ip, pt);
			} else {
				signalManager.sendMessage(socket, pt, listener);
			}
		}

		return 0;
	}

	@Override
	public synchronized int accept(String ip, Socket socket) {
		log.d("accept ip: " + ip);

		if (sessionManager.getSessionCount() > 0 && signalManager.getSignalState() != SignalManager.SignalState.END_REQ) {
			SessionInfo sessionInfo = sessionManager.getSessionInfo(ip);
			if (sessionInfo == null) {
				log.d("accept state: " + signalManager.getSignalState());
				return signalManager.sendMessage(socket, ProtocolType.PT_BUSY);
			} else {
				// The old receiver is stopped before the new one starts, so only one receiver
				// reads signals for this peer.
				signalManager.stopSignalReceiver();
				sessionInfo.setSocket(socket);
				try {
					signalManager.startSignalReceiver(socket);
				} catch (IOException e) {
					log.printStackTrace(e);
				}
			}
		} else {
			// Reached when there are no sessions or an end is pending; in the latter case the
			// ending call's sessions are dropped here.
			sessionManager.clearSession();

			try {

				// Do-not-disturb is checked before intercom mode, so a device with both set
				// replies with the do-not-disturb message.
				if (intercomStatus.getIntercomStatus() == 0) {
					signalManager.sendMessage(socket, ProtocolType.PT_DO_NOT_DISTURB);
					return 0;
				} else if (intercomStatus.getIntercomMode() == 0) {
					signalManager.sendMessage(socket, ProtocolType.PT_DISABLE_INTERCOM);
				} else {
					signalManager.startSignalReceiver(socket);

					SessionInfo info = new SessionInfo();
					info.setSocket(socket);
					info.setPeer_ip(ip);
					info.setCaller(false);

					sessionManager.putSessionInfo(ip, info);
					intercomStatus.setMute(false);

				}
			} catch (Exception e) {
				log.printStackTrace(e);

			}

		}

		return 0;
	}

	public SignalManager getSignalManager() {
		return signalManager;
	}

	/**
	 * Returns IDLE before initIntercomClient. isIntercomActive and isAvailableIPCam use this
	 * method rather than getSignalState, which needs signalManager to exist.
	 */
	public SignalManager.SignalState getCallSignalState() {
		if (signalManager != null) {
			return signalManager.getSignalState();
		} else {
			return SignalManager.SignalState.IDLE;
		}
	}

	/**
	 * Needs initIntercomClient to have created the signal manager.
	 */
	public void setCallSignalState(SignalManager.SignalState signalState) {
		signalManager.setSignalState(signalState);
	}

	/* 수신 call type에 맞는 알림 표시 */
	public void changeActivity(int type, String ip) {

		// Brings the app to the front and shows the notification for an incoming call. Audio,
		// video and broadcast use notification 5 with the matching arrCallTypeName entry;
		// monitoring uses notification 2 with only the peer name. Only a recognised type sets
		// status 2, and any exception ends the call through endCall.
		log.d("changeActivity type: " + type + ", ip: " + ip);

		try {

			if (cameraViewHandler != null) {
				cameraViewHandler.sendEmptyMessage(0);
			}
			m_pMain.moveForegroundTCApp();

			IntercomCallTypeListData intercomCallTypeListData = new IntercomCallTypeListData();
			String intercomName = "";

			// Looked up twice; an ip with no peer info leaves the name empty.
			if (getIntercomInfo(ip) != null) {
				intercomName = getIntercomInfo(ip).getName();
			}
			switch (type) {
				case 1000:
					log.d("changeActivity::AUDIO_CALL");

					intercomCallTypeListData.setiType(0);
					intercomCallTypeListData.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[0]);

					IntercomNotificationType.getInstance(TCApp.getInstance())
							.createRecvCallNotification(5, intercomCallTypeListData, intercomName);
					break;

				case 1001:
					log.d("changeActivity::VIDEO_CALL");

					intercomCallTypeListData.setiType(1);
					intercomCallTypeListData.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[1]);

					IntercomNotificationType.getInstance(TCApp.getInstance())
							.createRecvCallNotification(5, intercomCallTypeListData, intercomName);
					break;

				case 1002:
					log.d("changeActivity::MONITORING");
					intercomCallTypeListData.setiType(2);
					IntercomNotificationType.getInstance(TCApp.getInstance()).createNotification(2, intercomName);
					break;

				case 1005:
					log.d("changeActivity::BROADCAST_CALL");
					intercomCallTypeListData.setiType(3);
					intercomCallTypeListData.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[3]);
					IntercomNotificationType.getInstance(TCApp.getInstance()).createRecvCallNotification(5, intercomCallTypeListData, intercomName);
					break;

				default:
					log.d("changeActivity error: type=" + type);
					return;
			}

			// Changes the local status only; nothing is multicast here.
			intercomStatus.setIntercomStatus(2);
		} catch (Exception e) {
			log.printStackTrace(e);
			endCall();
		}
	}

	/* 상대 단말에서 받은 signal 처리 */
	@Override
	public synchronized int recv_signal(String ip, int action, double micgain, double speakergain, int modelId, ArrayList<String> ipArray) {
		// Handles one message from a peer. Checks run before the action switch. A message from an
		// ip with no session returns -1. In download mode with no active or ending call, the peer
		// gets PT_BUSY. Status 0 gives PT_DO_NOT_DISTURB and mode 0 gives PT_DISABLE_INTERCOM,
		// each returning 0 without acting. These checks apply to every action, replies and
		// keep-alives included. fSendMessage stays true unless a broadcast still has other peers,
		// in which case the shared teardown and UI message are skipped.
		boolean fSendMessage = true;
		isSignalSocketConnected = true;
		log.print("recv_signal() ip: " + ip + ", mode: " + action);

		signalManager.setReadTimeout(ip, 0);
		try {
			SessionInfo sessionInfo = sessionManager.getSessionInfo(ip);
			if (sessionInfo == null) {
				log.print("recv_signal() sessionInfo == null");
				return -1;
			}
			// Peer gains and model id are stored on every message; initAudioFrame later reads the
			// model id.
			sessionInfo.setMicGain(micgain);
			sessionInfo.setSpeakerGain(speakergain);
			sessionInfo.setModelId(modelId);
			if (m_pMain.m_bDownloadMode && signalManager != null && signalManager.getSignalState() != SignalManager.SignalState.ACTIVE && signalManager.getSignalState() != SignalManager.SignalState.END_REQ) {
				log.print("recv_signal() m_pMain.m_bDownloadMode");
				signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_BUSY);
				return 0;
			} else if (intercomStatus.getIntercomStatus() == 0) {
				log.print("recv_signal() :Configure.DoNotDisturb");
				signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_DO_NOT_DISTURB);
				return 0;
			} else if (intercomStatus.getIntercomMode() == 0) {
				log.print("recv_signal() :Configure.Disable");
				signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_DISABLE_INTERCOM);
				return 0;
			}

			m_pMain.mSystemSettings.notifyTouchEvent(); // 가짜 touch event

			// Looked up before the switch; the reply branches disconnect it when it exists.
			SignalClient signalClient = signalManager.getSignalClient(ip);
			switch (action) {

				case ProtocolType.PT_REQ_END_CALL: {
					log.print("recv_signal() PT_REQ_END_CALL, state : " + signalManager.getSignalState());

					// An end request that arrives while already ending or idle only clears
					// sessions and sends no reply. Otherwise the peer gets PT_RES_END_CALL, the
					// call is released if still active, and the full teardown runs unless this
					// device is a broadcast caller that still has sessions. For example, if one of
					// three broadcast peers hangs up, releaseCall removes only that one; two
					// remain, so the others keep talking.
					if (signalManager.getSignalState() == SignalManager.SignalState.END_REQ || signalManager.getSignalState() == SignalManager.SignalState.IDLE) {
						log.print("recv_signal() SignalState.END_REQ or SignalState.IDLE so no ACTION");
						sessionManager.clearSession();
						break;
					}

					signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_RES_END_CALL);

					log.print("recv_signal() isIntercomActive : " + isIntercomActive() + "sessionManager.getSessionInfo(ip) != null : " + (sessionManager.getSessionInfo(ip) != null));
					if (isIntercomActive() == true && sessionManager.getSessionInfo(ip) != null) {
						releaseCall(ip);
					}
					if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005 && sessionManager.getSessionCount() > 0) {
						fSendMessage = false;
					}

					if (fSendMessage) {
						log.print("PT_REQ_END_CALL stopIntercomCallEnd()");
						stopIntercomCallEnd();
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
					}
					break;
				}

				// Incoming broadcast. It is refused while this device is itself placing a call
				// (CALL_REQ). Otherwise the session and callActionInfo become a receiving
				// broadcast, the ringtone plays and the notification appears. CALL_REQ_READY then
				// waits for the user to answer through intercomCall.
				case ProtocolType.PT_REQ_BROASTCAST_CALL: {
					if (getCallSignalState() == SignalManager.SignalState.CALL_REQ) {
						log.print("recv_signal() : PT_REQ_BROASTCAST_CALL  SignalState == CALL_REQ so return");
						signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_REFUSAL);
						break;
					}
					if (m_pMain != null && m_pMain.mSystemSettings != null) {
						m_pMain.mSystemSettings.isReceiveIntercom = true;
						log.print("recv_signal() : PT_REQ_BROASTCAST_CALL m_pMain.m_androidSettings.isReceiveIntercom " + m_pMain.mSystemSettings.isReceiveIntercom);
					}
					sessionInfo.setCall_type(1005);
					soundManager.startSavedRingtone();
					callActionInfo.setAction(2);
					callActionInfo.setIp(ip);
					callActionInfo.setMode(1005);
					changeActivity(1005, ip);
					signalManager.setSignalState(SignalManager.SignalState.CALL_REQ_READY);
					break;
				}

				// The peer accepted our broadcast. Unless an end is pending, its session is marked
				// connected, the UI gets 1005 and the state becomes ACTIVE. Unlike the audio and
				// video replies, no RTSP client is started here.
				case ProtocolType.PT_RES_BROASTCAST_CALL: {
					log.print("ProtocolType.PT_RES_BROASTCAST_CALL state = " + signalManager.getSignalState());

					if (signalManager.getSignalState() != SignalManager.SignalState.END_REQ) {
						signalManager.getSignalClientMap();
						ConcurrentHashMap<String, SessionInfo> session = sessionManager.getSession();
						session.get(ip).setConnected(true);
						intercomStatus.setConnected(true);
						sessionInfo.setCall_type(1005);

						Message msg = new Message();
						msg.what = 1005;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						signalManager.setSignalState(SignalManager.SignalState.ACTIVE);
					}

					// The outgoing signal client is disconnected after a response whether it was
					// accepted or not; the other reply branches do the same.
					if (signalClient != null) {
						signalClient.disconnect();
					}
					break;
				}

				// Same flow as the broadcast request, as an audio call (1000).
				case ProtocolType.PT_REQ_AUDIO_CALL: {
					if (getCallSignalState() == SignalManager.SignalState.CALL_REQ) {
						log.print("recv_signal() : PT_REQ_AUDIO_CALL  SignalState == CALL_REQ so return");
						signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_REFUSAL);
						break;
					}

					if (m_pMain != null && m_pMain.mSystemSettings != null) {
						m_pMain.mSystemSettings.isReceiveIntercom = true;
						log.print("recv_signal() : PT_REQ_AUDIO_CALL m_pMain.m_androidSettings.isReceiveIntercom " + m_pMain.mSystemSettings.isReceiveIntercom);
					}
					sessionInfo.setCall_type(1000);
					soundManager.startSavedRingtone();
					callActionInfo.setAction(2);
					callActionInfo.setIp(ip);
					callActionInfo.setMode(1000);
					changeActivity(1000, ip);
					signalManager.setSignalState(SignalManager.SignalState.CALL_REQ_READY);
					break;
				}

				// The peer accepted our audio call. Unless an end is pending, the RTSP clients are
				// started before the UI is told (1000), and then the state becomes ACTIVE.
				case ProtocolType.PT_RES_AUDIO_CALL: {
					log.print("ProtocolType.PT_RES_VIDEO_CALL state = " + signalManager.getSignalState());

					if (signalManager.getSignalState() != SignalManager.SignalState.END_REQ) {
						sessionInfo.setCall_type(1000);
						intercomStatus.setConnected(true);
						startRTSPClient();

						Message msg = new Message();
						msg.what = 1000;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						signalManager.setSignalState(SignalManager.SignalState.ACTIVE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				// Like the audio request, but a device with video mode 0 replies PT_DISABLE_VIDEO
				// before any ringtone or notification.
				case ProtocolType.PT_REQ_VIDEO_CALL: {
					if (getCallSignalState() == SignalManager.SignalState.CALL_REQ) {
						log.print("recv_signal() : PT_REQ_VIDEO_CALL  SignalState == CALL_REQ so return");
						signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_REFUSAL);
						break;
					}

					if (m_pMain != null && m_pMain.mSystemSettings != null) {
						m_pMain.mSystemSettings.isReceiveIntercom = true;
						log.print("recv_signal() : PT_REQ_VIDEO_CALL m_pMain.m_androidSettings.isReceiveIntercom " + m_pMain.mSystemSettings.isReceiveIntercom);
					}

					/* video가 꺼져 있으면 video call 거절 */
					if (intercomStatus.getVideoMode() == 0) {
						signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_DISABLE_VIDEO);
						break;
					}
					sessionInfo.setCall_type(1001);
					soundManager.startSavedRingtone();
					callActionInfo.setAction(2);
					callActionInfo.setIp(ip);
					callActionInfo.setMode(1001);
					changeActivity(1001, ip);
					signalManager.setSignalState(SignalManager.SignalState.CALL_REQ_READY);
					break;
				}

				// Same as the audio reply, for a video call (1001).
				case ProtocolType.PT_RES_VIDEO_CALL: {
					log.print("ProtocolType.PT_RES_VIDEO_CALL state = " + signalManager.getSignalState());

					if (signalManager.getSignalState() != SignalManager.SignalState.END_REQ) {
						sessionInfo.setCall_type(1001);
						intercomStatus.setConnected(true);
						log.print("ProtocolType.PT_RES_VIDEO_CALL start 1");
						startRTSPClient();
						log.print("ProtocolType.PT_RES_VIDEO_CALL start 2");
						Message msg = new Message();
						msg.what = 1001;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						signalManager.setSignalState(SignalManager.SignalState.ACTIVE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}
					break;
				}

				// Monitoring requests play no ringtone; otherwise they follow the other request
				// branches.
				case ProtocolType.PT_REQ_MONITORING_MODE: {
					if (getCallSignalState() == SignalManager.SignalState.CALL_REQ) {
						log.print("recv_signal() : PT_REQ_MONITORING_MODE  SignalState == CALL_REQ so return");
						signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_REFUSAL);
						break;
					}

					if (m_pMain != null && m_pMain.mSystemSettings != null) {
						m_pMain.mSystemSettings.isReceiveIntercom = true;
						log.print("recv_signal() : PT_REQ_MONITORING_MODE m_pMain.m_androidSettings.isReceiveIntercom " + m_pMain.mSystemSettings.isReceiveIntercom);
					}
					sessionInfo.setCall_type(1002);
					callActionInfo.setAction(2);
					callActionInfo.setIp(ip);
					callActionInfo.setMode(1002);
					changeActivity(1002, ip);
					signalManager.setSignalState(SignalManager.SignalState.CALL_REQ_READY);
					break;
				}

				// The peer accepted our monitoring request. The RTSP clients start at once, and
				// the UI message 1002 is delivered either immediately or through a one-thread
				// timer. The timer runs its task at 0 ms and then every 1000 ms. The first run
				// only raises the count to 1; the second, about one second later, posts to
				// whatever handler is set by then and shuts the timer down.
				case ProtocolType.PT_RES_MONITORING_MODE: {
					log.print("ProtocolType.PT_RES_VIDEO_CALL state = " + signalManager.getSignalState());

					if (signalManager.getSignalState() != SignalManager.SignalState.END_REQ) {
						sessionInfo.setCall_type(1002);
						intercomStatus.setConnected(true);
						startRTSPClient();
						Message msg = new Message();
						msg.what = 1002;
						msg.obj = ip;

						// Any earlier timer is stopped so that overlapping responses cannot post
						// two delayed messages.
						if (m_timer != null) {
							m_timer.shutdownNow();
						}
						m_timer = Executors.newScheduledThreadPool(1);
						final ScheduledExecutorService timer = m_timer;
						retryCount = 0;

						final Message tempMsg = msg;
						final Runnable myRunnable = new Runnable() {

							@Override
							public void run() {
								retryCount++;

								log.print("signal request retryCount Count : " + retryCount);

								// 두 번째 실행에서 메시지를 전달하고 타이머 종료
								if (retryCount == 2) {
									log.print("signal request handler : " + handler);
									if (handler != null) {
										handler.sendMessage(tempMsg);
									}
									try {
										log.print("signal request  m_timer.shutdown()");
										timer.shutdown();
										// Clears the field only if no newer timer has replaced
										// this one in the meantime.
										if (m_timer == timer) {
											m_timer = null;
										}
									} catch (Exception e) {
										log.printStackTrace(e);
									}
								}
							}
						};

						log.print("signal request handler brfore timer: " + handler);
						if (handler != null) {
							// The handler is recognised by its toString text. When it matches, the
							// message is posted at once and the new timer is shut down without
							// being scheduled.
							if (handler.toString().contains("IntercomCallingModule")) {
								handler.sendMessage(tempMsg);
								timer.shutdown();
								m_timer = null;
							} else {
								m_timer.scheduleAtFixedRate(myRunnable, 0, 1000, TimeUnit.MILLISECONDS);
							}
						} else {
							m_timer.scheduleAtFixedRate(myRunnable, 0, 1000, TimeUnit.MILLISECONDS);
						}

						signalManager.setSignalState(SignalManager.SignalState.ACTIVE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				// The peer wants to add video. If video is off, the reply is PT_DISABLE_VIDEO.
				// Otherwise the call switches to mode 1007, the UI is told, and a reply goes back
				// through sendMessage with action 1.
				case ProtocolType.PT_REQ_ADD_VIDEO: {
					if (intercomStatus.getVideoMode() == 0) {
						signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_DISABLE_VIDEO);
						break;
					}
					sessionInfo.setCall_type(1007);
					callActionInfo.setMode(1007);
					Message msg = new Message();
					msg.what = 1007;
					msg.obj = ip;

					if (handler != null) {
						handler.sendMessage(msg);
					}
					sendMessage(ip, 1);
					break;
				}

				// Our add-video request was accepted; the UI gets 1007 and the signal state is
				// left unchanged.
				case ProtocolType.PT_RES_ADD_VIDEO: {
					sessionInfo.setCall_type(1007);
					startRTSPClient();
					Message msg = new Message();
					msg.what = 1007;
					msg.obj = ip;

					if (handler != null) {
						handler.sendMessage(msg);
					}
					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				case ProtocolType.PT_BROASTCAST_INTERCOM_INFO: { // 전달받은 ip 목록 각각에 RTSP client 시작
					// Each listed ip gets its own receiving broadcast session, a type-1 RTSP
					// client and a UI message 1005.
					for (int index = 0; index < ipArray.size(); index++) {
						log.print("IntercomInfoIp : " + ipArray.get(index));

						SessionInfo info = new SessionInfo();
						info.setPeer_ip(ipArray.get(index));
						info.setCaller(false);
						info.setCall_type(1005);
						sessionManager.putSessionInfo(ipArray.get(index), info);
						startRTSPClient(ipArray.get(index));

						Message msg = new Message();
						msg.what = 1005;
						msg.obj = ipArray.get(index);

						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
					break;
				}

				// A refusal ends a one-to-one call attempt: the UI gets 1004, the status is reset
				// and the state goes to IDLE. For a broadcast caller, the refusing peer's session
				// is removed, and the reset happens only if it was the last one. The count is read
				// before removal: at 3 the two others remain and nothing else changes, while at 1
				// the reset runs.
				case ProtocolType.PT_REFUSAL: { // 거절 응답
					if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005) {
						log.print("getSessionCount() : " + sessionManager.getSessionCount());
						if (sessionManager.getSessionCount() > 1) {
							fSendMessage = false;
						}
						sessionManager.removeSessionInfo(ip);
					}

					if (fSendMessage == true) {
						Message msg = new Message();
						msg.what = 1004;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						updateIntercomStatusAndMulticast();
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				// Same counting as the refusal branch, with UI message 1003.
				case ProtocolType.PT_BUSY: { // 상대가 이미 통화 중이거나 download mode
					if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005) {
						log.print("getSessionCount() : " + sessionManager.getSessionCount());
						if (sessionManager.getSessionCount() > 1) {
							fSendMessage = false;
						}
						sessionManager.removeSessionInfo(ip);
					}

					if (fSendMessage == true) {
						Message msg = new Message();
						msg.what = 1003;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						updateIntercomStatusAndMulticast();
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				case ProtocolType.PT_DO_NOT_DISTURB: { // 상대가 방해금지
					// A broadcast caller ignores these replies from single peers. Any other call
					// gets UI message 1008, a status reset and IDLE.
					if (callActionInfo.getAction() != 1 || callActionInfo.getMode() != 1005) {
						Message msg = new Message();
						msg.what = 1008;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						updateIntercomStatusAndMulticast();
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				case ProtocolType.PT_DISABLE_INTERCOM: { // 상대 intercom 꺼짐
					// Handled exactly like do-not-disturb, with the same UI message 1008.
					if (callActionInfo.getAction() != 1 || callActionInfo.getMode() != 1005) {
						Message msg = new Message();
						msg.what = 1008;
						msg.obj = ip;

						if (handler != null) {
							handler.sendMessage(msg);
						}
						updateIntercomStatusAndMulticast();
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
					}

					if (signalClient != null) {
						signalClient.disconnect();
					}

					break;
				}

				case ProtocolType.PT_DISABLE_VIDEO: // 상대 video 꺼짐
				case ProtocolType.PT_DISABLE_MONITOR:
					// Video or monitoring declined: the status is reset and the state goes to
					// IDLE, with no UI message.
					updateIntercomStatusAndMulticast();

					if (signalClient != null) {
						signalClient.disconnect();
					}

					signalManager.setSignalState(SignalManager.SignalState.IDLE);
					break;

				case ProtocolType.PT_REQ_ALIVE:
					log.print("recv_signal() : PT_REQ_ALIVE");
					// Keep-alive is answered with PT_RES_ALIVE only in ACTIVE. In any other state
					// the peer is asked to end the call instead, so a peer that still thinks a
					// call is running is told otherwise. Send failures are only logged.
					if (signalManager.getSignalState() == SignalManager.SignalState.ACTIVE) {
						int result = signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_RES_ALIVE);
						if (result == 0) {
							log.print("recv_signal() : sendMessage(PT_RES_ALIVE) OK");
						} else {
							log.print("recv_signal() : sendMessage(PT_RES_ALIVE) ERROR");
						}
					} else {
						int result = signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_REQ_END_CALL);
						if (result == 0) {
							log.print("recv_signal() : sendMessage(PT_REQ_END_CALL) OK");
						} else {
							log.print("recv_signal() : sendMessage(PT_REQ_END_CALL) ERROR");
						}
					}
					break;

				case ProtocolType.PT_RES_ALIVE:
					log.print("recv_signal() : PT_RES_ALIVE");
					// Resets the disconnect counter that signalClientSocketException checks before
					// releasing an active call.
					signalManager.resetDisconnectCounter();
					break;

				case ProtocolType.PT_RES_END_CALL: {
					// The peer confirmed our end request. A broadcast caller removes that peer's
					// session and runs the full teardown only once the count reaches 0. For
					// example, after ending a three-peer broadcast, the first two confirmations
					// leave 2 and then 1 session, and the third triggers stopIntercomCallEnd and
					// IDLE.
					log.print("PT_RES_END_CALL sessionManager.getSessionCount() : " + sessionManager.getSessionCount());
					log.print("callActionInfo.getAction() : " + callActionInfo.getAction() + ", callActionInfo.getMode() : " + callActionInfo.getMode());
					if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005) {
						log.print("getSessionCount() : " + sessionManager.getSessionCount());
						sessionManager.removeSessionInfo(ip);
						log.print("after remove getSessionCount() : " + sessionManager.getSessionCount());
						if (sessionManager.getSessionCount() > 0) {
							log.print("fSendMessage = false");
							fSendMessage = false;
						}
					}
					log.print("fSendMessage : " + fSendMessage);
					if (fSendMessage) {
						log.print("PT_RES_END_CALL stopIntercomCallEnd()");
						stopIntercomCallEnd();
						signalManager.setSignalState(SignalManager.SignalState.IDLE);
					}
					if (signalClient != null) {
						signalClient.disconnect();
					}
					break;
				}

				case ProtocolType.PT_REQ_CALL_ALIVE:
					log.print("recv_signal(): PT_REQ_CALL_ALIVE, state: " + signalManager.getSignalState());
					// Any state other than IDLE answers PT_RES_CALL_ALIVE, so it also holds while
					// ringing and ending, unlike PT_REQ_ALIVE, which needs ACTIVE.
					if (signalManager.getSignalState() != SignalManager.SignalState.IDLE) {
						int result = signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_RES_CALL_ALIVE);
						if (result == 0) {
							log.print("recv_signal() : sendMessage(PT_RES_CALL_ALIVE) OK");
						} else {
							log.print("recv_signal() : sendMessage(PT_RES_CALL_ALIVE) ERROR");
						}
					} else {
						int result = signalManager.sendMessage(sessionInfo.getSocket(), ProtocolType.PT_REQ_END_CALL);
						if (result == 0) {
							log.print("recv_signal() : sendMessage(PT_REQ_END_CALL) OK");
						} else {
							log.print("recv_signal() : sendMessage(PT_REQ_END_CALL) ERROR");
						}
					}
					break;

				case ProtocolType.PT_RES_CALL_ALIVE:
					log.print("recv_signal() : PT_RES_CALL_ALIVE");
					break;

				default:
					break;
			}
		} catch (Exception e) {
			log.printStackTrace(e);
		}

		// Returns 0 even when the handling threw; only a missing session gives -1.
		return 0;
	}

	@Override
	public synchronized int connecting(String ip) {
		// Only logs; call state changes come from recv_signal and signalClientSocketException.
		log.d("signal connecting : " + ip);
		return 0;
	}

	@Override
	public synchronized int connected(String ip, int mode) {
		log.d("signal connected : " + ip);
		return 0;
	}

	@Override
	public synchronized int connection_fail(String ip, int ec) {
		return 0;
	}

	@Override
	public int server_socket_closed() {
		log.d("signal server socket closed");
		return 0;
	}

	@Override
	public int server_socket_exception(Exception e) {
		log.printStackTrace(e);
		return 0;
	}

	@Override
	public int signalEndReqCall() {
		// Posts 9000 to the UI and drops all sessions, but leaves the signal state and media
		// untouched.
		log.d("signalEndReqCall");
		Message msg = new Message();
		msg.what = 9000;
		if (handler != null) {
			log.d("handler.sendMessage()");
			handler.sendMessage(msg);
		} else {
			log.d("handler is null");
		}

		if (sessionManager != null) {
			sessionManager.clearSession();
		}
		return 0;
	}

	@Override
	public int signalEndReqEnd() {
		// Local teardown once an end handshake completes: sessions, signal client and call info
		// are cleared and the state returns to IDLE. Media servers are stopped elsewhere.
		log.print("signalEndReqEnd() stopIntercomCallEnd()");
		stopIntercomCallEnd();
		signalManager.setSignalState(SignalManager.SignalState.IDLE);
		return 0;
	}

	@Override
	public SignalManager.SignalState getSignalState() {
		return signalManager.getSignalState();
	}

	@Override
	public boolean isDownloadMode() {
		return m_pMain.m_bDownloadMode;
	}

	/**
	 * Completion callback that intercomRefuse and intercomCall pass to SignalManager.sendMessage;
	 * a signalResult of 0 is treated as success.
	 */
	public interface MyThreadListener {
		public void onCompleted(int signalResult);
	}

	public void releaseCall() {
		// Logs and does nothing when no peer ip is set.
		String ip = callActionInfo.getIp();
		if (ip != null) {
			releaseCall(ip);
		} else {
			log.d("releaseCall() : but ip is null ");
		}
	}

	public synchronized void releaseCall(String ip) {
		// Tears down one peer. For a broadcast caller with more than one session, only that peer's
		// signal client, RTSP client and session go, and the call continues. With the last
		// session, everything stops only if a signal client still exists for the ip; then the UI
		// gets 9000 and the status returns to 0 or 1. For any other call, the peer's resources go
		// if it has a session, and the UI always gets 9000. When no sessions remain, mute and
		// action are reset as well.
		isSignalSocketConnected = false;
		SessionInfo sessionInfo =  sessionManager.getSessionInfo(ip);

		soundManager.stopRingtone();
		log.d("callActionInfo.getAction() : " + callActionInfo.getAction());
		log.d("callActionInfo.getMode() : " + callActionInfo.getMode());

		if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005) {
			int count = sessionManager.getSessionCount();
			log.d("callActionInfo.getAction() == CallActionInfo.CALLER  && callActionInfo.getMode() == Configure.BROADCAST_CALL");
			log.d("session count: " + count + ", ip:" + ip);
			if (count > 1) {
				signalManager.removeSignalClient(ip);
				mRtspManager.removeRTSPClient(ip);
				sessionManager.removeSessionInfo(ip);
			} else {
				if (signalManager.getSignalClient(ip) != null) {
					signalManager.removeSignalClient(ip);
					mRtspManager.stopRTSPServer();
					mRtspManager.stopRTPAudioServer();
					mRtspManager.stopRTPVideoServer();
					mRtspManager.removeRTSPClient(ip);
					sessionManager.removeSessionInfo(ip);
					Message msg = new Message();
					msg.what = 9000;
					msg.obj = ip;

					if (handler != null) {
						log.d("handler.sendMessage()");
						handler.sendMessage(msg);
					} else {
						log.d("handler is null");
					}

					if (sessionManager.getSessionCount() == 0) {
						if (intercomStatus.getDoNotDisturb()) {
							intercomStatus.setIntercomStatus(0);
							mIntercomClientManager.sendMyStatus();
						} else {
							intercomStatus.setIntercomStatus(1);
							mIntercomClientManager.sendMyStatus();
						}
					}
				} else {
					log.print("signalManager.getSignalClient(ip) == null");
				}
			}
		} else {
			if (sessionInfo != null) {
				signalManager.removeSignalClient(ip);
				mRtspManager.stopRTSPServer();
				mRtspManager.stopRTPAudioServer();
				mRtspManager.stopRTPVideoServer();
				mRtspManager.removeRTSPClient(ip);
				sessionManager.removeSessionInfo(ip);
			}

			Message msg = new Message();
			msg.what = 9000;
			msg.obj = ip;

			if (handler != null) {
				log.d("handler.sendMessage()");
				handler.sendMessage(msg);
			} else {
				log.d("handler is null");
			}

			if (sessionManager.getSessionCount() == 0) {
				intercomStatus.setMute(false);
				callActionInfo.setAction(0);
				if (intercomStatus.getDoNotDisturb()) {
					intercomStatus.setIntercomStatus(0);
					mIntercomClientManager.sendMyStatus();
				} else {
					intercomStatus.setIntercomStatus(1);
					mIntercomClientManager.sendMyStatus();
				}
			}
		}
	}

	@Override
	public synchronized int signalClientSocketException(String ip, Exception e) {
		// Handles a failed outgoing signal connection. While a call is being requested, the
		// failure is reported like a refusal (1004, status reset, IDLE), except that a monitoring
		// caller reports nothing and a broadcast caller reports only when its last target has
		// failed. During an active call, the call is released only if the disconnect counter has
		// timed out and the call is still active; the counter is reset first.
		log.print("signalClientSocketException : " + ip + "e:" + e);
		if (signalManager.getSignalState() == SignalManager.SignalState.CALL_REQ) {

			boolean fSendMessage = true;
			if (callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1005) {
				sessionManager.removeSessionInfo(ip);
				log.print("signalClientSocketException getSessionCount(): " + sessionManager.getSessionCount());
				if (sessionManager.getSessionCount() > 0) {
					fSendMessage = false;
				}

			}

			if (fSendMessage && !(callActionInfo.getAction() == 1 && callActionInfo.getMode() == 1002)) { // 모니터링 콜은 실패 메시지를 보내지 않음.
				Message msg = new Message();
				msg.what = 1004;
				msg.obj = ip;

				if (handler != null) {
					handler.sendMessage(msg);
				}
				updateIntercomStatusAndMulticast();
				signalManager.setSignalState(SignalManager.SignalState.IDLE);
			}
		} else if (signalManager.getSignalState() == SignalManager.SignalState.ACTIVE && signalManager.isTimeoutDisconnectCounter() && isIntercomActive()) {
			log.print("signalClientSocketException : disconnect timeout .... ");
			signalManager.resetDisconnectCounter();
			releaseCall(ip);
		}
		return 0;
	}

	@Override
	public synchronized int socket_exception(String ip, Exception e) {
		log.d("signal socket_exception ip: " + ip);
		return 0;
	}

	@Override
	public synchronized int socket_closed(String ip) {
		log.d("signal socket_closed: " + ip);
		return 0;
	}

	@Override
	public int notification() {

		// Message 0 tells the UI to refresh peer status; updateDeviceState calls this after each
		// update.
		Message msg = new Message();
		msg.what = 0;
		if (handler != null) {
			handler.sendMessage(msg);
		}

		return 0;
	}

	@Override
	public int updateSignalStatus(int myIntercomStatus) {
		// Maps the signal state to a status number: 1 when IDLE, 2 otherwise. Before
		// initIntercomClient, the caller's value is passed back unchanged.
		if (signalManager == null) {
			return myIntercomStatus;
		}
		if (signalManager.getSignalState() == SignalManager.SignalState.IDLE) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public ArrayList<IntercomBaseStationManager.CLIENT_INTERCOM_INFO> getIntercomClientStatusArray() {
		return intercomBaseStationManager.getIntercomClientStatusArray();
	}

	@Override
	public void sendMyStatusToBaseStation() {
		// The first argument selects which value is sent. These three methods pair 0 with the
		// base-station status, 1 with the monitor flag and 2 with the video mode.
		intercomBaseStationManager.sendMyStatusToBaseStation(0, getBsIntercomStatus());
	}

	public void sendMyMonitorCallToBaseStation() {
		intercomBaseStationManager.sendMyStatusToBaseStation(1, getIntercomMonitor());
	}

	public void sendMyVideoCallToBaseStation() {
		intercomBaseStationManager.sendMyStatusToBaseStation(2, getIntercomVideoMode());
	}

	@Override
	public void sendMyAllStatusToBaseStation() {
		intercomBaseStationManager.sendMyAllStatusToBaseStation(getBsIntercomStatus(), getIntercomMonitor(), getIntercomVideoMode());
	}

	@Override
	public void updateDeviceState(String btMessage) {
		// Parses a base-station JSON message whose body holds client_id, client_ip,
		// intercom_status, monitor_call_status and video_call_status. A missing key throws, and
		// the whole update is logged and dropped, including the UI refresh. The local int
		// intercomStatus shadows the field, hence the this. prefix below.
		try {
			JSONObject json = new JSONObject(btMessage);

			JSONObject body = json.getJSONObject("body");

			int id = body.getInt("client_id");
			String ip = body.getString("client_ip");
			int intercomStatus = body.getInt("intercom_status");
			int monitoringCallStatus = body.getInt("monitor_call_status");
			int videoCallStatus = body.getInt("video_call_status");

			// For this device only the do-not-disturb flag can change. When the local status is 0,
			// the flag follows intercom_status == 3, so 3 sets it and any other value clears it.
			// Otherwise 3 sets it and nothing clears it. For a known peer id the four values
			// overwrite its entry; unknown ids are ignored.
			if (id == this.intercomStatus.getMyId()) {
				log.d("updateDeviceState() my id status: " + intercomStatus);
				if (getIntercomStatus() == 0) {
					this.intercomStatus.setDoNotDisturb((intercomStatus == 3) ? true : false);
				} else {
					if (intercomStatus == 3) {
						this.intercomStatus.setDoNotDisturb(true);
					}
				}
			} else {
				IntercomInfo intercomInfo = mIntercomClientManager.getIntercomInfoMap().get("" + id);
				if (intercomInfo != null) {
					log.d("updateDeviceState() other id:" + id + "myId: " + this.intercomStatus.getMyId());
					intercomInfo.setBSIntercomStatus(intercomStatus);
					intercomInfo.setIp(ip);
					intercomInfo.setMonitor(monitoringCallStatus);
					intercomInfo.setVideoMode(videoCallStatus);
				}
			}
			notification();
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	@Override
	public synchronized int client_rtsp_readtimeout(Socket socket, int av_type) {
		// RTSP client timeouts and disconnects are acknowledged with 0 and not acted on here.
		return 0;
	}

	@Override
	public synchronized int client_rtsp_disconnect(Socket socket, int av_type) {
		return 0;
	}

	/* 세션이 없는 주소의 RTSP 접속은 닫음 */
	@Override
	public int rtsp_accept(Socket socket) {
		// The session lookup uses only the remote address, so any port from a peer with a session
		// is kept. The result is always 0.
		String ip = socket.getInetAddress().getHostAddress();
		log.d("rtsp_accept() address : " + socket.getInetAddress().getHostAddress());
		SessionInfo sessionInfo = sessionManager.getSessionInfo(ip);
		if (sessionInfo == null) {
			log.d("rtsp_accept() sessionInfo == null address : " + socket.getInetAddress().getHostAddress());
			mRtspManager.getRtspServer().closeClient(socket);
		}

		return 0;
	}

	@Override
	public int server_client_rtsp_disconnect(Socket socket, RTSPInfo rtspInfo) {
		return 0;
	}

	@Override
	public int server_client_rtsp_readtimeout(Socket socket) {
		return 0;
	}

	/* client session에 rtsp 정보 저장 */
	@Override
	public int server_client_rtsp_status(Socket socket, RTSPInfo rtspInfo) {
		// Closes the connection when the remote ip has no session. Otherwise it stores the RTSP
		// info as audio for av_type 1 or video for av_type 2, and ignores other types.
		String ip = socket.getInetAddress().getHostAddress();
		log.d("server_client_rtsp_status : " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort() + " ," + rtspInfo.getMethod() + ", " + rtspInfo.getAv_type());

		SessionInfo sessionInfo = sessionManager.getSessionInfo(ip);
		if (sessionInfo == null) {
			log.d("server_client_rtsp_status() sessionInfo == null: " + socket.getInetAddress().getHostAddress());
			mRtspManager.getRtspServer().closeClient(socket);
		} else {
			if (rtspInfo.getAv_type() == 1) {
				sessionInfo.setAudioRTSPInfo(rtspInfo);
			} else if (rtspInfo.getAv_type() == 2) {
				sessionInfo.setVideoRTSPInfo(rtspInfo);
			}
		}

		return 0;
	}

	@Override
	public int rescanIntercomClientStatus() {

		// Returns 1 whether the restart happened, was skipped or threw.
		try {
			if (mIntercomClientManager != null) {
				mIntercomClientManager.restartIntercomClientListReceiver();
			}
		} catch (Exception e) {
			log.printStackTrace(e);
		}

		return 1;
	}

	/**
	 * Only the value 1 counts as enabled, and an exception counts as disabled; the three checks
	 * below follow the same rule.
	 */
	public boolean isEnabledMonitor() {
		int monitor;
		try {
			monitor = intercomStatus.getIntercomMonitor();
		} catch (Exception e) {
			log.printStackTrace(e);
			monitor = 0;
		}
		return monitor == 1 ? true : false;
	}

	public boolean isEnabledIntercom() {
		if (intercomStatus == null) {
			return false;
		}
		int mode;
		try {
			mode = intercomStatus.getIntercomMode();
		} catch (Exception e) {
			log.printStackTrace(e);
			mode = 0;
		}
		return mode == 1 ? true : false;
	}

	public boolean isEnabledVideo() {
		int mode;
		try {
			mode = intercomStatus.getVideoMode();
		} catch (Exception e) {
			log.printStackTrace(e);
			mode = 0;
		}
		return mode == 1 ? true : false;
	}

	public boolean isEnabledDoorStation() {
		int enable;
		try {
			enable = intercomStatus.getDoorStationEnable();
		} catch (Exception e) {
			log.printStackTrace(e);
			enable = 0;
		}
		return enable == 1 ? true : false;
	}

	/**
	 * Checked by setIntercomStatus; it starts false.
	 */
	private boolean m_bDoSendMulticastTask = false;

	public boolean isMute() {
		return intercomStatus.isMute();
	}

	/**
	 * Reports only to the base station; peers are not sent a multicast, unlike setIntercomMonitor.
	 */
	public void setEnabledMonitor(boolean on) {
		try {
			if (on) {
				intercomStatus.setIntercomMonitor(1);
			} else {
				intercomStatus.setIntercomMonitor(0);
			}
			sendMyMonitorCallToBaseStation();
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	/**
	 * Multicasts to peers rather than reporting to the base station.
	 */
	public void setEnabledIntercom(boolean on) {
		log.d("IntercomManager::setEnabledIntercom called, enable=" + on);
		try {
			if (on) {
				intercomStatus.setIntercomMode(1);
			} else {
				intercomStatus.setIntercomMode(0);
			}
			sendMulticastMessage(-1);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	/**
	 * Reports only to the base station, like setEnabledMonitor.
	 */
	public void setEnabledVideo(boolean on) {
		try {
			if (on) {
				intercomStatus.setVideoMode(1);
			} else {
				intercomStatus.setVideoMode(0);
			}
			sendMyVideoCallToBaseStation();
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	/**
	 * Changes the local flag only; nothing is sent anywhere.
	 */
	public void setEnabledDoorStation(boolean on) {
		try {
			if (on) {
				intercomStatus.setDoorStationEnable(1);
			} else {
				intercomStatus.setDoorStationEnable(0);
			}
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Turns video and monitoring off for every model except id 36872, reporting each change to the
	 * base station.
	 */
	public void FactoryProcess() {
		log.d("FactoryProcess()");

		if (TCCore.MODEL.mID != 36872) {
			setEnabledVideo(false);
			setEnabledMonitor(false);
		}
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Any state other than IDLE counts as active, including CALL_REQ_READY while ringing and
	 * END_REQ while ending. The RTSP retry loops use this to know when to stop.
	 */
	public boolean isIntercomActive() {
		return (getCallSignalState() != SignalManager.SignalState.IDLE);
	}

	/**
	 * The IP camera may be used only when idle, or while an incoming call is still ringing.
	 */
	public boolean isAvailableIPCam() {
		return (getCallSignalState() == SignalManager.SignalState.IDLE || getCallSignalState() == SignalManager.SignalState.CALL_REQ_READY);
	}

	public void setDoorStationActive(boolean on) {
		isDoorStationActive = on;
	}

	public boolean isDoorStationActive() {
		return isDoorStationActive;
	}

	/**
	 * Gives the orientation as the text "Landscape" or "Portrait".
	 */
	public String getOrient() {
		return ((ClassCommon.isLandScape(TCApp.getInstance())) ? "Landscape" : "Portrait");
	}

	public void setOtherSideOrient(String orient) {
		intercomStatus.setOrient(orient);
	}

	public String getOtherSideOrient() {
		return intercomStatus.getOrient();
	}

	public void setOtherSideModel(int model) {
		intercomStatus.setModel(model);
	}

	public int getOtherSideModel() {
		return intercomStatus.getModel();
	}

	public void setOtherSideNetwork(int network) {
		intercomStatus.setNetwork(network);
	}

	public int getOtherSideNetwork() {
		return intercomStatus.getNetwork();
	}

	/**
	 * Per-model gains chosen by initGain. Both default to 1.0 for models it does not list, and the
	 * setters can overwrite them later.
	 */
	private double mSpeakerGain = 1.0;
	private double mMicGain = 1.0;
	/**
	 * Applied to the running recorder by setIsNoiseSuppressorEnabled.
	 */
	private boolean mIsNoiseSuppressorEnabled = true;

	public void setSpeakerGain(double speakerGain) {
		mSpeakerGain = speakerGain;
	}

	public double getSpeakerGain() {
		return mSpeakerGain;
	}

	public void setMicGain(double micGain) {
		mMicGain = micGain;
	}

	public double getMicGain() {
		return mMicGain;
	}

	/**
	 * Stores the flag, then applies it to the running audio server's NoiseSuppressor if the
	 * recorder has one. mRtspManager and its audio server must already exist.
	 */
	public void setIsNoiseSuppressorEnabled(boolean enable) {
		mIsNoiseSuppressorEnabled = enable;

		NoiseSuppressor noiseSuppressor = mRtspManager.getRtpAudioServer().audioRecorder.getNoiseSuppressor();
		if (noiseSuppressor != null) {
			noiseSuppressor.setEnabled(mIsNoiseSuppressorEnabled);
		}
	}

	public boolean getIsNoiseSuppressorEnabled() {
		return mIsNoiseSuppressorEnabled;
	}

	/**
	 * initGain picks rows by index. Only row 2 differs from 1.0, giving mic gain 5 and speaker
	 * gain 0.20 to the model with id 36873.
	 */
	private final double mGains[][] = {
			//       mMicGain, mSpeakerGain
			{ /*5600*/1.0,  1.0 },
			{ /*7100*/1.0,  1.0 },
			{ /*7600*/5 ,         0.20 },
			{ /*9100*/1.0,  1.0 },
			{ /*9600*/1.0,  1.0 }
	};

	/**
	 * Picks a row by model id; for example, id 36873 sets mMicGain to 5.0 and mSpeakerGain to
	 * 0.20. Any other id leaves both fields unchanged.
	 */
	private void initGain() {
		int id = TCCore.MODEL.mID;
		if (id == 36875) {
			log.print("initGain() mID 5600 : " + TCCore.MODEL.mID);
			mMicGain = mGains[0][0];
			mSpeakerGain = mGains[0][1];
		} else if (id == 49672) {
			log.print("initGain() mID 7100 : " + TCCore.MODEL.mID);
			mMicGain = mGains[1][0];
			mSpeakerGain = mGains[1][1];
		} else if (id == 36873) {
			log.print("initGain() mID 7600 : " + TCCore.MODEL.mID);
			mMicGain = mGains[2][0];
			mSpeakerGain = mGains[2][1];
		} else if (id == 50432) {
			log.print("initGain() mID 9100 : " + TCCore.MODEL.mID);
			mMicGain = mGains[3][0];
			mSpeakerGain = mGains[3][1];
		} else if (id == 36876) {
			log.print("initGain() mID 9600 : " + TCCore.MODEL.mID);
			mMicGain = mGains[4][0];
			mSpeakerGain = mGains[4][1];
		} else {
			log.print("initGain() mID : " + TCCore.MODEL.mID);
		}
	}

	/**
	 * The recorder is initialised before the four processing switches are applied to it.
	 */
	private void initAcousticEchoProcess() {
		AcousticEchoProcess.getInstance().initRecorder();
		AcousticEchoProcess.setAEC(getPropertyAepAec());
		AcousticEchoProcess.setCNG(getPropertyAepCng());
		AcousticEchoProcess.setNS(getPropertyAepNs());
		AcousticEchoProcess.setAGC(getPropertyAepAgc());
	}

	/**
	 * Equal to 80 times the frame count chosen in initAudioFrame.
	 */
	private int mAudioFrameSize = 80;

	/**
	 * Chooses the frame count. Any parsed property value other than -1 is used as it is, and a
	 * non-numeric value is logged and treated as absent. Without a usable value the count is 10,
	 * raised to 20 for broadcast calls, or for models whose isEindhoven flag is false when the
	 * peer session reports model 36875, 49672 or 36873. The size is 80 times the count: 10 gives
	 * 800, 20 gives 1600, and a property value of 4 gives 320.
	 */
	private void initAudioFrame() {
		int frameCount = -1;

		try {
			String value = SystemProperty.getInstance().getBlocking("persist.urc.cfg.itc.frm.count").value;
			if (!TextUtils.isEmpty(value)) {
				frameCount = Integer.parseInt(value);
			}
		} catch (Exception e) {
			log.printStackTrace(e);
		}

		// -1 marks that no usable property value was read.
		if (frameCount == -1) {
			frameCount = 10;
			if (callActionInfo.getMode() != 1005) {
				if(!TCCore.MODEL.isEindhoven) {
					String ip = callActionInfo.getIp();
					SessionInfo sessionInfo = sessionManager.getSessionInfo(ip);
					if (sessionInfo != null) {
						int modelId = sessionInfo.getModelId();
						log.i("initAudioFrame ip : " + ip + ", modelId : " + modelId + "(" + ITCData.ModelType.toString(modelId) + ")");
						if (modelId == 36875 || modelId == 49672 || modelId == 36873) {
							frameCount = 20; // 상대 모델에 따라 frame count 재설정.
						}
					}
				}
			} else {
				frameCount = 20; // 브로드캐스트 콜인 경우
			}
		}

		mAudioFrameSize = (80 * frameCount);

		log.i("initAudioFrame audioFrameSize : " + mAudioFrameSize + ", audioFrameCount: " + frameCount);
	}

	/**
	 * Receives the property key and its raw string each time a setter has stored a new value.
	 * Defaults applied when a property is empty are not reported.
	 */
	public interface PropertyBroadcastListener {
		void onChanged(String key, String value);
	}

	/**
	 * Current tuning values. The initializers hold until the asynchronous reads in initProperties
	 * deliver; after that each field holds either the property value or the per-model default from
	 * its setDefault method.
	 */
	private double mPropertyAecGain = 1.0;
	private double mPropertyMicGain = 1.0;
	private double mPropertySpeakerGain = 1.0;
	private double mPropertyVadValue = 0.0;
	private int mPropertyLpfValue = 0;
	private boolean mPropertyIsEnableOsAec = false;
	private boolean mPropertyIsEnableOsAgc = false;
	private boolean mPropertyIsEnableOsNs = false;
	private boolean mPropertyIsEnableAppAep = true;
	/**
	 * Stored as enum ordinals; getPropertyAepAec and getPropertyAepNs turn them back through
	 * values()[ordinal], so a property must hold a valid ordinal.
	 */
	private int mPropertyAepAec = AcousticEchoProcess.AEC.LoudSpeakerphone.ordinal();
	private int mPropertyAepNs = AcousticEchoProcess.NS.VeryHigh.ordinal();
	private boolean mPropertyAepCng = false;
	private boolean mPropertyAepAgc = false;
	private boolean mPropertyDebugUi = false;
	private boolean mPropertyDebugLog = false;
	private double mPropertyAecInGain = 1.0;

	private void setDefaultOsAec() {
		mPropertyIsEnableOsAec = false;
	}

	private void setDefaultOsAgc() {
		mPropertyIsEnableOsAgc = false;
	}

	private void setDefaultOsNs() {
		mPropertyIsEnableOsNs = false;
	}

	private void setDefaultAppAep() {
		mPropertyIsEnableAppAep = true;
	}

	private void setDefaultAepAec() {
		mPropertyAepAec = AcousticEchoProcess.AEC.LoudSpeakerphone.ordinal();
	}

	private void setDefaultAepNs() {
		mPropertyAepNs = AcousticEchoProcess.NS.VeryHigh.ordinal();
	}

	private void setDefaultAepCng() {
		mPropertyAepCng = false;
	}

	private void setDefaultAepAgc() {
		mPropertyAepAgc = false;
	}

	private void setDefaultDebugUi() {
		mPropertyDebugUi = false;
	}

	private void setDefaultDebugLog() {
		mPropertyDebugLog = false;
	}

	private void setDefaultMicGain() {
		mPropertyMicGain = 1.0;
	}

	/**
	 * Per-model defaults keyed on model id, with 1.0 for models not listed. The speaker, LPF, VAD
	 * and AEC input gain defaults below follow the same pattern.
	 */
	private void setDefaultAecGain() {

		if (TCCore.MODEL.mID == 36875) { // 5600
			mPropertyAecGain = 50;
		} else if (TCCore.MODEL.mID == 49672) { // 7100
			mPropertyAecGain = 100;
		} else if (TCCore.MODEL.mID == 36873) { // 7600
			mPropertyAecGain = 60;
		} else if (TCCore.MODEL.mID == 36876 || TCCore.MODEL.mID == 50432 || TCCore.MODEL.mID == 36877) { // 9600, 9100
			mPropertyAecGain = 5;
		} else {
			mPropertyAecGain = 1.0;
		}
	}

	private void setDefaultSpeakerGain() {
		if (TCCore.MODEL.mID == 36875) { // 5600
			mPropertySpeakerGain = 5;
		} else if (TCCore.MODEL.mID == 49672) { // 7100
			mPropertySpeakerGain = 3;
		} else if (TCCore.MODEL.mID == 36873) { // 7600
			mPropertySpeakerGain = 5;
		} else if (TCCore.MODEL.mID == 36877) {
			mPropertySpeakerGain = 0.6;
		} else {
			mPropertySpeakerGain = 1.0;
		}
	}

	private void setDefaultLpf() {
		if (TCCore.MODEL.mID == 36876 || TCCore.MODEL.mID == 50432) {
			mPropertyLpfValue = 2000;
		} else {
			mPropertyLpfValue = 0;
		}
	}

	private void setDefaultVad() {
		if (TCCore.MODEL.mID == 36876 || TCCore.MODEL.mID == 50432) {
			mPropertyVadValue = 20.0;
		} else if (TCCore.MODEL.mID == 36877) {
			mPropertyVadValue = 7.0;
		} else {
			mPropertyVadValue = 0.0;
		}
	}

	private void setDefaultAecInGain() {
		if (TCCore.MODEL.mID == 36877) {
			mPropertyAecInGain = 0.3;
		} else {
			mPropertyAecInGain = 1.0;
		}
	}

	/**
	 * Reads the property without blocking. An empty or missing value installs the model default;
	 * any other value goes through the public setter, which also notifies listeners. The other
	 * initProperty methods below follow the same pattern with their own key.
	 */
	private void initPropertyAecGain() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.aec.gain", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAecGain();
				} else {
					setPropertyAecGain(result.value);
				}
			}
		});
	}

	private void initPropertyMicGain() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.mic.gain", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultMicGain();
				} else {
					setPropertyMicGain(result.value);
				}
			}
		});
	}

	private void initPropertySpeakerValue() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.spk.gain", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultSpeakerGain();
				} else {
					setPropertySpeakerGain(result.value);
				}
			}
		});
	}

	private void initPropertyVadValue() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.vad.value", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultVad();
				} else {
					setPropertyVadValue(result.value);
				}
			}
		});
	}

	private void initPropertyLpfValue() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.lpf.value", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultLpf();
				} else {
					setPropertyLpfValue(result.value);
				}
			}
		});
	}

	private void initPropertyIsEnableOsAec() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.os.aec", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultOsAec();
				} else {
					setPropertyIsEnableOsAec(result.value);
				}
			}
		});
	}

	private void initPropertyIsEnableOsAgc() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.os.agc", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultOsAgc();
				} else {
					setPropertyIsEnableOsAgc(result.value);
				}
			}
		});
	}

	private void initPropertyIsEnableOsNs() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.os.ns", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultOsNs();
				} else {
					setPropertyIsEnableOsNs(result.value);
				}
			}
		});
	}

	private void initPropertyIsEnableAppAep() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.app.aep", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAppAep();
				} else {
					setPropertyIsEnableAppAep(result.value);
				}
			}
		});
	}

	private void initPropertyAepAec() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.aep.aec", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAepAec();
				} else {
					setPropertyAepAec(result.value);
				}
			}
		});
	}

	private void initPropertyAepNs() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.aep.ns", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAepNs();
				} else {
					setPropertyAepNs(result.value);
				}
			}
		});
	}

	private void initPropertyAepCng() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.aep.cng", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAepCng();
				} else {
					setPropertyAepCng(result.value);
				}
			}
		});
	}

	private void initPropertyAepAgc() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.aep.agc", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAepAgc();
				} else {
					setPropertyAepAgc(result.value);
				}
			}
		});
	}

	private void initPropertyDebugUi() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.debug.ui", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultDebugUi();
				} else {
					setPropertyDebugUi(result.value);
				}
			}
		});
	}

	private void initPropertyDebugLog() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.debug.log", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultDebugLog();
				} else {
					setPropertyDebugLog(result.value);
				}
			}
		});
	}

	/**
	 * Requests every tuning property. Results may arrive after this returns, and each one updates
	 * its own field independently of the others.
	 */
	private void initProperties() {
		initPropertyAecGain();
		initPropertyMicGain();
		initPropertySpeakerValue();
		initPropertyVadValue();
		initPropertyLpfValue();

		initPropertyIsEnableOsAec();
		initPropertyIsEnableOsAgc();
		initPropertyIsEnableOsNs();

		initPropertyIsEnableAppAep();
		initPropertyAepAec();
		initPropertyAepNs();
		initPropertyAepCng();
		initPropertyAepAgc();

		initPropertyDebugUi();
		initPropertyDebugLog();

		initPropertyAecInGain();
	}

	public double getPropertyAecGain() {
		return mPropertyAecGain;
	}

	/**
	 * Parses the string; if parsing fails, the old value stays and no listener is notified. Called
	 * from the initial read, from the property receiver and from outside the class.
	 */
	public void setPropertyAecGain(String aecGainString) {
		try {
			mPropertyAecGain = Double.parseDouble(aecGainString);
			sendPropertyChanged("persist.urc.cfg.itc.aec.gain", aecGainString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public double getPropertyMicGain() {
		return mPropertyMicGain;
	}

	public void setPropertyMicGain(String micGainString) {
		try {
			mPropertyMicGain = Double.parseDouble(micGainString);
			sendPropertyChanged("persist.urc.cfg.itc.mic.gain", micGainString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public double getPropertySpeakerGain() {
		return mPropertySpeakerGain;
	}

	public void setPropertySpeakerGain(String speakerGainString) {
		try {
			mPropertySpeakerGain = Double.parseDouble(speakerGainString);
			sendPropertyChanged("persist.urc.cfg.itc.spk.gain", speakerGainString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public double getPropertyVadValue() {
		return mPropertyVadValue;
	}

	public void setPropertyVadValue(String vadValueString) {
		try {
			mPropertyVadValue = Double.parseDouble(vadValueString);
			sendPropertyChanged("persist.urc.cfg.itc.vad.value", vadValueString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public int getPropertyLpfValue() {
		return mPropertyLpfValue;
	}

	/**
	 * Parses as an integer, so a decimal string such as "2000.5" is rejected and the old value
	 * kept.
	 */
	public void setPropertyLpfValue(String lpfValueString) {
		try {
			mPropertyLpfValue = Integer.parseInt(lpfValueString);
			sendPropertyChanged("persist.urc.cfg.itc.lpf.value", lpfValueString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyIsEnableOsAec() {
		return mPropertyIsEnableOsAec;
	}

	/**
	 * Boolean.parseBoolean never throws: "true" in any letter case gives true and anything else
	 * gives false, so listeners are always notified. The other boolean setters behave the same
	 * way.
	 */
	public void setPropertyIsEnableOsAec(String isEnableOsAecString) {
		try {
			mPropertyIsEnableOsAec = Boolean.parseBoolean(isEnableOsAecString);
			sendPropertyChanged("persist.urc.cfg.itc.os.aec", isEnableOsAecString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyIsEnableOsAgc() {
		return mPropertyIsEnableOsAgc;
	}

	public void setPropertyIsEnableOsAgc(String isEnableOsAgcString) {
		try {
			mPropertyIsEnableOsAgc = Boolean.parseBoolean(isEnableOsAgcString);
			sendPropertyChanged("persist.urc.cfg.itc.os.agc", isEnableOsAgcString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyIsEnableOsNs() {
		return mPropertyIsEnableOsNs;
	}

	public void setPropertyIsEnableOsNs(String isEnableOsNsString) {
		try {
			mPropertyIsEnableOsNs = Boolean.parseBoolean(isEnableOsNsString);
			sendPropertyChanged("persist.urc.cfg.itc.os.ns", isEnableOsNsString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyIsEnableAppAep() {
		return mPropertyIsEnableAppAep;
	}

	public void setPropertyIsEnableAppAep(String isEnableAppAepString) {
		try {
			mPropertyIsEnableAppAep = Boolean.parseBoolean(isEnableAppAepString);
			sendPropertyChanged("persist.urc.cfg.itc.app.aep", isEnableAppAepString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public AcousticEchoProcess.AEC getPropertyAepAec() {
		return AcousticEchoProcess.AEC.values()[mPropertyAepAec];
	}

	/**
	 * Any integer is stored; getPropertyAepAec then indexes AEC.values() with it.
	 */
	public void setPropertyAepAec(String aepAecString) {
		try {
			mPropertyAepAec = Integer.parseInt(aepAecString);
			sendPropertyChanged("persist.urc.cfg.itc.aep.aec", aepAecString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public AcousticEchoProcess.NS getPropertyAepNs() {
		return AcousticEchoProcess.NS.values()[mPropertyAepNs];
	}

	public void setPropertyAepNs(String aepNsString) {
		try {
			mPropertyAepNs = Integer.parseInt(aepNsString);
			sendPropertyChanged("persist.urc.cfg.itc.aep.ns", aepNsString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyAepCng() {
		return mPropertyAepCng;
	}

	public void setPropertyAepCng(String aepCngString) {
		try {
			mPropertyAepCng = Boolean.parseBoolean(aepCngString);
			sendPropertyChanged("persist.urc.cfg.itc.aep.cng", aepCngString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyAepAgc() {
		return mPropertyAepAgc;
	}

	public void setPropertyAepAgc(String aepAgcString) {
		try {
			mPropertyAepAgc = Boolean.parseBoolean(aepAgcString);
			sendPropertyChanged("persist.urc.cfg.itc.aep.agc", aepAgcString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	public boolean getPropertyDebugUi() {
		return mPropertyDebugUi;
	}

	/**
	 * Has no try block; parseBoolean cannot throw, so only an exception from a listener reaches
	 * the caller.
	 */
	public void setPropertyDebugUi(String debugUiString) {
		mPropertyDebugUi = Boolean.parseBoolean(debugUiString);
		sendPropertyChanged("persist.urc.cfg.itc.debug.ui", debugUiString);
	}

	public boolean getPropertyDebugLog() {
		return mPropertyDebugLog;
	}

	public void setPropertyDebugLog(String debugLogString) {
		try {
			mPropertyDebugLog = Boolean.parseBoolean(debugLogString);
			sendPropertyChanged("persist.urc.cfg.itc.debug.log", debugLogString);
		} catch (Exception e) {
			log.printStackTrace(e);
		}
	}

	private void initPropertyAecInGain() {
		SystemProperty.getInstance().getNonBlocking("persist.urc.cfg.itc.aecingain", new SystemProperty.OnCompletedListener() {
			@Override
			public void onCompleted(SystemProperty.Result result) {
				if (TextUtils.isEmpty(result.value)) {
					setDefaultAecInGain();
				} else {
					setPropertyAecInGain(result.value);
				}
			}
		});
	}

	public double getPropertyAecInGain() {
		return mPropertyAecInGain;
	}

	public void setPropertyAecInGain(String aecInGainString) {
		try {
			mPropertyAecInGain = Double.parseDouble(aecInGainString);
			sendPropertyChanged("persist.urc.cfg.itc.aecingain", aecInGainString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets a broadcast change one tuning value at run time. The intent action is the property key,
	 * and the extra "value" carries the new string, which goes to the matching setter. Unknown
	 * actions are ignored. A null value fails to parse and is logged by the numeric setters, while
	 * the boolean setters turn it into false.
	 */
	private final BroadcastReceiver mPropertyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String valueString = intent.getStringExtra("value");

			Log.d(TAG, "mPropertyReceiver action : " + action + ", value : " + valueString);

			try {
				if (action.equals("persist.urc.cfg.itc.aec.gain")) {
					setPropertyAecGain(valueString);
				} else if (action.equals("persist.urc.cfg.itc.mic.gain")) {
					setPropertyMicGain(valueString);
				} else if (action.equals("persist.urc.cfg.itc.spk.gain")) {
					setPropertySpeakerGain(valueString);
				} else if (action.equals("persist.urc.cfg.itc.vad.value")) {
					setPropertyVadValue(valueString);
				} else if (action.equals("persist.urc.cfg.itc.lpf.value")) {
					setPropertyLpfValue(valueString);
				} else if (action.equals("persist.urc.cfg.itc.os.aec")) {
					setPropertyIsEnableOsAec(valueString);
				} else if (action.equals("persist.urc.cfg.itc.os.agc")) {
					setPropertyIsEnableOsAgc(valueString);
				} else if (action.equals("persist.urc.cfg.itc.os.ns")) {
					setPropertyIsEnableOsNs(valueString);
				} else if (action.equals("persist.urc.cfg.itc.app.aep")) {
					setPropertyIsEnableAppAep(valueString);
				} else if (action.equals("persist.urc.cfg.itc.aep.aec")) {
					setPropertyAepAec(valueString);
				} else if (action.equals("persist.urc.cfg.itc.aep.ns")) {
					setPropertyAepNs(valueString);
				} else if (action.equals("persist.urc.cfg.itc.aep.cng")) {
					setPropertyAepCng(valueString);
				} else if (action.equals("persist.urc.cfg.itc.aep.agc")) {
					setPropertyAepAgc(valueString);
				} else if (action.equals("persist.urc.cfg.itc.debug.ui")) {
					setPropertyDebugUi(valueString);
				} else if (action.equals("persist.urc.cfg.itc.debug.log")) {
					setPropertyDebugLog(valueString);
				} else if (action.equals("persist.urc.cfg.itc.aecingain")) {
					setPropertyAecInGain(valueString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registers for the same sixteen keys that the receiver dispatches on, so a key added to one
	 * list must also be added to the other.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("persist.urc.cfg.itc.aec.gain");
		f.addAction("persist.urc.cfg.itc.mic.gain");
		f.addAction("persist.urc.cfg.itc.spk.gain");
		f.addAction("persist.urc.cfg.itc.vad.value");
		f.addAction("persist.urc.cfg.itc.lpf.value");
		f.addAction("persist.urc.cfg.itc.os.aec");
		f.addAction("persist.urc.cfg.itc.os.agc");
		f.addAction("persist.urc.cfg.itc.os.ns");
		f.addAction("persist.urc.cfg.itc.app.aep");
		f.addAction("persist.urc.cfg.itc.aep.aec");
		f.addAction("persist.urc.cfg.itc.aep.ns");
		f.addAction("persist.urc.cfg.itc.aep.cng");
		f.addAction("persist.urc.cfg.itc.aep.agc");
		f.addAction("persist.urc.cfg.itc.debug.ui");
		f.addAction("persist.urc.cfg.itc.debug.log");
		f.addAction("persist.urc.cfg.itc.aecingain");

		TCApp.getInstance().registerReceiver(mPropertyReceiver, f);
	}

	private void unregisterBroadcastReceiver() {
		TCApp.getInstance().unregisterReceiver(mPropertyReceiver);
	}

	/**
	 * Listeners are called in the order they were added; adding the same listener twice makes it
	 * receive each change twice.
	 */
	private ArrayList<PropertyBroadcastListener> mPropertyBroadcastListeners = new ArrayList<>();

	public boolean addPropertyBroadcastListener(PropertyBroadcastListener listener) {
		return mPropertyBroadcastListeners.add(listener);
	}

	public boolean removePropertyBroadcastListener(PropertyBroadcastListener listener) {
		return mPropertyBroadcastListeners.remove(listener);
	}

	public void clearPropertyBroadcastListener() {
		mPropertyBroadcastListeners.clear();
	}

	/**
	 * Runs each listener on the thread that changed the value: the property read callback's thread
	 * or the receiver's main thread.
	 */
	private void sendPropertyChanged(String key, String value) {
		for (PropertyBroadcastListener listener : mPropertyBroadcastListeners) {
			listener.onChanged(key, value);
		}
	}

	/**
	 * Sends the current ip and mode through signalManager.call on a pooled thread, reading
	 * callActionInfo only when it runs. Used for one-to-one calls and for the end message with
	 * mode 1009.
	 */
	private static class CallTask extends AsyncTask<Void, Void, Void> {

		private SignalManager signalManager;
		private CallActionInfo callActionInfo;
		private Logger log;

		private CallTask(SignalManager signalManager, CallActionInfo callActionInfo, Logger log) {
			this.signalManager = signalManager;
			this.callActionInfo = callActionInfo;
			this.log = log;
		}

		@Override
		protected Void doInBackground(Void... args) {
			log.print("CallTask() ip: " + callActionInfo.getIp() + ", mode: " + callActionInfo.getMode());
			signalManager.call(callActionInfo.getIp(), callActionInfo.getMode(), 5000);
			return null;
		}
	}


	/**
	 * Calls one broadcast target and retries immediately, up to five tries, while call returns -1.
	 * Any other result stops the loop, and there is no delay between tries.
	 */
	private static class BroadcastCallTask extends AsyncTask<String, Void, Void> {

		private SignalManager signalManager;
		private CallActionInfo callActionInfo;
		private Logger log;

		private BroadcastCallTask(SignalManager signalManager, CallActionInfo callActionInfo, Logger log) {
			this.signalManager = signalManager;
			this.callActionInfo = callActionInfo;
			this.log = log;
		}

		@Override
		protected Void doInBackground(String... ip) {

			for(int i = 0; i < 5; i++) {
				log.print("BroadcastCallTask() ip: " + ip[0] + ", i: " + i);
				int result = signalManager.call(ip[0], callActionInfo.getMode());
				if (result != -1) {
					break;
				}
			}

			return null;
		}
	}

	/**
	 * Same five-try loop, sending PT_REQ_END_CALL as the mode to one target; its log text uses the
	 * BroadcastCallTask name.
	 */
	private static class BroadcastEndTask extends AsyncTask<String, Void, Void> {

		private SignalManager signalManager;
		private Logger log;

		private BroadcastEndTask(SignalManager signalManager, Logger log) {
			this.signalManager = signalManager;
			this.log = log;
		}

		@Override
		protected Void doInBackground(String... ip) {

			for(int i = 0; i < 5; i++) {
				log.print("BroadcastCallTask() ip: " + ip[0] + ", i: " + i);
				int result = signalManager.call(ip[0], ProtocolType.PT_REQ_END_CALL);
				if (result != -1) {
					break;
				}
			}

			return null;
		}
	}

	/**
	 * param[0] is the peer ip. A caller reaches the peer through requestMessage; a callee writes
	 * to the socket stored in its session, and does nothing if that session is gone.
	 */
	private static class AddVideoTask extends AsyncTask<String, Void, Void> {

		private SessionManager sessionManager;
		private SignalManager signalManager;
		private CallActionInfo callActionInfo;
		private Logger log;

		private AddVideoTask(SessionManager sessionManager, SignalManager signalManager, CallActionInfo callActionInfo, Logger log) {
			this.sessionManager = sessionManager;
			this.signalManager = signalManager;
			this.callActionInfo = callActionInfo;
			this.log = log;
		}

		@Override
		protected Void doInBackground(String... param) {
			if (callActionInfo.getAction() == 1) {
				signalManager.requestMessage(param[0], ProtocolType.PT_REQ_ADD_VIDEO);
			} else {
				SessionInfo sessionInfo = sessionManager.getSessionInfo(param[0]);

				if (sessionInfo != null) {
					Socket socket = sessionInfo.getSocket();
					signalManager.sendMessage(socket, ProtocolType.PT_REQ_ADD_VIDEO);
				}
			}
			return null;
		}
	}

	/**
	 * args[0] is the peer ip and args[1] the stream type as a string, "1" or "2", parsed in
	 * doInBackground.
	 */
	private static class StartRTSPClientTask extends AsyncTask<String, String, Void> {

		private IntercomManager intercomManager;
		private RTSPManager rtspManager;
		private Logger log;

		StartRTSPClientTask(IntercomManager intercomManager, RTSPManager rtspManager, Logger log) {
			this.intercomManager = intercomManager;
			this.rtspManager = rtspManager;
			this.log = log;
		}

		@Override
		protected Void doInBackground(String... args) {
			int type = Integer.parseInt(args[1]);
			startRTSP(args[0], type);

			return null;
		}

		/* intercom이 active인 동안 1초 간격으로 RTSP 연결 재시도 */
		public void startRTSP(String ip, int type) {

			// Keeps trying while the call is active. A negative result waits one second and tries
			// again; any other result ends the loop. If the call stops being active after a failed
			// try, the client for this ip and type is destroyed. If the call is not active before
			// the first try, nothing is attempted.
			while (intercomManager.isIntercomActive() == true) {
				log.print("startRTSP() type = " + type);
				int result = rtspManager.startRTSP(ip, type);

				if (result < 0) {
					log.print("startRTSP rtspManager.startRTSP() fail ....");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						log.printStackTrace(e);
					}
				} else {
					break;
				}

				if (intercomManager.isIntercomActive() == false) {
					rtspManager.destroyRTSPClient(ip, type);
					break;
				}
			}
		}
	}
}
