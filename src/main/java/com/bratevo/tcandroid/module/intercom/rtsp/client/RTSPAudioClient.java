/*
 * Runs the audio side of an intercom call: it picks one of two RTP receivers by device model,
 * negotiates the stream through Client, and keeps it alive. start blocks on the calling thread,
 * retrying SETUP and PLAY and then staying in the keep-alive loop while the intercom is active. It
 * returns a negative code if OPTIONS or DESCRIBE fail, and -1 once the intercom is no longer
 * active. destroy closes whichever receiver exists and drops the client.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.rtp.client.RTPAudioReceiver;
import com.bratevo.tcandroid.module.intercom.rtp.client.RTPAudioReceiver2;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;

public class RTSPAudioClient extends RTSPClientBase {

	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	
	protected Client client = null;
	private RTPAudioReceiver rtpAudioReceiver = null;
	private RTPAudioReceiver2 rtpAudioReceiver2 = null;
	
	private final String av_type = "audio";
	
	public RTSPAudioClient(RTSPListener listener) {
		super(listener);
	}
	
	public String getAv_type() {
		return av_type;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		log.d("[Intercom][RTSPAudioClient] destory rtpAudioReceiver : " + rtpAudioReceiver);
		if(rtpAudioReceiver != null) {
			rtpAudioReceiver.closeSocket();
			rtpAudioReceiver.interrupt();
			rtpAudioReceiver = null;
		}
		
		if(rtpAudioReceiver2 != null) {
			rtpAudioReceiver2.closeSocket();
			rtpAudioReceiver2.interrupt();
			rtpAudioReceiver2 = null;
		}
		
		if(client != null) {
			client.keepAliveStop();
			client = null;
		}
		
	}
	
	/**
	 * Gives the local UDP port of the receiver start created, so SETUP can ask the server to send
	 * audio there. It uses the same model test as start, so both choose the same receiver.
	 */
	public int getPort() {
		if(TCCore.MODEL.isEindhoven) {
			return rtpAudioReceiver2.getSocketPort();
		}
		
		int model_id = IntercomManager.getInstance().getSessionInfo(ip).getModelId();
		// These models use the first audio receiver; all others use the second
		if(model_id == 36875 ||
				model_id == 49672 ||
				model_id == 36873) {
			return rtpAudioReceiver.getSocketPort();
		}
		return rtpAudioReceiver2.getSocketPort();
	}
	
	public int start() throws IOException {
		
		if(TCCore.MODEL.isEindhoven) {
			// Each receiver is created once and reused across later start calls.
			if(rtpAudioReceiver2 == null) {
				rtpAudioReceiver2 = new RTPAudioReceiver2();
			}
		} else {
			int model_id = IntercomManager.getInstance().getSessionInfo(ip).getModelId();
			if(model_id == 36875 ||
					model_id == 49672 ||
					model_id == 36873) {
				if(rtpAudioReceiver == null) {
					rtpAudioReceiver = new RTPAudioReceiver();
				}
			} else {
				if(rtpAudioReceiver2 == null) {
					rtpAudioReceiver2 = new RTPAudioReceiver2();
				}
			}
		}
		
		// A fresh Client, and with it a fresh TCP connection and CSeq, is made on each start.
		client = new Client(rtspListener);
		client.setIp(ip);
		client.setType(this.type);
		client.setAv_type(av_type);
		
		int rc = -1;
		rc = client.requestOption(to);
		if(rc < 0) {
			log.print("[Intercom][RTSPAudioClient] dclient.requestOption(to) return minus");
			return rc;
		}
		rc = client.requestDescribe(to);
		if(rc < 0) {
			log.print("[Intercom][RTSPAudioClient] dclient.requestDescribe(to) return minus");
			return rc;
		}
		
		// Receivers start listening only after DESCRIBE succeeds and before SETUP advertises their
		// port; isStarted keeps a repeated start call from starting them again.
		if(rtpAudioReceiver != null) {
			if(!rtpAudioReceiver.isStarted) {
				rtpAudioReceiver.start();
			}
		}
		
		if(rtpAudioReceiver2 != null) {
			if(!rtpAudioReceiver2.isStarted) {
				rtpAudioReceiver2.start();
			}
		}
		
		while(IntercomManager.getInstance().isIntercomActive()) {
			rc = client.requestSetup("UDP", getPort());
			if(rc < 0) {
				log.print("[Intercom][RTSPAudioClient] client.requestSetup() return minus");
				// A failed SETUP or PLAY is retried immediately, without a delay, while the
				// intercom stays active.
				continue;
			}
			rc = client.requestPlay();
			if(rc < 0) {
				log.print("[Intercom][RTSPAudioClient] client.requestPlay() return minus");
				continue;
			}
			// Blocks while the keep-alive loop runs
			rc = client.keepAliveStart();
			log.print("[Intercom][RTSPAudioClient] client.keepAliveStart() return ");
		}
		
		// Reached only once the intercom stops being active, so a normal end also reports -1.
		rc = -1;
		
		return rc;
	}
	
	public void setIntercomVolume(int volume) {
		if(rtpAudioReceiver != null) {
			rtpAudioReceiver.setIntercomVolume(volume);
		}
		if(rtpAudioReceiver2 != null) {
			rtpAudioReceiver2.setIntercomVolume(volume);
		}
	}

}
