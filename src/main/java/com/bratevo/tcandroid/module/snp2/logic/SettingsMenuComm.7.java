package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class SettingsMenuComm extends SNP2TCPComm {
    private static final Logger log = new Logger("SettingsMenuComm", Logger.Levels.DEBUG);

    // Settings Menu List
    public void setScheduleTime(int nStartTime, int nEndTime) throws Exception {
        bIsStop = false;

        OutputStream mOutputStream = null;
        Socket mTCPSocket = null;
        try {
            log.print("SettingsMenuComm::setScheudleTime()");

            pMain.m_Ret.clear();

            m_nCommPort = 57071;
            mTCPSocket = new Socket();

            if(pMain.bIsOffSite == false)
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }
            else
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }

            byte[] requestPacket = null;
            CommandFormat.PacketFormat requestPacketFormat;
            ByteBuffer sendDataBuffer;

            {
                byte[] requestId = CommandDefine.SNP_REQ_SETTINGS_MENU_AUTOMATIC_MEDIA_SCAN_SCHEDULE;
                byte[] arguments;
                // arguments = Int StartTime + Int EndTime;
                sendDataBuffer = ByteBuffer.allocate(2);

                sendDataBuffer = ByteBuffer.allocate(8);
                sendDataBuffer.put(CommandFormat.makeBytesForInt(nStartTime, 4));
                sendDataBuffer.put(CommandFormat.makeBytesForInt(nEndTime, 4));
                sendDataBuffer.flip();

                arguments = sendDataBuffer==null ? null : sendDataBuffer.array();
                requestPacketFormat = new CommandFormat.PacketFormat(requestId, arguments);
            }

            requestPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            mOutputStream = mTCPSocket.getOutputStream();

            if(pMain.bIsOffSite == false)
            {
                mOutputStream.write(requestPacket);
            }
            else
            {
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
            }
            mOutputStream.flush();

            // get recv packet
            requestPacketFormat = snp_Recv_packet(mTCPSocket, null);
            log.print("SettingsMenuComm::setScheudleTime() parsing ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {
                // Success...
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("arguments == null");
                }
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::setScheudleTime() Error :" + e);
            throw e;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::setScheudleTime() - end"));
        }
        return;
    }

    public void getAddSharedFolderList(SNP2_ITEM_LIST mItemList, byte castType) throws Exception {
        bIsStop = false;

        OutputStream mOutputStream = null;
        Socket mTCPSocket = null;
        try {
            log.print(String.format("SettingsMenuComm::getAddSharedFolderList()"));

            pMain.m_Ret.clear();

            byte[] requestPacket = null;
            CommandFormat.PacketFormat requestPacketFormat;
            ByteBuffer sendDataBuffer;
            m_nCommPort = 57071;
            mTCPSocket = new Socket();

            if(pMain.bIsOffSite == false)
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }
            else
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }

            {
                byte[] requestId = CommandDefine.SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST;
                byte[] arguments;

                switch(mItemList.btListType)
                {
                    case 0:
                        nRecvWatingTimeout = 120;
                        sendDataBuffer = ByteBuffer.allocate(10);
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nStartIndex, 4));
                        // 요청 데이터 갯수
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nListGetCount, 4));
                        sendDataBuffer.put(mItemList.btListType);
                        sendDataBuffer.put(castType);

                        break;

                    case 1:
                        log.print("Share PC Id = "+mItemList.strGetItemId);
                        log.print("Share PC IP = "+mItemList.strGetItemName);
                        log.print("user ID = "+mItemList.strPCUserName);
                        log.print("user PW = ****");

                        byte[] tempShareComIDBytes = CommandFormat.makeBytesForInt(Integer.valueOf(mItemList.strGetItemId), 4);
                        byte[] tempShareComIPBytes = CommandFormat.makeBytesForString(mItemList.strGetItemName);
                        byte[] tempShareUserIDBytes = CommandFormat.makeBytesForString(mItemList.strPCUserName);
                        byte[] tempShareUserPWBytes = CommandFormat.makeBytesForString(mItemList.strPCPassword);

                        sendDataBuffer = ByteBuffer.allocate(18 + tempShareComIPBytes.length + tempShareUserIDBytes.length + tempShareUserPWBytes.length);
                        //    Start Index + Request Item Count + Flag (Share PC = 1) + Cast Type + Share PC PCId + Share PC IP + Share PC UserId + Share PC UserPW
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nStartIndex, 4));           // 0 (int)
                        // 요청 데이터 갯수
                        sendDataBuffer.put(CommandFormat.makeBytesForInt(mItemList.nListGetCount, 4));          // 4 (int)
                        sendDataBuffer.put(mItemList.btListType);                                              // 8 (byte)
                        sendDataBuffer.put(castType);                                                          // 9 (byte)
                        sendDataBuffer.put(tempShareComIDBytes);                // Share PC Id
                        sendDataBuffer.put(tempShareComIPBytes);                // Share PC IP
                        sendDataBuffer.put(tempShareUserIDBytes);               // Share PC User
                        sendDataBuffer.put(tempShareUserPWBytes);               // Share PC User PW

                        break;

                    default:
                        sendDataBuffer = null;
                        break;
                }

                sendDataBuffer.flip();

                arguments = sendDataBuffer==null ? null : sendDataBuffer.array();
                requestPacketFormat = new CommandFormat.PacketFormat(requestId, arguments);
            }

            requestPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            byte[] recv_packet_bytes = null;
            mOutputStream = mTCPSocket.getOutputStream();

            if(pMain.bIsOffSite == false)
            {
                mOutputStream.write(requestPacket);
            }
            else
            {
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
            }
            mOutputStream.flush();

            // get recv packet
            requestPacketFormat = snp_Recv_packet(mTCPSocket, null);
            log.print("SettingsMenuComm::getAddSharedFolderList() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else

            // Success...
            if (requestPacketFormat.mArguments != null) {

                recv_packet_bytes = requestPacketFormat.mArguments;

                if (recv_packet_bytes != null) {
                    // return int Total Count + int Count + int StartIndex + int reqCount + byte type + string data + int itemId + string ipRange
                    {
                        log.print("SettingsMenuComm::getAddSharedFolderList() parsing ");
                        ByteBuffer readBuffer = ByteBuffer.wrap(recv_packet_bytes);
                        CommandFormat.ReturnString readBufferString;

                        // Total Count
                        int len = 0;
                        if (readBuffer.array().length < 17) {
                            throw new Exception("invalid response length");
                        }
                        mItemList.nListTotalCount = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);

                        len += 4;
                        mItemList.nListCount = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);
                        // Start Index
                        len += 4;
                        mItemList.nStartIndex = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);

                        // get list count
                        len += 4;
                        mItemList.nListGetCount = CommandFormat.makeIntForBytes(readBuffer.array(), len, 4);

                        len += 4;
                        mItemList.btListType = (byte)readBuffer.array()[len];

                        len += 1;

                        for (int k = 0; k < mItemList.nListCount; k++) {
                            if (len < 0 || len >= readBuffer.array().length) {
                                throw new Exception("invalid response length");
                            }
                            SNP2_ITEM item = new SNP2_ITEM();

                            item.nNo = k;

                            // Get Item Data
                            readBufferString = CommandFormat.makeStringForBytes(readBuffer.array(), len);

                            item.strData = readBufferString.mReturnString;
                            len += readBufferString.mReturnStringBytesLength;

                            // Get Item Id
                            if (len < 0 || len + 4 > readBuffer.array().length) {
                                throw new Exception("invalid response length");
                            }
                            item.strItemId = String.format("%d" , CommandFormat.makeIntForBytes(readBuffer.array(), len, 4));

                            // Get ShareIP
                            len += 4;
                            readBufferString = CommandFormat.makeStringForBytes(readBuffer.array(), len);

                            item.strItemName = readBufferString.mReturnString;
                            len += readBufferString.mReturnStringBytesLength;

                            item.nNo = mItemList.nStartIndex + k;
                            mItemList.rows.add(item);

                            log.print(String.format( "%d, Item Id : [%s], [%s][%s]",  item.nNo , item.strItemId, item.strItemName, item.strData) );
                        }
                        log.print("*****");
                        log.print("SettingsMenuComm::getAddSharedFolderList() end");
                        log.print("*****");
                    }
                } else {
                    throw new Exception("arguments == null");
                }
                bIsStop = false;
            } else {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::getAddSharedFolderList() Error :" + e);
            e.printStackTrace();
            throw e;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::getAddSharedFolderList() - end"));
        }
        return;
    }

    public void CheckAddSharedFolder(SNP2_ITEM_LIST mItemList) throws Exception {
        bIsStop = false;

        OutputStream mOutputStream = null;
        Socket mTCPSocket = null;
        try {
            log.print(String.format("SettingsMenuComm::AddSharedFolder()"));

            pMain.m_Ret.clear();

            byte[] requestPacket = null;
            CommandFormat.PacketFormat requestPacketFormat;
            ByteBuffer sendDataBuffer;

            log.print("SettingsMenuComm::AddSharedFolder() : Folder id  = "+mItemList.strGetItemId);
            log.print("SettingsMenuComm::AddSharedFolder() : Folder ip  = "+mItemList.strGetItemName);
            log.print("SettingsMenuComm::AddSharedFolder() : Folder Name  = "+mItemList.strFolderName);
            log.print("SettingsMenuComm::AddSharedFolder() : Share PC UserName  = "+mItemList.strPCUserName);
            log.print("SettingsMenuComm::AddSharedFolder() : Share PC UserPassword  = ****");

            m_nCommPort = 57071;
            mTCPSocket = new Socket();

            if(pMain.bIsOffSite == false)
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }
            else
            {
                InetSocketAddress mInetSockAddress = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                mTCPSocket.connect(mInetSockAddress, 5000);
            }

            {
                byte[] requestId = CommandDefine.SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_ITEM_SELECT;
                byte[] arguments;

                byte[] tempShareComIPBytes = CommandFormat.makeBytesForString(mItemList.strGetItemName);
                byte[] tempFolderNameBytes = CommandFormat.makeBytesForString(mItemList.strFolderName);
                byte[] tempShareUserIDBytes = CommandFormat.makeBytesForString(mItemList.strPCUserName);
                byte[] tempShareUserPWBytes = CommandFormat.makeBytesForString(mItemList.strPCPassword);

                switch(mItemList.btListType)
                {
                    case 1:

                        byte[] tempShareComIDBytes = CommandFormat.makeBytesForInt(Integer.valueOf(mItemList.strGetItemId), 4);

                        sendDataBuffer = ByteBuffer.allocate(5 + tempShareComIDBytes.length + tempShareComIPBytes.length + tempFolderNameBytes.length + tempShareUserIDBytes.length + tempShareUserPWBytes.length);
                        //    Flag (Share PC = 1) + Share PC PCId + Share PC IP + Shared Folder Name + Share PC UserId + Share PC UserPW
                        sendDataBuffer.put(mItemList.btListType);                                              // 0 (byte)
                        sendDataBuffer.put(tempShareComIDBytes);                // Share PC Id
                        sendDataBuffer.put(tempShareComIPBytes);                // Share PC IP
                        sendDataBuffer.put(tempFolderNameBytes);                // Shared Folder Name
                        sendDataBuffer.put(tempShareUserIDBytes);               // Share PC User
                        sendDataBuffer.put(tempShareUserPWBytes);               // Share PC User PW
                        break;

                    case 2:

                        sendDataBuffer = ByteBuffer.allocate(1 + tempShareComIPBytes.length + tempFolderNameBytes.length + tempShareUserIDBytes.length + tempShareUserPWBytes.length);

                        sendDataBuffer.put(mItemList.btListType);                                              // 0 (byte)
                        sendDataBuffer.put(tempShareComIPBytes);                // Share PC IP
                        sendDataBuffer.put(tempFolderNameBytes);                // Shared Folder Name
                        sendDataBuffer.put(tempShareUserIDBytes);               // Share PC User
                        sendDataBuffer.put(tempShareUserPWBytes);               // Share PC User PW
                        break;

                    default:
                        sendDataBuffer = null;
                        break;
                }

                sendDataBuffer.flip();

                arguments = sendDataBuffer==null ? null : sendDataBuffer.array();
                requestPacketFormat = new CommandFormat.PacketFormat(requestId, arguments);
            }

            requestPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            mOutputStream = mTCPSocket.getOutputStream();

            if(pMain.bIsOffSite == false)
            {
                mOutputStream.write(requestPacket);
            }
            else
            {
                mOutputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
            }
            mOutputStream.flush();

            // get recv packet
            requestPacketFormat = snp_Recv_packet(mTCPSocket, null);
            log.print("SettingsMenuComm::AddSharedFolder() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {bIsStop = false;}

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("SettingsMenuComm::AddSharedFolder() Error :" + e);
            throw e;
        } finally {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mTCPSocket != null) {
                mTCPSocket.close();
            }
            nTimeout = 3000;
            log.print(String.format("SettingsMenuComm::AddSharedFolder() - end"));
        }
        return;
    }

}
