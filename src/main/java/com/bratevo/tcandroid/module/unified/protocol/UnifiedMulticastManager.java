/*
 * Listens for encrypted callback datagrams on one multicast group, with one client and one receive
 * thread for each of five ports. Each thread splits a datagram into CRLF-separated lines and
 * Base64-decodes the last line. It decrypts that line with the seed key of the CryptoUtil given to
 * start, parses the result as JSON and passes it to the listener. start stores the CryptoUtil and
 * starts each client that is not running, and stop stops every client. The listener and CryptoUtil
 * fields are shared by all receive threads.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.util.Base64;
import android.util.Log;

import com.bratevo.tcandroid.utils.CryptoUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class UnifiedMulticastManager {
    public static final int PORT_LIGHT = 55173;
    public static final int PORT_SCENE = 55174;
    public static final int PORT_THERMOSTAT = 55175;
    public static final int PORT_DOORLOCK = 55176;
    /**
     * Every client joins this same group on its own port.
     */
    private static final String IP_ADDRESS = "235.123.0.3";
    public static final int PORT_AUTH = 55177;
    private static final String TAG = UnifiedMulticastManager.class.getSimpleName();

    enum MPort {
        LIGHT(PORT_LIGHT),
        SCENE(PORT_SCENE),
        THERMOSTAT(PORT_THERMOSTAT),
        DOORLOCK(PORT_DOORLOCK),
        AUTH(PORT_AUTH);

        int mSocketPort;

        MPort(int port) {
            mSocketPort = port;
        }
    }

    /**
     * One client is created for each entry, in this order.
     */
    private static final MPort[] mPorts = {MPort.LIGHT, MPort.SCENE, MPort.THERMOSTAT, MPort.DOORLOCK, MPort.AUTH};
    private MClient[] mClients;
    private MulticastSocket mSocket;
    private InetAddress mAddress;

    private UnifiedMulticastListener mListner;

    /**
     * Replaced on every start call, so clients that are already running use the new value for
     * their next packet.
     */
    private CryptoUtil mCryptoUtil;

    /**
     * callback broadcast listener for unifeid
     */
    public interface UnifiedMulticastListener {
        void onCallbackDataRecvied(JSONWrapper data);

        void onError();
    }

    public void setMulticastListener(UnifiedMulticastListener listener) {
        mListner = listener;
    }

    /**
     * Clients are only constructed here; no socket is opened until start.
     */
    public UnifiedMulticastManager() {
        int length = mPorts.length;

        mClients = new MClient[length];
        for (int i = 0; i < length; ++i) {
            mClients[i] = new MClient(mPorts[i]);
        }
    }

    public void start(CryptoUtil cryptoUtil) {
        mCryptoUtil = cryptoUtil;

        for (MClient c : mClients) {
            // Skipping running clients avoids opening a second socket on the same port.
            if (!c.isStarted()) {
                c.start();
            }

        }
    }

    public void stop() {
        for (MClient c : mClients) {
            c.stop();
        }
    }

    class MClient implements Runnable {
        private Thread mReceiveThread;

        private InetAddress mAddress;
        private MulticastSocket mSocket;
        private AtomicBoolean mIsRunning = new AtomicBoolean(false);

        private MPort mPort;

        MClient(MPort port) {
            mPort = port;
        }

        /**
         * On any setup failure the socket is closed and the running flag stays false, so a later
         * start tries this client again.
         */
        void start() {
            try {
                mSocket = new MulticastSocket(mPort.mSocketPort);

                mAddress = InetAddress.getByName(IP_ADDRESS);

                mSocket.joinGroup(mAddress);
            } catch (IOException e) {
                e.printStackTrace();
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }
                return;
            }

            // The thread starts only when socket setup above has succeeded.
            mIsRunning.set(true);
            mReceiveThread = new Thread(this, "thread-recv_multicast_" + mPort);
            mReceiveThread.start();
        }

        @Override
        public void run() {
            Log.d(TAG, "REST_API UDP started. " + mPort);

            // The 4096-byte buffer and packet are reused for every receive; getLength gives the
            // size of the latest datagram.
            byte[] message = new byte[4096];
            DatagramPacket pack = new DatagramPacket(message, message.length);

            while (mIsRunning.get()) {
                try {
                    mSocket.receive(pack);
                    int rawDataSize = pack.getLength();

                    if (rawDataSize > 0) {
                        byte[] data = pack.getData();
                        // Bytes are turned into text with the platform default charset.
                        String rawData = new String(data, 0, rawDataSize);
                        String[] tokens = rawData.split("\\r\\n");

                        // At least five lines are required, e.g. h1, h2, h3, h4 and a payload
                        // joined by CRLF. A packet with four lines is skipped.
                        if (tokens == null || tokens.length < 4 + 1) {
                            continue;
                        }

                        // The encrypted payload is the last line of the packet
                        String lastToken = tokens[tokens.length - 1];
                        Log.d(TAG, "REST_API UDP, " + mPort + " raw data : " + lastToken);

                        // Input that is not Base64 throws IllegalArgumentException, which the
                        // general catch below reports through onError.
                        byte[] encKey = Base64.decode(lastToken, Base64.DEFAULT);

                        if (encKey == null) {
                            Log.d(TAG, "REST_API UDP, lastToken is null.");
                            continue;
                        }

                        // A null result from decryption drops the packet silently.
                        String jsonData = AESDecryption(encKey);

                        if (jsonData != null) {
                            // Decrypted text that is not a JSON object throws here and is reported
                            // through onError.
                            JSONObject json = new JSONObject(jsonData);
                            JSONWrapper recvJson = new JSONWrapper(json);

                            if (mListner != null)
                                mListner.onCallbackDataRecvied(recvJson);
                            else
                                Log.d(TAG, "REST_API UDP , listner is null.");
                        }

                    }
                } catch (SocketTimeoutException e) {
                    Log.d(TAG, "REST_API UDP, SocketTimeoutException. ignored.");
                } catch (Exception e) {
                    // After stop clears the flag and closes the socket, the blocked receive
                    // throws; the flag check keeps that shutdown from being reported, and the loop
                    // then exits.
                    if (mIsRunning.get() == true) {
                        e.printStackTrace();

                        if (mListner != null) {
                            mListner.onError();
                        }
                    }
                }
            }

            Log.d(TAG, "REST_API UDP stopped. " + mPort);
        }

        /**
         * Only the seed key is used; a null result from CryptoUtil becomes a null string.
         */
        private String AESDecryption(byte[] source) {
            byte[] cipherResult = null;
            String resultString = null;

            Log.d(TAG, "REST_API UDP, AESDecryption: hasMasterKey : " + mCryptoUtil.hasMasterKey() + ", hasSeedKey : " + mCryptoUtil.hasSeedKey());
            cipherResult = mCryptoUtil.decryptBySeedKey(source);

            if (cipherResult == null) {
                resultString = null;
            } else {
                resultString = new String(cipherResult);
            }


            Log.d(TAG, "REST_API UDP, AESDecryption, decrypted : " + resultString);
            return resultString;
        }

        /**
         * The flag is cleared before the socket closes, so the receive thread treats the close as
         * shutdown. For a client that never started, the thread is null and the outer catch
         * swallows the resulting exception.
         */
        public void stop() {
            try {
                mIsRunning.set(false);

                if (mSocket != null) {
                    try {
                        mSocket.leaveGroup(mAddress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSocket.close();
                }

                mReceiveThread.interrupt();
            } catch (Exception e) {
            }
        }

        /**
         * True from a successful start until stop clears the flag.
         */
        public boolean isStarted() {
            return mIsRunning.get();
        }
    }
}
