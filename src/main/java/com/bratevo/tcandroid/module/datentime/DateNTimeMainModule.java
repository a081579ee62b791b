/*
 * Hosts the date and time screen and picks its mode from the RunType value in mData. Normal mode
 * embeds a NormalModeDateNTime as a child fragment. Night mode builds a NightModeDateNTime, stores
 * it in mCore and hands it to the UI with code 110. A state listener on the child keeps
 * mNormalModeDateNTime pointing at the live child and removes the child when it reports QUIT.
 * updateView forwards refreshes to that child, and onDestroyView quits it.
 */
package com.bratevo.tcandroid.module.datentime;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class DateNTimeMainModule extends EventFragment{

    private View mRoot;
    public NormalModeDateNTime mNormalModeDateNTime;


    /**
     * These are the values read from RunType. Anything other than RUN_NIGHT_MODE is treated as
     * normal mode, including a missing key, which defaults to 0.
     */
    public static final int RUN_NORMAL_MODE = 0;
    public static final int RUN_NIGHT_MODE = 1;

    public DateNTimeMainModule() {
        super(true);
    }

    @Override
    public void updateView() {
        log.print("updateView " + mData.getInt("RunType", 0));
        // A night fragment is created only when mCore holds none, so repeated refreshes do not
        // send it to the UI again. Otherwise the refresh goes to the normal child, if one is
        // attached.
        if(mData.getInt("RunType", 0) == RUN_NIGHT_MODE && mCore.mNightModeDateNTime == null) {
            mCore.mNightModeDateNTime = new NightModeDateNTime();
            mCore.send2UI(110, mCore.mNightModeDateNTime);
        } else {
            if(mNormalModeDateNTime != null) {
                mNormalModeDateNTime.updateView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.date_n_time_module_main, container, false);
        init();
        return mRoot;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void handleWorkThread(int code, Object object) {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mNormalModeDateNTime != null) {
            mNormalModeDateNTime.quit();
        }
    }

    public void init() {

        // Marks this module as the current one in mCore before either mode starts.
        mCore.m_nCurrModule = 21;
        // Unlike updateView, init creates a night fragment even when mCore already holds one, and
        // replaces it.
        if(mData.getInt("RunType", 0) == RUN_NIGHT_MODE) {
            mCore.mNightModeDateNTime = new NightModeDateNTime();
            mCore.send2UI(110, mCore.mNightModeDateNTime);
        } else {
            mNormalModeDateNTime = new NormalModeDateNTime(this);
            updateMainView(mNormalModeDateNTime);
        }
    }

    private void setScreenTimeoutOff(){
        TCApp app = TCApp.getInstance();
        TCCore core = app.getTCCore();
        core.mSystemSettings.m_bNightMode = true;
        core.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_SETTING_NIGHT_MODE);
    }

    public void EnterNightMode()
    {
        log.print("[K01-date-]=================================");
        log.print("[K01-date-] Normal Mode -->  NightMode");
        log.print("[K01-date-]=================================");

        TCApp app = TCApp.getInstance();
        TCCore core = app.getTCCore();
        core.mSystemSettings.setScreenStatus(3);

        // Only these models are told about night mode through RC setup
        if (TCCore.MODEL.mID == 49672 || TCCore.MODEL.mID == 50432) {
            Bundle b = new Bundle();
            b.putString("nightmode", "1");
            core.mSystemSettings.sendToRCSetup(139, b);
        }

        // Always creates a fresh night fragment and replaces any fragment already held by core,
        // unlike updateView, which keeps an existing one.
        core.mNightModeDateNTime = new NightModeDateNTime();
        core.send2UI(110, core.mNightModeDateNTime);
    }

    private void updateMainView(Fragment fragment) {

        // getActivity must return the host here, so this may only run while the fragment is
        // attached. Nothing is attached when the activity is finishing or no fragment is given.
        if(getActivity().isFinishing() || fragment == null)
        {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fts =  null;

        if(fragment != null) {
            ((DefaultFragment)fragment).setOnFragmentStateListener(mMainFragmentStateListener);
            fts = fm.beginTransaction();
            fts.replace(R.id.id_datentime_main, fragment);
            // commitAllowingStateLoss lets the replace go through even after the host's state has
            // been saved, where commit would throw.
            fts.commitAllowingStateLoss();
        }
    }

    private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        // QUIT removes the child from this fragment's manager and DETACHED drops
                        // the reference. Every other state stores the fragment, cast to
                        // NormalModeDateNTime, as the normal child, and if that cast fails the
                        // exception is caught and logged below.
                        if (state == ITCData.FragmentState.QUIT) {
                            FragmentManager fm = getChildFragmentManager();
                            FragmentTransaction fts = fm.beginTransaction();
                            fts.remove(fragment);
                            fts.commitAllowingStateLoss();
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            mNormalModeDateNTime = null;
                        }else {

                            mNormalModeDateNTime = (NormalModeDateNTime)fragment;
                        }
                    } catch (Exception e) {
                        log.e("mMainFragmentStateListener() " +e.getMessage());
                        e.printStackTrace();
                    }
                    log.print("mMainFragmentStateListener  fragment : " +fragment+" state : "+ state);
                }
            });
        }
    };
}
