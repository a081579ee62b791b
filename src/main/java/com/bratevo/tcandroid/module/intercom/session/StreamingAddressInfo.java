package com.bratevo.tcandroid.module.intercom.session;

/**
 * Where an RTP stream is sent: the peer address and port.
 */
public class StreamingAddressInfo {
	private java.net.InetAddress address = null;
	private int port = 0;

	public java.net.InetAddress getAddress() {
		return address;
	}
	public void setAddress(java.net.InetAddress address) {
		this.address = address;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
}
