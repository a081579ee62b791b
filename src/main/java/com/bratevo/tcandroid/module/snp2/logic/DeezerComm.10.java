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
 * Each method opens its own socket, sends one request packet, reads one response and closes the
 * socket. It connects either directly to the SNP2 host on port 57012 or through the off-site
 * relay.
 */
public class DeezerComm extends SNP2TCPComm {

    private final static Logger log = new Logger("DeezerComm",
            Logger.Levels.DEBUG);

    public void GetRadioStationListByGenreInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        Socket socketInput = null;
        OutputStream out = null;
        try {
            log.print(String.format("DeezerComm::GetRadioStationListByGenreInfo()"));
            // This is cleared at the start of each request so nothing from an earlier request
            // remains in it.
            pMain.m_Ret.clear();
            // This is set before connecting because both the direct connect and the off-site
            // wrapper use it.
            m_nCommPort = 57012;

            socketInput = new Socket();
            if (pMain.bIsOffSite) {

                socketInput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketInput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            // This runs before the genre id and indices are logged and encoded, so whatever it
            // changes goes into this request.
            if (list.nSelectType == 1) {
                list.setGobackData();
            }

            log.print("DeezerComm::GetRadioStationListByGenreInfo() list.strGenreId = " + list.strGenreId);
            log.print("DeezerComm::GetRadioStationListByGenreInfo() list.nStartIndex = " + list.nStartIndex);
            log.print("DeezerComm::GetRadioStationListByGenreInfo() list.nListGetCount = " + list.nListGetCount);

            byte[] ID = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST;

            byte[] stringByte = CommandFormat.makeBytesForString(list.strGenreId);


            // The payload is the encoded genre id, one list type byte, then the start index and
            // the count as 4-byte ints. A 6-byte encoded id gives 6 + 1 + 4 + 4 = 15 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(stringByte.length + 1 + 4 + 4);
            byteBuffer.put(stringByte);
            byteBuffer.put(list.btListType);
            byteBuffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, Integer.SIZE / 8));
            byteBuffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, Integer.SIZE / 8));


            ((Buffer) byteBuffer).flip();

            // ByteBuffer.array() returns the whole backing array, and flip does not trim it. The
            // allocated size must equal the bytes put, or trailing zero bytes are sent in the
            // payload.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, byteBuffer == null ? null : byteBuffer.array());

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);


            out = socketInput.getOutputStream();

            if (pMain.bIsOffSite) {
                // Off-site, the socket goes to the relay, and the packet is wrapped together with
                // the SNP2 address and the port set above.
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();


            // A single response is read back on the same socket that carried the request.
            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketInput, null);

            log.print("DeezerComm::GetRadioStationListByGenreInfo() check ");

            // An error response goes to getReturnError and is not parsed as a list.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else {
                if (responsePacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
                byte[] arguments = responsePacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                log.print("DeezerComm::GetRadioStationListByGenreInfo() parsing ");

                // The header is four 4-byte ints at offsets 0, 4, 8 and 12, and the server's start
                // index and get count replace the values that were sent. Strings begin at offset
                // 16.
                list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
                list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
                list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
                list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
                log.print(String.format("list.nListGetCount = %d", Integer.valueOf(list.nListGetCount)));

                int index = 16;
                CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, index);
                list.strGenreId = returnString.mReturnString;
                index += returnString.mReturnStringBytesLength;

                returnString = CommandFormat.makeStringForBytes(arguments, index);
                list.strGetItemName = returnString.mReturnString;
                index += returnString.mReturnStringBytesLength;

                // Each item is one artwork type byte, an optional URL, then the id and name
                // strings, and index advances by the bytes each string consumed. If nListCount
                // exceeds the items present, reading a byte past the end throws
                // ArrayIndexOutOfBoundsException, which the generic catch logs and rethrows.
                for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();
                    item.btArtworkType = arguments[index];
                    index++;
                    // an artwork URL follows only when the artwork type is 1
                    if (item.btArtworkType == 1) {
                        returnString = CommandFormat.makeStringForBytes(arguments, index);
                        item.strURL = returnString.mReturnString;
                        index += returnString.mReturnStringBytesLength;
                    } else {
                        item.strURL = "";
                    }

                    returnString = CommandFormat.makeStringForBytes(arguments, index);
                    item.strItemId = returnString.mReturnString;
                    index += returnString.mReturnStringBytesLength;

                    returnString = CommandFormat.makeStringForBytes(arguments, index);
                    item.strItemName = returnString.mReturnString;
                    index += returnString.mReturnStringBytesLength;

                    // Numbering uses the start index returned by the server, so with start 20 the
                    // third item (i = 2) gets 22.
                    item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", Integer.valueOf(item.nNo),
                            item.strItemId, item.strItemName, item.strParentItemName));
                }

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            // A timeout is replaced by one carrying a message for display. It skips the error log
            // and drops the original exception.
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetRadioStationListByGenreInfo() Error :" + e);
            throw e;
        } finally {
            // The stream is closed before the socket, and both are closed even when the request
            // fails.
            if (out != null) {
                out.close();
            }
            if (socketInput != null) {
                socketInput.close();
            }
            // Every exit, success or failure, resets nTimeout to 3000. The connect timeout is the
            // separate fixed 5000 ms.
            nTimeout = 3000;
            // This runs in finally, so the list is handed on even after a timeout, an error
            // response or a parse failure, possibly with only some rows added.
            SetSearchResult(list, "Deezer");
            log.print(String.format("DeezerComm::GetRadioStationListByGenreInfo() - end"));
        }
    }


    public void PlayRadioStation(SNP2_ITEM_LIST list, SNP2_TRACK_INFO trackInfo) throws Exception {
        bIsStop = false;
        OutputStream out = null;
        Socket socketOutput = null;
        try {
            log.print(String.format("DeezerComm::PlayRadioStation()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketOutput = new Socket();
            if (pMain.bIsOffSite) {

                socketOutput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketOutput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            log.print("DeezerComm::PlayRadioStation() list.strGetItemId = " + list.strGetItemId);
            log.print("DeezerComm::PlayRadioStation() list.strGetItemName = " + list.strGetItemName);

            byte[] ID = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST_ITEM_SELECT;

            byte[] stringByte1 = CommandFormat.makeBytesForString(list.strGetItemId);
            byte[] stringByte2 = CommandFormat.makeBytesForString(list.strGetItemName);

            // The payload is the item id then the item name, with no other fields.
            ByteBuffer byteBuffer = ByteBuffer.allocate(stringByte1.length + stringByte2.length);
            byteBuffer.put(stringByte1);
            byteBuffer.put(stringByte2);

            ((Buffer) byteBuffer).flip();

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, byteBuffer == null ? null : byteBuffer.array());

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socketOutput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();


            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketOutput, null);

            log.print("DeezerComm::PlayRadioStation() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else if (responsePacketFormat.mArguments == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            } else {
                byte[] arguments = responsePacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                log.print("DeezerComm::PlayRadioStation() parsing ");

                // the track info decoder expects a leading type byte before the payload
                ByteBuffer byteBufferSNP2TIT = ByteBuffer.allocate(arguments.length + 1);
                byteBufferSNP2TIT.put((byte) 7);
                byteBufferSNP2TIT.put(arguments);

                ((Buffer) byteBufferSNP2TIT).flip();
                SNP2_TRACK_INFO track_decode = new SNP2_TRACK_INFO(byteBufferSNP2TIT.array());
                track_decode.Copy(trackInfo);

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::PlayRadioStation() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketOutput != null) {
                socketOutput.close();
            }
            nTimeout = 3000;
            log.print(String.format("DeezerComm::PlayRadioStation() - end"));
        }
    }


    public void RadioStationByGenreHold(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        OutputStream out = null;
        Socket socketOutput = null;
        try {
            log.print(String.format("DeezerComm::RadioStationByGenreHold()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketOutput = new Socket();
            if (pMain.bIsOffSite) {

                socketOutput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketOutput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            byte[] ID = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST_ITEM_HOLD;

            log.print("DeezerComm::RadioStationByGenreHold() list.btListType = " + list.btListType);
            log.print("DeezerComm::RadioStationByGenreHold() list.strGetItemId = " + list.strGetItemId);
            log.print("DeezerComm::RadioStationByGenreHold() list.strGetItemName = " + list.strGetItemName);

            byte[] stringByte1 = CommandFormat.makeBytesForString(list.strGetItemId);
            byte[] stringByte2 = CommandFormat.makeBytesForString(list.strGetItemName);

            ByteBuffer byteBuffer = ByteBuffer.allocate(stringByte1.length + 2 + stringByte2.length);
            // Unlike the select request, the list type byte comes before the item id and name.
            byteBuffer.put(list.btListType);
            byteBuffer.put(stringByte1);
            byteBuffer.put(stringByte2);

            ((Buffer) byteBuffer).flip();

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, byteBuffer == null ? null : byteBuffer.array());

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socketOutput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();


            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketOutput, null);

            log.print("DeezerComm::RadioStationByGenreHold() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else {
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::RadioStationByGenreHold() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketOutput != null) {
                socketOutput.close();
            }
            nTimeout = 3000;
            log.print(String.format("DeezerComm::RadioStationByGenreHold() - end"));
        }
    }


    public String GetUserName() throws Exception {
        // This is returned unchanged when the response id is neither the error id nor the username
        // response id.
        String strUserName = "UnKnown";
        bIsStop = false;
        Socket socketInput = null;
        OutputStream out = null;
        try {
            log.print(String.format("DeezerComm::GetUserName()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketInput = new Socket();
            if (pMain.bIsOffSite) {

                socketInput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketInput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            byte[] ID = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_USERNAME;


            // This request carries no payload.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, null);

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socketInput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();

            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketInput, null);

            log.print("DeezerComm::GetUserName() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else {
                // Only the username response is parsed, and any other id keeps the default name.
                if (Arrays.equals(responsePacketFormat.mId, CommandDefine.SNP_RES_DEEZER_MY_LIBRARY_USERNAME)) {
                    if (responsePacketFormat.mArguments == null) {
                        throw new Exception("requestPacketFormat.mArguments == null");
                    }
                    byte[] arguments = responsePacketFormat.mArguments;
                    if (arguments == null)
                        throw new Exception("arguments == null");
                    //*********************user name************************//
                    int index = 0;

                    CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, index);
                    strUserName = returnString.mReturnString;
                    index += returnString.mReturnStringBytesLength;

                }

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetUserName() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketInput != null) {
                socketInput.close();
            }

            nTimeout = 3000;
            log.print(String.format("DeezerComm::GetUserName() - end"));
        }

        return strUserName;
    }
}
