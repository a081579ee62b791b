/*
 * Hosts the thermostat screens. One frame holds the main fragment, and a second frame holds a
 * stack of popup fragments placed on top of it. Child fragments report their lifecycle through two
 * state listeners. The main listener tracks the current main fragment. The popup listener pushes
 * popups onto mPopupViews or removes them, and switches which frame is visible, so popups hide the
 * main frame until the stack is empty. Touch events go to the main fragment and to the top popup.
 * When the view is destroyed, the main fragment and every stacked popup are told to quit.
 */
package com.bratevo.tcandroid.module.thz;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.Stack;

public class ThermostatModule extends DefaultFragment
{
    private View mRoot;

    private FrameLayout id_thz_main;
    private FrameLayout id_thz_popup;
    /**
     * Popups are pushed when they report ATTACHED, not when they are added, so the order follows
     * attach order.
     */
    private Stack<DefaultFragment> mPopupViews;

    private ThermostatMain mThermostatMain;

    private OnFragmentStateListener mThermostatMainStateListener = new OnFragmentStateListener()
    {
        @Override
        public void onState(DefaultFragment df, ITCData.FragmentState state)
        {
            try
            {
                // QUIT only removes the fragment. The cleanup after removal happens when the
                // fragment later reports DETACHED.
                if(state == ITCData.FragmentState.QUIT)
                {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(df);
                    // commitAllowingStateLoss lets the removal go through even after the host's
                    // state has been saved.
                    ft.commitAllowingStateLoss();
                }
                else if(state == ITCData.FragmentState.DETACHED)
                {
                    id_thz_main.setVisibility(View.GONE);
                    mThermostatMain = null;
                    // Losing the main screen closes the whole module.
                    ThermostatModule.this.quit();
                }
                else
                {
                    // Any state other than QUIT or DETACHED, such as ATTACHED, records df as the
                    // current main screen and shows its frame.
                    mThermostatMain = (ThermostatMain)df;
                    id_thz_main.setVisibility(View.VISIBLE);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            log.print("mThermostatMainStateListener  fragment : " + df + " state : " + state);
        }
    };

    private OnFragmentStateListener mPopupFragmentStateListener = new OnFragmentStateListener()
    {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state)
        {
            try
            {
                if(state == ITCData.FragmentState.QUIT)
                {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
                else if(state == ITCData.FragmentState.ATTACHED)
                {
                    mPopupViews.push(fragment);
                    // Only one of the two frames is visible at a time while any popup is open.
                    id_thz_main.setVisibility(View.GONE);
                    id_thz_popup.setVisibility(View.VISIBLE);
                }
                else if(state == ITCData.FragmentState.DETACHED)
                {
                    // Removes the fragment that detached, wherever it sits in the stack.
                    boolean wasTop = !mPopupViews.isEmpty() && mPopupViews.peek() == fragment;
                    mPopupViews.remove(fragment);

                    if(!mPopupViews.isEmpty())
                    {
                        DefaultFragment f = mPopupViews.peek();
                        // Only a popup newly uncovered at the top is resumed. Example: with stack
                        // [A, B], if B detaches A is resumed; if A detaches instead, B stays on
                        // top and is not resumed again.
                        if(f != null && wasTop)
                            f.onResume();
                    }
                    else
                    {
                        // With no popups left, the main screen is shown again.
                        id_thz_popup.setVisibility(View.GONE);
                        id_thz_main.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    public ThermostatModule()
    {
        super(true);
    }

    @Override
    public void updateView()
    {
        if(mThermostatMain != null)
        {
            // The main screen gets the module's current bundle before it refreshes.
            mThermostatMain.setBundle(mData);
            mThermostatMain.updateView();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.thz_module, container, false);

        init();
        return mRoot;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if(mThermostatMain != null)
            mThermostatMain.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if(mThermostatMain != null)
            mThermostatMain.quit();

        // Each popup is popped before quit is called, so the loop ends even if quitting reports
        // state back.
        while(!mPopupViews.isEmpty())
        {
            DefaultFragment f = mPopupViews.pop();
            if(f != null)
                f.quit();
        }

        mPopupViews = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev)
    {
        if(mThermostatMain != null)
            mThermostatMain.dispatchTouchEvent(ev);

        // Only the topmost popup receives the event, not the ones under it.
        if(!mPopupViews.isEmpty())
        {
            DefaultFragment f = mPopupViews.peek();
            if(f != null)
                f.dispatchTouchEvent(ev);
        }
    }

    private void init()
    {
        // Records this module in the core's current-module field before any child is created.
        mCore.m_nCurrModule = 14;
        // The stack must exist before the first child reports a state change, because the
        // listeners and dispatchTouchEvent use it.
        mPopupViews = new Stack<>();

        id_thz_main = mRoot.findViewById(R.id.id_thz_main);
        id_thz_popup = mRoot.findViewById(R.id.id_thz_popup);

        updateMainFragment(new ThermostatMain(this));
    }

    private void updateMainFragment(Fragment nextFragment)
    {
        FragmentManager fm = this.getChildFragmentManager();

        if(nextFragment != null)
        {
            log.print("updateMainFragment " + nextFragment);
            ((DefaultFragment) nextFragment).setBundle(mData);
            ((DefaultFragment) nextFragment).setOnFragmentStateListener(mThermostatMainStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            // Replace keeps at most one fragment in the main frame.
            ft.replace(R.id.id_thz_main, nextFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void updatePopupFragment(Fragment nextFragment)
    {
        FragmentManager fm = this.getChildFragmentManager();

        if(nextFragment != null)
        {
            log.print("updatePopupFragment " + nextFragment);
            ((DefaultFragment) nextFragment).setOnFragmentStateListener(mPopupFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            // Add rather than replace lets popups pile up in the same frame. Unlike the main
            // fragment, no bundle is passed here.
            ft.add(R.id.id_thz_popup, nextFragment);
            ft.commitAllowingStateLoss();
        }
    }
}
