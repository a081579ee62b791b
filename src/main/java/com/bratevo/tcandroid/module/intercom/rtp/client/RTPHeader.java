/*
 * Parses an RTP header from the start of a datagram into public fields and returns its length,
 * which callers use as the payload offset. The length is 12 bytes plus 4 per CSRC. When the
 * extension bit is set, it also counts a 4-byte extension header and that header's declared 32-bit
 * words. If the CSRC list or the extension header would run past the buffer, parsing stops and the
 * returned size is larger than the buffer, so the unpackers' length check rejects the packet.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.rtp.client.utils.ByteUtil;

/* RTP Header Structure
 		0                1                 2                3
 0 1 2 3 4 5 6 7 8 9 0 1 2 3  4 5 6 7 8 9 0 1  2 3 4 5 6 7 8 9 0 1
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-++-+-+-+-+-+-+-+  +-+-+-+-+-+-+-+-+-+-+
  |V |P| X |  CC   | M |    PT       |        sequence number        |
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-++-+-+-+-+-+-+-+- +-+-+-+-+-+-+-+-+-+-+
  |                           timestamp                              |
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-++-+-+-+-+-+-+-+- +-+-+-+-+-+-+-+-+-+-+
  |              synchronization source(SSRC) identifier             |
  +=+=+=+=+=+=+=+=+=+=+=+=+=+-++-+-+-+-+-+-+-+- +=+=+=+=+=+=+=+=+=+=+
  |            contributing source(CSRC) identifiers              |
  |                              ....                             |
  +-+-+-+-+-+-+-+-+-+-+-+-+-+-++-+-+-+-+-+-+-+- +-+-+-+-+-+-+-+-+-+-+
 */

public class RTPHeader {

    private String TAG = getClass().getSimpleName();

    public int version;
    public int padding;
    public int extension;
    public int csrc_count;
    public int marker;
    public int payload_type;
    public int sequence_number;
    /**
     * A long keeps the unsigned 32-bit timestamp non-negative; ssrc is an int and can come out
     * negative.
     */
    public long timestamp;
    public int ssrc;
    /**
     * Sixteen slots cover the largest value a 4-bit count allows; only the first csrc_count
     * entries belong to the latest header.
     */
    public int[] csrc = new int[16];

    private final int RTP_HEADER_SIZE = 12;

    public RTPHeader() {
    }

    /**
     * Reads bytes 0 to 11 without a length check, so buffer must hold at least 12 bytes.
     */
    public int parseRTPHeader(byte[] buffer) {
        // byte 0
        int headerSize = RTP_HEADER_SIZE; // 12 fixed

        // Version is the top two bits of byte 0, followed by the padding bit, the extension bit
        // and a 4-bit CSRC count.
        version = (buffer[0] & 0xc0) >>> 6;
        padding = (buffer[0] & 0x20) >>> 5;
        extension = (buffer[0] & 0x10) >>> 4;
        csrc_count = buffer[0] & 0xf;

        // byte 1
        marker = (buffer[1] & 0xc0) >>> 7;
        // The payload type is the low seven bits of byte 1.
        payload_type = buffer[1] & 0x7f;

        // byte 2, 3
        sequence_number = ((buffer[2] << 8) & 0xff00) + (buffer[3] & 0xff);

        // byte 4, 5, 6, 7
        timestamp = (((long) (buffer[4] & 0xff) << 24) | ((buffer[5] & 0xff) << 16)
                | ((buffer[6] & 0xff) << 8) | (buffer[7] & 0xff));

        // byte 8, 9, 10, 11
        ssrc = (((buffer[8] & 0xff) << 24) | ((buffer[9] & 0xff) << 16)
                | ((buffer[10] & 0xff) << 8) | (buffer[11] & 0xff));

        // parse CSRC (contributing source identifiers)
        byte position = 12;
        if (csrc_count > 0) {
            if (position + csrc_count * 4 > buffer.length) {
                // CSRC list extends past the buffer; report its declared size
                return headerSize + csrc_count * 4;
            }
            for (int i = 0; i < csrc_count; i++) {
                csrc[i] = (((buffer[position] & 0xff) << 24)
                        | ((buffer[position + 1] & 0xff) << 16)
                        | ((buffer[position + 2] & 0xff) << 8) | (buffer[position + 3] & 0xff));
                position += 4;
            }
        }

        int extensionBlockSize = 0;

        if (extension == 1) {
            if (position + 4 > buffer.length) {
                // extension header extends past the buffer
                return position + 4;
            }
            int defined_byte = 2;
            byte[] temp = new byte[defined_byte];
            System.arraycopy(buffer, position, temp, 0, temp.length);
            // defined-by-profile value, not used
            ByteUtil.getIntFromByte(temp);
            position += defined_byte;

            int ext_length = 2;
            temp = new byte[ext_length];
            System.arraycopy(buffer, position, temp, 0, temp.length);
            // A length field of 3 gives 4 + 3 * 4 = 16 bytes.
            extensionBlockSize = 4 + ByteUtil.getIntFromByte(temp) * 4;
        }

        // With 2 CSRCs and an extension length of 3, the result is 12 + 8 + 16 = 36.
        headerSize += csrc_count * 4;
        headerSize += extensionBlockSize;

        return headerSize;
    }


}
