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
 * Deezer browse requests over the SNP2 TCP link. Each call opens its own socket with a 5 s connect
 * timeout and closes it before returning.
 */
public class DeezerComm extends SNP2TCPComm
{	
	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);
	
    public void GetListInfo(SNP2_ITEM_LIST list) throws Exception
    {
        CommandFormat.PacketFormat requestPacketFormat;
        byte[] responseByteStream;
        Socket socket = null;
        OutputStream out = null;

        try 
        {
            bIsStop = false;
            log.print(String.format("DeezerComm::GetListInfo()"));

            // The shared result holder is cleared at the start of each call.
            pMain.m_Ret.clear();
            m_nCommPort = 57012;
            socket = new Socket();

            int timeoutMilliSec = 5000;

            if(!pMain.bIsOffSite)
            {
            	socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), timeoutMilliSec);
            }
            else
            {
            	socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), timeoutMilliSec);
            }

            if(list.nSelectType == 1)
            {
                // Runs before any request field is read, so whatever it changes in list is what
                // gets sent.
                list.setGobackData();
            }
            
            log.print("DeezerComm::GetListInfo() list.btListType = "  + list.btListType );
            log.print("DeezerComm::GetListInfo() list.strGetItemId = "  + list.strGetItemId);
            log.print("DeezerComm::GetListInfo() list.strLeftTitle = "  + list.strLeftTitle);
            
			byte[] arrReqListType = CommandDefine.SNP_REQ_DEEZER_LIST;
			byte[] arrGetItemID = null;
			byte[] arrLeftTitle = null;
			
			ByteBuffer bufferW = null;
			
			arrGetItemID = CommandFormat.makeBytesForString(list.strGetItemId);
			// The "Albums by\n" prefix added when an album list is parsed is stripped before
			// sending. The literal must match the format string in parsingListScreen exactly, or
			// the prefix goes to the device.
			arrLeftTitle = CommandFormat.makeBytesForString(list.strLeftTitle.replace("Albums by\n", ""));
			
			switch(list.btListType)
			{
				case 0:
					log.print("DeezerComm::GetListInfo() list.strArtistId = "  + list.strArtistId );
					
					byte[] arrArtistID_Item_Deezer = CommandFormat.makeBytesForString(list.strArtistId);
					bufferW = ByteBuffer.allocate(1 + arrArtistID_Item_Deezer.length);
					bufferW.put(list.btListType);
					bufferW.put(arrArtistID_Item_Deezer);
					break;
					
				case 1:
					log.print("DeezerComm::GetListInfo() list.strArtistId = "  + list.strArtistId );
					log.print("DeezerComm::GetListInfo() list.strArtistName = "  + list.strArtistName );
					
					byte[] arrArtistID_RadioStation_Deezer = CommandFormat.makeBytesForString(list.strArtistId);
					byte[] arrArtistName = CommandFormat.makeBytesForString(list.strArtistName);

					// 1 + 8 is the list type byte plus two 4-byte integers, the start index and
					// the requested count. Type 0 sends no paging fields.
					bufferW = ByteBuffer.allocate(1 + 8 + arrArtistID_RadioStation_Deezer.length + arrArtistName.length);
					bufferW.put(list.btListType);
					bufferW.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					bufferW.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));					
					bufferW.put(arrArtistID_RadioStation_Deezer);
					bufferW.put(arrArtistName);
					break;
					
				case 2: // Tracks
					bufferW = ByteBuffer.allocate(1 + 8 + arrGetItemID.length + arrLeftTitle.length);
					bufferW.put(list.btListType);
					bufferW.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					bufferW.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
					bufferW.put(arrGetItemID);
					bufferW.put(arrLeftTitle);
					break;
					
				case 3: // Artist
				// Artist (3) and type 4 lists share the same request layout.
				case 4:
					log.print("DeezerComm::GetListInfo() list.strArtistId = "  + list.strArtistId );
					
					byte[] arrArtistID = CommandFormat.makeBytesForString(list.strArtistId);
					bufferW = ByteBuffer.allocate(1 + 8 + arrArtistID.length);
					bufferW.put(list.btListType);
					bufferW.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					bufferW.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
					bufferW.put(arrArtistID);
					break;
			}

			if(bufferW != null) 
			{
                // array() returns the whole backing array whatever the position, so each allocate
                // size must equal exactly the bytes put into it.
                bufferW.flip();
            }
			
            // A list type outside 0..4 leaves bufferW null, and the request is sent with no
            // arguments.
            byte[] requestBytes = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(arrReqListType, (bufferW == null) ? null : bufferW.array()));
            out = socket.getOutputStream();	
        
            if(!pMain.bIsOffSite)
            {
			    out.write(requestBytes);
            }
			else
			{
				// In off-site mode the socket is connected to the off-site host, and the real
				// device address and port travel inside the wrapped payload.
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytes, requestBytes.length));
			}
			
			out.flush();

            //receive packet
            requestPacketFormat = snp_Recv_packet(socket, null);

            log.print("DeezerComm::GetListInfo() check ");
            // On an error reply this returns early, but the finally block still closes the socket
            // and calls SetSearchResult.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }
            else
            {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            responseByteStream = requestPacketFormat.mArguments;

            if (responseByteStream == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetListInfo() parsing ");
            // The parser is chosen by the response id, not by the requested list type.
            if(Arrays.equals(requestPacketFormat.mId, CommandDefine.SNP_RES_DEEZER_ARTISTS_LIST_SCREEN)) {
            	parsingArtistsListScreen(responseByteStream, list);
            }
            else {
            	parsingListScreen(responseByteStream, list); 
            }            

            bIsStop = false;
        } 
        catch (SocketTimeoutException stte) 
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
            log.e("DeezerComm::GetListInfo() Error :" + e);
            e.printStackTrace();
            throw e;
        } 
        finally 
        {
            if (out != null)
                out.close();

            if (socket != null)
                socket.close();

            nTimeout = 3 * 1000;

            SetSearchResult(list, "Deezer");
            log.print(String.format("DeezerComm::GetListInfo() - end"));
        }
    }

    /*
    [UINT8 ArtworkType] 1 : [UINT16 URLLength] [CHAR[URLLength] URL], 0 : No ARTWORK
    [UINT16 StringLength] [CHAR[StringLength]] Artist Id,
    [UINT16 StringLength] [CHAR[StringLength]] Artist Name,
    [UINT8 IsExistInMyLibrary],
    [UINT32 Artist Fans Number]
    */
    private void parsingArtistsListScreen(final byte[] arguments, final SNP2_ITEM_LIST list)
    {
		CommandFormat.ReturnString sCommandfmt;
		int nIdx = 0;
        
        // Artwork flag 1 means a URL string follows. Any other value consumes no further bytes.
        if(arguments[nIdx++] == 1) 
		{			
			sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
			list.strArtworkURL = sCommandfmt.mReturnString;
			nIdx += sCommandfmt.mReturnStringBytesLength;
		}
		else {
			list.strArtworkURL = "";
		}
        log.print("Artist URL = " + list.strArtworkURL);
        
        sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
        list.strArtistId = sCommandfmt.mReturnString;
        nIdx += sCommandfmt.mReturnStringBytesLength;
        
        sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
        list.strArtistName = sCommandfmt.mReturnString;
        nIdx += sCommandfmt.mReturnStringBytesLength;
        
        list.btIsExistInMyLibrary = arguments[nIdx++];
        // Field reads are not length-checked. A short payload fails with an
        // ArrayIndexOutOfBoundsException, which GetListInfo logs and rethrows.
        list.nNumberOfFans = CommandFormat.makeIntForBytes(arguments, nIdx, 4);
    }

    /**
     * Header layout: total count, count, start index and get count (4 bytes each), then the list
     * type byte. Items start at offset 17. The response's type overwrites list.btListType.
     */
    private void parsingListScreen(final byte[] arguments, final SNP2_ITEM_LIST list) {
        // 1.Get ListHrader Data
        list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
        list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
        list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
        list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
        list.btListType = arguments[16];
        int nIdx = 17;
        
        CommandFormat.ReturnString sCommandfmt;

        // 2.Get List Item Data
        switch (list.btListType) {
            case 1:	// Album
            	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
            	list.strArtistName = sCommandfmt.mReturnString;
                nIdx += sCommandfmt.mReturnStringBytesLength;
                list.strLeftTitle = String.format("Albums by\n%s", list.strArtistName);
            	
            	for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();
                    item.btDevideType = arguments[nIdx++];
                    item.btArtworkType = arguments[nIdx++];	//Artwork
                    
                    // Artwork
                    if(item.btArtworkType == 1) 
					{						
						sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
						item.strURL= sCommandfmt.mReturnString;
						nIdx += sCommandfmt.mReturnStringBytesLength;
					}
					else {
						item.strURL = "";
					}
                    
                    // Album Id
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemId = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                    // Album Name
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strItemName = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                    item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));	
                }
            	break;
            	
            case 2: // Track
            	list.btIsExistInMyLibrary = arguments[nIdx++];
            	list.btAlbumtype = arguments[nIdx++];
            	// Artwork
            	if(arguments[nIdx++] == 1) 
				{							
					sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
					list.strArtworkURL = sCommandfmt.mReturnString;
					nIdx += sCommandfmt.mReturnStringBytesLength;
				}
				else {
					list.strArtworkURL = "";
				}
            	
                log.print("Album URL = " + list.strArtworkURL);
            	
            	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
            	list.strAlbumId = sCommandfmt.mReturnString;
                nIdx += sCommandfmt.mReturnStringBytesLength;
            	
            	//Parent Album name
                sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
            	nIdx += sCommandfmt.mReturnStringBytesLength;
            	
            	for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();
                    item.nNo = i;
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strCDName = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                    // Track
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strItemId = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                    // Track Name
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strItemName = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                    item.btIsReadable = arguments[nIdx++];
                    item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, CD %s, Item Id : [%s], [%s][%s]", item.nNo, item.strCDName, item.strItemId, item.strItemName, item.strParentItemName));	
                }
            	break;
            	
            case 3:
            	// Fixed menu entries come first on the first page
            	String[] strArray;
            	// The "Top Tracks" entry is offered only when the server returned at least one
            	// item, so the fixed block has three or four rows.
            	if(list.nListCount > 0)
            		strArray = new String[]{"Radio Station", "Discography","Similar Artists", "Top Tracks"};
            	else
            		strArray = new String[]{"Radio Station", "Discography","Similar Artists"};
            	
            	if(list.nStartIndex == 0) {
        			for(int i = 0; i < strArray.length; i++ ){
        				SNP2_ITEM item = new SNP2_ITEM();
        				item.nNo = i;
        				item.strItemId = list.strGetItemId;
        				item.strItemName = strArray[i];
        				// Only index 3 ("Top Tracks") is marked as a divider, so with three fixed
        				// entries no divider row exists.
        				item.isDevider =  i == 3 ? true : false;
        				list.rows.add(item);
        				log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
        			}
        		}
            	
            	for (int i = 0; i < list.nListCount; i++) {
            		SNP2_ITEM item = new SNP2_ITEM();
            		// Artwork
            		item.btArtworkType = arguments[nIdx++];
                	if(item.btArtworkType == 1) 
    				{							
    					sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
    					item.strURL = sCommandfmt.mReturnString;
    					nIdx += sCommandfmt.mReturnStringBytesLength;
    				}
    				else {
    					item.strURL = "";
    				}
                	
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemId = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemName = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	// This third string is skipped; only its length is used.
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                	item.btIsReadable = arguments[nIdx++];
                	// Server rows are numbered after the fixed entries. Example: start 0 with four
                	// fixed entries numbers the first server item 4. The offset is added on every
                	// page, not only the first.
                	item.nNo = strArray.length + list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));	
                }
            	
                // Only on the first page, the header counts are raised by the number of fixed
                // entries so they include them. Example: server total 20, count 10, start 0, with
                // four entries gives total 24, count 14, start 4, get count 14.
                if(list.nStartIndex == 0) {
                	list.nListTotalCount += strArray.length;
                	list.nListCount += strArray.length;
                	list.nStartIndex += strArray.length;
                	list.nListGetCount += strArray.length;
                }
            	break;
            	
            case 4:
            	for (int i = 0; i < list.nListCount; i++) {
            		SNP2_ITEM item = new SNP2_ITEM();
            		// Artwork
            		item.btArtworkType = arguments[nIdx++];
                	if(item.btArtworkType == 1) 
    				{							
    					sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
    					item.strURL = sCommandfmt.mReturnString;
    					nIdx += sCommandfmt.mReturnStringBytesLength;
    				}
    				else {
    					item.strURL = "";
    				}
                	
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemId = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemName = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                	item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("No.%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));	
                }
            	break;
        };

    }

    /**
     * Issues up to two requests. For select types other than 4 and 5 it first fetches the artist
     * header into a separate list and copies its fields, then requests the type 3 artist list into
     * list itself.
     */
    public void GetArtistsListInfo(SNP2_ITEM_LIST list) throws Exception {
        // This is an alias of list, not a copy, so the second request fills the caller's object.
        SNP2_ITEM_LIST artisitsListHeader = list;

        switch (list.nSelectType) {
            case 4:
            case 5:
                break;

            default:
            	SNP2_ITEM_LIST headerList = new SNP2_ITEM_LIST();
            	headerList.btListType  = 0;
            	// Select type 0 keeps the nested call from running setGobackData, which only type
            	// 1 triggers.
            	headerList.nSelectType = 0;
            	headerList.strArtistId = list.strGetItemId;
                GetListInfo(headerList);
                
                list.strArtworkURL = headerList.strArtworkURL;
                list.strArtistId = headerList.strArtistId;
                list.strArtistName = headerList.strArtistName;
                list.strLeftTitle = headerList.strArtistName;
                list.btIsExistInMyLibrary = headerList.btIsExistInMyLibrary;
                list.nNumberOfFans = headerList.nNumberOfFans;
                
            	break;
        }

        artisitsListHeader.btListType = 3;
        // This overwrites the artist id just copied from the header reply with the requested item
        // id.
        artisitsListHeader.strArtistId = list.strGetItemId;
        GetListInfo(artisitsListHeader);
        
        // Parsing left the type at 3 from the response; the caller gets it back as 0.
        artisitsListHeader.btListType = 0;
    }

    
}
