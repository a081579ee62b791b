/*
 * Encoder callbacks: start, each Opus frame with its RMS, raw PCM, finish.
 */
package com.bratevo.tcandroid.rtp.audio;

public interface RtpAudioEncodeListener {
	void onReady();
	void onEncode(String codec, byte[] encodedBuffer, double rms);
	void onNoEncode(short[] buffer);
	void onFinish();

}
