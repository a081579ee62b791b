// Stand-in for com.google.android.gms.gcm.GcmReceiver (Google Cloud Messaging: push delivery needs Google's
// servers); a plain receiver: a push is what a run or test broadcasts with deliverMessage().
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class GcmReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** Broadcasts a push with the given data to this app's receivers, as GCM would. */
    public static void deliverMessage(Context context, Bundle data) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);
    }
}
