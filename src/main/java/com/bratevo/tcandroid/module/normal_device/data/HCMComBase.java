/*
 * Holds the favorites command codes and timeouts, opens HTTP or HTTPS connections described by a
 * SendRecvData, unwraps JSON replies that may arrive Base64-encoded inside a "response" field, and
 * sends command packets to the BS link through the shared TCCore. The HTTP path runs Connection,
 * which stores the opened connection in SendRecvData.conn, and then RevJsonData, whose decoding
 * depends on bIsOffSite. sendToBS first waits for any running macro and for the BS socket to
 * close. It then sends in plain or action mode with retries, leaving any reply in m_pRecvBSData.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import android.util.Base64;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HCMComBase {
    
	public static final class Macro
	{

		public static final int BUTTON_TRIGGER = 0;
		public static final int BUTTON_STATUS = 1;
		public static final int KEYBOARD = 2;
		public static final int POWER_BUTTON = 3;
		public static final int FAV_BUTTON = 4;
		
	};
	
	public static final int FAVORITE_CMD_ACK = 4600;
	public static final int FAVORITE_CMD_NACK = 4601;
	public static final int FAVORITE_CMD_GET_DB = 4602;
	public static final int FAVORITE_CMD_SET_DB = 4603;
	public static final int FAVORITE_CMD_ACTION = 4604;
	public static final int FAVORITE_CMD_ACCESS_FAVSVR = 4605;
	/**
	 * Each _WITH_CONID code is its plain counterpart plus 10, e.g. GET_DB 4602 becomes
	 * GET_DB_WITH_CONID 4612.
	 */
	public static final int FAVORITE_CMD_GET_DB_WITH_CONID = 4612;
	public static final int FAVORITE_CMD_SET_DB_WITH_CONID = 4613;
	public static final int FAVORITE_CMD_ACTION_WITH_CONID = 4614;
	
	/**
	 * Both values are milliseconds (30 s) and seed the SendRecvData defaults.
	 */
	public static final int READ_TIMEOUT = 30000;
	public static final int CONNECT_TIMEOUT = 30000;
	
	/**
	 * When true, RevJsonData treats the body as a JSON envelope and returns the Base64-decoded
	 * value of its "response" field instead of the raw text.
	 */
	public boolean bIsOffSite = false;
	/**
	 * A single receive buffer is reused by every non-action sendToBS call; its nCmd after a send
	 * decides between ACK and failure.
	 */
	ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();	// ITC -> Java
	
	public TCCore m_pMain;
	public MainFavorites m_pMainFav;
		
	public HCMComBase()
	{
	    
		// Read from the app singleton, so TCApp must be initialized before this object is built;
		// m_pMainFav is left null here.
		m_pMain = TCApp.getInstance().getTCCore();
	};
	
	 /**
	  * Builds a TLS context from the platform's default trust managers (the system key store, via
	  * init with null) and installs its socket factory as the default for every later
	  * HttpsURLConnection in the process; a failure is only printed and keeps the previous
	  * default.
	  */
	 void trustAllHosts() {
		 
	      FavUtil.LogMsg("HCMComBase::trustAllHosts()");
	
	      // Install the platform's default trust managers
	      try {
	          TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	          tmf.init((KeyStore) null);
	          TrustManager[] trustManagers = tmf.getTrustManagers();
	          SSLContext sc = SSLContext.getInstance("TLS");
	          sc.init(null, trustManagers, new java.security.SecureRandom());
	          HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	      } catch (Exception e) {
	    	  
	    	  e.printStackTrace();
	      }
	}
	 
	/**
	 * Parameters and results for one HTTP exchange; Connection reads the URL, method and
	 * millisecond timeouts from it and writes the opened connection back into conn.
	 */
	class SendRecvData
	{
	
		boolean bIsHttps = false;
		
		String strRequestMethod = "GET"; // GET, POST
		HttpURLConnection  conn = null;
		
		String strURL = "";  
		byte[] postData = null;
		int nConnectTimeout = CONNECT_TIMEOUT;
		int nRecvTimeout = READ_TIMEOUT;
		int nRstCode = 1;
		String strRstMsg = "";
		String strMessageId = "";
	}
	
	void Connection(SendRecvData sRecvData) throws Exception
	{
		FavUtil.LogMsg("HCMComBase::Connection() : bIsOffSite = " + bIsOffSite);
	    
	    HttpURLConnection  conn = sRecvData.conn;
	    
	    URL url = new URL(sRecvData.strURL);
    	
	    FavUtil.LogMsg(String.format("URL : [%s]", sRecvData.strURL));
	    
        // The scheme test ignores case, so an upper-case HTTPS URL also takes the HTTPS branch;
        // bIsHttps is only ever set here, never cleared.
        if (sRecvData.strURL.toLowerCase().startsWith("https"))
        {
            sRecvData.bIsHttps = true;
        }
        
        if(!sRecvData.bIsHttps)
        { 
        	conn = (HttpURLConnection)url.openConnection();
        }
        else
        {
            // HTTPS
                			
        	HttpsURLConnection httpsConn = (HttpsURLConnection)url.openConnection();
        	
        	conn = httpsConn;
        }
        
        // Method, caching and timeouts must be set before connect(); changing them on a connected
        // object fails.
        conn.setRequestMethod(sRecvData.strRequestMethod);
        conn.setUseCaches(false);
        
        conn.setConnectTimeout(sRecvData.nConnectTimeout);
        
        conn.setReadTimeout(sRecvData.nRecvTimeout);
        
        FavUtil.LogMsg("*Connecting... : ");
        
        conn.connect();
        
        // getResponseCode blocks until the status line is read, so this log line completes the
        // request before the connection is handed back.
        FavUtil.LogMsg("** 응답 : " + conn.getResponseCode() + " " + conn.getResponseMessage());
        
        sRecvData.conn = conn;
        
        FavUtil.LogMsg("HCMComBase::Connection() - end");
	}
	
	
	/**
	 * Reads to end of stream and joins lines without separators, so line breaks in the body are
	 * dropped; the reader is not closed here.
	 */
	String RevJsonData(BufferedReader br) throws Exception
	{
		StringBuilder result = new StringBuilder();
		
        while(true)
        {
        	String sLine = br.readLine();
        	if (sLine == null)
        		break;
        	result.append(sLine);
        }
            
        // JSON 데이터 처리
        String json_res = result.toString();
        
        if (bIsOffSite == true)
        {        	      
	        // offsite: "response" 값을 Base64 디코딩
	        JSONObject jsonObj = new JSONObject(json_res);
	        JSONObject jsonData2 = jsonObj;
	
	        // A missing "response" key throws JSONException and a non-string value throws
	        // ClassCastException; the decoded bytes become a String in the platform default
	        // charset.
	        String	strR = (String) jsonData2.get("response");	            
	        
	        json_res = new String(Base64.decode(strR, Base64.NO_WRAP));            
        }
        
        FavUtil.LogMsg(json_res);
        
        return json_res;
	}
	
	/**
	 * Same unwrapping as the reader overload, for a body already held as a string.
	 */
	String RevJsonData(String json_res) throws Exception
	{
        if (bIsOffSite == true)
        {        	      
	        // offsite: "response" 값을 Base64 디코딩
	        JSONObject jsonObj = new JSONObject(json_res);
	        JSONObject jsonData2 = jsonObj;
	
	        String	strR = (String) jsonData2.get("response");	            
	        
	        json_res = new String(Base64.decode(strR, Base64.NO_WRAP));            
        }
        
        FavUtil.LogMsg(json_res);
        
        return json_res;
	}
	
	
	// -------------------------------------------------------------------
	// [ RemoteControl 및 TC8081 Modules 통신을 위한 처리 루틴 ] 
	// -------------------------------------------------------------------
	
	public boolean sendToBS(int nCmd, byte[] byData, int nLen, boolean bActionMode) throws Exception
	{
		// Defaults to waiting for an acknowledgement, with a wait time of 3000 passed on in the
		// packet.
		return sendToBS(nCmd, byData, nLen, bActionMode, true, 3000);
	}
	
	public boolean sendToBS(int nCmd, byte[] byData, int nLen, boolean bActionMode, boolean bWaitAck, int nWaitTime) throws Exception {
		try
		{
			ITCData.Send_Bs_Data pSend = new ITCData.Send_Bs_Data();
			// If byData is null the buffer stays as nLen zero bytes; if it is shorter than nLen
			// the copy throws IndexOutOfBoundsException.
			pSend.byData = new byte[nLen];
			pSend.nModuleFlag = 1;
			pSend.nCmd = nCmd;
			if (byData != null)
				System.arraycopy(byData, 0, pSend.byData, 0, nLen);
			pSend.nDataLen = nLen;
			pSend.nPort = 0;
			pSend.bWaitAck = bWaitAck;
			pSend.nWaitTime = nWaitTime;
	
			int nWaitLoop = 0;
	
			// 이미 매크로가 작동중인경우..
			if (m_pMain.IsWorkMacro() == true)
			{
				// 이미 매크로를 작동중이면...
				do
				{
					FavUtil.Sleep(10);
					nWaitLoop++;            
					// The counter passes 200 after about 2 s of 10 ms sleeps, and the method then
					// returns false without sending.
					if (nWaitLoop > 200)
					{
						FavUtil.LogMsg("429 [SendToBSByModule_Action]-Already Working Macro");
						return false;
					}
				}
				while(m_pMain.IsWorkMacro() == true);			
			}
	
			// 접속된 Socket이 있으면 닫음
	
			FavUtil.LogMsg("434 [SendToBSByModule_Action]-m_iSocketWaitCount:" + m_pMain.m_iSocketWaitCount +
											" m_bConnected:" + m_pMain.m_pConnBS.m_bConnected);
	
			// A pending or open BS socket is closed so the send starts on a fresh connection; the
			// next loop waits, again for about 2 s at most, until both counters are zero.
			if ((m_pMain.m_iSocketWaitCount > 0 ) || (m_pMain.m_pConnBS.m_bConnected.intValue() > 0))
			{
				m_pMain.CloseBS();
			}
	
			int nRtn = 0;
			int nRetryCnt = 0;
	
			nWaitLoop = 0;
			do  // 작업에 앞서 Connection 기다림..
			{
				if ((m_pMain.m_iSocketWaitCount > 0) || (m_pMain.m_pConnBS.m_bConnected.intValue() > 0))
				{
					FavUtil.Sleep(10);
					nWaitLoop++;
					if (nWaitLoop > 200) // 2초 동안 Connection 대기
					{
						return false;
					}
				}   
				else
				{
					break; // 다음 스텝으로 넘어감..
				}                
			} while (true);
	
			if (bActionMode == false)
			{				
				do 
				{
					try
					{
						// m_pRecvBSData receives the reply; an exception is treated as a failure
						// (-1).
						nRtn = m_pMain.SendToBSByModule(pSend, m_pRecvBSData);
						
						FavUtil.LogMsg("327 [SendToBSByModule]-rtn :" + nRtn);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						nRtn = -1;
					}
		
					if (nRtn < 0) {
						// 작업 실패..
						// 통신 결과가 Fail이던. 기타 오류가 발생할 경우..
						FavUtil.Sleep(100);
						nRetryCnt++; 
						// The fourth failure leads to one last direct attempt, so there are at
						// most five sends; exceptions from that attempt are not caught here and
						// leave the method.
						if (nRetryCnt > 3)
						{
							nRtn = m_pMain.SendToBSByModule(pSend, m_pRecvBSData);							
							if (nRtn < 0)
							{
								FavUtil.LogMsg("================================================");
			                    FavUtil.LogMsg("*** Failure to send MC_SEND_TO_BS !!!");
				                FavUtil.LogMsg("================================================");
								
								m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
								
								return false;	       
							}
						}						
						else if (nRtn < 0 && m_pRecvBSData.nCmd == FAVORITE_CMD_ACK)
						{
							// 실패했지만 ACK를 받은 경우 다시 전송
							continue;
						}
					}				
					
					// A failed send is retried only while m_pRecvBSData.nCmd already equals
					// FAVORITE_CMD_ACK; otherwise, and after any success, the reply code decides
					// the result, so a successful send without an ACK returns false.
					if (m_pRecvBSData.nCmd != FAVORITE_CMD_ACK)
								return false;
					
					FavUtil.LogMsg("*** FAVORITE_CMD_ACK");
		
					return true;                 
				} while(true);
			}
			else
			{
				nRetryCnt = 0;
				do
				{
					try
					{
						// Action mode passes no receive buffer and treats any non-negative return
						// as success.
						nRtn = m_pMain.SendToBSByModule_Action(pSend);
	
						FavUtil.LogMsg("383 [SendToBSByModule_Action]-rtn :" + nRtn);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						nRtn = -1;
					}
					   
					if (nRtn >= 0)
					{
						return true;
					}
					else
					{
						FavUtil.Sleep(100);                        
						nRetryCnt++;
						// As above, the fourth failure leads to one final attempt (five at most);
						// if that fails, the button state is reset to 0 and the remote busy flag
						// is cleared before returning false.
						if (nRetryCnt > 3)
						{
							nRtn = m_pMain.SendToBSByModule_Action(pSend);								
		
							if (nRtn < 0)
							{
								FavUtil.LogMsg("================================================");
		                        FavUtil.LogMsg("*** Failure to send MC_SEND_TO_BS_ACTION !!!");
								FavUtil.LogMsg("================================================");
	
								   
								m_pMain.SetButtonState(0);
								m_pMain.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
	
								return false;
							}
							else
								return true; // 모듈동작 중이므로...
	
						}
					}
				} while(nRtn < 0);
				
				return true;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	  
} // class
