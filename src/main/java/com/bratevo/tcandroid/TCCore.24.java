package com.bratevo.tcandroid;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateNTimeNWeatherInfo;
import com.bratevo.tcandroid.data.ForcastInfo;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.StatusBarData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.utils.Logger;
import java.util.List;
import java.util.TimeZone;

public class TCCore {
	private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	public int m_nAlarmState;
	public byte[] m_byButtonState = new byte[1];
	public DBParser mDBParser = null;
	public DateNTimeNWeatherInfo mDateNTimeNWeatherInfo = null;
	public ITCData.Recv_Bs_Data m_pRecvBSData = null;
	public ITCData.StatusBarItem m_pStatus = null;
	public StatusBarData m_pStatusBarData = null;
	public int m_nStatus1Item = -1;
	public int m_nStatus2Item = -1;
	public int m_nStatus3Item = -1;
	public int m_nStatus4Item = -1;
	public long m_dwBS_IP;
	public boolean m_bSearchBS;
	boolean m_bNetworkConnect;
	public int m_nRunRoomID;
	public int m_nDisconnectCnt;

	public enum FlagMacro {
		BUSY_MACRO,
		BUSY_MACRO_REMOTE,
		SEND_BTN_STATE,
		SCENE_ACTION,
		IS_REQUEST
	}

	/**
	 * Requests the forecast and rebuilds day3 from the reply. Returns true only when every
	 * announced day is parsed.
	 */
	private boolean Set3DaysForecastInfo() {
		int nResult = 0;
		try {
			log.debug( "==========================================================");
			log.I("[Set3DaysForecastInfo] Thread Start");
			log.debug( "==========================================================");
			nResult = this.SendToBS(4081, new byte[0], 0, true, 3000);
			if (1 == nResult) {
				log.I("nDataLen : " + m_pRecvBSData.nDataLen + " Cmd:" + m_pRecvBSData.nCmd);
				// Byte 0 is not read; byte 1 holds the day count and the day records start at byte
				// 2.
				if (m_pRecvBSData.nDataLen < 2 || m_pRecvBSData.byData.length < 2) {
					return false;
				}
				// Cleared before parsing, so a failure partway through leaves only the days parsed
				// so far.
				this.mDateNTimeNWeatherInfo.day3.clear();
				// A signed byte: a negative count skips the loop and yields an empty list with a
				// true result.
				int day_cnt = this.m_pRecvBSData.byData[1];
				log.I("forecast dayNum : " + day_cnt);
				int iTemp = 2;
				for (int i = 0; i < day_cnt; i++) {
					ForcastInfo day = new ForcastInfo();
					int i2 = iTemp + 1;
					// This also proves that iTemp, the day-number byte just before it, is in
					// range.
					if (!hasRecvField(i2)) {
						log.e("[Set3DaysForecastInfo] invalid week day field");
						return false;
					}
					day.byNthDay = this.m_pRecvBSData.byData[iTemp];
					log.debug( "날짜순번 : " + ((int) day.byNthDay));
					int i3 = i2 + 1;
					byte[] strWeekDay = new byte[this.m_pRecvBSData.byData[i2]];
					System.arraycopy(this.m_pRecvBSData.byData, i3, strWeekDay, 0, strWeekDay.length);
					int iTemp2 = strWeekDay.length + i3;
					day.setWeekDay(DBParser.ByteToString(strWeekDay));
					log.I("day.strWeekDay : " + day.strWeekDay);
					int i4 = iTemp2 + 1;
					if (!hasRecvField(iTemp2)) {
						log.e("[Set3DaysForecastInfo] invalid icon field");
						return false;
					}
					byte[] strFileName = new byte[this.m_pRecvBSData.byData[iTemp2]];
					System.arraycopy(this.m_pRecvBSData.byData, i4, strFileName, 0, strFileName.length);
					int iTemp3 = strFileName.length + i4;
					day.setIconFileName(DBParser.ByteToString(strFileName));
					log.debug( "ICON Name : " + day.strIconFileName);
					int i5 = iTemp3 + 1;
					if (!hasRecvField(iTemp3)) {
						log.e("[Set3DaysForecastInfo] invalid info field");
						return false;
					}
					byte[] strInfo = new byte[this.m_pRecvBSData.byData[iTemp3]];
					System.arraycopy(this.m_pRecvBSData.byData, i5, strInfo, 0, strInfo.length);
					int iTemp4 = strInfo.length + i5;
					log.debug( "기상정보 : " + DBParser.ByteToString(strInfo));
					// optional fields: an empty length leaves the value as ""
					String strHigh = "";
					int i6 = iTemp4 + 1;
					if (!hasRecvField(iTemp4)) {
						log.e("[Set3DaysForecastInfo] invalid high temperature field");
						return false;
					}
					byte[] strTempHigh = new byte[this.m_pRecvBSData.byData[iTemp4]];
					if (strTempHigh.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i6, strTempHigh, 0, strTempHigh.length);
						i6 += strTempHigh.length;
						strHigh = DBParser.ByteToString(strTempHigh);
					}
					log.debug( " 최고온도(화씨) : " + strHigh);
					String strLow = "";
					int i7 = i6 + 1;
					if (!hasRecvField(i6)) {
						log.e("[Set3DaysForecastInfo] invalid low temperature field");
						return false;
					}
					byte[] strTempLow = new byte[this.m_pRecvBSData.byData[i6]];
					if (strTempLow.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i7, strTempLow, 0, strTempLow.length);
						i7 += strTempLow.length;
						strLow = DBParser.ByteToString(strTempLow);
					}
					log.debug( "최저온도(화씨) : " + strLow);
					String strHighC = "";
					int i8 = i7 + 1;
					if (!hasRecvField(i7)) {
						log.e("[Set3DaysForecastInfo] invalid high temperature(C) field");
						return false;
					}
					byte[] strTempCH = new byte[this.m_pRecvBSData.byData[i7]];
					if (strTempCH.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i8, strTempCH, 0, strTempCH.length);
						i8 += strTempCH.length;
						strHighC = DBParser.ByteToString(strTempCH);
					}
					log.debug( "최고온도(섭씨) : " + strHighC);
					String strLowC = "";
					int i9 = i8 + 1;
					if (!hasRecvField(i8)) {
						log.e("[Set3DaysForecastInfo] invalid low temperature(C) field");
						return false;
					}
					byte[] strTempCL = new byte[this.m_pRecvBSData.byData[i8]];
					if (strTempCL.length > 0) {
						System.arraycopy(this.m_pRecvBSData.byData, i9, strTempCL, 0, strTempCL.length);
						i9 += strTempCL.length;
						strLowC = DBParser.ByteToString(strTempCL);
					}
					log.debug( "최저온도(섭씨) : " + strLowC);
					day.setTem(strLow, strHigh, true);
					day.setTem(strLowC, strHighC, false);
					log.debug( String.format("온도(F) : %s - %s", day.strLTemp, day.strHTemp));
					log.debug( String.format(" 온도(C) : %s - %s", day.strLTempC, day.strHTempC));
					int i10 = i9 + 1;
					if (!hasRecvField(i9)) {
						log.e("[Set3DaysForecastInfo] invalid html field");
						return false;
					}
					byte[] strHtmlFileName = new byte[this.m_pRecvBSData.byData[i9]];
					System.arraycopy(this.m_pRecvBSData.byData, i10, strHtmlFileName, 0, strHtmlFileName.length);
					iTemp = i10 + strHtmlFileName.length;
					log.debug( "-------------");
					// The day number is used as the list insertion index. It must not exceed the
					// number of days already added, or the exception path returns false.
					this.mDateNTimeNWeatherInfo.day3.add(day.byNthDay, day);
				}
				return true;
			}
			log.I("[Set3DaysForecastInfo] - Send Fail");
			// Only results other than 0 and 1 close the connection here. Field validation failures
			// above return without closing it.
			if (nResult > 0) {
				log.print( "[Set3DaysForecastInfo] CloseBS()");
				this.CloseBS();
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			// Reached on any thrown exception, including one after a successful send, so the
			// connection is closed then as well.
			if (nResult > 0) {
				this.CloseBS();
			}
			return false;
		}
	}

	/**
	 * Checks one length-prefixed field: the byte at nLenPos is the length, and that many bytes
	 * must follow it within the received data.
	 */
	private boolean hasRecvField(int nLenPos) {
		// Bounded by both the declared length and the array size, so a short array or an
		// overstated nDataLen cannot push a read past the real data.
		long nDataLen = Math.min(this.m_pRecvBSData.nDataLen, this.m_pRecvBSData.byData.length);
		if (nLenPos < 0 || nLenPos >= nDataLen) {
			return false;
		}
		int nLen = this.m_pRecvBSData.byData[nLenPos];
		// The length byte is signed, so values 0x80 and above come out negative and are rejected.
		// Example: nLenPos 10 with 15 usable bytes allows a length of at most 4 (bytes 11 to 14).
		return nLen >= 0 && nLen <= nDataLen - nLenPos - 1;
	}

	/**
	 * Syncs time and time zone only while connected and idle. Searching for the base station or a
	 * protect event skips the whole sync.
	 */
	private void GetSyncTime() {
		try {
			log.print( "[GetSyncTime] Start GetSyncTime()");
			if (this.m_bSearchBS) {
				log.print( "[GetSyncTime] m_bSearchBS == true");
				return;
			}

			if(isProtectEvent()){
				log.print("[GetSyncTime] isProtectEvent() == true");
				return;
			}

			boolean bWorkMacro = IsWorkMacro();
			boolean bNetworkBusy = IsNetworkBusy();
			if (m_bNetworkConnect && !bWorkMacro && !bNetworkBusy) {
				this.m_nDisconnectCnt = 0;
				// Reset so the alarm state is re-read below, unless the button state is 1.
				this.m_nAlarmState = -1;
				setSyncTimeZone();
				SetSyncTime();
				if (this.m_byButtonState[0] != 1) {
					if (this.m_nAlarmState == -1) {
						this.m_nAlarmState = this.m_pStatusBarData.GetDataAlarmState();
						return;
					}
					return;
				}
				return;
			}
			log.print("[GetSyncTime] m_bNetworkConnect: "+m_bNetworkConnect+", isWorkMacro: "+bWorkMacro+", isNetworkBusy: "+bNetworkBusy);
			// Only a lost connection counts toward the disconnect limit. Busy or macro states
			// leave the count unchanged.
			if (!m_bNetworkConnect) this.m_nDisconnectCnt++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void GetStatusInfo(boolean isAlarmRefresh) {
		int i = 0;
		try {
			log.debug("[GetStatusInfo] Start bAlarm:" + isAlarmRefresh);
			// Once the count passes 4, the four status texts and values are blanked.
			if (this.m_nDisconnectCnt > 4) {
				log.print("[GetStatusInfo] Disconnect Network while over 2 minutes");
				m_pStatusBarData.m_strText1 = "";
				m_pStatusBarData.m_strValue1 = "";
				m_pStatusBarData.m_strText2 = "";
				m_pStatusBarData.m_strValue2 = "";
				m_pStatusBarData.m_strText3 = "";
				m_pStatusBarData.m_strValue3 = "";
				m_pStatusBarData.m_strText4 = "";
				m_pStatusBarData.m_strValue4 = "";
			} else if (0 == this.m_dwBS_IP) {
			} else {
				// Reached only with a nonzero base station address. With address 0 the status is
				// left unchanged.
				this.m_pStatus.bRoomLink = false;
				this.m_pStatus.bAlarm = false;
				this.m_pStatus.bVacation = false;
				this.m_pStatus.bSunrise = false;
				this.m_pStatus.bSunset = false;
				this.m_pStatus.bWeather = false;
				this.m_pStatus.bTSP2000 = false;
				this.m_pStatus.bThermostat = false;
				this.m_pStatus.bDoorlock = false;
				// -1 marks a slot with no item. Only the first four list positions have a slot,
				// and later items still get their state requested.
				this.m_nStatus1Item = -1;
				this.m_nStatus2Item = -1;
				this.m_nStatus3Item = -1;
				this.m_nStatus4Item = -1;

				TC_CoreModel.Room room = this.mDBParser.getRoomData(this.m_nRunRoomID);
				// Returning here leaves all flags false and every slot at -1.
				if (room == null) {
					log.e("[GetStatusInfo] roomData null");
					return;
				}
				List<TC_CoreModel.StatusBar> listItems = room.info.obj.status_bar;
				if (listItems != null) {
					log.debug("[GetStatusInfo] Start Status item count:" + listItems.size() + " CurRoomID:" + this.m_nRunRoomID);
					for (int j = 0; j < listItems.size(); j++) {
						TC_CoreModel.StatusBar pItem = listItems.get(j);
						log.debug("[GetStatusInfo] Position:" + j + " objItem.type : " + pItem.type);
						switch (j) {
							case 0:
								this.m_nStatus1Item = pItem.type;
								break;
							case 1:
								this.m_nStatus2Item = pItem.type;
								break;
							case 2:
								this.m_nStatus3Item = pItem.type;
								break;
							case 3:
								this.m_nStatus4Item = pItem.type;
								break;
						}
						// The first pass handles only room links, and it skips them on an alarm
						// refresh.
						if (pItem.type == 1 && !isAlarmRefresh) {
							this.m_pStatus.bRoomLink = true;
							log.debug("[GetStatusInfo] Position:" + j + " Item type:RoomLink Show");
							this.m_pStatusBarData.GetRoomLinkState(j);
						}
					}
					// The second pass handles the other types. On an alarm refresh, only the alarm
					// item is requested.
					while (i < listItems.size()) {
						TC_CoreModel.StatusBar pItem2 = listItems.get(i);
						switch (i) {
							case 0:
								this.m_nStatus1Item = pItem2.type;
								break;
							case 1:
								this.m_nStatus2Item = pItem2.type;
								break;
							case 2:
								this.m_nStatus3Item = pItem2.type;
								break;
							case 3:
								this.m_nStatus4Item = pItem2.type;
								break;
						}

						switch (pItem2.type){
							case 2:
								if(isProtectEvent()) break;
								this.m_pStatus.bAlarm = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Alarm Show");
								this.m_pStatusBarData.GetAlarmState(i);
								// Pauses after each request sent for an item before the next one.
								DBParser.ThreadSleep(300);
								break;
							case 3:
								if (isProtectEvent()||isAlarmRefresh) break;
								this.m_pStatus.bVacation = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Vacation Show");
								this.m_pStatusBarData.GetVacationState(i);
								DBParser.ThreadSleep(300);
								break;
							case 4:
								if (isAlarmRefresh) break;
								this.m_pStatus.bSunrise = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Senrise Show");
								this.m_pStatusBarData.GetSunrise(i);
								break;
							case 5:
								if (isAlarmRefresh) break;
								this.m_pStatus.bSunset = true;
								log.debug("[GetStatusInfo] Position:" + i + " Item type:Sunset Show");
								this.m_pStatusBarData.GetSunset(i);
								break;
							// The weather alert only sets its flag; nothing is requested or shown.
							case 16:
								if (!isAlarmRefresh) {
									this.m_pStatus.bWeather = true;
									log.debug("[GetStatusInfo] Position:" + i + " Item type:Weather Alert but do not Show");
									break;
								} else {
									break;
								}
							case 32:
								if (isAlarmRefresh||isProtectEvent()) break;
								this.m_pStatus.bTSP2000 = true;
								log.debug("[GetStatusInfo] Position:" + i + " TSP-2000 Show");
								this.m_pStatusBarData.GetTSPSurroundMode(i);
								DBParser.ThreadSleep(300);
								break;
							case 128:
								if (isAlarmRefresh || isProtectEvent()) break;
								this.m_pStatus.bThermostat = true;
								log.debug("[GetStatusInfo] Position:" + i + " Thremostat Show nModelID:" + pItem2.model_id);
								this.m_pStatusBarData.GetTHZInfo(pItem2.model_id, i);
								DBParser.ThreadSleep(300);
								break;
							case 129:
								if (isAlarmRefresh) {
									break;
								} else {
									this.m_pStatus.bDoorlock = true;
									log.debug("[GetStatusInfo] Position:" + i + " Doorlock Show");
									this.m_pStatusBarData.setStatusText(i, pItem2.model_id + ":");
									break;
								}
						}
						i++;
					}
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set system timezone
	 *
	 * requires android.permission.SET_TIME_ZONE
	 */
	private void setSyncTimeZone() {
		if(!MODEL.bIsURCModel){
			log.i("SyncTimeZone Skip timezone sync. No URC model.");
			return;
		}
		int nResult = SendToBS(4090, new byte[0], 0, true, 3000);
		if (1 != nResult) {
			log.e("SyncTimeZone GET_IANA_TIMEZONE_INFO fail.");
			return;
		}
		// The remote-busy flag is cleared only after a successful reply. A failed send returns
		// with it unchanged.
		setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);

		// The reply is a 2-byte length followed by the time zone ID.
		if (this.m_pRecvBSData.nDataLen < 2) {
			log.e("SyncTimeZone m_pRecvBSData.nDataLen < 2");
			return;
		}

		byte[] byStrLen = new byte[2];
		System.arraycopy(this.m_pRecvBSData.byData, 0, byStrLen, 0, byStrLen.length);
		int nMaxLen = DBParser.ByteToShort(byStrLen);
		// The length must fit both the declared data length and the array, each minus the 2-byte
		// prefix.
		if (nMaxLen < 0 || nMaxLen > this.m_pRecvBSData.nDataLen - byStrLen.length
				|| nMaxLen > this.m_pRecvBSData.byData.length - byStrLen.length) {
			log.e("SyncTimeZone invalid length: " + nMaxLen);
			return;
		}

		byte[] strSrc = new byte[nMaxLen];
		System.arraycopy(this.m_pRecvBSData.byData, byStrLen.length, strSrc, 0, strSrc.length);
		String newTimezone = DBParser.ByteToString(strSrc);
		String curTimezone = TimeZone.getDefault().getID();
		log.d("SyncTimeZone curTimeZone: "+curTimezone+", newTimeZone: "+newTimezone);

		boolean isAvailableId = false;
		// An ID the platform does not know leaves the time zone unchanged.
		for(String id : TimeZone.getAvailableIDs()){
			if(id.equals(newTimezone)){
				isAvailableId = true;
				log.d("SyncTimeZone available id: "+id);
				break;
			}
		}
		if(!isAvailableId){
			log.e("SyncTimeZone not available id: "+newTimezone);
			return;
		}

		// Automatic time zone is turned off first, even when the zone already matches, so the
		// network zone does not replace the one set here. Writing this global setting needs
		// WRITE_SECURE_SETTINGS.
		Settings.Global.putInt(TCApp.getInstance().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);

		// The system zone is changed only when it differs from the current one.
		if(!curTimezone.equals(newTimezone)){
			AlarmManager am = (AlarmManager)TCApp.getInstance().getSystemService(Context.ALARM_SERVICE);
			am.setTimeZone(newTimezone);
			log.d("SyncTimeZone setTimeZone timezone: "+newTimezone);
		}
	}
}
