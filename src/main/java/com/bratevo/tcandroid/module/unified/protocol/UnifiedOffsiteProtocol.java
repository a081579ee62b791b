/*
 * Sends one encrypted JSON request as hand-built HTTP/1.1 text over a raw TCP socket and decrypts
 * the reply. It goes either straight to the device host taken from the URL or, when TCCore's
 * off-site flag is set, to a relay address with the payload framed by COffSite. OffSite_doRequest
 * drives a fixed order: OffSite_httpMsg builds mOffSiteRequest, OffSite_open connects
 * mOffSiteSocket, OffSite_send writes the request, OffSite_recv fills mOffSiteResponse, and
 * OffSite_doConnect parses the status and body. Bodies are encrypted through mCryptoUtil and
 * Base64-encoded on the way out, and decoded and decrypted on the way in. The decrypted text is
 * stored in mResponse and, when built from a UnifiedHttpRequest, also handed back to that request.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.util.Base64;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.custom.CustomAlertDialog;
import com.bratevo.tcandroid.utils.CryptoUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public class UnifiedOffsiteProtocol
{
	/**
	 * When true, bodies pass through mCryptoUtil's seed-key encrypt and decrypt; when false, plain
	 * UTF-8 bytes are sent and received bytes are returned as text unchanged.
	 */
	public static final boolean USE_AES = true;
	private int mType;
	private final UnifiedPropertyCommand mCommand;

	private final String mStrURL;
	private final String mBodyString;
	private final String mMethod;
	private final HashMap<String, String> mHeader;

	private String mResponse;

	private CryptoUtil mCryptoUtil;
	/**
	 * Set only by the request-based constructor; OffSite_doConnect passes the decrypted response
	 * back through it when it is non-null.
	 */
	UnifiedHttpRequestManager.UnifiedHttpRequest mReq;

	public UnifiedOffsiteProtocol(int type, final UnifiedPropertyCommand p_command, final String strURL,
			final String json, final String method)
	{
		CustomAlertDialog.log.print("### UnifiedOffsiteProtocol...");
		mType = type;
		mCommand = p_command;
		mStrURL = strURL;
		mBodyString = json;
		mMethod = method;
		// Takes the app-wide network encrypter from TCCore, whereas the request-based constructor
		// uses the CryptoUtil carried by the request.
		mCryptoUtil = TCApp.getInstance().getTCCore().m_netEncrypter;
		mHeader = null;
	}

	public UnifiedOffsiteProtocol(UnifiedHttpRequestManager.UnifiedHttpRequest req)
	{
		CustomAlertDialog.log.print("### UnifiedOffsiteProtocol...");
		mType = req.getType();
		mCommand = req.getCommand();
		mStrURL = req.getReqURL();
		mBodyString = req.getReqBody();
		mMethod = req.getReqMethod();
		mCryptoUtil = req.getCryptoUtil();

		mHeader = req.getReqHeader();
		mReq = req;
	}

	@Override
	public String toString()
	{
		return "UnifiedOffsiteProtocol" +
				", mType=" + mType +
				", mCommand=" + mCommand +
				", mStrURL='" + mStrURL + '\'' +
				", mBodyString='" + mBodyString + '\'' +
				", mMethod='" + mMethod + '\'' +
				", mResponse='" + mResponse + '\'';
	}

	//------------------------------------
	//	Off-Site Data
	//------------------------------------

	public void OffSite_doRequest() throws Exception
	{
		// Retries only on SSLException: up to four attempts 200 ms apart, each rebuilding the
		// request and opening a new socket. Any other exception leaves the loop at once and
		// propagates. After the fourth SSL failure the method returns normally with mResponse
		// still unset. The finally block logs and closes the socket in every case.
		CustomAlertDialog.log.print("### OffSite_doRequest... request : " + this);
		TCCore core = TCApp.getInstance().getTCCore();

		boolean result = false;

		// The off-site flag, relay IP and port are read from TCCore on each call, so changes there
		// apply to the next request; in direct mode the relay fields are not touched.
		mIsOffSite = core.m_bOffSite;
		if(mIsOffSite){
			mOffSiteIP = core.m_szOffSiteIP;
			mOffSitePort = core.m_nOffSitePort;
			CustomAlertDialog.log.print("### OffSite_doRequest: Off-Site IP="+mOffSiteIP);
			CustomAlertDialog.log.print("### OffSite_doRequest: Off-Site PORT="+mOffSitePort);
		}

		int loop = 0;
		try
		{
			do {
				try {
					mDeviceguardIp = mStrURL.substring(mStrURL.indexOf("//") + 2, mStrURL.indexOf(":", 6));
					mDeviceguardPort = 54216;

					OffSite_httpMsg();
					OffSite_open();
					OffSite_doConnect(null, null, false);
					result = true;
				}
				catch (SSLException exception)
				{
					CustomAlertDialog.log.print("OffSite_doRequest: SSLException. retryCount : " + loop);
					Thread.sleep(200);
					// loop counts failed attempts; the fourth failure only prints the trace, and
					// the while condition then ends the loop.
					if(4 <= ++loop)
					{
						exception.printStackTrace();
					}
				}
			} while(!result && loop < 4);
		}
		finally
		{
			CustomAlertDialog.log.print("REST_API RES [url : " + mStrURL + ", response : " + mResponse);

			OffSite_close();
		}
		CustomAlertDialog.log.print("### OffSite_doRequest... END");
	}

	private void OffSite_doConnect(HttpURLConnection conn, URL url, boolean isForceUse) throws Exception
	{
		CustomAlertDialog.log.print("### OffSite_doConnect...");

		// send and recv rely on the streams set by OffSite_open. recv blocks until the reply
		// arrives or the SOCKET_TIMEOUT read timeout fires.
		OffSite_send();

		OffSite_recv();

		CustomAlertDialog.log.print("REST_API REQ [url : " + mStrURL + ", input json : [" + mBodyString + "]");

		// Any status other than 200 becomes an exception carrying the code and URL, and
		// OffSite_doRequest does not catch it.
		int http_res = OffSite_getResponseCode(mOffSiteResponse);
		CustomAlertDialog.log.print("### OffSite_doConnect: responseCode="+http_res);
		if(HTTP_STATUSCODE_OK == http_res)
		{
			CustomAlertDialog.log.print("### OffSite_doConnect: readResponse...");
			mResponse = OffSite_readResponse(mOffSiteResponse);
			if (mReq != null)
				mReq.setResponse(mResponse);

			CustomAlertDialog.log.print("### OffSite_doConnect... End");
			return;
		}

		throw new Exception("http response error, code : " + http_res + ", url : " + mStrURL);
	}

	public int OffSite_getResponseCode(String response) throws IOException
	{
		int offCode;
		int offStart;
		int offEnd;

		// The status line runs from the first "HTTP" to the first CRLF. For "HTTP/1.1 200 OK" the
		// first space is at index 8, so offStart is 9 and the three characters "200" are parsed. A
		// line with no space returns -1, and a non-numeric code throws NumberFormatException.
		String responseLine = response.substring(response.indexOf("HTTP"), response.indexOf("\r\n"));
		if (responseLine == null)
			return -1;

		responseLine = responseLine.trim();
		offStart = (responseLine.indexOf(" ") + 1);
		if (offStart == 0)
			return -1;
		offEnd = offStart + 3;
		String offCodeStr = (responseLine.substring(offStart, ((offEnd > responseLine.length()) ? responseLine.length() : offEnd)));
		offCode = Integer.parseInt(offCodeStr);
		return offCode;
	}
	private String OffSite_readResponse(String response) throws IOException {
		String base64Data;

		byte[] data = null;
		String result = null;

		// Skips past the "\r\n\r\n" that OffSite_recv places after the headers. The body lines are
		// rejoined with a newline after each, then Base64-decoded and decrypted.
		response = response.substring(response.indexOf("\r\n\r\n")+4);
		String lines[] = response.split("\\n");

		StringBuilder resp = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			resp.append(line);
			resp.append("\n");
		}

		base64Data = resp.toString();
		if(base64Data.length() > 0) {
			data = android.util.Base64.decode(base64Data,android.util.Base64.DEFAULT);
			if(data != null)
				result = AESDecryption(data);
		}
		return result;
	}

	/**
	 * Per-request connection state. mIsOffSite picks relay or direct mode. The device host and
	 * port fill the Host header and, in direct mode, are where the socket connects;
	 * OffSite_doRequest overwrites both on each attempt.
	 */
	private boolean mIsOffSite;
	private String mOffSiteIP = "10.0.0.77";
	private int mOffSitePort = 51200;
	private String mDeviceguardIp = null;
	private int mDeviceguardPort = 54211;

	private static final int HTTP_STATUSCODE_OK = 200;

	/**
	 * Written by OffSite_httpMsg and OffSite_recv respectively, so each holds the raw text of the
	 * latest attempt.
	 */
	private String mOffSiteRequest = null;
	private String mOffSiteResponse = null;

	private Socket mOffSiteSocket = null;
	private InputStream mOffSiteInputStream = null;
	private OutputStream mOffSiteOutputStream = null;

	public void OffSite_open() throws Exception
	{
		CustomAlertDialog.log.print("### OffSite_open...");

		try
		{
			// Direct mode dials the device host and fixed port, and off-site mode dials the relay.
			// Connecting waits at most 5 s, and reads afterwards time out after SOCKET_TIMEOUT.
			InetSocketAddress socketAddress = new InetSocketAddress((!mIsOffSite?mDeviceguardIp:mOffSiteIP), (!mIsOffSite?mDeviceguardPort:mOffSitePort));
			mOffSiteSocket = new Socket();
			mOffSiteSocket.connect(socketAddress, 5000);
			mOffSiteSocket.setSoTimeout(SOCKET_TIMEOUT);

			// The streams are assigned only after a connect succeeds; OffSite_send checks
			// OffSite_isConnected before writing to them.
			if (mOffSiteSocket.isConnected())
			{
				mOffSiteInputStream = mOffSiteSocket.getInputStream();
				mOffSiteOutputStream = mOffSiteSocket.getOutputStream();
			}
		}
		catch (Exception e)
		{
			CustomAlertDialog.log.print("OffSite_open(): Error : "+e);
			throw e;
		}
	}

	public void OffSite_close()
	{
		CustomAlertDialog.log.print("### OffSite_close...");

		try {
			if(mOffSiteSocket==null)
				return;
			// The streams and socket are closed and cleared only while the socket reports
			// connected. Close errors are logged and swallowed, so the finally block in
			// OffSite_doRequest does not throw from here.
			if(mOffSiteSocket.isConnected())	{
				if(mOffSiteInputStream != null)	{
					mOffSiteInputStream.close();
					mOffSiteInputStream = null;
				}
				if(mOffSiteOutputStream != null)	{
					mOffSiteOutputStream.close();
					mOffSiteOutputStream = null;
				}
				mOffSiteSocket.close();
				mOffSiteSocket = null;
			}
		} catch (Exception e) {
			CustomAlertDialog.log.print("OffSite_close: Error : "+e);
		}
	}

	public boolean OffSite_isConnected()
	{
		if(mOffSiteSocket == null)
			return false;
		return mOffSiteSocket.isConnected();
	}

	public boolean OffSite_httpMsg()
	{
		CustomAlertDialog.log.print("### OffSite_httpMsg...");

		String base64String = null;

		// The body is encrypted and then Base64-encoded. The request target is the URL from
		// "/deviceguard_api" onward, and the Host header names the device host and port even in
		// off-site mode.
		if(mBodyString != null) {
			byte[] data = null;

			if (mBodyString == null) {
				data = null;
			} else {
				data = AESEncryption(mBodyString);
			}

			if (data != null) {
				// NO_WRAP keeps the Base64 on one line, and since Base64 is ASCII its String
				// length equals its byte count, which the Content-Length header relies on.
				byte[] baseData = Base64.encode(data, 0, data.length, Base64.NO_WRAP);
				base64String = new String(baseData, 0, baseData.length);
			}
		}

		// http://192.168.200.59:53503/deviceguard_api/index.cgi (remove http://192.168.200.59)
		mOffSiteRequest = String.format("%s %s HTTP/1.1\r\n"+"Host: %s:%d\r\n"+"Accept: application/json\r\n"+"Content-Type: application/json\r\n"+
						"Content-Length: %d\r\n\r\n"+"%s", mMethod, mStrURL.substring(mStrURL.indexOf("/deviceguard_api")), mDeviceguardIp, mDeviceguardPort,
				base64String.length(), base64String);

		return true;

	}

	public void OffSite_send() throws Exception
	{
		CustomAlertDialog.log.print("### OffSite_send...");
		try
		{
			if (!OffSite_isConnected())
				throw new Exception("Socket is not Connected!!!!");

			// Direct mode writes the HTTP text as it is. Off-site mode passes it to
			// COffSite.SetOffSiteData together with the loopback host, the device port and the
			// String length, and writes the bytes that call returns.
			if(!mIsOffSite){
				mOffSiteOutputStream.write(mOffSiteRequest.getBytes());
			}else{
				mOffSiteOutputStream.write(COffSite.SetOffSiteData( "127.0.0.1", mDeviceguardPort, mOffSiteRequest.getBytes(), mOffSiteRequest.length()));
			}

			mOffSiteOutputStream.flush();
		}
		catch (Exception e)
		{
			CustomAlertDialog.log.print("OffSite_send Error :"+e);
			throw e;
		}
	}

	/**
	 * Zeroes tbuf from index 0 up to end; end must not exceed tbuf.length.
	 */
	public void OffSite_memset (byte[] tbuf, int end)
	{
		int nCount = 0;

		while (nCount < end)
		{
			tbuf[nCount] = 0;
			nCount++;
		}
	}

	public void OffSite_recv() throws Exception
	{
		CustomAlertDialog.log.print("### OffSite_recv...");
		try
		{
			if(mIsOffSite){
				CustomAlertDialog.log.print("### OffSite_recv OFFSITE Header...");
				// In off-site mode the reply starts with a COffSite header of OFF_SITE_HEADER_LEN
				// bytes. The first 6 bytes are read, with readFully completing a short read, and
				// their first two bytes must match the expected marker; the rest of the header is
				// then read and discarded. End of stream or a missing marker returns without
				// setting mOffSiteResponse.
				byte tmp[] = new byte[6];

				OffSite_memset( tmp, tmp.length );
				int nRecvLen = mOffSiteInputStream.read(tmp, 0, tmp.length);
				if(nRecvLen == 0){
					CustomAlertDialog.log.print("OffSite_recv nRecvLen == 0");
					return;
				}else if(nRecvLen == -1){
					CustomAlertDialog.log.print("OffSite_recv nRecvLen == -1");
					return;
				}
				// The DataInputStream wraps the same socket stream without buffering, so it takes
				// no bytes beyond the header away from the reader below.
				new java.io.DataInputStream(mOffSiteInputStream).readFully(tmp, nRecvLen, tmp.length - nRecvLen);

				if( (tmp[0] == -45) && (tmp[1] == -30) ){
					int nOffsite_Hdr = COffSite.OFF_SITE_HEADER_LEN - 6;
					byte tmp1[] = new byte[nOffsite_Hdr];
					OffSite_memset( tmp1, tmp1.length );
					new java.io.DataInputStream(mOffSiteInputStream).readFully(tmp1);
					CustomAlertDialog.log.print("### OffSite_recv OFFSITE Header... done");
				}else{
					CustomAlertDialog.log.print("### OffSite_recv OFFSITE Header... error");
					return;
				}
			}

			CustomAlertDialog.log.print("### OffSite_recv Message...");
			String strRecv = new String();
			int i = 0;
			int nCount = 0;

			char[] buffer = new char[8192];
			// Header lines are collected until the blank line, each one re-ended with CRLF. The
			// blank line adds one more CRLF, so a complete header ends with the "\r\n\r\n" that
			// OffSite_readResponse searches for.
			BufferedReader in = new BufferedReader(new InputStreamReader(mOffSiteInputStream));

			int contentLength = 0;

			while(true)	{
				String line = in.readLine();
				if(line == null){
					break;
				}

				if(line.equals(""))	{
					strRecv += "\r\n";
					CustomAlertDialog.log.print("### OffSite_recv Message Header... END");
					break;
				} else if(line.startsWith("Content-Length: ")) {
					contentLength = Integer.parseInt(line.substring(line.indexOf(':') + 1).trim());
					CustomAlertDialog.log.print("### OffSite_recv Message Body len="+contentLength);
				}

				strRecv += line;
				strRecv += "\r\n";
			}

			// The body is read in chunks of up to 8192 chars until the count reaches
			// Content-Length or the stream ends. Counting chars matches the byte count only for
			// single-byte text such as Base64. With no Content-Length header, no body is read.
			if(contentLength > 0) {
				do {
					i = in.read(buffer, 0, buffer.length);
					if (i == -1) {
						break;
					}
					CustomAlertDialog.log.print("### OffSite_recv Message Body read len="+i);

					strRecv += new String(buffer, 0, i);
					nCount += i;

					if(nCount >= contentLength){
						break;
					}
				} while (true);
			}

			mOffSiteResponse = strRecv;
			// Closing the reader also closes the socket's input stream, which closes the socket;
			// OffSite_close still runs afterwards in OffSite_doRequest.
			in.close();
		}
		catch (SocketTimeoutException e)
		{
			CustomAlertDialog.log.print("OffSite_recv recv timeout :"+e);
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			CustomAlertDialog.log.print("OffSite_recv Error :"+e);
			throw e;
		}
		CustomAlertDialog.log.print("### OffSite_recv... END");
	}

	/**
	 * Finds the first marker byte pair at an index i above 0 and removes OFF_SITE_HEADER_LEN bytes
	 * from there by shifting the tail left in place. The last OFF_SITE_HEADER_LEN bytes of data
	 * keep their old values, and a pair at index 0 counts as not found. data must extend at least
	 * OFF_SITE_HEADER_LEN bytes past the marker, or arraycopy throws. Returns false in direct
	 * mode.
	 */
	private boolean OffSite_IsOffSiteHeader(byte[] data){
		if(!mIsOffSite)
			return false;

		int i=0;
		int ncnt=0;
		byte[] tempData = new byte[data.length];
		System.arraycopy(data, 0, tempData, 0, data.length);
		for(i=0; i<tempData.length-1; i++){
			if( (tempData[i]==-45)&&(tempData[i+1]==-30) ){
				CustomAlertDialog.log.print("Off-site header found!!");
				ncnt = i;
				break;
			}
		}
		if(ncnt>0){
			System.arraycopy(tempData, 0, data, 0, ncnt);
			System.arraycopy(tempData, (ncnt+COffSite.OFF_SITE_HEADER_LEN), data, ncnt, (data.length-(ncnt+COffSite.OFF_SITE_HEADER_LEN)));
			return true;
		}

		return false;
	}

	//------------------------------------

	private String AESDecryption(byte[] base64Data) {
		byte[] enData;

		if(USE_AES) {
			enData = mCryptoUtil.decryptBySeedKey(base64Data);
		}else
			return new String(base64Data);

		// A decryption that returns null yields null rather than a string.
		return enData == null ? null : new String(enData);
	}
	/**
	 * Encodes the JSON as UTF-8 and then encrypts it with the seed key; null input gives null, as
	 * does an encoding exception.
	 */
	private byte[] AESEncryption(String json){
		byte[] data = null;

		if(json != null) {
			try {
				if(USE_AES) {
					data = mCryptoUtil.encryptBySeedKey(json.getBytes("UTF8"));
				}else{
					data = json.getBytes("UTF8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return data;
	}
	//------------------------------------

	public static final String METHOD_POST = "POST";

	/**
	 * A 29 000 ms read timeout, applied to the socket in OffSite_open.
	 */
	public static final int SOCKET_TIMEOUT = 1000 * 29;
	public static final boolean UNIFIED_OFFSITE_TESTCOMM = false;

}
