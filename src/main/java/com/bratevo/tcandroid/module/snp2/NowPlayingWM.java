/*
 * Turns button releases on a now-playing page into one-byte control commands that run on a
 * background thread through pMain.m_msWindowsMeidaComm. onCreateView and onConfigurationChanged
 * both redo init and registerEvent after the superclass call. onTouch passes each event to the
 * superclass and then to osTouch, which maps the released view to a command. SetPlayControl allows
 * one command at a time: it returns early while isThreadAlive() is true, and otherwise beeps,
 * shows the waiting indicator and starts the command thread in pMain.thTCPCmd.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_WIM;

public class NowPlayingWM extends NowPlayingBase implements View.OnTouchListener {

	public NowPlayingWM(SNP2MainModule main, int nPageNo) {
		super(main, nPageNo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState); 
		
		init();
		registerEvent();
		
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		init();
		registerEvent();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		pMain.HideWaiting();
	}
	
	@Override
	public void registerEvent() {
		super.registerEvent();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			// While isConfigurationChanged is set, touches are swallowed; every path, including a
			// caught exception, returns true so the event counts as handled.
			if(isConfigurationChanged) return true;

			int nViewId = view.getId();
			int nAction = event.getAction();

			super.onTouch(view, event);

			osTouch(view, event);

		} catch (Exception e) {
		}

		return true;
	}	
	
	public void osTouch(View view, MotionEvent event) {

		int nViewId = view.getId();
		int nAction = event.getAction();

		super.osTouch(nViewId, nAction);

		log.print("ONowPlayingWMActivity::onTouch()");

		// Commands go out only on ACTION_UP; down, move and cancel reach only the inherited
		// handling above.
		if (nAction == MotionEvent.ACTION_UP) {
			switch (nViewId) {
			case R.id.ibtn_skip_back:
				SetPlayControl((byte) 5);
				break;
			case R.id.ibtn_stop:
				SetPlayControl((byte) 8);
				break;
			case R.id.ibtn_play:
			case R.id.img_status_paused:
			case R.id.img_status_stop:
				SetPlayControl((byte) 6);
				break;
			case R.id.ibtn_skip_ahead:
				SetPlayControl((byte) 9);
				break;
			case R.id.ibtn_pause:
				SetPlayControl((byte) 7);
				break;
			case R.id.ibtn_status2:
				if (pMain.g_statInfo.nSuffle == 0)
					SetPlayControl((byte) 0);
				else
					SetPlayControl((byte) 1);
				break;
			case R.id.ibtn_status1:
				// The command follows the current nRepeat: 0 sends 3, 1 sends 4, and any other
				// value, for example 2, sends 2.
				if(pMain.g_statInfo.nRepeat == 0)
					SetPlayControl((byte) 3);
				else if(pMain.g_statInfo.nRepeat == 1)
					SetPlayControl((byte) 4);
				else
					SetPlayControl((byte) 2);
				break;
			}
		}
	}

	private void SetPlayControl(final byte btCmdId) {
		log.print("SetPlayControl() : " + btCmdId);
		// A tap while the previous command thread is alive is dropped, not queued.
		if(isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.playBeep();
		ShowWaiting();

		pMain.thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SNP2_STATUS_INFO_WIM authDataInfo = (SNP2_STATUS_INFO_WIM)pMain.g_statInfo.authDatas;
					pMain.m_msWindowsMeidaComm.NowPlayingSetControl(btCmdId, 
							authDataInfo.strStorageDeviceId, authDataInfo.strItemId);

					if(pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					}
				} catch(Exception e) {
					log.print("SetPlayControl() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				} finally {
					// This runs in finally so the indicator is hidden after success, a reported
					// error or an exception.
					HideWaiting();
				}
			}
		});
		pMain.thTCPCmd.start();
	}
}
