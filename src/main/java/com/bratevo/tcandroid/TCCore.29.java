package com.bratevo.tcandroid;

import android.content.Intent;
import android.content.IntentFilter;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.common.TimeTickReceiver;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TCTimeUtil;

public class TCCore {

	private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	
	private TCTimeUtil.IUpdateTimeListener updateStatusBarListener;
	
	/**
	 * Polls every 100 ms and acts on m_byRegDevContext. A value of 1 means register, 3 means count
	 * down and then confirm. Any other value, including the 2 set while RegisterDevice runs, is
	 * ignored.
	 */
	private class WorkDMRegisterThread extends Thread
	{
	    private EventWait mWait = null;
	    private boolean mThreadStop = false;
	    /**
	     * Counted in passes of the 100 ms loop, not in seconds.
	     */
	    private int nConfirmCounter = 0;
	    private int nRetryRegCount = 0;
	    
	    public WorkDMRegisterThread()
	    {
	        mWait = new EventWait();
	        mThreadStop = false;
	    }

		public void run()
		{
		    while (!mThreadStop)
			{
			    try
				{
					// No registration or confirmation is attempted while the room list is loading.
					if (m_bLoadingRoomlist == false)
					{
						switch (m_byRegDevContext)
						{
						case 1: // Device Registration
							if (0 != m_dwBS_IP)
							{
								log.print("[WorkDMRegister] DataMap.RDC_REG_DEV");

								nRetryRegCount++;
								if (1 == RegisterDevice()) // RegisterDevice
								{
									// 55000 + random*4999 lies in 55000..59998, and /1000
									// truncates to 55..59 loop ticks of about 100 ms each. The
									// first confirmation therefore comes about 5.5–5.9 s after
									// registration.
									nConfirmCounter = (int) (Math.floor(Math.random() * (59999 - 55000) + 55000) / 1000);
									log.print("[WorkDMRegister]-nConfirmCounter = " + nConfirmCounter + " m_byRegDevContext="+ m_byRegDevContext);
									log.print("[WorkDMRegister] reqMQTTConnect!!");
									log.sendToMCSMust("[WorkDMRegister] RDC_REG_DEV success. try count : " + nRetryRegCount);
									nRetryRegCount = 0;
									if (MODEL.bIsSupportMQTTVolume) {
									    reqMQTTConnect();
									}
								}
								else
								{
									if(nRetryRegCount == 1){
										log.sendToMCSMust("[WorkDMRegister] RDC_REG_DEV fail.");
									}
									// The context drops to 0, so this thread makes no further
									// attempt until something sets it back to 1. The counter is
									// reset only on success, so the failure is reported just once
									// per run of failures.
									m_byRegDevContext = 0;
								}
							}
							break;
						case 3:      // Confirm Registration
							if (0 != m_dwBS_IP)
							{
								if (nConfirmCounter > 0)
								{
									if (--nConfirmCounter == 0)
									{
										log.print("[WorkDMRegister] ConFirmRegister()");
										// ConFirmRegister returns -1 only after three failed
										// sends. That resets the context and ends this thread for
										// good.
										if (1 > ConFirmRegister())
										{
											m_byRegDevContext = 0;
											nConfirmCounter = 0;
											mThreadStop = true;
										}
										else
										{
											// Here the divisor is 100 instead of 1000, giving
											// 550..599 ticks. Later confirmations repeat roughly
											// every 55–60 s for as long as they keep succeeding.
											nConfirmCounter = (int) (Math.floor(Math.random() * (59999 - 55000) + 55000) / 100);
											log.print("[WorkDMRegister]-nConfirmCounter = " + nConfirmCounter + " m_byRegDevContext="+ m_byRegDevContext);
										}
									}
								}
							}
							break;
						}
					}  
					mWait.await(100);
            	}
				catch (Exception e){
					e.printStackTrace();
				  }
			}
		}
		
		private boolean SendRequestRegister()
		{
			byte[] nBuffer = new byte[9];
			// Clears any earlier reply so that only one arriving for this request is checked
			// against 301/302.
			m_pRecvDMData = null;
			
			boolean bRet = true;
			
			try
			{
				log.print("[SendRequestRegister] - Start "+DBParser.getMACID(m_struAdaptInfo.Address));

				if (null == m_struAdaptInfo.Address)
				{
					return false;
				}

				// Layout: byte 0 = 2, bytes 1–6 = the six address bytes, bytes 7–8 = 0.
				nBuffer[0] = 2;
				
				System.arraycopy(m_struAdaptInfo.Address, 0, nBuffer, 1, 6);
				
				nBuffer[7] = 0;
				nBuffer[8] = 0;
   
				int nRet = SendToDM(300, nBuffer, 9,true, 3000);
				if (1 == nRet)
				{
					mWait.await(100);
					
					if (m_pRecvDMData != null)
					{
						log.print("[SendRequestRegister] m_pRecvDMData.nCmd:"+m_pRecvDMData.nCmd);
						
						// 301 is the accepted reply and 302 a NACK; any other command counts as
						// failure.
						if (302 == m_pRecvDMData.nCmd)
						{
							log.print("[SendRequestRegister] - NACK");
							bRet = false;
						}
						else if (301 != m_pRecvDMData.nCmd)
						{
							log.print("[SendRequestRegister] - Unknown Command. Cmd="+m_pRecvDMData.nCmd);
							bRet = false;
						}
					}
					else //m_pRecvDMData is null.
					{
						log.print("[SendRequestRegister] m_pRecvDMData is null.");
						bRet = false;
						if (0 < nRet)
						{
							CloseDM();
						}
						return bRet;
					}
					
					if (0 < nRet)
					{
						CloseDM();
					}
				}
				else {
					log.print("[SendRequestRegister] - Send Fail");
					bRet = false;
					if (0 < nRet)
					{
						CloseDM();
					}
					return bRet;
				}

				log.print("[SendRequestRegister] - End");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			log.print("[SendRequestRegister] - End bRet : "+bRet);

			return bRet;
		}

		private int RegisterDevice()
		{
			log.print("[RegisterDevice] Start!");
			int nTryCnt = 0;
			int nWaitCounter = 0;
			
			try
			{
				if (!SendRequestRegister())
				{
					log.print("[RegisterDevice] error!");
					return -1;
				}
				
				// Context 2 keeps the run loop from re-entering registration while this method is
				// still working.
				m_byRegDevContext = 2;
				
				log.print("[RegisterDevice] SendNetworkStatus()");
				while(m_bLoadingRoomlist == true) {
					log.print("11709 [RMS:RegisterDevice] m_bLoadingRoomlist is true. wait 0.1 second.");
					Thread.sleep(100);
				}
					
				nTryCnt = 3; // 3회 Try하도록..
				while (!SendNetworkStatus())
				{
					nTryCnt--;
					if (0 == nTryCnt)
					{
						return -1;
					}
	                // The value falls in 5..9. The pre-decrement loop then waits 4..8 times 100
	                // ms, about 0.4–0.8 s between tries.
	                nWaitCounter = (int)(Math.floor(Math.random() * (9999 - 5000) + 5000) / 1000);
					while( --nWaitCounter > 0 ){
						log.print("[RegisterDevice] - nWaitCounter=" + nWaitCounter);
						mWait.await(100);
					}
				}
				 
				log.print("[RegisterDevice] m_byRegDevContext = DataMap.RDC_CONFIRM");

				nTryCnt = 10; // 10회 Try하도록..
				
				while (!SendDeviceStatus(325, 0, 0x02, 0x01, 0x01))
				{
				 nTryCnt--;
				  if (0 == nTryCnt)
				  {
					log.print("[RegisterDevice] - nTryCnt=0");
					return -1;
				  }

				  nWaitCounter = (int)(Math.floor(Math.random() * (9999 - 5000) + 5000) / 1000);
				  while (--nWaitCounter > 0)
				  {
					log.print("[RegisterDevice] - nWaitCounter=" + nWaitCounter);
					mWait.await(100);
				  }
				}
                // Set once status 325 is accepted, before the intercom status has been sent.
                fDeviceManagerRegistraionFinish = true;
                log.d("[Intercom] end SendDeviceStatus");
				log.print("[RegisterDevice] m_byRegDevContext = DataMap.RDC_CONFIRM");
				m_byRegDevContext = 3;

				/* 인터콤 서버 접속 */
				int byIntercomRunMode = 2;
				log.d("[RegisterDevice][Mqtt] reconnect Mqtt ");
				mApp.getIntercomManager().reconnectMqtt();

				// Sleeps of 0, 200, …, 1800 ms, about 9 s at most. If the manager is absent or
				// keeps reporting 2, the value 2 is sent.
				for(int i=0 ;i<10; i++){
					if(IntercomManager.getInstance() != null) {
						byIntercomRunMode = IntercomManager.getInstance().getBsIntercomStatus();
						if(byIntercomRunMode != 2) break;
					}
					DBParser.ThreadSleep((i*200));
				}
				nTryCnt = 10; // try count

				while (!SendDeviceStatus(320, 0, byIntercomRunMode, 0x01, 0x01))
				{
					nTryCnt--;
					if (0 == nTryCnt)
					{
						log.print("[RegisterDevice][Flex] - nTryCnt=0");
						return -1;
					}

					nWaitCounter =(int) (Math.floor(Math.random() * (9999 - 5000) + 5000) / 1000);
					while (--nWaitCounter > 0)
					{
						log.print("[RegisterDevice][Flex] - nWaitCounter=" + nWaitCounter);
						mWait.await(100);
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}

			log.print("[RegisterDevice] - End");

			return 1;
		}

		private int ConFirmRegister()
		{
			log.print("[ConfirmRegister] - Start");
			int nTryCnt = 3;
			int nWaitCounter = 0;
			
			try
			{
				while (!SendConfirmRegister())
				{
					nTryCnt--;
					if (0 == nTryCnt)
					{
						return -1;
					}
					
					// The value falls in 50..99, giving 49..98 waits of 100 ms, about 4.9–9.8 s
					// between confirmation tries.
					nWaitCounter =(int) (Math.floor(Math.random() * (9999 - 5000) + 5000) / 100);
								
					while (--nWaitCounter > 0)
					{
						log.debug("[ConfirmRegister] - nWaitCounter=" + nWaitCounter);
						mWait.await(100);
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
		    }
			log.print("[ConfirmRegister] - End");

			return 1;
		}

		private boolean SendNetworkStatus()
		{
			byte[] nBuffer = new byte[8];
			boolean bRet = true;
			int nRet = 0;

			try
			{
				log.print("[SendNetworkStatus] - Start CurrentIpAddress:"+m_struAdaptInfo.CurrentIpAddress+" RMS_MODEL_ID:"+RMS.RMS_MODEL_ID);
				
				// Resets the shared reply in place so that a stale 305 from an earlier exchange
				// cannot pass as this one's answer.
				m_pRecvDMData.nCmd = -1;
				DBParser.memset(m_pRecvDMData.byData, 4096);
				m_pRecvDMData.nDataLen = -1;
				// Layout: bytes 0–3 = current IP, bytes 4–7 = model ID.
				System.arraycopy(DBParser.IntToByte2((int) DBParser.ipToInt2(m_struAdaptInfo.CurrentIpAddress)), 0, nBuffer, 0, 4);
				System.arraycopy(DBParser.IntToByte(RMS.RMS_MODEL_ID), 0, nBuffer, 4, 4);
				
				nRet = SendToDM(304, nBuffer, 8, true,3000);
				if (1 == nRet)
				{
					mWait.await(100);
					
					if (m_pRecvDMData == null)
					{
						log.print("[SendNetworkStatus] m_pRecvDMData is null.");
						bRet = false;
					}
					else
					{
						log.print("[SendNetworkStatus] m_pRecvDMData.nCmd:"+m_pRecvDMData.nCmd);
						
						// 305 is the accepted reply and 306 a NACK.
						if (306 == m_pRecvDMData.nCmd)
						{
							log.print("[SendNetworkStatus] - NACK");
							bRet = false;
						}
						else if (305 != m_pRecvDMData.nCmd)
						{
							log.print("[SendNetworkStatus] - Unknown Command. Cmd="+m_pRecvDMData.nCmd);
							bRet = false;
						}
					}
					if (nRet > 0)
					{
						CloseDM();
					}
					// failures return without the end log
					if (!bRet)
					{
						return bRet;
					}
				}
				else
				{
					log.print("[SendNetworkStatus] - Send Fail");
					bRet = false;
					if (nRet > 0)
					{
						CloseDM();
					}
					return bRet;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			log.print("[SendNetworkStatus] - End");

			return bRet;
		} 


	}

	private int m_byRegDevContext = 0;
	public boolean m_bOffSite = false;
	public boolean m_bCheckRMS;
	public boolean m_bLoadingRoomlist = false;
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	public SystemSettings mSystemSettings = null;
	public DBParser mDBParser = null;
	public VolumeManager m_pVolumeManager = null;
	public ITCData.Recv_Bs_Data m_pRecvDMData = null;
	public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
	public RMS m_pRMS = null;
	public CryptoUtil m_netEncrypter = null;
	public int m_nRunRoomID;
	public long m_dwBS_IP;
	public String m_szBSIP;
	public boolean fDeviceManagerRegistraionFinish;
	private UnifiedProtocolControl mUnifiedProtocolControl;
	

	public static boolean mbAppStoped = false;

	private TCApp mApp;
	
	
	private class WorkStartupThread extends Thread {
		public int m_nSelectPos = -1;

		private void ShowEULA() {
			Intent intent = new Intent(mApp, SetupPrivacyActivity.class);
			ClassCommon.startNewActivity(mApp, intent);
		}

		private void completed() {
			try {
				if (!mbAppStoped) {
					log.e("[Startup] ************* initVolume ++ *********************");
					mDBParser.loadHardButtons(m_nRunRoomID);
					m_pVolumeManager.initVolume();

					log.e("[Startup] ************* initVolume -- *********************");
					
					if (MODEL.bIsURCModel) {
						mSystemSettings.notifyTouchEvent();
					}
					
					if(MODEL.mID == 49672){
						ApplyPreferredAPList();
						SetTimer(45, 10000);
					}

					if(mUnifiedProtocolControl == null) {
						mUnifiedProtocolControl = new UnifiedProtocolControl (
							m_netEncrypter,
							mDBParser.getDDNSInfo()
						);
					}
					mUnifiedProtocolControl.setUnifiedBaseInfo(m_szBSIP);
					mUnifiedProtocolControl.startProtocol();

					m_nRunRoomID = mDBParser.getDefaultRoomID();

					loadBackground(m_nRunRoomID);
					
					if (!MODEL.bIsURCModel) {
						GcmCommon.notiInstall(); 		
					}
					else {
						log.sendToMCSMust("TCAndroid completed all. version code : "+TCApp.getVersionCode());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// These run from finally, so the timers, the time-tick receiver and the status
				// listener are set up even if startup threw or the app was stopped.
				SetTimer(103, 1000);

				IntentFilter timeChangeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
				TCApp.getInstance().registerReceiver(new TimeTickReceiver(), timeChangeFilter);

				TCTimeUtil.getInstance().addUpdateStatusListener(updateStatusBarListener);

				SetTimer(91 ,1000);

				SetTimer(93 ,1200);
				SetTimer(94 ,1300);
				SetTimer(43 ,1400, m_nRunRoomID, null);
				SetTimer(24 ,1500);
				SetTimer(92 ,1600);
				SetTimer(95 ,10000);

				// Timer 20 is scheduled only when not off-site.
				if (!m_bOffSite)
					SetTimer(20 ,2000);

				if( MODEL.bIsURCModel ) {
					SetTimer(100, 300000);
					SetTimer(101, 60000);
				}

				SetTimer(97, 0);
			} 
		}

		private boolean CheckRMS() {
			m_bCheckRMS = true;
			if (null == m_pRMS)
				m_pRMS = new RMS();
			m_pRMS.m_dwBSIP = m_dwBS_IP;
			log.print("CheckRMS ____________________ RMS Updata Check <Start> _______________");
			int nResult;
			boolean bUpdate = false;
		    int iAddress = 0;   
		    
		    ITCData.TcAndroid_Net_Addr_Obj struAddr = mDBParser.getReceiverNetAddr();
			
		    if(null == m_struAdaptInfo.CurrentIpAddress)
		    	GetNetworkInfo();
		    
	        iAddress = (int) (DBParser.ipToInt(m_struAdaptInfo.CurrentIpAddress));
	        log.print("CheckRMS CurrentIpAddress : "+m_struAdaptInfo.CurrentIpAddress); 
		    
		    nResult = (int)(m_pRMS.RMS_UpdateCheck(m_dwBS_IP, struAddr.byMAC, iAddress, m_struAdaptInfo.Address, true)?1:0);
			// URC models install at once and reboot. Other models only report true so the caller
			// can act on it.
			if (1 == nResult) {	
				if (MODEL.bIsURCModel) {
					DownloadReady();
					DownloadFinish();
					Reboot();
				} else {
					bUpdate = true;
				}
			} else {
				if (MODEL.bIsURCModel) {
					HideDownloadSplashWindow();
				}
			}
			
			log.print("CheckRMS ____________________ RMS Updata Check 1<End> _______________");

			// URC models keep the RMS socket; others close it after the check.
			if (!MODEL.bIsURCModel && null != m_pRMS) {
				m_pRMS.DestroySocket();
			}
			
			log.print("CheckRMS ____________________ RMS Updata Check 2<End> _______________");
			
			return bUpdate;
		}

		public int getPosition() {
			return m_nSelectPos;
		}
	}
	
}
