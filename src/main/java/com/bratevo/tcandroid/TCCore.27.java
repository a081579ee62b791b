package com.bratevo.tcandroid;

import android.text.TextUtils;
import com.bratevo.tcandroid.common.CConnDownload;
import com.bratevo.tcandroid.common.CConnMCS;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.FTPServerManager;
import com.bratevo.tcandroid.common.ITCSocket;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.OSUpgradeHelper;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TimeCheck;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Holds startup state, parsed profiles and connection objects. The static mbAppStoped flag ends
 * the startup thread at its next check.
 */
public class TCCore{
	private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	
	private TCApp					mApp;
	
	public int 						mStartState = -1;
	public static boolean 			mbAppStoped = false;
 	public SystemSettings			mSystemSettings = null;
 	public DBParser					mDBParser = null;
	public CUtil					m_pUtil = null;
	public ArrayList<ITCData.TcAndroid_ProFile> m_pArrPF = null;
	public ITCData.TcAndroid_ProFile m_pProfileDB = null;
	public CConnDownload			m_pConnDownload = null;
	public ITCSocket.CProvisioningSock	m_pProvisioningSock = null;
	public ITCSocket.CVariableSock		m_pVariableSock = null;
	public CConnMCS					m_pConnMCS = null;
	
	public RMS						m_pRMS = null;
	public FTPServerManager         m_pFTPServerManager = null;

	public boolean					m_bUseBSSPort = true;
	public String					m_szMultiPath = "";
	public boolean					Auth_OK = false;
	public boolean					m_bOffSite = false;
	public int						m_nWidgetRoomID = -1;
	public int						m_nClientID = -1;
	public boolean					m_bCheckAuth = false;
	private int						m_nAuthRetryCount = 0;


	public long						m_dwBS_IP;
	public long						m_dwLastDB_IP;
	public String					m_szBSIP;
	public boolean					m_bCheckRMS;
	public boolean 					m_bLocalSuccess;
	public boolean					m_bLoadUserData;
	public boolean					m_bFactoryMode;
	int m_nStartupRetry;
	public int m_nPFileCnt;
	boolean m_bFileProcess;
	boolean m_bNetworkConnect;
	public int			m_nRunRoomID;
	public String		m_szMyProfileName;
	public boolean 		m_bFactoryStart;

	// Runs the startup state machine, one queued request at a time
 	private class WorkStartupThread extends Thread
	{

		public int				m_nSelectPos = -1;
		private EventWait       mWait = new EventWait();
		private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<ITCData.EventInfo>();
		private boolean			mThreadStop = false;
			
		@Override
		public void run()
		{
			// On the URC model, stored OS version info is deleted when the upgrade did not
			// succeed. Storage migration runs for both models.
			if(TCCore.MODEL.bIsURCModel) {
				if (!OSUpgradeHelper.isOsUpgradeSuccess())	{
					OSUpgradeHelper.deleteOSVersionInfo();
				}
			}
			StorageHelper.migrationApiLevel30(TCCore.MODEL.bIsURCModel);
			
			// Stopping the app before init leaves the thread without entering the loop.
			if(TCCore.mbAppStoped) return;
			init();

			// The loop ends once the app is stopped, the thread is stopped or factory start is
			// set. The leading true has no effect.
			while(true && false == mbAppStoped && false == mThreadStop && false == TCCore.this.m_bFactoryStart)
			{
				ITCData.EventInfo pEvent = null;
				try
				{
					// Requests are handled one per pass. With none queued the thread waits up to
					// 100 ms and checks the stop flags again.
					if (!mRequest.isEmpty()) {
						pEvent = mRequest.removeFirst();
					}
					if(mThreadStop)							return;
					if(TCCore.mbAppStoped)					return;
					if(pEvent == null)	
					{
						log.e("[Startup]~~~~~wait~~~~~~~");
						mWait.await(100);
						continue;
					}
					if(TCCore.mbAppStoped)					return;
					if(mThreadStop)							return;
					// The state being handled is recorded before dispatch, so mStartState always
					// holds the current step.
					mStartState = pEvent.cmd;
					log.e("[Startup] " + ITCData.StartType.toString(mStartState) + " =>  m_dwBS_IP:" + m_dwBS_IP + " m_bOffSite : " + m_bOffSite);
					switch(mStartState)
					{
					case 0:
						// Each restart from state 0 clears the client ID.
						m_nClientID = -1;
						if(TCCore.MODEL.bIsURCModel == false && CheckMultiCFG() == false)
							CreateMultiFolder("");
						log.I("START_TCAndroid...");
						log.print("[Startup] next => " + ITCData.StartType.toString(1) );
						setLaunch(1);
						break;
					case 1:
						if(TCCore.MODEL.bIsURCModel == false)
						{
							// A network failure is fatal only on the first attempt.
							if(GetNetworkInfo() == false && m_nStartupRetry == 0)
							{
								log.print("839 StartType.START_ERROR");
								setLaunch(9);
								break;
							}
							if(TCCore.mbAppStoped)					return;
							log.print("[Startup] m_bLocalSuccess = false");
							m_bLocalSuccess = false;
							// Without dbprofile.cfg under the multi path, a base station must be
							// found and chosen first (state 2).
							File xmlFile = new File(StorageHelper.getInternalDataDir() + "/" + m_szMultiPath + "dbprofile.cfg");
							if(!xmlFile.exists())
							{
								if(getBaseStation() == false)
								{
									log.print("[Startup] Search BS Fail! Retry Message Show!");
									send2Launcher(103, 0);
									break;
								}
								if(TCCore.mbAppStoped)					return;
								// Clearing the address makes state 3 resolve it from the user's
								// base-station choice.
								m_dwBS_IP = 0;
								log.print("[Startup] 111 next => " + ITCData.StartType.toString(2) );
								setLaunch(2);
								break;
							}
							else if(getMACProfileInfo() == false)
							{
								 // Remote access is tried only when it is enabled and
								 // ACCESS_NETWORK is not 2. ACCESS_NETWORK defaults to 1.
								 if(!mSystemSettings.getUseRemoteAccess() || 2 == SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1))
								 {
									 send2Launcher(103, 0);
									 break;
								 }
								 else
								 {
									 // User data is loaded only on the first attempt, and -3 is
									 // treated as an error.
									 if(m_nStartupRetry == 0 && InitUserData() == -3)
									 {
										 log.print("840 StartType.START_ERROR");
										 setLaunch(9);
										 break;
									 }
									 log.print("[Startup] m_bLocalSuccess = false");
									 m_bLocalSuccess = false;
									 log.print("[Startup] m_bOffSite = true");
									 m_bOffSite = true;
									 
									// A result of 0 means a password was requested. Raising
									// m_nStartupRetry skips the network check and user-data load
									// on the next pass. Results other than 0 and 9 fall through to
									// state 5, since m_bLocalSuccess is false.
									int nResult = CheckRemoteAuth();

									 if(nResult == 0)
									 {
										 log.print("[Startup] Request Password for Remote");
										 m_nStartupRetry++;
										 break;
									 }
									 else if(nResult == 9)
									 {
										 log.print("[Startup] Communication Fail!");
										 log.print("[Startup] ShowRemoteErr()");
										 if(m_nStartupRetry == 0)
										 {
											 if(mStartState < 6)
											 {
												 if(m_dwBS_IP == 0)
													 setLaunch(1);
												 else
													 setLaunch(5);
											 }
											 else
											 {
				 								m_nAuthRetryCount = 5;
				 								log.print("[ShowCommunicationError] SetTimer(TimerType.TIMER_CHECKAUTH, 10)");
				 								SetTimer(39, 10);
											 }
										 }
										 else
										 {
											 // Later attempts show the remote error and count
											 // another retry.
											 ShowRemoteErr();
											 m_nStartupRetry++;
										 }
										 break;
	 								 }
								}
							}
							else
							{
								log.print("[Startup] m_bLocalSuccess = true");
								m_bLocalSuccess = true;
							}
						}
						if(TCCore.mbAppStoped)					return;
						// A local profile continues to DB selection (state 3), and the remote path
						// goes straight to download (state 5).
						if(!m_bLocalSuccess)
						{
							log.print("[Startup] 222 next => " + ITCData.StartType.toString(5));
							setLaunch(5);
							break;
						}
						log.print("[Startup] next => " + ITCData.StartType.toString(3));
						setLaunch(3);
						break;
					case 2:
						log.print("[Startup] START_SELECT_BS ");
						if(TCCore.mbAppStoped)					return;
						send2Launcher(104, 0);
						break;
					case 3:
						log.print("[Startup] START_SELECT_DB position = " + pEvent.obj);
						if(TCCore.MODEL.bIsURCModel == false){
							if(m_dwBS_IP == 0)
							{
								// The request object must be an Integer. -1 means no base station
								// was chosen.
								if(((Integer)pEvent.obj).intValue() == -1)
								{
									log.print("841 StartType.START_ERROR");
									setLaunch(9);
									break;
								}
								// Only a resolved non-zero address is kept as the last DB address.
								m_dwBS_IP = getBSIP((Integer)pEvent.obj);
								if(m_dwBS_IP != 0)
									m_dwLastDB_IP = m_dwBS_IP;
							}
							
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							
							// The stored address is byte-swapped before it is formatted as text.
							m_szBSIP = com.bratevo.tcandroid.data.DBParser.getIPAddress(CConnProv.swap((int)m_dwBS_IP));
							
							log.print("[Startup] m_dwBS_IP:" + m_dwBS_IP  + " m_szBSIP:" + m_szBSIP);
							log.print("[Startup] CheckRMS() +++");
							TimeCheck.print("CheckRMS ++");		
							log.e("[Startup] ************* CheckRMS ++ *********************");
							if(CheckRMS() == false)
							{
								m_bCheckRMS = false;
								if(TCCore.mbAppStoped) return;
								if(mThreadStop) return;
								log.print("[Startup] Not find BS. Show message!");	
								send2Launcher(103, 0);
								break;
							}
							else
							{
								m_bCheckRMS = true;
								
							}
							log.e("[Startup] ************* CheckRMS -- *********************");
							TimeCheck.print("CheckRMS --");
							log.print("[Startup] CheckRMS() --- m_bCheckRMS: " + m_bCheckRMS);
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;

							// Pick the profile to load, or ask the user when it is ambiguous
							log.print("[Startup]m_nPFileCnt : " + m_nPFileCnt);
							// With no widget room and no client ID, several profiles make the user
							// choose (state 4). Zero profiles falls through to state 5 with
							// m_nSelectPos unchanged.
							if(m_nPFileCnt != 1 && m_nWidgetRoomID == -1 && m_nClientID == -1)
							{
								if(m_nPFileCnt > 1)
								{
									log.e("[Startup] 2next => " + ITCData.StartType.toString(4));
									setLaunch(4);
									break;
								}
							}
							else if(m_nPFileCnt > 1)
							{
								boolean bFound = false;
								for(int i = 0; i < m_pArrPF.size(); i++)
								{
									m_pProfileDB = m_pArrPF.get(i);
									if(m_szMyProfileName.equals(m_pProfileDB.szFileName))
									{
										log.print("[Startup] find same profile name :" + m_szMyProfileName);
										m_nSelectPos = i;
										bFound = true;
										break;
									}
								}
								if(!bFound)
								{
									log.e("[Startup] 1next => " + ITCData.StartType.toString(4));
									setLaunch(4);
									break;
								}
							}
							else
							{
								// Reached with one profile, or with a widget room or client ID and
								// at most one profile. m_pArrPF must then hold at least one entry.
								m_pProfileDB = m_pArrPF.get(0);
								m_nSelectPos = 0;
							}
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							log.e("[Startup] 333 next => " + ITCData.StartType.toString(5));
							setLaunch(5);
						}
						break;
					case 4:
						send2Launcher(106, 0);
						break;
					case 5:
						
						
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB");
						ModuleManager moduleManager = mApp.getModuleManager();
						if(moduleManager != null) {
							LauncherMainModule module = (LauncherMainModule) moduleManager.getModule(0);
							module.showProgressDialog();
						}
						
						if(m_pRMS == null)
							m_pRMS = new RMS();
						if(TCCore.mbAppStoped) return;
						// A value above -1 replaces the selection made in state 3, while -1 keeps
						// it. The request object must be an Integer in either case.
						if(((Integer)pEvent.obj).intValue() > -1)
						{
							m_nSelectPos = ((Integer)pEvent.obj).intValue();
						}
						log.print("[Startup] START_DOWNLOAD_DB m_nSelectPos = " + m_nSelectPos);
						if(TCCore.MODEL.bIsURCModel == false){
							// Off-site access does not use the BSS port and keeps the current
							// base-station address as the last DB address.
							if(m_bOffSite == true) 
								m_bUseBSSPort = false;
							else
								m_bUseBSSPort = true;
							if(m_bOffSite == true) 
								m_dwLastDB_IP = m_dwBS_IP;
									log.print("[Startup] m_bCheckAuth = " + m_bCheckAuth);
									// Until m_bCheckAuth is true this pass only starts CheckAuth
									// with five retries and stops. The steps below run only on a
									// later state-5 request.
									if(m_bCheckAuth == false)
									{
										TimeCheck.print("StartUp CheckAuth ++");
										m_nAuthRetryCount = 5;
										CheckAuth();
										break;
									}
									TimeCheck.print("StartUp CheckAuth --");
									
									// The loading progress is shown only for an on-site choice
									// among several profiles without a widget room or client ID.
									if(m_nPFileCnt > 1 && m_nWidgetRoomID == -1  && m_bOffSite == false && m_nClientID == -1)
									{
										log.print("[Startup] MSG_LOADING_PROGRESS");
										send2Launcher(102, 0);
									}
									if(m_bOffSite == true)
										;
									else
									{
										// On-site loading needs Auth_OK and a readable profile.
										// Otherwise the pass ends here with no next state queued.
										if(Auth_OK == false)
											break;
										else
										{
											log.e("[Startup] m_nSelectPos : " + m_nSelectPos);
											if(getProfileInfo(m_nSelectPos) == false)
												break;
											saveProfileInfo();
											TCCore.MODEL.checkMobileType();
										}
									}
						}
						
						TimeCheck.print("StartUp DB 로딩 ++");
						log.print("[Startup] StartDBValidTimer() +++ m_bLoadUserData : " + m_bLoadUserData);
						// The timer started here is stopped only at StopDBValidTimer below. Each
						// slow step in between is followed by ResetDBValidCounter.
						StartDBValidTimer();
						// nRet stays 0 when user data was already loaded, so factory mode below is
						// set only from a fresh InitUserData result of -1 or -2.
						int nRet = 0;
						if(m_bLoadUserData == false)
						{
							log.print("[Startup] InitUserData() ++ ");
							nRet = InitUserData();
							
							log.print("[Startup] InitUserData() -- nRet : " + nRet);
							if(nRet == -3)
							{
								log.print("842 StartType.START_ERROR");
								setLaunch(9);
								break;
							}
						}
						
						log.print("[Startup] StartDBValidTimer() ---: ");

						if(TCCore.MODEL.bIsURCModel == false && !m_bOffSite)
						{
							LoadRemotePwd();
							SaveRemoteInfo();
						}
						
						log.print("[Startup] ResetDBValidCounter() ");
						ResetDBValidCounter();
						
						// The flag is set just before the test, so the extraction block always
						// runs.
						m_bFileProcess = true;
						log.e("[Startup] ************* m_bFileProcess : " + m_bFileProcess);
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar start...");
						if(m_bFileProcess || TCCore.MODEL.bIsURCModel)
						{
							log.e("[Startup] ************* uncompressTar S*********************");
							m_pUtil.InitLibFiles();
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							
							ResetDBValidCounter();
							m_pUtil.InitFontsFiles();
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							ResetDBValidCounter();
							m_pUtil.InitTCLFiles();
							log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar(1/3) InitTCLFiles complete...");
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;
							ResetDBValidCounter();
							m_pUtil.InitThemeFiles();
							log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar(2/3) InitThemeFiles complete...");
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;

							ResetDBValidCounter();
							m_pUtil.initTarFiles();
							log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB uncompressTar(3/3) initTarFiles complete...");
							if(TCCore.mbAppStoped) return;
							if(mThreadStop) return;

							log.e("[Startup] ************* uncompressTar E*********************");
						}
						if(TCCore.MODEL.bIsURCModel)
						{
							log.print("[Startup] ChangeFilePermit() ");
							m_pUtil.ChangeFilePermit();
						}

						TimeCheck.print("StartUp DB 로딩 --");
						
						
						log.print("[Startup] ResetDBValidCounter() ");
						ResetDBValidCounter();
						
						log.print("[Startup] CheckShortcustsErase() ");
						CheckShortcustsErase();
						
						

						if(nRet == -1 || nRet == -2)
						{
							m_bFactoryMode = true;
						}

						ResetDBValidCounter();

						if(TCCore.MODEL.bIsURCModel)
						{
							log.print("[Startup] RefreshBaseStation(2, false)");
							RefreshBaseStation(2, true);
							// An empty address is shown as 0.0.0.0.
							if(TextUtils.isEmpty(m_szBSIP) == true)
								m_szBSIP = "0.0.0.0";
							log.print("[Startup] Base Station IP:" + m_szBSIP);
							if(0L == m_dwBS_IP)
							{
								log.print("[Startup] GetIPAddressByMAC Fail!");
								m_bNetworkConnect = false;
							}
						}
						else
						{
							if(!GetNetworkInfo())
							{
								log.print("843 StartType.START_ERROR");
								setLaunch(9);
								break;
							}
						}
						ResetDBValidCounter();
						
						log.print("[Startup] m_pConnDownload.Create ++");
						// A socket that fails to open does not abort startup. A 500 ms timer is
						// armed for it and the sequence continues.
						if(m_pConnDownload.Create(0) == false)
						{
							log.print("[Startup] Download Server Socket Create Fail!");
							SetTimer(81, 500);
						}
						log.print("[Startup] m_pConnDownload.Create --");
						ResetDBValidCounter();
						
						if(m_pProvisioningSock.Create(0) == false)
						{
							log.print("[Startup] Provisioning Socket Create Fail!");
							SetTimer(82, 500);
						}
						

						log.print("[Startup] m_pConnMCS.Create ++");
						if(m_pConnMCS.Create() == false)
						{
							log.print("[Startup]MCS Server Socket Create Fail!");
							SetTimer(89, 500);
						}
						log.print("[Startup] m_pConnMCS.Create --");
						
						if(TCCore.mbAppStoped) return;
						if(mThreadStop) return;
						log.print("[Startup] m_pVariableSock.Create ++");
						if(m_pVariableSock.Create(0) == false)
						{
							log.print("[Startup] Variable Receiver Socket Create Fail!");
							SetTimer(83, 500);
						}
						log.print("[Startup] m_pVariableSock.Create --");
						ResetDBValidCounter();
						
						StartReceiver();
						
						StopDBValidTimer();
						
						if(TCCore.MODEL.bIsURCModel)
						{
							log.print("[Startup] CheckRMS() ++");
							CheckRMS();
							log.print("[Startup] CheckRMS() --");
						}
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB CheckRMS complete...");
							CreateWorkThread();
						
						
						log.print("[Startup] m_dwBS_IP:" + m_dwBS_IP);
						log.print("[Startup] GetNetworkInfo() ++");
						GetNetworkInfo();
						log.print("[Startup] GetNetworkInfo() --");
						// The room shown first is the DB's default room.
						m_nRunRoomID = mDBParser.getDefaultRoomID();


						if(TCCore.MODEL.bIsURCModel == false)
						{
							// Off-site runs and the URC model skip this. A non-URC on-site run
							// refreshes the base station only when no address was resolved.
							if(0L == m_dwBS_IP && !m_bOffSite)
							{
								log.print("[Startup]RefreshBaseStation(1, false)");
								RefreshBaseStation(1, false);
							}
						}
						log.print("[Startup] InitNetworkInfo() --");

						if(TCCore.mbAppStoped) return;
						if(mThreadStop) return;
						
						
						if(TCCore.MODEL.bIsURCModel)
						{
							// The FTP server runs only on the URC model and starts once all
							// sockets are created.
							m_pFTPServerManager = new FTPServerManager(mApp);
							m_pFTPServerManager.startServer();
						}
						
						log.sendToMCSMust("[TCCore] START_DOWNLOAD_DB fin. START_COMPLETE will start.");
						if(TCCore.mbAppStoped) return;
						if(mThreadStop) return;
						log.print("[Startup]m_dwBS_IP:" + m_dwBS_IP);
						log.print("[Startup]m_bOffSite:" + m_bOffSite);
						log.print("[Startup] mMODEL.bIsURCModel:" + MODEL.bIsURCModel);
						
						log.print("[Startup] next => " + ITCData.StartType.toString(6));
						setLaunch(6, -1);
						break;
					case 6:
						log.e("[Startup] ************* START_COMPLETE S *********************");
						completed();
						
						log.I("START_COMPLETE");
						log.e("[Startup] ************* START_COMPLETE E*********************");
						break;
					case 9:
						log.e("[Startup] ************* START_ERROR *********************");
						send2Launcher(103, 0);
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					try
					{
						mRequest.remove();
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
