/*
 * Holds the state shared by RTSP client subclasses: the target URI, ip, type and listener they use
 * when starting a session.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import com.bratevo.tcandroid.utils.Logger;

import java.net.URI;

public class RTSPClientBase {
	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    
	/**
	 * Only destroy writes this field, setting it to false.
	 */
	private boolean used = false;
	
	protected String ip;
	protected int type;
	protected URI to = null;
	
	protected RTSPListener rtspListener = null; 
	
	public RTSPClientBase(RTSPListener listener) {
		rtspListener = listener;
	}
	
	public boolean isUsed() {
		return used;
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
	
	public void destroy() {
		used = false;
	}
	
	/**
	 * URI.create throws IllegalArgumentException for a malformed address.
	 */
	public void setAddress(String address) {
		to = URI.create(address);
	}
	
}
