// Stand-in for com.score.rahasak.utils.OpusEncoder (the opus-android JNI encoder); hands the encoding on
// to the pure-Java Opus encoder Concentus (io.github.jaredmdobson:concentus).
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusEncoder {
    public static final int OPUS_APPLICATION_VOIP = 2048;
    public static final int OPUS_APPLICATION_AUDIO = 2049;
    public static final int OPUS_APPLICATION_RESTRICTED_LOWDELAY = 2051;

    /** libopus's OPUS_BAD_ARG / OPUS_INTERNAL_ERROR, returned where libopus returns them. */
    private static final int OPUS_BAD_ARG = -1;
    private static final int OPUS_INTERNAL_ERROR = -3;

    private io.github.jaredmdobson.concentus.OpusEncoder encoder;

    /** application: the libopus constant (2048 VoIP, 2049 audio, 2051 restricted low delay). */
    public void init(int sampleRate, int channels, int application) {
        OpusApplication app;
        switch (application) {
            case OPUS_APPLICATION_AUDIO:
                app = OpusApplication.OPUS_APPLICATION_AUDIO;
                break;
            case OPUS_APPLICATION_RESTRICTED_LOWDELAY:
                app = OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY;
                break;
            default:
                app = OpusApplication.OPUS_APPLICATION_VOIP;
                break;
        }
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(sampleRate, channels, app);
        } catch (OpusException e) {
            encoder = null;
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Encodes frameSize samples (per channel) of buffer into out; returns the packet length in bytes,
     * or a negative libopus error code.
     */
    public int encode(short[] buffer, int frameSize, byte[] out) {
        if (encoder == null || buffer == null || out == null) {
            return OPUS_BAD_ARG;
        }
        try {
            return encoder.encode(buffer, 0, frameSize, out, 0, out.length);
        } catch (OpusException e) {
            return OPUS_INTERNAL_ERROR;
        } catch (IllegalArgumentException e) {
            return OPUS_BAD_ARG;
        }
    }

    /** Releases the encoder; encode then returns OPUS_BAD_ARG until init is called again. */
    public void close() {
        encoder = null;
    }
}
