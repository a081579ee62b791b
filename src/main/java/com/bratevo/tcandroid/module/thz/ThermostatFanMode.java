/*
 * Shows a popup list for picking the thermostat fan mode from a fixed list of On, Cycle and Auto.
 * The positions of these entries equal the FAN_MODE constants, so a mode value and a list position
 * are used interchangeably with no translation. init runs on create and again on each
 * configuration change; it rebuilds the list, resets the scroll position and selects the
 * metadata's nFanMode. OK asks the owner to save the fan mode and then closes the popup, back only
 * closes it, and the up/down buttons step the scroll position that onScroll tracks.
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

public class ThermostatFanMode extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
	/**
	 * These values match the order in which init adds "On", "Cycle" and "Auto", and they double as
	 * list positions.
	 */
	public static final int FAN_MODE_ON = 0;
	public static final int FAN_MODE_CYCLE = 1;
	public static final int FAN_MODE_AUTO = 2;

	public View mRoot;
	
	private ListView list = null;

	private int itemPos = 0;
	/**
	 * Rows visible at once, read from a string resource; it limits how far the down button may
	 * scroll.
	 */
	private int itemMaxCnt = 0;

	private CTHZDataMap.Meta_Data_Thz m_struMetaData = null;

	private AdapterSelected adapter = null;

	public ArrayList<String> arrayListFanMode = null;

	public ThermostatFanMode()
	{
	}

	private ThermostatMain pMain;
	/**
	 * The no-argument constructor above leaves pMain unset, while onResume, init and onDestroyView
	 * dereference it.
	 */
	public ThermostatFanMode(ThermostatMain p)
	{
		pMain = p;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A fixed container lets populateViewForOrientation replace the popup's content on
		// rotation while the fragment's root view stays the same.
		FrameLayout layout = new FrameLayout(getActivity());
		// Consume touches so they don't reach the views underneath the popup
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, layout);
		return layout;
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {

		// Clears the old content first so that re-inflating after a configuration change does not
		// add a second copy.
		viewGroup.removeAllViewsInLayout();

		mRoot = inflater.inflate(R.layout.thz_module_popup, viewGroup);
		init();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		pMain.setPageTitle(" ");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		list.setAdapter(null);
		arrayListFanMode.clear();
		arrayListFanMode = null;

		// Set Page Title
		pMain.setPageTitle("Climate Control");

		pMain.mThermostatFanMode = null;

		//----- Free ------
		arrayListFanMode = null;
	}

	private void init()
	{
		// A fresh list is built on each inflation.
		arrayListFanMode = new ArrayList<String>();

		arrayListFanMode.add("On");
		arrayListFanMode.add("Cycle");
		arrayListFanMode.add("Auto");

		list = (ListView)mRoot.findViewById(R.id.list);
		list.setDivider(null);
		list.setOnItemClickListener(this);		
		list.setOnScrollListener(this);
		
		// Reset because the newly inflated list starts scrolled to the top.
		itemPos = 0;

		itemMaxCnt = Integer.valueOf(getContext().getString(R.string.overlay_max_cnt));

		ImageButton ibtnOk = (ImageButton)mRoot.findViewById(R.id.ibtn_ok);
		ImageButton ibtnBack = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		
		ibtnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				quit();				
			}
		});

		ibtnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pMain.SaveControlFanMode();

				quit();
			}
		});
		
		ImageButton ibtnUp = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
		ImageButton ibtnDown = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
			
		ibtnUp.setOnClickListener(this);
		ibtnDown.setOnClickListener(this);
		
		setScreenInfoTitle("Climate Control");
		setPageTitle("Fan Modes:");

		// CHECK META_DATA_THZ
		m_struMetaData = pMain.mCore.m_pTHZMng.m_struMetaData;

		// The adapter is created only on the first init and reused after that.
		if(adapter == null)
		{
			adapter = new AdapterSelected(pMain, 0, arrayListFanMode);
		}

		list.setAdapter(adapter);

		// nFanMode is passed straight in as a list position, which depends on the entry order
		// above.
		setSelectedModes(m_struMetaData.nFanMode);
	}

	public void setScreenInfoTitle(String text)
	{
		TextView title = (TextView)mRoot.findViewById(R.id.tv_screen_info_title);
		title.setTypeface(mFontNormal);

		title.setText(text);
		title.setTextColor(getResources().getColor(R.color.light_gray));
		title.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.common_sub_title_1))));
	}

	public void setPageTitle(String text) 
	{
		TextView title = (TextView)mRoot.findViewById(R.id.tv_page_title);
		title.setTypeface(mFontNormal);

		title.setText(text);
		title.setTextColor(getResources().getColor(R.color.light_gray));
		title.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.common_list_title_1))));
	}

	// The fan mode value is used directly as the list position
	public void setSelectedModes( int nMode )
	{
		if ( adapter != null )
		{
			adapter.setSelectedPos(nMode);
		}
	}

	public int getSelectedModes()
	{
		// Returns the adapter position, which equals a FAN_MODE constant, or -1 when there is no
		// adapter.
		int nIndex = -1;

		if ( adapter != null )
			nIndex = adapter.getSelectedPos();

		return nIndex;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The tapped position is the fan mode itself.
		setSelectedModes(position);
		
		mCore.PlayHapticBeep();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.ibtn_up:
				if (itemPos != 0) 
				{
					itemPos--;
					list.setSelectionFromTop(itemPos, 0);
				}
				break;
			case R.id.ibtn_down:
				// Down stops once itemPos reaches count minus itemMaxCnt. Example: 3 entries with
				// itemMaxCnt 3 give a bound of 0, so the button never scrolls.
				if (itemPos < list.getCount() - itemMaxCnt) 
				{
					itemPos++;
					list.setSelectionFromTop(itemPos, 0);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Swaps the OK image between pressed and normal, and saves on release. Returning false
		// lets the view's own touch handling still run.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			mCore.PlayHapticBeep();

		switch (view.getId())
		{
			case R.id.ibtn_go_back:
				if(event.getAction() == MotionEvent.ACTION_UP)
					quit();
				break;
			case R.id.ibtn_ok:
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageButton) view).setImageResource(R.drawable.sysui_button_ok_press_r_p);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
					((ImageButton) view).setImageResource(R.drawable.sysui_button_ok_normal_r_p);
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) view).setImageResource(R.drawable.sysui_button_ok_normal_r_p);

					pMain.SaveControlFanMode();

					quit();
				}
				break;
		}
		return false;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
		// Keeps itemPos in step with manual scrolling, so the arrows continue from the row at the
		// top.
		itemPos = firstVisibleItem;
			
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
		
	}

	@Override
	public void updateView() {

	}
}
