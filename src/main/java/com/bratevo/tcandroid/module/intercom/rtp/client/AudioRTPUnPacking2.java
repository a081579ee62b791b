/*
 * Converts received RTP audio packets into AudioMessage objects that are meant for a
 * LinkedBlockingQueue shared with an AudioRenderer2 thread. unPacking parses the header, logs
 * sequence gaps, and refuses a packet while the queue already holds
 * RTPAudioReceiver2.AUDIO_THROW_FRAME_BUFFER_SIZE messages. Otherwise it copies the payload into a
 * newly allocated buffer. getDataQueue exposes the queue to the receiver, playWaveFile sends
 * encoded file audio to the same queue, and stopAudioRenderer2 interrupts the renderer thread.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.decode.AudioMessage;
import com.bratevo.tcandroid.module.intercom.decode.AudioRenderer2;
import com.bratevo.tcandroid.module.intercom.encode.Adpcm;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Builds one AudioMessage per packet with its own buffer. The caller adds the message to the
 * shared queue; only playWaveFile queues its own frames.
 */
public class AudioRTPUnPacking2 {

    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG,
            Logger.Levels.DEBUG);

    /**
     * Last sequence number seen; -1 means none yet, so the first packet is not compared.
     */
    private int sn = -1;

    private RTPHeader rtpHeader = new RTPHeader();

    /**
     * The receiver thread adds to this queue while it is also handed to the AudioRenderer2 thread,
     * so a concurrent queue type is used.
     */
    private Queue<AudioMessage> dataQueue;
    public AudioRenderer2 audioRenderer2;

    public AudioRTPUnPacking2() {

        // The renderer is created but not started here. RTPAudioReceiver2 starts it once enough
        // frames are queued, playWaveFile with its first frame.
        audioRenderer2 = new AudioRenderer2();

        // init queue
        dataQueue = new LinkedBlockingQueue<AudioMessage>();

        audioRenderer2.setQueue(dataQueue);
    }

    /**
     * Returns a message that is not yet queued, or null on a bad header, a full queue or an
     * oversized payload; readBuffer needs at least the 12 fixed header bytes.
     */
    public AudioMessage unPacking(byte[] readBuffer, int packetLength,
                                  double micGain, int modelId) {

        int rtpHeaderSize = rtpHeader.parseRTPHeader(readBuffer);

        if (rtpHeaderSize > packetLength
                || packetLength > readBuffer.length) {
            log.e("AudioInfo invalid RTP header size : " + rtpHeaderSize
                    + ", packetLength : " + packetLength);
            return null;
        }

        if (sn != -1) {
            // The expected number wraps at 16 bits (65535 then 0 is in order); a gap is logged at
            // info level and the packet is kept.
            if (((sn + 1) & 0xffff) != rtpHeader.sequence_number) {
                log.i("AudioInfo Sequence Number != 1, sequence_number : "
                        + rtpHeader.sequence_number + ", sn : " + sn);
            }
        }
        sn = rtpHeader.sequence_number;

        int queueSize = dataQueue.size();
        // The limit is a static set by the RTPAudioReceiver2 constructor. Until that runs it is 0,
        // so every packet is dropped. With a limit of 2, a packet that arrives while two messages
        // wait is dropped.
        if (queueSize >= RTPAudioReceiver2.AUDIO_THROW_FRAME_BUFFER_SIZE) {
            log.e("AudioInfo RTP recv buffer overflow " + "(dataQueue size = "
                    + dataQueue.size() + ", limitSize = "
                    + RTPAudioReceiver2.AUDIO_THROW_FRAME_BUFFER_SIZE + ")");
            return null;
        }

        // Same size as the filler frames in RTPAudioReceiver2, so real and empty frames have equal
        // buffer lengths; a fresh array per packet means no buffer is shared between messages.
        int blockSize = IntercomManager.getInstance().getAudioFrameSize() / 2 + 4;
        byte[] buffer = new byte[blockSize];
        if (packetLength - rtpHeaderSize > buffer.length) {
            log.e("AudioInfo RTP payload too large : " + (packetLength - rtpHeaderSize));
            return null;
        }
        System.arraycopy(readBuffer, rtpHeaderSize, buffer, 0, packetLength
                - rtpHeaderSize);

        // Bytes past the payload stay zero in the new buffer.
        AudioMessage audioMessage = new AudioMessage();
        audioMessage.setBuffer(buffer);
        audioMessage.setMicGain(micGain);
        audioMessage.setModelId(modelId);
		audioMessage.setTime(System.currentTimeMillis());

        return audioMessage;
    }

    /**
     * Decodes the file like AudioRTPUnPacking.playWaveFile, but adds each encoded frame straight
     * to the queue, bypassing the overflow limit in unPacking. It starts the renderer thread with
     * the first frame if that thread is not running.
     */
    public void playWaveFile(String fileName) {
        File f = new File(fileName);
        if (!f.exists()) {
            return;
        }

        Adpcm adpcmEnc = new Adpcm();
        BufferedInputStream bis = null;
        FileInputStream fis = null;
        byte[] readBuffer = new byte[3200];
        short[] shortBuffer = new short[1600];

        try {
            fis = new FileInputStream(fileName);
            bis = new BufferedInputStream(fis);
            bis.skip(44);

            int readCount;
            while ((readCount = bis.read(readBuffer)) > -1) {

                // Zero-pads a short last read so no samples from the previous chunk are reused.
                if (readCount < readBuffer.length) {
                    Arrays.fill(readBuffer, readCount, readBuffer.length, (byte) 0);
                }

                ByteBuffer.wrap(readBuffer).order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer().get(shortBuffer);

                byte[] buffer = new byte[804];
                adpcmEnc.encode(shortBuffer, buffer, 0, shortBuffer.length);

                long time = System.currentTimeMillis();

                boolean flag = true;
                // Waits in one-second steps while the renderer reference is null.
                while (flag) {
                    if (audioRenderer2 != null) {
                        flag = false;
                        dataQueue.add(new AudioMessage(buffer, time, buffer.length,
                                IntercomManager.getInstance().getMicGain(), 0));
                        // The isAlive check keeps start from being called on a thread that is
                        // already running.
                        if (!audioRenderer2.isAlive()) {
                            audioRenderer2.start();
                        }
                    } else {
                        Thread.sleep(1000);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the samples in ByteBuffer's default big-endian order into a new array twice the input
     * length.
     */
    byte[] ShortToByte_ByteBuffer_Method(short input[]) {
        int index;
        int iterations = input.length;

        ByteBuffer bb = ByteBuffer.allocate(input.length * 2);

        for (index = 0; index != iterations; ++index) {
            bb.putShort(input[index]);
        }

        return bb.array();

    }

    /**
     * Interrupt is the only stop signal sent to the renderer thread; clearing the reference makes
     * a repeat call do nothing.
     */
    public void stopAudioRenderer2() {
        log.d("stopAudioRenderer2 audioRenderer2 : " + audioRenderer2);
        if (audioRenderer2 != null) {
            audioRenderer2.interrupt();
            audioRenderer2 = null;
        }
    }

    /**
     * Delegates to the renderer, so call it before stopAudioRenderer2 clears that reference.
     */
    public void setIntercomVolume(int percent) {

        audioRenderer2.setIntercomVolume(percent);
    }

    /**
     * Returns the live queue itself, not a copy, so RTPAudioReceiver2's additions reach the
     * renderer.
     */
    public Queue<AudioMessage> getDataQueue() {
        return dataQueue;
    }
}
