/*
 * Runs one video RTSP session: start() opens a UDP RTP receiver, sends OPTIONS and DESCRIBE, then
 * sends SETUP with the receiver's local port, starts the receive thread, and sends PLAY, starting
 * keep-alive if PLAY succeeds. destroy() closes the receiver socket before interrupting its
 * thread, then stops keep-alive. The ip, type, to and rtspListener values are inherited from
 * RTSPClientBase and handed to the Client built in start().
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import com.bratevo.tcandroid.module.intercom.rtp.client.RTPUDPVideoReceiver;
import com.bratevo.tcandroid.module.intercom.rtp.client.RTPVideoReceiver;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;

public class RTSPVideoClient extends RTSPClientBase {

    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private final String av_type = "video";
    private RTPVideoReceiver rtpVideoReceiver = null;
    protected Client client = null;

    public RTSPVideoClient(RTSPListener listener) {
        super(listener);
        log.print("[Intercom][RTSPVideoClient] create()");
    }

    @Override
    public void destroy() {
        log.print("[Intercom][RTSPVideoClient] destrory()...");

        super.destroy();

        // The socket is closed before interrupt() because a thread blocked in a DatagramSocket
        // receive is not woken by interrupt alone.
        if (rtpVideoReceiver != null) {
            rtpVideoReceiver.closeSocket();
            log.print("[Intercom][RTSPVideoClient] call interrupt()");
            rtpVideoReceiver.interrupt();        // 수신 쓰레드를 정지 한다.
        }
        rtpVideoReceiver = null;

        if (client != null) {
            client.keepAliveStop();
        }
        client = null;
    }

    /**
     * Throws NullPointerException if called before start() creates the receiver or after destroy()
     * clears it.
     */
    public int getPort() {
        log.print("[Intercom][RTSPVideoClient] video rtp  port = " + this.rtpVideoReceiver.getSocketPort());
        return this.rtpVideoReceiver.getSocketPort();
    }

    /**
     * Returns -1 when OPTIONS, DESCRIBE or SETUP gives a negative result, otherwise the PLAY
     * result; an early failure leaves the receiver created with its thread not started, so
     * destroy() is still needed to close its socket.
     */
    public int start() throws IOException {
        rtpVideoReceiver = new RTPUDPVideoReceiver();

        // The port is read before SETUP because SETUP tells the server where to send RTP.
        int port = getPort();
        int ret;
        client = new Client(rtspListener);

        client.setIp(this.ip);
        client.setType(this.type);
        client.setAv_type(av_type);

        ret = client.requestOption(to);
        if (ret < 0) {
            log.print("[Intercom][RTSPVideoClient] client.requestOption(to) return minus");
            return -1;
        }

        ret = client.requestDescribe(to);
        if (ret < 0) {
            log.print("[Intercom][RTSPVideoClient]  client.requestDescribe(to) return minus");
            return -1;
        }

        ret = client.requestSetup("UDP", port);
        if (ret < 0) {
            log.print("[Intercom][RTSPVideoClient] client.requestSetup() return minus");
            return -1;
        }

        // The thread is started before PLAY so it is already receiving when the server begins
        // sending.
        rtpVideoReceiver.start();            // RTP 수신 스레드를 동작 시킨다.

        ret = client.requestPlay();
        if (ret >= 0) {
            client.keepAliveStart();
        } else {
            log.print("[Intercom][RTSPVideoClient] client.requestPlay() return minus");
        }

        log.print("[Intercom][RTSPVideoClient]  start() 4");

        return ret;
    }

    public String getAv_type() {
        return av_type;
    }

}
