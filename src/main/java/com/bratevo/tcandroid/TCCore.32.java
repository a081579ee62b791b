package com.bratevo.tcandroid;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;
import java.util.LinkedList;

public class TCCore {
    private static final Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);

    public static boolean mbAppStoped;

    /**
     * -1 means not started; the handler drops all timers while it holds.
     */
    public int mStartState = -1;

    public boolean m_bSyncTimeOK;
    public int m_nRunRoomID;
    public boolean m_bIsBusyMacro_Remote;

    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;
    public RoomManager m_pRoomManager = null;
    private TimerHandlerWorkThread timerHandlerWorkThread = null;

    private class TimerHandler extends Handler {

        public TimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Any exception, including a wrong msg.obj type, is logged and never reaches the
            // looper.
            try {
                int timer_id = msg.what;

                log.d("TimerHandler : " + ITCData.TimerType.toString(timer_id));

                // Until startup has set mStartState, or once the app is stopped, every timer
                // message ends the work thread and is dropped without dispatch.
                if (mStartState == -1 || mbAppStoped) {
                    log.e("~~~~~ TC-Android finish ~~~~~");
                    if (timerHandlerWorkThread != null) {
                        timerHandlerWorkThread.stopThread();
                    }
                    timerHandlerWorkThread = null;
                    return;
                }

                // The timer is killed before dispatch, so the repeating cases below must re-arm
                // themselves with SetTimer.
                KillTimer(timer_id);

                switch (timer_id) {
                // Cases that return are finished here; cases that break are also queued to the
                // work thread.
                case 0:
                    ShowNoti0((ITCData.Noti0_Info) msg.obj);
                    return;
                case 1:
                    ShowNoti1((ITCData.Noti1_Info) msg.obj);
                    return;
                case 2:
                    ShowNoti2((ITCData.Noti2_Info) msg.obj);
                    return;
                case 3:
                    ShowNoti3((ITCData.Noti3_Info) msg.obj);
                    return;
                case 40:
                    TimeCheck.print(" StopNoti() ");
                    // StopNoti is skipped while a remote macro is busy, and the timer is not
                    // re-armed.
                    if (m_bIsBusyMacro_Remote == false) {
                        StopNoti();
                    }

                    return;
                case 9:
                    // Unboxing a null or non-Integer obj throws, and the outer catch only logs it.
                    ShowSpinner((int) msg.obj);
                    return;
                case 11:
                    ShowPleaseWait0((String) msg.obj);
                    return;
                case 97:
                    ITCData.Run_Data_Default rdd = new ITCData.Run_Data_Default();
                    rdd.nRoomID = mDBParser.getDefaultRoomID();
                    rdd.nDeviceID = -1;
                    rdd.nPageID = -1;

                    ITCData.Module_WParam w = new ITCData.Module_WParam();

                    boolean isKiosk = KioskHelper.getInstance().isKiosk();
                    log.print("handleMessage() TIMER_STARTUP_COMPLETED isKiosk : " + isKiosk);

                    if(isKiosk) {
                        w.nData = 13;
                    } else {
                        w.nData = 1;
                    }

                    ITCData.Module_LParam param = new ITCData.Module_LParam();
                    param.pRunData = rdd;

                    // The startup command runs before launch stops and before UI and launcher get
                    // 111.
                    ModuleCommandProc(7, w, param);
                    stopLaunch();
                    send2UI(111, null);
                    send2Launcher(111, 0);
                    m_pRoomManager.notifyMetaDataWork();

                    break;
                case 14:
                    // Polls every 1 s until time sync succeeds, then every 30 s.
                    if (m_bSyncTimeOK) {
                        SetTimer(14, 30000);
                    } else {
                        SetTimer(14, 1000);
                    }
                    break;
                case 91:
                    // Polls every 1 s until time sync succeeds, then every 60 s.
                    if (m_bSyncTimeOK) {
                        SetTimer(91, 60000);
                    } else {
                        SetTimer(91, 1000);
                    }
                    break;
                case 43:
                    SetTimer(43, 3000, m_nRunRoomID, null);
                    break;
                case 92:
                    SetTimer(92, 10000);
                    break;
                case 93:
                    SetTimer(93, 5000);
                    break;
                case 94:
                    SetTimer(94, 5000);
                    break;
                case 95:
                    SetTimer(95, 10000);
                    break;
                case 96:
                    // Caught here so a socket check failure is logged with its own tag.
                    try {
                        CheckBSSocket();
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.e("[CheckBSSocket] " + e.getMessage());
                    }
                    return;
                case 80:
                    mSystemSettings.checkRcSetupServer();
                    return;
                default:
                    break;
                }

                // Timers not fully handled above are passed on to the work thread.
                setWorkThreadEvent(timer_id, msg.obj);
            } catch (Exception e) {
                log.e(" " + e);
            }
        }
    }

    private class TimerHandlerWorkThread extends Thread {

        private EventWait mWait = null;
        private LinkedList<ITCData.EventInfo> mRequest;

        private boolean mThreadStop = false;

        private int DFCheckCounter = 0;

        public TimerHandlerWorkThread() {
            mThreadStop = false;
            mRequest = new LinkedList<ITCData.EventInfo>();
        }

    }
}
