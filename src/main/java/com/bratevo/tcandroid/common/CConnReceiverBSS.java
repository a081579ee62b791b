/*
 * Exchanges UDP command packets with the BS whose address TCCore holds in m_dwBS_IP. Create binds
 * the receiving socket m_pSocket and turns that address into the dotted string m_dwIP.
 * SendPacketUDP frames a payload with a 6-byte header, sends it through m_pUDP to m_dwIP and can
 * wait for a reply. The reply arrives in OnRecvUDP on the receive side, which sets the volatile
 * m_bAck_UDP or m_bNAck_UDP flags that the sender polls and hands other commands to
 * TCCore.OnSocketCommand_BSS. Both CUDP objects call back into this instance, so Create should run
 * before the first send.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

public class CConnReceiverBSS implements IUDPInterface{

	private static final Logger log = new Logger("CConnReceiverBSS", Logger.Levels.DEBUG);

	public CUDP m_pUDP;
	private CUDP m_pSocket;
	private TCCore m_pMain;
	
	private boolean m_bNAck = false;
	private boolean m_bAck = false;
	private boolean m_bRxValid = false;

	private final int HEADER_SIZE = 6;
	private final int PACKET_VERSION = 1;
	 
	private byte []m_byRxBuffer = new byte[4096];	
	private byte []m_byRxBuffer_UDP = new byte[4096];

	private boolean m_bRxValid_UDP = false;
	private volatile boolean m_bAck_UDP = false;
	private volatile boolean m_bNAck_UDP = false;
	
	private int m_nTCPTimeout = -1;
	private String m_dwIP = "";
	
	public CConnReceiverBSS() {

		m_pMain = TCApp.getInstance().getTCCore();

		m_pSocket = new CUDP(this);
		m_pUDP = new CUDP(this);
	}
	
	public void close() {
		
		Destroy();
	}
	//소켓 생성
	public synchronized boolean Create(){

		log.print("21 [CConnReceiverBSS:Create] m_pSocket.CreateSocket UDP_Port:61710");
		if (false == m_pSocket.CreateSocket(m_pMain.m_struAdaptInfo.CurrentIpAddress, 61710)) {
			return false;			
		}
		log.print("22 [CConnReceiverBSS:Create] m_dwBS_IP :" + DBParser.getIPAddress(CConnProv.swap((int)m_pMain.m_dwBS_IP)));
		
		int b1 = (int)(m_pMain.m_dwBS_IP & 0x000000ff);
		int b2 = (int)((m_pMain.m_dwBS_IP & 0x0000ff00) >> 8);
		int b3 = (int)((m_pMain.m_dwBS_IP & 0x00ff0000) >> 16);
		int b4 = (int)((m_pMain.m_dwBS_IP & 0xff000000) >> 24);
		
		// Keeps the top octet in 0..255 if sign bits survive the shift.
		b4 = b4 < 0 ? b4+256 : b4;
		
		m_dwIP = Integer.toString(b1) +"."+ Integer.toString(b2)  +"."+ Integer.toString(b3)  +"."+ Integer.toString(b4);

		return true;
	}

	public synchronized void Destroy(){

		log.print("1025 [CConnReceiverBSS:Destroy] DestroySocket");
		m_pSocket.DestroySocket();
		

	}
	
	
	//메세지 UDP 수신 지점. 모든 수신된 BSS UDP 메세지가 여기서 받음. 여기서 분리해서 처리
	@Override
	public int OnRecvUDP(byte[] byData, int nDataLen, String senderAddr){
		
		// Bytes 1-2 hold the little-endian packet length and bytes 3-4 the little-endian command;
		// each byte is lifted to 0..255 before combining, so 0x0A,0x00 gives 10.
		int wLen = byData[1];
		wLen = wLen < 0 ? wLen + 256 : wLen;
		int wLen1 = byData[2];
		wLen1 = wLen1 < 0 ? wLen1 + 256 : wLen1;
		
		wLen = (wLen | (wLen1 << 8));
		
		int wCmd = byData[3];
		wCmd = wCmd < 0 ? wCmd + 256 : wCmd;
		int wCmd1 = byData[4];
		wCmd1 = wCmd1 < 0 ? wCmd1 + 256 : wCmd1;
		
		wCmd = (wCmd | (wCmd1 << 8));
		
		if(m_pSocket.isShutdownThread()) {

			log.print("88 [CConnReceiverBSS:OnRecvUDP] m_bShutdownRecvThread is true");
			return 1; 
		}

		//EBP 서버가 Application Layer를 3byte(2byte : length, 1byte : Reserved)를 만들지 못하는 경우에 대해서
		int Length = 3;

		// The length field counts the 3 application bytes plus the payload, so Length becomes the
		// payload size. When the field is below 3 the received size stands in: nDataLen 13 with
		// wLen 0 gives 10, then Length 7.
		if (Length > wLen) {	
			//길이 필드가 3 미만이면 수신 길이로 대체
			wLen = nDataLen - Length;
		}
		Length = wLen - Length;

		// The payload must fit both the bytes actually received after the 6-byte header and the
		// 4096-byte receive buffer, so the copy below stays in bounds. A packet failing this is
		// dropped without touching the flags.
		int nMaxLength = Math.min(Math.max(nDataLen - HEADER_SIZE, 0), m_byRxBuffer_UDP.length);
		if (Length < 0 || Length > nMaxLength) {

			log.print("[CConnReceiverBSS:OnRecvUDP] invalid length:" + Length + " nDataLen:" + nDataLen);
			return 1;
		}
		

		// Command 65534 marks a NACK and is not forwarded; every other command counts as an ACK
		// for a waiting SendPacketUDP.
		if (65534 == wCmd) {
			
			m_bNAck_UDP = true;
		}
		else {
			
			m_bAck_UDP = true;

			//사양서 상 HEADER_SIZE=6 임.
			int nUDPDataKind = nDataLen - HEADER_SIZE;

			// m_byRxBuffer_UDP is shared and overwritten by each packet, so its contents hold only
			// until the next packet arrives.
			if (nUDPDataKind > 0) {
				m_bRxValid_UDP = true;

				if( byData !=null){
					System.arraycopy(byData, HEADER_SIZE, m_byRxBuffer_UDP, 0, Length);
				}
				

			}

			if (m_pSocket.isShutdownThread()) {

				log.print("107 [CConnReceiverBSS:OnRecvUDP] m_bShutdownRecvThread is true");
				return 1; 
			}

			//Reset Timeout Counter
			m_nTCPTimeout += 120;

			log.print("112  [CConnReceiverBSS:CConnBS] \t\t\tOnRecvUDP:" + nDataLen + " wCmd:" + wCmd);
			m_pMain.m_nProgressStop = 20;
			
			// UDP CONNECT_OK(65533) 패킷 수신 처리
			if(wCmd != 65533){
				// Every command other than 65533 is dispatched with the shared buffer and the
				// checked payload length.
				m_pMain.OnSocketCommand_BSS(wCmd, m_byRxBuffer_UDP, Length, senderAddr);	        				
			}else{
				m_pMain.m_bSuccessUDP = true;
				m_pMain.SetCloseSocketCounter();
			}

		}
		
		return 1;
	}
	
	//BSS UDP 명령 메시지 공통 전송 처리
	public boolean SendPacketUDP(int nCmd, byte [] bySbuffer, int nDataLen, boolean bWaitAck, int nWaitTime)
	{
		byte[] tbuffer = new byte[4096];
		// The flags are cleared before sending so that an ACK or NACK left from an earlier
		// exchange cannot satisfy this wait.
		m_bAck_UDP = false;
		m_bNAck_UDP = false;
		m_bRxValid_UDP = false;

		//UDP Header is 6 byte = PLT:3byte + APL:3byte
		int wLen = nDataLen + 3;

		//Payload Length 프로토콜 부분 buffer에 매핑
		tbuffer[0] = 0;
		// The length field covers the 3 application bytes plus the payload: with nDataLen 4 it is
		// 7, stored as 0x07,0x00, and 10 bytes go out.
		tbuffer[1] = (byte)(wLen & 0x00ff);
		tbuffer[2] = (byte)((wLen & 0xff00) >> 8);

		//Application Command 프로토콜 buffer에 매핑
		tbuffer[3] = (byte)(nCmd & 0x00ff);
		tbuffer[4] = (byte)((nCmd & 0xff00) >> 8);

		//추가된 Byte. 현재는 사용하지 않음
		tbuffer[5] = 0;

		if(bySbuffer != null)
		{
			System.arraycopy(bySbuffer, 0, tbuffer, HEADER_SIZE, nDataLen);
		}

	 if(m_dwIP.equals("0.0.0.0")){

	        	m_pMain.SetTimer(20, 0);
					
					//송신자 주소 문자열에서 '/' 앞부분을 IP로 사용
					if(m_pMain.m_addrSenderSock != null){
							String temp = m_pMain.m_addrSenderSock.toString();
							m_dwIP = temp.substring(0, temp.indexOf("/"));
							log.print("151 [SendPacketUDP] m_dwIP:" +m_dwIP );
					}

		}

		// Send data
		log.print("687 [CConnBS:SendPacketUDP]  \t\t\tSendPacketUDP:" + nCmd);
		// Without an open m_pUDP socket the send fails after a 10 ms pause.
		if(m_pUDP.m_hSocket == null){
			log.print("151 [CConnReceiverBSS:SendPacketUDP] \t\t\tSendPacketUDP m_pUDP.m_hSocket is null");
			DBParser.ThreadSleep(10);
			return false;
		}
		
		log.print("[CConnBS:SendPacketUDP]  m_dwIP :  "+m_dwIP+", Port : "+m_pMain.m_szBSSRecvPort);
		if (-1 == m_pUDP.Send(m_dwIP, m_pMain.m_szBSSRecvPort, tbuffer, nDataLen + 6)) {//UDP 전송 함수 호출

			log.print("691 [CConnBS:SendPacketUDP]  SendPacketUDP Send Error ");
			DBParser.ThreadSleep(10);
			return false;
		}

		/***** ACK Check *************************************************/
		try{

			log.print("704 [CConnBS:SendPacketUDP] m_bAck_UDP:" + m_bAck_UDP + " m_bNAck_UDP:" + m_bNAck_UDP + " m_byButtonState:" + m_pMain.m_byButtonState[0]) ;

			int i = 0;
			// Polls every 10 ms while bWaitAck is set; with nWaitTime 500 it gives up once i
			// reaches 51, about 510 ms. Without bWaitAck the loop is skipped and the result
			// depends only on a NACK already seen.
			while (m_bAck_UDP == false && m_bNAck_UDP == false && true == bWaitAck) {

				//10ms 간격으로 nWaitTime/10 회를 넘게 체크되면 FALSE 리턴
				if((nWaitTime/10) < i)
				{
					log.print("708 [CConnBS:SendPacketUDP] UDP nWaitTime Over :" +  i);
					// 버튼 Down 명령에 대한 타임아웃일 경우에는, 해당 상태를 Up 가능하도록 설정.
					if( nCmd == 2014 &&  bySbuffer[0] ==1)
					{
						log.print("185 [CConnReceiverBSS:SendPacketUDP] m_pMain.m_bBtnDownStateOK = false");
						m_pMain.m_bBtnDownStateOK = false;
					}
					
					return false;
				}

					Thread.sleep(10);
				i++;	
			}
					

		} catch(Exception e) {

			// An interrupted wait falls through to the NACK check, so the call returns true unless
			// a NACK was received.
			log.print("707 [CConnBS:SendPacketUDP] SendPacketUDP Exception Message : " + e.getMessage());
			e.printStackTrace();
		}
		/**************************************************** ACK Check *****/

		if (true == m_bNAck_UDP) {

			log.print("712 [CConnBS:SendPacketUDP]  \t\t\tNACK_UDP");
			return false;
		}
		
		return true;
	}

	
	
	//TCP에서 데이터 처리하는 지점(넘어옴)
	public int OnRecv(byte[] byData, int nDataLen) {
		//Do nothing
		return 0;
	}

	
	
}
