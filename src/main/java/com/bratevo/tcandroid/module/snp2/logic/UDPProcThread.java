/*
 * Runs SNP2UDPComm.OnProcUDP on a separate thread once started.
 */
package com.bratevo.tcandroid.module.snp2.logic;

class UDPProcThread extends Thread
{
	SNP2UDPComm m_pUDP;
 
	public UDPProcThread(SNP2UDPComm SNP2udp)
	{
		m_pUDP = SNP2udp;
	}

	public void run()
	{		
		m_pUDP.OnProcUDP();
	}
	
}
