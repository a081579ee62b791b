/*
 * Joins one to four bytes into an int, most significant byte first; arrays of any other length
 * give 0.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client.utils;

public class ByteUtil {
	
	public static int getIntFromByte(byte[] b) {
		
		int result = 0;
		// The masks drop the sign bits a negative byte gets when widened, so {0x01, (byte)0xFF}
		// gives 256 + 255 = 511.
		switch (b.length) {
			case 4:
				result |= (b[0] << 24) & 0xff000000;
				result |= (b[1] << 16) & 0xff0000;
				result |= (b[2] << 8) & 0xff00;
				result |= (b[3]) & 0xff;
				break;
			case 3:
				result |= (b[0] << 16) & 0xff0000;
				result |= (b[1] << 8) & 0xff00;
				result |= (b[2]) & 0xff;
				break;
			case 2:
				result |= (b[0] << 8) & 0xff00;
				result |= (b[1]) & 0xff;
				break;
			case 1:
				result |= (b[0]) & 0xff;
				break;
				
		}
		
		return result;
	}
	
	
}
