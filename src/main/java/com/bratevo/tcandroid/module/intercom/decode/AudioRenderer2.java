/*
 * Runs a playback thread that takes AudioMessage packets from a queue supplied through setQueue,
 * which has to be set before the thread starts because run reads it on every pass. Each packet is
 * ADPCM-decoded into one frame of 16-bit samples and cut into 80-sample blocks. When the app echo
 * canceller is enabled, each block is also handed to AcousticEchoProcess as its renderer
 * reference, scaled by the AEC gain. Each block is then scaled by the speaker gain and written to
 * a voice-call AudioTrack at 8 kHz mono. The debug, AEC and gain properties are re-read each pass,
 * so changes take effect from the next packet; interrupting the thread ends the loop and releases
 * the track.
 */
package com.bratevo.tcandroid.module.intercom.decode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.norlebex.intercom.process.AcousticEchoProcess;
import com.bratevo.tcandroid.module.intercom.encode.Adpcm;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SoundControlManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Queue;

/**
 * @brief : AudioTrack 이용 스피커로 출력
 **/

public class AudioRenderer2 extends Thread {
    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * These three values feed both getMinBufferSize and the AudioTrack constructor, so the size
     * query describes the same stream the track plays.
     */
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioTrack mAudioTrack;
    private Queue<AudioMessage> dataQueue;
    private IntercomManager mIntercomManager = IntercomManager.getInstance();
    public volatile Handler handler;

    /**
     * Count of consecutive quiet frames seen by vad, kept between 0 and 4.
     */
    private int vadCounter = 0;

    private Adpcm adpcm = new Adpcm();

    /**
     * Built once in the constructor and only handed out by getFilePath; nothing in this class
     * writes to the path.
     */
    private String mFilePath;// 파일 재생 목적

    private Handler mTestHandler;


    /**
     * Resets the ADPCM decoder before any packet is decoded, then builds a CSV path stamped with
     * the creation time under the external files directory's test folder.
     */
    public AudioRenderer2() {
        adpcm.clear();

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        mFilePath = StorageHelper.getExternalFilesDir() + "/test/Speaker_Test_" + sdf.format(date) + ".csv";
    }

    /**
     * The renderer thread reads this queue while the producer fills it, so the same queue object
     * is shared between the two threads.
     */
    public void setQueue(Queue<AudioMessage> dataQueue) {
        this.dataQueue = dataQueue;
    }

    /**
     * The volume is divided by ten to get a linear gain, so 7 gives 0.7 on each channel; until run
     * has created the track, the call has no effect.
     */
    public void setIntercomVolume(int volume) {
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(((float) volume / 10), ((float) volume / 10));
        }
    }

    /**
     * @brief : Audio 출력 Thread
     **/
    @Override
    public void run() {
        // -19 is Android's THREAD_PRIORITY_URGENT_AUDIO level.
        android.os.Process.setThreadPriority(-19);
        log.print("[Intercom][AudioRenderer2] run()");

        int frameSize = IntercomManager.getInstance().getAudioFrameSize();
        log.i("AudioInfo AudioRenderer2 frameSize : " + frameSize);
        int minBufferSize;
        int bufferCount = 3;
        int bufferSize = 0;

        // 버퍼 개수는 시스템 프로퍼티로 변경 가능 (기본 3)
        try {
            // A value that fails to parse throws, gets logged, and leaves bufferCount at 3.
            String k = SystemProperty.getInstance().getBlocking("persist.urc.cfg.itc.buf.count").value;
            if (!TextUtils.isEmpty(k)) {
                bufferCount = Integer.parseInt(k);
            }
        } catch (Exception e) {
            log.printStackTrace(e);
        }

        minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL,
                ENCODING);
        log.i("AudioInfo AudioRenderer2 minBufferSize : " + minBufferSize);

        // Byte size of one frame of 16-bit samples, e.g. 160 samples give 320.
        int bytePerSample = frameSize * 2;

        // buffer 크기를 audio frame size 단위로 정렬(올림)
        int numTemp = (minBufferSize / bytePerSample) + ((minBufferSize % bytePerSample) > 0 ? 1 : 0);
        // Example: if the minimum is 1240 and a frame is 320 bytes, 1240 / 320 is 3 with remainder
        // 280, so numTemp is 4 and the size becomes 1280; with three buffers bufferSize is 3840.
        minBufferSize = bytePerSample * numTemp;
        bufferSize = minBufferSize * bufferCount;
        log.i("AudioInfo AudioRenderer2 BufferSize change : " + bufferSize);
        // AudioTrack 생성
        mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                CHANNEL, ENCODING, bufferSize, AudioTrack.MODE_STREAM);

        // Starts at the same divide-by-ten scale that setIntercomVolume uses.
        float vol = SoundControlManager.mCurVolume;
        mAudioTrack.setStereoVolume((vol / 10), (vol / 10));
        mAudioTrack.play();


        byte[] buffer;
        short[] audioData = new short[frameSize];
        int i = 0;
        int min, max, tempMin, tempMax, tempMin2 = 0, tempMax2 = 0;
        short[] tempShorts = new short[80];

        AcousticEchoProcess aep = AcousticEchoProcess.getInstance();
        aep.initRenderer();

        int queueSize;
        // underrunCount caches the track's running underrun total, so only the growth since the
        // last pass is logged.
        int underrunDiff = 0;
        int underrunCount = 0;
        short[] tmpAudioData2 = new short[80];

        while (!isInterrupted()) {
            try {
                boolean isDebug = mIntercomManager.getPropertyDebugLog();
                boolean appAep = mIntercomManager.getPropertyIsEnableAppAep();
                double aecGain = mIntercomManager.getPropertyAecGain();
                double curSpkGain = mIntercomManager.getPropertySpeakerGain();

                queueSize = dataQueue.size();

                // getUnderrunCount exists only from API 24, so older devices log just the queue
                // size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (isDebug) {
                        log.i("AudioInfo Player queueSize : " + queueSize + ", underrunCount : " + underrunCount);
                    }
                    if (underrunCount != mAudioTrack.getUnderrunCount()) {
                        underrunDiff = mAudioTrack.getUnderrunCount() - underrunCount;
                        underrunCount = mAudioTrack.getUnderrunCount();
                        log.e("AudioInfo Player underrunDiff : " + underrunDiff + ", underrunCount : " + underrunCount);
                    }
                } else if (isDebug) {
                    log.i("AudioInfo Player queueSize : " + queueSize);
                }

                if (queueSize > 0) {
                    AudioMessage data = dataQueue.poll();
                    buffer = data.getBuffer();
                    data.getMicGain();
                    data.getModelId();
                } else {
                    log.i("AudioInfo Player dataQueue.size() <= 0 : " + queueSize + ", Thread sleep 10ms.");
                    try {
                        // Sleeping avoids spinning on an empty queue. When sleep throws it clears
                        // the interrupt flag, so this break is what ends the thread; continuing
                        // would leave isInterrupted false.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        log.printStackTrace(e);
                        break;
                    }
                    continue;

                }

                /*********************************
                 short 단위 decoding
                 *******************************/
                try {
                    byte2short(buffer, audioData);
                } catch (Exception e) {
                    log.printStackTrace(e);

                    // audio 데이터가 깨졌으면 무음데이터로 재생해준다.
                    Arrays.fill(audioData, (short) 0);
                }

                // Minimum and maximum start at 0, so min is never above 0 and max never below it;
                // they are filled only in debug mode and reused as the AEC and speaker figures
                // when that gain is 1.0.
                int oriMin = 0;
                int oriMax = 0;
                if (isDebug) {
                    min = 0;
                    max = 0;
                    for (i = 0; i < audioData.length; i++) {
                        min = Math.min(audioData[i], min);
                        max = Math.max(audioData[i], max);
                    }
                    oriMin = min;
                    oriMax = max;
                }

                min = 0;
                max = 0;
                tempMin = 0;
                tempMax = 0;
                tempMin2 = 0;
                tempMax2 = 0;
                // Blocks of 80 samples, the count passed to putRendererData; a 160-sample frame
                // gives two blocks, and samples past the last full block are not written.
                for (i = 0; i < audioData.length / 80; i++) {
                    System.arraycopy(audioData, i * 80, tempShorts, 0, 80);

                    if (appAep) {
                        if (aecGain == 1.0) {
                            aep.putRendererData(tempShorts, 80);
                            if (isDebug) {
                                tempMin2 = oriMin;
                                tempMax2 = oriMax;
                            }
                        } else {
                            // A non-unity AEC gain is applied to a copy, so tempShorts keeps the
                            // decoded level for playback.
                            System.arraycopy(tempShorts, 0, tmpAudioData2, 0, 80);
                            echoVolumeControl(tmpAudioData2, aecGain);
                            if (isDebug) {
                                for (int t = 0; t < tmpAudioData2.length; t++) {
                                    tempMin2 = Math.min(tmpAudioData2[t], tempMin2);
                                    tempMax2 = Math.max(tmpAudioData2[t], tempMax2);
                                }
                            }
                            aep.putRendererData(tmpAudioData2, 80);
                        }
                    }

                    // This scales in place, so the echo reference has to be taken before it, or
                    // the canceller would receive the speaker gain too.
                    playVolumeControl(tempShorts, curSpkGain);
                    if (isDebug) {
                        if (curSpkGain != 1.0) {
                            for (int l = 0; l < tempShorts.length; l++) {
                                tempMin = Math.min(tempShorts[l], tempMin);
                                tempMax = Math.max(tempShorts[l], tempMax);
                            }
                        } else {
                            tempMin = oriMin;
                            tempMax = oriMax;
                        }

                    }

                    for (int k = 0; k < tempShorts.length; ) {
                        // write counts shorts, not bytes, and may write fewer than asked; k
                        // advances until the block is done, and a negative error code drops the
                        // rest of the block.
                        int wroteBytes = mAudioTrack.write(tempShorts, k, tempShorts.length - k);
                        if (wroteBytes < 0) {
                            log.e("AudioInfo Player write error : " + wroteBytes);
                            break;
                        }
                        k += wroteBytes;
                    }
                }

                if (isDebug) {
                    log.print("[Intercom][AudioRenderer2][Debug] " + "oriMin : " + String.format("%6d", oriMin)
                            + ", oriMax : " + String.format("%5d", oriMax) + ", aecMin : "
                            + String.format("%6d", tempMin2) + ", aecMax : " + String.format("%5d", tempMax2) + ", spkMin : "
                            + String.format("%6d", tempMin) + ", spkMax : " + String.format("%5d", tempMax));
                }
            } catch (Exception e) {
                // Any other failure is logged and the loop goes on to the next packet.
                log.printStackTrace(e);

            }
        }

        // Reached after an interrupt; run created the track, so it also flushes, stops and
        // releases it.
        mAudioTrack.flush();
        mAudioTrack.stop();
        mAudioTrack.release();

    }

    /**
     * Undoes the combined mic and speaker gain by dividing by it: micGain 2.0 with speaker gain
     * 1.0 gives 0.5, so 1000 becomes 500. A combined gain of 1.0 returns at once, and a combined
     * gain of 0.0 stays 0 and silences the buffer.
     */
    private void calibrateVolume(short[] buffer, double micGain) {
        double micGains = micGain * mIntercomManager.getSpeakerGain();  //mic Gain * Spk Gain
        if (micGains == 1.0) {
            return;
        }
        if (micGains != 0.0) {
            micGains = 1 / micGains;
        }

        for (int i = 0; i < buffer.length; i++) {
            //short 값의 범위를 넘는 값 예외처리
            int value = (int) (buffer[i] * micGains);
            if (value > 32767) {
                value = 32767;
            } else if (value < -32768) {
                value = -32768;
            }
            buffer[i] = (short) value;
        }
    }

    /**
     * Fixed boost of 2.17 with clamping: 20000 becomes 43400 and is held at 32767.
     */
    private void playVolumeUp(short[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            //short 값의 범위를 넘는 값 예외처리
            int value = (int) (buffer[i] * 2.17);
            if (value > 32767) {
                value = 32767;
            } else if (value < -32768) {
                value = -32768;
            }
            buffer[i] = (short) value;
        }
    }

    /**
     * Multiplies each sample by spkGain, truncates toward zero and clamps to the 16-bit range:
     * with 1.5, 30000 gives 32767 and -3 gives -4.5, then -4.
     */
    private void playVolumeControl(short[] buffer, double spkGain) {
        if (spkGain == 1.0) {
            return;
        }

        for (int i = 0; i < buffer.length; i++) {
            double temp = buffer[i];
            temp *= spkGain;

            //short 값의 범위를 넘는 값 예외처리
            int value = (int) temp;
            if (value > 32767) {
                value = 32767;
            } else if (value < -32768) {
                value = -32768;
            }
            buffer[i] = (short) value;
        }
    }

    /**
     * Widens each signed byte on its own into one short, so 0xFF becomes -1; bytes are not paired
     * into 16-bit samples.
     */
    public short[] byteArrayToShortArray(byte[] buffer) {
        int size = buffer.length;
        short[] shorts = new short[size];
        for (int i = 0; i < size; i++) {
            shorts[i] = (short) buffer[i];
        }
        return shorts;
    }


    /**
     * @brief : Byte 단위의 buffer를 short 단위의 audio 데이터로 변경
     **/
    private void byte2short(final byte[] buffer, short[] audioData) {
        int length = audioData.length;
        // audioData's length is passed to decode as the sample count, so the caller's frame size
        // sets how many samples come out.
        adpcm.decode(buffer, audioData, 0, length);
    }

    /**
     * @brief : 일정 이하의 값 처리
     **/
    private void vad(short[] b) {
        long sum = 0;
        int m;
        // Four equal quarters; b needs at least four samples, since a count of zero makes the
        // division below throw, and samples past four times count are ignored.
        int count = b.length / 4;
        int index = 0;
        int tempMax = 0;
        for (int j = 0; j < 4; j++) {
            sum = 0;
            for (int i = 0; i < count; i++) {
                sum += Math.abs(b[index]);
                index++;
            }
            tempMax = Math.max(tempMax, (int) sum);
        }
        // m is the mean absolute level of the loudest quarter: 160 samples give count 40, and
        // quarter sums 10000, 20000, 5000 and 8000 give 20000 / 40 = 500, which is not muted.
        m = tempMax / count;
        log.print("[Intercom][AudioRenderer2]  m = " + m + "sum = ");
        if (m < 450) {
            // A quiet frame is zeroed in place and counted; a loud one resets the count.
            vadCounter++;
            Arrays.fill(b, (short) 0);
            log.print("[Intercom][AudioRenderer2]  mute ... count : " + vadCounter);

            // vadCounter 오버플로우 방지
            if (vadCounter > 3) {
                vadCounter = 4;
            }
        } else {
            vadCounter = 0;
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setTestHandler(Handler mTestHandler) {
        this.mTestHandler = mTestHandler;
    }

    /**
     * Same clamped scaling as playVolumeControl, kept separate so the echo reference uses its own
     * AEC gain.
     */
    private void echoVolumeControl(short[] buffer, double spkGain) {
        if (spkGain == 1.0) {
            return;
        }

        for (int i = 0; i < buffer.length; i++) {
            double temp = buffer[i];
            temp *= spkGain;

            //short 값의 범위를 넘는 값 예외처리
            int value = (int) temp;
            if (value > 32767) {
                value = 32767;
            } else if (value < -32768) {
                value = -32768;
            }
            buffer[i] = (short) value;
        }
    }
}
