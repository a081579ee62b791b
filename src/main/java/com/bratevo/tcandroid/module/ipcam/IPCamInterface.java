/*
 * Contract between the camera screens and their main module: view-mode codes 800 to 805, where the
 * index start shares 800 with the single view. It also covers camera data and credential lookups,
 * tap callbacks and posting work to the UI thread.
 */
package com.bratevo.tcandroid.module.ipcam;

import com.bratevo.tcandroid.data.ITCData;

/**
 * 
 *IPCam Interface
 */
public interface IPCamInterface {
	
	static final int MSG_IPCAM_INDEX_START = 800;
	static final int MSG_SINGLE_VIEW = 800;
	static final int MSG_CYCLE_VIEW = 801;
	static final int MSG_MULTI_VIEW = 802;
	static final int MSG_LIST_VIEW = 803;
	static final int MSG_FULL_VIEW = 804;
	static final int MSG_NONE_VIEW = 805;

	boolean GetIPByMac(int nCurPos);
	int getCamTotCount();	
	
	ITCData.CCamData getCamData(int i);
	
	String getPwFromDbUrl(int nCurPos);
	String getIdFromDbUrl(int nCurPos);
	String convertOffsiteUrl(String m_url, int nCurPos);
	
	//ControlState
	void onDoubleTapIPCamView(int position);
	void onSingleTapIPCamView(int position);
	
	void HideWaiting();
	void SetUiRunnable(Runnable r);
	boolean isStopFragment();
	
	boolean isActive(int nCurPos);
}
