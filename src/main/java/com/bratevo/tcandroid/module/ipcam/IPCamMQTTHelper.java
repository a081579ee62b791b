/*
 * Listens for MQTT camera-popup messages and, when they pass its checks, asks the core to open the
 * IP camera module for the named camera. The single instance registers its listener with
 * MQTTClientManager once, when it is constructed. handleMessage drops messages unless the model's
 * camera-popup setting is 1. It parses the JSON into IPCamPopup, then needs checkValidation (time
 * window plus de-duplication) and isExistCamera (known, not hidden) to pass before RunIPCamModule
 * is called with the camera id and popup status.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.os.Bundle;

import com.google.gson.GsonBuilder;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.data.log.MQTTBaseDTO;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ipcam.data.IPCamPopup;
import com.bratevo.tcandroid.utils.Logger;

/**
 * CAM POPUP UI 처리
 */
public class IPCamMQTTHelper {
	private final static Logger log = new Logger("[MQTT]", Logger.Levels.DEBUG);
	private static IPCamMQTTHelper helper;

	private MQTTClientManager.OnListener mMqttClientListener = new MQTTClientManager.OnListener() {
		@Override
		public void messageArrived(String topic, String message) {
			// In kiosk mode every message is ignored, and only the camera_popup topic is handled.
			if (KioskHelper.getInstance().isKiosk()) return;

			if ("tcsystem/global/camera_popup".equals(topic)) {
				String newmsg = message;
				handleMessage(topic, newmsg);
			}
		}
	};

	/**
	 * Being private, the constructor runs only through getInstance, so the listener is added once.
	 */
	private IPCamMQTTHelper() {
	    MQTTClientManager.getInstance().addListener(mMqttClientListener);
	}
   
	/**
	 * Synchronized so that concurrent first calls cannot create two helpers and register two
	 * listeners.
	 */
	public  synchronized static IPCamMQTTHelper getInstance() {
    	if(helper == null){
    		helper = new IPCamMQTTHelper();
    	}
    	return helper;
    }

    public void handleMessage(String aTopic, String aPayload) {
        log.d("[IPCamMQTTHelper] receiveJSONMessage : " + aPayload);

        try {
        	// If this lookup throws, the exception is only printed and processing goes on to the
        	// parsing step.
        	int nModelID = TCApp.getInstance().getTCCore().mDBParser.getModelCameraPopupID();
			if (1 == nModelID) {
        	} else {
        		log.d("[IPCamMQTTHelper] model data camera_popup is not 1!!!!");
        		return;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}

        try {
			IPCamPopup modelJson = new GsonBuilder().create().fromJson(aPayload, IPCamPopup.class);
			log.d("[IPCamMQTTHelper] modelJson => "+modelJson.toString());

			// The special camera id is reset before validation, so even a rejected message clears
			// it.
			TCApp.getInstance().getTCCore().m_nSpecialCamID = -1;

            boolean bValidation = checkValidation(modelJson);
			// checkValidation runs first and records the de-duplication key, so the key is stored
			// even when the camera later turns out to be missing or hidden.
			if (bValidation && isExistCamera(modelJson.body.camera_id)) {
				Bundle b = new Bundle();
	        	b.putInt("ipCamPopupID", modelJson.body.camera_id);
	        	b.putInt("popup_status", modelJson.body.popup_status);
	        	TCApp.getInstance().getTCCore().RunIPCamModule(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		log.d("[IPCamMQTTHelper] handleMessage fin.");
    }

    private boolean isExistCamera(int camid) {
		try {
			// The first entry with a matching id decides the result; no match, or an exception,
			// yields false.
			for (TC_Model.CameraInfo camInfo : TCApp.getInstance().getTCCore().mDBParser.getCameraTable().items) {
				if (camInfo.id == camid) {
					if (camInfo.hidden == 1) {
						log.d("[IPCamMQTTHelper] hidden camera call. nothing to do...");
						return false;
					}

					log.d("[IPCamMQTTHelper] camera_id is Exist. not hidden. id : " + camid);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean checkValidation(IPCamPopup modelJson) {
		// Largest accepted gap between the header timestamp and the event start, in the same units
		// as those two fields.
		long MESSAGE_VALID_TIME = 30;
		log.d("[IPCamMQTTHelper] checkValidation start.");

		MQTTBaseDTO.header header = modelJson.header;
		IPCamPopup.body body = modelJson.body;

		if (modelJson != null && header.time_stamp>0 && body.event_start_time>0) {
			// With time_stamp 1000 and event_start_time 985 the gap is 15 and is accepted; a start
			// of 1010 gives -10 and is rejected.
			int gapTime = (int)(header.time_stamp - body.event_start_time);
			log.d("[IPCamMQTTHelper] gapTime : " + gapTime);

			if (gapTime >= 0 && gapTime <= MESSAGE_VALID_TIME) {
				// 같은 메시지를 두 번 처리하지 않도록 shared preference에 기록한다.
				String shredPrefKey = "camPopup_"+body.camera_id+"_"+body.event_start_time+"_"+body.popup_status;
				log.d("[IPCamMQTTHelper] checkValidation key : "+shredPrefKey);

				boolean bFlag = SharedPreference.getBooleanSharedPreference(TCApp.getInstance(), shredPrefKey);
				if (bFlag) {
					log.d("[IPCamMQTTHelper] old message. already received mqtt msg..");
					return false;
				}

				// The key is written to persistent preferences before returning, so the same
				// camera, start time and status are rejected on every later delivery.
				SharedPreference.putSharedPreference(TCApp.getInstance(), shredPrefKey, true);
				log.d("[IPCamMQTTHelper] new message!! preference put done.");
				return true;
			}
		} else {
			log.d("[IPCamMQTTHelper] modelJson null or time is 0");
		}

		return false;
	}
}
