/*
 * Sends requests for the tuner service to a device over one short TCP connection per call, and
 * turns list-shaped replies into rows of an SNP2_ITEM_LIST. Every method that opens a socket first
 * clears pMain.m_Ret and then connects to the off-site relay or to the device on port 57081. When
 * it goes on to send, it encodes a payload with CommandFormat, writes it (wrapped by COffSite when
 * off-site), reads one reply packet, and hands an SNP_RES_RETURN_ERROR reply to getReturnError.
 * GetListInfo builds three fixed menus locally instead of sending, and after each page updates the
 * list's titles, depth and history. Stream and socket are closed in finally blocks, which also set
 * nTimeout back to 3000.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The methods read and write fields from the SNP2TCPComm hierarchy (pMain, m_strSNP2Ip,
 * m_nCommPort, bIsStop, nTimeout) and call its snp_Recv_packet and getReturnError. A call here
 * therefore changes state that other users of the same instance can see, such as m_nCommPort being
 * set to 57081.
 */
public class VTunerComm extends SNP2TCPComm{
    private final static Logger log = new Logger("VTunerComm", Logger.Levels.DEBUG);

    /**
     * The module goes straight to SNP2TCPComm; this class adds no instance state of its own beyond
     * what it inherits.
     */
    public VTunerComm(SNP2MainModule pMode) {
        super(pMode);
    }

    /**
     * Fills list with one page for list.btListType, then updates its titles, depth and history
     * according to list.nSelectType. Types 0x10, 0x11 and 0x12 are answered from fixed labels: the
     * socket is still opened and closed, but nothing is written. Every other type is sent as
     * SNP_REQ_VTUNER_LIST and its reply goes through parsingVTunerList. An error reply returns
     * early, so titles, depth and history stay as they were. A timeout is rethrown as a new
     * SocketTimeoutException with a user-facing message; any other exception is logged, its stack
     * trace printed, and rethrown.
     */
    public void GetListInfo(SNP2_ITEM_LIST list) throws Exception {

        Socket socket = null;
        OutputStream os = null;

        // bIsStop is cleared here and set false again only after the whole method succeeds, so on
        // a throw it keeps the value from this first assignment.
        bIsStop = false;
        try {
            // This copy is taken before setGobackData runs. It drives the branch below and the
            // left-title choice, while the payload writes list.btListType as it stands after that
            // call.
            byte btListType = list.btListType;

            log.print(String.format("VTunerComm::GetListInfo() %s", getVTunerListType(btListType)));
            log.print(String.format("VTunerComm::GetListInfo() nStartIndex %d.", list.nStartIndex));
            // pMain.m_Ret is emptied before any network work, so results from an earlier request
            // do not carry into this one even when this call later fails.
            pMain.m_Ret.clear();
            // The port is stored in the shared m_nCommPort because the off-site path below passes
            // it, together with m_strSNP2Ip, to COffSite along with the packet.
            m_nCommPort = 57081;
            socket = new Socket();


            // Both targets use a 5000 ms connect timeout. When off-site, the socket goes to the
            // relay address and the device address travels inside the wrapped packet instead.
            if (pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            else
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

            // This runs before the request payload is built, so any paging or type fields it sets
            // on list are the ones sent.
            if(list.nSelectType == 1) list.setGobackData();

            byte []cmd = CommandDefine.SNP_REQ_VTUNER_LIST;

            ByteBuffer buffer = null;

            // 0x10, 0x11 and 0x12 (16, 17, 18) are the codes getVTunerListType labels Top Menu,
            // Popular Station and Best of On Now. Their rows come from the get...ListInfo helpers,
            // which clear list.rows first.
            if (btListType == 0x10) {
                getTopListInfo(list);
            }
            else if (btListType == 0x11) {
                getPopularListInfo(list);
            }
            else if (btListType == 0x12) {
                getBestOfOnNowListInfo(list);
            }
            else {
                // These literals are decimal: 12 is 0x0C and 15 is 0x0F. For those two types the
                // caller's paging is replaced so the request asks for up to 1000 rows from the
                // start. For example, a caller asking for start 40 and count 20 sends start 0 and
                // count 1000.
                if (btListType == 12 || btListType == 15) {
                    list.nStartIndex = 0;
                    list.nListGetCount = 1000;
                }

                // Every payload starts with the same 9-byte head: a 4-byte start index, a 4-byte
                // get count and the 1-byte list type. Type-specific strings follow.
                switch (btListType) {
                    case 0:
                        // Type 0 adds the search keyword after the head.
                        byte[] byte_strSearchKeyword =  CommandFormat.makeBytesForString(list.strSearchKeyword);
                        // buffer.array() later returns the whole backing array, so each allocation
                        // must equal exactly the bytes put. Here, if the keyword encodes to 12
                        // bytes, the buffer is 4 + 4 + 1 + 12 = 21.
                        buffer = ByteBuffer.allocate(4 + 4 + 1 + byte_strSearchKeyword.length);

                        //nStartIndex
                        buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                        //nListGetCount
                        buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                        //btListType
                        buffer.put(list.btListType);
                        //strSearchKeyword
                        buffer.put(byte_strSearchKeyword);

                        // flip only resets position and limit for reading; the array handed on is
                        // the same either way because the buffer is filled to capacity.
                        buffer.flip();
                        break;

                    // Types 14 and 15 send the selected row's URL followed by its backup URL; type
                    // 15 also had its paging forced to start 0 and count 1000 above.
                    case 14:
                    case 15:
                            byte[] byte_strSelectedItemUrl = CommandFormat.makeBytesForString(list.strSelectedItemUrl);
                            byte[] byte_strSelectedItemBackupUrl = CommandFormat.makeBytesForString(list.strSelectedItemBackupUrl);
                            buffer = ByteBuffer.allocate(4 + 4 + 1 + byte_strSelectedItemUrl.length + byte_strSelectedItemBackupUrl.length);

                            //nStartIndex
                            buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                            //nListGetCount
                            buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                            //btListType
                            buffer.put(list.btListType);

                            buffer.put(byte_strSelectedItemUrl);

                            buffer.put(byte_strSelectedItemBackupUrl);
                            buffer.flip();
                        break;

                    // Type 13 sends the station id followed by the station name, each encoded by
                    // makeBytesForString.
                    case 13:
                            byte[] byte_strStationId = CommandFormat.makeBytesForString(list.strStationId);
                            byte[] byte_strStationName = CommandFormat.makeBytesForString(list.strStationName);

                            buffer = ByteBuffer.allocate(4 + 4 + 1 + byte_strStationId.length + byte_strStationName.length);

                            //nStartIndex
                            buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                            //nListGetCount
                            buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                            //btListType
                            buffer.put(list.btListType);
                            //strStationId
                            buffer.put(byte_strStationId);
                            //strStationName
                            buffer.put(byte_strStationName);
                            buffer.flip();
                        break;

                    // Any other type sends only the 9-byte head; for example, start 0, count 20
                    // and type 2 give a 9-byte payload.
                    default:
                        buffer = ByteBuffer.allocate(4 + 4 + 1);

                        //nStartIndex
                        buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                        //nListGetCount
                        buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                        //btListType
                        buffer.put(list.btListType);

                        buffer.flip();
                }

                // This logs the paging actually sent, after the forced values for types 12 and 15
                // have been applied.
                log.print("VTunerComm::GetListInfo() index " + list.nStartIndex + ", getCnt " +list.nListGetCount);

                // Every switch path above allocates buffer, so for list requests the packet always
                // carries the encoded payload.
                CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, (buffer == null ? null : buffer.array()));
                // RespnsePacketFormat turns the command id and payload into the byte array that is
                // written to the socket.
                byte[] bytePacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);

                os = socket.getOutputStream();

                // Off-site, the packet is wrapped together with m_strSNP2Ip and m_nCommPort before
                // writing; when direct, the bytes go as they are.
                if(!pMain.bIsOffSite)
                    os.write(bytePacket);
                else
                    os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length));

                os.flush();

                // One reply packet is read from the same socket, and its mId is then compared
                // against the error reply id.
                CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socket, null);

                log.print("VTunerComm::GetListInfo() check ");
                // On an error reply, getReturnError receives its arguments and the method returns.
                // The finally block still closes the socket and resets nTimeout, while rows,
                // titles, depth and history are left untouched.
                if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                    getReturnError(responsePacketFormat.mArguments);
                    return;
                }

                // A reply with no arguments becomes an exception, which the generic catch below
                // logs and rethrows.
                if (responsePacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }

                byte[] arguments = responsePacketFormat.mArguments;
                if (arguments == null) {
                    throw new Exception("arguments == null");
                }

                log.print("VTunerComm::GetListInfo() parsing ");

                // GetListInfo itself does not clear list.rows for network types. Rows already in
                // the list before this call stay ahead of the parsed ones unless something emptied
                // the list earlier.
                parsingVTunerList(arguments, list);

            }

            // The top title is set for every type that reaches this point, including the three
            // local menus.
            list.strTopTitle = "vTuner";

            // Only the top menu resets the left title; every other type keeps whatever left title
            // list already holds.
            if (btListType == 0x10)  list.strLeftTitle = "vTuner";
            else                     list.strLeftTitle = list.strLeftTitle;

            // Select types 0 and 1 both raise nDepth by one here; any other value leaves depth and
            // history untouched. This runs only after a page was built or parsed without an error
            // reply.
            if(list.nSelectType == 0 || list.nSelectType == 1) list.nDepth++;

            // Select type 0 records the new level with AddHistory after the depth change. Select
            // type 1 calls RemoveHistory, pairing with the setGobackData call made before the
            // request was built.
            if(list.nSelectType == 0) list.AddHistory();
            else if(list.nSelectType == 1) list.RemoveHistory();

            log.print("*****");
            log.print(String.format("Depth = %d, History Cnt = %d", list.nDepth, list.arrHistory.size()));
            log.print("*****");

            bIsStop = false;
        } catch (SocketTimeoutException st) {
            // This catch must come before the Exception catch because SocketTimeoutException is a
            // subclass. The new exception replaces the original, so the original stack trace is
            // not carried over.
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("VTunerComm::GetListInfo() Error :" + ex);
            ex.printStackTrace();
            throw ex;
        } finally {
            // The finally block runs on the early error-reply return as well as on throws, so the
            // connection opened above is closed on each exit path.
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            // nTimeout is set to 3000 on every exit, so whatever value it held during this request
            // is replaced before the next one.
            nTimeout = 3000;
            log.print(String.format("VTunerComm::GetListInfo() - end"));
        }

    }


    /**
     * Fills list from a list reply. Paging fields and nSubListType come from the reply, and rows
     * are appended.
     */
    private void parsingVTunerList(byte[] data, SNP2_ITEM_LIST list) {

        // offset is the read cursor into data. Each field advances it by exactly the bytes
        // consumed, so one wrong step misreads every later field and row.
        int offset = 0;
        // The reply head is 4 + 4 + 4 + 4 + 1 = 17 bytes: total count, count in this reply, start
        // index, get count and list type. The first row starts at offset 17.
        list.nListTotalCount = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Total Count: " + list.nListTotalCount);

        list.nListCount = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Count: " + list.nListCount);

        // The server's start index replaces the one that was requested, and it is used below to
        // number the rows.
        list.nStartIndex = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Start Index: " + list.nStartIndex);

        list.nListGetCount = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;

        // The row layout is chosen by the list type in the reply, not by list.btListType.
        int list_type = CommandFormat.makeIntForBytes(data, offset, 1);
        offset += 1;
        log.print("List Type: " + list_type);

        // sub_list_type lives outside the loop, so the value stored after the loop comes from the
        // last row that read one. It stays 0 when nListCount is 0 or the list type has no sub
        // types.
        int sub_list_type = 0;
        // The loop runs nListCount times, as the reply states; any bytes after the last row are
        // not read.
        for (int i = 0; i < list.nListCount; i++) {
            CommandFormat.ReturnString retString = null;
            SNP2_ITEM temp = new SNP2_ITEM();

            // Only types 0, 0x0E and 0x0F read row fields. For any other list type, each iteration
            // adds an empty SNP2_ITEM with only nNo set and reads no bytes.
            switch(list_type) {
                case 0:
                    // In search results, the leading byte of each row is stored in btDevideType
                    // before the nine strings.
                    int search_type = CommandFormat.makeIntForBytes(data, offset, 1);
                    offset += 1;
                    log.print("Search Type : " + search_type);
                    temp.btDevideType = (byte)search_type;

                    // makeStringForBytes returns the string together with the number of bytes it
                    // took, and that count moves offset. A null string is stored as "" and the
                    // others are trimmed.
                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strEtc1 = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strTitleLocation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strStationId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strLocation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strStreamStation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strStreamURL = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strStreamMime = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    retString = CommandFormat.makeStringForBytes(data, offset);
                    temp.strStreamQuality = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                    offset += retString.mReturnStringBytesLength;

                    // Artwork type 0 carries no URL, and type 1 is followed by a URL string read
                    // into strURL. Any other value reads nothing more, so the next row starts
                    // right after this byte.
                    int artwork_type =  CommandFormat.makeIntForBytes(data, offset, 1);
                    temp.btArtworkType = (byte)artwork_type;
                    offset += 1;
                    if (artwork_type == 0) log.print("Thumbnail Artwork None: Default Thumbnail Artwork.\n");
                    else if (1 == artwork_type)
                    {
                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strURL = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;
                    }
                    break;

                // Station directory rows start with a sub-type byte. Sub type 0 is a category with
                // three strings, and 1 is a station with nine strings plus artwork. Any other sub
                // type reads nothing after that byte.
                case 0x0E: //Directory for Station
                    sub_list_type = CommandFormat.makeIntForBytes(data, offset, 1);
                    offset += 1;
                    log.print("Sub List Type: " + sub_list_type);

                    // A category row puts its name in strStationName and its parent's id and name
                    // in strParentItemId and strParentItemName.
                    if (sub_list_type == 0) { //Station Category
                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strParentItemId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strParentItemName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                    }
                    else if (1 == sub_list_type) { //Station Detail Information
                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strEtc1 = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strTitleLocation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strLocation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamStation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamURL = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamMime = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamQuality = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        log.print("item.strStreamMime = " + temp.strStreamMime + ", " + "item.strStreamQuality = " + temp.strStreamQuality);

                        // The same artwork rule as in search rows applies: a URL string follows
                        // only for type 1.
                        artwork_type = CommandFormat.makeIntForBytes(data, offset, 1);
                        log.print("Artwork Type: " + artwork_type);
                        offset += 1;
                        temp.btArtworkType = (byte)artwork_type;
                        if (artwork_type == 0) log.print("Thumbnail Artwork None: Default Thumbnail Artwork.\n");
                        else if (1 == artwork_type) {
                            retString = CommandFormat.makeStringForBytes(data, offset);
                            String artwork_url = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                            offset += retString.mReturnStringBytesLength;
                            temp.strURL = artwork_url;
                        }
                    }
                    break;

                // Podcast directory rows use sub type 0 (category, three strings), 2 (show, four
                // strings plus artwork) and 3 (episode, five strings). Sub type 1 and other values
                // read nothing after the sub-type byte.
                case 0x0F: //Directory for Podcasts
                    sub_list_type = CommandFormat.makeIntForBytes(data, offset, 1);
                    offset += 1;
                    log.print("Sub List Type: " + sub_list_type);
                    if (sub_list_type == 0) { //Show Category
                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strParentItemId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strParentItemName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                    }
                    else if (2 == sub_list_type) {
                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strParentItemId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strParentItemName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        // For shows, artwork type 0 sets strURL to "" explicitly instead of
                        // leaving it as it was.
                        artwork_type = CommandFormat.makeIntForBytes(data, offset, 1);
                        temp.btArtworkType = (byte)artwork_type;
                        offset += 1;
                        if (artwork_type == 0)
                        {
                            temp.strURL = "";
                        }
                        else if (1 == artwork_type)
                        {
                            retString = CommandFormat.makeStringForBytes(data, offset);
                            temp.strURL = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                            offset += retString.mReturnStringBytesLength;
                        }
                    }
                    else if (3 == sub_list_type) {
                        // An episode's id and name are each stored twice, as station id and name
                        // and as episode id and name, so code reading either pair finds the same
                        // values.
                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        temp.strShowEpisodeId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStationName =  (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        temp.strShowEpisodeName =  (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamURL  =  (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamMime  =  (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;

                        retString = CommandFormat.makeStringForBytes(data, offset);
                        temp.strStreamQuality  =  (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                        offset += retString.mReturnStringBytesLength;
                    }
                    break;
            }
            // Rows are numbered from the server's start index; for example, start index 20 gives
            // the third row nNo 22.
            temp.nNo = list.nStartIndex + i;
            // Rows are appended. Nothing in this parser clears list.rows first.
            list.rows.add(temp);
            log.print(String.format("%d, Item Id : [%s], [%s][%s]", temp.nNo, temp.strStationId, temp.strStationName, temp.strStreamURL));
        }

        // The list keeps the sub type of the last row read. For a directory mixing categories and
        // stations, that is whichever kind came last.
        list.nSubListType = sub_list_type;
        log.print(String.format("@@@ List Type:%d, Sub List Type:%d ", list_type, list.nSubListType));
    }


    /**
     * Builds the station info text from five strings: name, description, top artists, recently
     * played, and a trailing text. A null data array leaves list unchanged.
     */
    private void parsingVTunerStationInfo(byte[] data, SNP2_ITEM_LIST list) {
        int offset = 0;

        if (data == null)
            return;

        CommandFormat.ReturnString retString = null;
        // temp collects the text. Each non-empty section except the trailing one is followed by a
        // blank line.
        String temp = "";

        //Station Name
        retString = CommandFormat.makeStringForBytes( data, offset);
        // The name goes to list.strStationName and is not part of the info text.
        list.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
        offset += retString.mReturnStringBytesLength;

        // The description is tested for length before trimming. A string of only spaces still adds
        // a blank line, while an empty or null string adds nothing.
        retString = CommandFormat.makeStringForBytes( data, offset);
        if (retString.mReturnString != null)
            temp += (retString.mReturnString.length() == 0 ? "" :  retString.mReturnString.trim() + "\n\n");
        offset += retString.mReturnStringBytesLength;

        //Top 10 Artist
        retString = CommandFormat.makeStringForBytes( data, offset);
        // The top-artists section is dropped when its trimmed text is exactly the heading "Top 10
        // Artists:", that is, a heading with no entries. Otherwise it is appended with a blank
        // line; a null string becomes "" and still appends the blank line.
        temp += ((retString.mReturnString == null ? "" : retString.mReturnString.trim()).equals("Top 10 Artists:") ? "" : (retString.mReturnString == null ? "" : retString.mReturnString.trim()) + "\n\n");
        offset += retString.mReturnStringBytesLength;

        //Last 5 Songs Played
        retString = CommandFormat.makeStringForBytes( data, offset);
        // Same rule with the heading "Last 5 Songs Played:". Example: description "Jazz", artists
        // "Top 10 Artists:", songs "Last 5 Songs Played: A" and an empty trailer give
        // "Jazz\n\nLast 5 Songs Played: A\n\n".
        temp += ((retString.mReturnString == null ? "" : retString.mReturnString.trim()).equals("Last 5 Songs Played:") ? "" : (retString.mReturnString == null ? "" : retString.mReturnString.trim()) + "\n\n");
        offset += retString.mReturnStringBytesLength;

        retString = CommandFormat.makeStringForBytes( data, offset);
        // The trailing text becomes a trimmed, non-null string and is appended only when
        // non-empty, with no separator after it.
        retString.mReturnString = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
        if (retString.mReturnString.length() > 0) temp += retString.mReturnString;
        offset += retString.mReturnStringBytesLength;

        // strStationInfo is overwritten, not appended to, on each call that gets data.
        list.strStationInfo = temp;
    }

    /**
     * Replaces list.rows with the similar-station reply. A null data array returns before anything
     * is cleared.
     */
    private void parsingVTunerSimilarStation(byte[] data, SNP2_ITEM_LIST list) {
        int offset = 0;

        if (data == null) return;
        CommandFormat.ReturnString retString = null;
        // Rows are cleared only after the null check, so a null reply keeps the previous rows.
        list.rows.clear();

        // The head here is 16 bytes with no list-type byte, unlike the list reply, so the first
        // row starts at offset 16.
        list.nListTotalCount = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Total Count: " + list.nListTotalCount);

        list.nListCount = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Count: " + list.nListCount);

        // The server's start index and get count are only logged. Row numbers use list.nStartIndex
        // as it was before the call.
        int start_index = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Start Index: " + start_index);

        int get_count = CommandFormat.makeIntForBytes(data, offset, 4);
        offset += 4;
        log.print("List Get Count: " + get_count);

        // Each row is eight strings, an artwork byte and, for artwork type 1, a URL string. The
        // first string lands in strShowName, where list rows put their first string in strEtc1.
        for (int i = 0; i < list.nListCount; i++)
        {
            SNP2_ITEM temp = new SNP2_ITEM();

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strShowName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strTitleLocation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strStationId = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strStationName = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strStreamStation = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strStreamURL = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strStreamMime = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            retString = CommandFormat.makeStringForBytes(data, offset);
            temp.strStreamQuality = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
            offset += retString.mReturnStringBytesLength;

            int artwork_type = CommandFormat.makeIntForBytes(data, offset, 1);
            temp.btArtworkType = (byte)artwork_type;
            offset += 1;
            if (artwork_type == 0)
            {
                log.print("Thumbnail Artwork None: Default Thumbnail Artwork.\n");
            }
            else if (1 == artwork_type)
            {
                retString = CommandFormat.makeStringForBytes(data, offset);
                temp.strURL = (retString.mReturnString == null ? "" : retString.mReturnString.trim());
                offset += retString.mReturnStringBytesLength;
            }

            // With list.nStartIndex 0, rows are numbered 0 to nListCount - 1.
            temp.nNo = list.nStartIndex + i;
            list.rows.add(temp);
            log.print(String.format("%d, Item Id : [%s], [%s][%s]", temp.nNo, temp.strStationId, temp.strStationName, temp.strStreamURL));
        }
    }

    /**
     * Copies the recently played entry into a browser info and sends it through the overload below
     * with the given list. The isList parameter is not read. Exceptions from the inner
     * call are printed and rethrown.
     */
    public void playVTunerHold(SNP2_ITEM_LIST list, ClassSNP2SettingsInfo recentlyPlayed, int mode, int type, boolean isList) throws Exception {
        try{
            // A fresh browser info is filled field by field from the settings entry, so the
            // four-argument overload takes its browser branch.
            ClassSNP2BrowserInfo browserInfo = new ClassSNP2BrowserInfo();
            browserInfo.strStationId = recentlyPlayed.strStationId;
            browserInfo.strTitleLocation = recentlyPlayed.strTitleLocation;
            browserInfo.strStationName = recentlyPlayed.strStationName;
            browserInfo.strStreamLogo = recentlyPlayed.strStreamLogo;
            browserInfo.strStreamMime = recentlyPlayed.strStreamMime;
            browserInfo.strStreamQuality = recentlyPlayed.strStreamQuality;
            browserInfo.strStreamStation = recentlyPlayed.strStreamStation;
            browserInfo.strStreamURL = recentlyPlayed.strStreamURL;
            browserInfo.strShowName = recentlyPlayed.strShowName;
            browserInfo.strShowEpisodeId = recentlyPlayed.strShowEpisodeId;
            browserInfo.strShowEpisodeName = recentlyPlayed.strShowEpisodeName;
            browserInfo.strShowOnDemandId = recentlyPlayed.strShowOnDemandId;
            browserInfo.strShowOnDemandName = recentlyPlayed.strShowOnDemandName;

            // Because browserInfo is never null here, the overload takes every request value from
            // it. list only receives parsed output, and that happens for mode 2.
            playVTunerHold(list, browserInfo, mode, type);
        }catch (Exception ex){
            // For non-timeout errors the inner method has already printed the trace before
            // rethrowing, so the same trace is printed twice.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Field values come from browser when it is non-null, and from list otherwise. Type 0 is radio
     * and type 1 is podcast. Mode selects the hold option.
     */
    public void playVTunerHold(SNP2_ITEM_LIST list, ClassSNP2BrowserInfo browser, int mode, int type) throws Exception {

        Socket socket = null;
        OutputStream os = null;

        // The locals start as "" but are then overwritten from browser or list, so a null field in
        // the source reaches makeBytesForString as null.
        String stationId = "";
        String stationName = "";
        String streamStation = "";
        String streamLogo = "";
        String streamURL = "";
        String streamMime = "";
        String streamQuality = "";

        String showOnDemandId = "";
        String showOnDemandName = "";
        String showEpisodeId = "";
        String showEpisodeName = "";
        String showName = "";
        String strTitleLocation = "";

        bIsStop = false;
        try {
            // With a browser, every request value comes from it. Without one, the values come from
            // the matching fields of list.
            if (browser != null) {
                stationId = browser.strStationId;
                strTitleLocation = browser.strTitleLocation;
                stationName = browser.strStationName;
                streamStation = browser.strStreamStation;
                streamLogo = browser.strStreamLogo;
                streamURL = browser.strStreamURL;
                streamMime = browser.strStreamMime;
                streamQuality = browser.strStreamQuality;
                showOnDemandId = browser.strShowOnDemandId;
                showOnDemandName = browser.strShowOnDemandName;
                showEpisodeId = browser.strShowEpisodeId;
                showEpisodeName = browser.strStationName;
                showName = browser.strShowName;
            } else {
                // list is dereferenced here, so passing both browser and list as null throws a
                // NullPointerException, which the generic catch logs and rethrows.
                stationId = list.strStationId;
                strTitleLocation = list.strTitleLocation;
                stationName = list.strStationName;
                streamStation = list.strStreamStation;
                streamLogo = list.strStreamLogo;
                streamURL = list.strStreamURL;
                streamMime = list.strStreamMime;
                streamQuality = list.strStreamQuality;
                showOnDemandId = list.strShowOnDemandId;
                showOnDemandName = list.strShowOnDemandName;
                showEpisodeId = list.strShowEpisodeId;
                showEpisodeName = list.strShowEpisodeName;
                showName = list.strShowName;
            }

            // "type" is the play mode byte, "mode" the hold option
            String playMode = (type == 0) ? "Radio Station" : "Podcast";
            // These labels only feed the log; a mode outside 0 to 2 logs an empty label.
            String type_name = "";
            if (mode == 0) type_name = "Play Now";
            else if (mode == 1) type_name = "Add to Favorites";
            else if (mode == 2) type_name = "Station Info";
            log.print(String.format("VTunerComm::playVTunerHold() NowPlayingPlayMode:%s, HoldOptionsType:%s", playMode, type_name));
            log.print(String.format("VTunerComm::playVTunerHold() stationId : %s ,stationName : %s", stationId, stationName));
            log.print(String.format("VTunerComm::playVTunerHold() strStreamStation : %s", streamStation));
            log.print(String.format("VTunerComm::playVTunerHold() showOnDemandId : %s ,showOnDemandName : %s, showEpisodeId : %s, showEpisodeName : %s", showOnDemandId, showOnDemandName, showEpisodeId, showEpisodeName));
            log.print(String.format("VTunerComm::playVTunerHold() streamLogo : %s ,streamURL : %s, streamMime : %s, streamQuality : %s", streamLogo, streamURL, streamMime, streamQuality));
            log.print(String.format("VTunerComm::playVTunerHold() showName : %s, strTitleLocation %s ", showName, strTitleLocation));

            pMain.m_Ret.clear();
            m_nCommPort = 57081;
            socket = new Socket();

            if (pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            else
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

            // Hold requests use their own command id on the same port and connection pattern as
            // list requests.
            byte[] cmd = CommandDefine.SNP_REQ_VTUNER_LIST_HOLD;

            ByteBuffer buffer = null;
            // Radio payloads begin with the type byte and the mode byte, then strings. Modes 0 and
            // 1 send nine strings, ending with show name and title location, and mode 2 sends the
            // first seven only.
            if (type == 0) {
                switch (mode) {
                    case 0:
                    case 1:
                        byte[] byte_stationId = CommandFormat.makeBytesForString(stationId);
                        byte[] byte_stationName = CommandFormat.makeBytesForString(stationName);
                        byte[] byte_streamStation = CommandFormat.makeBytesForString(streamStation);
                        byte[] byte_streamLogo = CommandFormat.makeBytesForString(streamLogo);
                        byte[] byte_streamURL = CommandFormat.makeBytesForString(streamURL);
                        byte[] byte_streamMime = CommandFormat.makeBytesForString(streamMime);
                        byte[] byte_streamQuality = CommandFormat.makeBytesForString(streamQuality);
                        byte[] byte_showName = CommandFormat.makeBytesForString(showName);
                        byte[] byte_strTitleLocation = CommandFormat.makeBytesForString(strTitleLocation);

                        // The size is the 2 leading bytes plus every encoded string; for example,
                        // nine strings of 5 bytes each give 2 + 45 = 47.
                        buffer = ByteBuffer.allocate(1 + 1 + byte_stationId.length + byte_stationName.length +
                                byte_streamStation.length + byte_streamLogo.length + byte_streamURL.length +
                                byte_streamMime.length + byte_streamQuality.length + byte_showName.length + byte_strTitleLocation.length);

                        buffer.put((byte) type);
                        buffer.put((byte) mode);
                        buffer.put(byte_stationId);
                        buffer.put(byte_stationName);
                        buffer.put(byte_streamStation);
                        buffer.put(byte_streamLogo);
                        buffer.put(byte_streamURL);
                        buffer.put(byte_streamMime);
                        buffer.put(byte_streamQuality);
                        buffer.put(byte_showName);
                        buffer.put(byte_strTitleLocation);
                        break;

                    case 2:
                        byte[] byte2_stationId = CommandFormat.makeBytesForString(stationId);
                        byte[] byte2_stationName = CommandFormat.makeBytesForString(stationName);
                        byte[] byte2_streamStation = CommandFormat.makeBytesForString(streamStation);
                        byte[] byte2_streamLogo = CommandFormat.makeBytesForString(streamLogo);
                        byte[] byte2_streamURL = CommandFormat.makeBytesForString(streamURL);
                        byte[] byte2_streamMime = CommandFormat.makeBytesForString(streamMime);
                        byte[] byte2_streamQuality = CommandFormat.makeBytesForString(streamQuality);

                        buffer = ByteBuffer.allocate(1 + 1 + byte2_stationId.length + byte2_stationName.length +
                                byte2_streamStation.length + byte2_streamLogo.length + byte2_streamURL.length +
                                byte2_streamMime.length + byte2_streamQuality.length);

                        buffer.put((byte) type);
                        buffer.put((byte) mode);
                        buffer.put(byte2_stationId);
                        buffer.put(byte2_stationName);
                        buffer.put(byte2_streamStation);
                        buffer.put(byte2_streamLogo);
                        buffer.put(byte2_streamURL);
                        buffer.put(byte2_streamMime);
                        buffer.put(byte2_streamQuality);
                        break;
                }
                buffer.flip();
            } else if (type == 1) {
                byte[] byte_showOnDemandId = CommandFormat.makeBytesForString(showOnDemandId);
                byte[] byte_showOnDemandName = CommandFormat.makeBytesForString(showOnDemandName);
                byte[] byte_showEpisodeId = CommandFormat.makeBytesForString(showEpisodeId);
                byte[] byte_showEpisodeName = CommandFormat.makeBytesForString(showEpisodeName);
                byte[] byte_streamLogo = CommandFormat.makeBytesForString(streamLogo);
                byte[] byte_streamURL = CommandFormat.makeBytesForString(streamURL);
                byte[] byte_streamMime = CommandFormat.makeBytesForString(streamMime);
                byte[] byte_streamQuality = CommandFormat.makeBytesForString(streamQuality);

                buffer = ByteBuffer.allocate( 1+ 1+ byte_showOnDemandId.length + byte_showOnDemandName.length +
                                                             byte_showEpisodeId.length + byte_showEpisodeName.length + byte_streamLogo.length +
                                                             byte_streamURL.length + byte_streamMime.length + byte_streamQuality.length);
                buffer.put((byte)type);
                buffer.put((byte)mode);
                buffer.put(byte_showOnDemandId);
                buffer.put(byte_showOnDemandName);
                buffer.put(byte_showEpisodeId);
                buffer.put(byte_showEpisodeName);
                buffer.put(byte_streamLogo);
                buffer.put(byte_streamURL);
                buffer.put(byte_streamMime);
                buffer.put(byte_streamQuality);
                buffer.flip();

            }

            // When type is neither 0 nor 1, buffer is still null here, and the hold command goes
            // out with no payload.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, (buffer == null ? null : buffer.array()));
            byte[] bytePacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            os = socket.getOutputStream();

            if (!pMain.bIsOffSite)
                os.write(bytePacket);
            else
                os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length));

            os.flush();

            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socket, null);

            log.print("VTunerComm::playVTunerHold() parsing ");
            // An error reply returns before parsing, so for mode 2 the station name and info text
            // in list stay as they were.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }

            if (responsePacketFormat.mArguments == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            byte[] arguments = responsePacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            // Only the station info reply is parsed, into list. Replies to other modes are checked
            // for errors and then dropped.
            if (mode == 2) //station info
            {
                parsingVTunerStationInfo(arguments, list);
            }

            bIsStop = false;
        } catch (SocketTimeoutException st) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("VTunerComm::playVTunerHold() Error :" + ex);
            ex.printStackTrace();
            throw ex;
        } finally {
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            nTimeout = 3000;
            log.print(String.format("VTunerComm::playVTunerHold() - end"));
        }
    }


    /**
     * Sends a now-playing options request carrying btType. Only btType 2 (similar stations) gets a
     * payload, built from list's station id and name and its paging fields, and only that reply is
     * parsed, replacing list.rows. Other btType values send the command with no payload and drop
     * the reply after the error check. The browser parameter is not read.
     */
    public void playVTunerOptions(SNP2_ITEM_LIST list, ClassSNP2BrowserInfo browser, byte btType) throws Exception {

        Socket socket = null;
        OutputStream os = null;

        bIsStop = false;
        try {
            // These list fields feed the log and, for btType 2, the payload. list is dereferenced
            // at once, so a null list throws before any connection is made.
            String stationId = list.strStationId;
            String stationName = list.strStationName;
            String streamStation = list.strStreamStation;
            String streamLogo = list.strStreamLogo;
            String streamURL = list.strStreamURL;
            String streamMime = list.strStreamMime;
            String streamQuality = list.strStreamQuality;
            String playMode = "";
            String type_name = "";
            if (btType == 0) type_name = "Add to Favorites";
            else if (btType == 1)  type_name = "Station Info";
            else if (btType == 2)  type_name = "Similar Station";
            else if (btType == 3)  type_name = "vTuner Favorites";

            log.print(String.format("VTunerComm::playVTunerOptions() list.nSubListType %d", list.nSubListType));
            log.print(String.format("VTunerComm::playVTunerOptions() NowPlayingPlayMode:%s ,HoldOptionsType%s", playMode, type_name));
            log.print(String.format("VTunerComm::playVTunerOptions() stationId : %s ,stationName : %s", stationId, stationName));
            log.print(String.format("VTunerComm::playVTunerOptions() strStreamStation : %s", streamStation));
            log.print(String.format("VTunerComm::playVTunerOptions() streamLogo : %s ,streamURL : %s, streamMime : %s, streamQuality : %s", streamLogo, streamURL, streamMime, streamQuality));

            pMain.m_Ret.clear();
            m_nCommPort = 57081;
            socket = new Socket();

            if (pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            else
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

            byte[] cmd = CommandDefine.SNP_REQ_VTUNER_NOW_PLAYING_OPTIONS;

            ByteBuffer buffer = null;

            if (btType == 0x02) {
                byte[] byte_stationID = CommandFormat.makeBytesForString(stationId);
                byte[] byte_stationName = CommandFormat.makeBytesForString(stationName);

                // The payload is 1 + 1 + 4 + 4 bytes plus two strings: a leading 0x00 byte,
                // btType, start index, get count, then station id and name. For example, strings
                // of 6 and 10 bytes give 26.
                buffer = ByteBuffer.allocate(1 + 1 + (4 + 4) + byte_stationID.length + byte_stationName.length);
                buffer.put((byte) 0x00);
                buffer.put(btType);
                buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex , 4));
                buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                buffer.put(byte_stationID);
                buffer.put(byte_stationName);

                buffer.flip();
            }

            // For any btType other than 2, buffer is still null here and the command is sent with
            // no payload.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, (buffer == null ? null : buffer.array()));
            byte[] bytePacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            os = socket.getOutputStream();

            if (!pMain.bIsOffSite)
                os.write(bytePacket);
            else
                os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length));
            os.flush();

            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socket, null);

            log.print("VTunerComm::playVTunerOptions() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }

            if (responsePacketFormat.mArguments == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            byte[] arguments = responsePacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }
            log.print("VTunerComm::playVTunerOptions() parsing ");
            // Only the similar-station reply is parsed. It replaces list.rows.
            if(btType == 2) // Similar
            {
                parsingVTunerSimilarStation(arguments, list);
            }

            // These lines only log depth and history; this method does not change either.
            log.print("*****");
            log.print(String.format("Depth = %d, History Cnt = %d", list.nDepth, list.arrHistory.size()));
            log.print("*****");

            bIsStop = false;
        } catch (SocketTimeoutException st) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("VTunerComm::playVTunerOptions() Error :" + ex);
            ex.printStackTrace();
            throw ex;
        } finally {
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            nTimeout = 3000;
            log.print(String.format("VTunerComm::playVTunerOptions() - end"));
        }
    }


    /**
     * Sends a two-byte SNP_REQ_VTUNER_NOW_PLAYING_SET_CONTROL payload, mode then control_type, and
     * checks the reply for an error. Nothing in the reply is parsed or stored, and no list is
     * touched.
     */
    public void NowPlayingSetControl(int mode, byte control_type) throws Exception {

        Socket socket = null;
        OutputStream os = null;

        bIsStop = false;
        try {
            // Mode 0 logs as radio and any other value as podcast. control_type values 0x00 to
            // 0x0B map to labels, and other values log an empty label.
            String playMode = (mode == 0) ? "Radio Station" : "Podcast";
            String type_name = "";
            if (control_type == 0x00) type_name = "Shuffle On";
            else if (control_type == 0x01)  type_name = "Shuffle Off";
            else if (control_type == 0x02)  type_name = "Repeat On";
            else if (control_type == 0x03)  type_name = "Repeat Off";
            else if (control_type == 0x04)  type_name = "Repeat All";
            else if (control_type == 0x05)  type_name = "Skip -";
            else if (control_type == 0x06)  type_name = "Play";
            else if (control_type == 0x07)  type_name = "Pause";
            else if (control_type == 0x08)  type_name = "Stop";
            else if (control_type == 0x09)  type_name = "Skip +";
            else if (control_type == 0x0A)  type_name = "Rewind";
            else if (control_type == 0x0B)  type_name = "Forward";

            log.print(String.format("VTunerComm::NowPlayingSetControl() NowPlayingPlayMode:%s ,Control Type%s", playMode, type_name));

            pMain.m_Ret.clear();
            m_nCommPort = 57081;
            socket = new Socket();

            if (pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            else
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);

            byte[] cmd = CommandDefine.SNP_REQ_VTUNER_NOW_PLAYING_SET_CONTROL;

            // The payload is exactly two bytes, and the cast keeps only the low 8 bits of mode.
            // For example, 1 sends 0x01, and 257 also sends 0x01.
            ByteBuffer buffer = ByteBuffer.allocate(1 + 1);

            buffer.put((byte) mode);
            buffer.put(control_type);

            buffer.flip();

            // buffer is allocated unconditionally above, so the packet always carries these two
            // bytes.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, (buffer == null ? null : buffer.array()));
            byte[] bytePacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            os = socket.getOutputStream();

            if (!pMain.bIsOffSite)
                os.write(bytePacket);
            else
                os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length));
            os.flush();

            // The reply is checked only for an error id and for missing arguments; nothing in it
            // is read.
            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socket, null);

            log.print("VTunerComm::NowPlayingSetControl() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }

            if (responsePacketFormat.mArguments == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            byte[] arguments = responsePacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            bIsStop = false;
        } catch (SocketTimeoutException st) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            // Unlike the list and hold methods, this catch logs the error without printing the
            // stack trace before rethrowing.
            log.e("VTunerComm::NowPlayingSetControl() Error :" + ex);
            throw ex;
        } finally {
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            nTimeout = 3000;
            log.print(String.format("VTunerComm::NowPlayingSetControl() - end"));
        }
    }

    /**
     * Replaces list.rows with nine fixed labelled rows, numbered 0 to 8 by position. Unlike the
     * other two menu builders, it leaves nSubListType as it was.
     */
    private void getTopListInfo(SNP2_ITEM_LIST list)
    {
        list.rows.clear();


        String [] arr = {"Search",
                                     "vTuner Favorites", "Local Stations",
                                     "Recommended", "Popular Stations", "Best of On Now",
                                     "Browse by Genre", "Browse by Location",
                                     "Browse by Audio Podcasts"};

        for(int i=0; i<arr.length; i++) {
            SNP2_ITEM temp = new SNP2_ITEM();
            temp.nNo = i;
            temp.strStationName = arr[i];
            list.rows.add(temp);
            // get(i) returns the row just added only because rows was cleared first, so the loop
            // index is also the list index.
            log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strStationName));
        }
    }


    /**
     * Replaces list.rows with four fixed rows numbered 0 to 3 and sets nSubListType to 5.
     */
    private void getPopularListInfo(SNP2_ITEM_LIST list)
    {
        list.rows.clear();

        String [] arr = {"Overall", "Location", "Genres", "Local"};

        for(int i=0; i<arr.length; i++)
        {
            SNP2_ITEM temp = new SNP2_ITEM();
            temp.nNo = i;

            temp.strStationName = arr[i];
            list.rows.add(temp);
            log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strStationName));
        }
        // With nSubListType 5, playVTuner picks mode 0x01, since only 1 selects 0x00 there.
        list.nSubListType = 5;
    }

    /**
     * Replaces list.rows with two fixed rows numbered 0 and 1 and sets nSubListType to 6.
     */
    private void getBestOfOnNowListInfo(SNP2_ITEM_LIST list)
    {
        list.rows.clear();

        String [] arr = {"Locations", "Genres"};

        for(int i=0; i<arr.length; i++)
        {
            SNP2_ITEM temp = new SNP2_ITEM();
            temp.nNo = i;

            temp.strStationName = arr[i];
            list.rows.add(temp);
            log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strStationName));
        }
        list.nSubListType = 6;
    }

    /**
     * Starts playback of the row at nCurrentItemIndex. That index must lie within list.rows, or
     * get() throws before anything is sent.
     */
    public void playVTuner(SNP2_ITEM_LIST list) throws Exception {

        Socket socket = null;
        OutputStream os = null;

        bIsStop = false;
        try
        {
            // Only nSubListType 1 selects mode 0x00, which is logged as radio. Any other value
            // selects 0x01, logged as podcast; this includes 0 and the 5 and 6 set by the local
            // menus.
            int mode = (list.nSubListType == 1) ? 0x00 : 0x01;
            // The row's strItemId and strItemName are sent as station id and name for radio, or as
            // episode id and name for podcast.
            String stationId = list.rows.get(list.nCurrentItemIndex).strItemId;
            String stationName = list.rows.get(list.nCurrentItemIndex).strItemName;

            String playMode = (mode == 0) ? "Radio Station" : "Podcast";
            log.print(String.format("VTunerComm::playVTuner() NowPlayingPlayMode:%s ", playMode));

            pMain.m_Ret.clear();
            this.m_nCommPort = 57081;
            socket = new Socket();

            // Same two connect targets and 5000 ms timeout as the other requests; the add and port
            // locals are used only for this connect.
            if (pMain.bIsOffSite)
            {
                String add = pMain.strOffSiteIP;
                int port = pMain.nOffSitePort;
                socket.connect(new InetSocketAddress(add, port), 5000);
            }
            else
            {
                String add = m_strSNP2Ip;
                int port = m_nCommPort;
                socket.connect(new InetSocketAddress(add, port), 5000);
            }

            byte[] cmd = CommandDefine.SNP_REQ_VTUNER_NOW_PLAYING;
            ByteBuffer buffer = null;

            // A radio request is the mode byte, station id and station name. If either string is
            // null or empty, the method returns without writing, and finally still closes the
            // socket it opened.
            if (mode == 0x00) {
                byte[] byte_stationId = CommandFormat.makeBytesForString(stationId);
                byte[] byte_stationName = CommandFormat.makeBytesForString(stationName);

                if (stationId != null && stationId.length() > 0
                        && stationName != null && stationName.length() > 0)
                {
                    buffer = ByteBuffer.allocate(1 + byte_stationId.length + byte_stationName.length);
                    buffer.put((byte) mode);
                    buffer.put(byte_stationId);
                    buffer.put(byte_stationName);

                    buffer.flip();
                }
                else
                {
                    return;
                }
            }
            else if (mode == 0x01) {
                // A podcast request takes the on-demand id and name from list, the stream URL from
                // the row's strURL and the mime type from the row's strData.
                String showOnDemandId = list.strShowOnDemandId;
                String showOnDemandName = list.strShowOnDemandName;
                String streamURL = list.rows.get(list.nCurrentItemIndex).strURL;
                String streamMime = list.rows.get(list.nCurrentItemIndex).strData;

                byte[] byte_showOnDemandId = CommandFormat.makeBytesForString(showOnDemandId);
                byte[] byte_showOnDemandName = CommandFormat.makeBytesForString(showOnDemandName);
                byte[] byte_showEpisodeId = CommandFormat.makeBytesForString(stationId);
                byte[] byte_showEpisodeName = CommandFormat.makeBytesForString(stationName);
                // An empty string is encoded as the channel id between episode name and URL,
                // keeping the field order the request expects.
                byte[] byte_showEpisodeChannelId = CommandFormat.makeBytesForString("");
                byte[] byte_streamURL = CommandFormat.makeBytesForString(streamURL);
                byte[] byte_streamMime = CommandFormat.makeBytesForString(streamMime);

                // All six values must be non-null and non-empty. Otherwise the method returns
                // without sending anything and without raising an error.
                if (showOnDemandId != null && showOnDemandId.length() > 0
                        && showOnDemandName != null && showOnDemandName.length() > 0
                        && stationId != null && stationId.length() > 0
                        && stationName != null && stationName.length() > 0
                        && streamURL != null && streamURL.length() > 0
                        && streamMime != null && streamMime.length() > 0)
                {
                    // The size is 1 for the mode byte plus the seven encoded strings; for example,
                    // strings totalling 60 bytes give 61.
                    buffer = ByteBuffer.allocate(1 +
                            byte_showOnDemandId.length + byte_showOnDemandName.length +
                            byte_showEpisodeId.length + byte_showEpisodeName.length +
                            byte_showEpisodeChannelId.length + byte_streamURL.length +
                            byte_streamMime.length);

                    buffer.put((byte) mode);
                    buffer.put(byte_showOnDemandId);
                    buffer.put(byte_showOnDemandName);
                    buffer.put(byte_showEpisodeId);
                    buffer.put(byte_showEpisodeName);
                    buffer.put(byte_showEpisodeChannelId);
                    buffer.put(byte_streamURL);
                    buffer.put(byte_streamMime);

                    buffer.flip();
                }
                else
                {
                    return;
                }
            }

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, (buffer == null ? null : buffer.array()));
            byte[] bytePacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            os = socket.getOutputStream();

            if (!pMain.bIsOffSite)
                os.write(bytePacket);
            else
                os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bytePacket, bytePacket.length));

            os.flush();

            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socket, null);

            log.print("VTunerComm::playVTuner() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
                getReturnError(responsePacketFormat.mArguments);
                return;
            }

            if (responsePacketFormat.mArguments == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            byte[] arguments = responsePacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            // The reply is only checked; no field of it is read into list.
            log.print("VTunerComm::playVTuner() parsing ");

            log.print("*****");
            log.print(String.format("Depth = %d, History Cnt = %d", list.nDepth, list.arrHistory.size()));
            log.print("*****");

            bIsStop = false;
        } catch (SocketTimeoutException st) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception ex) {
            log.e("VTunerComm::playVTuner() Error :" + ex);
            throw ex;
        } finally {
            if (os != null)
                os.close();
            if (socket != null)
                socket.close();
            nTimeout = 3000;
            log.print(String.format("VTunerComm::playVTuner() - end"));
        }
    }


    /**
     * Maps a list type code to a label used only in GetListInfo's log. The byte argument is
     * widened with its sign, so a byte above 0x7F, such as 0x80, arrives as -128 and gives "can't
     * match".
     */
    private String getVTunerListType(int type)
    {
        String ret = "";
        switch (type)
        {
            case 0x00: ret = "Search"; break;
            case 0x01: ret = "vTuner Favorites"; break;
            case 0x02: ret = "Local Stations"; break;
            case 0x03: ret = "Recommended"; break;
            case 0x04: ret = "Popular Stations for Overall"; break;
            case 0x05: ret = "Popular Stations for Location"; break;
            case 0x06: ret = "Popular Stations for Genres"; break;
            case 0x07: ret = "Popular Stations for Local"; break;
            case 0x08: ret = "Best of On Now for Location"; break;
            case 0x09: ret = "Best of On Now for Genres"; break;
            case 0x0A: ret = "Browse by Genre"; break;
            case 0x0B: ret = "Browse by Location"; break;
            case 0x0C: ret = "Browse by Audio Podcasts"; break;
            case 0x0D: ret = "Similar Station"; break;
            case 0x0E: ret = "Directory for Station"; break;
            case 0x0F: ret = "Directory for Podcasts"; break;

            // 0x10 to 0x12 are the three codes GetListInfo answers from fixed labels without
            // sending a request.
            case 0x10: ret = "Top Menu"; break;
            case 0x11: ret = "Popular Station"; break;
            case 0x12: ret = "Best of On Now"; break;

            default: ret = "can't match"; break;
        }
        return ret;
    }
}
