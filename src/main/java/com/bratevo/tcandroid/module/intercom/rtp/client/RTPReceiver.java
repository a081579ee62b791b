/*
 * Receives UDP datagrams on a socket bound to a free local port and stores each one in a UDPQueue,
 * reading straight into the slot the queue hands out and then committing the received length.
 * getSocketPort reports that port. The loop stops on interruption or a receive error; closeSocket
 * from another thread makes a blocked receive throw and so ends it.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import android.util.Log;

import com.bratevo.tcandroid.module.intercom.rtp.client.utils.UDPQueue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class RTPReceiver extends Thread {

	private DatagramSocket socket = null;
    private final int READ_SIZE = 65535;
	private UDPQueue udpQueue = null;
	
	public RTPReceiver(UDPQueue udpQueue) throws SocketException {
		this.udpQueue = udpQueue;
		// The no-argument constructor binds to any available local port.
		socket = new DatagramSocket();
	}
	
	public int getSocketPort() {
		return socket.getLocalPort();
	}

    public void closeSocket() {
        if (socket != null){
            socket.close();
        }
    }
	
	@Override
 	public void run() {

		byte [] buffer = null;
		DatagramPacket datagramPacket = null;
		while (!Thread.currentThread().isInterrupted()) {
			// receive straight into the queue's next free slot
			buffer = udpQueue.getQueuePointer();
			// The slot's length caps the datagram size; longer datagrams are truncated to fit.
			datagramPacket = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(datagramPacket);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			
			int length = datagramPacket.getLength();
			
			if (datagramPacket.getLength() > 0) {
				try {
                    // A negative result means the queue had no room and the datagram is lost.
                    if (udpQueue.offer(length) < 0)
                        Log.i("zena", "~~~~~~~~~~~~~~~~~~~~~~~~~udpQueue overflow ....");
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				try {
					// A zero-length datagram is skipped after a 1 ms pause.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
                    break;
				}
			}
		}
	}
}
