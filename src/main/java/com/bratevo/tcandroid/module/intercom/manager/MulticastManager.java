/*
 * Builds a multicast sender, receiver and time checker and wires them together. The receiver and
 * time checker share one ConcurrentHashMap of IntercomInfo, the sender is built from the
 * IntercomStatus, and all three report to the same SignalListener. Callers start and stop each
 * component separately. The stop methods only call interrupt() on it.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.module.intercom.signal.multicast.MulticastReceiver;
import com.bratevo.tcandroid.module.intercom.signal.multicast.MulticastSender;
import com.bratevo.tcandroid.module.intercom.signal.multicast.MulticastTimeChecker;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MulticastManager {

    private static final Logger log = new Logger("Intercom", Logger.Levels.DEBUG);
    private MulticastSender multicastSender = null;
    private MulticastReceiver multicastReceiver = null;
    private MulticastTimeChecker multicastTimeChecker = null;
    /**
     * Declared as a Map but always assigned a ConcurrentHashMap, which is why the casts to
     * ConcurrentHashMap succeed.
     */
    private Map<String, IntercomInfo> intercomInfoMap = null;

    public MulticastManager(IntercomStatus intercomStatus, SignalListener signalListener) throws Exception {
        // This one instance is handed to the receiver and the time checker, so entries written by
        // one are visible to the other.
        intercomInfoMap = new ConcurrentHashMap<>();
        multicastReceiver = new MulticastReceiver((ConcurrentHashMap<String, IntercomInfo>) intercomInfoMap);
        multicastReceiver.setSignalListener(signalListener);
        multicastSender = new MulticastSender(intercomStatus);
        multicastSender.setSignalListener(signalListener);
        multicastTimeChecker = new MulticastTimeChecker((ConcurrentHashMap<String, IntercomInfo>) intercomInfoMap);
        multicastTimeChecker.setSignalListener(signalListener);
    }

    public ConcurrentHashMap<String, IntercomInfo> getIntercomInfoMap() {
        // Returns the live shared map, so callers see and can change the same entries the
        // components use.
        return (ConcurrentHashMap<String, IntercomInfo>) intercomInfoMap;
    }

    /**
     * A failed send is printed and swallowed; the caller gets no signal that it failed.
     */
    public void sendMessage(int command) {
        try {
            multicastSender.sendMessage(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MulticastSender getMulticastSender() {
        return multicastSender;
    }

    public MulticastReceiver getMulticastReceiver() {
        return multicastReceiver;
    }

    public void startMulticastSender() throws Exception {
        log.print("[Intercom][MulticastManager] start Sender ... ");
        multicastSender.start();
    }

    public void startMulticastReceiver() throws Exception {
        multicastReceiver.start();
    }

    public void startMulticastTimeChecker() throws Exception {
        multicastTimeChecker.start();
    }

    public void stopMulticastSender() throws Exception {
        multicastSender.interrupt();
    }

    public void stopMulticastReceiver() throws Exception {
        multicastReceiver.interrupt();
    }

    public void stopMulticastTimeChecker() throws Exception {
        multicastTimeChecker.interrupt();
    }
}
