/*
 * Fetches weather information over HTTP from a weather web service and turns the XML replies into
 * the module's data objects: a one-line summary for the saved default city, city search results,
 * nearby stations, current conditions, a multi-day forecast and weather alerts. Most requests are
 * keyed by a zip code or a city code, chosen by a city type of 0 or 1, and every URL carries the
 * shared API code constant. Each method opens an HttpURLConnection with two-second connect and
 * read timeouts and walks the reply with an XmlPullParser. A start tag sets a boolean flag, and
 * the next text event consumes it to fill a field. Exceptions are logged and swallowed, so callers
 * get partial data, an empty list, null or a placeholder object instead of an exception.
 */
package com.bratevo.tcandroid.module.rss.weather;

import com.bratevo.tcandroid.module.rss.CRSSLauncher;
import com.bratevo.tcandroid.module.rss.RssMainModule;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherStationInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData.CRSSAlertInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData.CRSSCityLocation;
import com.bratevo.tcandroid.module.rss.data.IRSSData.CRSSCurrentWeather;
import com.bratevo.tcandroid.module.rss.data.IRSSData.CRSSDateInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData.CRSSForecastWeather;
import com.bratevo.tcandroid.module.rss.data.IRSSData.CUserAlertInfo;
import com.bratevo.tcandroid.utils.Logger;

import android.net.Uri;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CQueryWeatherData
{

	/**
	 * Single logger shared by every static and instance method in the class.
	 */
	private static final Logger log = new Logger("CQueryWeatherData", Logger.Levels.INFO);

	/**
	 * Sent as the ACode query parameter in every request URL built in this class; package-private,
	 * so other classes in the package can read it too.
	 */
	static final String RSS_WEATHER_API_CODE = "YOUR_WXBUG_API_CODE";

	
	/**
	 * Reads the default city from the saved options XML with DOM, then requests the compact live
	 * feed for it and joins condition and temperature into text such as "Cloudy, 18˚C". Returns ""
	 * when the default entry's code attribute is empty. On any exception from file, parse or
	 * network steps it returns whatever text was built before the failure.
	 */
	public static String GetCurrentWeatherOfDefaultCity() {
		log.print("[K20] CQueryWeatherData::GetCurrentWeatherOfDefaultCity");
		ClassWeatherStationInfo curWeatherStation = null;
		String strCurrentWeather = "";
		HttpURLConnection conn = null;
		try
		{
			final String filePath = CRSSLauncher.PATH_USER_OPT_RSS_WEATHER;
			// The stream is closed in the inner finally even when parsing throws; the exception
			// then propagates to the outer catch.
			FileInputStream fis = new FileInputStream(filePath);
			Document doc;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				doc = db.parse(fis);
			} finally {
				fis.close();
			}
			Element rootElement = doc.getDocumentElement();
			if (rootElement != null)
			{
				// Only the first default element is used; its city, station, code, unittype, id
				// and country attributes fill the station object. A non-integer unittype makes
				// parseInt throw, which the outer catch turns into an empty result.
				NodeList tempNodeList = rootElement.getElementsByTagName("default");
				if (tempNodeList.getLength()>0){
					curWeatherStation = new ClassWeatherStationInfo();
					Element tempNode= (Element) tempNodeList.item(0);
					curWeatherStation.setStrNameOfWeatherStation(tempNode.getAttribute("city"));
					curWeatherStation.setStrLocationOfWeatherStation(tempNode.getAttribute("station"));
					curWeatherStation.setCode(tempNode.getAttribute("code"));
					curWeatherStation.setCityType(Integer.parseInt(tempNode.getAttribute("unittype")));
					curWeatherStation.setStationID(tempNode.getAttribute("id"));
					curWeatherStation.setCountry(tempNode.getAttribute("country"));
					log.print("[K20] Default City:" + curWeatherStation.getStrLocationOfWeatherStation() + " strStation:" + curWeatherStation.getStrNameOfWeatherStation());
				} else {
					curWeatherStation = null;
				}
			}
			
			log.print("[K20]-----------------------------------------------------");
			log.print("[K20] GetCurrentWeatherOfDefaultCity for strCode:" +  curWeatherStation.getCode());
			// An empty code attribute ends the call before any network request is made.
			if (curWeatherStation.getCode().equals("")) {
				return "";
			}
			String strURL = "";
			// City type 0 sends the code as a zipcode with unittype=0; any other value sends it as
			// a citycode with unittype=1, so the unit system follows the kind of code.
			if ( curWeatherStation.getCityType() == 0 ) {
				strURL = String.format("http://api.wxbug.net/getLiveCompactWeatherRSS.aspx?ACode=%s&zipcode=%s&unittype=0",RSS_WEATHER_API_CODE, curWeatherStation.getCode());
			} else {
				strURL = String.format("http://api.wxbug.net/getLiveCompactWeatherRSS.aspx?ACode=%s&citycode=%s&unittype=1", RSS_WEATHER_API_CODE, curWeatherStation.getCode());
			}
			URL url = new URL(strURL);
			
			conn = (HttpURLConnection) url.openConnection();
			
			// Both limits are 2000 ms; a slow server raises a timeout exception that the catch
			// logs, leaving the result as built so far.
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			
			// Connection failures such as an unknown host or a refused or timed-out connect throw
			// here and skip all parsing.
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// A null encoding lets the pull parser detect the encoding from the stream or its XML
			// declaration.
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			// Each flag marks that the next TEXT event belongs to the current-condition or temp
			// element; it is cleared as soon as that text is used, so later text is ignored.
			boolean bTitle = false;
			boolean bTemp = false;
			String strUnit = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					if ( strName.equals("aws:current-condition") ){
						bTitle = true;
					} else if ( strName.equals("aws:temp") ){
						// The unit comes from the last character of the temp element's first
						// attribute: a value ending in 'C' gives "˚C", and any other ending gives
						// "˚F". An empty attribute makes charAt throw, which the outer catch
						// absorbs.
						String strLastLetter = parser.getAttributeValue(0);
						if ( strLastLetter.charAt(strLastLetter.length() - 1) == 'C' ) {
							strUnit = "˚C";
						} else {
							strUnit = "˚F";
						}
						bTemp = true;
					}
					break;
					
				case XmlPullParser.TEXT :
					if ( bTitle == true ) {
						// The condition text replaces the result and the temperature is appended
						// after it, so the condition element must come before the temp element for
						// both to appear.
						strCurrentWeather = parser.getText();
						bTitle = false;
					} else if ( bTemp == true ) {
						strCurrentWeather += ", " + parser.getText() + strUnit;
						log.print("[K20]strCurrentWeather:" + strCurrentWeather);
						bTemp = false;
					}
					break;
				}
				// Malformed XML makes next() throw; the text built so far is still returned after
				// the catch.
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			log.print("[K20] 212 GetCurrentWeatherOfDefaultCity Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs on success and failure alike; conn is still null when the failure happened
			// before openConnection, for example while reading the options file.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return strCurrentWeather;
	}
	
	/**
	 * Searches for locations matching a free-text name and returns at most 100 of them in reply
	 * order. Returns an empty list, never null, when nothing matches or the request fails, and a
	 * partial list if parsing fails midway.
	 */
	public static ArrayList<CRSSCityLocation> GetCityDatas(String strCityName)
	{
		log.print("[K20] CQueryWeatherData::GetCityDatas");
		
		ArrayList<CRSSCityLocation> arrCityDatas = new ArrayList<CRSSCityLocation>();
		CRSSCityLocation cityLocation;
	
		log.print("[K20]-----------------------------------------------------");
		log.print("[K20] GetCityDatas for city:" + strCityName);
		
		// The name is percent-encoded, so "New York" is sent as "New%20York" and reserved or
		// non-ASCII characters are escaped.
		final String strURL	= String.format("http://api.wxbug.net/getLocationsXML.aspx?ACode=%s&SearchString=%s", RSS_WEATHER_API_CODE, Uri.encode(strCityName));
		
		log.print("[K20] GetCityDatas strURL:" + strURL);
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// Unlike the other requests in this class, this reply is decoded explicitly as UTF-8
			// instead of being auto-detected.
			parser.setInput(conn.getInputStream(), "utf-8");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ( tagName.equals("aws:location") ) {
						// Attributes are read by position, not by name: 0 city, 1 state, 2
						// country, 3 zip code, 4 city code, 5 city type. The type decides which
						// code is kept, so a location with type "0" keeps index 3 and any other
						// type keeps index 4.
						cityLocation =  new CRSSCityLocation();	
						
						cityLocation.strCityName = parser.getAttributeValue(0);
						cityLocation.strStateName = parser.getAttributeValue(1);
						cityLocation.strCountryName = parser.getAttributeValue(2);
						cityLocation.nCityType = Integer.parseInt(parser.getAttributeValue(5));
						if ( cityLocation.nCityType == 0 ) {
							cityLocation.strCode = parser.getAttributeValue(3);
						} else {
							cityLocation.strCode = parser.getAttributeValue(4);
						}
						
						log.print("[K20] City:" +  cityLocation.strCityName + " \tState:" +  cityLocation.strStateName + 
								" \tCountry:" + cityLocation.strCountryName  + 
								" \tType:" + cityLocation.nCityType  +
								" \tCode:" + cityLocation.strCode);
						
						arrCityDatas.add(cityLocation);
					}
				    break;
				}
				// Checked after every event: adding the 100th location makes the size 100, which
				// is above 99, so the loop stops without reading the rest of the reply.
				if (arrCityDatas.size() > 99) {
					break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			log.print("[K20] 27 GetCityDatas Exception " + e.getMessage());
			e.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return arrCityDatas;
	}
	
	/**
	 * Lists the stations for a zip code (cityType 0) or a city code; base supplies the user's unit
	 * setting through its launcher's weather manager. Stops at 100 stations and returns an empty
	 * or partial list on failure, never null.
	 */
	public static ArrayList<ClassWeatherStationInfo> GetStationDatas(int cityType, String strCode, RssMainModule base)
	{
		ArrayList<ClassWeatherStationInfo> arrStationDatas = new	 ArrayList<ClassWeatherStationInfo>();
		ClassWeatherStationInfo station;
	
		log.print("[K20]-----------------------------------------------------");
		log.print("[K20] GetStationDatas for strCode:" + strCode);
		
		String strURL = "";
		// Zip code requests add unittype=0, while city code requests send no unittype at all.
		if ( cityType == 0 ) {
			strURL	= String.format("http://api.wxbug.net/getStationsXML.aspx?ACode=%s&zipCode=%s&unittype=0", RSS_WEATHER_API_CODE, strCode);
		} else {
			strURL	= String.format("http://api.wxbug.net/getStationsXML.aspx?ACode=%s&cityCode=%s", RSS_WEATHER_API_CODE, strCode);
		}
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if ( tagName.equals("aws:station") ) {
						station =  new ClassWeatherStationInfo();	
						station.setCityType(cityType);
						// Attribute positions 0 to 2 are the same for both code kinds: station ID,
						// name and location; the later positions depend on the city type and are
						// handled below.
						station.setStationID(parser.getAttributeValue(0));
						station.setStrNameOfWeatherStation(parser.getAttributeValue(1));
						station.setStrLocationOfWeatherStation(parser.getAttributeValue(2));
						// A unit setting of 0 marks the station as English units; any other value
						// marks it as not English, which scales the distance below.
						if ( base.m_pRssLauncher.m_userWeatherManager.m_nUnit == 0 ) {
							station.setEnglish(true);
						} else {
							station.setEnglish(false);
						}
						
						
						float distance;
						// Zip code replies carry state, country, code and distance at positions 3
						// to 6, and the distance is scaled when the units are not English, so
						// "2.0" becomes 3.22. City code replies carry only country and code at
						// positions 3 and 4, and the distance stays 0.0. An unparsable distance
						// throws and ends parsing with the stations collected so far.
						if ( cityType == 0 ) {
							distance = (float)Double.parseDouble(parser.getAttributeValue(6));
							if ( station.isEnglish() == false ) {
								// scale the reported distance by 1.61 for non-English units
								distance = (float)((double)distance*1.61);
							}
							station.setState(parser.getAttributeValue(3));
							station.setCountry(parser.getAttributeValue(4));
							station.setCode(parser.getAttributeValue(5));
						} else {
							station.setCountry(parser.getAttributeValue(3));
							station.setCode(parser.getAttributeValue(4));
							distance = (float)0.0;
						}
						station.setDistance(distance);
						
						log.print("[K20] STATION:" + station.getStrNameOfWeatherStation() + " \tLocation:" + station.getStrLocationOfWeatherStation() + " \tDistance:" + station.getDistance() + " ID:" + station.getStationID());
						arrStationDatas.add(station);
					}
				    break;
				}
				eventType = parser.next();
				// The count is checked after advancing, and the loop stops once 100 stations are
				// held.
				if (arrStationDatas.size() > 99) {
					break;
				}
			}
			
		}catch(Exception e){
			log.print("[K20] 161 GetStationDatas Exception " + e.getMessage());
			e.printStackTrace();
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return arrStationDatas;
	}

	/**
	 * Fetches the full live observation for one station ID and fills a CRSSCurrentWeather from it.
	 * The city type only picks the unittype parameter, and strCode is copied into the result
	 * without being sent. The method does not return null: when no observation record was parsed,
	 * it returns a placeholder with default values.
	 */
	public CRSSCurrentWeather GetCurrentWeatherDataByStationID(int nCityType, String strCode, String strStationID)
	{
		CRSSCurrentWeather weatherData = null;
		
		log.print("358 [GetCurrentWeatherDataByStationID][K20]-----------------------------------------------------");
		log.print("359 [GetCurrentWeatherDataByStationID][K20] GetCurrentWeatherDataByStationID for strStationID:" + strStationID);
		
		// Make URL
		String strURL = "";
		// Both branches query by station ID and differ only in unittype.
		if ( nCityType == 0 ) {
			// by zip code
			strURL	= String.format("http://api.wxbug.net/getLiveWeatherRSS.aspx?ACode=%s&stationid=%s&unittype=0",
					RSS_WEATHER_API_CODE, strStationID);
		} else {
			// By city code
			strURL	= String.format("http://api.wxbug.net/getLiveWeatherRSS.aspx?ACode=%s&stationid=%s&unittype=1",
					RSS_WEATHER_API_CODE, strStationID);
		}
		
		log.print("368 [GetCurrentWeatherDataByStationID][K20] GetCurrentWeatherData strURL:" + strURL);
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			// Each flag is set by its element's start tag and consumed by the next TEXT event.
			// bCurDay works the other way: it becomes true at the first am-pm element and then
			// blocks every later year, month, day, hour, minute and am-pm tag, so only the first
			// date block in the reply changes the date.
			boolean bCityState			= false;
			boolean bCountry				= false;
			boolean bCondition			= false;
			boolean bDewPoint			= false;
			boolean bGustSpeed 		= false;
			boolean bGustDirection = false;
			boolean	bHumidity			= false;
			boolean	bPressure			= false;
			boolean	bRain					= false;
			boolean bTemp				= false;
			boolean	bStation				= false;
			boolean bStationID		= false; 
			boolean bCurDay			= false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					// The observation record is created here and seeded so that missing elements
					// still leave usable values: icon "cond001", numeric fields "0", and the date
					// from the device clock. Calendar months start at 0, so March is stored as 3.
					// Later elements override these seeds.
					if ( strName.equals("aws:ob") ) {
						weatherData = new CRSSCurrentWeather();
						weatherData.nCityType = nCityType;					// 0: by zip code, 1: by city code
						weatherData.strCode = strCode;	
						weatherData.strIcon = "cond001";
						weatherData.strHumidity = "0";
						weatherData.strDewPoint = "0";
						weatherData.strTemp = "0";
						weatherData.strPressure = "0";
						weatherData.strWindSpeed = "0";
						weatherData.strRain = "0";
						Calendar cal = Calendar.getInstance();
						weatherData.date = new CRSSDateInfo();
						weatherData.date.nYear		= cal.get(Calendar.YEAR);
						weatherData.date.nMonth	= cal.get(Calendar.MONTH) + 1;
						weatherData.date.nDay		= cal.get(Calendar.DAY_OF_MONTH);
						weatherData.date.nHour		= cal.get(Calendar.HOUR_OF_DAY);
						weatherData.date.nMin		= cal.get(Calendar.MINUTE);
						
					} else if ( bCurDay == false && strName.equals("aws:year") ) {
						// Each date element carries its value in its first attribute; these
						// branches assume the observation record already exists.
						weatherData.date.nYear = Integer.parseInt(parser.getAttributeValue(0));
						log.print("441 [GetCurrentWeatherDataByStationID][K20]nYear:" + weatherData.date.nYear);
					} else if ( bCurDay == false && strName.equals("aws:month") ) {
						weatherData.date.nMonth = Integer.parseInt(parser.getAttributeValue(0));
						log.print("445 [GetCurrentWeatherDataByStationID][K20]nMonth:" + weatherData.date.nMonth);
					} else if ( bCurDay == false && strName.equals("aws:day") ) {
						weatherData.date.nDay = Integer.parseInt(parser.getAttributeValue(0));
						log.print("449 [GetCurrentWeatherDataByStationID][K20]nDay:" + weatherData.date.nDay);
					} else if ( bCurDay == false && strName.equals("aws:hour") ) {
						weatherData.date.nHour = Integer.parseInt(parser.getAttributeValue(0));
						log.print("453 [GetCurrentWeatherDataByStationID][K20]nHour:" + weatherData.date.nHour);
					} else if ( bCurDay == false && strName.equals("aws:minute") ) {
						weatherData.date.nMin = Integer.parseInt(parser.getAttributeValue(0));
						log.print("457 [GetCurrentWeatherDataByStationID][K20]nMin:" + weatherData.date.nMin);
					} else if ( bCurDay == false && strName.equals("aws:am-pm") ) {
						// Only the exact text "AM" sets bAM to true; "PM" or any other value sets
						// it to false. Setting bCurDay afterwards locks the date fields.
						String strAMPM = parser.getAttributeValue(0);
						if ( strAMPM.equals("AM") ) {
							weatherData.date.bAM = true;
						} else {
							weatherData.date.bAM = false;
						}
						log.print("464 [GetCurrentWeatherDataByStationID][K20]bAM:" + weatherData.date.bAM);
						bCurDay = true;
					} else if ( strName.equals("aws:station-id") ) {
						bStationID = true;
					} else if ( strName.equals("aws:station") ) {
						bStation = true;
					} else if ( strName.equals("aws:city-state") ) {
						bCityState = true;
					} else if ( strName.equals("aws:country") ) {
						bCountry = true;
					} else if ( strName.equals("aws:current-condition") ) {
						String strIconURL = parser.getAttributeValue(0);
						log.print("483 [GetCurrentWeatherDataByStationID][K20] icon url path:" + strIconURL);
						// Keeps the file name without directory or extension, so ".../cond007.gif"
						// becomes "cond007". The URL needs a '/' and a later '.' for substring to
						// succeed.
						strIconURL = strIconURL.substring( strIconURL.lastIndexOf('/')+1, strIconURL.lastIndexOf('.') );
						weatherData.strIcon = strIconURL;
						log.print("487 [GetCurrentWeatherDataByStationID][K20]strIcon:" + weatherData.strIcon);
						bCondition = true;
					} else if ( strName.equals("aws:dew-point") ) {
						bDewPoint = true;
					} else if ( strName.equals("aws:gust-speed") ) {
						bGustSpeed = true;
					} else if ( strName.equals("aws:gust-direction") ) {
						bGustDirection = true;
					} else if ( strName.equals("aws:humidity") ) {
						bHumidity = true;
					} else if ( strName.equals("aws:pressure") ) {
						bPressure = true;
					} else if ( strName.equals("aws:temp") ) {
						// The unit letter is only logged; strTemp stores the bare number text
						// without a unit.
						String strLastLetter = parser.getAttributeValue(0);
						if ( strLastLetter.charAt(strLastLetter.length() - 1) == 'C' ) {
							log.print("510 [GetCurrentWeatherDataByStationID][K20]strUnit : C");
						} else {
							log.print("512 [GetCurrentWeatherDataByStationID][K20]strUnit : F");
						}
						bTemp = true;
					} else if ( strName.equals("aws:rain-today") ) {
						bRain = true;
					}
					break;
					
				case XmlPullParser.TEXT :
					// The else-if chain consumes at most one pending flag per TEXT event, in this
					// priority order, so each flagged field takes the first text after its start
					// tag.
					String strPropertyText = parser.getText();
					if ( weatherData != null && bStation == true ) {
						weatherData.strStation = strPropertyText;
						log.print("522 [GetCurrentWeatherDataByStationID][K20]strStation:" + weatherData.strStation);
						bStation = false;
					} else if ( weatherData != null && bStationID == true ) {
						weatherData.strStationID = strPropertyText;
						log.print("527 [GetCurrentWeatherDataByStationID][K20]strStationID:" + weatherData.strStationID);
						bStationID = false;
					} else if ( weatherData != null && bCityState == true ) {
						weatherData.strCityName = strPropertyText;
						log.print("533 [GetCurrentWeatherDataByStationID][K20]strCityName:" + weatherData.strCityName);
						bCityState = false;
					} else if ( weatherData != null && bCountry == true ) {
						weatherData.strCountryName = strPropertyText;
						log.print("538 [GetCurrentWeatherDataByStationID][K20]strCountryName:" + weatherData.strCountryName);
						bCountry = false;
					} else if ( weatherData != null && bCondition == true ) {
						weatherData.strCondition = strPropertyText;
						log.print("543 [GetCurrentWeatherDataByStationID][K20]strCondition:" + weatherData.strCondition);
						bCondition = false;
					} else if ( weatherData != null && bDewPoint == true ) {
						weatherData.strDewPoint = strPropertyText;
						// For the numeric fields, the text "N/A" is replaced by "0"; any other
						// text is stored as received.
						if ( weatherData.strDewPoint.equals("N/A") ) {
							weatherData.strDewPoint = "0";
						}
						log.print("552 [GetCurrentWeatherDataByStationID][K20]strDewPoint:" + weatherData.strDewPoint);
						bDewPoint = false;
					} else if ( bGustDirection == true ) {
						// Direction text gets a "Gusts " prefix, so "NW" is stored as "Gusts NW".
						weatherData.strGustDirection = "Gusts " + strPropertyText;
						bGustDirection = false;
					} else if ( weatherData != null && bGustSpeed == true ) {
						weatherData.strWindSpeed = strPropertyText;
						if ( weatherData.strWindSpeed.equals("N/A") ) {
							weatherData.strWindSpeed = "0";
						}
						log.print("566 [GetCurrentWeatherDataByStationID][K20]strWindSpeed:" + weatherData.strWindSpeed);
						bGustSpeed = false;
					} else if ( weatherData != null && bHumidity == true ) {
						weatherData.strHumidity = strPropertyText;
						if ( weatherData.strHumidity.equals("N/A") ) {
							weatherData.strHumidity = "0";
						}
						log.print("575 [GetCurrentWeatherDataByStationID][K20]strHumidity:" + weatherData.strHumidity);
						bHumidity = false;
					} else if ( weatherData != null && bPressure == true ) {
						weatherData.strPressure = strPropertyText;
						if ( weatherData.strPressure.equals("N/A") ) {
							weatherData.strPressure = "0";
						}
						log.print("584 [GetCurrentWeatherDataByStationID][K20]strPressure:" + weatherData.strPressure);
						bPressure = false;
					} else if ( weatherData != null && bRain == true ) {
						weatherData.strRain = strPropertyText;
						if ( weatherData.strRain.equals("N/A") ) {
							weatherData.strRain = "0";
						}
						log.print("593 [GetCurrentWeatherDataByStationID][K20]strRain:" + weatherData.strRain);
						bRain = false;
					} else if ( weatherData != null && bTemp == true ) {
						weatherData.strTemp = strPropertyText;
						if ( weatherData.strTemp.equals("N/A") ) {
							weatherData.strTemp = "0";
						}
						log.print("601 [GetCurrentWeatherDataByStationID][K20]strTemp:" + weatherData.strTemp);
						bTemp = false;
					}
					break;
				}
				// Parse errors from next() jump to the catch; fields filled before the error are
				// kept in the returned object.
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			log.print("611 [GetCurrentWeatherDataByStationID][K20] GetCurrentWeatherData Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached when the reply had no observation element or the request failed before it. The
		// placeholder has the same seeded defaults, but nCityType and strCode are not set.
		if ( weatherData == null ) {
			log.print("618 [GetCurrentWeatherDataByStationID][K20] No Weatehr Data from link");
			weatherData = new CRSSCurrentWeather(); 
			weatherData.strIcon = "cond001";
			weatherData.strHumidity = "0";
			weatherData.strDewPoint = "0";
			weatherData.strTemp = "0";
			weatherData.strPressure = "0";
			weatherData.strWindSpeed = "0";
			weatherData.strRain = "0";
			
			Calendar cal = Calendar.getInstance();
			weatherData.date = new CRSSDateInfo();
			weatherData.date.nYear		= cal.get(Calendar.YEAR);
			weatherData.date.nMonth	= cal.get(Calendar.MONTH) + 1;
			weatherData.date.nDay		= cal.get(Calendar.DAY_OF_MONTH);
			weatherData.date.nHour		= cal.get(Calendar.HOUR_OF_DAY);
			weatherData.date.nMin		= cal.get(Calendar.MINUTE);
		}
		return weatherData;
	}
	
	/**
	 * Uses the same parsing, "N/A" handling, date lock and placeholder fallback as
	 * GetCurrentWeatherDataByStationID, but the request is keyed by zip code or city code instead
	 * of a station ID. strCode is both sent in the request and stored in the result.
	 */
	public CRSSCurrentWeather GetCurrentWeatherData(int nCityType, String strCode)
	{
		CRSSCurrentWeather weatherData = null;
		
		log.print("645 [GetCurrentWeatherData][K20]-----------------------------------------------------");
		log.print("646 [GetCurrentWeatherData][K20] GetCurrentWeatherData for strCode:" + strCode);
		
		// Make URL
		String strURL = "";
		// City type 0 sends a zipcode with unittype=0; any other value sends a citycode with
		// unittype=1.
		if ( nCityType == 0 ) {
			// by zip code
			strURL	= String.format("http://api.wxbug.net/getLiveWeatherRSS.aspx?ACode=%s&zipcode=%s&unittype=0", RSS_WEATHER_API_CODE, strCode);
		} else {
			// By city code
			strURL	= String.format("http://api.wxbug.net/getLiveWeatherRSS.aspx?ACode=%s&citycode=%s&unittype=1", RSS_WEATHER_API_CODE, strCode);
		}
		
		log.print("656 [GetCurrentWeatherData][K20] GetCurrentWeatherData strURL:" + strURL);
		
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			boolean bCityState			= false;
			boolean bCountry				= false;
			boolean bCondition			= false;
			boolean bDewPoint			= false;
			boolean bGustSpeed 		= false;
			boolean bGustDirection = false;
			boolean	bHumidity			= false;
			boolean	bPressure			= false;
			boolean	bRain					= false;
			boolean bTemp				= false;
			boolean	bStation				= false;
			boolean bStationID		= false; 
			boolean bCurDay			= false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					// The record is seeded with the same defaults, so an observation with few
					// elements still returns "0" values and the current device time.
					if ( strName.equals("aws:ob") ) {
						weatherData = new CRSSCurrentWeather();
						weatherData.nCityType = nCityType;					// 0: by zip code, 1: by city code
						weatherData.strCode = strCode;	
						weatherData.strIcon = "cond001";
						weatherData.strHumidity = "0";
						weatherData.strDewPoint = "0";
						weatherData.strTemp = "0";
						weatherData.strPressure = "0";
						weatherData.strWindSpeed = "0";
						weatherData.strRain = "0";
						Calendar cal = Calendar.getInstance();
						weatherData.date = new CRSSDateInfo();
						weatherData.date.nYear		= cal.get(Calendar.YEAR);
						weatherData.date.nMonth	= cal.get(Calendar.MONTH) + 1;
						weatherData.date.nDay		= cal.get(Calendar.DAY_OF_MONTH);
						weatherData.date.nHour		= cal.get(Calendar.HOUR_OF_DAY);
						weatherData.date.nMin		= cal.get(Calendar.MINUTE);
						
					} else if ( bCurDay == false && strName.equals("aws:year") ) {
						weatherData.date.nYear = Integer.parseInt(parser.getAttributeValue(0));
						log.print("729 [GetCurrentWeatherData][K20]nYear:" + weatherData.date.nYear);
					} else if ( bCurDay == false && strName.equals("aws:month") ) {
						weatherData.date.nMonth = Integer.parseInt(parser.getAttributeValue(0));
						log.print("733 [GetCurrentWeatherData][K20]nMonth:" + weatherData.date.nMonth);
					} else if ( bCurDay == false && strName.equals("aws:day") ) {
						weatherData.date.nDay = Integer.parseInt(parser.getAttributeValue(0));
						log.print("737 [GetCurrentWeatherData][K20]nDay:" + weatherData.date.nDay);
					} else if ( bCurDay == false && strName.equals("aws:hour") ) {
						weatherData.date.nHour = Integer.parseInt(parser.getAttributeValue(0));
						log.print("741 [GetCurrentWeatherData][K20]nHour:" + weatherData.date.nHour);
					} else if ( bCurDay == false && strName.equals("aws:minute") ) {
						weatherData.date.nMin = Integer.parseInt(parser.getAttributeValue(0));
						log.print("745 [GetCurrentWeatherData][K20]nMin:" + weatherData.date.nMin);
					} else if ( bCurDay == false && strName.equals("aws:am-pm") ) {
						String strAMPM = parser.getAttributeValue(0);
						if ( strAMPM.equals("AM") ) {
							weatherData.date.bAM = true;
						} else {
							weatherData.date.bAM = false;
						}
						log.print("752 [GetCurrentWeatherData][K20]bAM:" + weatherData.date.bAM);
						// From here on, a later date block in the reply cannot overwrite the first
						// one.
						bCurDay = true;
					} else if ( strName.equals("aws:station-id") ) {
						bStationID = true;
					} else if ( strName.equals("aws:station") ) {
						bStation = true;
					} else if ( strName.equals("aws:city-state") ) {
						bCityState = true;
					} else if ( strName.equals("aws:country") ) {
						bCountry = true;
					} else if ( strName.equals("aws:current-condition") ) {
						String strIconURL = parser.getAttributeValue(0);
						log.print("771 [GetCurrentWeatherData][K20] icon url path:" + strIconURL);
						// ".../cond012.gif" becomes "cond012", which matches the format of the
						// "cond001" default.
						strIconURL = strIconURL.substring( strIconURL.lastIndexOf('/')+1, strIconURL.lastIndexOf('.') );
						weatherData.strIcon = strIconURL;
						log.print("775 [GetCurrentWeatherData][K20]strIcon:" + weatherData.strIcon);
						bCondition = true;
					} else if ( strName.equals("aws:dew-point") ) {
						bDewPoint = true;
					} else if ( strName.equals("aws:gust-speed") ) {
						bGustSpeed = true;
					} else if ( strName.equals("aws:gust-direction") ) {
						bGustDirection = true;
					} else if ( strName.equals("aws:humidity") ) {
						bHumidity = true;
					} else if ( strName.equals("aws:pressure") ) {
						bPressure = true;
					} else if ( strName.equals("aws:temp") ) {
						String strLastLetter = parser.getAttributeValue(0);
						if ( strLastLetter.charAt(strLastLetter.length() - 1) == 'C' ) {
							log.print("798 [GetCurrentWeatherData][K20]strUnit : C");
						} else {
							log.print("800 [GetCurrentWeatherData][K20]strUnit : F");
						}
						bTemp = true;
					} else if ( strName.equals("aws:rain-today") ) {
						bRain = true;
					}
					break;
					
				case XmlPullParser.TEXT :
					// Same priority chain as above; a TEXT event with no pending flag is ignored.
					String strPropertyText = parser.getText();
					if ( weatherData != null && bStation == true ) {
						weatherData.strStation = strPropertyText;
						log.print("810 [GetCurrentWeatherData][K20]strStation:" + weatherData.strStation);
						bStation = false;
					} else if ( weatherData != null && bStationID == true ) {
						weatherData.strStationID = strPropertyText;
						log.print("815 [GetCurrentWeatherData][K20]strStationID:" + weatherData.strStationID);
						bStationID = false;
					} else if ( weatherData != null && bCityState == true ) {
						weatherData.strCityName = strPropertyText;
						log.print("821 [GetCurrentWeatherData][K20]strCityName:" + weatherData.strCityName);
						bCityState = false;
					} else if ( weatherData != null && bCountry == true ) {
						weatherData.strCountryName = strPropertyText;
						log.print("826 [GetCurrentWeatherData][K20]strCountryName:" + weatherData.strCountryName);
						bCountry = false;
					} else if ( weatherData != null && bCondition == true ) {
						weatherData.strCondition = strPropertyText;
						log.print("831 [GetCurrentWeatherData][K20]strCondition:" + weatherData.strCondition);
						bCondition = false;
					} else if ( weatherData != null && bDewPoint == true ) {
						weatherData.strDewPoint = strPropertyText;
						if ( weatherData.strDewPoint.equals("N/A") ) {
							weatherData.strDewPoint = "0";
						}
						log.print("840 [GetCurrentWeatherData][K20]strDewPoint:" + weatherData.strDewPoint);
						bDewPoint = false;
					} else if ( bGustDirection == true ) {
						weatherData.strGustDirection = "Gusts " + strPropertyText;
						bGustDirection = false;
					} else if ( weatherData != null && bGustSpeed == true ) {
						weatherData.strWindSpeed = strPropertyText;
						if ( weatherData.strWindSpeed.equals("N/A") ) {
							weatherData.strWindSpeed = "0";
						}
						log.print("854 [GetCurrentWeatherData][K20]strWindSpeed:" + weatherData.strWindSpeed);
						bGustSpeed = false;
					} else if ( weatherData != null && bHumidity == true ) {
						weatherData.strHumidity = strPropertyText;
						if ( weatherData.strHumidity.equals("N/A") ) {
							weatherData.strHumidity = "0";
						}
						log.print("863 [GetCurrentWeatherData][K20]strHumidity:" + weatherData.strHumidity);
						bHumidity = false;
					} else if ( weatherData != null && bPressure == true ) {
						weatherData.strPressure = strPropertyText;
						if ( weatherData.strPressure.equals("N/A") ) {
							weatherData.strPressure = "0";
						}
						log.print("872 [GetCurrentWeatherData][K20]strPressure:" + weatherData.strPressure);
						bPressure = false;
					} else if ( weatherData != null && bRain == true ) {
						weatherData.strRain = strPropertyText;
						if ( weatherData.strRain.equals("N/A") ) {
							weatherData.strRain = "0";
						}
						log.print("881 [GetCurrentWeatherData][K20]strRain:" + weatherData.strRain);
						bRain = false;
					} else if ( weatherData != null && bTemp == true ) {
						weatherData.strTemp = strPropertyText;
						if ( weatherData.strTemp.equals("N/A") ) {
							weatherData.strTemp = "0";
						}
						log.print("889 [GetCurrentWeatherData][K20]strTemp:" + weatherData.strTemp);
						bTemp = false;
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			log.print("899 [GetCurrentWeatherData][K20] GetCurrentWeatherData Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The placeholder is built in the same way as in the station version, leaving nCityType
		// and strCode unset.
		if ( weatherData == null ) {
			log.print("906 [GetCurrentWeatherData][K20] No Weatehr Data from link");
			weatherData = new CRSSCurrentWeather(); 
			weatherData.strIcon = "cond001";
			weatherData.strHumidity = "0";
			weatherData.strDewPoint = "0";
			weatherData.strTemp = "0";
			weatherData.strPressure = "0";
			weatherData.strWindSpeed = "0";
			weatherData.strRain = "0";
			
			Calendar cal = Calendar.getInstance();
			weatherData.date = new CRSSDateInfo();
			weatherData.date.nYear		= cal.get(Calendar.YEAR);
			weatherData.date.nMonth	= cal.get(Calendar.MONTH) + 1;
			weatherData.date.nDay		= cal.get(Calendar.DAY_OF_MONTH);
			weatherData.date.nHour		= cal.get(Calendar.HOUR_OF_DAY);
			weatherData.date.nMin		= cal.get(Calendar.MINUTE);
		}
		return weatherData;
	}
	
	/**
	 * Reads the compact live feed for a zip code or city code. Here the record is created at the
	 * lastBuildDate element, not at an observation element. Returns null, with no placeholder,
	 * when that element never arrives or the request fails before it. Values are stored raw, with
	 * no "N/A" conversion.
	 */
	public CRSSCurrentWeather GetCurrentCompactWeatherData(int nCityType, String strCode)
	{
		CRSSCurrentWeather weatherData = null;
		
		log.print("[K20]-----------------------------------------------------");
		log.print("[K20] GetCurrentCompactWeatherData for strCode:" + strCode);
		
		// Make URL
		String strURL = "";
		// Same URL shape as GetCurrentWeatherOfDefaultCity, so both read the same feed.
		if ( nCityType == 0 ) {
			// by zip code
			strURL	= String.format("http://api.wxbug.net/getLiveCompactWeatherRSS.aspx?ACode=%s&zipcode=%s&unittype=0", RSS_WEATHER_API_CODE, strCode);
		} else {
			// By city code
			strURL	= String.format("http://api.wxbug.net/getLiveCompactWeatherRSS.aspx?ACode=%s&citycode=%s&unittype=1", RSS_WEATHER_API_CODE, strCode);
		}
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			boolean bDate 			= false;
			boolean bCondition		= false;
			boolean	bTemp			= false;
			boolean bRain 			= false;
			boolean bWindSpeed	= false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					// Creating the record here means every later branch assumes lastBuildDate came
					// before the station, condition and temp elements.
					if ( strName.equals("lastBuildDate") ) {
						weatherData = new CRSSCurrentWeather();
						weatherData.nCityType = nCityType;					// 0: by zip code, 1: by city code
						bDate = true;
					} else if ( strName.equals("aws:station") ) {
						// Station attributes are read by position: 2 station name, 3 city, 4
						// state, 6 country; positions 0, 1 and 5 are not used.
						weatherData.strStation		= parser.getAttributeValue(2);
						weatherData.strCityName		= parser.getAttributeValue(3);
						weatherData.strStateName	= parser.getAttributeValue(4);
						weatherData.strCountryName	= parser.getAttributeValue(6);
						log.print("[K20]strStation:" + weatherData.strStation + "  strCityName:" + weatherData.strCityName + "  strStateName:" + weatherData.strStateName + "  strCountryName:" + weatherData.strCountryName);
					} else if ( strName.equals("aws:current-condition") ) {
						String strIconURL = parser.getAttributeValue(0);
						// Unlike the full feed, the extension is kept, so ".../cond007.gif"
						// becomes "cond007.gif".
						weatherData.strIcon = strIconURL.substring( strIconURL.lastIndexOf('/')+1 );
						log.print("[K20]strIcon:" + weatherData.strIcon);
						bCondition = true;
					} else if ( strName.equals("aws:temp") ) {
						String strLastLetter = parser.getAttributeValue(0);
						// Takes the last character as a one-letter string; it is only logged, and
						// strTemp holds the bare number text.
						strLastLetter = strLastLetter.substring( strLastLetter.length()-1 );
						if ( strLastLetter.equals("C") ) {
							log.print("[K20]strUnit : C");
						} else {
							log.print("[K20]strUnit : F");
						}
						bTemp = true;
					} else if ( strName.equals("aws:rain-today") ) {
						bRain = true;
					} else if ( strName.equals("aws:gust-speed") ) {
						bWindSpeed = true;
					}
					break;
					
				case XmlPullParser.TEXT :
					// Each value is stored exactly as sent, so "N/A" stays "N/A" here.
					if ( weatherData != null && bDate == true ) {
						weatherData.strLastBuildDate = parser.getText();
						log.print("[K20]strLastBuildDate:" + weatherData.strLastBuildDate);
						bDate = false;
					} else if ( weatherData != null && bCondition == true ) {
						weatherData.strCondition = parser.getText();
						log.print("[K20]strCondition:" + weatherData.strCondition);
						bCondition = false;
					// For aws:temp
					} else if ( weatherData != null && bTemp == true ) {
						weatherData.strTemp = parser.getText();
						log.print("[K20]strTemp:" + weatherData.strTemp);
						bTemp = false;
					} else if ( weatherData != null && bRain == true ) {
						weatherData.strRain = parser.getText();
						log.print("[K20]strRain:" + weatherData.strRain);
						bRain = false;
					} else if ( weatherData != null && bWindSpeed == true ) {
						weatherData.strWindSpeed = parser.getText();
						log.print("[K20]strWindSpeed:" + weatherData.strWindSpeed);
						bWindSpeed = false;
					}
					break;
				}
						
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
			log.print("[K20] 212 GetCurrentWeatherData Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		// May be null, so callers must check before use.
		return weatherData;
	}
	
	/**
	 * Builds one CRSSForecastWeather per forecast element and adds it to the list at that
	 * element's end tag. Returns null instead of an empty list when nothing was collected. If
	 * parsing fails midway, the forecasts already closed are still returned.
	 */
	public ArrayList<CRSSForecastWeather> GetForecastWeatherData(int nCityType, String strCode)
	{
		ArrayList<CRSSForecastWeather> arrWeatherData = new ArrayList<CRSSForecastWeather>();
		CRSSForecastWeather	weatherData = null;
		
		log.print("[K20]-----------------------------------------------------");
		log.print("[K20] GetForecastWeatherData for strCode:" + strCode);
		
		// Make URL
		String strURL = "";
		if ( nCityType == 0 ) {
			// by zip code
			strURL	= String.format("http://api.wxbug.net/getForecastRSS.aspx?ACode=%s&zipcode=%s&unittype=0", RSS_WEATHER_API_CODE, strCode);
		} else {
			// By city code
			strURL	= String.format("http://api.wxbug.net/getForecastRSS.aspx?ACode=%s&citycode=%s&unittype=1", RSS_WEATHER_API_CODE, strCode);
		}
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			boolean	bTitle				= false;
			boolean bPrediction 	= false;
			boolean bLowTemp		= false;
			boolean bHighTemp		= false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					// Each forecast element starts a new entry; the title, prediction, image, high
					// and low branches fill the entry that is currently open.
					if ( strName.equals("aws:forecast") ) {
						weatherData = new CRSSForecastWeather();
					} else if ( strName.equals("aws:title") ) {
						bTitle = true;
					} else if ( strName.equals("aws:short-prediction") ) {
						bPrediction = true;
					} else if ( strName.equals("aws:image") ) {
						// The icon name comes from the image element's second attribute with the
						// extension stripped, so "cond003.gif" becomes "cond003".
						String strIconURL = parser.getAttributeValue(1);
						strIconURL = strIconURL.substring( 0, strIconURL.lastIndexOf('.') );
						weatherData.strIcon = strIconURL;
						log.print("[K20]strIcon:" + weatherData.strIcon);
					} else if ( strName.equals("aws:high") ) {
						bHighTemp = true;
					} else if ( strName.equals("aws:low") ) {
						bLowTemp = true;
					}
					break;
				case XmlPullParser.END_TAG :
					strName = parser.getName();
					// Closing a forecast commits the entry and clears the reference, so text
					// outside any forecast fails the null checks below and is ignored.
					if ( strName.equals("aws:forecast") ) {
						arrWeatherData.add(weatherData);
						weatherData = null;
					}
					break;
					
				case XmlPullParser.TEXT :
					if ( weatherData != null && bTitle == true ) {
						weatherData.strDay = parser.getText();
						log.print("[K20]----------------------");
						log.print("[K20]strDay:" + weatherData.strDay);
						bTitle = false;
					} else if ( weatherData != null && bPrediction == true ) {
						weatherData.strPrediction = parser.getText();
						log.print("[K20]strPrediction:" + weatherData.strPrediction);
						bPrediction = false;
					} else if ( weatherData != null && bHighTemp == true ) {
						weatherData.strHighTemp = parser.getText();
						log.print("[K20]strHighTemp:" + weatherData.strHighTemp);
						bHighTemp = false;
					} else if ( weatherData != null && bLowTemp == true ) {
						weatherData.strLowTemp = parser.getText();
						log.print("[K20]strLowTemp:" + weatherData.strLowTemp);
						bLowTemp = false;
					}
					break;
				}
				
				eventType = parser.next();
			}
			
		}
		catch (Exception e)
		{
			log.print("[K20] 315 GetForecastWeatherData Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		// An empty result, from an empty reply or an early failure, is reported as null.
		if ( arrWeatherData.size() == 0 ) {
			return null;
		}
		return arrWeatherData;
	}
	
	/**
	 * Fetches every alert for a code that is always sent as a zipcode, and builds one
	 * CRSSAlertInfo per alert element with its type, title and summary. Returns null when no alert
	 * element was closed, whether the reply had none or the request failed.
	 */
	public ArrayList<CRSSAlertInfo> GetAlertData(String strCode)
	{
		ArrayList<CRSSAlertInfo> arrAlertData = new ArrayList<CRSSAlertInfo>();
		CRSSAlertInfo	alertData = null;
		
		log.print("[K20]-----------------------------------------------------");
		log.print("[K20] GetAlertData for strCode:" + strCode);
		
		// Make URL
		String strURL = String.format("http://api.wxbug.net/getAlertsRSS.aspx?ACode=%s&zipcode=%s", RSS_WEATHER_API_CODE, strCode);
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			boolean bType 		= false;
			boolean	bTitle		= false;
			boolean bSummary 	= false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					if ( strName.equals("aws:alerts") ) {
						// The total count attribute is only logged; the list size comes from the
						// alert elements actually parsed.
						log.print("[K20]total count of alert : " + parser.getAttributeValue(0));
					} else if ( strName.equals("aws:alert") ) {
						alertData = new CRSSAlertInfo();
					} else if ( strName.equals("aws:type") ) {
						bType = true;
					} else if ( strName.equals("aws:title") ) {
						bTitle = true;
					} else if ( strName.equals("aws:msg-summary") ) {
						bSummary = true;
					}
					break;
				case XmlPullParser.END_TAG :
					strName = parser.getName();
					// Closing an alert commits it and clears the reference, so stray type, title
					// or summary text outside an alert is ignored.
					if ( strName.equals("aws:alert") ) {
						arrAlertData.add(alertData);
						alertData = null;
					}
					break;
					
				case XmlPullParser.TEXT :
					if ( alertData != null && bType == true ) {
						alertData.strAlertType = parser.getText();
						log.print("[K20]----------------------");
						log.print("[K20]strAlertType:" + alertData.strAlertType);
						bType = false;
					} else if ( alertData != null && bTitle == true ) {
						alertData.strTitle = parser.getText();
						log.print("[K20]strTitle:" + alertData.strTitle);
						bTitle = false;
					} else if ( alertData != null && bSummary == true ) {
						alertData.strSummary = parser.getText();
						log.print("[K20]strSummary:" + alertData.strSummary);
						bSummary = false;
					}
					break;
				}
				
				eventType = parser.next();
			}
			
		}
		catch (Exception e)
		{
			log.print("[K20] 355 GetAlertData Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Callers must treat null as meaning no alerts.
		if ( arrAlertData.size() == 0 ) {
			log.print("[K20] No severe alerts issued. for cityCode:" + strCode);
			return null;
		}
		
		return arrAlertData;
	}
	
	/**
	 * Returns true when an enabled user entry matches the alert type exactly (case-sensitive), and
	 * disabled entries never match. For example, with "Flood Watch" present but disabled, "Flood
	 * Watch" is rejected, while "Tornado Warning" still passes through the fixed list below.
	 */
	private boolean IsUserCheckedAlert(ArrayList<CUserAlertInfo> arrUserAlert, String strAlert)
	{
		for (int i = 0; i < arrUserAlert.size(); i++ )
		{
			CUserAlertInfo pAlert = arrUserAlert.get(i);
			if ( pAlert.bEnable == true )
			{
				if (pAlert.strAlert.equals(strAlert)) {
					return true;
				}
			}
		}
		// these alert types always pass the filter
		if (strAlert.equals("Tornado Warning"))
			return true;
		if (strAlert.equals("Severe Thunderstorm Warning"))
			return true;
		if (strAlert.equals("Flash Flood Warning"))
			return true;
		
		return false;
	}
	
	/**
	 * Parses the same alert feed as GetAlertData but keeps only alerts whose type passes
	 * IsUserCheckedAlert. Returns null when no alert passes or the request fails.
	 */
	public ArrayList<CRSSAlertInfo> GetAlertDataByFilter(String strCode, ArrayList<CUserAlertInfo> arrUserAlerts)
	{
		ArrayList<CRSSAlertInfo> arrAlertData = new ArrayList<CRSSAlertInfo>();
		CRSSAlertInfo	alertData = null;
		
		log.print("[K20]-----------------------------------------------------");
		log.print("[K20] GetAlertDataByFilter for strCode:" + strCode);
		
		// Make URL
		String strURL = String.format("http://api.wxbug.net/getAlertsRSS.aspx?ACode=%s&zipcode=%s", RSS_WEATHER_API_CODE, strCode);
		
		HttpURLConnection conn = null;
		try{
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(2000); 
			conn.setReadTimeout(2000);
			conn.connect();
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(conn.getInputStream(), null);
			
			int eventType = parser.getEventType();
			boolean bType 		= false;
			boolean	bTitle		= false;
			boolean bSummary 	= false;
			// Carries the filter verdict from an alert's type text to that alert's end tag, where
			// it decides whether the alert is kept.
			boolean bFound = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_TAG:
					String strName = parser.getName();
					if ( strName.equals("aws:alerts") ) {
						log.print("[K20]total count of alert : " + parser.getAttributeValue(0));
					} else if ( strName.equals("aws:alert") ) {
						alertData = new CRSSAlertInfo();
					} else if ( strName.equals("aws:type") ) {
						bType = true;
					} else if ( strName.equals("aws:title") ) {
						bTitle = true;
					} else if ( strName.equals("aws:msg-summary") ) {
						bSummary = true;
					}
					break;
				case XmlPullParser.END_TAG :
					strName = parser.getName();
					if ( strName.equals("aws:alert") ) {
						if ( bFound ) {
							arrAlertData.add(alertData);
						}
						alertData = null;
					}
					break;
					
				case XmlPullParser.TEXT :
					if ( alertData != null && bType == true ) {
						alertData.strAlertType = parser.getText();
						// The filter is applied as soon as the type text arrives. Title and
						// summary are still filled for rejected alerts, but those alerts are
						// dropped at the end tag.
						bFound = IsUserCheckedAlert(arrUserAlerts, alertData.strAlertType); 
						log.print("[K20]----------------------");
						log.print("[K20]strAlertType:" + alertData.strAlertType);
						bType = false;
					} else if ( alertData != null && bTitle == true ) {
						alertData.strTitle = parser.getText();
						log.print("[K20]strTitle:" + alertData.strTitle);
						bTitle = false;
					} else if ( alertData != null && bSummary == true ) {
						alertData.strSummary = parser.getText();
						log.print("[K20]strSummary:" + alertData.strSummary);
						bSummary = false;
					}
					break;
				}
				
				eventType = parser.next();
			}
			
		}
		catch (Exception e)
		{
			log.print("[K20] 355 GetAlertData Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Null covers both cases: no alert matched, or the request failed.
		if ( arrAlertData.size() == 0 ) {
			log.print("[K20] No severe alerts issued. for cityCode:" + strCode);
			return null;
		}
		
		return arrAlertData;
	}
}
