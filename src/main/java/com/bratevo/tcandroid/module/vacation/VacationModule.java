/*
 * Hosts the vacation screen as a parent fragment with two frames: the main frame holds one
 * VacationMain, and the popup frame holds popup fragments added on top of each other. Child
 * fragments report their life cycle through two listeners, which keep mVacationMain and the
 * mPopupViews stack in step and switch which frame is visible. init, run from onCreateView,
 * creates the stack and looks up both frames, so it must run before any child reports a state or a
 * touch is forwarded. Data updates and touches are passed on to the current children.
 */
package com.bratevo.tcandroid.module.vacation;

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

public class VacationModule extends DefaultFragment{

    private View mRoot = null;

	/**
	 * Passes the module's current bundle to the main child and asks it to redraw. It does nothing
	 * until the main listener has recorded the child, and nothing after that child has detached.
	 */
	@Override
	public void updateView() {
		if(mVacationMain != null){
			mVacationMain.setBundle(mData);
			mVacationMain.updateView();
		}
	}
    
    private FrameLayout id_vacation_main = null;
    private FrameLayout id_vacation_popup = null;

    /**
     * Open popups in the order they attached. The top one is resumed when the popup above it
     * closes, and it also receives forwarded touches. The stack is created in init and set to null
     * in onDestroyView.
     */
    private Stack<DefaultFragment> mPopupViews;

    private VacationMain mVacationMain = null;
    
    /**
     * Tracks the main child. QUIT asks the child fragment manager to remove it. DETACHED hides the
     * main frame and closes the whole module. Any other state records the child as mVacationMain
     * and shows the frame. Exceptions are printed and not rethrown.
     */
    private OnFragmentStateListener mVacationMainStateListener = new OnFragmentStateListener() {

        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    // Allowing state loss lets the removal commit even after the host's state has
                    // been saved, where a plain commit would throw.
                    ft.commitAllowingStateLoss();
                } else if (state == ITCData.FragmentState.DETACHED) {
                	id_vacation_main.setVisibility(View.GONE);
                	mVacationMain = null;
                	quit();
                } else {
                	mVacationMain = (VacationMain)fragment;
                	id_vacation_main.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            log.print("mThermostatMainStateListener  fragment : " + fragment + " state : " + state);
        }
    };
    
    /**
     * Keeps mPopupViews matching the popups that are attached. ATTACHED pushes the popup, hides
     * the main frame and shows the popup frame.
     */
    private OnFragmentStateListener mPopupFragmentStateListener = new OnFragmentStateListener() {

        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                } else if (state == ITCData.FragmentState.ATTACHED) {
                    mPopupViews.push(fragment);
                    id_vacation_main.setVisibility(View.GONE);
                    id_vacation_popup.setVisibility(View.VISIBLE);
                } else if (state == ITCData.FragmentState.DETACHED) {
                    // Removes the fragment that reported DETACHED, wherever it sits in the stack.
                    boolean wasTop = !mPopupViews.isEmpty() && mPopupViews.peek() == fragment;
                    mPopupViews.remove(fragment);
                    // If popups remain, the new top is resumed only when the detached popup had
                    // been on top. For a stack [A, B], closing B resumes A, while closing A leaves
                    // B as it is. If the stack empties, the popup frame is hidden and the main
                    // frame is shown again.
                    if (!mPopupViews.isEmpty()) {
                    	DefaultFragment lastFragment = mPopupViews.peek();
                        if(lastFragment != null && wasTop)
                        	lastFragment.onResume(); 
                    } else {
                    	id_vacation_popup.setVisibility(View.GONE);
                    	id_vacation_main.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    public VacationModule(){
    	super(true);
    }
    
    @Override
	public void onAttach(Context context){
    	super.onAttach(context);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.vacation_module, container, false);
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

        // The main child is asked to quit first, then every popup still on the stack, top first.
        // After that both references are dropped.
        if (mVacationMain != null)
        	mVacationMain.quit();
        
        mVacationMain = null;
        
        while (!mPopupViews.isEmpty()) {
            DefaultFragment popupFragment = mPopupViews.pop();
            if(popupFragment != null)
            	popupFragment.quit();
        }
        mPopupViews = null;
	}

    @Override
    public void onDetach(){
        super.onDetach();
    }
    
    /**
     * The same event goes to the main child, if any, and also to the top popup, if any.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
      if (mVacationMain != null)
    	  mVacationMain.dispatchTouchEvent(ev);
      if (!mPopupViews.isEmpty()) {
    	  DefaultFragment popupFragment = mPopupViews.peek();
          if(popupFragment != null)
        	  popupFragment.dispatchTouchEvent(ev);
      }
    }
    
	private void init(){		
        // module code of the vacation module
        mCore.m_nCurrModule = 12;

        mPopupViews = new Stack<DefaultFragment>();

        id_vacation_main = (FrameLayout) mRoot.findViewById(R.id.id_vacation_main);
        id_vacation_popup = (FrameLayout) mRoot.findViewById(R.id.id_vacation_popup);
        
        updateMainFragment(new VacationMain(this));
	}
    
    /**
     * Replaces whatever is in the main frame, after giving the fragment the module bundle and the
     * main-state listener. mVacationMain is set later by the listener, not here. A null fragment
     * is ignored, and any other fragment must be a DefaultFragment or the cast throws.
     */
    private void updateMainFragment(Fragment fragment) {
    	FragmentManager fm = getChildFragmentManager();
    	if(fragment != null){
            log.print("updateMainFragment " + fragment);
    		((DefaultFragment) fragment).setBundle(mData);
    		((DefaultFragment) fragment).setOnFragmentStateListener(mVacationMainStateListener);
    		
    		FragmentTransaction ft = fm.beginTransaction();
    		ft.replace(R.id.id_vacation_main, fragment);
    		ft.commitAllowingStateLoss();
    	}
    }
    
    /**
     * Adds the popup rather than replacing, so earlier popups stay in the frame beneath it. The
     * stack entry is pushed only when the popup reports ATTACHED. Unlike the main fragment, no
     * bundle is set here. A null fragment is ignored.
     */
    public void updatePopupFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        if (fragment != null) {
            log.print("updatePopupFragment "+fragment);
            ((DefaultFragment) fragment).setOnFragmentStateListener(mPopupFragmentStateListener);
        
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.id_vacation_popup, fragment);
            ft.commitAllowingStateLoss();
        }
    }

}
