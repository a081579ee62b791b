/*
 * Receives RTP audio over UDP on a background thread and passes each datagram to
 * AudioRTPUnPacking, which posts the payload to its renderer. The socket binds to a system-chosen
 * local port in the constructor, and getSocketPort reports that port. run reads each packet's
 * per-sender mic gain and model id from the session table. It loops until the thread is
 * interrupted or IntercomManager reports the intercom inactive, then closes the socket and stops
 * the renderer.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.session.SessionInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class RTPAudioReceiver extends Thread {

    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG,
            Logger.Levels.DEBUG);

    private DatagramSocket socket = null;

    private AudioRTPUnPacking audioRTPUnPacking;

    /**
     * Set true once run begins; nothing here resets it.
     */
    public boolean isStarted = false;

    public RTPAudioReceiver() {

        audioRTPUnPacking = new AudioRTPUnPacking();

        try {
            // The no-argument constructor binds to an ephemeral port; on failure socket stays
            // null.
            socket = new DatagramSocket();

        } catch (IOException e) {
            log.printStackTrace(e);
        }
    }

    public int getSocketPort() {
        return socket.getLocalPort();
    }

    public void closeSocket() {
        log.print("closeSocket()");
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public void run() {
        isStarted = true;
        log.print("start");

        int frameSize = IntercomManager.getInstance().getAudioFrameSize();
        // Room for a frameSize / 2 + 4 byte payload plus the 12-byte fixed RTP header;
        // DatagramSocket.receive drops any datagram bytes beyond this.
        int blockSize = (frameSize / 2) + 4 + 12;

        byte[] buffer = new byte[blockSize];
        log.d("frameSize: " + frameSize);

        long pt = 0;
        long t = 0;

        // run uses this fresh unpacker both for unpacking and in stopAction.
        audioRTPUnPacking = new AudioRTPUnPacking();

        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (!Thread.currentThread().isInterrupted()) {
            t = System.currentTimeMillis();
            if (pt == 0)
                pt = t;
            else {
                // Measures the time between loop passes; packets at 1000 ms and 1250 ms log a gap
                // of 250.
                if (t - pt > 200) {
                    log.print("def time is too big : " + (t - pt));
                }

                pt = t;
            }
            try {

                // No timeout is set, so the interrupt flag and intercom state are only re-checked
                // after a packet arrives or receive throws.
                if (socket != null)
                    socket.receive(packet);
            } catch (IOException e) {
                log.printStackTrace(e);
                log.print("socket.receive() error  ");

                try {
                    // Backs off 100 ms after a receive error; an interrupt during the pause ends
                    // the loop.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {

                    log.printStackTrace(e1);
                    break;
                }
                continue;
            }

            int packetLength = packet.getLength();

            // Checked after receive, so the packet that finds the intercom inactive is discarded.
            if (IntercomManager.getInstance().isIntercomActive() == false) {
                log.print("intercom inactive ... ");
                break;
            }

            if (packetLength <= 0) {
                log.print("AudioRecord.read() error");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log.printStackTrace(e);
                    break;
                }

                continue;
            }

            double micGain = 0.0;
            // Senders without a session get gain 0.0 and model id 0.
            String userAddress = packet.getAddress().getHostAddress();

            int modelId = 0;
            SessionInfo sessionInfo = IntercomManager.getInstance().getSessionInfo(userAddress);
            if (sessionInfo != null) {
                micGain = sessionInfo.getMicGain();
                modelId = sessionInfo.getModelId();
            }

            // The return value is not needed: the buffer is already queued for the renderer, or
            // the packet was dropped.
            audioRTPUnPacking.unPacking(buffer, packetLength, micGain, modelId);

        }

        // Reached by any break or an interrupt; it closes the socket first, then stops the
        // renderer.
        stopAction();
    }

    private void stopAction() {
        log.print("stopAction()");
        closeSocket();
        audioRTPUnPacking.stopAudioRenderer();
    }

    public void setIntercomVolume(int percent) {

        // Goes to the unpacker that run created once run has started.
        audioRTPUnPacking.setIntercomVolume(percent);
    }
}
