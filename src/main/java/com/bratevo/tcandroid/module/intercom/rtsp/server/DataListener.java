/*
 * Callback contract with four hooks for captured and encoded audio and video byte buffers; each
 * returns an int and may throw Throwable.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

public interface DataListener {
	public int audio_encode_success(byte[] mAudioBuffer) throws Throwable;
	public int audio_capture(byte[] audioBuffer) throws Throwable;
	public int video_encode_success(byte[] mVideoBuffer) throws Throwable;
	public int video_capture(byte[] videoBuffer) throws Throwable;
}
