/*
 * Shows one thermostat as a page, picked by its index into the shared list pMain.m_arr, with a
 * main view and an override view of which only one is visible at a time. The first press of the up
 * or down button puts the page into override mode. Later presses only adjust the temperature, and
 * moveToMain switches back. The mode flag bIsOverride lives on pMain, so every page built on the
 * same ThermostatMain shares it. update and moveToMain reread the page's entry from pMain.m_arr
 * each time they run.
 */
package com.bratevo.tcandroid.module.thz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatInfo;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatOverrideInfo;
import com.bratevo.tcandroid.module.thz.widget.ThermostatMainView;
import com.bratevo.tcandroid.module.thz.widget.ThermostatOverrideView;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class ThermostatPageView extends DefaultFragment {
	
	private TextView id_thz_module_page_title=null;
	private View mRoot;
	private int mTHZIndex;
	private ThermostatMain pMain;
	private ThermostatMainView mThermostatView;
	private ThermostatOverrideView mThermostatOverrideView;
	private ClassThermostatInfo m_cur_info=null;
	
	public ThermostatPageView() {
		
	}
	
	/**
	 * Use this constructor before onCreateView runs, because initView reads pMain and indexes its
	 * lists with mTHZIndex; the no-argument constructor leaves pMain null.
	 */
	public ThermostatPageView(ThermostatMain instance,int position) {
		pMain=instance;
		mTHZIndex=position;
	}
	
	public void onDestroyView() {
		super.onDestroyView();

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot=inflater.inflate(R.layout.thz_module_page, null);
		initView();
		return mRoot;
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	@Override
	public void updateView() {
		
	}
	
	private void initView(){
		// Building a page clears the shared override flag, so each new page starts in main mode
		// with the main view showing.
		pMain.bIsOverride=false;
		m_cur_info=pMain.m_arr.get(mTHZIndex);
		
		mThermostatView=(ThermostatMainView) mRoot.findViewById(R.id.id_thz_module_mainview);
		mThermostatView.setThermostatInfo(m_cur_info);
		mThermostatView.setVisibility(View.VISIBLE);
		
		mThermostatOverrideView=(ThermostatOverrideView) mRoot.findViewById(R.id.id_thz_module_overrideview);
		mThermostatOverrideView.setVisibility(View.GONE);
		
		id_thz_module_page_title=(TextView) mRoot.findViewById(R.id.id_thz_module_page_title);
    	id_thz_module_page_title.setTypeface(pMain.mFontBold);
    	id_thz_module_page_title.setTextColor(pMain.mApp.getResources().getColor(R.color.light_gray));
    	// The base size is a string resource parsed with Float.valueOf, which throws
    	// NumberFormatException if it isn't numeric, and is then scaled by
    	// ClassCommon.getScaleTextSize.
    	id_thz_module_page_title.setTextSize(ClassCommon.getScaleTextSize(pMain.mApp, Float.valueOf(pMain.mApp.getString(R.string.thermostat_name))));
		
		ImageButton btn_up=(ImageButton) mRoot.findViewById(R.id.id_thz_module_control_up);
		btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mCore.PlayHapticBeep();
				// On the first press, this enters override mode through pMain, hides the main view
				// and fills the override view from pMain.m_arrOverride at the same index. This
				// branch doesn't set bIsOverride itself, so a later press takes the else branch
				// only once a pMain call has set it.
				if(!pMain.bIsOverride){
					pMain.SetOverrideTemperature();
					
					pMain.setOptionbarType(true);
					pMain.changeTemperature(v);
					mThermostatView.setVisibility(View.GONE);
					
					// The entry is read after changeTemperature, so the override view gets it as
					// it stands after that call.
					ClassThermostatOverrideInfo info=pMain.m_arrOverride.get(mTHZIndex);
					mThermostatOverrideView.setThermostatInfo(info);
					
					mThermostatOverrideView.setVisibility(View.VISIBLE);
				}else{
					pMain.changeTemperature(v);
					ClassThermostatOverrideInfo info=pMain.m_arrOverride.get(mTHZIndex);
					mThermostatOverrideView.setThermostatInfo(info);
				}
			}
		});
		
		ImageButton btn_dn=(ImageButton) mRoot.findViewById(R.id.id_thz_module_control_dn);
		btn_dn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if(!pMain.bIsOverride){
					pMain.SetOverrideTemperature();
					
					pMain.setOptionbarType(true);
					pMain.changeTemperature(v);
					mThermostatView.setVisibility(View.GONE);
					
					ClassThermostatOverrideInfo info=pMain.m_arrOverride.get(mTHZIndex);
					mThermostatOverrideView.setThermostatInfo(info);
					
					mThermostatOverrideView.setVisibility(View.VISIBLE);
				}else{
					pMain.changeTemperature(v);
					ClassThermostatOverrideInfo info=pMain.m_arrOverride.get(mTHZIndex);
					mThermostatOverrideView.setThermostatInfo(info);
				}
			}
		});
		
		// Fills the title and the main view, so it must run after both are looked up above.
		update();
		
	}
	
	public void update(){
		log.print("update()");
		m_cur_info=pMain.m_arr.get(mTHZIndex);
		
		if(mThermostatView != null){
			id_thz_module_page_title.setText(m_cur_info.getStrThermostatName());
			mThermostatView.setThermostatInfo(m_cur_info);
		}
		
	}
	
	public void moveToMain(){
		m_cur_info=pMain.m_arr.get(mTHZIndex);
		
		// Does nothing if the page is already in main mode. Otherwise it clears the shared flag,
		// restores the option bar, swaps the views back and refreshes the main view from m_arr.
		if(pMain.bIsOverride){
			pMain.bIsOverride=false;
			pMain.setOptionbarType(false);
			mThermostatOverrideView.setVisibility(View.GONE);
			mThermostatView.setVisibility(View.VISIBLE);
			mThermostatView.setThermostatInfo(m_cur_info);
		}
	}
	
}
