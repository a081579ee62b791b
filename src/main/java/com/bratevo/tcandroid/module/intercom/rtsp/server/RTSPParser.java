/*
 * Reads one RTSP request at a time from a BufferedReader and stores what it finds in an RTSPInfo
 * shared with the receiver. The receiver calls these methods in a fixed order. parse_request_line
 * reads the first line and records the method code, the URI, the av type and the channel.
 * parse_cseq reads the line right after it. parse_header then reads the remaining lines up to the
 * blank line and passes each one to every per-header parser, which store the client port,
 * orientation, model and network when their keyword appears. A return of -1 from the reading
 * methods means the stream has ended.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

import android.util.Log;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;

import java.io.BufferedReader;
import java.util.StringTokenizer;

/**
 * This class parse rtsp request protocol
 * 
 */
class RTSPParser {

	private BufferedReader rtspBufferedReader = null;
	private RTSPInfo rtspInfo = null;

	private String TAG = this.getClass().getSimpleName();

	/**
	 * The reader and info object are shared with RTSPReceiver. The parser never clears the info,
	 * so a value set by an earlier request stays until a later request overwrites it.
	 */
	RTSPParser(BufferedReader bufferReader, RTSPInfo rtspInfo) {
		this.rtspBufferedReader = bufferReader;
		this.rtspInfo = rtspInfo;
	}

	/**
	 * This method extract header information from rtsp request protocol. 
	 * @param header
	 * @throws Exception
	 */
	public void parse_entity_header(String header) throws Exception {

		if (header != null) {
			header.indexOf("Allow");
			header.indexOf("Content-Base");
			header.indexOf("Content-Encoding");
			header.indexOf("Content-Language");
			header.indexOf("Content-Location");
			header.indexOf("Content-Type");
			header.indexOf("Expires");
			header.indexOf("Last-Modified");
			header.indexOf("extension-header");
		}
	}

	/**
	 * This method extract transport information(port) from rtsp request protocol
	 */
	public int parse_transport(String header) throws Exception {
		// For "Transport: RTP/AVP;unicast;client_port=5000-5001", cutstr is "5000-5001" and the
		// text before the dash gives 5000. Without a dash the port is left unchanged. A
		// non-numeric port throws NumberFormatException out through parse_header.
		if (header.indexOf("Transport") >= 0) {
			header.indexOf("unicast");

			header.indexOf("multicast");

			String pre_string = "client_port=";
			int index1 = -1;
			if ((index1 = header.indexOf(pre_string)) >= 0) {
				String cutstr = header.substring(index1+ pre_string.length());
				int index2 = -1;
				if ((index2 = cutstr.indexOf("-")) >= 0) {
					String clientPortStr = cutstr.substring(0, index2).trim();
					rtspInfo.setClient_port(Integer.parseInt(clientPortStr));
				}
			}
		}

		return 0;
	}

	public int parse_request_header(String str) {
		str.indexOf("Accept");
		str.indexOf("Accept-Encoding");
		str.indexOf("Accept-Language");
		str.indexOf("Authorization");
		str.indexOf("From");
		str.indexOf("If-Modified-Since");
		str.indexOf("Range");
		str.indexOf("Referer");
		str.indexOf("User-Agent");
		str.indexOf("Session");

		return 0;
	}

	/**
	 * Each header line is offered to every parser, and a line that matches none of them has no
	 * effect. A null line means the peer closed the stream, so -1 tells the caller to stop. The
	 * blank line ends the request normally.
	 */
	public int parse_header() throws Exception {
		int ret = 0;

		while (true) {
			String header = rtspBufferedReader.readLine();
			if (header == null) {
				ret = -1;
				break;
			}
			if (header.equals("")) {
				break;
			}

			parse_general_header(header);
			parse_request_header(header);
			parse_entity_header(header);
			parse_transport(header);
			parse_orient(header);
			parse_model(header);
			parse_network(header);
		}
		return ret;
	}

	public int parse_general_header(String header) throws Exception {
		header.indexOf("Date");
		header.indexOf("Cache-Control");
		header.indexOf("Connection");
		header.indexOf("Via");

		return 0;
	}

	/**
	 * This method parse rtsp request first line. Extract method(play,pause,...)
	 * and uri in the rtsp request protocol.
	 * @return int
	 * @throws Exception
	 */
	public int parse_request_line() throws Exception {
		String requestLine = rtspBufferedReader.readLine();

		if (requestLine == null) {
			Log.e(TAG, "parse_request_line() -- rtspBufferedReader.readLine() == null");
			return -1;
		}

		int methodType = get_method_type(requestLine);
		rtspInfo.setMethod(methodType);
		parse_uri(requestLine);

		return 0;
	}

	/**
	 * Extract sequence number for rtsp response protocol.
	 * @return int
	 * @throws Exception
	 */
	public int parse_cseq() throws Exception {
		// Only the single line after the request line is examined. If it lacks "CSeq:", the stored
		// sequence number keeps its previous value. This line is consumed here and never reaches
		// parse_header.
		String sequence_number = rtspBufferedReader.readLine();

		if (sequence_number == null) {
			Log.e(TAG, "parse_cseq() -- rtspBufferedReader.readLine() == null");
			return -1;
		}

		if (sequence_number.indexOf("CSeq:") >= 0) {
			// For "CSeq: 3", the text after the first colon is trimmed to "3". A non-numeric value
			// throws NumberFormatException to the caller.
			String seq = sequence_number.substring(sequence_number.indexOf(":") + 1).trim();
			if (seq != null && !seq.equals("")) {
				int cseqInt = Integer.parseInt(seq);
				rtspInfo.setCseq(cseqInt);
			}
		}

		return 0;
	}

	private int parse_uri(String in) {
		if (in.indexOf("rtsp") < 0) {
			return -1;
		}

		String array[] = in.split(" ");

		for (int i = 0; i < array.length; i++) {
			if (array[i].indexOf("rtsp://") >= 0) {
				rtspInfo.setUri(array[i]);

				// av type: 2 = video, 1 = audio
				if (array[i].indexOf("video") >= 0) {
					rtspInfo.setAv_type(2);
				} else if (array[i].indexOf("audio") >= 0) {
					rtspInfo.setAv_type(1);
				}

				// A failure while splitting the URI is logged and swallowed, so the request is
				// still answered.
				try {
					parse_ip_port_channel(array[i]);
				} catch (Exception e) {
					Log.e(TAG, "parse_ip_port_channel error");
					e.printStackTrace();
				}
			}
		}

		return 0;
	}

	private int parse_ip_port_channel(String fullUriStr) throws Exception {
		String uriStr = fullUriStr.replace("rtsp://", "");
		int index1 = uriStr.indexOf(":");

		if (index1 > 0) {
			String ipStr = uriStr.substring(0, index1 - 1);
			int index2 = uriStr.indexOf("/");
			if (index2 > 0) {
				String portStr = uriStr.substring(index1, index2 - 1);
				String channel = uriStr.substring(index2 + 1);
				
				rtspInfo.setChannel(channel);
			} else {
				String portStr = uriStr.substring(index1 + 1);
			}
		} else {
			int index2 = uriStr.indexOf("/");
			if (index2 > 0) {
				String channel = uriStr.substring(index2 + 1);
				
				rtspInfo.setChannel(channel);
			}
		}

		return 0;
	}

	/**
	 * Extract method field for rtsp response protocol.
	 * 
	 * @param requestLine
	 * @return method number, 0 if unknown
	 */
	private int get_method_type(String requestLine) {

		// The comparison is exact and case-sensitive. OPTIONS through SET_PARAMETER map to 1 to 8
		// in the order tested, and any other token gives 0. An empty request line makes nextToken
		// throw NoSuchElementException out of parse_request_line.
		StringTokenizer st = new StringTokenizer(requestLine, " ");
		String method = st.nextToken();
		int method_int = 0;

		if (new String(method).compareTo("OPTIONS") == 0) {
			method_int = 1;
		} else if (new String(method).compareTo("DESCRIBE") == 0) {
			method_int = 2;
		} else if (new String(method).compareTo("SETUP") == 0) {
			method_int = 3;
		} else if (new String(method).compareTo("PLAY") == 0) {
			method_int = 4;
		} else if (new String(method).compareTo("PAUSE") == 0) {
			method_int = 5;
		} else if (new String(method).compareTo("TEARDOWN") == 0) {
			method_int = 6;
		} else if (new String(method).compareTo("GET_PARAMETER") == 0) {
			method_int = 7;
		} else if (new String(method).compareTo("SET_PARAMETER") == 0) {
			method_int = 8;
		}

		return method_int;
	}

	/**
	 * Extract orientation mode(portrait, landscape) from payload of rtsp
	 * request protocol
	 */
	public int parse_orient(String s) throws Exception {
		// The value is the untrimmed text between the first and second colons. So
		// "Orient:Portrait" stores "Portrait", while "Orient: Portrait" yields " Portrait" and is
		// rejected with -1. A matching line with no colon throws ArrayIndexOutOfBoundsException.
		if (s.indexOf("Orient") >= 0) {
			String orient = s.split(":")[1];
			if (orient.equals("Portrait") || orient.equals("Landscape")) {
				rtspInfo.setOrient(orient);
				return 0;
			}
		}
		return -1;
	}

	/**
	 * This method extract model info.
	 */
	public int parse_model(String s) throws Exception {
		// Stores the untrimmed text between the first and second colons and returns -1 either way.
		// RTSPReceiver later converts this text with Integer.valueOf.
		if (s.indexOf("Model") >= 0) {
			String model = s.split(":")[1];
			rtspInfo.setModel(model);
		}
		return -1;
	}

	/**
	 * This method extract network info.
	 */
	public int parse_network(String s) throws Exception {
		// Stores the untrimmed text between the first and second colons, and 0 is returned once it
		// is stored. RTSPReceiver treats "0" as network 0 and any other stored text as 1.
		if (s.indexOf("Network") >= 0) {
			String network = s.split(":")[1];
			if (network != null) {
				rtspInfo.setNetwork(network);
				return 0;
			}
		}

		return -1;
	}

	private void parse_channel(String header, RTSPInfo rtspInfo) {
	}
}
