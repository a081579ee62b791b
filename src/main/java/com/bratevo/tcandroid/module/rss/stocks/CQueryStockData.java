/*
 * Fetches quote rows from a CSV endpoint and turns them into ClassStockInfo objects. GetStockDatas
 * requests the given symbols and maps each response line by its position. The quote symbol and
 * name for a row come from the caller's parallel lists, indexed by line number. Price, change,
 * volume and update time come from fixed column positions after SplitCsvLine.
 * GetStockDatasByGoogle builds one fixed entry without any request.
 */
package com.bratevo.tcandroid.module.rss.stocks;

import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.data.ClassStockInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class CQueryStockData {
	private static final Logger log = new Logger(CQueryStockData.class.getSimpleName(), Logger.Levels.INFO);


	/**
	 * Returns the first response line as sent, quotes kept, for SplitCsvLine. It returns "" if the
	 * request fails and null if the response is empty.
	 */
	public static String GetStockData(String strSymbol) {
		String strStockData = "";
		log.print("[K20] CQueryStockData::GetStockData strSymbol:" + strSymbol);
		// strSymbol is inserted into the query string as given, without encoding.
		String strURL = String.format("http://download.finance.yahoo.com/d/quotes.csv?s=%s&f=snl1c6p2vd1t1", strSymbol);

		try {
			URL url = new URL(strURL);
			log.print("[K20] 25 strURL:" + strURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			strStockData = in.readLine();
			in.close();
		} catch (Exception e) {
			log.print("[K20] 24 GetStockData Exception " + e.getMessage());
		}
		return (strStockData);
	}

	/**
	 * Splits a response line at the commas outside quotes, then drops the quotes, so a quoted
	 * name with a comma stays one field.
	 */
	public static String[] SplitCsvLine(String line) {
		// The lookahead accepts a comma only when an even number of quotes follows it to the end
		// of the line. So "AB, Inc",12.5 splits into "AB, Inc" and 12.5, and then the quotes are
		// stripped to give AB, Inc.
		String[] strSplit = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		for (int k = 0; k < strSplit.length; k++)
			strSplit[k] = strSplit[k].replaceAll("\"", "");
		return strSplit;
	}

	/**
	 * Makes no request. It returns an entry with the given id and a fixed symbol and name, with
	 * all other fields left at the ClassStockInfo defaults.
	 */
	public ClassStockInfo GetStockDatasByGoogle(int iIndex) {
		log.print("[K20] CQueryStockData::GetStockDatasByGoogle iIndex:" + iIndex);
		ClassStockInfo oStockInfo = new ClassStockInfo();
		oStockInfo.setId(iIndex);
		oStockInfo.setQuoteSymbol("^DJI");
		oStockInfo.setQuoteName("Dow Jones Industrial Average");
		
		return (oStockInfo);
	}

	public static ArrayList<ClassStockInfo> GetStockDatas(String strSymbol, ArrayList<String> aryCurrencySymbol, ArrayList<String> aryCurrencyQuoteName) {
		log.print("[K20] CQueryStockData::GetStockDatas strSymbol:" + strSymbol);
		ArrayList<ClassStockInfo> aryStockInfo = new ArrayList<ClassStockInfo>();

		String strURL = String.format("http://download.finance.yahoo.com/d/quotes.csv?s=%s&f=snl1c6p2vd1t1", strSymbol);
		BufferedReader in = null;
		try {
			URL url = new URL(strURL);
			log.print("[K20] 49 strURL:" + strURL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line;
			int i = 0;
			// i indexes both the response line and the caller's two lists. Those lists must hold
			// at least one entry per line, in request order, or get throws and the rows built so
			// far are returned.
			while ((line = in.readLine()) != null) {
				String[] strSplit = SplitCsvLine(line);
				ClassStockInfo oStockInfo = new ClassStockInfo();
				oStockInfo.setId(i);
				log.print("[K20] 152 GetStockDatas[" + aryCurrencySymbol.get(i) + "] curr Symbol[" + strSplit[0] + "]");
				     oStockInfo.setQuoteSymbol(aryCurrencySymbol.get(i));
				    oStockInfo.setQuoteName(aryCurrencyQuoteName.get(i));
				
				// A first field containing "=X" gets icon type 3 and change types 2, and its
				// volume is never set.
				if ( strSplit[0].lastIndexOf("=X") != -1){
					oStockInfo.setIconType(3);
					oStockInfo.setChangeType(2);
					oStockInfo.setChangeTradeValueType(2);
				}else{
					// "N/A" gives a volume of 0. Anything else goes through parseInt, so a value
					// with a decimal point or above Integer.MAX_VALUE throws and stops the loop.
					if (strSplit[5].equals("N/A"))
						oStockInfo.setTradeVolume(0.0);
					else
						oStockInfo.setTradeVolume(Integer.parseInt(strSplit[5]));
					
					// Types come from the change field's first character: "0.00" gives 2, "-1.20"
					// gives 1, and "+0.35" gives 0. An empty field throws at charAt.
					if (strSplit[3].charAt(0) == '0'){
						oStockInfo.setIconType(2);
						oStockInfo.setChangeType(2);
						oStockInfo.setChangeTradeValueType(2);
					}	
					else if (strSplit[3].charAt(0) == '-'){
						oStockInfo.setIconType(1);
						oStockInfo.setChangeType(1);
						oStockInfo.setChangeTradeValueType(1);
					}	
					else{
						oStockInfo.setIconType(0);
						oStockInfo.setChangeType(0);
						oStockInfo.setChangeTradeValueType(0);
					}
				}
				// The same parsed price is stored as both the last traded and the current value,
				// and "N/A" here throws NumberFormatException.
				double dLastTraderValue = Double.parseDouble(strSplit[2]);
				oStockInfo.setLastTradedValue(dLastTraderValue);
				oStockInfo.setCurrentTradeValue(dLastTraderValue);
				double dChangeValue;
			
				// Only the magnitude is stored: "-1.20" becomes 1.2 and "+0.35" becomes 0.35. The
				// direction lives in the type fields set above.
				if (strSplit[3].charAt(0) == '-'){
					dChangeValue = Double.parseDouble(strSplit[3].substring(1));
				}else{
					dChangeValue = Double.parseDouble(strSplit[3]);
				}

				oStockInfo.setChange(dChangeValue);
				oStockInfo.setChangeTradeValue(dChangeValue);
									
			
			
				// When the date or time is "N/A", the device clock is used instead. Day 7 at 14:05
				// gives "<month> 7 at 2:5 pm", because the minutes are not zero-padded and
				// Calendar.HOUR runs 0 to 11.
				if (strSplit[6].equals("N/A") || strSplit[7].equals("N/A")) {
					Calendar calendar = Calendar.getInstance();
					String strMonthName = ClassCommon.getMonthName(calendar.get(Calendar.MONTH) + 1);
					int nAmOrPM = calendar.get(Calendar.AM_PM);
					String strStockUpdateInfo;
					if (nAmOrPM == Calendar.AM) {
						strStockUpdateInfo = String.format("%s %s at %d:%d am", strMonthName, calendar.get(Calendar.DAY_OF_MONTH),
								calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
					} else {
						strStockUpdateInfo = String.format("%s %s at %d:%d pm", strMonthName, calendar.get(Calendar.DAY_OF_MONTH),
								calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
					}
					oStockInfo.setStockUpdatedInfo(strStockUpdateInfo);
				} else {

					// The first two slash-separated parts are the month number and the day. A date
					// starting 6/7 with the time 4:00pm gives "<name of month 6> 7 at 4:00pm",
					// with the time text copied as sent.
					String[] strDate = strSplit[6].split("/");
					oStockInfo.setStockUpdatedInfo(String.format("%s %s at %s", ClassCommon.getMonthName(Integer
							.parseInt(strDate[0])), strDate[1], strSplit[7]));
				}
				aryStockInfo.add(oStockInfo);
				i++;
			}
		} catch (Exception e) {
			log.print("[K20] 24 GetStockData Exception " + e.getMessage());
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (Exception ex) { }
		}

		return (aryStockInfo);

	}

}
