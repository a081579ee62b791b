package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each public request below opens its own socket, sends one packet, reads one reply and closes the
 * socket in finally, so no connection is shared between calls.
 */
public class DeezerComm extends SNP2TCPComm {
	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);

/* ----------------------------------------------------------------------------
	*
	*  Add To library for playlist
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void AddToLibraryForPlaylist(SNP2_ITEM_LIST list) throws Exception 
	{
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::AddToLibraryForPlaylist()"));
			// Earlier results are cleared before any network work, so a failed call leaves m_Ret
			// empty rather than stale.
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			// The port is set before connecting and is also wrapped into the off-site payload, so
			// it must be assigned before the write below.
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				// The connect gives up after 5000 ms, and that timeout reaches the
				// SocketTimeoutException handler below.
				sock.connect(sockaddr, 5000);
			}
			else
			{
				// In off-site mode the socket goes to the relay address, while the device address
				// and port travel inside the data built by COffSite.SetOffSiteData.
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			
			byte[] bCommand = CommandDefine.SNP_REQ_DEEZER_CHARTS_TOP_LIST_ITEM_HOLD;

			/* Argument Setting*/
			log.print("DeezerComm::PlayPlaylist() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::PlayPlaylist() list.strGetItemName = " + list.strGetItemName);	
			
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// The layout is two fixed prefix bytes, then the id, then the name; for an id of 5
			// bytes and a name of 7 bytes this allocates 14.
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length+byTemp2.length+2);
			// A fixed hold type of 0x02 is sent here, which is the same value AddToLibrary sends
			// for list type 0.
			buffer.put((byte) 0x02);
			buffer.put((byte) 0x01); //default
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); //strGetItemName
			buffer.flip();
				
			// buffer.array() returns the whole backing array whatever the position or limit, so
			// the allocated size sets the argument length; flip does not change what is sent.
			requestPacketFormat = new CommandFormat.PacketFormat(bCommand, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::AddToLibraryForPlaylist() parsing ");

			// An error reply is passed to getReturnError; only a success reply reaches the checks
			// below.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				// A success reply with no arguments counts as a failure and is thrown to the
				// caller.
				if( requestPacketFormat.mArguments == null )
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = requestPacketFormat.mArguments;
				
				if( arguments == null )
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			log.e("DeezerComm::AddToLibraryForPlaylist() Error :" + err);
			throw err;
		} 
		finally 
		{
			// The stream is closed before the socket. nTimeout is reset to 3000 whether the call
			// succeeded, failed or threw.
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::AddToLibraryForPlaylist() - end"));
		}
	}
	
	/* ----------------------------------------------------------------------------
	*
	*  Add To library 
	*
	*
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void AddToLibrary(SNP2_ITEM_LIST list) throws Exception 
	{
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::AddToLibrary()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			
			byte[] bCommand = CommandDefine.SNP_REQ_DEEZER_LIST_ITEM_HOLD;
			byte btListType = -1;
			/* Argument Setting*/

			log.print("DeezerComm::AddToLibrary() list.btListType = " + list.btListType);	
			log.print("DeezerComm::AddToLibrary() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::AddToLibrary() list.strGetItemName = " + list.strGetItemName);	
			
			// map the list type onto the protocol's hold type
			switch(list.btListType)
			{
				case 0:
					btListType = 0x02;
			    	break;
				case 1:
					btListType = 0x00;
			    	break;
				case 2:
					btListType = 0x01;
			    	break;
				default:
					// This throws after the socket is already connected but before anything is
					// written; finally still closes the socket.
					throw new Exception("UnSupported Command Check Protocol Document!");
			}
			
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length+byTemp2.length+2);
			buffer.put(btListType);
			buffer.put((byte) 0x01); //default
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); //strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(bCommand, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::AddToLibrary() parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{				
				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			log.e("DeezerComm::AddToLibrary() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::AddToLibrary() - end"));
		}
	}
	
	/* ----------------------------------------------------------------------------
	*
	*   set library
	*
	*
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void SetLibrary(SNP2_ITEM_LIST list) throws Exception 
	{
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::SetLibrary()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			
			byte[] bCommand = CommandDefine.SNP_REQ_DEEZER_LIST_OPTIONS;
			/* Argument Setting*/

			log.print("DeezerComm::SetLibrary() list.btListType = " + list.btListType);	
			log.print("DeezerComm::SetLibrary() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::SetLibrary() list.strGetItemName = " + list.strGetItemName);	
			
			// The list type is sent as given, with no mapping, unlike AddToLibrary.
			byte btListType = list.btListType;
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length+byTemp2.length+2);
			buffer.put(btListType);
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); //strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(bCommand, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::SetLibrary() parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{				
				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			log.e("DeezerComm::SetLibrary() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::SetLibrary() - end"));
		}
	}

	/* ----------------------------------------------------------------------------
	*
	*  Get Add To Playlist List Info
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void GetAddToPlaylistListInfo(SNP2_ITEM_LIST list) throws Exception 
	{
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::GetAddToPlaylistListInfo()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			// Goback data must be restored before the fields are read, so the request and the log
			// lines use the restored values.
			if(list.nSelectType == 1) //goback mode.
			{
				list.setGobackData();
			}
			log.print("DeezerComm::GetAddToPlaylistListInfo() list.btListType = " + list.btListType);			
			log.print("DeezerComm::GetAddToPlaylistListInfo() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::GetAddToPlaylistListInfo() list.strGetItemName = " + list.strGetItemName);	
			
			byte[] byActionCode = CommandDefine.SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST;
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// The layout is a 1-byte list type, a 4-byte start index, a 4-byte count, the id, then
			// the name; an id of 6 bytes and a name of 10 bytes gives 25.
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length + byTemp2.length + 4 + 1 + 4);
			buffer.put(list.btListType);
			buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); // strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(byActionCode, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);			
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::GetAddToPlaylistListInfo() check ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if( requestPacketFormat.mArguments == null )
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = requestPacketFormat.mArguments;
				
				if( arguments == null )
					throw new Exception("arguments == null");
				
				log.print("DeezerComm::GetAddToPlaylistListInfo() parsing ");
				// The list is filled from the reply only on success. An error reply leaves it
				// unparsed.
				parsingAddToPlaylistList(arguments, list);
				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			e1.printStackTrace();	
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			err.printStackTrace();
			log.e("DeezerComm::GetAddToPlaylistListInfo() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			// This runs in finally, so it runs after the socket is closed on both success and
			// failure.
			SetSearchResult(list, "Napster");
			log.print(String.format("DeezerComm::GetAddToPlaylistListInfo() - end"));
		}
	}
	
}
