/*
 * Pairs a line decoded by TCPTransport.readLineLen() with the number of bytes read from the stream
 * to produce it.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.client.model;

public class ReadLine {
    private String line;
    private int readLen;

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public int getReadLen() {
        return readLen;
    }

    public void setReadLen(int readLen) {
        this.readLen = readLen;
    }
}
