/*
 * Drives intercom signalling. It owns a SignalServer for incoming signal connections, a map of
 * outgoing SignalClient connections keyed by address, and a one-second timer that acts on the
 * current SignalState. Callers move the state with setSignalState. The timer then makes keep-alive
 * calls to the current call's ip in CALL_REQ_READY and ACTIVE, and counts ticks in CALL_REQ and
 * END_REQ so it can tell the listener when those states last too long. call opens a fresh client
 * connection, swaps it into the map and sends the request message. The disconnect counter is reset
 * on entering ACTIVE and advanced by isTimeoutDisconnectCounter.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import com.bratevo.tcandroid.module.intercom.signal.client.SignalClient;
import com.bratevo.tcandroid.module.intercom.signal.server.SignalServer;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class SignalManager {

    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private SignalListener signalListener;
    private IntercomAdminSetting intercomAdminSetting;
    private SignalServer signalServer;
    private ConcurrentHashMap<String, SignalClient> signalClientMap;
    /**
     * Volatile because the timer thread reads it while other threads change it through
     * setSignalState.
     */
    private volatile SignalState signalState = SignalState.IDLE;
    private IntercomManager intercomManager = IntercomManager.getInstance();

    /**
     * One-thread scheduler, so timer ticks never overlap. callRequestCounter and endRequestCounter
     * are changed only inside its runnable.
     */
    private ScheduledExecutorService m_timer;
    /**
     * Counts isTimeoutDisconnectCounter calls since the last reset.
     */
    private int disconnectCounter = 0;
    private int callRequestCounter = 0;
    private int endRequestCounter = 0;

    public enum SignalState {
        IDLE, CALL_REQ, CALL_REQ_READY, ACTIVE, END_REQ, END_REQ_READY;
    }

    public SignalManager(SignalListener signalListener, IntercomAdminSetting intercomAdminSetting) {
        this.signalListener = signalListener;
        this.intercomAdminSetting = intercomAdminSetting;

        this.signalServer = new SignalServer(signalListener, intercomAdminSetting);
        this.signalClientMap = new ConcurrentHashMap<String, SignalClient>();

        m_timer = Executors.newScheduledThreadPool(1);
        Runnable runnable_sendHeartBeat = new Runnable() {
            @Override
            public void run() {
                log.d("signalState: " + signalState);

                switch (signalState) {
                    case IDLE:
                        callRequestCounter = 0;
                        endRequestCounter = 0;
                        break;
                    case CALL_REQ:
                        log.print("CALL_REQ callRequestCounter: " + callRequestCounter);
                        endRequestCounter = 0;
                        // The post-increment compares the old value. Ticks one to 24 see zero to
                        // 23. The 25th consecutive CALL_REQ tick, about 25 seconds in, sees 24,
                        // fires signalEndReqCall and restarts the count.
                        if (callRequestCounter++ > 23) {
                            callRequestCounter = 0;
                            signalListener.signalEndReqCall();
                        }
                        break;
                    case CALL_REQ_READY:
                        callRequestCounter = 0;
                        endRequestCounter = 0;
                        // Each keep-alive is a full call(), so every tick opens a new connection
                        // that replaces the previous client for that ip.
                        reqSignalKeepAlive(1010);
                        break;
                    case ACTIVE:
                        callRequestCounter = 0;
                        endRequestCounter = 0;
                        reqSignalKeepAlive(1008);
                        log.print("reqSignalKeepAlive()");
                        break;
                    case END_REQ:
                        callRequestCounter = 0;
                        // The old value exceeds 3 on the fifth consecutive END_REQ tick, about
                        // five seconds in. That tick reports signalEndReqEnd and restarts the
                        // count.
                        if (endRequestCounter++ > 3) {
                            endRequestCounter = 0;
                            signalListener.signalEndReqEnd();
                        }
                        break;
                    // Reached only by END_REQ_READY, which just clears both counters.
                    default:
                        callRequestCounter = 0;
                        endRequestCounter = 0;
                        break;
                }
            }
        };
        log.print("signal request handler brfore timer: ");
        // The first tick runs at once, then one runs every 1000 ms at a fixed rate.
        m_timer.scheduleAtFixedRate(runnable_sendHeartBeat, 0, 1 * 1000, TimeUnit.MILLISECONDS);
    }

    public void setSignalState(SignalState signalState) {
        // The counter is reset before the new state becomes visible to the timer thread.
        if (signalState == SignalState.ACTIVE) {
            resetDisconnectCounter();
        }
        this.signalState = signalState;
    }

    public SignalState getSignalState() {
        return this.signalState;
    }

    public SignalServer getSignalServer() {
        return this.signalServer;
    }

    public void startSignalReceiver(Socket socket) throws IOException {
        this.signalServer.startSignalReceiver(socket);
    }

    public void stopSignalServer() {
        this.signalServer.stopSignalServer();
    }

    public int sendMessage(Socket socket, int state) {
        return this.signalServer.sendMessage(socket, state);
    }

    public int sendMessage(Socket socket, int state, IntercomManager.MyThreadListener myThreadListener) {
        return this.signalServer.sendMessage(socket, state, myThreadListener);
    }

    public void stopSignalReceiver() {
        this.signalServer.stopSignalReceiver();
    }

    public void putSignalClient(String ip, SignalClient client) {
        this.signalClientMap.put(ip, client);
    }

    public ConcurrentHashMap<String, SignalClient> getSignalClientMap() {
        return this.signalClientMap;
    }

    public SignalClient getSignalClient(String ip) {
        return this.signalClientMap.get(ip);
    }

    public void removeSignalClient() {
        int signalClientSize = this.signalClientMap.size();
        if (signalClientSize > 0) {
            // 연결을 해제한다.
            String[] keyArray = (String[]) this.signalClientMap.keySet().toArray(new String[0]);
            for (int i = 0; i < keyArray.length; i++) {
                removeSignalClient(keyArray[i]);
            }
        }
    }

    /**
     * A failed disconnect is only logged, and the entry is still removed.
     */
    public void removeSignalClient(String macAddress) {
        SignalClient signalClient = this.signalClientMap.get(macAddress);
        if (signalClient != null) {
            try {
                signalClient.disconnect();
            } catch (IOException e) {
                log.printStackTrace(e);
            }
            this.signalClientMap.remove(macAddress);
        }
    }

    public void setReadTimeout(String macAddress, int readtimeout) {
        SignalClient signalClient = getSignalClient(macAddress);
        if (signalClient == null) {
            return;
        }
        signalClient.setReadTimeout(readtimeout);
    }

    /**
     * Returns -1 only when the request throws IOException. A JSON error, or having no client for
     * the ip, still returns 0.
     */
    public int requestMessage(String ip, int mode) {
        SignalClient signalClient = getSignalClient(ip);
        if (signalClient != null) {
            try {
                signalClient.requestMessage(mode);
            } catch (JSONException e) {
                log.printStackTrace(e);
            } catch (IOException e) {
                log.printStackTrace(e);
                return -1;
            }
        }
        return 0;
    }

    public int call(final String ip, final int mode) {
        return call(ip, mode, -1);
    }

    /**
     * A negative connectionTimeout uses connect without a timeout; call(ip, mode) passes -1.
     * Returns -1 for a null ip or a failed connect. The client is stored only after connecting,
     * disconnecting and replacing any earlier entry for that ip.
     */
    public int call(String ip, int mode, int connectionTimeout) {
        if (ip == null) {
            return -1;
        }

        /** connect to signal server */
        SignalClient signalClient = new SignalClient();
        // The listener is attached before connecting, so the client can report events from the
        // start.
        signalClient.setSignalListener(signalListener);
        try {
            signalListener.connecting(ip);
            if (connectionTimeout >= 0) {
                signalClient.connect(ip, this.intercomAdminSetting.getSignalServerPort(),
                        connectionTimeout);
            } else {
                signalClient.connect(ip, this.intercomAdminSetting.getSignalServerPort());
            }
            // The old client for this ip is disconnected only after the new connect succeeds, so a
            // failed connect leaves the earlier connection in place.
            removeSignalClient(ip);
            putSignalClient(ip, signalClient);
            signalListener.connected(ip, mode);
        } catch (IOException e) {
            log.printStackTrace(e);
            signalListener.signalClientSocketException(ip, e);
            return -1;
        }

        /** send request message to signal server */
        log.print("signalClient.requestMessage() mode: " + mode);
        try {
            // A failure here is only logged. The connected client stays in the map and 0 is still
            // returned.
            signalClient.requestMessage(mode);
        } catch (JSONException e) {
            log.printStackTrace(e);
        } catch (IOException e) {
            log.print("call() requestMessage() : Exception" + mode);
            log.printStackTrace(e);
        }

        return 0;
    }

    private void reqSignalKeepAlive(int mode) {
        // The target comes from IntercomManager's current call. A null ip means the tick does
        // nothing.
        String ip = this.intercomManager.getCallActionInfo().getIp();
        if (ip == null) {
            return;
        }
        call(ip, mode);
    }

    public void resetDisconnectCounter() {
        this.disconnectCounter = 0;
    }

    public boolean isTimeoutDisconnectCounter() {
        // Post-increment: after a reset, calls one to 61 see 0 to 60 and return false. The 62nd
        // call sees 61 and returns true, as does every later call until the next reset.
        if (disconnectCounter++ > 60) {
            return true;
        } else {
            return false;
        }
    }
}
