/*
 * Wraps a camera preview bound to a session manager. addPreviewView() creates the preview and
 * attaches it to a layout, and bringToFront() raises and redraws it when one exists; start() and
 * stop() do nothing.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

import android.content.Context;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.module.intercom.encode.CameraPreview;
import com.bratevo.tcandroid.module.intercom.manager.SessionManager;

public class RTPVideoServer {

	private CameraPreview cameraPreview = null;
	private SessionManager sessionManager = null;

	public RTPVideoServer(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void start() {

	}

	public void stop() {

	}

	public void addPreviewView(Context mContext, LinearLayout linearLayout) {

		// Each call builds a new preview and replaces the field, so bringToFront() acts only on
		// the latest one.
		cameraPreview = new CameraPreview(mContext, sessionManager);
		linearLayout.addView(this.cameraPreview);   // view 에 바로 추가 한다.
	}

	public void bringToFront() {

		if(this.cameraPreview != null) {

			cameraPreview.bringToFront();           // 좀더 위로 보이게 한다.
			cameraPreview.invalidate();             // 강제로 다시 그린다.
		}
	}
}
