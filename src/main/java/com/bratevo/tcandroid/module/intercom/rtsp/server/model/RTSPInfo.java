/*
 * Holds one RTSP request and its session state: the method code, URI, CSeq, server and client
 * addressing, a start and end time, a media type, a play flag, the client socket and three
 * descriptive strings. It also groups integer codes for general, entity and request headers and
 * for methods, plus the method names, the version token and status lines. All accessors are plain
 * gets and sets with no validation.
 */
package com.bratevo.tcandroid.module.intercom.rtsp.server.model;

import java.net.Socket;

public class RTSPInfo {

    /**
     * Header codes are only unique within their group: general, entity or request. For example
     * CACHE_CONTROL, CONTENT_BASE and ACCEPT_ENCODING are all 2, so a code must be read together
     * with its group.
     */
    public static final int NO_GENERAL_HEADER = 0;
    public static final int CACHE_CONTROL = 2;
    public static final int CONNECTION = 3;
    public static final int DATE = 1;
    public static final int NO_ENTITY_HEADER = 0;
    public static final int ALLOW = 1;
    public static final int CONTENT_BASE = 2;
    public static final int CONTENT_ENCODING = 3;
    public static final int CONTENT_LANGUAGE = 4;
    public static final int CONTENT_LENGTH = 5;
    public static final int CONTENT_LOCATION = 6;
    public static final int CONTENT_TYPE = 7;
    public static final int NO_REQUEST_HEADER = 0;
    public static final int ACCEPT = 1;
    public static final int ACCEPT_ENCODING = 2;
    public static final int ACCEPT_LANGUAGE = 3;
    public static final int AUTHORIZATIION = 4;
    public static final int FROM = 5;
    public static final int IF_MODIFIED_SINCE = 6;
    public static final int RANGE = 7;
    public static final int REFERER = 8;
    public static final int USER_AGENT = 9;

    /**
     * Codes 1 to 8 follow the same order as the METHOD_ name strings below; 0 is also the default
     * of the method field, so an unset instance reads as NO_METHOD.
     */
    public static final int NO_METHOD = 0;
    public static final int OPTIONS = 1;
    public static final int DESCRIBE = 2;
    public static final int SETUP = 3;
    public static final int PLAY = 4;
    public static final int PAUSE = 5;
    public static final int TEARDOWN = 6;
    public static final int GET_PARAMETER = 7;
    public static final int SET_PARAMETER = 8;

    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_DESCRIBE = "DESCRIBE";
    public static final String METHOD_SETUP = "SETUP";
    public static final String METHOD_PLAY = "PLAY";
    public static final String METHOD_PAUSE = "PAUSE";
    public static final String METHOD_TEARDOWN = "TEARDOWN";
    public static final String METHOD_GET_PARAMETER = "GET_PARAMETER";
    public static final String METHOD_SET_PARAMETER = "SET_PARAMETER";

    /**
     * Protocol token written at the start of an RTSP status line and at the end of a request line.
     */
    public static final String RTSP_VERSION = "RTSP/1.0";

    /**
     * Each constant is a status code with its reason phrase, the part of a status line that
     * follows RTSP_VERSION.
     */
    public static final String STATUS_200 = "200 OK";
    public static final String STATUS_400 = "400 Bad Request";
    public static final String STATUS_403 = "403 Forbidden";
    public static final String STATUS_404 = "404 Not Found";
    public static final String STATUS_405 = "405 Method Not Allowed";
    public static final String STATUS_413 = "413 Request Entity Too Large";
    public static final String STATUS_414 = "414 Request-URI Too Large";
    public static final String STATUS_415 = "415 Unsupported Media Type";
    public static final String STATUS_451 = "451 Parameter Not Understood";
    public static final String STATUS_454 = "454 Session Not Found";
    public static final String STATUS_455 = "455 Method Not Valid in this State";
    public static final String STATUS_457 = "457 Invalid Range";
    public static final String STATUS_500 = "500 Internal Server Error";
    public static final String STATUS_501 = "501 Not Implemented";
    public static final String STATUS_503 = "503 Service Unavailable";
    public static final String STATUS_505 = "505 RTSP Version not supported";

    /**
     * Holds one of the method codes above.
     */
    private int method;
    private String uri = null;
    /**
     * Starts as an empty string rather than null, unlike the other string fields, which stay null
     * until set.
     */
    private String channel = "";
    /**
     * Defaults to 0 until a request's sequence number is stored.
     */
    private int cseq;
    private String server_ip;
    private int server_port;
    private String start_time;
    private String end_time;
    private int av_type;
    private int client_port;
    /**
     * False until setPlay is called; nothing in this class changes it otherwise.
     */
    private boolean play = false;
    /**
     * Only a reference to the connection; this class never closes or reads it.
     */
    private Socket client_socket = null;
    private String orient = null;
    private String model = null;
    private String network = null;

    public Socket getClient_socket() {
        return client_socket;
    }

    public void setClient_socket(Socket client_socket) {
        this.client_socket = client_socket;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getAv_type() {
        return av_type;
    }

    public void setAv_type(int av_type) {
        this.av_type = av_type;
    }

    public int getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getCseq() {
        return cseq;
    }

    public void setCseq(int cseq) {
        this.cseq = cseq;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getClient_port() {
        return client_port;
    }

    public void setClient_port(int client_port) {
        this.client_port = client_port;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public int getServer_port() {
        return server_port;
    }

    public void setServer_port(int server_port) {
        this.server_port = server_port;
    }

    /**
     * Getter for orient, paired with setOrient; callers must use this exact spelling.
     */
    public String getOrinet() {
        return orient;
    }

    public void setOrient(String orient) {
        this.orient = orient;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

}
