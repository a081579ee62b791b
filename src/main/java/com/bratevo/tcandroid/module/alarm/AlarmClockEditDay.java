/*
 * Shows and edits which weekdays one alarm repeats on, picked by position from pMain's lists.
 * setArrayData snapshots the alarm's seven day flags, checks every day if none is checked, and
 * returns the live day objects in display order, with day 0 moved to the end. saveDayData maps
 * that order back to storage order, builds the byDaysofWeek bit mask on the matching entry of
 * pMain.m_pArrDispAlarm, and picks the repeat type. quit restores the snapshot unless a save came
 * first. The up and down buttons and onScroll share itemPos to page through the list.
 */
package com.bratevo.tcandroid.module.alarm;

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
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.alarm.adapter.AdapterDay;
import com.bratevo.tcandroid.module.alarm.data.ClassAlarmClockInfo;
import com.bratevo.tcandroid.module.alarm.data.ClassDayInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class AlarmClockEditDay extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {

	private AlarmMainModule pMain;
	private View mRoot;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	/**
	 * Display-order day list built by showData and read by saveData; index 6 holds day 0.
	 */
	private ArrayList<ClassDayInfo> arrInfo = null;
	/**
	 * Snapshot filled only while it has fewer than seven entries, so a re-init after rotation does
	 * not overwrite the state taken on entry.
	 */
	private ArrayList<ClassDayInfo> temp_arr = new ArrayList<ClassDayInfo>();
	private AdapterDay adapter = null;
	/**
	 * Index of the first visible row; onScroll sets it and the up and down buttons step it,
	 * starting at -1.
	 */
	private int itemPos = -1;
	private int itemMaxCnt = -1;
	/**
	 * Index into both pMain.m_arrInfo and pMain.m_pArrDispAlarm; only the two-argument constructor
	 * sets it and pMain.
	 */
	private int position ; 
	/**
	 * init resets this to false and saveData sets it to true; quit reads it to decide whether to
	 * restore the snapshot.
	 */
	boolean m_bSavedDay = false;
	
	public AlarmClockEditDay() {
		
	}
	
	public AlarmClockEditDay(AlarmMainModule pMain, int pos){
		this.pMain = pMain;
		this.position = pos;
	}
	
	/**
	 * Called on creation and on configuration change: clears the old children, inflates the layout
	 * straight into viewGroup, then init rebinds views and listeners and reloads the list.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.alarm_module_alarm_clock_edit_day, viewGroup);				
		init();
	}

	@Override
	public void updateView() {	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root consumes every touch by returning true, so touches on empty areas do not reach
		// views underneath.
		FrameLayout root = new FrameLayout(getActivity());
		root.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, root);
		return root;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Re-inflates into the same root; the list is rebuilt from pI's day objects, so changes to
		// them made before rotation carry over.
		populateViewForOrientation(inflater, (ViewGroup) getView());		
	}
	
	@Override
	public boolean quit() {
		// Leaving without saving restores the days as they were on entry
		if(!m_bSavedDay)
			pMain.m_arrInfo.get(position).setArrDay(temp_arr);
		return super.quit();
	}
	
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
	
	private void init(){
		m_bSavedDay = false;
		overlayTitle = (TextView)mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		
		overlaySubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		((ImageView)mRoot.findViewById(R.id.overlay_icon)).setImageResource(R.drawable.icon_alarm_clock);
		
		// Rows visible at once, parsed from a string resource; it caps how far the down button can
		// page.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));		
		registerEvent();
		
		overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		
		overlayTitle.setText("Alarm Clock");
		overlaySubTitle.setText("Select Day(s) of the week : ");
		
		showData();
	}
	
	public void registerEvent() {
		try{
			log.print("218 [registerEvent]");
			
			ImageButton closeButton = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCore.PlayHapticBeep();
					quit();
				}
			});
			
			ImageButton saveButton = (ImageButton)mRoot.findViewById(R.id.ibtn_save);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCore.PlayHapticBeep();
					saveData();
				}
			});
			
			((ImageButton)mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
			((ImageButton)mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
			
			((ListView)mRoot.findViewById(R.id.list)).setOnScrollListener(this);
			
			// registerEvent runs before showData in init, so the adapter is null on the first pass
			// and this only re-enables the previous adapter on later passes.
			if(adapter!=null)
				adapter.setAbleTouch(true);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public ArrayList<?> setArrayData() {
		ClassAlarmClockInfo pI = pMain.m_arrInfo.get(position);
		ArrayList<ClassDayInfo> arr = pI.getArrDay();
		ArrayList<ClassDayInfo> arrInfo = new ArrayList<ClassDayInfo>();
		int i = 0, j = 0;
		int chk_day_cnt = 0;
		// Reads indices 0 to 6, so getArrDay must hold at least seven entries.
		for(i = 0; i<7; i++){
			ClassDayInfo temp_info = arr.get(i);
			ClassDayInfo temp_dayinfo = new ClassDayInfo();
			temp_dayinfo.setChecked(temp_info.isChecked());
			temp_dayinfo.setDayId(temp_info.getDayId());
			// The rows handed to the adapter are the live day objects, so each toggle changes
			// pMain's data at once. This copy of each checked flag and day id is what quit() puts
			// back when leaving without saving; it is taken only once, on entry.
			if(temp_arr.size() < 7)
				temp_arr.add(temp_dayinfo);
			log.print("[setArrayData] isChecked:" + temp_info.isChecked());
			if(temp_info.isChecked()) 
				chk_day_cnt ++;
		}
		
		// When no day is checked, all seven live objects are checked before display, while the
		// snapshot above keeps the all-unchecked state for quit.
		if(chk_day_cnt==0)
		{	//모든날짜 지정이 안되어있을경우..
			for(i = 0; i<7; i++){
				ClassDayInfo temp_info = arr.get(i);
				temp_info.setChecked(true);
			}
		}
		
		// Display order: days 1..6 first, day 0 last
		arr = pI.getArrDay();
		// Example: storage order d0,d1,...,d6 becomes display order d1,d2,d3,d4,d5,d6,d0.
		for(j = 1; j<7; j++){
			ClassDayInfo temp_info = arr.get(j);
			arrInfo.add(temp_info);
		}
		ClassDayInfo temp_info = arr.get(0);
		arrInfo.add(temp_info);
		
		return arrInfo;
	}

	public void showData() {
		// Raw cast because setArrayData returns ArrayList<?>.
		arrInfo = (ArrayList)setArrayData();
		adapter = new AdapterDay(mApp, R.layout.overlay_check_list_row, arrInfo,pMain);
		((ListView)mRoot.findViewById(R.id.list)).setAdapter(adapter);		
		int nCnt = 0;
		if(arrInfo!=null) {
			nCnt = arrInfo.size();
		}
		// Sets the initial scroll arrows from the row count, seven here, and itemMaxCnt.
		ClassCommon.setScrollArrowInit(mRoot, nCnt, itemMaxCnt);
	}

	private void saveData() {
		// The flag must be set before quit runs, or quit would put the snapshot back over the
		// saved days.
		m_bSavedDay = true;
		saveDayData(arrInfo);
		quit();
	}

	void saveDayData(ArrayList<ClassDayInfo> arrDay){
		int i;

		log.print("[saveDayData] position:" + position);
		
		ClassAlarmClockInfo pI = pMain.m_arrInfo.get(position);
		
		// Back to storage order: last displayed day becomes bit 0
		ArrayList<ClassDayInfo> temp_arr = new ArrayList<ClassDayInfo>();
		// Example: display row 6 (day 0) goes to bit 0 and display rows 0 to 5 go to bits 1 to 6,
		// so checking only the first and last rows gives 0x03.
		temp_arr.add(arrDay.get(6));
		for(i = 0; i < 6; i++)
			temp_arr.add(arrDay.get(i));
		
		ITCData.Alarm_Timer_Obj pAlarm = pMain.m_pArrDispAlarm.get(position);
		// Cleared first so bits from days now unchecked do not survive the OR below.
		pAlarm.byDaysofWeek = 0;
		
		for(i = 0; i < temp_arr.size(); i++){
			ClassDayInfo dayInfo = (ClassDayInfo)temp_arr.get(i);
			
			if(dayInfo.isChecked()){
				pAlarm.byDaysofWeek |= (0x1<<i);
				log.print("[saveDayData] Day" + i + " Checked TRUE");
				
			} else {
				log.print("[saveDayData] Day" + i + " Checked FALSE");
			}
		}
		
		// Repeat type depends on whether any day is selected
		if (pAlarm.byDaysofWeek == 0)
		{
			// An empty mask only happens when every row is unchecked at save time; it gives type
			// 3, and any checked day gives type 2.
			pAlarm.byRepeatType = 3;
		}
		else
		{
			pAlarm.byRepeatType = 2;
		}
		
		// pAlarm was already changed in place, so this stores the same object back at position.
		pMain.m_pArrDispAlarm.set(position, pAlarm);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps pressed and normal images by action; a move also counts as leaving the press, and
		// only ACTION_UP acts.
		switch (v.getId()) {
			case R.id.ibtn_exit:{
				ImageButton btn = (ImageButton)v;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn.setImageResource(R.drawable.button_go_back_press);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE){
					btn.setImageResource(R.drawable.button_go_back_normal);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn.setImageResource(R.drawable.button_go_back_normal);
					quit();
				}	
			}break;
			case R.id.ibtn_save:{
				ImageButton btn = (ImageButton)v;
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					btn.setImageResource(R.drawable.button_done_press);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE){
					btn.setImageResource(R.drawable.button_done_normal);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					btn.setImageResource(R.drawable.button_done_normal);
					
					// The save is handed to pMain.SetUiRunnable as a Runnable, and only while
					// isStopFragment() is false.
					if(!isStopFragment()){
						pMain.SetUiRunnable(new Runnable(){
							@Override
							public void run() {
								saveData();
							}
						});
					}
				}
			}break;
		
		
		}
		// Always returns true, so the button consumes the whole touch sequence.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		ListView list = (ListView)mRoot.findViewById(R.id.list);
		switch (v.getId()) {
			case R.id.ibtn_up:{
				// Steps up one row unless itemPos is 0; setSelectionFromTop puts that row at the
				// top edge.
				if(itemPos!=0){
					itemPos--;
					list.setSelectionFromTop(itemPos, 0);
				}
			}break;
			case R.id.ibtn_down:{
				// Example: with 7 rows and itemMaxCnt of 5, itemPos stops at 2, so the last page
				// shows rows 2 to 6.
				if(itemPos < (list.getCount() - itemMaxCnt)){
					itemPos++;
					list.setSelectionFromTop(itemPos, 0);
				}
			}break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps itemPos in step with manual scrolling, so the arrow buttons page on from the row
		// actually shown.
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);	
	}

}
