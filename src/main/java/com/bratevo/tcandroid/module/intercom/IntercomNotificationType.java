/*
 * Turns intercom state codes into on-screen messages. createNotification picks the text for each
 * code. The sound-save confirmation goes to the core's timer. Status and call-end messages go
 * through ShowNoti1 into one NotificationType1 popup. The monitor-progress case packs parcelables
 * into a Bundle for the core's calling module, and createRecvCallNotification does the same for
 * incoming calls. The static instance keeps the current popup in mNotificationType1, which the
 * popup's onDestroy callback clears. getInstance must be given a Context before either
 * Bundle-building path runs, because those paths read resource keys through it.
 */
package com.bratevo.tcandroid.module.intercom;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

public class IntercomNotificationType {

    /**
     * State codes passed as nIntercomState; for popups built by ShowNoti1 the code is also stored
     * under "type", which getCurrentNotiType reads back.
     */
    public static final int STATUS_DO_NOT_DISTURB = 0;
    public static final int STATUS_BUSY = 1;
    public static final int MONITOR_PROGRESS = 2;
    public static final int MONITOR_ATTEMPTING = 3;
    public static final int SEND_CALL = 4;
    public static final int RECV_CALL = 5;
    public static final int END_CALL = 6;
    public static final int STATUS_OFFLINE = 7;
    public static final int RESULT_SOUND_SAVE = 10;
    public static final int INTERCOM_MODE_DISABLE = 11;

    public static final int NO_POPUP = -1;

    public Logger log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);

    private static IntercomNotificationType instance      = new IntercomNotificationType();
    /**
     * Static and overwritten by every getInstance call, so the Context from the most recent caller
     * is the one used for resource lookups.
     */
    private static Context                  mContext      = null;
    /**
     * Popup currently shown by ShowNoti1, or null; it is set just before the popup is sent to the
     * UI and cleared in onDestroy only when the destroyed fragment is this same object.
     */
    private NotificationType1               mNotificationType1;

    public TCApp                            mApp          = TCApp.getInstance();
    public TCCore                           mCore         = mApp.getTCCore();

    public static IntercomNotificationType getInstance(Context context)
    {
        mContext = context;
        return instance;
    }

    public void createNotification(int nIntercomState, String btText)
    {
        ITCData.Noti0_Info NotifInfo0 = new ITCData.Noti0_Info();
        ITCData.Noti1_Info NotifInfo1 = new ITCData.Noti1_Info();

        log.print("[IntercomNotificationType] createNotification() " + nIntercomState);

        // MONITOR_ATTEMPTING, SEND_CALL, RECV_CALL and any unlisted code fall through without
        // showing anything.
        switch(nIntercomState)
        {
            case RESULT_SOUND_SAVE :
                NotifInfo0.strTitle = "Confirmation";
                NotifInfo0.strText = "Intercom Notification Sound and Level has been set.";
                NotifInfo0.bAlert = false;
                NotifInfo0.nTimeout = 3;
                NotifInfo0.type = nIntercomState;
                // Handed to the core rather than to ShowNoti1, so this confirmation never replaces
                // or dedupes against mNotificationType1.
                mCore.SetTimer(0, 10, NotifInfo0);
                break;

            case STATUS_DO_NOT_DISTURB:
                NotifInfo1.strTitle = "Notification";
                NotifInfo1.strText = "The selected intercom is set to Do Not Disturb mode.\nPlease select a different intercom.";
                NotifInfo1.bAlert = false;
                NotifInfo1.nTimeout = 5;
                NotifInfo1.type = nIntercomState;
                NotifInfo1.bShowCore = false;
                ShowNoti1(NotifInfo1);
                break;

            case STATUS_BUSY:
            // Mode-disabled reuses the busy text, so the user sees the same "Not Available"
            // message for both codes.
            case INTERCOM_MODE_DISABLE:
                NotifInfo1.strTitle = "Not Available";
                NotifInfo1.strText = "The selected intercom is currently busy.\nPlease try again later.";
                NotifInfo1.bAlert = false;
                NotifInfo1.nTimeout = 5;
                NotifInfo1.type = nIntercomState;
                NotifInfo1.bShowCore = false;
                ShowNoti1(NotifInfo1);
                break;

            case STATUS_OFFLINE:
                NotifInfo1.strTitle = "Not Available";
                NotifInfo1.strText = "The selected intercom\nis currently not connected.\nPlease check device.";
                NotifInfo1.bAlert = false;
                NotifInfo1.nTimeout = 5;
                NotifInfo1.type = nIntercomState;
                NotifInfo1.bShowCore = false;
                ShowNoti1(NotifInfo1);
                break;


            case END_CALL:
                NotifInfo1.strTitle = "Notification";
                NotifInfo1.strText = "The call has ended.";
                NotifInfo1.bAlert = false;
                NotifInfo1.nTimeout = 3;
                NotifInfo1.bShowCore = false;
                NotifInfo1.nModuleUsing = 523;  // Intercom call end Popup
                NotifInfo1.type = nIntercomState;
                // With a count of 40 and 100 ms per retry, this waits up to about 4 seconds for an
                // existing popup to finish quitting before forcing the new one in.
                ShowNoti1(NotifInfo1, 40);
                break;

            case MONITOR_PROGRESS:
            {
                IntercomCallTypeListData aCallTypeItem = new IntercomCallTypeListData();
                // The type and the top-line name both use index 2, so they stay matched to the
                // same entry of arrCallTypeName.
                aCallTypeItem.setiType(2);
                aCallTypeItem.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[2]);

                IntercomNotificationData aNotificationItem = new IntercomNotificationData();

                aNotificationItem.setStrNotificationTitle("Notification");
                aNotificationItem.setStrNotificationBodyText(new String("Monitor Call in progress."));
                aNotificationItem.setStrNotificationBtn1Text(new String("End Monitor Call"));
                aNotificationItem.setTimeOut(-1);
                aNotificationItem.setShowCoreBtnBar(true);
                // btText is null when the one-argument overload is used.
                aNotificationItem.setClientName(btText);

                Bundle data = new Bundle();
                data.putParcelable(mContext.getString(R.string.EXTRA_DATA_CALL_TYPE_INFO), aCallTypeItem);
                data.putParcelable(mContext.getString(R.string.EXTRA_DATA_NOTIFICATION_INFO),aNotificationItem);
                data.putInt(mContext.getString(R.string.EXTRA_DATA_NOTIFICATION_TYPE), nIntercomState);
                // This popup is run by the core module and never stored in mNotificationType1, so
                // getCurrentNotiType does not report it.
                mCore.RunIntercomCallingModule(data);
            }
                break;

            case MONITOR_ATTEMPTING:
                break;

        }
    }

    public void createNotification(int nIntercomState)
    {
        //send null not to popup for name
        createNotification(nIntercomState, null);
    }

    public void createRecvCallNotification(int nIntercomState, IntercomCallTypeListData aCallTypeItem, String btText)
    {
        // Any other state code is ignored, and aCallTypeItem is passed through unchanged from the
        // caller.
        if( nIntercomState == IntercomNotificationType.RECV_CALL ) {
            IntercomNotificationData aNotificationItem = new IntercomNotificationData();

            aNotificationItem.setStrNotificationTitle("Notification");
            aNotificationItem.setStrNotificationBodyText(new String("Incoming Intercom Call from\n"+btText));
            aNotificationItem.setStrNotificationBtn1Text(new String("Answer Call"));
            aNotificationItem.setStrNotificationBtn2Text(new String("Ignore Call"));
            // Unlike the monitor popup's -1, the incoming-call popup gets a timeout of 20.
            aNotificationItem.setTimeOut(20);
            aNotificationItem.setShowCoreBtnBar(true);
            aNotificationItem.setClientName(btText);

            Bundle data = new Bundle();
            data.putParcelable(mContext.getString(R.string.EXTRA_DATA_CALL_TYPE_INFO), aCallTypeItem);
            data.putParcelable(mContext.getString(R.string.EXTRA_DATA_NOTIFICATION_INFO),aNotificationItem);
            data.putInt(mContext.getString(R.string.EXTRA_DATA_NOTIFICATION_TYPE), nIntercomState);
            mCore.RunIntercomReceiveCallModule(data);
        }
    }

    /**
     * Returns -1 when no popup is held, when its bundle is null, or when the bundle has no "type"
     * entry; otherwise it returns the state code stored by ShowNoti1.
     */
    public int getCurrentNotiType() {
        int ret = -1 ;
        if(mNotificationType1 != null) {
            Bundle data = mNotificationType1.getBundle();
            if(data != null){
                ret = data.getInt("type", ret);
            }
        }
        return ret;
    }

    /**
     * Asks the current popup to quit, then polls every 100 ms until it has stopped or been
     * cleared. Each retry lowers the count by one; when the count reaches zero, the popup is
     * replaced anyway.
     */
    public void ShowNoti1(final ITCData.Noti1_Info pInfo , final int check100msecDownCount){
        if(mNotificationType1 == null || mNotificationType1.isStopFragment()) {
            ShowNoti1(pInfo);
        } else {
            mNotificationType1.quit();
            if(check100msecDownCount > 0){
                // A 100 ms timer whose tick does nothing; only onFinish matters, and it re-enters
                // this method with one fewer retry.
                new CountDownTimer(100, 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        ShowNoti1(pInfo, check100msecDownCount -1);
                    }
                }.start();
            } else {
                log.print("[IntercomNotificationType] ShowNoti1WithCheck() mNotificationType1 != null can't new pop up ");
                // The retries are used up or none were given, so the private ShowNoti1 quits the
                // old popup again and replaces it.
                ShowNoti1(pInfo);
            }
        }
    }

    private void ShowNoti1(final ITCData.Noti1_Info pInfo) {
        log.print("[ShowNoti1] start");

        try {
            if(mNotificationType1 != null) {
                // A request whose body text matches the popup on screen is dropped, even when its
                // title or type differs, so repeated status reports don't flicker.
                if(mNotificationType1.getBundle().getString("content").equals(pInfo.strText)) {
                    log.print("[ShowNoti1] same noti ... so just return");
                    return ;
                }
                mNotificationType1.quit();
            }

            Bundle data = new Bundle();
            data.putString("title", pInfo.strTitle);
            data.putBoolean("is_alert", pInfo.bAlert);
            data.putString("content", pInfo.strText);
            data.putInt("timeout", pInfo.nTimeout);
            data.putBoolean("isShowCore", pInfo.bShowCore);
            data.putInt("nModuleUsing", pInfo.nModuleUsing);

            // A null or empty button label falls back to "OK".
            if(pInfo.btn == null || pInfo.btn.equals("")) {
                data.putString("btn", "OK");
            } else {
                data.putString("btn", pInfo.btn);
            }
            data.putInt("type", pInfo.type);

            // The wake lock taken here is released in onDestroy under the same 523 check, so the
            // two stay paired for each call-end popup.
            if(pInfo.nModuleUsing == 523) { // keep the screen awake until the intercom notification is released
                mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_END_CALL);
            }

            mNotificationType1 = new NotificationType1();
            // Both button and timeout handlers only quit the popup; clearing the field is left to
            // onDestroy.
            mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment fragment, int nButtonNo, int nType) {
                    if(mNotificationType1 != null) {
                        mNotificationType1.quit();
                    }
                    log.print("[IntercomNotificationType] onBtnClicked() nButtonNo : " + nButtonNo);
                }

                @Override
                public void onTimeOut(NotificationFragment fragment) {
                    if (mNotificationType1 != null) {
                        mNotificationType1.quit();
                    }
                    log.print("[IntercomNotificationType]  onTimeOut() : ");
                }

                @Override
                public void onDestroy(NotificationFragment fragment) {
                    if ( pInfo.nModuleUsing == 523 ){
                        mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_END_CALL);
                    }
                    // Identity check so that a late onDestroy from an older popup cannot clear a
                    // newer one that has already replaced it.
                    if (mNotificationType1 == fragment) {
                        mNotificationType1 = null;
                    }
                    log.print("[IntercomNotificationType]  onDestroy() ");
                }
            });

            // The core receives the popup and its bundle for display; nothing in this class shows
            // it directly.
            mCore.send2UI(110, mNotificationType1, data);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
