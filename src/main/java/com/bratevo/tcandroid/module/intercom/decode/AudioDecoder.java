/*
 * Runs a thread that decodes AAC frames polled from a shared AVFrame queue with MediaCodec and
 * copies each decoded output buffer into a bounded byte-array queue. setConfig must be called
 * before start(), because run() parses the codec-specific data hex string as soon as the thread
 * begins. The loop polls without blocking and sleeps 1 ms when no frame is waiting. It clears the
 * shared frame queue whenever the codec has no output ready or five frames have piled up. When the
 * loop ends, the codec is flushed, stopped and released.
 */
package com.bratevo.tcandroid.module.intercom.decode;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.bratevo.tcandroid.module.intercom.rtsp.client.model.AVFrame;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("NewApi")
public class AudioDecoder extends Thread {

	private static final Logger log = new Logger("Intercom", Logger.Levels.DEBUG);
	private MediaFormat mediaFormat = null;
	private MediaCodec decoder = null;
	private Surface surface = null;
    private Queue<byte[]> audioQueue = null;
	private Queue<AVFrame> avFrameQueue = null;
	/**
	 * Hex string of the AAC codec-specific data; run() parses it with BigInteger, so a null value
	 * makes the thread fail at once.
	 */
	private String config = null;

	public AudioDecoder(Queue<AVFrame> avFrameQueue) {
		this.avFrameQueue = avFrameQueue;
		// At most 5 decoded buffers are kept, as with the frame backlog below; when full, offer()
		// drops the new one.
		this.audioQueue = new LinkedBlockingQueue<byte []>(5);
	}

	public void setConfig(String config) {
		this.config = config;
	}

	@Override
    public void run() {

		mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);

		// the AAC codec-specific data arrives as a hex string
		BigInteger bigInteger = new BigInteger(config, 16);
		// Big-endian bytes of the parsed value, e.g. "1210" gives 0x12 0x10, which fill the
		// two-byte direct buffer below.
		byte[] configByte = bigInteger.toByteArray();
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2);
		byteBuffer.put(configByte);
		// Flipping sets position 0 and limit to the bytes written, so the codec reads the config
		// from its start.
		byteBuffer.flip();
		mediaFormat.setByteBuffer("csd-0", byteBuffer);
		try {
			decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		} catch (IOException e) {
			e.printStackTrace();
		}
		decoder.configure(mediaFormat, null, null, 0);
		decoder.start();
		
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		while (!Thread.currentThread().isInterrupted()) {
			try {
				AVFrame avFrame = avFrameQueue.poll();
				if (avFrame != null) {
					ByteBuffer[] inputBuffers = decoder.getInputBuffers();
					decoder.getOutputBuffers();
						byte[] data = avFrame.getData();
						// A zero timeout returns at once; if no input buffer is free the index is
						// negative and this frame is dropped.
						int inputBufferIndex = decoder.dequeueInputBuffer(0);
						if (inputBufferIndex >= 0) {
							inputBuffers[inputBufferIndex].put(data);
							decoder.queueInputBuffer(inputBufferIndex, 0, data.length, System.currentTimeMillis(), 0);
						}


						// Only one output buffer is taken per input frame, again without waiting.
						int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
						switch (outputBufferIndex) {
							case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
								break;
							case MediaCodec.INFO_TRY_AGAIN_LATER:
								// With no output ready, every pending frame is discarded so
								// decoding resumes from fresh data.
								avFrameQueue.clear();
								break;
							case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
								decoder.getOutputBuffers();
								break;
							default:
								ByteBuffer outBuf = decoder.getOutputBuffers()[outputBufferIndex];
								if (outBuf != null) {
									// Position and limit frame exactly the valid decoded bytes
									// before they are copied out.
									outBuf.position(bufferInfo.offset);
									outBuf.limit(bufferInfo.offset + bufferInfo.size);
									byte[] temp = new byte[bufferInfo.size];
									outBuf.get(temp);
									outBuf.position(bufferInfo.offset);
									// Returns false and drops the copy when five buffers are
									// already waiting.
									audioQueue.offer(temp);
									// drop the backlog when decoding falls behind
									if(avFrameQueue.size() >= 5)
										avFrameQueue.clear();
								}
								// Each dequeued output buffer must go back to the codec, or it
								// runs out of buffers to fill.
								decoder.releaseOutputBuffer(outputBufferIndex, true);
								break;
						}

				} else {
					Thread.sleep(1);
				}
			} catch (InterruptedException e) {
				// An interrupt during the 1 ms sleep ends the loop.
				break;
			} catch (Throwable t) {
				// Any other error is printed and the loop carries on after a short pause.
				t.printStackTrace();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		
		if (decoder != null) {
			decoder.flush();
			decoder.stop();
			decoder.release();
		}
    }

	public void play() {
	}
}
