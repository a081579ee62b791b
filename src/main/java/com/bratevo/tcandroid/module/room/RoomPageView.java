/*
 * Shows one page of rooms as a fragment, drawing each room in a Room view; the page position and
 * room list arrive through the argument bundle. onCreateView sizes the page container to the main
 * bar, works out gap widths from the screen width and the room size held by RoomMainModule, then
 * builds the rooms. updateView refreshes them in place unless the fragment is stopped. Every build
 * or refresh first swaps each listed room for the current entry in RoomMainModule.sRoomInfoMap
 * while holding that map's lock. Room views are built once per view lifetime and dropped in
 * onDestroyView, so the next onCreateView builds them again.
 */
package com.bratevo.tcandroid.module.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.room.data.CRoomInfo;
import com.bratevo.tcandroid.module.room.widget.Room;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class RoomPageView extends DefaultFragment{
    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private static final String KEY_POSITION = "position";
    private static final String KEY_ROOM_INFOS = "RoomInfos";
    /**
     * Stays -1 when the bundle has no position; it is only used in log lines.
     */
    private int position = -1;
    
    private RoomMainModule pMain;
    /**
     * Rooms on this page in display order; elements are replaced from sRoomInfoMap but the list is
     * never resized here.
     */
    private ArrayList<CRoomInfo> mRoomInfos;

    private RelativeLayout id_room_module_page_container;
    private LinearLayout id_room_module_page_item_container;
    /**
     * Gap width in pixels between rooms, never below 2; mSpaceHeight is set to WRAP_CONTENT.
     */
    private int mSpaceWidth;
    private int mSpaceHeight;
    private View mRoot;

    /**
     * One Room view per entry of mRoomInfos at the same index; null means the next updateRoom must
     * build them.
     */
    private Room[] mRooms = null;

    /**
     * Packs the position and room list into the arguments, so a fragment recreated by the system
     * gets them back in onCreate.
     */
    public static RoomPageView newInstance(int position, ArrayList<CRoomInfo> roomInfos) {
        RoomPageView myFragment = new RoomPageView();

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelableArrayList(KEY_ROOM_INFOS, roomInfos);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only if present, so a missing one leaves position at -1 or mRoomInfos
        // null.
        if (getArguments() != null) {
            if(getArguments().containsKey(KEY_POSITION)){
                position = getArguments().getInt(KEY_POSITION);
            }
            if(getArguments().containsKey(KEY_ROOM_INFOS)) {
                mRoomInfos = getArguments().getParcelableArrayList(KEY_ROOM_INFOS);
            }
        }
        // Sizing, touch handling and room info all go through the module fetched here by index and
        // cast.
        pMain = (RoomMainModule) mModuleManager.getModule(2);
        log.D("TCT-4331 RoomPageView onCreate " + this + " position: " + position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        log.D("TCT-4331 RoomPageView onCreateView start. " + this + " position: " + position);
        // Inflated with attachToRoot false, so the container's layout params apply but the caller
        // adds the view.
        mRoot = inflater.inflate(R.layout.rooms_module_page, container, false);
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        id_room_module_page_container = (RelativeLayout) mRoot.findViewById(R.id.id_room_module_page_container);
        // Consumes every touch on the page background and calls HideVolume(-1) on the module when
        // the finger lifts.
        id_room_module_page_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    pMain.HideVolume(-1);
                }
                return true;
            }
        });
        id_room_module_page_item_container = (LinearLayout) mRoot.findViewById(R.id.id_room_module_page_item_container);
        // Order matters: setItemSize uses the item container found just above, and updateRoom uses
        // mSpaceWidth set by setItemSize.
        setLayoutParams();
        setItemSize();
        updateRoom();
        log.D("TCT-4331 RoomPageView onCreateView end. " + this + " position: " + position) ;
        return mRoot;
    }

    /**
     * One-shot listener that logs the root size at the first global layout, then unregisters
     * itself so later layouts skip it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout() {
            log.D("TCT-4331 RoomPageView onGlobalLayout rootView w:" + mRoot.getWidth() + ", h: " + mRoot.getHeight()
                    + " " + RoomPageView.this + " position: " + position);
            mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    @Override
    public void updateView() {
        // Skips the refresh while the fragment is stopped.
        if(!isStopFragment()) {
            log.D("TCT-4331 RoomPageView updateView " + this + " position: " + position);
            updateRoom();
        }
    }
    
    /**
     * Only logs the touch point; the event is not passed on.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        log.D("TCT-4331 RoomPageView dispatchTouchEvent x: " + event.getX() + ", y: " + event.getY() +
                        " " + this + " position: " + position);
    }

    @Override
    public void onResume() {
        super.onResume();
        log.D("TCT-4331 RoomPageView onResume " + this + " position: " + position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Room views belonged to the destroyed view tree, so clearing the array makes the next
        // updateRoom build new ones in the new container instead of updating detached views.
        mRooms = null;
        log.D("TCT-4331 RoomPageView onDestroyView " + this + " position: " + position);
    }

    /**
     * Edits the container's existing params object in place without calling setLayoutParams; when
     * called from onCreateView this runs before the first layout, so those sizes are used, and a
     * container without params is left unchanged.
     */
    public void setLayoutParams(){
        log.D("TCT-4331 RoomPageView setLayoutParams start. " + this + " position: " + position);
        id_room_module_page_container = (RelativeLayout) mRoot.findViewById(R.id.id_room_module_page_container);
        if(id_room_module_page_container!=null) {
            log.print("setLayoutParams");
            ViewGroup.LayoutParams param = id_room_module_page_container.getLayoutParams();
            if (param != null) {
                param.width = TCApp.getMainBarWidth();
                param.height = TCApp.getMainBarHeight();
            }
        }
        log.D("TCT-4331 RoomPageView setLayoutParams end. " + this + " position: " + position);
    }

    private void setItemSize(){
        log.D("TCT-4331 RoomPageView setItemSize start. " + this + " position: " + position);
        if(TCApp.isOrientationLandscape()){
            id_room_module_page_item_container.setOrientation(LinearLayout.HORIZONTAL);
            // three rooms in a row, four gaps
            mSpaceWidth = (TCApp.getWidth() - (pMain.mRoomWidth * 3)) / 4;
            // Example: 1280 px wide with 380 px rooms gives (1280 - 1140) / 4 = 35 px; rooms that
            // fill or overflow the width give a result below 2 or negative, which is clamped to 2.
            if(mSpaceWidth<2){
                mSpaceWidth = 2;
            }
        }else{
            id_room_module_page_item_container.setOrientation(LinearLayout.VERTICAL);
            // two rooms in a row, three gaps
            mSpaceWidth = (TCApp.getWidth() - (pMain.mRoomWidth * 2)) / 3;
            // Example: 800 px wide with 360 px rooms gives (800 - 720) / 3 = 26 px, with the same
            // floor of 2.
            if(mSpaceWidth<2){
                mSpaceWidth = 2;
            }
        }
        mSpaceHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        log.D("TCT-4331 RoomPageView setItemSize end. " + this + " position: " + position);
    }

    private void updateRoom(){
        log.D("TCT-4331 RoomPageView updateRoom start. " + this + " position: " + position);

        LinearLayout.LayoutParams lpItem;
        LinearLayout.LayoutParams lpSpace;

        // The lock covers both reading the map and applying room info to the views, so other code
        // holding the same lock cannot change the map in between.
        synchronized (RoomMainModule.sRoomInfoMap) {
            updateRoomInfo();
            if (mRooms == null) {
                // Removes views from any earlier build before adding fresh ones.
                id_room_module_page_item_container.removeAllViews();
                log.D("TCT-4331 RoomPageView updateRoomInfo 1 " + this + " position: " + position);
                lpItem = new LinearLayout.LayoutParams(pMain.mRoomWidth, pMain.mRoomHeight);
                lpSpace = new LinearLayout.LayoutParams(mSpaceWidth, mSpaceHeight);
                LinearLayout[] layouts = null;

                if (!TCApp.isOrientationLandscape()) {
                    // Portrait vertical gap is the main bar height minus two room heights, split
                    // three ways, e.g. 1000 px with 400 px rooms gives 200 / 3 = 66 px; only the
                    // gap between the two rows is added as a view.
                    int half = (TCApp.getMainBarHeight() - (pMain.mRoomHeight * 2)) / 3;

                    log.print("height :  " + half);

                    LinearLayout.LayoutParams velSpace = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, half);
                    layouts = new LinearLayout[2];
                    for (int layout_count = 0; layout_count < 2; layout_count++) {
                        // A new LinearLayout has no params until it is added to a parent, so the
                        // first branch normally runs and sizes the row to the screen width and one
                        // room height.
                        layouts[layout_count] = new LinearLayout(mApp);
                        ViewGroup.LayoutParams param_layout = layouts[layout_count].getLayoutParams();
                        if (param_layout == null) {
                            layouts[layout_count].setLayoutParams(new ViewGroup.LayoutParams(TCApp.getWidth(), pMain.mRoomHeight));
                        } else {
                            param_layout.width = TCApp.getWidth();
                            param_layout.height = pMain.mRoomHeight;
                        }

                        log.D("TCT-4331 RoomPageView updateRoomInfo 2 " + this + " position: " + position);
                        layouts[layout_count].setOrientation(LinearLayout.HORIZONTAL);
                        log.D("TCT-4331 RoomPageView updateRoomInfo 3 " + this + " position: " + position);
                        id_room_module_page_item_container.addView(layouts[layout_count]);
                        log.D("TCT-4331 RoomPageView updateRoomInfo 4 " + this + " position: " + position);
                        // A spacer goes after the first row only, giving row, gap, row.
                        if (layout_count < 1) {
                            id_room_module_page_item_container.addView(new Space(mApp), velSpace);
                            log.D("TCT-4331 RoomPageView updateRoomInfo 5 " + this + " position: " + position);
                        }
                    }
                }

                // 1-based number of the portrait row being filled.
                int layout_count = 0;
                mRooms = new Room[mRoomInfos.size()];
                for (int i = 0; i < mRoomInfos.size(); i++) {
                    final CRoomInfo pRoomInfo = mRoomInfos.get(i);
                    mRooms[i] = new Room(mApp);
                    log.D("TCT-4331 RoomPageView updateRoomInfo 6 i: " + i + " " + this + " position: " + position);
                    mRooms[i].setRoomInfo(pMain, pRoomInfo);
                    log.D("TCT-4331 RoomPageView updateRoomInfo 7 i: " + i + " " + this + " position: " + position);

                    // Landscape puts every room straight into the horizontal item container, each
                    // preceded by a gap and the last followed by one, so n rooms get n + 1 gaps.
                    if (TCApp.isOrientationLandscape()) {
                        id_room_module_page_item_container.addView(new Space(mApp), lpSpace);
                        log.D("TCT-4331 RoomPageView updateRoomInfo 8 i: " + i + " " + this + " position: " + position);
                        id_room_module_page_item_container.addView(mRooms[i], lpItem);
                        log.D("TCT-4331 RoomPageView updateRoomInfo 9 i: " + i + " " + this + " position: " + position);
                        if (i == mRoomInfos.size() - 1) {
                            id_room_module_page_item_container.addView(new Space(mApp), lpSpace);
                            log.D("TCT-4331 RoomPageView updateRoomInfo 10 i: " + i + " " + this + " position: " + position);
                        }
                    } else {
                        // Each even index opens the next portrait row, closing the previous one
                        // with its trailing gap; for four rooms, i=0 opens row 1, i=1 joins it,
                        // i=2 closes row 1 and opens row 2, and i=3 joins row 2 and closes it.
                        if (i % 2 == 0) {
                            if (layout_count > 0) {
                                layouts[layout_count - 1].addView(new Space(mApp), lpSpace);
                                log.D("TCT-4331 RoomPageView updateRoomInfo 11 i: " + i + " " + this + " position: " + position);
                            }
                            layout_count++;
                        }

                        log.print("layout_count :  " + layout_count);

                        layouts[layout_count - 1].addView(new Space(mApp), lpSpace);
                        log.D("TCT-4331 RoomPageView updateRoomInfo 12 i: " + i + " " + this + " position: " + position);
                        layouts[layout_count - 1].addView(mRooms[i], lpItem);
                        log.D("TCT-4331 RoomPageView updateRoomInfo 13 i: " + i + " " + this + " position: " + position);
                        if (i == mRoomInfos.size() - 1) {
                            layouts[layout_count - 1].addView(new Space(mApp), lpSpace);
                            log.D("TCT-4331 RoomPageView updateRoomInfo 14 i: " + i + " " + this + " position: " + position);
                        }
                    }
                }
                log.D("TCT-4331 RoomPageView updateRoomInfo 15 " + this + " position: " + position);
            } else {
                // Views already exist, so the refreshed info is pushed into each Room at the same
                // index; this relies on mRoomInfos keeping the length mRooms was built with.
                for (int i = 0; i < mRoomInfos.size(); i++) {
                    final CRoomInfo pRoomInfo = mRoomInfos.get(i);
                    mRooms[i].setRoomInfo(pMain, pRoomInfo);
                    log.D("TCT-4331 RoomPageView updateRoomInfo 16 i:" + i + " "  + this + " position: " + position);
                }
                log.D("TCT-4331 RoomPageView updateRoomInfo 17 " + this + " position: " + position);
            }
        }
        log.D("TCT-4331 RoomPageView updateRoom end. " + this + " position: " + position);
    }

    /**
     * Replaces each entry with the map's current object for the same room id, keeping the list's
     * order and size.
     */
    private void updateRoomInfo() {
        log.D("TCT-4331 RoomPageView updateRoomInfo start. " + this + " position: " + position);
        for (int i = 0; i < mRoomInfos.size(); i++) {
            final CRoomInfo pRoomInfo = mRoomInfos.get(i);
            int roomId = pRoomInfo.getRoomId();
            CRoomInfo updateRoom = RoomMainModule.sRoomInfoMap.get(roomId);
            mRoomInfos.set(i, updateRoom);
        }
        log.D("TCT-4331 RoomPageView updateRoomInfo end. " + this + " position: " + position);
    }
}
