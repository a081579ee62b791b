/*
 * Static byte helpers that fill arrays and convert between an int and four big-endian bytes.
 */
package com.bratevo.tcandroid.module.tsp.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Util {

    /**
     * Only the first len entries are zeroed; a len above src.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void memset(byte[] src, int len) {
        for (int i = 0; i < len; i++) {
            src[i] = 0x00;
        }
    }

    public static void memset(int[] src, int len, int usrData) {
        for (int i = 0; i < len; i++) {
            src[i] = usrData;
        }
    }

    /**
     * ByteBuffer writes big-endian by default, so 258 becomes {0, 0, 1, 2}; the later order call
     * does not change bytes already put.
     */
    public static byte[] intoToByte(int dec) {
        byte[] result = new byte[4];
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(dec);
        buf.order(ByteOrder.BIG_ENDIAN);
        result = buf.array();
        return result;
    }

    /**
     * null returns -1 and arrays longer than 4 return their length; otherwise four bytes are read
     * big-endian.
     */
    public static int byteToInt(byte[] b) {
        int i = 0;
        if (b == null) {
            i = -1;
        } else if (b.length > 4) {
            return b.length;
        } else {
            ByteBuffer buf = ByteBuffer.allocate(b.length);
            buf = ByteBuffer.wrap(b);
            buf.order(ByteOrder.BIG_ENDIAN);
            i = buf.getInt();
        }
        return i;
    }
}
