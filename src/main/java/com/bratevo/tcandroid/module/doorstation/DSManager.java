/*
 * Handles door-station messages that arrive as Base64, seed-key-encrypted JSON on an MQTT topic,
 * and builds the binary join request sent by multicast. A bell notification (cmd 1) stores its
 * data in bellInfo, wakes the screen, rings and shows a popup. The popup's yes button calls
 * startMulticastSender, which sends a join request built from that data. A join response (cmd 3)
 * addressed to this device's IP launches the door-station app named in bellInfo and, three seconds
 * later, starts BackButtonService for it. Both later steps read bellInfo, so a bell message must
 * arrive first.
 */
package com.bratevo.tcandroid.module.doorstation;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.doorstation.data.DSJsonDTO;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * DS 패킷 송신 및 cmd 패킷 처리
 */
public class DSManager 
{
	//DS 전송 프로토콜 cmd
	public final static int CMDID_NOTIFICATION		= 1;
	/**
	 * Declared as byte, unlike its neighbours, because DSMulticastManager.sendMessage takes a byte
	 * command; its value matches the first CMD byte written by createRequestPacket.
	 */
	public final static byte CMDID_REQUEST_JOIN 		= 2;
	public final static int CMDID_RESPONSE_JOIN 	= 3;
	
	//바이트 순서
	public final static int BIG_ENDIAN = 1; //빅엔디안
	/**
	 * Only these two values change byte order; ChangeByteOrder and BytesToInt each treat any other
	 * value differently.
	 */
	public final static int LITTLE_ENDIAN = 2; //리틀엔디안
	
	//DS 전송 패킷 offset, length
	private final static int OFFSET_SEQ		= 0;
	/**
	 * These offsets match the 72-byte request from createRequestPacket, which advances its own
	 * cursor instead of reading them: seq 0, size 1-2, cmd 3-4, reserved 5, magic 6-9, IP 10-29,
	 * port 30-31, ID 32-51, password 52-71. The URL, index, product and brand offsets lie past the
	 * end of that packet.
	 */
	private final static int OFFSET_SIZE		= 1;
	private final static int OFFSET_CMD		= 3;
	private final static int OFFSET_RESERVED	= 5;
	private final static int OFFSET_IP			= 10;
	private final static int OFFSET_PORT		= 30;
	private final static int OFFSET_ID			= 32;
	private final static int OFFSET_PW			= 52;
	private final static int OFFSET_PRODUCT	= 172;
	private final static int OFFSET_BRAND		= 196;
	private final static int OFFSET_URL		= 72;
	private final static int OFFSET_INDEX		= 192;
	
	/**
	 * Field widths in bytes; in createRequestPacket a string longer than its width is cut, and a
	 * shorter one leaves the rest of its field zero.
	 */
	private final static int LENGTH_SEQ		= 1;
	private final static int LENGTH_SIZE		= 2;
	private final static int LENGTH_CMD		= 2;
	private final static int LENGTH_RESERVED	= 1;
	private final static int LENGTH_IP			= 20;
	private final static int LENGTH_PORT		= 2;
	private final static int LENGTH_ID			= 20;
	private final static int LENGTH_PW			= 20;
	private final static int LENGTH_URL		= 100;
	private final static int LENGTH_MAGIC		= 4;
	private final static int LENGTH_INDEX   	= 4;
    private final static int LENGTH_PRODUCT   	= 20;
    private final static int LENGTH_BRAND   	= 20;

    //util Class, Context 선언
	public static final String DEFAULT_DS_MULTICAST_ADDRESS = "235.123.0.4";
	/**
	 * Group address and port that DSMulticastReceiver binds to and joins.
	 */
	public static final int DEFAULT_DS_MULTICAST_PORT = 55170;
	private Context mContext = null;
	private  static  DSManager  instance;
	private Logger log;

	//DS패킷 수신관리
	private DSMulticastManager dsMulticastManager;
	/**
	 * Ring index of the last bell that was acted on. A bell whose ringindex equals it is ignored,
	 * so a repeated message rings only once. startMulticastSender resets it to -1.
	 */
	private int prevIndex = -1;
	
	/**
	 * Package found on the device by the last matching join response; backButtonHandler reads it
	 * when its message fires.
	 */
	private String packageName = null;
	/**
	 * Package of the door-station app that was launched, or null; cleared when the TC app is
	 * brought back to the front.
	 */
	private String runPackageName = null;

	//DS수신 객체선언
	private DSJsonDTO bellInfo;						//DS 시작 패킷
	private CryptoUtil mCryptoUtil;					//바이트 배열 변환
	private NotificationType2 mNotificationType2 = null;	//노티(DS) 설정 객체
	
	//DS 백버튼 관리
	private boolean mBackButtonPressed = false;
	/**
	 * Created on first use in startDoorStationInternal, on the calling thread's looper.
	 */
	private Handler backBtnHandler = null;

	/**
	 * The listener field is initialised before this body runs, so the object registered with
	 * MQTTClientManager is never null.
	 */
	public DSManager(Context context)
	{
		log =  new Logger (this.getClass ().getSimpleName (), Logger.Levels.DEBUG);
		log.setModule (ITCData.ModuleID.toString (34));

		this.mContext = context;
		this.dsMulticastManager = new DSMulticastManager(mContext);
		
		MQTTClientManager.getInstance().addListener(mMqttClientListener);
	}

	/**
	 * Not synchronized; the context from the first call is kept, and later arguments are ignored.
	 */
	public static DSManager getInstance(Context context) {
		if(instance == null) {
			instance = new DSManager(context);
		}
		return instance;
	}
	
	/**
	 * Called when the popup's yes button is pressed. A new DSMulticastManager is made each time.
	 * Sending CMDID_REQUEST_JOIN first sets that manager's command, which lets its
	 * startMulticastSender go on to start the sender. createRequestPacket reads bellInfo, so a
	 * bell must have been received.
	 */
	public void startMulticastSender() throws Exception
	{
		prevIndex = -1;
		dsMulticastManager = new DSMulticastManager(mContext);
		dsMulticastManager.sendMessage(DSManager.CMDID_REQUEST_JOIN, createRequestPacket());
		dsMulticastManager.startMulticastSender();
	}

	/**
	 * Drops every message while the device is in kiosk mode, and any topic that lacks the
	 * door-station prefix; the rest go to receiveJSONMessage.
	 */
	private MQTTClientManager.OnListener mMqttClientListener = new MQTTClientManager.OnListener() {
		@Override
		public void messageArrived(String topic, String jsonString) {
			KioskHelper helper = KioskHelper.getInstance();
			if(helper.isKiosk()) {
				return;
			}
			
			if(!topic.startsWith("tcsystem/enc/global/door_station_event")) return;
			receiveJSONMessage(topic, jsonString);
		}
	};
	
	/**
	 * Decodes the payload in three steps: Base64, decryption with the core's seed key, then Gson
	 * into DSJsonDTO. Only cmd 1 (bell) and cmd 3 (join response) are acted on; other commands are
	 * only parsed and logged. A null payload returns at once.
	 */
	public void receiveJSONMessage(String topic, String jsonString) {
		log.I("[MQTTService][DSManager:receiveMessage] receiveJSONMessage : " + jsonString);
		if(jsonString == null) return;

		TCCore core = TCApp.getInstance().getTCCore();
		byte[] base64DecodedBytes = Base64.decode(jsonString.getBytes(), Base64.DEFAULT);
		String message2 = new String(base64DecodedBytes);
		log.I("[MQTTService][DSManager:receiveMessage] base64decoded : " + message2);
		String message = new String(TCApp.getInstance().getTCCore().m_netEncrypter.decryptBySeedKey(base64DecodedBytes));
		log.I("[MQTTService][DSManager:receiveMessage] decryptedMessage length : " + message.length());
		Gson gson = new GsonBuilder().create();
		DSJsonDTO recvData = gson.fromJson(message, DSJsonDTO.class);
		log.I("[MQTTService][DSManager:receiveMessage] " + recvData.toString());

		//벨이 울리는 경우
		if(CMDID_NOTIFICATION == recvData.body.cmd) {
			// Kept for later use: createRequestPacket, createRecvCallNotification and the join
			// response all read this object.
			bellInfo = recvData;

			if(TCApp.getInstance().getIntercomManager().getIntercomStatus() == 0 || !TCApp.getInstance().getIntercomManager().isEnabledIntercom()
					|| !TCApp.getInstance().getIntercomManager().isEnabledDoorStation())
			{
				// When the intercom status is 0, or the intercom or door station is disabled,
				// prevIndex takes this bell's index, so the check below fails and nothing rings.
				prevIndex = bellInfo.body.ringindex;
			}

			log.I("[DSManager:receiveMessage] prevIndex : " + prevIndex);
			// Example: two messages with ringindex 5 arrive. The first rings and sets prevIndex to
			// 5; the second fails this test and is dropped.
			if(prevIndex != bellInfo.body.ringindex) {

				log.I("[DSManager:receiveMessage] getTCPackageName() : " + getTCPackageName() +", mContext.getPackageName() : " + mContext.getPackageName() );
				// If another app's activity is on top, its back-button service is stopped, the
				// running package name is cleared and the TC app is moved to the foreground.
				if(!getTCPackageName().equals( mContext.getPackageName())){
					Intent stopIntent = new Intent(mContext,  BackButtonService.class );
					mContext.stopService(stopIntent);
					DSManager.getInstance(mContext).setRunningPackageName(null);
					core.moveForegroundTCApp();
				}
				
				//화면이 켜지도록(잠금 해제)...
				if(TCApp.getInstance().getTCCore().mSystemSettings.getScreenStatus() == 2
						|| TCApp.getInstance().getTCCore().mSystemSettings.getScreenStatus() == 3)
				{
					core.mSystemSettings.notifyTouchEvent();
				}

				// Wake lock for an incoming bell; it is released when a join response finds a
				// popup, or when the popup is destroyed.
				core.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_RECEIVE);
				// Under these screen and night-mode conditions, the night-mode timer is restored
				// and stopped, and the screen status is set to 1.
				if((core.mSystemSettings.m_nScreenStatus == 3 && core.mSystemSettings.m_RCSetupData.m_ScreenOpt == 4)
						|| core.mSystemSettings.m_bNightMode)
				{
					if(core.mNightModeDateNTime != null) {
						core.mNightModeDateNTime.restoreScreenTimeout();
						core.mNightModeDateNTime.quit();
					}
					TCApp.getInstance().getTCCore().mSystemSettings.setScreenStatus(1);
				}

				// TDC-7100 모델은 더미 키 이벤트 전송
				if(TCCore.MODEL.mID == 49672) {
					try {
						// The key event is sent from a new thread because Instrumentation's sync
						// methods may not be called on the main thread; both Exception and Error
						// are caught so a failure does not stop the bell.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								log.print("[DSManager]" + "[TDC-7100]" + " (KeyEvent.KEYCODE_UNKNOWN)");
								Instrumentation inst = new Instrumentation();
								inst.sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN);
							}
						});
						t.start();
					}catch(Exception e) {e.printStackTrace();}catch (Error e) {e.printStackTrace();}
				}
				
				TCApp.getInstance().getIntercomManager().getSoundManager().startSavedRingtone();
				// Recorded before the popup is shown, so a repeat of this bell that arrives while
				// the popup is up is dropped by the check above.
				prevIndex = bellInfo.body.ringindex;
				createRecvCallNotification();
			}
		}

		//도어스테이션 연결처리...
		else if(CMDID_RESPONSE_JOIN == recvData.body.cmd) {
			// A response for another device's IP skips the launch, but below it still stops the
			// ringtone and dismisses any popup.
			log.I("[DSManager:receiveMessage] m_settings.getNetIPAddress() " + core.mSystemSettings.getNetIPAddress());
			// package_url is nulled once its app is found, so only the first matching response
			// launches the app and later ones skip this block. bellInfo must already have been set
			// by a bell message.
			if (recvData.body.clientip.equals(core.mSystemSettings.getNetIPAddress()) && bellInfo.body.package_url != null) {

				boolean isInstalled = false;
				PackageManager pm = mContext.getPackageManager();
				List<PackageInfo> packList = pm.getInstalledPackages(0);

				// Linear search of every installed package for an exact match with package_url.
				for (PackageInfo packInfo : packList) {
					String packageName = packInfo.packageName;

					if(packageName != null && packageName.equals(bellInfo.body.package_url)) {
						this.packageName = packageName;
						bellInfo.body.package_url = null;
						isInstalled = true;
						break;
					}
				}

				// When found, the app is launched under a door-call wake lock, and any intercom
				// call in progress is ended without a popup.
				if (isInstalled) {
					runPackageName = packageName;
					core.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_CALL);
					Intent LaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
					mContext.startActivity(LaunchIntent);

					// Removing pending message 0 first means several responses within three
					// seconds start BackButtonService once, three seconds after the last.
					backButtonHandler.removeMessages(0);
					backButtonHandler.sendEmptyMessageDelayed(0, 3000L);

					TCApp.getInstance().getIntercomManager().setDoorStationActive(true);

					if(TCApp.getInstance().getIntercomManager().isIntercomActive()){
						TCApp.getInstance().getIntercomManager().endCallWithoutPopup();
					}
				} else {
					runPackageName = null;
					log.W("[DSManager:receiveMessage] receiveMessage" + recvData.body.package_url + "is not installed Application.");
				}
			}

			try{
				TCApp.getInstance().getIntercomManager().getSoundManager().stopRingtone();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			// Closes the bell popup and releases the receive wake lock; with no popup, the lock is
			// left as it is.
			if(mNotificationType2 != null) {
				core.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_RECEIVE);
				mNotificationType2.quit();
			}
		}
	}
	
	/**
	 * Bound to the main looper, so it works from whatever thread delivers MQTT messages. It reads
	 * the packageName field when the message fires, not when it was queued.
	 */
	Handler backButtonHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			Intent startIntent = new Intent(mContext,  BackButtonService.class );
			startIntent.putExtra("packageName", packageName);
			mContext.startService(startIntent);
		}
	};

	/**
	 * 최상위 Activity의 패키지 이름 반환
	 */
	private String getTCPackageName(){
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just the most recent running task and takes the package of its top activity; it
		// expects the list to hold at least one task.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		return taskInfo.get(0).topActivity.getPackageName();
	}
	
	/**
	 * Finds the first recent task whose base intent belongs to this app and, if that task is
	 * running, brings it to the front together with the home screen.
	 */
	private void runningTCApps() {
		if(Build.VERSION.SDK_INT >= 11) {
			
			ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List< ActivityManager.RecentTaskInfo > taskInfoList = manager.getRecentTasks(Integer.MAX_VALUE,ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			
			ActivityManager.RecentTaskInfo root = null;
			
			for (int i = 0; i < taskInfoList.size(); i++) {
				if (taskInfoList.get(i).baseIntent.getComponent().getPackageName().equals(mContext.getPackageName())) {
					root = taskInfoList.get(i);
					
					break;
				}
			}
			
	        
			if(root != null)
			{
				// RecentTaskInfo.id is -1 when the task is not running, so only a live task is
				// moved.
				if(root.id > -1)
				{
					manager.moveTaskToFront(root.persistentId,ActivityManager.MOVE_TASK_WITH_HOME);
				}
			}
		}
	}
	
	/**
	 * byte[] -> int 로 변환
	 * @param bytes
	 * @param endian
	 * @return
	 */
	public int BytesToInt(byte[] bytes, int endian) {
		// Reads the first four bytes as an int in the requested order. Any other endian value
		// keeps ByteBuffer's default big-endian order. Fewer than four bytes throws
		// BufferUnderflowException.
		ByteBuffer buf0 = ByteBuffer.allocate(4);
		ByteBuffer buf2 = ByteBuffer.wrap(bytes);
		
		if(BIG_ENDIAN == endian) { //빅엔디안
			buf2.order(ByteOrder.BIG_ENDIAN);
		} else if(LITTLE_ENDIAN == endian) {//리틀엔디안
			buf2.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		return buf2.getInt();
	}
	/**
	 * byte[] -> short 로 변환
	 */
	public short BytesToShort(byte[] bytes, int endian) {
		// For LITTLE_ENDIAN the array is reversed first, then element 0 is taken as the high byte.
		// Example: {0x45, 0x00} little-endian becomes {0x00, 0x45} and yields 69.
		byte[] tmpBytes = ChangeByteOrder(bytes, endian);
		
		// The masks keep each byte's sign extension out of the other half; without & 0x00ff, a low
		// byte of 0x80 would set every high bit.
		return (short) ((tmpBytes[0]<<8 & 0xff00) | (short)tmpBytes[1] & 0x00ff);
	}
	
	/**
	 * short -> byte[] 로 변환
	 * @param value
	 * @param endian
	 * @return
	 */
	public byte[] ShortToBytes(short value, int endian) {
		// Splits the value high byte first, and ChangeByteOrder then reverses it for
		// little-endian. Example: 69 gives {0x00, 0x45}, or {0x45, 0x00} little-endian.
		byte[] bytes = new byte[2];
		bytes[0] = (byte) ((value&0xff00)>>8);
		bytes[1] = (byte) (value & 0xff);
		
		return ChangeByteOrder(bytes, endian); //Endian에 따라 상위비트, 하위비트 순서 변경.
	}
	
	/**
	 * String -> byte[] 로 변환
	 * @param value
	 * @param endian
	 * @return
	 */
	public byte[] StringToBytes(String value, int endian) {
		// Encodes with the platform default charset; LITTLE_ENDIAN reverses the whole byte string,
		// not each character.
		return ChangeByteOrder(value.getBytes(), endian);
	}
	
	/**
	 * byte 순서 변환
	 * @param bytes
	 * @param endian
	 * @return
	 */
	private byte[] ChangeByteOrder(byte[] bytes, int endian) {
		
		// BIG_ENDIAN returns the same array, not a copy. LITTLE_ENDIAN returns a reversed copy.
		// Any other value returns a new zero-filled array of the same length.
		int byteNum = bytes.length;
		byte[] tmpByte = new byte[byteNum];

		int i;
		
		if(BIG_ENDIAN == endian) {
			//빅엔디안은 byte[] 그대로 넘어옴
			return bytes;
		} else if(LITTLE_ENDIAN == endian) {
			for(i=0; i<byteNum; i++) {
				tmpByte[i] = bytes[byteNum-(i+1)];
			}
			
			return tmpByte;
		}
		
		return tmpByte;
	}
	
	/**
	 * request 패킷 생성
	 * @return
	 */
	public byte[] createRequestPacket() {
		// Builds the fixed 72-byte join request from the bell data in bellInfo. Each field is
		// copied at a running offset that follows the layout of the OFFSET constants, and unused
		// bytes stay zero.
		int offsetValue = 0;
		byte[] packet = new byte[72];
		byte[] tmpByte;
		
		/*
		 * 바이트로 변환한 내부자료를 전송지정하는 바이트 배열에 복사한다.
		 * System.arraycopy(Object src, int srcPos, Object dest, int destPos, int length);
		 * srcPos부터 length개수 만큼 dest객체의 destpos부터 복사.
		 * */
		
		//순서 
		tmpByte = ShortToBytes((short)0, LITTLE_ENDIAN); //오프셋에서 패킷(서버) 순서 추가 --> 0
		// Only the first byte of the two-byte zero is copied, giving a sequence byte of 0.
		System.arraycopy(tmpByte, 0, packet, offsetValue, LENGTH_SEQ);
		offsetValue += LENGTH_SEQ;
		//사이즈(SEQ, SIZE 제외)
		tmpByte = ShortToBytes((short)(packet.length-LENGTH_SEQ-LENGTH_SIZE), LITTLE_ENDIAN);
		// The size excludes the seq and size fields: 72 - 1 - 2 = 69, written little-endian as
		// 0x45, 0x00.
		System.arraycopy(tmpByte, 0, packet, offsetValue, LENGTH_SIZE);
		offsetValue += LENGTH_SIZE;
		//CMD
		byte[] doorStationCMD = {2, 0}; //Join Multicast Group
		tmpByte = doorStationCMD;
		System.arraycopy(tmpByte, 0, packet, offsetValue, LENGTH_CMD);
		offsetValue += LENGTH_CMD;
		//RESERVED
		tmpByte = ShortToBytes((short)0, LITTLE_ENDIAN); //reserved 부분.
		System.arraycopy(tmpByte, 0, packet, offsetValue, LENGTH_RESERVED);
		offsetValue += LENGTH_RESERVED;
		//MAGIC
		packet[6] = (byte) 0xd4;
		packet[7] = (byte) 0xe2;
		packet[8] = (byte) 0x00;
		packet[9] = (byte) 0x00;
		offsetValue += LENGTH_MAGIC;
		
		//IP
		tmpByte = StringToBytes(bellInfo.body.ip, BIG_ENDIAN); 
		// Strings are cut to the field width. For example, a 13-byte IP string fills bytes 10-22
		// and leaves 23-29 zero.
		System.arraycopy(tmpByte, 0, packet, offsetValue, Math.min(tmpByte.length, LENGTH_IP));
		offsetValue += LENGTH_IP;
		//PORT
		tmpByte = DBParser.IntToByte(bellInfo.body.port); 
		// The cursor always advances by the 2-byte port width, whatever length IntToByte returns,
		// so the ID still starts at 32.
		System.arraycopy(tmpByte, 0, packet, offsetValue, tmpByte.length);
		offsetValue += LENGTH_PORT;
		//ID
		tmpByte = StringToBytes(bellInfo.body.user_id, BIG_ENDIAN); 
		System.arraycopy(tmpByte, 0, packet, offsetValue, Math.min(tmpByte.length, LENGTH_ID));
		offsetValue += LENGTH_ID;
		//PW
		tmpByte = StringToBytes(bellInfo.body.password, BIG_ENDIAN); 
		System.arraycopy(tmpByte, 0, packet, offsetValue, Math.min(tmpByte.length, LENGTH_PW));
		offsetValue += LENGTH_PW;
		
		return packet;
	}
	
	/**
	 * Builds the bell popup from the stored door-station and product names, and passes it to
	 * ShowNoti with a timeout of 20.
	 */
	public void createRecvCallNotification()
	{
		IntercomNotificationData data = new IntercomNotificationData();
		data.setStrNotificationTitle(bellInfo.body.doorstation_name);
		data.setStrNotificationBodyText("Someone is at the" + "\n" + bellInfo.body.product_name);

		data.setStrNotificationBtn1Text("View");
		data.setStrNotificationBtn2Text("Cancel");
		data.setTimeOut(20);
		data.setShowCoreBtnBar(true);
		data.setClientName(bellInfo.body.doorstation_name);

		
		ShowNoti(data);
	}

	/**
	 * 도어스테이션 앱 이름
	 * @return
	 */
	public String getRunningPackageName() {
		return runPackageName;
	}

	public void setRunningPackageName(String packageName) {
		runPackageName = packageName;
	}
	
	/**
	 * 도어스테이션 초인종 팝업
	 * @param data
	 */
	public void ShowNoti(IntercomNotificationData data) {
		// Only one bell popup exists at a time: while the current NotificationType2 has not quit,
		// a new call returns without showing anything. The yes button sends the join request, and
		// every button, the timeout and destruction stop the ringtone and close the popup.
		log.print ("[DSManager:ShowNoti] start");
		try
		{
			Bundle bundle = new Bundle ();

			String title = data.getStrNotificationTitle ();
			bundle.putString ("title", title);

			bundle.putBoolean ("is_alert", false);
			String content = data.getStrNotificationBodyText ();
			bundle.putString ("content", content);
			
			int timeout = data.getTimeOut ();
			bundle.putInt ("timeout", timeout);

			String btn_yes = data.getStrNotificationBtn1Text();
			bundle.putString ("btn_yes", btn_yes);
			String btn_no = data.getStrNotificationBtn2Text();
			bundle.putString ("btn_no", btn_no);
			
			bundle.putBoolean ("isShowCore", false);

			if(mNotificationType2 != null && !mNotificationType2.isQuit) {
				log.print ("[DSManager:ShowNoti] already noti~");
				return;
			}

			mNotificationType2 = new NotificationType2 ();
			mNotificationType2.setBundle (bundle);
			
			mNotificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				@Override
				public void onBtnClicked(NotificationFragment fragment, int id, int clientId) {
					if(id == R.id.ll_noti_yes_bg) // CALL 연결
					{
						try {
							DSManager.getInstance(mContext).startMulticastSender();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					TCApp.getInstance().getIntercomManager().getSoundManager().stopRingtone();
					log.print("[DSManager:receiveMessage] click popup");
					if(mNotificationType2 != null) {
						mNotificationType2.quit();
					}
				}
				
				@Override
				public void onTimeOut(NotificationFragment fragment) {
					TCApp.getInstance().getIntercomManager().getSoundManager().stopRingtone();
					log.print("[DSManager:receiveMessage] popup timeout");
					if(mNotificationType2 != null) {
						mNotificationType2.quit();
					}

				}
				
				@Override
				public void onDestroy(NotificationFragment fragment) {
					TCApp.getInstance().getIntercomManager().getSoundManager().stopRingtone();
					// Only destruction releases the receive wake lock and clears the field, which
					// lets the next ShowNoti create a new popup.
					if(mNotificationType2 != null) {
						TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_RECEIVE);
						log.print("[DSManager:receiveMessage] onDestroy");
						mNotificationType2.quit();
						mNotificationType2 = null;
					}
				}
			});

            TCApp.getInstance().getTCCore().send2UI(110, mNotificationType2, bundle);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	
	//도어 스테이션 시작(Callback)
	public void startDoorStation(String packageName) {
		// Public entry that launches a door-station app directly, without waiting for a join
		// response.
		startDoorStationInternal(packageName);
	}
	
	/**
	 * 도어 스테이션 시작 함수
	 * 
	 * @param packageName
	 */
	private void startDoorStationInternal(final String packageName)
	{
		// Same launch steps as a matched join response, but the delayed BackButtonService start
		// uses the package passed in rather than the field.
		TCApp.getInstance ().getTCCore ().mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_CALL);
		setRunningPackageName(packageName);
		Intent LaunchIntent = mContext.getPackageManager ().getLaunchIntentForPackage (packageName);
		mContext.startActivity (LaunchIntent);

		if(backBtnHandler == null) {
			// new Handler() binds to the calling thread's looper, so the first call must come from
			// a thread that has one.
			backBtnHandler = new Handler();
		}
        
		// Clears any pending start, so repeated launches within three seconds start the service
		// once, for the latest package.
		backBtnHandler.removeCallbacksAndMessages(null);
		
		backBtnHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					log.print("[BackButtonService:onStartCommand] backBtnHandler run.");
					
					Intent startIntent = new Intent(mContext,  BackButtonService.class );
					startIntent.putExtra("packageName", packageName);
					mContext.startService(startIntent);
				}
			}
		, 3000L);

		TCApp.getInstance().getIntercomManager().setDoorStationActive(true);
	}

	public void setBackButtonPressed(boolean value) {
		// Only stored and returned here; nothing in this class reads it.
		mBackButtonPressed = value;
	}

	public boolean getBackButtonPressed() {
		return mBackButtonPressed;
	}

	/**
	 * Callback that DSMulticastReceiver uses to hand over each received datagram buffer.
	 */
	public interface OnPacketListener
	{
		void onPacket(byte[] datas);
	}
}
