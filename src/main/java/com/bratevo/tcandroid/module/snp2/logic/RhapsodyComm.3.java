package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

public class RhapsodyComm extends SNP2TCPComm {

    private static final Logger log = new Logger(RhapsodyComm.class.getSimpleName(), Logger.Levels.DEBUG);

    /**
     * Parses a library list reply into list. The header is four 4-byte ints (total count, count in
     * this reply, start index, get count) followed by one list-type byte, so type-specific data
     * begins at offset 17. The list type decides the rest of the layout. An unknown type stops
     * after the header and adds no rows.
     */
    private void parsingLibraryListScreen(byte[] returnDate, SNP2_ITEM_LIST list) {

        {
            // nIndex is the read cursor and nNext is where the current field starts. Every field
            // moves the cursor by its exact byte size, so reading fields in a different order or
            // skipping one shifts every later read.
            int nIndex = 0;
            int nNext = 0;

            //Total Item Count
            {
                list.nListTotalCount = 0;
                nNext = nIndex;
                nIndex += 4;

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

                list.btListType = returnDate[nNext];
            }

            switch (list.btListType) {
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

                list.strLeftTitle = String.format("Albums by\n%s", list.strArtistName);

                // The loop stops after nListCount items or once the cursor reaches the end of the
                // buffer. A short reply therefore yields fewer rows rather than padding the list.
                // The length check runs only at the start of each item.
                for (int nItem = 0; nItem < list.nListCount && nIndex < returnDate.length; nItem++) {
                    SNP2_ITEM item = new SNP2_ITEM();

                    item.nNo = nItem;

                    /*[5] Library List Item Divide Type*/
                    {
                        byte btDevideType = 0;
                        nNext = nIndex;
                        nIndex += 1;

                        btDevideType = returnDate[nNext];
                        item.btDevideType = btDevideType;
                    }

                    /*[6] Artwork Type*/
                    {
                        byte btArtworkType = 0;
                        nNext = nIndex;
                        nIndex += 1;

                        btArtworkType = returnDate[nNext];
                        item.btArtworkType = btArtworkType;

                        // Only artwork type 0x01 is followed by a URL string. For any other value
                        // no string bytes follow, so the cursor must not move past the type byte.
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

                    // nNo becomes the absolute position in the full list. With nStartIndex 20, the
                    // third item (nItem 2) gets 22.
                    item.nNo = list.nStartIndex + nItem;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
                }

                log.print("Sorting...");
                SNP2_ITEM[] resultList = new SNP2_ITEM[list.rows.size()];
                for (int i = 0; i < list.rows.size(); i++) {
                    resultList[i] = list.rows.get(i);
                }

                // Sort the items by divide type for the album list screen
                Arrays.sort(resultList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return ((SNP2_ITEM) o1).btDevideType - ((SNP2_ITEM) o2).btDevideType;
                    }
                });

                log.print("-- add -- ");
                // Rows are rebuilt from the sorted array and renumbered from 0. For the artist
                // list, nNo ends up as the position after sorting, not nStartIndex plus the item
                // offset.
                list.rows.clear();
                for (int i = 0; i < resultList.length; i++) {
                    resultList[i].nNo = i;
                    list.rows.add(resultList[i]);
                    log.print(String.format("No.%d, Devide Type [0x%02X] Item Id : [%s], [%s][%s]", resultList[i].nNo, resultList[i].btDevideType, resultList[i].strItemId, resultList[i].strItemName, resultList[i].strParentItemName));
                }
                break;
                // The album list header reuses strArtistId and strArtistName for the album id and
                // album name. Artwork here belongs to the whole list, not to each item.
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
                    // This string is read only so the cursor can step over its bytes. Its value is
                    // not kept.
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    nIndex += result.mReturnStringBytesLength;
                }

                /*[8] Left Side Title Name*/
                {
                    String strLeftTitle = "";
                    CommandFormat.ReturnString result = CommandFormat.makeStringForBytes(returnDate, nIndex);
                    strLeftTitle = result.mReturnString;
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
                // Genre and playlist lists share one layout: id, name, and parent item name per
                // item, with no header strings.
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
                // Station items carry a divide type but no artwork fields.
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
        // Sends one item-select request on a new connection, reads one reply, and passes the
        // result to info. The connection is opened and closed inside every call.
        Socket socket = null;
        OutputStream os = null;

        CommandFormat.PacketFormat requestPacketFormat = null;

        // The stop flag is cleared before the request so a stop set earlier does not affect this
        // call.
        bIsStop = false;

        try {
            log.print("RhapsodyComm::PlayTrack()");

            // Earlier results in m_Ret are dropped before the new request is sent.
            pMain.m_Ret.clear();
            // The port is set on every call. It is also passed to COffSite.SetOffSiteData, so it
            // stays the target even when the socket connects to the off-site address.
            m_nCommPort = 57041;

            socket = new Socket();
            // The connect timeout is 5000 ms. Off-site, the socket goes to the off-site endpoint
            // and the message is wrapped with the device address and port before writing.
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

            switch (list.btListType) {
                case 0x00:
                    byte[] strAlbumName = CommandFormat.makeBytesForString(list.strArtistName);
                    // Layout: list type, hold flag 0x00, item id bytes, album name bytes,
                    // keep-play type. With a 6-byte id and a 10-byte name the buffer is 1+1+6+10+1
                    // = 19 bytes.
                    argBuffer = ByteBuffer.allocate(1 + 1 + strItemId.length + strAlbumName.length + 1);
                    argBuffer.put(list.btListType);
                    argBuffer.put((byte) 0x00); // HoldFlag
                    argBuffer.put(strItemId);
                    argBuffer.put(strAlbumName);
                    argBuffer.put(list.btkeepPlayType);
                    break;
                case 0x01: //Aritists
                    // Artist and station lists are rejected before anything is written to the
                    // socket.
                    throw new Exception("This is no track.");
                case 0x02: //Albums
                case 0x03: //Genre
                case 0x04: //PlayList
                    int nItemIndex = list.nCurrentItemIndex;
                    // Layout: list type, hold flag 0x00, item id bytes, 4-byte current item index,
                    // keep-play type. An 8-byte id gives 1+1+8+4+1 = 15 bytes.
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

            // The buffer was allocated to its exact size, so array() holds just the written bytes.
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
            log.print("RhapsodyComm::PlayTrack() parsing ");

            // On an error reply, getReturnError handles the arguments and info is left as it was.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {

                if (requestPacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");

                byte[] arguments = requestPacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                // The track info is built from the reply with a 0x03 byte put in front. The buffer
                // is one byte longer than the reply, so a 40-byte reply gives 41 bytes.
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
            // Any other exception is logged and rethrown unchanged.
            log.e("RhapsodyComm::PlayTrack() Error :" + ex);
            throw ex;
        } finally {
            // 요청 패킷을 전송한 후 소켓을 종료 시켜 준다.
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            // nTimeout is reset to 3000 on every exit, including after an exception.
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
        // Same exchange as PlayTrack but uses the hold request id. nMode is only sent for list
        // type 0x00.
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
                    // Layout: list type, nMode, a 0x00 byte, item id bytes, album name bytes,
                    // keep-play type. A 6-byte id and a 10-byte name give 1+2+6+10+1 = 20 bytes.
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
                    // Artist lists are accepted here, unlike in PlayTrack. No item index or mode
                    // byte is sent, so a 5-byte id gives 1+1+5+1 = 8 bytes.
                    argBuffer = ByteBuffer.allocate(1 + 1 + strItemId.length + 1);
                    argBuffer.put(list.btListType);
                    argBuffer.put((byte) 0x00); // HoldFlag
                    argBuffer.put(strItemId);
                    argBuffer.put(list.btkeepPlayType);
                    break;
                case 0x05:
                    // Station lists are rejected before anything is written to the socket.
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

                // As in PlayTrack, a 0x03 byte is put in front of the reply before it is turned
                // into track info.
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
            // nTimeout is reset to 3000 whether the call succeeds or fails.
            nTimeout = 3000;
            log.print(String.format("RhapsodyComm::PlayTrackHold() - end"));
        }

    }


}
