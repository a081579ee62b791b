/*
 * On each broadcast it calls TCTimeUtil's local-time notification, printing any exception so the
 * receiver itself never throws.
 */
package com.bratevo.tcandroid.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratevo.tcandroid.utils.TCTimeUtil;

public class TimeTickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TimeTickReceiver", "TCTime TimeTickReceiver onReceive");
		
		// A null intent is ignored before any work is done.
		if (intent == null)
			return;
		
		try {
			TCTimeUtil.getInstance().setLocalOnTimeNotify();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
