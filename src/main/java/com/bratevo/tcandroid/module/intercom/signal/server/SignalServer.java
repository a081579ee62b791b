/*
 * Wraps a single Server thread that is created in the constructor, passing start, stop and send
 * calls through to it. Because a Java thread can be started only once, startSignalServer works
 * once per instance and the server cannot be restarted after it is stopped. A send with a listener
 * runs on its own thread and reports its result through the listener's onCompleted.
 */
package com.bratevo.tcandroid.module.intercom.signal.server;

import com.bratevo.tcandroid.module.intercom.manager.IntercomAdminSetting;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalListener;

import java.io.IOException;
import java.net.Socket;

public class SignalServer {

    private SignalListener signalListener = null;
    private Server server = null;
    private IntercomAdminSetting intercomAdminSetting;

    public SignalServer(SignalListener signalListener, IntercomAdminSetting intercomAdminSetting) {
        this.signalListener = signalListener;
        this.intercomAdminSetting = intercomAdminSetting;
        server = new Server(signalListener, intercomAdminSetting);
    }

    public void startSignalServer() {
        server.start();
    }

    public void startSignalReceiver(Socket socket) throws IOException {
        server.startSignalReceiver(socket);
    }

    public void stopSignalReceiver() {
        server.stopSignalReceiver();
    }

    public void stopSignalServer() {
        // Interrupting first means that when the socket close makes accept throw, the Server loop
        // sees the interrupt flag and exits instead of binding again.
        if ( server != null ) {
            server.interrupt();
            server.closeServerSocket();
        }
    }

    public int sendMessage(Socket socket, int protocol) {
        return server.sendMessage(socket, protocol);
    }

    /**
     * With a null listener the send runs on the caller's thread and its result is returned
     * directly. Otherwise this returns 0 at once, whatever the outcome, and the real result of -1
     * or 0 comes later through onCompleted.
     */
    public int sendMessage(Socket socket, int protocol, final IntercomManager.MyThreadListener listener) {
        if ( listener == null ) {
            return sendMessage(socket, protocol);
        }
        MyThread thread= new MyThread(server, socket, protocol);
        thread.setListener(listener);
        thread.start();


        return 0;
    }

    /**
     * Runs one Server.sendMessage off the caller's thread, then passes its result to the listener.
     * The listener is set before start, so run sees it.
     */
    private static class MyThread extends Thread {
        private Server mServer;
        private Socket mSocket;
        private int mProtocol;
        private IntercomManager.MyThreadListener mListener;

        MyThread(Server server, Socket socket, int protocol) {
            mServer = server;
            mSocket = socket;
            mProtocol = protocol;
        }
        @Override
        public void run() {
            int result = mServer.sendMessage(mSocket, mProtocol);
            if ( mListener != null ) {
                mListener.onCompleted(result);
            }
        }
        private void setListener(IntercomManager.MyThreadListener listener){
            mListener = listener;
        }
        public IntercomManager.MyThreadListener getListener(){
            return mListener;
        }
    }
}
