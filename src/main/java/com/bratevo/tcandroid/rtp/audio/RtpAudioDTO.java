/*
 * Plain holder for one RTP audio configuration: port, encode type, channel count, bit rate, sample
 * rate and frame size, each an int with a getter and setter. Every field starts at 0 and is stored
 * exactly as given, with no validation or range checking.
 */
package com.bratevo.tcandroid.rtp.audio;

public class RtpAudioDTO {

	private int port;
	private int encodeType;
	private int channel;
	private int bitRate;
	private int sampleRate;
	private int frameSize;

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setEncodeType(int encodeType) {
		this.encodeType = encodeType;
	}

	public int getEncodeType() {
		return encodeType;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getChannel() {
		return channel;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	public int getFrameSize() {
		return frameSize;
	}
}
