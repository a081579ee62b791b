/*
 * Builds the scrolling browser list screen that shows paged results for many list pages, chosen by
 * nPageDetail, and handles the title bar, option bar, search button, scroll bullet and alphabet
 * index bar around it. Results arrive a window of GET_LIST_COUNT rows at a time: osScroll decides
 * when to fetch more, LoadMoreListItems or TouchUpAlphaIndex computes a start and count,
 * searchAndUpdateUI fills pMain.pList through the page's client and turns its rows into
 * ClassSNP2BrowserInfo entries, and updateListItem inserts, appends or replaces them in the
 * adapter. Work runs on background threads and is posted back through pMain.SetUiRunnable, with
 * bIsAddUI keeping a second fetch from starting while a batch is still being applied. The view
 * must be inflated (populateViewForOrientation) before init looks up its child views, and init
 * must run before the scroll and list methods use them.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEllipsisTextView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.adpater.AdapterBrowser;
import com.bratevo.tcandroid.module.snp2.custom.CustomSNP2OptionBar;
import com.bratevo.tcandroid.module.snp2.custom.IndexBar;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_DEZ;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_MYM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_RHA;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.util.ArrayList;
import java.util.Hashtable;

public class BrowserMenuBase extends SNP2Base implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Scroll direction values in the same -1/0/1 form that osScroll computes into direct.
	 */
	public static final int LIST_ACTION_SCROLL_UP = -1;
	public static final int LIST_ACTION_SCROLL_NONE = 0;
	public static final int LIST_ACTION_SCROLL_DOWN = 1;
	/**
	 * Page size for every list request; start indexes and counts in LoadMoreListItems,
	 * SetSelectCondition and TouchUpAlphaIndex are all clipped around this window.
	 */
	public static final int GET_LIST_COUNT = 50;
	/**
	 * Static, so shared by every instance; init sets it to 5 in landscape and 7 in portrait, and
	 * onScroll treats it as the number of rows visible at once when it positions the scroll
	 * bullet.
	 */
	public static int BROWSER_LIST_ITEM_CNT = 5;

	/**
	 * One of the TYPE_ row layout constants below; handed to AdapterBrowser in showData and
	 * checked for TYPE_REORDER_TWO_TEXT when the view is inflated.
	 */
	public int mType = -1;
	public boolean mIsTopMenu = false;

	public boolean mIsServiceTopMenu = false;

	private TextView deviceName = null;
	private CustomEllipsisTextView browserListTitle = null;

	public IndexBar indexBar = null;
	public boolean mbIsShowIndexBar = false;

	public boolean mIsSubTitleArtwork = false;

	public CustomReorderListView mListView				= null;
	public ArrayList<ClassSNP2BrowserInfo> arr 			= null;
	private ArrayList<ClassSNP2BrowserInfo> arrAddInfo  = null;
	public AdapterBrowser adapter = null;

	/**
	 * Updated by onScroll and setFirstViewItem, and reapplied with setSelection in showData so the
	 * list keeps its place after the adapter is rebuilt.
	 */
	public int mFirstViewItem = 0; // 리스트의 첫번째 인덱스
	public int mTotalItemCount = -1;

	protected int mOptionBarType = -1;

	public boolean m_bShowSearchBtn = false;

	public int								m_nEventAction			= -1;
	public boolean 							m_bHaveUpdateUI         = false;
	public Handler 							m_hAddList 				= null;
	/**
	 * Last state seen by onScrollStateChanged; updateList defers adapter refreshes while this is
	 * not idle.
	 */
	private int 							m_nScrollState 			= AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public static final int TYPE_ONE_TEXT 			= 1;
	public static final int TYPE_TWO_TEXT 			= 2;
	public static final int TYPE_IMG_ONE_TEXT 		= 11;
	public static final int TYPE_IMG_TWO_TEXT 		= 12;
	public static final int TYPE_CHECK_ONE_TEXT 	= 21;
	public static final int TYPE_DELETE_ONE_TEXT 	= 22;
	public static final int TYPE_DELETE_TWO_TEXT 	= 23;
	public static final int TYPE_REORDER_TWO_TEXT	= 24;

	/**
	 * Static row count used when centering a target item in SetSelectCondition, ShowBrowserlist
	 * and TouchUpAlphaIndex; set to 5 in landscape and 7 in portrait on each inflate.
	 */
	public static int ROW_COUNT_OF_DISPLAY = 7;

	/**
	 * Layout params of the scroll bullet, cached in init; onScroll changes only its topMargin to
	 * slide the bullet along its line.
	 */
	private FrameLayout.LayoutParams params = null;
	private ImageView 	m_ivListBullet				= null;
	private ImageView   snp2_scroll_bullet_line		= null;

	public BrowserMenuBase(SNP2MainModule pm) {
		super(pm);
	}

	/**
	 * Clears the container and inflates the browser layout into it, so it serves both the first
	 * creation and a rotation. After inflating it sizes the container, binds the option bar to
	 * this screen, hides the search button, refreshes the top title and picks 5 or 7 display rows
	 * for the new orientation.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View) inflater.inflate(
				R.layout.snp2_module_browser, viewGroup);
		setLayoutParams();
		OptionBar					 = (CustomSNP2OptionBar) mRoot.findViewById(R.id.snp2_option_bar);

		CustomSNP2OptionBar.CTRL_HIDEMENUBUTTON = false;

		OptionBar.setSNP2Base(this);

		mOptionBarType = 0;

		// browserListTitle is still null on the first inflate, so the orange title color is
		// applied only when the view is inflated again after init has looked it up.
		if ( mType == TYPE_REORDER_TWO_TEXT && browserListTitle != null) {
			browserListTitle.setTextColor(0xffffa500);
		}
		OptionBar.closeCtrlBarPopup(false);
		
		if (mIsTopMenu)
		{
			OptionBar.setBlankBtnFirst();
			OptionBar.setBlankBtnSecend();
		}
		setSearchBtnVisible(false);
		
		SetTopTitle();
		
		if (TCApp.isOrientationLandscape()) {
			ROW_COUNT_OF_DISPLAY = 5;
		}
		else
		{
			ROW_COUNT_OF_DISPLAY = 7;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The wrapping FrameLayout stays the fragment's root across rotations; only its children
		// are replaced.
		FrameLayout viewGroup = new FrameLayout(getActivity());

		// Returning true consumes every touch that reaches the container, so touches do not fall
		// through to views behind this screen.
		viewGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		populateViewForOrientation(inflater, viewGroup);
		return viewGroup;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The control bar popup is closed before the layout is rebuilt, because the bar it belongs
		// to is about to be removed from the view tree.
		if (OptionBar != null) {
			OptionBar.closeCtrlBarPopup();
		}

		super.onConfigurationChanged(newConfig);

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// Reuses the existing root from getView() instead of creating a new one, so the fragment
		// keeps the same container and only the inflated children change.
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}

	@Override
	public void onResume() {
		super.onResume();
		TimeCheck.print("SNP2 Show");
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Detaching the adapter lets the list drop its rows while the view is torn down; mListView
		// must already have been set by init, or this line throws.
		mListView.setAdapter(null);

		if (OptionBar != null) {
			OptionBar.closeCtrlBarPopup();
		}
		
		HideWaiting();
	}

	/**
	 * Forces the module container to the main bar width and height reported by TCApp; nothing
	 * changes if the view or its layout params are missing.
	 */
	public void setLayoutParams()
	{
		View rootView = mRoot.findViewById(R.id.id_snp2_module_container);
		if (rootView != null) {
			ViewGroup.LayoutParams lp = rootView.getLayoutParams();
			if (lp != null) {
				lp.width = TCApp.getMainBarWidth();
				lp.height = TCApp.getMainBarHeight();	
			}			
		}				
	}

	/**
	 * Looks up the list, title, bullet and index bar views inside mRoot, so it has to run after
	 * the layout is inflated. Any failure while finding views is only logged, which leaves the
	 * later fields null.
	 */
	@Override
	public void init() {
		super.init();

		try {
			mListView    = (CustomReorderListView) mRoot.findViewById(R.id.list);
			mListView.setDivider(null);
			deviceName =  (TextView) mRoot.findViewById(R.id.tv_device_name);
			browserListTitle = (CustomEllipsisTextView) mRoot.findViewById(R.id.tv_browse_title);
			m_ivListBullet		    	= (ImageView) mRoot.findViewById(R.id.snp1_lv_menu_scroll_bullet);
			snp2_scroll_bullet_line		= (ImageView) mRoot.findViewById(R.id.snp2_scroll_bullet_line);
			
			// Holding on to this params object lets onScroll change the bullet margin without
			// reading the layout params again on every scroll.
			params = (FrameLayout.LayoutParams) m_ivListBullet.getLayoutParams();

			indexBar = (IndexBar) mRoot.findViewById(R.id.indexbar);

			initText();
			
			if (TCApp.isOrientationLandscape()) {
				BROWSER_LIST_ITEM_CNT = 5;
			}
			else
			{
				BROWSER_LIST_ITEM_CNT = 7;
			}

			CustomSNP2OptionBar.CTRL_HIDEMENUBUTTON = false;
		} catch (Exception e) {
			log.e(" " + e.getMessage());
		}
	}
	
	/**
	 * The type is stored and the bar relaid inside the UI runnable, so mOptionBarType changes only
	 * when the layout actually changes.
	 */
	public void SetOptionBar(final int type, final boolean bServiceTop)
	{
		pMain.SetUiRunnable(new Runnable(){
			@Override
			public void run() {
				mOptionBarType = type;
				OptionBar.setLayout(mOptionBarType, true, bServiceTop);	
			}
		});
	}
	
	public void setViewType(int type)
	{
		mType = type;
		reLoadActivity();
	}
	public void reLoadActivity()
	{
		m_bShowSearchBtn = false;
	}

	public void registerEvent() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemSelectedListener(this);
	}

	/**
	 * The flag is set right away on the calling thread, while the view changes are posted to the
	 * UI thread; onTouch reads the flag, so it blocks the search button's press handling even
	 * before the views are hidden.
	 */
	public void setSearchBtnVisible(final boolean bVisible) {
		m_bShowSearchBtn = bVisible;
		{
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					ImageButton btnSearch = (ImageButton) mRoot
							.findViewById(R.id.ibtn_search);

					LinearLayout ll_buttons = (LinearLayout) mRoot.findViewById(R.id.ll_search);

					if (bVisible) {
						ll_buttons.setVisibility(View.VISIBLE);
						btnSearch
						.setVisibility(View.VISIBLE);
						// The touch listener is attached only while the button is visible and
						// removed when it is hidden, so a hidden button cannot run onTouch.
						btnSearch.setOnTouchListener(BrowserMenuBase.this);
					} else {
						ll_buttons.setVisibility(View.GONE);
						btnSearch
						.setVisibility(View.GONE);
						btnSearch.setOnTouchListener(null);
					}

				}
			});
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 스크롤의 위치와 현재 화면에 표시된 visibleItemCount에따른 인덱스 스크롤값 보정❷
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// The bullet position is worked out on a background thread and only the final margin is
		// posted to the UI thread.
		log.print("onScroll firstView = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount);

		mFirstViewItem = firstVisibleItem;
		mTotalItemCount = totalItemCount;

		pMain.setThreadRunnable(new Runnable(){
			@Override
			public void run() {
				try{
					if (mListView != null) {
						// At the very top, the index is moved to the last page only when the first
						// row is less than half visible and the visible rows reach the end of the
						// list, which happens when the whole list fits in one screen.
						if(firstVisibleItem == 0) {
							if (!ClassCommon.isVisibleItemAreaRate(view, firstVisibleItem, 0.5) &&
									mFirstViewItem + visibleItemCount == totalItemCount) {
								mFirstViewItem = totalItemCount - BROWSER_LIST_ITEM_CNT;
							}
						} else {
							// 리스트의 끝가지 도달했을때는 표시된 아이템의 개수만큼 index를 보정❷
							if(mFirstViewItem + visibleItemCount == totalItemCount){
								mFirstViewItem = totalItemCount - BROWSER_LIST_ITEM_CNT;
							}
						}

						// The bullet can travel the line height minus the bullet's own width. For
						// example, a 300 px line, a 20 px bullet and 33 rows with 7 visible give
						// 280 px over 26 steps, about 10.77 px per row, so first row 13 gives a
						// margin of 140.
						int total_bullet_height = snp2_scroll_bullet_line.getHeight() - m_ivListBullet.getWidth();
						int tempMargin = 0;
						// This local shadows the totalItemCount parameter and reads the list's own
						// count, which is what the margin is scaled to.
						int totalItemCount = mListView.getCount();

						if (mFirstViewItem == 0 || totalItemCount <= BROWSER_LIST_ITEM_CNT) {
							tempMargin = 0;
						}
						else {
							float oneLineHeight = (float)total_bullet_height / (float)(totalItemCount - BROWSER_LIST_ITEM_CNT);
							float totalHeight = oneLineHeight * (mFirstViewItem);

							// On the last page the margin is set to the full travel instead of a
							// rounded product, so the bullet lands exactly at the end of its line.
							if (mFirstViewItem == totalItemCount - BROWSER_LIST_ITEM_CNT)
								tempMargin = total_bullet_height;
							else
								tempMargin = Math.round(totalHeight);
						}

						// Skipping equal margins avoids posting a UI update on every scroll
						// callback when the bullet would not move.
						if (tempMargin == params.topMargin) {
							return;
						}

						final int finalTopmargin = tempMargin;
						pMain.SetUiRunnable(new Runnable(){
							@Override
							public void run() {
								params.topMargin =  finalTopmargin;
								m_ivListBullet.setLayoutParams(params);
							}
						});
					}
				}catch(Exception e){			
					e.printStackTrace();
					log.e(" " + e.getMessage());
				}
			}
		});
	}
	
	/**
	 * Decides whether scrolling has come close enough to either end of the loaded window to fetch
	 * the next page. Direction comes from comparing with the last firstVisibleItem it stored;
	 * nothing happens for an empty list, page 50, no movement, a fetch thread still running, or
	 * while bIsAddUI is false.
	 */
	public void osScroll(final AbsListView view, int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		log.print(String.format("firstVisibleItem = %d, visibleItemCount = %d, totalItemCount = %d", firstVisibleItem, visibleItemCount, totalItemCount));
		
		if (totalItemCount == 0)
			return;
			
		if (nPageDetail == 50)
			return;
		
		int direct				= 0;
		
		if (this.firstVisibleItem > firstVisibleItem)
			direct = -1;
		else if (this.firstVisibleItem < firstVisibleItem)
			direct = 1;

		this.firstVisibleItem = firstVisibleItem;		
		
		if (direct == 0)
			return;
		
		// Scrolling up is measured by the top row and scrolling down by the bottom row. For
		// example, with 50 rows, first 8 going up gives 16 percent (at most 20, so load), and
		// first 40 with 7 visible going down gives 94 percent (at least 80, so load).
		double percent = (double)firstVisibleItem * 100.0 / (double) totalItemCount;
		percent *= 1.0;
		if (direct == 1)
			percent = ((double)(firstVisibleItem + visibleItemCount)) * 100.0 / (double) totalItemCount * 1.0;
		
		// nDirect2 records every detected direction, while nDirect is set only when a fetch
		// actually starts, and LoadMoreListItems reads nDirect.
		nDirect2 = direct;
		
		log.print(String.format("%d / %d ratio = %.2f", firstVisibleItem, totalItemCount, percent));
		
		if (direct == -1 && percent > 20)
			return;
		else if (direct == 1 && percent < 80)
			return;
			
		if (isThreadAlive())
		{
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		if (!bIsAddUI)
		{
			log.print("\ud654\uba74\uc5d0 \ubc18\uc601 \uc911... then return!!");
			return;
		}
					
		nDirect = direct;
		// The fetch runs on pMain.thTCPCmd, the same thread field whose liveness isThreadAlive
		// checks above, so only one such fetch is in flight at a time.
		pMain.thTCPCmd = new Thread(new Runnable() {			
			@Override
			public void run() {
				try{					
					LoadMoreListItems();
				} catch( Exception e ) {
					log.e("onScroll() Error : " + e.getMessage());			
				}
			}
		});
		pMain.thTCPCmd.start();

	}

	/**
	 * When scrolling stops, any adapter refresh that updateList put off during the scroll is
	 * carried out now.
	 */
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		pMain.setThreadRunnable(new Runnable(){
			@Override
			public void run() {
				try{
					m_nScrollState = scrollState;

					switch(scrollState){
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

							if( m_bHaveUpdateUI)
							{
								updateList();
							}
		                    break;
					}
				}catch(Exception e){			
					e.printStackTrace();
					log.e(" " + e.getMessage());
				}
			}
		});
	}

	/**
	 * Index bar setup runs only after the adapter exists, since setIndexBar binds the bar to
	 * mListView and its rows.
	 */
	public void getData()
	{	  
		showData();         

		if (mbIsShowIndexBar)
		{
			setIndexBar();
		};	  
	}

	public void showData()
	{        
		log.print("showData() - " + this.getClass().getSimpleName());
		log.print("showData() - isConfigurationChanged = " + isConfigurationChanged);
		log.print("showData() - mFirstViewItem = " + mFirstViewItem);
		log.print("showData() - arr.size() = " + arr.size());

		try {
			int nType						= setListItemImageInfo(arr);
			
			// During a configuration change the existing adapter is kept so loaded rows and images
			// survive; otherwise the old adapter's image loader is cleared before a new adapter is
			// built over arr.
			if (!isConfigurationChanged)
			{
				if (null != adapter) {
					adapter.imageLoader.clearData();
				}
				adapter = new AdapterBrowser(getActivity(), this, R.layout.snp2_module_browser_row_type_temp, arr, mType, nType);
			}

			mListView.setAdapter(adapter);					
			mListView.setSelection(mFirstViewItem);
		} catch (Exception e) {
			e.printStackTrace();
			log.e(" " + e.getMessage());
		}
	}

	//이미지 설정
	private int setListItemImageInfo(ArrayList<ClassSNP2BrowserInfo> list)
	{
		if (list.size() == 0)
			return -1;

		int nLocalPath				= -1;
		int nInfoType				= -1;
		boolean bAlreadyHave		= false;

		switch (nPageDetail)
		{
			case 100:
			case 101:
			case 103:
				nLocalPath = R.drawable.snp2_art_pandora_sm;
				break;

			case 202:
			case 205:
			case 215:
			case 217:
			case 218:
				nLocalPath = R.drawable.snp2_art_napster_sm;
				break;

			case 302:
			case 303:
			case 308:
			case 311:
			case 312:
			case 314:
			case 315:
			case 318:
			case 319:
				nInfoType				= 1;
				bAlreadyHave			= true;
				break;

			case 401:
			case 402:
				nLocalPath				= R.drawable.list_nostationartwork;
				break;

			case 405:
				nLocalPath				= R.drawable.list_nopodcastartwork;
				break;

			case 502:				
				nLocalPath				= R.drawable.snp2_art_siriusxm_sm; 
				break;

			case 910:
			case 932:
			case 934:
			case 936:
			case 938:
			case 940:
			case 942:
				nInfoType				= 2;
				break;
		}

		// This range test overrides the switch for every 9xx page, so those pages always get the
		// same default artwork and info type 2.
		if (nPageDetail >= 900 && nPageDetail <= 999) {
			nLocalPath = R.drawable.snp2_art_mymusic_sm;
			nInfoType				= 2;
		}

		// The listed 3xx pages return early, so their items keep whatever nLocalPath they already
		// had.
		if (bAlreadyHave)
			return nInfoType;

		if (nLocalPath != -1)
		{
			for (int i = 0; i < list.size(); i++)
			{
				ClassSNP2BrowserInfo obj		= list.get(i);

				if (obj.nLocalPath == -1)
					obj.nLocalPath					= nLocalPath;
			}
		}
		return nInfoType;
	}

	public int  GetSelectedItemPosition() {		
		return mFirstViewItem;		
	}

	/**
	 * Text sizes are stored as string resources, parsed to floats and scaled through ClassCommon;
	 * a missing view or an unparsable value only logs and leaves later labels unstyled.
	 */
	private void initText() {

		try {
			deviceName.setTypeface(mFontNormal);
		    deviceName.setTextColor(getResources().getColor(R.color.j_default));
		    float size = Float.valueOf(getString(R.string.j_menu_title)).floatValue();
		    deviceName.setTextSize(ClassCommon.getScaleTextSize(mApp, size));
			
		    CustomEllipsisTextView browseTitle = (CustomEllipsisTextView) mRoot.findViewById(R.id.tv_browse_title);
			browseTitle.setTypeface(mFontNormal);
			browseTitle.setTextColor(Color.WHITE);
			
			size = Float.valueOf(getString(R.string.j_browser_text)).floatValue();
			browseTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, size));		    
			
			TextView browseFans = (TextView) mRoot.findViewById(R.id.tv_browse_fans);
			browseFans.setTypeface(mFontNormal);
			browseFans.setTextColor(getResources().getColor(R.color.light_gray));
			size = Float.valueOf(getString(R.string.browser_list_fans)).floatValue();
			browseFans.setTextSize(ClassCommon.getScaleTextSize(mApp, size));
			
		}catch(Exception e){			
			e.printStackTrace();
			log.e(" " + e.getMessage());
		}
	}	

	public void setDevName(final String devName) {		
		pMain.SetUiRunnable(new Runnable(){
			@Override
			public void run() {
				if (deviceName != null)
				{
					deviceName.setText((devName != null ? devName : ""));
				}
			}
		});				
	}


	/**
	 * Sets the title through the ellipsis view with a trailing colon and a matching "... :"
	 * ellipsis, except on page 406 where neither gets a colon; a null title shows an empty string.
	 */
	public void setBrowserListTitle(final String browseTitle) {
		pMain.SetUiRunnable(new Runnable(){
			@Override
			public void run() {
				if (browserListTitle != null)
					{
						log.print("browserListTitle = " + browseTitle);	
												
						if (nPageDetail != 406) {
							browserListTitle.setEllipsisText("... :");
							browserListTitle.setEllipsisTexts(browseTitle != null ? browseTitle + ":" : "");
						}
						else{
							browserListTitle.setEllipsisText("...");
							browserListTitle.setEllipsisTexts(browseTitle != null ? browseTitle : "");
						}	
					}
			}
		});		
	}
	
	public void setBrowserListTitleColor(final int nColor) {
		pMain.SetUiRunnable(new Runnable(){
			@Override
			public void run() {
				if (browserListTitle != null)
				{
					browserListTitle.setTextColor(nColor);
				}				
			}
		});
	}

	public void setBrowserListImage(Bitmap bitmap) {

	}

	public void setBtnOption() {

	    ((ImageButton)mRoot.findViewById(R.id.ibtn_menu)).setOnTouchListener(this);

		((ImageButton)mRoot.findViewById(R.id.ibtn_go_back)).setOnTouchListener(this);
		((ImageButton)mRoot.findViewById(R.id.ibtn_delete)).setOnTouchListener(this);
		((ImageButton)mRoot.findViewById(R.id.ibtn_done)).setOnTouchListener(this);		
	}

	/**
	 * While the configuration is changing every touch is consumed; otherwise image downloading is
	 * stopped before the base handler runs. For the search button the image swaps between pressed
	 * (on ACTION_DOWN) and normal (on any other action), with different drawables per orientation.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (isConfigurationChanged) {
				return true;
			}
			// 백그라운드 로딩 스레드 정지 요청
			stopImageDownloadThread();
			super.onTouch(v, event);

			int id = v.getId();
			int action = event.getAction();
			if (id == R.id.ibtn_search) {
				ImageButton button = (ImageButton) v;
				if( m_bShowSearchBtn ) {
					if( action == MotionEvent.ACTION_DOWN) {
						if (TCApp.isOrientationLandscape())
							button.setImageResource(R.drawable.control_search_press);
						else
							button.setImageResource(R.drawable.sysui_control_search_press_p);
					} else {
						if (TCApp.isOrientationLandscape())
							button.setImageResource(R.drawable.control_search_normal);
						else
							button.setImageResource(R.drawable.sysui_control_search_normal_p);
					}
				}
				else {
					// When the search button is meant to be hidden its touches are not handled
					// here, whatever the view state.
					return false;
				}
			}			
		} catch( Exception e ) {
			log.e(" " + e.getMessage());
		}
		return false;
	}

//////////////////////////////////////////////////////////////////////////////////////////////
//인덱스바
//////////////////////////////////////////////////////////////////////////////////////////////

	public ArrayList<Integer> arrAlphaInt;
	/**
	 * Last first visible row seen by osScroll, kept so the next callback can tell whether the list
	 * moved up or down.
	 */
	public int firstVisibleItem;
	public int 	nDirect						= 0;
	public int	nDirect2					= 0;

	/**
	 * Restarts the index bar countdown when the delayed message posted by setIndexBar arrives.
	 */
	public Handler startIndexbarHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if (indexBar != null)
				indexBar.startCountDown(true);
		}

	};

	/**
	 * Needs arrAlphaInt to be set before the call. It binds the index bar to the list and letter
	 * counts, hides the scroll bullet in favour of the bar and starts its countdown now and again
	 * 200 ms later.
	 */
	private void setIndexBar()
	{
		log.d("setIndexBar size " + arrAlphaInt.size());

		indexBar.setListView(BrowserMenuBase.this, mListView, arrAlphaInt);
		indexBar.setOnClickListener(this);

		startIndexbarHandler.sendEmptyMessageDelayed(-1, 200);

		LinearLayout view = (LinearLayout) mRoot.findViewById(R.id.indexbar_click_area);
		view.setOnClickListener(this);

		setVisibleBullet(false);
		indexBar.showView(true);
		indexBar.startCountDown(true);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks only matter on screens that use the index bar; they reshow the bar and restart
		// its countdown.
		if (!mbIsShowIndexBar)
			return;

		log.d("onClick");
		int id = v.getId();
		if (id == R.id.indexbar || id == R.id.indexbar_click_area
				|| id == R.id.indexbar_click_area2) {
			indexBar.showView(true);
			indexBar.startCountDown(true);
		}
	}

	//--------------------------------------------- 인덱스 바 관련
	public void setVisibleBullet(boolean bVisible)
	{
		log.print("onscroll setVisibleBullet " + bVisible);
		ImageView scroll_bullet = (ImageView) mRoot.findViewById(R.id.snp1_lv_menu_scroll_bullet);
		ImageView scroll_bullet_line = (ImageView) mRoot.findViewById(R.id.snp2_scroll_bullet_line);

		LinearLayout imgClickArea = (LinearLayout) mRoot.findViewById(R.id.indexbar_click_area);

		if (bVisible) {
			scroll_bullet.setVisibility(View.VISIBLE);
			scroll_bullet_line.setVisibility(View.VISIBLE);
			indexBar.setVisibility(View.INVISIBLE);
			imgClickArea.setVisibility(View.VISIBLE);
		}
		else {
			scroll_bullet.setVisibility(View.INVISIBLE);
			scroll_bullet_line.setVisibility(View.INVISIBLE);
			indexBar.setVisibility(View.VISIBLE);
			imgClickArea.setVisibility(View.INVISIBLE);
			
			if (null != adapter)
			{
				log.print("[PSH] adapter.notifyDataSetChanged()1 ~~~~~~~~~~~~~~");
				adapter.notifyDataSetChanged();	
			}			
		}
	}

	/**
	 * Shows the given letter in the large index overlay, or hides the overlay when bVisible is
	 * false.
	 */
	public void setIndexBarAlphabet(boolean bVisible, char ch)
	{
		LinearLayout view = (LinearLayout) mRoot.findViewById(R.id.snp2_ll_indexAlphabet);

		if (bVisible)
		{
			view.setVisibility(View.VISIBLE);
			TextView tv = (TextView ) mRoot.findViewById(R.id.snp2_indexAlphabet);
			tv.setText(ch + "");
		}
		else
		{
			view.setVisibility(View.GONE);	
		}		
	}	

	//-----------------------------------------------------

	// 보여지는 리스트의 첫번째 인덱스 설정하기
	public void setFirstViewItem(int i) {

		mFirstViewItem = i;
		if( mListView != null ) {
			mListView.setSelection(i);
		}
	}

	// 보여지는 리스트의 첫번째 인덱스 가져오기 
	public int GetFirstViewItem()
	{
		return mFirstViewItem;
	}

	/**
	 * Replaces every adapter row with the given list after filling default artwork, then jumps
	 * back to the first row.
	 */
	public void updateListItem(ArrayList<ClassSNP2BrowserInfo> list) {
	    adapter.clear();
	    
	    setListItemImageInfo(list);

	  
	    for (int i = 0; i < list.size(); i++) {	    			
	    	adapter.add(list.get(i));
	    }

	    mFirstViewItem = 0;
	    setFirstViewItem(mFirstViewItem);
	}

	/**
	 * Cleared by LoadMoreListItems before a fetch and set again once the batch has been applied,
	 * or when the fetch fails; osScroll starts no new fetch while it is false.
	 */
	public boolean 	bIsAddUI   = true;

	/**
	 * bAdd true appends the batch to the end, false puts it before the current rows; either way
	 * loading is re-enabled afterwards.
	 */
	public void updateListItem(ArrayList<ClassSNP2BrowserInfo> list, boolean bAdd) {
		arrAddInfo = list;

		if (!bAdd)
		{
			insertItemToList();
			bIsAddUI = true;
		}
		else
		{
			addItemToList();
			bIsAddUI = true;
		}
	}

	public void insertItemToList()
	{
		setListItemImageInfo(arrAddInfo);

	    // Inserting from the last item down to index 0 keeps the batch in its original order at
	    // the top of the list.
	    for (int i = arrAddInfo.size() - 1; i >= 0; i--)
	    {				   
	    	adapter.insert(arrAddInfo.get(i), 0);
	    }

	    // The first visible row moves down by the number of inserted rows so the same items stay
	    // on screen; for example, first view 3 with 50 inserted becomes 53.
	    setFirstViewItem(mFirstViewItem + arrAddInfo.size());
	}

	public void addItemToList() {
		setListItemImageInfo(arrAddInfo);
		
	    for (int i = 0; i < arrAddInfo.size(); i++)
	    	adapter.add(arrAddInfo.get(i));
	}

	/**
	 * Expects a non-empty adapter: with no rows the index is -1.
	 */
	public ClassSNP2BrowserInfo GetLastItem()
	{
		int nLastIndex				= adapter.getCount() - 1;
		log.print("nLastIndex = " + nLastIndex);

		ClassSNP2BrowserInfo obj 		= (ClassSNP2BrowserInfo)adapter.getItem(nLastIndex);
		return obj;
	}

	/**
	 * Returns null when there is no adapter or at most one row. A leading row with nNo -1 (the
	 * Play All Now row built in searchAndUpdateUI) or a divider is skipped in favour of the second
	 * row.
	 */
	public ClassSNP2BrowserInfo GetFirstItem()
	{
		if (adapter == null)
			return null;
		
		if (adapter.getCount() <= 1)
			return null;

		ClassSNP2BrowserInfo obj = (ClassSNP2BrowserInfo) adapter.getItem(0);
		if (obj.nNo == -1)
		{
			obj = (ClassSNP2BrowserInfo) adapter.getItem(1);
		}
		
		if (obj.isDevider)
		{
			obj = (ClassSNP2BrowserInfo) adapter.getItem(1);
		}
		
		return obj;
	}

	/**
	 * Refreshes the adapter on the UI thread only when no touch is in progress and the list is
	 * idle; otherwise it sets m_bHaveUpdateUI so onScrollStateChanged repeats the refresh once
	 * scrolling stops.
	 */
	public void updateList()
	{
		log.print("updateList()");
		
		if (adapter == null)
		{
			log.print("adapter == null");
			return;	
		}
		
		if (arr == null)
		{
			log.print("arr == null");
			return;	
		}

		if( m_nEventAction == MotionEvent.ACTION_DOWN ||
				m_nEventAction == MotionEvent.ACTION_MOVE ) {
			m_bHaveUpdateUI = true;
			log.print("@--- m_bHaveUpdateUI = true then ui update pass!!");
		} else {
			if( m_nScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	        	m_bHaveUpdateUI = true;
	        } else {
	        	m_bHaveUpdateUI = false;
	        	pMain.SetUiRunnable(new Runnable(){
	    			@Override
	    			public void run() {
	    	        	adapter.notifyDataSetChanged();
	    	        	m_bHaveUpdateUI = false;
	    			}
	        	});
	        }
		}
	}
	
	/**
	 * Fills arrAlphaInt with a fixed set of 29 counts.
	 */
	public void temp1()
	{
		arrAlphaInt = new ArrayList<Integer>();
		arrAlphaInt.add(0);
		arrAlphaInt.add(10);
		arrAlphaInt.add(0);
		arrAlphaInt.add(10);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(10);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(10);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(10);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(0);
		arrAlphaInt.add(5);
		arrAlphaInt.add(5);		
	}	


	public void getCurrentFoucsChar(char c)
	{
	}

	public void setSubTitleArtwork(byte[] data) {
		if (TCApp.isOrientationLandscape())
		{
			
		}
		else
		{

		}
	}

	public void setSubTitleArtwork(int res_id) {
		if (TCApp.isOrientationLandscape())
		{
			
		}
		else
		{

		}		
	}

	public void setSubTitleArtwork(String path) {
		if (TCApp.isOrientationLandscape())
		{
			
		}
		else
		{

		}		
	}

	/**
	 * Makes the row view with id ll_bg the drag handle and starts reordering at the given
	 * position.
	 */
	public void setMyMusicReorder(int nPosition)
	{
		mListView.setGrabberId(R.id.ll_bg);
		mListView.setPosition(nPosition);
	}
	
	/**
	 * A null text hides the fans label; any other text shows it.
	 */
	public void setArtistFans(final String fansInfo)
	{
		pMain.SetUiRunnable(new Runnable(){
			@Override
			public void run() {
				TextView browseArtistFans = (TextView) mRoot.findViewById(R.id.tv_browse_fans);
				if (browseArtistFans == null)
					return;
				
				if (fansInfo == null)
					browseArtistFans.setVisibility(View.GONE);
				else
				{
					browseArtistFans.setVisibility(View.VISIBLE);	
					browseArtistFans.setText(fansInfo);
				}
			}
		});		
	}

	/**
	 * Clears the title and fans label on the UI thread and always returns -1.
	 */
	public int SetMsg(int nMsg)
	{
		pMain.SetUiRunnable(new Runnable(){
			@Override
			public void run() {
				setBrowserListTitle(null);
				setArtistFans(null);
			}
		});			
		
		return -1;
	}
	
	/**
	 * Replaces arr with a new empty list and returns it, so any earlier reference to arr no longer
	 * sees new items.
	 */
	public ArrayList<?> setArrayData()
	{		
		arr = new ArrayList<ClassSNP2BrowserInfo>();
		
		return arr;
	}
	
	@Override
	public void osTouch(int nType, int nEvent)
	{
		super.osTouch(nType, nEvent);
		
		log.print("OonTouch() - " + DBParser.EventName(nEvent));

		if (super.bIsHold)
		{
			log.print("super.bIsHold == true then pass~~");
			return;	
		}
	}
	
	public boolean 											bIsOptionPopupOpen	= false;

	/**
	 * Works out which window to fetch next from nDirect, set by osScroll, and from the first or
	 * last row already loaded. It runs on the fetch thread; any failure sets bIsAddUI back to true
	 * so scrolling can trigger a fetch again.
	 */
	public void LoadMoreListItems()
	{
		log.print("LoadMoreListItems()---------------*");
		
		try
		{
			int nStartIndex				= 0;
			int nTotalNo				= 0;
			int nListGetCount			= GET_LIST_COUNT;
			
			if (nDirect == -1)
			{
				// Pages 101 and 103 never load rows above the current ones.
				if (nPageDetail == 101 ||
					nPageDetail == 103)
					return;
				
				ClassSNP2BrowserInfo obj		= GetFirstItem();		
				int nListTotalCount 			= obj.nNo;

				if (nListTotalCount == 0)
					return;

				bIsAddUI = false;	//UI 반영중...

				// The window ends just before the first loaded row. For example, a first row
				// numbered 120 asks for rows 70 to 119, and a first row numbered 30 asks for rows
				// 0 to 29, because the count is reduced to 30.
				nStartIndex = obj.nNo - GET_LIST_COUNT;
				if (nStartIndex < 0)
					nStartIndex = 0;	

				if (obj.nNo < GET_LIST_COUNT)
					nListGetCount = obj.nNo;
				
				if (nPageDetail == 906)
					nListGetCount -= 4;

				log.print(String.format("nStartIndex = %d, nListGetCount = %d", nStartIndex, nListGetCount));

				searchAndUpdateUI(nStartIndex, nListGetCount, 4);
			}
			else if (nDirect == 1)
			{
				ClassSNP2BrowserInfo obj		= GetLastItem();		

				// The next row number follows the last loaded one, less the number of divider rows
				// in arr except on the listed pages; page 906 subtracts a fixed 4 instead.
				nStartIndex					= obj.nNo + 1;
				int nDeviderCount			= 0;

				switch (nPageDetail)
				{
					
					case 906:
						nStartIndex					-= 4;
						break;
					case 209:
					case 401:
					case 502:
					case 907:
						break;
						
					default:
						for (int i = 0; i < arr.size(); i++)
						{
							ClassSNP2BrowserInfo obj1		= arr.get(i);
							
							if (obj1.isDevider)
								nDeviderCount++;
						}
						
						nStartIndex -= nDeviderCount;
						break;
				}
				
				nTotalNo						= pMain.pList.nListTotalCount - 1;

				// Near the end the count is reduced to what is left. For example, with 120 rows in
				// total (nTotalNo 119), a last row numbered 99 and 2 dividers, the start is 98 and
				// the count is 119 - 97 = 22; a count of 0 fetches nothing.
				if (nTotalNo - nStartIndex < GET_LIST_COUNT)
					nListGetCount = nTotalNo - (obj.nNo - nDeviderCount);	
				
				if (nListGetCount < 0)
				{
					log.print("nListGetCount < 0");
					nListGetCount = 0;
				}
				
				log.print(String.format("nTotalNo = %d, nStartIndex = %d, nListGetCount = %d", nTotalNo, nStartIndex, nListGetCount, ""));
				
				if (nListGetCount == 0)
					return;
				
				bIsAddUI = false;	//UI 반영중...
				searchAndUpdateUI(nStartIndex, nListGetCount, 5);				
			}
		}catch(Exception e){
			log.e("LoadMoreListItems() error : " + e.getMessage());
			bIsAddUI = true;
		}		
	}

	//지정된 갯수 만큼 데이터 업데이트
	private void searchAndUpdateUI(int nStartIndex, int nListGetCount, final int nSelectType) throws Exception {
		
		log.print("searchAndUpdateUI()---------------*");
		{
			// Rows are cleared before the request so the loop further down reads only the rows for
			// this window; pages that match no case leave the list empty.
			pMain.pList.rows.clear();
			pMain.pList.nStartIndex = nStartIndex;
			pMain.pList.nListGetCount = nListGetCount;
			pMain.pList.nSelectType = nSelectType;
			
			switch(nPageDetail)
			{
			case 100:
				pMain.m_msPandoraComm.GetListInfo(pMain.pList);
				break;

			case 101:
			case 102:
			case 103:
				pMain.m_msPandoraComm.GetCreateNewStationListInfo(pMain.pList);
				break;

			case 201:
			case 202:
			case 203:
				switch (pMain.pList.nTopListItemNo)
				{
				case 0:												pMain.m_msRhapsodyComm.GetSearchListInfo(pMain.pList); break;
				case 1:												pMain.m_msRhapsodyComm.GetMusicGuideListInfo(pMain.pList); break;
				}
				break;
			case 206:
			case 207:
			case 208:
			case 209:
				switch (pMain.pList.nTopListItemNo)
				{
				case 0:												pMain.m_msRhapsodyComm.GetLibraryListInfo(pMain.pList); break;
				case 1:												pMain.m_msRhapsodyComm.GetMusicGuideListInfo(pMain.pList); break;
				}
				break;
			case 210:					pMain.m_msRhapsodyComm.GetRadioListInfo(pMain.pList); break;
			case 211:			pMain.m_msRhapsodyComm.GetMyPlaylistsListInfo(pMain.pList); break;
			case 212:		pMain.m_msRhapsodyComm.GetAddToPlaylistListInfo(pMain.pList); break;
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
				// On these pages an empty search keyword fetches the library list and any keyword
				// fetches search results instead.
				if (pMain.pList.strSearchKeyword.length() == 0)
					pMain.m_msRhapsodyComm.GetMyLibraryListInfo(pMain.pList);
				else
					pMain.m_msRhapsodyComm.GetSearchMyLibraryListInfo(pMain.pList);
				break;
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 311:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
				pMain.m_msMyMusicComm.GetListInfo(pMain.pList);
				break;
			case 312:
			case 313:
			case 314:
				pMain.m_msMyMusicComm.GetSearchListInfo(pMain.pList);
				break;

			case 401:
			case 402:
			case 405:
			case 406:
			case 407:
			case 408:
				pMain.m_msVTunerComm.GetListInfo(pMain.pList);
				break;

			case 500:
			case 501:
			case 502:
			case 503:
			case 505:
			case 506:
				pMain.m_msSiriusXMComm.GetListInfo(pMain.pList);
				break;

			case 600:
				pMain.m_msWindowsMeidaComm.GetListInfo(pMain.pList);
				break;

			case 901:
			case 902:
			case 903:
			case 904:
				pMain.m_msDeezerComm.GetSearchListInfo(pMain.pList);
				break;

			case 905:
			case 936:
				pMain.m_msDeezerComm.GetTracksOfPlaylistListInfo(pMain.pList);
				break;

			case 906:
				pMain.m_msDeezerComm.GetArtistsListInfo(pMain.pList);
				break;

			case 907:
			case 909:
				pMain.m_msDeezerComm.GetListInfo(pMain.pList);
				break;

			case 910:
				pMain.m_msDeezerComm.GetHearThisListInfo(pMain.pList);
				break;
				
			case 912:
				pMain.m_msDeezerComm.GetExploreDeezerPicksListInfo(pMain.pList);
				break;
			case 913:
				pMain.m_msDeezerComm.GetExploreGenresListInfo(pMain.pList);
				break;
			case 914:
				pMain.m_msDeezerComm.GetExploreAlbumsOfGenreListInfo(pMain.pList);
				break;
			
			case 916:
				pMain.m_msDeezerComm.GetChartGenresListInfo(pMain.pList);
				break;

			case 917:
			case 919:
			case 920:
				pMain.m_msDeezerComm.GetChartTopListInfo(pMain.pList);
				break;
				
			case 922:
			case 923:
			case 924:
			case 925:
				pMain.m_msDeezerComm.GetChartByGenreListInfo(pMain.pList);
				break;

			case 927:
				pMain.m_msDeezerComm.GetRadioStationListByGenreInfo(pMain.pList);
				break;

			case 930:
			case 931:
			case 932:
			case 933:
			case 934:
			case 937:
			case 938:
			case 939:
			case 940:
			case 941:
			case 942:
			case 943:
			case 944:
			case 945:
				pMain.m_msDeezerComm.GetLibraryListInfo(pMain.pList);
				break;
			}			
			
			if (pMain.m_Ret.bIsError)
			{
				throw new Exception(pMain.m_Ret.strMsg);
			}
			
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {	        	 
					ArrayList<ClassSNP2BrowserInfo> arrListItem	 = new ArrayList<ClassSNP2BrowserInfo>();
					byte btLastDivider = -1;
					// When paging down, the type of the last album header already shown is carried over.
					if (nSelectType == 5 && nPageDetail == 907)
						for (int i = arr.size() - 1; i >= 0 && btLastDivider == -1; i--)
							if (arr.get(i).isDevider)
								for (byte t = 0; t <= 2; t++)
									if (String.format("0x%02X", t).equals(arr.get(i).strItemId))
										btLastDivider = t;
					
					if (pMain.pList.rows.size() > 0)
					{
						SNP2_ITEM item			= pMain.pList.rows.get(0);

						// A batch that starts at row 0 on the listed pages gets an extra first
						// entry with nNo -1; GetFirstItem and ShowBrowserlist both treat an nNo of
						// -1 at the top as this entry.
						if (item.nNo == 0)
						{
							log.print("searchAndUpdateUI() nPageDetail = " + nPageDetail);
							switch (nPageDetail)
							{
							case 215:
							case 303:
							case 307:
							case 308:
							case 309:
							case 311:
							case 312:
							case 315:
							case 316:
							{
								ClassSNP2BrowserInfo 	obj 	= null;
								
								obj = new ClassSNP2BrowserInfo();
								obj.nNo = -1;
								obj.strItemId = "-1";
								obj.strValue = "Play All Now";
								obj.nLocalPath = R.drawable.play_all_now;
								
								arrListItem.add(obj);
								break;	
							}	
							}
						}
					}

					for (int i = 0; i < pMain.pList.rows.size(); i++)
				    {
				        SNP2_ITEM item			= pMain.pList.rows.get(i);			        

				        switch (nPageDetail)
				    	{
				    	case 907:
				    		if (btLastDivider != item.btDevideType)
				    		{
				    			// addDeezerAlbumDivider appends the header to arr, and it is moved
				    			// straight from the end of arr into this batch, so arr only holds
				    			// it for a moment.
				    			if (addDeezerAlbumDivider(item) == 1)
				    			{
				    				btLastDivider		= item.btDevideType;
				    				arrListItem.add(arr.remove(arr.size() - 1));
				    			}
				    		}
				    			
				    		break;
				    		
				    	case 908:
				    		if (pMain.pList.btAlbumtype == 0)
				    		{
				    			
				    		}
				    		else if (!strCategoryName.equals(item.strCDName))
				    		{
				    			addDeezerTrackDivider(arrListItem, item);
				    			strCategoryName = item.strCDName;
				    		}
				    		
				    		break;
				    	
				    	case 502:

							log.print(String.format("No %d, before : [%s], now : [%s]", item.nNo, strCategoryName, item.strCategoryName));
									
							// strCategoryName is a field, so the last category seen carries over
							// between batches and a header is added only when the category
							// changes.
							if (!strCategoryName.equals(item.strCategoryName))
							{
								AddAllChannelsDivider(arrListItem, item);
								strCategoryName = item.strCategoryName;
							}
							
							break;
				    	}
				    	
				        ClassSNP2BrowserInfo obj = new ClassSNP2BrowserInfo();
				        
				        obj.nNo						= item.nNo;
				        obj.strItemId				= item.strItemId;
				        obj.strValue				= item.strItemName;
				        obj.strSubValue				= item.strParentItemName;
				        obj.strSubItemId			= item.strParentItemId;	
				        obj.isDevider				= item.isDevider;
				        obj.btIsReadable			= item.btIsReadable;
				        
				        // Pages 400 to 409 use station fields. The subtitle reads location, " - ",
				        // MIME type and quality with "Kbps" shortened to "K"; for example "Paris",
				        // "MP3" and "128Kbps" give "Paris - MP3 128K", and an empty location drops
				        // the prefix.
				        if (nPageDetail >= 400 && nPageDetail <= 409)
						{
							obj.strItemId			= item.strStationId;
							obj.strValue			= item.strStationName;
							
							obj.strSubValue			= ((item.strLocation.length() > 0) ?  item.strLocation + " - " : "");
							obj.strSubValue			+= item.strStreamMime + " ";
							obj.strSubValue			+= item.strStreamQuality.replace("Kbps", "K");
							
							obj.strStationId 		= item.strStationId;	
							obj.strTitleLocation	= item.strTitleLocation;	
							obj.strStationName		= item.strStationName;	
							obj.strShowEpisodeId	= item.strShowEpisodeId;	
							obj.strShowEpisodeName	= item.strShowEpisodeName;
							obj.strStreamStation	= item.strStreamStation;

							obj.strStreamLogo		= item.strURL;
							obj.strStreamURL		= item.strStreamURL;
							obj.strStreamMime		= item.strStreamMime;
							obj.strStreamQuality	= item.strStreamQuality;
							obj.strEtc1				= item.strParentItemId;
							obj.strEtc2				= item.strParentItemName;							
							obj.btType				= pMain.pList.btListType;
							obj.btArtworkType		= item.btArtworkType;
							obj.strURL				= item.strURL;
							obj.strShowName			= item.strEtc1;
						}

						switch (nPageDetail)
						{
						case 306:
						case 317:
							obj.btArtworkType		= item.btArtworkType;
							
							switch (obj.btArtworkType)
							{
							case 0:			obj.nLocalPath = R.drawable.list_snp_2;break;
							case 1:			obj.nLocalPath = R.drawable.list_itunes;break;
							case 2:			obj.nLocalPath = R.drawable.list_pc;break;
							}
							break;

						case 600:
						case 910:
				        	obj.btType			= item.btItemType;
				        	break;

						case 906:
							if (i < 3)
							{
								// The first three rows of this page take artwork looked up by
								// name, snp2_deezer_artistslist_icon0 to icon2; getIdentifier
								// returns 0 when no drawable of that name exists.
								obj.nLocalPath = mApp.getResources().getIdentifier("snp2_deezer_artistslist_icon" + i, "drawable", mApp.getPackageName());
							}
							break;

						case 100:						
							obj.btType				= pMain.pList.btListType;							
				        	break;

						case 101:
						case 102:
						case 103:
							obj.btType				= item.btDevideType;
							break;

						case 401:
							if (item.strEtc1.length() > 0)
								obj.strValue		= item.strEtc1;
							obj.strSubValue			= null;
							break;

						case 402:
							if (pMain.pList.nSubListType == 1)
								obj.isTrack			= true;
							break;

						case 405:
							obj.strSubValue			= null;
							break;

						case 406:
							obj.strSubValue			= null;
							obj.isTrack				= true;
							break;

						case 407:
						case 408:
							obj.strSubValue			= null;
							break;
						}

						// On pages 900 to 999 a row without an artwork URL gets the default
						// artwork instead of a remote image.
						if (nPageDetail >= 900 && nPageDetail <= 999 && item.strURL.equals(""))
							obj.nLocalPath			= R.drawable.snp2_art_mymusic_sm;

						obj.btArtworkType			= item.btArtworkType;
						obj.strURL					= item.strURL;
						obj.nSubItemCnt				= item.nSubItemCnt;

						// A chart position of 0 or more is put before the name; for example chart
						// number 3 and name "Song" show as "3. Song", while strEtc1 keeps the
						// plain name.
						if (item.nChartNo > -1)
						{
							obj.nCharNo				= item.nChartNo;
							obj.strValue			= String.format("%d. %s", item.nChartNo, item.strItemName);
							obj.strEtc1				= item.strItemName;
						}

						arrListItem.add(obj);
			            
						// On page 317 only rows with artwork type 0 remain; the others are removed
						// right after being added.
						if (nPageDetail == 317)
						{
							if (obj.btArtworkType != 0)
								arrListItem.remove(obj);
						}
				    }

					if (nSelectType == 5)
						updateListItem(arrListItem, true );
					else if (nSelectType == 4)
						updateListItem(arrListItem, false );
					else if (nSelectType == 6)
						updateListItem(arrListItem);
				}
			});
		}
	}
	
	/**
	 * Drops an earlier divider with the same category name from this batch, if there is one, and
	 * appends a new one at the end, so a category is headed only once per batch. nNo of the
	 * divider is the batch size at the time.
	 */
	public void AddAllChannelsDivider(ArrayList<ClassSNP2BrowserInfo> arrListItem, SNP2_ITEM item)
	{
		for (int i = 0; i < arrListItem.size(); i++)
			if (arrListItem.get(i).isDevider && arrListItem.get(i).strValue.equals(item.strCategoryName))
			{
				arrListItem.remove(arrListItem.get(i));
				break;
			}
		
		ClassSNP2BrowserInfo obj = new ClassSNP2BrowserInfo();
		obj.nNo				= arrListItem.size();
		obj.strItemId		= item.strCategoryName;
		obj.strValue		= item.strCategoryName;
		obj.isDevider		= true;
		arrListItem.add(obj);
		
		log.print(String.format("%d, [%s], [%s]", obj.nNo, obj.strItemId, obj.strValue));
	}
	
	/**
	 * Works like AddAllChannelsDivider, keyed on the CD name, with the shown label prefixed by "CD
	 * ".
	 */
	public void addDeezerTrackDivider(ArrayList<ClassSNP2BrowserInfo> arrListItem, SNP2_ITEM item)
	{
		for (int i = 0; i < arrListItem.size(); i++)
			if (arrListItem.get(i).isDevider && arrListItem.get(i).strValue.equals(item.strCDName))
			{
				arrListItem.remove(arrListItem.get(i));
				break;
			}
		
		ClassSNP2BrowserInfo obj = new ClassSNP2BrowserInfo();
		obj.nNo				= arrListItem.size();
		obj.strItemId		= item.strCDName;
		obj.strValue		= String.format("CD %s", item.strCDName);
		obj.isDevider		= true;
		arrListItem.add(obj);
		
		log.print(String.format("%d, [%s], [%s]", obj.nNo, obj.strItemId, obj.strValue));
	}
	
	/**
	 * Returns 1 and appends a header to arr only on page 907 for divide types 0, 1 and 2; any
	 * other page or type returns 0 and adds nothing.
	 */
	public int addDeezerAlbumDivider(SNP2_ITEM item)
	{
		if (nPageDetail != 907)
			return 0;

		boolean bAdd				= false;

		String strValue				= "";

		switch (item.btDevideType)
		{
		case 0: strValue = "Albums"; bAdd = true; break;
		case 1: strValue = "EPS"; bAdd = true; break;
		case 2: strValue = "Singles"; bAdd = true; break;
		}
		
		if (bAdd)
		{
			ClassSNP2BrowserInfo obj = new ClassSNP2BrowserInfo();
			obj.nNo				= arr.size();
			obj.strItemId		= String.format("0x%02X", item.btDevideType);
			obj.strValue		= strValue;
			obj.isDevider		= true;
			arr.add(obj);
			
			log.print(String.format("%d, [%s], [%s]", obj.nNo, obj.strItemId, obj.strValue));
		}
		
		return (bAdd ? 1 : 0);
	}	
	
	/**
	 * Sets nItemIndex and nOffset and writes the start and count of the request into list. Type 0
	 * starts at 0 with at least GET_LIST_COUNT rows; types 1 and 3 center a window of up to
	 * GET_LIST_COUNT rows on the current item, clamped to the list bounds; any other type keeps
	 * the current offset.
	 */
	public void SetSelectCondition(SNP2_ITEM_LIST list)
	{
		log.print("SetSelectCondition() - list.nSelectType = " + list.nSelectType);
		
		int nSelCnt = GET_LIST_COUNT;

		switch (list.nSelectType)
		{
		case 0:
			nItemIndex				= 0;
			nOffset					= 0;

			if (list.nListGetCount > GET_LIST_COUNT)
				nSelCnt		= list.nListGetCount;
			break;
			
		case 1:
		{
			nItemIndex				= list.GetCurrentItemIndex();
			int nBeforeListTotalCnt	= list.GetBeforeListTotalCount();

			log.print(String.format("this.nItemIndex = %d, nBeforeListTotalCnt = %d", nItemIndex, nBeforeListTotalCnt, ""));
			
			// With 7 display rows, item 100 of 300 gives offset 100 - 25 = 75 and 50 rows; item
			// 295 is within the last 7 rows, so the offset becomes 300 - 50 = 250.
			if (nItemIndex < ROW_COUNT_OF_DISPLAY)
            	nOffset				= 0;
            else if (nItemIndex >= nBeforeListTotalCnt - ROW_COUNT_OF_DISPLAY)
            	nOffset				= nBeforeListTotalCnt - GET_LIST_COUNT;
            else
            	nOffset				= nItemIndex - GET_LIST_COUNT / 2;					

			if (nOffset < 0)
				nOffset = 0;

			if (nBeforeListTotalCnt < GET_LIST_COUNT)
				nSelCnt = nBeforeListTotalCnt;

			if (nOffset + nSelCnt > nBeforeListTotalCnt)
				nSelCnt = nBeforeListTotalCnt - nOffset;
	        break;
		}
	        
		case 3:
		{
			nItemIndex				= list.nCurrentItemIndex;
			
			log.print(String.format("this.nItemIndex = %d",nItemIndex, "", "", ""));

			if (nItemIndex < ROW_COUNT_OF_DISPLAY)
            	nOffset				= 0;
            else if (nItemIndex >= list.nListTotalCount - ROW_COUNT_OF_DISPLAY)
            	nOffset				= list.nListTotalCount - GET_LIST_COUNT;
            else
            	nOffset				= nItemIndex - GET_LIST_COUNT / 2;					

			if (nOffset < 0)
				nOffset = 0;

			int nListGetCount;
			if (list.nListTotalCount < GET_LIST_COUNT)
				nListGetCount = list.nListTotalCount;
			else
				nListGetCount = GET_LIST_COUNT;

			if (nOffset + nListGetCount > list.nListTotalCount)
				nListGetCount = list.nListTotalCount - nOffset;

			// When the offset comes out as 0, the count stays at GET_LIST_COUNT instead of the
			// count clipped above.
			if (nOffset == 0)
				break;
			
			nSelCnt = nListGetCount;
			break;
		}
		}		
		
		log.print(String.format("nOffset = %d, nSelCnt = %d", nOffset, nSelCnt, ""));
		
		list.nStartIndex			= nOffset;
		list.nListGetCount			= nSelCnt;
		
		log.print("SetSelectCondition() - end");
	}

	/**
	 * Scrolls so that the current item sits near the middle of the screen after a window has
	 * loaded, and returns the resulting first view index; it returns 0 without scrolling during a
	 * configuration change, when no rows came back, or when the first entry has nNo -2.
	 */
	public int ShowBrowserlist(SNP2_ITEM_LIST list)
	{
		if (isConfigurationChanged) {
			return 0;
		}
		if( list.rows.size() == 0 )
		{
			log.print("list.rows.size() == 0 then ShowBrowserlist() pass!!");
			return 0;
		}			
	
		int nStartNo = 0;

		log.print("#### arr.get(0).nNo = " + arr.get(0).nNo);
		
		if (arr.get(0).nNo == -2)
		{
			return 0;	    		
		}
		
		int nStartIndex				= nOffset;
		int nLastItemIndex			= nStartIndex + list.rows.size() - 1;

		// Page 906 counts 4 extra rows on top of the fetched ones, matching the 4 that
		// LoadMoreListItems subtracts for the same page.
		if (nPageDetail == 906)
			nLastItemIndex += 4;

		int nStartIndexOfLastPage				= nLastItemIndex - ROW_COUNT_OF_DISPLAY + 1;

		log.print(String.format("nLastItemIndex = %d, nStartIndexOfLastPage = %d", nLastItemIndex, nStartIndexOfLastPage, ""));
		
        // For example, offset 75 and 50 rows give last index 124 and a last-page start of 118;
        // item 100 then starts the screen at 100 - 3 = 97, while item 120 would start it at 118.
        if (nItemIndex < ROW_COUNT_OF_DISPLAY)	            
        	nStartNo				= 0;
        else if (nItemIndex < nStartIndexOfLastPage)
        	nStartNo				= nItemIndex - ROW_COUNT_OF_DISPLAY / 2;
        else
        	nStartNo				= nStartIndexOfLastPage;
		
		// At the top the screen starts at the Play All Now entry (nNo -1) when there is one,
		// otherwise at row 0.
		if (nStartNo <= 0)
			nStartNo = (arr.get(0).nNo == -1 ? -1 : 0);
		
		int nFocusedIndex = nItemIndex - nStartNo;

		log.print(String.format("*--- nItemIndex = %d, nStartNo = %d, nFocusedIndex = %d", nItemIndex, nStartNo, nFocusedIndex, ""));
		
		// The target is matched by row number rather than by position, because dividers and the
		// Play All Now entry shift positions away from row numbers.
		for (int i = 0; i < arr.size(); i++)
			if (arr.get(i).nNo == nStartNo)
			{
				setFirstViewItem(i);
				break;
			}
		
		return GetFirstViewItem();
	}
	
	/**
	 * Chooses the top bar text. A search list (list 2) in another service shows that service's
	 * name; when nothing is playing, or the current category is not the playing service, it shows
	 * the current category's name; otherwise it adds a bullet separator and details of what is
	 * playing, chosen by the service type.
	 */
	public void SetTopTitle()
	{				
		int nServiceType			= pMain.g_trackInfo.statInfo.nMusicServiceType;

		log.print("SetTopTitle()");
		log.print("*--- pMain.nSearchCategory = " + pMain.nSearchCategory);
		log.print("*--- pMain.pList.nListNo = " + pMain.pList.nListNo);
		log.print("*--- pMain.g_trackInfo.statInfo.nMusicServiceType = " + nServiceType);
		
		if (pMain.nSearchCategory != 0 && pMain.pList.nListNo == 2 && pMain.nSearchCategory != nServiceType)
		{
			setDevName(GetServiceName(pMain.nSearchCategory));	
			return;
		}
		
		if (!pMain.bIsPlaying())
		{
			setDevName(GetServiceName(pMain.nCurrentCategory));	
		}			
		else if (pMain.nCurrentCategory == nServiceType)
		{	
			log.print("*--- this.pMain.g_statInfo.nMusicServiceType = " + pMain.g_statInfo.nMusicServiceType);
			log.print("*--- this.pMain.g_trackInfo.statInfo.nMusicServiceType = " + pMain.g_trackInfo.statInfo.nMusicServiceType);

			String strName;
			
			strName = GetServiceName(nServiceType);

			switch (pMain.g_trackInfo.statInfo.nMusicServiceType)
			{
			case 1:
				{	
					SNP2_STATUS_INFO_MYM	obj	= (SNP2_STATUS_INFO_MYM) pMain.g_trackInfo.statInfo.authDatas;
					
					if (obj.nPlaylistId != 0)
						strName					= String.format("%s \u2022 %s", strName, obj.strPlaylistName);						
				}
				break;

			case 2:
			case 4:
			case 6:
				// For these service types the text becomes, for example, "Name • Location", using
				// the playing location name.
				strName					= String.format("%s \u2022 %s", strName, pMain.g_trackInfo.statInfo.strLocName);		
				break;
					
			case 5:
				{
					if (pMain.g_trackInfo.statInfo.NowPlayingModeType == 0)
					{
						// This service type takes its station name from pMain.g_statInfo, unlike
						// the other cases, which read pMain.g_trackInfo.statInfo.
						SNP2_STATUS_INFO_VTU pStat = (SNP2_STATUS_INFO_VTU) pMain.g_statInfo.authDatas;
						strName					= String.format("%s \u2022 %s", strName, pStat.strStationName);	
					}						
				}
				break;	

			case 3:
					{
						SNP2_STATUS_INFO_RHA obj 	= (SNP2_STATUS_INFO_RHA) pMain.g_trackInfo.statInfo.authDatas; 
						
						switch (obj.NowPlayingPlayType)
						{
						case 1: strName					= String.format("%s \u2022 %s", strName, pMain.g_trackInfo.statInfo.strLocName);	break;
						case 2: strName					= String.format("%s \u2022 %s playlist", strName, pMain.g_trackInfo.statInfo.strLocName);	break;
						}						
					}
				break;

			case 7:
				// With an empty location name only the service name is shown.
				if (pMain.g_trackInfo.statInfo.strLocName.length() == 0)
					break;

				{
					SNP2_STATUS_INFO_DEZ obj 	= (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas; 
					
					if (obj.NowPlayingPlayType != 2)
						strName					= String.format("%s \u2022 %s", strName, pMain.g_trackInfo.statInfo.strLocName);
					else
						strName					= String.format("%s \u2022 %s playlist", strName, pMain.g_trackInfo.statInfo.strLocName);
				}
				break;
			}
			setDevName(strName);			
		}
		else {
			setDevName(GetServiceName(pMain.nCurrentCategory));				
		}
	}

	//인덱스바	
	public void TouchUpAlphaIndex(final char ch)
	{
		log.print("---");
		log.print(String.format("TouchUpAlphaIndex(%s), %d", ch + "", (int) ch));
		log.print("---");

		pMain.playBeep();
		pMain.StopTCPCmd();
		stopImageDownloadThread();
		
		ShowWaiting();
		
		pMain.thTCPCmd = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					try{
						int nIndex = -1;
					
				   		// The letter count table has two layouts. When its first entry is 0, A to
				   		// Z map to 0 to 25 with '#' at 26 and '+' at 27; otherwise '+' is 0, '#'
				   		// is 1, A to Z are 2 to 27 and '*' is 28.
				   		if( pMain.pList.arrAlphaIndexCharsCnt.get(0) == 0 )
				   		{
				   			if (ch == '#')
				   				nIndex = 26;
				   			else if (ch == '+')
				   				nIndex = 27; 				   				
				   			else
				   				nIndex = ch - 'A';
				   		}
				   		else
				   		{
				   			if (ch == '#')
				   				nIndex = 1;
				   			else if (ch == '+')
				   				nIndex = 0;
				   			else if (ch == '*')
				   				nIndex = 28;
				   			else
				   				nIndex = ch - 'A' + 2;
				   		}
				   		
				   		log.print("nIndex = " + nIndex);
				   		
						nItemIndex						= 0;
						
						// The target row is the sum of the counts before the letter, read from
						// position 1 on; for example, letter 'C' in the first layout gives index 2
						// and sums entries 1 and 2.
						for (int i = 0; i < nIndex; i++)
						{
							nItemIndex				+= pMain.pList.arrAlphaIndexCharsCnt.get(i + 1);
						}

						log.print("nItemIndex = " + nItemIndex);
						
				        // The window is centered with the same rules as SetSelectCondition,
				        // clamped to 0 and to the total count.
				        if (nItemIndex < ROW_COUNT_OF_DISPLAY)	            
				        	nOffset				= 0;
				        else if (nItemIndex >= pMain.pList.nListTotalCount - ROW_COUNT_OF_DISPLAY)
				        	nOffset				= pMain.pList.nListTotalCount - GET_LIST_COUNT;
				        else
				        	nOffset				= nItemIndex - GET_LIST_COUNT / 2;

				        if (nOffset < 0)
				        	nOffset				= 0;

				        int nListGetCount			= GET_LIST_COUNT;
				        
				        if (pMain.pList.nListTotalCount < GET_LIST_COUNT)	        	
				        	nListGetCount				= pMain.pList.nListTotalCount;
				        
				        if (nOffset + nListGetCount > pMain.pList.nListTotalCount)
							nListGetCount = pMain.pList.nListTotalCount - nOffset;

				        log.print(String.format("@@@----- nOffset = %d, nSelCnt = %d", nOffset, nListGetCount, ""));
						 					
				        // Type 6 replaces every row with the new window, after which
				        // ShowBrowserlist scrolls to nItemIndex on the UI thread.
				        searchAndUpdateUI(nOffset, nListGetCount, 6);

						pMain.SetUiRunnable(new Runnable(){
							@Override
							public void run() {
								ShowBrowserlist(pMain.pList);
							}
						});			
					}catch(Exception e){
						log.e("TouchUpAlphaIndex() Error : " + e.getMessage());			
					}
				} finally {
					HideWaiting();
					pMain.SetUiRunnable(new Runnable(){
						@Override
						public void run() {
							if (pMain.mCurrentMainView instanceof BrowserMenuImgOneText)
							{
								((BrowserMenuImgOneText) pMain.mCurrentMainView).m_nStartPos = GetFirstViewItem();
								((BrowserMenuImgOneText) pMain.mCurrentMainView).startImageDownloadThread();
							}
						}
					});
				}
			}
		});
		pMain.thTCPCmd.start();
	}
	
	/**
	 * Last category or CD name that received a divider; kept across batches so headers are not
	 * repeated when paging.
	 */
	public String strCategoryName = "";

	/**
	 * Start of the loaded window and the item to show, shared by SetSelectCondition,
	 * TouchUpAlphaIndex and ShowBrowserlist.
	 */
	public int nOffset = 0;
	public int nItemIndex = 0;

	/**
	 * Prepares pMain.pList for page 212 from the tapped item, with a list type that depends on the
	 * current page (on page 204, on which entry was selected), and then opens that page.
	 */
	public void ShowCreatePlaylistpage(ClassSNP2BrowserInfo obj)
	{
		pMain.pList.nTopListItemNo			= 3;	//Create Playlist
		pMain.pList.nSelectType				= 0;
		pMain.pList.strLeftTitle			= obj.strValue;
		pMain.pList.nCurrentItemIndex		= obj.nNo;

		switch (nPageDetail)
		{
		case 202:
		case 205:
		case 215:
		case 217:
			pMain.pList.strGetItemId = obj.strItemId;pMain.pList.btListType	= 1;break;

		case 204:
			log.print("Clicked item no = " + pMain.SelectedInfo.nNo);
			switch (pMain.SelectedInfo.nNo)
			{
			case 1:
				pMain.pList.strGetItemId = obj.strItemId;pMain.pList.btListType	= 5;break;
			case 2:
				pMain.pList.strGetItemId = obj.strItemId;pMain.pList.btListType	= 6;break;
			}
			break;

		case 206:
		case 207:
		case 208:
		case 216:
		case 218:
			pMain.pList.strGetItemId = obj.strItemId;pMain.pList.btListType	= 0;break;

		case 210:
			pMain.pList.strGetItemId = obj.strItemId;pMain.pList.btListType	= 3;break;

		case 214:
			pMain.pList.strGetItemId = obj.strItemId;pMain.pList.btListType	= 2;break;
		}
		
		pMain.pList.nPageDetail		= 212;
		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			
	}

	/**
	 * Points pMain.pList at the artist of the tapped item: its own id for artist lists, the artist
	 * already stored for album lists and the parent item for any other type. It then resets the
	 * list state and opens page 204.
	 */
	public void MoreFromArtist(ClassSNP2BrowserInfo obj)
	{			
		log.print("MoreFromArtist() : " + pMain.pList.btListType);
		
		switch (pMain.pList.btListType)
		{
		case 0://artist
			pMain.pList.strArtistId			= obj.strItemId;
			pMain.pList.strLeftTitle		= obj.strValue;
			break;
			
		case 1://album
			// Album lists keep the artist id already stored and take the title from the stored
			// artist name.
			pMain.pList.strArtistId			= pMain.pList.strArtistId;
			pMain.pList.strLeftTitle		= pMain.pList.strArtistName;
			break;
			
		default://track			
			pMain.pList.strArtistId			= obj.strSubItemId;
			pMain.pList.strLeftTitle		= obj.strSubValue;
			break;
		}
		
		pMain.pList.strGetItemId		= obj.strItemId;
		pMain.pList.nCurrentItemIndex	= 0;		//선택한 리스트의 인덱스를 지정
		pMain.pList.nTopListItemNo		= 0;
		pMain.pList.btListType			= 0;
		pMain.pList.nSelectType			= 0;
		
		pMain.pList.nPageDetail			= 204;
		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
	}

	/**
	 * Fills pMain.pList from the tapped item with list type 0 or 1 by page and opens page 999; on
	 * other pages the list type and item id are left as they were.
	 */
	public void ShowCreateDeezerPlaylistpage(ClassSNP2BrowserInfo obj)
	{
		pMain.pList.nSelectType			= 0;

		pMain.pList.strLeftTitle		= obj.getStrValue();
		pMain.pList.nCurrentItemIndex	= obj.nNo;
		
		switch (nPageDetail) 
		{
		case 903:
		case 906:
		case 908:
		case 920:
		case 925:
		case 931:
		case 943:
			pMain.pList.btListType			= 0;
			pMain.pList.strGetItemId = obj.strItemId;
			pMain.pList.strGetItemName = obj.getStrValue();
			break;
		case 907:
		case 914:
		case 937:
			pMain.pList.btListType			= 1;
			pMain.pList.strGetItemId = obj.strItemId;
			pMain.pList.strGetItemName = obj.strValue;
			break;
		}
		
		pMain.pList.nPageDetail		= 999;	

		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
	}


	// my library - DEEZER
	public void SetLibraryDeezer(boolean bCreate) throws Exception {
		
		SNP2_ITEM_LIST 						pTemp			= new SNP2_ITEM_LIST();
		String 								strMsg		 	= "";			
		
		switch (nPageDetail) 
		{
		case 906:
			if (bCreate) 
			{
				pTemp.btListType 				= 1;
				strMsg 						= "This Artist has been Added to your Deezer library.";
			}
			else
			{
				pTemp.btListType 				= 3;
				strMsg 						= "This Artist has been Removed from your Deezer library.";	
			}			
			
			pTemp.strGetItemId 				= pMain.pList.strArtistId;
			pTemp.strGetItemName 			= pMain.pList.strArtistName;
			break;
		case 908:
			if (bCreate) 
			{
				pTemp.btListType 				= 2;
				strMsg = "This Album has been Added to your Deezer library.";
			}
			else
			{
				pTemp.btListType 				= 4;
				strMsg = "This Album has been Removed from your Deezer library.";
			}			
			
			pTemp.strAlbumId 				= pMain.pList.strAlbumId;
			pTemp.strGetItemName 			= pMain.pList.strGetItemName;
			break;
		
		default:
			throw new Exception("This page should not use.");
		}	
				
		pMain.m_msDeezerComm.SetLibrary(pTemp);
		
		if (pMain.m_Ret.bIsError) {
			pMain.ShowNotiTCPRevError();	
			return;
		}else {	
			Hashtable<String, Object> options2 	= new Hashtable<String, Object>();
			options2.put("nTimeOut", 3000);
			options2.put("notiType", 11);
			options2.put("title", "Confirmation");
			options2.put("content", strMsg);	
			pMain.ShowNotiPage(options2);	
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void updateView() {
	}
}
