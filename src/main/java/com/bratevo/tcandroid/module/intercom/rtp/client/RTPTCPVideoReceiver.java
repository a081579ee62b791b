/*
 * Accepts one TCP video sender at a time on port 5004 and turns its stream into RTP packets for
 * the shared unpacker. Each packet on the stream is a 16-byte header, whose last two bytes give
 * the payload length, followed by that payload. `run` binds a static listening socket, accepts a
 * connection, then reads packets into buffers borrowed from the inherited queue and returns each
 * buffer after unpacking. When a connection ends, only the accepted socket is closed and accept is
 * tried again on the same listener. The listener is closed when accept fails or the loop ends, and
 * every loop stops once the thread is interrupted or the intercom manager reports it is inactive.
 */
package com.bratevo.tcandroid.module.intercom.rtp.client;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class RTPTCPVideoReceiver extends RTPVideoReceiver {
    private final String TAG = this.getClass().getSimpleName();

    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private final int TCP_HEADER_SIZE = 4;
    /**
     * Buffer size for one packet; four bytes larger than the UDP receiver's buffer, the same as
     * TCP_HEADER_SIZE. With the 16-byte header, a payload may be at most 13176 - 16 = 13160 bytes.
     */
    protected final int READ_SIZE = 13176;

    /**
     * Static, so every instance shares one listener: a second instance reuses an already bound
     * socket, and `closeSocket` on any instance closes it for all.
     */
    protected static ServerSocket serverSocket = null;
    protected Socket socket = null;
    private InputStream inputStream = null;

    /**
     * Pre-fills the inherited queue with five READ_SIZE buffers, which the read loop borrows per
     * packet and puts back.
     */
    public RTPTCPVideoReceiver() throws SocketException {
        log.d("RTPTCPVideoReceiver constructer 1");

        for (int i = 0; i < 5; i++) {
            byte[] inbuf = new byte[READ_SIZE];
            inbufQueue.add(inbuf);
        }

        log.d("RTPTCPVideoReceiver constructer 2");
    }


    /**
     * Closes only the accepted connection and its stream and leaves the listener bound, so `run`
     * can accept the next sender. The fields are nulled in `finally` even if close throws, so
     * later null checks treat the connection as gone.
     */
    public void closeLocalSocket() {
        log.d("RTPTCPVideoDecoder.java closeLocalSocket start  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                log.printStackTrace(e);
            } finally {
                inputStream = null;
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                log.printStackTrace(e);
            } finally {
                socket = null;
            }
        }

        log.d("RTPTCPVideoDecoder.java closeLocalSocket end  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
    }


    @Override
    public void closeSocket() {
        log.d("RTPTCPVideoDecoder.java closeSocket start  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
        // The connection goes first, then the listener.
        closeLocalSocket();
        // The static field is nulled before closing, so the null checks in `run` see the listener
        // as gone; closing a ServerSocket also makes an `accept()` blocked on it throw.
        ServerSocket ss = serverSocket;
        serverSocket = null;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException e) {
                log.printStackTrace(e);
            }
        }
        log.d("RTPTCPVideoDecoder.java closeSocket end  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
    }

    /**
     * Reads until oSize bytes have been stored at buffer[off...] and returns the count actually
     * read. For example, asking for 16 bytes and getting 10 then 6 takes two reads and returns 16.
     * It returns fewer when the stream ends, when a read error occurs (logged here, not rethrown)
     * or when the intercom goes inactive. It returns -1 only for a null stream, so callers compare
     * the result with the size they asked for.
     */
    private int tcpRead(InputStream is, byte[] buffer, int off, int oSize) throws IOException {

        if (is == null) {
            return -1;
        }

        int readByte = 0;

        while (readByte < oSize) {

            int remains = oSize - readByte;

            try {
                int cnt = is.read(buffer, off, remains);

                // Checked after the blocking read returns, so a read that wakes after the intercom
                // stops ends the loop; the bytes from that last read are not counted.
                if (!IntercomManager.getInstance().isIntercomActive()) {
                    log.d("RTP TCP Video Receiver intercam inActive ... 2");
                    break;
                }

                if (cnt > 0) {
                    off += cnt;
                    readByte += cnt;
                } else {
                    log.d("readByte <= 0 ");
                    break;
                }
            } catch (IOException e) {
                log.printStackTrace(e);
                break;
            }
        }

        return readByte;
    }


    @Override
    public int getSocketPort() {
        // Fixed port, the same one `run` binds.
        return 5004;
    }

    @Override
    public void run() {
        // Start time of the previous packet read, kept across connections; used only to log gaps
        // over 200 ms.
        long preTime = 0;

        while (!Thread.currentThread().isInterrupted() && IntercomManager.getInstance().isIntercomActive()) {
            log.print("RTPTCPVideoReceiver::1st loop run start  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
            try {
                log.print("RTPTCPVideoReceiver::open and bind  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
                // The listener is created only when none exists. Address reuse must be set before
                // bind so the port can be rebound soon after an earlier listener closed.
                if (serverSocket == null) {
                    serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(5004));
                }
                log.print("RTPTCPVideoReceiver::2nd loop start  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
                serverLoop:
                while (true) {
                    // wait until the server socket exists
                    while (true) {
                        // `closeSocket` from another thread can null the listener, so this loop
                        // polls once a second until it is back or the receiver must stop.
                        if (Thread.currentThread().isInterrupted() || !IntercomManager.getInstance().isIntercomActive()) {
                            break serverLoop;
                        }
                        if (serverSocket != null) {
                            break;
                        }
                        log.print("RTPTCPVideoReceiver server socket == null " + this);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            log.printStackTrace(e);
                        }
                        log.print("RTPTCPVideoReceiver isIntercomActive() 1 continue");
                    }
                    while (true) {
                        boolean accepted = false;
                        while (!Thread.currentThread().isInterrupted() && IntercomManager.getInstance().isIntercomActive()) {
                            try {
                                // A missing or unbound listener leaves `accepted` false, which
                                // closes it and leaves serverLoop; the outer loop then binds a new
                                // one.
                                if (serverSocket == null || !serverSocket.isBound()) {
                                    log.e("RTPTCPVideoReceiver  !!!!! server socket is null ");
                                    break;
                                }
                                log.e("RTPTCPVideoReceiver  !!!!! serverSocket.accept() before ");
                                // Blocks until a sender connects; the `socket` and `inputStream`
                                // fields are shared with `closeLocalSocket`.
                                socket = serverSocket.accept();
                                log.e("RTPTCPVideoReceiver  !!!!! serverSocket.accept() after ");
                                if (socket != null) {
                                    inputStream = socket.getInputStream();
                                }
                            } catch (IOException e) {
                                log.print("RTPTCPVideoReceiver serverSocket.accept() error or socket.getInputStream() error");
                                log.printStackTrace(e);
                                // An accept or stream failure closes the listener too, so the
                                // outer loop creates and binds a fresh one.
                                closeSocket();
                                break;
                            }
                            //accept

                            if (socket != null && inputStream != null) { //realy accept()
                                accepted = true;
                                break;
                            }
                            log.print("RTPTCPVideoReceiver  socket is NULL or inputstream is null 1");
                            closeLocalSocket();
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                log.printStackTrace(e);
                            }
                            log.print("RTPTCPVideoReceiver isIntercomActive() 2 continue");
                        }

                        // Reached when accept failed or the stop condition became true; leaving
                        // serverLoop hands control back to the outer loop, which checks the same
                        // condition.
                        if (!accepted) {
                            log.print("RTPVideoReceive exit loop 2");
                            closeSocket();
                            break serverLoop;
                        }

                        while (!Thread.currentThread().isInterrupted() && IntercomManager.getInstance().isIntercomActive()) //1
                        {
                            if (socket == null || inputStream == null) {
                                log.print("RTPTCPVideoReceiver  socket is NULL or inputstream is null 2");
                                closeLocalSocket();
                                break;
                            }

                            // Only used to log long gaps between packet reads; it does not change
                            // what is read.
                            long nowTime = System.currentTimeMillis();

                            if (preTime != 0) {
                                long defTime = (nowTime - preTime);
                                if (defTime > 200) {
                                    log.print("RTPVideoReceive --- def time is too big : " + defTime);
                                }
                            }
                            preTime = nowTime;

                            byte[] inbuf = inbufQueue.poll();
                            if (inbuf == null) {
                                log.print("RTPVideoReceive !!!!!!! @@@@ RTP TCP Video Receiver inbufQueue is empty have to check .....");
                            }

                            int readPacketSize;
                            try {
                                // RTP header plus TCP header
                                int readByte = tcpRead(inputStream, inbuf, 0, 16); //header

                                if (readByte != 16) {
                                    log.print("RTPVideoReceive readByte != Configure.RTP_HEADER_SIZE + TCP_HEADER_SIZE" + readByte);
                                    inbufQueue.add(inbuf);
                                    break;
                                }


                                // Unsigned big-endian length in header bytes 14 and 15; for
                                // example, 0x05 0xDC gives 1500.
                                readPacketSize = videoRTPUnPacking.getPacketSize(inbuf); //packet size
                                // Valid lengths run from 1 to 13160. On a bad length only this
                                // header is skipped, and the next header read starts at whatever
                                // bytes follow on the same stream.
                                if (readPacketSize <= 0 || readPacketSize > inbuf.length - 16) {
                                    log.print("RTPTCPVideoRecevie  Packet Size not matched ... : " + readPacketSize);
                                    inbufQueue.add(inbuf);
                                    continue;
                                }

                                // The payload is read right after the 16 header bytes, so header
                                // and payload sit contiguously and 16 + readPacketSize covers the
                                // whole packet.
                                readByte = tcpRead(inputStream, inbuf, 16, readPacketSize);
                                if (readByte != readPacketSize) {
                                    log.print("RTPVideoReceive readPacketSize != packetLength read = " + readByte);
                                    inbufQueue.add(inbuf);
                                    continue;
                                }
                            } catch (IOException e) {
                                log.printStackTrace(e);
                                continue;
                            }
                            // `unPacking` copies the bytes it keeps, so the buffer can go back to
                            // the queue right after.
                            videoRTPUnPacking.unPacking(inbuf, 16 + readPacketSize);
                            inbufQueue.add(inbuf);
                        }

                        log.print("RTPVideoReceive exit loop 1");
                        // The connection is finished; serverLoop goes round to accept another
                        // sender on the same listener.
                        closeLocalSocket();
                        log.print("RTPVideoReceive exit loop 1 continue");
                    }
                }

            } catch (IOException e) {
                // Reached when creating or binding the listener fails; waits a second before the
                // outer loop retries.
                log.printStackTrace(e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ee) {
                    log.printStackTrace(ee);
                }
            }
            log.print("RTPVideoReceive exit loop 3 allways continue");

        }

        // Runs once the thread is interrupted or the intercom is inactive; it drops the buffers
        // and closes both sockets.
        inbufQueue.clear();
        closeSocket();

        log.print("!!!!!!!!!!!!!!!!!!! RTPTCPVideoReceiver exit loop ...." + this);

        log.print("RTPTCPVideoReceiver::run end  ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + this);
    }
}
