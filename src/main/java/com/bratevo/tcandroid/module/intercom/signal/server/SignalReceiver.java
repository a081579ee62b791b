/*
 * Reads newline-terminated JSON messages from one peer socket on its own thread and passes each
 * command to SignalListener.recv_signal with the peer address, mic and speaker gain, model id and,
 * for the info broadcast, a list of addresses. End of stream is reported through socket_closed and
 * errors through socket_exception, and either one ends the thread. The listener must be set before
 * start, because run uses it without a null check.
 */
package com.bratevo.tcandroid.module.intercom.signal.server;

import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.module.intercom.signal.protocol.ProtocolType;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalReceiver extends Thread {
	
	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	
	private SignalListener signalListener = null;
	private BufferedReader bufferedReader;
	private Socket socket;
	/**
	 * Captured at construction so the IOException path can still report the peer address after the
	 * socket has closed.
	 */
	private String ip;

	public SignalReceiver(Socket socket) throws IOException {
		this.socket = socket;
        this.ip = socket.getInetAddress().getHostAddress();
        bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}
	
	public void setSignalListener(SignalListener listener) { signalListener = listener; }
	/**
	 * Replaces the socket used by closeSocket and socket_closed, but the reader stays bound to the
	 * stream of the socket given to the constructor.
	 */
	public void setSocket(Socket socket) { this.socket = socket; }

	@Override
	public void run() {
		super.run();
		
		while(!currentThread().isInterrupted()) {
	
			try {
				String readLine = bufferedReader.readLine();
				// readLine returns null when the peer closes its side, and the loop ends after
				// reporting this.
				if(readLine == null) {
					log.d("readLine == null");
					signalListener.socket_closed(this.socket.getInetAddress().getHostAddress()); 
					break;
				}
				
				log.d("readLine : " + readLine);
				recvMessage(readLine);
			} catch (IOException e) {
				log.printStackTrace(e);
				closeSocket();
				signalListener.socket_exception(this.ip, e);
				break;
			} catch (Exception e) {
				signalListener.socket_exception(this.socket.getInetAddress().getHostAddress(), e); 
				break;
			}
			
			try {
				// An interrupt during this pause throws and clears the interrupt flag, so the
				// explicit break is what ends the loop.
				Thread.sleep(10);
			} catch (Exception e) {
				log.printStackTrace(e);
				break;				
			}
		}
	}
	
	public void closeSocket() {
		if ( socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				log.printStackTrace(e);
			}
		}
	}

	
	/**
	 * A message without a readable "cmd" is silently dropped. A missing or unreadable gain or
	 * model_id is sent as 0. For example, {"cmd":"1000"} reaches the listener as value 1000 with
	 * both gains 0.0 and model id 0.
	 */
	public void recvMessage(String jsonTXT) {

		if (jsonTXT == null) 
			return;
		
		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject(jsonTXT);
			ArrayList<String> ipQueue = new ArrayList<String>();
			String cmd = null;
			
			try {
				cmd = jsonObject.getString("cmd");
			}
			catch (Exception e) {
			}
			
			double mic_gain = 0;
			double speaker_gain = 0;
			int model_id = 0;
			try {
				mic_gain = jsonObject.getDouble("mic_gain");
			}
			catch (Exception e) {
			}
			try {
				speaker_gain = jsonObject.getDouble("speaker_gain");
			}
			catch (Exception e) {
			}
			try {
				model_id = jsonObject.getInt("model_id");
			}
			catch (Exception e) {
			}
			
			if ( cmd != null ) {
			
				int value = Integer.parseInt(cmd);
				
				if ( value == ProtocolType.PT_BROASTCAST_INTERCOM_INFO ) {
					// For the info broadcast the "ip" array is required. Without it, getJSONArray
					// throws a JSONException, which is only logged, and nothing reaches the
					// listener.
					JSONArray jsonIpArray = jsonObject.getJSONArray("ip");
	
					for ( int i=0; i<jsonIpArray.length(); i++ ) {
						ipQueue.add(jsonIpArray.getString(i));
					}
					signalListener.recv_signal(this.ip, value, mic_gain, speaker_gain, model_id, ipQueue); 
				} else {
					// Every other command passes null instead of an address list.
					signalListener.recv_signal(this.ip, value, mic_gain, speaker_gain, model_id, null);
				}
			}
			
			
		} catch (JSONException e) {
			log.printStackTrace(e);
		}
	}
}
