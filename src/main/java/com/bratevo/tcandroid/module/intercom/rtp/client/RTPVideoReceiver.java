/*
 * Base thread for the video receivers. It holds the unpacker and buffer queue that subclasses use
 * and gives do-nothing defaults for port, close and run.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RTPVideoReceiver extends Thread {
    protected VideoRTPUnPacking videoRTPUnPacking = new VideoRTPUnPacking();
    protected Queue<byte[]> inbufQueue = new LinkedBlockingQueue<byte[]>();

    public RTPVideoReceiver() throws SocketException {
    }

    public int getSocketPort() {
        return 0;
    }

    public void closeSocket() {

    }

    @Override
    public void run() {
    }
}
