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
 * Sends library and music guide requests over a new TCP connection for each call. The connection
 * goes to the device port, or to the off-site address with the packet wrapped by COffSite when
 * pMain.bIsOffSite is set.
 */
public class RhapsodyComm extends SNP2TCPComm {

    private static final Logger log = new Logger(RhapsodyComm.class.getSimpleName(), Logger.Levels.DEBUG);

    // Rhapsody Add Library List
    public void AddToLibrary(SNP2_ITEM_LIST list ) throws Exception
    {
        bIsStop = false;

        Socket socket = null;
        OutputStream outStream = null;

        try {
            log.print("RhapsodyComm::AddToLibrary()");

            pMain.m_Ret.clear();

            // The port is set before connecting because the off-site path still passes m_strSNP2Ip
            // and m_nCommPort to COffSite.SetOffSiteData, even though the socket itself connects
            // to the off-site address.
            m_nCommPort = 57041;

            socket = new Socket();
            if ( pMain.bIsOffSite == false )
            {
              socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            byte[] btCOM = CommandDefine.SNP_REQ_RHAPSODY_LIBRARY_LIST_ITEM_HOLD;
            log.print("RhapsodyComm::AddToLibrary() list.btListType = " + list.btListType);
            log.print("RhapsodyComm::AddToLibrary() list.strGetItemId = "  + list.strGetItemId);

            ByteBuffer buff = null;
            // Payload for type 0x00 is the type byte, 0, 1, then the encoded item id, so 3 + id
            // length. For types 0x01 to 0x04 it is the type byte, 1, then the id, so 2 + id
            // length. A 10-byte encoded id gives 13 or 12 bytes. Type 0x05 is refused before
            // anything is sent.
            switch(list.btListType) {
                case (byte)0x00 :
                    // makeBytesForString runs once for the size and once for the content, so both
                    // calls must give the same length or put throws BufferOverflowException.
                    buff = ByteBuffer.allocate(3 + CommandFormat.makeBytesForString(list.strGetItemId).length);
                    buff.put(list.btListType);
                    buff.put((byte)0);
                    buff.put((byte)1);
                    buff.put(CommandFormat.makeBytesForString(list.strGetItemId));
                    break;

                case (byte)0x01 :
                case (byte)0x02 :
                case (byte)0x03 :
                case (byte)0x04 :
                    buff = ByteBuffer.allocate(2 + CommandFormat.makeBytesForString(list.strGetItemId).length);
                    buff.put(list.btListType);
                    buff.put((byte)1);
                    buff.put(CommandFormat.makeBytesForString(list.strGetItemId));
                    break;

                case (byte)0x05 :
                    throw new Exception("UnSupported Command Check Protocol Document!");
            }
            // The whole backing array is sent, which is exactly full because the allocation
            // matches what was put.
            buff.flip();

            CommandFormat.PacketFormat packetFormat;
            packetFormat = new CommandFormat.PacketFormat(btCOM, buff==null ? null : buff.array());

            byte[] res_packet1 = CommandFormat.RespnsePacketFormat(packetFormat);
            outStream = socket.getOutputStream();
            // 로컬일경우
            if ( pMain.bIsOffSite == false )
            {
                outStream.write(res_packet1);
            }
            else
            {
                // OffSite
                outStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, res_packet1, res_packet1.length));
            }
            outStream.flush();

            // Exactly one reply is read on the same socket. An error reply goes to getReturnError,
            // and any other reply counts as success without parsing.
            CommandFormat.PacketFormat response = snp_Recv_packet(socket, null);

            log.print("RhapsodyComm::AddToLibrary() parsing ");

            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, response.mId))
            {
                getReturnError(response.mArguments);
            }
            else
            {
                bIsStop = false;
            }
        }
        catch(SocketTimeoutException e)
        {
            // A timeout, whether on connect (5000 ms) or on receive, is rethrown with a message
            // meant for display.
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch(Exception e)
        {
            log.e("RhapsodyComm::AddToLibrary() Error :" + e);
            throw e;
        }
        finally
        {
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            // nTimeout is reset to 3000 after every call, whether it succeeded or failed.
            nTimeout = 3000;
            log.print(String.format("RhapsodyComm::AddToLibrary() - end"));
        }
    }

    /**
     *  @brief  Rhapsody Music Guide List 정보를 읽어 옴.
     *  @return None.
     */
    public void GetMusicGuideListInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;

        Socket socket = null;
        OutputStream outStream = null;

        try {
            log.print( String.format("RhapsodyComm::GetMusicGuideListInfo()" ) );

            pMain.m_Ret.clear();

            m_nCommPort = 57041;

            socket = new Socket();
            if(!pMain.bIsOffSite) {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            // setGobackData runs before the type, id and title are read, so the request uses
            // whatever values it leaves in the list.
            if(list.nSelectType == 1)
                list.setGobackData();

            log.print("RhapsodyComm::GetMusicGuideListInfo() list.btListType = " + list.btListType);
            log.print("RhapsodyComm::GetMusicGuideListInfo() list.strGetItemId = " + list.strGetItemId);
            log.print("RhapsodyComm::GetMusicGuideListInfo() list.strLeftTitle = " + list.strLeftTitle);

            // Types 0x63 and 0x62 are answered from fixed lists without sending a request, though
            // the connection above is still opened and closed.
            switch(list.btListType)
            {
                case (byte)0x63 : // Music Guide Top
                    getMusicGuideTopListInfo(list);
                    break;

                case (byte)0x62 : // Playlists Top
                    getRhpasodyPlaylistListInfo(list);
                    break;

                default :
                {
                    byte[] btCOM = CommandDefine.SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST;

                    ByteBuffer buff = null;

                    switch(list.btListType)
                    {
                        case (byte)0x0A :
                        case (byte)0x0C :
                        case (byte)0x0D :
                        case (byte)0x0E :
                        case (byte)0x0F :
                            // The payload is the type byte, a 4-byte start index, a 4-byte count,
                            // the item id and the left title, so 9 + both string lengths. Encoded
                            // strings of 6 and 11 bytes give 26 bytes. Other types send only the
                            // 9-byte header.
                            buff = ByteBuffer.allocate(9 + CommandFormat.makeBytesForString(list.strGetItemId).length
                                    + CommandFormat.makeBytesForString(list.strLeftTitle).length );
                            buff.put(list.btListType);
                            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                            buff.put(CommandFormat.makeBytesForString(list.strGetItemId));
                            buff.put(CommandFormat.makeBytesForString(list.strLeftTitle));
                            break;

                        default :
                            buff = ByteBuffer.allocate(9);
                            buff.put(list.btListType);
                            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
                            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
                            break;
                    }
                    buff.flip();

                    CommandFormat.PacketFormat packetFormat;
                    packetFormat = new CommandFormat.PacketFormat(btCOM, buff==null ? null : buff.array());

                    byte[] res_packet1 = CommandFormat.RespnsePacketFormat(packetFormat);
                    outStream = socket.getOutputStream();
                    // 로컬일경우
                    if ( pMain.bIsOffSite == false )
                    {
                        outStream.write(res_packet1);
                    }
                    else
                    {
                        // OffSite
                        outStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, res_packet1, res_packet1.length));
                    }
                    outStream.flush();

                    CommandFormat.PacketFormat response = snp_Recv_packet(socket, null);
                    log.print("RhapsodyComm::GetMusicGuideListInfo() check ");

                    if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, response.mId))
                    {
                        // Returning here still runs the finally block, so SetSearchResult is
                        // called after an error reply.
                        getReturnError(response.mArguments);
                        return;
                    }
                    else
                    {
                        if(response.mArguments == null)
                            throw new Exception("requestPacketFormat.mArguments == null");

                        byte[] arguments = response.mArguments;
                        if(arguments == null)
                            throw new Exception("arguments == null");

                        log.print("RhapsodyComm::GetMusicGuideListInfo() parsing ");

                        parsingMusicGuideList(arguments, list);
                    }
                    break;
                }
            }
            bIsStop = false;
        }
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.e("RhapsodyComm::GetMusicGuideListInfo() Error :" + e);
            throw e;
        }
        finally
        {
            if(outStream != null) outStream.close();
            if(socket!=null) socket.close();
            nTimeout = 3000;
            // This runs in finally, so it is also called after errors and timeouts, with whatever
            // rows the list holds at that point.
            SetSearchResult(list, "Rhapsody");
            log.print(String.format("RhapsodyComm::GetMusicGuideListInfo() - end"));
        }
    }

    /**
     * Builds the top menu from fixed names numbered from 0, each item's id equal to its name. Rows
     * are appended to list.rows, not replaced.
     */
    private void getMusicGuideTopListInfo(SNP2_ITEM_LIST list)
    {
        log.print("RhapsodyComm::getMusicGuideTopListInfo()");

        String Top[] = {"New this week", "Staff Picks", "Charts", "Napster Playlist", "Genres" };

        list.strLeftTitle = "Music Guide";
        for (int i=0;i<Top.length;i++) {
            SNP2_ITEM item = new SNP2_ITEM();
            item.nNo = i;
            item.strItemId = Top[i];
            item.strItemName = Top[i];
            list.rows.add(item);
            log.print(String.format("No : %d, [%s]",list.rows.get(i).nNo, list.rows.get(i).strItemName) );
        }
        log.print("RhapsodyComm::getMusicGuideTopListInfo() - end");
    }

    private void getRhpasodyPlaylistListInfo(SNP2_ITEM_LIST list)
    {
        // Same pattern as the top menu, with its own fixed names and left title.
        String Top[] = {"Featured Playlists", "Decades Mixes", "Genre Mixes", "Theme / Holiday Mixes", "Label Spotlight" };

        list.strLeftTitle = "Napster Playlists";
        for (int i=0;i<Top.length;i++) {
            SNP2_ITEM item = new SNP2_ITEM();
            item.nNo = i;
            item.strItemId = Top[i];
            item.strItemName = Top[i];
            list.rows.add(item);
            log.print(String.format("No : %d, [%s]",list.rows.get(i).nNo, list.rows.get(i).strItemName) );
        }
    }

}
