/*
 * Shows the event list inside a full-screen frame that swallows touches, and lets the user scroll
 * it with up/down buttons, exit, cancel all events, or open a popup for one row. Data comes from
 * the EventMainModule passed in: getData pulls its array, showData binds a fresh AdapterEvent, and
 * updateData pushes later changes into that adapter. osTouch handles presses on row backgrounds
 * (ll_bg) with their index; a DOWN can start a Handler loop ticking every 100 ms, and the UP or
 * the thirtieth tick decides which popup fragment pMain opens. On rotation the layout is
 * re-inflated into the same frame, and init must run again before data is shown.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.event.adapter.AdapterEvent;
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class EventMainList extends DefaultFragment implements View.OnTouchListener, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * This is the frame passed to populateViewForOrientation, since inflate with a non-null parent
     * attaches the layout and returns that parent; every findViewById searches it.
     */
    private View mRoot;
    public TextView overlayTitle = null;
    public TextView overlaySubTitle = null;
    /**
     * Rows shown by the adapter; null until getData runs, and null again after onDestroyView.
     */
    private ArrayList<ClassEventInfo> arrInfo = null;
    private AdapterEvent adapter = null;
    private EventMainModule pMain;
    /**
     * Mirrors the first visible row reported by onScroll; the up/down buttons step it by one.
     */
    private int itemPos = -1;
    /**
     * How many rows fit on screen, read from the overlay_max_cnt string in init.
     */
    private int itemMaxCnt = -1;

    /**
     * While true, touches are swallowed and getData reuses arrInfo instead of asking pMain;
     * showData clears it.
     */
    public boolean isConfigurationChanged = false;
    public boolean isConfigurationChangedScroll = false;
    public int listPosition = 0;
    public boolean m_bRotation = false;

    /**
     * Counts 100 ms handler ticks of the current row press, not milliseconds; 30 ticks marks a
     * long press.
     */
    int m_iElapsedMSec = 0;
    /**
     * True while an eligible row is held; the handler loop keeps re-posting only while it stays
     * set.
     */
    public boolean m_bCheckLongClick = false;
    int m_nListIndex = -1;
    final int LIST_LONGCLICK = 1;

    public EventMainList(EventMainModule pMain) {
        this.pMain = pMain;
    }

    /**
     * Leaves pMain unset, so methods that use pMain need the other constructor.
     */
    public EventMainList() {
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Clears the old children first so a re-inflate after rotation does not stack a second
        // layout in the frame.
        viewGroup.removeAllViewsInLayout();

        mRoot = (View) inflater.inflate(R.layout.event_module_list, viewGroup);

        // init must follow each inflate because all view references and listeners belong to the
        // views just replaced.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        super.onCreateView(inflater, group, savedInstanceState);
        // The wrapper frame consumes every touch it receives, so presses on empty areas do not
        // reach views behind this fragment.
        FrameLayout layout = new FrameLayout(getActivity());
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

        // Reuses the existing root frame so the fragment keeps its view while the layout for the
        // new orientation is loaded.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        // Title and data reload are handed to pMain.SetUiRunnable after re-inflation, since init
        // has just replaced the TextView references.
        pMain.SetUiRunnable(new Runnable() {

            @Override
            public void run() {
                overlayTitle.setText("Events");
                overlaySubTitle.setText("Events");
                getData();
            }
        });
    }

    @Override
    public void updateView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        overlayTitle.setText("Events");
        overlaySubTitle.setText("Events");
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Empties the list before dropping it, then tells pMain to quit along with the view.
        if (arrInfo != null) {
            arrInfo.clear();
        }
        arrInfo = null;

        pMain.quit();
    }

    public void init() {
        mCore.m_nCurrModule = 11;

        overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
        overlayTitle.setTypeface(mFontNormal);
        overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        overlaySubTitle.setTypeface(mFontNormal);
        overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

        ((ImageView) mRoot.findViewById(R.id.overlay_icon)).setImageResource(R.drawable.icon_event_timer);

        // Integer.valueOf throws NumberFormatException if the resource is not a whole number.
        itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

        registerEvent();

        overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
        overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
    }

    /**
     * Exit and cancel-all use touch listeners so onTouch can swap pressed images on DOWN and act
     * on UP; up/down only need clicks.
     */
    public void registerEvent() {
        ((ImageButton) mRoot.findViewById(R.id.ibtn_exit)).setOnTouchListener(this);
        ((ImageButton) mRoot.findViewById(R.id.ibtn_cancel_all)).setOnTouchListener(this);
        ((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
        ((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
        ((ListView) mRoot.findViewById(R.id.list)).setOnScrollListener(this);

        // An adapter kept from before a re-inflate has its touch handling switched back on through
        // setAbleTouch(true).
        if (adapter != null) {
            adapter.setAbleTouch(true);
        }
    }

    public void getData() {
        if (!isConfigurationChanged) {
            // The cast assumes pMain.setArrayData returns an ArrayList of ClassEventInfo.
            arrInfo = (ArrayList<ClassEventInfo>) pMain.setArrayData();
        }

        showData();
    }

    public void showData() {
        // A fresh adapter is bound on every call, and the position and scroll flags are reset to
        // match it.
        adapter = new AdapterEvent(mApp, 0, arrInfo, this);
        ((ListView) mRoot.findViewById(R.id.list)).setAdapter(adapter);

        if (isConfigurationChanged) {
            isConfigurationChanged = false;
        }
        listPosition = 0;
        isConfigurationChangedScroll = false;

        int total = 0;
        // With no data the scroll arrows are initialised for zero rows.
        if (arrInfo != null) {
            total = arrInfo.size();
        }
        ClassCommon.setScrollArrowInit(mRoot, total, itemMaxCnt);
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (isConfigurationChanged) { // 전환중에는 touch 이벤트 처리 하지 않는다.
            return true;
        }

        // Only exit and cancel-all are handled here; any other view goes straight on to osTouch.
        switch (v.getId()) {
            case R.id.ibtn_exit: {
                ImageButton button = (ImageButton) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setImageResource(R.drawable.button_exit_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button.setImageResource(R.drawable.button_exit_normal);
                    quit();
                }
            }
            break;
            case R.id.ibtn_cancel_all: {
                ImageButton button = (ImageButton) v;
                // Landscape and portrait use different cancel-all image sets, but both cancel on
                // UP.
                if (TCApp.isOrientationLandscape()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        button.setImageResource(R.drawable.button_cancel_all_press);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        button.setImageResource(R.drawable.button_cancel_all_normal);
                        pMain.cancelAll();
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        button.setImageResource(R.drawable.button_cancel_all_press_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        button.setImageResource(R.drawable.button_cancel_all_normal_r_p);
                        pMain.cancelAll();
                    }
                }
            }
            break;
        }
        // osTouch gets index 0 here; for these two buttons it only plays the haptic beep on DOWN.
        osTouch(v, event, 0);
        // Returning true keeps the gesture's later events, including UP, coming to this listener.
        return true;
    }

    @Override
    public void onClick(View v) {
        ListView lv = (ListView) mRoot.findViewById(R.id.list);

        switch (v.getId()) {
            case R.id.ibtn_up:
                // itemPos is 0 at the top, so up stops there.
                if (itemPos != 0) {
                    lv.setSelectionFromTop(--itemPos, 0);
                }
                break;
            case R.id.ibtn_down:
                // Down stops once the last page is in view: with 10 rows and itemMaxCnt 4, itemPos
                // can reach 6, showing rows 6 to 9.
                if (itemPos < lv.getCount() - itemMaxCnt) {
                    lv.setSelectionFromTop(++itemPos, 0);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Keeps itemPos in step with manual scrolling so the buttons start from the row now on
        // top.
        itemPos = firstVisibleItem;
        ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
    }

    public void updateData(ArrayList<ClassEventInfo> arr) {
        arrInfo = arr;
        // Without an adapter yet, the new list is only stored and shown by the next showData.
        if (adapter != null) {
            adapter.updateAdapterData(arrInfo);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh view for each of the first items rows, measures it unconstrained and sums the
     * heights; items must not exceed the adapter's count.
     */
    public int getItemHeightofListView(ListView listView, int items) {
        ListAdapter adapter = listView.getAdapter();
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < items; itemPos++) {
            View item = adapter.getView(itemPos, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalItemsHeight += item.getMeasuredHeight();
        }
        return totalItemsHeight;
    }

    /**
     * OS에서 ACTION_DOWN, ACTION_UP 이벤트를 받는 용도
     */
    public void osTouch(View view, MotionEvent event, int nListIndex) {
        switch (view.getId()) {
            case R.id.ibtn_exit:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCore.PlayHapticBeep();
                }
                break;
            case R.id.ibtn_cancel_all:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCore.PlayHapticBeep();
                }
                break;
            // Row background presses; nListIndex indexes pMain.m_arr, not arrInfo.
            case R.id.ll_bg:
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mCore.PlayHapticBeep();

                        // Each DOWN resets the long-press state before deciding whether this row
                        // may start a timer.
                        m_iElapsedMSec = 0;
                        m_bCheckLongClick = false;
                        m_nListIndex = -1;

                        // Only rows with a properties id of 0 or more start the long-press timer;
                        // other rows can only be tapped.
                        if (pMain.m_arr.get(nListIndex).getPropertiesId() >= 0) {
                            m_bCheckLongClick = true;
                            m_nListIndex = nListIndex;
                            m_ClickCheckHandler.sendEmptyMessage(LIST_LONGCLICK);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            mCore.PlayHapticBeep();
                            log.print("ACTION_UP m_iElapsedMSec:" + m_iElapsedMSec);
                            m_bCheckLongClick = false;
                            if (pMain.m_arr.get(nListIndex).getEventId() == -1) { // 새로운 일정 Edit Option 실행
                                pMain.updatePopupAddFragment(new EventNotificationEditOpt(pMain));
                            } else {
                                if (m_iElapsedMSec >= 30) {
                                    // EventPostpone was already opened by the long-press timer at tick 30.
                                } else {
                                    // A short tap opens EventReschedule for rows without
                                    // properties and EventOpt for the rest.
                                    if (pMain.m_arr.get(nListIndex).getPropertiesId() < 0) {
                                        pMain.updatePopupAddFragment(new EventReschedule(pMain, nListIndex));
                                    } else {
                                        pMain.updatePopupAddFragment(new EventOpt(pMain, nListIndex));
                                    }
                                }
                            }
                            // A later tap, whose DOWN never reaches here, must not see this press's count.
                            m_iElapsedMSec = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancelled press stops the timer loop at its next tick.
                        m_bCheckLongClick = false;
                    }
                } catch (Exception e) {
                    // Errors such as an index outside pMain.m_arr are printed and the press is
                    // dropped.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment, and its
     * ticks run there.
     */
    public Handler m_ClickCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_LONGCLICK:
                    try {
                        // Each tick sleeps 100 ms on that thread before counting, so 30 ticks take
                        // about 3 seconds of holding.
                        Thread.sleep(100);
                        m_iElapsedMSec++;

                        log.print("m_iElapsedSec " + m_iElapsedMSec);

                        // Re-posts only while the press is held and under 30 ticks; releasing
                        // earlier leaves the count below 30, so the UP opens the short-tap popup.
                        if (m_bCheckLongClick && m_iElapsedMSec < 30) {
                            m_ClickCheckHandler.sendEmptyMessage(LIST_LONGCLICK);
                        } else if (m_iElapsedMSec == 30) {
                            log.print("m_nListIndex " + m_nListIndex);
                            // Stays -1 when the last DOWN reset it and its row had a properties id
                            // below 0.
                            if (m_nListIndex != -1) {
                                pMain.updatePopupAddFragment(new EventPostpone(pMain, m_nListIndex));
                            }
                        }

                    } catch (InterruptedException e) {
                        log.e("Exception " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
