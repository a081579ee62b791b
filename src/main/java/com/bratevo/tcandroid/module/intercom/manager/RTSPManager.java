/*
 * Coordinates the media side of an intercom call. Locally it runs one RTSP server, one RTP video
 * server and one RTP audio server. Toward peers it keeps RTSP clients: a single video client and
 * at most one audio client per peer IP. Client startup blocks in retry loops that run while the
 * intercom manager reports itself active. As the RTSP listener, it logs connection events and
 * forwards disconnects, read timeouts and server-side status to the signal listener.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import android.content.Context;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.module.intercom.rtsp.client.RTSPAudioClient;
import com.bratevo.tcandroid.module.intercom.rtsp.client.RTSPListener;
import com.bratevo.tcandroid.module.intercom.rtsp.client.RTSPVideoClient;
import com.bratevo.tcandroid.module.intercom.rtsp.server.RTPAudioServer;
import com.bratevo.tcandroid.module.intercom.rtsp.server.RTPVideoServer;
import com.bratevo.tcandroid.module.intercom.rtsp.server.RTSPServer;
import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;
import com.bratevo.tcandroid.module.intercom.view.VideoView;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

public class RTSPManager implements RTSPListener{
	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	
	private RTSPServer rtspServer = null;
	private RTPVideoServer rtpVideoServer = null;
	private RTPAudioServer rtpAudioServer = null;

	private SessionManager sessionManager = null;

	/**
	 * One video client shared by every peer. Methods that take an IP still act on this single
	 * client.
	 */
	private RTSPVideoClient videoRTSPClient = null;
	/**
	 * Audio clients keyed by peer IP, at most one per IP.
	 */
	private ConcurrentHashMap<String, RTSPAudioClient> audioRTSPClient = null;

	private SignalListener signalListener = null;
	private IntercomAdminSetting intercomAdminSetting = null;

	public RTSPManager(SignalListener signalListener, IntercomAdminSetting intercomAdminSetting) {
		this.signalListener = signalListener;
		this.intercomAdminSetting = intercomAdminSetting;
		audioRTSPClient = new ConcurrentHashMap<String, RTSPAudioClient>();
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setVideoView(VideoView videoView) {
		if(videoRTSPClient == null) {
			log.print("setVideoView() videoRTSPClient is null....");
		}
	}

	public RTSPServer getRtspServer() {
		return rtspServer;
	}
	
	public void stopRTSPServer() {
		if(rtspServer != null) {
			rtspServer.stopRTSPServer();
		}
	}
	/**
	 * Builds a new server on the admin-configured RTSP port each time it is called and registers
	 * this object as the server's listener.
	 */
	public void startRTSPServer() {
		rtspServer = new RTSPServer(intercomAdminSetting.getRTSPPort(), this);
		rtspServer.start();
	}
	public void startRTPVideoServer() {
		// Built with the current session manager, so setSessionManager must be called first; the
		// same holds for the audio server below.
		rtpVideoServer = new RTPVideoServer(sessionManager);
		rtpVideoServer.start();
	}
	/**
	 * Requires startRTPVideoServer to have run; before that the video server is null, as it is for
	 * setPreviewView.
	 */
	public void cameraViewBringToFront() {
		rtpVideoServer.bringToFront();
	}
	public void setPreviewView(Context context, LinearLayout view) {
		rtpVideoServer.addPreviewView(context, view);
	}
	public void startRTPAudioServer(Context context, CallActionInfo callActionInfo) {

		rtpAudioServer = new RTPAudioServer(context, sessionManager, callActionInfo);
		rtpAudioServer.start();
	}
	public void stopRTPVideoServer() {
		if(rtpVideoServer != null) {
			rtpVideoServer.stop();
		}
	}
	public void stopRTPAudioServer() {
		if(rtpAudioServer != null) {
			rtpAudioServer.stop();
		}
	}
	
	public RTPVideoServer getRtpVideoServer() {
		return rtpVideoServer;
	}
	public RTPAudioServer getRtpAudioServer() {
		return rtpAudioServer;
	}

	// type 1: audio, 2: video
	public int startRTSP (String ip, int type) {
		log.d("startRTSP() type: " + type);
		
		if(type == 1) {
			return startRTSPAudio(ip, type);
		}else
		if(type == 2) {
			return startRTSPVideo(ip, type);
		}
		// Any type other than 1 or 2 starts nothing.
		return -1;
	}

	/**
	 * Returns 0 at once if a client already exists for this IP. Otherwise it blocks, retrying
	 * start(), returns 0 on the first success, waits 1 s after each failure, and returns -1
	 * once the intercom becomes inactive.
	 */
	private int startRTSPAudio (String ip, int type) {

		RTSPAudioClient client = null;

		// A second request for the same IP counts as success and keeps the existing client.
		if(audioRTSPClient.get(ip) != null) {
			log.print("startRTSP() audioRTSPClient.get(ip) != null");
			return 0;
		}
		client = new RTSPAudioClient(this);

		while(IntercomManager.getInstance().isIntercomActive()) {
			String url = "rtsp://" + ip + ":" + intercomAdminSetting.getRTSPPort() + "/";
			client.setIp(ip);
			client.setAddress(url + "audio");

			// Stored before start() so the remove and destroy methods can find this client by IP
			// while retries are running.
			audioRTSPClient.put(ip, client);
			log.print("startRTSPAudio() audioRTSPClient put................");
			try{
				int ret = client.start();
				if(ret < 0) {
					log.print("startRTSPAudio() rtspClient.start() error");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ce) {
						log.printStackTrace(ce);
					}
				}else {
					return 0;
				}
			}catch(IOException e) {
				log.printStackTrace(e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ce) {
					log.printStackTrace(ce);
				}
			}catch(Exception e) {
				log.printStackTrace(e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ce) {
					log.printStackTrace(ce);
				}
			}
		}
		return -1;
	}
	private int startRTSPVideo (String ip, int type) {
		
		log.print("startRTSPVideo() start");
		
		// Unlike the audio path there is no early return: an existing video client is given the
		// new IP and address and started again.
		while(IntercomManager.getInstance().isIntercomActive()) {
			String url = "rtsp://" + ip + ":" + intercomAdminSetting.getRTSPPort() + "/";
			RTSPVideoClient client = videoRTSPClient;

			if(videoRTSPClient == null) {

				CallActionInfo callActionInfo = IntercomManager.getInstance().getCallActionInfo();

				// A new client is created only when the call mode is not 1002 or the action is 1.
				// Otherwise this pass has no client and the loop tries again at once.
				if(callActionInfo.getMode() != 1002 || callActionInfo.getAction() == 1) {
					client = videoRTSPClient = new RTSPVideoClient(this);
				}
			}

			if(client != null) {
				client.setIp(ip);
				client.setAddress(url + "video");

				log.print("startRTSPVideo() videoRTSPClient put................");
				try{
					// A negative return or a non-IO exception goes straight to the next pass; only
					// an IOException waits 1 s first.
					int ret = client.start();
					if(ret < 0) {
						log.print("startRTSPVideo() video rtspClient.start() error1");
					}else {
						return 0;
					}
				}catch(IOException e) {
					log.print("startRTSPVideo() video rtspClient.start() error2");
					log.printStackTrace(e);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ce) {
						log.printStackTrace(ce);
					}				
				}catch(Exception e) {
					log.print("startRTSPVideo() video rtspClient.start() error3");
					log.printStackTrace(e);
				}
			}else {
				log.print("startRTSPVideo() video rtspClient.start() videoRTSPClient == null");
			}
		}
		return -1;
	}

	/**
	 * Type 2 destroys the single video client whatever ip is. Type 1 destroys the audio client for
	 * ip and removes it from the map. Other types do nothing, and the result is always 0.
	 */
	public synchronized int destroyRTSPClient(String ip, int type) {
		RTSPAudioClient client = null;
		
		if(type == 2) {
			if(videoRTSPClient != null) {
				log.print("VIDEO destroyRTSPClient ip: "+ ip+", type: "+ type);
				videoRTSPClient.destroy();
				videoRTSPClient = null;
			}
		}else if(type == 1) {
			client = audioRTSPClient.get(ip);
			if(client != null) {
				client.destroy();

				audioRTSPClient.remove(ip);
			}
		}
		return 0;
	}
	
	public int removeRTSPClient () {
		
		int size = 0;
		
		if(videoRTSPClient != null) {
			log.print("removeRTSPClient() videoRTSPClient");
			videoRTSPClient.destroy();
			videoRTSPClient = null;
		}
		
		size = audioRTSPClient.size();
		if(size >= 0) {
			String[] key = null;
			// Keys are copied to an array first, so entries can be removed while the loop walks
			// them.
			key = audioRTSPClient.keySet().toArray(new String[0]);
			for(int i = 0; i<key.length; i++) {
				RTSPAudioClient client = audioRTSPClient.get(key[i]);
				if(client != null) {
					client.destroy();
					audioRTSPClient.remove(key[i]);
				}
			}
		}
		return 0;
	}
	public int removeAudioRTSPClient (String ip) {

		RTSPAudioClient client = audioRTSPClient.get(ip);
		if(client != null) {
			client.destroy();
			audioRTSPClient.remove(ip);
		}
		return 0;
	}
	/**
	 * The ip argument is not used; the one shared video client is torn down.
	 */
	public int removeVideoRTSPClient (String ip) {

		if(videoRTSPClient != null) {
			log.print("VIDEO removeVideoRTSPClient()");
			videoRTSPClient.destroy();
			videoRTSPClient = null;
		}
		return 0;
	}
	/**
	 * Drops the shared video client as well as this IP's audio client, so video with any other
	 * peer ends too.
	 */
	public int removeRTSPClient (String ip) {

		if(videoRTSPClient != null) {
			log.print("removeRTSPClient VIDEO ip: "+ ip);
			videoRTSPClient.destroy();
			videoRTSPClient = null;
		}

		RTSPAudioClient client = audioRTSPClient.get(ip);
		if(client != null) {
			client.destroy();
			audioRTSPClient.remove(ip);
		}
		return 0;
	}
	/**
	 * Applies the same volume to every current audio client.
	 */
	public void setIntercomVolume(int volume) {

		int size = audioRTSPClient.size();

		if(size > 0) {			
			String keys[] = audioRTSPClient.keySet().toArray(new String[0]);
			for(int i=0; i<keys.length; i++) {
				RTSPAudioClient client = audioRTSPClient.get(keys[i]);
				if(client != null) {
					client.setIntercomVolume(volume);
				}
			}
		}
	}

	// RTSPListener Method
	@Override
	public int client_connected(Socket clientSocket, int type) {
		log.print("connected : "+ clientSocket.getInetAddress().getHostAddress() + ", type : " + type);
		return 0;
	}

	@Override
	public int client_connection_fail(Socket clientSocket, int type) {
		log.print("connection_fail : "+ clientSocket.getInetAddress().getHostAddress() + ", type : " + type);
		return 0;
	}

	@Override
	public int client_disconnect(Socket clientSocket, int type) {
		log.print("disconnect : "+ clientSocket.getInetAddress().getHostAddress() + ", type : " + type);
		// Only disconnects, socket timeouts and server status reach the signal listener; the other
		// callbacks just log and return 0.
		signalListener.client_rtsp_disconnect(clientSocket, type);
		return 0;
	}

	@Override
	public int client_socket_timeout(Socket clientSocket, int type) {
		log.print("rtsp client_socket_timeout : "+ clientSocket.getInetAddress().getHostAddress() + ", type : " + type);
		signalListener.client_rtsp_readtimeout(clientSocket, type);
		return 0;
	}

	@Override
	public int client_rtsp_status(Socket clientSocket, boolean keepAlive, int type) {
		log.print("rtsp_status : "+ clientSocket.getInetAddress().getHostAddress() + ", type : " + type);
		return 0;
	}

	@Override
	public int server_client_accept(Socket clientSocket) {
		log.print("server_client_accept : "+ clientSocket.getInetAddress().getHostAddress());
		return 0;
	}

	@Override
	public int server_client_rtsp_status(Socket clientSocket, RTSPInfo info) {
		signalListener.server_client_rtsp_status(clientSocket, info);
		return 0;
	}

	@Override
	public int server_disconnect(Socket clientSocket) {
		return 0;
	}

	@Override
	public int server_client_socket_timeout(Socket clientSocket) {
		log.print("rtsp server client_socket_timeout : "+ clientSocket.getInetAddress().getHostAddress());
		signalListener.server_client_rtsp_readtimeout(clientSocket);
		return 0;
	}

	@Override
	public int server_client_disconnect(Socket clientSocket) {
		return 0;
	}
}
