/*
 * Shows a popup list for picking the thermostat's climate control mode, built from the enable
 * flags in the thermostat metadata. Mode codes 0 to 3 stand for Cool, Heat, Auto and Climate
 * Control Off. Disabled modes are left out of the list, so a list position can differ from its
 * code, and setSelectedModes and getSelectedModes translate between the two by matching the
 * display string. init runs on every inflation, both on create and on configuration change; it
 * rebuilds the list and re-selects the metadata's current mode. OK asks the owner to save and then
 * closes the popup, back only closes it, and the up/down buttons step through the scroll position
 * that onScroll keeps.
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
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.adapter.AdapterSelected;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class ThermostatControlMode extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
	public View mRoot;
	
	private ListView list = null;

	/**
	 * Index of the first visible row, kept current by onScroll and stepped by the up/down buttons.
	 */
	private int itemPos = 0;
	/**
	 * Rows visible at once, read from a string resource in init; it limits how far the down button
	 * may scroll.
	 */
	private int itemMaxCnt = 0;

	private CTHZDataMap.Meta_Data_Thz m_struMetaData = null;

	private AdapterSelected adapter = null;

	public ArrayList<String> arrayListControlMode = null;

	/**
	 * Leaves pMain unset, while onResume, init and onDestroyView all dereference it.
	 */
	public ThermostatControlMode()
	{
	}

	private ThermostatMain pMain;
	public ThermostatControlMode(ThermostatMain p)
	{
		pMain = p;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A fixed container lets populateViewForOrientation swap the popup's content on rotation
		// without replacing the fragment's root view.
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

		// Removes the previous inflation so that a configuration change does not stack a second
		// popup inside the container.
		viewGroup.removeAllViewsInLayout();

		// With a root given, inflate attaches the layout and returns that root, so mRoot is the
		// container and findViewById searches the inflated content.
		mRoot = inflater.inflate(R.layout.thz_module_popup, viewGroup);
		init();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned from onCreateView.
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

		// Detaches the adapter before the list it was built on is cleared and dropped.
		list.setAdapter(null);
		arrayListControlMode.clear();
		arrayListControlMode = null;

		// Set Page Title
		pMain.setPageTitle("Climate Control");

		// Clears the owner's reference to this popup.
		pMain.mThermostatControlMode = null;

		//----- Free ------
		m_struMetaData = null;

	}

	public void init()
	{
		// Integer.valueOf throws NumberFormatException if the resource text is not an integer.
		itemMaxCnt = Integer.valueOf(mApp.getString(R.string.overlay_max_cnt));
		arrayListControlMode = new ArrayList<>();
		
		list = (ListView)mRoot.findViewById(R.id.list);
		list.setDivider(null);
		list.setOnItemClickListener(this);		
		list.setOnScrollListener(this);
		
		ImageButton ibtnOK = (ImageButton)mRoot.findViewById(R.id.ibtn_ok);
		ImageButton ibtnBack = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		
		ibtnBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				quit();				
			}
		});
		
		ibtnOK.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				pMain.SaveControlMode();	
				
				quit();				
			}
		});
		
		ImageButton ibtnUp = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
		ImageButton ibtnDown = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
		
		ibtnUp.setOnClickListener(this);
		ibtnDown.setOnClickListener(this);
		
		setScreenInfoTitle("Climate Control");
		setPageTitle("Climate Control Modes:");
		
		// CHECK META_DATA_THZ
		m_struMetaData = pMain.mCore.m_pTHZMng.m_struMetaData;

		// Appends to the list created a few lines above, so entries are not duplicated across
		// repeated init calls.
		SetItems(m_struMetaData.btIsEnable_Cool, m_struMetaData.btIsEnable_Heat, m_struMetaData.btIsEnable_Auto, m_struMetaData.btIsEnable_ControlOff);

		// The adapter is built once per fragment instance, and later init calls reuse it.
		if(adapter == null)
		{
			adapter = new AdapterSelected(pMain, 0, arrayListControlMode);
		}

		list.setAdapter(adapter);

		// Runs after setAdapter so the selection is applied to the adapter the list now shows.
		setSelectedModes(m_struMetaData.nClimateControlMode);
		
		// The scroll arrow containers are shown only in landscape.
		if(!TCApp.isOrientationLandscape())
		{
			mRoot.findViewById(R.id.layout_up_scroll).setVisibility(View.INVISIBLE);
			mRoot.findViewById(R.id.layout_down_scroll).setVisibility(View.INVISIBLE);
		}
		else
		{
			mRoot.findViewById(R.id.layout_up_scroll).setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.layout_down_scroll).setVisibility(View.VISIBLE);
		}
	}

	// Set title of screen info
	public void setScreenInfoTitle(String text)
	{
		TextView title = (TextView)mRoot.findViewById(R.id.tv_screen_info_title);
		title.setTypeface(mFontNormal);

		title.setText(text);
		title.setTextColor(getResources().getColor(R.color.light_gray));
		title.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.common_sub_title_1))));
	}

	// Set title of page
	public void setPageTitle(String text) 
	{
		TextView title = (TextView)mRoot.findViewById(R.id.tv_page_title);
		title.setTypeface(mFontNormal);
		
		title.setText(text);
		title.setTextColor(getResources().getColor(R.color.light_gray));
		title.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.common_list_title_1))));
	}

	/**
	 * Converts a mode code to its current list position. Example: with Heat disabled the list is
	 * Cool, Auto, Climate Control Off, so code 2 gives "Auto" and position 1. An unknown code
	 * leaves strItem empty, matches nothing and passes -1.
	 */
	public void setSelectedModes( int nIndex )
	{
		if ( adapter != null )
		{
			log.print("mode=" + nIndex);
			String strItem              = "";
			switch(nIndex)
			{
				case 0:
					strItem = "Cool";
					break;
				case 1:
					strItem = "Heat";
					break;
				case 2:
					strItem = "Auto";
					break;
				case 3:
					strItem =  "Climate Control Off";
					break;
			}
			// From here nIndex holds a list position, not a mode code.
			nIndex = -1;
			for(int i = 0; i < arrayListControlMode.size(); i++)
			{
				String strControlMode       = arrayListControlMode.get(i);
				if(strItem.equals(strControlMode))
				{
					nIndex = i;
					break;
				}
			}

			log.print("nIndex=" + nIndex);

			adapter.setSelectedPos(nIndex);
		}
	}

	/**
	 * The inverse of setSelectedModes: it reads the adapter's position and maps the string back to
	 * a code. It returns -1 when there is no adapter or no selection.
	 */
	public int getSelectedModes()
	{
		int nIndex = -1;

		if (adapter != null)
		{
			int nSelectedPos = adapter.getSelectedPos();
			if (nSelectedPos < 0)
				return nIndex;

			String strControlMode = arrayListControlMode.get(nSelectedPos);
			if(strControlMode.equals("Cool"))
				nIndex = 0;
			if(strControlMode.equals("Heat"))
				nIndex = 1;
			if(strControlMode.equals("Auto"))
				nIndex = 2;
			if(strControlMode.equals("Climate Control Off"))
				nIndex = 3;
		}

		return nIndex;
	}

	/**
	 * Only a flag equal to 1 enables a mode. Entries keep the order Cool, Heat, Auto. Climate
	 * Control Off is always appended, so the list is never empty and its last entry is always Off.
	 */
	public void SetItems(byte btIsEnable_Cool, byte btIsEnable_Heat, byte btIsEnable_Auto, byte btIsEnable_ControlOff)
	{
		if( btIsEnable_Cool == 1 )
			arrayListControlMode.add("Cool");
		if( btIsEnable_Heat == 1 )
			arrayListControlMode.add("Heat");
		if( btIsEnable_Auto == 1 )
			arrayListControlMode.add("Auto");

		arrayListControlMode.add("Climate Control Off");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The tapped string is turned into a code and sent back through setSelectedModes, which
		// keeps one code-to-position path.
		String strItem = (String)adapter.getItem(position);
		int nIndex = -1;

		if(strItem.equals("Cool"))
			nIndex = 0;
		if(strItem.equals("Heat"))
			nIndex = 1;
		if(strItem.equals("Auto"))
			nIndex = 2;
		if(strItem.equals("Climate Control Off"))
			nIndex = 3;

		setSelectedModes(nIndex);
		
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
				// Up stops at the first row.
				if (itemPos != 0) 
				{
					itemPos--;
					list.setSelectionFromTop(itemPos, 0);
				}
				break;
			case R.id.ibtn_down:
				// Down stops once the last page is full. Example: 4 items with itemMaxCnt 3 let
				// itemPos reach 1. With count at or below itemMaxCnt the button never scrolls.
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

		// Plays the beep on press for any view this listener handles. Returning true consumes
		// every event.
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
					view.setBackgroundResource(R.drawable.button_ok_press);
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
					view.setBackgroundResource(R.drawable.button_ok_normal);
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					view.setBackgroundResource(R.drawable.button_ok_normal);

					pMain.SaveControlMode();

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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		// Keeps itemPos in step with manual scrolling, so the arrow buttons move on from the row
		// the user sees at the top.
		itemPos = firstVisibleItem;
			
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.90);
			
	}

	@Override
	public void updateView() {
		
	}
}
