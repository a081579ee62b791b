/*
 * Keeps one device's intercom state. In-memory call fields cover mute, connection, the
 * availability code, id, orientation, model, network and auto-answer. Persisted switches are
 * stored as "true"/"false" strings in the shared setup preferences. Construction seeds the
 * intercom and video switches to enabled only when no value was stored yet. The availability code
 * is 0 for do-not-disturb, 1 for available and 2 for busy, and getBsIntercomStatus remaps it for
 * reporting.
 */
package com.bratevo.tcandroid.module.intercom.manager;

import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.SetupPreferencesManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class IntercomStatus {
    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Static cache read by getLocalAddress. Once it is set, that method returns it without
     * scanning interfaces, and because it is public any code can overwrite it.
     */
    public static String ip = null;

    private boolean bDoNotDisturb = false;
    private boolean mute = false;
    private boolean connected = false;
    private String orientString = "Landscape";
    private int model = 49672;
    private int network = 0;
    private int myId = -1;
    private boolean mAutoAnswer = false;

    // 0: do not disturb, 1: available, 2: busy
    private int intercomStatus = 1;

    public IntercomStatus() {
        initIntercomMode();
        initVideoMode();
    }
    /**
     * Clears per-call flags and restores availability from bDoNotDisturb: true gives 0 and false
     * gives 1. A busy code of 2 therefore does not survive a reset.
     */
    public void reset() {
        mute = false;
        connected = false;
        if(bDoNotDisturb) {
            intercomStatus = 0;
        }else {
            intercomStatus = 1;
        }
    }
    /**
     * Returns the first non-loopback IPv4 address, in the order interfaces and their addresses are
     * enumerated; IPv6 addresses are skipped. The result is cached, so later calls return it even
     * after the network changes. When no such address exists it returns null and caches nothing.
     */
    static public String getLocalAddress() throws Exception {

        if(ip != null) {
            return ip;
        }
        Enumeration<NetworkInterface> enumNetworkInterface = NetworkInterface.getNetworkInterfaces();

        while(enumNetworkInterface.hasMoreElements()) {

            NetworkInterface networkInterface = enumNetworkInterface.nextElement();

            Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();

            while(enumInetAddress.hasMoreElements()) {

                InetAddress inetAddress = enumInetAddress.nextElement();

                if(!inetAddress.isLoopbackAddress()) {
                    if(inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Reads the availability code, not bDoNotDisturb. Only code 0 counts as do-not-disturb.
     */
    public boolean getDoNotDisturb() {
        if(intercomStatus == 0) {
            return true;
        }
        return false;
    }
    /**
     * Turning it off always sets available (1), so an earlier busy state (2) is replaced.
     */
    public void setDoNotDisturb(boolean b) {
        if(b) {
            intercomStatus = 0;
        }else {
            intercomStatus = 1;
        }
    }
    public int getIntercomStatus() {	return intercomStatus;	}
    /**
     * Maps the internal code to the reported one: 1 stays 1, 2 stays 2, and do-not-disturb 0
     * becomes 3. Any other value, such as 5 passed to setIntercomStatus, becomes 0 (offline).
     */
    public int getBsIntercomStatus() {
        int status = 0;

        switch (intercomStatus) {
            case 1:
                status = 1;
                log.d("getBsIntercomStatus Available");
                break;
            case 2:
                status = 2;
                log.d("getBsIntercomStatus Busy");
                break;
            case 0:
                status = 3;
                log.d("getBsIntercomStatus DoNotDisturb");
                break;
            default:
                status = 0;
                log.d("getBsIntercomStatus OffLine");
        }
        return status;
    }
    public void setIntercomStatus(int status) {	this.intercomStatus = status;	}

    /**
     * Writes the enabled default only when the key is missing or empty, so a stored "false" is
     * kept. A preferences failure is logged and ignored; initVideoMode works the same way.
     */
    private void initIntercomMode() {
        try {
            String stored = SetupPreferencesManager.getInstance().getPreferencesString("intercomEnabled");
            if(stored == null || stored.isEmpty()) {
                setIntercomMode(1);
            }
        }catch(Exception e) {
            log.printStackTrace(e);
        }
    }
    private void initVideoMode() {
        try {
            String stored = SetupPreferencesManager.getInstance().getPreferencesString("intercomVideoEnabled");
            if(stored == null || stored.isEmpty()) {
                setVideoMode(1);
            }
        }catch(Exception e) {
            log.printStackTrace(e);
        }
    }
    public void setIntercomName(String name) {
        SetupPreferencesManager.getInstance().setPreferencesString("intercomName", name);
    }
    /**
     * Falls back to "Intercom" when the stored name is missing or empty.
     */
    public String getIntercomName() {
        String intercomName = SetupPreferencesManager.getInstance().getPreferencesString("intercomName");
        if(intercomName == null || intercomName.isEmpty()) {
            intercomName = "Intercom";
        }
        return intercomName;
    }
    /**
     * Only mode 1 stores "true"; every other number, for example 0 or 2, stores "false". The
     * video, monitor and door-station setters below follow the same rule.
     */
    public void setIntercomMode(int mode) {
        boolean b = mode == 1;
        SetupPreferencesManager.getInstance().setPreferencesString("intercomEnabled", String.valueOf(b));
    }
    /**
     * Returns 1 only for the exact string "true"; a missing key or any other text gives 0. The
     * other mode getters follow the same rule.
     */
    public int getIntercomMode() {
        int mode = 0;
        String b = SetupPreferencesManager.getInstance().getPreferencesString("intercomEnabled");
        if(b != null && b.equals("true")) {
            mode = 1;
        }
        return mode;
    }
    public void setVideoMode(int mode) {
        boolean b = mode == 1;
        SetupPreferencesManager.getInstance().setPreferencesString("intercomVideoEnabled", String.valueOf(b));
    }
    public int getVideoMode() {
        int mode = 0;
        String b = SetupPreferencesManager.getInstance().getPreferencesString("intercomVideoEnabled");
        if(b != null && b.equals("true")) {
            mode = 1;
        }
        return mode;
    }
    public void setIntercomMonitor(int mode) {
        boolean b = mode == 1;
        SetupPreferencesManager.getInstance().setPreferencesString("intercomMonitorEnabled", String.valueOf(b));
    }
    public int getIntercomMonitor() {
        int mode = 0;
        String b = SetupPreferencesManager.getInstance().getPreferencesString("intercomMonitorEnabled");
        if(b != null && b.equals("true")) {
            mode = 1;
        }
        return mode;
    }
    public void setDoorStationEnable(int mode) {
        boolean b = mode == 1;
        SetupPreferencesManager.getInstance().setPreferencesString("intercomDoorStationEnabled", String.valueOf(b));
    }
    public int getDoorStationEnable() {
        int mode = 0;
        String b = SetupPreferencesManager.getInstance().getPreferencesString("intercomDoorStationEnabled");
        if(b != null && b.equals("true")) {
            mode = 1;
        }
        return mode;
    }

    public boolean isMute() {
        return mute;
    }
    public void setMute(boolean mute) {
        this.mute = mute;
    }
    public boolean isConnected() {
        return connected;
    }
    public void setConnected(boolean b) {
        this.connected = b;
    }
    public void setOrient(String orient) { this.orientString = orient; }
    public String getOrient() { return this.orientString; }
    public void setModel(int model) { this.model = model; }
    public int getModel() { return this.model; }
    public void setNetwork(int network) { this.network = network; }
    public int getNetwork() { return this.network; }
    public int getMyId() {	return myId;	}
    public void setMyId(int myId) {	this.myId = myId;	}
    public boolean getAutoAnswer() {	return mAutoAnswer;	}
    public void setAutoAnswer(boolean autoAnswer) {	mAutoAnswer = autoAnswer;	}

}
