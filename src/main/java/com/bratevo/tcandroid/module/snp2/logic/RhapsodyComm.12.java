package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/*
 * Rhapsody requests that add items to a playlist, control now-playing
 * playback and keep playback alive, along with the parser for the
 * add-to-playlist reply.
 */
public class RhapsodyComm extends SNP2TCPComm {
	
	private static final Logger log = new Logger("RhapsodyComm", Logger.Levels.DEBUG);
	
	// Requests the list of playlists that items can be added to
	public void GetAddToPlaylistListInfo(SNP2_ITEM_LIST list ) throws Exception {
		bIsStop = false;
		
		Socket socket = null;
		OutputStream out = null;
		byte[] requestHeader;
		ByteBuffer arguments = null;
		CommandFormat.PacketFormat responsePacketFormat2 = null;
		
		try {
			log.print(String.format("RhapsodyComm::GetAddToPlaylistListInfo()"));
			
			// m_Ret is cleared before every request.
			pMain.m_Ret.clear();
			// m_nCommPort is used both for a direct connect and inside the off-site wrapper, so it
			// is set before either.
			int nSNP2Port = 57041;
			
			m_nCommPort = nSNP2Port;
			
			socket = new Socket(); 
			
			if( pMain.bIsOffSite == false ) {
				// The connect attempt is bounded at 5000 ms.
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			// setGobackData runs before any list field is read, so the request is built from
			// whatever it leaves in place.
			if( list.nSelectType == 1 ) {
				list.setGobackData();
			}
			
			log.print("RhapsodyComm::GetAddToPlaylistListInfo() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::GetAddToPlaylistListInfo() list.strGetItemId = " + list.strGetItemId);
			byte[] id = CommandDefine.SNP_REQ_RHAPSODY_ADD_ITEM_PLAYLIST_LIST;
			
			byte[] byteString = null;
										
			byteString = CommandFormat.makeBytesForString(list.strGetItemId);
			// The buffer is sized to exactly the bytes put below, because array() sends the whole
			// backing array. For a 6-byte item id that is 9 + 6 = 15 bytes.
			arguments = ByteBuffer.allocate(9 + byteString.length); // type(1) + start index(4) + count(4) + item id
			
			// Current_Deepth
			arguments.put(list.btListType);
			
			// Start_Index
			arguments.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			
			// Item_Count
			arguments.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			
			//get_item_id
			arguments.put(byteString);
			
			// array() ignores position and limit, so flip() does not shorten what is sent. Adding
			// a field means growing the allocation above by the same amount.
			arguments.flip();
			
			requestHeader = CommandFormat.RespnsePacketFormat(
				new CommandFormat.PacketFormat(
					id,
					arguments==null ? null : arguments.array()
				)
			);
			
			out = socket.getOutputStream();
			
			if( pMain.bIsOffSite == false ) {
				out.write(requestHeader);
			} else {
				// The socket is connected to the off-site endpoint, so the device address and port
				// travel inside the wrapped packet.
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestHeader, requestHeader.length));
			}
			out.flush();
			
			responsePacketFormat2 = snp_Recv_packet(socket, null);
			
			log.print("RhapsodyComm::GetAddToPlaylistListInfo() check ");
			
			// Return Error
			if( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat2.mId) ) {
				// An error reply goes to getReturnError and nothing is parsed.
				getReturnError(responsePacketFormat2.mArguments);
			}
			else {
				
				if( responsePacketFormat2.mArguments == null ) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				
				byte[] arguments2 = responsePacketFormat2.mArguments;
				
				if ( arguments2 == null ) {
	  				throw new Exception("arguments == null");
				}
				
				log.print("RhapsodyComm::GetAddToPlaylistListInfo() parsing ");
				
				parsingAddToPlaylistList(arguments2, list);
	
				bIsStop = false;
			}
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			// The message is replaced, but the type stays SocketTimeoutException so callers can
			// still tell a timeout apart.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.e("RhapsodyComm::GetAddToPlaylistListInfo() Error :" + e);
			throw e;
		}
		finally {
			// Both are closed on every path, including after an exception.
			if (out != null) out.close();
			if (socket != null) socket.close();
			
			// The finally block runs after failures too. The timeout is reset, the title is set
			// and SetSearchResult is called with whatever rows were parsed.
			nTimeout = 3000;
			list.strLeftTitle = "Select a playlist to add items";
			SetSearchResult(list, "Napster");
			
			log.print(String.format("RhapsodyComm::GetAddToPlaylistListInfo() - end"));
		}
	}
	
	/**
	 * Reply layout: total count(4), list count(4), start index(4), get count(4), list type(1),
	 * parent id string, then one id string and one name string per row. The parent id starts at
	 * offset 17.
	 */
	private void parsingAddToPlaylistList(byte[] arguments, SNP2_ITEM_LIST list ) {
		int i = 0;
		CommandFormat.ReturnString dString;
		
		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, i, 4);
		i += 4;
		list.nListCount = CommandFormat.makeIntForBytes(arguments, i, 4);
		i += 4;
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, i, 4);
		i += 4;
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, i, 4);
		i += 4;
		
		list.btListType = arguments[i];
		i += 1;
		dString = CommandFormat.makeStringForBytes(arguments, i);
		list.strParentItemId = dString.mReturnString;
		i += dString.mReturnStringBytesLength;
					
		// The loop stops at nListCount rows or when the bytes run out, so a short reply yields
		// fewer rows. Rows are appended, and list.rows is never cleared here.
		for (int j = 0; j < list.nListCount && i < arguments.length; j++) {
			SNP2_ITEM tData = new SNP2_ITEM();
			
			tData.nNo = j;
			dString = CommandFormat.makeStringForBytes(arguments, i);
			tData.strItemId = dString.mReturnString;
			i += dString.mReturnStringBytesLength;
			
			dString = CommandFormat.makeStringForBytes(arguments, i);
			tData.strItemName = dString.mReturnString;
			i += dString.mReturnStringBytesLength;
			
			// This overwrites the earlier nNo = j with the absolute position. A start index of 20
			// and j = 3 give 23.
			tData.nNo = list.nStartIndex + j;
			list.rows.add(tData);
			
			log.print(String.format("%d, Item Id : [%s], [%s]", tData.nNo, tData.strItemId, tData.strItemName));
		}
	}
	
	// Adds the selected item to a playlist
	public void AddToPlaylist( SNP2_ITEM_LIST list, byte btItemType ) throws Exception
	{
		bIsStop = false;
		int i = 0;
		
		Socket socket = null;
		OutputStream out = null;
		byte[] requestHeader;
		CommandFormat.PacketFormat responsePacketFormat2 = null;
		
		try {
			log.print("RhapsodyComm::AddToPlaylist()");
			
			pMain.m_Ret.clear();
			int nSNP2Port = 57041;
			
			m_nCommPort = nSNP2Port;
			
			socket = new Socket(); 
			
			if( pMain.bIsOffSite == false ) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
										
			byte[] id = CommandDefine.SNP_REQ_RHAPSODY_ADD_ITEM_PLAYLIST_LIST_ITEM_SELECT;
			byte[] byteStrGetItemId;
			byte[] byteStrParentItemId;
			ByteBuffer argument;
			
			log.print("RhapsodyComm::AddToPlaylist() btItemType = " + btItemType);
			log.print("RhapsodyComm::AddToPlaylist() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::AddToPlaylist() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::AddToPlaylist() list.strParentItemId = " + list.strParentItemId);
			
			// Type 0 sends type and item id, giving 1 + n bytes. Type 1 also sends the list type
			// and parent id, giving 1 + n + 1 + m bytes.
			switch(btItemType){
			case 0:
				byteStrGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
				argument = ByteBuffer.allocate(1  +  byteStrGetItemId.length );  
				
				argument.put(btItemType);
				argument.put(byteStrGetItemId);
				break;
			case 1 :
				byteStrGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
				byteStrParentItemId = CommandFormat.makeBytesForString(list.strParentItemId);
				argument = ByteBuffer.allocate(1 + byteStrGetItemId.length + 1 + byteStrParentItemId.length);  

				argument.put(btItemType);
				argument.put(byteStrGetItemId);
				argument.put(list.btListType);
				argument.put(byteStrParentItemId);
				
				break;
			default :	
				argument = null;
				break;
			}
			
			argument.flip();
			
			requestHeader = CommandFormat.RespnsePacketFormat(
					new CommandFormat.PacketFormat(
						id,
						argument==null ? null : argument.array()
					)
				);
			
			out = socket.getOutputStream();
			
			if( pMain.bIsOffSite == false ) {
				out.write(requestHeader);
			} else {
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestHeader, requestHeader.length));
			}
			out.flush();

			responsePacketFormat2 = snp_Recv_packet(socket, null);
			
			log.print("RhapsodyComm::AddToPlaylist() parsing ");
			// Return Error
			if( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat2.mId) ) {
				getReturnError(responsePacketFormat2.mArguments);
			}
			else {
				
				// A newly created playlist reports its id and name
				if( Arrays.equals(responsePacketFormat2.mId, CommandDefine.SNP_RES_RHAPSODY_CREATE_NEW_PLAYLIST) == true ){
					if( responsePacketFormat2.mArguments == null ) {
						throw new Exception("requestPacketFormat.mArguments == null");
					}
					
					byte[] arguments2 = responsePacketFormat2.mArguments;
					if ( arguments2 == null ) {
		  				throw new Exception("arguments == null");
					}
				
					CommandFormat.ReturnString dString;
					int nExceptLen = 0;
							
					// i starts at 0 from the top of the method, so parsing reads from the start of
					// the reply.
					dString = CommandFormat.makeStringForBytes(arguments2, i);
					list.strGetItemId = dString.mReturnString;				
					nExceptLen = dString.mReturnStringBytesLength;				
					i += nExceptLen;
						
					dString = CommandFormat.makeStringForBytes(arguments2, i);
					nExceptLen = dString.mReturnStringBytesLength;				
					i += nExceptLen;				
						
				}
				
				bIsStop = false;
			}
		}
		catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) {
			log.e("RhapsodyComm::AddToPlaylist() Error :" + e);
			throw e;
		}
		finally {
			if (out != null) out.close();
			if (socket != null) socket.close();
			
			nTimeout = 3000;
			
			log.print(String.format("RhapsodyComm::AddToPlaylist() - end"));
		}
	}
	
	// Sends a playback control value for the now-playing queue
	public int NowPlayingSetControl( byte bControl ) throws Exception  
	{
		bIsStop = false;
		
		Socket socket = null;
		OutputStream out = null;
		byte[] requestHeader;
		CommandFormat.PacketFormat responsePacketFormat2 = null;
		
		try {
			log.print("RhapsodyComm::NowPlayingSetControl()");
			
			pMain.m_Ret.clear();
			int nSNP2Port = 57041;			
			m_nCommPort = nSNP2Port;
			
			socket = new Socket(); 
			
			if( pMain.bIsOffSite == false ) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
										
			byte[] id = CommandDefine.SNP_REQ_RHAPSODY_NOW_PLAYING_SET_CONTROL;
			// The control value is the single argument byte.
			ByteBuffer argument = ByteBuffer.allocate(1); 
			
			argument.put(bControl);				
			argument.flip();
			
			requestHeader = CommandFormat.RespnsePacketFormat(
					new CommandFormat.PacketFormat(
						id,
						argument==null ? null : argument.array()
					)
				);
			
			out = socket.getOutputStream();
			
			if( pMain.bIsOffSite == false ) {
				out.write(requestHeader);
			} else {
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestHeader, requestHeader.length));
			}
			out.flush();

			responsePacketFormat2 = snp_Recv_packet(socket, null);		
			log.print("RhapsodyComm::NowPlayingSetControl() parsing ");
			// Return Error
			if( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat2.mId) ) {
				getReturnError(responsePacketFormat2.mArguments);
			}
			else {
				bIsStop = false;
			}
		}
		catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) {
			log.e("RhapsodyComm::NowPlayingSetControl() Error :" + e);
			throw e;
		}
		finally {
			if (out != null) out.close();
			if (socket != null) socket.close();
			
			nTimeout = 3000;
			
			log.print(String.format("RhapsodyComm::NowPlayingSetControl() - end"));
		}
		
		// The return value is always 0; failures surface only as exceptions.
		return 0 ;
	}
	
	/**
	 * Sends a keep-play request with no arguments. bIsStop is cleared even after an error reply.
	 */
	public void KeepPlay( ) throws Exception 
	{
		bIsStop = false;
		
		Socket socket = null;
		OutputStream out = null;
		byte[] requestHeader;
		CommandFormat.PacketFormat responsePacketFormat2 = null;
		
		try {
			log.print("RhapsodyComm::KeepPlay()");
			
			pMain.m_Ret.clear();
			int nSNP2Port = 57041;			
			m_nCommPort = nSNP2Port;
			
			socket = new Socket(); 
			
			if( pMain.bIsOffSite == false ) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
										
			byte[] id = CommandDefine.SNP_REQ_RHAPSODY_KEEP_PLAY;
													
			// A null argument array builds a packet with only the command id.
			requestHeader = CommandFormat.RespnsePacketFormat(
					new CommandFormat.PacketFormat(
						id,
						null
					)
				);
			
			out = socket.getOutputStream();
			
			if( pMain.bIsOffSite == false ) {
				out.write(requestHeader);
			} else {
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestHeader, requestHeader.length));
			}
			
			out.flush();

			responsePacketFormat2 = snp_Recv_packet(socket, null);		
			// Return Error
			if( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat2.mId) ) {
				getReturnError(responsePacketFormat2.mArguments);
			}				
			bIsStop = false;
		}
		catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) {
			log.e("RhapsodyComm::KeepPlay() Error :" + e);
			throw e;
		}
		finally {
			if (out != null) out.close();
			if (socket != null) socket.close();
			
			nTimeout = 3000;
			
			log.print(String.format("RhapsodyComm::KeepPlay() - end"));
		}
	}
}
