/*
 * Runs the given SNP2UDPComm's OnRecvTCP on a separate thread until it returns.
 */
package com.bratevo.tcandroid.module.snp2.logic;

class TCPRecvThread extends Thread
{
	SNP2UDPComm m_pUDP;

	public TCPRecvThread(SNP2UDPComm pUDP)	{
		m_pUDP = pUDP;	
	}

	@Override
	public void run() {
		m_pUDP.OnRecvTCP();			
	}
}
