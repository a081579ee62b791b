/*
 * Sends settings-menu requests to the SNP2 device and turns its replies into SNP2_ITEM rows,
 * fields on the caller's list, or the shared result object. Each request opens its own socket. The
 * socket connects either to m_strSNP2Ip at m_nCommPort or, in off-site mode, to the off-site
 * address held in pMain, and it carries one packet built by CommandFormat.RespnsePacketFormat.
 * Off-site packets are first passed through COffSite.SetOffSiteData together with the device IP
 * and port. An error reply goes to getReturnError; any other reply is parsed with a byte offset
 * that moves forward field by field. The inherited fields bIsStop, m_nCommPort, nTimeout and
 * pMain.m_Ret are shared by every call on one instance.
 */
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
import java.nio.Buffer;
import com.bratevo.tcandroid.module.snp2.data.DateAndTime;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat.PacketFormat;
import java.io.InputStream;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import java.util.ArrayList;

/**
 * 
 * Settings Menu communication class
 * 
 */
/*
 * Requests settings-menu lists from the SNP2 device and parses the replies.
 */
/*
 * Settings-menu requests (shared folders, media scan) sent to the SNP2 device over a socket.
 */

public class SettingsMenuComm extends SNP2TCPComm {

    // <editor-fold defaultstate="collapsed" desc="Trace">
	private static final Logger log = new Logger("SettingsMenuComm", Logger.Levels.DEBUG);

	/**
	 * Separator that getNetworkSetupandPropertiesList places between the strings it joins into one
	 * strData value for picklist rows. A reader can split strData on it to get the individual
	 * strings back.
	 */
	private String strSplit = "&split";
	
	/**
	 * Hands the main module to SNP2TCPComm. The methods here then use the inherited pMain for the
	 * off-site flag and address and for the shared result m_Ret.
	 */
	public SettingsMenuComm ( SNP2MainModule main ){
		super( main );
	}
	
	/**
	 * Requests the account setup list and appends one SNP2_ITEM per entry to list.rows, keeping
	 * any rows already there. The reply holds a 4-byte count. Each entry then has a 1-byte service
	 * type, two strings (parent item name, then item name) and, only when the type is 2, one
	 * enable byte. The offset must advance by that extra byte only for type 2, or every later
	 * entry is read from the wrong position.
	 */
	public void getSettingAccountSetupList(SNP2_ITEM_LIST list) throws Exception{
		Socket 		socket 		= null;
		
		OutputStream os     = null;

		// Cleared on entry and again after a successful parse. Nothing in this method sets it to
		// true.
		bIsStop = false;
		
		try{
			log.print("SettingsMenuComm::getSettingAccountSetupList()");
			int 			i;
			
			// Resets the shared result object so that what a caller reads from it afterwards
			// reflects only this request.
			pMain.m_Ret.clear();
			
			// Setting Comm-Port 57071
			m_nCommPort = 57071;
			socket = new Socket();
			// Socket.connect waits at most 5000 ms. In off-site mode the socket goes to pMain's
			// off-site address instead of the device, and the device address is sent inside the
			// wrapped packet.
			if(!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Build request packet
			byte[]		bytePacket 	= CommandDefine.SNP_REQ_SETTINGS_MENU_ACCOUNT_SETUP_LIST;
			// RespnsePacketFormat turns the command id and its argument bytes into the complete
			// packet. This list request sends no arguments, so null is passed.
			bytePacket                = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bytePacket, null ));
			                         
			// Send command
            os     = socket.getOutputStream();
            if(!pMain.bIsOffSite){
            	os.write(bytePacket);
            }else{
				// SetOffSiteData receives the device IP, the port and the packet with its length,
				// and returns a new array. That array replaces bytePacket and is what actually
				// goes on the wire.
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
				// Ids are byte arrays, so Arrays.equals compares their contents; == would compare
				// references only. On an error reply getReturnError handles the arguments and the
				// method returns normally, leaving list unchanged.
				getReturnError(packet.mArguments);
            } else {
				byte[] arg = packet.mArguments;
				if (arg == null) {
					// A non-error reply without arguments counts as a failure. It is logged by the
					// generic catch below and rethrown.
					throw (new Exception ("arguments == null"));
				}
				
				int nIndex = 0;
				// The first four bytes give the entry count, and parsing continues at offset 4.
				// Example: for a type-2 entry whose two strings take 5 and 7 bytes, the offset
				// moves 4 → 5 → 10 → 17, then reads the enable byte and ends at 18.
				i = CommandFormat.makeIntForBytes(arg, nIndex, 4);
                nIndex += 4;
                for (int n = 0; n < i; n++)
                {
                    SNP2_ITEM item = new	SNP2_ITEM();

                    // The service type is one byte and decides below whether an enable byte
                    // follows.
                    item.btServiceType	= (byte) CommandFormat.makeIntForBytes(arg, nIndex, 1);
                    nIndex += 1;
                    CommandFormat.ReturnString tmpRetStr = CommandFormat.makeStringForBytes(arg, nIndex);
					item.strParentItemName = tmpRetStr.mReturnString;
					// Null names become empty strings and the rest are trimmed, so the isEmpty
					// check below also treats a whitespace-only parent name as empty.
					item.strParentItemName = (item.strParentItemName == null)	? 	"" : item.strParentItemName.trim();
                    nIndex += tmpRetStr.mReturnStringBytesLength;
                    
                    tmpRetStr = CommandFormat.makeStringForBytes(arg, nIndex);
					item.strItemName = tmpRetStr.mReturnString;
					item.strItemName = (item.strItemName == null)	?	"" : item.strItemName.trim();
                    nIndex += tmpRetStr.mReturnStringBytesLength;
                    
					// Only type-2 entries carry the enable byte. For them an empty parent item
					// name forces bEnable to false even when the byte is non-zero. Other types
					// keep bEnable as SNP2_ITEM sets it on construction.
					if ( item.btServiceType == 2 )
					{
						item.bEnable = (arg[nIndex++]==0) ? false : true;
						if (TextUtils.isEmpty(item.strParentItemName))
							item.bEnable = false;
					}
                    // Rows are appended in reply order, so list.rows keeps the device's ordering
                    // after any rows that were already there.
                    list.rows.add(item); 
                    
                    log.print("SettingsMenuComm::getSettingAccountSetupList() id : " + item.strParentItemName +
                			", pw : ***" );    
                }
                bIsStop	= false;
			}
			
		}catch (SocketTimeoutException e1) {
			// A timeout is rethrown as a new SocketTimeoutException carrying a user-facing
			// message, so callers see that text rather than the socket's own message.
			throw (new SocketTimeoutException("TimeOut error.\n\nPlease try again."));
		}catch (Exception e){
			// Every other failure, including the arguments == null checks, is logged and rethrown
			// unchanged.
			log.e("SettingsMenuComm::getSettingAccountSetupList() Error :" + e);
			throw e;
		}finally {
			// Runs on every exit path, including the error-reply return and thrown exceptions. It
			// closes the stream, then the socket, and sets the inherited nTimeout back to 3000.
			if( os != null ) os.close();
			if( socket != null ) socket.close();
			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::getSettingAccountSetupList() - end"));
		}		
	}
	
	/**
	 * Sends the account select request. The arguments are two header bytes, iServiceType and then
	 * btSetLogin, followed by the encoded user name and password. No reply body is parsed.
	 */
	public void deleteSettingAccount(int nCommand, String strUserName, String strUserPassword) throws Exception{
		int 		iServiceType= -1;
		int 		btSetLogin	= -1;
		
		Socket 		socket 		= null;

		OutputStream os = null;

		bIsStop = false;

		
		try{
			log.print("SettingsMenuComm::deleteSettingAccount()");
			
			pMain.m_Ret.clear();
			
			// nCommand picks the header pair: 802 → (0, 1), 803 → (1, 5), 804 → (2, 7), 834 → (3,
			// 1). Any other value keeps both at -1, and the byte casts send -1 as 0xFF.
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
			// Both strings go through makeBytesForString, and the buffer below is sized to their
			// exact encoded lengths.
			byte[]		bytesName= CommandFormat.makeBytesForString(strUserName);
			byte[]		bytesPw	= CommandFormat.makeBytesForString(strUserPassword);
			// The size is 2 header bytes plus both encoded strings. Example: a 10-byte name and a
			// 12-byte password give 24 argument bytes.
			ByteBuffer bb = ByteBuffer.allocate(2 + bytesName.length + bytesPw.length);
			// This request writes the service type first and btSetLogin second.
			// validationSettingAccount writes the same two bytes in the opposite order for the
			// same command id.
			bb.put((byte)iServiceType);
			bb.put((byte)btSetLogin);
			bb.put(bytesName);
			bb.put(bytesPw);
			
			bb.flip();
			
			// array() returns the whole backing array whatever flip did. The buffer was sized
			// exactly, so that array is the complete argument and holds no trailing zeros.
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
				// Unlike the list requests, this branch does not return early. Control still
				// reaches finally, and bIsStop stays as it was set on entry.
				getReturnError(packet.mArguments);
            } else {
            
            	// On success the reply content is not examined. It only has to carry a non-null
            	// argument array.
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
	
	/**
	 * Sends the same select command id as deleteSettingAccount. Here btSetLogin is written before
	 * the service type, and the mapping from nCommand differs. A null or empty user name or
	 * password sets m_Ret.bIsError and returns without writing anything. The socket has already
	 * connected by then and is closed in finally.
	 */
	public void validationSettingAccount(int nCommand, String strUserName, String strUserPassword) throws Exception{
		int 		iServiceType= -1; 
		// The initial 3 never reaches the wire, because every branch of the switch, including
		// default, assigns btSetLogin.
		int 		btSetLogin	= 3;

		Socket 		socket 		= null;

		OutputStream os = null;

		bIsStop = false;
		
		try{
			log.print("SettingsMenuComm::validationSettingAccount()");
			
		
			pMain.m_Ret.clear();
			
			// 802 → login 0 with type 0, 803 → 1 with 3, 804 → 2 with 6, 834 → 3 with 0. Any other
			// value gives -1 for both, which goes out as 0xFF.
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
				// Reports the problem through the shared result instead of an exception, so
				// callers must check m_Ret.bIsError after this returns. The early return still
				// runs finally.
				pMain.m_Ret.bIsError 			= true;
				return;
			}
		
		
			// Encoding happens only after the emptiness check, so both strings are known to be
			// non-empty here.
			byte[]		bytesName= CommandFormat.makeBytesForString(strUserName);
			byte[]		bytesPw	= CommandFormat.makeBytesForString(strUserPassword);
			ByteBuffer bb = ByteBuffer.allocate(2 + bytesName.length + bytesPw.length);
			// The header order for this request is btSetLogin, then service type. The strings
			// follow without separators, as makeBytesForString produces them.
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
	
	/**
	 * Sends a single argument byte with the tune-start select command: 1 when bVal is true, 0
	 * otherwise. A successful reply only needs non-null arguments.
	 */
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
			// The boolean becomes 0 or 1, and the one-byte buffer below holds exactly that value.
			int			setStartTune	= bVal ? 1 : 0;
			ByteBuffer bb = ByteBuffer.allocate(1);
			bb.put((byte)setStartTune);
			bb.flip();
			
			// The single-byte array is the whole argument. RespnsePacketFormat adds the command id
			// around it.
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


    /**
     * Sends the channel lineup refresh command with no arguments and checks the reply. The reply
     * body is never parsed; it only has to be present and not an error.
     */
    public void ChannelLineUpRefresh() throws Exception {
        bIsStop = false;
        Socket mSocket = null;
        OutputStream outputStream = null;
        try {
            log.print(String.format("SettingsMenuComm::ChannelLineUpRefresh()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if (!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            // This command id is sent with null arguments, so the packet holds only what
            // RespnsePacketFormat builds from the id.
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_SERVICE_CHANNEL_LINEUP_REFRESH_LIST_ITEM_SELECT;
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp,  null);


            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                // In off-site mode the wrapped array is written directly and requestData itself is
                // not replaced.
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }
            outputStream.flush();

            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::ChannelLineUpRefresh() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                // After getReturnError this method returns, so the bIsStop assignment at the end
                // is skipped on an error reply. finally still closes the socket.
                getReturnError(pFormat.mArguments);
                return;
            }else{
                if(pFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");

                byte[] arguments = pFormat.mArguments;

                if(arguments == null)
                    throw new Exception("arguments == null");


            }


            // Reached only on a non-error reply that carried arguments.
            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::ChannelLineUpRefresh() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::ChannelLineUpRefresh() - end"));
        }
    }

    /**
     * Reads a 4-byte count followed by two bytes per service, as the inline comment gives. Each
     * row gets nNo equal to the id, a fixed display name for ids 0 to 7, and strData "true" only
     * when the flag byte is exactly 1. Example: the bytes 03 01 then 06 00 after a count of 2 give
     * rows (3, "true") and (6, "false"), and the offset moves from 4 to 8.
     */
    public void getHideShowServiceList(SNP2_ITEM_LIST values) throws Exception {

        bIsStop = false;
        Socket mSocket = null;
        OutputStream outputStream = null;
        try {
            log.print("SettingsMenuComm::getHideShowServiceList()");
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if(!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST;
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp, null);


            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }
            outputStream.flush();

            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::getHideShowServiceList() parsing ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                getReturnError(pFormat.mArguments);
                return;
            }else {
                byte[] arguments = pFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                // The count is read from offset 0. Entries start at offset 4, which is where
                // arrayCount begins.
                int listTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);

                log.print("SettingsMenuComm:: listTotalCount " + listTotalCount);

                // arrayCount is the read cursor. Each loop pass moves it forward by exactly two
                // bytes.
                int arrayCount = 4;

                // Each entry is two bytes: service id, then visibility flag
                for (int item = 0; item < listTotalCount; item++) {

                    int line = 0;

                    line = CommandFormat.makeIntForBytes(arguments, arrayCount, 1);
                    SNP2_ITEM listValue = new SNP2_ITEM();
                    listValue.nNo = line;

                    // Ids outside 0 to 7 take the default branch and keep whatever strItemName
                    // SNP2_ITEM starts with. They are still added as rows.
                    switch (line) {
                        case 0:
                            listValue.strItemName = "Favorites";
                            break;
                        case 1:
                            listValue.strItemName = "Pandora";
                            break;
                        case 2:
                            listValue.strItemName = "Napster";
                            break;
                        case 3:
                            listValue.strItemName = "My Music";
                            break;
                        case 4:
                            listValue.strItemName = "vTuner";
                            break;
                        case 5:
                            listValue.strItemName = "SiriusXM";
                            break;
                        case 6:
                            listValue.strItemName = "Windows Media";
                            break;
                        case 7:
                            listValue.strItemName = "Deezer";
                            break;
                        default:
                            break;
                    }
                    arrayCount += 1;
                    // The flag is the byte right after the id. Both reads use one-byte lengths, so
                    // the pair always takes two bytes.
                    int chk = CommandFormat.makeIntForBytes(arguments, arrayCount, 1);
                    // Only the value 1 gives "true". A flag of 0, 2 or any other value gives
                    // "false".
                    listValue.strData = (chk == 1 ? "true" : "false");
                    arrayCount += 1;

                    values.rows.add(listValue);
                    log.print(String.format("%d-%s - %s ", listValue.nNo, listValue.strItemName, listValue.strData));
                }
            }
            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::getHideShowServiceList() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::getHideShowServiceList() - end"));
        }
    }


    /**
     * Sends pData unchanged as the argument of the hide/show select command, after logging each
     * byte. The caller builds the byte layout. pData must be non-null, because its length is read
     * before the socket is used.
     */
    public void setHideShowServiceList(byte[] pData) throws Exception {
        bIsStop = false;
        OutputStream outputStream = null;
        Socket mSocket = null;


        try {
            log.print("SettingsMenuComm::setHideShowServiceList()");
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if(!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST_ITEM_SELECT;

            // Each byte is logged in its signed decimal form, so a byte such as 0xFF appears as
            // -1.
            for( int i = 0; i < pData.length; i++)
                log.print( "SettingsMenuComm::setHideShowServiceList() " + pData[i] );

            // Copying into a buffer of exactly pData.length leaves the bytes identical. array()
            // returns that copy.
            ByteBuffer buff = ByteBuffer.allocate(pData.length);

            buff.put(pData);
            ((Buffer) buff).flip();
            // The ternary can only yield buff.array() here, since buff was just allocated.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp,  buff == null ? null : buff.array());
            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();

            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }

            outputStream.flush();

            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::setHideShowServiceList() parsing ");

            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                getReturnError(pFormat.mArguments);
            }else {

                if (pFormat.mArguments == null) {
                    throw new Exception("arguments == null");
                }

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::setHideShowServiceList() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::setHideShowServiceList() - end"));
        }
    }


    /**
     * Reads a 4-byte count followed by two bytes per entry: type, then value. Only type-0 entries
     * become rows. Each such row gets strData "Video Output Resolution is Set to " plus a label
     * for values 0 to 3, and nNo set to the value. Example: 00 02 gives nNo 2 with text ending
     * "720p 50Hz"; 01 05 is consumed and skipped.
     */
    public void getVideoSetupList(SNP2_ITEM_LIST values) throws Exception {

        bIsStop = false;
        Socket mSocket = null;
        OutputStream outputStream = null;
        try {
            log.print("SettingsMenuComm::getVideoSetupList()");
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if(!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST;
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp, null);


            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();

            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }

            outputStream.flush();
            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::getVideoSetupList() parsing ");

            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                getReturnError(pFormat.mArguments);
                return;
            }else {
                byte[] arguments = pFormat.mArguments;

                if (arguments == null)
                    throw new Exception("arguments == null");

                // makeIntForBytes reads the count from offset 0. The entry loop then starts at
                // arrayCount 4.
                int listTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);

                int arrayCount = 4;

                // Each entry is two bytes: setting type, then its value
                for (int item = 0; item < listTotalCount; item++) {
                    SNP2_ITEM listValue = new SNP2_ITEM();

                    // The bytes are read straight from the array rather than through
                    // makeIntForBytes, so they are signed Java bytes. A value byte above 0x7F
                    // gives a negative nNo, and the switch treats it as unknown.
                    byte type = arguments[arrayCount];
                    arrayCount++;
                    byte value = arguments[arrayCount];
                    arrayCount++;

                    // Entries of other types still advance the cursor by two bytes, so skipping
                    // them keeps later entries aligned.
                    if (type == 0) {
                        listValue.strData = "Video Output Resolution is Set to ";
                        switch (value) {
                            case 0:
                                listValue.strData = listValue.strData + "Auto detect";
                                break;
                            case 1:
                                listValue.strData = listValue.strData + "720p 60Hz";
                                break;
                            case 2:
                                listValue.strData = listValue.strData + "720p 50Hz";
                                break;
                            case 3:
                                listValue.strData = listValue.strData + "480p 60Hz";
                                break;
                            default:
                                break;

                        }
                        // For values 4 and above the switch adds no label, so strData stays as the
                        // bare prefix while nNo keeps the raw value.
                        listValue.nNo = value;
                        values.rows.add(listValue);
                        log.print(String.format("%d [0x%02X] [%s]", listValue.nNo, value, listValue.strData));
                    }
                }
            }
            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::getVideoSetupList() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::getVideoSetupList() - end"));
        }
    }

	/**
	 * Sends two argument bytes with the video setup select command: a counter that is always 0
	 * here, then res. A successful reply only needs non-null arguments. Its log lines carry the
	 * setHideShowServiceList label, so they show up under that name.
	 */
	public void setVideoOutputResolution(byte res) throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::setHideShowServiceList()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST_ITEM_SELECT;

			// bCounter is fixed at 0, so the device receives 0 in the counter position on every
			// call.
			byte bCounter = 0; // need message counter

			ByteBuffer packet_bb = ByteBuffer.allocate(2);												        // 2BYTE
			packet_bb.put(bCounter); 							            // 1 BYTE : message counter
			packet_bb.put(res); 											// 1 BYTE : resolution

			((Buffer) packet_bb).flip();

			// The buffer is exactly two bytes, so array() is the full argument: counter, then
			// resolution.
			byte arguments[] = packet_bb == null ? null : packet_bb.array();
			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			// This placeholder is replaced immediately by the reply's id before it is compared.
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::setHideShowServiceList() parsing ");
			{
				ID = data.mId;
				// An error reply returns right after getReturnError. finally still closes the
				// stream and socket and resets nTimeout.
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				byte[] res_parsing	= data.mArguments;

				if (res_parsing == null)
				{
					throw new Exception("arguments == null");
				}

				bIsStop = false;
			}
		}

		catch (SocketTimeoutException e)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("SettingsMenuComm::setHideShowServiceList() Error :" + e);
			throw e;
		}
		finally
		{
			if (os != null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("SettingsMenuComm::setHideShowServiceList() - end"));
		}
	}

	/**
	 * Sends two argument bytes, type then size, with the audio setup select command. Neither value
	 * is range-checked here. A successful reply only needs non-null arguments.
	 */
	public void setAudioSetting(byte type, byte size) throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::setAudioSetting()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			// The same two-byte argument layout is used for every audio setting; type selects
			// which setting size applies to.
			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_ITEM_SELECT;

			ByteBuffer packet_bb = ByteBuffer.allocate(2);
			packet_bb.put(type); 							            // 1 BYTE
			packet_bb.put(size); 											// 1 BYTE

			((Buffer) packet_bb).flip();

			byte arguments[] = packet_bb == null ? null : packet_bb.array();
			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::setAudioSetting() parsing ");
			{
				ID = data.mId;
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				byte[] res_parsing	= data.mArguments;

				if (res_parsing == null)
				{
					throw new Exception("arguments == null");
				}

				bIsStop = false;
			}
		}

		catch (SocketTimeoutException e)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("SettingsMenuComm::setAudioSetting() Error :" + e);
			throw e;
		}
		finally
		{
			if (os != null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("setAudioSetting::setAudioFade() - end"));
		}
	}

	/**
	 * Reads a 4-byte count, then three bytes per entry: list type, action type and enable. strData
	 * is "On" only when the action type is 1, and bEnable is true only when the enable byte is 1.
	 * Unlike the other methods, any failure other than a timeout is replaced by a generic "Unknown
	 * error" Exception, so the original message survives only in the log.
	 */
	public void getAudioSetupList(SNP2_ITEM_LIST mList) throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::getAudioSetupList()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST;
			byte[] arguments = null;

			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::getAudioSetupList() parsing ");
			{
				ID = data.mId;
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				arguments	= data.mArguments;

				if (arguments == null)
				{
					throw new Exception("arguments == null");
				}

				int nSize = 0;
				// The count is read from offset 0 with a length of four bytes, and nOffset starts
				// right after it.
				nSize	= CommandFormat.makeIntForBytes(arguments, nSize, 0x04);
				int nOffset = 4;
				for(int i = 0; i < nSize; i ++)
				{
					SNP2_ITEM sItem = new SNP2_ITEM();

					log.print(String.format("===========================Audio Setup Info (%d)=========================\n", i + 1));
					// The list type is logged but not stored on the item. It must still be read so
					// the offset moves past it.
					int tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					log.print(String.format("List Type: "+ tempval +"\n"));

					tempval = CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					log.print(String.format("Action Type: "+ tempval +"\n"));
					// An action type of 1 gives "On". A 0 or any other value gives "Off". Example:
					// 01 01 00 gives "On" with bEnable false.
					sItem.strData = tempval == 1 ? "On" : "Off";

					tempval = CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					// Only an exact 1 enables the item. Any other byte leaves bEnable false.
					sItem.bEnable = (tempval == 1) ? true : false;
					log.print(String.format("3412 Enable Type: " +  tempval));

					mList.rows.add(sItem);
				}
				bIsStop = false;
			}
		}

		catch (SocketTimeoutException e)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("SettingsMenuComm::getAudioSetupList() Error :" + e);
			// The caller receives only this generic message. The specific cause, such as a null
			// argument array, is written to the log line above.
			throw new Exception("Unknown error.\n\nPlease try again.");
		}
		finally
		{
			if (os	!= null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::getAudioSetupList() - end"));
		}
	}

	/**
	 * Reads a 4-byte count. Each entry begins with a type byte. Only type 1 is followed by eight
	 * single-byte fields, in the order month, day, year, hour, minutes, AM flag, clock front and
	 * time zone, which fill a new DateAndTime. Any other type consumes just its type byte. A row
	 * is still added for it, with dateNtime left as SNP2_ITEM constructs it.
	 */
	public void	getDateAndTime(SNP2_ITEM_LIST mList)	throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::getDateAndTime()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST;
			byte[] arguments = null;

			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::getDateAndTime() parsing ");
			{
				ID = data.mId;
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				arguments	= data.mArguments;

				if (arguments == null)
				{
					throw new Exception("arguments == null");
				}

				int nSize = 0;
				// The count comes from offset 0 with a length of 0x04, and entry data starts at
				// offset 4.
				nSize	= CommandFormat.makeIntForBytes(arguments, nSize, 0x04);
				int nOffset = 4;
				for(int i = 0; i < nSize; i ++)
				{
					SNP2_ITEM sItem = new SNP2_ITEM();
					int tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					// Because of the nested checks, only a type byte of exactly 1 triggers the
					// eight field reads. Both 0 and values of 2 or more skip them.
					if(tempval != 0)
					{
						if(0x01 == tempval)
						{
							sItem.dateNtime = new DateAndTime();

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							// Each field is one byte, read at the current offset before the offset
							// moves by one, so the order of these blocks is the wire order.
							sItem.dateNtime.nMonth = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nDay = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							// The year arrives in a single byte, so it is the small number the
							// device sends, not a four-digit year.
							sItem.dateNtime.nYear = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nHour = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nMinutes = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nAM = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nClockFront = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nTimeZone = tempval;
						}
					}

					mList.rows.add(sItem);
				}
				bIsStop = false;
			}
		}

		catch (SocketTimeoutException e)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("SettingsMenuComm::getDateAndTime() Error :" + e);
			throw e;
		}
		finally
		{
			if (os	!= null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;
			log.print(String.format("getAboutList::getDateAndTime() - end"));
		}
	}
	
	/**
	 * Returns at once on a null DT, before bIsStop, m_Ret or any socket is touched. Otherwise it
	 * sends nine argument bytes: a leading 0x01, then the eight DateAndTime fields in the same
	 * order getDateAndTime reads them. A successful reply only needs non-null arguments.
	 */
	public void setDateAndTime( DateAndTime DT ) throws Exception
	{
		// This return happens outside the try block, so finally does not run and nTimeout is left
		// as it was.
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
			
			// Each int field is narrowed to its low 8 bits. Example: an nYear of 2024 becomes
			// 0xE8, which is -24 as a Java byte. A single-byte value as returned by getDateAndTime
			// passes through unchanged.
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

			// 1 leading byte plus 8 fields gives 9, filled exactly, so array() holds nothing
			// extra.
			ByteBuffer byteBuffer = ByteBuffer.allocate(1 + 8);
			
			// The leading 0x01 is the same entry type that getDateAndTime treats as carrying the
			// eight date fields.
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
			log.print("SettingsMenuComm::setDateAndTime() parsing ");
			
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
			nTimeout = 3000;
			log.print( String.format( "getAboutList::setDateAndTime() - end"));
		}
		
	}
	
	/**
	 * Reads a 4-byte row count. Each row starts with a selection-type byte that fixes how much
	 * follows. Type 0 has one toggle byte, read as "On" when it is 1 and "Off" otherwise. Type 1
	 * has four strings, and only the first sets strData. Type 2 has one byte that is skipped and
	 * four strings joined with strSplit. Any other type reads nothing more and adds a row with
	 * strData unset.
	 */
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
			// position moves past every field as it is read. Rows carry no length of their own, so
			// each branch must consume exactly its own bytes or every later row is misread.
			int rowCount = CommandFormat.makeIntForBytes(bytes, position,	4); position += 4;

			for (int i = 0; i < rowCount; i++) {
				SNP2_ITEM ret = new SNP2_ITEM();
				// The selection type is one byte, and it alone decides which of the branches below
				// runs.
				selection_type = CommandFormat.makeIntForBytes(bytes, position, 1 ); position += 1;
				if (selection_type == 0) {//toggle
					// The toggle byte is read and the offset moves on the same line, so the branch
					// always consumes exactly one byte.
					ret.strData = CommandFormat.makeIntForBytes(bytes, position, 1) == 1 ? "On" : "Off";position += 1;
				} else if (1 == selection_type) {//input
					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					if (strtemp.mReturnString == null)
						ret.strData = "No";
					else {
						// contains is used rather than equals, so any value with "N/A" anywhere in
						// it gives "No". A null string also gives "No".
						ret.strData = strtemp.mReturnString.trim().contains("N/A") ? "No" : "Yes";
					}
					position = position + strtemp.mReturnStringBytesLength;

					// The remaining three strings of an input row are read only to move position
					// past them; their contents are dropped.
					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					position = position + strtemp.mReturnStringBytesLength;

					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					position = position + strtemp.mReturnStringBytesLength;

					strtemp = CommandFormat.makeStringForBytes(bytes,	position);
					position = position + strtemp.mReturnStringBytesLength;
				} else if (2 == selection_type) {//picklist
					// selection number byte is read but not used
					CommandFormat.makeIntForBytes(bytes,	position, 1); position += 1;
					
					// The selection-number byte was skipped just above, so the four strings start
					// here.
					strtemp = CommandFormat.makeStringForBytes(bytes, position);
					// Because + binds tighter than ?:, strSplit is appended only when the string
					// is non-null. Example: "a", "b", "c", "d" give "a&splitb&splitc&splitd". If
					// the first string is null, the result starts with "b&split".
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
	
	/**
	 * Builds the select payload from selectionType. Type 0 sends two bytes, selectionType and
	 * toggle. Type 1 sends selectionType followed by the four strings value[0] to value[3]. For
	 * type 1, value must hold at least four entries, and a null or empty entry ends in an
	 * exception before anything is written. Any other type sends the command with null arguments.
	 */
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
			
			// selectionType is a byte, so only the values 0 and 1 match a case. Every other value
			// leaves byteBuffer null.
			switch (selectionType) {
				case 0:
					byteBuffer = ByteBuffer.allocate(2);
					byteBuffer.put(selectionType);
					byteBuffer.put(toggle);
					byteBuffer.flip();
					break;
				case 1:
					value0 = CommandFormat.makeBytesForString(value[0]);
					value1 = CommandFormat.makeBytesForString(value[1]);
					value2 = CommandFormat.makeBytesForString(value[2]);
					value3 = CommandFormat.makeBytesForString(value[3]);
					
					// Each of the four entries must be non-null and non-empty. The check runs
					// after encoding but before the socket is written to.
					if (value[0] == null || (value[0] != null && value[0].length() <= 0) ||
							value[1] == null || (value[1] != null && value[1].length() <= 0) ||
							value[2] == null || (value[2] != null && value[2].length() <= 0) ||
							value[3] == null || (value[3] != null && value[3].length() <= 0)) {
						throw new Exception("Data is null");
					}
					
					// One type byte plus the four encoded strings fill the buffer exactly, so
					// array() holds only the payload.
					byteBuffer = ByteBuffer.allocate(1 
							+ value0.length 
							+ value1.length 
							+ value2.length 
							+ value3.length
							);
					 
					byteBuffer.put(selectionType);
					byteBuffer.put(value0);
					byteBuffer.put(value1);
					byteBuffer.put(value2);
					byteBuffer.put(value3);
					
					byteBuffer.flip();
					break;
			}


			// byteBuffer is still null here for selection types other than 0 and 1, so the packet
			// is sent with no arguments.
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
    // </editor-fold>

    public void getScreenSaverList(SNP2_ITEM_LIST menu) throws Exception {
        // Requests the screen saver list. The reply holds a 4-byte count, then per entry a type
        // byte stored in btServiceType. Types 0 and 1 are each followed by one byte stored in nNo;
        // other types have nothing after them. Example: 00 03 gives type 0 with nNo 3, and 01 05
        // gives type 1 with nNo 5.
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::getScreenSaverList()");

            pMain.m_Ret.clear();

            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST; 
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, null));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::getScreenSaverList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            if( temp == null ) throw new Exception( "arguments == null" );
            
            // The count is read from offset 0, and lIndex starts right after it at 4.
            int Numbers = CommandFormat.makeIntForBytes(temp, 0, 4);
            int lIndex = 4;
            
            
            for( int k = 0; k < Numbers; k++)
            {
                SNP2_ITEM item = new SNP2_ITEM();
                
                //Service Type (1:Byte)
                int Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                // The type byte is consumed before branching, so an unknown type costs one byte
                // and adds a row whose nNo is left as SNP2_ITEM sets it.
                lIndex = lIndex + 1;
                item.btServiceType = (byte)Integer;
               
                // Types 0 and 1 are parsed the same way, one byte into nNo. They differ only in
                // the btServiceType kept on the row.
                if( Integer == 0 )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    item.nNo = Integer;
                    
                }
                else if( 1 == Integer )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    item.nNo = Integer;
                }

                menu.rows.add(item);
            }

            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::getScreenSaverList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("SettingsMenuComm::getScreenSaverList() - end"));
        }
    }
    
    /**
     * Sends two argument bytes with the screen saver select command. When btServiceType is not
     * 0xFF, the payload is 0x00 followed by btServiceType, and bItem is ignored. When
     * btServiceType is 0xFF, the payload is 0x01 followed by bItem. Example: (2, 7) sends 00 02,
     * and ((byte)0xFF, 4) sends 01 04.
     */
    public void setScreenSaverList(byte btServiceType, byte bItem) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::setScreenSaverList()");

            pMain.m_Ret.clear();
            
            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST_ITEM_SELECT; 
            
            ByteBuffer buf = ByteBuffer.allocate(2);
            // Both sides of the comparison are bytes, so only the exact byte 0xFF, which is -1 in
            // Java, takes the second branch.
            if( btServiceType != (byte)0xFF )
            {
                //index
                buf.put((byte) 0x00);
                buf.put(btServiceType);
                ((Buffer) buf).flip();
            }	
            else
            {
                //no
                buf.put((byte) 0x01);
                buf.put(bItem);
                ((Buffer) buf).flip();
            }
            
            // Both branches fill the two-byte buffer completely, so array() is the full argument.
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, buf==null?null:buf.array()));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::setScreenSaverList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            if( temp == null ) throw new Exception( "arguments == null" );


            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::setScreenSaverList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("SettingsMenuComm::setScreenSaverList() - end"));
        }
    }    
    
    /**
     * Reads a 4-byte count and folds every record into the single item. A type-0 record sets
     * strParentItemName and strItemName from two strings, trimmed, with null turned into empty. A
     * type-1 record sets nNo from one byte and sets bEnable true only when that byte is 1. A later
     * record of the same type overwrites an earlier one. Even with a count of 0, one item with no
     * parsed values is added.
     */
    public void getAboutList(SNP2_ITEM_LIST menu) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::getAboutList()");
            
            pMain.m_Ret.clear();
            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_ABOUT_SNP_2_LIST; 
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, null));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::getAboutList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            if( temp == null ) throw new Exception( "arguments == null" );
            
            // The count from offset 0 sets how many records are read. It does not affect how many
            // rows are added, which is always one.
            int Numbers = CommandFormat.makeIntForBytes(temp, 0, 4);
            // All records are merged into a single row
            SNP2_ITEM item = new SNP2_ITEM();
            int lIndex = 4;
            
            
            for( int k = 0; k < Numbers; k++)
            {
                //Item Type (1:Byte)
                int Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                // The type byte is consumed first. A type other than 0 or 1 reads nothing more, so
                // the next byte is taken as the following record's type.
                lIndex = lIndex + 1;

               
                if( Integer == 0 )
                {
                    CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(temp, lIndex);
                    item.strParentItemName = (returnString.mReturnString!=null)?returnString.mReturnString.trim():"";
                    lIndex += returnString.mReturnStringBytesLength;
                    
                    returnString = CommandFormat.makeStringForBytes(temp, lIndex);
                    item.strItemName = (returnString.mReturnString!=null)?returnString.mReturnString.trim():"";
                    lIndex += returnString.mReturnStringBytesLength;
                    
                }
                else if( 1 == Integer )
                {
                    // Integer is reused for the value byte, which replaces the type that was read
                    // earlier in this pass.
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    
                    item.nNo = Integer;
                    
                    if( Integer == 1 )
                    {
                        item.bEnable = true;
                    }
                    else
                    {
                        item.bEnable = false;
                    }
                    
                }
            }
            
            // The item is added once, after all records, so list.rows grows by exactly one per
            // call.
            menu.rows.add(item);

            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::getAboutList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("getAboutList::getScreenSaverList() - end"));
        }
    }    
    
    /**
     * Reads a 4-byte count. Each entry starts with a type byte. Type 0 carries two 4-byte ints,
     * hour and minute; they are stored as menu.nTemp = hour*100 + minute and formatted as 12-hour
     * text. Types 1 and 2 carry one byte that picks between two fixed sort labels. Other types add
     * a row with strData unset.
     */
    public void getMyMusicManagerList(SNP2_ITEM_LIST menu) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::getMyMusicManagerList()");
            
            pMain.m_Ret.clear();
            
            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_MYMUSIC_MANAGER_LIST; 
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, null));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::getMyMusicManagerList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            if( temp == null ) throw new Exception( "arguments == null" );
            
            int Numbers = CommandFormat.makeIntForBytes(temp, 0, 4);
            int lIndex = 4;
            
            
            for( int k = 0; k < Numbers; k++)
            {
                SNP2_ITEM item = new SNP2_ITEM();
                
                //0x00 - Automatic Scan Set For 12:00ampm
                //0x01 - Artist
                //0x02 - Compilation Albums Sorted like iTunes
                int Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                lIndex = lIndex + 1;

               
                // Hour and minute are full 4-byte ints here, unlike the single-byte fields in the
                // other lists, so this branch moves the offset by 8.
                if( Integer == 0 )
                {
                	int nHourInt = CommandFormat.makeIntForBytes(temp, lIndex, 4);
                	lIndex = lIndex + 4;
                	
                	int nMinuteInt = CommandFormat.makeIntForBytes(temp, lIndex, 4);
                	lIndex = lIndex + 4;
                	
                	// nTemp sits on the list, not the item, so if more than one type-0 entry
                	// arrives the last one wins. Example: hour 13 and minute 5 give 1305.
                	menu.nTemp = nHourInt * 100 + nMinuteInt;
                	
                	
                	
                	String strOk = new String("");
	                // Hour 13 gives "1:05pm", hour 12 stays 12 with "pm", hour 0 becomes 12 with
	                // "am", and hours 1 to 11 keep "am". Minutes are zero-padded to two digits.
	                if(nHourInt > 12)
	                	{
	                		nHourInt -= 12;
	                		strOk = "pm";
	                	}
					else if(nHourInt == 12)
					{
						strOk = "pm";
					}
					else if(nHourInt == 0)
					{
						nHourInt += 12;
						strOk = "am";
					}
					else
					{
						strOk = "am";
					}
					
					item.strData =   String.format("Automatic Scan Set For %d:%02d%s", nHourInt, nMinuteInt, strOk);
                }
                else if( 1 == Integer )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    
                    // A value of 0 gives "Album Artist". Any non-zero value gives "Artist".
                    if( Integer == 0 ) 	item.strData = new String("Album Artist");
                    else 				item.strData = new String("Artist");
                }
                else if( 2 == Integer )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    
                    // A value of 0 gives the album-artist sort label. Any non-zero value gives the
                    // other label.
                    if( Integer == 0 ) 	item.strData = new String("Compilation Albums Sorted by Album Artist");
                    else 				item.strData = new String("Compilation Albums Sorted like iTunes");
                }
                
                
                // Every entry adds a row, so list.rows grows by the full count even for unknown
                // types.
                menu.rows.add(item);
            }

            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::getMyMusicManagerList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("getAboutList::getMyMusicManagerList() - end"));
        }
    }        

	/**
	 * Sends byEnable as the single argument byte of the artist display command. On an error reply
	 * there is no early return: getReturnError runs, finally closes the connection, and bIsStop
	 * stays as it was set on entry.
	 */
	public void setArtistDisplay(byte byEnable) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::setArtistDisplay()");
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_ARTIST_DISPLAY;
			ByteBuffer byBuffer = ByteBuffer.allocate(2);
			ByteBuffer byBufferTemp = ByteBuffer.allocate(1);
			byBufferTemp.put((byte)byEnable);
			byBufferTemp.flip();
			// Only the one-byte buffer is sent, and its array is exactly byEnable.
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::setArtistDisplay()" + " parsing ");

			// A non-error reply only has to carry arguments; its bytes are not read.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				if(p.mArguments == null)
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("SettingsMenuComm::setArtistDisplay() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::setArtistDisplay() - end"));
		}
	}

	/**
	 * Same single-byte exchange as setArtistDisplay, using the compilation sort command id.
	 */
	public void setCompilationSort(byte byEnable) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::setCompilationSort()");
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_COMPILATION_SORT;
			ByteBuffer byBuffer = ByteBuffer.allocate(2);
			ByteBuffer byBufferTemp = ByteBuffer.allocate(1);
			byBufferTemp.put((byte)byEnable);
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::setCompilationSort()" + " parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				if(p.mArguments == null)
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			// Failures here are written with log.print rather than log.e before being rethrown.
			log.print("SettingsMenuComm::setCompilationSort() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::setCompilationSort() - end"));
		}
	}

	/**
	 * Requests one page of shared folders, starting at nStartNumber. The reply has a 16-byte
	 * header whose int at offset 4 gives the item count, and items start at offset 16. Each item
	 * holds a 4-byte folder id, four strings (URL, item name and two extra fields) and a 4-byte
	 * file count. Rows are numbered from nStartNumber.
	 */
	public void getSharedFolderManagerList(SNP2_ITEM_LIST list, int nStartNumber) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::getSharedFolderManagerList()");
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST;

			// The argument is 8 bytes: nStartNumber, then the fixed request size, each as a 4-byte
			// int from makeBytesForInt.
			ByteBuffer byBufferTemp = ByteBuffer.allocate(8);
			byBufferTemp.put(CommandFormat.makeBytesForInt(nStartNumber, 4));
			// The byte 100 widens back to the int 100 in the call, so the second int sent is 100.
			byBufferTemp.put(CommandFormat.makeBytesForInt((byte)100, 4));
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::getSharedFolderManagerList()" + " parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				int nCurrentIndex = 0;
				byte[] byData = p.mArguments;

				if(p.mArguments == null)
					throw new Exception("arguments == null");

				// The whole 16-byte header must be present before any offset is read. A shorter
				// reply throws.
				if(byData.length < 16)
					throw new Exception("invalid response length");

				// The int at offset 0 is not read. The loop count comes from offset 4 alone.
				int nTotalItemCount = CommandFormat.makeIntForBytes(byData, 4, 4);
				int nItemCount = nTotalItemCount;

				// Items start after the fixed 16-byte header
				nCurrentIndex = 16;

				for(int i=0; i<nItemCount; i++)
				{
					SNP2_ITEM item = new SNP2_ITEM();

					// Item ID
					if(nCurrentIndex < 0 || nCurrentIndex > byData.length - 4)
						throw new Exception("invalid item data");
					// The check before this line makes sure four bytes remain for the id. The same
					// check runs again before the file count, because the four strings move the
					// offset by amounts the reply decides.
					int nFolderID = CommandFormat.makeIntForBytes(byData, nCurrentIndex, 4);	nCurrentIndex += 4;
					item.strItemId = String.format("%d", nFolderID);

					CommandFormat.ReturnString str1 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str1.mReturnStringBytesLength;

					// Null strings become empty and the rest are trimmed, for all four string
					// fields.
					item.strURL = str1.mReturnString == null ? "" : str1.mReturnString.trim();

					CommandFormat.ReturnString str2 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str2.mReturnStringBytesLength;

					item.strItemName = str2.mReturnString == null ? "" : str2.mReturnString.trim();

					CommandFormat.ReturnString str3 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str3.mReturnStringBytesLength;

					item.strEtc1 = str3.mReturnString == null ? "" : str3.mReturnString.trim();

					CommandFormat.ReturnString str4 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str4.mReturnStringBytesLength;

					item.strEtc2 = str4.mReturnString == null ? "" : str4.mReturnString.trim();

					if(nCurrentIndex < 0 || nCurrentIndex > byData.length - 4)
						throw new Exception("invalid item data");
					int nTotalFile = CommandFormat.makeIntForBytes(byData, nCurrentIndex, 4);	nCurrentIndex += 4;
					// %,d adds grouping separators for the default locale. Example: 12345 becomes
					// "12,345 files found" in an English locale.
					item.strData = String.format("%,d files found", nTotalFile);
					// Rows are numbered from the requested start. Example: nStartNumber 200 gives
					// 200, 201, 202 for the first three items.
					item.nNo = nStartNumber + i;

					list.rows.add(item);


					log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
				}

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.print("SettingsMenuComm::getSharedFolderManagerList() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::getSharedFolderManagerList() - end"));
		}
	}

	/**
	 * Sends a 6-byte argument with the shared-folder select command: 1, 0, then nIndex as a 4-byte
	 * int. The log line and the inline comment treat nIndex as the item id, matching the 4-byte
	 * folder id read per item in getSharedFolderManagerList.
	 */
	public void deleteSharedFolder(int nIndex) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::deleteSharedFolder() : SharedFolderId = " + nIndex);
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST_ITEM_SELECT;

			// Two fixed leading bytes plus one 4-byte int fill all six bytes.
			ByteBuffer byBufferTemp = ByteBuffer.allocate(6);
			byBufferTemp.put((byte)1);
			byBufferTemp.put((byte)0);
			// makeBytesForInt with length 4 gives the same width as the ids read back by
			// makeIntForBytes.
			byBufferTemp.put(CommandFormat.makeBytesForInt(nIndex, 4));	// ItemID
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::deleteSharedFolder()" + " parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				if(p.mArguments == null)
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("SettingsMenuComm::deleteSharedFolder() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::deleteSharedFolder() - end"));
		}
	}

    // Settings Menu List
    public void setScheduleTime(int nStartTime, int nEndTime) throws Exception {
        // Sends nStartTime and nEndTime as two 4-byte ints with the media scan schedule command.
        // Neither value is range-checked. A successful reply only needs non-null arguments.
        bIsStop = false;

        OutputStream mOutputStream = null;
        Socket mTCPSocket = null;
        try {
            log.print("SettingsMenuComm::setScheudleTime()");

            pMain.m_Ret.clear();

            m_nCommPort = 57071;
            mTCPSocket = new Socket();

            if(pMain.bIsOffSite == false)
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }
            else
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }

            byte[] requestPacket = null;
            CommandFormat.PacketFormat requestPacketFormat;
            ByteBuffer sendDataBuffer;

            {
                byte[] requestId = CommandDefine.SNP_REQ_SETTINGS_MENU_AUTOMATIC_MEDIA_SCAN_SCHEDULE;
                byte[] arguments;
                // arguments = Int StartTime + Int EndTime;
                sendDataBuffer = ByteBuffer.allocate(2);

                // The 8-byte buffer is the one filled and sent; it holds the start time followed
                // by the end time.
                sendDataBuffer = ByteBuffer.allocate(8);
                sendDataBuffer.put(CommandFormat.makeBytesForInt(nStartTime, 4));
                sendDataBuffer.put(CommandFormat.makeBytesForInt(nEndTime, 4));
                sendDataBuffer.flip();

                arguments = sendDataBuffer==null ? null : sendDataBuffer.array();
                requestPacketFormat = new CommandFormat.PacketFormat(requestId, arguments);
            }

            requestPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            mOutputStream = mTCPSocket.getOutputStream();

            if(pMain.bIsOffSite == false)
            {
                mOutputStream.write(requestPacket);
            }
            else
            {
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
            }
            mOutputStream.flush();

            // get recv packet
            requestPacketFormat = snp_Recv_packet(mTCPSocket, null);
            log.print("SettingsMenuComm::setScheudleTime() parsing ");
            // An error reply is handled without an early return, and finally still runs.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {
                // Success...
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("arguments == null");
                }
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::setScheudleTime() Error :" + e);
            throw e;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::setScheudleTime() - end"));
        }
        return;
    }

    /**
     * The request layout depends on mItemList.btListType. Type 0 sends the start index and count
     * as 4-byte ints, then the list type and castType. Type 1 adds a 4-byte PC id parsed from
     * strGetItemId and three strings: IP, user name and password. The reply overwrites mItemList's
     * paging fields and appends rows. Types 0 and 1 build a payload.
     */
    public void getAddSharedFolderList(SNP2_ITEM_LIST mItemList, byte castType) throws Exception {
        bIsStop = false;

        OutputStream mOutputStream = null;
        Socket mTCPSocket = null;
        try {
            log.print(String.format("SettingsMenuComm::getAddSharedFolderList()"));

            pMain.m_Ret.clear();

            byte[] requestPacket = null;
            CommandFormat.PacketFormat requestPacketFormat;
            ByteBuffer sendDataBuffer;
            m_nCommPort = 57071;
            mTCPSocket = new Socket();

            if(pMain.bIsOffSite == false)
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }
            else
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }

            {
                byte[] requestId = CommandDefine.SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST;
                byte[] arguments;

                // The list type is read before the reply overwrites it, so it describes the
                // request being built.
                switch(mItemList.btListType)
                {
                    case 0:
                        // finally resets nTimeout but not this field, so the value 120 outlasts
                        // this call.
                        nRecvWatingTimeout = 120;
                        sendDataBuffer = ByteBuffer.allocate(10);
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nStartIndex, 4));
                        // 요청 데이터 갯수
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nListGetCount, 4));
                        sendDataBuffer.put(mItemList.btListType);
                        sendDataBuffer.put(castType);

                        break;

                    case 1:
                        log.print("Share PC Id = "+mItemList.strGetItemId);
                        log.print("Share PC IP = "+mItemList.strGetItemName);
                        log.print("user ID = "+mItemList.strPCUserName);
                        log.print("user PW = ****");

                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // strGetItemId before anything is sent. The generic catch logs and
                        // rethrows it.
                        byte[] tempShareComIDBytes = CommandFormat.makeBytesForInt(Integer.valueOf(mItemList.strGetItemId), 4);
                        byte[] tempShareComIPBytes = CommandFormat.makeBytesForString(mItemList.strGetItemName);
                        byte[] tempShareUserIDBytes = CommandFormat.makeBytesForString(mItemList.strPCUserName);
                        byte[] tempShareUserPWBytes = CommandFormat.makeBytesForString(mItemList.strPCPassword);

                        sendDataBuffer = ByteBuffer.allocate(18 + tempShareComIPBytes.length + tempShareUserIDBytes.length + tempShareUserPWBytes.length);
                        //    Start Index + Request Item Count + Flag (Share PC = 1) + Cast Type + Share PC PCId + Share PC IP + Share PC UserId + Share PC UserPW
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nStartIndex, 4));           // 0 (int)
                        // 요청 데이터 갯수
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nListGetCount, 4));          // 4 (int)
                        // In both layouts the list type and castType come right after the two
                        // ints.
                        sendDataBuffer.put(mItemList.btListType);                                              // 8 (byte)
                        sendDataBuffer.put(castType);                                                          // 9 (byte)
                        sendDataBuffer.put(tempShareComIDBytes);                // Share PC Id
                        sendDataBuffer.put(tempShareComIPBytes);                // Share PC IP
                        sendDataBuffer.put(tempShareUserIDBytes);               // Share PC User
                        sendDataBuffer.put(tempShareUserPWBytes);               // Share PC User PW

                        break;

                    default:
                        sendDataBuffer = null;
                        break;
                }

                sendDataBuffer.flip();

                arguments = sendDataBuffer==null ? null : sendDataBuffer.array();
                requestPacketFormat = new CommandFormat.PacketFormat(requestId, arguments);
            }

            requestPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            byte[] recv_packet_bytes = null;
            mOutputStream = mTCPSocket.getOutputStream();

            if(pMain.bIsOffSite == false)
            {
                mOutputStream.write(requestPacket);
            }
            else
            {
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
            }
            mOutputStream.flush();

            // get recv packet
            requestPacketFormat = snp_Recv_packet(mTCPSocket, null);
            log.print("SettingsMenuComm::getAddSharedFolderList() check ");
            // An error reply goes to getReturnError and skips parsing. Any other reply must carry
            // arguments, or the else branch at the end throws.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else

            // Success...
            if (requestPacketFormat.mArguments != null) {

                recv_packet_bytes = requestPacketFormat.mArguments;

                if (recv_packet_bytes != null) {
                    // return int Total Count + int Count + int StartIndex + int reqCount + byte type + string data + int itemId + string ipRange
                    {
                        log.print("SettingsMenuComm::getAddSharedFolderList() parsing ");
                        ByteBuffer readBuffer = ByteBuffer.wrap(recv_packet_bytes);
                        CommandFormat.ReturnString readBufferString;

                        // Total Count
                        int len = 0;
                        // 17 bytes are four 4-byte ints plus the list-type byte. A shorter reply
                        // throws before any field is read.
                        if (readBuffer.array().length < 17) {
                            throw new Exception("invalid response length");
                        }
                        // These reads replace the request fields on mItemList with the device's
                        // values, so after the call nStartIndex and nListGetCount describe the
                        // reply, not the request.
                        mItemList.nListTotalCount = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);

                        len += 4;
                        mItemList.nListCount = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);
                        // Start Index
                        len += 4;
                        mItemList.nStartIndex = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);

                        // get list count
                        len += 4;
                        mItemList.nListGetCount = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);

                        len += 4;
                        // The list type is read as a raw byte straight from the array, at offset
                        // 16.
                        mItemList.btListType = (byte)readBuffer.array()[len];

                        len += 1;

                        // The loop runs nListCount times, not nListTotalCount. Each item is a
                        // string into strData, a 4-byte id into strItemId as decimal text, and a
                        // string into strItemName.
                        for (int k = 0; k < mItemList.nListCount; k++) {
                            // Checks that at least one byte remains before each item's first
                            // string is read.
                            if (len < 0 || len >= readBuffer.array().length) {
                                throw new Exception("invalid response length");
                            }
                            SNP2_ITEM item = new SNP2_ITEM();

                            item.nNo = k;

                            // Get Item Data
                            readBufferString = CommandFormat.makeStringForBytes(readBuffer.array(), len);

                            // Strings are stored as returned, without the null-to-empty and trim
                            // used elsewhere, so strData and strItemName may be null.
                            item.strData = readBufferString.mReturnString;
                            len += readBufferString.mReturnStringBytesLength;

                            // Get Item Id
                            if (len < 0 || len + 4 > readBuffer.array().length) {
                                throw new Exception("invalid response length");
                            }
                            // The id is kept as its decimal text, in the same form
                            // getSharedFolderManagerList uses for strItemId.
                            item.strItemId = String.format("%d" , CommandFormat.makeIntForBytes(readBuffer.array(), len, 4));

                            // Get ShareIP
                            len += 4;
                            readBufferString = CommandFormat.makeStringForBytes(readBuffer.array(), len);

                            item.strItemName = readBufferString.mReturnString;
                            len += readBufferString.mReturnStringBytesLength;

                            // This replaces the k set at the top, so nNo is the absolute index.
                            // Example: with a start index of 50 the third item gets 52.
                            item.nNo = mItemList.nStartIndex + k;
                            mItemList.rows.add(item);

                            log.print(String.format( "%d, Item Id : [%s], [%s][%s]",  item.nNo , item.strItemId, item.strItemName, item.strData) );
                        }
                        log.print("*****");
                        log.print("SettingsMenuComm::getAddSharedFolderList() end");
                        log.print("*****");
                    }
                } else {
                    throw new Exception("arguments == null");
                }
                bIsStop = false;
            } else {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::getAddSharedFolderList() Error :" + e);
            // Prints the stack trace in addition to the log line; only this method does that
            // before rethrowing.
            e.printStackTrace();
            throw e;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::getAddSharedFolderList() - end"));
        }
        return;
    }

    /**
     * Sends the add-shared-folder select command, with the payload chosen by mItemList.btListType.
     * Type 1 sends the type byte, a 4-byte PC id parsed from strGetItemId, then the IP, folder
     * name, user name and password strings. Type 2 sends the same without the PC id. The reply is
     * checked only for the error id; its arguments are never read.
     */
    public void CheckAddSharedFolder(SNP2_ITEM_LIST mItemList) throws Exception {
        bIsStop = false;

        OutputStream mOutputStream = null;
        Socket mTCPSocket = null;
        try {
            log.print(String.format("SettingsMenuComm::AddSharedFolder()"));

            pMain.m_Ret.clear();

            byte[] requestPacket = null;
            CommandFormat.PacketFormat requestPacketFormat;
            ByteBuffer sendDataBuffer;

            log.print("SettingsMenuComm::AddSharedFolder() : Folder id  = "+mItemList.strGetItemId);
            log.print("SettingsMenuComm::AddSharedFolder() : Folder ip  = "+mItemList.strGetItemName);
            log.print("SettingsMenuComm::AddSharedFolder() : Folder Name  = "+mItemList.strFolderName);
            log.print("SettingsMenuComm::AddSharedFolder() : Share PC UserName  = "+mItemList.strPCUserName);
            log.print("SettingsMenuComm::AddSharedFolder() : Share PC UserPassword  = ****");

            m_nCommPort = 57071;
            mTCPSocket = new Socket();

            if(pMain.bIsOffSite == false)
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }
            else
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }

            {
                byte[] requestId = CommandDefine.SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_ITEM_SELECT;
                byte[] arguments;

                byte[] tempShareComIPBytes = CommandFormat.makeBytesForString(mItemList.strGetItemName);
                byte[] tempFolderNameBytes = CommandFormat.makeBytesForString(mItemList.strFolderName);
                byte[] tempShareUserIDBytes = CommandFormat.makeBytesForString(mItemList.strPCUserName);
                byte[] tempShareUserPWBytes = CommandFormat.makeBytesForString(mItemList.strPCPassword);

                // The four strings are encoded before the switch, so they are built whichever
                // branch runs.
                switch(mItemList.btListType)
                {
                    case 1:

                        // Integer.valueOf throws NumberFormatException when strGetItemId is null
                        // or not a decimal integer, before the socket is written.
                        byte[] tempShareComIDBytes = CommandFormat.makeBytesForInt(Integer.valueOf(mItemList.strGetItemId), 4);

                        sendDataBuffer = ByteBuffer.allocate(5 + tempShareComIDBytes.length + tempShareComIPBytes.length + tempFolderNameBytes.length + tempShareUserIDBytes.length + tempShareUserPWBytes.length);
                        //    Flag (Share PC = 1) + Share PC PCId + Share PC IP + Shared Folder Name + Share PC UserId + Share PC UserPW
                        sendDataBuffer.put(mItemList.btListType);                                              // 0 (byte)
                        sendDataBuffer.put(tempShareComIDBytes);                // Share PC Id
                        sendDataBuffer.put(tempShareComIPBytes);                // Share PC IP
                        sendDataBuffer.put(tempFolderNameBytes);                // Shared Folder Name
                        sendDataBuffer.put(tempShareUserIDBytes);               // Share PC User
                        sendDataBuffer.put(tempShareUserPWBytes);               // Share PC User PW
                        break;

                    case 2:

                        // Type 2 fills exactly one type byte plus the four strings, so array() is
                        // only the payload.
                        sendDataBuffer = ByteBuffer.allocate(1 + tempShareComIPBytes.length + tempFolderNameBytes.length + tempShareUserIDBytes.length + tempShareUserPWBytes.length);

                        sendDataBuffer.put(mItemList.btListType);                                              // 0 (byte)
                        sendDataBuffer.put(tempShareComIPBytes);                // Share PC IP
                        sendDataBuffer.put(tempFolderNameBytes);                // Shared Folder Name
                        sendDataBuffer.put(tempShareUserIDBytes);               // Share PC User
                        sendDataBuffer.put(tempShareUserPWBytes);               // Share PC User PW
                        break;

                    default:
                        sendDataBuffer = null;
                        break;
                }

                sendDataBuffer.flip();

                arguments = sendDataBuffer==null ? null : sendDataBuffer.array();
                requestPacketFormat = new CommandFormat.PacketFormat(requestId, arguments);
            }

            requestPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            mOutputStream = mTCPSocket.getOutputStream();

            if(pMain.bIsOffSite == false)
            {
                mOutputStream.write(requestPacket);
            }
            else
            {
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
            }
            mOutputStream.flush();

            // get recv packet
            requestPacketFormat = snp_Recv_packet(mTCPSocket, null);
            log.print("SettingsMenuComm::AddSharedFolder() check ");
            // Unlike most methods here, a non-error reply counts as success whatever its content,
            // including null arguments.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {bIsStop = false;}

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::AddSharedFolder() Error :" + e);
            throw e;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::AddSharedFolder() - end"));
        }
        return;
    }


    /**
     * Sends the share-this-folder command with four strings back to back: IP (strGetItemName),
     * folder name, user name and password. There is no leading type byte. The reply is checked
     * only for the error id.
     */
    public void AddSharedFolder(SNP2_ITEM_LIST list) throws Exception {

        bIsStop = false;

        Socket socket = null;
        OutputStream out = null;

        try
        {
            log.print(String.format("SettingsMenuComm::" + "AddSharedFolder()"));
            pMain.m_Ret.clear();

            log.print("SettingsMenuComm::" + "AddSharedFolder() : Folder ip  = " + list.strGetItemName);
            log.print("SettingsMenuComm::" + "AddSharedFolder() : Folder Name  = " + list.strFolderName);
            log.print("SettingsMenuComm::" + "AddSharedFolder() : Share PC UserName  = " + list.strPCUserName);
            log.print("SettingsMenuComm::" + "AddSharedFolder() : Share PC UserPassword  = "
                    + (list.strPCPassword == null ? null : "********"));

            m_nCommPort = 57071;

            socket = new Socket();

            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // Send
            byte[] comand = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARE_THIS_FOLDER;
            // The four encoded strings are concatenated in this order with nothing between them.
            // The device has to separate them using whatever framing makeBytesForString adds.
            byte[] bStrItemIP = CommandFormat.makeBytesForString( list.strGetItemName );
            byte[] bStrFolderName = CommandFormat.makeBytesForString( list.strFolderName );
            byte[] bStrUserName = CommandFormat.makeBytesForString( list.strPCUserName );
            byte[] bStrPWD = CommandFormat.makeBytesForString( list.strPCPassword );

            ByteBuffer conBuffer;
            // The size is the exact sum of the four encodings, so array() holds only the payload.
            conBuffer = ByteBuffer.allocate(bStrItemIP.length+ bStrFolderName.length + bStrUserName.length + bStrPWD.length);
            conBuffer.put(bStrItemIP);
            conBuffer.put(bStrFolderName);
            conBuffer.put(bStrUserName);
            conBuffer.put(bStrPWD);
            conBuffer.flip();

            CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat(comand, conBuffer==null ? null : conBuffer.array() );
            byte[] sendData = CommandFormat.RespnsePacketFormat(packetFormat);
            out = socket.getOutputStream();

            if (!pMain.bIsOffSite)
                out.write(sendData);
            else
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));

            out.flush();


            // Recv
            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(socket, null);

            // error check
            log.print("SettingsMenuComm::" + "AddSharedFolder() check ");
            // An error reply returns right after getReturnError, skipping the bIsStop reset.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            bIsStop = false;
        }
        catch (SocketTimeoutException e)
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch (Exception e)
        {
            log.e("SettingsMenuComm::" + "AddSharedFolder() Error :" + e);
            throw e;
        }
        finally
        {
            if (out != null) out.close();
            if (socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("SettingsMenuComm::" + "AddSharedFolder() - end"));
        }
    }


    /**
     * Takes the folder path from element 0's strSubValue, the user name from element 1's
     * strSubValue and the password from element 0's strPassword, so the list needs at least two
     * entries. When bFlag is true it sends the add-shared-folder select command with a leading
     * type byte 2, the same layout as CheckAddSharedFolder type 2. When bFlag is false it sends
     * share-this-folder without that byte.
     */
    public void setSharedFolderValidation(ArrayList<ClassSNP2SettingsInfo> listSettingMenu, boolean bFlag) throws Exception
    {
        bIsStop = false;

        Socket socket = null;
        OutputStream out = null;

        try
        {
            log.print(String.format("SettingsMenuComm::" + "setSharedFolderValidation()"));
            pMain.m_Ret.clear();

            // Element 0 carries both the path and the password; element 1 carries only the user
            // name.
            String strIP = listSettingMenu.get(0).strSubValue;

            // Drops the first two characters, then keeps the text before the first slash. Example:
            // "//host/Music/Rock" becomes "host/Music/Rock", which gives "host". A value shorter
            // than two characters throws.
            strIP = strIP.substring(2, strIP.length());
            strIP = strIP.split("\\/")[0];

            // the rest of the path after the leading two characters and the IP
            String strFolderName =  listSettingMenu.get(0).strSubValue;
            // Skips the two leading characters and the host but keeps the slash. Example:
            // "//host/Music/Rock" gives "/Music/Rock".
            strFolderName = strFolderName.substring(2 + strIP.length(), strFolderName.length()  );


            // The user name is read from the second element, so listSettingMenu.get(1) throws when
            // the list has only one entry.
            String strID = listSettingMenu.get(1).strSubValue;
            // The password comes from the first element, not the one that carries the user name.
            String strPW = listSettingMenu.get(0).strPassword;

            // Both the masked placeholder and the prompt label are treated as having no user name,
            // so strID becomes null before it is encoded.
            if(strID.equals("**********"))
                strID = null;

            if( strID != null && strID.equals("Select to Enter Username") )
                strID = null;

            log.print(	"IP = " + strIP);
            log.print(	"Folder Name = " + strFolderName);
            log.print(	"ID = " + strID );
            log.print(	"PW = " + (strPW == null ? null : "********"));


            byte[] bIP = CommandFormat.makeBytesForString(strIP);
            byte[] bFName = CommandFormat.makeBytesForString(strFolderName);
            byte[] bID = CommandFormat.makeBytesForString(strID);
            byte[] bPW = CommandFormat.makeBytesForString(strPW);

            m_nCommPort = 57071;

            socket = new Socket();

            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);



            byte[] comand;
            ByteBuffer conBuffer;
            // The two branches differ in command id and in the leading byte. The four strings
            // follow in the same order either way.
            if(bFlag)
            {
                comand = CommandDefine.SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_ITEM_SELECT;

                conBuffer = ByteBuffer.allocate( 1 + bIP.length + bFName.length + bID.length + bPW.length);
                // Type byte 2 matches the layout that CheckAddSharedFolder sends for list type 2.
                byte temp=2;
                conBuffer.put(temp);
                conBuffer.put(bIP);
                conBuffer.put(bFName);
                conBuffer.put(bID);
                conBuffer.put(bPW);
                conBuffer.flip();
            }
            else
            {
                comand = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARE_THIS_FOLDER;

                conBuffer = ByteBuffer.allocate(bIP.length + bFName.length + bID.length + bPW.length);
                conBuffer.put(bIP);
                conBuffer.put(bFName);
                conBuffer.put(bID);
                conBuffer.put(bPW);
                conBuffer.flip();
            }

            // Send
            CommandFormat.PacketFormat requestPacketFormat= new CommandFormat.PacketFormat(comand, conBuffer==null ? null : conBuffer.array() );
            byte[] data = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite)
                out.write(data);
            else
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
            out.flush();

            CommandFormat.PacketFormat packetFormat = snp_Recv_packet(socket, null);


            log.print("SettingsMenuComm::" + "setSharedFolderValidation() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetFormat.mId))
            {
                getReturnError(packetFormat.mArguments);
                return;
            }

            if ( packetFormat.mArguments == null)
            {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            if (packetFormat.mArguments == null)
            {
                throw new Exception("arguments == null");
            }



            log.print("*****");
            log.print("SettingsMenuComm::" + "setSharedFolderValidation() end");
            log.print("*****");

            bIsStop = false;
        }
        catch (SocketTimeoutException e)
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch (Exception e)
        {
            log.e("SettingsMenuComm::" + "setSharedFolderValidation() Error :" + e);

            throw e;
        }
        finally
        {
            if (out != null) out.close();
            if (socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("SettingsMenuComm::" + "setSharedFolderValidation() - end"));
        }
    }

    /**
     * Sends the scan-for-media-now command with no arguments. Success needs only a non-null
     * argument array in the reply, and nothing about the scan itself is read back.
     */
    public void scanForMediaNow() throws Exception
    {
        bIsStop = false;

        Socket socket = null;
        OutputStream out = null;

        try {
            log.print(String.format("SettingsMenuComm::" + "scanForMediaNow()"));
            pMain.m_Ret.clear();

            m_nCommPort = 57071;

            socket = new Socket();

            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);


            // send
            byte[] comand = CommandDefine.SNP_REQ_SETTINGS_MENU_SCAN_FOR_MEDIA_NOW;
            // With null arguments the packet holds only what RespnsePacketFormat builds from the
            // command id.
            CommandFormat.PacketFormat requestPacketFormat= new CommandFormat.PacketFormat(comand,null);
            byte[] data = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite)
                out.write(data);
            else
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
            out.flush();



            // receive
            CommandFormat.PacketFormat packetFormat = snp_Recv_packet(socket, null);

            log.print("SettingsMenuComm::" + "scanForMediaNow() check ");
            // An error reply returns right after getReturnError. finally still closes the socket
            // and resets nTimeout.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetFormat.mId))
            {
                getReturnError(packetFormat.mArguments);
                return;
            }

            if ( packetFormat.mArguments == null)
            {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            if (packetFormat.mArguments == null)
            {
                throw new Exception("arguments == null");
            }

            log.print("*****");
            log.print("SettingsMenuComm::" + "scanForMediaNow() end");
            log.print("*****");


            bIsStop = false;
        }
        catch (SocketTimeoutException e)
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch (Exception e)
        {
            log.e("SettingsMenuComm::" + "scanForMediaNow() Error :" + e);

            throw e;
        }
        finally
        {
            if (out != null) out.close();
            if (socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("SettingsMenuComm::" + "scanForMediaNow() - end"));
        }
    }
	
	
}
