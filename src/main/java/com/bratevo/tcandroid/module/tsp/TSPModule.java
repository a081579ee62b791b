/*
 * Hosts one TSPMain page in the id_tsp_main frame and a stack of popup pages in the id_tsp_popup
 * frame, switching which frame is visible. Pages report their lifecycle through one of two state
 * listeners: the main listener tracks the TSPMain instance and quits the whole module once it
 * detaches. The popup listener pushes and removes stack entries and restores the main frame when
 * the stack empties. init must run before any page is committed, because the popup listener and
 * dispatchTouchEvent rely on mPopupViews. Data updates go only to the main page; touches go to the
 * main page and to the top popup.
 */
package com.bratevo.tcandroid.module.tsp;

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

public class TSPModule extends DefaultFragment {
    private View mRoot;
    private FrameLayout id_tsp_main;
    private FrameLayout id_tsp_popup;
    private TSPMain mTSPMain;
    /**
     * Popups in attach order, newest on top; created in init and set to null at the end of
     * onDestroyView.
     */
    private Stack<DefaultFragment> mPopupViews;

    /**
     * Registered only on the page passed to updateMainFragment; any exception thrown inside the
     * branches is printed and swallowed so the log line still runs.
     */
    private OnFragmentStateListener mTSPMainStateListener = new OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    // commitAllowingStateLoss lets the removal go through even after the host's
                    // state has been saved, where a plain commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (state == ITCData.FragmentState.DETACHED) {
                    id_tsp_main.setVisibility(View.GONE);
                    mTSPMain = null;
                    // Losing the main page ends the module itself, not just the frame.
                    quit();
                } else {
                    // Every state other than QUIT and DETACHED, such as ATTACHED, records the page
                    // as mTSPMain; the cast fails for a page that is not a TSPMain, and that
                    // exception lands in the catch.
                    mTSPMain = (TSPMain) fragment;
                    id_tsp_main.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            log.print("mThermostatMainStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    private OnFragmentStateListener mPopupFragmentStateListener = new OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (state == ITCData.FragmentState.ATTACHED) {
                    // Showing a popup hides the main frame so only the popup frame takes space.
                    mPopupViews.push(fragment);
                    id_tsp_main.setVisibility(View.GONE);
                    id_tsp_popup.setVisibility(View.VISIBLE);
                } else if (state == ITCData.FragmentState.DETACHED) {
                    // Computed before the removal, since removing changes what peek returns.
                    boolean wasTop = !mPopupViews.isEmpty() && mPopupViews.peek() == fragment;
                    // Stack.remove takes out the first matching entry wherever it sits, so a popup
                    // below the top can also leave.
                    mPopupViews.remove(fragment);
                    if(!mPopupViews.isEmpty()) {
                        DefaultFragment viewFragment = mPopupViews.peek();
                        // With stack [A, B], B detaching makes A the top and resumes it; A
                        // detaching leaves B on top with no resume call.
                        if (viewFragment != null && wasTop) {
                            viewFragment.onResume();
                        }
                    }else {
                        // Empty stack: swap back to the main frame.
                        id_tsp_popup.setVisibility(View.GONE);
                        id_tsp_main.setVisibility(View.VISIBLE);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    public TSPModule() {
        super(true);
    }

    @Override
    public void updateView() {
        // mTSPMain stays null until the main page reports a state other than QUIT or DETACHED, so
        // updates before then are dropped.
        if (mTSPMain != null) {
            mTSPMain.setBundle(mData);
            mTSPMain.updateView();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.tsp_module, container, false);
        init();
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mTSPMain != null) {
            mTSPMain.quit();
        }
        mTSPMain = null;

        // Each popup is popped before quit is called on it, so the stack no longer holds it while
        // it shuts down.
        while (!mPopupViews.isEmpty()){
            DefaultFragment fragment = mPopupViews.pop();
            if(fragment != null){
                fragment.quit();
            }
        }
        mPopupViews = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        if (mTSPMain != null) {
            mTSPMain.dispatchTouchEvent(ev);
        }
        // Only the top popup receives touches; pages under it get none.
        if (!mPopupViews.isEmpty()){
            DefaultFragment fragment = mPopupViews.peek();
            if(fragment != null){
                fragment.dispatchTouchEvent(ev);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mTSPMain != null) {
            mTSPMain.HiddenChanged(hidden);
        }
    }

    private void init() {
        mCore.m_nCurrModule = 15;
        // Must exist before updateMainFragment commits, since the popup listener and
        // dispatchTouchEvent use it.
        mPopupViews = new Stack<>();
        id_tsp_main = (FrameLayout) mRoot.findViewById(R.id.id_tsp_main);
        id_tsp_popup = (FrameLayout) mRoot.findViewById(R.id.id_tsp_popup);
        updateMainFragment(new TSPMain(this));
    }

    private void updateMainFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragment != null) {
            log.print("updateMainFragment " + fragment);
            ((DefaultFragment) fragment).setBundle(mData);
            ((DefaultFragment) fragment).setOnFragmentStateListener(mTSPMainStateListener);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace swaps out whatever page already sits in the main frame, whereas popups use
            // add and pile up.
            fragmentTransaction.replace(R.id.id_tsp_main, fragment);  //replace fragment
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    public void updatePopupFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragment != null) {
            log.print("updatePopupFragment " + fragment);
            ((DefaultFragment) fragment).setOnFragmentStateListener(mPopupFragmentStateListener);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.id_tsp_popup, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }




}
