/*
 * Receives RTP video as UDP datagrams and passes each non-empty datagram to the shared unpacker.
 * The constructor binds an ephemeral port, which `getSocketPort` reports, and raises the receive
 * buffer to at least 400 KiB. The constructor also sets a 100 ms timeout so blocked receives wake
 * to re-check the stop condition. `run` reuses one buffer and, after a receive error, closes the
 * socket and reopens it on the same port.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class RTPUDPVideoReceiver extends RTPVideoReceiver {
	
	private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    
	protected DatagramSocket socket = null;
	protected final int READ_SIZE = 13172;

	public RTPUDPVideoReceiver() throws SocketException {
		socket = new DatagramSocket();
		
		// read buffer size get
		int defRcvBufSize = socket.getReceiveBufferSize();
		log.i("Default receive buffer size : " + defRcvBufSize);
		
		// 1024 * 400 = 409600 bytes; the buffer is only ever raised, never lowered.
		int wantRcvBufSize = 1024 * 400;
		if (defRcvBufSize < wantRcvBufSize) {
			socket.setReceiveBufferSize(wantRcvBufSize);
			log.i("set receive buffer size after : " + socket.getReceiveBufferSize());
		}
		
		socket.setSoTimeout(100);
	}

	@Override
	public int getSocketPort() {
		return socket.getLocalPort();
	}

	@Override
	public void closeSocket() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public void run() {
		// One buffer for every datagram; a datagram longer than 13172 bytes is cut to that length
		// by DatagramPacket.
		byte[] inbuf = new byte[READ_SIZE];
		// Remembers the bound port so a reopened socket listens where the sender was told to send;
		// 0 lets the system pick any port.
		int port = (socket != null) ? socket.getLocalPort() : 0;
		
		log.print("[Intercom][RTPUDPVideoReceiver] ::RTPVideoReceiver start  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

		while (!Thread.currentThread().isInterrupted() && IntercomManager.getInstance().isIntercomActive()) {
			if (socket == null) {
				try {
					socket = new DatagramSocket(port);
					socket.setReceiveBufferSize(1024 * 400);
				} catch (SocketException e) {
					e.printStackTrace();
					
					try {
                       Thread.sleep(1000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
						// Sleeping cleared the interrupt flag, so it is set again for the loop
						// condition to see.
						Thread.currentThread().interrupt();
					}
					
					continue;
				}
			}
			
			// Each time a socket is (re)opened, any frame left on the video view is cleared.
			if(IntercomManager.getInstance().getVideoView() != null)
			{
				IntercomManager.getInstance().getVideoView().clearVideoFrame();		
			}	
			
			while (!Thread.currentThread().isInterrupted() && IntercomManager.getInstance().isIntercomActive() ) {
				DatagramPacket packet = new DatagramPacket(inbuf, inbuf.length);

				if (socket == null)
				{
					log.print("[Intercom][RTPUDPVideoReceiver] ::socket == null!");
					break;											
				}

				try {
					socket.receive(packet);					
				} catch (SocketTimeoutException e) {
					// Timeouts only give the loop a chance to re-check the interrupt flag and
					// intercom state.
					continue;									
				} catch (IOException e) {
					log.printStackTrace(e);
					break;
				}

				int oSize = packet.getLength();
				if (oSize > 0) {
					// `unPacking` copies what it keeps, so reusing `inbuf` for the next datagram
					// is fine.
					videoRTPUnPacking.unPacking(inbuf, oSize);
				}
			}
			
			// Dropping the socket makes the outer loop reopen it on `port` while the intercom is
			// still active.
			closeSocket();
		}
	}
}
