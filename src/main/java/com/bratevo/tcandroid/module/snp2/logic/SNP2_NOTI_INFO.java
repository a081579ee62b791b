/*
 * Groups the parts of one notification: a raw type byte array, which stays null until set, plus
 * status, time, track and error objects.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_NOTI_INFO {
	public byte[]  nNotiType = null;
	public SNP2_STATUS_INFO statInfo = new SNP2_STATUS_INFO();
	public SNP2_TIME_INFO playInfo = new SNP2_TIME_INFO();
	public SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO();
	public SNP2_ERROR_INFO errorInfo = new SNP2_ERROR_INFO();
}
