/*
 * Keeps SessionInfo objects in a ConcurrentHashMap keyed by peer IP, plus a local status number
 * and a mute flag. The query methods take a snapshot of the keys, look each session up again and
 * skip any entry that vanished in between, so they can run while other threads add or remove
 * peers. The play checks stop at the first session whose audio or video RTSPInfo reports playing.
 * The address builders collect the client socket address and client port of every session that has
 * the matching RTSPInfo, whether or not it is playing.
 */
package com.bratevo.tcandroid.module.intercom.session;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {
    private ConcurrentHashMap<String, SessionInfo> session = null;
    /**
     * Starts at 1 and changes only through setMyStatus; nothing here checks its range.
     */
    private int myStatus = 1;
    private boolean mute = false;

    public SessionManager(){
        super();
        session = new ConcurrentHashMap<>();
    }

    public void clearSession(){
        session.clear();
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getMyStatus() {
        return myStatus;
    }

    public void setMyStatus(int myStatus) {
        this.myStatus = myStatus;
    }

    /**
     * Keyed by the same peer_ip string given to putSessionInfo; a second put with the same IP
     * replaces the earlier session.
     */
    public void removeSessionInfo(String peer_ip) {
        session.remove(peer_ip);
    }

    public void putSessionInfo(String peer_ip, SessionInfo sessionInfo) {
        session.put(peer_ip, sessionInfo);
    }

    public SessionInfo getSessionInfo(String peer_ip) {
        return session.get(peer_ip);
    }

    public int getSessionCount(){
        return session.size();
    }

    /**
     * Returns the live map rather than a copy, so changes made through it are seen by every method
     * here.
     */
    public ConcurrentHashMap<String, SessionInfo> getSession() {
        return session;
    }

    public boolean isAudioPlay(){
        int size = session.size();
        // toArray fills the size-length array and leaves trailing slots null if the map shrank
        // after size() was read; for example, size 3 with only 2 keys left gives [a, b, null], and
        // the null check below skips that slot.
        String[] keys = ((AbstractMap<String, SessionInfo>) session).keySet().toArray(new String[size]);
        for (int i = 0; i < keys.length; i++) {
            SessionInfo sessionInfo = keys[i] == null ? null : session.get(keys[i]);
            if (sessionInfo == null) continue;
            RTSPInfo audioRTSPInfo = sessionInfo.getAudioRTSPInfo();
            if (audioRTSPInfo != null && audioRTSPInfo.isPlay()){
                return true;
            }
        }
        return false;
    }

    public boolean isVideoPlay(){
        int size = session.size();
        String[] keys = ((AbstractMap<String, SessionInfo>) session).keySet().toArray(new String[size]);
        for (int i = 0; i < keys.length; i++) {
            SessionInfo sessionInfo = keys[i] == null ? null : session.get(keys[i]);
            if (sessionInfo == null) continue;
            RTSPInfo videoRTSPInfo = sessionInfo.getVideoRTSPInfo();
            if (videoRTSPInfo != null && videoRTSPInfo.isPlay()){
                return true;
            }
        }
        return false;
    }

    public ArrayList<StreamingAddressInfo> getAudioStreamingAddressInfo(){
        ArrayList<StreamingAddressInfo> list = new ArrayList<>();
        int size = session.size();
        String[] keys = ((AbstractMap<String, SessionInfo>) session).keySet().toArray(new String[size]);
        for (int i = 0; i < keys.length; i++) {
            SessionInfo sessionInfo = keys[i] == null ? null : session.get(keys[i]);
            if (sessionInfo == null) continue;
            RTSPInfo audioRTSPInfo = sessionInfo.getAudioRTSPInfo();
            // A session is listed here even before PLAY; the address comes from the RTSP client
            // socket and the port from the stored client port.
            if (audioRTSPInfo != null) {
                StreamingAddressInfo streamingAddressInfo = new StreamingAddressInfo();
                streamingAddressInfo.setAddress(audioRTSPInfo.getClient_socket().getInetAddress());
                streamingAddressInfo.setPort(audioRTSPInfo.getClient_port());
                list.add(streamingAddressInfo);
            }
        }
        return list;
    }

    public ArrayList<StreamingAddressInfo> getVideoStreamingAddressInfo(){
        ArrayList<StreamingAddressInfo> list = new ArrayList<>();
        int size = session.size();
        String[] keys = ((AbstractMap<String, SessionInfo>) session).keySet().toArray(new String[size]);
        for (int i = 0; i < keys.length; i++) {
            SessionInfo sessionInfo = keys[i] == null ? null : session.get(keys[i]);
            if (sessionInfo == null) continue;
            RTSPInfo videoRTSPInfo = sessionInfo.getVideoRTSPInfo();
            if (videoRTSPInfo != null) {
                StreamingAddressInfo streamingAddressInfo = new StreamingAddressInfo();
                streamingAddressInfo.setAddress(videoRTSPInfo.getClient_socket().getInetAddress());
                streamingAddressInfo.setPort(videoRTSPInfo.getClient_port());
                list.add(streamingAddressInfo);
            }
        }
        return list;
    }

}
