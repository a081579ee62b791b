/*
 * Base for notification fragments that close themselves after a period without touches, with the
 * period in seconds read from the arguments bundle key "timeout". Creating the view starts a
 * one-thread scheduled executor that ticks once a second and increments a shared counter, which
 * touch events reset to zero. When the counter reaches the timeout, the listener's onTimeOut runs
 * and the fragment quits. Destroying the view stops the executor, tells the listener, and clears
 * the core's notification-shown flags.
 */
package com.bratevo.tcandroid.viewtype;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class NotificationFragment extends DefaultFragment {


    public Handler mHandler;
    public OnBtnListener mOnBtnListener;

    public View mRoot;

    /**
     * A value of -1 means no auto-close, and startTimer then creates no executor.
     */
    public int m_nTimeout = -1;
    private ScheduledExecutorService m_timer = null;
    /**
     * Counts whole seconds since the last touch, shared between the timer thread and the UI thread
     * under this fragment's monitor.
     */
    int m_iCloseCount = 0;
    public NotificationFragment() {
        super(ViewType.NOTIF_D_ADD, ActionType.DEFAULT);
    }

    public NotificationFragment(ViewType type) {
        super(type, ActionType.DEFAULT);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the idle countdown.
        synchronized (NotificationFragment.this) { m_iCloseCount = 0; }
    }

    public void setOnBtnListener(OnBtnListener listener) {
        mOnBtnListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHandler = new Handler();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // m_timer being non-null stops a second executor from being created if this runs again
        // before onDestroyView.
        startTimer();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped first so no tick can call onTimeOut or quit after the listener has
        // seen onDestroy.
        stopTimer();
        if (mOnBtnListener != null)
            mOnBtnListener.onDestroy(this);
        mCore.m_bConnToRemoteShow = false ;
        mCore.m_bConnToLocalShow = false ;
        mCore.m_bNotConnNotiShow = false ;
        mCore.m_bWeakNotiShow = false ;
        mHandler = null;
    }

    @Override
    public void updateView() {
    }

    public void onBtnClicked(int btnId) {
        int nModuleUsing = -1;
        // moduleUsing stays -1 when there is no bundle or no "nModuleUsing" key.
        if (mData != null)
            nModuleUsing = mData.getInt("nModuleUsing", -1);
        if (mOnBtnListener != null)
            mOnBtnListener.onBtnClicked(this, btnId, nModuleUsing);
    }

    public interface OnBtnListener {
        void onBtnClicked(NotificationFragment fragment, int btnId, int moduleUsing);
        void onDestroy(NotificationFragment fragment);
        void onTimeOut(NotificationFragment fragment);
    }

    public void startTimer() {
        m_nTimeout = -1 ;
        if (mData != null) {
            m_nTimeout = mData.getInt("timeout", -1);
        }
        if (m_timer == null && m_nTimeout != -1 ) {
            m_timer = Executors.newScheduledThreadPool(1);
            Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    log.print("[NotificationFragment] timer m_iCloaseCount: " + m_iCloseCount + ", m_nTimeout : " + m_nTimeout);
                    // With timeout 3 and no touches, the ticks at 0, 1, 2 and 3 seconds see counts
                    // 0, 1, 2 and 3, so the close happens about 3 seconds in. If onTimeOut or quit
                    // throws, the count still increments and the next tick tries again.
                    if ( m_nTimeout <= m_iCloseCount ) {
                        try {
                            if ( mOnBtnListener != null )
                                mOnBtnListener.onTimeOut(NotificationFragment.this);
                            quit();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    synchronized (NotificationFragment.this) { m_iCloseCount++; }
                }
            };
            // Zero initial delay means the first tick compares against a count of 0, so a timeout
            // of 0 closes at once.
            m_timer.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);    //Start the timer immediately
        }
    }
    public void stopTimer() {
        try {
            if ( m_timer != null ) {
                // shutdown lets a tick that is already running finish but starts no new ones.
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
