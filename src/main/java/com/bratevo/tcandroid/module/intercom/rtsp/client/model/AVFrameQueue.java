package com.bratevo.tcandroid.module.intercom.rtsp.client.model;

/**
 * Ring of preallocated frames. One slot always stays empty so that head == tail means empty, which
 * limits it to maxQueueSize - 1 frames.
 */
public class AVFrameQueue {
	private AVFrame[] dataBuffer;
	private int head;
	private int tail;
	private int maxQueueSize;
	private int maxDataSize;
	
	public AVFrameQueue(int maxQueueSize, int maxDataSize) {
		head = 0;
		tail = 0;
		this.maxQueueSize = maxQueueSize;
		this.maxDataSize = maxDataSize;
		
		dataBuffer = new AVFrame[this.maxQueueSize];
		
		for (int i = 0; i < this.maxQueueSize; i++) {
			byte[] data = new byte[this.maxDataSize];
			AVFrame frame = new AVFrame();
			frame.setData(data);
			dataBuffer[i] = frame;
		}
	}
	
	
	/**
	 * Resets only the indices. The frames and their data arrays are kept for reuse.
	 */
	public void clear() {
		head = 0;
		tail = 0;
	}
	
	// queue에서 데이터를 pop. 데이터가 없으면 null을 return
	public AVFrame poll() {
		if (head == tail) {
			return null;
		}
		
		AVFrame ret = dataBuffer[tail];
		
		tail = (tail + 1) % maxQueueSize;
		
		return ret;
	}
	
	public AVFrame peek() {
		if (head == tail) {
			return null;
		}
		
		return dataBuffer[tail];
	}
	
	// queu에 데이터를 삽입할 수 있는 버퍼 포인터를 return. 더이상 삽입 할 수 없으면 null을 return.
	public AVFrame getOfferQueuePointer() {
		if (((head + 1) % maxQueueSize) == tail) {
			return null;
		}
		
		// The caller fills this frame and then calls offer() to publish it. The slot is reused, so
		// older data in it is overwritten.
		return dataBuffer[head];
	}
	
	// queu에 데이터를 삽입한 경우 head++.
	public int offer() {
		if (((head + 1) % maxQueueSize) == tail) {
			return -1;
		}

		head = (head + 1) % maxQueueSize;
		
		return 0;
	}

	public int getCount()
	{
		if(head >= tail)
		{
			return (head - tail);
		}
		else
		{
			// Example: size 8, tail 6, head 2 gives (8 - 6) + 2 = 4 frames.
			return ((maxQueueSize - tail) + head);
		}
	}
}
