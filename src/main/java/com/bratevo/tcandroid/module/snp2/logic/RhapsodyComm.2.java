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
 * Each public call here opens its own TCP connection, sends one request, reads one reply and
 * closes the connection in its finally block.
 */
public class RhapsodyComm extends SNP2TCPComm {

    private static final Logger log = new Logger("RhapsodyComm",
            Logger.Levels.DEBUG);

    /**
     * Fetches the artist screen for list.strGetItemId, fills list from the reply, and publishes
     * the list as a "Napster" search result even when the call fails.
     */
    public void GetArtistsListScreenInfo2(SNP2_ITEM_LIST list) throws Exception {

        bIsStop = false;

        CommandFormat.PacketFormat requestPacketFormat = null;
        byte[] packet_byte = null;
        byte[] mArgu = null;
        byte[] bty = null;

        Socket socket = null;
        OutputStream out = null;
        // The body runs only once: success reaches break and every failure rethrows, so nothing
        // here retries.
        while (true) {
            try {
                log.print(String.format("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2()"));

                pMain.m_Ret.clear();
                // The port is set before the connect because it is both the direct target and the
                // real destination packed into the off-site wrapper.
                m_nCommPort = 57041;

                socket = new Socket();
                // When off site, the socket goes to the off-site relay instead of the device. The
                // 5000 ms limit covers only the connect.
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

                // Request layout is [list type:1][item id string]. For example, an id encoded to
                // 10 bytes gives an 11-byte argument.
                ByteBuffer buffer = ByteBuffer.allocate(bty.length + 1);
                buffer.put(list.btListType);
                buffer.put(bty);

                buffer.flip();
                // array() returns the whole backing array and ignores flip, so the allocated size
                // must equal exactly what was put. A larger size would send trailing zero bytes,
                // and a smaller one overflows on put.
                mArgu = buffer == null ? null : buffer.array();

                requestPacketFormat = new CommandFormat.PacketFormat(
                        CommandDefine.SNP_REQ_RHAPSODY_SEARCH_LIST_ITEM_SELECT,
                        mArgu);

                packet_byte = CommandFormat
                        .RespnsePacketFormat(requestPacketFormat);

                out = socket.getOutputStream();

                // Off site, the packet is wrapped with the device address and port so the relay
                // can forward it.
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

                // An error reply is handed to getReturnError and then falls through to break like
                // a success.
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
                                + "GetArtistsListScreenInfo2() parsing ");

                        parsingArtistsListScreen(arguments, list);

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

                // The original timeout is replaced by a message meant for the user.
                throw new SocketTimeoutException("TimeOut error.\n\n"
                        + "Please try again.");
            } catch (Exception e) {
                log.e("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2() Error :" + e);
                throw e;

            } finally {
                // The stream is closed before its socket, and both are closed on every exit path.
                if (out != null)
                    out.close();
                if (socket != null)
                    socket.close();

                nTimeout = 3000;
                // This runs even after an exception, so the list is published in whatever state
                // the parse left it.
                SetSearchResult(list, "Napster");
                log.print(String.format("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2()" + " - end"));
            }

        }
    }

    /**
     * Reply layout: [url flag:1], then [url] only when the flag is 1, then the artist id, name,
     * radio-play id and top-track id as variable-length strings. Each string read advances index
     * by its encoded length.
     */
    private void parsingArtistsListScreen(byte[] arguments,
            SNP2_ITEM_LIST list) {

        int index = 0;

        if (arguments[index] == 1) {
            // [Artist Image URL] : Variable-length string
            CommandFormat.ReturnString url = CommandFormat
                    .makeStringForBytes(arguments, ++index);
            list.strArtworkURL = url.mReturnString;
            index += url.mReturnStringBytesLength;
        } else {
            // Any flag other than 1 means no URL bytes follow, so only the flag byte is skipped.
            index++;
            list.strArtworkURL = "";
        }

        log.print("Artist URL = " + list.strArtworkURL);

        // [ARTIST-ID] : Variable-length string
        CommandFormat.ReturnString artistId = CommandFormat
                .makeStringForBytes(arguments, index);
        // This overwrites the id that was sent in the request with the artist id from the reply.
        list.strGetItemId = artistId.mReturnString;
        index += artistId.mReturnStringBytesLength;

        // [ARTIST_NAME] : Variable-length string
        CommandFormat.ReturnString artistName = CommandFormat
                .makeStringForBytes(arguments, index);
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
        index += getArtistTopTrackPlayItemId.mReturnStringBytesLength;

        // These rows are built locally, not read from the reply. Their order decides which row
        // carries the radio-play id.
        String[] strArtistMenu = { "Play Artist radio", "All Albums",
                "Top Tracks", "Artist Sampler", "Similar Artists" };

        for (int i = 0; i < strArtistMenu.length; i++) {
            SNP2_ITEM itm = new SNP2_ITEM();

            // The numbering starts at -1: "Play Artist radio" gets -1 and the other four get 0 to
            // 3.
            itm.nNo = i - 1;

            if (i == 0)
                itm.strItemId = strGetArtistRadioPlayItemId;
            else
                itm.strItemId = list.strGetItemId;

            itm.strItemName = strArtistMenu[i];
            // Rows are appended to whatever list.rows already holds.
            list.rows.add(itm);

            log.print(String.format("%d"
                    + ", Item Id" + " : [%s]" + ", [%s][%s]", itm.nNo,
                    itm.strItemId, itm.strItemName, itm.strParentItemName));
        }

    }

    /**
     * Sends the same select request as the artist screen, plus a trailing keep-play byte, and
     * parses the reply as track info.
     */
    public void PlaySearchTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO selectedTrack)
            throws Exception {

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

                if (list.nSelectType == 1)
                    list.setGobackData();

                log.print("RhapsodyComm::"
                        + "GetArtistsListScreenInfo2() list.strGetItemId = "
                        + list.strGetItemId);

                bty = CommandFormat.makeBytesForString(list.strGetItemId);

                // Layout is [list type:1][item id string][keep-play type:1].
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

                        byte[] data = responsePacketFormat.mArguments;

                        // track info is parsed with a leading type byte
                        byte type = 0x03;

                        // The reply gets one extra leading byte. For example, a 40-byte reply
                        // becomes a 41-byte buffer that starts with 0x03.
                        int iSize = data.length + 1;
                        ByteBuffer newTrack = ByteBuffer.allocate(iSize);
                        newTrack.put(type);
                        newTrack.put(data);
                        newTrack.flip();

                        SNP2_TRACK_INFO track = new SNP2_TRACK_INFO(newTrack.array());

                        track.Copy(selectedTrack);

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


    /**
     * Requests a library list whose argument layout depends on list.btListType. btListType must be
     * 0 to 5; any other value leaves buffer null, and the flip below then throws.
     */
    public void GetLibraryListInfo(SNP2_ITEM_LIST list) throws Exception {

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

                bty = CommandFormat.makeBytesForString(list.strGetItemId);

                // The "Albums by\n" prefix is part of the display title only and is stripped
                // before the title is sent as the album name.
                byte[] strLeftTitle = CommandFormat.makeBytesForString(list.strLeftTitle.replace("Albums by\n", ""));

                ByteBuffer buffer = null;
                switch (list.btListType) {

                    // Type 0 sends only the list type and the artist id. The item id encoded above
                    // is not used here.
                    case 0:
                        log.print("RhapsodyComm::GetLibraryListInfo() list.strArtistId = " + list.strArtistId);

                        bty = CommandFormat.makeBytesForString(list.strArtistId);

                        buffer = ByteBuffer.allocate(bty.length + 1);
                        buffer.put(list.btListType);
                        buffer.put(bty);
                        break;
                    case 1:
                        // Type 1 always asks for entries 0 to 1000 rather than using the list's
                        // paging. For example, an 8-byte id and a 12-byte title allocate
                        // 1+4+4+8+12 = 29 bytes.
                        buffer = ByteBuffer.allocate(/* list type */1 + 4 + 4 +
                                bty.length + strLeftTitle.length);
                        buffer.put(list.btListType);
                        // Start index and count are each sent as 4-byte integers.
                        buffer.put(CommandFormat.makeBytesForInt(0, 4));
                        buffer.put(CommandFormat.makeBytesForInt(1000, 4));
                        buffer.put(bty);
                        buffer.put(strLeftTitle);

                        break;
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
                        // The put order must follow the layout above: the artist fields first,
                        // then the item id as AL-ID and the stripped title as AL-NAME.
                        buffer.put(strArtistId);
                        buffer.put(strArtistName);
                        buffer.put(bty);
                        buffer.put(strLeftTitle);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // Types 3 to 5 send paging and the item id only.
                        buffer = ByteBuffer.allocate(/* list type */1 + 4 + 4 + bty.length);
                        buffer.put(list.btListType);
                        buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                        buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                        buffer.put(bty);
                        break;
                }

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

                        // The reply id, not the requested list type, chooses the parser, so a
                        // library request can come back as an artist screen.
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

                // Types 3 to 5 get fixed titles that match the artist menu rows. Types 0 to 2 keep
                // their current title, which may have been replaced by the artist-screen parse.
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

}
