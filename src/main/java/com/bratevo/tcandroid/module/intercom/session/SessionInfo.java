/*
 * Holds the per-peer state of one intercom connection: the video and audio RTSPInfo, the
 * signalling socket, peer address, caller and connected flags, call type, mic and speaker gains,
 * and model id. It does no work of its own. Each field is set and read only through a plain
 * accessor pair, and nothing here synchronises access, so callers that share an instance across
 * threads must order those calls themselves.
 */
package com.bratevo.tcandroid.module.intercom.session;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;

import java.net.Socket;

/**
 * @attention 접속한 Device의 세션 정보
 * */
public class SessionInfo {
    /**
     * Both RTSPInfo fields stay null until a setter runs, and SessionManager skips a session whose
     * audio or video info is null.
     */
    private RTSPInfo videoRTSPInfo = null;
    private RTSPInfo audioRTSPInfo = null;
    private Socket socket = null;
    private String peer_ip = null;
    private boolean caller = false;
    private boolean connected = false;
    private int call_type; //CALL_TYPE
    /**
     * The gains and the model id are primitives, so a session that was never set up reports 0.0
     * and 0.
     */
    private double mMicGain;
    private double mSpeakerGain;
    private int mModelId;

    public SessionInfo(){
    }

    public boolean isCaller() {
        return caller;
    }

    public void setCaller(boolean caller) {
        this.caller = caller;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getPeer_ip() {
        return peer_ip;
    }

    public void setPeer_ip(String peer_ip) {
        this.peer_ip = peer_ip;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public RTSPInfo getVideoRTSPInfo() {
        return videoRTSPInfo;
    }

    public void setVideoRTSPInfo(RTSPInfo videoRTSPInfo) {
        this.videoRTSPInfo = videoRTSPInfo;
    }

    public RTSPInfo getAudioRTSPInfo() {
        return audioRTSPInfo;
    }

    public void setAudioRTSPInfo(RTSPInfo audioRTSPInfo) {
        this.audioRTSPInfo = audioRTSPInfo;
    }

    public void setMicGain(double mMicGain) {
        this.mMicGain = mMicGain;
    }

    public double getMicGain() {
        return mMicGain;
    }

    public void setSpeakerGain(double mSpeakerGain) {
        this.mSpeakerGain = mSpeakerGain;
    }

    public double getSpeakerGain() {
        return mSpeakerGain;
    }

    public void setModelId(int modelId) {
        this.mModelId = modelId;
    }

    public int getModelId() {
        return mModelId;
    }
}
