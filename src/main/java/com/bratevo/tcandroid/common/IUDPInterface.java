/*
 * Callback that CUDP's receive thread calls for each non-empty datagram, passing the session ID.
 */
package com.bratevo.tcandroid.common;

public interface IUDPInterface
{
	public int OnRecvUDP(byte[] pData, int nDataLen, String ID);
}
