/*
 * Thread that sends all of this phone's statuses to the base station through the SignalListener,
 * once on start and then every 60 seconds until interrupted. sendMyStatus sends only the current
 * status, on demand.
 */
package com.bratevo.tcandroid.module.intercom.signal.IntercomClientList;

import com.bratevo.tcandroid.module.intercom.manager.SignalListener;
import com.bratevo.tcandroid.utils.Logger;

/**
 * 폰으로 부터 장비별 인터컴 관련 설정 정보 전송
 */
public class IntercomClientListSender extends Thread {
    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private SignalListener signalListener;

    public IntercomClientListSender(SignalListener signalListener){
        setName("InterCliLiSend");
        this.signalListener = signalListener;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            signalListener.sendMyAllStatusToBaseStation();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                log.printStackTrace(e);
                // sleep clears the flag; restore it so the loop ends
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Runs on whichever thread calls it, independent of the periodic loop.
     */
    public void sendMyStatus(){
        signalListener.sendMyStatusToBaseStation();
    }

}
