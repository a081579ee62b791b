/*
 * Shows one level of a docked player's browse hierarchy as a scrolling list, and lets the user
 * page through it, go down a level, go back, search or start playback. Device calls run on pMain's
 * worker through setThreadRunnable, and view changes are posted back with SetUiRunnable. setList
 * or setSearchList builds info on the worker, then showData binds it to the adapter. onScroll
 * watches the first visible row and, near either end, runs loadMoreListItems, which fetches the
 * neighbouring window and hands it to addListUI to prepend or append. bIsThreadStop,
 * bIsContinueThread, bIsAddUI and nDirect are shared across these steps and keep at most one page
 * load running at a time.
 */
package com.bratevo.tcandroid.module.ipod;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.ipod.adapter.AdapterBrowser;
import com.bratevo.tcandroid.module.ipod.data.ClassBrowserInfo;
import com.bratevo.tcandroid.module.ipod.data.ClassBrowserItemInfo;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData;
import com.bratevo.tcandroid.module.ipod.logic.MainTimer;
import com.bratevo.tcandroid.module.ipod.widget.CustomIPodCtrlBar;
import com.bratevo.tcandroid.module.ipod.widget.CustomIPodEllipsisTextView;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Timer;

public class BrowserMenu extends iPodBase
		implements View.OnTouchListener, AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Root of the inflated layout; every findViewById goes through it, and it is replaced each
	 * time populateViewForOrientation re-inflates.
	 */
	private View mRoot = null ;
	public iPodMainModule pMain = null ;
	public TextView deviceName = null;
	/**
	 * Current list data. setList and setSearchList replace it on the worker, and showData reads it
	 * on the UI thread.
	 */
	public ClassBrowserInfo info = null;
	private ListView list = null;
	private AdapterBrowser adapter = null;
	/**
	 * Index of the row to select at the top of the list. showListData applies it, onScroll updates
	 * it, and setFirstViewItem changes it on the UI thread.
	 */
	private int firstViewItem = 0;
	/**
	 * Starts at -1 so the first onScroll call never matches the duplicate check and always
	 * computes the bullet position.
	 */
	private int mTotalItemCount = -1;
    public ImageView coverView = null;
    public Timer uiTimer = null;
    public boolean isDown = false;
    /**
     * True while the list is touch-scrolled or flung; cleared 500 ms after it goes idle, provided
     * no new scroll state arrived in between.
     */
    public boolean isNowScroll = false;
	private CountDownTimer mCountDown = null;
    /**
     * Last state passed to onScrollStateChanged; the idle countdown compares against it before
     * clearing isNowScroll.
     */
    private int mScrollState = -1;
    /**
     * Number of rows that fit on screen: init sets it to 5 in landscape and 7 in portrait. It is
     * static, so every instance shares the last value set.
     */
    public static int BROWSER_LIST_ITEM_CNT = 5;
    public static final int BROWSER_LIST_ITEM_CNT_P = 7;
    public static final int BROWSER_LIST_ITEM_CNT_L = 5;
	public static int m_nStatus = -1;
	/**
	 * While true, onTouch and onScroll ignore input and showListData keeps the existing adapter
	 * instead of building a new one; getData clears it.
	 */
	public boolean isConfigurationChanged = false;

	private FrameLayout.LayoutParams params = null;
	private ImageView ivListBullet = null;
	/**
	 * bIsThreadStop is true when no loadMoreListItems run is pending. bIsContinueThread goes false
	 * once addListUI finds every device item loaded, and setList's UI step sets it back to true.
	 */
	boolean bIsThreadStop = true;
	boolean bIsContinueThread = true;
	public MainTimer timer = null;
	/**
	 * Set while a play request is running on the worker, so repeated clicks on a playable row are
	 * dropped until it finishes.
	 */
	private boolean bisRequest = false;
	/**
	 * True only while ShowNowPlayingPage is being called from the play path; onResume resets it.
	 */
	public boolean m_nTouchProcess = false ;
	/**
	 * Batch handed to updateListItem and read by insertItemToList or addItemToList.
	 */
	private ArrayList<ClassBrowserItemInfo> arr = null;

	// ctrlbar click event
	private CustomIPodCtrlBar.onCtrlBarItemTouchListener ctrlbarItemTouchListener = new CustomIPodCtrlBar.onCtrlBarItemTouchListener() {

		@Override
		public void onTouch(View v, MotionEvent event) {
			BrowserMenu.this.onTouch(v, event);

		}
	};

    /**
     * Start-up arguments read from mData in onCreateView. bIsGoTop makes setList jump to the top
     * menu, nItemIndex above 0 makes init open a window centred on that index, and a nonzero
     * nCategory makes item clicks start category playback instead of opening the next level.
     */
    private boolean bIsGoTop;
    private int nItemIndex;
    private int nCategory;
	
	/**
	 * pMain is the owning module; it supplies device communication, the worker and UI runners,
	 * shared titles and page navigation.
	 */
	public BrowserMenu(iPodMainModule m) {
        super(ViewType.DEFAULT, ActionType.DEFAULT);
		pMain = m;
	}
	
    /**
     * Clears the container and inflates the layout into it, then init rebinds every view field and
     * starts a new load. It runs at creation and again on every configuration change, so the
     * layout always matches the current orientation.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.ipod_module_browsermenu, viewGroup);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        CustomIPodCtrlBar.CTRL_HIDEMENUBUTTON = false;

        // This container consumes every touch it receives, so touches on empty parts of the page
        // stop here and do not reach views beneath it.
        FrameLayout container2 = new FrameLayout(getActivity());
        container2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Read before populateViewForOrientation, because init uses nItemIndex to choose between
        // setSearchList and setList.
        bIsGoTop = mData.getBoolean("bIsGoTop", false);
        nItemIndex = mData.getInt("nItemIndex", 0);
        nCategory = mData.getInt("nCategory", 0);

        populateViewForOrientation(inflater, container2);
        
        // Created after init; onTimer_CategoryPlay reads its step and onDestroyView releases it.
        timer = new MainTimer(BrowserMenu.this) ;

        return container2;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes the popup before re-inflating, because init replaces ctrlBar with the new
		// layout's instance.
		if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
		super.onConfigurationChanged(newConfig);
		// getView returns the container built in onCreateView, so the new layout goes into the
		// same container. init also reloads the list from the device.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		// SetTitleData restores the title and the level-dependent buttons, and showData shows the
		// current info at once while the reload runs.
		SetTitleData();
		showData();
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		// Every touch on this page resets pMain.nGotoNowPlayCnt to 0.
		pMain.nGotoNowPlayCnt = 0 ;
	}
	

	@Override
	public void onResume() {
		super.onResume();
        this.setArtwork(pMain.imgData);
        this.setTitle(pMain.m_nTitlePlayInfoNo);
        m_nTouchProcess = false;
		pMain.bIsChildResumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ctrlBar.closeCtrlBarPopup();		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the timer created in onCreateView.
		timer.finalize2();
	}

	@Override
	public boolean quit() {
		if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
		return super.quit();
	}
	
	//==========================================================================
	// Initialize Menu Panel
	//==========================================================================
	public void init() {
		// Looks up views, hides the search button, sets up the menu button for the orientation,
		// syncs the control bar to the device level, picks the visible-row count, styles the text,
		// wires listeners and starts loading the list.
		ctrlBar = (CustomIPodCtrlBar) mRoot.findViewById(R.id.ctrl_bar); 
		deviceName = (TextView) mRoot.findViewById(R.id.tv_device_name);
		ivListBullet = (ImageView)mRoot.findViewById(R.id.snp1_lv_menu_scroll_bullet);
		(mRoot.findViewById(R.id.img_btn_search)).setVisibility(View.GONE);
		ImageButton menuBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_menu);
		// In portrait the menu button shows a blank image; in landscape it is hidden. SetTitleData
		// and setList's UI step switch this again once the level is known.
		if(!TCApp.isOrientationLandscape()) {
				menuBtn.setImageResource(R.drawable.control_blank_normal_l_p);
		} else {
			menuBtn.setVisibility(View.INVISIBLE);				
		}
		ctrlBar.setLevel(pMain.m_msComm.getLevel());
		if(TCApp.isOrientationLandscape()) BROWSER_LIST_ITEM_CNT = BROWSER_LIST_ITEM_CNT_L;
		else BROWSER_LIST_ITEM_CNT = BROWSER_LIST_ITEM_CNT_P;
		this.setText();
		this.registerEvent();
		this.RefreshStatus();
		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		
		if(nItemIndex > 0) {
			// Its device calls run on the worker, as setList's do.
			pMain.setThreadRunnable(new Runnable() {
				public void run() {
					setSearchList();
				}
			});
		}
		else setList();		
		// Hides the waiting indicator right away; both load paths are asynchronous and fill the
		// list later.
		pMain.HideWaiting();
	}
	
	/**
	 * The title is a CustomIPodEllipsisTextView in the landscape layout and a plain TextView in
	 * portrait, hence the two casts. Text sizes come from string resources parsed with
	 * Float.valueOf, which throws if a value is not numeric.
	 */
	private void setText() {
		deviceName.setTypeface(mFontNormal);
		deviceName.setTextColor(getResources().getColor(R.color.j_default));
		deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title)).floatValue()));
		if(TCApp.isOrientationLandscape()) {
			CustomIPodEllipsisTextView browseTitle = (CustomIPodEllipsisTextView)mRoot.findViewById(R.id.tv_browse_title);
			browseTitle.setTypeface(mFontBold);
			browseTitle.setTextColor(getResources().getColor(R.color.j_white));
			browseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_browser_text)).floatValue()));
		} else {
			TextView browseTitle = (TextView)mRoot.findViewById(R.id.tv_browse_title);
			browseTitle.setTypeface(mFontBold);
			browseTitle.setTextColor(getResources().getColor(R.color.j_white));
			browseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_browser_text)).floatValue()));
		}
	}
	
	/**
	 * Only the search button gets this touch listener; the control bar gets its own through
	 * ctrlbarItemTouchListener. The list reports scrolling to onScroll and onScrollStateChanged.
	 */
	public void registerEvent() {
		ctrlBar.setOnCtrlBarItemTouchListener(ctrlbarItemTouchListener);
		(mRoot.findViewById(R.id.img_btn_search)).setOnTouchListener(this);
		((ListView) mRoot.findViewById(R.id.list)).setOnScrollListener(this);		
	}
		
	/**
	 * Clears the configuration flag before redrawing, so showListData builds a new adapter. Any
	 * exception is only printed.
	 */
	public void getData() {
		try { 
			if( isConfigurationChanged )
				isConfigurationChanged = false;
			
			showData();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/*
	 * 설정된 클래스 정보로 UI를 표시한다. 
	 */
	public void showData() {
		if(TCApp.isOrientationLandscape())
			((CustomIPodEllipsisTextView)mRoot.findViewById(R.id.tv_browse_title)).setText(info.getBrowseTitle()+":");
		else
			((TextView)mRoot.findViewById(R.id.tv_browse_title)).setText(info.getBrowseTitle()+":");
			showListData(info.getArrBrowseItem());
	}

	/**
	 * Posts to the UI thread, so it can be called from the worker (setList and setSearchList do
	 * this). The list is positioned only if it already exists; otherwise showListData applies
	 * firstViewItem later.
	 */
	public void setFirstViewItem(final int position) {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				firstViewItem = position;
				if(list != null)
					list.setSelection(firstViewItem);
			}
		});
	}

	/**
	 * A null list is shown as empty. The list view is looked up again on each call because mRoot
	 * may have been re-inflated, and setSelection restores the remembered first row.
	 */
	public void showListData( ArrayList<ClassBrowserItemInfo> arr) {
		try {
			if(arr == null) arr = new ArrayList<ClassBrowserItemInfo>();
			if(!isConfigurationChanged)
				adapter = new AdapterBrowser(getActivity(), R.layout.ipod_browser_list_row, arr, BrowserMenu.this);
			list = (ListView)mRoot.findViewById(R.id.list);
			if(list != null){
				list.setDivider(null);
				list.setAdapter(adapter);
				list.setSelection(firstViewItem);				
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e(" " + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {}

	/**
	 * Dispatches by view id. Touches are consumed, except that an exception returns false;
	 * everything is ignored during a configuration change.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent touchEvent) {
		log.print( "305 dev[BrowserMenuActivity:onTouch] event:" + DBParser.EventName(touchEvent.getAction()));
		try {
			if(isConfigurationChanged) return true;
			if(v.getId() == R.id.ibtn_options) {
				// The options button only beeps on press and is consumed without further action.
				if(touchEvent.getAction() == MotionEvent.ACTION_DOWN)
					pMain.playBeep();
				return true;
			}
			
			//search button
			if(v.getId() == R.id.img_btn_search && touchEvent.getAction() == MotionEvent.ACTION_UP) {
                pMain.playBeep();
                pMain.ShowKeyboardPage(this);
				return true;
			}

			switch(v.getId()) {
			///////////////////////////////////////////////////////////////////////////
			// 콘트롤바
			///////////////////////////////////////////////////////////////////////////
			case R.id.ibtn_menu:
				// Going back works only below the top level. Press beeps and starts timer 4 for
				// 3000. Release goes back only if timer 4 is still alive; it then kills the timer,
				// calls goBack and reloads with btnClick true, so setTitle takes the title from
				// the device.
				if(pMain.m_msComm.getLevel() > 0){
					if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
					// Pressing the menu button leaves category-play mode, so later item clicks
					// open the next level again.
					nCategory = 0;
					if(touchEvent.getAction() == MotionEvent.ACTION_DOWN){
                        pMain.playBeep();   
						pMain.timer.setTimer(3000, 4, true);
					}
					if(touchEvent.getAction() == MotionEvent.ACTION_UP && pMain.timer.isAlive(4)){
						pMain.timer.killTimer(4, true);
						pMain.m_msComm.goBack();		
						this.setList(true);
					}
				}
				break;
			
			// The more, shuffle, shortcuts and jukebox buttons all act on release: beep, open
			// their page, then close the control bar popup.
			case R.id.img_btn_ctrl_more:
				//more control
				if(touchEvent.getAction() == MotionEvent.ACTION_UP) {
                    pMain.playBeep();
                    pMain.ShowConPlayMorePage();
                    if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
				}
				break;
				
			case R.id.img_btn_ctrl_shuffle:
				if(touchEvent.getAction() == MotionEvent.ACTION_UP) {
                    pMain.playBeep();
                    pMain.ShowConShufflePage();
                    if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
				}
				break;
				
			case R.id.img_btn_ctrl_shortcuts:
				if(touchEvent.getAction() == MotionEvent.ACTION_UP) {
                    pMain.playBeep();
                    pMain.ShowConShortcutsPage();
                    if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
				}
				break;
				
			case R.id.img_btn_ctrl_jukebox:
				if(touchEvent.getAction() == MotionEvent.ACTION_UP) {
                    pMain.playBeep();
                    pMain.ShowConJukeboxPage();
                    if(ctrlBar != null) ctrlBar.closeCtrlBarPopup();
				}
				break;
			}		
		} catch (Exception e) {
			return false;
		}
		log.print("381 dev[BrowserMenuActivity:onTouch] end");						
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Skipped during a configuration change and when neither the first row nor the total
		// changed since the last call.
		if(isConfigurationChanged) return;
		if(firstViewItem == firstVisibleItem && mTotalItemCount == totalItemCount) return;
		this.firstViewItem = firstVisibleItem;
		this.mTotalItemCount = totalItemCount;
		// The scroll bullet position is computed on the worker and applied on the UI thread.
		// params is a field, so the UI step applies whatever the latest computation stored.
		pMain.setThreadRunnable((new Runnable() {
			public void run() {
				try{
					if(list != null){
						ImageView img = (ImageView)mRoot.findViewById(R.id.snp1_scroll_bullet_line);
						ImageView bullet = (ImageView)mRoot.findViewById(R.id.snp1_lv_menu_scroll_bullet);
						params = (FrameLayout.LayoutParams) bullet.getLayoutParams();
						// bulletLimit is the track height minus the bullet width, which is the
						// furthest the bullet can move down.
						int bulletLimit = img.getHeight() - bullet.getWidth();
						int listTotal = list.getCount();
						// At the top, or when the whole list fits on one screen, the bullet stays
						// at 0.
						if(firstVisibleItem == 0 || listTotal <= BROWSER_LIST_ITEM_CNT){
							params.topMargin = 0;
						}else{
							// Each row scrolled moves the bullet by bulletLimit over the number of
							// scrollable positions. Example: track 300, bullet 20, 47 rows, 7
							// visible gives 280 / 40 = 7.0, so first row 10 gives a margin of 70.
							float bulletHeight = (float)bulletLimit/(listTotal - BROWSER_LIST_ITEM_CNT);
							float bulletPos = ((float)firstVisibleItem) * bulletHeight;
							// The last scroll position uses bulletLimit exactly, so rounding
							// cannot leave the bullet short of the bottom; with the numbers above,
							// row 40 gives 280.
							if(firstVisibleItem == (listTotal - BROWSER_LIST_ITEM_CNT))
							params.topMargin = bulletLimit;

							else
								params.topMargin = Math.round(bulletPos);
						}
						pMain.SetUiRunnable(new Runnable() {
							public void run()
							{
								bullet.setLayoutParams(params);
							}
						}) ;
					}
				}catch (Exception e) {e.printStackTrace();}
			}
		}));		
		
		// An empty list never triggers paging.
		if(totalItemCount == 0) return;
		
		int pos;
		// this.firstVisibleItem is the first row from the previous call (field at the end of the
		// class), separate from firstViewItem updated above; comparing the two gives the scroll
		// direction.
		if( this.firstVisibleItem > firstVisibleItem )
			pos = -1; // prev
		else if( this.firstVisibleItem < firstVisibleItem )
			pos = 1; // next
		else
			pos = 0;
		
		this.firstVisibleItem = firstVisibleItem;
		if(pos == 0) return;
		
		double nPos;
		
		// Position of the first visible row as a percentage of all rows. Example: row 15 of 100 is
		// 15%.
		nPos = (double)firstVisibleItem * (double)100 / (double)totalItemCount * (double)1;
		
		log.print(String.format("%d / %d ratio = %.2f", firstVisibleItem, totalItemCount, nPos));
		
		// Paging starts only when scrolling up while within the first 20%, or scrolling down at
		// 80% or more; anything else returns.
		if(pos == -1 && nPos > 20.0)
			return;

		else if(pos == 1 && nPos < 80.0)
			return;
	
		// The top menu is never paged; setList fetches it in one go.
		if(pMain.m_msComm.getLevel() == 0) return;
		log.print("bIsThreadStop = " + bIsThreadStop + " , bIsContinueThread = " + bIsContinueThread);
		// Starts a load only when none is running and the list is not yet complete. bIsThreadStop
		// is cleared here and set again when loadMoreListItems ends.
		if(bIsThreadStop && bIsContinueThread) {
			bIsThreadStop = false;
			// nDirect tells loadMoreListItems and addListUI which end to fill: -1 for before the
			// first row, 1 for after the last.
			nDirect = pos;
			
			pMain.setThreadRunnable(loadMoreListItems);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		mScrollState = scrollState;
    		switch (scrollState) {
	        // 리스트의 스크롤이 멈췄을때..
	        // 리스트의 스크롤이 멈춘후 0.5초가 지났을때 터치가 없으면 이미지 안막는다.
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
	        		log.print("12312 onScrollStateChanged SCROLL_STATE_IDLE");
	        		if (mCountDown != null) {
	        		    mCountDown.cancel();
	        		    mCountDown = null;
	        		}

	        		// 0.5초간 아무 움직임이 없을때 이미지 보여줌
	        		mCountDown = new CountDownTimer(500, 250) { 
		            	public void onFinish() {
		            	    // Clears the flag only if the state has not changed since this
		            	    // countdown began. A touch or fling in the meantime also cancels the
		            	    // countdown directly.
		            	    if( mScrollState == scrollState )
		            		isNowScroll = false;
		            	}

				@Override
				public void onTick(long millisUntilFinished) {
				}
	        		}.start(); 
	        		
	            break;

	        // 리스트가 스크롤되고 있을때
	        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
	        case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
	            	
	            	if( scrollState == SCROLL_STATE_TOUCH_SCROLL )
	            		log.print("12312 onScrollStateChanged SCROLL_STATE_TOUCH_SCROLL");
	            	else 
	            		log.print("12312 onScrollStateChanged SCROLL_STATE_FLING");
	            	
	            	// 처음인 경우는 이미지 막는다.
	            	if (mCountDown != null) {
	        		    mCountDown.cancel();
	        		    mCountDown = null;
	        		}
	            	
	            	isNowScroll = true;
	            	 
	            break;
	    } // end of switch
			
		// The second switch only logs the new state, and only while the list is on screen.
		if(view.isShown()) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				log.print("scrollState = SCROLL_STATE_IDLE");
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				log.print("scrollState = SCROLL_STATE_TOUCH_SCROLL");
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				log.print("scrollState = SCROLL_STATE_FLING");
				break;
			}
		}
	}

	/**
	 * Animates the list to the given row; list must already be set by showListData.
	 */
	public void ScrollToPosition(int index) {
		list.smoothScrollToPosition(index);
	}

	/**
	 * Called from addListUI on the UI thread; false prepends the batch and true appends it.
	 */
	public void updateListItem(ArrayList<ClassBrowserItemInfo> arr,
			boolean bIsAdd) {
		this.arr = arr;
		if (bIsAdd == false) {
			log.print("insert");
			insertItemToList();
		} else {
			log.print("add");
			addItemToList();
		}
	}

	/**
	 * Inserting from the last element down to index 0 leaves the batch in its original order at
	 * the top. Example: a batch of 10 leaves firstViewItem 2 as 12, so the rows on screen do not
	 * jump.
	 */
	public void insertItemToList() {
		for( int i=arr.size()-1; i >= 0 ; i-- ) {
			adapter.insert(arr.get(i), 0);	
		}
		// setFirstViewItem posts its change, so the log line below still prints the value from
		// before the shift.
		setFirstViewItem(firstViewItem + arr.size());
		log.print(firstViewItem + "  " + list.getSelectedItemPosition());
	}

	/**
	 * Appends in batch order after the existing rows.
	 */
	public void addItemToList() {
		for( int i=0; i < arr.size(); i++ ) {
			adapter.add(arr.get(i));
		}
	}

	/**
	 * Does nothing while coverView is null; when enabled, the cover is shown with the given
	 * background color.
	 */
	public void setCoverViewEnable(boolean bEnable, int color) {
		if(coverView != null) {
			if(bEnable) { 
				coverView.setVisibility(View.VISIBLE);
				coverView.setBackgroundColor(color);
			}
			else
				coverView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cancels and purges the timer and drops the reference, so repeated calls do nothing.
	 */
	public void exitUITimer() {
		if(uiTimer != null){
			uiTimer.cancel();
			uiTimer.purge();
			uiTimer = null;
		}
	}
	
	/**
	 * Refreshes the device name, artwork, title and status. It then sets the search and menu
	 * buttons for the current level the same way setList's UI step does: hidden or blank at level
	 * 0, visible below it.
	 */
	public void SetTitleData()
	{
		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		this.setArtwork(pMain.imgData);
		this.setTitle(pMain.m_nTitlePlayInfoNo);
		this.RefreshStatus();
		int level = pMain.m_msComm.getLevel();
		ImageButton search = (ImageButton) mRoot.findViewById(R.id.img_btn_search);
		ImageButton menu = (ImageButton) mRoot.findViewById(R.id.ibtn_menu);
		ctrlBar.setLevel(level);
		if(level == 0){
			search.setVisibility(View.GONE);
			if(!TCApp.isOrientationLandscape()) {
				menu.setImageResource(R.drawable.control_blank_normal_l_p);
			} else {
				menu.setVisibility(View.INVISIBLE);				
			}
		}
		else{
			search.setVisibility(View.VISIBLE);
			menu.setVisibility(View.VISIBLE);
			if(!TCApp.isOrientationLandscape())
				menu.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
		}
	}
	
	/**
	 * Runs on the worker. It builds a window of items around nItemIndex and picks the first
	 * visible row so the target sits near the top. It ends by posting showData.
	 */
	private void setSearchList() {
		
		log.print("OBrowserMenuActivity::setSearchList()------------------------------------------");
		
		this.info = new ClassBrowserInfo();
	    IIPODData.MS_ITEM_LIST item = new IIPODData.MS_ITEM_LIST();
	    
		int i;

	    // One device name gets 100 items per fetch; all others get 200.
	    if(pMain.dockInfo.strIPodName.equals("MB029KH") == true)
	    	this.nGetListCount = 100;
	    else
	    	this.nGetListCount = 200;
	    // The window is centred on the target: offset = max(0, index - count / 2). Example: count
	    // 200, index 350 gives offset 250, fetching items 250 to 449.
	    if(nItemIndex < (nGetListCount / 2)) nOffset = 0;
	    else nOffset = nItemIndex - (nGetListCount / 2);
	    
	    log.print(String.format("nNo = %d, nOffset = %d, nGetListCount = %d", nItemIndex, nOffset, nGetListCount));
	    
	    // Tries the fetch up to three times. If all attempts fail, item keeps whatever the last
	    // call left in it.
	    for(i = 0; i < 3; i++) {
	    	if(pMain.m_msComm.GetItemList(nOffset, nGetListCount, item) == true)
		        break;
			log.print("GetItemList() false");
	    }

	    int nItemNum = item.aItem.size();
	    int nLevel = pMain.m_msComm.getLevel();
	    log.print(String.format("nItemNum = %d, Level = %d", nItemNum, nLevel));
	    
	    ArrayList<ClassBrowserItemInfo> arr = new ArrayList<ClassBrowserItemInfo>();
	    
	    // The "Play All Now" row has value -1 and appears only below the top level, when items
	    // were returned and the window starts at 0.
	    if(nLevel > 0 && nItemNum > 0 && nOffset == 0) {
	    	ClassBrowserItemInfo itemInfo = new ClassBrowserItemInfo();
		    itemInfo.setItemValue(-1);
			itemInfo.setItemName("Play All Now");
			arr.add(itemInfo);
	    }
	    for(i = 0; i < nItemNum; i++) {
	    	ClassBrowserItemInfo itemInfo = new ClassBrowserItemInfo();
	    	// Row values are absolute device indexes, offset + i, which paging and clicks rely on.
	    	itemInfo.setItemValue(nOffset + i);
	    	if(!bIsShowNo)
	    		itemInfo.setItemName(item.aItem.get(i));
	    	else
		    	itemInfo.setItemName(String.format("%d. %s", itemInfo.getItemValue(), item.aItem.get(i)));
	    	// In category mode, the row for the target index is marked as playing.
	    	if(nCategory != 0 && itemInfo.getItemValue() == nItemIndex)
	    		itemInfo.setPlay(true);
			arr.add(itemInfo);
			log.print(String.format("%d.[%s]", itemInfo.getItemValue(), itemInfo.getItemName()));
	    }

	    this.info.setArrBrowseItem(arr);
	    
	    //make previous, additional
	    if(nItemNum > 7) {
		    int nStartNo;
		    if(this.nItemIndex >= (nOffset + nItemNum -3))
		    	nStartNo = nOffset + nItemNum - 1 - 6;
		    else
		    	nStartNo = this.nItemIndex - 3;
		    
		    if(nStartNo < 0)
		    	nStartNo = 0;
	    
		    log.print(String.format("nStartNo = %d", nStartNo));
		    
		    // Converts the absolute start index to a list position. j already counts the "Play All
		    // Now" row when present.
		    for(int j = 0; j < arr.size(); j++) {
		    	ClassBrowserItemInfo itemInfo = arr.get(j);
		    	if(itemInfo.getItemValue() == nStartNo) {
		    		this.setFirstViewItem(j);
		    		break;
		    	}
		    }	    
	    } else {
	    	this.setFirstViewItem(0);
	    }
	    // With false, setTitle sets a title only at levels 0 and 1.
	    this.setTitle(false);
	    
		pMain.SetUiRunnable( new Runnable(){
			public void run() {
				showData();
			}
		});
	}

	private void setList(){
		setList(false);
	}

	/**
	 * Posts the whole load to the worker, so it may be called from the UI thread or from a worker
	 * runnable (onItemClick does the latter). btnClick is passed to setTitle.
	 */
	private void setList(final boolean btnClick) {

		log.print("OBrowserMenuActivity::SetList()------------------------------------------");
		pMain.setThreadRunnable((new Runnable() {
			public void run() {
				BrowserMenu.this.info = new ClassBrowserInfo();
				IIPODData.MS_ITEM_LIST item = new IIPODData.MS_ITEM_LIST();

				// Jumping to the top resets the device to its top menu and fetches a single
				// 10-item window from offset 0; otherwise the window is centred on the device's
				// current selection, as in setSearchList.
				if(bIsGoTop) {
					pMain.m_msComm.GoTop();
					nGetListCount = 10;
					info.setBrowseTitle("iPod Menu");
					pMain.strBrowserTitle = "iPod Menu";
				} else {
					if(pMain.dockInfo.strIPodName.equals("MB029KH") == true)
						nGetListCount = 100;
					else
						nGetListCount = 200;
					info.setBrowseTitle(pMain.strBrowserTitle);
				}
				int i;
				int nNo = 0;
				if(bIsGoTop)
					nOffset = 0;
				else{
					nNo = pMain.m_msComm.GetSelIndex();
					
					if(nNo < (nGetListCount / 2)) nOffset = 0;
					else nOffset = nNo - (nGetListCount / 2);
				}

				log
						.print(String.format(
								"nNo = %d, nOffset = %d, nGetListCount = %d",
								nNo, nOffset, nGetListCount));

				for (i = 0; i < 3; i++) {
					if (pMain.m_msComm.GetItemList(nOffset, nGetListCount,
							item) == true)
						break;
					log.print("GetItemList() false");
				}
			
				int nItemNum = item.aItem.size();
				final int nLevel = pMain.m_msComm.getLevel();
				log.print(String.format("nItemNum = %d, Level = %d", nItemNum,
						nLevel));

				ArrayList<ClassBrowserItemInfo> arr = new ArrayList<ClassBrowserItemInfo>();
				if (nLevel > 0 && nItemNum > 0 && nOffset == 0) {
					ClassBrowserItemInfo itemInfo = new ClassBrowserItemInfo();
					itemInfo.setItemValue(-1);
					itemInfo.setItemName("Play All Now");
					arr.add(itemInfo);
				}

				for (i = 0; i < nItemNum; i++) {
					ClassBrowserItemInfo itemInfo = new ClassBrowserItemInfo();
					itemInfo.setItemValue(nOffset + i);
					if (!bIsShowNo)
						itemInfo.setItemName(item.aItem.get(i));
					else
						itemInfo.setItemName(String.format("%d. %s", itemInfo
								.getItemValue(), item.aItem.get(i)));
					arr.add(itemInfo);
					log
							.print(String.format("%d.[%s]", itemInfo
									.getItemValue(), itemInfo.getItemName()));
				}

				info.setArrBrowseItem(arr);

				//make previous, additional
				if (!bIsGoTop) {
					// The first visible row comes from the device's start number, matched against
					// the absolute row values; at the top the list starts at row 0.
					final int nStartNo = pMain.m_msComm.getStartNo();

					log.print(String.format("nStartNo = %d", nStartNo));

					for (int j = 0; j < arr.size(); j++) {
						ClassBrowserItemInfo itemInfo = arr.get(j);
						if (itemInfo.getItemValue() == nStartNo) {
							setFirstViewItem(j);
							break;
						}
					}
				} else {
					setFirstViewItem(0);
				}
				setTitle(btnClick);
				pMain.SetUiRunnable(new Runnable() {
					public void run() {
						showData();
						// Re-enables paging after a fresh list is shown, in case addListUI had
						// switched it off for the previous list.
						bIsContinueThread = true;

						final ImageButton search = (ImageButton) mRoot
								.findViewById(R.id.img_btn_search);
						final ImageButton menu = (ImageButton) mRoot
								.findViewById(R.id.ibtn_menu);
						// Applies the level to the control bar and buttons in the same way as
						// SetTitleData.
						ctrlBar.setLevel(nLevel);
						if (nLevel == 0) {
							search.setVisibility(View.GONE);
							if (!TCApp.isOrientationLandscape())
								 menu.setImageResource(R.drawable.control_blank_normal_l_p); 
							 else menu.setVisibility(View.INVISIBLE);				
						} else {
							search.setVisibility(View.VISIBLE);
							menu.setVisibility(View.VISIBLE);
							if(!TCApp.isOrientationLandscape())
							 menu.setImageResource(R.drawable.sysui_control_menu_normal_r_p); 

						}
					}
				});
			}
		}));
	}

	/**
	 * Level 0 uses the fixed top-menu title. Level 1 uses the name of the category stored at index
	 * 0. Deeper levels change the title only on a back press (btnClick); otherwise the title set
	 * by the caller stays, which in setList is pMain.strBrowserTitle.
	 */
	private void setTitle(boolean btnClick) {
		int nLevel = pMain.m_msComm.getLevel();

		if (nLevel == 0) {
			info.setBrowseTitle("iPod Menu");
			pMain.strBrowserTitle = "iPod Menu";
		} else if (nLevel == 1) {
			int nCategory = pMain.m_msComm.getCategory(nLevel-1);
			pMain.strBrowserTitle = pMain.m_msComm.getCategoryName(nCategory);
			info.setBrowseTitle(pMain.strBrowserTitle);
		} else if (btnClick) {
			pMain.strBrowserTitle = pMain.m_msComm.getTitle();
			info.setBrowseTitle(pMain.strBrowserTitle);
		}
	}
	
	/**
	 * Trimmed name of the last clicked item; onTimer_CategoryPlay passes it to playCategory.
	 */
	String strCategoryName = "";

	/**
	 * The alphabetic search runs on the worker. A negative result leaves the list unchanged.
	 * Otherwise setSearchList runs in place on the same worker, the title is restored from
	 * pMain.strBrowserTitle, and showData is posted once more so the title appears.
	 */
	public void onSearched(final String keyword) {
		
		log.print("onSearched() : " + keyword);
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				nItemIndex = pMain.m_msComm.SearchAlpha(keyword);
				if(nItemIndex < 0) {
					log.print("SearchAlpha() - error");
					return;
				}
				
				log.print(String.format("this.nItemIndex = %d", nItemIndex));
				
				if(nItemIndex > -1) setSearchList();
				else setList();
				info.setBrowseTitle(pMain.strBrowserTitle);
				
				pMain.SetUiRunnable( new Runnable(){
					public void run() {
						showData();
					}
				});
			}
		});
		
		log.print("onSearched() - end"); 
	}
	
	/**
	 * Steps through category playback on timer 20, returning to the default page on success or
	 * after a failure notice.
	 */
	public void onTimer_CategoryPlay() {
        String message = "";
        boolean bIsPlay = false;
        
		log.print("OBrowserMenuActivity::onTimer_CategoryPlay()");
		
		switch (timer.getStep(20)) {
		case 0:
			// Step 0 tries playCategory up to three times. On failure it shows a notice and
			// re-arms timer 20 with step 1 after 3000.
			for(int i = 0; i < 3; i++) {
				bIsPlay = pMain.m_msComm.playCategory(nCategory, strCategoryName, 1);
				if(bIsPlay)
					break;
				else
					log.print("playCategory() - false");
			}
	        	if(!bIsPlay) {
		        	pMain.ShowNotiPage("Suffle Another failed.", true);
				timer.setTimer(3000, 20, 1);
	        	} else {
	        		pMain.m_msComm.GetPlayStatus(this.pMain.m_playInfo);
				log.print(String.format("this.pMain.m_playInfo.dwPlayerStatus = %d", this.pMain.m_playInfo.dwPlayerStatus));
	    		// A nonzero player status counts as playing. The notice depends on nCategory: 3
	    		// names album and artist, 2 the artist, 1 the playlist, and any other value the
	    		// genre of the current track, which needs an extra GetTrackInfo call.
	    		if(this.pMain.m_playInfo.dwPlayerStatus != 0) {
	    			
	    			if(nCategory == 3)
					message = String.format("Now Shuffling %s\nby %s.", 
							pMain.m_playInfo.strAlbum,
							pMain.m_playInfo.strArtistName);
	    			else if(nCategory == 2)
					message = String.format("Now Shuffling\n%s.", pMain.m_playInfo.strArtistName);
	    			else if(nCategory == 1)
					message = String.format("Now Shuffling\n%s Playlist.", pMain.m_playInfo.strPlayList);
	    			else {
	    				pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex, pMain.m_trackInfo);
					message = String.format("Now Shuffling\n%s.", 
									pMain.m_trackInfo.strGenre);
	    			}
				log.print(message);
		        	pMain.ShowNotiPage(message);
				// After a successful start, step 2 runs after 3000 to confirm playback before
				// leaving.
				timer.setTimer(3000, 20, 2);
	    		} else {
		        	pMain.ShowNotiPage("Suffle Another failed.", true);
				timer.setTimer(3000, 20, 1);	    			
	    		}
	        }
			break;
		// Step 1 follows a failure: it stops the timer, closes this page and returns to the
		// default page.
		case 1:
			timer.killTimer(20, true);
			this.quit();
			pMain.goToDefaultPage(false);
			break;
		// Step 2 checks the status again. If still playing it leaves the same way as step 1; if
		// not, it shows the failure notice and schedules step 1.
		case 2:
			timer.killTimer(20, true);
			pMain.m_msComm.GetPlayStatus(this.pMain.m_playInfo);
			log.print(String.format("this.pMain.m_playInfo.dwPlayerStatus = %d", this.pMain.m_playInfo.dwPlayerStatus));
    		if(this.pMain.m_playInfo.dwPlayerStatus != 0) {
    			this.quit();
    			pMain.goToDefaultPage(false);
    		} else {
	        	pMain.ShowNotiPage("Suffle Another failed.", true);
			timer.setTimer(3000, 20, 1);	    			
    		}
			break;
		}
	}
	
	/**
	 * Handles a row tap. A track-level row or "Play All Now" (value -1) starts playback. In
	 * category mode any other row starts category playback; otherwise the device moves into the
	 * row and the list reloads.
	 */
	public void onItemClick(ClassBrowserItemInfo itemInfo) {
        
        try {
        	if(list == null) return;
        
        	log.print("========= onItemClick() =========");
        
			// The row at this.firstVisibleItem, the first visible row from the last onScroll,
			// supplies the start number that GoIn receives with the clicked value.
			ClassBrowserItemInfo item  = (ClassBrowserItemInfo) list
			.getAdapter().getItem(firstVisibleItem);
			
	        final int nStartNo = item.getItemValue();
	        final int nNo = itemInfo.getItemValue();
	        strCategoryName = itemInfo.getItemName().trim();
	        log.print("strCategoryName = ["+ strCategoryName +"]");
	        
	        log.print(String.format("No = %d, text = %s, nStartNo = %d",
	        				 nNo, itemInfo.getItemName(), nStartNo));
	        
	        // The request flag is set before posting and cleared at the end of the worker
	        // runnable, so a second tap during playback setup returns early.
	        if(pMain.m_msComm.IsTrack() == true || nNo == -1) {
		        if(bisRequest) {
		        	log.print("이미 play 요청 되었음!!!");
		        	return;
		        }
                pMain.playBeep();
		        pMain.ShowWaiting();
		        bisRequest = true;				
				pMain.setThreadRunnable(new Runnable() {
					public void run() {
						log.print( "Play()------------------------------ ***") ;
						boolean isPlayable = false;
						// Under a title starting with "Playlist" the whole playlist plays using
						// the device's current shuffle setting; otherwise the clicked index plays
						// with 5000 passed as the wait.
						if(pMain.strBrowserTitle.startsWith("Playlist") == true) {
							isPlayable = pMain.m_msComm.playCategory(1, "", pMain.m_statInfo.dwShuffle);
						} else					
							isPlayable = pMain.m_msComm.Play(nNo, 5000);
						
						pMain.HideWaiting();
						
						// GoIn is recorded only after playback succeeds. m_nTouchProcess is true
						// only for the duration of the ShowNowPlayingPage call.
						if (isPlayable == true) {
							pMain.m_msComm.GoIn(nNo, nStartNo, pMain.strBrowserTitle);		                
							log.print( "Play() success------------------- ***") ;
                                                    
    						m_nTouchProcess = true ;
							pMain.ShowNowPlayingPage();
							m_nTouchProcess = false ;
						} 
						else 	
						{
							pMain.HideWaiting();
							log.print( "Play() failed ------------------- ***") ;
						}
						
						bisRequest = false;                       
					}
				});
			}
	        else {
                pMain.playBeep();
                if(nCategory != 0) {
                	// Category mode hands off to onTimer_CategoryPlay by starting timer 20 after
                	// 100.
                	timer.setTimer(100, 20);
                } else {
                	// The clicked name becomes the next level's title. bIsGoTop is cleared so the
                	// reload fetches around the new selection instead of jumping back to the top
                	// menu.
                	pMain.m_msComm.GoIn(nNo, nStartNo, pMain.strBrowserTitle);
                	pMain.strBrowserTitle = itemInfo.getItemName();
                	bIsGoTop = false;
                	pMain.setThreadRunnable(new Runnable() {
                		public void run() {
                			setList();
                		}
                	});
                }
	        }
            log.print("442 dev[OBrowserMenuActivity:onItemClick] end");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Absolute device index of the first fetched item in the current window.
	 */
	private int nOffset = 0;
	
	/**
	 * Items per fetch: 10 for the top menu, otherwise 100 or 200 depending on the device name.
	 * loadMoreListItems uses the same size for each page.
	 */
	private int nGetListCount = 0 ;
	
	/**
	 * Worker task started by onScroll. The loop runs once, so every continue or break goes
	 * straight to the final bIsThreadStop = true, which allows the next load.
	 */
	private Runnable loadMoreListItems = new Runnable() {
	    public void run() {
	    	
			int i;
			int nListCnt = nGetListCount ;
		    for(i = 0; i < 1; i++) {
				log.print(String.format("loadMoreListItems() nFirstIndexTop = %d, nListCnt = %d", nFirstIndexTop, nListCnt));
				
				// If addListUI is still running, this pass only waits one second and fetches
				// nothing.
				if(bIsAddUI == false){
				    try {
				    	Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				} else {
					// Stops early if the flags show that paging has been switched off.
					if(bIsThreadStop && bIsAddUI) break;
					
					if(nDirect == -1) {
						// When the first row's value is 0 or less ("Play All Now" is -1), nothing
						// is fetched and no page is posted.
						ClassBrowserItemInfo info = (ClassBrowserItemInfo)list.getAdapter().getItem(0);
						nFirstIndexTop = info.getItemValue();
						
						itemListTop = new IIPODData.MS_ITEM_LIST();
						
						if(nFirstIndexTop > 0) {
							// The previous page ends just before the current first row. Example:
							// first row 150 with page size 200 gives -50, so the start becomes 0
							// and the count 150, fetching items 0 to 149.
							nFirstIndexTop = nFirstIndexTop - nGetListCount;
							nListCnt = nGetListCount;
							
							if(nFirstIndexTop < 0) {
								nFirstIndexTop = 0;
								nListCnt = info.getItemValue();
							}
							
							log.print(String.format("nFirstIndexTop = %d, nListCnt = %d", nFirstIndexTop, nListCnt));
		
							if(pMain.m_msComm.GetItemList(nFirstIndexTop, nListCnt, itemListTop) == false) {
								log.print("GetItemList() false");
								continue;
							}
							
							int nItemNum = itemListTop.aItem.size();
							log.print(String.format("nItemNum = %d", nItemNum));
						} else {
							continue;
						}
					}
					
					if(nDirect == 1) {
						ClassBrowserItemInfo info = (ClassBrowserItemInfo)list.getAdapter().getItem(list.getAdapter().getCount() - 1);
						
						// The next page starts one past the value of the last row and asks for a
						// full page; the device may return fewer.
						nFirstIndexButtom = info.getItemValue() + 1;
						nListCnt = nGetListCount;
						log.print(String.format("nFirstIndex = %d, nListCnt = %d", nFirstIndexButtom, nListCnt));
						itemListButtom = new IIPODData.MS_ITEM_LIST();
						if(pMain.m_msComm.GetItemList(nFirstIndexButtom, nListCnt, itemListButtom) == false) {
							log.print("GetItemList() false");
							continue;
						}
						
						int nItemNum = itemListButtom.aItem.size();
						log.print(String.format("nItemNum = %d", nItemNum));
	
					}
					
					if(bIsThreadStop && bIsAddUI) break;
					
					// The fetched items are added on the UI thread. The one-second sleep keeps
					// bIsThreadStop false for that time, so onScroll cannot start another load at
					// once.
					pMain.SetUiRunnable(addListUI);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
		    }
		    bIsThreadStop = true;
			log.print("Tread stop!");
	    }		    
	};

	boolean bIsAddUI = true; 
	private boolean bIsShowNo = false;

	/**
	 * Runs on the UI thread. It turns the response for nDirect into rows with absolute values and
	 * prepends or appends them. It then compares the row count with the device total to decide
	 * whether paging should continue.
	 */
	private Runnable addListUI = new Runnable() {
	    public void run() {
	    	
	    	log.print("addListUI() nDirect = " + nDirect);
	    	int nTotal = 0;
	    	// Stays false while this runs; loadMoreListItems checks it before fetching.
	    	bIsAddUI = false;
	    	ArrayList<ClassBrowserItemInfo> arr = new ArrayList<ClassBrowserItemInfo>();
				if(nDirect == -1)  
				{
				    ClassBrowserItemInfo info;
					int i;
					// A page that starts at index 0 gets the "Play All Now" row first, matching
					// the list built by setList and setSearchList.
					if(nFirstIndexTop == 0) {
						info = new ClassBrowserItemInfo();
						info.setItemValue(-1);
						info.setItemName("Play All Now");
						arr.add(info);
						log.print(String.format("%d.[%s]", info.getItemValue(), info.getItemName()));
					}
					
					for(i = 0; i < itemListTop.aItem.size(); i++) {
						info = new ClassBrowserItemInfo();
						info.setItemValue(nFirstIndexTop + i);
						if(!bIsShowNo)
							info.setItemName(itemListTop.aItem.get(i));
						else
							info.setItemName(String.format("%d. %s", info.getItemValue(), itemListTop.aItem.get(i)));
						arr.add(info);
						log.print(String.format("%d.[%s]", info.getItemValue(), info.getItemName()));
					}
				    updateListItem(arr, false);
					// The device total comes from the response of whichever end was fetched.
					nTotal = itemListTop.dwTotalNum;
				}
				
				if(nDirect == 1) 
				{
				    ClassBrowserItemInfo info;
					int i;
					for(i = 0; i < itemListButtom.aItem.size(); i++) {
						info = new ClassBrowserItemInfo();
						info.setItemValue(nFirstIndexButtom + i);
						if(!bIsShowNo)
							info.setItemName(itemListButtom.aItem.get(i));
						else
							info.setItemName(String.format("%d. %s", info.getItemValue(), itemListButtom.aItem.get(i)));
						arr.add(info);
						log.print(String.format("%d.[%s]", info.getItemValue(), info.getItemName()));
					}
				    updateListItem(arr, true);
					nTotal = itemListButtom.dwTotalNum;
				}
				
				// Example: a device total of 450 with 451 rows, including "Play All Now", counts
				// as 450 and turns paging off.
				int nListViewItemCnt = list.getAdapter().getCount();
				if(nListViewItemCnt > 0 && ((ClassBrowserItemInfo)list.getAdapter().getItem(0)).getItemValue() == -1)
					nListViewItemCnt--;
				log.print(String.format("nTotal : %d, nListViewItemCnt : %d", nTotal, nListViewItemCnt));
				// Paging turns off once the adapter holds at least the device total; the "Play
				// All Now" row is not counted.
				if(nTotal <= nListViewItemCnt){
					bIsThreadStop = true;
					bIsContinueThread = false;
				}
				
				bIsAddUI = true;
	    }
	};
	
	/**
	 * nFirstIndexTop and nFirstIndexButtom are the absolute start indexes of the last previous and
	 * next fetch. itemListTop and itemListButtom hold their responses until addListUI reads them.
	 */
	int nFirstIndexTop;
	IIPODData.MS_ITEM_LIST itemListTop = null;
	int nFirstIndexButtom;
	IIPODData.MS_ITEM_LIST itemListButtom = null;
	int nDirect;
	/**
	 * First visible row seen by the previous onScroll call; used for the scroll direction and as
	 * the start row for clicks.
	 */
	int firstVisibleItem;
	
	@Override
	public void updateView() {

	}

	/**
	 * Left empty, so the artwork and title calls in onResume and SetTitleData have no effect on
	 * this page.
	 */
	@Override
	public void setArtwork(byte[] imageByte) {
	}

	@Override
	public void setTitle(int resId) {
	}

	@Override
	public void setThisButton(boolean enabled) {
	}

	/**
	 * Empty, so the status refresh called from init and SetTitleData does nothing here.
	 */
	void RefreshStatus()
	{
	}
}
