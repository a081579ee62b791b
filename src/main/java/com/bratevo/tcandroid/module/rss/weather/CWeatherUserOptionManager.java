/*
 * Keeps a user's weather preferences and saved city list in memory and in step with two XML files
 * parsed with DOM. ReadWeatherSettings loads the settings file (unit, default city, alert flags).
 * ReadWeatherCityList loads the city file into an ordered list plus two maps keyed by code and
 * split by city type. Each read must run before its matching write methods, which edit the kept
 * Document and rewrite the whole file at the stored path. The Nth entry of m_userCityList pairs
 * with the Nth city element, and the add, reorder and delete methods keep that pairing. Errors are
 * logged and swallowed, so only the two read methods report a status.
 */
package com.bratevo.tcandroid.module.rss.weather;

import com.bratevo.tcandroid.module.rss.data.ClassWeatherCityInfo;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherStationInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CWeatherUserOptionManager {
	private final static Logger log = new Logger("CWeatherUserOptionManager", Logger.Levels.INFO);

	/**
	 * Cities whose type is TYPE_USA, keyed by code; a later entry with the same code replaces the
	 * earlier one here, while both stay in m_userCityList.
	 */
	public HashMap<String, CUserCityInfo> m_userUSACityMap = new HashMap<String, CUserCityInfo>();
	public HashMap<String, CUserCityInfo> m_userOtherCityMap = new HashMap<String, CUserCityInfo>();
	/**
	 * All saved cities in file order; each position matches a city element of m_docCities, and
	 * DeleteWeatherCity relies on that.
	 */
	public ArrayList<CUserCityInfo> m_userCityList = new ArrayList<CUserCityInfo>();
	/**
	 * Paths stored by the two read methods and reused as the save target by every write method.
	 */
	String m_strUserConfigFilePath = "";
	String m_strUserCityFilePath = "";
	/**
	 * Unit setting from the units element; starts at 0, equal to UNIT_ENGLISH, and stays unchanged
	 * if the file has no units element.
	 */
	public int m_nUnit = 0;
	/**
	 * Default city from the default element; replaced with a fresh empty object at the start of
	 * each ReadWeatherSettings.
	 */
	public ClassWeatherStationInfo m_CityInfo = null;
	
	/**
	 * Alert flags in the same order as the alerts elements, which WriteWeatherSettingsAlert
	 * depends on when it pairs them by index.
	 */
	public ArrayList<IRSSData.CUserAlertInfo> m_userAlertList = new ArrayList<IRSSData.CUserAlertInfo>();
	/**
	 * Parsed documents kept after reading so that writes can edit them in place; null until the
	 * matching read parses, and any write before that throws inside its try and is only logged.
	 */
	Document m_docSettings = null;
	Document m_docCities = null;

	public static final int UNIT_ENGLISH = 0;
	public static final int UNIT_METRIC = 1;
	/**
	 * City type values: TYPE_USA selects m_userUSACityMap, and any other value selects
	 * m_userOtherCityMap.
	 */
	public static final int TYPE_USA = 0;
	public static final int TYPE_OTHER = 1;
	
	
	
	public boolean ReadWeatherSettings(String strFilePath)
	{
		log.print("[K20]-----------------------------------------------------");
	    log.print("[K20] ReadWeatherSettings strFilePath:" + strFilePath);

	    // Becomes false only when an exception is caught; a missing file, malformed XML or a
	    // non-numeric value or unittype attribute all end here, and fields set before the error
	    // keep their values.
	    boolean bRet = true;
		m_strUserConfigFilePath = strFilePath;
		// Reset before parsing, so a failed read leaves an empty default city rather than the
		// previous one.
		m_CityInfo = new ClassWeatherStationInfo();
		FileInputStream stream = null;
		
		try
		{
			m_userAlertList.clear();
			
	    	stream = new FileInputStream(strFilePath);
	        m_docSettings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
	        
	        // root element
	        Element root = m_docSettings.getDocumentElement();
	        if (root == null)
	        {
	        	stream.close();
	        	return bRet;
	        }
	        
	        // getElementsByTagName searches all descendants in document order, and only the first
	        // units element is used.
	        NodeList itemList = root.getElementsByTagName("units");
	        if(itemList.getLength() > 0)
	        {
	            Element element = (Element)itemList.item(0);
	            //value
	            m_nUnit = Integer.parseInt(element.getAttribute("value"));
	            log.print("[K20] m_nUnit:" + m_nUnit);
	        }

	        itemList = root.getElementsByTagName("default");
	        if(itemList.getLength() > 0)
	        {
	            Element element = (Element)itemList.item(0);
                m_CityInfo.setStrLocationOfWeatherStation(element.getAttribute("city"));
                m_CityInfo.setStrNameOfWeatherStation(element.getAttribute("station"));
                m_CityInfo.setCode(element.getAttribute("code"));
                // unittype must be an integer; an absent attribute yields the empty string,
                // parseInt throws, and the alerts below are never read.
                m_CityInfo.setCityType(Integer.parseInt(element.getAttribute("unittype")));
                m_CityInfo.setStationID(element.getAttribute("id"));
                m_CityInfo.setCountry(element.getAttribute("country"));
	            log.print("[K20] Default City:" + m_CityInfo.getStrLocationOfWeatherStation() + " strStation:" + m_CityInfo.getStrNameOfWeatherStation());
	        }
	        
	        itemList = root.getElementsByTagName("alerts");
	        int nCnt = itemList.getLength();
	        for(int i = 0; i < nCnt; i++)
	        {
	        	IRSSData.CUserAlertInfo info = new IRSSData.CUserAlertInfo();
	        	
	            Element element = (Element)itemList.item(i);
	            
	            info.strAlert = element.getAttribute("name");
	            String strTemp = element.getAttribute("enable");
	            // Only the exact string "1" enables an alert; "0", "true" or a missing attribute
	            // all give false.
	            if(strTemp.equals("1"))
	            {
	            	info.bEnable = true;
	            }
	            else
	            {
	            	info.bEnable = false;
	            }
	            
	            log.print("[K20] strAlert:" + info.strAlert + " bEnable:" +info.bEnable);
	            m_userAlertList.add(info);
	        }
	        stream.close();	        
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 98 ReadWeatherSettings Exception:" + strFilePath);
	    	ex.printStackTrace();
	    	bRet = false;
	    }
	    finally
	    {
	    	if(stream != null)
	    	{
	    		try
	    		{
	    			stream.close();
	    		}
	    		catch(Exception e)
	    		{
	    		}
	    	}
	    }
	    
	    return bRet;		
	}	

	public void WriteWeatherSettingsUnit(int nUnit)
	{
		try
		{	
			log.print("[K20]-----------------------------------------------------");
		    log.print("[K20] WriteWeatherSettingsUnit nUnit:" + nUnit);
			// The field is updated before the document is touched, so it keeps the new value even
			// when the save below fails.
			m_nUnit = nUnit;
	    	
			// root element
			Element root = m_docSettings.getDocumentElement();
			NodeList itemList = root.getElementsByTagName("units");
			// Needs a units element in the loaded document; without one, item(0) is null and the
			// NullPointerException is caught, so the file is left unchanged.
			Element element = (Element)itemList.item(0);
			// Writes the number as plain decimal, for example 1 as "1", which ReadWeatherSettings
			// parses back.
			element.setAttribute("value", String.format("%d", m_nUnit));
			
	        // Serializes the whole settings document over the file at the path given to
	        // ReadWeatherSettings; finally closes the stream even if transform throws.
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        FileOutputStream stream = new FileOutputStream(m_strUserConfigFilePath);
	        try
	        {
	        	transformer.transform(new DOMSource(m_docSettings), new StreamResult(stream));
	        }
	        finally
	        {
	        	stream.close();
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 109 WriteWeatherSettingsUnit Exception:");
	    	ex.printStackTrace();
	    }
	}	
	
	public void WriteWeatherSettingsDefaultCity(ClassWeatherStationInfo CityInfo)
	{
		try
		{	
			log.print("[K20]-----------------------------------------------------");
			log.print("[K20] WriteWeatherSettingsDefaultCity Station " + CityInfo.getStrNameOfWeatherStation());
			// Keeps the caller's object itself, so later changes the caller makes to it also show
			// in m_CityInfo.
			m_CityInfo = CityInfo;
	        
			Element root = m_docSettings.getDocumentElement();
			NodeList itemList = root.getElementsByTagName("default");
			Element element = (Element)itemList.item(0);
			// Writes the same six attributes that ReadWeatherSettings reads, so a saved default
			// city loads back field for field.
			element.setAttribute("city", m_CityInfo.getStrLocationOfWeatherStation());
		    element.setAttribute("station", m_CityInfo.getStrNameOfWeatherStation());
		    element.setAttribute("code", m_CityInfo.getCode());
		    element.setAttribute("unittype", String.format("%d", m_CityInfo.getCityType()));
		    element.setAttribute("id", m_CityInfo.getStationID());
		    element.setAttribute("country", m_CityInfo.getCountry());
			
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        FileOutputStream stream = new FileOutputStream(m_strUserConfigFilePath);
	        try
	        {
	        	transformer.transform(new DOMSource(m_docSettings), new StreamResult(stream));
	        }
	        finally
	        {
	        	stream.close();
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 122 WriteWeatherSettingsDefaultCity Exception:");
	    	ex.printStackTrace();
	    }
	}

	public void WriteWeatherSettingsAlert(ArrayList<Integer> alertList)
	{
		try
		{	
			log.print("[K20]-----------------------------------------------------");
		    log.print("[K20] WriteWeatherSettingsAlert");
		    
		    // alertList is read in step with m_userAlertList: value 1 enables, any other value
		    // disables. For example, [1, 0, 1] enables the first and third alerts. A shorter
		    // alertList throws midway, leaving earlier flags changed but nothing saved.
		    for(int i = 0; i < m_userAlertList.size(); i++)
		    {
		    	IRSSData.CUserAlertInfo info = m_userAlertList.get(i);
		    	int k = alertList.get(i);
		    	if(k == 1)
		    	{
		    		info.bEnable = true;
		    	}
		    	else
		    	{
		    		info.bEnable = false;
		    	}
		    }
		    
			Element root = m_docSettings.getDocumentElement();
			NodeList itemList = root.getElementsByTagName("alerts");
	        int nCnt = itemList.getLength();
	        // The i-th alerts element is paired with the i-th list entry, the same order in which
	        // ReadWeatherSettings built the list.
	        for(int i = 0; i < nCnt; i++)
	        {
	        	Element element = (Element)itemList.item(i);
	        	IRSSData.CUserAlertInfo info = m_userAlertList.get(i);
	        	if(info.bEnable)
				{
					element.setAttribute("enable", "1");
				}
				else
				{
					element.setAttribute("enable", "0");
				}
	        }
	        
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        FileOutputStream stream = new FileOutputStream(m_strUserConfigFilePath);
	        try
	        {
	        	transformer.transform(new DOMSource(m_docSettings), new StreamResult(stream));
	        }
	        finally
	        {
	        	stream.close();
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 109 WriteWeatherSettingsUnit Exception:");
	    	ex.printStackTrace();
	    }
	}	

	public boolean ReadWeatherCityList(String strFilePath)
	{
		log.print("[K20]-----------------------------------------------------");
	    log.print("[K20] ReadWeatherCityList strFilePath:" + strFilePath);
		// Starts false and becomes true only after every city element is read, or when the
		// document has no root.
		boolean bRet = false;
		m_strUserCityFilePath = strFilePath;
		FileInputStream stream = null;
		
		try
		{
			// Cleared before parsing, so a failure leaves only the cities read before the error.
			m_userCityList.clear();
			m_userUSACityMap.clear();
			m_userOtherCityMap.clear();
			
	    	stream = new FileInputStream(strFilePath);
	        m_docCities = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
	        
	        // root element
	        Element root = m_docCities.getDocumentElement();
	        if (root == null)
	        {
	        	stream.close();
	        	bRet = true;
	        	return bRet;
	        }
	        
	        NodeList itemList = root.getElementsByTagName("city");
	        int nCnt = itemList.getLength();
	        for(int i = 0; i < nCnt; i++)
	        {
	        	CUserCityInfo info = new CUserCityInfo();
	        	
	            Element element = (Element)itemList.item(i);
	            
	            info.strCity = element.getAttribute("name");
	            info.strCode = element.getAttribute("code");
	            // unittype is required and numeric; a missing or non-numeric value throws and ends
	            // the read with false.
	            info.nUnitType = Integer.parseInt(element.getAttribute("unittype"));

	            // A missing station becomes an empty string, so later saves always write a station
	            // attribute.
	            if(element.hasAttribute("station"))
				{
	            	info.strStationID = element.getAttribute("station");
				}
				else
				{
					info.strStationID = "";
				}

				log.print("[K20] " + info.strCity + " strCode:" + info.strCode);
	            m_userCityList.add(info);
	            
	            // Type 0 goes to the USA map; every other value, not only 1, goes to the other
	            // map.
	            if(info.nUnitType == TYPE_USA)
	            {
	            	m_userUSACityMap.put(info.strCode, info);
	            }
	            else
	            {
	            	m_userOtherCityMap.put(info.strCode, info);
	            }
	        }
	        stream.close();
	        bRet = true;
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 310 ReadWeatherCityList Exception:" + strFilePath);
	    	ex.printStackTrace();
	    }
	    finally
	    {
	    	if(stream != null)
	    	{
	    		try
	    		{
	    			stream.close();
	    		}
	    		catch(Exception e)
	    		{
	    		}
	    	}
	    }
	    
	    return bRet;
	}

	public boolean CheckSameCityCode(String strCode, int nUnitType)
	{
		// Looks only in the map for the given type, so the same code saved under the other type is
		// not reported.
		log.print("[K20] CheckSameCityCode strCode:" + strCode);
	    boolean bRet = false;
	    if(nUnitType == TYPE_USA)
	    {       
	    	bRet = m_userUSACityMap.containsKey(strCode);
	    }
	    else
	    {
	    	bRet = m_userOtherCityMap.containsKey(strCode);
	    }
		return bRet;
	}

	public void AddWeatherCity(String strCode, int nUnitType, String strCity, String strStationID)
	{
		log.print("[K20]-----------------------------------------------------");
	    log.print("[K20] AddWeatherCity strCode:" + strCode + " stationID:" +strStationID);
		try
		{
	        // No duplicate check here; a repeated code is added to the list again and replaces the
	        // map entry, and CheckSameCityCode is the lookup that can detect it first.
	        CUserCityInfo info = new CUserCityInfo();

			//Add to USA map or other map
            info.strCode = strCode;
            info.nUnitType = nUnitType;
            info.strCity = strCity;
            info.strStationID = strStationID;
            Element root = m_docCities.getDocumentElement();

            // Memory is updated before the document, so if the save fails the list holds the city
            // but the file does not.
            m_userCityList.add(info);
            
            if(nUnitType == TYPE_USA)
            {
            	m_userUSACityMap.put(strCode, info);
            }
            else
            {
            	m_userOtherCityMap.put(strCode, info);
            }
            //Save the text file

			Element cityNode = m_docCities.createElement("city");
			cityNode.setAttribute("name", info.strCity);
			cityNode.setAttribute("code", info.strCode);
			cityNode.setAttribute("unittype", String.format("%d", info.nUnitType));
			cityNode.setAttribute("station", info.strStationID);
			// Appending at the end matches the list append above, which keeps list positions and
			// element positions aligned.
			root.appendChild(cityNode);
			
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        FileOutputStream stream = new FileOutputStream(m_strUserCityFilePath);
	        try
	        {
	        	transformer.transform(new DOMSource(m_docCities), new StreamResult(stream));
	        }
	        finally
	        {
	        	stream.close();
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 310 AddWeatherCity Exception:" + strCode);
	    	ex.printStackTrace();
	    }
	}

	public void ReorderWeatherCity(ArrayList<ClassWeatherCityInfo> cityList)
	{
		// An empty list is treated as no change, so this method never empties the saved cities.
		if(cityList.size() == 0)
		{
			return;
		}
		log.print("[K20]-----------------------------------------------------");
	    log.print("[K20] ReorderWeatherCity list Size:" + cityList.size());
		try
		{
	    	//Save the text file
	    	
			int nSize = m_userCityList.size();
			// nSize, taken before clearing, is the number of old city elements removed from the
			// document below.
			m_userCityList.clear();
			m_userUSACityMap.clear();
			m_userOtherCityMap.clear();

			for(int i = 0; i < cityList.size(); i++)
			{
				CUserCityInfo info = new CUserCityInfo();
				ClassWeatherCityInfo lcity = null;
				lcity = cityList.get(i);
				
				// Maps the caller's fields across: nCityType becomes nUnitType, strCityInfo
				// becomes strCity, and strCityStation becomes strStationID.
				info.strCode = lcity.strCode;
				info.nUnitType = lcity.nCityType;
		        info.strCity = lcity.strCityInfo;
		        info.strStationID = lcity.strCityStation;
				log.print("[K20] ReorderWeatherCity strCityStation:" + lcity.strCityStation);
				m_userCityList.add(info);

				// USA or Other
	            if(info.nUnitType == TYPE_USA)
	            {
	            	m_userUSACityMap.put(info.strCode, info);
	            }
	            else
	            {
	            	m_userOtherCityMap.put(info.strCode, info);
	            }

			}

			Element root = m_docCities.getDocumentElement();
			
	        // Delete old nodes
	        for(int i = nSize-1; i > -1; i--)
	        {
	        	// Removes from the highest index down so the lower indexes stay valid as elements
	        	// go; with nSize 3 it removes item 2, then 1, then 0. The document must hold at
	        	// least nSize city elements, which the list and document pairing provides.
	        	NodeList itemList = root.getElementsByTagName("city");
	            Element element = (Element)itemList.item(i);
	            root.removeChild(element);
	        }
	
	        // Make new city nodes
	        for(int i = 0; i < m_userCityList.size(); i++)
	        {
	        	// New elements follow the order of cityList, so list positions and element
	        	// positions line up again before the save.
	        	CUserCityInfo info = m_userCityList.get(i);
				Element cityNode = m_docCities.createElement("city");
				cityNode.setAttribute("name", info.strCity);
				cityNode.setAttribute("code", info.strCode);
				cityNode.setAttribute("unittype", String.format("%d", info.nUnitType));
				cityNode.setAttribute("station", info.strStationID);
				log.print("[K20] ReorderWeatherCity strStationID:" + info.strStationID);
				root.appendChild(cityNode);
	        	
	        }
			
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        FileOutputStream stream = new FileOutputStream(m_strUserCityFilePath);
	        try
	        {
	        	transformer.transform(new DOMSource(m_docCities), new StreamResult(stream));
	        }
	        finally
	        {
	        	stream.close();
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 452 ReorderWeatherCity Exception:");
	    	ex.printStackTrace();
	    }
	}

	public void DeleteWeatherCity(int nIndex, String strCode, int nUnitType )
	{
		log.print("[K20]-----------------------------------------------------");
	    log.print("[K20] DeleteWeatherCity strCode:" + strCode + " nIndex:" + nIndex);
		try
		{
			// nIndex must be valid for both the list and the document; an out-of-range index
			// throws here before anything else changes and is only logged.
			m_userCityList.remove(nIndex);
			// USA or Other
            if(nUnitType == TYPE_USA)
            {
            	// The entry is removed by code from the map chosen by the given nUnitType, so that
            	// value must match the city's saved type.
            	m_userUSACityMap.remove(strCode);
            }
            else
            {
            	m_userOtherCityMap.remove(strCode);
            }

			Element root = m_docCities.getDocumentElement();
			
	        // Delete old node
        	NodeList itemList = root.getElementsByTagName("city");
            // nIndex addresses the same city as the list entry because list order and element
            // order are kept identical.
            Element element = (Element)itemList.item(nIndex);
            root.removeChild(element);
	
	        // Save the text file
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        FileOutputStream stream = new FileOutputStream(m_strUserCityFilePath);
	        try
	        {
	        	transformer.transform(new DOMSource(m_docCities), new StreamResult(stream));
	        }
	        finally
	        {
	        	stream.close();
	        }
	    }
	    catch(Exception ex)
	    {
	    	log.print("[K20] 452 DeleteWeatherCity Exception:" + strCode);
	    	ex.printStackTrace();
	    }
	}
}
