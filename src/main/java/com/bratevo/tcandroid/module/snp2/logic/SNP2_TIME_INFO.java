/*
 * Holds a parsed status plus current and remaining play times, read from a byte buffer.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_TIME_INFO {
	public SNP2_STATUS_INFO statInfo = new SNP2_STATUS_INFO();
	public int nCurrentTime;
	public int nRemainingTime;
	
	public SNP2_TIME_INFO() { }
	/**
	 * A null buffer leaves the empty default status and zero times. If status parsing sets
	 * skipIndex to -1, the constructor stops before reading any time.
	 */
	public SNP2_TIME_INFO(byte[] buf) {
		if (buf == null)
			return;
		
		statInfo = new SNP2_STATUS_INFO(buf);
		if (statInfo.skipIndex == -1)
			return;
		
		// Two 4-byte values follow the status at skipIndex, and each read advances it by 4, so
		// skipIndex ends just past the times.
		nCurrentTime = CommandFormat.makeIntForBytes(buf, statInfo.skipIndex, 4);
		statInfo.skipIndex += 4;
		nRemainingTime = CommandFormat.makeIntForBytes(buf, statInfo.skipIndex, 4);
		statInfo.skipIndex += 4;
	}
	
	/**
	 * The status goes through SNP2_STATUS_INFO.Copy, while the two times are written from this
	 * object into info.
	 */
	public void Copy(SNP2_TIME_INFO info) {
		statInfo.Copy(info.statInfo);
		info.nCurrentTime=nCurrentTime;
		info.nRemainingTime=nRemainingTime;
	}
}
