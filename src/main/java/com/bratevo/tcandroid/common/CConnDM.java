/*
 * TCP client for a framed command protocol on port 53000. Connect opens the socket and counts
 * connections. SendPacket builds a 19-byte header plus payload, sends it, and polls until m_bAck
 * or m_bNAck is set. OnRecv, given received data, sets m_bAck, splits the data into frames and
 * passes each command and payload to TCCore.OnSocketCommand_DM. A connection count above one, or a
 * shut-down receive thread, makes OnRecv and SendPacket call CloseSocket, which resets the count
 * to zero.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.utils.Logger;

public class CConnDM implements ITCPInterface, IUDPInterface
{
	private final static Logger log = new Logger("CConnDM", Logger.Levels.DEBUG);
	String m_dwIP;
	
	int 	m_nTCPTimeout = -1;
	/**
	 * Volatile because the receive path sets these flags while SendPacket polls them on another
	 * thread.
	 */
	volatile boolean 	m_bRxValid	= false;
	volatile boolean 	m_bAck	= false;
	public volatile boolean 	m_bNAck	= false;
	/**
	 * A counter, not a flag: 0 means idle and 1 means connected, while any value above 1 is
	 * treated by OnRecv and SendPacket as an error that closes the socket.
	 */
	public Integer 	m_bConnected	= 0;
    /**
     * A 4096-byte payload buffer shared by all frames of one OnRecv call; a frame payload larger
     * than this is rejected.
     */
    byte[]	m_byRxBuffer	= new byte[1024 * 4];	// Recv Packet
    
    int				m_Cmd = 0;
    public TCCore	m_pMain			= TCApp.getInstance().getTCCore();
       
    ITCSocket.CClientSocket	m_pSocket = new ITCSocket.CClientSocket(this, null);

    public void close()
    {
        CloseSocket();
    }

    public boolean Connect(long dwIP, int nTimeout)
    {
        // A second Connect while one is open tears the socket down and fails, so the caller must
        // connect again after this returns false.
        if( m_bConnected > 0 )
        {
        	log.print("33 [CConnDM::Connect] CloseSocket() m_bConnected:" + m_bConnected);
        	CloseSocket();
            return false;
        }

        // Incremented before the socket exists, so every failure path below undoes it before
        // returning false.
        m_bConnected++;
        
        if (! m_pSocket.CreateSocket())
        {
        	m_bConnected--;
            return false;
        }
        
        long       a,b,c,d;
        a = (dwIP & 0x000000ff);
        b = (dwIP & 0x0000ff00) >> 8;
        c = (dwIP & 0x00ff0000) >> 16;
        d = (dwIP & 0xff000000) >> 24;
        if (d < 0) {
              d += 256;   //This will result in 1.1.1.0-255 in dotted notation.
        };
        m_dwIP =  Integer.toString((int) a) + "." +
        					Integer.toString((int) b) + "." +
        					Integer.toString((int) c) + "." +
        					Integer.toString((int) d);

        log.print("60 [Connect] TCP Connect IP : " + DBParser.getIPAddress(CConnProv.swap((int)dwIP)));
        if (! m_pSocket.Connect(dwIP, 53000, nTimeout))
        {
        	m_bConnected--;
            return false;
        }
        
        return true;
    }
    
    public Integer IsConnected()
    {
        return m_bConnected;
    }
    
    public int OnRecv(byte[] byRxPacket, int nDataLen)
    {
    	
    	return OnRecv(byRxPacket, nDataLen, null);
    }
    
    public int OnRecv(byte[] byRxPacket, int nDataLen, String sessionId)
    {
    	int nPacketSize = 0;
    	try {
    		
	        int d1, d2, d3, d4;
	        byte[] pszRcvAddress 	= new byte[8];
	        byte[] pszRemoteAddr 	= new byte[4];
	        byte[] pData 			= new byte[19];
	        int nCmd =0;
	        int  nOffset = 0;
	        // Rejects anything shorter than one complete 19-byte header before any index is read.
	        if (19 > nDataLen)
	        {
	        	log.print("88 [CConnDM::OnRecv] Receive Error nDataLen:" + nDataLen);
	            return -1;
	        }

	        
	        // Cleared once per call, not once per frame.
	        DBParser.memset(m_byRxBuffer, 1024 * 4);
	
	        d1 = byRxPacket[nOffset];
	        nOffset++;
	        d2 = byRxPacket[nOffset];
	        nOffset++;

	        d3 = byRxPacket[nOffset];

	        if(d3 < 0)
	        	d3+=256;
	        nOffset++;

	        d4 = byRxPacket[nOffset];
	        if(d4 < 0)
	        	d4+=256;
	        nOffset++;

	        // The length is little-endian; the bytes were made unsigned above, so 0x2C, 0x01 gives
	        // 300.
	        nPacketSize  = d3 | (d4<<8);

	        d3 = byRxPacket[nOffset];
	        nOffset++;
	        
	        System.arraycopy(byRxPacket, nOffset, pszRcvAddress, 0, 8);
	        nOffset += 8;

	        d1 = byRxPacket[nOffset];
	        nOffset++;
	        d2 = byRxPacket[nOffset];
	        nOffset++;

	        System.arraycopy(byRxPacket, nOffset, pszRemoteAddr, 0, 4);
	        nOffset += 4;
	        
	        if(    m_pSocket.m_bShutdownRecvThread || 1 < m_bConnected)
	        {
	        	log.print("113 [CConnDM::OnRecv] CloseSocket() m_bShutdownRecvThread is true");
	        	CloseSocket();
	        	return -1; 
	        }

	        // The length counts from byte 4, so the first frame must satisfy length + 4 <=
	        // nDataLen.
	        if( nDataLen - 4 < nPacketSize )
	        {
	        	log.print("130 [CConnDM::OnRecv] Packet Error!");
					CloseSocket();
					return -1;
	        }
	        
	        // 15 is the header size after the length field; a shorter length cannot hold the
	        // command and addresses.
	        if( 15 > nPacketSize )
	        {
	        	log.print("137 [CConnDM::OnRecv] Packet Size Error!");
					CloseSocket();
					return -1;
	        }
	        
	        // Setting m_bAck releases a SendPacket that is waiting in its poll loop.
	        m_bAck = true;
	
	        // 각 패킷을 처음부터 순서대로 처리
	        nOffset = 0;
	        // Frames are concatenated; each pass consumes one whole frame (length + 4 bytes) until
	        // all data are used or a check fails.
	        while( nOffset < nDataLen )
	        {
	            // Head Size보다 크거나 같아야함
	            if( 19 > nDataLen - nOffset )
	            {
	            	log.print("149 [CConnDM::OnRecv] nDataLen Error - nDataLen=" + nDataLen + " nOffset=" + nOffset);
	            	return -1;
	            }
	
	            if( byRxPacket != null )
	            	System.arraycopy(byRxPacket, nOffset, pData, 0, 19 );
	            
	            if( m_pSocket.m_bShutdownRecvThread || 1 < m_bConnected)
	            {
	            	log.print("161 [CConnDM::CConnBS] CloseSocket() m_bShutdownRecvThread is true");
	            	CloseSocket();
	            	// Returns 1, not -1, when shutdown is noticed in the middle of the data.
	            	return 1; 
	            }

	            d1 = byRxPacket[nOffset];
	            d2 = byRxPacket[nOffset + 1];

	            d3 = byRxPacket[nOffset + 2];
	            
	            if(d3 < 0)
	            	d3+=256;
	
	            d4 = byRxPacket[nOffset + 3];
	            if(d4 < 0)
	            	d4+=256;	
	
	            nPacketSize  = d3 | (d4 << 8);
	
	            byte d5 = byRxPacket[nOffset + 4];
	            
	            System.arraycopy(byRxPacket, nOffset + 5, pszRcvAddress, 0, 8);
	
	            d1 = byRxPacket[nOffset + 13];
	            d2 = byRxPacket[nOffset + 14];

	            if(d1 < 0)
		            	d1 +=256;
		            
	            if(d2 < 0)
		            	d2 +=256;
	
	            // The command is little-endian like the length: bytes 0x05, 0x10 give 0x1005 =
	            // 4101.
	            nCmd = d1 | (d2 << 8);
	
	            System.arraycopy(byRxPacket, nOffset + 15, pszRemoteAddr, 0, 4);
	
	            if( 15 > nPacketSize )
	            {
	            	log.print("137 [CConnDM::OnRecv] Packet Size Error!");
					CloseSocket();
					return -1;
	            }
	            
	            // Converts to total frame bytes including the four leading bytes; for example,
	            // length 25 gives a 29-byte frame.
	            nPacketSize += 4;
	            if( nPacketSize > nDataLen - nOffset )
	            {
	            	log.print("196 [CConnDM::OnRecv] nDataLen Error - nDataLen=" + nDataLen + " nPacketSize=" + nPacketSize + " nOffset=" + nOffset);
	            	return -1;
	            }
	            
	            // Packet의 Command 분리
	
	            int nPacketRemainSize = nPacketSize - 4 - 15;
	            // Payload size is the frame size minus the 19 header bytes, and it must fit the
	            // 4096-byte buffer.
	            if( nPacketRemainSize > m_byRxBuffer.length )
	            {
	            	log.print("201 [CConnDM::OnRecv] Packet Size Error! nPacketRemainSize=" + nPacketRemainSize);
					CloseSocket();
					return -1;
	            }
	            if( nDataLen - 19 > 0 )
	            {
	                m_bRxValid = true;
	                System.arraycopy(byRxPacket, nOffset + 19, m_byRxBuffer, 0, nPacketRemainSize);
	            }
	            
	            log.print("204 [CConnDM::CConnBS] [K-Enc] \t\t\tm_pMain.OnSocketCommand : " + nCmd);
	            // The handler gets the shared buffer plus a count; only the first
	            // nPacketRemainSize bytes belong to this frame.
	            m_pMain.OnSocketCommand_DM( nCmd , m_byRxBuffer, nPacketRemainSize );
	            m_bAck = true;
	
	            nOffset += nPacketSize;
	        }
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    		
        // Exceptions are printed and swallowed, so the caller sees 1 for them too.
        return 1;
    }
    
    
    public boolean SendPacket(int nCmd, byte[] pData, int nSize, byte[] pTargetAddr, boolean bNetAddrSave, int nWaitTime)
    {   	

        if( m_pSocket.m_bShutdownRecvThread || 1 < m_bConnected )
        {
        	log.print("198 [CConnDM::SendPacket] CloseSocket() m_bShutdownRecvThread:" + m_pSocket.m_bShutdownRecvThread + " m_bConnected:" + m_bConnected);
            CloseSocket();
            return false;
        }

            // Reset before sending so an acknowledgement from an earlier exchange does not end
            // this wait.
            m_bAck = false;
            m_bNAck = false;

            byte[] byBuffer = new byte[1024 * 4];
            byte[] pszAddr = new byte[8];
            byte[] pszWork = new byte[4];
            
            m_Cmd = nCmd;
            
            DBParser.memset( pszAddr, 8);

            // Only the first six target bytes are copied and bytes 6-7 stay zero, so pTargetAddr
            // must be at least 6 long.
            System.arraycopy(pTargetAddr, 0, pszAddr, 0, 6);

            log.print("471 [CConnDM::SendPacket] [K-Enc] \t\t\tSend TCP Packet Cmd: " + nCmd + " Conn Cnt:" + m_bConnected);

            DBParser.memset( pszWork, 4);

            // Frame layout: bytes 0-1 zero; bytes 2-3 a little-endian length counting from byte 4
            // (15 header bytes plus payload); byte 4 type 2; bytes 5-12 address; bytes 13-14
            // command; bytes 15-18 zeros; payload from byte 19. For example, nSize 10 gives length
            // 25 and a 29-byte send.
            int nWriteSize = nSize + 15;

            log.print("508 [CConnDM::SendPacket] [K-Enc] SendPacket Normal Data wSize:" + nWriteSize);
            byBuffer[0] = byBuffer[1] = 0;

            byBuffer[2] = (byte) (nWriteSize & 0x00ff);
            byBuffer[3] = (byte) ((nWriteSize & 0xff00) >> 8);
            byBuffer[4] = (byte) 2;

            System.arraycopy(pszAddr, 0, byBuffer, 5, 8);
            byBuffer[13] = (byte) (nCmd & 0x00ff);
            byBuffer[14] = (byte) ((nCmd & 0xff00) >> 8);
            System.arraycopy(pszWork, 0, byBuffer, 15, 4);
            // pData must hold nSize bytes, and nSize can be at most 4077 to fit the 4096-byte
            // buffer.
            System.arraycopy(pData, 0, byBuffer, 19, nSize);

        if( -1 == m_pSocket.Send(byBuffer, nSize + 19))
        {
            log.print("294 [CConnDM::SendPacket] [K-Enc] \t\t\tSendPacket Fail : " + nCmd + " wSize : " + nWriteSize);
            return false;
        }
        
        try
        {
            
            int wCnt = 0;

            log.print("300 [CConnDM::SendPacket] m_bAck: " + m_bAck + " m_bNAck : " + m_bNAck);
            // Polls every 10 ms and fails once wCnt exceeds nWaitTime/10; nWaitTime 1000 allows
            // 101 sleeps, about 1.01 s. m_bNAck also ends the wait, but the method still returns
            // true.
            while( !m_bAck && !m_bNAck)
            {
            	if(nWaitTime / 10 < wCnt)
                {
                   log.print("302 [CConnDM::SendPacket] [K-Enc] TCP nWaitTime Over :" + wCnt);
                   return false;
                }
            	Thread.sleep(10);
                wCnt++;
            }

        }
        
        catch(Exception e)
        {
        	// An interrupted sleep lands here, and the method still returns true.
        	log.e("545 [CConnDM::SendPacket] [K-Enc] Exception Message : " + e.getMessage());
        	e.printStackTrace();
        }
        return true;
    }    

    public void CloseSocket()
    {
    	log.print("315 [CConnDM::CloseSocket]\t\t\t TCP/UDP CloseSocket");
    	try
    	{
    		// Shutting down input ends pending reads on the socket before the receive thread is
    		// stopped.
    		if(m_pSocket.m_hSocket != null)
    			m_pSocket.m_hSocket.shutdownInput(); 
    		m_pSocket.ShutdownThread();
    		// The counter goes back to zero only if the steps above did not throw.
    		m_bConnected = 0;

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}

    }

	public int OnRecvUDP(byte[] byRxPacket, int nDataLen, String szIP) {
		// not use
		return 0;
	}
}
