package com.bratevo.tcandroid.module.ipcam.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.module.ipcam.IPCamMainModule;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class IPCamSingleView extends DefaultFragment 
{		
	public  View					mRoot 			= null;	
	private IPCamMainModule			pMain			= null;
	private int						m_camDbIndex	= -1;
	
	private IPCam					mIpCamView		= null;
		
	/**
	 * The no-argument constructor leaves pMain null and the index at -1, and onCreateView then gives
	 * the fragment no view.
	 */
	public IPCamSingleView() {
		super();
	}
		
	public IPCamSingleView(IPCamMainModule pMain, int camDbIndex) {
		super();
		this.pMain = pMain;
		m_camDbIndex = camDbIndex;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
			
		// A new IPCam is built on every onCreateView, so the camera view is recreated each time
		// the fragment's view is.
		mIpCamView = new IPCam(this.getActivity());
		// A page re-created without its module has no camera to show.
		if (pMain == null)
			return null;
		mIpCamView.update(pMain, m_camDbIndex);
		
		return mIpCamView;
	}
	
	@Override
	public void onResume() {
		super.onResume();	
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		
		// The camera view is stopped before the reference is dropped. Nothing else ends it once
		// the view hierarchy is gone.
		mIpCamView.stop();
		mIpCamView = null;
	}
	
	@Override
	public void updateView() {}
	
}
