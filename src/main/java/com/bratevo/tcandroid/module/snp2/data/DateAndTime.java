/*
 * Holds date, time and time-zone parts as public int fields, each zero until a caller sets it.
 */
package com.bratevo.tcandroid.module.snp2.data;

public class DateAndTime {
	/** 월 */
	public int nMonth = 0;
	/** 일 */
	public int nDay = 0;
	/** 년 */
	public int nYear = 0;
	
	/** 시 */
	public int nHour = 0;
	/** 분 */
	public int nMinutes = 0;
	public int nAM = 0;
	public int nClockFront = 0;
	/** 타임존 */
	public int nTimeZone = 0;
}
