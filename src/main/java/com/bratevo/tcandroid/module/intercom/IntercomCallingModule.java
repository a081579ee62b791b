/*
 * A full-screen intercom calling popup. onCreateView marks the core's current module as 30 and
 * takes a wake lock. It then registers a weak-referenced handler with the intercom manager and
 * fills the popup from the fragment's argument bundle (mData). For notification type 2 it also
 * starts streaming with a camera preview and places the call. A one-second timer can end the call
 * after the notification's timeout. Intercom messages reaching handleMessage either hand over to
 * the call module through performCall or close the popup through exit, which restores the current
 * module and detaches the handler.
 */
package com.bratevo.tcandroid.module.intercom;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IntercomCallingModule extends EventFragment {

    /**
     * View references bound in initModule; showData and setLayoutSize need them set first.
     */
    private LinearLayout al_bg;
    private TextView tvTitle, tvContent, tvBtnText;
    private LinearLayout btnOK;
    private ImageView ivCalling;

    /**
     * Read from the bundle in getData and forwarded unchanged by performCall; either may be null.
     */
    private IntercomCallTypeListData callInfo;
    private IntercomNotificationData notiInfo;

    private static final int MSG_INTERCOM_CALLING_INDEX_START = 3000;
    /**
     * Posted with zero delay from handleWorkThread; handleUIMessage reacts by hiding the waiting
     * indicator shown in initModule.
     */
    public static final int MSG_INTERCOM_CALLING_SHOW_PAGE = 3000;

    /**
     * Queued by initModule through setThreadEvent and dispatched back to handleWorkThread.
     */
    public static final int CMD_INTERCOM_CALLING_ASYNC_LOAD = 200;

    /**
     * Posted with a 3000 ms delay for notification type 3, so that popup appears only after the
     * delay, with the fade-in.
     */
    private final int MSG_SHOW_THIS_POPUP = 3001;

    /**
     * Stays -1 when the bundle has no type; types 2, 3 and 4 each change behaviour.
     */
    private int notificationType = -1;

    /**
     * Timer state shared between the UI thread and the executor thread. m_nTimeout is the tick
     * count allowed before the call ends, and m_iCloseCount counts elapsed one-second ticks.
     */
    private ScheduledExecutorService m_timer;
    private int m_nTimeout = 0;
    private int m_iCloseCount = 0;

    /**
     * Built in the constructor, so it is tied to the looper of the thread that constructs the
     * module.
     */
    private Handler mHandler;

    public IntercomCallingModule() {
        super(true);
        mHandler = new MyHandler(this);
    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_INTERCOM_CALLING_SHOW_PAGE: {
                HideWaiting();
                break;
            }
            case MSG_SHOW_THIS_POPUP: {
                startAnimationFadeIn();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does no loading itself; it only schedules the show-page message so the waiting indicator is
     * removed once the worker has run.
     */
    @Override
    public void handleWorkThread(int nArg1, Object o) {
        switch (nArg1) {
            case CMD_INTERCOM_CALLING_ASYNC_LOAD: {
                SetUiTimer(MSG_INTERCOM_CALLING_SHOW_PAGE, 0, null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Root view, inflated in onCreateView before initModule runs, since every lookup goes through
     * it.
     */
    private View m_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        isQuit = false;

        mApp                   = TCApp.getInstance();
        mCore                  = mApp.getTCCore();
        // 30 identifies this popup; handleMessage drops intercom messages once this value changes,
        // so it must be set before the handler is registered.
        mCore.m_nCurrModule    = 30;
        // && binds tighter than ||, so this reads as (date object present && status 3 && option 4)
        // || m_bNightMode. The night-mode flag alone is enough to enter the block, so the date
        // object is checked again inside.
        if (mCore.mNightModeDateNTime != null
                && mCore.mSystemSettings.m_nScreenStatus == 3
                && mCore.mSystemSettings.m_RCSetupData.m_ScreenOpt == 4
                || mCore.mSystemSettings.m_bNightMode) {
            if (mCore.mNightModeDateNTime != null) {
                mCore.mNightModeDateNTime.restoreScreenTimeout();
                mCore.mNightModeDateNTime.quit();
            }
            mCore.mSystemSettings.setScreenStatus(1);
        }
        // Released again in onDestroyView under the same module number.
        mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALLING);

        mApp.getIntercomManager().setHandler(mHandler);

        // Inflated without a parent, so layout params from the root tag are not applied against a
        // container.
        m_view = inflater.inflate(R.layout.intercom_module_calling, null);
        // Consume all touches so they do not reach the views underneath
        m_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Read before initModule because initModule branches on type 3.
        notificationType = this.mData.getInt(this.getString(R.string.EXTRA_DATA_NOTIFICATION_TYPE), -1);

        initModule();
        // Runs after initModule because showData writes into the views initModule binds.
        getData();

        // Only type 2 starts the streaming server and attaches the camera preview to
        // cameraLayout_monitor before placing the call.
        if (notificationType == 2) {
            mApp.getIntercomManager().startStreamingServer();
            LinearLayout cameraLayout = (LinearLayout) m_view.findViewById(R.id.cameraLayout_monitor);
            mApp.getIntercomManager().addCameraPreviewView(cameraLayout);
            mApp.getIntercomManager().intercomCall();
        }

        return m_view;
    }

    /**
     * A missing view, or an iv_calling background that is not an AnimationDrawable, throws inside
     * the try. The rest of the setup is then skipped, leaving only a stack trace.
     */
    public void initModule() {
        try {
            ShowWaiting();
            this.setThreadEvent(CMD_INTERCOM_CALLING_ASYNC_LOAD);

            al_bg = (LinearLayout) m_view.findViewById(R.id.al_bg);

            tvTitle = (TextView) m_view.findViewById(R.id.tv_calling_title);
            tvContent = (TextView) m_view.findViewById(R.id.tv_calling_content);
            tvBtnText = (TextView) m_view.findViewById(R.id.tv_calling_ok);
            ivCalling = (ImageView) m_view.findViewById(R.id.iv_calling);

            AnimationDrawable animationDrawable = (AnimationDrawable) ivCalling.getBackground();
            animationDrawable.start();

            btnOK = (LinearLayout) m_view.findViewById(R.id.ll_calling_btn_ok_bg);
            // Ending the call here also leaves the popup, through exit.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log.print("[IntercomCallingModule] setOnClickListener() --> endCall()");
                    mCore.PlayHapticBeep();
                    mApp.getIntercomManager().endCall();
                    IntercomCallingModule.this.exit();
                }
            });

            setLayoutSize();
            // Type 3 stays hidden and uses the delayed MSG_SHOW_THIS_POPUP; every other type fades
            // in at once.
            if (notificationType == 3) {
                this.m_view.setVisibility(View.INVISIBLE);
                SetUiTimer(MSG_SHOW_THIS_POPUP, 3000, null);
            } else {
                startAnimationFadeIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three texts take the same size string, notification_title_1, parsed as a float and
     * passed through ClassCommon.getScaleTextSize.
     */
    private void setLayoutSize() {
        tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_title_1)).floatValue()));
        tvContent.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_title_1)).floatValue()));
        tvBtnText.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_title_1)).floatValue()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Undoes onCreateView: it releases the wake lock, points the current module back at the top
     * running module and stops the timeout timer.
     */
    @Override
    public void onDestroyView() {
        log.print("[IntercomCallingModule] onDestroyView()");

        mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_INTERCOM_CALLING);
        mCore.m_nCurrModule = mModuleManager.getTopRunning();
        log.print("[IntercomCallingModule] onDestroyView mCore.m_nCurrModule : " + mCore.m_nCurrModule);
        stopTimer();
        super.onDestroyView();
    }

    /**
     * Touch events passed here are dropped.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    /**
     * Clears the handler so the intercom manager stops delivering to this detached popup.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mApp.getIntercomManager().setHandler(null);
    }

    private void getData() {
        callInfo = this.mData.getParcelable(this.getString(R.string.EXTRA_DATA_CALL_TYPE_INFO));
        notiInfo = this.mData.getParcelable(this.getString(R.string.EXTRA_DATA_NOTIFICATION_INFO));
        notificationType = this.mData.getInt(this.getString(R.string.EXTRA_DATA_NOTIFICATION_TYPE), -1);
        // The device name is only logged.
        String deviceNmae = this.mData.getString(this.getString(R.string.EXTRA_DATA_NOTIFICATION_NAME));
        log.print("[IntercomCallingModule]notificationType = " + notificationType
                + ", info = " + notiInfo
                + ", DeviceName = " + deviceNmae);
        // Type 3 hides the button; INVISIBLE keeps its layout space.
        if (notificationType == 3) {
            showData(false);
        } else {
            showData(true);
        }
    }

    /**
     * Fills texts and starts the timer only when notiInfo is present; icon and button visibility
     * are set in every case.
     */
    private void showData(boolean isShowBtn) {
        if (notiInfo != null) {
            // With getTimeOut() = 30, ticks run at 0 s, 1 s and so on, with the count equal to the
            // tick index. The tick at about 30 s sees 30 <= 30 and ends the call. A timeout of 0
            // ends it on the first tick, and -1 disables the timer.
            m_nTimeout = (this.mData != null) ? this.notiInfo.getTimeOut() : -1;
            log.print("[IntercomCallingModule]TimerTask m_nTimeout : " + m_nTimeout);
            // The null check stops a second timer from being created while one is running.
            if (m_timer == null && m_nTimeout != -1) {
                m_iCloseCount = 0;
                m_timer = Executors.newScheduledThreadPool(1);
                // Counts seconds and ends the call once the timeout is reached
                Runnable timerTask = new Runnable() {
                    @Override
                    public void run() {
                        log.print("[IntercomCallingModule]TimerTask m_iCloseCount : " + m_iCloseCount);
                        // Runs on the executor thread. After a successful exit, return skips the
                        // increment, but ticks keep firing until stopTimer shuts the executor
                        // down. If endCall or exit throws, the count still rises and the next tick
                        // tries again.
                        if (m_nTimeout <= m_iCloseCount) {
                            try {
                                log.print("[IntercomCallingModule]TimerTask");
                                mApp.getIntercomManager().endCall();
                                exit();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        m_iCloseCount++;
                    }
                };
                m_timer.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
            }
            tvTitle.setText(notiInfo.getStrNotificationTitle());
            tvContent.setText(notiInfo.getStrNotificationBodyText());
            tvBtnText.setText(notiInfo.getStrNotificationBtn1Text());
        }
        // The calling image is shown only for type 4, although initModule starts its animation for
        // all types.
        if (notificationType == 4) {
            ivCalling.setVisibility(View.VISIBLE);
        } else {
            ivCalling.setVisibility(View.GONE);
        }
        if (isShowBtn) btnOK.setVisibility(View.VISIBLE);
        else btnOK.setVisibility(View.INVISIBLE);
    }

    /**
     * Shared exit path for the button, the timer, handler messages and performCall. It restores
     * the current module and detaches the handler before releasing the pre-opened camera and
     * quitting.
     */
    private void exit() {
        log.print("[IntercomCallingModule] exit called");
        mCore.m_nCurrModule = mModuleManager.getTopRunning();
        log.print("[IntercomCallingModule] mCore.m_nCurrModule : " + mCore.m_nCurrModule);

        mApp.getIntercomManager().setHandler(null);
        mApp.getIntercomManager().releasePreOpenedCamera(true);

        this.quit();
    }

    /**
     * shutdown() stops further ticks from being scheduled. Nulling the field and resetting the
     * count let showData create a fresh timer later.
     */
    public void stopTimer() {
        m_iCloseCount = 0;
        try {
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 400 ms alpha fade from 0 to 1. The end callback leaves the view VISIBLE, which is how a type
     * 3 popup hidden in initModule is finally revealed.
     */
    private void startAnimationFadeIn() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                log.print("[IntercomMainModule] onAnimationRepeat()");
            }
        });
        m_view.setAnimation(animation);
        m_view.startAnimation(animation);
    }

    /**
     * Mirror of the fade-in: a 400 ms fade from 1 to 0, then quit once the animation ends.
     */
    private void startAnimationFadeOut() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_view.setVisibility(View.INVISIBLE);
                IntercomCallingModule.this.quit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                log.print("[IntercomMainModule] onAnimationRepeat()");
            }
        });
        m_view.setAnimation(animation);
        m_view.startAnimation(animation);
    }

    /**
     * exit runs first, detaching the handler and restoring the current module before the call
     * module is launched with the same two parcelables. Null values are only logged, and type is
     * only logged.
     */
    private void performCall(int type) {
        log.print("[IntercomCallingModule] performCall() type " + type + "isAdded()" + isAdded());
        this.exit();
        Bundle bundle = new Bundle();
        if (callInfo == null) {
            log.print("[IntercomCallingModule] performCall() callInfo is null ");
        }
        bundle.putParcelable(this.getString(R.string.EXTRA_DATA_CALL_TYPE_INFO), callInfo);
        if (notiInfo == null) {
            log.print("[IntercomCallingModule] performCall() notiInfo is null ");
        }
        bundle.putParcelable(this.getString(R.string.EXTRA_DATA_NOTIFICATION_INFO), notiInfo);
        mCore.RunIntercomCallModule(bundle);
    }

    /**
     * Holds the module weakly, so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IntercomCallingModule> mRefs;

        MyHandler(IntercomCallingModule ref) {
            mRefs = new WeakReference<IntercomCallingModule>(ref);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            IntercomCallingModule ref = mRefs.get();
            if (ref != null) {
                ref.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {
        log.print("[IntercomCallingModule] handler mCore.m_nCurrModule : " + mCore.m_nCurrModule);
        // Another module is now current, so the popup unregisters itself instead of acting on the
        // message.
        if (mCore.m_nCurrModule != 30) {
            mApp.getIntercomManager().setHandler(null);
            return;
        }
        log.print("[IntercomCallingModule] handleMessage() msg.what = " + msg.what + "isAdded() : " + isAdded());
        if (!this.isAdded()) {
            log.print("[IntercomCallingModule] handleMessage() isAdded() == false ....");
            return;
        }
        switch (msg.what) {
            // Codes 1000, 1001, 1002 and 1005 all hand over to the call module; the type argument
            // differs but is only logged.
            case 1000: {
                performCall(0);
                break;
            }
            case 1001: {
                performCall(1);
                break;
            }
            case 1002: {
                performCall(2);
                break;
            }
            case 1005: {
                performCall(3);
                break;
            }
            // Shows the end-call notification with false, then closes.
            case 1004: {
                mApp.getIntercomManager().showEndcallNotification(false);
                this.exit();
                break;
            }
            case 1003:
            case 1008: {
                this.exit();
                break;
            }
            // Ends the call before closing, unlike 1003 and 1008, which only close.
            case 9000: {
                mApp.getIntercomManager().endCall();
                this.exit();
                break;
            }
            default:
                break;
        }
    }
}
