/*
 * Shows a popup list of sleep durations and sends the chosen one for a single sleep timer. osTouch
 * takes a touch and a row index. A down followed by an up stores that index and posts a background
 * task through SleepTimerMain that builds and sends the request, and the popup then closes at
 * once. On success, a further UI task raises a notification naming the chosen time; if the send
 * fails, mCore.CloseBS() is called instead. A one-second scheduled task started in onResume closes
 * the popup after sixty counted ticks, and onPause and onDestroyView cancel it.
 */
package com.bratevo.tcandroid.module.sleep;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.sleep.adapter.AdapterSleepTimerSelectTime;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
public class SleepTimerSelectTime extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {	
	public TextView	overlayTitle	= null;
	public TextView	overlaySubTitle	= null;
	/**
	 * Rows shown by the adapter; taken from arrTime unless a configuration change keeps the
	 * earlier list.
	 */
	private ArrayList<Integer>				arrInfo		= null;
	private AdapterSleepTimerSelectTime		adapter		= null;
	/**
	 * First visible row, kept current by onScroll and moved by the up and down buttons.
	 */
	private int								itemPos		= -1;
	/**
	 * Number of rows that fit on screen, parsed from a string resource in init.
	 */
	private int								itemMaxCnt	= -1;
	/**
	 * Index into pMain's sleep timer table for the timer being changed.
	 */
	public 	int								sleepTimerId	= -1;
	public 	boolean							isConfigurationChanged = false;
	public 	boolean							isConfigurationChangedScroll = false;
	public 	int								listPosition = 0;
	
	private ArrayList<Integer> arrTime = null;
	/**
	 * Chosen row; it indexes both arrTime and the byte table in setSleepTime, so it must stay
	 * within 0..7.
	 */
	int m_listIndex = 0;
	
	public View mRoot;
	private SleepTimerMain pMain;
	ScheduledExecutorService m_timer = null;
	TimerTask m_task;
	int m_iCloseCount = 0;
	public boolean m_bDownEvent = false;
	/**
	 * The timer task skips counting only while this is 0.
	 */
	int m_bTouchEvent = -1;
	
	public SleepTimerSelectTime() {
		
	}
	
	/**
	 * pMain carries the send and UI posting used by setSleepTime, so this constructor is needed
	 * for a working selection.
	 */
	public SleepTimerSelectTime(SleepTimerMain pActivity, int sleepTimerId){
		super(ViewType.POPUP_D_ADD);
		pMain = pActivity;
		this.sleepTimerId = sleepTimerId;
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clearing first keeps a second inflate from stacking a duplicate layout; inflate with a
		// parent attaches the layout to it, and init then binds the views and listeners again.
		viewGroup.removeAllViewsInLayout();     
        mRoot = inflater.inflate(R.layout.sleeptimer_module_main, viewGroup);
    	init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		arrTime = new ArrayList<Integer>();
		// Row 0 stands for OFF: the list holds -1 there, but setSleepTime sends 0 for that row.
		arrTime.add(-1);
		arrTime.add(15);
		arrTime.add(30);
		arrTime.add(45);
		arrTime.add(60);
		arrTime.add(75);
		arrTime.add(90);
		arrTime.add(120);
		
		FrameLayout ROOT_LAYOUT = new FrameLayout(getActivity());
		// Returning true consumes every touch on the root, so touches don't reach views behind the
		// popup.
		ROOT_LAYOUT.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		populateViewForOrientation(inflater, ROOT_LAYOUT);
		return ROOT_LAYOUT;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
    	// Reinflates into the existing root view, so the new orientation's layout is used without
    	// recreating the fragment.
    	ViewGroup subview = (ViewGroup) getView();
        populateViewForOrientation(inflater, subview);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The null check keeps a repeated resume from starting a second executor; releaseTimer
		// sets it back to null.
		if(m_timer == null)
		{
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			// Closes the popup after 60 one-second ticks
			Runnable task =  new Runnable() 
			{
				public void run() 
				{
					if ( m_bTouchEvent == 0 ) {
						return;
					}
					// onResume clears the count when it starts the timer, so ticks from before a
					// pause do not count toward closing.
					m_iCloseCount++;
					log.print("[K01-14] OSleepTimerSelectTimeActivity Timer Count : " + m_iCloseCount );
					if ( m_iCloseCount >= 60 ) {
						quit();
					}
				}
			};
			// The first tick runs at once, so with no skipped ticks the count reaches 60 about 59
			// seconds after resume (ticks at 0 s, 1 s, … 59 s).
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		releaseTimer();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}
	
	public void init()
	{
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		
		ImageView icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		icon.setImageResource(R.drawable.icon_sleep_timer);
		
		// Integer.valueOf throws if the resource text is not a plain integer.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		
		registerEvent();
		overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.common_list_title_1))));
		overlayTitle.setText("Sleep");
		overlaySubTitle.setText("Select Sleep Time ");		
		getData();
	}
	
	public void registerEvent()
	{
		ImageButton btnBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		btnBack.setImageResource(R.drawable.selector_btn_go_back);
		btnBack.setOnClickListener(
				new View.OnClickListener( ) {
					@Override
					public void onClick(View v) {
						mCore.PlayHapticBeep();
						quit();
					}
				}
		);
		((ImageButton) mRoot.findViewById(R.id.ibtn_up))	.setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down))	.setOnClickListener(this);
		
		((ListView) mRoot.findViewById(R.id.list))			.setOnScrollListener(this);
	}
	
	public void getData()
	{
		// After a configuration change, the earlier arrInfo is kept instead of being reloaded.
		if(!isConfigurationChanged)
			arrInfo = (ArrayList<Integer>)setArrayData();
		showData();
	}
	
	public void showData()
	{
		adapter = new AdapterSleepTimerSelectTime(mApp, 0, arrInfo, this);
		
		ListView list = (ListView)mRoot.findViewById(R.id.list);
		list.setAdapter(adapter);
		// Restores the saved scroll position once, then clears the flag so later refreshes don't
		// jump back to it.
		if(isConfigurationChanged) {
			list.setSelection(listPosition);
			isConfigurationChanged = false;
		}
		isConfigurationChangedScroll = false;
		int totalItemCount = (arrInfo != null) ? arrInfo.size() : 0;
			
		ClassCommon.setScrollArrowInit(mRoot, totalItemCount, itemMaxCnt);
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// While a configuration change is pending, all touches are swallowed.
		if(isConfigurationChanged)	return true;
		
		if(view.getId() == R.id.ibtn_go_back){
			ImageButton backBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				backBtn.setImageResource(R.drawable.button_go_back_press);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				backBtn.setImageResource(R.drawable.button_go_back_normal);
				quit();
			}
		}
		
		// value is always 0 here, so an ll_bg touch arriving this way selects the OFF row.
		osTouch(view, event, 0);
		
		return true;
	}
	
	@Override
	public void onClick(View v) {		
		
		ListView list = (ListView)mRoot.findViewById(R.id.list);
		
		switch(v.getId())
		{
		// Down stops once the last page is in view: with 8 rows and an itemMaxCnt of 4, itemPos
		// can rise to 4 at most.
		case R.id.ibtn_up	:	if(itemPos != 0)										list.setSelectionFromTop(--itemPos, 0);		break;
		case R.id.ibtn_down	:	if(itemPos < (list.getCount()-itemMaxCnt))				list.setSelectionFromTop(++itemPos, 0);		break;
		}
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		itemPos = firstVisibleItem;
		
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem,  visibleItemCount,  totalItemCount, 0.9);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		
	}
	
	private void releaseTimer( ){
		try{
			log.print("174 [releaseTimer]");
			
			// shutdown lets no further ticks start; setting it to null lets the next onResume
			// create a fresh executor with the count reset.
			if (m_timer != null)
			{		
				m_timer.shutdown();
				m_timer = null;
			}
		}catch(Exception err){
			err.printStackTrace();
		}
	}
	
	public ArrayList<?> setArrayData(){
		// Returns arrTime itself, so after getData arrInfo and arrTime are the same list.
		return arrTime;
	}
	
	public void osTouch(View v, MotionEvent event, int value){
		log.print("198 [OSleepTimerSelectActivity:onTouch] event:"+DBParser.EventName(event.getAction()));
		
		switch (v.getId()) {
		case R.id.ll_bg:
			if ( event.getAction() == MotionEvent.ACTION_DOWN ){
				m_bDownEvent = true;
				mCore.PlayHapticBeep();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				log.print("198 [OSleepTimerSelectActivity:onTouch] 1");
				if ( m_bDownEvent == false ) {
					// ignore an up event without a preceding down event
					return ;
				}
				log.print("198 [OSleepTimerSelectActivity:onTouch] 2");
				m_bDownEvent = false;
				// value indexes arrTime; for example, value 3 gives 45 and sets m_listIndex to 3.
				int nSelectedSleepTime = arrTime.get(value);
				m_listIndex = value;
				log.print("[K01-14] [OSleepTimerSelectActivity] list-" + m_listIndex + " value:" + nSelectedSleepTime);
				saveData();
			}
			break;
		case R.id.ibtn_go_back:
			if ( event.getAction() == MotionEvent.ACTION_DOWN ){
				mCore.PlayHapticBeep();
			}
			break;
		}
	}
	
    public void saveData()
    {
    	log.print("[K01-14] OSleepTimerSelectTimeActivity::saveData");
    	
    	// setSleepTime only posts work to pMain, so the popup closes before the send finishes.
    	setSleepTime();
    	quit();
    }
    
    private void setSleepTime(){
    	pMain.setThreadRunnable(new  Runnable() {			
			@Override
			public void run() {
				log.print("[K01-14] OSleepTimerSelectTimeActivity::setSleepTime");
				
				// Only the first 17 bytes are sent: room ID at 0-3, timer dwID at 4-7, minutes at
				// 8, six MAC bytes at 9-14, and two zero bytes at 15-16.
				byte[] arrSetSleepTime = new byte[256];
				// Same order as arrTime, except that row 0 sends 0 where the list shows -1; 120
				// still fits, since a Java byte holds up to 127.
				byte[] bSetSleepTime = new byte[]{0, 15,30,45,60,75,90,120};
				
				System.arraycopy(DBParser.IntToByte(mCore.m_struSleepModuleData.nRoomID), 0, arrSetSleepTime, 0, 4);
				int nSleepTimerID = pMain.m_pSleepTimerTable.arrpSleepTimerObj[sleepTimerId].dwID;
				log.print("[K01-14] OSleepTimerSelectTimeActivity::setSleepTime dwID: "+nSleepTimerID);
				System.arraycopy(DBParser.IntToByte(nSleepTimerID), 0, arrSetSleepTime, 4, 4);
				// m_listIndex is read when this runnable runs, not when it was posted.
				arrSetSleepTime[8] = bSetSleepTime[m_listIndex];
				System.arraycopy(mCore.m_struSleepModuleData.byMY_MAC, 0, arrSetSleepTime, 9, 6);
				arrSetSleepTime[15] = 0;
				arrSetSleepTime[16] = 0;
				
				// On failure only the logging and CloseBS run, and no notification is shown.
				if ( pMain.SendToBS(4302, arrSetSleepTime, 17) == false ) {
					//Failed Setting for Sleep Timer
					log.print("[K01-14] [OSleepTimerActivity] 155 SLEEP_CMD_SET_SLEEP Fail!");
					log.print("189 [setSleepTime] CloseBS()");
					mCore.CloseBS();
					
					return;
				}
				
				pMain.SetUiRunnable(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("title", "Notification");
						bundle.putString("btn", "OK");
						bundle.putInt("timeout", 3);
						// Index 0 reports OFF; any other index reports its minutes, for example
						// index 6 gives "90 Minutes."
						if(m_listIndex == 0){
							bundle.putString("content", "Sleep Timer has been\nset to OFF");
						}else{
							bundle.putString("content", "Sleep Timer has been\nset to "+(int)bSetSleepTime[m_listIndex]+" Minutes.");
						}
						final NotificationType1 notificationType1 = new NotificationType1();
						notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
							
							@Override
							public void onTimeOut(NotificationFragment fragment) {
								// Both the timeout and the button simply close the notification.
								notificationType1.quit();
							}
							
							@Override
							public void onDestroy(NotificationFragment fragment) {
								
							}
							
							@Override
							public void onBtnClicked(NotificationFragment fragment, int type, int num) {
								notificationType1.quit();
							}
						});
						mCore.send2UI(110, notificationType1, bundle);
					}
				});
			}

			
		});
    }

	@Override
	public void updateView() {
		
	}

	public Object setData() {
		return null;
	}
}
