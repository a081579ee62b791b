/*
 * Finds devices on the local network by UDP broadcast to port 61510 and reads their replies on the
 * same socket. Create opens the DatagramSocket and enables broadcast, and close destroys it.
 * GetIPAddrByMAC asks one device for its address: SendPacket adds a 5-byte header, Send starts a
 * delayed sender thread, and WorkRecv blocks for one reply, which OnRecv parses into m_byRxBuffer
 * and the flags. GetIPAddrByBS scans several model IDs: SendPacketBS builds one packet per ID, and
 * WorkRecvBS collects replies until the socket times out. OnRecvBS adds each newly seen device to
 * the core's m_pArrBS list.
 */
package com.bratevo.tcandroid.common;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CConnProv {
    private static final Logger log = new Logger("CConnProv", Logger.Levels.INFO);
    /**
     * Reply flags. Each request clears them, and OnRecv or OnRecvBS sets them when a reply with
     * command 50003 and enough bytes arrives. GetIPAddrByMAC and GetIPAddrByBS read m_bRxValid to
     * decide success.
     */
    private boolean m_bAck;
    private boolean m_bNAck;
    private boolean m_bRxValid;
    private DatagramSocket m_hSocket = null;
    /**
     * Payload of the last accepted reply, with the 5-byte header removed. GetIPAddrByMAC reads the
     * MAC from bytes 0-5 and the IP from bytes 7-10. A received datagram is at most 1024 bytes, so
     * the copy always fits in 4096.
     */
    private byte m_byRxBuffer[] = new byte[4096];
    private TCCore m_pMain;
    /**
     * Guards socket creation and destruction only. The send and receive paths read m_hSocket
     * without taking it.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Delay in milliseconds that the sender threads wait before sending. Send adds it to the
     * receive timeout, so nWaitTime 500 becomes a 600 ms socket timeout.
     */
    private int sendPacketSleepTime = 100;

    public CConnProv() 
    {
        // The core supplies the provisioning state (m_bProvFirst, m_szBSIP) and the m_pArrBS list
        // that replies are written into.
        m_pMain = TCApp.getInstance().getTCCore();
    }

    public void close() {
        DestroySocket();
    }

    /**
     * CreateSocket returns false when the socket cannot be made. EnabledBroadcast returns 1 even
     * after logging an exception.
     */
    public boolean Create()
    {
        if (!CreateSocket())
            return false;
        
        return -1 != EnabledBroadcast(true);
    }
    /**
     * Parses the reply header: byte 1-2 is the command and byte 3-4 the model ID, both
     * little-endian. It returns 1 in every case. For example, bytes 0x53, 0xC3 give 0xC353 =
     * 50003.
     */
    public int OnRecv(byte[] byBuffer, int nDataLen)
    {
        // Rejects a null buffer, anything shorter than the 5-byte header, and a length that claims
        // more than the buffer holds.
        if (byBuffer == null || nDataLen < 5 || nDataLen > byBuffer.length)
            return 1;

        int wCmd = 0;
        wCmd |= byBuffer[1] & 0xff;
        // The mask removes the sign extension of the shifted byte. For example, 0xC3 is read as
        // -61, shifts to 0xFFFFC300, and masks to 0xC300.
        wCmd |= (byBuffer[2] << 8) & 0xff00;

		int wModelID = 0;
		wModelID |= byBuffer[3] & 0xff;
        wModelID |= (byBuffer[4] << 8) & 0xff00;

		log.print("44 [OnRecv] \t\t\t\tOnRecv wCmd : " + wCmd + " wModelID : " + String.format("%X", wModelID));

        // provisioning ACK: MAC (6) + reserved (1) + IP (4)
        if (wCmd == 50003 && nDataLen >= 5 + 11)
        {
            m_bRxValid = true;
            m_bAck = true;

            if (byBuffer != null) {
                // Copies everything after the header, so the MAC, reserved byte and IP land at
                // offsets 0, 6 and 7 of m_byRxBuffer.
                System.arraycopy(byBuffer, 5, m_byRxBuffer, 0, nDataLen - 5);
			}
        }

	    return 1;
    }
    /**
     * Returns the IP from the reply as read by DBParser.ByteToInt. It returns 0 when the send gets
     * no datagram, when no accepted reply arrives, or when the reply's MAC differs from mac.
     * nWaitTime is in milliseconds and feeds the socket receive timeout.
     */
    public long GetIPAddrByMAC( byte mac[], int wModelID, int nWaitTime )
	{
		// Each mask selects one octet of deviceIP, most significant first. The int literal
		// 0xff000000 is sign-extended to 0xFFFFFFFFFF000000, but after >> 24 and the byte cast
		// only bits 24-31 remain.
		final long IP_ADDRESS = 0xff000000;
		final long MASK_ADDRESS = 0x00ff0000;
		final long GATEWAY_ADDRESS = 0x0000ff00;
		final long BROADCAST_ADDRESS = 0x000000ff;
        
        // Cleared before sending so a reply left over from an earlier request cannot satisfy the
        // checks below.
        m_bRxValid = false;
        m_bAck = false;
        long  retn = 0;
        
        try
        {
            byte byData[] = new byte[ 10 ];

            String ipAddress = NetworkUtils.getIPAddress(true);
            DBParser mDBParser = m_pMain.mDBParser;
            long deviceIP = DBParser.ipToInt(ipAddress);
            
            System.arraycopy( mac, 0, byData, 0, 6 );

            // Bytes 6-9 hold this phone's IPv4 address, most significant byte first. For example,
            // deviceIP 0xC0A8000A gives C0 A8 00 0A.
            byData[6] = (byte)((deviceIP & IP_ADDRESS) >> 24);
            byData[7] = (byte)((deviceIP & MASK_ADDRESS) >> 16);
            byData[8] = (byte)((deviceIP & GATEWAY_ADDRESS) >> 8);
            byData[9] = (byte)(deviceIP & BROADCAST_ADDRESS);

	log.print("64 [GetIPAddrByMAC] SendPacket wModelID : " + String.format("%X", wModelID) );
            // SendPacket blocks until a datagram arrives or nWaitTime plus sendPacketSleepTime
            // runs out. It returns false only when nothing was received.
            if( false == SendPacket(  50001, wModelID, byData, 10,  nWaitTime ) )
		    {
	log.print("74 [GetIPAddrByMAC] SendPacket fail. will return 0" );
			    return 0x00;
            }
        
            int count = 0;
            // Polls up to 52 times with 10 ms sleeps between checks, about half a second. It
            // breaks once count, before incrementing, exceeds 50. WorkRecv has already run OnRecv
            // on this thread, so an accepted reply ends the loop at once.
            while (!m_bRxValid)
            {
                if (count++ > 50)
                    break;

                Thread.sleep(10);
            }
        
		    if( true != m_bRxValid ) 
		    {
			    return 0x00;
            }
            
		    byte []rxMAC = new byte[ 6 ];
		    byte []rxInfo = new byte[ 4 ];
            
		    if( m_byRxBuffer != null )
		    {
                System.arraycopy(m_byRxBuffer, 0, rxMAC, 0, 6);
		    }
            
		    if( m_byRxBuffer  != null )
		    {
                // Skips the reserved byte at offset 6 and takes the four IP bytes at offsets 7-10.
                System.arraycopy(m_byRxBuffer, 7, rxInfo, 0, 4);
		    }
		    
		    retn = DBParser.ByteToInt( rxInfo );
            
	// swap reverses the four bytes of retn before DBParser.getIPAddress formats them for the log
	// and for m_szBSIP.
	log.print("83 [GetIPAddrByMAC] Provisioning return IP : " + DBParser.getIPAddress(swap((int)retn)) );
		    // Only the first successful provisioning stores m_szBSIP, because the flag is then
		    // cleared. This happens before the MAC comparison below.
		    if( m_pMain.m_bProvFirst == true )
		    	m_pMain.m_szBSIP = DBParser.getIPAddress(swap((int) retn));
		    m_pMain.m_bProvFirst = false;
		    // 맥주소가 다른경우 ip 리턴 안함
		    if(rxMAC[0] != mac[0]) return 0;
		    if(rxMAC[1] != mac[1]) return 0;
		    if(rxMAC[2] != mac[2]) return 0;
		    if(rxMAC[3] != mac[3]) return 0;
		    if(rxMAC[4] != mac[4]) return 0;
		    if(rxMAC[5] != mac[5]) return 0;
        }catch (Exception e) {
            // An exception is logged, and retn is returned as it stands, 0 unless it was already
            // set.
            log.e("90 [GetIPAddrByMAC] Exception Message : " + e.getMessage());
            e.printStackTrace();
        }

        return retn;
    }
    /**
     * Builds the datagram as: byte 0 = 0, bytes 1-2 = command, bytes 3-4 = model ID
     * (little-endian), then nDataLen payload bytes. For example, 50001 = 0xC351 is sent as 0x51,
     * 0xC3. It returns true only when Send reports a nonzero length, which happens only after
     * WorkRecv received something.
     */
    boolean SendPacket (int nCmd, int wModelID , byte[] byData, int nDataLen , int nWaitTime)
    {
        m_bAck = false;
        m_bNAck = false;
        m_bRxValid = false;
        
        byte byBuffer[] = new byte[4096];
        byBuffer[0] = (byte)0;
        byBuffer[1] = (byte)(nCmd & 0xff);
        byBuffer[2] = (byte)((nCmd & 0xff00) >> 8);

        byBuffer[3] = (byte)(wModelID & 0xff);
        byBuffer[4] = (byte)((wModelID & 0xff00) >> 8);

        if( byData != null )
            System.arraycopy(byData, 0, byBuffer, 5, nDataLen);

        log.print("113 [SendPacket] Send nDataLen : " + nDataLen);

        int retn = Send( "255.255.255.255", 61510, byBuffer, (5 + nDataLen), nWaitTime );
        log.print("130 [SendPacket] Send End nRetn : " + retn);
        if( retn <= 0 )
            return false;
        else
            return true;
    }

    /**
     * Holds lock so that creation cannot interleave with DestroySocket. If construction throws,
     * m_hSocket is left null and false is returned.
     */
    public boolean CreateSocket()
    {
        boolean bRet = true;
        lock.lock();
        try
        {
        	// Closes any existing socket first, so repeated calls do not keep the old one open and
        	// the field always refers to the newest socket.
        	if (m_hSocket != null) {
                m_hSocket.disconnect();
                m_hSocket.close();
                m_hSocket = null;
			}
            // The system picks the local port, and replies to the broadcast come back to that
            // port.
            m_hSocket = new DatagramSocket();
            m_hSocket.setReuseAddress(true);

	log.print("123 [CreateSocket] Socket Create Success!" );
        }
        catch (SocketException e)
		{
	log.e("129 [CreateSocket] Exception Message : " + e.getMessage());
            e.printStackTrace();
            bRet = false;
        }
        lock.unlock();
        return bRet;
        
    }


	/**
	 * Returns true in every case, and exceptions are printed and swallowed. Later sends or
	 * receives on the nulled field throw, and their own handlers catch it.
	 */
	public boolean DestroySocket()
    {
        lock.lock();
        try
        {
	log.print("142 [DestroySocket] DestroySocket m_hSocket.close() ");
	 		if (m_hSocket != null) {
                m_hSocket.disconnect();
                m_hSocket.close();
			}
			m_hSocket = null;
        } catch (Exception e){
            e.printStackTrace();
        }
        lock.unlock();
        return true;
    }


	/**
	 * Does nothing when no socket exists. It always returns 1, so Create's -1 comparison never
	 * fails here.
	 */
	public int EnabledBroadcast(boolean bEnabled)
    {
        try {
			if (this.m_hSocket != null)
				this.m_hSocket.setBroadcast(bEnabled);
		} catch (SocketException e) {
			e.printStackTrace();
		}
        return 1;
    }


    /**
     * Returns nDataLen when a datagram is received within nWaitTime plus sendPacketSleepTime, and
     * 0 otherwise. If building the packet throws, the exception is printed and nDataLen is still
     * returned.
     */
    public int Send(String szIP, int nPort, byte[] byBuffer, int nDataLen, int nWaitTime  )
    {
        int nSend = nDataLen;
        try{
	log.print("151 [Send] DatagramPacket sendPacket");
            DatagramPacket sendPacket = new DatagramPacket(byBuffer, nDataLen, InetAddress.getByName( szIP ), nPort );
	log.print("152 [Send] \t \t\t\tsend UDP");
            // sent from a separate thread after a short delay
            sendPacketByRunnable(sendPacket);

            // The packet leaves about 100 ms later on another thread, so the receive starts first
            // and its timeout is stretched by the same delay. Without the extra time, a short
            // nWaitTime could expire before the packet is sent.
            if( !WorkRecv(nWaitTime + sendPacketSleepTime ) )
                nSend = 0;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

	log.print("194 [Send] End");

        return nSend;
    }

    /**
     * Waits for one datagram and hands it to OnRecv. It returns true if a datagram longer than
     * zero arrived, whatever its command. A receive timeout throws, is logged, and yields false.
     */
    public boolean WorkRecv( int nWaitTime ){
    	int nRecvLen = 0;
    	byte []buffer = new byte[ 1024 ]; 
		  
		log.print("170 [WorkRecv] Provisioning WorkRecv hSocket : " + m_hSocket);		

        WifiManager.MulticastLock lock = null;
        // Except on URC models, a Wi-Fi multicast lock is held while receiving, because Android
        // Wi-Fi may drop broadcast replies without one.
        if (!TCCore.MODEL.bIsURCModel) {
	  		WifiManager wifiManager = (WifiManager)TCApp.getInstance().getSystemService(Context.WIFI_SERVICE);
			lock = wifiManager.createMulticastLock("provisioning.multicast");
			lock.acquire();
	    }
    	try 
        {
            // If m_hSocket is null here, the calls below throw and the catch turns that into a
            // false result.
            DatagramSocket dgram = m_hSocket;
            // The timeout is in milliseconds, and 0 would block forever. Send always adds
            // sendPacketSleepTime, so the value it passes is at least 100.
            dgram.setSoTimeout( nWaitTime );

            DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
            // Loops again only on zero-length datagrams. The first datagram with data ends the
            // wait.
            while (nRecvLen <= 0) {
                dgram.receive(receivePacket);
                nRecvLen = receivePacket.getLength();
                if(nRecvLen > 0){
                	log.print("178 [WorkRecv] Provisioning Call OnRecv(byBuffer, nRecvLen)");
                    OnRecv(buffer, nRecvLen);            	
                    break;
                }else{
                    Thread.sleep(10);
                }
            }
        }catch (Exception e) {
	log.e("185 [WorkRecv] Provisioning Exception Message : " + e.getMessage());
            e.printStackTrace();
        }

        if (!TCCore.MODEL.bIsURCModel) {
        	// The lock is released after both success and failure, since the catch above swallows
        	// all exceptions.
        	if (lock != null) lock.release();
        }
	log.print("250 [WorkRecv] Provisioning End");

        return (nRecvLen > 0) ? true : false;
    }
    //==========================================================================
    // 선택적으로 브로드케스트 송신 - C1K
    boolean GetIPAddrByBS( byte byData[ ], int wModelID[ ] )
    {
        // Returns true when at least one reply was accepted during the whole scan. A null wModelID
        // makes SendPacketBS throw, which is caught below and gives false.
        m_bRxValid = false;
        m_bAck = false;	

		try
	    {
			if (wModelID != null) {
				for(int i = 0 ; i < wModelID.length; i++) {
log.print("218 [GetIPAddrByBS] SendPacket wModelID : " + String.format("%X", wModelID[i]) );
				}
			}
			
		// The length 9 equals each packet that SendPacketBS builds: a 5-byte header plus the
		// 4-byte device IP. The sender thread uses it as the datagram length for every packet.
		if( false == SendPacketBS(  50000, wModelID, byData, 9 ) )
		{
			return false;
		}
	                
		// By the time SendPacketBS returns, WorkRecvBS has run until its timeout, so the flag
		// reflects every reply gathered.
		if( true != m_bRxValid )
		{
			return false;
		}

        }catch (Exception e) {
log.e("245 [GetIPAddrByBS] Exception Message : " + e.getMessage());
	    e.printStackTrace();
	    return false;
        }
        

        return true;
    }

    /**
     * Builds one packet per model ID: 0x01, then the command and the model ID (little-endian),
     * then this phone's IPv4 address, most significant byte first. For example, model 0x1234 fills
     * bytes 3-4 with 0x34, 0x12. It returns false only when SendBS reports that no datagram was
     * received.
     */
    boolean  SendPacketBS (int nCmd, int wModelID[ ] , byte[] byData, int nDataLen  ) 
    {
		int j = 0;
		byte[] byTemp;
        m_bAck = false;
        m_bNAck = false;
        m_bRxValid = false;

			ArrayList<byte[]> byPackets = new ArrayList<byte[]>();
		String ipAddress = NetworkUtils.getIPAddress(true);
log.print("252 [SendPacketBS] ipAddress : " + ipAddress );
		DBParser mDBParser = m_pMain.mDBParser;
		long deviceIP = mDBParser.ipToInt(ipAddress);
log.print("252 [SendPacketBS] deviceIP : " + deviceIP );
			for( int i = 0 ; i < wModelID.length ; i++) {
				// seq + command + model ID + device IP
				byTemp = new byte[6+3];
			j = 0;
				byTemp[j++] = (byte)0x01;
			byTemp[j++] = (byte)(nCmd & 0xff);
			byTemp[j++] = (byte)((nCmd & 0xff00) >> 8);					
			byTemp[j++] = (byte)(wModelID[i] & 0xff);
			byTemp[j++] = (byte)((wModelID[i] & 0xff00) >> 8);	
					
						byTemp[j++] = (byte)((deviceIP & 0xff000000) >> 24);
						byTemp[j++] = (byte)((deviceIP & 0x00ff0000) >> 16);
						byTemp[j++] = (byte)((deviceIP & 0x0000ff00) >> 8);
						byTemp[j++] = (byte)((deviceIP & 0x000000ff) );
					
				
				byPackets.add(byTemp);
			}

log.print("252 [SendPacketBS] Send nDataLen : " + nDataLen);

		// All packets go out in list order from a single sender thread after the delay.
		int retn = SendBS("255.255.255.255", 61510, byPackets, nDataLen);
		
		if( retn <= 0 )
            return false;
        else
            return true;
    }
    
	 /**
	  * Returns -1 when no datagram was received, and nDataLen otherwise, including after an
	  * exception.
	  */
	 public int SendBS(String szIP, int nPort, ArrayList<byte[]> byBuffers, int nDataLen  )
    {
        try{
log.print("260 [SendBS] DatagramPacket sendPacket");            
            sendPacketByRunnable(szIP, nPort, byBuffers, nDataLen);
            
            // Blocks until 3 s pass with nothing received. The count it returns is the length of
            // the last datagram, or 0 if none came.
            int nSendPacketCount = WorkRecvBS();
			
			if (nSendPacketCount == 0 )
				return -1;

            }
            catch(Exception e)
            {
log.e("268 [SendBS] Exception Message : " + e.getMessage());
                e.printStackTrace();
            }
        
        return  nDataLen;
    }

    // receives until the socket times out
    public int WorkRecvBS(){
    	int nRecvLen = 0;
        try 
        {
log.print("278 [WorkRecvBS] WorkRecv hSocket : " + m_hSocket);

            while(true)
            {
				// A new buffer for each receive means bytes past a short reply read as zero.
				// OnRecvBS reads the description and name at fixed offsets up to 54, whatever
				// nDataLen is.
				byte []buffer = new byte[ 1024 ];
				
            	DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
            	m_hSocket.setSoTimeout( 3000 );

log.print("357 [WorkRecvBS] m_hSocket.receive(recvPacket) - " + System.nanoTime());
                m_hSocket.receive(receivePacket);
                nRecvLen = receivePacket.getLength();			    
log.print("358 [WorkRecvBS] nRecvLen:" + nRecvLen);

			    if(nRecvLen > 0){
log.print("286 [WorkRecvBS] Call OnRecv(byBuffer, nRecvLen)");			    	
                    OnRecvBS(buffer, nRecvLen);
                }
            }
        }catch (Exception e) {
log.e("292 [WorkRecvBS] Exception Message : " + e.getMessage());          
            e.printStackTrace();
        }

        return nRecvLen;
	}
	/**
	 * Reply layout: 5-byte header, MAC at 5-10, IP at 11-14, description at 15-44 (30 bytes), name
	 * at 45-54 (10 bytes). The 55-byte minimum buffer covers the name field. It returns 1 in every
	 * case.
	 */
	public int OnRecvBS( byte[] byBuffer, int nDataLen )
    {
        if (byBuffer == null || nDataLen < 5 || nDataLen > byBuffer.length || byBuffer.length < 55)
            return 1;

        int wCmd = 0;
		int wModelID = 0;

		wCmd |= byBuffer[1] & 0xff;
       	wCmd |= (byBuffer[2] << 8) & 0xff00;

		wModelID |= byBuffer[3] & 0xff;
        wModelID |= (byBuffer[4] << 8) & 0xff00;

		log.print("310 [OnRecvBS] \t\t\t\tOnRecv wCmd : " + wCmd + " wModelID : " + String.format("%X", wModelID));

        // MAC (6) + IP (4) must be present
        if (wCmd == 50003 && nDataLen >= 15)
        {
            m_bRxValid = true;
            m_bAck = true;

            if (byBuffer != null) {
                System.arraycopy(byBuffer, 5, m_byRxBuffer, 0, nDataLen - 5);
			}

	    	if( m_byRxBuffer == null ){
log.print("328 [OnRecvBS] m_byRxBuffer is null");
		    	return 1;
			}
			ITCData.TcAndroid_BS data = new ITCData.TcAndroid_BS();
			// Only the two model-ID bytes are filled, and the other two bytes of the array stay
			// zero.
			byte nModelID[] = new byte[4];
			System.arraycopy(byBuffer, 3, nModelID, 0, 2);
			data.nModelID = DBParser.ByteToInt(nModelID);
			
log.print("328 [OnRecvBS] nModelID:" + String.format("%X", data.nModelID));
			System.arraycopy(byBuffer, 5, data.mac, 0, 6);
log.print("331 [OnRecvBS] MAC:" + DBParser.getMACID(data.mac));
			byte ip[] = new byte[4];
			System.arraycopy(byBuffer, 11, ip, 0, 4);
			data.ip = DBParser.ByteToLong(ip);
log.print("335 [OnRecvBS] IP:" + DBParser.getIPAddress(data.ip));
			System.arraycopy(byBuffer, 15, data.desc, 0, 30);
log.print("338 [OnRecvBS] Desc:" + DBParser.ByteToString(data.desc));

			// The model ID is compared as upper-case hex text, so 0x8001 formats as "8001". The
			// six listed IDs keep an untouched name, and every other ID copies 10 bytes from
			// offset 45.
			if( !String.format("%X", data.nModelID).equals("8001")  &&
					!String.format("%X", data.nModelID).equals("8100") &&
					!String.format("%X", data.nModelID).equals("8300") &&
					!String.format("%X", data.nModelID).equals("8003") &&
					!String.format("%X", data.nModelID).equals("8006") &&
					!String.format("%X", data.nModelID).equals("8005")
					) {
				System.arraycopy(byBuffer, 45, data.name, 0, 10);

log.print("338 [OnRecvBS] name:" + DBParser.ByteToString(data.name));
        	}
			else{
log.print("338 [OnRecvBS] name is null");
			}

			//브로드캐스트되는 BS데이터를 저장
				for( int i = 0 ; i < m_pMain.m_pArrBS.size();i++){
					// Deduplicates by IP, so repeated replies from one device during the 3 s
					// window give a single entry. An existing entry is never replaced.
					if( (m_pMain.m_pArrBS.get(i)).ip == data.ip){
						return 1;
					}
				}	
				
				m_pMain.m_pArrBS.add(data);
        }
	    return 1;
    }


    /**
     * Ignores its input and returns 1.
     */
    public int OnRecvUDP( byte[] byBuffer, int nDataLen, String IP) {
        return 1;
    }

	/**
	 * Sleeps, then sends on whatever m_hSocket holds at that moment. Failures are only printed, so
	 * the caller sees them only as a receive timeout.
	 */
	private void sendPacketByRunnable(DatagramPacket sendPacket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(sendPacketSleepTime);

		    	log.print("266* [SendBS] [Send] sleep complete - " + System.nanoTime()); 
                    
                    m_hSocket.send(sendPacket);
                    
		    	log.print("267* [SendBS] [Send] \t\t\tsend UDP - " + System.nanoTime()); 
                } catch (IOException e) {
                 e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();;
    }

	/**
	 * Each byte array is sent with length nDataLen, so every array must be at least that long. The
	 * address is resolved again for each packet.
	 */
	private void sendPacketByRunnable(String szIP, int nPort, ArrayList<byte[]> byBuffers, int nDataLen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(sendPacketSleepTime);

		    		log.print("266 [SendBS] [Send] sleep complete - " + System.nanoTime());
                    
                    for (byte[] byBuffer : byBuffers) {
                        DatagramPacket sendPacket = new DatagramPacket(byBuffer, nDataLen, InetAddress.getByName( szIP ), nPort );
                    	m_hSocket.send(sendPacket);
                    	
		            	log.print("267 [SendBS] [Send] \t\t\tsend UDP - " + System.nanoTime()); 
                    }
                } catch (IOException e) {
                 e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();;
    }
	
	/**
	 * Reverses the four bytes. For example, 0x0A00A8C0 becomes 0xC0A8000A.
	 */
	public static int swap(int value) {
	    int b1 = value & 0xff;
	    int b2 = (value >> 8) & 0xff;
	    int b3 = (value >> 16) & 0xff;
	    int b4 = (value >> 24) & 0xff;

	    return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
	}
	/**
	 * Reverses all eight bytes, the 64-bit counterpart of the int version.
	 */
	static long swap(long value)
	  {
	    long b1 = value        & 0xff;
	    long b2 = (value >> 8) & 0xff;
	    long b3 = (value >> 16) & 0xff;
	    long b4 = (value >> 24) & 0xff;
	    long b5 = (value >> 32) & 0xff;
	    long b6 = (value >> 40) & 0xff;
	    long b7 = (value >> 48) & 0xff;
	    long b8 = (value >> 56) & 0xff;
	    return b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32 |
			           b5 << 24 | b6 << 16 | b7 << 8  | b8 << 0;
	  }
	/**
	 * Works on the raw IEEE bits, so the reversed bit pattern, including any NaN payload, passes
	 * through unchanged.
	 */
	static float swap(float value)
	  {
	    int intValue = Float.floatToRawIntBits(value);
	    intValue = swap(intValue);
	    return Float.intBitsToFloat(intValue);
	  }
	
	static double swap(double value)
	  {
	    long longValue = Double.doubleToRawLongBits(value);
	    longValue = swap(longValue);
	    return Double.longBitsToDouble(longValue);
	  }
	
	/**
	 * Swaps the two bytes. For example, 0x1234 becomes 0x3412.
	 */
	static char swap(char value)
	  {
	    int b1 = value        & 0xff;
	    int b2 = (value >> 8) & 0xff;
	
	    return (char) (b1 << 8 | b2 << 0);
	  }
	
	/**
	 * The sign extension is masked off, so -2 (0xFFFE) gives b1 0xFE and b2 0xFF, which becomes
	 * 0xFEFF as a short.
	 */
	static short swap(short value)
	  {
	    int b1 = value        & 0xff;
	    int b2 = (value >> 8) & 0xff;
	
	    return (short) (b1 << 8 | b2 << 0);
	  }
}
