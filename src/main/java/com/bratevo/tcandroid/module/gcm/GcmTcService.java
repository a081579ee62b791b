/*
 * Turns a push payload that arrives as intent extras into a system notification and a stored
 * record. onStartCommand looks up the profile extra with GcmCommon. If no file name is found, it
 * calls deleteProfileWithMac with the profile and bsid and shows nothing; otherwise it runs
 * sendNotification. sendNotification opens PushDbAdapter, obtains a push id, then calls the set*
 * helpers in a fixed order: each reads one extra from the shared mData bundle and fills the
 * notification builder, the database, or both, before the row is inserted and the database closed.
 * The body tap and any action buttons are PendingIntents aimed at GcmButtonService and use the
 * push id as their request code.
 */
package com.bratevo.tcandroid.module.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.utils.Logger;

import java.util.Date;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmTcService extends Service {
    protected Context mContext;
    /**
     * Replaced on every onStartCommand and read by every set* helper, so those helpers rely on it
     * being set first.
     */
    protected Bundle mData;
    /**
     * Created and opened in sendNotification; createPush, the add* calls and insert all run
     * between open and close.
     */
    protected PushDbAdapter mDbAdapter;

    /**
     * A new builder is made on each sendNotification, then the set* helpers and setAction fill it
     * before build().
     */
    protected NotificationCompat.Builder mNotificationBuilder;

    protected final String DEFAULT_TITLE = "Acme Mobile";

    /**
     * Stored under kNotiServiceType: 100 on the content intent for a tap on the body, 101 on each
     * action-button intent.
     */
    public static final int NOTI_TOUCH_ACTION = 100;
    public static final int NOTI_BUTTON_ACTION = 101;

    public static final String kColor = "color";
    public static final String kTitle = "title"; // noti title
    public static final String kBody = "body"; // noti body
    public static final String kIcon = "gcm.notification.icon"; // icon
    public static final String kSound = "gcm.notification.sound"; // sound

    public static final String kPriority = "priority"; // Priority
    public static final String kProfile = "profile";
    public static final String kBsId = "bsid";
    public static final String kTimeStamp = "time_stamp";
    public static final String kPushType = "noti_type";

    public static final String kPushId = "push_id";
    public static final String kNotiId = "noti_id";
    public static final String kNotiServiceType = "service_type";

    /**
     * The value under this key is a JSON array of objects whose fields use the four keys below.
     */
    public static final String kAction = "action_info";
    public static final String kActionName = "action_name";
    public static final String kActionType = "action_type";
    public static final String kActionId = "action_id";
    public static final String kObjectId = "object_id";

    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.d("[GCM][GcmTcService]This is my service !!!, onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; it is logged and the superclass start
        // mode returned.
        if (intent == null) {
            log.e("[GCM][GcmTcService]GcmTcService onStartCommand, intent == null");
            return super.onStartCommand(intent, flags, startId);
        }

        mData = intent.getExtras();

        if (mData == null) {
            log.e("[GCM][GcmTcService]GcmTcService onStartCommand, mData == null");
            return super.onStartCommand(intent, flags, startId);
        }

        // Uses Bundle.get so extras of any type are printed.
        Set<String> keys = mData.keySet();
        for (String key : keys) {
            log.d("[GCM] " + key + " = \"" + mData.get(key) + "\"");
        }
        // The cast assumes the profile extra is a String or absent; an absent one passes null to
        // getFileNameFromFolderName.
        final String profileStr = (String) mData.get(kProfile);

        String jsonStringOfProfile = GcmCommon.getFileNameFromFolderName(profileStr);
        // A null lookup result means no notification is shown; the profile is removed through
        // deleteProfileWithMac, and the callback only logs its result code.
        if (jsonStringOfProfile == null) {
            log.d("[GCM] profile name is invalid ... have to delete");
            final String bsIdStr = (String) mData.get(kBsId);
            GcmCommon.deleteProfileWithMac(getApplicationContext(), profileStr, bsIdStr,
                    new GcmBsManager.OnHttpResponseListener() {
                        @Override
                        public void onDone(int nRes) {
                            log.d("[GCM] deleteProfile: " + profileStr + " delete result nRes: " + nRes);
                        }
                    });
        } else {
            sendNotification();
        }
        // Every path returns the superclass start mode; the service does not stop itself here.
        return super.onStartCommand(intent, flags, startId);
    }

    // Send Noti
    private void sendNotification() {
        // Stored for the resource lookups in setIcon and setSound and for the intents in
        // setOneAction.
        mContext = this.getApplicationContext();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen state is only logged and does not affect the notification.
        boolean isScreenOn = pm.isScreenOn();

        log.d("[GCM][GcmTcService]isScreenOn = " + isScreenOn);


        final String bsId = mData.getString(kBsId);
        final String profile = mData.getString(kProfile);


        // Database insert
        mDbAdapter = new PushDbAdapter(this); //PushDB Insert
        mDbAdapter.open();

        // Must run after open because getPushId calls createPush; the same id is the request code
        // here and the id passed to notify, so a repeated push_id replaces the earlier
        // notification.
        int pushId = getPushId();
        Intent intent = new Intent(mContext, GcmButtonService.class);

        intent.putExtra(kNotiServiceType, NOTI_TOUCH_ACTION);
        intent.putExtra(kProfile, profile);
        intent.putExtra(kBsId, bsId);

        // With FLAG_UPDATE_CURRENT and request code pushId, a second push with the same id updates
        // the extras of the existing PendingIntent instead of making a new one.
        PendingIntent contentIntent = PendingIntent.getService(this, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //  noti priority
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("urc_channel_id_01", "ACME_NOTI", NotificationManager.IMPORTANCE_MAX);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);

            mNotificationBuilder = new NotificationCompat.Builder(this, channel.getId())
                    .setContentIntent(contentIntent);
        } else { //old
            mNotificationBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(contentIntent);
        }

        // Auto-cancel dismisses the notification when its body is tapped.
        mNotificationBuilder.setAutoCancel(true);

        // Set title
        setTitle();

        // Set body & time stamp
        setBody();

        // Set icon
        setIcon();

        // Set sound
        setSound();

        // Set notification color
        setColor();

        // Set priority
        setPriority();

        // Set Push type
        setPushType();

        // Database Insert
        mDbAdapter.insert();
        mDbAdapter.checkTotalNum(false);
        // The database is closed before setAction, so button setup does not touch it.
        mDbAdapter.close();

        log.d("[GCM][GcmTcService]bsId = " + bsId + "profile = " + profile);
        // Set action
        setAction(pushId, bsId, profile);
		
        // Get a notification
        final Notification notification = mNotificationBuilder.build();

        // Sends a notification
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting under pushId replaces any notification already shown with that id.
        manager.notify(pushId, notification);
    }

    /**
     * Uses the push_id extra when it is non-empty, or else a random value from 0 to
     * Integer.MAX_VALUE - 1, and records it with the current time through createPush. For example,
     * push_id "42" gives 42, and a non-numeric value makes parseInt throw NumberFormatException
     * out of sendNotification.
     */
    private int getPushId() {
        Date date = new Date();
        int pushId;
        String pushIdStr = mData.getString(kPushId);
        if (pushIdStr != null && pushIdStr.length() > 0) {
            pushId = Integer.parseInt(pushIdStr);
        } else {
            Random rand = new Random();
            pushId = rand.nextInt(Integer.MAX_VALUE);
        }
        log.d("[GCM][GcmTcService]Push id =  " + pushId);
        mDbAdapter.createPush(date, pushId);

        return pushId;
    }

    private void setTitle() {
        // A missing title becomes DEFAULT_TITLE, and the same string is saved to the database.
        final String title = mData.getString(kTitle, DEFAULT_TITLE);
        mNotificationBuilder.setContentTitle(title);
        mDbAdapter.addTitle(title);
    }

    /**
     * Reads time_stamp as seconds and multiplies by 1000 for Date, so "60" becomes 60000 ms. If it
     * is missing or unparsable, the current time is kept. Body and date are stored even when body
     * is null.
     */
    private void setBody() {
        String body = mData.getString(kBody);
        Date bsTimeStamp = new Date();
        final String bsTimeStampStr = mData.getString(kTimeStamp);
        log.d("[GCM][GcmTcService]BS Time stamp :" + bsTimeStampStr);
        if (bsTimeStampStr != null) {
            try {
                long timeStamp = Long.parseLong(bsTimeStampStr);
                bsTimeStamp = new Date(timeStamp * 1000);
            } catch (Exception e) {
                log.e("[GCM][GcmTcService]bsTimeStamp parse error :" + e.getLocalizedMessage());
            }
        } else {
            log.e("[GCM][GcmTcService]bsTimeStampStr is null");
        }

        final String noti_date = bsTimeStamp.toLocaleString();

        mDbAdapter.addBody(body);
        mDbAdapter.addBsDate(bsTimeStamp);

        // toLocaleString returns a string, so noti_date is non-null and this block runs every
        // time; a null body skips setContentText and becomes an empty big text.
        if (body != null || noti_date != null) {

            if (body != null) {
                mNotificationBuilder.setContentText(body);
            } else {
                body = "";
            }
            mNotificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }

    }

    /**
     * Resolves the icon extra as a drawable name in this package. getIdentifier returns 0 when the
     * name is not found, which falls back to R.drawable.gcm_noti_icon. The database receives the
     * requested name, or "gcm_noti_icon" when none was sent.
     */
    private void setIcon() {
        String icon = mData.getString(kIcon);
        int iconInt = 0;
        if (icon != null) {
            iconInt = mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName());
        } else {
            icon = "gcm_noti_icon";
        }
        mDbAdapter.addIcon(icon);
        if (iconInt == 0) {
            iconInt = R.drawable.gcm_noti_icon;
        }
        log.d("[GCM][GcmTcService]iconInt = " + iconInt);
        mNotificationBuilder.setSmallIcon(iconInt);
    }

    private void setSound() {
        String sound = mData.getString("gcm.notification.sound2");
        int soundInt = 0;
        if (sound != null) {
            soundInt = mContext.getResources().getIdentifier(sound, "raw", mContext.getPackageName());
            log.d("[GCM][GcmTcService]soundInt = " + soundInt);
        }
        if (soundInt == 0) {
            soundInt = mContext.getResources().getIdentifier("notification", "raw", mContext.getPackageName());
            log.d("[GCM][GcmTcService]default soundInt = " + soundInt);
        }

        Uri soundUri = null;
        if (soundInt == 0) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + soundInt);
        }
        mNotificationBuilder.setSound(soundUri);
    }

    private void setColor() {
        String color = mData.getString(kColor);
        if (color == null) {
            return;
        }
        try {
            // Expects bare hex digits, so "FF0000" gives 0xFF0000 with a zero alpha byte.
            // "#FF0000" fails to parse, and "FF00FF00" is above Integer.MAX_VALUE and is rejected;
            // either case is printed and the color is left unset.
            final int ic = Integer.parseInt(color, 16);
            mNotificationBuilder.setColor(ic);
        } catch (final NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    private void setPriority() {
        String priority = mData.getString(kPriority);
        if (priority != null) {
            // Only the exact string "high" has an effect: high priority plus default vibration.
            // Before Android 8.0 this priority applies; later, the channel importance governs.
            if (priority.equals("high")) {

                mNotificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                mNotificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
    }

    /**
     * The parsed type is only written to the database and does not change the notification.
     */
    private void setPushType() {
        String pushTypeStr = mData.getString(kPushType);
        int pushType = 4;
        if (pushTypeStr != null) {
            try {
                pushType = Integer.parseInt(pushTypeStr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }

        mDbAdapter.addType(pushType);
    }

    /**
     * Turns at most the first two objects of the action_info array into buttons and ignores the
     * rest. A JSONException from either object is caught here, so the first button may already be
     * added when the second fails.
     */
    private void setAction(int pushId, String bsId, String profile) {
        String actionBundle = mData.getString(kAction);
        log.d("[GCM][GcmTcService]actionBundle = " + actionBundle);

        if (actionBundle == null) {
            return;
        }

        try {
            JSONArray array = new JSONArray(actionBundle);
            int length = array.length();
            if (length == 0) {
                log.d("[GCM][GcmTcService]action json length is 0");
                return;
            }
            setOneAction(array.getJSONObject(0), pushId, bsId, profile);
            if (length > 1) {
                setOneAction(array.getJSONObject(1), pushId, bsId, profile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the four fields must be present, or getString throws JSONException to setAction.
     * Non-numeric ids make parseInt throw NumberFormatException, which setAction does not catch.
     */
    private void setOneAction(JSONObject json, int pushId, String bsId, String profile) throws JSONException {
        int actionId = 0;
        int objectId = 0;

        log.d("[GCM][GcmTcService]setOneAction profile " + profile);

        String actiontype = json.getString(kActionType);
        String name = json.getString(kActionName);
        String actionIdStr = json.getString(kActionId);
        String objectIdStr = json.getString(kObjectId);

        if (actionIdStr != null && objectIdStr != null) {
            actionId = Integer.parseInt(actionIdStr);
            objectId = Integer.parseInt(objectIdStr);
        } else {
            log.e("[GCM][GcmTcService]actionIdStr = " + actionIdStr + "objectIdStr = " + objectIdStr);
            return;
        }

        Intent intent = new Intent(mContext, GcmButtonService.class);

        intent.putExtra(kNotiServiceType, NOTI_BUTTON_ACTION);

        intent.putExtra(kNotiId, pushId);
        intent.putExtra(kBsId, bsId);
        intent.putExtra(kProfile, profile);

        intent.putExtra(kActionType, actiontype);
        intent.putExtra(kActionId, actionId);
        intent.putExtra(kObjectId, objectId);

        // Using the action id as the intent action makes the two buttons' intents unequal under
        // Intent.filterEquals, so their PendingIntents stay separate despite sharing request code
        // pushId, unless both buttons carry the same id.
        intent.setAction(actionIdStr);
        // FLAG_ONE_SHOT lets each button's PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, pushId, intent, PendingIntent.FLAG_ONE_SHOT);

        mNotificationBuilder.addAction(R.drawable.icon_action1, name, pendingIntent);
    }

}
