/*
 * Background thread that every 10 seconds asks the SignalListener for the base station's client
 * status list and copies each entry's status, IP, monitor and video-call values into the matching
 * IntercomInfo in the shared map. The listener is notified once per entry, even when no
 * IntercomInfo matches the client id. The loop ends when stopThread clears the flag, or after the
 * fifth poll that returned a non-null list.
 */
package com.bratevo.tcandroid.module.intercom.signal.IntercomClientList;

import com.bratevo.tcandroid.module.intercom.manager.IntercomBaseStationManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.Map;

/**
 * 기지국 장비별 인터컴 관련 설정 정보 업데이트
 */
public class IntercomClientListReceiver extends Thread {
    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Shared with the caller; entries are updated in place and never added or removed here.
     */
    private Map<String, IntercomInfo> intercomInfoMap;

    private volatile boolean mIsLoop = true;
    private SignalListener signalListener;

    public IntercomClientListReceiver(SignalListener signalListener, Map<String, IntercomInfo> deviceSettingsMap){
        setName("InterCliLiRecv");
        this.signalListener = signalListener;
        this.intercomInfoMap = deviceSettingsMap;
    }

    @Override
    public void run() {
        int loopCnt = 0;
        while (mIsLoop) {
            ArrayList<IntercomBaseStationManager.CLIENT_INTERCOM_INFO> intercomClientStatusArray = signalListener.getIntercomClientStatusArray();
            // A null list does not count toward the poll limit, so the thread keeps waiting until
            // data arrives.
            if (intercomClientStatusArray != null) {
                for (IntercomBaseStationManager.CLIENT_INTERCOM_INFO status : intercomClientStatusArray) {
                    String clientId = status.clientId;
                    int myStatus = status.status;
                    int monitorCall = status.monitorCall;
                    int videoCall = status.videoCall;
                    String ipAddress = status.ipAddress;

                    log.d("[Intercom] deviceId:" + clientId);
                    IntercomInfo intercomInfo = intercomInfoMap.get(clientId);
                    if (intercomInfo != null) {
                        intercomInfo.setBSIntercomStatus(myStatus);
                        intercomInfo.setIp(ipAddress);
                        intercomInfo.setMonitor(monitorCall);
                        intercomInfo.setVideoMode(videoCall);
                    }

                    signalListener.notification();

                }
                // The post-increment compares the old value: polls one to four see 0 to 3 and
                // continue, and the fifth sees 4 > 3 and breaks without sleeping.
                if (loopCnt++ > 3) break;
            }

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                log.printStackTrace(e);
            }
        }

    }

    public void stopThread(){
        this.mIsLoop = false;
    }

}
