/*
 * Plays intercom audio on its own looper thread: other code posts messages with what AUDIO_ENCODER
 * and an AudioMessage to handler, which is assigned only once run() has prepared the looper. Each
 * frame is ADPCM-decoded into one reused frameSize sample buffer and its raw bytes are offered to
 * the optional queue. Outside test mode, frames delayed more than 200 ms are dropped; the rest
 * pass through three gain stages and are written to an 8 kHz mono 16-bit AudioTrack. With the
 * debug property on, a rolling sample window feeds level statistics to a CSV file and an optional
 * test handler. When the looper quits, the track is released and the property listener removed.
 */
package com.bratevo.tcandroid.module.intercom.decode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.encode.Adpcm;
import com.bratevo.tcandroid.module.intercom.encode.AudioRecorder;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SoundControlManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRenderer extends Thread {

    /**
     * Both flags are read from system properties in run() and updated later by the property
     * listener; DEBUG enables the level statistics and DEBUG_TEST keeps stale frames and plays
     * even when the intercom is inactive.
     */
    private boolean DEBUG = false;
    private boolean DEBUG_TEST = false;
    /**
     * Null until run() creates it on this thread, so messages can only be posted after the thread
     * has started and reached that point.
     */
    public volatile Handler handler;
    public static final int AUDIO_ENCODER = 0x66;
    private AudioTrack mAudioTrack;
    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    /**
     * Optional sink that receives the encoded bytes of every frame handled, whether it is played
     * or not.
     */
    private Queue<byte[]> dataQueue = null;
    /**
     * Rolling window of the most recent played samples for debug statistics; 24000 samples is 3
     * seconds at 8000 Hz.
     */
    public short[] mReadBuffer = new short[24000];
    /**
     * Samples written into mReadBuffer so far; it grows by 1600 per frame until it reaches 24000,
     * after which the window slides instead.
     */
    public int mBufferInputLength = 0;
    /**
     * Encoded bytes received since the last statistics report; each report resets it to 0.
     */
    public int mInLength = 0;
    private Lock mLock = new ReentrantLock();
    /**
     * Consecutive quiet frames counted by vad(), capped at 4.
     */
    private int vadCounter = 0;
    /**
     * One decoder shared by every frame; it is cleared only in the constructor, so any state it
     * keeps carries across frames.
     */
    private Adpcm adpcm = new Adpcm();

    private Handler mTestHandler;       // 테스트 모드에서 분석 데이터 전달용

    // CSV 파일 경로 (시작 시 한번만 생성)
    private String mFilePath;

    /**
     * Fixes the CSV path once from the construction time, so every report from this renderer
     * appends to the same file.
     */
    public AudioRenderer() {
        adpcm.clear();
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        mFilePath = StorageHelper.getExternalFilesDir()+ "/test/Speaker_Test_" + formatter.format(date) + ".csv";
    }

    public void setQueue(Queue<byte[]> queue) {
        dataQueue = queue;
    }

    /**
     * Divides the level by 10 for both channels, e.g. 7 becomes 0.7; before run() creates the
     * track the call has no effect.
     */
    public void setIntercomVolume(int volume) {
        if (mAudioTrack != null)
            mAudioTrack.setStereoVolume((float)volume / 10, (float)volume / 10);
    }

    @Override
    public void run() {
        log.print("[Intercom][AudioRenderer] run()");

        // Every decoded frame has exactly this many samples, and inputBuffer is allocated once and
        // reused by each message.
        int frameSize = IntercomManager.getInstance().getAudioFrameSize();
        log.d("frameSize: " + frameSize);
        short[] inputBuffer = new short[frameSize];

        // The 9600-byte buffer holds 4800 16-bit mono samples, which is 600 ms at 8000 Hz.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                9600, AudioTrack.MODE_STREAM);
        // Starts at the shared current volume divided by 10, the same scale setIntercomVolume
        // uses.
        float curVolume = SoundControlManager.mCurVolume;
        mAudioTrack.setStereoVolume((float)curVolume / 10, (float)curVolume / 10);
        mAudioTrack.play();

        // Initial flag values come from a blocking property read; later changes arrive through the
        // listener below, and a missing or non-true value turns the flag off.
        DEBUG = "true".equalsIgnoreCase(SystemProperty.getInstance().getBlocking("persist.urc.config.aec.debug").value);
        DEBUG_TEST = "true".equalsIgnoreCase(SystemProperty.getInstance().getBlocking("persist.urc.config.inter.test").value);

        SystemProperty.OnChangedListener listener = new SystemProperty.OnChangedListener() {
            @Override
            public void onChanged(String key, List<String> values) {
                if("persist.urc.config.aec.debug".equals(key)) {
                    DEBUG = (null != values) && !values.isEmpty() && ("true".equalsIgnoreCase(values.get(0)));
                }
                else if("persist.urc.config.inter.test".equals(key)) {
                    DEBUG_TEST = (null != values) && !values.isEmpty() && ("true".equalsIgnoreCase(values.get(0)));
                }
            }
        };
        // Registered for the life of the loop and removed after Looper.loop() returns.
        SystemProperty.getInstance().addOnChangedListener(listener);

        // The handler is created after prepare() so it binds to this thread's looper and all
        // frames are processed on this thread.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only logs; the frame is still processed if this ever runs on the main thread.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    log.print("[Intercom][AudioRenderer] Main Thread ....");
                }

                switch (msg.what) {
                    case AUDIO_ENCODER:
                        // Held for the whole frame; the finally releases it even when a stale
                        // frame breaks out of the switch early.
                        mLock.lock();
                        try {
                            AudioMessage audioMsg = (AudioMessage) msg.obj;

                            final byte[] data = audioMsg.getBuffer();
                            if (DEBUG_TEST || IntercomManager.getInstance().isIntercomActive()) {
                                final int dataLength = audioMsg.getLength();
                                final long inputTime = audioMsg.getTime();
                                final long curTime = System.currentTimeMillis();
                                final double micGain = audioMsg.getMicGain();
                                final int modelId = audioMsg.getModelId();

                                // Decodes into the shared inputBuffer, overwriting the previous
                                // frame.
                                byte2short(data, inputBuffer);

                                // The encoded bytes are queued before the delay check, so dropped
                                // stale frames are still passed on.
                                if(dataQueue != null) {
                                    dataQueue.add(data);
                                }


                                // [Test] TEST 모드에서는 오래된 오디오 버리지 않아야 함
                                if(!DEBUG_TEST) {
                                    // Uses the sender's wall-clock timestamp, e.g. sent at 1000
                                    // and handled at 1250 gives 250 ms, which is over 200 and
                                    // skips playback; the break leaves the switch, not just this
                                    // if.
                                    long inputDelayTime = (curTime - inputTime);
                                    if (inputDelayTime > 200) {
                                        log.print("[Intercom][AudioRenderer] AudioDelayTiem too long ... " +
                                                "sent:" + inputTime +
                                                ", current:" + curTime +
                                                ", diff=" + inputDelayTime
                                        );
                                        break;
                                    }
                                }

                                // Gain stages run in a fixed order and each clamps to the 16-bit
                                // range, so clipping from the boost is kept: a sample of 20000
                                // becomes 32767 after the 2.17 boost, then 16383 if mic and
                                // speaker gain multiply to 2.
                                if (TCApp.getInstance().getTCCore().MODEL.mID != 36873) {
                                    playVolumeUp(inputBuffer);
                                }
                                calibrateVolume(inputBuffer, micGain);
                                playVolumeControl(inputBuffer, modelId);

                                // Snapshot of the scaled frame used only by the debug window
                                // below.
                                short[] buffer = new short[1600];
                                System.arraycopy(inputBuffer, 0, buffer, 0, inputBuffer.length);

                                int vadLength = inputBuffer.length;
                                int offset = 0;
                                // AudioTrack이 모두 쓸 때까지 반복
                                while (offset < vadLength) {
                                    // write may accept fewer samples than asked, so it is repeated
                                    // until the whole frame is queued or it returns an error code.
                                    int numWritten = mAudioTrack.write(inputBuffer, offset, vadLength - offset);
                                    if (numWritten < 0) {
                                        log.print("[Intercom][AudioRenderer] write error : " + numWritten);
                                        // This break leaves only the write loop; the rest of the
                                        // frame, including the debug statistics, still runs.
                                        break;
                                    }
                                    offset += numWritten;
                                }

                                // [Test] AEC DEBUG 만을 위한 소스 (아래)
                                if (DEBUG) {
                                    // Once full, the window slides by 1600 samples: the newest
                                    // 22400 move to the front and frameSize new samples fill from
                                    // index 22400, which exactly fills the window when frameSize
                                    // is 1600.
                                    if (mBufferInputLength >= 24000) {
                                        int start = 800 * 2;
                                        short[] tmp_array = new short[22400];
                                        System.arraycopy(mReadBuffer, start, tmp_array, 0, tmp_array.length);
                                        System.arraycopy(tmp_array, 0, mReadBuffer, 0, tmp_array.length);
                                        System.arraycopy(buffer, 0, mReadBuffer, tmp_array.length, frameSize);
                                    }
                                    else {
                                        // Until full, frames are appended in order; with
                                        // 1600-sample frames the window fills after 15 frames.
                                        System.arraycopy(buffer, 0, mReadBuffer, mBufferInputLength, frameSize);
                                        mBufferInputLength = mBufferInputLength + buffer.length;
                                    }


                                    // Counts encoded bytes, not samples, so the report rate
                                    // depends on the encoded frame size.
                                    mInLength += data.length;
                                    // A report needs a full window and at least 8000 encoded bytes
                                    // since the previous one.
                                    if (mBufferInputLength >= 24000 && mInLength >= 8000) {
                                        mInLength = 0;
                                        double rms;
                                        double db;
                                        double avg;
                                        double absAvg;
                                        double peakAbsAvg;

                                        double sum_Square = 0.0;
                                        double sum_Value = 0.0;
                                        double sum_Abs = 0.0;
                                        double sum_PeakAbs = 0.0;

                                        int peak_Count = 0;
                                        // All statistics cover the whole 24000-sample window, not
                                        // just the latest frame.
                                        int Samples = mReadBuffer.length;

                                        // [Test] 로컬 변수로 로깅 정보 저장
                                        for (short sample : mReadBuffer) {
                                            // RMS 용 (제곱합)
                                            sum_Square += (double) sample * (double) sample;
                                            // Avg  용 (대수합)
                                            sum_Value += (double) sample;
                                            // absAvg  용 (절대값 합)
                                            sum_Abs += Math.abs((double) sample);
                                        }

                                        // [Test] Peak Average 계산을 위한 루프
                                        for (int i = 0; i < Samples; i++) {
                                            // 윈도우의 경계를 넘지 않도록 (양 끝 샘플 제외)
                                            if (i > 0 && i < Samples - 1) {
                                                // 양옆 샘플보다 절댓값이 큰 경우 - 로컬 맥시멈
                                                double previous_sample = (double) Math.abs(mReadBuffer[i - 1]);
                                                // A peak is a sample whose absolute value is
                                                // strictly above both neighbours, e.g. magnitudes 3,
                                                // 5, 4 count 5; equal neighbours and the first and
                                                // last samples never count.
                                                double current_sample = (double) Math.abs(mReadBuffer[i]);
                                                double next_sample = (double) Math.abs(mReadBuffer[i + 1]);
                                                if (previous_sample < current_sample && next_sample < current_sample) {
                                                    sum_PeakAbs += current_sample;
                                                    peak_Count++;
                                                }
                                            }
                                        }

                                        // [Test] 최종 결과 계산
                                        rms = Math.sqrt(sum_Square / (double) Samples);
                                        // A silent window gives rms 0, and Math.log10(0) is
                                        // negative infinity, which is what gets logged and
                                        // written.
                                        db = 20 * Math.log10(rms);
                                        avg = sum_Value / (double) Samples;
                                        absAvg = sum_Abs / (double) Samples;

                                        // With no local peak the average is reported as 0 rather
                                        // than dividing by zero.
                                        if (peak_Count > 0) {
                                            peakAbsAvg = sum_PeakAbs / (double) peak_Count;
                                        } else {
                                            peakAbsAvg = 0.0;
                                        }

                                        // [Test] 최종 시간 기록
                                        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                                        Log.i("Intercom", "20000 rms : " + rms + " | db : " + db + " | avg : " + avg + " | absAvg : " + absAvg + " | peakAbsAvg : " + peakAbsAvg);

                                        // [Test] CSV 파일에 db 데이터 저장
                                        FileWriter fw = null;
                                        BufferedWriter bw = null;
                                        try {
                                            // Append mode keeps earlier reports; each report opens
                                            // and closes the file once.
                                            fw = new FileWriter(mFilePath, true); // true: 이어쓰기
                                            bw = new BufferedWriter(fw);

                                            // Each row holds time, rms, dB, average, absolute
                                            // average and peak average, with dB to one decimal and
                                            // the rest to three; the row begins with an apostrophe
                                            // before the time.
                                            bw.write("'" + currentTime + "," + String.format("%.3f", rms)
                                                    + "," + String.format("%.1f", db)
                                                    + "," + String.format("%.3f", avg)
                                                    + "," + String.format("%.3f", absAvg)
                                                    + "," + String.format("%.3f", peakAbsAvg));
                                            bw.newLine();

                                        } catch (Exception e) {
                                            // Write failures are only printed, so playback
                                            // continues without that CSV row.
                                            e.printStackTrace();
                                        } finally {
                                            if (bw != null) {
                                                try {
                                                    bw.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (fw != null) {
                                                try {
                                                    fw.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // [Test] UI 그래프 업데이트 (테스트용 핸들러)
                                        if (mTestHandler != null) {
                                            String finalCurrentTime = currentTime;
                                            double finalRms = rms;
                                            double finalDb = db;
                                            double finalAvg = avg;
                                            double finalAbsAvg = absAvg;
                                            double finalPeakAbsAvg = peakAbsAvg;

                                            // Message what 0 carries the same values as the CSV
                                            // row to the thread that owns the test handler.
                                            mTestHandler.obtainMessage(0, new AudioRecorder.AudioAnalysisData(
                                                    finalCurrentTime,
                                                    finalRms,
                                                    finalDb,
                                                    finalAvg,
                                                    finalAbsAvg,
                                                    finalPeakAbsAvg
                                            )).sendToTarget();
                                        }
                                    }
                                }
                                // [Test] AEC DEBUG 관련 소스 끝
                            } else {
                                // Inactive frames are still queued but are neither decoded nor
                                // written to the track.
                                log.print("[Intercom][AudioRenderer] intercom inactive .... ");
                                if (dataQueue != null)
                                    dataQueue.add(data);
                            }
                        }
                        finally {
                            mLock.unlock();
                        }
                        break;
                }
            }
        };
        // Blocks here handling frames until this looper is quit; the cleanup below runs only after
        // that.
        Looper.loop();

        log.print("[Intercom][AudioRenderer] exit loop ..." + handler.getLooper());

        mAudioTrack.flush();
        mAudioTrack.stop();
        mAudioTrack.release();

        // Removing the listener stops property changes from reaching this finished renderer.
        SystemProperty.getInstance().removeOnChangedListener(listener);
    }

    /**
     * Divides out the combined mic and speaker gain: micGain 2.0 and speakerGain 1.0 give a ratio
     * of 0.5, so 1000 becomes 500; a product of exactly 1.0 leaves the frame untouched and a
     * product of 0 silences it.
     */
    private void calibrateVolume(short[] inputBuffer, double micGain) {
        // to Even micGain and speakerGain
        double speakerGain = IntercomManager.getInstance().getSpeakerGain();
        double multiVal = micGain * speakerGain;
        if (multiVal == 1.0)
            return;

        double volRatio = 0.0;
        if (multiVal != 0.0)
            volRatio = 1.0 / multiVal;

        for (int i = 0; i < inputBuffer.length; i++) {
            int val = (int) (inputBuffer[i] * volRatio);

            // Clamps to the 16-bit range before the narrowing cast, which would otherwise wrap
            // loud samples to the opposite sign.
            val = val > Short.MAX_VALUE ? Short.MAX_VALUE : val < Short.MIN_VALUE ? Short.MIN_VALUE : val;
            inputBuffer[i] = (short) val;
        }
    }

    /**
     * Applies a fixed 2.17 boost with clamping, e.g. 1000 becomes 2170 and 20000 saturates at
     * 32767.
     */
    private void playVolumeUp(short[] inputBuffer) {

        int val = 0;
        final double ratio = 2.17;

        for (int i = 0; i < inputBuffer.length; i++) {
            val = (int) (inputBuffer[i] * ratio);

            val = val > Short.MAX_VALUE ? Short.MAX_VALUE : val < Short.MIN_VALUE ? Short.MIN_VALUE : val;
            inputBuffer[i] = (short) val;
        }
    }

    /**
     * Halves the frame only when this device's model matches 0xC208 and the sender's model id is
     * one of the two listed; otherwise ratio stays 1.0 and the loop is skipped.
     */
    private void playVolumeControl(short[] inputBuffer, int modelId) {
        float ratio = 1.0f;

        if(TCCore.MODEL.mID == 0xC208) {
            if(modelId == 50432 || modelId == 36876) {
                ratio = 0.5f;
            }

        }

        if(ratio != 1.0f) {
            for (int i = 0; i < inputBuffer.length; i++) {
                int n = (int)(inputBuffer[i] * ratio);
                if(n > Short.MAX_VALUE) {
                    n = Short.MAX_VALUE;
                }
                else if(n < Short.MIN_VALUE){
                    n = Short.MIN_VALUE;
                }
                inputBuffer[i] = (short) n;
            }
        }
    }

    /**
     * Widens each byte to one short with its sign kept, e.g. 0xFF gives -1; bytes are not paired
     * into 16-bit samples.
     */
    public short[] byteArrayToShortArray(byte[] byteArray){
        int n = byteArray.length;
        short[] inputBuffer = new short[n];
        for (int i = 0; i < n; i ++){
            inputBuffer[i] = (short) byteArray[i];
        }
        return inputBuffer;

    }

    /**
     * Fills all inputBuffer.length samples by ADPCM-decoding the encoded bytes with the shared
     * decoder.
     */
    private void byte2short(byte[] bytes, short[] inputBuffer) {
        adpcm.decode(bytes,inputBuffer,0,inputBuffer.length);
    }

    /**
     * Takes the mean absolute value of the loudest of four equal groups and mutes the whole frame
     * when it is below 450; samples left over when the length is not a multiple of 4 are ignored.
     * For 1600 samples each group has 400, so a loudest sum of 160000 gives 400 and mutes the
     * frame.
     */
    private void vad(short[] inputBuffer) {
        int group = 4;
        int group_size = inputBuffer.length / group;
        int start_index = 0;
        int m = 0; // max value of sum of group
        for (int i = 0; i < group; i++) {
            int sum = 0;
            for (int k = 0; k < group_size; k++) {
                sum += Math.abs(inputBuffer[start_index]);
                start_index++;
            }
            m = Math.max(m, sum);
        }

        int av = m / group_size;
        log.print("[Intercom][AudioRenderer]  m = " + av + "sum = ");
        int limit = 450;
        if (av < limit) {
            vadCounter++;
            Arrays.fill(inputBuffer, (short)0);
            log.print("[Intercom][AudioRenderer]  mute ... count : " + vadCounter);
            if (vadCounter > 3) {
                vadCounter = 4;
            }
        } else {
            vadCounter = 0;
        }
    }


    /**
     * Returns the CSV path fixed at construction, whether or not a report has been written yet.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * A null handler stops statistics from being posted, while the CSV file is still written when
     * DEBUG is on.
     */
    public void setTestHandler(Handler handler) {
        mTestHandler = handler;
    }
}
