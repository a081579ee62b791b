/*
 * Started service that reacts to notification intents: service_type 100 opens or reopens the app
 * for a profile, and 101 forwards a notification button press to the base station over HTTP and
 * then dismisses the notification. onStartCommand copies the profile folder and base-station MAC
 * extras into fields, which touchAction then reads. Button presses are built into a
 * Send_HttpBs_Data and handed to the GcmBsManager singleton, whose asynchronous result is only
 * logged. onBind returns null, so clients cannot bind to it and it runs only when started.
 */
package com.bratevo.tcandroid.module.gcm;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.PermissionCheckActivity;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

public class GcmButtonService extends Service {
    private final static Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    /**
     * Set on each start command from the profile and bsid extras and read by touchAction; a later
     * start overwrites them.
     */
    String profileFolderStr = null;
    String bsMacString = null;


    public GcmButtonService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.d("[GCM][GcmButtonService]GcmButtonService onCreate~~~~");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.d("[GCM][GcmButtonService]GcmButtonService onStartCommand~~~~");
        int notiServiceType = 0;

        // A restarted service can receive a null intent, in which case nothing is dispatched.
        if (intent != null) {
            notiServiceType = intent.getIntExtra("service_type", -1);
            profileFolderStr = intent.getStringExtra("profile");
            bsMacString = intent.getStringExtra("bsid");

            log.d("[GCM][GcmButtonService]GcmButtonService  profileFolderStr = " + profileFolderStr);
            log.d("[GCM][GcmButtonService]GcmButtonService  notiServiceType = " + notiServiceType);
            // Any other type, including -1 when the extra is missing, is ignored.
            switch (notiServiceType) {
                case 100:
                    touchAction();
                    break;
                case 101:
                    buttonAction(intent);
                    break;
            }
        }


        // Returns the base Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void touchAction() {
        TCCore pOMain = TCApp.getInstance().getTCCore();
        log.d("[GCM][GcmButtonService]GcmButtonService  pOMain = " + pOMain);
        if (pOMain != null) {
            String mainProfileFolderStr = GcmCommon.getProfileFolderNameFromMain();
            log.d("[GCM][GcmButtonService]GcmButtonService  GcmCommon.getProfileFolderNameFromMain() = " + mainProfileFolderStr);
            log.d("[GCM][GcmButtonService]GcmButtonService  profileFolderStr = " + profileFolderStr);


            // Same profile as the running core: nothing happens if MainActivity is in the
            // foreground, otherwise it is brought back. CLEAR_TOP removes activities above an
            // existing MainActivity, and NEW_TASK is needed to start an activity from a service
            // context.
            if ((mainProfileFolderStr != null) && mainProfileFolderStr.equals(profileFolderStr)) {
                MainActivity activityMain = TCApp.getInstance().getMainActivity();
                if (activityMain.mState == ITCData.ActivityState.RESUMED) {
                    log.d("[GCM][GcmButtonService]Program running and same profile ...");
                    return;
                }
                Intent startIntent = new Intent(getBaseContext(), MainActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
            }
            else {
                // Different profile: both folder names are mapped to file names and passed on for
                // a notification.
                String outerProfileFileName = GcmCommon.getFileNameFromFolderName(GcmCommon.getProfileFolderNameFromMain());
                String notiProfileFileName = GcmCommon.getFileNameFromFolderName(profileFolderStr);

                createNotification(outerProfileFileName, notiProfileFileName);
            }
        }
        else {

            //for notices whose mac is different from the current profile
           int ret = GcmCommon.profileCheckAndUpdate(profileFolderStr);
           // Only -1 triggers the fallback of finding the profile folder by base-station MAC and
           // checking that folder again; on the retry any non-zero result aborts, while a first
           // result other than -1 goes straight on to the launch below.
           if (ret == -1) {
               String profileFolderString = GcmCommon.getProfileFolderNameFromMac(bsMacString);
               if (profileFolderString == null) {
                   Log.e("gcmdev", "tcgcmMessageSend error : cant find profile !! folder = " + profileFolderStr + ", bs mac =" + bsMacString);
                   return;
               }

               ret = GcmCommon.profileCheckAndUpdate(profileFolderString);
               if (ret != 0) {
                   Log.e("gcmdev", "tcgcmMessageSend error : cant find profile !! folder = " + profileFolderStr + ", bs mac =" + bsMacString + ", new profile =" + profileFolderString);
                   return;
               }

           }

            // Reached when no core is running and the profile check passed;
            // PermissionCheckActivity is opened as a new task because the caller is a service.
            Intent startIntent = new Intent(getBaseContext(), PermissionCheckActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }

    }

    public void createNotification(String outerProfileFileName, String notiProfileFileName) {
    }

    private void buttonAction(Intent intent) {
        // Missing extras default to -1, which disables the matching step below.
        int notiId = intent.getIntExtra("noti_id", -1);
        int actionId = intent.getIntExtra("action_id", -1);
        int objectId = intent.getIntExtra("object_id", -1);
        String actionTypeStr = intent.getStringExtra("action_type");
        String bsMac = intent.getStringExtra("bsid");
        String profileFolderStr = intent.getStringExtra("profile");

        String action = intent.getAction();
        log.d("[GCM][GcmButtonService]action = " + action + ",noti id = " + notiId + " ,actionId = " + actionId + " ,objectId = " + objectId);

        // Sends only when both the action and object ids are present; notiId is not required, so a
        // press without one is still sent.
        if ((actionId >= 0) && (objectId >= 0)) {
            sendData(notiId, actionId, objectId, bsMac, profileFolderStr);
        }

        // Cancelled right away, without waiting for the asynchronous HTTP result, so the
        // notification disappears even if sending later fails.
        if (notiId >= 0) {
            NotificationManager notifyManager = (NotificationManager)this.getSystemService(this.NOTIFICATION_SERVICE);
            notifyManager.cancel(notiId);
        }
    }

    private void sendData(int notiId, int actionId, int objectId, String sBsMac, String sProfileFolder) {
        sendToHttpBs(notiId, actionId, objectId, sBsMac, sProfileFolder, new GcmBsManager.OnHttpResponseListener() {
            @Override
            public void onDone(int ret) {
                if (ret > 0) {
                    log.d("[GCM][GcmButtonService]Good~~~~");
                } else {
                    log.d("[GCM][GcmButtonService]sendToHttpBs error : " + ret);
                }
            }
        });
    }

    private void sendToBs(int action, int object, GcmBsManager.OnResponseListener listener) {
        ITCData.Send_Bs_Data data = new ITCData.Send_Bs_Data();

        data.nCmd = 8302;
        data.nModuleFlag = 1;
        data.nPort = 0;
        data.bWaitAck = true;
        data.nWaitTime = 3000;

        data.byData[0] = (byte)action;
        GcmCommon.setDword(object, data.byData, 1);
        data.nDataLen = 5;

        GcmBsManager.getInstance().request(data, listener);
    }

    private void sendToHttpBs(int notiId, int actionId, int objectId, String sBsMac, String sProfileFolder, GcmBsManager.OnHttpResponseListener listener) {
        Send_HttpBs_Data data = new Send_HttpBs_Data();

        data.nCmd = 8302;
        data.nModuleFlag = 1;
        data.nPort = 0;
        data.bWaitAck = true;
        data.nWaitTime = 7000;
        data.sBsMac = sBsMac;
        data.sProfileFolder = sProfileFolder;
        // The leading empty string makes this string concatenation rather than addition: notiId 12
        // and actionId 3 give 123.
        data.sUniqueId = "" + notiId+actionId;

        // Payload layout: the action id in byte 0, keeping only its low 8 bits after the cast (300
        // becomes 44), then the object id written by GcmCommon.setDword from byte 1; nDataLen 5
        // covers byte 0 plus the four bytes after it.
        data.byData[0] = (byte)actionId;
        GcmCommon.setDword(objectId, data.byData, 1);
        data.nDataLen = 5;

        GcmBsManager gcmBsManager = GcmBsManager.getInstance();
        // Must come before requestToHttpServer because the task reads this context on its worker
        // thread to get the device id.
        gcmBsManager.setContext(getBaseContext());
        gcmBsManager.requestToHttpServer(data, listener);
    }


}
