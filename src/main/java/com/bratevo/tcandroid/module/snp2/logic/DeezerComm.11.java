package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DeezerComm extends SNP2TCPComm
{
	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);

	public void GetLibraryListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		bIsStop = false;
		
		Socket socket = null;
		OutputStream sOs = null;
		try
		{
			log.print(String.format("DeezerComm::GetLibraryListInfo()"));
			
			// This runs before the list type is examined, so it applies to every branch below.
			if (list.nSelectType == 1)
				list.setGobackData();
			
			switch (list.btListType)
			{
			// Types 99 and 98 are built locally with no connection. The socket stays null, but the
			// finally block still resets nTimeout and calls SetSearchResult.
			case 99:
				getTopListInfo(list);
				bIsStop = false;
				break;
			case 98:
				getTopAnotherUserListInfo(list);
				bIsStop = false;
				break;
			default:
				pMain.m_Ret.clear();
				m_nCommPort = 57012;
				socket = new Socket();
				if (!pMain.bIsOffSite)
					socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
				else
					socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
				
				log.print("DeezerComm::GetLibraryListInfo() list.btListType = " + (int) list.btListType);
				log.print("DeezerComm::GetLibraryListInfo() list.strSearchKeyword = " + list.strSearchKeyword);
				log.print("DeezerComm::GetLibraryListInfo() list.strCreatorId = " + list.strCreatorId);
				log.print("DeezerComm::GetLibraryListInfo() list.strCreatorName = " + list.strCreatorName);
				
				ByteBuffer dataBuf = null;
				byte[] data = null;
				byte [] cmd = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_LIST;
				if (list.strSearchKeyword.length() > 0)
					cmd = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_SEARCHING_LIST;
				
				byte [] searchKeyword = CommandFormat.makeBytesForString(list.strSearchKeyword);
				byte [] creatorId = CommandFormat.makeBytesForString(list.strCreatorId);
				byte [] creatorName = CommandFormat.makeBytesForString(list.strCreatorName);
				
				// For the user's own library the request always carries creator id "-1" and an
				// empty name, whatever the list holds.
				if (!list.bIsAnotherUser)
				{
					creatorId = CommandFormat.makeBytesForString("-1");
					creatorName = CommandFormat.makeBytesForString("");
				}
				
				// The size must equal exactly what is put below, because array() returns the whole
				// backing array and that array is sent as the payload. For example, with no
				// keyword, a 6-byte creator id and a 2-byte name, the size is 1 + 4 + 4 + 6 + 2 =
				// 17.
				if (list.strSearchKeyword.length() > 0)
					dataBuf = ByteBuffer.allocate(1 + searchKeyword.length + 4 + 4 + creatorId.length + creatorName.length);
				else
					dataBuf = ByteBuffer.allocate(1 + 4 + 4 + creatorId.length + creatorName.length);
				
				dataBuf.put(list.btListType);
				// This uses the same keyword test as the size above and the command choice. The
				// keyword bytes are sent only with the searching command.
				if (list.strSearchKeyword.length() > 0)
					dataBuf.put(searchKeyword);
					
				dataBuf.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
				dataBuf.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
				dataBuf.put(creatorId);
				dataBuf.put(creatorName);
				
				((Buffer) dataBuf).flip();

				if (dataBuf != null)
					data = dataBuf.array();
				
				CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, data);
				data = CommandFormat.RespnsePacketFormat(requestPacketFormat);
				
				sOs = socket.getOutputStream();
				
				// In off-site mode the socket goes to the off-site address, and the packet is
				// wrapped with the device IP and port so it can be forwarded.
				if (!pMain.bIsOffSite)
				{
					sOs.write(data);
				}
				else
				{
					byte[] writeData = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length);
					sOs.write(writeData);
				}
				
				sOs.flush();
				
				requestPacketFormat = snp_Recv_packet(socket, null);
				log.print("DeezerComm::GetLibraryListInfo() check ");
				// An error reply goes to getReturnError and the list is not parsed.
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
				{
					getReturnError(requestPacketFormat.mArguments);
				}
				else
				{
					if( null == requestPacketFormat.mArguments )
						throw new Exception("requestPacketFormat.mArguments == null");
				
					byte [] arguments = requestPacketFormat.mArguments;
					if (null == arguments)
						throw new Exception("arguments == null");
							
					log.print("DeezerComm::GetLibraryListInfo() parsing ");
					parsingLibraryList(arguments, list);
					bIsStop = false;
				}
			}
		} catch (SocketTimeoutException tE) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
        	log.e("DeezerComm::GetLibraryListInfo() Error :" + e);
			e.printStackTrace();
				
			throw e;
		} finally {
			if (sOs != null)
				sOs.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			SetSearchResult(list, "Deezer");
			log.print(String.format("DeezerComm::GetLibraryListInfo() - end"));
		}
	}
	
	/**
	 * This fills a fixed menu of eight entries whose ids equal their names and whose numbers start
	 * at 0.
	 */
	private void getTopListInfo(SNP2_ITEM_LIST list)
	{
		log.print("DeezerComm::getTopListInfo()");
		
		String [] pList = {"Favorite Tracks","Playlists","Albums","Artists","Radio Stations","My MP3's", "Following", "Followers"};
		list.nListTotalCount = pList.length;
		list.nListCount = pList.length;
		for( int i=0; i<list.nListCount; i++ )
		{
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo			=i;
			item.strItemId		= pList[i];
			item.strItemName	= pList[i];
			list.rows.add(item);
			log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
		
		log.print("DeezerComm::getTopListInfo() - end");
	}
	
	/**
	 * This fills the fixed six-entry menu shown for another user's library.
	 */
	private void getTopAnotherUserListInfo(SNP2_ITEM_LIST list)
	{
		log.print("DeezerComm::getTopAnotherUserListInfo()");
		
		String [] pList = {"Start Flow","Favorite Tracks","Playlists","Albums","Favorite Artists","Radio Stations"};
		list.nListTotalCount = pList.length;
		list.nListCount = pList.length;
		for( int i=0; i<list.nListCount; i++ )
		{
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo			=i;
			item.strItemId		= pList[i];
			item.strItemName	= pList[i];
			list.rows.add(item);
			log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
		
		log.print("DeezerComm::getTopAnotherUserListInfo() - end");
	}
	
	/**
	 * Reads the fields in the order the device writes them: total count, item count, start index
	 * and requested count as 4-byte ints, then the parent id and name strings, then a list type
	 * byte, then nListCount items. pos moves by each field's encoded length, so every read depends
	 * on all earlier reads. Rows are appended to list.rows, which is not cleared here.
	 */
	private void parsingLibraryList(byte[] arguments, SNP2_ITEM_LIST list)
	{	
		int pos = 0;
		list.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		list.nListCount			= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		list.nStartIndex		= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		list.nListGetCount		= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		
		CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, pos);
		list.strParentItemId	= returnString.mReturnString;
		pos += returnString.mReturnStringBytesLength;
		
		returnString = CommandFormat.makeStringForBytes(arguments, pos);
		list.strParentItemName	= returnString.mReturnString;
		pos += returnString.mReturnStringBytesLength;
		
		// This overwrites the list type sent in the request, and the value read here picks the
		// per-item layout in the switch below.
		list.btListType = arguments[pos];
		pos += 1; 
		
		for( int i=0; i<list.nListCount; i++ )
		{
			SNP2_ITEM item = new SNP2_ITEM();
			
			item.btArtworkType = arguments[pos];
			pos += 1;
			
			// artwork type 1 carries an artwork URL string
			if( 1 == item.btArtworkType )
			{
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strURL = returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
			}
			else
				item.strURL = "";
				
			// item layout depends on the list type
			switch( list.btListType )
			{
			case 0:
			case 5:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				// A negative id clears the artwork URL. An id that is not an integer makes
				// parseInt throw NumberFormatException, which ends the whole parse.
				if (Integer.parseInt(item.strItemId) < 0)
					item.strURL = "";
					
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
			    returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strParentItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				item.btIsReadable = arguments[pos];
				pos += 1;
				break;
				
			case 1:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				int trackCount =  CommandFormat.makeIntForBytes(arguments,pos, 4);
				pos += 4;
				
				String trackString = null;
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				trackString	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				// For example, a count of 12 and the string "Pop" give "12 Tracks - Pop".
				item.strParentItemName = String.format("%d Tracks - %s", trackCount, trackString);
				break;
				
			case 3:
			case 4:
			case 6:
			case 7:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				break;
				
			case 2:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strParentItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
			    break;
			}
			
			// Numbers are absolute positions in the full list. For example, with start index 40
			// the third item (i = 2) gets 42.
			item.nNo = list.nStartIndex + i;

			list.rows.add(item);
			
			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
		}
	}
	
	/**
	 * This sends the selected item id and name, plus a creator id for type 0, then builds track
	 * info from the reply. The payload is built only for list types 5 and 0.
	 */
	public void PlayLibraryTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO info) throws Exception
	{
		bIsStop = false;
		
		Socket socket = null;
		OutputStream sOs = null;
		try
		{
			log.print(String.format("DeezerComm::PlayLibraryTrack()"));
			
			pMain.m_Ret.clear();
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			log.print("DeezerComm::PlayLibraryTrack() list.btListType = " + (int) list.btListType);
			log.print("DeezerComm::PlayLibraryTrack() list.strGetItemId = " + list.strGetItemId);
			log.print("DeezerComm::PlayLibraryTrack() list.strGetItemName = " + list.strGetItemName);
			
			ByteBuffer dataBuf = null;
			byte[] data = null;
			byte [] cmd = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_SELECT;
			
			byte [] getItemId = CommandFormat.makeBytesForString(list.strGetItemId);
			byte [] getItemName = CommandFormat.makeBytesForString(list.strGetItemName);
			
			switch( list.btListType )
			{
			case 5:
				dataBuf = ByteBuffer.allocate(1 + getItemId.length + getItemName.length);
				dataBuf.put(list.btListType);
				
				dataBuf.put(getItemId);
				dataBuf.put(getItemName);
				break;
			case 0:
				log.print("DeezerComm::PlayLibraryTrack() strUserId = " + list.strCreatorId);
				byte [] creatorId = CommandFormat.makeBytesForString(list.strCreatorId);
				// For the user's own library, "-1" is sent in place of the creator id, matching
				// the list request.
				if (!list.bIsAnotherUser)
					creatorId = CommandFormat.makeBytesForString("-1");	
					
				dataBuf = ByteBuffer.allocate(1 + getItemId.length + getItemName.length + creatorId.length);
				dataBuf.put(list.btListType);
				dataBuf.put(getItemId);
				dataBuf.put(getItemName);
				dataBuf.put(creatorId);
				break;
			}
			
			((Buffer) dataBuf).flip();

			if (dataBuf != null)
				data = dataBuf.array();
			
			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, data);
			data = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			sOs = socket.getOutputStream();
			
			if (!pMain.bIsOffSite)
			{
				sOs.write(data);
			}
			else
			{
				byte[] writeData = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length);
				sOs.write(writeData);
			}
			
			sOs.flush();
			
			requestPacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::PlayLibraryTrack() check ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if( null == requestPacketFormat.mArguments )
					throw new Exception("requestPacketFormat.mArguments == null");
			
				byte [] arguments = requestPacketFormat.mArguments;
				if (null == arguments)
					throw new Exception("arguments == null");
						
				log.print("DeezerComm::PlayLibraryTrack() parsing ");

				// the track info parser expects a leading type byte
				ByteBuffer retBuf = ByteBuffer.allocate(1 + requestPacketFormat.mArguments.length);
				retBuf.put((byte) 0x07);
				retBuf.put(requestPacketFormat.mArguments);
				((Buffer) retBuf).flip();
				
				SNP2_TRACK_INFO resultInfo = new SNP2_TRACK_INFO(retBuf.array());
				resultInfo.Copy(info);
				
				bIsStop = false;
			}
		} catch (SocketTimeoutException tE) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
        	log.e("DeezerComm::PlayLibraryTrack() Error :" + e);
			
			throw e;
		} finally {
			if (sOs != null)
				sOs.close();

			if (socket != null)
				socket.close();
			
			// This reset happens on every exit path, matching GetLibraryListInfo.
			nTimeout = 3000;
			log.print(String.format("DeezerComm::PlayLibraryTrack() - end"));
		}
	}
}
