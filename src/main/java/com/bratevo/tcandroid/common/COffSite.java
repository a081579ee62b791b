/*
 * Asks an off-site server over TCP which IP address belongs to a device MAC, using a binary frame
 * with a 14-byte header. SetOffSiteData puts that header in front of a caller's payload: two fixed
 * marker bytes, an IP in bytes 2-5, a port in bytes 6-9, zeros in bytes 10-11 and the payload
 * length in bytes 12-13. GetIPAddrByMAC writes the same header layout itself, sends the return
 * method, model ID and MAC, then reads a header-and-data reply and turns bytes 10-13 of the data
 * into a dotted IP. The one-argument Log drops its text, so its trace calls produce no output.
 */
package com.bratevo.tcandroid.common;

import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/*
 * 
 * OffSite 동작시 BS 에게 OffSite IP 요청시 사용하는 인터페이스 메세지 
 * MAC Address 인터페이스 방식 
 * 
 */


public class COffSite {

    public static  int OFF_SITE_HEADER_LEN = 14;   //Off Site Header 길이 
   
    //Packet Make
    public static byte[] SetOffSiteData( String Ip, int VipPort, byte[] data, int dataLen) 
    {
    	
        // The result holds 14 header bytes plus dataLen payload bytes, so data must hold at least
        // dataLen bytes.
        byte[] tmpbyte = new byte[dataLen+OFF_SITE_HEADER_LEN];
        byte[] installerInfo  = new byte[OFF_SITE_HEADER_LEN];

        installerInfo[0] = (byte) 0xD3;
        installerInfo[1] = (byte) 0xE2;
        
        byte[] tempIP = DBParser.IntToByte2((int) DBParser.ipToInt2(Ip));

        System.arraycopy(tempIP, 0, installerInfo, 2, 4);
        System.arraycopy(DBParser.IntToByte(VipPort), 0, installerInfo, 6, 4);
        
        // 아래 byte를 wDataLen 으로 만들기 위해
        installerInfo[10] = 0x00;
        installerInfo[11] = 0x00;
        // Only the first two bytes of the converted length are kept.
        System.arraycopy(DBParser.IntToByte(dataLen), 0, installerInfo, 12, 2);

        System.arraycopy(installerInfo, 0, tmpbyte, 0, installerInfo.length);
        System.arraycopy(data, 0, tmpbyte, installerInfo.length, dataLen);

        return tmpbyte;
    }
    
    
    public static String GetIPAddrByMAC( byte[] szClientMAC, int modelID )
    {
		Log("COffSite::GetIPAddrByMAC()");
		
		final int OFF_SITE_RETURN_METHOD_DISCOVERY = 1;		//OFF Site return method (BS MAC Discovery)
		
		String szRetIP = "";
		TCCore mMain = TCApp.getInstance().getTCCore();
		
        OutputStream outSock = null;
        InputStream inSock = null;

        byte[] byData;

        Socket pSocket = null;
        
		try {

                //packetData
                byte[] packetData = new byte[4096];

				//1. Socket Connect 
                pSocket = new Socket(mMain.m_szOffSiteIP, mMain.m_nOffSitePort);
                //2. 출력 스트림
                outSock = pSocket.getOutputStream();
	
	            //whole packet len
	            int nSendLen = 0;
	
	            packetData[0] = (byte) 0xD3;
	            packetData[1] = (byte) 0xE2;
	
	            byte[] tempIP = DBParser.IntToByte2((int) DBParser.ipToInt2("127.0.0.1"));               
	            System.arraycopy(tempIP, 0, packetData, 2, 4);

	            System.arraycopy(DBParser.IntToByte(51511), 0, packetData, 6, 4);
	           
	            packetData[10] = 0x00;
	            packetData[10] = 0x10;

	            packetData[11] = 0;
	            // The data field is 10 bytes: return method (2), model ID (2) and MAC (6).
	            int len = (1 + 1 + 2) + 6;
	            System.arraycopy(DBParser.IntToByte(len), 0, packetData, 12, 2);

	            // Running total of bytes to send: 14 for the header, then 2+2+6, ending at 24.
	            nSendLen += (12 + 2); // Off Site Header + Data Field Length(2byte)

	            packetData[14] = (byte) OFF_SITE_RETURN_METHOD_DISCOVERY; // Retuen Method (BS MAC Discovery)
	            packetData[15] = 0;
	            nSendLen+=2;

	            // The model ID is written low byte first, and only its lower 16 bits are sent.
	            packetData[16] = (byte) (modelID & 0x00ff);
	            packetData[17] = (byte) ((modelID & 0xff00) >> 8);		//Room Model ID
	            nSendLen+=2;

	            System.arraycopy(szClientMAC, 0, packetData, nSendLen, 6);
	            nSendLen+=6;
	
	            Log("@@@--- nSendLen = " + nSendLen);
	

	            //Send Packet
	            outSock.write(packetData, 0, nSendLen);
	            outSock.flush();

	            //Recv Time Out
	            pSocket.setSoTimeout(5000);
	
	            // Recv
	            inSock = pSocket.getInputStream();
	
	            // OffSite Header
	            byData = new byte[OFF_SITE_HEADER_LEN];
	            memset(byData, byData.length);
	            // After the 5 s timeout set above, each read blocks at most 5 s; a timeout throws,
	            // and the method returns an empty string.
	            readFull(inSock, byData, byData.length);
	            // The response data length is read little-endian from header bytes 12-13, so
	            // 0x1C,0x00 gives 28.
	            int nDataLen = byData[12] & 0x00ff | (byData[13] << 8) & 0xff00;
	
	            //OffSite Data
	            byData = new byte[nSendLen+4];
	            memset(byData, byData.length);
	            // At most 28 bytes (nSendLen + 4) are kept, and a shorter reply leaves the rest
	            // zero.
	            readFull(inSock, byData, Math.min(nDataLen, byData.length));
	
	
	           	int nCmd = byData[0] & 0x00ff | (byData[1] << 8) & 0xff00; // CMD
	           	int modelIDTemp = (int)byData[2] & 0x00ff | (byData[3] << 8) & 0xff00;	//model ID
				Log( String.format("Recv Cmd = %d, Model ID = %d", nCmd, modelIDTemp) );

				// IP ( len = 4 byte )
				byte[] temp = new byte[4];
				// The IP sits in data bytes 10-13. A zero value leaves the result empty; otherwise
				// it goes through CConnProv.swap before formatting.
				System.arraycopy(byData, 10, temp, 0, 4);
				int nIP = DBParser.ByteToInt(temp);
	
				if (nIP != 0)
				{
					String szOffSiteIP = DBParser.getIPAddress( CConnProv.swap(nIP) );
					//Discovery 한 BS IP 적용
					szRetIP = szOffSiteIP;
				}
				
				Log(String.format("COffSite::GetIPAddrByMAC() : IP = [%s]", szRetIP));
				
		} catch (Exception e) {
                e.printStackTrace();
                Log("COffSite::GetIPAddrByMAC() Error :"+e);
        } finally {
            // The streams are closed before the socket, each only if it was opened.
            try {
				if (outSock != null) {
				    outSock.close();
				}
				if (inSock != null) {
				    inSock.close();
				}
				if (pSocket != null) {
				    pSocket.close();
				}
			} catch (Exception e) {
				
				Log("COffSite::GetIPAddrByMAC() Close Error :"+e);
			}

            Log("COffSite::GetIPAddrByMAC() - end");
        }
		
		return szRetIP;
    
    }
   
    
    public static void Log(String szMsg){
	}

    /**
     * Stops early at end of stream without an error and leaves the unread part of buf untouched.
     */
    private static void readFull(InputStream in, byte[] buf, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) break;
            off += n;
        }
    }
    
	//===================================================
	/**
	* 버퍼의 앞 nLen 바이트를 0으로 채운다.
	* @param pbyBuffer 대상 버퍼
	* @param nLen 채울 길이
	*/
	//===================================================
	public static void memset( byte[] pbyBuffer, int nLen )
	{
		// An nLen beyond the buffer length throws ArrayIndexOutOfBoundsException.
		for( int i=0; i<nLen; i++ )
		{
			pbyBuffer[i] = 0;
		}
	}
	
	public static void Log(String TAG, String szMsg){
		
		// Writes at info level to the Android log under the given tag.
		Log.i(TAG, szMsg);
		
	}
}
