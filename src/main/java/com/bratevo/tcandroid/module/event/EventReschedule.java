/*
 * A popup fragment that shows the schedule of one event timer, picked by list_index in the owning
 * EventMainModule, and sends that schedule as a 44-byte packet through pMain.SendToBS.
 * onCreateView inflates the layout and fills the shared pMain.m_tempScheObj and pMain.m_tempInfo
 * for that index. onResume then starts a one-second idle timer and renders the properties, start
 * and stop rows from m_tempInfo through getData and showData. Touching a row opens EventProperties
 * or EventStartTimeOpt through pMain.updatePopupAddFragment, passing pMain and list_index on. Save
 * packs pMain.m_tempScheObj in a runnable handed to pMain.setThreadRunnable, calls mCore.CloseBS
 * and shows a notification whose OK button closes this screen.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the touch listener for the three list rows, so onTouch sees every event on them and
 * then passes each one on to osTouch.
 */
public class EventReschedule extends DefaultFragment implements View.OnTouchListener {
    /**
     * Set by populateViewForOrientation on every inflate. init and the show methods find their
     * views by id inside it, so it must be set before any of them run.
     */
    public View mRoot;

    public TextView overlayTitle = null;
    public TextView overlaySubTitle = null;

    public TextView menuEventProperties = null;

    public TextView menuStartTime = null;
    public TextView menuStopTime = null;

    private EventMainModule pMain;
    private ClassEventInfo info = null;

    /**
     * Stays -1 until the two-argument constructor runs. The same index is read from both
     * pMain.m_pArrEvents and pMain.m_arr.
     */
    public int list_index = -1;

    /**
     * While true, onTouch ignores every touch, and the next getData keeps the current info instead
     * of fetching it again, clearing the flag as it does so.
     */
    public boolean isConfigurationChanged = false;

    /**
     * A single-thread executor that runs the idle tick. onResume creates it, and releaseTimer
     * shuts it down and sets it back to null.
     */
    ScheduledExecutorService m_timer = null;
    TimerTask m_task;
    /**
     * The number of idle ticks since the last touch. dispatchTouchEvent resets it and the timer
     * task increments it, both under the lock on this instance.
     */
    int m_iCloseCount = 0;
    /**
     * Set true only when onCreateView finds a schedule already stored for the timer.
     */
    boolean m_bScheduled = false;
    boolean m_bDestroy = false;
    /**
     * The timer task skips counting while this equals 0. It starts at -1, so ticks are counted.
     */
    int m_bTouchEvent = -1;


    /**
     * Leaves pMain null. onCreateView and onResume dereference pMain, so a fragment that will be
     * shown has to be built with the two-argument constructor.
     */
    public EventReschedule() {
    }

    public EventReschedule(EventMainModule pMain, int list_index) {
            this.pMain = pMain;
            this.list_index = list_index;
    }

    /**
     * Each call puts the idle count back to zero. It holds the same lock as the timer task, so a
     * reset can't be lost between the task's read and its write.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent touchEvent) {
        synchronized (this) {
            m_iCloseCount = 0;
        }
    }

    /**
     * Clears the container before inflating into it. Because inflate is given a root, the layout
     * is attached to viewGroup and mRoot becomes viewGroup itself. init must come after the
     * inflate because it looks up views inside mRoot.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();

        mRoot = inflater.inflate(R.layout.event_module_reschedule, viewGroup);

        init();
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The outer frame consumes every touch that no child handles, so touches never fall
        // through to whatever lies beneath this popup.
        FrameLayout outterFrame = new FrameLayout(getActivity());
        outterFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        populateViewForOrientation(inflater, outterFrame);

        // Reads list_index without a range check, so the index must be valid in
        // pMain.m_pArrEvents.
        ITCData.Event_Timer pTimer = pMain.m_pArrEvents.get(list_index);

        // The lookup is by the timer's ID. A null result means no schedule is stored for that
        // timer, and a fresh object is built in its place.
        pMain.m_tempScheObj = pMain.GetScheduledObj(pTimer.dwEventTimerID);
        log.print(" m_tempScheObj " + pMain.m_tempScheObj);
        if(pMain.m_tempScheObj == null) // no schedule stored for this timer yet
        {
            pMain.m_tempScheObj = new ITCData.Event_Sched_Obj();
            pMain.m_tempScheObj.dwEventTimerID = pTimer.dwEventTimerID;
            // Copies exactly 6 bytes of the local MAC into the new object, which are later sent as
            // the last 6 bytes of the save packet.
            System.arraycopy(mCore.m_struEventModuleData.byMY_MAC, 0, pMain.m_tempScheObj.arrbyMY_MAC, 0, 6);
            pMain.m_bScheduled = false;
        }
        else
        {
            pMain.m_bScheduled = true;
            m_bScheduled = true;
        }
        // info is later taken from this same object through setData, so the rows show
        // pMain.m_tempInfo as it stands when getData runs.
        pMain.m_tempInfo = pMain.m_arr.get(list_index);

        log.print("Set Temp Data - EventTimerId:" + pMain.m_tempScheObj.dwEventTimerID);
        log.print("Pario :" + (int) pMain.m_tempInfo.getPairMacro());


        return outterFrame;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // getView returns the frame built in onCreateView, so the layout is replaced in place and
        // init binds the new views to the fields.
        populateViewForOrientation(inflater, (ViewGroup) getView());

        // The freshly inflated views carry no runtime text, so the titles and row values are set
        // again, in the same way onResume sets them.
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                ITCData.Event_Timer pTimer = pMain.m_pArrEvents.get(list_index);

                overlayTitle.setText("Events");
                overlaySubTitle.setText("Reschedule: " + pTimer.szButName.trim());

                menuEventProperties.setText("Event Properties");
                menuStartTime.setText("Start Time");
                menuStopTime.setText("Stop Time");

                getData();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // A timer is created only when none exists. releaseTimer nulls the field on pause, so each
        // resume gets a fresh executor and a fresh idle count.
        if(m_timer == null) {

            // Created only when the field is null. Because releaseTimer nulls it on pause, each
            // resume gets a new executor and a zeroed count.
            m_timer = Executors.newScheduledThreadPool(1);
            m_iCloseCount = 0;

            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // A value of 0 in m_bTouchEvent pauses the countdown without touching the
                    // count.
                    if(m_bTouchEvent ==  0)
                        return;

                    int iCount;
                    // The increment and its read happen under one lock, so a reset from
                    // dispatchTouchEvent comes either before or after it and never in between.
                    synchronized (EventReschedule.this) {
                        iCount = ++m_iCloseCount;
                    }

                    log.print("[K01-16] EventRescheduleActivity Timer Count : " + iCount);
                    // The count rises by one per tick, and the first tick runs at once. Count 60
                    // is therefore reached on the tick at about 59 seconds after the last reset.
                    if(iCount >= 60)
                    {
                        // Close after 60 seconds without a touch.
                        quit();
                    }
                }
            };

            // Initial delay 0 and period 1000 ms, so the ticks fall at 0 s, 1 s, 2 s and so on for
            // as long as the executor lives.
            m_timer.scheduleAtFixedRate(task,0,1000, TimeUnit.MILLISECONDS);
        }

        // An empty event list ends the screen before get(list_index) can be reached. The early
        // return keeps the text setup below from running after quit.
        if(pMain.m_pArrEvents.size() <= 0) {
            quit();
            return;
        }

        // The subtitle shows the trimmed button name, for example "Reschedule: Porch" for a name
        // padded with spaces.
        ITCData.Event_Timer pTimer = pMain.m_pArrEvents.get(list_index);

        overlayTitle.setText("Events");
        overlaySubTitle.setText("Reschedule: " + pTimer.szButName.trim());

        menuEventProperties.setText("Event Properties");
        menuStartTime.setText("Start Time");
        menuStopTime.setText("Stop Time");

        getData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping the executor on pause keeps the idle countdown from running, and from calling
        // quit, while the screen is not visible.
        releaseTimer();

    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // This also runs after onPause. The second call finds m_timer already null and does
        // nothing.
        releaseTimer();
    }


    /**
     * Binds the views inside mRoot, applies fonts and colours, wires the listeners and sizes the
     * rows. It runs on every inflate, so each new set of views gets the same styling.
     */
    public void init()
    {
        overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
        overlayTitle.setTypeface(mFontNormal);

        overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        overlaySubTitle.setTypeface(mFontNormal);
        overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

        menuEventProperties = (TextView) mRoot.findViewById(R.id.tv_event_properties_title);
        menuEventProperties.setTypeface(mFontBold);
        menuEventProperties.setTextColor(getResources().getColor(R.color.yellow));

        menuStartTime = (TextView) mRoot.findViewById(R.id.tv_start_time_title);
        menuStartTime.setTypeface(mFontBold);
        menuStartTime.setTextColor(getResources().getColor(R.color.yellow));

        menuStopTime = (TextView) mRoot.findViewById(R.id.tv_stop_time_title);
        menuStopTime.setTypeface(mFontBold);
        menuStopTime.setTextColor(getResources().getColor(R.color.yellow));

        ImageView btn = (ImageView) mRoot.findViewById(R.id.overlay_icon);
        btn.setImageResource(R.drawable.icon_event_timer);

        // Must run after mRoot is set, since it looks up the buttons and rows inside it.
        registerEvent();


        // 스케일 반영
        overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
        // Each base size is a string resource parsed to a float and then scaled by
        // ClassCommon.getScaleTextSize. A resource that doesn't parse makes Float.valueOf throw.
        overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));

        menuEventProperties.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
        menuStartTime.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
        menuStopTime.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));

        LinearLayout pLayout = (LinearLayout) mRoot.findViewById(R.id.main_container);
        CustomEventWithScrollView pCustonView = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
        // The list area takes 420 parts of the reference height, scaled by the main bar height.
        // For example, a main bar height twice TCApp.REFERENCE_HEIGHT gives 840 px in landscape.
        int iLLHeight = (int)(TCApp.getMainBarHeight() * ((double) 420 / (double) TCApp.REFERENCE_HEIGHT));

         // In portrait the share grows to 630 parts, so the same bar height yields a taller list
         // area.
         if(!TCApp.isOrientationLandscape()){
             iLLHeight = (int)(TCApp.getMainBarHeight() * ((double) 630 / (double) TCApp.REFERENCE_HEIGHT));
        }

        for(int i = 0; i < pLayout.getChildCount(); i++)
        {
            View childView = pLayout.getChildAt(i);
            // The area is split evenly by the configured row count. For example, 840 px over 4
            // rows gives 210 px per row, with integer division dropping any remainder.
            int width = iLLHeight / getResources().getInteger(R.integer.layout_popup_list_count);

            // The padding resource is in dp and is converted to pixels for the current display,
            // then taken off each row's height.
            final float padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            getResources().getInteger(R.integer.layout_popup_list_scroll_padding), getResources().getDisplayMetrics());
            ((LinearLayout.LayoutParams)childView .getLayoutParams()).height = (int) (width - padding);
        }
    }

    /**
     * Back and save are wired as click listeners that beep and then act. The three rows use this
     * fragment's onTouch instead.
     */
    public void registerEvent(){
        ImageButton GoBackBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
        GoBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            mCore.PlayHapticBeep();
            quit();
            }
        });

        ImageButton SaveBtn = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
        SaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCore.PlayHapticBeep();
                saveData();
            }
        });


        LinearLayout view = (LinearLayout) mRoot.findViewById(R.id.ll_event_properties);
        view.setOnTouchListener(this);

        view = (LinearLayout) mRoot.findViewById(R.id.ll_start_time);
        view.setOnTouchListener(this);

        view = (LinearLayout) mRoot.findViewById(R.id.ll_stop_time);
        view.setOnTouchListener(this);

    }

    /**
     * Reloads info from setData unless a configuration change has been flagged. That flag is
     * consumed by exactly one call, and the rows are redrawn in both cases.
     */
    public void getData(){
        if(isConfigurationChanged == true)
        {
            isConfigurationChanged = false;
        }
        else
        {
            info = (ClassEventInfo)setData();
        }
        showData();
    }

    /**
     * One try covers all three rows, so an exception in the properties row also skips the start
     * and stop rows.
     */
    public void showData(){
        try{
            showProperties();
            showStartData();
            showStopData();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses the text for the properties row from info's properties ID, then sets it and scales
     * its size.
     */
    public void showProperties(){
        log.print(" showProperties:" + info.getPropertiesId());
        try{
            TextView show= (TextView) mRoot.findViewById(R.id.tv_event_properties_value);
            show.setTypeface(mFontNormal);

            String text = null;

            // A negative ID means no schedule is set up yet.
            if(info.getPropertiesId() < 0)
            {
                text = "Not Scheduled";
            }
            else if(info.getPropertiesId() < 3)
            {
                // IDs 0 to 2 take their text from pMain.getPropertiesValue. IDs 3 to 7 are built
                // here, and any larger ID leaves text null.
                text = pMain.getPropertiesValue(info.getPropertiesId());
            }
            else
            {
                switch (info.getPropertiesId()) {
                    case 3:	    // CUSTOM
                        // Counts checked days in two groups. Indices 1 to 5 are weekdays, and
                        // every other index counts toward the weekend group.
                        int iMFCount = 0;	// Monday to Friday count
                        int iSSCount = 0;	// Saturday, Sunday count
                        boolean bChecked = false;
                        for( int i = 0 ; i < info.getArrDay().size() ; i++)
                        {
                            if(i>=1 && i<=5)
                            {
                                if(info.getArrDay().get(i).isChecked() == true) iMFCount++;
                            }
                            else
                            {
                                if(info.getArrDay().get(i).isChecked() == true) iSSCount++;
                            }
                        }

                        // Only indices 1 to 5 checked gives the weekday label, and any weekend day
                        // spoils it.
                        if( iMFCount == 5 && iSSCount == 0)
                        {
                            text = "Monday to Friday";
                            bChecked = true;
                        }
                        // Reached only when the weekday label didn't apply. It needs no weekday
                        // checked and exactly two of the other indices checked.
                        if( bChecked == false && iMFCount == 0 && iSSCount == 2)
                        {
                            text = "Saturday and Sunday";
                            bChecked = true;
                        }
                        // Falls back to listing each checked day by name.
                        if( bChecked == false)
                        {
                            int m_iCount = 0;
                            for( int i = 0 ; i < info.getArrDay().size() ; i++)
                            {
                                if(info.getArrDay().get(i).isChecked() == true) m_iCount++;
                            }
                            text = "";
                            for( int j = 1 ; j < info.getArrDay().size() ; j++)
                            {
                                if(info.getArrDay().get(j).isChecked() == true)
                                {
                                    // With three or more days checked, getDayName gets false for
                                    // every name. With fewer it gets true. For example, indices 1
                                    // and 3 checked give a count of 2, so both names use true.
                                    if(m_iCount >= 3)
                                        text += ClassCommon.getDayName(info.getArrDay().get(j).getDayId(), false) + ", ";
                                    else
                                        text += ClassCommon.getDayName(info.getArrDay().get(j).getDayId(), true) + ", ";
                                }
                            }
                            // Index 0 is appended after all the others, so it always appears last
                            // in the list.
                            if(info.getArrDay().get(0).isChecked() == true)
                            {
                                if(m_iCount >= 3)
                                    text += ClassCommon.getDayName(info.getArrDay().get(0).getDayId(), false) + ", ";
                                else
                                    text += ClassCommon.getDayName(info.getArrDay().get(0).getDayId(), true) + ", ";
                            }
                            // Drops the trailing ", ". With no day checked, text stays empty.
                            if(text.length() >= 2)
                                text = text.substring(0, text.length()-2);
                        }
                        break;
                    case 4:	    // 정해진 일 수 마다
                        // For example, a properties day of 3 shows "Every 3 Days".
                        text = "Every " + info.getPropertiesDay() + " Days";
                        break;
                    case 5:	    // 매월 정해진 일 마다
                        // The stored day is shifted down by one before the lookup, so day 1 is
                        // passed to getDay as 0.
                        text = ClassCommon.getDay( (info.getPropertiesDay()-1)) + " " + "of every Month";
                        break;
                    case 6:	    // 매년 매월 정해진 일 마다
                        text = ClassCommon.getMonthName(info.getPropertiesMonth()) + " " + ClassCommon.getDay( (info.getPropertiesDay()-1)) + " " + "of every Year";
                        break;
                    case 7:	    // 해당 년도 해당 월 해당 일
                        text = ClassCommon.getMonthName(info.getPropertiesMonth()) + " " + ClassCommon.getDay( (info.getPropertiesDay()-1)) + " " + info.getPropertiesYear();
                        break;
                }
            }

             // Stays null for a properties ID above 7, and in that case the row is set to no text.
             show.setText(text);

            // 스케일 반영
            show.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the start row. Hour and minute both -1 mean no start time is set. Otherwise the text
     * depends on the start time type.
     */
    public void showStartData(){

        TextView show= (TextView) mRoot.findViewById(R.id.tv_start_time_value);
        show.setTypeface(mFontNormal);

        if(info.getStartHour() == -1 && info.getStartMin() == -1)
        {
            // Four filled circles stand in for an unset time.
            show.setText("\u25CF\u25CF\u25CF\u25CF");
        }
        else
        {
            String text = null;

            switch (info.getStartTimeType()) {
                case 60:        // Exact
                    String str = "";
                    str = String.format("%02d", info.getStartMin());
                    // The minute is zero-padded to two digits and the hour is not. For example,
                    // hour 7, minute 5 with PM set shows "7:05 pm".
                    text = info.getStartHour() + ":" + str + " " +  (info.isStartPM() ? "pm":"am");
                    break;
                case 61:      // Sunrise
                    text = "Sunrise";
                    // A before/after value of 63 keeps the bare label. 64 shows "Before", and any
                    // other value shows "After " with a trailing space, for example "Sunrise: 15
                    // Minutes Before".
                    if(info.getStartAtBeforeAfter() != 63)
                        text = "Sunrise: " + info.getStartMin() + " Minutes " +	(info.getStartAtBeforeAfter() == 64 ? "Before":"After ");
                    break;
                case 62:      // Sunset
                    text = "Sunset";
                    if(info.getStartAtBeforeAfter() != 63)
                        text = "Sunset: " + info.getStartMin() + " Minutes " +	(info.getStartAtBeforeAfter() == 64 ? "Before":"After ");
                    break;
            }

            show.setText(text);
        }

        // 스케일 반영
        show.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
    }

    /**
     * Same rules as showStartData, applied to the stop fields. A pair macro of 0 is checked first
     * and wins over the time fields.
     */
    public void showStopData(){

        TextView show= (TextView) mRoot.findViewById(R.id.tv_stop_time_value);
        show.setTypeface(mFontNormal);

        if(info.getPairMacro() == 0)
        {
            // The stop row is read-only in this case as well, since osTouch won't open the editor
            // when the pair macro is 0.
            show.setText("Not available");
        }
        else
        if(info.getStopHour() == -1 && info.getStopMin() == -1)
        {
            show.setText("\u25CF\u25CF\u25CF\u25CF");
        }
        else
        {
            String text = null;

            switch (info.getStopTimeType()) {

                case 60:        // Exact
                    String str = "";
                    str = String.format("%02d", info.getStopMin());
                    text = info.getStopHour() + ":" + str + " " +  (info.isStopPM() ? "pm":"am");
                    break;

                case 61:      // Sunrise
                    text = "Sunrise";
                    if( info.getStopAtBeforeAfter() != 63)
                        text = "Sunrise: " + info.getStopMin() + " Minutes " +	(info.getStopAtBeforeAfter() == 64 ? "Before":"After ");
                    break;
                case 62:      // Sunset
                    text = "Sunset";
                    if( info.getStopAtBeforeAfter() != 63)
                        text = "Sunset: " + info.getStopMin() + " Minutes " +	(info.getStopAtBeforeAfter() == 64 ? "Before":"After ");
                    break;
            }
            show.setText(text);
        }

        // 스케일 반영
        show.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
    }

    @Override
    public void updateView() {

    }

    /**
     * Handles only the visual press state, then passes every event on to osTouch for the beep and
     * navigation.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // While the configuration-change flag is set, touches are swallowed before any state is
        // changed.
        if(isConfigurationChanged)
            return true;


        switch(view.getId()){
            case R.id.ibtn_go_back:
                ImageButton goBack = (ImageButton) view;
                // DOWN shows the pressed image. CANCEL or MOVE restores the normal image, and UP
                // restores it and then acts.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    goBack.setImageResource(R.drawable.button_go_back_press);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    goBack.setImageResource(R.drawable.button_go_back_normal);
                }else{
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        goBack.setImageResource(R.drawable.button_go_back_normal);
                        quit();
                    }
                }
                break;

            case R.id.ibtn_save:
                ImageButton saveBtn = (ImageButton) view;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    saveBtn.setImageResource(R.drawable.button_save_press);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    saveBtn.setImageResource(R.drawable.button_save_normal);
                }else{
                     if(event.getAction() == MotionEvent.ACTION_UP){
                         saveBtn.setImageResource(R.drawable.button_save_normal);
                         saveData();
                     }
                }
                break;

            // A MOVE clears the highlight, but a later UP still opens the sub-screen through
            // osTouch.
            case R.id.ll_event_properties:

               if(event.getAction() == MotionEvent.ACTION_DOWN){
                    view.setBackgroundResource(R.drawable.list_button_press);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_MOVE){
                    view.setBackgroundResource(R.drawable.list_button);
                }else{
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        view.setBackgroundResource(R.drawable.list_button);
                    }
                }

                break;

            case R.id.ll_start_time:

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    view.setBackgroundResource(R.drawable.list_button_press);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_MOVE){
                    view.setBackgroundResource(R.drawable.list_button);
                }else{
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        view.setBackgroundResource(R.drawable.list_button);
                    }
                }

                break;
            case R.id.ll_stop_time:

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    view.setBackgroundResource(R.drawable.list_button_press);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_MOVE){
                    view.setBackgroundResource(R.drawable.list_button);
                }else{
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        view.setBackgroundResource(R.drawable.list_button);
                    }
                }

                break;
        }
        // Runs for every event, including ones on views not matched above.
        osTouch(view, event);
        // Returning true claims the whole gesture, so this listener keeps getting the MOVE and UP
        // events after a DOWN.
        return true;
    }


    /**
     * Stops the executor and clears the field so that the next onResume builds a new one.
     */
    private void releaseTimer () {
        try {
            log.print("[releaseTimer]");
            if(m_timer != null) {
                // Once shut down, the executor starts no further ticks.
                m_timer.shutdown();
                m_timer= null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Always returns null.
	 */
	public ArrayList<?> setArrayData(){
		return null;
	}

    /**
     * Returns the shared pMain.m_tempInfo itself, so info and that field refer to the same object.
     */
    public Object setData(){

        log.print("[K01-16] OEventRescheduleActivity::setData");

        return pMain.m_tempInfo;
    }

    public void saveData(){
        log.print("[K01-16] OEventRescheduleActivity::saveData");
        saveRescheduledData();
    }


    /**
     * The packet is built from pMain.m_tempScheObj, not from info, so it sends the schedule object
     * as it stands when the runnable runs.
     */
    void saveRescheduledData()
    {
        log.print("[K01-16] OEventRescheduleActivity::saveRescheduledData");

        // All packing, sending and notification setup happens inside the runnable handed to
        // pMain.setThreadRunnable, not in the touch callback.
        pMain.setThreadRunnable(new Runnable() {
            @Override
            public void run() {
                ITCData.Event_Timer pTimer = pMain.m_pArrEvents.get(list_index);
                ITCData.Event_Sched_Obj obj = new ITCData.Event_Sched_Obj();
                // obj ends up as the shared m_tempScheObj itself, so the zeroing below also
                // changes that shared object.
                obj = pMain.m_tempScheObj;

                log.print("[K01-16] [OEventRescheduleActivity] saveRescheduledData-----------");
                log.print("[K01-16] [OEventRescheduleActivity] list_index " + list_index + " " + pTimer.szButName + " ID" +obj.dwEventTimerID);

                String sMessage = "";
                byte[] Pack;
                int iErr;

                byte byisVacationMode;
                byte byRepeatType;
                byte byStartType;
                byte byEndType;

                byte[] outputObj;

                int int_Value;

                // 44-byte schedule packet
                Pack = new byte[44];

                // The start month and start date are always sent as zero.
                obj.wStartMonth = 0;
                obj.wStartDate = 0;

                // Despite its name, iErr is the running write offset into Pack. After the last
                // field it equals the packet length.
                iErr = 0;

                // Bytes 0 to 3 hold the event timer ID, copied as all four bytes that
                // DBParser.IntToByte returns.
                int_Value = obj.dwEventTimerID;		// Event ID
                outputObj = DBParser.IntToByte(int_Value);
                System.arraycopy(outputObj, 0, Pack, iErr, 4);
                iErr = iErr + 4;

                byisVacationMode = obj.byIsVacationMode;
                Pack[iErr] = byisVacationMode;
                iErr = iErr + 1;

                // Each 2-byte field copies only the first two bytes of the IntToByte result. Start
                // month takes offsets 5 to 6 and start date takes 7 to 8.
                outputObj = DBParser.IntToByte(obj.wStartMonth);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                outputObj = DBParser.IntToByte(obj.wStartDate);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                // The repeat type sits at offset 9. Year, month and day follow at 10, 12 and 14.
                byRepeatType = obj.byRepeatType;
                Pack[iErr] = byRepeatType; 			// TYPE
                iErr = iErr + 1;

                outputObj = DBParser.IntToByte(obj.wYear);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                outputObj = DBParser.IntToByte(obj.wMonth);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                outputObj = DBParser.IntToByte(obj.wDay);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                // The seven week-info bytes fill offsets 16 to 22. arrWeekInfo must hold at least
                // 7 bytes.
                System.arraycopy(obj.arrWeekInfo, 0, Pack, iErr, 7);
                iErr+=7;

                // The on-macro block starts at offset 23 with the type, followed by the hour at 24
                // and the minute at 26.
                byStartType = obj.byOnMacroStartType;
                Pack[iErr] = byStartType; 			// Type
                iErr = iErr + 1;

                outputObj = DBParser.IntToByte(obj.wOnMacroHour);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                outputObj = DBParser.IntToByte(obj.wOnMacroMin);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                // The off-macro block starts at offset 28 with the type, followed by the hour at
                // 29 and the minute at 31.
                byEndType = obj.byOffMacroStartType;
                Pack[iErr] = byEndType; 			// Type
                iErr = iErr + 1;

                outputObj = DBParser.IntToByte(obj.wOffMacroHour);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                outputObj = DBParser.IntToByte(obj.wOffMacroMin);
                System.arraycopy(outputObj, 0, Pack, iErr, 2);
                iErr = iErr + 2;

                // The event ID fills offsets 33 to 36, and the notification option sits at 37.
                int_Value = obj.dwEventID;
                outputObj = DBParser.IntToByte(int_Value);
                System.arraycopy(outputObj, 0, Pack, iErr, 4);
                iErr = iErr + 4;

                Pack[iErr] = obj.byNotiOpt;
                iErr = iErr + 1;

                // The MAC fills offsets 38 to 43, which brings iErr to exactly 44, the size of
                // Pack.
                System.arraycopy(obj.arrbyMY_MAC, 0, Pack, iErr, 6);
                iErr = iErr + 6;

                // The packet goes out with command 4342 and length iErr, which is 44. Only the
                // boolean result decides which message is shown.
                if(pMain.SendToBS(4342, Pack, iErr) == false)
                {
                    log.print("[K01-16] 216 EventReschedule Set Event_Timer Fail!");
                    sMessage = "Fail to set the rescheduled event.";

                }
                else
                {
                    sMessage = "The " + pTimer.szButName.trim() + " event\nhas been successfully\nscheduled.";

                }

                log.print("254 [saveRescheduledData] m_pMain.CloseBS()");
                // Called whether the send worked or not.
                mCore.CloseBS();

                Bundle bundle = new Bundle();
                bundle.putString("title", "Notification");
                bundle.putString("btn", "OK");
                bundle.putString("content", sMessage);
                // The bundle carries the title, button label, message and a timeout of 3 for the
                // notification.
                bundle.putInt("timeout", 3);
                final NotificationType1 notificationType1 = new NotificationType1();
                notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
                    @Override
                    public void onBtnClicked(NotificationFragment notification, int index, int nPosition) {
                        // On OK, mCore.RunEventModule is queued through pMain.SetUiRunnable with a
                        // delay argument of 500. After that, this screen and the notification both
                        // quit.
                        pMain.SetUiRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mCore.RunEventModule();
                            }
                        }, 500);

                        quit();

                        notificationType1.quit();

                    }

                    @Override
                    public void onTimeOut(NotificationFragment notification) {
                        // A timeout closes only the notification, and this screen stays open.
                        notificationType1.quit();
                    }

                    @Override
                    public void onDestroy(NotificationFragment notification) {

                    }
                });
                // Hands the notification and its bundle to mCore.send2UI with the code 110.
                mCore.send2UI(110, notificationType1, bundle);
            }
        });
   }

    /**
     * Does the action part of a touch: a haptic beep on DOWN, and on UP for a row, opening that
     * row's editor.
     */
    public void osTouch(View arg, MotionEvent event)
    {
        switch(arg.getId()){
            case R.id.ibtn_go_back:
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    mCore.PlayHapticBeep();
                break;

            case R.id.ibtn_save:
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    mCore.PlayHapticBeep();
                break;

            case R.id.ll_event_properties:{
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCore.PlayHapticBeep();
                }else {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        // The new EventProperties screen gets the same module and list index.
                        pMain.updatePopupAddFragment(new EventProperties(pMain, list_index));
                    }

                }
            }
            break;

            case R.id.ll_start_time:{
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCore.PlayHapticBeep();
                }else {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // The start and stop rows open the same EventStartTimeOpt class.
                        // pMain.m_bSetStartTimePage is set before the screen is created, true here
                        // and false for the stop row.
                        pMain.m_bSetStartTimePage = true;
                        pMain.updatePopupAddFragment(new EventStartTimeOpt(pMain, list_index));
                    }
                }
            }
            break;

            case R.id.ll_stop_time:{

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mCore.PlayHapticBeep();
                }else {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // no stop time without a paired macro
                        if(pMain.m_tempInfo.getPairMacro() == 0)
                        {
                            // Returning here skips the flag change and the editor, so a stop time
                            // can't be edited while pMain.m_tempInfo has a pair macro of 0.
                            return;
                        }
                        pMain.m_bSetStartTimePage = false;
                        pMain.updatePopupAddFragment(new EventStartTimeOpt(pMain, list_index));
                    }
                }
            }
            break;
            }

    }


}
