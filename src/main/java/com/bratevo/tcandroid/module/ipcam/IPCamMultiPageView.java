/*
 * Builds the full-screen IP camera multi-view: one pager page per group of four cameras, plus a
 * control bar with close and list buttons and a "Multi-View" title. onCreateView inflates the
 * layout, sizes it through setItemSize, fills the shared sMulticamIdsMap in the main module with
 * each page's camera numbers, and attaches the pages to a ViewPager behind a page indicator. Page
 * changes write the selected page into m_pMain.mIndex, which is state shared with the main module.
 * setItemSize runs again on each configuration change. When the view is destroyed, clearAll
 * removes the page fragments and detaches the adapter.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.module.ipcam.widget.IPCamMultiView;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class IPCamMultiPageView extends DefaultFragment {

	/**
	 * Main module that owns the camera count, the page-to-camera map and mIndex. The no-argument
	 * constructor leaves it null, and onCreateView and every listener dereference it, so only the
	 * one-argument constructor gives a usable fragment.
	 */
	private IPCamMainModule m_pMain;
	private ViewPager mViewPager;
	private LPageIndicator mLPageIndicator;
	/**
	 * Pager size in pixels as computed by setItemSize; the height is always the width at 16:9.
	 */
	private int mItemWidth;
	private int mItemHeight;
	private View mRoot;
	private View id_ipcam_module_ipcam_control_close;
	private ImageButton id_ipcam_module_ipcam_control_list;
	private TextView id_ipcam_module_ipcam_control_title;
	public IPCamMultiPageView(IPCamMainModule module) {
		m_pMain = module;
	}

	public IPCamMultiPageView() {

	}

	/**
	 * Registered through the page indicator rather than on the pager directly; the only state it
	 * changes is the main module's current page index.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			log.print("PageChange onPageSelected position : " + position);
			// Keeps m_pMain.mIndex equal to the visible page number, so the main module knows
			// which group of four cameras is on screen.
			m_pMain.mIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			log.print("PageChange onPageScrolled position : " + position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			log.print("PageChange onPageScrollStateChanged state : " + state);
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					log.print("PageChange ViewPager.SCROLL_STATE_IDLE");
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					log.print("PageChange ViewPager.SCROLL_STATE_DRAGGING");
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					log.print("PageChange ViewPager.SCROLL_STATE_SETTLING");
					break;
				default:
					break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root must be inflated and the control views looked up before setItemSize runs,
		// because setItemSize reads mRoot and those fields without a null check on mRoot.
		mRoot = inflater.inflate(R.layout.ipcam_module_multi_page, container, false);
		mViewPager = (ViewPager) mRoot.findViewById(R.id.ipcam_viewpager);
		id_ipcam_module_ipcam_control_close = (View) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_close);
		id_ipcam_module_ipcam_control_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps run in order: beep, leave the module through quit, then request the
				// battery level from the system settings.
				mCore.PlayHapticBeep();
				m_pMain.quit();
				mCore.mSystemSettings.SendGetBatteryLevel();
				return;
			}
		});
		id_ipcam_module_ipcam_control_list = (ImageButton) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_list);
		id_ipcam_module_ipcam_control_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// Only the beep happens at once; the list action is passed to the main module's UI
				// timer.
				m_pMain.SetUiTimer(803, 10, null);
			}
		});
		id_ipcam_module_ipcam_control_title = (TextView)mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_title);
		id_ipcam_module_ipcam_control_title.setTypeface(mFontNormal);
		id_ipcam_module_ipcam_control_title.setText("Multi-View");

		setItemSize();

		// one page per group of four cameras
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		ArrayList<Integer> nCamIds = null;
		int pageCnt = 0;
		// A new page starts at every fourth camera. For example, with six cameras the loop makes
		// page 0 with cameras 0 to 3 and page 1 with cameras 4 and 5, and pageCnt ends at 2. With
		// zero cameras no page is made and the adapter is empty.
		for (int nCam = 0; nCam < m_pMain.m_nCamTotCount; nCam++) {
			if (nCam % 4 == 0) {
				nCamIds = new ArrayList<Integer>();
				// The same list object is registered in the map under its page number and given to
				// the page. Camera numbers are added to it only after that.
				m_pMain.sMulticamIdsMap.put(pageCnt, nCamIds);
				IPCamMultiView multiLive = new IPCamMultiView(m_pMain, nCamIds);
				list.add(multiLive);
				pageCnt++;
			}

			// This is never null inside the loop, because the first pass (nCam 0) always creates
			// the list.
			if (nCamIds != null)
				nCamIds.add(nCam);

		}

		mViewPager.setVisibility(View.VISIBLE);
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), list);
		mViewPager.setAdapter(adapter);

		mLPageIndicator = makePageIndicator(mViewPager, false);
		mLPageIndicator.setOnPageChangeListener(pageChangeListener);
		// Sets the index and the indicator to page 0 together, so the main module and the visible
		// page agree from the start.
		m_pMain.mIndex = 0;
		mLPageIndicator.setCurrentItem(0);

		// Hands the indicator to the app status bar so it can show page information. updateView
		// repeats this call.
		TCApp.getStatusBar().setPageInfo(mLPageIndicator);
		mViewPager.setCurrentItem(0);

		return mRoot;
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event){
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation or size change alters TCApp's width and height, so every view size is
		// recomputed from them.
		setItemSize();
	}

	@Override
	public void updateView() {
		TCApp.getStatusBar().setPageInfo(mLPageIndicator);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		log.print("[jdoe] onDestroyView start");
		super.onDestroyView();
		// clearAll runs after the superclass teardown, so the page fragments are removed as part
		// of destroying this view.
		clearAll();
		log.print("[jdoe] onDestroyView fin.");
	}

	/**
	 * Removes each page fragment from the child fragment manager in its own transaction, then
	 * detaches the adapter. It does nothing if the pager was never created.
	 */
	public void clearAll() {
		if (mViewPager != null) {
			MyPagerAdapter adapter = (MyPagerAdapter) mViewPager.getAdapter();
			if (adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = adapter.getItem(i);
					FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
					fragTransaction.remove(fragment);
					// commitAllowingStateLoss lets the removal go through even when the fragment
					// state has already been saved, where a plain commit would throw.
					fragTransaction.commitAllowingStateLoss();
				}
			}
			mViewPager.setAdapter(null);
		}
	}

	private void setItemSize(){
		if(TCApp.isOrientationLandscape()) { //landscape
			// The width is scaled from 580 on the reference screen. For example, on a screen
			// exactly REFERENCE_WIDTH wide the width is 580, and the height is 580*9/16 = 326
			// after integer division.
			mItemWidth = TCApp.getWidth() * 580 / TCApp.REFERENCE_WIDTH;
			mItemHeight = mItemWidth * 9 / 16;
		} else {
			mItemWidth = TCApp.getWidth() * 580 / TCApp.REFERENCE_WIDTH;
			mItemHeight = mItemWidth * 9 / 16;
		}
		log.print("mItemWidth :  " + mItemWidth);
		log.print("mItemHeight :  " + mItemHeight);

		if(mViewPager != null) {
			ViewGroup.LayoutParams pagerParam = mViewPager.getLayoutParams();
			if (pagerParam != null) {
				pagerParam.width = mItemWidth;
				pagerParam.height = mItemHeight;
				mViewPager.setLayoutParams(pagerParam);
			}
		}

		View container = mRoot.findViewById(R.id.id_ipcam_module_ipcam_container);
		if(container != null) {
			int width = mItemWidth;
			// Container height = control bar (58 scaled to the screen height) + a 4-unit gap + the
			// pager height. On a reference-height screen that is 58 + 4 + 326 = 388.
			int height = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT +
					TCApp.getHeight() * 4 / TCApp.REFERENCE_HEIGHT +
					mItemHeight;
			ViewGroup.LayoutParams containerParam = container.getLayoutParams();
			if (containerParam != null) {
				containerParam.width = width;
				containerParam.height = height;
				container.setLayoutParams(containerParam);
			}
		}

		View controlCon = mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_container);
		if(controlCon != null) {
			int width = mItemWidth;
			int height = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
			ViewGroup.LayoutParams controlParam = controlCon.getLayoutParams();
			if (controlParam != null) {
				controlParam.width = width;
				controlParam.height = height;
				controlCon.setLayoutParams(controlParam);
			}
		}

		if(id_ipcam_module_ipcam_control_close != null) {
			int width = TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH;
			int height = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
			ViewGroup.LayoutParams controlParam = id_ipcam_module_ipcam_control_close.getLayoutParams();
			if (controlParam != null) {
				// Each button is made square. It uses the scaled height when that is larger than
				// the scaled width, or whenever isOverRatio2X is true; otherwise it uses the
				// scaled width. The same rule is repeated for the option and list buttons.
				if(width < height || TCApp.isOverRatio2X()) {
					width = height;
				}
				controlParam.width = width;
				controlParam.height = width;
				id_ipcam_module_ipcam_control_close.setLayoutParams(controlParam);
			}
		}

		View id_ipcam_module_ipcam_control_option = (View) mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_option);
		if(id_ipcam_module_ipcam_control_option != null) {
			int width = TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH;
			int height = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
			ViewGroup.LayoutParams controlParam = id_ipcam_module_ipcam_control_option.getLayoutParams();
			if (controlParam != null) {
				if(width < height || TCApp.isOverRatio2X()) {
					width = height;
				}
				controlParam.width = width;
				controlParam.height = width;
				id_ipcam_module_ipcam_control_option.setLayoutParams(controlParam);
			}
		}

		if(id_ipcam_module_ipcam_control_list != null) {
			int width = TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH;
			int height = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
			ViewGroup.LayoutParams controlParam = id_ipcam_module_ipcam_control_list.getLayoutParams();
			if (controlParam != null) {
				if(width < height || TCApp.isOverRatio2X()) {
					width = height;
				}
				controlParam.width = width;
				controlParam.height = width;
				id_ipcam_module_ipcam_control_list.setLayoutParams(controlParam);
			}
		}

		if(id_ipcam_module_ipcam_control_title != null) {
			int height = TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT;
			ViewGroup.LayoutParams controlParam = id_ipcam_module_ipcam_control_title.getLayoutParams();
			if (controlParam != null) {
				// The title height is 70% of the control bar height, truncated. For example, a
				// 58-pixel bar gives 40.
				controlParam.height = (int)((double)height * 0.7);
			}
		}
	}
}
