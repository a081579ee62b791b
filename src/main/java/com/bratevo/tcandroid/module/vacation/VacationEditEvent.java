/*
 * Shows a vacation-mode screen that lists VacationMain's scheduled events, each with an enable
 * mark, and writes the marks back on save. init wires the views and calls getData, which builds
 * the rows from pMain's parallel arrays; showData then binds them to a ListView through
 * AdapterVacationEvent. The up and down buttons step the list one row at a time from the first
 * visible row, which onScroll tracks. Save copies each row's enabled state into the matching
 * m_pArrVacationTable and m_pArrStatus_Info entries, calls pMain.SaveData and quits. As in the
 * email screen, a one-second task quits after 60 untouched ticks while the fragment is resumed.
 */
package com.bratevo.tcandroid.module.vacation;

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
import com.bratevo.tcandroid.module.vacation.adapter.AdapterVacationEvent;
import com.bratevo.tcandroid.module.vacation.data.ClassVacationEventInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VacationEditEvent extends DefaultFragment implements View.OnTouchListener, View.OnClickListener,
        AbsListView.OnScrollListener {
    /**
     * getArrVacationEvent indexes m_pArrDispEvents and m_pArrStatus_Info with the same i, so the
     * status list must be at least as long as the event list before init runs.
     */
    public VacationEditEvent(VacationMain ovMainActivity) {
        pMain = ovMainActivity;
    }

    public View mRoot;
    /**
     * The adapter is given this same list object, and saveData reads the enabled state from its
     * items.
     */
    private ArrayList<ClassVacationEventInfo> arrInfo = null;
    private AdapterVacationEvent adapter = null;

    public TextView overlayTitle = null;
    public TextView overlaySubTitle = null;

    /**
     * Index of the first visible row. onScroll updates it and the arrow buttons step it; it is -1
     * until the first onScroll.
     */
    private int itemPos = -1;
    /**
     * Rows that fit on one page, parsed in init from the overlay_max_cnt string resource. The down
     * button stops once itemPos reaches the row count minus this.
     */
    private int itemMaxCnt = -1;
    /**
     * When true, getData keeps arrInfo instead of rebuilding it, and showData scrolls back to
     * listPosition before clearing it.
     */
    public boolean isConfigurationChanged = false;
    public boolean isConfigurationChangedScroll = false;
    /**
     * Row that showData scrolls to when isConfigurationChanged is set.
     */
    public int listPosition = 0;
    ScheduledExecutorService m_timer = null;
    int m_iCloseCount = 0;
    int m_bTouchEvent = -1;
    TimerTask m_task = null;

    private VacationMain pMain;
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup overlayMenu) {
        overlayMenu.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.vacation_module_event, overlayMenu);
        init();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Every new view rebuilds the list from pMain rather than reusing the previous arrInfo.
        isConfigurationChanged = false;

        FrameLayout overlayMenu = new FrameLayout(getActivity());
        overlayMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        populateViewForOrientation(inflater, overlayMenu);

        return overlayMenu;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the orientation-specific layout into the existing root view; init then
        // rebinds the list.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        synchronized (VacationEditEvent.this) { m_iCloseCount = 0; }
    }

    public void onResume() {
        super.onResume();
        if (m_timer == null) {
            m_timer = Executors.newScheduledThreadPool(1);
            m_iCloseCount = 0;
            Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    if (m_bTouchEvent == 0)
                        return;

                    synchronized (VacationEditEvent.this) { m_iCloseCount++; }

                    log.print("[K01-13] VacationEditEventActivity Timer Count : " + m_iCloseCount);

                    if (m_iCloseCount >= 60) {
                        quit();
                    }
                }
            };
            m_timer.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void onPause() {
        super.onPause();
        releaseTimer();
    }

    public void onDestroyView() {
        super.onDestroyView();
        releaseTimer();
    }

    public void init() {
        overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
        overlayTitle.setTypeface(mFontBold);

        overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        overlaySubTitle.setTypeface(mFontBold);
        overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

        ImageView imageView = (ImageView) mRoot.findViewById(R.id.overlay_icon);
        imageView.setImageResource(R.drawable.icon_vacation);

        // Integer.valueOf throws NumberFormatException if the resource is not a plain integer.
        itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
        registerEvent();

        // Unlike the email screen, these sizes are given explicitly in sp units.
        overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
        overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));

        overlayTitle.setText("Vacation Mode");
        overlaySubTitle.setText("Enable Events in Vacation Mode");

        getData();
    }

    @Override
    public void updateView() {

    }
    public void registerEvent() {
        ImageButton ibtnGoback = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
        ibtnGoback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                quit();
            }
        });

        ImageButton ibtnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
        ibtnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                saveData();
            }
        });

        ImageButton ibtnUp = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
        ibtnUp.setOnClickListener(this);

        ImageButton ibtnDown = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
        ibtnDown.setOnClickListener(this);

        ListView list = (ListView) mRoot.findViewById(R.id.list);
        list.setOnScrollListener(this);
    }

    public Object setData() {
        return null;
    }

    public void getData() {
        if (!isConfigurationChanged) {
            arrInfo = (ArrayList<ClassVacationEventInfo>) setArrayData();
        }

        showData();
    }

    public void showData() {
        log.print("showData Count : " + arrInfo.size());
        // A new adapter is built on every call, so after re-inflation the current arrInfo is bound
        // to the new ListView.
        adapter = new AdapterVacationEvent(getActivity(), R.layout.overlay_check_list_row, arrInfo, this);

        ListView list = (ListView) mRoot.findViewById(R.id.list);
        list.setAdapter(adapter);
        // After re-inflation the list jumps back to listPosition. The flag is cleared so the next
        // getData reloads from pMain.
        if (isConfigurationChanged) {
            list.setSelection(listPosition);
            isConfigurationChanged = false;
        }
        isConfigurationChangedScroll = false;
        int pos = 0;
        if (arrInfo != null)
            pos = arrInfo.size();

        // Passes the row count and page size to ClassCommon.setScrollArrowInit for the initial
        // arrow state; a null list counts as 0 rows.
        ClassCommon.setScrollArrowInit(mRoot, pos, itemMaxCnt);
    }

    @Override
    public boolean onTouch(View v, MotionEvent rawEvent) {
        // Any touch reaching this listener sets the flag, so a later getData keeps the edited list
        // and showData restores listPosition.
        isConfigurationChanged = true;
        ImageButton ibtn = null;
        switch (v.getId()) {
            case R.id.ibtn_go_back:
                ibtn = (ImageButton) v;
                if (rawEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ibtn.setImageResource(R.drawable.button_go_back_press);
                } else if (rawEvent.getAction() == MotionEvent.ACTION_UP) {
                    ibtn.setImageResource(R.drawable.button_go_back_normal);
                    quit();
                }
                break;
            case R.id.ibtn_save:
                ibtn = (ImageButton) v;
                if (rawEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ibtn.setImageResource(R.drawable.button_save_press);
                } else if (rawEvent.getAction() == MotionEvent.ACTION_UP) {
                    ibtn.setImageResource(R.drawable.button_save_normal);
                    saveData();
                }
                break;
        }

        osTouch(v, rawEvent);
        return true;
    }

    private void saveData() {
        saveData(arrInfo);
    }

    public ArrayList<?> setArrayData() {
        return getArrVacationEvent();
    }

    /**
     * Builds one row for each event whose status entry has bScheduled set, pairing the two arrays
     * by index. Example: events A, B and C with bScheduled true, false, true give two rows, A and
     * C, each enabled when its bIsVacation is true.
     */
    public ArrayList<ClassVacationEventInfo> getArrVacationEvent() {
        log.print("175 [getArrVacationEvent][K01-13] OVacationEditEventActivity::getArrVacationEvent");

        ArrayList<ClassVacationEventInfo> ArrVacList = new ArrayList<ClassVacationEventInfo>();
        int nEventCount = pMain.m_pArrDispEvents.size();

        ITCData.Event_Timer pEvent = null;
        for (int i = 0; i < nEventCount; i++) {
            pEvent = pMain.m_pArrDispEvents.get(i);
            ITCData.VStatus_Info pInfo = pMain.m_pArrStatus_Info.get(i);
            if (pInfo.bScheduled) {
                ClassVacationEventInfo ClassInfo = new ClassVacationEventInfo();
                ClassInfo.setEventId(pEvent.dwEventTimerID);
                ClassInfo.setEventName(pEvent.szButName);
                log.print("189 [getArrVacationEvent][K01-13] pInfo.bIsVacation:" + pInfo.bIsVacation);
                if (pInfo.bIsVacation) {
                    ClassInfo.setEnabled(true);
                } else {
                    ClassInfo.setEnabled(false);
                }
                ArrVacList.add(ClassInfo);
            }

            // Logged for every event, including the unscheduled ones that were skipped.
            log.print("[K01-13] ClassVacationEventInfo - pEvent:" + pEvent.szButName + " bSched:" + pInfo.bScheduled);
        }

        return ArrVacList;
    }

    /**
     * Each row is matched by a linear search of m_pArrVacationTable on the event timer ID. The
     * first match takes the row's enabled state, and a row with no match is only logged as UNSET;
     * no entry is added.
     */
    public void saveData(ArrayList<ClassVacationEventInfo> arrInfo) {
        log.print("[K01-13] OVacationEditEventActivity::saveData");
        for (int i = 0; i < arrInfo.size(); i++) {
            ClassVacationEventInfo ClassInfo = arrInfo.get(i);
            int nEvent = ClassInfo.getEventId();
            boolean bFind = false;

            for (int j = 0; j < pMain.m_pArrVacationTable.size(); j++) {
                ITCData.Vacation_Obj pObj = pMain.m_pArrVacationTable.get(j);
                if (pObj.dwEventTimerID == nEvent) {
                    if (ClassInfo.isEnabled() == true) {
                        pObj.bIsVacation = true;
                    } else {
                        pObj.bIsVacation = false;
                    }
                    bFind = true;
                    // The status entry is found through GetEventIndexByID rather than the loop
                    // index, so it and the vacation table entry stay in step for this event.
                    int nIndex = pMain.GetEventIndexByID(nEvent);
                    pMain.m_pArrStatus_Info.get(nIndex).bIsVacation = pObj.bIsVacation;

                    break;
                }
            }
            if (bFind) {
                log.print("[K01-13] nEvent:" + ClassInfo.getEventName() + " SET " + ClassInfo.isEnabled());
            } else {
                log.print("[K01-13] nEvent:" + ClassInfo.getEventName() + " UNSET");
            }
        }

        // Persists once after every row has been applied, then closes the screen.
        pMain.SaveData();
        quit();
    }

    /**
     * Beeps on press only for the back and save buttons; other views are ignored.
     */
    public boolean osTouch(View v, MotionEvent rawEvent) {
        switch (v.getId()) {
            case R.id.ibtn_go_back:
            case R.id.ibtn_save:
                if (rawEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mCore.PlayHapticBeep();
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View arg0) {
        ListView list = (ListView) mRoot.findViewById(R.id.list);

        switch (arg0.getId()) {
            case R.id.ibtn_up:
                // Up moves the first visible row back by one unless it is already 0; for example,
                // 3 becomes 2.
                if (itemPos != 0) {
                    list.setSelectionFromTop(--itemPos, 0);
                }
                break;

            case R.id.ibtn_down:
                // Down advances only while rows remain below the last full page. With 8 rows and
                // itemMaxCnt 5, itemPos stops at 3, showing rows 3 to 7.
                if (itemPos < list.getCount() - itemMaxCnt) {
                    list.setSelectionFromTop(++itemPos, 0);
                }
                break;
        }
    }

    /**
     * OnScrollListener Callback Method
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps itemPos in step with finger scrolling, so the arrow buttons continue from where
        // the user left the list.
        itemPos = firstVisibleItem;
        ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * shutdown stops further ticks, and nulling the field lets onResume start a new executor. A
     * second call from onDestroyView does nothing.
     */
    private void releaseTimer() {
        try {
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
