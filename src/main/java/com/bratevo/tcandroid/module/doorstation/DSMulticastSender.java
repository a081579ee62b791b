/*
 * Sends one stored payload as a UDP datagram to a fixed multicast group and, when the core's
 * m_dwBS_IP is nonzero, also unicasts the same bytes to that address on the same port and socket.
 * Callers store the payload with sendMessage(byte, byte[]) and then start the thread; run sends
 * the message three times and closes the socket, after which further sends on this instance fail.
 * Both sendMessage methods are synchronized on the instance, so a payload set from another thread
 * is not swapped in the middle of a send.
 */
package com.bratevo.tcandroid.module.doorstation;

import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.data.DBParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

public class DSMulticastSender extends Thread{

    // 멀티캐스트 소켓
    private MulticastSocket mMulticastSocket = null;

    // 패킷
    private DatagramPacket mMulticastPacket = null;

    // 멀티캐스트 그룹 IP
    private InetAddress mMulticastAddress = null;

    // 송신 데이터 (패킷)
	private ByteBuffer buffer = null;

    private DSManager.OnPacketListener onPacketListener = null;

    //cmd ID
    private byte cmdID = 0x02;

    private byte[] packetData = null;

     /**
     * 공유 소켓 생성
     * @throws IOException IO 예외처리
     */
    public DSMulticastSender() throws IOException {
        // Binds to an ephemeral local port; the socket only sends, so no group is joined.
        mMulticastSocket = new MulticastSocket();
    }


    public void setOnPacketListener(DSManager.OnPacketListener onPacketListener){
        this.onPacketListener = onPacketListener;
    }

	/**
	 * 전송할 메시지 설정
	 */
    public synchronized void sendMessage(byte commandId, byte[] sendData) {
        cmdID = commandId;
		// The array is kept by reference and read at send time, so it must be set before run; a
		// null payload makes the send fail inside the catch below and nothing goes out.
		packetData = sendData;
    }
    public synchronized void sendMessage() throws IOException {
        try {
            Log.d("DSManager", "[DSManager sendMessage] sendMessage start.");
            // The buffer is sized exactly to the payload and put leaves the limit at the capacity,
            // so buffer.limit() equals the payload length: a 12-byte payload gives a 12-byte
            // datagram.
            buffer = ByteBuffer.allocate(packetData.length);
	        buffer.put(packetData);
            //그룹번호
            mMulticastAddress = InetAddress.getByName("235.123.0.4");
            mMulticastPacket  = new DatagramPacket(buffer.array(), buffer.limit(), mMulticastAddress, 55170);

            //TTL 최대 255(라우터 수) 0(동일박스) 1(동일네트워크)
            mMulticastSocket.setTimeToLive(1);
            mMulticastSocket.send(mMulticastPacket);
            try {
                Log.d("DSManager", "[DSManager sendMessage] sendMessage unicast start.");
                // The unicast copy is tried only after the multicast send succeeded, and its own
                // try block keeps a unicast failure from skipping the final log line.
                if (TCApp.getInstance().getTCCore() != null && TCApp.getInstance().getTCCore().m_dwBS_IP != 0){
                    // The stored value is cast to int and passed through CConnProv.swap before
                    // DBParser.getIPAddress turns it into the text form that InetAddress.getByName
                    // resolves.
                    String dwBS_IP = DBParser.getIPAddress(CConnProv.swap((int) TCApp.getInstance().getTCCore().m_dwBS_IP));
                    Log.d("DSManager", "[DSManager sendMessage] dwBS_IP : " + dwBS_IP);
                    mMulticastAddress = InetAddress.getByName(dwBS_IP);
                    mMulticastPacket  = new DatagramPacket(buffer.array(), buffer.limit(), mMulticastAddress, 55170);
                    mMulticastSocket.setTimeToLive(1);
                    mMulticastSocket.send(mMulticastPacket);
                    Log.d("DSManager", "[DSManager sendMessage] send OK");
                }
                else{
                    Log.d("DSManager", "[DSManager sendMessage] sendMessage unicast else");
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            Log.d("DSManager", "[DSManager sendMessage] sendMessage fin.");
        }
        catch(Exception e){
            e.printStackTrace();
        }
	}


    @Override
    public void run() {
        try {
            // sendMessage handles its own failures, so one failed attempt does not stop the next
            // of the three sends.
            for(int i=0;i<3;i++){
                sendMessage();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closed after the burst, so each message needs a new instance.
        mMulticastSocket.close();
    }
}
