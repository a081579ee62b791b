package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

// Rhapsody / Napster list requests: the top menu, search results, Fling-from-Rhapsody
// lists and the library artists list screen.
public class RhapsodyComm extends SNP2TCPComm {

	private static final Logger log = new Logger(RhapsodyComm.class.getSimpleName(), Logger.Levels.DEBUG);

	public RhapsodyComm(SNP2MainModule main)
	{
		super(main);
	}
	
	/*******************************************************************
	 * Napster Main Menu List
	 ********************************************************************/
	public void GetTopListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		// Builds the five fixed top-menu rows locally with no network call. Each item's id is its
		// display name, and nNo runs 0 to 4.
		bIsStop = false;
		
		try
		{
			log.print(String.format("RhapsodyComm::GetTopListInfo()"));
			pMain.m_Ret.clear();

			if(list.nSelectType == 1) // Back Mode 
				list.setGobackData();
			
			final String [] strMainMenu = {"Search", "Music Guide", "Radio", 
					"My Playlists", "My Library"};
			for(int i=0; i<strMainMenu.length; ++i)
			{
				SNP2_ITEM item = new SNP2_ITEM();
				item.nNo = i;
				item.strItemId = strMainMenu[i];
				item.strItemName = strMainMenu[i];
				list.rows.add(item);
				log.print( String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName) );
			}

			bIsStop = false;
		}
		catch(Exception e)
		{
			log.e("RhapsodyComm::GetTopListInfo() Error :" + e);
			throw e;
		}
		finally{
			// Runs in finally, so the title is set and the list is published even when building
			// the rows throws.
			list.strLeftTitle = "Napster";

			SetSearchResult(list, "Napster");
			
			log.print( String.format("RhapsodyComm::GetTopListInfo() - end") );
		}
	}
	
	/*******************************************************************
	 * Search ( Napster Search Result ) 응답 받음
	 ********************************************************************/
	public void GetSearchListInfo(SNP2_ITEM_LIST list) throws Exception
	{    
		bIsStop = false;
		
		Socket s = null;
		OutputStream writer = null;
		
		try
		{
			log.print( String.format("RhapsodyComm::GetSearchListInfo()") );
			pMain.m_Ret.clear();

			// This port is used both for the direct connection and as the target address inside
			// the off-site wrapper, so it must be set before either.
			m_nCommPort = 57041;
			s = new Socket();
			
			if(!pMain.bIsOffSite) {

				// Both paths give up connecting after 5000 ms. A connect timeout surfaces as
				// SocketTimeoutException and gets the user-facing message below.
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

			}else {    /*send, recv data need to change to Off-Site packet    */
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			}

			// Runs before the request is built, so whatever it changes in list is what gets sent.
			if(list.nSelectType == 1) // Back Mode 
				list.setGobackData();

			
			byte[] command = CommandDefine.SNP_REQ_RHAPSODY_SEARCH_LIST;
			
			log.print( "RhapsodyComm::GetSearchListInfo() list.strSearchKeyword = " + list.strSearchKeyword );
			log.print( "RhapsodyComm::GetSearchListInfo() list.nStartIndex = " + list.nStartIndex );
			log.print( "RhapsodyComm::GetSearchListInfo() list.nListGetCount = " + list.nListGetCount );

			byte[] nameByte = CommandFormat.makeBytesForString(list.strSearchKeyword); 

			// Request layout: list type byte, keyword bytes, 4-byte start index, 4-byte count.
			ByteBuffer arguments_buffer = ByteBuffer.allocate(1+nameByte.length+1+4+4);
			arguments_buffer.put(list.btListType);
			arguments_buffer.put(nameByte);
			arguments_buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			arguments_buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			arguments_buffer.flip();

			
			// array() returns the whole backing array; flip() does not trim it, so every allocated
			// byte goes on the wire.
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat(command, arguments_buffer == null ? null : arguments_buffer.array());
			
			byte[] buff = CommandFormat.RespnsePacketFormat(packetFormat);

			writer = s.getOutputStream();
			
			if(!pMain.bIsOffSite)			
				writer.write(buff);
			else
				writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length));
				
			writer.flush();

			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(s, null);

			log.print( "RhapsodyComm::GetSearchListInfo() check ");
			// An error response is handed to getReturnError and no rows are added, but finally
			// still publishes the list.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				
				if(null == requestPacketFormat.mArguments) {
					throw new Exception("requestPacketFormat.mArguments == null" );
				} 

				byte[] arguments = requestPacketFormat.mArguments;
				
				if(null == arguments) {
					throw new Exception("arguments == null" );
				} 

				log.print( "RhapsodyComm::GetSearchListInfo() parsing ");
				
				// Response header: total, count, start and requested count as 4-byte ints at
				// offsets 0, 4, 8 and 12, then the list type at 16. Items start at 17. The start
				// index is taken from the reply, so row numbers follow the server.
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
				list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
				log.print( String.format("list.nListGetCount = %d", list.nListGetCount)  );
				list.btListType = arguments[16];
				
				int nOffset = 17;
				for(int i=0; i<list.nListCount; ++i)
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					// Strings are read in order, and nOffset advances by each one's encoded
					// length. Any other list type reads nothing, leaving the item with only nNo
					// set and nOffset unchanged.
					switch(list.btListType)
					{
						case 0:
						{
							CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemId = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;

							retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemName = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;
						}	break;
						case 1: // with artwork type and optional artwork URL
						{
							// A URL string follows only when the artwork type is 1. Otherwise no
							// bytes are consumed and the URL is empty.
							item.btArtworkType = arguments[nOffset++];
							
							if(item.btArtworkType == 1)
							{
								CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strURL = retStr.mReturnString;
								nOffset += retStr.mReturnStringBytesLength;
							}
							else
								item.strURL = "";
									
							CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemId = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;
							
							retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemName = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;
							
							retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strParentItemName = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;

						}	break;
						case 2:
						{
							CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemId = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;

							retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemName = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;

							retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strParentItemName = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;
						}	break;

					}
	    			// For example, a reply start index of 20 numbers the rows 20, 21, 22 and so
	    			// on.
	    			item.nNo = list.nStartIndex + i;
					list.rows.add(item);
					
					log.print(String.format("%d, Item Id : [%s], [%s][%s]", 
							item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
				}

				bIsStop = false;
			}
		}
	    catch(SocketTimeoutException e)
    	{
    	    // Must stay before the general catch, which would otherwise take it. The original
    	    // exception is replaced by a message meant for display.
    	    throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
		catch(Exception e)
		{
			log.e("RhapsodyComm::GetSearchListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(writer != null)
				writer.close();
			if(s != null)
				s.close();
			
			// Resets the shared receive timeout after every request, whether it succeeded or
			// failed.
			nTimeout = 3000;
			
			// Publishes whatever rows were added, including a partial list when parsing failed
			// partway.
			SetSearchResult(list, "Rhapsody");
			
			log.print( String.format("RhapsodyComm::GetSearchListInfo() - end") );
		}
	}
	
	/*******************************************************************
	 * Fling From Rhapsody List 응답 받음
	 ********************************************************************/
	public void GetFlingFromRhapsodyListInfo(SNP2_ITEM_LIST list) throws Exception
	{    
		bIsStop = false;
		
		Socket s = null;
		OutputStream writer = null;
		
		try
		{
			log.print( String.format("RhapsodyComm::GetFlingFromRhapsodyListInfo() : 0x%02X", list.btFlingSearchType) );
			pMain.m_Ret.clear();

			m_nCommPort = 57041;
			s = new Socket();
			
			if(!pMain.bIsOffSite) {
				
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

			}else {    /*send, recv data need to change to Off-Site packet    */
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			}

			
			
			byte[] command = CommandDefine.SNP_REQ_RHAPSODY_FLING_FROM_MYMUSIC;
			
			byte[] nameByte = CommandFormat.makeBytesForString(list.strSearchKeyword); 

			// Size matches exactly what is put: search type byte, keyword, 4-byte start, 4-byte
			// count. Unlike the search request, there is no list type byte.
			ByteBuffer arguments_buffer = ByteBuffer.allocate(1+nameByte.length+4+4);
			arguments_buffer.put(list.btFlingSearchType);
			arguments_buffer.put(nameByte);
		
			log.print( String.format("*--- Search Keyword : [%s]", list.strSearchKeyword) );
			
			arguments_buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			arguments_buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			arguments_buffer.flip();

			
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat(command, arguments_buffer == null ? null : arguments_buffer.array());
			
			byte[] buff = CommandFormat.RespnsePacketFormat(packetFormat);

			writer = s.getOutputStream();
			
			if(!pMain.bIsOffSite)			
				writer.write(buff);
			else
				writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length));
			
			writer.flush();

			// The reply body is not parsed into rows here. Only depth and history are updated, and
			// the list is not published.
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(s, null);

			log.print( "RhapsodyComm::GetFlingFromRhapsodyListInfo() check ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				
				if(null == requestPacketFormat.mArguments) {
					throw new Exception("requestPacketFormat.mArguments == null" );
				} 

				byte[] arguments = requestPacketFormat.mArguments;
				
				if(null == arguments) {
					throw new Exception("arguments == null" );
				} 

				log.print( "RhapsodyComm::GetFlingFromRhapsodyListInfo() parsing ");
				
				// Depth and history change only after a non-error reply, so a failed or rejected
				// request leaves navigation state as it was. Both select and go back increase
				// depth.
				if(list.nSelectType == 0 || list.nSelectType == 1) // Goback / Select
					list.nDepth++;	// select, goback 하면 ++(깊어지는 depth)
				
				if(list.nSelectType == 0) // Select
					list.AddHistory(); // History로 저장 
				else if(list.nSelectType == 1) // Go Back
					list.RemoveHistory(); // History delete
				
				log.print("History Cnt = " + list.arrHistory.size() );

				bIsStop = false;
			}
		}
	    catch(SocketTimeoutException e)
    	{
    	    throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
		catch(Exception e)
		{
			log.e("RhapsodyComm::GetFlingFromRhapsodyListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(writer != null)
				writer.close();
			if(s != null)
				s.close();
			
			nTimeout = 3000;
			
			log.print( String.format("RhapsodyComm::GetFlingFromRhapsodyListInfo() - end") );
		}
	}
	
	
	/*******************************************************************
	 * Library Artists List Screen ( Napster Artists List Screen ) 응답 받음
	 ********************************************************************/
	public void GetArtistsListScreenInfo(SNP2_ITEM_LIST list) throws Exception
	{    
		bIsStop = false;
		
		Socket s = null;
		OutputStream writer = null;
		
		try
		{
			log.print( String.format("RhapsodyComm::GetArtistsListScreenInfo()") );
			pMain.m_Ret.clear();

			m_nCommPort = 57041;
			s = new Socket();
			
			if(!pMain.bIsOffSite) {
				
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

			}else {    /*send, recv data need to change to Off-Site packet    */
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			}

			if(list.nSelectType == 1) // Back Mode 
				list.setGobackData();
			
			log.print( "RhapsodyComm::GetListInfo() list.strGetItemId = " + list.strGetItemId );
			
			byte[] command = CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_ARTISTS_LIST_SCREEN;
			
			// The only argument sent is the selected item id.
			byte[] nameByte = CommandFormat.makeBytesForString(list.strGetItemId); 

			ByteBuffer arguments_buffer = ByteBuffer.allocate(nameByte.length);
			arguments_buffer.put(nameByte);
			arguments_buffer.flip();

			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat(command, arguments_buffer == null ? null : arguments_buffer.array());
			
			byte[] buff = CommandFormat.RespnsePacketFormat(packetFormat);

			writer = s.getOutputStream();
			
			if(!pMain.bIsOffSite)			
				writer.write(buff);
			else
				writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length));
			writer.flush();

			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(s, null);

			log.print( "RhapsodyComm::GetArtistsListScreenInfo() check ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if(null == requestPacketFormat.mArguments) {
					throw new Exception("requestPacketFormat.mArguments == null" );
				} 

				byte[] arguments = requestPacketFormat.mArguments;

				if(null == arguments) {
					throw new Exception("arguments == null" );
				} 

				log.print( "RhapsodyComm::GetArtistsListScreenInfo() parsing ");
				// Rows are filled by parsingArtistsListScreen, then published in finally.
				parsingArtistsListScreen(arguments, list);

				bIsStop = false;
			}
		}
	    catch(SocketTimeoutException e)
    	{
    	    throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
		catch(Exception e)
		{
			log.e("RhapsodyComm::GetArtistsListScreenInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(writer != null)
				writer.close();

			if(s != null)
				s.close();
			
			nTimeout = 3000;
			
			SetSearchResult(list, "Napster");
			log.print( String.format("RhapsodyComm::GetArtistsListScreenInfo() - end") );
		}
	}
	

}
