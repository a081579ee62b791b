package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.utils.Logger;

public class TCCore extends Object {
	// class name
	private static final Logger log = new Logger(TCCore.class.getSimpleName(),Logger.Levels.DEBUG);
	
	public static final ITCData.TCModel	MODEL = new ITCData.TCModel();
	
	/**
	 * Index 0 equal to 1 means device info is being received. Status and weather requests are
	 * skipped then.
	 */
	public byte 				m_byButtonState[] = new byte[1];	// 버튼 상태값	
	public int 					mStartState = -1;				// TcCore Start State
	
	public SystemSettings 		mSystemSettings = null;
	public DateNTimeNWeatherInfo	mDateNTimeNWeatherInfo = null;
	
	public ITCData.Recv_Bs_Data 	m_pRecvBSData = null;		// BS로 부터 받은 패킷 Data
	
	public ITCData.Weather_Info	 	m_WeatherInfo = null;		// 날씨 정보	
	
	public StatusBarData 			m_pStatusBarData = null;	// 상태표시줄 Data	
	public CConnBS 					m_pConnBS = null;			// BS 통신 Class
	
	public boolean 					m_bVacationPopUp = false;	// 휴가모드 표시 팝업_변경불가로인한.(TI)
	public boolean 					m_bAlarmPopUp = false;		// 새로운 알람 팝업_새로운알람이 표시됬을때.
	public boolean 					m_bEventPopUp = false;		// 새로움 이벤트 팝업_새로운이벤트가 추가 되었을때
	/**
	 * The value 11 marks the vacation popup as shown. While it stays 11, the vacation popup is not
	 * reopened and alarm popups are held back.
	 */
	private int 					m_byTypePopUp = 0;			// 각 타이틀버튼별 팝업 형태

	/**
	 * This flag alternates on non-URC models. When false, GetEventNoti is sent and the flag flips
	 * to true. When true, the vacation state is read and the flag flips back. Events are therefore
	 * fetched every other call. On URC models it stays false, so events are fetched on every call.
	 */
	private boolean 				m_bCheckVacation = false;	// 획득한 휴가모드 상태.
	public int 					m_nStatus1Item = -1;
	public int 					m_nStatus2Item = -1;
	public int 					m_nStatus3Item = -1;
	public int 					m_nStatus4Item = -1;
	
	int 						m_nSocketErrCnt;
	
	public long 					m_dwBS_IP;		// BS IP
	public boolean 				m_bSearchBS;	// BS 검색중
	
	boolean 						m_bNetworkConnect;
	
	
	public String m_szSunrise;
	public String m_szSunset;

	private void SendEventNoti()
	{
		final String szTag = "[SendEventNoti] ";
		
		try
		{
			log.debug(szTag + "Start m_bCheckVacation : " + m_bCheckVacation);
			
			// Nothing is sent until the start state reaches 6.
			if ( mStartState < 6 )
			{
				log.print(szTag + "mStartState " + mStartState );
				return;
			}

			// BS와 패킷송,수신중이면 실행하지 않는다.
			if( IsNetworkBusy() )
			{
				log.print(szTag + "IsNetworkBusy");
				return;
			}
			
			if( IsWorkMacro() )
			{
				log.print(szTag + "IsWorkMacro");
				return;
			}
			
			if( m_bSearchBS )
			{
				log.print(szTag + "m_bSearchBS == true");
				return;
			}
			
			// SetupData, MacroData, Add/Delete 중에는 이벤트 패킷을 전송하지 않는다.
			if( isProtectEvent() )
			{
				log.print(szTag + "isProtectEvent() == true");
				return;
			}
			
			// Vacation 유무가 치환되지 않았다면 Event를 전송한다.
			// GetEventNoti를 전송하면 모든 이벤트가 수신되므로, Vacation유무는 두번에 한번식 체크한다.
			if( !m_bCheckVacation )
			{
				// BS로부터 이벤트를 받아온다.
				GetEventNoti();
			}

			if( !MODEL.bIsURCModel )
			{
				if( m_bCheckVacation )
				{
					if ( m_pStatusBarData.GetVacationInfo() == 1 )
						m_bVacationPopUp = true;
					else
						m_bVacationPopUp = false;
				
					if( true == m_bVacationPopUp && 11 != m_byTypePopUp)
					{
						m_byTypePopUp = 11;
						ShowVacationPopUpPage();
						SetTimer(98, 0);
					}
				
					log.print(szTag + "m_bCheckVacation = false");				
					m_bCheckVacation = false;
				}
				else
				{
					m_bCheckVacation = true;
				}
			}
			
			// BS와의 연결이 끊겼다고 판단되면 연결 상태를 해제한다.
			if( m_nSocketErrCnt > 10 )
			{
				m_pConnBS.m_bConnected = 0;					
			}
			
			// 휴가모드 감지시 나타나는 창은 가장 먼저 처리한다.
			// Vacation UI를 보여준다.
			if( true == m_bVacationPopUp && 11 != m_byTypePopUp)
			{
				m_byTypePopUp = 11;
				ShowVacationPopUpPage();
				SetTimer(98, 0);
			}
			
			// New Event & New Alarm
			if( true == m_bAlarmPopUp && 11 != m_byTypePopUp )
			{
				m_bAlarmPopUp = false;
				ShowAlarmPopUpPage();
			}
			
			// Event popups are not held back by the vacation popup type.
			if( true == m_bEventPopUp )
			{
				m_bEventPopUp = false;
				ShowEventsPopUpPage();
			}
			
			// 현재 장비정보 수신중이 아니면 실행
			if( m_byButtonState[0] != 1 )
			{
				// status 정보 요청
				GetStatusInfo(false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			log.debug(szTag+"End!");	
		}
	}	
	
	/**
	 * Every path rearms timer 93. It retries after 5000 ms while searching, protected,
	 * disconnected, busy or failed, and after a success it waits 3600000 ms (one hour).
	 */
	private void GetSunriseSunset()
	{
		final String szTag = "[GetSunriseSunset] ";
		
		if ( m_bSearchBS )
		{
			log.print(szTag + "m_bSearchBS == true");
			SetTimer(93, 5000);
			return;
		}
		
		// SetupData, MacroData, Add/Delete 중에는 이벤트 패킷을 전송하지 않는다.
		if( isProtectEvent() )
		{
			log.print(szTag + "isProtectEvent() == true");
			SetTimer(93, 5000);
			return;
		}
		
		if( m_bNetworkConnect && !IsWorkMacro() && !IsNetworkBusy() )
		{
			log.print("4153 " + szTag + "Start SetSunRiseSunset()");
			if( !SetSunRiseSunset() )
			{
				SetTimer(93, 5000);
			}
			else
			{			
				log.print("6248 System.gc()");
				System.gc();
				SetTimer(93, 3600000);
			}
		}
		else
		{
			SetTimer(93, 5000);
		}
	}
	
	/**
	 * Requests 4057 with an empty payload. The reply's first six bytes are sunrise h, m, s and
	 * then sunset h, m, s. Returns true only when both strings are built.
	 */
	public boolean SetSunRiseSunset()
	{
		final String szTag = "[SetSunRiseSunSet] ";	
		ITCData.URC_TIME_INFO ts_URC_Time = new ITCData.URC_TIME_INFO();
		byte 	byData[] = new byte[4];
		int 	nResult = 0;
		
		try
		{	
			if ( 0 == m_dwBS_IP )
				return false;
			
			log.print(szTag + "Thread Start");
	
			// A result of 1 means the reply arrived in m_pRecvBSData within 3000 ms. Any other
			// positive result closes the BS link. Zero or negative returns without closing.
			nResult = SendToBS(4057, new byte[0], 0, true, 3000);
			
			// Receive Fail
			if ( 1 !=  nResult)
			{
				log.print("4106 "+szTag+"- Send Fail");
			
				if ( nResult > 0)
				{
					log.print("CloseBS()");
					CloseBS();					
				}

				return false;
			}
			
			// recv info.
			log.print(szTag+"nDataLen : "+m_pRecvBSData.nDataLen + " Cmd:" + m_pRecvBSData.nCmd);
			
			// 일출 시, 분, 초, 일몰 시, 분, 초 
			// 시(Hour)
			System.arraycopy(m_pRecvBSData.byData, 0, byData, 0, 1);
			// Only byte 0 of the 4-byte buffer is ever written. Bytes 1..3 keep their zeros from
			// allocation.
			ts_URC_Time.wHour = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunrise Hour : " + ts_URC_Time.wHour);
			
			// 분(Min)
			System.arraycopy(m_pRecvBSData.byData, 1, byData, 0, 1);
			ts_URC_Time.wMinute = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunrise Min : " + ts_URC_Time.wMinute);
			
			// 초(Sec)
			System.arraycopy(m_pRecvBSData.byData, 2, byData, 0, 1);
			ts_URC_Time.wSecond = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunrise Sec : " + ts_URC_Time.wSecond);
			
			if ( 0 == ts_URC_Time.wHour && 0 == ts_URC_Time.wMinute && 0 == ts_URC_Time.wSecond)
			{
				m_szSunrise = "";
				m_szSunset = "";
				
				// nResult is always 1 at this point, so an all-zero sunrise closes the BS link and
				// returns false. Both strings are cleared, and GetSunriseSunset retries in 5 s.
				if ( nResult > 0)
					CloseBS();					
				
				return false;
			}
			
			log.print(szTag+"mSystemSettings.m_RCSetupData : "+mSystemSettings.m_RCSetupData);
			// 시스템 설정에서 24시간 표기 설정인지 12시간 표기 설정인지 구분한다.
			if (mSystemSettings.m_RCSetupData.m_bSet12Hour )
			{
				// Only hours 13..23 become pm, so 18:05 shows as "6:05 pm". Hour 12 stays "12:30
				// am" and hour 0 shows as "0:15 am". Minutes under 10 get a leading 0, while hours
				// are never padded and seconds are never shown.
				if ( 12< ts_URC_Time.wHour)
				{
					// 현재 시간 표기를 위해 12시의 시간을 빼주는 법.
					ts_URC_Time.wHour -= 12;
					
					if( ts_URC_Time.wMinute > 9 )
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" pm";
					else
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" pm";
				}
				else
				{
					if( ts_URC_Time.wMinute > 9 )
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" am";
					else
						m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" am";
				}
			}
			else
			{
				if( ts_URC_Time.wMinute > 9 )
					m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute);
				else
					m_szSunrise = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute);
			}
			
			// 일몰 hour
			System.arraycopy(m_pRecvBSData.byData, 3, byData, 0, 1);
			ts_URC_Time.wHour = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunset Hour : " + ts_URC_Time.wHour);
						
			// 일몰 분
			System.arraycopy(m_pRecvBSData.byData, 4, byData, 0, 1);
			ts_URC_Time.wMinute = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunset Min : " + ts_URC_Time.wMinute);
			
			// 일몰 Sec
			System.arraycopy(m_pRecvBSData.byData, 5, byData, 0, 1);
			ts_URC_Time.wSecond = 	DBParser.ByteToInt(byData);
			log.print(szTag+"Sunset Sec : " + ts_URC_Time.wSecond);

			// 시스템 설정에서 24시간 표기 설정인지 12시간 표기 설졍인지 구분한다.
			if (mSystemSettings.m_RCSetupData.m_bSet12Hour )
			{
				if( 12 < ts_URC_Time.wHour )
				{
					// 현재 시간 표기를 위해 12시의 시간을 빼주는 법.
					ts_URC_Time.wHour -= 12;
										
					if( ts_URC_Time.wMinute > 9 )
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" pm";
					else
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" pm";
				}
				else
				{
					if( ts_URC_Time.wMinute > 9 )
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute)+" am";
					else
						m_szSunset = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute)+" am";
						
				}
			}
			else
			{
				if( ts_URC_Time.wMinute > 9 )
					m_szSunset = Integer.toString(ts_URC_Time.wHour)+":"+Integer.toString(ts_URC_Time.wMinute);
				else
					m_szSunset = Integer.toString(ts_URC_Time.wHour)+":0"+Integer.toString(ts_URC_Time.wMinute);
			}

			// Only the first slot set to item 4 gets the sunrise, and only the first slot set to 5
			// gets the sunset.
			if ( m_nStatus1Item == 4 )
			{
				m_pStatusBarData.GetSunrise(0);
			}
			else if ( m_nStatus2Item == 4 )
			{ 
				m_pStatusBarData.GetSunrise(1);
			}
			else if ( m_nStatus3Item == 4 )
			{ 
				m_pStatusBarData.GetSunrise(2);
			}
			else if ( m_nStatus4Item == 4 )
			{ 
				m_pStatusBarData.GetSunrise(3);
			}
			
			if ( m_nStatus1Item == 5 )
			{
				m_pStatusBarData.GetSunset(0);
			}
				
			else if ( m_nStatus2Item == 5 )
			{ 
				m_pStatusBarData.GetSunset(1);
			}
			else if ( m_nStatus3Item == 5 )
			{ 
				m_pStatusBarData.GetSunset(2);
			}
			else if ( m_nStatus4Item == 5 )
			{ 
				m_pStatusBarData.GetSunset(3);
			}
			
			return true;
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		if ( nResult >0 )
			CloseBS();
		
		return false;
		
	}
	
	/**
	 * Runs only for URC models and rearms timer 92 at 5000 ms on any hold-up or failure, or 10000
	 * ms after a success. For other models nothing is done and timer 92 is not rearmed.
	 */
	private void GetWeahterInfo()
	{
		final String szTag = "[GetWeahterInfo] ";
		
		
		if( MODEL.bIsURCModel )
		{
			log.debug(szTag + "m_bNetworkConnect : " + m_bNetworkConnect);
			
			if ( m_bSearchBS )
			{
				log.debug(szTag + "m_bSearchBS == true");
				SetTimer(92, 5000);
				return;
			}
			
			// SetupData, MacroData, Add/Delete 중에는 이벤트 패킷을 전송하지 않는다.
			if( isProtectEvent() )
			{
				log.debug(szTag + "isProtectEvent() == true");
				SetTimer(92, 5000);
				return;
			}
			
			// Unlike the sunrise request, this path does not check IsNetworkBusy.
			if( m_bNetworkConnect && !IsWorkMacro())
			{
				log.debug("[GetWeatherInfo] Start SetWeatherInfo()");
				if ( !SetWeatherInfo() )
				{
					SetTimer(92, 5000);
				}
				else
				{	
					SetTimer(92, 10000);
				}
			}
			else
			{
				SetTimer(92, 5000);
			}
		}
	}
	
	/**
	 * Requests 4064 and parses length-prefixed fields in the order listed below. Returns true only
	 * after every field and alert has been read.
	 */
	private boolean SetWeatherInfo()
	{
		int somsom = 0;
		
		final String szTag = "[SetWeatherInfo] ";	
		
		byte 	byData[] = new byte[4];
		byte 	sendData[] = new byte[0];
		int 	nResult = 0;
		// This scratch buffer is reused for every string field and cleared after each one, so
		// bytes from a longer earlier field do not linger behind the next.
		byte[] 	szDst = new byte[1024*4];
		
		try
		{
			if ( 0 == m_dwBS_IP )
				return false;
			
			if ( m_byButtonState[0] == 1 )
				return false;
			
			log.debug("==========================================================");
			log.I(szTag + "Thread Start");
			log.debug("==========================================================");
	
			nResult = SendToBS(4064, sendData, 0, true, 3000);
			
			// Receive Fail
			if ( 1 !=  nResult)
			{
				log.I(szTag+"- Send Fail");
			
				if ( nResult > 0)
				{
					log.print(szTag+"CloseBS()");
					CloseBS();					
				}
				return false;
			}
			
/*			
			1. Icon File Name Length 
			2. Icon File Name 		---> variable
			3. condition Length
			4. condition Message 	---> variable
			
			5.temperature Length
			6.temperature ---> variable
				
			7.City name Length
			8.City name --- > variable
			9.State name Length
			10.State name ---> variable
			11.Country name Length
			12.Country name ---> variable
			
			13. unit type - (Fahrenheit : 0x00 or Celsius : 0x01)
			
			14. Alert Count
			15. Alert 1 Message Length
			16. Alert 1 Message
			.
			.   
			.
			Last : Alert n Message Length, Alert n Message --- 가장 끝에 표기됨

*/						
			// Load Info.
			m_WeatherInfo.byIconLen = 0;
			m_WeatherInfo.szIcon = "";
			m_WeatherInfo.byConditionLen = 0;
			m_WeatherInfo.szCondition = "";
			m_WeatherInfo.byTemperLen = 0;
			m_WeatherInfo.szTemper = "";
			log.debug("[SetWeatherInfo] TitleBar : szTemper = ''");
			
            m_WeatherInfo.byCityNameLen = 0;
            m_WeatherInfo.szCityName = "";
            m_WeatherInfo.byStateNameLen = 0;
            m_WeatherInfo.szSateName = "";
            m_WeatherInfo.byCountryNameLen = 0;
            m_WeatherInfo.szCountryName = "";
            m_WeatherInfo.byUnitType = -1;
			
			log.I(szTag+"nDataLen : "+m_pRecvBSData.nDataLen + " Cmd:" + m_pRecvBSData.nCmd);
			
			// Each length byte and each string is checked against nDataLen before the copy. A
			// short reply returns false here without closing the link, because these returns skip
			// the CloseBS at the end.
			if ( m_pRecvBSData.nDataLen < 1 )
				return false;
			
			
			// 현재 날씨 Icon 
			// 1. byte Length
			System.arraycopy(m_pRecvBSData.byData, 0, byData, 0, 1);
			m_WeatherInfo.byIconLen = 	DBParser.ByteToInt(byData);
			log.debug(szTag+"Icon Length : " + m_WeatherInfo.byIconLen);
			
			if ( m_pRecvBSData.nDataLen < 1+ m_WeatherInfo.byIconLen)
				return false;
			
			// 2. string
			System.arraycopy(m_pRecvBSData.byData, somsom+1, szDst, 0, m_WeatherInfo.byIconLen);
			somsom += 1+m_WeatherInfo.byIconLen;
			m_WeatherInfo.szIcon = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"Icon : " + m_WeatherInfo.szIcon);		
			
			
			// 현재 날씨 상태
			// 3. byte Length
			if ( m_pRecvBSData.nDataLen < somsom+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
			somsom +=1;
			m_WeatherInfo.byConditionLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"Condition Length : " + m_WeatherInfo.byConditionLen);
			
			if ( m_pRecvBSData.nDataLen < somsom+ m_WeatherInfo.byConditionLen)
				return false;
			
			// 4. string
			System.arraycopy(m_pRecvBSData.byData, somsom, szDst, 0, m_WeatherInfo.byConditionLen);
			somsom += m_WeatherInfo.byConditionLen;
			m_WeatherInfo.szCondition = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			
			log.debug(szTag+"Condition : " + m_WeatherInfo.szCondition);
				
			// 현재 기온 정보
			// 5. byte Length
			if ( m_pRecvBSData.nDataLen < somsom+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
			somsom += 1;
			m_WeatherInfo.byTemperLen = DBParser.ByteToInt(byData);

			log.debug(szTag+"Temperature Length : " + m_WeatherInfo.byTemperLen);
			if ( m_pRecvBSData.nDataLen < somsom+m_WeatherInfo.byTemperLen)
				return false;
			
			// 6. String
			System.arraycopy(m_pRecvBSData.byData, somsom, szDst, 0, m_WeatherInfo.byTemperLen);
			somsom += m_WeatherInfo.byTemperLen;
			m_WeatherInfo.szTemper = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"Temperature : " + m_WeatherInfo.szTemper);
						
			// 현재 도시 정보
			// 7. byte Length			
			if ( m_pRecvBSData.nDataLen < somsom+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
			somsom += 1;
			m_WeatherInfo.byCityNameLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"CityName Length : " + m_WeatherInfo.byCityNameLen);

			if ( m_pRecvBSData.nDataLen < somsom+m_WeatherInfo.byCityNameLen)
				return false;
			
			//8. string
			System.arraycopy(m_pRecvBSData.byData, somsom, szDst, 0, m_WeatherInfo.byCityNameLen);
			somsom += m_WeatherInfo.byCityNameLen;
			m_WeatherInfo.szCityName = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"CityName : " + m_WeatherInfo.szCityName);
						
			
			// 현재 주(State) 정보
			// 9. byte Length
			if ( m_pRecvBSData.nDataLen < somsom+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
			somsom += 1;
			m_WeatherInfo.byStateNameLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"StateName Length : " + m_WeatherInfo.byStateNameLen);

			if ( m_pRecvBSData.nDataLen < somsom+m_WeatherInfo.byStateNameLen)
				return false;
			
			//10. string
			System.arraycopy(m_pRecvBSData.byData, somsom, szDst, 0, m_WeatherInfo.byStateNameLen);
			somsom += m_WeatherInfo.byStateNameLen;
			m_WeatherInfo.szSateName = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"StateName : " + m_WeatherInfo.szSateName);
			
			// 현재 국가 정보
			// 11. byte Length
			if ( m_pRecvBSData.nDataLen < somsom+1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
			somsom += 1;
			m_WeatherInfo.byCountryNameLen = DBParser.ByteToInt(byData);
			log.debug(szTag+"CountryNameLen Length : " + m_WeatherInfo.byCountryNameLen);

			if ( m_pRecvBSData.nDataLen < somsom+m_WeatherInfo.byCountryNameLen)
				return false;
			
			// 12. String
			System.arraycopy(m_pRecvBSData.byData, somsom, szDst, 0, m_WeatherInfo.byCountryNameLen);
			somsom += m_WeatherInfo.byCountryNameLen;
			m_WeatherInfo.szCountryName = DBParser.ByteToString(szDst);
			DBParser.memset(szDst, 1024*4);
			log.debug(szTag+"CountryName : " + m_WeatherInfo.szCountryName);
			
			// Unit Type
			if ( m_pRecvBSData.nDataLen < somsom + 1)
				return false;
			
			System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
			somsom += 1;
			m_WeatherInfo.byUnitType = DBParser.ByteToInt(byData);
			log.debug(szTag+"UnitType : " + m_WeatherInfo.byUnitType);					

			// DateNTimeNWeatherInfo에 설정
			mDateNTimeNWeatherInfo.setCityName(m_WeatherInfo.szCityName);
			// The state name is preferred. The country name is used only when the state name is
			// empty.
			if(m_WeatherInfo.szSateName.equals("")){
			    mDateNTimeNWeatherInfo.setCountryName(m_WeatherInfo.szCountryName);
			}else{
			    mDateNTimeNWeatherInfo.setCountryName(m_WeatherInfo.szSateName);
			}
			mDateNTimeNWeatherInfo.setIconFileName(m_WeatherInfo.szIcon);
			// Temperature info
			if(m_WeatherInfo.byUnitType == 0)
			{
				log.debug(szTag+"SetFahrenheit:true");
				mDateNTimeNWeatherInfo.setFahrenheit(true);
			}
			else
			{
				log.debug(szTag+"SetFahrenheit:false");
				mDateNTimeNWeatherInfo.setFahrenheit(false);
			}
			// parseInt throws on text that is not a plain integer, such as "72.5" or an empty
			// temperature. The catch below then runs with nResult already 1, so any exception
			// after a good reply also closes the BS link.
			int onan = Integer.parseInt(m_WeatherInfo.szTemper);
			log.debug(szTag+"MRX-10 szTemper:" + onan);
			log.debug(szTag+"Settings Temp Unit:" + mSystemSettings.IsFahrenheit());
			mDateNTimeNWeatherInfo.setTemperature(onan);

			mDateNTimeNWeatherInfo.setCurrentConditions(m_WeatherInfo.szCondition);

			// 긴급 메세지: Alert 개수 뒤에 각 Alert의 Length와 Message가 이어진다.
			{

				// Weather Alert
				// Count
				if ( m_pRecvBSData.nDataLen < somsom + 1)
					return false;
				
				System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
				somsom += 1;
				m_WeatherInfo.struWeatherAlert.byAlertCnt = DBParser.ByteToInt(byData);
				log.debug(szTag+"AlertCnt : " + m_WeatherInfo.struWeatherAlert.byAlertCnt);
				
				
				// "Weather Alert" goes only to the first status slot whose item is 16.
				if ( m_WeatherInfo.struWeatherAlert.byAlertCnt > 0 )
				{
					// 상태표시줄 긴급메세지 출력
					if ( m_nStatus1Item == 16 )
					{
						m_pStatusBarData.setStatusText(0, "Weather Alert");
					}
						
					else if ( m_nStatus2Item == 16 )
					{ 
						m_pStatusBarData.setStatusText(1, "Weather Alert");
					}
					else if ( m_nStatus3Item == 16 )
					{ 
						m_pStatusBarData.setStatusText(2, "Weather Alert");
					}
					else if ( m_nStatus4Item == 16 )
					{ 
						m_pStatusBarData.setStatusText(3, "Weather Alert");
					}
		    
				}
				
				for ( int i=0; i < m_WeatherInfo.struWeatherAlert.byAlertCnt; i++ )
				{
					ITCData.Weather_Alert tsAlert = new ITCData.Weather_Alert();
		    
					// Alert Message Length
					if ( m_pRecvBSData.nDataLen < somsom + 1)
						return false;
					
					System.arraycopy(m_pRecvBSData.byData, somsom, byData, 0, 1);
					somsom += 1;
					tsAlert.byAlertLen = DBParser.ByteToInt(byData);
					log.debug(szTag+"Alert Length : " + tsAlert.byAlertLen);
		    
					// Alert Message
					if ( m_pRecvBSData.nDataLen < somsom + tsAlert.byAlertLen)
						return false;
					
					System.arraycopy(m_pRecvBSData.byData, somsom, szDst, 0, tsAlert.byAlertLen);
					somsom += tsAlert.byAlertLen;
					tsAlert.szAlertMsg = DBParser.ByteToString(szDst);
					DBParser.memset(szDst, 1024*4);
					log.debug(szTag+"AlertMsg : " + tsAlert.szAlertMsg);
					
					m_WeatherInfo.struWeatherAlert.m_pArrWeatherAlert.add(tsAlert);
				}
				
				// Forecast info is requested only after the whole reply, alerts included, has
				// parsed.
				Set3DaysForecastInfo();
				return true;
			}	
		}

		catch(Exception e )
		{
			e.printStackTrace();
		}
		
		// This is reached only through the catch, since every other path has already returned.
		if ( nResult >0 )
			CloseBS();
		
		return false;
		
		
	}	
	
}
