/*
 * Builds the text of RTSP responses by appending CRLF-terminated lines to a StringBuffer that it
 * shares with the caller. The caller starts with make_status_line, adds header lines, closes the
 * header block with make_crlf and then adds any body. For a DESCRIBE reply, get_sdp must run
 * first: it fills a private SDP buffer and returns its length, which becomes Content-Length in
 * make_entity_header. make_sdp then appends that same buffer after the blank line.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;

/**
 * This class make rtsp response protocol
 * 
 */
class RTSPMaker {
	
	private RTSPInfo rtspInfo = null;
	private StringBuffer stringBuffer = null;
	private StringBuffer sdpBuffer = null;
	
	/**
	 * The buffer belongs to the caller, which writes it out and clears it after each response; the
	 * maker only appends to it.
	 */
	public RTSPMaker(StringBuffer stringBuffer, RTSPInfo rtspInfo) {
		this.stringBuffer = stringBuffer;
		this.rtspInfo = rtspInfo;
		
		sdpBuffer = new StringBuffer();
	}

	public int make_status_line(String status_line) {
		stringBuffer.append("RTSP/1.0");
		stringBuffer.append(" ");
		stringBuffer.append(status_line);
		stringBuffer.append("\r\n");
		return 0;
	}

	/**
	 * content_len is the character count from get_sdp, which matches the byte count because the
	 * SDP text is plain ASCII.
	 */
	public void make_entity_header(int content_len) {
		stringBuffer.append("Content-Type: application/sdp");
		stringBuffer.append("\r\n");
		stringBuffer.append("Content-Length: ");
		stringBuffer.append(content_len);
		stringBuffer.append("\r\n");
	}

	/**
	 * Every response that carries this header gets the same fixed session value.
	 */
	public int make_session_identifiers() {
		stringBuffer.append("Session: "+"12345678");
		stringBuffer.append("\r\n");
		return 0;
	}

	/**
	 * Echoes the client's port pair; a client_port of 5000 produces "client_port=5000-5001".
	 */
	public int make_transport(int client_port) {
		stringBuffer.append("Transport: RTP/AVP;unicast;client_port=");
		stringBuffer.append(client_port);
		stringBuffer.append("-");
		stringBuffer.append(client_port + 1);
		stringBuffer.append("\r\n");
		
		return 0;
	}

	/**
	 * Rebuilds the SDP from scratch on each call, so a previous DESCRIBE leaves nothing behind.
	 * The channel picks the media block, and the server IP fills both the origin and connection
	 * lines. A channel other than "video" or "audio" leaves the buffer empty, and the method
	 * returns 0.
	 */
	public int get_sdp() {
		sdpBuffer.setLength(0);

		if (rtspInfo.getChannel().equals("video")) {
			sdpBuffer.append("v=0");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("o=- 1 1 IN IP4 "+rtspInfo.getServer_ip());
			sdpBuffer.append("\r\n");
			sdpBuffer.append("s=cctv monitoring");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("c=IN IP4 "+rtspInfo.getServer_ip());
			sdpBuffer.append("\r\n");
			sdpBuffer.append("m=video 0 RTP/AVP 96");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("a=rtpmap:96 H264/90000");
			sdpBuffer.append("\r\n");
		} else if (rtspInfo.getChannel().equals("audio")) {
			sdpBuffer.append("v=0");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("o=- 1 1 IN IP4 "+rtspInfo.getServer_ip());
			sdpBuffer.append("\r\n");
			sdpBuffer.append("s=cctv monitoring");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("c=IN IP4 "+rtspInfo.getServer_ip());
			sdpBuffer.append("\r\n");
			sdpBuffer.append("m=audio 49230 RTP/AVP 97");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("a=rtpmap:97 MP4A-LATM/44100");
			sdpBuffer.append("\r\n");
			sdpBuffer.append("a=fmtp:97 ;config=");
			sdpBuffer.append("\r\n");
		}
		
		return sdpBuffer.length();
	}

	/**
	 * Appends whatever get_sdp built last, so it must follow get_sdp and the make_crlf that ends
	 * the headers.
	 */
	public void make_sdp() {
		stringBuffer.append(sdpBuffer.toString());
	}

	public int make_cseq(int cseq) {
		stringBuffer.append("Cseq: ");
		stringBuffer.append(cseq);
		stringBuffer.append("\r\n");
		
		return 0;
	}

	public int make_general_header() {
		stringBuffer.append("Date: 28 Mar 2012 17:35:06 KST");
		stringBuffer.append("\r\n");
		return 0;
	}

	public int make_response_header() {
		stringBuffer.append("Server: Example Streamer Version 0.1");
		stringBuffer.append("\r\n");
		stringBuffer.append("Public: OPTIONS, DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE, GET_PARAMETER, SET_PARAMETER");
		stringBuffer.append("\r\n");
		return 0;
	}
	/**
	 * The empty line ends the header block, as RTSP requires before any body or the next message.
	 */
	int make_crlf() {
		stringBuffer.append("\r\n");
		return 0;
	}
}
