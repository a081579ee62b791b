/*
 * Runs the device's UDP and TCP endpoints, each served by its own background thread.
 * CProvisioningSock, CReceiverSock and CVariableSock each bind one UDP server on a fixed port. The
 * first answers broadcast provisioning requests (discovery, network and DNS settings, device
 * controls). The other two unpack framed commands and pass them to TCCore's OnSocketCommand_BSS or
 * OnSocketCommand_Var. CServerSocket accepts TCP clients one at a time and feeds their bytes to an
 * ITCPInterface. CClientSocket connects out and reassembles length-prefixed frames on a receive
 * thread. Every server starts its thread in CreateServerSocket and stops it in DestroySocket,
 * which sets a shutdown flag and closes the socket; all of them share the TCCore instance held by
 * TCApp.
 */
package com.bratevo.tcandroid.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Serves only as a container for the socket classes. Types nested in an interface are implicitly
 * public and static, so each class here can be created without any outer instance.
 */
public interface ITCSocket {
	/**
	 * Owns the multicast receiver. Create builds a CRecvServerSockVar on port 49950, which binds
	 * the socket and starts its receive thread; Destroy and close tear it down again.
	 */
	public class CVariableSock {
		private static final Logger log = new Logger("CVariableSock", Logger.Levels.DEBUG);

		CRecvServerSockVar m_pSocket = null;

		/**
		 * Returns false when CreateServerSocket cannot bind the port. Any exception thrown while
		 * building the receiver is caught and printed, after which the method still reaches the
		 * final return true.
		 */
		public boolean Create(long lIP) {
			try {
				int m_dwPort = 49950;

				log.print("[CVariableSock:Create] m_pSocket.CreateServerSocket");
				m_pSocket = new ITCSocket.CRecvServerSockVar(this);
				if(false == m_pSocket.CreateServerSocket(m_dwPort))
					return false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * The null check lets Destroy run safely before Create, or after a Create whose
		 * constructor threw.
		 */
		public void Destroy() {
			try {
				log.print("[CVariableSock:Destroy] m_pSocket.DestroySocket(), m_pSocket : " + m_pSocket);
				if(null != m_pSocket)
					m_pSocket.DestroySocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void close() {
			Destroy();
		}
	}

	/**
	 * Owns the framed UDP receiver on port 61710. Create and Destroy are package-private, so only
	 * code in this package can start or stop it.
	 */
	public class CReceiverSock {
		private static final Logger log = new Logger("CReceiverSock", Logger.Levels.DEBUG);

		public CRecvServerSock m_pSocket = null;

		boolean Create(long lIP) {
			try {
				int m_dwPort = 61710;

				log.print("[CReceiverSock:Create] m_pSocket.CreateServerSocket");
				m_pSocket = new ITCSocket.CRecvServerSock(this);
				if(false == m_pSocket.CreateServerSocket(m_dwPort))
					return false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * Calls DestroySocket without checking m_pSocket for null, so Destroy must follow a Create
		 * call.
		 */
		void Destroy() {
			log.print("[CReceiverSock:Destroy] m_pSocket.DestroySocket()");
			m_pSocket.DestroySocket();
		}
	}

	/**
	 * Owns the provisioning server on port 61510. Create binds it and starts its thread; close and
	 * Destroy stop it.
	 */
	public class CProvisioningSock {
		private static final Logger log = new Logger("CProvisioningSock", Logger.Levels.DEBUG);

		CProvServerSock m_pSocket = null;

		public void close() {
			Destroy();
		}

		public boolean Create(long lIP) {
			try {
				int m_dwPort = 61510;

				log.print("[CProvisioningSock:Create] m_pSocket.CreateServerSocket");
				m_pSocket = new ITCSocket.CProvServerSock(this);
				if(false == m_pSocket.CreateServerSocket(m_dwPort))
					return false;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		public void Destroy() {
			log.print("[CProvisioningSock:Destroy] m_pSocket.DestroySocket()");
			if(null != m_pSocket)
				m_pSocket.DestroySocket();
		}
	}

	/**
	 * UDP server that answers provisioning broadcasts. A single thread runs WorkAccept, which
	 * receives each datagram and drops any whose model ID differs from the running model. It
	 * decodes the rest into the shared m_pPacket with getData and, while TCCore.m_bDiscovery is
	 * set, builds and broadcasts a reply with ProcessData. Both the received request and the
	 * outgoing reply live in the fields m_pPacket, m_byRxBuffer and m_byTxBuffer, so decoding and
	 * replying must stay on that one thread.
	 */
	public class CProvServerSock {
		private static final Logger log = new Logger("ProvServerSock", Logger.Levels.INFO);

		/**
		 * A single packet struct, overwritten by every decoded datagram. ProcessData rewrites its
		 * cmd and reply fields, and setData, setVerifyData and setDNSData read it back to build
		 * the reply.
		 */
		ITCData.Packet_Info m_pPacket = new ITCData.Packet_Info();
		TCCore m_pMain = null;
		/**
		 * Set by DestroySocket. WorkAccept checks it before each receive, again after receive
		 * returns, and again after decoding, so a packet that arrives during shutdown is not
		 * answered.
		 */
		public boolean m_bShutdownAcceptThread = false;
		int m_dwPort = 0;
		public final static int RECV_TIMEOUT = 1;
		/**
		 * Source port of the last datagram that passed the model check; every reply is broadcast
		 * to this port.
		 */
		int m_nProvRecvPort = 0;
		
		CProvisioningSock m_pProvisioningSock;
		/**
		 * Becomes true after FileOpen's first attempt, so the permission step runs at most once
		 * per instance.
		 */
		boolean m_bChmod = false;

		/**
		 * Takes the TCCore from TCApp at construction, so the application core must already exist
		 * when the server is built.
		 */
		public CProvServerSock(CProvisioningSock pProvisioningSock) {
			m_pProvisioningSock = pProvisioningSock;
			m_pMain = TCApp.getInstance().getTCCore();
		}

		DatagramSocket m_hSocket = null;
		WorkPAcceptThread tAcceptThread;
		DatagramPacket m_pReceivePacket = null;
		DatagramPacket m_pSendPacket;

		/**
		 * Sets the flag before closing. WorkAccept blocks in receive with no timeout, and closing
		 * the socket makes that receive throw. The loop's catch then lets the while condition see
		 * the flag and end. The 200 ms sleep gives that thread time to leave the loop. If the
		 * socket was never created, disconnect throws a NullPointerException, which is caught and
		 * logged.
		 */
		public void DestroySocket() {
			try {
				m_bShutdownAcceptThread = true;
				
				log.print("33 [Provisioning] DestroySocket() m_hSocket.close()");
				m_hSocket.disconnect();
				m_hSocket.close();
				m_hSocket = null;
				Thread.sleep(200);
			} catch (Exception e) {
				log.e("51 [Provisioning] Exception "+e.getMessage());
			}
		}

		/**
		 * Binds to dwPort on all local interfaces. The 3000 ms timeout set here is replaced with 0
		 * (no timeout) as soon as WorkAccept starts. On a bind failure it returns false and no
		 * thread is started.
		 */
		public boolean CreateServerSocket(int dwPort) {
			try {
				m_hSocket = new DatagramSocket(dwPort);

				int nTimeout = 3000;
				m_hSocket.setSoTimeout(nTimeout);				
				
				log.print("[Provisioning] [CreateServerSocket] ServerSocket Created!! PORT:" + dwPort);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			// The thread is started only after a successful bind, so WorkAccept can assume
			// m_hSocket was open when it began.
			tAcceptThread = new WorkPAcceptThread(ITCSocket.CProvServerSock.this);

			Thread thread = new Thread(tAcceptThread);
			thread.setName("Provisioning Thread");
			thread.start();
			
			return true;
		}

		/**
		 * Runnable that runs the owning server's ThreadFunc_WorkAccept; ThreadSuspend only writes
		 * a log line and does not stop anything.
		 */
		class WorkPAcceptThread implements Runnable {
			CProvServerSock m_pServerSocket;

			public WorkPAcceptThread(CProvServerSock pServerSocket) {
				m_pServerSocket = pServerSocket;
			}

			@Override
			public void run() {
				m_pServerSocket.ThreadFunc_WorkAccept();
			}

			public void ThreadSuspend() {
				log.print("[ThreadSuspend:CServerSocket] WorkAcceptThread Stop!!");
			}
		}

		public void ThreadFunc_WorkAccept() {
			WorkAccept();
		}

		/**
		 * Runs the same receive loop as ThreadFunc_WorkAccept.
		 */
		public void ThreadFunc_WorkProcess() {
			WorkAccept();
		}

		// The loop also ends once the app has been stopped.
		public void WorkAccept() {
			// Four-byte scratch buffer for the two model-ID bytes. It is cleared before each copy
			// so that the upper bytes stay zero when DBParser.ByteToInt reads it.
			byte[] byBuffer2 = new byte[4];
			
			DBParser.memset(m_byRxBuffer, 4096);
			
			try {
				// A timeout of zero is interpreted as an infinite timeout.
				m_hSocket.setSoTimeout(0);
			} catch(SocketException e) {
				e.printStackTrace();
			}
		
			// Besides DestroySocket's flag, the loop also ends once TCCore reports the app as
			// stopped, although that is only seen after the current receive returns.
			while(false == m_bShutdownAcceptThread && !TCCore.mbAppStoped) {
				try {
					if(null == m_hSocket || m_bShutdownAcceptThread)
						break;

					// A fresh packet is built for every datagram. receive shrinks a packet's
					// length to the size of the datagram it got, so reusing one packet would cut
					// later datagrams to that size. The new packet wraps the full 4096-byte
					// m_byRxBuffer.
					m_pReceivePacket = new DatagramPacket(m_byRxBuffer, m_byRxBuffer.length);
					// The packet wraps this same array, so clearing it after wrapping still
					// empties the receive area. Bytes past the end of a short datagram then read
					// as zero in getData.
					DBParser.memset(m_byRxBuffer, 4096);

					log.debug("[Provisioning] [WorkAccept] receive wait!");

					m_hSocket.receive(m_pReceivePacket);	
				
					log.debug("[Provisioning] [WorkAccept] receive Length:" + m_pReceivePacket.getLength());

					if(m_bShutdownAcceptThread)
						break;

					log.debug("[Provisioning] [WorkAccept] m_hSocket.receive End. receivePort :" + m_pReceivePacket.getPort());
					// getData returns the array the packet was built on, so this keeps
					// m_byRxBuffer pointing at the same 4096-byte buffer.
					m_byRxBuffer = m_pReceivePacket.getData();

					DBParser.memset(byBuffer2, 4);
					// SEQ(1byte), CMD(2byte), Model(2byte)
					if(null != m_byRxBuffer)
						System.arraycopy(m_byRxBuffer, 3, byBuffer2, 0, 2);

					// The model ID is taken from bytes 3 and 4, following the
					// SEQ(1)/CMD(2)/Model(2) header. Their byte order is whatever
					// DBParser.ByteToInt applies.
					int modelID = DBParser.ByteToInt(byBuffer2);
					if (modelID != TCCore.MODEL.mID) {
						log.debug("[Provisioning] [WorkAccept] Recv MODEL ID : " + String.format("%X", modelID) + " will return.");
						log.debug("[Provisioning] [WorkAccept] TCCore.MODEL ID : " + ITCData.ModelType.toString(TCCore.MODEL.mID) + " will return.");

						// While TCCore is loading its room list, each datagram from another model
						// costs a one-second pause, which slows down a flood of such packets.
						if(m_pMain.m_bLoadingRoomlist) {
							log.debug("[Provisioning] Sleep(1000)");
							Thread.sleep(1000);
						}
						m_pReceivePacket = null;
						continue;
					}

					// Recorded only for datagrams that passed the model check; ProcessData sends
					// its reply to this port.
					m_nProvRecvPort = m_pReceivePacket.getPort();

					log.print("[Provisioning] [WorkAccept] Data Parsing");

					getData(m_byRxBuffer);

					// A shutdown noticed after decoding also clears TCCore.m_bLoadingRoomlist
					// before the loop ends.
					if(m_bShutdownAcceptThread) {
						m_pMain.m_bLoadingRoomlist = false;
						log.print("m_bLoadingRoomlist = false");
						break;
					}

					log.print("[Provisioning] m_pMain.m_bDiscovery:" + m_pMain.m_bDiscovery);
					// When discovery is disabled the packet is decoded into m_pPacket but never
					// answered.
					if(m_pMain.m_bDiscovery) {
						// Each packet is processed before the next receive reuses the buffers.
						ProcessData(m_nProvRecvPort);
					}
				} catch (Exception e) {
					// An exception in one packet (for example, a closed socket) is printed and the
					// loop continues; the while condition decides whether another receive happens.
					e.printStackTrace();
				}
			}

			log.print("ProvisioningCheck [TDC7100 Fail][Provisioning] while out! m_pReceivePacket > " + TCCore.mbAppStoped 
				+ " | " + m_bShutdownAcceptThread + " | " + (null == m_hSocket));
			
			if(null != m_pReceivePacket) {
				m_pReceivePacket = null;
			}
			
			log.print("[Provisioning] [WorkAccept] End");
		}

		/**
		 * Dispatches on the decoded command and broadcasts the reply to nProvRecvPort. Each reply
		 * swaps head.cmd for 50003 (PACKET_ACK) but keeps the request's seq and model ID. Apart
		 * from PACKET_FIND, PACKET_VERIFY/40004, PACKET_ACK and unknown codes, every command acts
		 * and replies only when the MAC in the request equals this adapter's MAC. Replies are 45
		 * bytes (setData), 54 or 5 bytes (setVerifyData), 19 bytes (setDNSData), or 15 bytes plus
		 * text.
		 */
		void ProcessData(int nProvRecvPort) {
			try {
				// The limited broadcast address is used as the reply target instead of the
				// sender's IP, so a requester that cannot yet route to this device's address can
				// still hear the answer.
				InetAddress address = InetAddress.getByName("255.255.255.255");

				log.print("[Provisioning:ProcessData] cmd : "+cmdName(m_pPacket.head.cmd)+" nProvRecvPort:"+nProvRecvPort);

				switch(m_pPacket.head.cmd) {
				case 50000 : // PACKET_FIND
					log.print("[Provisioning:ProcessData] PACKET_FIND");

					// For this one model ID the adapter data is refreshed with GetNetworkInfo
					// before it is read; other models reply with whatever TCCore already holds.
					if (TCCore.MODEL.mID == 49672) {
						m_pMain.GetNetworkInfo();
					}

					// Init & Start Timer
					if (m_pMain.mSystemSettings.m_bNetworkCheck == false) {
						m_pMain.mSystemSettings.m_bNetworkCheck = true;
						m_pMain.mSystemSettings.InitNetworkInfo();
						m_pMain.SetTimer(ITCData.TimerType.TIMER_RESETNETWORKINFO, 1000);
					}

					m_pPacket.head.cmd = 50003;

					m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
					log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

					System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
					log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

					if(null != m_pMain.m_struAdaptInfo.Address)
						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

					// FileRead fills desc from ProvDesc.dat. If that fails, desc is zeroed and
					// given an eight-byte label picked by model ID; a model ID matching none of
					// the four branches leaves all 30 bytes zero.
					if (!FileRead(m_pPacket.find_ret.desc)) {
						DBParser.memset(m_pPacket.find_ret.desc, 30);
						if (TCCore.MODEL.mID == 36873) {
							System.arraycopy("TKP-7600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
						} else if (TCCore.MODEL.mID == 49672) {
							System.arraycopy("TDC-7100".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
						} else if (TCCore.MODEL.mID == 36872) {
							System.arraycopy("TKP-5500".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
						} else if (TCCore.MODEL.mID == 36875) {
							System.arraycopy("TKP-5600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
						}
					}

					// setData fills m_byTxBuffer and returns that same array, so this copy writes
					// the array onto itself. The 45 bytes are seq 1 + cmd 2 + model 2 + MAC 6 + IP
					// 4 + desc 30.
					System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
					m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
					m_hSocket.send(m_pSendPacket);
					m_pSendPacket = null;
					log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					break;

				// 40004 takes the same path as PACKET_VERIFY.
				case 40004 :
				case 50001 : // PACKET_VERIFY
					log.print("[Provisioning:ProcessData] PACKET_VERIFY");

					if (TCCore.MODEL.mID == 49672) {
						m_pMain.GetNetworkInfo();
					}

					log.print("[Provisioning:ProcessData] Setting Network Info");

					m_pPacket.head.cmd = 50003;

					// Only dhcp, ip, nm, gw and desc come from this device. details.mac still
					// holds the MAC the request carried, which CompareMAC checks below and
					// setVerifyData echoes back.
					m_pPacket.details.dhcp = m_pMain.m_struAdaptInfo.DhcpEnabled;
					m_pPacket.details.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
					m_pPacket.details.nm = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.NetMask);
					m_pPacket.details.gw = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.GateWay);

					log.print("[Provisioning:ProcessData] Read description Info");
					if (!FileRead(m_pPacket.details.desc)) {
						log.print("[Provisioning:ProcessData] File Not Exists");
						DBParser.memset(m_pPacket.details.desc, 30);
						if (TCCore.MODEL.mID == 36873) {
							System.arraycopy("TKP-7600".getBytes(), 0, m_pPacket.details.desc, 0,8);
						} else if (TCCore.MODEL.mID == 49672) {
							System.arraycopy("TDC-7100".getBytes(), 0, m_pPacket.details.desc, 0,8);
						} else if (TCCore.MODEL.mID == 36872) {
							System.arraycopy("TKP-5500".getBytes(), 0, m_pPacket.details.desc, 0,8);
						} else if (TCCore.MODEL.mID == 36875) {
							System.arraycopy("TKP-5600".getBytes(), 0, m_pPacket.details.desc, 0,8);
						}
					}

					log.print("[Provisioning:ProcessData] IP Address : "+m_pMain.m_struAdaptInfo.CurrentIpAddress);
					log.print("[Provisioning:ProcessData] Network Mask : "+m_pMain.m_struAdaptInfo.NetMask);
					log.print("[Provisioning:ProcessData] IDhcpEnabled : "+m_pMain.m_struAdaptInfo.DhcpEnabled);
					log.print("[Provisioning:ProcessData] Gateway : "+m_pMain.m_struAdaptInfo.GateWay);
					log.print("[Provisioning:ProcessData] Desc : "+DBParser.ByteToString(m_pPacket.details.desc));
					log.print("[Provisioning:ProcessData] Mac:"+DBParser.getMACID(m_pPacket.details.mac));
					// Several devices can hear the same broadcast, so each one replies only when
					// the request names its own MAC.
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						log.print("[Provisioning:ProcessData] MAC Address is same. Send MAC Address");
						// 54 bytes: header 5 + MAC 6 + dhcp 1 + IP 4 + mask 4 + gateway 4 + desc
						// 30. setVerifyData returns m_byTxBuffer itself, so this assignment leaves
						// the field pointing at the same array.
						m_byTxBuffer = setVerifyData(54);
						log.print("[Provisioning:ProcessData] m_pMain.m_bSearchBSFlag = false");
						m_pMain.m_bSearchBSFlag = false;

						log.print("[Provisioning:ProcessData] receivePort:"+m_nProvRecvPort);

						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 54, address, nProvRecvPort);
						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;
					}
					break;

				case 50002 : // PACKET_SET
					log.print("[Provisioning:ProcessData] PACKET_SET");
					log.print("[Provisioning:ProcessData] Mac:"+DBParser.getMACID(m_pPacket.details.mac));
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pPacket.head.cmd = 50003;
						// setVerifyData(5) stops at its `5 >= nDataLen` check, so the
						// acknowledgement holds only seq, cmd and model ID.
						m_byTxBuffer = setVerifyData(5);

						// The acknowledgement is sent before the new network settings are applied
						// below.
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 5, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;
						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");

						log.print("[Provisioning:ProcessData] DHCP or Static :" + m_pPacket.details.dhcp);

						// Only a dhcp value of exactly 1 selects DHCP; any other value applies the
						// static ip, nm and gw from the request.
						if(m_pPacket.details.dhcp == 1) // DHCP
						{
							log.print("[Provisioning:ProcessData] change to DHCP");
							m_pMain.mSystemSettings.SetNetTypeDHCP();
						} else
						{
							log.print("[Provisioning:ProcessData] change to static ls_addr:"+DBParser.getIPAddress(m_pPacket.details.ip));
							log.print("[Provisioning:ProcessData] GateWay:"+DBParser.getIPAddress(m_pPacket.details.gw));

							// The receiver is restarted only when a current IP is known and
							// differs from the requested one. A request that repeats the current
							// address, or arrives while the IP is null, does not restart it.
							if(m_pMain.m_struAdaptInfo.CurrentIpAddress != null) {
								if (!m_pMain.m_struAdaptInfo.CurrentIpAddress.equals(DBParser.getIPAddress(m_pPacket.details.ip))) {
									m_pMain.m_struAdaptInfo.CurrentIpAddress = DBParser.getIPAddress(m_pPacket.details.ip);
									log.print("[Provisioning:ProcessData] m_pMain.StartReceiver()");
									m_pMain.StartReceiver();  // set receiver again
								}
							}

							m_pMain.m_struAdaptInfo.CurrentIpAddress = DBParser.getIPAddress(m_pPacket.details.ip);
							m_pMain.m_struAdaptInfo.NetMask = DBParser.getIPAddress(m_pPacket.details.nm);
							m_pMain.m_struAdaptInfo.GateWay = DBParser.getIPAddress(m_pPacket.details.gw);
							m_pMain.m_struAdaptInfo.AdapterName = DBParser.ByteToString(m_pPacket.details.desc);
							// The static setting keeps the current first DNS server from
							// mSystemSettings, because PACKET_SET carries no DNS field.
							m_pMain.mSystemSettings.SetNetTypeStatic(
									m_pPacket.details.ip,
									m_pPacket.details.nm,
									m_pPacket.details.gw,
									m_pMain.mSystemSettings.getNetDns1()
							);
						}
						// Both branches end by applying the settings. Storing the request's desc
						// means later FileRead calls return it in find and verify replies.
						m_pMain.mSystemSettings.ApplyNetData();
						FileWrite(m_pPacket.details.desc);
						log.print("[Provisioning:ProcessData] DHCP:"+m_pPacket.details.dhcp);
						log.print("[Provisioning:ProcessData] IP:"+m_pPacket.details.ip);
						log.print("[Provisioning:ProcessData] NetMask:"+m_pPacket.details.nm);
						log.print("[Provisioning:ProcessData] GateWay:"+m_pPacket.details.gw);
						log.print("[Provisioning:ProcessData] DESC:"+DBParser.ByteToString(m_pPacket.details.desc));
					}
					break;
				case 50003 : // PACKET_ACK
					log.print("[Provisioning:ProcessData] PACKET_ACK");
					break;

				// Reads its MAC from dns_req and answers with dns_details, a different struct from
				// the details used by most commands.
				case 50004 : // PACKET_GETDNS
					log.print("[Provisioning:ProcessData] PACKET_GETDNS");
					log.print("[Provisioning:ProcessData] Mac:"+DBParser.getMACID(m_pPacket.find_ret.mac));
					log.print("[Provisioning:ProcessData] Mac:"+DBParser.getMACID(m_pPacket.dns_req.mac));
					if(!CompareMAC(m_pPacket.dns_req.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pPacket.head.cmd = 50003;
						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.dns_details.mac, 0, 6);

						log.print("[Provisioning:ProcessData] dns_details.mac:"+DBParser.getMACID(m_pPacket.dns_details.mac));

						// Both DNS fields are filled from the single DNSAddress, so dns1 and dns2
						// in the reply are always equal.
						m_pPacket.dns_details.dns1 = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.DNSAddress);
						m_pPacket.dns_details.dns2 = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.DNSAddress);

						log.print("[Provisioning:ProcessData] DNSAddress:"+m_pMain.m_struAdaptInfo.DNSAddress+" dns1:"+m_pPacket.dns_details.dns1);

						// 19 bytes: header 5 + MAC 6 + dns1 4 + dns2 4.
						m_byTxBuffer = setDNSData(19);

						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 19, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					}
					break;

				// Updates the stored DNS value in three places but sends no reply and does not
				// call ApplyNetData; dns2 from the request is not used.
				case 50005 : // PACKET_SETDNS
					log.print("[Provisioning:ProcessData] PACKET_SETDNS dns1:"+DBParser.getIPAddress(m_pPacket.dns_details.dns1));
					if(!CompareMAC(m_pPacket.dns_details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't set DNS");
					} else {
						m_pMain.m_struAdaptInfo.DNSAddress = DBParser.getIPAddress(m_pPacket.dns_details.dns1);
						m_pMain.mSystemSettings.m_PropertyDNS1 = DBParser.getIPAddress(m_pPacket.dns_details.dns1);
						m_pMain.mSystemSettings.m_NetDns1 =  DBParser.getIPAddress(m_pPacket.dns_details.dns1);
					}
					break;

				// The reply is the 15-byte setData prefix (header, MAC, IP) followed by the
				// version text, with no desc field. For example, a 20-character text gives a
				// 35-byte datagram.
				case 40003 : // PACKET_GETVERSION
					log.print("[Provisioning:ProcessData] PACKET_GETVERSION");

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						String ls_Text = "OS : " + m_pMain.mSystemSettings.getSystemOSVersion() +" ";
						ls_Text += "F/W : " + TCCore.FILE_VERSION_STR;
						log.print("[Provisioning:ProcessData] PACKET_GETVERSION return :"+ls_Text);
						log.print("[Provisioning:ProcessData] ls_Text length :"+ls_Text.length());

						System.arraycopy(setData(15), 0, m_byTxBuffer, 0, 15);
						// The byte count is the string's char count, which equals its byte count
						// for ASCII text.
						System.arraycopy(ls_Text.getBytes(), 0, m_byTxBuffer, 15, ls_Text.length());
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, ls_Text.length()+15, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;
						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					}
					break;  // GET_VERSION

				// m_nValue was decoded by getData from request bytes 11 and 12. It is echoed
				// little-endian in the first two desc bytes; for example, 300 (0x012C) is sent as
				// 0x2C then 0x01.
				case 40014 : // PACKET_SETDISCOVERY
					log.print("[Provisioning:ProcessData] PACKET_SETDISCOVERY Value:"+m_nValue);

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						log.print("839 [Provisioning:ProcessData] SETDISCOVERY Value:"+m_nValue);

						// The haptic beep gives local feedback on the device for each accepted
						// remote control command.
						m_pMain.PlayHapticBeep();

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						byte[] Data2Mac = new byte[2];
						Data2Mac[0] = (byte)(m_nValue&0xFF);
						Data2Mac[1] = (byte)((m_nValue&0xFF00) >> 8);
						System.arraycopy(Data2Mac, 0, m_pPacket.find_ret.desc, 0, 2);

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // SETDISCOVERY

				// Applies the decoded value as the current brightness, then echoes it the same way
				// SETDISCOVERY does.
				case 40005 : // PACKET_SETDISPLAY
					// Received Packet for Setting Brightness
					log.print("[Provisioning:ProcessData] PACKET_SETDISPLAY Bright Value:"+m_nValue);

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();

						m_pMain.mSystemSettings.setBrightCurValue(m_nValue);

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						byte[] setBriData = new byte[2];
						setBriData[0] = (byte)(m_nValue&0xFF);
						setBriData[1] = (byte)((m_nValue&0xFF00) >> 8);
						System.arraycopy(setBriData, 0, m_pPacket.find_ret.desc, 0, 2);

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // Set Brightness

				// Puts the device to sleep through setRunSleep, then puts the ASCII character 1 in
				// the first desc byte of the reply.
				case 40009 : // PACKET_RUNSLEEP
					log.print("[Provisioning:ProcessData] PACKET_RUNSLEEP");

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();

						log.print("[Provisioning:ProcessData][K11] ====================================================");
						log.print("[Provisioning:ProcessData][K11] SCREEN_ON -> SCREEN_OFF ");
						log.print("[Provisioning:ProcessData][K11] ====================================================");

						m_pMain.mSystemSettings.setRunSleep();

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						byte[] setSleepData = ("1").getBytes();
						System.arraycopy(setSleepData, 0, m_pPacket.find_ret.desc, 0, 1);

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // Run Sleep

				// Reboot is requested before the acknowledgement is built, so the reply goes out
				// only if Reboot returns to this code.
				case 40010 : // PACKET_RUNREBOOT
				case 40011 : // PACKET_RUNRESET
					log.print("[Provisioning:ProcessData] PACKET_RUNREBOOT or PACKET_RUNRESET");

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();
						m_pMain.Reboot();

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						if (!FileRead(m_pPacket.find_ret.desc)) {
							DBParser.memset(m_pPacket.find_ret.desc, 30);
							if (TCCore.MODEL.mID == 36873) {
								System.arraycopy("TKP-7600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 49672) {
								System.arraycopy("TDC-7100".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 36872) {
								System.arraycopy("TKP-5500".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 36875) {
								System.arraycopy("TKP-5600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							}
						}

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // RUNREBOOT or RUNRESET

				// The factory reset runs before the reply is built; the reply then carries the
				// stored or default desc, like the FIND reply.
				case 40012 : // PACKET_RUNFACTORY
					log.print("[Provisioning:ProcessData] PACKET_RUNFACTORY");

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();

						m_pMain.mSystemSettings.SetFactoryReset();

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						if (!FileRead(m_pPacket.find_ret.desc)) {
							DBParser.memset(m_pPacket.find_ret.desc, 30);
							if (TCCore.MODEL.mID == 36873) {
								System.arraycopy("TKP-7600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 49672) {
								System.arraycopy("TDC-7100".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 36872) {
								System.arraycopy("TKP-5500".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 36875) {
								System.arraycopy("TKP-5600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							}
						}

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // RUNFACTORY

				case 40007 : // PACKET_RUNCAMERA
					log.print("[Provisioning:ProcessData] PACKET_RUNCAMERA");

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();

						log.print("[Provisioning:ProcessData] Run Camera Value:"+m_nValue);

						// A value of 0 stops the camera by killing the first running process with
						// the gallery package name; any other value launches the camera activity.
						if(m_nValue == 0) { // stop camera
							log.print("[Provisioning:ProcessData] finish camera");

							// Only processes visible to this app through getRunningAppProcesses
							// are searched; if none matches, nothing is killed and the reply is
							// still sent.
							ActivityManager am = (ActivityManager) TCApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningAppProcessInfo> proc;
							proc = am.getRunningAppProcesses();

							for(int i=0;i<proc.size();i++) {
								ActivityManager.RunningAppProcessInfo fr_appprocess = proc.get(i);
								if(fr_appprocess.processName.equals("com.android.gallery3d") == true) {
									android.os.Process.killProcess(fr_appprocess.pid);
									break;
								}
							}
						} else { // run camera
							log.print("[Provisioning:ProcessData] start camera");

							Intent launchIntent = new Intent();
							launchIntent.setAction(Intent.ACTION_MAIN);
							launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
							// from the application context rather than from an Activity.
							launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launchIntent.setClassName("com.android.gallery3d", "com.android.camera.CameraLauncher");
							TCApp.getInstance().startActivity(launchIntent);

							// Posts message 0 to TCCore's m_SetWakeupLCD handler one second after
							// the launch.
							m_pMain.m_SetWakeupLCD.sendEmptyMessageDelayed(0, 1000);
						}

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						byte[] setCamData = new byte[2];
						setCamData[0] = (byte)(m_nValue&0xFF);
						setCamData[1] = (byte)((m_nValue&0xFF00) >> 8);
						System.arraycopy(setCamData, 0, m_pPacket.find_ret.desc, 0, 2);

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // RUNCAMERA

				case 40008 : // PACKET_RUNSENSOR
					log.print("[Provisioning:ProcessData] PACKET_RUNSENSOR Sensor Value:"+m_nValue);

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();
						log.print("[Provisioning:ProcessData] Sensor Value:" + m_nValue);

						// Zero turns the brightness sensor check off; any non-zero value turns it
						// on.
						if(0 == m_nValue)
							m_pMain.mSystemSettings.setBrightCheckSensor(false);
						else
							m_pMain.mSystemSettings.setBrightCheckSensor(true);

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						byte[] setSenData = new byte[2];
						setSenData[0] = (byte)(m_nValue&0xFF);
						setSenData[1] = (byte)((m_nValue&0xFF00) >> 8);
						System.arraycopy(setSenData, 0, m_pPacket.find_ret.desc, 0, 2);

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // RUNSENSOR

				case 40006 : // PACKET_SETSPEAKER
					log.print("[Provisioning:ProcessData] PACKET_SETSPEAKER Speaker Value:"+m_nValue);

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pMain.PlayHapticBeep();

						int volValue = m_nValue;
						log.print("[Provisioning:ProcessData] volValue:"+volValue);

						// The second argument to setSoundCurVolume is passed as true for every
						// remote volume change.
						m_pMain.mSystemSettings.setSoundCurVolume(volValue, true);

						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						byte[] setVolData = new byte[2];
						setVolData[0] = (byte)(volValue&0xFF);
						setVolData[1] = (byte)((volValue&0xFF00) >> 8);
						System.arraycopy(setVolData, 0, m_pPacket.find_ret.desc, 0, 2);

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // SETSPEAKER

				// When m_bDrawEnd is false the request is dropped without any reply. When it is
				// true, the first desc byte is the character 1 if m_bDrawSuccess is 1, otherwise
				// the character 9.
				case 40013 : // PACKET_DRAWEND
					log.print("[Provisioning:ProcessData] PACKET_DRAWEND m_bDrawEnd:" + m_pMain.m_bDrawEnd);

					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else if(m_pMain.m_bDrawEnd) {
						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						DBParser.memset(m_pPacket.find_ret.desc, 30);
						log.print("[Provisioning:ProcessData] m_bDrawSuccess :" + m_pMain.m_bDrawSuccess);
						if(m_pMain.m_bDrawSuccess == 1) {
							System.arraycopy("1".getBytes(), 0, m_pPacket.find_ret.desc, 0, 1);
						} else {
							System.arraycopy("9".getBytes(), 0, m_pPacket.find_ret.desc, 0, 1);
						}

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break; // DRAWEND

				// These three codes perform no action; after the MAC check they get the same reply
				// as FIND.
				case 40000 :
				case 40001 :
				case 40002 :
					// check mac addr
					if(!CompareMAC(m_pPacket.details.mac, m_pMain.m_struAdaptInfo.Address)) {
						log.print("[Provisioning:ProcessData] MAC Address is different. Don't send MAC Address");
					} else {
						m_pPacket.head.cmd = 50003;
						m_pPacket.find_ret.ip = DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress);
						log.print("[Provisioning:ProcessData] ipAddress : "+DBParser.getIPAddress(DBParser.ipToInt2(m_pMain.m_struAdaptInfo.CurrentIpAddress)));

						System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);
						log.print("[Provisioning:ProcessData] MAC Address :"+DBParser.getMACID(m_pMain.m_struAdaptInfo.Address));

						if(null != m_pMain.m_struAdaptInfo.Address)
							System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_pPacket.find_ret.mac, 0, 6);

						if (!FileRead(m_pPacket.find_ret.desc)) {
							DBParser.memset(m_pPacket.find_ret.desc, 30);
							if (TCCore.MODEL.mID == 36873) {
								System.arraycopy("TKP-7600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 49672) {
								System.arraycopy("TDC-7100".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 36872) {
								System.arraycopy("TKP-5500".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							} else if (TCCore.MODEL.mID == 36875) {
								System.arraycopy("TKP-5600".getBytes(), 0, m_pPacket.find_ret.desc, 0,8);
							}
						}

						System.arraycopy(setData(45), 0, m_byTxBuffer, 0, 45);
						m_pSendPacket = new DatagramPacket(m_byTxBuffer, 45, address, nProvRecvPort);
						m_hSocket.send(m_pSendPacket);
						m_pSendPacket = null;

						log.print("[Provisioning:ProcessData] \t\t\t\t\t\t\t\tsend UDP");
					} break;

				// PACKET_ACK and any code not listed are ignored without a reply.
				default :
					break;
				}
			} catch(Exception e) {
				e.printStackTrace();
				if(null != m_pSendPacket) {
					m_pSendPacket = null;
				}
			}
			m_pReceivePacket = null;
		}

		/**
		 * Both buffers belong to this server's single thread: the receive packet wraps
		 * m_byRxBuffer, and every reply builder clears and fills m_byTxBuffer and returns it.
		 */
		byte m_byRxBuffer[] = new byte[4096];
		byte m_byTxBuffer[] = new byte[4096];
		/**
		 * 16-bit parameter for the control commands. It is -1 until the first getData call, which
		 * resets it to 0 before decoding.
		 */
		int m_nValue = -1;
		/**
		 * Returns true only when the first six bytes of both arrays match. The loop stops at the
		 * first difference, so reaching i == 5 with equal bytes means all six matched. A null or
		 * short array throws, which is caught and gives false. For example, two MACs that differ
		 * only in their last byte return false.
		 */
		boolean CompareMAC(byte[] a,  byte[] b) {
			boolean result = false;
			try {
				for(int i = 0; i < 6; i++) {
					if(a[i] != b[i] )
						break;

					if((i == 5) && (a[i] == b[i])) {
						result = true;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			log.print("[CompareMAC] CompareMAC return "+result);
			return result;
		}
		/**
		 * Decodes a request laid out as: seq at offset 0, cmd at 1–2, model at 3–4, then the
		 * command's fields from offset 5. PACKET_SET, for example, has MAC 5–10, dhcp 11, IP
		 * 12–15, mask 16–19, gateway 20–23 and desc 24–53. Fields of other structs keep their
		 * values from earlier packets.
		 */
		void getData(byte[] pData) {
			try {
				log.print("[Provisioning:getData] ");
				log.print("[Provisioning:getData] Start!");
				byte[] byBuffer2 = new byte[4];
				byte[] buffer = new byte[2];
				// Reset so that the OR steps below build the value from zero rather than from the
				// previous packet's value.
				m_nValue = 0;

				// SEQ
				System.arraycopy(pData, 0, byBuffer2, 0, 1);
				m_pPacket.head.seq = DBParser.ByteToInt(byBuffer2);
				log.print("[Provisioning:getData] SEQ : "+m_pPacket.head.seq);

				// CMD
				System.arraycopy(pData, 1, byBuffer2, 0, 2);
				m_pPacket.head.cmd = DBParser.ByteToInt(byBuffer2);
				log.print("[Provisioning:getData] CMD : "+cmdName(m_pPacket.head.cmd));

				// MODEL ID
				System.arraycopy(pData, 3, byBuffer2, 0, 2);
				m_pPacket.head.model_id = DBParser.ByteToInt(byBuffer2);
				log.print("[Provisioning:getData] MODEL ID : "+String.format("%X", m_pPacket.head.model_id));

				switch(m_pPacket.head.cmd) {
				case 50000 : // PACKET_FIND
					break;

				case 40000 :
				case 40001 :
				case 40002 :
				case 40003 : // PACKET_GETVERSION
				case 40004 :
				case 40009 : // PACKET_RUNSLEEP
				case 40010 : // PACKET_RUNREBOOT
				case 40011 : // PACKET_RUNRESET
				case 40012 : // PACKET_RUNFACTORY
				case 40013 : // PACKET_DRAWEND
				case 50001 : // PACKET_VERIFY
					System.arraycopy(pData, 5, m_pPacket.details.mac, 0, 6);
					log.print("[Provisioning:getData] details.mac : "+DBParser.getMACID(m_pPacket.details.mac));
					break;
				case 50002 : // PACKET_SET
					System.arraycopy(pData, 5, m_pPacket.details.mac, 0, 6);
					log.print("[Provisioning:getData] details.mac : "+DBParser.getMACID(m_pPacket.details.mac));

					// DHCP
					System.arraycopy(pData, 11, byBuffer2, 0, 1);
					m_pPacket.details.dhcp = DBParser.ByteToInt(byBuffer2);
					log.print("[Provisioning:getData] details.dhcp : "+m_pPacket.details.dhcp);

					// IP
					System.arraycopy(pData, 12, byBuffer2, 0, 4);
					m_pPacket.details.ip = DBParser.ByteToInt(byBuffer2);
					log.print("[Provisioning:getData] details.ip : "+DBParser.getIPAddress(m_pPacket.details.ip));

					System.arraycopy(pData, 16, byBuffer2, 0, 4);
					m_pPacket.details.nm = DBParser.ByteToInt(byBuffer2);
					log.print("[Provisioning:getData] details.nm : "+DBParser.getIPAddress(m_pPacket.details.nm));

					System.arraycopy(pData, 20, byBuffer2, 0, 4);
					m_pPacket.details.gw = DBParser.ByteToInt(byBuffer2);
					log.print("[Provisioning:getData] details.gw : "+DBParser.getIPAddress(m_pPacket.details.gw));

					// desc is cleared before the copy, even though the copy overwrites all 30
					// bytes.
					DBParser.memset(m_pPacket.details.desc, 30);
					System.arraycopy(pData, 24, m_pPacket.details.desc, 0, 30);
					log.print("[Provisioning:getData] details.desc : "+DBParser.ByteToString(m_pPacket.details.desc));
					break;

				case 50004 : // PACKET_GETDNS
					System.arraycopy(pData, 5, m_pPacket.dns_req.mac, 0, 6);
					log.print("[Provisioning:getData] dns_req.mac : "+DBParser.getMACID(m_pPacket.dns_req.mac));
					break;
				case 50005 : // PACKET_SETDNS
					System.arraycopy(pData, 5, m_pPacket.dns_details.mac, 0, 6);
					log.print("[Provisioning:getData] dns_details.mac : "+DBParser.getMACID(m_pPacket.dns_details.mac));

					System.arraycopy(pData, 11, byBuffer2, 0, 4);
					m_pPacket.dns_details.dns1 = DBParser.ByteToInt(byBuffer2);
					log.print("[Provisioning:getData] dns_details.dns1 : "+DBParser.getIPAddress(m_pPacket.dns_details.dns1));

					System.arraycopy(pData, 15, byBuffer2, 0, 4);
					m_pPacket.dns_details.dns2 = DBParser.ByteToInt(byBuffer2);
					log.print("[Provisioning:getData] dns_details.dns2 : "+DBParser.getIPAddress(m_pPacket.dns_details.dns2));
					break;
				case 40014 : // PACKET_SETDISCOVERY
				case 40005 : // PACKET_SETDISPLAY
				case 40006 : // PACKET_SETSPEAKER
				case 40007 : // PACKET_RUNCAMERA
				case 40008 : // PACKET_RUNSENSOR
					System.arraycopy(pData, 5, m_pPacket.details.mac, 0, 6);
					log.print("[Provisioning:getData] details.mac : "+DBParser.getMACID(m_pPacket.details.mac));

					System.arraycopy(pData, 11, buffer, 0, 2);
					if(m_pPacket.head.cmd == 40005) {
						log.print("[Provisioning:getData] buffer[0]:"+buffer[0]);
						log.print("[Provisioning:getData] buffer[1]:"+buffer[1]);
					}
					// Builds a little-endian 16-bit value. Bytes 0x2C, 0x01 give 300. The mask on
					// the high byte removes sign extension: (byte)0x80 is -128, and -128 << 8
					// masked with 0xFF00 is 0x8000.
					m_nValue |= (buffer[0]&0xFF);
					m_nValue |= (buffer[1]<<8)&0xFF00;

					if(m_pPacket.head.cmd == 40014)
						log.print("[Provisioning:getData] Discovery Value : "+m_nValue);
					else if(m_pPacket.head.cmd == 40005)
						log.print("[Provisioning:getData] Bright Value : "+m_nValue);
					else if(m_pPacket.head.cmd == 40006)
						log.print("[Provisioning:getData] Speaker Value : "+m_nValue);
					else if(m_pPacket.head.cmd == 40007)
						log.print("[Provisioning:getData] Camera Run/Stop Value : "+m_nValue);
					else if(m_pPacket.head.cmd == 40008)
						log.print("[Provisioning:getData] Sensor Run/Stop Value : "+m_nValue);
					break;
				default :
					break;
				}
				log.print("[Provisioning] [getData] End!");

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Writes seq, cmd, model ID, MAC, IP and desc in that order. It stops at the first
		 * boundary reached: 1, 3, 5, 11, 15 or 45 bytes, so a request for 15 bytes ends after the
		 * IP. The buffer is zeroed first, so bytes past the written fields are 0. It returns
		 * m_byTxBuffer itself, not a copy.
		 */
		byte[] setData(int nDataLen) {
			int pos = 0;
			byte[] bret = null;
			log.print("[Provisioning:setData] Start!");

			DBParser.memset(m_byTxBuffer, 4096);

			bret = m_byTxBuffer;
			// Seq
			log.print("[Provisioning:setData] m_pPacket.head.seq:"+m_pPacket.head.seq);
			// Each field takes the first 1, 2 or 4 bytes of DBParser.IntToByte2's output, so the
			// byte order on the wire is whatever that helper produces.
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.seq), 0, m_byTxBuffer, pos, 1);
			pos += 1;
			if(1 >= nDataLen)
				return bret;

			// CMD
			log.print("[Provisioning:setData] m_pPacket.head.cmd:"+m_pPacket.head.cmd);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.cmd), 0, m_byTxBuffer, pos, 2);
			pos += 2;
			if(3 >= nDataLen)
				return bret;

			// MODEL ID
			log.print("[Provisioning:setData] m_pPacket.head.model_id:"+m_pPacket.head.model_id);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.model_id), 0, m_byTxBuffer, pos, 2);
			pos += 2;
			if(5 >= nDataLen)
				return bret;

			log.print("[Provisioning:setData] m_pPacket.find_ret.mac:"+DBParser.getMACID(m_pPacket.find_ret.mac));
			// MAC
			System.arraycopy(m_pPacket.find_ret.mac, 0, m_byTxBuffer, pos, 6);
			pos += 6;
			if(11 >= nDataLen)
				return bret;

			log.print("[Provisioning:setData] m_pPacket.find_ret.ip:"+DBParser.getIPAddress(m_pPacket.find_ret.ip));
			// IP
			System.arraycopy(DBParser.IntToByte2((int)m_pPacket.find_ret.ip), 0, m_byTxBuffer, pos, 4);
			pos += 4;
			if(15 >= nDataLen)
				return bret;

			log.print("[Provisioning:setData] m_pPacket.find_ret.desc:"+DBParser.ByteToString(m_pPacket.find_ret.desc));

			System.arraycopy(m_pPacket.find_ret.desc, 0, m_byTxBuffer, pos, 30);
			if(15 >= nDataLen)
				return bret;

			log.print("[Provisioning:setData] End!");
			return bret;
		}

		/**
		 * Builds a verify or set reply from the details struct, stopping at the first boundary
		 * reached: 1, 3, 5, 11, 12, 16, 20, 24 or 54 bytes. A length of 5 gives a header-only
		 * acknowledgement, and 54 gives the full record with desc. The result is m_byTxBuffer
		 * itself.
		 */
		byte[] setVerifyData(int nDataLen) {
			int pos = 0;
			byte[] bret = null;
			log.print("[Provisioning:setVerifyData] Start! : nDataLen:"+nDataLen);

			DBParser.memset(m_byTxBuffer, 4096);

			bret = m_byTxBuffer;
			// Seq
			log.print("[Provisioning:setVerifyData] m_pPacket.head.seq:"+m_pPacket.head.seq);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.seq), 0, m_byTxBuffer, pos, 1);
			pos += 1;
			if(1 >= nDataLen)
				return bret;

			// CMD
			log.print("[Provisioning:setVerifyData] m_pPacket.head.cmd:"+m_pPacket.head.cmd);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.cmd), 0, m_byTxBuffer, pos, 2);
			pos += 2;
			if(3 >= nDataLen)
				return bret;

			// MODEL ID
			log.print("[Provisioning:setVerifyData] m_pPacket.head.model_id:"+m_pPacket.head.model_id);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.model_id), 0, m_byTxBuffer, pos, 2);
			pos += 2;
			if(5 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] details.mac:"+DBParser.getMACID(m_pPacket.details.mac));
			// MAC
			System.arraycopy(m_pPacket.details.mac, 0, m_byTxBuffer, pos, 6);
			pos += 6;
			if(11 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] m_pPacket.details.dhcp:"+m_pPacket.details.dhcp);
			// DHCP
			System.arraycopy(DBParser.IntToByte2(m_pPacket.details.dhcp), 0, m_byTxBuffer, pos, 1);
			pos += 1;
			if(12 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] m_pPacket.details.ip:"+m_pPacket.details.ip);
			// IP
			System.arraycopy(DBParser.IntToByte2((int)m_pPacket.details.ip), 0, m_byTxBuffer, pos, 4);
			pos += 4;
			if(16 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] m_pPacket.details.nm:"+m_pPacket.details.nm);
			// NM
			System.arraycopy(DBParser.IntToByte2((int)m_pPacket.details.nm), 0, m_byTxBuffer, pos, 4);
			pos += 4;
			if(20 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] m_pPacket.details.gw:"+m_pPacket.details.gw);
			// GW
			System.arraycopy(DBParser.IntToByte2((int)m_pPacket.details.gw), 0, m_byTxBuffer, pos, 4);
			pos += 4;
			if(24 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] m_pPacket.details.desc:"+DBParser.ByteToString(m_pPacket.details.desc));
			System.arraycopy(m_pPacket.details.desc, 0, m_byTxBuffer, pos, 30);
			if(54 >= nDataLen)
				return bret;

			log.print("[Provisioning:setVerifyData] End!");
			return bret;
		}

		/**
		 * Builds the DNS reply from dns_details, stopping at the first boundary reached: 1, 3, 5,
		 * 11, 15 or 19 bytes. With 19, the MAC is followed by dns1 and then dns2.
		 */
		byte[] setDNSData(int nDataLen) {
			int pos = 0;
			byte[] bret = null;
			log.print("[Provisioning:setData] Start!");

			DBParser.memset(m_byTxBuffer, 4096);

			bret = m_byTxBuffer;
			// Seq
			log.print("[Provisioning:setData] m_pPacket.head.seq:"+m_pPacket.head.seq);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.seq), 0, m_byTxBuffer, pos, 1);
			pos += 1;
			if(1 >= nDataLen)
				return bret;

			// CMD
			log.print("[Provisioning:setData] m_pPacket.head.cmd:"+m_pPacket.head.cmd);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.cmd), 0, m_byTxBuffer, pos, 2);
			pos += 2;
			if(3 >= nDataLen)
				return bret;

			// MODEL ID
			log.print("[Provisioning:setData] m_pPacket.head.model_id:"+m_pPacket.head.model_id);
			System.arraycopy(DBParser.IntToByte2(m_pPacket.head.model_id), 0, m_byTxBuffer, pos, 2);
			pos += 2;
			if(5 >= nDataLen)
				return bret;

			// MAC
			System.arraycopy(m_pPacket.dns_details.mac, 0, m_byTxBuffer, pos, 6);
			pos += 6;
			if(11 >= nDataLen)
				return bret;

			// DNS1
			System.arraycopy(DBParser.IntToByte2((int)m_pPacket.dns_details.dns1), 0, m_byTxBuffer, pos, 4);
			pos += 4;
			if(15 >= nDataLen)
				return bret;

			// DNS2
			System.arraycopy(DBParser.IntToByte2((int)m_pPacket.dns_details.dns2), 0, m_byTxBuffer, pos, 4);
			pos += 4;
			if(19 >= nDataLen)
				return bret;

			log.print("[Provisioning:setData] End!");
			return bret;
		}

		/**
		 * File handle opened anew by each FileRead or FileWrite call and closed in their finally
		 * blocks, so it is null between calls.
		 */
		RandomAccessFileEX is;
		/**
		 * Opens ProvDesc.dat in the internal data directory for reading and writing. On its first
		 * call, URC models first run chmod on the file through Runtime.exec, wait 300 ms, then
		 * destroy the process. m_bChmod is set even for other models, so the check happens only
		 * once. Returns false if opening throws.
		 */
		boolean FileOpen() {
			boolean ret = true;
			try {
				if(!m_bChmod) {
					if(TCCore.MODEL.bIsURCModel) {
						String cmdChmod = " chmod 777 " + StorageHelper.getInternalDataDir()+"/ProvDesc.dat";
						Process chmod = Runtime.getRuntime().exec(cmdChmod);
						try {
							Thread.sleep(300);
						} catch(Exception e) {
							e.printStackTrace();
						}
						chmod.destroy();
					}
					m_bChmod = true;
				}
				is = new RandomAccessFileEX(StorageHelper.getInternalDataDir()+"/ProvDesc.dat","rw");
			} catch(Exception e) {
				ret = false;
				log.e("[OShortcutsActivity:FileOpen] Exception Message : "+e.getMessage());
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Each call opens a new handle positioned at the start of the file, so the 30-byte desc
		 * overwrites the start of the file. Returns false when the file cannot be opened or
		 * written.
		 */
		boolean FileWrite(byte[] byDesc) {
			boolean ret = true;
			if(!FileOpen())
				return false;

			try {
				is.write(byDesc);
				is.close();
			} catch(Exception e) {
				e.printStackTrace();
				ret = false;
			} finally {
				try {
					is.close();
					is = null;
					m_bChmod = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		/**
		 * Fills up to 30 bytes of byDesc from the start of the file and returns true unless the
		 * read reports end of file or throws. An empty or missing file gives false, and callers
		 * then use the model label. A short file gives true with the remaining bytes of byDesc
		 * left as they were.
		 */
		boolean FileRead(byte[] byDesc) {
			boolean ret = false;

			try {
				if(!FileOpen())
					return ret;

				int pos = 0;

				pos = is.read(byDesc, 0, 30);
				if( -1 == pos) {
					if(null != is) {
						is.close();
						is = null;
						log.print("[Provisioning:FileRead] is = null");
					}
					return ret;
				}

				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			} finally {
				try {
					if(null != is) {
						is.close();
						is = null;
						log.print("[Provisioning:FileRead] is = null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}

		/**
		 * Names only the 5000x provisioning codes for log lines; any other code, including the
		 * 400xx controls, gives an empty string.
		 */
		String cmdName(int cmdValue) {
			String retName = "";
			switch(cmdValue) {
			case 50000 : retName = "PACKET_FIND";  break;
			case 50001 : retName = "PACKET_VERIFY";  break;
			case 50002 : retName = "PACKET_SET"; break;
			case 50003 : retName = "PACKET_ACK";  break;
			case 50004 : retName = "PACKET_GETDNS";  break;
			case 50005 : retName = "PACKET_SETDNS";  break;
			default : break;
			}
			return retName;
		}
	}

	/**
	 * UDP receiver for framed commands. Each frame has: byte 0 version or sequence, bytes 1–2 a
	 * little-endian size equal to payload length + 3, bytes 3–4 a little-endian command, byte 5
	 * zero, then the payload from offset 6. The receive thread passes every valid frame through
	 * OnRecvUDP to TCCore.OnSocketCommand_BSS. SendPacketUDP builds frames and can wait for the
	 * receive thread to raise m_bAck or m_bNAck.
	 */
	public class CRecvServerSock {
		private static final Logger log = new Logger("CRecvServerSock", Logger.Levels.INFO);

		ITCData.Packet_Info m_pPacket = new ITCData.Packet_Info();
		TCCore m_pMain = null;
		/**
		 * The receive thread sets these three flags, and SendPacketUDP clears them before each
		 * send and then polls them, which links a send to the next datagram that arrives.
		 */
		boolean m_bNAck = false;
		boolean m_bAck = false;
		boolean m_bRxValid = false;
		/**
		 * Six header bytes. The size field counts payload + 3, so a frame of length n carries n -
		 * 6 payload bytes and declares a size of n - 3.
		 */
		final int HEADER_SIZE = 6;
		final int PACKET_VERSION = 1;
		boolean m_bShutdownAcceptThread = false;
		int m_dwPort = 0;
		public final static int RECV_TIMEOUT = 1;

		CReceiverSock m_pReceiverSock;

		public CRecvServerSock(CReceiverSock pReceiverSock) {
			m_pReceiverSock = pReceiverSock;
			m_pMain = TCApp.getInstance().getTCCore();
		}

		DatagramSocket m_hSocket = null;
		WorkRAcceptThread tAcceptThread;
		DatagramPacket m_pReceivePacket;
		DatagramPacket m_pSendPacket;

		/**
		 * The receive has a 2000 ms timeout, so the loop would notice the flag within about two
		 * seconds; closing the socket ends a pending receive at once.
		 */
		public void DestroySocket() {
			try {
				m_bShutdownAcceptThread = true;
				
				log.print("[CRecvServerSock] DestroySocket() m_hSocket.close()");
				m_hSocket.disconnect();
				m_hSocket.close();
				m_hSocket = null;
				Thread.sleep(200);
			}catch (Exception e) {
				log.e("[CRecvServerSock] Exception "+e.getMessage());
			}
		}

		public boolean CreateServerSocket(int dwPort) {
			try {
				log.print("[CRecvServerSock] [CreateServerSocket] Step 5 ");
				m_hSocket = new DatagramSocket(dwPort);
				log.print("[CRecvServerSock] [CreateServerSocket] Step 7 ");

				// With this timeout, receive throws SocketTimeoutException after two silent
				// seconds. WorkAccept catches it and loops, which lets the shutdown flag and the
				// null socket be checked regularly.
				int nTimeout = 2000;
				m_hSocket.setSoTimeout(nTimeout);
				
				log.print("[CRecvServerSock] [CreateServerSocket] ServerSocket Created!! PORT:" + dwPort);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			tAcceptThread = new ITCSocket.CRecvServerSock.WorkRAcceptThread(ITCSocket.CRecvServerSock.this);

			Thread thread = new Thread(tAcceptThread);
			thread.setName("Receiving Thread");
			thread.start();
			return true;
		}

		class WorkRAcceptThread implements Runnable {
			CRecvServerSock m_pServerSocket;

			public WorkRAcceptThread(CRecvServerSock pServerSocket) {
				m_pServerSocket = pServerSocket;
			}

			@Override
			public void run() {
				m_pServerSocket.ThreadFunc_WorkAccept();
			}

			public void ThreadSuspend() {
				log.print("[ThreadSuspend:CServerSocket] WorkAcceptThread Stop!!");
			}
		}

		public void ThreadFunc_WorkAccept() {
			WorkAccept();
		}

		/**
		 * Receives datagrams until shutdown or until m_hSocket becomes null. It records each
		 * sender's port in TCCore.m_szBSSRecvPort, which SendReturn later uses as the reply port,
		 * and passes non-empty datagrams to OnRecvUDP without a destination IP.
		 */
		public void WorkAccept() {
			byte[] byBuffer = new byte[m_byRxBuffer.length];

			m_pReceivePacket = new DatagramPacket(byBuffer, byBuffer.length);
			while (!m_bShutdownAcceptThread) {
				try {
					log.print("[CRecvServerSock] [WorkAccept] receive wait!");

					DBParser.memset(byBuffer, m_byRxBuffer.length);

					if(null == m_hSocket)
						break;

					m_hSocket.receive(m_pReceivePacket);

					int nRecvLen = m_pReceivePacket.getLength();
					// The sender's port is stored before the shutdown check, so even a datagram
					// received during shutdown updates the reply port.
					m_pMain.m_szBSSRecvPort = m_pReceivePacket.getPort();

					if (m_bShutdownAcceptThread)
						break;

					log.print("[CRecvServerSock] [WorkAccept] m_hSocket.receive End m_recvPort:" + m_pMain.m_szBSSRecvPort);

					if (nRecvLen > 0) {
						// getData returns the array the packet was built on, so byBuffer still
						// refers to the buffer that is cleared at the top of the loop.
						byBuffer = m_pReceivePacket.getData();
						OnRecvUDP(byBuffer, nRecvLen, null);
					}
				
					Thread.sleep(10);
				} catch (Exception e) {
					continue;
				}
			}
			log.print("[CRecvServerSock] [WorkAccept] End");
		}

		byte[] m_byRxBuffer = new byte[4096];
		/**
		 * Returns -1 for a frame shorter than the header or one whose declared size exceeds its
		 * data; otherwise it returns 1. For example, the 8 bytes 01 05 00 34 12 00 AA BB give size
		 * 5, command 0x1234 and 2 payload bytes, so OnSocketCommand_BSS receives (0x1234, AA BB,
		 * 2).
		 */
		public int OnRecvUDP(byte[] pData, int nDataLen, String szDestIP) {
			if (HEADER_SIZE > nDataLen) {
				log.print("[CRecvServerSock:OnRecvUDP] Connection.cpp: static int CConnReceiverBSS::OnRecv: Assertion `(6) <= nDataLen = "
								+nDataLen+"failed.");
				return -1;
			}
			int wSize = 0;
			int wCmd = 0;
			byte bySeq = 0;

			log.print("[CRecvServerSock:OnRecvUDP] nDataLen:"+nDataLen);

			DBParser.memset(m_byRxBuffer, 4096);

			int pos = 0;

			bySeq = pData[pos++];

			int s_value =0;
			int up = 0;
			int down = 0;

			// Java bytes are signed, so adding 256 turns -128..-1 back into 128..255 before the
			// bytes are combined; 0xFF becomes 255 instead of -1.
			down = (int)pData[pos++];
			if(down<0) down += 256;
			up = (int)pData[pos++];
			if(up<0) up += 256;

			s_value = down | (up<<8);
			wSize = s_value;

			int c_value = 0;
			int c_up = 0;
			int c_down = 0;
			c_down = (int)pData[pos++];
			if(c_down<0) c_down += 256;
			c_up = (int)pData[pos++];
			if(c_up<0) c_up += 256;
			c_value = c_down | (c_up<<8);
			wCmd = c_value;

			log.print("[CRecvServerSock:OnRecvUDP] wCmd:"+wCmd);

			int nSizeCheck = (nDataLen - HEADER_SIZE);
			// Rejects a frame whose declared size is larger than its payload + 3. For example, an
			// 8-byte datagram (2 payload bytes) declaring size 9 is dropped.
			if ((nSizeCheck + 3) < wSize) {
				log.print("[CRecvServerSock:OnRecvUDP]- <<Packet Error!!!>> - SEQ="+bySeq+", Size="+wSize+", CMD="+wCmd+", DataSize="+nSizeCheck);
				return -1;
			}

			// A declared size under 3 is replaced with nDataLen - 3, which makes wSize - 3 equal
			// to the payload actually received; an 8-byte datagram gives 5.
			if (3 > wSize) {
				wSize = nDataLen - 3;
			}

			// Command 0xFFFE is a negative acknowledgement; it only raises m_bNAck and is not
			// passed on.
			if (0xFFFE == wCmd) {
				m_bNAck = true;
			} else {
				if (wSize < 3) {
					log.print("RC.exe: Connection.cpp:[CRecvServerSock:OnRecv] failed Assertion wSize:"+wSize+" nDataLen:"+nDataLen);
					return -1;
				}
				m_bAck = true;
				// With no payload the buffer stays zeroed, but the command is still passed on with
				// length wSize - 3.
				if (nSizeCheck > 0) { //Recv
					m_bRxValid = true;

					if (null != pData) {
						System.arraycopy(pData, 6, m_byRxBuffer, 0, wSize - 3);
					}
				}

				// The array passed on is m_byRxBuffer itself, which the next OnRecvUDP call clears
				// and refills.
				m_pMain.OnSocketCommand_BSS(wCmd, m_byRxBuffer, (wSize-3), szDestIP);
			}
			return 1;
		}

		/**
		 * Builds the frame, sends it and optionally waits for an answer. With nDataLen 2 and
		 * command 0x1234 the 8 bytes sent are 01 05 00 34 12 00 followed by the payload. When
		 * m_bResStart is true the frame goes to TCCore's m_szBSIP at the last recorded sender
		 * port; otherwise it goes to strIP on port 61710. Returns false on a send failure, a
		 * timeout or a NACK.
		 */
		public boolean SendPacketUDP(int wCmd, byte[] pData, int nDataLen,
				boolean bResponseReq, int nWaitTime, boolean m_bResStart, String strIP) {
			// Flags are cleared first so that an acknowledgement left over from an earlier
			// exchange is not taken as the answer to this one.
			m_bAck = false;
			m_bNAck = false;
			m_bRxValid = false;

			byte[] sendBuffer = new byte[4096];
			int dataLen = nDataLen + 3;

			sendBuffer[0] = (byte)PACKET_VERSION;

			sendBuffer[1] = (byte)(dataLen&0xFF);
			sendBuffer[2] = (byte)((dataLen&0xFF00) >> 8);

			sendBuffer[3] = (byte)(wCmd&0xFF);
			sendBuffer[4] = (byte)((wCmd&0xFF00) >> 8);

			sendBuffer[5] = 0;

			if(null != pData)
				System.arraycopy(pData, 0, sendBuffer, 6, nDataLen);

			log.print("[CRecvServerSock:SendPacketUDP]\t\t\tSendPacketUDP:"+wCmd);

			if(true == m_bResStart) {
				if(-1 == SendReturn(sendBuffer, nDataLen+HEADER_SIZE) )
				{
					log.print("[CRecvServerSock:SendPacketUDP] SendPacketUDP Send Error ");
					return false;
				}
			} else {
				if( -1 == Send(strIP, 61710, sendBuffer, nDataLen+HEADER_SIZE))
				{
					log.print("[CRecvServerSock:SendPacketUDP]-Send Fail");
					return false;
				}
			}

			// Wait for the response packet
			if(true == bResponseReq) {
				try {
					// The wait is counted in 10 ms steps. For nWaitTime 500, nCnt can reach 50
					// before the 51st check gives up, about 510 ms in all. Any non-NACK frame the
					// receive thread handles in that time counts as the acknowledgement.
					nWaitTime /= 10;
					int nCnt = 0;
					while (m_bAck == false && m_bNAck == false) {
						if(nWaitTime < nCnt) {
							log.print("[CRecvServerSock:SendPacketUDP] 309 UDP nWaitTime Over :" + nCnt);
							return false;
						}

						Thread.sleep(10);
						nCnt++;
					}
				} catch(Exception e) {
					log.e("[CRecvServerSock:SendPacketUDP] SendPacketUDP Exception Message : "+e.getMessage());
					e.printStackTrace();
				}
			}

			// Without bResponseReq this still returns false if a NACK arrived between the send and
			// this check.
			if (true == m_bNAck) {
				log.print("[CRecvServerSock:SendPacketUDP] \t\t\tNACK_UDP");
				return false;
			}

			return true;
		}

		/**
		 * Returns nLen on success and -1 if the address lookup or the send throws.
		 */
		public int SendReturn(byte[] byPacket, int nLen) {
			int nRet = nLen;
			try {
				log.print("[CRecvServerSock:SendReturn] Send Port:" + m_pMain.m_szBSSRecvPort + " IP:" + m_pMain.m_szBSIP);
				InetAddress SendTrgtAddress = InetAddress.getByName(m_pMain.m_szBSIP);
				DatagramPacket sendPacket = new DatagramPacket(byPacket, nLen, SendTrgtAddress, m_pMain.m_szBSSRecvPort);
				log.print("[CRecvServerSock:SendReturn]  \t\t\t\t\t\t\t\tSend UDP Packet");
				m_hSocket.send(sendPacket);
			} catch(Exception e) {
				nRet = -1;
				log.e("[CRecvServerSock:SendReturn]  Exception Message : "+e.getMessage());
				e.printStackTrace();
			}
			return nRet;
		}

		/**
		 * Returns nLen on success. On failure it closes the socket and sets m_hSocket to null, so
		 * the receive loop stops at its null check and later sends fail with -1.
		 */
		public int Send(String szIP, int port, byte[] byPacket, int nLen) {
			int nRet = nLen;
			try {
				InetAddress SendTrgtAddress = InetAddress.getByName(szIP);
				DatagramPacket sendPacket = new DatagramPacket(byPacket, nLen, SendTrgtAddress, port);
				m_hSocket.send(sendPacket);
			} catch(Exception e) {
				nRet = -1;
				log.e("[CRecvServerSock:SendReturn] Send Exception Message : "+e.getMessage());
				e.printStackTrace();
				m_hSocket.close();
				m_hSocket = null;
				e.printStackTrace();
			}
			return nRet;
		}
	}


	/**
	 * Same framing and acknowledgement rules as CRecvServerSock, but on a multicast socket that
	 * joins a fixed group. Frames are passed to TCCore.OnSocketCommand_Var, which takes no
	 * destination IP. Create and destroy are synchronized with each other.
	 */
	public class CRecvServerSockVar {
		private static final Logger log = new Logger("CRecvServerSockVar", Logger.Levels.INFO);

		ITCData.Packet_Info m_pPacket = new ITCData.Packet_Info();
		TCCore m_pMain = null;
		boolean m_bNAck = false;
		boolean m_bAck = false;
		boolean m_bRxValid = false;
		final int HEADER_SIZE = 6;
		final int PACKET_VERSION = 1;
		boolean m_bShutdownAcceptThread = false;
		int m_dwPort = 0;
		public final static int RECV_TIMEOUT = 1;

		CVariableSock m_pReceiverSock;

		public CRecvServerSockVar(CVariableSock pReceiverSockVar) {
			m_pReceiverSock = pReceiverSockVar;
			m_pMain = TCApp.getInstance().getTCCore();
		}

		MulticastSocket m_hSocket = null;
		InetAddress groupAddress = null; // multicast group joined by the socket
		VarWorkRAcceptThread tAcceptThread;
		DatagramPacket m_pReceivePacket;
		DatagramPacket m_pSendPacket;

		/**
		 * Synchronized with CreateServerSocket, so a teardown cannot run in the middle of
		 * creation. The group is left before the socket is closed; if the socket was never
		 * created, the first call throws and the exception is logged.
		 */
		synchronized public void DestroySocket() {
			try {
				m_bShutdownAcceptThread = true;
				
				log.print("[CRecvServerSockVar] DestroySocket() m_hSocket.close()");
				// Multicast
				m_hSocket.disconnect();
				m_hSocket.leaveGroup(groupAddress);

				m_hSocket.close();
				m_hSocket = null;
				Thread.sleep(200);
			}catch (Exception e) {
				log.e("[CRecvServerSockVar] Exception "+e.getMessage());
			}
		}

		/**
		 * Binds the port, joins the multicast group and sets a 1000 ms receive timeout. Any
		 * failure returns false without starting a thread. Otherwise a thread running WorkAccept
		 * is started.
		 */
		synchronized public boolean CreateServerSocket(int dwPort) {
			try {
				log.print("[CRecvServerSockVar:CreateServerSocket] Step 5 ");
				m_hSocket = new MulticastSocket(dwPort);
				String inetAdd = "239.255.95.91";
				log.print("[CRecvServerSockVar:CreateServerSocket] Step 7 ");
				groupAddress = InetAddress.getByName(inetAdd);
				m_hSocket.joinGroup(groupAddress);

				int nTimeout = 1000;
				m_hSocket.setSoTimeout(nTimeout);

				log.print("[CRecvServerSockVar:CreateServerSocket] ServerSocket Created!! PORT:" + dwPort);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			tAcceptThread = new VarWorkRAcceptThread(ITCSocket.CRecvServerSockVar.this);

			Thread thread = new Thread(tAcceptThread);
			thread.setName("Receiving Thread");
			thread.start();
			return true;
		}

		class VarWorkRAcceptThread implements Runnable {
			CRecvServerSockVar m_pServerSocket;

			public VarWorkRAcceptThread(CRecvServerSockVar pServerSocket) {
				m_pServerSocket = pServerSocket;
			}

			@Override
			public void run() {
				m_pServerSocket.ThreadFunc_WorkAccept();
			}

			public void ThreadSuspend() {
				log.print("[ThreadSuspend:CServerSocketVar] WorkAcceptThread Stop!!");
			}
		}

		public void ThreadFunc_WorkAccept() {
			WorkAccept();
		}

		/**
		 * Same loop as CRecvServerSock.WorkAccept, except that the sender's port is not recorded.
		 * The one-second timeout makes the loop re-check the shutdown flag and the null socket at
		 * least once a second.
		 */
		public void WorkAccept() {
			byte[] byBuffer = new byte[m_byRxBuffer.length];

			m_pReceivePacket = new DatagramPacket(byBuffer, byBuffer.length);
			while (!m_bShutdownAcceptThread) {
				try {
					DBParser.memset(byBuffer, m_byRxBuffer.length);

					if(null == m_hSocket)
						break;

					m_hSocket.receive(m_pReceivePacket);

					int nRecvLen = m_pReceivePacket.getLength();

					if (m_bShutdownAcceptThread)
							break;

					log.print("[CRecvServerSockVar:WorkAccept] m_hSocket.receive End. nRecvLen:" + nRecvLen);

					if (nRecvLen > 0) {
						byBuffer = m_pReceivePacket.getData();
						OnRecvUDP(byBuffer, nRecvLen, null);
					}

					Thread.sleep(10);
				} catch (Exception e) {
					continue;
				}
			}
			log.print("[CRecvServerSockVar:WorkAccept] End");
		}

		byte[] m_byRxBuffer = new byte[4096];
		/**
		 * Applies the same size checks and NACK handling as CRecvServerSock.OnRecvUDP and returns
		 * -1 or 1 under the same rules.
		 */
		public int OnRecvUDP(byte[] pData, int nDataLen, String szDestIP) {
			if (HEADER_SIZE > nDataLen) {
				log.print("[CRecvServerSockVar:OnRecvUDP] Connection.cpp: static int CConnReceiverBSS::OnRecv: Assertion `(6) <= nDataLen = "
						+nDataLen+"failed.");
				return -1;
			}
			int wSize = 0;
			int wCmd = 0;
			byte bySeq = 0;

			log.print("[CRecvServerSockVar:OnRecvUDP] nDataLen:"+nDataLen);

			DBParser.memset(m_byRxBuffer, 4096);

			int pos = 0;

			bySeq = pData[pos++];

			int s_value =0;
			int up = 0;
			int down = 0;

			down = (int)pData[pos++];
			if(down<0) down += 256;
			up = (int)pData[pos++];
			if(up<0) up += 256;

			s_value = down | (up<<8);
			wSize = s_value;

			int c_value = 0;
			int c_up = 0;
			int c_down = 0;
			c_down = (int)pData[pos++];
			if(c_down<0) c_down += 256;
			c_up = (int)pData[pos++];
			if(c_up<0) c_up += 256;
			c_value = c_down | (c_up<<8);
			wCmd = c_value;

			log.print("[CRecvServerSockVar:OnRecvUDP] wCmd:"+wCmd);

			int nSizeCheck = (nDataLen - HEADER_SIZE);
			if ((nSizeCheck + 3) < wSize) {
				log.print("[CRecvServerSockVar:OnRecvUDP]- <<Packet Error!!!>> - SEQ="+bySeq+", Size="+wSize+", CMD="+wCmd+", DataSize="+nSizeCheck);
				return -1;
			}

			if (3 > wSize) {
				wSize = nDataLen - 3;
			}

			if (0xFFFE == wCmd) {
				m_bNAck = true;
			} else {
				if (wSize < 3) {
					log.print("[CRecvServerSockVar:OnRecv] failed Assertion wSize:"+wSize+" nDataLen:"+nDataLen);
					return -1;
				}
				m_bAck = true;
				if (nSizeCheck > 0) { //Recv
					m_bRxValid = true;

					if (null != pData) {
						System.arraycopy(pData, 6, m_byRxBuffer, 0, wSize - 3);
					}
				}

				// As on the other receiver, the command's data is passed in the shared
				// m_byRxBuffer, which the next frame clears.
				m_pMain.OnSocketCommand_Var(wCmd, m_byRxBuffer, (wSize-3));
			}
			return 1;
		}

		/**
		 * Builds and sends frames exactly like CRecvServerSock.SendPacketUDP. The reply path uses
		 * TCCore's m_szBSIP and m_szBSSRecvPort, which this class itself never updates.
		 */
		public boolean SendPacketUDP(int wCmd, byte[] pData, int nDataLen,
														boolean bResponseReq, int nWaitTime, boolean m_bResStart, String strIP) {
			m_bAck = false;
			m_bNAck = false;
			m_bRxValid = false;

			byte[] sendBuffer = new byte[4096];
			int dataLen = nDataLen + 3;

			sendBuffer[0] = (byte)PACKET_VERSION;

			sendBuffer[1] = (byte)(dataLen&0xFF);
			sendBuffer[2] = (byte)((dataLen&0xFF00) >> 8);

			sendBuffer[3] = (byte)(wCmd&0xFF);
			sendBuffer[4] = (byte)((wCmd&0xFF00) >> 8);

			sendBuffer[5] = 0;

			if(null != pData)
				System.arraycopy(pData, 0, sendBuffer, 6, nDataLen);

			log.print("[CRecvServerSockVar:SendPacketUDP]\t\t\tSendPacketUDP:"+wCmd);

			// Reply to the sender
			if(true == m_bResStart) {
				if(-1 == SendReturn(sendBuffer, nDataLen+HEADER_SIZE) )
				{
					log.print("[CRecvServerSockVar:SendPacketUDP] SendPacketUDP Send Error ");
					return false;
				}
			} else {
				if(-1 == Send(strIP, 61710, sendBuffer, nDataLen+HEADER_SIZE))
				{
					log.print("[CRecvServerSockVar:SendPacketUDP]-Send Fail");
					return false;
				}
			}

			// Wait for the response packet
			if(true == bResponseReq) {
				try {
					nWaitTime /= 10;
					int nCnt = 0;
					while (m_bAck == false && m_bNAck == false) {
						if(nWaitTime < nCnt) {
							log.print("[CRecvServerSockVar:SendPacketUDP] 309 UDP nWaitTime Over :" + nCnt);
							return false;
						}

						Thread.sleep(10);
						nCnt++;
					}
				} catch(Exception e) {
					log.e("[CRecvServerSockVar:SendPacketUDP] SendPacketUDP Exception Message : "+e.getMessage());
					e.printStackTrace();
				}
			}

			if (true == m_bNAck) {
				log.print("[CRecvServerSockVar:SendPacketUDP] \t\t\tNACK_UDP");
				return false;
			}

			return true;
		}

		public int SendReturn(byte[] byPacket, int nLen) {
			int nRet = nLen;
			try {
				log.print("[CRecvServerSockVar:SendReturn] Send Port:" + m_pMain.m_szBSSRecvPort + " IP:" + m_pMain.m_szBSIP);
				InetAddress SendTrgtAddress = InetAddress.getByName(m_pMain.m_szBSIP);
				DatagramPacket sendPacket = new DatagramPacket(byPacket, nLen, SendTrgtAddress, m_pMain.m_szBSSRecvPort);
				log.print("[CRecvServerSockVar:SendReturn]  \t\t\t\t\t\t\t\tSend UDP Packet");
				m_hSocket.send(sendPacket);
			} catch(Exception e) {
				nRet = -1;
				log.e("[CRecvServerSockVar:SendReturn]  Exception Message : "+e.getMessage());
				e.printStackTrace();
			}
			return nRet;
		}

		/**
		 * On failure this closes the multicast socket and sets m_hSocket to null, so WorkAccept
		 * ends at its null check.
		 */
		public int Send(String szIP, int port, byte[] byPacket, int nLen) {
			int nRet = nLen;
			try {
				InetAddress SendTrgtAddress = InetAddress.getByName(szIP);
				DatagramPacket sendPacket = new DatagramPacket(byPacket, nLen, SendTrgtAddress, port);
				m_hSocket.send(sendPacket);
			} catch(Exception e) {
				nRet = -1;
				log.e("[CRecvServerSockVar:SendReturn] Send Exception Message : "+e.getMessage());
				e.printStackTrace();
				m_hSocket.close();
				m_hSocket = null;
				e.printStackTrace();
			}
			return nRet;
		}
	}

	/**
	 * TCP server that accepts one client at a time. The accept thread admits a new connection only
	 * when no client is connected, or when the current client has been idle since its accept for
	 * at least 10 s. Each admitted client gets its own WorkRecv thread, which hands raw chunks to
	 * the ITCPInterface and, when it ends, closes the client and resets TCCore's download status.
	 */
	public class CServerSocket {
		private static final Logger log = new Logger("CServerSocket", Logger.Levels.INFO);

		private ITCPInterface m_pTcpInterface;
		private ServerSocket m_hSocket = null;
		private Socket m_hClientSocket = null;
		private WorkAcceptThread tAcceptThread;
		private WorkSvrRecvThread tSvrRecvThread;
		/**
		 * True once the current client has sent any data; it blocks replacement by a newer
		 * connection until that client's receive thread ends.
		 */
		private boolean isRecvCMD = false;
		/**
		 * Time of the last accepted client, used for the 10 s replacement window.
		 */
		private long lastAcceptTime = 0;
		
		private boolean m_bShutdownAcceptThread = false;
		private boolean m_bShutdownSRecvThread = false;
		private InputStream m_inputStream;
		private OutputStream m_outputStream;
		private int m_dwPort = 0;
		/**
		 * Counts read errors and is reset after each chunk that OnRecv accepts. More than 1000
		 * errors end the receive thread, and a value above 100 at exit closes the client. OnRecv
		 * returning -1 sets it to 200 to force that close.
		 */
		private int m_nErrCnt = 0;

		public final static int RECV_TIMEOUT = 1;

		public CServerSocket(ITCPInterface pTcpInterface) {
			m_pTcpInterface = pTcpInterface;
		}

		/**
		 * Closing the ServerSocket makes a pending accept throw, after which the accept loop sees
		 * its flag and ends; closing the client stream likewise ends a blocked read in WorkRecv.
		 */
		public void DestroySocket() {
			m_bShutdownAcceptThread = true;
			m_bShutdownSRecvThread = true;

			log.print("[DestroySocket] DestroySocket()");

			try {
				if (null != m_inputStream)
					m_inputStream.close();

				if (null != m_outputStream)
					m_outputStream.close();

				if (null != m_hClientSocket)
					m_hClientSocket.close();

				if (null != m_hSocket)
					m_hSocket.close();
			} catch (Exception e) {
				log.e("[DestroySocket] Exception "+e.getMessage());
				e.printStackTrace();
			}
		}

		public boolean CreateServerSocket(int dwPort) {
			if (null != m_hSocket) {
				DestroySocket();
			}

			try {
				log.print("[CreateServerSocket] ServerSocket Created!! Step1");
				m_hSocket = new ServerSocket();
				log.print("[CreateServerSocket] ServerSocket Created!! Step2");
				// Reuse must be set before bind to take effect; it lets the port be bound again
				// while an earlier connection on it is still closing.
				m_hSocket.setReuseAddress(true);
				log.print("[CreateServerSocket] ServerSocket Created!! Step3");
				m_hSocket.bind(new InetSocketAddress(dwPort));

				log.print("[CreateServerSocket] ServerSocket Created!! PORT:" + dwPort);
			} catch (Exception e) {
				log.e("[CreateServerSocket] Exception "+e.getMessage());
				return false;
			}

			tAcceptThread = new WorkAcceptThread(ITCSocket.CServerSocket.this);

			Thread thread = new Thread(tAcceptThread);
			thread.setName("CServerSocket-tAcceptThread");
			thread.start();
			return true;
		}

		class WorkSvrRecvThread implements Runnable {
			CServerSocket m_pServerSocket;

			public WorkSvrRecvThread(CServerSocket pServerSocket) {
				m_pServerSocket = pServerSocket;
			}

			@Override
			public void run() {
				m_pServerSocket.WorkRecv();
			}

			public void ThreadSuspend() {
				log.print("[ThreadSuspend] 85 WorkAcceptThread Stop!!");
			}
		}

		class WorkAcceptThread implements Runnable {
			CServerSocket m_pServerSocket;

			public WorkAcceptThread(CServerSocket pServerSocket) {
				m_pServerSocket = pServerSocket;
			}

			@Override
			public void run() {
				m_pServerSocket.ThreadFunc_WorkAccept();
			}

			public void ThreadSuspend() {
				log.print("[ThreadSuspend] 85 WorkAcceptThread Stop!!");
			}
		}

		public void ThreadFunc_WorkAccept() {
			WorkAccept();
		}

		public void ThreadFunc_WorkRecv() {
			WorkRecv();
		}

		/**
		 * For example, if client A was accepted at t = 0 and has sent nothing, client B connecting
		 * at t = 4 s is closed at once, while B connecting at t = 12 s closes A and takes its
		 * place. If A has sent any data, every newcomer is refused until A's receive thread ends.
		 */
		public void WorkAccept() {
			while (m_bShutdownAcceptThread == false && !Thread.interrupted())  {
				try {
					log.print("[Accelerator][WorkAccept] START");
					Socket newclient = m_hSocket.accept();
					log.e("[Accelerator] new accept!");
					if (m_hClientSocket != null) {
						log.e("[Accelerator] m_hClientSocket is not null");
						// A new client replaces the current one only after 10 s without received commands
						if ((System.currentTimeMillis() - lastAcceptTime >= 10000) && !isRecvCMD) {
							try {
								log.e("[Accelerator] case B.");
								m_nErrCnt = 0;
								m_inputStream.close();
								m_outputStream.close();
								m_hClientSocket.close();
								m_hClientSocket = null;
								m_inputStream = null;
								m_outputStream = null;
							} catch (Exception e) {
								log.e("[Accelerator][WorkRecv] Exception "+e.getMessage());
								e.printStackTrace();
							}
						} else {
							log.e("[Accelerator] case A. isRecvCMD : " + isRecvCMD + ", System.currentTimeMillis() - lastAcceptTime : " + (System.currentTimeMillis() - lastAcceptTime));
							newclient.close();
							continue;
						}
					}

					lastAcceptTime = System.currentTimeMillis();
					m_hClientSocket = newclient;
					// A read timeout of 0 lets WorkRecv block until data, end of stream or a
					// close.
					m_hClientSocket.setSoTimeout(0);
					m_inputStream = m_hClientSocket.getInputStream();
					m_outputStream = m_hClientSocket.getOutputStream();

					log.print("[Accelerator][WorkAccept] Thread Start! Client Accepted!! : " + m_hClientSocket);
					log.print("[Accelerator][WorkAccept] Target IP : " + m_hClientSocket.getInetAddress());

					// A new receive thread is started for each client; the previous thread notices
					// that m_hClientSocket changed and exits without closing the new client.
					tSvrRecvThread = new WorkSvrRecvThread(ITCSocket.CServerSocket.this);
					Thread thread = new Thread(tSvrRecvThread);
					thread.setName("CServerSocket-tSvrRecvThread");
					thread.start();
				} catch (Exception e) {
					log.e("[WorkAccept] Exception "+e.getMessage());
				}
			}
			log.print("[WorkAccept] End");
		}

		/**
		 * Keeps its own copies of the socket and stream, so it can tell when it has been replaced
		 * and keep reading from its own client. bClosed stays true only when the peer ended the
		 * stream; every other exit sets it to false.
		 */
		public void WorkRecv() {
			boolean bClosed = true;
			Socket hClientSocket = m_hClientSocket;
			InputStream inputStream = m_inputStream;

			byte[] byBuffer = new byte[4096];
			while (true) {
				if (true == m_bShutdownSRecvThread || Thread.interrupted() || hClientSocket != m_hClientSocket) {
					bClosed = false;
					break;
				}
				DBParser.memset(byBuffer, byBuffer.length);
				int nLen = 0;
				try {
					// If the read throws, nLen stays 0, so the code below skips OnRecv and the
					// loop sleeps 20 ms before trying again.
					nLen = inputStream.read(byBuffer);
					log.print("[Accelerator][WorkRecv] m_inputStream.read(byBuffer) Length:"+nLen);

					if(nLen == -1)
						break;

					if(nLen < 1)
						continue;
				} catch(Exception e) {
					log.e("@@@@ [Accelerator][WorkRecv] Exception "+e.getMessage()+ " m_nErrCnt:"+m_nErrCnt);
					e.printStackTrace();
					m_nErrCnt++;
					if(m_nErrCnt > 1000) {
						bClosed = false;
						break;
					}
				}

				//Receive
				log.print("[Accelerator][WorkRecv] RECV!!! Len:"+nLen);
				log.print("m_hClientSocket:"+m_hClientSocket);
				if(nLen > 0) {
					isRecvCMD = true;
					// A return of -1 from OnRecv ends the session; setting the count to 200 makes
					// the cleanup below close the client.
					if(-1 == m_pTcpInterface.OnRecv(byBuffer, nLen))
					{
						m_nErrCnt = 200;
						bClosed = false;
						break;
					}

					m_nErrCnt = 0;
				}

				log.print("m_hClientSocket:"+m_hClientSocket);

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					log.e("[Accelerator][WorkRecv] Exception "+e.getMessage());
				}
			}

			log.e("[Accelerator] m_nErrCnt : " + m_nErrCnt + ", bClosed : " + bClosed);
			// Only the thread that still owns the current client clears isRecvCMD, so a replaced
			// thread cannot unblock its successor.
			if (hClientSocket == m_hClientSocket) {
				isRecvCMD = false;
			}
			// Closes the client when the peer hung up or errors passed 100, but only if this
			// thread still owns it. A plain shutdown with few errors leaves closing to
			// DestroySocket.
			if((m_nErrCnt > 100 || bClosed) && hClientSocket == m_hClientSocket) {
				try {
					m_nErrCnt = 0;
					m_inputStream.close();
					m_outputStream.close();
					m_hClientSocket.close();
					m_hClientSocket = null;
					m_inputStream = null;
					m_outputStream = null;
					initDownloadStatus();
				} catch (Exception e) {
					log.e("[Accelerator]c Exception "+e.getMessage());
					e.printStackTrace();
				}
			}
			log.print("m_hClientSocket:"+m_hClientSocket);
			log.print("[Accelerator][WorkRecv] End");
		}

		/**
		 * Writes to the current client without flushing; returns -1 when no client is connected or
		 * the write throws.
		 */
		public int Send(byte[] byData, int nDataLen) {
			int nRet = nDataLen;
			if (null == m_hClientSocket) {
				nRet = -1;
				log.print("[Send] Client is Not Connect ");
				return nRet;
			}

			try {
				m_outputStream.write(byData, 0, nDataLen);
				log.print("[Send] Send Done Len:"+nRet);
			} catch(Exception e) {
				nRet = -1;
				log.print("[Send] Exception "+e.getMessage());
			}

			return nRet;
		}

		/**
		 * Resets TCCore's download status after a client session is closed, skipping the reset if
		 * no core exists.
		 */
		private void initDownloadStatus(){
			log.print("[Accelerator] initDownloadStatus");
			TCCore pMain = TCApp.getInstance().getTCCore();
			if (pMain != null) {
				log.print("[Accelerator] pMain is not null");
				pMain.initDownloadStatus();
			}
		}
	}

	/**
	 * Outgoing TCP connection. Connect builds the address and connects, then starts a
	 * WorkRecvThread if none is running. That thread reads framed messages when the interface is a
	 * CConnBS and raw chunks otherwise. When it ends it closes the socket, clears TCCore's
	 * connection flags and calls notifyBS. CloseSocket and Connect are synchronized on this
	 * object.
	 */
	public class CClientSocket {
		private static final Logger log = new Logger("ClientSocket", Logger.Levels.ERROR);
		
		private WorkRecvThread mWorkRecvThread;
		private Object mLock = new Object();

		private ITCPInterface m_pTcpInterface;
		private TCCore m_pMain;
		private SocketAddress addr = null;
		public Socket m_hSocket = null;
		private InputStream m_inputStream;
		private OutputStream m_outputStream;
		public boolean m_bShutdownRecvThread = false;

		/**
		 * reuseSocket may be null; Connect replaces m_hSocket with a new Socket in any case.
		 */
		public CClientSocket(ITCPInterface pTcpInterface, Socket reuseSocket) {
			m_pTcpInterface = pTcpInterface;
			m_hSocket = reuseSocket;
			m_pMain = TCApp.getInstance().getTCCore();
		}

		public void close(){
			ShutdownThread();
			CloseSocket();
		}

		public void ShutdownThread() {
			ShutdownThread(null);
		}

		/**
		 * Stops the receive thread and closes the socket. When TCCore's m_iSocketWaitCount is
		 * above 2, it also resets the connection flags and calls notifyBS itself.
		 */
		public void ShutdownThread(String sessionId) {
			try {
				if(null != mWorkRecvThread)
					mWorkRecvThread.stopThread();
				mWorkRecvThread = null;
				CloseSocket(sessionId);

				if(m_pMain.m_iSocketWaitCount > 2) {
					log.print("ShutdownThread() CloseSocket() and m_bSocketConn = false");
					CloseSocket(sessionId);
					DBParser.ThreadSleep(10);
					m_pMain.m_pConnBS.m_bConnected =0;
					m_pMain.m_bSocketLock = false;
					m_pMain.m_bSocketConn = false;
	
					m_pMain.notifyBS();
					log.print("ShutdownThread() m_pMain.notifyBS()");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public synchronized void CloseSocket() {
			CloseSocket(null);
		}

		/**
		 * Each resource is closed in its own try, so one failure does not stop the others from
		 * being closed. The session with sessionId is then closed through NetworkManager; the
		 * no-argument overloads pass null.
		 */
		public synchronized void CloseSocket(String sessionId){
			log.v("CloseSocket()");

			try {
				if (null != m_inputStream) {
					m_inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (null != m_outputStream) {
					m_outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (null != m_hSocket) {
					m_hSocket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This socket object is not used anymore
			m_hSocket = null;

			NetworkManager.getInstance().closeSession(sessionId);
		}

		public void DestroySocket() {
			DestroySocket(null);
		}

		public void DestroySocket(String sessionId) {
			log.print("[DestroySocket] DestroySocket()");
			ShutdownThread(sessionId);
		}

		/**
		 * Only tears down an existing socket; the socket itself is created in Connect. Always
		 * returns true.
		 */
		public boolean CreateSocket() {
			log.print(" CreateSocket()");

			if (m_hSocket != null) {
				ShutdownThread();
				CloseSocket();
			}
			return true;
		}

		/**
		 * Changes the read timeout of the connected socket; before Connect, m_hSocket may be null
		 * and the exception is printed.
		 */
		public void ConnectDelay(int nDelay) {
			try {
				log.print("[ConnectDelay] Socket Delay "+nDelay);
				m_hSocket.setSoTimeout(nDelay);

			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		public synchronized boolean Connect(long lIP, int lPort, int nConnTimeout) {
			return Connect(lIP, lPort, nConnTimeout, null);
		}

		/**
		 * lIP holds the first octet in its lowest byte: 0x04030201 gives octets 1, 2, 3 and 4 in
		 * that order. The top mask keeps the upper bits, so a value sign-extended from a negative
		 * int with top byte 0xC0 gives -64, which the fix below turns into 192. Off-site mode
		 * ignores lIP and uses m_szOffSiteIP with a fixed 5000 ms connect timeout.
		 */
		public synchronized boolean Connect(long lIP, int lPort, int nConnTimeout, String sessionId) {
			int ipA = (int) (0x00000000000000ffL & lIP);
			int ipB = (int) ((0x000000000000ff00L & lIP) >> 8);
			int ipC = (int) ((0x0000000000ff0000L & lIP) >> 16);
			int ipD = (int) ((0xffffffffff000000L & lIP) >> 24);
			if (ipD < 0) {
				ipD = 256 + ipD;
			}

			String strIP = "";
			int wait_time = 5000;
			int dwPort = 0;
			if (m_pMain.m_bOffSite) {
				strIP = m_pMain.m_szOffSiteIP;
				wait_time = 5000;// Offsite ms
			} else {
				strIP = Integer.toString(ipA) + "."
						+ Integer.toString(ipB) + "."
						+ Integer.toString(ipC) + "."
						+ Integer.toString(ipD);
				wait_time = nConnTimeout;// ms
			}
			dwPort = lPort;

			log.print("[Connect] strIP : "+strIP+" Port:"+dwPort);

			try {
				// Connect to the address
				m_hSocket = new Socket();
				int nTimeout = wait_time;
				InetSocketAddress ipsocketaddress = new InetSocketAddress(strIP, dwPort);
				m_hSocket.connect(ipsocketaddress, nTimeout);
				// Create the input stream
				m_inputStream = m_hSocket.getInputStream();
				// The read timeout is always nConnTimeout, even off-site; WorkRecvNew treats the
				// resulting SocketTimeoutException as a reason to keep looping.
				m_hSocket.setSoTimeout(nConnTimeout);
				m_outputStream = m_hSocket.getOutputStream();

			} catch (AssertionError e) {
				e.printStackTrace();
				try {
					m_hSocket.close();
					m_hSocket = null;
				}catch (Exception err) {
				}
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					m_hSocket.close();
					m_hSocket = null;
				}catch (Exception err) {
				}
				return false;
			}

			// A new receive thread is created only when none exists or the last one has finished.
			// A live thread keeps running and reads from the new socket through the shared fields.
			if(null == mWorkRecvThread || mWorkRecvThread.getState() == Thread.State.NEW || mWorkRecvThread.getState() == Thread.State.TERMINATED) {
				mWorkRecvThread = new WorkRecvThread(sessionId);
				mWorkRecvThread.setName("CClientSocket-tWorkRecv");
				mWorkRecvThread.setPriority(Thread.MAX_PRIORITY-1);
				mWorkRecvThread.start();
			}
			log.print("Connect() sessionId : " + sessionId);
			return true;
		}

		/**
		 * Builds a little-endian integer from breakpoint bytes starting at offset. For example,
		 * bytes 0x10 and 0x02 give 0x0210, which is 528.
		 */
		public int makeIntForBytes(byte[] arr, int offset, int breakpoint) {
			int result = 0;
			for (int i = 0; i < breakpoint; i++) {
				if (i == 0) {
					result |= arr[offset + i] & 0xFF;
				} else {
					result |= (arr[offset + i] & 0xFF) << (i * 8);
				}
			}
			return result;
		}

		/**
		 * Flushes after each write. Returns -1 when the write fails or the stream is null, since
		 * that NullPointerException is also caught.
		 */
		public int Send(byte[] byData, int nDataLen) {
			int nRet = nDataLen;
			try {
				m_outputStream.write(byData, 0, nDataLen);
				m_outputStream.flush();
			} catch(Exception e) {
				log.e("*----------------[Send]-------------------*");
				log.e(""+e);
				log.e("*----------------[Send]-------------------*");
				nRet = -1;
			}

			return nRet;
		}

		/**
		 * The constructor clears m_bShutdownRecvThread, so starting a new thread cancels an
		 * earlier stop request. run picks framed reading for a CConnBS interface and raw reading
		 * for any other.
		 */
		private class WorkRecvThread extends Thread {
			private String sessionId;

			public WorkRecvThread(String sessionId) {
				this.sessionId = sessionId;
				m_bShutdownRecvThread = false;
			}

			@Override
			public void run() {
				if (m_pTcpInterface instanceof CConnBS) {
					WorkRecvNew();
				} else {
					WorkRecv();
				}

				mWorkRecvThread = null;
			}

			/**
			 * Hands each chunk to OnRecv exactly as read, with no framing. It leaves on end of
			 * stream, on shutdown, on an exception whose message contains "Connection" (which also
			 * marks a NACK on the connection object), or when a NACK is already set. It then
			 * closes the socket and resets TCCore's connection state.
			 */
			public void WorkRecv() {
				byte[] byBuffer = new byte[4096];
				while (false == m_bShutdownRecvThread && !Thread.interrupted()) {
					DBParser.memset(byBuffer, byBuffer.length);
					if (true == m_bShutdownRecvThread) {
						log.print("[WorkRecv] m_bShutdownRecvThread is true");
						break;
					}
					int nLen = 0;
					try {
						if (!m_hSocket.isClosed())
							nLen = m_inputStream.read(byBuffer);
						log.print("[WorkRecv] m_inputStream.read : " + nLen);
						if(nLen < 0){
							break;
						}
						if (nLen < 1)
							continue;
					}catch(Exception e) {
						String strError = "";
						if(null != e.getMessage()) {
							strError = e.getMessage();
						}
						e.printStackTrace();
						if(strError.indexOf("Connection")!=-1) {
							m_pMain.m_pConnBS.m_bNAck =true;
							break;
						}
						if(null == m_pMain) {
							log.print("[WorkRecv] arrived at : m_pMain==null");
							break;
						}
						if(null == m_hSocket) {
							log.print("WorkRecv m_hSocket==null");
							break;
						}
						if(null == m_pMain.m_pConnBS) {
							log.print("WorkRecv arrived at : m_pMain.m_pConnBS==null");
							break;
						}
						if(m_pMain.m_pConnBS.m_bNAck) {
							break;
						}
						continue;
					}
					if (nLen >= 1) {
						if(nLen > 0) {
							m_pTcpInterface.OnRecv(byBuffer, nLen, sessionId);
						}
					}

					if (m_bShutdownRecvThread == true) {
						break;
					}
				}

				try {
					log.print("[WorkRecv] CloseSocket() and m_bSocketConn = false");
					CloseSocket(sessionId);
					log.print("ThreadSleep(10)");
					DBParser.ThreadSleep(10);
					if(null != m_pMain.m_pConnBS) {
						m_pMain.m_pConnBS.m_bConnected =0;
						log.print("[WorkRecv] m_bConnected = 0");
						m_pMain.m_pConnBS.m_Cmd =0;
					}
					m_pMain.m_bSocketLock = false;
					m_pMain.m_bSocketConn = false;
					log.print("316 [ClientSocket:WorkRecv] m_pMain.notifyBS()");
					m_pMain.notifyBS();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Reads one whole frame and passes it to OnRecv. Locally a frame is a 3-byte header
			 * whose bytes 1–2 give the data length L, followed by L data bytes, so header 05 04 00
			 * leads to 4 more bytes and a 7-byte delivery. Off-site, each chunk has an
			 * OFF_SITE_HEADER_LEN header ending in its length. Chunks are appended until their
			 * total equals the first chunk's inner length + 3, and only the first header is kept.
			 */
			public void WorkRecvNewOneProcess() throws Exception {
				ByteBuffer theBuffer = null;
				byte[] byTemp = null;
				int nRecvLen = 0;
				log.print("WorkRecvNewOneProcess()");
				// Everything received: command, data length and data.
				if(m_pMain.m_bOffSite) {
					theBuffer = null;
					int nTempLen = 0;
					int nRecivingLen = 0;
					int nAnalyzeLen = 0;
					int nRecviedLen = 0;
					do {
						byTemp = new byte[COffSite.OFF_SITE_HEADER_LEN];
						DBParser.memset(byTemp, byTemp.length);
						nRecviedLen = m_inputStream
								.read(byTemp, 0, byTemp.length);
						// A single read may return fewer bytes than asked for, so reading repeats
						// until the header is complete or the stream ends.
						while (nRecviedLen > 0 && nRecviedLen < byTemp.length) {
							int nMore = m_inputStream.read(byTemp, nRecviedLen, byTemp.length - nRecviedLen);
							nRecviedLen = (nMore == -1) ? -1 : nRecviedLen + nMore;
						}
						// At end of stream the remote-macro busy flag is cleared and
						// TIMER_SEARCHBSRESET is armed unless already pending. The exception
						// message is matched exactly in WorkRecvNew, so both strings must change
						// together.
						if (nRecviedLen == -1) {
							m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
							if(!m_pMain.isContainsTimer(ITCData.TimerType.TIMER_SEARCHBSRESET)) {
								m_pMain.SetTimer(ITCData.TimerType.TIMER_SEARCHBSRESET, 0);
							}
							throw new Exception("B.S. has been disconnected.");
						}
						nRecivingLen = makeIntForBytes(byTemp,
								nRecviedLen - 2, 2);
						nAnalyzeLen += nRecivingLen;
						log.print("@@@ nOffsite Data Len = "
								+ nRecivingLen);
						// Received data
						byte[] databuffer = new byte[nRecivingLen];
						DBParser.memset(databuffer, databuffer.length);
						int nStartPos = 0;
						while (nRecivingLen > 0) {
							nRecviedLen = m_inputStream.read(
									databuffer, nStartPos,
									nRecivingLen);
							if (nRecviedLen == -1) {
								m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
								if(!m_pMain.isContainsTimer(ITCData.TimerType.TIMER_SEARCHBSRESET)) {
									m_pMain.SetTimer(ITCData.TimerType.TIMER_SEARCHBSRESET, 0);
								}
								throw new Exception("B.S. has been disconnected.");
							}
							nRecivingLen -= nRecviedLen;
							nStartPos += nRecviedLen;
						}
						log.print("@@@ nRecvLen Len = "
								+ nStartPos);
						if (nTempLen == 0) {
							nTempLen = makeIntForBytes(
									databuffer, 1, 2);
							log.print("@@@ Real Data Len = "
									+ nTempLen);
							// If the first chunk holds more than the declared inner length + 3,
							// the length is raised to cover it. For example, an inner length of 2
							// with a 10-byte chunk becomes 7.
							if ((nTempLen + 3) < nStartPos) {
								nTempLen = (nStartPos - 3);
							}
							theBuffer = ByteBuffer
									.allocate(byTemp.length
											+ 3
											+ nTempLen);
							theBuffer.put(byTemp);
						}
						theBuffer.put(databuffer);
					} while (nAnalyzeLen != (nTempLen + 3));
				} else {
					byTemp = new byte[3];
					DBParser.memset(byTemp, byTemp.length);
					nRecvLen = m_inputStream.read(byTemp, 0, 3);
					while (nRecvLen > 0 && nRecvLen < 3) {
						int nMore = m_inputStream.read(byTemp, nRecvLen, 3 - nRecvLen);
						nRecvLen = (nMore == -1) ? -1 : nRecvLen + nMore;
					}
					if (nRecvLen == -1) {
						m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
						if(!m_pMain.isContainsTimer(ITCData.TimerType.TIMER_SEARCHBSRESET)) {
							m_pMain.SetTimer(ITCData.TimerType.TIMER_SEARCHBSRESET, 0);
						}
						throw new Exception("B.S. has been disconnected.");
					}
					int nRecivingLen = makeIntForBytes(byTemp, 1, 2);
					log.print("WorkRecvNewOneProcess() nRecivingLen = "+nRecivingLen);
					byte[] databuffer = new byte[nRecivingLen];
					DBParser.memset(databuffer,databuffer.length);
					// Receive Data
					int nTempRecvLen=0;
					int nStartPos =0;
					while (nRecivingLen > 0) {
						// The shutdown flag is checked between partial reads, so a stop request
						// ends a frame that is arriving slowly.
						if(m_bShutdownRecvThread) throw new Exception("m_bShutdownRecvThread is true");
						nTempRecvLen = m_inputStream.read(
								databuffer, nStartPos,
								nRecivingLen);
						if (nTempRecvLen == -1) {
							m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
							if(!m_pMain.isContainsTimer(ITCData.TimerType.TIMER_SEARCHBSRESET)) {
								m_pMain.SetTimer(ITCData.TimerType.TIMER_SEARCHBSRESET, 0);
							}
							throw new Exception("B.S. has been disconnected.");
						}
						nRecivingLen -= nTempRecvLen;
						nStartPos += nTempRecvLen;
					}
					log.print("@@@ nRecvLen Len = "+nStartPos);
					theBuffer = ByteBuffer
							.allocate(nStartPos + 3);
					theBuffer.put(byTemp);
					theBuffer.put(databuffer);
				}
				((Buffer) theBuffer).flip();
				m_pTcpInterface.OnRecv(theBuffer.array(), theBuffer.array().length, sessionId);
				log.print("WorkRecvNewOneProcess() - end");
			}

			/**
			 * Loops over single frames until interrupted, stopped, disconnected or NACKed. A read
			 * timeout just repeats the loop, and other errors wait 10 ms and try again. The
			 * finally block always closes the socket, clears TCCore's connection flags and calls
			 * notifyBS.
			 */
			public void WorkRecvNew() {
				try {
					while (!Thread.interrupted())
					{
						if (m_bShutdownRecvThread) {
							log.print("CClientSocket::WorkRecvNew() : m_bShutdownRecvThread == true1");
							break;
						}
						try {
							if (!m_hSocket.isClosed()) {
								WorkRecvNewOneProcess();
							}
						} catch (SocketTimeoutException e) {
							log.print("CClientSocket::WorkRecvNew() : SocketTimeoutException then continue!");
						} catch(Exception e) {
							log.e("CClientSocket::WorkRecvNew() Exception : "+e);
							String strError = "";
							if(null != e.getMessage()) {
								strError = e.getMessage();
							}
							if(strError.indexOf("Connection")!=-1) {
								m_pMain.m_pConnBS.m_bNAck =true;
								break;
							}
							if(strError.equals("B.S. has been disconnected.")) {
								m_pMain.m_pConnBS.m_bNAck =true;
								break;
							}
							if(null == m_hSocket){
								log.print("CClientSocket::WorkRecvNew() : m_hSocket==null");
								break;
							}
							if(null == m_pMain){
								log.print("CClientSocket::WorkRecvNew() : m_pMain==null");
								break;
							}
							if(null == m_pMain.m_pConnBS){
								log.print("CClientSocket::WorkRecvNew() : m_pMain.m_pConnBS==null");
								break;
							}
							if(m_pMain.m_pConnBS.m_bNAck){
								log.print("CClientSocket::WorkRecvNew() : m_pMain.m_pConnBS.m_bNAck == true");
								break;
							}
							log.print("CClientSocket::WorkRecvNew() : ThreadSleep(10)");
							Thread.sleep(10);
						}
						if (m_bShutdownRecvThread) {
							log.print("CClientSocket::WorkRecvNew() : m_bShutdownRecvThread == true2");
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					log.print("CClientSocket::WorkRecvNew() Exception : "+e);
				} finally{
					try{
						CloseSocket(sessionId);
						m_pMain.m_pConnBS.m_bConnected =0;
						m_pMain.m_pConnBS.m_Cmd = 0;
						m_pMain.m_bSocketLock = false;
						m_pMain.m_bSocketConn = false;
						m_pMain.notifyBS();
						log.print("CClientSocket::WorkRecvNew() - end");
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * Interrupting does not end a blocking socket read; the loop stops after the read
			 * returns or times out, or when ShutdownThread closes the socket right after this
			 * call.
			 */
			public void stopThread() {
				try {
					m_bShutdownRecvThread = true;
					this.interrupt();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
