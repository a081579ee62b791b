/*
 * Catches the push broadcast, copies all of its extras into an intent that starts GcmTcService,
 * and reports RESULT_OK back to the broadcast.
 */
package com.bratevo.tcandroid.module.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;
import com.bratevo.tcandroid.utils.Logger;

public class GcmTcReceiver extends GcmReceiver {
    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    public GcmTcReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.d("[GCM][GcmTcReceiver]In Receive Method of Broadcast Receiver");

        // The service does all parsing and notifying, and this receiver only hands the extras
        // over.
        Intent intent1 = new Intent(context, GcmTcService.class);
        intent1.putExtras(intent.getExtras());
        context.startService(intent1);
        setResultCode(Activity.RESULT_OK);
    }
}
