/*
 * Connects the app to one networked device at m_strSNP1Ip. A receive loop takes multicast UDP
 * status notices, and one-shot TCP requests fetch state, lists, network and version data and album
 * art, or send commands. Every TCP method opens a fresh socket, frames one request with
 * snp_Send_packet and reads one reply with snp_Recv_packet (snp_Recv_UPnP_packet for images). It
 * treats a first body byte of -81 as a device error, parses fixed offsets and tab-terminated
 * strings, then closes the socket and resets nTimeout. When no notice arrives in time, OnRecvUDP
 * polls state over TCP instead, and both paths hand a filled T.SNP_NOTI_INFO to pMain.onRecv_Noti.
 * A serialized settings object is loaded in the constructor and saved by finalize2.
 */
package com.bratevo.tcandroid.module.snp1.data;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;

import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp1.SNP1MainModule;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class SNP1WiDockComm
{
	/**
	 * Holds the result of getStrArg and the offset just past its tab terminator, so parsers can
	 * chain string reads through one buffer.
	 */
	class stStrParsing
	{
		public int nOffset;
		public String strResult;
	}
	
	/**
	 * One reply body as read by snp_Recv_packet or snp_Recv_UPnP_packet; RecvData excludes the
	 * length prefix, so index 0 is the status byte that callers compare with -81.
	 */
	class stRecvData
	{
		public int nTimeOut = 4000;	///< ms
		public byte[] RecvData = null;
		public int nRecvedLen = 0;
	}
	
	/**
	 * One outgoing request: cmd goes in the header and the first nSendLen bytes of SendData form
	 * the payload; callers whose payload is a string or a list replace SendData with an array of
	 * exactly that size.
	 */
	class stSendData
	{
		public byte[] SendData = new byte[1024];
		public int nSendLen = 0;
		public byte cmd;
		
		public stSendData()
		{
			DBParser.memset(SendData, SendData.length);
		}
	}
	
	/**
	 * Device address used by every TCP connect and matched against the source of each UDP notice;
	 * it must be set before either is used, and OnRecvUDP reloads it from pMain after three failed
	 * polls.
	 */
	public String m_strSNP1Ip = null;
	/**
	 * TCP port used by every request socket.
	 */
	public int m_nCommPort = 51510;
	public String m_strDockName = null;
	
	private MulticastSocket m_hSockUDP = null;
	private UDPRecvThread m_UDPRecvThread = null;
	/**
	 * Stop flag for the receive loop, volatile because closeUDP sets it from another thread while
	 * OnRecvUDP reads it; true means stopped, so recvUDP clears it before starting the thread.
	 */
	private volatile boolean m_bIsUDPRecvThreadStop = true;

	private final int TCP_CONNECT_TIMEOUT = 2000;
	private final int TCP_RECV_TIMEOUT = 4000;
	/**
	 * Receive timeout applied by both packet readers; a caller may raise it for a single request,
	 * since every request method restores TCP_RECV_TIMEOUT in its finally block.
	 */
	public int nTimeout = TCP_RECV_TIMEOUT;

	/**
	 * Owning module; supplies the app context, page state and flags read by the receive loop, and
	 * receives its notices.
	 */
	public SNP1MainModule pMain;	
	public T.LOCAL_SETTINGS_INFO settingData=null;
	
	private final String UNKNOWN_ERROR_MSG = "\nUnknown error.\n\nPlease try again.";
	private final String TIMEOUT_ERROR_MSG = "TimeOut error.\n\nPlease try again.";
	
	/**
	 * Set by finalize2 before shutting down so that a later openUDP refuses to reopen the socket.
	 */
	public boolean bIsDestroying = false;
	
	String strRootFolder=null;
	/**
	 * Type name kept from the last createNewStation call; GetListInfo builds its level title from
	 * it for list commands other than 92.
	 */
	String strCreateNewStationType = "";
	
	/**
	 * Order matters: createFolder sets strRootFolder, which the file path needs, and settingData
	 * must exist before createSettingsFile writes it and openSettingData fills it.
	 */
	public SNP1WiDockComm(SNP1MainModule pMain)
	{
		this.pMain = pMain;
		createFolder();
		settingData=new T.LOCAL_SETTINGS_INFO();
		createSettingsFile();
		openSettingData();
	}
	
	/**
	 * Marks destruction first, then stops the receive loop while waiting only 10 ms for the
	 * thread, then writes the settings file.
	 */
	public void finalize2()
	{
		Util.Log("SNP1WiDockComm::finalize2()");
		
		bIsDestroying = true;
		closeUDP(10);
		saveSettingData();
	}
	
	private void createFolder() {
		// Root folder under the app's internal data directory; mkdirs also creates any missing
		// parent folders.
		strRootFolder=StorageHelper.getInternalDataDir()+"/snp_1/";
		File f=new File(strRootFolder);
		if(!f.exists()) f.mkdirs();
	}

	/**
	 * Writes a serialized settings object to settings.xml only when no file exists, so the first
	 * openSettingData call has something to read; failures are logged and ignored. Despite the
	 * extension, the content is Java object serialization, not XML.
	 */
	private void createSettingsFile() {
		Util.Log("SNP1WiDockComm::createSettingsFile()");
		try {
            String pathFileName=strRootFolder+"settings.xml";
			File f=new File(pathFileName);
			if(!f.exists()){
				Util.Log("SNP1WiDockComm::createSettingsFile");
				T.LOCAL_SETTINGS_INFO ldata=new T.LOCAL_SETTINGS_INFO();
				ldata.bIsTVDisplayOn=false; 
				
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(pathFileName));
				try {
		        out.writeObject(settingData);
				} finally {
		        out.close();
				}
        }
		} catch (Exception e) {
			Util.Log("SNP1WiDockComm::createSettingsFile Exception"+e);
		}
		
	}
	
	/**
	 * Reads the serialized object back and copies only bIsTVDisplayOn into settingData; a missing
	 * or unreadable file, or an object of another class, leaves the defaults in place and is only
	 * logged.
	 */
	private void openSettingData() {
		Util.Log("SNP1WiDockComm::openSettingData()");
        ObjectInputStream in = null;
        try {
             String path=String.format("%ssettings.xml", strRootFolder);
             Util.Log(String.format("Path = [%s]", path));
             in = new ObjectInputStream(new FileInputStream(path));
             Object ob= in.readObject();
             T.LOCAL_SETTINGS_INFO ldata=(T.LOCAL_SETTINGS_INFO)ob;
             settingData.bIsTVDisplayOn=ldata.bIsTVDisplayOn;
             
        } catch (FileNotFoundException e) {
             Util.Log("openSettingData() - error" + e);
             e.printStackTrace();
        } catch (Exception e) {
             Util.Log("openSettingData() - error" + e);
             e.printStackTrace();
        } finally {
             if (in != null) 
	             try {
		             in.close();
	             } catch (IOException e) {
		             e.printStackTrace();
	             }
        }
	 }
	
	/**
	 * Overwrites settings.xml with the whole settingData object; errors are logged, not thrown.
	 */
	public void saveSettingData() {
		Util.Log("SNP1WiDockComm::saveSettingData");
        ObjectOutputStream out = null;
        try {
             String path=String.format("%ssettings.xml", strRootFolder);
             out = new ObjectOutputStream(new FileOutputStream(path));
             out.writeObject(settingData);
        } catch (Exception e) {
             Util.Log("saveSettingData() - error" + e);
        } finally {
             if (out != null) 
	             try {
		             out.close();
	             } catch (IOException e) {
		             e.printStackTrace();
	             }
        }
	}
	
	/**
	 * Returns false on any failure, including a call after finalize2; on success the receive
	 * thread is running.
	 */
	public boolean openUDP()
	{
		try
		{
			// Stops any earlier loop and socket first, so repeated calls never leave two threads
			// reading.
			closeUDP();

			if (bIsDestroying)	// 종료중이면 진행하지 않음
			{
				Util.Log("종료중이므로 UDPOpen 못함.");
				throw new Exception("종료중이므로 UDPOpen 못함.");
			}

			m_hSockUDP = new MulticastSocket(49850);
			
			InetAddress group = InetAddress.getByName("239.255.95.94");
			m_hSockUDP.joinGroup(group);
			// This 1500 ms receive timeout sets the pace of OnRecvUDP, since each timeout triggers
			// its TCP polling branch.
			m_hSockUDP.setSoTimeout(1500);
			
			recvUDP();
		}
		catch(Exception e)
		{
			Util.Log("openUDP() Error :" + e);
			if (m_hSockUDP != null) m_hSockUDP.close();
			return false;
		}
		
		return true;
	}
	
	public void recvUDP()
	{
		// Cleared before the thread starts; otherwise the loop's first check would see the stopped
		// state and exit at once.
		m_bIsUDPRecvThreadStop = false;

		m_UDPRecvThread = new UDPRecvThread(this);
		m_UDPRecvThread.start();
		m_UDPRecvThread.setName("SNP1WiDockComm-UDPRecvThread");
	}
	
	public void closeUDP()
	{
		closeUDP(2000);
	}
	
	/**
	 * Sets the stop flag only if the thread is alive, waits at most timeout ms for it, then closes
	 * the socket. Closing makes a blocked receive fail; the loop logs that error, returns to its
	 * top and sees the flag.
	 */
	public void closeUDP(long timeout)
	{
		try
		{
			if (m_UDPRecvThread != null && m_UDPRecvThread.isAlive())
			{
				m_bIsUDPRecvThreadStop = true;
				Util.Log("m_UDPRecvThread.join()");
				m_UDPRecvThread.join(timeout);
				Util.Log("m_UDPRecvThread.join() - end");
			}
			if (m_hSockUDP != null)
			{
				m_hSockUDP.close();
			}
		}
		catch(Exception e)
		{
			Util.Log("closeUDP() Error :" + e);
		}
	}
	
	/**
	 * Receive loop run on the UDP thread. Each pass waits up to the socket timeout for a notice. A
	 * type -80 notice from m_strSNP1Ip is parsed and delivered, and a timeout switches to a TCP
	 * poll of state, play and track info. The loop ends when the stop flag is set or
	 * pMain.isStopFragment() is true, and it releases the multicast lock on the way out.
	 */
	public void OnRecvUDP()
	{
		Util.Log("SNP1WiDockComm::OnRecvUDP()");

		MulticastLock mLock;
		WifiManager mWifi;
		// Android Wi-Fi may filter out multicast packets unless a multicast lock is held, so one
		// is held for the whole loop.
		mWifi = (WifiManager) pMain.mApp.getSystemService(Context.WIFI_SERVICE);
		mLock = mWifi.createMulticastLock("example.pingpong");
		mLock.acquire();
		
		int nRecvLen;
		int nMaxDatagramSize = 2048;
		// Counts consecutive packets from addresses other than m_strSNP1Ip; three in a row are
		// handled like a timeout.
		int nCount = 0;				
		byte[] byrecvData = new byte[nMaxDatagramSize];
		
		T.SNP_NOTI_INFO stNotiInfo = null;
		// Counts consecutive failed TCP polls; at three the "Not Connected" page is shown, and the
		// next successful delivery first hides it and then resets the count.
		int packetControl = 0;
		
		while(true)
		{
			try
			{
				// A fresh object on each pass, so fields from an earlier notice never leak into
				// the next delivery.
				stNotiInfo = new T.SNP_NOTI_INFO();
				
				if (m_bIsUDPRecvThreadStop)
				{
					Util.Log("@@@ m_bIsUDPRecvThreadStop == true");
					break;	// RC 종료 상태이면 UDP recv 종료
				}		

				Util.memset(byrecvData, byrecvData.length);
				DatagramPacket p = new DatagramPacket(byrecvData, byrecvData.length);
				// Blocks until a datagram arrives, or until the 1500 ms timeout throws
				// SocketTimeoutException into the polling branch below.
				m_hSockUDP.receive(p);
				
				nRecvLen = p.getLength();
				
				if(nRecvLen == 0)
				{
					Util.Log("nRecvLen == 0");
				}	
				else if(!pMain.getIsThisModule()) 
				{
					// 현재 모듈이 아니면 패킷 무시
				}
				else
				{
					String strRecvedIp = p.getAddress().getHostAddress();
					// compareTo returns 0 only for an identical address string; a null m_strSNP1Ip
					// makes it throw, and the outer catch logs that before looping.
					if(strRecvedIp.compareTo(m_strSNP1Ip) == 0)
					{
						nCount = 0;
						byrecvData = p.getData();
					
	            		byte[] byLenData = new byte[4];																// 크기 계산		
						DBParser.memset(byLenData, 4);
						System.arraycopy(byrecvData, 0, byLenData, 0, 2);
						int nRecvCount = DBParser.ByteToInt(byLenData);
	
						// Notice layout: bytes 0-1 length, byte 2 notice type, bytes 3-8 MAC,
						// bytes 9-12 IPv4 address, then the tab-terminated dock name starting at
						// offset 13.
						stNotiInfo.dwNotiType = byrecvData[2];	
						// For a Byte argument Java's %02X prints the unsigned value, so the byte
						// -85 appears as "AB".
						stNotiInfo.strSnpMac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", byrecvData[3], byrecvData[4], byrecvData[5], byrecvData[6], byrecvData[7], byrecvData[8]);
						DBParser.memset(byLenData, 4);
						
						System.arraycopy(byrecvData, 9, byLenData, 0, 4);			// IP 정보
						// The four address bytes are read as an int by DBParser.ByteToInt, passed
						// through Util.swap, and turned into text by DBParser.getIPAddress;
						// GetNetworkInfo uses the same conversion.
						String strSnpIp = DBParser.getIPAddress(Util.swap(DBParser.ByteToInt(byLenData)));		
						stNotiInfo.strSnpIp = strSnpIp;					
	
						int nOffset = 13;
						
						stStrParsing nToken = new stStrParsing();
						stNotiInfo.strSnpName = getStrArg(byrecvData, nOffset, nToken);			// dock name 정보
						nOffset = nToken.nOffset;
							
						// Only type -80 carries a full status block; any other type is read up to
						// the name and then dropped without a delivery.
						switch(stNotiInfo.dwNotiType)
						{
							case -80:
							{
								Util.Log("------------------------------------------------------ UDP");
								// The four blocks are parsed in this order, each from the offset
								// the previous one returned; a parser that runs off the buffer
								// logs the error and returns the offset it reached, leaving later
								// fields partly empty.
								nOffset = parseStateInfo(byrecvData, nOffset, stNotiInfo.statInfo);
								nOffset = parsePlayStatus(byrecvData, nOffset, stNotiInfo.playInfo);
								nOffset = parseVolumeInfo(byrecvData, nOffset, stNotiInfo.volumInfo);
								nOffset = parseTrackInfo(byrecvData, nOffset, stNotiInfo.trackInfo);
							
								stNotiInfo.strClientIP = getStrArg(byrecvData, nOffset, nToken);		// client IP
								nOffset = nToken.nOffset;
								
								Util.Log(String.format("strClientIP       : [%s]", stNotiInfo.strClientIP));															
								Util.Log("------------------------------------------------------ UDP end");
								
								// HideNoti runs only when three earlier failures showed the "Not
								// Connected" page.
								if(packetControl >= 3)
									pMain.HideNoti();
								packetControl = 0;
					            pMain.onRecv_Noti(stNotiInfo);
					            
						    }
					        break;
						}
							
					}
					else
					{
						nCount++;
						Util.Log(String.format("@@@ %d, strRecvedIp : [%s], this.m_strSNP1Ip : [%s]", nCount, strRecvedIp, m_strSNP1Ip));
						// After three consecutive packets from other hosts, forces the polling
						// branch as if the socket had timed out, so a wrong or stale m_strSNP1Ip
						// still gets checked over TCP.
						if(nCount >= 3)
						{
							nCount = 0;
							throw new SocketTimeoutException();
						}
					}		
					
				}
			}
			catch(SocketTimeoutException e)
			{
				try
				{
					// The stop and fragment checks come first so that shutdown is not delayed by
					// TCP connect and receive timeouts.
					if (m_bIsUDPRecvThreadStop)
					{
						break;	// RC 종료 상태이면 UDP recv 종료
					}		
					
					if (pMain.isStopFragment())
					{
						Util.Log("RC 메인에서 finish 했으므로.. UDP close!");
						break;
					}
					// While another module is active, or either condition below holds, polling is
					// skipped and the loop goes straight back to receive without the sleep.
					if(!pMain.getIsThisModule()) 
					{
						continue;
					}
					if(pMain.nPageDetail == 1)
					{
						Util.Log("T.PageDetail.PAGE_CONFIRM_INACTIVITY - then pass!!");
						continue;
					}
					if(pMain.bIsGotoServiceing)
					{
						Util.Log("bIsGotoServiceing == true - then pass!!");
						continue;
					}
					
					Util.Log("------------------------------------------------------ TCP");
					// Only a getStateInfo failure counts as a lost connection and jumps to the
					// catch below; failures of the next two calls are only logged, and the notice
					// is still delivered with whatever they filled.
					getStateInfo(stNotiInfo.statInfo);
					stNotiInfo.strClientIP = stNotiInfo.statInfo.strClientIP;
					
					try
                    {
						getPlayStatus(stNotiInfo.playInfo);
                    }
                    catch (Exception e1)
                    {
                    	Util.Log("TCP getPlayStatus() error : " + e1);                            	
                    }
					try
                    {
						getTrackInfo(stNotiInfo.trackInfo);
                    }
                    catch (Exception e1)
                    {
                    	Util.Log("TCP getTrackInfo() error : " + e1);                            	
                    }	
					
					Util.Log("------------------------------------------------------ TCP end");
					
					if(packetControl >= 3)
						pMain.HideNoti();
					packetControl = 0;
		            pMain.onRecv_Noti(stNotiInfo);
		            // A successful poll skips the 1500 ms sleep; the next receive timeout paces
		            // the loop instead.
		            continue;
					
				}
				catch (Exception e1)
				{	
					// Failures are counted only when nSearchType is 0, so during a search the "Not
					// Connected" page is never triggered.
					if(pMain.nSearchType == 0)
					{
						packetControl++;	// 검색 시 에는 패킷 리시브 실패 체크 필요 없음.	
					}
					Util.Log(String.format("TCP getStateInfo() Error : [%s], Cnt = %d", e1.toString().replace("\n", ""), packetControl));
					if(packetControl >= 3)
					{
						if(!pMain.getIsThisModule()) 
						{
							continue;
						}
						pMain.ShowNoti0Page("Not Connected to SNP-1 Firmware", true);
						// Re-reads the device address from pMain after reporting the lost
						// connection, so the next poll can reach a device whose address changed.
						m_strSNP1Ip = pMain.getSNP1IPAddress();
						
					}
					
				}
	
				if (m_bIsUDPRecvThreadStop)
				{
					break;
				}		
				
				if (pMain.isStopFragment())
				{
					Util.Log("RC 메인에서 finish 했으므로.. UDP close!");
					break;
				}
				
				try
				{
					// Reached only after a failed poll; the wait spaces out repeated connection
					// attempts.
					Thread.sleep(1500);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}						
			catch (Exception e)
			{
				// Any other error, such as the socket being closed during shutdown, is logged, and
				// the loop returns to its top, where the stop flag is checked.
				Util.Log("OnRecvUDP() Error :" + e);
			}			
		}
		
		if (mLock != null)
		{
			mLock.release();	
		}
	}
	
	
	/**
	 * Reads the 17-byte state block: four single bytes, two 4-byte ints for current and total
	 * item, then five single bytes; returns the offset just past it. On a short buffer the
	 * exception is logged and the offset reached so far is returned.
	 */
	private int parseStateInfo(byte[] byrecvData, int nOffset, T.SNP_STATUS_INFO stStateInfo)
	{
		
		try
		{
			byte[] byTmp = new byte[4];
						
			stStateInfo.nCurrView = byrecvData[nOffset++];
			stStateInfo.nPrevView = byrecvData[nOffset++];
			stStateInfo.nDepth = byrecvData[nOffset++];
			stStateInfo.nPlayStatus = byrecvData[nOffset++];
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(byrecvData, nOffset, byTmp, 0, 4);
			stStateInfo.dwCurrentItem = DBParser.ByteToInt(byTmp);
			nOffset += 4;
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(byrecvData, nOffset, byTmp, 0, 4);
			stStateInfo.dwTotalItem = DBParser.ByteToInt(byTmp);
			nOffset += 4;            
			
			stStateInfo.nCurrentCategory = byrecvData[nOffset++];
			stStateInfo.nPlayCategory = byrecvData[nOffset++];
			stStateInfo.InactivityStatus = byrecvData[nOffset++];
			stStateInfo.GraphicStatus = byrecvData[nOffset++];
			stStateInfo.NapError = byrecvData[nOffset++];	
			
			// UDP state 패킷에 Raphsody Channel Play Status 값을 사용하기 위하여 처리함.
        	switch(stStateInfo.nPlayStatus)
            {
            // Values -128 to -123 and -121 have the high bit set; the low seven bits become the
            // status and the flag is set, so -127, which is 0x81, gives status 1. The value -122
            // is not listed, so it reaches the default and stays -122 with the flag false.
            case -128:
            	stStateInfo.nPlayStatus = 0;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            case -127:
            	stStateInfo.nPlayStatus = 1;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            case -126:
            	stStateInfo.nPlayStatus = 2;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            case -125:
            	stStateInfo.nPlayStatus = 3;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            case -124:
            	stStateInfo.nPlayStatus = 4;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            case -123:
            	stStateInfo.nPlayStatus = 5;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            case -121:
            	stStateInfo.nPlayStatus = 7;
            	stStateInfo.bIsRaphsodyChannelsPlayed = true;
            	break;
            	// A value without one of the listed high-bit codes keeps its raw status and clears
            	// the flag.
            	default : 
            	stStateInfo.bIsRaphsodyChannelsPlayed = false;
            }
            
        	// The display flag is false when Util.getAbit reports 1 for mask 0x04 of
        	// GraphicStatus, and true otherwise.
        	stStateInfo.bIsTVDisplayOn = (Util.getAbit(stStateInfo.GraphicStatus, (byte)0x04) == 1) ? false : true;
			
		}
		catch(Exception e)
		{
			Util.Log("parseStateInfo() Error :" + e);
		}
		return nOffset;
		
	}
	
	
		/**
		 * Reads the play block from nOffset: the title, 2-byte elapsed and total times, one
		 * buffer-level byte, artist, album and track strings, then a 4-byte item index and total.
		 * Returns the offset after the block, or the offset reached when the buffer runs out.
		 */
		private int parsePlayStatus(byte[] byrecvData, int nOffset, T.SNP_PLAY_INFO stPlayInfo)
		{
			
			try
			{
				byte[] byTmp = new byte[4];
				
				// One token object serves all four strings; each getStrArg call overwrites its
				// result and offset.
				stStrParsing nToken = new stStrParsing();
				stPlayInfo.strTitle = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
				DBParser.memset(byTmp, 4);
				// Copies two bytes into a zeroed 4-byte array, so the other two bytes stay 0 when
				// DBParser.ByteToInt reads it.
				System.arraycopy(byrecvData, nOffset, byTmp, 0, 2);
				stPlayInfo.dwPlayTime = DBParser.ByteToInt(byTmp);
				nOffset += 2;

				DBParser.memset(byTmp, 4);
				System.arraycopy(byrecvData, nOffset, byTmp, 0, 2);
				stPlayInfo.dwTotalTime = DBParser.ByteToInt(byTmp);
				nOffset += 2;
				
				stPlayInfo.nBufferLevel = byrecvData[nOffset++];
				
				stPlayInfo.strArtistName = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
				stPlayInfo.strAlbumName = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
				stPlayInfo.strTrackName = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
				DBParser.memset(byTmp, 4);
				System.arraycopy(byrecvData, nOffset, byTmp, 0, 4);
				stPlayInfo.nIndexofItem = DBParser.ByteToInt(byTmp);
				nOffset += 4;

				DBParser.memset(byTmp, 4);
				System.arraycopy(byrecvData, nOffset, byTmp, 0, 4);
				stPlayInfo.nTotalItem = DBParser.ByteToInt(byTmp);
				nOffset += 4;
				
			}
			catch(Exception e)
			{
				Util.Log("parsePlayStatus() Error :" + e);
			}
			return nOffset;
			
		}
	
	
		/**
		 * The volume block is a single byte, so this returns nOffset + 1 unless the buffer has
		 * already ended.
		 */
		private int parseVolumeInfo(byte[] byrecvData, int nOffset, T.SNP_VOL_INFO stVolInfo)
		{
			
			
			try
			{

				stVolInfo.btVolume = byrecvData[nOffset++];
				
			}
			catch(Exception e)
			{
				Util.Log("parseVolumeInfo() Error :" + e);
			}
			return nOffset;			
		
			
		}

		
		/**
		 * Reads the shuffle, repeat and thumb bytes, then three tab-terminated strings; returns
		 * the offset after the last tab.
		 */
		private int parseTrackInfo(byte[] byrecvData, int nOffset, T.SNP_TRACK_CONTROL_INFO stTrackInfo)
		{
			
			
			try
			{
				stStrParsing nToken = new stStrParsing();
				
				stTrackInfo.btShuffle = byrecvData[nOffset++];
				stTrackInfo.btRepeat = byrecvData[nOffset++];
				stTrackInfo.btThumbstatus = byrecvData[nOffset++];
				
				
				stTrackInfo.strTrackType = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
				stTrackInfo.strNumOfChannel = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
				stTrackInfo.strBitRate = getStrArg(byrecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
				
			}
			catch(Exception e)
			{
				Util.Log("parseVolumeInfo() Error :" + e);
			}
			return nOffset;

	}
	
	/**
	 * Decodes UTF-8 text from nOffset up to the next tab byte (9) and stores it in nToken with the
	 * offset just past that tab. For example, bytes 'A','B',9 at offsets 13-15 give "AB" and
	 * offset 16. byTmp is the size of the whole buffer and starts zeroed, so the decoded text
	 * carries trailing NUL characters, which trim() removes along with edge spaces. If no tab
	 * follows nOffset, nToken keeps its earlier values: the previous result is returned (null on a
	 * new token) and the offset stays put.
	 */
	private String getStrArg(byte[] byptr, int nOffset, stStrParsing nToken)
	{
		int nMaxLen = byptr.length;		
		byte[] byTmp = new byte[nMaxLen];
		
		try
		{
			for(int i=nOffset; i<nMaxLen; i++)
			{
				if(byptr[i] == 9)
				{
						nToken.strResult = new String(byTmp, "UTF-8");
						nToken.strResult = nToken.strResult.trim();
						nToken.nOffset = ++i;
						break;
				}

				byTmp[i-nOffset] += byptr[i];	
			}
		}
		catch(Exception e)
		{
			Util.Log("getStrArg() Error :" + e);
		}
		
		return nToken.strResult;
	}
	
	/**
	 * Frames and writes one request: two length bytes holding nSendLen + 1, low byte first, then
	 * the command byte, the payload, and a checksum byte. The checksum is the low 8 bits of the
	 * sum of all bytes before it. For example, cmd 10 with payload byte 5 gives 2,0,10,5 and
	 * checksum 17, five bytes in all. The out argument is replaced by the socket's stream; errors
	 * are logged and rethrown.
	 */
	void snp_Send_packet(Socket sock, OutputStream out, stSendData stSend) throws Exception
	{
				
		try
		{
			int nLen = stSend.nSendLen + 4;
			byte[] byData = new byte[nLen];

			int nNewCnt = stSend.nSendLen + 1;
					
			byData[0] = (byte)(nNewCnt & 0xFF);
			// Only the low 16 bits of nSendLen + 1 fit in the length field.
			byData[1] = (byte)((nNewCnt & 0xFF00) >> 8);
			byData[2] = (byte)(stSend.cmd & 0xFF);
			
			System.arraycopy(stSend.SendData, 0, byData, 3, stSend.nSendLen);
					
			int i=0, sum=0;
			
			for(i=0,sum=0; i<stSend.nSendLen+3; i++)
			{
				sum += byData[i];
			}	

			// The loop leaves i at nSendLen + 3, the last slot of byData, so the checksum lands
			// right after the payload.
			byData[i] = (byte) sum;
					
			out = sock.getOutputStream();
			out.write(byData, 0, nLen);
			out.flush();
		}
		catch(Exception e)
		{
			Util.Log("snp_Send_packet() Error :" + e);
			throw e;
		}
	}

	/**
	 * Reads one reply: a two-byte length prefix, then exactly that many body bytes into RecvData,
	 * with the prefix dropped. The socket timeout comes from nTimeout, so a slow device raises
	 * SocketTimeoutException, which is logged and rethrown for the caller to rewrap. A zero length
	 * gives an empty RecvData, and the callers' RecvData[0] check then throws an index exception.
	 */
	void snp_Recv_packet(Socket sock, InputStream in, stRecvData stRecv) throws Exception
	{
		
		try
		{
			sock.setSoTimeout(nTimeout);
			
			byte[] byTmpData = new byte[1024];
			Util.memset(byTmpData, byTmpData.length);
			in = sock.getInputStream();
			
			in.read(byTmpData, 0, 2);
			
			byte[] byLenData = new byte[4];
			System.arraycopy(byTmpData, 0, byLenData, 0, 2);
			int nRecvCount = DBParser.ByteToInt(byTmpData);
			// Rejects lengths outside 0 to 65535 before they size the buffer.
			if (nRecvCount < 0 || nRecvCount > 0xFFFF)
			{
				throw new IOException("Invalid length : " + nRecvCount);
			}
			
			byte[] byData = new byte[nRecvCount];
			Util.memset(byData, byData.length);
			
			int nReadLen = 0;
			int nTotalRecv = 0;
			int nCheckCount = nRecvCount;
			
			// read may return fewer bytes than asked for, so the loop keeps reading until the full
			// count arrives; end of stream before that raises EOFException.
			while (nCheckCount > 0)
			{
				nReadLen = in.read(byData, nTotalRecv, nCheckCount);
				if (nReadLen < 0)
				{
					throw new EOFException();
				}
				nTotalRecv += nReadLen;
				nCheckCount -= nReadLen;
			}
			
			stRecv.RecvData = new byte[nTotalRecv];
			System.arraycopy(byData, 0, stRecv.RecvData, 0, nTotalRecv);
			stRecv.nRecvedLen = nTotalRecv;
		}
		catch(SocketTimeoutException e)
		{
			Util.Log("snp_Recv_packet() timeout Error :" + e);
			throw e;
		}
		catch(Exception e)
		{
			Util.Log("snp_Recv_packet() Error :" + e);
			throw e;
		}
	}
	
	/**
	 * Polls device state with command 93. The reply holds the status byte, the state block parsed
	 * from offset 1, then the client IP string. Sets pMain.m_bCommFail to false on success and to
	 * true on any failure before rethrowing; a timeout is rethrown with TIMEOUT_ERROR_MSG.
	 * OnRecvUDP counts failures of this call toward the "Not Connected" page.
	 */
	public void getStateInfo(T.SNP_STATUS_INFO stStateInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = 93;	
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81)	throw new Exception(UNKNOWN_ERROR_MSG);
			
			int nOffset = 1;
			nOffset = parseStateInfo(stRecv.RecvData, nOffset, stStateInfo);

			stStrParsing nToken = new stStrParsing();
			stStateInfo.strClientIP = getStrArg(stRecv.RecvData, nOffset, nToken);
			
			Util.Log(String.format("strClientIP       : [%s]", stStateInfo.strClientIP));		
		
			pMain.m_bCommFail = false;
		}
		catch(SocketTimeoutException e)
		{
			pMain.m_bCommFail = true;
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getStateInfo() Error :" + e);
			pMain.m_bCommFail = true;
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			// Restores the default receive timeout even after a failure, so a raised nTimeout
			// applies to one request only.
			nTimeout = TCP_RECV_TIMEOUT;
		}
		
	}

	

	/**
	 * Fetches the play block with command 17 and parses it from offset 1, after the status byte;
	 * unlike getStateInfo, it leaves m_bCommFail unchanged.
	 */
	private void getPlayStatus(T.SNP_PLAY_INFO stPlayInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = 17;		
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);

			int nOffset = 1;
			parsePlayStatus(stRecv.RecvData, nOffset, stPlayInfo);
			
			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getPlayStatus() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
		}
		
	}

	/**
	 * Same exchange as getPlayStatus, using command 95 to fill the track block.
	 */
	private void getTrackInfo(T.SNP_TRACK_CONTROL_INFO stTrackInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = 95;		
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);

			int nOffset = 1;
			parseTrackInfo(stRecv.RecvData, nOffset, stTrackInfo);
			
			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getTrackInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
		}
		
	}
	
	/**
	 * Sends a bare command with no payload, so the length field is 1. On status -81 the second
	 * body byte is an error code, which SetErrMsg turns into the exception message.
	 */
	public void snpCommandControl(byte cmd) throws Exception
	{
		Socket sockCmd = null;
		try
		{
			Util.Log(String.format("snpCommandControl() : %d(0x%02X) #########", cmd, cmd));
			
			sockCmd = new Socket();
			sockCmd.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = cmd;
			
			snp_Send_packet(sockCmd, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sockCmd, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(SetErrMsg(cmd,stRecv.RecvData[1]));
			
			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("snpCommandControl() Error :" + e);
			throw e;
		}
		finally
		{
			if(sockCmd != null) sockCmd.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("snpCommandControl() : %d(0x%02X) ######### - end", cmd, cmd));
		}
	}

	/**
	 * Same as the bare form but with a single payload byte, so the length field is 2.
	 */
	public void snpCommandControl(byte cmd, byte data) throws Exception
	{
		Socket sockCmd = null;
		try
		{
			Util.Log(String.format("snpCommandControl(%d) : %d(0x%02X) #########", data, cmd, cmd));			
			sockCmd = new Socket();
			sockCmd.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.SendData[0] = data;
			stSend.nSendLen = 1;
			stSend.cmd = cmd;
			
			snp_Send_packet(sockCmd, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sockCmd, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(SetErrMsg(cmd,stRecv.RecvData[1]));
			
			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("snpCommandControl() Error :" + e);
			throw e;
		}
		finally
		{
			if(sockCmd != null) sockCmd.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("snpCommandControl(%d) : %d(0x%02X) ######### - end", data, cmd, cmd));
		}
	}

	/**
	 * Sends the string's bytes in the platform default charset as the payload; SendData is
	 * replaced, so nSendLen equals that byte count. An empty string sends a header with no
	 * payload.
	 */
	public void snpCommandControl(byte cmd, String data) throws Exception
	{
		Socket sockCmd = null;
		try
		{
			Util.Log(String.format("snpCommandControl(%s) : %d(0x%02X) #########", data, cmd, cmd));			
			sockCmd = new Socket();
			sockCmd.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			
			stSendData stSend = new stSendData();
			
			stSend.SendData = data.getBytes();
			
			stSend.nSendLen = stSend.SendData.length;
			stSend.cmd = cmd;
					
			snp_Send_packet(sockCmd, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sockCmd, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(SetErrMsg(cmd,stRecv.RecvData[1]));
			
			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("snpCommandControl() Error :" + e);
			throw e;
		}
		finally
		{
			if(sockCmd != null) sockCmd.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("snpCommandControl(%s) : %d(0x%02X) ######### - end", data, cmd, cmd));
		}
	}	
	
	// TCP
	public void getServiceActivateInfo(T.SNP_VALIDATION_INFO stVInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("getServiceActivateInfo() SNP_GET_SERVICE_ACTIVATE_INFO"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			// Command 59; the reply holds six one-byte values at body offsets 1 to 6, which are
			// stored as raw signed bytes.
			stSend.cmd = 59;			
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);
			
			stVInfo.pandora = stRecv.RecvData[1];
			stVInfo.mymusic = stRecv.RecvData[2];
			stVInfo.iradio = stRecv.RecvData[3];
			stVInfo.setting = stRecv.RecvData[4];
			stVInfo.rhapsody = stRecv.RecvData[5];
			stVInfo.sirius = stRecv.RecvData[6];

			Util.Log(String.format("vinfo.pandora = %d", stVInfo.pandora));
			Util.Log(String.format("vinfo.mymusic = %d", stVInfo.mymusic));
			Util.Log(String.format("vinfo.iradio = %d", stVInfo.iradio));
			Util.Log(String.format("vinfo.setting = %d", stVInfo.setting));
			Util.Log(String.format("vinfo.rhapsody = %d", stVInfo.rhapsody));
			Util.Log(String.format("vinfo.sirius = %d", stVInfo.sirius));			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getServiceActivateInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("getServiceActivateInfo() SNP_GET_SERVICE_ACTIVATE_INFO - end"));
		}
	}

	/**
	 * The service number is sent as one byte, so only its low 8 bits reach the device.
	 */
	public void gotoService(int service) throws Exception
	{
		Socket sock = null;
		try
		{	
			Util.Log(String.format("gotoService() : SNP_CMD_GOTO_SERVICE"));
			sock = new Socket();
			try
			{
				sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			}
	        catch (SocketTimeoutException e)
	        {
	        	// A connect timeout becomes a plain Exception with this message. The outer
	        	// SocketTimeoutException catch does not match it, so callers can tell a failed
	        	// connect from a slow reply.
	        	throw new Exception("SNP_CONNECT_TIMEOUT");
	        }
	        catch (Exception e)
	        {
	        	throw e;
	        }
			
			stSendData stSend = new stSendData();
			stSend.SendData[0] = (byte)service;
			stSend.nSendLen = 1;
			stSend.cmd = -57;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			// SetErrMsg receives command -57 with the device's error code, a command that none of
			// its tables cover.
			if(stRecv.RecvData[0] == -81) throw new Exception(SetErrMsg(stSend.cmd, stRecv.RecvData[1]));
			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("gotoService() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("gotoService() : SNP_CMD_GOTO_SERVICE - end"));
		}
	}	

	public void getRhapsodyAccountInfo(T.SNP_RHAPSODY_ACCOUNT accountInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("getRhapsodyAccountInfo() SNP_RHAPSODY_ACCOUNT_INFO"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			// Command 127; reply bytes 1 to 4 fill the four account fields as raw bytes.
			stSend.cmd = 127;			
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);
			
			accountInfo.type = stRecv.RecvData[1];
			accountInfo.freedays = stRecv.RecvData[2];
			accountInfo.freeplay = stRecv.RecvData[3];
			accountInfo.maxplay = stRecv.RecvData[4];

			Util.Log(String.format("vinfo.type = %d", accountInfo.type));
			Util.Log(String.format("vinfo.freedays = %d", accountInfo.freedays));
			Util.Log(String.format("vinfo.freeplay = %d", accountInfo.freeplay));
			Util.Log(String.format("vinfo.maxplay = %d", accountInfo.maxplay));		
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getServiceActivateInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("getRhapsodyAccountInfo() SNP_RHAPSODY_ACCOUNT_INFO - end"));
		}
	}	

	/**
	 * Command -125; each of the six flags is true only when its byte is exactly 1, so any other
	 * value, 2 included, reads as false.
	 */
	public void GetServiceConf(T.SNP_HIDESHOW hideshowInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("GetServiceConf() SNP_GET_SERVICE_CONF"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = -125;			
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);
			
			hideshowInfo.pandora = (stRecv.RecvData[1] == 1);
			hideshowInfo.mymusic = (stRecv.RecvData[2] == 1);
			hideshowInfo.iradio = (stRecv.RecvData[3] == 1);
			hideshowInfo.setting = (stRecv.RecvData[4] == 1);
			hideshowInfo.rhapsody = (stRecv.RecvData[5] == 1);
			hideshowInfo.sirius = (stRecv.RecvData[6] == 1);

			Util.Log("vinfo.pandora = " +hideshowInfo.pandora);
			Util.Log("vinfo.mymusic = " +hideshowInfo.mymusic);
			Util.Log("vinfo.iradio = " +hideshowInfo.iradio);
			Util.Log("vinfo.setting = " +hideshowInfo.setting);
			Util.Log("vinfo.rhapsody = " +hideshowInfo.rhapsody);
			Util.Log("vinfo.sirius = " +hideshowInfo.sirius);			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("GetServiceConf() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("GetServiceConf() SNP_GET_SERVICE_CONF - end"));
		}
	}	
	
	/**
	 * Inverse of GetServiceConf: the six flags become six payload bytes of 1 or 0 in the same
	 * order, sent with command -124; the reply is checked only for status -81.
	 */
	public void SetServiceConf(T.SNP_HIDESHOW hideshowInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("SetServiceConf() SNP_SET_SERVICE_CONF"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			
			stSend.SendData[0] = (byte)((hideshowInfo.pandora) ? 1 : 0);
			stSend.SendData[1] = (byte)((hideshowInfo.mymusic) ? 1 : 0);
			stSend.SendData[2] = (byte)((hideshowInfo.iradio) ? 1 : 0);
			stSend.SendData[3] = (byte)((hideshowInfo.setting) ? 1 : 0);
			stSend.SendData[4] = (byte)((hideshowInfo.rhapsody) ? 1 : 0);
			stSend.SendData[5] = (byte)((hideshowInfo.sirius) ? 1 : 0);
			
			stSend.nSendLen = 6;
			
			stSend.cmd = -124;			
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("SetServiceConf() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("SetServiceConf() SNP_SET_SERVICE_CONF - end"));
		}
	}	
	
	/**
	 * Command 55. The reply has the IP at bytes 1-4, a DHCP byte at 5, the subnet at 6-9, the
	 * gateway at 10-13 and DNS at 14-17, each address converted like the UDP notice address.
	 */
	public void GetNetworkInfo(T.SNP_NETWORK_INFO networkInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("GetNetworkInfo() SNP_CMD_GET_NETWORK_INFO"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = 55;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);	
			
			byte[] byTmp = new byte[4];
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(stRecv.RecvData, 1, byTmp, 0, 4);			// IP 정보
			networkInfo.strIP = DBParser.getIPAddress(Util.swap(DBParser.ByteToInt(byTmp)));		
			Util.Log(String.format("SNP-1 IP : [%s]", networkInfo.strIP));
			
			networkInfo.btDHCP = stRecv.RecvData[5];
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(stRecv.RecvData, 6, byTmp, 0, 4);			// IP 정보
			networkInfo.strSubnet = DBParser.getIPAddress(Util.swap(DBParser.ByteToInt(byTmp)));		
			Util.Log(String.format("SNP-1 SubNet Mask : [%s]", networkInfo.strSubnet));
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(stRecv.RecvData, 10, byTmp, 0, 4);			// IP 정보
			networkInfo.strGW = DBParser.getIPAddress(Util.swap(DBParser.ByteToInt(byTmp)));		
			Util.Log(String.format("SNP-1 Gate way : [%s]", networkInfo.strGW));
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(stRecv.RecvData, 14, byTmp, 0, 4);			// IP 정보
			networkInfo.strDNS = DBParser.getIPAddress(Util.swap(DBParser.ByteToInt(byTmp)));		
			Util.Log(String.format("SNP-1 DNS : [%s]", networkInfo.strDNS));
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("GetNetworkInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("GetNetworkInfo() SNP_CMD_GET_NETWORK_INFO - end"));
		}
	}	
	
	public void GetVersionInfo(T.SNP_VERSION_INFO versionInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("GetVersionInfo() SNP_CMD_GET_VERSION_INFO"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = 56;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);			
			
			byte[] byTmp = new byte[4];
			
			versionInfo.strSNP1Ver = String.format("%d.%d.%d.%d", stRecv.RecvData[4], stRecv.RecvData[3],  stRecv.RecvData[2],  stRecv.RecvData[1]);
			Util.Log(String.format("SNP-1 Ver : [%s]", versionInfo.strSNP1Ver));
			
			DBParser.memset(byTmp, 4);
			System.arraycopy(stRecv.RecvData, 5, byTmp, 0, 4);
			// The four bytes at offset 5 form an int, which is divided by 100 and shown with two
			// decimals, so 123 becomes "1.23".
			versionInfo.strSNP1FWVer = String.format("%.2f", DBParser.ByteToInt(byTmp)/100.0f);
			Util.Log(String.format("SNP-1 f/w Ver : [%s]", versionInfo.strSNP1FWVer));
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("GetNetworkInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("GetVersionInfo() SNP_CMD_GET_VERSION_INFO - end"));
		}
	}		
	
	/**
	 * Requests nSelCnt entries starting at nStartIndex using listInfo.cmd, then appends one item
	 * per entry to listInfo.rows. Command 92 replies with a 4-byte total, a 4-byte current index
	 * and a level-name string. Any other command replies with only a 2-byte total and takes its
	 * title from strCreateNewStationType. Each entry is a tab-terminated name followed by one type
	 * byte.
	 */
	public void GetListInfo(int nStartIndex, int nSelCnt, T.SNP_ITEM_LIST listInfo) throws Exception
	{
		
		Socket sock = null;
		try
		{
			Util.Log(String.format("GetListInfo() SNP_CMD_GET_LIST_INFO"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);	
			
			stSendData stSend = new stSendData();
						
			// The payload is the start index followed by the count, four bytes each via
			// DBParser.IntToByte, eight bytes in all.
			System.arraycopy(DBParser.IntToByte(nStartIndex), 0, stSend.SendData, 0, 4);
			System.arraycopy(DBParser.IntToByte(nSelCnt), 0, stSend.SendData, 4, 4);
			stSend.nSendLen = 8;
			stSend.cmd = listInfo.cmd;

			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);			
						
			byte[] byTmp = new byte[4];
			int nOffset = 0;
			stStrParsing nToken = new stStrParsing();			
			
			if(stSend.cmd == 92)
			{
				DBParser.memset(byTmp, 4);
				System.arraycopy(stRecv.RecvData, 1, byTmp, 0, 4);
				listInfo.nTotalItem = DBParser.ByteToInt(byTmp);
				Util.Log(String.format("nTotalItem = %d", listInfo.nTotalItem));
				
				// For command 92, a total smaller than the requested count is an error; the other
				// branch has no such check.
				if(listInfo.nTotalItem < nSelCnt)
				{
					throw new Exception("SNP_RET_ERROR - list.nTotalItem < nSelCnt");
				}
				
				DBParser.memset(byTmp, 4);
				System.arraycopy(stRecv.RecvData, 5, byTmp, 0, 4);
				listInfo.nCurrentIndex = DBParser.ByteToInt(byTmp);
				Util.Log(String.format("nCurrentIndex = %d", listInfo.nCurrentIndex));
				
				nOffset = 9;
				listInfo.strLevelName = getStrArg(stRecv.RecvData, nOffset, nToken);
				nOffset = nToken.nOffset;			
				
				Util.Log(String.format("strLevelName = %s", listInfo.strLevelName));
				
			}
			else
			{	
				DBParser.memset(byTmp, 4);
				System.arraycopy(stRecv.RecvData, 1, byTmp, 0, 2);
				listInfo.nTotalItem = DBParser.ByteToInt(byTmp);
				Util.Log(String.format("nTotalItem = %d", listInfo.nTotalItem));
				
				nOffset = 3;
				listInfo.strLevelName = String.format("Select an %s for a New Station", strCreateNewStationType);
				
				Util.Log(String.format("strLevelName = %s", listInfo.strLevelName));
			}
				
			// Reads exactly nSelCnt entries. rows is appended to, not cleared, and the log line
			// reads rows.get(i), which is the item just added only when rows started empty.
			for(int i=0; i<nSelCnt; i++)
			{			
				T.SNP_ITEM item = new T.SNP_ITEM();
				item.strItemName = getStrArg(stRecv.RecvData, nOffset, nToken);
				nOffset = nToken.nOffset;
	
				item.btType = stRecv.RecvData[nOffset++];
				
				listInfo.rows.add(item);
				
				Util.Log(String.format("\t%d. [%s](%d)", nStartIndex+i, listInfo.rows.get(i).strItemName, listInfo.rows.get(i).btType));
			}
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("GetListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("GetListInfo() SNP_CMD_GET_LIST_INFO - end"));
		}
		
	}	
	
	/**
	 * Sends the selected index twice as two 4-byte fields with command 94, the same
	 * start-and-count layout as GetListInfo with both fields equal.
	 */
	public void setListActive(int nSelectIndex) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("setListActive() SNP_CMD_SET_ACTIVE_LIST_ITEM"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
						
			System.arraycopy(DBParser.IntToByte(nSelectIndex), 0, stSend.SendData, 0, 4);
			System.arraycopy(DBParser.IntToByte(nSelectIndex), 0, stSend.SendData, 4, 4);
			stSend.nSendLen = 8;
			stSend.cmd = 94;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);			
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("setListActive() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("setListActive() SNP_CMD_SET_ACTIVE_LIST_ITEM - end"));
		}
		
	}		

	/**
	 * Two stages: command -126 returns the art's URL as a tab-terminated string at offset 1, then
	 * downloadBitmap fetches the image over HTTP. The TCP socket stays open until the download
	 * ends, because it is closed only in finally.
	 */
	public void getAlbumArt(T.SNP_ALBUM_ART_INFO albumInfo) throws Exception
	{
		Socket sock = null;
		try
		{	
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = -126;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);
			Util.Log("stRecv.nRecvedLen = " + stRecv.nRecvedLen);			
			
			stStrParsing nToken = new stStrParsing();
			albumInfo.strURL = getStrArg(stRecv.RecvData, 1, nToken);

			downloadBitmap(albumInfo);
			Util.Log("albumInfo.nRecvedLen = " + albumInfo.nRecvedLen);
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getAlbumArt() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
		}
	}
	
	/**
	 * HTTP GET of albumInfo.strURL with AndroidHttpClient; any status other than 200 throws. The
	 * body is read byte by byte into memory. nRecvedLen is first set from the declared content
	 * length, which is -1 when unknown, then replaced by the count actually read. A response
	 * without an entity returns with no error and RecvData unchanged. On failure the request is
	 * aborted and the exception rethrown; the client is closed in finally.
	 */
	private void downloadBitmap(T.SNP_ALBUM_ART_INFO albumInfo) throws Exception
	{
		final HttpClient client = AndroidHttpClient.newInstance("Android");
		
		final HttpGet getRequest = new HttpGet(albumInfo.strURL);
		
		try
		{
			HttpResponse response = client.execute(getRequest);
			
	        final int statusCode = response.getStatusLine().getStatusCode();
	        if (statusCode != 200)
	        {
	        	String strRet = "statusCode : " + statusCode;
	            throw new Exception(strRet);
	        }
	        
	        final HttpEntity entity = response.getEntity();
	        if (entity != null)
	        {
	        	InputStream inputStream = null;
	        	try
	        	{
	        		inputStream = entity.getContent(); 
	            
		            albumInfo.nRecvedLen = (int)entity.getContentLength();
		            Util.Log(String.format("albumInfo.nRecvedLen = %d", albumInfo.nRecvedLen));
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();
		            
		            int nRead=0;
		            int nReadLen=0;
		            while ((nRead = inputStream.read()) != -1)
		            {
		            	bos.write(nRead);
		            	nReadLen++;
		            }	            
		            
		            albumInfo.RecvData = bos.toByteArray();
		            albumInfo.nRecvedLen = nReadLen;
		            Util.Log(String.format("nReadLen = %d", nReadLen));
	        	}
	            finally
	            {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                // Releases the entity's resources after its stream has been closed.
	                entity.consumeContent();
	            }
	        }
			
		} 
		catch (IOException e) {
			getRequest.abort();
			Util.Log("I/O error while retrieving bitmap from " + albumInfo.strURL + " : " + e);
			throw e;
		} catch (IllegalStateException e) {
			getRequest.abort();
			Util.Log("Incorrect URL: " + albumInfo.strURL);
			throw e;
		} catch (Exception e) {
			getRequest.abort();
			Util.Log("Error while retrieving bitmap from " + albumInfo.strURL + " : " + e);
			throw e;
		} finally {
			if ((client instanceof AndroidHttpClient)) {
				((AndroidHttpClient) client).close();
			}
		}
	}	
	
	/**
	 * Command -115 returns the image bytes directly, read by snp_Recv_UPnP_packet. The body is a
	 * status byte, an image-type byte, then the image, so the image is copied from offset 2 with
	 * length nRecvedLen - 2. A type byte of 0 throws.
	 */
	public void getUPnPAlbumArt(T.SNP_ALBUM_ART_INFO albumInfo) throws Exception
	{
		Socket sock = null;
		try
		{	
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = -115;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_UPnP_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);
			if(stRecv.RecvData[1] == 0) throw new Exception("Invalid image type");
			
			Util.Log("image type (0: Invalid, 1: JPG, 2:PNG) : " + stRecv.RecvData[1]);
			
			albumInfo.nRecvedLen = stRecv.nRecvedLen - 2;

			albumInfo.RecvData = new byte[albumInfo.nRecvedLen];
			System.arraycopy(stRecv.RecvData, 2, albumInfo.RecvData, 0, albumInfo.nRecvedLen);
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getUPnPAlbumArt() Error :" + e.getMessage());
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
		}
	}
	
	/**
	 * Reads a 4-byte header whose byte 2 is the status and byte 3 the image type. If the status is
	 * -81 or the type is 0, RecvData is just those two bytes. Otherwise a 4-byte image length
	 * follows and exactly that many bytes are read, and RecvData becomes status, type, then the
	 * image.
	 */
	void snp_Recv_UPnP_packet(Socket sock, InputStream in, stRecvData stRecv) throws Exception
	{
		
		try
		{
			sock.setSoTimeout(nTimeout);
			byte[] byTmpData = new byte[1024];
			Util.memset(byTmpData, byTmpData.length);
			in = sock.getInputStream();		// UPNP는 Length 정보가 추가되지 않고 오므로 일반 명령과 다르게 처리함 Image 사이즈 때문에 Length정보 사용할 수 없음
			in.read(byTmpData, 0, 4);	
			
			
			if(byTmpData[2] == -81)
			{
				stRecv.RecvData = new byte[2];
				System.arraycopy(byTmpData, 2, stRecv.RecvData, 0, 2);
				stRecv.nRecvedLen = 2;
			}
			else if(byTmpData[3] == 0)
			{
				stRecv.RecvData = new byte[2];
				System.arraycopy(byTmpData, 2, stRecv.RecvData, 0, 2);
				stRecv.nRecvedLen = 2;
			}
			else
			{
				Util.Log("받을 데이터 실제 길이");
				
				byte[] byTmpData2 = new byte[4];
				in.read(byTmpData2, 0, 4);	
				int nRecvCount = DBParser.ByteToInt(byTmpData2);				
				Util.Log("Recving Len(이미지 크기) = " + nRecvCount);
				// Only negative lengths are rejected; there is no upper bound here, unlike the
				// 65535 limit in snp_Recv_packet.
				if (nRecvCount < 0)
				{
					throw new IOException("Invalid length : " + nRecvCount);
				}
				
				// The initial capacity is capped at 64 KB so that a large declared length is not
				// allocated up front; the buffer grows as 8 KB chunks arrive.
				ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(nRecvCount, 65536));
				byte[] byBuf = new byte[8192];
				
				int nReadLen = 0;
				int nCheckCount = nRecvCount;
				
				while (nCheckCount > 0)
				{
					// Never asks for more than remains, so bytes after the image stay unread on
					// the socket.
					nReadLen = in.read(byBuf, 0, Math.min(byBuf.length, nCheckCount));
					if (nReadLen < 0)
					{
						throw new EOFException();
					}
					bos.write(byBuf, 0, nReadLen);
					nCheckCount -= nReadLen;
				}
				
				byte[] byData = bos.toByteArray();
				int nTotalRecv = byData.length;
				
				stRecv.RecvData = new byte[nTotalRecv + 2];
				stRecv.RecvData[0] = byTmpData[2];
				stRecv.RecvData[1] = byTmpData[3];
				
				System.arraycopy(byData, 0, stRecv.RecvData, 2, nTotalRecv);
				stRecv.nRecvedLen = stRecv.RecvData.length;				
			}
			
		}
		catch(SocketTimeoutException e)
		{
			// Timeouts are already rewrapped here, so the caller's own rewrap keeps the same
			// message.
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("snp_Recv_packet() Error :" + e);
			throw e;
		}
	}
	/**
	 * The payload is the text's bytes, or the two bytes -1,0 when the text is empty. The command
	 * is -65 when the type equals "Artist" exactly and -64 for any other value.
	 */
	public void createNewStation(String strCreateNewStationType, String artistOrSong) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("createNewStation() SNP_PANDORA_CREATE_ARTIST"));			
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			
			if(artistOrSong.length() > 0)
			{
				stSend.SendData = artistOrSong.getBytes();
			}
			else
			{
				stSend.SendData = new byte[2];
				stSend.SendData[0] = -1;
				stSend.SendData[1] = 0;
			}			
			
			stSend.nSendLen = stSend.SendData.length;		
			Util.Log("###### stSend.nSendLen = " +stSend.nSendLen);
			
			if(strCreateNewStationType.equals("Artist")){
				stSend.cmd = -65;
			}else{
				stSend.cmd = -64;
			}
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);									
			
			Util.Log(String.format("strCreateNewStationType = %s", this.strCreateNewStationType));
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("createNewStation() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			// Stored in finally, so the type is kept even when the request fails; GetListInfo uses
			// it in its title.
			this.strCreateNewStationType = strCreateNewStationType;
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("createNewStation() SNP_PANDORA_CREATE_ARTIST - end"));
		}
	}	

	/**
	 * listItemsInfo[0] counts the bytes that follow it; the count byte plus that many bytes are
	 * sent with command -121, so 3,a,b,c sends all four bytes. A count byte from 128 to 254 is
	 * negative as a Java byte and makes the array allocation throw.
	 */
	public void PandoraDeleteListMulti(byte[] listItemsInfo) throws Exception
	{
		Socket sock = null;
		try
		{
			Util.Log(String.format("PandoraDeleteListMulti() SNP_PANDORA_DELETE_LIST_MULTI"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
									
			stSend.SendData = new byte[listItemsInfo[0] + 1];
			System.arraycopy(listItemsInfo, 0, stSend.SendData, 0, listItemsInfo[0] + 1);
			
			stSend.nSendLen = listItemsInfo[0] + 1;
			
			Util.Log("###### stSend.nSendLen = " +stSend.nSendLen);
			
			stSend.cmd = -121;
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);								
		}
		catch(SocketTimeoutException e)
		{
			Util.Log("PandoraDeleteListMulti() timeout Error :" + e);
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("PandoraDeleteListMulti() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("PandoraDeleteListMulti() SNP_PANDORA_DELETE_LIST_MULTI - end"));
		}
		
	}	

	/**
	 * Command -66; returns every body byte after the status byte, decoded as UTF-8, with no tab
	 * terminator expected. The finally block still closes the socket after the return.
	 */
	public String PandoraWhy() throws Exception
	{
		Socket sock = null;
		String strRetVal = "";
		try
		{
			Util.Log(String.format("PandoraWhy() SNP_PANDORA_WHY"));
			sock = new Socket();
			sock.connect(new InetSocketAddress(m_strSNP1Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			
			stSendData stSend = new stSendData();
			stSend.cmd = -66;			
			
			snp_Send_packet(sock, null, stSend);
			stRecvData stRecv = new stRecvData();

			snp_Recv_packet(sock, null, stRecv);

			if(stRecv.RecvData[0] == -81) throw new Exception(UNKNOWN_ERROR_MSG);																		
			
			byte[] byTmp = new byte[stRecv.RecvData.length - 1];
			System.arraycopy(stRecv.RecvData, 1, byTmp, 0, byTmp.length);

			strRetVal = new String(byTmp, "UTF-8");
			Util.Log(String.format("[%s]", strRetVal));
			
			return strRetVal;
		}
		catch(SocketTimeoutException e)
		{
			throw new SocketTimeoutException(TIMEOUT_ERROR_MSG);
		}
		catch(Exception e)
		{
			Util.Log("getTrackInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(sock != null) sock.close();
			nTimeout = TCP_RECV_TIMEOUT;
			Util.Log(String.format("PandoraWhy() SNP_PANDORA_WHY - end"));
		}

	}
	
	/**
	 * Maps a device error code to a message, picking a table by the command that failed; commands
	 * without a table, and codes missing from a table, give UNKNOWN_ERROR_MSG.
	 */
	private String SetErrMsg(byte cmd, byte errcode)
	{
		String msg = "";
		
		if(cmd == -86)
		{

			msg = "";
			// Code table for command -86; the codes are small positive values.
			switch(errcode)
			{
				case (byte)10  : msg = "No skips remaining.\nYou may skip tracks six times\nper hour on each station.";  break;
				case (byte)20  : msg = "Rhapsody Track Not Support";  break;							
				case (byte)30  : msg = "Pandora AD track";  break;
				case (byte)35  : msg = "Pandora skip playing error"; break;
				case (byte)40  : msg =  "Not Supported Service"; break;
				default: msg = UNKNOWN_ERROR_MSG;
			}
		}
		else if(cmd == -42)
		{
			// Code table for command -42; its codes are negative byte values, cast so they match
			// the signed errcode.
			switch(errcode)
			{
				case (byte)-42 : msg = "No skips remaining.\nYou may skip tracks six times\nper hour on each station.";  break;
				case (byte)-46 : msg = "Pandora AD Track or Not Supported Track.";  break;
				case (byte)-45 : msg = "Pandora Playlist Record Thumbs Type Error.";  break;
				case (byte)-44 : msg = "Feedback is not allowed.";  break;
				case (byte)-43 : msg = "Pandora is performing  system maintenance.";  break;
				case (byte)-41 : msg = "Response Error";  break;
				case (byte)-39 : msg = "Skip Limit Error in Skip operation";  break;
				default        : msg = UNKNOWN_ERROR_MSG;
			}
		}
		else if(cmd == -42)
		{
			switch(errcode)
			{
				case (byte)10  : msg = "Account Not Validated";  break;
				case (byte)11  : msg = "Sirius Browsing Error";  break;
				case (byte)12  : msg = "Service Top Menu Browsing Timeout";  break;
				case (byte)13  : msg =  "Service Top Menu Browsing Error"; break;
				default: msg = UNKNOWN_ERROR_MSG;
			}
		}
		else
		{
			msg = UNKNOWN_ERROR_MSG;
		}		
		
		return msg;
	}
	
}
