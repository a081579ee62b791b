/*
 * Keeps one connection to a base station: a TCP socket, plus a UDP socket when the receiver's BSS
 * port is not in use. Outgoing commands are framed as a header (type byte, 16-bit little-endian
 * size, optional 16-bit auth ID, 16-bit command, reserve/version byte) and a payload that is
 * encrypted with a seed key when one is available. Incoming TCP buffers are split into packets,
 * decrypted or copied, and handed to the core's OnSocketCommand. Connect must run first.
 * SendPacket may first negotiate a seed key through UpdateSecuritySeedKey, then sends and polls
 * volatile ack and nack flags. The receive callbacks OnRecv and OnRecvUDP set those flags.
 * Provisioning lookups through CConnProv find a base station's address by MAC.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;

public class CConnBS implements ITCPInterface, IUDPInterface {
    /**
     * Shared by all instances and created at debug level, so every log.print call in this class is
     * emitted.
     */
    private static final Logger log = new Logger("CConnBS", Logger.Levels.DEBUG);
	/**
	 * Created in the constructor with this instance as its callback target, so received TCP data
	 * arrives in OnRecv.
	 */
	public ITCSocket.CClientSocket m_pSocket;
	CUDP m_pUDP;
	String m_dwIP;
	/**
	 * Stays -1 until Connect stores the caller's timeout; OnRecvUDP adds 120 to it for each
	 * accepted UDP packet.
	 */
	int m_nTCPTimeout = -1;			
	boolean m_bRxValid;			
	/**
	 * Set by OnRecv when the first command of a received buffer is anything but 0xFFFE, and
	 * cleared by SendPacket before it sends; SendPacket's wait loop ends when this or m_bNAck
	 * becomes true.
	 */
	private volatile boolean m_bAck = false; 
	/**
	 * Set when the first command in a received TCP buffer is 0xFFFE; SendPacket then reports the
	 * NACK to the core and closes the base station.
	 */
	public volatile boolean m_bNAck = false; 

	boolean m_bRxValid_UDP;
	volatile boolean m_bAck_UDP = false;
	volatile boolean m_bNAck_UDP = false;
	
	/**
	 * A counter, not a flag. Connect raises it and its failure paths lower it again. Any value
	 * above 1 makes OnRecv and SendPacket close the socket. A positive value makes Connect close
	 * and return false.
	 */
	public Integer m_bConnected = 0;
	
	/**
	 * Reused for every plain TCP and UDP payload, so each packet overwrites the previous packet's
	 * data; OnRecv clears the TCP buffer at the start of every call.
	 */
	byte[] m_byRxBuffer = new byte[4096];			
	byte[] m_byRxBuffer_UDP = new byte[4096];		
						
	/**
	 * Holds the last command passed to SendPacket; within this class it is only written to the
	 * CloseSocket log line.
	 */
	int m_Cmd       = 0;

	/**
	 * Once true, SendPacket skips seed negotiation. A 6002 reply clears it, which forces the next
	 * SendPacket to request a new seed.
	 */
	public boolean m_bSetSeedKey = false;
	/**
	 * Cleared before each seed request, then set by the seed-reply handling in OnRecv and
	 * OnSecureCommandProc. UpdateSecuritySeedKey polls these flags to learn the outcome.
	 */
	volatile boolean m_bSecureAck = false;
	volatile boolean m_bSecureNAck = false;
	
	/**
	 * Makes the two-argument GetIPAddressByMAC return 0 at once while a search is already running;
	 * that method clears it on every exit.
	 */
	boolean m_bBusy = false; 
	int retryCountSeedKey = 0; 
	/**
	 * Counts seed requests since the last ACK. Only the first failed send in a run is reported
	 * with sendToMCSMust, and an ACK resets the count.
	 */
	int updateSeedKeyCnt = 0;
	
	/**
	 * Taken from the application singleton when the object is built. It supplies the mode flags
	 * (Auth_OK, m_bOffSite, m_bUseBSSPort), the encrypter and the command dispatcher used
	 * throughout.
	 */
	private TCCore m_pMain = TCApp.getInstance().getTCCore();

    public CConnBS()
    {
        // Repeats the field initial values; the sockets are created last so that both are given a
        // fully reset object as their callback target.
        m_nTCPTimeout = -1;			
        m_bRxValid = false;			
        m_bAck = false; 
        m_bNAck = false; 

        m_bRxValid_UDP = false;
        m_bAck_UDP = false;
        m_bNAck_UDP = false;
        
        m_bConnected = 0;
        
    	m_Cmd       = 0;
    	m_bSetSeedKey = false;
    	m_bSecureAck = false;
    	m_bSecureNAck = false;
    	
    	m_bBusy = false; 
        
        m_pSocket = new ITCSocket.CClientSocket(this, null);
        m_pUDP    = new CUDP(this);
    }

    /**
     * Synchronized together with SendPacket, so a connect cannot overlap a send on the same
     * instance. Returns true only when TCP and, where needed, UDP are both open.
     */
    public synchronized boolean Connect(long dwIP,int nTimeout, String sessionId) {
        int m_BS_TCP_Port;
        boolean nRet = false;

        // A connection already counted is torn down and the call fails, so callers must call again
        // after closing to get a fresh connection.
        if (m_bConnected > 0) {
            log.print("33 [Connect] CloseSocket() m_bConnected:" + m_bConnected);
            CloseSocket();
            return false;
        }
        // Counted before the socket exists. Each later failure undoes the increment, so a failed
        // Connect leaves the count where it started.
        m_bConnected++;
        log.print("60 m_bConnected ++:" + m_bConnected);
        nRet = m_pSocket.CreateSocket();
        if (nRet == false) {
            m_bConnected--;
            return false;
        }
        DBParser.ThreadSleep(50);
        long tempData = dwIP;
        int dw2 = (int) ((tempData & 0xFF00) >> 8);
        int dw3 = (int) ((tempData & 0xFF0000) >> 16);
        int dw4 = (int) ((tempData & 0xFF000000) >> 24);

        if (dw4 < 0)
            dw4 += 256;

        tempData = dwIP;
        int dw1 = (int) (tempData & 0xFF);

        m_dwIP = Integer.toString(dw1) + "." + Integer.toString(dw2) + "." + Integer.toString(dw3) + "." + Integer.toString(dw4);
        m_nTCPTimeout = nTimeout;

        // On site, authenticated clients use port 51511 and others 51510; off site, the configured
        // relay port is used instead.
        if (m_pMain.m_bOffSite == false) {
            if (m_pMain.Auth_OK == true)
                m_BS_TCP_Port = 51511;
            else
                m_BS_TCP_Port = 51510;
        } else {
            m_BS_TCP_Port = m_pMain.m_nOffSitePort;
        }

        // A TCP failure marks the session as errored and closes it with NetworkManager, so the
        // caller does not need to clean it up.
        nRet = m_pSocket.Connect(dwIP, m_BS_TCP_Port, nTimeout, sessionId);
        if (nRet == false) {
            if (m_bConnected > 0)
                m_bConnected--;

            log.print("92 m_bConnected --:" + m_bConnected);
            NetworkManager.getInstance().error(sessionId);
            NetworkManager.getInstance().closeSession(sessionId);
            return false;
        }
        // UDP is opened only when the BSS port is off. It binds to the current local address on
        // 61611 when authenticated and 61610 otherwise. A bind failure reloads the network
        // settings, destroys the TCP socket and undoes the count.
        if (m_pMain.m_bUseBSSPort == false) {
            int udpPort;
            if (m_pMain.Auth_OK) udpPort = 61611;
            else udpPort = 61610;
            nRet = m_pUDP.CreateSocket(m_pMain.m_struAdaptInfo.CurrentIpAddress, udpPort, sessionId);
            if (nRet == false) {
                log.print("85 [CConnBS:Connect] IP Address Wrong:" + m_pMain.m_struAdaptInfo.CurrentIpAddress);
                m_pMain.mSystemSettings.InitNetworkInfo();
                m_pSocket.DestroySocket(sessionId);
                m_bConnected--;
                log.print("111 m_bConnected--:" + m_bConnected);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the raw connection counter: 0 means not connected, 1 connected, and higher values
     * mean a second connect was counted.
     */
    public Integer IsConnected() {
        return m_bConnected;
    }

    @Override
    public int OnRecv(byte[] pData, int nSize) {
        // Delegates with a null session ID, so NetworkManager and CloseBS calls made from this
        // path carry no session.
        return OnRecv(pData, nSize, null);
    }

    @Override
    public int OnRecv(byte[] pData, int nSize, String sessionId) {
        // Holds one packet header: [0] type, [1..2] little-endian length, [3..4] command, [5]
        // reserve, whose top three bits give the secured version.
        byte[] pRecvPckt = new byte[6];
        // Scratch space for the off-site shift; it is replaced when the incoming array is longer
        // than 4096 bytes.
        byte[] temp = new byte[4096];
        int nOffset = 0;
        int dwSockCmd;
        int nTotalLength = 0;
        int nResult = 0;
        byte byReserve = 0;
        try
        {
        	if(temp.length < pData.length){
        		temp = new byte[nSize];
        	}

            /* Offsite */
            if (m_pMain.m_bOffSite) {
                int copyLength = nSize - 14;
                System.arraycopy(pData, 14, temp, 0, copyLength);
                System.arraycopy(temp, 0, pData, 0, copyLength);

                nSize -= 14;
            }

            DBParser.memset(m_byRxBuffer, 4096);
            // Only the first packet's command is read here; a NACK there makes the whole buffer
            // count as a NACK, and no packet in it is dispatched.
            dwSockCmd = pData[0];        //SockCmd
            int nAuthID = pData[3];        //CMD LOW
            int nAuthIDHi = pData[4];        //CMD HIGH
            if (nAuthID < 0) nAuthID += 256;
            if (nAuthIDHi < 0) nAuthIDHi += 256;
            nAuthID = nAuthID | (nAuthIDHi << 8);

            // Receive work stops as soon as the TCP receive thread is shutting down or more than
            // one connection is counted.
            if (m_pSocket.m_bShutdownRecvThread == true || m_bConnected > 1) {
                log.print("113 [OnRecv] CloseSocket() m_bShutdownRecvThread is true");
                CloseSocket();
                return 1;
            }

            if (0xFFFE == nAuthID) // NACK
            {
                log.print("144 [CConnBS] [K-Enc] \t\t\tOnRecvTCP NACK");
                m_bNAck = true;
                return 0;
            } else {
                // Any other first command counts as the reply that SendPacket is waiting for, even
                // before its packets are parsed.
                m_bAck = true;
            }

            nOffset = 0;

            // Walks the packets one by one. Each takes nLength+3 bytes, because the length field
            // counts the command, reserve and payload bytes after it. A 10-byte payload has length
            // 13 and occupies 16 bytes.
            while (nOffset < nSize)
            {
                if (pData != null) {
                    System.arraycopy(pData, nOffset, pRecvPckt, 0, 6);
                }

                if (m_pSocket.m_bShutdownRecvThread == true || m_bConnected > 1) {
                    log.print("161 [CConnBS] [K-Enc] CloseSocket() m_bShutdownRecvThread is true");
                    CloseSocket();
                    return 1;
                }

                dwSockCmd = pRecvPckt[0];        //SockCmd
                nAuthID = pRecvPckt[1];        //length of payload Low
                int nLength = pRecvPckt[2];        //length of payload Hi

                if (nAuthID < 0) nAuthID += 256;
                if (nLength < 0) nLength += 256;

                nLength = nLength << 8;
                nLength = nAuthID | nLength;    //length value

                nAuthID = pRecvPckt[3];        //CMD LOW
                int wCmdHi = pRecvPckt[4];        //CMD HIGH
                if (nAuthID < 0) nAuthID += 256;
                if (wCmdHi < 0) wCmdHi += 256;
                wCmdHi = wCmdHi << 8;
                dwSockCmd = nAuthID | wCmdHi;    //COMMAND

                nTotalLength = nLength + 3;
                byReserve = pRecvPckt[5];//Reserve
                // The reserve is a signed byte, so 0x20 gives version 1, while 0xA0 (-96) gives -3
                // and takes the unsecured path.
                int nVerType = GetSecuredPacketVersion(byReserve);
                try {
                    log.print("207 [CConnBS] [K-Enc] wCmd : " + dwSockCmd + ", byReserve : " + byReserve
                            + ", getPacketVersion(byReserve) : " + getPacketVersion(byReserve));
                    // The reply to command 3 sets the global packet version from the low four bits
                    // of its reserve byte.
                    if (3 == dwSockCmd) {
                        TCCore.BASESTATION_PACKET_VERSION = getPacketVersion(byReserve);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Commands 6001 and 6002 are seed replies. They are decrypted with the master key
                // rather than the seed key and go to OnSecureCommandProc instead of the core. Any
                // version other than 1 raises m_bSecureNAck, and the packet is skipped either way.
                if (6001 == dwSockCmd || 6002 == dwSockCmd) {
                    if (nVerType > 0) // Secured packet.
                    {
                        if (1 == nVerType) {
                            // Removes the command and reserve bytes from the length, leaving only
                            // the encrypted payload size.
                            nLength -= 3;
                            log.print("207 [CConnBS] [K-Enc] Recv Seed Data len:" + nLength + " nOffset:" + nOffset);
                            // When the payload runs past the end of the buffer, the call returns
                            // 1. Packets already dispatched from this buffer stay handled, and the
                            // partial bytes are not kept by this method.
                            if (nLength < 0 || nSize - (nOffset + 6) < nLength) {
                                return 1;                           // Not enough data yet; wait for the rest.
                            }
                            byte[] byInput = new byte[nLength];
                            int nLengthOut = 0;
                            System.arraycopy(pData, nOffset + 6, byInput, 0, nLength);

                            byte[] byOutput = m_pMain.m_netEncrypter.decryptByMasterKey(byInput);
                            if (byOutput != null) {
                                nLengthOut = byOutput.length;
                                if (nLengthOut >= 0) {
                                    // byReserve is passed as both nMode and byVer;
                                    // OnSecureCommandProc decides only on the command.
                                    OnSecureCommandProc(byReserve, dwSockCmd, byReserve, byOutput, nLengthOut);
                                    m_bRxValid = true;
                                } else {
                                    log.print("214 [CConnBS] [K-Enc] Invalid Master Key!!!");
                                    m_bSecureNAck = true;
                                }
                            } else {
                                log.print("220 [CConnBS] [K-Enc] byOutput is null");
                                m_bSecureNAck = true;
                            }
                        } else {
                            log.print("226 [CConnBS] [K-Enc] Invalid Secured Packet Version !!!");
                            // drop packet.
                            m_bSecureNAck = true;
                        }
                    } else {
                        log.print("226 [CConnBS] [K-Enc] Invalid Secured Packet Version !!!");
                        // drop packet.
                        m_bSecureNAck = true;
                    }
                    nOffset += nTotalLength;
                    continue;
                }

                if (m_pSocket.m_bShutdownRecvThread == true || m_bConnected > 1) {
                    log.print("234 [CConnBS] [K-Enc] CloseSocket() m_bShutdownRecvThread is true");
                    CloseSocket();
                    return 1;
                }
                // Every other secured packet is decrypted with the seed key. It resets the core's
                // close-socket counter and is dispatched to OnSocketCommand. nResult keeps only
                // the last dispatched packet's result.
                if(nVerType > 0){
                    if (1 == nVerType) {
                        nLength -= 3;
                        if(nLength < 0 || nSize-(nOffset+6) < nLength){
                            return 1; 	        				// Not enough data yet; wait for the rest.
                        }
                        byte[] byInput = new byte[nLength];
                        System.arraycopy(pData, nOffset + 6, byInput, 0, nLength);
                        byte[] byOutput = m_pMain.m_netEncrypter.decryptBySeedKey(byInput);
                        if (byOutput != null) {
                            int nLengthOut = byOutput.length;
                            if (nLengthOut >= 0) {
                                m_bRxValid = true;
                                m_pMain.SetCloseSocketCounter();
                                nResult = m_pMain.OnSocketCommand(dwSockCmd, byOutput, byOutput.length, sessionId);
                            } else {
                                log.print("262 [CConnBS] [K-Enc] Invalid Master Key!!!");
                                m_bSecureNAck = true;
                            }
                        } else {
                            log.print("268 [CConnBS] [K-Enc] byOutput is null!!!");
                            m_bSecureNAck = true;
                        }
                    }else {
                        log.print("243 [OnRecv] [K-Enc] Invalid Secured Packet Version !!!");
                        // drop packet.
                        m_bSecureNAck = true;
                    }
                }else{ // No Secured packet
                    // The size test is made on the whole buffer, not on this packet. A buffer of
                    // only a header dispatches the cleared m_byRxBuffer with length nLength-3.
                    if (nSize - 6 > 0) {
                        m_bRxValid = true;

                        if (pData != null) {
                            if(nSize-(nOffset+6) < nLength-3){
                                return 1; 	        				// Not enough data yet; wait for the rest.
                            }
                            // A declared payload below zero or above the 4096-byte buffer ends
                            // processing of the rest of the buffer without dispatching.
                            if (nLength - 3 < 0 || nLength - 3 > m_byRxBuffer.length) {
                                log.print("[CConnBS] [K-Enc] Invalid packet length:" + nLength);
                                return 1;
                            }
                            System.arraycopy(pData, nOffset + 6, m_byRxBuffer, 0, nLength - 3);
                        }
                    }
                    m_pMain.SetCloseSocketCounter();
                    log.print("288 [CConnBS] [K-Enc] \t\t\tm_pMain.OnSocketCommand : " + dwSockCmd );
                    nResult = m_pMain.OnSocketCommand(dwSockCmd, m_byRxBuffer, nLength - 3, sessionId);
                }
                nOffset += nTotalLength;
            }

            // A result of 1 from the last dispatched command closes the base station for this
            // session before that result is returned.
            if (nResult == 1)
            {
                log.debug("189 CloseBS()");
                m_pMain.CloseBS(sessionId);
            }
            return  nResult;

        }

        catch (Exception e) {
            e.printStackTrace();
        }
        return nResult;
    }

    /**
     * Requests a new seed key from the base station and waits for the reply. It returns true
     * without sending when m_bSetSeedKey is already set. It does not set that flag itself;
     * SendPacket does.
     */
    boolean UpdateSecuritySeedKey(int nTimeout) {
        // check seed key.
        if (m_bSetSeedKey == false) {

            log.print("322 [CConnBS] [K-Enc] UpdateSecuritySeedKey");

            //////////////////////////////////////////////////////////////////////////
            // 1. get seed from base station.
            int nHeaderOffset = 0;
            // The request payload is the receiver's 6-byte MAC followed by two zero bytes,
            // encrypted with the master key.
            byte[] byInput = new byte[8];

            ITCData.TcAndroid_Net_Addr_Obj MAC = new ITCData.TcAndroid_Net_Addr_Obj();
            MAC = m_pMain.mDBParser.GetCurrReceiverNetAddr();
            System.arraycopy(MAC.byMAC, 0, byInput, 0, 6);
            byte[] byOutput = m_pMain.m_netEncrypter.encryptByMasterKey(byInput);

            byte[] byBuff = new byte[4096];
            byte[] byOffsite = new byte[2];
            int nHeaderSize = 6;

            int nOffsiteHeader = 0;
            if (m_pMain.m_bOffSite == true) {
                nOffsiteHeader = 14;
                nHeaderOffset = nOffsiteHeader;

                byOffsite[0] = (byte) 0xD3;
                byOffsite[1] = (byte) 0xE2;
                System.arraycopy(byOffsite, 0, byBuff, 0, 2);

                int tempInt = (int) DBParser.ipToInt2("127.0.0.1");
                byte[] temp = DBParser.IntToByte2(tempInt);
                System.arraycopy(temp, 0, byBuff, 2, 4);

                tempInt = 51511;
                temp = DBParser.IntToByte2(tempInt);
                System.arraycopy(temp, 0, byBuff, 6, 4);

                byOffsite[0] = 0x00;
                byOffsite[1] = 0x00;
                DBParser.memset(byOffsite, 2);
                // 10, 12 : Dest Port
                System.arraycopy(byOffsite, 0, byBuff, 10, 2);
                // 12, 14 : Size
                System.arraycopy(byOffsite, 0, byBuff, 12, 2);
            }

            // Authenticated or off-site frames carry a 2-byte auth ID, which grows the header from
            // 6 to 8 bytes.
            if (m_pMain.Auth_OK || m_pMain.m_bOffSite == true)    nHeaderSize = 8;
            // The size field counts everything after itself: with a 6-byte header and a 16-byte
            // encrypted payload, wSize is 6-3+16 = 19.
            int wSize = nHeaderSize - 3 + byOutput.length;

            // 0x00 : base station, 0x01 : direct communication, 0x02 : off-site
            if (m_pMain.m_bOffSite) byBuff[nHeaderOffset + 0] = 0x02;
            else {
                if (m_pMain.m_bUseBSSPort == true)    byBuff[nHeaderOffset + 0] = 0x01;
                else                                byBuff[nHeaderOffset + 0] = 0x00;
            }

            byBuff[nHeaderOffset + 1] = (byte) (wSize & 0xFF);
            byBuff[nHeaderOffset + 2] = (byte) ((wSize & 0xFF00) >> 8);
            int nOffset = 3;

            log.print("412 [CConnBS] [K-Enc] MainActivity.Auth_OK:" + m_pMain.Auth_OK);

            if (m_pMain.Auth_OK || m_pMain.m_bOffSite)
            {
                byBuff[nHeaderOffset + nOffset] = (byte) (m_pMain.m_nAuthID & 0xFF);
                nOffset++;
                byBuff[nHeaderOffset + nOffset] = (byte) ((m_pMain.m_nAuthID & 0xFF00) >>   8);
                nOffset++;
            }
            // 'p' is 0x70, so the little-endian command bytes form 0x1770, i.e. 6000.
            byBuff[nHeaderOffset + nOffset] = 'p';
            byBuff[nHeaderOffset + nOffset + 1] = 0x17;

            byte byVersion = 0;
            byVersion = 0;
            // Version 0 becomes 0x20, which GetSecuredPacketVersion on the receiving side reads as
            // 1.
            byBuff[nHeaderOffset + nOffset + 2] = (byte) SetSecuredPacketVersion(byVersion);

            System.arraycopy(byOutput, 0, byBuff, nHeaderOffset + nOffset + 3, byOutput.length);
            if (m_pMain.m_bOffSite == true) {
                // 12, 14 : Size
                DBParser.memset(byOffsite, 2);
                // The relay size covers the base-station header and payload but not the 14-byte
                // relay header itself.
                byOffsite[0] = (byte) ((nHeaderSize + byOutput.length) & 0xFF);
                byOffsite[1] = (byte) (((nHeaderSize + byOutput.length) & 0xFF00) >> 8);
                System.arraycopy(byOffsite, 0, byBuff, 12, 2);
            }

            log.print("322 [CConnBS] nOffsiteHeader:" + nOffsiteHeader + " nHeaderSize:" + nHeaderSize + " byOutput:" + byOutput.length);

            updateSeedKeyCnt++;
            // Both flags are cleared before sending, so the wait below cannot end on a reply left
            // over from an earlier request.
            m_bSecureAck = false;
            m_bSecureNAck = false;
            
            if (-1 == m_pSocket.Send(byBuff, nOffsiteHeader + nHeaderSize + byOutput.length)) {
                log.print("350 [CConnBS] [K-Enc] Send GET_SECURE_DATA_SEED Fail");
                if(updateSeedKeyCnt == 1){
                    log.sendToMCSMust("[UpdateSecuritySeedKey] GET_SECURE_DATA_SEED fail");
                }
                return false;
            } else {
                log.print("353 [CConnBS] [K-Enc] Send GET_SECURE_DATA_SEED Done");
            }
            
            // After a 100 ms pause the flags are polled every 10 ms. With nTimeout 2000, the
            // timeout hits when nWaitTime reaches 201. It then closes the base station and returns
            // false.
            DBParser.ThreadSleep(100);
            try
            {
                int nWaitTime = 0;

                // wait for ack or nak until nTimeout runs out
                while(m_bSecureAck == false && m_bSecureNAck == false) {
                    if (nTimeout/10 < nWaitTime) {
                        log.print("359 [CConnBS] [K-Enc] UpdateSecuritySeedKey Secure Ack Timeout :" + nWaitTime);
                        // If there is no response, control will be returned by TimeOut.
                        log.print("393 CloseBS()");
                        m_pMain.CloseBS();
                        return false;
                    }

                    Thread.sleep(10);
                    nWaitTime++;
                }
            }
            catch(Exception ex) {
                log.print("369 [CConnBS] [K-Enc] Exception Message : " + ex.getMessage());
                ex.printStackTrace();
            }

            // A NACK from the seed exchange also closes the base station, so the caller's retry
            // has to reconnect.
            if (true == m_bSecureNAck) {
                log.print("374 [CConnBS] [K-Enc] UpdateSecuritySeedKey NACK!!");
                // nack
                log.print("409 CloseBS()");
                m_pMain.CloseBS();
                return false;
            }
            
            log.print("380 [CConnBS] [K-Enc] UpdateSecuritySeedKey ACK!!");
            log.sendToMCSMust("[UpdateSecuritySeedKey] GET_SECURE_DATA_SEED ACK. try count : " + updateSeedKeyCnt);
            // Resetting the counter here makes the next failure after a success be reported again.
            updateSeedKeyCnt = 0;
        }
        return true;
    }

    /**
     * Handles decrypted seed replies. 6001 installs the received bytes as the seed key and raises
     * the ack. 6002 raises the nack and drops the current seed state.
     */
    private void OnSecureCommandProc(int	nMode, int dwSockCmd, int byVer, byte[] abyRxDataBuff, int nDataLen)
    {
        switch(dwSockCmd)
        {
            case 6001:
            {
                log.print("393 [CConnBS] [K-Enc] OnSecureCommandProc ACK!! nDataLen:" + nDataLen);
                m_pMain.m_netEncrypter.setSeedKey(abyRxDataBuff);

                m_bSecureAck = true;
                m_bSecureNAck = false;
            }
            break;

            case 6002:
            {
                // nack
                log.print("398 [CConnBS] [K-Enc] OnSecureCommandProc NACK!! nDataLen:" + nDataLen);
                m_bSecureNAck = true;
                m_bSetSeedKey = false;

                // A seed NACK during command 5007 schedules the auth-check timer for 1000 ms and
                // marks the check as coming from remote.
                if (m_pMain.m_wCmd == 5007)
                {
                    log.print("493 [CConnBS] m_pMain.m_wCmd == DataMap.REMOTE_AUTH_LOGIN");
                    m_pMain.SetTimer(ITCData.TimerType.TIMER_CHECKAUTH,1000);
                    m_pMain.m_bCheckFromRemote = true;
                }
            }
            break;

            default:
                break;
        }
    }

    /*
    * Create Packet Data for Not Secured Packet
    * Create Packet Data for Secured Packet
    * Send it to the Receiver
    */
    public synchronized boolean SendPacket(int nCmd, byte[] pData, int nLength, boolean bAckWait, int nWaitTime) {
        // Delegates with a null session ID, so errors and closes on this path are reported without
        // a session.
        return SendPacket(nCmd, pData, nLength, bAckWait, nWaitTime, null);
    }

    /**
     * Sends one command and optionally waits for the reply. It returns false on a refused, failed
     * or timed-out send, or on a NACK, except the command-22 case below. Being synchronized, one
     * send-and-wait runs at a time per instance.
     */
    public synchronized boolean SendPacket(int nCmd, byte[] pData, int nLength, boolean bAckWait, int nWaitTime, String sessionId) {
    	// The extra 100 bytes cover the largest header (14 relay + 8) and leave 78 bytes for
    	// growth of the payload by encryption.
    	byte[] byBuff = new byte[nLength + 100];
        byte[] byOffsite = new byte[2];
        
        if (m_pSocket.m_bShutdownRecvThread == true || m_bConnected > 1) {
            log.print("[CConnBS:SendPacket] CloseSocket() m_bShutdownRecvThread:" + m_pSocket.m_bShutdownRecvThread+ " m_bConnected:" + m_bConnected);
            log.sendBSCommInfo(nCmd, "[CConnBS:SendPacket] m_bConnected : " + m_bConnected +", m_bShutdownRecvThread : " + m_pSocket.m_bShutdownRecvThread);
            NetworkManager.getInstance().error(sessionId);
            CloseSocket(sessionId);
            return false;
        }
        
        // Clearing the reply flags before sending means the wait below only sees replies that
        // arrive after this call began.
        m_bAck = false;
        m_bNAck = false;
        m_bSecureNAck = false;
        m_bRxValid = false;

        switch (nCmd) {
            case 5001:
            case 5002: {
                log.print("472 [CConnBS:SendPacket] wCmd:" + nCmd + " nDataLen:" + nLength);
                m_pMain.m_bEnableSecu = false;
            }
            break;

            default:
                break;
        }

        log.print("[SendPacket] m_bSetSeedKey:" + m_bSetSeedKey + " m_bEnableSecu:" + m_pMain.m_bEnableSecu);
        // Negotiates a seed key when none is set and security is on, making up to two attempts of
        // 2000 ms each. Without a master key it marks the seed as set and continues; the payload
        // is then encrypted only if a seed key already exists.
        if (m_bSetSeedKey == false && m_pMain.m_bEnableSecu == true) {
            if(m_pMain.m_netEncrypter.hasMasterKey()) {
            	boolean seedKey = UpdateSecuritySeedKey(2000);
                if (seedKey == true) {
                    log.print("[SendPacket] m_bSetSeedKey = true 1");
                    m_bSetSeedKey = true;
                } else { 
                		seedKey = UpdateSecuritySeedKey(2000);
                		if ( seedKey == true){
                			log.print("[SendPacket] m_bSetSeedKey = true 2");
                			m_bSetSeedKey = true;
                		} else {
                			log.print("[SendPacket] [K-Enc] SendPacket UpdateSecuritySeedKey FAIL!!");
                			log.sendBSCommInfo(nCmd, "[CConnBS:SendPacket] [K-Enc] SendPacket UpdateSecuritySeedKey FAIL!!");
                			NetworkManager.getInstance().error(sessionId);
                            NetworkManager.getInstance().closeSession(sessionId);
                			return false;
                		}
                }
            } else {
                log.print("[SendPacket] m_bSetSeedKey = true");
                m_bSetSeedKey = true;
            }
        }

        int nHeaderOffset = 0;
        int nHeaderSize = 6;
        m_Cmd = nCmd;

        int nOffsiteHeader = 0;
        if (m_pMain.m_bOffSite == true) {
            nOffsiteHeader = 14;
            nHeaderOffset = nOffsiteHeader;

            byOffsite[0] = (byte) 0xD3;
            byOffsite[1] = (byte) 0xE2;
            System.arraycopy(byOffsite, 0, byBuff, 0, 2);

            int tempInt = (int) DBParser.ipToInt2(("127.0.0.1"));
            byte[] temp = DBParser.IntToByte2(tempInt);
            System.arraycopy(temp, 0, byBuff, 2, 4);

            tempInt = 51511;
            temp = DBParser.IntToByte2(tempInt);
            System.arraycopy(temp, 0, byBuff, 6, 4);

            byOffsite[0] = 0x00;
            byOffsite[1] = 0x00;
            DBParser.memset(byOffsite, 2);
            // 10, 12 : Dest Port
            System.arraycopy(byOffsite, 0, byBuff, 10, 2);
            // 12, 14 : Size
            System.arraycopy(byOffsite, 0, byBuff, 12, 2);
        } else {
            nHeaderOffset = 0;
        }

        String commandString	= "";
        String strCmd = "";
        // Names are for the log only. Command 2010 also marks a remote macro as busy, and
        // CloseSocket clears that mark.
        switch (nCmd)
        {
            case 4055:		strCmd = "CMD_GET_SYNC_INFO";			break;
            case 4361:		strCmd = "EVENT_NOTI_CMD_GET_EVENT";			break;
            case 35:		strCmd = "LIGHTS_CMD_GET_DEVICE_TABLE";			break;
            case 2011:		strCmd = "CMD_START_ACTION";			break;
            case 2010:
            TimeCheck.print("[SpeedTest] Send Macro Action");
            strCmd = "CMD_MACRO_ACTION";
            log.print("[SendPacket] m_bIsBusyMacro_Remote = true");
            m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, true);
            break;
            case 2012:		strCmd = "CMD_END_ACTION";			break;
            default:		strCmd = Integer.toString(nCmd);							break;
        }
        commandString = strCmd;
        log.print("[SendPacket] Send TCP Packet Cmd: " + nCmd	+ " Conn Cnt:"+ m_bConnected + " Command:" + commandString);

        byte byVersion;
        int wSize = 0;
        if (m_pMain.Auth_OK || m_pMain.m_bOffSite == true)    nHeaderSize = 8;
        // Encryption needs both a seed key and security enabled. The payload is copied into an
        // exact-size array first, and nLength then becomes the encrypted length, so the size
        // fields and the send count use it.
        if (m_pMain.m_netEncrypter.hasSeedKey() && m_pMain.m_bEnableSecu) {
            byVersion = (byte) SetSecuredPacketVersion(0);
            
            int nEncLength = 0;
            byte[] abyDst = new byte[nLength];
            if (nLength > 0) {
                if (pData != null)
                    System.arraycopy(pData, 0, abyDst, 0, nLength);
            }

            byte[] abyEncryptedData = m_pMain.m_netEncrypter.encryptBySeedKey(abyDst);
            if (abyEncryptedData == null) {
                log.print("[SendPacket] SendPacket Encryp Data Fail!!!");
                log.sendBSCommInfo(nCmd, "[CConnBS:SendPacket] SendPacket Encryp Data Fail!!!");
                NetworkManager.getInstance().error(sessionId);
                return false;
            }
            nEncLength = abyEncryptedData.length;
            nLength = nEncLength;

            System.arraycopy(abyEncryptedData, 0, byBuff, nHeaderOffset + nHeaderSize, nEncLength);
            // For example, an 8-byte header with a 32-byte encrypted payload gives wSize 8-3+32 =
            // 37.
            wSize = nHeaderSize - 3 + nEncLength;
        } else {
            wSize = nHeaderSize - 3 + nLength;
            log.print("[SendPacket] SendPacket Normal Data wSize:" + wSize );
            log.print("[SendPacket] nOffset:" + nHeaderOffset + " nHeaderSize:" + nHeaderSize);

            if (nLength > 0) {
                if (pData != null) {
                    System.arraycopy(pData, 0, byBuff, nHeaderOffset + nHeaderSize, nLength);
                }
            }
            byVersion = 0;
        }

        // Restored for every later call, so the 5001/5002 switch-off lasts for one packet only.
        m_pMain.m_bEnableSecu = true;
        // 0x00 : base station, 0x01 : direct communication, 0x02 : off-site
        if(m_pMain.m_bOffSite)    byBuff[nHeaderOffset + 0] = 0x02;
        else
        {
        	if(m_pMain.m_bUseBSSPort == true)    byBuff[nHeaderOffset + 0] = 0x01;
        	else 								byBuff[nHeaderOffset + 0] = 0x00;
        }

        byBuff[nHeaderOffset + 1] = (byte) (wSize & 0xFF);
        byBuff[nHeaderOffset + 2] = (byte) ((wSize & 0xFF00) >> 8);

        int nOffset = 3;
        // A 6-byte header holds type, size, command and version; the 8-byte form inserts the auth
        // ID before the command. Command 2010 (0x07DA) is written as DA 07.
        if (!m_pMain.Auth_OK && !m_pMain.m_bOffSite) {
            byBuff[nHeaderOffset + nOffset] = (byte) (nCmd & 0xFF);
            nOffset++;
            byBuff[nHeaderOffset + nOffset] = (byte) ((nCmd & 0xFF00) >> 8);
            nOffset++;
            byBuff[nHeaderOffset + nOffset] = byVersion;
        } else {
            byBuff[nHeaderOffset + nOffset] = (byte) (m_pMain.m_nAuthID & 0xFF);
            nOffset++;
            byBuff[nHeaderOffset + nOffset] = (byte) ((m_pMain.m_nAuthID & 0xFF00) >> 8);
            nOffset++;
            byBuff[nHeaderOffset + nOffset] = (byte) (nCmd & 0xFF);
            nOffset++;
            byBuff[nHeaderOffset + nOffset] = (byte) ((nCmd & 0xFF00) >> 8);
            nOffset++;
            byBuff[nHeaderOffset + nOffset] = byVersion;
        }

        if (m_pMain.m_bOffSite == true) {
            // 12, 14 : Size
            DBParser.memset(byOffsite, 2);
            int nSize = nHeaderSize + nLength;
            byOffsite[0] = (byte) (nSize & 0xFF);
            byOffsite[1] = (byte) ((nSize & 0xFF00) >> 8);
            System.arraycopy(byOffsite, 0, byBuff, 12, 2);
        }

        log.print("[SendPacket] nOffsiteHeader:" + nOffsiteHeader + " nHeaderSize:" + nHeaderSize + " nDataLen:" + nLength);

        // The byte count covers the relay header, the frame header and the (possibly encrypted)
        // payload.
        if (-1 == m_pSocket.Send(byBuff, nOffsiteHeader + nHeaderSize + nLength)) {
            log.print("[SendPacket] SendPacket Fail : " + nCmd + " wSize : " + wSize);
            NetworkManager.getInstance().error(sessionId);
            return false;
        } else {
            NetworkManager.getInstance().sendComplete(sessionId);
        }
        /////////////////////////////////////////////////////////////////////
        // 2. wait until base station returns data.

        int nWaitTime2 = 0;
        try {
            // Without bAckWait the call returns right after sending. Otherwise it polls every 10
            // ms: with nWaitTime 3000 it gives up when the count reaches 301. A timeout closes the
            // base station, except for command 2014, which only returns false.
            while (m_bAck == false && m_bNAck == false && true == bAckWait) {
                if (nWaitTime / 10 < nWaitTime2) { // time out
                    log.print("[SendPacket] TCP nWaitTime Over :" + (nWaitTime2 * 10));
                    log.sendBSCommInfo(nCmd, "[CConnBS:SendPacket] TCP nWaitTime Over :" + (nWaitTime2 * 10));
                    if (nCmd == 2014) {
                        return false;
                    } else {
                        log.print("[SendPacket] CloseBS()");
                        m_pMain.CloseBS(sessionId);
                        return false;
                    }
                }
                Thread.sleep(10);
                nWaitTime2++;
            }
        } catch (Exception ex) {
            log.print("[SendPacket] Exception Message : " + ex.getMessage());
            ex.printStackTrace();
        }

        // A plain or secure NACK marks the core as having received a NACK and closes the base
        // station. When the core's current command is 22 it still returns true.
        if (true == m_bNAck || m_bSecureNAck) {
            m_pMain.m_bRecvNack = true;
            if (m_pMain.m_wCmd != 22) {
                log.print("CloseBS()");
                log.sendBSCommInfo(nCmd, "[CConnBS:SendPacket] m_bNAck!");
                m_pMain.CloseBS(sessionId);
                return false;
            } else {
                log.print("CloseBS()");
                m_pMain.CloseBS(sessionId);
            }
        }
        return true;
    }

/*
 *UDP Communication
 */
    @Override
    public int OnRecvUDP(byte[] pData, int nSize, String sessionId) {
        // A UDP packet needs at least the 6-byte header, and nSize may not exceed the array,
        // before any field is read.
        if (pData == null || nSize < 6 || nSize > pData.length) {
            log.print("[CConnBS:OnRecvUDP] Invalid packet size:" + nSize);
            return 1;
        }
        int nLength = pData[1];        //length of payload Low
        int nLengthHi = pData[2];        //length of payload Hi
        if (nLength < 0) nLength += 256;
        if (nLengthHi < 0) nLengthHi += 256;
        nLength = nLength | (nLengthHi << 8);

        int nAuthID = pData[3];        //CMD Low
        int nAuthIDHi = pData[4];        //CMD Hi
        if (nAuthID < 0) nAuthID += 256;
        if (nAuthIDHi < 0) nAuthIDHi += 256;
        nAuthID = nAuthID | (nAuthIDHi << 8);

        if (m_pUDP.isShutdownThread() == true) {
            log.print("302 [CConnBS:OnRecvUDP] m_bShutdownRecvThread is true");
            return 1;
        }

        // A declared length below 3 is replaced by the datagram size: a 10-byte datagram gets
        // length 7, i.e. a 4-byte payload.
        if (3 > nLength) nLength = nSize - 3;

        if (0xFFFE == nAuthID) // NACK
        {
            m_bNAck_UDP = true;
        } else {
            m_bAck_UDP = true;

            // A header-only datagram still counts as an ack and is dispatched with length
            // nLength-3 and no new payload copied.
            if (nSize - 6 > 0) {
                m_bRxValid_UDP = true;

                if (nLength - 3 > nSize - 6 || nLength - 3 > m_byRxBuffer_UDP.length) {
                    log.print("[CConnBS:OnRecvUDP] Invalid packet length:" + nLength + " nSize:" + nSize);
                    return 1;
                }
                if (pData != null)
                    System.arraycopy(pData, 6, m_byRxBuffer_UDP, 0, nLength - 3);
            }

            if (m_pUDP.isShutdownThread() == true) {
                log.print("[CConnBS:OnRecvUDP] m_bShutdownRecvThread is true");
                return 1;
            }
            // Each accepted UDP packet adds 120 to the stored timeout and sets the core's
            // progress-stop value to 20 before dispatch.
            m_nTCPTimeout += 120;
            log.print("[CConnBS:OnRecvUDP]  \t\t\tOnRecvUDP:" + nSize + " wCmd:" + nAuthID);
            m_pMain.m_nProgressStop = 20;
            m_pMain.OnSocketCommand(nAuthID, m_byRxBuffer_UDP, nLength - 3, sessionId);
        }
        // Returns 1 for every outcome; the result of the core's handling is not passed back.
        return 1;
    }

    /**
     * Not synchronized. The 6-byte header has type 0, reserve 0 and no auth ID, and the payload is
     * never encrypted. It is always sent to the connected address on port 61610. A timeout or NACK
     * returns false without closing anything.
     */
    public boolean SendPacketUDP(int nCmd, byte[] pData, int nLength, boolean bAckWait, int nWaitTime) {
        byte[] byBuff = new byte[4096];
        int nSize = 0;

        m_bAck_UDP = false;
        m_bNAck_UDP = false;
        m_bRxValid_UDP = false;

        // The size counts command, reserve and payload: a 10-byte payload gives 13. The payload
        // must fit in the 4090 bytes after the header.
        nSize = 3 + nLength;
        byBuff[0] = 0;
        byBuff[1] = (byte) (nSize & 0xFF);
        byBuff[2] = (byte) ((nSize & 0xFF00) >> 8);
        byBuff[3] = (byte) (nCmd & 0xFF);
        byBuff[4] = (byte) ((nCmd & 0xFF00) >> 8);
        byBuff[5] = 0;                                    // Reserve

        if (pData != null)
            System.arraycopy(pData, 0, byBuff, 6, nLength);

        log.print("[CConnBS:SendPacketUDP]  \t\t\tSendPacketUDP:" + nCmd);
        if (-1 == m_pUDP.Send(m_dwIP, 61610, byBuff, nLength + 6)) {
            log.print("[CConnBS:SendPacketUDP]  SendPacketUDP Send Error ");
            return false;
        }

        try {
            log.print("[CConnBS:SendPacketUDP] m_bAck_UDP:" + m_bAck_UDP + " m_bNAck_UDP:" + m_bNAck_UDP + " m_byButtonState:" + m_pMain.m_byButtonState[0]);
            int nWaitTime2 = 0;
            while (m_bAck_UDP == false && m_bNAck_UDP == false && true == bAckWait) {
                if (nWaitTime / 10 < nWaitTime2) { // time out
                    log.print("[CConnBS:SendPacketUDP] UDP nWaitTime Over :" + nWaitTime2);
                    return false;
                }

                Thread.sleep(10);
                nWaitTime2++;
            }
        } catch (Exception ex) {
            log.print("[CConnBS:SendPacketUDP] SendPacketUDP Exception Message : " + ex.getMessage());
            ex.printStackTrace();
        }

        if (true == m_bNAck_UDP) {
            log.print("[CConnBS:SendPacketUDP]  \t\t\tNACK_UDP");
            return false;
        }
        return true;
    }

    /**
     * Searches for a base station's address by MAC and returns it, or 0 when the search finds
     * nothing or is already running. If the room list is loading it first waits 5 seconds.
     */
    public long GetIPAddressByMAC(byte[] pMAC, boolean bOldVersion) {
        if (m_bBusy == true) { // check provisioning status (finding ip from router)
            log.print("[CConnBS:GetIPAddressByMAC] Provisioning is busy!!!");
            return 0;
        }
        m_bBusy = true;

        if (m_pMain.m_bLoadingRoomlist == true) {
            DBParser.ThreadSleep(5000);
        }

        CConnProv m_ConnProv = new CConnProv();
        int nCmd;
        long dwIPAddress = 0;
        log.print("[CConnBS:GetIPAddressByMAC] Provisioning Start");

        // Old-version searches reuse one provisioning socket for the whole search. New-version
        // searches recreate it before every probe and stop after the first round.
        if (true == bOldVersion) {
            if (false == m_ConnProv.Create())
            {
                m_bBusy = false;
                return 0;
            }
        }

        int nSearchTime = 2000;
        if (false == bOldVersion)
            nSearchTime = 3000; // modify for searching BS

        int nRepeatCount;

        // Set before any reply can be processed and cleared on every exit below, including the
        // early returns.
        m_pMain.m_bSearchBS = true; // before rx processing.

        // Each round tries the command codes 0x8FFF, 0x8100 and 0x8300 in turn, stopping at the
        // first non-zero address, for up to three rounds.
        for (nRepeatCount = 0; nRepeatCount < 3; nRepeatCount++)
        {
            if (false == bOldVersion) {
                if (false == m_ConnProv.Create()) {
                    m_pMain.m_bSearchBS = false;
                    m_bBusy = false;
                    return 0;
                }
            }

            // On models that are not URC, setting the counter to 3 makes the loop run one round
            // only, with a 1000 ms search time.
            if (!TCCore.MODEL.bIsURCModel)    {
                nRepeatCount = 3;
                nSearchTime = 1000;
            }
            log.print("[CConnBS:GetIPAddressByMAC] GetIPAddrByMAC MID_BASESTATION nRepeatCnt:" + nRepeatCount + " timeout:" + nSearchTime);
            nCmd = 0x8FFF;
            dwIPAddress = m_ConnProv.GetIPAddrByMAC(pMAC, nCmd, nSearchTime);
            if (dwIPAddress != 0) break;

            if (false == bOldVersion) {
                m_ConnProv.DestroySocket();
                if (false == m_ConnProv.Create()) {
                    m_pMain.m_bSearchBS = false;
                    m_bBusy = false;
                    return 0;
                }
            }

            log.print("[CConnBS:GetIPAddressByMAC] GetIPAddrByMAC MID_MRX_10 nRepeatCnt:" + nRepeatCount);
            nCmd = 0x8100;
            dwIPAddress = m_ConnProv.GetIPAddrByMAC(pMAC, nCmd, nSearchTime);
            if (dwIPAddress != 0) break;

            if (false == bOldVersion) {
                m_ConnProv.DestroySocket();
                if (false == m_ConnProv.Create()) {
                    m_pMain.m_bSearchBS = false;
                    m_bBusy = false;
                    return 0;
                }
            }

            log.print("[CConnBS:GetIPAddressByMAC] GetIPAddrByMAC MID_MRX_10N nRepeatCnt:" + nRepeatCount);
            nCmd = 0x8300;
            dwIPAddress = m_ConnProv.GetIPAddrByMAC(pMAC, nCmd, nSearchTime);
            if (dwIPAddress != 0) break;

            if (false == bOldVersion) {
                m_ConnProv.DestroySocket();
                break; // for searching only one time
            }
        }

        log.print("[CConnBS:GetIPAddressByMAC] Provisioning End IP !! IP : " + DBParser.getIPAddress((int) dwIPAddress));
        m_ConnProv.DestroySocket();

        m_pMain.m_bSearchBS = false;
        m_bBusy = false;

        return dwIPAddress;
    }

    /**
     * Clears the core's base-station list, then probes once with seven command codes through
     * GetIPAddrByBS. It returns 0 in every case, so its effect lies in that probe and the cleared
     * list.
     */
    public long GetBSIPAddress(byte[] pMAC) {
        CConnProv m_ConnProv = new CConnProv();

        if (false == m_ConnProv.Create())    return 0;

        m_pMain.m_pArrBS.clear();   // reset base station list.

        log.print("[CConnBS:GetIPAddrByBS] Start");
        int[] temp = new int[7];
        temp[0] = 0x8100;
        temp[1] = 0x8001;
        temp[2] = 0x8300;
        temp[3] = 0x8003;
        temp[4] = 0x8005;
        temp[5] = 0x8006;
        temp[6] = 0x8FFF;
        m_ConnProv.GetIPAddrByBS(pMAC, temp);

        m_ConnProv.DestroySocket();
        log.print("[CConnBS:GetIPAddrByBS] End");
        return 0;
    }

    /**
     * Runs a single probe with the caller's command code and search time. The provisioning socket
     * is destroyed on every path, and 0 means no address was found.
     */
    public long GetIPAddressByMAC(byte[] pMAC, int nCmd, int nSearchTime) {
        CConnProv m_ConnProv = new CConnProv();
        long dwIPAddress = 0;
        if (false == m_ConnProv.Create()) {
            m_ConnProv.DestroySocket();
            return 0;
        }

        log.print("[CConnBS:GetIPAddressByMAC] GetIPAddressByMAC : " + DBParser.ByteToString(pMAC));
        dwIPAddress = m_ConnProv.GetIPAddrByMAC(pMAC, nCmd, nSearchTime);
        if (0 == dwIPAddress) {
            log.print("[CConnBS:GetIPAddressByMAC] IP 0");
            m_ConnProv.DestroySocket();
            return 0;
        } else
            log.print("366 [CConnBS:GetIPAddressByMAC] IP !! IP : " + DBParser.getIPAddress(CConnProv.swap((int) dwIPAddress)));

        m_ConnProv.DestroySocket();
        return dwIPAddress;
    }

    public void CloseSocket() {
        CloseSocket(null);
    }

    /**
     * Destroys the TCP socket, then whichever UDP socket is active: this object's own, or the BSS
     * receiver's when the BSS port is in use. It does not change m_bConnected.
     */
    public void CloseSocket(String sessionId) {
        log.print("761 [CConnBS:CloseSocket]\t\t\t TCP/UDP CloseSocket:" + m_Cmd);

        try {
            m_pSocket.DestroySocket(sessionId);

            if (m_pMain.m_bUseBSSPort == false) {
                if (m_pUDP.m_hSocket != null)
                    m_pUDP.DestroySocket();
            } else {
                log.debug("774 [CConnBS:CloseSocket]\tm_pMain.m_pCConnReceiverBSS.m_pUDP.DestroySocket()");
                if (m_pMain.m_pCConnReceiverBSS.m_pUDP.m_hSocket != null)
                    m_pMain.m_pCConnReceiverBSS.m_pUDP.DestroySocket();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            log.debug("784 [CloseSocket] m_bIsBusyMacro_Remote = false");
            m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE , false);
            
        }

    }
    public void close() {
        CloseSocket();
    }

    private int GetSecuredPacketVersion(int byReserve)
    {
        // Reads the top three bits of the reserve byte: 0x20 gives 1.
        return  (byReserve >> 5);
    }

    private int SetSecuredPacketVersion(int nVersion)
    {
        // Sets bit 5, so version 0 becomes 0x20 and reads back as secured version 1.
        return  (nVersion | 0x20);
    }

    private int getPacketVersion(int byVersion){
    	// Keeps the low four bits of the reserve, which OnRecv stores as the base-station packet
    	// version for command 3.
    	return (byVersion & 0x0F);
    }
}
