/*
 * Reacts to geofence transition broadcasts and to device boot. A geofence broadcast is parsed into
 * a GeofencingEvent, and an enter or exit with triggering fences starts sendHttp. sendHttp reports
 * the fences one after another to an HTTP server through GcmBsManager, and sendToHttpBs builds
 * each request from values read out of GeofenceDbAdapter. A boot broadcast hands setup to
 * GeofenceManager.initialize. The context field is written in onReceive and read by the send
 * helpers, including from response callbacks, so onReceive must run before any send.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GeofenceTransitionsBroadcastReceiver extends BroadcastReceiver {

    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    /**
     * Only intents whose action equals this string are treated as geofence events; any other
     * action except boot completion is ignored.
     */
    static final String ACTION_GEOFENCE_LOCATION_UPDATES = "com.bratevo.tcandroid.module.gcm.GeofenceTransitions.action.ACTION_GEOFENCE_LOCATION_UPDATES";

    /**
     * Holds the context of the latest onReceive so the send helpers, which take no context
     * parameter, can open the database and configure GcmBsManager.
     */
    private Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        log.d("[GCM][GeofenceTransitionsBroadcastReceiver]GeofenceTransitionsBroadcastReceiver onReceive");

        if (intent != null) {
            this.context = context;

            String action = intent.getAction();

            if (ACTION_GEOFENCE_LOCATION_UPDATES.equals(action)) {
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
                // On an error event no transition is processed; only GEOFENCE_NOT_AVAILABLE
                // triggers a recovery step, and every other code is just logged.
                if (geofencingEvent.hasError()) {
                    int errorCode = geofencingEvent.getErrorCode();
                    log.e("[GCM][GeofenceTransitionsBroadcastReceiver] errorCode : " + errorCode);

                    if (errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                        // Falls back to requesting location updates, the same path GeofenceWorker
                        // takes when location is unavailable.
                        GeofenceManager.getInstance().requestLocationUpdatesNonBlocking(context, null, null);
                    }

                    return;
                }

                int geofenceTransition = geofencingEvent.getGeofenceTransition();
                // Test that the reported transition was of interest.
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    log.d("[GCM][GeofenceTransitionsBroadcastReceiver]GeofenceTransitionsBroadcastReceiver 1");

                    List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                    // An empty list ends here without any request; otherwise the chain starts at
                    // index 0.
                    if (triggeringGeofences.size() > 0) {
                        log.d("[GCM][GeofenceTransitionsBroadcastReceiver]GeofenceTransitionsBroadcastReceiver 2");

                        log.d("[GCM][GeofenceTransitionsBroadcastReceiver]GeofenceTransitionsBroadcastReceiver 4");
                        sendHttp(triggeringGeofences, 0);
                    }
                } else {
                    // Log the error.
                    log.e("[GCM][GeofenceTransitionsBroadcastReceiver]Invalid Transition ...");
                }
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                log.d("[GCM][GeofenceTransitionsBroadcastReceiver] BOOT_COMPLETED");
                // Boot completion hands all setup to GeofenceManager.initialize; no geofence data
                // is read from this intent.
                GeofenceManager.getInstance().initialize(context);
                log.d("[GCM][GeofenceTransitionsBroadcastReceiver] intentGeofenceService start..");
            }
        }

        log.d("[GCM][GeofenceTransitionsBroadcastReceiver] onReceive fin.");
    }

    /**
     * Sends triggering geofences to the base station one at a time through GcmBsManager.request,
     * recursing from the response callback so request n+1 starts only after response n arrives. A
     * non-null response continues the chain even when its command is not 8100, which is only
     * logged. A null response stops it, leaving later fences unsent.
     */
    private void sendData(final List<Geofence> triggeringGeofences, final int index) {
        // Ends the recursion after the last fence and makes an empty list a no-op.
        if (index >= triggeringGeofences.size())
            return;

        sendToBs(triggeringGeofences.get(index).getRequestId(), new GcmBsManager.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data recvBSData) {
                if (recvBSData != null) {
                    log.d("[GCM][GeofenceTransitionsBroadcastReceiver]recvBSData cmd = " + recvBSData.nCmd + ", len = " + recvBSData.nDataLen);
                    if (recvBSData.nCmd != 8100) {
                        log.e("[GCM][GeofenceTransitionsBroadcastReceiver]NFC_SEND_NOTI_INFO error!!!! cmd is not NFC_ACK ");
                    }

                    sendData(triggeringGeofences, index + 1);
                } else {
                    log.e("[GCM][GeofenceTransitionsBroadcastReceiver]NFC_SEND_NOTI_INFO error!!!! recvBSData is null");
                }
            }
        });
    }

    private void sendToBs(String idStr, final GcmBsManager.OnResponseListener onResponseListener) {
        // The adapter is opened and closed around the two lookups, so it is not held open while
        // the request is in flight.
        GeofenceDbAdapter.getInstance().open(context);
        String bsMac = GeofenceDbAdapter.getInstance().getBsMacWithId(idStr);
        String profileFolder = GeofenceDbAdapter.getInstance().getProfileFolderWithId(idStr);
        GeofenceDbAdapter.getInstance().close();

        try {

            log.d("[GCM][GeofenceTransitionsBroadcastReceiver]idStr =" + idStr + ";");
            // The geofence request id must be a decimal integer string; parseInt throws
            // NumberFormatException otherwise, and only UnsupportedEncodingException is caught
            // below.
            final int geofenceId = Integer.parseInt(idStr);
            log.d("[GCM][GeofenceTransitionsBroadcastReceiver]geofenceId = " + geofenceId);

            ITCData.Send_Bs_Data sendBSData = new ITCData.Send_Bs_Data();
            sendBSData.nCmd = 8103;
            sendBSData.nModuleFlag = 1;
            sendBSData.nPort = 0;
            sendBSData.bWaitAck = true;
            sendBSData.nWaitTime = 3000;

            // Layout written into byData: bytes 0-3 hold the geofence id via setDword, 4-9 six MAC
            // bytes, 10-11 a word with the folder length plus one, then the UTF-8 folder bytes
            // from offset 12.
            byte[] byData = sendBSData.byData;
            GcmCommon.setDword(geofenceId, byData, 0);
            System.arraycopy(GcmCommon.getMyMacAddressFromMain(), 0, byData, 4, 6);

            byte encodeBytes[] = profileFolder.getBytes("UTF-8");
            GcmCommon.setWord(encodeBytes.length + 1, byData, 10);
            System.arraycopy(encodeBytes, 0, byData, 12, encodeBytes.length);
            // The total counts the 12 header bytes, the folder bytes and one extra byte that is
            // not written here. For a folder "abc" (3 bytes) the word at offset 10 is 4 and
            // nDataLen is 16.
            sendBSData.nDataLen = 12 + (encodeBytes.length + 1);

            GcmBsManager.getInstance().request(sendBSData, onResponseListener);
        } catch (UnsupportedEncodingException e) {
            // On this path no request is sent and the listener is never called, so the chain stops
            // silently.
            e.printStackTrace();
        }
    }

    /**
     * HTTP counterpart of sendData and the path onReceive uses: fences go in list order, and the
     * next starts only from the listener of the previous one. A positive nRes advances; zero or
     * negative stops the chain. With three fences and nRes 0 for the second, the third is never
     * sent.
     */
    private void sendHttp(final List<Geofence> triggeringGeofences, final int index) {
        if (index >= triggeringGeofences.size()) {
            log.d("[GCM][GeofenceTransitionsBroadcastReceiver]GeofenceTransitionsBroadcastReceiver sendHttp index(" + index + ") >= size(" + triggeringGeofences.size() + ")");
            return;
        }

        sendToHttpBs(triggeringGeofences.get(index).getRequestId(), new GcmBsManager.OnHttpResponseListener() {
            @Override
            public void onDone(int nRes) {
                if (nRes > 0) {
                    sendHttp(triggeringGeofences, index + 1);
                } else {
                    log.d("[GCM][GeofenceTransitionsBroadcastReceiver]triggeringGeofences error --- nRes:" + nRes);
                }
            }
        });
    }

    /**
     * Builds the same payload layout as sendToBs but sends it via requestToHttpServer with a 7000
     * wait time. It also carries the base-station MAC and profile folder as strings plus a random
     * unique id, and fills the six bytes at offset 4 from GcmCommon.getUniqueId instead of the
     * main MAC.
     */
    private void sendToHttpBs(String idStr, final GcmBsManager.OnHttpResponseListener onHttpResponseListener) {
        GeofenceDbAdapter.getInstance().open(context);
        String bsMac = GeofenceDbAdapter.getInstance().getBsMacWithId(idStr);
        String profileFolder = GeofenceDbAdapter.getInstance().getProfileFolderWithId(idStr);
        GeofenceDbAdapter.getInstance().close();

        try {

            log.d("[GCM][GeofenceTransitionsBroadcastReceiver]idStr =" + idStr + ";");
            final int geofenceId = Integer.parseInt(idStr);
            log.d("[GCM][GeofenceTransitionsBroadcastReceiver]geofenceId = " + geofenceId);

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
            System.arraycopy(GcmCommon.getUniqueId(context), 0, byData, 4, 6);

            byte encodeBytes[] = profileFolder.getBytes("UTF-8");
            GcmCommon.setWord(encodeBytes.length + 1, byData, 10);
            System.arraycopy(encodeBytes, 0, byData, 12, encodeBytes.length);
            httpData.nDataLen = 12 + (encodeBytes.length + 1);

            GcmBsManager manager = GcmBsManager.getInstance();
            // The manager is a shared singleton, so the context is set on it right before each
            // HTTP request.
            manager.setContext(context);
            manager.requestToHttpServer(httpData, onHttpResponseListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
