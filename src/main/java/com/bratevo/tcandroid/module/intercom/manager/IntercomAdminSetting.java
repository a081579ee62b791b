/*
 * Stores intercom network settings in the private SharedPreferences file adminSetting and reads
 * them back. Each setter writes one key and commits synchronously. Each getter opens the file
 * again and returns the stored value, or a fixed default when the key is absent, so the next
 * getter call sees a value a setter saved. The only state the class holds is the Context given to
 * the constructor.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class IntercomAdminSetting {

	/**
	 * Public defaults for broadcast calls; no method in this class stores or overrides them.
	 */
	public static final String DEFAULT_BROADCAST_CALL_ADDRESS = "224.0.0.251";
	public static final int  DEFAULT_BROADCAST_CALL_PORT = 5602;
	
	
	/**
	 * Fallbacks the getters return until a setter has stored a value under the matching key.
	 */
	private static final int DEFAULT_SIGNAL_SERVER_PORT = 30000;
	private static final int DEFAULT_RTSP_PORT = 5554;
	
	private static final String DEFAULT_MULTICAST_ADDRESS = "235.0.1.10";
	private static final int DEFAULT_MULTICAST_PORT = 5600;
	
	private static final String PREF_NAME = "adminSetting";
	
	private static final String PREF_KEY_SIGNAL_SERVER_PORT = "signalServerPort";
	private static final String PREF_KEY_RTSP_PORT = "rtspPort";
	
	private static final String PREF_KEY_MULTICAST_ADDRESS = "multicastAddress";
	private static final String PREF_KEY_MULTICAST_PORT = "multicastPort";
	
	/**
	 * Must be non-null, because every method dereferences it.
	 */
	private Context context;
	

	
	public IntercomAdminSetting(Context context) {
		this.context = context;
	}
	
	public void setSignalServerPort(int val) {
		// commit() writes to storage before returning, so the calling thread waits for the write.
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(PREF_KEY_SIGNAL_SERVER_PORT, val);
		edit.commit();
	}
	
	public void setRTSPPort(int val) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(PREF_KEY_RTSP_PORT, val);
		edit.commit();
	}
	
	public void setMuticastAddress(String val) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PREF_KEY_MULTICAST_ADDRESS, val);
		edit.commit();
	}
	
	public void setMuticastPort(int val) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(PREF_KEY_MULTICAST_PORT, val);
		edit.commit();
	}
	
	
	/**
	 * Reads the file afresh on each call; with no stored key it returns 30000.
	 */
	public int getSignalServerPort() {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getInt(PREF_KEY_SIGNAL_SERVER_PORT, DEFAULT_SIGNAL_SERVER_PORT);
	}
	
	public int getRTSPPort() {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getInt(PREF_KEY_RTSP_PORT, DEFAULT_RTSP_PORT);
	}
	
	public String getMulticastAddress() {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getString(PREF_KEY_MULTICAST_ADDRESS, DEFAULT_MULTICAST_ADDRESS);
	}
	
	public int getMulticastPort() {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return pref.getInt(PREF_KEY_MULTICAST_PORT, DEFAULT_MULTICAST_PORT);
	}
}
