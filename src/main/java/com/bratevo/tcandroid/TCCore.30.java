package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;
import java.util.ArrayList;

public class TCCore 
{
	
	public enum FlagMacro
	{
		BUSY_MACRO,
		BUSY_MACRO_REMOTE,
		SEND_BTN_STATE,
		SCENE_ACTION,
		
		IS_REQUEST
	}
	
    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    
	/**프로그람이 실행되는 장치에 대한 정보들을 정의한다.*/
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
   	
    
    //-----//Roomlist를 새롭게 가져오고있는지 표시//-----//
    public boolean m_bLoadingRoomlist = false;
    
    //-----//DM에서 받은 Recv및 Ack Data를 저장//-----//
    public ITCData.Recv_Bs_Data m_pRecvDMData = null;
    
    //-----//Addapter IP, MAC 들을 저장//-----//
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;
	
    public CUtil m_pUtil = null;
    
    public CConnBS m_pConnBS = null;
	
	// BS Send Error(count)
    private int m_nSendErrCnt = 0;
    public boolean m_bOffSite = false;///< 원격지 자동인식인가
    
    public boolean m_bSendBtnStat;///<버튼상태를 보내야하는가
    public int m_nBtnDwnSndCnt;
    public boolean m_bRsrvUPSnd;
    public boolean m_bFactoryStart;
    private int m_nProtectCount;
    private boolean m_bProtectEvent;

	private class WorkDMRegisterThread extends Thread
	{
		private EventWait mWait = null;
		private boolean mThreadStop = false;

		private boolean SendConfirmRegister()
		{
			int nRet;

			try
			{
				log.print("[SendConfirmRegister] - Start");
				// The reply field is cleared before sending, so a reply left over from an earlier
				// exchange is not read as the answer to this one.
				m_pRecvDMData = null;

				byte[] bs = new byte[9];
				bs[0] = 2;
				System.arraycopy(m_struAdaptInfo.Address, 0, bs, 1, 6);
				bs[7] = 0;
				bs[8] = 0;

				// The 9-byte payload is byte 0 set to 2, the six adapter address bytes at 1..6,
				// and two zero bytes at 7..8. Only a return value of 1 counts as a successful
				// send.
				nRet = SendToDM(303, bs, 9, true, 3000);
				if( 1 != nRet )
				{
					log.print("[SendConfirmRegister] - Send Fail");
				}
				else
				{
					mWait.await(100L);

					if( m_pRecvDMData == null )
					{
						log.print("[SendConfirmRegister] m_pRecvDMData is null.");
					}
					else
					{
						log.print("[SendConfirmRegister] m_pRecvDMData.nCmd:" + m_pRecvDMData.nCmd);

						// Only reply command 301 confirms the registration. A 302 NACK, any other
						// command or no reply at all falls through and returns false.
						if( 302 == m_pRecvDMData.nCmd )
						{
							log.print("[SendConfirmRegister] - NACK");
						}
						else if( 301 == m_pRecvDMData.nCmd )
						{
							if( nRet > 0 )
								CloseDM();
							log.print("[SendConfirmRegister] - End bRet: " + true);
							return true;
						}
						else
						{
							log.print("[SendConfirmRegister] - Unknown Command. Cmd=" + m_pRecvDMData.nCmd);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return true;
			}

			try
			{
				if( nRet > 0 )
					CloseDM();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		public void stopThread()
		{
			try {
				mThreadStop = true;
				mWait.signal();
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

   	private class WorkSendThread extends Thread
	{
   	private EventWait mWait  = null;
		private boolean mThreadStop = false;
		
		public WorkSendThread()
		{
			mWait        = new EventWait();
			mThreadStop = false;
		}

		@Override
		public void run()
		{
			int nInc, nDiffTime;
			int nMaxSndDelay;
			int nSendOkCnt = 0;
			long nSndDelay;
		
			// nMaxSndDelay is used as the number of consecutive failed sends before the remote
			// macro is ended. It is 50 for the two listed IDs and for non-URC models, and 30
			// otherwise.
			if( MODEL.bIsURCModel == true )
			{
				if(( MODEL.mID == 49672)||( MODEL.mID == 50432 ))
			   	{
		   			nMaxSndDelay = 50;
		   	}
				else
		   		 nMaxSndDelay = 30;
			}
			else nMaxSndDelay = 50;
			
			log.print("[WorkSend] nMaxSendErrCnt : " + nMaxSndDelay);
			m_nSendErrCnt = 0;
			
			while (!mThreadStop) 
			{
				try
				{
					if (!m_bFactoryStart)
					{
						//---------------------------------
						//	Button State Send
						//---------------------------------
	
						if( m_bSendBtnStat == true )
						{
							if( m_nBtnDwnSndCnt > 0 )
							{
								if( m_bRsrvUPSnd == true )
									{	
										log.print(" SetButtonState:BTN_NORMAL");
										SetButtonState( 0 );
									}
							}
	
							if( m_bOffSite == true )  nDiffTime = 400;
							else			   nDiffTime = 90;
							
							// Taking the reference time before the send makes the send's own
							// duration count toward the pacing interval summed below.
							m_pUtil.GetDiffTime();
							if( SendButtonState( true ) == false )
							{
								m_nSendErrCnt++;
								
								log.print("[WorkSend] m_nSendErrCnt : " + m_nSendErrCnt);
								if( nMaxSndDelay <= m_nSendErrCnt )
								{
									log.print("[WorkSend] EndMacro_Remote");
									EndMacro_Remote();
									m_nSendErrCnt = 0;
								}
							}
							else
							{
								m_nSendErrCnt = 0;
								nSendOkCnt++;
							}
							
							nSndDelay = 0;
							nInc = 0;
	
							//-----//첫 송신 성공 후에는 1ms 단위로, 그 다음부터는 10ms 단위로 대기//-----//
							if( nSendOkCnt == 1 ) 
							{
								while( true )
								{
									mWait.await(1);
									nSndDelay += m_pUtil.GetDiffTime();
									if( nInc >= nDiffTime )
										break;
									if( nSndDelay >= nDiffTime )
									{
										log.print("1825 [WorkSend] nDiffTime:" + nSndDelay);
										break;
									}
									nInc++;
								}
							}
							else 
							{
								while( true )
								{
									nSndDelay += m_pUtil.GetDiffTime();
									mWait.await(10);
									// With nDiffTime 90 this allows at most 10 waits of 10, or
									// fewer once the summed elapsed time reaches 90.
									if( nInc >= nDiffTime/10 || nSndDelay >= nDiffTime )
										break;
									nInc++;
								}
							}
						}
						else
						{
							// Resetting nSendOkCnt means the next burst starts again with the fine
							// 1-unit waits.
							m_nSendErrCnt = 0;
							nSendOkCnt = 0;
							mWait.await(10);
						}
					}
					else
					{
						break;
					}
				}
				catch(InterruptedException e) 
				{ 
					e.printStackTrace(); 
				}
			}
			log.print("[WorkSend] Thread End!");
	   	}
		
		public void btnNofity()
		{
			mWait.signal();
		}
		
		public void stopThread()
		{
			try {
				mThreadStop  = true; 
				mWait.signal();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}


	}

	/**
   	 * @brief BS에 설정된 MACRO를 실행한다.
   	 */
   	public class WorkMacroThread extends Thread
	{
		public int	m_nLoadRoomRockCnt = -1;
		
		private boolean mThreadStop = false;
		private boolean	m_bMacroRun = false;
		public boolean	m_bRemoteRun = false;
		private ITCData.Macro_Data        m_pMacroData = null;
		private ArrayList<ITCData.Remote_Action_Data> m_pArrRemoteAct = null;
		private ITCData.Gtk_Cmd_Data      m_pGtkCmdData = null;

		public WorkMacroThread()
		{
			mThreadStop        = false;
			m_pMacroData      = new ITCData.Macro_Data();
			m_pArrRemoteAct = new ArrayList<ITCData.Remote_Action_Data>();
			m_pGtkCmdData     = new ITCData.Gtk_Cmd_Data();
			
			ClearMacro();
		}

		@Override
		public void run()
		{
			while( !mThreadStop && !m_bFactoryStart)
			{
				try
				{
					if( m_bLoadingRoomlist == true )
					{						
						// At one tick per 10 ms sleep, the loading flag is forced off after 3000
						// ticks, about 30 s. The -1 reset makes the first loading tick count as 0.
						if(( ++m_nLoadRoomRockCnt ) > ( 10*300 )) 
						{
							m_bLoadingRoomlist = false;
						}
					}
					else
					{
						m_nLoadRoomRockCnt = -1;
					}

					// m_bProtectEvent stays true for the first 300 ticks, about 3 s, and is never
					// set back to true afterwards here.
					if(m_nProtectCount<10*30)
					{						
						m_nProtectCount++;
						m_bProtectEvent=true;
					}
					else
					{
						m_bProtectEvent=false;
					}
					
					PlayMacro();
					PlayAction_Remote();
					DoGtkCommand();					
					
					Thread.sleep(10);
				}
				catch (Exception e) 
				{
					log.e("[WorkMacroThread] Exception Message : " + e.getMessage());
					e.printStackTrace();
					// Clearing both macro kinds keeps a failing step from being retried on every
					// tick.
					ClearMacro();
					EndMacro_Remote();
					//ERROR 처리
				}
			}
		}
	
		/**
		 * @brief BS에 설정된 MACRO를 실행한다.
		 */
		private int PlayMacro()
		{
		   try
		   {
		      // m_bMacroRun blocks re-entry while a step runs, and the finally block always
		      // releases it. Each call plays at most one step.
		      if(( m_pMacroData.bWork == true )&&( m_bMacroRun == false ))
		      {
				log.e("[PlayMacro] m_NetConnectStatus :  " + SystemSettings.m_NetConnectStatus);
			    // Without a network connection the whole macro is dropped rather than held.
			    if (!SystemSettings.m_NetConnectStatus) 
				{
					log.e("[PlayMacro] NetworkUtils.getConnectedType() == 0 ");
		        	ClearMacro();
		        	return 1;
				}

		         m_bMacroRun = true;

		         ITCData.CActionData pData = new ITCData.CActionData();
				
		        if( m_pMacroData.pArrAction.size() <= m_pMacroData.byStep )
		        {
		        	ClearMacro();
		        }
				else
				{
					pData = m_pMacroData.pArrAction.get(m_pMacroData.byStep);
					
					TCCore.this.setFlagMacro( TCCore.FlagMacro.BUSY_MACRO, true );
								
		        	TimeCheck.print("[SpeedTest] PlayMacro");
		        	
					// A 0 result decrements byStep so the increment below leaves it unchanged and
					// the same step runs again on the next tick. At step 0 it briefly becomes -1,
					// which clears both busy flags and resets the BS connection; the step then
					// returns to 0.
					if( 0 == PlayAction( pData, m_pMacroData.bPressHold ) )
					{
				         m_pMacroData.byStep--;
				         log.e("[PlayMacro] m_pMacroData.byStep : " + m_pMacroData.byStep);
				         if( m_pMacroData.byStep < 0 )
				         {
							TCCore.this.setFlagMacro( TCCore.FlagMacro.BUSY_MACRO, false );

							TCCore.this.setFlagMacro( TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
							
							//-----//BS 연결상태를 초기화하고 대기중인 송신을 깨운다//-----//
							m_pConnBS.m_bConnected = 0;
							notifyBS();			
				         }
					}
					
					m_pMacroData.byStep++;
					
			        if( m_pMacroData.pArrAction.size() <= m_pMacroData.byStep )  
					{
		        		ClearMacro();
					}
				}   			
		   	}
		   }
		   catch(Exception ex)
		   {
			   ex.printStackTrace();
			   ClearMacro();
		   }   
		   finally
		   {
		   	  m_bMacroRun = false;
		   }
		  
		   return 1;
		}
		
	}
}
