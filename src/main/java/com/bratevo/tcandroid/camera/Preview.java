/*
 * Contract for a camera preview: opening, starting, delayed stopping and releasing the camera, a
 * set of DataListener frame receivers, and a link to the CamServer.
 */
package com.bratevo.tcandroid.camera;

import android.hardware.Camera;

public interface Preview
{
	void SetCaptureListener(DataListener preview);
	void RemoveCaptureListener(DataListener preview);
	void RemoveAllCaptureListener()	 throws Exception;

	void OpenCamera() 	throws Exception;
	void ReleaseCamera() throws Exception;
	void StartPreview() 	throws Exception;
	void StopPreview(int nDelay) 	throws Exception;

	Camera	getCamera();

	void setCamServer(CamServer camServer);

}
