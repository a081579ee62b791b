/*
 * Runs a playback thread that opens an 8 kHz mono 16-bit AudioTrack on the voice-call stream, set
 * to the shared volume. It then writes a 160-sample buffer of zeros in a loop until the thread is
 * interrupted. Afterwards it flushes and releases the track and calls onFinish. startPlaying
 * starts the thread only once, and stopPlaying ends it by interrupting it.
 */
package com.bratevo.tcandroid.rtp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import com.bratevo.tcandroid.module.intercom.manager.SoundControlManager;
import com.bratevo.tcandroid.utils.Logger;

public class RtpAudioPlayer extends Thread{
    private final String TAG = RtpAudioPlayer.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private RtpAudioManager mRtpAudioManager;
    private RtpAudioListener mRtpAudioListener;

    private final int SAMPLE_RATE = 8000;

    public RtpAudioPlayer(RtpAudioManager rtpAudioManager) {
        mRtpAudioManager = rtpAudioManager;
    }

    public void setListener(RtpAudioListener listener){
        mRtpAudioListener = listener;
    }

    public boolean isStart(){
        return this.isAlive();
    }

    public void startPlaying(){
        log.print("startPlaying");
        // A Thread can be started only once, so a player that has stopped cannot be restarted.
        if(!isAlive() && getState() == State.NEW){
            start();
        }
    }

    public void stopPlaying(){
        log.print("stopPlaying");
        // If the thread is not running, onFinish is sent here; otherwise the interrupt ends the
        // loop and run() sends onFinish.
        if(!(isAlive())){
            if(mRtpAudioListener != null)
                mRtpAudioListener.onFinish();
        }else {
            interrupt();
        }
    }

    @Override
    public void run() {
        Log.i(TAG, "run() start");
        // A thread with a higher priority will run in preference to one with a lower priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // At 8000 Hz, 160 samples are 20 ms of audio.
        int frameSize = 160;
        short[] data = new short[frameSize];

        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        AudioTrack audioTrack = new AudioTrack(
                AudioManager.STREAM_VOICE_CALL,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);

        // The volume is read once when playback starts, so later changes to
        // SoundControlManager.mCurVolume do not reach this track.
        float curVolume = SoundControlManager.mCurVolume;
        audioTrack.setStereoVolume(curVolume, curVolume);

        if(mRtpAudioListener != null)
            mRtpAudioListener.onReady();

        audioTrack.play();

        // An interrupt during sleep clears the flag and throws, so the catch must break; an
        // interrupt at any other point is caught by this check.
        while(!isInterrupted()){
            audioTrack.write(data, 0, data.length);
            try {
                sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }

        audioTrack.flush();
        audioTrack.release();

        if(mRtpAudioListener != null)
            mRtpAudioListener.onFinish();

        Log.i(TAG, "run() end");
    }
}
