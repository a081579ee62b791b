/*
 * Rebuilds whole video frames from RTP packets of one stream, so its state carries across calls in
 * arrival order. Packets sharing a timestamp are copied into `dataArray`. The packet with the
 * marker bit completes the frame: the payloads are joined into an AVFrame, handed to the video
 * view and returned. A sequence gap drops the partial frame and marks its timestamp broken, so
 * that frame's remaining packets are dropped as well.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.AVFrame;
import com.bratevo.tcandroid.module.intercom.view.VideoView;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoRTPUnPacking {
	
	private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private RTPHeader rtpHeader = new RTPHeader();
	private int mFirstSequenceNumber = -1;
	private int mLastSequenceNumber = -1;
	private long mLastTimestamp = -1;
	/**
	 * Timestamp of a frame known to be missing a packet; -1 means none.
	 */
	private long mBrokenFrameTimestamp = -1;
	
	private ArrayList<RTPData> dataArray = new ArrayList<RTPData>();
	private int packetLength;
	private int rtpHeaderSize;
	
    private static class RTPData {
       public byte[] data;
       public int startOffset;
       public int length;
       
       RTPData(byte[] data, int startOffset, int length) {
           this.data = data;
           this.startOffset = startOffset;
           this.length = length;
       }
    }

	public int getPacketSize(byte[] data) {
		// Reads header bytes 14 and 15 as an unsigned big-endian length, e.g. 0x01 0x00 gives 256.
		return (data[14] << 8 & 0xff00) + (data[15] & 0xff);
	}
    
	public AVFrame unPacking(byte[] data, int oSize) {
		//get videoView
		VideoView videoView = IntercomManager.getInstance().getVideoView();
		rtpHeaderSize = rtpHeader.parseRTPHeader(data);
		packetLength = oSize - rtpHeaderSize;
		
		// Sequence numbers wrap at 16 bits: after 65535, (65535 + 1) & 0xffff = 0 is the expected
		// next number.
		if (mLastSequenceNumber != -1 && ((mLastSequenceNumber + 1) & 0xffff) != (rtpHeader.sequence_number)) {
			log.d("Sequence number error RTPHeader.sequence_number : " 
					+ rtpHeader.sequence_number + ", mLastSequenceNumber = " 
					+ mLastSequenceNumber + ", diff : " + (rtpHeader.sequence_number - mLastSequenceNumber));
			dataArray.clear();
			mLastSequenceNumber = rtpHeader.sequence_number;
			// The packet that shows the gap is dropped too, and its timestamp is marked so the
			// rest of that frame is skipped.
			mBrokenFrameTimestamp = rtpHeader.timestamp;
			return null;
		}
		
		//It goes here If one frame has been broken 
		if (mBrokenFrameTimestamp != -1 && mBrokenFrameTimestamp == rtpHeader.timestamp) {
			log.i("This packet is broken frame.");
			dataArray.clear();
			mLastSequenceNumber = rtpHeader.sequence_number;
			return null;
		}
		
		// A new timestamp starts a new frame, which also discards packets of an earlier frame that
		// never got a marker.
		if (mLastTimestamp == -1 || mLastTimestamp != rtpHeader.timestamp) {
			dataArray.clear();
			mFirstSequenceNumber = rtpHeader.sequence_number;
			mBrokenFrameTimestamp = -1;
		}

		mLastTimestamp = rtpHeader.timestamp;
		mLastSequenceNumber = rtpHeader.sequence_number;
		
		// `rtpHeaderSize + packetLength` equals oSize; the copy is needed because the receivers
		// reuse their buffers.
		byte[] arrBuf = new byte[rtpHeaderSize + packetLength];
		System.arraycopy(data, 0, arrBuf, 0, arrBuf.length);
		
		dataArray.add(new RTPData(arrBuf, rtpHeaderSize, packetLength));

		// The marker bit closes the frame; until it arrives, the call returns null.
		boolean lastPacket = (rtpHeader.marker != 0);
		if (lastPacket == false) {
			return null;
		}

		//return null when the intercom is stopped.
		if(!IntercomManager.getInstance().isIntercomActive())
		{			
			log.d("Video RTP Unpacker intercam inActive ... 1");
			return null;
		}

		// Two passes: the first sums payload lengths to size the array, and the second copies each
		// payload after the previous one.
		AVFrame frame = new AVFrame();
		
		int totalLen = 0;
		Iterator<RTPData> iter = dataArray.iterator();
		while (iter.hasNext()) {
			RTPData rtpData = iter.next();
			totalLen += rtpData.length;
		}
		frame.setData(new byte[totalLen]);
		
		int offset = 0;
		iter = dataArray.iterator();
		while (iter.hasNext()) {
			RTPData rtpData = iter.next();
			System.arraycopy(rtpData.data, rtpData.startOffset, frame.getData(), offset, rtpData.length);
			offset += rtpData.length;
		}
		dataArray.clear();
		
		frame.setDataLength(offset);
		frame.setTimestamp(rtpHeader.timestamp);
		frame.setFirstSequenceNumber(mFirstSequenceNumber);
		frame.setLastSequenceNumber(mLastSequenceNumber);
		frame.setIsEmpty(false);
		if (videoView != null) {
			videoView.addVideoFrame(frame);
		}
		
		return frame;
	}

}
