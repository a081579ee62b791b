/*
 * Plays one zeroed frame at zero volume on a voice-call track every 100 ms until the thread is
 * interrupted or intercom stops being active, then flushes, stops and releases the track.
 */
package com.bratevo.tcandroid.module.intercom.decode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.utils.Logger;

/**
 * @brief : Intercom 동작 중 무음 Dummy Audio 출력
 **/

public class DummyAudioRenderer extends Thread {
	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	public DummyAudioRenderer() {

	}

	@Override
	public void run() {
		// A new array is all zeros, so every write is one frame of silence.
		short[] audioData = new short[IntercomManager.getInstance().getAudioFrameSize()];

		int sampleSize = 8000;
		int channel = AudioFormat.CHANNEL_OUT_MONO;
		int encoding = AudioFormat.ENCODING_PCM_16BIT;

		// 9600 bytes hold 4800 16-bit samples, 0.6 s at 8 kHz.
		int minBufferSize = 9600;

		AudioTrack mAudioTrack;
		mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
				sampleSize, channel, encoding,
				minBufferSize,
				AudioTrack.MODE_STREAM);

		mAudioTrack.setStereoVolume(0, 0);
		mAudioTrack.play();
		log.d("[Intercom][DummyAudioRenderer] ....... play()");

		// Thread.interrupted clears the flag. An interrupt that lands in sleep is consumed by the
		// exception, which also ends the loop.
		while (!Thread.interrupted() && IntercomManager.getInstance().isIntercomActive()) {
			mAudioTrack.write(audioData, 0, audioData.length);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		log.d("[Intercom][DummyAudioRenderer] ....... finish");
			// The track is created and ended inside run, so each start of the thread gets a fresh
			// one.
			mAudioTrack.flush();
			mAudioTrack.stop();
			mAudioTrack.release();

	}
}
