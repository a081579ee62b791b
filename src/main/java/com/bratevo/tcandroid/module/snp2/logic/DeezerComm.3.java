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
 * Each public call opens its own TCP connection, sends one framed request, reads one reply and
 * closes the connection. Calls share the fields m_nCommPort, bIsStop and nTimeout, so two calls
 * running at once would overwrite each other's values.
 */
public class DeezerComm extends SNP2TCPComm {
    private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);

    //================================================================================
//Deezer command interface
//================================================================================

    public void PlayTrack(SNP2_ITEM_LIST srcItem, SNP2_TRACK_INFO trackItem) throws Exception {
        // bIsStop is cleared before any network work, so an earlier stop request does not carry
        // into this call.
        bIsStop = false;
        Socket sock = null;
        OutputStream snsSockOs = null;
        try {
            log.print( "DeezerComm::PlayTrack()");
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            // send through TcpSocket
            sock = new Socket();
            if (pMain.bIsOffSite == false) {
                // Connecting waits at most 5000 ms before throwing SocketTimeoutException. That
                // exception is turned into the retry message below.
                sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                // Off-site, the socket goes to the relay rather than to m_strSNP2Ip. The device
                // address travels inside the wrapped payload instead.
                sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            // 2. send through TcpSocket

            byte[] preqId = CommandDefine.SNP_REQ_DEEZER_LIST_ITEM_SELECT;
            byte[] pData;

            log.print( "DeezerComm::PlayTrack() list.strGetItemId = " + srcItem.strGetItemId);
            log.print( "DeezerComm::PlayTrack() list.strArtistName = " + srcItem.strArtistName);
            log.print( "DeezerComm::PlayTrack() list.nCurrentItemIndex = " + srcItem.nCurrentItemIndex);

            switch (srcItem.btListType) {
                case 0: {
                    byte[] bArtistId = CommandFormat.makeBytesForString(srcItem.strArtistId);
                    byte[] bArtistName = CommandFormat.makeBytesForString(srcItem.strArtistName);

                    // Type 0 alone carries a zero byte after the type byte. For example, 5
                    // artist-id bytes and 7 name bytes give 2 + 5 + 7 = 14 bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(2 + bArtistId.length
                            + bArtistName.length);

                    buffer.put(srcItem.btListType);
                    buffer.put((byte) 0);
                    buffer.put(bArtistId);
                    buffer.put(bArtistName);

                    buffer.flip();
                    // array() returns the whole backing array and ignores position and limit. The
                    // allocation size must therefore equal exactly the bytes put. Extra capacity
                    // would send trailing zeros, and too little throws BufferOverflowException.
                    pData = buffer.array();
                    break;
                }
                case 3: {
                    byte[] bArtistId = CommandFormat.makeBytesForString(srcItem.strArtistId);
                    byte[] bArtistName = CommandFormat.makeBytesForString(srcItem.strArtistName);
                    byte[] bItemId = CommandFormat.makeBytesForString(srcItem.strGetItemId);
                    byte[] bItemName = CommandFormat.makeBytesForString(srcItem.strGetItemName);

                    // Type 3 has no zero byte after the type. For example, field sizes 5, 7, 4 and
                    // 9 give 1 + 25 = 26 bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(1 + bArtistId.length
                            + bArtistName.length
                            + bItemId.length
                            + bItemName.length);

                    buffer.put(srcItem.btListType);
                    buffer.put(bArtistId);
                    buffer.put(bArtistName);
                    buffer.put(bItemId);
                    buffer.put(bItemName);

                    buffer.flip();
                    pData = buffer.array();
                    break;
                }
                case 2: {
                    byte[] bAlbumId = CommandFormat.makeBytesForString(srcItem.strAlbumId);
                    byte[] bLeftTitle = CommandFormat.makeBytesForString(srcItem.strLeftTitle);
                    byte[] bItemId = CommandFormat.makeBytesForString(srcItem.strGetItemId);
                    byte[] bItemName = CommandFormat.makeBytesForString(srcItem.strGetItemName);

                    ByteBuffer buffer = ByteBuffer.allocate(1 + bAlbumId.length
                            + bLeftTitle.length
                            + bItemId.length
                            + bItemName.length);

                    buffer.put(srcItem.btListType);
                    buffer.put(bAlbumId);
                    buffer.put(bLeftTitle);
                    buffer.put(bItemId);
                    buffer.put(bItemName);

                    buffer.flip();
                    pData = buffer.array();
                    break;
                }
                default: {
                    // Any list type other than 0, 2 or 3 fails before anything is written. The
                    // socket is already connected here, so the finally block still closes it.
                    throw new Exception("This is no track.");

                }
            }

            CommandFormat.PacketFormat requestPacket = new CommandFormat.PacketFormat(preqId, pData);
            // The returned array is the framed request that gets written to the socket.
            byte responsePacket[] = CommandFormat.RespnsePacketFormat(requestPacket);

            snsSockOs = sock.getOutputStream();
            if (pMain.bIsOffSite == false) {
                snsSockOs.write(responsePacket);
            } else {
                // Off-site, the relay gets the device address and port wrapped around the framed
                // bytes. This is why m_nCommPort must already be 57012 at this point.
                snsSockOs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, responsePacket, responsePacket.length));
            }
            snsSockOs.flush();
            // 3. recv through TcpSocket

            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(sock, null);
            log.print( "DeezerComm::PlayTrack() parsing ");
            // On an error reply the method returns normally, without an exception, and trackItem
            // is not filled.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
                return;
            } else {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            byte[] arguments = requestPacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            // With 40 argument bytes the buffer holds 41: the type byte, then the reply copied
            // unchanged.
            ByteBuffer buffer = ByteBuffer.allocate(1 + arguments.length);

            // list type byte in front of the received track data
            buffer.put((byte) 7);
            buffer.put(arguments);

            buffer.flip();

            SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(buffer.array());
            // trackItem is this method's only output for the parsed reply.
            trackInfo.Copy(trackItem);

            bIsStop = false;

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("DeezerComm::PlayTrack() Error :" + ex);
            throw ex;
        } finally {
            // These run on every exit, including the error-reply return and thrown exceptions.
            // nTimeout is put back to 3000 each time.
            if (snsSockOs != null) snsSockOs.close();
            if (sock != null) sock.close();
            nTimeout = 3000;
            log.print( String.format("DeezerComm::PlayTrack() - end"));
        }
    }

    /**
     * Only list type 1 is accepted. The request carries two zero flag bytes, then the item id and
     * name.
     */
    public void PlayAlbum(SNP2_ITEM_LIST srcAlbumItem, SNP2_TRACK_INFO trackItem) throws Exception {
        bIsStop = false;
        Socket sock = null;
        OutputStream snsSockOs = null;
        try {
            log.print( "DeezerComm::PlayAlbum()");
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            // send through TcpSocket
            sock = new Socket();
            if (pMain.bIsOffSite == false) {
                sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            // 2. send through TcpSocket

            byte[] preqId = CommandDefine.SNP_REQ_DEEZER_LIST_ITEM_HOLD;
            byte[] pData;

            log.print( "DeezerComm::PlayTrackHold() list.btListType = " + (int) srcAlbumItem.btListType);
            log.print( "DeezerComm::PlayTrackHold() list.strGetItemId = " + srcAlbumItem.strGetItemId);
            log.print( "DeezerComm::PlayTrackHold() list.strGetItemName = " + srcAlbumItem.strGetItemName);

            if (srcAlbumItem.btListType == 1) {
                byte btAlbumPayLoad = 0;
                byte btPreViewMode = 0;

                byte[] bPlaylistId = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemId);
                byte[] bPlaylistName = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemName);

                // For example, a 6-byte id and a 10-byte name give 2 + 6 + 10 = 18 bytes.
                int size = 2 + bPlaylistId.length + bPlaylistName.length;
                ByteBuffer sndbuffer = ByteBuffer.allocate(size);

                sndbuffer.put(btAlbumPayLoad);
                sndbuffer.put(btPreViewMode);

                sndbuffer.put(bPlaylistId);
                sndbuffer.put(bPlaylistName);

                sndbuffer.flip();
                pData = sndbuffer.array();

            } else {
                // The connection is already open, and finally closes it.
                throw new Exception("UnSupported Command Check Protocol Document!");
            }

            CommandFormat.PacketFormat requestPacket = new CommandFormat.PacketFormat(preqId, pData);
            byte responsePacket[] = CommandFormat.RespnsePacketFormat(requestPacket);

            snsSockOs = sock.getOutputStream();
            if (pMain.bIsOffSite == false) {
                snsSockOs.write(responsePacket);
            } else {
                snsSockOs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, responsePacket, responsePacket.length));
            }
            snsSockOs.flush();
            // 3. recv through TcpSocket

            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(sock, null);
            log.print( "DeezerComm::PlayAlbum() parsing ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
                return;
            } else {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            byte[] arguments = requestPacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            ByteBuffer buffer = ByteBuffer.allocate(1 + arguments.length);

            // list type byte in front of the received track data
            buffer.put((byte) 7);
            buffer.put(arguments);

            buffer.flip();


            SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(buffer.array());
            trackInfo.Copy(trackItem);
            bIsStop = false;

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("DeezerComm::PlayAlbum() Error :" + ex);
            throw ex;
        } finally {
            if (snsSockOs != null) snsSockOs.close();
            if (sock != null) sock.close();
            nTimeout = 3000;
            log.print( String.format("DeezerComm::PlayAlbum() - end"));
        }
    }

    /**
     * No list type is checked here. Any item is sent as data type 2 with play mode 0, followed by
     * its id and name.
     */
    public void PlayPlaylist(SNP2_ITEM_LIST srcAlbumItem, SNP2_TRACK_INFO trackItem) throws Exception {
        bIsStop = false;
        Socket sock = null;
        OutputStream snsSockOs = null;
        try {
            log.print( "DeezerComm::PlayPlaylist()");
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            // send through TcpSocket
            sock = new Socket();
            if (pMain.bIsOffSite == false) {
                sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            // 2. send through TcpSocket

            byte[] preqId = CommandDefine.SNP_REQ_DEEZER_CHARTS_TOP_LIST_ITEM_HOLD;
            byte[] pData;

            log.print( "DeezerComm::PlayPlaylist() list.strGetItemId = " + srcAlbumItem.strGetItemId);
            log.print( "DeezerComm::PlayPlaylist() list.strGetItemName = " + srcAlbumItem.strGetItemName);

            byte[] bPlaylistId = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemId);
            byte[] bPlaylistName = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemName);

            byte btPlaylistDataType = 2;
            byte btPlayMode = 0;

            // For example, a 6-byte id and a 10-byte name give 18 bytes. This size must match the
            // puts below exactly, because array() is sent whole.
            int size = 2 + bPlaylistId.length + bPlaylistName.length;
            ByteBuffer buffer = ByteBuffer.allocate(size);

            buffer.put(btPlaylistDataType);
            buffer.put(btPlayMode);

            buffer.put(bPlaylistId);
            buffer.put(bPlaylistName);

            buffer.flip();
            pData = buffer.array();

            CommandFormat.PacketFormat requestPacket = new CommandFormat.PacketFormat(preqId, pData);
            byte responsePacket[] = CommandFormat.RespnsePacketFormat(requestPacket);

            snsSockOs = sock.getOutputStream();
            if (pMain.bIsOffSite == false) {
                snsSockOs.write(responsePacket);
            } else {
                snsSockOs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, responsePacket, responsePacket.length));
            }
            snsSockOs.flush();
            // 3. recv through TcpSocket

            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(sock, null);
            log.print( "DeezerComm::PlayPlaylist() parsing ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
                return;
            } else {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            byte[] arguments = requestPacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            ByteBuffer trackInfobuffer = ByteBuffer.allocate(1 + arguments.length);

            // list type byte in front of the received track data
            trackInfobuffer.put((byte) 7);
            trackInfobuffer.put(arguments);

            trackInfobuffer.flip();


            SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(trackInfobuffer.array());
            trackInfo.Copy(trackItem);
            bIsStop = false;

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("DeezerComm::PlayPlaylist() Error :" + ex);
            throw ex;
        } finally {
            if (snsSockOs != null) snsSockOs.close();
            if (sock != null) sock.close();
            nTimeout = 3000;
            log.print( String.format("DeezerComm::PlayPlaylist() - end"));
        }
    }
}
