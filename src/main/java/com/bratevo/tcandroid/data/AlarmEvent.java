/*
 * Sends alarm actions for one alarm event to the base station and shows a short notice on the UI
 * afterwards. Each send method packs the event's room id, event id and type into a 15-byte packet.
 * It passes the packet to the shared TCCore through SendToBS and waits up to 5000 ms. Only when
 * that call returns 1 does it build a NotificationType1 dialog and hand it to send2UI with code
 * 110. The dialog closes itself on its button or on timeout. setContinuePlay skips the base
 * station and only shows the notice.
 */
package com.bratevo.tcandroid.data;

import android.content.Context;
import android.os.Bundle;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType3;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

public class AlarmEvent {
    private static final Logger log = new Logger(AlarmEvent.class.getSimpleName(), Logger.Levels.DEBUG);
    private Context m_context;
    /**
     * Replaced by the constructor's argument, so the empty Event_Table built here is used only if
     * that argument is the same object.
     */
    private ITCData.Event_Table m_alarmInfo = new ITCData.Event_Table();
    private NotificationType3 mAlarmPopUp = null;
    /**
     * Fetched from the TCApp singleton when the object is created, so the app's TCCore must
     * already exist before any AlarmEvent is constructed.
     */
    private TCCore m_pMain = TCApp.getInstance().getTCCore();

    public AlarmEvent(Context context, NotificationType3 alarmPopup, ITCData.Event_Table alarmInfo) {
        this.m_context = context;
        this.mAlarmPopUp = alarmPopup;
        this.m_alarmInfo = alarmInfo;
    }

    /**
     * Packet layout: bytes 0-3 room id, 4-7 event id, 8 event type, 9-14 the six address bytes
     * from the core's adapter info; it is sent with command 4364.
     */
    public void setSnooze() {
        log.print("[K01-15] setSnooze");
        byte[] byPacket = new byte[15];
        System.arraycopy(DBParser.IntToByte(m_alarmInfo.nRoomID), 0, byPacket, 0, 4);
        System.arraycopy(DBParser.IntToByte(m_alarmInfo.nEventID), 0, byPacket, 4, 4);
        log.print("[K01-15] nEventID : " + m_alarmInfo.nEventID);
        // The cast keeps only the low 8 bits of the event type.
        byPacket[8] = (byte) m_alarmInfo.byEventType;
        // Copies exactly six bytes, so the adapter Address array must hold at least six or
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(m_pMain.m_struAdaptInfo.Address, 0, byPacket, 9, 6);

        // Any return value other than 1 only logs and shows no dialog.
        if (1 == m_pMain.SendToBS(4364, byPacket, byPacket.length, true, 5000)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "Notification");
            bundle.putString("btn", "OK");
            bundle.putString("content", "Snooze for 10 minutes.");
            bundle.putInt("timeout", 3);
            // Declared final so the anonymous listener can call quit on the same dialog it belongs
            // to.
            final NotificationType1 notificationType1 = new NotificationType1();
            notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment fragment, int btnResId, int hour) {
                    notificationType1.quit();
                }

                @Override
                public void onTimeOut(NotificationFragment fragment) {
                    notificationType1.quit();
                }

                @Override
                public void onDestroy(NotificationFragment arg0) {
                }

            });
            // The bundle's title, button text, content and timeout of 3 go to the UI together with
            // the dialog.
            m_pMain.send2UI(110, notificationType1, bundle);
        } else {
            log.print("[K01-15] 481 SendToBS Fail - EVENT_NOTI_CMD_ALARM_SNOOZE ");
        }
    }

    /**
     * Same packet as setSnooze but sent with command 4363, and the address is not copied, so bytes
     * 9-14 stay zero.
     */
    public void setTurnOff() {
        log.print("[K01-15] setTurnOff");
        byte[] byPacket = new byte[15];
        System.arraycopy(DBParser.IntToByte(m_alarmInfo.nRoomID), 0, byPacket, 0, 4);
        System.arraycopy(DBParser.IntToByte(m_alarmInfo.nEventID), 0, byPacket, 4, 4);
        byPacket[8] = (byte) m_alarmInfo.byEventType;

        if (1 == m_pMain.SendToBS(4363, byPacket, byPacket.length, true, 5000)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "Notification");
            bundle.putString("btn", "OK");
            bundle.putString("content", "The Alarm Clock has been\nturned off, and will resume\non its next scheduled \ntime and day.");
            bundle.putInt("timeout", 3);
            final NotificationType1 notificationType1 = new NotificationType1();
            notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                @Override
                public void onBtnClicked(NotificationFragment fragment, int btnResId, int hour) {
                    notificationType1.quit();
                }

                @Override
                public void onTimeOut(NotificationFragment fragment) {
                    notificationType1.quit();
                }

                @Override
                public void onDestroy(NotificationFragment arg0) {
                }

            });
            m_pMain.send2UI(110, notificationType1, bundle);
        } else {
            log.print("[K01-15] 523 SendToBS Fail - EVENT_NOTI_CMD_ALARM_OFF ");
        }
    }

    /**
     * Shows the turned-off notice directly; no packet is built or sent, so this never fails on the
     * base-station side.
     */
    public void setContinuePlay() {
        log.print("[K01-15] setContinuePlay");
        Bundle bundle = new Bundle();
        bundle.putString("title", "Notification");
        bundle.putString("btn", "OK");
        bundle.putString("content", "The Alarm Clock has been\nturned off, and will resume\non its next scheduled time\nand day.");
        bundle.putInt("timeout", 3);
        final NotificationType1 notificationType1 = new NotificationType1();
        notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
            @Override
            public void onBtnClicked(NotificationFragment fragment, int btnResId, int hour) {
                notificationType1.quit();
            }

            @Override
            public void onTimeOut(NotificationFragment fragment) {
                notificationType1.quit();
            }

            @Override
            public void onDestroy(NotificationFragment arg0) {
            }

        });
        m_pMain.send2UI(110, notificationType1, bundle);
    }

    /**
     * Returns the popup passed to the constructor, which may be null.
     */
    public NotificationType3 getAlarmPopUp() {
        return mAlarmPopUp;
    }
}
