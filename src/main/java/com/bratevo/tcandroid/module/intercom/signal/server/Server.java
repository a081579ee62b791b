/*
 * Runs a listening thread on the signalling port taken from IntercomAdminSetting and passes each
 * accepted socket and its peer address to SignalListener.accept. If binding or accept fails, it
 * reports the error, drops the listening socket and builds a new one, waiting one second after a
 * bind failure, until the thread is interrupted. It also sends single-line JSON commands on a peer
 * socket and starts a SignalReceiver thread to read from a peer socket.
 */
package com.bratevo.tcandroid.module.intercom.signal.server;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.manager.IntercomAdminSetting;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.module.intercom.signal.protocol.ProtocolType;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class Server extends Thread {


	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	private SignalListener signalListener;
	private IntercomAdminSetting intercomAdminSetting;
	/**
	 * Written by the run thread and closed from the caller's thread by closeServerSocket. Closing
	 * it makes the blocked accept throw, which ends the inner accept loop.
	 */
	private ServerSocket serverSocket = null; 
	/**
	 * Holds only the most recently started receiver, so stopSignalReceiver reaches that one alone.
	 */
	private SignalReceiver signalReceiver = null;

	public Server(SignalListener signalListener, IntercomAdminSetting intercomAdminSetting) {
		this.setName("InterSigServer");
		this.signalListener = signalListener;
		this.intercomAdminSetting = intercomAdminSetting;
	}

	public void startSignalReceiver(Socket socket) throws IOException {
		log.d("[Intercom][Server] startSignalReceiver()");
		signalReceiver = new SignalReceiver(socket);
		signalReceiver.setSignalListener(signalListener);
		signalReceiver.start();
	}

	public void stopSignalReceiver() {
		log.d("[Intercom][Server] stopSignalReceiver()");
		// The socket is closed before the interrupt because a thread blocked in a socket read does
		// not wake on interrupt. The close makes its readLine throw.
		if ( signalReceiver != null ) {
			signalReceiver.closeSocket();
			signalReceiver.interrupt();
		}
	}

	public void closeServerSocket() {
		if ( serverSocket != null ) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				log.printStackTrace(e);
			}
		}
	}

	/**
	 * Returns -1 when the socket is null or an I/O error occurs, and 0 otherwise. A JSONException
	 * is only logged and still returns 0.
	 */
	public int sendMessage(Socket socket, int protocol) {
		if(socket == null)
			return -1;

		BufferedWriter bufferedWriter = null;
		try {
			// The writer is flushed but never closed, because closing it would also close the
			// socket's output stream and with it the socket.
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			JSONObject jsonSendMsg;

			jsonSendMsg = new JSONObject();
			jsonSendMsg.put("cmd", protocol);
			jsonSendMsg.put("speaker_gain", IntercomManager.getInstance().getSpeakerGain());
			jsonSendMsg.put("mic_gain", IntercomManager.getInstance().getMicGain());
			jsonSendMsg.put("model_id", TCCore.MODEL.mID);

			// The trailing line break ends the message, matching the readLine framing in
			// SignalReceiver.
			String sendMessage = jsonSendMsg.toString() + "\r\n";
			bufferedWriter.write(sendMessage);
			bufferedWriter.flush();

			log.i("@@@ singal server send... : " + sendMessage);
			
			boolean socketClose = false;
			// Refusal-type codes end the conversation, so the socket is closed once the message
			// has been written. PT_DISABLE_VIDEO is not listed and leaves the socket open.
			switch ( protocol ) {

				case ProtocolType.PT_REFUSAL:
				case ProtocolType.PT_BUSY:
				case ProtocolType.PT_DISABLE_INTERCOM:
				case ProtocolType.PT_DISABLE_MONITOR:
				case ProtocolType.PT_DO_NOT_DISTURB:
					socketClose = true;
			}
			
			if ( socketClose ) {
				socket.close();
			}
		} catch (IOException e) {
			signalListener.socket_exception(socket.getInetAddress().getHostAddress(), e);
			log.printStackTrace(e);
			return -1;
		} catch (JSONException e) {
			log.printStackTrace(e);
		}

		return 0;
	}


	@Override
	public void run() {
		// The outer loop creates the listening socket and the inner loop accepts connections on
		// it. If accept fails, control comes back here to rebind unless the thread has been
		// interrupted.
		while (!currentThread().isInterrupted()) {
			try {
				serverSocket = new ServerSocket(intercomAdminSetting.getSignalServerPort());
				serverSocket.setReuseAddress(true);

			} catch (Exception e) {
				log.printStackTrace(e);
				signalListener.server_socket_exception(e);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					// Re-sets the interrupt flag that sleep cleared, so the loop condition sees it
					// and the thread exits.
					currentThread().interrupt();
				}
				continue;
			}

			while (!currentThread().isInterrupted()) {
				try {

					Socket socket = serverSocket.accept();
					String ip = socket.getInetAddress().getHostAddress();
					signalListener.accept(ip, socket);

				} catch (Exception e) {
					log.printStackTrace(e);
					signalListener.server_socket_exception(e);
					// Any accept failure, including the one caused by closeServerSocket, leaves
					// the inner loop so the socket is closed and recreated.
					break;
				}
			}

			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					log.printStackTrace(e);
				}
				serverSocket = null;
			}
		}
	}
}
