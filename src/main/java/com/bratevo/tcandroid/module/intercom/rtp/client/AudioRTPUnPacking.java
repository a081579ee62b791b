/*
 * Turns received RTP audio packets into render messages for an AudioRenderer. The constructor
 * starts the renderer and gives it a shared queue holding 25 preallocated payload buffers.
 * unPacking parses the header into one reused RTPHeader, takes a buffer from that queue, copies
 * the payload in and posts message 102 to the renderer's handler. A buffer leaves the queue in
 * unPacking, and this class puts one back only when it drops the packet. playWaveFile sends ADPCM
 * frames from a PCM wave file down the same message path, and stopAudioRenderer quits the
 * renderer's looper.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import android.os.Handler;
import android.os.Looper;

import com.bratevo.tcandroid.module.intercom.decode.AudioMessage;
import com.bratevo.tcandroid.module.intercom.decode.AudioRenderer;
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

public class AudioRTPUnPacking {

    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG,
            Logger.Levels.DEBUG);

    /**
     * Last sequence number seen; -1 means no packet yet, so the first packet skips the gap check.
     */
    int sn = -1;

    /**
     * Reused for every packet, so its fields describe only the most recent header parsed.
     */
    private RTPHeader rtpHeader = new RTPHeader();

    private Queue<byte[]> dataQueue;
    public AudioRenderer audioRenderer;

    public AudioRTPUnPacking() {

        audioRenderer = new AudioRenderer();
        audioRenderer.start();

        // init queue
        dataQueue = new LinkedBlockingQueue<byte[]>();
        // Each pooled buffer holds frameSize / 2 + 4 bytes, the payload room RTPAudioReceiver
        // leaves after the 12 fixed header bytes; a frameSize of 320 gives 164 bytes.
        int frameSize = IntercomManager.getInstance().getAudioFrameSize();
        // Fixed pool of 25; once every buffer is taken, unPacking drops packets instead of
        // allocating.
        for (int i = 0; i < 25; i++) {
            byte[] queueBuffer = new byte[frameSize / 2 + 4];
            dataQueue.add(queueBuffer);
        }

        audioRenderer.setQueue(dataQueue);
    }

    /**
     * Holds the full datagram length on entry and then the payload length, which is the byte count
     * copied and reported in the message.
     */
    int packetLength;
    int rtpHeaderSize;
    private byte[] queueBuffer;

    /**
     * Returns the pooled buffer now held by the pending render message, or null when the packet is
     * rejected or dropped; readBuffer needs at least 12 bytes because parseRTPHeader reads them
     * unchecked.
     */
    public byte[] unPacking(byte[] readBuffer, int packetLength,
                            double micGain, int modelId) {

        this.packetLength = packetLength;

        rtpHeaderSize = rtpHeader.parseRTPHeader(readBuffer);

        // A CSRC or extension list that runs past the buffer makes parseRTPHeader return a size
        // larger than the buffer, so this check also rejects truncated headers.
        if (rtpHeaderSize > packetLength
                || packetLength > readBuffer.length) {
            log.e("Audio RTP UnPack invalid header size: " + rtpHeaderSize
                    + ", packetLength: " + packetLength);
            return null;
        }

        if (sn != -1) {
            // The expected number wraps at 16 bits, so 65535 followed by 0 counts as in order; a
            // gap is only logged and the packet is still played.
            if (((sn + 1) & 0xffff) != rtpHeader.sequence_number) {
                log.e("Audio RTP UnPack RTPHeader.sequence_number: "
                        + rtpHeader.sequence_number + ", sn:" + sn);
            }
        }
        sn = rtpHeader.sequence_number;

        this.packetLength = packetLength - rtpHeaderSize;

        // poll returns null at once on an empty pool, so the receive thread never blocks here.
        queueBuffer = dataQueue.poll();

        if (queueBuffer == null) {

            log.e("AudioRTPUnPacking dataQueue is empty .... ");

            return null;
        }

        // Without a handler the renderer's looper is not ready yet; the buffer goes back to the
        // pool and the packet is dropped.
        if (audioRenderer.handler == null) {
            dataQueue.add(queueBuffer);
            return null;
        }

        // A payload larger than the pooled buffer would overflow the copy, so the buffer is
        // returned and the packet dropped.
        if (this.packetLength > queueBuffer.length) {
            log.e("Audio RTP UnPack payload too large: " + this.packetLength);
            dataQueue.add(queueBuffer);
            return null;
        }

        System.arraycopy(readBuffer, rtpHeaderSize, queueBuffer, 0,
                this.packetLength);

        long time = System.currentTimeMillis();

        // 102: decode message handled by the renderer
        audioRenderer.handler
                .obtainMessage(
                        102,
                        new AudioMessage(queueBuffer, time, this.packetLength,
                                micGain, modelId)).sendToTarget();
        // The returned array is also held by the queued AudioMessage, so callers must not write to
        // it.
        return queueBuffer;
    }

    /**
     * Skips the 44-byte wave header, then reads 3200-byte chunks as 1600 little-endian 16-bit
     * samples, ADPCM-encodes each chunk into a new 804-byte buffer and posts it as message 102
     * with model id 0. A missing file returns at once.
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
                // A short last read is zero-padded so no bytes from the previous chunk are
                // replayed; a 1000-byte tail gives 500 real samples and 1100 zero samples.
                if (readCount < readBuffer.length) {
                    Arrays.fill(readBuffer, readCount, readBuffer.length, (byte) 0);
                }

                ByteBuffer.wrap(readBuffer).order(ByteOrder.LITTLE_ENDIAN)
                        .asShortBuffer().get(shortBuffer);

                byte[] buffer = new byte[804];
                adpcmEnc.encode(shortBuffer, buffer, 0, shortBuffer.length);

                long time = System.currentTimeMillis();


                boolean flag = true;
                // Polls once a second until the renderer's handler exists, so each frame is posted
                // rather than dropped.
                while (flag) {
                    if (audioRenderer != null && audioRenderer.handler != null) {
                        flag = false;
                        audioRenderer.handler.
                                obtainMessage(
                                        102,
                                        new AudioMessage(buffer, time, buffer.length,
                                                IntercomManager.getInstance().getMicGain(), 0)).sendToTarget();
                    } else {
                        Thread.sleep(1000);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including an interrupt during the wait, ends playback of the rest of
            // the file.
            e.printStackTrace();
        } finally {

            // Closing the buffered stream also closes fis, and a second close of a FileInputStream
            // has no effect.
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
     * Quitting the looper ends the renderer's handler thread, and clearing the reference makes a
     * repeat call do nothing.
     */
    public void stopAudioRenderer() {
        log.d("stopAudioRenderer audioRenderer : " + audioRenderer);
        if (audioRenderer != null) {
            Handler handler = audioRenderer.handler;
            log.d("stopAudioRenderer handler : " + handler);
            if (handler != null) {
                Looper looper = handler.getLooper();
                log.d("stopAudioRenderer looper : " + looper);
                looper.quit();
            }
            audioRenderer = null;
        }
    }

    /**
     * Delegates to the renderer, so call it before stopAudioRenderer clears that reference.
     */
    public void setIntercomVolume(int percent) {

        audioRenderer.setIntercomVolume(percent);
    }
}
