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
 * Deezer requests over the SNP2 TCP link. Each public call opens its own socket to port 57012 (or
 * to the off-site relay) and closes it in finally.
 */
public class DeezerComm extends SNP2TCPComm {

	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);

    /**
     * Wire order is four 4-byte ints (total, count, start, get count), one list-type byte, the
     * parent id string, then nListCount rows. Each read moves offset by exactly the bytes it
     * consumed, so the order of reads must match the payload.
     */
    private void parsingAddToPlaylistList(byte[] arguments, SNP2_ITEM_LIST list)
    {
        int offset = 0;
        list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.nListCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.nStartIndex = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.nListGetCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.btListType = arguments[offset];
        offset++;

        CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
        list.strParentItemId = retStr.mReturnString;
        offset += retStr.mReturnStringBytesLength;

        // The parent name is taken from the requested item name; the payload does not carry it.
        list.strParentItemName = list.strGetItemName;

        // get items data
        for (int i = 0; i < list.nListCount; i++) {
            SNP2_ITEM row = new SNP2_ITEM();

            row.btArtworkType = arguments[offset];
            offset++;

            // The URL string is present only when the artwork byte is 1; otherwise no bytes are
            // consumed for it.
            if (row.btArtworkType == 1) {
                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                row.strURL = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;
            } else {
                row.strURL = "";
            }

            retStr = CommandFormat.makeStringForBytes(arguments, offset);
            row.strItemId = retStr.mReturnString;
            offset += retStr.mReturnStringBytesLength;

            retStr = CommandFormat.makeStringForBytes(arguments, offset);
            row.strItemName = retStr.mReturnString;
            offset += retStr.mReturnStringBytesLength;

            // With 12 tracks and creator "Ann" the subtitle below becomes "12 Tracks - Ann".
            int tracks = CommandFormat.makeIntForBytes(arguments, offset, 4);
            offset += 4;

            retStr = CommandFormat.makeStringForBytes(arguments, offset);
            String creator = retStr.mReturnString;
            offset += retStr.mReturnStringBytesLength;

            // subtitle - [# of tracks] [Creator]
            row.strParentItemName = String.format("%d Tracks - %s", tracks, creator);

            // nNo is the absolute position: start index 20 gives 20, 21, 22 for i = 0, 1, 2.
            row.nNo = list.nStartIndex + i;
            list.rows.add(row);

            log.print(String.format("%d, Item Id : [%s], [%s]", row.nNo, row.strItemId, row.strItemName));
        }
    }

    /*
     *	Add To Playlist
     */
    public void AddToPlaylist(SNP2_ITEM_LIST _list, byte _btItemType) throws Exception {

        bIsStop = false;
        Socket socket = null;
        OutputStream writer = null;

		try {
            log.print("DeezerComm::AddToPlaylist()");
            pMain.m_Ret.clear();

            // The port is set on the field, not a local, because the off-site wrapper below reads
            // m_nCommPort too.
            m_nCommPort = 57012;
            socket = new Socket();
            // Off-site mode connects to the relay; the real SNP2 address and port travel inside
            // the payload wrapped by COffSite.SetOffSiteData.
            if(!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            byte[] id = CommandDefine.SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_ITEM_SELECT;
            byte[] arguments = null;
            ByteBuffer command = null;

            log.print("DeezerComm::AddToPlaylist() btItemType = "  +_btItemType);
            log.print("DeezerComm::AddToPlaylist() list.btListType = "  +_list.btListType);
            log.print("DeezerComm::AddToPlaylist() list.strGetItemId = "  +_list.strGetItemId);
            log.print("DeezerComm::AddToPlaylist() list.strParentItemId = " +_list.strParentItemId);
            log.print("DeezerComm::AddToPlaylist() list.strParentItemName = " +_list.strParentItemName);

            switch (_btItemType)
            {
                case 0x00:
                    byte[] itemIdBytes = CommandFormat.makeBytesForString(_list.strGetItemId);
                    command = ByteBuffer.allocate(1 + itemIdBytes.length);
                    command.put(_btItemType);
                    command.put(itemIdBytes);
                    break;

                case 0x01:
                    itemIdBytes = CommandFormat.makeBytesForString(_list.strGetItemId);
                    byte[] parentIdBytes = CommandFormat.makeBytesForString(_list.strParentItemId);
                    byte[] parentNameBytes = CommandFormat.makeBytesForString(_list.strParentItemName);

                    // Two single bytes (item type and list type) plus the three encoded strings;
                    // e.g. 6 + 4 + 8 string bytes give 1+6+1+4+8 = 20.
                    command = ByteBuffer.allocate(1 + itemIdBytes.length + 1 + parentIdBytes.length + parentNameBytes.length);
                    command.put(_btItemType);
                    command.put(itemIdBytes);
                    command.put(_list.btListType);
                    command.put(parentIdBytes);
                    command.put(parentNameBytes);
                    break;
            }

            // flip sets the limit to the bytes written, so arguments gets exactly the encoded
            // payload.
            command.flip();
            arguments = new byte[command.limit()];
            command.get(arguments);

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(id, arguments);
            byte[] requestMsg = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            writer = socket.getOutputStream();

            if(!pMain.bIsOffSite)
                writer.write(requestMsg);
            else
                writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestMsg, requestMsg.length));

            writer.flush();

            requestPacketFormat = snp_Recv_packet(socket, null);

            log.print("DeezerComm::AddToPlaylist() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {
                // Other success ids carry nothing to read and leave _list as it was.
                if (Arrays.equals(requestPacketFormat.mId, CommandDefine.SNP_RES_DEEZER_CREATE_NEW_PLAYLIST)) {

                    if(requestPacketFormat.mArguments == null) throw new Exception("requestPacketFormat.mArguments == null");
                    arguments = requestPacketFormat.mArguments;
                    if(arguments == null) throw new Exception("arguments == null");

                    int offset = 0;

                    CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    // The created playlist's id replaces the requested item id, so later calls on
                    // _list address the new playlist.
                    _list.strGetItemId = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);

                }
                bIsStop = false;
            }

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");

        } catch (Exception e) {
            log.e("DeezerComm::AddToPlaylist() Error :" + e);
            throw e;

        } finally {
            // Closing the socket's output stream also closes the socket, so the second close below
            // has nothing left to release.
            if (writer != null) {
                writer.close();
                writer = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            // The timeout is reset to 3000 after every call, whether it succeeded or threw.
            nTimeout = 3000;
            log.print(String.format("DeezerComm::AddToPlaylist() - end"));
        }
    }


    /**
     * Request is the item id string, then 4-byte start index and 4-byte get count. The response
     * header holds four ints, an artwork flag with an optional URL, the playlist id, name, creator
     * id, creator name and the list type byte, followed by the rows.
     */
    public void GetTracksOfPlaylistListInfo(SNP2_ITEM_LIST _list) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream writer = null;

		try {
        	log.print(String.format("DeezerComm::GetTracksOfPlaylistListInfo()"));
        	pMain.m_Ret.clear(); 

            m_nCommPort = 57012;
            socket = new Socket();
            if(!pMain.bIsOffSite)
            	socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
            	socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);


            // This runs before strGetItemId, nStartIndex and nListGetCount are logged and encoded
            // below.
            if (_list.nSelectType == 1) {
                _list.setGobackData();
            }

            log.print("DeezerComm::GetTracksOfPlaylistListInfo() list.strGetItemId = " + _list.strGetItemId);
            log.print("DeezerComm::GetTracksOfPlaylistListInfo() list.nStartIndex = " + _list.nStartIndex);
            log.print("DeezerComm::GetTracksOfPlaylistListInfo() list.nListGetCount = " + _list.nListGetCount);

            byte[] id = CommandDefine.SNP_REQ_DEEZER_TRACKS_OF_PLAYLIST_LIST;

            byte[] itemIdBytes = CommandFormat.makeBytesForString(_list.strGetItemId);

            // 8 bytes are for the two 4-byte ints after the id.
            ByteBuffer command = ByteBuffer.allocate(8 + itemIdBytes.length);
            command.put(itemIdBytes);
            command.put(CommandFormat.makeBytesForInt(_list.nStartIndex,4));
            command.put(CommandFormat.makeBytesForInt(_list.nListGetCount,4));
            command.flip();

            byte[] arguments = new byte[command.limit()];
            command.get(arguments);

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(id, arguments);
            byte[] requestMsg = CommandFormat.RespnsePacketFormat(requestPacketFormat);			

            writer = socket.getOutputStream();

            if(!pMain.bIsOffSite)
            	writer.write(requestMsg);
            else
            	writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestMsg, requestMsg.length));

            writer.flush();

            requestPacketFormat = snp_Recv_packet(socket, null);

            log.print("DeezerComm::GetTracksOfPlaylistListInfo() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
            	getReturnError(requestPacketFormat.mArguments);
            }
            else{
            	if (requestPacketFormat.mArguments == null) throw new Exception("requestPacketFormat.mArguments == null");
            	arguments = requestPacketFormat.mArguments;
            	if (arguments == null) throw new Exception("arguments == null");

                log.print("DeezerComm::GetTracksOfPlaylistListInfo() parsing ");

                int offset = 0;
                _list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
                offset += 4;

                _list.nListCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
                offset += 4;

                // The server's start index overwrites the requested one; row numbers below are
                // based on it.
                _list.nStartIndex = CommandFormat.makeIntForBytes(arguments, offset, 4);
                offset += 4;

                _list.nListGetCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
                log.print(String.format("list.nListGetCount = %d", _list.nListGetCount));
                offset += 4;

                // Only the value 1 means an artwork URL string follows.
                int temp = (int) arguments[offset];
                offset++;
                if (temp == 1) {
                    CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    _list.strArtworkURL = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;
                } else {
                    _list.strArtworkURL = "";
                }
                log.print("Playlist URL = " + _list.strArtworkURL);

                CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strPlaylistId = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strPlaylistName = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strCreatorId = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strCreatorName = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                _list.btListType = arguments[offset];
                offset++;

                /**	Get Items Data	**/
                for (int i = 0; i < _list.nListCount; i++) {
                    SNP2_ITEM row = new SNP2_ITEM();

                    row.btArtworkType = arguments[offset];
                    offset++;

                    if (row.btArtworkType == 1) {
                        retStr = CommandFormat.makeStringForBytes(arguments, offset);
                        row.strURL = retStr.mReturnString;
                        offset += retStr.mReturnStringBytesLength;
                    } else
                        row.strURL = "";

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strItemId = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    // if id < 0, do not load artwork
                    if (Integer.parseInt(row.strItemId) < 0) row.strURL = "";

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strItemName = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strParentItemId = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strParentItemName = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    // Each row ends with one readable-flag byte.
                    row.btIsReadable = arguments[offset];
                    offset++;

                    // e.g. start index 40 and i = 2 give row number 42.
                    row.nNo = _list.nStartIndex + i;
                    _list.rows.add(row);

                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", row.nNo, row.strItemId, row.strItemName, row.strParentItemName));
                }

                bIsStop = false;
            }

        } catch(SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch(Exception e) {
            log.e("DeezerComm::GetTracksOfPlaylistListInfo() Error :" + e);
            throw e;
        } finally {
            if(writer != null) {
                writer.close();
                writer = null;
            }

            if(socket != null) {
                socket.close();
                socket = null;
            }

            nTimeout = 3000;
            // Runs in finally, so the list is handed on after a failure or error response too, and
            // always after the socket is closed.
            SetSearchResult(_list, "Deezer");
            log.print(String.format("DeezerComm::GetTracksOfPlaylistListInfo() - end"));
		}
	}
}
