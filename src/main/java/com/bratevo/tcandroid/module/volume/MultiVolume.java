/*
 * Shows the volume control of the running room in a fixed-height strip, plus a collapsible scroll
 * list with one ExeVolume row per linked room. onCreateView builds the list rows, hides the list
 * and calls setLayoutSize. setLayoutSize sizes the list from the row count, caps it at the module
 * maximum and rebuilds the current-room row. setExpander shows and hides the list, and
 * notifyDataSetChanged grows or shrinks it as rows report expansion. volume_list_height and
 * expand_height_sum link setLayoutSize to notifyDataSetChanged, so sizing must run before
 * expansion reports arrive.
 */
package com.bratevo.tcandroid.module.volume;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.volume.widget.ExeVolume;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class MultiVolume extends DefaultFragment {
    /**
     * onCreateView and setLayoutSize dereference pMain, so the fragment must be built with the
     * one-argument constructor before its view is created.
     */
    public VolumeMainModule pMain;
    private View mRoot;
    private LinearLayout id_volume_current_room;
    private ScrollView id_volume_volume_list;
    private LinearLayout id_volume_volume_items;

    /**
     * Running total of the heights reported by notifyDataSetChanged; setLayoutSize sets it back to
     * zero.
     */
    private int expand_height_sum = 0;
    /**
     * Base height of the list without expansions, computed in setLayoutSize and used as the
     * starting point by notifyDataSetChanged.
     */
    private int volume_list_height;

    public MultiVolume() {
    }

    public MultiVolume(VolumeMainModule p) {
        pMain = p;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.volume_module_multi, container, false);

        // Touches on the root restart the module timeout, and returning true consumes them.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pMain.resetTimeout();
                return true;
            }
        });

        id_volume_current_room = (LinearLayout) mRoot.findViewById(R.id.id_volume_current_room);
        id_volume_volume_list = (ScrollView) mRoot.findViewById(R.id.id_volume_volume_list);
        id_volume_volume_items = (LinearLayout) mRoot.findViewById(R.id.id_volume_volume_items);

        // Adds one full-width, content-high row per linked room id; onDestroyView removes these
        // rows.
        for(int roomid : pMain.getLinkRoomIDs()) {
            ExeVolume exeVolume = new ExeVolume(getContext());
            exeVolume.init(pMain, roomid);
            exeVolume.setBackgroundColor(Color.rgb(15,15,15));
            id_volume_volume_items.addView(exeVolume, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        id_volume_volume_list.setSmoothScrollingEnabled(false);
        // The list starts hidden, and setExpander is what shows it.
        id_volume_volume_list.setVisibility(View.GONE);
        setLayoutSize();

        return mRoot;
    }

    /**
     * Checks the list rows first, then the single current-room row; any exception, such as the
     * views not existing before onCreateView, is printed and the method returns false.
     */
    public boolean isPressed() {
        try {
            int childcount = id_volume_volume_items.getChildCount();

            for (int i = 0; i < childcount; i++) {
                ExeVolume exeVolume = ((ExeVolume) id_volume_volume_items.getChildAt(i));
                Log.d("tcdebug", "[tcdebug] -------" + i + " ---------");
                if (exeVolume.isPressedVolumeItem()) {
                    Log.d("tcdebug", "[tcdebug] MultiVolume exeVolume.isPressedVolumeItem() : true");
                    return true;
                }
            }

            // Index 0 is the only child, because setLayoutSize clears this container before adding
            // the row.
            if (((ExeVolume) id_volume_current_room.getChildAt(0)).isPressedVolumeItem()) {
                Log.d("tcdebug", "[tcdebug] current_room exeVolume.isPressedVolumeItem() : true");
                return true;
            }

            Log.d("tcdebug", "[tcdebug] current room isPressed false");

        } catch(Exception e) {
            e.printStackTrace();
        }



        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizing here also recreates the current-room row and clears the expansion total.
        setLayoutSize();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        id_volume_volume_items.removeAllViews();
    }

    /**
     * Returns the new state: true when the list has just been shown, false when it has been
     * hidden.
     */
    public boolean setExpander() {
        pMain.resetTimeout();
        if(id_volume_volume_list.getVisibility() == View.VISIBLE) {
            id_volume_volume_list.setVisibility(View.GONE);
            return false;
        } else {
            id_volume_volume_list.setVisibility(View.VISIBLE);
            return true;
        }
    }

    private void setLayoutSize() {
        if(id_volume_volume_list != null) {
            // Example: a row height of 100 and 3 linked rooms give 300; if the maximum is 250, the
            // list gets 250.
            volume_list_height = (pMain.nVolume_container_height * pMain.getLinkRoomIDs().size());
            if(volume_list_height > pMain.volume_list_height_max) {
                volume_list_height = pMain.volume_list_height_max;
            }
            ViewGroup.LayoutParams Lp = id_volume_volume_list.getLayoutParams();
            if (Lp == null) {
                id_volume_volume_list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, volume_list_height));
            } else {
                // Existing params are changed in place without setLayoutParams, so the new size
                // applies at the next layout pass.
                Lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                Lp.height = volume_list_height;
            }
        }

        if(id_volume_current_room != null) {
            ViewGroup.LayoutParams Lp = id_volume_current_room.getLayoutParams();
            if(Lp == null) {
                id_volume_current_room.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pMain.nVolume_container_height));
            } else {
                Lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                Lp.height = pMain.nVolume_container_height;
            }

            // A fresh row for the running room is built on each call and replaces the old one,
            // which keeps exactly one child for isPressed to read.
            ExeVolume exeVolume = new ExeVolume(getContext());
            exeVolume.init(pMain, pMain.mCore.m_nRunRoomID);
            exeVolume.setBackgroundColor(Color.rgb(46,46,46));
            id_volume_current_room.removeAllViews();
            id_volume_current_room.addView(exeVolume);
        }

        // The base height has just been recomputed, so earlier expansion deltas no longer apply.
        expand_height_sum = 0;
    }
    public void unExpand() {
        // Every child is cast to ExeVolume, which matches the rows added in onCreateView.
        int childcount = id_volume_volume_items.getChildCount();

        for (int i=0; i<childcount; i++) {
            ((ExeVolume)id_volume_volume_items.getChildAt(i)).unExpand();
        }
    }

    /**
     * Adds the reported height on expand and subtracts it on collapse, then clamps the extra
     * height. Example: base 250, maximum 250, title 60. A total of 120 reaches 370, which is at
     * least 310, so the extra becomes 60 and the list is 310 high. A total of 40 stays below 310,
     * so the list is 290 high. A negative total gives no extra.
     */
    public void notifyDataSetChanged(boolean expand, int height){
        if(id_volume_volume_list != null) {
            if(expand) {
                this.expand_height_sum += (height);
            } else {
                this.expand_height_sum -= (height);
            }

            int expand_height_use = this.expand_height_sum;
            if((expand_height_use + volume_list_height) >= (pMain.volume_list_height_max+pMain.nTitle_container_height))
                expand_height_use = pMain.nTitle_container_height;

            if (expand_height_use < 0)
                expand_height_use = 0;


            ViewGroup.LayoutParams Lp = id_volume_volume_list.getLayoutParams();
            if(Lp == null) {
                id_volume_volume_list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, volume_list_height + expand_height_use));
            } else {
                Lp.height = volume_list_height + expand_height_use;
            }

            // The params may have been changed in place, so a layout pass is requested for the new
            // height to take effect.
            id_volume_volume_list.requestLayout();
        }
    }
}
