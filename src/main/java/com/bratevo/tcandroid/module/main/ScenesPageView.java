/*
 * Shows the main module's scenes as a vertical list of ScenesPage widgets. Each page holds up to
 * 10 scenes in landscape or 12 in portrait and is sized to the space between the top and bottom
 * bars. The layout is inflated into a touch-consuming FrameLayout wrapper. On a configuration
 * change, that wrapper is cleared and rebuilt so the pages match the new orientation.
 */
package com.bratevo.tcandroid.module.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.main.widget.ScenesPage;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class ScenesPageView extends DefaultFragment{
	
	private ScrollView id_main_scenes_scroll;
	
	private LinearLayout id_main_scenes_list;	
	
	private MainModule pMain;
	
	public View	mRoot;	
	
	public ScenesPageView(){}
	
	public ScenesPageView(MainModule pMain)
	{
		this.pMain = pMain;
	}
	
	@Override
	public void updateView(){}
	
	/**
	 * inflate with a parent attaches the layout to that parent and returns the parent, so mRoot
	 * ends up as the wrapper itself. The old contents are removed first so a rebuild does not
	 * stack layouts.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup){
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.main_module_page_scenes, viewGroup);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The wrapper consumes every touch, so touches on empty areas do not pass to the views
		// behind this fragment.
		FrameLayout test = new FrameLayout(getActivity());
		test.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup)test);
		return test;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The view is rebuilt in place from getView(), the wrapper returned by onCreateView,
		// instead of recreating the fragment.
		populateViewForOrientation(LayoutInflater.from(getActivity()),(ViewGroup) getView());
	}		

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}		
	
	@Override
	public void dispatchTouchEvent(MotionEvent event) {}
	
	/**
	 * Only scrolls when there are scenes. It relies on init() having already looked up the
	 * ScrollView.
	 */
	public void setScrollInit()
	{
		if(pMain.mSceneInfos.size() > 0)
			id_main_scenes_scroll.scrollTo(0, 0);
	}
	
	private void init()
	{
		// Without scene data the fragment closes itself instead of building pages.
		if(pMain == null || pMain.mSceneInfos  == null )
		{
			quit();
			return;
		}
		
		id_main_scenes_scroll = (ScrollView)mRoot.findViewById(R.id.id_main_scenes_scroll);
		id_main_scenes_list = 	(LinearLayout)mRoot.findViewById(R.id.id_main_scenes_list);
		id_main_scenes_list.removeAllViews();		
		
		
		log.print("mSceneInfos.size() : " + pMain.mSceneInfos.size());
		// Each page fills the height left after the top and bottom bars are subtracted from the
		// device height.
		int height = TCApp.getDeviceHeight() - TCApp.getTopBarHeight() - TCApp.getBottomBarHeight() ;
		int i,j;
		
		// Scenes are split into pages: 10 per page in landscape, 12 in portrait
		ScenesPage scenesPage = null;
		if(TCApp.isOrientationLandscape()) 
		{
			for(i = 0, j = 0 ; i < pMain.mSceneInfos.size(); i++, j++) {	
								
				// A new page starts at every tenth scene. For 23 scenes, pages begin at indices 0,
				// 10 and 20, and get page numbers 0, 1 and 2. addIdx always receives the scene's
				// overall index, not its position within the page.
				if(j % 10 == 0 ) {				
	
					scenesPage = new ScenesPage(mApp);	
					scenesPage.init(pMain, i / 10);
					
					scenesPage.setLayoutParams(new ViewGroup.LayoutParams( TCApp.getMainBarWidth(), height));
					id_main_scenes_list.addView(scenesPage);
				}
				if(scenesPage != null)
					scenesPage.addIdx(j);
			}
		}
		else
		{
			for(i = 0, j = 0 ; i < pMain.mSceneInfos.size(); i++, j++) {				
	
				if(j % 12 == 0 ) {
					scenesPage = new ScenesPage(mApp);
	
					scenesPage.init(pMain, i / 12);
					scenesPage.setLayoutParams(new ViewGroup.LayoutParams(TCApp.getMainBarWidth(), height));				
	
					id_main_scenes_list.addView(scenesPage);	
				}
				if(scenesPage != null)
					scenesPage.addIdx(j);
			}
		}
		
		j = id_main_scenes_list.getChildCount();
		log.print("ScenesPage count : " + j);
		
		// Pages are refreshed only after all indices have been added, so each page draws its full
		// set of scenes.
		for(i = 0; i < j; i++)
			((ScenesPage)id_main_scenes_list.getChildAt(i)).updateScene();
	}
}
