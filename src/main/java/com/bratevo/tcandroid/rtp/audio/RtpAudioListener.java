/*
 * Callbacks for a recorder or player: start, each PCM buffer, finish.
 */
package com.bratevo.tcandroid.rtp.audio;

public interface RtpAudioListener {
	void onReady();
	void onRead(short[] buffer);
	void onFinish();
}
