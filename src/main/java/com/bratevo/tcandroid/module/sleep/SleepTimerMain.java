/*
 * Shows the sleep timers of one room as a scrollable list and keeps their remaining times current
 * by polling over mCore. onCreateView inflates the layout and queues CMD_SLEEPTIMER_ASYNC_LOAD;
 * handleWorkThread then fetches the timer table (command 4301) and the remaining times (4304 or
 * 4305), builds ClassSleepTimerInfo rows, and posts MSG_SHOW_SLEEPTIMER to handleUIMessage. That
 * message fills the list and starts a self-rescheduling CMD_SLEEPTIMER_REFRESH loop, which
 * re-polls on every fifth tick and posts MSG_UPDATE_SLEEPTIMER. Every exchange writes its reply
 * into the one shared m_pRecvBSData buffer, so each reply must be parsed before the next send.
 * m_pSleepTimerTable and m_SleepTimerRcStatusInfo carry parsed state between the work handler and
 * the list building.
 */
package com.bratevo.tcandroid.module.sleep;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.sleep.adapter.AdapterSleepTimer;
import com.bratevo.tcandroid.module.sleep.data.ClassSleepTimerInfo;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;

/**
 * Fragment that handles its own back button, page-up and page-down buttons and list scrolling, and
 * exchanges data with mCore through SendToBS.
 */
public class SleepTimerMain extends EventFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Commands for handleWorkThread. ASYNC_LOAD does the first full fetch, and REFRESH is the
	 * periodic poll that re-queues itself.
	 */
	public static final int CMD_SLEEPTIMER_ASYNC_LOAD = 200;
	public static final int CMD_SLEEPTIMER_REFRESH = 201;

	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;

	private ArrayList<ClassSleepTimerInfo> arrInfo = null;
	private AdapterSleepTimer adapter = null;
    private View mRoot;
	/**
	 * Index of the first list row shown whole, kept by onScroll and stepped by the up and down
	 * buttons. It stays -1 until the first scroll callback.
	 */
	private int itemPos = -1;
	/**
	 * Rows per page, read from a string resource in init. It stays -1 until init runs.
	 */
	private int itemMaxCnt = -1;
	public boolean isConfigurationChangedScroll = false;
	public int listPosition = 0;
	public boolean m_bRotation = false;
	final int MAX_NAME_LENGTH = 256;
	private static final int MSG_SLEEP_INDEX_START = 1000;
	final int MANAGER_CHECK_TICK = 1000;
	/**
	 * Reply buffer that SendToBS fills on every call. The reply is read from here after each send,
	 * and the next send overwrites it.
	 */
	ITCData.Recv_Bs_Data m_pRecvBSData = null;
	/**
	 * Parsed timer table. Its count dwNumOfSleepMacro bounds every loop over arrpSleepTimerObj,
	 * nRemainTime and nPrevRemainTime.
	 */
	ITCData.Sleep_Timer_Table m_pSleepTimerTable = null;
	ITCData.Sleep_Timer_Rc_Status_Info m_SleepTimerRcStatusInfo = null;
	/**
	 * Latest built row list. getData hands this same object to arrInfo, and the refresh path posts
	 * it to the UI.
	 */
	ArrayList<ClassSleepTimerInfo> m_arr = null;
	/**
	 * Set by getArrSleepTimerInfo when any remaining time changed or the list was empty. Cleared
	 * by updateData after the adapter takes the new rows.
	 */
	public boolean m_bUpdate = false;
	/**
	 * Counts refresh ticks. A value above 4 triggers a poll, so a poll happens on every fifth
	 * tick.
	 */
	public int m_iRefreshCount = 0;
	/**
	 * While this is true, each refresh tick resets the count to zero, so no poll or list update
	 * happens.
	 */
	public boolean m_bListHolding = false;
	public int m_nHoldingIndex = -1;
	public SleepTimerModule mSleepTimerModule;
	
	/**
	 * UI message codes. Show follows the first load, and Update carries a refreshed row list in
	 * msg.obj.
	 */
	public static final int MSG_SHOW_SLEEPTIMER = 1000;
	public static final int MSG_UPDATE_SLEEPTIMER = 1001;
	public SleepTimerMain(SleepTimerModule module) {
		mSleepTimerModule = module;
	}
	
	/**
	 * Runs the UI side of the cycle. Show hides the waiting indicator, binds the list and only
	 * then starts the refresh loop. Update passes the posted list to updateData.
	 */
	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_SLEEPTIMER:
			HideWaiting();
			showData();
			setThreadEvent(CMD_SLEEPTIMER_REFRESH);
			break;
			
		case MSG_UPDATE_SLEEPTIMER:
			updateData(( ArrayList<ClassSleepTimerInfo> ) msg.obj );
			break;
		}
	}
	
	@Override
	public void handleWorkThread(int command, Object obj) {
		switch(command) {
		case CMD_SLEEPTIMER_ASYNC_LOAD:
            try {
				// Waits on mCore before the first exchange. The result is not checked, so the
				// fetch proceeds either way.
				mCore.WaitSendToBS(1000);
			
				// The table fetch is called before i is tested, so it runs up to five times (i = 0
				// to 4) with four pauses between them. Each call makes up to three sends of its
				// own, so up to fifteen sends in all.
				for( int i = 0; !GetSleepTimerTable() && i <= 3; i ++ ) {
		            Thread.sleep(100);
				}

				// Polls the remaining times three times, pausing before each poll. When the table
				// count is 0, each poll returns false without sending.
				for( int i = 0; i <= 2; i ++ ) {	
					Thread.sleep(100);	
					GetRemainSleepTime();
				}
            }catch(Exception e){
            	e.printStackTrace();
            }
			// Runs even when the table fetch failed or threw, so the list is still shown, built
			// from whatever count the table holds.
			getData();
			SetUiTimer(MSG_SHOW_SLEEPTIMER, 0, null);
            break;
            
		case CMD_SLEEPTIMER_REFRESH:
			m_iRefreshCount ++;
			// Holding the list keeps the count at zero, which postpones any poll until holding
			// ends.
			if( m_bListHolding ) 
				m_iRefreshCount = 0;
			
			log.e("CMD_SLEEPTIMER_REFRESH m_iRefreshCount : "+m_iRefreshCount);
			// Example: ticks take the count to 1, 2, 3, 4, 5. At 5 it polls and resets, so one
			// poll happens per five ticks.
			if (m_iRefreshCount > 4) {
				m_iRefreshCount = 0;
				GetRemainSleepTime();
				getArrSleepTimerInfo();
				// Posts m_arr even when nothing changed. updateData checks m_bUpdate and ignores
				// an unchanged list.
				SetUiTimer(MSG_UPDATE_SLEEPTIMER, 0, m_arr);
			}
			// Re-queues itself with a delay of MANAGER_CHECK_TICK, which keeps the loop going.
			setThreadEvent(CMD_SLEEPTIMER_REFRESH, MANAGER_CHECK_TICK);	
			break;
		}
	}
	
	/**
	 * Builds the screen into container and restarts the whole load. It is used for the first
	 * creation and again after every configuration change.
	 */
	private View startFragment(LayoutInflater inflater, ViewGroup container) {
        ShowWaiting();
        // Clears any earlier layout so a re-inflate after rotation does not stack a second copy in
        // the container.
        container.removeAllViewsInLayout();
        
		mRoot = inflater.inflate(R.layout.sleeptimer_module_main, container);
		init();
		// Queues the first full fetch with a delay of 300. The waiting indicator stays up until
		// MSG_SHOW_SLEEPTIMER hides it.
		setThreadEvent(CMD_SLEEPTIMER_ASYNC_LOAD, 300);
        return mRoot;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);

    	// These buffers must exist before startFragment queues the load, because the work handler
    	// reads and writes them.
    	m_pRecvBSData = new ITCData.Recv_Bs_Data();
    	m_pSleepTimerTable = new ITCData.Sleep_Timer_Table();
    	m_SleepTimerRcStatusInfo = new ITCData.Sleep_Timer_Rc_Status_Info();
    	m_arr = new ArrayList<ClassSleepTimerInfo>();
    	
    	// container consumes all touches so they don't reach the views below
    	FrameLayout frameLayout = new FrameLayout(getActivity());
    	frameLayout.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			return true;
    		}
    	});
    	
    	startFragment(inflater, frameLayout);
        return frameLayout;
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	    // Inflate the layout again for the current orientation
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    // getView returns the FrameLayout that onCreateView returned, so the new layout goes into
	    // the same touch-absorbing container.
	    ViewGroup container = (ViewGroup)getView();
	    
	    // Rotation re-inflates the layout and also re-fetches the table and times from the start.
	    startFragment(inflater, container);
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		TCApp.getStatusBar().setPageInfo(null);		
	}
	
	@Override 
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// arrInfo is normally the same object as m_arr, because getData takes it from
		// getArrSleepTimerInfo.
		if (arrInfo != null)
			arrInfo.clear();
		
		arrInfo = null;
		// An empty m_arr makes the next getArrSleepTimerInfo rebuild the rows, because size 0
		// forces an update.
		m_arr.clear();
    }
    
	public void init() {
		// 10 is the same value SendToBS puts in nModuleFlag.
		mCore.m_nCurrModule = 10;

		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);

		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

		ImageView overlayIcon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		overlayIcon.setImageResource(R.drawable.icon_sleep_timer);

		Resources res = getResources();
		
		// The resource must hold an integer string. Any other text throws NumberFormatException
		// here.
		itemMaxCnt = Integer.valueOf(res.getString(R.string.overlay_max_cnt));
		
		registerEvent();
	
		overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(res.getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(res.getString(R.string.common_list_title_1))));

		mCore.StopNoti();
		overlayTitle.setText("Sleep");
		overlaySubTitle.setText("Select a Sleep Timer Option");
	}
	
	public void registerEvent() {
		ImageButton btnGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		btnGoBack.setImageResource(R.drawable.button_exit_normal);
		btnGoBack.setOnTouchListener(this);

		ImageButton btnUp = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		btnUp.setOnClickListener(this);

		ImageButton btnDown = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
		btnDown.setOnClickListener(this);

		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		listView.setOnScrollListener(this);
	}
	
	public void getData() {
		// setArrayData returns getArrSleepTimerInfo's list, so arrInfo shares the m_arr object.
		arrInfo = (ArrayList<ClassSleepTimerInfo>) setArrayData();
	}
	
	public Object setData() {
		return null;
	}

	public void showData() {
		log.print( "arrInfo : " + arrInfo.size() );
		adapter = new AdapterSleepTimer(mApp, 0, arrInfo, this);

		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setSelection(listPosition);
		isConfigurationChangedScroll = false;

		int cnt = (arrInfo != null)?arrInfo.size():0;
		// Sets up the page arrows from the row count and the page size.
		ClassCommon.setScrollArrowInit(mRoot, cnt, itemMaxCnt);
	}

	/**
	 * Returns true for every view it is attached to, so the back button consumes its whole
	 * gesture. The exit image swaps on press and release, quit runs on release, and osTouch adds
	 * the beep on press.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.ibtn_go_back) {
			ImageButton btnGoBack = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnGoBack.setImageResource(R.drawable.button_exit_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btnGoBack.setImageResource(R.drawable.button_exit_normal);
				quit();
			}
		}
		
		osTouch(v, event);
		
		return true;
	}

	@Override
	public void onClick(View v) {
		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		switch (v.getId()) {
		case R.id.ibtn_up:
			// itemPos follows the first row shown whole through onScroll. Up stops at the top row.
			if (itemPos != 0)
				listView.setSelectionFromTop(--itemPos, 0);
			break;

		case R.id.ibtn_down:
			// Example: with 10 rows and 4 per page, down moves until itemPos reaches 6, where the
			// last page starts.
			if (itemPos < (listView.getCount() - itemMaxCnt))
				listView.setSelectionFromTop(++itemPos, 0);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recomputes the first fully visible row, so the buttons always step from what is actually
		// on screen.
		itemPos = ClassCommon.getFirstWholeItem(view, firstVisibleItem);
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * UI-side apply of a refreshed list.
	 */
	public void updateData( ArrayList<ClassSleepTimerInfo> arrInfo ) {
		try{
			log.print("[updateData] Check for Update List");
						
			// Drops the posted list unless getArrSleepTimerInfo saw a change.
			if( !m_bUpdate ) {
				return;
			}	
			
			this.arrInfo = arrInfo;
	
			// Without an adapter, the rows are stored but m_bUpdate stays set, so a later update
			// applies them again.
			if (adapter != null) {
				log.print("[updateData] updateAdapterData List");
				adapter.updateAdapterData(this.arrInfo);
				adapter.notifyDataSetInvalidated();
				m_bUpdate = false;
			}	
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateView() {
	}

	public ArrayList<?> setArrayData() {
		return getArrSleepTimerInfo();
	}
    
    /**
     * Asks for the remaining time of every timer in the table and stores each value in nRemainTime
     * at its table index. Returns false on an empty table, a busy macro, two failed sends or any
     * exception. Both send paths call CloseBS when they finish or fail.
     */
    boolean GetRemainSleepTime()
    {    	
    	log.print("GetRemainSleepTime dwNumOfSleepMacro: "+m_pSleepTimerTable.dwNumOfSleepMacro);
		try {
			// A count of 0 means no table is loaded, so nothing is sent.
			if(0 == m_pSleepTimerTable.dwNumOfSleepMacro ) {
				return false;
			}
	
			else if(1 == m_pSleepTimerTable.dwNumOfSleepMacro ) {
				// Request for a single timer is 8 bytes: room ID, then the one timer ID.
				byte [] byData = new byte[8];
	    		System.arraycopy(DBParser.IntToByte(mCore.m_struSleepModuleData.nRoomID), 0, byData, 0, 4);
	    		byte []byTmp = DBParser.IntToByte(m_pSleepTimerTable.arrpSleepTimerObj[0].dwID);
	    		System.arraycopy(byTmp, 0, byData, 4, 4);
	    		
	    		// On failure it closes the link, pauses and retries once. A second failure closes
	    		// the link again and returns false.
	    		if(!SendToBS(4304, byData, byData.length)) {
					log.e("SLEEP_CMD_GET_REMAIN_TIME Fail!");
					mCore.CloseBS();
					Thread.sleep(100);
					
					if(!SendToBS(4304, byData, byData.length)) {
						log.e("SLEEP_CMD_GET_REMAIN_TIME Fail!");
						log.e("[GetRemainSleepTime] CloseBS()");
						mCore.CloseBS();
						return false;
					}
				}
	
				// Reads the first two reply bytes as the remaining time for table slot 0.
				System.arraycopy(m_pRecvBSData.byData, 0, byTmp, 0, 2);
				// Narrowing to byte wraps values above 127, for example 200 is stored as -56. That
				// value is still non-zero, so the row shows as on.
				m_SleepTimerRcStatusInfo.nRemainTime[0] = (byte) DBParser.ByteToInt(byTmp);
				log.print("nRemainTime 0: "+ m_SleepTimerRcStatusInfo.nRemainTime[0]);
			}
			else//Multi Macro
			{
				// Request for several timers: room ID, count, then one 4-byte ID per timer.
				// Example: 3 timers give 4 + 4 + 3 * 4 = 20 bytes, which is the length sent.
				byte [] byData = new byte[1024];
	    		System.arraycopy(DBParser.IntToByte(mCore.m_struSleepModuleData.nRoomID), 0, byData, 0, 4);
	    		int nDataPos = 4;
				byte []byTmp = DBParser.IntToByte(m_pSleepTimerTable.dwNumOfSleepMacro);
				System.arraycopy(byTmp, 0, byData, nDataPos, 4);
				nDataPos += 4;
				
				log.print("dwNumOfSleepMacro:"+m_pSleepTimerTable.dwNumOfSleepMacro);
				for(int i=0; i<m_pSleepTimerTable.dwNumOfSleepMacro; i++)
				{
					log.print("[GetRemainSleepTime] ["+i+"] ID:"+ m_pSleepTimerTable.arrpSleepTimerObj[i].dwID);
					byTmp = DBParser.IntToByte(m_pSleepTimerTable.arrpSleepTimerObj[i].dwID);
					System.arraycopy(byTmp, 0, byData, nDataPos, 4);
					nDataPos += 4;	
				}
				
				// Skips the poll, returning false, while mCore reports a macro already working.
				if(true == mCore.IsWorkMacro()){
					log.e("[GetRemainSleepTime]-Already Working Macro");
					return false;
				}

				if(!SendToBS(4305, byData, nDataPos)) {
					log.e("SLEEP_CMD_GET_MULTI_REAMIN_TIME Fail!");
					mCore.CloseBS();
					Thread.sleep(100);	
					if(!SendToBS(4305, byData, nDataPos)) {
						log.e("SLEEP_CMD_GET_MULTI_REAMIN_TIME Fail!");
						mCore.CloseBS();
						return false;
					}
				}

				// Reply layout: a 4-byte entry count, then per entry a 4-byte ID and a 2-byte
				// remaining time, 6 bytes each.
				nDataPos = 0;
				System.arraycopy(m_pRecvBSData.byData, nDataPos, byTmp, 0, 4);
				// The count is cut to a byte, so a count above 127 wraps negative and no entries
				// are read.
				int nTotal = (byte) DBParser.ByteToInt(byTmp);
				nDataPos += 4;
				for(int nIdx=0; nIdx<nTotal; nIdx++)
				{
					System.arraycopy(m_pRecvBSData.byData, nDataPos, byTmp, 0, 4);
					int nID = DBParser.ByteToInt(byTmp);
					nDataPos += 4;
					System.arraycopy(m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
					int nRemainTime = DBParser.ByteToInt(byTmp);
					nDataPos += 2;
					
					// Entries are matched by ID rather than reply order. An ID not in the table
					// gives 255, and the bounds check skips it unless nRemainTime has more than
					// 255 slots.
					int nRcIndex = GetSleepIndex(nID);
					if( nRcIndex < 0 || nRcIndex >= m_SleepTimerRcStatusInfo.nRemainTime.length ) {
						log.e("[GetRemainSleepTime] Unknown ID: "+ nID);
						continue;
					}
					m_SleepTimerRcStatusInfo.nRemainTime[nRcIndex] = (byte) nRemainTime;
					if( m_SleepTimerRcStatusInfo.nRemainTime[nRcIndex] > 0)
						log.print("[GetRemainSleepTime] nRemainTime["+nIdx+"] "+ m_SleepTimerRcStatusInfo.nRemainTime[nRcIndex]);
					
				}
			}
    		
			mCore.CloseBS();

			return true;
		} catch (Exception e) {
			log.e("GetRemainSleepTime Exception");
			e.printStackTrace();

			return false;
		}
    }
    
    /**
     * Linear search over the loaded table that returns the table index of nID, or 255 when no
     * entry matches.
     */
    int GetSleepIndex(int nID)
    {
    	for(int nIdx=0; nIdx<m_pSleepTimerTable.dwNumOfSleepMacro; nIdx++){
    		if(nID == m_pSleepTimerTable.arrpSleepTimerObj [nIdx].dwID)
    			return nIdx;
    	}   	
    	return 255;
    }
       
	/**
	 * Compares each current remaining time with the previous one and copies changed values
	 * forward. It rebuilds the row list only on a change or when the list is empty, and otherwise
	 * returns the same m_arr.
	 */
	public ArrayList<ClassSleepTimerInfo> getArrSleepTimerInfo() {
		m_bUpdate = false;
		try{
			for( int i = 0; i < m_pSleepTimerTable.dwNumOfSleepMacro; i++ ) {
				// check every rc whether data is changed
				if( m_SleepTimerRcStatusInfo.nRemainTime[i] != m_SleepTimerRcStatusInfo.nPrevRemainTime[i] ) {
					m_SleepTimerRcStatusInfo.nPrevRemainTime[i] = m_SleepTimerRcStatusInfo.nRemainTime[i];
					m_bUpdate = true;
				}
			}
			
			// An empty list always forces a build, which covers the first load and the list
			// cleared in onDestroyView.
			if( m_arr.size() == 0 )
				m_bUpdate = true;
			
			if( !m_bUpdate ) {
				log.print( " Not to need updating");
				return m_arr;
			}
			log.print( "UPDATE") ;
			m_arr = new ArrayList<ClassSleepTimerInfo>();
			for( int i = 0; i < m_pSleepTimerTable.dwNumOfSleepMacro; i++ ) {
				ClassSleepTimerInfo info = new ClassSleepTimerInfo();
				
				// A row's ID is its table index, not the device ID in dwID.
				info.setSleepTimerId(i);

				// Zero remaining time means off. Any other value marks the row on and attaches the
				// time. In both branches the row content ends up as the timer name.
				if( m_SleepTimerRcStatusInfo.nRemainTime[i] == 0 ) {
					log.print( "SleepTimer[" + i + "] OFF" );
					info.setSleepTimerOn( false );
					info.setSleepTimerContent( m_pSleepTimerTable.arrpSleepTimerObj[i].szName );
				} else {
					log.print( "SleepTimer[" + i + "] ON" );
					info.setSleepTimerOn( true );
					info.setSleepTimerContent( "Set a Sleep Timer" );
					info.setSleepTimerContent( m_pSleepTimerTable.arrpSleepTimerObj[i].szName );
					info.setSleepTime( m_SleepTimerRcStatusInfo.nRemainTime[i] );
				}
				
				m_arr.add(info);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return m_arr;
	}
	
	/**
	 * Requests the room's timer table and parses it into m_pSleepTimerTable. Returns true only
	 * when every entry parsed. A bad count, a bad name length or any exception sets the count to
	 * 0, which disables the polls and empties the list.
	 */
	boolean GetSleepTimerTable()
    {
        log.print("GetSleepTimerTable");
		try{
	    	byte [] byRoomID = DBParser.IntToByte(mCore.m_struSleepModuleData.nRoomID);
	    	// Up to three attempts with a pause after each of the first two failures. The link is
	    	// not closed between attempts.
	    	if(!SendToBS(4301, byRoomID, 4)) {
	    		Thread.sleep(100);
	    		if(!SendToBS(4301, byRoomID, 4)) {
		    		Thread.sleep(100);
		    		if(!SendToBS(4301, byRoomID, 4)) {
						log.e("GetSleepTimerTable Fail!");
						return false;
		    		}
	    		}
	    	}
	    	
	    	// A zero first byte is taken to mean no table. It returns before the old entries or
	    	// the count are touched.
	    	if(m_pRecvBSData.byData[0] == 0){
	    		log.e("No SleepTimer Table!");
	    		return false;
	    	}
	    	
	    	log.print("GetSleepTimerTable:" + m_pRecvBSData.byData[0]);
	    	// Drops the entries of the previous table before parsing the new one.
	    	for(int fi=0; fi<m_pSleepTimerTable.dwNumOfSleepMacro; fi++)
	    	{
	    		m_pSleepTimerTable.arrpSleepTimerObj[fi] = null;
	    	}
	    	
	    	// the request buffer is reused for parsing the reply
	    	byte[] byTmp = byRoomID;
	    	int nDataPos = 0;
	    	
	    	// Reads the 4-byte timer count. It must fit every per-timer array, so later loops
	    	// cannot index past them.
	    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 4);
	    	m_pSleepTimerTable.dwNumOfSleepMacro = DBParser.ByteToInt( byTmp );
	    	nDataPos = nDataPos + 4;
	    	if(m_pSleepTimerTable.dwNumOfSleepMacro < 0
	    			|| m_pSleepTimerTable.dwNumOfSleepMacro > m_pSleepTimerTable.arrpSleepTimerObj.length
	    			|| m_pSleepTimerTable.dwNumOfSleepMacro > m_SleepTimerRcStatusInfo.nRemainTime.length
	    			|| m_pSleepTimerTable.dwNumOfSleepMacro > m_SleepTimerRcStatusInfo.nPrevRemainTime.length)
	    	{
	    		log.e("Invalid SleepTimer count: " + m_pSleepTimerTable.dwNumOfSleepMacro);
	    		m_pSleepTimerTable.dwNumOfSleepMacro = 0;
	    		return false;
	    	}
	    	
	    	// Each entry holds a 4-byte ID, a 4-byte name length, the name bytes, then eight
	    	// 2-byte time fields (16 bytes).
	    	for(int nIdx=0; nIdx<m_pSleepTimerTable.dwNumOfSleepMacro; nIdx++)
	    	{
	    		int dwNameLen = 0;
	    		ITCData.Sleep_Timer_Obj pSleepTimerObj = new ITCData.Sleep_Timer_Obj();
	    		
	    		System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 4);
	        	pSleepTimerObj.dwID = DBParser.ByteToInt( byTmp );
	        	nDataPos = nDataPos + 4;
	        	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 4);
	        	pSleepTimerObj.dwNameLen = DBParser.ByteToInt( byTmp );
	        	nDataPos = nDataPos + 4;
		    	dwNameLen = pSleepTimerObj.dwNameLen;
		    	// The name must fit in the rest of the reply buffer, so a bad length fails before
		    	// any byte is copied.
		    	if(dwNameLen < 0 || dwNameLen > m_pRecvBSData.byData.length - nDataPos)
		    	{
		    		log.e("Invalid SleepTimer name length: " + dwNameLen);
		    		m_pSleepTimerTable.dwNumOfSleepMacro = 0;
		    		return false;
		    	}
		    	// Names longer than MAX_NAME_LENGTH keep only MAX_NAME_LENGTH - 1 bytes, for
		    	// example 300 becomes 255. A name of exactly 256 bytes stays at 256.
		    	if(dwNameLen > MAX_NAME_LENGTH)
		    	{
		    		pSleepTimerObj.dwNameLen = MAX_NAME_LENGTH-1;
		    	}
		    	
		    	byte [] tmp = new byte[1024];
		    	for(int i=0; i<pSleepTimerObj.dwNameLen; i++)
		    	{
		    		// Adding into a fresh zero-filled array is just a copy.
		    		tmp[i] += m_pRecvBSData.byData[nDataPos+i];
		    	}
		    	
		    	pSleepTimerObj.szName = new String(tmp, 0, pSleepTimerObj.dwNameLen);
		    	// Replaces the last character with a space, so 6 bytes reading "Lights" become
		    	// "Light ". A zero length makes substring throw, which the catch turns into a
		    	// failed fetch.
		    	pSleepTimerObj.szName = pSleepTimerObj.szName.substring(0, pSleepTimerObj.dwNameLen - 1) + " ";
		    	// Advances by the length as received, not the capped one, so the bytes cut from a
		    	// long name are stepped over.
		    	nDataPos = nDataPos + dwNameLen;
		    	
		    	// The time fields are not bounds-checked. A short reply makes arraycopy throw, and
		    	// the catch fails the fetch.
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wYear = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wMonth = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wDayOfWeek = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wDay = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wHour = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wMinute = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wSecond = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	System.arraycopy (m_pRecvBSData.byData, nDataPos, byTmp, 0, 2);
		    	pSleepTimerObj.struActTime.wMilliseconds = DBParser.ByteToInt( byTmp );
		    	nDataPos = nDataPos + 2;
		    	
	        	log.print("SleepTimeTable["+pSleepTimerObj.dwID+"] Name:"+ pSleepTimerObj.szName);
	    		m_pSleepTimerTable.arrpSleepTimerObj[nIdx] = pSleepTimerObj;
	    	}
	    	
		} catch(Exception e){
			log.e("GetSleepTimerTable Exception");
			e.printStackTrace();
			// A partly parsed table is discarded by zeroing the count.
			m_pSleepTimerTable.dwNumOfSleepMacro = 0;
			return false;
		}
		return true;
    }
    
    /**
     * Sends one command for module 10 and blocks until mCore returns, with an ack wait of 3000.
     * The reply is written into m_pRecvBSData, and success means the reply command equals 4303.
     */
    boolean SendToBS(int nCmd, byte[] pByData, int nDataLen)
    {
    	log.print("SendToBS");
		ITCData.Send_Bs_Data pSendBSData = new ITCData.Send_Bs_Data();
		pSendBSData.nModuleFlag = 10;
		pSendBSData.nCmd = nCmd;
		if(null != pByData)
		{
			// Copies only nDataLen bytes, so callers pass the used length, for example nDataPos
			// for the multi-timer request.
			System.arraycopy(pByData, 0, pSendBSData.byData, 0, nDataLen);
		}
		pSendBSData.nDataLen = nDataLen;
		pSendBSData.nPort = 0;
		pSendBSData.bWaitAck = true;
		pSendBSData.nWaitTime = 3000;
		
		mCore.SendToBSByModule(pSendBSData, m_pRecvBSData);
		return (m_pRecvBSData.nCmd == 4303);
	}

	/**
	 * Empty override, so this fragment does nothing with dispatched touch events.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
	
	/**
	 * Plays the haptic beep when the back button is pressed down. It always returns true.
	 */
	public boolean osTouch( View v, MotionEvent event) {
		if(v.getId() == R.id.ibtn_go_back) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
		}
		
		return true;
	}
	
}
