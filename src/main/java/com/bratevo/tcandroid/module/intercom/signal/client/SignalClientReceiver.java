/*
 * Reader thread for one signalling connection. It reads lines from the buffered reader set before
 * start, parses each as JSON and passes the command, mic gain, speaker gain and model id, with the
 * peer IP, to SignalListener.recv_signal. End of stream is reported as socket_closed, and any read
 * or dispatch failure as socket_exception; both end the thread.
 */
package com.bratevo.tcandroid.module.intercom.signal.client;

import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalClientReceiver extends Thread {
    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private BufferedReader bufferedReader = null;
    private String peer_ip;
    private SignalListener signalListener = null;

    public String getPeer_ip() {
        return peer_ip;
    }

    public void setPeer_ip(String peer_ip) {
        this.peer_ip = peer_ip;
    }


    public void setBufferedReader(BufferedReader bufferedReader){
        this.bufferedReader = bufferedReader;
    }

    public void setSignalListener(SignalListener signalListener){
        this.signalListener = signalListener;
    }

    @Override
    public void run() {
        // The interrupt flag is checked only between reads; the 10 ms sleep throws if the thread
        // is interrupted, and that also ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                String line = bufferedReader.readLine();
                if (line == null){
                    signalListener.socket_closed(peer_ip);
                    break;
                }

                log.i("readLine : " + line);
                recvMessage(line);

            }catch (Exception e){
                log.printStackTrace(e);
                signalListener.socket_exception(peer_ip, e);
                break;
            }

            try {
                Thread.sleep(10);
            } catch (Exception e){
                log.printStackTrace(e);
                break;
            }

        }
    }

    public void recvMessage(String line){
        try {
            JSONObject obj = new JSONObject(line);
            // Each field is read in its own try, so a missing or wrongly typed field leaves only
            // that value at its default: null for cmd and 0 for the others.
            String s_cmd = null;
            try {
                s_cmd = obj.getString("cmd");
            }catch(Exception e){
            }

            double mic_gain = 0;
            try {
                mic_gain = obj.getDouble("mic_gain"); //기기의 마이크 gain
            }catch(Exception e){
            }

            double speaker_gain = 0;
            try {
                speaker_gain = obj.getDouble("speaker_gain"); //기기의 스피커 gain
            }catch(Exception e){
            }

            int modelId = 0;
            try {
                modelId = obj.getInt("model_id"); //기기가 가지고 있는 제품 id
            }catch(Exception e){
            }

            // A message without cmd is dropped silently. A cmd that is not an integer makes
            // parseInt throw NumberFormatException, which is not caught here and ends run through
            // socket_exception.
            if (s_cmd != null) {
                int cmd = Integer.parseInt(s_cmd);
                signalListener.recv_signal(peer_ip, cmd, mic_gain, speaker_gain, modelId, null);
            }
        } catch (JSONException e) {
            log.printStackTrace(e);
        }
    }
}
