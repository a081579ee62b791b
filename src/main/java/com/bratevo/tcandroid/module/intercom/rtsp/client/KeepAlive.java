/*
 * Sends periodic RTSP keep-alive requests on an existing connection so the server holds the
 * session open. The owning client supplies transport, method, URL, session and CSeq through the
 * setters before calling run. run blocks, sending GET_PARAMETER or OPTIONS every two seconds while
 * the intercom is active and reading each reply. It stops on interruption, socket timeout or any
 * other I/O error, then disconnects the transport it was given.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import android.annotation.SuppressLint;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.ResponseData;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.ResponseStatus;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class KeepAlive  {
	
	private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
	
	private TCPTransport transport;
	private String method;
	private String session;
	private String rtspURL;
	/**
	 * Continues from the value the client passes in; nextCSeq pre-increments, so the first
	 * keep-alive uses that value plus one.
	 */
	private int cseq;
	private String ip;
    private int type;
	private RTSPListener rtspListener = null;
	
	public KeepAlive(RTSPListener listener) {
		transport = null;
		rtspListener = listener;
	}
	public TCPTransport getTransport() {
		return transport;
	}
	public void setTransport(TCPTransport transport) {
		this.transport = transport;
	}

	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	
	public String getSession() {
		return session;
	}
	public void setSession(String session) {
		this.session = session;
	}
	
	public String getRtspURL() {
		return rtspURL;
	}
	public void setRtspURL(String rtspURL) {
		this.rtspURL = rtspURL;
	}
	
	public int getCseq() {
		return cseq;
	}
	public void setCseq(int cseq) {
		this.cseq = cseq;
	}
	
	public int nextCSeq() {
		return ++cseq;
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
	
	public void run() {
		while(IntercomManager.getInstance().isIntercomActive()) {
			try {
				// Any method name other than GET_PARAMETER falls back to OPTIONS.
				if(method.equals("GET_PARAMETER")) {
					requestGetParameter();
				} else {
					requestOptions();
				}
				
				try {
					// Two-second gap between requests; an interrupt ends the loop and leads to the
					// disconnect below.
					Thread.sleep(2000);
				} catch(InterruptedException e) {
					log.e("~~~ KeepAlive ... Sleep Interpupted");
					break;
				}
			} catch(SocketTimeoutException e2) {
				rtspListener.client_socket_timeout(transport.getSocket(), type);
		       
		        break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			
		}
		
		// Runs after the loop ends and closes the same transport object the Client handed over,
		// ending that Client's connection too.
		transport.disconnect();		
	}
	
	@SuppressLint("DefaultLocale") 
	public ResponseData readData() throws IOException {
		transport.recvStart();
		
		ResponseData data = new ResponseData();
        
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
                // A non-200 reply is only logged, and the keep-alive loop continues.
                if (status.getCode()!=200) {
                    log.e("~~~ KeepAlive ... status " + status.getCode());
                }
                first++;
            } else {
        		data.setLine(line);
            }
        }
        return data;
	}
	
	public int requestOptions() throws IOException {
		String req = "OPTIONS" + " " + rtspURL +  " RTSP/1.0\r\n" +
        		"CSeq: "+nextCSeq()+"\r\n" +
        		"Session: "+session+"\r\n" +
        		"\r\n";
		transport.sendMessage(req);
		
		// The reply content is discarded; only an I/O failure while reading affects the loop.
		readData();
		
		return 0;
	}
	
	public int requestGetParameter() throws IOException {
		String req = "GET_PARAMETER" + " " + rtspURL + " RTSP/1.0\r\n" +
        		"CSeq: "+nextCSeq()+"\r\n" +
        		"Session: "+session+"\r\n" +
        		"Content-Type: text/parameters\r\n" +
                "Content-Length: 0" + "\r\n" + 
        		"\r\n";

		transport.sendMessage(req);
		
		readData();
		
		return 0;
	}
	
}
