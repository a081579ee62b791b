/*
 * Holds a blocking TCP connection to an RTSP server. connect() stores the URI and opens the
 * socket, and recvStart() must follow before either read method, because both read from the stream
 * it caches. readLine() and readLineLen() read one byte at a time up to a newline or semicolon;
 * readLineLen() also reports how many bytes it consumed. reconnect() reuses the stored URI, so it
 * needs an earlier connect().
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client;

import com.bratevo.tcandroid.module.intercom.rtsp.client.model.ReadLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public class TCPTransport {

    private volatile boolean connected = false;
    private Socket socket;
    private InputStream in;
    private URI toUri = null;

    public void connect(URI to) throws IOException {
        this.toUri = to;
        // A URI without an explicit port gives -1, so 554, the standard RTSP port, is used.
        int port = to.getPort();
        if (port == -1) {
            port = 554;
        }
        InetAddress addr = InetAddress.getByName(to.getHost().toString());

        socket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(addr, port);
        // The connect waits at most 3 seconds; afterwards each read blocks at most 15 seconds
        // before throwing SocketTimeoutException.
        socket.connect(socketAddress, 3000);
        socket.setSoTimeout(15000);

        setConnected(true);
    }

    /**
     * Throws NullPointerException if no socket was ever opened; if close fails, the connected flag
     * stays true.
     */
    public void disconnect() {
        try {
            socket.close();
            setConnected(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reconnect() throws IOException {
        int port = toUri.getPort();
        if (port == -1) {
            port = 554;
        }
        InetAddress addr = InetAddress.getByName(toUri.getHost().toString());

        // A new Socket is needed because a closed one cannot reconnect; the cached input stream
        // stays bound to the old socket until recvStart() is called again.
        socket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(addr, port);
        socket.connect(socketAddress, 3000);
        socket.setSoTimeout(15000);

        setConnected(true);
    }

    public void sendMessage(String message) throws IOException {
        OutputStream output;

        output = socket.getOutputStream();
        // getBytes() encodes with the platform default charset.
        output.write(message.getBytes());
    }

    public void recvStart() throws IOException {
        in = socket.getInputStream();
    }

    /**
     * Returns null only at end of stream with nothing read; a final unterminated line is returned
     * without a newline, and "Foo;" comes back as "Foo\n".
     */
    public String readLine() throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean eof = false;

        while (true) {
            int b = in.read();
            if (b == -1) {
                eof = true;
                break;
            }
            if (b == '\n' || b == ';') {
                // ';' also ends a line; both are stored as a newline
                baos.write('\n');
                break;
            }
            baos.write((byte) b);
        }
        baos.flush();

        if (eof && baos.size() == 0) {
            return null;
        }

        // A carriage return is not stripped, so "CSeq: 2\r\n" is returned as "CSeq: 2\r\n".
        return new String(baos.toByteArray());
    }

    /**
     * Returns null only at end of stream with nothing read; for input "a=x;" the line is "a=x\n"
     * and readLen is 4.
     */
    public ReadLine readLineLen() throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean eof = false;
        int readLen = 0;
        ReadLine readLine = new ReadLine();

        while (true) {
            int b = in.read();
            if (b == -1) {
                eof = true;
                break;
            }
            // The count is taken before the terminator check, so the newline or semicolon is
            // included.
            ++readLen;
            if (b == '\n' || b == ';') {
                // ';' also ends a line; both are stored as a newline
                baos.write('\n');
                break;
            }
            baos.write((byte) b);
        }
        baos.flush();

        if (eof && baos.size() == 0) {
            return null;
        }

        readLine.setLine(new String(baos.toByteArray()));
        readLine.setReadLen(readLen);

        return readLine;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }
}
