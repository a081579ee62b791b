/*
 * Shows an editable jukebox list. On creation it backs up the menu state, moves the device link to
 * the jukebox and copies the items already held in pMain.m_jukeboxitemList into arr, then builds
 * the reorder-list adapter over arr. Dragging a row moves it on screen first, asks the device to
 * move it on a worker thread, and undoes the screen move on the UI thread if the device call
 * fails. Scrolling down near the end of the loaded rows fetches the next page from the device and
 * appends it. bIsChangedData is set only by a move or delete the device accepted, and decides
 * whether going back opens the jukebox view page.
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
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.ipod.adapter.AdapterBrowserEditJukebox;
import com.bratevo.tcandroid.module.ipod.adapter.AdapterJukebox;
import com.bratevo.tcandroid.module.ipod.data.ClassJukeboxItemInfo;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData;

import java.util.ArrayList;

public class BrowserEditJukebox extends iPodBase 
	implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener,
		CustomReorderListView.KeyDownGrabberListener, CustomReorderListView.DropListener
{
	public TextView 					deviceName 		= null;
	public TextView						subTitle1 		= null;
	public TextView						subTitle2 		= null;
	private AdapterBrowserEditJukebox	adapter    		= null;	
	/**
	 * Backing rows for the adapter: created in onCreateView, filled by setList and emptied in
	 * onDestroyView.
	 */
	private ArrayList<ClassJukeboxItemInfo> arr			= null;
	/**
	 * Index of the first whole visible row. onScroll sets it and the up/down buttons step it; it
	 * stays -1 until the first scroll callback.
	 */
	private int							itemPos  		= -1;
	/**
	 * Rows per page: set in init and used for the arrow state, the down-button limit and the
	 * rounding of the list height.
	 */
	private int							itemMaxCnt  	= -1;	
	public CustomReorderListView		list    		= null;
	public boolean						isConfigurationChanged = false;
	private View						mRoot			= null;
	/**
	 * Counts setListLayout retries while the list has no height yet, and goes back to 0 once a
	 * height is applied.
	 */
	protected int 						m_nFocusOutCnt = 0;

	public static final int LIST_ITEM_CNT_P = 5;
	public static final int LIST_ITEM_CNT = 3;
	
	/**
	 * First visible position from the previous addItem call, compared with the new one to tell
	 * scroll direction. It starts at 0.
	 */
	private int firstVisibleItem;
	/**
	 * Page size for device fetches in addItem, chosen in setList.
	 */
	private int nGetListCount;
	/**
	 * Total item count the device reports. addItem stops fetching once the adapter holds this many
	 * rows, and removeItem lowers it after each accepted delete.
	 */
	private int nTotalNum = 0;
	
	public  iPodMainModule				pMain			= null;
	private boolean bIsChangedData = false;
	
	/**
	 * Runs both at creation and on a configuration change, so each re-inflate loads the layout for
	 * the current orientation and init re-binds the text fields. The list field is only re-bound
	 * later, in showData.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup resource)
	{
		resource.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.ipod_module_ctrl_jukebox_edit, resource);
		init();
	}
	
	public BrowserEditJukebox(iPodMainModule pMain) {
		super();
		this.pMain = pMain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The fragment's returned view. getView() later returns this same FrameLayout, so
		// onConfigurationChanged re-inflates into it.
		FrameLayout mResource = new FrameLayout(getActivity());
		
		// consume all touches on the container
		mResource.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, mResource);
		
		// arr must exist before setList runs, because setList adds the rows and then builds the
		// adapter over arr through getData.
		arr    = new ArrayList<ClassJukeboxItemInfo>();
		arr.clear();
		
		// Called before setList's GoTop/GoIn navigation; the menu-button path calls recoverMenu
		// before it opens the menu browser page.
		pMain.m_msComm.backupMenu();
		
		setList();
		
		return mResource;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// arr keeps its rows across the re-inflate, so showData, posted to the UI thread, only
		// builds a new adapter and binds the new list view, with no device fetch.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		pMain.SetUiRunnable(new Runnable() {
			
			@Override
			public void run() {
				showData();		
			}
		});
	}
		
	@Override
	public void updateView() {}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		pMain.nGotoNowPlayCnt = 0;
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A later onCreateView makes a new arr and fills it again through setList.
		arr.clear();
	}
	
	/**
	 * Init controls, texts and listeners
	 */
	private void init(){
		/*
		 * Init controls id 
		 */
		deviceName = (TextView)mRoot.findViewById(R.id.tv_device_name);
		
		ImageView jkbx = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		jkbx.setImageResource(R.drawable.icon_jukebox);
		
		subTitle1 = (TextView)mRoot.findViewById(R.id.overlay_sub_title1);
		subTitle2 = (TextView)mRoot.findViewById(R.id.overlay_sub_title2);		
		// Every inflate uses LIST_ITEM_CNT_P (5) rows per page, in either orientation.
		itemMaxCnt = LIST_ITEM_CNT_P;
		
		setText();
		
		registerEvent();	
				
		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		subTitle1.setText("Edit Jukebox");
		subTitle2.setText("Drag to reposition. ");
		
		// Runs only after every view is bound and the title texts are set.
		pMain.HideWaiting();
	}

	/**
	 * Set text properties, such as font, size etc.
	 */
	private void setText() {
		deviceName.setTypeface(mFontNormal);
		deviceName.setTextColor(getResources().getColor(R.color.j_default));
		deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.j_menu_title))));
		
		subTitle1 = (TextView)mRoot.findViewById(R.id.overlay_sub_title1);
		subTitle1.setTypeface(mFontNormal);
		subTitle1.setTextColor(getResources().getColor(R.color.j_white));
		subTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.j_menu_sub_title))));
		
		subTitle2 = (TextView)mRoot.findViewById(R.id.overlay_sub_title2);
		subTitle2.setTypeface(mFontNormal);
		subTitle2.setTextColor(getResources().getColor(R.color.yellow));
		subTitle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,
				Float.valueOf(getString(R.string.j_psx_jukebox_item))));
	}
	
	/**
	 * Register listener for controls
	 */
	public void registerEvent(){
		((ImageButton)mRoot.findViewById(R.id.ibtn_go_back)).setOnTouchListener(this);
		((ImageButton)mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton)mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
	}
		
	/**
	 * Runs showData inside a try so that an exception while building the list is printed, not
	 * thrown out of setList and onCreateView.
	 */
	public void getData(){
		try {
			showData();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void showData(){
		log.print("showData()");
		// Builds a new adapter on each call and looks up the list again, so after a re-inflate the
		// new list view gets the drop, key and scroll listeners again.
		adapter = new AdapterBrowserEditJukebox( getActivity(), R.layout.j_reorder_list_row, arr, this);
		list = (CustomReorderListView)mRoot.findViewById(R.id.list);
		list.setDropListener(this);
		list.setKeyDownGrabberListener(this);			
		list.setOnScrollListener(this);			
		list.setDivider(null);		
		
		list.setAdapter(adapter);		
		
		// The arrows start from the number of loaded rows compared with rows per page.
		int listCnt = (arr != null)? arr.size() : 0;
		ClassCommon.setScrollArrowInit(mRoot, listCnt, itemMaxCnt);
	}
	
	@Override
	public void onClick(View v) 
	{
		log.print("369 [BrowserEditJukeboxActivity:onClick] ID:" + v.getId());
		switch(v.getId())
		{
			case R.id.ibtn_up:
				// itemPos is the first row shown whole, kept current by onScroll. Down stops once the
				// last page is shown, e.g. 12 items with 5 rows allow at most position 7.
				if( itemPos ==  0 ) {
					break;
				}
				itemPos -=1;
				list.setSelectionFromTop(itemPos, 0);
			break;
			
			case R.id.ibtn_down:
				if( itemPos >= list.getCount() - itemMaxCnt ) {
					break;
				}
				itemPos += 1;
				list.setSelectionFromTop	 (itemPos, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView v, int _itemPos, int visibleCnt, int totalCnt) 
	{
		log.print("397 [BrowserEditJukeboxActivity:onScroll] visibleItemCount:" + visibleCnt);
		// itemPos comes from ClassCommon.getFirstWholeItem, given the raw first visible position.
		// The arrow state is then refreshed from itemPos.
		itemPos = ClassCommon.getFirstWholeItem(v, _itemPos);
		ClassCommon.setScrollArrowStatus(mRoot, itemPos, totalCnt, itemMaxCnt);		

		// Called on every scroll callback. addItem itself drops any callback that is not a
		// downward move.
		addItem(v, _itemPos, totalCnt);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) 
	{
		log.print("404 [BrowserEditJukeboxActivity:onScrollStateChanged] scrollState:" + scrollState);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		log.print("282 [BrowserEditJukeboxActivity:onTouch] ID:" + v.getId() + " event:" + DBParser.EventName(event.getAction()) );
		
		try {
			// While a configuration change is flagged, every touch is consumed and nothing
			// happens. Otherwise the first switch swaps pressed/normal images and the second
			// switch runs the actions.
			if( isConfigurationChanged == true )
				return true;
			
			// control button
			switch( v.getId() )
			{
				case R.id.ibtn_go_back :
				{
					ImageButton btn = (ImageButton)v;
					
					if( event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btn.setImageResource(R.drawable.button_go_back_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						btn.setImageResource(R.drawable.button_go_back_normal);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP)
					{
						btn.setImageResource(R.drawable.button_go_back_normal);					
						// quit() runs before the second switch, so on release the beep and the
						// possible ShowViewJukeboxPage call run after quit.
						quit();	
					}				
				}					
				break;							
				
				case R.id.img_btn_ctrl_jukebox:
				{
					ImageButton btn = (ImageButton)v;
					
					if( event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btn.setImageResource(R.drawable.control_bar_jukebox_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP)
					{
						btn.setImageResource(R.drawable.control_bar_jukebox_normal);
					}
					else if( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						btn.setImageResource(R.drawable.control_bar_jukebox_normal);
					}
				}
				break;			
				
				case R.id.img_btn_ctrl_shuffle:
				{
					ImageButton btn = (ImageButton)v;
					
					if( event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btn.setImageResource(R.drawable.control_bar_shuffle_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP)
					{
						btn.setImageResource(R.drawable.control_bar_shuffle_normal);
					}
					else if( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						btn.setImageResource(R.drawable.control_bar_shuffle_normal);
					}
				}
				break;
				
				case R.id.img_btn_ctrl_shortcuts:
				{
					ImageButton btn = (ImageButton)v;
					
					if( event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btn.setImageResource(R.drawable.control_bar_shortcuts_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP)
					{
						btn.setImageResource(R.drawable.control_bar_shortcuts_normal);
					}
					else if( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						btn.setImageResource(R.drawable.control_bar_shortcuts_normal);
					}
				}
				break;
				case R.id.img_btn_ctrl_more:
				{
					ImageButton btn = (ImageButton)v;
					
					if( event.getAction() == MotionEvent.ACTION_DOWN)
					{
						btn.setImageResource(R.drawable.control_bar_more_press);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP)
					{
						btn.setImageResource(R.drawable.control_bar_more_normal);
					}
					else if( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						btn.setImageResource(R.drawable.control_bar_more_normal);
					}
				}
				break;
			}
			
			switch(v.getId())
			{
				case R.id.ibtn_go_back :
				{
					if( event.getAction() == MotionEvent.ACTION_UP)
					{	
						pMain.playBeep();
						if( bIsChangedData )
							pMain.ShowViewJukeboxPage();
					}					
				}					
				break;	
				// Holding menu starts timer 4 for 3000 ms. A release while that timer is still
				// alive kills it, restores the backed-up menu and opens the menu browser. A
				// release after it has expired does nothing here.
				case R.id.ibtn_menu:
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN)
					{
						pMain.playBeep();
						pMain.timer.setTimer(3000, 4, true);
					}
					else if( event.getAction() == MotionEvent.ACTION_UP)
					{	
						if( pMain.timer.isAlive(4) )
						{	
							pMain.timer.killTimer(4, true);
							
							pMain.m_msComm.recoverMenu();
							pMain.ShowMenuBrowserPage(false, 0);
						}						
					}				
				}					
				break;	
				
				
				case R.id.img_btn_ctrl_jukebox:
				{
					if( event.getAction() == MotionEvent.ACTION_UP)
					{	
						pMain.playBeep();
						pMain.ShowConJukeboxPage();
					}
				}
				break;			
				
				
				case R.id.img_btn_ctrl_shuffle:
				{
					if( event.getAction() == MotionEvent.ACTION_UP)
					{	
						pMain.playBeep();
						pMain.ShowConShufflePage();
					}
				}
				break;
				
				
				case R.id.img_btn_ctrl_shortcuts:
				{
					if( event.getAction() == MotionEvent.ACTION_UP)
					{	
						pMain.playBeep();
						pMain.ShowConShortcutsPage();
					}
				}
				break;
				
			
				case R.id.img_btn_ctrl_more:
				{
					if( event.getAction() == MotionEvent.ACTION_UP)
					{	
						pMain.playBeep();
						pMain.ShowConPlayMorePage();
					}
				}
				break;		
			}						
			
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	void RefreshStatus()
	{
	}

	@Override
	public void drop(final int from, final int to) 
	{
		// from and to are adapter positions. For example, from 2 to 5 removes the row at 2, which
		// shifts the rows after it up by one, and inserts it at 5. The revert takes the row now at
		// 5 and inserts it back at 2.
		if( from == to ) return;
		
		ClassJukeboxItemInfo item = adapter.getItem(from);
		adapter.remove(item);
		adapter.insert(item, to);				
				
		log.print("drop");
		// The device call runs through setThreadRunnable, while adapter changes happen on the UI
		// thread through SetUiRunnable.
		pMain.setThreadRunnable(new Runnable() 
		{			
			@Override
			public void run() {
				if( !moveItem(from, to) ){
					// revert the local move when the device rejects it
					pMain.SetUiRunnable(new Runnable() {						
						@Override
						public void run() {
							ClassJukeboxItemInfo item = adapter.getItem(to);
							adapter.remove(item);
							adapter.insert(item, from);				
									
							log.print("drop error");
						}
					});					
				}					
			}
		});			
	}
	
	/**
	 * Any message runs setListLayout again, so the handler serves as a delayed retry.
	 */
	Handler mListLayoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super	.handleMessage	(msg);
			setListLayout();
		}
	};
	
	/**
	 * Rounds the list height down to a multiple of itemMaxCnt, e.g. 523 px with 5 rows becomes
	 * 520, or 104 px per row. While the height is still 0, it retries every 500 ms. The counter
	 * goes 0 to 4, giving four retries, after which it stops. removeMessages(0) first drops any
	 * pending retry, so only one is ever queued.
	 */
	private void setListLayout()
	{
		mListLayoutHandler.removeMessages(0);
		int height = list.getHeight();
		
		if( height > 0 )
		{
			ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
		    layoutParams.height = height - (height % itemMaxCnt);
		    list.setLayoutParams	(layoutParams);
		    list.requestLayout	 ();
		    m_nFocusOutCnt = 0;
		}
		else
		{
			if( m_nFocusOutCnt > 3 )
			{
				
			}
			else
			{
				m_nFocusOutCnt++;			
				mListLayoutHandler.sendEmptyMessageDelayed	(0, 500);
			}
			
			return;
		}
	}
	
	public boolean moveItem(int from, int to)	
	{
		log.print(String.format("moveItem(%d, %d)", from, to) );
	
		pMain.playBeep();
		// A failed device call returns false and leaves bIsChangedData as it was; drop then undoes
		// the screen move. When drop calls this method, the beep plays on the worker thread.
		if( !pMain.m_msComm.moveJukebox(from, 1, to) )
		{
			log.print("moveJukebox failed");
			return false;
		}
		
		bIsChangedData = true;
		
		return true;
	}
	
	public boolean removeItem(int index)
	{
		log.print(String.format("removeItem(%d)", index) );
		pMain.playBeep();
		// On success it lowers nTotalNum, so addItem's stop check matches the shorter list.
		if( !pMain.m_msComm.deleteJukebox(index) )
		{
			log.print("deleteJukebox failed");
			return false;
		}
		
		nTotalNum--;
		bIsChangedData = true;
		
		return true;
	}
	
	@Override
	public void keyDownGrabber(int _itemPos) {
		
	}

	@Override
	public void setTitle(int nTotal) {
		
	}

	@Override
	public void setThisButton(boolean bEnable) {
	}
	


	
	private void setList()
	{
		log.print("OBrowserEditJukeboxActivity::SetList()------------------------------------------");
		
		// The rows come from pMain.m_jukeboxitemList, read after this navigation; setList makes no
		// GetItemList call. Ids are 0-based positions.
		pMain.m_msComm.GoTop();
		pMain.m_msComm.GoIn(9, 0, "");

		IIPODData.MS_ITEM_LIST jukeList = pMain.m_jukeboxitemList;		
		
		// One exact device name gets pages of 100 items; every other name gets 200.
		if( pMain.dockInfo.strIPodName.equals("MB029KH") )
		{
			nGetListCount = 100;	
		}
		else
		{
			nGetListCount = 200;
		}
		int nListCnt = jukeList.aItem.size();
		nTotalNum = jukeList.dwTotalNum;
		
		log.print( String.format("selected ItemNum = %d, total item = %d", nListCnt, nTotalNum) );
		
		for( int i = 0; i < nListCnt; i++ )
		{
			ClassJukeboxItemInfo Item = new ClassJukeboxItemInfo();
			Item.setId	 (i);
			Item.setName(jukeList.aItem.get(i));
			arr.add(Item);
			
			log.print( String.format("%d.[%s]", Item.getId(), Item.getName()) );
		}

		getData();
	}	
	
	private void addItem(AbsListView v, int _itemPos, int totalCnt)
	{
		// Nothing more to fetch once the adapter holds at least the device total.
		if( nTotalNum <= totalCnt )
			return;
		
		int nUpDown = 0;
		if( firstVisibleItem > _itemPos ) 
		{
		    nUpDown = -1;//up
		}
		else if( firstVisibleItem < _itemPos ) 
		{
			nUpDown = 1;//down
		}
		else if( firstVisibleItem == _itemPos ) 
		{
		    nUpDown = 0;
		}
			   
		// Updated before the direction check returns, so the next call compares against the newest
		// position.
		firstVisibleItem = _itemPos;
		log.print( String.format("addItem() - Up/Down = %d", nUpDown) );
		
		if( nUpDown != 1 ) {
			return;
		}
		
		// Fetches only when the first visible row is within nCnt rows of the end. For example,
		// with 200 rows loaded and a resource value of 5, it loads once _itemPos reaches 195.
		int nCnt = Integer.valueOf(mApp.getString(R.string.overlay_max_cnt));
		
		if( _itemPos < v.getAdapter().getCount() - nCnt )
		{
			return;
		}			
				
		// The next page starts after the last loaded row, e.g. 200 loaded rows request from 200.
		int nFirstIndex = v.getAdapter().getCount();
		
		int nListCnt = nGetListCount;
		log.print( String.format("nFirstIndex = %d, nListCnt = %d", nFirstIndex, nListCnt) );	
		
		IIPODData.MS_ITEM_LIST jukeList = new IIPODData.MS_ITEM_LIST();
		// Up to three attempts, stopping at the first success. After three failures the loop ends
		// and whatever jukeList holds is appended.
		for(int i=0;i< 3; i++)
		{
			if( pMain.m_msComm.GetItemList(nFirstIndex, nListCnt, jukeList) )
				break;
			else
				log.print("GetItemList(0, 200, jukeList) - false");
		}
				
		int nRealCnt = jukeList.aItem.size();
		log.print( String.format("selected ItemNum = %d, total item = %d", nRealCnt, jukeList.dwTotalNum) );
		
		for( int i = 0; i < nRealCnt; i++ )
		{
			ClassJukeboxItemInfo Item = new ClassJukeboxItemInfo();
			// Ids carry on from nFirstIndex so they match absolute positions, e.g. 200, 201 and so
			// on for the second page of 200.
			Item.setId	 (nFirstIndex + i);
			Item.setName(jukeList.aItem.get(i));		
			
			((AdapterJukebox)v.getAdapter()).add(Item);
			
			log.print( String.format("%d.[%s]", Item.getId(), Item.getName()) );
		}
	}
	
	@Override
	public void setArtwork(byte[] artwork) {
		
	}

}
