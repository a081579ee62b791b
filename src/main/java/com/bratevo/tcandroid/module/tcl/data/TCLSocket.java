/*
 * Keeps a TCP link to a remote endpoint alive: it connects, exchanges framed command packets, and
 * reconnects whenever the link drops. A Connector thread retries the connect with growing sleeps
 * between attempts. Once connected it hands the shared socket to a Sender thread and a Receiver
 * thread. Each of those two reports start and stop through its own internal listener, and that
 * listener raises at most one onStart and one onStop to the outer listener per connection cycle.
 * After the last thread stops, a new connect cycle begins as long as start() is in effect and
 * reset() has not been called; network-up broadcasts and access-mode changes also force a
 * reconnect.
 */
package com.bratevo.tcandroid.module.tcl.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.network.OnAccessChangeListener;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TCLSocket {
    private final String TAG = TCLSocket.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private final int DEFAULT_PORT = 51530;
    private Socket mSocket;
    private Sender mSender;
    private Receiver mReceiver;
    private TCLSocketListener mSocketListener;
    private TCLSocketListener mSenderListener;
    private TCLSocketListener mReceiverListener;

    private Connector mConnector;
    /**
     * Back-off state shared by the Connector and resetBackOff(): mSleepTime is the next delay in
     * milliseconds, and mBackOffCount is how many attempts have been made since the last reset.
     */
    private int mSleepTime;
    private int mBackOffCount;
    private final int HEARTBEAT_INITIAL_DEALY = 0;
    /**
     * The heartbeat starts with no delay and then repeats every 10 000 ms once the session is
     * authorized and launched.
     */
    private final int HEARTBEAT_PERIOD = 10 * 1000;
    private ScheduledExecutorService mHeartbeatScheduler;
    /**
     * Set by start() and cleared by reset(). Every automatic restart path checks it, so after
     * reset() nothing reconnects on its own.
     */
    private boolean mIsTclModule = false;
    private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver mBroadcastReceiver;
    private boolean mIsRegister = false;
    /**
     * One-shot guards so the outer listener hears onStart and onStop once per connection cycle,
     * even though both the Sender and the Receiver report. startInternal() clears them for each
     * new cycle.
     */
    private boolean mIsStart = false;
    private boolean mIsStop = false;

    /**
     * mIsStart and mIsStop are read and set inside these locks. mSocket is guarded by
     * objectCloseSocket only inside closeSocket().
     */
    private final Object objectStart = new Object();
    private final Object objectStop = new Object();
    private final Object objectCloseSocket = new Object();

    /**
     * An access-mode change needs a new connection. If any worker is alive it is only stopped
     * here, and the last worker's onStop then restarts the link; if nothing is alive, the link is
     * started directly.
     */
    private OnAccessChangeListener mOnAccessChangeListener = new OnAccessChangeListener() {
        @Override
        public void onAccessChanged(boolean isOffSite) {
            log.d("onAccessChanged isOffSite : " + isOffSite);

            if (!isStop()) {
                stop();
            } else {
                if (mIsTclModule) {
                    startInternal();
                }
            }
        }
    };

    /**
     * Builds the internal listeners for the Sender and the Receiver, plus the connectivity
     * receiver. None of them is active until start() registers the receiver and the Connector
     * creates the threads.
     */
    TCLSocket() {
        log.setModule(TAG);
        mSenderListener = new TCLSocketListener() {
            @Override
            public void onSend(int size) {
            }

            @Override
            public void onReceive(Rui.RUI_CMD cmd, byte[] data) {
            }

            @Override
            public void onStart() {
                // The Sender starts before the Receiver exists, so its check usually fails here.
                // The Receiver's later onStart is then the one that sees both threads running and
                // notifies the outer listener.
                synchronized (objectStart) {
                    boolean running = isRun();

                    log.d("SenderListener.onStart() isRun : " + running);

                    if (running) {
                        log.d("SenderListener.onStart() mIsStart : " + mIsStart);
                        if (!mIsStart) {
                            mIsStart = true;
                            if (mSocketListener != null) {
                                mSocketListener.onStart();
                            }
                        }
                    }
                }
            }

            @Override
            public void onStop() {
                // Runs in the Sender's finally block. If the Connector or the Receiver is still
                // present, stop() closes them; the last worker to stop finds isStop() true, fires
                // the outer onStop once, and then calls startInternal() to reconnect when the
                // module is active.
                synchronized (objectStop) {
                    log.d("SenderListener.onStop()");
                    mSender = null;

                    if (!isStop()) {
                        log.d("SenderListener.onStop() is no stop.");
                        stop();
                    } else {
                        log.d("SenderListener.onStop() mIsStop : " + mIsStop);
                        if (!mIsStop) {
                            mIsStop = true;
                            if (mSocketListener != null) {
                                mSocketListener.onStop();
                            }
                        }

                        log.d("SenderListener.onStop() mIsTclModule : " + mIsTclModule);

                        if (mIsTclModule) {
                            startInternal();
                        }
                    }
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onConnect(String ip, int port) {
            }
        };

        mConnectivityManager = (ConnectivityManager) TCApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a CONNECTED state matters. The back-off is cleared first so that the woken
                // or new Connector tries again with no sleep.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    log.d("Network connected.");
                    resetBackOff();
                    synchronized (TCLSocket.this) {
                        log.d("Network Connector : " + mConnector + ", isTclModule : " + mIsTclModule);
                        // If a Connector exists, its current back-off sleep is cut short.
                        // Otherwise no connect cycle is pending, so one is started, provided the
                        // module is active.
                        if (mConnector != null) {
                            log.d("Network Connector state : " + mConnector.getState());
                            mConnector.wakeup();
                        } else if (mIsTclModule) {
                            startInternal();
                        }
                    }
                }
            }
        };

        // Mirrors the Sender's listener, and shares the same locks and flags so that the two
        // threads' notifications collapse into one.
        mReceiverListener = new TCLSocketListener() {
            @Override
            public void onSend(int size) {
            }

            @Override
            public void onReceive(Rui.RUI_CMD cmd, byte[] data) {
            }

            @Override
            public void onStart() {
                synchronized (objectStart) {
                    boolean running = isRun();
                    log.d("ReceiverListener.onStart() isRun : " + running);
                    if (running) {
                        log.d("ReceiverListener.onStart() mIsStart : " + mIsStart);
                        if (!mIsStart) {
                            mIsStart = true;
                            if (mSocketListener != null) {
                                mSocketListener.onStart();
                            }
                        }
                    }
                }
            }

            @Override
            public void onStop() {
                synchronized (objectStop) {
                    log.d("ReceiverListener.onStop()");
                    // Clearing the field before calling isStop() lets the second worker to stop
                    // see all three references null.
                    mReceiver = null;

                    if (!isStop()) {
                        log.d("ReceiverListener.onStop() is no stop.");
                        stop();
                    } else {
                        log.d("ReceiverListener.onStop() mIsStop : " + mIsStop);
                        if (!mIsStop) {
                            mIsStop = true;
                            if (mSocketListener != null) {
                                mSocketListener.onStop();
                            }
                        }
                        log.d("ReceiverListener.onStop() mIsTclModule : " + mIsTclModule);
                        if (mIsTclModule) {
                            startInternal();
                        }
                    }
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onConnect(String ip, int port) {
            }
        };
    }

    /**
     * The outer listener is read directly by every worker thread on each event; a null listener
     * simply suppresses the notifications.
     */
    void setSocketListener(TCLSocketListener listener) {
        mSocketListener = listener;
    }

    /**
     * The receiver is registered only once per start/reset pair. startInternal() does nothing if a
     * connect cycle or a socket already exists.
     */
    public void start() {
        mIsTclModule = true;

        if (!mIsRegister) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            TCApp.getInstance().registerReceiver(mBroadcastReceiver, intentFilter);
            mIsRegister = true;
        }

        TCApp.getInstance().getTCCore().addOnAccessChangeListener(mOnAccessChangeListener);
        startInternal();
    }

    /**
     * Starts a new connect cycle only when no Connector is running and no socket is open. Both
     * conditions matter: after a successful connect the Connector is gone but the socket remains,
     * and starting then would create a second link.
     */
    private synchronized void startInternal() {
        log.d("startInternal() Connector : " + mConnector + ", Socket : " + mSocket);
        if (mConnector == null && mSocket == null) {
            mIsStart = false;
            mIsStop = false;
            // Clearing these manager flags means Sender.send() drops everything except the two
            // handshake-phase commands until the new session is launched again.
            TCLManager.getInstance().setIsAuthorized(false);
            TCLManager.getInstance().setIsLaunched(false);

            mConnector = new Connector();
            mConnector.start();
        }
    }

    /**
     * Only asks each component to close. Their threads then report through onStop or through the
     * Connector's mIsClose checks, and those paths decide whether to restart.
     */
    private synchronized void stop() {
        log.d("stop()");
        if (mConnector != null) {
            mConnector.close();
        }
        if (mReceiver != null) {
            mReceiver.close();
        }
        if (mSender != null) {
            mSender.close();
        }
    }

    /**
     * Unregistering and clearing mIsTclModule come before stop(), so that the stop notifications
     * triggered by stop() do not restart the link.
     */
    public void reset() {
        log.d("reset()");

        if (mIsRegister) {
            TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);
            mIsRegister = false;
        }

        TCApp.getInstance().getTCCore().removeOnAccessChangeListener(mOnAccessChangeListener);

        mIsTclModule = false;
        resetBackOff();
        stop();
    }

    /**
     * Called on network-up and before every restart after a close, so the next attempt connects at
     * once instead of waiting out the old delay.
     */
    public void resetBackOff() {
        if (mSleepTime != 0 || mBackOffCount != 0) {
            log.d("resetBackOff()");
            mSleepTime = 0;
            mBackOffCount = 0;
        }
    }

    /**
     * True only while both worker threads have started and not yet terminated.
     */
    private boolean isRun() {
        if (mSender == null) {
            log.d("isRun() Sender is null");
        }
        if (mReceiver == null) {
            log.d("isRun() Receiver is null");
        }
        if (mSender != null && mSender.isRun() && mReceiver != null && mReceiver.isRun()) {
            return true;
        }
        return false;
    }

    /**
     * True only when no Connector, Sender or Receiver reference is left. This is the signal that a
     * connection cycle has fully ended.
     */
    private boolean isStop() {
        if (mConnector != null) {
            log.d("isStop() Connector : " + mConnector);
        } else {
            log.d("isStop() Connector is null.");
        }
        if (mSender != null) {
            log.d("isStop() Sender : " + mSender);
        } else {
            log.d("isStop() Sender is null.");
        }
        if (mReceiver != null) {
            log.d("isStop() Receiver : " + mReceiver);
        } else {
            log.d("isStop() Receiver is null.");
        }

        if (mConnector == null && mSender == null && mReceiver == null) {
            return true;
        }
        return false;
    }

    /**
     * Checks the first two bytes of a received frame for the fixed marker that begins the longer
     * header of the off-site format. The packet must hold at least two bytes.
     */
    private boolean isOffsiteHeader(byte[] packet) {
        if (packet[0] == (byte) 0xd3 && packet[1] == (byte) 0xe2) {
            return true;
        }
        return false;
    }

    public void send(byte[] data) {
        log.d("send()");
        // The field is read once, so the null check and the call use the same Sender even if the
        // Sender's onStop nulls the field in the meantime. Packets sent while no Sender exists are
        // dropped.
        Sender sender = mSender;
        if (sender == null) {
            log.d("send() Sender is null.");
            return;
        }
        sender.send(data);
    }

    /**
     * Creates one single-thread scheduler that sends a heartbeat at once and then every
     * HEARTBEAT_PERIOD. Heartbeats go through send(), so they are queued like any other packet and
     * are dropped while no Sender exists.
     */
    private void startHeartbeatScheduler() {
        log.d("startHeartbeatScheduler mHeartbeatScheduler : " + mHeartbeatScheduler);
        if (mHeartbeatScheduler == null) {
            mHeartbeatScheduler = Executors.newScheduledThreadPool(1);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    byte[] heartbeat = TCLManager.getInstance().generateHeartbeatPacket();
                    send(heartbeat);
                }
            };
            mHeartbeatScheduler.scheduleAtFixedRate(task, HEARTBEAT_INITIAL_DEALY, HEARTBEAT_PERIOD, TimeUnit.MILLISECONDS);
            log.d("startHeartbeatScheduler start");
        } else {
            byte[] heartbeat = TCLManager.getInstance().generateHeartbeatPacket();
            send(heartbeat);
        }
    }

    private void stopHeartbeatScheduler() {
        log.d("stopHeartbeatScheduler mHeartbeatScheduler : " + mHeartbeatScheduler);
        // Called from the Sender's finally block, so heartbeats stop with the connection. A later
        // launched session creates a fresh scheduler.
        if (mHeartbeatScheduler != null) {
            mHeartbeatScheduler.shutdown();
            mHeartbeatScheduler = null;
            log.d("stopHeartbeatScheduler stop");
        }
    }

    private boolean isHeartbeatScheduler() {
        if (mHeartbeatScheduler != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs connect attempts until one succeeds or close() is called. It then starts the two
     * workers and exits, clearing mConnector so that startInternal() is allowed again later.
     */
    class Connector extends Thread {
        private Logger log = new Logger(TAG + "." + Connector.class.getSimpleName(), Logger.Levels.DEBUG);
        private final int CONNECT_TIMEOUT = 5000;
        private boolean mIsLoop = true;
        private boolean mIsClose = false;
        /**
         * Base back-off delay in milliseconds.
         */
        private final int DEFAULT = 300;

        private Connector() {
            setName(TAG + "." + Connector.class.getSimpleName());
        }

        @Override
        public void run() {
            InetSocketAddress socketAddress;
            String ip;
            int port;
            boolean isConnect;

            while (mIsLoop) {
                try {
                    // The first pass after a reset has mSleepTime 0, so it tries immediately. An
                    // interrupt from wakeup() or close() ends the sleep early through the catch
                    // below.
                    if (mSleepTime > 0) {
                        log.d("run() sleep: " + mSleepTime + ", count: " + mBackOffCount);
                        sleep(mSleepTime);
                    } else {
                        mSleepTime = 0;
                    }

                    // Exponential back-off with a small extra delay, capped at five minutes
                    mSleepTime = (int) (DEFAULT * Math.pow(2, Math.min(mBackOffCount++, 10)));
                    // Worked values: a count of 0 gives 300+75=375 ms, 1 gives 600+150=750, 3
                    // gives 2400+600=3000, and 6 gives 19200+2500=21700 because the extra delay
                    // stops growing at 2500. From a count of 10 upward, 307200+2500=309700, which
                    // the next check cuts to 300000.
                    mSleepTime += Math.min(mSleepTime / 4, 2500);

                    if (mSleepTime > 300 * 1000) {
                        mSleepTime = 300 * 1000;
                    }

                    // Keeps the post-incremented counter from wrapping negative; values above 10
                    // already give the largest delay.
                    if (mBackOffCount == Integer.MAX_VALUE || mBackOffCount < 0) {
                        mBackOffCount = 0;
                    }
                } catch (InterruptedException e) {
                    // An interrupt skips the delay computation, so the next pass reuses the
                    // previous mSleepTime and count unless resetBackOff() changed them.
                    log.printStackTrace(e);
                }

                // close() may have run during the sleep. In that case this Connector retires, and
                // if the module is still active it immediately starts a fresh one with no
                // back-off.
                synchronized (TCLSocket.this) {
                    if (mIsClose) {
                        log.d("run() is close 1.");
                        mConnector = null;

                        if (mIsTclModule) {
                            resetBackOff();
                            startInternal();
                        }
                        return;
                    }
                }

                // In off-site mode the address comes from the core's off-site IP and port. An
                // empty IP skips this attempt, and the loop sleeps again with a larger delay.
                if (TCApp.getInstance().getTCCore().m_bOffSite) {
                    ip = TCApp.getInstance().getTCCore().m_szOffSiteIP;
                    port = TCApp.getInstance().getTCCore().m_nOffSitePort;
                    if (ip == null || ip.isEmpty()) {
                        log.d("run() change offSiteIp : " + ip);
                        continue;
                    }
                    socketAddress = new InetSocketAddress(ip, port);
                } else {
                    // Otherwise the address is a 32-bit value from the core, passed through
                    // CConnProv.swap and turned into a host string, and the fixed DEFAULT_PORT is
                    // used. The values 0, 1 and 100 are skipped as unusable, which leads to
                    // another back-off pass.
                    int dwIp = (int) TCApp.getInstance().getTCCore().m_dwBS_IP;
                    if (dwIp == 0 || dwIp == 1 || dwIp == 100) {
                        log.d("run() change ip : " + DBParser.getIPAddress(dwIp));
                        continue;
                    }
                    dwIp = CConnProv.swap(dwIp);
                    ip = DBParser.getIPAddress(dwIp);
                    port = DEFAULT_PORT;
                    socketAddress = new InetSocketAddress(ip, port);
                }

                log.d("run() ip: " + socketAddress.getAddress().getHostAddress() + ", port: " + socketAddress.getPort());

                // Published in the shared field so that close() can abort a connect in progress
                // through closeSocket(), and so the workers can open their streams from it.
                mSocket = new Socket();

                try {
                    // A failed connect or a timeout after CONNECT_TIMEOUT only logs; the
                    // isConnected() check below decides what happens next.
                    mSocket.connect(socketAddress, CONNECT_TIMEOUT);
                } catch (IOException e) {
                    log.printStackTrace(e);
                }

                // Second close check, made after the blocking connect. A socket that close() left
                // half-open is closed and cleared before the restart.
                synchronized (TCLSocket.this) {
                    if (mIsClose) {
                        log.d("run() is close 2.");
                        closeSocket();
                        mConnector = null;

                        if (mIsTclModule) {
                            resetBackOff();
                            startInternal();
                        }
                        return;
                    }
                }

                isConnect = mSocket.isConnected();
                log.d("run() isConnected : " + isConnect);
                if (isConnect) {
                    if (mSocketListener != null) {
                        mSocketListener.onConnect(socketAddress.getAddress().getHostAddress(), socketAddress.getPort());
                    }
                    // The worker fields are assigned before the loop ends. The Connector still
                    // counts in isStop() until it clears mConnector at the end of run.
                    mSender = new Sender(mSenderListener);
                    mSender.start();
                    mReceiver = new Receiver(mReceiverListener);
                    mReceiver.start();

                    mIsLoop = false;
                } else {
                    if (mSocketListener != null) {
                        mSocketListener.onError();
                    }
                }
            }
            // Done under the outer lock so that it cannot interleave with startInternal() or the
            // network receiver's check of mConnector.
            synchronized (TCLSocket.this) {
                mConnector = null;
            }
        }

        /**
         * Order matters: the flags are set before the interrupt, so the woken loop sees mIsClose.
         * Closing the socket makes a pending connect() fail right away instead of waiting out the
         * timeout.
         */
        void close() {
            log.d("close()");
            mIsClose = true;
            mIsLoop = false;
            interrupt();
            closeSocket();
        }

        /**
         * Only shortens a back-off sleep. An interrupt that arrives while no sleep is in progress
         * stays pending, so the next sleep() throws at once.
         */
        void wakeup() {
            log.d("wakeup()");
            interrupt();
        }
    }

    /**
     * Drains a queue of outgoing packets and writes them to the socket. For an authorized session
     * it XOR-encodes each packet with the protocol pool first, and in off-site mode it wraps each
     * packet. It starts the heartbeat once the session is launched.
     */
    private class Sender extends Thread {
        private Logger log = new Logger(TAG + "." + Sender.class.getSimpleName(), Logger.Levels.DEBUG);

        private boolean mIsLoop = true;
        /**
         * Unbounded, so put() in send() does not block the caller.
         */
        private LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();
        private OutputStream mOutputStream = null;
        private TCLSocketListener mListener;

        private Sender(TCLSocketListener listener) {
            setName(TAG + "." + Sender.class.getSimpleName());
            mListener = listener;
        }

        @Override
        public void run() {
            log.d("run()");

            byte[] packet;
            byte[] pool;
            int i;
            byte[] commonHeaderByte;
            int length;
            // Reported before the stream is opened; the listener then checks whether both workers
            // are alive.
            mListener.onStart();
            try {
                mOutputStream = mSocket.getOutputStream();

                TCLManager manager = TCLManager.getInstance();

                while (mIsLoop && !isInterrupted()) {
                    // Blocks until a packet arrives. close() interrupts this wait.
                    packet = mQueue.take();

                    // Bytes 2 and 3 of the 6-byte command header hold the length, and it is
                    // reported to onSend. It is the header's value, not the number of bytes
                    // written.
                    commonHeaderByte = new byte[2];
                    for (i = 0; i < commonHeaderByte.length; i++) {
                        commonHeaderByte[i] = packet[i + 2];
                    }
                    length = DBParser.ByteToShort(commonHeaderByte);

                    // Only bytes after the header part are encoded, and a packet is skipped if the
                    // pool cannot cover it. Before launch the first 14 bytes stay plain; after
                    // launch the first 6 do. For example, a 20-byte launched packet XORs bytes
                    // 6..19 with pool[0..13].
                    if (manager.isAuthorized()) {
                        pool = manager.getProtocol().getPool();
                        if (pool == null) {
                            log.d("run() pool is null.");
                            continue;
                        }
                        if (manager.isLaunched()) {
                            if (pool.length < 6 || pool.length < packet.length - 6) {
                                log.d("run() isLaunched. pool length < 6 : " + pool.length);
                                continue;
                            }
                            for (i = 6; i < packet.length; i++) {
                                packet[i] = (byte) (packet[i] ^ pool[i - 6]);
                            }
                        } else {
                            if (pool.length < 14 || pool.length < packet.length - 14) {
                                log.d("run() isLaunched. pool length < 14 : " + pool.length);
                                continue;
                            }
                            for (i = 14; i < packet.length; i++) {
                                packet[i] = (byte) (packet[i] ^ pool[i - 14]);
                            }
                        }
                    }

                    // In off-site mode the whole packet is wrapped by COffSite.SetOffSiteData,
                    // addressed to the loopback host and DEFAULT_PORT, before it is written.
                    if (manager.isOffSite()) {
                        byte[] offsitePacket = COffSite.SetOffSiteData("127.0.0.1", DEFAULT_PORT, packet, packet.length);
                        mOutputStream.write(offsitePacket);
                    } else {
                        mOutputStream.write(packet);
                    }
                    mOutputStream.flush();

                    // The first packet written in an authorized session switches the manager to
                    // launched. Packets after it use the 6-byte offset, and other commands are
                    // allowed through send().
                    if (manager.isAuthorized() && !manager.isLaunched()) {
                        manager.setIsLaunched(true);
                    }

                    if (mSocketListener != null) {
                        mSocketListener.onSend(length);
                    }

                    // isHeartbeatScheduler() keeps this from creating more than one scheduler.
                    if (manager.isAuthorized() && manager.isLaunched() && !isHeartbeatScheduler()) {
                        startHeartbeatScheduler();
                    }
                }
            } catch (Exception e) {
                log.printStackTrace(e);
            } finally {
                // Any exit from the loop, whether by close, interrupt or a write error, tears down
                // the socket and the heartbeat before notifying the listener. That notification
                // can trigger a reconnect.
                try {
                    if (mOutputStream != null) {
                        mOutputStream.flush();
                        mOutputStream.close();
                        mOutputStream = null;
                    }
                } catch (IOException e) {
                    log.printStackTrace(e);
                }
                closeSocket();
                stopHeartbeatScheduler();
                mListener.onStop();
            }
        }

        /**
         * Reads the 6-byte command header from the packet's start, so a packet shorter than six
         * bytes throws here, in the caller's thread.
         */
        private void send(byte[] packet) {
            byte[] cmd = new byte[6];
            for (int i = 0; i < cmd.length; i++) {
                cmd[i] = packet[i];
            }
            TCLCommMap.CmdHeader cmdHeader = new TCLCommMap.CmdHeader(cmd);
            Rui.RUI_CMD enumCmd = Rui.RUI_CMD.convert1(cmdHeader.Cmd);
            log.d("send() cmd: " + enumCmd + "(" + cmdHeader.Cmd + ")");

            // Until launched, only handshake and launch commands may be sent
            if (!TCLManager.getInstance().isLaunched()) {
                // Dropped commands are only logged; the caller gets no signal.
                if (cmdHeader.Cmd != (short) Rui.RUI_CMD.CMD_Handshake.ordinal() &&
                        cmdHeader.Cmd != (short) Rui.RUI_CMD.CMD_Launch.ordinal()) {
                    log.d("send() No launched. Skip cmd: " + enumCmd + "(" + cmdHeader.Cmd + ")");
                    return;
                }
            }

            try {
                mQueue.put(packet);
            } catch (Exception e) {
                log.printStackTrace(e);
            }
        }

        /**
         * Interrupting frees a blocked take(), and closing the socket makes a blocked write fail,
         * so the loop ends either way.
         */
        private void close() {
            log.d("close() state : " + getState());
            mIsLoop = false;
            interrupt();
            closeSocket();
        }

        /**
         * Any state other than NEW or TERMINATED, including blocked or waiting, counts as running.
         */
        private boolean isRun() {
            log.d("isRun() state : " + getState());
            if (getState() != Thread.State.NEW && getState() != Thread.State.TERMINATED) {
                return true;
            }
            return false;
        }
    }

    /**
     * Reads frames from the socket and splits them into command packets. Each payload is
     * XOR-decoded for an authorized session, given to the outer listener and then to
     * TCLManager.parse().
     */
    private class Receiver extends Thread {
        private Logger log = new Logger(TAG + "." + Receiver.class.getSimpleName(), Logger.Levels.DEBUG);

        private boolean mIsLoop = true;
        private InputStream mInputStream = null;
        private TCLSocketListener mListener;

        private Receiver(TCLSocketListener listener) {
            setName(TAG + "." + Receiver.class.getSimpleName());
            mListener = listener;
        }

        @Override
        public void run() {
            log.d("run()");

            byte[] offsiteHeaderBuffer;
            byte[] offsiteHeaderTemp;
            int readLen;
            int offset;
            TCLOffsiteHeader tclOffsiteHeader;
            byte[] bufferPacket;
            int bufferPosition;
            TCLCommMap.CmdHeader tclCmdHeader;
            byte[] packet;
            byte[] temp;
            TCLManager tclManager;

            mListener.onStart();
            try {
                mInputStream = mSocket.getInputStream();

                // Every frame starts with two bytes. They decide whether the frame is an off-site
                // frame or a bare 6-byte command header.
                byte[] header = new byte[2];
                byte[] body;

                tclManager = TCLManager.getInstance();

                offsiteHeaderBuffer = new byte[COffSite.OFF_SITE_HEADER_LEN];
                packet = new byte[6];

                // Holds the incomplete tail of the previous off-site frame so that a command split
                // across two frames can be rejoined.
                bufferPacket = null;
                bufferPosition = 0;

                while (mIsLoop) {
                    offset = 0;
                    // Any end of stream or failed read returns from run(); the finally block then
                    // closes the socket and reports onStop.
                    while (offset < header.length) {
                        readLen = mInputStream.read(header, offset, header.length - offset);
                        if (readLen <= 0) {
                            log.d("run() 2byte readLen : " + readLen);
                            return;
                        }
                        offset += readLen;
                    }

                    // Off-site frame: the rest of the fixed-length off-site header is read, and
                    // its length field gives how many body bytes follow.
                    if (isOffsiteHeader(header)) {
                        System.arraycopy(header, 0, offsiteHeaderBuffer, 0, header.length);

                        offsiteHeaderTemp = new byte[COffSite.OFF_SITE_HEADER_LEN - header.length];

                        offset = 0;
                        while (offset < offsiteHeaderTemp.length) {
                            readLen = mInputStream.read(offsiteHeaderTemp, offset, offsiteHeaderTemp.length - offset);
                            if (readLen <= 0) {
                                log.d("run() 12byte readLen : " + readLen);
                                return;
                            }
                            offset += readLen;
                        }

                        System.arraycopy(offsiteHeaderTemp, 0, offsiteHeaderBuffer, header.length, offsiteHeaderTemp.length);

                        tclOffsiteHeader = tclManager.parseOffsiteHeader(offsiteHeaderBuffer);

                        if (tclOffsiteHeader.length < 0) {
                            log.d("run() invalid offsite length : " + tclOffsiteHeader.length);
                            return;
                        }

                        bufferPosition = 0;

                        // Prepend the incomplete data left over from the previous offsite packet
                        if (bufferPacket != null) {
                            // The body buffer is sized as leftover plus new bytes, and the read
                            // below starts after the leftover. For example, a 10-byte leftover and
                            // a frame length of 30 give a 40-byte body, filled from index 10.
                            bufferPosition = bufferPacket.length;

                            body = new byte[bufferPosition + tclOffsiteHeader.length];
                            System.arraycopy(bufferPacket, 0, body, 0, bufferPacket.length);
                            log.d(String.format("run() tempBuffer length(%d)", bufferPacket.length));

                            bufferPacket = null;
                        } else {
                            body = new byte[tclOffsiteHeader.length];
                        }

                        offset = bufferPosition;
                        while (offset < body.length) {
                            readLen = mInputStream.read(body, offset, body.length - offset);
                            if (readLen <= 0) {
                                log.d("run() offsite data readLen : " + readLen);
                                return;
                            }
                            offset += readLen;
                        }

                        bufferPosition = 0;
                        // Walks the body one command at a time. Each command is a 6-byte header
                        // whose Length counts the header plus the payload.
                        while (bufferPosition < body.length) {
                            // Fewer than six bytes left means not even a header remains; they are
                            // kept for the next frame.
                            if ((body.length - bufferPosition) < 6) {
                                log.d(String.format("run() offsite bufferLength(%d) - offset(%d) < %d", body.length, bufferPosition, 6));

                                temp = new byte[body.length - bufferPosition];
                                System.arraycopy(body, bufferPosition, temp, 0, temp.length);
                                bufferPacket = temp;
                                break;
                            }

                            System.arraycopy(body, bufferPosition, packet, 0, packet.length);

                            tclCmdHeader = new TCLCommMap.CmdHeader(packet);

                            Rui.RUI_CMD enumCmd = Rui.RUI_CMD.convert1(tclCmdHeader.Cmd);
                            log.d("run() tcl header cmd : " + enumCmd + "(" + tclCmdHeader.Cmd + ")");

                            bufferPosition += packet.length;

                            // A Length below 6 cannot hold its own header, so the stream is
                            // treated as broken and the thread ends.
                            if (tclCmdHeader.Length < 6) {
                                log.d("run() invalid tcl header length : " + tclCmdHeader.Length);
                                return;
                            }

                            // The header fits but the payload is cut off. The header and the
                            // partial payload are kept together. For example, with a 20-byte body,
                            // position 16 after a header of Length 12 needs 6 payload bytes but
                            // has 4, so 6+4=10 bytes are carried over.
                            if ((body.length - bufferPosition) < tclCmdHeader.Length - 6) {
                                log.d(String.format("run() bufferLength(%d) - offset(%d) < headerLength(%d) - %d", body.length, bufferPosition, tclCmdHeader.Length, 6));

                                temp = new byte[packet.length + (body.length - bufferPosition)];
                                System.arraycopy(packet, 0, temp, 0, packet.length);
                                System.arraycopy(body, bufferPosition, temp, packet.length, body.length - bufferPosition);

                                bufferPacket = temp;
                                break;
                            }

                            byte[] payload = new byte[tclCmdHeader.Length - 6];

                            System.arraycopy(body, bufferPosition, payload, 0, payload.length);
                            bufferPosition += payload.length;

                            // Received payloads are decoded from index 0, unlike the sender's 6 or
                            // 14 byte offset. If the pool is too short, this command is skipped
                            // and the walk goes on with the next one.
                            if (tclManager.isAuthorized()) {
                                byte[] pool = tclManager.getProtocol().getPool();
                                if (pool == null || pool.length < payload.length) {
                                    log.d("run() pool is shorter than payload length : " + payload.length);
                                    continue;
                                }
                                for (int i = 0; i < payload.length; i++) {
                                    payload[i] = (byte) (payload[i] ^ pool[i]);
                                }
                            }

                            if (mSocketListener != null) {
                                mSocketListener.onReceive(enumCmd, payload);
                            }

                            tclManager.parse(enumCmd, payload);
                        }
                    } else {
                        // Plain frame: the two bytes already read are the start of the command
                        // header, and four more complete it.
                        System.arraycopy(header, 0, packet, 0, header.length);

                        temp = new byte[4];

                        offset = 0;
                        while (offset < temp.length) {
                            readLen = mInputStream.read(temp, offset, temp.length - offset);
                            if (readLen <= 0) {
                                log.d("run() tcl header readLen : " + readLen);
                                return;
                            }
                            offset += readLen;
                        }

                        System.arraycopy(temp, 0, packet, header.length, temp.length);

                        tclCmdHeader = new TCLCommMap.CmdHeader(packet);

                        Rui.RUI_CMD enumCmd = Rui.RUI_CMD.convert1(tclCmdHeader.Cmd);
                        log.d("run() tcl header cmd : " + enumCmd + "(" + tclCmdHeader.Cmd + ")");

                        if (tclCmdHeader.Length < 6) {
                            log.d("run() invalid tcl header length : " + tclCmdHeader.Length);
                            return;
                        }

                        // The payload length is Length minus the 6 header bytes, so a Length of
                        // exactly 6 gives an empty body.
                        body = new byte[tclCmdHeader.Length - 6];

                        offset = 0;
                        while (offset < body.length) {
                            readLen = mInputStream.read(body, offset, body.length - offset);
                            if (readLen <= 0) {
                                log.d("run() receive data readLen : " + readLen);
                                return;
                            }
                            offset += readLen;
                        }

                        if (tclManager.isAuthorized()) {
                            byte[] pool = tclManager.getProtocol().getPool();
                            if (pool == null || pool.length < body.length) {
                                log.d("run() pool is shorter than body length : " + body.length);
                                // Here continue goes back to reading the next frame; this
                                // command's bytes are already consumed and are discarded.
                                continue;
                            }
                            for (int i = 0; i < body.length; i++) {
                                body[i] = (byte) (body[i] ^ pool[i]);
                            }
                        }

                        if (mSocketListener != null) {
                            mSocketListener.onReceive(enumCmd, body);
                        }

                        tclManager.parse(enumCmd, body);
                    }
                }
            } catch (Exception e) {
                log.printStackTrace(e);
            } finally {
                try {
                    if (mInputStream != null) {
                        mInputStream.close();
                        mInputStream = null;
                    }
                } catch (IOException e) {
                    log.printStackTrace(e);
                }
                // Closing the socket here also ends the Sender's writes, so the loss of either
                // worker takes down both.
                closeSocket();
                mListener.onStop();
            }
        }

        /**
         * No interrupt is used: closing the socket makes the blocked read() throw, and that ends
         * the loop.
         */
        private void close() {
            log.d("close() state : " + getState());
            mIsLoop = false;
            closeSocket();
        }

        private boolean isRun() {
            log.d("isRun() state : " + getState());
            if (getState() != Thread.State.NEW && getState() != Thread.State.TERMINATED) {
                return true;
            }
            return false;
        }
    }

    /**
     * Called from the Connector, both workers and the close paths. The lock and the null check
     * make repeated calls harmless, and setting the field to null lets startInternal() see that no
     * socket is open.
     */
    private void closeSocket() {
        synchronized (objectCloseSocket) {
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    log.printStackTrace(e);
                }
                mSocket = null;
            }
        }
    }

    /**
     * Events from the connection: onConnect after a successful connect and before the workers
     * start, onError after a failed attempt, onSend with the header's length value, and onReceive
     * with the decoded payload before the manager parses it.
     */
    public interface TCLSocketListener {
        public void onStart();

        public void onStop();

        public void onError();

        public void onConnect(String ip, int port);

        public void onReceive(Rui.RUI_CMD cmd, byte[] data);

        public void onSend(int size);
    }
}
