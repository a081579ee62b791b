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

/**
 * Deezer requests over SNP2 TCP. Each networked method opens its own socket, sends one request,
 * reads one reply and closes the socket in finally, so no connection is shared between calls.
 */
public class DeezerComm extends SNP2TCPComm {
    private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);
    /**
     * Request is the item id string, then start index and get count as 4-byte ints. Reply is four
     * 4-byte ints, two strings, then nListCount rows.
     */
    public void GetExploreAlbumsOfGenreListInfo(SNP2_ITEM_LIST head) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream os = null;

        try {
            log.print(String.format("DeezerComm::GetExploreAlbumsOfGenreListInfo()"));

            pMain.m_Ret.clear();

            // 0xDEB4 is port 57012. It is set before connecting because the off-site branch also
            // passes it to SetOffSiteData as the target port.
            m_nCommPort = 0xDEB4;    // Deezer
            socket = new Socket();
            // Off-site mode connects to the relay address instead. Both paths give up after a 5000
            // ms connect timeout.
            if(pMain.bIsOffSite == false)
            {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            if(head.nSelectType == 1) head.setGobackData();

            byte[] pPacket = null;

            log.print("DeezerComm::GetExploreGenresListInfo() list.strGetItemId = " + head.strGetItemId);
            log.print("DeezerComm::GetExploreGenresListInfo() list.nStartIndex = " + head.nStartIndex);
            log.print("DeezerComm::GetExploreGenresListInfo() list.nListGetCount = " + head.nListGetCount);

            byte[] pItemId = CommandFormat.makeBytesForString(head.strGetItemId);
            // The size must equal the bytes put below. If pItemId is 10 bytes, the buffer is 18.
            // Putting more throws BufferOverflowException, and putting less would send trailing
            // zeros.
            ByteBuffer buff = ByteBuffer.allocate(((4 + 4) + pItemId.length));
            buff.put(pItemId);
            buff.put(CommandFormat.makeBytesForInt(head.nStartIndex, 4));
            buff.put(CommandFormat.makeBytesForInt(head.nListGetCount, 4));

            ((Buffer) buff).flip();

            byte[] pId = CommandDefine.SNP_REQ_DEEZER_EXPLORE_GENRES_SELECTED_GENRE_LIST;
            // array() returns the whole backing array regardless of flip, which works only because
            // the buffer is filled exactly.
            byte[] pArguments = (buff == null ? null : buff.array());

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(pId, pArguments);
            pPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            os = socket.getOutputStream();
            // Off-site, the packet is wrapped with the real SNP2 address and port before sending.
            // Direct mode sends it unchanged.
            if(pMain.bIsOffSite == false){
                os.write(pPacket);
            }else{
                byte[] strData = COffSite.SetOffSiteData(this.m_strSNP2Ip, this.m_nCommPort, pPacket, pPacket.length);
                os.write(strData);
            }
            os.flush();


            // An error reply is handed to getReturnError and the method returns normally. finally
            // still closes the socket and calls SetSearchResult with no rows added.
            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("DeezerComm::GetExploreAlbumsOfGenreListInfo() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            byte [] tempob = requestPacketFormat.mArguments;
            if (tempob == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }
            byte [] arguments = requestPacketFormat.mArguments;

            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetExploreAlbumsOfGenreListInfo() parsing ");
            int nIdx = 0;

            // The four header ints overwrite the caller's paging fields, so nStartIndex below is
            // the value the reply reports.
            head.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 요청에 의한 List의 총 개수
            head.nListCount		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;				// Sequeoia 현 리스트의 개수
            head.nStartIndex		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 리스트의 시작 위치
            head.nListGetCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx += 4;			// Sequeoia size
            log.print(String.format("list.nListGetCount = %d", head.nListGetCount));

            CommandFormat.ReturnString strResult;
            //Top List Type ID Name
            strResult = CommandFormat.makeStringForBytes(arguments, nIdx); head.strGenreId = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
            // This string is read only to advance nIdx past it. Its value is discarded.
            strResult = CommandFormat.makeStringForBytes(arguments, nIdx); nIdx +=strResult.mReturnStringBytesLength;

            for (int i = 0; i < head.nListCount; i++) {
                SNP2_ITEM row = new SNP2_ITEM();

                // Only artwork type 0x01 is followed by a URL string. For any other value, no URL
                // field is present in the reply.
                row.btArtworkType = arguments[nIdx++];

                if(row.btArtworkType == 0x01)
                {
                    strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strURL = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                }
                else
                {
                    row.strURL = "";
                }

                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemId = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemName = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strParentItemName = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                // Row numbers continue from the reply's start index. With start 20, the third row
                // (i = 2) gets 22.
                row.nNo = head.nStartIndex + i;

                // Rows are appended. This method never clears head.rows.
                head.rows.add(row);

                log.print(String.format("%d, Item Id : [%s], [%s][%s]", row.nNo, row.strItemId, row.strItemName, row.strParentItemName));
            }

            bIsStop = false;
        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetExploreAlbumsOfGenreListInfo() Error :" + e);
            throw e;
        } finally {
            if (os != null)
            {
                os.close();
            }
            if (socket != null)
            {
                socket.close();
            }
            // finally runs on success, on an error reply and on exceptions. It closes the stream
            // before the socket, resets nTimeout to 3000 and always publishes head through
            // SetSearchResult.
            nTimeout = 3000;

            SetSearchResult(head, "Deezer");

            log.print(String.format("DeezerComm::GetExploreAlbumsOfGenreListInfo() - end"));
        }
    }
    /**
     * Builds the fixed chart menu locally with no network call. Each item's id and name are the
     * same literal string.
     */
    public void GetChartMainListInfo(SNP2_ITEM_LIST head) throws Exception {
        bIsStop = false;

        try {
            log.print(String.format("DeezerComm::GetChartMainListInfo()"));

            pMain.m_Ret.clear();

            if (head.nSelectType == 1) head.setGobackData();

            String[] strChartType =
                    {
                            "Charts by Genre",
                            "Top Albums",
                            "Top Artists",
                            "Top Playlists",
                            "Top Tracks"
                    };

            // Total and current count are both 5. nStartIndex is left as the caller set it.
            head.nListTotalCount = strChartType.length;
            head.nListCount = strChartType.length;

            for (int i = 0; i < strChartType.length; i++) {
                SNP2_ITEM row = new SNP2_ITEM();
                row.nNo = i;
                row.strItemId = strChartType[i];
                row.strItemName = strChartType[i];

                head.rows.add(row);

                // get(i) shows the row just added only when head.rows was empty on entry.
                log.print(String.format("No : %d, [%s]", head.rows.get(i).nNo, head.rows.get(i).strItemName));
            }

            bIsStop = false;
        } catch (Exception e) {
            log.e("DeezerComm::GetChartMainListInfo() Error :" + e);
            throw e;
        } finally {
            SetSearchResult(head, "Deezer");
            log.print(String.format("DeezerComm::GetChartMainListInfo() - end"));
        }
    }
    /**
     * Request carries only start index and get count (8 bytes). Reply is the same four-int header,
     * then an id and a name per row, with no artwork byte.
     */
    public void GetChartGenresListInfo(SNP2_ITEM_LIST head) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream os = null;

        try {
            log.print(String.format("DeezerComm::GetChartGenresListInfo()"));

            pMain.m_Ret.clear();

            m_nCommPort = 0xDEB4;	// Deezer
            socket = new Socket();
            if(pMain.bIsOffSite == false)
            {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            if(head.nSelectType == 1) head.setGobackData();

            byte[] pPacket = null;

            log.print("DeezerComm::GetChartGenresListInfo() list.nStartIndex = " + head.nStartIndex);
            log.print("DeezerComm::GetChartGenresListInfo() list.nListGetCount = " + head.nListGetCount);

            // The allocation must match the two 4-byte puts, because array() sends the full
            // backing array.
            ByteBuffer buff = ByteBuffer.allocate((4 + 4));
            buff.put(CommandFormat.makeBytesForInt(head.nStartIndex, 4));
            buff.put(CommandFormat.makeBytesForInt(head.nListGetCount, 4));

            ((Buffer) buff).flip();

            byte[] pId = CommandDefine.SNP_REQ_DEEZER_CHARTS_BY_GENRE_LIST;
            byte[] pArguments = (buff == null ? null : buff.array());

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(pId, pArguments);
            pPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            os = socket.getOutputStream();
            if(pMain.bIsOffSite == false){
                os.write(pPacket);
            }else{
                byte[] strData = COffSite.SetOffSiteData(this.m_strSNP2Ip, this.m_nCommPort, pPacket, pPacket.length);
                os.write(strData);
            }
            os.flush();


            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("DeezerComm::GetChartGenresListInfo() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            byte [] tempob = requestPacketFormat.mArguments;
            if (tempob == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }
            byte [] arguments = requestPacketFormat.mArguments;

            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetChartGenresListInfo() parsing ");

            int nIdx = 0;

            // As in the explore reply, the header overwrites the caller's paging fields before
            // rows are numbered.
            head.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 요청에 의한 List의 총 개수
            head.nListCount		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;				// Sequeoia 현 리스트의 개수
            head.nStartIndex		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 리스트의 시작 위치
            head.nListGetCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx += 4;			// Sequeoia size
            log.print(String.format("list.nListGetCount = %d", head.nListGetCount));

            CommandFormat.ReturnString strResult;

            for (int i = 0; i < head.nListCount; i++) {
                SNP2_ITEM row = new SNP2_ITEM();

                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemId = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemName = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;

                row.nNo = head.nStartIndex + i;

                head.rows.add(row);

                // strParentItemName is not read from this reply, so it logs whatever SNP2_ITEM
                // holds by default.
                log.print(String.format("%d, Item Id : [%s], [%s][%s]", row.nNo, row.strItemId, row.strItemName, row.strParentItemName));
            }

            bIsStop = false;

        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetChartGenresListInfo() Error :" + e);
            throw e;
        } finally {
            if (os != null)
            {
                os.close();
            }
            if (socket != null)
            {
                socket.close();
            }
            nTimeout = 3000;

            SetSearchResult(head, "Deezer");

            log.print(String.format("DeezerComm::GetChartGenresListInfo() - end"));
        }
    }
    /**
     * Builds the fixed per-genre chart type list locally with no network call. Id and name are the
     * same string.
     */
    public void GetChartGenresTopListInfo(SNP2_ITEM_LIST head) throws Exception {
        bIsStop = false;

        try {
            log.print(String.format("DeezerComm::GetChartGenresTopListInfo()"));

            pMain.m_Ret.clear();

            if (head.nSelectType == 1) head.setGobackData();

            String[] strChartType =
                    {
                            "Albums",
                            "Artists",
                            "Playlists",
                            "Tracks"
                    };

            // Total and current count are both 4, matching the array.
            head.nListTotalCount = strChartType.length;
            head.nListCount = strChartType.length;

            for (int i = 0; i < strChartType.length; i++) {
                SNP2_ITEM row = new SNP2_ITEM();
                row.nNo = i;
                row.strItemId = strChartType[i];
                row.strItemName = strChartType[i];

                head.rows.add(row);

                log.print(String.format("No : %d, [%s]", head.rows.get(i).nNo, head.rows.get(i).strItemName));
            }

            bIsStop = false;
        } catch (Exception e) {
            log.e("DeezerComm::GetChartGenresTopListInfo() Error :" + e);
            throw e;
        } finally {
            SetSearchResult(head, "Deezer");
            log.print(String.format("DeezerComm::GetChartGenresTopListInfo() - end"));
        }
    }
    /**
     * Request is the genre id string, the list type byte, then start index and get count. Parsing
     * of the reply is left to parsingChartTopList.
     */
    public void GetChartByGenreListInfo(SNP2_ITEM_LIST head) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream os = null;

        try {
            log.print(String.format("DeezerComm::GetChartByGenreListInfo()"));

            pMain.m_Ret.clear();

            m_nCommPort = 0xDEB4;	// Deezer
            socket = new Socket();
            if(pMain.bIsOffSite == false)
            {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            if(head.nSelectType == 1) head.setGobackData();

            byte[] pPacket = null;

            // The caller's paging is always replaced: the request asks for up to 1000 items from
            // index 0 in one reply.
            head.nStartIndex = 0;
            head.nListGetCount = 1000;

            log.print("DeezerComm::GetChartByGenreListInfo() list.strGenreId = " + head.strGenreId);
            log.print("DeezerComm::GetChartByGenreListInfo() list.btListType = " + head.btListType);
            log.print("DeezerComm::GetChartByGenreListInfo() list.nStartIndex = " + head.nStartIndex);
            log.print("DeezerComm::GetChartByGenreListInfo() list.nListGetCount = " + head.nListGetCount);

            byte[] pGenreId = CommandFormat.makeBytesForString(head.strGenreId);
            // One byte for btListType plus two 4-byte ints plus the genre id bytes. A 6-byte id
            // gives 15.
            ByteBuffer buff = ByteBuffer.allocate(((1 + 4 + 4) + pGenreId.length));
            buff.put(pGenreId);
            // The put order must stay genre id, type byte, start, count. That order is the request
            // layout.
            buff.put(head.btListType);
            buff.put(CommandFormat.makeBytesForInt(head.nStartIndex, 4));
            buff.put(CommandFormat.makeBytesForInt(head.nListGetCount, 4));

            ((Buffer) buff).flip();

            byte[] pId = CommandDefine.SNP_REQ_DEEZER_CHARTS_BY_GENRE_SELECTD_GENRE_LIST;
            byte[] pArguments = (buff == null ? null : buff.array());

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(pId, pArguments);
            pPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            os = socket.getOutputStream();
            if(pMain.bIsOffSite == false){
                os.write(pPacket);
            }else{
                byte[] strData = COffSite.SetOffSiteData(this.m_strSNP2Ip, this.m_nCommPort, pPacket, pPacket.length);
                os.write(strData);
            }
            os.flush();


            // The reply is parsed only after the error id check. An error reply leaves head's rows
            // as they were before the call.
            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("DeezerComm::GetChartByGenreListInfo() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            byte [] tempob = requestPacketFormat.mArguments;
            if (tempob == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }
            byte [] arguments = requestPacketFormat.mArguments;

            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetChartByGenreListInfo() parsing ");
            parsingChartTopList(arguments, head);
            bIsStop = false;
        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetChartByGenreListInfo() Error :" + e);
            throw e;
        } finally {
            if (os != null)
            {
                os.close();
            }
            if (socket != null)
            {
                socket.close();
            }
            nTimeout = 3000;

            SetSearchResult(head, "Deezer");

            log.print(String.format("DeezerComm::GetChartByGenreListInfo() - end"));
        }
    }
}
