/*
 * Shows the user's stock symbols as a scrollable quote list in a popup. init finds the list, reads
 * the per-page row count and hooks up buttons and scrolling; SetStockList then queries quote data
 * for the user's symbols into m_arr, and showData binds that data to an AdapterQuoteView. The up
 * and down buttons and scroll events keep itemPos, the index of the first shown row, in step with
 * the arrow state. osClick(View, int, ClassStockInfo) stores the chosen stock in the launcher and
 * opens QuoteDetails; exit quits and settings opens the settings list.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.adapter.AdapterQuoteView;
import com.bratevo.tcandroid.module.rss.data.ClassStockInfo;
import com.bratevo.tcandroid.module.rss.stocks.CQueryStockData;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class QuoteList extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {

	private RssMainModule pMain;
	
	public View mRoot;
	public FrameLayout	mMainView;
	
	private Typeface face  = null;
	private Typeface boldFace = null;
	private ListView list = null;
	/**
	 * Index of the first row shown; the arrow buttons move it, setListFirstViewItem resets it, and
	 * every scroll recomputes it.
	 */
	private int itemPos = 0;
	/**
	 * Rows shown per page, read from a string resource in init; it bounds the down button and is
	 * passed to the arrow-state helpers.
	 */
	private int itemMaxCnt = 0;
	
	/**
	 * The list the adapter shows; after getData it is the same object as m_arr.
	 */
	private ArrayList<ClassStockInfo> arr = null;
	private AdapterQuoteView adapter = null;	
	
	boolean m_bStartedDetail = false;
	/**
	 * Quote data for the user's symbols, rebuilt by SetStockList on each init.
	 */
	public ArrayList<ClassStockInfo> m_arr = new ArrayList<ClassStockInfo>();
	CQueryStockData m_query = null;
	boolean m_bDestroy = false;
	
	public QuoteList(RssMainModule admin){
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT );
		pMain = admin;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mMainView = new FrameLayout( getActivity() );
		
		// Consumes touches on the container so that they do not pass through the popup.
		mMainView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
			
		});
		
		mRoot = inflater.inflate(R.layout.rss_module_quote_list, null);
		mMainView.addView( mRoot );
		
		init();
		
		return mMainView;
	}
		
	@Override    
	 public void onConfigurationChanged(Configuration newConfig) {    
		super.onConfigurationChanged(newConfig);    
		// The runnable rebuilds the layout and runs init again, which also queries the stock data
		// afresh.
		mMainView.removeAllViews();
		pMain.SetUiRunnable( new Runnable(){
			@Override
			public void run() {
				// onDestroyView nulls mMainView, so a runnable that arrives after destruction does
				// nothing.
				if( mMainView == null ) return;
				mRoot = View.inflate(getActivity(), R.layout.rss_module_quote_list, null);
				mMainView.addView( mRoot );
				init();
			}		
		});		   
	}	
	
	@Override
	public void updateView() {
		
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();		
		if( mMainView != null )
		{
			mMainView.removeAllViews();
		}
		mMainView = null;
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	public void init(){
		
		face = ClassCommon.getFont(mApp);
		boldFace = ClassCommon.getBoldFont(mApp);
		list = (ListView)mRoot.findViewById(R.id.list);
		list.setDivider(null);
		itemPos = 0;
		// A non-numeric resource here throws NumberFormatException.
		itemMaxCnt = Integer.valueOf( getString(R.string.rss_topic_max_cnt) );
		
		registerEvent();
		
		setPageTitle("Stocks");
		setListTitle("Quotes");
		
		// Runs before any adapter is set, resetting itemPos to 0 for the fresh list.
		setListFirstViewItem(0);
				
		// SetStockList must run before getData, which reads m_arr through setArrayData.
		SetStockList();
		getData();
	}
	
	public void registerEvent(){
		
		ImageButton exit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
		ImageButton setting = (ImageButton)mRoot.findViewById(R.id.ibtn_setting);
		ImageButton up = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
		ImageButton down = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
		
		exit.setOnTouchListener(this);
		setting.setOnTouchListener(this);
		// Up and down respond to clicks, while exit and setting use onTouch so they can show
		// pressed images.
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		list.setOnScrollListener(this);
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		
		switch(id){
		
		case R.id.ibtn_exit:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.control_exit_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL ){			
				v.setBackgroundResource(R.drawable.control_exit_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP ){			
				v.setBackgroundResource(R.drawable.control_exit_normal);
			}
			break;
		case R.id.ibtn_setting:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.control_bar_settings_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL ){			
				v.setBackgroundResource(R.drawable.control_bar_settings_normal);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP ){			
				v.setBackgroundResource(R.drawable.control_bar_settings_normal);
			}
			break;
		}
		
		// Returning true consumes the event, so exit and setting act only through osTouch.
		osTouch(v, event);
		return true;
	}	
	
	public void getData(){
		
		// Unchecked cast of m_arr back to its element type.
		arr = (ArrayList<ClassStockInfo>)setArrayData();
		showData();
	}
	
	public void showData(){
		
		// A new adapter is built on every call; arr may be null, in which case the count passed to
		// the arrow setup is 0.
		adapter = new AdapterQuoteView(mApp, R.layout.rss_module_quote_list_row, arr, this);
		list.setAdapter(adapter);
		
		int maxCnt = 0;
		
		if(arr != null){
			maxCnt = arr.size();
		}		
		ClassCommon.setScrollArrowInit(mRoot, maxCnt, itemMaxCnt);		
	}
	
	public void setPageTitle(String title){
		
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_page_title);				
		tv.setText(title);
		tv.setTypeface(boldFace);
		tv.setTextColor(getResources().getColor(R.color.light_gray));
		tv.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.common_sub_title_1))));		
	}
	
	public void setListTitle( String title ){
		
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_list_title);
		tv.setText(title);
		tv.setTypeface(face);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize( ClassCommon.getScaleTextSize(mApp, Float.valueOf( getString(R.string.rss_news_basic))));	  
	}	
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		switch(id){
		case R.id.ibtn_up:
			// Up stops at the first row.
			if(itemPos != 0)
        	{
				itemPos--;
        		list.setSelectionFromTop(itemPos, 0);    		
        	}
			break;
		case R.id.ibtn_down:
			// Down stops once the last page is full: with 10 rows and 5 per page, itemPos can rise
			// to 5, which shows rows 5 to 9.
			if(itemPos < list.getCount() - itemMaxCnt){
				itemPos++;
        		list.setSelectionFromTop(itemPos, 0);  
			}
			break;
		}		
		osClick(v);		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Scrolling by hand resyncs itemPos so that the buttons continue from what is on screen.
		itemPos = ClassCommon.getFirstWholeItem(view, firstVisibleItem);		
		ClassCommon.setScrollArrowStatus(mRoot, itemPos, totalItemCount, itemMaxCnt);				
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	public void setSectedItemPosition(int position){
		
		// Needs the adapter built by showData.
		adapter.setSelectedPosition(position);
	}
	
	public void setListFirstViewItem(int viewItem) {
		
		itemPos = viewItem;
		
		if(list != null){
			list.setSelection(itemPos);
		}
	}
	public ArrayList<?> setArrayData(){
		
		log.print("[K20] OQuoteListActivity::setArrayData");
	    
	    return m_arr;
	  }
	
	public Object setData(){
		
		return null;
	}
	
	public void osClick(View v){
		
	}
	

	public void osTouch(View v, MotionEvent event){
		
		// Every press on exit or setting gives haptic feedback, and the actions run on release.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			mCore.PlayHapticBeep();				
		}
		
		int id = v.getId();
		switch(id){
		case R.id.ibtn_exit:
			if(event.getAction() == MotionEvent.ACTION_UP){
				quit();
			}
			break;
		case R.id.ibtn_setting:
		
			if(event.getAction() == MotionEvent.ACTION_UP){
				
				pMain.mCore.send2UI(110, new QuoteSettingsList(pMain));
				
			}
			break;			
		}		
	}

	public void osClick(View v, int nPosition, ClassStockInfo m_DetailInfo) {
		
		log.print("[K20] OQuoteListActivity::onClick");

	    mCore.PlayHapticBeep();
	    
	    m_bStartedDetail = true;
	    
	    // QuoteDetails reads this field through setData when its view is created, so it must be
	    // set before that popup is shown.
	    pMain.m_pRssLauncher.m_DetailInfo = m_DetailInfo;
    
	    // Marks the tapped row in the adapter.
	    setSectedItemPosition(nPosition);
	    
	    pMain.updateMainView(new QuoteDetails( pMain, m_DetailInfo.getId() ));
	    
	}

	public void SetStockList()
	{
		log.print("[K20] OQuoteListActivity::SetStockList");
		
		// Cleared first so that an empty symbol list leaves m_arr empty after the early return.
		m_arr.clear();

		if( pMain.m_pRssLauncher.m_userSymbolManager.m_userSysmbolList.size() == 0 )
		{
			return;
		}
	
		// comma-separated list of the user's stock symbols
		String str = "";

		ArrayList<String> pCodes = new ArrayList<String>();
		ArrayList<String> pDescs = new ArrayList<String>();

		for( int ii = 0; ii < pMain.m_pRssLauncher.m_userSymbolManager.m_userSysmbolList.size(); ii++ )
		{
			String strCode = pMain.m_pRssLauncher.m_userSymbolManager.m_userSysmbolList.get(ii).strStockSymbol.trim();
			String strDesc = pMain.m_pRssLauncher.m_userSymbolManager.m_userSysmbolList.get(ii).strStockDesc.trim();

			// pCodes and pDescs stay index-aligned with the user's symbol list.
			pCodes.add( strCode );
			pDescs.add( strDesc );

			// Each trimmed symbol is followed by a comma, so the symbols " ABC" and "XYZ" give
			// ABC,XYZ, with a trailing comma.
			str += strCode;
			str += ",";
		}
  
		// m_arr is replaced by the query's result rather than filled in place.
		m_arr = CQueryStockData.GetStockDatas(str, pCodes, pDescs);
	}
}
