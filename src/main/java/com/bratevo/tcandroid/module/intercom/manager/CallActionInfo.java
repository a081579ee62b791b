package com.bratevo.tcandroid.module.intercom.manager;

/**
 * What a call does: its mode (audio, video, monitor, broadcast ...), the action, the peer's
 * address, and for a broadcast the addresses of all peers.
 */
public class CallActionInfo {
	private int mode = -1;
	private int action = -1;
	private String ip = null;
	private String[] ipArray = null;

	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String[] getIpArray() {
		return ipArray;
	}
	public void setIpArray(String[] ipArray) {
		this.ipArray = ipArray;
	}
}
