/*
 * A fragment popup listing the thermostat's option entries, built from the shared metadata in
 * mCore.m_pTHZMng. Each inflate runs init, which wires the close and arrow buttons, sets the
 * titles, builds the entry list with SetOptionList and hands it to AdapterOptions for the
 * ListView. Entries whose feature the metadata reports as absent are left out of the list. The up
 * and down arrows step the first visible row, which onScroll keeps up to date. onResume blanks the
 * page title on ThermostatMain; onDestroyView restores it and clears ThermostatMain's reference to
 * this popup.
 */
package com.bratevo.tcandroid.module.thz;

import android.content.res.Configuration;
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
import com.bratevo.tcandroid.module.thz.adapter.AdapterOptions;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatCommonInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

/**
 * Options list popup of the thermostat module.
 */
public class ThermostatOption extends DefaultFragment implements
		View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {

	public View mRoot;
	private ThermostatMain pMain;
	
	private ListView list = null;
	
	/**
	 * First visible row, written by onScroll and stepped by the arrow buttons.
	 */
	private int itemPos = 0;
	/**
	 * Number of rows the list shows at once, parsed from a string resource in init; it limits how
	 * far the down arrow scrolls.
	 */
	private int itemMaxCnt = 0;
	
	private AdapterOptions adapter = null;
	
	private ArrayList<ClassThermostatCommonInfo> arr = null;
	
	private CTHZDataMap.Meta_Data_Thz m_struMetaData = null;
	
	public ThermostatOption(){
		
	}
	public ThermostatOption(ThermostatMain pMain) {
		this.pMain = pMain;
	}
	
	/**
	 * Clears the container and inflates the layout into it, then init rebuilds the list from the
	 * current metadata.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		
		
		mRoot = inflater.inflate(
				R.layout.thz_module_popup, viewGroup);
		init();
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout internalWrapper = new FrameLayout(getActivity());
		// The wrapper consumes all touches so they do not reach views under the popup.
		internalWrapper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, internalWrapper);
		return internalWrapper;
		
		
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		populateViewForOrientation(LayoutInflater.from(getActivity()),(ViewGroup) getView());
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	pMain.setPageTitle(" ");
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The adapter is detached before arr is cleared, so the list is not left holding an empty
		// list that is about to be dropped.
		list.setAdapter(null);
		
		arr.clear();
		arr = null;
		m_struMetaData = null;
		pMain.setPageTitle("Climate Control");
		// Clearing this reference on ThermostatMain lets it open a new options popup later.
		pMain.mThermostatOption = null;
	}
	//CODEMARK:Initialize
	private void init() {
		
		itemMaxCnt = Integer.valueOf(mApp.getString(R.string.overlay_max_cnt));

		
		list = (ListView) mRoot.findViewById(R.id.list);
		list.setOnScrollListener(this);
		ImageButton btnClose = (ImageButton) mRoot.findViewById(R.id.ibtn_ok);
		ImageButton btnGoback = (ImageButton) mRoot
				.findViewById(R.id.ibtn_go_back);

		btnGoback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				quit();
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				quit();
			}
		});


		ImageButton up = ((ImageButton) mRoot.findViewById(R.id.ibtn_up));
		ImageButton down = ((ImageButton) mRoot.findViewById(R.id.ibtn_down));
		up.setOnClickListener(this);
		down.setOnClickListener(this);
		
		setScreenInfoTitle("Climate Control");
		setPageTitle("Options:");
		// SetOptionList must run before the adapter is created, because the adapter is built on
		// this.arr.
		SetOptionList();
		adapter=new AdapterOptions(pMain, 0, this.arr);
		
		list.setAdapter(adapter);
		
	}
	
	public void setScreenInfoTitle(String text) {
		TextView title = (TextView) mRoot
				.findViewById(R.id.tv_screen_info_title);
		title.setTypeface(mFontNormal);
		title.setText(text);
		title.setTextColor(getResources().getColor(R.color.light_gray));
		title.setTextSize(ClassCommon.getScaleTextSize(mApp,Float
						.valueOf(mApp.getString(R.string.common_sub_title_1))
						.floatValue()));
	}

	public void setPageTitle(String text) {
		TextView title = (TextView) mRoot.findViewById(R.id.tv_page_title);

		title.setTypeface(mFontNormal);
		title.setText(text);
		title.setTextColor(getResources().getColor(R.color.light_gray));
		title.setTextSize(ClassCommon.getScaleTextSize(mApp,Float
						.valueOf(mApp.getString(R.string.common_list_title_1))
						.floatValue()));

	}
	/**
	 * Builds up to seven entries with IDs 0 to 6. Hidden entries get nID -1 and are skipped, so
	 * list positions can differ from IDs. For example, without emergency heat, Aux Heat Offset
	 * keeps nID 4 but sits at position 3.
	 */
	private void SetOptionList() {
		log.print("[K21] OThermostatOptionActivity::SetOptionList");		
		m_struMetaData = pMain.mCore.m_pTHZMng.m_struMetaData;
		
		this.arr = new ArrayList<ClassThermostatCommonInfo>();

		for (int i = 0; i < 7; i++)
		{
			ClassThermostatCommonInfo item = new ClassThermostatCommonInfo();	
			item.nID = i;

			switch ( i )
			{
			case 0:
			{
				item.setStrName("Climate Control Modes");
				String arrData[] = {"Cool", "Heat", "Auto", "Climate Control Off"}; 
				// The mode is used directly as an index into the four labels; the fan mode below
				// does the same with three.
				int currentID = m_struMetaData.nClimateControlMode;
				item.setStrValue(arrData[currentID]);
				break;
			}
			
			case 1:
			{
				item.setStrName("Fan Modes");
				String arrData[] = {"On", "Cycle", "Auto"};
				int currentID = pMain.mCore.m_pTHZMng.m_struMetaData.nFanMode;
				item.setStrValue(arrData[currentID]);
				break;
			}
			
			case 2:
			{
				item.setStrName("Sensors");
				break;
			}
				
			case 3:
			{
				// 0 hides the entry, 2 shows "on" and any other nonzero value shows "off".
				if( m_struMetaData.nEmergencyHeat != 0 )
				{
					item.setStrName("Emergency Heat");
					
					if( m_struMetaData.nEmergencyHeat == 2 )
						item.setStrValue("on");
					else
						item.setStrValue("off");
				}
				else
				{
					item.nID = -1;
					log.print("[K21] OThermostatInformationActivity::Emergency Heat HIDE!!!");
				}
				break;
			}
			case 4:
			{
				if( m_struMetaData.bIsUseAuxOffset )
				{
					item.setStrName("Aux Heat Offset");
				}
				else
				{
					item.nID = -1;
					log.print("[K21] OThermostatInformationActivity::AUX Heat Offset HIDE!!!");
				}
				
				break;
			}
			case 5:
			{
				if( m_struMetaData.nFilterReminder != 0 )
				{
					item.setStrName("Filter Reminder Reset");
				}
				else
				{
					log.print("[K21] OThermostatInformationActivity::Filter Reminder HIDE!!!");
					item.nID = -1;
				}
				break;
			}
			case 6:
			{
				item.setStrName("Information");
				break;
			}				
			
			}

			if(item.nID != -1)
			{
				this.arr.add(item);
			}
		}
		

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		itemPos = firstVisibleItem;
		
		// Hands the scroll state to ClassCommon, which updates the arrow buttons in mRoot.
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_up:
			// Up steps back one row unless the list is already at the top.
			if (itemPos != 0)
			{
				list.setSelectionFromTop((--itemPos), 0);
				
				
			}
			break;
		case R.id.ibtn_down:
			// Down stops once the last row is in view. For example, 7 entries with 5 visible let
			// the first row reach 2.
			if (itemPos < list.getCount() - itemMaxCnt)
			{
				list.setSelectionFromTop((++itemPos), 0);
			}
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Plays a haptic beep on any press before the per-button handling.
		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			mCore.PlayHapticBeep();
		}
		
		switch (v.getId()) {
			
		case R.id.ibtn_go_back:
			if( event.getAction() == MotionEvent.ACTION_UP )
				quit();
			break;
			
			
		case R.id.ibtn_ok:
			if( event.getAction() == MotionEvent.ACTION_DOWN )
				v.setBackgroundResource(R.drawable.button_ok_press);
			else if( event.getAction() == MotionEvent.ACTION_CANCEL )
				v.setBackgroundResource(R.drawable.button_ok_normal);
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				v.setBackgroundResource(R.drawable.button_ok_normal);
				quit();
				
			}
			break;

		}

		return true;

	}


	
	

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
	
	@Override
	public void updateView() {
		
	}

}
