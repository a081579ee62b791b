/*
 * Hosts the button pages of a normal device in a ViewPager with a page indicator. loadButtons
 * turns each Page into its own list of buttons sorted by idx, and init wraps each list in an
 * OtherControl fragment given to MyPagerAdapter. ActionText is passed to every page; each page
 * only changes the buttons whose id matches, so pages without that id are left unchanged.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.data.TC_CoreModel.Page;
import com.bratevo.tcandroid.data.TC_CoreModel.Pages_Buttons;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OtherControlFragment extends EventFragment {
	
	private static final String TAG = "OtherControlFragment";
	private final static int MSG_NORMALDEVICE_INDEX_START = 0xA00;
	private final static int CMD_NORMALDEV_ASYNC_LOAD = 200;

	private final static int MSG_NORMALDEV_UPDATE_OTHERCONTROL = MSG_NORMALDEVICE_INDEX_START + 0;

	private final static int BTN_COUNT_PER_PAGE = 6;
	
	private NormalDeviceMainModule mNormalMain;
	private LinearLayout mRoot;
	private ViewPager mViewPager;
	
	private ArrayList<Fragment> pageViews;
	
	private FrameLayout mPageInfoView;
	
	private final List<Page> mPages;

	/**
	 * Sorts buttons by ascending idx; for example, idx 3, 0, 1 sort to 0, 1, 3.
	 */
	public static Comparator<Pages_Buttons> ButtonsIndexCmp = new Comparator<Pages_Buttons>() {
		public int compare(Pages_Buttons o1, Pages_Buttons o2) {
			return (o1.idx - o2.idx);
		}
	};

	/**
	 * The system restores this fragment through this one; it shows no pages until
	 * NormalDeviceMainModule shows its pages again.
	 */
	public OtherControlFragment(){
		this(null, new ArrayList<Page>());
	}

	/**
	 * The list is kept as given, so the pages are built from its contents at the time onCreateView
	 * runs.
	 */
	public OtherControlFragment(NormalDeviceMainModule normalMain, List<Page> pages){
		super();
		mNormalMain = normalMain;
		mPages = pages;
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = (LinearLayout) inflater.inflate(R.layout.normal_device_otherctrl_main, null);

		LinearLayout ll = (LinearLayout)mRoot.findViewById(R.id.otherctrl_root);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		// Falls back to full-size params when the layout gives none, so the gravity can still be
		// set.
		if (lp == null)
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		ll.setLayoutParams(lp);

		mViewPager = (ViewPager)mRoot.findViewById(R.id.otherctrl_viewpager);
		
		// init needs mRoot and mViewPager, so it must run after both are found.
		init();
		
		return mRoot;
	}

	
	private void init(){
		initViews();
		{
			
			ArrayList<ArrayList<Pages_Buttons>> btnList = loadButtons();
			
			pageViews = new ArrayList<Fragment>();
			
			for (ArrayList<Pages_Buttons> btns : btnList) {
				// One OtherControl per Page, in the order of mPages; an empty mPages gives an
				// adapter with no pages.
				pageViews.add(new OtherControl(mNormalMain, btns));
				log.print("pageViews.add");
			}

			log.print("init~~~~~~~~!!!!!!!!!!!!~~~~~~~~~~!!!!!!!!!!");

			mViewPager.setVisibility(View.VISIBLE);
			// The child fragment manager ties the page fragments' lifecycle to this fragment.
			MyPagerAdapter mPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), pageViews);
			mViewPager.setAdapter(mPagerAdapter);
			
			setPageInfo(makePageIndicator(mViewPager, false));
		}
		
	}
	
	private void initViews() {

		mPageInfoView = (FrameLayout)mRoot.findViewById(R.id.otherctrl_page_indicator);

	}

	/**
	 * Every entry in pageViews is an OtherControl built in init, so the cast holds; pageViews is
	 * only set once onCreateView has run. The result is always false.
	 */
	public boolean ActionText(int nButtonID, String text, int nTextColor)
	{
		for(Fragment page : pageViews)
		{
			((OtherControl)page).ActionText(nButtonID, text, nTextColor);
		}

		return false;
	}

	private void setPageInfo(View pageInfoView) {
		log.print("setPageInfo() " + pageInfoView);
		// Any old indicator is removed first, so only the newest one is shown; a null view leaves
		// the area empty.
		mPageInfoView.removeAllViews();
		if (pageInfoView != null) {
			FrameLayout.LayoutParams lp;
			lp = (FrameLayout.LayoutParams)pageInfoView.getLayoutParams();
			if (lp == null) 
				lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			else {
				lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
				lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			lp.topMargin = 4;
			lp.bottomMargin = 8;
			mPageInfoView.addView(pageInfoView, lp);
		}
		mPageInfoView.postInvalidate();
	}
	
	private ArrayList<ArrayList<Pages_Buttons>> loadButtons() {
		ArrayList<ArrayList<Pages_Buttons>> btnList = new ArrayList<ArrayList<Pages_Buttons>>();
		
		// Buttons are copied into a new list so the sort does not reorder p.buttons. Hidden
		// buttons are kept, and OtherControl later shows them as invisible slots.
		for (Page p : mPages) {
			ArrayList<Pages_Buttons> btns = new ArrayList<Pages_Buttons>();
			for (Pages_Buttons btn : p.buttons) {
				log.print("loadButtons() name : " + btn.name + ", hidden : " + btn.hidden + ", index : " + btn.idx);
				btns.add(btn);
			}
			Collections.sort(btns, ButtonsIndexCmp);
			
			btnList.add(btns);
		}
		
		return btnList;
	}
	
	/**
	 * Reads at most BTN_COUNT_PER_PAGE positions starting at pageIndex, stops at the end of the
	 * list, and keeps only entries with hidden 0. For example, pageIndex 2 on five buttons reads
	 * positions 2 to 4.
	 */
	private ArrayList<Pages_Buttons> getButtonsForPage(ArrayList<Pages_Buttons> btns, int pageIndex) {
		final int startIndex = pageIndex;
		int endIndex = startIndex + BTN_COUNT_PER_PAGE;
		ArrayList<Pages_Buttons> pageBtns = new ArrayList<Pages_Buttons>();
		for (int i = startIndex; i < endIndex; i++) {
			if (i >= btns.size())
				break;
			Pages_Buttons b = btns.get(i);
			if (b.hidden  == 0 )
				pageBtns.add(b);
		}
		return pageBtns;
	}

	@Override
	public void updateView() { }
	@Override
	public void handleUIMessage(Message msg) { }
	@Override
	public void handleWorkThread(int cmd, Object object) { }
	public void dispatchTouchEvent(MotionEvent event) { }
	
}
