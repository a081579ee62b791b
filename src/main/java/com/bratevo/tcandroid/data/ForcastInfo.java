package com.bratevo.tcandroid.data;

import java.util.Hashtable;

/** 
* @brief 일주일 후의 날씨를 보여주기 위한 데이터 Class
*
* 일주일 후의 날씨를 보여주기 위한 데이터 Class. 날짜와 아이콘, 최저 기온 최대기온을 저장한다.
*
*/
public class ForcastInfo {

	/**
	 * 0 means today. setWeekDay reads this field, so set it before calling setWeekDay.
	 */
	public byte byNthDay;      //오늘, 1, 2, 3, 4, 5, 6째 날에 해당하는지 알려준다 (요일이 아닌 순서 값)
	public String strWeekDay = "";   //요일
	
	public int nWeatherIconIndex = 0; 
	public String strIconFileName = "con_clear";
	
	public String strLTemp = "";	//최저 온도
	public String strHTemp = "";	//최고 온도

	public String strLTempC = "";	//최저 온도
	public String strHTempC = "";	//최고 온도

	/**
	 * @brief 요일 정보 설정 (첫째 날은 "Today")
	 *
	 * @param strWeekDay 요일 약어 (Sun, Mon, ...)
	 * @return void (없음).
	 */
	
    public void setWeekDay(String strWeekDay)
    {
		// Day 0 always shows "Today", whatever strWeekDay holds, and a null argument is not read.
		if(byNthDay == 0){ this.strWeekDay = "Today"; return; }
		
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("Sun", "Sunday");
        table.put("Mon", "Monday");
        table.put("Tue", "Tuesday");
        table.put("Wed", "Wednesday");
        table.put("Thu", "Thursday");
        table.put("Fri", "Friday");
        table.put("Sat", "Saturday");

        // Known three-letter abbreviations become full names. Any other value is kept, trimmed.
        if (table.containsKey(strWeekDay.trim())) this.strWeekDay = table.get(strWeekDay.trim());
        else this.strWeekDay = strWeekDay.trim();
    }
    
    public void setIconIndex(String strIndex){
    	// An empty index maps to 999. Non-numeric text throws NumberFormatException.
    	if(strIndex.length() == 0) this.nWeatherIconIndex = 999;
    	else this.nWeatherIconIndex = Integer.parseInt(strIndex);
    }
    
    /**
     * @brief 날씨 아이콘 파일명 설정
     *
     * @param strIconFileName 날씨에 해당하는 Icon 파일명
     * @return void (없음).
     */
    public void setIconFileName(String strIconFileName){   
    	if(strIconFileName.length() > 0){
    		// Only a non-empty name gets the prefix. An empty name keeps the previous value, which
    		// is "con_clear" by default.
    		this.strIconFileName = String.format("con_%s", strIconFileName);
    	}
    }
    
    /**
     * @brief 화씨온도 & 섭씨온도 세팅 함수
     *
     * @param strTempL 최저온도
     * @param strTempH 최대온도
     * @param bFah 화씨인지 아닌지
     * @return void (없음).
     */
    public void setTem(String strTempL, String strTempH, boolean bFah){  
    	try {
    		float fTempL;
    		float fTempH;

    		if(strTempL != null && strTempL.trim().length() > 0){
    			// Input is in tenths of a degree. "235" becomes 23.5 and is formatted with no
    			// decimals as "24".
    			fTempL = Integer.parseInt(strTempL) / 10f;	
    			// Only the field for the given unit is written. The other unit keeps its last
    			// value.
    			if(bFah) this.strLTemp = String.format("%.0f", fTempL); 
    			else	this.strLTempC = String.format("%.0f", fTempL);
    		}
    		if(strTempH != null && strTempH.trim().length() > 0)
    		{
    			fTempH = Integer.parseInt(strTempH) / 10f;
    			if(bFah)	this.strHTemp = String.format("%.0f", fTempH);
    			else		this.strHTempC = String.format("%.0f", fTempH);
    		}
		} catch (Exception e) {
			// A parse failure is only printed. A low value set before the failure stays changed.
			e.printStackTrace();
		}
    }
    
    /**
     * @brief 화씨/ 섭씨온도 중 맞는 것으로 반환한다.  
     *
     * @param bFah 화씨인지 아닌지
     * @return String 온도.
     */
    public String getTempL(boolean bFah){//strLTemp(화씨) strLTempC(섭씨)
    		return (bFah ? this.strLTemp : this.strLTempC);  
    }

    public String getTempH(boolean bFah){//strHTemp(화씨) strHTempC(섭씨)
    		return (bFah ? this.strHTemp : this.strHTempC);  
    }
}
