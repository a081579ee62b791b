/*
 * Polls on the handler's thread. When a call is flagged as incoming and no notification has
 * reported itself shown, it asks the intercom manager to show the call screen again for the stored
 * call type and IP. Callers set the receiving flag, the call info and the notification flag; start
 * begins the polling.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import android.os.Handler;
import android.os.Message;

import com.bratevo.tcandroid.utils.Logger;

public class ReceiveCallNotificationMonitoringHandler extends Handler{
	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private int monitoringIntervalMS = 0;
	
	private boolean bReceivingCall = false;
	private boolean bOnResumeNotification = false;

	private int receivingCallType = 0;
	private String strIp = null;
	
	private IntercomManager intercomManager = null;
	public ReceiveCallNotificationMonitoringHandler(IntercomManager intercomManager) {
		this.intercomManager = intercomManager;
	}
	/**
	 * Every handled message calls this again, so one call keeps polling every intervalMS for as
	 * long as the looper runs. Each further call adds another chain of messages.
	 */
	public void start(int intervalMS) {
		monitoringIntervalMS = intervalMS;
		sendMessageDelayed(obtainMessage(), intervalMS);
	}
	
	@Override
	public void handleMessage(Message msg){
		
		monitor();
			
		super.handleMessage(msg);
		
		// Rescheduling after monitor() times the interval from the end of each check.
		start(monitoringIntervalMS);
	}
	private void monitor() {

		if(isReceivingCall()) {
			if(!isThereNotification()) {
				runAgainNotification();
			}
		}
	}
	private void runAgainNotification() {
		intercomManager.changeActivity(receivingCallType, strIp);
	}
	private boolean isThereNotification() {
		return bOnResumeNotification;
	}
	public int getReceivingCallType() {	return receivingCallType;	}
	public void setReceivingCallInfo(int type, String ip) {	
		receivingCallType = type;
		strIp = ip;
	}

	public boolean isReceivingCall() {	return bReceivingCall; }
	public void setReceivingCall(boolean b) {	bReceivingCall = b; }
	public void setOnResumeNotification(boolean b) {	bOnResumeNotification = b;	}
}
