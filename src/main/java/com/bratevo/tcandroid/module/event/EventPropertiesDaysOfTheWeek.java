/*
 * Lets the user tick days of the week for a repeating event and writes the result into the shared
 * EventMainModule's temporary event. setArrayData takes the seven stored days (Sunday first) and
 * snapshots their checked states once in m_originalArr. It then gives the adapter a Monday-first
 * list that holds the same day objects. saveData turns that list back into Sunday-first order,
 * fills a seven-byte week mask and sets the repeat type to 3. Exit puts the snapshot back in place
 * of the edited days. The same 60-tick idle timer as EventProperties calls
 * pMain.ExitRescheduleActivity and quits.
 */
package com.bratevo.tcandroid.module.event;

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
import com.bratevo.tcandroid.module.event.adapter.AdapterDay;
import com.bratevo.tcandroid.module.event.data.ClassDayInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventPropertiesDaysOfTheWeek extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	public View mRoot;
	private EventMainModule pMain;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	private ArrayList<ClassDayInfo> arrInfo = null;
	private AdapterDay adapter = null;
	private int itemPos = -1; // 현재 선택된 위치
	private int itemMaxCnt = -1; // 한번에 보여지는 최대 Item수
	/**
	 * Receives the list_index that EventProperties passes when it opens this screen.
	 */
	public int eventId = -1; // 리스트에서 현재 선택된 row번호
	public boolean isConfigurationChanged = false;	// overlay 회전 Flag
	public boolean isConfigurationChangedScroll = false;	
	public int listPosition = 0;
	
	ScheduledExecutorService m_timer = null;
	int m_iCloseCount = 0;
	int m_bTouchEvent = -1;
	TimerTask m_task;
	/**
	 * Checked states copied the first time setArrayData sees a non-null day list. If there was no
	 * list, this stays empty, and exit turns that back into null.
	 */
	ArrayList<ClassDayInfo> m_originalArr = new ArrayList<ClassDayInfo>();
	
	public EventPropertiesDaysOfTheWeek() {
	};

	public EventPropertiesDaysOfTheWeek(EventMainModule m, int eventId) {
		pMain = m;
		this.eventId = eventId;
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View) inflater.inflate(R.layout.event_module_edit_day, viewGroup);

		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		populateViewForOrientation(inflater, (ViewGroup) frameLayout);

		return frameLayout;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				overlayTitle.setText("Events");
				overlaySubTitle.setText("Select Day(s) of the week");
				getData();
			}
		});
	}

	@Override
	public void dispatchTouchEvent(MotionEvent motion) {
		// Any touch restarts the idle countdown.
		synchronized (EventPropertiesDaysOfTheWeek.this) { m_iCloseCount = 0; }
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A second onResume without an onPause in between keeps the running executor rather than
		// starting another.
		if(m_timer == null)
		{
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if(m_bTouchEvent == 0)
						return;

					synchronized (EventPropertiesDaysOfTheWeek.this) { m_iCloseCount++; }

					log.print("[K01-16] OEventPropertiesDaysOfTheWeekActivity Timer Count : " + m_iCloseCount);

					// Ticks fire at 0, 1000, 2000 ms and so on, so the 60th, about 59 seconds
					// after resume, ends the reschedule flow through pMain and closes this screen.
					if(m_iCloseCount >= 60)
					{
						pMain.ExitRescheduleActivity();
						quit();
					}
				}
			};
			m_timer.scheduleAtFixedRate(runnable, 0, 1000, TimeUnit.MILLISECONDS);
		}

		overlayTitle.setText("Events");
		overlaySubTitle.setText("Select Day(s) of the week");
		getData();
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

	public void init() {
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		((ImageView) mRoot.findViewById(R.id.overlay_icon)).setImageResource(R.drawable.icon_event_timer);

		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		
		registerEvent();

		overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
	}

	public void registerEvent() {
		ImageButton btnExit = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
		btnExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				
				// An empty snapshot means the event had no day list when this screen opened, so
				// null is restored; otherwise the snapshot list itself replaces the stored days.
				if(m_originalArr.size()==0){
					pMain.m_tempInfo.setArrDay(null);
				}
				else{
					pMain.m_tempInfo.setArrDay(m_originalArr);
				}
				
				quit();
			}
		});

		ImageButton btnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
		// saveData closes the screen whether or not any day is ticked.
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				saveData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
		((ListView) mRoot.findViewById(R.id.list)).setOnScrollListener(this);
	}

	public void getData() {
		// When isConfigurationChanged is set, the list already in arrInfo is bound again instead
		// of being reloaded, so ticks not yet saved survive; showData then clears the flag.
		if (!isConfigurationChanged)
			arrInfo = (ArrayList<ClassDayInfo>) setArrayData();

		showData();
	}

	public void showData() 
	{
		// The adapter receives pMain rather than this fragment, and the divider is removed for the
		// check-list rows.
		adapter = new AdapterDay(mApp, R.layout.overlay_check_list_row, arrInfo, pMain);
		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		listView.setDivider(null);
		listView.setAdapter(adapter);

		if (isConfigurationChanged)
			isConfigurationChanged = false; 

		listPosition = 0;
		isConfigurationChangedScroll = false;
		
		int itemCnt = 0;
		if (arrInfo != null)
			itemCnt = arrInfo.size(); 

		ClassCommon.setScrollArrowInit(mRoot, itemCnt, itemMaxCnt);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public Object setData() {
		return null;
	}


	private void saveData() 
	{
		// Passes the rows in their on-screen Monday-first order; the overload below converts them.
		saveData(arrInfo);
	}
	
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		// While this flag is set, every touch is consumed here and nothing else runs.
		if (isConfigurationChanged)
			return true;

		int nId = view.getId();
		switch (nId) 
		{
			// CANCEL and MOVE restore the normal image, so a finger dragged off the button drops
			// the pressed look. On UP, quit runs first and osTouch then restores the snapshot.
			case R.id.ibtn_exit:
				ImageButton ibtn_exit = (ImageButton) view;
	
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ibtn_exit.setImageResource(R.drawable.button_go_back_press);
				} 
				else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					ibtn_exit.setImageResource(R.drawable.button_go_back_normal);
				} 
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					ibtn_exit.setImageResource(R.drawable.button_go_back_normal);
					quit();
				}
				break;
		
			case R.id.ibtn_save:
				ImageButton ibtn_save = (ImageButton) view;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ibtn_save.setImageResource(R.drawable.button_save_press);
				} 
				else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) 
				{
					ibtn_save.setImageResource(R.drawable.button_save_normal);
				} 
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					ibtn_save.setImageResource(R.drawable.button_save_normal);
					saveData();
				}
			break;
			default:
				// do nothing..
			break;
		}

		osTouch(view,event);
		return true;
	}

	@Override
	public void onClick(View view) {
		ListView listView = (ListView) mRoot.findViewById(R.id.list);
		switch (view.getId()) {
		case R.id.ibtn_up: {
			if (itemPos != 0) {
				listView.setSelectionFromTop(--itemPos, 0);
			}
		}
			break;
		case R.id.ibtn_down: {
			// Same one-row paging as the up button; it stops once the last itemMaxCnt rows are in
			// view.
			if (itemPos < listView.getCount() - itemMaxCnt) {
				listView.setSelectionFromTop(++itemPos, 0);
			}
		}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}
	
	
	private void releaseTimer()
	{
		try
		{
			if(m_timer != null)
			{
				// Under the default policy, shutdown cancels the periodic tick, and nulling the
				// field lets onResume start a new executor.
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateView(){};
	
	public ArrayList<?> setArrayData() {
		
		log.print("[K01-16] OEventPropertiesDaysOfTheWeekActivity::setArrayData");
		
		// Expects at least seven entries, with index 0 as Sunday and index 1 as Monday onward; a
		// shorter list makes get(i) throw.
		ArrayList<ClassDayInfo> arrDayTemp = pMain.m_tempInfo.getArrDay();
		
		// The isEmpty test limits the snapshot to once per fragment instance, so a rotation or a
		// repeated onResume cannot overwrite it with states already edited.
		if(arrDayTemp !=null && m_originalArr.isEmpty())
		{
			for(int i=0; i<7; i++)
			{
				ClassDayInfo info = new ClassDayInfo();
				info.setDayId(i);
				info.setChecked(arrDayTemp.get(i).isChecked());
				m_originalArr.add(info);
			}
		}
		
		// No copy is made. The reordered list holds the same ClassDayInfo objects as
		// pMain.m_tempInfo, so any change to their checked state shows up there before saving.
		ArrayList<ClassDayInfo> arrDay = arrDayTemp;
		// With no stored list, seven unchecked days with ids 0 to 6 are created; nothing stores
		// them until saveData.
		if(arrDay == null)
		{
			arrDay = new ArrayList<ClassDayInfo>();
			for(int i=0; i<7; i++)
			{
				ClassDayInfo info = new ClassDayInfo();
				info.setDayId(i);
				info.setChecked(false);
				arrDay.add(info);
			}
		}
		
		// Stored indices 1, 2, 3, 4, 5, 6 and 0 become rows 0 to 6, moving Sunday to the end.
		ArrayList<ClassDayInfo> arrDayReorder = new ArrayList<ClassDayInfo>();
		//Monday ~ Saturday
		for(int i=1; i<7; i++)
		{
			arrDayReorder.add(arrDay.get(i));
		}
		//Sunday
		arrDayReorder.add(arrDay.get(0));
		return arrDayReorder;
	}
	
	public void saveData(ArrayList<ClassDayInfo> arrInfo)
	{
		// Expects seven rows in the Monday-first order from setArrayData. Row 6 (Sunday) goes
		// first, then rows 0 to 5, which restores the stored Sunday-first order.
		log.print("[K01-16] OEventPropertiesDaysOfTheWeekActivity::saveData");
		
		//reorder
		ArrayList<ClassDayInfo> arrDayReorder = new ArrayList<ClassDayInfo>();
		//Sunday
		arrDayReorder.add(arrInfo.get(6));
		//Monday ~ Saturday
		for(int i=0; i<6; i++)
		{
			arrDayReorder.add(arrInfo.get(i));
		}

		String strTemp = "";
		// One byte per day in Sunday-first order, set to 1 when ticked; with Monday and Friday
		// ticked the mask is 0,1,0,0,0,1,0.
		byte[] arrDayOfWeek = new byte[7];
		boolean isCheckedOne = false;
		
		for(int i=0; i<arrDayReorder.size(); i++)
		{
			if(arrDayReorder.get(i).isChecked())
			{
				isCheckedOne = true;

				// Builds a day-id list used only for logging, such as "1, 5, " for the example
				// above.
				strTemp += arrDayReorder.get(i).getDayId() + ", ";

				arrDayOfWeek[i] = 1;
			}
			else
				arrDayOfWeek[i] = 0;
		}
		
		// With no day ticked, nothing is written and the previous repeat type and dates stay as
		// they were, yet the screen still closes below.
		if(isCheckedOne)
		{
			pMain.m_tempInfo.setPropertiesId(3);
			pMain.m_tempScheObj.byRepeatType = 0x03;
			
			pMain.m_tempInfo.setArrDay(arrDayReorder);
			// arrWeekInfo must hold at least seven bytes, or arraycopy throws
			// IndexOutOfBoundsException.
			System.arraycopy(arrDayOfWeek, 0, pMain.m_tempScheObj.arrWeekInfo, 0, 7);
			
			log.print("[K01-16] DaysOfWeek saveData:" + strTemp);
			
			// Saving a days-of-week repeat always zeroes the year, month and day fields.
			pMain.m_tempScheObj.wYear = 0;
			pMain.m_tempScheObj.wMonth = 0;
			pMain.m_tempScheObj.wDay = 0;
		}
		
		quit();
	}
	
	

	public boolean osTouch(View v, MotionEvent motion)
	{
		int id = v.getId();

		switch(id)
		{
			case R.id.ibtn_exit:
				if(motion.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
				else if(motion.getAction() == MotionEvent.ACTION_UP)
				{
					// On releasing exit, the stored days are reset the same way as in the click
					// handler, replacing the shared day objects that may have been edited.
					if(m_originalArr.size()==0){
						pMain.m_tempInfo.setArrDay(null);
					}
					else{
						pMain.m_tempInfo.setArrDay(m_originalArr);
					}
				}
			break;
			case R.id.ibtn_save:
				if(motion.getAction() == MotionEvent.ACTION_DOWN)
				{
					mCore.PlayHapticBeep();
				}
			break;
		}
		return true;
	}
}
