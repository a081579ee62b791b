/*
 * Sends queued RTP packets over UDP on its own thread at urgent-audio priority. addQueue wraps
 * each byte array in a DatagramPacket bound to the address and port set at that moment, and
 * startSending starts the thread. run polls the queue every 10 ms and sends only while
 * RtpAudioManager.isSend() is true. stopSending clears the run flag; run then drains the rest
 * while sending stays on, closes the socket and reports onFinish.
 */
package com.bratevo.tcandroid.rtp;

import com.bratevo.tcandroid.rtp.audio.RtpAudioManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RtpSender extends Thread {

	private static final String TAG = RtpSender.class.getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private Queue<DatagramPacket> mDatagramPackets = new LinkedBlockingQueue<DatagramPacket>();
	private DatagramSocket mDatagramSocket;

	private InetAddress mAddress;
	private int mPort;

	private boolean mEnable = false;
	/**
	 * Volatile because startSending and stopSending write it on the caller's thread while the loop
	 * in run reads it.
	 */
	private volatile boolean mIsStart = false;

	private RtpAudioManager mRtpAudioManager;
	private RtpSendListener mRtpSendListener;

	public RtpSender(RtpAudioManager urcAudioManager) {
		mRtpAudioManager = urcAudioManager;

		try {
			mDatagramSocket = new DatagramSocket();
			mDatagramSocket.setTrafficClass(0x28); // TOS is AF11(0x28)
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void setListener(RtpSendListener listener) {
		mRtpSendListener = listener;
	}

	public void setIpPort(InetAddress address, int port) {
		mAddress = address;
		mPort = port;
	}

	public void startSending() {
		log.print("startSending");
		mIsStart = true;
		// A Thread starts at most once, so a sender that has run cannot be restarted;
		// RtpAudioManager builds a new one per session.
		if (!this.isAlive() && this.getState() == Thread.State.NEW) {
			this.start();
		}
	}

	public void stopSending() {
		log.print("stopSending");
		// When the thread is not alive and no start is pending, the socket is closed and onFinish
		// reported here instead of from run.
		if (!mIsStart && !this.isAlive() && mRtpSendListener != null) {
			if (mDatagramSocket != null) {
				mDatagramSocket.close();
			}
			mRtpSendListener.onFinish();
		}
		mIsStart = false;

	}

	@Override
	public void run() {
		log.print("run() start, ip : " + mAddress + ", port : " + mPort);

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		if (mRtpSendListener != null) {
			mRtpSendListener.onReady();
		}

		// After stopSending, the loop keeps draining while any packet is queued and sending is on.
		while (mIsStart || (mDatagramPackets.size() > 0 && mRtpAudioManager.isSend())) {
			if (mDatagramPackets.size() < 1) {
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}

			} else {
				if (mRtpAudioManager.isSend()) {
					DatagramPacket dp = mDatagramPackets.poll();
					try {
						mDatagramSocket.send(dp);

						if (mRtpSendListener != null) {
							mRtpSendListener.onSend(dp);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (mDatagramSocket != null) {
			mDatagramSocket.close();
		}

		if (mRtpSendListener != null) {
			mRtpSendListener.onFinish();
		}

		log.print("run() end");
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void addQueue(byte[] sendData) {

		// The destination is fixed when the packet is queued; a later setIpPort does not change
		// packets already waiting.
		DatagramPacket datagramPacket = new DatagramPacket(sendData,
				                                           sendData.length,
				                                           mAddress,
				                                           mPort);

		this.mDatagramPackets.add(datagramPacket);
	}

	public void clearQueue() {
		this.mDatagramPackets.clear();
	}
}
