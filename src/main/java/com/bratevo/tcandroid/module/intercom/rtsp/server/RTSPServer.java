/*
 * Accepts TCP connections on a configured port in its own thread and hands each one to an
 * RTSPReceiver running on a thread pool. run binds the ServerSocket lazily and retries once a
 * second while binding fails, then loops on accept. Each accepted socket gets a read timeout, is
 * reported to the listener, and is recorded in a list that stopRTSPServer also reads under this
 * object's lock. stopRTSPServer clears the run flag and closes every recorded client socket and
 * the server socket, which makes the pending accept throw. run then reports server_disconnect,
 * leaves its loop, calls stopRTSPServer again and shuts the pool down.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server;

import com.bratevo.tcandroid.module.intercom.rtsp.client.RTSPListener;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * RTSP Server 로 동작하는 class
 */
public class RTSPServer extends Thread {
    private final String TAG = RTSPServer.class.getSimpleName();
    private Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Created on the first pass of run and kept across passes, so later passes skip creation and
     * binding.
     */
    private ServerSocket mServerSocket = null;
    private int mPort;
    /**
     * A cached pool starts threads as needed, so each connected client's receiver runs at the same
     * time as the others.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();

    /**
     * Guarded by this object's lock: run adds entries and stopRTSPServer iterates them.
     */
    private ArrayList<RTSPReceiver> mRTSPReceivers = new ArrayList<RTSPReceiver>();
    private RTSPListener mRTSPListener;

    /**
     * Set true when run starts and false by stopRTSPServer; the loop only rechecks it after an
     * accept returns.
     */
    private boolean fRun = false;

    /**
     *
     * @param port 사용할 port
     * @param listener callback
     */
    public RTSPServer(int port, RTSPListener listener) {
        log.d("RTSPServer() port : " + port);
        mPort = port;
        mRTSPListener = listener;

    }

    /**
     * ServerSocket 과 Client socket 종료
     */
    public synchronized void stopRTSPServer() {
        log.d("stopRTSPServer()");

        fRun = false;

        // Closing a client socket makes any read blocked on it throw, which wakes receiver tasks
        // before the pool shutdown waits on them.
        for (RTSPReceiver receiver : mRTSPReceivers) {
            Socket socket = receiver.getSocket();
            if (socket != null) {
                try {
                    log.d("stopRTSPServer() socket ip : " + socket.getInetAddress() + ", port : " + socket.getPort() + ", isClosed : " + socket.isClosed());
                    socket.close();
                } catch (IOException e) {
                    log.printStackTrace(e);
                }
            }
        }

        // Closing the server socket makes a pending accept in run throw, which is what ends the
        // accept loop; closing an already closed socket has no effect, so the second call from run
        // is harmless.
        if (mServerSocket != null) {
            try {
                log.d("stopRTSPServer() ServerSocket ip : " + mServerSocket.getInetAddress() + ", port : " + mServerSocket.getLocalPort() + ", isClosed : " + mServerSocket.isClosed());
                mServerSocket.close();
            } catch (IOException e) {
                log.printStackTrace(e);
            }
        }
    }

    /**
     * Client socket 을 close 한다.
     * @param socket 연결끊을 Client socket
     */
    public synchronized void closeClient(Socket socket) {
        if (socket == null) {
            log.d("closeClient() socket is null.");
            return;
        }

        log.d("closeClient() ip : " + socket.getInetAddress() + ", port : " + socket.getPort());
        try {
            socket.close();
        } catch (IOException e) {
            log.printStackTrace(e);
        }
    }

    /**
     * Thread run
     */
    @Override
    public void run() {
        log.d("run() start");
        fRun = true;
        while (fRun) {
            Socket socket = null;

            try {
                // The socket is created unbound so that SO_REUSEADDR can be set before bind, which
                // is the only point where it takes effect.
                if (mServerSocket == null) {
                    mServerSocket = new ServerSocket();
                    mServerSocket.setReuseAddress(true);
                }

                if (!mServerSocket.isBound()) {
                    log.d("run() ServerSocket try bind.");
                    mServerSocket.bind(new InetSocketAddress(mPort));
                    if (!mServerSocket.isBound()) {
                        log.d("run() ServerSocket is not bound.");
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        log.d("run() ServerSocket is bound.");
                    }
                }
            } catch (Exception e) {
                // Any failure to create or bind, for example a port still in use, waits one second
                // and retries, so the loop makes at most one attempt per second.
                e.printStackTrace();
                try {
                    sleep(1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                continue;
            }

            try {
                socket = mServerSocket.accept();
                // Reads on the client socket that wait more than 15000 ms throw
                // SocketTimeoutException instead of blocking forever.
                socket.setSoTimeout(15000);
            } catch (IOException e) {
                //Rtsp Server Disconnect
                e.printStackTrace();
                // Every accept failure, including the one caused by stopRTSPServer closing the
                // socket, is reported with a null socket and ends the loop.
                mRTSPListener.server_disconnect(null);
                break;
            }

            log.d("run() socket accept ip : " + socket.getInetAddress() + ", mPort : " + socket.getPort());
            mRTSPListener.server_client_accept(socket);

            // Both values describe this server's side of the accepted connection, not the
            // client's.
            String hostaddress = socket.getLocalAddress().getHostAddress();
            int remoteport = socket.getLocalPort();
            RTSPReceiver receiver = new RTSPReceiver(socket, hostaddress, remoteport);
            receiver.setRtspListener(mRTSPListener);
            // Taking the same lock as stopRTSPServer keeps the add from running during its
            // iteration.
            synchronized (this) {
                mRTSPReceivers.add(receiver);
            }
            mThreadPool.execute(receiver);
        }

        log.d("run() stopServer");
        // Runs again here so clients are closed even when accept failed for a reason other than a
        // stop request.
        stopRTSPServer();

        shutdownAndAwaitTermination(mThreadPool);

        log.d("run() end ThreadPool shutdown isShutDown : " + mThreadPool.isShutdown() + ", isTerminated : " + mThreadPool.isTerminated());
    }

    /**
     * Two-phase shutdown that blocks the server thread for up to 60 seconds, then interrupts the
     * remaining tasks and waits up to 60 more, about 120 seconds at worst.
     */
    private void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown(); // Disable new tasks from being submitted
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(60, TimeUnit.SECONDS))
                    log.d("shutdownAndAwaitTermination() Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            ie.printStackTrace();
            pool.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }
}
