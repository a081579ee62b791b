/*
 * Talks to a networked music dock on behalf of iPodMainModule. It finds docks with a UDP
 * broadcast, sends tab-separated text commands over TCP, and turns pushed or polled status into
 * MS_NOTI_INFO objects that it hands to pMain.onRecv_Noti. Each command method opens its own
 * socket, either to the dock or to pMain's relay when pMain.bIsOffSite is set. That socket goes
 * through TCPSendRecv or TCPSendRecv2, which add the length framing, read the reply and convert
 * its error code. openUDP starts a receiver thread (multicast in direct mode, TCP polling
 * off-site), and closeUDP stops it through a shared volatile flag. m_Menu holds the browse
 * position that GoIn, goBack and GoTop change, and the list, search and play methods encode it
 * with getSelSequence, so those calls depend on navigating first.
 */
package com.bratevo.tcandroid.module.ipod.logic;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.ipod.iPodMainModule;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_INFO;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_INTERFACE_INFO;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_ITEM_LIST;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_JUKEBOX_LIST;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_MENU_SELECTION;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_MENU_STRUCT;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_NOTI_INFO;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_PLAY_INFO;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_PREFERENCE;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_STATE_INFO;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData.MS_TRACK_INFO;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WiDockComm {

	private static final Logger log = new Logger(WiDockComm.class.getSimpleName(), Logger.Levels.DEBUG);
	
	/**
	 * The dock's IPv4 address as text. It is the TCP target in direct mode, the address that
	 * COffSite.SetOffSiteData receives off-site, and the only sender OnRecvUDP accepts
	 * notifications from.
	 */
	public String 		m_szDockIp 			= null;
	/**
	 * One port number serves both the multicast socket bound in openUDP and every TCP connection
	 * made directly to the dock.
	 */
	public int 			m_nCommPort 		= 49749;
	/**
	 * Compared with field 1 of every multicast notification; only exact matches are passed on to
	 * pMain.
	 */
	public String 		m_strDockName 		= null;

	/**
	 * Created only in direct mode by openUDP and closed by closeUDP; it stays null off-site.
	 */
	private	MulticastSocket 				m_hSockUDP 				= null;

	/**
	 * Holds whichever receiver thread openUDP started. The volatile flag below is the stop signal
	 * both receive loops poll, and it starts true so that no loop runs before openUDP clears it.
	 */
	private Thread 								m_UDPRecvThread 			= null;
	private volatile boolean 							m_bIsUDPRecvThreadStop 		= true;

	/**
	 * Connect timeout in milliseconds for every TCP socket; read timeouts come from
	 * stSendRecv.nTimeOut instead.
	 */
	private final int 							TCP_CONNECT_TIMEOUT 		= 2000;			

	public iPodMainModule 								pMain 					= null;
	
	/**
	 * Current browse position. nSelNum is the depth, where 0 is the top menu, and
	 * stMenu.aCategory[nSelNum - 1] is the level being shown.
	 */
	public MS_MENU_SELECTION m_Menu = new MS_MENU_SELECTION();
	public MS_MENU_SELECTION m_MenuBackup = new MS_MENU_SELECTION();

	/**
	 * Top-menu entries built by the constructor. At depth 0, GetItemList lists their szMenu names
	 * without asking the dock.
	 */
	MS_MENU_STRUCT[] menuList = null;

	/**
	 * Pause in milliseconds between polling rounds in OnRecvTCP, and after each failed round.
	 */
	long lContinueTimeout = 500;

	/**
	 * Code from the last reply that errMsg parsed, whichever method made the request. OnRecvTCP
	 * reads it after a failed poll to detect code 1001.
	 */
	int nErrCode = 0;

	public WiDockComm(iPodMainModule pMain) {
		this.pMain = pMain;

		// Ten entries with indexes 0 to 9, the same bound GetItemList loops over.
		menuList = new MS_MENU_STRUCT[10];

		for (int i = 0; i < 10; i++) {
			menuList[i] = new MS_MENU_STRUCT(i);
		}
	}

	/**
	 * Stops the receiver thread and closes the multicast socket through closeUDP.
	 */
	public void finalize2() {
		log.print("WiDockComm::finalize2()");
		closeUDP();
	}

	/**
	 * Broadcasts one 88-byte discovery request, then adds each new reply to Iinfo. It returns true
	 * when a reply whose MAC equals strDest arrives, and also when a 2-second receive timeout ends
	 * the scan; any other exception returns false. Iinfo.aIp, aMac and aName grow together, and
	 * nNum counts the entries.
	 */
	public boolean findDock(MS_INTERFACE_INFO Iinfo, String strDest) {
		int nSent;
		
		DatagramSocket sentSock = null;
		
		try {
			byte[] szSendBuf = new byte[1024];
			int nRecv;

			boolean bRet = false;
			
			sentSock = new DatagramSocket();
			sentSock.setBroadcast(true);  
	      	// This is replaced by the 2000 ms timeout set before each receive below.
	      	sentSock.setSoTimeout(1000);
	      	
	      	InetAddress broadcastAddress = InetAddress.getByName("255.255.255.255");
	      	
	      	// The buffer is filled through Util.memset before the four fixed header bytes are set;
	      	// only the first 88 bytes are sent.
	      	Util.memset(szSendBuf, 88);
	      	szSendBuf[0] = (byte)0;
	      	szSendBuf[1] = (byte)4;
	      	szSendBuf[2] = (byte)0x95;
	      	szSendBuf[3] = (byte)6;
	      	
	      	DatagramPacket packetToSend = new DatagramPacket (szSendBuf, 88, broadcastAddress, 19541);
	      	sentSock.send(packetToSend);
			nSent = packetToSend.getLength();
			
			log.print("send len = " + nSent);
						
			boolean bRecv = true;
			
			while (bRecv) {
				byte[] buf3 = new byte[1024];
				
				DatagramPacket MulticastPacket = new DatagramPacket (buf3, buf3.length);
				sentSock.setSoTimeout(2000);
				sentSock.receive(MulticastPacket);
				nRecv = MulticastPacket.getLength();
				log.print("Recv Length = " + nRecv);
				
				// Shorter replies cannot hold the IPv4 bytes at offsets 66 to 69, so they are
				// skipped before any indexing.
				if (nRecv < 70) continue;
				
				int nPos = 0;
					
				// Accepts only replies whose first four bytes match this header and whose bytes 56
				// to 58 equal one of two fixed three-byte prefixes. Any other packet is ignored,
				// and the loop waits for the next one.
				if((buf3[nPos] == 0) && (buf3[nPos + 1] == 2) && (buf3[nPos + 2] == (byte)0x95) && (buf3[nPos + 3] == 6)
						&& (
							((buf3[56] == 0) && (buf3[57] == 0x1f) && (buf3[58] == (byte)0xb8)) 
							|| 
							((buf3[56] == 0) && (buf3[57] == (byte)0x80) && (buf3[58] == (byte)0x92))
							)
						) {

					// Formatting a byte with %02X prints a negative value as unsigned, so
					// (byte)0xB8 becomes B8 and not FFFFFFB8. The MAC is bytes 56 to 61.
					String strMac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", buf3[nPos + 56]
							,buf3[nPos + 57] ,buf3[nPos + 58] ,buf3[nPos + 59] ,buf3[nPos + 60] ,buf3[nPos + 61]);

					log.print(strMac);
					
					// Adding 256 and taking % 256 maps each signed byte into 0..255. For example,
					// (byte)0xC0 is -64, and (-64 + 256) % 256 = 192.
					String strIp = String.format("%d.%d.%d.%d"
							, (int)((buf3[nPos + 66] + 256) % 256), (int)((buf3[nPos + 67] + 256) % 256)
							, (int)((buf3[nPos + 68] + 256) % 256), (int)((buf3[nPos + 69] + 256) % 256));
					log.print(strIp);

					int i = 0;
					// Duplicate check keyed by IP, so a dock that answers twice is recorded once.
					// It scans the first nNum entries of aIp, so nNum must match the list sizes.
					for (i = 0; i < Iinfo.nNum; i++) {
						if(strIp.compareTo(Iinfo.aIp.get(i)) == 0) {
							break;
						}
					}
					
					// i below nNum means the loop broke on a match, which means this IP is already
					// recorded.
					if (i < Iinfo.nNum) continue;
					
					Iinfo.aIp.add(strIp);
					Iinfo.aMac.add(strMac);
					
					// The name runs from byte 116 to the end of the packet. A reply of 116 bytes
					// or fewer gets an empty name so that aName stays aligned with aIp and aMac.
					// For example, 140 received bytes give a 24-byte name before trimming.
					if (nRecv > 116) {
						byte[] szName = new byte[nRecv - 116];
						log.print(String.format("nRecvLen - 116 = %d, name.length = %d", nRecv - 116, szName.length));
						System.arraycopy(buf3, 116, szName, 0, szName.length);
						
	                    String strName = new String(szName).trim();
	                    log.print(strName);
	                    Iinfo.aName.add(strName);
					} else {
						Iinfo.aName.add("");
					}
					Iinfo.nNum++;
					
					// Finding the wanted MAC returns true at once; replies from other docks that
					// arrive later are not read.
					if (strDest.compareTo(strMac) == 0) {
						log.print("OK!! break!!");
						bRet = true;
						break;
					}
				}
			}

			return bRet;
			
		} catch (SocketTimeoutException e) {
			log.print("findDock() SocketTimeoutException :" + e);
			return true;
		} catch (Exception e) {
			log.print("findDock() Error :" + e);

			return false;
		}  finally {
			sentSock.close();
		}
	}

	/**
	 * Returns the upper-case MAC for dstIP from the kernel ARP table. It returns an empty string
	 * when dstIP is null, when no line matches, or when reading fails.
	 */
	public String getMacAddrByIP(String dstIP) {
		log.print(String.format("WiDockComm::getMacAddrByIP(%s)", dstIP));
		
		if (dstIP == null) return "";

		BufferedReader br = null;
		try {
			// The ping sends traffic to dstIP so that the kernel resolves it and an entry can
			// appear in /proc/net/arp. waitFor blocks until all ten pings finish. A ping failure
			// is only logged, and the table is read anyway.
			String[] temp = {"ping", "-c", "10 ", dstIP};
			Runtime.getRuntime().exec(temp).waitFor();

		} catch(Exception e) {
			log.print("getMacAddrByIP() error : " + e);
		}
		try {
			br = new BufferedReader(
					new FileReader("/proc/net/arp"));

			String line;
			int i = 0;

			while ((line = br.readLine()) != null) {
				log.print(++i + ". [" + line + "]");
				if (line.startsWith(dstIP + " ")) {

					// The MAC is the 17 characters that start two before the first colon on the
					// line. For example, a colon at index 43 gives substring(41, 58), which is the
					// whole xx:xx:xx:xx:xx:xx text.
					String strMac = (line.substring(line.indexOf(':') - 2, line.indexOf(':') - 2 + 17)).toUpperCase();

					log.print("Mac = [" + strMac + "]");
					return strMac;
				}
			}
		} catch(Exception e) {
			log.print("getMacAddrByIP() - Error :" + e);
		} finally {
			try {
				if (br != null) br.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Starts notification reception. Direct mode binds a multicast socket on m_nCommPort, joins
	 * the group and starts a UDPRecvThread. Off-site mode opens no socket and starts a
	 * TCPRecvThread instead. Either thread is kept in m_UDPRecvThread so that closeUDP stops both
	 * kinds the same way. The method returns false, with the socket closed, if any step throws.
	 */
	public boolean openUDP() {
		boolean bRet = false;

		try {
			if (!this.pMain.bIsOffSite) {
				// Stops any earlier receiver thread and closes its socket first, so only one
				// receive loop runs at a time.
				closeUDP();

				m_hSockUDP = new MulticastSocket(m_nCommPort);

				InetAddress group = InetAddress.getByName("239.255.85.82");     
				m_hSockUDP.joinGroup(group);  
				// The one-second timeout lets OnRecvUDP wake up and re-check the stop flag even
				// when no packets arrive.
				m_hSockUDP.setSoTimeout(1000);

				// Cleared before start so that the new thread's loop does not exit at once;
				// closeUDP sets it again.
				m_bIsUDPRecvThreadStop = false;

				m_UDPRecvThread = new UDPRecvThread(this);
				m_UDPRecvThread.start();
			} else {
				m_bIsUDPRecvThreadStop = false;

				m_UDPRecvThread = new TCPRecvThread(this);
				m_UDPRecvThread.start();
			}
			bRet = true;
		} catch(Exception e) {
			log.print("openUDP() Error :" + e);

			if (m_hSockUDP != null) {
				m_hSockUDP.close();
			}

			bRet = false;
		}

		return bRet;
	}

	/**
	 * Sets the stop flag, waits up to 2 seconds for the receiver, then closes the multicast
	 * socket. The flag goes first so the loop can end its pass on its own, within its 1-second
	 * receive timeout or 500 ms sleep. If the join times out, closing the socket makes a blocked
	 * receive throw.
	 */
	public void closeUDP() {
		try {
			if (m_UDPRecvThread != null && m_UDPRecvThread.isAlive()) {
				m_bIsUDPRecvThreadStop = true;
				log.print("m_UDPRecvThread.join()");
				m_UDPRecvThread.join(2000);
				log.print("m_UDPRecvThread.join() - end");
			}

			if (m_hSockUDP != null) {
				m_hSockUDP.close();
			}
		} catch(Exception e) {
			log.print("closeUDP() Error :" + e);
		}
	}

	/**
	 * Receive loop for direct mode. Each datagram from m_szDockIp whose field 1 names this dock
	 * becomes an MS_NOTI_INFO passed to pMain.onRecv_Noti. Field 0 picks dwNotiType, and for four
	 * of the names it also picks a parser that fills the matching part of info. The loop ends when
	 * the stop flag is set or pMain.isStopFragment() is true.
	 */
	public void OnRecvUDP() {
		log.print("WiDockComm::OnRecvUDP()");
		
		byte[] buf = new byte[2048];
		WifiManager.MulticastLock mcl = null;
		
		// Multicast reception over Wi-Fi needs a multicast lock
		if (TCCore.MODEL.mNetType == 1) {
			WifiManager wifi = (WifiManager) this.pMain.mApp.getSystemService(Context.WIFI_SERVICE);
			mcl = wifi.createMulticastLock("dk.example.pingpong");
			// The lock is held for the whole loop and released only after the loop exits, near the
			// end of this method.
			mcl.acquire();
		}
		
		while (!m_bIsUDPRecvThreadStop) {
			try {
				// Checked before each blocking receive and again just before delivery, so no
				// notification reaches a module that is stopping.
				if (this.pMain.isStopFragment()) {
					log.print("this.pMain.bIsDestroying == true");
					break;
				}
				
				Util.memset(buf, buf.length);

				DatagramPacket msgPacket = new DatagramPacket(buf, buf.length);

				m_hSockUDP.receive(msgPacket);

				if (msgPacket.getLength() == 0) continue;
				
				// Packets from any other sender on the group are dropped here.
				String strRecvedIp = msgPacket.getAddress().getHostAddress();
				if (strRecvedIp.compareTo(m_szDockIp) != 0) {
					log.print(String.format("@@@@@@@@@@@ strRecvedIp : [%s], this.m_szDockIp : [%s]", strRecvedIp, m_szDockIp));
					continue;
				}

				String msg = new String(msgPacket.getData(), "UTF-8");

				String[] aRecvService = msg.trim().split("\t");
				// Field 1 carries the dock name, so a message with fewer than two fields cannot be
				// matched. The exception is logged by the catch below, and the loop goes on.
				if (aRecvService.length < 2) {
					throw new Exception("Recv Data Split error!");
				}
				String strRecvedDockName = aRecvService[1];
				if (strRecvedDockName.compareTo(m_strDockName) != 0) {
					log.print(String.format("@@@@@@@@@@@@@ strRecvedDockName : [%s], this.m_strDockName : [%s]", strRecvedDockName, m_strDockName));
					continue;
				}

				// A name not handled below is still delivered, with dwNotiType as MS_NOTI_INFO's
				// constructor leaves it.
				MS_NOTI_INFO info = new MS_NOTI_INFO();

				if (aRecvService[0].compareTo("SXNOTPLAYSTATUS") == 0) {
					info.dwNotiType = 5;
					
					// ParsePlayStatus takes the 13-field form here: the name in field 0, the dock
					// name in field 1, then the count.
					if (!ParsePlayStatus(aRecvService, info.playInfo)) {
						throw new Exception("Recv Data error!");
					}
				} else if (aRecvService[0].compareTo("SXNOTEJECT") == 0) {
					info.dwNotiType = 1;
				} else if (aRecvService[0].compareTo("SXNOTCONNECT") == 0) {
					info.dwNotiType = 3;
				} else if (aRecvService[0].compareTo("SXNOTDISCONNECT") == 0) {
					info.dwNotiType = 4;
				} else if (aRecvService[0].compareTo("SXNOTPREFERENCES") == 0) {
					info.dwNotiType = 6;
					info.prefInfo.dwMask = 0;
					
					if (!ParsePreference(aRecvService, info.prefInfo)) {
						throw new Exception("Recv Data error!");
					}
				} else if (aRecvService[0].compareTo("SXNOTSTATEINFO") == 0) {
					info.dwNotiType = 7;
					// The mask is cleared so that ParseStateInfo rebuilds it only from the items
					// present in this message.
					info.statInfo.dwMask = 0;
					
					if (!ParseStateInfo(aRecvService, info.statInfo)) {
						throw new Exception("Recv Data error!");
					}
				} else if (aRecvService[0].compareTo("SXNOTINSERT") == 0) {
					info.dwNotiType = 2;
					
					if (!ParseDockInfo(aRecvService, info.dockInfo)) {
						throw new Exception("Recv Data error!");
					}
				}

				if (this.pMain.isStopFragment()) {
					log.print("this.pMain.bIsDestroying == true");
					break;
				}
				
				this.pMain.onRecv_Noti(info);
			} catch(SocketTimeoutException e) {
			} catch(Exception e) {
				// Parse and protocol errors are logged, and the packet is dropped. Timeouts,
				// caught just above, are silent because they only serve to re-check the stop
				// conditions.
				log.print("OnRecvUDP() Error :" + e);
			}
		}
		
		if (mcl != null) mcl.release();
		
		log.print("WiDockComm::OnRecvUDP() - end");
	}

	/**
	 * Polling loop for off-site mode, where no multicast arrives. Every lContinueTimeout ms it
	 * fetches play status and then state info over TCP, and it delivers each success as
	 * notification type 5 or 7, the types OnRecvUDP gives SXNOTPLAYSTATUS and SXNOTSTATEINFO. A
	 * failed play-status poll skips the state poll for that round.
	 */
	public void OnRecvTCP() {
		log.print("WiDockComm::OnRecvTCP()");
		
		while (!m_bIsUDPRecvThreadStop) {
			try {
				if (this.pMain.isStopFragment()) {
					log.print("this.pMain.bIsDestroying == true");
					break;
				}

				MS_NOTI_INFO info = new MS_NOTI_INFO();

				if (this.pMain.isStopFragment()) {
					log.print("this.pMain.bIsDestroying == true");
					break;
				}

				if (GetPlayStatus(info.playInfo)) {
					info.dwNotiType = 5;
					this.pMain.onRecv_Noti(info);
				} else {
					// Code 1001 is reported as dwNotiType 1, the type OnRecvUDP gives SXNOTEJECT.
					// nErrCode keeps the code of the last parsed reply. A failure that got no
					// reply, such as a connect timeout, therefore repeats whatever code came
					// before.
					if (nErrCode == 1001) {
						info.dwNotiType = 1;
						this.pMain.onRecv_Noti(info);
					}
					
					Thread.sleep(lContinueTimeout);
					continue;
				}

				if (this.pMain.isStopFragment()) {
					log.print("this.pMain.bIsDestroying == true");
					break;
				}

				// info.statInfo is fresh from MS_NOTI_INFO, so the items requested are whatever
				// dwMask its constructor sets.
				if (GetStateInfo(info.statInfo)) {
					info.dwNotiType = 7;
					this.pMain.onRecv_Noti(info);
				} else {
					if (nErrCode == 1001) {
						info.dwNotiType = 1;
						this.pMain.onRecv_Noti(info);
					}
				}
				
				Thread.sleep(lContinueTimeout);
			} catch(Exception e) {
				// Any other failure, including an interrupted sleep, is logged and followed by a
				// pause so that the loop does not spin.
				log.print("OnRecvTCP() Error :" + e);
				
				try {
					Thread.sleep(lContinueTimeout);
				} catch (InterruptedException ee) {
				}
			}
		}

		log.print("WiDockComm::OnRecvTCP() - end");
	}

	/**
	 * Runs one request and reply on a socket the caller has already connected. Both directions use
	 * a 7-digit zero-padded byte length and a tab before the text: 'SXGETINFO' goes out as
	 * '0000009\tSXGETINFO'. Off-site, the request is wrapped by COffSite, and the reply comes in
	 * chunks, each led by a 14-byte header. The finally block closes both streams. Closing a
	 * socket stream closes its socket, so only one exchange per socket can go through here.
	 */
	private void TCPSendRecv(Socket so, stSendRecv val) throws Exception {
		OutputStream os = null;
		InputStream is = null;

		try {
			// The length counts bytes in the default charset, not characters, so it matches the
			// bytes actually written.
			String strSendData = String.format("%07d\t%s", val.strSendData.getBytes().length, val.strSendData);
			int nLen = strSendData.getBytes().length;
			byte[] SendData = strSendData.getBytes();

			if (this.pMain.bIsOffSite) {
				SendData = COffSite.SetOffSiteData(m_szDockIp, m_nCommPort, SendData, nLen);
				nLen += COffSite.OFF_SITE_HEADER_LEN;
			}

			os = so.getOutputStream();
			os.write(SendData, 0, nLen);
			os.flush();

			// The read timeout for the reply comes from val.nTimeOut, which is 1000 ms unless the
			// caller changes it.
			so.setSoTimeout(val.nTimeOut);

			is = so.getInputStream();

			if (this.pMain.bIsOffSite) {
				int nTotRecvLen = 0;
				int nTotLen = 0;
				int nDataLen = 0;

				boolean bLoopBreak = false;

				// Each pass reads one chunk. nTotRecvLen sums the chunk sizes, and the loop stops
				// once that sum equals nTotLen + 8, the payload plus its prefix. For example, a
				// 500-byte reply in chunks of 300 and 208 works like this: the first chunk gives
				// nTotLen 500 and 292 data bytes, and the second brings the sum to 508.
				do {
					byte[] offSiteInfo = new byte[14];
					Util.memset(offSiteInfo, offSiteInfo.length);

					readOffSiteHeader(is, offSiteInfo);
					int nRes = offSiteInfo.length;

					// the chunk length is in the last two bytes of the header read
					nLen = nRes - 2;
					// makeIntForBytes reads header bytes 12 and 13 little-endian: 0x2C then 0x01
					// gives 44 + 256 = 300.
					nLen = makeIntForBytes(offSiteInfo, nLen, 2);
					nTotRecvLen += nLen;
					byte[] bytes = new byte[nLen];
					Util.memset(bytes, bytes.length);

					int nReceived = 0;
					// read may return fewer bytes than asked, so the loop keeps reading until the
					// chunk is complete; -1 means the peer closed the connection.
					while ((nLen > 0)) {
						nRes = is.read(bytes, nReceived, nLen);
						if (nRes == -1) {
							throw new Exception("Unable to connect to the PSX.");
						}
						nReceived += nRes;
						nLen -= nRes;
					}

					// Only the first chunk carries the 7-digit length and its tab. Later chunks
					// are pure payload, appended at nDataLen.
					if (nTotLen == 0) {
						if (nReceived < 8) {
							throw new Exception("Recv Data error!");
						}
						byte[] szLen = new byte[7];
						System.arraycopy(bytes, 0, szLen, 0, szLen.length);
						String strLen = new String(szLen, "UTF-8");
						nTotLen = Integer.parseInt(strLen);
						// Rejects a negative length, and a first chunk that holds more data than
						// the declared total, before recvData is sized from that total.
						if (nTotLen < 0 || nReceived - 8 > nTotLen) {
							throw new Exception("Recv Data error!");
						}
						val.recvData = new byte[nTotLen];

						System.arraycopy(bytes, 8, val.recvData, 0, nReceived - 8);
						nDataLen = nReceived - 8;
					} else {
						// Keeps a later chunk from being copied past the declared total.
						if (nDataLen + nReceived > val.recvData.length) {
							throw new Exception("Recv Data error!");
						}
						System.arraycopy(bytes, 0, val.recvData, nDataLen, nReceived);
						nDataLen += nReceived;
					}

					if (nTotRecvLen == nTotLen + 8) {
						bLoopBreak = true;
					}

				} while (!bLoopBreak);
			} else {
				// Direct mode reads the 8-byte prefix, parses its first 7 characters as the
				// payload length, then reads exactly that many bytes.
				byte[] szLen_Base = new byte[8];
				Util.memset(szLen_Base, szLen_Base.length);

				if (is.read(szLen_Base, 0, szLen_Base.length) == -1) {
					throw new Exception("Unable to connect to the PSX.");
				}

				byte[] szLen = new byte[7];

				System.arraycopy(szLen_Base, 0, szLen, 0, szLen.length);

				String strLen = new String(szLen, "UTF-8");
				// For example, '0000042' parses as 42. A non-numeric prefix throws
				// NumberFormatException, which the catch logs and rethrows.
				nLen = Integer.parseInt(strLen);
				if (nLen < 0) {
					throw new Exception("Recv Data error!");
				}

				byte[] bytes = new byte[nLen];
				Util.memset(bytes, bytes.length);

				int nReceived = 0;

				while ((nLen > 0)) {
					int nRes = is.read(bytes, nReceived, nLen);
					if (nRes == -1) {
						throw new Exception("Unable to connect to the PSX.");
					}
					nReceived += nRes;
					nLen -= nRes;
				}

				val.recvData = new byte[nReceived];

				System.arraycopy(bytes, 0, val.recvData, 0, nReceived);
			}

			val.strRecvData = new String(val.recvData, "UTF-8");

			errMsg(val);

			// Code 1000 is passed through as a normal reply, and GetArtwork checks for it after
			// the call. Code 0 and negative codes also pass.
			if (val.nErrCode > 0 && val.nErrCode != 1000) {
				throw new Exception(val.strErrMsg);
			}

		} catch (Exception e) {
			log.print("TCPSendRecv() Error :" + e);

			e.printStackTrace();
			throw e;
		} finally {
			os.close();
			is.close();
		}
	}

	/**
	 * Takes the first tab field of the reply as the numeric code, maps it to a message, and copies
	 * the code into the nErrCode field that OnRecvTCP reads. A non-numeric first field throws
	 * NumberFormatException out to the caller's handler.
	 */
	private void errMsg(stSendRecv val) {
		String[] split = val.strRecvData.split("\t");

		val.nErrCode = Integer.parseInt(split[0]);
		switch (val.nErrCode) {
		case 0:
			val.strErrMsg = "Success";
			break;
		case 1:
			val.strErrMsg = "iPod error: Unknown database category.";
			break;
		case 2:
			val.strErrMsg = "iPod error: Command failed.";
			break;
		case 3:
			val.strErrMsg = "iPod error: Out of resources.";
			break;
		case 4:
			val.strErrMsg = "iPod error: Bad parameter.";
			break;
		case 5:
			val.strErrMsg = "iPod error: Unknown ID.";
			break;
		case 7:
			val.strErrMsg = "iPod error: Accessory not authenticated.";
			break;
		case 1000:
			val.strErrMsg = "Dock error: General Error.";
			break;
		case 1001:
			val.strErrMsg = "Dock error: There is no iPod in the PSX.";
			break;
		case 1002:
			val.strErrMsg = "Dock error: iPod is not ready.";
			break;
		case 1003:
			val.strErrMsg = "Dock error: iPod is occupied for SX Virtual Link.";
			break;
		case 1004:
			val.strErrMsg = "Dock error: iPod is occupied for local use.";
			break;
		case 1005:
			val.strErrMsg = "Dock error: iPod cannot accept command now (downloading artwork.)";
			break;
		default:
			val.strErrMsg = "Unknown Error";
			break;
		}

		nErrCode = val.nErrCode;
	}

	/**
	 * Same framing, chunking and error rules as TCPSendRecv, and it also logs the outgoing text,
	 * but it leaves the socket's streams open. GetItemList and the jukebox methods rely on this to
	 * send several requests over one connection, and they close the socket themselves.
	 */
	private void TCPSendRecv2(Socket so, OutputStream os, InputStream is, stSendRecv val) throws Exception {
		try {
			String strSendData = String.format("%07d\t%s", val.strSendData.getBytes().length, val.strSendData);

			log.print(String.format("SendData = [%s]", strSendData));

			int nLen = strSendData.getBytes().length;
			byte[] SendData = strSendData.getBytes();

			if (this.pMain.bIsOffSite) {
				SendData = COffSite.SetOffSiteData(this.m_szDockIp, this.m_nCommPort, SendData, nLen);
				nLen += COffSite.OFF_SITE_HEADER_LEN;
			}

			os = so.getOutputStream();
			os.write(SendData, 0, nLen);
			os.flush();

			so.setSoTimeout(val.nTimeOut);

			is = so.getInputStream();

			if (this.pMain.bIsOffSite) {
				int nTotRecvLen = 0;
				int nTotLen = 0;
				int nDataLen = 0;

				boolean bLoopBreak = false;

				do {
					byte[] offSiteInfo = new byte[14];
					Util.memset(offSiteInfo, offSiteInfo.length);

					readOffSiteHeader(is, offSiteInfo);
					int nRes = offSiteInfo.length;

					// the chunk length is in the last two bytes of the header read
					nLen = nRes - 2;
					nLen = makeIntForBytes(offSiteInfo, nLen, 2);
					nTotRecvLen += nLen;
					byte[] bytes = new byte[nLen];
					Util.memset(bytes, bytes.length);

					int nReceived = 0;
					while ((nLen > 0)) {
						nRes = is.read(bytes, nReceived, nLen);
						if (nRes == -1) {
							throw new Exception("Unable to connect to the PSX.");
						}
						nReceived += nRes;
						nLen -= nRes;
					}

					if (nTotLen == 0) {
						if (nReceived < 8) {
							throw new Exception("Recv Data error!");
						}
						byte[] szLen = new byte[7];
						System.arraycopy(bytes, 0, szLen, 0, szLen.length);
						String strLen = new String(szLen, "UTF-8");
						nTotLen = Integer.parseInt(strLen);
						if (nTotLen < 0 || nReceived - 8 > nTotLen) {
							throw new Exception("Recv Data error!");
						}
						val.recvData = new byte[nTotLen];

						System.arraycopy(bytes, 8, val.recvData, 0, nReceived - 8);
						nDataLen = nReceived - 8;
					} else {
						if (nDataLen + nReceived > val.recvData.length) {
							throw new Exception("Recv Data error!");
						}
						System.arraycopy(bytes, 0, val.recvData, nDataLen, nReceived);
						nDataLen += nReceived;
					}

					if (nTotRecvLen == (nTotLen + 8)) {
						bLoopBreak = true;
					}
				} while (!bLoopBreak);
			} else {
				byte[] szLen_Base = new byte[8];
				Util.memset(szLen_Base, szLen_Base.length);

				if (is.read(szLen_Base, 0, szLen_Base.length) == -1) {
					throw new Exception("Unable to connect to the PSX.");
				}

				byte[] szLen = new byte[7];
				System.arraycopy(szLen_Base, 0, szLen, 0, szLen.length);

				String strLen = new String(szLen, "UTF-8");

				nLen = Integer.parseInt(strLen);
				if (nLen < 0) {
					throw new Exception("Recv Data error!");
				}

				byte[] bytes = new byte[nLen];
				Util.memset(bytes, bytes.length);

				int nReceived = 0;
				while ((nLen > 0)) {
					int res = is.read(bytes, nReceived, nLen);
					if (res == -1) {
						throw new Exception("Unable to connect to the PSX.");
					}
					nReceived += res;
					nLen -= res;
				}

				val.recvData = new byte[nReceived];
				System.arraycopy(bytes, 0, val.recvData, 0, nReceived);
			}

			val.strRecvData = new String(val.recvData, "UTF-8");

			errMsg(val);

			if (val.nErrCode > 0 && val.nErrCode != 1000) {
				throw new Exception(val.strErrMsg);
			}
		} catch (Exception e) {
			log.print("TCPSendRecv() Error :" + e);

			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Sends SXGETINFO and fills info from the reply. The reply must split into exactly 7 fields:
	 * the error code plus the six that ParseDockInfo reads. An empty iPod model counts as failure.
	 * On any failure the exception text goes into info.strErrMsg and false is returned.
	 */
	public boolean GetDockInfo(MS_INFO info) {
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			// Direct mode connects to the dock itself. Off-site mode connects to pMain's relay,
			// and the dock address travels in the header that TCPSendRecv adds. Every command
			// method below connects the same way.
			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			log.print("Send Data :");

			stSendRecv val = new stSendRecv();
			val.strSendData = "SXGETINFO";

			TCPSendRecv(mSocket, val);

			String[] split = val.strRecvData.split("\t");
			if (split.length != 7) {
				throw new Exception("Recv Data Split error!");
			}

			if (!ParseDockInfo(split, info)) {
				throw new Exception("Recv Data error!");
			}
			
			if (info.strIPodModel.length() == 0) {
				throw new Exception("iPod Model Name is nothing");
			}

		} catch (Exception e) {
			log.print("Error :" + e);

			info.strErrMsg = e.toString();

			return false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("Close Error :" + e);
				} 
			}
		}

		return true;
	}

	/**
	 * Requests the items whose bits are set in info.dwMask and merges the answers into info. For
	 * example, dwMask 144 (bits 4 and 7) sends 'SXGETSTATEINFO\t2\t4\t7'. Only bits 0 to 14 are
	 * examined, and a mask of 0 sends a count of 0.
	 */
	public boolean GetStateInfo(MS_STATE_INFO info) {
		Socket mSocket = null;

		try {
			int Cnt = 0;
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strTmp = "";
			int nWidthMask = info.dwMask;

			for (int i = 0; i < 15; i++) {
				int tmp = 1 << i;
				if ((nWidthMask & tmp) >  0) {
					strTmp += String.format("\t%d", i);
					Cnt++;
				}
			}
			// 16:volume | 32:battery | 64:equalizer | 128:shuffle | 256:repeat | 2048:backlight | 4096:hold 
			// 8192:SoundCheck | 16384:Audio Book Speed
			String strSendData = String.format("SXGETSTATEINFO\t%d%s", Cnt, strTmp);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			String[] split = val.strRecvData.split("\t");

			// ParseStateInfo also ORs each returned item's bit into info.dwMask, so the mask can
			// grow beyond what was requested.
			if (!ParseStateInfo(split, info)) {
				throw new Exception("Recv Data error!");
			}

		} catch (Exception e) {
			log.print("GetStateInfo() Error :" + e);

			return false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("GetStateInfo() Close Error :" + e);
				}
			}
		}

		return true;
	}

	/**
	 * Sends one item/value pair for each bit set in info.dwMask, after a flag and a count. For
	 * example, dwMask 16 with dwVolume 30 and bForceCtrlEnableOff 0 sends
	 * 'SXSETSTATEINFO\t1\t1\t4\t30'.
	 */
	public boolean SetStateInfo(MS_STATE_INFO info, int bForceCtrlEnableOff) {
		Socket mSocket = null;

		try {
			int nInfoCnt = 0;
			int nValue = 0;

			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strTmp = "";
			int nWidthMask = info.dwMask;

			for (int i = 0; i < 15; i++) {
				int tmp = 1 << i;
				if ((nWidthMask & tmp) > 0) {
					nInfoCnt++;
					// items without a settable value keep the previous nValue
					switch (i) {
					case 4:
						nValue = info.dwVolume;
						break;
					case 5:
						// Read-only items are still counted in nInfoCnt and sent as a pair.
						log.print("Battery cannot be set, read-only information");
						break;
					case 6:
						nValue = info.dwEqualizer;
						break;
					case 7:
						nValue = info.dwShuffle;
						break;
					case 8:
						nValue = info.dwRepeat;
						break;
					case 11:
						nValue = info.dwBacklight;
						break;
					case 12:
						log.print("Hold switch cannot be set, read-only information");
						break;
					case 13:
						nValue = info.dwSoundChk;
						break;
					case 14:
						nValue = info.dwABookSpeed;
						break;
					}
					strTmp += String.format("\t%d\t%d", i, nValue);
				}
			}
			// & binds tighter than ^, so this is (bForceCtrlEnableOff & 1) ^ 1. Thus 0 gives 1, 1
			// gives 0, and 2 (low bit 0) gives 1.
			int nForceCtrlEnableOff = bForceCtrlEnableOff & 1 ^ 1;
			String strSendData = String.format("SXSETSTATEINFO\t%d\t%d%s", nForceCtrlEnableOff, nInfoCnt, strTmp);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

		} catch (Exception e) {
			log.print("SetStateInfo() Error :" + e);

			return false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("SetStateInfo() Close Error :" + e);
				}
			}
		}
		return true;
	}

	/**
	 * Requests artwork and returns the image bytes, or null on any failure. The reply holds text
	 * fields for width, height and size, followed by the image. Dock code 1000 returns
	 * Util.intoToByte(1000) instead of image data.
	 */
	public byte[] GetArtwork(int nWidth) {
		Socket mSocket = null;

		byte [] data = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXGETARTWORKJPEG\t%d\t%d\t%d", nWidth, 200, 200);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			if (val.nErrCode == 1000) {
				return Util.intoToByte(val.nErrCode);
			}

			String[] split = val.strRecvData.split("\t");

			int nWidth1 = Integer.parseInt(split[1]);
			int nHeight = Integer.parseInt(split[2]);
			int nSize = Integer.parseInt(split[3]);

			log.print(String.format("nWidth = %d, nHeight = %d, nSize = %d", nWidth1, nHeight, nSize));

			data = new byte[nSize];
			// The image is taken as the last nSize bytes of recvData. For example, 5030 received
			// bytes with size 5000 copy bytes 30 to 5029.
			System.arraycopy(val.recvData, val.recvData.length - nSize, data, 0, nSize);

		} catch(Exception e) {
			log.print("GetArtwork() Error :" + e);
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("GetArtwork() Close Error :" + e);
				}
			}
		}

		return data;
	}

	/**
	 * Reads six fields in fixed order. For SXNOTINSERT, field 1 is the dock name OnRecvUDP already
	 * matched, so reading starts at field 2. For a SXGETINFO reply, field 0 is the error code, and
	 * fields 1 to 6 are used. A missing field throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric model id or version throws NumberFormatException.
	 */
	private boolean ParseDockInfo(String[] split, MS_INFO info) {
		int i = 0;
		
		if(split[0].compareTo("SXNOTINSERT") == 0) {
			i = 1;
		}
		
		info.strDockName    = split[0 + i + 1];
		info.strIPodName    = split[0 + i + 2];
		info.strIPodSerial  = split[0 + i + 3];
		info.strIPodModel   = split[0 + i + 4];
		info.nModelId       = Integer.parseInt(split[0 + i + 5]);
		info.nVersion       = Integer.parseInt(split[0 + i + 6]);
		
		return true;
	}

	/**
	 * The count is at field 2 in SXNOTSTATEINFO (after the name and dock name) and at field 1 in a
	 * reply (after the error code), with item/value pairs after it. For example, the reply
	 * '0\t2\t4\t30\t7\t1' sets dwVolume 30 and dwShuffle 1 and ORs 16 and 128 into dwMask. Items
	 * with no case, such as 2, still set their bit but store no value.
	 */
	private boolean ParseStateInfo(String[] split, MS_STATE_INFO info) {
		int i = 0;
		if(split[0].compareTo("SXNOTSTATEINFO") == 0) {
			i = 2;
		} else {
			i = 1;
		}

		int nMask = info.dwMask;
		int nItemNum = Integer.parseInt(split[i]);

		for (int j = 0; j < nItemNum; j++) {
			int item = Integer.parseInt(split[i + j * 2 + 1]);
			int value = Integer.parseInt(split[i + j * 2 + 1 + 1]);
			int nIndex = 1 << item;

			info.dwMask = info.dwMask | nIndex;

			switch (nIndex) {
			case 1:
				info.dwTrackPosM = value;
				break;
			case 2:
				info.dwTrackIdx = value;
				break;
			case 1 << 3:
				info.dwPlayStatus = value;
				break;
			case 1 << 4:
				info.dwVolume = value;
				break;
			case 1 << 5:
				info.dwBattery = value;
				break;
			case 1 << 6:
				info.dwEqualizer = value;
				break;
			case 1 << 7:
				info.dwShuffle = value;
				break;
			case 1 << 8:
				info.dwRepeat = value;
				break;
			case 1 << 11:
				info.dwBacklight = value;
				break;
			case 1 << 12:
				info.dwHold = value;
				break;
			case 1 << 13:
				info.dwSoundChk = value;
				break;
			case 1 << 14:
				info.dwABookSpeed = value;
				break;
			}
		}

		return true;
	}

	/**
	 * Accepts 13 fields (the name, the dock name, then the count) or 12 fields (the error code,
	 * then the count); any other length fails. The count must be at least 10. The ten values
	 * follow it in fixed order, ending at nIndex + 10, which is the last field in both forms.
	 */
	private boolean ParsePlayStatus(String[] split, MS_PLAY_INFO info) {
		int nIndex = 0;
		if (split.length == 13) {
			nIndex = 2;
		} else if (split.length == 12) {
			nIndex = 1;
		} else {
			return false;
		}

		if (Integer.parseInt(split[nIndex]) < 10) {
			return false;
		}

		info.strPlayList   = split[nIndex + 1];
		info.dwPlayerStatus = Integer.parseInt(split[nIndex + 2]);
		info.dwTrackNum     = Integer.parseInt(split[nIndex + 3]);
		info.dwTrackIndex   = Integer.parseInt(split[nIndex + 4]);
		info.dwTrackPos     = Integer.parseInt(split[nIndex + 5]);
		info.dwTrackLen     = Integer.parseInt(split[nIndex + 6]);
		info.strTrackTitle = split[nIndex + 7];
		info.strAlbum       = split[nIndex + 8];
		info.strArtistName    = split[nIndex + 9];
		info.dwArtwork      = Integer.parseInt(split[nIndex + 10]);

		return true;
	}

	/**
	 * Sends SXPLAYCONTROL with nType unchanged and returns false on a connection error or a dock
	 * error.
	 */
	public boolean PlayControl(int nType) {
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXPLAYCONTROL\t%d", nType);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

		} catch(Exception e) {
			log.print("WiDockComm::PlayControl() Error :" + e);

			return false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::PlayControl() Close Error :" + e);
				}
			}
		}

		return true;
	}

	/**
	 * Fetches the 12-field play-status reply and fills info through ParsePlayStatus. Any failure,
	 * including a reply of the wrong length, returns false.
	 */
	public boolean GetPlayStatus(MS_PLAY_INFO info) {
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXGETPLAYSTATUS");

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			String[] split = val.strRecvData.split("\t");

			if (!ParsePlayStatus(split, info)) {
				throw new Exception("pasing error!");
			}

		} catch(Exception e) {
			log.print("WiDockComm::GetPlayStatus() Error :" + e);

			return false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::GetPlayStatus() Close Error :" + e);
				}
			}
		}
		return true;
	}

	/**
	 * Changes the depth only; stMenu is kept, and the next GoIn from depth 0 replaces it.
	 */
	public void GoTop() {
		m_Menu.nSelNum = 0;
	}

	/**
	 * At depth 0 this is the top-menu index held in stMenu; deeper, it is the index last recorded
	 * for the current level.
	 */
	public int GetSelIndex() {
		if (m_Menu.nSelNum == 0) {
			return m_Menu.stMenu.nIndex;
		}

		return m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nIndex;
	}

	/**
	 * At depth 0 it lists menuList names without connecting, skipping the entry whose nIndex is 9.
	 * Deeper, SXGETDBX gives the total, then SXRETDBX fetches batches of at most 300 over the same
	 * socket into list.aItem, counted in dwNum. With nNum 0, only dwTotalNum is set when deeper,
	 * and at depth 0 the entries are only counted.
	 */
	public boolean GetItemList(int startNo, int nNum, MS_ITEM_LIST list) {
		Socket mSocket = null;

		try {
			list.dwNum = 0;

			if (startNo < 0 || nNum < 0 || list == null) {
				return false;
			}

			if (m_Menu.nSelNum == 0) {
				for (int i = 0; i < 10; i++) {
					if (menuList[i].nIndex == 9) {
						continue;
					}
					// nNum 0 counts the entries without adding their names.
					if (nNum != 0) {
						list.aItem.add(menuList[i].szMenu);
					}

					list.dwNum++;
				}
				return true;
			}

			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSelection = getSelSequence();
			int nCategory = m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nCategory;

			String strSendData = String.format("SXGETDBX\t%s\t%d", strSelection, nCategory);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;
			val.nTimeOut = 10000;

			TCPSendRecv2(mSocket, null, null, val);

			String[] split = val.strRecvData.split("\t");
			int nTotNum = Integer.parseInt(split[1]);

			if (nTotNum <= 0) {
				return true;
			}

			if (nNum == 0) {
				list.dwTotalNum = nTotNum;
				return true;
			}

			list.dwTotalNum = nTotNum;

			// Clips the request to the end of the list, then batches it. For example, startNo 0
			// with nNum 700 against a total of 650 becomes 650, fetched as 300, 300 and 50.
			if (startNo + nNum > nTotNum) {
				nNum = nTotNum - startNo;
			}

			log.print(String.format("nTotNum = %d, nNum = %d", nTotNum, nNum));

			// Advances by the count the dock actually returned, and a zero count ends the loop
			// early.
			while (nNum > 0) {
				int nCount = 300;
				if (nNum <= nCount) {
					nCount = nNum;
				}

				strSendData = String.format("SXRETDBX\t%s\t%d\t%d\t%d", strSelection, nCategory, startNo, nCount);

				stSendRecv val2 = new stSendRecv();
				val2.strSendData = strSendData;
				val2.nTimeOut = 10000;

				TCPSendRecv2(mSocket, null, null, val2);

				split = val2.strRecvData.split("\t");

				int nRetNum = Integer.parseInt(split[1]);

				log.print(String.format("nRetNum = %d", nRetNum));

				if (nRetNum <= 0) break;

				for (int i = 0; i < nRetNum; i++) {
					// In each reply, field 0 is the error code, field 1 is the count, and each
					// later field is one item name.
					String strTmp = split[2 + i].trim();
					list.aItem.add(strTmp);
				}

				startNo += nRetNum;
				nNum -= nRetNum;

				list.dwNum += nRetNum;
			}

		} catch (Exception e) {
			log.print("WiDockComm::GetItemList() Error :" + e);

			return false;
		}  finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::GetItemList() Close Error :" + e);
				}
			}
		}

		return true;
	}

	public int getLevel() {
	  return this.m_Menu.nSelNum;
	}

	/**
	 * Encodes the current path: the hierarchy (or J when it is 666), the depth below the top, then
	 * the category, chosen index and 255 for each level above the current one. For example,
	 * hierarchy 3, nSelNum 3, and levels (2, index 5) and (3, index 1) give
	 * '3\t2\t2\t5\t255\t3\t1\t255'. It needs nSelNum to be at least 1.
	 */
	String getSelSequence() {
		String seq = "";
		
		if (m_Menu.stMenu.nHierarchy == 666) {
			seq += String.format("J\t%d", this.m_Menu.nSelNum - 1);
		} else {
			seq += String.format("%d\t%d", this.m_Menu.stMenu.nHierarchy, this.m_Menu.nSelNum - 1);
		}
		
		for (int i = 0; i < this.m_Menu.nSelNum - 1; i++) {
			seq += String.format("\t%d\t%d\t%d", this.m_Menu.stMenu.aCategory[i].nCategory, this.m_Menu.stMenu.aCategory[i].nIndex, 255);
		}
		
		return seq;
	}

	public int getStartNo() {
		if (m_Menu.nSelNum == 0) {
			return m_Menu.stMenu.nStartNo;
		} else {
			return m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nStartNo;
		}
	}

	/**
	 * True only at the deepest level (nSelNum not below nCategoryNum), and only when that level's
	 * category is 5 or 7, which getCategoryName calls Songs and Audiobook.
	 */
	public boolean IsTrack() {
		if (m_Menu.nSelNum == 0) return false;
		if (m_Menu.nSelNum < m_Menu.stMenu.nCategoryNum) return false;

		if ((m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nCategory == 5) ||
				(m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nCategory == 7)) {
			return true;
		}

		return false;
	}

	/**
	 * Records the choice at the current level, then descends. At depth 0, nIndex picks a fresh
	 * MS_MENU_STRUCT that keeps nVal1 and takes nStartNo. If a deeper level exists, the depth
	 * grows only when nIndex is not negative, and the level then current resets to index 0, nVal1
	 * 0, start -1 and an empty title.
	 */
	public void GoIn(int nIndex, int nStartNo, String szTitle) {
		if (m_Menu.nSelNum == 0) {
			int nVal = m_Menu.stMenu.nVal1;
			m_Menu.stMenu = new MS_MENU_STRUCT(nIndex);
			m_Menu.stMenu.nVal1 = nVal;
			m_Menu.stMenu.nStartNo = nStartNo;
		} else {
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nIndex = nIndex;
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nStartNo = nStartNo;
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].szTitle = szTitle;
		}

		if (m_Menu.nSelNum < m_Menu.stMenu.nCategoryNum) {
			if (nIndex > -1) {
				m_Menu.nSelNum++;
			}
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nIndex = 0;
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nVal1 = 0;
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nStartNo = -1;
			m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].szTitle = "";
		}
	}

	/**
	 * Returns false at depth 0. Level data below the new depth stays in place until the next GoIn
	 * resets it.
	 */
	public boolean goBack() {
		if (m_Menu.nSelNum <= 0) return false;
		m_Menu.nSelNum--;
		return true;
	}

	public int getCategory(int sel) {
		return m_Menu.stMenu.aCategory[sel].nCategory;
	}

	/**
	 * Category 4 reads as Genres only when the top-menu index is 5, and as Video otherwise;
	 * unknown numbers give an empty string.
	 */
	public String getCategoryName(int nCategory) {
		int top = m_Menu.stMenu.nIndex;

		switch(nCategory) {
		case 1: return "Playlist";
		case 2: return "Artists";
		case 3: return "Albums";
		case 4: return (top == 5) ? "Genres" : "Video";
		case 5: return "Songs";
		case 6: return "Composers";
		case 7: return "Audiobook";
		case 8: return "Podcasts";
		default: return "";
		}
	}

	/**
	 * Returns null at the top menu.
	 */
	public String getTitle() {
		if (m_Menu.nSelNum == 0) return null;

		return m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].szTitle;
	}

	public boolean Play(int nIndex) {
		return Play(nIndex, 5000);
	}

	/**
	 * At depth 0 it plays selection 1 from item 0. At a category-5 level, nIndex is the start
	 * track within the current list. Elsewhere, nIndex is recorded as this level's choice, and the
	 * path is built as if one level deeper, starting at 0. For example, hierarchy 1 at depth 1
	 * with category 2 and nIndex 4 sends 'SXPLAYX\t1\t1\t2\t4\t255\t0'. The depth is restored
	 * afterwards, but the recorded index stays.
	 */
	public boolean Play(int nIndex, int nTimeOut) {
		boolean bRet = true;
		Socket mSocket = null;

		log.print(String.format("WiDockComm::Play(%d, %d) - start!", nIndex, nTimeOut));

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData;

			String strSelection, strStart;

			if (m_Menu.nSelNum == 0) {
				strSelection = "SXPLAYX\t1";
				strStart     = "\t0";
			} else {
				if (m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nCategory == 5) {
					strSelection = "SXPLAYX\t" + getSelSequence();
					strStart     = String.format("\t%d", nIndex);
				} else {
					m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nIndex = nIndex;
					m_Menu.nSelNum++;
					strSelection = "SXPLAYX\t" + getSelSequence();
					m_Menu.nSelNum--;
					strStart = "\t0";
				}
			}

			strSendData = strSelection + strStart;

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;
			val.nTimeOut = nTimeOut;

			TCPSendRecv(mSocket, val);

		} catch(Exception e) {
			log.print("WiDockComm::Play() Error :" + e);

			bRet = false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::Play() Close Error :" + e);
				}
			}
		}
		
		log.print("WiDockComm::Play() - end");
		return bRet;
	}

	/**
	 * Returns field 1 of the SXSEARCHDBX reply for the current list. It returns -1 at the top menu
	 * or on any failure.
	 */
	public int SearchAlpha(String strFirstChar) {
		int nPos = -1;
		Socket mSocket = null;

		try {
			if (m_Menu.nSelNum <= 0) {
				return nPos;
			}

			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			int nCategory = 0;

			if (m_Menu.nSelNum > 0) {
				nCategory = m_Menu.stMenu.aCategory[m_Menu.nSelNum - 1].nCategory;
			}

			String strSendData = String.format("SXSEARCHDBX\t%s\t%d\t%s", getSelSequence(), nCategory, strFirstChar);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			String[] split = val.strRecvData.split("\t");
			nPos =  Integer.parseInt(split[1]);

		} catch(Exception e) {
			log.print("WiDockComm::Play() Error :" + e);
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::Play() Close Error :" + e);
				}
			}
		}

		return nPos;
	}
	public boolean GetTrackInfo(int nIndex, MS_TRACK_INFO info) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXGETTRKINFO\t%d", nIndex);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			String[] split = val.strRecvData.split("\t");
			if (!ParseTrackInfo(split, info)) {
				throw new Exception("pasing error!");
			}

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::GetTrackInfo() Error :" + e);
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::GetTrackInfo() Close Error :" + e);
				}
			}
		}

		return bRet;
	}

	/**
	 * The count in field 1 must be 7; only fields 6 and 7 are kept, as genre and composer.
	 */
	private boolean ParseTrackInfo(String[] split, MS_TRACK_INFO info) {
		if (Integer.parseInt(split[1]) != 7) {
			return false;
		}

		info.strGenre    = split[6];
		info.strComposer = split[7];

		return true;
	}

	/**
	 * Same total-then-batches pattern as GetItemList, for the jukebox list. SXGETDBX with J and 0
	 * gives the total, then SXRETJUKEBOX fetches at most 10 entries per request over one socket,
	 * with a 5000 ms read timeout.
	 */
	public boolean getJukeboxItemList(int startNo, int nNum, MS_JUKEBOX_LIST list) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			list.dwNum = 0;

			if (startNo < 0 || nNum < 0 || list == null) {
				return false;
			}

			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXGETDBX\tJ\t0");

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv2(mSocket, null, null, val);

			String[] split = val.strRecvData.split("\t");

			int nTotNum = Integer.parseInt(split[1]);

			if (nTotNum <= 0) {
				return true;
			}

			if (nNum == 0) {
				list.dwTotalNum = nTotNum;
				return true;
			}

			list.dwTotalNum = nTotNum;

			if (startNo + nNum > nTotNum) {
				nNum = nTotNum - startNo;
			}

			log.print(String.format("nTotNum = %d, nNum = %d", nTotNum, nNum));

			while (nNum > 0) {
				int nCount = 10;
				if (nNum <= nCount) {
					nCount = nNum;
				}

				strSendData = String.format("SXRETJUKEBOX\t%d\t%d", startNo, nCount);

				stSendRecv val2 = new stSendRecv();
				val2.strSendData = strSendData;
				val2.nTimeOut = 5000;

				TCPSendRecv2(mSocket, null, null, val2);

				split = val2.strRecvData.split("\t");

				int nRetNum = Integer.parseInt(split[1]);

				log.print(String.format("nRetNum = %d", nRetNum));

				if (nRetNum <= 0) break;

				// Each entry takes three consecutive fields: entry i uses fields 2+3i to 4+3i, so
				// entry 1 is fields 5, 6 and 7.
				for(int i = 0; i < nRetNum; i++) {
					String strTmp1 = split[2 + i * 3 + 0].trim();
					list.aTrack.add(strTmp1);

					String strTmp2 = split[2 + i * 3 + 1].trim();
					list.aArtist.add(strTmp2);

					String strTmp3 = split[2 + i * 3 + 2].trim();
					list.aAlbum.add(strTmp3);
				}

				startNo += nRetNum;
				nNum -= nRetNum;

				list.dwNum += nRetNum;
			}

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::getJukeboxItemList() Error :" + e);

			bRet = false;
		}  finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::getJukeboxItemList() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/**
	 * Two requests go over one socket. The first sets item 7 (shuffle in SetStateInfo's table) to
	 * type, with flag 1 and count 1. The second is SXPLAYX on the J list, starting at -1 when type
	 * is nonzero and at 0 otherwise. If the first request fails, the second is not sent.
	 */
	public boolean playJukebox(int type) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXSETSTATEINFO\t1\t1\t7\t%d", type);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv2(mSocket, null, null, val);

			strSendData = String.format("SXPLAYX\tJ\t0\t%d", (type != 0) ? -1 : 0);

			stSendRecv val2 = new stSendRecv();
			val2.strSendData = strSendData;
			val2.nTimeOut = 5000;

			TCPSendRecv2(mSocket, null, null, val2);

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::playJukebox() Error :" + e);

			bRet = false;
		}  finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::playJukebox() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/**
	 * Sets item 7 to nType as playJukebox does, then sends SXPLAYMOREFROM with nIndex and
	 * strStart; strStart must not be null.
	 */
	public boolean playMore(int nIndex, String strStart, int nType) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXSETSTATEINFO\t1\t1\t7\t%d", nType);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv2(mSocket, null, null, val);

			if (strStart.length() <= 0) strStart = "";

			strSendData = String.format("SXPLAYMOREFROM\t1\t%d\t%s", nIndex, strStart);

			stSendRecv val2 = new stSendRecv();
			val2.strSendData = strSendData;
			val2.nTimeOut = 5000;

			TCPSendRecv2(mSocket, null, null, val2);

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::playMore() Error :" + e);

			bRet = false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::playMore() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/**
	 * Sets item 7 to nType. It then plays selection 1 from item 0 when strPlaylist is empty, and
	 * otherwise sends SXPLAYCATEGORY with nIndex and the playlist name.
	 */
	public boolean playCategory(int nIndex, String strPlaylist, int nType) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXSETSTATEINFO\t1\t1\t7\t%d", nType);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv2(mSocket, null, null, val);

			if (strPlaylist.length() <= 0) {
				strSendData = String.format("SXPLAYX\t1\t0");
			} else {
				if (strPlaylist.length() <= 0) strPlaylist = "";
				strSendData = String.format("SXPLAYCATEGORY\t1\t%d\t%s", nIndex, strPlaylist);
			}

			stSendRecv val2 = new stSendRecv();
			val2.strSendData = strSendData;
			val2.nTimeOut = 5000;

			TCPSendRecv2(mSocket, null, null, val2);

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::playCategory() Error :" + e);

			bRet = false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::playCategory() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/**
	 * A read timeout, 2000 ms here, counts as success. TCPSendRecv rethrows the
	 * SocketTimeoutException unchanged, and it is caught here before the general handler.
	 */
	public boolean addJukebox() {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXADDJUKEBOX");

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;
			val.nTimeOut = 2000;

			TCPSendRecv(mSocket, val);

			bRet = true;
		} catch(SocketTimeoutException e1) {
			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::addJukebox() Error :" + e);

			bRet = false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::addJukebox() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	public boolean clearJukebox() {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXCLEARJUKEBOX");

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::addJukebox() Error :" + e);

			bRet = false;
		} finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::addJukebox() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/**
	 * Works only below the top menu, and only when the first level's category is 2 or 3 (Artists
	 * or Albums in getCategoryName). For 2, depth 2 with level-0 index 4 and nIndex 7 gives
	 * 'SXADDJUKEBOXCATEGORY\t2\t4\t7'. For 3, the count is depth + 1, and -1 comes first: depth 1
	 * with nIndex 7 gives '...\t2\t-1\t7'. A timeout counts as success.
	 */
	public boolean addJukeboxCategory(int nIndex) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			if (m_Menu.nSelNum < 1) {
				throw new Exception("Top Menu can't addJukeboxCategory");
			}

			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData;

			if (m_Menu.stMenu.aCategory[0].nCategory == 2) {
				strSendData = String.format("%d", m_Menu.nSelNum);

				for (int i = 0; i < m_Menu.nSelNum - 1; i++) {
					strSendData += String.format("\t%d", m_Menu.stMenu.aCategory[i].nIndex);
				}

				strSendData += String.format("\t%d", nIndex);
			} else if (m_Menu.stMenu.aCategory[0].nCategory == 3) {
				strSendData = String.format("%d\t-1", m_Menu.nSelNum + 1);

				for (int i = 0; i < m_Menu.nSelNum - 1; i++) {
					strSendData += String.format("\t%d", m_Menu.stMenu.aCategory[i].nIndex);
				}

				strSendData += String.format("\t%d", nIndex);
			} else {
				throw new Exception("This category can't addJukeboxCategory");
			}

			strSendData = String.format("SXADDJUKEBOXCATEGORY\t%s", strSendData);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;
			val.nTimeOut = 2000;

			TCPSendRecv(mSocket, val);

			bRet = true;
		} catch(SocketTimeoutException e1) {
			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::addJukeboxCategory() Error :" + e);

			bRet = false;
		}  finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::addJukeboxCategory() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/**
	 * backupMenu and recoverMenu call MS_MENU_SELECTION.Copy in opposite directions between m_Menu
	 * and m_MenuBackup.
	 */
	public void backupMenu() {
		m_Menu.Copy(m_MenuBackup);
	}

	public void recoverMenu() {
		m_MenuBackup.Copy(m_Menu);
	}

	public boolean deleteJukebox(int nIndex) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXDELJUKEBOX\t%d", nIndex);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::deleteJukebox() Error :" + e);

			bRet = false;
		}  finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::deleteJukebox() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	public boolean moveJukebox(int nSrc, int nDest, int nInputSrc) {
		boolean bRet = false;
		Socket mSocket = null;

		try {
			mSocket = new Socket();

			if (!this.pMain.bIsOffSite) {
				mSocket.connect(new InetSocketAddress(m_szDockIp, m_nCommPort), TCP_CONNECT_TIMEOUT);
			} else {
				mSocket.connect(new InetSocketAddress(this.pMain.strOffSiteIP, this.pMain.nOffSitePort), TCP_CONNECT_TIMEOUT);
			}

			String strSendData = String.format("SXMOVEJUKEBOX\t%d\t%d\t%d", nSrc, nDest, nInputSrc);

			stSendRecv val = new stSendRecv();
			val.strSendData = strSendData;

			TCPSendRecv(mSocket, val);

			bRet = true;
		} catch(Exception e) {
			log.print("WiDockComm::moveJukebox() Error :" + e);

			bRet = false;
		}  finally {
			if (mSocket != null) {
				try {
					mSocket.close();
				} catch(Exception e) {
					log.print("WiDockComm::moveJukebox() Close Error :" + e);
				}
			}
		}
		return bRet;
	}

	/** Reads the whole 14-byte off-site header, which may arrive in parts; a closed stream throws. */
	private void readOffSiteHeader(InputStream is, byte[] offSiteInfo) throws Exception {
		int nHdrLen = 0;
		while (nHdrLen < offSiteInfo.length) {
			int nRes = is.read(offSiteInfo, nHdrLen, offSiteInfo.length - nHdrLen);
			if (nRes == -1) {
				throw new Exception("Unable to connect to the PSX.");
			}
			nHdrLen += nRes;
		}
	}

	/**
	 * Little-endian: each byte is masked to 0..255 and shifted left by 8 times its position. For
	 * example, {0x2C, 0x01} gives 44 + 256 = 300.
	 */
	int makeIntForBytes(byte[] bytes, int startLocation, int numBytes) {
		int nRet = 0;

		for (int i = 0; i < numBytes; i++) {
			if (i == 0) {
				nRet += (bytes[startLocation + i] & 0xff);
			} else {
				nRet += ((bytes[startLocation + i] & 0xff) << (i * 8));
			}
		}

		return nRet;
	}

	private boolean ParsePreference(String[] split, MS_PREFERENCE info) {
		return true;
	}

	public boolean isCommunicationOK() throws Exception {
		return true;
	}
	
	/**
	 * Per-request record for TCPSendRecv and TCPSendRecv2. The caller sets strSendData and, if
	 * needed, nTimeOut as a read timeout in ms. The call fills recvData, strRecvData, nErrCode and
	 * strErrMsg.
	 */
	class stSendRecv {
		public byte[] recvData;
		
		public int nTimeOut = 1000;
		public String strSendData = "";
		public String strRecvData = "";
		public int nErrCode = 0;
		public String strErrMsg = "";
	}
}
