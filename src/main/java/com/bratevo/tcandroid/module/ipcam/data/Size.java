package com.bratevo.tcandroid.module.ipcam.data;

/**
 * A width and height in pixels (a camera view or a decoded RTSP frame).
 */
public class Size {
	private final int mWidth;
	private final int mHeight;

	public Size(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
