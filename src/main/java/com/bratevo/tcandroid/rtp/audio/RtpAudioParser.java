/*
 * Decodes a fixed 9-byte configuration message into an RtpAudioDTO. Port is read from bytes 0 to
 * 1, encode type from byte 2, channel from byte 3, bit rate from byte 4, sample rate from bytes 5
 * to 6 and frame size from bytes 7 to 8. Two-byte fields are converted with DBParser.ByteToShort.
 * Input shorter than 9 bytes makes System.arraycopy throw an IndexOutOfBoundsException.
 */
package com.bratevo.tcandroid.rtp.audio;

import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

public class RtpAudioParser {
    private static final Logger log = new Logger(RtpAudioParser.class.getSimpleName(), Logger.Levels.DEBUG);

    public static RtpAudioDTO parserRtp(byte[] data) {
        RtpAudioDTO rtpAudioDTO = new RtpAudioDTO();

        int port = parsePort(data);
        int encodeType = parseEncodeType(data);
        int channel = parseChannel(data);
        int bitRate = parseBitRate(data);
        int sampleRate = parseSampleRate(data);
        int frameSize = parseFrameSize(data);

        rtpAudioDTO.setPort(port);
        rtpAudioDTO.setEncodeType(encodeType);
        rtpAudioDTO.setChannel(channel);
        rtpAudioDTO.setBitRate(bitRate);
        rtpAudioDTO.setSampleRate(sampleRate);
        rtpAudioDTO.setFrameSize(frameSize);

        return rtpAudioDTO;
    }

    private static int parsePort(byte[] data){
        byte[] temp = new byte[2];
        System.arraycopy(data, 0, temp, 0, temp.length);

        // The mask turns the sign-extended short into 0 to 65535; for example -1 becomes 65535.
        int port = DBParser.ByteToShort(temp) & 0xffff;

        log.print("parsePort() port : " + port + ", toHexString(0xffff) : " + Integer.toHexString(0xffff&port) + ", toHexString : " + Integer.toHexString(port));

        return port;
    }

    private static int parseEncodeType(byte[] data) {
        byte[] temp = new byte[1];
        System.arraycopy(data, 2, temp, 0, temp.length);
        // Byte-to-int widening keeps the sign, so 0x80 yields -128; the same holds for channel and
        // bit rate.
        int encodeType = temp[0];
        log.print("parseEncodeType() encodeType : " + encodeType);

        return encodeType;
    }

    public static int parseChannel(byte[] data) {
        byte[] temp = new byte[1];
        System.arraycopy(data, 3, temp, 0, temp.length);
        int channel = temp[0];
        log.print("parseChannel() channel : " + channel);

        return channel;
    }

    private static int parseBitRate(byte[] data) {
        byte[] temp = new byte[1];
        System.arraycopy(data, 4, temp, 0, temp.length);
        int bitrate = temp[0];
        log.print("parseBitRate() bitRate : " + bitrate);

        return bitrate;
    }

    private static int parseSampleRate(byte[] data) {
        byte[] temp = new byte[2];
        System.arraycopy(data, 5, temp, 0, temp.length);
        // Masked to unsigned like the port, so rates above 32767 stay positive.
        int sampleRate = DBParser.ByteToShort(temp) & 0xffff;
        log.print("parseSampleRate() sampleRate : " + sampleRate + ", toHexString(0xffff) : " + Integer.toHexString(0xffff&sampleRate) + ", toHexString : " + Integer.toHexString(sampleRate));

        return sampleRate;
    }

    private static int parseFrameSize(byte[] data) {
        byte[] temp = new byte[2];
        System.arraycopy(data, 7, temp, 0, temp.length);
        // Holds the frame size, and it is not masked, so 0xFFFF comes back as -1 instead of 65535.
        int sampleRate = DBParser.ByteToShort(temp);
        log.print("parseFrameSize() sampleRate : " + sampleRate + ", toHexString(0xffff) : " + Integer.toHexString(0xffff&sampleRate) + ", toHexString : " + Integer.toHexString(sampleRate));

        return sampleRate;
    }
}
