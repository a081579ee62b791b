/*
 * Drives one RTSP session over a TCP connection. requestOption connects and sends OPTIONS,
 * requestDescribe reads the SDP for the track URL and SPS/PPS, requestSetup obtains the session
 * id, requestPlay starts the stream, and keepAliveStart hands the connection to a KeepAlive loop.
 * The calls must run in that order, since each relies on state the earlier ones leave in to,
 * rtspURL, session and cseq. Replies are read line by line up to a blank line, and SDP bodies
 * until Content-Length bytes have arrived.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.ReadLine;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.ResponseData;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.ResponseStatus;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.SDPData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.URI;

public class Client {
	private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private String ip;
    private int type;
	private TCPTransport transport = null;
	
	private RTSPListener rtspListener = null; 
	/**
	 * Last CSeq sent. The constructor resets it to 0, requestOption replaces it with the server's
	 * echoed value, and nextCSeq pre-increments it before each later request.
	 */
	private int cseq = 2;
	private String session = null;
	private int clientPort = 0;
	private URI to = null;
	private String rtspURL = null;
	private String sprop = null;
	private String config = null;
	
	/**
	 * Set by setPublic from the methods the server lists in its OPTIONS reply; only GET_PARAMETER
	 * is read here, to choose the keep-alive method.
	 */
	private boolean OPTION = false;
	private boolean DESCRIBE = false;
	private boolean SETUP = false;
	private boolean TEARDOWN = false;
	private boolean PLAY = false;
	private boolean GET_PARAMETER = false;
	private boolean SET_PARAMETER = false;
	
	private byte[] sps;
    private byte[] pps;
    
    private KeepAlive keepAlive = null;
    
    private String av_type;
    
    public Client(RTSPListener listener) {
    	rtspListener = listener;
		transport = new TCPTransport();
		cseq = 0;
	}
    
    public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
    
    public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int nextCSeq() {
		return ++cseq;
	}
	
	public int getClientPort() {
		return clientPort;
	}
	
	/**
	 * Runs the keep-alive loop on the calling thread with this client's transport, URL, session
	 * and CSeq, so it returns only after that loop ends; the result is always 0.
	 */
	public int keepAliveStart() {
		log.print("[Intercom][Client] keepAliveStart()");
		keepAlive = new KeepAlive(rtspListener);
		keepAlive.setIp(ip);
		keepAlive.setType(type);
		
		if(GET_PARAMETER) {
			keepAlive.setMethod("GET_PARAMETER");
		} else {
			keepAlive.setMethod("OPTIONS");
		}
		keepAlive.setTransport(transport);
		keepAlive.setRtspURL(rtspURL);
		keepAlive.setSession(session);
		// The int is copied into KeepAlive, so this client's own cseq does not advance while
		// keep-alive requests are sent.
		keepAlive.setCseq(cseq);
		keepAlive.run();
		return 0;
	}
	
	public int keepAliveStop() {
		log.print("[Intercom][Client] keepAliveStop()");
		// TODO: keepAlive stop
		return 0;
	}
	
	@SuppressLint("DefaultLocale") 
	public ResponseData readData() throws IOException {
		transport.recvStart();
		
		ResponseData data = new ResponseData();
        
        // The first line read becomes the status line; every later line up to the blank line or
        // end of stream is stored as a header.
        int first = 0;
        String line = "";
        while(true) {
            line = transport.readLine();
            
            try {
            	if(line.equals("\r\n"))
            		break;
            } catch (Exception e) { }
            if (line == null)
            	break;
            if (first == 0) {
                ResponseStatus status = new ResponseStatus();
                status.setLine(line);
                data.setResponseStatus(status);
                first++;
            } else {
        		data.setLine(line);
            }
        }
        return data;
	}
	
	public SDPData readSDP(int len) throws IOException {
		SDPData data = new SDPData();
		
		String line = "";
		// rlen totals the bytes consumed so far, so reading stops once the declared Content-Length
		// is reached even without a blank line.
		int rlen = 0;
		while(true) { 
            ReadLine rline = transport.readLineLen();
            if (rline == null)
            	break;
            line = rline.getLine();
            
            try {
            	rlen += rline.getReadLen();
            	if(line.equals("\r\n"))
	            	break;
            } catch (Exception e) { }
            if (line == null)
            	break;
	        data.setLine(line);
	        if(rlen >= len)
	        	break;
        }
		return data;
	}
	
	public int requestOption(URI to) throws IOException {
		
		this.to = to;
		
		// The TCP connection is opened only here, so OPTIONS must precede every other request.
		transport.connect(to);
		
		String req = "OPTIONS " + to.toString() + " RTSP/1.0\r\n" +
        		"CSeq: "+2+"\r\n" +
        		"User-Agent: Osung\r\n" +
        		"\r\n";
		transport.sendMessage(req);
		
		ResponseData data = readData();
		
		if (data.getResponseStatus().getCode()!=200) {
            return -1;
        }
		setPublic(data);
		
		// Adopts the CSeq the server echoes back as the base that nextCSeq increments for
		// DESCRIBE, SETUP and PLAY.
		cseq = Integer.parseInt(data.getValue("CSEQ").trim());
		
		return 0;
	}
	
	public int requestDescribe(URI to) throws IOException {
		String orient = IntercomManager.getInstance().getOrient();
		
		this.to = to;
		String req = "DESCRIBE " + to.toString() + " RTSP/1.0\r\n" +
        		"CSeq: "+nextCSeq()+"\r\n" +
        		"User-Agent: Osung\r\n" + 
        		"Accept:application/sdp\r\n" +
        		"Orient:" + orient + "\r\n" +
        		"Model:"  + TCCore.MODEL.mID + "\r\n" + 
        		"Network:"  + TCCore.MODEL.mNetType + "\r\n" +
        		"\r\n";
		if(transport==null) {
			return -1;
		}
		transport.sendMessage(req);
		
		ResponseData data = readData();
		if (data.getResponseStatus().getCode()!=200) {
            return -1;
        }
		// The body length from Content-Length bounds how much readSDP consumes.
		int contlen = Integer.parseInt(data.getValue("CONTENT-LENGTH").trim());
		SDPData sdpdata = readSDP(contlen);
		String control = sdpdata.getValue("CONTROL");
		
		sprop = sdpdata.getValue("SPROP");
		config = sdpdata.getValue("CONFIG");
		if(config!=null)
			config = config.trim();
		
		if (sprop != null) {
			parseSPROP(sprop);
		}
		if(control != null) {
			if(control.indexOf("rtsp") >= 0) {
				rtspURL = control;
			} else {
				rtspURL = to.toString() + "/" + control;
			}
		} else {
			rtspURL = to.toString();
		}
		
		rtspURL = rtspURL.trim();
		
		return 0;
	}
	
	public int requestSetup(String transType, int clientRtpPort) throws IOException {
		// Asks the server to send RTP to clientRtpPort and RTCP to the next port, so 5000 gives
		// client_port=5000-5001.
		String req = "SETUP " + rtspURL + " RTSP/1.0\r\n" +
        		"CSeq: "+nextCSeq()+"\r\n" +
        		"User-Agent: Osung\r\n" +
        		"Transport: "+"RTP/AVP"+";unicast;client_port="+clientRtpPort+"-"+(clientRtpPort+1) +"\r\n" +
        		"\r\n";
		transport.sendMessage(req);
		
		ResponseData data = readData();
		if (data.getResponseStatus().getCode()!=200) {
            return -1;
        }
		
		// The session id is reused by PLAY, GET_PARAMETER and the keep-alive requests.
		session = data.getValue("SESSION").trim();
		
		String client_port = data.getValue("CLIENT_PORT");
		// clientPort is updated only when the reply's client_port holds exactly two dash-separated
		// values; otherwise it keeps its previous value, 0 at first.
		String[] clientPorts = (client_port != null) ? client_port.split("-") : new String[0];
		if(clientPorts.length==2)
			clientPort = Integer.parseInt(clientPorts[0].trim());
		
		return 0;
	}
	
	public int requestPlay() throws IOException {
		
		// PLAY is addressed to the base URI rather than the SETUP control URL, and asks for
		// playback from time zero with an open-ended range.
		String req = "PLAY " + to.toString() + " RTSP/1.0\r\n" +
        		"CSeq: "+nextCSeq()+"\r\n" +
        		"User-Agent: Osung\r\n" +
        		"Session: "+session+"\r\n" +
        		"Range: npt=0.000-\r\n" +
        		"\r\n";
		transport.sendMessage(req);
		
		ResponseData data = readData();
		if (data.getResponseStatus().getCode()!=200) {
            return -1;
        }
		
		return 0;
	}
	
	public int requestGetParameter() throws IOException {
		String req = "GET_PARAMETER " + to.toString() + " RTSP/1.0\r\n" +
        		"CSeq: "+nextCSeq()+"\r\n" +
        		"User-Agent: Osung\r\n" +
        		"Session: " + session + "\r\n" +
        		"\r\n";
		transport.sendMessage(req);
		
		ResponseData data = readData();
		if (data.getResponseStatus().getCode()!=200) {
            return -1;
        }
		
		return 0;
	}
	
	public int setPublic(ResponseData data) {
		// Matching is by substring, so OPTIONS sets OPTION. Flags are only ever set here, never
		// cleared.
		String methods = data.getValue("PUBLIC");
		if(methods == null)
			return 0;
		
		if(methods.indexOf("OPTION")>=0) {
			OPTION = true;
		}
		if(methods.indexOf("DESCRIBE")>=0) {
			DESCRIBE = true;
		}
		if(methods.indexOf("SETUP")>=0) {
			SETUP = true;
		}
		if(methods.indexOf("TEARDOWN")>=0) {
			TEARDOWN = true;
		}
		if(methods.indexOf("PLAY")>=0) {
			PLAY = true;
		}
		if(methods.indexOf("GET_PARAMETER")>=0) {
			GET_PARAMETER = true;
		}
		if(methods.indexOf("SET_PARAMETER")>=0) {
			SET_PARAMETER = true;
		}
		return 0;
	}
	
	/**
	 * Splits the sprop value at the comma and Base64-decodes the first part as SPS and the second
	 * as PPS; any exception during this returns -1.
	 */
	int parseSPROP(String sprop) {
        String sps64 = null;
        String pps64 = null;
        try {
	        String[] fmtp = sprop.split(",");
	        sps64 = fmtp[0];
	        if(fmtp.length >= 2) {
	        	pps64 = fmtp[1];
	        }
	        sps = Base64.decode(sps64, Base64.DEFAULT);
	        pps = Base64.decode(pps64, Base64.DEFAULT);
	        
        } catch (Exception e) { 
        	return -1;
        }
        return 0;
	}
	
	public byte[] getSps() {
		return sps;
	}

	public byte[] getPps() {
		return pps;
	}
	
	public String getAv_type() {
		return av_type;
	}

	public void setAv_type(String av_type) {
		this.av_type = av_type;
	}
	
	public String getConfig() {
    	return config;
    }
	
}
