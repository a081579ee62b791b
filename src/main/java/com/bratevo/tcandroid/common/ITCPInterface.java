/*
 * Callback contract for received TCP data, with and without an ID.
 */
package com.bratevo.tcandroid.common;

public interface ITCPInterface
{
	public int OnRecv(byte[] pData, int nDataLen);
	public int OnRecv(byte[] pData, int nDataLen, String ID);
}
