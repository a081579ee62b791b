/*
 * Shows the jukebox list of a connected device as a scrolling page and lets the user play an
 * entry, reorder the list or leave the page. Device commands go through pMain.m_msComm on a worker
 * started by pMain.setThreadRunnable, and their results are handed back through
 * pMain.SetUiRunnable before any view is touched. Each time the layout is inflated, init rebinds
 * the views, fetches the first batch and schedules a resize of the list. Scrolling close to the
 * end fetches the next batch and appends it to the adapter. bIsTCPCmdThreadStop serves as a shared
 * busy flag, so a later fetch or a playback request is refused while one is still running.
 */
package com.bratevo.tcandroid.module.ipod;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.ipod.adapter.AdapterJukebox;
import com.bratevo.tcandroid.module.ipod.data.ClassJukeboxItemInfo;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData;

import java.util.ArrayList;

public class BrowserViewJukebox extends iPodBase implements View.OnTouchListener, View.OnClickListener,  AbsListView.OnScrollListener {
    private View mRoot;
	public iPodMainModule pMain;
	
    public TextView deviceName = null;
    
    public TextView subTitle = null;
    
    private AdapterJukebox adapter = null;
    private ArrayList<ClassJukeboxItemInfo> arr = null;
    /**
     * Index of the first visible row. onScroll and the up/down buttons update it, showData
     * restores it through setSelection, and it starts at -1.
     */
    private int itemPos = -1;
    /**
     * Number of rows on one page, read from a string resource in init; the list height, the scroll
     * arrows and the down-button limit all use it.
     */
    private int itemMaxCnt = -1;
    
    public ListView list = null;
    
	/**
	 * While true, touches and scroll callbacks are ignored and showData keeps the adapter it
	 * already has instead of building a new one.
	 */
	public boolean isConfigurationChanged = false;			// for rotate (landscape <--> portrait)
	
	/**
	 * First visible index seen on the previous addItem call; comparing it with the new index gives
	 * the scroll direction.
	 */
	private int firstVisibleItem;
	/**
	 * Total item count the device reported on the first fetch; addItem stops loading once the list
	 * holds at least this many rows.
	 */
	private int nTotalNum = 0;
	/**
	 * True means no device command is running. Each worker sets it false before it is posted and
	 * true again when its work ends.
	 */
	protected boolean bIsTCPCmdThreadStop = true;
	
	public static final int LIST_ITEM_CNT = 3;
	public static final int LIST_ITEM_CNT_P = 5;
	/**
	 * Counts how many times setListLayout has been retried while the list still had no height.
	 */
	protected int m_nFocusOutCnt = 0;
	
	/**
	 * Every message runs setListLayout, so a delayed empty message works as a retry timer for the
	 * resize.
	 */
	Handler mListLayoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setListLayout();
		}
	};
	
	public BrowserViewJukebox(iPodMainModule pMain) {
		this.pMain = pMain;
	}
	
    /**
     * Clears the container and inflates into it, then init rebinds everything, so each inflation
     * also starts a new fetch.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.ipod_module_jukebox_view, viewGroup);
        init();
    }

    @Override
    public void updateView() {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created once here because init clears it and setList fills it, which both happen before
        // this method returns.
        arr = new ArrayList<ClassJukeboxItemInfo>();

        
        FrameLayout view = new FrameLayout(getActivity());
        // Returning true consumes touches on the background, so they never reach views underneath
        // this page.
        view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});

        populateViewForOrientation(inflater, (ViewGroup)view);
        
        return view;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the FrameLayout built in onCreateView; inflating into it again picks up the
        // layout for the new orientation.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());        
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    	super.dispatchTouchEvent(ev);
    	// Every touch on the page resets pMain.nGotoNowPlayCnt to zero.
    	pMain.nGotoNowPlayCnt = 0;
	}
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
    @Override
	public void setArtwork(byte[] data) {
	}
    
    @Override
	public void setTitle(int nDeviceNo) {
	}

	void RefreshStatus() {
	}
    
    private void init() {
   		deviceName = (TextView) mRoot.findViewById(R.id.tv_device_name);
		subTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		ImageView icon = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		icon.setImageResource(R.drawable.icon_jukebox);
		
		// The resource must hold an integer string, because Integer.valueOf throws otherwise.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		list = (ListView) mRoot.findViewById(R.id.list);
		
		setText();
		
		registerEvent();
		
		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		subTitle.setText("View Jukebox");
		
		arr.clear();
		// The menu state is backed up before setList moves through the device menu with GoTop and
		// GoIn.
		pMain.m_msComm.backupMenu();
		startThread_SetList();
		
		// Delayed so the list has been measured before setListLayout reads its height.
		mListLayoutHandler.sendEmptyMessageDelayed(0, 500);
    }
	
	private void setText() {
		deviceName.setTypeface(mFontNormal);
		deviceName.setTextColor(getResources().getColor(R.color.j_default));
		deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
				ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));
		
		subTitle.setTypeface(mFontNormal);
		subTitle.setTextColor(getResources().getColor(R.color.j_white));
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
				ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_sub_title))));
		
    	TextView empty = (TextView)mRoot.findViewById(R.id.tv_empty);
        empty.setText("The Jukebox is Empty");
        empty.setTypeface(mFontBold);
        empty.setTextColor(getResources().getColor(R.color.j_default));
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 
        		ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_list_row_title))));
	}
	
	public void registerEvent() {
		ImageButton back = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
        back.setOnTouchListener(this);
        
        ImageButton reorder = (ImageButton)mRoot.findViewById(R.id.ibtn_reorder);
        reorder.setOnTouchListener(this);
        
        ImageButton ibtnUp = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
        ibtnUp.setOnClickListener(this);
        
        ImageButton ibtnDown = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
        ibtnDown.setOnClickListener(this);
        
        list.setOnScrollListener(this);
	}
    
    /**
     * Runs on the UI thread after setList. It switches between the empty state and the list. An
     * empty list shows the empty area, hides the list and disables reorder, up and down, using the
     * disabled reorder image for the current orientation. Otherwise it enables reorder and hands
     * over to showData. Any exception is printed and the views are left as they were.
     */
    public void getData() {
		try {
			ImageButton reorderImgBtn;
			LinearLayout emptyLL = (LinearLayout)mRoot.findViewById(R.id.ll_empty_area);
			reorderImgBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_reorder);
			
	        if(arr == null || arr.size() == 0) { 
	        	if(TCApp.isOrientationLandscape()) 
	        		reorderImgBtn.setImageResource(R.drawable.sysui_button_reorder_disabled);
	        	else 
	        		reorderImgBtn.setImageResource(R.drawable.sysui_button_reorder_disabled_r_p);
	        	reorderImgBtn.setEnabled(false);
	        	
	        	emptyLL.setVisibility(View.VISIBLE);	        	
	        	
	        	list.setVisibility(View.GONE);
	        	
	        	ImageButton ibtnUp = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
	            ImageButton ibtnDown = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
	            ibtnUp.setEnabled(false);
	            ibtnDown.setEnabled(false);
	        } else {
	        	if(TCApp.isOrientationLandscape()) 
	        		reorderImgBtn.setImageResource(R.drawable.sysui_button_reorder_normal);
	        	else 
	        		reorderImgBtn.setImageResource(R.drawable.sysui_button_reorder_normal_r_p);
	        	reorderImgBtn.setEnabled(true);
	        	emptyLL.setVisibility(View.GONE);
	        	
	        	list.setVisibility(View.VISIBLE);
	        	
	        	showData();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void showData() {
    	log.print("BrowserViewJukeboxActivity::showData() itemPos = " + itemPos);
    	
    	// When isConfigurationChanged is set, the existing adapter is reused; otherwise a new one
    	// wraps arr and passes this page along for row touches.
    	if(isConfigurationChanged == false) { 
	        adapter = new AdapterJukebox(
	        		getActivity(), R.layout.j_overlay_in_one_line_list_row, arr, this);
    	} 
        list.setDivider(null);
        list.setAdapter(adapter);
        
        int nSize = arr != null ? arr.size() : 0;
        // The arrows are set up from the row count and the page size, so short lists can start
        // with the arrows in their idle state.
        ClassCommon.setScrollArrowInit(mRoot, nSize, itemMaxCnt, false);
        
        list.setSelection(itemPos);
    }
    
    /**
     * The first switch only swaps pressed and normal images for the back and reorder buttons. The
     * second switch performs the actions on release. It returns true to consume the event, and
     * false only if an exception occurred.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
   			
    	try {
    		if(isConfigurationChanged == true) return true;
    		
			switch(v.getId()) {
			case R.id.ibtn_go_back:				
				ImageButton ibtnGoBack = (ImageButton)v;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtnGoBack.setImageResource(R.drawable.button_go_back_press);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtnGoBack.setImageResource(R.drawable.button_go_back_normal);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					ibtnGoBack.setImageResource(R.drawable.button_go_back_normal);
					// The same release then also reaches the second switch, which beeps and opens
					// the jukebox control page after quit().
					quit();
				}
				break;
			case R.id.ibtn_reorder:
				ImageButton ibtnReorder = (ImageButton)v;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(TCApp.isOrientationLandscape()) 
						ibtnReorder.setImageResource(R.drawable.button_reorder_press);
					else 
						ibtnReorder.setImageResource(R.drawable.sysui_button_reorder_press_r_p);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if(TCApp.isOrientationLandscape()) 
						ibtnReorder.setImageResource(R.drawable.button_reorder_normal);
					else 
						ibtnReorder.setImageResource(R.drawable.sysui_button_reorder_normal_r_p);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					if(TCApp.isOrientationLandscape()) 
						ibtnReorder.setImageResource(R.drawable.button_reorder_normal);
					else 
						ibtnReorder.setImageResource(R.drawable.sysui_button_reorder_normal_r_p);
				}
				break;
			}
			
   			switch(v.getId()) {
			// Press beeps and starts timer 4 with 3000. On release, the menu page opens only if
			// timer 4 is still alive, and the timer is killed then; otherwise the release does
			// nothing here.
			case R.id.ibtn_menu:
 				if(event.getAction() == MotionEvent.ACTION_DOWN) {
 					pMain.playBeep();
					pMain.timer.setTimer(3000, 4, true);
				}
				
				if(event.getAction() != MotionEvent.ACTION_UP) break; 
				
				if(pMain.timer.isAlive(4)) {
					pMain.timer.killTimer(4, true);
					pMain.ShowMenuBrowserPage(false, 0);
				}
 				break;
			case R.id.ibtn_go_back:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					pMain.ShowConJukeboxPage();
				}
				break;
			case R.id.img_btn_ctrl_jukebox:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					pMain.ShowConJukeboxPage();
				}
				break;
			case R.id.img_btn_ctrl_shortcuts:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					pMain.ShowConShortcutsPage();
				}
				break;
			case R.id.img_btn_ctrl_more:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					pMain.ShowConPlayMorePage();
				}
				break;
			case R.id.img_btn_ctrl_shuffle:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					pMain.ShowConShufflePage();
				}
				break;
			case R.id.ibtn_reorder:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					// The waiting indicator is shown before the edit page opens.
					pMain.ShowWaiting();
					pMain.ShowEditJukeboxPage();
				}
				break;			
			default:
				break;
			}
		} catch(Exception e) {
			return false;
		}
   	return true; 
    }

    /**
     * Row touches forwarded with the row position; a release on a row background starts playback
     * of that position.
     */
    public void onTouch(View v, MotionEvent event, int pos) {
		int vId = v.getId();
		if(vId == R.id.iv_bg || vId == R.id.ll_bg) {
			if(event.getAction() == MotionEvent.ACTION_UP) { 
				Thread_Play(pos);
			}
		}
	}
    
    @Override
    public void onClick(View v) {
    	switch(v.getId()) {
		case R.id.ibtn_up:
			if(itemPos == 0) return;
			list.setSelectionFromTop(--itemPos, 0);
			break;
		case R.id.ibtn_down:
			// For example, with 10 rows and itemMaxCnt 3, itemPos stops at 7, so the last page
			// shows rows 7 to 9.
			if(itemPos >= (list.getCount() - itemMaxCnt))  return;
			list.setSelectionFromTop(++itemPos, 0);
			break;
		default:
			break;
		}
    }
    
    @Override
	public void setThisButton(boolean enable) {
	}
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(isConfigurationChanged == true) return;
		// The position is recorded and the arrows updated before addItem decides whether to fetch
		// more.
		this.itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, firstVisibleItem, totalItemCount, itemMaxCnt);
		
		addItem(view, firstVisibleItem, totalItemCount);
	}	

    private void setListLayout() {
    	// Drops any pending retry so that repeated calls never queue more than one.
    	mListLayoutHandler.removeMessages(0);    
    	
    	int nHeight = list.getHeight();
    	if(nHeight > 0) {
    		// shrink the list so its height divides evenly into itemMaxCnt rows
    		ViewGroup.LayoutParams listParams = list.getLayoutParams();
    		// Example: height 500 and itemMaxCnt 3 give 500 % 3 = 2, so the list becomes 498
    		// pixels, enough for three rows of 166.
    		listParams.height = nHeight - (nHeight % itemMaxCnt);
    		list.setLayoutParams(listParams);
    		list.requestLayout();
    		m_nFocusOutCnt = 0;
    	} else {
    		// The counter is tested before it is raised, so a zero height gets four retries 500 ms
    		// apart and then gives up. A successful resize resets the counter.
    		if(m_nFocusOutCnt > 3) return;
    		
    		m_nFocusOutCnt++;
    		
    		mListLayoutHandler.sendEmptyMessageDelayed(0, 500);
    	}
    }
    
    private int nGetListCount;
    /**
     * Runs on the worker. It moves the device to the jukebox menu, fetches the first batch into
     * arr with ids 0 to n-1, posts getData to the UI thread and stores the raw list in
     * pMain.m_jukeboxitemList.
     */
    private void setList() {
    	log.print("OBrowserViewJukeboxActivity::SetList()------------------------------------------");
        
    	pMain.m_msComm.GoTop();
    	pMain.m_msComm.GoIn(9, 0,"");
		
		IIPODData.MS_ITEM_LIST jukeList = new IIPODData.MS_ITEM_LIST();
		
		// One device name gets a batch size of 100; every other device gets 200. addItem reuses
		// this size for later pages.
		if(pMain.dockInfo.strIPodName.equals("MB029KH")) {
			nGetListCount = 100;
		} else {
			nGetListCount = 200;
		}
		
		// Tries up to three times and stops early if the busy flag has been set to stopped in the
		// meantime. If all three tries fail, the loop ends and whatever jukeList holds is used.
		for(int i=0; i<3; i++) {
			if(pMain.m_msComm.GetItemList(0, nGetListCount, jukeList)) break; 
			
			log.print("GetItemList(0, 200, jukeList) - false"); 
			
			if(bIsTCPCmdThreadStop) return;
		}
    	
		int nSize = jukeList.aItem.size();
		// The total taken from the first reply decides in addItem whether more pages remain.
		nTotalNum = jukeList.dwTotalNum;
		log.print(String.format("selected ItemNum = %d, total item = %d", nSize, nTotalNum));
		for(int i=0; i<nSize; i++) {
			ClassJukeboxItemInfo item = new ClassJukeboxItemInfo();
			item.setId(i);
			item.setName(jukeList.aItem.get(i));
			arr.add(item);
			
			log.print(String.format("%d.[%s]", item.getId(), item.getName()));
		}
		
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				getData();		
			}			
		});
		
		pMain.m_jukeboxitemList = jukeList;
	}
    
    /**
     * add more item when scroll up/down
     * 
     * @param view
     * @param firstVisibleItem
     * @param totalItemCount
     */
    private void addItem(AbsListView view, int firstVisibleItem, int totalItemCount) {
    	// Loads the next page only when more items remain, the user scrolled down, and the first
    	// visible row is within one page of the end. Example: 200 rows and 3 visible rows trigger
    	// the load at index 197 or later. The next batch then starts at the last row's id + 1 =
    	// 200.
    	if(nTotalNum <= totalItemCount) return;
    	
    	int nUpDown = 0; // 1 - down, -1 - up
    	if(this.firstVisibleItem > firstVisibleItem) {
    		nUpDown = -1;
    	} else if(this.firstVisibleItem < firstVisibleItem) {
    		nUpDown = 1;
    	}
    	
    	// Stored before the early returns, so the next call always compares against the latest
    	// position.
    	this.firstVisibleItem = firstVisibleItem;
    	
    	log.print(String.format("addItem() - Up/Down = %d", nUpDown));
    	if(nUpDown != 1) return;
    	
    	// Same resource as itemMaxCnt, read again through the application context.
    	int nVisibleCount = Integer.valueOf(mApp.getString(R.string.overlay_max_cnt));
    	if(firstVisibleItem < view.getAdapter().getCount() - nVisibleCount) return;
    	
    	int nFirstIndex = view.getAdapter().getCount()-1;
    	nFirstIndex = ((ClassJukeboxItemInfo) view.getAdapter().getItem(nFirstIndex)).getId() + 1;
    	final int nListCnt = nGetListCount;
    	
    	log.print(String.format("nFirstIndex = %d, nListCnt = %d", nFirstIndex, nListCnt)); 
    	
    	// Only one device command at a time; the fetch runs on the worker and rows are added on
    	// the UI thread.
    	if(isThreadAlive()) return;
    	bIsTCPCmdThreadStop = false;
    	final int nStartIndex = nFirstIndex;
    	final AdapterJukebox jukeAdapter = (AdapterJukebox) view.getAdapter();
    	pMain.setThreadRunnable(new Runnable() {
    		public void run() {
    	final IIPODData.MS_ITEM_LIST jukeList = new IIPODData.MS_ITEM_LIST();
    	// Up to three attempts. A failed fetch still falls through and appends whatever jukeList
    	// holds.
    	for(int i=0; i<3; i++) {
			if(pMain.m_msComm.GetItemList(nStartIndex, nListCnt, jukeList)) break; 
			
			log.print("GetItemList(0, 200, jukeList) - false");
		}
 
		final int nSize = jukeList.aItem.size();
		log.print(String.format("selected ItemNum = %d, total item = %d", nSize, jukeList.dwTotalNum));
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
		for(int i=0; i<nSize; i++) {
			ClassJukeboxItemInfo item = new ClassJukeboxItemInfo();
			// Ids continue from nStartIndex, so the next page can start after the last row's id.
			item.setId(nStartIndex + i);
			item.setName(jukeList.aItem.get(i));
			jukeAdapter.add(item);
			
			log.print(String.format("%d.[%s]", item.getId(), item.getName()));
		}
				// Set back to idle only after the rows are in the adapter, so the next page cannot
				// be requested before this one is shown.
				bIsTCPCmdThreadStop = true;
			}
		});
    		}
    	});
    }
    
    /**
     * Shows the waiting indicator, runs setList on the worker, then hides the indicator and marks
     * the flag idle. This also happens when setList returns early after failed tries.
     */
    private void startThread_SetList() {
    	ThreadStop();
    	
		bIsTCPCmdThreadStop = false;

		pMain.ShowWaiting();

		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				BrowserViewJukebox.this.setList();

				pMain.HideWaiting();

				bIsTCPCmdThreadStop = true;
			}			
		});
	}
    
    public boolean isThreadAlive() {
		return !bIsTCPCmdThreadStop;
	}
    
    /**
     * Ignored while another command is running. It asks the device to play index nNo, with 8000 as
     * the second argument. The now playing page opens only on success, and the waiting indicator
     * is hidden either way.
     */
    private void Thread_Play(final int nNo) {
		if(isThreadAlive()) {
			log.print("this.isThreadAlive() == true then return!!");
			return;
		}
		
		bIsTCPCmdThreadStop = false;
		
		pMain.ShowWaiting();
		
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				pMain.playBeep();
				
				if(pMain.m_msComm.Play(nNo, 8000)) {
					log.print("Play(nNo) success");
					
					pMain.ShowNowPlayingPage();
				}				
				pMain.HideWaiting();
				
				bIsTCPCmdThreadStop = true;
			}
		});
	}
    
    private void ThreadStop() {
		
	}
}
