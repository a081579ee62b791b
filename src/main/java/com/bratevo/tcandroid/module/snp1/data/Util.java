/*
 * Small static helpers for logging, array filling, int and byte conversion, byte-order reversal
 * and bit extraction, each independent of the others.
 */
package com.bratevo.tcandroid.module.snp1.data;

import com.bratevo.tcandroid.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Util {
	private static final Logger log = new Logger("SNP1", Logger.Levels.INFO); 
	
	public static void Log(String msg)
	{
		// Tags the message with the snp_1- prefix; the two-argument form below joins a section and
		// a message with " | ".
		log.print("snp_1-" + msg);
	}
	public static void Log(String sec,String msg)
	{
		log.print( sec + " | " + msg);
	}
	public static void memset(byte nTarget[] ,int nLength)
	{
		// Writes zeros into indices 0 to nLength - 1. An nLength above the array's length throws
		// ArrayIndexOutOfBoundsException, and 0 or less changes nothing.
		for(int i= 0;i<nLength ; i++)
		{
			nTarget[i]=0;
		}
	}
	public static void memset(int nTarget[] ,int nLength, int nValue)
	{
		for(int i= 0;i<nLength ; i++)
		{
			nTarget[i]=nValue;
		}
	}
	/**
	 * integer type data convert to byte type.
	 * @param nValue integer type data
	 * @return byte type data
	 */
	public static byte[] intoToByte( int nValue )	
	{
		byte bData[];
		// A new ByteBuffer is big-endian, so 0x01020304 comes out as {1, 2, 3, 4}.
		ByteBuffer b = ByteBuffer.allocate(4);
		b.putInt(nValue);
		b.order( ByteOrder.BIG_ENDIAN );
		bData	=b.array();
		return bData;
	}
	/**
	 * byte type data convert integer type data
	 * @param data byte type data
	 * @return integer type data
	 */
	public static int byteToInt( byte data[] )	{
		// null yields -1, and arrays longer than four bytes yield their length. Arrays shorter
		// than four bytes make getInt throw BufferUnderflowException, and {0, 0, 1, 0} gives 256.
		if(data== null)
			return -1;
		if(data.length > 4 )
			return data.length ;
		ByteBuffer b = ByteBuffer.allocate(data.length);
		b = ByteBuffer.wrap(data);
		b.order( ByteOrder.BIG_ENDIAN );
		return b.getInt();
	}
	
	static int swap (int value) 
	{ 
	    // Reverses the byte order: 0x11223344 becomes 0x44332211.
	    int b1 = value & 0xff; 
	    int b2 = (value >> 8) & 0xff; 
	    int b3 = (value >> 16) & 0xff; 
	    int b4 = (value >> 24) & 0xff; 

	    return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0; 
	}

	 static long swap (long value) 
	 { 
	          int b1 = (int)(value        & 0xff); 
	          int b2 = (int)((value >> 8) & 0xff); 
	          int b3 = (int)((value >> 16)& 0xff); 
	          int b4 = (int)((value >> 24)& 0xff); 
	          int b5 = (int)((value >> 32)& 0xff); 
	          int b6 = (int)((value >> 40)& 0xff); 
	          int b7 = (int)((value >> 48)& 0xff); 
	          int b8 = (int)((value >> 56)& 0xff); 

	        return (long)b1 << 56 | 
	               (long)b2 << 48 | 
	               (long)b3 << 40 | 
	               (long)b4 << 32 | 
	               (long)b5 << 24 | 
	               (long)b6 << 16 | 
	               (long)b7 << 8 | 
	               (long)b8 << 0; 
	 } 

	 static float swap (float value) 
	 { 
	           int intValue = Float.floatToRawIntBits (value); 
	           intValue = swap (intValue); 
	           return Float.intBitsToFloat (intValue); 
	 } 

	 static double swap (double value) 
	 { 
	           long longValue = Double.doubleToRawLongBits (value); 
	           longValue = swap (longValue); 
	           return Double.longBitsToDouble (longValue); 
	 } 
	 
	 static byte getAbit(byte in, byte pos)
	 {
		 byte n;
		 // Returns bit pos as 0 or 1: in = 5 and pos = 2 give (5 & 4) >> 2 = 1.
		 n = (byte) ((in&(1<<pos))>>pos);
		 
		 return n;
	 }
	
	
	static char swap( char in ) 
    { 
          // Swaps the two bytes: 0x1234 becomes 0x3412.
          return (char) ((in >> 8) & 0xff | (in << 8) & 0xff00); 
    } 

	static short swap( short in ) 
	{ 
	      return (short) ((in >> 8) & 0xff | (in << 8) & 0xff00); 
	} 

}
