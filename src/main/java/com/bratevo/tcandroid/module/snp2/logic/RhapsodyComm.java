/*
 * Sends browsing and playback requests for a music service to a device over TCP and turns the
 * replies into SNP2_ITEM_LIST rows or SNP2_TRACK_INFO data. Except GetTopListInfo, each public
 * method opens its own socket, either directly to the device on port 57041 or to an off-site
 * relay, encodes fields of the given list into one request packet, reads one reply with
 * snp_Recv_packet and closes the socket in finally. Error replies go to getReturnError. Other
 * replies are parsed by a private method or, for playback, prefixed with 0x03 and copied into the
 * caller's track object. All methods work on the inherited pMain, m_nCommPort, nTimeout and
 * bIsStop fields.
 */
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
import java.util.Comparator;
import java.nio.Buffer;
import java.util.Hashtable;

/*
 * Rhapsody requests that add items to a playlist, control now-playing
 * playback and keep playback alive, along with the parser for the
 * add-to-playlist reply.
 */

// Rhapsody / Napster list requests: the top menu, search results, Fling-from-Rhapsody
// lists and the library artists list screen.
public class RhapsodyComm extends SNP2TCPComm {

 // {{{

	private static final Logger log = new Logger(RhapsodyComm.class.getSimpleName(), Logger.Levels.DEBUG);

	/**
	 * Passes the main module to the base class. Every method below reads the off-site flag, the
	 * relay address and the result holder m_Ret through the inherited pMain field.
	 */
	public RhapsodyComm(SNP2MainModule main)
	{
		super(main);
	}
	
	/*******************************************************************
	 * Napster Main Menu List
	 ********************************************************************/
	public void GetTopListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		// Builds the top menu locally. No socket is opened and no request is sent, so this is the
		// one method here that cannot time out. bIsStop is only ever cleared in this class; no
		// method here sets it to true.
		bIsStop = false;
		
		try
		{
			log.print(String.format("RhapsodyComm::GetTopListInfo()"));
			// The shared result holder is cleared at the start of every public method in this
			// class, so nothing left in it by an earlier call survives into this one.
			pMain.m_Ret.clear();

			// An nSelectType of 1 marks a back navigation. setGobackData is called on the list
			// before the new rows are appended, so the rows are added to the list as that call
			// leaves it.
			if(list.nSelectType == 1) // Back Mode 
				list.setGobackData();
			
			// Five fixed entries are numbered 0 to 4. Each has the same text as its id and its
			// name, so the item id of every row here is its visible label rather than a server id.
			final String [] strMainMenu = {"Search", "Music Guide", "Radio", 
					"My Playlists", "My Library"};
			for(int i=0; i<strMainMenu.length; ++i)
			{
				SNP2_ITEM item = new SNP2_ITEM();
				item.nNo = i;
				item.strItemId = strMainMenu[i];
				item.strItemName = strMainMenu[i];
				// Rows are appended, not replaced. The log line below reads rows.get(i), which is
				// the row just added only when rows was empty on entry.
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
			// The finally block sets the title and calls SetSearchResult on every exit, including
			// after an exception, so the list is published with whatever rows were added before
			// the failure.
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
		// Requests one page of search results for list.strSearchKeyword, from nStartIndex for
		// nListGetCount items. The parsed entries are appended to list.rows, numbered by their
		// absolute position in the full result.
		bIsStop = false;
		
		Socket s = null;
		OutputStream writer = null;
		
		try
		{
			log.print( String.format("RhapsodyComm::GetSearchListInfo()") );
			pMain.m_Ret.clear();

			// m_nCommPort is a shared field. It is set before any packet is built because
			// SetOffSiteData is later given m_strSNP2Ip and m_nCommPort as the final destination
			// inside the off-site wrapper.
			m_nCommPort = 57041;
			s = new Socket();
			
			// In local mode the socket connects straight to the device. In off-site mode it
			// connects to the relay at strOffSiteIP:nOffSitePort and the packet is wrapped with
			// the device address before writing. A connect that exceeds 5000 ms throws
			// SocketTimeoutException, which is handled by the first catch.
			if(!pMain.bIsOffSite) {

				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

			}else {    /*send, recv data need to change to Off-Site packet    */
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			}

			// Back navigation is applied before any field is encoded, so whatever setGobackData
			// leaves in the list is what gets sent.
			if(list.nSelectType == 1) // Back Mode 
				list.setGobackData();

			
			byte[] command = CommandDefine.SNP_REQ_RHAPSODY_SEARCH_LIST;
			
			log.print( "RhapsodyComm::GetSearchListInfo() list.strSearchKeyword = " + list.strSearchKeyword );
			log.print( "RhapsodyComm::GetSearchListInfo() list.nStartIndex = " + list.nStartIndex );
			log.print( "RhapsodyComm::GetSearchListInfo() list.nListGetCount = " + list.nListGetCount );

			// The keyword is sent in CommandFormat's variable-length string encoding.
			// nameByte.length is whatever that encoding produces, and the buffer size below is
			// computed from it.
			byte[] nameByte = CommandFormat.makeBytesForString(list.strSearchKeyword); 

			// The layout is list type (1 byte), keyword, start index (4 bytes) and count (4
			// bytes). The size must equal the bytes put, because array() returns the whole backing
			// array. Example: a 7-byte encoded keyword gives 1+7+4+4 = 16 bytes, filled exactly.
			ByteBuffer arguments_buffer = ByteBuffer.allocate(1+nameByte.length+4+4);
			arguments_buffer.put(list.btListType);
			arguments_buffer.put(nameByte);
			arguments_buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			arguments_buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			// flip only resets position and limit. The bytes are later taken with array(), which
			// ignores both, so the correct payload depends on the exact allocation size above.
			arguments_buffer.flip();

			
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat(command, arguments_buffer == null ? null : arguments_buffer.array());
			
			// RespnsePacketFormat frames the command id and the arguments into the byte array that
			// is written to the socket.
			byte[] buff = CommandFormat.RespnsePacketFormat(packetFormat);

			writer = s.getOutputStream();
			
			// In off-site mode the framed packet is wrapped by COffSite.SetOffSiteData with the
			// device IP and port, and the relay receives that wrapped form instead of the bare
			// packet.
			if(!pMain.bIsOffSite)			
				writer.write(buff);
			else
				writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length));
				
			writer.flush();

			// Exactly one reply packet is read on the same socket. Its mId decides whether it is
			// an error, and mArguments holds the payload parsed below.
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(s, null);

			log.print( "RhapsodyComm::GetSearchListInfo() check ");
			// An error reply is handed to getReturnError and no rows are parsed. The finally block
			// still runs SetSearchResult for the list.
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
				
				// Reply header: total item count at offset 0, count in this page at 4, start index
				// at 8 and requested count at 12, each 4 bytes. The list type byte is at 16, and
				// entries begin at offset 17.
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
				list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
				log.print( String.format("list.nListGetCount = %d", list.nListGetCount)  );
				// The list type from the reply replaces the one that was sent and chooses the
				// entry layout in the switch below.
				list.btListType = arguments[16];
				
				int nOffset = 17;
				// The loop runs nListCount times with no check against arguments.length, so the
				// reply must hold that many complete entries. nOffset moves forward by the bytes
				// each string consumed.
				for(int i=0; i<list.nListCount; ++i)
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					switch(list.btListType)
					{
						// Type 0 entries are two strings, item id and then name, with no artwork
						// and no parent name.
						case 0:
						{
							CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemId = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;

							// The name starts exactly where the id's consumed bytes end, so
							// mReturnStringBytesLength must count every byte of the encoded id.
							retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
							item.strItemName = retStr.mReturnString;
							nOffset += retStr.mReturnStringBytesLength;
						}	break;
						case 1: // with artwork type and optional artwork URL
						{
							// Each entry starts with one artwork-type byte. Only the value 1 is
							// followed by a URL string; any other value has no URL bytes and
							// leaves strURL empty.
							item.btArtworkType = arguments[nOffset++];
							
							if(item.btArtworkType == 1)
							{
								CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strURL = retStr.mReturnString;
								nOffset += retStr.mReturnStringBytesLength;
							}
							else
								item.strURL = "";
									
							// After the optional URL come item id, item name and parent name.
							// Example: the bytes 1, URL, id, name, parent yield all five fields,
							// while 0, id, name, parent yield the same fields with an empty URL.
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
						// Type 2 entries are three strings, id, name and parent name, with no
						// artwork byte in front.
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
	    			// nNo is the absolute position in the full result. Example: with start index
	    			// 20, the first three entries get 20, 21 and 22. A list type other than 0, 1
	    			// or 2 adds items with no fields set and never advances nOffset.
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
    	    // A timeout from connect or from the read is rethrown as a new SocketTimeoutException
    	    // carrying a user-facing message. The new exception has only that fixed message, and
    	    // nothing is logged on this path.
    	    throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
		catch(Exception e)
		{
			// Any other failure is logged and rethrown unchanged, after finally has run.
			log.e("RhapsodyComm::GetSearchListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			// The stream is closed before the socket. The null checks cover failures that happen
			// before they were assigned, such as a connect error leaving the writer null.
			if(writer != null)
				writer.close();
			if(s != null)
				s.close();
			
			// nTimeout is an inherited field. It is put back to 3000 at the end of every network
			// call here, whatever value it held during the call.
			nTimeout = 3000;
			
			// SetSearchResult runs even after an error or a timeout, publishing the list with
			// whatever was parsed before the failure.
			SetSearchResult(list, "Rhapsody");
			
			log.print( String.format("RhapsodyComm::GetSearchListInfo() - end") );
		}
	}
	
	/*******************************************************************
	 * Fling From Rhapsody List 응답 받음
	 ********************************************************************/
	public void GetFlingFromRhapsodyListInfo(SNP2_ITEM_LIST list) throws Exception
	{    
		// Sends a fling request built from btFlingSearchType, the keyword and the paging values.
		// On success it only updates navigation depth and history; the reply payload must be
		// present, but its contents are not turned into rows here.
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

			ByteBuffer arguments_buffer = ByteBuffer.allocate(1+nameByte.length+4+4);
			// The first byte is btFlingSearchType in place of a list type, followed by the
			// keyword, start index and count. The size 1 + keyword + 8 matches these puts exactly.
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

			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(s, null);

			log.print( "RhapsodyComm::GetFlingFromRhapsodyListInfo() check ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				
				// A non-error reply without arguments is treated as a failure, even though the
				// arguments are not otherwise read by this method.
				if(null == requestPacketFormat.mArguments) {
					throw new Exception("requestPacketFormat.mArguments == null" );
				} 

				byte[] arguments = requestPacketFormat.mArguments;
				
				if(null == arguments) {
					throw new Exception("arguments == null" );
				} 

				log.print( "RhapsodyComm::GetFlingFromRhapsodyListInfo() parsing ");
				
				// Depth grows for both select (0) and back (1); any other nSelectType leaves depth
				// and history as they are. Example: nDepth 2 becomes 3 in either case, but only
				// select adds a history entry, while back removes one.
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
			// Unlike the other list requests, this finally block does not call SetSearchResult, so
			// this method publishes nothing for the list.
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
		// Requests the artist screen for list.strGetItemId and fills the list through
		// parsingArtistsListScreen. That parser replaces strGetItemId, the title and the artwork
		// URL, and appends five menu rows.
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

			// Back navigation is applied before strGetItemId is read, so the id sent is the one
			// present after setGobackData.
			if(list.nSelectType == 1) // Back Mode 
				list.setGobackData();
			
			log.print( "RhapsodyComm::GetListInfo() list.strGetItemId = " + list.strGetItemId );
			
			byte[] command = CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_ARTISTS_LIST_SCREEN;
			
			// The argument is only the encoded item id, and the buffer is sized to exactly those
			// bytes, with no list type and no paging values.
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
			// An error reply skips parsing entirely, so the list keeps its old title and artwork
			// URL, and SetSearchResult still runs in finally.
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
				// parsingArtistsListScreen overwrites list.strGetItemId with the id from the
				// reply, so later requests that read strGetItemId use that value.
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
			
			// SetSearchResult runs on every exit, including after an error reply or an exception.
			SetSearchResult(list, "Napster");
			log.print( String.format("RhapsodyComm::GetArtistsListScreenInfo() - end") );
		}
	}

    public void GetArtistsListScreenInfo2(SNP2_ITEM_LIST list) throws Exception {

        // Works like GetArtistsListScreenInfo but sends the list type together with the item id
        // under the search-list item-select command. The reply is parsed with the same
        // artist-screen layout.
        bIsStop = false;

        CommandFormat.PacketFormat requestPacketFormat = null;
        byte[] packet_byte = null;
        byte[] mArgu = null;
        byte[] bty = null;

        Socket socket = null;
        OutputStream out = null;
        // The loop body runs only once. The success path ends in break and every catch rethrows,
        // so there is no retry, and finally still runs before the method leaves.
        while (true) {
            try {
                log.print(String.format("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2()"));

                pMain.m_Ret.clear();
                m_nCommPort = 57041;

                socket = new Socket();
                if (pMain.bIsOffSite == false)
                    socket.connect(new InetSocketAddress(m_strSNP2Ip,
                            m_nCommPort), 5000);
                else
                    socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
                            pMain.nOffSitePort), 5000);

                if (list.nSelectType == 1)
                    list.setGobackData();

                log.print("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2() list.strGetItemId = "
                        + list.strGetItemId);

                bty = CommandFormat.makeBytesForString(list.strGetItemId);

                // The layout is list type (1 byte) and then the item id. Example: a 5-byte encoded
                // id gives a 6-byte buffer.
                ByteBuffer buffer = ByteBuffer.allocate(bty.length + 1);
                buffer.put(list.btListType);
                buffer.put(bty);

                buffer.flip();
                mArgu = buffer == null ? null : buffer.array();

                requestPacketFormat = new CommandFormat.PacketFormat(
                        CommandDefine.SNP_REQ_RHAPSODY_SEARCH_LIST_ITEM_SELECT,
                        mArgu);

                packet_byte = CommandFormat
                        .RespnsePacketFormat(requestPacketFormat);

                out = socket.getOutputStream();

                if (pMain.bIsOffSite == false)
                    out.write(packet_byte);
                else
                    out.write(COffSite.SetOffSiteData(
                            m_strSNP2Ip, m_nCommPort, packet_byte,
                            packet_byte.length));

                out.flush();

                CommandFormat.PacketFormat responsePacketFormat = null;

                responsePacketFormat = snp_Recv_packet(socket, null);

                log.print("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2() check ");

                if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
                        responsePacketFormat.mId)) {
                    getReturnError(responsePacketFormat.mArguments);
                } else {
                    // A non-error reply must carry arguments. Without them the method throws, the
                    // catch logs and rethrows, and finally still publishes the list.
                    if (responsePacketFormat.mArguments != null) {

                        byte[] arguments;

                        arguments = responsePacketFormat.mArguments;

                        if (arguments == null) {
                            throw new Exception("arguments == null");
                        }

                        log.print("RhapsodyComm::"
                                + "GetArtistsListScreenInfo2() parsing ");

                        parsingArtistsListScreen(arguments, list);

                        bIsStop = false;
                    } else {
                        throw new Exception(
                                "requestPacketFormat.mArguments == null");
                    }

                }

                // The break leaves the loop after its first pass, and finally closes the stream
                // and socket on the way out.
                break;
            }
            // get a timeout exception
            catch (SocketTimeoutException e) {

                throw new SocketTimeoutException("TimeOut error.\n\n"
                        + "Please try again.");
            } catch (Exception e) {
                log.e("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2() Error :" + e);
                throw e;

            } finally {
                if (out != null)
                    out.close();
                if (socket != null)
                    socket.close();

                nTimeout = 3000;
                SetSearchResult(list, "Napster");
                log.print(String.format("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2()" + " - end"));
            }

        }
    }

    /**
     * Parses an artist screen. The layout is a flag byte, an artwork URL string only when the flag
     * is 1, then artist id, artist name, radio play id and top-track play id. It sets the list's
     * artwork URL, item id and title, then appends five fixed menu rows.
     */
    private void parsingArtistsListScreen(byte[] arguments,
            SNP2_ITEM_LIST list) {

        int index = 0;

        // The flag sits at offset 0. ++index moves past it before the URL is read, and the else
        // branch moves past it too, so the artist id always starts right after the flag or the
        // URL.
        if (arguments[index] == 1) {
            // [Artist Image URL] : Variable-length string
            CommandFormat.ReturnString url = CommandFormat
                    .makeStringForBytes(arguments, ++index);
            list.strArtworkURL = url.mReturnString;
            index += url.mReturnStringBytesLength;
        } else {
            index++;
            list.strArtworkURL = "";
        }

        log.print("Artist URL = " + list.strArtworkURL);

        // [ARTIST-ID] : Variable-length string
        CommandFormat.ReturnString artistId = CommandFormat
                .makeStringForBytes(arguments, index);
        // strGetItemId is replaced by the artist id from the reply, so any following request built
        // from this list uses the server's id.
        list.strGetItemId = artistId.mReturnString;
        index += artistId.mReturnStringBytesLength;

        // [ARTIST_NAME] : Variable-length string
        CommandFormat.ReturnString artistName = CommandFormat
                .makeStringForBytes(arguments, index);
        // The artist name becomes the screen title for this list.
        list.strLeftTitle = artistName.mReturnString;
        index += artistName.mReturnStringBytesLength;

        // [ARTIST-ID-PLAY-ARTIST-RADIO] : Variable-length string
        CommandFormat.ReturnString getArtistRadioPlayItemId = CommandFormat
                .makeStringForBytes(arguments, index);
        String strGetArtistRadioPlayItemId = getArtistRadioPlayItemId.mReturnString;
        index += getArtistRadioPlayItemId.mReturnStringBytesLength;

        // [ARTIST-ID-PLAY-ARTIST-TOP-TRACK] : Variable-length string
        CommandFormat.ReturnString getArtistTopTrackPlayItemId = CommandFormat
                .makeStringForBytes(arguments, index);
        // The top-track id is read only to advance index; its value is not stored anywhere.
        index += getArtistTopTrackPlayItemId.mReturnStringBytesLength;

        // Five fixed menu rows follow the parsed header. Their ids come from the reply and their
        // names from this array.
        String[] strArtistMenu = { "Play Artist radio", "All Albums",
                "Top Tracks", "Artist Sampler", "Similar Artists" };

        for (int i = 0; i < strArtistMenu.length; i++) {
            SNP2_ITEM itm = new SNP2_ITEM();

            // nNo runs from -1 to 3: the radio row is -1, All Albums 0, Top Tracks 1, Artist
            // Sampler 2 and Similar Artists 3.
            itm.nNo = i - 1;

            // Only the radio row carries the radio play id. The other four rows carry the artist
            // id just parsed into strGetItemId.
            if (i == 0)
                itm.strItemId = strGetArtistRadioPlayItemId;
            else
                itm.strItemId = list.strGetItemId;

            itm.strItemName = strArtistMenu[i];
            list.rows.add(itm);

            log.print(String.format("%d"
                    + ", Item Id" + " : [%s]" + ", [%s][%s]", itm.nNo,
                    itm.strItemId, itm.strItemName, itm.strParentItemName));
        }

    }

    public void PlaySearchTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO selectedTrack)
            throws Exception {

        // Starts playback of a search-list item. It sends the list type, item id and keep-play
        // byte with the search-list item-select command, then fills selectedTrack from the track
        // data in the reply.
        bIsStop = false;

        CommandFormat.PacketFormat requestPacketFormat = null;
        byte[] packet_byte = null;
        byte[] mArgu = null;
        byte[] bty = null;

        Socket socket = null;
        OutputStream out = null;
        while (true) {
            try {
                log.print(String.format("RhapsodyComm::PlaySearchTrack()"));

                pMain.m_Ret.clear();
                m_nCommPort = 57041;

                socket = new Socket();
                if (pMain.bIsOffSite == false)
                    socket.connect(new InetSocketAddress(m_strSNP2Ip,
                            m_nCommPort), 5000);
                else
                    socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
                            pMain.nOffSitePort), 5000);

                // Back navigation is applied even for this playback request, before the item id is
                // read.
                if (list.nSelectType == 1)
                    list.setGobackData();

                log.print("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2() list.strGetItemId = "
                        + list.strGetItemId);

                bty = CommandFormat.makeBytesForString(list.strGetItemId);

                // The layout is list type (1 byte), item id and keep-play type (1 byte). Example:
                // a 10-byte encoded id gives a 12-byte buffer, filled exactly.
                ByteBuffer buffer = ByteBuffer.allocate(bty.length + 1 + 1);
                buffer.put(list.btListType);
                buffer.put(bty);
                buffer.put(list.btkeepPlayType);

                buffer.flip();
                mArgu = buffer == null ? null : buffer.array();

                requestPacketFormat = new CommandFormat.PacketFormat(
                        CommandDefine.SNP_REQ_RHAPSODY_SEARCH_LIST_ITEM_SELECT,
                        mArgu);

                packet_byte = CommandFormat
                        .RespnsePacketFormat(requestPacketFormat);

                out = socket.getOutputStream();

                if (pMain.bIsOffSite == false)
                    out.write(packet_byte);
                else
                    out.write(COffSite.SetOffSiteData(
                            m_strSNP2Ip, m_nCommPort, packet_byte,
                            packet_byte.length));

                out.flush();

                CommandFormat.PacketFormat responsePacketFormat = null;

                responsePacketFormat = snp_Recv_packet(socket, null);

                log.print("RhapsodyComm::"
                        + "PlaySearchTrack() check ");

                if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
                        responsePacketFormat.mId)) {
                    getReturnError(responsePacketFormat.mArguments);
                } else {
                    if (responsePacketFormat.mArguments != null) {

                        byte[] arguments;

                        arguments = responsePacketFormat.mArguments;

                        if (arguments == null) {
                            throw new Exception("arguments == null");
                        }

                        log.print("RhapsodyComm::"
                                + "PlaySearchTrack() parsing ");

                        // The reply payload is track data without a type byte, so it cannot be
                        // passed to SNP2_TRACK_INFO as it is.
                        byte[] data = responsePacketFormat.mArguments;

                        // track info is parsed with a leading type byte
                        byte type = 0x03;

                        // One extra byte is allocated for the 0x03 prefix. Example: a 40-byte
                        // payload gives a 41-byte array, with 0x03 at index 0 and the payload from
                        // index 1.
                        int iSize = data.length + 1;
                        ByteBuffer newTrack = ByteBuffer.allocate(iSize);
                        newTrack.put(type);
                        newTrack.put(data);
                        newTrack.flip();

                        // SNP2_TRACK_INFO parses the prefixed array. Copy then moves the parsed
                        // data into the caller's selectedTrack, which is how this method hands
                        // back its result.
                        SNP2_TRACK_INFO track = new SNP2_TRACK_INFO(newTrack.array());

                        track.Copy(selectedTrack);

                        bIsStop = false;
                    } else {
                        throw new Exception(
                                "requestPacketFormat.mArguments == null");
                    }

                }

                // Same single-pass loop: on success, break leaves it once finally has closed the
                // socket.
                break;
            }
            // get a timeout exception
            catch (SocketTimeoutException e) {

                throw new SocketTimeoutException("TimeOut error.\n\n"
                        + "Please try again.");
            } catch (Exception e) {
                log.e("RhapsodyComm::"
                        + "PlaySearchTrack() Error :" + e);
                throw e;

            } finally {
                if (out != null)
                    out.close();
                if (socket != null)
                    socket.close();

                nTimeout = 3000;
                log.print(String.format("RhapsodyComm::"
                        + "PlaySearchTrack()" + " - end"));
            }

        }
    }


    public void GetLibraryListInfo(SNP2_ITEM_LIST list) throws Exception {

        // Requests a library list whose request layout depends on list.btListType (0 to 5). The
        // reply id decides whether it is parsed as an artist screen or as a library list, and
        // finally sets fixed titles for types 3 to 5.
        bIsStop = false;

        CommandFormat.PacketFormat requestPacketFormat = null;
        byte[] packet_byte = null;
        byte[] mArgu = null;
        byte[] bty = null;

        Socket socket = null;
        OutputStream out = null;
        while (true) {
            try {
                log.print(String.format("RhapsodyComm::GetLibraryListInfo()"));

                pMain.m_Ret.clear();
                m_nCommPort = 57041;

                socket = new Socket();
                if (pMain.bIsOffSite == false)
                    socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
                else
                    socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

                if (list.nSelectType == 1)
                    list.setGobackData();

                log.print("RhapsodyComm::GetLibraryListInfo() list.btListType = " + list.btListType);
                log.print("RhapsodyComm::GetLibraryListInfo() list.strGetItemId = " + list.strGetItemId);
                log.print("RhapsodyComm::GetLibraryListInfo() list.strLeftTitle = " + list.strLeftTitle);

                // bty holds the item id by default; type 0 replaces it with the artist id before
                // use.
                bty = CommandFormat.makeBytesForString(list.strGetItemId);

                // This strips the 'Albums by\n' prefix that parsingLibraryListScreen puts in front
                // of the artist name, so the bare name is sent. Example: 'Albums by\nX' is sent as
                // 'X'. strLeftTitle must not be null here, since replace is called on it.
                byte[] strLeftTitle = CommandFormat.makeBytesForString(list.strLeftTitle.replace("Albums by\n", ""));

                ByteBuffer buffer = null;
                switch (list.btListType) {

                    // Type 0 sends the list type followed by the artist id only, with no paging
                    // values.
                    case 0:
                        log.print("RhapsodyComm::GetLibraryListInfo() list.strArtistId = " + list.strArtistId);

                        bty = CommandFormat.makeBytesForString(list.strArtistId);

                        buffer = ByteBuffer.allocate(bty.length + 1);
                        buffer.put(list.btListType);
                        buffer.put(bty);
                        break;
                    // Type 1 ignores the list's paging fields and always asks from start 0 for up
                    // to 1000 entries, followed by the item id and the stripped title. Its size is
                    // 1+4+4+id+title.
                    case 1:
                        buffer = ByteBuffer.allocate(/* list type */1 + 4 + 4 +
                                bty.length + strLeftTitle.length);
                        buffer.put(list.btListType);
                        buffer.put(CommandFormat.makeBytesForInt(0, 4));
                        buffer.put(CommandFormat.makeBytesForInt(1000, 4));
                        buffer.put(bty);
                        buffer.put(strLeftTitle);

                        break;
                    // Type 2 sends artist id, artist name, item id and stripped title after the
                    // paging values. The allocation adds the same four lengths, so the buffer is
                    // filled exactly even though the put order differs from the order of the sum.
                    case 2:
                        log.print("RhapsodyComm::GetLibraryListInfo() list.strArtistId = " + list.strArtistId);
                        log.print("RhapsodyComm::GetLibraryListInfo() list.strArtistName = "
                                + list.strArtistName);
                        byte[] strArtistId = CommandFormat.makeBytesForString(list.strArtistId);
                        byte[] strArtistName = CommandFormat.makeBytesForString(list.strArtistName);

                        /*
                         * [list type] [nStartIndex] [nListGetCount]
                         * [ARTIST-ID] : Variable-length string
                         * [ARTIST-NAME] : Variable-length string
                         * [AL-ID] : Variable-length string
                         * [AL-NAME] : Variable-length string
                         */
                        buffer = ByteBuffer.allocate(/* list type */1 + 4 + 4 +
                                bty.length + strArtistName.length + strArtistId.length
                                + strLeftTitle.length);

                        buffer.put(list.btListType);
                        buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                        buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                        buffer.put(strArtistId);
                        buffer.put(strArtistName);
                        buffer.put(bty);
                        buffer.put(strLeftTitle);
                        break;
                    // Types 3, 4 and 5 share one layout: type, start index, count and item id.
                    case 3:
                    case 4:
                    case 5:
                        buffer = ByteBuffer.allocate(/* list type */1 + 4 + 4 + bty.length);
                        buffer.put(list.btListType);
                        buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                        buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                        buffer.put(bty);
                        break;
                }

                // Only types 0 to 5 assign buffer. Any other type reaches flip with a null buffer,
                // so the call fails through the generic catch before anything is sent.
                buffer.flip();
                mArgu = buffer == null ? null : buffer.array();

                requestPacketFormat = new CommandFormat.PacketFormat(
                        CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_LIST, mArgu);

                packet_byte = CommandFormat
                        .RespnsePacketFormat(requestPacketFormat);

                out = socket.getOutputStream();

                if (pMain.bIsOffSite == false)
                    out.write(packet_byte);
                else
                    out.write(COffSite.SetOffSiteData(
                            m_strSNP2Ip, m_nCommPort, packet_byte,
                            packet_byte.length));

                out.flush();

                CommandFormat.PacketFormat responsePacketFormat = null;

                // One reply is read, and its id, not the type that was sent, decides how the
                // payload is interpreted below.
                responsePacketFormat = snp_Recv_packet(socket, null);

                log.print("RhapsodyComm::GetLibraryListInfo() check ");

                if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
                        responsePacketFormat.mId)) {
                    getReturnError(responsePacketFormat.mArguments);
                } else {
                    if (responsePacketFormat.mArguments != null) {

                        byte[] arguments;

                        arguments = responsePacketFormat.mArguments;

                        if (arguments == null) {
                            throw new Exception("arguments == null");
                        }

                        log.print("RhapsodyComm::GetLibraryListInfo() parsing ");

                        // An artists-list-screen reply goes to parsingArtistsListScreen; any other
                        // non-error reply goes to parsingLibraryListScreen.
                        if (Arrays.equals(responsePacketFormat.mId,
                                CommandDefine.SNP_RES_RHAPSODY_LIBRARY_ARTISTS_LIST_SCREEN))
                            parsingArtistsListScreen(arguments, list);
                        else
                            parsingLibraryListScreen(arguments, list);

                        bIsStop = false;
                    } else {
                        throw new Exception(
                                "requestPacketFormat.mArguments == null");
                    }

                }

                break;
            }
            // get a timeout exception
            catch (SocketTimeoutException e) {

                throw new SocketTimeoutException("TimeOut error.\n\n"
                        + "Please try again.");
            } catch (Exception e) {
                log.e("RhapsodyComm::GetLibraryListInfo() Error :" + e);
                throw e;

            } finally {
                if (out != null)
                    out.close();
                if (socket != null)
                    socket.close();

                nTimeout = 3000;

                // By this point parsingLibraryListScreen may have replaced btListType with the
                // reply's type, and this switch uses that value. Types 0 to 2 keep their current
                // title, including the 'Albums by\n…' form set by the parser. Types 3, 4 and 5 get
                // fixed titles.
                switch (list.btListType) {
                    case 0:
                        list.strLeftTitle = list.strLeftTitle;
                        break;
                    case 1:
                        list.strLeftTitle = list.strLeftTitle;
                        break;
                    case 2:
                        list.strLeftTitle = list.strLeftTitle;
                        break;
                    case 3:
                        list.strLeftTitle = "Top Tracks";
                        break;
                    case 4:
                        list.strLeftTitle = "Artist Sampler";
                        break;
                    case 5:
                        list.strLeftTitle = "Similar Artists";
                        break;
                }

                SetSearchResult(list, "Napster");
                log.print(String.format("RhapsodyComm::GetLibraryListInfo()" + " - end"));
            }
        }
    }

    /**
     * Parses a library list reply: a 17-byte header, then per-type data chosen by the reply's list
     * type. nNext holds the offset of the field being read, and nIndex is moved past that field
     * first.
     */
    private void parsingLibraryListScreen(byte[] returnDate, SNP2_ITEM_LIST list) {

        {
            int nIndex = 0;
            int nNext = 0;

            //Total Item Count
            {
                list.nListTotalCount = 0;
                nNext = nIndex;
                nIndex += 4;

                // makeIntForBytes reads the 4 bytes at nNext. Each header field is zeroed first
                // and then overwritten, so only the parsed value remains.
                list.nListTotalCount = CommandFormat.makeIntForBytes(returnDate, nNext, 4);
            }

            //This List Data Count
            {
                list.nListCount = 0;
                nNext = nIndex;
                nIndex += 4;

                list.nListCount = CommandFormat.makeIntForBytes(returnDate, nNext, 4);
            }

            //Start Index
            {
                list.nStartIndex = 0;
                nNext = nIndex;
                nIndex += 4;

                list.nStartIndex = CommandFormat.makeIntForBytes(returnDate, nNext, 4);
            }

            //Get Count
            {
                list.nListGetCount = 0;
                nNext = nIndex;
                nIndex += 4;

                list.nListGetCount = CommandFormat.makeIntForBytes(returnDate, nNext, 4);
            }

            //List Type
            {
                list.btListType = 0;
                nNext = nIndex;
                nIndex += 1;

                // The reply's list type overwrites the list's own. It drives the switch below and
                // the title logic in GetLibraryListInfo's finally block.
                list.btListType = returnDate[nNext];
            }

            switch (list.btListType) {
                // Type 1 carries the artist id and name, then album entries. Each entry holds a
                // divide type, an artwork type, an optional URL, an id and a name.
                case 0x01:

                /*Aritist ID*/
                {
                    String strArtistId = "";
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    strArtistId = result.mReturnString;
                    list.strArtistId = strArtistId;
                    nIndex += result.mReturnStringBytesLength;
                }

                /*Aritist Name*/
                {
                    String strArtistName = "";
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    strArtistName = result.mReturnString;
                    list.strArtistName = strArtistName;
                    nIndex += result.mReturnStringBytesLength;
                }

                // The title has the form 'Albums by\n' plus the artist name. GetLibraryListInfo
                // strips this prefix again when it sends the title back.
                list.strLeftTitle = String.format("Albums by\n%s", list.strArtistName);

                // The loop stops after nListCount entries or when nIndex reaches the end of the
                // data, whichever comes first, so a short reply yields fewer rows.
                for (int nItem = 0; nItem < list.nListCount && nIndex < returnDate.length; nItem++) {
                    SNP2_ITEM item = new SNP2_ITEM();

                    // nNo is set three times for these rows: to the loop index here, to the
                    // absolute position below, and to the sorted position after the sort.
                    item.nNo = nItem;

                    /*[5] Library List Item Divide Type*/
                    {
                        byte btDevideType = 0;
                        nNext = nIndex;
                        nIndex += 1;

                        btDevideType = returnDate[nNext];
                        // The divide type is kept on each item, where it serves as the sort key
                        // below.
                        item.btDevideType = btDevideType;
                    }

                    /*[6] Artwork Type*/
                    {
                        byte btArtworkType = 0;
                        nNext = nIndex;
                        nIndex += 1;

                        btArtworkType = returnDate[nNext];
                        item.btArtworkType = btArtworkType;

                        // Only artwork type 1 is followed by a URL string. Any other value means
                        // no URL bytes follow, so the id starts at the current offset.
                        if (btArtworkType == 0x01) {
                            /*[7] Artwork URL*/
                            {
                                String strURL = "";
                                CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                                strURL = result.mReturnString;
                                item.strURL = strURL;
                                nIndex += result.mReturnStringBytesLength;
                            }
                        } else {
                            item.strURL = "";
                        }
                    }

                    /*[8] Library List Item ID*/
                    {
                        String strItemId = "";
                        CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                        strItemId = result.mReturnString;
                        item.strItemId = strItemId;
                        nIndex += result.mReturnStringBytesLength;
                    }

                    /*[9] Library List Item Name*/
                    {
                        String strItemName = "";
                        CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                        strItemName = result.mReturnString;
                        item.strItemName = strItemName;
                        nIndex += result.mReturnStringBytesLength;
                    }

                    item.nNo = list.nStartIndex + nItem;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
                }

                // All rows, including any that were present before this call, are copied to an
                // array, sorted by divide type and written back.
                log.print("Sorting...");
                SNP2_ITEM[] resultList = new SNP2_ITEM[list.rows.size()];
                for (int i = 0; i < list.rows.size(); i++) {
                    resultList[i] = list.rows.get(i);
                }

                // Sort the items by divide type for the album list screen
                Arrays.sort(resultList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Sorts by ascending divide type. Subtracting two byte values cannot
                        // overflow an int, so negative types also order correctly. Arrays.sort on
                        // objects is stable, so items with the same divide type keep their order
                        // from the reply. Example: types 2, 0, 2, 1 become 0, 1, 2, 2.
                        return ((SNP2_ITEM) o1).btDevideType - ((SNP2_ITEM) o2).btDevideType;
                    }
                });

                log.print("-- add -- ");
                // rows is cleared and refilled in sorted order, and nNo becomes the 0-based
                // position in that order, replacing the start-index numbering. Example: with start
                // index 20, the first row ends up as 0, not 20.
                list.rows.clear();
                for (int i = 0; i < resultList.length; i++) {
                    resultList[i].nNo = i;
                    list.rows.add(resultList[i]);
                    log.print(String.format("No.%d, Devide Type [0x%02X] Item Id : [%s], [%s][%s]", resultList[i].nNo, resultList[i].btDevideType, resultList[i].strItemId, resultList[i].strItemName, resultList[i].strParentItemName));
                }
                break;
                // Type 2 reuses strArtistId and strArtistName to hold the album id and the album
                // name.
                case 0x02: //Album list
                /*Album ID*/
                {
                    String strArtistId = "";
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    strArtistId = result.mReturnString;
                    list.strArtistId = strArtistId;
                    nIndex += result.mReturnStringBytesLength;
                }

                /*Album Name*/
                {
                    String strArtistName = "";
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    strArtistName = result.mReturnString;
                    list.strArtistName = strArtistName;
                    nIndex += result.mReturnStringBytesLength;
                }

                /*[5] Artwork Type*/
                {
                    byte btArtworkType = 0;
                    nNext = nIndex;
                    nIndex += 1;

                    btArtworkType = returnDate[nNext];
                    // The artwork here belongs to the whole album and goes to list.strArtworkURL;
                    // only type 1 carries a URL.
                    if (btArtworkType == 0x01) {
                        /*[6] Artwork URL*/
                        {
                            String strURL = "";
                            CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                            strURL = result.mReturnString;
                            list.strArtworkURL = strURL;
                            nIndex += result.mReturnStringBytesLength;
                        }
                    } else {
                        list.strArtworkURL = "";
                    }
                    log.print("Artist URL = " + list.strArtworkURL);
                }

                /*[7] Unused string, skipped*/
                {
                    // This string is read only to move nIndex past it; its value is dropped.
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    nIndex += result.mReturnStringBytesLength;
                }

                /*[8] Left Side Title Name*/
                {
                    String strLeftTitle = "";
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    strLeftTitle = result.mReturnString;
                    // For album lists the title comes straight from the reply, with no 'Albums by'
                    // prefix.
                    list.strLeftTitle = strLeftTitle;
                    nIndex += result.mReturnStringBytesLength;
                }

                for (int nItem = 0; nItem < list.nListCount && nIndex < returnDate.length; nItem++) {
                    SNP2_ITEM item = new SNP2_ITEM();

                    item.nNo = nItem;

                    /*[9] Library List Item ID*/
                    {
                        String strItemId = "";
                        CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                        strItemId = result.mReturnString;
                        item.strItemId = strItemId;
                        nIndex += result.mReturnStringBytesLength;
                    }

                    /*[10] Library List Item Name*/
                    {
                        String strItemName = "";
                        CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                        strItemName = result.mReturnString;
                        item.strItemName = strItemName;
                        nIndex += result.mReturnStringBytesLength;
                    }

                    item.nNo = list.nStartIndex + nItem;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));

                }
                break;
                // Types 3 and 4 share one layout of id, name and parent name per entry, with no
                // header strings before the entries.
                case 0x03: //Genres List
                case 0x04: //playlist List
                    for (int nItem = 0; nItem < list.nListCount && nIndex < returnDate.length; nItem++) {
                        SNP2_ITEM item = new SNP2_ITEM();

                        item.nNo = nItem;

                        /*[1] Library List Item ID*/
                        {
                            String strItemId = "";
                            CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                            strItemId = result.mReturnString;
                            item.strItemId = strItemId;
                            nIndex += result.mReturnStringBytesLength;
                        }

                        /*[2] Library List Item Name*/
                        {
                            String strItemName = "";
                            CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                            strItemName = result.mReturnString;
                            item.strItemName = strItemName;
                            nIndex += result.mReturnStringBytesLength;
                        }

                        /*[3] Library List Parent Item Name*/
                        {
                            String strParentItemName = "";
                            CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                            strParentItemName = result.mReturnString;
                            item.strParentItemName = strParentItemName;
                            nIndex += result.mReturnStringBytesLength;
                        }

                        item.nNo = list.nStartIndex + nItem;
                        list.rows.add(item);
                        log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
                    }
                    break;
                // Type 5 entries carry a divide type, an id and a name. Unlike type 1, they keep
                // the server's order and are not sorted.
                case 0x05: //Station List
                    for (int nItem = 0; nItem < list.nListCount && nIndex < returnDate.length; nItem++) {
                        SNP2_ITEM item = new SNP2_ITEM();

                        item.nNo = nItem;

                        /*[1] Library List Item Divide Type*/
                        {
                            byte btDevideType = 0;
                            nNext = nIndex;
                            nIndex += 1;

                            btDevideType = returnDate[nNext];
                            item.btDevideType = btDevideType;
                        }

                        /*[2] Library List Item ID*/
                        {
                            String strItemId = "";
                            CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                            strItemId = result.mReturnString;
                            item.strItemId = strItemId;
                            nIndex += result.mReturnStringBytesLength;
                        }

                        /*[3] Library List Item Name*/
                        {
                            String strItemName = "";
                            CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                            strItemName = result.mReturnString;
                            item.strItemName = strItemName;
                            nIndex += result.mReturnStringBytesLength;
                        }

                        item.nNo = list.nStartIndex + nItem;
                        list.rows.add(item);
                        log.print(String.format("No.%d, Devide Type [0x%02X] Item Id : [%s], [%s][%s]", item.nNo, item.btDevideType, item.strItemId, item.strItemName, item.strParentItemName));
                    }
                    break;
                // Any other reply type adds no rows but keeps the header values already stored on
                // the list.
                default:
                    break;

            }
        }
    }

    /*! \fn     public void PlayTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO info)
     *  \par    purpose
     *          Play Music.
     *  \param  [in]   list : SNP2_ITEM_LIST
     *  \param  [out]   info : SNP2_TRACK_INFO
     */
    public void PlayTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO info) throws Exception {
        // Starts playback of a library item with the library item-select command. Types 0 and 2 to
        // 4 build a request, while types 1 and 5 throw. The track data in the reply is copied into
        // info.
        Socket socket = null;
        OutputStream os = null;

        CommandFormat.PacketFormat requestPacketFormat = null;

        bIsStop = false;

        try {
            log.print("RhapsodyComm::PlayTrack()");

            pMain.m_Ret.clear();
            m_nCommPort = 57041;

            socket = new Socket();
            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);


            byte[] packetID = CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_LIST_ITEM_SELECT;
            ByteBuffer argBuffer = null;
            log.print("RhapsodyComm::PlayTrack() list.strGetItemId = " + list.strGetItemId);
            log.print("RhapsodyComm::PlayTrack() list.strArtistName = " + list.strArtistName);
            log.print("RhapsodyComm::PlayTrack() list.nCurrentItemIndex = " + list.nCurrentItemIndex);

            byte[] strItemId = CommandFormat.makeBytesForString(list.strGetItemId);

            // The request layout depends on the list type, and every layout starts with the type
            // followed by a zero hold byte.
            switch (list.btListType) {
                // Type 0 sends the item id and the strArtistName field as the album name, then the
                // keep-play byte. Example: a 6-byte id and an 8-byte name give 1+1+6+8+1 = 17
                // bytes.
                case 0x00:
                    byte[] strAlbumName = CommandFormat.makeBytesForString(list.strArtistName);
                    argBuffer = ByteBuffer.allocate(1 + 1 + strItemId.length + strAlbumName.length + 1);
                    argBuffer.put(list.btListType);
                    argBuffer.put((byte) 0x00); // HoldFlag
                    argBuffer.put(strItemId);
                    argBuffer.put(strAlbumName);
                    argBuffer.put(list.btkeepPlayType);
                    break;
                case 0x01: //Aritists
                    // Types 1 and 5 throw before anything is sent. The socket has already
                    // connected by then and is closed by finally.
                    throw new Exception("This is no track.");
                case 0x02: //Albums
                case 0x03: //Genre
                case 0x04: //PlayList
                    // Types 2 to 4 send the list's current item index as 4 bytes after the id,
                    // making the size 1+1+id+4+1.
                    int nItemIndex = list.nCurrentItemIndex;
                    argBuffer = ByteBuffer.allocate(1 + 1 + strItemId.length + 4 + 1);
                    argBuffer.put(list.btListType);
                    argBuffer.put((byte) 0x00); // HoldFlag
                    argBuffer.put(strItemId);
                    argBuffer.put(CommandFormat.makeBytesForInt(nItemIndex, 4));
                    argBuffer.put(list.btkeepPlayType);
                    break;
                case 0x05:
                    throw new Exception("This is no track.");
            }

            // Unlisted types leave argBuffer null, so flip fails and nothing is sent.
            argBuffer.flip();
            requestPacketFormat = new CommandFormat.PacketFormat(packetID, argBuffer == null ? null : argBuffer.array());
            byte[] message = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            os = socket.getOutputStream();
            if (!pMain.bIsOffSite)
                os.write(message);
            else
                os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, message, message.length));

            os.flush();

            // requestPacketFormat is reused to hold the reply packet; the request is no longer
            // needed once written.
            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("RhapsodyComm::PlayTrack() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {

                if (requestPacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");

                byte[] arguments = requestPacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                // The payload is prefixed with 0x03, giving payload length + 1 bytes. This is the
                // form in which every playback method here passes reply data to the
                // SNP2_TRACK_INFO constructor.
                ByteBuffer infoBuffer = ByteBuffer.allocate(arguments.length + 1);
                infoBuffer.put((byte) 0x03);
                infoBuffer.put(arguments);

                infoBuffer.flip();

                SNP2_TRACK_INFO new_track_info = new SNP2_TRACK_INFO(infoBuffer.array());
                // Copy moves the new track data into info, the output parameter, so the caller's
                // object is filled in place.
                new_track_info.Copy(info);

                bIsStop = false;
            }
        } catch (SocketTimeoutException stex) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("RhapsodyComm::PlayTrack() Error :" + ex);
            throw ex;
        } finally {
            // 요청 패킷을 전송한 후 소켓을 종료 시켜 준다.
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            nTimeout = 3000;
            log.print(String.format("RhapsodyComm::PlayTrack() - end"));
        }

    }


    /*! \fn     public void PlayTrackHold(SNP2_ITEM_LIST list, byte nMode, SNP2_TRACK_INFO info)
     *  \par    purpose
     *          Play Music.
     *  \param  [in]   list : SNP2_ITEM_LIST
     *  \param  [in]   nMode : byte
     *  \param  [out]   info : SNP2_TRACK_INFO
     */
    public void PlayTrackHold(SNP2_ITEM_LIST list, byte nMode, SNP2_TRACK_INFO info) throws Exception {
        // Works like PlayTrack but uses the hold command. Type 0 sends nMode followed by a zero
        // byte, types 1 to 4 send a single zero byte and never use nMode, and type 5 throws.
        Socket socket = null;
        OutputStream os = null;

        CommandFormat.PacketFormat requestPacketFormat = null;

        bIsStop = false;

        try {
            log.print("RhapsodyComm::PlayTrackHold()");

            pMain.m_Ret.clear();
            m_nCommPort = 57041;

            socket = new Socket();
            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);


            byte[] packetID = CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_LIST_ITEM_HOLD;
            ByteBuffer argBuffer = null;
            log.print("RhapsodyComm::PlayTrackHold() list.btListType = " + list.btListType);
            log.print("RhapsodyComm::PlayTrackHold() list.strGetItemId = " + list.strGetItemId);
            log.print("RhapsodyComm::PlayTrackHold() list.strArtistName = " + list.strArtistName);

            byte[] strItemId = CommandFormat.makeBytesForString(list.strGetItemId);

            switch (list.btListType) {
                case 0x00:
                    byte[] strAlbumName = CommandFormat.makeBytesForString(list.strArtistName);
                    // For type 0 the size 1 + 2 + id + album name + 1 covers the type, nMode, the
                    // zero byte, both strings and the keep-play byte.
                    argBuffer = ByteBuffer.allocate(1 + 2 + strItemId.length + strAlbumName.length + 1);
                    argBuffer.put(list.btListType);
                    argBuffer.put(nMode); // HoldFlag
                    argBuffer.put((byte) 0x00); // HoldFlag
                    argBuffer.put(strItemId);
                    argBuffer.put(strAlbumName);
                    argBuffer.put(list.btkeepPlayType);
                    break;
                case 0x01: //Aritists
                case 0x02: //Albums
                case 0x03: //Genre
                case 0x04: //PlayList
                    // For types 1 to 4 nMode is not sent; the layout is type, zero, id and
                    // keep-play byte.
                    argBuffer = ByteBuffer.allocate(1 + 1 + strItemId.length + 1);
                    argBuffer.put(list.btListType);
                    argBuffer.put((byte) 0x00); // HoldFlag
                    argBuffer.put(strItemId);
                    argBuffer.put(list.btkeepPlayType);
                    break;
                case 0x05:
                    // Type 5 throws before sending. Any other unlisted type leaves argBuffer null
                    // and fails at flip.
                    throw new Exception("UnSupported Command Check Protocol Document!");
            }

            argBuffer.flip();
            requestPacketFormat = new CommandFormat.PacketFormat(packetID, argBuffer == null ? null : argBuffer.array());
            byte[] message = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            os = socket.getOutputStream();
            if (!pMain.bIsOffSite)
                os.write(message);
            else
                os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, message, message.length));

            os.flush();

            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("RhapsodyComm::PlayTrackHold() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {

                if (requestPacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");

                byte[] arguments = requestPacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                ByteBuffer infoBuffer = ByteBuffer.allocate(arguments.length + 1);
                infoBuffer.put((byte) 0x03);
                infoBuffer.put(arguments);

                infoBuffer.flip();

                SNP2_TRACK_INFO new_track_info = new SNP2_TRACK_INFO(infoBuffer.array());
                new_track_info.Copy(info);

                bIsStop = false;
            }
        } catch (SocketTimeoutException stex) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("RhapsodyComm::PlayTrackHold() Error :" + ex);
            throw ex;
        } finally {
            // 요청 패킷을 전송한 후 소켓을 종료 시켜 준다.
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            nTimeout = 3000;
            log.print(String.format("RhapsodyComm::PlayTrackHold() - end"));
        }

    }

    // Rhapsody Add Library List
    public void AddToLibrary(SNP2_ITEM_LIST list ) throws Exception
    {
        // Adds the item in list.strGetItemId to the library using the same hold command as
        // PlayTrackHold. The difference is that the byte just before the id is 1 where
        // PlayTrackHold sends 0. Only an error reply is acted on; other reply contents are
        // ignored.
        bIsStop = false;

        Socket socket = null;
        OutputStream outStream = null;

        try {
            log.print("RhapsodyComm::AddToLibrary()");

            pMain.m_Ret.clear();

            m_nCommPort = 57041;

            socket = new Socket();
            if ( pMain.bIsOffSite == false )
            {
              socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            byte[] btCOM = CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_LIST_ITEM_HOLD;
            log.print("RhapsodyComm::AddToLibrary() list.btListType = " + list.btListType);
            log.print("RhapsodyComm::AddToLibrary() list.strGetItemId = "  + list.strGetItemId);

            ByteBuffer buff = null;
            switch(list.btListType) {
                case (byte)0x00 :
                    // Type 0 sends type, 0, 1 and the id, and the size 3 + id length covers those
                    // four parts. The id is encoded twice, once for sizing and once for the put.
                    buff = ByteBuffer.allocate(3 + CommandFormat.makeBytesForString(list.strGetItemId).length);
                    buff.put(list.btListType);
                    buff.put((byte)0);
                    buff.put((byte)1);
                    buff.put(CommandFormat.makeBytesForString(list.strGetItemId));
                    break;

                case (byte)0x01 :
                case (byte)0x02 :
                case (byte)0x03 :
                case (byte)0x04 :
                    // Types 1 to 4 send type, 1 and the id, with no keep-play byte.
                    buff = ByteBuffer.allocate(2 + CommandFormat.makeBytesForString(list.strGetItemId).length);
                    buff.put(list.btListType);
                    buff.put((byte)1);
                    buff.put(CommandFormat.makeBytesForString(list.strGetItemId));
                    break;

                case (byte)0x05 :
                    // Type 5 throws. Any other unlisted type leaves buff null and fails at flip.
                    throw new Exception("UnSupported Command Check Protocol Document!");
            }
            buff.flip();

            CommandFormat.PacketFormat packetFormat;
            packetFormat = new CommandFormat.PacketFormat(btCOM, buff==null ? null : buff.array());

            byte[] res_packet1 = CommandFormat.RespnsePacketFormat(packetFormat);
            outStream = socket.getOutputStream();
            // 로컬일경우
            if ( pMain.bIsOffSite == false )
            {
                outStream.write(res_packet1);
            }
            else
            {
                // OffSite
                outStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, res_packet1, res_packet1.length));
            }
            outStream.flush();

            CommandFormat.PacketFormat response = snp_Recv_packet(socket, null);

            log.print("RhapsodyComm::AddToLibrary() parsing ");

            // A non-error reply counts as success without its arguments being read.
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, response.mId))
            {
                getReturnError(response.mArguments);
            }
            else
            {
                bIsStop = false;
            }
        }
        catch(SocketTimeoutException e)
        {
            // The timeout path closes the stream and socket itself, and finally closes them again;
            // closing an already closed Socket has no effect.
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch(Exception e)
        {
            log.e("RhapsodyComm::AddToLibrary() Error :" + e);
            throw e;
        }
        finally
        {
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            nTimeout = 3000;
            log.print(String.format("RhapsodyComm::AddToLibrary() - end"));
        }
    }

    /**
     *  @brief  Rhapsody Music Guide List 정보를 읽어 옴.
     *  @return None.
     */
    public void GetMusicGuideListInfo(SNP2_ITEM_LIST list) throws Exception {
        // Fills a music guide list. Types 0x63 and 0x62 are fixed menus built locally. Every other
        // type sends a music-guide list request, and the reply is parsed by parsingMusicGuideList.
        bIsStop = false;

        Socket socket = null;
        OutputStream outStream = null;

        try {
            log.print( String.format("RhapsodyComm::GetMusicGuideListInfo()" ) );

            pMain.m_Ret.clear();

            m_nCommPort = 57041;

            // The socket connects even for the two local menus, so those still fail if the device
            // or relay cannot be reached within 5000 ms.
            socket = new Socket();
            if(!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            if(list.nSelectType == 1)
                list.setGobackData();

            log.print("RhapsodyComm::GetMusicGuideListInfo() list.btListType = " + list.btListType);
            log.print("RhapsodyComm::GetMusicGuideListInfo() list.strGetItemId = " + list.strGetItemId);
            log.print("RhapsodyComm::GetMusicGuideListInfo() list.strLeftTitle = " + list.strLeftTitle);

            switch(list.btListType)
            {
                // 0x63 fills the music guide top menu without sending anything; the connected
                // socket is just closed in finally.
                case (byte)0x63 : // Music Guide Top
                    getMusicGuideTopListInfo(list);
                    break;

                case (byte)0x62 : // Playlists Top
                    getRhpasodyPlaylistListInfo(list);
                    break;

                default :
                {
                    byte[] btCOM = CommandDefine.SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST;

                    ByteBuffer buff = null;

                    switch(list.btListType)
                    {
                        // Types 0x0A and 0x0C to 0x0F (10 and 12 to 15) add the item id and title
                        // after the paging values. These are the same values as the reply types in
                        // parsingMusicGuideList whose data starts with a title string.
                        case (byte)0x0A :
                        case (byte)0x0C :
                        case (byte)0x0D :
                        case (byte)0x0E :
                        case (byte)0x0F :
                            // The fixed 9 bytes cover type, start index and count, and the two
                            // string lengths are added on top.
                            buff = ByteBuffer.allocate(9 + CommandFormat.makeBytesForString(list.strGetItemId).length
                                    + CommandFormat.makeBytesForString(list.strLeftTitle).length );
                            buff.put(list.btListType);
                            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                            buff.put(CommandFormat.makeBytesForString(list.strGetItemId));
                            buff.put(CommandFormat.makeBytesForString(list.strLeftTitle));
                            break;

                        default :
                            // All other types send only type, start index and count, exactly 9
                            // bytes.
                            buff = ByteBuffer.allocate(9);
                            buff.put(list.btListType);
                            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                            break;
                    }
                    buff.flip();

                    CommandFormat.PacketFormat packetFormat;
                    packetFormat = new CommandFormat.PacketFormat(btCOM, buff==null ? null : buff.array());

                    byte[] res_packet1 = CommandFormat.RespnsePacketFormat(packetFormat);
                    outStream = socket.getOutputStream();
                    // 로컬일경우
                    if ( pMain.bIsOffSite == false )
                    {
                        outStream.write(res_packet1);
                    }
                    else
                    {
                        // OffSite
                        outStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, res_packet1, res_packet1.length));
                    }
                    outStream.flush();

                    CommandFormat.PacketFormat response = snp_Recv_packet(socket, null);
                    log.print("RhapsodyComm::GetMusicGuideListInfo() check ");

                    if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, response.mId))
                    {
                        // On an error reply the method returns right after getReturnError. finally
                        // still closes the socket and publishes the list.
                        getReturnError(response.mArguments);
                        return;
                    }
                    else
                    {
                        if(response.mArguments == null)
                            throw new Exception("requestPacketFormat.mArguments == null");

                        byte[] arguments = response.mArguments;
                        if(arguments == null)
                            throw new Exception("arguments == null");

                        log.print("RhapsodyComm::GetMusicGuideListInfo() parsing ");

                        // parsingMusicGuideList returns early for a payload shorter than its
                        // header, which leaves rows unchanged without raising an error.
                        parsingMusicGuideList(arguments, list);
                    }
                    break;
                }
            }
            bIsStop = false;
        }
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.e("RhapsodyComm::GetMusicGuideListInfo() Error :" + e);
            throw e;
        }
        finally
        {
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            nTimeout = 3000;
            // The list is published on every exit, including the two local menus and failed
            // requests.
            SetSearchResult(list, "Rhapsody");
            log.print(String.format("RhapsodyComm::GetMusicGuideListInfo() - end"));
        }
    }

    private void getMusicGuideTopListInfo(SNP2_ITEM_LIST list)
    {
        // Fixed five-entry music guide menu with matching ids and names, numbered 0 to 4. It sets
        // the title and appends to rows without clearing them.
        log.print("RhapsodyComm::getMusicGuideTopListInfo()");

        String Top[] = {"New this week", "Staff Picks", "Charts", "Napster Playlist", "Genres" };

        list.strLeftTitle = "Music Guide";
        for (int i=0;i<Top.length;i++) {
            SNP2_ITEM item = new SNP2_ITEM();
            item.nNo = i;
            item.strItemId = Top[i];
            item.strItemName = Top[i];
            list.rows.add(item);
            log.print(String.format("No : %d, [%s]",list.rows.get(i).nNo, list.rows.get(i).strItemName) );
        }
        log.print("RhapsodyComm::getMusicGuideTopListInfo() - end");
    }

    private void getRhpasodyPlaylistListInfo(SNP2_ITEM_LIST list)
    {
        // Fixed five-entry playlists menu used for type 0x62, built the same way, with ids equal
        // to names and numbers 0 to 4.
        String Top[] = {"Featured Playlists", "Decades Mixes", "Genre Mixes", "Theme / Holiday Mixes", "Label Spotlight" };

        list.strLeftTitle = "Napster Playlists";
        for (int i=0;i<Top.length;i++) {
            SNP2_ITEM item = new SNP2_ITEM();
            item.nNo = i;
            item.strItemId = Top[i];
            item.strItemName = Top[i];
            list.rows.add(item);
            log.print(String.format("No : %d, [%s]",list.rows.get(i).nNo, list.rows.get(i).strItemName) );
        }
    }

    // Parses a music guide list packet: a 17-byte header followed by entries whose layout depends on the list type.
    private void parsingMusicGuideList(byte[] data, SNP2_ITEM_LIST itemlist) {
        CommandFormat.ReturnString str = null;
        int nPosIdx = 0;

        // A null payload, or one shorter than the 17-byte header, leaves the list untouched and
        // adds no rows; the caller still publishes the list.
        if (data == null || data.length < 17) {
            log.print("Music guide list packet too short");
            return;
        }

        itemlist.nListTotalCount = CommandFormat.makeIntForBytes(data, 0, 4);    // nListTotalCount
        itemlist.nListCount = CommandFormat.makeIntForBytes(data, 4, 4);       // nListCount
        itemlist.nStartIndex = CommandFormat.makeIntForBytes(data, 8, 4);        // nStartIndex
        itemlist.nListGetCount = CommandFormat.makeIntForBytes(data, 12, 4);    // nListGetCount

        // The reply's list type replaces the requested one and selects the entry layout, and
        // reading starts at offset 17 after the header.
        itemlist.btListType = data[16];
        nPosIdx = 17;

        SNP2_ITEM items = null;

        switch (itemlist.btListType) {
            // Types 0 and 1 use an artwork byte, a URL when that byte is 1, then id, name and
            // parent name. Every loop in this switch stops after nListCount entries or at the end
            // of the data.
            case 0:
            case 1:
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.btArtworkType = data[nPosIdx++];

                    if (items.btArtworkType == 1) {
                        str = CommandFormat.makeStringForBytes(data, nPosIdx);
                        items.strURL = str.mReturnString;
                        nPosIdx += str.mReturnStringBytesLength;
                    } else {
                        items.strURL = "";
                    }

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 2:
                // Type 2 sets a fixed title. Its entries are a 4-byte chart number, an id and a
                // name, with no parent name.
                itemlist.strLeftTitle = "Top Artists";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 3:
                // Type 3 combines the artwork prefix with a chart number: artwork byte, optional
                // URL, chart number, id, name and parent name.
                itemlist.strLeftTitle = "Top Albums";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.btArtworkType = data[nPosIdx++];

                    if (items.btArtworkType == 1) {
                        str = CommandFormat.makeStringForBytes(data, nPosIdx);
                        items.strURL = str.mReturnString;
                        nPosIdx += str.mReturnStringBytesLength;
                    } else {
                        items.strURL = "";
                    }

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 4:
                // Type 4 entries are chart number, id, name and parent name, with no artwork.
                itemlist.strLeftTitle = "Top Tracks";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Types 5 to 9 are plain id and name pairs, and the title is left as it was.
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 10: {
                // Type 10 starts with a title string that becomes the screen title, followed by
                // entries of id, name and parent name.
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                itemlist.strLeftTitle = str.mReturnString;
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
            }
            break;
            case 11:
                // Type 11 sets a fixed title, and its entries are id and name.
                itemlist.strLeftTitle = "Genres";
                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 12:
                // Type 12 starts with a title string that is used only to name the extra first
                // row. Its entries are an id, a name and a 4-byte sub-item count.
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                String strTmpTitle = str.mReturnString;
                nPosIdx += str.mReturnStringBytesLength;

                // The first page starts with an extra "Explore" entry for the requested item itself
                if (itemlist.nStartIndex == 0) {
                    // The extra row reuses the requested item id and has a sub-item count of 0.
                    // Example: the title 'Rock' on the first page gives 'Explore Rock' as row 0.
                    items = new SNP2_ITEM();
                    items.nNo = 0;
                    items.strItemId = itemlist.strGetItemId;
                    items.strItemName = String.format("Explore %s", strTmpTitle);
                    items.nSubItemCnt = 0;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%d]", items.nNo, items.strItemId, items.strItemName, items.nSubItemCnt));
                    items = null;
                }

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nSubItemCnt = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    items.nNo = itemlist.nStartIndex + i;
                    // On the first page every real entry moves up by one to leave room for the
                    // extra row. Example: three entries are numbered 1, 2 and 3 behind row 0,
                    // while on a page starting at 20 they are 20, 21 and 22.
                    if (itemlist.nStartIndex == 0) {
                        items.nNo++;
                    }
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%d]", items.nNo, items.strItemId, items.strItemName, items.nSubItemCnt));
                    items = null;
                }
                break;

            case 13:
                // Type 13 begins with a name string. It becomes '<name> Popular Artists' only on a
                // select (nSelectType 0), so other navigation keeps the current title, but the
                // string is skipped in either case.
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                if (itemlist.nSelectType == 0)
                    itemlist.strLeftTitle = String.format("%s Popular Artists", str.mReturnString);
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    // Type 13 entries are a 4-byte chart number, an id and a name.
                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 14:
                // Type 14 follows the same title rule with 'Popular Albums'. Its entries carry an
                // artwork byte, an optional URL, a chart number, an id, a name and a parent name.
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                if (itemlist.nSelectType == 0)
                    itemlist.strLeftTitle = String.format("%s Popular Albums", str.mReturnString);
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.btArtworkType = data[nPosIdx++];

                    if (items.btArtworkType == 1) {
                        str = CommandFormat.makeStringForBytes(data, nPosIdx);
                        items.strURL = str.mReturnString;
                        nPosIdx += str.mReturnStringBytesLength;
                    } else {
                        items.strURL = "";
                    }

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
                break;

            case 15: {
                // Type 15 follows the same title rule with 'Popular Tracks'. Its entries are chart
                // number, id, name and parent name.
                str = CommandFormat.makeStringForBytes(data, nPosIdx);
                if (itemlist.nSelectType == 0)
                    itemlist.strLeftTitle = String.format("%s Popular Tracks", str.mReturnString);
                nPosIdx += str.mReturnStringBytesLength;

                for (int i = 0; i < itemlist.nListCount && nPosIdx < data.length; i++) {
                    items = new SNP2_ITEM();
                    items.nNo = i;

                    items.nChartNo = CommandFormat.makeIntForBytes(data, nPosIdx, 4);
                    nPosIdx += 4;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemId = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    str = CommandFormat.makeStringForBytes(data, nPosIdx);
                    items.strParentItemName = str.mReturnString;
                    nPosIdx += str.mReturnStringBytesLength;

                    items.nNo = itemlist.nStartIndex + i;
                    itemlist.rows.add(items);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", items.nNo, items.strItemId, items.strItemName, items.strParentItemName));
                    items = null;
                }
            }
            break;
            // Other types add no rows and keep the header values already stored on the list.
            default:
                break;
        }
    }
	
	public void PlayMusicGuideTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO fInfo) throws Exception{
		// Starts playback from a music guide list for types 0x04, 0x0A and 0x0F. It sends the
		// current item index and the keep-play byte, then copies the reply's track data into
		// fInfo.
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		
		// send
		final byte[] id = CommandDefine.SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST_ITEM_SELECT;
		
		try{
			log.print("RhapsodyComm::PlayMusicGuideTrack()");
			pMain.m_Ret.clear();
			// socket
			m_nCommPort = 57041;
			socket = new Socket();
			if(!pMain.bIsOffSite){
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			ByteBuffer requestData = null;
			
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.strLeftTitle = " + list.strLeftTitle);
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.nCurrentItemIndex = " + list.nCurrentItemIndex);
			
			byte[] stringBtyes = CommandFormat.makeBytesForString(list.strGetItemId);
			int nCurrentIndex = list.nCurrentItemIndex;
			
			switch(list.btListType){
			// Type 0x04 sends no id: the type, a 4-byte index and the keep-play byte, 6 bytes in
			// all.
			case 0x04:
				requestData = ByteBuffer.allocate(1 + 4 + 1);
				requestData.put(list.btListType);
				// Item Index
				requestData.put(CommandFormat.makeBytesForInt(nCurrentIndex, 4));
				requestData.put(list.btkeepPlayType);
				break;
				
			// Type 0x0A also sends the title after the item id. Its size is 1 + id + title + 4 +
			// 1.
			case 0x0A:
				byte[] stringBtyes2 = CommandFormat.makeBytesForString(list.strLeftTitle);
				requestData = ByteBuffer.allocate(1 + stringBtyes.length + stringBtyes2.length + 4 + 1);
				requestData.put(list.btListType);
				requestData.put(stringBtyes);
				requestData.put(stringBtyes2);
				// Item Index
				requestData.put(CommandFormat.makeBytesForInt(nCurrentIndex, 4));
				requestData.put(list.btkeepPlayType);
				break;
				
			// Type 0x0F sends the item id but no title.
			case 0x0F:
				requestData = ByteBuffer.allocate(1 + stringBtyes.length + 4 + 1);
				requestData.put(list.btListType);
				requestData.put(stringBtyes);
				// Item Index
				requestData.put(CommandFormat.makeBytesForInt(nCurrentIndex, 4));
				requestData.put(list.btkeepPlayType);
				break;
			}
			// Any other list type leaves requestData null, so flip fails and nothing is sent.
			requestData.flip();
			
			// Command Packet
			CommandFormat.PacketFormat commandPacket = new CommandFormat.PacketFormat(id, requestData==null ? null : requestData.array());
			
			byte[] send_pkt_rhapsody = CommandFormat.RespnsePacketFormat(commandPacket);
			// OutputStream
			os = socket.getOutputStream();
			
			if(!pMain.bIsOffSite){
				os.write(send_pkt_rhapsody);
			}else{
				byte[] sendBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_pkt_rhapsody, send_pkt_rhapsody.length);
				os.write(sendBuf);
			}
			
			os.flush();
			
			// receive
			CommandFormat.PacketFormat requestPacketFormat = null;
			requestPacketFormat = snp_Recv_packet(socket, null);
			
			// parsing start
			log.print("RhapsodyComm::PlayMusicGuideTrack() parsing ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
            	getReturnError(requestPacketFormat.mArguments);
            }else{
            	if(requestPacketFormat.mArguments==null)throw new Exception("requestPacketFormat.mArguments == null");
            	
            	// TRACK_INFO
            	byte[] arguments = requestPacketFormat.mArguments;
            	if(arguments==null)throw new Exception("arguments == null");
            	// The 0x03 prefix is put as a one-element array, which writes the same single byte
            	// as a plain put.
            	final byte[] TYPE_TRACK_INFO = {(byte) 0x03};
            	
            	ByteBuffer trackData = ByteBuffer.allocate(1+arguments.length);
            	trackData.put(TYPE_TRACK_INFO);
            	trackData.put(arguments);
            	trackData.flip();
            	
            	// The parsed track is copied into fInfo, the caller's object; the temporary
            	// SNP2_TRACK_INFO is not kept.
            	new SNP2_TRACK_INFO(trackData.array()).Copy(fInfo);
    			
            	 // 가도 좋습니다.
    			bIsStop = false;
            }
			
		}catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}catch(Exception e){
			e.printStackTrace();
			log.e("RhapsodyComm::PlayMusicGuideTrack() Error :" + e);
			throw e;
		}finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::PlayMusicGuideTrack() - end"));
		}
	}
	
	// RHAPSODY - RADIO LIST
	public void GetRadioListInfo(SNP2_ITEM_LIST list) throws Exception{
		// Fills a radio list. Type 99 is the fixed radio menu built locally, type 3 sends the
		// paging values plus item id and title, and every other type sends the paging values only.
		// Replies are parsed by parsingRadioList.
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		
		// send
		final byte[] id = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST;
		
		try{
			log.print(String.format("RhapsodyComm::GetRadioListInfo()"));
			pMain.m_Ret.clear();
			// socket
			m_nCommPort = 57041;
			socket = new Socket();
			if(!pMain.bIsOffSite){
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			// Back navigation is applied before the list type is tested, so any type set by
			// setGobackData decides the branch.
			if(list.nSelectType == 1) list.setGobackData();
			
			ByteBuffer requestData = null;
			CommandFormat.PacketFormat packetFormat = null;
			
			log.print("RhapsodyComm::GetRadioListInfo() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::GetRadioListInfo() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::GetRadioListInfo() list.strLeftTitle = " + list.strLeftTitle);
			
			// Type 99 still needs a connected socket, because connect happens first, but nothing
			// is sent on it.
			if(list.btListType == 99){
				getRadioTopListInfo(list);
			}else{
				if(list.btListType == (byte) 0x03){
					byte[] stringBtyes = CommandFormat.makeBytesForString(list.strGetItemId);
					byte[] stringBtyes2 = CommandFormat.makeBytesForString(list.strLeftTitle);
					// The type 3 size is 1 + 4 + 4 + id + title, matching the five puts.
					requestData = ByteBuffer.allocate(1 + 4 + 4 + stringBtyes.length + stringBtyes2.length);
					requestData.put(list.btListType);
					// startIndex
					requestData.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					requestData.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
					requestData.put(stringBtyes);
					requestData.put(stringBtyes2);
				}else{
					// Other types send 9 bytes: type, start index and count.
					requestData = ByteBuffer.allocate(1 + 4 + 4);
					requestData.put(list.btListType);
					// startIndex
					requestData.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					requestData.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
				}
				requestData.flip();
				
				// Command Packet
				packetFormat = new CommandFormat.PacketFormat(id, requestData==null ? null : requestData.array());
				byte[] send_pkt_rhapsody = CommandFormat.RespnsePacketFormat(packetFormat);
				
				// OutputStream
				os = socket.getOutputStream();
				
				if(!pMain.bIsOffSite){
					os.write(send_pkt_rhapsody);
				}else{
					byte[] sendBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_pkt_rhapsody, send_pkt_rhapsody.length);
					os.write(sendBuf);
				}
				
				os.flush();
				
				// receive
				CommandFormat.PacketFormat requestPacketFormat = null;
				requestPacketFormat = snp_Recv_packet(socket, null);
				
				// parsing start
				log.print("RhapsodyComm::GetRadioListInfo() check ");
	            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
	            	getReturnError(requestPacketFormat.mArguments);
	            } else{
	            	if(requestPacketFormat.mArguments==null)throw new Exception("requestPacketFormat.mArguments == null");
	            	
	            	// RADIO LIST
	            	byte[] arguments = requestPacketFormat.mArguments;
	            	if(arguments==null)throw new Exception("arguments == null");
	            	
	            	log.print("RhapsodyComm::GetRadioListInfo() parsing ");
	            	parsingRadioList(arguments, list);
	            }
			}
			
			// bIsStop is cleared on both the local path and the network path, including after an
			// error reply.
			bIsStop = false;
			
		}catch(SocketTimeoutException e){
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}catch(Exception e){
			e.printStackTrace();
			log.e("RhapsodyComm::GetRadioListInfo() Error :" + e);
			throw e;
		}finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			SetSearchResult(list, "Napster"); 
			log.print(String.format("RhapsodyComm::GetRadioListInfo() - end"));
		}
	}
	
	private void parsingRadioList(byte[] arguments, SNP2_ITEM_LIST list){	
		// The header values are read into locals and then copied onto the list; the entry loop
		// uses the local count.
		int nTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		int nCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		int nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		int nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
		
		list.nListTotalCount = nTotalCount;
		list.nListCount = nCount;
		list.nStartIndex = nStartIndex;
		list.nListGetCount = nListGetCount;
		
		// The list type in list is replaced by the type from the reply, and that decides whether
		// a title string follows.
		list.btListType = arguments[16];
		
		int offset = 17;
		
		// Only type 3 carries the title string. It sets '<title> Stations' only on a select
		// (nSelectType 0), but is skipped in every case so the entries start after it. Example:
		// the title 'Jazz' gives 'Jazz Stations'.
		if(list.btListType == (byte) 0x03){
			// Title String			
			CommandFormat.ReturnString titleString = CommandFormat.makeStringForBytes(arguments, offset); // eString값 계산
			offset += titleString.mReturnStringBytesLength;
			if(list.nSelectType == 0) list.strLeftTitle = String.format("%s Stations", titleString.mReturnString);
		}
		
		// The loop reads exactly nCount id and name pairs with no end-of-data check, so the reply
		// must contain all of them.
		for(int i=0; i<nCount; i++){
			// RADIO DATA
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo = i;
			// Item Id String
			CommandFormat.ReturnString Id = CommandFormat.makeStringForBytes(arguments, offset); // eString값 계산
			offset += Id.mReturnStringBytesLength;
			item.strItemId = Id.mReturnString;
			
			// Item Name String
			CommandFormat.ReturnString Name = CommandFormat.makeStringForBytes(arguments, offset); // eString값 계산
			offset += Name.mReturnStringBytesLength;
			item.strItemName = Name.mReturnString;
			
			// nNo becomes the absolute position, start index plus i.
			item.nNo = list.nStartIndex + i;
			
			list.rows.add(item);
			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo,
					item.strItemId,
					item.strItemName));
		}
	}
	
	private void getRadioTopListInfo(SNP2_ITEM_LIST list){
		// Fixed three-entry radio menu with ids equal to names, numbered 0 to 2. It sets the title
		// and appends the rows.
		log.print("RhapsodyComm::getRadioTopListInfo()");
		
		String[] strItem = {"My Stations", "Top Stations", "Stations by Genre"};
		
		list.strLeftTitle = "Radio";
		for(int i=0; i<strItem.length; i++){
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo =i;
			item.strItemId = strItem[i];
			item.strItemName = strItem[i];
			list.rows.add(item);
			log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
		
		log.print("RhapsodyComm::getRadioTopListInfo() - end");
	}
	
	public void PlayRadioTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO fInfo) throws Exception{
		// Starts playback of a radio item. It sends the type, item id, title and keep-play byte,
		// then copies the reply's track data into fInfo.
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		
		// send
		final byte[] id = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_SELECT;
		
		try{
			log.print("RhapsodyComm::PlayRadioTrack()");
			pMain.m_Ret.clear();
			// socket
			m_nCommPort = 57041;
			socket = new Socket();
			if(!pMain.bIsOffSite){
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			ByteBuffer requestData = null;
			
			log.print("RhapsodyComm::PlayRadioTrack() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::PlayRadioTrack() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::PlayRadioTrack() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] stringBtyes = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] stringBtyes2 = CommandFormat.makeBytesForString(list.strLeftTitle);
			
			// The size 1 + id + title + 1 matches the four puts exactly.
			requestData = ByteBuffer.allocate(1 + stringBtyes.length + stringBtyes2.length + 1);
			requestData.put(list.btListType);
			requestData.put(stringBtyes);
			requestData.put(stringBtyes2);
			requestData.put(list.btkeepPlayType);

			requestData.flip();
			
			// Command Packet
			CommandFormat.PacketFormat commandPacket = new CommandFormat.PacketFormat(id, requestData==null ? null : requestData.array());
			
			byte[] send_pkt_rhapsody = CommandFormat.RespnsePacketFormat(commandPacket);
			// OutputStream
			os = socket.getOutputStream();
			
			if(!pMain.bIsOffSite){
				os.write(send_pkt_rhapsody);
			}else{
				byte[] sendBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_pkt_rhapsody, send_pkt_rhapsody.length);
				os.write(sendBuf);
			}
			
			os.flush();
			
			// receive
			CommandFormat.PacketFormat requestPacketFormat = null;
			requestPacketFormat = snp_Recv_packet(socket, null);
			
			// parsing start
			log.print("RhapsodyComm::PlayRadioTrack() parsing ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
            	getReturnError(requestPacketFormat.mArguments);
            }else{
            	if(requestPacketFormat.mArguments==null)throw new Exception("requestPacketFormat.mArguments == null");
            	
            	// TRACK_INFO
            	byte[] arguments = requestPacketFormat.mArguments;
            	if(arguments==null)throw new Exception("arguments == null");
            	final byte[] TYPE_TRACK_INFO = {(byte) 0x03};
            	
            	ByteBuffer trackData = ByteBuffer.allocate(1+arguments.length);
            	trackData.put(TYPE_TRACK_INFO);
            	trackData.put(arguments);
            	trackData.flip();
            	
            	new SNP2_TRACK_INFO(trackData.array()).Copy(fInfo);
    			
            	 // 가도 좋습니다.
    			bIsStop = false;
            }
			
		}catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}catch(Exception e){
			e.printStackTrace();
			log.e("RhapsodyComm::PlayRadioTrack() Error :" + e);
			throw e;
		}finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::PlayRadioTrack() - end"));
		}
	}
	
	
	/**
	 *  플레이 되고 있는 Radio List  덜었다 때었다 했을때 하는... 
	 */
 
	public void PlayRadioTrackHold(SNP2_ITEM_LIST list, SNP2_TRACK_INFO  item) throws Exception {
		// Hold version of PlayRadioTrack, sent with the radio hold command. Its layout differs
		// from PlayRadioTrack by one zero byte after the item id.
		bIsStop = false;
		Socket			socket 		 				= null;
		OutputStream	oStrm				 		= null;
		try {
			log.print("RhapsodyComm::PlayRadioTrackHold()");
			pMain.m_Ret.clear();
			
			m_nCommPort = 57041;
			socket		= new Socket();

			if(pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			byte[] bReq = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_HOLD;

			log.print("RhapsodyComm::PlayRadioTrackHold() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::PlayRadioTrackHold() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::PlayRadioTrackHold() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] strItemIdBuf 				= CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] strLeftTitleBuf 				= CommandFormat.makeBytesForString(list.strLeftTitle);
			
			// The size adds 1 after the id for that zero byte. Example: a 6-byte id and a 9-byte
			// title give 1 + 6 + 1 + 9 + 1 = 18 bytes.
			ByteBuffer arg = ByteBuffer.allocate( 	1 +								//btListType
													strItemIdBuf.length + 1 +		//strItemIdBuf
													strLeftTitleBuf.length +		//strLeftTitleBuf
													1								//keep(N)Play
													);					

			arg.put(list.btListType);
			arg.put(strItemIdBuf);					//You have to put a NULL character.
			arg.put((byte) 0);						//You have to put a NULL character.
			arg.put(strLeftTitleBuf);
			arg.put(list.btkeepPlayType);
			arg.flip();								//Before reading the ByteBuffer, flip() must be called.

			byte[] requestPacket = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bReq, arg == null ? null : arg.array()));				//Here, make form of final packet
			oStrm = socket.getOutputStream();
			
			//write value
			if(pMain.bIsOffSite == false)
				oStrm.write(requestPacket);
			else
				oStrm.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
			
			oStrm.flush();
			
			//Receive packet
			CommandFormat.PacketFormat requestPacketFormat	= snp_Recv_packet(socket, null);
			log.print("RhapsodyComm::PlayRadioTrackHold() parsing ");
			
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
			} else {
				if (requestPacketFormat.mArguments == null) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				
				byte[] mArguments = requestPacketFormat.mArguments;
				if (mArguments == null) {
					throw new Exception("arguments == null");
				}
				
		    	ByteBuffer arg1 = ByteBuffer.allocate( mArguments.length + 1 );
		    	
		    	arg1.put((byte) 3); //add id
		        arg1.put(mArguments);
		        arg1.flip();
				
				// The 0x03-prefixed payload becomes the track info that is copied into item.
				new SNP2_TRACK_INFO(arg1.array()).Copy(item);
				
				bIsStop = false;
			}

		} catch(SocketTimeoutException ex) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch(Exception ex) {
			log.e("RhapsodyComm::PlayRadioTrackHold() Error :" + ex);
			throw ex;
		} finally {
			if (oStrm != null) {
				oStrm.close();
			}
			if(socket != null) {
				socket.close();
			}
			nTimeout = 3000;
			log.print(String.format("AddToLibrary::PlayRadioTrackHold() - end"));
		}
	}
	
	public void RadioListHold(SNP2_ITEM_LIST list, byte btActionType) throws Exception {
		// Sends the radio hold command with an action type and only checks for an error reply.
		// Actions 1 and 2 send type, id and action; action 3 also appends the title.
		bIsStop = false;
		Socket			socket 		 				= null;
		OutputStream	oStrm				 		= null;
		try {
			log.print("RhapsodyComm::RadioListHold()");
			pMain.m_Ret.clear();
			
			m_nCommPort = 57041;
			socket		= new Socket();

			if(pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			byte[] bReq = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_HOLD;

			log.print("RhapsodyComm::RadioListHold() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::RadioListHold() btActionType = " + btActionType);
			log.print("RhapsodyComm::RadioListHold() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::RadioListHold() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] strItemIdBuf 				= CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] strLeftTitleBuf 				= CommandFormat.makeBytesForString(list.strLeftTitle);
			
			ByteBuffer arg = null;
			
			switch(btActionType) {
				case 1 :
				case 2 :
				
					arg = ByteBuffer.allocate( 	1 +								//1.RadioListType
												strItemIdBuf.length +			//2.strItemIdBuf
												1								//3.ActionType
												);

					arg.put(list.btListType);
					arg.put(strItemIdBuf);
					arg.put(btActionType);					//3.ActionType
					
					break;
					
				case 3 :
					arg = ByteBuffer.allocate( 	1 +										//1.RadioListType
												strItemIdBuf.length +					//2.strItemIdBuf
												1 +										//3.ActionType
												strLeftTitleBuf.length 					//4.strLeftTitleBuf
												);		
					arg.put(list.btListType);
					arg.put(strItemIdBuf);
					arg.put(btActionType);					//3.ActionType
					arg.put(strLeftTitleBuf);
					break;
					
				// Any other action leaves arg null, so flip fails before anything is sent.
				default:
					break;
			}

			arg.flip();								//Before reading the ByteBuffer, flip() must be called.

			byte[] requestPacket = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bReq, arg == null ? null : arg.array()));				//Here, make form of final packet
			oStrm = socket.getOutputStream();
			
			//write value
			if(pMain.bIsOffSite == false)
				oStrm.write(requestPacket);
			else
				oStrm.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
			
			oStrm.flush();
			
			//Receive packet
			CommandFormat.PacketFormat requestPacketFormat	= snp_Recv_packet(socket, null);
			log.print("RhapsodyComm::RadioListHold() parsing ");
			
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				// A non-error reply is taken as an acknowledgement, and its contents are not read.
				getReturnError(requestPacketFormat.mArguments);
				
			} 
			else {
				//ACK
				bIsStop = false;
			}

		} catch(SocketTimeoutException ex) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch(Exception ex) {
			log.e("RhapsodyComm::RadioListHold() Error :" + ex);
			throw ex;
		} finally {
			if (oStrm != null) {
				oStrm.close();
			}
			if(socket != null) {
				socket.close();
			}
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::RadioListHold() - end"));
		}
	}
	
	public void GetMyPlaylistsListInfo(SNP2_ITEM_LIST list) throws Exception {
		// Requests the user's playlists (type 0) or the entries of one playlist (type 1), and
		// parses the reply with parsingMyPlaylistsList.
		bIsStop = false;
		Socket			socket 		 				= null;
		OutputStream	oStrm				 		= null;
		try {
			log.print(String.format("RhapsodyComm::GetMyPlaylistsListInfo()"));
			pMain.m_Ret.clear();
			
			m_nCommPort = 57041;
			socket		= new Socket();
			
			if(pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			if (list.nSelectType == 1) {
				list.setGobackData();
			}
			
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] bReq = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST;
			
			ByteBuffer arg = null;
			
			switch(list.btListType) {
			
				case 0 : //LT0
					
					// Type 0 sends type, start index, count and a fixed trailing byte 1, 10 bytes
					// in all.
					arg = ByteBuffer.allocate( 	1 +								//btListType
												4 +								//nStartIndex
												4 +								//nListGetCount
												1
												);
									
					arg.put(list.btListType);
					arg.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));		//nStartIndex
					arg.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));	//nListGetCount
					arg.put((byte)1);
					
					break;
					
				case 1 : //LT1
					
					byte[] strItemIdBuf 		= CommandFormat.makeBytesForString(list.strGetItemId);
					byte[] strLeftTitleBuf 		= CommandFormat.makeBytesForString(list.strLeftTitle);
					
					// Type 1 sends type, start index, count, then the playlist's item id and its
					// title.
					arg = ByteBuffer.allocate( 	1 +								//btListType
												4 +								//nStartIndex
												4 +								//nListGetCount
												strItemIdBuf.length + 				//strGetItemId
												strLeftTitleBuf.length 				//strLeftTitle
												);
					
					arg.put(list.btListType);
					arg.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));				//nStartIndex
					arg.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));			//nListGetCount
					arg.put(strItemIdBuf);				//strGetItemId
					arg.put(strLeftTitleBuf);				//strLeftTitle
					
					break;
					
				default:
					// Other types leave arg null, so flip fails before sending.
					break;
			}
			
			arg.flip();								//Before reading the ByteBuffer, flip() must be called.


			byte[] requestPacket = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bReq, arg == null ? null : arg.array()));				//Here, make form of final packet
			oStrm = socket.getOutputStream();
			
			//write value
			if(pMain.bIsOffSite == false)
				oStrm.write(requestPacket);
			else
				oStrm.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
			
			oStrm.flush();
			
			//Receive packet
			CommandFormat.PacketFormat requestPacketFormat	= snp_Recv_packet(socket, null);
			
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() check ");
			
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
				
			} 
			else {
				if (requestPacketFormat.mArguments == null) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				else if (requestPacketFormat.mArguments != null) {
					byte[] mArguments = requestPacketFormat.mArguments;
					if (mArguments == null) {
						throw new Exception("arguments == null");
					}
					
					log.print("RhapsodyComm::GetMyPlaylistsListInfo() parsing ");
					
					// The parser replaces the paging fields, list type and possibly the title, and
					// appends the rows.
					parsingMyPlaylistsList(mArguments, list);

				}
		
				bIsStop = false;
			}

		} catch(SocketTimeoutException ex) {
			ex.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch(Exception ex) {
			ex.printStackTrace();
			log.e("RhapsodyComm::GetMyPlaylistsListInfo() Error :" + ex);
			throw ex;
		} finally {
			if (oStrm != null) {
				oStrm.close();
			}
			if(socket != null) {
				socket.close();
			}
			nTimeout = 3000;
			// The list is published in finally on every exit.
			SetSearchResult(list,"Rhapsody");
			log.print(String.format("RhapsodyComm::GetMyPlaylistsListInfo() - end"));
		}
	}
	
/**
 * Parses a playlists reply: the 17-byte header, per-type data, then an id and a name per entry,
 * plus a parent name for type 1. Type 0 may carry an alphabet index, which SetAlphaIndexData turns
 * into per-letter counts.
 */
private void parsingMyPlaylistsList(byte[] arguments, SNP2_ITEM_LIST list) {
		
		CommandFormat.ReturnString 	strReturn = null;
		int offset = 17, nCount = 0;
		
		list.nListTotalCount 	= CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount 		= CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex 		= CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount 		= CommandFormat.makeIntForBytes(arguments, 12, 4);
		list.btListType 		= arguments[16];	
		
		switch(list.btListType) {
			case 0 : //LT0
				
				// Type 0 has a flag byte at offset 17, and only flag 1 is followed by the alphabet
				// index.
				list.btAlphaIndexFlag	= arguments[offset];
				offset += 1;
				
				if (list.btAlphaIndexFlag == 0x01) {
					
					// The index is a 4-byte pair count followed by that many pairs, each a letter
					// string and a 4-byte position.
					nCount 					= CommandFormat.makeIntForBytes(arguments, offset, 4);		//nCount
					
					StringBuffer mlogtemp = new StringBuffer();
					Hashtable<String, Integer> alphaTable = new Hashtable<String, Integer>();
					
					offset += 4;

					for (int i = 0; i<nCount; i++) {
						strReturn 			= CommandFormat.makeStringForBytes(arguments, offset);
						String strAlphaVal 	= strReturn.mReturnString; 			//AlphaIndex 
						offset = offset + strReturn.mReturnStringBytesLength;
						int nPosition 		= CommandFormat.makeIntForBytes(arguments, offset, 4); 	//Position
						offset +=4 ;
						
						// A repeated letter keeps the last position read, because put replaces the
						// earlier value.
						alphaTable.put(strAlphaVal, nPosition);
						
						if (i ==0) 			mlogtemp.append("AlphaIndex Data: " + strAlphaVal + ":" + nPosition + " | ");
						else if ( i==(nCount-1)) 	mlogtemp.append(strAlphaVal + ":" +  nPosition);
						else					mlogtemp.append(strAlphaVal + ":" + nPosition + " | ");
						
					}
					
					log.print(String.format("[%s]", mlogtemp.toString()));
					
					SetAlphaIndexData(list, alphaTable);
					
				}
				break;
				
			case 1 : //LT1
				// Type 1 never carries an alphabet index. Its flag is forced to 0, and a title
				// string follows the header.
				list.btAlphaIndexFlag	= 0x00;		//alphaIndex flag : none

				strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
				list.strLeftTitle		= strReturn.mReturnString;	
				offset += strReturn.mReturnStringBytesLength;
				break;
		}
		
		// Entries are read nListCount times with no end-of-data check. Parent names are read only
		// for type 1, so the entry size differs by type. For any type other than 0 or 1 the
		// entries start right after the header.
		for (int i = 0; i < list.nListCount; i++) {

			SNP2_ITEM item 			= new SNP2_ITEM();
			item.nNo 				= i;
			
			strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
			item.strItemId 			= strReturn.mReturnString;	
			offset += strReturn.mReturnStringBytesLength;
			
			strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
			item.strItemName 		= strReturn.mReturnString;	
			offset += strReturn.mReturnStringBytesLength;
			
			if(list.btListType == 1) {		//Get Parent Name of ListType1
				strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
				item.strParentItemName 	= strReturn.mReturnString;	
				offset += strReturn.mReturnStringBytesLength;
			}

			//List number counted from the start index
			item.nNo 				= list.nStartIndex + i;

			// nNo has just been set to the absolute position, start index plus i.
			list.rows.add(item);

			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
		}
		
		//add Title

		if (list.nPageDetail == 212) {
			// When nPageDetail is 212 the title is replaced by a fixed prompt, overriding the
			// title parsed for type 1.
			list.strLeftTitle = "Select a playlist to add items";
		}
	}

    // Turns the per-character start offsets into per-character item counts
    private void SetAlphaIndexData(SNP2_ITEM_LIST list, Hashtable<String, Integer> arrCharitem)
    { // {{{
        // The previous index is cleared first, so the list ends up holding only values derived
        // from this reply.
        list.arrAlphaIndexCharsCnt.clear();

        // 전체 Indext의 리스트값
        String strAlphIndexChars[] =
                {"+", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
                        "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "*"};

        StringBuffer msgI1 = new StringBuffer();

        // First pass: one entry per key of the 29-key alphabet ('+', '#', A to Z, '*'), holding
        // the position the reply gave for that key.
        for(int i = 0; i < strAlphIndexChars.length; i++)
        { // for 1
            if(arrCharitem.containsKey(strAlphIndexChars[i]))
            { // if 1
                list.arrAlphaIndexCharsCnt.add(arrCharitem.get(strAlphIndexChars[i]));
            }
            else
            { // else - if 1
                // Missing character: take the offset of the next character that is present
                int nCopy = 0;

                // If no later key is present, the value stays 0. Example: with only A at 0 and C
                // at 7, key B gets 7 and every key after C gets 0.
                for(int j = i; j < strAlphIndexChars.length; j++)
                { // for 2
                    if(arrCharitem.containsKey(strAlphIndexChars[j]))
                    { // if 2
                        nCopy = arrCharitem.get(strAlphIndexChars[j]);
                        break;
                    }
                    // endif - if 2
                }

                list.arrAlphaIndexCharsCnt.add(nCopy);
            }
            // endif - if 1

            msgI1.append(strAlphIndexChars[i] + ":" +
                       list.arrAlphaIndexCharsCnt.get(i));
            if(i < strAlphIndexChars.length - 1)
            msgI1.append(" | ");
        }
        // endfor - for1

        log.print(String.format("[%s]", msgI1.toString()));

        StringBuffer msgI2 = new StringBuffer();

        // Second pass: positions become counts in place. Each count is the next key's position
        // minus the key's own position, and a negative result becomes 1. The last key gets 1 if
        // its position is non-zero, otherwise 0.
        for(int i = 0; i < list.arrAlphaIndexCharsCnt.size(); i++)
        { // for 3
            int nCntSub = 0;

            if(i == (list.arrAlphaIndexCharsCnt.size() -1))
            { // if 4
                if( list.arrAlphaIndexCharsCnt.get(i) == 0)
                {
                    nCntSub = 0;
                }
                else
                {
                    // 값이 있을 경우에만 체크
                    nCntSub = 1;
                }
            }
            else
            { // else - if 4
                // Example with A at 0, B at 5 and D at 9, all others absent. The positions are '+'
                // 0, '#' 0, A 0, B 5, C 9, D 9 and 0 from E on. The counts are 0, 0, A 5, B 4, C
                // 0, and D 1 because 0 - 9 is negative, then 0 for the rest.
                nCntSub = list.arrAlphaIndexCharsCnt.get(i + 1) - list.arrAlphaIndexCharsCnt.get(i);
                if(nCntSub < 0)
                {
                    nCntSub = 1;
                }
            }
            // endif - if 4

            list.arrAlphaIndexCharsCnt.set(i, nCntSub);
            msgI2.append(strAlphIndexChars[i] + ":" + nCntSub);
            if(i < list.arrAlphaIndexCharsCnt.size() -1)
            msgI2.append(" | ");
        }
        // endfor - for 3

        log.print(String.format("[%s]", msgI2.toString()));
        // A 1 is inserted at index 0. The list then has 30 entries, one more than the alphabet,
        // and each letter's count sits one position further on.
        list.arrAlphaIndexCharsCnt.add(0, 1);

    } // end function SetAlphaIndexData() // }}}

    public void PlayMyPlaylistsTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO msgTrackInfo)throws Exception
    {
       OutputStream os = null;
       Socket client = null;

       try
       { // {{{
           // Starts playback from a playlists list. It sends the type, item id, title, current
           // item index and keep-play byte, then copies the reply's track data into msgTrackInfo.
           bIsStop = false;

           log.print("RhapsodyComm::PlayMyPlaylistsTrack()");

           pMain.m_Ret.clear();
           m_nCommPort = 57041;

           client = new Socket();
           byte btPacketID[] = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_ITEM_SELECT;
       if(!pMain.bIsOffSite)
       { // if 1
           client.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
       } // endif - if 1
       else
       { // else - if 1
           client.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
       } // endif - else - if 1

         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.btListType = " + list.btListType);
         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.strGetItemId = " + list.strGetItemId);
         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.strLeftTitle = " + list.strLeftTitle);
         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.nCurrentItemIndex = " + list.nCurrentItemIndex);

         byte btListType = list.btListType;
         byte[] btGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
         byte[] btliLeftTitle = CommandFormat.makeBytesForString(list.strLeftTitle);
         int nCurrentItemIndex = list.nCurrentItemIndex;
         byte[] btNCurrentItemIndex = CommandFormat.makeBytesForInt(nCurrentItemIndex,4);

         byte btkeepPlayType = list.btkeepPlayType;

         // The size id + 1 + title + 4 + 1 matches the five puts. Example: a 6-byte id and a
         // 10-byte title give 22 bytes.
         ByteBuffer m_RequestPacket = ByteBuffer.allocate(btGetItemId.length + 1 + btliLeftTitle.length + 4 + 1);
         m_RequestPacket.put(btListType);
         m_RequestPacket.put(btGetItemId);
         m_RequestPacket.put(btliLeftTitle);
         m_RequestPacket.put(btNCurrentItemIndex);
         m_RequestPacket.put(btkeepPlayType);

         m_RequestPacket.flip();

       // Request
       CommandFormat.PacketFormat requestPacketFormat =
         new CommandFormat.PacketFormat(btPacketID, m_RequestPacket == null ? null : m_RequestPacket.array());

       byte[] requestBytesData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

           os = client.getOutputStream();
       if(!pMain.bIsOffSite)
       { // if 2
           os.write(requestBytesData);
       } // endif - if 2
       else
       { // else - if 2
        byte[] btoffsiteData_Send = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytesData, requestBytesData.length);
        os.write(btoffsiteData_Send);
       } // endif - else - if 2

           os.flush();
       //Response
       CommandFormat.PacketFormat responsePacketFormat = null;

       responsePacketFormat = snp_Recv_packet(client, null);

       log.print("RhapsodyComm::PlayMyPlaylistsTrack() parsing ");

   // On an error reply the method returns right after getReturnError, and finally still closes the
   // socket.
   if(Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
       { // if 3
           getReturnError(responsePacketFormat.mArguments);
           return;
       } // endif - if 3

   if((responsePacketFormat.mArguments == null) || responsePacketFormat.mArguments == null)
   throw new Exception("requestPacketFormat.mArguments == null");

   // Any non-error reply is treated as track data: 0x03 is put in front and the result is parsed
   // into a track.
   ByteBuffer bb = ByteBuffer.allocate(responsePacketFormat.mArguments.length + 1);
   bb.put((byte)3);
   bb.put(responsePacketFormat.mArguments);
   bb.flip();

   SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(bb.array());
   trackInfo.Copy(msgTrackInfo);

           bIsStop = false;
       }
       catch(SocketTimeoutException e)
       {
         throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
       }
       catch(Exception e)
       { // catch - exception
            e.printStackTrace();
            log.e("RhapsodyComm::PlayMyPlaylistsTrack() Error :" + e);

            throw e;
       } // end try - catch - exception
       finally
       { // finally
             if(os != null)
             os.close();

             if(client != null)
             client.close();
             nTimeout = 3000;
        log.print(String.format("RhapsodyComm::PlayMyPlaylistsTrack() - end"));
           } // end finally - finally
   } // end function PlayMyPlaylistsTrack() // }}}

	public void MyPlaylistsListHold(SNP2_ITEM_LIST list, byte btActionType, SNP2_TRACK_INFO msgTrackInfo)throws Exception
	{
	   OutputStream os = null;
	   Socket client = null;

	   try
	   { // {{{
	       // Sends a playlists hold action whose layout depends on list type and action: type 0
	       // with action 0 or 1, or type 1 with action 2. A now-playing reply is copied into
	       // msgTrackInfo; other non-error replies simply count as success.
	       bIsStop = false;

	       log.print("RhapsodyComm::MyPlaylistsListHold()");

	       pMain.m_Ret.clear();
	       m_nCommPort = 57041;

	       client = new Socket();
	       byte btPacketID[] = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_ITEM_HOLD;
		   if(!pMain.bIsOffSite)
		   { // if 1
		       client.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
		   } // endif - if 1
		   else
		   { // else - if 1
		       client.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
		   } // endif - else - if 1

	     log.print("RhapsodyComm::MyPlaylistsListHold() list.btListType = " + list.btListType);
	     log.print("RhapsodyComm::MyPlaylistsListHold() btActionType = " + btActionType);
	     log.print("RhapsodyComm::MyPlaylistsListHold() list.strPlaylistId = " + list.strPlaylistId);
	     log.print("RhapsodyComm::MyPlaylistsListHold() list.strGetItemId = " + list.strGetItemId);
	     log.print("RhapsodyComm::MyPlaylistsListHold() list.strLeftTitle = " + list.strLeftTitle);

	     ByteBuffer m_RequestPacket = null;

	     byte btListType = list.btListType;
	     byte btkeepPlayType = list.btkeepPlayType;
	     // The playlist id comes from strPlaylistId, a field separate from strGetItemId, which
	     // carries the item inside the playlist for action 2.
	     byte[] btPlaylistId = CommandFormat.makeBytesForString(list.strPlaylistId);
	     byte[] btGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
	     byte[] btliLeftTitle =null;
	     // ListType 에 따른 정보 처리
	     switch(btListType)
	     { // switch 1 - btListType
	      case 0: // 플레이리스트 목록 선택
	         switch(btActionType)
	         { // switch 2 - btActionType
	          case 0: // Play Now
					log.print("*--- Play Now");
					// Action 0 adds the title and the keep-play byte after the playlist id. The
					// size is playlist id + title + 3, for the type, action and keep-play bytes.
					btliLeftTitle = CommandFormat.makeBytesForString(list.strLeftTitle);
		            m_RequestPacket = ByteBuffer.allocate(btPlaylistId.length + btliLeftTitle.length + 3);
		            m_RequestPacket.put(btListType);
		            m_RequestPacket.put(btActionType);
		            m_RequestPacket.put(btPlaylistId);
		            m_RequestPacket.put(btliLeftTitle);
		            m_RequestPacket.put(btkeepPlayType);
		            break;

	          case 1: // Remove from library
					log.print("*--- Remove from library");
		            // Action 1 sends only the type, the action and the playlist id.
		            m_RequestPacket = ByteBuffer.allocate(btPlaylistId.length + 2);
		            m_RequestPacket.put(btListType);
		            m_RequestPacket.put(btActionType);
		            m_RequestPacket.put(btPlaylistId);
		            break;
	         } // endswitch 2 - btActionType
	         break;


	      case 1: // 플레이리스트 아이템 목록 선택
	         switch(btActionType)
	         { // switch 3 - btActionType
	          case 2: // remove from playlist
					log.print("*--- remove from playlist");

	            // Type 1 with action 2 sends the playlist id followed by the item id from
	            // strGetItemId.
	            m_RequestPacket = ByteBuffer.allocate(btPlaylistId.length + 2 + btGetItemId.length);
	            m_RequestPacket.put(btListType);
	            m_RequestPacket.put(btActionType);
	            m_RequestPacket.put(btPlaylistId);
	            m_RequestPacket.put(btGetItemId);
	            break;
	         } // endswitch 3 - btActionType
	         break;
	     } // endswitch 1 - btListType


	     // Any other combination of type and action leaves m_RequestPacket null, so flip fails
	     // before sending.
	     m_RequestPacket.flip();

	   // Request
	   CommandFormat.PacketFormat requestPacketFormat =
	     new CommandFormat.PacketFormat(btPacketID, m_RequestPacket == null ? null : m_RequestPacket.array());

	   byte[] requestBytesData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

	       os = client.getOutputStream();
	   if(!pMain.bIsOffSite)
	   { // if 2
	       os.write(requestBytesData);
	   } // endif - if 2
	   else
	   { // else - if 2
	    byte[] btoffsiteData_Send = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytesData, requestBytesData.length);
	    os.write(btoffsiteData_Send);
	   } // endif - else - if 2

	       os.flush();
	   //Response
	   CommandFormat.PacketFormat responsePacketFormat = null;

	   responsePacketFormat = snp_Recv_packet(client, null);

	   log.print("RhapsodyComm::MyPlaylistsListHold() parsing ");

		if(Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
		{ // if 3
		   getReturnError(responsePacketFormat.mArguments);
		  return;
		} // endif - if 3

	   // Track data is read only when the reply id is the now-playing track info; other replies
	   // leave msgTrackInfo untouched.
	   if(Arrays.equals(responsePacketFormat.mId,CommandDefine.SNP_RES_RHAPSODY_NOW_PLAYING_TRACK_INFO))
	   {
		   if((responsePacketFormat.mArguments == null) || responsePacketFormat.mArguments == null)
			   throw new Exception("requestPacketFormat.mArguments == null");

		    ByteBuffer bb = ByteBuffer.allocate(responsePacketFormat.mArguments.length + 1);

			bb.put((byte)3);
			bb.put(responsePacketFormat.mArguments);
			bb.flip();

			SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(bb.array());
			trackInfo.Copy(msgTrackInfo);
	   }

	       bIsStop = false;
	   }
	   catch(SocketTimeoutException e)
	   {
		     throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
	   }
	   catch(Exception e)
	   { // catch - exception
	        log.e("RhapsodyComm::MyPlaylistsListHold() Error :" + e);

	        throw e;
	   } // end try - catch - exception
	   finally
	   { // finally
	         if(os != null)
	         os.close();

	         if(client != null)
	         client.close();
	         nTimeout = 3000;
	       log.print(String.format("RhapsodyComm::MyPlaylistsListHold() - end"));
	       } // end finally - finally
	} // end function MyPlaylistsListHold() // }}}

	public void MyPlaylistCreatePlaylist(String strPlaylistName)throws Exception
	{
	   OutputStream os = null;
	   Socket client = null;

	   try
	   { // {{{
	       // Creates a playlist named strPlaylistName. The request is only the encoded name, and a
	       // non-error reply is taken as success without being read.
	       bIsStop = false;

	       log.print("RhapsodyComm::MyPlaylistCreatePlaylist()");

	       pMain.m_Ret.clear();
	       m_nCommPort = 57041;

	       client = new Socket();
	       byte btPacketID[] = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_CREATE_PLAYLIST;
		   if(!pMain.bIsOffSite)
		   { // if 1
		       client.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
		   } // endif - if 1
		   else
		   { // else - if 1
		       client.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
		   } // endif - else - if 1

	     log.print("RhapsodyComm::MyPlaylistCreatePlaylist() strPlaylistName = " + strPlaylistName);

		 byte[] btPlaylistName = CommandFormat.makeBytesForString(strPlaylistName);

         // The buffer holds exactly the encoded name, so the payload length equals that encoding's
         // length.
         ByteBuffer m_RequestPacket = ByteBuffer.allocate(btPlaylistName.length );
         m_RequestPacket.put(btPlaylistName);

         m_RequestPacket.flip();

	   // Request
	   CommandFormat.PacketFormat requestPacketFormat =
	     new CommandFormat.PacketFormat(btPacketID, m_RequestPacket == null ? null : m_RequestPacket.array());

	   byte[] requestBytesData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

	       os = client.getOutputStream();
	   if(!pMain.bIsOffSite)
	   { // if 2
	       os.write(requestBytesData);
	   } // endif - if 2
	   else
	   { // else - if 2
	    byte[] btoffsiteData_Send = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytesData, requestBytesData.length);
	    os.write(btoffsiteData_Send);
	   } // endif - else - if 2

	       os.flush();
	   //Response
	   CommandFormat.PacketFormat responsePacketFormat = null;

	   responsePacketFormat = snp_Recv_packet(client, null);

	   log.print("RhapsodyComm::MyPlaylistCreatePlaylist() parsing ");

if(Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
     { // if 3
         getReturnError(responsePacketFormat.mArguments);
         return;
     } // endif - if 3
	       bIsStop = false;
	   }
	   catch(SocketTimeoutException e)
	   {
		     throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
	   }
	   catch(Exception e)
	   { // catch - exception
	        log.e("RhapsodyComm::MyPlaylistCreatePlaylist() Error :" + e);

	        throw e;
	   } // end try - catch - exception
	   finally
	   { // finally
	         if(os != null)
	         os.close();

	         if(client != null)
	         client.close();
	         nTimeout = 3000;
	       log.print(String.format("RhapsodyComm::MyPlaylistCreatePlaylist() - end"));
	       } // end finally - finally
	} // end function MyPlaylistCreatePlaylist() // }}}
		
	public void MyPlaylistRemovePlaylist(String strPlaylistId) throws Exception {
		// Sends the playlist options command with a leading byte 1 followed by the playlist id,
		// and acts only on an error reply.
		bIsStop = false;
		
		OutputStream 	out         = null;
		Socket 			client_sock = null;

		try {

			log.print("RhapsodyComm::MyPlaylistRemovePlaylist()");
			
			pMain.m_Ret.clear();

			m_nCommPort = 57041;

			client_sock = new Socket();
			byte[] requestPacketData 					= null;
			CommandFormat.PacketFormat requestPacketFormat = null;

			if(pMain.bIsOffSite == false)				
				client_sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else		
				client_sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			log.print("RhapsodyComm::MyPlaylistRemovePlaylist() strPlaylistId = " + strPlaylistId);

			byte[] strPlaylistIdBytes = CommandFormat.makeBytesForString(strPlaylistId);
			// The size is the id plus one byte for the leading 1.
			ByteBuffer buffer = ByteBuffer.allocate(strPlaylistIdBytes.length + 1);
			buffer.put((byte)1);
			buffer.put(strPlaylistIdBytes);		
		    buffer.flip();		

		    requestPacketFormat = new CommandFormat.PacketFormat(CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_OPTIONS,
		    		buffer == null ? null : buffer.array());
		    
			// Set REQUEST Packet
			requestPacketData = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            
			out = client_sock.getOutputStream();

			if(pMain.bIsOffSite == false)
			{
				out.write(requestPacketData);
			}
			else
			{					
				byte[] offSitePocket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacketData, requestPacketData.length);
				out.write(offSitePocket);
			}

			out.flush();

			// Receive RESPONSE of the command.
			
			CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(client_sock, null);

			// Parsing

			byte[] arguments = responsePacketFormat.mArguments;
						
			log.print("RhapsodyComm::MyPlaylistRemovePlaylist() parsing ");				
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
			{
				// The arguments of an error reply are passed on; for a non-error reply they are
				// never read.
				getReturnError(arguments);
			}
			else
			{
				bIsStop = false;
				return;
			}

		}
		catch (SocketTimeoutException e)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("RhapsodyComm::MyPlaylistRemovePlaylist() Error :" + e);
			throw e;
		}
		finally
		{
			if (out != null) {
				out.close();
			}

			if (client_sock != null) {
				client_sock.close();
			}

			nTimeout = 3000;

			log.print(String.format("RhapsodyComm::MyPlaylistRemovePlaylist() - end"));
		}
        
	}

	public void GetMyLibraryListInfo(SNP2_ITEM_LIST oCont) throws Exception {
    	// Fills a 'my library' list. Type 99 is the fixed menu built locally. Types 0 to 4 send a
    	// library list request parsed by parsingMyLibraryList, and types 5 and 6 throw.
    	bIsStop = false;

    	Socket client_sock = null;
    	OutputStream out = null;


		try {
			log.print(String.format("RhapsodyComm::GetMyLibraryListInfo()"));
			
			pMain.m_Ret.clear();

			m_nCommPort = 57041;

			client_sock = new Socket();
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] requestPacketData = null;
			CommandFormat.PacketFormat requestPacketFormat = null;

			if(pMain.bIsOffSite == false)				
				client_sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else		
				client_sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			// Send COMMAND.

			if(oCont.nSelectType == 1)
			{
				oCont.setGobackData();
			}
			
			log.print("RhapsodyComm::GetMyLibraryListInfo() list.btListType = " + oCont.btListType);
			log.print("RhapsodyComm::GetMyLibraryListInfo() list.strGetItemId = " + oCont.strGetItemId);
			log.print("RhapsodyComm::GetMyLibraryListInfo() list.strLeftTitle = " + oCont.strLeftTitle);
			
			// List type 99 is the fixed top-level menu, built locally
			if (oCont.btListType != 99) {
				byte[] strItemIdBytes = CommandFormat.makeBytesForString(oCont.strGetItemId);
				byte[] strLeftTitleBytes = CommandFormat.makeBytesForString(oCont.strLeftTitle);
				ByteBuffer buffer = null;
				
				switch(oCont.btListType) {
				// Types 0, 3 and 4 send type, start index, count and a trailing byte 1, exactly 10
				// bytes.
				case 0:
				case 3:
				case 4:
					buffer = ByteBuffer.allocate(10); 
					buffer.put(oCont.btListType);	// get list type for parent
					buffer.put(CommandFormat.makeBytesForInt(oCont.nStartIndex, 4));		//	startIndex	4byte
					buffer.put(CommandFormat.makeBytesForInt(oCont.nListGetCount, 4));			//	length		4byte
					buffer.put((byte)1);
					break;
				// Type 1 adds the item id and the title after the same 10 bytes.
				case 1:
					buffer = ByteBuffer.allocate(10 + strItemIdBytes.length + strLeftTitleBytes.length); 
					buffer.put(oCont.btListType);	// get list type for parent
					buffer.put(CommandFormat.makeBytesForInt(oCont.nStartIndex, 4));		//	startIndex	4byte
					buffer.put(CommandFormat.makeBytesForInt(oCont.nListGetCount, 4));			//	length		4byte
					buffer.put((byte)1);
					buffer.put(strItemIdBytes);
					buffer.put(strLeftTitleBytes);
					break;
				// Type 2 has no trailing 1 byte: 9 bytes, then the item id and the title.
				case 2:
					buffer = ByteBuffer.allocate(9 + strItemIdBytes.length + strLeftTitleBytes.length); 
					buffer.put(oCont.btListType);	// get list type for parent
					buffer.put(CommandFormat.makeBytesForInt(oCont.nStartIndex, 4));		//	startIndex	4byte
					buffer.put(CommandFormat.makeBytesForInt(oCont.nListGetCount, 4));			//	length		4byte
					buffer.put(strItemIdBytes);
					buffer.put(strLeftTitleBytes);
					break;
				// Types 5 and 6 throw before sending; the messages name the playlists and radio
				// commands as the ones to use instead.
				case 5:
					throw new Exception("Use SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST");
				case 6:
					throw new Exception("Use SNP_REQ_RHAPSODY_RADIO_LIST");
				// Other types set buffer to null, and flip then fails before sending.
				default:
					buffer = null;
					break;
				}
			    buffer.flip();		
				
				requestPacketFormat = new CommandFormat.PacketFormat(CommandDefine.SNP_REQ_RHAPSODY_MY_LIBRARY_LIST,
						buffer == null ? null : buffer.array());

				// Set REQUEST Packet
				requestPacketData = CommandFormat.RespnsePacketFormat(requestPacketFormat);
	            
				out = client_sock.getOutputStream();

				if(pMain.bIsOffSite == false)
				{
					out.write(requestPacketData);
				}
				else
				{					
					byte[] offSitePocket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacketData, requestPacketData.length);
					out.write(offSitePocket);
				}

				out.flush();

				// Receive RESPONSE of the command.
				
				responsePacketFormat = snp_Recv_packet(client_sock, null);

				// Parsing

				log.print("RhapsodyComm::GetMyLibraryListInfo() check ");				
				if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))					
				{
					getReturnError(responsePacketFormat.mArguments);
					// On an error reply the return goes through finally, which still closes the
					// socket and publishes the list.
					return;
				}

				if(responsePacketFormat.mArguments ==null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = responsePacketFormat.mArguments;
				if(arguments == null)
					throw new Exception("arguments == null");

				log.print("RhapsodyComm::GetMyLibraryListInfo() parsing ");					
				// The parser's titles depend on strSearchKeyword, so a non-empty keyword left on
				// the list makes this plain listing show search-result titles.
				parsingMyLibraryList(arguments, oCont);
			}else{
				getMyLibraryTopListInfo(oCont);
			}
			bIsStop = false;
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.e("RhapsodyComm::GetMyLibraryListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if (out != null) {
				out.close();
			}

			if (client_sock != null) {
				client_sock.close();
			}

			nTimeout = 3000;
			SetSearchResult(oCont, "Napster");
			log.print(String.format("RhapsodyComm::GetRadioListInfo() - end"));
		}
    }
	
	/**
	 * Fixed five-entry library menu with ids equal to names, numbered 0 to 4.
	 */
	private void getMyLibraryTopListInfo(SNP2_ITEM_LIST oCont) {
		log.print("RhapsodyComm::getMyLibraryTopListInfo()");
		String[] arrTopMenus = {"My Artists", "My Albums", "My Tracks", "My Playlists", "My Stations"};
		oCont.strLeftTitle = "My Library";
		for(int i=0; i<arrTopMenus.length; i++)
		{
			SNP2_ITEM prow = new SNP2_ITEM();
			prow.nNo = i;
			prow.strItemId = arrTopMenus[i];
			prow.strItemName = arrTopMenus[i];
			oCont.rows.add(prow);
			log.print(String.format("No : %d, [%s]", oCont.rows.get(i).nNo, oCont.rows.get(i).strItemName));
		}
		log.print("RhapsodyComm::getMyLibraryTopListInfo() - end");
			
	}
	
    
	/**
	 * Parses library list replies for both GetMyLibraryListInfo and GetSearchMyLibraryListInfo.
	 * The reply holds 16 bytes of counts, then the list type and alphabet flag bytes, an optional
	 * alphabet index and per-type data. Titles depend on whether strSearchKeyword is empty, so
	 * that field must not be null.
	 */
	private void parsingMyLibraryList(final byte[] byteData, SNP2_ITEM_LIST pList) {

		int nDataOffset = 0;

		//get total list Count
		pList.nListTotalCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		// The four header counts are read in the fixed order total, page count, start index and
		// requested count, 4 bytes each.
		nDataOffset += 4;
		
		
		pList.nListCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;

		pList.nStartIndex = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;
		
      
		pList.nListGetCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;

		// List Type
		pList.btListType = byteData[nDataOffset];
		// The reply's list type replaces the list's own and selects the case below.
		nDataOffset++;
		
		// AlphaIndex: 1 = Able, this byte data exists
		pList.btAlphaIndexFlag = byteData[nDataOffset];
		// Unlike the other parsers, this flag byte is always present, at offset 17, so any data
		// after it starts at 18.
		nDataOffset++;
		
		// The alphabet index is read only when the flag is 1 and the type is not 2. A type 2 reply
		// with flag 1 has its data read straight after the flag.
		if(pList.btListType != 2 && pList.btAlphaIndexFlag == 1)
		{
			// AlphaIndex Count
			int nAlphaIndexCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
			// The layout is a 4-byte pair count, then pairs of a letter string and a 4-byte
			// position, which are handed to SetAlphaIndexData.
			nDataOffset += 4;

			StringBuffer sb = new StringBuffer();
			
			Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
			
			for (int i = 0; i < nAlphaIndexCount; i++) {
				// AlphaIndex
				CommandFormat.ReturnString alphaIndex = CommandFormat.makeStringForBytes(byteData, nDataOffset);
				String alphaIndexStr = alphaIndex.mReturnString;
				nDataOffset += alphaIndex.mReturnStringBytesLength;
				
				int offset = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
				nDataOffset += 4;
				
				ht.put(alphaIndexStr, offset);
				
				if(i==0)
					sb.append("AlphaIndex Data: " + alphaIndexStr +":"+offset+" | ");
				else if(i==nAlphaIndexCount-1)
					sb.append(alphaIndexStr +":"+offset);
				else
					sb.append(alphaIndexStr +":"+offset+" | ");
			}
			
			log.print(String.format("[%s]", sb.toString()));
			
			SetAlphaIndexData(pList, ht);
		}
		
		switch (pList.btListType) {
		// Type 0 entries are artist id and name pairs. The title is 'My Artists', or a
		// search-results title when a keyword is set.
		case 0: {
			// Left Top Lable HEADER will be "My Artists" for list view
			if (pList.strSearchKeyword.length() == 0) {
				pList.strLeftTitle = "My Artists";
			} else {
				pList.strLeftTitle = "Artist" + "\n" + "Search Results";
			}

			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;

                CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = strReturnString.mReturnString;
                nDataOffset += strReturnString.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString2 = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= strReturnString2.mReturnString;
                nDataOffset += strReturnString2.mReturnStringBytesLength;
                
                pItem.nNo = pList.nStartIndex + i;

				pList.rows.add(pItem);
				log.print(String.format(
						"%d, Item Id : [%s], [%s]",
						pItem.nNo,
						pItem.strItemId, pItem.strItemName));
			}
		}
			break;
		// Type 1 stores the artist's id and name on the list before the entries. The name is the
		// title unless this is a search.
		case 1: {
			// ARTIST LIST
			// Artist ID
			CommandFormat.ReturnString strReturnString1 = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			pList.strArtistId = strReturnString1.mReturnString;
			nDataOffset += strReturnString1.mReturnStringBytesLength;
			
			// Artist Name
			CommandFormat.ReturnString strReturnString2 = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			pList.strArtistName = strReturnString2.mReturnString;
			nDataOffset += strReturnString2.mReturnStringBytesLength;
			
			// Left Top Lable HEADER will Artist Name for list view
			if (pList.strSearchKeyword.length() == 0) {
				pList.strLeftTitle = strReturnString2.mReturnString;
			} else {
				pList.strLeftTitle = "Album" + "\n" + "Search Results";
			}

			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;

                // Each type 1 entry has an artwork byte, a URL only when that byte is 1, then an
                // id and a name.
                pItem.btArtworkType = byteData[nDataOffset];
                nDataOffset += 1;

                if(pItem.btArtworkType == 1)
                {
                    CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                    pItem.strURL = strReturnString.mReturnString;
                    nDataOffset += strReturnString.mReturnStringBytesLength;
                }
                else
                {
                    pItem.strURL = "";
                }
                
                CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = strReturnString.mReturnString;
                nDataOffset += strReturnString.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString3 = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= strReturnString3.mReturnString;
                nDataOffset += strReturnString3.mReturnStringBytesLength;
                
                pItem.nNo = pList.nStartIndex + i;

				pList.rows.add(pItem);
				log.print(String.format(
						"%d, Item Id : [%s], [%s]",
						pItem.nNo,
						pItem.strItemId, pItem.strItemName));
			}
		}
			break;
			
		// Type 2 carries an album-level artwork flag and optional URL, the album id and name, then
		// entries of id, name, parent id and parent name.
		case 2: {
			// ALBUM LIST
			// Album Artwork Type
			int nAlbumArtworkType = byteData[nDataOffset];
			nDataOffset += 1;

			// Album Artwork URL
			if (nAlbumArtworkType == 0x01) // CASE: URL Type
			{
				CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes (byteData, nDataOffset);
				pList.strArtworkURL  = strReturnString.mReturnString;
				nDataOffset += strReturnString.mReturnStringBytesLength;
			} else {
				pList.strArtworkURL = "";
			}
			log.print("Album URL = " + pList.strArtworkURL);
			
			// Album ID
			CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			// The album id is read only to advance the offset; it is not stored.
			nDataOffset += strReturnString.mReturnStringBytesLength;
			
			// Album Name
			CommandFormat.ReturnString strReturnString2 = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			nDataOffset += strReturnString2.mReturnStringBytesLength;

			// Left Top Lable HEADER will be Album Name for list view
			if (pList.strSearchKeyword.length() == 0) {
				// The album name becomes the title unless a search keyword is set.
				pList.strLeftTitle = strReturnString2.mReturnString;
			} else {
				pList.strLeftTitle = "Track" + "\n" + "Search Results";
			}

			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;

                CommandFormat.ReturnString strReturnString_ITEM = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = strReturnString_ITEM.mReturnString;
                nDataOffset += strReturnString_ITEM.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_ITEMNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= strReturnString_ITEMNAME.mReturnString;
                nDataOffset += strReturnString_ITEMNAME.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTID = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemId = strReturnString_PARENTID.mReturnString;
                nDataOffset += strReturnString_PARENTID.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemName= strReturnString_PARENTNAME.mReturnString;
                nDataOffset += strReturnString_PARENTNAME.mReturnStringBytesLength;
                
                pItem.nNo = pList.nStartIndex + i;

				pList.rows.add(pItem);
				log.print(String.format(
						"%d, Item Id : [%s], [%s][%s]",
						pItem.nNo,
						pItem.strItemId, pItem.strItemName, pItem.strParentItemName));
			}
		}
			break;
		// Types 3 and 4 share an entry layout of artwork byte, optional URL, id, name, parent id
		// and parent name, and differ only in their titles.
		case 3: {
			// Left Top Lable HEADER will be "My Albums" for list view
			if (pList.strSearchKeyword.length() == 0) {
				pList.strLeftTitle = "My Albums";
			} else {
				pList.strLeftTitle = "Album Search Results";
			}

			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;
				
				pItem.btArtworkType =  byteData[nDataOffset];
                nDataOffset += 1;
                
                if(pItem.btArtworkType == 1)
                {
                    CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                    pItem.strURL = strReturnString.mReturnString;
                    nDataOffset += strReturnString.mReturnStringBytesLength;
                }
                else
                    pItem.strURL = "";
                
                CommandFormat.ReturnString strReturnString_ITEM = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = strReturnString_ITEM.mReturnString;
                nDataOffset += strReturnString_ITEM.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_ITEMNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= strReturnString_ITEMNAME.mReturnString;
                nDataOffset += strReturnString_ITEMNAME.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTID = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemId = strReturnString_PARENTID.mReturnString;
                nDataOffset += strReturnString_PARENTID.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemName= strReturnString_PARENTNAME.mReturnString;
                nDataOffset += strReturnString_PARENTNAME.mReturnStringBytesLength;
                
                pItem.nNo = pList.nStartIndex + i;

				pList.rows.add(pItem);
				log.print(String.format(
						"%d, Item Id : [%s], [%s][%s]",
						pItem.nNo,
						pItem.strItemId, pItem.strItemName,pItem.strParentItemName ));
			}
		}
			break;
		case 4: {
			// TRACK LIST
			// Left Top Lable HEADER will be "My Tracks" for list view
			if (pList.strSearchKeyword.length() == 0) {
				pList.strLeftTitle = "My Tracks";
			} else {
				pList.strLeftTitle = "Track Search Results";
			}

			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;
				
				pItem.btArtworkType =  byteData[nDataOffset];
                nDataOffset += 1;
                
                if(pItem.btArtworkType == 1)
                {
                    CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                    pItem.strURL = strReturnString.mReturnString;
                    nDataOffset += strReturnString.mReturnStringBytesLength;
                }
                else
                    pItem.strURL = "";
                
                CommandFormat.ReturnString strReturnString_ITEM = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = strReturnString_ITEM.mReturnString;
                nDataOffset += strReturnString_ITEM.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_ITEMNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= strReturnString_ITEMNAME.mReturnString;
                nDataOffset += strReturnString_ITEMNAME.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTID = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemId = strReturnString_PARENTID.mReturnString;
                nDataOffset += strReturnString_PARENTID.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemName= strReturnString_PARENTNAME.mReturnString;
                nDataOffset += strReturnString_PARENTNAME.mReturnStringBytesLength;
                
                pItem.nNo = pList.nStartIndex + i;

				pList.rows.add(pItem);
				log.print(String.format(
						"%d, Item Id : [%s], [%s][%s]",
						pItem.nNo,
						pItem.strItemId, pItem.strItemName,pItem.strParentItemName ));
			}
		}
			break;
		}
	}
	
	public void PlayMyLibraryTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO pTrackInfo)  throws Exception
	{
		
		// Starts playback from a library list of type 2 or 4. It sends the current item index and
		// the keep-play byte, then copies the reply's track data into pTrackInfo.
		bIsStop = false;
		Socket socket = null;
		OutputStream out = null;
		CommandFormat.PacketFormat requestPacketFormat = null;
		byte[] requestByteData;
		try {
			log.print("RhapsodyComm::PlayMyLibraryTrack()");
			// data clear
			pMain.m_Ret.clear();

			m_nCommPort = 57041;
			
			
			socket = new Socket(); 
			if(pMain.bIsOffSite == false)
	             socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000); 
			else
	             socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			byte mId[] = CommandDefine.SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_ITEM_SELECT;
			ByteBuffer arguments = null;
            
			log.print("RhapsodyComm::PlayMyLibraryTrack() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::PlayMyLibraryTrack() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::PlayMyLibraryTrack() list.nCurrentItemIndex = " + list.nCurrentItemIndex);
            
            // nCurrentItemIndex is sent as the 4-byte index for both supported types.
            int nParentListIndex =  list.nCurrentItemIndex;
            switch(list.btListType)
            {
            // Type 2 sends the type, item id, 4-byte index and keep-play byte, for a size of 1 +
            // id + 4 + 1.
            case 2: {

                byte itemIdBytes[] = 
                        CommandFormat.makeBytesForString(list.strGetItemId);
                int nSize = 1 + itemIdBytes.length + 4 + 1;

                arguments = ByteBuffer.allocate(nSize);

                arguments.put(list.btListType);
                arguments.put(itemIdBytes);
                arguments.put(CommandFormat.makeBytesForInt(nParentListIndex,
                        4));
                arguments.put(list.btkeepPlayType);
                break;
            }
            // Type 4 sends no id: the type, the index and the keep-play byte, 6 bytes.
            case 4: {
                int nSize = 6;

                arguments = ByteBuffer.allocate(nSize);

                arguments.put(list.btListType);
                arguments.put(CommandFormat.makeBytesForInt(nParentListIndex, 4));
                arguments.put(list.btkeepPlayType);
                break;
            }
            }
            ((Buffer) arguments).flip();
            
			// The flip above is called through the Buffer type, which binds it to Buffer's own
			// flip rather than to a ByteBuffer override. For any type other than 2 or 4, arguments
			// is null and that flip fails before sending.
			requestPacketFormat = new CommandFormat.PacketFormat(mId,
					arguments == null ? null : arguments.array());

			requestByteData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

			out = socket.getOutputStream();
			if(pMain.bIsOffSite == false)
			{
				out.write(requestByteData);
			}
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestByteData, requestByteData.length));
			
            out.flush();

			requestPacketFormat = snp_Recv_packet(socket, null);
            
			log.print("RhapsodyComm::PlayMyLibraryTrack() parsing ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);//error parsing
			} else {
				if(requestPacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				if(requestPacketFormat.mArguments == null)
					throw new Exception("arguments == null");

				//Recv Data Parsing
				ByteBuffer arg = ByteBuffer.allocate(1 + requestPacketFormat.mArguments.length);
				// The payload is given the 0x03 prefix; a 30-byte payload gives 31 bytes.
				arg.put((byte)0x03);
				arg.put(requestPacketFormat.mArguments);
				((Buffer) arg).flip();
				SNP2_TRACK_INFO result = new SNP2_TRACK_INFO(arg.array());
				result.Copy(pTrackInfo);
                bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			e.printStackTrace();
			log.e("RhapsodyComm::PlayMyLibraryTrack() Error :" + e);
			throw e;
		} finally {
			if (out != null) out.close();
			if (socket != null) socket.close();
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::PlayMyLibraryTrack() - end"));
		}
	}

	public void MyLibraryListHold(final SNP2_ITEM_LIST plist, final byte v,
			SNP2_TRACK_INFO Ret_Info) throws Exception
	{

		// Sends a library hold action v, with a layout chosen by list type. A now-playing reply is
		// copied into Ret_Info; other non-error replies only count as success.
		bIsStop = false;

		Socket socket = null;
		OutputStream out = null;

		try
		{
			log.print("RhapsodyComm::MyLibraryListHold()");

			pMain.m_Ret.clear();
			m_nCommPort = 57041;
			socket = new Socket();

			if (pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);

			byte[] strCommand = CommandDefine.SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_ITEM_HOLD;
			ByteBuffer SNPBuf = null;

			log.print("RhapsodyComm::MyLibraryListHold() list.btListType = "
					+ plist.btListType);
			log.print("RhapsodyComm::MyLibraryListHold() btActionType = " + v);
			log.print("RhapsodyComm::MyLibraryListHold() list.strGetItemId = "
					+ plist.strGetItemId);
			log.print("RhapsodyComm::MyLibraryListHold() list.strLeftTitle = "
					+ plist.strLeftTitle);
			log.print("RhapsodyComm::MyLibraryListHold() list.nCurrentItemIndex = "
					+ plist.nCurrentItemIndex);

			byte[] getID = CommandFormat.makeBytesForString(plist.strGetItemId);
			byte[] str = CommandFormat.makeBytesForString(plist.strLeftTitle);
			// The title and the current index are read for every call, but each layout below uses
			// at most one of them.
			int index = plist.nCurrentItemIndex;

			// action 0 = play now, 1 = remove from library
			switch (plist.btListType)
			{
				// Types 0, 1 and 3 share a layout: type, action, id and title, plus the keep-play
				// byte only for action 0.
				case 0:
					switch (v)
					{
						case 0:
							log.print("*--- Play Now");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length + 1);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							break;
					}
					break;
				// Type 2 sends a 4-byte current item index instead of the title, again with the
				// keep-play byte only for action 0.
				case 2:
					switch (v)
					{
						case 0:

							log.print("*--- Play Now");
							SNPBuf = ByteBuffer.allocate(getID.length + 2 + 4
									+ 1);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(CommandFormat.makeBytesForInt(index, 4));
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2 + 4);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(CommandFormat.makeBytesForInt(index, 4));
							break;
					}
					break;
				// Type 4 play sends no id (type, action, index and keep-play, 7 bytes); type 4
				// remove sends type, action and id with no index.
				case 4:
					switch (v)
					{
						case 0:
							log.print("*--- Play Now");
							SNPBuf = ByteBuffer.allocate(7);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(CommandFormat.makeBytesForInt(index, 4));
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							break;
					}
					break;
				case 3:
				case 1:
					switch (v)
					{
						case 0:
							log.print("*--- Play Now");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length + 1);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							break;
					}
					break;
			}
			((Buffer) SNPBuf).flip();

			// Actions other than 0 and 1, and list types other than 0 to 4, leave SNPBuf null, so
			// the flip above fails before sending.
			CommandFormat.PacketFormat pPacketSetFormat = new CommandFormat.PacketFormat(
					strCommand, SNPBuf == null ? null : SNPBuf.array());

			byte[] Request = CommandFormat
					.RespnsePacketFormat(pPacketSetFormat);

			out = socket.getOutputStream();

			if (pMain.bIsOffSite == false)
				out.write(Request);
			else
			{
				byte[] RequestOff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, Request, Request.length);
				out.write(RequestOff);
			}

			out.flush();

			CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(
					socket, null);

			log.print("RhapsodyComm::MyLibraryListHold() parsing ");
			// arguments is read before the error check, and it is used only in the now-playing
			// branch.
			byte[] arguments = responsePacketFormat.mArguments;
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId))
			{
				getReturnError(responsePacketFormat.mArguments);
			}
			else
			{
				// Only a now-playing reply carries track data; it is prefixed with 3 and copied
				// into Ret_Info.
				if (Arrays.equals(responsePacketFormat.mId,
						CommandDefine.SNP_RES_RHAPSODY_NOW_PLAYING_TRACK_INFO))
				{
					if (responsePacketFormat.mArguments == null)
						throw new Exception("requestPacketFormat.mArguments == null");
					if (arguments == null)
						throw new Exception("arguments == null");

					ByteBuffer byteBuffer = ByteBuffer
							.allocate(arguments.length + 1);
					byteBuffer.put((byte) 3);
					byteBuffer.put(arguments);
					((Buffer) byteBuffer).flip();
					new SNP2_TRACK_INFO(byteBuffer.array()).Copy(Ret_Info);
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
			log.e("RhapsodyComm::MyLibraryListHold() Error :"
					+ e.toString());
			throw e;
		}
		finally
		{
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			log.print(String
					.format("RhapsodyComm::MyLibraryListHold() - end"));
		}
	}

	public void GetSearchMyLibraryListInfo(SNP2_ITEM_LIST plist)
			throws Exception
	{
		// Searches the library for strSearchKeyword and parses the reply with
		// parsingMyLibraryList. That parser switches to search-results titles whenever the keyword
		// is non-empty.
		bIsStop = false;
		Socket socket = null;
		OutputStream out = null;
		log.print(String
				.format("RhapsodyComm::GetSearchMyLibraryListInfo()"));
		try
		{
			pMain.m_Ret.clear();
			m_nCommPort = 57041;
			socket = new Socket();

			if (pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);

			// Back navigation is applied before the keyword, id and title are encoded.
			if (plist.nSelectType == 1)
				plist.setGobackData();

			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.btListType = "
					+ plist.btListType);
			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.strSearchKeyword = "
					+ plist.strSearchKeyword);
			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.strGetItemId = "
					+ plist.strGetItemId);
			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.strLeftTitle = "
					+ plist.strLeftTitle);

			byte[] strCommand = CommandDefine.SNP_REQ_RHAPSODY_SEARCHING_MY_LIBRARY_LIST;
			ByteBuffer SNPBuf = null;
			byte[] SearchWord = CommandFormat
					.makeBytesForString(plist.strSearchKeyword);
			byte[] mGetItemID = CommandFormat
					.makeBytesForString(plist.strGetItemId);

			byte[] str = CommandFormat.makeBytesForString(plist.strLeftTitle);
			switch (plist.btListType)
			{
				// Types 0, 3 and 4 send the type, the keyword, the start index and the count, for
				// a size of keyword + 9.
				case 0:
				case 3:
				case 4:
				{
					SNPBuf = ByteBuffer.allocate(SearchWord.length + 1 + 4 + 4);
					SNPBuf.put(plist.btListType);
					SNPBuf.put(SearchWord);
					SNPBuf.put(CommandFormat
							.makeBytesForInt(plist.nStartIndex, 4));

					SNPBuf.put(CommandFormat.makeBytesForInt(
							plist.nListGetCount, 4));
				}
					break;
				// Types 1 and 2 add the item id and the title after the paging values.
				case 1:
				case 2:
				{
					SNPBuf = ByteBuffer.allocate(SearchWord.length + 1 + 4 + 4
							+ mGetItemID.length + str.length);
					SNPBuf.put(plist.btListType);
					SNPBuf.put(SearchWord);
					SNPBuf.put(CommandFormat
							.makeBytesForInt(plist.nStartIndex, 4));
					SNPBuf.put(CommandFormat.makeBytesForInt(
							plist.nListGetCount, 4));

					SNPBuf.put(mGetItemID);
					SNPBuf.put(str);
				}
					break;
			}
			((Buffer) SNPBuf).flip();

			// Types other than 0 to 4 leave SNPBuf null, so the flip above fails before sending.
			CommandFormat.PacketFormat pPacketSetFormat = new CommandFormat.PacketFormat(
					strCommand, SNPBuf == null ? null : SNPBuf.array());

			byte[] Request = CommandFormat
					.RespnsePacketFormat(pPacketSetFormat);

			out = socket.getOutputStream();

			if (pMain.bIsOffSite == false)
				out.write(Request);
			else
			{
				byte[] RequestOff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, Request, Request.length);
				out.write(RequestOff);
			}

			out.flush();

			CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(
					socket, null);

			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() check ");

			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId))
			{
				getReturnError(responsePacketFormat.mArguments);
			}
			else
			{
				if (responsePacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				byte[] arguments = responsePacketFormat.mArguments;
				if (arguments == null)
					throw new Exception("arguments == null");

				log.print("RhapsodyComm::GetSearchMyLibraryListInfo() parsing ");
				// The same parser as the plain library list, so the reply must use the same
				// layout, including the alphabet flag byte.
				parsingMyLibraryList(arguments, plist);
				bIsStop = false;
			}
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.e("RhapsodyComm::GetSearchMyLibraryListInfo() Error :"
					+ e.toString());
			throw e;
		}
		finally
		{
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			SetSearchResult(plist, "Napster");
			log.print(String
					.format("RhapsodyComm::GetSearchMyLibraryListInfo() - end"));
		}
	}
	
	// Requests the list of playlists that items can be added to
	public void GetAddToPlaylistListInfo(SNP2_ITEM_LIST list ) throws Exception {
		// On success the reply is parsed by parsingAddToPlaylistList, which also stores the parent
		// id that AddToPlaylist later sends. The title is forced to a fixed prompt in finally.
		bIsStop = false;
		
		Socket socket = null;
		OutputStream out = null;
		byte[] requestHeader;
		ByteBuffer arguments = null;
		CommandFormat.PacketFormat responsePacketFormat2 = null;
		
		try {
			log.print(String.format("RhapsodyComm::GetAddToPlaylistListInfo()"));
			
			pMain.m_Ret.clear();
			int nSNP2Port = 57041;
			
			m_nCommPort = nSNP2Port;
			
			socket = new Socket(); 
			
			if( pMain.bIsOffSite == false ) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			if( list.nSelectType == 1 ) {
				list.setGobackData();
			}
			
			log.print("RhapsodyComm::GetAddToPlaylistListInfo() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::GetAddToPlaylistListInfo() list.strGetItemId = " + list.strGetItemId);
			byte[] id = CommandDefine.SNP_REQ_RHAPSODY_ADD_ITEM_PLAYLIST_LIST;
			
			byte[] byteString = null;
										
			byteString = CommandFormat.makeBytesForString(list.strGetItemId);
			// Example: a 12-byte encoded item id gives a 21-byte buffer, filled exactly by the
			// four puts.
			arguments = ByteBuffer.allocate(9 + byteString.length); // type(1) + start index(4) + count(4) + item id
			
			// Current_Deepth
			arguments.put(list.btListType);
			
			// Start_Index
			arguments.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			
			// Item_Count
			arguments.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			
			//get_item_id
			arguments.put(byteString);
			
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
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestHeader, requestHeader.length));
			}
			out.flush();
			
			responsePacketFormat2 = snp_Recv_packet(socket, null);
			
			log.print("RhapsodyComm::GetAddToPlaylistListInfo() check ");
			
			// Return Error
			if( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat2.mId) ) {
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
				
				// Parsing replaces the paging fields, the list type and strParentItemId before the
				// rows are appended.
				parsingAddToPlaylistList(arguments2, list);
	
				bIsStop = false;
			}
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.e("RhapsodyComm::GetAddToPlaylistListInfo() Error :" + e);
			throw e;
		}
		finally {
			if (out != null) out.close();
			if (socket != null) socket.close();
			
			nTimeout = 3000;
			// The fixed title is set on every exit, including errors, and then the list is
			// published.
			list.strLeftTitle = "Select a playlist to add items";
			SetSearchResult(list, "Napster");
			
			log.print(String.format("RhapsodyComm::GetAddToPlaylistListInfo() - end"));
		}
	}
	
	/**
	 * Parses the playlist choices: 16 bytes of counts, a list type byte, a parent id stored in
	 * strParentItemId, then id and name pairs numbered from the start index, stopping early if the
	 * data ends.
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
		// strParentItemId is the value that AddToPlaylist sends for item type 1.
		list.strParentItemId = dString.mReturnString;
		i += dString.mReturnStringBytesLength;
					
		for (int j = 0; j < list.nListCount && i < arguments.length; j++) {
			SNP2_ITEM tData = new SNP2_ITEM();
			
			tData.nNo = j;
			dString = CommandFormat.makeStringForBytes(arguments, i);
			tData.strItemId = dString.mReturnString;
			i += dString.mReturnStringBytesLength;
			
			dString = CommandFormat.makeStringForBytes(arguments, i);
			tData.strItemName = dString.mReturnString;
			i += dString.mReturnStringBytesLength;
			
			tData.nNo = list.nStartIndex + j;
			list.rows.add(tData);
			
			log.print(String.format("%d, Item Id : [%s], [%s]", tData.nNo, tData.strItemId, tData.strItemName));
		}
	}
	
	// Adds the selected item to a playlist
	public void AddToPlaylist( SNP2_ITEM_LIST list, byte btItemType ) throws Exception
	{
		// Item type 0 sends only the item id, while item type 1 also sends the list type and
		// strParentItemId. A reply that creates a new playlist updates strGetItemId.
		bIsStop = false;
		// i is the read offset into a create-new-playlist reply and stays 0 until that branch
		// runs.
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
				// The size 1 + id + 1 + parent id covers the item type, the id, the list type and
				// the parent id.
				argument = ByteBuffer.allocate(1 + byteStrGetItemId.length + 1 + byteStrParentItemId.length);  

				argument.put(btItemType);
				argument.put(byteStrGetItemId);
				argument.put(list.btListType);
				argument.put(byteStrParentItemId);
				
				break;
			default :	
				// Any other item type leaves argument null, so flip fails before sending.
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
							
					dString = CommandFormat.makeStringForBytes(arguments2, i);
					// The new playlist's id replaces strGetItemId, so a following call built from
					// this list uses that playlist.
					list.strGetItemId = dString.mReturnString;				
					nExceptLen = dString.mReturnStringBytesLength;				
					i += nExceptLen;
						
					// The second string is read only to advance i; the name is not stored.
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
		// Sends a single control byte. Whenever the method returns normally the result is 0, and
		// failures surface only as exceptions.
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
			// The argument is exactly the one control byte, with no list type or id.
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
				// A non-error reply counts as success without its arguments being read.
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
		
		// The 0 is returned after finally has closed the socket; it does not depend on the reply.
		return 0 ;
	}
	
	public void KeepPlay( ) throws Exception 
	{
		// Sends the keep-play command with no argument array. An error reply goes to
		// getReturnError, and bIsStop is cleared whatever the reply was.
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
			// The stream and socket are closed, and nTimeout reset, on every exit, as in every
			// other network method here.
			if (out != null) out.close();
			if (socket != null) socket.close();
			
			nTimeout = 3000;
			
			log.print(String.format("RhapsodyComm::KeepPlay() - end"));
		}
	}
	

}
