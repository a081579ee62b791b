/*
 * Base fragment that records its own lifecycle stage in mState and reports each change to one
 * optional listener, while also wiring shared app objects and a background manager. Each lifecycle
 * override except onConfigurationChanged calls setState around its super call, so mState follows
 * the last callback or quit request seen. quit and forceQuit add a QUIT stage that isStopFragment
 * treats like DETACHED. The app, core, module manager, parser and fonts are fetched in onAttach,
 * so members that use them, such as makePageIndicator, need the fragment attached first.
 * Subclasses supply touch handling and view refresh.
 */
package com.bratevo.tcandroid.viewtype;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.room.RoomMainModule;
import com.bratevo.tcandroid.module.room.RoomPageView;
import com.bratevo.tcandroid.utils.BackgroundManager;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.reflect.Field;

public abstract class DefaultFragment extends Fragment {
	/**
	 * Tagged with the concrete subclass name, since getClass is evaluated on the runtime instance.
	 */
	public Logger log;
		
	/** @brief View Type */
	public ViewType viewType = ViewType.DEFAULT; 	

    /** @brief Action Type */
    public ActionType actionType = ActionType.DEFAULT;
	
	/** @brief App Reference */
	public TCApp mApp;
	
	/** @brief Core Reference */
	public TCCore mCore;

    public ModuleManager mModuleManager;

    public DBParser mDBParser;

	/** @brief Font reference */
    public Typeface mFontNormal, mFontBold, mFontArial;

	/** @brief Bundle data */
	public Bundle mData;

	/**  @brief set background bitmap resource id */
    public int resBackground = -1;

	/**  @brief if this value is true, set background bitmap blur*/
	public boolean isBackgroundBlur = false;

	/** @brief Host activity */
	protected Activity mActivity;
	
	/** @brief Set when the fragment has been asked to quit. */
	public boolean isQuit = false;

	/** @brief Current lifecycle state */
	public ITCData.FragmentState mState;

	private BackgroundManager mBackgroundManager;

	/** @brief Notified whenever the fragment's lifecycle state changes. */
	public interface OnFragmentStateListener {
		public void onState(DefaultFragment view, ITCData.FragmentState state);
	}
	private OnFragmentStateListener mOnFragmentStateListener;
	/**
	 * Only one listener is kept: a later call replaces the earlier one, and null turns
	 * notifications off.
	 */
	public void setOnFragmentStateListener(final OnFragmentStateListener listener) {
		mOnFragmentStateListener = listener;
	}

	/**
	 * Empty hooks that subclasses override; the base does nothing.
	 */
	public void DoSyncDevice(boolean isGurad) {}
    public void ShowNowPlaying() {}

	public DefaultFragment() {this(ViewType.DEFAULT, ActionType.DEFAULT, -1, false);}
	public DefaultFragment(int resBackground) {
		this(ViewType.DEFAULT, ActionType.DEFAULT, resBackground, false);
	}

	public DefaultFragment(boolean isBlur) {
		this(ViewType.DEFAULT, ActionType.DEFAULT, -1, isBlur);
	}

	public DefaultFragment(ViewType viewType) {
        this(viewType, ActionType.DEFAULT, -1, false);
    }

	public DefaultFragment(ViewType viewType, int resBackground) {
		this(viewType, ActionType.DEFAULT, resBackground, false);
	}

	public DefaultFragment(ViewType viewType, boolean isBlur) {
		this(viewType, ActionType.DEFAULT, -1, isBlur);
	}

	public DefaultFragment(ViewType viewType, ActionType actionType) {
		this(viewType, actionType, -1, false);
	}

	/** @note DefaultFragment Constructor with view type, action type and background resource.
	 * @see #DefaultFragment()
	 * @see DefaultFragment
	 * */
	public DefaultFragment(ViewType viewType, ActionType actionType, int resBackground) {
		this(viewType, actionType, resBackground, false);
	}

	/**
	 * All other constructors chain here. The state is set to DETACHED before any listener can be
	 * registered, so this first change is never reported.
	 */
	public DefaultFragment(ViewType viewType, ActionType actionType, int resBackground, boolean isBlur) {
		this.viewType = viewType;
		this.actionType = actionType;
        this.resBackground = resBackground;
		this.isBackgroundBlur = isBlur;
        log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);
		this.mBackgroundManager = new BackgroundManager(getContext());
		setState(ITCData.FragmentState.DETACHED);
	}

	public void setBundle(Bundle data) {
		mData = data;
	}
	
	public Bundle getBundle() {
		return mData;
	}

	@Override
	public void onAttach(Context context) {
		// State is recorded before super.onAttach, so a listener sees ATTACHED before the
		// framework finishes attaching.
		setState(ITCData.FragmentState.ATTACHED);
		
		mApp = TCApp.getInstance();
		mCore = mApp.getTCCore();
        mModuleManager = mApp.getModuleManager();
		mDBParser = mCore.mDBParser;
		mFontNormal = ClassCommon.getFont(mApp);
        mFontBold = ClassCommon.getBoldFont(mApp);
        mFontArial = ClassCommon.getArialFont(mApp);

        // The background view comes from the host when it is a MainActivity, otherwise from the
        // app-wide main activity if one exists; with neither, no background view is set.
        if (getActivity() instanceof MainActivity)
        	mBackgroundManager.setBackgroundView(((MainActivity) getActivity()).getBackgroundView());
		else if (TCApp.getMainActivity() != null)
			mBackgroundManager.setBackgroundView(TCApp.getMainActivity().getBackgroundView());

		// mActivity is left unchanged when the context is not an Activity.
		if (context instanceof Activity)
			mActivity = (Activity) context;

		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.print("[DefaultFragment] onCreate Fragment : " + this.getClass().getSimpleName() + " / isQuit : " + isQuit);
		setState(ITCData.FragmentState.CREATED);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setState(ITCData.FragmentState.CREATEDVIEW);
		// Subclasses that build a view override this; calling super keeps CREATEDVIEW recorded.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setState(ITCData.FragmentState.ACTIVITYCREATED);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		setState(ITCData.FragmentState.STARTED);
		super.onStart();
	}

	@Override
	public void onResume() {
		setState(ITCData.FragmentState.RESUMED);
		super.onResume();
		
		log.print("[DefaultFragment] onResume Fragment : " + this.getClass().getSimpleName() + " / isQuit : " + isQuit);
		
		// Replays a quit requested earlier. The state is RESUMED at this point, so quit passes its
		// isStopFragment check and sets QUIT again. Example: quit while PAUSED sets QUIT; on
		// resume the listener sees RESUMED, then QUIT.
		if(isQuit) {
			quit();
		}
	}

	@Override
	public void onPause() {
		setState(ITCData.FragmentState.PAUSED);
		super.onPause();
	}

	@Override
	public void onStop() {
		setState(ITCData.FragmentState.STOPPED);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		setState(ITCData.FragmentState.DESTROYEDVIEW);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		setState(ITCData.FragmentState.DESTROYED);
		super.onDestroy();		
	}

	/**
	 * Handle to the support Fragment's private mChildFragmentManager field, looked up once when
	 * the class loads; it stays null if the field does not exist, and onDetach then skips the
	 * reset.
	 */
	private static final Field sChildFragmentManagerField;
	static {
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Log.e("DefaultFragment", "Error getting mChildFragmentManager field", e);
		}
		sChildFragmentManagerField = f;
	}

	@Override
	public void onDetach() {		
		setState(ITCData.FragmentState.DETACHED);
		super.onDetach();
		
		// After super.onDetach, the child fragment manager field is set to null through
		// reflection; any failure is only logged.
		if (sChildFragmentManagerField != null) {
			try {
				sChildFragmentManagerField.set(this, null);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("DefaultFragment", "Error getting mChildFragmentManager field", e);
			}
		}
		
		isQuit = false;
		log.print("[DefaultFragment] onDetach Fragment : " + this.getClass().getSimpleName() + " / isQuit : " + isQuit);

		// The shared background is cleared only when the module manager counts this fragment as a
		// module.
		if (TCApp.getInstance().getModuleManager().isModule(this)) {
			getBackgroundManager().clear();
		}
	}

	@Override
    public void onHiddenChanged(boolean hidden) {
		log.print("onHiddenChanged : " + hidden);
		
		// Hiding clears the shared background at once; showing only records SHOW.
		if(hidden) {
			setState(ITCData.FragmentState.HIDE);

			getBackgroundManager().clear();
		} else {
			setState(ITCData.FragmentState.SHOW);
		}
        super.onHiddenChanged(hidden);
    }	
	
	/**
	 * Has no effect once the fragment is DETACHED or already QUIT, yet returns true in every case,
	 * so callers cannot tell whether it acted.
	 */
	public boolean quit() {
		if(isStopFragment() == false) {
			isQuit = true;
			log.print("[DefaultFragment] quit Fragment : " + this.getClass().getSimpleName() + " / isQuit : " + isQuit);
			setState(ITCData.FragmentState.QUIT);
		}

		return true;
	}

	/**
	 * Unlike quit, skips the isStopFragment check, so it marks QUIT even from DETACHED.
	 */
	public void forceQuit() {
		isQuit = true;
		log.print("[DefaultFragment] forceQuit Fragment : " + this + " / isQuit : " + isQuit);
		setState(ITCData.FragmentState.QUIT);
	}

	public abstract void dispatchTouchEvent(MotionEvent event);
	public abstract void updateView();
	
	/**
	 * The listener fires only when the state differs from the current one, but mState is
	 * reassigned and logged on every call. Calling forceQuit twice, for example, logs QUIT twice
	 * and reports it once.
	 */
	private void setState(final ITCData.FragmentState state) {	
		if (mState != state) {
			if (mOnFragmentStateListener != null) mOnFragmentStateListener.onState(this, state);
		}
		mState = state;
		// RoomPageView and RoomMainModule instances log through log.D with their class name; all
		// others log through log.print.
		if (this instanceof RoomPageView || this instanceof RoomMainModule) {
			log.D("TCT-4331 " + getClass().getSimpleName() + " setState " + this + " " + mState);
		} else {
			log.print(this + " " + mState);
		}
	}
		
	public ITCData.FragmentState getState() {
		return mState;
	}

	/**
	 * True only for DETACHED and QUIT; every other stage, including STOPPED and DESTROYED, counts
	 * as running.
	 */
	public boolean isStopFragment() {
		ITCData.FragmentState state = getState();
		if (state ==  ITCData.FragmentState.DETACHED || state == ITCData.FragmentState.QUIT) return true;
		else return false;
	}

	/**
	 * Returns null for a null pager. The indicator is built on the app context held in mApp, so
	 * this must run after onAttach. It is sized to fill its parent and bound to the pager, but the
	 * caller must still add it to a layout.
	 */
	public LPageIndicator makePageIndicator(final ViewPager pager, boolean isScene) {
		if (pager == null) return null;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
		LPageIndicator pageIndicator = new LPageIndicator(mApp);
		pageIndicator.setLayoutParams(layoutParams);
        pageIndicator.setScene(isScene);
		pageIndicator.setViewPager(pager);
		return pageIndicator;
	}

	/**
	 * The same manager serves the fragment's whole life; onHiddenChanged and onDetach clear it.
	 */
	public BackgroundManager getBackgroundManager() {
		return mBackgroundManager;
	}
}
