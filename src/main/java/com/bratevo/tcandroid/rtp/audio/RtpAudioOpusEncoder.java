/*
 * Runs a background thread that takes queued PCM frames and hands each one to the listener. When
 * the encode state is ENABLE, the frame is Opus-encoded and sent with its RMS level. Otherwise, if
 * the manager reports sending, the raw frame is passed through instead. Another thread pushes
 * frames with addQueue, startEncoding sets the run flag and starts the thread once, and
 * stopEncoding clears the flag. The loop keeps running until the flag is cleared and the queue is
 * empty, then it closes the encoder and calls onFinish. Sample rate, frame size and channel count
 * are read from the shared manager when run begins, so they must be set before startEncoding.
 */
package com.bratevo.tcandroid.rtp.audio;

import android.os.Process;

import com.score.rahasak.utils.OpusEncoder;
import com.bratevo.tcandroid.utils.Logger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 1. 녹음된 데이터를 addQueue()로 수신하면 enqueue
 * 2. startEncoding() 호출되면 인코딩 시작
 * 3. stopEncoding() 호출되면 인코딩 종료
 * 4. 인코딩된 데이터는 RtpAudioEncodeListener를 통해 전달하는 구조
 */
public class RtpAudioOpusEncoder extends Thread{
    private static final String TAG = RtpAudioOpusEncoder.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private RtpAudioManager mRtpAudioManager;

    /**
     * LinkedBlockingQueue is thread-safe, so the producer thread can add frames while the encoder
     * thread polls them.
     */
    private Queue<short[]> mPcms = new LinkedBlockingQueue<short[]>();

    private RtpAudioEncodeListener mRtpAudioEncodeListener;

    /**
     * Volatile so that the encoding thread sees a flag cleared by stopEncoding from another
     * thread.
     */
    private volatile boolean mIsStart = false;

    private EncodeState mEncodeState = EncodeState.UNKNOWN;


    public RtpAudioOpusEncoder(RtpAudioManager rtpAudioManager) {
        mRtpAudioManager = rtpAudioManager;
    }

    public void setListener(RtpAudioEncodeListener listener){
        mRtpAudioEncodeListener = listener;
    }

    public void addQueue(short[] pcm){
        mPcms.add(pcm);
    }

    public int getQueueSize(){
        return mPcms.size();
    }

    public short[] pollQueue(){
        return mPcms.poll();
    }

    public void startEncoding(){
        log.print("startEncoding");
        mIsStart = true;
        // A Thread can be started only once, so calling this again after the thread has ended only
        // sets the flag.
        if(!isAlive() && getState() == State.NEW){
            start();
        }
    }

    public void stopEncoding(){
        log.print("stopEncoding");
        // If the thread never ran, run() will not call onFinish, so it is called here instead; a
        // running thread calls onFinish itself after draining the queue.
        if(!mIsStart && !isAlive() && mRtpAudioEncodeListener != null){
            mRtpAudioEncodeListener.onFinish();
        }
        mIsStart = false;
    }

    public EncodeState getEncodeState(){
        return mEncodeState;
    }

    public void setEncodeState(EncodeState encodeState){
        mEncodeState = encodeState;
    }

    @Override
    public void run() {
        log.i("run() start");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int sampleRate = mRtpAudioManager.mSampleRateInHz;
        int frameSize = mRtpAudioManager.mFrameSize;
        log.i("run() frameSize : " + frameSize);
        // Reused output buffer of frameSize bytes; each encode writes into it and returns the
        // number of bytes used.
        byte[] opusData = new byte[frameSize];

        // OpusEncoder 선언
        OpusEncoder encoder = new OpusEncoder();
        encoder.init(sampleRate, mRtpAudioManager.NUM_OF_CHANNEL, 2048);

        if(mRtpAudioEncodeListener != null){
            mRtpAudioEncodeListener.onReady();
        }

        // Continuing while frames remain means frames queued before stopEncoding are still
        // processed.
        while (mIsStart || mPcms.size() > 0){
            if(mPcms.size() < 1){
                try{
                    sleep(10);
                } catch(InterruptedException e){
                    e.printStackTrace();
                    break;
                }
                continue;
            }

            short[] pcm = mPcms.poll();
            // The UNKNOWN and DISABLE states both fall through to the raw-frame branch below.
            if(pcm == null) continue;

            if(mEncodeState == EncodeState.ENABLE){
                double mRMS = getRms(pcm);
                // short[]를 byte[]로 인코딩
                int length = encoder.encode(pcm, frameSize, opusData);
                log.i("run() encode length : " + length);

                // Copies only the encoded length, so the listener receives an exactly sized packet
                // instead of the whole reused buffer.
                byte[] buffer = new byte[length];
                System.arraycopy(opusData, 0, buffer, 0, length);

                if(mRtpAudioEncodeListener != null)
                    mRtpAudioEncodeListener.onEncode("OPUS", buffer, mRMS);
            }else if(mRtpAudioManager.isSend()){
                mRtpAudioEncodeListener.onNoEncode(pcm);
            }
        }

        encoder.close();

        if(mRtpAudioEncodeListener != null)
            mRtpAudioEncodeListener.onFinish();

        log.i("run() end");
    }

    /**
     * Scales negative samples by 32768 and others by 32767 so both extremes reach magnitude 1,
     * sums the squares, divides by twice the sample count and takes the root. For example, a frame
     * of all 32767 gives 0.5 before the root, which is about 0.707 after it. An empty array gives
     * 0/0, which is NaN.
     */
    private double getRms(short[] data){
        double sum = 0;
        for(int i=0; i < data.length; i++){
            double x = (double) data[i];

            if(data[i] < 0){
                x = x / 32768.0;
            }else {
                x = x / 32767.0;
            }

            sum += Math.pow(x,2);
        }
        double result = sum / (data.length*2.0);

        // square root 취하여 RMS 반환
        return Math.sqrt(result);
    }

    enum EncodeState{
        UNKNOWN,
        ENABLE,
        DISABLE
    }
}
