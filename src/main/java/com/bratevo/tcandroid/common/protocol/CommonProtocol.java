/*
 * Sends base-station commands through the NetworkManager singleton and runs the firmware version
 * exchange. requestBaseStationVersion keeps at most one version request outstanding in a static
 * field guarded by requestLock, and sends it with a listener that handles only callbacks whose
 * session id matches that request. A RESPONSE_VERSION reply is parsed into the core's
 * mBaseStationInfo and marks the version as received. When the session closes, the listener
 * unregisters the request and clears it so a later call can send again, and if no reply arrived it
 * sets the TIMER_CHECK_BS_VERSION timer on the core.
 */
package com.bratevo.tcandroid.common.protocol;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.network.NetworkListener;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;

// 무선기지국 관련 프로토콜
public class CommonProtocol {
    /**
     * Integer command codes carried in a request's cmd field; CommonRequest maps a code back to
     * its constant.
     */
    public enum Command {
        REQUEST_VERSION(4040),
        RESPONSE_VERSION(4041);

        int value;

        Command(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Names the version target; MAIN_FIRMWARE's string is also sent as the request payload.
     */
    public enum Version {
        MAIN_FIRMWARE("BS.exe"),
        OS("os");

        String value;

        Version(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final String TAG = "CommonProtocol";
    private static final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Serializes requestBaseStationVersion calls so two callers cannot both see a null request and
     * send twice.
     */
    private static final Object requestLock = new Object();
    /**
     * Non-null from the moment a version request is built until its session closes; a non-null
     * value makes new requests return early.
     */
    private static CommonRequest baseStationVersionRequest;
    /**
     * Set in onReceive and read in onCloseSession to choose whether the retry timer is set.
     */
    private static boolean isReceiveBaseStationVersion;

    public static void send(final CommonRequest request, NetworkListener listener) {
        log.print("send() CommonRequest cmd : " + request.getCommand().name());
        NetworkManager.getInstance().send(request, listener);
    }

    // 기지국 버전 요청
    public static void requestBaseStationVersion() {
        synchronized (requestLock) {
            log.d("requestBaseStationVersion");

            if (baseStationVersionRequest != null) {
                log.d("requestBaseStationVersion already.");
                return;
            }

            // Cleared before each new send so a true value from an earlier round cannot stop the
            // timer from being set for this one.
            isReceiveBaseStationVersion = false;

            baseStationVersionRequest = new CommonRequest();
            baseStationVersionRequest.setCommand(Command.REQUEST_VERSION);
            baseStationVersionRequest.setVersion(Version.MAIN_FIRMWARE);
            // The payload is the bytes of MAIN_FIRMWARE's string in the platform default charset.
            baseStationVersionRequest.setData(Version.MAIN_FIRMWARE.getValue().getBytes());

            send(baseStationVersionRequest, new NetworkListener() {
                @Override
                public void onSendComplete(String sessionId) {
                    if (sessionId == null) {
                        return;
                    }

                    if (sessionId.equals(baseStationVersionRequest.getSessionId())) {
                        log.d("requestBaseStationVersion send complete.");
                    }
                }

                @Override
                public void onReceive(String sessionId, ITCData.Recv_Bs_Data data) {
                    if (sessionId == null) {
                        return;
                    }

                    if (data == null) {
                        return;
                    }

                    if (sessionId.equals(baseStationVersionRequest.getSessionId())) {
                        log.d("requestBaseStationVersion receive. cmd : " + data.nCmd);

                        // Replies with any other command code are only logged and leave the
                        // received flag false, so closing the session still sets the timer.
                        if (data.nCmd == Command.RESPONSE_VERSION.getValue()) {
                            CommonParser.parseBaseStationVersion(data.byData,
                                    TCApp.getInstance().getTCCore().mBaseStationInfo);

                            isReceiveBaseStationVersion = true;
                        }
                    }
                }

                @Override
                public void onError(String sessionId) {
                    if (sessionId == null) {
                        return;
                    }

                    if (sessionId.equals(baseStationVersionRequest.getSessionId())) {
                        log.d("requestBaseStationVersion error.");
                    }
                }

                @Override
                public void onCloseSession(String sessionId) {
                    if (sessionId == null) {
                        return;
                    }

                    if (sessionId.equals(baseStationVersionRequest.getSessionId())) {
                        log.d("requestBaseStationVersion close session. isReceiveBaseStationVersion : " + isReceiveBaseStationVersion);
                        // Unregistering and clearing the field together let the next
                        // requestBaseStationVersion call start a fresh request.
                        NetworkManager.getInstance().unregisterListener(baseStationVersionRequest);
                        baseStationVersionRequest = null;

                        // 응답이 없을 경우 타이머를 통해 재 요청
                        if(!isReceiveBaseStationVersion){
                            TCApp.getInstance().getTCCore().SetTimer(ITCData.TimerType.TIMER_CHECK_BS_VERSION, 1000);
                        }
                    }
                }
            });

            return;
        }
    }
}
