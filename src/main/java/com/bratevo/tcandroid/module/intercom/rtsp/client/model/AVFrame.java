package com.bratevo.tcandroid.module.intercom.rtsp.client.model;

/**
 * One frame put together from RTP packets: its bytes, the valid length, the sequence numbers of
 * its first and last packet, its time stamp, and whether it holds nothing.
 */
public class AVFrame {
	private byte[] data = null;
	private int dataLength = 0;
	private int firstSequenceNumber = 0;
	private int lastSequenceNumber = 0;
	private long timestamp = 0;
	private boolean isEmpty = true;

	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	public int getDataLength() {
		return dataLength;
	}
	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}
	public int getFirstSequenceNumber() {
		return firstSequenceNumber;
	}
	public void setFirstSequenceNumber(int firstSequenceNumber) {
		this.firstSequenceNumber = firstSequenceNumber;
	}
	public int getLastSequenceNumber() {
		return lastSequenceNumber;
	}
	public void setLastSequenceNumber(int lastSequenceNumber) {
		this.lastSequenceNumber = lastSequenceNumber;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean isEmpty() {
		return isEmpty;
	}
	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
}
