package com.bratevo.tcandroid.data;

import com.bratevo.tcandroid.utils.Logger;

import java.util.Calendar;
import java.util.Date;

/** 
* @brief 날짜, 시간 관련 함수를 모아놓은 class
*
* 날짜, 시간 관련 함수를 모아놓은 class
*
*/
public class DateTime {
	private final static Logger log = new Logger("DateTime", Logger.Levels.DEBUG);
	
	/**
	 * Milliseconds in one minute (60 * 1000 = 60000). The minute biases are multiplied by it to
	 * shift Date millisecond values.
	 */
	final static int _SEC_IN_MINUTE = 60 * 1000;

	/**
	 * Shared by every static method here. setTimeZoneInfo replaces it for all later conversions.
	 */
	static ITCData.URC_TIME_ZONE_INFO m_pTimeZoneInfo = new ITCData.URC_TIME_ZONE_INFO();

	public static void setTimeZoneInfo(ITCData.URC_TIME_ZONE_INFO timeZoneInfo)
	{
		m_pTimeZoneInfo = timeZoneInfo;
	}

	/**
	 * UTC = local + (lBias, plus lDaylightBias in summer time) minutes. Example: lBias 300 and
	 * lDaylightBias -60 in summer add 240 minutes, which is 14,400,000 ms.
	 */
	public static Date LocalTimeToUTCTime(Date localTime)
	{
		Date timeUTC = new Date();

		if (isDaylightTime(localTime) == true)
		{
			log.print("[LocalTimeToUTCTime] - summer time : O\n");
			timeUTC.setTime(localTime.getTime() + (m_pTimeZoneInfo.lBias + m_pTimeZoneInfo.lDaylightBias) * _SEC_IN_MINUTE);
		}
		else
		{
			log.print("[LocalTimeToUTCTime] - summer time : X\n");
			timeUTC.setTime(localTime.getTime() + (m_pTimeZoneInfo.lBias) * _SEC_IN_MINUTE);
		}

		return timeUTC;
	}

	/**
	 * Applies the same biases as LocalTimeToUTCTime, subtracted instead of added. The summer time
	 * check runs on tempTime, not on timeUTC.
	 */
	public static Date UTCTimeToLocalTime(Date timeUTC)
	{
		Date LocalTime = new Date();
		Date tempTime = new Date();
		tempTime.setTime((timeUTC.getTime() - m_pTimeZoneInfo.lBias * _SEC_IN_MINUTE)) ;
		if (isDaylightTime(tempTime) == true)
		{
			log.print("[UTCTimeToLocalTime] - summer time : O\n");
			LocalTime.setTime(timeUTC.getTime() - (m_pTimeZoneInfo.lBias + m_pTimeZoneInfo.lDaylightBias) * _SEC_IN_MINUTE);
		}
		else
		{
			log.print("[UTCTimeToLocalTime] - summer time : X\n");
			LocalTime.setTime(timeUTC.getTime() - (m_pTimeZoneInfo.lBias) * _SEC_IN_MINUTE);
		}
		
		return LocalTime;
	}

	//nDayOfWeek. 0:일, 1:월, 2:화, 3:수, 4:목, 5:금, 6:토 
	public static int getDayOfMonth(int nYear, int nMonth, int nOrder, int nDayOfWeek) {
		// 몇 주차 몇 요일인지
		int nDayOfMonth = 0;
		// The result depends only on the arguments.
		Calendar cal = Calendar.getInstance();
		cal.set(nYear, nMonth - 1, 1); // 1일로 설정

		// Weekday of the 1st, shifted to count from 0 like nDayOfWeek, and compared directly with
		// it.
		short nFirstDayOfWeek = (short) (cal.get(Calendar.DAY_OF_WEEK) - 1); // 1일의 요일 : 일요일=0 토요일=6

		if (nDayOfWeek >= nFirstDayOfWeek) { // 같은주 일 때
			// Example: nOrder 2, nDayOfWeek 3 and first day 1 give 2*7 - (6-3) - 1 = 10.
			nDayOfMonth = nOrder * 7 - (6 - nDayOfWeek) - nFirstDayOfWeek;
		} else { // 다음주 일때
			// Example: nOrder 2, nDayOfWeek 0 and first day 1 give 14 - 6 + 6 = 14.
			nDayOfMonth = (nOrder * 7 - (6 - nDayOfWeek) + (6 - (nFirstDayOfWeek - 1)));
		}
		return nDayOfMonth;
	}
	
	//현재 시간이 썸머 타임인지 아닌지 여부를 알려준다.
	public static boolean isDaylightTime(Date currentTimes)
	{
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime( currentTimes ) ;

		int wMonth = m_pTimeZoneInfo.struStandardDate.wMonth;
		int wDayOfWeek = m_pTimeZoneInfo.struStandardDate.wDayOfWeek;
		int wDay = m_pTimeZoneInfo.struStandardDate.wDay;
		int wMonthDstStart = m_pTimeZoneInfo.struDaylightDate.wMonth;
		int wDayOfWeekDstStart = m_pTimeZoneInfo.struDaylightDate.wDayOfWeek;
		int wDayDstStart = m_pTimeZoneInfo.struDaylightDate.wDay;
		
		
		// Both boundary days use the year of the given date. wDay is passed as the order within
		// the month.
		int nStartDay = getDayOfMonth(currentTime.get(Calendar.YEAR), wMonthDstStart, wDayDstStart, wDayOfWeekDstStart);
		int nEndDay = getDayOfMonth(currentTime.get(Calendar.YEAR), wMonth, wDay, wDayOfWeek);
		// Calendar.MONTH starts at 0, so 1 is added before it is compared with the wMonth fields.
		int nCurrentMonth = currentTime.get(Calendar.MONTH) + 1; //0부터 시작 
		int nCurrentDay = currentTime.get(Calendar.DAY_OF_MONTH);
		
		// A day below 1 from either lookup (order 0) is treated as unusable rule data, and the date
		// is reported as standard time.
		if (nStartDay <= 0 || nEndDay <= 0)
		{
			log.print("[isDaylightTime] Get Start & End day error... ");
			return false;
		}

		// Start month comes before end month. Daylight time runs from nStartDay of the start month
		// through the day before nEndDay of the end month.
		if (wMonth > wMonthDstStart)
		{
			/*
			 * 종료달이 시작달 보다 클 때
			 */
			if (wMonthDstStart <= nCurrentMonth && nCurrentMonth < wMonth)
			{
				if (wMonthDstStart == nCurrentMonth)
				{
					if (nStartDay <= nCurrentDay)
					{
						log.print("[isDaylightTime] 1 Daylight time");
						return true;
					}
					else
					{
						log.print("[isDaylightTime] 1 Standard time");
						return false;
					}
				}
				else
				{
					log.print("[isDaylightTime] 2 Daylight time");
					return true;
				}
			}
			else if (wMonth == nCurrentMonth)
			{
				if (nEndDay > nCurrentDay)
				{
					log.print("[isDaylightTime] 3 Daylight time");
					return true;
				}
				else
				{
					log.print("[isDaylightTime] 2 Standard time");
					return false;
				}
			}
			else
			{
				log.print("[isDaylightTime] 3 Standard time");
				return false;
			}
		}
		else
		{
			/*
			 * 종료달이 시작달 보다 작을 때
			 */
			if (wMonth <= nCurrentMonth && nCurrentMonth < wMonthDstStart)
			{
				// The period wraps the year end. Equal start and end months also take this branch.
				// Months from wMonth up to before wMonthDstStart are standard time, except the
				// days before nEndDay in wMonth.
				if (wMonth == nCurrentMonth)
				{
					if (nEndDay > nCurrentDay)
					{
						log.print("[isDaylightTime] 4 Daylight time");
						return true;
					}
					else
					{
						log.print("[isDaylightTime] 4 Standard time");
						return false;
					}
				}
				else
				{
					log.print("[isDaylightTime] 5 Standard time");
					return false;
				}
			}
			else
			{
				if (wMonthDstStart == nCurrentMonth)
				{
					if (nStartDay <= nCurrentDay)
					{
						log.print("[isDaylightTime] 5 Daylight time");
						return true;
					}
					else
					{
						log.print("[isDaylightTime] 6 Standard time");
						return false;
					}
				}
				else
				{
					log.print("[isDaylightTime] 6 Daylight time");
					return true;
				}
			}
		}
	}	
}
