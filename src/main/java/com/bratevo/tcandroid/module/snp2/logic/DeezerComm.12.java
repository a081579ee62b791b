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
 * Sends Deezer commands over SNP2 TCP. Each method opens its own socket for one request and one
 * response, and closes it in finally.
 */
public class DeezerComm extends SNP2TCPComm {
  private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);

  public void RemoveFromLibrary(final SNP2_ITEM_LIST list) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print(""
          + String.format("DeezerComm::RemoveFromLibrary()"));
      // Clears results left by an earlier command before this one can add any.
      pMain.m_Ret.clear();
      // The port is set before connecting because SetOffSiteData below also reads m_nCommPort. The
      // field is shared, so this overwrites any earlier value.
      m_nCommPort = 57012;
      socketClient = new Socket();
      // On-site connects straight to the device. Off-site connects to the relay instead, with the
      // same 5000 ms connect timeout.
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      log.print("DeezerComm::RemoveFromLibrary() list.btListType = " + list.btListType);
      log.print("DeezerComm::RemoveFromLibrary() list.strGetItemId = " + list.strGetItemId);

      packet = CommandDefine.SNP_REQ_DEEZER_REMOVE_FROM_LIBRARY;
      byte[] strGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);

      // Capacity is exactly one type byte plus the encoded id. So the puts cannot overflow, and
      // array() below holds only the payload. Example: a 7-byte id gives an 8-byte buffer.
      ByteBuffer byteBuffer = ByteBuffer.allocate(1 + strGetItemId.length);
      // The order of the puts is the wire order: list type first, then item id.
      byteBuffer.put(list.btListType);
      byteBuffer.put(strGetItemId);
      byteBuffer.flip();

      // array() returns the whole backing array whatever flip() did. It is correct here only
      // because the allocation matches the bytes put exactly.
      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        // Wrapping happens after framing, so the relay gets the device IP, port and the fully
        // framed packet.
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::RemoveFromLibrary() check ");

      // A device error response is passed to getReturnError and the method returns without
      // throwing. The caller learns of it only through what getReturnError records.
      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return;
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("requestPacketFormat.mArguments == null");
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("arguments == null");
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      // The caught exception is replaced by one carrying a user-facing message, so its own message
      // is lost. This catch must stay before the general Exception catch.
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::RemoveFromLibrary() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      // Runs on every exit, including the early error return, so nTimeout is always left at 3000
      // afterward.
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::RemoveFromLibrary() - end"));
    }
  }

  public void RemoveTrackFromPlaylist(final SNP2_ITEM_LIST list) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print(""
          + String.format("DeezerComm::RemoveTrackFromPlaylist()"));
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      log.print("DeezerComm::RemoveFromLibrary() list.strPlaylistId = " + list.strPlaylistId);
      log.print("DeezerComm::RemoveFromLibrary() list.strPlaylistName = " + list.strPlaylistName);
      log.print("DeezerComm::RemoveFromLibrary() list.strGetItemId = " + list.strGetItemId);
      log.print("DeezerComm::RemoveFromLibrary() list.strGetItemName = " + list.strGetItemName);

      packet = CommandDefine.SNP_REQ_DEEZER_REMOVE_TRACK_FROM_PLAYLIST;
      byte[] strPlaylistId = CommandFormat.makeBytesForString(list.strPlaylistId);
      byte[] strPlaylistName = CommandFormat.makeBytesForString(list.strPlaylistName);
      byte[] strGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
      byte[] strGetItemName = CommandFormat.makeBytesForString(list.strGetItemName);

      // There is no type byte. The four encoded strings are concatenated in the order playlist id,
      // playlist name, item id, item name, and the capacity is their summed length.
      ByteBuffer byteBuffer = ByteBuffer.allocate(strPlaylistId.length +
          strPlaylistName.length + strGetItemId.length + strGetItemName.length);
      byteBuffer.put(strPlaylistId);
      byteBuffer.put(strPlaylistName);
      byteBuffer.put(strGetItemId);
      byteBuffer.put(strGetItemName);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::RemoveTrackFromPlaylist() check ");

      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return;
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("requestPacketFormat.mArguments == null");
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("arguments == null");
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::RemoveTrackFromPlaylist() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::RemoveTrackFromPlaylist() - end"));
    }
  }

  /**
   * Returns 0 on every path that does not throw, including a device error response.
   */
  public int NowPlayingSetControl(final byte btControl) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print("DeezerComm::NowPlayingSetControl()");
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      packet = CommandDefine.SNP_REQ_DEEZER_NOW_PLAYING_SET_CONTROL;

      // The payload is the single control byte.
      ByteBuffer byteBuffer = ByteBuffer.allocate(1);
      byteBuffer.put(btControl);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::NowPlayingSetControl() parsing ");

      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return 0;
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::NowPlayingSetControl() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::NowPlayingSetControl() - end"));
    }
    return 0;
  }

  public void NowPlayingSetOption(final byte btOptionType , final byte btActionType, final SNP2_ITEM_LIST list) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print(""
          + String.format("DeezerComm::NowPlayingSetOption()"));
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      packet = CommandDefine.SNP_REQ_DEEZER_NOW_PLAYING_OPTIONS;

      log.print("DeezerComm::NowPlayingSetOption() list.btListType = " + list.btListType);
      log.print("DeezerComm::NowPlayingSetOption() btOptionType = " + btOptionType);
      log.print("DeezerComm::NowPlayingSetOption() btActionType = " + btActionType);
      log.print("DeezerComm::NowPlayingSetOption() list.strGetItemId = " + list.strGetItemId);
      log.print("DeezerComm::NowPlayingSetOption() list.strGetItemName = " + list.strGetItemName);

      byte[] strGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
      byte[] strGetItemName = CommandFormat.makeBytesForString(list.strGetItemName);

      // Three header bytes come first: list type, option type, action type. Then the encoded id
      // and name follow. Example: a 4-byte id and a 6-byte name give 3 + 4 + 6 = 13 bytes.
      ByteBuffer byteBuffer = ByteBuffer.allocate(3 + strGetItemId.length + strGetItemName.length);
      byteBuffer.put(list.btListType);
      byteBuffer.put(btOptionType);
      byteBuffer.put(btActionType);
      byteBuffer.put(strGetItemId);
      byteBuffer.put(strGetItemName);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::NowPlayingSetOption() parsing ");

      // An error response is handed to getReturnError, and the method returns without throwing.
      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return;
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::NowPlayingSetOption() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::NowPlayingSetOption() - end"));
    }
  }
}
