/*
 * Captures 8 kHz mono 16-bit microphone audio on its own thread and sends it out one frame at a
 * time. run reads 80-sample chunks into a frame and can apply mic gain and the AcousticEchoProcess
 * echo step. It then silences quiet frames against a VAD threshold, low-pass filters,
 * ADPCM-encodes into a packet buffer and passes it to AudioRTPPacketSender. Tuning values come
 * from IntercomManager properties and are re-read every frame, while OS effect toggles arrive
 * through a property listener that rebuilds the effects on the live recorder. The loop runs only
 * while startThread has set isStart and stopThread has not cleared it; on exit the recorder, codec
 * registers, listener and effects are restored or released.
 */
package com.bratevo.tcandroid.module.intercom.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.text.TextUtils;
import android.util.Log;

import com.norlebex.intercom.process.AcousticEchoProcess;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.module.intercom.rtsp.server.AudioRTPPacketSender;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * A capture thread that can be started once; the recorder, effects and saved codec register values
 * it sets up in run are torn down in run's finally block.
 */
public class AudioRecorder2 extends Thread{

    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Used both for AudioRecord setup and in the LPF coefficient math, so changing it alters the
     * capture rate and the filter response together.
     */
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord mAudioRecord;
    /**
     * Set only after startRecording succeeds and cleared by whichever of run's finally block or
     * releaseAudioRecord stops the recorder first, so stop and release happen once.
     */
    private boolean isStartRecording = false;
    /**
     * Volatile because startThread and stopThread are called from other threads while run checks
     * it before each frame.
     */
    private volatile boolean isStart = false;

    private AudioRTPPacketSender rtpPacket;

    private IntercomManager mIntercomManager = IntercomManager.getInstance();

    private AcousticEchoProcess mAep = AcousticEchoProcess.getInstance();

    /**
     * One encoder for the whole session, cleared once here before any frame is encoded, then fed
     * every frame in order by short2byte.
     */
    private Adpcm mAdpcm;
    /**
     * Built once in the constructor from the external files directory and the construction time
     * formatted as yyyyMMdd_HHmmss; getFilePath returns it.
     */
    private String mFilePath;

    private AcousticEchoCanceler mAcousticEchoCanceler;
    private AutomaticGainControl mAutomaticGainControl;
    private NoiseSuppressor mNoiseSuppressor;

    /**
     * Plain value holder for level statistics; the two-argument constructor leaves timestamp null
     * and avg, absAvg and peakAbsAvg at 0.
     */
    public static class AudioAnalysisData {
        public String timestamp;
        public double rms;    // 均方根值
        public double db;     // 分貝值
        public double avg;
        public double absAvg; // 絕對值平均
        public double peakAbsAvg;

        public AudioAnalysisData(double rms, double db) {
            this.rms = rms;
            this.db = db;
        }

        public AudioAnalysisData(String timestamp, double rms, double db, double avg, double absAvg, double peakAbsAvg) {
            this.timestamp = timestamp;
            this.rms = rms;
            this.db = db;
            this.avg = avg;
            this.absAvg = absAvg;
            this.peakAbsAvg = peakAbsAvg;
        }
    }

    /**
     * Builds the packet sender for the given session; no audio resources are touched until run.
     */
    public AudioRecorder2(SessionManager s){

        rtpPacket = new AudioRTPPacketSender(s);
        mAdpcm = new Adpcm();
        mAdpcm.clear();

        Date now = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        mFilePath = StorageHelper.getExternalFilesDir() + "/test/Mic_Test_" + formatter.format(now) + ".csv";
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        log.d("[Intercom][AudioRecorder2]~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ AudioRecorder2() start");

        // Saved codec register values, filled by initCodecRegister; an entry stays null when its
        // read fails or no change was made, and restoreCodecRegister skips null entries.
        String[] register = new String[4];
        boolean isVoice = TCCore.MODEL.isVoice;

        // Only model 36877 reads the boot version and may reprogram codec registers; a parse
        // failure in any part is logged by the catch below and leaves the registers untouched.
        if (TCCore.MODEL.mID == 36877) {
            try {
                String osVersion = SystemProperty.getInstance().getBlocking("ro.build.boot.version").value;
                if (!TextUtils.isEmpty(osVersion)) {
                    String[] versions = osVersion.split("\\.");
                    for (int i = 0; i < versions.length; i++) {
                        Log.i(TAG, "OS versions [" + i + "] : " + versions[i]);
                    }

                    // The branches pass when the major part is above 0, else when the minor part
                    // is above 1, else when the patch part is at least 30. Example: "0.1.30" gives
                    // 0, 1 and 30 and writes the registers; "0.1.29" does not; "0.2.0" does,
                    // whatever its patch. A version with fewer than three parts never writes.
                    if (versions.length >= 3) {
                        int version1 = Integer.parseInt(versions[0].trim());
                        int version2 = Integer.parseInt(versions[1].trim());
                        int version3 = Integer.parseInt(versions[2].trim());
                        if (version1 > 0) {
                            initCodecRegister(register);
                        } else if (version2 > 1) {
                            initCodecRegister(register);
                        } else if (version3 >= 30){
                            initCodecRegister(register);
                        }
                    }
                }
            } catch (Exception e) {
                log.printStackTrace(e);
            }
        }

        // OS effect flags are read once here; later changes reach the recorder through
        // mPropertyBroadcastListener instead.
        boolean aec = mIntercomManager.getPropertyIsEnableOsAec();
        boolean agc = mIntercomManager.getPropertyIsEnableOsAgc();
        boolean ns = mIntercomManager.getPropertyIsEnableOsNs();

        int bufferSize = 0;
        // Buffer multiplier, 3 unless the property holds a number; an unparsable value is logged
        // and 3 is kept.
        int count = 3;


        int framesize = IntercomManager.getInstance().getAudioFrameSize();
        log.i("AudioInfo AudioRecorder frameSize : " + framesize);

        try {
            String countStr = SystemProperty.getInstance().getBlocking("persist.urc.cfg.itc.buf.count").value;
            if (!TextUtils.isEmpty(countStr)) {
                count = Integer.parseInt(countStr);
            }
        } catch (Exception e) {
            log.printStackTrace(e);
        }

        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        Log.i(TAG, "AudioInfo AudioRecorder minBufferSize : " + bufferSize);

        // Rounds the platform minimum up to whole frames of framesize 16-bit samples (framesize*2
        // bytes), then multiplies by count. Example: a minimum of 700 bytes with framesize 160
        // gives a frame of 320 bytes; 700/320 is 2 with a remainder, so 3 frames or 960 bytes, and
        // times 3 gives 2880. framesize must be positive or this divides by zero.
        bufferSize = (bufferSize / (framesize * 2) + (bufferSize % (framesize * 2) > 0 ? 1 : 0)) * (framesize * 2) * count;
        Log.i(TAG, "AudioInfo AudioRecorder BufferSize change : " + bufferSize);

        // Model 36877 records from the plain MIC source; every other model uses
        // VOICE_COMMUNICATION.
        if (TCCore.MODEL.mID == 36877) {
            mAudioRecord = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        } else {
            mAudioRecord = new AudioRecord(android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        }
        // Effects are attached after the recorder exists because each is created on its audio
        // session id.
        setAEC(mAudioRecord, aec);
        setAGC(mAudioRecord, agc);
        setNS(mAudioRecord, ns);

        // Everything from startRecording on sits in this try, so the finally block stops the
        // recorder, restores registers, removes the listener and releases effects even when an
        // exception escapes the loop.
        try {
        mAudioRecord.startRecording();
        isStartRecording = true;

        // Packet buffer reused for every frame: short2byte encodes starting at byte 12, followed
        // by framesize/2 payload bytes and 4 more. Example: framesize 160 gives 3+1+80+12 = 96
        // bytes.
        byte audioBytes[] = new byte[3 + 1 + ((framesize / 2) * 1) + 12];

        // Holds one whole frame; chunks are copied in at x*step, so each frame refreshes only the
        // first (framesize/80)*80 samples from the microphone.
        short tmp[] = new short[framesize];
        int step = 80;
        short tmp2[] = new short[step];

        short[] fec = new short[step];

        // Collects the minimum and maximum of the filtered frame for the debug log; reset at the
        // top of each frame.
        LPF lpf = new LPF();

        // Registered only once recording has started; removed in the finally block.
        IntercomManager.getInstance().addPropertyBroadcastListener(mPropertyBroadcastListener);

        // Hangover flag for model 36877: it is 1 after a frame was silenced, which lets the next
        // frame that is quiet on average be silenced even if a peak crosses the threshold.
        int eraCount = 0;

        // Each pass builds, processes and sends one frame; the extremes start at 0, so oriMin and
        // outMin never exceed 0 and oriMax and outMax never drop below it.
        while (isStart) {
            lpf.min = 0;
            lpf.max = 0;
            short outMin = 0;
            short outMax = 0;
            short oriMin = 0;
            short oriMax = 0;

            // Tuning values are read afresh every frame, so a property change takes effect at the
            // next frame without restarting the thread.
            boolean debug = mIntercomManager.getPropertyDebugLog();
            boolean aep = mIntercomManager.getPropertyIsEnableAppAep();

            double mic = mIntercomManager.getPropertyMicGain();
            double val = mIntercomManager.getPropertyVadValue();
            double lpfVal = mIntercomManager.getPropertyLpfValue();
            double ecValue = mIntercomManager.getPropertyAecInGain();

            // framesize/step chunks per frame; with framesize 160 that is 2 chunks, landing at
            // offsets 0 and 80.
            for (int x = 0; x < (framesize / step); x++) {
                int offset2 = 0;

                while (offset2 < step) {
                    // read can return fewer samples than asked, so the loop keeps going until step
                    // samples are collected. Non-positive returns add nothing, and an error code
                    // ends capture.
                    int byteRead = mAudioRecord.read(tmp2, offset2, (step - offset2));

                    if (byteRead > 0) {
                        offset2 += byteRead;
                    } else if (byteRead < 0) {
                        // After an error the inner while ends, but the remaining chunks still call
                        // read and the frame is still processed and sent before the outer loop
                        // sees isStart false.
                        isStart = false;
                        break;
                    }
                }

                // With app echo processing on, this records the pre-gain extremes and scales by
                // mic gain clamped to the 16-bit range. It then scales by the echo input gain,
                // runs AcousticEchoProcess from tmp2 into fec and divides the mic gain back out.
                // Example with mic 2.0: sample 20000 becomes 40000, clamped to 32767.
                if (aep) {
                    for (int i=0; i<tmp2.length; i++) {
                        oriMin = (short)Math.min(tmp2[i], oriMin);
                        oriMax = (short)Math.max(tmp2[i], oriMax);

                        if (mic != 1.0) {
                            tmp2[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, tmp2[i] * mic));
                        }
                    }

                    echoVolumeControl(tmp2, ecValue);
                    mAep.processRecorder(tmp2, fec, step);

                    for(int i=0; i<fec.length; i++){
                        if (mic != 1.0) {
                            // Divides out the mic gain applied before echo processing; the cast
                            // truncates toward zero and does not clamp.
                            fec[i] = (short) (fec[i] * (1/mic));
                        }

                        outMin = (short)Math.min(fec[i], outMin);
                        outMax = (short)Math.max(fec[i], outMax);
                    }

                    // Example: x = 1 places this chunk at tmp[80..159].
                    System.arraycopy(fec, 0, tmp, x * step, step);
                } else {
                    // Without echo processing the chunk goes in unchanged, and the output extremes
                    // equal the input extremes.
                    System.arraycopy(tmp2, 0, tmp, x * step, step);

                    for (int i=0; i<tmp2.length; i++) {
                        oriMin = (short)Math.min(tmp2[i], oriMin);
                        oriMax = (short)Math.max(tmp2[i], oriMax);
                    }

                    outMin = oriMin;
                    outMax = oriMax;
                }
            }

            try {
                // Mean absolute sample over the whole frame, using integer division, compared
                // against the VAD threshold below. Example: 160 samples summing to 16000 give avg
                // 100.
                int sum = 0;
                for (int i = 0; i < tmp.length; i++) {
                    sum += Math.abs(tmp[i]);
                }
                int avg = sum / tmp.length;

                // silence the frame when its average level stays under the VAD threshold
                if (TCCore.MODEL.mID == 36877) {
                    // Model 36877 silences a frame when avg is under val and either the previous
                    // frame was silenced or both extremes are under val. Example with val 200: avg
                    // 150 with outMin -300 is kept when eraCount is 0 but silenced when it is 1. A
                    // kept frame with echo processing on is scaled by 1/ecValue, the inverse of
                    // the gain applied before echo processing.
                    if (avg < val && (eraCount > 0 || (Math.abs(outMin) < val && outMax < val))) {
                        Arrays.fill(tmp, (short) 0);
                        eraCount = 1;
                    } else {
                        eraCount = 0;
                        if (aep && ecValue != 0) {
                            echoVolumeControl(tmp, (1 / ecValue));
                        }
                    }
                } else if (avg < val) {
                    Arrays.fill(tmp, (short) 0);
                }

                // Filtering runs after gating, so a silenced frame still advances the shared
                // filter state; an lpfVal of 0 or less skips the filter.
                LPF(tmp, lpfVal, lpf);

                if (debug) {
                    log.d("[Intercom][AudioRecorder2][Debug] avg : " + String.format("%5d", avg) + ", oriMin : " + String.format("%6d", oriMin) + ", oriMax : " + String.format("%5d", oriMax) + ", outMin : " + String.format("%6d", outMin) + ", outMax : " + String.format("%5d", outMax) + ", lpfMin : " + String.format("%6d", lpf.min) + ", lpfMax : " + String.format("%5d", lpf.max));
                }

                // short2byte may zero the frame for mute, then ADPCM-encodes it into audioBytes
                // from byte 12 before the packet is sent.
                short2byte(tmp, 12, audioBytes);
                rtpPacket.makeRTPPacket(audioBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        } finally {
        // Skipped when releaseAudioRecord has already stopped the recorder.
        if (mAudioRecord != null && isStartRecording) {
            isStartRecording = false;
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }

        // Writes back only the registers that were saved, so a run that never reprogrammed them
        // makes no writes.
        if (TCCore.MODEL.mID == 36877) {
            restoreCodecRegister(register);
        }

        // Unregisters the listener added before the loop so later property changes no longer reach
        // this recorder.
        TCApp.getInstance().getIntercomManager().removePropertyBroadcastListener(mPropertyBroadcastListener);

        // Released last, after the recorder they were attached to.
        releaseEffects();
        }

        log.d("[Intercom][AudioRecorder2] interrupt ............................");
    }

    /**
     * Stops, releases and nulls the recorder once, so run's finally block then skips its own
     * release. It does not clear isStart; only stopThread does.
     */
    public void releaseAudioRecord() {
        if (mAudioRecord != null && isStartRecording) {
            isStartRecording = false;
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Clears the flag run checks before each frame; the current frame still finishes and is sent.
     */
    public void stopThread() {
        isStart = false;
    }

    /**
     * Must be called before or just after start(): if run reaches its loop with the flag still
     * false, it goes straight to cleanup.
     */
    public void startThread() {
        isStart = true;
    }

    /**
     * Either mute flag zeroes the caller's frame in place before encoding, so a muted frame is
     * still encoded and sent, as silence. The encoder takes sData.length samples and writes into
     * buffer starting at offset.
     */
    private void short2byte(short[] sData, int offset, byte[] buffer) {

        if(IntercomManager.getInstance() == null)
            log.d("[Intercom][AudioRecorder2] IntercomManager.getIntercomManager() is null");

        if(IntercomManager.getInstance().micMute || IntercomManager.getInstance().monitorMicMute){
            Arrays.fill(sData, (short)0);
        }

        mAdpcm.encode(sData, buffer, offset, sData.length);
    }

    /**
     * Voice check on the loudest quarter: it sums absolute samples in each of four equal quarters,
     * keeps the largest sum and divides by the quarter length. Example with 160 samples: quarter
     * sums of 2000, 6000, 1000 and 0 give 6000/40 = 150, so the frame is kept. A result under 100
     * zeroes the frame. At least 4 samples are needed, since a quarter length of 0 divides by
     * zero; samples past the four quarters are ignored.
     */
    private void vad(short[] tmp3){

        int avg = 0;
        int sum = 0;
        int cumMaxSum = 0;

        int tt=0;

        for(int i=0; i<4; i++){

            sum = 0;

            for(int j=0; j<tmp3.length/4; j++){
                sum = Math.abs(tmp3[j+tt]) + sum;
            }

            tt = tt + tmp3.length/4;

            cumMaxSum = Math.max(cumMaxSum, sum);
        }

        avg = cumMaxSum/(tmp3.length/4);

        log.print("[Intercom][AudioRecorder2]  m = " + avg + "sum = ");

        if (avg < 100) {
            vadCounter++;
            Arrays.fill(tmp3, (short) 0);
            log.print("[Intercom][AudioRecorder2]  mute ... count : " + vadCounter);

            // Caps the run of muted frames at 4, so vadCounter stays between 0 and 4; any loud
            // frame resets it.
            if (vadCounter > 3)
                vadCounter = 4;
        } else {
            vadCounter = 0;
        }
    }

    private int vadCounter = 0;
    /**
     * Static, so the LPF history is shared by every instance and carried from one frame to the
     * next, which keeps the filter continuous across frame boundaries.
     */
    private static double mPastInput = 0.0;
    private static double mPastOutput =0.0;

    private static class LPF {
        short min;
        short max;
    }

    /**
     * First-order low-pass from the bilinear transform: y = a1*(x + previous x) - a2*previous y,
     * with a1 = wc/(wc+2fs) and a2 = (wc-2fs)/(wc+2fs). Example at 1000 Hz: wc is about 6280, a1
     * about 0.282 and a2 about -0.436, and the DC gain 2*a1/(1+a2) is 1. Output is cast to short
     * without clamping; lpf, when given, tracks the filtered extremes.
     */
    private void LPF(short[] sData, double lpfValue, LPF lpf) {
        if(lpfValue <= 0) return;

        for(int i=0 ; i < sData.length ; i++){
            double input = sData[i];
            double omegaC = 2 * 3.14f * (lpfValue);
            double tmp=(omegaC + 2* SAMPLE_RATE);
            double a1 = omegaC / tmp;
            double a2 = (omegaC - 2* SAMPLE_RATE) / tmp;
            double output = a1 * input + a1 * mPastInput - a2 * mPastOutput;
            mPastInput = input;
            mPastOutput = output;
            sData[i] = (short)output;

            if (lpf != null) {
                lpf.min = (short) (Math.min(sData[i], lpf.min));
                lpf.max = (short) (Math.max(sData[i], lpf.max));
            }
        }
    }

    /**
     * Created lazily by NotchFilterInit; bandStop reads its fields, so NotchFilterInit must have
     * run first.
     */
    private IirFilter notchFilter;
    static private final double CUTOFF_GAIN = 0.1;
    static private final double SAMPLING_FREQ = 8000.0;
    static private final double CENTER_FREQ = 2500.0;
    static private final double Q_VALUE = 5;

    static private final double PI = 3.1415926;

    /**
     * Filter state: three input and three output history slots, oldest at index 0, plus the
     * derived gain and coefficients.
     */
    static private class IirFilter {

        IirFilter() {
            coefficients = new double[3];
            inputHistory = new double[3];
            outputHistory = new double[3];
        }

        double gain;
        final double[] coefficients;
        final double[] inputHistory;
        final double[] outputHistory;
        double cosOmega;
    }

    private void NotchFilterInit() {
        if (notchFilter == null) {
            notchFilter = new IirFilter();
        }

        double kappa = CUTOFF_GAIN;
        // With these constants, bandWidth = 2500/5/8000 = 0.0625 and tanArgument is about 0.196.
        // notchFactor = sqrt(0.99)/0.1, about 9.95, so gain = 1/(9.95*0.199 + 1), about 0.336, and
        // coefficients[2] is about -0.329.
        double bandWidth = CENTER_FREQ / Q_VALUE / SAMPLING_FREQ;
        double tanArgument = PI * bandWidth;
        double notchFactor;

        notchFactor = Math.sqrt(1.0 - Math.pow(kappa, 2.0)) / kappa;
        notchFilter.gain = 1.0 / (notchFactor * Math.tan(tanArgument) + 1.0);
        // cos(2 * PI * CENTER_FREQ / SAMPLING_FREQ)
        notchFilter.cosOmega = Math.cos(1.963495375);

        notchFilter.coefficients[0] = notchFilter.gain;
        notchFilter.coefficients[1] = 2.0 * notchFilter.gain * notchFilter.cosOmega;
        notchFilter.coefficients[2] = 2.0 * notchFilter.gain - 1.0;
    }

    private double bandStop(double inputValue) {
        double outputValue;

        // Shifts both histories one step so index 2 holds the newest input and outputHistory
        // indices 1 and 0 hold the last two outputs before the new one is computed as y[n] =
        // c0*x[n] - c1*x[n-1] + c0*x[n-2] + c1*y[n-1] - c2*y[n-2].
        notchFilter.inputHistory[0] = notchFilter.inputHistory[1];
        notchFilter.inputHistory[1] = notchFilter.inputHistory[2];
        notchFilter.inputHistory[2] = inputValue;
        notchFilter.outputHistory[0] = notchFilter.outputHistory[1];
        notchFilter.outputHistory[1] = notchFilter.outputHistory[2];
        notchFilter.outputHistory[2] = notchFilter.coefficients[0] * notchFilter.inputHistory[2] -
                notchFilter.coefficients[1] * notchFilter.inputHistory[1] +
                notchFilter.coefficients[0] * notchFilter.inputHistory[0] +
                notchFilter.coefficients[1] * notchFilter.outputHistory[1] -
                notchFilter.coefficients[2] * notchFilter.outputHistory[0];

        outputValue = notchFilter.outputHistory[2];
        return outputValue;
    }

    /**
     * Number of 3200-byte blocks per WAV file; it also sets the header's data size, 100*3200 =
     * 320000 bytes.
     */
    private int time = 100;

    /**
     * Splits one recording across numbered WAV files. The first call for a file writes a 44-byte
     * header, and each call while count is under time appends sData as 3200 little-endian bytes.
     * The call after the last block closes the file and moves to the next number without writing
     * its own samples. Each file therefore holds exactly time blocks, matching the header's data
     * size. sData may hold at most 1600 samples; fewer leave the rest of the block zero.
     */
    public void make_pcm_data(short[] sData) {

        int int_buffer_size = 16;

        int Channels = 1;
        int bSamplesPerSec = SAMPLE_RATE;
        int bByteRate = bSamplesPerSec * Channels * (int_buffer_size / 8);
        int bDataSize = time * 3200;
        byte[] riffHeader = new byte[]{0x52, 0x49, 0x46, 0x46};//RIFF mark
        // The RIFF chunk size counts the file minus its first 8 bytes: 320000 + 44 - 8 = 320036,
        // stored little-endian.
        byte[] chunkSize = new byte[]{(byte) ((bDataSize + 44 - 8) & 0xff), (byte) (((bDataSize + 44 - 8) >> 8) & 0xff), (byte) (((bDataSize + 44 - 8) >> 16) & 0xff), (byte) (((bDataSize + 44 - 8) >> 24) & 0xff)};//표준 제외 파일크기(바이트)
        byte[] wave = new byte[]{0x57, 0x41, 0x56, 0x45};//WAVE mark
        byte[] ft = new byte[]{0x66, 0x6d, 0x74, 0x20};//fmt 청크
        byte[] formatSize = new byte[]{0x10, 0x00, 0x00, 0x00};//포멧 크기(바이트)
        byte[] formatTag = new byte[]{0x01, 0x00};//포멧 코드 (1 PCM)
        byte[] Channel = new byte[]{(byte) (Channels & 0xff), (byte) ((Channels >> 8) & 0xff)};//채널 수
        byte[] samplesPerSec = new byte[]{(byte) (bSamplesPerSec & 0xff), (byte) ((bSamplesPerSec >> 8) & 0xff), (byte) ((bSamplesPerSec >> 16) & 0xff), (byte) ((bSamplesPerSec >> 24) & 0xff)};//프레임 레이트 (1초당 샘플 수)
        // 8000 samples × 1 channel × 2 bytes = 16000 bytes per second.
        byte[] bytesPerSec = new byte[]{(byte) (bByteRate & 0xff), (byte) ((bByteRate >> 8) & 0xff), (byte) ((bByteRate >> 16) & 0xff), (byte) ((bByteRate >> 24) & 0xff)};//1초당 바이트 수
        byte[] blockAlign = new byte[]{(byte) ((Channels * (int_buffer_size / 8)) & 0xff), (byte) (((Channels * (int_buffer_size / 8)) >> 8) & 0xff)};//블록 얼라인(바이트)
        byte[] bitsPerSample = new byte[]{(byte) (int_buffer_size & 0xff), (byte) ((int_buffer_size >> 8) & 0xff)};//비트 수 (양자화 해상도)
        byte[] dataRIFF = new byte[4];
        dataRIFF[0] = 0x64; //d 데이터 청크
        dataRIFF[1] = 0x61; //a
        dataRIFF[2] = 0x74; //t
        dataRIFF[3] = 0x61; //a
        byte[] dataSize = new byte[]{(byte) (bDataSize & 0xff), (byte) ((bDataSize >> 8) & 0xff), (byte) ((bDataSize >> 16) & 0xff), (byte) ((bDataSize >> 24) & 0xff)};//데이터 크기(바이트)

        byte[] headerData = new byte[44];

        // The pieces are laid end to end in RIFF order; the summed offsets reach 40 for the data
        // size, filling all 44 bytes.
        System.arraycopy(riffHeader, 0, headerData, 0, riffHeader.length);
        System.arraycopy(chunkSize, 0, headerData, riffHeader.length, chunkSize.length);

        System.arraycopy(wave, 0, headerData, riffHeader.length + chunkSize.length, wave.length);
        System.arraycopy(ft, 0, headerData, riffHeader.length + chunkSize.length + wave.length, ft.length);

        System.arraycopy(formatSize, 0, headerData, riffHeader.length + chunkSize.length
                + wave.length + ft.length, formatSize.length);

        System.arraycopy(formatTag, 0, headerData, riffHeader.length + chunkSize.length
                + wave.length + ft.length + formatSize.length, formatTag.length);

        System.arraycopy(Channel, 0, headerData, riffHeader.length + chunkSize.length
                + wave.length + ft.length + formatSize.length + formatTag.length, Channel.length);

        System.arraycopy(samplesPerSec, 0, headerData, riffHeader.length + chunkSize.length
                        + wave.length + ft.length + formatSize.length + formatTag.length + Channel.length,
                samplesPerSec.length);

        System.arraycopy(bytesPerSec, 0, headerData, riffHeader.length + chunkSize.length
                        + wave.length + ft.length + formatSize.length + formatTag.length + Channel.length
                        + samplesPerSec.length,
                bytesPerSec.length);

        System.arraycopy(blockAlign, 0, headerData, riffHeader.length + chunkSize.length
                        + wave.length + ft.length + formatSize.length + formatTag.length + Channel.length
                        + samplesPerSec.length + bytesPerSec.length,
                blockAlign.length);

        System.arraycopy(bitsPerSample, 0, headerData, riffHeader.length + chunkSize.length
                        + wave.length + ft.length + formatSize.length + formatTag.length + Channel.length
                        + samplesPerSec.length + bytesPerSec.length + blockAlign.length,
                bitsPerSample.length);

        System.arraycopy(dataRIFF, 0, headerData, riffHeader.length + chunkSize.length
                        + wave.length + ft.length + formatSize.length + formatTag.length + Channel.length
                        + samplesPerSec.length + bytesPerSec.length + blockAlign.length + bitsPerSample.length,
                dataRIFF.length);

        System.arraycopy(dataSize, 0, headerData, riffHeader.length + chunkSize.length
                        + wave.length + ft.length + formatSize.length + formatTag.length + Channel.length
                        + samplesPerSec.length + bytesPerSec.length + blockAlign.length + bitsPerSample.length
                        + dataRIFF.length,
                dataSize.length);

        short[] short_Header = new short[22];
        try {
            // Packs the header bytes into big-endian shorts and puts them back through a default
            // big-endian ShortBuffer view, so the 44 bytes reach byteBuffer in their original
            // order.
            byte2short(headerData, short_Header);

            ByteBuffer byteBuffer = ByteBuffer.allocate(44);

            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();

            shortBuffer.put(short_Header);

            // This count is the WAV block counter field, not run's local buffer multiplier.
            if (count == 0) {
                File file = new File(StorageHelper.getExternalFilesDir() + "/DoorStation/audio[" + file_num + "].wav");

                if (!file.exists())
                    file.createNewFile();

                // fos stays open across calls until the closing call below; byteBuffer's own
                // position is still 0, since only the view's position moved, so all 44 header
                // bytes are written.
                fos = new FileOutputStream(file).getChannel();

                fos.write(byteBuffer);
            }
            if (count < time) {
                count++;
                // Written from position 0 to 3200 whatever sData's length, because only the short
                // view advances.
                byteBuffer = ByteBuffer.allocate(3200);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.asShortBuffer().put(sData);
                fos.write(byteBuffer);
            } else {
                count = 0;
                file_num++;
                fos.close();
            }

            log.d("[Intercom][AudioRecorder2] Audio Packet " + count);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins byte pairs big-endian, high byte first; input must hold at least 2*output.length
     * bytes. Example: bytes 0x01 and 0x02 give 0x0102.
     */
    private void byte2short(byte[] input, short[] output) {

        int sample_index = 0;
        int t = 0;

        while (sample_index < output.length) {

            // Masking keeps the low byte unsigned; the high byte's sign carries into the short.
            output[sample_index] = (short) ((input[t] << 8) + (0xFF & input[t + 1]));
            sample_index++;
            t += 2;
        }
    }

    /**
     * WAV output state kept across make_pcm_data calls: the number of the file being filled and
     * how many blocks it already holds.
     */
    private int file_num = 0, count = 0;
    FileChannel fos = null;

    /**
     * Scales each sample in place by IntercomManager's mic gain and pins values above
     * Short.MAX_VALUE to it.
     */
    private void micVolumeUp(short[] sBuffer) {
        for (int k = 0; k < sBuffer.length; k++) {
            double data = IntercomManager.getInstance().getMicGain() * (sBuffer[k]);

            if ((int) data > Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            } else if ((int) data < Short.MIN_VALUE) {
                data = Short.MIN_VALUE * 16;
            }
            sBuffer[k] = (short) data;
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Runs on whatever thread delivers the property change. OS effect keys rebuild the matching
     * effect on the current recorder, and a null recorder is logged and ignored. AEP keys map a
     * number to an enum constant by position, so "1" selects the second constant. Mic gain, VAD
     * and app AEP keys do nothing here because run re-reads those every frame. A bad number or
     * index throws and is logged by the catch.
     */
    private IntercomManager.PropertyBroadcastListener mPropertyBroadcastListener = new IntercomManager.PropertyBroadcastListener() {
        @Override
        public void onChanged(String key, String value) {
            Log.d(TAG, "mPropertyBroadcastListener key" + " : " + key + ", value" + " : " + value);
            try {
                if (key.equals("persist.urc.cfg.itc.mic.gain")) {

                } else if (key.equals("persist.urc.cfg.itc.vad.value")) {

                } else if (key.equals("persist.urc.cfg.itc.app.aep")) {
                } else if (key.equals("persist.urc.cfg.itc.os.aec")) {
                    setAEC(mAudioRecord, Boolean.parseBoolean(value));
                } else if (key.equals("persist.urc.cfg.itc.os.agc")) {
                    setAGC(mAudioRecord, Boolean.parseBoolean(value));
                } else if (key.equals("persist.urc.cfg.itc.os.ns")) {
                    setNS(mAudioRecord, Boolean.parseBoolean(value));
                } else if (key.equals("persist.urc.cfg.itc.aep.aec")) {
                    Log.i(TAG, "mPropertyBroadcastListener AEP AEC : " + AcousticEchoProcess.AEC.values()[Integer.parseInt(value)]);
                    AcousticEchoProcess.setAEC(AcousticEchoProcess.AEC.values()[Integer.parseInt(value)]);
                } else if (key.equals("persist.urc.cfg.itc.aep.ns")) {
                    Log.i(TAG, "mPropertyBroadcastListener AEP NS : " + AcousticEchoProcess.NS.values()[Integer.parseInt(value)]);
                    AcousticEchoProcess.setNS(AcousticEchoProcess.NS.values()[Integer.parseInt(value)]);
                } else if (key.equals("persist.urc.cfg.itc.aep.aec")) {
                    AcousticEchoProcess.setCNG(Boolean.parseBoolean(value));
                } else if (key.equals("persist.urc.cfg.itc.aep.aec")) {
                    AcousticEchoProcess.setAGC(Boolean.parseBoolean(value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Releases and nulls each OS effect, so a second call finds nothing left to release.
     */
    private void releaseEffects() {
        if (mAcousticEchoCanceler != null) {
            mAcousticEchoCanceler.release();
            mAcousticEchoCanceler = null;
        }
        if (mAutomaticGainControl != null) {
            mAutomaticGainControl.release();
            mAutomaticGainControl = null;
        }
        if (mNoiseSuppressor != null) {
            mNoiseSuppressor.release();
            mNoiseSuppressor = null;
        }
    }

    /**
     * Releases any previous canceler, then creates a new one on the recorder's session and stores
     * it, storing null when creation fails. setEnabled is called only when the current state
     * differs. When the platform lacks the effect, the existing field is left as is. setAGC and
     * setNS follow the same steps.
     */
    private void setAEC(AudioRecord record, boolean enable) {
        if (record == null) {
            log.d("[Intercom][AudioRecorder2] AcousticEchoCanceler AudioRecord is null.");
            return;
        }

        if (AcousticEchoCanceler.isAvailable()) {
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.release();
            }
            AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
            mAcousticEchoCanceler = acousticEchoCanceler;
            if (acousticEchoCanceler != null) {
                if (acousticEchoCanceler.getEnabled() != enable) {
                    acousticEchoCanceler.setEnabled(enable);
                }
                log.d("[Intercom][AudioRecorder2] AcousticEchoCanceler enable : " + acousticEchoCanceler.getEnabled());
            } else {
                log.d("[Intercom][AudioRecorder2] AcousticEchoCanceler is null.");
            }
        } else {
            log.d("[Intercom][AudioRecorder2] AcousticEchoCanceler is not available.");
        }
    }

    private void setAGC(AudioRecord record, boolean enable) {
        if (record == null) {
            log.d("[Intercom][AudioRecorder2] AutomaticGainControl AudioRecord is null.");
            return;
        }

        if (AutomaticGainControl.isAvailable()) {
            if (mAutomaticGainControl != null) {
                mAutomaticGainControl.release();
            }
            AutomaticGainControl automaticGainControl = AutomaticGainControl.create(record.getAudioSessionId());
            mAutomaticGainControl = automaticGainControl;
            if (automaticGainControl != null) {
                if (automaticGainControl.getEnabled() != enable) {
                    automaticGainControl.setEnabled(enable);
                }
                log.d("[Intercom][AudioRecorder2] AutomaticGainControl enable : " + automaticGainControl.getEnabled());
            } else {
                log.d("[Intercom][AudioRecorder2] AutomaticGainControl is null.");
            }
        } else {
            log.d("[Intercom][AudioRecorder2] AutomaticGainControl is not available.");
        }
    }

    private void setNS(AudioRecord record, boolean enable) {
        if (record == null) {
            log.d("[Intercom][AudioRecorder2] NoiseSuppressor AudioRecord is null.");
            return;
        }

        if (NoiseSuppressor.isAvailable()) {
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.release();
            }
            NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(record.getAudioSessionId());
            mNoiseSuppressor = noiseSuppressor;
            if (noiseSuppressor != null) {
                if (noiseSuppressor.getEnabled() != enable) {
                    noiseSuppressor.setEnabled(enable);
                }
                log.d("[Intercom][AudioRecorder2] NoiseSuppressor enable : " + noiseSuppressor.getEnabled());
            } else {
                log.d("[Intercom][AudioRecorder2] NoiseSuppressor is null.");
            }
        } else {
            log.d("[Intercom][AudioRecorder2] NoiseSuppressor is not available.");
        }
    }

    /**
     * Scales in place with clamping to the 16-bit range, returning early for 1.0. Example: gain
     * 0.5 turns 30000 into 15000; gain 3 turns 20000 into 60000, clamped to 32767. run also calls
     * it with 1/ecValue to scale a frame back.
     */
    private void echoVolumeControl(short[] sBuffer, double gain) {

        if (gain == 1.0) return;

        for (int k = 0; k < sBuffer.length; k++) {
            double data = (sBuffer[k]) * gain;

            if ((int) data > Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            } else if ((int) data < Short.MIN_VALUE) {
                data = Short.MIN_VALUE;
            }

            sBuffer[k] = (short) data;
        }
    }

    /**
     * Reads all four registers before writing any, so restoreCodecRegister gets the values from
     * before this change. A failed read leaves null and that register is not restored, though the
     * write still happens.
     */
    private void initCodecRegister(String[] register) {
        register[0] = getCodecRegister("0x0300");
        register[1] = getCodecRegister("0x030c");
        register[2] = getCodecRegister("0x0544");
        register[3] = getCodecRegister("0x0622");

        setCodecRegister("0x0300", "0x3838");
        setCodecRegister("0x030c", "0x0019");
        setCodecRegister("0x0544", "0x0000");
        setCodecRegister("0x0622", "0x0000");
    }

    private void restoreCodecRegister(String[] register) {
        if (register[0] != null)
            setCodecRegister("0x0300", register[0]);

        if (register[1] != null)
            setCodecRegister("0x030c", register[1]);

        if (register[2] != null)
            setCodecRegister("0x0544", register[2]);

        if (register[3] != null)
            setCodecRegister("0x0622", register[3]);
    }

    /**
     * Request/reply over one system property: it writes "r/<register>", then polls up to 10 times
     * about 100 ms apart. A reply matching "r/<register>/0x" plus four hex digits returns the "0x"
     * value, because "r/", the six-character register and "/" take 9 characters. The unchanged
     * request means keep waiting; any other non-empty value ends with null, as does running out of
     * polls.
     */
    private String getCodecRegister(String registerNumber) {
        String mKeyString1 = "r/" + registerNumber;
        String mKeyString2 = "r/" + registerNumber + "/0x([a-fA-F0-9]{4})";

        SystemProperty.getInstance().setBlocking("vold.audio.rw.reg", mKeyString1);

        for (int i = 0; i < 10; i++) {
            String result = SystemProperty.getInstance().getBlocking("vold.audio.rw.reg").value;
            log.d("getCodecRegister value : " + result);

            if (!TextUtils.isEmpty(result)) {

                if (result.matches(mKeyString2)) { // r/0x0544/0xf23f
                    result = result.substring(9);
                    log.d("getCodecRegister finish. result : " + result);

                    return result;
                } else if (!result.equals(mKeyString1)) {
                    log.d(("getCodecRegister error."));
                    break;
                }
            }

            try {
                // An interrupt is logged, and the next poll follows without the wait.
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same handshake for a write: it sends "w/<register>/<value>" and returns true when the reply
     * is that string plus "/1", ignoring case. The unchanged request keeps polling; any other
     * value, or 10 unanswered polls, returns false.
     */
    private boolean setCodecRegister(String registerNumber, String registerValue) {
        String mKeyString1 = "w/" + registerNumber + "/" + registerValue;

        SystemProperty.getInstance().setBlocking("vold.audio.rw.reg", mKeyString1);

        for (int i = 0; i < 10; i++) {
            String result = SystemProperty.getInstance().getBlocking("vold.audio.rw.reg").value;
            log.d("setCodecRegister result : " + result);

            if (!TextUtils.isEmpty(result)) {
                if (result.equalsIgnoreCase("w/" + registerNumber + "/" + registerValue + "/1")) {
                    log.d("setCodecRegister finish.");

                    return true;
                } else if (!result.equals(mKeyString1)) {
                    log.d(("setCodecRegister error."));
                    break;
                }
            }

            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
