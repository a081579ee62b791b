/*
 * Declares the lifecycle a camera stream handler offers: init or bind a camera with a DB index,
 * resume, pause, forced pause, destroy.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import com.bratevo.tcandroid.data.ITCData;

/** IP Cam decode Interface */
public interface IPCamProtocol {


	boolean isValidUrl();
	void init(int nIndexDB);

	void setCam(ITCData.CCamData cam, int nIndexDB);

	void resume();

	void pause();

	void forcedPause();

	void destroy();

	int getIndexDB();

}
