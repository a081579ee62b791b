/*
 * Captures microphone audio on its own thread in frames of the manager's frame size and delivers
 * them to the listener. Each full frame is copied into a save queue when the manager reports
 * saving. When it reports sending, the queue is drained to onRead in order. Frames therefore reach
 * onRead only through that queue, and frames saved before sending began come out first.
 * startRecording sets the flag and starts the thread once, and stopRecording clears the flag. run
 * then releases the AudioRecord and calls onFinish.
 */
package com.bratevo.tcandroid.rtp.audio;

import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import com.bratevo.tcandroid.utils.Logger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RtpAudioRecorder extends Thread {
    private static final String TAG = RtpAudioRecorder.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private RtpAudioManager mRtpAudioManager;

    private RtpAudioListener mRtpAudioListener;

    private AudioRecord mAudioRecord;

    private volatile boolean mIsStart = false;

    /**
     * Holds cloned frames between reads; the frames are both added and drained on the recording
     * thread.
     */
    private Queue<short[]> mSaveDatas = new LinkedBlockingQueue<short[]>();

    public RtpAudioRecorder(RtpAudioManager rtpAudioManager) {
        mRtpAudioManager = rtpAudioManager;
    }

    public void setListener(RtpAudioListener listener){
        mRtpAudioListener = listener;
    }

    public void startRecording(){
        log.print("startRecording");
        mIsStart = true;
        if(!isAlive() && getState() == State.NEW){
            start();
        }
    }

    public void stopRecording(){
        log.print("stopRecording");
        // If the thread is not running, onFinish is sent here, because run() will not send it.
        if(!(isAlive())){
            if(mRtpAudioListener != null)
                mRtpAudioListener.onFinish();
        }else{
            // 녹음 루프 종료, release는 run()에서 처리
            mIsStart = false;
        }
    }

    public boolean isStart(){
        return this.isAlive();
    }

    @Override
    public void run() {
        Log.i(TAG, "run() start");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        int frameSize = mRtpAudioManager.mFrameSize;
        short[] data = new short[frameSize];

        // The AudioRecord is built from the manager's source, rate, channel config, format and
        // buffer size only when none exists or the existing one failed to initialize.
        if(mAudioRecord == null || mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            log.print("run() new AudioRecord() " + "sampleRate : " + mRtpAudioManager.mSampleRateInHz
                    + ", channel : " + mRtpAudioManager.NUM_OF_CHANNEL + ", encodingFormat : " + mRtpAudioManager.mAudioFormat
                    + ", bufferSize : " + mRtpAudioManager.mBufferSizeInBytes + ", frameSize : " + frameSize);
            mAudioRecord = new AudioRecord(mRtpAudioManager.mAudioSource, mRtpAudioManager.mSampleRateInHz, mRtpAudioManager.mChannelConfig,
                    mRtpAudioManager.mAudioFormat, mRtpAudioManager.mBufferSizeInBytes);
        }

        int state = mAudioRecord.getState();
        int recordingState = mAudioRecord.getRecordingState();
        log.print("run() state : " + state + ", recordingState : " + recordingState);

        // Recording starts only on an initialized, stopped recorder; otherwise read returns a
        // negative error code and the loop below ends.
        if(state == AudioRecord.STATE_INITIALIZED && recordingState == AudioRecord.RECORDSTATE_STOPPED){
            log.print("run() startRecording() try");

            mAudioRecord.startRecording();

            log.print("run() startRecording() complete");
        }

        if(mRtpAudioListener != null)
            mRtpAudioListener.onReady();

        int readLen;
        while (mIsStart) {
            // 한 프레임이 찰 때까지 읽기
            for (readLen = 0; readLen < frameSize; ) {
                int ret = mAudioRecord.read(data, readLen, frameSize - readLen);
                if (ret < 0)
                    break;
                readLen += ret;
            }
            // A read error leaves a partial frame, which ends recording instead of sending short
            // data.
            if (readLen < frameSize)
                break;

            // With no listener, frames are read and discarded.
            if(mRtpAudioListener != null){
                if(mRtpAudioManager.isSave())
                    mSaveDatas.add(data.clone());

                if(mRtpAudioManager.isSend()){
                    short[] temp;
                    while((temp = mSaveDatas.poll()) != null)
                        mRtpAudioListener.onRead(temp);
                }
            }
        }

        mAudioRecord.release();

        if(mRtpAudioListener != null)
            mRtpAudioListener.onFinish();

        Log.i(TAG, "run() end");
    }
}
