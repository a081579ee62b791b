/*
 * Runs the RTSP control exchange for one accepted client socket on its own thread. Each loop pass
 * reads one request through RTSPParser into a shared RTSPInfo. It then builds a 200 OK reply with
 * RTSPMaker in a shared StringBuffer, writes and flushes it, clears the buffer and reports the
 * updated state to the RTSPListener. DESCRIBE also passes the peer's orientation, model and
 * network to IntercomManager. PLAY sets the play flag, while PAUSE and TEARDOWN clear it. The loop
 * ends at end of stream, on any exception or on interruption, and the socket is then closed.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

import android.util.Log;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.rtsp.client.RTSPListener;
import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * This class has a RTSP handler. It parse client's request and make response packet.
 *
 */
public class RTSPReceiver implements Runnable {
	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	
	/**
	 * Must be set before run starts, because each of method codes 0 through 8 and each socket
	 * failure calls it directly.
	 */
	private RTSPListener rtspListener;
	
	private BufferedReader rtspBufferedReader = null;
	private BufferedWriter rtspBufferedWriter = null;
	
	private RTSPParser rtspParser = null;
	private RTSPMaker rtspMaker = null;
	private RTSPInfo rtspInfo = null;
	
	/**
	 * Shared with rtspMaker. It is emptied after every write so the next response starts clean.
	 */
	private StringBuffer stringBuffer = null;

	private Socket socket;
	private String server_ip;
	private int server_port;

	/**
	 * The server IP and port go into RTSPInfo, and get_sdp later uses the IP in its origin and
	 * connection lines. If the socket streams cannot be opened, the error is only logged, and the
	 * parser gets a null reader whose first use in run ends the session.
	 */
	public RTSPReceiver(Socket clientSocket, String server_ip, int server_port) {
		this.rtspListener = null;
		this.rtspBufferedReader = null;
		this.rtspBufferedWriter = null;
		this.rtspParser = null;
		this.rtspMaker = null;
		
		this.socket = clientSocket;
		this.server_ip = server_ip;
		this.server_port = server_port;

		rtspInfo = new RTSPInfo();
		rtspInfo.setClient_socket(clientSocket);
		rtspInfo.setServer_ip(server_ip);
		rtspInfo.setServer_port(server_port);

		stringBuffer = new StringBuffer();

		try {
			rtspBufferedReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			rtspBufferedWriter = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
		} catch (Exception e) {
			log.printStackTrace(e);
		}

		rtspParser = new RTSPParser(rtspBufferedReader, rtspInfo);
		rtspMaker = new RTSPMaker(stringBuffer, rtspInfo);
	}

	public RTSPListener getRtspListener() {
		return rtspListener;
	}

	public void setRtspListener(RTSPListener rtspListener) {
		this.rtspListener = rtspListener;
	}

	/**
	 * Replaces the socket used for listener callbacks and the final close. The reader and writer
	 * stay bound to the socket given to the constructor.
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
		try {
			log.d("get socket timeout : " + socket.getSoTimeout() );
		} catch (SocketException e) {
			log.printStackTrace(e);
		}
	}

	public Socket getSocket() {
		return socket;
	}

	@Override
	public void run() {
		log.d("run() start");

		// Each pass handles exactly one request and its response.
		while (!Thread.currentThread().isInterrupted()) {
			try {

				// A negative result means the stream ended before the request line or CSeq line,
				// so the session stops without replying.
				if (parse_rtsp_request() < 0)
					break;
				if (parse_header() < 0)
					break;

				// process request message by method number.
				switch (rtspInfo.getMethod()) {

				// An unrecognised method still gets 200 OK with a session header, so the client is
				// not left waiting.
				case 0: // unknown method
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					Log.d(TAG, "+++ RTSPReceiver : " + stringBuffer.toString());
					stringBuffer.setLength(0);

					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 1: // OPTIONS
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_response_header();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);

					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 2: // DESCRIBE
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();

					// get_sdp has to run before make_entity_header so Content-Length matches the
					// body, and the body follows the blank line from make_crlf.
					int sdp_len = rtspMaker.get_sdp();
					rtspMaker.make_entity_header(sdp_len);
					rtspMaker.make_crlf();
					rtspMaker.make_sdp();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);

					rtspListener.server_client_rtsp_status(socket, rtspInfo);

					// These values are only set when the request headers carried them, and they
					// may remain from an earlier request.
					String orient = rtspInfo.getOrinet();
					if (orient != null) {
						IntercomManager.getInstance().setOtherSideOrient(orient);
						Log.d(TAG, "++ RTSPReceiver set Orient : " + orient);
					}

					String model = rtspInfo.getModel();
					if (model != null) {
						// A model text that is not an integer throws NumberFormatException here.
						// The generic catch below logs it and ends the session after the reply has
						// already gone out.
						IntercomManager.getInstance().setOtherSideModel(Integer.valueOf(model));
						Log.d(TAG, "++ RTSPReceiver set model : " + model);
					}
					String network = rtspInfo.getNetwork();
					if (network != null) {
						// "0" maps to 0, any other stored text maps to 1, and a missing value
						// defaults to 0.
						if (network.equals("0")) {
							IntercomManager.getInstance().setOtherSideNetwork(0);
						} else {
							IntercomManager.getInstance().setOtherSideNetwork(1);
						}
					} else {
						IntercomManager.getInstance().setOtherSideNetwork(0);
					}
					Log.d(TAG, "++ RTSPReceiver set network : " + network);
					break;
				case 3: // SETUP
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					// Echoes the port parsed from the request's Transport header. If the header is
					// absent, the last stored port is used.
					rtspMaker.make_transport(rtspInfo.getClient_port());
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);
					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 4: // PLAY
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);

					// The flag is set before the listener is called, so the callback sees the new
					// play state.
					rtspInfo.setPlay(true);
					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 5: // PAUSE
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);
					rtspInfo.setPlay(false);
					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 6: // TEARDOWN
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);

					rtspInfo.setPlay(false);
					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 7: // GET_PARAMETER
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);

					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				case 8: // SET_PARAMETER
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					stringBuffer.setLength(0);

					rtspListener.server_client_rtsp_status(socket, rtspInfo);
					break;
				default:
					rtspMaker.make_status_line("200 OK");
					rtspMaker.make_cseq(rtspInfo.getCseq());
					rtspMaker.make_general_header();
					rtspMaker.make_session_identifiers();
					rtspMaker.make_crlf();

					rtspBufferedWriter.write(stringBuffer.toString());
					rtspBufferedWriter.flush();
					Log.d(TAG, "+++ RTSPReceiver : " + stringBuffer.toString());
					stringBuffer.setLength(0);
				}

				// After the 1 ms pause the loop continues to the next request. An interruption
				// during the pause is logged and falls through to the break.
				try {
					Thread.sleep(1);
					continue;
				} catch (InterruptedException e) {
					log.printStackTrace(e);
				}

			} catch (SocketTimeoutException e) {
				rtspListener.server_client_socket_timeout(socket);
				log.printStackTrace(e);
			} catch (SocketException e) {
				rtspListener.server_client_disconnect(socket);
				log.printStackTrace(e);
			} catch (IOException e) {
				rtspListener.server_client_disconnect(socket);
				log.printStackTrace(e);
			} catch (Exception e) {
				log.printStackTrace(e);
			}

			// Reached only after an exception or an interrupted sleep, so any failure ends the
			// session.
			break;
		} // while

		// Closes whichever socket the field holds, which differs from the constructor's socket if
		// setSocket was called.
		try {
			socket.close();
		} catch (IOException e) {
			log.printStackTrace(e);
		}

		log.d("run() end");
	}

	/**
	 * The request line must be read before the CSeq, because parse_cseq reads whatever line comes
	 * next.
	 */
	private int parse_rtsp_request() throws Exception {
		int ret = 0;

		if ((ret = rtspParser.parse_request_line()) < 0) {
			return ret;
		}
		if ((ret = rtspParser.parse_cseq()) < 0) {
			return ret;
		}

		return 0;
	}

	/**
	 * Passes on the parser's -1 at end of stream so run stops before replying.
	 */
	private int parse_header() throws Exception {
		int ret = 0;

		if ((ret = rtspParser.parse_header()) < 0) {
			return ret;
		}

		return 0;
	}
}
