/*
 * Callbacks RtpSender fires on start, after each sent packet, and on finish.
 */
package com.bratevo.tcandroid.rtp;

import java.net.DatagramPacket;

public interface RtpSendListener {
	void onReady();
	void onSend(DatagramPacket dp);
	void onFinish();

}
