/*
 * Shows the alarm clock list screen as a fragment: it inflates a layout into a touch-consuming
 * FrameLayout, binds the owning module's m_arrInfo list through AdapterAlarmClock, and wires
 * up/down arrow buttons that step the list one row at a time. onScroll records the first visible
 * row in itemPos, which onClick uses as the base for its next step, so scrolling and the buttons
 * share that position. A configuration change empties the same container and inflates it again,
 * which re-runs init and builds a new adapter.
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
import com.bratevo.tcandroid.module.alarm.adapter.AdapterAlarmClock;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class AlarmClock extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {

    private View mRoot;
    private AlarmMainModule pMain;

    /**
     * showData returns without binding a list while pMain is null, as it stays after the
     * no-argument constructor.
     */
    public AlarmClock(AlarmMainModule _main) {
        pMain = _main;
    }

    public AlarmClock() {
    }

    public TextView overlayTitle = null;
    public TextView overlaySubTitle = null;

    private AdapterAlarmClock adapter = null;

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Without this, each re-inflation after a configuration change would stack another copy of
        // the layout inside the container.
        viewGroup.removeAllViewsInLayout(); // Clear out the view group

        // Inflating with a root attaches the layout and returns that root, so mRoot is the
        // container itself and later findViewById calls search within it.
        mRoot = inflater.inflate(R.layout.alarm_module_alarm_clock, viewGroup);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout layout = new FrameLayout(getActivity());
        // Returning true consumes every touch on the container, so touches do not pass through to
        // views behind this fragment.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        populateViewForOrientation(inflater, layout);
        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // getView returns the FrameLayout built in onCreateView, so the cast holds and the old
        // layout is replaced in place.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void updateView() {
        // Titles and the adapter are refreshed only while the fragment is not stopped.
        if (isStopFragment() == false) {
            overlayTitle.setText("Alarm Clock");
            overlaySubTitle.setText("Alarm Clock Choices");
            showData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The edit screen's modify flag is cleared each time this list comes back to the front.
        AlarmClockEdit.m_bIsModify = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void init() {
        overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
        overlayTitle.setTypeface(mFontNormal);
        overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        overlaySubTitle.setTypeface(mFontNormal);
        overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
        ImageView overlayIcon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
        overlayIcon.setImageResource(R.drawable.icon_alarm_clock);

        // itemMaxCnt is the number of rows shown at once; the resource string must parse as an
        // integer or valueOf throws NumberFormatException.
        itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
        registerEvent();

        overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
        overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));

        overlayTitle.setText("Alarm Clock");
        overlaySubTitle.setText("Alarm Clock Choices");

        showData();
    }

    /**
     * itemPos stays -1 until the list reports its first scroll.
     */
    private int itemPos = -1;
    private int itemMaxCnt = -1;

    public void registerEvent() {
        ImageButton ibtnExit = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
        ibtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                pMain.quit();
            }
        });

        ImageButton ibtnUp = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
        ImageButton ibtnDown = (ImageButton) mRoot.findViewById(R.id.ibtn_down);

        ibtnUp.setOnClickListener(this);
        ibtnDown.setOnClickListener(this);

        ListView list = (ListView) mRoot.findViewById(R.id.list);
        list.setOnScrollListener(this);

        // On the first init adapter is still null here, because showData runs only after
        // registerEvent.
        if (adapter != null) {
            adapter.setAbleTouch(true);
        }
    }

    public void showData() {
        if (pMain == null) {
            return;
        }
        adapter = new AdapterAlarmClock(mApp, R.layout.alarm_clock_list_row, pMain.m_arrInfo, pMain);
        ListView list = (ListView) mRoot.findViewById(R.id.list);
        list.setAdapter(adapter);

        if (isConfigurationChanged) {
            isConfigurationChanged = false;
        }

        isConfigurationChangedScroll = false;

        int arrCnt = 0;
        if (pMain.m_arrInfo != null) {
            arrCnt = pMain.m_arrInfo.size();
        }
        // A null list counts as zero rows, so the arrows start from an empty list.
        ClassCommon.setScrollArrowInit(mRoot, arrCnt, itemMaxCnt);
    }

    public boolean isConfigurationChanged = false;
    public boolean isConfigurationChangedScroll = false;
    public int listPosition = 0;

    @Override
    public void onClick(View v) {
        ListView list = (ListView) mRoot.findViewById(R.id.list);

        switch (v.getId()) {
            case R.id.ibtn_up: {
                // Up stops at row 0.
                if (itemPos != 0) {
                    list.setSelectionFromTop(--itemPos, 0);
                }
            }
            break;
            case R.id.ibtn_down: {
                // Down stops once the last page is fully shown: with 10 rows and itemMaxCnt 4,
                // itemPos can reach 6, leaving rows 6 to 9 visible.
                if (itemPos < list.getCount() - itemMaxCnt) {
                    list.setSelectionFromTop(++itemPos, 0);
                }
            }
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeping the first visible row here lets the arrow buttons continue from wherever a
        // manual scroll left the list.
        itemPos = firstVisibleItem;
        ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are passed to the module with a third argument of 0 and always reported as
        // handled.
        pMain.onTouch(v, event, 0);
        return true;
    }

    public boolean m_bRotation = false;

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }
}
