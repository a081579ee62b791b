/*
 * Talks to one room's thermostats by sending command packets to a base station through the shared
 * TCCore controller and decoding its replies. Init builds the device ID list with the primary
 * device first, and SetTHZIndex picks which device later requests address. GetThzInfo sends a
 * query carrying room and device ID, then decodes the reply's fixed fields and its length-prefixed
 * tail into m_struMetaData. SetThzInfo builds a request from that same record, and the helper
 * setters change a field of it before calling SetThzInfo. Every exchange goes through SendToBS,
 * which leaves the reply in the shared m_pRecvBSData and counts only reply command 70 as success.
 */
package com.bratevo.tcandroid.module.thz;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class CThermostatManager {

	private static final Logger log = new Logger("CThermostatManager", Logger.Levels.DEBUG);

	/*
	*	Constant variable
	*/
	public static final int TIME_INTERVAL_RETRY_MS	= 1000;
	/**
	 * Used by SendToBS as the acknowledgement wait time for every request.
	 */
	public static final int TIME_COMM_TIMEOUT_MS	= 3000;
	public static final int TIME_PERIOD_REFRESH_MS	= 4000;

	/*
	*	public variable
	*/
	public TCCore m_pMain; // Main Controller

	// data for send and result
	public CTHZDataMap.Meta_Data_Thz m_struMetaData;
	/**
	 * Set in GetThzInfo to the same object as m_struMetaData whenever index 0 is current, so later
	 * edits to m_struMetaData also show through this field.
	 */
	public CTHZDataMap.Meta_Data_Thz m_struFirstMetaData;
	public CTHZDataMap.Module_Data_Thz m_struModuleData;
	/**
	 * Single reply buffer shared by every request; SendToBS overwrites it, and GetThzInfo and
	 * GetTHZReturn read whatever the last exchange left in it.
	 */
	ITCData.Recv_Bs_Data m_pRecvBSData;

	int m_nRoomID;
	public int m_nTotalTHZCnt ;

	public int m_nCurTHZIndex ;
	public int m_nCurTHZDeviceID ;

	String m_strRoomName;

	/**
	 * Result flag of the latest GetThzInfo call, read by StartTHZ to decide whether to retry.
	 */
	boolean bFailGetTHZInfo;

	/**
	 * Device IDs in addressing order, primary at index 0; it stays null until Init runs.
	 */
	ArrayList<Integer> m_arrDeviceID;

	/**
	 * Leaves m_pMain null, so Init must run before any method that sends to the base station.
	 */
	public CThermostatManager() {

		//Init Some Variables Here!
		m_pRecvBSData = new ITCData.Recv_Bs_Data();

		m_nRoomID = 0;
		m_nTotalTHZCnt = 0;
		m_nCurTHZIndex = 0;
		m_nCurTHZDeviceID = 0;
		m_strRoomName = "";

		m_struMetaData = new CTHZDataMap.Meta_Data_Thz();
		m_struFirstMetaData = new CTHZDataMap.Meta_Data_Thz();
		m_struModuleData = new CTHZDataMap.Module_Data_Thz();

		bFailGetTHZInfo = false;

		m_arrDeviceID = null;
	}

	/**
	 * The extra list is read only when it holds more than one entry, so a one-element list adds
	 * nothing. Entries equal to the primary ID are skipped, but other repeats are kept; for
	 * example primary 5 with extras [5, 7, 7] gives [5, 7, 7] and a total of 3.
	 */
	public void Init(int nRoomID, int nPrimaryDeviceID,  ArrayList<Integer> additionalDeviceID, String strRoomName ) {
		m_pMain = TCApp.getInstance().getTCCore();

		m_nRoomID = nRoomID;

		m_arrDeviceID = new ArrayList<>();
		log.print("[K21] [0] Thermostat DeviceID :" + nPrimaryDeviceID);
		m_arrDeviceID.add(nPrimaryDeviceID);

		if (additionalDeviceID.size() > 1) {
			for (int i = 0; i < additionalDeviceID.size(); i++) {
				int nDeviceID = additionalDeviceID.get(i);
				if (nDeviceID != nPrimaryDeviceID) {
					log.print("[K21] [" + m_arrDeviceID.size() + "] Thermostat DeviceID :" + nDeviceID);
					m_arrDeviceID.add(nDeviceID);
				}
			}
		}

		m_strRoomName = strRoomName;

		// The total count bounds SetTHZIndex, and index 0 is selected so the primary device is
		// current after Init.
		m_nTotalTHZCnt = m_arrDeviceID.size();

		SetTHZIndex(0);
	}

	public void SetTHZIndex(int nIndex) {
		// Only the upper bound is checked; a negative index reaches ArrayList.get, which throws.
		if (nIndex >= m_nTotalTHZCnt) {
			log.print("[K21] 68 SetTHZIndex Invalid Index :" + nIndex);
			return;
		}

		m_nCurTHZIndex = nIndex;
		m_nCurTHZDeviceID = m_arrDeviceID.get(nIndex);
		log.print("[K21] 37 CThermostatManager SetTHZIndex ["+nIndex+"] m_nCurTHZDeviceID :" + m_nCurTHZDeviceID );


	}

	/**
	 * Tries GetThzInfo at most twice and returns false only when both attempts fail; StopNoti is
	 * called on both outcomes.
	 */
	public boolean StartTHZ()
	{
		log.print("[K21] StartTHZ");

		
		log.print("StartTHZ() will call GetThzInfo first");
		GetThzInfo() ;
		
		if (bFailGetTHZInfo)
		{
			log.print("StartTHZ() will call GetThzInfo second");
			GetThzInfo() ;
			if (bFailGetTHZInfo)
			{
				m_pMain.StopNoti() ;
				log.print("[K21] Notification!!");
				return false ;
			}			
		}
		
		log.print("[K21] StopNoti");
		m_pMain.StopNoti() ;
		return true ;

	}

	/**
	 * Copies nDataLen bytes of byData into the outgoing packet; with null data only the length is
	 * set. Returns true only when the transport call succeeds and the reply command is 70.
	 */
	boolean SendToBS(int nCmd, byte[] byData, int nDataLen) {
		log.print("CThermostatManager::SendToBS() called");
		boolean bSentFinally = false;

		ITCData.Send_Bs_Data sSendBSData = new ITCData.Send_Bs_Data();

		// Set send data
		sSendBSData.nModuleFlag = 14;
		sSendBSData.nCmd = nCmd;

		if (byData != null) {
			System.arraycopy(byData, 0, sSendBSData.byData, 0, nDataLen);
		}
		sSendBSData.nDataLen = nDataLen;

		// set option
		sSendBSData.nPort = 0;
		sSendBSData.bWaitAck = true;
		// A transport result of -1 counts as failure; otherwise the reply now in m_pRecvBSData
		// decides the outcome by its command.
		sSendBSData.nWaitTime = TIME_COMM_TIMEOUT_MS;


		// send
		if (m_pMain.SendToBSByModule(sSendBSData, m_pRecvBSData) == -1) {
			// failed.
			log.print("SendToBSByModule() failed");

		} else	{
			// succeeded.
			if (70 == m_pRecvBSData.nCmd) {
				log.print("ACK OK");
				bSentFinally = true;
			} else {
				log.print("ACK FAIL");
			}
		}

		return bSentFinally;
	}
	
	/**
	 * Gives the command of the last reply, or 71 if ResetTHZReturn ran after it.
	 */
	public int GetTHZReturn()
	{
		log.print("CThermostatManager::GetTHZReturn, m_pRecvBSData.nCmd=" + m_pRecvBSData.nCmd );
		return m_pRecvBSData.nCmd ;
	}
	/**
	 * Marks the reply buffer with 71 so an old 70 is not mistaken for a new acknowledgement.
	 */
	public void ResetTHZReturn()
	{
		m_pRecvBSData.nCmd = 71 ;
	}
	
	public void SetEmergencyHeat()
	{
		log.print("[K21] CThermostatManager::SetEmergencyHeat");
		// Swaps 1 and 2; any other value is sent unchanged.
		if( 1 == m_struMetaData.nEmergencyHeat )
			m_struMetaData.nEmergencyHeat = 2;
		else if( 2 == m_struMetaData.nEmergencyHeat )
			m_struMetaData.nEmergencyHeat = 1;	

		SetThzInfo( 77 ) ;
	}
	
	public void SetFilterReset()
	{
		log.print("[K21] CThermostatManager::SetFilterReset");
		// XOR clears bit 0 only when it is set, for example 0x05 becomes 0x04. The request sent as
		// 83 carries fixed bytes, not this field.
		if( (m_struMetaData.nCheckIndicator & 0x01) > 0 )
			m_struMetaData.nCheckIndicator = (byte)(m_struMetaData.nCheckIndicator^0x01);	

		SetThzInfo( 83 ) ;
	}
	
	public void OperateFan()
	{
	}
	
	/**
	 * Sends command 72 with room and device ID, then decodes the reply into m_struMetaData and
	 * returns that same object. A failed send returns early with the record untouched; an
	 * exception while decoding leaves the fields read so far updated and still sets the failure
	 * flag.
	 */
	public CTHZDataMap.Meta_Data_Thz GetThzInfo()
	{
		log.print("CThermostatManager::GETThzInfo, Connecting");
		// Goes through the manager held by TCCore, not necessarily this instance.
		m_pMain.m_pTHZMng.ResetTHZReturn();
		log.print("[K21] -------------------------------> CThermostatManager::GetThzInfo");
		
		log.print("[K21] 150 GetThzInfo Start m_nCurTHZDeviceID:"+m_nCurTHZDeviceID);
		try
		{
			byte[] byData = new byte[8];
			byte[] byTemp = new byte[4];
			
			// Two-byte little-endian buffer reused for every signed 16-bit value below; each use
			// clears it, puts two bytes and reads the short at index 0.
			ByteBuffer buf = ByteBuffer.allocate(Short.SIZE /8);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			
			
			// Request payload is room ID in bytes 0 to 3 and current device ID in bytes 4 to 7,
			// both converted by DBParser.IntToByte.
			System.arraycopy(DBParser.IntToByte( m_nRoomID ), 0, byData, 0, 4); // Room ID
			byTemp = DBParser.IntToByte( m_nCurTHZDeviceID );
			System.arraycopy(byTemp, 0, byData, 4, 4);
			
			if (SendToBS( 72 , byData, 8) )
			{	// parse the meta data reply
				// Reply bytes 0 to 3 hold a device ID, which is only logged.
				System.arraycopy(m_pRecvBSData.byData, 0, byTemp, 0, 4); // Data에서 받아 오기
				

				
				int nDeviceID = DBParser.ByteToInt(byTemp);
				log.print("[K21]nDeviceID : "+nDeviceID);
				
				m_struMetaData.nClimateControlMode = m_pRecvBSData.byData[4];
				log.print("[K21]nClimateControlMode : "+m_struMetaData.nClimateControlMode);
				
				System.arraycopy(m_pRecvBSData.byData, 5, byTemp, 0, 4);
				
				// Bytes 5 to 8 are kept both as four separate enable flags and as one integer
				// built from the same four bytes.
				m_struMetaData.btIsEnable_Cool		= byTemp[0];
				m_struMetaData.btIsEnable_Heat		= byTemp[1];
				m_struMetaData.btIsEnable_Auto		= byTemp[2];
				m_struMetaData.btIsEnable_ControlOff= byTemp[3];
				m_struMetaData.nEnableClimateModeItems = DBParser.ByteToInt(byTemp);
				log.print("[K21]nEnableClimateModeItems : "+m_struMetaData.nEnableClimateModeItems);				
				
				log.print("[K21]nEnableClimateModeItems Cool : "+m_struMetaData.btIsEnable_Cool);
				log.print("[K21]nEnableClimateModeItems Heat : "+m_struMetaData.btIsEnable_Heat);
				log.print("[K21]nEnableClimateModeItems Auto : "+m_struMetaData.btIsEnable_Auto);
				log.print("[K21]nEnableClimateModeItems4 Off: "+m_struMetaData.btIsEnable_ControlOff);
				
				// Reply values 0 and 1 both select scale 0, where values are whole units; 2
				// selects scale 1, where values are tenths. Any other value keeps the previous
				// scale.
				byte btTmepScale = m_pRecvBSData.byData[9];
				if( btTmepScale == 0)
				{
					m_struMetaData.nTempScale = 0;
				}
				else if( 1 == btTmepScale )
				{
					m_struMetaData.nTempScale = 0;
				}
				else if( 2 == btTmepScale )
				{
					m_struMetaData.nTempScale = 1;
				}

				// Under scale 1 a raw 725 becomes 72.5; under scale 0 it stays 725.
				System.arraycopy(m_pRecvBSData.byData, 10, byTemp, 0, 4);
				int nTemp = DBParser.ByteToInt(byTemp);
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fCurrentTemp = nTemp;
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fCurrentTemp = nTemp * 0.1;//temp(/10)
				log.print("[K21]fCurrentTemp : "+m_struMetaData.fCurrentTemp);
				
				byte b1, b2;
				short shTemp;
				// Heat set point comes from bytes 14 and 15 as a signed little-endian short, so
				// 0xE1 0x00 gives 225, or 22.5 under scale 1.
				System.arraycopy( m_pRecvBSData.byData, 14, byTemp, 0, 2);
				b1 = byTemp[0];
				b2 = byTemp[1];
				buf.clear();
				buf.put(b1);
				buf.put(b2);
				shTemp = buf.getShort(0);
				
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fHeatSetPoint = shTemp;
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fHeatSetPoint = shTemp * 0.1;//temp(/10)
				
				// keep one decimal place
				nTemp = (int)(m_struMetaData.fHeatSetPoint * 10);
				// For example 21.57 gives 215 and then 21.5; the cast truncates, it does not
				// round.
				m_struMetaData.fHeatSetPoint = nTemp / 10.0;

				System.arraycopy( m_pRecvBSData.byData, 16, byTemp, 0, 2);
				b1 = byTemp[0];
				b2 = byTemp[1];
				buf.clear();
				buf.put(b1);
				buf.put(b2);
				shTemp = buf.getShort(0);

				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fCoolSetPoint = shTemp;
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fCoolSetPoint = shTemp * 0.1;//temp(/10)

				// keep one decimal place
				nTemp = (int)(m_struMetaData.fCoolSetPoint * 10);
				m_struMetaData.fCoolSetPoint = nTemp / 10.0;

				// Offsets 18, 20, 22 and 24 each give a two-byte value decoded with
				// DBParser.ByteToInt and scaled like the current temperature.
				System.arraycopy( m_pRecvBSData.byData, 18, byTemp, 0, 2);
				nTemp = DBParser.ByteToInt(byTemp);
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fOnlyHeatSetPoint = nTemp;
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fOnlyHeatSetPoint = nTemp * 0.1;//temp(/10)

				System.arraycopy( m_pRecvBSData.byData, 20, byTemp, 0, 2);
				nTemp = DBParser.ByteToInt(byTemp);
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fOnlyCoolSetPoint = nTemp;
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fOnlyCoolSetPoint = nTemp * 0.1;//temp(/10)


				System.arraycopy( m_pRecvBSData.byData, 22, byTemp, 0, 2);
				nTemp = DBParser.ByteToInt(byTemp);
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fHeatToLimit = nTemp;	
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fHeatToLimit = nTemp * 0.1;//temp(/10)


				System.arraycopy( m_pRecvBSData.byData, 24, byTemp, 0, 2);
				nTemp = DBParser.ByteToInt(byTemp);
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fCoolToLimit = nTemp;	
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fCoolToLimit = nTemp * 0.1;//temp(/10)


				// Bytes 26 to 30 are raw single-byte states copied as they stand.
				m_struMetaData.nCheckIndicator 			= m_pRecvBSData.byData[26];
				m_struMetaData.nFanMode					= m_pRecvBSData.byData[27];
				m_struMetaData.nProgramMode				= m_pRecvBSData.byData[28];
				
				m_struMetaData.nCurrentHVACState		= m_pRecvBSData.byData[29];
				log.print("[K21]nCurrentHVACState : "+m_struMetaData.nCurrentHVACState);
				m_struMetaData.nEmergencyHeat			= m_pRecvBSData.byData[30];

				// Each one-byte flag sets true on 1 and false on 0; any other value leaves the
				// previous boolean in place.
				byte btIsUseAuxOffset = m_pRecvBSData.byData[31];
				if( 0 == btIsUseAuxOffset )
					m_struMetaData.bIsUseAuxOffset = false;
				else if( 1 == btIsUseAuxOffset )
					m_struMetaData.bIsUseAuxOffset = true;
				
				m_struMetaData.nAuxOffset				= m_pRecvBSData.byData[32];

				// When override is on, fSetPoint is derived from the climate mode: mode 2 averages
				// heat 20.0 and cool 24.0 to 22.0, mode 1 takes the heat-only point, mode 0 the
				// cool-only point.
				byte btTempOverride = m_pRecvBSData.byData[33];
				if( 0 == btTempOverride )
					m_struMetaData.bTempOverride = false;
				else if( 1 == btTempOverride )
				{ 
					
					if( 2 == m_struMetaData.nClimateControlMode )
					{
						m_struMetaData.fSetPoint = (m_struMetaData.fHeatSetPoint + m_struMetaData.fCoolSetPoint)/2 ;
					}
					else if( 1 == m_struMetaData.nClimateControlMode )
						m_struMetaData.fSetPoint = m_struMetaData.fOnlyHeatSetPoint;
					else if(  0 == m_struMetaData.nClimateControlMode  )
						m_struMetaData.fSetPoint = m_struMetaData.fOnlyCoolSetPoint;

					m_struMetaData.bTempOverride = true;
				}
				
				
				m_struMetaData.nHoldForTimeHour			= m_pRecvBSData.byData[34];
				m_struMetaData.nHoldForTimeMinute		= m_pRecvBSData.byData[35];


				// This converts the 24-hour hold time to 12-hour form. 15 becomes 3 with flag 1,
				// 24 becomes 12 with flag 0, 12 stays 12 with flag 1, and 0 to 11 get flag 0.
				// SetThzInfo reverses this.
				if( 12 < m_struMetaData.nHoldForTimeHour )
				{
					if( 24 == m_struMetaData.nHoldForTimeHour )
						m_struMetaData.nHoldForTimeAmPm = 0;
					else
						m_struMetaData.nHoldForTimeAmPm = 1;
					m_struMetaData.nHoldForTimeHour -= 12;
				}
				else if ( 12 == m_struMetaData.nHoldForTimeHour ) {
					m_struMetaData.nHoldForTimeAmPm = 1;
				}
				else
				{
					m_struMetaData.nHoldForTimeAmPm = 0;
				}

				// Bytes 36 to 41 are single values; the user gap byte follows the same scale rule,
				// so 5 becomes 0.5 under scale 1.
				m_struMetaData.nPeriod					= m_pRecvBSData.byData[36];

				byte btAutoMode = m_pRecvBSData.byData[37];
				if( 0 == btAutoMode )
					m_struMetaData.bAutoMode = false;
				else if( 1 == btAutoMode )
					m_struMetaData.bAutoMode = true;

				byte byUserGap = m_pRecvBSData.byData[38];
				
				if( 0 == m_struMetaData.nTempScale )
					m_struMetaData.fUserGap = byUserGap * 1.0;
				else if( 1 == m_struMetaData.nTempScale )
					m_struMetaData.fUserGap = byUserGap * 0.1;//temp(/10)

				byte btCompressorProtection = m_pRecvBSData.byData[39];
				if( 0 == btCompressorProtection )
					m_struMetaData.bCompressorProtection = false;
				else if( 1 == btCompressorProtection )
					m_struMetaData.bCompressorProtection = true;
				
				log.print("[K21]bCompressorProtection : "+m_struMetaData.bCompressorProtection);

				byte btOperComport = m_pRecvBSData.byData[40];
				if( 0 == btOperComport )
					m_struMetaData.bOperComport	= false;
				else if( 1 == btOperComport )
					m_struMetaData.bOperComport	= true;

				m_struMetaData.nFilterReminder			= m_pRecvBSData.byData[41];

				m_struMetaData.nTHZSensorNameLen		= m_pRecvBSData.byData[42];

				// From offset 43 the reply is variable length, and nCnt tracks the read position.
				// For example a sensor name length of 5 at byte 42 puts the name at 43 to 47 and
				// the wired-sensor length at 48.
				int nCnt = 43;
				int i = 0;
				if( 0 != m_struMetaData.nTHZSensorNameLen )
				{
					byte[] byResult = new byte[256];
					for( i = 0; i < m_struMetaData.nTHZSensorNameLen; i++ )
					{
						byResult[i] += m_pRecvBSData.byData[nCnt+i];
					}

					m_struMetaData.nTHZSensorName = new String(byResult,0,m_struMetaData.nTHZSensorNameLen);
					// The decoded name drops its last character, so a length of 5 yields at most
					// four characters.
					m_struMetaData.nTHZSensorName = m_struMetaData.nTHZSensorName.substring(0, m_struMetaData.nTHZSensorName.length()-1);
					nCnt += m_struMetaData.nTHZSensorNameLen ;
				}

				// The wired sensor's two-byte temperature follows its name only when the name
				// length is nonzero; with length 0 nothing more is read for it.
				m_struMetaData.nWiredSensorNameLen 		= m_pRecvBSData.byData[nCnt];
				nCnt++;
				byte[] byResult = new byte[256];
				
				if( 0 == m_struMetaData.nWiredSensorNameLen )
				{
					//버퍼 밀어주기 안해도 대.
				}
				else
				{
					for( i = 0; i < m_struMetaData.nWiredSensorNameLen; i++ )
					{
						byResult[i] += m_pRecvBSData.byData[nCnt+i];
					}

					m_struMetaData.nWiredSensorName = new String(byResult,0,m_struMetaData.nWiredSensorNameLen);
					m_struMetaData.nWiredSensorName = m_struMetaData.nWiredSensorName.substring(0, m_struMetaData.nWiredSensorName.length()-1);
										
					nCnt += m_struMetaData.nWiredSensorNameLen;

					byte byWiredSensorTempByte1, byWiredSensorTempByte2;
					short shWiredSensorTemp;
					byWiredSensorTempByte1 = m_pRecvBSData.byData[nCnt] ;
					byWiredSensorTempByte2 = m_pRecvBSData.byData[nCnt+1] ;
					nCnt += 2;
					buf.clear();
					buf.put(byWiredSensorTempByte1);
					buf.put(byWiredSensorTempByte2);
					shWiredSensorTemp = buf.getShort(0);
					m_struMetaData.fWiredSensorTemp = shWiredSensorTemp * 0.1;//temp(/10)
				}
				
				
				// Only one name and one two-byte temperature are read when the sensor count is
				// nonzero, whatever the count is.
				m_struMetaData.nNumOfWirelessSensor 	= m_pRecvBSData.byData[nCnt];
				nCnt++;
				if( 0 != m_struMetaData.nNumOfWirelessSensor )
				{
					byte byWirelessSensorNameLen = m_pRecvBSData.byData[nCnt];
					nCnt++;

					m_struMetaData.nWirelessSensorNameLen = byWirelessSensorNameLen;
					byResult = new byte[256];
					for( i = 0; i < byWirelessSensorNameLen; i++ )
					{
						byResult[i] += m_pRecvBSData.byData[nCnt+i];
					}
					String strName = new String(byResult,0,byWirelessSensorNameLen);;
					// Unlike the other names, this one keeps its full length.
					m_struMetaData.nWirelessSensorName = strName.substring(0, byWirelessSensorNameLen);


					nCnt += byWirelessSensorNameLen;

					System.arraycopy(m_pRecvBSData.byData, nCnt, byTemp, 0, 2);
					nCnt += 2;
					buf.clear();
					buf.put(byTemp[0]);
					buf.put(byTemp[1]);
					nTemp = buf.getShort(0);
					m_struMetaData.fWirelessSensorTemp = nTemp * 0.1;//temp(/10)


				}


				// The two-byte local web temperature is present only when this flag byte is 1.
				byte btIsUseLocalWebTemp = m_pRecvBSData.byData[nCnt];
				nCnt++;
				if( 0 == btIsUseLocalWebTemp )
					m_struMetaData.bIsUseLocalWebTemp = false;
				else if( 1 == btIsUseLocalWebTemp )
					m_struMetaData.bIsUseLocalWebTemp = true;


				if( m_struMetaData.bIsUseLocalWebTemp )
				{
					System.arraycopy(m_pRecvBSData.byData, nCnt, byTemp, 0, 2);
					
					byte byLocalWebByte1, byLocalWebByte2;
					short shLocalWebTemp;
					ByteBuffer byBuffer = ByteBuffer.allocate(Integer.SIZE/8);
					byLocalWebByte1 = byTemp[0];
					byLocalWebByte2 = byTemp[1];
					byBuffer.order(ByteOrder.LITTLE_ENDIAN);
					byBuffer.clear();
					byBuffer.put(byLocalWebByte1);
					byBuffer.put(byLocalWebByte2);
					shLocalWebTemp	= byBuffer.getShort(0);
					
					nCnt += 2;

					m_struMetaData.fLocalWebTemp = shLocalWebTemp * 0.1;//temp(/10)
					
					log.print("624 [CTermostatManager:GetThzInfo][K21-1] fLocalWebTemp: "+ m_struMetaData.fLocalWebTemp );

				}

				// Model name, room name and temperature-average sensor name each use a length
				// byte, then that many bytes; the trim is skipped for an empty result.
				m_struMetaData.nModelNameLen  	= m_pRecvBSData.byData[nCnt];
				nCnt++;
				byResult = new byte[256];
				for( i = 0; i < m_struMetaData.nModelNameLen; i++ )
				{
					byResult[i] += m_pRecvBSData.byData[nCnt+i];
				}
				m_struMetaData.nModelName = new String(byResult,0,m_struMetaData.nModelNameLen);
				if( 0 < m_struMetaData.nModelName.length() )
					m_struMetaData.nModelName = m_struMetaData.nModelName.substring(0, m_struMetaData.nModelName.length()-1);
										
				nCnt += m_struMetaData.nModelNameLen;

	

				// Room name
				m_struMetaData.nRoomNameLen  	= m_pRecvBSData.byData[nCnt];
				nCnt++;
				byResult = new byte[256];
				for( i = 0; i < m_struMetaData.nRoomNameLen; i++ )
				{
					byResult[i] += m_pRecvBSData.byData[nCnt+i];
				}
				m_struMetaData.nRoomName = new String(byResult,0,m_struMetaData.nRoomNameLen);
				if( 0 < m_struMetaData.nRoomName.length() )
					m_struMetaData.nRoomName = m_struMetaData.nRoomName.substring(0, m_struMetaData.nRoomName.length()-1);
										
				nCnt += m_struMetaData.nRoomNameLen;

				// A one-byte signal strength sits between the room name and the next name.
				m_struMetaData.nZBSigStrength			= m_pRecvBSData.byData[nCnt];
				nCnt++;

				m_struMetaData.nTempAvgSensorNameLen = m_pRecvBSData.byData[nCnt];
				nCnt++;

				byResult = new byte[256];
				for( i = 0; i < m_struMetaData.nTempAvgSensorNameLen; i++ )
				{
					byResult[i] += m_pRecvBSData.byData[nCnt+i];
				}
				m_struMetaData.nTempAvgSensorName = new String(byResult,0,m_struMetaData.nTempAvgSensorNameLen);
				if( 0 < m_struMetaData.nTempAvgSensorName.length() )
					m_struMetaData.nTempAvgSensorName = m_struMetaData.nTempAvgSensorName.substring(0, m_struMetaData.nTempAvgSensorName.length()-1);
				nCnt += m_struMetaData.nTempAvgSensorNameLen;

				m_struMetaData.nWirelessSensorSigStrength = m_pRecvBSData.byData[nCnt];
				nCnt++;

				// Eight address bytes, then four and four version bytes, advance nCnt by 16 in
				// total.
				for( i = 0; i < 8; i++ , nCnt++)
				{
					m_struMetaData.nZBMacAddr[i] = m_pRecvBSData.byData[nCnt];
				}
				String.format("%02x:%02x:%02x:%02x:%02x:%02x:%02x:%02x", 
					m_struMetaData.nZBMacAddr[0],m_struMetaData.nZBMacAddr[1],m_struMetaData.nZBMacAddr[2],m_struMetaData.nZBMacAddr[3],
					m_struMetaData.nZBMacAddr[4],m_struMetaData.nZBMacAddr[5],m_struMetaData.nZBMacAddr[6],m_struMetaData.nZBMacAddr[7]);


				for( i = 0; i < 4; i++, nCnt++)
				{
					m_struMetaData.nFirmVer[i] = m_pRecvBSData.byData[nCnt];	
				}
				String.format("%d:%d:%d:%d", 
					m_struMetaData.nFirmVer[0],m_struMetaData.nFirmVer[1],m_struMetaData.nFirmVer[2],m_struMetaData.nFirmVer[3]);
				
				for( i = 0; i < 4; i++, nCnt++)
				{
					m_struMetaData.nZBVer[i] = m_pRecvBSData.byData[nCnt];
				}
				String.format("%d:%d:%d:%d", 
					m_struMetaData.nZBVer[0],m_struMetaData.nZBVer[1],m_struMetaData.nZBVer[2],m_struMetaData.nZBVer[3]);


				// Onboard temperature is always read as tenths, whatever the scale.
				System.arraycopy(m_pRecvBSData.byData, nCnt, byTemp, 0, 2);
				nTemp = DBParser.ByteToInt(byTemp);
				nCnt += 2;
				m_struMetaData.fOnboardSensorTemp = nTemp * 0.1;//temp(/10)
				



				// The tail ends with the primary sensor byte, the first flag and a four-byte zip
				// code.
				m_struMetaData.nPrimarySensor		= m_pRecvBSData.byData[nCnt];
				nCnt++;
				byte btIsFirst = m_pRecvBSData.byData[nCnt];
				nCnt++;
				if( 0 == btIsFirst )
					m_struMetaData.bFirst = false;
				else if( 1 == btIsFirst )
					m_struMetaData.bFirst = true;

				System.arraycopy(m_pRecvBSData.byData, nCnt, byTemp, 0, 4);
				
				int nZipCode = DBParser.ByteToInt(byTemp);

				m_struMetaData.iZipcode	 = nZipCode;
				

				// Set only after the whole reply decoded without an exception.
				bFailGetTHZInfo = false;
			}
			else
			{
				// Returns before the index-0 aliasing below, so m_struFirstMetaData is not rebound
				// on a failed send.
				bFailGetTHZInfo = true;
				return m_struMetaData;
			}
		}
		catch (Exception e)
		{
			// Any exception during decoding, such as an index beyond the reply buffer, lands here
			// and counts as failure.
			log.print("[K21] 177 GetThzInfo  Exception");
			e.printStackTrace();
			bFailGetTHZInfo = true;
		}


		// Rebinds the first-device record to the live object rather than taking a snapshot.
		if( 0 == m_nCurTHZIndex )
		{
			m_struFirstMetaData = m_struMetaData;
			log.print("[K21] m_struMetaData : "+m_struMetaData.nModelName);
			log.print("[K21] m_struFirstMetaData : "+m_struFirstMetaData.nModelName);
		}	
		
		return m_struMetaData;
	}

	
	/**
	 * Builds a request from m_struMetaData for the given command and returns true only when
	 * SendToBS gets the 70 reply. Some commands are rewritten to 81 with a fixed prefix before
	 * sending.
	 */
	public boolean SetThzInfo(int nCmd)
	{
		log.print("[K21]  ");		
		log.print("[K21] 517 ======================================> SetThzInfo Start nCmd:"+nCmd);

		try
		{
			byte[] byData		= new byte[20];			
			
			int nTemp = 0;
			short sTemp = 0;
			int nLength = 0;

			// Every request starts with the same 8-byte header as GetThzInfo, so command data
			// begins at byte 8.
			System.arraycopy(DBParser.IntToByte( m_nRoomID ), 0, byData, 0, 4); // Room ID

			System.arraycopy(DBParser.IntToByte( m_nCurTHZDeviceID ), 0, byData, 4, 4);
	
			// nLength counts the header too, so a single data byte gives 9 and the default case
			// sends the header alone with nCmd unchanged.
			switch( nCmd ){			
			case 79:							// Fan				
				byData[8] = m_struMetaData.nFanMode;	
				nLength = 9;
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_FAN_MODE:"+m_struMetaData.nFanMode);
				break;
				
				
			case 82:							// Program
				// Mode 3 adds the hold time as bytes 14 and 15, giving 16 bytes instead of 14.
				if( 3 == m_struMetaData.nProgramMode)
				{
					byData[8] = 6;
					byData[9] = 0;
					byData[10] = -4;		// 0xFC 
					byData[11] = 35;		// 0x23
					byData[12] = 0;
					byData[13] = m_struMetaData.nProgramMode;

					// Turns the 12-hour form back into 24-hour: hour 3 with flag 1 gives 15, hour
					// 12 with flag 0 gives 24, and hour 12 with flag 1 stays 12.
					byData[14] = (byte)(12 == m_struMetaData.nHoldForTimeHour ? 24 - m_struMetaData.nHoldForTimeAmPm*12 : m_struMetaData.nHoldForTimeHour + m_struMetaData.nHoldForTimeAmPm*12);
					byData[15] = m_struMetaData.nHoldForTimeMinute;
					nLength = 16;

					log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_PROG_MODE PROGRAM_HOLDFORTIME:"+byData[14]+":"+byData[15]);
				}
				else
				{
					byData[8] = 4;
					byData[9] = 0;
					byData[10] = -4;		// 0xFC 
					byData[11] = 35;		// 0x23
					byData[12] = 0;
					byData[13] = m_struMetaData.nProgramMode;
					nLength = 14;

					log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_PROG_MODE:"+m_struMetaData.nProgramMode);
				}
				nCmd = 81;
				break;				
			case 80:							// Temp override
				// With override off only one zero byte is sent under command 80; with override on
				// the request is rewritten to 81 with set points attached.
				if(false == m_struMetaData.bTempOverride )
				{
					byData[8] = 0;
					nLength = 9;
				}
				else if( true == m_struMetaData.bTempOverride )
				{
					byData[8] = 9;
					byData[9] = 0;
					byData[10] = -5;		// 0xFB 
					byData[11] = 35;		// 0x23
					byData[12] = 0;
					byData[13] = 1;

					// Bytes 15 to 18 hold the heat and cool targets, with zeros in the slot the
					// mode does not use.
					byData[14] = m_struMetaData.nClimateControlMode;

					switch( m_struMetaData.nClimateControlMode )
					{
					case 0:			// Only Cool

						byData[15] = 0;
						byData[16] = 0;
						if( 0 == m_struMetaData.nTempScale )
							nTemp = (int)m_struMetaData.fOnlyCoolSetPoint;
						else if( 1 == m_struMetaData.nTempScale )
							nTemp = (int)(m_struMetaData.fOnlyCoolSetPoint*10);

						// Targets go low byte first; scale 1 multiplies by 10 and truncates, so
						// 22.56 becomes 225 and is sent as 0xE1 0x00.
						byData[17] = (byte)( nTemp & 0xff );  
						byData[18] = (byte)( (nTemp >> 8 ) & 0xff );
						log.print("[K21] 517 SetThzInfo Only Cool To Temp:"+(byData[17] | byData[18] << 8));
						break;
					case 1:			// Only Heat
						if( 0 == m_struMetaData.nTempScale )
							nTemp = (int)m_struMetaData.fOnlyHeatSetPoint;
						else if( 1 == m_struMetaData.nTempScale )
							nTemp = (int)(m_struMetaData.fOnlyHeatSetPoint*10);

						byData[15] = (byte)( nTemp & 0xff );  
						byData[16] = (byte)( (nTemp >> 8 ) & 0xff );
						log.print("[K21] 517 SetThzInfo Only Heat To Temp:"+(byData[15] | byData[16] << 8));
						byData[17] = 0;
						byData[18] = 0;
						break;
					case 2:			// Auto

						if( 0 == m_struMetaData.nTempScale )
							nTemp = (int)m_struMetaData.fHeatSetPoint;	
						else if( 1 == m_struMetaData.nTempScale )
							nTemp = (int)(m_struMetaData.fHeatSetPoint*10);

						byData[15] = (byte)( nTemp & 0xff );  
						byData[16] = (byte)( (nTemp >> 8 ) & 0xff );

						log.print("[K21] 517 SetThzInfo Only Heat To Temp:"+(byData[15] | byData[16] << 8));

						if( 0 == m_struMetaData.nTempScale )
							nTemp = (int)m_struMetaData.fCoolSetPoint;
						else if( 1 == m_struMetaData.nTempScale )
							nTemp = (int)(m_struMetaData.fCoolSetPoint*10);

						byData[17] = (byte)( nTemp & 0xff );  
						byData[18] = (byte)( (nTemp >> 8 ) & 0xff );

						log.print("[K21] 517 SetThzInfo Only Cool To Temp:"+(byData[17] | byData[18] << 8));
						break;
					}
					nLength = 19;
					nCmd = 81;

				}
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_TEMP_OVERRIDE:"+m_struMetaData.bTempOverride);
				break;

			case 73:				// Climate
				byData[8] = m_struMetaData.nClimateControlMode;
				nLength = 9;
				break;				
			// Heat-only point in mode 1, auto heat point in mode 2; in any other mode, or an
			// unknown scale, 0 is sent.
			case 75:						// Heat Set Point
				sTemp = 0;

				if( 0 == m_struMetaData.nTempScale )
				{
					if( 1 == m_struMetaData.nClimateControlMode )	//Heat
						sTemp = (short)m_struMetaData.fOnlyHeatSetPoint;
					else if( 2 == m_struMetaData.nClimateControlMode )	//Auto
						sTemp = (short)m_struMetaData.fHeatSetPoint;
				}
				else if( 1 == m_struMetaData.nTempScale )
				{
					if( 1 == m_struMetaData.nClimateControlMode )	//Heat
						sTemp = (short)( m_struMetaData.fOnlyHeatSetPoint*10 );
					else if( 2 == m_struMetaData.nClimateControlMode )	//Auto
						sTemp = (short)( m_struMetaData.fHeatSetPoint*10 );
				}
				byData[8] = (byte)( sTemp & 0xff );
				byData[9] = (byte)( ( sTemp >> 8 ) & 0xff );
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_HEAT_TO_TEMP:"+sTemp );
				nLength = 10;
				break;

			// Cool-only point in mode 0, auto cool point in mode 2; otherwise 0 is sent.
			case 76:						// Cool Set Point
				sTemp = 0;
				if( 0 == m_struMetaData.nTempScale )
				{
					if( 0 == m_struMetaData.nClimateControlMode )	//Cool
						sTemp = (short)m_struMetaData.fOnlyCoolSetPoint;
					else if( 2 == m_struMetaData.nClimateControlMode )	//Auto
						sTemp = (short)m_struMetaData.fCoolSetPoint;
				}
				else if( 1 == m_struMetaData.nTempScale )
				{
					if( 0 == m_struMetaData.nClimateControlMode )	//Cool
						sTemp = (short)( m_struMetaData.fOnlyCoolSetPoint*10 );
					else if( 2 == m_struMetaData.nClimateControlMode )	//Auto
						sTemp = (short)( m_struMetaData.fCoolSetPoint*10 );
				}
				byData[8] = (byte)( sTemp & 0xff );
				byData[9] = (byte)(( sTemp >> 8) & 0xff);
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_COOL_TO_TEMP:"+sTemp );
				nLength = 10;
				break;				
			// Commands 77 and 78 send their byte as stored; the callers change it first.
			case 77:					// Emergency
				byData[8] = m_struMetaData.nEmergencyHeat;
				nLength = 9;
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_EMERGENCY_STATE:"+m_struMetaData.nEmergencyHeat);
				break;				
			case 78:					// Aux Offset
				byData[8] = m_struMetaData.nAuxOffset;
				nLength = 9;
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_AUX_OFFSET_VALUE:"+m_struMetaData.nAuxOffset);
				break;				

			// Commands 83 and 84 carry only fixed bytes and are sent as 81.
			case 83:
				byData[8] = 3;
				byData[9] = 0;
				byData[10] = -3;		// 0xFD 
				byData[11] = 35;		// 0x23
				byData[12] = 0;
				nCmd = 81;
				nLength = 13;
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_SET_FILTER_CHANGE");
				break;
			case 84:
				byData[8] = 3;
				byData[9] = 0;
				byData[10] = -2;		// 0xFE 
				byData[11] = 35;		// 0x23
				byData[12] = 0;
				nCmd = 81;
				nLength = 13;
				log.print("[K21] 517 SetThzInfo URC_THERMO_CMD_CHECK_WIRELESS");
				break;
			default:
				nLength = 8;
				break;
			}
			
			// wait when macro working.
			while (m_pMain.IsWorkMacro()) DBParser.ThreadSleep(10);

			// Sending waits until no macro is running, polling every 10 ms with no limit, and then
			// calls WaitSendToBS with 2000.
			m_pMain.WaitSendToBS( 2000 );
				if( false == SendToBS(nCmd, byData, nLength) )
				{
					log.print("[K21] 558 SetThzInfo Fail Send Again nCmd:" +nCmd)	;					
					return false;
				}
			}
		catch (Exception e)
		{
			// An exception while building or sending gives false, the same as a failed send.
			log.print("[K21] 627 SetThzInfo Exception");
			e.printStackTrace();
			return false;
		}
		log.print("[K21] 859 ======================================> SetThzInfo End");
		return true;
	}



}
