/*
 * Encodes raw audio buffers polled from a capture queue into AAC with a MediaCodec that the
 * constructor configures and starts. Each encoded output goes to an AudioRTPPacketSender while the
 * session manager reports audio playing and the local intercom status is not muted. A two-byte
 * output is kept as a hex string in the static config, the same form AudioDecoder.setConfig
 * parses. run() polls without blocking and sleeps 1 ms when the queue is empty. When that sleep is
 * interrupted, the loop ends and close() shuts down the codec.
 */
package com.bratevo.tcandroid.module.intercom.encode;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.module.intercom.rtsp.server.AudioRTPPacketSender;
import com.bratevo.tcandroid.module.intercom.rtsp.server.DataListener;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Queue;

@SuppressLint("NewApi")
public class AudioEncoder extends Thread {

    private static final Logger log = new Logger("Intercom", Logger.Levels.DEBUG);

    private final String TAG = getClass().getName();

    /**
     * Shared by every instance and overwritten by whichever encoder last produced a two-byte
     * output; empty until then.
     */
    public static String config = "";

    private Queue<byte []> captureFrameQueue = null;

    private MediaCodec mediaCodec = null;

    private AudioRTPPacketSender rtpPacket = null;

    private SessionManager sessionManager = null;

    private MediaFormat format = null;

    private DataListener listener = null;

    public AudioEncoder(Queue<byte []> captureFrameQueue, DataListener listener, SessionManager sessionManager) {
        this.sessionManager = sessionManager;
        // The packet sender gets the same session manager, so both see one session state.
        this.rtpPacket = new AudioRTPPacketSender(this.sessionManager);

        this.listener = listener;
        this.captureFrameQueue = captureFrameQueue;

        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // create a media format for the encoder
        format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 48000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 8000);
        // Input buffers hold at most this many bytes; a larger capture frame makes put() throw,
        // and offerEncoder catches it and skips the frame.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10240);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);

        // configure the encoder
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()){
            byte[] captureData = captureFrameQueue.poll();
            if (captureData != null) {
                offerEncoder(captureData);
            } else {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        close();
    }

    /**
     * Blocks until an input buffer is free, so a capture frame is not dropped for lack of space,
     * then drains every output buffer ready at that moment.
     */
    public void offerEncoder(byte[] input) {
        try {
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                // Clearing resets position to 0, so a reused buffer is written from its start.
                inputBuffer.clear();
                inputBuffer.put(input);
                // Every frame is queued with presentation time 0.
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, 0, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            // Negative indices, such as no output ready or a format change, end the drain loop.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[bufferInfo.size];
                // Copies bufferInfo.size bytes from the buffer array fetched before dequeuing.
                outputBuffer.get(outData);
                // a two-byte output is the codec-specific config
                if (outData.length == 2) {
                    // Two's-complement value printed in hex, e.g. bytes 0x12 0x10 give "1210".
                    config = new BigInteger(outData).toString(16);
                }

                if (sessionManager.isAudioPlay() && !sessionManager.getMyIntercomStatus().isMute()) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < outData.length; i++)
                        sb.append(outData[i] + " ");
                    rtpPacket.makeRTPPacket(outData);
                }
                // Returned without rendering, since no surface was configured.
                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);

            }
        } catch (Throwable t) {
            // An error loses only the current frame; the run loop keeps polling.
            Log.e("AvcEncoder", t.toString());
            t.printStackTrace();
        }
    }

    public void close() {
        try {
            if (mediaCodec != null) {
                // Any exception during shutdown is printed and otherwise ignored.
                mediaCodec.flush();
                mediaCodec.stop();
                mediaCodec.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
