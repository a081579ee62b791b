/*
 * Runs a UDP command channel on port 61610 through CUDP, which calls OnRecvUDP for each datagram.
 * Every packet has a 6-byte header: sequence byte, 16-bit little-endian size equal to 3 plus the
 * payload length, 16-bit little-endian command, and a reserved byte. SendPacketUDP builds and
 * sends a packet and can poll m_bAck and m_bNAck, which OnRecvUDP sets; the fields are volatile so
 * the poll sees those writes. Accepted non-NACK packets are passed to TCCore.OnSocketCommand_BSS.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

public class CConnReceiver implements IUDPInterface {
    private static final Logger log = new Logger("CConnReceiver", Logger.Levels.DEBUG);
    private volatile boolean m_bNAck = false;
    private volatile boolean m_bAck = false;
    private volatile boolean m_bRxValid = false;
    
    private CUDP       m_pSocket;

    private final int HEADER_SIZE      = 6;
    private final int PACKET_VERSION   = 1;

    private byte	m_byRxBuffer[] = new byte[4096];
    private TCCore m_pMain;
    
    public CConnReceiver()
    {
        m_pMain = TCApp.getInstance().getTCCore();
        m_pSocket = new CUDP(this);
    }

    public void close() {
        Destroy();
    }

    /**
     * Binds to the adapter's current IP on port 61610. It is synchronized together with Destroy,
     * so the two cannot interleave.
     */
    public synchronized boolean Create()
    {
log.print("21 [CConnReceiver:Create] m_pSocket.CreateSocket UDP_Port:61610");
        if( m_pSocket.CreateSocket(m_pMain.m_struAdaptInfo.CurrentIpAddress, 61610) != true )
            return false;
        return true;
    }
    public synchronized void Destroy()
    {
log.print("1025 [CConnReceiver:Destroy] DestroySocket");
    m_pSocket.DestroySocket();
    }
    // interface
    @Override
    public int  OnRecvUDP( byte []byBuffer, int nDataLen, String sMac)
    {
        int nCmd = 0;
        int nSize = 0;
        int nSeq = 0;

	// Any datagram shorter than the 6-byte header is rejected with -1.
	if( HEADER_SIZE > (nDataLen) )
        {
log.print("1030 RC.exe: Connection.cpp: static int CConnReceiver:OnRecv: Assertion `(6) <= nDataLen = " + nDataLen + "failed.");
		return -1;
        }
log.print("52 [CConnReceiver:OnRecvUDP] nDataLen:"+nDataLen);
	DBParser.memset (m_byRxBuffer, 4096);
	nSeq = (int)byBuffer[0];
	// Adding 256 turns a negative byte into its unsigned value. For example, size bytes 0x0B, 0x00
	// give 11, which is 3 plus an 8-byte payload.
	nSize = (byBuffer[1] < 0 ? byBuffer[1] + 256 : byBuffer[1]) | (byBuffer[2] < 0 ? (byBuffer[2] + 256) << 8 : byBuffer[2] << 8);
	nCmd = (byBuffer[3] < 0 ? byBuffer[3] + 256 : byBuffer[3]) | (byBuffer[4] < 0 ? (byBuffer[4] + 256) << 8 : byBuffer[4] << 8);
	byte nReserved = byBuffer[5];
	
log.print("76 [CConnReceiver:OnRecvUDP] wCmd:"+nCmd);
        
	// Command 2014 is accepted and ignored before any size check.
	if(2014 == nCmd)
	{
		return 1;
	}
	
    // Rejects a packet whose declared size exceeds what arrived. For example, nDataLen 14 allows
    // nSize up to 14 - 6 + 3 = 11, so 12 is rejected.
    if(nDataLen - HEADER_SIZE + 3 < nSize) //네트워크로 전송된 전체 패킷 사이즈와 실제 수신패킷 사이즈 비교
	{
log.print("[CConnReceiver:OnRecv]- <<Packet Error!!!>> - SEQ="+nSeq+", Size="+nSize+", CMD="+nCmd+", DataSize="+(nDataLen - HEADER_SIZE));
		return -1;
	}

		// A declared size below 3 is replaced by the received length, so a size of 0 is accepted.
		if (3 > nSize) nSize = nDataLen - 3;

	// NACK
	if( 65534 == nCmd )
	{
		m_bNAck = true;
	}
        else
        {
		if( nSize < 3 )
		{
log.print("1088 RC.exe: Connection.cpp:[CConnReceiver:OnRecv] failed Assertion wSize:"+nSize+" nDataLen:"+nDataLen);
		        return -1;
	        }
		m_bAck = true;
	
		// Receive
	        if(( nDataLen - HEADER_SIZE > 0 ) ) 
            {
		        m_bRxValid = true;
                if( byBuffer  != null )
                    System.arraycopy(byBuffer, HEADER_SIZE, m_byRxBuffer, 0, (nSize - 3));
            }
            // nSize - 6 + 3 is the payload length, nSize - 3. It is called even when the packet
            // carries no payload.
            m_pMain.OnSocketCommand_BSS( nCmd, m_byRxBuffer, (nSize - HEADER_SIZE + 3), sMac  );
        }
	    return 1;
    }

    public int OnRecv( byte[] byBuffer, int nDataLen )
    {
        return 0;
    }

    /**
     * Returns false on a send error, an ack timeout or a NACK, and true otherwise. When bAck is
     * false it returns without waiting. bReturn chooses SendReturn, and szIP is then not used.
     */
    boolean    SendPacketUDP( int wCmd, final byte[] byData, int nDataLen, boolean bAck, int nWaitTime, boolean bReturn, String szIP )
    {
        m_bAck = false;
        m_bNAck = false;
        m_bRxValid = false;
        
        byte byBuffer[] = new byte[4096];
	int nSize = 3 + (nDataLen);
	byBuffer[0] = (byte)0x1; // Seq Number
        byBuffer[1] = (byte) (nSize & 0xff);
        byBuffer[2] = (byte)((nSize & 0xff00) >> 8); 
	byBuffer[3] = (byte) (wCmd & 0xff);
        byBuffer[4] = (byte)((wCmd & 0xff00) >> 8);

	byBuffer[5] = 0x00; // Reserved

        if( byData != null )
            System.arraycopy(byData, 0, byBuffer, 6, nDataLen);
log.print(" [CConnReceiver:SendPacketUDP] 135 \t\t\tSendPacketUDP:" + wCmd);
        if(bReturn == true ) 
        {
            if( m_pSocket.SendReturn(byBuffer, nDataLen + HEADER_SIZE) == -1) 
            {
log.print(" [CConnReceiver:SendPacketUDP] 368 SendPacketUDP Send Error ");
                return false;
            }
        }
        else
        {
            if(m_pSocket.Send(szIP, 61610, byBuffer, (nDataLen + HEADER_SIZE) ) == -1) 
            {
log.print("147 [CConnReceiver:SendPacketUDP]-Send Fail");
                return false;
            }
        }
// 응답은 별개로 기다림. 가급적이면 waitTime은 0이 좋겠다.
	if( bAck == true )
	{	    	
		int nTimeCount = 0;
            try
            {
		    while( !m_bAck && !m_bNAck )
		    {
                // Allows nWaitTime / 10 + 1 sleeps of 10 ms. For example, nWaitTime 100 fails once
                // nTimeCount reaches 11.
                if( nWaitTime / 10 < nTimeCount )
                {
log.print(" [CConnReceiver:SendPacketUDP] 309 UDP nWaitTime Over :" + nTimeCount);
                    return false;
                }
                Thread.sleep(10);
                nTimeCount++;
		    }
            } catch (Exception e) {
log.e(" [CConnReceiver:SendPacketUDP] 383 SendPacketUDP Exception Message : " + e.getMessage());
                e.printStackTrace();
            }
	}
	if( true == m_bNAck )
	{	
log.print(" [CConnReceiver:SendPacketUDP] 399 \t\t\tNACK_UDP");
		return false;
	}

	return true;
    }
    
}
