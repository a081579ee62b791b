/*
 * Callback that receives each captured camera frame as a byte array.
 */
package com.bratevo.tcandroid.camera;

public interface DataListener 
{
	public int video_capture(byte [] cameraframe) throws Exception;
}
