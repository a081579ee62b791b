/*
 * Holds one outgoing command: integer code, payload bytes and the session id NetworkManager
 * assigns; the code is settable only within this package or subclasses.
 */
package com.bratevo.tcandroid.network;

public class NetworkRequest {

	private int cmd;
	private byte[] data;
	private String sessionId;
	
	protected void setCmd(int cmd) {
		this.cmd = cmd;
	}
	protected int getCmd() {
		return cmd;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public byte[] getData() {
		return data;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionId() {
		return sessionId;
	}
	
}
