/*
 * Hosts one of four unified control screens (thermostat, lighting, lighting scenes, door lock) as
 * a child fragment, chosen by an int read from mData. It also drives a shared wait spinner, a
 * notification panel and an authentication web view. A type change in updateView, or a first view
 * creation, posts CMD_UNIFIED_ASYNC_LOAD to the work thread, which posts MSG_UNIFIED_SHOW_MAIN
 * back to the UI thread, where the child is built and swapped in. Children report state through
 * mMainFragmentStateListener and call back through the controller listener interface; onDataLoaded
 * sets mIsDataLoaded, which onResume and the CMD_UNIFIED_CHECK_NOTI_WAIT loop read to choose
 * spinner visibility. Off-site, a polling thread runs from module display or view recreation until
 * onDestroyView.
 */
package com.bratevo.tcandroid.module.unified;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.doorlock.FragmentDoorLock;
import com.bratevo.tcandroid.module.unified.lighting.FragmentLighting;
import com.bratevo.tcandroid.module.unified.lighting.data.TITLE_VIEW_TYPE;
import com.bratevo.tcandroid.module.unified.lightingscenes.FragmentLightingScenes;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.module.unified.thermostat.FragmentThermostat;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.Arrays;
import java.util.List;

public class UnifiedMainModule extends EventFragment implements UnifiedModuleViewController.UnifiedModuleViewControllerListener
{
    private final static String TAG = UnifiedMainModule.class.getSimpleName();

    public static final boolean UNIFIED_OFFSITE_TESTMODE = false;
    
    /**
     * Work-thread commands, handled in handleWorkThread and kept apart from the UI message codes
     * below.
     */
    public static final int CMD_UNIFIED_ASYNC_LOAD = 300;
    public static final int CMD_UNIFIED_CHECK_NOTI_WAIT = 301;


    /**
     * UI message codes handled in handleUIMessage are offsets from this base, so the five values
     * run from 2800 to 2804.
     */
    private static final int MSG_UNIFIED_INDEX_START = 2800;

    public static final int MSG_UNIFIED_SHOW_MAIN = MSG_UNIFIED_INDEX_START + 0;

    public static final int MSG_UNIFIED_SHOW_EDIT_SCENES = MSG_UNIFIED_INDEX_START + 1;

    public static final int MSG_UNIFIED_SHOW_SPINNER = MSG_UNIFIED_INDEX_START + 2;
    public static final int MSG_UNIFIED_HIDE_SPINNER = MSG_UNIFIED_INDEX_START + 3;

    public static final int MSG_UNIFIED_QUIT = MSG_UNIFIED_INDEX_START + 4;


    /**
     * Keys read from mData: the int selects the child fragment (-1 when absent), and the string is
     * only logged.
     */
    private static final String KEY_UNIFIED_MODULE_TYPE = "nControlType";
    private static final String KEY_UNIFIED_MODULE_NAME = "strControlTypeName";

    /**
     * Values expected under KEY_UNIFIED_MODULE_TYPE; any other value leaves MSG_UNIFIED_SHOW_MAIN
     * with no fragment, so the current child stays on screen.
     */
    public final static int UNIFIEDMODULE_TYPE_THERMOSTAT = 1;
    public final static int UNIFIEDMODULE_TYPE_LIGHTING = 2;
    public final static int UNIFIEDMODULE_TYPE_LIGHTING_SCENE = 3;
    public final static int UNIFIEDMODULE_TYPE_DOORLOCK = 4;

    public final static String UNIFIEDMODULE_NAME_THERMOSTAT = "Thermostat";
    public final static String UNIFIEDMODULE_NAME_LIGHTING = "Lighting";
    public final static String UNIFIEDMODULE_NAME_LIGHTING_SCENE = "LightingScene";
    public final static String UNIFIEDMODULE_NAME_DOORLOCK = "DoorLocks";

    public static List<AuthenticationModule> authModuleList;

    /**
     * Type of the child now shown, set only in MSG_UNIFIED_SHOW_MAIN; it stays -1 before that,
     * which updateView uses to skip the spinner on the very first load.
     */
    private int mCurrentUnifiedModuleType = -1;


    /**
     * Set and cleared only by mMainFragmentStateListener, on the UI thread.
     */
    private DefaultFragment mCurrentFragment;

    private View mRoot;

    private View mWaitSpinner;
    private View mUnifiedNotiView;
    private AuthenticationWebView mAuthenticationWebView;
    private LinearLayout mProgressView;
    private View mPressHoldTextView;

    /**
     * If set, it is told onDestroyView when this fragment's view is destroyed.
     */
    private UnifiedModuleViewController mCurrentUnifiedModule;


    private boolean mIsConfigurationChanged;
    /**
     * Set by onDataLoaded and reset in onDestroyView, so each new view must report loading again
     * before the spinner can stay hidden.
     */
    private boolean mIsDataLoaded;

    public UnifiedMainModule()
    {
        super(ViewType.DEFAULT, ActionType.DEFAULT);
        // A retained instance keeps fields such as mCurrentUnifiedModuleType across activity
        // recreation; onCreateView relies on this to restart polling without reloading when saved
        // state is present.
        setRetainInstance(true);
    }


    @Override
    public void updateView()
    {
        // Reloads only when the requested type differs from the shown one. For example, while
        // Lighting (2) is shown, a request for Thermostat (1) posts a load, and a second request
        // for Lighting does nothing. The spinner appears only when an existing module is being
        // replaced, not on a load from -1.
        final int type = mData.getInt(KEY_UNIFIED_MODULE_TYPE, -1);
        Log.d(TAG, "updateView: mCurrentUnifiedModuleType : " + mCurrentUnifiedModuleType + ", type : " + type);
        if (type != mCurrentUnifiedModuleType)
        {
            if (-1 != mCurrentUnifiedModuleType) {
                showWaitingSpinner();
            }
            setThreadEvent(CMD_UNIFIED_ASYNC_LOAD);

        }
    }

    private void showWaitingSpinner()
    {
        Log.d(TAG, "showWaitingSpinner");
        // Visibility changes go through UI messages, so work-thread callers such as
        // handleWorkThread never touch views directly.
        SetUiTimer(MSG_UNIFIED_SHOW_SPINNER, 0, null);
    }

    private void hideWaitingSpinner()
    {
        Log.d(TAG, "hideWaitingSpinner");
        SetUiTimer(MSG_UNIFIED_HIDE_SPINNER, 0, null);
    }

    /**
     * Hides this module's whole root view when any child fragment is a FragmentDoorLock; otherwise
     * nothing changes.
     */
    public void setGoneDoorLockRootView() {
        log.print("[[jdoe]] UnifiedMainModule setVisibleDoorLockRootView");
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragmentsList = fm.getFragments();
        for (Fragment fra : fragmentsList) {
            if (fra instanceof FragmentDoorLock) {
                log.print("[[jdoe]] UnifiedMainModule setVisibleDoorLockRootView FragmentDoorLock");
                if (mRoot != null) {
                    log.print("[[jdoe]] UnifiedMainModule setVisibleDoorLockRootView FragmentDoorLock mRoot not null");
                    mRoot.setVisibility(View.GONE);
                }
            } else {
                log.print("[[jdoe]] UnifiedMainModule setVisibleDoorLockRootView FragmentDoorLock else");
            }
        }
    }

    @Override
    public void handleUIMessage(Message msg)
    {
        Context ctx = getContext();
        UnifiedProtocolControl uc = mCore.getUnifiedProtocolControl();
        Fragment fragment = null;
        switch (msg.what)
        {

        case MSG_UNIFIED_SHOW_MAIN:
            // The type is recorded here on the UI thread, so updateView compares against the
            // module actually being shown.
            mCurrentUnifiedModuleType = mData.getInt(KEY_UNIFIED_MODULE_TYPE, -1);
            final String typeName = mData.getString(KEY_UNIFIED_MODULE_NAME);
            log.print("initUnifiedModule, type : " + mCurrentUnifiedModuleType + ", typeName : " + typeName);
            if (UNIFIEDMODULE_TYPE_THERMOSTAT == mCurrentUnifiedModuleType)
            {
                fragment = new FragmentThermostat(ctx, this, uc);
            }
            else if (UNIFIEDMODULE_TYPE_LIGHTING == mCurrentUnifiedModuleType)
            {
                fragment = new FragmentLighting(ctx, this, uc);

            }
            else if (UNIFIEDMODULE_TYPE_LIGHTING_SCENE == mCurrentUnifiedModuleType)
            {
                fragment = new FragmentLightingScenes(ctx, this, this, uc);

            }
            else if (UNIFIEDMODULE_TYPE_DOORLOCK == mCurrentUnifiedModuleType)
            {
                fragment = new FragmentDoorLock(ctx, this, uc);
            }

            // For an unknown type the fragment is null, updateMainView does nothing, and the
            // previous child stays.
            updateMainView(fragment);
            TCApp.getStatusBar().setPageInfo(null);

            // Polling uses the selected type and is stopped again in onDestroyView.
            if (mCore.m_bOffSite)
            {
                uc.startPollingThread(mCurrentUnifiedModuleType);
            }
            break;
        case MSG_UNIFIED_SHOW_EDIT_SCENES:
            // Scene editing adds a lighting fragment on top of the current child instead of
            // replacing it, so removing it on QUIT shows the previous child again.
            ScenesEditInfo scenesEditInfo = (ScenesEditInfo) msg.obj;
            FragmentLighting lightingFragment = new FragmentLighting(getContext(), this, uc);
            lightingFragment.setTitleViewType(TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENE_EDIT);
            lightingFragment.setScenesEditInfo(scenesEditInfo);
            addMainView(lightingFragment);
            HideWaiting();
            hideWaitingSpinner();
            break;
        case MSG_UNIFIED_SHOW_SPINNER:

            if (mWaitSpinner != null)
            {
                mWaitSpinner.setVisibility(View.VISIBLE);
            }
            break;
        case MSG_UNIFIED_HIDE_SPINNER:
            if (mWaitSpinner != null)
            {
                mWaitSpinner.setVisibility(View.GONE);
            }

            break;
        case MSG_UNIFIED_QUIT:
            // Quit runs only while attached and resumed; a delayed MSG_UNIFIED_QUIT that arrives
            // after a pause is dropped.
            if(getActivity()!=null && isResumed()) {
                quit();
                Log.d(TAG, "MSG_UNIFIED_QUIT");
            }
            break;
        }
    }

    @Override
    public void handleWorkThread(int what, Object data)
    {
        switch (what)
        {

        case CMD_UNIFIED_ASYNC_LOAD:
            // Loading is only a hop back to the UI thread, where the fragment transaction has to
            // run.
            SetUiTimer(MSG_UNIFIED_SHOW_MAIN, 0, null);

            break;
        case CMD_UNIFIED_CHECK_NOTI_WAIT:
            Log.d(TAG, "handleWorkThread: CMD_UNIFIED_CHECK_NOTI_WAIT");
            // Re-checks every 100 ms while the notification wait panel is still up. The loop ends
            // when data has loaded (spinner hidden) or when the panel is gone before loading
            // finished (spinner shown).
            if(isLoadingDone()) {
                hideWaitingSpinner();
            }
            else if(isShowingNotiWait()) {
                setThreadEvent(CMD_UNIFIED_CHECK_NOTI_WAIT, 100, null);
            }
            else {
                showWaitingSpinner();
            }
            break;
        }
    }

    /**
     * Replaces whatever child occupies id_unified_main, tagging the new one with its class name;
     * the state listener is attached before the commit so the child's first state reaches this
     * module.
     */
    private void updateMainView(Fragment fragment) {
        // No transaction is started while detached or while the activity is finishing.
        if(getActivity() == null || getActivity().isFinishing())
            return;

        FragmentManager fm = getChildFragmentManager();

        if(null != fragment) {
            ((DefaultFragment) fragment).setOnFragmentStateListener(mMainFragmentStateListener);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.id_unified_main, fragment, fragment.getClass().getName());
            // Unlike commit, commitAllowingStateLoss does not throw when a late message arrives
            // after the state has been saved; the change can then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike updateMainView, this stacks the fragment over the existing children in the same
     * container.
     */
    private void addMainView(Fragment fragment) {
        if(getActivity() == null || getActivity().isFinishing())
            return;

        FragmentManager fm = getChildFragmentManager();

        if(null != fragment) {
            ((DefaultFragment) fragment).setOnFragmentStateListener(mMainFragmentStateListener);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.id_unified_main, fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Called when a child reports QUIT through the state listener.
     */
    private void removeMainView(Fragment fragment) {
        if(getActivity().isFinishing())
            return;

        if(null != fragment) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "TEST_ROTATION, onAttach");
        // Registered here and removed in onDetach; the listener only logs the back-stack count and
        // the current child fragments.
        this.getChildFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        this.getChildFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
        super.onDetach();
    }

    FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getChildFragmentManager();
            int count = fm.getBackStackEntryCount();
            List<Fragment> fragments = fm.getFragments();
            Log.d(TAG, "onBackStackChanged: count  : " + count +", fragments : " + (fragments == null ? null : Arrays.toString(fragments.toArray())));
        }
    };

    /**
     * Work is posted as a UI runnable, so removals and mCurrentFragment updates happen on the UI
     * thread. QUIT removes the child, DETACHED clears mCurrentFragment, and any other state makes
     * that fragment current. Exceptions are printed and swallowed, so the log line still runs.
     */
    private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            removeMainView(fragment);
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            mCurrentFragment = null;
                        } else {
                            mCurrentFragment = fragment;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    log.print("mMainFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        Resources res = getResources();
        Configuration cfg = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Converts pixels to dp for the log only; for example, 1920 px at density 2.0 gives 960
        // dp.
        float dpWidth = (dm.widthPixels / dm.density);
        float dpHeight = (dm.heightPixels / dm.density);
        log.print("onCreateView, screen dp : " + dpWidth + "x" + dpHeight + ", config : " + cfg + ", dm >> " + dm.density + " | " + dm.densityDpi);

        log.print("onCreateView, savedInstanceState : " + savedInstanceState);
        // Inflated without a parent, so the layout_ attributes on the layout's root element are
        // not applied here.
        mRoot = inflater.inflate(R.layout.unified_module_main, null);

        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 클릭이벤트 처리함(아래 레이어로 패스 되지 않도록.)
                return true;
            }
        });


        mWaitSpinner = mRoot.findViewById(R.id.unified_spiner);
        mAuthenticationWebView = mRoot.findViewById(R.id.unified_webview_layout);

        mUnifiedNotiView = mRoot.findViewById(R.id.id_unified_notif);
        mProgressView = mRoot.findViewById(R.id.progress_area);

        mPressHoldTextView = mRoot.findViewById(R.id.press_hold_text);

        // A load starts only on first creation. When the view is rebuilt with saved state, no load
        // is started here, but off-site polling stopped in onDestroyView is started again.
        if (null == savedInstanceState)
        {
            initUnifiedModule();

        }
        else if (mCore.m_bOffSite && -1 != mCurrentUnifiedModuleType)
        {
            mCore.getUnifiedProtocolControl().startPollingThread(mCurrentUnifiedModuleType);
        }

        // Runs on every view creation, because the notification views belong to the newly inflated
        // root.
        setNoti();
        return mRoot;
    }

    @Override
    public void onResume() {
        // If data has loaded, the spinner is hidden. If loading is pending while the notification
        // wait panel is showing, a 100 ms poll starts instead of placing the spinner over the
        // panel. Otherwise the spinner is shown.
        if(!isLoadingDone()) {
            if(isShowingNotiWait()) {
                setThreadEvent(CMD_UNIFIED_CHECK_NOTI_WAIT, 100, null);
            }
            else {
                showWaitingSpinner();
            }
        }
        else {
            hideWaitingSpinner();
        }

        super.onResume();
    }

    private boolean isLoadingDone() {
        Log.d(TAG, "isLoadingDone: " + mIsDataLoaded);
        return mIsDataLoaded;
    }

    private boolean isShowingNotiWait() {
        boolean isShowingNotiWait = false;
        // A missing notification wait counts as not showing; an existing one counts as showing
        // only while its fragment is not stopped.
        if(mCore.mNotificationWait1 != null) {
            isShowingNotiWait = !mCore.mNotificationWait1.isStopFragment();
        }
        Log.d(TAG, "isShowingNotiWait: " + isShowingNotiWait);
        return isShowingNotiWait;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsConfigurationChanged = true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Polling ends with the view; onCreateView starts it again when the view is rebuilt from
        // saved state.
        if (mCore.m_bOffSite)
        {
            mCore.getUnifiedProtocolControl().stopPollingThread();
        }
        mIsDataLoaded = false;

        if(mCurrentUnifiedModule != null) {
            mCurrentUnifiedModule.onDestroyView();
        }
    }

    private void initUnifiedModule()
    {
        log.print("initUnifiedModule");
        setThreadEvent(CMD_UNIFIED_ASYNC_LOAD);
    }


    private void setNoti()
    {
        // Sizes the notification image in proportion to the screen against the reference size; for
        // example, a 400 px wide image on a screen twice REFERENCE_WIDTH becomes 800 px wide.
        View noti = mRoot.findViewById(R.id.noti_view);
        if (noti != null)
        {
            int imageResId = R.drawable.sys_ui_please_wait_large;
            int[] imgSize = BitmapUtil.getBitmapSize(imageResId);

            int imgWidth = (int) (imgSize[0] * TCApp.getWidth() / TCApp.REFERENCE_WIDTH);
            int imgHeight = (int) (imgSize[1] * TCApp.getHeight() / TCApp.REFERENCE_HEIGHT);

            ViewGroup.LayoutParams params = noti.getLayoutParams();
            // A view with no layout params gets new ones; otherwise the existing params are edited
            // in place.
            if (params == null)
            {
                params = new ViewGroup.LayoutParams(imgWidth, imgHeight);
                noti.setLayoutParams(params);
            }
            else
            {
                params.width = imgWidth;
                params.height = imgHeight;
            }
            Typeface typeface = ClassCommon.getFont(mApp);
            TextView tvTitle = (TextView) mRoot.findViewById(R.id.tv_title);
            tvTitle.setTypeface(typeface);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            // The text size comes from a string resource parsed as a float and then scaled, so a
            // non-numeric resource would throw NumberFormatException.
            tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title_1))));
            tvTitle.setText("Notification");

            TextView tvContents = (TextView) mRoot.findViewById(R.id.tv_contents);
            tvContents.setTypeface(typeface);
            tvContents.setTextColor(getResources().getColor(R.color.light_gray));
            tvContents.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));
            tvContents.setText("Please Wait....");
        }
    }


    public void playBeep()
    {
        mCore.PlayHapticBeep();
    }

    public void onConfigurationChanged(TCLMap.PageData page)
    {
        log.print("onConfigurationChanged(), page : " + page);
    }

    /**
     * Requires onCreateView to have run, since mPressHoldTextView is assigned there.
     */
    public void showPressAndHoldText() {
        mPressHoldTextView.setVisibility(View.VISIBLE);
    }

    public void hidePressAndHoldText() {
        mPressHoldTextView.setVisibility(View.GONE);
    }

    @Override
    public void showAuthWebView(final AuthenticationModule module, final AuthenticationWebView.AuthenticationWebViewListener listener) {
        // Does nothing without a web view or a module. The wrapper listener calls the caller's
        // listener first and then hides the web view, for both close and save.
        if (mAuthenticationWebView == null || module == null) {
            return;
        }

        mAuthenticationWebView.setVisibility(View.VISIBLE);
        mAuthenticationWebView.bringToFront();

        mAuthenticationWebView.webViewloadUrl(module.getWebUrl());

        mAuthenticationWebView.setListener(new AuthenticationWebView.AuthenticationWebViewListener() {
            @Override
            public void onCloseButtonClick() {
                listener.onCloseButtonClick();
                mAuthenticationWebView.setVisibility(View.GONE);
            }

            @Override
            public void onSaveButtonClick() {
                listener.onSaveButtonClick();
                mAuthenticationWebView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 화면에 닫기
     */
    @Override
    public void closeAuthWebView() {
        if (mAuthenticationWebView != null) {
            mAuthenticationWebView.setVisibility(View.GONE);
        }
    }

    /**
     * 뒤로가기 이벤트
     */
    @Override
    public void onBackEvent() {
        Log.d(TAG, "onBackEvent");
        // Quit is delayed 100 ms and is then gated in handleUIMessage on the fragment being
        // resumed.
        SetUiTimer(MSG_UNIFIED_QUIT, 100, null);
    }

    /**
     * 스피너 관련
     */
    @Override
    public void onNeedWaitSpiner() {
        showWaitingSpinner();
    }

    @Override
    public void onFinishWaitSpiner() {
        hideWaitingSpinner();
    }

    @Override
    public void onDataLoaded() {
        Log.d(TAG, "onDataLoaded: ");
        // Marks loading done before stopping the notification wait, so a pending
        // CMD_UNIFIED_CHECK_NOTI_WAIT poll sees it and hides the spinner instead of showing it.
        mIsDataLoaded = true;
        mCore.StopNotiWait1(10001);
        hideWaitingSpinner();
    }

    /**
     * Empty override: touch events routed to this hook are ignored.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    /**
     * Fades from 0 to 1 over 250 ms, making the view visible when the animation starts. It returns
     * early if the view is already visible or an animation on it has started, so repeated calls
     * don't restart the fade.
     */
    public static void startFadeInAnimation(final View view) {

        Animation ani = view.getAnimation();
        if(view.getVisibility() == View.VISIBLE || (ani!=null && ani.hasStarted())) {
            Log.d(TAG, "startFadeInAnimation: before animation is not finished.");
            return;
        }

        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(250);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    public static void startFadeOutAnimation(final View view) {
       startFadeOutAnimation(view, null);
    }

    /**
     * Fades from 1 to 0 over 200 ms and skips if the view is already GONE or mid-animation. At the
     * end it either sets GONE or runs the action instead; with an action, the caller decides the
     * final visibility.
     */
    public static void startFadeOutAnimation(final View view, final Runnable action) {

        Animation ani = view.getAnimation();
        if(view.getVisibility() ==View.GONE || (ani!=null && ani.hasStarted())) {
            Log.d(TAG, "startFadeOutAnimation: before animation is not finished.");
            return;
        }

        AlphaAnimation anim = new AlphaAnimation(1f, 0f); //to change visibility from visible to invisible
        anim.setDuration(200);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(action == null) {
                    view.setVisibility(View.GONE);
                } else {
                    action.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Kept in a view's tag by startFadeThermostatColorAnimation: the last drawable applied and its
     * status.
     */
    public static class FadeAnimationViewTagHolder {
        Drawable mDrawable;
        int mStatus;
    }

    // Cross-fades the background; the new drawable and status are saved in the view tag.
    // if previous status is same as new status, do nothing.
    public static void startFadeThermostatColorAnimation(final View view, final Drawable newDrawable, int newStatus) {
        Log.d(TAG, "startFadeThermostatColorAnimation: ");

        Object tag = view.getTag();
        // The cast assumes that any tag on the view is this holder; a tag of another type would
        // throw ClassCastException.
        FadeAnimationViewTagHolder viewTagHolder = tag == null ? null : (FadeAnimationViewTagHolder) tag;
        int oldStatus = viewTagHolder == null ? -1 : viewTagHolder.mStatus;
        Drawable oldDrawable = viewTagHolder == null ? view.getBackground() : viewTagHolder.mDrawable;

        // A new status of -1 always proceeds. For example, old 2 and new 2 returns here, while old
        // 2 and new -1 redraws.
        if(-1 != newStatus && newStatus == oldStatus) {
            Log.d(TAG, "startFadeThermostatColorAnimation: same status.");
            return;
        }
        Log.d(TAG, "startFadeThermostatColorAnimation, status : " + oldStatus + " > " + newStatus + " , tag : " + tag);

        if(viewTagHolder == null) {
            viewTagHolder = new FadeAnimationViewTagHolder();
        }
        viewTagHolder.mDrawable = newDrawable;
        viewTagHolder.mStatus = newStatus;
        view.setTag(viewTagHolder);

        // Cross-fades over 500 ms only when both drawables exist. The old drawable is the one
        // saved in the tag, or the current background on the first call; if either is missing, the
        // new one is set directly.
        if(oldDrawable == null) {
            view.setBackground(newDrawable);
        } else if (newDrawable == null) {
            view.setBackground(newDrawable);
        } else {
            Drawable[] layers = {oldDrawable, newDrawable};
            TransitionDrawable td = new TransitionDrawable(layers);
            td.setCrossFadeEnabled(true);
            td.startTransition(500);
            view.setBackground(td);
        }
    }

}
