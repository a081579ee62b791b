/*
 * Receives Firebase instance-ID token refreshes, logs the new token and stores it in the static
 * GcmCommon.gcmToken field, where other code can read it; this class sends nothing over the
 * network itself.
 */
package com.bratevo.tcandroid.module.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bratevo.tcandroid.utils.Logger;

public class FcmTcInstanceService extends FirebaseInstanceIdService {
    private final static Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    private static final String TAG = "FCM";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        log.d("[GCM][FcmTcInstanceService] efreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        GcmCommon.gcmToken = token;
    }
}
