package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.data.DateAndTime;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each public method opens its own socket to port 57071, sends one command packet and reads one
 * reply, closing the socket in finally.
 */
public class SettingsMenuComm extends SNP2TCPComm 
{
	private static final Logger log = new Logger( "SettingsMenuComm", Logger.Levels.DEBUG );
	private String strSplit = "&split";
	
	public void setDateAndTime( DateAndTime DT ) throws Exception
	{
		if ( DT == null ) 
			return;
		
		bIsStop = false;
		Socket sock = null;
		OutputStream outs = null;
		
		byte monthType;
		byte dayType;
		byte yearType;
		byte hourType;
		
		byte minutesType;
		byte ampmType;
		byte clockFrontType;
		byte timeZoneType;
		
		try {
			log.print( "SettingsMenuComm::setDateAndTime()" );
			
			pMain.m_Ret.clear();
			m_nCommPort = 57071;
			
			sock = new Socket();
			
			// Off site, the socket goes to the relay address, and the real target address and port
			// travel inside the wrapped packet below.
			if( !pMain.bIsOffSite)
			{
				sock.connect( new java.net.InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				sock.connect( new java.net.InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
	        byte[] bys 	= null;
			byte[] settings_id          = CommandDefine.SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST_ITEM_SELECT;
			
			// Each field is narrowed to one byte, so only the low 8 bits reach the wire: 300 is
			// sent as 44, and 200 reads back as -56 in Java.
			monthType		= (byte)DT.nMonth;
			dayType			= (byte)DT.nDay;
			yearType		= (byte)DT.nYear;
			hourType		= (byte)DT.nHour;
			
			minutesType		= (byte)DT.nMinutes;
			ampmType		= (byte)DT.nAM;
			clockFrontType	= (byte)DT.nClockFront;
			timeZoneType	= (byte)DT.nTimeZone;
			
			log.print("SettingsMenuComm::setDateAndTime()" +
					" monthType: " + monthType + ", dayType: " + dayType + ", yearType: " + yearType + ", hourType: " + hourType);
			
			log.print("SettingsMenuComm::setDateAndTime()" +
					" minutesType: " + minutesType + ", ampmType: " + ampmType + ", clockFrontType: " + clockFrontType + ", timeZoneType: " + timeZoneType);

			// One leading 0x01 byte, then the eight fields in this fixed order: month, day, year,
			// hour, minutes, AM, clock front, time zone.
			ByteBuffer byteBuffer = ByteBuffer.allocate(1 + 8);
			
			byteBuffer.put( (byte) 0x01);
			byteBuffer.put( monthType);
			byteBuffer.put( dayType);
			byteBuffer.put( yearType);
			byteBuffer.put( hourType);
			byteBuffer.put( minutesType);
			byteBuffer.put( ampmType);
			byteBuffer.put( clockFrontType);
			byteBuffer.put( timeZoneType);

			byteBuffer.flip();
			// array() returns the whole backing array whatever flip did; it matches the written
			// bytes only because all 9 slots are filled.
			bys = byteBuffer == null ? null : byteBuffer.array();

			byte[] packet = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat( settings_id, bys ));
			
	        outs = sock.getOutputStream();
	        if( !pMain.bIsOffSite)
	        {
	        	outs.write( packet );
	        }
	        else
	        {
	        	// The target port passed here is the 57071 set above, so that assignment must come
	        	// first.
	        	outs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length));
	        }
	        
			outs.flush();
			CommandFormat.PacketFormat packetReturnData =  snp_Recv_packet(sock, null);	//wait untill receive data
			log.print("SettingsMenuComm::setDateAndTime() parsing ");
			
			// An error reply is handed to getReturnError and the method returns normally, without
			// throwing.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetReturnData.mId)) 
			{
				getReturnError( packetReturnData.mArguments );
				return;
			}
			
			bys = packetReturnData.mArguments;
			if ( bys == null ) throw new Exception( "arguments == null" );

			bIsStop = false;
			
		} catch ( SocketTimeoutException e ) { 
			throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." ); 
		} catch( Exception e ) { 
			log.e( "SettingsMenuComm::setDateAndTime() Error :" + e ); 
			throw e; 
		} finally {
			if ( outs != null ) outs.close();
			if ( sock != null ) sock.close();
			// The timeout is reset to 3000 on every exit path, including errors.
			nTimeout = 3000;
			log.print( String.format( "getAboutList::setDateAndTime() - end"));
		}
		
	}
	
	public void getNetworkSetupandPropertiesList ( SNP2_ITEM_LIST rets ) throws Exception
	{
		bIsStop = false;
		Socket sock = null;
		OutputStream outs = null;
		
		try {
			log.print("SettingsMenuComm::getNetworkSetupandPropertiesList()");
			
			pMain.m_Ret.clear();
			m_nCommPort = 57071;
			
			sock = new Socket();

			if( !pMain.bIsOffSite)
			{
				sock.connect( new java.net.InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				sock.connect( new java.net.InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

	        byte[] bytes = null;
			byte[] settings_id          = CommandDefine.SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST;

			byte[] packet = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat( settings_id, null ));
			
	        outs = sock.getOutputStream();
	        if( !pMain.bIsOffSite)
	        {
	        	outs.write( packet );
	        }
	        else
	        {
	        	outs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length));
	        }
			outs.flush();
			
			CommandFormat.PacketFormat packetReturnData = snp_Recv_packet(sock, null);	//wait untill receive data
			log.print("SettingsMenuComm::getNetworkSetupandPropertiesList() parsing ");
			
			if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetReturnData.mId) ) 
			{
				getReturnError( packetReturnData.mArguments );
				return;
			} 

			bytes 					= packetReturnData.mArguments;
			if ( bytes == null ) throw new Exception( "arguments == null" );

			int position 		= 0;
			int selection_type 	= 0;
			
			CommandFormat.ReturnString strtemp;
			// Reply layout: 4-byte row count, then per row a 1-byte selection type and a body that
			// depends on the type.
			int rowCount = CommandFormat.makeIntForBytes(bytes, position,	4); position += 4;

			for (int i = 0; i < rowCount; i++) {
				SNP2_ITEM ret = new SNP2_ITEM();
				selection_type = CommandFormat.makeIntForBytes(bytes, position, 1 ); position += 1;
				// Toggle body is one byte; only the value 1 gives "On".
				if (selection_type == 0) {//toggle
					ret.strData = CommandFormat.makeIntForBytes(bytes, position, 1) == 1 ? "On" : "Off";position += 1;
				} else if (1 == selection_type) {//input
					// Input body is four strings. Only the first is used: null or containing "N/A"
					// gives "No", anything else "Yes". The other three are read just to advance
					// position.
					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					if (strtemp.mReturnString == null)
						ret.strData = "No";
					else {
						ret.strData = strtemp.mReturnString.trim().contains("N/A") ? "No" : "Yes";
					}
					// Position advances by the encoded length even when the string is null,
					// keeping later rows aligned.
					position = position + strtemp.mReturnStringBytesLength;

					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					position = position + strtemp.mReturnStringBytesLength;

					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					position = position + strtemp.mReturnStringBytesLength;

					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					position = position + strtemp.mReturnStringBytesLength;
				} else if (2 == selection_type) {//picklist
					// selection number byte is read but not used
					CommandFormat.makeIntForBytes(bytes,	position, 1); position += 1;
					
					strtemp = CommandFormat.makeStringForBytes(bytes, position);
					// Picklist strings are joined with strSplit and the last gets none, for
					// example "a&splitb&splitc&splitd". A null string adds nothing, including its
					// separator.
					ret.strData = strtemp.mReturnString == null ? "" : strtemp.mReturnString.trim() + strSplit;
					position = position + strtemp.mReturnStringBytesLength;
					
					strtemp = CommandFormat.makeStringForBytes(bytes, position);
					ret.strData += strtemp.mReturnString == null ? "" : strtemp.mReturnString.trim() + strSplit;
					position = position + strtemp.mReturnStringBytesLength;
					
					strtemp = CommandFormat.makeStringForBytes(bytes, position);
					ret.strData += strtemp.mReturnString == null ? "" : strtemp.mReturnString.trim() + strSplit;
					position = position + strtemp.mReturnStringBytesLength;
					
					strtemp = CommandFormat.makeStringForBytes(bytes, position);
					ret.strData += strtemp.mReturnString == null ? "" : strtemp.mReturnString.trim();
					position = position + strtemp.mReturnStringBytesLength;
				}
				
				// Any other selection type reads nothing past the type byte, and the row is added
				// without strData being assigned here.
				rets.rows.add( ret );
			}
			
			bIsStop = false;
			
		} catch ( SocketTimeoutException e ) { 
			throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." ); 
		} catch( Exception e ) { 
			log.e( "SettingsMenuComm::getNetworkSetupandPropertiesList() Error :" + e ); 
			throw e; 
		} finally {
			if ( outs != null ) outs.close();
			if ( sock != null ) sock.close();
			nTimeout = 3000;
			log.print( String.format( "SettingsMenuComm::getNetworkSetupandPropertiesList() - end"));
		}
	}
	
	public void setNetwork(byte selectionType, byte toggle, String[] value) throws Exception
	{
		bIsStop = false;
		Socket sock = null;
        OutputStream outs = null;
		
		try {
			log.print("SettingsMenuComm::setNetwork()");
			
			pMain.m_Ret.clear();
			m_nCommPort = 57071;
			
			sock = new Socket();

			if( !pMain.bIsOffSite)
			{
				sock.connect( new java.net.InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				sock.connect( new java.net.InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			byte[] bys 	= null;
			byte[] settings_id          = CommandDefine.SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_ITEM_SELECT;
			
			byte[] value0 = null;
			byte[] value1 = null;
			byte[] value2 = null;
			byte[] value3 = null;
			ByteBuffer byteBuffer = null;
			
			// Type 0 sends [type, toggle]. Type 1 sends the type followed by four encoded strings.
			// Any other type leaves the buffer null, and the packet is sent without arguments.
			switch (selectionType) {
				case 0:
					byteBuffer = ByteBuffer.allocate(2);
					byteBuffer.put((byte) selectionType);
					byteBuffer.put((byte) toggle);
					byteBuffer.flip();
					break;
				case 1:
					// value must hold at least four entries. Each one is encoded before the check
					// below.
					value0 = CommandFormat.makeBytesForString(value[0]);
					value1 = CommandFormat.makeBytesForString(value[1]);
					value2 = CommandFormat.makeBytesForString(value[2]);
					value3 = CommandFormat.makeBytesForString(value[3]);
					
					// Any null or empty entry aborts before anything is sent.
					if (value[0] == null || (value[0] != null && value[0].length() <= 0) ||
							value[1] == null || (value[1] != null && value[1].length() <= 0) ||
							value[2] == null || (value[2] != null && value[2].length() <= 0) ||
							value[3] == null || (value[3] != null && value[3].length() <= 0)) {
						throw new Exception("Data is null");
					}
					
					byteBuffer = ByteBuffer.allocate(1 
							+ value0.length 
							+ value1.length 
							+ value2.length 
							+ value3.length
							);
					 
					byteBuffer.put((byte) selectionType);
					byteBuffer.put(value0);
					byteBuffer.put(value1);
					byteBuffer.put(value2);
					byteBuffer.put(value3);
					
					byteBuffer.flip();
					break;
			}


			bys = byteBuffer == null ? null : byteBuffer.array();

			byte[] packet = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat( settings_id, bys ));
			
	        outs = sock.getOutputStream();
	        if( !pMain.bIsOffSite)
	        {
	        	outs.write( packet );
	        }
	        else
	        {
	        	outs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length));
	        }
	        
			outs.flush();
			CommandFormat.PacketFormat packetReturnData =  snp_Recv_packet(sock, null);	//wait untill receive data
			log.print("SettingsMenuComm::setNetwork() parsing ");
			
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetReturnData.mId)) 
			{
				getReturnError( packetReturnData.mArguments );
				return;
			}
			
			bys = packetReturnData.mArguments;
			if ( bys == null ) throw new Exception( "arguments == null" );

			bIsStop = false;
			
		} catch ( SocketTimeoutException e ) { 
			throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." ); 
		} catch( Exception e ) { 
			log.e( "SettingsMenuComm::setNetwork() Error :" + e ); 
			throw e; 
		} finally {
			if ( outs != null ) outs.close();
			if ( sock != null ) sock.close();
			nTimeout = 3000;
			log.print( String.format( "SettingsMenuComm::setNetwork() - end"));
		}
		
	}
}
