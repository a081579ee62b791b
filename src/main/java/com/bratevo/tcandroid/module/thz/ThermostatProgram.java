/*
 * Shows a popup listing four program modes and lets the user pick one; the initial selection comes
 * from the thermostat metadata's nProgramMode. The OK button calls pMain.SaveProgram and then
 * quits, while the back button only quits. The picked mode stays in the adapter and can be read
 * through getSelectedModes. The up and down buttons scroll the list one row at a time, using the
 * first visible row and the visible row count that onScroll records. When its view is destroyed,
 * the fragment restores pMain's page title and clears pMain.mThermostatProgram.
 */
package com.bratevo.tcandroid.module.thz;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.adapter.AdapterSelected;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class ThermostatProgram extends DefaultFragment implements View.OnTouchListener,View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	
	public View mRoot;
	
	/**
	 * These mode codes match the row order in init (0 Schedule, 1 Vacation Mode, 2 Hold, 3 Hold
	 * for Time), so a list position doubles as a mode code.
	 */
	public static final int PROGRAM_MODE_NORMAL=0;
	public static final int PROGRAM_MODE_VACATION=1;
	public static final int PROGRAM_MODE_HOLD=2;
	public static final int PROGRAM_MODE_HOLD_FOR_TIME=3;
	
	private ListView list=null;
	/**
	 * Hold the first visible row and the visible row count; onScroll keeps both current and the up
	 * and down buttons read them.
	 */
	private int itemPos=0;
	private int itemMaxCnt=0;
	private AdapterSelected adapter=null;
	public ArrayList<String> arrayListProgram=null;
	
	private CTHZDataMap.Meta_Data_Thz m_struMetaData=null;
	
	private ThermostatMain pMain;
	
	
	public ThermostatProgram() {
		
	}

	public ThermostatProgram(ThermostatMain instance) {
		pMain=instance;
	}
	
	/**
	 * The container is cleared before inflating into it, so a re-inflation after a configuration
	 * change replaces the old layout instead of stacking a second copy. init then rewires the new
	 * views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.thz_module_popup, viewGroup);
		init();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);
		
		FrameLayout frameLayout = new FrameLayout(getActivity());
		// Returning true consumes every touch that reaches the frame itself, so touches on empty
		// parts of the popup don't fall through to views beneath it.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, (ViewGroup) frameLayout);
		
		return frameLayout;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The FrameLayout made in onCreateView is reused as the container, so the fragment keeps
		// the same root view while its content is rebuilt for the new orientation.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	
	}
	
	@Override
    public void onResume() {
        super.onResume();
        pMain.setPageTitle(" ");
    }
	
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is detached before the list it was built from is cleared.
		list.setAdapter(null);
		arrayListProgram.clear();
		arrayListProgram=null;
		
		m_struMetaData=null;
		
		// Undoes the blank title that onResume and init set.
		pMain.setPageTitle("Climate Control");
		pMain.mThermostatProgram=null;
	}
	
	private void init(){
		arrayListProgram=new ArrayList<String>();
		
		list=(ListView) mRoot.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		
		ImageButton ibtn_ok = (ImageButton) mRoot.findViewById(R.id.ibtn_ok);
		ibtn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pMain.SaveProgram();
				quit();
			}
		});
		
		ImageButton ibtn_go_back = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtn_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		
		ImageButton ibtn_up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		ImageButton ibtn_down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
		ibtn_up.setOnClickListener(this);
		ibtn_down.setOnClickListener(this);

		setScreenInfoTitle("Climate Control");
		setPageTitle("Program Modes:");
		
		m_struMetaData=pMain.mCore.m_pTHZMng.m_struMetaData;
		
		arrayListProgram.add("Schedule");
		arrayListProgram.add("Vacation Mode");
		arrayListProgram.add("Hold");
		arrayListProgram.add("Hold for Time");
		
		// The adapter is created only on the first init; after a configuration change, the same
		// adapter object is attached to the new ListView.
		if(adapter == null){
			adapter=new AdapterSelected(pMain, 0, arrayListProgram);
		}
		list.setAdapter(adapter);
		// Runs after setAdapter and uses nProgramMode directly as a row index, so 2 selects Hold.
		setSelectedModes(m_struMetaData.nProgramMode);
		
		pMain.setPageTitle(" ");
	}
	
	 public void setScreenInfoTitle(String sub_list_title){
		 TextView tv_screen_info_title = (TextView) mRoot.findViewById(R.id.tv_screen_info_title);
		 tv_screen_info_title.setTypeface(mFontNormal);
		 tv_screen_info_title.setText(sub_list_title);
		 tv_screen_info_title.setTextColor(getResources().getColor(R.color.light_gray));
		 tv_screen_info_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.common_sub_title_1))));
	 }
	 public void setPageTitle(String list_title){
		 TextView tv_page_title = (TextView) mRoot.findViewById(R.id.tv_page_title);
		 tv_page_title.setTypeface(mFontNormal);
		 tv_page_title.setText(list_title);
		 tv_page_title.setTextColor(getResources().getColor(R.color.light_gray));
		 tv_page_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.common_list_title_1))));
	 }
	
	public void setSelectedModes(int nPos){
		if(adapter != null){
			adapter.setSelectedPos(nPos);
		}
	}
	
	/**
	 * Returns -1 when no adapter exists, which is the case before init has run.
	 */
	public int getSelectedModes(){
		if(adapter != null){
			return adapter.getSelectedPos();
		}else{
			return -1;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A tap only marks the row; nothing is saved until OK is pressed.
		setSelectedModes(position);
		this.pMain.mCore.PlayHapticBeep();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.ibtn_up:
        	// Up stops at row 0. Down stops once the last row is visible: with 4 rows and 3
        	// visible, itemPos may go from 0 to 1, and the next press fails because 1 < 4 - 3 is
        	// false.
        	if(itemPos != 0){
				list.setSelectionFromTop(--itemPos, 0);
			}
            break;
        case R.id.ibtn_down:
        	if(itemPos < list.getCount() - itemMaxCnt){
            	list.setSelectionFromTop(++itemPos, 0);
            }
        	break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Beeps on every press, whichever view is touched, and the final return true consumes
		// every event this listener receives.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
        	this.mCore.PlayHapticBeep();
        }
		switch (v.getId()) {
        case R.id.ibtn_go_back:
            if(event.getAction() == MotionEvent.ACTION_UP){
                quit();
            }
            break;
            
		case R.id.ibtn_ok:
			// The OK image switches to pressed on down and back to normal on cancel or up. Only up
			// saves and quits, so a cancelled press changes nothing.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.button_ok_press);
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.button_ok_normal);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.button_ok_normal);
				pMain.SaveProgram();
				quit();
			}
			break;
		default:
		    break;
		}
		return true;
	}


	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		itemPos = firstVisibleItem;
		itemMaxCnt = visibleItemCount;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}

	@Override
	public void updateView() {
		
	}

}
