/*
 * Carries a result record: an error flag, a two-byte code, a title, a message, a notification
 * type, a timeout and an alert flag.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_TCP_RETURN_INFO {
	public boolean bIsError = false;
	public byte[] Code = {0, 0};
	public String strTitle = "";
	public String strMsg = "";
	public int nNotiType = 11;
	public int nTimeOut = 3000;
	public boolean bIsAlert = false;
	
	public void clear()
	{
		bIsError = false;
		// Zeroes the existing Code array in place instead of allocating a new one, so any holder
		// of that array also sees the zeros.
		Code[0] = 0;
		Code[1] = 0;
		strTitle = "";
		strMsg = "";
		nNotiType = 11;		
		nTimeOut = 3000;
		bIsAlert = false;
	}
}
