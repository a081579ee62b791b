/*
 * Handles the same geofence events as GeofenceTransitionsBroadcastReceiver, but as an
 * IntentService, so onHandleIntent runs on a background worker thread, one intent at a time. An
 * enter or exit event with triggering fences is reported through sendHttp, which chains one HTTP
 * request per fence via GcmBsManager. sendData and sendToBs build the base-station variant of the
 * same payload. The service itself is the context for database access, and its base context is
 * passed to GcmBsManager. Error events are logged and dropped, with no recovery step.
 */
package com.bratevo.tcandroid.module.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    public GeofenceTransitionsIntentService() {
        // IntentService uses this name for its worker thread.
        super("TC_ANCROID");
    }

    @Override
    public void onCreate() {
        log.d("[GCM][GeofenceTransitionsIntentService]GeofenceTransitionsIntentService onCreate");

        super.onCreate();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        log.d("[GCM][GeofenceTransitionsIntentService]GeofenceTransitionsIntentService onHandleIntent");

        // No action string is checked here; every delivered intent is treated as a geofencing
        // event.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Handle errors
        if (geofencingEvent.hasError()) {
            // Unlike the broadcast receiver, no error code is read, and GEOFENCE_NOT_AVAILABLE
            // gets no location-update fallback.
            log.e("[GCM][GeofenceTransitionsIntentService]errorMessage");
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            log.d("[GCM][GeofenceTransitionsIntentService]GeofenceTransitionsIntentService 1");

            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

            // With no triggering fences nothing is sent.
            if (triggeringGeofences.size() > 0) {
                log.d("[GCM][GeofenceTransitionsIntentService]GeofenceTransitionsIntentService 2");

                log.d("[GCM][GeofenceTransitionsIntentService]GeofenceTransitionsIntentService 4");

                sendHttp(triggeringGeofences, 0);
            }
        } else {
            // Log the error.
            log.e("[GCM][GeofenceTransitionsIntentService]Invalid Transition ...");
        }
    }

    /**
     * Base-station chain: each fence is sent only after the previous response. A null response
     * halts the chain, while a non-null one advances even when nCmd is not 8100.
     */
    private void sendData(final List<Geofence> triggeringGeofences, final int index) {
        if (index >= triggeringGeofences.size())
            return;

        sendToBs(triggeringGeofences.get(index).getRequestId(), new GcmBsManager.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data recvBSData) {
                if (recvBSData != null) {
                    log.d("[GCM][GeofenceTransitionsIntentService]recvBSData cmd = " + recvBSData.nCmd + ", len = " + recvBSData.nDataLen);
                    if (recvBSData.nCmd != 8100) {
                        log.e("[GCM][GeofenceTransitionsIntentService]NFC_SEND_NOTI_INFO error!!!! cmd is not NFC_ACK ");
                    }

                    sendData(triggeringGeofences, index + 1);
                } else {
                    log.e("[GCM][GeofenceTransitionsIntentService]NFC_SEND_NOTI_INFO error!!!! recvBSData is null");
                }
            }
        });
    }

    private void sendToBs(String idStr, final GcmBsManager.OnResponseListener onResponseListener) {
        // Opens the shared adapter with this service as context and closes it before the request
        // is built.
        GeofenceDbAdapter.getInstance().open(this);
        String bsMac = GeofenceDbAdapter.getInstance().getBsMacWithId(idStr);
        String profileFolder = GeofenceDbAdapter.getInstance().getProfileFolderWithId(idStr);
        GeofenceDbAdapter.getInstance().close();

        try {

            log.d("[GCM][GeofenceTransitionsIntentService]idStr =" + idStr + ";");
            // idStr must parse as an int; a NumberFormatException is not caught by the handler
            // below.
            int geofenceId = Integer.parseInt(idStr);
            log.d("[GCM][GeofenceTransitionsIntentService]geofenceId = " + geofenceId);

            ITCData.Send_Bs_Data sendBSData = new ITCData.Send_Bs_Data();
            sendBSData.nCmd = 8103;
            sendBSData.nModuleFlag = 1;
            sendBSData.nPort = 0;
            sendBSData.bWaitAck = true;
            sendBSData.nWaitTime = 3000;

            // Bytes 0-3 get the id, 4-9 the six MAC bytes, 10-11 the folder length plus one, and
            // the folder bytes start at 12.
            byte[] byData = sendBSData.byData;
            GcmCommon.setDword(geofenceId, byData, 0);
            System.arraycopy(GcmCommon.getMyMacAddressFromMain(), 0, byData, 4, 6);

            byte encodeBytes[] = profileFolder.getBytes("UTF-8");
            GcmCommon.setWord(encodeBytes.length + 1, byData, 10);
            System.arraycopy(encodeBytes, 0, byData, 12, encodeBytes.length);
            // For a 10-byte folder name the word at offset 10 is 11 and nDataLen is 12 + 11 = 23;
            // the final counted byte is not written here.
            sendBSData.nDataLen = 12 + (encodeBytes.length + 1);

            GcmBsManager.getInstance().request(sendBSData, onResponseListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive nRes moves to index + 1; anything else logs and stops, leaving the remaining
     * fences unreported.
     */
    private void sendHttp(final List<Geofence> triggeringGeofences, final int index) {
        if (index >= triggeringGeofences.size()) {
            log.d("[GCM][GeofenceTransitionsIntentService]GeofenceTransitionsIntentService sendHttp index(" + index + ") >= size(" + triggeringGeofences.size() + ")");
            return;
        }

        sendToHttpBs(triggeringGeofences.get(index).getRequestId(), new GcmBsManager.OnHttpResponseListener() {
            @Override
            public void onDone(int nRes) {
                if (nRes > 0) {
                    sendHttp(triggeringGeofences, index + 1);
                } else {
                    log.d("[GCM][GeofenceTransitionsIntentService]triggeringGeofences error --- nRes:" + nRes);
                }
            }
        });
    }

    /**
     * HTTP variant: it waits 7000 instead of 3000 and carries the base-station MAC, folder and a
     * random id as strings. Offset 4 is filled from GcmCommon.getUniqueId rather than the main
     * MAC.
     */
    private void sendToHttpBs(String idStr, final GcmBsManager.OnHttpResponseListener onHttpResponseListener) {
        GeofenceDbAdapter.getInstance().open(this);
        String bsMac = GeofenceDbAdapter.getInstance().getBsMacWithId(idStr);
        String profileFolder = GeofenceDbAdapter.getInstance().getProfileFolderWithId(idStr);
        GeofenceDbAdapter.getInstance().close();

        try {

            log.d("[GCM][GeofenceTransitionsIntentService]idStr =" + idStr + ";");
            int geofenceId = Integer.parseInt(idStr);
            log.d("[GCM][GeofenceTransitionsIntentService]geofenceId = " + geofenceId);

            Send_HttpBs_Data httpData = new Send_HttpBs_Data();
            httpData.nCmd = 8103;
            httpData.nModuleFlag = 1;
            httpData.nPort = 0;
            httpData.bWaitAck = true;
            httpData.nWaitTime = 7000;
            httpData.sBsMac = bsMac;
            httpData.sProfileFolder = profileFolder;
            httpData.sUniqueId = GcmCommon.getRandomIdStr();

            byte[] byData = httpData.byData;
            GcmCommon.setDword(geofenceId, byData, 0);
            System.arraycopy(GcmCommon.getUniqueId(getBaseContext()), 0, byData, 4, 6);

            byte encodeBytes[] = profileFolder.getBytes("UTF-8");
            GcmCommon.setWord(encodeBytes.length + 1, byData, 10);
            System.arraycopy(encodeBytes, 0, byData, 12, encodeBytes.length);
            httpData.nDataLen = 12 + (encodeBytes.length + 1);

            GcmBsManager manager = GcmBsManager.getInstance();
            // getBaseContext is handed to the singleton manager before the request.
            manager.setContext(getBaseContext());
            manager.requestToHttpServer(httpData, onHttpResponseListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
