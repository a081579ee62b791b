package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * Settings-menu requests (shared folders, media scan) sent to the SNP2 device over a socket.
 */
public class SettingsMenuComm extends SNP2TCPComm {

    private static final Logger log = new Logger("SettingsMenuComm", Logger.Levels.DEBUG);


    public void AddSharedFolder(SNP2_ITEM_LIST list) throws Exception {

        bIsStop = false;

        Socket socket = null;
        OutputStream out = null;

        try
        {
            log.print(String.format("SettingsMenuComm::" + "AddSharedFolder()"));
            pMain.m_Ret.clear();

            log.print("SettingsMenuComm::" + "AddSharedFolder() : Folder ip  = " + list.strGetItemName);
            log.print("SettingsMenuComm::" + "AddSharedFolder() : Folder Name  = " + list.strFolderName);
            log.print("SettingsMenuComm::" + "AddSharedFolder() : Share PC UserName  = " + list.strPCUserName);
            log.print("SettingsMenuComm::" + "AddSharedFolder() : Share PC UserPassword  = "
                    + (list.strPCPassword == null ? null : "********"));

            m_nCommPort = 57071;

            socket = new Socket();

            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            // Send
            byte[] comand = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARE_THIS_FOLDER;
            byte[] bStrItemIP = CommandFormat.makeBytesForString( list.strGetItemName );
            byte[] bStrFolderName = CommandFormat.makeBytesForString( list.strFolderName );
            byte[] bStrUserName = CommandFormat.makeBytesForString( list.strPCUserName );
            byte[] bStrPWD = CommandFormat.makeBytesForString( list.strPCPassword );

            ByteBuffer conBuffer;
            conBuffer = ByteBuffer.allocate(bStrItemIP.length+ bStrFolderName.length + bStrUserName.length + bStrPWD.length);
            conBuffer.put(bStrItemIP);
            conBuffer.put(bStrFolderName);
            conBuffer.put(bStrUserName);
            conBuffer.put(bStrPWD);
            conBuffer.flip();

            CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat(comand, conBuffer==null ? null : conBuffer.array() );
            byte[] sendData = CommandFormat.RespnsePacketFormat(packetFormat);
            out = socket.getOutputStream();

            if (!pMain.bIsOffSite)
                out.write(sendData);
            else
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));

            out.flush();


            // Recv
            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(socket, null);

            // error check
            log.print("SettingsMenuComm::" + "AddSharedFolder() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            bIsStop = false;
        }
        catch (SocketTimeoutException e)
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch (Exception e)
        {
            log.e("SettingsMenuComm::" + "AddSharedFolder() Error :" + e);
            throw e;
        }
        finally
        {
            if (out != null) out.close();
            if (socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("SettingsMenuComm::" + "AddSharedFolder() - end"));
        }
    }


    public void setSharedFolderValidation(ArrayList<ClassSNP2SettingsInfo> listSettingMenu, boolean bFlag) throws Exception
    {
        bIsStop = false;

        Socket socket = null;
        OutputStream out = null;

        try
        {
            log.print(String.format("SettingsMenuComm::" + "setSharedFolderValidation()"));
            pMain.m_Ret.clear();

            String strIP = listSettingMenu.get(0).strSubValue;

            strIP = strIP.substring(2, strIP.length());
            strIP = strIP.split("\\/")[0];

            // the rest of the path after the leading two characters and the IP
            String strFolderName =  listSettingMenu.get(0).strSubValue;
            strFolderName = strFolderName.substring(2 + strIP.length(), strFolderName.length()  );


            String strID = listSettingMenu.get(1).strSubValue;
            String strPW = listSettingMenu.get(0).strPassword;

            if(strID.equals("**********"))
                strID = null;

            if( strID != null && strID.equals("Select to Enter Username") )
                strID = null;

            log.print(	"IP = " + strIP);
            log.print(	"Folder Name = " + strFolderName);
            log.print(	"ID = " + strID );
            log.print(	"PW = " + (strPW == null ? null : "********"));


            byte[] bIP = CommandFormat.makeBytesForString(strIP);
            byte[] bFName = CommandFormat.makeBytesForString(strFolderName);
            byte[] bID = CommandFormat.makeBytesForString(strID);
            byte[] bPW = CommandFormat.makeBytesForString(strPW);

            m_nCommPort = 57071;

            socket = new Socket();

            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);



            byte[] comand;
            ByteBuffer conBuffer;
            if(bFlag)
            {
                comand = CommandDefine.SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_ITEM_SELECT;

                conBuffer = ByteBuffer.allocate( 1 + bIP.length + bFName.length + bID.length + bPW.length);
                byte temp=2;
                conBuffer.put(temp);
                conBuffer.put(bIP);
                conBuffer.put(bFName);
                conBuffer.put(bID);
                conBuffer.put(bPW);
                conBuffer.flip();
            }
            else
            {
                comand = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARE_THIS_FOLDER;

                conBuffer = ByteBuffer.allocate(bIP.length + bFName.length + bID.length + bPW.length);
                conBuffer.put(bIP);
                conBuffer.put(bFName);
                conBuffer.put(bID);
                conBuffer.put(bPW);
                conBuffer.flip();
            }

            // Send
            CommandFormat.PacketFormat requestPacketFormat= new CommandFormat.PacketFormat(comand, conBuffer==null ? null : conBuffer.array() );
            byte[] data = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite)
                out.write(data);
            else
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
            out.flush();

            CommandFormat.PacketFormat packetFormat = snp_Recv_packet(socket, null);


            log.print("SettingsMenuComm::" + "setSharedFolderValidation() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetFormat.mId))
            {
                getReturnError(packetFormat.mArguments);
                return;
            }

            if ( packetFormat.mArguments == null)
            {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            if (packetFormat.mArguments == null)
            {
                throw new Exception("arguments == null");
            }



            log.print("*****");
            log.print("SettingsMenuComm::" + "setSharedFolderValidation() end");
            log.print("*****");

            bIsStop = false;
        }
        catch (SocketTimeoutException e)
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch (Exception e)
        {
            log.e("SettingsMenuComm::" + "setSharedFolderValidation() Error :" + e);

            throw e;
        }
        finally
        {
            if (out != null) out.close();
            if (socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("SettingsMenuComm::" + "setSharedFolderValidation() - end"));
        }
    }

    public void scanForMediaNow() throws Exception
    {
        bIsStop = false;

        Socket socket = null;
        OutputStream out = null;

        try {
            log.print(String.format("SettingsMenuComm::" + "scanForMediaNow()"));
            pMain.m_Ret.clear();

            m_nCommPort = 57071;

            socket = new Socket();

            if (!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);


            // send
            byte[] comand = CommandDefine.SNP_REQ_SETTINGS_MENU_SCAN_FOR_MEDIA_NOW;
            CommandFormat.PacketFormat requestPacketFormat= new CommandFormat.PacketFormat(comand,null);
            byte[] data = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socket.getOutputStream();
            if (!pMain.bIsOffSite)
                out.write(data);
            else
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
            out.flush();



            // receive
            CommandFormat.PacketFormat packetFormat = snp_Recv_packet(socket, null);

            log.print("SettingsMenuComm::" + "scanForMediaNow() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packetFormat.mId))
            {
                getReturnError(packetFormat.mArguments);
                return;
            }

            if ( packetFormat.mArguments == null)
            {
                throw new Exception("requestPacketFormat.mArguments == null");
            }

            if (packetFormat.mArguments == null)
            {
                throw new Exception("arguments == null");
            }

            log.print("*****");
            log.print("SettingsMenuComm::" + "scanForMediaNow() end");
            log.print("*****");


            bIsStop = false;
        }
        catch (SocketTimeoutException e)
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        }
        catch (Exception e)
        {
            log.e("SettingsMenuComm::" + "scanForMediaNow() Error :" + e);

            throw e;
        }
        finally
        {
            if (out != null) out.close();
            if (socket != null) socket.close();

            nTimeout = 3000;

            log.print(String.format("SettingsMenuComm::" + "scanForMediaNow() - end"));
        }
    }

}
