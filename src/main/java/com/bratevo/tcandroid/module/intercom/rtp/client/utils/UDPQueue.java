/*
 * Fixed-size ring of preallocated byte slots for datagrams. A writer fills the slot from
 * getQueuePointer and commits it with offer(len). A reader takes copies with poll, which frees the
 * slot for reuse.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client.utils;

public class UDPQueue {
	private byte[][] dataBuffer = null;
	private int[] dataLength = null;
	
	/**
	 * head is the next slot to fill and tail the next to read, and head == tail means empty. One
	 * slot always stays unused, so at most qSize - 1 packets are held; for example, with qSize 4,
	 * head 3 and tail 0, getCount is 3 and the queue is full.
	 */
	private int head = 0, tail=0;
	private int maxQueueSize;
	private int maxDataSize;
	
	public UDPQueue(int qSize, int dataSize) {
		maxQueueSize = qSize;
		maxDataSize = dataSize;
		
		dataBuffer = new byte[maxQueueSize][maxDataSize];
		dataLength = new int[maxQueueSize];
	}
	
	public void clear() {
		head = tail = 0;
	}
	
	public byte[] poll() {
		
		if(head == tail) {
			return null;
		}
		
		byte[] t = new byte[dataLength[tail]];
		System.arraycopy(dataBuffer[tail], 0, t, 0, dataLength[tail]);
		
		tail = (tail+1) % maxQueueSize;
		return t;
	}
	
	// Returns the buffer slot at the head for the caller to fill, or null when the queue is full
	public byte[] getQueuePointer() {
		if((head + 1) % maxQueueSize == tail) {
			return null;
		}
		
		return dataBuffer[head];
	}
	
	public int offer(int len) {
		if((head + 1) % maxQueueSize == tail) {
			return -1;
		}
		dataLength[head] = len;
		head = (head+1) % maxQueueSize;
		
		return 0;
	}
	
	public int getCount() {
		return (head >= tail) ? (head-tail) : ((maxQueueSize - tail) + head);
	}
}
