package com.bratevo.tcandroid.module.snp2.logic;

import android.text.TextUtils;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class SettingsMenuComm extends SNP2TCPComm {
	private static final Logger log = new Logger("SettingsMenuComm", Logger.Levels.DEBUG);

	private String strSplit = "&split";
	
	public SettingsMenuComm ( SNP2MainModule main ){
		super( main );
	}
	
	public void getSettingAccountSetupList(SNP2_ITEM_LIST list) throws Exception{
		Socket 		socket 		= null;
		
		OutputStream os     = null;

		bIsStop = false;
		
		try{
			log.print("SettingsMenuComm::getSettingAccountSetupList()");
			int 			i;
			
			pMain.m_Ret.clear();
			
			// Setting Comm-Port 57071
			m_nCommPort = 57071;
			socket = new Socket();
			if(!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Build request packet
			byte[]		bytePacket 	= CommandDefine.SNP_REQ_SETTINGS_MENU_ACCOUNT_SETUP_LIST;
			bytePacket                = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bytePacket, null ));
			                         
			// Send command
            os     = socket.getOutputStream();
            if(!pMain.bIsOffSite){
            	os.write(bytePacket);
            }else{
				bytePacket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length);
				os.write(bytePacket);
			}			
            os.flush();

			// Recev packet data
			CommandFormat.PacketFormat packet = snp_Recv_packet(socket, null);

			// Parsing
			log.print("SettingsMenuComm::getSettingAccountSetupList() parsing ");
			// check for errors 
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {
				getReturnError(packet.mArguments);
            } else {
				byte[] arg = packet.mArguments;
				if (arg == null) {
					throw (new Exception ("arguments == null"));
				}
				
				int nIndex = 0;
				i = CommandFormat.makeIntForBytes(arg, nIndex, 4);
                nIndex += 4;
                for (int n = 0; n < i; n++)
                {
                    SNP2_ITEM item = new	SNP2_ITEM();

                    item.btServiceType	= (byte) CommandFormat.makeIntForBytes(arg, nIndex, 1);
                    nIndex += 1;
                    CommandFormat.ReturnString tmpRetStr = CommandFormat.makeStringForBytes(arg, nIndex);
					item.strParentItemName = tmpRetStr.mReturnString;
					item.strParentItemName = (item.strParentItemName == null)	? 	"" : item.strParentItemName.trim();
                    nIndex += tmpRetStr.mReturnStringBytesLength;
                    
                    tmpRetStr = CommandFormat.makeStringForBytes(arg, nIndex);
					item.strItemName = tmpRetStr.mReturnString;
					item.strItemName = (item.strItemName == null)	?	"" : item.strItemName.trim();
                    nIndex += tmpRetStr.mReturnStringBytesLength;
                    
					if ( item.btServiceType == 2 )
					{
						item.bEnable = (arg[nIndex++]==0) ? false : true;
						if (TextUtils.isEmpty(item.strParentItemName))
							item.bEnable = false;
					}
                    list.rows.add(item); 
                    
                    log.print("SettingsMenuComm::getSettingAccountSetupList() id : " + item.strParentItemName +
                			", pw : ***" );    
                }
                bIsStop	= false;
			}
			
		}catch (SocketTimeoutException e1) {
			throw (new SocketTimeoutException("TimeOut error.\n\nPlease try again."));
		}catch (Exception e){
			log.e("SettingsMenuComm::getSettingAccountSetupList() Error :" + e);
			throw e;
		}finally {
			if( os != null ) os.close();
			if( socket != null ) socket.close();
			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::getSettingAccountSetupList() - end"));
		}		
	}
	
	public void deleteSettingAccount(int nCommand, String strUserName, String strUserPassword) throws Exception{
		int 		iServiceType= -1;
		int 		btSetLogin	= -1;
		
		Socket 		socket 		= null;

		OutputStream os = null;

		bIsStop = false;

		
		try{
			log.print("SettingsMenuComm::deleteSettingAccount()");
			
			pMain.m_Ret.clear();
			
			switch ( nCommand )
			{
				case 802:
					iServiceType 	= 0;
					btSetLogin		= 1;	
					break;
				case 803:
					iServiceType 	= 1;
					btSetLogin		= 5;
					break;
				case 804:
					iServiceType 	= 2;
					btSetLogin		= 7;
					break;
				case 834:
					iServiceType 	= 3;
					btSetLogin		= 1;
					break;
				default:
					break;
			}
			
			m_nCommPort = 57071;
			socket = new Socket();
			if(!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Build request packet
			byte[]		bytePacket	= CommandDefine.SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_LIST_ITEM_SELECT;
			byte[]		bytesName= CommandFormat.makeBytesForString(strUserName);
			byte[]		bytesPw	= CommandFormat.makeBytesForString(strUserPassword);
			ByteBuffer bb = ByteBuffer.allocate(2 + bytesName.length + bytesPw.length);
			bb.put((byte)iServiceType);
			bb.put((byte)btSetLogin);
			bb.put(bytesName);
			bb.put(bytesPw);
			
			bb.flip();
			
			bytesPw = (bb == null) ? null : bb.array();
			bytePacket                = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bytePacket, bytesPw));
			                         
			// Send command
            os = socket.getOutputStream();
            if(!pMain.bIsOffSite){
            	os.write(bytePacket);
            }else{
				bytePacket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length);
				os.write(bytePacket);
			}			
            os.flush();		
			// Recev packet data
			CommandFormat.PacketFormat packet = snp_Recv_packet(socket, null);

			// Parsing
			log.print("SettingsMenuComm::deleteSettingAccount() parsing ");
			// check for errors
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {
				getReturnError(packet.mArguments);
            } else {
            
            	if (packet.mArguments == null) {
					throw (new Exception ("arguments == null"));
				}
    
    			bIsStop = false;
			}
			
		}catch (SocketTimeoutException e1) {
			throw (new SocketTimeoutException("TimeOut error.\n\nPlease try again."));
		}catch (Exception e){
			log.e("SettingsMenuComm::deleteSettingAccount() Error :" + e);
			throw e;
		}finally {
			if( os != null ) os.close();
			if( socket != null ) socket.close();
			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::deleteSettingAccount() - end"));
		}	 		
	}
	
	public void validationSettingAccount(int nCommand, String strUserName, String strUserPassword) throws Exception{
		int 		iServiceType= -1; 
		int 		btSetLogin	= 3;

		Socket 		socket 		= null;

		OutputStream os = null;

		bIsStop = false;
		
		try{
			log.print("SettingsMenuComm::validationSettingAccount()");
			
		
			pMain.m_Ret.clear();
			
			switch ( nCommand )
			{
				case 802:
					iServiceType 	= 0;
					btSetLogin		= 0;	
				break;
				case 803:
					iServiceType 	= 3;
					btSetLogin		= 1;
				break;
				case 804:
					iServiceType 	= 6;
					btSetLogin		= 2;
				break;
				case 834:
					iServiceType 	= 0;
					btSetLogin		= 3;
				break;
				default:
					iServiceType = -1;
					btSetLogin	 = -1;
				break;
			}
			
			log.print("SettingsMenuComm::validationSettingAccount() userName : " + strUserName + ", ***"
				+ ", " + btSetLogin + ", " + iServiceType );	
			
			m_nCommPort = 57071;
			socket = new Socket();
			if(!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Build request packet
			byte[]		bytePacket = CommandDefine.SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_LIST_ITEM_SELECT;
			
			log.print("username = " + strUserName + ", userPassword = ***");
			// both the user name and the password are required
			if (strUserName == null || strUserName.length() <= 0
				|| strUserPassword == null || strUserPassword.length() <= 0)
			{
				pMain.m_Ret.bIsError 			= true;
				return;
			}
		
		
			byte[]		bytesName= CommandFormat.makeBytesForString(strUserName);
			byte[]		bytesPw	= CommandFormat.makeBytesForString(strUserPassword);
			ByteBuffer bb = ByteBuffer.allocate(2 + bytesName.length + bytesPw.length);
			bb.put((byte)btSetLogin);
			bb.put((byte)iServiceType);
			bb.put(bytesName);
			bb.put(bytesPw);	
			bb.flip();
			
			bytesPw = (bb == null) ? null : bb.array();
			bytePacket                = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bytePacket, bytesPw));
			                         
			// Send command
            os = socket.getOutputStream();		
            if(!pMain.bIsOffSite){
            	os.write(bytePacket);
            }else{
				bytePacket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length);
				os.write(bytePacket);
			}	
			
            os.flush();
            
			// Recev packet data
			CommandFormat.PacketFormat packet = snp_Recv_packet(socket, null);

			// Parsing
			log.print("SettingsMenuComm::validationSettingAccount() parsing ");
			// check for errors
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {
				getReturnError(packet.mArguments);
            } else {
            
            	if (packet.mArguments == null) {
					throw (new Exception ("arguments == null"));
				}
    
    			bIsStop = false;
			}
			
		}catch (SocketTimeoutException e1) {
			throw (new SocketTimeoutException("TimeOut error.\n\nPlease try again."));
		}catch (Exception e){
			log.e("SettingsMenuComm::validationSettingAccount() Error :" + e);
			throw e;
		}finally {
			if( os != null ) os.close();
			if( socket != null ) socket.close();
			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::validationSettingAccount() - end"));
		}	 		
	}
	
	public void tuneStartSettingAccount(boolean bVal) throws Exception{

		Socket 		socket 		= null;

		OutputStream os = null;

		bIsStop = false;
		
		try{
			log.print("SettingsMenuComm::tuneStartSettingAccount()");

			pMain.m_Ret.clear();
			
			m_nCommPort = 57071;
			socket = new Socket();
			if(!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Build request packet
			byte[]		bytePacket= CommandDefine.SNP_REQ_SETTINGS_MENU_SERVICE_TUNE_START_LIST_ITEM_SELECT;
			int			setStartTune	= bVal ? 1 : 0;
			ByteBuffer bb = ByteBuffer.allocate(1);
			bb.put((byte)setStartTune);
			bb.flip();
			
			byte[] bytesBuffer = (bb == null) ? null : bb.array();
			bytePacket                = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bytePacket, bytesBuffer));
			                         
			// Send command
            os     = socket.getOutputStream();
            if(!pMain.bIsOffSite){
            	os.write(bytePacket);
            }else{
				bytePacket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length);
				os.write(bytePacket);
			}			
            os.flush();

			// Recev packet data
			CommandFormat.PacketFormat packet = snp_Recv_packet(socket, null);

			// Parsing
			log.print("SettingsMenuComm::tuneStartSettingAccount() parsing ");
			// check for errors 
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {
				getReturnError(packet.mArguments);
            } else {
            
            	if (packet.mArguments == null) {
					throw (new Exception ("arguments == null"));
				}
                bIsStop	= false;
			}
			
		}catch (SocketTimeoutException e1) {
			throw (new SocketTimeoutException("TimeOut error.\n\nPlease try again."));
		}catch (Exception e){
			log.e("SettingsMenuComm::tuneStartSettingAccount() Error :" + e);
			throw e;
		}finally {
			if( os != null ) os.close();
			if( socket != null ) socket.close();
			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::tuneStartSettingAccount() - end"));
		}		
	}
	
	
}
