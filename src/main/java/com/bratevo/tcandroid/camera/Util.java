/*
 * Static helpers that zero or fill arrays and convert between an int and its four bytes, either
 * fixed little-endian or in a chosen ByteOrder.
 */
package com.bratevo.tcandroid.camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Util 
{
	/**
	 * Zeroes only the first count entries; a count larger than dst.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void memset(byte[] dst, int count)
    {
        for (int i = 0; i < count; i++)
            dst[i] = 0;
    }

    public static void memset(int[] dst, int count, int value)
    {
        for (int i = 0; i < count; i++)
            dst[i] = value;
    }

    public static byte[] IntToByte(int n)
    {
        // Little-endian whatever the platform: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        byte[] Bytes = new byte[4];
        Bytes[0] = (byte)(n & 0xff);
        Bytes[1] = (byte)((n >> 8) & 0xff);
        Bytes[2] = (byte)((n >> 16) & 0xff);
        Bytes[3] = (byte)((n >> 24) & 0xff);
        return Bytes;
    }
    
    public static byte[] intToByte(int value, ByteOrder order) 
    {  
    	ByteBuffer byteBuffer = ByteBuffer.allocate(4);
    	byteBuffer.order(order);
    	byteBuffer.putInt(value);
    	return byteBuffer.array(); 
    }
    
    public static int byteToInt(byte[] b, ByteOrder order)  
    {  
   	 	ByteBuffer byteBuffer = ByteBuffer.allocate(4);
   	 	byteBuffer.order(order);
   	 	byteBuffer.put(b);
   	 	// flip limits reading to the bytes put, so b must be exactly 4 long: fewer underflows in
   	 	// getInt, more overflows in put.
   	 	byteBuffer.flip();
   	 	
   	 	return byteBuffer.getInt();
    } 
}
