/*
 * Receives RTP audio over UDP and keeps a playback queue of AudioMessage objects for
 * AudioRenderer2. The constructor derives the static start and overflow thresholds from the frame
 * size and call mode. It also sets a receive timeout of frameSize / 8000 * 1000 / 2 ms. run adds
 * each unpacked packet to the queue and adds a zero-filled frame when a receive times out with the
 * queue empty. It starts the renderer once the queue reaches AUDIO_START_BUFFER_SIZE, and on
 * interrupt or an inactive intercom it closes the socket and interrupts the renderer.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.decode.AudioMessage;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.session.SessionInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Queue;

public class RTPAudioReceiver2 extends Thread {

    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG,
            Logger.Levels.DEBUG);
    /**
     * Static, so each new receiver overwrites the thresholds for all users, including the overflow
     * check in AudioRTPUnPacking2.
     */
    public static int AUDIO_START_BUFFER_SIZE;
    public static int AUDIO_THROW_FRAME_BUFFER_SIZE;
    private AudioRTPUnPacking2 audioRTPUnPacking2;

    private DatagramSocket socket;

    public boolean isStarted = false;

    /**
     * Reused for every receive; unPacking copies the payload out before the next receive
     * overwrites it.
     */
    private byte[] mInputBuffer;
    private final IntercomManager mIntercomManager = IntercomManager.getInstance();

    public RTPAudioReceiver2() {

        int frameSize = mIntercomManager.getAudioFrameSize();
        log.i("frameSize : " + frameSize);

        // Payload room of frameSize / 2 + 4 bytes plus the 12-byte fixed RTP header.
        mInputBuffer = new byte[(frameSize / 2) + 4 + 12];

        int bufferSize = 480;

        // Mode 1005 keeps 480; any other mode halves it to 240.
        if (mIntercomManager.getCallActionInfo().getMode() != 1005)
            bufferSize = 240;

        int frameSizeInBytes = frameSize * 2;

        // With frameSize 160, frameSizeInBytes is 320 and 480 / 2 / 320 = 0.75 rounds up to 1
        // frame, so the drop limit is 2; 240 gives 0.375, also 1.
        AUDIO_START_BUFFER_SIZE = (int) Math.ceil((double) bufferSize / 2.0
                / (double) frameSizeInBytes);

        AUDIO_THROW_FRAME_BUFFER_SIZE = AUDIO_START_BUFFER_SIZE * 2;

        log.print("bufferSize : " + bufferSize + ", frameSizeInBytes : " + frameSizeInBytes);

        float getSampleRate = 8000.0F;

        // Float math keeps the fraction until the int cast truncates it: frameSize 160 gives 160 /
        // 8000 * 1000 / 2 = 10 ms.
        float sampleRate = frameSize / getSampleRate * 1000 / 2;
        int soTimeout = (int) sampleRate;

        log.print("AUDIO_START_BUFFER_SIZE : " + AUDIO_START_BUFFER_SIZE
                + ", AUDIO_THROW_FRAME_BUFFER_SIZE : "
                + AUDIO_THROW_FRAME_BUFFER_SIZE + ", soTimeout : "
                + soTimeout);

        try {
            // port number will be assigned automatically.
            socket = new DatagramSocket();
            // The timeout makes receive return regularly, so the loop can re-check the interrupt
            // flag and intercom state and fill gaps while no packets arrive.
            socket.setSoTimeout(soTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created after the thresholds are set, because its unPacking compares against
        // AUDIO_THROW_FRAME_BUFFER_SIZE.
        audioRTPUnPacking2 = new AudioRTPUnPacking2();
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

        DatagramPacket packet = new DatagramPacket(mInputBuffer, mInputBuffer.length);
        // The same queue object AudioRenderer2 was given, so anything added here reaches the
        // renderer.
        Queue<AudioMessage> queue = audioRTPUnPacking2.getDataQueue();

        while (!Thread.currentThread().isInterrupted()) {
            // Read on every pass, so changing the debug setting takes effect without a restart.
            boolean debugLog = mIntercomManager.getPropertyDebugLog();
            boolean packetTimeout = false;

            // SocketTimeoutException is a subclass of IOException, so its catch must come first or
            // every timeout would take the 100 ms error pause.
            try {
                if (socket != null) {
                    socket.receive(packet);
                }

            } catch (SocketTimeoutException e) {

                packetTimeout = true;
                // A filler frame is added only when the queue is empty, so a timeout never grows
                // an existing backlog.
                if (queue.size() < 1) {
                    byte[] bytes = new byte[frameSize / 2 + 4];
                    AudioMessage audioMessage = new AudioMessage();
                    audioMessage.setBuffer(bytes);

                    // Copies gain and time from the queue head when one is present; otherwise the
                    // filler keeps the AudioMessage defaults.
                    AudioMessage peekMsg = queue.peek();
                    if (peekMsg != null) {
                        double micGain = peekMsg.getMicGain();
                        long time = System.currentTimeMillis();
                        audioMessage.setMicGain(micGain);
                        audioMessage.setTime(time);
                    }

                    queue.add(audioMessage);
                    log.i("AudioInfo RTP recv socket timeout. " +
                                    "dataQueue underflow add empty frame " +
                                    "(dataQueue size = " + queue.size() + ") "
                    );
                }
            } catch (IOException e) {
                log.printStackTrace(e);
                try {
                    Thread.sleep(100);
                    // The continue sits inside the try, so the loop resumes after the pause; an
                    // interrupt during the pause ends it instead.
                    continue;
                } catch (InterruptedException e1) {
                    log.printStackTrace(e1);

                    break;
                }
            }

            // Also runs after a timeout, so an inactive intercom ends the loop within about one
            // soTimeout even when no packets arrive.
            if (!mIntercomManager.isIntercomActive()) {
                log.print("intercom inactive ... ");
                break;
            }

            // After a timeout the packet still holds the previous datagram, so packet handling is
            // skipped.
            if (!packetTimeout) {
                int packetLength = packet.getLength();
                if (packetLength <= 0) {
                    log.print("AudioRecord.read() error");
                    try {
                        Thread.sleep(100);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        break;
                    }

                }

                double micGain = 0.0;
                int modelId = 0;

                String userAddress = packet.getAddress().getHostAddress();
                SessionInfo sessionInfo = mIntercomManager.getSessionInfo(userAddress);
                if (sessionInfo != null) {
                    micGain = sessionInfo.getMicGain();
                    modelId = sessionInfo.getModelId();
                }

                AudioMessage audioMessage = audioRTPUnPacking2.unPacking(
                        mInputBuffer, packetLength, micGain, modelId
                );

                // A null from unPacking (bad header, full queue or oversized payload) drops the
                // packet.
                if (audioMessage != null) queue.add(audioMessage);
            }

            // Filler frames count toward the threshold, so the renderer can start during silence;
            // the isAlive check keeps start from running twice on a live thread.
            if (queue.size() >= AUDIO_START_BUFFER_SIZE && !audioRTPUnPacking2.audioRenderer2.isAlive()) {
                log.e("AudioInfo RTP audioRenderer2 start. (dataQueue size = "
                        + queue.size() + ", start queue size = " + AUDIO_START_BUFFER_SIZE + ")");

                audioRTPUnPacking2.audioRenderer2.start();
            }

            if (debugLog) {
                log.i("AudioInfo RTP queueSize : " + audioRTPUnPacking2.getDataQueue().size()
                        + ", isTimeout : " + packetTimeout);
            }
        }

        // Reached by any break or an interrupt; it closes the socket first, then interrupts the
        // renderer thread.
        stopAction();
    }

    private void stopAction() {
        log.print("stopAction()");
        closeSocket();
        audioRTPUnPacking2.stopAudioRenderer2();
    }

    public void setIntercomVolume(int percent) {
        audioRTPUnPacking2.setIntercomVolume(percent);
    }
}
