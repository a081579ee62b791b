/*
 * Sends control and list requests for a streaming-music source to a device over TCP and parses the
 * replies into list rows or track info. Every public method follows the same path: open a new
 * socket to port 57021 (or to the off-site address when pMain.bIsOffSite is set), pack an argument
 * block with ByteBuffer, wrap it through CommandFormat, write it, read one reply with
 * snp_Recv_packet, and test the reply id against the error reply. Inherited state is shared by all
 * calls: bIsStop is cleared, pMain.m_Ret is cleared before sending, m_nCommPort is set to 57021
 * and nTimeout is put back to 3000 in every finally block. List methods then hand the filled list
 * to SetSearchResult from their finally blocks, so that runs even when the call throws.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Uses the inherited connection fields (m_strSNP2Ip, m_nCommPort, nTimeout, bIsStop), the
 * inherited pMain and the inherited helpers snp_Recv_packet, getReturnError and SetSearchResult;
 * it adds no fields of its own apart from the logger.
 */
public class PandoraComm extends SNP2TCPComm {
    /**
     * Shared by all instances; log.print carries the step trace of each request and log.e the
     * caught errors before they are rethrown.
     */
    private static final Logger log = new Logger("PandoraComm", Logger.Levels.DEBUG);

    /**
     * Only passes snp2Tc to the base class; nothing else is set up here.
     */
    public PandoraComm(SNP2MainModule snp2Tc) {
        super(snp2Tc);
    }


    /**
     * Fetches one page of the station list into list. It sends nStartIndex, nListGetCount and
     * btSortType, then overwrites the count and index fields with the values the server returns
     * and appends one row per item. Any failure, including an error reply, steps
     * pMain.pList.nDepth back by one and shows the menu page; an exception, if any, still reaches
     * the caller.
     */
    public void GetListInfo(SNP2_ITEM_LIST list) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        // Set by an error reply or any caught exception, and read in finally to choose between
        // going back one level and publishing the list.
        boolean bError = false;
        bIsStop = false;
        try {
            log.print(String.format("PandoraComm::GetListInfo()"));
            // Cleared before the connection is opened, so a call that fails at connect still
            // leaves m_Ret empty.
            pMain.m_Ret.clear();

            // Stored in the inherited field rather than a local, because the off-site branch below
            // passes m_nCommPort to COffSite as the device port.
            m_nCommPort = 57021;
            socket = new Socket();

            // Both branches use a 5000 ms connect timeout; the off-site branch connects to
            // pMain.strOffSiteIP and pMain.nOffSitePort instead of the device address.
            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_STATION_LIST;

            // 9 bytes = 4 for the start index + 4 for the get count + 1 for the sort type; for
            // example nStartIndex 0, nListGetCount 20 and any sort byte fill exactly 9 bytes.
            ByteBuffer argument_arrays = ByteBuffer.allocate(9);
            argument_arrays.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
            argument_arrays.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
            argument_arrays.put(list.btSortType);
            // array() returns the whole backing array regardless of position, so all 9 bytes go
            // into the packet.
            argument_arrays.flip();

            // The request id and the argument bytes are paired here; RespnsePacketFormat on the
            // next step turns that pair into the bytes written to the socket.
            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                // Off site, the device address, port and packet bytes go to
                // COffSite.SetOffSiteData, and the bytes it returns are what gets written instead
                // of the plain packet.
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            // The reply is read on the same socket right after the flush, so a request and its
            // reply always share one connection.
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::GetListInfo() check ");
            // An error reply is not an exception here: getReturnError receives its arguments and
            // bError makes the finally block step back one depth level instead of publishing the
            // list.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
                bError = true;
            } else {
                // A non-error reply without arguments becomes an exception, which the generic
                // catch logs, marks as an error and rethrows.
                if (responsePacket.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }

                byte[] arguments = responsePacket.mArguments;

                if(arguments == null) {
                    throw new Exception("arguments == null");
                }

                log.print("PandoraComm::GetListInfo() parsing ");

                // Reply header is four 4-byte ints: total count at 0, count in this reply at 4,
                // start index at 8 and get count at 12; the sent start index and get count are
                // replaced by the server's values, and rows begin at byte 16.
                list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
                list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
                list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
                list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);

                // parsing
                int total_length = 16;

                // Each row is an id string, a name string, one URL flag byte and, when the flag is
                // 1, a URL string; total_length moves by the bytes each string consumed, e.g. 16,
                // id uses 10 to reach 26, name uses 12 to reach 38, flag at 38, URL from 39.
                for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();

                    CommandFormat.ReturnString returnItemId = CommandFormat.makeStringForBytes(arguments, total_length);
                    item.strItemId = returnItemId.mReturnString;
                    total_length += (returnItemId.mReturnStringBytesLength);

                    CommandFormat.ReturnString returnItemName = CommandFormat.makeStringForBytes(arguments, total_length);
                    item.strItemName = returnItemName.mReturnString;
                    total_length += (returnItemName.mReturnStringBytesLength);

                    byte btUrlFlag = arguments[total_length];
                    total_length += 1;

                    // '\1' is the value 1, so only a flag byte of exactly 1 reads a URL; any other
                    // value leaves strURL as an empty string and reads nothing more for this row.
                    if (btUrlFlag == '\1') {
                        CommandFormat.ReturnString returnURL = CommandFormat.makeStringForBytes(arguments, total_length);
                        item.strURL = returnURL.mReturnString;
                        total_length += (returnURL.mReturnStringBytesLength);
                    } else {
                        item.strURL = "";
                    }

                    // Row numbers follow the start index from the reply, so with nStartIndex 40
                    // the third row (i = 2) gets nNo 42.
                    item.nNo = list.nStartIndex + i;

                    // Rows are appended to list.rows without clearing it first.
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
                }

                bIsStop = false;
            }
        }catch (SocketTimeoutException e) {
            bError = true;
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::GetListInfo() Error :" + e);
            bError = true;
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            // Reset after every call, whether it succeeded or threw.
            nTimeout = 3000;

            if (bError) {
                pMain.pList.nDepth--;

                // Runs in finally, so the page change happens before any exception reaches the
                // caller.
                pMain.ShowMenuBrowserPage(50);
            }else {
                // Only a reply that parsed without error gets the title and is passed to
                // SetSearchResult.
                list.strLeftTitle = "Stations";
                SetSearchResult(list, "Pandora");
            }

            log.print(String.format("PandoraComm::GetListInfo() - end"));
        }//end finally
    }


    /**
     * Selects a station by token; the reply arguments are turned into an SNP2_TRACK_INFO and
     * handed to Copy together with sTrackInfo. Unlike GetListInfo, nothing is tracked for
     * failures, so an error reply or exception changes no page or depth state here.
     */
    public void PlayTrack(String strStationToken,  SNP2_TRACK_INFO sTrackInfo) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::PlayTrack()");
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_STATION_SELECT;

            byte[] StationToken = CommandFormat.makeBytesForString(strStationToken);

            // The argument block is only the station token bytes as produced by
            // makeBytesForString.
            ByteBuffer argument_arrays = ByteBuffer.allocate(StationToken.length);
            argument_arrays.put(StationToken);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::PlayTrack() parsing ");

            // An error reply goes to getReturnError and the method returns normally without
            // touching sTrackInfo.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                // There is no null check on the reply arguments here, so a reply without them
                // fails on .length and the exception is logged and rethrown by the catch below.
                ByteBuffer byteBuffer = ByteBuffer.allocate(1 + responsePacket.mArguments.length);
                // The built array is one byte longer than the reply arguments: byte 0 is 2 and the
                // reply follows from byte 1, so 30 argument bytes give a 31-byte array for the
                // SNP2_TRACK_INFO constructor.
                byteBuffer.put((byte) 2);
                byteBuffer.put(responsePacket.mArguments);
                byteBuffer.flip();
                SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(byteBuffer.array());

                // Copy is called on the newly parsed object with the caller's sTrackInfo.
                trackInfo.Copy(sTrackInfo);

                bIsStop = false;
            }
        }catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::PlayTrack() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::PlayTrack() - end"));
        }//end finally
    }


    /**
     * Sends a control byte for the current track; the reply is only checked for the error id and
     * no data is read from it.
     */
    public void NowPlayingSetControl(byte btSetControlType, String strStationToken, String strTrackToken) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::NowPlayingSetControl()");
            // The control type is logged as two hex digits, e.g. a byte of 3 prints as 0x03.
            log.print(String.format("btSetControlType\t= 0x%02X", btSetControlType));
            log.print(String.format("strStationToken\t\t= [%s]", strStationToken));
            log.print(String.format("strTrackToken\t\t= [%s]", strTrackToken));
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_NOW_PLAYING_SET_CONTROL;

            byte[] StationToken = CommandFormat.makeBytesForString(strStationToken);
            byte[] TrackToken = CommandFormat.makeBytesForString(strTrackToken);

            // Order on the wire is station token bytes, then track token bytes, then the single
            // control byte; the size is their sum plus one.
            ByteBuffer argument_arrays = ByteBuffer.allocate(StationToken.length + TrackToken.length + 1);
            argument_arrays.put(StationToken);
            argument_arrays.put(TrackToken);
            argument_arrays.put(btSetControlType);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::NowPlayingSetControl() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                bIsStop = false;
            }
        }catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::NowPlayingSetControl() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::NowPlayingSetControl() - end"));
        }//end finally
    }


    /**
     * Sends a thumb rating byte for a track; the reply is only checked for the error id.
     */
    public void NowPlayingThumbsSetControl(byte btThumpType, String strTrackToken) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::NowPlayingThumbsSetControl()");
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_NOW_PLAYING_THUMBS;

            // StationToken here holds the bytes of strTrackToken; no station token is sent by this
            // request.
            byte[] StationToken = CommandFormat.makeBytesForString(strTrackToken);

            // Layout is track token bytes followed by the one rating byte.
            ByteBuffer argument_arrays = ByteBuffer.allocate(StationToken.length + 1);
            argument_arrays.put(StationToken);
            argument_arrays.put(btThumpType);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::NowPlayingThumbsSetControl() parsing ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                bIsStop = false;
            }
        }catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::NowPlayingThumbsSetControl() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::NowPlayingThumbsSetControl() - end"));
        }//end finally
    }


    /**
     * Sends a hold byte for a station; the reply is only checked for the error id.
     */
    public void StationHold(byte btStationHold, String strStationToken) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::StationHold()");
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_STATION_HOLD;

            byte[] StationToken = CommandFormat.makeBytesForString(strStationToken);

            // Layout is station token bytes followed by the hold byte, the reverse order from
            // NowPlayingOption and CreateNewStation, which put their byte first.
            ByteBuffer argument_arrays = ByteBuffer.allocate(StationToken.length + 1);
            argument_arrays.put(StationToken);
            argument_arrays.put(btStationHold);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::StationHold() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                bIsStop = false;
            }
        }catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::StationHold() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::StationHold() - end"));
        }//end finally
    }


    /**
     * Sends an option byte and a station token, then writes into sOut according to the reply id: a
     * track info reply fills an SNP2_TRACK_INFO through Copy, a why-is-this-track-playing reply
     * sets mReturnString of a CommandFormat.ReturnString. Any other reply id writes nothing. sOut
     * must match the reply id, otherwise the cast throws and the catch logs and rethrows.
     */
    public void NowPlayingOption(
            byte btOptionType,
            String 	strStationToken,
            Object	sOut
    ) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::NowPlayingOption()");
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_NOW_PLAYING_OPTIONS;

            byte[] StationToken = CommandFormat.makeBytesForString(strStationToken);

            // The option byte comes first, then the station token bytes.
            ByteBuffer argument_arrays = ByteBuffer.allocate(1 + StationToken.length);
            argument_arrays.put(btOptionType);
            argument_arrays.put(StationToken);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::NowPlayingOption() parsing ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                // The reply id, not the option sent, decides how the arguments are read, so the
                // caller must pass an sOut that fits the reply it expects.
                if (Arrays.equals(responsePacket.mId, CommandDefine.SNP_RES_PANDORA_NOW_PLAYING_TRACK_INFO)) {
                    if (responsePacket.mArguments == null) {
                        throw new Exception("requestPacketFormat.mArguments == null");
                    }

                    byte[] arguments = responsePacket.mArguments;

                    if(arguments == null) {
                        throw new Exception("arguments == null");
                    }

                    // Same one-byte prefix of 2 as PlayTrack before the arguments are parsed into
                    // SNP2_TRACK_INFO.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(1 + responsePacket.mArguments.length);
                    byteBuffer.put((byte) 2);
                    byteBuffer.put(responsePacket.mArguments);
                    byteBuffer.flip();
                    SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(byteBuffer.array());
                    // Fails with ClassCastException if sOut is not an SNP2_TRACK_INFO.
                    trackInfo.Copy((SNP2_TRACK_INFO) sOut);
                } else if(Arrays.equals(responsePacket.mId, CommandDefine.SNP_RES_PANDORA_WHY_IS_THIS_TRACK_PLAYING)) {
                    if (responsePacket.mArguments == null) {
                        throw new Exception("requestPacketFormat.mArguments == null");
                    }

                    byte[] arguments = responsePacket.mArguments;

                    if(arguments == null) {
                        throw new Exception("arguments == null");
                    }

                    int total_length = 0;

                    // the first string is skipped, the second one is returned
                    CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, total_length);
                    // Whatever byte count the first string consumed is where the second string
                    // starts, e.g. a first string using 8 bytes puts the returned one at offset 8.
                    total_length += (returnString.mReturnStringBytesLength);
                    returnString = CommandFormat.makeStringForBytes(arguments, total_length);
                    ((CommandFormat.ReturnString) sOut).mReturnString = returnString.mReturnString;
                    total_length += (returnString.mReturnStringBytesLength);
                }
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::NowPlayingOption() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::NowPlayingOption() - end"));
        }//end finally
    }


    /**
     * Requests one page of candidates for creating a station and parses the reply with
     * parsingCreateNewStationList. An error reply leaves the list unparsed, yet finally still
     * picks a title from btCreateNewStationListTypeRes and calls SetSearchResult, so the list is
     * published whether the call succeeded or not.
     */
    public void GetCreateNewStationListInfo(SNP2_ITEM_LIST list) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print(String.format("PandoraComm::GetCreateNewStationListInfo() : 0x%02X", list.btCreateNewStationListType));
            pMain.m_Ret.clear();

            // With nSelectType 1, setGobackData runs before any network step, so it happens even
            // when the request later fails.
            if (list.nSelectType == 1) {
                list.setGobackData();
            }

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST;

            ByteBuffer argument_arrays;
            // Type 3 sends no keyword: 9 bytes = type byte + 4-byte start index + 4-byte get
            // count.
            if (list.btCreateNewStationListType == 3) {
                argument_arrays = ByteBuffer.allocate(9);
                argument_arrays.put(list.btCreateNewStationListType);
            } else {
                byte[] searchKeyword = CommandFormat.makeBytesForString(list.strSearchKeyword);

                // Other types put the keyword between the type byte and the two ints, e.g. 7
                // keyword bytes give 1 + 7 + 4 + 4 = 19 bytes.
                argument_arrays = ByteBuffer.allocate(1 + searchKeyword.length + 4 + 4);
                argument_arrays.put(list.btCreateNewStationListType);
                argument_arrays.put(searchKeyword);
                log.print(String.format("*--- Search Keyword : [%s]", list.strSearchKeyword));
            }

            // Start index and get count are added last for both branches, which fills either
            // buffer exactly.
            argument_arrays.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
            argument_arrays.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());


			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::GetCreateNewStationListInfo() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                if (responsePacket.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }

                byte[] arguments = responsePacket.mArguments;

                if(arguments == null) {
                    throw new Exception("arguments == null");
                }

                log.print("PandoraComm::GetCreateNewStationListInfo() parsing ");
                // The parser overwrites the list counts, the start index and
                // btCreateNewStationListTypeRes, and appends the rows.
                parsingCreateNewStationList(arguments, list);

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::GetCreateNewStationListInfo() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            // The title comes from the reply's list type: 4 for genre, 1 for artist or track, 5
            // for type of the keyword. Any other value keeps the previous title. If parsing never
            // ran, the type is whatever list held before the call.
            if (list.btCreateNewStationListTypeRes == 4) {
                list.strLeftTitle = "Select Genre";
            } else if (list.btCreateNewStationListTypeRes == 1) {
                list.strLeftTitle = "Select Artist or Track";
            } else if (list.btCreateNewStationListTypeRes == 5) {
                list.strLeftTitle = String.format("Select type of %s", list.strSearchKeyword);
            }

            // Called on every path, including error replies and exceptions, after the title choice
            // above.
            SetSearchResult(list, "Pandora");

            log.print(String.format("PandoraComm::GetCreateNewStationListInfo() - end"));
        }//end finally
    }


    /**
     * Reads the station-creation list reply into list. Header: total count at 0, count at 4, list
     * type byte at 8, start index at 9, get count at 13; rows start at 17, or at 21 when the type
     * is 1 because a 4-byte nArtistCnt comes first. Rows are added to list.rows without clearing
     * it, and a count larger than the data runs past the array and throws.
     */
    private void parsingCreateNewStationList(byte[] arguments, SNP2_ITEM_LIST list) {
        int total_length = 0;
        CommandFormat.ReturnString returnString;

        list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
        total_length += 4;

        list.nListCount = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
        total_length += 4;

        list.btCreateNewStationListTypeRes = arguments[0 + total_length];
        total_length += 1;

        list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
        total_length += 4;

        list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
        total_length += 4;

        // Only list type 1 carries the artist count; for other types the first row starts directly
        // after the get count.
        if (list.btCreateNewStationListTypeRes == 1) {
            list.nArtistCnt = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
            total_length += 4;
        }

        // parsing
        for (int i = 0; i < list.nListCount; i++) {
            SNP2_ITEM item = new SNP2_ITEM();

            // Type 4 rows are a single string used as both id and name, with no divide byte, URL
            // flag or URL read.
            if (list.btCreateNewStationListTypeRes == 4) {
                returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                item.strItemId = returnString.mReturnString;
                total_length += (returnString.mReturnStringBytesLength);

                item.strItemName = item.strItemId;
            } else {
                returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                item.strItemId = returnString.mReturnString;
                total_length += (returnString.mReturnStringBytesLength);

                // For every other type a row is id string, divide type byte, name string, an extra
                // string only when the divide type is 2, URL flag byte and a URL string only when
                // the flag is 1.
                item.btDevideType = arguments[0 + total_length];
                total_length += (1);

                returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                item.strItemName = returnString.mReturnString;
                total_length += (returnString.mReturnStringBytesLength);

                // type 2 items carry a second string that is appended to the name
                if (item.btDevideType == 2) {
                    returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                    // The second string is joined after the name with the literal separator in the
                    // format string, so each type 2 row shows both parts in strItemName.
                    item.strItemName = String.format("%s ??%s", item.strItemName, returnString.mReturnString);
                    total_length += (returnString.mReturnStringBytesLength);
                }

                byte btUrlFlag = arguments[0 + total_length];
                total_length += 1;

                if (btUrlFlag == '\1') {
                    returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                    item.strURL = returnString.mReturnString;
                    total_length += (returnString.mReturnStringBytesLength);
                } else {
                    item.strURL = "";
                }
            }

            // Numbering uses the start index parsed from the reply, so rows across pages keep
            // consecutive numbers.
            item.nNo = list.nStartIndex + i;

            list.rows.add(item);
            log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
        }
    }


    /**
     * Selects a list item with a divide type byte and a token and fills track info from the reply
     * the same way as PlayTrack; error replies go to getReturnError and leave sTrackInfo
     * untouched.
     */
    public void CreateNewStation(byte btDividType, String strStationToken, SNP2_TRACK_INFO sTrackInfo) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::CreateNewStation()");
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_SELECT;

            byte[] StationToken = CommandFormat.makeBytesForString(strStationToken);

            // Size is token length plus one; the divide type byte is put before the token.
            ByteBuffer argument_arrays = ByteBuffer.allocate(StationToken.length + 1);
            argument_arrays.put(btDividType);
            argument_arrays.put(StationToken);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::CreateNewStation() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                // A reply without arguments fails here and the exception is logged and rethrown.
                ByteBuffer byteBuffer = ByteBuffer.allocate(1 + responsePacket.mArguments.length);
                byteBuffer.put((byte) 2);
                byteBuffer.put(responsePacket.mArguments);
                byteBuffer.flip();
                SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(byteBuffer.array());

                trackInfo.Copy(sTrackInfo);

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::CreateNewStation() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::CreateNewStation() - end"));
        }//end finally
    }


    /**
     * Sends only the station token; the reply is only checked for the error id.
     */
    public void DeleteStation(String strStationToken) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print("PandoraComm::DeleteStation()");
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_DELETE_STATION;

            byte[] StationToken = CommandFormat.makeBytesForString(strStationToken);

            ByteBuffer argument_arrays = ByteBuffer.allocate(StationToken.length);
            argument_arrays.put(StationToken);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());

			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::DeleteStation() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::DeleteStation() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("PandoraComm::DeleteStation() - end"));
        }//end finally
    }


    /**
     * Uses the same request id as CreateNewStation with a fixed first byte of 2 and
     * list.strGetItemId as the token, but reads the reply as a station-creation list through
     * parsingCreateNewStationList instead of as track info. As in GetCreateNewStationListInfo, the
     * title and SetSearchResult run in finally on every path.
     */
    public void GetCreateNewStationSubGenreListInfo(SNP2_ITEM_LIST list) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            log.print(String.format("PandoraComm::GetCreateNewStationSubGenreListInfo() : [%s]", list.strGetItemId));
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_SELECT;

            byte[] StationToken = CommandFormat.makeBytesForString(list.strGetItemId);

            ByteBuffer argument_arrays = ByteBuffer.allocate(1 + StationToken.length);
            // The type byte is fixed at 2 here rather than taken from list.
            argument_arrays.put((byte) 2);
            argument_arrays.put(StationToken);
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());


			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::GetCreateNewStationSubGenreListInfo() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                if (responsePacket.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }

                byte[] arguments = responsePacket.mArguments;

                if(arguments == null) {
                    throw new Exception("arguments == null");
                }

                log.print("PandoraComm::GetCreateNewStationSubGenreListInfo() parsing ");
                parsingCreateNewStationList(arguments, list);

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::GetCreateNewStationSubGenreListInfo() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            if (list.btCreateNewStationListTypeRes == 4) {
                list.strLeftTitle = "Select Genre";
            } else if (list.btCreateNewStationListTypeRes == 1) {
                list.strLeftTitle = "Select Artist or Track";
            } else if (list.btCreateNewStationListTypeRes == 5) {
                // For list type 5 the title uses strGetItemId, where GetCreateNewStationListInfo
                // uses strSearchKeyword.
                list.strLeftTitle = String.format("Select type of %s", list.strGetItemId);
            }

            SetSearchResult(list, "Pandora");

            log.print(String.format("PandoraComm::GetCreateNewStationSubGenreListInfo() - end"));
        }//end finally
    }


    public void GetFlingFromMyMusicListInfo(SNP2_ITEM_LIST list) throws Exception {
        Socket socket = null;
        OutputStream out = null;
        bIsStop = false;
        try {
            // Set before any network I/O, so list carries list type 1 even when the request
            // fails.
            list.btCreateNewStationListTypeRes = 0x01;

            log.print(String.format("PandoraComm::GetFlingFromMyMusicListInfo() : 0x%02X", list.btFlingSearchType));
            pMain.m_Ret.clear();

            m_nCommPort = 57021;
            socket = new Socket();

            if (!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }else {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

			/* Create request packet */
            byte[] reqId = CommandDefine.SNP_REQ_PANDORA_FLING_FROM_MYMUSIC;

            // Layout is search type byte, keyword bytes, 4-byte start index, 4-byte get count;
            // e.g. 5 keyword bytes give 14 bytes.
            byte[] searchKeyword = CommandFormat.makeBytesForString(list.strSearchKeyword);

            ByteBuffer argument_arrays = ByteBuffer.allocate(1 + searchKeyword.length + 4 + 4);
            argument_arrays.put(list.btFlingSearchType);
            argument_arrays.put(searchKeyword);
            log.print(String.format("*--- Search Keyword : [%s]", list.strSearchKeyword));
            argument_arrays.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
            argument_arrays.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
            argument_arrays.flip();

            CommandFormat.PacketFormat requtestPacket = new CommandFormat.PacketFormat(reqId, argument_arrays == null ? null : argument_arrays.array());


			/* OUTPUT */
            byte[] send_Packet = CommandFormat.RespnsePacketFormat(requtestPacket);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite) {
                out.write(send_Packet);
            }else {
                send_Packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_Packet, send_Packet.length);
                out.write(send_Packet);
            }
            out.flush();

			/* INPUT */
            CommandFormat.PacketFormat responsePacket = snp_Recv_packet(socket, null);

            log.print("PandoraComm::GetFlingFromMyMusicListInfo() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacket.mId)) {
                getReturnError(responsePacket.mArguments);
            } else {
                if (responsePacket.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }

                byte[] arguments = responsePacket.mArguments;

                if(arguments == null) {
                    throw new Exception("arguments == null");
                }

                int total_length = 0;

                log.print("PandoraComm::GetFlingFromMyMusicListInfo() parsing ");

                // Header matches parsingCreateNewStationList up to byte 17, but the type byte is
                // stored in btListType and no artist count is read, so rows always start at byte
                // 17.
                list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
                total_length += 4;

                list.nListCount = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
                total_length += 4;

                list.btListType = arguments[0 + total_length];
                total_length += 1;

                list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
                total_length += 4;

                list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 0 + total_length, 4);
                total_length += 4;

                // parsing
                for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();

                    // Every row here has the id, divide byte, name, optional second name string,
                    // URL flag and optional URL form; there is no single-string form as for list
                    // type 4.
                    CommandFormat.ReturnString returnItemId = CommandFormat.makeStringForBytes(arguments, total_length);
                    item.strItemId = returnItemId.mReturnString;
                    total_length += (returnItemId.mReturnStringBytesLength);

                    item.btDevideType = arguments[0 + total_length];
                    total_length += (1);

                    CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                    item.strItemName = returnString.mReturnString;
                    total_length += (returnString.mReturnStringBytesLength);

                    // type 2 items carry a second string that is appended to the name
                    if (item.btDevideType == 2) {
                        returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                        item.strItemName = String.format("%s ??%s", item.strItemName, returnString.mReturnString);
                        total_length += (returnString.mReturnStringBytesLength);
                    }

                    byte btUrlFlag = arguments[0 + total_length];
                    total_length += 1;

                    if (btUrlFlag == '\1') {
                        returnString = CommandFormat.makeStringForBytes(arguments, 0 + total_length);
                        item.strURL = returnString.mReturnString;
                        total_length += (returnString.mReturnStringBytesLength);
                    } else {
                        item.strURL = "";
                    }

                    item.nNo = list.nStartIndex + i;

                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
                }//end for

                // Tested after the row loop, so a reply with total count 0 gets one placeholder
                // row with id "*" numbered at the start index, added after any rows the loop
                // parsed.
                if (list.nListTotalCount == 0) {
                    SNP2_ITEM item = new SNP2_ITEM();

                    item.strItemId = "*";
                    item.nNo = list.nStartIndex;
                    item.strItemName = "-- Empty --";

                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));

                }

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }catch (Exception e) {
            log.e("PandoraComm::GetFlingFromMyMusicListInfo() Error :" + e);
            throw e;
        }finally{
            if (out != null) out.close();
            if(socket != null) socket.close();

            nTimeout = 3000;

            // Set in finally on every path, so this title is shown even after an error reply or
            // exception.
            list.strLeftTitle = "Select Artist or Track";

            SetSearchResult(list, "Pandora");

            log.print(String.format("PandoraComm::GetFlingFromMyMusicListInfo() - end"));
        }//end finally
    }
}
