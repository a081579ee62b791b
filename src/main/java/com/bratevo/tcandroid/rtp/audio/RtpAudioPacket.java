/*
 * Builds RTP packets by putting a 12-byte header before either raw little-endian PCM (payload type
 * 97) or Opus data. Opus packets also get an 8-byte header extension that carries an RMS float
 * (payload type 111). Both builders share one sequence number and one timestamp, and each header
 * advances them after it is written. The sequence number wraps at 65536, and the timestamp grows
 * by 3200 per PCM packet or 960 per Opus packet, wrapping at 2^32. init resets both counters to
 * zero.
 */
package com.bratevo.tcandroid.rtp.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RtpAudioPacket {
    private static final int RTP_HEADER_LENGTH = 12;
    // RMS 확장 헤더 길이
    private static final int RTP_HEADER_EXTENSION_RMS_LENGTH = 8;

    private int mNumOfSequence;
    private long mTimestamp;

    /**
     * 2^32, the range of the 32-bit RTP timestamp field; a long is used so the value fits.
     */
    private static final long MAX_OF_TIMESTAMP = (long)1 << 32;

    // 패킷당 timestamp 증가량
    private static final int TIME_OF_FRAME_OPUS = 960;
    private static final int TIME_OF_FRAME = 3200;



    public void init(){
        mNumOfSequence = 0;
        mTimestamp = 0;
    }

    public byte[] makePacket(short[] data){
        byte[] packetData = shortArrayToByteArray(data);
        byte[] header = makeHeader();
        byte[] packet = new byte[header.length + packetData.length];

        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(packetData, 0, packet, header.length, packetData.length);

        return packet;
    }

    public byte[] makePacketOpus(byte[] data, float rms){
        byte[] header = makeHeaderOpus(rms);
        byte[] packet = new byte[header.length + data.length];

        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(data, 0, packet, header.length, data.length);

        return packet;
    }

    public static byte[] shortArrayToByteArray(short[] shortArray) {
        // Two bytes per sample, low byte first; for example the sample 0x1234 becomes 0x34, 0x12.
        ByteBuffer byteBuf = ByteBuffer.allocate(shortArray.length * 2);
        byteBuf.order(ByteOrder.LITTLE_ENDIAN);
        byteBuf.asShortBuffer().put(shortArray);
        return byteBuf.array();
    }

    /* RTP 헤더 */
    private byte[] makeHeader(){
        byte[] header = new byte[RTP_HEADER_LENGTH];
        // Version(2) : 2
        header[0] |= 0x01 << 7;
        // P(1) : 0
        header[0] |= 0x00 << 6;
        // X(1) : 0
        header[0] |= 0x00 << 5;
        // CC(4) : 0
        header[0] |= 0x00 << 4;

        // M(1) : 0
        header[1] |= 0x00 << 7;
        // PT(7) : 97
        header[1] |= 0x61;

        // sequence number(16)
        header[2] = (byte)(mNumOfSequence >> 8);
        // Sequence number and timestamp are written high byte first; each cast keeps only the low
        // 8 bits of the shifted value.
        header[3] = (byte)mNumOfSequence;

        // timestamp(32)
        header[4] = (byte)(mTimestamp >>> 24);
        header[5] = (byte)(mTimestamp >>> 16);
        header[6] = (byte)(mTimestamp >>> 8);
        header[7] = (byte)(mTimestamp & 0xFF);

        // Synchronization source identifier(32) : 0
        header[8] = 0x00;
        header[9] = 0x00;
        header[10] = 0x00;
        header[11] = 0x00;

        mNumOfSequence += 1;
        mNumOfSequence %= 65536;

        // Wraps modulo 2^32. For example, when the timestamp is 2^32 - 1000, the new value is 3200
        // - 1000 = 2200.
        if(mTimestamp > (MAX_OF_TIMESTAMP - TIME_OF_FRAME)){
            mTimestamp = TIME_OF_FRAME - (MAX_OF_TIMESTAMP - mTimestamp);
        }else{
            mTimestamp += TIME_OF_FRAME;
        }
        return header;
    }

    private byte[] makeHeaderOpus(float rms){
        byte[] header = new byte[RTP_HEADER_LENGTH + RTP_HEADER_EXTENSION_RMS_LENGTH];
        // Version(2) : 2
        header[0] |= 0x01 << 7;
        // P(1) : 0
        header[0] |= 0x00 << 6;
        // X(1) : 1
        header[0] |= 0x01 << 4;
        // CC(4) : 0
        header[0] |= 0x00 << 4;

        // M(1) : 0
        header[1] |= 0x00 << 7;
        // PT(7) : 111
        header[1] |= 0x6f;

        // sequence number(16)
        header[2] = (byte)(mNumOfSequence >> 8);
        header[3] = (byte)mNumOfSequence;

        // timestamp(32)
        header[4] = (byte)(mTimestamp >>> 24);
        header[5] = (byte)(mTimestamp >>> 16);
        header[6] = (byte)(mTimestamp >>> 8);
        header[7] = (byte)(mTimestamp & 0xFF);

        // Synchronization source identifier(32) : 0
        header[8] = 0x00;
        header[9] = 0x00;
        header[10] = 0x00;
        header[11] = 0x00;

        // --- extension ---
        // profile(2)
        header[12] = 0x00;
        header[13] = 0x01;

        // length(2)
        header[14] = 0x00;
        // The extension length counts 32-bit words after the 4-byte extension header, so 1 covers
        // the four RMS bytes at 16 to 19.
        header[15] = 0x01;

        // floatToByteArray returns the bytes high byte first; reversing them stores the float low
        // byte first.
        byte[] RMS_temp = floatToByteArray(rms);
        header[16] = RMS_temp[3];
        header[17] = RMS_temp[2];
        header[18] = RMS_temp[1];
        header[19] = RMS_temp[0];

        // --- end extension ---

        mNumOfSequence += 1;
        mNumOfSequence %= 65536;

        if(mTimestamp > ((MAX_OF_TIMESTAMP - TIME_OF_FRAME_OPUS))){
            mTimestamp = TIME_OF_FRAME_OPUS - (MAX_OF_TIMESTAMP - mTimestamp);
        }else{
            mTimestamp += TIME_OF_FRAME_OPUS;
        }
        return header;
    }

    private byte[] floatToByteArray(float value) {
        // Uses the IEEE 754 bit pattern; for example 1.0f is 0x3F800000, which gives {3F, 80, 00,
        // 00} and is stored in the header as 00 00 80 3F.
        int intBits =  Float.floatToIntBits(value);
        return new byte[] {
                (byte) (intBits >> 24), (byte) (intBits >> 16), (byte) (intBits >> 8), (byte) (intBits) };
    }
}
