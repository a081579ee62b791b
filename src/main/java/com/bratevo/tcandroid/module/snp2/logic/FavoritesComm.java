/*
 * Sends favorites commands to a device over short-lived TCP connections and turns the replies into
 * item lists. Each public method opens its own socket and builds a PacketFormat from a command id
 * and an optional fixed-size body. It frames that with RespnsePacketFormat, writes it, reads one
 * reply with snp_Recv_packet and closes everything in finally. When pMain.bIsOffSite is set, the
 * socket goes to the off-site address and the frame passes through COffSite.SetOffSiteData first.
 * An error-id reply is handed to getReturnError, and the method then returns normally without
 * filling its output.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat.PacketFormat;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat.ReturnString;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import static com.bratevo.tcandroid.module.snp2.logic.CommandDefine.SNP_REQ_FAVORITES_LIST;
import static com.bratevo.tcandroid.module.snp2.logic.CommandDefine.SNP_REQ_FAVORITES_OPTIONS_DELETE;
import static com.bratevo.tcandroid.module.snp2.logic.CommandDefine.SNP_REQ_FAVORITES_OPTIONS_REORDER;
import static com.bratevo.tcandroid.module.snp2.logic.CommandDefine.SNP_REQ_FAVORITES_OPTIONS_SORTING;
import static com.bratevo.tcandroid.module.snp2.logic.CommandDefine.SNP_REQ_FAVORITES_OPTIONS_SORTING_LIST;
import static com.bratevo.tcandroid.module.snp2.logic.CommandDefine.SNP_RES_RETURN_ERROR;
import static com.bratevo.tcandroid.module.snp2.logic.CommandFormat.RespnsePacketFormat;
import static com.bratevo.tcandroid.module.snp2.logic.CommandFormat.makeBytesForInt;
import static com.bratevo.tcandroid.module.snp2.logic.CommandFormat.makeIntForBytes;
import static com.bratevo.tcandroid.module.snp2.logic.CommandFormat.makeStringForBytes;

/**
 * Relies on connection fields inherited from SNP2TCPComm (m_strSNP2Ip, m_nCommPort, nTimeout,
 * bIsStop). Every method overwrites m_nCommPort with 57061 before connecting, so that is the
 * device port in effect for all favorites calls.
 */
public class FavoritesComm extends SNP2TCPComm {
    /**
     * Shared by all instances; log.print traces each request and each parsed item, and log.e
     * records a failure just before it is rethrown.
     */
    private final static Logger log = new Logger("FavoritesComm", Logger.Levels.DEBUG);

    /**
     * Constructor
     * @param p mainModule
     */
    public FavoritesComm(SNP2MainModule p) {
        // The methods below read pMain for the off-site flag and address, and clear pMain.m_Ret
        // before each request.
        super(p);
    }

    /**
     * getFavoriteListInfo
     * @param items
     * @throws Exception
     */
    public void getFavoriteListInfo(SNP2_ITEM_LIST items, boolean bAscendingOrder, int nFavoSortType) throws Exception {
        // Requests one page of favorites in the given order and sort type. It appends each entry
        // to items.rows and sets the header counts, btFavoSortType and strTopTitle on items. Rows
        // already in items are kept, because nothing here clears them. On an error reply items is
        // left as it was and the call returns normally.
        Socket mSocket = null;
        OutputStream mOutputStream = null;

        // Reset at entry and again after a successful parse; on the error-reply and exception
        // paths only the entry reset happens.
        bIsStop = false;

        try {
            log.print(String.format("FavoritesComm::getFavoriteListInfo() : sortType = %d", nFavoSortType));
            // Emptied before any network work begins, on every call.
            pMain.m_Ret.clear();

            // In off-site mode this port is still passed to SetOffSiteData as the device port,
            // while the socket itself connects to pMain.nOffSitePort.
            m_nCommPort = 57061;
            // Created unconnected so that connect can use its 5000 ms timeout; if connect fails,
            // mSocket is already non-null and finally still closes it.
            mSocket = new Socket();


            // Connect to server
            if(!pMain.bIsOffSite)
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // send packet
            PacketFormat requestPacketFormat;
            {
                byte[] mId = SNP_REQ_FAVORITES_LIST;
                // Ten bytes, filled exactly: order flag (1) + sort type (1) + two 4-byte ints (8).
                // Adding or widening a field without raising this capacity makes put throw
                // BufferOverflowException.
                ByteBuffer body = ByteBuffer.allocate(10);
                // The order flag is 0 for ascending and 1 for descending.
                if(bAscendingOrder)
                    body.put((byte) 0);
                else
                    body.put((byte) 1);
                // The cast keeps only the low 8 bits, so 114 is sent as 0x72 and values above 255
                // wrap around.
                body.put((byte) nFavoSortType);
                // Both ints are fixed constants, 0 and then 120, whatever arguments the caller
                // passed.
                body.put(makeBytesForInt(0, 4));
                body.put(makeBytesForInt(120, 4));
                // array() returns the whole backing array whatever the position, so flip does not
                // change what is sent; here the array is full anyway.
                body.flip();
                requestPacketFormat = new PacketFormat(mId, (body == null) ? null : body.array());
            }


            // Frames the command id and the body into the exact bytes that go on the socket.
            byte[] sendDataBytes = RespnsePacketFormat(requestPacketFormat);

            mOutputStream = mSocket.getOutputStream();
            // Off-site, the frame is passed to COffSite.SetOffSiteData together with the device IP
            // and port, and that call's result is written instead of the plain frame.
            if(!pMain.bIsOffSite)
                mOutputStream.write(sendDataBytes);
            else
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,sendDataBytes,sendDataBytes.length));
            // Flushed so the whole request is sent before the reply is awaited on the same
            // connection.
            mOutputStream.flush();

            byte[] arguments = null;
            int i = 0, offset = 0;

            // Exactly one reply is read per connection; nothing else is read from this socket
            // afterwards.
            PacketFormat responsePacketFormat = snp_Recv_packet(mSocket, null);

            log.print("FavoritesComm::getFavoriteListInfo() check ");
            // Checked before anything else in the reply, so an error packet is never parsed as
            // list data; finally still closes the socket after this return.
            if(Arrays.equals(SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }
            // A reply with no arguments counts as a failure and goes through the generic catch,
            // which logs it and rethrows.
            if(responsePacketFormat.mArguments == null)
                throw new Exception("requestPacketFormat.mArguments == null");
            arguments = responsePacketFormat.mArguments;
            if(arguments == null)
                throw new Exception("arguments == null");
            log.print("FavoritesComm::getFavoriteListInfo() parsing ");

            // The header is 17 bytes: four 4-byte ints, then one sort-type byte, read in this
            // order with offset advanced after each. Item data therefore starts at offset 17.
            items.nListTotalCount       = makeIntForBytes(arguments, offset, 4);  offset += 4;
            items.nListCount            = makeIntForBytes(arguments, offset, 4);  offset += 4;
            items.nStartIndex           = makeIntForBytes(arguments, offset, 4);  offset += 4;
            items.nListGetCount         = makeIntForBytes(arguments, offset, 4);  offset += 4;
            // Kept as a raw byte; it is later widened to int for getFavoriteSortString.
            items.btFavoSortType          = arguments[offset];  offset ++;
            log.print("List TotalCount = " + items.nListTotalCount);
            log.print("List Count = " + items.nListCount);
            // The loop count comes from the reply's nListCount, not from the array length. Items
            // are read back to back, so a field read with the wrong size shifts every later item.
            for(i = 0; i < items.nListCount; i++) {
                SNP2_ITEM item = new SNP2_ITEM();
                int no = 0;
                byte type = 0x00;

                // Every item starts with the same four fields: a service-type byte, a 4-byte id, a
                // name string and a 4-byte nNo. Only after these come the fields chosen by the
                // type.
                item.btServiceType = arguments[offset];  offset ++;
                no = makeIntForBytes(arguments, offset, 4);  offset += 4;

                // Stored as decimal text, so an id that decodes to 42 becomes "42".
                item.strItemId = String.format("%d", no);
                // offset moves by mReturnStringBytesLength, the byte count the ReturnString
                // reports for the field, not by the length of the decoded string.
                ReturnString itemRS = makeStringForBytes(arguments, offset);  offset += itemRS.mReturnStringBytesLength;
                item.strItemName = itemRS.mReturnString;
                // Worked offsets for the first item: the type is at 17 and the id at 18–21. The
                // name starts at 22, so if it takes 10 bytes, nNo is at 32–35 and the
                // type-specific fields begin at 36.
                item.nNo = makeIntForBytes(arguments, offset, 4);  offset += 4;

                type = item.btServiceType;

                // the remaining fields of an item depend on its service type
                switch (type) {
                    case 1:
                        {
                            // Type 1 carries one 4-byte int, stored as decimal text in strData.
                            item.strData = String.format("%d", makeIntForBytes(arguments, offset, 4));  offset += 4;
                            log.print(String.format("%d, [0x%02X], [%s][%s], Playlist Id[%s]", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.strData));
                        }
                        break;
                    case 2:
                        {
                            // Type 2 carries one string, trimmed into strData.
                            itemRS = makeStringForBytes(arguments, offset);  offset += itemRS.mReturnStringBytesLength;
                            item.strData = itemRS.mReturnString.trim();
                            log.print(String.format("%d, [0x%02X], [%s][%s], Station Token[%s]", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.strData));
                        }
                        break;
                    case 3:
                        {
                            // Type 3 carries two strings. The first goes to strData; the second is
                            // read only to advance offset and for the log line, and is not stored
                            // on the item.
                            itemRS = makeStringForBytes(arguments, offset);  offset += itemRS.mReturnStringBytesLength;
                            item.strData = itemRS.mReturnString.trim();
                            ReturnString rsStationName = makeStringForBytes(arguments, offset);
                            String strStationName = rsStationName.mReturnString.trim(); offset += rsStationName.mReturnStringBytesLength;
                            log.print(String.format("%d, [0x%02X], [%s][%s], Station Token:[%s], Station Name:[%s]", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.strData, strStationName));
                        }
                        break;
                    case 4:
                        {
                            // Type 4 has the same layout as type 3, but the second string is kept
                            // in strChannelName.
                            itemRS = makeStringForBytes(arguments, offset);  offset += itemRS.mReturnStringBytesLength;
                            item.strData = itemRS.mReturnString.trim();
                            ReturnString rsChannelName = makeStringForBytes(arguments, offset);
                            item.strChannelName = rsChannelName.mReturnString.trim();  offset += rsChannelName.mReturnStringBytesLength;
                            log.print(String.format("%d, [0x%02X], [%s][%s], Channel id:[%s], Channel Name:[%s]", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.strData, item.strChannelName));
                        }
                        break;
                    case 5:
                        {
                            // Type 5 starts with a 1-byte play mode that selects the layout after
                            // it. These strings are stored untrimmed, unlike those of types 2 to
                            // 4.
                            item.nNowPlayingPlayMode = makeIntForBytes(arguments, offset, 1);  offset += 1;
                            // A mode other than 0 or 1 matches neither case, so no further bytes
                            // are read for that item.
                            switch(item.nNowPlayingPlayMode ) {
                                // Mode 0 carries nine strings, in this order: show name, title
                                // location, station id, station name, stream station, logo, URL,
                                // MIME and quality.
                                case 0x00:
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strShowName = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strTitleLocation = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStationId = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStationName = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamStation = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamLogo = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamURL = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamMime = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamQuality = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    log.print(String.format("%d, [0x%02X], [%s][%s],  :%d", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.nNowPlayingPlayMode));
                                    break;
                                // Mode 1 carries eight strings: on-demand id and name, episode id
                                // and name, then the same logo, URL, MIME and quality fields as
                                // mode 0.
                                case 0x01:
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strShowOnDemandId= itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strShowOnDemandName = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strShowEpisodeId = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strShowEpisodeName = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamLogo = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamURL = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamMime = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    itemRS = makeStringForBytes(arguments, offset);
                                    item.strStreamQuality = itemRS.mReturnString;  offset += itemRS.mReturnStringBytesLength;
                                    log.print(String.format("%d, [0x%02X], [%s][%s],  :%d", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.nNowPlayingPlayMode));
                                    break;
                            }
                        }
                        break;

                    case 7:
                        // Type 7 has a 1-byte play mode, then two trimmed strings. The first is
                        // stored in strData; the second is only logged.
                        item.nNowPlayingPlayMode = makeIntForBytes(arguments, offset, 1);  offset += 1;
                        itemRS = CommandFormat.makeStringForBytes(arguments, offset);
                        item.strData = itemRS.mReturnString.trim();  offset += itemRS.mReturnStringBytesLength;
                        itemRS = CommandFormat.makeStringForBytes(arguments, offset);
                        String strTidal_TrinityPlayID1 = itemRS.mReturnString.trim(); offset += itemRS.mReturnStringBytesLength;
                        log.print(String.format("%d, [0x%02X], [%s][%s], Id[%s][%s],  :%d", item.nNo, item.btServiceType, item.strItemId, item.strItemName, item.strData, strTidal_TrinityPlayID1, item.nNowPlayingPlayMode));
                        break;

                    // Any unlisted type, including 6, reads nothing past the common fields, so the
                    // next item is parsed from the current offset. The item is still added, with
                    // only the common fields set.
                    default:
                        log.print(String.format("%d, [0x%02X], ???", item.nNo, item.btServiceType));
                        break;
                }
                // Rows are appended in the order they appear in the reply.
                items.rows.add(item);
            }

            // Favorites title
            items.strTopTitle = "Favorites \u2022 ";
            // The title becomes the bullet prefix plus the label. An unmapped sort type makes
            // getFavoriteSortString return null, and string concatenation then appends the text
            // "null".
            items.strTopTitle += getFavoriteSortString(items.btFavoSortType);   // Favorites Sort Type.

            log.print("*****");
            // Only logs the depth and history size; neither is changed by this method.
            log.print(String.format("Depth = %d, History Cnt = %d", items.nDepth, items.arrHistory.size()));
            log.print("*****");

            bIsStop = false;
        } catch (SocketTimeoutException e) {
            // Covers the 5000 ms connect timeout and any timeout raised by snp_Recv_packet. The
            // new exception carries only a user-facing message, so the original cause and stack
            // trace are dropped. Because this catch comes first, timeouts are not passed to log.e.
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("FavoritesComm::getFavoriteListInfo() Error :" + e);
            throw e;
        } finally {
            // Closing the stream obtained from a Socket also closes the socket. The close below
            // then has no effect, but it still matters when connect failed before the stream was
            // fetched.
            if(mOutputStream != null) {
                mOutputStream.close();
            }

            if(mSocket != null) {
                mSocket.close();
            }
            // Resets the inherited nTimeout to 3000 after every call: on success, on an error
            // reply and on an exception.
            nTimeout = 3000;
            log.print(String.format("FavoritesComm::getFavoriteListInfo() - end"));
        }
    }

    /**
     * getFavoritesOptionsSortingList
     * @param items
     * @throws Exception
     */
    public void getFavoritesOptionsSortingList(SNP2_ITEM_LIST items) throws Exception {
        // Asks which sort types are offered and appends one row per type to items.rows. In each
        // row, nNo and strItemId hold the code, strItemName holds its label, and strData holds
        // "true" or "false". An error reply returns with items unchanged.
        Socket mSocket = null;
        OutputStream mOutputStream = null;

        bIsStop = false;

        try {
            log.print(String.format("FavoritesComm::getFavoritesOptionsSortingList()"));
            pMain.m_Ret.clear();

            m_nCommPort = 57061;
            mSocket = new Socket();


            // Connect to server
            if(!pMain.bIsOffSite)
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // send packet
            PacketFormat requestPacketFormat;
            {
                byte[] mId = SNP_REQ_FAVORITES_OPTIONS_SORTING_LIST;
                // This command has no body, so the frame carries only the id.
                requestPacketFormat = new PacketFormat(mId, null);
            }


            byte[] sendDataBytes = RespnsePacketFormat(requestPacketFormat);

            mOutputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite)
                mOutputStream.write(sendDataBytes);
            else
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,sendDataBytes,sendDataBytes.length));
            mOutputStream.flush();

            byte[] arguments = null;
            int i = 0, offset = 0;

            // The reply is read on the same connection the request went out on.
            PacketFormat responsePacketFormat = snp_Recv_packet(mSocket, null);

            log.print("FavoritesComm::getFavoritesOptionsSortingList() check ");
            if(Arrays.equals(SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }
            if(responsePacketFormat.mArguments == null)
                throw new Exception("requestPacketFormat.mArguments == null");
            arguments = responsePacketFormat.mArguments;
            if(arguments == null)
                throw new Exception("arguments == null");
            log.print("FavoritesComm::getFavoritesOptionsSortingList() parsing ");

            // The reply is a 4-byte count, then two bytes per entry (type code, use flag). For
            // example, a count of 3 means 4 + 3 × 2 = 10 bytes are read.
            int nListCount = makeIntForBytes(arguments, offset, 4);       offset += 4;
            for(i = 0; i < nListCount; i++) {
                SNP2_ITEM item = new SNP2_ITEM();

                // Read as a 1-byte value; a code with no label leaves strItemName null.
                int nSortType   = makeIntForBytes(arguments, offset, 1);       offset += 1;
                item.nNo        = nSortType;
                item.strItemId  = String.format("%d", nSortType);
                item.strItemName = getFavoriteSortString(nSortType);

                // Only the value 1 gives "true"; 0 and every other value give "false".
                int nSortingUse = makeIntForBytes(arguments, offset, 1);       offset += 1;

                if(nSortingUse == 1)
                    item.strData = "true";
                else
                    item.strData = "false";

                // Appended in reply order; earlier rows in items are kept.
                items.rows.add(item);

            }

            log.print("*****");
            log.print(String.format("Depth = %d, History Cnt = %d", items.nDepth, items.arrHistory.size()));
            log.print("*****");

            bIsStop = false;
        } catch (SocketTimeoutException e) {
            // Replaces the timeout with a user-facing message, the same way as the list request.
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("FavoritesComm::getFavoritesOptionsSortingList() Error :" + e);
            throw e;
        } finally {
            if(mOutputStream != null) {
                mOutputStream.close();
            }

            if(mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("FavoritesComm::getFavoritesOptionsSortingList() - end"));
        }
    }

    /**
     * DeleteFavoritesOption
     * @param Id
     * @throws Exception
     */
    public void DeleteFavoritesOption(String Id) throws Exception {
        // Deletes the favorite whose numeric id is passed as text. Only the reply id is checked,
        // and success is signalled just by returning without an exception.
        Socket mSocket = null;
        OutputStream mOutputStream = null;

        bIsStop = false;

        try {
            log.print("FavoritesComm::DeleteFavoritesOption()");
            pMain.m_Ret.clear();

            m_nCommPort = 57061;
            mSocket = new Socket();


            // Connect to server
            if(!pMain.bIsOffSite)
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // send packet
            PacketFormat requestPacketFormat;
            {
                byte[] mId = SNP_REQ_FAVORITES_OPTIONS_DELETE;
                // Parsed after the connection is open. A non-numeric or null Id throws
                // NumberFormatException here, which the generic catch logs and rethrows while
                // finally closes the socket. For example, "42" is sent as the 4-byte int 42.
                int nFavoriteID = Integer.valueOf(Id);

                // The body is exactly the one 4-byte id.
                ByteBuffer body = ByteBuffer.allocate(4);
                body.put(makeBytesForInt(nFavoriteID, 4));
                body.flip();
                requestPacketFormat = new PacketFormat(mId, (body == null) ? null : body.array());
            }


            byte[] sendDataBytes = RespnsePacketFormat(requestPacketFormat);

            mOutputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite)
                mOutputStream.write(sendDataBytes);
            else
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,sendDataBytes,sendDataBytes.length));
            mOutputStream.flush();

            // Nothing in this reply is read except its id.
            PacketFormat responsePacketFormat = snp_Recv_packet(mSocket, null);

            log.print("FavoritesComm::DeleteFavoritesOption() parsing ");
            // An error reply goes to getReturnError; any other reply is accepted without looking
            // at its arguments.
            if(Arrays.equals(SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }

            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("FavoritesComm::DeleteFavoritesOption() Error :" + e);
            throw e;
        } finally {
            if(mOutputStream != null) {
                mOutputStream.close();
            }

            if(mSocket != null) {
                mSocket.close();
            }
            // Reset on every exit path, like the other commands.
            nTimeout = 3000;
            log.print(String.format("FavoritesComm::DeleteFavoritesOption() - end"));
        }
    }

    /**
     * reorderFavoritesOption
     * @param m_nFavoriteID_Before, m_nFavoriteID_After, m_nSortType
     * @throws Exception
     */
    public void reorderFavoritesOption(int m_nFavoriteID_Before, int m_nFavoriteID_After, byte m_nSortType) throws Exception {
        // Moves one favorite relative to another under the given sort type. Both ids are sent as
        // given, and only the reply id is checked.
        Socket mSocket = null;
        OutputStream mOutputStream = null;

        bIsStop = false;

        try {
            log.print("FavoritesComm::reorderFavoritesOption() " + "from : " + m_nFavoriteID_Before + ", to : " + m_nFavoriteID_After + ", type : " + m_nSortType);
            pMain.m_Ret.clear();

            m_nCommPort = 57061;
            mSocket = new Socket();


            // Connect to server
            if(!pMain.bIsOffSite)
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // send packet
            PacketFormat requestPacketFormat;
            {
                byte[] mId = SNP_REQ_FAVORITES_OPTIONS_REORDER;

                // Nine bytes: sort type (1), then the before and after ids (4 each), in that
                // order.
                ByteBuffer body = ByteBuffer.allocate(9);
                // Written as given, with no range check on the sort type.
                body.put(m_nSortType);
                body.put(makeBytesForInt(m_nFavoriteID_Before, 4));
                body.put(makeBytesForInt(m_nFavoriteID_After, 4));
                body.flip();
                requestPacketFormat = new PacketFormat(mId, (body == null) ? null : body.array());
            }


            byte[] sendDataBytes = RespnsePacketFormat(requestPacketFormat);

            mOutputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite)
                mOutputStream.write(sendDataBytes);
            else
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,sendDataBytes,sendDataBytes.length));
            mOutputStream.flush();

            // The reply is read only so its id can be compared with the error id.
            PacketFormat responsePacketFormat = snp_Recv_packet(mSocket, null);

            log.print("FavoritesComm::reorderFavoritesOption() parsing ");
            if(Arrays.equals(SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }

            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("FavoritesComm::reorderFavoritesOption() Error :" + e);
            throw e;
        } finally {
            if(mOutputStream != null) {
                mOutputStream.close();
            }

            if(mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("FavoritesComm::reorderFavoritesOption() - end"));
        }
    }

    /**
     * setFavoritesOptionsSortingType
     * @throws Exception
     */
    public void setFavoritesOptionsSortingType(int nSortType) throws Exception {
        // Sets the favorites sort type on the device. The reply must carry arguments, or an
        // exception is thrown, but their contents are never read.
        Socket mSocket = null;
        OutputStream mOutputStream = null;

        bIsStop = false;

        try {
            log.print(String.format("FavoritesComm::setFavoritesOptionsSortingType() " + nSortType));
            pMain.m_Ret.clear();

            m_nCommPort = 57061;
            mSocket = new Socket();


            // Connect to server
            if(!pMain.bIsOffSite)
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // send packet
            PacketFormat requestPacketFormat;
            {
                byte[] mId = SNP_REQ_FAVORITES_OPTIONS_SORTING;

                ByteBuffer body = ByteBuffer.allocate(1);
                // Only the low 8 bits are sent: 115 goes as 0x73, and 256 would go as 0.
                body.put((byte)nSortType);
                body.flip();
                requestPacketFormat = new PacketFormat(mId, (body == null) ? null : body.array());
            }


            byte[] sendDataBytes = RespnsePacketFormat(requestPacketFormat);

            mOutputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite)
                mOutputStream.write(sendDataBytes);
            else
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,sendDataBytes,sendDataBytes.length));
            mOutputStream.flush();

            byte[] arguments = null;

            PacketFormat responsePacketFormat = snp_Recv_packet(mSocket, null);

            log.print("FavoritesComm::setFavoritesOptionsSortingType() check ");
            if(Arrays.equals(SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }
            // Unlike delete and reorder, a reply without arguments is treated as a failure here.
            if(responsePacketFormat.mArguments == null)
                throw new Exception("requestPacketFormat.mArguments == null");
            arguments = responsePacketFormat.mArguments;
            if(arguments == null)
                throw new Exception("arguments == null");

            log.print("*****");
            log.print("FavoritesComm::setFavoritesOptionsSortingType() end");
            log.print("*****");

            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("FavoritesComm::setFavoritesOptionsSortingType() Error :" + e);
            throw e;
        } finally {
            if(mOutputStream != null) {
                mOutputStream.close();
            }

            if(mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("FavoritesComm::setFavoritesOptionsSortingType() - end"));
        }
    }


    /**
     * Maps sort-type codes to display labels. Codes 1 to 6 name sources, and 113 to 115 name
     * orderings. Any other code returns null, which callers put straight into a title or a row
     * name.
     */
    private String getFavoriteSortString(int nSortType) {
        String strSortName = null;
        // A byte passed in is sign-extended, so 0x80 arrives as -128 and matches no case,
        // returning null.
        switch(nSortType){
            case 1:
                strSortName = "My Music";
                break;
            case 113:
                strSortName = "User Sorted";
                break;
            case 114:
                strSortName = "Most Recent";
                break;
            case 115:
                strSortName = "Alphabetical";
                break;
            case 2:
                strSortName = "Pandora";
                break;
            case 5:
                strSortName = "vTuner";
                break;
            case 4:
                strSortName = "SiriusXM";
                break;
            case 3:
                strSortName = "Napster";
                break;
            case 6:
                strSortName = "Deezer";
                break;
        }
        return strSortName;
    }

}
