package com.bratevo.tcandroid.module.intercom.rtsp.server;

import android.content.Context;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.intercom.encode.AudioRecorder;
import com.bratevo.tcandroid.module.intercom.encode.AudioRecorder2;
import com.bratevo.tcandroid.module.intercom.manager.CallActionInfo;
import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.utils.Logger;

/**
 * Starts one audio recorder per call and stops it again. The recorder class depends on the model
 * flag, the call mode and the peer's model id.
 */
public class RTPAudioServer {

	private final String TAG = getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private Context mContext = null;
	private SessionManager mSessionManager = null;
	private CallActionInfo mCallActionInfo = null;

	public AudioRecorder audioRecorder = null;
	public AudioRecorder2 audioRecorder2 = null;

	public RTPAudioServer(Context context, SessionManager sessionManager, CallActionInfo callActionInfo) {
		this.mContext = context;
		this.mSessionManager = sessionManager;
		this.mCallActionInfo = callActionInfo;
	}

	public void start() {
		startAudioRecorder();   // 음성 녹음을 처리 한다.
	}

	/**
	 * Both fields are checked, since start() fills only one of them.
	 */
	public void stop() {
		if(this.audioRecorder != null) {
			this.audioRecorder.stopThread();    // 음성 처리 쓰레드를 정지 한다.
		}

		if(this.audioRecorder2 != null) {
			this.audioRecorder2.stopThread();    // 음성 처리 쓰레드를 정지 한다.
		}
	}

	private void startAudioRecorder() {

		AudioRecorder audioRecorder = null;
		AudioRecorder2 audioRecorder2 = null;

		// This path does not read the call info at all.
		if(TCCore.MODEL.isEindhoven == true) {

			audioRecorder2 = new AudioRecorder2(this.mSessionManager);
			audioRecorder2.startThread();    //  audio thread 시작
			audioRecorder2.start();            // 음성 처리 쓰레드를 시작 한다.

			this.audioRecorder2 = audioRecorder2;    // 음성 인스턴스를 전역변수로 보존 한다. 그래야지 나중에 통화를 종료 할때 쓰레드를 중지 시키지.

		} else {

			String ip = this.mCallActionInfo.getIp();
			this.mCallActionInfo.getIpArray();
			int mode = this.mCallActionInfo.getMode();
			int action = this.mCallActionInfo.getAction();

			log.i("ip : " + ip + ", mode : " + mode + ", action : " + action);

			// Unlike the other branches, this one calls start() without startThread().
			if(mode == 1005) {
				audioRecorder = new AudioRecorder(this.mSessionManager);
				audioRecorder.start();    // 음성 처리 쓰레드를 시작 한다.

				this.audioRecorder = audioRecorder;    // 음성 인스턴스를 전역변수로 보존 한다.

			} else {

				// Needs a session registered for ip.
				int model_id = this.mSessionManager.getSessionInfo(ip).getModelId();

				log.i("ip : " + ip + ", modelId : " + model_id + "(" + ITCData.ModelType.toString(model_id) + ")");

				if(model_id == 36875
						|| model_id == 49672
						|| model_id == 36873) {

					audioRecorder = new AudioRecorder(mSessionManager);
					audioRecorder.startThread();        //  audio thread 시작
					audioRecorder.start();            // 음성 처리 쓰레드를 시작 한다.

					this.audioRecorder = audioRecorder;    // 음성 인스턴스를 전역변수로 보존 한다. 그래야지 나중에 통화를 종료 할때 쓰레드를 중지 시키지.

				} else {    // 그외 나머지

					audioRecorder2 = new AudioRecorder2(mSessionManager);
					audioRecorder2.startThread();    //  audio thread 시작
					audioRecorder2.start();            // 음성 처리 쓰레드를 시작 한다.

					this.audioRecorder2 = audioRecorder2;    // 음성 인스턴스를 전역변수로 보존 한다. 그래야지 나중에 통화를 종료 할때 쓰레드를 중지 시키지.
				}
			}
		}
	}
}
