/*
 * TCP signalling client for one peer. connect opens the socket, wraps its streams in a buffered
 * reader and writer, and starts a SignalClientReceiver that reads replies on its own thread and
 * reports them to the SignalListener. Each outgoing request is one JSON object, ended by CRLF and
 * flushed at once, carrying the command plus this phone's speaker gain, mic gain and model id.
 * connect must succeed before any request, setReadTimeout or disconnect, since those use the
 * socket and writer it creates. setSignalListener must come before connect, because that is when
 * the listener is handed to the receiver.
 */
package com.bratevo.tcandroid.module.intercom.signal.client;

import android.util.Log;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignalClient {
    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private SignalListener signalListener;
    /**
     * Volatile so that a value written on one thread is seen by others; it is set true once
     * connected and false after close.
     */
    private volatile boolean connected = false;
    private BufferedReader bufferedReader = null;
    private BufferedWriter bufferedWriter = null;
    private Socket socket = null;
    private String peer_ip;

    private SignalClientReceiver recvThread = null;

    public Socket getSocket() {
        return socket;
    }

    public String getPeer_ip() {
        return peer_ip;
    }

    public void setPeer_ip(String peer_ip) {
        this.peer_ip = peer_ip;
    }

    public void setSignalListener(SignalListener signalListener) {
        this.signalListener = signalListener;
    }

    public void setReadTimeout(int readTimeout){
        try {
            socket.setSoTimeout(readTimeout);
        } catch (SocketException e) {
            log.printStackTrace(e);
        }
    }

    /**
     * Uses a 2000 ms connect timeout.
     */
    public void connect(String peer_ip, int peer_port) throws IOException {
        connect(peer_ip, peer_port, 2000);
    }

    public void connect(String peer_ip, int peer_port, int ms_timeout) throws IOException {
        log.d("connect ip: " + peer_ip +", port:"+ peer_port + ", timeout: " + ms_timeout);

        this.peer_ip = peer_ip;
        socket = new Socket();
        InetSocketAddress remoteAddr = new InetSocketAddress(this.peer_ip, peer_port);
        socket.connect(remoteAddr, ms_timeout);
        // After connecting, reads block for at most 20 seconds; a silent peer then makes readLine
        // throw a SocketTimeoutException, which the receiver reports as a socket exception before
        // it stops.
        socket.setSoTimeout(20000);
        this.setConnected(true);

        bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

        recvThread = new SignalClientReceiver();
        recvThread.setSignalListener(signalListener);
        recvThread.setPeer_ip(this.peer_ip);
        recvThread.setBufferedReader(bufferedReader);
        recvThread.start();
    }

    public void disconnect() throws IOException {
        if (recvThread != null){
            // An interrupt alone does not unblock a socket read; closing the socket next makes the
            // pending readLine fail, so the receiver thread ends.
            recvThread.interrupt();
        }
        socket.close();
        this.setConnected(false);
    }


    public int requestMessage(int signal) throws JSONException, IOException {
        JSONObject obj = new JSONObject();

        obj.put("cmd", signal);
        obj.put("speaker_gain", IntercomManager.getInstance().getSpeakerGain()); //폰의 스피커 볼륨값 전송
        obj.put("mic_gain", IntercomManager.getInstance().getMicGain()); //폰의 마이크 게인값 전송
        obj.put("model_id", TCCore.MODEL.mID);

        String s = obj.toString() + "\r\n";
        bufferedWriter.write(s);
        bufferedWriter.flush();

        Log.i(TAG, "@@@ singal client send... : " + s);

        // Always returns 0; write failures surface only as an IOException.
        return 0;
    }

    public int requestBroadcastMessage(String myAddr, int signal, ArrayList<String> addressList) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        obj.put("cmd", signal);
        obj.put("speaker_gain", IntercomManager.getInstance().getSpeakerGain()); //폰의 스피커 볼륨값 전송
        obj.put("mic_gain", IntercomManager.getInstance().getMicGain()); //폰의 마이크 게인값 전송
        obj.put("model_id", TCCore.MODEL.mID);

        // Example: myAddr A with the list [A, B, C] gives ip [B, C].
        for (int i=0; i < addressList.size(); i++){
            String addr = addressList.get(i);
            //자신을 제외한 다른 기기 주소명을 JSONArray에 저장
            if (!myAddr.equals(addr))
                array.put(addr);
        }

        // If the list is empty or every address equals myAddr, nothing is written and the call
        // still returns 0.
        if (array.length() > 0) {
            obj.put("ip", array);

            String s = obj.toString() + "\r\n";
            bufferedWriter.write(s);
            bufferedWriter.flush();

            Log.i(TAG, "@@@ singal client send... : " + s);
        }

        return 0;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
