/*
 * Defines the integer command codes that Server writes into the "cmd" field of a signalling
 * message and that SignalReceiver parses back out. Codes are grouped by range: requests, responses
 * and refusals.
 */
package com.bratevo.tcandroid.module.intercom.signal.protocol;


public class ProtocolType {

	/**
	 * Request codes in the 1000 range. Only PT_BROASTCAST_INTERCOM_INFO gets special parsing in
	 * SignalReceiver, which also reads an "ip" array for it.
	 */
	public static final int PT_REQ_AUDIO_CALL = 1000;
	public static final int PT_REQ_VIDEO_CALL = 1001;
	public static final int PT_REQ_MONITORING_MODE = 1002;
	public static final int PT_REQ_BROASTCAST_CALL = 1005;
	public static final int PT_BROASTCAST_INTERCOM_INFO = 1006;
	public static final int PT_REQ_ADD_VIDEO = 1007;
	public static final int PT_REQ_ALIVE = 1008;
	public static final int PT_REQ_END_CALL = 1009;
	public static final int PT_REQ_CALL_ALIVE = 1010;
	
	/**
	 * Each response code is its request code plus 8000, for example 1000 and 9000, or 1010 and
	 * 9010.
	 */
	public static final int PT_RES_AUDIO_CALL = 9000;
	public static final int PT_RES_VIDEO_CALL = 9001;
	public static final int PT_RES_MONITORING_MODE = 9002;
	public static final int PT_RES_BROASTCAST_CALL = 9005;
	public static final int PT_RES_ADD_VIDEO = 9007;
	public static final int PT_RES_ALIVE = 9008;
	public static final int PT_RES_END_CALL = 9009;
	public static final int PT_RES_CALL_ALIVE = 9010;


	/**
	 * Server.sendMessage closes the socket after sending any of these codes except
	 * PT_DISABLE_VIDEO.
	 */
	public final static int PT_REFUSAL = 2000;
	public final static int PT_BUSY = 3000;
	public final static int PT_DISABLE_VIDEO = 3001;
	public final static int PT_DISABLE_MONITOR = 3002;
	public final static int PT_DISABLE_INTERCOM = 3003;
	public final static int PT_DO_NOT_DISTURB = 3004;
	
	

}
