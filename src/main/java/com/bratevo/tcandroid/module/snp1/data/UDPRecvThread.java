package com.bratevo.tcandroid.module.snp1.data;

/**
 * UDP data received thread.
 */

class UDPRecvThread extends Thread{

	SNP1WiDockComm m_pUDP;  // SNP Communication Class
	public UDPRecvThread(SNP1WiDockComm obj){
		this.m_pUDP = obj;
	}

	/**
	 * The thread ends when OnRecvUDP returns. Call start(), since calling run() alone blocks the
	 * caller.
	 */
	public void run(){
		m_pUDP.OnRecvUDP();
	}
}
