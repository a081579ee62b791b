/*
 * Array fill helpers and conversion between an int and its four big-endian bytes.
 */
package com.bratevo.tcandroid.module.ipod.logic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Util {

    /**
     * Here value is a count, not a fill byte. It zeroes the first value bytes and throws if that
     * count exceeds the array length.
     */
    public static void memset(byte[] array, int value) {
        for(int i = 0 ; i < value ; i++) {
            array[i] = 0;
        }
    }

    public static void memset(int[] array, int size ,int  value) {
        for(int i = 0 ; i < size ; i++) {
            array[i] = value;
        }
    }

    /**
     * A new ByteBuffer is already big-endian, so putInt writes the high byte first. For example,
     * 258 becomes {0,0,1,2}.
     */
    public static byte[] intoToByte(int i) {
        ByteBuffer dbuf = ByteBuffer.allocate(4);
        dbuf.putInt(i);
        dbuf.order(ByteOrder.BIG_ENDIAN);
        return dbuf.array();
    }

    /**
     * Returns -1 for null and the length for arrays longer than four. An array shorter than four
     * makes getInt throw BufferUnderflowException.
     */
    public static int byteToInt(byte[] b) {
        if( b == null) {
            return -1;
        }

        if(b.length > 4) {
            return b.length;
        }

        ByteBuffer bb = ByteBuffer.allocate(b.length);
        bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.BIG_ENDIAN);

        return bb.getInt();
    }
}
