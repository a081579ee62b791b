package com.bratevo.tcandroid.common;

import android.os.AsyncTask;
import android.os.Bundle;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.LoggerHelper;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

public class RMS implements ITCPInterface, IUDPInterface {
	private static final Logger log = new Logger("RMS", Logger.Levels.DEBUG);

	/**
	 * Values taken by m_nUpdateStep; CheckUpdate sets STEP_GET_VERSION and waits until the TCP
	 * reply handler moves it to STEP_CHECK_VERSION.
	 */
	private static final int STEP_GET_VERSION = 1;
	private static final int STEP_CHECK_VERSION = 2;
	private static final int STEP_GET_CHECKSUM = 3;
	private static final int STEP_CHECK_CHECKSUM = 4;
	private static final int STEP_REBOOT = 5;

	/**
	 * Step codes written into the first four payload bytes of RMS_UPD_DLSTATUS by
	 * SendDownloadStatus; DOWNLOAD_START carries a percentage and DOWNLOAD_END is sent with 0.
	 */
	private static final int DOWNLOAD_START = 1;
	private static final int DOWNLOAD_END = 2;
	private static final int DOWNLOAD_FAIL = 3;

	/**
	 * Group types that GetGroupTypeByFileName derives from the first letter of an RMS file name
	 * (A, O, U, T, M); GROUP_TYPE_EACH is never returned there.
	 */
	public static final int GROUP_TYPE_EACH = 1;
	public static final int GROUP_TYPE_MODEL = 2;
	public static final int GROUP_TYPE_OS = 3;
	public static final int GROUP_TYPE_UI = 4;
	public static final int GROUP_TYPE_TCL = 5;
	public static final int GROUP_TYPE_ALL = 6;

	/**
	 * Compared against GetGroupIDByFileName; when CheckVersionAndDownload has no local info, it
	 * keeps only OS-group files whose id is OS_TYPE_ANDROID and UI-group files whose id is
	 * UI_TYPE_LARGE.
	 */
	public static final int OS_TYPE_LINUX = 1;
	public static final int OS_TYPE_ANDROID = 2;
	public static final int OS_TYPE_IOS = 3;

	public static final int UI_TYPE_SMALL = 1;
	public static final int UI_TYPE_MEDIUM = 2;
	public static final int UI_TYPE_LARGE = 3;

	public static final int TCL_TYPE_SMALL = 1;
	public static final int TCL_TYPE_MEDIUM = 2;
	public static final int TCL_TYPE_LARGE = 3;

	private static final int MAX_ACK_WAIT_TIME = 1000;
	/**
	 * Tick used by CheckUpdate while it polls m_nUpdateStep, for roughly 100 ms per check.
	 */
	private static final int ACK_CHECK_TICK = 100;
	/**
	 * RetryUpdate waits RETRY_DELAY_TIME / RETRY_DELAY_TICK = 600 ticks of 100 ms, about one
	 * minute, before each new attempt.
	 */
	private static final int RETRY_DELAY_TIME = 60000;
	private static final int RETRY_DELAY_TICK = 100;

	/**
	 * Command ids carried in the 4-byte CmdID field of the packet header; the RET ids are the
	 * replies that RMSCommandProc_TCP dispatches on.
	 */
	public static final int RMS_GET_VERSION = 0x2010;
	public static final int RMS_RET_VERSION = 0x2011;

	public static final int RMS_NEW_VERSION = 0x2030;

	public static final int RMS_GET_CHECKSUM = 0x2020;
	public static final int RMS_RET_CHECKSUM = 0x2021;

	/**
	 * Info types stored in RMSDownFileInfoList.m_nInfoType; parseFileName produces only MODEL or
	 * EACH, and NONE is the state after init.
	 */
	private static final int RMS_FILE_INFO_TYPE_NONE = 0x00;
	private static final int RMS_FILE_INFO_TYPE_EACH = 0x01;     	//개별 정보
	private static final int RMS_FILE_INFO_TYPE_MODEL = 0x02;     	//모델 별 정보
	private static final int RMS_FILE_INFO_TYPE_OS = 0x03;     	//OS별 정보
	private static final int RMS_FILE_INFO_TYPE_UI = 0x04;     	//UI별 정보
	private static final int RMS_FILE_INFO_TYPE_ALL = 0x05;     	//ALL 타입

	//STAR network model ID
	public static final int MODEL_ID_PHONE = 0xE205;
	public static final int MODEL_ID_TABLET = 0xE206;

	//RMS message
	public static final int RMS_GET_STATUS = 0x2080;			// 20 80
	public static final int RMS_RET_STATUS = 0x2081;			// 20 81
	public static final int RMS_SET_STATUS = 0x2082;			// 20 82

	//RMS message ex
	public static final int RMS_GET_VERSION_EX = 0x2090;			// 20 90

	//network notification
	public static final int RMS_NET_NOTI = 0x2040;			// 20 40

	//RMS message Download status
	public static final int RMS_UPD_DLSTATUS = 0x2070;		// 20 70
	public static final int RMS_RET_DLSTATUS = 0x2071;		// 20 71
	public static final int MAX_FILE_NAME 	= 64;
	public static final int RMS_FILE_NUM	  = 25;

	/**
	 * Markers searched for inside RMS file names; TAG_VERSION, TAG_SERIAL and TAG_CHECKSUM decide
	 * how a new entry is compared with its local entry, and TAG_INFO marks info files.
	 */
	public static final String TAG_OBJECT     = "_O";
	public static final String TAG_VERSION    = "_V";
	public static final String TAG_SERIAL     = "_S";
	public static final String TAG_CHECKSUM   = "_C";
	public static final String TAG_INFO       = ".info";
	public static final String TAG_MAC_ID     = "_M";
	public static final String TAG_ZIG_ID     = "_Z";
	public static final String TAG_COM_ID     = "_A";

	private static final String TAG_FONT_TAR   = "Fonts.tar.gz";
	private static final String TAG_IMAGE_TAR  = "Images.tar.gz";
	private static final String TAG_INFO_TAR   = "Info.tar.gz";
	private static final String TAG_TWOWAY_TAR = "TwoWay.tar.gz";

	//Off-site option states
	private static final int TYPE_NULL = 0;
	private static final int TYPE_ENABLED = 1;
	private static final int TYPE_DISABLED = 2;
	private static final int TYPE_NOACTIVATION = 3;

	public static final int RMS_COMMAND_TIME_OUT = 3;
	/**
	 * TCP port on the base station that SendToRMS connects to; the UDP port is the broadcast
	 * listener that Create opens.
	 */
	public static final int RMS_TCP_PORT =  51520;
	public static final int RMS_UDP_PORT =  61520;
	/**
	 * Shared capacity of the receive buffers; OnRecv grows it by 4096 when an incoming chunk does
	 * not fit and sets it back to 4096 after each completed call, and SendRMSPacket and OnRecvUDP
	 * size their scratch buffers from it.
	 */
	public static int TCP_MAX_PACKET_SIZE =  4096;

	/**
	 * Model id written into every outgoing header and matched against RMS_NEW_VERSION broadcasts
	 * in OnRecvUDP; the constructor and SendToRMS can overwrite this static value from
	 * TCCore.MODEL.mID.
	 */
	public static int RMS_MODEL_ID = MODEL_ID_PHONE;
	/**
	 * Reply command the base station uses to refuse a request; OnRecv turns it into m_bTcpNAck so
	 * that SendRMSPacket returns false.
	 */
	public static final int RMS_RET_BUSY = 0x9003;

	private TCCore		m_pMain;
	/**
	 * Base station IPv4 address as a number; 0 means unknown, which makes SendToRMS fail on
	 * non-URC models or refresh the address on URC models.
	 */
	public long			m_dwBSIP;
	private long		m_dwMyIP;
	private ITCSocket.CClientSocket	m_pSocket;
	private CUDP m_pReceiver;
	private CFTP m_pFTP;
	public byte[] 		m_byBSMAC = new byte[6];
	public byte[] 		m_byMyMAC = new byte[6];
	/**
	 * Last status from RMS_RET_STATUS: 1 sets m_pMain.m_bRMSEnable, and RunOffSiteModule treats 3
	 * as not activated.
	 */
	int					m_dwRMS_Status;
	long				m_dwFirmwareVersion;
	public long			m_dwMySerial;
	public boolean      rmsBusy = false;


	/**
	 * Ack timeout in milliseconds passed to SendToRMS; CheckUpdate sets it to 60 s for non-URC
	 * models and 20 s for URC models, and later requests reuse whichever value was set last.
	 */
	private static int m_nRMSWaitTimeout = 10000;
	boolean				m_bRxValid;
	boolean				m_bAck;
	boolean				m_bNAck;
	/**
	 * Written by OnRecv on the socket's receive path and polled by SendRMSPacket on the sending
	 * thread, hence volatile; SendRMSPacket clears both flags before each send.
	 */
	volatile boolean	m_bTcpAck;
	volatile boolean	m_bTcpNAck;
	public byte[] m_byRxBuffer = new byte[TCP_MAX_PACKET_SIZE];
	/**
	 * Progress of the version exchange, written by RMSCommandProc_TCP and polled by CheckUpdate on
	 * another thread.
	 */
	private volatile int m_nUpdateStep;

	private NotificationType1 mOffSiteSettingType1;
	private NotificationType3 mOffSiteSettingType3;
	private NotificationType1 mEnableOffsite;
	private NotificationType1 mDisableOffsite;

	int	dwUpdateFlag = 0;
	/**
	 * Percentage reported through SendDownloadStatus; CheckUpdate resets it to 0 and later sets it
	 * to 60 and 100, and CheckChecksumSub adds its share in between.
	 */
	int m_nUpdateProgress = 0;
	/**
	 * Set while an update started by a notification is running, so that repeated RMS_NEW_VERSION
	 * broadcasts do not start a second CheckUpdate on the same instance.
	 */
	boolean	m_bNotiNewVersion;


	public RMS() {
		// Creates the TCP client, the UDP receiver and the FTP helper; the UDP listener opens only
		// when Create runs, directly or through CreateSocket.
		log.print("~~~~~~~~RMS()~~~~~~~~~~");
		m_pMain = TCApp.getInstance().getTCCore();
		m_pSocket = new ITCSocket.CClientSocket(this, null); 	//TCP Client
		m_pReceiver = new CUDP(this);
		m_pFTP = new CFTP();
		m_dwRMS_Status = 0;
		m_dwFirmwareVersion = 0;
		m_dwMySerial = 0;
		DBParser.memset(m_byBSMAC, 6);
		DBParser.memset(m_byMyMAC, 6);
		m_bRxValid = false;
		m_bAck = false;
		m_bNAck = false;
		m_bTcpAck = false;
		m_bTcpNAck = false;
		DBParser.memset(m_byRxBuffer, TCP_MAX_PACKET_SIZE);
		m_nUpdateStep = 0;
		m_bNotiNewVersion = false;

		if( TCCore.MODEL.bIsURCModel )
		{
			// For URC models the remote temp paths in ITCData.DataMap are replaced globally, which
			// affects every user of those static fields.
			ITCData.DataMap.REMOTE_STORE_TEMP_DATA	= "/Temp/data/";
			ITCData.DataMap.REMOTE_STORE_TEMP_PRG		= "/Temp/Prg/";
		}

		int modelID = 0;
		//STARnet model id 적용
		if (TCCore.MODEL.bIsURCModel) {
			modelID = TCCore.MODEL.mID;
			RMS_MODEL_ID = modelID;
		} else {
			// For other models RMS_MODEL_ID changes only when mID is one of the two known ids; any
			// other id keeps the current static value, which starts as MODEL_ID_PHONE.
			switch (TCCore.MODEL.mID) {
				case MODEL_ID_PHONE:	RMS_MODEL_ID = MODEL_ID_PHONE;		break;
				case MODEL_ID_TABLET:	RMS_MODEL_ID = MODEL_ID_TABLET;	break;
				default:	break;
			}
		}

		log.print("[RMS] RMS_MODEL_ID :" + String.format("0x%X",RMS_MODEL_ID));
	}

	public void close(){
		// Closes the TCP session first and then the UDP listener; the objects stay allocated,
		// unlike after DeleteSocket.
		CloseRMSSocket();
		DestroySocket();
	}
	//***************************************************************************************************************************
	boolean Create(long dwBSIP, byte[] BSMAC, int nMyIP, byte[] MyMAC, long FirmwareVersion)
	{
		// Stores the base station and local addresses and opens the UDP listener on the broadcast
		// address; each MAC array is copied only when it is non-null, so a null argument keeps the
		// previous value, which is all zero after construction.
		log.print("[Create] dwBSIP :" + dwBSIP);
		m_dwBSIP = dwBSIP;
		m_dwMyIP = nMyIP;

		if( BSMAC != null ) {
			System.arraycopy(BSMAC, 0, m_byBSMAC, 0, 6);
		}

		if( MyMAC != null ) {
			System.arraycopy(MyMAC, 0, m_byMyMAC, 0, 6);
		}

		log.print("[UDP Create] BS IP:" + DBParser.getIPAddress(m_dwBSIP));
		log.print("[UDP Create] My IP:" + DBParser.getIPAddress(m_dwMyIP));
		log.print("[UDP Create] BS MAC:" + DBParser.getMACID(m_byBSMAC));
		log.print("[UDP Create] My MAC:" + DBParser.getMACID(m_byMyMAC));

		m_dwFirmwareVersion = FirmwareVersion;

		// A failure to open the listener also closes the TCP socket and returns false, leaving the
		// stored addresses in place.
		if (!m_pReceiver.CreateSocket("255.255.255.255", RMS_UDP_PORT)) {
			log.print("133 [Create] m_pReceiver.CreateSocket Fail");
			CloseRMSSocket();
			return false;
		}

		log.print("[UDP Create] m_pReceiver.CreateSocket Success!!");
		return true;
	}

	/**
	 * Closes only the UDP receiver and always returns true; the TCP socket is handled by
	 * CloseRMSSocket.
	 */
	public boolean DestroySocket() {
		log.print("[DestroySocket] destroy rms udp socket");
		m_pReceiver.DestroySocket();

		return true;
	}

	private int CheckUpdate(boolean bDownProcess) {
		// Returns 1 when files were downloaded and staged (or, in check-only mode, when a watched
		// data file changed), 0 when there is nothing to do or the check was skipped, and -1 on a
		// send, timeout, FTP or download failure; a call made while another is running returns 0
		// at once.
		if (rmsBusy) {
			log.print("[CheckUpdate] RMS busy!!!");
			return 0;
		}
		int result = 0;
		try {
			// rmsBusy is set inside the try so that the finally block clears it on every early
			// return and on exceptions.
			rmsBusy = true;
			// Clears reassembly state so that a partial packet from an earlier session cannot
			// merge with the version reply.
			DBParser.memset(m_byBuffer, TCP_MAX_PACKET_SIZE);
			m_nPacketSize = 0;
			m_nOffset = 0;
			m_nUpdateStep = STEP_GET_VERSION;
			if (!TCCore.MODEL.bIsURCModel)
				m_nRMSWaitTimeout = 60 * 1000;
			else
				m_nRMSWaitTimeout = 20 * 1000;

			log.print("[CheckUpdate] m_nUpdateStep = STEP_GET_VERSION SendToRMS bDownProcess:" + bDownProcess);
			boolean bSent;
			// Non-URC models send RMS_GET_VERSION_EX with a 12-byte payload: OS type 2
			// (OS_TYPE_ANDROID), then the phone and tablet model ids, four bytes each through
			// IntToByte.
			if (!TCCore.MODEL.bIsURCModel) {
				int nPayloadLen = 12; //payLoadLen = 4*3;
				byte[] data = new byte[nPayloadLen];
				byte[] temp = DBParser.IntToByte(2); //OS type: android
				System.arraycopy(temp, 0, data, 0, 4);

				temp = DBParser.IntToByte(MODEL_ID_PHONE );
				System.arraycopy(temp, 0, data, 4, 4);

				temp = DBParser.IntToByte(MODEL_ID_TABLET );
				System.arraycopy(temp, 0, data, 8, 4);

				bSent = SendToRMS(RMS_GET_VERSION_EX, data, nPayloadLen, true, m_nRMSWaitTimeout);
			}
			else {
				bSent = SendToRMS(RMS_GET_VERSION, null, 0, true, m_nRMSWaitTimeout);
			}

			// The session is closed straight after the ack wait; when bSent is true the reply has
			// already been handled, because SendRMSPacket returns true only after OnRecv has set
			// m_bTcpAck or when no ack was requested.
			CloseRMSSocket();

			if (!bSent) {
				result = -1;
				log.print("[CheckUpdate] SendFail");
				return result;
			}

			if( TCCore.mbAppStoped ){
				log.e("[CheckUpdate] AppStoped");
				result = 0;
				return result;
			}

			int i = 0;

			log.print("[CheckUpdate] while(STEP_CHECK_VERSION != m_nUpdateStep)");
			// Polls for up to 101 ticks of 100 ms, about 10 seconds, for RMSCommandProc_TCP to set
			// STEP_CHECK_VERSION; a timeout gives -1, while an app stop or a shut-down receive
			// thread gives 0.
			while ((STEP_CHECK_VERSION != m_nUpdateStep)) {

				if( TCCore.mbAppStoped ) {
					log.e("[CheckUpdate] AppStoped");
					result = 0;
					return result;
				}

				log.print("[CheckUpdate] while(STEP_CHECK_VERSION != m_nUpdateStep) i:" + i);
				if (100 < i) {
					log.print("[CheckUpdate] Timeout");
					result = -1;
					return result;
				}

				if( m_pSocket.m_bShutdownRecvThread ){
					log.print("[CheckUpdate] m_pSocket.m_bShutdownRecvThread = true");
					result = 0;
					return result;
				}

				try {
					Thread.sleep(ACK_CHECK_TICK);
				} catch (Exception e) {
					e.printStackTrace();
				}
				i++;
			}
			log.print("[CheckUpdate] m_pRMSVersion.FileNum:" + m_pRMSVersion.FileNum);

			// A FileNum of 0 means the server listed no files; the result stays 0 and only
			// DOWNLOAD_END is reported.
			if (0 < m_pRMSVersion.FileNum) {
				// Disconnecting first makes each check start a fresh FTP session to the base
				// station on port 21 with empty credentials.
				m_pFTP.ftpDisconnect();
				log.print("[CheckUpdate] Connect to FTP Server:" + m_pMain.m_szBSIP);
				if (!m_pFTP.ftpConnect(m_pMain.m_szBSIP, "", "", 21)) {
					log.print("[CheckUpdate] Connect to FTP Server Fail!");
					result = -1;
					return result;
				}

				if (TCCore.MODEL.bIsURCModel) {
					// Empties the URC staging directory so that files left by an earlier attempt
					// are not copied later by CheckChecksum.
					m_pMain.m_pUtil.DeleteDir(StorageHelper.getInternalTempRMSTempDir().getPath());
				}

				boolean bMakeInfoList = MakeRMSDownloadInfoList();
				// Only URC models treat a failed info-list build as fatal; other models continue
				// with whatever lists were built.
				if (TCCore.MODEL.bIsURCModel && !bMakeInfoList) {
					log.sendToMCSMust("rms [CheckUpdate] [MakeRMSDownloadInfoList] fail", LoggerHelper.LogMode.Support);
					result = -1;
					return result;
				}

				// Check-only mode: the info files have already been downloaded by
				// MakeRMSDownloadInfoList, but no data files are fetched, and the method returns
				// without sending DOWNLOAD_END.
				if (!bDownProcess) {
					if (1 == CheckVersionDataFile()) {
						result = 1;
					} else {
						result = 0;
					}
					return result;
				}

				// Worked progress: each compared list reports 0..30 during download, then 60 is
				// sent, CheckChecksum adds 20 per list (60 to 80 to 100), and 100 is sent again
				// afterwards.
				m_nUpdateProgress = 0;
				int nCheckVersionAndDownload = CheckVersionAndDownload();
				if (1 == nCheckVersionAndDownload) {
					result = 1;
					m_nUpdateProgress = 60;
					SendDownloadStatus(DOWNLOAD_START, m_nUpdateProgress);
					if (TCCore.MODEL.bIsURCModel) {
						log.print("[CheckUpdate] CheckVersionAndDownload Success and DownloadReady()");
						//check checksum
						if (!CheckChecksum()) {
							if (TCCore.MODEL.bIsURCModel)
								m_pMain.m_pUtil.DeleteDir(StorageHelper.getInternalTempRMSTempDir().getPath());
							result = -1;
							return result;
						}
					}

					// URC success path: the staging directory is removed and download_ok.txt
					// marker files are created in the internal and internal temp directories; a
					// failure to create them is only printed.
					m_nUpdateProgress = 100;
					SendDownloadStatus(DOWNLOAD_START, m_nUpdateProgress);
					//report download success
					if (TCCore.MODEL.bIsURCModel) {
						m_pMain.m_pUtil.DeleteDir(StorageHelper.getInternalTempRMSTempDir().getPath());
						try {
							File ok_txt = new File(StorageHelper.getInternalDir(), "download_ok.txt");
							ok_txt.createNewFile();
							File tmp_ok_txt = new File(StorageHelper.getInternalTempDir(), "download_ok.txt");
							tmp_ok_txt.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (-1 == nCheckVersionAndDownload) {
					// This failure path returns before DOWNLOAD_END and before the step reset at
					// the end of the method, so it clears m_nUpdateStep itself; the finally block
					// still clears rmsBusy.
					log.sendToMCSMust("rms [CheckUpdate] [CheckVersionAndDownload] fail", LoggerHelper.LogMode.Support);
					rmsBusy = false;
					m_nUpdateStep = 0;
					result = -1;
					return result;
				} else {
					result = 0;
				}
			}
			else {
				result = 0;
			}

			// Reached on the 0 and 1 results that fall through; the URC-only SendDownloadStatus
			// turns this into an RMS_UPD_DLSTATUS report.
			SendDownloadStatus(DOWNLOAD_END, 0);

		} catch (Exception e) {
			// Any exception gives -1, and m_nUpdateStep is still reset below because the code
			// after the try runs.
			e.printStackTrace();
			result = -1;

		} finally {
			rmsBusy = false;
		}

		m_nUpdateStep = 0;
		log.e("[CheckUpdate] End : " + result);
		return result;
	}


	//정상 : true / 다시 다운로드 필요 : false
	boolean CheckChecksum(){
		// Copies staged files into their final temp directories, the model list before the
		// individual list, each adding 20 to the progress; both _new lists must be non-null,
		// because CheckChecksumSub dereferences them.
		m_nUpdateStep = STEP_GET_CHECKSUM;

		//copy model info file
		if( !CheckChecksumSub(m_pRMSDownFileInfoList_Model_new, 20) ){
			log.sendToMCSMust(String.format("[CheckChecksum] CheckChecksumSub model fail. info file =%s", m_pRMSDownFileInfoList_Model_new.m_strSourceFileName), LoggerHelper.LogMode.Support);
			return false;
		}

		//copy indivisual info file
		if( !CheckChecksumSub(m_pRMSDownFileInfoList_Each_new, 20 ) ){
			log.sendToMCSMust(String.format("[CheckChecksum] CheckChecksumSub each fail. info file =%s", m_pRMSDownFileInfoList_Each_new.m_strSourceFileName), LoggerHelper.LogMode.Support);
			return false;
		}

		return true;
	}


	boolean CheckChecksumSub(RMSDownFileInfoList pInfo, float fTotalPercent){
		String	strSrcPath;
		String	strSrcFilePath;
		String	strDstPath;
		String	strDstFilePath;

		// For each entry, the directory pair is chosen by IsDataFile on the stripped name; the
		// source keeps the full RMS name, while the destination uses the name from
		// GetFileNameByRMSFileName.
		for (int i = 0; i < pInfo.m_pArrDownFileInfo.size(); i++) {
			RMSDownFileInfo pDownFileInfo = pInfo.m_pArrDownFileInfo.get(i);
			if (pDownFileInfo != null) {
				log.print(String.format("[CheckChecksumSub] File Name = %s", pDownFileInfo.m_strFileName));

				if( IsDataFile(GetFileNameByRMSFileName(pDownFileInfo.m_strFileName)) ) {
					strSrcPath = StorageHelper.getInternalTempRMSTempDataDir().getPath();
					strDstPath = StorageHelper.getInternalTempDataDir().getPath();
				}else {
					strSrcPath = StorageHelper.getInternalTempRMSTempPrgDir().getPath();
					strDstPath = StorageHelper.getInternalTempPrgDir().getPath();
				}

				strSrcFilePath = strSrcPath + "/" + pDownFileInfo.m_strFileName;
				strDstFilePath = strDstPath + "/" + GetFileNameByRMSFileName(pDownFileInfo.m_strFileName);

				log.print(String.format("[CheckChecksumSub] strSrcFilePath = %s", strSrcFilePath));

				File copyFile = new File(strSrcFilePath);
				// Only files that exist in the staging directory are copied, so entries skipped
				// during download keep their earlier copy; each copy resets the download fail
				// timer.
				if (copyFile.exists()) {
					log.print(String.format("[CheckChecksumSub] CopyFile - strSrcFilePath = %s, strDstFilePath = %s, checksum = %d", strSrcFilePath, strDstFilePath, pDownFileInfo.m_dwFileChecksum));

					m_pMain.m_pUtil.CopyFile(strSrcFilePath, strDstFilePath, 1, 1);

					TCApp.getInstance().resetDownloadFailTimer();
				}

				// Example: with 4 entries and fTotalPercent 20, entries 0 to 3 report base+0, +5,
				// +10 and +15; the base itself rises by 20 after the loop.
				int nCurrPercent = (int) ((float)i / (float)pInfo.m_pArrDownFileInfo.size() * fTotalPercent);
				log.print(String.format("[CheckChecksumSub] Progress: %d", m_nUpdateProgress + nCurrPercent));
				SendDownloadStatus(DOWNLOAD_START, m_nUpdateProgress + nCurrPercent);

			}
		}

		//copy info file
		m_nUpdateProgress += fTotalPercent;
		SendDownloadStatus(DOWNLOAD_START, m_nUpdateProgress);

		// The info file itself always sits in the staging data directory under its own name and is
		// copied unchanged, so it can serve as the local list on the next run.
		strSrcPath = StorageHelper.getInternalTempRMSTempDataDir() + "/";
		strDstPath = StorageHelper.getInternalTempDataDir() + "/";

		strSrcFilePath = strSrcPath + pInfo.m_strSourceFileName;
		strDstFilePath = strDstPath + pInfo.m_strSourceFileName;

		log.print(String.format("[CheckChecksumSub] info file - strSrcFilePath = %s", strSrcFilePath));

		File copyFile = new File(strSrcFilePath);
		if( copyFile.exists() ){
			log.print(String.format("[CheckChecksumSub] Copy Infor File - strSrcFilePath = %s, strDstFilePath = %s", strSrcFilePath, strDstFilePath));

			m_pMain.m_pUtil.CopyFile(strSrcFilePath, strDstFilePath, 1, 1);
			TCApp.getInstance().resetDownloadFailTimer();
		}

		return true;
	}



	//*******************************************************************************************************************
	void RMSCommandProc_TCP(int nCmdID, byte[] Data, int nDataLen) {
		// Handles a complete TCP reply; it runs inside OnRecv before m_bTcpAck is set, so anything
		// stored here is visible once SendRMSPacket returns.
		log.print("[RMSCommandProc_TCP] !!!");
		switch( nCmdID ){
			case RMS_RET_VERSION:
				// STEP_CHECK_VERSION is set even when parsing fails, so CheckUpdate stops waiting
				// and goes on with whatever m_pRMSVersion holds.
				if( !ParseVersionInfo(Data, nDataLen) ){
					log.print("[RMSCommandProc_TCP] ParseVersionInfo Fail");
				}

				log.print("[RMSCommandProc_TCP] m_nUpdateStep = STEP_CHECK_VERSION("+ STEP_CHECK_VERSION+")");
				m_nUpdateStep = STEP_CHECK_VERSION;
				break;
			case RMS_RET_CHECKSUM:
				// The step ends at 5 (STEP_REBOOT) once the checksum reply has been processed.
				m_nUpdateStep = STEP_CHECK_CHECKSUM;
				if( !ParseChecksum(Data, nDataLen) )
					log.print("[RMSCommandProc_TCP] ParseChecksum Fail");

				m_nUpdateStep = 5;
				break;
			case RMS_RET_STATUS:
				log.print("[RMSCommandProc_TCP] RMS_RET_STATUS");
                // The first four payload bytes hold the status; only the value 1 marks off-site
                // programming as enabled.
                m_dwRMS_Status = DBParser.ByteToInt(Data);
				log.print("[RMSCommandProc_TCP] m_dwRMS_Status : " + m_dwRMS_Status);
				if( m_dwRMS_Status == 1 ) {
					m_pMain.m_bRMSEnable = true;
				}else{
					m_pMain.m_bRMSEnable = false;
				}
				break;

			case RMS_RET_DLSTATUS:
				log.print("[RMSCommandProc_TCP] RMS_RET_DLSTATUS");
				// The download status reply is only logged; nothing else depends on it.
				int nStatus = DBParser.ByteToInt(Data);
				log.print("[RMSCommandProc_TCP] Data : " + nStatus );

				break;

			default :	break;
		}
	}

	void RMSCommandProc_UDP(int nCmdID, byte[] Data, int nDataLen){
		// Handles UDP broadcasts from base stations; the update check and any retries run
		// synchronously on the calling receive path, which is blocked until they finish.
		log.debug("[RMSCommandProc_UDP] !!!");
		try{


			byte[] byServerMAC = new byte[6];
			byte[] dwData = new byte[4];

			switch(nCmdID){
				case RMS_NEW_VERSION:
					log.print("[RMSCommandProc_UDP] RMS_NEW_VERSION");

					// The payload holds a 6-byte server MAC followed by a 4-byte IP; payloads of 6
					// bytes or fewer skip the address checks and go straight to the update.
					if(6 < nDataLen){
						if( Data != null ){
							System.arraycopy(Data, 0, byServerMAC, 0, 6);
						}

						if( Data != null ){
							System.arraycopy(Data, 6, dwData, 0, 4);
						}

						int nServerIP = DBParser.ByteToInt(dwData);

						log.print("[RMSCommandProc_UDP] m_byBSMAC:" + DBParser.getMACID(m_byBSMAC));

						// An all-zero stored base station MAC (factory default) adopts the
						// sender's MAC and IP, so the match check below passes; the IP is kept
						// both as a raw number and as text after CConnProv.swap.
						if( DBParser.getMACID(m_byBSMAC).equals("00:00:00:00:00:00") ){
							System.arraycopy(byServerMAC, 0, m_byBSMAC, 0, 6);
							m_dwBSIP = nServerIP;
							m_pMain.m_dwBS_IP = m_dwBSIP;
							m_pMain.m_szBSIP = DBParser.getIPAddress(CConnProv.swap(nServerIP));
							log.print("[RMSCommandProc_UDP] Factory Default but process goes on. BS IP:" + m_pMain.m_szBSIP);
						}

						log.print("[RMSCommandProc_UDP] RMS_NEW_VERSION ServerMAC:" + DBParser.getMACID(byServerMAC));
						log.print("[RMSCommandProc_UDP] RMS_NEW_VERSION ServerIP:" + DBParser.getIPAddress(nServerIP));

						// Notifications from any other base station are ignored.
						if ((m_byBSMAC[0] != byServerMAC[0]) ||
								(m_byBSMAC[1] != byServerMAC[1]) ||
								(m_byBSMAC[2] != byServerMAC[2]) ||
								(m_byBSMAC[3] != byServerMAC[3]) ||
								(m_byBSMAC[4] != byServerMAC[4]) ||
								(m_byBSMAC[5] != byServerMAC[5])) {
							log.print("[RMSCommandProc_UDP]-RMS_NEW_VERSION - Different Server MAC ID");
							log.print("[RMSCommandProc_UDP]-RMS_NEW_VERSION - BSMAC=" + DBParser.getMACID(m_byBSMAC));
							return;
						}
					}

					int nCheckUpdate ;

					// m_bNotiNewVersion stays true while CheckUpdate, and any RetryUpdate, run,
					// and is cleared afterwards unless the update succeeded and a reboot was
					// requested.
					if( !m_bNotiNewVersion ){
						m_bNotiNewVersion = true;
						log.print("[RMSCommandProc_UDP] checkUpdate");

						nCheckUpdate = CheckUpdate( true );

						if (1 == nCheckUpdate) {
							log.print("[RMSCommandProc_UDP] Reboot()");

							//Download ready
							m_pMain.DownloadReady();
							m_pMain.DownloadFinish();
							m_pMain.Reboot();
						} else if (-1 == nCheckUpdate) {
							// On -1, RetryUpdate blocks here for up to three more attempts about a
							// minute apart before the guard flag is cleared.
							log.print("[RMSCommandProc_UDP] checkUpdate fail");
							//Retry
							RetryUpdate();
							m_bNotiNewVersion = false;
						} else {
							m_bNotiNewVersion = false;
						}
					}
					break;

				case RMS_NET_NOTI:
					log.print("[RMSCommandProc_UDP] MS_NET_NOTI");
					if(6 < nDataLen) {

						// RMS_NET_NOTI is acted on only by URC models; other models leave the
						// switch at once.
						if (!TCCore.MODEL.bIsURCModel)
							break;

						if( Data != null ){
							System.arraycopy(Data, 0, byServerMAC, 0, 6);
						}


						if( Data != null ){
							System.arraycopy(Data, 6, dwData, 0, 4);
						}

						int nServerIP = DBParser.ByteToInt(dwData);

						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - recv byServerMAC:" + DBParser.getMACID(byServerMAC));
						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - recv dwServerIP:" + DBParser.getIPAddress(nServerIP));
						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - RMS_NET_NOTI - m_byBSMAC:" + DBParser.getMACID(m_byBSMAC));

						// Adopting a base station from factory default also sets m_bNoDB, which
						// allows the one-time update check further down.
						if (DBParser.getMACID(m_byBSMAC).equals("00:00:00:00:00:00")) {
							System.arraycopy(byServerMAC, 0, m_byBSMAC, 0, 6);
							m_dwBSIP = nServerIP;
							m_pMain.m_dwBS_IP = m_dwBSIP;
							m_pMain.m_szBSIP = DBParser.getIPAddress(CConnProv.swap(nServerIP));
							log.print("[RMSCommandProc_UDP] RMS_NET_NOTI - Factory Default but process goes on. BS IP:" + m_pMain.m_szBSIP);
							m_bNoDB = true;
						}

						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI ServerMAC:" + DBParser.getMACID(byServerMAC));
						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI ServerIP:" + DBParser.getIPAddress(nServerIP));

						if ((m_byBSMAC[0] != byServerMAC[0]) ||
								(m_byBSMAC[1] != byServerMAC[1]) ||
								(m_byBSMAC[2] != byServerMAC[2]) ||
								(m_byBSMAC[3] != byServerMAC[3]) ||
								(m_byBSMAC[4] != byServerMAC[4]) ||
								(m_byBSMAC[5] != byServerMAC[5])) {
							log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - Different Server MAC ID");
							log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - BSMAC=" + DBParser.getMACID(m_byBSMAC));
							return;
						}

						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - byServerMAC:" + DBParser.getMACID(byServerMAC));
						log.debug("[RMSCommandProc_UDP] RMS_NET_NOTI - dwServerIP:" + DBParser.getIPAddress(nServerIP));
						// The device registers with the base station on every matching
						// notification, not only on the first one.
						m_pMain.DeviceManagerRegistraion(byServerMAC, nServerIP);
						// m_bFirstBootRMSChecked limits this forced update check to one per
						// instance, even when the check fails and its retries run out.
						if (m_bNoDB && !m_bFirstBootRMSChecked) {
							m_bFirstBootRMSChecked = true;
							int nCheckUpdateNoti = CheckUpdate(true);
							if (1 == nCheckUpdateNoti) {
								//Download ready
								m_pMain.DownloadReady();
								m_pMain.DownloadFinish();

								m_pMain.Reboot();

								return;
							} else if (-1 == nCheckUpdateNoti) {
								//retry
								RetryUpdate();
							}
						}
					}
					break;

				default: break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * First-boot flags used only by the RMS_NET_NOTI path.
	 */
	boolean m_bFirstBootRMSChecked = false;
	boolean m_bNoDB = false;

	boolean RetryUpdate(){
		// Blocks the caller in 100 ms ticks and calls CheckUpdate(true) every 600 ticks; 1
		// triggers finish, ready and reboot, 0 ends with true, and -1 uses up one of three
		// attempts, so three failures in a row end with false after about three minutes.
		log.print("[RetryUpdate] StartRetry DelayTime:" + RETRY_DELAY_TIME);
		int nDelayTick = RETRY_DELAY_TIME / RETRY_DELAY_TICK;
		final int nRetryCountMax = 3;
		int nRetryCount = nRetryCountMax;
		boolean bResult = false;

		while( !TCCore.mbAppStoped ){
			// The pre-decrement fires the first attempt after 599 sleeps; the counter is set back
			// to 600 after each failure.
			if ( 0 == --nDelayTick ){
				//retry
				log.print("[RetryUpdate] Retry Count:" + nRetryCount);
				int nCheckUpdate = CheckUpdate(true);
				if( 1 == nCheckUpdate ){
					log.print("[RetryUpdate] Reboot()");
					//Download Finish
					m_pMain.DownloadFinish();

					//Download ready
					m_pMain.DownloadReady();

					m_pMain.Reboot();

					return true;
				}
				else if (-1 != nCheckUpdate){
					// A result of 0 means nothing to update, which still counts as success for the
					// retry loop.
					log.print("[RetryUpdate] CheckUpdate - Do Not Update");
					return true;
				}
				else {
					log.print("[RetryUpdate] CheckUpdate Fail, nRetryCount : " + nRetryCount);
					nRetryCount--;
					// Once the attempts are used up, URC models hide the download splash window
					// that CheckVersionAndDownloadSub may have shown.
					if (0 >= nRetryCount) {
						log.print("[RetryUpdate] break;");
						if (TCCore.MODEL.bIsURCModel) {
							m_pMain.HideDownloadSplashWindow();
						}
						bResult = false;
						break;
					} else {
						log.print("[RetryUpdate] Reset Retry Delay");
						nDelayTick = RETRY_DELAY_TIME / RETRY_DELAY_TICK;
					}
				}
			}

			try {
				Thread.sleep(RETRY_DELAY_TICK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bResult;
	}

	/**
	 * Reassembly state for OnRecv: the expected total size (length field plus 2), the bytes
	 * collected so far, and the collected bytes; CheckUpdate and a completed packet reset them.
	 */
	public int m_nPacketSize = 0;
	int m_nOffset = 0;
	byte[] m_byBuffer = new byte[TCP_MAX_PACKET_SIZE];

	boolean ParseVersionInfo(byte[] Datas, int nLen) {
		// Reads a 4-byte file count, a tab-terminated directory, then per file a tab-terminated
		// name and a 4-byte version. Example: count 2 and "pub\t" put the directory at offset 4
		// with length 3, leaving nCnt at 8; then "a.apk\t" copies 5 bytes, its version sits at
		// bytes 14 to 17, and nCnt becomes 18.
		int nCnt = 0;
		int nDirLen = 0;
		String strTemp = "";
		byte[] temp = new byte[4];
		byte[] strTemp1 = new byte[4096];
		byte[] str1 = new byte[1];


		if( Datas != null ) {
			System.arraycopy(Datas, 0, temp, 0, 4);
			m_pRMSVersion.FileNum = DBParser.ByteToInt(temp);
			log.print("[ParseVersionInfo] FileNum : " + m_pRMSVersion.FileNum);
			// A new array replaces the old one, so entries from an earlier reply are dropped even
			// when this parse stops partway.
			m_pRMSVersion.FileInfo = new RMS_FILE_INFO[m_pRMSVersion.FileNum];
			nCnt += 4;
			//directory name ends with a tab
			while (!(strTemp.equals("\t")))  {
				System.arraycopy(Datas, nCnt, str1, 0, 1);
				strTemp = DBParser.ByteToString(str1);
				nCnt += 1;
				nDirLen += 1;
			}

			DBParser.memset(strTemp1, 4096);
			// The directory starts right after the count, and nDirLen - 1 excludes the terminating
			// tab.
			if( Datas != null )
				System.arraycopy(Datas, 4, strTemp1, 0, nDirLen - 1);

			m_pRMSVersion.Dir = DBParser.ByteToString(strTemp1);

			log.print("[ParseVersionInfo] Directory : " + m_pRMSVersion.Dir);
			for (int i = 0; i < m_pRMSVersion.FileNum; i++)
			{
				m_pRMSVersion.FileInfo[i] = new RMS_FILE_INFO();
				strTemp = "";
				int n = 0;
				//file name ends with a tab, followed by a 4 byte version
				while (!(strTemp.equals("\t"))) {
					System.arraycopy(Datas, nCnt + n, str1, 0, 1);
					strTemp = DBParser.ByteToString(str1);
					n++;
				}

				// The scratch buffer is cleared before each name so that bytes from a longer
				// earlier name do not remain in it.
				DBParser.memset(strTemp1, 4096);
				if( Datas != null ) {
					System.arraycopy(Datas, nCnt, strTemp1, 0, n - 1);
				}

				m_pRMSVersion.FileInfo[i].FileName = DBParser.ByteToString(strTemp1);

				// n includes the tab, so nCnt now points at the 4-byte version that follows the
				// name.
				nCnt = nCnt + n;
				log.print("[ParseVersionInfo] File Name[" + i + "] : " + m_pRMSVersion.FileInfo[i].FileName);
				if( Datas != null) {
					System.arraycopy(Datas, nCnt, temp, 0, 4);
				}
				m_pRMSVersion.FileInfo[i].FileVersion = DBParser.ByteToInt(temp);
				nCnt = nCnt + 4;
				log.print("[ParseVersionInfo] File Version[" + i + "] : " + m_pRMSVersion.FileInfo[i].FileVersion);
			}
		} else
			return false;

		return true;
	}
//*******************************************************************************************************************

	RMSDownFileInfoList m_pRMSDownFileInfoList_Model_new = null;
	RMSDownFileInfoList m_pRMSDownFileInfoList_Each_new = null;

	RMSDownFileInfoList m_pRMSDownFileInfoList_Model_local 	= null;
	RMSDownFileInfoList m_pRMSDownFileInfoList_Each_local 		= null;

	String	m_strPositionInfoFileName_new = "";

	boolean	MakeRMSDownloadInfoList(){
		// Creates the temp and staging directories, builds the local lists from existing info
		// files, and then downloads and parses every info file named in the version reply; it
		// returns false when a non-URC model has no usable profile ids or when any info download
		// fails.
		log.print("[MakeRMSDownloadInfoList] - Start");

		m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempDir().getPath());
		m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempDataDir().getPath());
		m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempPrgDir().getPath());
		m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempRMSTempDir().getPath());
		m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempRMSTempDataDir().getPath());
		m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempRMSTempPrgDir().getPath());

		// -1 means no filter; for non-URC models both ids come from the profile file name, and a
		// missing one stops the build.
		int	nModelID = -1;
		int	nObjectID = -1;

		m_pRMSDownFileInfoList_Model_local = null;
		m_pRMSDownFileInfoList_Each_local = null;

		if( !TCCore.MODEL.bIsURCModel) {
			log.print("[SettingDBFile] m_pMain.m_szMyProfileName:" + m_pMain.m_szMyProfileName);
			if( (!TCCore.MODEL.bIsURCModel) && m_pMain.m_szMyProfileName != null && !m_pMain.m_szMyProfileName.isEmpty()) {
				nObjectID = GetObjectIDByFileName(m_pMain.m_szMyProfileName);
				nModelID = GetGroupIDByFileName(m_pMain.m_szMyProfileName);
			}

			log.print("[MakeRMSDownloadInfoList] nObjectID =" + nObjectID);
			log.print("[MakeRMSDownloadInfoList] nModelID =" + nModelID);
			if (-1 == nObjectID || -1 == nModelID) {
				return false;
			}
		}

		File fileSrc;
		// Non-URC models read their local info files from the m_szMultiPath subfolder of the data
		// directory.
		if( TCCore.MODEL.bIsURCModel )
			fileSrc = new File(StorageHelper.getInternalDataDir().getPath());
		else
			fileSrc = new File(StorageHelper.getInternalDataDir().getPath()+ "/" + m_pMain.m_szMultiPath);



		log.print("[MakeRMSDownloadInfoList] make local info find - path : " + fileSrc);


		if( fileSrc.listFiles() != null && fileSrc.listFiles().length > 0) {
			String strFileName;
			boolean	bAddInfo;

			// When several local info files match, the last one listed wins, because each match
			// replaces the list built before it.
			for (final File fra : fileSrc.listFiles()) {
				bAddInfo = true;
				strFileName = fra.getName();
				log.print("[MakeRMSDownloadInfoList] make local info find - file name : " + strFileName);
				//save model info file name
				if (strFileName.endsWith(".info")) {
					// For non-URC models, model-group info files of other models and individual or
					// position info files of other objects are not used as local lists.
					if (!TCCore.MODEL.bIsURCModel && (0 <= nModelID && GROUP_TYPE_MODEL == GetGroupTypeByFileName(strFileName)) && (nModelID != GetGroupIDByFileName(strFileName))) {
						log.print("[MakeRMSDownloadInfoList] Skip - src=" + strFileName);
						bAddInfo = false;
					}
					else if ((IsIndividualInfoFileByRMSFileName(strFileName) || -1 != strFileName.indexOf("position.info")) && !TCCore.MODEL.bIsURCModel && (0 <= nObjectID)) {
						if (nObjectID != GetObjectIDByFileName(strFileName)) {
							log.print("[MakeRMSDownloadInfoList] Skip - src=" + strFileName);
							bAddInfo = false;
						}
					}


					if( bAddInfo) {
						if (IsModelInfoFileByRMSFileName(fra.getName())) {
							m_pRMSDownFileInfoList_Model_local = new RMSDownFileInfoList();
							MakeInfoFileList(fra.getPath(), m_pRMSDownFileInfoList_Model_local );
						} else if (IsIndividualInfoFileByRMSFileName(fra.getName())) {

							m_pRMSDownFileInfoList_Each_local = new RMSDownFileInfoList();
							MakeInfoFileList(fra.getPath(), m_pRMSDownFileInfoList_Each_local);
						}
					}
				}
			}
		}

		if( m_pRMSDownFileInfoList_Model_local != null )
			m_pRMSDownFileInfoList_Model_local.PrintData();
		if( m_pRMSDownFileInfoList_Each_local != null )
			m_pRMSDownFileInfoList_Each_local.PrintData();


		m_pRMSDownFileInfoList_Model_new = null;
		m_pRMSDownFileInfoList_Each_new = null;
		m_strPositionInfoFileName_new = "";

		// Second pass over the server's file list: only info files are fetched here, with the same
		// model and object filters as the local pass.
		for (int i = 0; i < m_pRMSVersion.FileNum; i++) {
			//get model info file and download
			if ( (IsIndividualInfoFileByRMSFileName(m_pRMSVersion.FileInfo[i].FileName))
					|| (IsModelInfoFileByRMSFileName(m_pRMSVersion.FileInfo[i].FileName))
					|| (-1 != m_pRMSVersion.FileInfo[i].FileName.indexOf("position.info"))
					) {

				//STARNet ignore model id
				if (!TCCore.MODEL.bIsURCModel && (0 <= nModelID)) {
					if (nModelID != GetGroupIDByFileName(m_pRMSVersion.FileInfo[i].FileName)) {
						log.print("[MakeRMSDownloadInfoList] Skip - src=" + m_pRMSVersion.FileInfo[i].FileName);
						continue;
					}
				}
				// Individual and position info files must also match the profile's object id.
				if ((IsIndividualInfoFileByRMSFileName(m_pRMSVersion.FileInfo[i].FileName) || -1 != m_pRMSVersion.FileInfo[i].FileName.indexOf("position.info")) && !TCCore.MODEL.bIsURCModel && (0 <= nObjectID)) {
					if (nObjectID != GetObjectIDByFileName(m_pRMSVersion.FileInfo[i].FileName)) {
						log.print("[MakeRMSDownloadInfoList] Skip - src=" + m_pRMSVersion.FileInfo[i].FileName);
						continue;
					}
				}


				// Info files always go to the staging data directory, whatever IsDataFile would
				// say.
				String strDstFilePath = StorageHelper.getInternalTempRMSTempDataDir() + "/" + m_pRMSVersion.FileInfo[i].FileName;

				log.print("rms [Check] [MakeRMSDownloadInfoList] FTP Download Info File Download src=" + m_pRMSVersion.FileInfo[i].FileName
						+ ", dst=" + strDstFilePath
						+ ", version : " + m_pRMSVersion.FileInfo[i].FileVersion);

				// The server path is the directory from the version reply plus the name; one
				// failed download aborts the whole build, and any lists already created stay set.
				if (!m_pFTP.ftpDownload(m_pRMSVersion.Dir + "/" + m_pRMSVersion.FileInfo[i].FileName, strDstFilePath)) {
					log.sendToMCSMust("rms [Check] [MakeRMSDownloadInfoList] FTP Download Info File Download fail src=" + m_pRMSVersion.FileInfo[i].FileName
							+ ", dst=" + strDstFilePath
							+ ", version : " + m_pRMSVersion.FileInfo[i].FileVersion, LoggerHelper.LogMode.Support);
					return false;
				}

				// Position info files are not parsed here; only their name is kept, and AddProfile
				// reads them later.
				if (IsModelInfoFileByRMSFileName(m_pRMSVersion.FileInfo[i].FileName)) {
					m_pRMSDownFileInfoList_Model_new = new RMSDownFileInfoList();
					MakeInfoFileList(strDstFilePath, m_pRMSDownFileInfoList_Model_new);
				} else if (IsIndividualInfoFileByRMSFileName(m_pRMSVersion.FileInfo[i].FileName)) {

					m_pRMSDownFileInfoList_Each_new = new RMSDownFileInfoList();
					MakeInfoFileList(strDstFilePath, m_pRMSDownFileInfoList_Each_new);
				} else if( -1 != m_pRMSVersion.FileInfo[i].FileName.indexOf("position.info") ){
					m_strPositionInfoFileName_new = m_pRMSVersion.FileInfo[i].FileName;
				}
			}
		}

		if( m_pRMSDownFileInfoList_Model_new != null )
			m_pRMSDownFileInfoList_Model_new.PrintData();
		if( m_pRMSDownFileInfoList_Each_new != null )
			m_pRMSDownFileInfoList_Each_new.PrintData();

		log.print("[MakeRMSDownloadInfoList] - End");

		return true;
	}

	/**
	 * Registers a downloaded position file as a profile: its first line holds the profile name, a
	 * tab, then the description; m_nPFileCnt is incremented before reading, so it grows even when
	 * the read fails, and a line without a tab throws inside the try and gives false.
	 */
	private boolean AddProfile(String ProFile){
		//add profile
		m_pMain.m_nPFileCnt++;

		try {
			ITCData.TcAndroid_ProFile pFile = new ITCData.TcAndroid_ProFile();

			pFile.szFileName = ProFile;

			String strProfile = StorageHelper.getInternalTempRMSTempDataDir() + "/";

			strProfile += ProFile;

			RandomAccessFileEX is = new RandomAccessFileEX(strProfile, "rw");
			try {
			String strFileData = is.readLine();

			String strPFName = strFileData.substring(0, strFileData.indexOf("\t"));
			String strDesc = strFileData.substring(strFileData.indexOf("\t") + 1);
			pFile.szPFName = strPFName;
			pFile.szDesc = strDesc;
			log.print("[AddProfile] ProFile :" + pFile.szFileName);
			log.print("[AddProfile] szPFName :" + pFile.szPFName);
			log.print("[AddProfile] szDesc :" + pFile.szDesc);

			m_pMain.m_pArrPF.add(pFile);

			log.print("[AddProfile] m_pMain.m_pArrPF :" + m_pMain.m_pArrPF.size());

			} finally {
				is.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}


	private int CheckVersionAndDownload(){
		// Returns 1 if any file was downloaded or a profile was added, 0 when m_bCheckRMS is off,
		// the new lists are missing or nothing changed, and -1 on an FTP failure; an exception is
		// printed and the current nRet is returned.
		int nRet = 0;

		// Resets the checksum table and the profile count before a new run.
		m_pRMSChecksum.FileNum = 0;

		m_pMain.m_nPFileCnt = 0;

		try{
			if( !m_pMain.m_bCheckRMS )
				return 0;

			log.print("[CheckVersionAndDownload] Create Directory");
			m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempDir().getPath());
			m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempDataDir().getPath());
			m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempPrgDir().getPath());
			m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempRMSTempDir().getPath());
			m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempRMSTempDataDir().getPath());
			m_pMain.m_pUtil.mkdir(StorageHelper.getInternalTempRMSTempPrgDir().getPath());

			// The checksum array is sized by FileNum, but its elements are not filled here.
			m_pRMSChecksum.FileChecksum = new RMS_FILE_CHECKSUM[m_pRMSVersion.FileNum];

			m_pMain.m_pArrPF.clear();

			//STARNet: compare info file data
			{
				// Without both local lists every file in the version reply is downloaded, apart
				// from the OS and UI filters below.
				if( m_pRMSDownFileInfoList_Model_local == null || m_pRMSDownFileInfoList_Each_local == null ){
					//no old local info, nomatter new or old just download info file
					for (int i = 0; i < m_pRMSVersion.FileNum; i++) {

						String strFileName = m_pRMSVersion.FileInfo[i].FileName;
						log.print("[CheckVersionAndDownload] File Name : " + strFileName);

						// Example: a name starting "O0001" is an OS-group file with id 1
						// (OS_TYPE_LINUX) and is skipped, while "O0002" is kept; "U0003" passes
						// the UI filter.
						if ((GROUP_TYPE_OS == GetGroupTypeByFileName(strFileName)) && (OS_TYPE_ANDROID != GetGroupIDByFileName(strFileName))) {
							log.print("[CheckVersionAndDownload] File Name : " + strFileName + " - Skip");
							continue;
						}
						if ((GROUP_TYPE_UI == GetGroupTypeByFileName(strFileName)) && (UI_TYPE_LARGE != GetGroupIDByFileName(strFileName))) {
							log.print("[CheckVersionAndDownload] File Name : " + strFileName + " - Skip");
							continue;
						}

						String strDstFilePath;

						// Program files (.apk or .version) are staged separately from data files,
						// and CheckChecksumSub later copies them to separate directories.
						if( IsDataFile(GetFileNameByRMSFileName(strFileName)) )	//파일명으로 판단하는 것은 정확하지 않음
							strDstFilePath = StorageHelper.getInternalTempRMSTempDataDir().getPath();
						else
							strDstFilePath = StorageHelper.getInternalTempRMSTempPrgDir().getPath();

						strDstFilePath += "/" + strFileName;

						log.print("rms [CheckVersionAndDownload] FTP File Download src=" + strFileName
                                + ", dst=" + strDstFilePath + ", version : " + m_pRMSVersion.FileInfo[i].FileVersion);

						if (!m_pFTP.ftpDownload(m_pRMSVersion.Dir + "/" + strFileName, strDstFilePath)) {
							log
                                    .sendToMCSMust(
                                            "rms [CheckVersionAndDownload] rms FTP File Download fail src="
                                                    + strFileName
                                                    + ", dst=" + strDstFilePath + ", version : " + m_pRMSVersion.FileInfo[i].FileVersion, LoggerHelper.LogMode.Support);

							nRet = -1;
							return nRet;
						}

						//add into arrPF
						if (strFileName.indexOf("position.info") > 0) {

							// indexOf > 0 requires "position.info" to appear after the first
							// character of the name.
							AddProfile(strFileName);

						}
						// nRet becomes 1 only after at least one successful download, so an empty
						// or fully filtered list returns 0.
						nRet = 1;
					}
				}
				else{
					//compare info file and download
					if( m_pRMSDownFileInfoList_Model_new == null || m_pRMSDownFileInfoList_Each_new == null ){
						// Comparison mode needs both new lists; without them nothing is downloaded
						// and 0 is returned.
						log.print("[CheckVersionAndDownload] New Download Info file load fail");
						return 0;
					}

					int nCheckRet = 0;
					// Each sublist reports progress over a span of 30 starting from the same base,
					// and a -1 from either stops the run at once.
					nCheckRet = CheckVersionAndDownloadSub(m_pRMSDownFileInfoList_Model_new, m_pRMSDownFileInfoList_Model_local, 30 );
					if( 1 == nCheckRet )
						nRet = 1;
					else if( -1 == nCheckRet ) {
						log.sendToMCSMust("rms [CheckVersionAndDownloadSub] FTP File m_pRMSDownFileInfoList_Model_new", LoggerHelper.LogMode.Support);
						return -1;
					}


					nCheckRet = CheckVersionAndDownloadSub(m_pRMSDownFileInfoList_Each_new, m_pRMSDownFileInfoList_Each_local, 30 );
					if( 1 == nCheckRet )
						nRet = 1;
					else if( -1 == nCheckRet ) {
						log.sendToMCSMust("rms [CheckVersionAndDownloadSub] FTP File m_pRMSDownFileInfoList_Each_new", LoggerHelper.LogMode.Support);
						return -1;
					}

					// For non-URC models a position info file found on the server is always
					// registered as a profile, which counts as an update.
					if( !TCCore.MODEL.bIsURCModel && !m_strPositionInfoFileName_new.isEmpty() ){
						AddProfile(m_strPositionInfoFileName_new);
						nRet = 1;
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return nRet;
	}

	/**
	 * For each new entry, looks for a local entry with the same stripped name; a missing local
	 * list or a missing match means download, and a match is compared by version, serial or
	 * checksum according to the tag in the new name.
	 */
	private int CheckVersionAndDownloadSub(RMSDownFileInfoList newInfo, RMSDownFileInfoList localInfo, float fPercent){
		int nRet = 0;
		for( int i=0;i<newInfo.m_pArrDownFileInfo.size();i++){
			RMSDownFileInfo pNewDownFileInfo = newInfo.m_pArrDownFileInfo.get(i);
			boolean bDown = false;

			if( pNewDownFileInfo == null )
				continue;

			log.print("[CheckVersionAndDownloadSub] File Name=" + pNewDownFileInfo.m_strFileName );
			if( localInfo != null ) {
				boolean bFound = false;
				for (int j = 0; j < localInfo.m_pArrDownFileInfo.size(); j++) {
					RMSDownFileInfo pLocalDownFileInfo = localInfo.m_pArrDownFileInfo.get(j);
					if( (pLocalDownFileInfo == null) )
						continue;

					// Names are compared after GetFileNameByRMSFileName has removed the prefix, so
					// entries whose prefixes carry different serials or checksums still match.
					if ((GetFileNameByRMSFileName(pNewDownFileInfo.m_strFileName).compareTo(GetFileNameByRMSFileName(pLocalDownFileInfo.m_strFileName)) == 0)) {
						bFound = true;

						log.print("[CheckVersionAndDownloadSub] Match File Name=" + GetFileNameByRMSFileName(pNewDownFileInfo.m_strFileName));

						//check version
						if( pNewDownFileInfo.m_strFileName.indexOf(TAG_VERSION) > 0 ){
							// Version tags compare the parsed hex version column; any difference,
							// older or newer, triggers a download.
							log.print(String.format("[CheckVersionAndDownloadSub] TAG_VERSION - new = %d, local = %d", pNewDownFileInfo.m_dwFileVersion, pLocalDownFileInfo.m_dwFileVersion));
							if( pNewDownFileInfo.m_dwFileVersion != pLocalDownFileInfo.m_dwFileVersion ){
								bDown = true;
								break;
							}
							else{
								bDown = false;
								break;
							}
						}
						else if( pNewDownFileInfo.m_strFileName.indexOf(TAG_SERIAL) > 0 ){
							// Serial tags compare the 8 hex digits after "_S" in each full name,
							// with 0 when parsing fails.
							long dwNewVersion = GetSerialByFileName(pNewDownFileInfo.m_strFileName, TAG_SERIAL);
							long dwLocalVersion = GetSerialByFileName(pLocalDownFileInfo.m_strFileName, TAG_SERIAL);
							log.print(String.format("[CheckVersionAndDownloadSub] TAG_VERSION - new = %d, local = %d", dwNewVersion, dwLocalVersion));
							if( dwNewVersion != dwLocalVersion ){
								bDown = true;
								break;
							}
							else{
								bDown = false;
								break;
							}
						}
						else if( pNewDownFileInfo.m_strFileName.indexOf(TAG_CHECKSUM) > 0 ) {
							// Compressed files compare the pre-compression checksum when the new
							// value is above 0, and otherwise the file checksum; a match skips the
							// file.
							if( pNewDownFileInfo.m_bIsCompress ) {
								if( 0 < pNewDownFileInfo.m_dwBeforeCompChecksum ) {
									log.print(String.format("[CheckVersionAndDownloadSub] TAG_CHECKSUM - compress BeforeCompChecksum - new = %d, local = %d", pNewDownFileInfo.m_dwBeforeCompChecksum, pLocalDownFileInfo.m_dwBeforeCompChecksum ) );
									if (pNewDownFileInfo.m_dwBeforeCompChecksum == pLocalDownFileInfo.m_dwBeforeCompChecksum) {
										bDown = false;
										break;
									}
								}
								else{
									log.print(String.format("[CheckVersionAndDownloadSub] TAG_CHECKSUM - compress - new = %d, local = %d", pNewDownFileInfo.m_dwFileChecksum, pLocalDownFileInfo.m_dwFileChecksum));
									if( pNewDownFileInfo.m_dwFileChecksum == pLocalDownFileInfo.m_dwFileChecksum ){
										bDown = false;
										break;
									}
								}
							}
							else {
								log.print(String.format("[CheckVersionAndDownloadSub] TAG_CHECKSUM - new = %d, local = %d", pNewDownFileInfo.m_dwFileChecksum, pLocalDownFileInfo.m_dwFileChecksum));
								if( pNewDownFileInfo.m_dwFileChecksum == pLocalDownFileInfo.m_dwFileChecksum ){
									bDown = false;
									break;
								}
							}

							// A checksum mismatch, or a compressed entry whose pre-compression
							// checksum is above 0 but does not match, falls through to a download.
							bDown = true;
							break;
						}
						else{
							// A matched name without any of the three tags is always downloaded
							// again.
							bDown = true;
							break;
						}
					}
				}

				//no local entry for this file: download it
				if( !bFound )
					bDown = true;
			}
			else{
				bDown = true;
			}

			// The destination is the staging directory picked by IsDataFile, and CheckChecksumSub
			// later uses the same choice to copy the file on.
			if( bDown ) {
				//check data or not
				String strDstFilePath;
				if( IsDataFile(GetFileNameByRMSFileName(pNewDownFileInfo.m_strFileName)) )	//파일명으로 판단하는 것은 정확하지 않음
					strDstFilePath = StorageHelper.getInternalTempRMSTempDataDir().getPath();
				else
					strDstFilePath = StorageHelper.getInternalTempRMSTempPrgDir().getPath();

				// URC models show the download splash window before each file is fetched.
				if( TCCore.MODEL.bIsURCModel ) {
					m_pMain.ShowDownloadSplashWindow();
				}

				strDstFilePath += "/" + pNewDownFileInfo.m_strFileName;

				log.print("rms [CheckVersionAndDownloadSub] FTP File Download src="
						+ pNewDownFileInfo.m_strFileName
						+ ", dst=" + strDstFilePath	+ ", version= " + pNewDownFileInfo.m_dwFileChecksum);

                // The first failed download returns -1 at once, leaving files already staged in
                // place.
                if (!m_pFTP.ftpDownload(m_pRMSVersion.Dir + "/" + pNewDownFileInfo.m_strFileName, strDstFilePath)) {
					log.sendToMCSMust("rms [CheckVersionAndDownloadSub] FTP File Download fail = src="
							+ pNewDownFileInfo.m_strFileName
							+ ", dst=" + strDstFilePath	+ ", version= " + pNewDownFileInfo.m_dwFileChecksum, LoggerHelper.LogMode.Support);
                    nRet = -1;
                    return nRet;
                }

				nRet = 1;

				// Example: with 10 entries and fPercent 30, entry 3 reports m_nUpdateProgress + 9.
				int nCurrPercent = (int) ((float)i / (float)newInfo.m_pArrDownFileInfo.size() * fPercent);
				log.print(String.format("[CheckVersionAndDownloadSub] Progress: %d", m_nUpdateProgress + nCurrPercent));
				SendDownloadStatus(DOWNLOAD_START, m_nUpdateProgress + nCurrPercent);
			}
		}

		return nRet;
	}

	/**
	 * Check-only counterpart of CheckVersionAndDownload: returns 1 if either list has a changed
	 * watched data file and 0 otherwise, without downloading; both sublists are always checked.
	 */
	int CheckVersionDataFile(){
		int nRet;

		nRet = 0;

		if( m_pRMSDownFileInfoList_Model_new == null || m_pRMSDownFileInfoList_Each_new == null ){
			log.print("[CheckVersionDataFile] New Download Info file load fail");
			return 0;
		}

		if( 1 == CheckVersionDataFileSub(m_pRMSDownFileInfoList_Model_new, m_pRMSDownFileInfoList_Model_local) )
			nRet = 1;

		if( 1 == CheckVersionDataFileSub(m_pRMSDownFileInfoList_Each_new, m_pRMSDownFileInfoList_Each_local) )
			nRet = 1;

		return nRet;
	}


	int CheckVersionDataFileSub(RMSDownFileInfoList newInfo, RMSDownFileInfoList localInfo){

		for( int i=0;i<newInfo.m_pArrDownFileInfo.size();i++){
			RMSDownFileInfo pNewDownFileInfo = newInfo.m_pArrDownFileInfo.get(i);
			boolean bDown = false;

			// Only entries whose names contain model.json or one of the images.tar variants are
			// considered; all others are skipped.
			if( !((pNewDownFileInfo != null && (-1 != pNewDownFileInfo.m_strFileName.indexOf("model.json")
					|| -1 != pNewDownFileInfo.m_strFileName.indexOf("core_model.json")
					|| -1 != pNewDownFileInfo.m_strFileName.indexOf("room_images.tar")
					|| -1 != pNewDownFileInfo.m_strFileName.indexOf("custom_images.tar")))
					|| -1 != pNewDownFileInfo.m_strFileName.indexOf("images.tar")) ){
				continue;
			}

			log.print("[CheckVersionDataFileSub] File Name=" + pNewDownFileInfo.m_strFileName );
			// Same matching as the download version, except that compressed entries always compare
			// the pre-compression checksum and the first changed entry returns 1 at once.
			if( localInfo != null ) {
				boolean bFound = false;
				for (int j = 0; j < localInfo.m_pArrDownFileInfo.size(); j++) {
					RMSDownFileInfo pLocalDownFileInfo = localInfo.m_pArrDownFileInfo.get(j);
					if( (pLocalDownFileInfo == null) )
						continue;
					if ((GetFileNameByRMSFileName(pNewDownFileInfo.m_strFileName).compareTo(GetFileNameByRMSFileName(pLocalDownFileInfo.m_strFileName)) == 0)) {

						bFound = true;
						log.print("[CheckVersionDataFileSub] Match File Name=" + GetFileNameByRMSFileName(pNewDownFileInfo.m_strFileName));

						//check version
						if( pNewDownFileInfo.m_strFileName.indexOf(TAG_VERSION) > 0 ){
							log.print(String.format("[CheckVersionDataFileSub] TAG_VERSION - new = %d, local = %d", pNewDownFileInfo.m_dwFileVersion, pLocalDownFileInfo.m_dwFileVersion));
							if( pNewDownFileInfo.m_dwFileVersion != pLocalDownFileInfo.m_dwFileVersion ){
								bDown = true;
								break;
							}
							else{
								bDown = false;
								break;
							}
						}
						else if( pNewDownFileInfo.m_strFileName.indexOf(TAG_SERIAL) > 0 ){
							long dwNewVersion = GetSerialByFileName(pNewDownFileInfo.m_strFileName, TAG_SERIAL);
							long dwLocalVersion = GetSerialByFileName(pLocalDownFileInfo.m_strFileName, TAG_SERIAL);
							log.print(String.format("[CheckVersionDataFileSub] TAG_VERSION - new = %d, local = %d", dwNewVersion, dwLocalVersion));
							if( dwNewVersion != dwLocalVersion ){
								bDown = true;
								break;
							}
							else{
								bDown = false;
								break;
							}
						}
						else if( pNewDownFileInfo.m_strFileName.indexOf(TAG_CHECKSUM) > 0 ) {
							if( pNewDownFileInfo.m_bIsCompress ){
								log.print(String.format("[CheckVersionDataFileSub] TAG_CHECKSUM - compress - new = %d, local = %d", pNewDownFileInfo.m_dwBeforeCompChecksum, pLocalDownFileInfo.m_dwBeforeCompChecksum));
								if( pNewDownFileInfo.m_dwBeforeCompChecksum != pLocalDownFileInfo.m_dwBeforeCompChecksum ){
									bDown = true;
									break;
								}
							}
							else {
								log.print(String.format("[CheckVersionDataFileSub] TAG_CHECKSUM - new = %d, local = %d", pNewDownFileInfo.m_dwFileChecksum, pLocalDownFileInfo.m_dwFileChecksum));
								if( pNewDownFileInfo.m_dwFileChecksum != pLocalDownFileInfo.m_dwFileChecksum ){
									bDown = true;
									break;
								}
							}

							// Equal checksums mean this file is unchanged; the outer loop moves on
							// to the next entry.
							bDown = false;
							break;
						}
						else{
							bDown = true;
							break;
						}
					}
				}

				//no local entry for this file: report an update
				if( !bFound )
					bDown = true;
			}
			else{
				bDown = true;
			}

			// A missing local list or a missing local match also counts as changed.
			if( bDown ) {
				return 1;
			}
		}

		return 0;
	}


	//Read Version Info Packets From RMS
	public RMS_VERSION			m_pRMSVersion = new RMS_VERSION();
	/**
	 * Filled by ParseVersionInfo; FileInfo has FileNum entries, and Dir is the server directory
	 * used for every FTP path.
	 */
	public class RMS_VERSION{
		public int FileNum;
		public String Dir;
		public RMS_FILE_INFO[] FileInfo;
	}

	public class RMS_FILE_INFO
	{
		public String	FileName;
		public int		FileVersion;
	}

	//RMS Server Info
	class RMS_SERVER_INFO{
		long	Ip;
		byte[]	Mac = new byte[8];
		long	Subnet;
		long	Gateway;
	}

	boolean ParseChecksum(byte[] Datas, int nLen)
	{
		// Skips a leading 4-byte word, then reads one 4-byte checksum per entry of m_pRMSChecksum;
		// local entries that differ are set to 0, so callers can tell which files changed.
		// FileChecksum must hold FileNum filled entries.
		int nCnt = 0;
		int nTemp2 = 0;
		byte[] temp = new byte[4];
		log.print("[ParseChecksum] Start");
		if( Datas != null )
			System.arraycopy(Datas, 0, temp, 0, 4);
		nTemp2 = DBParser.ByteToInt(temp);
		nCnt += 4;

		for (int i = 0; i < m_pRMSChecksum.FileNum; i++)
		{
			if( Datas != null )
				System.arraycopy(Datas, nCnt, temp, 0, 4);
			nTemp2 = DBParser.ByteToInt(temp);
			nCnt += 4;

			log.print("[ParseChecksum]-local=" + m_pRMSChecksum.FileChecksum[i].Checksum + " : server=" + nTemp2);
			log.print("[ParseChecksum]-FileName - " + m_pRMSChecksum.FileChecksum[i].FileName);
			if (m_pRMSChecksum.FileChecksum[i].Checksum != nTemp2) {
				log.print("[ParseChecksum]-local=" + m_pRMSChecksum.FileChecksum[i].Checksum + " : server=" + nTemp2);
				log.print("[ParseChecksum]-Checksum Different - " + m_pRMSChecksum.FileChecksum[i].FileName);
				m_pRMSChecksum.FileChecksum[i].Checksum = 0;
			}
		}

		return true;
	}

//*******************************************************************************************************************
	//Read Checksum Info Packets From RMS
	public RMS_CHECKSUM			m_pRMSChecksum = new RMS_CHECKSUM();
	/**
	 * Checksum table that ParseChecksum compares against; CheckVersionAndDownload resets its count
	 * to 0.
	 */
	class RMS_CHECKSUM{
		int FileNum;
		RMS_FILE_CHECKSUM[] FileChecksum;
	}

	class RMS_FILE_CHECKSUM
	{
		public long	Checksum;
		public String	FileName;
	}

	class RMS_CHECKSUM_REQ{
		int FileNum;
		String FileName;
	}

	public boolean WriteSerial(long dwSerial)
	{
		// Writes the serial as the bytes from DBParser.LongToByte into serial.dat through the
		// shared file field is; URC models first run chmod 777 on the path through the shell, and
		// any exception closes the file and gives false.
		log.print("[WriteSerial] Wirte : " + dwSerial);
		try {
			String strLocalSerial;

			strLocalSerial = StorageHelper.getInternalDir() + "/serial.dat";
			if( TCCore.MODEL.bIsURCModel )
				Runtime.getRuntime().exec(" chmod 777 " + strLocalSerial);
			if (!FileOpen(strLocalSerial, false)) {
				log.print("[WriteSerial] FileOpen Error!");
				return false;
			}

			byte[] byData;
			byData = DBParser.LongToByte(dwSerial);
			is.write(byData);

			is.close();
		}
		catch (Exception e)
		{
			log.e("[WriteSerial] Exception Message : " + e.getMessage());
			e.printStackTrace();
			try {
				if (is != null)
					is.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		}

		return true;
	}

	private long GetSerial()
	{
		// Reads the first 8 bytes of serial.dat; a missing file or any error returns 0, so 0 also
		// means no serial.
		String			strLocalSerial;
		byte[] buffer1 = new byte[8];

		try {
			strLocalSerial = StorageHelper.getInternalDir() + "/serial.dat";
			try{
				if( TCCore.MODEL.bIsURCModel )
					Runtime.getRuntime().exec(" chmod 777 " + strLocalSerial);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if (!FileOpen(strLocalSerial, true)) {
				log.print("[GetSerial] FileOpen Error!");
				return 0;
			}

			is.read(buffer1);

			long mySerial = 0;
			mySerial = DBParser.ByteToLong2(buffer1);
			log.print("[GetSerial] mySerial : " + mySerial);
			is.close();
			return mySerial;
		}
		catch (Exception e)
		{
			log.e("[GetSerial] Exception Message : " + e.getMessage() + " return 0;");
			e.printStackTrace();

			return 0;
		}
	}


	public long GetFileChecksum(String Path)
	{
		// Adds one term per byte: the signed byte shifted left by i % 8 OR-ed with the byte
		// shifted right by 8 - i % 8. Example: 0x01 at index 1 adds (1 << 1) | (1 >> 7) = 2, and a
		// positive byte at index 0 adds itself. A failed open returns 0, and a read error returns
		// the partial sum.
		long	dwChecksum = 0;
		byte[] buffer = new byte[1];

		log.print("[GetFileChecksum] Start");
		try
		{
			if (!FileOpen(Path, true)) {
				log.print("[GetFileChecksum] FileOpen Error!");
				return 0;
			}
			int i = 0;
			int j = (int) is.length();
			log.print("[GetFileChecksum] FileSize:" + j);
			while (j > i)
			{
				is.read(buffer, 0, 1);
				dwChecksum += (buffer[0] << i % 8 | buffer[0] >> (8 - i % 8));
				i++;
			}

			is.close();
		}
		catch (Exception e)
		{
			log.e("[GetFileChecksum] Exception Message : " + e.getMessage());
			e.printStackTrace();
		}
		log.print("[GetFileChecksum] dwChecksum:" + dwChecksum);
		return dwChecksum;
	}


	public long GetSerialByFileName(String pszRMSFileName, String szTag)
	{
		// Takes the 8 characters after the tag and parses them as hex. Example:
		// "M0001_S0000001A_data.db" with "_S" gives "0000001A", which is 26; any parse failure
		// leaves 0.
		long dwSerial = 0;

		try
		{
			log.print("[GetSerialByFileName] pszRMSFileName :" + pszRMSFileName + " szTag:" + szTag);

			//8 hex digits follow the tag
			String szSerial = pszRMSFileName.substring(pszRMSFileName.indexOf(szTag) + szTag.length()).substring(0, 8);
			log.print("[GetSerialByFileName] szSerial :" + szSerial);
			dwSerial = Long.parseLong(szSerial, 16);
			log.print("[GetSerialByFileName] dwSerial :" + dwSerial);


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dwSerial;
	}

	public long GetChecksumByFileName(String pszRMSFileName, String szTag)
	{
		// Same layout as GetSerialByFileName: 8 hex characters after the tag, and 0 when parsing
		// fails.
		long dwChecksum = 0;

		try
		{
			log.print("[GetChecksumByFileName] pszRMSFileName :" + pszRMSFileName + " szTag:" + szTag);

			//8 hex digits follow the tag
			String szChecksum = pszRMSFileName.substring(pszRMSFileName.indexOf(szTag) + szTag.length()).substring(0, 8);
			dwChecksum = Long.parseLong(szChecksum, 16);
			log.print("[GetChecksumByFileName] szChecksum :" + szChecksum);



		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dwChecksum;
	}

	public int GetObjectIDByFileName(String pszRMSFileName)
	{
		// Parses the 16 characters after the first "_O" as hex into an int; a name without "_O",
		// fewer than 16 characters, non-hex text or a value too large for int all return -1.
		int nID = -1;

		if( -1 == pszRMSFileName.indexOf("_O") )
			return nID;

		try
		{
			log.print("[GetObjectIDByFileName] pszRMSFileName :" + pszRMSFileName );

			String szID = pszRMSFileName.substring(pszRMSFileName.indexOf("_O") + 2).substring(0, 0 + 16);
			nID = Integer.parseInt(szID, 16);
			log.print("[GetObjectIDByFileName] strObjectID :" + szID);
			log.print("[GetObjectIDByFileName] nObjectID :" + nID);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nID;
	}

	public int GetGroupTypeByFileName(String pszRMSFileName)
	{
		// Only the first character is used, case-insensitively; unknown letters give 0, and an
		// empty name throws inside the try and also gives 0.
		int nType = 0;

		try
		{
			log.print("[GetGroupTypeByFileName] pszRMSFileName :" + pszRMSFileName );

			String strType = pszRMSFileName.substring( 0, 1 );
			if( strType.equalsIgnoreCase("A") )
				nType = GROUP_TYPE_ALL;
			else if( strType.equalsIgnoreCase("O") )
				nType = GROUP_TYPE_OS;
			else if( strType.equalsIgnoreCase("U") )
				nType = GROUP_TYPE_UI;
			else if( strType.equalsIgnoreCase("T") )
				nType = GROUP_TYPE_TCL;
			else if( strType.equalsIgnoreCase("M") )
				nType = GROUP_TYPE_MODEL;

			log.print("[GetGroupTypeByFileName] nGroupType :" + nType );

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nType;
	}

	public int GetGroupIDByFileName(String pszRMSFileName)
	{
		// Parses characters 1 to 4 as hex. Example: "O0002..." gives 2, which matches
		// OS_TYPE_ANDROID; a short or non-hex name gives -1.
		int nID = -1;

		try
		{
			log.print("[GetGroupIDByFileName] pszRMSFileName :" + pszRMSFileName );

			String strID = pszRMSFileName.substring( 1, 1 + 4 );
			nID = Integer.parseInt(strID, 16);
			log.print("[GetGroupIDByFileName] strGroupID :" + strID);
			log.print("[GetGroupIDByFileName] nGroupID :" + nID);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return nID;
	}

	public String GetFileNameByRMSFileName(String pszRMSFileName)
	{
		// Info file names are returned unchanged; for other names the prefix up to the last of the
		// first three underscores is removed, but only once a '.' is reached and only when that
		// underscore sits at index 6 or later.
		if( true == IsIndividualInfoFileByRMSFileName(pszRMSFileName) || true == IsModelInfoFileByRMSFileName(pszRMSFileName) )
			return pszRMSFileName;

		int nUnderscore = 0;
		int k = 0;
		// Example: "M0001_S0000001A_data.db" has underscores at 5 and 15; at the '.' at index 20,
		// k is 15, so "data.db" is returned. A name with no '.' returns an empty string, and a
		// name such as "abc.txt" comes back unchanged.
		for( int i = 0; i < pszRMSFileName.length(); i++ ){

			String tmp = pszRMSFileName.substring(i, i + 1);
			if ( tmp.equals("_") ) {
				//remember the position of the third '_' (or the last one before it)
				if( 3 > nUnderscore )
					k = i;
				nUnderscore++;
			}

			tmp = pszRMSFileName.substring(i, i + 1);
			if ( tmp.equals(".") ){
				//strip the RMS prefix in front of the real file name
				if( 6 <= k )
					return pszRMSFileName.substring(k + 1);
				return pszRMSFileName;
			}
		}

		return "";
	}

	public boolean SendToRMS(int nCmdID, byte[] Data, int nDataLen, boolean bAck, int nTime)
	{
		log.print("[SendToRMS] TCP m_pSocket.CreateSocket() ++");
		if ( !m_pSocket.CreateSocket() ) {
			return false;
		}

		log.print("[SendToRMS] m_dwBSIP : " +m_dwBSIP );
		// With no base station address, non-URC models fail; URC models ask the core to refresh
		// it, wait 200 ms and take m_dwBS_IP, which may still be 0.
		if ((0 == m_dwBSIP) ){
			if( !TCCore.MODEL.bIsURCModel ){
				CloseRMSSocket();
				return false;
			}else {
				m_pMain.RefreshBaseStation(1, false);
				DBParser.ThreadSleep(200);
				m_dwBSIP = m_pMain.m_dwBS_IP;
			}
		}

		log.print("[SendToRMS] TCP m_pSocket.Connect:" + DBParser.getIPAddress(m_dwBSIP));
		if( !m_pSocket.Connect(m_dwBSIP, RMS_TCP_PORT, nTime) ) {
			DBParser.ThreadSleep( 100 );
			if( !m_pSocket.Connect(m_dwBSIP, RMS_TCP_PORT, nTime) ) {
				CloseRMSSocket();
				return false;
			}
		}

		// By default the header MAC field stays all zeros.
		byte[] byServerMAC = new byte[6];
		DBParser.memset(byServerMAC, 6);
		//these models send their own MAC and model ID
		if( TCCore.MODEL.mID == 36872 ||
				TCCore.MODEL.mID == 36875 ||
				TCCore.MODEL.mID == 36873 ||
				TCCore.MODEL.mID == 49672 ||
				TCCore.MODEL.mID == 50432 ||
				TCCore.MODEL.mID == 36876 ){
			// For the listed model ids, the header carries this device's own MAC array and
			// RMS_MODEL_ID is overwritten, which also changes which broadcasts OnRecvUDP accepts.
			byServerMAC = m_byMyMAC;
			RMS_MODEL_ID = TCCore.MODEL.mID;
		}


		log.print("[SendToRMS] TCP nCmdID: " + String.format( "%X", nCmdID) + " SendRMSPacket RMS_MODEL_ID:" + String.format( "%X", RMS_MODEL_ID));
		if (!SendRMSPacket(nCmdID, byServerMAC, RMS_MODEL_ID, Data, nDataLen, bAck, nTime)) {
			CloseRMSSocket();
			log.print("[SendToRMS] SendRMSPacket Fail");
			return false;
		}
		log.print("[SendToRMS] TCP m_pSocket.CreateSocket() ---");
		return true;
	}

	boolean	m_bSocketCreate = false;
	/**
	 * Wire header of 22 bytes: 2-byte length, 4-byte sequence, 4-byte model id, 8-byte MAC and
	 * 4-byte command; Length counts everything after the length field, that is 20 plus the
	 * payload.
	 */
	class RMS_Header
	{
		int Length;
		int	Sequence;
		int ModelID;
		byte[]	Mac = new byte[8];
		int CmdID;
	}


	public void CloseRMSSocket(){
		// Destroys only the TCP socket; the UDP listener and the FTP helper stay open.
		try{
			if( m_pSocket != null) {
				m_pSocket.DestroySocket();

			}
		}
		catch(Exception e){
			log.e("[CloseRMSSocket]Exception:" + e.getMessage());
			e.printStackTrace();
		}

	}

	public void DeleteSocket(){
		// Drops the socket, receiver and FTP references; SendToRMS, Create and CheckUpdate
		// dereference them, so the instance cannot exchange data afterwards.
		try {
			if( m_pSocket != null)
				m_pSocket.DestroySocket();
			m_pSocket = null;

			if( m_pReceiver != null )
				m_pReceiver.CloseSocket();
			m_pReceiver = null;
			m_pFTP = null;
		}
		catch(Exception e){
			log.e("[DeleteSocket]Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public int OnRecv(byte[] Datas, int nDataLen)
	{
		return OnRecv(Datas, nDataLen, null);
	}


	@Override
	public int OnRecv(byte[] Datas, int nDataLen, String szIp)
	{
		// Reassembles one TCP reply from chunks; the first chunk's leading 2 bytes give the
		// length, and the total is that length plus 2. Example: length 24 means 26 bytes, a
		// 22-byte header and a 4-byte payload. It returns 0 while the reply is still incomplete
		// and 1 once it has been handled.
		byte[] byTmp = new byte[4];

		log.print("[OnRecv] TCP Receive RMS Data nDataLen:" + nDataLen);

		//grow the buffers when the incoming data does not fit
		if( TCP_MAX_PACKET_SIZE < m_nOffset + nDataLen ){
			// The buffer grows by only 4096 per call, and the earlier contents are copied into the
			// larger array.
			byte[] temp = new byte[TCP_MAX_PACKET_SIZE];
			System.arraycopy(m_byBuffer, 0, temp, 0, m_byBuffer.length);
			TCP_MAX_PACKET_SIZE += 4096;
			m_byBuffer = new byte[TCP_MAX_PACKET_SIZE];
			m_byRxBuffer = new byte[TCP_MAX_PACKET_SIZE];
			System.arraycopy(temp, 0, m_byBuffer, 0, temp.length);
		}

		// The payload buffer is cleared on every call, including calls that only add a partial
		// chunk.
		DBParser.memset(m_byRxBuffer, TCP_MAX_PACKET_SIZE);

		if( Datas == null )
			return 0;

		try {
			// The length is read only at the start of a packet; later chunks of the same packet
			// are appended at m_nOffset.
			if (0 == m_nPacketSize) {
				DBParser.memset(m_byBuffer, TCP_MAX_PACKET_SIZE);
				if( Datas != null )
					System.arraycopy(Datas, 0, byTmp, 0, 2);

				m_nPacketSize = DBParser.ByteToInt(byTmp) + 2;
			}

			int j = 0;

			log.print("[OnRecv] nPacketSize:" + m_nPacketSize + " m_nOffset:" + m_nOffset);
			System.arraycopy(Datas, j, m_byBuffer, m_nOffset, nDataLen);
			m_nOffset += nDataLen;
			// Still incomplete: keep the bytes and wait for the next chunk.
			if (m_nPacketSize > m_nOffset)
				return 0;

			RMS_Header rmsHeader = new RMS_Header();


			int nRead = 0;

			//Parse Header
			System.arraycopy(m_byBuffer, j, byTmp, 0, 2);
			// Each later check stops parsing when the collected bytes end inside the header.
			rmsHeader.Length = DBParser.ByteToInt(byTmp);
			log.print("[OnRecv] rmsHeader.Length:" + rmsHeader.Length);
			j += 2;
			nRead += 2;
			if (j >= m_nOffset) {
				return 1;
			}

			System.arraycopy(m_byBuffer, j, byTmp, 0, 4);
			rmsHeader.Sequence = DBParser.ByteToInt(byTmp);
			log.print("[OnRecv] rmsHeader.Sequence:" + rmsHeader.Sequence);
			j += 4;
			nRead += 4;
			if (j >= m_nOffset) {
				return 1;
			}

			System.arraycopy(m_byBuffer, j, byTmp, 0, 4);
			rmsHeader.ModelID = DBParser.ByteToInt(byTmp);
			log.print("[OnRecv] rmsHeader.ModelID:" + String.format("%X", rmsHeader.ModelID));
			j += 4;
			nRead += 4;
			if (j >= m_nOffset) {
				return 1;
			}

			System.arraycopy(m_byBuffer, j, rmsHeader.Mac, 0, 8);
			log.print("[OnRecv] rmsHeader.Mac:" + DBParser.getMACID(rmsHeader.Mac));
			j += 8;
			nRead += 8;
			if (j >= m_nOffset) {
				return 1;
			}


			System.arraycopy(m_byBuffer, j, byTmp, 0, 4);
			rmsHeader.CmdID = DBParser.ByteToInt(byTmp);
			log.print("[OnRecv] rmsHeader.CmdID:" + String.format("%X", rmsHeader.CmdID));
			nRead += 4;
			j += 4;

			if (j >= m_nOffset) {
				return 1;
			}

			// At this point nRead is 22, so the payload length is the packet size minus the
			// header.
			System.arraycopy(m_byBuffer, j, m_byRxBuffer, 0, m_nPacketSize - nRead );

			// A busy reply sets NAck without dispatching, so SendRMSPacket returns false.
			if(RMS_RET_BUSY == rmsHeader.CmdID ) {
				m_bTcpNAck = true;
			}
			else {
				if (j < m_nOffset) {
					m_bRxValid = true;
				}


				log.print("[OnRecv] RMSCommandProc_TCP CmdID:" + String.format("%X", rmsHeader.CmdID));
				// Dispatch happens before m_bTcpAck is set, so the sender's wait ends only after
				// the reply has been applied.
				RMSCommandProc_TCP(rmsHeader.CmdID, m_byRxBuffer, m_nPacketSize - nRead);

				log.print("[OnRecv] m_bAck = true");
				m_bTcpAck = true;
			}

			if( m_byBuffer != null )
				DBParser.memset(m_byBuffer, TCP_MAX_PACKET_SIZE);

			// Reassembly restarts with the next packet.
			m_nPacketSize = 0;
			m_nOffset = 0;
		} catch (Exception e) {
			log.e("[OnRecv] onRecv Exception:" + e.getMessage());
			e.printStackTrace();
		}

		// The capacity returns to 4096 and fresh buffers are allocated after each complete packet
		// or exception.
		TCP_MAX_PACKET_SIZE = 4096;
		m_byBuffer = new byte[TCP_MAX_PACKET_SIZE];
		m_byRxBuffer = new byte[TCP_MAX_PACKET_SIZE];

		log.print("[OnRecv] return 1");
		return 1;
	}


	private boolean SendRMSPacket(int nCmdID, byte[] ServerMAC, int RMS_CLIENT_ID, byte[] Data, int nDataLen, boolean bAck, int nTime)
	{
		// Flags are cleared before sending so that an ack left over from an earlier exchange
		// cannot end this wait.
		m_bTcpAck = false;
		m_bTcpNAck = false;
		m_bRxValid = false;

		byte[] byTmp = new byte[TCP_MAX_PACKET_SIZE];
		RMS_Header rmsHeader = new RMS_Header();
		//length excludes the 2 byte length field itself
		rmsHeader.Length = 20 + nDataLen;
		rmsHeader.Sequence = 0x00;
		rmsHeader.ModelID = RMS_CLIENT_ID;
		if( ServerMAC != null )
			System.arraycopy(ServerMAC, 0, rmsHeader.Mac, 0, 6);
		rmsHeader.CmdID = nCmdID;
		int nPos = 0;

		// Only the first 2 bytes of IntToByte(Length) go on the wire. Example: a 12-byte payload
		// gives Length 32 and sends 22 + 12 = 34 bytes.
		System.arraycopy(DBParser.IntToByte(rmsHeader.Length), 0, byTmp, 0, 2);
		nPos += 2;
		System.arraycopy(DBParser.IntToByte(rmsHeader.Sequence), 0, byTmp, nPos, 4);
		nPos += 4;
		System.arraycopy(DBParser.IntToByte(rmsHeader.ModelID), 0, byTmp, nPos, 4);
		nPos += 4;
		System.arraycopy(rmsHeader.Mac, 0, byTmp, nPos, 8);
		nPos += 8;
		System.arraycopy(DBParser.IntToByte(rmsHeader.CmdID), 0, byTmp, nPos, 4);
		nPos += 4;
		if( Data != null )
			System.arraycopy(Data, 0, byTmp, nPos, nDataLen);

		log.print("[SendRMSPacket]-m_pSocket.Send");

		if (-1 == m_pSocket.Send(byTmp, nPos + nDataLen)) {
			log.print("[SendRMSPacket] Send Fail");
			return false;
		}

		// A stopped app reports failure even though the packet has already been sent.
		if( TCCore.mbAppStoped ){
			log.e("[SendRMSPacket] 1AppStoped");
			return false;
		}

		// Polls every 100 ms for an ack or NAck, up to nTime / 100 + 1 sleeps; with nTime 20000
		// that is 201 sleeps, about 20 seconds.
		if ( true == bAck ) {
			int i = 0;
			while( !m_bTcpAck && !m_bTcpNAck ){

				if( TCCore.mbAppStoped ){
					log.e("[SendRMSPacket] 2AppStoped ");
					return false;
				}


				if ((nTime / 100) < i) {
					log.print("[SendRMSPacket]-Ack Timeout");
					return false;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					log.e("[SendRMSPacket] Sleep Error");
				}
				i++;
			}

			// A busy reply from the base station counts as failure.
			if( true == m_bTcpNAck ){
				log.e("[SendRMSPacket] Nack");
				return false;
			}
		}


		log.print("[SendRMSPacket]-Wait End");

		return true;
	}


	@Override
	public int OnRecvUDP(byte[] Datas, int nDataLen, String szIp) {
		// Treats each datagram as a complete packet: it is dropped with 0 when shorter than its
		// announced length plus 2, parsed with the same 22-byte header as TCP, and its payload is
		// passed to RMSCommandProc_UDP.
		int nPacketSize = 0;
		byte[] byTmp = new byte[TCP_MAX_PACKET_SIZE];
		byte[] dwData = new byte[4];
		log.debug("[OnRecvUDP] Start nDataLen:" + nDataLen);

		if (Datas == null)
			return -1;

		DBParser.memset(m_byRxBuffer, TCP_MAX_PACKET_SIZE);
		DBParser.memset(byTmp, TCP_MAX_PACKET_SIZE);

		System.arraycopy(Datas, 0, dwData, 0, 2);

		nPacketSize = DBParser.ByteToInt(dwData) + 2;

		System.arraycopy(Datas, 0, byTmp, 0, nDataLen );
		if (nPacketSize > 0 + nDataLen)
			return 0;

		int j = 0;
		RMS_Header rmsHeader = new RMS_Header();

		//Parse Header
		System.arraycopy(byTmp, j, dwData, 0, 2);

		rmsHeader.Length = DBParser.ByteToInt(dwData);
		log.debug("[OnRecvUDP] rmsHeader.Length:" + rmsHeader.Length);
		j += 2;
		System.arraycopy(byTmp, j, dwData, 0, 4);

		rmsHeader.Sequence = DBParser.ByteToInt(dwData);
		log.debug("[OnRecvUDP] rmsHeader.Sequence:" + rmsHeader.Sequence);
		j += 4;

		System.arraycopy(byTmp, j, dwData, 0, 4);

		rmsHeader.ModelID = DBParser.ByteToInt(dwData);
		log.debug("[OnRecvUDP] rmsHeader.ModelID:" + String.format( "%X", rmsHeader.ModelID));
		j += 4;

		System.arraycopy(byTmp, j, rmsHeader.Mac, 0, 8);

		j += 8;

		System.arraycopy(byTmp, j, dwData, 0, 4);

		rmsHeader.CmdID = DBParser.ByteToInt(dwData);
		log.debug("[OnRecvUDP] rmsHeader.CmdID:" + "0x" + String.format( "%X", rmsHeader.CmdID));
		j += 4;

		// The payload is copied into the shared m_byRxBuffer, which the TCP path also uses.
		System.arraycopy(byTmp, j, m_byRxBuffer, 0, nPacketSize - j);


		// Update broadcasts for another model id are ignored.
		if( RMS_NEW_VERSION == rmsHeader.CmdID && RMS_MODEL_ID != rmsHeader.ModelID ) {
			return 0;
		}

		//update notification - check mac address (all 0xFF means broadcast)
		if( RMS_NEW_VERSION == rmsHeader.CmdID ) {
			// All eight header MAC bytes equal to -1 (0xFF) mark a broadcast; anything else must
			// match this device's MAC in the first six bytes.
			log.print("[OnRecvUDP] - HeaderMAC : " + DBParser.getMACID(rmsHeader.Mac));
			if (!((-1 == rmsHeader.Mac[0]) && (-1 == rmsHeader.Mac[1]) && (-1 == rmsHeader.Mac[2]) && (-1 == rmsHeader.Mac[3])
					&& (-1 == rmsHeader.Mac[4]) && (-1 == rmsHeader.Mac[5]) && (-1 == rmsHeader.Mac[6]) && (-1 == rmsHeader.Mac[7]) ) ) {

				if ((m_byMyMAC[0] != rmsHeader.Mac[0]) ||
						(m_byMyMAC[1] != rmsHeader.Mac[1]) ||
						(m_byMyMAC[2] != rmsHeader.Mac[2]) ||
						(m_byMyMAC[3] != rmsHeader.Mac[3]) ||
						(m_byMyMAC[4] != rmsHeader.Mac[4]) ||
						(m_byMyMAC[5] != rmsHeader.Mac[5])) {
					log.print("[OnRecvUDP] - Different MAC ID");
					log.print("[OnRecvUDP] - MyMAC= " + DBParser.getMACID(m_byMyMAC));
					return 0;
				}
			}
		}
		// A busy reply only sets the flag and is not dispatched.
		if( RMS_RET_BUSY == rmsHeader.CmdID ) {
			m_bNAck = true;
		}
		else {
			m_bNAck = true;

			// m_bRxValid is set only when the datagram carries bytes beyond the 22-byte header.
			if (22 < nDataLen)
				m_bRxValid = true;

			RMSCommandProc_UDP(rmsHeader.CmdID, m_byRxBuffer, nPacketSize - 22);
		}

		DBParser.memset(byTmp, TCP_MAX_PACKET_SIZE);

		return 1;
	}

	/**
	 * Runs SendToRMS on an AsyncTask worker so that UI callbacks do not block; onPostExecute
	 * closes the socket on success, matching SendToRMS, which closes it itself on connect and send
	 * failures.
	 */
	public class SendToRMSAsync extends AsyncTask<Integer, Integer, Boolean> {

		private int nCmdID;
		private byte[] pData;
		private int nDataLen;
		private boolean bWaitAck;
		private int nWaitTime;

		public SendToRMSAsync(int nCmdID, byte[] pData, int nDataLen, boolean bWaitAck, int nWaitTime) {
			super();

			this.nCmdID = nCmdID;
			this.pData = pData;
			this.nDataLen = nDataLen;
			this.bWaitAck = bWaitAck;
			this.nWaitTime = nWaitTime;
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			return SendToRMS(nCmdID, pData, nDataLen, bWaitAck, nWaitTime);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				CloseRMSSocket();
			super.onPostExecute(result);
		}

	}

	/**
	 * Shared file handle set by FileOpen and used by WriteSerial, GetSerial and GetFileChecksum;
	 * these must not run at the same time.
	 */
	RandomAccessFileEX is;


	public boolean FileOpen(String Path, boolean IsR) {
		try {
			// Opens the shared handle read-only when IsR is true and read-write otherwise, and
			// returns false when the open throws.
			log.print("[FileOpen] file : " + Path);
			if (IsR)
				is = new RandomAccessFileEX(Path, "r");
			else
				is = new RandomAccessFileEX(Path, "rw");

		}
		catch (Exception e) {
			log.e("[FileOpen] Exception Message : " + e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public void closeNotification() {
		// Quits every off-site dialog still shown; each listener's onDestroy sets its field back
		// to null.
		if(mOffSiteSettingType1 != null) {
			mOffSiteSettingType1.quit();
		}
		if(mOffSiteSettingType3 != null) {
			mOffSiteSettingType3.quit();
		}
		if(mEnableOffsite != null) {
			mEnableOffsite.quit();
		}
		if(mDisableOffsite != null) {
			mDisableOffsite.quit();
		}
	}

	public void RunOffSiteModule() {
		// Blocks the calling thread on a status request to the base station; status 3
		// (TYPE_NOACTIVATION) shows a one-button notice, and any other result, including -1 for a
		// failed request, opens the settings dialog.
		log.print("[RunOffSiteModule] StopNoti and StopProgressNoti");
		m_pMain.StopNoti();
		closeNotification();
		if( GetOffsiteOptionStates() == 3 ) {	//not activated
			String szContent = "The Off-site Programming feature\nhas not been activated for your system;\nplease contact the system installer\nfor assistance.";

			Bundle bundle = new Bundle();
			bundle.putString("title", "Off-site Programming");
			bundle.putString("btn", "OK");

			bundle.putInt("timeout", 50);
			bundle.putString("content", szContent);

			mOffSiteSettingType1 = new NotificationType1();
			mOffSiteSettingType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				@Override
				public void onBtnClicked(NotificationFragment fg, int btn, int nModuleUsing) {
					if (mOffSiteSettingType1 != null)
						mOffSiteSettingType1.quit();
				}

				@Override
				public void onTimeOut(NotificationFragment fg) {
					if (mOffSiteSettingType1 != null)
						mOffSiteSettingType1.quit();
				}

				@Override
				public void onDestroy(NotificationFragment fg) {
					mOffSiteSettingType1 = null;
				}
			});

			// The notification and its bundle are handed to the core's send2UI, which shows it.
			m_pMain.send2UI(110, mOffSiteSettingType1, bundle);
		}
		else {
			OffSiteSetting();
		}
	}

	void OffSiteSetting(){
		// Shows a three-button dialog whose text reflects m_pMain.m_bRMSEnable; the first button
		// enables, the second disables, and any other button only closes the dialog. A timeout of
		// -1 is passed in the bundle.
		log.print("[OffSiteSetting] Start! m_bRMSEnable:" + m_pMain.m_bRMSEnable);
		String szContent;
		if( m_pMain.m_bRMSEnable )
			szContent = "Off-site Programming is currently : enabled\nWhen enabled it will allow your Total Control system to\n";
		else
			szContent = "Off-site Programming is currently : disabled\nWhen enabled it will allow your Total Control system to\n";

		szContent += "be programmed Off-site.";

		Bundle bundle = new Bundle();
		bundle.putString("title", "Off-site Programming");
		bundle.putBoolean("is_alert", false);
		bundle.putString("content", szContent);
		bundle.putInt("timeout", -1);

		bundle.putString("btn_1", "Enable  ");
		bundle.putString("btn_1_commnet", "Allow off-site programming");
		bundle.putString("btn_2", "Disable  ");
		bundle.putString("btn_2_commnet", "Do not allow off-site programming");
		bundle.putString("btn_3", "Cancel  ");
		bundle.putString("btn_3_commnet", "Do not make any changes");

		bundle.putInt("nModuleUsing", 27);
		bundle.putBoolean("isShowCore", false);

		mOffSiteSettingType3 = new NotificationType3();
		mOffSiteSettingType3.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onBtnClicked(NotificationFragment fg, int btn, int nModuleUsing) {
				// The dialog is quit before the chosen action runs, so the confirmation replaces
				// it.
				if( mOffSiteSettingType3 != null)
					mOffSiteSettingType3.quit();

				switch( btn ){
					case R.id.ll_noti_btn_1_bg:
						EnableOffsite();
						break;
					case R.id.ll_noti_btn_2_bg:
						DisableOffsite();
						break;
					default:break;
				}
			}

			@Override
			public void onTimeOut(NotificationFragment fg) {
				if( mOffSiteSettingType3 != null )
					mOffSiteSettingType3.quit();
			}

			@Override
			public void onDestroy(NotificationFragment fg) {
				mOffSiteSettingType3 = null;
			}
		});

		m_pMain.send2UI(110, mOffSiteSettingType3, bundle);
	}

	public void EnableOffsite(){
		// Shows the confirmation first and then sends RMS_SET_STATUS with value 1 (TYPE_ENABLED)
		// asynchronously; the confirmation does not depend on the send result.
		String szContent = "The Off-site Programming has been\nenabled.";

		Bundle bundle = new Bundle();
		bundle.putString("title", "Off-site Programming Confirmation");
		bundle.putString("btn", "OK");
		bundle.putInt("timeout", 5);
		bundle.putString("content",szContent);

		mEnableOffsite = new NotificationType1();
		mEnableOffsite.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onBtnClicked(NotificationFragment fg, int btn, int nModuleUsing) {
				if (mEnableOffsite != null)
					mEnableOffsite.quit();
			}

			@Override
			public void onTimeOut(NotificationFragment fg) {
				if (mEnableOffsite != null)
					mEnableOffsite.quit();
			}

			@Override
			public void onDestroy(NotificationFragment fg) {
				mEnableOffsite = null;
			}
		});

		m_pMain.send2UI(110, mEnableOffsite, bundle);

		byte[] dwData = DBParser.IntToByte(1);
		SendToRMSAsync SendToRMS = new SendToRMSAsync(RMS_SET_STATUS, dwData, 4, true, m_nRMSWaitTimeout);
		SendToRMS.execute();
	}

	public void DisableOffsite(){
		// Same flow as EnableOffsite, sending value 2 (TYPE_DISABLED).
		String szContent = "The Off-site Programming has been\ndisabled.";

		Bundle bundle = new Bundle();
		bundle.putString("title", "Off-site Programming Confirmation");
		bundle.putString("btn", "OK");
		bundle.putInt("timeout", 5);
		bundle.putString("content",szContent);

		mDisableOffsite = new NotificationType1();
		mDisableOffsite.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onBtnClicked(NotificationFragment fg, int btn, int nModuleUsing) {
				if (mDisableOffsite != null)
					mDisableOffsite.quit();
			}

			@Override
			public void onTimeOut(NotificationFragment fg) {
				if (mDisableOffsite != null)
					mDisableOffsite.quit();
			}

			@Override
			public void onDestroy(NotificationFragment fg) {
				mDisableOffsite = null;
			}
		});

		m_pMain.send2UI(110, mDisableOffsite, bundle);

		byte[] dwData = DBParser.IntToByte(2);
		SendToRMSAsync SendToRMS = new SendToRMSAsync(RMS_SET_STATUS, dwData, 4, true, m_nRMSWaitTimeout);
		SendToRMS.execute();
	}


	public boolean RMS_UpdateCheck(long dwBSIP, byte[] BSMAC, long nMyIP, byte[] MyMAC, boolean bDownProcess ){
		// Opens the UDP listener on the first call only, then runs CheckUpdate; only a result of 1
		// returns true, while 0 and -1 both return false.
		if (!m_bSocketCreate)
			CreateSocket(dwBSIP, BSMAC, nMyIP, MyMAC);

		return 1 == CheckUpdate(bDownProcess);
	}

	void CreateSocket( long dwBSIP, byte[] BSMAC, long nMyIP, byte[] MyMAC  ){
		// The addresses are narrowed to int, and the firmware version is passed as 0.
		Create( (int)dwBSIP, BSMAC, (int)nMyIP, MyMAC, 0  );
		m_bSocketCreate = true;
	}

	private void SendDownloadStatus( int nStep, int nPercent)
	{
		// URC models only: each report is a full TCP connect, send, ack wait and close, followed
		// by a 70 ms pause, so every progress step blocks the download thread.
		if( !TCCore.MODEL.bIsURCModel ) {
			log.print("[SendDownloadStatus] is not URCModel. return");
			return;
		}

		try {
			int nPayLoadLen = 10;
			byte[] dwPayloadData = new byte[nPayLoadLen];
			// Resetting m_nOffset makes OnRecv start a fresh packet for the ack; only the first 8
			// bytes of the payload array (step, then percent) are sent.
			m_nOffset = 0;
			System.arraycopy(DBParser.IntToByte(nStep), 0, dwPayloadData, 0, 4);
			System.arraycopy(DBParser.IntToByte(nPercent), 0, dwPayloadData, 4, 4);

			log.print("[SendDownloadStatus] SendToRMS RMS_UPD_DLSTATUS dwStep:" + nStep + " dwPercent:" + nPercent);

			if (!SendToRMS(RMS_UPD_DLSTATUS, dwPayloadData, 8, true, m_nRMSWaitTimeout)) {
				log.print("[SendDownloadStatus] SendToRMS RMS_UPD_DLSTATUS Fail");
			}

			CloseRMSSocket();

			DBParser.ThreadSleep(70);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	int GetOffsiteOptionStates() {
		log.print("[GetOffsiteOptionStates] Start");
		// Refreshes the base station IP and this device's MAC from the core before asking; a
		// failed request returns -1, and otherwise the status that RMSCommandProc_TCP stored from
		// the reply is returned.
		m_dwBSIP = m_pMain.m_dwBS_IP;
		if( m_pMain.m_struAdaptInfo.Address != null )
			System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, m_byMyMAC, 0, 6);

		if( !SendToRMS(RMS_GET_STATUS, null, 0,  true, m_nRMSWaitTimeout) ) {
			log.print(" [GetOffsiteOptionStates] GetOffsiteOptionStates Fail");
			return -1;
		}
		CloseRMSSocket();
		return m_dwRMS_Status;
	}

	public boolean IsIndividualInfoFileByRMSFileName(String pszRMSFileName){
		// Any name containing ".info" counts as individual unless it contains the
		// "A0000000000000000" marker or "position"; names with the marker are model info files in
		// IsModelInfoFileByRMSFileName.
		if( -1 != pszRMSFileName.indexOf(TAG_INFO) ){
			if( -1 != pszRMSFileName.indexOf("A0000000000000000") )
				return false;
			else if( -1 != pszRMSFileName.indexOf("position") )
				return false;
			else
				return true;
		}
		return false;
	}

	public boolean IsModelInfoFileByRMSFileName(String pszRMSFileName){
		if( -1 != pszRMSFileName.indexOf(TAG_INFO) ){
			if( -1 != pszRMSFileName.indexOf("A0000000000000000") )
				return true;
			else
				return false;
		}
		return false;
	}

	public boolean IsDataFile(String pszFileName){
		// Anything that is neither an .apk nor a .version file counts as data; program files are
		// staged in the Prg directories instead.
		if( -1 == pszFileName.indexOf(".apk") )
			if( -1 == pszFileName.indexOf(".version") )
				return true;

		return false;
	}

	public boolean MakeInfoFileList(String strFilePath, RMSDownFileInfoList pRMSDownFileInfoList ){
		// Returns false when the info file cannot be read or a line fails to parse; the list keeps
		// whatever entries were added before the failure.
		if(!pRMSDownFileInfoList.loadInfoFile(strFilePath))
			return false;

		return true;
	}



	public boolean DownloadDBFile(String szFile){
		boolean bResult;

		log.print("[DownloadDBFile] szFile:" + szFile);

		try{
			// Uses the directory from the last version reply and stores the file in the staging
			// data directory; an exception gives false.
			bResult = m_pFTP.ftpDownload( m_pRMSVersion.Dir + "/" +szFile, StorageHelper.getInternalTempRMSTempDataDir() + "/" + szFile);
		}
		catch(Exception e){
			e.printStackTrace();
			bResult = false;
		}

		return bResult;
	}

	/**
	 * One parsed line of an info file; entries are matched between lists by stripped file name and
	 * compared by version, serial or checksum.
	 */
	class RMSDownFileInfo{
		boolean		m_bIsCompress;		//단일 파일 또는 압축 파일인지 여부
		int			m_nCompressID;		//압축 파일인 타입
		String		m_strFileName;		//다운로드할 파일명
		long		m_dwFileSize;		//파일 사이즈
		long		m_dwFileVersion;	//버전
		long		m_dwFileChecksum;	//파일 체크섬
		long		m_dwBeforeCompChecksum;	//압축 전 데이터 체크섬
		String		m_strFileURL;		//URL for download site
		boolean		m_bIsBSDownload;	//BS FTP 서버에서 다운로드 받는 것인지 여부

		public RMSDownFileInfo(){
			init();
		}

		public void init(){
			m_bIsCompress = false;
			m_nCompressID = 0;
			m_strFileName = "";
			m_dwFileSize = 0;
			m_dwFileVersion = 0;
			m_dwFileChecksum = 0;
			m_strFileURL = "";
			m_bIsBSDownload = false;
		}

		/**
		 * info 파일 한 줄의 각 항목들을 멤버변수들로 각각 저장하는 함수
		 *
		 * @param szString
		 *            탭으로 구분된 info 항목들의 문자열
		 */
		public int loadInfo(String szString) {
			// Tab-separated columns: 0 compressed flag (1 is true), 1 compress id, 2 file name, 3
			// size in decimal, 4 version, 5 checksum and 6 pre-compression checksum in hex, 7 URL,
			// 8 base-station flag. Example: "1\t2\tx_S0000001A.db\t1024\t3\tFF\t10" gives
			// compressed, version 3, checksum 255 and 16. Missing trailing columns keep their
			// defaults, and non-numeric text throws.
			String[] szTemp;

			szTemp = szString.split("\t");

			for (int i = 0; i < szTemp.length; i++) {
				String szTemp2 = szTemp[i];

				if (0 == i) {
					if( 1 == Integer.parseInt(szTemp2) )
						m_bIsCompress = true;
					else
						m_bIsCompress = false;
				} else if (1 == i) {
					m_nCompressID = Integer.parseInt(szTemp2);
				} else if (2 == i) {
					m_strFileName = szTemp2;
				} else if (3 == i) {
					m_dwFileSize = Long.parseLong(szTemp2);
				} else if (4 == i) {
					m_dwFileVersion = Long.parseLong(szTemp2, 16);
				} else if (5 == i) {
					m_dwFileChecksum = Long.parseLong(szTemp2, 16);
				} else if (6 == i) {
					m_dwBeforeCompChecksum = Long.parseLong(szTemp2, 16);
				} else if (7 == i) {
					m_strFileURL = szTemp2;
				} else if (8 == i) {
					if( 1 == Integer.parseInt(szTemp2) )
						m_bIsBSDownload = true;
					else
						m_bIsBSDownload = false;
				}
			}

			return 1;
		}
	}

	class RMSDownFileInfoList{
		/**
		 * Entries from one info file, plus the model id and info type taken from that file's name.
		 */
		int		m_nInfoType;	//Individual info type: 1. Model Info type: 2.
		String	m_strSourceFileName;
		int		m_wModelID;
		ArrayList<RMSDownFileInfo> m_pArrDownFileInfo;

		public RMSDownFileInfoList( ){
			m_pArrDownFileInfo = new ArrayList<RMSDownFileInfo>();
			init();
		}

		public void init(){
			m_nInfoType = RMS_FILE_INFO_TYPE_NONE;
			m_strSourceFileName = "";
			clear();
		}

		public void clear(){
			m_pArrDownFileInfo.clear();
		}

		/**
		 * .info 파일을 읽기 위한 함수
		 *
		 * @param szFilePath
		 *            .info 파일의 경로
		 */
		public boolean loadInfoFile(String szFilePath) {
			// Takes the name after the last '/' as the source file name, parses it, then adds one
			// entry per line; a line that throws, such as an empty line, makes the load return
			// false with the entries read so far kept.
			clear();
			log.print("[loadInfoFile] strFilePath : " + szFilePath);
			int		nStartIndex;
			String  szLine = null;

			nStartIndex = szFilePath.lastIndexOf((char) 47) + 1;

			m_strSourceFileName = szFilePath.substring(nStartIndex);

			parseFileName(m_strSourceFileName);

			Scanner sc = null;
			try {
				sc = new Scanner(new File(szFilePath));

				while (sc.hasNextLine()) {
					szLine = sc.nextLine();
					AddDownFileInfo().loadInfo(szLine);
				}

			} catch (Exception e) {
				log.print("[loadInfoFile] Exception : " + e.getMessage());
				e.printStackTrace();
				return false;
			} finally {
				if (sc != null)
					sc.close();
			}

			return true;
		}

		public RMSDownFileInfo AddDownFileInfo(){
			RMSDownFileInfo pRDFI = new RMSDownFileInfo();
			m_pArrDownFileInfo.add(pRDFI);

			return pRDFI;
		}

		public void parseFileName(String szFileName){
			log.print("[parseFileName] strFileName = " + szFileName);
			// Splits the name on '_'. Example: "M0001_A..." gives model id 1 from the hex after
			// 'M' and type MODEL because the second part starts with 'A'; any other second part
			// gives EACH.
			String szTemp[] = szFileName.split("_");

			for (int i = 0; i < szTemp.length; i++) {
				String szTemp2 = szTemp[i];
				if (0 == i) {
					if( 0 == szTemp2.substring(0, 1).compareTo("M") ) {
						m_wModelID = Integer.parseInt(szTemp2.substring(1), 16);
					}
				} else if (1 == i) {
					if( 0 == szTemp2.substring( 0, 1).compareTo("A") )
						m_nInfoType = RMS_FILE_INFO_TYPE_MODEL;
					else
						m_nInfoType = RMS_FILE_INFO_TYPE_EACH;
				}
			}

		}

		public void PrintData(){
			log.print("[PrintData] - filename = " + m_strSourceFileName);
			log.print("[PrintData] - model id = " + m_wModelID);
			log.print("[PrintData] - info type = " + m_nInfoType);

			for( int i=0;i<m_pArrDownFileInfo.size();i++){
				RMSDownFileInfo pRMSDownFileInfo = m_pArrDownFileInfo.get(i);
				if( pRMSDownFileInfo != null ){
					log.print("[PrintData] ==============================");
					log.print("[PrintData] pDownFileInfo.m_bIsCompress = " + pRMSDownFileInfo.m_bIsCompress);
					log.print("[PrintData] pDownFileInfo.m_nCompressID = " + pRMSDownFileInfo.m_nCompressID);
					log.print("[PrintData] pDownFileInfo.m_strFileName = " + pRMSDownFileInfo.m_strFileName);
					log.print("[PrintData] pDownFileInfo.m_dwFileSize = " + pRMSDownFileInfo.m_dwFileSize);
					log.print("[PrintData] pDownFileInfo.m_dwFileVersion = " + pRMSDownFileInfo.m_dwFileVersion);
					log.print("[PrintData] pDownFileInfo.m_dwFileChecksum = " + pRMSDownFileInfo.m_dwFileChecksum);
					log.print("[PrintData] pDownFileInfo.m_dwBeforeCompChecksum = " + pRMSDownFileInfo.m_dwBeforeCompChecksum);
					log.print("[PrintData] pDownFileInfo.m_strFileURL = " + pRMSDownFileInfo.m_strFileURL);
					log.print("[PrintData] pDownFileInfo.m_bIsBSDownload = " + pRMSDownFileInfo.m_bIsBSDownload);
				}
			}


		}

		public RMSDownFileInfo findItem(String szCmp){
			// Compares the full RMS file name case-insensitively and returns the first match, or
			// null when there is none.
			int nSize = m_pArrDownFileInfo.size();
			for( int i=0;i<nSize;i++ ) {
				RMSDownFileInfo pRDFI = m_pArrDownFileInfo.get(i);
				if ( pRDFI!= null ){
					if( pRDFI.m_strFileName.compareToIgnoreCase(szCmp) == 0 ){
						return pRDFI;
					}
				}
			}

			return null;
		}
	}
}
