/*
 * Links the app to a base station in two ways. Over MQTT, it connects to a broker on port 1883 at
 * the base station IP held by TCCore, subscribes to the intercom status topic and hands each
 * payload as text to SignalListener.updateDeviceState. Over TCCore's base-station channel, it
 * requests a binary client status list and parses it, and it pushes this device's own status
 * through a background task that retries. reconnectMqtt, initMqtt and the MQTT callbacks share
 * mMqttClient and the connection flags.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import android.os.AsyncTask;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class IntercomBaseStationManager {

	private static final Logger log = new Logger("Intercom", Logger.Levels.DEBUG);
	private SignalListener mSignalListener;
	/**
	 * initMqtt creates this once and reuses it on later reconnects; it stays null while the base
	 * station IP is 0.
	 */
	public MqttClient mMqttClient;
	private TCCore m_pMain =  null;;
	private boolean mIsConnected = false;
	private boolean mConnecting = false;

	/**
	 * Receives 0 when a status send succeeded, or -1 when every attempt failed.
	 */
	public interface OnResponseListenerForDM {
		public void onDone(Integer ret);
	}

	/**
	 * mSignalListener must be assigned before reconnectMqtt, because subscribe calls
	 * rescanIntercomClientStatus on it during construction. While the IP is 0, nothing connects
	 * until reconnectMqtt is called again.
	 */
	public IntercomBaseStationManager(SignalListener signalListener) {
		m_pMain =  TCApp.getInstance().getTCCore();
		mSignalListener = signalListener;
		reconnectMqtt();
    }

	/**
	 * Builds the client if needed, installs the callbacks, then connects on the caller's thread,
	 * blocking there until the connect finishes or throws.
	 */
	private void initMqtt() {
		try {

			// An IP of 0 means no base station is known, so no broker URL can be formed.
			if(m_pMain.m_dwBS_IP==0){
				log.d("initMqtt() m_pMain.m_dwBS_IP == 0");
				return;
			}

			// Stops a second connect while one is pending. The flag is cleared once the blocking
			// connect returns and in the exception handler below. The early return above never
			// sets it.
			if(mConnecting) {
				log.d("initMqtt() now connecting .... so return");
				return;
			}
			mConnecting = true;
			if(mMqttClient == null) {
				log.d("initMqtt() mMqttAndroidClient == null so new alloc");
				byte[] interface_ip = DBParser.IntToByte2((int)m_pMain.m_dwBS_IP);
				// Masking each byte with 0xff makes it print as 0 to 255; unmasked, (byte)0xC0
				// would print as -64 instead of 192.
				String brokerUrl = String.format("tcp://%d.%d.%d.%d:1883",interface_ip[0] & 0xff, interface_ip[1] & 0xff, interface_ip[2] & 0xff, interface_ip[3] & 0xff);
				log.d("brokerUrl:"+brokerUrl);

				// The model id serves as the MQTT client id; with clean session off, the broker
				// keeps this id's subscriptions across reconnects.
				String myId = String.valueOf(TCApp.getInstance().getTCCore().mDBParser.getModelID());
				log.d("myId:"+myId);

				mMqttClient = new MqttClient(brokerUrl, myId, new MemoryPersistence());

			}

			mMqttClient.setCallback(new MqttCallbackExtended() {
				@Override
				public void connectComplete(boolean b, String s) {
					log.d("connectComplete b: " + b+ ", s:" + s);
					mIsConnected = true;
					try {
						subscribe(mMqttClient, Configure.MQTT_TOPIC_INTERCOM, 1);
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void connectionLost(Throwable throwable) {
					log.d("connectionLost throwable: " + throwable);
					log.printStackTrace(throwable);
					mIsConnected = false;
				}

				@Override
				public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
					log.d("messageArrived s: " + s + ", mqttMessage: " + mqttMessage);
					String msg = new String(mqttMessage.getPayload());
					log.d("messageArrived msg:" + msg);
					mSignalListener.updateDeviceState(msg);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

				}
			});

			IMqttToken iMqttToken = mMqttClient.connectWithResult(getMqttConnectionOption());
			mConnecting = false;
			iMqttToken.setActionCallback(new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken iMqttToken) {
					log.d("MqttAndroidClient() Success");
					mConnecting = false;
					try {
						if(mMqttClient!=null){
							subscribe(mMqttClient, Configure.MQTT_TOPIC_INTERCOM, 1);
						}else{
							log.d("mMqttAndroidClient == null");
						}
					} catch (MqttException e) {
						log.d("IntercomBaseStationManager() MqttException " + e.toString());
					}
				}

				@Override
				public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
					mConnecting = false;
					log.d("MqttAndroidClient() Failure " + throwable.toString() + "mMqttAndroidClient is null" + (mMqttClient == null));
					throwable.printStackTrace();
				}
			});

		} catch (MqttException e) {
			mConnecting = false;
			log.d("MqttAndroidClient() MqttException " + e.toString());

			e.printStackTrace();
		}
	}

	private DisconnectedBufferOptions getDisconnectedBufferOptions() {
		DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
		disconnectedBufferOptions.setBufferEnabled(true);
		disconnectedBufferOptions.setBufferSize(100);
		disconnectedBufferOptions.setPersistBuffer(false);
		disconnectedBufferOptions.setDeleteOldestMessages(false);
		return disconnectedBufferOptions;
	}

	/**
	 * Clean session off keeps the broker-side session for this client id, and automatic reconnect
	 * makes the library reconnect after connectionLost, which then ends in connectComplete.
	 */
	private MqttConnectOptions getMqttConnectionOption() {
		MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
		mqttConnectOptions.setCleanSession(false);
		mqttConnectOptions.setAutomaticReconnect(true);
		return mqttConnectOptions;
	}

	/**
	 * Three cases: a missing or disconnected client goes through initMqtt, which mConnecting keeps
	 * from running twice at once; a connected client is only subscribed again, which also triggers
	 * a status rescan.
	 */
	public void reconnectMqtt() {
		log.d("reconnectMqtt() start");
		if(m_pMain.m_dwBS_IP==0){
			log.d("reconnectMqtt() ipAddress is 0");
			return;
		}

		if(mMqttClient==null){
			log.d("reconnectMqtt() mMqttAndroidClient == null");
			initMqtt();
		}else if(!mMqttClient.isConnected()) {
			log.d("reconnectMqtt() disConnected ... so re init");
			initMqtt();
		}else{
			log.d("reconnectMqtt() already connected ...");
			try {
				subscribe(mMqttClient, Configure.MQTT_TOPIC_INTERCOM, 1);
			} catch (MqttException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * subscribeWithResponse blocks until the broker answers or throws MqttException to the caller;
	 * rescanIntercomClientStatus runs at once and again in onSuccess.
	 */
	private void subscribe(final MqttClient client, final String topic, int qos) throws MqttException {
		log.d("subscribe topic: " + topic + ", qos:" + qos);
		IMqttToken iMqttToken = client.subscribeWithResponse(topic,qos);
		mSignalListener.rescanIntercomClientStatus();
		iMqttToken.setActionCallback(new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken iMqttToken) {
				log.d("subscribe onSuccess topic: " + topic);
				log.d("subscribe onSuccess iMqttToken: " + iMqttToken);
				mSignalListener.rescanIntercomClientStatus();
			}

			@Override
			public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
				log.e("subscribe onFailure " + topic);
				log.d("subscribe onFailure iMqttToken: " + iMqttToken + ", throwable: " + throwable);
				log.printStackTrace(throwable);
			}
		});
	}

	// Each entry: 4-byte id, 4-byte little-endian IP, then status, monitor and video bytes
	private ArrayList<CLIENT_INTERCOM_INFO> parseStatus(ITCData.Recv_Bs_Data mRecvBSData )
	{
		// Returns an empty list, not null, when the data is missing or shorter than the 4-byte
		// count.
		ArrayList<CLIENT_INTERCOM_INFO> resultList = new ArrayList<CLIENT_INTERCOM_INFO>();
		int i=0,num=0,j=0;
		byte[] pt = mRecvBSData.byData;
		// 4-byte id + 4-byte IP + 3 single bytes = 11.
		final int entrySize = 11;

		if(pt == null || pt.length < 4)
			return resultList;
		num=GcmCommon.getDword(pt,j);
		j+=4;
		for(i=0;i<num;i++)
		{
			// Keeps the whole entries read before a partial one: with 26 bytes and a count of 3, j
			// goes 4, 15, 26, and the third check 26 + 11 > 26 ends the loop with 2 entries.
			if(j + entrySize > pt.length)
			{
				log.d("parseStatus truncated data, entries read: " + i + " of " + num);
				break;
			}
			log.d(":"+String.format(
					"%02x,%02x,%02x,%02x,%02x,%02x,%02x,",
					pt[j + 0], pt[j + 1], pt[j + 2], pt[j + 3],
					pt[j + 4], pt[j + 5], pt[j + 6]));

			int id = GcmCommon.getDword(pt,j);
			j+=4;
			// The bytes print in reverse order, so stored b0 b1 b2 b3 becomes the text
			// b3.b2.b1.b0.
			String ipAddress = String.format("%d.%d.%d.%d",  pt[j+3]&0xff, pt[j+2]&0xff, pt[j+1]&0xff, pt[j+0]&0xff);
			j+=4;

			byte status = pt[j++];
			byte monitorCall = pt[j++];
			byte videoCall = pt[j++];
			CLIENT_INTERCOM_INFO info = new CLIENT_INTERCOM_INFO(id, status, monitorCall, videoCall, ipAddress);
			log.d("parseStatus id: " + id  + ", state(bs): " + status + ", monitor: " + monitorCall + ", video: " + videoCall + ", ip: " + ipAddress);
			resultList.add(info);

		}
		return resultList;
	}

	/**
	 * Sends command 4084 with no payload, asks for an ack with a wait time of 1000, and accepts
	 * the reply only when the send returns a positive count and the reply command is 4085. Any
	 * other outcome, including a null TCCore, returns null, while a short reply gives an empty
	 * list, so callers must handle both.
	 */
	public ArrayList<CLIENT_INTERCOM_INFO> getIntercomClientStatusArray()
	{
		log.d("getIntercomClientStatusArray()");
		ITCData.Recv_Bs_Data mRecvBSData = new ITCData.Recv_Bs_Data();
		ITCData.Send_Bs_Data mSendBSData = new ITCData.Send_Bs_Data();
		mSendBSData.nCmd = 4084;
		mSendBSData.nModuleFlag = 1;
		mSendBSData.nPort = 0;
		mSendBSData.bWaitAck = true;
		mSendBSData.nWaitTime = 1000;
		mSendBSData.nDataLen = 0;
		int n=0;
		log.d("getIntercomClientStatusArray() Start ....m_pRecvBSData.nCmd: " + mRecvBSData.nCmd);
		if(m_pMain != null)
			n = m_pMain.SendToBSByModule(mSendBSData, mRecvBSData);
		log.d("getIntercomClientStatusArray End ....m_pRecvBSData.nCmd: " + mRecvBSData.nCmd);
		if(n>0 && mRecvBSData.nCmd == 4085)
		{
			log.d("getIntercomClientStatusArray() got it ... Yahoo");
			return parseStatus(mRecvBSData);
		}
		log.d("getIntercomClientStatusArray Oh my God  ....................... n ="+n);
		return null;
	}

	public void sendMyStatusToBaseStation(int offset, int value)
	{
		log.d("sendMyStatusToBaseStation offset: " + offset + ", value: " + value);
		sendDeviceStatus(320, offset, value, value, value, new OnResponseListenerForDM() {
			@Override
			public void onDone(Integer ret) {
				log.d("sendMyStatusToBaseStation ret: " + ret);
			}
		});
	}

	public void sendMyAllStatusToBaseStation(int status, int monitorCall, int videoCall)
	{
		log.d("sendMyAllStatusToBaseStation");
		sendDeviceStatus(325, 0, status, monitorCall, videoCall, new OnResponseListenerForDM() {
			@Override
			public void onDone(Integer ret) {
				log.d("sendMyAllStatusToBaseStation ret: " + ret);
			}
		});
	}

	/**
	 * Returns at once; the result reaches the listener on the main thread. The argument order must
	 * match the params indexes read in doInBackground.
	 */
	public void sendDeviceStatus(int cmd, int offset_mode, int state4BS, int monitor, int video, OnResponseListenerForDM listener) {
		IntercomBsAsyncTask task = new IntercomBsAsyncTask(this, m_pMain, listener);
		task.execute(cmd, offset_mode, state4BS, monitor, video);
	}

	/**
	 * Being static, the task holds no implicit reference to the manager, and it holds the manager
	 * only through a WeakReference.
	 */
	private static class IntercomBsAsyncTask extends AsyncTask<Integer, Void, Integer> {

		private TCCore mTCCore;
		private WeakReference<IntercomBaseStationManager> mRef;
		private OnResponseListenerForDM mListener;

		protected IntercomBsAsyncTask(IntercomBaseStationManager ref, TCCore mTCCore, OnResponseListenerForDM listener) {
			mRef = new WeakReference<IntercomBaseStationManager>(ref);
			this.mTCCore = mTCCore;
			this.mListener = listener;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int cmd = params[0];
			int offset_mode = params[1];
			int state4BS = params[2];
			int monitor = params[3];
			int video = params[4];
			boolean succeed = false;
			// Up to five attempts, sleeping i*200 after each failure: 0, 200, 400, 600 and 800, or
			// 2000 in total before -1 is returned. The first success returns 0 without sleeping.
			for(int i = 0; i < 5; i++) {
				log.d("IntercomBsAsyncTask Start ....cmd: " + cmd + ", offset: " + offset_mode + ", state4BS: " + state4BS);
				// With a null TCCore, succeed stays false, so all five attempts fail and the
				// result is -1.
				if(mTCCore != null)
					succeed = mTCCore.SendDeviceStatus(cmd, offset_mode, state4BS, monitor, video);
				if(succeed ) {
					return 0;
				}
				log.d("IntercomBsAsyncTask End ....cmd: " + cmd);
				DBParser.ThreadSleep(i*200);
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			log.d("IntercomBsAsyncTask onPostExecute");
			mListener.onDone(ret);
		}
	}

	/**
	 * Holds one parsed base-station entry. status, monitorCall and videoCall arrive as signed
	 * bytes, so 0xFF becomes -1; clientId is the id as decimal text.
	 */
	public static class CLIENT_INTERCOM_INFO {
		public CLIENT_INTERCOM_INFO (int clientId, int status, int monitorCall, int videoCall, String ipAddress) {
			this.clientId = clientId + "";
			this.status = status;
			this.monitorCall = monitorCall;
			this.videoCall = videoCall;
			this.ipAddress = ipAddress;
		}

		public String clientId;
		public int status;
		public int monitorCall;
		public int videoCall;
		public String ipAddress;
	}

}
