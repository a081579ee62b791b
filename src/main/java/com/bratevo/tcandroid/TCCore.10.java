package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnDM;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;

public class TCCore
{
	// Logging.
	private final static Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	
	/**
	 * Defines the current model of this device
	 */
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();

	public boolean m_bLoadingRoomlist = false;
	public int mStartState = -1;
	public SystemSettings mSystemSettings = null;
	
	public DBParser mDBParser = null;
	public RoomManager m_pRoomManager = null; 

	public ITCData.Recv_Bs_Data m_pRecvBSData = null;
	
	public ITCData.Event_Table m_struAlarmInfo = null;			
	public ITCData.Event_Table m_struVacationInfo = null;		
	public ITCData.Event_Table m_struEventInfo = null;	
			
	public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;

	public CConnBS m_pConnBS = null;
	public CConnDM m_pConnDM = null;

	public int m_iSocketWaitCount = 0;

	boolean m_bWaitDelay = false;
	private EventWait mSendToBSWait=null;
	private int m_nSendDelayCount = 0;
	private long m_dwRecvServerIP = 0;
	
	public boolean m_bVacationPopUp = false;
	public boolean m_bAlarmPopUp = false;
	public boolean m_bEventPopUp = false;
	

	public boolean m_bOffSite = false;
	public int m_nBSConnFailCnt = 0;

	public boolean m_bSocketLock = false;
	public boolean m_bSocketConn = false;
	
	public int m_nLocalNetErrCnt = 0;
	public boolean m_bDownloadMode = false;

	int m_nSocketErrCnt;
	public long m_dwBS_IP;
	public boolean m_bLocalSuccess;
	public int m_nRecvStep;
	public int m_wCmd;
	public boolean m_bProcessingPowerOFF;
	boolean m_bLoginProcess;
	public boolean m_bLoginLock;
	public int m_nLoginLockCnt;
	public boolean m_bSendPacket;
	public int m_nRunRoomID;
	public int m_nRunDeviceID;
	private boolean m_bReqScreenOptRestore;
	int m_nWaitTime;
	private TCApp mApp;

	public enum FlagMacro {
		BUSY_MACRO,
		BUSY_MACRO_REMOTE,
		SEND_BTN_STATE,
		SCENE_ACTION,
		IS_REQUEST
	}

	
	/**
	 * Returns 1 on success, -1 when refused, when no address is known or on an exception, -2 when
	 * an old socket had to be closed, 2 when the connect fails and 3 when the send fails.
	 */
	public int SendToBS(int nCmd, byte[] pData, int nLen, boolean nBackground, int nTimeout, String szTime)
	{
		try
		{
            int mID = MODEL.mID;
            log.e("[SendToBS] ~~~~~~~~~~~~~~~~~ START ~~~~~~~~~~~~~~~~~~~~~~~ nCmd :" + nCmd + " ~~~~~ m_bOffSite : " + m_bOffSite);
            log.sendBSCommInfo(nCmd, "Start");
			int nRet = 1;
			switch (nCmd) {
			// power off commands
			case 13:
			case 14:
			case 16:
			case 19:
				log.e("[SendToBS]========================================");
				log.e("[SendToBS] START POWER OFF");
				log.e("[SendToBS]========================================");
				m_bProcessingPowerOFF = true;
				break;
			default:
				break;
			}


			if (m_bLoginProcess) {
				log.e("[SendToBS] m_bLoginProcess is true");
				switch (nCmd) {
				case 5001:
				case 5002:
				case 5006:
				case 5007:
				case 9999:
					break;

				default:
					log.e("[SendToBS] m_bLoginLock:" + m_bLoginLock + ", mStartState : " + mStartState);
					if ((m_bLoginLock == false) && mStartState >= 6) //그냥 명령은 접속 성공했으면 보내도 됨 
					{
						log.e("[SendToBS] m_nLoginLockCnt:" + m_nLoginLockCnt);
						m_nLoginLockCnt++;

						// After 16 blocked calls the counter drops to -15, so the next refresh
						// needs 31 more blocked calls.
						if (m_nLoginLockCnt > 15) {
							m_nLoginLockCnt = -15;
							log.e("[SendToBS] RefreshBaseStation(1, false)");
							RefreshBaseStation(1, false);
							if (m_dwBS_IP == 0) {
								m_dwBS_IP = 1;
							}

							SetTimer(38, 5);
						}

						// While login runs, every command other than the login set is refused with
						// -1, whatever happens to the counter.
						return -1;
					}

					m_nLoginLockCnt = 0;

					if (isContainsTimer(39)) {
						log.print("[SendToBS] SetTimer(TimerType.TIMER_CHECKAUTH, 5)");
						SetTimer(39, 5);					}

					return -1;
				}
			}
			m_nLoginLockCnt = 0;

			if (m_iSocketWaitCount > 0) {
				try {
					log.print("2996 [SendToBS] m_iSocketWaitCount > 0 then sleep(100);");
					Thread.sleep(100);
				} catch (Exception e) { }
			}

			log.e("[SendToBS] m_bSocketLock:" + m_bSocketLock);
			log.e("[SendToBS] m_pConnBS.m_bConnected:" + m_pConnBS.m_bConnected);

			if (m_bSocketLock || 0 < m_pConnBS.m_bConnected) {
				try {
					// At most three callers wait for the socket. Otherwise the count is reset and
					// the waiter is released, so a stuck wait cannot block senders forever.
					if (m_bSocketConn && m_iSocketWaitCount < 3) {

						// Login commands wake a waiting sender before queueing, so they are not
						// held behind ordinary commands.
						switch (nCmd) {
						case 5001:
						case 5002:
						case 5006:
						case 5007:
						case 9999:
							mSendToBSWait.signal();
							log.print("[SendToBSWait] Nofity()");
							break;
						}

						m_iSocketWaitCount++;
						log.e("[SendToBSWait] Enter Wait........Enter............. Curr Wait:" + m_iSocketWaitCount + " Cmd:" + nCmd + " m_nWaitTime:" + m_nWaitTime);

						// The wait time is left by the previous send: its timeout plus 100 ms, or
						// 200 ms after a failed send.
						mSendToBSWait.await(m_nWaitTime);

						log.print("[SendToBSWait] ~~~~~~~~~~await ----- ~~~~~~~~~~~~~~" + m_iSocketWaitCount);

						m_iSocketWaitCount--;

						// Commands woken while the room list is loading are dropped with -1
						// instead of being sent.
						if (m_bLoadingRoomlist) {
							if( nCmd == 22 ||
								nCmd == 4057 ||
								nCmd == 4061 ||
								nCmd == 4064 ||
								nCmd == 4361) 
							return -1;

							switch (nCmd) {
							case 4054:
							case 4055:
								return -1;
							}
						}

					} else {
						m_iSocketWaitCount = 0;
						m_nSocketErrCnt++;
						log.print("[SendToBSWait] Nofity()");
						mSendToBSWait.signal();
					}

				} catch (InterruptedException e) {
					log.e("[SendToBS] wait Exception!!");
				}

			}



			// The socket is claimed before connecting. The claim is released at once when there is
			// no address.
			m_bSocketConn = true;
			m_bSocketLock = true;
			m_bWaitDelay = false;
			m_pRecvBSData.nDataLen = 0;
			m_pRecvBSData.nCmd = -1;
			
			// Off-site use skips this check and goes on to connect even with a zero address.
			if (0 == m_dwBS_IP  &&	m_bOffSite == false) {
				m_bSocketLock = false;
				log.e("[SendToBS] 0 == m_dwBS_IP");
			
		        if(MODEL.bIsURCModel)
		            SetTimer(40, 2500);

				if (isContainsTimer(25) == false) {
					SetTimer(25, 100);
				}

				m_nLocalNetErrCnt++;
				// More than 40 calls in a row without an address switch to timer 35, but only if
				// remote access is enabled and a local connection once succeeded.
				if (m_nLocalNetErrCnt > 40) {

					if (mSystemSettings.getUseRemoteAccess() && m_bLocalSuccess) {
			            SetTimer(35, 0);					
					}
				}

				NetworkManager.getInstance().error(szTime);
				NetworkManager.getInstance().closeSession(szTime);

				return -1;
			}
			
			m_nLocalNetErrCnt = 0;
			KillTimer(25);

			// A socket still open from an earlier command is closed, except in download mode. The
			// call fails with -2 either way and the caller must retry.
			if(1 <= m_pConnBS.IsConnected())
			{
                log.e("[SendToBS] IsConnected is true and CloseBS");

               if(!m_bDownloadMode) {
                   CloseBS();
				   m_pConnBS.m_bConnected = 0;
                    NetworkManager.getInstance().error(szTime);
                    NetworkManager.getInstance().closeSession(szTime);
               }

				return -2; // fail
			}
			
			// Example: a timeout of 500 is raised to 1000, giving a wait time of 1100 ms.
			if(nTimeout < 1000)
				nTimeout = 1000;

            log.print("[SendToBS] m_dwBS_IP :" + DBParser.getIPAddress( CConnProv.swap((int)m_dwBS_IP)));
						
			if(m_pConnBS.Connect(m_dwBS_IP, nTimeout, szTime)==false) {
                log.e("[SendToBS]Connect BaseStation Fail and CloseBS");
                log.sendBSCommInfo(nCmd, "Connect BaseStation Fail > " + DBParser.getIPAddress(CConnProv.swap((int) m_dwBS_IP)));
			
				m_bSocketConn = false;
				m_nBSConnFailCnt++;

				setFlagMacro(FlagMacro.SCENE_ACTION, false);

				NetworkManager.getInstance().error(szTime);
				CloseBS(szTime);

				if(isContainsTimer(25) == false){
					SetTimer(25, 100);
				}

				SetTimer(103, 1000);
				return 2; //fail
			}

            KillTimer(25);

			m_nBSConnFailCnt=0;
			
			m_nRecvStep = 0; 			
			m_wCmd = nCmd;
			m_bSendPacket = true;		
			m_nWaitTime = nTimeout + 100;
            if(nCmd == 8403)
            {
                setFlagMacro(FlagMacro.SCENE_ACTION, true);
            }

			if (m_pConnBS.SendPacket(nCmd, pData, nLen, nBackground, nTimeout, szTime) == false){
				m_nWaitTime = 200;
				log.e("[SendToBS] m_pConnBS.SendPacket Fail");
				log.sendBSCommInfo(nCmd, "m_pConnBS.SendPacket Fail");
				if( nCmd == 2010 ||
					nCmd == 8403	||
                	nCmd == AppleTvProtocol.Command.APPLE_REMOTE_SET_CONTROL.getValue()) {
					EndMacro_Remote();
				}
				nRet = 3;
			}

			m_bSendPacket = false;

			if (nRet > 0) {
				SetCloseSocketCounter();
			}

			m_nSocketErrCnt = 0;

			// A nonzero address makes the next call skip the no-address branch.
			if(m_dwBS_IP == 0)
			{
				log.e("[SendToBS] m_dwBS_IP is 0. but m_dwBS_IP = 1;");
				m_dwBS_IP = 1;
			}

			log.i("[SendToBS] nCmd : " + nCmd + ", nRet : " + nRet);
            log.sendBSCommInfo(nCmd, "END, nRest : " + nRet);

			return nRet;
		} catch (Exception e) {
			log.e("[SendToBS] IsConnected Exception!!");
			return -1; // fail
		}

		finally {
            int mID = MODEL.mID;
            log.e("[SendToBS] ~~~~~~~~~~~~~~~~~ END ~~~~~~~~~~~~~~~~~~~~~~~ nCmd :" + nCmd + " ~~~~~ m_bOffSite : " + m_bOffSite);
		}
	}

	synchronized public void CloseBS() {
		CloseBS(null);
	}

	/**
	 * Nothing is closed while IsWorkScene() reports true. After a power-off this also resets
	 * modules, the running device, the cover view and the wake lock request.
	 */
	synchronized public void CloseBS(final String szTime) {
		try {
			log.debug("~~~~~~~~ CloseBS ~~~~~~~~~~~~~");

			if (IsWorkScene() == true)
				return;
			
			KillTimer(96);
			
			if(m_pConnBS != null)
				m_pConnBS.CloseSocket(szTime);

			if (m_bProcessingPowerOFF) {
				log.print("[CloseBS]========================================");
				log.print("[CloseBS]END POWER OFF");
				log.print("[CloseBS]========================================");
				StopNotiWait1();
				m_bProcessingPowerOFF = false;

				SetTimer(40, 0);
			
				ITCData.Meta_Data metaData = m_pRoomManager.GetMetaData(m_nRunRoomID);
				metaData.nDeviceID = -1;
				TitleBar titleBar = TCApp.getTitleBar();
				if (titleBar != null) {
					titleBar.SetUiTimer(107, 0, metaData);		
				}
     
				ModuleManager mgr = mApp.getModuleManager();
				if (mgr != null) {
					if(KioskHelper.getInstance().isKiosk())
						mgr.finishAllModule(13);
					else
					{
						mgr.finishAllModule(2);
						MainModule mainModule = (MainModule)mgr.getModule(1);
						mainModule.clearSubMenu();
					}
				}

				// Reset the running device to the room's startup device.
				m_nRunDeviceID = mDBParser.getRoomData(m_nRunRoomID).info.obj.startup_dev;

				// close cover view
				mSystemSettings.RemoveCoverViewForMacro();
				
				// release wake lock
				if (m_bReqScreenOptRestore) {
		            mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_CMD_START);
		            m_bReqScreenOptRestore = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the receive-server address when no base station address is known. It uses the
	 * same return codes as SendToBS and always fails with -1 while a send delay is pending or
	 * download mode is on.
	 */
	public int SendToDM(int nCmd, byte[] pData, int nLen, boolean nBackground, int nTimeout) {
		long dwRemote_IP = 0;
		dwRemote_IP = m_dwBS_IP;

		log.print("[SendToDM]-nCmd=" + nCmd);

		if(m_nSendDelayCount > 0)
		{
			log.print("[SendToDM]-m_nSendDelayCount=" + m_nSendDelayCount);
			return -1; // fail
		}

		if (true == m_bDownloadMode)
			return -1; // fail

		if (0 == dwRemote_IP) {
			log.print("[SendToDM]-Base Station IP is NULL");
			if(m_dwRecvServerIP == 0)
			{
				log.print("[SendToDM]-Receive Server IP is NULL");
				return -1; // fail
			}
			else
			{
				log.print("[SendToDM]-Use Receive Server IP");
				dwRemote_IP = m_dwRecvServerIP;
			}
		}

		log.debug("[SendToDM]-Connect - nCmd=" + nCmd);
		// The connection object is created on first use and reused afterwards.
		if (null == m_pConnDM) {
			m_pConnDM = new CConnDM();
		}

		if (false == m_pConnDM.Connect(dwRemote_IP, nTimeout))
			return 2; // fail
		log.debug("[SendToDM]-Connect - OK");

		if (false == m_pConnDM.SendPacket(nCmd, pData, nLen, m_struAdaptInfo.Address, nBackground, nTimeout))
			return 3; // fail
		log.print("[SendToDM]-End. nCmd=" + nCmd);

		return 1;
	}

	public void CloseDM() {
		log.debug("[CloseDM]-Start");
		if (0 < m_pConnDM.m_bConnected)
			m_pConnDM.CloseSocket();
		log.debug("[CloseDM]-End");
	}

	public void UpdateEventNoti(byte[] pData) {
		int nIndex = 0;
		int nSize = 0;

		byte[] uTemp = new byte[4];

		// One instance is refilled for every entry, so the m_str* fields stored below all refer to
		// it and see the values of later entries.
		ITCData.Event_Table struEventInfo = new ITCData.Event_Table();
		nSize = 4;

		if (!hasBytes(pData, nIndex, nSize)) {
			log.e("[UpdateEventNoti] packet too short");
			return;
		}

		System.arraycopy(pData, nIndex, uTemp, 0, nSize);
		int dwTotalNum = DBParser.ByteToInt(uTemp);
		log.debug("[UpdateEventNoti] dwTotalNum:" + dwTotalNum);
		nIndex += nSize;

		for (int i = 0; i < dwTotalNum; i++) {
			// room id, event id, event type, name length
			if (!hasBytes(pData, nIndex, 13)) {
				log.e("[UpdateEventNoti] packet too short");
				return;
			}

			nSize = 4;
			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.nRoomID = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			log.print("[UpdateEventNoti] Event Buffer:" + uTemp[0] + " " + uTemp[1] + " " + uTemp[2] + " " + uTemp[3]);
			struEventInfo.nEventID = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			struEventInfo.byEventType = pData[nIndex];
			nIndex++;

			struEventInfo.nNameLen = pData[nIndex];
			nIndex += 4;

			// The name length comes from one signed byte of a 4-byte field, so the index still
			// advances by 4. A negative length or one running past the buffer stops parsing, and
			// entries already handled stay applied.
			if (struEventInfo.nNameLen < 0 || !hasBytes(pData, nIndex, struEventInfo.nNameLen)) {
				log.e("[UpdateEventNoti] invalid event name length");
				return;
			}

			// Event name, limited to 255 bytes
			byte[] uTemp3 = new byte[1024];	
			if(struEventInfo.nNameLen < 256)
			{  
				for (int j = 0; j < struEventInfo.nNameLen; j++) {
					uTemp3[j] += pData[nIndex + j];
				}
				struEventInfo.szEventName = new String(uTemp3, 0, struEventInfo.nNameLen);
				nIndex += struEventInfo.nNameLen;
			}
			else
			{
				for (int j = 0; j < 255; j++) {
					uTemp3[j] += pData[nIndex + j];
				}
				struEventInfo.szEventName = new String(uTemp3, 0, 255);
				
				nIndex += struEventInfo.nNameLen;
				struEventInfo.nNameLen = 255;
			}

			// active flag, start/end time, vacation flag, notification option
			if (!hasBytes(pData, nIndex, 11)) {
				log.e("[UpdateEventNoti] packet too short");
				return;
			}

			struEventInfo.bIsAct = pData[nIndex];
			nIndex++;

			nSize = 2;
			System.arraycopy(pData, nIndex, uTemp, 0, nSize);

			
			struEventInfo.wStartHour = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.wStartMin = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.wEndHour = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			System.arraycopy(pData, nIndex, uTemp, 0, nSize);
			struEventInfo.wEndMin = DBParser.ByteToInt(uTemp);
			nIndex += nSize;

			struEventInfo.bIsVacation = pData[nIndex];
			nIndex++;

			struEventInfo.byNotiOption = pData[nIndex];
			nIndex++;

			log.print("[UpdateEventNoti] nRoomID:" + struEventInfo.nRoomID + " nEventID:" + struEventInfo.nEventID + "  Time:" + struEventInfo.wStartHour + ":" + struEventInfo.wStartMin + " Type:" + struEventInfo.byEventType + " \n struEventInfo.byNotiOption: " + struEventInfo.byNotiOption);

			// vacation
			if (3 == struEventInfo.byEventType) {

				m_struVacationInfo = struEventInfo;

				if (m_struVacationInfo.bIsVacation > 0) {

					log.print("[UpdateEventNoti] -------------------> byEventType TYPE_VACATION:ON");

					m_bVacationPopUp = true;
				} else {
					log.print("[UpdateEventNoti] -------------------> byEventType TYPE_VACATION:OFF");

					m_bVacationPopUp = false;
				}

				if (m_bVacationPopUp) {
					m_struAlarmInfo = null;
					m_bAlarmPopUp = false;
					m_struEventInfo = null;
					m_bEventPopUp = false;
				}

			} else if (1 == struEventInfo.byEventType) {
				log.print("[UpdateEventNoti] -------------------> byEventType TYPE_ALARM");

				if (false == m_bVacationPopUp) {

					log.print("[UpdateEventNoti][K01-] -------------------> m_bAlarmPopUp OPEN!!");

					m_struAlarmInfo = struEventInfo;
					m_bAlarmPopUp = true;
					
				} else {
					log.print("[UpdateEventNoti][K01-] -------------------> m_bAlarmPopUp CLOSE!!");

					m_struAlarmInfo = null;
					m_bAlarmPopUp = false;
				}
			} else if (0 == struEventInfo.byEventType) {
				log.print("[UpdateEventNoti] -------------------> byEventType TYPE_EVENT");

				if (false == m_bVacationPopUp) {
					m_struEventInfo = struEventInfo;

					// An event without a notification option leaves the current popup flag
					// unchanged.
					if (struEventInfo.byNotiOption > 0) 
					{
						log.print("[UpdateEventNoti] -------------------> m_bEventPopUp OPEN!!");
						m_bEventPopUp = true;
					}
				} else {
					log.print("[UpdateEventNoti] -------------------> m_bEventPopUp CLOSE!!");

					m_struAlarmInfo = null;
					m_bEventPopUp = false;
				}
			} else if ( 2 ==  struEventInfo.byEventType)
			{
				log.print("[UpdateEventNoti] SLEEP TIMER OFF!!!!!!!!!!");
			} else {
				log.print("[UpdateEventNoti] -------------------> no define evnt type!!");
			}

		}

	}

	/**
	 * This is written as index <= length - count so that index + count cannot overflow. Example:
	 * length 10, index 6 gives true for count 4 and false for count 5. A null array or a negative
	 * index or count gives false.
	 */
	private static boolean hasBytes(byte[] data, int index, int count) {
		return data != null && index >= 0 && count >= 0 && index <= data.length - count;
	}

}
