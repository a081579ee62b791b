/*
 * Exchanges UDP command packets with an ESD peer over a socket bound to local port 57003.
 * OnRecvUDP strips a 3-byte header (version byte, little-endian command), sets the volatile m_bAck
 * or m_bNAck flag and passes the payload to TCCore.OnSocketCommand_ESD. SendPacketUDP frames a
 * command with version 1, sends it through CUDP.SendReturn and can poll those flags for a reply.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

public class CConnReceiverESD implements IUDPInterface{
	
	private static final Logger log = new Logger("CConnReceiverESD", Logger.Levels.DEBUG);

	private CUDP m_pSocket;
	private TCCore m_pMain;
	
	private volatile boolean m_bNAck = false;
	private volatile boolean m_bAck = false;
	private boolean m_bRxValid = false;

	private final int HEADER_SIZE = 3;
	private final int PACKET_VERSION = 1;
	 
	private byte []m_byRxBuffer = new byte[4096];	
	
	//Socket Initialization
	public CConnReceiverESD() {

		m_pMain = TCApp.getInstance().getTCCore();

		m_pSocket = new CUDP(this);
	}
	
	public void close() {
		
		Destroy();
	}
	
	public synchronized boolean Create(){
		
		log.print("m_pSocket.CreateSocket UDP_Port:57003");
		if (false == m_pSocket.CreateSocket(m_pMain.m_struAdaptInfo.CurrentIpAddress, 57003)) {
			return false;			
		}
		return true;
	}

	public synchronized void Destroy(){
		
		log.print("DestroySocket");
		m_pSocket.DestroySocket();
	}

	//Socket Command Receive 처리 
	@Override
	public int OnRecvUDP(byte[] byData, int nDataLen, String senderAddr){

		// Packets shorter than the header are rejected with -1 before any field is read.
		if (HEADER_SIZE > nDataLen) {
			
			log.print("Assertion `(6) <= nDataLen = " +  nDataLen + "failed.");
			return -1;						
		}
		log.print("nDataLen:" +  nDataLen);
		
		// Clears the whole buffer so bytes from a longer earlier packet never trail a shorter
		// payload.
		DBParser.memset(m_byRxBuffer, m_byRxBuffer.length);
		
		byte byVer = byData[0];
		// Command
		int wCmd = ((int) byData[1] & 0xff);
		wCmd = wCmd | (((int) byData[2] & 0xff) << 8);
		
		log.print("wCmd=" + wCmd);
		
		
		// 65534 is a NACK and is not dispatched; anything else is an ACK and is dispatched even
		// with an empty payload.
		if (65534 == wCmd) {
			
			m_bNAck = true;
		}
		else {
			
			m_bAck = true;

			int nUDPDataKind = nDataLen - HEADER_SIZE;
			if (nUDPDataKind > 0) {
				m_bRxValid = true;
				if( byData !=null){
					System.arraycopy(byData, HEADER_SIZE, m_byRxBuffer, 0, nUDPDataKind);
				}

			}
			m_pMain.OnSocketCommand_ESD(wCmd, m_byRxBuffer, nUDPDataKind);
		}
		
		return 1;
	}

	
	//UDP Send Command 
	boolean SendPacketUDP(int nCmd, byte [] bySbuffer, int nDataLen, boolean bWaitAck, int nWaitTime,
			boolean bRetranFlag, String szIP)
	{

		// Cleared before sending so that a reply to an earlier command cannot end this wait.
		m_bAck = false;
		m_bNAck = false;
		m_bRxValid = false;
		
		byte[] tbuffer = new byte[4096];
		
		tbuffer[0] = 1;
		tbuffer[1] = (byte) (nCmd & 0xff);
		tbuffer[2] = (byte)((0xff00 & nCmd) >> 8);

		if (bySbuffer != null) {
			System.arraycopy(bySbuffer, 0, tbuffer , HEADER_SIZE, nDataLen);
		}
		
		log.print("SendPacketUDP:" + nCmd);	

		
		// Sends the header plus the payload, so nDataLen 5 gives 8 bytes.
		int nSendSize = m_pSocket.SendReturn(tbuffer,  nDataLen + 3 );		

		if (-1 == nSendSize) {

			log.print("SendPacketUDP Send Error ");
			return false;
		}
		
		//Get ACK
		if (true == bWaitAck) {
			
			try{

				int i = 0;
				// Checks every 10 ms and fails after more than nWaitTime/10 checks; if the wait is
				// interrupted it falls through to the NACK test.
				while (m_bAck == false && m_bNAck == false) {

					//10ms 간격으로 nWaitTime/10 회를 넘게 체크되면 FALSE 리턴
					if((nWaitTime/10) < i)
					{
						log.print("UDP nWaitTime Over :" +  i);
						return false;
					}


					Thread.sleep(10);
					i++;	
				}


			} catch(Exception e) {

				log.e("SendPacketUDP Exception Message : " + e.getMessage());
				e.printStackTrace();
			}

		}

		if (true == m_bNAck) {

			log.print("NACK_UDP");
			return false;
		}
		
		return true;
	}
}
