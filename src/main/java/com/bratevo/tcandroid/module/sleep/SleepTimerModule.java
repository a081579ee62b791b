/*
 * Hosts the sleep timer screen: a SleepTimerMain child fragment fills the main container, and
 * popups are added on top of it in a second container and tracked on a stack. Each child reports
 * its lifecycle through one of two state listeners. These listeners swap the visibility of the two
 * containers, keep mSleepTimerMain and the popup stack in step, and remove a child from the child
 * fragment manager once it reports QUIT. Touch events and data updates are passed down to the main
 * fragment and to the topmost popup. Tearing down the view quits the main fragment and every popup
 * still on the stack.
 */
package com.bratevo.tcandroid.module.sleep;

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

public class SleepTimerModule extends DefaultFragment{

	private View mRoot;
	private SleepTimerMain mSleepTimerMain;
	/**
	 * Popups in the order they reported ATTACHED; only the top one receives forwarded touches.
	 */
	private Stack<DefaultFragment> mPopupViews;
	private FrameLayout id_sleeptimer_main;
	private FrameLayout id_sleeptimer_popup;
	
	public SleepTimerModule() {
		super(true);
	}
	
	@Override
	public void updateView() {
		if(mSleepTimerMain != null){
			// Hands the module's current mData to the main fragment before it refreshes, so it
			// renders the same bundle the module holds.
			mSleepTimerMain.setBundle(mData);
			mSleepTimerMain.updateView();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.sleeptimer_module, container, false);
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
		
		if(mSleepTimerMain != null){
			mSleepTimerMain.quit();

		}
		mSleepTimerMain = null;
		
		// Popping empties the stack before it is dropped, so each remaining non-null popup has
		// quit() called once.
		while(!mPopupViews.isEmpty()){
			DefaultFragment fragment = mPopupViews.pop();
			if(fragment !=null){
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
		if(mSleepTimerMain != null){
			mSleepTimerMain.dispatchTouchEvent(ev);
		}
		
		// Only the top popup gets the event; popups beneath it receive nothing from here.
		if(mPopupViews != null && !mPopupViews.isEmpty()){
			DefaultFragment fragment = mPopupViews.peek();
			if(fragment!=null){
				fragment.dispatchTouchEvent(ev);
			}
		}
	}
	
	private void init(){
		mCore.m_nCurrModule = 10;
		mPopupViews = new Stack<DefaultFragment>();
		
		id_sleeptimer_main = (FrameLayout)mRoot.findViewById(R.id.id_sleeptimer_main);
		id_sleeptimer_popup = (FrameLayout)mRoot.findViewById(R.id.id_sleeptimer_popup);
		// mSleepTimerMain is not assigned here; the listener sets it only when the fragment
		// reports a state other than QUIT or DETACHED.
		updateMainFragment(new SleepTimerMain(this));
	}

	private void updateMainFragment(Fragment fragment){
		FragmentManager fm = getChildFragmentManager();

		if(fragment != null){
			log.print("updateMainFragment " + fragment);
			((DefaultFragment)fragment).setBundle(mData);
			((DefaultFragment)fragment).setOnFragmentStateListener(mSleepTimerMainStateListener);
			FragmentTransaction ft = fm.beginTransaction();
			// replace keeps at most one fragment in the main container, whereas popups use add so
			// several can be layered.
			ft.replace(R.id.id_sleeptimer_main, fragment);
			// commitAllowingStateLoss lets the change go through even after the host's state has
			// been saved, but that change is then not restored with the saved state.
			ft.commitAllowingStateLoss();
		}
	}
	
	public void updatePopupFragment(Fragment fragment){
		FragmentManager fm = getChildFragmentManager();

		if(fragment != null){
			log.print("updatePopupFragment " + fragment);
			((DefaultFragment)fragment).setOnFragmentStateListener(mPopupFragmentStateListener);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.id_sleeptimer_popup, fragment);
			ft.commitAllowingStateLoss();
		}
	}
	
	private OnFragmentStateListener mSleepTimerMainStateListener = new OnFragmentStateListener() {
		
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
			try{
				if(state == ITCData.FragmentState.QUIT){
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				}else if(state == ITCData.FragmentState.DETACHED){
					id_sleeptimer_main.setVisibility(View.GONE);
					mSleepTimerMain = null;
					// Losing the main fragment ends the whole module.
					quit();
				}else{
					mSleepTimerMain = (SleepTimerMain)fragment;
					id_sleeptimer_main.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			log.print("mSleepTimerMainStateListener  fragment : "+fragment+" state : "+state );
		}
	};
	
	private OnFragmentStateListener mPopupFragmentStateListener = new OnFragmentStateListener() {
		
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
			try{
				if(state == ITCData.FragmentState.QUIT){
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				}else if(state == ITCData.FragmentState.ATTACHED){
					mPopupViews.push(fragment);
					id_sleeptimer_main.setVisibility(View.GONE);
					id_sleeptimer_popup.setVisibility(View.VISIBLE);
				}else if(state == ITCData.FragmentState.DETACHED){
					// DETACHED removes the reporting fragment, wherever it sits in the stack.
					boolean wasTop = !mPopupViews.isEmpty() && mPopupViews.peek() == fragment;
					mPopupViews.remove(fragment);
					// The new top popup is resumed only if the removed one was on top, so removing
					// a covered popup leaves the visible one untouched; an empty stack brings the
					// main container back.
					if(!mPopupViews.isEmpty()){
						DefaultFragment popupFragment = mPopupViews.peek();
						if(popupFragment!=null && wasTop){
							popupFragment.onResume();
						}
					}else{
						id_sleeptimer_popup.setVisibility(View.GONE);
						id_sleeptimer_main.setVisibility(View.VISIBLE);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			log.print("mPopupFragmentStateListener  fragment : "+fragment+" state : "+state );
		}
	};
}
