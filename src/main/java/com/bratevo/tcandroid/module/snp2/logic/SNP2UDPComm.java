/*
 * Keeps an SNP-2 device's now-playing state current for SNP2MainModule. On site, openUDP opens a
 * multicast socket and starts a receive thread and a processing thread. OnRecvUDP parses
 * notifications sent from the device's address and offers them to a static queue. OnProcUDP drains
 * that queue into pMain.OnRecv_Noti. When multicast goes quiet, or a time notification carries a
 * new value, the state is polled over SNP2TCPComm by TCPProcess or TCPProcess2, which share
 * pMain's busy flags with the processing loop. Off site, only a TCP polling loop runs; closeUDP
 * stops the threads through volatile flags, and finalize2 blocks any later reopen.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SNP2UDPComm {
	private static final Logger log = new Logger("SNP2UDPComm", Logger.Levels.DEBUG);
	private static final String tag = "SNP2UDPComm";
	
	/**
	 * Each receive allocates a fresh buffer of this size (256 KiB), larger than any UDP datagram,
	 * so a notification is never truncated.
	 */
	private static final int RECEIVE_MULTICAST_BUFFER_SIZE = 256*1024;
	private static final int MULTICAST_BUFFER_SIZE = 1024;
	
	/**
	 * Receive timeouts in ms: 3 s on ethernet (mNetType 0) and 5 s otherwise; a timeout in
	 * OnRecvUDP falls back to a TCP poll.
	 */
	private static final int MULTICAST_SOCKET_TIMEOUT_ETHERNET = 3000;
	private static final int MULTICAST_SOCKET_TIMEOUT_WIFI = 5000;
	/**
	 * When the queue holds this many items, OnProcUDP discards the whole backlog.
	 */
	private static final int NOTI_QUEUE_SIZE = 50;
	
	/**
	 * Static, so every instance shares it; the receive loop offers and the processing loop polls
	 * from different threads, hence the concurrent queue.
	 */
	private static Queue<SNP2_NOTI_INFO> SNP2NotiQueue = new ConcurrentLinkedQueue<SNP2_NOTI_INFO>();
	private static PowerManager.WakeLock mWakeLock;

	/**
	 * Consecutive failures before the device is reported unreachable: 5 for the off-site poll in
	 * OnRecvTCP, 2 for TCPProcess.
	 */
	private static final int NOT_CONNECTED_CHECK_COUNT = 5;
	private static final int NOT_CONNECTED_CHECK_COUNT_LOCAL = 2;
	
	public String m_strSNP2Ip = null;
	public int m_nCommPort = 51510;
	public String m_strDockName = null;
	/**
	 * closeSocket sets this to null after every timeout or error; OnRecvUDP recreates it on its
	 * next pass, and the screen receiver does nothing while it is null.
	 */
	private MulticastSocket m_hSockUDP = null;
	private Thread m_UDPRecvThread = null;
	/**
	 * Volatile because closeUDP sets these from another thread; the loops check them once per
	 * pass.
	 */
	private volatile boolean m_bIsUDPRecvThreadStop = true;
	private Thread m_UDPProcThread = null;
	private volatile boolean m_bIsUDPProcThreadStop = true;
	/**
	 * Once true, openUDP refuses to open again.
	 */
	public boolean bIsDestroying = false;

	public SNP2MainModule pMain = null;
	
	public SNP2TCPComm m_msTCPComm = null;

	InetAddress groupAddress = null;
	BroadcastReceiver mBroadcastReceiver = null;

	/**
	 * Marks the instance as destroying before closing, so a later openUDP fails instead of
	 * restarting the threads; the TCP side is finalized last.
	 */
	public void finalize2() {
		log.print("SNP2UDPComm::finalize2()");
		this.bIsDestroying = true;
		this.closeUDP();
		m_msTCPComm.finalize2();
	}
	/**
	 * The TCP helper is built here and lives as long as this object; finalize2 is what tears it
	 * down.
	 */
	public SNP2UDPComm(SNP2MainModule control) {
		log.print("SNP2UDPComm::SNP2UDPComm()");
		this.pMain = control;
		m_msTCPComm = new SNP2TCPComm(pMain);
	}
	
////////////////////////////////////////////
/// public Start-----
////////////////////////////////////////////
	int nErrorCnt = 0;
	/**
	 * Last valid value seen in a status notification or in TCPProcess; TCPProcess fetches track
	 * info only when the device reports a different value.
	 */
	public int nNowPlayingValidValue = 0;
	/**
	 * Returns false if any step throws, including the refusal while destroying; on success the
	 * on-site path has a joined socket, two threads and a screen receiver.
	 */
	public boolean openUDP() {
		boolean ret = true;
		try {
			if (!pMain.bIsOffSite) {
				// Closing first stops the threads and socket left by a previous open, so a reopen
				// does not stack a second socket on port 57100.
				closeUDP();

				if (bIsDestroying) {
					log.print("종료중이므로 UDPOpen 못함.");
					throw new Exception("종료중이므로 UDPOpen 못함.");
				}

				m_hSockUDP = new MulticastSocket(57100);
				groupAddress = InetAddress.getByName("235.123.0.1");
				m_hSockUDP.joinGroup(groupAddress);
				
				// 0: ethernet
				if(TCCore.MODEL.mNetType == 0)
					m_hSockUDP.setSoTimeout(MULTICAST_SOCKET_TIMEOUT_ETHERNET);
				else
					m_hSockUDP.setSoTimeout(MULTICAST_SOCKET_TIMEOUT_WIFI);
				// Each flag is cleared just before its thread starts, because the loops exit as
				// soon as they find it set.
				m_bIsUDPProcThreadStop = false;
				m_UDPProcThread = new UDPProcThread(this);
				m_UDPProcThread.start();

				m_bIsUDPRecvThreadStop = false;
				m_UDPRecvThread = new UDPRecvThread(this);
				m_UDPRecvThread.start();
				
				RegistBroadcastReceiver();

			} else {
				// UDP
				m_bIsUDPProcThreadStop = false;
				// TCP
				m_bIsUDPRecvThreadStop = false;

				// Both flags are cleared because OnRecvTCP stops when either is set, even though
				// only one thread is started.
				m_UDPRecvThread = new TCPRecvThread(this);
				m_UDPRecvThread.start();
			}
		} catch (Exception e) {
			log.e("openUDP() Error :" + e);
			// A half-opened socket is closed and nulled, so the next openUDP starts from nothing.
			if (m_hSockUDP != null) {
				m_hSockUDP.close();
			}
			m_hSockUDP = null;
			ret = false;
		}
		return ret;
	}

	public void closeUDP() {
		try {
			// The socket is closed first so a blocked receive ends at once; each join then waits
			// at most 2 s.
			if (m_UDPRecvThread != null && m_UDPRecvThread.isAlive()) {
				m_bIsUDPRecvThreadStop = true;
				closeSocket();
				log.print("m_UDPRecvThread.join()");
				m_UDPRecvThread.join(2000);

				log.print("m_UDPRecvThread.join() - end");
			}
			if (m_UDPProcThread != null && m_UDPProcThread.isAlive()) {
				m_bIsUDPProcThreadStop = true;
				log.print("m_UDPProcThread.join()");
				m_UDPProcThread.join(2000);
				
				log.print("m_UDPProcThread.join() - end");
			}
			if(mBroadcastReceiver != null) {
				this.pMain.mApp.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
				log.print("SNP2UDPComm::SCREEN_ON / OFF Unregistered...");
			}
			// Usually already null after closeSocket; this handles the case where the receive
			// thread was not alive.
			if(m_hSockUDP != null) {
				m_hSockUDP.leaveGroup(groupAddress);
				m_hSockUDP.close();
				m_hSockUDP = null;
			}
		} catch (Exception e) {
			log.e("closeUDP() Error :" + e);
		}
	}

	/**
	 * Runs until the receive stop flag is set. Socket errors never end the loop: the socket is
	 * dropped and rebuilt on the next pass.
	 */
	public void OnRecvUDP() {
		log.print("SNP2UDPComm::OnRecvUDP()");
		nErrorCnt = 0;
		WifiManager wm = null;
		WifiManager.MulticastLock multicastLock = null;
		// 1: wifi
		if(TCCore.MODEL.mNetType == 1) {
			// On Wi-Fi a multicast lock is held for the whole loop and is released only after the
			// loop exits.
			wm = (WifiManager) this.pMain.mApp.getSystemService(Context.WIFI_SERVICE);
			multicastLock = wm.createMulticastLock("dk.aboaya.pingpong");
			multicastLock.acquire();
		}
		
		// Counts consecutive packets from other addresses.
		int i = 0;
		while (true) {
			try {
				log.print("@@@");
				if (m_bIsUDPRecvThreadStop) {
					log.print("@@@ m_bIsUDPRecvThreadStop == true");
					break;
				}
				// Rebuilds the socket after closeSocket with the same group and timeout as
				// openUDP.
				if(m_hSockUDP == null) {
					log.print("[OnRecvUDP] rejoin");
					m_hSockUDP = new MulticastSocket(57100);
					groupAddress = InetAddress.getByName("235.123.0.1");
					m_hSockUDP.joinGroup(groupAddress);
					if(TCCore.MODEL.mNetType == 0)
						m_hSockUDP.setSoTimeout(MULTICAST_SOCKET_TIMEOUT_ETHERNET);
					else
						m_hSockUDP.setSoTimeout(MULTICAST_SOCKET_TIMEOUT_WIFI);
				}

				// Receive
				byte[] recvBuff = new byte[RECEIVE_MULTICAST_BUFFER_SIZE];
				DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);
				DBParser.memset(recvBuff, recvBuff.length);

				m_hSockUDP.receive(recvPacket);

				int nRecvLen = recvPacket.getLength();
				if (nRecvLen == 0) {
					log.print("nRecvLen == 0");
					continue;
				}
				
				// Receive only SNP's Multicast packet
				String strRecvedIp = recvPacket.getAddress().getHostAddress();
				// m_strSNP2Ip must be set before this loop runs; compareTo on a null value throws,
				// and the packet goes to the general handler.
				if (strRecvedIp.compareTo(this.m_strSNP2Ip) != 0) {
					i++;
					log.print(String.format("@@@ %d, strRecvedIp : [%s], this.m_strSNP2 Ip : [%s]", i, strRecvedIp, this.m_strSNP2Ip));
					// Example: three foreign packets in a row, with none from the device between
					// them, are handled like a timeout; i resets to 0 and the TCP poll runs.
					if(i >= 3) {
						i = 0;
						throw new SocketTimeoutException();
					}
					continue;
				}
				i = 0;

				// The whole buffer is wrapped, not only nRecvLen bytes, so the parser has to find
				// the end of the packet itself.
				CommandFormat.PacketFormat requestPacketFormat = CommandFormat.RequestPacketFormat(ByteBuffer.wrap(recvPacket.getData()));
				if (requestPacketFormat == null) {
					throw new Exception("requestPacketFormat == null");
				}

				SNP2_NOTI_INFO notiInfo = new SNP2_NOTI_INFO();
				notiInfo.nNotiType = requestPacketFormat.mId;
				if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO, requestPacketFormat.mId)) {
					log.print("SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO ==========");
					notiInfo.trackInfo = new SNP2_TRACK_INFO(requestPacketFormat.mArguments);
					notiInfo.trackInfo.Copy(notiInfo.trackInfo);
				} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO, requestPacketFormat.mId)) {
					log.print("SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO ==========");
					notiInfo.playInfo = new SNP2_TIME_INFO(requestPacketFormat.mArguments);
					notiInfo.playInfo.Copy(notiInfo.playInfo);
					
					// Only a new valid value triggers a full TCP refresh. It is recorded as
					// handled only when TCPProcess2 returns true, so a busy or failed refresh is
					// retried on the next time notification.
					if(!this.pMain.bIsDuplicateNowPlaingInfo(notiInfo.playInfo.statInfo.nNowPlayingValidValue)) {
						if(TCPProcess2()) {
							this.pMain.backupPreNowPlayingInfo(notiInfo.playInfo.statInfo.nNowPlayingValidValue);
						}
					}					
				} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO, requestPacketFormat.mId)) {
					log.print("SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO ==========");
					notiInfo.statInfo = new SNP2_STATUS_INFO(requestPacketFormat.mArguments);
					notiInfo.statInfo.Copy(notiInfo.statInfo);
					this.nNowPlayingValidValue = notiInfo.statInfo.nNowPlayingValidValue;
				} else if (Arrays.equals(CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO, requestPacketFormat.mId)) {
					log.print("SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO ==========");
					notiInfo.errorInfo = new SNP2_ERROR_INFO(requestPacketFormat.mArguments);
					notiInfo.errorInfo.Copy(notiInfo.errorInfo);
				} else {
					log.print("None Processor ==========");
				}
				
				log.print("nErrorCnt : " + nErrorCnt);
				// Only a failed TCPProcess raises nErrorCnt; the first accepted packet after two
				// failures closes the other page, and the count is reset.
				if (nErrorCnt >= NOT_CONNECTED_CHECK_COUNT_LOCAL) {
					log.print("onRecvUDP() pMain.g_playInfo.statInfo.nMusicServiceType : " + this.pMain.g_playInfo.statInfo.nMusicServiceType
							+ ", pMain.g_statInfo.nMusicServiceType : " + this.pMain.g_statInfo.nMusicServiceType);
					this.pMain.finshOtherPage();
				}				
				nErrorCnt = 0;
				
				log.print("OnRecvUDP::notiInfo.trackInfo.statInfo.nMusicServiceType ==========" + notiInfo.trackInfo.statInfo.nMusicServiceType);
				SNP2NotiQueue.offer(notiInfo);
				
			} catch (SocketTimeoutException e) {
				// A timeout, or three foreign packets, falls back to one TCP poll; the socket is
				// then dropped and rebuilt on the next pass.
				e.printStackTrace();
				log.e("UDP SocketTimeout : " + e);
				this.TCPProcess(); // Get TCP status.

				// Close socket
				closeSocket();

			} catch (Exception e) {
				// Any other error also drops the socket, and the 1 s sleep stops a lasting failure
				// from spinning.
				log.e("OnRecvUDP() Error :" + e);
				e.printStackTrace();
				closeSocket();
				
				try {Thread.sleep(1000);} catch(InterruptedException ex) { ex.printStackTrace(); }
			}
		}

		if(multicastLock != null)
			multicastLock.release();
	} // OnRecvUDP

	/**
	 * The finally block nulls the field even when leaveGroup or close throws, so OnRecvUDP
	 * rebuilds the socket on its next pass.
	 */
	private void closeSocket() {
		try {
			if(m_hSockUDP != null) {
				m_hSockUDP.leaveGroup(groupAddress);
				m_hSockUDP.close();
			}
		} catch (Exception e) {
			log.e("closeSocket() Error :" + e);
			
		} finally {
			m_hSockUDP = null;
			log.print("[closeSocket] SNP-2 Multicast socket Closed!");
		}
	}
	
	/**
	 * Delivers queued notifications on its own thread about every 100 ms until the processing stop
	 * flag is set.
	 */
	public void OnProcUDP() {
		log.print("[OnProcUDP] start");
		
		int nQueueSize = 0;
		
		// Drops notifications left over from an earlier run before delivering new ones.
		SNP2NotiQueue.clear();
		while (true) {
			try {
				if (m_bIsUDPProcThreadStop) {
					log.print("[onRecvUDP] m_bIsUDPProcThreadStop == true");
					break;
				}
				while(!SNP2NotiQueue.isEmpty()) {
					nQueueSize = SNP2NotiQueue.size();
					log.print("[OnProcUDP] queue size: " + nQueueSize);
					// Example: with 50 or more items queued, all are discarded and the inner loop
					// ends; items queued later are handled after the 100 ms sleep.
					if(nQueueSize >= NOTI_QUEUE_SIZE) {
						log.print("[OnProcUDP] Queue overflow!");
						SNP2NotiQueue.clear();
						break;
					}
					// While either TCP refresh runs, continue rechecks without polling or
					// sleeping, so queued items wait until both flags clear and never interleave
					// with TCP results.
					if(this.pMain.m_bIsTCPProcessing || this.pMain.m_bIsTCPProcessing2) {
						log.print("[OnProcUDP] Doing TCPProcess!");
						continue;
					}

					SNP2_NOTI_INFO sNotiInfo = SNP2NotiQueue.poll();
					this.pMain.OnRecv_Noti(sNotiInfo);
				}
				
				Thread.sleep(100);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		log.print("[OnProcUDP] end");
	}
	
	/**
	 * Polls status and time over TCP, and track info when needed, then delivers each to pMain.
	 * Returns false only when a stop flag is set; skips, busy cases and handled errors all return
	 * true.
	 */
	public boolean TCPProcess() {
		log.print("TCPProcess() --------------------------------------- start");
		try {
			if (m_bIsUDPRecvThreadStop) {
				return false;
			}
			if (m_bIsUDPProcThreadStop) {
				return false;
			}
			
			// On model id 49672 with the screen off, nothing is fetched but true is returned.
			if(TCCore.MODEL.mID == 49672 &&
					!SystemSettings.wasScreenOn) {
				log.e("[TCPProcess] Don't update during sleeping...");
				return true;
			}
			
			ITCData.FragmentState curState = this.pMain.getState();
			log.print("ShowMenuBrowserPage() state = " + curState);
			// A detached or quitting page is not updated; the 500 ms sleep delays the caller
			// before its next receive.
			if(curState == null || curState == ITCData.FragmentState.DETACHED || curState == ITCData.FragmentState.QUIT) {
				Thread.sleep(this.lContinueTimeout);
				return true;
			}
			
			if (this.pMain.bIsTCPCommuicating) {
				log.print("this.pMain.bIsTCPCommuicating == " + this.pMain.bIsTCPCommuicating);
				return true;
			}
			// m_bIsTCPProcessing makes OnProcUDP hold back queued notifications until this poll
			// finishes.
			if (this.pMain.m_bIsTCPProcessing) {
				log.print("this.pMain.m_bIsTCPProcessing == true");
				return true;
			} else {
				this.pMain.m_bIsTCPProcessing = true;
			}

			// One notiInfo is reused and only nNotiType changes between calls, so OnRecv_Noti sees
			// status, then time, then track data in the same object.
			SNP2_NOTI_INFO notiInfo = new SNP2_NOTI_INFO();
			this.m_msTCPComm.GetStatusInfo(notiInfo.statInfo);
			notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO;
			this.pMain.OnRecv_Noti(notiInfo);

			this.m_msTCPComm.GetTimeInfo(notiInfo.playInfo);
			notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO;
			this.pMain.OnRecv_Noti(notiInfo);

			// Service type 0 gets no track info; otherwise track info is fetched only when the
			// valid value changes, e.g. 7 then 7 skips, 7 then 8 fetches.
			if (notiInfo.statInfo.nMusicServiceType != 0) {
				log.print("***--- notiInfo.statInfo.nMusicServiceType = " + notiInfo.statInfo.nMusicServiceType);
				log.print(String.format("***--- NowPlayingValidValue : before = %d, Now = %d", this.nNowPlayingValidValue, notiInfo.statInfo.nNowPlayingValidValue));
				if (this.nNowPlayingValidValue != notiInfo.statInfo.nNowPlayingValidValue) {
					this.m_msTCPComm.GetTrackInfo(notiInfo.trackInfo);
					notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO;
					this.pMain.OnRecv_Noti(notiInfo);
				}
				this.nNowPlayingValidValue = notiInfo.statInfo.nNowPlayingValidValue;
			}

			log.print("nErrorCnt : " + nErrorCnt);
			// Example: two failed polls raise nErrorCnt to 2, and the next good poll closes the
			// other page and resets it to 0.
			if (nErrorCnt >= NOT_CONNECTED_CHECK_COUNT_LOCAL) {
				log.print("TCPProcess() pMain.g_playInfo.statInfo.nMusicServiceType : " + this.pMain.g_playInfo.statInfo.nMusicServiceType
						+ ", pMain.g_statInfo.nMusicServiceType : " + this.pMain.g_statInfo.nMusicServiceType);
				this.pMain.finshOtherPage();
			}
			nErrorCnt = 0;			
		} catch (Exception e) {
			e.printStackTrace();
			log.e("TCP Exception Error :" + e);
			try {
				if (m_bIsUDPRecvThreadStop) {
					return false;
				}
				if (m_bIsUDPProcThreadStop) {
					return false;
				}
				
				ITCData.FragmentState curState = this.pMain.getState();
				log.print("ShowMenuBrowserPage() state = " + curState);
				if(curState == null || curState == ITCData.FragmentState.DETACHED || curState == ITCData.FragmentState.QUIT) {
					return true;
				}				
				log.print("ShowMenuBrowserPage() nErrorCnt = " + nErrorCnt);
				// The page appears on the second consecutive failure and on every later one while
				// the count stays at or above 2; the IP is re-read so the receive filter follows
				// an address change.
				if (++nErrorCnt >= NOT_CONNECTED_CHECK_COUNT_LOCAL) {
					this.pMain.ShowNotiPage(1, "Unable to connect to the SNP-2.");
					m_strSNP2Ip = this.pMain.getSNP2IPAddress();
				}
			} catch (Exception Ex) {
				// If the error handling itself fails, the poll only pauses 500 ms and still
				// returns true.
				try{
					Thread.sleep(this.lContinueTimeout);
				}catch (InterruptedException ie) {
				}
			}
		} finally {
			// Runs on every exit from the try, including the early returns.
			this.pMain.m_bIsTCPProcessing = false;
			log.print("TCPProcess() --------------------------------------- end");
		}
		return true;
	}
	
	
	/**
	 * Pause in ms used by the TCP paths when the page is detached, the link is busy, or after an
	 * error.
	 */
	long lContinueTimeout = 500;
	
	/**
	 * Refresh requested by a new time notification. Unlike TCPProcess, it has its own busy flag,
	 * counts no errors, and fetches track info for any nonzero service type. It returns true after
	 * all requests succeed, or when skipped for screen off or a detached page.
	 */
	public boolean TCPProcess2() {
		log.print("TCPProcess2() --------------------------------------- start");
		boolean isProcessed = false;
		try {
			if (m_bIsUDPRecvThreadStop) {
				return false;
			}
			if (m_bIsUDPProcThreadStop) {
				return false;
			}
			
			if(TCCore.MODEL.mID == 49672 &&
					!SystemSettings.wasScreenOn) {
				log.e("[TCPProcess] Don't update during sleeping...");
				return true;
			}
			
			ITCData.FragmentState curState = this.pMain.getState();
			log.print("ShowMenuBrowserPage() state = " + curState);
			if(curState == null || curState == ITCData.FragmentState.DETACHED || curState == ITCData.FragmentState.QUIT) {
				Thread.sleep(this.lContinueTimeout);
				return true;
			}
						
			// A busy link or a refresh already in progress returns false, so the caller does not
			// record the value as handled.
			if (this.pMain.bIsTCPCommuicating) {
				log.print("this.pMain.bIsTCPCommuicating == " + this.pMain.bIsTCPCommuicating);
				return false;
			}
			if (this.pMain.m_bIsTCPProcessing2) {
				log.print("this.pMain.m_bIsTCPProcessing2 == true");
				return false;
			} else {
				this.pMain.m_bIsTCPProcessing2 = true;
			}

			SNP2_NOTI_INFO notiInfo = new SNP2_NOTI_INFO();
			this.m_msTCPComm.GetStatusInfo(notiInfo.statInfo);
			notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO;
			this.pMain.OnRecv_Noti(notiInfo);

			this.m_msTCPComm.GetTimeInfo(notiInfo.playInfo);
			notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO;
			this.pMain.OnRecv_Noti(notiInfo);

			if (notiInfo.statInfo.nMusicServiceType != 0) {
				this.m_msTCPComm.GetTrackInfo(notiInfo.trackInfo);
				notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO;
				this.pMain.OnRecv_Noti(notiInfo);
			}

			isProcessed = true;
			
		} catch (Exception e) {
			log.print("TCPProcess2 Exception Error :" + e);
		} finally {
			this.pMain.m_bIsTCPProcessing2 = false;
			log.print("TCPProcess2() --------------------------------------- end");
		}
		return isProcessed;
	}	

	/**
	 * Off-site polling loop that runs every 500 ms; it ends when either stop flag is set or the
	 * page is null, detached or quitting.
	 */
	public void OnRecvTCP() {
		log.print("SNP2UDPComm::OnRecvTCP()");
		// A local count, separate from the field used by TCPProcess; it starts at 0 each time the
		// loop starts.
		int nErrorCnt = 0;
		// Starts at 0, so the first pass with a nonzero service type fetches track info unless the
		// device reports 0.
		int nPreNowPlayingValidValue = 0;
		while (true) {
			try {
				log.print("SNP2UDPComm::m_bIsUDPRecvThreadStop = " + m_bIsUDPRecvThreadStop);
				log.print("SNP2UDPComm::m_bIsUDPProcThreadStop = " + m_bIsUDPProcThreadStop);
				if (m_bIsUDPRecvThreadStop) {
					break;
				}
				if (m_bIsUDPProcThreadStop) {
					break;
				}
				ITCData.FragmentState curState = this.pMain.getState();
				log.print("SNP2UDPComm::ShowNotiPage() state = " + curState);
				if(curState == null || curState == ITCData.FragmentState.DETACHED || curState == ITCData.FragmentState.QUIT) {
					break;
				}
				
				SNP2_NOTI_INFO notiInfo = new SNP2_NOTI_INFO();
				log.print("SNP2UDPComm::this.pMain.bIsTCPCommuicating == " + this.pMain.bIsTCPCommuicating);
				// While another TCP exchange runs, the pass waits 500 ms and retries, without
				// counting an error.
				if (this.pMain.bIsTCPCommuicating) {
					Thread.sleep(this.lContinueTimeout);
					continue;
				}

				this.m_msTCPComm.GetTimeInfo(notiInfo.playInfo);
				notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO;
				this.pMain.OnRecv_Noti(notiInfo);

				// No GetStatusInfo request is made here; the status notification is built with
				// Copy between the time reply's status part and notiInfo.statInfo.
				notiInfo.playInfo.statInfo.Copy(notiInfo.statInfo);
				notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO;
				this.pMain.OnRecv_Noti(notiInfo);

				if (notiInfo.statInfo.nMusicServiceType != 0) {
					log.print("SNP2UDPComm::***--- notiInfo.statInfo.nMusicServiceType = " + notiInfo.statInfo.nMusicServiceType);
					log.print(String.format("SNP2UDPComm::***--- NowPlayingValidValue : before = %d, Now = %d", nPreNowPlayingValidValue, notiInfo.statInfo.nNowPlayingValidValue));
					if (nPreNowPlayingValidValue != notiInfo.statInfo.nNowPlayingValidValue) {
						this.m_msTCPComm.GetTrackInfo(notiInfo.trackInfo);
						notiInfo.nNotiType = CommandDefine.SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO;
						this.pMain.OnRecv_Noti(notiInfo);
					}
					nPreNowPlayingValidValue = notiInfo.statInfo.nNowPlayingValidValue;
				}
				
				// After five or more counted timeouts, the first good pass closes the other page;
				// the count then resets.
				if(nErrorCnt >= NOT_CONNECTED_CHECK_COUNT) {
					log.print("OnRecvTCP() pMain.g_playInfo.statInfo.nMusicServiceType : " + this.pMain.g_playInfo.statInfo.nMusicServiceType
							+ ", pMain.g_statInfo.nMusicServiceType : " + this.pMain.g_statInfo.nMusicServiceType);
					this.pMain.finshOtherPage();
				}				
				nErrorCnt = 0;
				
				Thread.sleep(this.lContinueTimeout);
			} catch (SocketTimeoutException e) {
				log.e("SNP2UDPComm::SocketTimeout : " + e);
				try {
					if (m_bIsUDPRecvThreadStop) {
						break;
					}
					if (m_bIsUDPProcThreadStop) {
						break;
					}
					log.print("SNP2UDPComm::OnRecvTCP() nErrorCnt : " + nErrorCnt);
					if (++nErrorCnt >= NOT_CONNECTED_CHECK_COUNT) {
						this.pMain.ShowNotiPage(1, "Unable to connect to the SNP-2.");
						m_strSNP2Ip = this.pMain.getSNP2IPAddress();
					}
				} catch (Exception Ex) {
					try{
						Thread.sleep(this.lContinueTimeout);
					}catch (InterruptedException ie) {
					}
				}
			} catch (Exception e) {
				log.e("SNP2UDPComm::OnRecvTCP() Error :" + e);
				try{
					Thread.sleep(this.lContinueTimeout);
				}catch (InterruptedException ie) {
				}
			}
		}
		log.print("SNP2UDPComm::OnRecvTCP() - end");
	}
	
	/**
	 * mWakeLock is static, so at most one lock is created per process; acquire with a timeout lets
	 * it lapse after applyTime ms.
	 */
	private void wakeLock(Context context, long applyTime) {
		if (mWakeLock != null)
			return;

		// WakeLock
		log.print("[SNP2UDPComm] wakeLock");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "SNP2UDPComm");
		mWakeLock.acquire(applyTime);
	}
	
	/**
	 * Registers at most once. closeUDP() unregisters the receiver.
	 */
	public void RegistBroadcastReceiver() {
		if(this.mBroadcastReceiver != null) {
			log.print("SNP2UDPComm::[RegistBroadcastReceiver] already registerd!");
			return;
		}
		
		this.mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				log.print("SNP2UDPComm::[onReceive] action : " + action);
				// Screen events that arrive while the socket is being rebuilt are ignored.
				if(m_hSockUDP == null) {
					log.print("SNP2UDPComm::socket is not ready");
					return;
				}
				
				// Only model id 49672 leaves the group while the screen is off and rejoins when it
				// turns on, matching the screen-off skip in TCPProcess.
				if(TCCore.MODEL.mID == 49672) {
					try {
						if(action.equals(Intent.ACTION_SCREEN_ON)) {
							log.print("SNP2UDPComm::joinGroup");
							m_hSockUDP.joinGroup(groupAddress);	
						} else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
							log.print("SNP2UDPComm::leaveGroup");
							m_hSockUDP.leaveGroup(groupAddress);
						}
					} catch(Exception e) {
						log.e("join / leave error: " + e);
					}
				}
			}
		};
		
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered on pMain.mApp, the same context that closeUDP unregisters from.
		this.pMain.mApp.registerReceiver(this.mBroadcastReceiver, screenOnFilter);
		log.print("SNP2UDPComm::SCREEN_ON / OFF registered...");
	}
}
