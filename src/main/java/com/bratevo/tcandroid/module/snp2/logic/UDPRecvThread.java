/*
 * Runs SNP2UDPComm.OnRecvUDP on a separate thread once started.
 */
package com.bratevo.tcandroid.module.snp2.logic;

class UDPRecvThread extends Thread
{
	SNP2UDPComm m_pUDP;
 
	public UDPRecvThread(SNP2UDPComm SNP2udp)
	{
		m_pUDP = SNP2udp;
	}

	public void run()
	{		
		m_pUDP.OnRecvUDP();		
	}
}
