/*
 * Holds what is known about one intercom peer as a plain mutable record: its address, id text,
 * name, mode and status numbers, a few flags and a receive time. Callers fill it through the
 * setters and read it back through the getters. The only setter with logic is setBSIntercomStatus,
 * which remaps a status code before storing it.
 */
package com.bratevo.tcandroid.module.intercom.signal.multicast;

public class IntercomInfo {
	private boolean checked = false;
	private String ip;
	/**
	 * Starts as an empty string rather than null, unlike ip and name, so callers may read it
	 * before it is ever set.
	 */
	private String deviceIdStr = "";
	private String name;
	private int intercomMode;
	private int videoMode;
	private int monitor;
	private int intercomStatus;
	private boolean intercomActive = false;
	private boolean autoAnswer = false;
	/**
	 * Stored exactly as passed; this class never compares or ages it.
	 */
	private long receiveTime;
	private boolean mAnswerBroadcast = false;
	
	
	public long getReceiveTime() {
		return receiveTime;
	}
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getDeviceIdStr() {
		return deviceIdStr;
	}
	public void setDeviceIdStr(String deviceIdStr) {
		this.deviceIdStr = deviceIdStr;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getIntercomMode() {
		return intercomMode;
	}
	
	public void setIntercomMode(int mode) {
		intercomMode = mode; 
	}
	public int getVideoMode() {
		return videoMode;
	}
	public void setVideoMode(int videoMode) {
		this.videoMode = videoMode;
	}
	public int getMonitor() {
		return monitor;
	}
	public void setMonitor(int monitor) {
		this.monitor = monitor;
	}
	public int getIntercomStatus() {
		return intercomStatus;
	}
	public void setIntercomStatus(int intercomStatus) {
		this.intercomStatus = intercomStatus;
	}

	/**
	 * Remaps the incoming code before storing it: 3 becomes 0, 1 and 2 pass through unchanged, and
	 * any other value becomes 3. For example, 0 stores 3 and 3 stores 0, so the scale is partly
	 * reversed. Use setIntercomStatus to store a value without remapping.
	 */
	public void setBSIntercomStatus(int status) {
		int tempStatus = 0;
		switch(status) {
			case 3:
				tempStatus = 0;
				break;
			case 2: 
				tempStatus = 2;
				break;
			case 1: 
				tempStatus = 1;
				break;
			default:
				tempStatus = 3;
				break;
		}
		intercomStatus = tempStatus;
	}
	public boolean isIntercomActive() {
		return intercomActive;
	}
	public void setIntercomActive(boolean intercomActive) {
		this.intercomActive = intercomActive;
	}
	
	public void setAnswerBroadcast(boolean answer) {
		mAnswerBroadcast = answer;
	}

	public boolean isAnswerBroadcast() {
		return mAnswerBroadcast;
	}
}
