/*
 * Shows a settings menu as a list of rows: one general settings row, an access row only when
 * remote access is enabled, and one profile row per configuration held by the core. onCreateView
 * builds the rows first, then inflates the layout into a FrameLayout that absorbs touches. init
 * then wires the adapter and the buttons, and onConfigurationChanged inflates the layout again
 * into that same frame. Scrolling updates itemPos, which the up and down buttons then move by one
 * row at a time.
 */
package com.bratevo.tcandroid.module.setup;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.setup.adapter.AdapterSettingAccess;
import com.bratevo.tcandroid.module.setup.data.ClassBaseInfo;
import com.bratevo.tcandroid.module.setup.data.ClassSettingsInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class SetupMainModule extends DefaultFragment implements View.OnClickListener, AbsListView.OnScrollListener{

	private ListView list = null;
	public ArrayList<ClassSettingsInfo> arrInfo = new ArrayList<ClassSettingsInfo>();
	private AdapterSettingAccess adapter;
	/**
	 * itemPos is the first fully visible row and is set by onScroll; itemMaxCnt is how many rows
	 * one page shows, read from a string resource in init. Both stay -1 until then.
	 */
	private int itemPos = -1, itemMaxCnt = -1;
	private View mRoot;
	public static final int TYPE_SETTING = 0;
	public static final int TYPE_ACCESS = 1;
	public static final int TYPE_PROFILE = 2;

	public SetupMainModule(){
		super(ViewType.POPUP_D_ADD);
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup){
		// Removing the old children first stops a rotation from stacking a second copy of the
		// layout in the frame.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.settingnaccess, viewGroup);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// This must run before populateViewForOrientation, because init hands arrInfo to the
		// adapter.
		makeList();

		FrameLayout fragmentView = new FrameLayout(getActivity());
		// Consume all touches so they don't reach the views underneath
		fragmentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup)fragmentView);

		return fragmentView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView returns the FrameLayout built in onCreateView, so the new layout replaces the
		// old one inside it; arrInfo is reused, not rebuilt.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
	}

	@Override
	public void updateView() {
	}

	@Override
	public void onResume() {
		super.onResume();
		TCApp.getStatusBar().setPageInfo(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the core's reference to this fragment once its view is gone.
		mCore.mSetupMainModule = null;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	public void init(){
		// Integer.valueOf throws NumberFormatException if the resource text is not a whole number.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

		list = (ListView) mRoot.findViewById(R.id.list);
		list.setDivider(null);
		adapter = new AdapterSettingAccess(getActivity(), 0, arrInfo, this);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		mRoot.findViewById(R.id.ibtn_go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		((ImageButton) mRoot.findViewById(R.id.ibtn_up )).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down )).setOnClickListener(this);
	}

	private void makeList()
	{
		arrInfo.clear();

		ClassSettingsInfo info = new ClassSettingsInfo();
		info.type = TYPE_SETTING;
		info.name = getString(R.string.title_settings);
		arrInfo.add(info);

		if(mCore.mSystemSettings.getUseRemoteAccess()) {
			info = new ClassSettingsInfo();
			info.type = TYPE_ACCESS;
			info.name = getString(R.string.title_access);
			arrInfo.add(info);
		}

		// Each profile row keeps its index i in pos and gets an empty name; its details live in
		// baseInfo instead.
		for (int i = 0 ; i < mCore.m_pArrMultiCFG.size() ; i++) {
			ClassBaseInfo baseInfo = new ClassBaseInfo();
			baseInfo.strBaseName = mCore.GetCFGFile(i);
			baseInfo.strFolderName = mCore.GetCFGPath(i);
			baseInfo.bUsedProfile = mCore.GetCFGCurr(i);

			ClassSettingsInfo profileInfo = new ClassSettingsInfo();
			profileInfo.type = TYPE_PROFILE;
			profileInfo.name = "";
			profileInfo.pos = i;
			profileInfo.baseInfo = baseInfo;
			arrInfo.add(profileInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.ibtn_down :
			// Down moves only while rows remain below the page. For example, with 10 rows and
			// itemMaxCnt 6, itemPos stops at 4, which shows rows 4 to 9.
			if(itemPos < list.getCount() - itemMaxCnt)
				list.setSelectionFromTop(++itemPos, 0);
			break;

		case R.id.ibtn_up :
			// Up stops once row 0 is at the top.
			if(itemPos != 0)
				list.setSelectionFromTop(--itemPos, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recomputing itemPos from the real scroll position lets the arrow buttons start from what
		// is actually visible, even after the user drags the list.
		itemPos = ClassCommon.getFirstWholeItem(view, firstVisibleItem);
		ClassCommon.setScrollArrowStatusImage(mRoot, itemPos, totalItemCount, itemMaxCnt);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
