/*
 * Shows a popup listing the thermostat's temperature sensors, built in init from the shared
 * metadata pMain.mCore.m_pTHZMng.m_struMetaData. getArrayListSensor turns that metadata into up to
 * four rows: onboard, wired, wireless and local web temperature. A row is added only when its name
 * length is non-zero or its flag is set, and each reading is formatted according to nTempScale. OK
 * and back both just quit. The up and down buttons scroll one row at a time, with the visible row
 * count taken from a string resource rather than measured. On view destruction, the fragment
 * restores pMain's page title and clears pMain.mThermostatSensor.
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
import com.bratevo.tcandroid.module.thz.adapter.AdapterSensors;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatSensorInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class ThermostatSensor extends DefaultFragment implements View.OnTouchListener,View.OnClickListener,AbsListView.OnScrollListener {
	
	public View mRoot;
	
	private ListView list=null;
	/**
	 * itemPos tracks the first visible row through onScroll; itemMaxCnt is set once in init and
	 * onScroll never changes it.
	 */
	private int itemPos=0;
	private int itemMaxCnt=0;
	private AdapterSensors adapter=null;
	/**
	 * Holds the rows given to the adapter; onDestroyView clears and drops them.
	 */
	private ArrayList<ClassThermostatSensorInfo> arr=null;
	
	private CTHZDataMap.Meta_Data_Thz m_struMetaData=null;
	
	private ThermostatMain pMain;
	
	public ThermostatSensor() {
		
	}
	
	public ThermostatSensor(ThermostatMain instance) {
		pMain=instance;
	}
	
	/**
	 * The container is cleared before inflating, so a rebuild after a configuration change
	 * replaces the layout instead of adding a second copy. init then rebuilds the rows from the
	 * current metadata.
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
		// Consumes every touch on the frame itself, so touches on empty parts of the popup stay in
		// it.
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
		
		// getView returns the FrameLayout from onCreateView, so the content is rebuilt inside the
		// same root view.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	
	}
	
	
	@Override
    public void onResume() {
        super.onResume();
        pMain.setPageTitle(" ");
    }
	

	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is detached first, and then the row list it was given is emptied.
		list.setAdapter(null);
		arr.clear();
		arr=null;
		
		m_struMetaData=null;
		
		pMain.setPageTitle("Climate Control");
		pMain.mThermostatSensor=null;
	}

	private void init(){
		// Integer.valueOf parses the resource and throws NumberFormatException if it isn't a whole
		// number. This count limits how far the down button can scroll.
		itemMaxCnt = Integer.valueOf(mApp.getString(R.string.overlay_max_cnt));
		
		list=(ListView) mRoot.findViewById(R.id.list);
		list.setOnScrollListener(this);
		
		ImageButton ibtn_ok = (ImageButton) mRoot.findViewById(R.id.ibtn_ok);
		ibtn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		setPageTitle("Sensors:");
		
		// Must be assigned before getArrayListSensor runs, because that method reads its fields.
		m_struMetaData=pMain.mCore.m_pTHZMng.m_struMetaData;
		arr=getArrayListSensor();
		
		// A new adapter is built on every init, so a configuration change shows freshly read
		// sensor values.
		adapter=new AdapterSensors(pMain.mApp, 0, arr);
		list.setAdapter(adapter);
		
		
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

	public ArrayList<ClassThermostatSensorInfo> getArrayListSensor() {
		log.print("[K21] OThermostatSensorActivity::getArrayListSensor");
		
		// Rows are added in a fixed order. If no sensor qualifies and the local web flag is false,
		// the list is empty.
		ArrayList<ClassThermostatSensorInfo> mArrayList = new ArrayList<ClassThermostatSensorInfo>();
		
		if(m_struMetaData.nTHZSensorNameLen != 0) {
			ClassThermostatSensorInfo objSensor = new ClassThermostatSensorInfo();
			objSensor.setSensorName(m_struMetaData.nTHZSensorName);
			
			// Scale 0 shows whole degrees, dropping the fraction with an int cast, while scale 1
			// shows one decimal, so 72.6 becomes "72º" or "72.6º". For any other scale,
			// setSensorValue isn't called. %.1f follows the default locale, so some locales print
			// a comma instead of a point.
			if(m_struMetaData.nTempScale == 0) {
				objSensor.setSensorValue(String.format("%d\u00ba", (int)m_struMetaData.fOnboardSensorTemp));
			} else if(1 == m_struMetaData.nTempScale) {
				objSensor.setSensorValue(String.format("%.1f\u00ba", m_struMetaData.fOnboardSensorTemp));
			}
			
			mArrayList.add(objSensor);
		}
	
		if(m_struMetaData.nWiredSensorNameLen != 0) {
			ClassThermostatSensorInfo objSensor = new ClassThermostatSensorInfo();
			objSensor.setSensorName(m_struMetaData.nWiredSensorName);
			
			if(m_struMetaData.nTempScale == 0) {
				objSensor.setSensorValue(String.format("%d\u00ba", (int)m_struMetaData.fWiredSensorTemp));
			} else if(1 == m_struMetaData.nTempScale) {
				objSensor.setSensorValue(String.format("%.1f\u00ba", m_struMetaData.fWiredSensorTemp));
			}
			
			mArrayList.add(objSensor);
		}
			
		if(m_struMetaData.nWirelessSensorNameLen != 0) {
			ClassThermostatSensorInfo objSensor = new ClassThermostatSensorInfo();
			objSensor.setSensorName(m_struMetaData.nWirelessSensorName);

			// indicator bit 2 set: no value is shown for the wireless sensor
			if( (m_struMetaData.nCheckIndicator & 2) != 0){
				// For example, nCheckIndicator 6 gives 6 & 2 = 2, so the value is null. With 5, 5
				// & 2 = 0, and the reading is formatted as for the other sensors.
				objSensor.setSensorValue(null);
			} else {
				if(m_struMetaData.nTempScale == 0) {
					objSensor.setSensorValue(String.format("%d\u00ba", (int)m_struMetaData.fWirelessSensorTemp));
				} else if(1 == m_struMetaData.nTempScale) {
					objSensor.setSensorValue(String.format("%.1f\u00ba", m_struMetaData.fWirelessSensorTemp));
				}
			}
			mArrayList.add(objSensor);
		}
		
		// This row has a fixed name and depends only on the flag, not on a name length.
		if(m_struMetaData.bIsUseLocalWebTemp == true) {
			ClassThermostatSensorInfo objSensor = new ClassThermostatSensorInfo();
			objSensor.setSensorName("Local Web Temperature");

			if(m_struMetaData.nTempScale == 0) {
				objSensor.setSensorValue(String.format("%d\u00ba", (int)m_struMetaData.fLocalWebTemp));
			} else if(1 == m_struMetaData.nTempScale) {
				objSensor.setSensorValue(String.format("%.1f\u00ba", m_struMetaData.fLocalWebTemp));
			}
			
			mArrayList.add(objSensor);
		}
		
		return mArrayList;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the first visible row is stored here. visibleItemCount is passed on to set the
		// arrows but not kept, so itemMaxCnt keeps its resource value.
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.ibtn_up:
        	if(itemPos != 0){
				list.setSelectionFromTop(--itemPos, 0);
			}
            break;
        case R.id.ibtn_down:
        	// Down moves while itemPos < count - itemMaxCnt: with 4 rows and itemMaxCnt 3, it
        	// moves from 0 to 1 and then stops. Up stops at 0.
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
		// Beeps on any press, and the final return true consumes every event this listener
		// receives.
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
			// The OK image switches to pressed on down and back to normal on cancel or up; only up
			// quits.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.button_ok_press);
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.button_ok_normal);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.button_ok_normal);
				quit();
			}
			break;
		default:
		    break;
		}
		return true;
	}

	@Override
	public void updateView() {
		
	}

}
