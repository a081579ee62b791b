/*
 * Shows a read-only list of thermostat details: name, location, signal strength,
 * temperature-average sensor, MAC address, firmware and Zigbee versions, and system time. The
 * details come from the metadata object held by the parent module's THZ manager. onCreateView
 * wraps the inflated popup layout in a frame, and init wires the buttons, sets the titles and
 * fills the list adapter. The up and down buttons step the list one row at a time from itemPos,
 * which onScroll keeps equal to the first visible row. When the view is destroyed it restores the
 * parent's page title and clears the parent's reference to this page.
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
import com.bratevo.tcandroid.module.thz.adapter.AdapterInformation;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatCommonInfo;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class ThermostatInformation extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener
{
	private ThermostatMain pMain;

    /**
     * Indexed directly by the raw signal-strength values; getArrayThermostatInformation turns 0
     * into 1, so entry 0 is never looked up.
     */
    private final String []arrSigStrength = {"", "Off Line", "Very Low", "Low", "Good", "Very Good", "Excellent"};

	private ListView        list     = null;
    private int             itemPos = 0, itemMaxCnt = 0;
	private AdapterInformation adapter = null;
	private ArrayList<ClassThermostatCommonInfo> arr = null;

    public View mRoot;
    /**
     * Same object as the manager's metadata, so changes made here, such as the signal-strength
     * rewrite, are seen by the manager too.
     */
    private CTHZDataMap.Meta_Data_Thz m_struMetaData = null;

	public ThermostatInformation()
	{
		super();
	}

	public ThermostatInformation(ThermostatMain parent)
	{
		super();
		pMain = parent;
	}

    /**
     * Because inflate is given a root, it attaches the layout to viewGroup and returns viewGroup
     * itself, so mRoot becomes the frame and not the layout's top view. Clearing the frame first
     * keeps a re-inflation from stacking a second copy.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.thz_module_popup, viewGroup);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Consuming every touch on the wrapper stops taps from reaching views that lie beneath
        // this popup.
        FrameLayout frameLayout = new FrameLayout(getActivity());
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
        // Rebuilds into the existing frame so the layout for the new orientation is used; init
        // runs again and creates a fresh adapter.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
	public void onResume() {
        super.onResume();
		if (pMain != null)
			pMain.setPageTitle(" ");
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
		list.setAdapter(null);
		// A page re-created without its module listed nothing and has no title to restore.
		if (pMain == null)
			return;
		pMain.setPageTitle("Climate Control");
		// Lets the parent drop its reference to this page once it is gone.
		pMain.mThermostatInformation = null;

        arr.clear();
        arr = null;

        m_struMetaData = null;
    }

	private void init()
	{
        list = mRoot.findViewById(R.id.list);
		list.setOnScrollListener(this);

		mRoot.findViewById(R.id.layout_up_scroll).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.layout_down_scroll).setVisibility(View.VISIBLE);

        ImageButton ibtnOk = mRoot.findViewById(R.id.ibtn_ok);
        ibtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
                quit();
			}
		});

        ImageButton ibtnGoBack = mRoot.findViewById(R.id.ibtn_go_back);
        ibtnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
                quit();
			}
		});

        ImageButton ibtnUp = mRoot.findViewById(R.id.ibtn_up);
        ImageButton ibtnDown = mRoot.findViewById(R.id.ibtn_down);
        ibtnUp.setOnClickListener(this);
        ibtnDown.setOnClickListener(this);

        setScreenInfoTitle("Climate Control");
        setPageTitle("Information:");

        // A page re-created without its module has no data to list.
        if (pMain == null)
            return;
        // Must be set before getArrayThermostatInformation, because every row except System Time
        // reads this object.
        m_struMetaData = pMain.mCore.m_pTHZMng.m_struMetaData;

        arr = getArrayThermostatInformation();
		adapter = new AdapterInformation(pMain.mApp, 0, arr);
		list.setAdapter(adapter);
	}

	public void setScreenInfoTitle(String strTitle)
	{
        TextView tvScreenInfoTitle = mRoot.findViewById(R.id.tv_screen_info_title);
        tvScreenInfoTitle.setTypeface(mFontNormal);
        tvScreenInfoTitle.setText(strTitle);
        tvScreenInfoTitle.setTextColor(getResources().getColor(R.color.light_gray));
        // The base size is read from a string resource, parsed as a float and then scaled by the
        // shared helper.
        tvScreenInfoTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.common_sub_title_1))));
    }

	public void setPageTitle(String strTitle)
	{
        TextView tvPageTitle = mRoot.findViewById(R.id.tv_page_title);
        tvPageTitle.setTypeface(mFontNormal);
        tvPageTitle.setText(strTitle);
        tvPageTitle.setTextColor(getResources().getColor(R.color.light_gray));
        tvPageTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.common_list_title_1))));
    }

	/**
	 * Builds nine candidate rows with nID 0 to 8 and keeps eight of them. Row 4 is dropped, so the
	 * list holds IDs 0–3 and 5–8 in that order.
	 */
	public ArrayList<ClassThermostatCommonInfo> getArrayThermostatInformation()
	{
		ArrayList<ClassThermostatCommonInfo> arr = new ArrayList<ClassThermostatCommonInfo>();

		for(int i = 0; i < 9; i++)
		{
			ClassThermostatCommonInfo item = new ClassThermostatCommonInfo();
			item.nID = i;

			switch(i)
			{
				case 0:
                    item.setStrName("THZ-100 Name");

                    // A name shows only when its length field is above 1; a length of 0 or 1 gives
                    // "No DB". The same rule applies to the location and the sensor name.
                    if (m_struMetaData.nModelNameLen > 1)
    					item.setStrValue(String.format("%s", m_struMetaData.nModelName));
                    else item.setStrValue("No DB");
					break;

				case 1:
                    item.setStrName("THZ-100 Location:");

                    if (m_struMetaData.nRoomNameLen > 1)
                        item.setStrValue(String.format("%s", m_struMetaData.nRoomName));
                    else item.setStrValue("No DB");
                    break;

                case 2:
                    item.setStrName("THZ-100 Signal Strength");

                    // This writes into the shared metadata, so a reading of 0 stays 1 afterwards.
                    // Example: 0 becomes 1 and shows "Off Line"; 4 shows "Good".
                    if (m_struMetaData.nZBSigStrength == 0)
                        m_struMetaData.nZBSigStrength = 1;

                    item.setStrValue(String.format("%s", arrSigStrength[m_struMetaData.nZBSigStrength]));
					break;

				case 3:
                    item.setStrName("Temperature Average");

                    if (m_struMetaData.nTempAvgSensorNameLen > 1)
                        item.setStrValue(String.format("%s", m_struMetaData.nTempAvgSensorName));
                    else item.setStrValue("No DB");
                    break;

				case 4:
                    item.setStrName("Wireless Signal:");

                    if (m_struMetaData.nWirelessSensorSigStrength == 0)
                        m_struMetaData.nWirelessSensorSigStrength = 1;

                    item.setStrValue(String.format("%s", arrSigStrength[m_struMetaData.nWirelessSensorSigStrength]));

                    item.nID = -1;  // this row is not added to the list
					break;

				case 5:
                    item.setStrName("THZ-100 MAC Address:");
                    // Eight bytes of the Zigbee address are shown as hex pairs joined by colons.
                    item.setStrValue(String.format("%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X",
                            m_struMetaData.nZBMacAddr[0],
                            m_struMetaData.nZBMacAddr[1],
                            m_struMetaData.nZBMacAddr[2],
                            m_struMetaData.nZBMacAddr[3],
                            m_struMetaData.nZBMacAddr[4],
                            m_struMetaData.nZBMacAddr[5],
                            m_struMetaData.nZBMacAddr[6],
                            m_struMetaData.nZBMacAddr[7]));
					break;

				case 6:
                    item.setStrName("Firmware Version:");
                    // Four version parts joined by dots, for example 1.2.0.5.
                    item.setStrValue(String.format("%d.%d.%d.%d",
                            m_struMetaData.nFirmVer[0],
                            m_struMetaData.nFirmVer[1],
                            m_struMetaData.nFirmVer[2],
                            m_struMetaData.nFirmVer[3]));
					break;

				case 7:
                    item.setStrName("Zigbee Version:");
                    item.setStrValue(String.format("%d.%d.%d.%d",
                            m_struMetaData.nZBVer[0],
                            m_struMetaData.nZBVer[1],
                            m_struMetaData.nZBVer[2],
                            m_struMetaData.nZBVer[3]));
					break;

                case 8:
                    item.setStrName("System Time:");
                    // The time is read when the list is built and is not refreshed while the page
                    // is open.
                    item.setStrValue(TCTimeUtil.getInstance().getCurrTime4StatusBar());
                    break;
			}

            if (item.nID != -1)
                arr.add(item);
		}

		return arr;
	}

	@Override
	public void updateView()
	{

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ibtn_up:
				// Already at the first row, so there is nothing to scroll up to.
				if (itemPos == 0)
					return;

				// itemPos is decremented before use, and the row at the new position is pinned to
				// the top edge.
				list.setSelectionFromTop(--itemPos, 0);
				break;

			case R.id.ibtn_down:
				// With itemMaxCnt at 0 the limit is the last row.
				if (itemPos >= list.getCount()-itemMaxCnt-1)
					return;

				// Example: with 8 rows and itemMaxCnt 0 the limit is 7, so a press at itemPos 6
				// moves to 7 and the next press does nothing.
				list.setSelectionFromTop(++itemPos, 0);
				break;
				
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
    {
        // The haptic beep plays on every press of any view wired to this listener, before the
        // per-button handling below.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        	mCore.PlayHapticBeep();

        switch(v.getId()) {
            case R.id.ibtn_go_back:
                if (event.getAction() == MotionEvent.ACTION_UP)
                    quit();
                break;

            case R.id.ibtn_ok:
                // Swaps the OK button's pressed and normal images. Only a completed release quits;
                // a cancel just restores the normal image.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.setBackgroundResource(R.drawable.button_ok_press);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.setBackgroundResource(R.drawable.button_ok_normal);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_ok_normal);

                    quit();
                }
                break;
        }

        // Returning true consumes the whole gesture, so later events of the same touch keep
        // arriving here.
        return true;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Keeps the button-stepping position matched with scrolling done by hand.
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}
}
