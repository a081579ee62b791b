package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each public call opens its own TCP connection, sends one request, reads one reply and closes the
 * connection in finally, so no socket outlives a call.
 */
public class DeezerComm extends SNP2TCPComm
{
	
	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG) ;

	public void AddToFavorites(SNP2_ITEM_LIST list) throws Exception
	{
		bIsStop = false ;
		OutputStream  oSs = null;
		Socket socket = null;
        try 
        {
        	log.print("DeezerComm::AddToFavorites()");
        	pMain.m_Ret.clear();
        	
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            
			byte[] id = CommandDefine.SNP_REQ_DEEZER_ADD_TO_FAVORITES;
			
			log.print("DeezerComm::AddToFavorites() list.btListType = " + list.btListType);
			log.print("DeezerComm::AddToFavorites() list.strGetItemId = " + list.strGetItemId);
			log.print("DeezerComm::AddToFavorites() list.strGetItemName = " + list.strGetItemName);
			
			byte[] itemIdBytes = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] itemNameBytes = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// The size must equal the bytes put, because array() hands over the whole backing
			// array. For example, 10- and 12-byte encodings give 1 + 10 + 12 = 23.
			ByteBuffer completedPacket = ByteBuffer.allocate(1 + itemIdBytes.length + itemNameBytes.length);
			
			completedPacket.put(list.btListType);
			completedPacket.put(itemIdBytes);
			completedPacket.put(itemNameBytes);
			
			completedPacket.flip();

			CommandFormat.PacketFormat requestPacketFormat;
        	requestPacketFormat = new CommandFormat.PacketFormat(id, completedPacket.array());
        	byte[] bbuf = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
        	oSs = socket.getOutputStream();

        	// In off-site mode the socket is connected to the off-site address, and the SNP2 IP
        	// and port travel inside the wrapped payload instead.
        	if (!pMain.bIsOffSite)
				oSs.write(bbuf);
			else
				oSs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bbuf, bbuf.length));
			oSs.flush();

			CommandFormat.PacketFormat receivePacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::PlayTrackHold() parsing ");

			// An error reply goes to getReturnError, and the success-path parsing is skipped.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, receivePacketFormat.mId))
			{
				getReturnError(receivePacketFormat.mArguments);
			}
			else
			{
				if(receivePacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arg = receivePacketFormat.mArguments;
				if(arg == null)
	                throw new Exception("arguments == null");
				
				bIsStop = false;
			}
        } 
        catch (SocketTimeoutException e) 
        {
            // The message is written for display, and the original exception is not attached.
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
        	log.e("DeezerComm::AddToFavorites() Error :" + e);
			throw e;
        } 
        finally
        {
        	if (oSs != null)
        		oSs.close();
			if (socket != null)
				socket.close();
			// The timeout is set back to 3000 however the call ended.
			nTimeout = 3000;
			log.print(String.format("DeezerComm::AddToFavorites() - end"));
        }
	}
	
	public void PlayStartFlow(SNP2_ITEM_LIST list, SNP2_TRACK_INFO trackInfo) throws Exception
	{
		bIsStop = false ;
		OutputStream  oSs = null;
		Socket socket = null;
        try 
        {
        	log.print("DeezerComm::PlayStartFlow()");
        	pMain.m_Ret.clear();
        	
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            
			byte[] id = CommandDefine.SNP_REQ_DEEZER_START_FLOW_SELECT;
			
			log.print("DeezerComm::PlayStartFlow() strUserId = " + list.strCreatorId);
			byte[] c = CommandFormat.makeBytesForString(list.strCreatorId);
			// When the list is not another user's, "-1" replaces the creator id. The log line
			// above still shows the original id.
			if (!list.bIsAnotherUser)
				c = CommandFormat.makeBytesForString("-1");
			
			ByteBuffer completedPacket = ByteBuffer.allocate(c.length);
			completedPacket.put(c);
			
			completedPacket.flip();

			CommandFormat.PacketFormat requestPacketFormat;
        	requestPacketFormat = new CommandFormat.PacketFormat(id, completedPacket.array());
        	byte[] bbuf = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
        	oSs = socket.getOutputStream();

        	if (!pMain.bIsOffSite)
				oSs.write(bbuf);
			else
				oSs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bbuf, bbuf.length));
			oSs.flush();

			CommandFormat.PacketFormat receivePacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::PlayStartFlow() parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, receivePacketFormat.mId))
			{
				getReturnError(receivePacketFormat.mArguments);
			}
			else
			{
				if(receivePacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");
				byte[] arguments = receivePacketFormat.mArguments;
				if(arguments == null)
	                throw new Exception("arguments == null");
				
				// The reply is parsed with one extra leading byte of value 7 in front of it, so
				// reply byte 0 sits at index 1 of the array passed to SNP2_TRACK_INFO. Removing
				// the prefix shifts every field the constructor reads.
				ByteBuffer objBuffer = ByteBuffer.allocate(arguments.length + 1);
				objBuffer.put(Byte.parseByte("7"));
				objBuffer.put(arguments);
				objBuffer.flip();

				SNP2_TRACK_INFO info = new SNP2_TRACK_INFO(objBuffer.array());
				// Nothing is returned; the parsed track info reaches the caller only through this
				// Copy call with the caller's trackInfo.
				info.Copy(trackInfo);
				
				bIsStop = false;
			}
        } 
        catch (SocketTimeoutException e) 
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
        	log.e("DeezerComm::PlayStartFlow() Error :" + e);
			throw e;
        } 
        finally
        {
        	if (oSs != null)
        		oSs.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::PlayStartFlow() - end"));
        }
	}
	
	public void GetHearThisListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		bIsStop = false ;
		OutputStream  oSs = null;
		Socket socket = null;
        try 
        {
        	log.print(String.format("DeezerComm::GetHearThisListInfo()"));
        	pMain.m_Ret.clear();
        	
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            
			// Must run before nStartIndex and nListGetCount are read into the request.
			if (list.nSelectType == 1)
				list.setGobackData();
			
			log.print("DeezerComm::GetHearThisListInfo() list.nStartIndex = " + list.nStartIndex);
			log.print("DeezerComm::GetHearThisListInfo() list.nListGetCount = " + list.nListGetCount);
			
			// Arguments: start index (4 bytes), number of items to get (4 bytes)
			byte[] id = CommandDefine.SNP_REQ_DEEZER_HEAR_THIS_LIST;
			// 8 = two 4-byte ints, which fill the buffer exactly.
			ByteBuffer completedPacket = ByteBuffer.allocate(8);
			completedPacket.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			completedPacket.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			
			completedPacket.flip();

			CommandFormat.PacketFormat requestPacketFormat;
        	requestPacketFormat = new CommandFormat.PacketFormat(id, completedPacket.array());
        	byte[] bbuf = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
        	oSs = socket.getOutputStream();

        	if (!pMain.bIsOffSite)
				oSs.write(bbuf);
			else
				oSs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bbuf, bbuf.length));
			oSs.flush();

			CommandFormat.PacketFormat receivePacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::GetHearThisListInfo() check ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, receivePacketFormat.mId))
			{
				getReturnError(receivePacketFormat.mArguments);
			}
			else
			{
				if(receivePacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");
				byte[] arguments = receivePacketFormat.mArguments;
				if(arguments == null)
	                throw new Exception("arguments == null");
				
				log.print("DeezerComm::GetHearThisListInfo() parsing ");
				int nOffset = 0;;
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);	//nTotalCount
				list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);	//nCount
				// The server's start index replaces the requested one, and item numbering below
				// uses the server's value.
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
					
				log.print(String.format("list.nListGetCount = %d", list.nListGetCount));

				// Items start after the four 4-byte header fields, which take 4 * 4 = 16 bytes.
				nOffset = 16;
				for(int i=0; i<list.nListCount ;i++)
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					// Fields are read in wire order and every read advances nOffset, so reordering
					// or skipping one read corrupts every later field and item.
					item.btItemType			= arguments[nOffset++];
					item.btArtworkType		= arguments[nOffset++];
					
					// 앨범아트 URL 이 있을경우 복사.
					if (item.btArtworkType == 0x01)
					{
						CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
						item.strURL = ret.mReturnString;
						nOffset += ret.mReturnStringBytesLength;
					}
					else
						item.strURL = "";
					
					// An item whose type is not 0 to 3 advances past only its type, artwork flag
					// and URL, and keeps no id or name.
					switch(item.btItemType)
					{
						// case 0 : .. Track ..
						case 0x00:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								// The track id must parse as an integer; otherwise the
								// NumberFormatException fails the whole list. A negative id clears
								// the artwork URL read above.
								if (Integer.parseInt(item.strItemId) < 0)
									item.strURL = "";

								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strParentItemName = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								// The parent name gets a type label appended, e.g. "X" becomes "X
								// ??Track".
								item.strParentItemName += " ??" + "Track";

								// Only track entries carry this trailing readable byte; the other
								// types end after their strings.
								item.btIsReadable = arguments[nOffset++];
							}
							break;
							
						// case 1 : - Album -
						case 0x01:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strParentItemName = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								item.strParentItemName += " ??" + "Album";
							}
							break;
							
						// case 2 : - Playlist -
						case 0x02:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strParentItemName = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								item.strParentItemName += " ??" + "Playlist";
							}
							break;
							
						// case 3 : - Radio -
						case 0x03:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								// Radio entries carry no parent name on the wire, so a fixed label
								// is used.
								item.strParentItemName =  "Radio Station";
							}
							break;
					}
					
					// Numbering is absolute, e.g. start index 20 and i = 3 give nNo 23.
					item.nNo = list.nStartIndex + i;
					list.rows.add(item);

					log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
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
        	log.e("DeezerComm::GetHearThisListInfo() Error :" + e);
			throw e;
        } 
        finally
        {
        	if (oSs != null)
        		oSs.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			// This runs in finally, so the list is reported even after a timeout or parse error,
			// holding whatever rows were added before the failure.
			SetSearchResult(list, "Deezer");
			log.print(String.format("DeezerComm::GetHearThisListInfo() - end"));
        }
	}
	

}
