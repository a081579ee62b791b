/*
 * Keeps a concurrent map from address string to SessionInfo and answers questions over it: whether
 * any audio or video RTSP stream is playing, and which client address and port each audio or video
 * stream uses. Each of the four scan methods copies the key set into an array and then looks every
 * key up again. A key whose entry or RTSP info has gone missing by then is skipped, so sessions
 * removed by another thread during a scan are passed over. clearSession resets the intercom status
 * through IntercomManager before emptying the map. getSession returns the live map, so changes
 * callers make through it change this manager's state.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import com.bratevo.tcandroid.module.intercom.rtsp.server.model.RTSPInfo;
import com.bratevo.tcandroid.module.intercom.session.SessionInfo;
import com.bratevo.tcandroid.module.intercom.session.StreamingAddressInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Concurrent map, so scans here and puts or removes from other threads can run together. Null
     * keys and values are rejected with NullPointerException.
     */
    private final ConcurrentHashMap<String, SessionInfo> session = new ConcurrentHashMap<String, SessionInfo>();

    public void clearSession() {
        // The intercom status is reset first, then every session entry is dropped.
        IntercomManager.getInstance().resetIntercomStatus();
        this.session.clear();
    }

    public void removeSessionInfo(String address) {
        this.session.remove(address);
    }

    /**
     * Replaces any earlier SessionInfo stored under the same address.
     */
    public void putSessionInfo(String address, SessionInfo sessionInfo) {
        this.session.put(address, sessionInfo);
    }

    public SessionInfo getSessionInfo(String address) {
        // The session field is final and always set, so the address check does the real work:
        // ConcurrentHashMap.get(null) would throw, and this returns null instead.
        if (this.session == null || address == null) {
            return null;
        }
        return this.session.get(address);
    }

    public int getSessionCount() {
        return this.session.size();
    }

    /**
     * Hands out the map itself, not a copy.
     */
    public ConcurrentHashMap<String, SessionInfo> getSession() {
        return this.session;
    }

    public boolean isAudioPlay() {
        // mode 1005: audio always counts as playing
        if (IntercomManager.getInstance().getCallActionInfo().getMode() == 1005) {
            return true;
        }

        int sessionCount = this.session.size();
        // The array is sized from the earlier size(). If the map shrank in between, toArray keeps
        // the array length and sets the slot after the last key to null. The slots after that stay
        // null from allocation. The null check below skips those slots.
        String[] keyArray = (String[]) this.session.keySet().toArray(new String[sessionCount]);
        for (int i = 0; i < keyArray.length; i++) {
            if ((keyArray[i] == null)) {
                continue;
            }

            // Looked up again, because the entry may have been removed after the keys were copied.
            SessionInfo sessionInfo = this.session.get(keyArray[i]);
            if (sessionInfo == null) {
                continue;
            }
            RTSPInfo rtspInfo = sessionInfo.getAudioRTSPInfo();
            if (rtspInfo == null) {
                continue;
            }

            // Stops at the first playing stream. With three sessions where the second is playing,
            // this returns true without looking at the third.
            if (rtspInfo.isPlay()) {
                return true;
            }
        }

        return false;
    }

    public boolean isVideoPlay() {
        int sessionCount = this.session.size();
        String[] keyArray = (String[]) this.session.keySet().toArray(new String[sessionCount]);
        for (int i = 0; i < keyArray.length; i++) {
            if ((keyArray[i] == null)) {
                continue;
            }
            SessionInfo sessionInfo = this.session.get(keyArray[i]);
            if (sessionInfo == null) {
                log.d("isVideoPlay() sessionInfo is null");
                continue;
            }

            RTSPInfo rtspInfo = sessionInfo.getVideoRTSPInfo();
            if (rtspInfo == null) {
                continue;
            }
            if (rtspInfo.isPlay()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one entry for each session that has audio RTSP info, whether or not it is playing. An
     * empty map gives an empty list.
     */
    public ArrayList<StreamingAddressInfo> getAudioStreamingAddressInfo() {
        ArrayList<StreamingAddressInfo> list = new ArrayList<StreamingAddressInfo>();
        int sessionCount = this.session.size();
        String[] keyArray = (String[]) this.session.keySet().toArray(new String[sessionCount]);
        for (int i = 0; i < keyArray.length; i++) {
            if (keyArray[i] == null) {
                continue;
            }
            SessionInfo sessionInfo = this.session.get(keyArray[i]);
            if (sessionInfo == null) {
                continue;
            }
            RTSPInfo rtspInfo = sessionInfo.getAudioRTSPInfo();
            if (rtspInfo == null) {
                continue;
            }
            StreamingAddressInfo streamingAddressInfo = new StreamingAddressInfo();
            streamingAddressInfo.setAddress(rtspInfo.getClient_socket().getInetAddress());
            streamingAddressInfo.setPort(rtspInfo.getClient_port());
            list.add(streamingAddressInfo);
        }
        return list;
    }

    public ArrayList<StreamingAddressInfo> getVideoStreamingAddressInfo() {
        ArrayList<StreamingAddressInfo> list = new ArrayList<StreamingAddressInfo>();
        int sessionCount = this.session.size();
        String[] keyArray = (String[]) this.session.keySet().toArray(new String[sessionCount]);

        for (int i = 0; i < keyArray.length; i++) {
            SessionInfo sessionInfo = null;
            // A null key slot leaves sessionInfo null, so the check below skips it.
            if (keyArray[i] != null && this.session != null) {
                sessionInfo = this.session.get(keyArray[i]);
            }

            if (sessionInfo == null) {
                continue;
            }
            RTSPInfo rtspInfo = sessionInfo.getVideoRTSPInfo();

            if (rtspInfo == null) {
                continue;
            }

            StreamingAddressInfo streamingAddressInfo = new StreamingAddressInfo();
            streamingAddressInfo.setAddress(rtspInfo.getClient_socket().getInetAddress());
            streamingAddressInfo.setPort(rtspInfo.getClient_port());
            list.add(streamingAddressInfo);
        }
        return list;
    }
}
