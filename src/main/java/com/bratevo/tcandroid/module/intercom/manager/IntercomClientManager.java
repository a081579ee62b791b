/*
 * Holds the shared table of known intercom peers and the group table. It owns one client-list
 * receiver and one client-list sender, both built around the same signal listener. The receiver is
 * given the same peer map object that the getters and getIntercomInfo read. Callers start the
 * receiver and the sender themselves after construction.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import com.bratevo.tcandroid.module.intercom.signal.IntercomClientList.IntercomClientListReceiver;
import com.bratevo.tcandroid.module.intercom.signal.IntercomClientList.IntercomClientListSender;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IntercomClientManager {
    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private SignalListener mSignalListener = null;

    private IntercomClientListReceiver mIntercomClientListReceiver = null;
    private IntercomClientListSender mIntercomClientListSender = null;

    private Map<String, IntercomInfo> mIntercomInfoMap;
    private Map<String, ArrayList<String>> mIntercomGroupMap;

    public IntercomClientManager(SignalListener signalListener, Map<String, IntercomInfo> intercomInfoMap, Map<String, ArrayList<String>> intercomGroupMap) throws Exception {

        mSignalListener = signalListener;

        mIntercomInfoMap = intercomInfoMap;
        mIntercomGroupMap = intercomGroupMap;

        mIntercomClientListReceiver = new IntercomClientListReceiver(mSignalListener, mIntercomInfoMap);
        mIntercomClientListSender = new IntercomClientListSender(mSignalListener);
    }
    /**
     * The cast requires the map passed to the constructor to be a ConcurrentHashMap. Any other Map
     * type makes this throw ClassCastException, and the group getter below follows the same rule.
     */
    public ConcurrentHashMap<String, IntercomInfo> getIntercomInfoMap() {
        return (ConcurrentHashMap<String, IntercomInfo>)mIntercomInfoMap;
    }
    public ConcurrentHashMap<String, ArrayList<String>> getIntercomGroupMap() {
        return (ConcurrentHashMap<String, ArrayList<String>>) mIntercomGroupMap;
    }

    public void startIntercomClientListReceiver() throws Exception {
        if(mIntercomClientListReceiver != null) {
            mIntercomClientListReceiver.start();
        }
    }

    /**
     * Stops and interrupts the current receiver, then builds a new one over the same listener and
     * peer map and starts it instead of reusing the old object. Does nothing when there is no
     * receiver.
     */
    public void restartIntercomClientListReceiver() throws Exception {
        if(mIntercomClientListReceiver != null) {
            mIntercomClientListReceiver.stopThread();
            mIntercomClientListReceiver.interrupt();
            mIntercomClientListReceiver = new IntercomClientListReceiver(mSignalListener, mIntercomInfoMap);
            mIntercomClientListReceiver.start();
        }
    }
    public void startIntercomClientListSender() throws Exception {
        if(mIntercomClientListSender != null) {
            mIntercomClientListSender.start();
        }
    }
    /**
     * The sender field is set in the constructor and never cleared in this class.
     */
    public void sendMyStatus() {
        mIntercomClientListSender.sendMyStatus();
    }

    /**
     * Finds a peer by the IP stored inside each entry, not by map key. It scans the entries and
     * returns the first whose getIp() equals ip. It returns null when the map is null or when
     * nothing matches.
     */
    public IntercomInfo getIntercomInfo(String ip) {
        IntercomInfo intercomInfo;

        if(mIntercomInfoMap == null) {
            log.d("getIntercomInfo intercomInfoMap is null. ip: " + ip);
            return null;
        }

        Iterator<?> keys = mIntercomInfoMap.keySet().iterator();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            intercomInfo = mIntercomInfoMap.get(key);

            // Entries with a null IP never match, and a null ip argument matches nothing, because
            // equals(null) is false.
            String stream_ip = intercomInfo.getIp();

            if (stream_ip != null && stream_ip.equals(ip)) {
                log.d("getIntercomInfo info. ip: " + ip);
                return intercomInfo;
            }
        }
        log.d("getIntercomInfo no info. ip: "+ ip);
        return null;
    }
}
