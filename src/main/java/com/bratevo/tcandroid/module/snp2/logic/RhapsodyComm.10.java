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
import java.util.Hashtable;

public class RhapsodyComm extends SNP2TCPComm
{
    private static final Logger log = new Logger("RhapsodyComm", Logger.Levels.DEBUG);
	
    
	/**
	 * Reads a My Library list reply as one sequence of fields. nDataOffset must advance by the
	 * exact byte length of every field read, so reordering or skipping any read shifts all later
	 * fields.
	 */
	private void parsingMyLibraryList(final byte[] byteData, SNP2_ITEM_LIST pList) {

		int nDataOffset = 0;

		//get total list Count
		pList.nListTotalCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;
		
		
		pList.nListCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;

		pList.nStartIndex = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;
		
      
		pList.nListGetCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
		nDataOffset += 4;

		// List Type
		pList.btListType = byteData[nDataOffset];
		nDataOffset++;
		
		// AlphaIndex: 1 = Able, this byte data exists
		pList.btAlphaIndexFlag = byteData[nDataOffset];
		nDataOffset++;
		
		// The alpha index block is on the wire only when the list type is not 2 and the flag byte
		// is 1. Otherwise no bytes are consumed here, and the list body starts right after the
		// flag.
		if(pList.btListType != 2 && pList.btAlphaIndexFlag == 1)
		{
			// AlphaIndex Count
			int nAlphaIndexCount = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
			nDataOffset += 4;

			StringBuffer sb = new StringBuffer();
			
			Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
			
			for (int i = 0; i < nAlphaIndexCount; i++) {
				// AlphaIndex
				CommandFormat.ReturnString alphaIndex = CommandFormat.makeStringForBytes(byteData, nDataOffset);
				String alphaIndexStr = (String)alphaIndex.mReturnString;
				nDataOffset += alphaIndex.mReturnStringBytesLength;
				
				int offset = CommandFormat.makeIntForBytes(byteData, nDataOffset, 4);
				nDataOffset += 4;
				
				// If an alpha index string repeats, the later offset replaces the earlier one in
				// the table.
				ht.put(alphaIndexStr, offset);
				
				// Entries are joined with " | " and the last one gets no separator. A single entry
				// takes the first branch and keeps a trailing " | ".
				if(i==0)
					sb.append("AlphaIndex Data: " + alphaIndexStr +":"+offset+" | ");
				else if(i==nAlphaIndexCount-1)
					sb.append(alphaIndexStr +":"+offset);
				else
					sb.append(alphaIndexStr +":"+offset+" | ");
			}
			
			// This is logged once per list, after all alpha index entries have been read.
			log.print(String.format("[%s]", sb.toString()));
			
			SetAlphaIndexData(pList, ht);
		}
		
		// A list type outside 0 to 4 adds no rows, though the header fields above are already
		// filled in.
		switch (pList.btListType) {
		case 0: {
			// Left Top Lable HEADER will be "My Artists" for list view
			if (pList.strSearchKeyword.length() == 0) {
				pList.strLeftTitle = "My Artists";
			} else {
				pList.strLeftTitle = "Artist" + "\n" + "Search Results";
			}

			// The number of items read comes from nListCount, not nListGetCount. A count larger
			// than the data runs past the end of byteData.
			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;

                CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = (String)strReturnString.mReturnString;
                nDataOffset += strReturnString.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString2 = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= (String)strReturnString2.mReturnString;
                nDataOffset += strReturnString2.mReturnStringBytesLength;
                
                // The row number is the list-wide position. With nStartIndex 40, the third item (i
                // = 2) gets 42.
                pItem.nNo = pList.nStartIndex + i;

				pList.rows.add(pItem);
				log.print(String.format(
						"%d, Item Id : [%s], [%s]",
						pItem.nNo,
						pItem.strItemId, pItem.strItemName));
			}
		}
			break;
		// An artist list carries the artist id and name once, before the items.
		case 1: {
			// ARTIST LIST
			// Artist ID
			CommandFormat.ReturnString strReturnString1 = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			pList.strArtistId = (String)strReturnString1.mReturnString;
			nDataOffset += strReturnString1.mReturnStringBytesLength;
			
			// Artist Name
			CommandFormat.ReturnString strReturnString2 = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			pList.strArtistName = (String)strReturnString2.mReturnString;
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

                pItem.btArtworkType = byteData[nDataOffset];
                nDataOffset += 1;

                // The URL string is present only when the artwork type byte is 1. For any other
                // value, no URL bytes follow and the item id comes next.
                if(pItem.btArtworkType == 1)
                {
                    CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                    pItem.strURL = (String)strReturnString.mReturnString;
                    nDataOffset += strReturnString.mReturnStringBytesLength;
                }
                else
                {
                    pItem.strURL = "";
                }
                
                CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = (String)strReturnString.mReturnString;
                nDataOffset += strReturnString.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString3 = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= (String)strReturnString3.mReturnString;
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
			
		// An album list carries its artwork, id and name once, before the track items. Each item
		// then adds a parent id and a parent name.
		case 2: {
			// ALBUM LIST
			// Album Artwork Type
			int nAlbumArtworkType = byteData[nDataOffset];
			nDataOffset += 1;

			// Album Artwork URL
			if (nAlbumArtworkType == 0x01) // CASE: URL Type
			{
				CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes (byteData, nDataOffset);
				pList.strArtworkURL  = (String)strReturnString.mReturnString;
				nDataOffset += strReturnString.mReturnStringBytesLength;
			} else {
				pList.strArtworkURL = "";
			}
			log.print("Album URL = " + pList.strArtworkURL);
			
			// Album ID
			CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			// The album id is read only to move the offset past it, so the album name that follows
			// is read from the right position.
			nDataOffset += strReturnString.mReturnStringBytesLength;
			
			// Album Name
			CommandFormat.ReturnString strReturnString2 = CommandFormat.makeStringForBytes (byteData, nDataOffset);
			nDataOffset += strReturnString2.mReturnStringBytesLength;

			// Left Top Lable HEADER will be Album Name for list view
			if (pList.strSearchKeyword.length() == 0) {
				pList.strLeftTitle = strReturnString2.mReturnString;
			} else {
				pList.strLeftTitle = "Track" + "\n" + "Search Results";
			}

			for (int i = 0; i < pList.nListCount; i++) {
				SNP2_ITEM pItem = new SNP2_ITEM();
				pItem.nNo = i;

                CommandFormat.ReturnString strReturnString_ITEM = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = (String)strReturnString_ITEM.mReturnString;
                nDataOffset += strReturnString_ITEM.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_ITEMNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= (String)strReturnString_ITEMNAME.mReturnString;
                nDataOffset += strReturnString_ITEMNAME.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTID = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemId = (String)strReturnString_PARENTID.mReturnString;
                nDataOffset += strReturnString_PARENTID.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemName= (String)strReturnString_PARENTNAME.mReturnString;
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
                
                // As in the artist list, the URL string exists only when the type byte is 1.
                if(pItem.btArtworkType == 1)
                {
                    CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                    pItem.strURL = (String)strReturnString.mReturnString;
                    nDataOffset += strReturnString.mReturnStringBytesLength;
                }
                else
                    pItem.strURL = "";
                
                CommandFormat.ReturnString strReturnString_ITEM = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = (String)strReturnString_ITEM.mReturnString;
                nDataOffset += strReturnString_ITEM.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_ITEMNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= (String)strReturnString_ITEMNAME.mReturnString;
                nDataOffset += strReturnString_ITEMNAME.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTID = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemId = (String)strReturnString_PARENTID.mReturnString;
                nDataOffset += strReturnString_PARENTID.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemName= (String)strReturnString_PARENTNAME.mReturnString;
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
                
                // Each track item starts with its artwork type byte, and a URL string follows only
                // for type 1.
                if(pItem.btArtworkType == 1)
                {
                    CommandFormat.ReturnString strReturnString = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                    pItem.strURL = (String)strReturnString.mReturnString;
                    nDataOffset += strReturnString.mReturnStringBytesLength;
                }
                else
                    pItem.strURL = "";
                
                CommandFormat.ReturnString strReturnString_ITEM = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemId = (String)strReturnString_ITEM.mReturnString;
                nDataOffset += strReturnString_ITEM.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_ITEMNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strItemName= (String)strReturnString_ITEMNAME.mReturnString;
                nDataOffset += strReturnString_ITEMNAME.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTID = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemId = (String)strReturnString_PARENTID.mReturnString;
                nDataOffset += strReturnString_PARENTID.mReturnStringBytesLength;
                
                CommandFormat.ReturnString strReturnString_PARENTNAME = CommandFormat.makeStringForBytes(byteData, nDataOffset);
                pItem.strParentItemName= (String)strReturnString_PARENTNAME.mReturnString;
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
		
		bIsStop = false;
		Socket socket = null;
		OutputStream out = null;
		CommandFormat.PacketFormat requestPacketFormat = null;
		byte[] requestByteData;
		try {
			log.print("RhapsodyComm::PlayMyLibraryTrack()");
			// data clear
			pMain.m_Ret.clear();

			// Track selection always goes to this fixed port, whatever port was set before.
			m_nCommPort = 57041;
			
			
			socket = new Socket(); 
			// In off-site mode the socket connects to the off-site endpoint instead of the device.
			// Both connects wait at most 5000 ms.
			if(pMain.bIsOffSite == false)
	             socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000); 
			else
	             socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			byte mId[] = CommandDefine.SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_ITEM_SELECT;
			ByteBuffer arguments = null;
            
			log.print("RhapsodyComm::PlayMyLibraryTrack() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::PlayMyLibraryTrack() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::PlayMyLibraryTrack() list.nCurrentItemIndex = " + list.nCurrentItemIndex);
            
            // The current item index is sent as the parent list index.
            int nParentListIndex =  list.nCurrentItemIndex;
            // Only list types 2 and 4 build request arguments.
            switch(list.btListType)
            {
            case 2: {

                byte itemIdBytes[] = 
                        CommandFormat.makeBytesForString(list.strGetItemId);
                // The request is the list type (1 byte), the encoded item id, the parent list
                // index (4 bytes) and the keep-play type (1 byte). An item id that encodes to 10
                // bytes gives 1 + 10 + 4 + 1 = 16.
                int nSize = 1 + itemIdBytes.length + 4 + 1;

                arguments = ByteBuffer.allocate(nSize);

                arguments.put(list.btListType);
                arguments.put(itemIdBytes);
                arguments.put(CommandFormat.makeBytesForInt(nParentListIndex,
                        4));
                arguments.put(list.btkeepPlayType);
                break;
            }
            case 4: {
                // With no item id, the request is the list type (1) plus the index (4) plus the
                // keep-play type (1), which is 6 bytes.
                int nSize = 6;

                arguments = ByteBuffer.allocate(nSize);

                arguments.put(list.btListType);
                arguments.put(CommandFormat.makeBytesForInt(nParentListIndex, 4));
                arguments.put(list.btkeepPlayType);
                break;
            }
            }
            ((Buffer) arguments).flip();
            
			requestPacketFormat = new CommandFormat.PacketFormat(mId,
					arguments == null ? null : arguments.array());

			requestByteData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

			out = socket.getOutputStream();
			// In off-site mode the packet is wrapped together with the device address and port, so
			// the off-site endpoint knows where to forward it.
			if(pMain.bIsOffSite == false)
			{
				out.write(requestByteData);
			}
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestByteData, requestByteData.length));
			
            out.flush();

			// Reading the reply on the same socket means the request has to be flushed first.
			requestPacketFormat = snp_Recv_packet(socket, null);
            
			log.print("RhapsodyComm::PlayMyLibraryTrack() parsing ");
			// On an error reply only getReturnError runs, and pTrackInfo is left as it was.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);//error parsing
			} else {
				if(requestPacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				if(requestPacketFormat.mArguments == null)
					throw new Exception("arguments == null");

				//Recv Data Parsing
				ByteBuffer arg = ByteBuffer.allocate(1 + requestPacketFormat.mArguments.length);
				// The reply arguments are copied after one leading byte 0x03 before being handed
				// to SNP2_TRACK_INFO. A 20-byte reply therefore becomes a 21-byte array.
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
}
