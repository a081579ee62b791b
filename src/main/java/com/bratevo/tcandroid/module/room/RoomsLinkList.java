/*
 * Shows a popup listing the room links of one room, each row with a check icon, and closes it
 * after a stretch of seconds with no row taps. onCreateView gets the link list from pMain for
 * roomInfo. init then sizes the views from the screen, binds a LinkAdapter and restarts the idle
 * timer, and it runs again on every configuration change. The timer and the adapter share
 * m_iCloseCount: each timer tick raises it and each row tap sets it back to zero. The OK button
 * hands the list, with its checked flags, back to pMain, and OK, close, a tap outside the panel
 * and the timer all end in quit.
 */
package com.bratevo.tcandroid.module.room;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.room.adapter.LinkAdapter;
import com.bratevo.tcandroid.module.room.data.CRoomInfo;
import com.bratevo.tcandroid.module.room.data.RoomLinkInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RoomsLinkList extends DefaultFragment {

    /**
     * onCreateView and init read pMain and roomInfo without a null check, so the fragment has to
     * be built with the two-argument constructor.
     */
    private RoomMainModule pMain;
    private CRoomInfo roomInfo;
    private ListView id_rooms_link_list;
    private TextView id_rooms_link_list_name;
    private View id_rooms_link_list_border;
    private View id_rooms_link_list_container;
    private ImageButton id_rooms_link_list_close;
    private ImageButton id_rooms_link_list_ok;
    /**
     * The adapter edits the checked flags in this same list, so the OK button sends the rows'
     * current state.
     */
    private ArrayList<RoomLinkInfo> arrInfo = null;

    private ScheduledExecutorService m_timer = null;
    /**
     * Number of idle ticks after which the timer closes the popup; it is -1 until init sets it to
     * 10.
     */
    private int m_nTimeout = -1;
    /**
     * Ticks counted since the timer started or since the last row tap. It is public so LinkAdapter
     * can reset it, and both sides change it under this fragment's lock.
     */
    public int m_iCloseCount = 0;


    public RoomsLinkList() {
    }

    public RoomsLinkList(RoomMainModule pMain, CRoomInfo Info) {
        this.pMain = pMain;
        this.roomInfo = Info;
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.rooms_module_link_list, container, false);
        // Fires only for touches that no child consumed; the panel container and the title bar
        // consume their own, so in practice a tap outside the panel closes the popup.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    mCore.PlayHapticBeep();

                    quit();
                }
                // Returning true for every action, ACTION_DOWN included, keeps the gesture with
                // this view, which is what lets the later ACTION_UP arrive here.
                return true;
            }
        });
        // Loaded before init because the adapter created there wraps this list.
        arrInfo = pMain.getRoomLinkInfos(roomInfo);
        init(rootView);
        return rootView;
    }

    @Override
    public void updateView() {
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes every size for the new orientation on the same rootView, restarts the timer
        // and binds a fresh adapter.
        init(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        id_rooms_link_list.setAdapter(null);
        // Stopping the timer here keeps any further tick from calling quit once the view is gone.
        stopTimer();
    }

    /**
     * Starts a one-second timer that closes the list after m_nTimeout idle ticks.
     */
    public void startTimer() {
        // An executor is only created when none exists, so calling this while one is running adds
        // no second schedule; init calls stopTimer first to get a fresh one.
        if (m_timer == null) {
            m_timer = Executors.newScheduledThreadPool(1);

            // This task specifies what the SchedualedExecutorService should perform
            Runnable task = new Runnable() {
                public void run() {
                    // With m_nTimeout at 10, ticks run at 0 s, 1 s, 2 s and so on. The tick at 10
                    // s sees a count of 10 and calls quit, unless a row tap has reset the count in
                    // between.
                    if (m_nTimeout <= m_iCloseCount) {
                        try {
                            quit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Incremented under this fragment's monitor, the same lock LinkAdapter takes
                    // when it resets the count.
                    synchronized (RoomsLinkList.this) { m_iCloseCount++; }
                }
            };

            //Start
            m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void stopTimer() {
        try {
            if (m_timer != null) {
                // shutdown stops later periodic runs under the executor's default policy, and
                // clearing the field lets startTimer build a new executor.
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(View v) {
        int W, H;

        // Each init restarts the timer with a 10-tick idle limit.
        m_nTimeout = 10;
        stopTimer();
        startTimer();

        if (TCApp.isOrientationLandscape()) {
            // Width scales 404 reference units to the screen, so a screen twice REFERENCE_WIDTH
            // wide gives 808 px. Landscape uses -1 (MATCH_PARENT) for the height; portrait scales
            // 672 reference units of the screen height.
            W = (int) ((double) TCApp.getWidth() * 404 / TCApp.REFERENCE_WIDTH);
            H = -1;
        } else {
            W = (int) ((double) TCApp.getWidth() * 404 / TCApp.REFERENCE_WIDTH);
            H = (int) ((double) TCApp.getHeight() * 672 / TCApp.REFERENCE_HEIGHT);
        }

        id_rooms_link_list_border          = v.findViewById(R.id.id_rooms_link_list_border);
        id_rooms_link_list_container       = v.findViewById(R.id.id_rooms_link_list_container);
        id_rooms_link_list_container.setBackgroundColor(roomInfo.getColor());
        // This empty listener still makes the panel clickable, so taps inside it stop here instead
        // of reaching the root's close handler.
        id_rooms_link_list_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks so they don't reach the root view
            }
        });

        // Layout params the border already has are edited in place; only a view without any gets
        // new ones.
        ViewGroup.LayoutParams p = id_rooms_link_list_border.getLayoutParams();
        if (p != null) {
            p.width  = W;
            p.height = H;
        } else {
            id_rooms_link_list_border.setLayoutParams(new ViewGroup.LayoutParams(W, H));
        }
        id_rooms_link_list = v.findViewById(R.id.id_rooms_link_list);
        if (id_rooms_link_list != null) {
            p = id_rooms_link_list.getLayoutParams();
            if(p != null){
                p.width  = W;
                // When the list already has params it wraps its content (-2) in height instead of
                // taking H.
                p.height = -2;
            } else {
                id_rooms_link_list.setLayoutParams(new ViewGroup.LayoutParams(W, H));
            }
            id_rooms_link_list.setDivider(null);
            // Each init builds a new adapter over arrInfo, so rows pick up sizes for the current
            // orientation.
            LinkAdapter Adapter = new LinkAdapter(getContext(), 0, arrInfo, RoomsLinkList.this);
            id_rooms_link_list.setAdapter(Adapter);
        }

        id_rooms_link_list_name = v.findViewById(R.id.id_rooms_link_list_name);
        if (id_rooms_link_list_name != null) {
            id_rooms_link_list_name.setTypeface(mFontNormal);
            id_rooms_link_list_name.setText("Room Linking");

            if (TCApp.isOrientationLandscape()) {
                // The title bar is 58 reference units tall and the name takes 70% of that, so a 58
                // px bar gives a 40 px name after truncation.
                H = (int) ((double) TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
            } else {
                H = (int) ((double) TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);
            }
            H = (int) ((double)H * 0.7);

            p = id_rooms_link_list_name.getLayoutParams();
            if (p == null) {
                id_rooms_link_list_name.setLayoutParams(new ViewGroup.LayoutParams(-1, H));
            } else {
                p.height = H;
            }
        }

        View id_rooms_link_list_title_container = v.findViewById(R.id.id_rooms_link_list_title_container);
        if (id_rooms_link_list_title_container != null) {
            p = id_rooms_link_list_title_container.getLayoutParams();
            if (p != null) {
                if (TCApp.isOrientationLandscape()) {
                    H = (int) ((double) TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
                } else {
                    H = (int) ((double) TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);
                }
                p.width = -1;
                p.height = H;
                id_rooms_link_list_title_container.setLayoutParams(p);
            }

            // Consumes every touch on the title bar, so a tap there neither closes the popup nor
            // passes through to anything below.
            id_rooms_link_list_title_container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    /////////////// To disable touch ///////////////////
                    return true;
                }
            });
        }

        id_rooms_link_list_close = v.findViewById(R.id.id_rooms_link_list_close);
        if (id_rooms_link_list_close != null) {
            p = id_rooms_link_list_close.getLayoutParams();
            if (p != null) {
                if (TCApp.isOrientationLandscape()) {
                    H = (int) ((double) TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
                } else {
                    H = (int) ((double) TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);
                }
                log.print("id_rooms_link_list_close height : " + H);
                // Square button whose side equals the title bar height.
                p.width  = H;
                p.height = H;
                id_rooms_link_list_close.setLayoutParams(p);
            }

            id_rooms_link_list_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCore.PlayHapticBeep();
                    quit();
                }
            });
        }

        id_rooms_link_list_ok = v.findViewById(R.id.id_rooms_link_list_ok);
        if (id_rooms_link_list_ok != null) {
            p = id_rooms_link_list_ok.getLayoutParams();
            if (p != null) {
                if(TCApp.isOrientationLandscape()){
                    H = (int) ((double)TCApp.getWidth()*58/TCApp.REFERENCE_WIDTH);
                } else {
                    H = (int) ((double)TCApp.getHeight()*58/TCApp.REFERENCE_HEIGHT);
                }
                log.print("id_rooms_link_list_ok height : " + H);
                p.width  = H;
                p.height = H;
                id_rooms_link_list_ok.setLayoutParams(p);
            }

            id_rooms_link_list_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCore.PlayHapticBeep();
                    // Sends the whole list as command 4 through pMain, with the checked flags as
                    // LinkAdapter left them, and then closes.
                    ITCData.EventInfo i = new ITCData.EventInfo();
                    i.cmd = 4;
                    i.obj = arrInfo;
                    pMain.RequesRoomAction(i);

                    quit();
                }
            });
        }
    }

    public CRoomInfo getRoomInfo() {
        return roomInfo;
    }
}
