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
 * Each public call opens a fresh TCP connection, sends one request and reads one reply. It closes
 * the connection in finally whether the exchange succeeded or failed.
 */
public class SettingsMenuComm extends SNP2TCPComm {

    private static final Logger log = new Logger("SettingsMenuComm",
            Logger.Levels.DEBUG);


    /**
     * Sends the channel line-up refresh request with no arguments. A non-error reply only has to
     * carry arguments; their content is not read.
     */
    public void ChannelLineUpRefresh() throws Exception {
        bIsStop = false;
        Socket mSocket = null;
        OutputStream outputStream = null;
        try {
            log.print(String.format("SettingsMenuComm::ChannelLineUpRefresh()"));
            pMain.m_Ret.clear();
            // Set before the off-site branch, because COffSite.SetOffSiteData embeds m_strSNP2Ip
            // and this port in the wrapped payload.
            m_nCommPort = 57071;
            mSocket = new Socket();
            if (!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                // Off-site, the socket goes to the relay address. The real target travels inside
                // the payload built by COffSite.SetOffSiteData.
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_SERVICE_CHANNEL_LINEUP_REFRESH_LIST_ITEM_SELECT;
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp,  null);


            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }
            outputStream.flush();

            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::ChannelLineUpRefresh() check ");
            // An error reply is handed to getReturnError and the method returns normally rather
            // than throwing.
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                getReturnError(pFormat.mArguments);
                return;
            }else{
                if(pFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");

                byte[] arguments = pFormat.mArguments;

                if(arguments == null)
                    throw new Exception("arguments == null");


            }


            bIsStop = false;
        } catch (SocketTimeoutException e) {
            // Must stay ahead of the generic catch, since SocketTimeoutException is an Exception.
            // This also covers a connect that exceeds 5000 ms. The original exception is replaced
            // by a fixed message without its cause.
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::ChannelLineUpRefresh() Error :" + e);
            throw e;
        } finally {
            // Closing a socket's output stream also closes the socket, so the second close below
            // has no further effect.
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            // Restores the shared nTimeout to 3000 on every exit path, including exceptions.
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::ChannelLineUpRefresh() - end"));
        }
    }

    /**
     * Appends one row per service to values.rows without clearing it first. Rows added before a
     * failure stay in the list.
     */
    public void getHideShowServiceList(SNP2_ITEM_LIST values) throws Exception {

        bIsStop = false;
        Socket mSocket = null;
        OutputStream outputStream = null;
        try {
            log.print("SettingsMenuComm::getHideShowServiceList()");
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if(!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST;
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp, null);


            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();
            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }
            outputStream.flush();

            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::getHideShowServiceList() parsing ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                getReturnError(pFormat.mArguments);
                return;
            }else {
                byte[] arguments = pFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                // The first 4 bytes hold the entry count, and entries start at offset 4. For a
                // count of 3 the arguments need 4 + 3*2 = 10 bytes. A count of zero or less yields
                // no rows.
                int listTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);

                log.print("SettingsMenuComm:: listTotalCount " + listTotalCount);

                int arrayCount = 4;

                // Each entry is two bytes: service id, then visibility flag
                for (int item = 0; item < listTotalCount; item++) {

                    int line = 0;

                    line = CommandFormat.makeIntForBytes(arguments, arrayCount, 1);
                    SNP2_ITEM listValue = new SNP2_ITEM();
                    listValue.nNo = line;

                    // An id outside 0..7 leaves strItemName unset, but the row is still added.
                    switch (line) {
                        case 0:
                            listValue.strItemName = "Favorites";
                            break;
                        case 1:
                            listValue.strItemName = "Pandora";
                            break;
                        case 2:
                            listValue.strItemName = "Napster";
                            break;
                        case 3:
                            listValue.strItemName = "My Music";
                            break;
                        case 4:
                            listValue.strItemName = "vTuner";
                            break;
                        case 5:
                            listValue.strItemName = "SiriusXM";
                            break;
                        case 6:
                            listValue.strItemName = "Windows Media";
                            break;
                        case 7:
                            listValue.strItemName = "Deezer";
                            break;
                        default:
                            break;
                    }
                    arrayCount += 1;
                    int chk = CommandFormat.makeIntForBytes(arguments, arrayCount, 1);
                    // Only a flag of exactly 1 reads as visible. Every other value becomes
                    // "false".
                    listValue.strData = (chk == 1 ? "true" : "false");
                    arrayCount += 1;

                    values.rows.add(listValue);
                    log.print(String.format("%d-%s - %s ", listValue.nNo, listValue.strItemName, listValue.strData));
                }
            }
            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::getHideShowServiceList() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::getHideShowServiceList() - end"));
        }
    }


    /**
     * pData is sent unchanged as the request arguments. A null pData fails at the logging loop
     * before anything is sent.
     */
    public void setHideShowServiceList(byte[] pData) throws Exception {
        bIsStop = false;
        OutputStream outputStream = null;
        Socket mSocket = null;


        try {
            log.print("SettingsMenuComm::setHideShowServiceList()");
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if(!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST_ITEM_SELECT;

            for( int i = 0; i < pData.length; i++)
                log.print( "SettingsMenuComm::setHideShowServiceList() " + pData[i] );

            // Capacity equals pData.length, so array() returns exactly the pData bytes even though
            // flip does not trim the backing array.
            ByteBuffer buff = ByteBuffer.allocate(pData.length);

            buff.put(pData);
            ((Buffer) buff).flip();
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp,  buff == null ? null : buff.array());
            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();

            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }

            outputStream.flush();

            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::setHideShowServiceList() parsing ");

            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                // On an error reply nothing else runs; the method ends normally through finally.
                getReturnError(pFormat.mArguments);
            }else {

                if (pFormat.mArguments == null) {
                    throw new Exception("arguments == null");
                }

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::setHideShowServiceList() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::setHideShowServiceList() - end"));
        }
    }


    /**
     * Appends to values.rows only the entries whose type is 0 (output resolution), without
     * clearing the list first.
     */
    public void getVideoSetupList(SNP2_ITEM_LIST values) throws Exception {

        bIsStop = false;
        Socket mSocket = null;
        OutputStream outputStream = null;
        try {
            log.print("SettingsMenuComm::getVideoSetupList()");
            pMain.m_Ret.clear();
            m_nCommPort = 57071;
            mSocket = new Socket();
            if(!pMain.bIsOffSite) {
                mSocket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                mSocket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            byte[] temp = CommandDefine.SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST;
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(temp, null);


            byte[] requestData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            outputStream = mSocket.getOutputStream();

            if(!pMain.bIsOffSite) {
                outputStream.write(requestData);
            } else{
                outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,requestData,requestData.length));
            }

            outputStream.flush();
            CommandFormat.PacketFormat pFormat = snp_Recv_packet(mSocket, null);

            log.print("SettingsMenuComm::getVideoSetupList() parsing ");

            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, pFormat.mId)) {
                getReturnError(pFormat.mArguments);
                return;
            }else {
                byte[] arguments = pFormat.mArguments;

                if (arguments == null)
                    throw new Exception("arguments == null");

                int listTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);

                int arrayCount = 4;

                // Each entry is two bytes: setting type, then its value
                for (int item = 0; item < listTotalCount; item++) {
                    SNP2_ITEM listValue = new SNP2_ITEM();

                    // Every entry consumes two bytes even when its type is skipped. A count larger
                    // than the remaining data throws ArrayIndexOutOfBoundsException, which is
                    // logged and rethrown.
                    byte type = arguments[arrayCount];
                    arrayCount++;
                    byte value = arguments[arrayCount];
                    arrayCount++;

                    if (type == 0) {
                        listValue.strData = "Video Output Resolution is Set to ";
                        // A value outside 0..3 keeps only the prefix text with no resolution
                        // appended.
                        switch (value) {
                            case 0:
                                listValue.strData = listValue.strData + "Auto detect";
                                break;
                            case 1:
                                listValue.strData = listValue.strData + "720p 60Hz";
                                break;
                            case 2:
                                listValue.strData = listValue.strData + "720p 50Hz";
                                break;
                            case 3:
                                listValue.strData = listValue.strData + "480p 60Hz";
                                break;
                            default:
                                break;

                        }
                        // value is a signed byte, so a wire value above 127 gives a negative nNo.
                        listValue.nNo = value;
                        values.rows.add(listValue);
                        log.print(String.format("%d [0x%02X] [%s]", listValue.nNo, value, listValue.strData));
                    }
                }
            }
            bIsStop = false;
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::getVideoSetupList() Error :" + e);
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::getVideoSetupList() - end"));
        }
    }



}
