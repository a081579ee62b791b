/*
 * Sends command frames to a TSP device over short-lived TCP connections and decodes the replies.
 * connTransCmd opens a new socket for each call, either to m_strIp on m_Port or, when
 * pMain.bIsOffSite is set, to the off-site address with COffSite wrapping the frame. It then
 * writes a 3-byte header plus the payload and reads a fixed-length reply into the shared recvData
 * field. getTSPInfo, setEQType and conSetAVR build payloads, call connTransCmd, and return false
 * instead of throwing; getTSPInfo then decodes recvData into a TSP_INFO.
 */
package com.bratevo.tcandroid.module.tsp.data;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.tsp.TSPMain;
import com.bratevo.tcandroid.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

public class TSPComn {
    private static final Logger log = new Logger("TSPComn", Logger.Levels.DEBUG);

    /**
     * Connect timeout in milliseconds for socket.connect; reads use a separate 3000 ms timeout set
     * after the send.
     */
    protected final int TCP_CONNECT_TIMEOUT = 2000;

    TSPMain pMain;
    public String m_strIp = null;
    /**
     * TCP port for the direct connection; in off-site mode it is passed to COffSite.SetOffSiteData
     * with m_strIp instead of being connected to.
     */
    private int m_Port = 51510;

    /**
     * Capacity of the outgoing frame buffer: the 3-byte header plus sendSize must fit, so a
     * payload over 509 bytes makes the arraycopy throw.
     */
    private final int TSP_RX_BUF_SIZE = 512;
    /**
     * Replaced on every connTransCmd call, holding 3 leading bytes plus recvSize payload bytes;
     * callers must read it before the next call overwrites it.
     */
    public byte[] recvData = null;

    public TSPComn(TSPMain pMain) {
        this.pMain = pMain;
    }

    /**
     * socketPort is not the TCP port connected to; it is written into frame bytes 1-2. recvSize
     * counts payload bytes only, so recvSize + 3 bytes are read back. Failures are logged and
     * rethrown to the caller.
     */
    public void connTransCmd(int socketPort, byte[] sendData, int sendSize, int recvSize) throws Exception {
        byte[] sndBuf = new byte[TSP_RX_BUF_SIZE];
        int idx = 0;
        int sndSize = 0;

        OutputStream output = null;
        InputStream input = null;

        Socket socket = null;
        SocketAddress socketAddr = null;

        try {
            log.print("m_strIp : " + m_strIp);
            socket = new Socket();
            if(!pMain.bIsOffSite) {
                socketAddr = new InetSocketAddress(m_strIp, m_Port);
                socket.connect(socketAddr, TCP_CONNECT_TIMEOUT);
            } else {
                socketAddr = new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort);
                socket.connect(socketAddr, TCP_CONNECT_TIMEOUT);
            }
            DBParser.memset(sndBuf, sndBuf.length);
            // Header example: socketPort 51000 (0xC738) gives bytes 0x01, 0x38, 0xC7, low byte
            // first.
            sndBuf[0] = 0x01;
            sndBuf[1] = (byte)(socketPort & 0xFF);
            sndBuf[2] = (byte)((socketPort & 0xFF00) >> 8);

            // Payload starts right after the 3-byte header.
            System.arraycopy(sendData, 0, sndBuf, 3, sendSize);

            if(pMain.bIsOffSite) {
                // Off-Site 특수 처리
                sndBuf = COffSite.SetOffSiteData(m_strIp, m_Port, sndBuf, sendSize + 3);
                // The length written below grows by OFF_SITE_HEADER_LEN over the plain frame.
                sendSize += COffSite.OFF_SITE_HEADER_LEN;
            }

            output = socket.getOutputStream();
            sndSize = sendSize + 3;

            output.write(sndBuf, 0, sndSize);
            output.flush();

            // A reply that stalls for 3 seconds raises SocketTimeoutException, which the first
            // catch logs and rethrows.
            socket.setSoTimeout(3000);
            input = socket.getInputStream();

            // OFF Site일 경우 Off-Site 헤더만큼 제외
            if(pMain.bIsOffSite) {
                byte[] bOffSiteHeader = new byte[COffSite.OFF_SITE_HEADER_LEN];
                Util.memset(bOffSiteHeader, bOffSiteHeader.length);
                // readFully blocks until the whole off-site header has arrived; those bytes are
                // discarded so recvData starts at the device reply.
                new java.io.DataInputStream(input).readFully(bOffSiteHeader);
            }

            // Example: getTSPInfo passes 31, so 34 bytes are read into recvData.
            int read = (recvSize + 3);
            recvData = new byte[read];
            Util.memset(recvData, recvData.length);
            int recv = 0;
            // A single read may return fewer bytes than asked, so the loop continues until the
            // full count is in.
            while (read > 0) {
                recv = input.read(recvData, idx, read);
                idx += recv;
                read -= recv;
            }
        } catch (SocketTimeoutException e) {
            log.print("TSPComn::connTransCmd() - SocketTimeoutException:" + e);
            throw e;
        } catch(Exception e) {
            log.print("TSPComn::connTransCmd() - Exception:" + e);
            throw e;
        } finally {
            // Runs on success and failure alike; recvData stays set after the method returns.
            if (socket != null) {
                socket.close();
            }
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Synchronized on this instance. It sends the payload {0x0A, 0x00} to frame port 51000 and
     * decodes a 34-byte reply whose fields sit at indices 3 to 33. On any exception it returns
     * false, and fields already assigned remain in TSPinfo.
     */
    public synchronized boolean getTSPInfo(ITSPData.TSP_INFO TSPinfo)
    {
        log.print("TSPComn::getTSPInfo()-------------------------");
        byte[] send_packet = new byte[2];
        boolean ret = false;
        int recv_size = 31;

        try {
            // Setting Query //
            DBParser.memset(send_packet, send_packet.length);
            send_packet[0] = 0x0A;

            connTransCmd(51000, send_packet, send_packet.length, recv_size);

            TSPinfo.Volume = recvData[3];
            TSPinfo.Mute = recvData[4];
            TSPinfo.PowerOnOff = recvData[5];

            TSPinfo.SurroundMode = recvData[6];
            TSPinfo.CWidth = recvData[7];
            TSPinfo.Dimension = recvData[8];
            TSPinfo.Panorama = recvData[9];

            TSPinfo.Center = recvData[10];
            TSPinfo.Rears = recvData[11];
            TSPinfo.Subwoofer = recvData[12];
            TSPinfo.FrontHeight = recvData[13];

            TSPinfo.SpeakerEnable[0] = recvData[14];
            TSPinfo.SpeakerEnable[1] = recvData[15];
            TSPinfo.SpeakerEnable[2] = recvData[16];
            TSPinfo.SpeakerEnable[3] = recvData[17];

            TSPinfo.EQType = recvData[18];
            TSPinfo.Bass = recvData[19];
            TSPinfo.Treble = recvData[20];

            TSPinfo.NR = recvData[21];
            TSPinfo.PReP = recvData[22];
            TSPinfo.EdgeEnhance = recvData[23];
            TSPinfo.DetailEnhance = recvData[24];
            // Masking yields 0..255 rather than a signed byte, e.g. 0xC8 becomes 200 instead of
            // -56.
            TSPinfo.LipSync = recvData[25] & 0xff;

            TSPinfo.InputVideoType = recvData[26];
            TSPinfo.InputVideoResolution = recvData[27];

            // Bytes 28-29 are copied into the first two slots of a zeroed 4-byte array, leaving
            // the last two zero; bTmpArr only supplies the length 2.
            byte[] bRefreshRate = new byte[4];	// byte * 4 = int
            byte[] bTmpArr = new byte[2];
            DBParser.memset(bRefreshRate, bRefreshRate.length);
            System.arraycopy(recvData, 28, bRefreshRate, 0, bTmpArr.length);
            TSPinfo.VideoInputRefreshRate = DBParser.ByteToInt(bRefreshRate);

            TSPinfo.AudioInputType = recvData[30];
            TSPinfo.AudioInputChannels = recvData[31];
            TSPinfo.AudioInputSampleRate = recvData[32];

            TSPinfo.DigitalInputType = recvData[33];

            ret = true;

            log.print(String.format("\tVolume:%d, Mute:%d, PowerOnOff:%d", TSPinfo.Volume, TSPinfo.Mute, TSPinfo.PowerOnOff));
            log.print("Audio Modes");
            log.print(String.format("\tSurroundMode:%d, CWidth:%d, Dimension:%d, Panorama:%d", TSPinfo.SurroundMode, TSPinfo.CWidth, TSPinfo.Dimension, TSPinfo.Panorama));
            log.print("Speaker Level");
            log.print(String.format("\tCenter:%d, Rears:%d, Subwoofer:%d, FrontHeight:%d, SpeakerEnable:%d %d %d %d",
                    TSPinfo.Center, TSPinfo.Rears, TSPinfo.Subwoofer, TSPinfo.FrontHeight,
                    TSPinfo.SpeakerEnable[0], TSPinfo.SpeakerEnable[1], TSPinfo.SpeakerEnable[2], TSPinfo.SpeakerEnable[3]));
            log.print( "Equalizer");
            log.print(String.format("\tEQType:%d, Bass:%d, Treble:%d", TSPinfo.EQType, TSPinfo.Bass, TSPinfo.Treble));
            log.print("Video");
            log.print(String.format("\tNR:%d, PReP:%d, EdgeEnhance:%d, DetailEnhance:%d, LipSync:%d",
                    TSPinfo.NR, TSPinfo.PReP, TSPinfo.EdgeEnhance, TSPinfo.DetailEnhance, TSPinfo.LipSync));
        } catch (Exception e) {
            log.print("TSPComn::getTSPInfo() - ERROR:" + e);
            ret = false;
        }
        return ret;
    }

    /**
     * Sends {0x09, 0x00, btype} to frame port 51000 with recvSize 0, so only the 3 leading reply
     * bytes are read and nothing is decoded.
     */
    public boolean setEQType(byte btype)
    {
        log.print("TSPComn::setEQType()-------------------------");
        boolean ret = false;
        byte[] send_packet = new byte[3];

        try {
            // Setting Query //
            DBParser.memset(send_packet, send_packet.length);
            send_packet[0] = 0x09;
            send_packet[2] = btype;

            connTransCmd(51000, send_packet, send_packet.length, 0);

            ret = true;
        } catch(Exception e) {
            log.print("TSPComn::setEQType() - ERROR:" + e);
            ret = false;
        }
        return ret;
    }

    /**
     * Sends {0x61, 0xEA, command, setval} to frame port 51001. Commands 0x59 and 0x5A read 5 reply
     * bytes; all others read 3.
     */
    public boolean conSetAVR(byte command, byte setval)
    {
        boolean ret = false;
        byte[] send_packet = new byte[4];
        int recv_size = 0;

        try {
            DBParser.memset(send_packet, send_packet.length);
            send_packet[0] = (byte)0x61;    // Command Header #1
            send_packet[1] = (byte)0xEA;    // Command Header #2
            send_packet[2] = command;
            send_packet[3] = setval;

            switch (command) {
                case 0x59:
                case 0x5A:
                    recv_size = 2;
                    break;
                default:
                    break;
            }
            connTransCmd(51001, send_packet, send_packet.length, recv_size);
            ret = true;
        } catch(Exception e) {
            log.print("TSPComn::conSetAVR() - ERROR:" + e);
            ret = false;
        }
        return ret;
    }
}
