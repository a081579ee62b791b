/*
 * Splits encoded video frames into RTP packets with a 12-byte header. Each packet is either sent
 * over UDP to every registered video destination or handed to a local VideoRTPUnPacking. A
 * makeRTPPacket call advances the shared timestamp by FRAME_TIME and cuts the frame into chunks of
 * at most 13160 bytes. Each chunk takes the next sequence number and is copied after the header
 * into one reused buffer; only the last chunk carries the marker bit. Only makeRTPPacket
 * initializes the counters on its first call and moves the timestamp, so makeRTPPacketNoSend
 * reuses whatever timestamp the last makeRTPPacket set.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.module.intercom.rtp.client.VideoRTPUnPacking;
import com.bratevo.tcandroid.module.intercom.session.StreamingAddressInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * RTP 화면 전송 Class
 */
public class VideoRTPPacketSender {

    private final String TAG = this.getClass().getSimpleName();

    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private VideoRTPUnPacking videoRTPUnPacking;

    /**
     * RTP sequence number shared by both packet paths; it is incremented before each packet and
     * wraps from 65535 to 0.
     */
    private int sequence_number;
    /**
     * Advanced by FRAME_TIME once per makeRTPPacket call and wrapped below MAX_TIMESTAMP so it
     * fits the header's 32 bits.
     */
    private long timestamp;
    private long pts, pts_seed;
    private int packet_count;
    private int packet_remain;
    private long remain_time;

    private final long MAX_TIMESTAMP = 0x100000000L; //4294967296 (2^32)
    private final int FRAME_TIME = 3003;

    private byte[] send_rtp_buffer;

    private DatagramSocket datagramSocket = null;
    private Socket tcpSocket = null;
    private OutputStream outputStream = null;
    private SessionManager sessionManager;

    /**
     * False until the first makeRTPPacket call, which resets the sequence, the timestamp and the
     * pts seed.
     */
    private boolean start_flag = false;

    public VideoRTPPacketSender(SessionManager sessionManager) {
        this.sessionManager = sessionManager;

        // 12 header bytes plus the largest payload chunk of 13160 bytes.
        send_rtp_buffer = new byte[13172];

        videoRTPUnPacking = new VideoRTPUnPacking();

        try {
            this.datagramSocket = new DatagramSocket();
            // Sets the IP traffic-class byte carried by every datagram this socket sends.
            this.datagramSocket.setTrafficClass(0x38);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * NAL Packet 데이터 분리하여 RTP Packet으로 데이터 전송
     *
     * @param nal input  Data
     * @param datasize nal size
     */
    public void makeRTPPacket(ByteBuffer nal, int datasize) {
        long uptime = (System.currentTimeMillis());

        if (!start_flag) {
            timestamp = 0;
            sequence_number = 0;
            pts = 0;
            // Seeded from the same formula as current_pts, so pts starts at 0 and then grows by 9
            // for every 1000 ms of wall-clock time.
            pts_seed = (long) (27000 + ((uptime) * 0.009));
            start_flag = true;
        }

        long current_pts = (long) (27000 + ((uptime) * 0.009));
        // Wrap example: timestamp 4294965000 exceeds 4294964293, so remain_time is 2296 and the
        // new timestamp is 3003 - 2296 = 707, the same as (4294965000 + 3003) mod 2^32.
        if (timestamp > MAX_TIMESTAMP - FRAME_TIME) {
            remain_time = MAX_TIMESTAMP - timestamp;
            timestamp = FRAME_TIME - remain_time;
        } else {
            timestamp += FRAME_TIME;
        }

        pts = (current_pts - pts_seed) % 0x80000000L;

        // Example: datasize 30000 gives two 13160-byte packets with marker 0 and then 3680 bytes
        // with marker 1. Datasize 26320 gives two full packets, the second with marker 1. Datasize
        // 13160 or less takes the else branch as a single marked packet.
        packet_count = datasize / 13160;
        packet_remain = datasize % 13160;
        if (datasize > 13160) {
            for (int i = 0; i < packet_count; i++) {
                if (i == packet_count - 1 && packet_remain == 0)
                    sendData(nal, 13160, 1);
                else
                    sendData(nal, 13160, 0);
            }
            if (packet_remain > 0) {
                sendData(nal, packet_remain, 1);
            }
        } else {
            sendData(nal, datasize, 1);
        }
    }

    /**
     * 전송 하지 않는 Packet 생성
     *
     * @param nal input  Data
     * @param datasize nal size
     */
    public void makeRTPPacketNoSend(ByteBuffer nal, int datasize) {

        // Uses the same chunking as makeRTPPacket but leaves the timestamp unchanged, so these
        // packets carry the last sent frame's timestamp.
        packet_count = datasize / 13160;
        packet_remain = datasize % 13160;
        if (datasize > 13160) {
            for (int i = 0; i < packet_count; i++) {
                if (i == packet_count - 1 && packet_remain == 0) {
                    noSendData(nal, 13160, 1);
                } else {
                    noSendData(nal, 13160, 0);
                }
            }
            if (packet_remain > 0) {
                noSendData(nal, packet_remain, 1);
            }
        } else {
            noSendData(nal, datasize, 1);

        }
    }

    /**
     * Play Client 에게 Video 데이타 전송 패킷
     *
     * @param bbuf ByteBuffer video data
     * @param datasize video data length
     * @param marker 1일경우 마지막 NAL Data 을 뜻함
     */
    private void sendData(ByteBuffer bbuf, int datasize, int marker) {

        // Incremented before use, so the first packet after a start carries sequence number 1.
        sequence_number++;
        if (sequence_number > 65535) sequence_number = 0;

        byte[] rtp_packet_header = this.make_rtp_header(sequence_number, timestamp, marker);
        System.arraycopy(rtp_packet_header, 0, send_rtp_buffer, 0, 12);

        // Consumes datasize bytes from the buffer's current position and advances it; too few
        // remaining bytes throws BufferUnderflowException.
        bbuf.get(send_rtp_buffer, 12, datasize);

        // Checked after the copy, so the buffer position and sequence number still advance while
        // video is not playing.
        if(!sessionManager.isVideoPlay()) {
            log.d("VideoRTPPacketSender sessionManager.isVideoPlay(): " + sessionManager.isVideoPlay());
            return;
        }

        // udp
        ArrayList<StreamingAddressInfo> videoStreamingAddressInfo = sessionManager.getVideoStreamingAddressInfo();
        for (int i = 0; i < videoStreamingAddressInfo.size(); i++) {
            StreamingAddressInfo info = videoStreamingAddressInfo.get(i);

            // Only the header plus this chunk's bytes are sent, even though the shared buffer is
            // larger.
            DatagramPacket datagramPacket = new DatagramPacket(send_rtp_buffer, 0, datasize + 12, info.getAddress(), info.getPort());

            try {
                this.datagramSocket.send(datagramPacket);
            } catch (IOException e) {
                log.printStackTrace(e);
            }
        }
    }

    /**
     * 전송 하지 않는 Packet 생성
     *
     * @param bbuf input video data
     * @param datasize input video data length
     * @param marker 1이면 마지막 NAL Data를 뜻함
     */
    private void noSendData(ByteBuffer bbuf, int datasize, int marker) {
        sequence_number++;
        if (sequence_number > 65535) sequence_number = 0;
        byte[] rtp_packet_header = this.make_rtp_header(sequence_number, timestamp, marker);
        System.arraycopy(rtp_packet_header, 0, send_rtp_buffer, 0, 12);

        bbuf.get(send_rtp_buffer, 12, datasize);
        // Packets are unpacked locally only while video play is active; otherwise the bytes are
        // consumed and dropped.
        if (sessionManager.isVideoPlay()) {
            videoRTPUnPacking.unPacking(send_rtp_buffer, datasize + 12);
        }
    }

    /**
     * RTP Header 생성
     *
     * @param sequence_number RTP Header sequence_number
     * @param timestamp RTP Header timestamp
     * @param marker RTP Header marker
     * @return RTP Header Data
     */
    private byte[] make_rtp_header(int sequence_number, long timestamp, int marker) {
        byte rtp_header[] = new byte[12];

        // 0x80 puts version 2 in the top two bits and leaves padding, extension and CSRC count at
        // zero, so the ORs below change nothing.
        rtp_header[0] = (byte) 0x80;
        rtp_header[0] |= 0x00; //V=2
        rtp_header[0] |= 0x00; //P=0
        rtp_header[0] |= 0x00; //X=0

        if (marker == 0) {
            rtp_header[1] |= 0x00;  //Marker=0
        } else {
            rtp_header[1] |= 0x80;  //Marker=1
        }

        // The payload type 96 sits in the low seven bits, next to the marker bit at 0x80.
        rtp_header[1] |= 0x60; //PT=96

        ByteBuffer bb = ByteBuffer.allocate(2);
        // ByteBuffer defaults to big-endian, so the short is written in network byte order; the
        // cast keeps the low 16 bits of 0..65535.
        bb.putShort((short) sequence_number);
        bb.rewind();
        byte[] bs = new byte[2];
        bb.get(bs);
        rtp_header[2] = bs[0];
        rtp_header[3] = bs[1];

        // Writes the low 32 bits of the timestamp most significant byte first.
        rtp_header[4] = (byte) (timestamp >>> 24);
        rtp_header[5] = (byte) (timestamp >>> 16);
        rtp_header[6] = (byte) (timestamp >>> 8);
        rtp_header[7] = (byte) (timestamp & 0xFF);

        // The SSRC field is left as zero.
        rtp_header[8] = 0x00;
        rtp_header[9] = 0x00;
        rtp_header[10] = 0x00;
        rtp_header[11] = 0x00;

        return rtp_header;

    }

}
