/*
 * Carries one received audio frame and its metadata to AudioRenderer, which reads the buffer,
 * length, send time, mic gain and sender model id to decode the frame, drop stale frames and scale
 * playback. Fields are plain mutable values with no copying or synchronization.
 */
package com.bratevo.tcandroid.module.intercom.decode;

import java.util.Arrays;

public class AudioMessage {
    private byte[] mBuffer;
    private long mTime;
    private double mMicGain;
    private int mLength;
    private int mModelId;

    public AudioMessage() { }

    public AudioMessage(byte[] inBuffer, long time, double micGain) {
        mBuffer = inBuffer;
        mTime = time;
        mMicGain = micGain;
    }

    public AudioMessage(byte[] inBuffer, long time, int inLength, double micGain, int modelId) {
        mBuffer = inBuffer;
        mTime = time;
        mLength = inLength;
        mMicGain = micGain;
        mModelId = modelId;
    }

    /**
     * Zeroes the existing buffer in place and resets time, gain and length, but mModelId is kept.
     * A message built with the no-argument constructor has a null buffer, so Arrays.fill throws
     * here.
     */
    public void clear() {
        Arrays.fill(mBuffer, (byte) 0);
        mTime = 0;
        mMicGain = 0;
        mLength = 0;
    }

    public void setBuffer(byte[] data) {
        mBuffer = data;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public int getLength() {
        return mLength;
    }

    public void setMicGain(double micGain) {
        mMicGain = micGain;
    }

    public double getMicGain() {
        return mMicGain;
    }

    public void setModelId(int modelId) {
        mModelId = modelId;
    }

    public int getModelId() {
        return mModelId;
    }
}
