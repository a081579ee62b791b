package com.bratevo.tcandroid.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timer that posts a Message to a registered Handler. Only the latest pending task is
 * tracked.
 */
public class TimerNotifier {
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mTarget = null;
    private Object mObject;
    private Bundle mData;

    /**
     * register timer listener
     * @param target handler
     */
    public void register(Handler target) {
        register(target, null, null);
    }

    /**
     * register timer listener
     * @param target handler
     * @param param object for handler
     * @param data bundle for handler
     */
    public void register(Handler target, Object param, Bundle data) {
        mTarget = target;
        mObject = param;
        mData = data;
    }

    /**
     * set timer
     * @param timeout timer timeout
     * @param idx timer index
     */
    public void set(int timeout, final int idx) {
        // Each call cancels any earlier Timer, with its pending task, and starts a new one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mTarget != null) {
                    Message message = Message.obtain();
                    // The index is the one this task was scheduled with.
                    message.what = idx;
                    message.obj = mObject;
                    if (mData != null) {
                        message.setData(mData);
                    }
                    // The message is delivered on the handler's thread, not on the Timer thread.
                    message.setTarget(mTarget);
                    message.sendToTarget();
                }
            }
        };
        // The delay is in milliseconds; a negative value throws.
        mTimer.schedule(mTimerTask, timeout);
    }

    /**
     * cancel all timer
     */
    public void cancel() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimer != null) {
            mTimer.purge();
        }

        // Target and param stay registered, so set() can be called again without register().
        mTimerTask = null;
        mTimer = null;
        mData = null;
    }
}
