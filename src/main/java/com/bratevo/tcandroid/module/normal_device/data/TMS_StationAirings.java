/*
 * Holds a station's airings (start and end times, program title and genres, ratings), prints them
 * with Log, and turns one airing's times into a display range. Both getAiring methods fetch an
 * airing by index, parse startTime and endTime with the pattern yyyy-MM-dd'T'HH:mm'Z', and join
 * the two formatted times with " - " in lower case. They differ in how the UTC value is moved to
 * local time and in the output pattern.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import com.bratevo.tcandroid.data.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TMS_StationAirings
{
	public class StationAiring
	{
		public class Rating
		{
			public String body; // String,
			public String code; // String,     
			
			// Constructor
			public Rating()
			{
				body = "";
				code = "";
			}
		};
		
		public class Program
		{
			public String title; // String,
			public ArrayList<String> genres;     
			
			// Constructor
			public Program()
			{
				title = "";
			}
		};
		
		public String startTime; // String,
		public String endTime; // String,
		public String strAiringTime;
		public Program program;
    	/**
    	 * program, genres and ratings start null; Log skips a null program or ratings list.
    	 */
    	public ArrayList<Rating> ratings;
    	
		// Constructor
		public StationAiring()
		{
			startTime = "";
			endTime = "";  
			strAiringTime = "";
		}
    };
    
    
    public ArrayList<StationAiring> stationAirings;
    
	public void Log()
	{
		FavUtil.LogMsg("");
		
		FavUtil.LogMsg("<<--- TMS_StationAirings.json --->>");
		for (int i = 0; i < stationAirings.size(); i++)
		{
			StationAiring airings  = stationAirings.get(i);
	
			FavUtil.LogMsg(String.format("TMS_StationAirings {startTime:'%s', endTime:'%s'},", airings.startTime, airings.endTime));
			
			if(airings.program != null)
				FavUtil.LogMsg(String.format("TMS_StationAirings program:{titile:'%s'}", airings.program.title));
			
			if (airings.ratings != null)
			{
				FavUtil.LogMsg("ratings:[");
				for (int j = 0; j < airings.ratings.size(); j++)
				{
					StationAiring.Rating rating = airings.ratings.get(j);
				
					FavUtil.LogMsg(String.format("{body:'%s', code:'%s'}", rating.body, rating.code));
				}
				FavUtil.LogMsg("]");
			}
		}
	};
	
	
	/**
	 * The parser works in UTC and the formatter in the device zone, so in a UTC+1 zone with an
	 * English locale, times ending T18:30Z and T19:00Z give "07:30 pm - 08:00 pm", or "19:30 -
	 * 20:00" for nType 1. A bad index throws IndexOutOfBoundsException, and a time not matching
	 * the pattern throws ParseException.
	 */
	public String getAiringTimeOld(int nIndex, int nType) throws Exception
	{
		StationAiring airing = stationAirings.get(nIndex);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
		
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
		
		if (nType == 1)
			sdf = new SimpleDateFormat("HH:mm");
        
		sdf.setTimeZone(TimeZone.getDefault());
		
		Date dateA = df.parse(airing.startTime);
		Date dateB = df.parse(airing.endTime);
				
		return sdf.format(dateA).toLowerCase() + " - " + sdf.format(dateB).toLowerCase();
	};
	
	
	/**
	 * Parses in the default zone and leaves the shift to DateTime.UTCTimeToLocalTime; the patterns
	 * drop the leading zero, so a local 7:05 PM prints as "7:05 pm", or "19:05" for nType 1.
	 */
	public String getAiringTime(int nIndex, int nType) throws Exception
	{
		StationAiring airing = stationAirings.get(nIndex);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
		
		Date dateA = df.parse(airing.startTime);
		Date dateB = df.parse(airing.endTime);
		
		dateA = DateTime.UTCTimeToLocalTime(dateA);
		dateB = DateTime.UTCTimeToLocalTime(dateB);
		
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		
		if (nType == 1)
			sdf = new SimpleDateFormat("H:mm");
        
		return sdf.format(dateA).toLowerCase() + " - " + sdf.format(dateB).toLowerCase();
	};
};
