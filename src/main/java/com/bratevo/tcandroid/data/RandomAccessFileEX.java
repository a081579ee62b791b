/*
 * Adds stream-style positioning to a random-access file: mark stores the current file pointer and
 * reset seeks back to it, so a caller can read ahead and then rewind.
 */
package com.bratevo.tcandroid.data;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** 
* @brief RandomAccessFile 의 Base 함수를 Override 해놓은 class
*
* RandomAccessFile 의 Base 함수를 Override 해놓은 class.
*
*/
public class RandomAccessFileEX extends RandomAccessFile {

	/**
	 * Starts at 0, so reset before any mark seeks to the start of the file.
	 */
	private long mark = 0;
	
	public RandomAccessFileEX(String name, String mode)
			throws FileNotFoundException {
		super(name, mode);
	}
	
	public long getPosition()throws IOException {
		return super.getFilePointer();
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException{
		return super.read(b, off, len);
	}

	public long skip(long n) throws IOException {
		// Returns the count skipBytes actually skipped, which can be less than n near end of file.
		return super.skipBytes((int)n);
	}
	
	public void mark(int readlimit) throws IOException {
		// readlimit is ignored; the saved position stays until the next mark.
		mark = super.getFilePointer();
	}
	
	public void reset() throws IOException{
		super.seek(mark);
	}
}
