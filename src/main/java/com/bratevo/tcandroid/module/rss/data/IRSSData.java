/*
 * Interface with no methods that groups RSS data records as nested classes, which are implicitly
 * public and static. The records cover a date, a city location, current weather, a forecast day,
 * an alert, a topic and a user alert. Every field is public and set directly, and the weather
 * readings are strings that are never parsed here.
 */
package com.bratevo.tcandroid.module.rss.data;

public interface IRSSData
{
	class CRSSDateInfo {
		/**
		 * The int fields default to 0 and bAM to false until they are assigned.
		 */
		public int nDay;
		public int nMonth;
		public int nYear;
		
		public int nHour;
		public int nMin;
		public boolean bAM;
	}
	
	class CRSSCityLocation{
		public int nCityType;
		
		public String strCountryName;
		public String strStateName;
		public String strCityName;
		
		public String strCode;
	}
	
	class CRSSCurrentWeather{
		 public String strStationID;
		 public String strIcon;
		 public String strCondition;
		 
		 public String strTemp;
		 public String strRain;
		 public String strWindSpeed;
		 public String strGustDirection;
		 
		 public String strHumidity;
		 public String strDewPoint;
		 public String strPressure;

		 public String strStation; //monitoring station        
		 /**
		  * Each CRSSCurrentWeather creates its own date object, so date is non-null unless it is
		  * reassigned.
		  */
		 public CRSSDateInfo date=new CRSSDateInfo();  //update date
		 public String strLastBuildDate;
		 

		public String strCityName;
		public String strStateName;
		public String strCountryName;

		public int nCityType;
		public String strCode;
	}
	
	class CRSSForecastWeather{
		 public String strDay;
		 public String strIcon;
		 public String strHighTemp;
		 public String strLowTemp;
		 public String strPrediction;
	}
	
	class CRSSAlertInfo{
		 public String strAlertType;
		 public String strSummary;
		 public String strTitle;
	}
	
	class TopicInfo{
		 public String strTopicTitle;
		 public String strTopicDescription;
		 public String strLink;
	}
	
	class CTopicNode{
		 public String strTopicName;
		 public String strTopicDesc;
		 public String strTopicLink;
		 /**
		  * The icon index is a raw int with no range check here.
		  */
		 public int nIconIndex;
	}
	
	class CUserAlertInfo{
		 public boolean bEnable;
		 public String strAlert;
	}

}
