package com.bratevo.tcandroid;
import android.os.SystemClock;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;
import java.util.concurrent.locks.ReentrantLock;

public class TCCore {
    private final static Logger log = new Logger(TCCore.class.getSimpleName(), Logger.Levels.DEBUG);
    /**
     * Each value selects one busy flag for setFlagMacro. IS_REQUEST maps to NetworkManager's
     * request state, not to a field here.
     */
    public static enum FlagMacro {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST,
    }

    public boolean isSceneAction = false;
    public boolean m_bLoadingRoomlist = false;
    public DBParser mDBParser = null;
    public ITCData.Recv_Bs_Data m_pRecvBSData = null;
    public CConnBS m_pConnBS = null;
    public int m_iSocketWaitCount = 0;
    /**
     * A value of 0 means no base station address is known, and SendToBSByModule refuses to send.
     */
    public long m_dwBS_IP; // IP
    public int m_nRecvStep;
    public boolean m_bIsBusyMacro;
    public boolean m_bSendBtnStat;
    public boolean m_bIsBusyMacro_Remote;
    private final ReentrantLock mLockMacro;
    /**
     * Uptime in ms at which each flag was last set. 0 means not set, and the one-minute checks are
     * skipped.
     */
    private long mLastMacroEnableUptimeBusy;
    private long mLastMacroEnableUptimeBusyRemote;
    private long mLastMacroEnableUptimeSendBtnState;
    private long mLastMacroEnableUptimeSceneAction;
    private long mLastMacroEnableUptimeIsRequest;
    /**
     * Stack of the caller that set each flag, kept so a flag held for a long time can be traced.
     */
    private StackTraceElement[] mLastMacroTraceBusy;
    private StackTraceElement[] mLastMacroTraceBusyRemote;
    private StackTraceElement[] mLastMacroTraceSendBtnState;
    private StackTraceElement[] mLastMacroTraceSceneAction;
    private StackTraceElement[] mLastMacroTraceIsRequest;
    /**
     * Uptime in ms of the last MCS trace report for each flag, used for the ten-minute throttle.
     */
    private long mLastSendToMcsUptimeBusy;
    private long mLastSendToMcsUptimeBusyRemote;
    private long mLastSendToMcsUptimeSendBtnState;
    private long mLastSendToMcsUptimeSceneAction;
    private long mLastSendToMcsUptimeIsRequest;

    /**
     * Changes one busy flag under mLockMacro. Only a false-to-true change records the uptime and
     * the caller's stack, so enabling a flag that is already set keeps the first timestamp. Only a
     * true-to-false change reports and clears the tracking state.
     */
    public void setFlagMacro(FlagMacro flag, boolean enable) {
        mLockMacro.lock();
        try {
            long uptime = 0;
            if (flag == FlagMacro.BUSY_MACRO) {
                if (enable && !m_bIsBusyMacro) {
                    mLastMacroEnableUptimeBusy = SystemClock.uptimeMillis();
                    mLastMacroTraceBusy = Thread.currentThread().getStackTrace();
                } else if (!enable && m_bIsBusyMacro) {
                    if (mLastMacroEnableUptimeBusy > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusy;

                        // A flag that stayed set for at least 60 * 1000 ms (one minute) is
                        // reported to MCS when it is finally cleared.
                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable busy. diffUptime: " + uptime);
                        }
                    }

                    // Clearing the send time as well means that, if the flag is set again later,
                    // IsWorkMacro can report it again without waiting out the ten-minute throttle.
                    mLastMacroEnableUptimeBusy = 0;
                    mLastMacroTraceBusy = null;
                    mLastSendToMcsUptimeBusy = 0;
                }

                m_bIsBusyMacro = enable;
            } else if (flag == FlagMacro.BUSY_MACRO_REMOTE) {
                if (enable && !m_bIsBusyMacro_Remote) {
                    mLastMacroEnableUptimeBusyRemote = SystemClock.uptimeMillis();
                    mLastMacroTraceBusyRemote = Thread.currentThread().getStackTrace();
                } else if (!enable && m_bIsBusyMacro_Remote) {
                    if (mLastMacroEnableUptimeBusyRemote > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusyRemote;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable busyRemote. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeBusyRemote = 0;
                    mLastMacroTraceBusyRemote = null;
                    mLastSendToMcsUptimeBusyRemote = 0;
                }

                m_bIsBusyMacro_Remote = enable;
            } else if (flag == FlagMacro.SEND_BTN_STATE) {
                if (enable && !m_bSendBtnStat) {
                    mLastMacroEnableUptimeSendBtnState = SystemClock.uptimeMillis();
                    mLastMacroTraceSendBtnState = Thread.currentThread().getStackTrace();
                } else if (!enable && m_bSendBtnStat) {
                    if (mLastMacroEnableUptimeSendBtnState > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSendBtnState;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable sendBtnState. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeSendBtnState = 0;
                    mLastMacroTraceSendBtnState = null;
                    mLastSendToMcsUptimeSendBtnState = 0;
                }

                m_bSendBtnStat = enable;
            } else if (flag == FlagMacro.SCENE_ACTION) {
                if (enable && !isSceneAction) {
                    mLastMacroEnableUptimeSceneAction = SystemClock.uptimeMillis();
                    mLastMacroTraceSceneAction = Thread.currentThread().getStackTrace();
                } else if (!enable && isSceneAction) {
                    if (mLastMacroEnableUptimeSceneAction > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSceneAction;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable sceneAction. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeSceneAction = 0;
                    mLastMacroTraceSceneAction = null;
                    mLastSendToMcsUptimeSceneAction = 0;
                }

                isSceneAction = enable;
            } else if (flag == FlagMacro.IS_REQUEST) {
                // The IS_REQUEST state lives in NetworkManager rather than in this class, so both
                // the transition check and the final write go through NetworkManager.
                if (enable && !NetworkManager.getInstance().isRequest()) {
                    mLastMacroEnableUptimeIsRequest = SystemClock.uptimeMillis();
                    mLastMacroTraceIsRequest = Thread.currentThread().getStackTrace();
                } else if (!enable && NetworkManager.getInstance().isRequest()) {
                    if (mLastMacroEnableUptimeIsRequest > 0) {
                        uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeIsRequest;

                        if (uptime >= 60 * 1000) {
                            log.sendToMCSMust("MacroFlag disable isRequest. diffUptime: " + uptime);
                        }
                    }

                    mLastMacroEnableUptimeIsRequest = 0;
                    mLastMacroTraceIsRequest = null;
                    mLastSendToMcsUptimeIsRequest = 0;
                }

                NetworkManager.getInstance().setIsRequest(enable);
            }
        } finally {
            mLockMacro.unlock();
        }
    }

    /**
     * Returns true if any macro flag is set or MainModule.IS_INITIALIZING_MAIN is true. Callers
     * use this to hold back or refuse sends. Each flag that has been set for at least one minute
     * is logged at debug level on every call.
     */
    public boolean IsWorkMacro() {
        boolean isBusy = false;
        mLockMacro.lock();
        try {
            if (m_bIsBusyMacro
                    || m_bIsBusyMacro_Remote
                    || m_bSendBtnStat
                    || isSceneAction
                    || NetworkManager.getInstance().isRequest()
                    || MainModule.IS_INITIALIZING_MAIN
            ) {
                isBusy = true;
            }

            if (isBusy) {
                log.v("[IsWorkMacro] m_bIsBusyMacro: " + m_bIsBusyMacro
                        + ", m_bIsBusyMacro_Remote: " + m_bIsBusyMacro_Remote
                        + ", m_bSendBtnStat:" + m_bSendBtnStat
                        + ", isSceneAction: " + isSceneAction
                        + ", isRequest: " + NetworkManager.getInstance().isRequest()
                        + ", isInitMain: " + MainModule.IS_INITIALIZING_MAIN);

                if (m_bIsBusyMacro
                        && mLastMacroEnableUptimeBusy > 0
                        && mLastMacroTraceBusy != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusy;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] busy diff: " + uptime);

                        // Sending the recorded stack trace to MCS is throttled to once per 600 *
                        // 1000 ms (ten minutes) for each flag. mLastSendToMcsUptimeBusy stays 0
                        // until the first report.
                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeBusy >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceBusy) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            // Removes the trailing newline left by the last appended element.
                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] busy diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeBusy = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (m_bIsBusyMacro_Remote
                        && mLastMacroEnableUptimeBusyRemote > 0
                        && mLastMacroTraceBusyRemote != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeBusyRemote;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] busyRemote diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeBusyRemote >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceBusyRemote) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] busyRemote diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeBusyRemote = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (m_bSendBtnStat
                        && mLastMacroEnableUptimeSendBtnState > 0
                        && mLastMacroTraceSendBtnState != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSendBtnState;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] sendBtnState diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeSendBtnState >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceSendBtnState) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] sendBtnState diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeSendBtnState = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (isSceneAction
                        && mLastMacroEnableUptimeSceneAction > 0
                        && mLastMacroTraceSceneAction != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeSceneAction;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] isSceneAction diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeSceneAction >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceSceneAction) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] isSceneAction diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeSceneAction = SystemClock.uptimeMillis();
                        }
                    }
                }

                if (NetworkManager.getInstance().isRequest()
                        && mLastMacroEnableUptimeIsRequest > 0
                        && mLastMacroTraceIsRequest != null) {
                    long uptime = SystemClock.uptimeMillis() - mLastMacroEnableUptimeIsRequest;

                    if (uptime >= 60 * 1000) {
                        log.d("[IsWorkMacro] isRequest diff: " + uptime);

                        if (SystemClock.uptimeMillis() - mLastSendToMcsUptimeIsRequest >= 600 * 1000) {
                            StringBuilder trace = new StringBuilder();
                            for (StackTraceElement traceElement: mLastMacroTraceIsRequest) {
                                trace.append(traceElement.toString()).append("\n");
                            }

                            trace.deleteCharAt(trace.length() - 1);
                            log.sendToMCSMust("[IsWorkMacro] isRequest diff: " + uptime + ", trace: " + trace);
                            mLastSendToMcsUptimeIsRequest = SystemClock.uptimeMillis();
                        }
                    }
                }
            }
        } finally {
            mLockMacro.unlock();
        }

        return isBusy;
    }

    /**
     * Reads isSceneAction without taking mLockMacro. m_bSendBtnStat is only logged and does not
     * affect the result.
     */
    public boolean IsWorkScene() {
        log.debug("[IsWorkScene] isSceneAction : " + isSceneAction);
        log.debug("[IsWorkScene] m_bSendBtnStat : " + m_bSendBtnStat);

        return isSceneAction;
    }

    /**
     * Sends the model ID as a 4-byte payload with command 2223 and waits up to 20000 for an
     * acknowledgement. Returns true only when SendToBS returns 1.
     */
    boolean SendPowerCommand() {
        log.print("[SendPowerCommand]-Start");

        int nModelID = mDBParser.getModelID();
        log.print("[SendPowerCommand]-ModelID=" + nModelID);

        int nRetSend = -1;
        boolean APIResult = true;

        byte[] sendBuf = DBParser.IntToByte(nModelID);

        nRetSend = SendToBS(2223, sendBuf, 4, true, 20000);

        if (1 != nRetSend) {
            log.print("[SendPowerCommand]-Send Fail");
            APIResult = false;
        }

        log.print("[SendPowerCommand]-End");
        return APIResult;
    }

    /**
     * Same payload and wait as SendPowerCommand, but with command 2222.
     */
    boolean SendRoomCommand() {
        log.print("[SendRoomCommand]-Start");

        int nModelID = mDBParser.getModelID();
        log.print("[SendRoomCommand]-ModelID=" + nModelID);

        int nRetSend = -1;
        boolean APIResult = true;

        byte[] sendBuf = DBParser.IntToByte(nModelID);

        nRetSend = SendToBS(2222, sendBuf, 4, true, 20000);

        if (1 != nRetSend) {
            log.print("[SendRoomCommand]-Send Fail");
            APIResult = false;
        }

        log.print("[SendRoomCommand]-End");
        return APIResult;
    }

    /**
     * Payload is 8 bytes: popup ID at offset 0 and function index at offset 4. A failed send is
     * retried once, and false is returned only if both attempts fail.
     */
    public boolean SendCameraPopupAction(int nPopupID, int nFncIndex) {
        log.print("[IPCam CameraPopupAction]-Start");

        int nLength = 8; // The size of popup essential data : 32bit * 2

        byte[] sendBuf = new byte[nLength];

        log.print("[IPCam CameraPopupAction]-popupID=" + nPopupID);
        log.print("[IPCam CameraPopupAction]-fncIndex=" + nFncIndex);

        System.arraycopy(DBParser.IntToByte(nPopupID), 0, sendBuf, 0, 4);
        System.arraycopy(DBParser.IntToByte(nFncIndex), 0, sendBuf, 4, 4);

        int nRetSend = -1;
        boolean APIResult = true;

        nRetSend = SendToBS(4502, sendBuf, sendBuf.length, true, 3000);

        if (1 != nRetSend) {
            log.print("[IPCam CameraPopupAction]-Send Fail");

            nRetSend = SendToBS(4502, sendBuf, sendBuf.length, true, 3000);

            log.print("[IPCam CameraPopupAction]-retry Send done");

            if (1 != nRetSend) {
                log.print("[IPCam CameraPopupAction]-Send Fail too.");
                APIResult = false;
            }
        }

        log.print("[IPCam CameraPopupAction]-End");

        return APIResult;
    }

    /**
     * Sends the camera ID as a 4-byte payload with command 4503. Like SendCameraPopupAction, it
     * retries once before returning false.
     */
    public boolean sendCameraPopupSetClose(int cameraId) {
        log.print("[IPCam CameraPopupClose]-Start");

        int nLength = 4;

        byte[] sendBuf = new byte[nLength];

        log.print("[IPCam CameraPopupClose]-cameraId=" + cameraId);

        System.arraycopy(DBParser.IntToByte(cameraId), 0, sendBuf, 0, 4);

        int nRetSend = -1;
        boolean APIResult = true;

        nRetSend = SendToBS(4503, sendBuf, sendBuf.length, true, 3000);

        if (1 != nRetSend) {
            log.print("[IPCam CameraPopupClose]-Send Fail");

            nRetSend = SendToBS(4503, sendBuf, sendBuf.length, true, 3000);

            log.print("[IPCam CameraPopupClose]-retry Send done");

            if (1 != nRetSend) {
                log.print("[IPCam CameraPopupClose]-Send Fail too.");
                APIResult = false;
            }
        }

        log.print("[IPCam CameraPopupClose]-End");

        return APIResult;
    }

    // to send data to Base Station with sending parameters
    public int SendToBSByModule(ITCData.Send_Bs_Data pSnd, ITCData.Recv_Bs_Data pRcv) {
        int nRet = -1;
        log.print("[SendToBSByModule] called");

        if (0 == m_dwBS_IP)
            return -1;

        // Resets m_nRecvStep before sending, so the wait loop below only ends once it reaches 2
        // again after this send.
        m_nRecvStep = 0;
        int nRetSend = -1;

        if (true == IsWorkMacro()) {
            // Command 102 is refused at once while a macro is busy, instead of waiting like the
            // other commands.
            if (pSnd.nCmd == 102)
                return -1;

            log.print("[SendToBSByModule]-Already Working Macro");

            int nWaitCnt = 0;

            // Polls every 90 ms and gives up when nWaitCnt exceeds 10. That is 11 sleeps, about
            // 990 ms, before the recheck below.
            do {
                if (true == IsWorkMacro()) {
                    try {
                        Thread.sleep(90);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    nWaitCnt++;
                    if (10 < nWaitCnt)
                        break;
                } else
                    break;
            } while (true);
        }

        // The macro may still be busy after the wait, or it may have become busy again. In either
        // case the send is refused with -1.
        if (true == IsWorkMacro()) {
            return -1;
        }

        log.print("[SendToBSByModule] SendToBS nCmd : " + pSnd.nCmd + " WaitTime:" + pSnd.nWaitTime);

        nRetSend = SendToBS(pSnd.nCmd, pSnd.byData, pSnd.nDataLen, pSnd.bWaitAck, pSnd.nWaitTime);
        // SendToBS returns 1 on success. Any other positive result closes the connection. A result
        // of zero or below returns without closing.
        if (1 != nRetSend) {
            if (nRetSend > 0) {
                log.print("[SendToBSByModule] CloseBS()");
                CloseBS();
            }

            log.print("[SendToBSByModule] SendToBS FAIL");
            return -1;
        }

        nRet = 1;

        log.print("[SendToBSByModule] SendToBS Wait for return. m_nRecvStep = " + m_nRecvStep);

        int nWaitCount = 0;

        // Sleeps 10 ms per pass. After nWaitCount passes 100 (about 1010 ms) the call returns -2
        // and closes the connection.
        while (2 != m_nRecvStep) {

            if (100 < nWaitCount) {
                nRet = -2;

                if (nRetSend <= 0) {
                    return nRet;
                }

                try {
                    log.print("[SendToBSByModule] CloseBS() nRetSend:" + nRetSend);
                    CloseBS();
                    return nRet;
                } catch (Exception e) {
                    log.e("[SendToBSByModule] Exception Message : " + e.getMessage());
                    e.printStackTrace();
                }

                continue;
            }

            try {
                Thread.sleep(10);
                nWaitCount++;
            } catch (Exception e) {
                log.e("[SendToBSByModule] Exception Message : " + e.getMessage());
                e.printStackTrace();
            }
        }

        // return data information
        pRcv.nCmd = m_pRecvBSData.nCmd;
        pRcv.nDataLen = m_pRecvBSData.nDataLen;
        if (m_pRecvBSData.byData != null) {
            // The buffer is only replaced when it is shorter than the received one. If
            // m_pRecvBSData.byData is null, nCmd and nDataLen are still copied but pRcv.byData is
            // left unchanged.
            if (pRcv.byData.length < m_pRecvBSData.byData.length) {
                pRcv.byData = new byte[m_pRecvBSData.nDataLen];
            }

            pRcv.nDataLen = m_pRecvBSData.nDataLen;
            System.arraycopy(m_pRecvBSData.byData, 0, pRcv.byData, 0, pRcv.nDataLen);
        }

        return nRet;
    }

    // to send data to Base Station with sending parameters
    public int SendToBSByModule_Action(ITCData.Send_Bs_Data pSnd) {
        // Fire-and-forget send: nothing here waits for m_nRecvStep or copies a response back.
        log.print("[SendToBSByModule_Action]" + "IsWorkMacro();");
        int nRet = -1;
        boolean IsWork = IsWorkMacro();

        if (true == IsWork) {
            log.print("[SendToBSByModule_Action]-Already Working Macro");
            return -1;
        }

        // The remote busy flag is set before sending so that other callers see IsWorkMacro as
        // true. After a successful send this method leaves the flag set.
        setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, true);
        log.print("[SendToBSByModule_Action]" + "m_bIsBusyMacro_Remote = true");

        nRet = SendToBS(pSnd.nCmd, pSnd.byData, pSnd.nDataLen, pSnd.bWaitAck, pSnd.nWaitTime);
        // On failure this clears the scene flag, the remote busy flag and m_bLoadingRoomlist, so
        // later sends are not blocked.
        if (1 != nRet) {
            log.print("[SendToBSByModule_Action]-Send To BS Fail");
            setFlagMacro(FlagMacro.SCENE_ACTION, false);
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
            m_bLoadingRoomlist = false;

            if (nRet > 0) {
                log.print("[SendToBSByModule_Action]" + " CloseBS()");
                CloseBS();
            }

            nRet = -1;
        }

        log.print(String.format("[SendToBSByModule_Action]-End. ret=%d", nRet));

        return nRet;
    }

    /**
     * Returns true once no socket waits are pending and m_pConnBS reports it is not connected.
     * Otherwise it keeps closing the connection and retries. It runs for at most nWaitMax / 100
     * passes of 90 ms each. For example, nWaitMax 3000 gives 30 passes, about 2.7 s. Any nWaitMax
     * below 100 gives a single pass.
     */
    public boolean WaitSendToBS(int nWaitMax) {
        int nWaitCount = 0;

        log.print("[WaitSendToBS]" + " m_iSocketWaitCount : " + m_iSocketWaitCount);

        while (true) {
            if (0 >= m_iSocketWaitCount && 0 >= m_pConnBS.m_bConnected.intValue()) {
                return true;
            }

            // CloseBS runs on the first pass and then on every tenth pass, not on every pass.
            if ((1 == ++nWaitCount) || (0 == nWaitCount % 10)) {
                CloseBS();
            }

            DBParser.ThreadSleep(90);

            if (nWaitCount >= nWaitMax / 100) {
                break;
            }
        }

        return false;
    }

    /**
     * Passes null as the extra last argument of the full overload.
     */
    public int SendToBS(int nCmd, byte[] _pBuf, int nDataSize, boolean bWaitAck, int nWaitTime) {
        return SendToBS(nCmd, _pBuf, nDataSize, bWaitAck, nWaitTime, null);
    }
}
